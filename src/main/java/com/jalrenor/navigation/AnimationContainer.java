package com.jalrenor.navigation;

import android.content.Context;

import com.jalrenor.selection.BaseAnimationView;

/**
 * Shared view the animators run in. It is clickable only while an animation runs.
 */
public class AnimationContainer extends BaseAnimationView {

    public AnimationContainer(Context context) {
        super(context);
    }
}
