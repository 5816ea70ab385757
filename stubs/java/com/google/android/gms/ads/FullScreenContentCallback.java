package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads full-screen callback
 * (com.google.android.gms.ads.FullScreenContentCallback). Solo i metodi che l'app sovrascrive;
 * nessun annuncio viene mostrato, quindi non vengono mai chiamati.
 */
public abstract class FullScreenContentCallback {

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
