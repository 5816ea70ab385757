/*
 * A single JUnit test that boots the app under Robolectric against the local fake server. The
 * steps run in order: the endpoints and the geocoder point at the server and the location is in
 * place before MainActivity is built, because setup() takes it through create, start and resume at
 * once. Native graphics mode makes drawing produce real pixels for the PNG, and the qualifier
 * fixes a 360×800 dp screen.
 */
package ffz.it.airquality;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.GeocoderFinto;
import stubserver.MediaStoreFinto;
import stubserver.ServerFinto;

/**
 * Avvio: l'avvio dell'app su questa macchina. Robolectric fa da telefono: questa classe fa solo la
 * parte dell'ospite. Accende il server finto di stubs/, vi punta gli indirizzi di WebService, da' al
 * telefono una posizione (-Dlat, -Dlon; Milano se mancano) e una geocodifica (GeocoderFinto), apre MainActivity, fa da gestore delle
 * attivita' (al primo avvio apre il Tutorial, preme Fine e ne restituisce il risultato), lascia
 * girare l'aggiornamento ogni 5 secondi, poi stampa cio' che mostra la schermata principale e ne
 * scrive un PNG (target/avvio.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp", shadows = {GeocoderFinto.class, MediaStoreFinto.class})
public class Avvio {

    @Test
    public void avvia() throws Exception {
        ServerFinto server = new ServerFinto();
        // The returned port forms the single base URL that all four WebService hosts below are
        // redirected to.
        String host = "http://127.0.0.1:" + server.start(0);
        GeocoderFinto.server = server;
        WebService.HOST_WAQI = host;
        WebService.HOST_OPENWEATHERMAP = host;
        WebService.HOST_METNO = host;
        WebService.HOST_ELEVAZIONE = host;

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location posizione = new Location(LocationManager.NETWORK_PROVIDER);
        posizione.setLatitude(Double.parseDouble(System.getProperty("lat", "45.47")));
        posizione.setLongitude(Double.parseDouble(System.getProperty("lon", "9.19")));
        // Both providers report enabled, but only the network provider holds a last known fix.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, posizione);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns null when nothing was started for a result, hence the check before reading the
        // intent; any activity other than Tutorial is left alone.
        ShadowActivity.IntentForResult prossima = shadowOf(main).getNextStartedActivityForResult();
        Intent avviata = prossima == null ? null : prossima.intent;
        if (avviata != null && Tutorial.class.getName().equals(avviata.getComponent().getClassName())) {
            Tutorial tutorial = Robolectric.buildActivity(Tutorial.class, avviata).setup().get();
            tutorial.findViewById(R.id.TWFine).performClick();
            // Delivers RESULT_OK to MainActivity with no data, as the system would once Tutorial
            // finishes after Fine.
            shadowOf(main).receiveResult(avviata, Activity.RESULT_OK, null);
        }

        TextView aqi = main.findViewById(R.id.TWAqi);
        // 20 000 ms at 250 ms a pass is about 80 passes: sleeping lets background threads work in
        // real time, and idling the main looper then runs what they posted back, such as view
        // updates.
        long fine = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < fine) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();

        System.out.println("AQI:         " + aqi.getText());
        System.out.println("Qualita':    " + testo(main, R.id.TWStatoQualita));
        System.out.println("Citta':      " + testo(main, R.id.TWCitta));
        System.out.println("Temperatura: " + testo(main, R.id.TWTemperatura));
        System.out.println("Umidita':    " + testo(main, R.id.TWUmidita));
        System.out.println("Inquinanti:  " + testo(main, R.id.TW_dett_riga1) + " / " + testo(main, R.id.TW_dett_riga2));

        View schermo = main.getWindow().getDecorView();
        // The decor view's size comes from the w360dp-h800dp qualifier scaled by the density.
        Bitmap immagine = Bitmap.createBitmap(schermo.getWidth(), schermo.getHeight(), Bitmap.Config.ARGB_8888);
        schermo.draw(new Canvas(immagine));
        File png = new File("target/avvio.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality 100 is ignored.
            immagine.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Schermata:   " + png.getAbsolutePath());
    }

    // Casts without a check, so the id must name a TextView in the activity's layout.
    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
