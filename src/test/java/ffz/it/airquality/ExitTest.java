/*
 * Presses Back on the main screen and follows the Exit screen it opens with requestCode 7899, once
 * for each button. Stay must finish with RESULT_CANCELED and leave the flag false. Exit must set
 * the flag and RESULT_OK.
 */
package ffz.it.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Back on the main screen opens Exit; "Stay" returns, "Exit" marks the app to close. */
public class ExitTest extends ConServerFinto {

    @Test
    public void indietroApreUscitaRestaOEsci() {
        // isToDoExit is static and outlives each test, so it is reset at the start and again at
        // the end.
        Exit.isToDoExit = false;
        posizione(41.9, 12.5);
        MainActivity main = avviaMain();
        // Both key events are sent so that the activity sees a whole Back press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());   // decide la risposta dell'uscita, non il tasto
        ShadowActivity.IntentForResult aperta = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Exit.class.getName(), aperta.intent.getComponent().getClassName());
        assertEquals(7899, aperta.requestCode);

        Exit resta = Robolectric.buildActivity(Exit.class, aperta.intent).setup().get();
        resta.findViewById(R.id.ButtResta).performClick();
        assertTrue(resta.isFinishing());
        assertFalse(Exit.isToDoExit);
        // Resta calls finish without setResult, so the default RESULT_CANCELED stays.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(resta).getResultCode());
        // Handing the cancel back to MainActivity must leave it running.
        shadowOf(main).receiveResult(aperta.intent, Activity.RESULT_CANCELED, null);
        assertFalse(main.isFinishing());

        // "Esci": solo il risultato (restituirlo a MainActivity chiamerebbe System.exit)
        Exit esci = Robolectric.buildActivity(Exit.class, aperta.intent).setup().get();
        esci.findViewById(R.id.ButtEsci).performClick();
        assertTrue(esci.isFinishing());
        assertTrue(Exit.isToDoExit);
        assertEquals(Activity.RESULT_OK, shadowOf(esci).getResultCode());
        Exit.isToDoExit = false;
    }
}
