/*
 * Lists the ways a user's friends can be grouped and opens a FriendsGroupsScreen for the tapped
 * one. The constructor fixes the category order. onFirstLayout builds a LinearSelectionList whose
 * rows are CategoryHolder views showing each category's title, and a selection hands the holder's
 * category, together with userId, to the groups screen.
 */
package com.jalrenor.vkspy;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.ui.AppTextView;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.LinearSelectionList;
import com.jalrenor.selection.SelectionList;
import com.jalrenor.selection.SelectionList.SelectionItem;

import java.util.Arrays;
import java.util.List;

public class FriendsAnalysisScreen extends ToolbarScreen {
    /**
     * One list row: it keeps its bound category and shows the title that FriendsGroupsScreen gives
     * for it.
     */
    private static class CategoryHolder extends SelectionItem {
        private FriendsGroupsScreen.GroupingType category;
        private AppTextView titleView;

        public CategoryHolder(Context context) {
            super(context);

            final AppSettings settings = AppSettings.getInstance();
            final int padding = settings.getPadding();
            // Content is rowHeight minus top and bottom padding; with the padding margins the row
            // is one rowHeight tall.
            final int height = settings.getRowHeight() - padding * 2;

            final RelativeLayout root = new RelativeLayout(context);
            addView(root);

            final LinearLayout infoLayout = new LinearLayout(context);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
            params.setMargins(padding, padding, padding, padding);
            root.addView(infoLayout, params);

            this.titleView = new AppTextView(context);
            infoLayout.addView(this.titleView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        /**
         * Called from bindItem with the position's category; it stores the category and sets the
         * title together, so what a tap reads matches the text shown.
         */
        public void setCategory(FriendsGroupsScreen.GroupingType category) {
            this.category = category;
            this.titleView.setText(FriendsGroupsScreen.getGroupTitle(category));
        }

        public FriendsGroupsScreen.GroupingType getCategory() {
            return category;
        }
    }

    private List<FriendsGroupsScreen.GroupingType> categories;

    private int userId;

    public FriendsAnalysisScreen(int userId) {
        this.userId = userId;

        // Fourteen categories; this order is the row order, since bindItem and getItemCount index
        // this list directly.
        this.categories = Arrays.asList(FriendsGroupsScreen.GroupingType.City,
                FriendsGroupsScreen.GroupingType.Sex,
                FriendsGroupsScreen.GroupingType.Age,
                FriendsGroupsScreen.GroupingType.University,
                FriendsGroupsScreen.GroupingType.Faculty,
                FriendsGroupsScreen.GroupingType.BirthMonth,
                FriendsGroupsScreen.GroupingType.ZodiacSign,
                FriendsGroupsScreen.GroupingType.Relation,
                FriendsGroupsScreen.GroupingType.LifeMain,
                FriendsGroupsScreen.GroupingType.PeopleMain,
                FriendsGroupsScreen.GroupingType.Smoking,
                FriendsGroupsScreen.GroupingType.Alcohol,
                FriendsGroupsScreen.GroupingType.Political,
                FriendsGroupsScreen.GroupingType.Religion);
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setTitle(R.string.friends_analysis);

        final Context context = getContext();

        LinearSelectionList<CategoryHolder> categoryList = new LinearSelectionList<>(context);
        categoryList.setListener(new LinearSelectionList.ItemHeightListener<CategoryHolder>() {
            @Override
            public int getItemHeight(SelectionList<CategoryHolder> linearSelectionList) {
                // Wrap content, so each row takes its height from CategoryHolder's padded layout.
                return LayoutParams.WRAP_CONTENT;
            }

            @Override
            public CategoryHolder createItem(SelectionList<CategoryHolder> linearSelectionList) {
                return new CategoryHolder(context);
            }

            @Override
            public void bindItem(SelectionList<CategoryHolder> linearSelectionList, CategoryHolder categoryHolder, int index) {
                categoryHolder.setCategory(categories.get(index));
            }

            @Override
            public void onItemSelected(SelectionList<CategoryHolder> linearSelectionList, CategoryHolder categoryHolder, int position) {
                // Reads the category from the tapped holder rather than from the position, so it
                // is the one last bound to that row.
                FriendsGroupsScreen.GroupingType category = categoryHolder.getCategory();

                FriendsGroupsScreen groupsScreen = new FriendsGroupsScreen(userId, category);
                navigateTo(groupsScreen);
            }

            @Override
            public void onItemDeselected(SelectionList<CategoryHolder> linearSelectionList, CategoryHolder categoryHolder, int position) {

            }

            @Override
            public int getItemCount(SelectionList<CategoryHolder> linearSelectionList) {
                return categories.size();
            }
        });

        setView(categoryList);
    }
}
