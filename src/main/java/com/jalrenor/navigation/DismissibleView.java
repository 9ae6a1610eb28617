/*
 * A container that can ask to be dismissed: dismiss calls the listener its host set, and does
 * nothing when no listener is set.
 */
package com.jalrenor.navigation;

import android.content.Context;

import com.jalrenor.selection.ContainerFrame;

public class DismissibleView extends ContainerFrame {
	private DismissListener listener;

	public DismissibleView(Context context) {
		super(context);
	}

	public void dismiss() {
		if (listener != null) {
			listener.onDismissed(this);
		}
	}

	protected void setListener(DismissListener listener) {
		this.listener = listener;
	}

	protected interface DismissListener {
		void onDismissed(DismissibleView sender);
	}
}
