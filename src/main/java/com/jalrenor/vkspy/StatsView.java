/*
 * Shows four counters (friends, followers, photos, wall posts) side by side in one fixed-height
 * row, each as a value above a label word, with a transparent full-height view over each column
 * that takes the taps. setData fills the values, and it makes a column tappable only when its
 * count is non-zero. onClick maps the tapped view back to its column index and calls the matching
 * Listener method. onMeasure gives each column the width of its label, or minColumnWidth if that
 * is larger. onLayout then places the columns between the side paddings with equal gaps and
 * centres each value/label pair in its column.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrenor.ui.AppLabelView;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.selection.DividerView;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.utils.ViewHelper;
import com.jalrenor.vkspy.core.vksdk.UserInfo;

import java.util.Arrays;

public class StatsView extends ViewGroup implements View.OnClickListener {
    /**
     * padding is the margin before the first column and after the last; rowHeight is the whole
     * view's height, whatever its content. Both are converted from dp once, when the view is
     * created.
     */
    private int padding = DisplayUtils.dpToPx(15.0f);
    private int rowHeight = DisplayUtils.dpToPx(50.0f);
    /**
     * These three arrays run in parallel by column: 0 friends, 1 followers, 2 photos, 3 wall.
     * onClick relies on that order to pick the Listener method.
     */
    private TextView[] valueViews = new TextView[4];
    private TextView[] labelViews = new TextView[4];
    /**
     * Plain views sized to the full column; only these get click listeners and the selectable
     * background, never the texts.
     */
    private View[] clickTargets = new View[4];
    private DividerView footerBar;
    /**
     * Zero means not measured yet; the constructor sets it on its first loop pass and reuses it
     * for every column.
     */
    private int minColumnWidth = 0;

    private UserInfo user;
    private int wallCount;

    private Listener listener;

    public StatsView(Context context) {
        super(context);

        // minColumnWidth is measured once with the first value view's text size and used as the
        // minimum width of all four columns.
        for (int i=0; i < 4; i++) {
            TextView valueView = new AppTextView(context);
            // True only on the first pass, so the Paint measurement runs once.
            if (minColumnWidth == 0) {
                // Minimum column width: the widest expected formatted count
                Paint paint = new Paint();
                Rect bounds = new Rect();
                paint.setTypeface(Typeface.DEFAULT);
                paint.setTextSize(valueView.getTextSize());
                String text = "999.9M";
                paint.getTextBounds(text, 0, text.length(), bounds);
                minColumnWidth = bounds.width();
            }
            // Placeholder until setData supplies a count.
            valueView.setText("-");
            addView(valueView);
            valueViews[i] = valueView;

            TextView labelView = new AppLabelView(context);
            addView(labelView);
            labelViews[i] = labelView;

            // Each target is added after its two texts, so it draws above them, and ViewGroup
            // offers touches to later children first.
            View view = new View(context);
            addView(view);
            clickTargets[i] = view;
        }

        // Word forms for a count of 0 until setData passes the real counts; the wall label is a
        // fixed string that setData never changes.
        labelViews[0].setText(CountFormatter.friendWord(0));
        labelViews[1].setText(CountFormatter.followerWord(0));
        labelViews[2].setText(CountFormatter.photoWord(0));
        labelViews[3].setText(ResourceHelper.getString(R.string.wall));

        // Added last, so it draws over every column; onLayout stretches it across the whole view.
        footerBar = new DividerView(context, DividerView.DividerStyle.Partial, DividerView.DividerStyle.Full);
        addView(footerBar);
    }

    /**
     * user must be non-null. Each column goes one of two ways: a zero count shows "-" and clears
     * the listener and background, so a tap does nothing; any other count shows the formatted
     * number, listens with this, and gets the selectable background. Each call overwrites the
     * state left by the previous call, so the view can be refilled after a reload.
     */
    public void setData(UserInfo user, int wallCnt) {
        this.user = user;
        this.wallCount = wallCnt;
        int friendCount = user.getFriendCount();
        if (friendCount == 0) {
            valueViews[0].setText("-");
            clickTargets[0].setClickable(false);
            clickTargets[0].setOnClickListener(null);
            clickTargets[0].setBackground(null);
        }
        else {
            valueViews[0].setText(CountFormatter.formatCount(friendCount));
            clickTargets[0].setClickable(true);
            clickTargets[0].setOnClickListener(this);
            ViewHelper.setSelectableBackground(clickTargets[0]);
        }
        // The label is set from the raw count even when the value shows "-", so the word always
        // agrees with the number.
        labelViews[0].setText(CountFormatter.friendWord(friendCount));

        int followersCnt = user.getFollowerCount();
        if (followersCnt == 0) {
            valueViews[1].setText("-");
            clickTargets[1].setClickable(false);
            clickTargets[1].setOnClickListener(null);
            clickTargets[1].setBackground(null);
        }
        else {
            valueViews[1].setText(CountFormatter.formatCount(followersCnt));
            clickTargets[1].setClickable(true);
            clickTargets[1].setOnClickListener(this);
            ViewHelper.setSelectableBackground(clickTargets[1]);
        }
        labelViews[1].setText(CountFormatter.followerWord(followersCnt));

        int photoCount = user.getPhotoCount();
        if (photoCount == 0) {
            valueViews[2].setText("-");
            clickTargets[2].setClickable(false);
            clickTargets[2].setOnClickListener(null);
            clickTargets[2].setBackground(null);
        }
        else {
            valueViews[2].setText(CountFormatter.formatCount(photoCount));
            clickTargets[2].setClickable(true);
            clickTargets[2].setOnClickListener(this);
            ViewHelper.setSelectableBackground(clickTargets[2]);
        }
        labelViews[2].setText(CountFormatter.photoWord(photoCount));

        // The wall count comes from the argument, not from user, and its label stays as set in the
        // constructor.
        if (wallCount == 0) {
            valueViews[3].setText("-");
            clickTargets[3].setClickable(false);
            clickTargets[3].setOnClickListener(null);
            clickTargets[3].setBackground(null);
        }
        else {
            valueViews[3].setText(CountFormatter.formatCount(wallCount));
            clickTargets[3].setClickable(true);
            clickTargets[3].setOnClickListener(this);
            ViewHelper.setSelectableBackground(clickTargets[3]);
        }


    }

    @Override
    public void onClick(View view) {
        // For Views, List.indexOf compares by identity. A view that is not one of the four targets
        // gives -1 and is ignored.
        int index = Arrays.asList(clickTargets).indexOf(view);
        if (index == -1)
            return;
        // With no listener set, taps on enabled columns are swallowed.
        if (listener == null)
            return;
        switch (index) {
            case 0:
                listener.showFriends();
                break;
            case 1:
                listener.showFollowers();
                break;
            case 2:
                listener.showPhotos();
                break;
            case 3:
                listener.showWall();
                break;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        // The sum of the four column widths that onMeasure fixed through the exact specs.
        int itemWidth = 0;
        for (int i = 0; i < 4; ++i) {
            View view = clickTargets[i];
            itemWidth += view.getMeasuredWidth();
        }

        // Integer division splits the free width into three equal gaps. Example: width 1080,
        // padding 45, columns 4×200: (1080−800−90)/3 = 63; any remainder is left past the last
        // column.
        int spacing = (width - itemWidth - 2*padding) / 3;

        int x = padding;
        for (int i=0; i < 4; i++) {
            TextView valueView = valueViews[i];
            TextView labelView = labelViews[i];
            int valueTextWidth = valueView.getMeasuredWidth();
            int valueTextHeight = valueView.getMeasuredHeight();
            int labelWidth = labelView.getMeasuredWidth();
            int labelHeight = labelView.getMeasuredHeight();

            View clickTarget = clickTargets[i];
            int boundsWidth = clickTarget.getMeasuredWidth();
            // Centres the value in its column: a 180-wide column with 100-wide text and x=45 puts
            // the text at 45+40 = 85.
            int textX = x + (boundsWidth - valueTextWidth)/2;
            // Centres the value+label stack vertically: height 150, value 60, label 40 gives a top
            // of 25, and the label starts at 85.
            int textY = (height - valueTextHeight - labelHeight) / 2;
            valueView.layout(textX, textY, textX + valueTextWidth, textY + valueTextHeight);

            textX = x + (boundsWidth - labelWidth) / 2;
            textY += valueTextHeight;
            labelView.layout(textX, textY, textX + labelWidth, textY + labelHeight);

            // The target covers the column's full height, so taps anywhere in the column count,
            // not just on the text.
            clickTarget.layout(x, 0, x + boundsWidth, height);

            // The next column starts after this column's width plus one gap.
            x += boundsWidth + spacing;
        }

        footerBar.layout(0, 0, width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec's size whatever its mode; heightMeasureSpec is ignored
        // and the height is always rowHeight.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = rowHeight;
        for (int i=0; i < 4; i++) {
            // UNSPECIFIED lets each text report its natural size, which onLayout uses to centre
            // it.
            valueViews[i].measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            labelViews[i].measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
            // The column width depends only on the label and minColumnWidth, not on the value
            // view. Example: a 120-wide label with a minimum of 180 gives 180.
            int boundsWidth = Math.max(labelViews[i].getMeasuredWidth(), minColumnWidth);
            clickTargets[i].measure(MeasureSpec.makeMeasureSpec(boundsWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }

        footerBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        setMeasuredDimension(width, height);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void showFriends();
        void showFollowers();
        void showPhotos();
        void showWall();
    }
}
