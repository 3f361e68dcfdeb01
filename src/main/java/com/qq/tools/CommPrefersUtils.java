/*
 * Each ad kind has its own key in one private prefs file named "qq_ads". The static
 * SharedPreferences field is set once by init, and every getter and setter goes through it.
 * AdsManager.init and RvManager.init read the ids at the time they run, so ids must be stored
 * before those calls.
 */
package com.qq.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The placement ids, kept in the app's SharedPreferences. init must run before any getter or
 * setter; a getter gives "" when nothing is stored.
 */
public class CommPrefersUtils {
    private static final String PREFS_NAME = "qq_ads";
    private static final String BANNER_ID = "ad_banner_id";
    private static final String SPLASH_ID = "ad_splash_id";
    private static final String INTERSTITIAL_ID = "ad_interstitial_id";
    private static final String REWARD_ID = "ad_reward_id";
    /**
     * Null until init; any getter or setter called earlier fails on it.
     */
    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        // Uses the application context, so the stored handle does not hold on to the activity or
        // context passed in.
        sPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getAdBannerId() {
        return sPreferences.getString(BANNER_ID, "");
    }

    public static void setAdBannerId(String id) {
        // apply updates the in-memory values at once and writes to disk later, so a getter right
        // after a setter already sees the new id.
        sPreferences.edit().putString(BANNER_ID, id).apply();
    }

    public static String getAdSplashId() {
        return sPreferences.getString(SPLASH_ID, "");
    }

    public static void setAdSplashId(String id) {
        sPreferences.edit().putString(SPLASH_ID, id).apply();
    }

    public static String getAdInterstitialId() {
        return sPreferences.getString(INTERSTITIAL_ID, "");
    }

    public static void setAdInterstitialId(String id) {
        sPreferences.edit().putString(INTERSTITIAL_ID, id).apply();
    }

    public static String getAdRewardId() {
        return sPreferences.getString(REWARD_ID, "");
    }

    public static void setAdRewardId(String id) {
        sPreferences.edit().putString(REWARD_ID, id).apply();
    }
}
