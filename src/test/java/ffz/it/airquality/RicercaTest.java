package ffz.it.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Set;

/** Ricerca citta', preferito e ritorno al GPS, e il percorso d'errore. */
public class RicercaTest extends ConServerFinto {

    @Before
    public void azzera() {
        MainActivity.isOnSearch = MainActivity.isPreferito = MainActivity.isForzaDownload = false;
        MainActivity.isPrelevaTramiteGPS = true;
        MainActivity.qualita = null;
        MainActivity.CittaRicercata = null;
        MainActivity.NomeRicerca = "";
        MainActivity.latitudine = MainActivity.longitudine = -10000000;
        MainActivity.latitudine_gps = MainActivity.longitudine_gps = -10000000;
        WebService.NomeCittaPrecisa = "";
        Ricerca.ID_UltimaChiamata = 0;
        Ricerca.isRisultatiDisponibili = Ricerca.StoScrivendo = false;
        Ricerca.listaRisultati = new ArrayList<>();
    }

    /** Main a Roma, con la lettura sullo schermo. */
    private MainActivity mainARoma() throws Exception {
        posizione(41.9, 12.5);
        MainActivity main = avviaMain();
        assertTrue(attendi(() -> mostra(main, 42)));
        return main;
    }

    /** TWAqi mostra aqi piu' lo scostamento (-4..4, che il tick fa variare). */
    private static boolean mostra(MainActivity main, int aqi) {
        String t = testo(main, R.id.TWAqi);
        return t.matches("\\d+") && Math.abs(Integer.parseInt(t) - aqi) <= 4;
    }

    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String riga(LinearLayout righe, int i, int campo) {
        return ((TextView) ((LinearLayout) righe.getChildAt(i)).getChildAt(campo)).getText().toString();
    }

    /** LLCerca apre Ricerca (risultato 19); si scrive, si tocca la riga, il risultato torna a main. */
    private void cercaNapoli(MainActivity main, boolean tuttiICasi) throws Exception {
        main.findViewById(R.id.LLCerca).performClick();
        ShadowActivity.IntentForResult avviata = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(19, avviata.requestCode);
        ActivityController<Ricerca> ricerca = Robolectric.buildActivity(Ricerca.class, avviata.intent).setup();
        EditText chiave = ricerca.get().findViewById(R.id.EDChiave);
        LinearLayout righe = ricerca.get().findViewById(R.id.LLRisultati);

        if (tuttiICasi) {
            ricerca.pause().stop().restart().start().resume();   // coperta e poi di ritorno
            chiave.setText("Pa");
            assertTrue(attendi(() -> righe.getChildCount() == 2));
            assertEquals("Palermo", riga(righe, 0, 0));
            assertEquals("IT (Sicily)", riga(righe, 0, 1));
            assertEquals("FR (Ile-de-France)", riga(righe, 1, 1));
            // nessuna citta': le righe di prima spariscono
            chiave.setText("Qwerty");
            assertTrue(attendi(() -> righe.getChildCount() == 0));
        }
        chiave.setText("Nap");
        assertTrue(attendi(() -> righe.getChildCount() == 1));
        assertEquals("Napoli", riga(righe, 0, 0));
        assertEquals("IT (Campania)", riga(righe, 0, 1));
        righe.getChildAt(0).performClick();
        assertTrue(ricerca.get().isFinishing());
        ricerca.pause().stop().destroy();
        shadowOf(main).receiveResult(avviata.intent, Activity.RESULT_OK, null);
    }

    @Test
    public void cercaUnaCittaELaMostra() throws Exception {
        MainActivity main = mainARoma();
        cercaNapoli(main, true);

        assertTrue(attendi(() -> mostra(main, 55)));
        assertEquals("NAPOLI", testo(main, R.id.TWCitta));
        // meteo di una citta' cercata: dalla previsione (max 22.7, umidita' 74)
        assertEquals("22 °C", testo(main, R.id.TWTemperatura));
        assertEquals("74.0 %", testo(main, R.id.TWUmidita));
    }

    @Test
    public void soloLUltimaRicercaImpostaIRisultati() throws Exception {
        Ricerca.ID_UltimaChiamata = 2;
        Set<Thread> prima = Thread.getAllStackTraces().keySet();
        WebService.RicercaCitta("Torino", 1);
        // la ricerca superata e' finita quando il suo Thread e' finito
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!prima.contains(t)) t.join(10000);
        assertFalse(Ricerca.isRisultatiDisponibili);

        WebService.RicercaCitta("Roma", 2);
        assertTrue(attendi(() -> Ricerca.isRisultatiDisponibili));
        assertEquals(1, Ricerca.listaRisultati.size());
        assertEquals("Roma", Ricerca.listaRisultati.get(0).name);
    }

    @Test
    public void preferitoAlProssimoAvvioEPoiGps() throws Exception {
        MainActivity main = mainARoma();
        cercaNapoli(main, false);
        assertTrue(attendi(() -> mostra(main, 55) && main.findViewById(R.id.imgPreferiti).isShown()));

        main.findViewById(R.id.imgPreferiti).performClick();
        SharedPreferences imp = app.getSharedPreferences("SETTINGS", 0);
        assertEquals("OK", imp.getString("UsaPreferito", ""));
        assertEquals("Napoli", imp.getString("PreferitoNomeCitta", ""));
        assertEquals(40.8359, Double.parseDouble(imp.getString("PreferitoLatitudine", "")), 1e-6);
        assertEquals(14.2488, Double.parseDouble(imp.getString("PreferitoLongitudine", "")), 1e-6);
        assertEquals(main.getString(R.string.Preferito_desc),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // nuovo avvio (statici come in un nuovo processo): si apre sul preferito
        azzera();
        MainActivity nuova = avviaMain();
        assertTrue(attendi(() -> mostra(nuova, 55)));
        assertEquals("NAPOLI", testo(nuova, R.id.TWCitta));
        // Napoli e' gia' mostrata dalla cache della zona, che non tiene l'SO2: si aspetta che il
        // download di questo avvio sia arrivato (la lettura con l'SO2) prima di toccare GPS
        assertTrue(attendi(() -> MainActivity.qualita != null && MainActivity.qualita.So2 != null));

        // il tasto GPS torna alla posizione del telefono
        nuova.findViewById(R.id.imgGps).performClick();
        assertTrue(attendi(() -> mostra(nuova, 42) && testo(nuova, R.id.TWCitta).equals("ROMA")));
        assertEquals("NO", imp.getString("UsaPreferito", ""));
        // e segue di nuovo il telefono (dopo il download di Roma, con l'SO2): a Milano mostra Milano
        assertTrue(attendi(() -> MainActivity.qualita != null && MainActivity.qualita.So2 != null && "Roma".equals(MainActivity.qualita.Nome)));
        Location milano = new Location(LocationManager.NETWORK_PROVIDER);
        milano.setLatitude(45.46);
        milano.setLongitude(9.19);
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(milano);
        assertTrue(attendi(() -> mostra(nuova, 78) && testo(nuova, R.id.TWCitta).equals("MILANO")));
    }

    @Test
    public void erroreDelServerLasciaLUltimaLettura() throws Exception {
        MainActivity main = mainARoma();
        server.stop();
        MainActivity.isForzaDownload = true;
        // il download forzato e' finito quando anche il suo meteo e' fallito
        assertTrue(attendi(() -> WebService.ErroreOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mostra(main, 42));
        assertEquals(42, MainActivity.qualita.Aqi);
        assertEquals("ROMA", testo(main, R.id.TWCitta));
    }
}
