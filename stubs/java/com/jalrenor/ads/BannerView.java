/*
 * Stands in for the ad network SDK's banner. It holds a screen's content, which fills it; no banner
 * is loaded or shown, so pause and resume have nothing to do.
 */
package com.jalrenor.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {

    public enum BannerPosition {
        Top, Bottom
    }

    public BannerView(Context context, View content, BannerPosition position) {
        super(context);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void pause() {
    }

    public void resume() {
    }
}
