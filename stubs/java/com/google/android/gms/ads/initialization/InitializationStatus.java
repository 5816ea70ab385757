package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the Google Mobile Ads initialisation status
 * (com.google.android.gms.ads.initialization.InitializationStatus). Nessun adapter: la mappa è vuota.
 */
public class InitializationStatus {

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return Collections.emptyMap();
    }
}
