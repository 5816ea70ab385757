package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads request (com.google.android.gms.ads.AdRequest).
 * Non porta nessun dato: serve solo a passare una richiesta ad AdView e InterstitialAd.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
