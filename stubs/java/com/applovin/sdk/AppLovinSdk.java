package com.applovin.sdk;

import android.content.Context;

/**
 * Stand-in for the AppLovin SDK entry point (com.applovin.sdk.AppLovinSdk). Non fa nulla.
 */
public class AppLovinSdk {

    public static void initializeSdk(Context context) {
    }
}
