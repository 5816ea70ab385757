/*
 * Runs the app's main air-quality screen. Once consent and the tutorial are settled,
 * AvviaBloccoEsecuzione restores saved state, starts the location lookup, wires the view listeners
 * and starts a 5 second timer whose TimeDisplayTimerTask posts AggiornaIcone to the UI thread.
 * Each AggiornaIcone call runs ScaricaDati, which uses distance moved and elapsed minutes to
 * decide whether to fetch new air data through WebService or only weather. It then redraws the
 * AQI, pollutant rows, weather, city name and pie charts from the shared static qualita. Position,
 * search and favorite state live in public static fields that other screens and the location
 * listener also change; persistent values go through the static helpers on the "SETTINGS"
 * preferences, which need contesto set in onCreate first.
 */
package ffz.it.airquality;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.airbnb.lottie.LottieAnimationView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.libraries.places.api.Places;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import ffz.it.airquality.interfacce.OperazioneCompletataResult;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

import static android.content.ContentValues.TAG;

/**
 * The activity also holds app-wide state: most fields are public static, so other screens, the
 * widget code and background callbacks read and change them without a reference to this instance.
 */
public class MainActivity extends Activity {

    /**
     * Number of ScaricaDati calls between rereads of the cached air record; at one call per 5
     * second tick, 300 calls is about 25 minutes.
     */
    private static int checkMemOgni_default = 300;
    /**
     * Countdown toward the next cache reread; it starts at 0, so the first ScaricaDati call drops
     * it to -1 and rereads at once.
     */
    private static int checkMemOgni;


    public static String API_KEY_GOOGLE="YOUR_GOOGLE_API_KEY";
    /**
     * Text last shown in TWCitta, copied back from the view near the end of each AggiornaIcone.
     */
    public static String NomeCitta = "";
    /**
     * Name of the searched or favorite place; shown upper-cased in TWCitta while isOnSearch is
     * true.
     */
    public static String NomeRicerca = "";
    /**
     * True while a searched or favorite place, not the device position, is displayed; location
     * fixes then leave latitudine/longitudine unchanged.
     */
    public static boolean isOnSearch = false;
    /**
     * False makes the next AggiornaIcone rebuild the pie charts; it is cleared on pause, when a
     * download arrives and on every third tick.
     */
    public static boolean isDettagliAggiornati = false;

    /**
     * Tick counter in AggiornaIcone; every third call toggles VisualizzaPercentuali and resets it
     * to 0.
     */
    public static int nContatore = 0;
    public static int ContatoreVistiDettgli;
    /**
     * Position and minute stamps of the last AQI and weather downloads, mirrored from preferences
     * by InizializzaDatiOld; ScaricaDati compares against them to decide what is due.
     */
    private static double old_lat;
    private static double old_long;
    private static int minutiUltimoDownload_aqi;
    private static int minutiUltimoDownload_Meteo;

    /**
     * Serves both as the camera permission request code and as the capture activity's request
     * code, so onRequestPermissionsResult and onActivityResult each branch on it.
     */
    static final int REQUEST_IMAGE_CAPTURE = 991;
    static final int WRITE_EXTERNAL_STORAGE = 992;
    public Uri imageUri;
    //IMPOSTAZIONI
    public static boolean VisualizzaPercentuali=false;



    private FrameLayout adContainerView;
    /**
     * Counts location fixes with accuracy worse than 100 m; reset whenever a fix of at most 5000 m
     * is accepted.
     */
    public static int ambientechiuso = 0;
    /**
     * Accuracy in metres of the last fix the listener received; -1 until one arrives.
     */
    public static double accuratezza = -1;



    /**
     * -10000000 marks "no position yet": ScaricaDati downloads nothing and AggiornaIcone keeps
     * calling getLocation while both coordinates hold it.
     */
    public static double latitudine=-10000000;
    public static double longitudine=-10000000;

    /**
     * Last accepted device fix, kept even while a searched place is shown, so RimettiGPS can
     * switch back without waiting for a new fix.
     */
    public static double latitudine_gps=-10000000;
    public static double longitudine_gps=-10000000;

    /**
     * Displayed AQI: qualita.Aqi plus the stored random offset; -100 until data arrives, and any
     * negative value shows as "--".
     */
    public static int qFitt=-100;
    /**
     * Air record shared with other screens; replaced by cache loads, download callbacks and city
     * changes, and its missing pollutant percentages are filled in by ImpostaValoriDettagli.
     */
    public static QualitaAria qualita;



    /**
     * Ticks left before interstitial2 is reloaded by AggiornaIcone; 0 triggers a load and -1 means
     * idle.
     */
    public static int nRicaricaInterstitial2_default = 30;
    public static int nRicaricaInterstitial2;


    public static boolean isInternetOK = false;
    public static boolean isDebug = false;
    public static boolean isResettaTutto = false;
    public static boolean isVisualizzatoGiaUnaVolta = false;
    public static boolean isVisualizzaAQIDopoInterstitial = false;
    /**
     * True from the moment the interstitial is shown until it is dismissed, so
     * VisualizzaInterstiziale never shows a second one on top.
     */
    public static boolean isInVisualizzazione = false;
    public static boolean isInterstizialeVisualizzato = false;



    /**
     * When false, the banner and both interstitial loaders return at once.
     */
    public static boolean isFree = true;
    /**
     * Switches the ad loaders to fixed unit ids.
     */
    public static boolean isBannerTest = false;
    /**
     * One-shot flag: the next ScaricaDati clears it and downloads AQI and weather regardless of
     * elapsed time or distance.
     */
    public static boolean isForzaDownload = false;
    private static int contatore_dett = 0;



    public static boolean isGPSEnabled = false;
    public static boolean isNetworkEnabled = false;
    /**
     * True when the displayed place is the saved favorite; the photo button then stays enabled and
     * the star shows as on.
     */
    public static boolean isPreferito=false;
    /**
     * Set from outside this class; the next AggiornaIcone clears it and calls RimettiGPS.
     */
    public static boolean isRimettiGPSdaImpostazioni = false;


    private GifDrawable gifDrawable;

    /**
     * setupGps must create locationListener before getLocation registers it with the providers.
     */
    LocationManager lm;
    LocationListener locationListener;

    /**
     * Last screen id passed to LanciaMaschera; VisualizzaInterstiziale sets it to -1 when an ad is
     * shown.
     */
    public static int mascheradacaricare=0;



    public static String idBanner = "YOUR_ADMOB_BANNER_ID";
    /**
     * Ad unit LoadBanner uses when isBannerTest is false.
     */
    public static String BannerdID = idBanner;




    /**
     * Reset to 0 by every location callback that is not ignored.
     */
    public static  int secondiSenzaCambioLocation=0;



    /**
     * Ticks left before the location permission request; it stops counting while the request is on
     * screen, and getLocation sets it back to 5 when permission is still missing.
     */
    public int timeCheckGpsPermission = 5;
    public boolean mascheraPermessoGpsInVisualizzazione = false;
    /**
     * Ticks until the next interstitial: the first comes after 30 ticks (about 150 s), later ones
     * every LoadInterstiziale_timer_default ticks (60, about 5 minutes).
     */
    public int LoadInterstiziale_timer = 30;
    public int LoadInterstiziale_timer_default =60;


    /**
     * mTimer drives AggiornaIcone every 5 s; mTimerSpegniAnim runs the 100 ms fade of the gif and
     * is set back to null when the fade ends.
     */
    private Timer mTimer = null;
    private Timer mTimerSpegniAnim = null;



    /**
     * Place chosen in the search screen; read in onActivityResult for request code 19.
     */
    public static CittaClass CittaRicercata;

    /**
     * Set in onCreate; every static settings helper and several callbacks go through it, so none
     * of them may run before onCreate.
     */
    public static Context contesto;
    public static boolean EscidaApp = false;


    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;

    /**
     * Written by hasGPSDevice each time getLocation checks for a GPS provider.
     */
    public static boolean isSensoreGpsEnabled = false;



    /**
     * Both handlers are created with the activity on the UI thread, so tasks that Timer threads
     * post to them run where views may be touched.
     */
    private Handler mHandler = new Handler();
    private Handler mHandlerSpegniAnim = new Handler();

    /**
     * Ticks left before TW_Info returns to the default hint; 0 means nothing is pending.
     */
    private int testoInfo = 0;
    /**
     * tempoAnimazione counts down from 20 after a gif starts; at 12 the fade begins, so a gif
     * shows for 8 ticks (about 40 s) and can restart only once the counter is back at 0, about
     * every 100 s.
     */
    private int tempoAnimazione = 0;
    private int tempoAnimazione_default = 20;
    private int tempoAnimazione_spegniAnim = 12;



    /**
     * Gif id last derived from qFitt; the Lottie animation and icon visibility are refreshed only
     * when this id changes.
     */
    private int old_imgGif = -100;
    private AdView adView;
    /**
     * mInterstitialAd is shown by the tick countdown; interstitial2 is handed to other screens
     * through their static fields before they start.
     */
    private InterstitialAd mInterstitialAd;
    private InterstitialAd interstitial2;

    /**
     * Static reference to this activity, used as the host when showing the interstitial.
     */
    public static Activity activity;
    private ConsentInformation consentInformation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // contesto and activity must be set before anything else, since the settings helpers and
        // the ad show call read them.
        contesto = this;
        activity= this;

