/*
 * Builds and drives one user's profile page. On first layout it creates the view tree, keeping
 * most sections hidden. On entering the screen it records the user id in the history, starts
 * loadUser and subscribes to authorization changes. loadUser chains two requests, user info and
 * then post count, and ends in one of three states: an error alert, a banned/deleted notice, or a
 * filled header, stats row and analysis list. Taps on paid analysis rows run through
 * PrivacyHelper.checkAndRun before any dialog or screen opens. Stats taps push list screens
 * directly. Both kinds of handler read userInfo, which is set by the constructor or by a
 * successful load.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.navigation.AlertDialogHelper;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.DividerView;
import com.jalrenor.vkspy.core.vksdk.AnalysisType;
import com.jalrenor.vkspy.core.vksdk.AuthorizationManager;
import com.jalrenor.vkspy.core.vksdk.SdkManager;
import com.jalrenor.vkspy.core.vksdk.Sex;
import com.jalrenor.vkspy.core.vksdk.UserInfo;

import java.util.Arrays;
import java.util.List;

public class UserProfileScreen extends ToolbarScreen implements StatsView.Listener, AuthorizationManager.AuthListener {
    /**
     * The id that is loaded and stored in the history; it is set by both constructors and never
     * changes.
     */
    private int userId;
    /**
     * Null after the id-only constructor until a load succeeds; after that it holds the latest
     * successfully loaded info.
     */
    private UserInfo userInfo;

    private Space bottomSpace;
    private LinearLayout cardsLayout;
    private LinearLayout headerLayout;
    private LinearLayout analysisLayout;
    /**
     * The four like/hide rows get their titles only in loadUser, since the wording depends on the
     * user's sex.
     */
    private RewardRowView whoLikesItem;
    private RewardRowView whomLikesItem;
    private RelativeLayout deactivatedLayout;
    private RewardRowView whoHidesItem;
    private RewardRowView whomHidesItem;
    private SwipeRefreshLayout refreshLayout;
    private TextView deactivatedText;
    private UserInfoView userInfoView;
    private StatsView statsView;
    private BoostView boostView;

    public UserProfileScreen(int userId) {
        super();
        this.userId = userId;
    }

    public UserProfileScreen(UserInfo userInfo) {
        super();
        userId = userInfo.getUserId();
        this.userInfo = userInfo;
    }

    private void openAnalysis(AnalysisType analysisType) {
        // Takes the id from userInfo rather than userId. The rows that lead here are visible only
        // after a successful load has set userInfo.
        AnalysisScreen screen = new AnalysisScreen(userInfo.getUserId(), analysisType);
        pushScreen(screen);
    }

    /**
     * Unlike the likes and hides entries, this menu opens without a PrivacyHelper.checkAndRun
     * step.
     */
    private void showFriendsMenu(String caption) {
        // Each option pushes its screen for the loaded user's id; the dialog lists the options in
        // the order of itemList.
        OptionDialog.OptionItem byCriteriaItem = new OptionDialog.OptionItem(R.drawable.criteria, R.string.by_criteria, new OptionDialog.OptionItem.OptionListener() {
            @Override
            public void onOptionSelected(OptionDialog.OptionItem item) {
                FriendsAnalysisScreen screen = new FriendsAnalysisScreen(userInfo.getUserId());
                pushScreen(screen);
            }
        });
        OptionDialog.OptionItem byMutualFriends = new OptionDialog.OptionItem(R.drawable.friends, R.string.by_mutual_friends, new OptionDialog.OptionItem.OptionListener() {
            @Override
            public void onOptionSelected(OptionDialog.OptionItem item) {
                MutualFriendsFragment screen = new MutualFriendsFragment(userInfo.getUserId());
                pushScreen(screen);
            }
        });

        List<OptionDialog.OptionItem> itemList = Arrays.asList(byCriteriaItem, byMutualFriends);
        OptionDialog dialog = new OptionDialog(caption, itemList);
        navigateTo(dialog);
    }

    /**
     * caption is the tapped row's title, which loadUser sets according to the user's sex. The
     * dialog is built only if checkAndRun calls onComplete.
     */
    private void showWhoLikesMenu(final String caption) {
        PrivacyHelper.checkAndRun(PrivacyHelper.PrivacyCategory.WhoPutsLikes, getNavigationController(), new PrivacyHelper.PrivacyCallback() {
            @Override
            public void onComplete() {
                // The two options differ only in analysis type, photos or wall posts, and both go
                // through openAnalysis.
                OptionDialog.OptionItem byPhotoItem = new OptionDialog.OptionItem(R.drawable.photo, R.string.likes_on_photos, new OptionDialog.OptionItem.OptionListener() {
                    @Override
                    public void onOptionSelected(OptionDialog.OptionItem item) {
                        openAnalysis(AnalysisType.WhoLikesPhotos);
                    }
                });
                OptionDialog.OptionItem byPostItem = new OptionDialog.OptionItem(R.drawable.post, R.string.likes_on_posts, new OptionDialog.OptionItem.OptionListener() {
                    @Override
                    public void onOptionSelected(OptionDialog.OptionItem item) {
                        openAnalysis(AnalysisType.WhoLikesWallPosts);
                    }
                });
                List<OptionDialog.OptionItem> itemList = Arrays.asList(byPhotoItem, byPostItem);
                final OptionDialog dialog = new OptionDialog(caption, itemList);
                navigateTo(dialog);
            }
        });
    }

    /**
     * Same flow as showWhoLikesMenu, but it is checked under the WhomPutsLikes category and opens
     * the Whom… analysis types.
     */
    private void showWhomLikesMenu(final String caption) {
        PrivacyHelper.checkAndRun(PrivacyHelper.PrivacyCategory.WhomPutsLikes, getNavigationController(), new PrivacyHelper.PrivacyCallback() {
            @Override
            public void onComplete() {
                OptionDialog.OptionItem byPhotoItem = new OptionDialog.OptionItem(R.drawable.photo, R.string.likes_on_photos, new OptionDialog.OptionItem.OptionListener() {
                    @Override
                    public void onOptionSelected(OptionDialog.OptionItem item) {
                        openAnalysis(AnalysisType.WhomLikesPhotos);
                    }
                });
                OptionDialog.OptionItem byPostItem = new OptionDialog.OptionItem(R.drawable.post, R.string.likes_on_posts, new OptionDialog.OptionItem.OptionListener() {
                    @Override
                    public void onOptionSelected(OptionDialog.OptionItem item) {
                        openAnalysis(AnalysisType.WhomLikesWallPosts);
                    }
                });
                List<OptionDialog.OptionItem> itemList = Arrays.asList(byPhotoItem, byPostItem);
                final OptionDialog dialog = new OptionDialog(caption, itemList);
                navigateTo(dialog);
            }
        });
    }

    /**
     * The refresh gesture stays disabled until this finishes once, whatever the result. A failed
     * user-info request only shows an alert and leaves earlier content as it was. The post-count
     * request starts only for an account that is not deactivated.
     */
    private void loadUser() {

        SdkManager.loadUserInfo(userId, new SdkManager.LoadUserInfoListener() {
            @Override
            public void onLoadUserInfo(final UserInfo info, boolean error) {
                if (error) {
                    refreshLayout.setEnabled(true);
                    refreshLayout.setRefreshing(false);
                    AlertDialogHelper alert = AlertDialogHelper.create(R.string.failed_to_load_user_information, 0, null);
                    showDialog(alert);
                    return;
                }
                // Any non-null deactivated value ends loading here. Only "banned" gets its own
                // text; any other value is shown as deleted.
                if (info.getDeactivated() != null) {
                    refreshLayout.setEnabled(true);
                    refreshLayout.setRefreshing(false);
                    if (info.getDeactivated().equals("banned"))
                        deactivatedText.setText(R.string.user_banned);
                    else
                        deactivatedText.setText(R.string.user_deleted);
                    // Every content section is hidden so that only the notice is left, including
                    // the stats row and boost card from an earlier successful load.
                    cardsLayout.setVisibility(View.GONE);
                    headerLayout.setVisibility(View.GONE);
                    deactivatedLayout.setVisibility(View.VISIBLE);
                    statsView.setVisibility(View.GONE);
                    analysisLayout.setVisibility(View.GONE);
                    boostView.setVisibility(View.GONE);
                    bottomSpace.setVisibility(View.GONE);
                    return;
                }

                SdkManager.loadPostCount(info.getUserId(), new SdkManager.LoadPostCountListener() {
                    @Override
                    public void onLoadPostCount(int postCount, boolean error) {
                        // For active accounts, the spinner stops only here, after both requests
                        // have returned.
                        refreshLayout.setEnabled(true);
                        refreshLayout.setRefreshing(false);

                        if (error) {
                            AlertDialogHelper alert = AlertDialogHelper.create(R.string.failed_to_load_user_information, 0, null);
                            showDialog(alert);
                        } else {
                            // userInfo is assigned before statsView.setData enables any stats
                            // column, so the Listener methods that dereference it cannot run while
                            // it is still null.
                            userInfo = info;
                            userInfoView.setUserInfo(info);
                            statsView.setData(info, postCount);
                            statsView.setVisibility(View.VISIBLE);
                            // Any value other than Male, including an unset one, gets the
                            // "her"/"she" titles.
                            if (info.getSex() == Sex.Male) {
                                whoLikesItem.setAnalysisTitle(R.string.who_puts_likes_to_him);
                                whomLikesItem.setAnalysisTitle(R.string.who_gets_likes_from_him);
                                whoHidesItem.setAnalysisTitle(R.string.who_hides_him);
                                whomHidesItem.setAnalysisTitle(R.string.whom_hides_he);
                            } else {
                                whoLikesItem.setAnalysisTitle(R.string.who_puts_likes_to_her);
                                whomLikesItem.setAnalysisTitle(R.string.who_gets_likes_from_her);
                                whoHidesItem.setAnalysisTitle(R.string.who_hides_her);
                                whomHidesItem.setAnalysisTitle(R.string.whom_hides_she);
                            }

                            cardsLayout.setVisibility(View.VISIBLE);
                            headerLayout.setVisibility(View.VISIBLE);
                            analysisLayout.setVisibility(View.VISIBLE);
                            // The boost card and the space under it are shown or hidden together;
                            // onAuthChanged applies the same rule later.
                            if (AuthorizationManager.getInstance().canAddAuthorization()) {
                                boostView.setVisibility(View.VISIBLE);
                                bottomSpace.setVisibility(View.VISIBLE);
                            }
                            else {
                                boostView.setVisibility(View.GONE);
                                bottomSpace.setVisibility(View.GONE);
                            }
                            deactivatedLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Paid like the likes and hides entries; PersonalInfoScreen commits the charge once shown.
     */
    private void openPersonalInfo() {
        PrivacyHelper.checkAndRun(PrivacyHelper.PrivacyCategory.PersonalInformation, getNavigationController(), new PrivacyHelper.PrivacyCallback() {
            @Override
            public void onComplete() {
                PersonalInfoScreen screen = new PersonalInfoScreen(userInfo);
                pushScreen(screen);
            }
        });
    }

    /**
     * The WhoHides category gates this and also prices the row built in onFirstLayout.
     */
    private void openWhoHides() {
        PrivacyHelper.checkAndRun(PrivacyHelper.PrivacyCategory.WhoHides, getNavigationController(), new PrivacyHelper.PrivacyCallback() {
            @Override
            public void onComplete() {
                openAnalysis(AnalysisType.WhoHidesUser);
            }
        });
    }

    private void openWhomHides() {
        // The category is WhomHidesShallow, the same one that prices whomHidesItem, while the
        // analysis opened is WhomHidesUser.
        PrivacyHelper.checkAndRun(PrivacyHelper.PrivacyCategory.WhomHidesShallow, getNavigationController(), new PrivacyHelper.PrivacyCallback() {
            @Override
            public void onComplete() {
                openAnalysis(AnalysisType.WhomHidesUser);
            }
        });
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();
        setTitle(R.string.user_profile_title);
        Context context = getContext();
        AppSettings appSettings = AppSettings.getInstance();
        int padding = appSettings.getPadding();
        setBackgroundColor(appSettings.getBackgroundColor());
        // The drawer button is added only when this screen is the first screen of the first stack.
        if (isRootOfRootStack()) {
            addLeftButton(R.drawable.drawer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MainMenu menu = new MainMenu(getContext(), getActivity());
                    getActivity().showPopup(menu);
                }
            });
        }
        // A pull starts loadUser again; the listener is wired now, but the gesture stays disabled
        // until the first load has finished.
        refreshLayout = new SwipeRefreshLayout(context);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadUser();
            }
        });
        setView(refreshLayout);
        refreshLayout.setEnabled(false);

        // The tree is refreshLayout > scrollView > a vertical bodyLayout. bodyLayout holds, in
        // order: header, gap, cards, analysis rows, deactivated notice, gap, boost card and bottom
        // space.
        ScrollView scrollView = new ScrollView(context);
        refreshLayout.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bodyLayout = new LinearLayout(context);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(bodyLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        headerLayout = new LinearLayout(context);
        headerLayout.setBackgroundColor(Color.WHITE);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.addView(headerLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        userInfoView = new UserInfoView(context);
        headerLayout.addView(userInfoView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The stats row stays hidden until a load succeeds, because its counts and click targets
        // are set only then.
        statsView = new StatsView(context);
        statsView.setVisibility(View.GONE);
        statsView.setListener(this);
        headerLayout.addView(statsView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // This gap is not hidden with the sections around it, so it stays visible for deactivated
        // accounts.
        bodyLayout.addView(new Space(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2 * padding));

        cardsLayout = new LinearLayout(context);
        cardsLayout.setVisibility(View.GONE);
        cardsLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.addView(cardsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The cards section holds only the balance view and a gap; it appears with the analysis
        // rows after a successful load.
        BalanceView balanceView = new BalanceView(context, getNavigationController());
        cardsLayout.addView(balanceView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cardsLayout.addView(new Space(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2 * padding));

        analysisLayout = new LinearLayout(context);
        analysisLayout.setOrientation(LinearLayout.VERTICAL);
        analysisLayout.setVisibility(View.GONE);
        analysisLayout.setBackgroundColor(Color.WHITE);
        bodyLayout.addView(analysisLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Only this first row passes DividerStyle.Full as its first divider style, and only the
        // last row (whomHidesItem) passes Full as its second; the rows in between use None and
        // Partial.
        RewardRowView personalInfo = new RewardRowView(context, R.drawable.personal_information, PrivacyHelper.getCost(PrivacyHelper.PrivacyCategory.PersonalInformation), 0, DividerView.DividerStyle.Full, DividerView.DividerStyle.Partial);
        personalInfo.setAnalysisTitle(R.string.personal_information);
        personalInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPersonalInfo();
            }
        });
        analysisLayout.addView(personalInfo, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // This row passes its PrivacyHelper cost in the fourth argument and 0 in the third; the
        // other rows do the opposite.
        final RewardRowView friendsAnalysisItem = new RewardRowView(context, R.drawable.friends_analysis, 0, PrivacyHelper.getCost(PrivacyHelper.PrivacyCategory.FriendsPersonalInformation), DividerView.DividerStyle.None, DividerView.DividerStyle.Partial);
        friendsAnalysisItem.setAnalysisTitle(R.string.friends_analysis);
        friendsAnalysisItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row's own title becomes the dialog caption.
                showFriendsMenu(friendsAnalysisItem.getAnalysisTitle());
            }
        });
        analysisLayout.addView(friendsAnalysisItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Created without a title; loadUser sets it, and showWhoLikesMenu receives it as the
        // caption.
        whoLikesItem = new RewardRowView(context, R.drawable.likes1, PrivacyHelper.getCost(PrivacyHelper.PrivacyCategory.WhoPutsLikes), 0, DividerView.DividerStyle.None, DividerView.DividerStyle.Partial);
        whoLikesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWhoLikesMenu(whoLikesItem.getAnalysisTitle());
            }
        });
        analysisLayout.addView(whoLikesItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        whomLikesItem = new RewardRowView(context, R.drawable.likes2, PrivacyHelper.getCost(PrivacyHelper.PrivacyCategory.WhomPutsLikes), 0, DividerView.DividerStyle.None, DividerView.DividerStyle.Partial);
        whomLikesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWhomLikesMenu(whomLikesItem.getAnalysisTitle());
            }
        });
        analysisLayout.addView(whomLikesItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        whoHidesItem = new RewardRowView(context, R.drawable.hidden_friends1, PrivacyHelper.getCost(PrivacyHelper.PrivacyCategory.WhoHides), 0, DividerView.DividerStyle.None, DividerView.DividerStyle.Partial);
        whoHidesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhoHides();
            }
        });
        analysisLayout.addView(whoHidesItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        whomHidesItem = new RewardRowView(context, R.drawable.hidden_friends2, PrivacyHelper.getCost(PrivacyHelper.PrivacyCategory.WhomHidesShallow), 0, DividerView.DividerStyle.None, DividerView.DividerStyle.Full);
        whomHidesItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openWhomHides();
            }
        });
        analysisLayout.addView(whomHidesItem, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Hidden unless loadUser finds a deactivated account; its centred text is inset by padding
        // on all sides.
        deactivatedLayout = new RelativeLayout(context);
        deactivatedLayout.setVisibility(View.GONE);
        bodyLayout.addView(deactivatedLayout);

        deactivatedText = new AppTextView(context);
        deactivatedText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins(padding, padding, padding, padding);
        deactivatedLayout.addView(deactivatedText, textLayoutParams);

        bodyLayout.addView(new Space(context), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding));
        // Tapping the boost card pushes the authorizations screen; whether it is visible depends
        // on canAddAuthorization.
        boostView = new BoostView(context);
        boostView.setVisibility(View.GONE);
        boostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuthorizationsFragment screen = new AuthorizationsFragment();
                pushScreen(screen);
            }
        });
        bodyLayout.addView(boostView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomSpace = new Space(context);
        bottomSpace.setVisibility(View.GONE);
        bodyLayout.addView(bottomSpace, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, padding));

        // A UserInfo passed to the constructor fills the header at once, before the fresh load
        // returns; the other sections stay hidden until then.
        if (userInfo != null)
            userInfoView.setUserInfo(userInfo);
    }

    @Override
    protected void onEnterComplete() {
        super.onEnterComplete();
        // The history entry and the load both use the constructor's id, so they work even when
        // userInfo is still null.
        UsersHistoryManager.getInstance().addUser(userId);
        loadUser();
        // Registered after the load has started; onAuthChanged may be called before that load
        // completes.
        AuthorizationManager.getInstance().addListener(this);
    }

    @Override
    public void onAuthChanged() {
        // Toggles the boost card and its bottom space as a pair, using the same test as loadUser.
        boolean canAddAuthorization = AuthorizationManager.getInstance().canAddAuthorization();
        boostView.setVisibility(canAddAuthorization ? View.VISIBLE : View.GONE);
        bottomSpace.setVisibility(canAddAuthorization ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showFriends() {
        // Reached only from a stats column, which is clickable only after a successful load, so
        // userInfo is set here; the same holds for the next three methods.
        pushScreen(new FriendsScreen(userInfo.getUserId()));
    }

    @Override
    public void showFollowers() {
        pushScreen(new FollowersScreen(userInfo.getUserId()));
    }

    @Override
    public void showPhotos() {
        pushScreen(new PhotosPage(userInfo.getUserId()));
    }

    @Override
    public void showWall() {
        pushScreen(new PostsScreen(userInfo.getUserId()));
    }

    private static class BoostView extends RelativeLayout {

        public BoostView(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            AppSettings appSettings = AppSettings.getInstance();
            int padding = appSettings.getPadding();
            int itemHeight = appSettings.getItemHeight();
            AppTextView text = new AppTextView(context);
            text.setText(R.string.boost_up_analysis_speed);
            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // The text's height plus its two padding margins comes to exactly itemHeight. Example:
            // itemHeight 150 and padding 45 give a text box 60 tall.
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight - 2*padding);
            layoutParams.setMargins(padding, padding, padding, padding);
            addView(text, layoutParams);

            // Added after the text and sized to itemHeight, so the divider covers the text's full
            // area and draws above it.
            addView(new DividerView(context, DividerView.DividerStyle.Full, DividerView.DividerStyle.Full),
                    new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
    }
}
