/*
 * Checks the main screen at Rome's coordinates: the AQI, city, temperature, humidity and first
 * detail row after the download, and that destroying the activity stops its location updates and
 * its timer threads.
 */
package ffz.it.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Set;

/** The air quality where the phone is, from the stand-in server. */
public class SchermataPrincipaleTest extends ConServerFinto {

    @Test
    public void mostraLaQualitaDelLuogoDelTelefono() throws Exception {
        posizione(41.9, 12.5);
        MainActivity main = avviaMain();
        TextView aqi = main.findViewById(R.id.TWAqi);
        assertTrue(attendi(() -> aqi.getText().toString().matches("\\d+")));

        // Roma's reading in the data file is 42; the shown index adds the stored offset (-4..4)
        assertEquals(42, Integer.parseInt(aqi.getText().toString()), 4);
        assertEquals("ROMA", ((TextView) main.findViewById(R.id.TWCitta)).getText().toString());
        assertEquals("22 °C", ((TextView) main.findViewById(R.id.TWTemperatura)).getText().toString());
        assertEquals("55 %", ((TextView) main.findViewById(R.id.TWUmidita)).getText().toString());
        // The first detail row shows 22.
        assertEquals("22", ((TextView) main.findViewById(R.id.TW_dett_riga1)).getText().toString());
    }

    @Test
    public void chiusaFermaIlTimerELaPosizione() throws Exception {
        // The Tutorial flag is saved before the build so main opens directly instead of starting
        // the Tutorial.
        posizione(41.9, 12.5);
        // The threads running before main starts are kept, so timerVivi can tell the new ones
        // apart from the older ones.
        Set<Thread> prima = Thread.getAllStackTraces().keySet();
        app.getSharedPreferences("SETTINGS", 0).edit().putString("Tutorial", "OK").commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(timerVivi(prima));
        main.pause().stop().destroy();
        // After destroy no listener is left registered with the LocationManager.
        assertTrue(shadowOf(app.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        // Threads end asynchronously, so the test waits for timerVivi to turn false rather than
        // asserting it at once.
        assertTrue(attendi(() -> !timerVivi(prima)));
    }
}
