package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * VK's personal.people_main codes: the ordinal is the code, None for an unset value.
 */
@Keep
public enum PeopleMain {
    None,
    IntellectAndCreativity,
    KindnessAndHonesty,
    HealthAndBeauty,
    WealthAndPower,
    CourageAndPersistence,
    HumorAndLoveForLife
}
