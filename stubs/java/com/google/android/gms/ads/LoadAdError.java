package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads load error (com.google.android.gms.ads.LoadAdError).
 * È l'errore che InterstitialAd.load passa sempre: nessun annuncio.
 */
public class LoadAdError {

    private final int codice;
    private final String messaggio;

    public LoadAdError(int codice, String messaggio) {
        this.codice = codice;
        this.messaggio = messaggio;
    }

    @Override
    public String toString() {
        return "LoadAdError { Code: " + codice + ", Message: " + messaggio + " }";
    }
}
