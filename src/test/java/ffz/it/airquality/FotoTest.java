/*
 * Runs the photo flow of MainActivity and Foto under Robolectric, from the camera button to the
 * shared JPEG. The first test drives the CAMERA permission answer, a camera activity registered in
 * the package manager that writes a 300x200 JPEG to the FileProvider Uri, and the crop activity
 * that returns a square, whose Uri main hands to Foto. The second test gives Foto a gray square
 * after main has loaded Rome's reading, records every text Foto draws through FotoSpia, and checks
 * that Condividi inserts a JPEG into MediaStore and offers a chooser. Each test first resets the
 * statics it relies on, because they outlive the activities.
 */
package ffz.it.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** La foto (permesso, fotocamera, ritaglio quadrato, Foto con i valori disegnati, Condividi). */
@GraphicsMode(GraphicsMode.Mode.NATIVE) // i pixel della foto disegnata
public class FotoTest extends ConServerFinto {

    /**
     * Walks the whole capture chain in order: permission denied, permission granted, camera
     * cancelled, camera done, crop done, Foto started.
     */
    @Test
    public void fotocameraRitaglioEFoto() throws Exception {
        MainActivity.isOnSearch = false;
        MainActivity.currentPhotoPath = null;
        // FileProvider tiene in una statica le cartelle del primo test che lo usa: qui ogni test ha le sue
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is read by reflection, so access checks are switched off first; get(null) then
        // reads the static value, and clearing that map makes FileProvider rebuild its paths for
        // this test's app.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        MainActivity main = avviaMain();
        // Drops the activities started while main was launching, so the later checks see only what
        // the camera button and the results start.
        shadowOf(main).clearNextStartedActivities();

        // permesso della fotocamera rifiutato: la richiesta parte e non si apre nulla
        main.findViewById(R.id.ButtScattaFoto).performClick();
        // The button's first effect is a permission request whose first entry is CAMERA; nothing
        // is started yet.
        assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        // The denial is delivered with the same request code the button used, and the next line
        // asserts that it starts no activity.
        main.onRequestPermissionsResult(MainActivity.REQUEST_IMAGE_CAPTURE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(main).getNextStartedActivity());

        // concesso: una fotocamera che scrive la sua foto (300x200) nell'Uri dato
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);   // dal 10 in poi la memoria non serve
        // An implicit ACTION_IMAGE_CAPTURE intent with the DEFAULT category only resolves if the
        // package manager knows an activity with that filter, so the test registers one under a
        // made-up component.
        ComponentName fotocamera = new ComponentName("camera.finta", "camera.finta.Scatta");
        IntentFilter filtro = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filtro.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(fotocamera);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(fotocamera, filtro);
        main.onRequestPermissionsResult(MainActivity.REQUEST_IMAGE_CAPTURE, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant exactly one activity is started for result, with REQUEST_IMAGE_CAPTURE;
        // the next assertion rules out a second one.
        IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_IMAGE_CAPTURE, camera.requestCode);
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // EXTRA_OUTPUT is where the camera must write the photo; its authority shows the Uri comes
        // from the app's FileProvider.
        Uri uscita = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("ffz.it.airquality.fileprovider", uscita.getAuthority());
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);   // annullata: nessun ritaglio
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        // The test plays the camera: it writes a 300x200 JPEG through the content resolver before
        // sending RESULT_OK, so the file exists when main handles the result.
        try (OutputStream out = app.getContentResolver().openOutputStream(uscita)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        // il ritaglio quadrato
        IntentForResult ritaglio = shadowOf(main).getNextStartedActivityForResult();
        // The camera result makes main start the crop activity with the cropper library's request
        // code.
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, ritaglio.requestCode);
        // The crop activity is built from main's own intent; the assertion after it shows it has
        // already set RESULT_OK once setup has finished.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, ritaglio.intent).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent dati = shadowOf(crop).getResultIntent();
        Uri quadrata = CropImage.getActivityResult(dati).getUri();
        try (InputStream in = app.getContentResolver().openInputStream(quadrata)) {
            Bitmap b = BitmapFactory.decodeStream(in);
            // A 300x200 source cropped to a square comes back 200x200, the shorter side.
            assertEquals(200, b.getWidth());
            assertEquals(200, b.getHeight());
        }

        // di ritorno, Foto con la foto ritagliata
        shadowOf(main).receiveResult(ritaglio.intent, Activity.RESULT_OK, dati);
        // Feeding the crop result back makes main start Foto and leaves the cropped Uri in the
        // static Foto.fotoUri.
        Intent foto = shadowOf(main).getNextStartedActivity();
        assertEquals(Foto.class.getName(), foto.getComponent().getClassName());
        assertEquals(quadrata, Foto.fotoUri);
    }

    /** Registra i testi che Foto disegna sulla foto. */
    public static class FotoSpia extends Foto {
        /**
         * Static so the test can read what the activity instance recorded; it is cleared before
         * each build.
         */
        static final List<String> testi = new ArrayList<>();

        /**
         * Records the text and then calls the real drawing, so the bitmap Foto shows is the same
         * as without the spy.
         */
        @Override
        public Bitmap drawTextToBitmap(android.content.Context c, Bitmap bmp, String testo, String id) {
            testi.add(testo);
            return super.drawTextToBitmap(c, bmp, testo, id);
        }
    }

    /**
     * Foto draws the values of the reading main has loaded, so main must show an AQI before Foto
     * is built.
     */
    @Test
    public void fotoConIValoriECondividi() throws Exception {
        MainActivity.isOnSearch = false;
        posizione(41.9, 12.5);
        MainActivity main = avviaMain();
        TextView aqi = main.findViewById(R.id.TWAqi);
        assertTrue(attendi(() -> aqi.getText().toString().matches("\\d+")));

        File sorgente = new File(app.getCacheDir(), "quadrata.jpg");
        // A 400x400 uniformly gray image is already square and gives a known colour to check under
        // the drawings.
        Bitmap grigia = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        grigia.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(sorgente)) {
            grigia.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Foto.fotoUri = Uri.fromFile(sorgente);
        // Foto.interstitial is a static and is set to null before the activity is built.
        Foto.interstitial = null;
        FotoSpia.testi.clear();
        FotoSpia foto = Robolectric.buildActivity(FotoSpia.class).setup().get();

        // i testi di Roma (AQI 42 "Good", 22 °C, 55 %, PM2.5 12, NO2 25) sulla foto quadrata
        assertTrue(FotoSpia.testi.toString(), FotoSpia.testi.containsAll(List.of("Roma", "22 °C", "55 %", "12", "25", "42", "GOOD")));
        // The drawn bitmap is read back from imgFoto's BitmapDrawable.
        Bitmap disegnata = ((BitmapDrawable) ((ImageView) foto.findViewById(R.id.imgFoto)).getDrawable()).getBitmap();
        assertEquals(disegnata.getWidth(), disegnata.getHeight());
        assertEquals(Color.GRAY, disegnata.getPixel(1, 1)); // la foto resta sotto ai disegni

        // Condividi, senza il permesso della memoria: un JPEG inserito in MediaStore e la scelta dell'app
        foto.findViewById(R.id.ButtShare).performClick();
        Intent scelta = shadowOf(foto).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, scelta.getAction());
        // The chooser wraps the real share intent in EXTRA_INTENT; that intent's EXTRA_STREAM is
        // the Uri of the saved image.
        Uri salvata = scelta.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shadow content resolver records inserts; the first one must carry the image/jpeg
        // MIME type.
        assertEquals("image/jpeg", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.MIME_TYPE));
        try (InputStream in = app.getContentResolver().openInputStream(salvata)) {
            // Reading the shared image back gives the drawn bitmap's width.
            assertEquals(disegnata.getWidth(), BitmapFactory.decodeStream(in).getWidth());
        }
    }
}
