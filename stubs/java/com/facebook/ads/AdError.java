package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network error (com.facebook.ads.AdError).
 */
public class AdError {

    private final String messaggio;

    public AdError(String messaggio) {
        this.messaggio = messaggio;
    }

    public String getErrorMessage() {
        return messaggio;
    }
}
