package com.google.android.ump;

/**
 * Stand-in for the Google UMP form error (com.google.android.ump.FormError).
 * Le altre classi stand-in non ne creano mai: c'è perché i listener dell'app lo ricevono.
 */
public class FormError {

    private final int codice;
    private final String messaggio;

    public FormError(int codice, String messaggio) {
        this.codice = codice;
        this.messaggio = messaggio;
    }

    public int getErrorCode() {
        return codice;
    }

    public String getMessage() {
        return messaggio;
    }
}
