/*
 * Builds a profile header with an oval avatar on the left. To its right is a column with the full
 * name, an online or last-seen line, and an age-and-city line. setUserInfo fills the texts at once
 * and sets the avatar whenever PreviewManager delivers a bitmap.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import com.jalrenor.ui.AppLabelView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.utils.ScaleUtils;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.view.RoundedImageView;
import com.jalrenor.vkspy.core.vksdk.PreviewManager;
import com.jalrenor.vkspy.core.vksdk.Sex;
import com.jalrenor.vkspy.core.vksdk.UserInfo;

public class UserInfoView extends RelativeLayout {

	private RoundedImageView avatar;
	private AppTextView name;
	private AppLabelView details, status;
	
	public UserInfoView(Context context) {
		super(context);
		
		final int padding = AppSettings.getInstance().getPadding();
		final int layoutHeight = DisplayUtils.dpToPx(100.0F);
		// The avatar is the row height minus two paddings; for example, a 200 px row with 16 px
		// padding gives a 168 px avatar.
		final int avatarSize = layoutHeight - padding * 2;
		
		LinearLayout rowLayout = new LinearLayout(context);
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, layoutHeight);
		rowParams.setMargins(padding, padding, padding, padding);
		addView(rowLayout, rowParams);
		
		avatar = new RoundedImageView(context);
		avatar.setFitMode(ScaleUtils.FitMode.Fill);
		avatar.setMode(RoundedImageView.CornerMode.Oval);
		rowLayout.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
		
		rowLayout.addView(new Space(context), new LinearLayout.LayoutParams(padding, ViewGroup.LayoutParams.MATCH_PARENT));
		
		LinearLayout textColumn = new LinearLayout(context);
		textColumn.setOrientation(LinearLayout.VERTICAL);
		// Zero width with weight 1 gives the text column all the row width left after the avatar
		// and the spacer.
		rowLayout.addView(textColumn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
		
		name = new AppTextView(context);
		textColumn.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		status = new AppLabelView(context);
		textColumn.addView(status, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// This weighted Space and the one after details split the leftover height equally, so
		// details sits midway in the space below the status line.
		textColumn.addView(new Space(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
		
		details = new AppLabelView(context);
		textColumn.addView(details, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		textColumn.addView(new Space(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));
	}

	
	private static String getStatusText(UserInfo userInfo) {
		final String res;
		if (userInfo.isOnline()) {
			res = ResourceHelper.getString(R.string.online);
		} else {
			long lastSeen = userInfo.getLastSeen();
			// A last-seen value of 0 yields no status text.
			if (lastSeen == 0) {
				res = null;
			} else {
				Sex sex = userInfo.getSex();
				// Any sex other than Female gets the male wording.
				int resourceId = sex == Sex.Female ? R.string.last_seen_female : R.string.last_seen_male;
				// getLastSeen is multiplied by 1000, so it is read as seconds and turned into
				// milliseconds for DateUtils; the relative span is lowercased to follow the
				// prefix.
				res = String.format("%s %s",
						ResourceHelper.getString(resourceId),
						DateUtils.getRelativeTimeSpanString(lastSeen * 1000L).toString().toLowerCase());
			}
		}
		return res;
	}
	
	/**
	 * Joins the formatted age and the city with ", ", leaving out a zero age or a null city. When
	 * both are missing, the result is the empty string.
	 */
	private static String getDetailsText(UserInfo userInfo) {
		String s = "";
		if (userInfo.getAge() != 0) {
			s = CountFormatter.formatYearCount(userInfo.getAge());
		}
		if (userInfo.getCity() != null) {
			if (!s.isEmpty()) {
				s += ", ";
			}
			s += userInfo.getCity();
		}
		return s;
	}
	
	public void setUserInfo(UserInfo userInfo) {
		name.setText(userInfo.getFullName());
		status.setText(getStatusText(userInfo));
		details.setText(getDetailsText(userInfo));
		PreviewManager.getInstance().loadPreview(userInfo, new PreviewManager.Listener() {
			
			@Override
			public void onPreviewLoaded(Bitmap bitmap, boolean isThumb) {
				// Every delivered bitmap is shown, whether it is a thumbnail or not.
				avatar.setImageBitmap(bitmap);
			}
		});
	}
}
