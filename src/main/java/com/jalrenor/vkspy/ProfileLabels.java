package com.jalrenor.vkspy;

import com.jalrenor.utils.ResourceHelper;
import com.jalrenor.vkspy.core.vksdk.AlcoholSmoking;
import com.jalrenor.vkspy.core.vksdk.LifeMain;
import com.jalrenor.vkspy.core.vksdk.PeopleMain;
import com.jalrenor.vkspy.core.vksdk.Political;
import com.jalrenor.vkspy.core.vksdk.Relation;
import com.jalrenor.vkspy.core.vksdk.Sex;

/**
 * Display labels of the profile values. Each enum has None first and then VK's codes in order, so
 * the label of a value sits at its ordinal minus one. None has no label and gives null.
 */
public class ProfileLabels {

    private static final int[] RELATION_LABELS = {
            R.string.relation_single, R.string.relation_in_relationship, R.string.relation_engaged,
            R.string.relation_married, R.string.relation_complicated,
            R.string.relation_actively_searching, R.string.relation_in_love,
            R.string.relation_civil_union
    };

    private static final int[] LIFE_MAIN_LABELS = {
            R.string.life_main_family, R.string.life_main_career, R.string.life_main_entertainment,
            R.string.life_main_science, R.string.life_main_world, R.string.life_main_development,
            R.string.life_main_art, R.string.life_main_fame
    };

    private static final int[] PEOPLE_MAIN_LABELS = {
            R.string.people_main_intellect, R.string.people_main_kindness,
            R.string.people_main_health, R.string.people_main_wealth,
            R.string.people_main_courage, R.string.people_main_humor
    };

    private static final int[] POLITICAL_LABELS = {
            R.string.political_communist, R.string.political_socialist,
            R.string.political_moderate, R.string.political_liberal,
            R.string.political_conservative, R.string.political_monarchist,
            R.string.political_ultraconservative, R.string.political_apathetic,
            R.string.political_libertarian
    };

    private static final int[] ATTITUDE_LABELS = {
            R.string.attitude_very_negative, R.string.attitude_negative,
            R.string.attitude_compromisable, R.string.attitude_neutral, R.string.attitude_positive
    };

    private static String getLabel(int[] labels, Enum<?> value) {
        int ordinal = value.ordinal();
        return ordinal == 0 ? null : ResourceHelper.getString(labels[ordinal - 1]);
    }

    /**
     * The English labels read the same for both sexes, so sex does not change the result.
     */
    public static String getRelationLabel(Relation relation, Sex sex) {
        return getLabel(RELATION_LABELS, relation);
    }

    public static String getLifeMainLabel(LifeMain lifeMain) {
        return getLabel(LIFE_MAIN_LABELS, lifeMain);
    }

    public static String getPeopleMainLabel(PeopleMain peopleMain) {
        return getLabel(PEOPLE_MAIN_LABELS, peopleMain);
    }

    public static String getPoliticalLabel(Political political) {
        return getLabel(POLITICAL_LABELS, political);
    }

    /**
     * Serves both smoking and alcohol, which share the AlcoholSmoking scale.
     */
    public static String getAlcoholSmokingLabel(AlcoholSmoking attitude) {
        return getLabel(ATTITUDE_LABELS, attitude);
    }
}
