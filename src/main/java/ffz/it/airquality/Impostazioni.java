/*
 * Settings screen that shows the app version, mirrors saved settings onto five toggles, and links
 * to the tutorial, the store page, a privacy page and the consent form, with a banner and an
 * interstitial in free mode. Settings are strings read and written through
 * MainActivity.CaricaImpostazioni and SalvaImpostazioni, where "OK" means on. Every toggle handler
 * writes "OK" or "NO" and then re-runs CaricaImpostazioni, so the screen is redrawn from what was
 * stored. The GPS toggle is inverted against its key: UsaPreferito set to OK means GPS is off and
 * a favourite city is used.
 */
package ffz.it.airquality;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.UserMessagingPlatform;

public class Impostazioni extends Activity {

    /** Riferimento al contesto base */
    private Context contesto;

    private FrameLayout adContainerView;
    private AdView adView;

    /**
     * Static and assigned outside this class; VisualizzaInterstiziale does nothing while it is
     * null.
     */
    public static InterstitialAd interstitial;

    /** Richiamo dell'applicazione */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Lancia il metodo base della classe madre
        setContentView(R.layout.impostazioni); // Richiama il Layout xml di riferimento
        // Set before LoadBanner, which creates the AdView from it.
        contesto = this;
        CaricaImpostazioni();
        InizializzaEventi();
        LoadBanner();
        // The interstitial is shown every time this screen is created, after the banner has been
        // set up.
        VisualizzaInterstiziale();
    }

    /**
     * Reads each setting key and turns its toggle on only when the stored value is exactly "OK";
     * any other value turns it off. Every toggle handler calls this again after saving, to redraw
     * the screen.
     */
    public void CaricaImpostazioni(){

        TextView TWVersione = findViewById(R.id.TWVersione);
        String VersionName = MainActivity.getVersionName();
        // Version line is the Versione resource string, " ver." and the version name from
        // MainActivity.
        TWVersione.setText(getResources().getString(R.string.Versione) + " ver." + VersionName);

        String resNotifiche = MainActivity.CaricaImpostazioni("Setting_Notifiche");
        ToggleButton ck = findViewById(R.id.SWNotifiche);
        if (resNotifiche.equals("OK")){
            ck.setChecked(true);
        }else{
            ck.setChecked(false);
        }

        String resMisureAnglosassoni = MainActivity.CaricaImpostazioni("Setting_MisureAnglosassoni");
        ToggleButton ckIphone = findViewById(R.id.SWMisureAnglosassoni);
        if (resMisureAnglosassoni.equals("OK")){
            ckIphone.setChecked(true);
        }else{
            ckIphone.setChecked(false);
        }

        String resAnimazioni = MainActivity.CaricaImpostazioni("Setting_Animazioni");
        ToggleButton ckAnimazioni = findViewById(R.id.SWAnimazioni);
        if (resAnimazioni.equals("OK")){
            ckAnimazioni.setChecked(true);
        }else{
            ckAnimazioni.setChecked(false);
        }

        String resForzaInglese = MainActivity.CaricaImpostazioni("Setting_ForzaInglese");
        ToggleButton ckForzaInglese = findViewById(R.id.SWForzaInglese);
        if (resForzaInglese.equals("OK")){
            ckForzaInglese.setChecked(true);
        }else{
            ckForzaInglese.setChecked(false);
        }

        // Inverted key: when UsaPreferito is OK the favourite city replaces GPS, so the GPS toggle
        // is unchecked. twPreferito then shows the Preferito string, a colon and the saved
        // PreferitoNomeCitta. Otherwise the toggle is checked and the label is set to GONE so it
        // takes no space.
        String resUsaPreferito = MainActivity.CaricaImpostazioni("UsaPreferito");
        ToggleButton ckUsaPreferito = findViewById(R.id.SWUsaGps);
        if (resUsaPreferito.equals("OK")){
            ckUsaPreferito.setChecked(false);
            TextView twPreferito = findViewById(R.id.twPreferito);
            twPreferito.setVisibility(View.VISIBLE);
            String nomecitta = MainActivity.CaricaImpostazioni("PreferitoNomeCitta");
            twPreferito.setText(getResources().getText(R.string.Preferito) + ":" + nomecitta);
        }else{
            ckUsaPreferito.setChecked(true);
            ((TextView)findViewById(R.id.twPreferito)).setVisibility(View.GONE);
        }
    }



    /**
     * Static, so it can be called without an instance. It shows the interstitial over
     * MainActivity.activity rather than this screen, then resets
     * MainActivity.nRicaricaInterstitial2 to nRicaricaInterstitial2_default. It returns quietly
     * while interstitial is null or the app is not in free mode.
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
     * Free mode only; otherwise it returns before adView is created. The view is attached to
     * ad_view_container and given its unit ID (the test ID when isBannerTest) and adaptive size,
     * both required before loadAd is called.
     */
    public void LoadBanner(){
        if (MainActivity.isFree == false) return;

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(contesto);
        adContainerView.addView(adView);
        // Disable HW acceleration on the ad view
        if (Build.VERSION.SDK_INT >= 19) {
            // Renders the ad view in software on API 19 and above.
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

        // Converts the pixel width to dp for the adaptive size API. For example, 1440 px at
        // density 3.5 gives 411 dp after truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }



    /** Inizializzazione dei controlli */
    private void InizializzaEventi(){

        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout LLGuida = findViewById(R.id.LLGuida);
        LLGuida.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isViewSetting is cleared before launch so Tutorial sees false; request code 10
                // tags any result it returns.
                Tutorial.isViewSetting = false;
                Intent intent = new Intent(getBaseContext(), Tutorial.class);
                startActivityForResult(intent, 10);
            }
        });

        LinearLayout LLVota = findViewById(R.id.LLVota);
        LLVota.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rating flag is saved as soon as the row is tapped, before the store page
                // opens.
                MainActivity.SalvaImpostazioni("isVotato","OK");

                // The store page address takes MainActivity.urlVota as the app id.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + MainActivity.urlVota ));
                startActivity(browserIntent);
            }
        });


        ToggleButton SWNotifiche = findViewById(R.id.SWNotifiche);
        SWNotifiche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onClick runs after the toggle has flipped, so isChecked already holds the new
                // state: a tap that turns it on saves OK, and one that turns it off saves NO.
                if (SWNotifiche.isChecked()) {
                    MainActivity.SalvaImpostazioni("Setting_Notifiche",  "OK");
                    // Reloading rebuilds every toggle from storage, so the screen shows what was
                    // actually saved.
                    CaricaImpostazioni();
                } else {
                    MainActivity.SalvaImpostazioni("Setting_Notifiche",  "NO");
                    CaricaImpostazioni();
                }
            }
        });

        ToggleButton SWMisureAngloss = findViewById(R.id.SWMisureAnglosassoni);
        SWMisureAngloss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SWMisureAngloss.isChecked()) {
                    MainActivity.SalvaImpostazioni("Setting_MisureAnglosassoni",  "OK");
                    CaricaImpostazioni();
                } else {
                    MainActivity.SalvaImpostazioni("Setting_MisureAnglosassoni",  "NO");
                    CaricaImpostazioni();
                }
            }
        });

        ToggleButton SWAnimazioni = findViewById(R.id.SWAnimazioni);
        SWAnimazioni.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SWAnimazioni.isChecked()) {
                    MainActivity.SalvaImpostazioni("Setting_Animazioni",  "OK");
                    CaricaImpostazioni();
                } else {
                    MainActivity.SalvaImpostazioni("Setting_Animazioni",  "NO");
                    CaricaImpostazioni();
                }
            }
        });

        ToggleButton SWForzaInglese = findViewById(R.id.SWForzaInglese);
        SWForzaInglese.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SWForzaInglese.isChecked()) {
                    MainActivity.SalvaImpostazioni("Setting_ForzaInglese",  "OK");
                    CaricaImpostazioni();
                } else {
                    MainActivity.SalvaImpostazioni("Setting_ForzaInglese",  "NO");
                    CaricaImpostazioni();
                }
            }
        });

        /* GPS */
        ToggleButton SWUsaGps = findViewById(R.id.SWUsaGps);
        SWUsaGps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked means GPS is wanted. The favourite flag is saved as NO, and the reload
                // hides the favourite label. MainActivity is then asked to set up its GPS values,
                // and isRimettiGPSdaImpostazioni is set to true.
                if (SWUsaGps.isChecked()) {
                    MainActivity.SalvaImpostazioni("UsaPreferito", "NO");
                    CaricaImpostazioni();
                    MainActivity.InizializzaValoriAttivaGpsDaImpostazioni();
                    MainActivity.isRimettiGPSdaImpostazioni = true;
                } else {
                    // Unchecked switches to the favourite city, and the reload shows its name
                    // under the toggle.
                    MainActivity.SalvaImpostazioni("UsaPreferito", "OK");
                    CaricaImpostazioni();
                }
            }
        });


        LinearLayout LLPrivacy = findViewById(R.id.LLPrivacy);
        LLPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the privacy policy page in the browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.privacy-host.example/privacyapp/privacyAirQuality.htm"));
                startActivity(browserIntent);
            }
        });

        TextView TWGDPR = findViewById(R.id.TWGDPR);
        TWGDPR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowPrivacyGDPRForm();
            }
        });

    }


    /**
     * Shows the User Messaging Platform privacy options form over this activity. The lambda is the
     * callback that runs when the form is dismissed or cannot be shown.
     */
    private void ShowPrivacyGDPRForm(){
        UserMessagingPlatform.showPrivacyOptionsForm(
                this,
                formError -> {
                });
    }


}
