/*
 * A DialogPresenter on an AlertDialogHelper.Content: the body is a horizontal ProgressBar for
 * Determinate or a CircleDotView otherwise, under the title, and a single Cancel button tells the
 * listener and then dismisses. Code doing the work calls setProgress as it advances and
 * whenComplete when done; onComplete is heard only after the closing animation.
 */
package com.jalrenor.navigation;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ProgressBar;

import com.jalrenor.selection.CircleDotView;
import com.jalrenor.ui.AppSettings;

/**
 * A dialog with a title, a progress indicator and a Cancel button. Only Cancel or whenComplete
 * close it: tap outside and back do nothing.
 */
public class ProgressDialog extends DialogPresenter {

    public enum ProgressStyle {

        Indeterminate,
        Determinate
    }

    public interface ProgressListener {

        /**
         * The user cancelled; the dialog closes next.
         */
        void onCancel();

        /**
         * whenComplete closed the dialog.
         */
        void onComplete();
    }

    /**
     * May be null; every call on it is guarded.
     */
    private final ProgressListener listener;
    /**
     * Null for Indeterminate, so setProgress then does nothing.
     */
    private ProgressBar progressBar;

    public ProgressDialog(int title, ProgressStyle style, ProgressListener listener) {
        super(new AlertDialogHelper.Content(title), 8 | 0x10000);
        this.listener = listener;
        setUserDismissEnabled(false);

        // The same Content passed to super, fetched back because nothing can be stored before the
        // super call.
        AlertDialogHelper.Content content = (AlertDialogHelper.Content) getController();
        if (style == ProgressStyle.Determinate) {
            // Progress 0..1 shown in thousandths.
            progressBar = new ProgressBar(content.getContext(), null,
                    android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(1000);
            // Tinted with the app's progress colour from AppSettings.
            progressBar.setProgressTintList(
                    ColorStateList.valueOf(AppSettings.getInstance().getProgressColor()));
            content.addBody(progressBar);
        } else {
            content.addBody(new CircleDotView(content.getContext()));
        }

        content.addButton(android.R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // onCancel runs before dismiss, while the dialog is still shown, unlike
                // onComplete, which runs after it is gone.
                if (listener != null) {
                    listener.onCancel();
                }
                dismiss();
            }
        });
    }

    /**
     * Sets a Determinate dialog's progress, from 0 to 1.
     */
    public void setProgress(float progress) {
        if (progressBar != null) {
            // E.g. 0.4567 becomes round(456.7) = 457; ProgressBar clamps the result to 0..1000.
            progressBar.setProgress(Math.round(progress * 1000));
        }
    }

    /**
     * Closes the dialog as done; the callback runs once it is gone.
     */
    public void whenComplete(final CompletionCallback callback) {
        // Animated dismiss; listener.onComplete runs before the caller's callback.
        dismiss(true, new CompletionCallback() {

            @Override
            public void onComplete() {
                if (listener != null) {
                    listener.onComplete();
                }
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }
}
