package ffz.it.airquality;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.GeocoderFinto;
import stubserver.ServerFinto;

/** Job 2: the air quality where the phone is, from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GeocoderFinto.class)
public class SchermataPrincipaleTest {

    private ServerFinto server;

    @Before
    public void avvia() throws Exception {
        server = new ServerFinto();
        String host = "http://127.0.0.1:" + server.start(0);
        WebService.HOST_WAQI = WebService.HOST_OPENWEATHERMAP = WebService.HOST_METNO = WebService.HOST_ELEVAZIONE = host;
        GeocoderFinto.server = server;
    }

    @After
    public void ferma() {
        server.stop();
    }

    @Test
    public void mostraLaQualitaDelLuogoDelTelefono() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location posizione = new Location(LocationManager.NETWORK_PROVIDER);
        posizione.setLatitude(41.9);
        posizione.setLongitude(12.5);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, posizione);
        app.getSharedPreferences("SETTINGS", 0).edit().putString("Tutorial", "OK").commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView aqi = main.findViewById(R.id.TWAqi);
        for (int i = 0; i < 100 && !aqi.getText().toString().matches("\\d+"); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Roma's reading in the data file is 42; the shown index adds the stored offset (-4..4)
        int mostrato = Integer.parseInt(aqi.getText().toString());
        assertEquals(42 + MainActivity.CaricaAleatorio(), mostrato);
        assertEquals("ROMA", ((TextView) main.findViewById(R.id.TWCitta)).getText().toString());
        assertEquals("22 °C", ((TextView) main.findViewById(R.id.TWTemperatura)).getText().toString());
        assertEquals("55 %", ((TextView) main.findViewById(R.id.TWUmidita)).getText().toString());
        assertEquals("22", ((TextView) main.findViewById(R.id.TW_dett_riga1)).getText().toString());
    }
}
