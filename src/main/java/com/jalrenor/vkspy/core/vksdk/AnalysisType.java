/*
 * Kinds of analysis a data source can run, passed to AnalysisDataSource.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

@Keep
public enum AnalysisType {
    WhoHidesUser,
    WhomHidesUser,
    WhomHidesUserDeep,
    WhoLikesPhotos,
    WhoLikesWallPosts,
    WhomLikesPhotos,
    WhomLikesWallPosts
}
