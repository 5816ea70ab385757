package ffz.it.airquality;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.facebook.ads.NativeAd;

/**
 * Schermata di uscita, aperta da MainActivity (Back, Search, Home) con requestCode 7899.
 * "Exit" imposta isToDoExit e RESULT_OK e MainActivity.onActivityResult chiude l'app; "Stay" e
 * il tasto Back tornano alla schermata principale. Il native ad (caricato da MainActivity in
 * nativeAd) andrebbe in native_ad_container, che resta vuoto perche' non viene caricato nulla.
 */
public class Exit extends Activity {

    public static NativeAd nativeAd;

    public static boolean isToDoExit = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exit);
        InizializzaEventi();
    }

    private void InizializzaEventi() {
        Button ButtEsci = (Button) findViewById(R.id.ButtEsci);
        ButtEsci.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Esci();
            }
        });

        Button ButtResta = (Button) findViewById(R.id.ButtResta);
        ButtResta.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Resta();
            }
        });
    }

    private void Esci() {
        isToDoExit = true;
        setResult(RESULT_OK);
        finish();
    }

    private void Resta() {
        isToDoExit = false;
        finish();
    }

    @Override
    public void onBackPressed() {
        Resta();
    }
}
