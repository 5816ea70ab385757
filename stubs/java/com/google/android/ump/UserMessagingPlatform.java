package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the Google UMP consent entry point (com.google.android.ump.UserMessagingPlatform).
 * Non c'è nessun modulo da mostrare: i listener vengono chiamati subito senza errore.
 */
public class UserMessagingPlatform {

    private static final ConsentInformation consentInformation = new ConsentInformation();

    public static ConsentInformation getConsentInformation(Context context) {
        return consentInformation;
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
