package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Stand-in for the Google Places SDK entry point (com.google.android.libraries.places.api.Places).
 * Ricorda solo se initialize è stato chiamato.
 */
public class Places {

    private static boolean isInizializzato = false;

    public static void initialize(Context context, String apiKey) {
        isInizializzato = true;
    }

    public static boolean isInitialized() {
        return isInizializzato;
    }
}
