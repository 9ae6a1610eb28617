package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * VK's personal.political codes: the ordinal is the code, None for an unset value.
 */
@Keep
public enum Political {
    None,
    Communist,
    Socialist,
    Moderate,
    Liberal,
    Conservative,
    Monarchist,
    Ultraconservative,
    Apathetic,
    Libertarian
}
