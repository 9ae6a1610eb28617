/*
 * AppTextView with the grey counter colour and 14 sp text in place of 16; its other settings come
 * from AppTextView's constructor.
 */
package com.jalrenor.ui;

import android.content.Context;
import android.util.TypedValue;

/**
 * Secondary text beside body text (counts, dates, prices): like AppTextView, smaller and grey.
 */
public class AppLabelView extends AppTextView {

    public AppLabelView(Context context) {
        super(context);
        setTextColor(AppSettings.getInstance().getCounterColor());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
}
