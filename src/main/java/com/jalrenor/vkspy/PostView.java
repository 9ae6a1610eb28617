/*
 * Builds a complete post card as one vertical stack: header, body, an optional repost header and
 * body, then the stats row. A spacer of the app spacing separates the parts, and a margin of the
 * same spacing surrounds the stack. The group-logo and attachment managers are passed through to
 * the child views. The repost parts appear only when getRepost() is non-null. The stats always
 * show the outer post's counts.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.vkspy.core.vksdk.GroupLogoManager;
import com.jalrenor.vkspy.core.vksdk.PostAttachmentManager;
import com.jalrenor.vkspy.core.vksdk.PostInfo;

public class PostView extends ContainerFrame {
    public PostView(final Context context, final PostInfo postData, final GroupLogoManager groupLogoManager, final PostAttachmentManager postAttachmentManager) {
        super(context);

        final int spacing = AppSettings.getInstance().getSpacing();

        RelativeLayout contentLayout = new RelativeLayout(context);
        addView(contentLayout);

        LinearLayout contentVerticalLayout = new LinearLayout(context);
        contentVerticalLayout.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The same spacing serves as the outer margin on all four sides, so the card's padding
        // matches the gaps between its parts.
        contentParams.setMargins(spacing, spacing, spacing, spacing);
        contentLayout.addView(contentVerticalLayout, contentParams);

        PostHeaderView authorLayout = new PostHeaderView(context, postData, false, groupLogoManager);
        // Equal to PostHeaderView's header height, so the header's avatar comes out square.
        final int avatarSize = DisplayUtils.dpToPx(50);

        final int match_parent = ViewGroup.LayoutParams.MATCH_PARENT;
        contentVerticalLayout.addView(authorLayout, new LinearLayout.LayoutParams(
                match_parent, avatarSize));

        contentVerticalLayout.addView(new Space(context), new LinearLayout.LayoutParams(
                match_parent, spacing));

        PostBodyView bodyLayout = new PostBodyView(context, postData, postAttachmentManager);
        final int wrap_content = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentVerticalLayout.addView(bodyLayout, new LinearLayout.LayoutParams(
                match_parent, wrap_content));

        contentVerticalLayout.addView(new Space(context), new LinearLayout.LayoutParams(
                match_parent, spacing));

        PostInfo repostData = postData.getRepost();
        if (repostData != null) {
            // The repost header is built with repost true, which adds the repost icon before the
            // original author's name.
            PostHeaderView repostAuthorLayout = new PostHeaderView(context, repostData, true, groupLogoManager);
            contentVerticalLayout.addView(repostAuthorLayout, new LinearLayout.LayoutParams(
                    match_parent, avatarSize));

            contentVerticalLayout.addView(new Space(context), new LinearLayout.LayoutParams(
                    match_parent, spacing));

            PostBodyView repostBodyLayout = new PostBodyView(context, repostData, postAttachmentManager);
            contentVerticalLayout.addView(repostBodyLayout, new LinearLayout.LayoutParams(
                    match_parent, wrap_content));

            contentVerticalLayout.addView(new Space(context), new LinearLayout.LayoutParams(
                    match_parent, spacing));
        }

        PostStatsView statsLayout = new PostStatsView(context, postData);
        // The stats row has a fixed 30dp height, while the body parts wrap their content.
        final int statsLayoutSize = DisplayUtils.dpToPx(30);
        contentVerticalLayout.addView(statsLayout, new LinearLayout.LayoutParams(match_parent, statsLayoutSize));
    }
}
