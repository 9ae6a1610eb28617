/*
 * Tells callers of PostInfo which author getter holds data before they read it.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

/**
 * Who wrote a post: a user (getUserInfo), a group (getGroupInfo), or an author the answer did not
 * describe.
 */
@Keep
public enum PostType {
    User,
    Group,
    Unknown
}
