package com.google.android.ump;

/**
 * Stand-in for the Google UMP consent form (com.google.android.ump.ConsentForm).
 * Solo il listener di chiusura che UserMessagingPlatform chiama.
 */
public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
