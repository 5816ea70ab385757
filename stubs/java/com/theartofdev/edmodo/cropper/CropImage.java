package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;

/**
 * Replaces the image cropper library's entry point (com.theartofdev.edmodo.cropper.CropImage),
 * which no registry serves here. Avvia CropImageActivity con la foto e il rapporto chiesti, e ne
 * legge il risultato. Codici come nella libreria: richiesta 203, errore 204.
 */
public class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String EXTRA_SORGENTE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_RAPPORTO_X = "CROP_IMAGE_EXTRA_ASPECT_RATIO_X";
    static final String EXTRA_RAPPORTO_Y = "CROP_IMAGE_EXTRA_ASPECT_RATIO_Y";
    static final String EXTRA_RISULTATO = "CROP_IMAGE_EXTRA_RESULT";

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /** Il risultato messo da CropImageActivity negli extra; null quando non c'è (ritaglio annullato). */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? (ActivityResult) data.getSerializableExtra(EXTRA_RISULTATO) : null;
    }

    public static class ActivityBuilder {
        private final Uri sorgente;
        private int rapportoX = 1;
        private int rapportoY = 1;

        private ActivityBuilder(Uri sorgente) {
            this.sorgente = sorgente;
        }

        /** Senza schermata di ritaglio le guide non si vedono: il valore non viene usato. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            rapportoX = aspectRatioX;
            rapportoY = aspectRatioY;
            return this;
        }

        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class);
            intent.putExtra(EXTRA_SORGENTE, sorgente);
            intent.putExtra(EXTRA_RAPPORTO_X, rapportoX);
            intent.putExtra(EXTRA_RAPPORTO_Y, rapportoY);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** L'Uri del file ritagliato, oppure l'errore quando la foto non si è potuta leggere. */
    public static class ActivityResult implements Serializable {
        private final String uri;
        private final Exception error;

        ActivityResult(Uri uri, Exception error) {
            this.uri = uri != null ? uri.toString() : null;
            this.error = error;
        }

        public Uri getUri() {
            return uri != null ? Uri.parse(uri) : null;
        }

        public Exception getError() {
            return error;
        }
    }
}
