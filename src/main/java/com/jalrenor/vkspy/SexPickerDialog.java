package com.jalrenor.vkspy;

import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.SingleChoiceView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.Sex;

/**
 * Picker of Sex values, in enum order. Picker index equals the constant's ordinal, and None shows
 * as not selected.
 */
public class SexPickerDialog extends ToolbarScreen {

    public interface SexListener {
        void onSexSelected(SexPickerDialog dialog, Sex sex);
    }

    private final Sex sex;

    private final SexListener listener;

    public SexPickerDialog(Sex sex, SexListener listener) {
        this.sex = sex;
        this.listener = listener;
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setTitle(R.string.sex_title);

        final int itemHeight = AppSettings.getInstance().getListItemHeight();

        SingleChoiceView picker = new SingleChoiceView(getContext());
        picker.setListener(new SingleChoiceView.ChoiceListener() {
            @Override
            public int getItemHeight(SingleChoiceView view) {
                return itemHeight;
            }

            @Override
            public String getItemText(SingleChoiceView view, int index) {
                switch (Sex.values()[index]) {
                    case Female:
                        return ResourceHelper.getString(R.string.sex_female);
                    case Male:
                        return ResourceHelper.getString(R.string.sex_male);
                    default:
                        return ResourceHelper.getString(R.string.not_selected);
                }
            }

            @Override
            public int getItemCount(SingleChoiceView view) {
                return Sex.values().length;
            }

            @Override
            public void onItemSelected(SingleChoiceView view, int index) {
                if (listener != null) {
                    listener.onSexSelected(SexPickerDialog.this, Sex.values()[index]);
                }
            }
        });

        // With None, nothing starts selected, so that row is only chosen by a tap.
        if (sex != Sex.None) {
            picker.select(sex.ordinal(), false);
        }

        setView(picker);
    }
}
