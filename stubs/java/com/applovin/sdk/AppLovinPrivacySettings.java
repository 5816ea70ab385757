package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin privacy settings (com.applovin.sdk.AppLovinPrivacySettings). Non fa nulla.
 */
public class AppLovinPrivacySettings {

    public static void setHasUserConsent(boolean hasUserConsent, Context context) {
    }

    public static void setIsAgeRestrictedUser(boolean isAgeRestrictedUser, Context context) {
    }
}
