package com.jalrenor.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Secondary text beside body text (counts, dates, prices): one line, smaller and grey.
 */
public class AppLabelView extends TextView {

    public AppLabelView(Context context) {
        super(context);
        setTextColor(AppSettings.getInstance().getCounterColor());
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        setGravity(Gravity.CENTER_VERTICAL);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
