/*
 * An ImageView built from one StripItem: the icon is tinted white through ResourceHelper and
 * centred at its own size, and the item's listener takes the clicks.
 */
package com.jalrenor.navigation;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.jalrenor.utils.ResourceHelper;

/**
 * Shows a StripItem's icon, in white on the bar, and passes taps to its listener.
 */
public class StripItemView extends ImageView {

    public StripItemView(Context context, StripItem item) {
        super(context);
        setScaleType(ScaleType.CENTER);
        setImageDrawable(ResourceHelper.getTintedDrawable(item.getIcon(), Color.WHITE));
        setOnClickListener(item.getClickListener());
    }
}
