/*
 * Wraps a user profile record that lives in native memory. The nativeHandle field is the only
 * state on the Java side. Every profile getter except getFullName is a native method that reads
 * the record the handle points to. getFullName is built in Java from the two name getters.
 * finalize calls the native release, so the record is freed when the garbage collector finalizes
 * this object.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

@Keep
public class UserInfo {
    /**
     * Only native code reads or writes this handle; no Java method here touches it.
     */
    private long nativeHandle;

    @Override
    @SuppressWarnings({"deprecation", "RedundantSuppression"})
    public void finalize() {
        release();
    }

    private native void release();

    public native int getUserId();
    public native String getFirstName();
    public native String getLastName();
    /**
     * A name part counts only when it is non-null and non-empty, and the space goes in only when
     * both parts count. For example, "Ivan" and "" give "Ivan", null and "Petrov" give "Petrov",
     * and two missing parts give "".
     */
    public String getFullName() {
        String firstName = getFirstName();
        String lastName = getLastName();
        String fullName = "";

        if((firstName != null) && (!firstName.isEmpty())) {
            fullName += firstName;
            if((lastName != null) && (!lastName.isEmpty())) {
                fullName += " ";
            }
        }

        if((lastName != null) && (!lastName.isEmpty())) {
            fullName += lastName;
        }

        return fullName;
    }
    public native String getPhotoUrl();
    public native Sex getSex();
    public native int getAge();
    public native int getBirthDay();
    public native int getBirthMonth();
    public native int getBirthYear();
    public native String getCountry();
    public native String getCity();
    public native String getStatus();
    public native Relation getRelation();
    public native String getUniversity();
    public native String getUniversityFaculty();
    public native String getInterests();
    public native String getBooks();
    public native String getTv();
    public native String getMovies();
    public native String getMusic();
    public native String getGames();
    public native String getQuotes();
    public native String getActivities();
    public native AlcoholSmoking getAlcohol();
    public native Political getPolitical();
    public native PeopleMain getPeopleMain();
    public native AlcoholSmoking getSmoking();
    public native LifeMain getLifeMain();
    public native String getAbout();
    public native String getMobilePhone();
    public native String getHomePhone();
    public native boolean isOnline();
    public native long getLastSeen();
    public native String getDeactivated();
    public native String getReligion();
    public native int getFriendCount();
    public native int getFollowerCount();
    public native int getPhotoCount();
    public native int getRegistrationYear();
    public native int getRegistrationMonth();
    public native int getRegistrationDay();
    public native String getScreenName();
}
