/*
 * A selectable list row showing an oval avatar, a name with the last name in bold, and an optional
 * position number. bind updates only what changed: a different user object rebuilds the name and
 * starts an avatar request, and a different position rewrites the number. A null user clears the
 * row and shows a spinner placeholder instead. reset, reached through onReset or a null bind,
 * cancels any pending avatar request and clears every field.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.selection.CircleDotView;
import com.jalrenor.selection.SelectionList;
import com.jalrenor.utils.ScaleUtils;
import com.jalrenor.view.RoundedImageView;
import com.jalrenor.vkspy.core.vksdk.PreviewManager;
import com.jalrenor.vkspy.core.vksdk.UserInfo;

public class UserListItemView extends SelectionList.SelectionItem {
	
	private final RoundedImageView avatar;
	private final TextView nameView, positionView;
	private final PreviewManager.Listener previewListener;
	
	private UserInfo user;
	/**
	 * Handle of the pending full-size avatar request, or null when none is pending.
	 */
	private Integer previewRequest;
	/**
	 * -1 means no position; bindPosition then shows an empty string.
	 */
	private int position = -1;
	private CircleDotView placeholder;
	
	public UserListItemView(Context context) {
		super(context);
		
		AppSettings s = AppSettings.getInstance();
		final int PADDING = s.getPadding();
		final int HEIGHT = s.getItemSize();
		RelativeLayout parent = new RelativeLayout(context);
		addView(parent);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.HORIZONTAL);
		// The content height is the item height minus the top and bottom margins, and the avatar
		// uses the same value as its width, so it is square.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEIGHT - PADDING * 2);
		lp.setMargins(PADDING, PADDING, PADDING, PADDING);
		parent.addView(content, lp);
		avatar = new RoundedImageView(context);
		avatar.setFitMode(ScaleUtils.FitMode.Fill);
		avatar.setMode(RoundedImageView.CornerMode.Oval);
		nameView = new AppTextView(context);
		positionView = new AppTextView(context);
		content.addView(avatar, new LinearLayout.LayoutParams(HEIGHT - PADDING * 2, ViewGroup.LayoutParams.MATCH_PARENT));
		content.addView(new Space(context), new LinearLayout.LayoutParams(PADDING, ViewGroup.LayoutParams.MATCH_PARENT));
		content.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F));
		content.addView(new Space(context), new LinearLayout.LayoutParams(PADDING, ViewGroup.LayoutParams.MATCH_PARENT));
		content.addView(positionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		previewListener = new PreviewManager.Listener() {
			
			@Override
			public void onPreviewLoaded(Bitmap bitmap, boolean isThumb) {
				// Thumbnails are skipped; only the full image is shown, and only it clears
				// previewRequest.
				if (isThumb) {
					return;
				}
				avatar.setImageBitmap(bitmap);
				previewRequest = null;
			}
		};
	}
	
	private void reset() {
		if (placeholder != null) {
			removeView(placeholder);
			placeholder = null;
		}
		cancelPreview();
		user = null;
		position = -1;
		avatar.setImageBitmap(null);
		nameView.setText(null);
		positionView.setText(null);
	}
	
	private void cancelPreview() {
		if (previewRequest != null) {
			PreviewManager.getInstance().cancel(previewRequest);
			previewRequest = null;
		}
	}
	
	private void requestPreview() {
		// Any earlier request is cancelled first, so at most one request handle is held.
		cancelPreview();
		previewRequest = PreviewManager.getInstance().loadPreview(user, previewListener);
	}
	
	// Shows "first last" with the last name in bold
	private void bindName() {
		String firstName = user.getFirstName();
		String lastName = user.getLastName();
		String name = "";
		// startIndex becomes the first name's length, plus one for the space when a last name
		// follows, and the bold span runs from there to the end. "Ann" and "Lee" give "Ann Lee"
		// with characters 4 to 7 bold. A first name alone makes start equal to end, so nothing is
		// bold, and a last name alone is bold throughout.
		int startIndex = 0, endIndex;
		if (firstName != null && !firstName.isEmpty()) {
			name += firstName;
		    startIndex += firstName.length();
		    if (lastName != null && !lastName.isEmpty()) {
		    	name += " ";
		    	startIndex += " ".length();
		    }
		}
		if (lastName != null && !lastName.isEmpty()) {
			name += lastName;
		}
		endIndex = name.length();
		SpannableString s = new SpannableString(name);
		if (startIndex != endIndex) {
			s.setSpan(new StyleSpan(Typeface.BOLD), startIndex, endIndex, 0);
		}
		nameView.setText(s);
	}
	
	private void bindPosition() {
		CharSequence s;
		if (position < 0) {
			s = "";
		} else {
			// The position is shown exactly as given, with no offset added.
			s = String.valueOf(position);
		}
		positionView.setText(s);
	}
	
	@Override
	public void onReset() {
		reset();
	}
	
	public void bind(UserInfo user, int position) {
		if (user == null) {
			reset();
			placeholder = new CircleDotView(getContext());
			addView(placeholder);
		} else {
			if (placeholder != null) {
				removeView(placeholder);
			}
			// This compares references, so an equal but distinct UserInfo still rebinds the name
			// and requests the avatar again.
			if (user != this.user) {
				this.user = user;
				bindName();
				requestPreview();
			}
			if (position != this.position) {
				this.position = position;
				bindPosition();
			}
		}
	}
	
	public void set(UserInfo user) {
		// Binds with position -1, so the position number is left blank.
		bind(user, -1);
	}
	
}
