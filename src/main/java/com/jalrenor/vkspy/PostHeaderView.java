/*
 * Builds one header row: an avatar as wide as 50dp, a spacer, and a column that fills the
 * remaining width, with the author name above the date at equal heights. When repost is true, an
 * accent-tinted repost icon sits before the name. The name and avatar come from the post's user or
 * group, chosen by post type. Avatar bitmaps arrive later, through PreviewManager for users (drawn
 * oval) or the passed GroupLogoManager for groups. For any other post type, the name and avatar
 * stay empty.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.ui.AppLabelView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.view.RoundedImageView;
import com.jalrenor.vkspy.core.vksdk.GroupInfo;
import com.jalrenor.vkspy.core.vksdk.GroupLogoManager;
import com.jalrenor.vkspy.core.vksdk.PostInfo;
import com.jalrenor.vkspy.core.vksdk.PostType;
import com.jalrenor.vkspy.core.vksdk.PreviewManager;
import com.jalrenor.vkspy.core.vksdk.UserInfo;

import java.text.DateFormat;
import java.util.Date;

/**
 * Шапка поста, включая репосты
 */
public class PostHeaderView extends ContainerFrame {
    /**
     * Filled in asynchronously by whichever image listener the post type selects.
     */
    private final RoundedImageView avatar;

    public PostHeaderView(Context context, PostInfo postData, boolean repost, final GroupLogoManager groupLogoManager) {
        super(context);

        final int spacing = AppSettings.getInstance().getSpacing();
        int headerHeight = DisplayUtils.dpToPx(50);

        LinearLayout headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(headerLayout);

        avatar = new RoundedImageView(context);

        final TextView postAuthor = new AppTextView(context);
        postAuthor.setTextColor(AppSettings.getInstance().getAccentColor());

        TextView postDate = new AppLabelView(context);

        LinearLayout postUserNameColumn = new LinearLayout(context);
        postUserNameColumn.setOrientation(LinearLayout.VERTICAL);

        // The avatar is headerHeight wide and as tall as the header, so it is square when the
        // caller makes the header 50dp tall, as PostView does.
        headerLayout.addView(avatar, new LinearLayout.LayoutParams(headerHeight, ViewGroup.LayoutParams.MATCH_PARENT));
        headerLayout.addView(new Space(context), new LinearLayout.LayoutParams(spacing, ViewGroup.LayoutParams.MATCH_PARENT));
        // Zero width with weight 1 lets the name column take all the width left after the avatar
        // and spacer.
        headerLayout.addView(postUserNameColumn, new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1));

        if (repost) {
            LinearLayout nameLayout = new LinearLayout(context);
            nameLayout.setOrientation(LinearLayout.HORIZONTAL);
            // The zero heights with weight 1 split the column evenly between the name row and the
            // date.
            postUserNameColumn.addView(nameLayout, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1));

            postUserNameColumn.addView(postDate, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    0,
                    1));

            ImageView repostIcon = new ImageView(context);
            repostIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Drawable iconSource = ResourceHelper.getTintedDrawable(R.drawable.repost, AppSettings.getInstance().getAccentColor());
            repostIcon.setImageDrawable(iconSource);

            // The icon is half the header height wide, 25dp, and the author name fills the rest of
            // the row.
            nameLayout.addView(repostIcon, new LinearLayout.LayoutParams(headerHeight / 2, ViewGroup.LayoutParams.MATCH_PARENT));
            nameLayout.addView(postAuthor, new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        } else {
            final int match = LinearLayout.LayoutParams.MATCH_PARENT;
            postUserNameColumn.addView(postAuthor, new LinearLayout.LayoutParams(match, 0, 1));

            postUserNameColumn.addView(postDate, new LinearLayout.LayoutParams(match, 0, 1));
        }

        if (postData.getPostType() == PostType.User) {
            UserInfo userData = postData.getUserInfo();
            postAuthor.setText(userData.getFullName());

            PreviewManager.Listener previewListener = new PreviewManager.Listener() {
                @Override
                public void onPreviewLoaded(Bitmap image, boolean isThumb) {
                    // isThumb is ignored, so every callback replaces the previous bitmap, and the
                    // oval corner mode is set each time.
                    avatar.setMode(RoundedImageView.CornerMode.Oval);
                    avatar.setImageBitmap(image);
                }
            };

            PreviewManager.getInstance().loadPreview(userData, previewListener);
        } else if (postData.getPostType() == PostType.Group) {
            GroupInfo groupData = postData.getGroupInfo();
            postAuthor.setText(groupData.getName());

            GroupLogoManager.Listener groupListener = new GroupLogoManager.Listener() {
                @Override
                public void onGroupLogoLoaded(Bitmap image, boolean error) {
                    // The error flag is not checked, so whatever bitmap arrives is shown.
                    avatar.setImageBitmap(image);
                }
            };

            groupLogoManager.loadGroupLogo(groupData, groupListener);
        }

        // Date(long) takes milliseconds since the epoch, so getDate() must return milliseconds.
        Date date = new Date(postData.getDate());
        // A medium-length date with a short time, in the device's default locale.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        postDate.setText(df.format(date));
    }
}