        // Set tag for under age of consent. false means users are not under age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        // The consent update is asynchronous: its success callback may show a form and then start
        // the ads SDK, while onCreate carries on below.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // The consent information state was updated.
                    // Loads a consent form. Must be called on the main thread.
                    UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                            MainActivity.this,
                            loadAndShowError -> {
                                if (loadAndShowError != null) {
                                    // Consent gathering failed.
                                    Log.w(TAG, String.format("%s: %s",
                                            loadAndShowError.getErrorCode(),
                                            loadAndShowError.getMessage()));
                                }
                                // Ads start only if, after the form step, consent allows requests;
                                // this may run after the synchronous check further down already
                                // started them.
                                if (consentInformation.canRequestAds()) {
                                    initializeMobileAdsSdkGoogle();
                                }

                            }
                    );


                },
                requestConsentError -> {
                    // Consent gathering failed.
                    Log.w(TAG, String.format("%s: %s",
                            requestConsentError.getErrorCode(),
                            requestConsentError.getMessage()));
                });



        // Ads load and the ad SDKs start only when consent allows it.
        if (consentInformation.canRequestAds()) {
            // canRequestAds here reflects consent stored in earlier sessions, so on a first run
            // this block is skipped and only the callback above starts the SDK.
            initializeMobileAdsSdkGoogle();



            // interstitial2 is loaded early because the settings, info, search, details and photo
            // screens receive it.
            CaricaInterstiziale2();

            AppLovinSdk.initializeSdk(contesto);
            // AppLovin is told that consent is given and that the user is age-restricted.
            AppLovinPrivacySettings.setHasUserConsent(true, contesto);
            AppLovinPrivacySettings.setIsAgeRestrictedUser(true, contesto);

            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
        }


        //Initialize Geocode api key
        Places.initialize(getApplicationContext(), API_KEY_GOOGLE);
        // Places is initialized just above, so this second call runs only if that one did not take
        // effect.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), API_KEY_GOOGLE);

        }


        // Anything but "OK", including the empty default, opens the tutorial, whose result
        // (request code 10) starts AvviaBloccoEsecuzione; otherwise the main block starts at once.
        String valTutorial = CaricaImpostazioni("Tutorial");

        if (!valTutorial.equals("OK")){
            CaricaTutorial();
        } else {
            AvviaBloccoEsecuzione();
        }


        // The native ad is stored in Exit.nativeAd for the exit screen and loads whichever branch
        // ran above.
        loadNativeAd();

    }

    /**
     * Starts the ads SDK and, once initialization finishes, logs each adapter's description and
     * latency; it is called from both consent paths in onCreate.
     */
    private void initializeMobileAdsSdkGoogle() {
        /*Inizializzazione Sdk Admob*/
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("AirQuality", String.format(
                            "Adapter name: %s, Description: %s, Latency: %d",
                            adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });
    }


        /**
         * Starts the main screen work. The order matters: stored download stamps load first so
         * ScaricaDati compares against them, setupGps creates the listener before updates are
         * requested, and listeners are wired before the timer's first tick redraws.
         */
        public void AvviaBloccoEsecuzione(){

        InizializzaDatiOld();
        setupGps();
        InizializzaEventi();
        // The protected-apps prompt is checked on each start until the user accepts it, which
        // stores "OK" under "huawei".
        String valhuawei = CaricaImpostazioni("huawei");
        if (!valhuawei.equals("OK")) {
            ifHuaweiAlert();
        }

        //controlloVoto ogni 10 esecuzioni
        String val1 = CaricaImpostazioni("isVotato");
        // Launch counter; a missing key reads as -10000, which Math.max turns into 0.
        float val_esecuzioni = Math.max(0, CaricaImpostazioniFloat("ValEsecuzioni"));

        LinearLayout LLHuawei = (LinearLayout) findViewById(R.id.LayoutHuawei);


        // The rating popup never opens while the protected-apps prompt is visible.
        if (LLHuawei.getVisibility() == View.GONE) {

            if (!val1.equals("OK")) {
                int val1_int = (int) val_esecuzioni;
                // Opens on a launch whose stored count ends in 9: with 9 stored the popup shows
                // and 10 is saved; with 10 stored nothing shows.
                int div = val1_int % 10;
                if (div == 9) ApriVota();
            }
        }
        val_esecuzioni = val_esecuzioni + 1;

        SalvaImpostazioniFloat("ValEsecuzioni", val_esecuzioni);
        LoadBanner();

        // The tick-driven interstitial is loaded only once the saved count reaches 20, that is
        // when 19 or more launches were stored before.
        if (val_esecuzioni >= 20.0f) {
            CaricaInterstiziale();
        }

        // A saved favorite replaces the device position at start: it is shown in search mode with
        // a forced download, and location fixes are ignored.
        String usaPref = CaricaImpostazioni("UsaPreferito");
        if (usaPref.equals("OK")) {
            String valLatitudine = CaricaImpostazioni("PreferitoLatitudine");
            String valLongitudine = CaricaImpostazioni("PreferitoLongitudine");
            String valNomeCitta = CaricaImpostazioni("PreferitoNomeCitta");

            double val_lat = Uty.ConvertToDouble(valLatitudine);
            double val_lon = Uty.ConvertToDouble(valLongitudine);
            String val_Citta = "" + valNomeCitta;
            // The favorite is applied only when neither stored coordinate converts to -100 and a
            // name was stored.
            if ((val_lat != -100) && (val_lon != -100) && (val_Citta.length() > 0)) {

                isPreferito = true;
                isOnSearch = true;
                isForzaDownload = true;
                isPrelevaTramiteGPS = false;
                if (qualita == null) qualita = new QualitaAria();
                qualita.Aqi = -100;
                latitudine = val_lat;
                longitudine = val_lon;
                NomeRicerca = val_Citta;
            }
        }

        // Cached air data for the chosen coordinates is shown before any download, replacing the
        // -100 placeholder set above.
        qualita = Uty.CaricaUltimaAria(latitudine, longitudine);

        Uty.CaricaMeteo(latitudine, longitudine);
        Uty.CaricaMeteoForecast(latitudine, longitudine);
        //Aggiorna tutto ogni 5 secondi

        if (mTimer != null) {
            mTimer.cancel();
        } else {
            // recreate new
            mTimer = new Timer();
        }
        // Initial delay 0 runs the first tick at once, then one every 5000 ms.
        mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, 5000);
        UpdateWidget();

    }


    /**
     * Request code 10 makes onActivityResult start AvviaBloccoEsecuzione when the tutorial closes.
     */
    protected void CaricaTutorial(){
        Intent intent = new Intent(getBaseContext(), ffz.it.airquality.Tutorial .class);
        startActivityForResult(intent,10);
    }


    /**
     * Returns the stored AQI offset truncated toward zero; a missing key gives -10000, but
     * AggiornaIcone calls ModificaAleatorio first, which clamps and saves a value.
     */
    public static int CaricaAleatorio() {

        float valAleatorio = CaricaImpostazioniFloat("Aleatorio");
        return (int)  valAleatorio;

    }


    public void SalvaAleatorio(float val_da_salvare) {
        SalvaImpostazioniFloat("Aleatorio",  val_da_salvare);

    }


    /**
     * Moves the stored offset by a small random step and returns it as an int. Example: stored
     * 1.25, draws 3 and 0 give a step of +0.3, so 1.55 is saved and 1 returned. A missing key
     * (-10000) plus any step clamps to -4.
     */
    public int ModificaAleatorio() {

        float valAleatorio = CaricaImpostazioniFloat("Aleatorio");
        //Cambia valore da -4 a +4
        //formula: genera 2 interi casuali tra 0 e 3: agg = (primo random - secondo random)/10
        //Se sommaaleatorio maggiore di 4 --> riporta a 4
        //Se sommaaleatorio minore di -4 --> riporta a -4
        Random rand = new Random();
        int floatdec1 = rand.nextInt(4); // Integer between 0 and 4 (exclusive)
        int floatdec2 = rand.nextInt(4); // Integer between 0 and 4 (exclusive)
        float sommaaleatorio = (floatdec1-floatdec2)/10.0f;
        sommaaleatorio = valAleatorio + sommaaleatorio;
        if(sommaaleatorio > 4) sommaaleatorio = 4;
        if(sommaaleatorio < -4) sommaaleatorio = -4;

        SalvaAleatorio(sommaaleatorio);

        return (int)sommaaleatorio;


    }

    /**
     * Wires every click listener of the main layout; screens opened here receive interstitial2
     * through a static field before they start, and their results come back to onActivityResult by
     * request code.
     */
    public void InizializzaEventi(){
        ImageView ButtSetting =(ImageView)findViewById(R.id.ButtSetting);
        ButtSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The settings screen returns with code 16, which has no branch in
                // onActivityResult.
                Impostazioni.interstitial = interstitial2;
                Intent intent = new Intent(getBaseContext(),ffz.it.airquality.Impostazioni .class);
                startActivityForResult(intent,16);

            }
        });




        //Vota App
        ImageView ImgVotaApp = (ImageView)findViewById(R.id.ImgVotaApp);
        ImgVotaApp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping rate stores isVotato, so the launch-count popup in AvviaBloccoEsecuzione
                // is not opened again.
                SalvaImpostazioni("isVotato", "OK");
                ChiudiVota();
                String urltot = "https://play.google.com/store/apps/details?id="+urlVota;
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urltot));
                startActivity(browserIntent);

            }
        });

        ImageView imgClose = (ImageView)findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ChiudiVota();

            }
        });


        android.widget.TextView twPA = (TextView)findViewById(R.id.TWProteggiaApp);
        twPA.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Accepting opens the protected-apps screen, hides the prompt and stores "OK" so
                // it is not offered again; "not now" below only hides it for this run.
                huaweiProtectedApps();
                LinearLayout LLHuawei = (LinearLayout)findViewById(R.id.LayoutHuawei);
                LLHuawei.setVisibility(View.GONE);
                SalvaImpostazioni("huawei","OK");

            }
        });


        android.widget.TextView twNA = (TextView)findViewById(R.id.TWNonAdesso);
        twNA.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LinearLayout LLHuawei = (LinearLayout)findViewById(R.id.LayoutHuawei);
                LLHuawei.setVisibility(View.GONE);
            }
        });

        ImageView ButtScattaFoto =(ImageView) findViewById(R.id.ButtScattaFoto);
        ButtScattaFoto.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Permissions are asked one at a time: camera first, then storage below Q; each
                // grant returns through onRequestPermissionsResult, which clicks this button again
                // to continue.
                if (ActivityCompat.checkSelfPermission(contesto, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Permission is not granted
                    ActivityCompat.requestPermissions((Activity) contesto,
                            new String[]{Manifest.permission.CAMERA},
                            REQUEST_IMAGE_CAPTURE);
                }else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ActivityCompat.checkSelfPermission(contesto, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

                    // Permission is not granted
                    ActivityCompat.requestPermissions((Activity)contesto,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            WRITE_EXTERNAL_STORAGE);
                }else{
                    // Photos are taken only for the device position or the favorite; AggiornaIcone
                    // dims this button in the other case.
                    if ((!isOnSearch) || (isPreferito)) {
                        LanciaMaschera(1);
                    }

                }

            }
        });



        ImageView IMGGps =(ImageView) findViewById(R.id.imgGps);
        IMGGps.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Returns the display to the device position and sets the stored
                // MinutiProssimoLancioWorker value to 0.
                RimettiGPS();
                SalvaImpostazioniFloat("MinutiProssimoLancioWorker", 0.0f);
            }
        });


        ImageView IMGPreferiti =(ImageView) findViewById(R.id.imgPreferiti);
        IMGPreferiti.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Already the favorite: nothing to store.
                if(isPreferito) {
                    return;
                }
                ((ImageView) findViewById(R.id.imgPreferiti)).setImageResource(R.drawable.preferiti_on);

                SalvaImpostazioniFloat("MinutiProssimoLancioWorker", 0.0f);

                // Coordinates and NomeRicerca are stored as strings that AvviaBloccoEsecuzione
                // converts back on the next start.
                SalvaImpostazioni("UsaPreferito","OK");
                SalvaImpostazioni("PreferitoLatitudine",latitudine +"");
                SalvaImpostazioni("PreferitoLongitudine",longitudine +"");
                SalvaImpostazioni("PreferitoNomeCitta", NomeRicerca + "");


                isPreferito = true;
                ApriPopUp("Impostato Preferito",getResources().getString(R.string.Preferito_desc),"OK");
            }
        });


        LinearLayout LLqual = (LinearLayout)findViewById(R.id.LLQualita);
        LLqual.setOnClickListener(new LinearLayout.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the details hint and records it as seen before opening the info screen.
                LinearLayout LL_pop_dettagli = (LinearLayout) findViewById(R.id.LL_Pop_Dettagli);

                LL_pop_dettagli.setVisibility(View.INVISIBLE);
                SalvaImpostazioni("DettagliVisti", "OK");

                    Info.interstitial = interstitial2;
                    Intent intent = new Intent(getBaseContext(), ffz.it.airquality.Info .class);
                    startActivityForResult(intent, 16);
            }
        });


        LinearLayout LLGrafico = (LinearLayout)findViewById(R.id.Grafico);
        LLGrafico.setOnClickListener(new LinearLayout.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A one-tick hint: AggiornaIcone runs at once, drops testoInfo to 0 and puts the
                // default text back in TW_Info.
                testoInfo = 1;
                AggiornaIcone();
            }
        });



        LinearLayout LLCerca = (LinearLayout)findViewById(R.id.LLCerca);
        LLCerca.setOnClickListener(new LinearLayout.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                Ricerca.interstitial = interstitial2;
                Intent intent = new Intent(getBaseContext(), ffz.it.airquality.Ricerca.class);
                startActivityForResult(intent,19);

            }
        });

        ImageView imgAll = (ImageView)findViewById(R.id.imgAllergia);
        imgAll.setOnClickListener(new ImageView.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
              // Shows the tip for the current level; testoInfo 2 keeps it until the second
              // following tick, 5 to 10 s, when AggiornaIcone restores the hint.
              TextView TW_Info = (TextView)findViewById(R.id.TW_Info);
              TW_Info.setText(getText(R.string.icon_allergie)+" "+getText(Uty.getTxtAllergieInfo()));
              testoInfo = 2;
          }
        });


        ImageView imgbam = (ImageView)findViewById(R.id.imgBambini);
        imgbam.setOnClickListener(new ImageView.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TextView TW_Info = (TextView)findViewById(R.id.TW_Info);
                TW_Info.setText(getText(R.string.icon_sensibili)+" "+getText(Uty.getTxtBambiniInfo()));
                testoInfo = 2;
            }
        });


        ImageView imgsport = (ImageView)findViewById(R.id.imgSport);
        imgsport.setOnClickListener(new ImageView.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                TextView TW_Info = (TextView)findViewById(R.id.TW_Info);
                TW_Info.setText(getText(R.string.icon_sport)+" "+getText(Uty.getTxtSportInfo()));
				testoInfo = 2;
            }
        });



        // The four value tiles and the power-saving area all open the details screen.
        LinearLayout LLVal1 = (LinearLayout)findViewById(R.id.LLVal1);
        LLVal1.setOnClickListener(new LinearLayout.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                CaricaMascheraDettagli();

            }
        });

        LinearLayout LLVal2 = (LinearLayout)findViewById(R.id.LLVal2);
        LLVal2.setOnClickListener(new LinearLayout.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CaricaMascheraDettagli();
            }
        });

        LinearLayout LLVal3 = (LinearLayout)findViewById(R.id.LLVal3);
        LLVal3.setOnClickListener(new LinearLayout.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CaricaMascheraDettagli();
            }
        });

        LinearLayout LLVal4 = (LinearLayout)findViewById(R.id.LLVal4);
        LLVal4.setOnClickListener(new LinearLayout.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CaricaMascheraDettagli();
            }
        });


        LinearLayout risparmio = (LinearLayout)findViewById(R.id.RisparmioEnergetico);
        risparmio.setOnClickListener(new LinearLayout.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                CaricaMascheraDettagli();
            }
        });

    }

    /**
     * Switches the display back to the device position; posting to the main looper keeps the view
     * changes on the UI thread whichever thread calls it.
     */
    public void RimettiGPS(){

        (new Handler(MainActivity.contesto.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                ((ImageView) findViewById(R.id.imgGps)).setVisibility(View.GONE);
                MainActivity.SalvaImpostazioni("UsaPreferito", "NO");
                isPreferito=false;
                isPrelevaTramiteGPS = true;
                MainActivity.isOnSearch=false;
                // No device fix recorded yet: restart the location lookup; otherwise reuse the
                // last accepted fix and store it as UltimaPosizione.
                if(!((latitudine_gps>-10000000) && (longitudine_gps>-10000000))){
                    setupGps();
                } else {
                    latitudine =  latitudine_gps;
                    longitudine =  longitudine_gps;
                    MainActivity.SalvaImpostazioni("UltimaPosizione", Uty.ComponiDatiPosizione(latitudine+"" ,longitudine+""));


                }



                // Clearing the precise name lets TWCitta fall back to the cached record's name
                // until a new one arrives.
                WebService.NomeCittaPrecisa="";


                // Cached data for the device position is shown at once; its name goes to
                // WebService.NomeCitta_OW when one is present.
                MainActivity.qualita = Uty.CaricaUltimaAria(latitudine, longitudine);
                if((MainActivity.qualita!=null) && (MainActivity.qualita.Nome!=null)&&(MainActivity.qualita.Nome!="")){
                    WebService.NomeCitta_OW = MainActivity.qualita.Nome;
                }

                Uty.CaricaMeteo(latitudine, longitudine);

                // Forces the pie charts to be rebuilt on the redraw below.
                MainActivity.isDettagliAggiornati = false;

                ((ImageView) findViewById(R.id.imgPreferiti)).setVisibility(View.GONE);


                MainActivity.this.AggiornaIcone();
            }
        });



    }


    /**
     * Hands interstitial2 to the details screen and opens it; its result (code 15) has no branch
     * in onActivityResult.
     */
    public void CaricaMascheraDettagli(){


         Dettagli.interstitial = interstitial2;
                    Intent intent = new Intent(getBaseContext(), ffz.it.airquality.Dettagli .class);
                    startActivityForResult(intent,15);



    }


    /**
     * Switches the display to a searched place: coordinates and name come from cc, location fixes
     * stop moving the display, and isForzaDownload makes the next ScaricaDati fetch regardless of
     * elapsed time.
     */
    public void AggiornaLuogoConCitta(CittaClass cc)

    {



        isForzaDownload = true;
        isPrelevaTramiteGPS = false;
        isOnSearch = true;
        qualita = new QualitaAria();
        // Aqi -100 marks "no data": ImpostaValoriDettagli then zeroes every pollutant, and qFitt
        // (at most -96 with the offset) shows as "--" until the download callback replaces
        // qualita.
        qualita.Aqi = -100;
        latitudine =  cc.latitude;
        longitudine =  cc.longitude;
        NomeRicerca = cc.name;

        isPreferito = false;
        ((ImageView) findViewById(R.id.imgPreferiti)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.imgGps)).setVisibility(View.GONE);

        // Weather strings are cleared so values of the previous place are not shown for the new
        // one.
        WebService.Temperatura_Forecast ="";
        WebService.Temperatura_OW="";
        WebService.Umidita_Forecast="";
        WebService.Umidita_OW="";

        // Charts are rebuilt at once from the cleared record, then the screen redraws.
        ImpostaValoriDettagli();
        AggiornaIcone();



    }

    /**
     * Static variant that switches back to the device position without touching views; the -100
     * placeholder and the forced download make the next tick refetch for the GPS coordinates.
     */
    public static void InizializzaValoriAttivaGpsDaImpostazioni(){
        isForzaDownload = true;
        isPrelevaTramiteGPS = true;
        isOnSearch = false;
        if (qualita == null) qualita = new QualitaAria();
        qualita.Aqi = -100;
        latitudine =  latitudine_gps;
        longitudine =  longitudine_gps;

        WebService.Temperatura_Forecast ="";
        WebService.Temperatura_OW="";
        WebService.Umidita_Forecast="";
        WebService.Umidita_OW="";
        WebService.NomeCittaPrecisa="";
        qualita.Nome="";

    }



    /**
     * Package id appended to the store page address when the rating icon is tapped.
     */
    public static String urlVota = "ffz.it.airquality";




    /**
     * Shows the rating popup and its text; ChiudiVota hides both again.
     */
    public void ApriVota(){
        LinearLayout LLPop = (LinearLayout)findViewById(R.id.LLVotaPop);
        LLPop.setVisibility(View.VISIBLE);
        TextView TWVota =  (TextView)findViewById(R.id.TWVotaApp);
        TWVota.setVisibility(View.VISIBLE);

    }

    public void ChiudiVota(){
        LinearLayout LLPop = (LinearLayout)findViewById(R.id.LLVotaPop);
        LLPop.setVisibility(View.GONE);
        TextView TWVota =  (TextView)findViewById(R.id.TWVotaApp);
        TWVota.setVisibility(View.GONE);

    }




    /**
     * Shows testo through MyDialog.
     */
    public void ApriPopUp(String titolo, String testo, String okbtn){
        MyDialog md = new MyDialog();
        md.showDialog(MainActivity.this, testo);
    }




    public static final int ACCESS_BACKGROUND_LOCATION = 1;
    public static final int ACCESS_FINE_LOCATION = 12345;
    /**
     * Request code of every location permission request; onRequestPermissionsResult reads the
     * coarse and background grants under it.
     */
    public static final int REQUEST_CODE_PERMISSIONS = 101;



    /**
     * Decides each tick whether to download and what: AQI is refetched when the position moved, 60
     * minutes passed, no record exists or a download is forced; weather alone after 30 minutes.
     * Example: last AQI at minute 1000, weather at 1010, now 1045, same place: no AQI fetch, but
     * 35 minutes since the weather so it is fetched.
     */
    public void ScaricaDati(){
        try {


	 // Debug label with the minutes since the last AQI and weather downloads.
	 TextView labdebug_aqi = (TextView)findViewById(R.id.labDebug);
		int tempoaqi = Uty.getTimeTotaleMinuti_int()-minutiUltimoDownload_aqi;
		labdebug_aqi.setText("Tempo U.D. aqi="+tempoaqi+"\n"+"Tempo U.D. meteo="+(Uty.getTimeTotaleMinuti_int()-minutiUltimoDownload_Meteo));
            // No position yet: nothing to download.
            if((latitudine==-10000000) && (longitudine==-10000000)){
                return;
            }

            checkMemOgni--;
//LOGICHE DI AGGIORNAMENTO QUALITA'
            QualitaAria aria_mem = null;

            // Every checkMemOgni_default calls the cached record is reread; only on those calls
            // can a valid record suppress the AQI download below.
            if(checkMemOgni <=0){
                checkMemOgni = checkMemOgni_default;

                aria_mem = Uty.CaricaUltimaAria(latitudine, longitudine);
            }


            boolean isDistanzaTrascorsa = false;
            boolean isValidData = false;
            boolean isRichiamareMeteoAqi = false;
            boolean isRichiamareMeteo = false;


            // When the cache was reread this call and the current qualita reports valid data, the
            // AQI download is skipped.
            if((aria_mem!=null) && (qualita!=null)){
                if(qualita.isValidData()){ //visualizzo subito
                    isValidData = true;
                    Log.e("scaricadati", "non serve nome="+qualita.Nome+ " aqi="+qualita.Aqi );
                }

            }

            // More than 1 degree in either coordinate counts as a new place; from latitude 45.2 to
            // 46.5 the difference of 1.3 triggers a fetch.
            isDistanzaTrascorsa = (  (Math.abs(latitudine - old_lat )> 1 ) || (Math.abs(longitudine - old_long )> 1 ));
            if((Uty.getTimeTotaleMinuti_int()-minutiUltimoDownload_aqi)>60) isDistanzaTrascorsa =true; //Ogni 60 minuti
            isRichiamareMeteoAqi = isDistanzaTrascorsa;

            if((Uty.getTimeTotaleMinuti_int()-minutiUltimoDownload_Meteo)>30 || (Uty.getTemperatura(false,false)=="--")) isRichiamareMeteo =true; //Ogni 30 minuti


            if(qualita ==null) isRichiamareMeteoAqi =true;

            // A forced download also sets WebService.isForzaMeteo and is consumed here, so it
            // applies to one tick only.
            if(isForzaDownload){
                isForzaDownload = false;
                isRichiamareMeteoAqi =true;
                WebService.isForzaMeteo = true;
            }

            // Neither AQI nor weather is due: leave.
            if(!((isRichiamareMeteoAqi) || (isRichiamareMeteo))){
                return;
            }

            if(isRichiamareMeteoAqi && (!isValidData) ){  //download aqi
                // The callback accepts only a record with Aqi above 0; it then saves the position
                // and minute stamp, replaces qualita and posts a redraw with chart rebuild to the
                // main looper, so view updates stay on the UI thread.
                WebService.getQuality(contesto, latitudine, longitudine, !isOnSearch, new OperazioneCompletataResult() {
                    @Override
                    public void EseguiCallBack(QualitaAria _qualita) {
                        if ((_qualita != null) && (_qualita.Aqi > 0)) {
                            // Only the AQI stamp is saved; -1 leaves the weather stamp unchanged.
                            SalvaDatiOld(latitudine, longitudine, Uty.getTimeTotaleMinuti_int(), -1);
                            qualita = _qualita;
                            Log.e("CALLBACK", "CallBack qualita=" + qualita.Nome + ",aqi=" + qualita.Aqi);

                            (new Handler(MainActivity.contesto.getMainLooper())).post(new Runnable() {
                                @Override
                                public void run() {

                                    isDettagliAggiornati=false;
                                    MainActivity.this.AggiornaIcone();
                                }
                            });

                        }
                    }
                });
            } else if(isRichiamareMeteo){ //downlod solo meteo OWM

                // Weather only; the AQI record stays as it is.
                WebService.getMeteoOW(latitudine, longitudine, !isOnSearch);
            }
        } //TRY
        catch(Exception e){

        }

    }


    /**
     * Writes the download position and minute stamps, skipping each sentinel (coordinates at
     * -10000000 or below, minutes 0 or below), then reloads the static copies so ScaricaDati sees
     * them at once. The stored coordinates are read from latitudine/longitudine; lat and lon only
     * decide whether each is written.
     */
    public static void SalvaDatiOld(double lat, double lon, int minutiAqi, int minutiMeteo){
        if(lat>-10000000){
            SalvaImpostazioniFloat("old_lat", (float)latitudine);
        }
        if(lon>-10000000){
            SalvaImpostazioniFloat("old_long", (float)longitudine);
        }

        if(minutiAqi>0) SalvaImpostazioniFloat("minutiUltimoDownload_aqi", minutiAqi);
        if(minutiMeteo>0) SalvaImpostazioniFloat("minutiUltimoDownload_Meteo", minutiMeteo);

        InizializzaDatiOld();

    }


    /**
     * Copies stored values into the static fields; missing keys read as -10000, so right after a
     * fresh install the distance and minute differences are large and the first ScaricaDati
     * fetches.
     */
    public static void InizializzaDatiOld(){
        old_lat = CaricaImpostazioniFloat("old_lat");
        old_long = CaricaImpostazioniFloat("old_long");
        minutiUltimoDownload_aqi =(int)CaricaImpostazioniFloat("minutiUltimoDownload_aqi");
        minutiUltimoDownload_Meteo =(int)CaricaImpostazioniFloat("minutiUltimoDownload_Meteo");

    }

    /**
     * False while a search or favorite is shown; MyLocationListener ignores every fix then.
     */
    public static boolean isPrelevaTramiteGPS = true;

    /**
     * One redraw tick, run every 5 s by the timer and also directly after user actions. It
     * advances the counters, calls ScaricaDati, then fills the views from qualita; with no record
     * it only sets the air animation for qFitt and stops.
     */
    private void AggiornaIcone(){

        nContatore++;
        // Every third call toggles between percentages and concentrations, about every 15 s with
        // the timer alone.
        if(nContatore==3){
            nContatore = 0;
            VisualizzaPercentuali = !VisualizzaPercentuali;
            isDettagliAggiornati = false;
        }

        // Keeps asking for a location on each tick until one is known.
        if((latitudine==-10000000) && (longitudine==-10000000)){
          getLocation();
        }

        LoadInterstiziale_timer--;

        if((LoadInterstiziale_timer<=0)){
            LoadInterstiziale_timer = LoadInterstiziale_timer_default;
            VisualizzaInterstiziale();

        }


    if((isRimettiGPSdaImpostazioni)
    ){
        isRimettiGPSdaImpostazioni = false;
        RimettiGPS();
    }


    // Dimmed to 0.1 alpha in exactly the case where the photo button's click handler takes no
    // photo.
    ImageView ButtScattaFoto =(ImageView)findViewById(R.id.ButtScattaFoto);

    if((isOnSearch) && !(isPreferito)) {
        ButtScattaFoto.setAlpha(.1f);
    } else {
        ButtScattaFoto.setAlpha(1f);
    }


    Uty.isNotteOra = Uty.isNotte(WebService.TramAlba);
    // The offset moves by at most 0.3 per tick, so the shown AQI drifts slowly within ±4 of the
    // real one.
    ModificaAleatorio();

    // Stored "OK" becomes the conversion flag passed to Uty.getTemperatura below.
    String valMisureAnglosassoni = CaricaImpostazioni("Setting_MisureAnglosassoni");

    boolean isConversione = false;
    if(valMisureAnglosassoni.equals("OK")) isConversione=true;
    else isConversione =false;


    if(testoInfo>0){
        testoInfo--;
        if(testoInfo == 0){
            TextView TW_Info = (TextView)findViewById(R.id.TW_Info);
            TW_Info.setText(getText(R.string.CliccaDettagli));
        }
    }


    // Counts down only while the prompt is not showing; at 0 the request fires once, and the flag
    // then holds the counter there until getLocation resets both.
    if((timeCheckGpsPermission>=0)) {

        if(!mascheraPermessoGpsInVisualizzazione){
            timeCheckGpsPermission--;
        }
    }

    if((timeCheckGpsPermission == 0) && (!mascheraPermessoGpsInVisualizzazione)){

        mascheraPermessoGpsInVisualizzazione = true;
        requestLocationPermission(contesto);
    }

    ScaricaDati();

    // Without a record only the air animation for qFitt is set; old_imgGif is updated so a later
    // tick reloads the animation only if the gif id differs.
    if(qualita==null){
        LottieAnimationView lac = (LottieAnimationView)findViewById(R.id.AnimazioneQualita);
        String idimg = Uty.getImgLottieFromValue(qFitt);
        lac.setAnimation(idimg);
        lac.playAnimation();
        old_imgGif = Uty.getImgGifFromValue(qFitt);
        return;
    }



    // Example: Aqi 42 with a stored offset of -2.7 gives CaricaAleatorio -2 and qFitt 40.
    qFitt = qualita.Aqi + CaricaAleatorio();

    int val1 = Uty.getImgGifFromValue(qFitt);


        // Animation and icon visibility change only when qFitt falls into a different gif id, not
        // on every tick.
        if(val1!=old_imgGif){

        LottieAnimationView lac = (LottieAnimationView)findViewById(R.id.AnimazioneQualita);
        String idimg = "";
        if(qFitt>0){
            //Ricerca preferiti
            ImageView imPr = (ImageView) findViewById(R.id.imgPreferiti);


            // In search mode both the star (on or off) and the back-to-GPS icon show; for the
            // device position both are hidden.
            if(isOnSearch){
                imPr.setVisibility(View.VISIBLE);
                if((!isPreferito))  ((ImageView) findViewById(R.id.imgPreferiti)) .setImageResource(R.drawable.preferiti);
                else {
                    ((ImageView) findViewById(R.id.imgPreferiti)).setImageResource(R.drawable.preferiti_on);
                }

                ((ImageView) findViewById(R.id.imgGps)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) findViewById(R.id.imgGps)).setVisibility(View.GONE);
                imPr.setVisibility(View.GONE);
            }
        }
        idimg = Uty.getImgLottieFromValue(qFitt);
        lac.setAnimation(idimg);
        lac.playAnimation();

        old_imgGif = val1;

    }


