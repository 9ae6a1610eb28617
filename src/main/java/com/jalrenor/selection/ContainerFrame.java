/*
 * A FrameLayout with no behaviour of its own, with one constructor for code and one for XML
 * inflation.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Plain frame that rows, screens and panels are built in.
 */
public class ContainerFrame extends FrameLayout {

    public ContainerFrame(Context context) {
        super(context);
    }

    public ContainerFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
