/*
 * Lets the user pick a relationship status from every Relation value, in declaration order, with
 * labels that depend on the given sex. The picker's index maps straight to Relation.values(), both
 * for the text shown and for the value passed to the listener. The current relation is preselected
 * unless it is None. On selection the screen only calls the listener and leaves navigation to it.
 */
package com.jalrenor.vkspy;

import com.jalrenor.ui.AppSettings;
import com.jalrenor.navigation.ToolbarScreen;
import com.jalrenor.selection.SingleChoiceView;
import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.Relation;
import com.jalrenor.vkspy.core.vksdk.Sex;

public class RelationScreen extends ToolbarScreen {

    /**
     * Receives the chosen value together with this screen.
     */
    public interface RelationListener {
        void onRelationSelected(RelationScreen screen, Relation relation);
    }

    private SingleChoiceView picker;

    private final Relation relation;

    private final Sex sex;

    private final RelationListener listener;

    public RelationScreen(Relation relation, Sex sex, RelationListener listener) {
        this.sex = sex;
        this.relation = relation;
        this.listener = listener;
    }

    @Override
    protected void onFirstLayout() {
        super.onFirstLayout();

        setTitle(R.string.relation_title);

        // One height from app settings for every row.
        final int itemHeight = AppSettings.getInstance().getListItemHeight();

        picker = new SingleChoiceView(getContext());
        picker.setListener(new SingleChoiceView.ChoiceListener() {
            @Override
            public int getItemHeight(SingleChoiceView view) {
                return itemHeight;
            }

            @Override
            public String getItemText(SingleChoiceView view, int index) {
                Relation relation = Relation.values()[index];

                // None gets its own text instead of a label from ProfileLabels.
                if (relation == Relation.None) {
                    return ResourceHelper.getString(R.string.no_relation);
                }

                return ProfileLabels.getRelationLabel(
                        relation,
                        sex
                );
            }

            @Override
            public int getItemCount(SingleChoiceView view) {
                return Relation.values().length;
            }

            @Override
            public void onItemSelected(SingleChoiceView view, int index) {
                Relation relation = Relation.values()[index];

                if (listener != null) {
                    listener.onRelationSelected(
                            RelationScreen.this,
                            relation
                    );
                }
            }
        });

        // Finds the index of the current value by scanning values(); None leaves nothing selected.
        // Example: the third value gives i = 2.
        if (relation != Relation.None) {
            int i = 0;

            for (Relation r : Relation.values()) {
                if (relation == r) {
                    break;
                }

                i++;
            }

            picker.select(i, false);
        }

        setView(picker);
    }
}
