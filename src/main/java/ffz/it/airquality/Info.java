package ffz.it.airquality;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Info screen. The back button closes it, and the interstitial is attempted before the banner is
 * loaded.
 */
public class Info extends Activity {

    /** Riferimento al contesto base */
    private Context contesto;
    private FrameLayout adContainerView;
    private AdView adView;

    public static int passo = 1;

    public static InterstitialAd interstitial;

    /** Richiamo dell'applicazione */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Lancia il metodo base della classe madre
        setContentView(R.layout.info); // Richiama il Layout xml di riferimento
        contesto = this;
        InizializzaEventi();
        VisualizzaInterstiziale();
        LoadBanner();
    }

    private void InizializzaEventi(){
        /** Tasto di ritorno */
        final ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish(); // Chiude la schermata
            }
        });
    }


    /**
     * Shows the static interstitial on MainActivity.activity only when it is set and the app is
     * free, then resets MainActivity.nRicaricaInterstitial2 to its default.
     */
    public static void VisualizzaInterstiziale(){
        if (interstitial == null) return;
        if (MainActivity.isFree == false) return;

        if (interstitial != null) {
            interstitial.show(MainActivity.activity);
            MainActivity.nRicaricaInterstitial2 = MainActivity.nRicaricaInterstitial2_default;
        }
    }



    /**
     * Runs only when MainActivity.isFree. In test mode a fixed unit ID replaces
     * MainActivity.BannerdID. Unit ID and size are set before loadAd.
     */
    public void LoadBanner(){
        if (MainActivity.isFree == false) return;

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(contesto);
        adContainerView.addView(adView);
        // Disable HW acceleration on the ad view
        if (Build.VERSION.SDK_INT >= 19) {
            adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Replace ad unit ID for particular banner and use test id impressions
        if (MainActivity.isBannerTest)
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        else
            adView.setAdUnitId(MainActivity.BannerdID);

        // Calculate ad size using the screen width
        AdSize adSize = getAdSize();

        // Set the adaptive ad size on the ad view.
        adView.setAdSize(adSize);

        AdRequest adRequest;

        if (MainActivity.isBannerTest){
            Settings.Secure.getString(contesto.getContentResolver(), Settings.Secure.ANDROID_ID);
            adRequest = new AdRequest.Builder().build();
        }else {
            adRequest = new AdRequest.Builder().build();
        }
        if (MainActivity.isFree) {
            adView.loadAd(adRequest);
        }

    }

    // Determine the screen width (less decorations) to use for the ad width.
    private AdSize getAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Pixels are converted to dp for the adaptive size call: 720 px at density 2.0 gives 360
        // dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onDestroy() {
        if (adView != null) adView.destroy();
        super.onDestroy();
    }
}
