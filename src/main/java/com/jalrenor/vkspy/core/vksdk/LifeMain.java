package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * VK's personal.life_main codes: the ordinal is the code, None for an unset value.
 */
@Keep
public enum LifeMain {
    None,
    FamilyAndChildren,
    CareerAndMoney,
    EntertainmentAndLeisure,
    ScienceAndResearch,
    ImprovingTheWorld,
    PersonalDevelopment,
    BeautyAndArt,
    FameAndInfluence
}
