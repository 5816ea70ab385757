package com.google.android.gms.ads.initialization;

/**
 * Stand-in for the Google Mobile Ads adapter status
 * (com.google.android.gms.ads.initialization.AdapterStatus). Solo ciò che l'app legge.
 */
public interface AdapterStatus {

    String getDescription();

    int getLatency();
}
