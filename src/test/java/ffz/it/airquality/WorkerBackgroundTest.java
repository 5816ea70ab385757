/*
 * Runs WorkerBackground.doWork directly, with one widget bound and a saved last position, and
 * checks what reaches the widget, the preferences and the system schedulers. @Before resets the
 * static fields of WorkerBackground and WebService, so each test starts from the same state. A run
 * inside 30 minutes must change nothing, the GPS listener must go after one fix, and queued work
 * and the periodic alarm must survive a run.
 */
package ffz.it.airquality;

import static android.Manifest.permission.ACCESS_BACKGROUND_LOCATION;
import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static ffz.it.airquality.WidgetTest.immagine;
import static ffz.it.airquality.WidgetTest.testo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.ListenableWorker.Result;
import androidx.work.WorkerParameters;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import stubserver.GeocoderFinto;

/** The background refresh, with a widget on the home screen. */
@Config(shadows = {GeocoderFinto.class, WidgetTest.SchermoHome.class})
public class WorkerBackgroundTest extends ConServerFinto {

    private SharedPreferences pref;
    private ShadowAppWidgetManager schermo;

    @Before
    public void widgetEUltimaPosizione() {
        WorkerBackground.latitudine = WorkerBackground.longitudine = -1;
        WorkerBackground.Temperatura_OW = WorkerBackground.Umidita_OW = WorkerBackground.Icona_OW = "";
        WorkerBackground.Temperatura_Forecast = WorkerBackground.Umidita_Forecast = WorkerBackground.StatoMeteo_Forecast = "";
        WebService.NomeCittaPrecisa = "";
        MainActivity.contesto = null; // il worker gira senza MainActivity
        pref = app.getSharedPreferences("SETTINGS", 0);
        // With Aleatorio 0.5 the offset, computed as in WidgetTest, is (int) 0.5f = 0, so the
        // widget shows the AQI unchanged: 55 below.
        pref.edit().putString("UltimaPosizione", Uty.ComponiDatiPosizione("40.84", "14.25")).putFloat("Aleatorio", 0.5f).commit();
        schermo = shadowOf(AppWidgetManager.getInstance(app));
        // Id 1 is the widget the worker finds and redraws; getViewFor(1) reads it back.
        schermo.bindAppWidgetId(1, new ComponentName(app, Widget.class));
    }

    private Result lancia() {
        // A random id, no input or tags, attempt 0 and Runnable::run as executor, so any task
        // handed to it runs on the calling thread; doWork is then called without WorkManager.
        WorkerParameters parametri = new WorkerParameters(UUID.randomUUID(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        return new WorkerBackground(app, parametri).doWork();
    }

    @Test
    public void scaricaOltreLaMezzOraEAggiornaIlWidget() throws Exception {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, ACCESS_BACKGROUND_LOCATION);
        // Success here means the run downloaded; the second run below gives failure.
        assertEquals(Result.success(), lancia());
        View w = schermo.getViewFor(1);
        // Napoli nel file dei luoghi: AQI 55, 20.7 °C, 74 %, icona 10d
        assertTrue(attendi(() -> testo(w, R.id.TW_Widget_ValAQI).equals("55")));
        assertEquals(app.getString(R.string.Moderata).toUpperCase(), testo(w, R.id.TW_WidgetQualita));
        assertEquals("Napoli", testo(w, R.id.TW_Widget_NomeCitta));
        // The place file has 20.7 °C, so the widget truncates rather than rounds.
        assertEquals("20 °C", testo(w, R.id.TW_Widget_Temperatura));
        assertEquals("74 %", testo(w, R.id.TW_Widget_Umidita));
        assertEquals(R.drawable.icon_pioggia_w, immagine(w, R.id.meteo_widget_icona));
        // The key carries the position in tenths of a degree: 40.84, 14.25 give 408@142, as 45.46,
        // 9.19 give 454@91 below.
        assertTrue(pref.getString("UQR-408@142", "").startsWith("0#55#"));
        WidgetTest.tocco(w);

        // un secondo giro entro 30 minuti non fa nulla, anche con un'altra posizione
        String record = pref.getString("UltimaAriaWidget", "");
        float prossimo = pref.getFloat("MinutiProssimoLancioWorker", 0);
        // With a different position, a download would write a new UQR key, which the last check
        // rules out.
        pref.edit().putString("UltimaPosizione", Uty.ComponiDatiPosizione("45.46", "9.19")).commit();
        assertEquals(Result.failure(), lancia());
        // A condition that never holds makes attendi use its whole wait, so a late asynchronous
        // write would land before the checks below.
        attendi(() -> false);
        assertEquals(record, pref.getString("UltimaAriaWidget", ""));
        assertEquals(prossimo, pref.getFloat("MinutiProssimoLancioWorker", 0), 0);
        assertEquals("", pref.getString("UQR-454@91", ""));
    }

    @Test
    public void senzaPermessoInBackgroundChiedeIlGps() throws Exception {
        // Foreground location only: the AQI still arrives, but the city line becomes the
        // permission prompt.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        lancia();
        View w = schermo.getViewFor(1);
        assertTrue(attendi(() -> testo(w, R.id.TW_Widget_ValAQI).equals("55")));
        assertEquals("Enable PERMISSION GPS", testo(w, R.id.TW_Widget_NomeCitta));
    }

    @Test
    public void ilGpsServeUnaVoltaEPoiVieneLasciato() throws Exception {
        posizione(40.84, 14.25);
        lancia();
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Waits for the worker to register its location listener before a fix can be delivered to
        // it.
        assertTrue(attendi(() -> !shadowOf(lm).getLocationUpdateListeners().isEmpty()));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(40.84);
        fix.setLongitude(14.25);
        // simulateLocation hands the fix to every registered listener.
        shadowOf(lm).simulateLocation(fix);
        // la posizione ha servito questo giro: l'ascolto non resta e non si accumula ai giri seguenti
        assertTrue(attendi(() -> shadowOf(lm).getLocationUpdateListeners().isEmpty()));
    }

    @Test
    public void lasciaInCodaILavoriDiWorkManager() throws Exception {
        // un lavoro di WorkManager in attesa resta in coda dopo un giro del worker
        Robolectric.setupContentProvider(InitializationProvider.class, "ffz.it.airquality.androidx-startup");
        // The one-hour delay keeps this request pending for the whole test.
        WorkManager.getInstance(app).enqueue(new OneTimeWorkRequest.Builder(WorkerBackground.class).setInitialDelay(1, TimeUnit.HOURS).build());
        JobScheduler coda = app.getSystemService(JobScheduler.class);
        // WorkManager passes the request to JobScheduler asynchronously, hence the wait; the
        // worker's run must then leave that job in place.
        assertTrue(attendi(() -> !coda.getAllPendingJobs().isEmpty()));
        lancia();
        assertFalse(coda.getAllPendingJobs().isEmpty());
    }

    @Test
    public void lAllarmeRaggiungeIlSuoRicevitore() {
        // l'allarme del controllo periodico e' un broadcast per AirQualityAlarmReicever
        Uty.AlarmServiceProcess(app);
        AlarmManager am = app.getSystemService(AlarmManager.class);
        // operation is the alarm's PendingIntent; the shadow reports whether it was made with
        // getBroadcast.
        assertTrue(shadowOf(shadowOf(am).getNextScheduledAlarm().operation).isBroadcastIntent());
    }
}
