/*
 * Shows a list of photos full-screen on black, one per page of a horizontal zoomable pager that
 * opens at a given index, with a close button over it that dismisses the screen. The layout is
 * built in onFirstLayout. The pager asks the callbacks for its page count and builds a
 * ZoomablePhotoPage for each index it needs. Every page starts its own load through one
 * PhotoManager that all pages share. A page shows a spinner overlay until its load reports back,
 * then the zoomable image or an error message. When the pager destroys a page, that page's pending
 * request is cancelled.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalrenor.navigation.Controller;
import com.jalrenor.selection.CircleDotView;
import com.jalrenor.selection.MessageView;
import com.jalrenor.selection.PagerSource;
import com.jalrenor.selection.ZoomablePager;
import com.jalrenor.selection.ZoomableView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.PhotoInfo;
import com.jalrenor.vkspy.core.vksdk.PhotoManager;

import java.util.List;

public class PhotoViewer extends Controller {
    /**
     * The callbacks read this list on every call: its size gives the page count and get(index)
     * gives each page's photo, so it must keep its size while the viewer is open.
     */
    private final List<PhotoInfo> photos;
    private final int startIndex;

    private PhotoManager photoManager;
    private ZoomablePager pager;

    public PhotoViewer(List<PhotoInfo> photos, int startIndex) {
        super(4);
        this.photos = photos;
        this.startIndex = startIndex;
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setBackgroundColor(Color.BLACK);

        final int pagerSpacing = AppSettings.getInstance().getSpacing();

        // Created once per layout and shared by every page the pager creates. The first argument
        // differs from the grid screen's, which passes a third of the longer screen side.
        photoManager = new PhotoManager(Integer.MAX_VALUE, 10);

        RelativeLayout rootLayout = new RelativeLayout(getContext());

        pager = new ZoomablePager(getContext());
        pager.setSynchronizeZoomLayouts(false);
        // Pages map one-to-one onto indices of photos, and startIndex chooses the page shown
        // first.
        pager.setup(PagerSource.Orientation.Horizontal, startIndex, pagerSpacing, new PagerSource.PageCallbacks() {
            @Override
            public int getPageCount(PagerSource pagerSource) {
                return photos.size();
            }

            @Override
            public View createPage(PagerSource pagerSource, int index) {
                PhotoInfo photo = photos.get(index);
                return new ZoomablePhotoPage(getContext(), photoManager, photo);
            }

            // The cast holds because createPage is the only source of pages and it builds only
            // ZoomablePhotoPage instances.
            @Override
            public void destroyPage(PagerSource pagerSource, View view) {
                ((ZoomablePhotoPage) view).cancelLoad();
            }

            @Override
            public void onPageChanged(PagerSource pagerSource, int index) {
            }

            @Override
            public void onScrollStarted(PagerSource pagerSource) {
            }

            @Override
            public void onScrollFinished(PagerSource pagerSource) {
            }
        });

        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.addView(pager, pagerParams);

        ImageButton closeButton = new ImageButton(getContext());
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageDrawable(ResourceHelper.getTintedDrawable(R.drawable.close, Color.WHITE));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The button has no placement rules, so the RelativeLayout puts it at its top-left corner
        // as a 50dp square. It is added after the pager, so it is drawn above it.
        final int buttonSize = DisplayUtils.dpToPx(50);
        rootLayout.addView(closeButton, new RelativeLayout.LayoutParams(buttonSize, buttonSize));

        setView(rootLayout);
    }

    /**
     * One pager page that owns a single photo request. It goes from spinner to image or error, or
     * is cleared by cancelLoad when the pager drops it.
     */
    private static class ZoomablePhotoPage extends ZoomableView {
        private final PhotoManager photoManager;
        /**
         * Id returned by loadPhoto, kept only so cancelLoad can cancel it. Nulling it there makes
         * a repeated cancelLoad do nothing.
         */
        private Integer requestId;
        private ImageView imageView;

        public ZoomablePhotoPage(Context context, PhotoManager photoManager, PhotoInfo photo) {
            super(context);
            this.photoManager = photoManager;
            // The spinner is set before the load starts. If the listener runs before loadPhoto
            // returns, showImage or showError then replaces the spinner instead of being covered
            // by it.
            showLoading();
            requestId = photoManager.loadPhoto(photo, new PhotoManager.Listener() {
                @Override
                public void onPhotoLoaded(Bitmap image, boolean cancelled) {
                    // Cancelled results are dropped, so a destroyed page shows nothing new. A null
                    // bitmap without cancellation counts as a failed load.
                    if (!cancelled) {
                        if (image == null) {
                            showError();
                        } else {
                            showImage(image);
                        }
                    }
                }
            });
        }

        private void showImage(Bitmap image) {
            // Removes the spinner overlay so the zoomable image underneath is visible.
            setOverlayContentView(null);

            imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageBitmap(image);
            setZoomContent(imageView, image.getWidth(), image.getHeight(), 3);
        }

        private void showError() {
            MessageView messageView = new MessageView(getContext());
            messageView.setMessage(ResourceHelper.getString(R.string.photo_loading_error));
            // The error message takes the overlay slot the spinner held, so the spinner
            // disappears.
            setOverlayContentView(messageView);
        }

        private void showLoading() {
            CircleDotView loadingView = new CircleDotView(getContext());
            setOverlayContentView(loadingView);
        }

        /**
         * Called from destroyPage. The overlay is cleared and the request is cancelled only if one
         * is still recorded.
         */
        public void cancelLoad() {
            setOverlayContentView(null);
            if (requestId != null) {
                photoManager.cancel(requestId);
                requestId = null;
            }
        }
    }
}
