/*
 * Shows a post's attached photo at the full available width, with its height taken from the aspect
 * ratio of the post's photo URL. The space is therefore reserved before the bitmap arrives. Until
 * then a white placeholder icon sits centred on a placeholder-coloured background. A loaded bitmap
 * replaces it, fitted to the view. A null result leaves the placeholder in place.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.PhotoUrl;
import com.jalrenor.vkspy.core.vksdk.PostAttachmentManager;
import com.jalrenor.vkspy.core.vksdk.PostInfo;

public class PostPhotoView extends ViewGroup {
    private final PhotoUrl photoUrl;
    private ImageView imageView;

    public PostPhotoView(Context context, final PostInfo post, PostAttachmentManager postAttachmentManager) {
        super(context);
        setBackgroundColor(AppSettings.getInstance().getPlaceholderColor());
        photoUrl = post.getPhotoUrl();

        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Drawable placeholder = ResourceHelper.getTintedDrawable(R.drawable.post_attachment_placeholder, Color.WHITE);
        imageView.setImageDrawable(placeholder);
        addView(imageView);

        postAttachmentManager.loadPostAttachment(post, new PostAttachmentManager.Listener() {
            @Override
            public void onPostAttachmentLoaded(Bitmap image, boolean cancelled) {
                // The cancelled flag is not checked, so any non-null image is shown.
                if (image != null) {
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setImageBitmap(image);
                    requestLayout();
                }
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The single child fills the view from its top-left corner, because onMeasure sizes it to
        // exactly the view's own size.
        imageView.layout(0, 0, imageView.getMeasuredWidth(), imageView.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // The height ignores heightMeasureSpec and follows the URL's aspect ratio. For example,
        // width 1080 with an 800x600 photo gives round(1080 / 800 * 600) = 810.
        int h = Math.round((float) w / photoUrl.getWidth() * photoUrl.getHeight());

        imageView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

        setMeasuredDimension(w, h);
    }
}
