package ffz.it.airquality;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.GeocoderFinto;
import stubserver.MediaStoreFinto;
import stubserver.ServerFinto;

/** Base of the tests: the stand-in server on a loopback port, WebService pointed at it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GeocoderFinto.class, MediaStoreFinto.class})
public abstract class ConServerFinto {

    protected ServerFinto server;
    protected Application app;

    @Before
    public void accendiServer() throws Exception {
        server = new ServerFinto();
        String host = "http://127.0.0.1:" + server.start(0);
        WebService.HOST_WAQI = WebService.HOST_OPENWEATHERMAP = WebService.HOST_METNO = WebService.HOST_ELEVAZIONE = host;
        GeocoderFinto.server = server;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void spegniServer() {
        server.stop();
    }

    /** The phone is at lat, lon, with the location permissions granted. */
    protected void posizione(double lat, double lon) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        Location posizione = new Location(LocationManager.NETWORK_PROVIDER);
        posizione.setLatitude(lat);
        posizione.setLongitude(lon);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, posizione);
    }

    /** MainActivity past the tutorial (already seen), started. */
    protected MainActivity avviaMain() {
        app.getSharedPreferences("SETTINGS", 0).edit().putString("Tutorial", "OK").commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Whether a java.util.Timer thread started after "prima" is still alive. */
    protected static boolean timerVivi(Set<Thread> prima) {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!prima.contains(t) && t.getName().startsWith("Timer-") && t.isAlive()) return true;
        return false;
    }

    /** Runs the main looper (timers and downloads post to it) until the condition holds, 10 s at most. */
    protected static boolean attendi(BooleanSupplier condizione) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condizione.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }
}
