/*
 * Tests the first run, which has no saved Tutorial flag: main starts the Tutorial for result with
 * request code 10 and leaves the ad container empty. Swipes built from raw touch events move the
 * static Tutorial.passo forwards and backwards, the step-4 toggle saves a setting, and step 7
 * shows Fine. Clicking Fine saves the flag and resets the step, and delivering the result to main
 * counts one run, adds the banner and loads the AQI.
 */
package ffz.it.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** The first run opens the Tutorial; swipes walk its 7 steps; "Fine" starts the main flow. */
public class TutorialTest extends ConServerFinto {

    @Test
    public void primoAvvioGuidaEPoiFlussoPrincipale() throws Exception {
        // The step and isViewSetting are statics, so they are reset before main can start the
        // Tutorial.
        Tutorial.passo = 1;
        Tutorial.isViewSetting = true;
        posizione(41.9, 12.5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult avviata = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Tutorial.class.getName(), avviata.intent.getComponent().getClassName());
        assertEquals(10, avviata.requestCode);
        ViewGroup banner = main.findViewById(R.id.ad_view_container);
        // Before the Tutorial returns, the ad container is empty; after the result it holds one
        // view.
        assertEquals(0, banner.getChildCount());

        Tutorial tut = Robolectric.buildActivity(Tutorial.class, avviata.intent).setup().get();
        assertPasso(tut, 1, R.string.Step1_desc);
        swipe(tut, 300);                       // verso destra: resta al passo 1
        assertPasso(tut, 1, R.string.Step1_desc);
        // Three swipes to the left go from step 1 to 4; the text shown at step 4 is Step5_desc.
        for (int i = 0; i < 3; i++) swipe(tut, -300);
        assertPasso(tut, 4, R.string.Step5_desc);
        // The toggle shown at step 4 saves Setting_MisureAnglosassoni as OK.
        tut.findViewById(R.id.SWGeneric).performClick();
        assertEquals("OK", MainActivity.CaricaImpostazioni("Setting_MisureAnglosassoni"));
        // A swipe to the right goes back one step, from 4 to 3.
        swipe(tut, 300);
        assertPasso(tut, 3, R.string.Step3_desc);
        // Four swipes to the left from step 3 reach step 7, which shows Step4_desc.
        for (int i = 0; i < 4; i++) swipe(tut, -300);
        assertEquals(7, Tutorial.passo);
        assertEquals(tut.getString(R.string.Step4_desc), testo(tut, R.id.TWTesto));
        assertEquals(View.VISIBLE, tut.findViewById(R.id.TWFine).getVisibility());
        assertEquals(View.VISIBLE, tut.findViewById(R.id.LLImpostazione).getVisibility());
        // At step 7 the first dot is hidden, while Fine and LLImpostazione are visible.
        assertEquals(View.GONE, tut.findViewById(R.id.img_step1).getVisibility());

        tut.findViewById(R.id.TWFine).performClick();
        assertTrue(tut.isFinishing());
        // Fine saves the Tutorial flag, so later launches skip it.
        assertEquals("OK", MainActivity.CaricaImpostazioni("Tutorial"));
        assertEquals(1, Tutorial.passo);       // la Guida dalle impostazioni riparte dal primo passo

        shadowOf(main).receiveResult(avviata.intent, Activity.RESULT_OK, null);
        assertEquals(1f, MainActivity.CaricaImpostazioniFloat("ValEsecuzioni"), 0);   // il primo avvio conta 1
        assertEquals(1, banner.getChildCount());
        TextView aqi = main.findViewById(R.id.TWAqi);
        assertTrue(attendi(() -> aqi.getText().toString().matches("\\d+")));
    }

    /** Un fling orizzontale di dx pixel su LLayout: DOWN, MOVE, UP in 100 ms. */
    private static void swipe(Activity a, float dx) {
        View ll = a.findViewById(R.id.LLayout);
        float x = ll.getWidth() / 2f - dx / 2, y = ll.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        ll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ll.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        ll.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    /**
     * Checks the static step, the text and the six dots: only dot number passo uses punto_acceso;
     * at step 7 none would.
     */
    private static void assertPasso(Tutorial t, int passo, int testo) {
        assertEquals(passo, Tutorial.passo);
        assertEquals(t.getString(testo), testo(t, R.id.TWTesto));
        int[] punti = {R.id.img_step1, R.id.img_step2, R.id.img_step3, R.id.img_step4, R.id.img_step5, R.id.img_step6};
        for (int i = 0; i < punti.length; i++) {
            ImageView p = t.findViewById(punti[i]);
            // The Robolectric drawable shadow gives the resource id the drawable was created from,
            // which is how lit and unlit dots are told apart.
            assertEquals(i + 1 == passo ? R.drawable.punto_acceso : R.drawable.punto_spento,
                    shadowOf(p.getDrawable()).getCreatedFromResId());
        }
    }

    private static String testo(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