//TW QUALITA'
    android.widget.TextView TWAqi = (TextView)findViewById(R.id.TWAqi);
    android.widget.TextView TWStatoQualita = (TextView)findViewById(R.id.TWStatoQualita);
    android.widget.TextView TWlabAqi = (TextView)findViewById(R.id.TwlabAqi);


    ImageView imageInfo = (ImageView)findViewById(R.id.imgInfo);

    // Below 50 or from 100 up the text is white with the light info icon; 50 to 99 uses dark text
    // and info_n. isArpa records get white text whatever qFitt is.
    if((qFitt<50) || (qFitt>=100)){
        TWAqi.setTextColor(Color.rgb(255, 255, 255));
        TWStatoQualita.setTextColor(Color.rgb(255, 255, 255));
        TWlabAqi.setTextColor(Color.rgb(255, 255, 255));
        imageInfo.setImageResource(R.drawable.info);
    } else {
        TWAqi.setTextColor(Color.rgb(48, 53, 77));
        TWStatoQualita.setTextColor(Color.rgb(48, 53, 77));
        TWlabAqi.setTextColor(Color.rgb(48, 53, 77));
        imageInfo.setImageResource(R.drawable.info_n);
    }


    if(qualita.isArpa){
        TWAqi.setTextColor(Color.rgb(255, 255, 255));
        TWStatoQualita.setTextColor(Color.rgb(255, 255, 255));
        TWlabAqi.setTextColor(Color.rgb(255, 255, 255));
        imageInfo.setImageResource(R.drawable.info);
    }


