/*
 * With MainActivity.isFree set, starts main and then every other screen, checking that any screen
 * with an ad container holds exactly one AdView. A screen must neither be finishing nor have
 * started another activity, which is how an interstitial would show up here.
 */
package ffz.it.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

/** With the free build every screen opens, banners in their containers, no interstitial. */
public class PubblicitaTest extends ConServerFinto {

    @Test
    public void schermateConBannerESenzaInterstiziali() throws Exception {
        // The free build is chosen through a static flag, set before main is started.
        MainActivity.isFree = true;
        posizione(41.9, 12.5);
        MainActivity main = avviaMain();
        TextView aqi = main.findViewById(R.id.TWAqi);
        // The banner is checked only after a reading is shown.
        assertTrue(attendi(() -> aqi.getText().toString().matches("\\d+")));
        assertBanner(main);

        // Foto needs Foto.fotoUri to point to an image, so a 64x64 JPEG is written to the cache
        // directory first.
        File file = new File(app.getCacheDir(), "foto.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Foto.fotoUri = Uri.fromFile(file);

        Class<?>[] schermate = {Info.class, Impostazioni.class, Dettagli.class, GraficoAndamento.class,
                Ricerca.class, Foto.class, Exit.class};
        for (Class<?> c : schermate) {
            // Each screen is built without an intent and taken through setup.
            Activity a = Robolectric.buildActivity(c.asSubclass(Activity.class)).setup().get();
            // Screens whose layout has no ad container skip the banner check.
            if (a.findViewById(R.id.ad_view_container) != null) assertBanner(a);
            assertFalse(c.getSimpleName(), a.isFinishing());
            assertNull(c.getSimpleName(), shadowOf(a).getNextStartedActivity());   // nessun interstiziale
        }
    }

    /**
     * The container must hold exactly one child, and that child must be an AdView; the screen's
     * name is the failure message.
     */
    private static void assertBanner(Activity a) {
        ViewGroup box = a.findViewById(R.id.ad_view_container);
        assertEquals(a.getClass().getSimpleName(), 1, box.getChildCount());
        assertTrue(box.getChildAt(0) instanceof AdView);
    }
}
