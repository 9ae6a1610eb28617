/*
 * Shows a scrolling list of posts, loaded in chunks of 100 for one owner or all at once from a
 * fixed list of ids. onFirstLayout puts a spinner in a container frame. onEnterComplete sends the
 * first request, and its result replaces that content with an error message or a fresh list. In
 * owner mode the list has one extra row past the last post while more may remain. Binding that row
 * calls loadNextChunk, whose result appendPosts adds, and the loading flag keeps one request in
 * flight at a time.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.CircleDotView;
import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.selection.LinearSelectionList;
import com.jalrenor.selection.MessageView;
import com.jalrenor.selection.SelectionList;
import com.jalrenor.utils.DisplayUtils;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.GroupLogoManager;
import com.jalrenor.vkspy.core.vksdk.PostAttachmentManager;
import com.jalrenor.vkspy.core.vksdk.PostId;
import com.jalrenor.vkspy.core.vksdk.PostInfo;
import com.jalrenor.vkspy.core.vksdk.SdkManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged list of posts for one owner, or a fixed list of posts by id. A trailing loader row
 * triggers the next chunk.
 */
public class PostsScreen extends ToolbarScreen {

    /**
     * Posts asked for per request, and also the step by which nextOffset grows.
     */
    private static final int CHUNK_SIZE = 100;

    private LinearSelectionList<PostHolder> listView;

    private ArrayList<PostInfo> posts;

    /**
     * Set once a response shows nothing more to fetch; it removes the loader row from the count
     * and makes loadNextChunk do nothing.
     */
    private boolean endReached;

    /**
     * True while a next-chunk request is pending, so repeated binds of the loader row don't send a
     * second request.
     */
    private boolean loading;

    /**
     * Whose posts to page through; used only when postIds is null.
     */
    private int ownerId;

    private GroupLogoManager logoManager;

    private PostAttachmentManager attachmentManager;

    /**
     * Offset of the next chunk request; it starts at CHUNK_SIZE because the first page used offset
     * 0.
     */
    private int nextOffset;

    private ContainerFrame container;

    /**
     * When non-null, exactly these posts are loaded in one call and the screen never pages.
     */
    private List<PostId> postIds;

    public PostsScreen(int ownerId) {
        this.ownerId = ownerId;
    }

    public PostsScreen(List<PostId> postIds) {
        this.postIds = postIds;
    }

