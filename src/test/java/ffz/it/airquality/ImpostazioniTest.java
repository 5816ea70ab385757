/*
 * Tests the Impostazioni screen reached from the main screen's gear: every toggle starts off, is
 * switched on, and notifications is switched off again. The saved values are then checked, and a
 * fresh Impostazioni must show the same toggle states read from settings. Turning on the GPS
 * toggle drops the saved favourite, sets the flag MainActivity reads to go back to GPS, and hides
 * the favourite label. The last part checks the Guida, vote, privacy and consent entries.
 */
package ffz.it.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The settings screen, opened from the main screen's gear. */
public class ImpostazioniTest extends ConServerFinto {

    /**
     * The order matters: the expected states of the fresh screen are listed in the same order.
     */
    private static final int[] INTERRUTTORI = {R.id.SWNotifiche, R.id.SWMisureAnglosassoni,
            R.id.SWAnimazioni, R.id.SWForzaInglese, R.id.SWUsaGps};

    @Test
    public void interruttoriSalvatiERicaricatiEVoci() {
        // Tutorial and MainActivity keep these values in statics, so they are set before main is
        // started.
        Tutorial.passo = 1;
        Tutorial.isViewSetting = true;
        MainActivity.isRimettiGPSdaImpostazioni = false;
        posizione(41.9, 12.5);
        MainActivity main = avviaMain();
        // A saved favourite makes the screen show it and lets the GPS toggle be seen switching
        // UsaPreferito back to NO.
        MainActivity.SalvaImpostazioni("UsaPreferito", "OK");
        MainActivity.SalvaImpostazioni("PreferitoNomeCitta", "Torino");
        main.findViewById(R.id.ButtSetting).performClick();
        Intent aperta = shadowOf(main).getNextStartedActivity();
        // Impostazioni is built with the intent the gear click started, as it would be opened from
        // main.
        Impostazioni imp = Robolectric.buildActivity(Impostazioni.class, aperta).setup().get();

        assertEquals("Air Quality ver.1.0", testo(imp, R.id.TWVersione));
        assertEquals("Favourite:Torino", testo(imp, R.id.twPreferito));
        // Each toggle must start off, and one click turns it on.
        for (int id : INTERRUTTORI) {
            assertFalse(((ToggleButton) imp.findViewById(id)).isChecked());
            imp.findViewById(id).performClick();
        }
        imp.findViewById(R.id.SWNotifiche).performClick();   // di nuovo spento
        assertEquals("NO", MainActivity.CaricaImpostazioni("Setting_Notifiche"));
        assertEquals("OK", MainActivity.CaricaImpostazioni("Setting_MisureAnglosassoni"));
        assertEquals("OK", MainActivity.CaricaImpostazioni("Setting_Animazioni"));
        assertEquals("OK", MainActivity.CaricaImpostazioni("Setting_ForzaInglese"));
        assertEquals("NO", MainActivity.CaricaImpostazioni("UsaPreferito"));   // GPS acceso
        assertTrue(MainActivity.isRimettiGPSdaImpostazioni);
        assertEquals(View.GONE, imp.findViewById(R.id.twPreferito).getVisibility());

        // Built without an intent, the new screen can only get its toggle states from the saved
        // settings: notifications off, the other four on.
        Impostazioni nuova = Robolectric.buildActivity(Impostazioni.class).setup().get();
        boolean[] attesi = {false, true, true, true, true};
        for (int i = 0; i < INTERRUTTORI.length; i++)
            assertEquals(attesi[i], ((ToggleButton) nuova.findViewById(INTERRUTTORI[i])).isChecked());

        // Guida: il Tutorial senza il passo delle impostazioni (al passo 7 si chiude)
        nuova.findViewById(R.id.LLGuida).performClick();
        // Guida starts the Tutorial for result and clears Tutorial.isViewSetting before doing so.
        ShadowActivity.IntentForResult guida = shadowOf(nuova).getNextStartedActivityForResult();
        assertEquals(Tutorial.class.getName(), guida.intent.getComponent().getClassName());
        assertFalse(Tutorial.isViewSetting);
        Tutorial tut = Robolectric.buildActivity(Tutorial.class, guida.intent).setup().get();
        // Six PassoAvanti calls take the Tutorial from step 1 to step 7.
        for (int i = 1; i < 7; i++) tut.PassoAvanti();
        assertTrue(tut.isFinishing());
        // When opened from the settings, the Fine label stays hidden.
        assertEquals(View.GONE, tut.findViewById(R.id.TWFine).getVisibility());
        // Closing the Tutorial sets the static step back to 1.
        assertEquals(1, Tutorial.passo);

        nuova.findViewById(R.id.LLVota).performClick();
        // Voting opens the app's store page with ACTION_VIEW and saves isVotato as OK.
        Intent vota = shadowOf(nuova).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, vota.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=ffz.it.airquality", vota.getDataString());
        assertEquals("OK", MainActivity.CaricaImpostazioni("isVotato"));

        nuova.findViewById(R.id.LLPrivacy).performClick();
        Intent privacy = shadowOf(nuova).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        // Only the scheme of the privacy link is checked.
        assertTrue(privacy.getDataString().startsWith("https://"));

        nuova.findViewById(R.id.TWGDPR).performClick();      // modulo del consenso: nessun errore
        // The consent form must not close the settings screen.
        assertFalse(nuova.isFinishing());
    }

    private static String testo(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
