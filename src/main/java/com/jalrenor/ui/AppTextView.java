/*
 * A TextView preset to the app text colour, 16 sp, one line ending in an ellipsis and centred
 * vertically. AppLabelView builds on it and changes only the colour and size.
 */
package com.jalrenor.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The app's body text: one line, ellipsized, vertically centred, in the app text colour.
 */
public class AppTextView extends TextView {

    public AppTextView(Context context) {
        super(context);
        setTextColor(AppSettings.getInstance().getTextColor());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        setGravity(Gravity.CENTER_VERTICAL);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
