/*
 * Stacks a post's body vertically: its full text when the text is non-empty, then an attached
 * photo when the post has a photo URL. When neither exists, the layout stays empty.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.vkspy.core.vksdk.PhotoUrl;
import com.jalrenor.vkspy.core.vksdk.PostAttachmentManager;
import com.jalrenor.vkspy.core.vksdk.PostInfo;

public class PostBodyView extends ContainerFrame {
    public PostBodyView(Context context, PostInfo post, PostAttachmentManager postAttachmentManager) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout);

        // getText() must not be null, because isEmpty() is called on it directly.
        if (!post.getText().isEmpty()) {
            AppTextView postText = new AppTextView(context);
            // No line limit, so long post text is shown in full and the view grows to fit.
            postText.setMaxLines(Integer.MAX_VALUE);
            postText.setText(post.getText());
            layout.addView(postText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        PhotoUrl photoUrl = post.getPhotoUrl();
        // Only the null check happens here. PostPhotoView reads the URL again from the post for
        // its own sizing.
        if (photoUrl != null) {
            PostPhotoView photoView = new PostPhotoView(context, post, postAttachmentManager);
            layout.addView(photoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