//ANIMAZIONE BOLLICINE - ROSSE ########
    boolean valAnimazioni = false;
    String valSettingAnim = CaricaImpostazioni("Setting_Animazioni");
    if (valSettingAnim.equals("OK")) {
        valAnimazioni = true;
    }


    if (tempoAnimazione > 0) tempoAnimazione--;
    GifImageView gifImageView = (GifImageView) findViewById(R.id.ImgAnimationGif);

    boolean gifNascosta = (gifImageView.getVisibility() == View.GONE);

    // Bubbles for qFitt under 30, smoke above 150, only while the gif is hidden and the animations
    // setting is "OK"; they start only once tempoAnimazione has run down to 0.
    boolean verde = ((qFitt < 30) && (gifNascosta));
    boolean rosso = ((qFitt > 150) && (gifNascosta));

        boolean avviaAnimazione = false;
        if ((verde) && (valAnimazioni)) {
            gifImageView.setBackgroundResource(R.drawable.bolles);
            avviaAnimazione = true;
        } else if ((rosso) && (valAnimazioni)) {
            gifImageView.setBackgroundResource(R.drawable.smoking);
            avviaAnimazione = true;
        }

    if (avviaAnimazione && (tempoAnimazione == 0) && (valAnimazioni)) {
        gifImageView.setVisibility(View.VISIBLE);
        tempoAnimazione = tempoAnimazione_default;
    }

    if(tempoAnimazione==tempoAnimazione_spegniAnim){
        SpegniAnimazione();
    }


