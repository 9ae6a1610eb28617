/*
 * Shows one message as centred text in the middle of the view, with app spacing margins around it.
 * setMessage replaces the text.
 */
package com.jalrenor.selection;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;

public class MessageView extends RelativeLayout {

    private TextView messageText;

    public MessageView(Context context) {
        super(context);

        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);

        int margin = AppSettings.getInstance().getSpacing();
        params.setMargins(margin, margin, margin, margin);

        messageText = new AppTextView(context);
        // Removes the line limit so that a long message wraps over as many lines as it needs.
        messageText.setMaxLines(Integer.MAX_VALUE);
        messageText.setGravity(Gravity.CENTER);
        addView(messageText, params);
    }

    public final void setMessage(String message) {
        messageText.setText(message);
    }
}
