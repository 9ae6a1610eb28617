package com.jalrenor.vkspy;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrenor.billing.BillingManager;
import com.jalrenor.ui.AppLabelView;
import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.navigation.AlertDialogHelper;
import com.jalrenor.navigation.Controller;
import com.jalrenor.navigation.ProgressDialog;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.CircleDotView;
import com.jalrenor.selection.ContainerFrame;
import com.jalrenor.selection.DividerView;
import com.jalrenor.selection.LinearSelectionList;
import com.jalrenor.selection.MessageView;
import com.jalrenor.selection.SelectionList;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.AlcoholSmoking;
import com.jalrenor.vkspy.core.vksdk.HiddenUserInfo;
import com.jalrenor.vkspy.core.vksdk.HiddenUserInfoDetector;
import com.jalrenor.vkspy.core.vksdk.LifeMain;
import com.jalrenor.vkspy.core.vksdk.PeopleMain;
import com.jalrenor.vkspy.core.vksdk.Political;
import com.jalrenor.vkspy.core.vksdk.Relation;
import com.jalrenor.vkspy.core.vksdk.SdkManager;
import com.jalrenor.vkspy.core.vksdk.Sex;
import com.jalrenor.vkspy.core.vksdk.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FriendsGroupsScreen extends ToolbarScreen {
    private int userId;
    private GroupingType groupingType;
    private String[] monthNames;
    private List<UserInfo> friends;
    private boolean hasHiddenGroup;
    private List<String> groupKeys;
    private HashMap<String, List<UserInfo>> groupedUsers;
    private LinearSelectionList<GroupItemView> groupListView;
    private ContainerFrame contentLayout;

    public FriendsGroupsScreen(int userId, GroupingType groupingType) {
        super();
        this.userId = userId;
        this.groupingType = groupingType;

        monthNames = new String[]{
                ResourceHelper.getString(R.string.january),
                ResourceHelper.getString(R.string.february),
                ResourceHelper.getString(R.string.march),
                ResourceHelper.getString(R.string.april),
                ResourceHelper.getString(R.string.may),
                ResourceHelper.getString(R.string.june),
                ResourceHelper.getString(R.string.july),
                ResourceHelper.getString(R.string.august),
                ResourceHelper.getString(R.string.september),
                ResourceHelper.getString(R.string.october),
                ResourceHelper.getString(R.string.november),
                ResourceHelper.getString(R.string.december)
        };
    }

    private static String zodiacSignOf(int day, int month) {
        return (month == 1 && day >= 20 && day <= 31) || (month == 2 && day >= 1 && day <= 18) ? ResourceHelper.getString(R.string.aquarius)
                : (month == 2 && day >= 19 && day <= 29) || (month == 3 && day >= 1 && day <= 20) ? ResourceHelper.getString(R.string.pisces)
                : (month == 3 && day >= 21 && day <= 31) || (month == 4 && day >= 1 && day <= 19) ? ResourceHelper.getString(R.string.aries)
                : (month == 4 && day >= 20 && day <= 30) || (month == 5 && day >= 1 && day <= 20) ? ResourceHelper.getString(R.string.taurus)
                : (month == 5 && day >= 21 && day <= 31) || (month == 6 && day >= 1 && day <= 20) ? ResourceHelper.getString(R.string.gemini)
                : (month == 6 && day >= 21 && day <= 30) || (month == 7 && day >= 1 && day <= 22) ? ResourceHelper.getString(R.string.cancer)
                : (month == 7 && day >= 23 && day <= 31) || (month == 8 && day >= 1 && day <= 22) ? ResourceHelper.getString(R.string.leo)
                : (month == 8 && day >= 23 && day <= 31) || (month == 9 && day >= 1 && day <= 22) ? ResourceHelper.getString(R.string.virgo)
                : (month == 9 && day >= 23 && day <= 30) || (month == 10 && day >= 1 && day <= 22) ? ResourceHelper.getString(R.string.libra)
                : (month == 10 && day >= 23 && day <= 31) || (month == 11 && day >= 1 && day <= 21) ? ResourceHelper.getString(R.string.scorpio)
                : (month == 11 && day >= 22 && day <= 30) || (month == 12 && day >= 1 && day <= 21) ? ResourceHelper.getString(R.string.sagittarius)
                : (month == 12 && day >= 22 && day <= 31) || (month == 1 && day >= 1 && day <= 19) ? ResourceHelper.getString(R.string.capricorn)
                : null;
    }

    public static String getGroupTitle(GroupingType groupingType) {
        String title = null;

        switch (groupingType) {
            case City:
                title = ResourceHelper.getString(R.string.city_title);
                break;
            case Sex:
                title = ResourceHelper.getString(R.string.sex_title);
                break;
            case Age:
                title = ResourceHelper.getString(R.string.age);
                break;
            case University:
                title = ResourceHelper.getString(R.string.university);
                break;
            case Faculty:
                title = ResourceHelper.getString(R.string.faculty);
                break;
            case BirthMonth:
                title = ResourceHelper.getString(R.string.birth_date);
                break;
            case ZodiacSign:
                title = ResourceHelper.getString(R.string.zodiac_sign);
                break;
            case Relation:
                title = ResourceHelper.getString(R.string.relation_title);
                break;
            case LifeMain:
                title = ResourceHelper.getString(R.string.life_main);
                break;
            case PeopleMain:
                title = ResourceHelper.getString(R.string.people_main);
                break;
            case Smoking:
                title = ResourceHelper.getString(R.string.smoking);
                break;
            case Alcohol:
                title = ResourceHelper.getString(R.string.alcohol);
                break;
            case Political:
                title = ResourceHelper.getString(R.string.political);
                break;
            case Religion:
                title = ResourceHelper.getString(R.string.religion);
                break;
        }

        return title;
    }

    private void showLoading() {
        contentLayout.removeAllViews();
        CircleDotView loadingView = new CircleDotView(getContext());
        contentLayout.addView(loadingView);
    }

    private void showLoadingError() {
        contentLayout.removeAllViews();
        MessageView errorView = new MessageView(getContext());
        errorView.setMessage(ResourceHelper.getString(R.string.friends_loading_error));
        contentLayout.addView(errorView);
    }

    private void showGroups() {
        contentLayout.removeAllViews();
        final Context context = getContext();
        groupListView = new LinearSelectionList<>(context);
        groupUsers();

        // Friends with an unknown value of a detectable field get an extra first row for hidden info analysis
        if (groupKeys.indexOf(null) != -1) {
            if (groupingType == GroupingType.Age || groupingType == GroupingType.BirthMonth || groupingType == GroupingType.ZodiacSign
                    || groupingType == GroupingType.Relation || groupingType == GroupingType.LifeMain
                    || groupingType == GroupingType.PeopleMain || groupingType == GroupingType.Smoking
                    || groupingType == GroupingType.Alcohol)
                hasHiddenGroup = true;
        }

        groupListView.setListener(new LinearSelectionList.ItemHeightListener<GroupItemView>() {
            @Override
            public int getItemHeight(SelectionList selectionList) {
                return ViewGroup.LayoutParams.WRAP_CONTENT;
            }

            @Override
            public GroupItemView createItem(SelectionList<GroupItemView> selectionList) {
                return new GroupItemView(context);
            }

            @Override
            public void bindItem(SelectionList<GroupItemView> selectionList, GroupItemView itemView, int itemIndex) {
                if (hasHiddenGroup && itemIndex == 0) {
                    itemView.showHiddenState();
                } else {
                    String value = groupKeys.get(itemIndex - (hasHiddenGroup ? 1 : 0));
                    itemView.setValues(value, groupedUsers.get(value).size());
                }
            }

            @Override
            public void onItemSelected(SelectionList<GroupItemView> selectionList, GroupItemView itemView, int itemIndex) {
                if(hasHiddenGroup && itemIndex == 0) {
                    showHiddenInfoDetection();
                }
                else {
                    String key = groupKeys.get(itemIndex - (hasHiddenGroup ? 1 : 0));
                    List<UserInfo> users = groupedUsers.get(key);
                    FriendsScreen friendsPage = new FriendsScreen(users);
                    FriendsGroupsScreen.this.navigateTo(friendsPage);
                }
            }

            @Override
            public void onItemDeselected(SelectionList<GroupItemView> selectionList, GroupItemView itemView, int itemIndex) {

            }

            @Override
            public int getItemCount(SelectionList selectionList) {
                return groupKeys.size() + (hasHiddenGroup ? 1 : 0);
            }
        });
        contentLayout.addView(groupListView);
    }

    private void groupUsers() {
        HashMap<String, List<UserInfo>> groups = new HashMap<>();

        for (UserInfo user : friends) {
            String groupString = null;

            switch (groupingType) {
                case City:
                    groupString = user.getCity();
                    break;
                case Sex:
                    if (user.getSex() == Sex.Male)
                        groupString = ResourceHelper.getString(R.string.sex_male);
                    else if (user.getSex() == Sex.Female)
                        groupString = ResourceHelper.getString(R.string.sex_female);
                    break;
                case Age:
                    if (user.getAge() != 0)
                        groupString = String.valueOf(user.getAge());
                    else
                        groupString = null;
                    break;
                case University:
                    groupString = user.getUniversity();
                    break;
                case Faculty:
                    groupString = user.getUniversityFaculty();
                    break;
                case BirthMonth:
                    if (user.getBirthMonth() != 0)
                        groupString = monthNames[user.getBirthMonth() - 1];
                    break;
                case ZodiacSign:
                    if (user.getBirthDay() != 0 && user.getBirthMonth() != 0)
                        groupString = zodiacSignOf(user.getBirthDay(), user.getBirthMonth());
                    break;
                case Relation:
                    if (user.getRelation() != Relation.None)
                        groupString = ProfileLabels.getRelationLabel(user.getRelation(), user.getSex());
                    break;
                case LifeMain:
                    if (user.getLifeMain() != LifeMain.None)
                        groupString = ProfileLabels.getLifeMainLabel(user.getLifeMain());
                    break;
                case PeopleMain:
                    if (user.getPeopleMain() != PeopleMain.None)
                        groupString = ProfileLabels.getPeopleMainLabel(user.getPeopleMain());
                    break;
                case Smoking:
                    if (user.getSmoking() != AlcoholSmoking.None)
                        groupString = ProfileLabels.getAlcoholSmokingLabel(user.getSmoking());
                    break;
                case Alcohol:
                    if (user.getAlcohol() != AlcoholSmoking.None)
                        groupString = ProfileLabels.getAlcoholSmokingLabel(user.getAlcohol());
                    break;
                case Political:
                    if (user.getPolitical() != Political.None)
                        groupString = ProfileLabels.getPoliticalLabel(user.getPolitical());
                    break;
                case Religion:
                    groupString = user.getReligion();
                    break;
            }

            List<UserInfo> groupList = groups.get(groupString);

            if (groupList == null) {
                groupList = new LinkedList<>();
                groups.put(groupString, groupList);
            }

            groupList.add(user);
        }

        List<String> groupedItems = new ArrayList<>();

        for (Map.Entry<String, List<UserInfo>> entry : groups.entrySet()) {
            groupedItems.add(entry.getKey());
        }

        groupedUsers = groups;
        groupKeys = groupedItems;
        Collections.sort(groupKeys, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int count1 = groups.get(o1).size();
                int count2 = groups.get(o2).size();

                // Equal counts go by name, with the null (unknown) key last.
                return count1 < count2 ? 1 : count1 > count2 ? -1
                        : o1 == null ? 1 : o2 == null ? -1 : o1.compareTo(o2);
            }
        });
    }

    private void showHiddenInfoDetection() {
        PrivacyHelper.checkAndRun(PrivacyHelper.PrivacyCategory.FriendsPersonalInformation, getNavigationController(), new PrivacyHelper.PrivacyCallback() {
            @Override
            public void onComplete() {
                final List<UserInfo> hiddenValueUsers = groupedUsers.get(null);
                final HiddenUserInfoDetector.DetectTarget detectTarget;

                switch (groupingType) {
                    case Age:
                        detectTarget = HiddenUserInfoDetector.DetectTarget.Age;
                        break;

                    case BirthMonth:
                        detectTarget = HiddenUserInfoDetector.DetectTarget.BirthMonth;
                        break;

                    case ZodiacSign:
                        detectTarget = HiddenUserInfoDetector.DetectTarget.BirthDate;
                        break;

                    case Relation:
                        detectTarget = HiddenUserInfoDetector.DetectTarget.Relation;
                        break;

                    case LifeMain:
                        detectTarget = HiddenUserInfoDetector.DetectTarget.LifeMain;
                        break;

                    case PeopleMain:
                        detectTarget = HiddenUserInfoDetector.DetectTarget.PeopleMain;
                        break;

                    case Smoking:
                        detectTarget = HiddenUserInfoDetector.DetectTarget.Smoking;
                        break;

                    case Alcohol:
                        detectTarget = HiddenUserInfoDetector.DetectTarget.Alcohol;
                        break;

                    default:
                        return;
                }

                final ProgressDialog progressDialog = new ProgressDialog(R.string.detection, ProgressDialog.ProgressStyle.Determinate, new ProgressDialog.ProgressListener() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onCancel() {
                        HiddenUserInfoDetector.cancel();
                    }
                });

                FriendsGroupsScreen.this.navigateTo(progressDialog, true, new Controller.TransitionCallback() {
                    @Override
                    public void onTransitioned() {
                        HiddenUserInfoDetector.detectValues(hiddenValueUsers, detectTarget, new HiddenUserInfoDetector.DetectValuesListener() {
                            @Override
                            public void onComplete(Map<UserInfo, HiddenUserInfo> dictionary, boolean canceled, boolean failed) {
                                if (!canceled) {
                                    progressDialog.whenComplete(new Controller.CompletionCallback() {
                                        @Override
                                        public void onComplete() {
                                            if (failed) {
                                                AlertDialogHelper alertDialog = AlertDialogHelper.create(R.string.failed_to_detect, 0, null);
                                                FriendsGroupsScreen.this.showDialog(alertDialog);
                                            } else {
                                                hasHiddenGroup = false;
                                                groupUsers();
                                                groupListView.applyListener();

                                                PrivacyHelper.commitCharge();
                                                BillingManager.getInstance().refresh();
                                            }
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onProgress(float progress) {
                                progressDialog.setProgress(progress);
                            }
                        });
                    }
                });
            }
        });
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setTitle(getGroupTitle(groupingType));

        Context context = getContext();
        contentLayout = new ContainerFrame(context);
        setView(contentLayout);

        showLoading();
    }

    @Override
    protected void onEnterComplete() {
        super.onEnterComplete();

        SdkManager.loadFriends(userId, true, new SdkManager.LoadFriendsListener() {
            @Override
            public void onLoadFriends(List<UserInfo> loadedFriends, boolean failed) {
                if (failed) {
                    FriendsGroupsScreen.this.showLoadingError();
                } else {
                    friends = loadedFriends;
                    FriendsGroupsScreen.this.showGroups();
                }
            }
        });
    }

    private static class GroupItemView extends SelectionList.SelectionItem {
        private AppTextView titleView;
        private AppLabelView countView;

        public GroupItemView(Context context) {
            super(context);
            AppSettings appSettings = AppSettings.getInstance();
            int padding = appSettings.getPadding();
            int rowHeight = appSettings.getRowHeight();

            RelativeLayout layout = new RelativeLayout(context);
            addView(layout);

            LinearLayout contentLayout = new LinearLayout(context);
            contentLayout.setOrientation(LinearLayout.HORIZONTAL);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight - padding * 2);
            params.setMargins(padding, padding, padding, padding);
            layout.addView(contentLayout, params);

            titleView = new AppTextView(context);
            contentLayout.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

            countView = new AppLabelView(context);
            contentLayout.addView(countView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

            DividerView dividerView = new DividerView(context, DividerView.DividerStyle.None, DividerView.DividerStyle.Partial);
            addView(dividerView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rowHeight));
        }

        public void setValues(String title, int count) {
            if (title == null)
                title = ResourceHelper.getString(R.string.unknown);

            titleView.setText(title);
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            countView.setText(String.valueOf(count));
        }

        public void showHiddenState() {
            int cost = PrivacyHelper.getCost(PrivacyHelper.PrivacyCategory.FriendsPersonalInformation);
            String title = ResourceHelper.getString(R.string.hidden_info_analysis) + String.format(" (%d %s)", cost, "✪");
            titleView.setText(title);
            titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            countView.setText(null);
        }
    }

    public enum GroupingType {
        City,
        Sex,
        Age,
        University,
        Faculty,
        BirthMonth,
        ZodiacSign,
        Relation,
        LifeMain,
        PeopleMain,
        Smoking,
        Alcohol,
        Political,
        Religion
    }
}
