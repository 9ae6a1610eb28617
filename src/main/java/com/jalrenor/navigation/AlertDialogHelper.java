/*
 * Builds alert dialogs from a Content controller: a vertical column of title, body views and a
 * button row aligned to the end. create adds an optional message, an optional Cancel button and an
 * OK button. Each button dismisses the dialog with animation and tells the ButtonListener only in
 * the dismissal's completion callback. ProgressDialog reuses the same Content with other body
 * views.
 */
package com.jalrenor.navigation;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;

/**
 * A dialog with a title, an optional message and buttons. Shown with showDialog or navigateTo.
 */
public class AlertDialogHelper extends DialogPresenter {

    public interface ButtonListener {

        void onConfirm();

        void onCancel();
    }

    /**
     * A dialog's content: the title, then any body views, then a row of buttons at the right.
     */
    static class Content extends Controller {

        private final LinearLayout layout;
        private final LinearLayout buttons;

        /**
         * Padding comes from AppSettings and is the same on all four sides of the column.
         */
        Content(int title) {
            Context context = getContext();
            int padding = AppSettings.getInstance().getPadding();

            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(padding, padding, padding, padding);

            TextView titleView = new AppTextView(context);
            // Lifts any line limit, so a long title wraps in full.
            titleView.setMaxLines(Integer.MAX_VALUE);
            titleView.setText(title);
            layout.addView(titleView);

            buttons = new LinearLayout(context);
            buttons.setGravity(Gravity.END);
            // The button row is added last and stays the last child, which addBody relies on.
            layout.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            setContent(layout, null);
        }

        void addBody(View view) {
            // Index childCount - 1 puts the view just before the button row, after the title and
            // earlier bodies. E.g. with title and row the count is 2, so a first body goes to
            // index 1, and a second one to index 2.
            layout.addView(view, layout.getChildCount() - 1, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        /**
         * Buttons are appended in call order in an end-aligned row, so the one added last sits at
         * the far end.
         */
        void addButton(int text, View.OnClickListener clickListener) {
            TextView button = new AppTextView(getContext());
            int padding = AppSettings.getInstance().getPadding();
            button.setPadding(padding, padding, padding, padding);
            // Button text uses the app's primary colour, the same colour ToolbarView uses for its
            // background.
            button.setTextColor(AppSettings.getInstance().getPrimaryColor());
            button.setText(text);
            button.setOnClickListener(clickListener);
            buttons.addView(button);
        }
    }

    /**
     * Private, so dialogs of this class come only from create.
     */
    private AlertDialogHelper(Content content) {
        // The content keeps its own height (0x10000) instead of filling the dialog.
        super(content, 8 | 0x10000);
    }

    /**
     * An alert with the title and, unless 0, the message. Without a listener it has an OK button
     * only. With one it also has Cancel, and the listener hears which button closed it, once the
     * dialog is gone.
     */
    public static AlertDialogHelper create(int title, int message, final ButtonListener listener) {
        Content content = new Content(title);
        // A message of 0 means none, so no message view is added and the buttons follow the title
        // directly.
        if (message != 0) {
            TextView messageView = new AppTextView(content.getContext());
            messageView.setMaxLines(Integer.MAX_VALUE);
            messageView.setText(message);
            content.addBody(messageView);
        }

        // Built before the buttons because their click handlers need it to dismiss.
        final AlertDialogHelper dialog = new AlertDialogHelper(content);
        if (listener != null) {
            // Cancel is added before OK, so it sits to OK's left.
            content.addButton(android.R.string.cancel, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener runs in the completion callback, only after the animated
                    // dismissal ends.
                    dialog.dismiss(true, new CompletionCallback() {

                        @Override
                        public void onComplete() {
                            listener.onCancel();
                        }
                    });
                }
            });
        }
        // OK is always added; without a listener it only dismisses the dialog.
        content.addButton(android.R.string.ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss(true, new CompletionCallback() {

                    @Override
                    public void onComplete() {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
            }
        });
        return dialog;
    }
}
