package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Replaces the image cropper library's screen (com.theartofdev.edmodo.cropper.CropImageActivity).
 * Nessuna interfaccia: legge la foto, la ritaglia al centro con il rapporto chiesto, la salva come
 * JPEG nella cache dell'app e chiude con RESULT_OK e l'Uri del file; se la foto non si legge chiude
 * con CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE e l'errore.
 */
public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent richiesta = getIntent();
        Uri sorgente = richiesta.getParcelableExtra(CropImage.EXTRA_SORGENTE);
        int rapportoX = richiesta.getIntExtra(CropImage.EXTRA_RAPPORTO_X, 1);
        int rapportoY = richiesta.getIntExtra(CropImage.EXTRA_RAPPORTO_Y, 1);

        Intent risultato = new Intent();
        try {
            Bitmap foto;
            try (InputStream in = getContentResolver().openInputStream(sorgente)) {
                foto = BitmapFactory.decodeStream(in);
            }
            if (foto == null) throw new IOException("Immagine non leggibile: " + sorgente);

            // Il ritaglio più grande con il rapporto chiesto, centrato nella foto.
            int larghezza = foto.getWidth();
            int altezza = larghezza * rapportoY / rapportoX;
            if (altezza > foto.getHeight()) {
                altezza = foto.getHeight();
                larghezza = altezza * rapportoX / rapportoY;
            }
            Bitmap ritaglio = Bitmap.createBitmap(foto, (foto.getWidth() - larghezza) / 2,
                    (foto.getHeight() - altezza) / 2, larghezza, altezza);

            File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                ritaglio.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }

            risultato.putExtra(CropImage.EXTRA_RISULTATO, new CropImage.ActivityResult(Uri.fromFile(file), null));
            setResult(RESULT_OK, risultato);
        } catch (Exception e) {
            risultato.putExtra(CropImage.EXTRA_RISULTATO, new CropImage.ActivityResult(null, e));
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, risultato);
        }
        finish();
    }
}
