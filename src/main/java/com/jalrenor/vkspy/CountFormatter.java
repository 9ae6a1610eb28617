/*
 * Static helpers that turn counts into short labels: a compact number form with K and M suffixes,
 * and one of three word forms chosen by the count's last digits, which the year, friend, follower
 * and photo helpers feed with their string resources.
 */
package com.jalrenor.vkspy;

import com.jalrenor.utils.ResourceHelper;

public class CountFormatter {
    /**
     * Keeps one decimal by rounding to tenths: 1500 gives 15 tenths and "1.5K", 2000 gives "2K",
     * 1,250,000 gives 13 tenths and "1.3M". Counts up to 1000 print as plain integers, and the
     * decimal separator follows the default locale.
     */
    static String formatCount(int count) {
        // From 999,950 the thousands round to 1000K, so those counts print as millions: "1M".
        if (count >= 999950) {
            int million = Math.round(count / 1000000.f * 10);
            if (million % 10 == 0) {
                return String.format("%dM", million / 10);
            } else {
                return String.format("%.1fM", million / 10.f);
            }
        } else if (count > 1000) {
            int thousand = Math.round(count / 1000.f * 10);
            if (thousand % 10 == 0) {
                return String.format("%dK", thousand / 10);
            } else {
                return String.format("%.1fK", thousand / 10.f);
            }
        } else {
            return Integer.toString(count);
        }
    }

    // Picks the word form for the count: singular, few (2-4) or plural
    static String pluralize(int count, int singular, int few, int plural) {
        // Counts of 1000 and above always take the plural form, so 1001 gets plural, not singular.
        if (count >= 1000) {
            return ResourceHelper.getString(plural);
        }

        int lastDigits = count % 100;
        // Endings 11 to 14 take the plural despite their last digit, e.g. 112, while 21 takes the
        // singular and 23 the few form.
        if (lastDigits >= 11 && lastDigits <= 14) {
            return ResourceHelper.getString(plural);
        }

        lastDigits %= 10;
        if (lastDigits == 1) {
            return ResourceHelper.getString(singular);
        } else if (lastDigits > 1 && lastDigits < 5) {
            return ResourceHelper.getString(few);
        }

        return ResourceHelper.getString(plural);
    }

    static String formatYearCount(int year) {
        return String.format("%d %s", year, yearWord(year));
    }

    static String yearWord(int year) {
        return pluralize(year, R.string.year, R.string.years, R.string.years2);
    }

    static String friendWord(int friends) {
        return pluralize(friends, R.string.friend, R.string.friends, R.string.friends2);
    }

    static String followerWord(int followers) {
        return pluralize(followers, R.string.follower, R.string.followers, R.string.followers2);
    }

    static String photoWord(int photoCount) {
        return pluralize(photoCount, R.string.photo, R.string.photos, R.string.photos2);
    }
}