    /**
     * Builds the list from the first response, replacing the spinner. Null entries are dropped and
     * a null list gives an empty one; noMore decides whether the loader row appears.
     */
    private void showPosts(List<PostInfo> infos, boolean noMore) {
        container.removeAllViews();

        nextOffset = CHUNK_SIZE;

        endReached = noMore;

        posts = new ArrayList<>();

        if (infos != null) {
            for (PostInfo info : infos) {
                if (info != null) {
                    posts.add(info);
                }
            }
        }

        // New managers per list, handed to every holder, so all rows share the same two.
        logoManager = new GroupLogoManager();

        attachmentManager = new PostAttachmentManager();

        listView = new LinearSelectionList<>(getContext());
        listView.setListener(new LinearSelectionList.ItemHeightListener<PostHolder>() {
            @Override
            public int getItemHeight(SelectionList<PostHolder> list) {
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            @Override
            public void bindItem(SelectionList<PostHolder> list, PostHolder holder, int position) {
                // Index posts.size() exists only while endReached is false: it is the loader row,
                // and binding it is what starts the next request.
                if (position == posts.size()) {
                    holder.bind(null);

                    loadNextChunk();
                } else {
                    holder.bind(posts.get(position));
                }
            }

            @Override
            public int getItemCount(SelectionList<PostHolder> list) {
                // one extra row at the end shows the loading indicator until all posts are loaded
                return posts.size() + (endReached ? 0 : 1);
            }

            @Override
            public PostHolder createItem(SelectionList<PostHolder> list) {
                return new PostHolder(
                    getContext(),
                    logoManager,
                    attachmentManager
                );
            }

            @Override
            public void onItemSelected(SelectionList<PostHolder> list, PostHolder holder, int position) {
            }

            @Override
            public void onItemDeselected(SelectionList<PostHolder> list, PostHolder holder, int position) {
            }
        });

        container.addView(listView);
    }

    /**
     * Adds a later chunk; the parameter shadows the field, so this.posts is the stored list.
     * Example: after the first page nextOffset is 100, after this call 200, however many posts
     * came back.
     */
    private void appendPosts(List<PostInfo> posts, boolean noMore) {
        nextOffset += CHUNK_SIZE;

        endReached = noMore;

        // The loader row sits at the old posts.size() and is removed before inserting, so the new
        // posts take its place.
        if (endReached) {
            listView.removeItem(this.posts.size(), true);
        }

        if (posts != null) {
            for (PostInfo postInfo : posts) {
                if (postInfo != null) {
                    // Each post goes at the current end, one animated insert per post.
                    int listIndex = this.posts.size();
                    this.posts.add(postInfo);
                    listView.insertItem(listIndex, true);
                }
            }
        }
    
        // Refreshes the loader row at its new index, posts.size(); a rebind of that row calls
        // loadNextChunk for the chunk after this one.
        if (!endReached) {
            listView.changeItem(this.posts.size(), false);
        }
    }

    private void showError() {
        container.removeAllViews();

        MessageView view = new MessageView(getContext());
        view.setMessage(ResourceHelper.getString(R.string.posts_loading_error));
        container.addView(view);
    }

    private void showLoading() {
        container.removeAllViews();

        CircleDotView view = new CircleDotView(getContext());
        container.addView(view);
    }

    /**
     * Requests the chunk at nextOffset; does nothing once the end is reached or while a request is
     * running.
     */
    private void loadNextChunk() {
        if (!endReached && !loading) {
            loading = true;

            SdkManager.loadPostsChunk(ownerId, nextOffset, CHUNK_SIZE, new SdkManager.LoadPostsChunkListener() {
                @Override
                public void onLoadPostsChunk(List<PostInfo> posts, int totalCount, boolean error) {
                    loading = false;

                    // An error, a null chunk or an empty chunk all end paging; no error message is
                    // shown in this path.
                    boolean noMore = error
                        || posts == null
                        || posts.isEmpty();

                    appendPosts(posts, noMore);
                }
            });
        }
    }

    @Override
    protected void onFirstLayout() {
        // Sets up the container and the spinner before any data exists; showPosts and showError
        // later clear it.
        super.onFirstLayout();

        setTitle(R.string.posts_title);

        container = new ContainerFrame(getContext());

        setView(container);

        showLoading();
    }

    @Override
    protected void onEnterComplete() {
        super.onEnterComplete();

        if (postIds == null) {
            // Owner mode, first page at offset 0. Example: totalCount 250 with 100 posts returned
            // gives noMore false, so a loader row follows; totalCount 80 with 80 returned ends
            // paging at once.
            SdkManager.loadPostsChunk(ownerId, 0, CHUNK_SIZE, new SdkManager.LoadPostsChunkListener() {
                @Override
                public void onLoadPostsChunk(List<PostInfo> result, int totalCount, boolean error) {
                    if (error) {
                        showError();
                    } else {
                        boolean noMore = result == null
                            || result.isEmpty()
                            || result.size() >= totalCount;

                        showPosts(result, noMore);
                    }
                }
            });
        } else {
            SdkManager.loadPostsByIds(postIds, new SdkManager.LoadPostsListener() {
                @Override
                public void onLoadPosts(List<PostInfo> posts, boolean error) {
                    if (error) {
                        showError();
                    } else {
                        // Id mode passes noMore true, so there is no loader row and loadNextChunk
                        // never runs.
                        showPosts(posts, true);
                    }
                }
            });
        }
    }

    /**
     * A row whose content is either a loader or one PostView, rebuilt from scratch on every bind.
     */
    private static class PostHolder extends SelectionList.SelectionItem {
        private final ContainerFrame container;

        private CircleDotView dotView;

        private final GroupLogoManager logoManager;

        private final PostAttachmentManager attachmentManager;

        public PostHolder(
            Context context,
            GroupLogoManager logoManager,
            PostAttachmentManager attachmentManager
        ) {
            super(context);

            this.logoManager = logoManager;
            this.attachmentManager = attachmentManager;

            container = new ContainerFrame(context);
            addView(container);
        }

        @Override
        public void onReset() {
            // Clears the content so a reused row holds no stale view until it is bound again.
            container.removeAllViews();
        }

        public void bind(PostInfo post) {
            container.removeAllViews();

            // Null marks the loader row: a full-width spinner 100 dp high.
            if (post == null) {
                int loadingHeight = DisplayUtils.dpToPx(100.0F);

                RelativeLayout layout = new RelativeLayout(getContext());
                container.addView(layout);

                dotView = new CircleDotView(getContext());
                layout.addView(dotView, new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    loadingHeight
                ));
            } else {
                PostView postView = new PostView(getContext(), post, logoManager, attachmentManager);
                container.addView(postView);
            }
        }
    }
}
