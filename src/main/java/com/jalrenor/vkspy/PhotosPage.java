/*
 * Grid screen listing either one owner's photos or a given list of photo ids, depending on which
 * constructor was used. onFirstLayout puts a spinner in a container. onEnterComplete asks
 * SdkManager for the photos, and its callback replaces the container contents with an error
 * message or a three-column grid of square cells. Each cell loads its thumbnail through a
 * PhotoManager that showPhotos creates. Tapping cell i opens PhotoViewer on the same filtered list
 * at index i. A cell cancels its pending request whenever it is rebound or reset.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.CircleDotView;
import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.selection.GridLayoutView;
import com.jalrenor.selection.MessageView;
import com.jalrenor.selection.SelectionList;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.PhotoId;
import com.jalrenor.vkspy.core.vksdk.PhotoInfo;
import com.jalrenor.vkspy.core.vksdk.PhotoManager;
import com.jalrenor.vkspy.core.vksdk.SdkManager;

import java.util.ArrayList;
import java.util.List;

public class PhotosPage extends ToolbarScreen {
    /**
     * Null until showPhotos fills it. The grid callbacks and openPhoto read it, and they exist
     * only after it has been filled.
     */
    private ArrayList<PhotoInfo> photos;
    private PhotoManager photoManager;
    private GridLayoutView<PhotoCell> photoGrid;
    private ContainerFrame container;
    /**
     * Used only when photoIds is null. The id-list constructor sets it to 0.
     */
    private final int ownerId;
    private final List<PhotoId> photoIds;

    public PhotosPage(int ownerId) {
        this.ownerId = ownerId;
        photoIds = null;
    }

    /**
     * If photoIds is null, onEnterComplete takes the owner branch and loads for owner 0.
     */
    public PhotosPage(List<PhotoId> photoIds) {
        ownerId = 0;
        this.photoIds = photoIds;
    }

    /**
     * The grid index is also the index into photos, because bindItem binds cell i to
     * photos.get(i). The viewer therefore opens on the tapped photo.
     */
    private void openPhoto(int offset) {
        PhotoViewer photoViewer = new PhotoViewer(photos, offset);
        navigateTo(photoViewer);
    }

    private void showLoading() {
        // Each state method empties the container first, so only one of spinner, error or grid is
        // ever shown.
        container.removeAllViews();
        CircleDotView circleDotView = new CircleDotView(getContext());
        container.addView(circleDotView);
    }

    private void showLoadError() {
        container.removeAllViews();
        MessageView messageView = new MessageView(getContext());
        messageView.setMessage(ResourceHelper.getString(R.string.photos_loading_error));
        container.addView(messageView);
    }

    private void showPhotos(List<PhotoInfo> vkPhotos) {
        container.removeAllViews();

        // Null entries are dropped here, and every grid index refers to this filtered list. An
        // empty result gives an empty grid, not a message.
        photos = new ArrayList<>();
        for (PhotoInfo vkPhotoData : vkPhotos) {
            if (vkPhotoData != null) {
                photos.add(vkPhotoData);
            }
        }

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // A third of the longer screen side: for 1080x1920 pixels, max(1080, 1920) / 3 = 640.
        int gridSide = Math.max(metrics.widthPixels, metrics.heightPixels) / 3;
        // A new manager is made on every showPhotos call, and all cells created afterwards share
        // it.
        photoManager = new PhotoManager(gridSide, 100);

        final int gridSpacing = DisplayUtils.dpToPx(4);

        photoGrid = new GridLayoutView<PhotoCell>(getContext());
        photoGrid.setListener(new GridLayoutView.GridSpacingProvider<PhotoCell>() {
            @Override
            public int getSpacing(SelectionList gridView) {
                return gridSpacing;
            }

            @Override
            public int getColumnCount(SelectionList gridView, int i) {
                // Every row has three columns, whatever the row index.
                return 3;
            }

            @Override
            public PhotoCell createItem(SelectionList<PhotoCell> list) {
                return new PhotoCell(getContext(), photoManager);
            }

            @Override
            public void onItemSelected(SelectionList<PhotoCell> list, PhotoCell item, int i) {
                openPhoto(i);
            }

            @Override
            public void bindItem(SelectionList<PhotoCell> list, PhotoCell item, int i) {
                // Binding a recycled cell calls bindPhoto, which cancels whatever the cell was
                // loading before.
                item.bindPhoto(photos.get(i));
            }

            @Override
            public void onItemDeselected(SelectionList<PhotoCell> list, PhotoCell item, int i) {
            }

            // Cells are square: as tall as a column is wide.
            @Override
            public int getItemHeight(SelectionList gridView, int columnWidth) {
                return columnWidth;
            }

            @Override
            public int getItemCount(SelectionList gridView) {
                return photos.size();
            }
        });

        container.addView(photoGrid);
    }

    /**
     * Grid cell that shows a placeholder, then the loaded thumbnail or a broken-photo icon. It
     * tracks at most one pending request.
     */
    private static class PhotoCell extends SelectionList.SelectionItem {
        private final ImageView imageView;
        private final int iconColor;
        private final PhotoManager photoManager;
        /**
         * One listener per cell, reused for every photo the cell is bound to. Cancelled results
         * are ignored, so a cancelled earlier request cannot overwrite the current photo.
         */
        private final PhotoManager.Listener listener;
        /**
         * Id of the cell's current load. It is nulled once cancelled so that it is never cancelled
         * twice.
         */
        private Integer pendingRequest;

        public PhotoCell(Context context, PhotoManager photoManager) {
            super(context);
            this.photoManager = photoManager;
            imageView = new ImageView(context);

            iconColor = AppSettings.getInstance().getPlaceholderColor();
            addView(imageView);

            listener = new PhotoManager.Listener() {
                @Override
                public void onPhotoLoaded(Bitmap image, boolean cancelled) {
                    if (!cancelled) {
                        showBitmap(image);
                    }
                }
            };
        }

        private void showBitmap(Bitmap image) {
            // A null bitmap means a failed load. The broken-photo icon is centred rather than
            // cropped, so it keeps its own size.
            if (image == null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                Drawable brokenImage = ResourceHelper.getTintedDrawable(R.drawable.broken_photo, iconColor);
                imageView.setImageDrawable(brokenImage);
            } else {
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setImageBitmap(image);
            }
        }

        /**
         * Shared by onReset and bindPhoto. It blanks the image and cancels the previous request
         * before the cell shows anything else.
         */
        private void clearImage() {
            imageView.setImageBitmap(null);

            if (pendingRequest != null) {
                photoManager.cancel(pendingRequest);
                pendingRequest = null;
            }
        }

        @Override
        public void onReset() {
            clearImage();
        }

        /**
         * The order matters: cancel the old request, show the placeholder, then start the new
         * load. A result delivered during loadPhoto then replaces the placeholder instead of being
         * overwritten by it.
         */
        public void bindPhoto(PhotoInfo photo) {
            clearImage();

            imageView.setScaleType(ImageView.ScaleType.CENTER);
            Drawable placeholder = ResourceHelper.getTintedDrawable(R.drawable.image_placeholder, iconColor);
            imageView.setImageDrawable(placeholder);
            pendingRequest = photoManager.loadPhoto(photo, listener);
        }
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setTitle(R.string.photos_title);
        container = new ContainerFrame(getContext());
        setView(container);

        // The spinner stays until onEnterComplete starts the load and its callback replaces the
        // spinner.
        showLoading();
    }

    @Override
    protected void onEnterComplete() {
        super.onEnterComplete();

        SdkManager.LoadPhotosListener listener = new SdkManager.LoadPhotosListener() {
            @Override
            public void onLoadPhotos(List<PhotoInfo> photos, boolean error) {
                if (error) {
                    showLoadError();
                } else {
                    showPhotos(photos);
                }
            }
        };
        // Chooses the source by constructor: the owner's photos when no id list was given,
        // otherwise exactly the listed ids.
        if (photoIds == null) {
            SdkManager.loadPhotos(ownerId, listener);
        } else {
            SdkManager.loadPhotosByIds(photoIds, listener);
        }
    }
}
