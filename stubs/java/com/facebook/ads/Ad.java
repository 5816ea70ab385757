package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network ad (com.facebook.ads.Ad).
 * L'app non ne chiama nessun metodo: serve solo come tipo nei listener.
 */
public interface Ad {
}
