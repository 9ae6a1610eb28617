/*
 * Attitude values: None first, then five grades from VeryNegative to Positive.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

@Keep
public enum AlcoholSmoking {
    None,
    VeryNegative,
    Negative,
    Compromisable,
    Neutral,
    Positive
}
