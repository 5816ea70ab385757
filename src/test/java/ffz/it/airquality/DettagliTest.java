/*
 * Drives the details flow from the main screen once the reading for Rome arrives. The PM10 box
 * opens Dettagli, whose rings switch from percentages to values, and its icons open the trend
 * chart and Info. Each apri call consumes the next activity started for a result, so clicks and
 * apri calls must alternate. Two more tests cover the Info screen and the end of the Dettagli
 * Timer thread.
 */
package ffz.it.airquality;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Set;

/** The details screen (Dettagli) with its rings, and the Info screen. */
public class DettagliTest extends ConServerFinto {

    @Test
    public void dettagliMostraIValoriDelLuogo() throws Exception {
        // Cleared first, so the wait below sees only the new download.
        MainActivity.qualita = null;
        // The private static flag is set by reflection so that Dettagli starts by showing
        // percentages.
        ReflectionHelpers.setStaticField(Dettagli.class, "VisualizzaPercentuali", true);
        posizione(41.9, 12.5); // Roma: nessuna lettura di NO e benzene
        MainActivity main = avviaMain();
        assertTrue(attendi(() -> MainActivity.qualita != null && testo(main, R.id.TWAqi).matches("\\d+")));

        // L'anello PM10 della schermata principale: 22 µg/m3 = 44 %, il resto in grigio
        assertAnello(main, R.id.GraficoVal1, new float[] {44, 56}, "#00b415", "#b2b2b2");

        main.findViewById(R.id.LLVal1).performClick();
        Dettagli dettagli = apri(main, Dettagli.class, 15);
        // Il timer parte subito: dalle percentuali si passa ai valori
        assertTrue(attendi(() -> "µg/m3".equals(testo(dettagli, R.id.TWValUnitaMisura1))));
        // One entry per ring, TWVal1 to TWVal9 in order; the "--" entries are the pollutants the
        // place has no reading for.
        String[] attesi = {"22", "12", "25", "0.4", null, "1.2", "--", "48", "--"};
        for (int i = 1; i <= 9; i++) {
            if (attesi[i - 1] == null) continue; // l'anello 5 e' l'AQI
            int id = main.getResources().getIdentifier("TWVal" + i, "id", main.getPackageName());
            assertEquals("TWVal" + i, attesi[i - 1], testo(dettagli, id));
        }
        // The label of ring 5 must read as MainActivity.qFitt turned into text.
        assertEquals(MainActivity.qFitt + "", testo(dettagli, R.id.TWNome5));
        assertAnello(dettagli, R.id.GraficoVal7, new float[] {0, 100}, "#00cfff", "#d5d2d2");

        dettagli.findViewById(R.id.imgGrafico).performClick();
        apri(dettagli, GraficoAndamento.class, 18);
        dettagli.findViewById(R.id.GraficoQualita).performClick();
        apri(dettagli, Info.class, 16);

        // Senza storico l'icona dell'andamento non apre nulla
        WebService.DatiStorici_o3 = new ArrayList<>();
        WebService.DatiStorici_pm10 = new ArrayList<>();
        WebService.DatiStorici_pm25 = new ArrayList<>();
        // A fresh Dettagli reads the now empty lists, so the click starts nothing and the next
        // started intent is null.
        Dettagli senzaStorico = Robolectric.buildActivity(Dettagli.class).setup().get();
        senzaStorico.findViewById(R.id.imgGrafico).performClick();
        assertNull(shadowOf(senzaStorico).getNextStartedActivityForResult());

        // Una citta' cercata, prima del download: anelli vuoti, in grigio chiaro, valore "--"
        CittaClass cc = new CittaClass();
        cc.name = "Napoli";
        cc.latitude = 40.84;
        cc.longitude = 14.25;
        // Setting a searched city resets the main rings before any download for that city.
        main.AggiornaLuogoConCitta(cc);
        assertAnello(main, R.id.GraficoVal1, new float[] {0, 100}, "#00cfff", "#d5d2d2");
        assertEquals("--", testo(main, R.id.TWVal1));
        MainActivity.InizializzaValoriAttivaGpsDaImpostazioni();
    }

    @Test
    public void infoDalRiquadroDellaQualita() throws Exception {
        MainActivity main = avviaMain();
        main.findViewById(R.id.LLQualita).performClick();
        Info info = apri(main, Info.class, 16);
        assertEquals("OK", MainActivity.CaricaImpostazioni("DettagliVisti"));
        info.findViewById(R.id.imgBack).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void chiusoFermaIlSuoTimer() throws Exception {
        // Snapshot of the live threads, so that timerVivi counts only Timer threads started by
        // this Dettagli.
        Set<Thread> prima = Thread.getAllStackTraces().keySet();
        ActivityController<Dettagli> dettagli = Robolectric.buildActivity(Dettagli.class).setup();
        assertTrue(timerVivi(prima));
        dettagli.pause().stop().destroy();
        // The thread may outlive destroy for a moment, so the check polls through attendi for up
        // to 10 s.
        assertTrue(attendi(() -> !timerVivi(prima)));
    }

    /** L'attivita' che da ha avviato con la richiesta attesa, costruita dal suo intent. */
    static <T extends Activity> T apri(Activity da, Class<T> classe, int richiesta) {
        // Takes the oldest activity started for a result and not yet read, then checks its class
        // and requestCode.
        ShadowActivity.IntentForResult avviata = shadowOf(da).getNextStartedActivityForResult();
        Intent intent = avviata.intent;
        assertEquals(classe.getName(), intent.getComponent().getClassName());
        assertEquals(richiesta, avviata.requestCode);
        // Built from the same intent, so any extras reach the new activity as they would in a real
        // start.
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    static void assertAnello(Activity a, int id, float[] voci, String colore, String resto) {
        PieDataSet ds = ((PieChart) a.findViewById(id)).getData().getDataSet();
        // Entry 0 is the value and entry 1 the remainder; for PM10 at 22 µg/m3 they are 44 and 56,
        // which sum to 100, compared with zero tolerance.
        assertArrayEquals(voci, new float[] {ds.getEntries().get(0).getValue(), ds.getEntries().get(1).getValue()}, 0);
        // parseColor turns "#00b415" into an opaque ARGB int, the form the data set stores.
        assertEquals(Color.parseColor(colore), (int) ds.getColors().get(0));
        assertEquals(Color.parseColor(resto), (int) ds.getColors().get(1));
    }

    static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
