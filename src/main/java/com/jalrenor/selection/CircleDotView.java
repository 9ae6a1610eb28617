/*
 * Shows a 40 dp square ProgressView centred in the view, with the app spacing as margin on every
 * side. It uses the given colour, or the app's primary colour when none is given.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.widget.RelativeLayout;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.utils.DisplayUtils;

public class CircleDotView extends RelativeLayout {

    public CircleDotView(Context context) {
        this(context, AppSettings.getInstance().getPrimaryColor());
    }

    public CircleDotView(Context context, int color) {
        super(context);

        int size = DisplayUtils.dpToPx(40.0F);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT);

        int margin = AppSettings.getInstance().getSpacing();
        params.setMargins(margin, margin, margin, margin);

        ProgressView progressView = new ProgressView(context);
        progressView.setColor(color);
        addView(progressView, params);
    }
}
