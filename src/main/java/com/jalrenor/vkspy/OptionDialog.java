package com.jalrenor.vkspy;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrenor.navigation.Controller;
import com.jalrenor.navigation.DialogPresenter;
import com.jalrenor.selection.MenuListView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.ResourceHelper;

import java.util.List;

/**
 * Dialog with a caption over a list of icon rows, opened with navigateTo. Picking a row closes the
 * dialog and then runs that row's listener.
 */
public class OptionDialog extends DialogPresenter {

    public static class OptionItem {

        public interface OptionListener {
            void onOptionSelected(OptionItem item);
        }

        private final int icon;
        private final int title;
        private final OptionListener listener;

        public OptionItem(int icon, int title, OptionListener listener) {
            this.icon = icon;
            this.title = title;
            this.listener = listener;
        }
    }

    public OptionDialog(String caption, List<OptionItem> items) {
        // Flag 0x10000 lets the dialog take the height of its rows.
        super(new OptionList(caption, items), 8 | 0x10000);
    }

    private static class OptionList extends Controller {
        private final String caption;
        private final List<OptionItem> items;

        OptionList(String caption, List<OptionItem> items) {
            this.caption = caption;
            this.items = items;
        }

        @Override
        protected void onFirstLayout() {
            super.onFirstLayout();

            Context context = getContext();
            AppSettings settings = AppSettings.getInstance();
            int padding = settings.getPadding();

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);

            AppTextView captionView = new AppTextView(context);
            captionView.setText(caption);
            captionView.setGravity(Gravity.CENTER);
            captionView.setPadding(padding, padding, padding, padding);
            layout.addView(captionView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            MenuListView menu = new MenuListView(context);
            for (final OptionItem item : items) {
                menu.addItem(ResourceHelper.getTintedDrawable(item.icon, settings.getAccentColor()),
                        ResourceHelper.getString(item.title), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dialog is the top of the root stack, so dismiss closes it.
                                dismiss(true, new CompletionCallback() {
                                    @Override
                                    public void onComplete() {
                                        if (item.listener != null) {
                                            item.listener.onOptionSelected(item);
                                        }
                                    }
                                });
                            }
                        });
            }
            layout.addView(menu, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            setView(layout);
        }
    }
}