//####
    if (qFitt>-1)TWAqi.setText(qFitt+"");
    else TWAqi.setText("--");

        // The label resource comes from Uty for qFitt and isArpa; -1 or a negative qFitt leaves
        // the text empty.
        int val = Uty.getQualitaLabelFromValue(qFitt, qualita.isArpa);
        if((val!=-1) && (qFitt>-1)){
            TWStatoQualita.setText(getText(val).toString().toUpperCase());
        }else{
            TWStatoQualita.setText("");
        }
        TextView twr1 = (TextView)findViewById(R.id.TW_dett_riga1);
        ImageView imgr1 = (ImageView)findViewById(R.id.imgLegRiga1);
        // Row one shows pm10, else Co2 with the co icon, else o3, taking the first whose integer
        // value is above 0; row two does the same with pm25 then no2. When a row shows "--" its
        // previous icon stays.
        if((qualita.pm10 !=null)&& (Uty.ConvertToInt32(qualita.pm10)>0)) {
            twr1.setText(qualita.pm10);
            imgr1.setImageResource(R.drawable.pm10);
        }
        else if((qualita.Co2 !=null )&& (Uty.ConvertToInt32(qualita.Co2)>0)) {
            twr1.setText(qualita.Co2);
            imgr1.setImageResource(R.drawable.co);
        }
        else if((qualita.o3 !=null )&& (Uty.ConvertToInt32(qualita.o3)>0)) {
            twr1.setText(qualita.o3);
            imgr1.setImageResource(R.drawable.o3);
        }
        else twr1.setText("--");


        TextView twr2 = (TextView)findViewById(R.id.TW_dett_riga2);
        ImageView imgr2 = (ImageView)findViewById(R.id.imgLegRiga2);


        if((qualita.pm25 !=null)&& (Uty.ConvertToInt32(qualita.pm25)>0)) {
            twr2.setText(qualita.pm25);
            imgr2.setImageResource(R.drawable.pm25);
        }
        else if((qualita.no2 !=null )&& (Uty.ConvertToInt32(qualita.no2)>0)) {
            twr2.setText(qualita.no2);
            imgr2.setImageResource(R.drawable.no2);
        }
        else  twr2.setText("--");



//TW METEO
        String temp = Uty.getTemperatura(isConversione, isOnSearch);
        ((TextView) findViewById(R.id.TWTemperatura)).setText(temp);
        String TWU = Uty.getUmidita(isOnSearch);
        ((TextView) findViewById(R.id.TWUmidita)).setText(TWU);

        TextView TW_citta = (TextView) findViewById(R.id.TWCitta);

        // The city name is taken in order from the search name, WebService.NomeCittaPrecisa and
        // qualita.Nome; NomeCitta then copies whatever the view shows.
        if (isOnSearch) {
            TW_citta.setText(NomeRicerca.toUpperCase());
        }else if((WebService.NomeCittaPrecisa!=null) &&(WebService.NomeCittaPrecisa !=""))  TW_citta.setText(WebService.NomeCittaPrecisa.toUpperCase());

        else if ((qualita != null) && (qualita.Nome != null) && (qualita.Nome !="")) {
            TW_citta.setText(qualita.Nome.toUpperCase());
        }



        NomeCitta = TW_citta.getText()+"";

        LottieAnimationView lac = (LottieAnimationView)findViewById(R.id.AnimazioneMeteo);

          // Forecast icons are used in search mode, when the current-weather source reported an
          // error or when it gave no icon; otherwise its own icon.
          if((isOnSearch) || (WebService.ErroreOW) || (WebService.Icona_OW==""))
              lac.setAnimation(Uty.getLottieAnimationMeteoFORECAST(WebService.StatoMeteo_Forecast));
          else  lac.setAnimation(Uty.getLottieAnimationMeteoOW(WebService.Icona_OW));
            lac.playAnimation();



        // The three advisory icons follow qFitt.
        ImageView img = (ImageView)findViewById(R.id.imgAllergia);
        img.setImageResource(Uty.getIDImageAllergia(qFitt));

        ImageView imgbambini = (ImageView)findViewById(R.id.imgBambini);
        imgbambini.setImageResource(Uty.getIDImageBambini(qFitt));

        ImageView imgsport = (ImageView)findViewById(R.id.imgSport);
        imgsport.setImageResource(Uty.getIDImageSport(qFitt));

        // Charts are rebuilt only when flagged, since each rebuild replays a 900 ms animation.
        if(!isDettagliAggiornati){
            ImpostaValoriDettagli();
            isDettagliAggiornati = true;
        }



        // The weather caches for the coordinates are reloaded on every tick.
        Uty.CaricaMeteo(latitudine, longitudine);
        Uty.CaricaMeteoForecast(latitudine, longitudine);

        if(isResettaTutto){
            isResettaTutto = false;

        }


        // A positive count ticks down; at 0 interstitial2 is reloaded once and the count parks at
        // -1. The field starts at 0, so the first tick loads it as well.
        if((nRicaricaInterstitial2>0)){
            nRicaricaInterstitial2--;
        }
        if((nRicaricaInterstitial2==0)){
            nRicaricaInterstitial2 =-1;
            CaricaInterstiziale2();
        }

    }


    /**
     * Resolves a resource text through the static contesto, for callers that hold no context.
     */
    public static String getTextFromResourcesID(int idImmagine){
        return contesto.getText(idImmagine).toString();
    }

//spegnim anim

class TimeSpegniCheck extends TimerTask {
    @Override
    public void run() {

        // Each 100 ms step lowers alpha by 0.05 on the UI thread; at 0 the gif is hidden, alpha
        // goes back to 0.5 for its next showing and the timer is stopped. From 0.5 the fade takes
        // about ten steps, one second.
        mHandlerSpegniAnim.post(new Runnable() {
            @Override
            public void run() {
                GifImageView gifImageView = (GifImageView) findViewById(R.id.ImgAnimationGif);
                float alzero = gifImageView.getAlpha() - .05f;
                if(alzero<=0) alzero=0f;

                gifImageView.setAlpha(alzero);
                if(alzero == 0f){
                    gifImageView.setVisibility(View.GONE);
                    gifImageView.setAlpha(.5f);
                    if(mTimerSpegniAnim != null) mTimerSpegniAnim.cancel();
                    mTimerSpegniAnim = null;
                }

            }
        });
    }
}

    /**
     * Starts the 100 ms fade task for the gif; TimeSpegniCheck cancels and clears the timer once
     * the gif is hidden.
     */
    public void SpegniAnimazione(){
        try{
            if (mTimerSpegniAnim != null) {
                mTimerSpegniAnim.cancel();
            } else {
                // recreate new
                mTimerSpegniAnim = new Timer();
            }
            mTimerSpegniAnim.scheduleAtFixedRate(new TimeSpegniCheck(), 0, 100);

        } catch(Exception e){

        }
    }


//spegni anim end


//timer aggiorna
    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {

            // Timer threads may not touch views, so each tick is posted to mHandler and runs on
            // the UI thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    AggiornaIcone();
                }
            });

        }

    }

