/*
 * The ordinal is the code, so constants must never be reordered or inserted in the middle.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * VK's relation codes: the ordinal is the code, None for an unset value.
 */
@Keep
public enum Relation {
    None,
    Single,
    InRelationship,
    Engaged,
    Married,
    Complicated,
    ActivelySearching,
    InLove,
    CivilUnion
}
