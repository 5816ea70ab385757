package com.google.android.ump;

/**
 * Stand-in for the Google UMP request parameters (com.google.android.ump.ConsentRequestParameters).
 * Non porta nessun dato: ConsentInformation non lo legge.
 */
public class ConsentRequestParameters {

    public static class Builder {

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters();
        }
    }
}
