/*
 * Tests the GraficoAndamento bar charts and the zone cache in Uty that they read from. The first
 * test lets main load Milan and then checks, for each pollutant chart, five bars from the day
 * before yesterday to the day after tomorrow with their colours. The second saves a reading
 * together with three histories in WebService's static lists, empties those lists, loads from a
 * nearby point in the same zone and expects everything back, then rewrites the entry with an age
 * of 121 minutes and expects no reading.
 */
package ffz.it.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The trend charts (GraficoAndamento), and the zone cache they rest on. */
public class GraficoAndamentoTest extends ConServerFinto {

    /**
     * Colour strings are turned into ints with Color.parseColor and compared with the colours of
     * the chart's data set.
     */
    private static final String VERDE = "#00b415", ARANCIO = "#ef7600", AZZURRO = "#00cfff";

    @Test
    public void barreDelloStoricoEDiOggi() throws Exception {
        // Both statics are reset so the wait below only passes once this launch has loaded a
        // reading and a five-day PM2.5 history.
        MainActivity.qualita = null;
        WebService.DatiStorici_pm25 = new ArrayList<>();
        posizione(45.46, 9.19); // Milano (ARPA): oggi 45, 28, 32 contro le medie del giorno 47, 29, 35
        avviaMain();
        assertTrue(attendi(() -> MainActivity.qualita != null && WebService.DatiStorici_pm25.size() == 5));

        GraficoAndamento grafico = Robolectric.buildActivity(GraficoAndamento.class).setup().get();
        // Dall'altro ieri a dopodomani; la terza barra (oggi) e' la lettura attuale
        assertBarre(grafico.findViewById(R.id.GraficoAndamentoPM10), "40 44 45 42 38", VERDE, VERDE, VERDE, VERDE, VERDE);
        // Here the first and last bars are green while the three middle ones are orange.
        assertBarre(grafico.findViewById(R.id.GraficoAndamentoPM25), "24 27 28 26 22", VERDE, ARANCIO, ARANCIO, ARANCIO, VERDE);
        assertBarre(grafico.findViewById(R.id.GraficoAndamentoO3), "30 28 32 33 31", AZZURRO, AZZURRO, AZZURRO, AZZURRO, AZZURRO);
    }

    @Test
    public void cacheDellaZonaEStorico() throws Exception {
        // MainActivity.contesto is set to the application before Uty and the settings helpers are
        // called.
        MainActivity.contesto = app;
        WebService.NomeCittaPrecisa = "MILANO";
        QualitaAria qa = new QualitaAria();
        qa.Aqi = 78;
        qa.pm10 = "45";
        WebService.DatiStorici_o3 = storico(30.5, 28);
        WebService.DatiStorici_pm10 = storico(40, 44);
        WebService.DatiStorici_pm25 = storico(24, 27);
        Uty.SalvaQualitaAria(app, 45.4642, 9.19, qa);

        // Stessa zona (454@91): la lettura fresca torna, e con lei lo storico salvato
        WebService.DatiStorici_o3 = new ArrayList<>();
        WebService.DatiStorici_pm10 = new ArrayList<>();
        WebService.DatiStorici_pm25 = new ArrayList<>();
        // 45.41, 9.11 differs from the saved 45.4642, 9.19, but both start with 45.4 and 9.1, the
        // zone saved as 454@91.
        QualitaAria letta = Uty.CaricaUltimaAria(45.41, 9.11);
        assertEquals(78, letta.Aqi);
        assertEquals("45", letta.pm10);
        // Nome is not set on the saved object; it comes from WebService.NomeCittaPrecisa at save
        // time.
        assertEquals("MILANO", letta.Nome);
        assertEquals(testo(storico(30.5, 28)), testo(WebService.DatiStorici_o3));
        assertEquals(testo(storico(40, 44)), testo(WebService.DatiStorici_pm10));
        assertEquals(testo(storico(24, 27)), testo(WebService.DatiStorici_pm25));

        // Oltre 120 minuti la lettura e' scaduta
        MainActivity.SalvaImpostazioni("UQR-454@91", "1#78#MILANO#0.6#45#28#32#41#" + (Uty.getTimeTotaleMinuti_int() - 121));
        assertNull(Uty.CaricaUltimaAria(45.41, 9.11));
    }

    /**
     * Joins the bars' Y values, truncated to int, with single spaces and compares them with
     * valori; then checks colours index by index, only for as many colours as are given.
     */
    private static void assertBarre(BarChart grafico, String valori, String... colori) {
        BarDataSet ds = grafico.getData().getDataSet();
        StringBuilder letti = new StringBuilder();
        for (BarEntry voce : ds.getEntries())
            letti.append(letti.length() > 0 ? " " : "").append((int) voce.getY());
        assertEquals(valori, letti.toString());
        for (int i = 0; i < colori.length; i++)
            assertEquals("barra " + i, Color.parseColor(colori[i]), (int) ds.getColors().get(i));
    }

    /** Medie giornaliere dal 1 dicembre 2026 (UTC). */
    private static List<DatoStorico> storico(double... valori) throws Exception {
        // UTC makes each parsed day the same instant on any machine, so comparisons of getTime()
        // do not depend on the local time zone.
        SimpleDateFormat giorno = new SimpleDateFormat("yyyy-MM-dd");
        giorno.setTimeZone(TimeZone.getTimeZone("UTC"));
        List<DatoStorico> lista = new ArrayList<>();
        for (int i = 0; i < valori.length; i++) {
            DatoStorico ds = new DatoStorico();
            ds.valore = valori[i];
            // Appending i+1 after "0" gives a valid day only for up to nine values.
            ds.data = giorno.parse("2026-12-0" + (i + 1));
            lista.add(ds);
        }
        return lista;
    }

    /**
     * Turns each entry into value@milliseconds plus a space, so two lists compare by content
     * without relying on DatoStorico equality.
     */
    private static String testo(List<DatoStorico> lista) {
        StringBuilder s = new StringBuilder();
        for (DatoStorico ds : lista)
            s.append(ds.valore).append('@').append(ds.data.getTime()).append(' ');
        return s.toString();
    }
}
