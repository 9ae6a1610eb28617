/*
 * Shows a row of three equal-width counters for a post: likes, comments and reposts, in that
 * order. Each counter is an icon tinted with the counter colour, a spacer the width of the app
 * spacing, and the number in the same colour. This group is centred horizontally within its third
 * of the row.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.PostInfo;

public class PostStatsView extends ContainerFrame {
    public PostStatsView(Context context, PostInfo postData) {
        super(context);

        LinearLayout statsLayout = new LinearLayout(context);
        statsLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(statsLayout);

        StatCounterView likesStats = new StatCounterView(context,
                R.drawable.likes_counter, postData.getLikeCount());

        StatCounterView commentsStats = new StatCounterView(context,
                R.drawable.comments_counter, postData.getCommentCount());

        StatCounterView repostsStats = new StatCounterView(context,
                R.drawable.reposts_counter, postData.getRepostCount());

        final int match = ViewGroup.LayoutParams.MATCH_PARENT;
        // Zero width with weight 1 on each counter gives three equal thirds, however long the
        // numbers are.
        statsLayout.addView(likesStats, new LinearLayout.LayoutParams(0, match, 1));
        statsLayout.addView(commentsStats, new LinearLayout.LayoutParams(0, match, 1));
        statsLayout.addView(repostsStats, new LinearLayout.LayoutParams(0, match, 1));
    }

    /**
     * One icon-and-number pair, centred within whatever width the parent gives it.
     */
    private static class StatCounterView extends ContainerFrame {
        public StatCounterView(Context context, int iconResourceId, int value) {
            super(context);

            RelativeLayout contents = new RelativeLayout(context);
            addView(contents);

            LinearLayout statsLayout = new LinearLayout(context);
            statsLayout.setOrientation(LinearLayout.HORIZONTAL);
            // A wrap-content width is what lets CENTER_HORIZONTAL centre the icon, spacer and text
            // as one group. Match-parent height makes them fill the counter's height.
            RelativeLayout.LayoutParams centerSelfInParent = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            centerSelfInParent.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contents.addView(statsLayout, centerSelfInParent);

            // The same colour tints the icon and the number, so they match.
            final int color = AppSettings.getInstance().getCounterColor();

            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            icon.setImageDrawable(ResourceHelper.getTintedDrawable(iconResourceId, color));

            TextView text = new AppTextView(context);
            text.setTextColor(color);
            // The value is written as a plain decimal with no abbreviation, so 12500 appears as
            // "12500".
            text.setText(String.valueOf(value));

            final int spacing = AppSettings.getInstance().getSpacing();

            statsLayout.addView(icon, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

            statsLayout.addView(new Space(context),
                    new LinearLayout.LayoutParams(spacing, ViewGroup.LayoutParams.MATCH_PARENT));

            statsLayout.addView(text, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