//timer aggirna end

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Stopping the timer keeps AggiornaIcone from running after the activity is gone.
        if (mTimer != null) mTimer.cancel();
        // Not CloseGps, which asks for the permission again when it is missing.
        if (lm != null) lm.removeUpdates(locationListener);
        super.onDestroy();
    }

    @Override
    public void onPause()//onPause è richiamato anche quando si minimizza il programma!!!!
    {
        // Forces the charts to be rebuilt on the first tick after returning.
        isDettagliAggiornati = false;
        super.onPause();
    }


    /**
     * Continues the flow that asked for a permission: camera and storage grants lead back to the
     * photo button, location grants restart getLocation.
     */
    @Override
 public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

     ImageView ButtScattaFoto =(ImageView)findViewById(R.id.ButtScattaFoto);
     switch (requestCode) {
         case REQUEST_IMAGE_CAPTURE:
             if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                 if (ActivityCompat.checkSelfPermission(contesto, Manifest.permission.CAMERA)
                         != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(contesto, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                         != PackageManager.PERMISSION_GRANTED) {

                     // Permission is not granted
                     LanciaMaschera(1);
                     return;
                 } else {
                     // Clicking again lets the button's handler ask for the next missing
                     // permission or start the capture.
                     ButtScattaFoto.performClick();
                 }
             }
             break;
         case WRITE_EXTERNAL_STORAGE:
             if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                 if (ActivityCompat.checkSelfPermission(contesto, Manifest.permission.CAMERA)
                         != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(contesto, Manifest.permission.CAMERA)
                         != PackageManager.PERMISSION_GRANTED) {

                     // Permission is not granted
                     LanciaMaschera(1);
                     return;
                 } else {
                     ButtScattaFoto.performClick();
                 }
             }
             break;
         case REQUEST_CODE_PERMISSIONS:
             // A denied result is negative, since PERMISSION_DENIED is -1.
             boolean isfinegranted=false;
             boolean isbackGroundgranted=false;
             for(int i=0;i<permissions.length;i++){
                 if(permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_COARSE_LOCATION)){
                     // coarse location denied: stop checking
                     if(grantResults[i] < 0) break;
                     isfinegranted = true;
                 } else if(permissions[i].equalsIgnoreCase(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                         && grantResults[i] >= 0) {
                     isfinegranted = true;
                     isbackGroundgranted=true;
                 }

             }

             // Both helpers end in getLocation; the background grant only picks which one is
             // called.
             if(isfinegranted) {
                 if (isbackGroundgranted) {
                     handleLocationUpdates();
                 }else {
                     handleForegroundLocationUpdates();// if permission for background is denied
                 }
             }

             break;
     }

 }

 private void handleForegroundLocationUpdates(){
     getLocation();
 }
    private void handleLocationUpdates(){
    getLocation();
    }


    /**
     * Routes results by request code: 10 tutorial, 19 search, 7899 exit, the capture code and the
     * crop library's code; other codes fall through, and any exception thrown here is caught and
     * dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {
            if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // After the process is restarted the static path is empty, so it is read back from
                // the value createImageFile saved.
                if(currentPhotoPath==null) {
                    currentPhotoPath = CaricaImpostazioni("currentPhotoPath");
                    if (currentPhotoPath == null) {
                        Log.e("AIR QUALITY EXPETION", "currentPhotoPath è nullo!!!!!!!!!!!!!!!!");
                        return;
                    }

                }
                Uri contentUri = Uri.fromFile(new File(currentPhotoPath));
                mediaScanIntent.setData(contentUri);
                // Asks the media scanner to add the new photo file to the media store.
                this.sendBroadcast(mediaScanIntent);

                // Cropping is fixed to a square (100:100) with guidelines; its result arrives with
                // CROP_IMAGE_ACTIVITY_REQUEST_CODE below.
                CropImage.activity(contentUri).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(100, 100).start(this);

            }

            // On success the cropped image goes to the photo screen.
            if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();

                    // The cropped URI and interstitial2 reach the Foto screen through its static
                    // fields.
                    Foto.fotoUri = resultUri;
                    Foto.interstitial = interstitial2;
                    Intent intent = new Intent(getBaseContext(), ffz.it.airquality.Foto.class);
                    startActivityForResult(intent, 2);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();
                }

            }

            if(requestCode==10){ //Carica Tutorial
                AvviaBloccoEsecuzione();
            }

            if(requestCode==19){ //Carica Ricerca
                // Applied only when a place with a non-empty name was chosen.
                if((CittaRicercata!=null) && (CittaRicercata.name.length()>0)){

                    AggiornaLuogoConCitta(CittaRicercata);

                }
            }

            else if(requestCode==7899){ //Carica Exit
                // The exit screen sets Exit.isToDoExit to confirm; the flag is cleared before
                // finishing, and the process then ends with System.exit.
                if(Exit.isToDoExit){
                    Exit.isToDoExit = false;
                    finish();
                    System.exit(0);
                }
            }


        } catch (Exception e) {



        }


    }

    /**
     * Remembers the id in mascheradacaricare and runs it: 0 does nothing, 1 takes a photo.
     */
    public void LanciaMaschera(int _id) {
        //1 = Scatta Foto

        mascheradacaricare = _id;
        AvviaAzioneLancioMascheraInterno(_id);

    }

    private void AvviaAzioneLancioMascheraInterno(int _id) {

        if (_id == 0) {
            return;
        } else if (_id == 1) {
            ScattaFoto();
        }

    }

    public static String currentPhotoPath;

    public void ScattaFoto() {
        dispatchTakePictureIntent();

    }

    /**
     * Creates a uniquely named JPEG in the app's external pictures folder, named JPEG_, the time
     * as yyyyMMdd_HHmmss, _ and a random suffix. Its path is kept in the static field and in
     * preferences so onActivityResult can find it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        currentPhotoPath = image.getAbsolutePath();
        SalvaImpostazioni("currentPhotoPath", currentPhotoPath);
        return image;
    }

    /**
     * Checks that a camera app exists, then passes a FileProvider URI as EXTRA_OUTPUT so the full
     * image is written into the file; the authority must match the provider declared for this
     * package.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        "ffz.it.airquality" + ".fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }


    /**
     * Counts background-location requests in this process; requestLocationPermission makes no new
     * request while it is above 0.
     */
    private static int contaGPSBackgroundRequest = 0;



    public void RicercaCitta(String query){
    }


    protected void UpdateWidget() {
        // Solo se ci sono widget: AggiornaWidget cambia anche lo scostamento "Aleatorio".
        if (AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, Widget.class)).length > 0)
            new Widget().AggiornaWidget(this);
    }



    /**
     * Back, search and home open the exit screen with request 7899 instead of leaving;
     * onActivityResult finishes only if that screen confirmed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
            Intent intent = new Intent(getBaseContext(), ffz.it.airquality.Exit.class);
            startActivityForResult(intent,7899);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {

            Intent intent = new Intent(getBaseContext(), ffz.it.airquality.Exit.class);
            startActivityForResult(intent,7899);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Creates the native ad in Exit.nativeAd so the exit screen can show it; the listener only
     * logs.
     */
    private void loadNativeAd(){
        // Instantiate a NativeAd class.
        Exit.nativeAd = new NativeAd(this, "YOUR_FACEBOOK_PLACEMENT_ID");

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
                Log.e(TAG, "Native ad finished downloading all assets.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.e(TAG, "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                Log.e(TAG, "Native ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
                Log.e(TAG, "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
                Log.e(TAG, "Native ad impression logged!");
            }
        };

        Exit.nativeAd.loadAd(Exit.nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());

    }


    /*
       Banner Ads
        */

    public void LoadBanner() {
        // Builds an anchored adaptive banner sized by getAdSize, adds it to ad_view_container and
        // loads it; returns at once when isFree is false.
        if (!isFree) return;

        adContainerView = findViewById(R.id.ad_view_container);
        adView = new AdView(this.contesto);
        adContainerView.addView(adView);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (isBannerTest) adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        else adView.setAdUnitId(BannerdID);


        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest;


        if (isBannerTest) {
            Settings.Secure.getString(contesto.getContentResolver(), Settings.Secure.ANDROID_ID);
            adRequest = new AdRequest.Builder().build();
        } else adRequest = new AdRequest.Builder().build();

        if (isFree) adView.loadAd(adRequest);


        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Code to be executed when an ad finishes loading.
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });
    }

    /**
     * The screen width in dp sets the banner width: 1080 px at density 2.625 gives 411 dp, and the
     * SDK picks the anchored height for that width and the current orientation.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Loads the tick-driven interstitial into mInterstitialAd; on failure it is set to null, so
     * VisualizzaInterstiziale does nothing.
     */
    public void CaricaInterstiziale() {
        if (!isFree) return;

        AdRequest adRequest = new AdRequest.Builder().build();

        String interstizialeID = isBannerTest ? "ca-app-pub-3940256099942544/1033173712" : "YOUR_ADMOB_INTERSTITIAL_ID";



        InterstitialAd.load(this, interstizialeID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(TAG, loadAdError.toString());
                        mInterstitialAd = null;
                    }
                });


    }


    /**
     * Shows the loaded interstitial once; dismissal clears mInterstitialAd, so later calls do
     * nothing until CaricaInterstiziale loads another.
     */
    public void VisualizzaInterstiziale(){

        if((mInterstitialAd != null) && !isInVisualizzazione) {
            mascheradacaricare = -1;
            mInterstitialAd.show(activity);
            isInVisualizzazione = true;
            isInterstizialeVisualizzato = true;

            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    Log.d(TAG, "Ad was clicked.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    Log.d(TAG, "Ad dismissed fullscreen content.");
                    isInVisualizzazione = false;
                    mInterstitialAd = null;
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    Log.d(TAG, "Ad recorded an impression.");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    Log.d(TAG, "Ad showed fullscreen content.");
                }
            });

        }

    }

    /**
     * Same pattern for interstitial2, the ad handed to other screens; AggiornaIcone reloads it
     * through nRicaricaInterstitial2.
     */
    public void CaricaInterstiziale2() {
        if (!isFree) return;

        AdRequest adRequest = new AdRequest.Builder().build();

        String interstizialeID = isBannerTest ? "ca-app-pub-3940256099942544/1033173712" : "YOUR_ADMOB_INTERSTITIAL2_ID";



        InterstitialAd.load(this, interstizialeID, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The interstitial2 reference will be null until
                        // an ad is loaded.
                        interstitial2 = interstitialAd;
                        Log.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // Handle the error
                        Log.d(TAG, loadAdError.toString());
                        interstitial2 = null;
                    }
                });


    }


    /*POSIZIONE RECUPERO GPS*/
    void setupGps() {

        // The listener must exist before getLocation registers it with the providers.
        locationListener = new MyLocationListener();
        getLocation();


    }

    /**
     * Removes location updates only when requestLocationPermission reports permission; otherwise
     * that call asks for it and this returns.
     */
    public void CloseGps() {

        if (!requestLocationPermission(contesto)) return;
        if (lm != null) {
            lm.removeUpdates(locationListener);
        }
        lm = null;
    }

    /**
     * Returns true only when coarse location is granted and no background request is due. Missing
     * coarse location asks for fine and coarse; on Q and later a missing background permission is
     * asked while contaGPSBackgroundRequest is still 0. Both requests return false, and their
     * answers arrive under REQUEST_CODE_PERMISSIONS.
     */
    private boolean requestLocationPermission(Context context) {
        boolean hasLocationPermission =
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (!hasLocationPermission) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_PERMISSIONS);
            return false;
        } else {
            boolean hasLocationInBackground =
                    ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;

            // background location is asked only once (API >= 29)
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && !hasLocationInBackground&&
                    contaGPSBackgroundRequest<=0) {
                contaGPSBackgroundRequest++;
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, REQUEST_CODE_PERMISSIONS);
                return false;
            } else {
                return true;
            }
        }

    }


    /**
     * Finds a position and keeps latitudine/longitudine in step unless a search is shown. With
     * neither GPS nor a network it falls back to the best of three saved positions; otherwise it
     * registers for network, then GPS updates (10 s, 5 m) and takes the last known fix, saving it
     * as UltimaPosizione. Errors are printed and whatever was found returned.
     */
    public Location getLocation(){
        Location loc = null;
        try {

            lm = (LocationManager) contesto
                    .getSystemService(LOCATION_SERVICE);

            boolean isSensore = hasGPSDevice(contesto);



            if (!isSensore) {
                Location ultimaLoc = Uty.getUltimaLocationValida(CaricaImpostazioni("UltimaPosizioneService"),
                        CaricaImpostazioni("UltimaPosizione"), CaricaImpostazioni("UltimaPosizioneGeoCode"));
                if ((ultimaLoc != null) && (ultimaLoc.getAltitude() == 0) && (ultimaLoc.getLongitude() == 0)) {
                    ultimaLoc.getLatitude();
                }

            }


            // getting GPS status
            isGPSEnabled = lm
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            // A device with a GPS sensor but the provider switched off gets the dialog that offers
            // the location settings.
            if ((!isGPSEnabled) && isSensore) {
                buildAlertMessageNoGps();
                isGPSEnabled = lm
                        .isProviderEnabled(LocationManager.GPS_PROVIDER);
            }

            // getting network status
            isNetworkEnabled = isNetworkAvailable();


            if (!(isGPSEnabled) && !(isNetworkEnabled)) {
                //return location value by last value saved
                String posizioneService = CaricaImpostazioni("UltimaPosizioneService");
                String posizione = CaricaImpostazioni("UltimaPosizione");
                String posizioneGeoCode = CaricaImpostazioni("UltimaPosizioneGeoCode");
                loc = Uty.getUltimaLocationValida(posizioneService, posizione, posizioneGeoCode);
                if (loc != null) {
                    if(!isOnSearch) {
                        latitudine = loc.getLatitude();
                        longitudine = loc.getLongitude();
                    }


                    return loc;
                }

            }
            // First get location from Network Provider
            if (isNetworkEnabled) {
                // Stops when permission is missing; the grant restarts getLocation through
                // onRequestPermissionsResult.
                if (!requestLocationPermission(contesto)) return null;
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    // Rearms the tick countdown so AggiornaIcone asks again after five ticks.
                    timeCheckGpsPermission = 5;
                    mascheraPermessoGpsInVisualizzazione= false;

                    return null;
                }
                lm.requestLocationUpdates(
                        LocationManager.NETWORK_PROVIDER,
                        10000,
                        5, locationListener);
                Log.d("Network", "Network Enabled");

                if (lm != null) {
                    loc = lm
                            .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if((loc!=null) &&(!isOnSearch)){
                        latitudine = loc.getLatitude();
                        longitudine = loc.getLongitude();

                        MainActivity.SalvaImpostazioni("UltimaPosizione", Uty.ComponiDatiPosizione(latitudine+"" ,longitudine+""));

                    }

                }

            }
            // if GPS Enabled get lat/long using GPS Services
            if (isGPSEnabled) {
                // GPS is asked only when the network branch produced no fix.
                if (loc == null) {
                    lm.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            10000,
                            5, locationListener);

                    Log.d("GPS", "GPS Enabled");
                    if (lm != null) {
                        loc = lm
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        if((loc!=null) &&(!isOnSearch)){
                            latitudine = loc.getLatitude();
                            longitudine = loc.getLongitude();


                            MainActivity.SalvaImpostazioni("UltimaPosizione", Uty.ComponiDatiPosizione(latitudine+"" ,longitudine+""));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loc;
    }

    /**
     * Only an active, connected network counts; this picks the network branch, not whether the
     * network location provider is on.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Receives provider fixes. Fixes are ignored while a search or favorite is shown; those with
     * accuracy up to 5000 m are recorded, and poor accuracy is counted in ambientechiuso.
     */
    class MyLocationListener implements LocationListener {


        @Override
        public void onLocationChanged(Location loc) {

            if(!isPrelevaTramiteGPS) return;
            secondiSenzaCambioLocation =0;

            accuratezza = loc.getAccuracy();
            if(accuratezza <=5000) {
                latitudine_gps =loc.getLatitude();
                longitudine_gps =loc.getLongitude();
                if (!isOnSearch) {
                    latitudine = loc.getLatitude();
                    longitudine = loc.getLongitude();

                }
                MainActivity.SalvaImpostazioni("UltimaPosizione", Uty.ComponiDatiPosizione(latitudine+"" ,longitudine+""));

                ambientechiuso = 0;
            }
            // Example: 300 m accepts the fix, resets the count and then raises it to 1; 6000 m is
            // not recorded but still raises the count; 50 m leaves it at 0.
            if (accuratezza > 100) ambientechiuso++;

        }


        @Override
        public void onProviderDisabled(String provider) {
        }


        @Override
        public void onProviderEnabled(String provider) {
        }


        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

    }


    /**
     * True when the system lists a GPS provider, mirrored into isSensoreGpsEnabled; a missing
     * manager or provider list reads as no sensor.
     */
    public boolean hasGPSDevice(Context context) {
        isSensoreGpsEnabled=false;
        final LocationManager mgr = (LocationManager) context
                .getSystemService(Context.LOCATION_SERVICE);
        if (mgr == null)
            return false;
        final List<String> providers = mgr.getAllProviders();
        if (providers == null)
            return false;
        if(providers.contains(LocationManager.GPS_PROVIDER)) isSensoreGpsEnabled = true;
        return providers.contains(LocationManager.GPS_PROVIDER);
    }




    /**
     * Offers the location source settings; setCancelable(false) means only Yes or No closes the
     * dialog.
     */
    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

	/**
	 * Version name of the installed package, or "" when it cannot be read.
	 */
	public static String getVersionName(){
		String temp = "";
		try{
			temp = contesto.getPackageManager().getPackageInfo(contesto.getPackageName(), 0).versionName;
		}catch(Exception e){}
		return temp;
	}
	
	
	/**
	 * Reads a float from the private SETTINGS preferences; a missing key gives -10000 and any
	 * exception, such as contesto not yet set, gives 0.
	 */
	public static float CaricaImpostazioniFloat(String nome_impostazione_salvata){
        float valore = 0;
        try {

            SharedPreferences settings =contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            valore = settings.getFloat(nome_impostazione_salvata, -10000);

        } catch (Exception e){

        }
        return valore;
    }




    /**
     * commit writes synchronously, so the value is stored before the call returns; exceptions are
     * swallowed.
     */
    public static void SalvaImpostazioniFloat(String nome_impostazione, float val_da_salvare){
        try {
            SharedPreferences sharedPref = contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putFloat(nome_impostazione, val_da_salvare);
            editor.commit();

        } catch (Exception e){

        }
    }


    /**
     * Missing keys and failures both give "", so flags that callers compare with "OK" read as off.
     */
    public static String CaricaImpostazioni(String nome_impostazione_salvata){
        String valore ="";
        try {

            SharedPreferences settings =contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            valore = settings.getString(nome_impostazione_salvata, "");

        } catch (Exception e){

        }
        return valore;
    }


    /**
     * Same preferences file as the float helpers, also committed synchronously.
     */
    public static void SalvaImpostazioni(String nome_impostazione, String val_da_salvare){
        try {
            SharedPreferences sharedPref = contesto.getSharedPreferences("SETTINGS", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(nome_impostazione, val_da_salvare);
            editor.commit();

        } catch (Exception e){

        }
    }




    /**
     * Shows the protected-apps prompt only when the package manager resolves an activity for that
     * vendor component; any failure leaves it hidden.
     */
    private void ifHuaweiAlert() {
        try {
            final Intent intent = new Intent();
            intent.setClassName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");

            if (isCallable(intent)) {
                //Il dispositivo e': Huawei
                LinearLayout LLHuawei = (LinearLayout)findViewById(R.id.LayoutHuawei);
                LLHuawei.setVisibility(View.VISIBLE);

            }
        } catch (Exception e) {
        }

    }

    /**
     * True when at least one activity matches with MATCH_DEFAULT_ONLY.
     */
    private boolean isCallable(Intent intent) {
        final List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Opens the same component through a shell am start command; from API 17 the --user option
     * adds the current user's serial so it opens for that user.
     */
    private void huaweiProtectedApps() {
        try {
            String cmd = "am start -n com.huawei.systemmanager/.optimize.process.ProtectActivity";
            if (Build.VERSION.SDK_INT >= 17) {
                cmd += " --user " + getUserSerial();
            }
            Runtime.getRuntime().exec(cmd);
        } catch (IOException ignored) {
        }
    }


    /**
     * Gets the current user's serial by reflection, first Process.myUserHandle and then
     * UserManager.getSerialNumberForUser; returns "" when the service or any step fails.
     */
    private String getUserSerial() {
        //noinspection ResourceType
        Object userManager = getSystemService(Context.USER_SERVICE);
        if (null == userManager) return "";

        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", (Class<?>[]) null);
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, (Object[]) null);
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser", myUserHandle.getClass());
            Long userSerial = (Long) getSerialNumberForUser.invoke(userManager, myUserHandle);
            if (userSerial != null) {
                return String.valueOf(userSerial);
            } else {
                return "";
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * Fills the four pollutant gauges (pm10, pm25, no2, Co2) from qualita. Missing percentages are
     * first derived by Uty.CalcolaPercentualeDaValore against a per-pollutant reference (pm10 50,
     * pm25 25, no2 200, Co2 10, and so on); a record with Aqi -100 has every value reset to "0".
     * Each gauge is a two-slice pie of the percentage and the rest up to 100.
     */
    private void ImpostaValoriDettagli(){
        int grigioChiaro=  Color.parseColor("#d5d2d2");
        int grigioScuro = Color.parseColor("#30354d");

        if((qualita != null) && (qualita.Aqi != -100)){
            // A percentage is derived only when it reads as 0 and a positive concentration exists,
            // so values from the source are kept.
            if((Uty.ConvertToInt32(qualita.Co2_perc)==0)&&(Uty.ConvertToDouble(qualita.Co2)>0))qualita.Co2_perc = Uty.CalcolaPercentualeDaValore(qualita.Co2, 10);
            if((Uty.ConvertToInt32(qualita.no2_perc)==0)&&(Uty.ConvertToDouble(qualita.no2)>0))qualita.no2_perc = Uty.CalcolaPercentualeDaValore(qualita.no2, 200);
            if((Uty.ConvertToInt32(qualita.o3_perc)==0)&&(Uty.ConvertToDouble(qualita.o3)>0))qualita.o3_perc = Uty.CalcolaPercentualeDaValore(qualita.o3, 180);
            if((Uty.ConvertToInt32(qualita.pm10_perc)==0)&&(Uty.ConvertToDouble(qualita.pm10)>0))qualita.pm10_perc = Uty.CalcolaPercentualeDaValore(qualita.pm10, 50);
            if((Uty.ConvertToInt32(qualita.pm25_perc)==0)&&(Uty.ConvertToDouble(qualita.pm25)>0))qualita.pm25_perc = Uty.CalcolaPercentualeDaValore(qualita.pm25, 25);
            if((Uty.ConvertToInt32(qualita.Benzene_perc)==0)&&(Uty.ConvertToDouble(qualita.Benzene)>0))qualita.Benzene_perc = Uty.CalcolaPercentualeDaValore(qualita.Benzene, 5);
            if((Uty.ConvertToInt32(qualita.No_perc)==0)&&(Uty.ConvertToDouble(qualita.No)>0))qualita.No_perc = Uty.CalcolaPercentualeDaValore(qualita.No, 100);
            if((Uty.ConvertToInt32(qualita.So2_perc)==0)&&(Uty.ConvertToDouble(qualita.So2)>0))qualita.So2_perc = Uty.CalcolaPercentualeDaValore(qualita.So2, 350);
        } else{
            qualita.Benzene ="0";
            qualita.Benzene_perc="0";
            qualita.Co2 ="0";
            qualita.Co2_perc="0";
            qualita.no2 ="0";
            qualita.no2_perc="0";
            qualita.o3 = "0";
            qualita.o3_perc = "0";
            qualita.pm10 = "0";
            qualita.pm10_perc = "0";
            qualita.pm25 = "0";
            qualita.pm25_perc = "0";
            qualita.So2= "0";
            qualita.So2_perc = "0";
        }

        int val_pm10_perc = Uty.ConvertToInt32(qualita.pm10_perc);
        // A positive value with 0 % is drawn as 1 % so its slice stays visible.
        if((val_pm10_perc==0)&& (Uty.ConvertToDouble(qualita.pm10)>0)) val_pm10_perc=1;

        // Percentages above 100 leave no rest: 130 % gives slices 130 and 0, a full ring.
        int val_pm10_rest = 100-val_pm10_perc;
        if(val_pm10_rest<0) val_pm10_rest = 0;
        // No positive value means no data: the value reads "--", the texts use grigioChiaro
        // instead of grigioScuro, and the rest slice uses grigioChiaro instead of #b2b2b2.
        boolean noData = Uty.ConvertToDouble(qualita.pm10)>0? false:true;
        int notCol = noData? grigioChiaro:grigioScuro;
        PieChart pieChart = (PieChart) findViewById(R.id.GraficoVal1);
        pieChart.setVisibility(View.VISIBLE);

        List<PieEntry> pieEntries = new ArrayList<>();
        pieEntries.add(new PieEntry(val_pm10_perc, ""));
        pieEntries.add(new PieEntry(val_pm10_rest,""));
        PieDataSet dataSet = new PieDataSet(pieEntries, "");
        dataSet.setDrawValues(false);
        // The first slice's color comes from the percentage through Uty.getColorTextAqiFoto.
        int colorText = Uty.getColorTextAqiFoto(val_pm10_perc);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(colorText);
        if(!noData) colors.add(Color.parseColor("#b2b2b2"));
        else colors.add(notCol);

        dataSet.setColors(colors);

        android.widget.TextView tw1 = (TextView)findViewById(R.id.TWVal1);

        String t1 = "";
        String unit="";
        // VisualizzaPercentuali, toggled every third tick, picks the percentage or the
        // concentration with its unit.
        if(VisualizzaPercentuali) {
            t1 = Uty.FormattaValore(qualita.pm10_perc);
            unit=" %";
        }
        else {
            t1 = Uty.FormattaValore(qualita.pm10);
            unit="µg/m3";
        }

        if(!noData) tw1.setText(t1);

        else tw1.setText("--");
        tw1.setTextColor(notCol);

        TextView twc1 = (TextView)findViewById(R.id.TWNome1);
        twc1.setTextColor(notCol);

        TextView twu1 = (TextView)findViewById(R.id.TWValUnitaMisura1);
        twu1.setText(unit);
        twu1.setTextColor(notCol);

        dataSet.setSliceSpace(2f);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(12f);

        PieData pieData = new PieData(dataSet);

        pieChart.getDescription().setEnabled(false);
        pieChart.getLegend().setEnabled(false);
        pieChart.setData(pieData);
        // Each setData replays a 900 ms horizontal animation.
        pieChart.animateX(900);


        // pm25 gauge, built with the same steps as pm10.
        int val_pm25_perc = Uty.ConvertToInt32(qualita.pm25_perc);

        if((val_pm25_perc==0)&& (Uty.ConvertToDouble(qualita.pm25)>0)) val_pm25_perc=1;

        int val_pm25_rest = 100-val_pm25_perc;
        if(val_pm25_rest<0) val_pm25_rest = 0;
        noData = Uty.ConvertToDouble(qualita.pm25)>0? false:true;
        notCol = noData? grigioChiaro:grigioScuro;
        PieChart pieChart1 = (PieChart) findViewById(R.id.GraficoVal2);
        pieChart1.setVisibility(View.VISIBLE);

        List<PieEntry> pieEntries1 = new ArrayList<>();
        pieEntries1.add(new PieEntry(val_pm25_perc, ""));
        pieEntries1.add(new PieEntry(val_pm25_rest,""));
        PieDataSet dataSet1 = new PieDataSet(pieEntries1, "");
        dataSet1.setDrawValues(false);
          colorText = Uty.getColorTextAqiFoto(val_pm25_perc);
         colors = new ArrayList<>();
        colors.add(colorText);
        if(!noData) colors.add(Color.parseColor("#b2b2b2"));
        else colors.add(notCol);

        dataSet1.setColors(colors);

        android.widget.TextView tw2 = (TextView)findViewById(R.id.TWVal2);

        t1 = "";
        unit="";
        if(VisualizzaPercentuali) {
            t1 = Uty.FormattaValore(qualita.pm25_perc);
            unit=" %";
        }
        else {
            t1 = Uty.FormattaValore(qualita.pm25);
            unit="µg/m3";
        }

        if(!noData) tw2.setText(t1);

        else tw2.setText("--");
        tw2.setTextColor(notCol);

        TextView twc2 = (TextView)findViewById(R.id.TWNome2);
        twc2.setTextColor(notCol);

        TextView twu2 = (TextView)findViewById(R.id.TWValUnitaMisura2);
        twu2.setText(unit);
        twu2.setTextColor(notCol);
        dataSet1.setSliceSpace(2f);
        dataSet1.setValueTextColor(Color.WHITE);
        dataSet1.setValueTextSize(12f);

        PieData pieData1 = new PieData(dataSet1);

        pieChart1.getDescription().setEnabled(false);
        pieChart1.getLegend().setEnabled(false);
        pieChart1.setData(pieData1);
        pieChart1.animateX(900);


        // no2 gauge, built with the same steps.
        int val_no2_perc = Uty.ConvertToInt32(qualita.no2_perc);
        if((val_no2_perc==0)&& (Uty.ConvertToDouble(qualita.no2)>0)) val_no2_perc=1;

        int val_no2_rest = 100-val_no2_perc;
        if(val_no2_rest<0) val_no2_rest = 0;
        noData = Uty.ConvertToDouble(qualita.no2)>0? false:true;
        notCol = noData? grigioChiaro:grigioScuro;
        PieChart pieChart2 = (PieChart) findViewById(R.id.GraficoVal3);
        pieChart2.setVisibility(View.VISIBLE);

        List<PieEntry> pieEntries2 = new ArrayList<>();
        pieEntries2.add(new PieEntry(val_no2_perc, ""));
        pieEntries2.add(new PieEntry(val_no2_rest,""));
        PieDataSet dataSet2 = new PieDataSet(pieEntries2, "");
        dataSet2.setDrawValues(false);
        colorText = Uty.getColorTextAqiFoto(val_no2_perc);
        colors = new ArrayList<>();
        colors.add(colorText);
        if(!noData) colors.add(Color.parseColor("#b2b2b2"));
        else colors.add(notCol);

        dataSet2.setColors(colors);

        android.widget.TextView tw3 = (TextView)findViewById(R.id.TWVal3);

        t1 = "";
        unit="";
        if(VisualizzaPercentuali) {
            t1 = Uty.FormattaValore(qualita.no2_perc);
            unit=" %";
        }
        else {
            t1 = Uty.FormattaValore(qualita.no2);
            unit="µg/m3";

        }

        if(!noData) tw3.setText(t1);

        else tw3.setText("--");
        tw3.setTextColor(notCol);

        TextView twc3 = (TextView)findViewById(R.id.TWNome3);
        twc3.setTextColor(notCol);

        TextView twu3 = (TextView)findViewById(R.id.TWValUnitaMisura3);
        twu3.setText(unit);
        twu3.setTextColor(notCol);
        dataSet2.setSliceSpace(2f);
        dataSet2.setValueTextColor(Color.WHITE);
        dataSet2.setValueTextSize(12f);

        PieData pieData2 = new PieData(dataSet2);

        pieChart2.getDescription().setEnabled(false);
        pieChart2.getLegend().setEnabled(false);
        pieChart2.setData(pieData2);
        pieChart2.animateX(900);

        // Co2 gauge, same steps, with its concentration shown in mg/m3.
        int val_Co2_perc = Uty.ConvertToInt32(qualita.Co2_perc);
        if((val_Co2_perc==0)&& (Uty.ConvertToDouble(qualita.Co2)>0)) val_Co2_perc=1;

        int val_Co2_rest = 100-val_Co2_perc;
        if(val_Co2_rest<0) val_Co2_rest = 0;
         noData = Uty.ConvertToDouble(qualita.Co2)>0? false:true;
        notCol = noData? grigioChiaro:grigioScuro;
        PieChart pieChart3 = (PieChart) findViewById(R.id.GraficoVal4);
        pieChart3.setVisibility(View.VISIBLE);

        List<PieEntry> pieEntries3 = new ArrayList<>();
        pieEntries3.add(new PieEntry(val_Co2_perc, ""));
        pieEntries3.add(new PieEntry(val_Co2_rest,""));
        PieDataSet dataSet3 = new PieDataSet(pieEntries3, "");
        dataSet3.setDrawValues(false);
        colorText = Uty.getColorTextAqiFoto(val_Co2_perc);
        colors = new ArrayList<>();
        colors.add(colorText);
        if(!noData) colors.add(Color.parseColor("#b2b2b2"));
        else colors.add(notCol);

        dataSet3.setColors(colors);

        android.widget.TextView tw4 = (TextView)findViewById(R.id.TWVal4);

        t1 = "";
        unit="";
        if(VisualizzaPercentuali) {
            t1 = Uty.FormattaValore(qualita.Co2_perc);
            unit=" %";
        }
        else {
            t1 = Uty.FormattaValore(qualita.Co2);
            unit="mg/m3";
        }

        if(!noData) tw4.setText(t1);

        else tw4.setText("--");
        tw4.setTextColor(notCol);

        TextView twc4 = (TextView)findViewById(R.id.TWNome4);
        twc4.setTextColor(notCol);

        TextView twu4 = (TextView)findViewById(R.id.TWValUnitaMisura4);
        twu4.setText(unit);
        twu4.setTextColor(notCol);
        dataSet3.setSliceSpace(2f);
        dataSet3.setValueTextColor(Color.WHITE);
        dataSet3.setValueTextSize(12f);

        PieData pieData3 = new PieData(dataSet3);

        pieChart3.getDescription().setEnabled(false);
        pieChart3.getLegend().setEnabled(false);
        pieChart3.setData(pieData3);
        pieChart3.animateX(900);

    }

}
