/*
 * Reordering constants would change the code each one stands for.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * VK's sex codes: the ordinal is the code (0 unknown, 1 female, 2 male).
 */
@Keep
public enum Sex {
    None,
    Female,
    Male
}
