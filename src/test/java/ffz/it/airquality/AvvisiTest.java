/*
 * Checks which prompt panel the main screen shows for a given saved launch count, and the advice
 * text each icon writes into TW_Info. The count is written to settings before each start. The
 * Huawei panel appears only once the package manager reports the Huawei protection activity.
 */
package ffz.it.airquality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

/** The prompts on the main screen (rating, Huawei panel, advice texts). */
public class AvvisiTest extends ConServerFinto {

    @Test
    public void votoOgniDieciAvviiHuaweiEConsigli() throws Exception {
        posizione(45.07, 7.69);   // Torino, AQI 95
        // ValEsecuzioni salvato -> atteso: voto, Huawei
        assertPannelli(avvia(9), View.VISIBLE, View.GONE);
        // Starting the screen raised the saved count from 9 to 10.
        assertEquals(10f, MainActivity.CaricaImpostazioniFloat("ValEsecuzioni"), 0);
        assertPannelli(avvia(10), View.GONE, View.GONE);

        // From here on the Huawei protection activity exists, so the next start shows its panel.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName(
                "com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
        MainActivity main = avvia(19);
        assertPannelli(main, View.GONE, View.VISIBLE);   // il voto non si sovrappone al pannello Huawei

        TextView aqi = main.findViewById(R.id.TWAqi);
        // The advice texts depend on the reading, so the clicks wait until the AQI is a number.
        assertTrue(attendi(() -> aqi.getText().toString().matches("\\d+")));
        TextView info = main.findViewById(R.id.TW_Info);
        main.findViewById(R.id.imgAllergia).performClick();
        assertEquals("Allergies: high risk, stay indoors as much as you can.", info.getText().toString());
        main.findViewById(R.id.imgBambini).performClick();
        assertEquals("Children and sensitive people: some risk, take breaks and avoid long efforts outdoors.",
                info.getText().toString());
        main.findViewById(R.id.imgSport).performClick();
        assertEquals("Outdoor sport: some risk, take breaks and avoid long efforts outdoors.", info.getText().toString());
    }

    private MainActivity avvia(float esecuzioni) {
        // commit writes synchronously, so the count is stored before the activity reads it.
        app.getSharedPreferences("SETTINGS", 0).edit().putFloat("ValEsecuzioni", esecuzioni).commit();
        return avviaMain();
    }

    /**
     * Compares the visibility of the rating panel and of the Huawei panel with View.VISIBLE or
     * View.GONE.
     */
    private static void assertPannelli(MainActivity m, int voto, int huawei) {
        assertEquals(voto, m.findViewById(R.id.LLVotaPop).getVisibility());
        assertEquals(huawei, m.findViewById(R.id.LayoutHuawei).getVisibility());
    }
}
