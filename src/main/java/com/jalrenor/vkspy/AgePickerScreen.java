/*
 * Shows a single-choice list of ages under a toolbar title and reports the picked age to a
 * listener. Row 0 is a "no age" entry that is reported as age 0, and rows 1 onward map to minAge
 * through maxAge in order. The constructor only stores values; the list is built and preselected
 * in onFirstLayout.
 */
package com.jalrenor.vkspy;

import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.SingleChoiceView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.utils.ResourceHelper;

public class AgePickerScreen extends ToolbarScreen {
    private final String title;
    private final int selectedAge;
    private final int minAge;
    private final int maxAge;
    /**
     * May be null, in which case selections are not reported.
     */
    private final AgeSelectionListener listener;

    private SingleChoiceView agePicker;

    public interface AgeSelectionListener {
        void onAgeSelected(AgePickerScreen screen, int age);
    }

    public AgePickerScreen(int age, int minAge, int maxAge, String title, AgeSelectionListener listener) {
        this.title = title;
        this.selectedAge = age;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.listener = listener;
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setTitle(title);

        AppSettings settings = AppSettings.getInstance();
        final int itemHeight = settings.getRowHeight();

        agePicker = new SingleChoiceView(getContext());

        agePicker.setListener(new SingleChoiceView.ChoiceListener() {
            @Override
            public int getItemHeight(SingleChoiceView singleChoiceView) {
                return itemHeight;
            }

            @Override
            public String getItemText(SingleChoiceView singleChoiceView, int index) {
                String s;

                // The first item stands for "no age"
                if (index == 0) {
                    s = ResourceHelper.getString(R.string.no_age);
                }
                else {
                    // Row index to age: with minAge 14, row 1 is 14 and row 5 is 18.
                    s = String.valueOf(minAge + index - 1);
                }

                return s;
            }

            @Override
            public int getItemCount(SingleChoiceView singleChoiceView) {
                // One row per age in the inclusive range plus the "no age" row, so minAge 14 and
                // maxAge 80 give 67 + 1 = 68 rows.
                return maxAge - minAge + 2;
            }

            @Override
            public void onItemSelected(SingleChoiceView singleChoiceView, int index) {
                if (listener != null) {
                    int age;

                    if (index == 0) {
                        age = 0;
                    }
                    else {
                        age = minAge + index - 1;
                    }

                    listener.onAgeSelected(AgePickerScreen.this, age);
                }
            }
        });

        // Age 0 means "no age", so nothing is preselected; otherwise this is the inverse of the
        // row mapping, so age 18 with minAge 14 selects row 5.
        if (selectedAge != 0) {
            int index = selectedAge - minAge + 1;
            agePicker.select(index, false);
        }

        setView(agePicker);
    }
}
