/*
 * Hosts a stack of controllers in one activity. onCreate stacks three layers (content, an
 * animation overlay and a popup layer) and puts the controller from createRootController into a
 * PresenterStackView inside the content layer. A back press goes to an open popup first, then to
 * the stack, then to the activity. onResume points the permission and activity-result singletons
 * at this activity, whose callbacks forward system results back into them. For a VIEW intent, it
 * waits until the root controller is presented, then asks for storage read access and hands the
 * opened file to the root controller.
 */
package com.jalrenor.navigation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v4.content.ContentResolverCompat;
import android.view.SoundEffectConstants;
import android.view.View;

import com.jalrenor.app.AppContextHolder;
import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.vkspy.R;

import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class ControllerActivity extends Activity {
	/**
	 * Created in setRootController; onBackPressed and onResume dereference it, so both rely on
	 * onCreate having installed a root first.
	 */
	private PresenterStackView stackView;

	private ContainerFrame contentContainer;

	/**
	 * Non-null only while a popup is shown; the swipe-dismiss listener in showPopup clears it,
	 * which lets onBackPressed reach the stack again.
	 */
	private SwipeDismissLayout popupView;

	private ContainerFrame popupContainer;
	/**
	 * Set right after onRootReady so the hook runs once per activity instance.
	 */
	private boolean initialized;
	private Controller rootController;
	private AnimationContainer overlay;

	/**
	 * Set true in onResume when a VIEW intent is seen, and back to false at the end of the
	 * permission callback whether access was granted or not.
	 */
	private boolean permissionPending;

	/**
	 * Once read access is granted, finds a display name for the intent's URI and passes a
	 * read-only descriptor plus that name to target. Only "file" and "content" schemes are
	 * handled; other schemes do nothing. On denial an alert is shown through target instead.
	 */
	private void handleViewIntent(final Intent intent, final Controller target) {
		PermissionManager.getInstance().request(Manifest.permission.READ_EXTERNAL_STORAGE, new PermissionManager.Callback() {

			@Override
			public void onResult(boolean granted) {
				if (granted) {
					Uri uri = intent.getData();
					String fileName = null;

					String scheme = uri.getScheme();

					if (scheme.equals("file") || scheme.equals("content")) {
						if (scheme.equals("content")) {
							String[] projection = { OpenableColumns.DISPLAY_NAME };
							// The name comes from the provider's DISPLAY_NAME column of the first
							// row; a null cursor or an empty result leaves fileName null, so
							// nothing is opened.
							try (Cursor cursor = ContentResolverCompat.query(getContentResolver(),
									uri, projection, null, null, null, null)) {
								if (cursor != null && cursor.moveToNext()) {
									fileName = cursor.getString(0);
								}
							}
						} else {
							List<String> pathSegments = uri.getPathSegments();
							fileName = pathSegments.get(pathSegments.size() - 1);
						}

						// A FileNotFoundException is only printed; target gets no call and no
						// dialog is shown.
						if (fileName != null) {
							try {
								ParcelFileDescriptor fileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
								target.handleFileDescriptor(fileDescriptor, fileName);

							} catch (FileNotFoundException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					target.showDialog(AlertDialogHelper.create(R.string.storage_permissions_alert, 0, null));
				}

				permissionPending = false;
			}
		});
	}

	/**
	 * Hook run from onCreate before any view is built and before createRootController is called.
	 */
	protected void onRootReady() {
	}

	/**
	 * Called once from onCreate; the result becomes the root of the stack.
	 */
	protected abstract Controller createRootController();


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultDispatcher.getInstance().onActivityResult(requestCode, resultCode, data);
	}


	@Override
	public void onBackPressed() {
		// An open popup takes the back press and starts its slide-out; the stack is not asked.
		if (popupView != null) {
			popupView.dismiss();

		} else if (stackView.handleBackPressed()) {
			// The click sound plays only when the stack consumed the back press.
			stackView.playSoundEffect(SoundEffectConstants.CLICK);

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getApplicationContext();
		AppContextHolder.init(context);

		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
		);

		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(Color.TRANSPARENT);
		}

		if (!initialized) {
			onRootReady();
			initialized = true;
		}

		// Child order sets the z-order: content at the bottom, the animation overlay above it,
		// popups on top.
		ContainerFrame mainContainer = new ContainerFrame(context);

		// The content view that shows the PresenterStackView
		contentContainer = new ContainerFrame(context);
		mainContainer.addView(contentContainer);

		overlay = new AnimationContainer(context);
		mainContainer.addView(overlay);

		popupContainer = new ContainerFrame(context);
		mainContainer.addView(popupContainer);

		setContentView(mainContainer);

		// stackView is still null on this first call, so setRootController skips tearing down an
		// old stack.
		setRootController(
				createRootController()
		);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		PermissionManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onResume() {
		super.onResume();

		stackView.updateSystemUi();

		// Both singletons are pointed at this activity again on every resume, for later permission
		// requests and result dispatch.
		PermissionManager.getInstance().setActivity(this);
		ActivityResultDispatcher.getInstance().setActivity(this);

		final Intent intent = getIntent();
		// getIntent keeps returning the launching intent, so this runs on every resume unless the
		// intent is replaced; the file is handled only after the root controller is presented.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			permissionPending = true;
			stackView.setOnRootControllerPresentedListener(new PresenterStackView.RootPresentedListener() {
				@Override
				public void onRootPresented() {
					handleViewIntent(intent, rootController);
				}
			});
		}
	}

	/**
	 * When a stack exists, its visible controllers get onTransitionPrepare, then onPause, then
	 * onResume, each pass walking the list back to front, before the old views are removed. A new
	 * PresenterStackView is then built for controller, sharing the overlay layer, and added to the
	 * content layer.
	 */
	public void setRootController(Controller controller) {
		if (stackView != null) {
			LinkedList<Controller> controllers = stackView.getVisibleControllers();
			// pre-transition
			Iterator<Controller> descending = controllers.descendingIterator();
			while (descending.hasNext()) {
				descending.next().onTransitionPrepare();
			}

			// pause
			descending = controllers.descendingIterator();
			while (descending.hasNext()) {
				descending.next().onPause();
			}

			// resume
			descending = controllers.descendingIterator();
			while (descending.hasNext()) {
				descending.next().onResume();
			}

			contentContainer.removeAllViews();
		}
		rootController = controller;

		// The null last argument gives this stack no parent stack, unlike the nested stack
		// DialogPresenter builds with its enclosing stack.
		stackView = new PresenterStackView(getApplicationContext(), controller, overlay, null);
		stackView.setActivity(this);
		contentContainer.addView(stackView);
		stackView.updateSystemUi();
	}

	/**
	 * popupView tracks only the newest popup, while a dismissal clears every view on the popup
	 * layer.
	 */
	public void showPopup(DismissibleView view) {
		Context context = getApplicationContext();
		popupView = new SwipeDismissLayout(context, view,
				new SwipeDismissLayout.OnSwipeDismissedListener() {
					@Override
					public void onSwipeDismissed() {
						popupContainer.removeAllViews();
						popupView = null;
					}
				});
		popupContainer.addView(popupView);
	}
}
