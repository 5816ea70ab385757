package ffz.it.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.startup.InitializationProvider;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import stubserver.GeocoderFinto;

/** The home-screen widget. */
@Config(shadows = {GeocoderFinto.class, WidgetTest.SchermoHome.class})
public class WidgetTest extends ConServerFinto {

    /** The home screen also for the updates by provider and the partial ones (the shadow has only those by id). */
    @Implements(AppWidgetManager.class)
    public static class SchermoHome extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }

        @Implementation
        protected void partiallyUpdateAppWidget(int id, RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }

    static String testo(View w, int id) {
        return ((TextView) w.findViewById(id)).getText().toString();
    }

    static int immagine(View w, int id) {
        return shadowOf(((ImageView) w.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** A tap on the widget opens MainActivity. */
    static void tocco(View w) {
        w.findViewById(R.id.ImageWidget_Sfondo).performClick();
        Intent aperta = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), aperta.getComponent().getClassName());
    }

    @Test
    public void mostraIlRecordApreLAppEProgrammaIlWorker() throws Exception {
        posizione(41.9, 12.5);
        // WorkManager parte dal provider androidx.startup del manifest (Robolectric non installa i provider)
        Robolectric.setupContentProvider(InitializationProvider.class, "ffz.it.airquality.androidx-startup");
        SharedPreferences pref = app.getSharedPreferences("SETTINGS", 0);
        // il worker che il widget programma parte subito: dentro i suoi 30 minuti non fa nulla
        pref.edit().putString("UltimaAriaWidget", "0#42#ROMA#0.4#22#12#48#25#100#22 °C#55 %#01d#20:00-08:00")
                .putFloat("Aleatorio", 1.5f).putFloat("MinutiProssimoLancioWorker", Uty.getTotalMinuteFrom2000() + 30).commit();
        ShadowAppWidgetManager schermo = shadowOf(AppWidgetManager.getInstance(app));
        schermo.setAlwaysRecreateViewsDuringUpdate(true); // la home ridisegna dalle ultime RemoteViews ricevute
        int id = schermo.createWidget(Widget.class, R.layout.widget_layout_new);

        View w = schermo.getViewFor(id);
        int aqi = 42 + (int) pref.getFloat("Aleatorio", 0);
        assertEquals("" + aqi, testo(w, R.id.TW_Widget_ValAQI));
        assertEquals(app.getString(R.string.Buona).toUpperCase(), testo(w, R.id.TW_WidgetQualita));
        assertEquals("ROMA", testo(w, R.id.TW_Widget_NomeCitta));
        assertEquals("22 °C", testo(w, R.id.TW_Widget_Temperatura));
        assertEquals("55 %", testo(w, R.id.TW_Widget_Umidita));
        assertEquals(R.drawable.widget_verde_r, immagine(w, R.id.ImageWidget_Sfondo));
        assertEquals(Uty.getIDImageAllergia(aqi), immagine(w, R.id.icona_widget_allergie));
        assertEquals(Uty.getIDImageResourcesMeteoW("01d"), immagine(w, R.id.meteo_widget_icona));
        tocco(w);

        // il lavoro periodico e' in coda, e il suo primo giro si ferma al controllo dei 30 minuti
        List<WorkInfo> lavori = WorkManager.getInstance(app).getWorkInfosByTag(WorkerBackground.class.getName()).get();
        assertFalse(lavori.isEmpty());
        assertFalse(lavori.get(0).getState().isFinished());
        assertTrue(attendi(() -> ShadowLog.getLogsForTag("WORKER").stream().anyMatch(l -> l.msg.startsWith("Tempo NON"))));

        // MainActivity.UpdateWidget all'avvio ridisegna il widget con il record nuovo
        pref.edit().putString("UltimaAriaWidget", "1#120#MILANO#0.6#45#28#32#41#100#18 °C#62 %#02d#20:00-08:00").commit();
        avviaMain();
        w = schermo.getViewFor(id);
        // lo scostamento (-4..4) puo' essere gia' cambiato dal primo tick della schermata
        assertEquals(120, Integer.parseInt(testo(w, R.id.TW_Widget_ValAQI)), 4);
        assertEquals("MILANO", testo(w, R.id.TW_Widget_NomeCitta));
        assertEquals(R.drawable.widget_arancione_r, immagine(w, R.id.ImageWidget_Sfondo));
        tocco(w);

        // tolto l'ultimo widget, il timer del worker torna a 0
        schermo.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(0f, pref.getFloat("MinutiProssimoLancioWorker", -1), 0);
    }
}
