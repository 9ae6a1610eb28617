/*
 * Holds user search filters (country, city, sex, relation, minimum and maximum age) in a native
 * object: the constructor calls create to allocate it, finalize calls release, and every getter
 * and setter is native. clone builds a separate native object through the constructor, then copies
 * each field across with the getters and setters. equals and hashCode compare country and city
 * only by their ids, counting a missing one as 0. The other four fields are compared directly.
 */
package com.jalrenor.vkspy.core.vksdk;

import android.support.annotation.Keep;

import java.util.Objects;

@Keep
public class UserSearchOptions {
    /**
     * Filled in by the native create call and then used by every native accessor and by release.
     */
    private long nativeHandle;

    public UserSearchOptions() {
        create();
    }

    private native void create();
    private native void release();

    @Override
    public void finalize() {
        release();
    }

    public native CountryInfo getCountry();
    public native void setCountry(CountryInfo value);
    public native CityInfo getCity();
    public native void setCity(CityInfo value);
    public native Sex getSex();
    public native void setSex(Sex value);
    public native Relation getRelation();
    public native void setRelation(Relation value);
    public native int getMinAge();
    public native void setMinAge(int value);
    public native int getMaxAge();
    public native void setMaxAge(int value);

    @Override
    public UserSearchOptions clone() {
        // Calling the constructor here, rather than copying the handle, gives the clone its own
        // native object, so releasing one copy leaves the other usable.
        UserSearchOptions instance = new UserSearchOptions();
        instance.setCountry(getCountry());
        instance.setCity(getCity());
        instance.setSex(getSex());
        instance.setRelation(getRelation());
        instance.setMinAge(getMinAge());
        instance.setMaxAge(getMaxAge());
        return instance;
    }

    @Override
    public boolean equals(Object obj) {
        if((obj == null) || !(obj instanceof UserSearchOptions)) {
            return false;
        }

        UserSearchOptions anotherUserSearchOptions = (UserSearchOptions) obj;

        CountryInfo thisCountry = getCountry();
        // A null country becomes id 0, so options with no country equal options whose country has
        // id 0. Any other CountryInfo fields are ignored.
        long thisCountryId = (thisCountry != null)?(thisCountry.getCountryId()):(0);

        CountryInfo anotherCountry = anotherUserSearchOptions.getCountry();
        long anotherCountryId = (anotherCountry != null)?(anotherCountry.getCountryId()):(0);

        if(thisCountryId != anotherCountryId) {
            return false;
        }

        CityInfo thisCity = getCity();
        // The city follows the same rule as the country: only the id is compared, and a null city
        // counts as 0.
        long thisCityId = (thisCity != null)?(thisCity.getCityId()):(0);

        CityInfo anotherCity = anotherUserSearchOptions.getCity();
        long anotherCityId = (anotherCity != null)?(anotherCity.getCityId()):(0);

        if(thisCityId != anotherCityId) {
            return false;
        }

        // Sex and Relation are compared by reference with != and not with equals.
        if(anotherUserSearchOptions.getSex() != getSex()) {
            return false;
        }

        if(anotherUserSearchOptions.getRelation() != getRelation()) {
            return false;
        }

        // The age bounds are compared as plain ints, and nothing here checks that the minimum does
        // not exceed the maximum.
        if(anotherUserSearchOptions.getMinAge() != getMinAge()) {
            return false;
        }

        if(anotherUserSearchOptions.getMaxAge() != getMaxAge()) {
            return false;
        }

        return true;
    }

    /**
     * Built from what equals compares, with a missing country or city as id 0, so equal options
     * hash alike.
     */
    @Override
    public int hashCode() {
        CountryInfo country = getCountry();
        CityInfo city = getCity();
        return Objects.hash((country != null)?(country.getCountryId()):(0), (city != null)?(city.getCityId()):(0),
                getSex(), getRelation(), getMinAge(), getMaxAge());
    }
}
