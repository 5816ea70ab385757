package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner listener (com.google.android.gms.ads.AdListener).
 * Solo i metodi che l'app sovrascrive; AdView non li chiama mai.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
