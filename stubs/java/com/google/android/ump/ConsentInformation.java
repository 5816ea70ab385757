package com.google.android.ump;

import android.app.Activity;

/**
 * Stand-in for the Google UMP consent state (com.google.android.ump.ConsentInformation).
 * L'aggiornamento riesce sempre e, da lì in poi, gli annunci si possono chiedere.
 */
public class ConsentInformation {

    private boolean isAggiornato = false;

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        isAggiornato = true;
        successListener.onConsentInfoUpdateSuccess();
    }

    public boolean canRequestAds() {
        return isAggiornato;
    }
}
