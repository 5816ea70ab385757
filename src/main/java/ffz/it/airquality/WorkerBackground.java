/*
 * Runs as a WorkManager job that refreshes a home-screen air-quality widget. doWork lets a run
 * through only when enough minutes have passed since the last one. It then asks for a GPS fix,
 * fetches air quality for the favourite, current or last saved coordinates, loads cached or
 * downloaded weather, and redraws the widget. Results are kept in the "SETTINGS" SharedPreferences
 * as '#'-joined records keyed by a coarse zone, and in static fields shared by every instance in
 * the process. The static helpers need the static context, which the constructor sets, so a worker
 * must be constructed before they can read or write anything.
 */
package ffz.it.airquality;

import android.Manifest;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import ffz.it.airquality.interfacce.OperazioneCompletataResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class WorkerBackground extends Worker {

    /**
     * Minimum gap, in minutes, between two runs that actually do work; doWork adds it to the
     * current minute count to get the next allowed minute.
     */
    private static int MinutiLancioWorker = 30;
    private static final String TAG = "WorkerBackground";
    /**
     * Application context shared by all static helpers. While it is null, the try blocks in the
     * preference helpers swallow the failure: saves do nothing, string loads return "" and float
     * loads return 0.
     */
    private static Context contesto;

    /**
     * Minimum time of 30000 ms and minimum distance of 50 m between GPS updates, passed to
     * requestLocationUpdates.
     */
    private static final int LOCATION_INTERVAL = 1000 * 30;
    private static final float LOCATION_DISTANCE = 50;

    private LocationManager mLocationManager = null;

    /**
     * Widget display values, copied from the stored widget record by CaricaUltimiDatiWidget and
     * drawn by AggiornaWidget; the cache loaders also write TramAlba.
     */
    public static String Temperatura = "";
    public static String Umidita = "";
    public static String Icona = "";
    public static String AlbaTramonto = "";
    public static String TramAlba = "";

    /**
     * Raw attribute strings from the last forecast parse or cache load; each is "" until one of
     * those has run.
     */
    public static String Altitudine_Forecast = "";
    public static String Temperatura_Forecast = "";
    public static String Vento_Forecast = "";
    public static String Umidita_Forecast = "";
    public static String Pressione_Forecast = "";
    public static String PercNuvolosita_Forecast = "";
    /**
     * Set to true by the OpenWeather thread when its pressure parses above 0; while true, a
     * finished forecast download does not trigger a redraw.
     */
    public static boolean MeteoMigliore = false;
    public static String StatoMeteo_Forecast = "";
    public static boolean DatiMeteoFreschi = false;
    public static boolean DatiMeteoOW = false;
    public static String NomeCittaPreciso = "";
    /**
     * The value -1 means "no coordinates yet". ScaricaDati, ScaricaMeteoCheck and
     * ScaricaMeteoCheckForecast test for it, and because the fields are static, coordinates
     * persist across worker runs in the same process.
     */
    public static double latitudine = -1;
    public static double longitudine = -1;
    /**
     * Raw response bodies, each written by its download method immediately before the matching
     * Processa method reads it.
     */
    private static String htmlCodeMeteoForecast = "";
    private static String htmlCodeMeteoOW = "";

    private static boolean AltitudinePrelevata = false;

    /**
     * OpenWeather values, which getTemperatura, getUmidita and getIcona prefer over the forecast
     * values whenever they are non-empty.
     */
    public static String Temperatura_OW = "";
    public static String Umidita_OW = "";
    public static String Pressione_OW = "";
    public static String Vento_OW = "";
    public static String Icona_OW = "";


    /**
     * Index 0 is the listener that ScaricaDatiGPS registers for the GPS provider and that
     * AnalizzaDatiGPS unregisters once a fix is accepted.
     */
    LocationListener[] mLocationListeners = new LocationListener[]{
            new LocationListener("gps"),
            new LocationListener("network")
    };

    public WorkerBackground(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        // Each new worker replaces the shared static context, so static helpers always use the
        // most recently constructed worker's application context.
        contesto = getApplicationContext();
        // Senza MainActivity (processo avviato solo per il worker) Uty salva e legge con questo
        if (MainActivity.contesto == null) MainActivity.contesto = contesto;
    }

    @Override
    public Result doWork() {
        Log.e("WORKER", "Ricezione doWork()");

        // getSystemService(Class) needs API 23. Every JobScheduler job this app has pending is
        // cancelled, except WorkManager's own (run by its SystemJobService), which schedule this
        // and other work. jobInfos is read before the cancel, so both logs print the same count.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final JobScheduler scheduler = contesto.getSystemService(JobScheduler.class);
            final List<JobInfo> jobInfos = scheduler.getAllPendingJobs();

            Log.e("MyAppWidgetProvider", "JOBS=" + jobInfos.size());
            Log.e("MyAppWidgetProvider", "RIMUOVO JOBS IN CODA!!!!!");
            for (JobInfo job : jobInfos)
                if (!job.getService().getClassName().startsWith("androidx.work.")) scheduler.cancel(job.getId());
            Log.e("MyAppWidgetProvider", "JOBS=" + jobInfos.size());

        }


        // Compares minutes since 2000 with the stored next-allowed minute. A missing key reads as
        // -10000, so the first run always passes. MinutiLancioWorker is added to a minute count,
        // so with 30 a run at minute 1000 blocks further runs until minute 1031.
        if (((int) Uty.getTotalMinuteFrom2000() - (int) CaricaImpostazioniFloat("MinutiProssimoLancioWorker")) > 0) {
            Log.e("WORKER", "Tempo check passato");
            // The next allowed minute is stored before any download starts, so a run whose
            // downloads fail still keeps the gate closed for the next 30 minutes.
            SalvaImpostazioniFloat("MinutiProssimoLancioWorker", (int) Uty.getTotalMinuteFrom2000() + MinutiLancioWorker);

            // ScaricaDatiGPS only posts the listener registration and returns, so ScaricaDati uses
            // coordinates already known. A fix that arrives later calls ScaricaDati again through
            // AnalizzaDatiGPS. AggiornaWidget redraws at once from the stored record, before the
            // asynchronous downloads finish.
            ScaricaDatiGPS();
            ScaricaDati();
            AggiornaWidget();
            // Success is returned whatever the downloads produce; failure only signals that the
            // time gate was still closed.
            return Result.success();
        }

        Log.e("WORKER", "Tempo NON PASSATO! NON FACCIO NULLA");
        return Result.failure();
    }



    /**
     * Accepts a fix only when its accuracy radius is at most 250 m. A rejected fix leaves the
     * listener registered, so the next update is tried in turn.
     */
    private void AnalizzaDatiGPS(Location location) {

        if (location.getAccuracy() <= 250) {

            latitudine = location.getLatitude();
            longitudine = location.getLongitude();
            // One accepted fix serves this run; the next run asks again.
            mLocationManager.removeUpdates(mLocationListeners[0]);

            Log.e("ServizioBackgroundNEW", "LISTNER GPS- Cambio posizione Lat:" + latitudine + " Lon:" + longitudine);

            // UltimaPosizione is the fallback that ScaricaDati parses when the static coordinates
            // are still -1.
            String posiziona = Uty.ComponiDatiPosizione("" + latitudine, "" + longitudine);
            SalvaImpostazioni("UltimaPosizione", posiziona);

            // Builds a record of the form "T:<fix time in ms>#LA:<lat>#LO:<lon>", saved under DATI
            // only after ScaricaDati has returned.
            String strDatiInv = "T:" + location.getTime() + "#LA:" + location.getLatitude() + "#LO:" + location.getLongitude();
            ThreadScaricamentoAltitudineInMappa(location.getLatitude(), location.getLongitude());

            // The static coordinates have just been set, so this call skips the saved-position
            // fallback and queries the new position.
            ScaricaDati();


            SalvaImpostazioni("DATI", strDatiInv);
        }
        AltitudinePrelevata = true;
    }

    /**
     * Looks up the altitude on a new thread and stores the coordinates with it. Both keys are
     * written even when the lookup fails, in which case the altitude saved is -100.
     */
    public static void ThreadScaricamentoAltitudineInMappa(double latitudineL, double longitudineL) {
        new Thread(new Runnable() {
            public void run() {

                try {
                    int alt = (int) getElevationFromGoogleMaps(latitudineL, longitudineL);

                    SalvaImpostazioni("UltimaPosizioneService", latitudineL + "#" + longitudineL);
                    SalvaImpostazioniFloat("AltitudineService", alt);
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Queries the elevation endpoint with "locations=lat,lon", using 25 s connect and read
     * timeouts. It returns -100 when the response has no <elevation> tag or when any exception
     * occurs.
     */
    private static double getElevationFromGoogleMaps(double latitude, double longitude) {
        double result = -100;
        BufferedReader reader = null;

        try {
            String url = WebService.HOST_ELEVAZIONE + "/maps/api/elevation/xml?locations=" + String.valueOf(latitude) + "," + String.valueOf(longitude) + "&sensor=true";
            URL u = new URL(url);
            URLConnection c = u.openConnection();
            c.setConnectTimeout(25000);
            c.setReadTimeout(25000);

            reader = new BufferedReader(new InputStreamReader(c.getInputStream()));
            String line = "";
            String htmlCode = "";
            while ((line = reader.readLine()) != null)
                htmlCode += line;

            // 11 is the length of "<elevation>", so for "<elevation>123.4</elevation>" the text
            // between the tags, "123.4", is converted.
            if (htmlCode.indexOf("<elevation>") != -1)
                result = Uty.ConvertToDouble(htmlCode.substring(htmlCode.indexOf("<elevation>") + 11, htmlCode.indexOf("</elevation>")));

        } catch (Exception ex) {
        } finally {
            try { if (reader != null) reader.close(); } catch (IOException ex) { }
        }
        return result;
    }


    /**
     * Returns before creating the LocationManager when the permission check fails, so no listener
     * is registered on that run.
     */
    public void ScaricaDatiGPS() {
        if (!isPermessiGpsOk()) {
            Log.e("ServizioBackgroundNEW", "NON HO PERMESSI ACCESS_BACKGROUND_LOCATION !!!!!!!!!!!!!!!!!!!!!!");
            return;
        }

        initializeLocationManager();
        // Location updates must be requested from a thread with a Looper
        Handler mainHandler = new Handler(contesto.getMainLooper());
        // post returns immediately; registration happens later on the main thread, possibly after
        // doWork has returned, and location callbacks are delivered on that same main looper.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mLocationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, LOCATION_INTERVAL, LOCATION_DISTANCE,
                            mLocationListeners[0]);
                } catch (java.lang.SecurityException ex) {
                    Log.e(TAG, "fail to request location update, ignore", ex);
                } catch (IllegalArgumentException ex) {
                    Log.e(TAG, "gps provider does not exist " + ex.getMessage());
                }
            }
        });
    }

    /**
     * Checks only the background-location permission, and only on API 29 and above; on lower
     * versions it returns true without checking anything. AggiornaWidget also uses it to decide
     * whether to show the permission message.
     */
    public boolean isPermessiGpsOk() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (ActivityCompat.checkSelfPermission(contesto,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the manager lazily, once per worker instance, so repeated calls reuse the same
     * instance.
     */
    private void initializeLocationManager() {
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            Log.i(TAG, "mLocationManager=NULL   INIZIALIZZO -> OK");
        }
    }

    /**
     * Forwards each location update to AnalizzaDatiGPS and keeps a copy of the latest one in
     * mLastLocation.
     */
    private class LocationListener implements android.location.LocationListener {
        Location mLastLocation;

        public LocationListener(String provider) {
            mLastLocation = new Location(provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            AnalizzaDatiGPS(location);
            mLastLocation.set(location);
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
     * Picks coordinates, requests air quality for them, and in the callback stores the result,
     * loads weather and rewrites the widget record.
     */
    public void ScaricaDati() {

        Log.e("Worker", "SCARICO DATI DA SERVICE");

        String memPref = CaricaImpostazioni("UsaPreferito");
        Log.e("worker", "preferito=" + memPref);

        // When the favourite is enabled, its coordinates overwrite the static ones on every call,
        // including coordinates just set by a GPS fix.
        if (memPref.equals("OK")) {
            latitudine = Uty.ConvertToDouble(CaricaImpostazioni("PreferitoLatitudine"));
            longitudine = Uty.ConvertToDouble(CaricaImpostazioni("PreferitoLongitudine"));
            CaricaImpostazioni("PreferitoNomeCitta");
            Log.e("Worker", "DA PREFERITO lat=" + latitudine + "     lon=" + longitudine);
        }

        // The saved position is parsed only when no coordinates are known in this process yet.
        if (latitudine == -1 && longitudine == -1) {
            String strPosizione = CaricaImpostazioni("UltimaPosizione");
            if (strPosizione == "" || strPosizione.length() <= 4) {
                Log.e("WORKER", "Coordiante gps nulle");
                return;
            }
            String[] v = strPosizione.split("#");
            // When the saved value splits into exactly three '#' parts, the first two become
            // latitude and longitude; a result of 0,0 ends the call without a request.
            if (v.length == 3) {

                latitudine = Uty.ConvertToDouble(v[0]);
                longitudine = Uty.ConvertToDouble(v[1]);
                if (latitudine == 0 && longitudine == 0)
                    return;
            }
        }

        // A null result, or one with Aqi of 0 or below, is ignored. Otherwise the result is saved
        // under the zone key "UQR-" together with the download time.
        WebService.getQuality(contesto, latitudine, longitudine, true, new OperazioneCompletataResult() {
            @Override
            public void EseguiCallBack(QualitaAria resul) {
                if (resul != null && resul.Aqi > 0) {
                    Log.e("Worker", "- Download Widget Aqi=" + resul.Aqi);
                    SalvaQualitaAria(contesto, latitudine, longitudine, resul);
                    SalvaImpostazioni("UltimoDownloadWorker", Uty.getDataComplete());

                    // Posted to the main looper. The cache loaders set the weather statics
                    // synchronously, but downloads run on their own threads. SalvaDatiPerWidget
                    // therefore writes whatever values are present at this moment, and a later
                    // forecast download patches the record through SalvaMeteoForecast.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CaricaMeteoForecast(latitudine, longitudine);

                            CaricaMeteo(latitudine, longitudine);

                            SalvaDatiPerWidget(contesto, latitudine, longitudine, resul, getTemperatura(), getUmidita(), getIcona(), getAlbaTramonto(latitudine, longitudine));
                            AggiornaWidget();

                        }
                    });
                }
            }
        });

    }


    /**
     * Downloads and parses the forecast on a new thread, then redraws the widget when the pressure
     * is above 0, the isSensorePressioneService setting is not "OK" and no OpenWeather pressure
     * has been seen.
     */
    public void ThreadScaricamentoMeteo(String latitudineStr, String longitudineStr) {
        new Thread(new Runnable() {
            public void run() {
                try {

                    CaricaMeteoForecast(latitudineStr, longitudineStr);

                    double pressioneMedia = Uty.ConvertToDouble(Pressione_Forecast);
                    boolean isSensorePressioneService = CaricaImpostazioni("isSensorePressioneService").equals("OK");
                    if (pressioneMedia > 0 && !isSensorePressioneService && !MeteoMigliore) {
                        Log.e("ServizioBackgroundNEW", "SALVATO NUOVE INFO METEO temperatura=" + Temperatura_Forecast + "°C   umidita=" + Umidita_Forecast + "%");
                        AggiornaWidget();
                    }
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Chooses one of the listed strings at random (nextInt(5) gives 0 to 4); the result is used as
     * the forecast request's User-Agent.
     */
    public static String getTokenHeaderForecast() {
        Random r = new Random();
        int id = r.nextInt(5);
        if (id == 0) return "Air Quality App";
        if (id == 1) return "App Meteo Quality";
        if (id == 2) return "Qualita e Pressione";
        if (id == 3) return "pollution website";
        if (id == 4) return "AQI fore";
        return "Quality air free";
    }

    public void CaricaMeteoForecast(String latitudineStr, String longitudineStr) {

        BufferedReader reader = null;

        try {

            // The header is chosen once and stored; later runs reuse the stored value as long as
            // it has at least 3 characters.
            String token = CaricaImpostazioni("TokenHeaderForecast");
            if (token == null || token == "" || token.length() < 3) {
                token = getTokenHeaderForecast();
                SalvaImpostazioni("TokenHeaderForecast", token);
            }

            String indirizzo = WebService.HOST_METNO + "/weatherapi/locationforecast/2.0/classic?lat=" + latitudineStr + ";&lon=" + longitudineStr;

            URL u = new URL(indirizzo);
            URLConnection c = u.openConnection();
            c.setRequestProperty("User-Agent", token);
            c.setConnectTimeout(25000);
            c.setReadTimeout(25000);

            reader = new BufferedReader(new InputStreamReader(c.getInputStream()));
            String line = "";
            // Read into a local string first: concurrent downloads share the static buffer.
            String htmlCode = "";
            // Lines are joined with no separator, so the parsing below must not depend on line
            // breaks.
            while ((line = reader.readLine()) != null) {
                htmlCode += line;
            }
            // The body is parsed right after it is stored. If any step throws, the exception is
            // swallowed and the forecast fields keep their previous values.
            htmlCodeMeteoForecast = htmlCode;
            ProcessaDatiMeteoForecast();

        } catch (Exception ex) {
            ex.toString();
        } finally {
            try { if (reader != null) reader.close(); } catch (IOException ex) { }
        }
    }


    /**
     * Extracts seven attributes from the forecast XML, marks the data as fresh, and stores two
     * records: StatoMeteoForecast with the time first, and the zone record "UMRFORECAST-" with the
     * time last.
     */
    public static void ProcessaDatiMeteoForecast() {
        String htmlCode = htmlCodeMeteoForecast;

        Altitudine_Forecast = getValueFromTag(htmlCode, "<location", "altitude");

        // getValueFromTag uses the first match only, so the temperature comes from the first
        // maxTemperature element in the response.
        Temperatura_Forecast = getValueFromTag(htmlCode, "maxTemperature", "value");

        Vento_Forecast = getValueFromTag(htmlCode, "windSpeed", "mps");

        Umidita_Forecast = getValueFromTag(htmlCode, "humidity", "value");

        Pressione_Forecast = getValueFromTag(htmlCode, "pressure", "value");

        PercNuvolosita_Forecast = getValueFromTag(htmlCode, "cloudiness", "percent");

        StatoMeteo_Forecast = getValueFromTag(htmlCode, "symbol", "id");

        DatiMeteoFreschi = true;

        String valoreS = Uty.getTimeTotaleMinuti() + "#" + Temperatura_Forecast + "#" + Umidita_Forecast + "#" + Pressione_Forecast + "#" + PercNuvolosita_Forecast + "#" + StatoMeteo_Forecast;

        SalvaImpostazioni("StatoMeteoForecast", valoreS);
        // The fixed "20:00-08:00" becomes the sunset-sunrise field of the forecast zone record,
        // and getAlbaTramonto later returns it for that zone.
        SalvaMeteoForecast(latitudine, longitudine, Temperatura_Forecast, Umidita_Forecast, StatoMeteo_Forecast, "20:00-08:00");

        Uty.ConvertToDouble(Pressione_Forecast);
    }

    /**
     * Cuts the response from the first occurrence of objeto, then takes the quoted value after
     * dato=. For example, '<humidity value="71.2" unit="percent"/>' with "humidity" and "value"
     * gives "71.2". Input shorter than 50 characters returns "".
     */
    public static String getValueFromTag(String htmlCode, String objeto, String dato) {
        String valore = "0";
        if (htmlCode == "" || htmlCode.length() < 50)
            return "";

        String app = htmlCode.substring(htmlCode.indexOf(objeto), htmlCode.length());
        // The extra 2 skips the '=' and the opening quote after the attribute name.
        app = app.substring(app.indexOf(dato + "=") + dato.length() + 2, app.length());
        valore = app.substring(0, app.indexOf("\""));

        return valore;
    }

    /**
     * Downloads OpenWeather data on a new thread. MeteoMigliore is reset to false and becomes true
     * only if the new pressure parses above 0.
     */
    public void ThreadScaricamentoMeteoOW(String latitudineStr, String longitudineStr) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    CaricaMeteoOW(latitudineStr, longitudineStr);
                    MeteoMigliore = false;

                    double pressioneMedia = Uty.ConvertToDouble(Pressione_OW);

                    if (pressioneMedia > 0) {
                        MeteoMigliore = true;
                    }

                    boolean isSensorePressioneService = CaricaImpostazioni("isSensorePressioneService").equals("OK");
                    if (pressioneMedia > 0 && !isSensorePressioneService) {
                        Log.e("ServizioBackgroundNEW", "SALVATO METEO OPENWEATHER!!! temperatura=" + Temperatura_OW + "°C   umidita=" + Umidita_OW + "%");
                    }

                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * Requests the current weather as XML, in metric units and Italian; the body goes into the
     * static buffer and is parsed at once.
     */
    public void CaricaMeteoOW(String latitudineStr, String longitudineStr) {

        BufferedReader reader = null;
        try {

            String chiaveApi = "YOUR_OPENWEATHERMAP_API_KEY";

            String indirizzo = WebService.HOST_OPENWEATHERMAP + "/data/2.5/weather?lat=" +
                    latitudineStr + "&lon=" + longitudineStr +
                    "&appid=" + chiaveApi +
                    "&units=metric&lang=it&mode=xml";

            URL u = new URL(indirizzo);
            URLConnection c = u.openConnection();
            c.setConnectTimeout(25000);
            c.setReadTimeout(25000);

            reader = new BufferedReader(new InputStreamReader(c.getInputStream()));
            String line = "";
            String htmlCode = "";
            while ((line = reader.readLine()) != null) {
                htmlCode += line;
            }
            htmlCodeMeteoOW = htmlCode;
            ProcessaDatiMeteoOW();

        } catch (Exception ex) {
            ex.toString();
        } finally {
            try { if (reader != null) reader.close(); } catch (IOException ex) { }
        }
    }

    /**
     * Extracts the OpenWeather values plus sunrise and sunset times, then saves the zone record
     * "UMR-" in the five-field layout that CaricaMeteo reads.
     */
    public static void ProcessaDatiMeteoOW() {
        String htmlCode = htmlCodeMeteoOW;

        // The trailing space means only "temperature" followed by a space matches, so the search
        // finds that element and not other text that merely begins with the same word.
        Temperatura_OW = getValueFromTag(htmlCode, "temperature ", "value");

        Vento_OW = getValueFromTag(htmlCode, "speed", "value");

        Umidita_OW = getValueFromTag(htmlCode, "humidity", "value");

        Pressione_OW = getValueFromTag(htmlCode, "pressure", "value");

        Icona_OW = getValueFromTag(htmlCode, "weather", "icon");

        DatiMeteoOW = true;

        String alba = "";
        String tram = "";
        // A match at position 0 is treated as absent. pos + 6 skips the characters 'rise="' to
        // reach the value.
        int pos = htmlCode.indexOf("rise=");
        if (pos > 0) {
            // skip 'rise="' to reach the value
            alba = htmlCode.substring(pos + 6, htmlCode.length());
            alba = alba.substring(0, alba.indexOf("\""));
            alba = alba.replace("T", " ");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date datalocale = formatter.parse(alba);
                // Time is parsed in the default time zone, and hours and minutes are not
                // zero-padded, so a time of 06:05:00 becomes "6:5".
                alba = datalocale.getHours() + ":" + datalocale.getMinutes();
            } catch (ParseException e) {
                e.printStackTrace();
                alba = "";
            }
        }

        pos = htmlCode.indexOf("set=");
        if (pos > 0) {
            // pos + 5 skips the characters 'set="'.
            tram = htmlCode.substring(pos + 5, htmlCode.length());
            tram = tram.substring(0, tram.indexOf("\""));
            tram = tram.replace("T", " ");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date datalocale = formatter.parse(tram);
                tram = datalocale.getHours() + ":" + datalocale.getMinutes();
            } catch (ParseException e) {
                e.printStackTrace();
                tram = "";
            }
        }

        // Sunset comes first, then sunrise, for example "20:31-6:5". If both are missing the
        // result is just "-".
        String alb_tram = tram + "-" + alba;


        SalvaMeteo(latitudine, longitudine, Temperatura_OW, Umidita_OW, Icona_OW, alb_tram);
    }

    /**
     * The zone key truncates coordinates times 10: lat 45.46 and lon 9.19 give "454@91", and
     * -33.87 gives -338. The record is temperature#humidity#icon#sunset-sunrise#minutes.
     */
    public static void SalvaMeteo(double lat, double lon, String temperatura, String umidita, String icona, String tram_alb) {
        String zonaS = "" + (int) (lat * 10) + "@" + ((int) (lon * 10));
        String valoreS = temperatura + "#" + umidita + "#" + icona + "#" + tram_alb + "#" + Uty.getTimeTotaleMinuti();
        SalvaImpostazioni("UMR-" + zonaS, valoreS);
        Log.e("ServizioBackgroundNEW", "Salvataggio METEO UMR=" + valoreS);
    }

    /**
     * Saves the forecast zone record in the same five-field layout, then patches the widget
     * record's weather fields from the current statics.
     */
    public static void SalvaMeteoForecast(double lat, double lon, String temperatura, String umidita, String icona, String tram_alb) {
        String zonaS = "" + (int) (lat * 10) + "@" + ((int) (lon * 10));
        String valoreS = temperatura + "#" + umidita + "#" + icona + "#" + tram_alb + "#" + Uty.getTimeTotaleMinuti();
        SalvaImpostazioni("UMRFORECAST-" + zonaS, valoreS);
        Log.e("ServizioBackgroundNEW", "Salvataggio METEO UMRFORECAST=" + valoreS);
        // getAlbaTramonto reads the record that was just saved, so the value passed here is that
        // record's sunset-sunrise field.
        AggiornaDatiPerWidget(getTemperatura(), getUmidita(), getIcona(), getAlbaTramonto(lat, lon));
    }

    /**
     * Uses the cached forecast record for the zone when it has five fields and is under 60 minutes
     * old; otherwise it starts a download. A record with any other field count changes nothing.
     */
    public void CaricaMeteoForecast(double lat, double lon) {

        String zonaS = "" + (int) (lat * 10) + "@" + ((int) (lon * 10));
        String valoreS = CaricaImpostazioni("UMRFORECAST-" + zonaS);
        if (valoreS != "" && valoreS.length() > 3) {
            String[] datiMeteo = valoreS.split("#");
            if (datiMeteo.length == 5) {
                // For example, a record stamped at minute 1000 is used at minute 1059 (59 minutes
                // old) and downloaded again at minute 1060.
                int differenzaMinuti = Uty.getTimeTotaleMinuti_int() - Uty.ConvertToInt32(datiMeteo[4]);
                if (differenzaMinuti < 60) {

                    // The cached values are copied into WebService's static fields as well as into
                    // this class's.
                    WebService.Temperatura_Forecast = datiMeteo[0];
                    WebService.Umidita_Forecast = datiMeteo[1];
                    WebService.StatoMeteo_Forecast = datiMeteo[2];
                    WebService.TramAlba = datiMeteo[3];

                    Temperatura_Forecast = datiMeteo[0];
                    Umidita_Forecast = datiMeteo[1];
                    StatoMeteo_Forecast = datiMeteo[2];
                    TramAlba = datiMeteo[3];
                    Log.e("Worker", "CARICAMENTO METEO (MEMORIA) UMRFORECAST=" + valoreS);
                } else {
                    Log.e("Worker", "ScaricoMeteoForecast perchè è troppo vecchio quello i memoroa");
                    ScaricaMeteoCheckForecast();
                }
            }
        } else {
            ScaricaMeteoCheckForecast();
        }
    }


    /**
     * Loads the zone's OpenWeather record when it has five fields and is under 180 minutes old.
     * Only a stale five-field record starts a download.
     */
    public void CaricaMeteo(double lat, double lon) {

        String zonaS = "" + (int) (lat * 10) + "@" + ((int) (lon * 10));
        String valoreS = CaricaImpostazioni("UMR-" + zonaS);

        if (valoreS != "" && valoreS.length() > 3) {
            String[] datiMeteo = valoreS.split("#");
            if (datiMeteo.length == 5) {
                int differenzaMinuti = Uty.getTimeTotaleMinuti_int() - Uty.ConvertToInt32(datiMeteo[4]);
                if (differenzaMinuti < 180) {

                    Temperatura_OW = datiMeteo[0];
                    Umidita_OW = datiMeteo[1];
                    Icona_OW = datiMeteo[2];
                    TramAlba = datiMeteo[3];
                    Log.e("WorkerBackground", "CARICAMENTO METEO (MEMORIA) UMR=" + valoreS);
                } else {
                    ScaricaMeteoCheck();
                }
            }
        }
    }

    /**
     * Skips the download while either coordinate is still -1; both checks pass the coordinates to
     * the thread as decimal strings.
     */
    public void ScaricaMeteoCheck() {
        if (longitudine == -1 || latitudine == -1)
            return;

        ThreadScaricamentoMeteoOW(latitudine + "", longitudine + "");
        Log.e("Worker", "ScaricamentoMeteoOW");
    }

    public void ScaricaMeteoCheckForecast() {
        if (longitudine == -1 || latitudine == -1)
            return;

        ThreadScaricamentoMeteo(latitudine + "", longitudine + "");
        Log.e("Worker", "ScaricamentoMeteoForecast");
    }




    /**
     * Sets resul.Nome on the caller's object, then saves a nine-field record: arpa flag, Aqi,
     * name, Co2, pm10, pm25, o3, no2 and minutes.
     */
    public static void SalvaQualitaAria(Context contesto, double lat, double lon, QualitaAria resul) {

        String zonaS = "" + (int) (lat * 10) + "@" + ((int) (lon * 10));
        if (WebService.NomeCittaPrecisa != "") {
            resul.Nome = WebService.NomeCittaPrecisa;
        } else {
            resul.Nome = getLocationNameFromLatLong(contesto, lat, lon);
        }

        String isArpa_s = resul.isArpa ? "1" : "0";
        String valoreS = isArpa_s + "#" + resul.Aqi + "#" + resul.Nome + "#" + resul.Co2 + "#" + resul.pm10 + "#" + resul.pm25 + "#" + resul.o3 + "#" + resul.no2 + "#" + Uty.getTimeTotaleMinuti();
        SalvaImpostazioni("UQR-" + zonaS, valoreS);

    }

    /**
     * Writes the thirteen-field widget record: the nine air fields followed by temperature,
     * humidity, icon and sunset-sunrise. CaricaUltimiDatiWidget accepts only exactly thirteen
     * parts, so no value may contain '#'.
     */
    public static void SalvaDatiPerWidget(Context contesto, double lat, double lon, QualitaAria resul, String temperatura, String umidita, String icona, String tram_alb) {
        if (WebService.NomeCittaPrecisa != "") {
            resul.Nome = WebService.NomeCittaPrecisa;
        } else {
            resul.Nome = getLocationNameFromLatLong(contesto, lat, lon);
        }

        String isArpa_s = resul.isArpa ? "1" : "0";
        String valoreS = isArpa_s + "#" + resul.Aqi + "#" + resul.Nome + "#" + resul.Co2 + "#" + resul.pm10 + "#" + resul.pm25 +
                "#" + resul.o3 + "#" + resul.no2 + "#" + Uty.getTimeTotaleMinuti() + "#" + temperatura + "#" + umidita + "#" + icona + "#" + tram_alb;
        SalvaImpostazioni("UltimaAriaWidget", valoreS);
        Log.e("Worker", "SALVO DATI PER WIDGET -->" + valoreS);
    }

    /**
     * Rewrites the stored widget record, keeping the first nine fields and replacing each weather
     * field only when its argument is non-empty; empty arguments keep the stored value. It indexes
     * up to part 12, so the stored record must split into at least thirteen parts.
     */
    public static void AggiornaDatiPerWidget(String temperatura, String umidita, String icona, String tram_alb) {

        String memQualita = CaricaImpostazioni("UltimaAriaWidget");
        if (memQualita != "" && memQualita.length() > 4) {

            String[] datiMeteo = memQualita.split("#");

            String struttura = datiMeteo[0] + "#" + datiMeteo[1] + "#" + datiMeteo[2] + "#" + datiMeteo[3] + "#" + datiMeteo[4] +
                    "#" + datiMeteo[5] + "#" + datiMeteo[6] + "#" + datiMeteo[7] + "#" + datiMeteo[8];

            if (temperatura != "")
                struttura = struttura + "#" + temperatura;
            else
                struttura = struttura + "#" + datiMeteo[9];


            if (umidita != "")
                struttura = struttura + "#" + umidita;
            else
                struttura = struttura + "#" + datiMeteo[10];

            if (icona != "")
                struttura = struttura + "#" + icona;
            else
                struttura = struttura + "#" + datiMeteo[11];


            if (tram_alb != "")
                struttura = struttura + "#" + tram_alb;
            else
                struttura = struttura + "#" + datiMeteo[12];

            SalvaImpostazioni("UltimaAriaWidget", struttura);
            Log.e("ServiceBackgroundNew", "AggiornaDatiPerWidget c=" + struttura);
        }

    }

    /**
     * Asks the Geocoder for up to 5 addresses and returns the locality of the first one. It
     * returns "NA" when no Geocoder is present, no address is found or a call throws.
     */
    public static String getLocationNameFromLatLong(Context context, double lat, double lng) {
        try {
            if (Geocoder.isPresent()) {
                Geocoder geocoder = new Geocoder(context);
                try {
                    List<Address> addresses = geocoder.getFromLocation(lat, lng, 5);
                    if (addresses != null && addresses.size() > 0) {
                        return addresses.get(0).getLocality();
                    }
                } catch (IOException e) {
                }
            }
        } catch (Exception e) {
        }
        return "NA";
    }

    /**
     * OpenWeather temperature takes precedence over the forecast; -100 marks "none", which gives
     * "--".
     */
    public static String getTemperatura() {
        boolean isAnglosasoni = CaricaImpostazioni("Setting_MisureAnglosassoni").equals("OK");
        int temp = -100;

        if (Temperatura_OW != "" && Temperatura_OW.length() >= 1) {
            temp = Uty.ConvertToInt32(Temperatura_OW);
        }

        if (temp == -100) {
            if (Temperatura_Forecast != "" && Temperatura_Forecast.length() >= 1)
                temp = Uty.ConvertToInt32(Temperatura_Forecast);
        }

        if (temp == -100)
            return "--";
        else {
            if (isAnglosasoni) {
                // For example, 20 becomes (int)(36.0) + 32 = 68 °F.
                int val = (int) (temp * 1.8F) + 32;
                return "" + val + " °F";
            }
            return temp + " °C";
        }

    }

    /**
     * The forecast humidity loses its decimal part, so "71.2" becomes "71 %". The trimmed value is
     * also written back to the static field.
     */
    public static String getUmidita() {
        if (Umidita_OW != "" && Umidita_OW.length() >= 1) {
            return Umidita_OW + " %";
        } else if (Umidita_Forecast != "" && Umidita_Forecast.length() >= 1) {
            try {
                if (Umidita_Forecast.contains(".")) {
                    Umidita_Forecast = Umidita_Forecast.split("\\.")[0];
                }
                return Umidita_Forecast + " %";
            } catch (Exception ex) {
                return Umidita_Forecast + " %";
            }
        } else
            return "--";
    }

    /**
     * A leading '*' marks a forecast symbol id so that AggiornaWidget can choose the right image
     * set; "0" means no icon is known.
     */
    public static String getIcona() {
        if (Icona_OW != "" && Icona_OW.length() > 0) {
            return Icona_OW;
        } else if (StatoMeteo_Forecast != "" && StatoMeteo_Forecast.length() > 0) {
            return "*" + StatoMeteo_Forecast;
        }
        return "0";
    }

    /**
     * Returns field 3 of the zone's five-field forecast record, or "23:00-01:00" when there is no
     * such record.
     */
    public static String getAlbaTramonto(double lat, double lon) {



        String zonaS = "" + (int) (lat * 10) + "@" + ((int) (lon * 10));
        String valoreS = CaricaImpostazioni("UMRFORECAST-" + zonaS);

        Log.e("Worker", "UMRFORECAST=" + valoreS);

        if (valoreS != "" && valoreS.length() > 3) {
            String[] datiMeteo = valoreS.split("#");
            if (datiMeteo.length == 5) {
                Log.e("Worker", "getAlbaTramonto=" + datiMeteo[3]);
                return datiMeteo[3];
            }
        }
        return "23:00-01:00";
    }


    /**
     * Every key lives in the private "SETTINGS" file. commit writes synchronously, so a value
     * saved here can be read back straight away by the next load.
     */
    public static void SalvaImpostazioni(String chiave, String valore) {
        try {
            SharedPreferences file;
            SharedPreferences.Editor salvatore;
            file = contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

            salvatore = file.edit();
            salvatore.putString(chiave, valore);
            salvatore.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * A missing key, or any exception, yields "".
     */
    public static String CaricaImpostazioni(String chiave) {
        String valore = "";
        try {
            SharedPreferences file;
            file = contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            valore = file.getString(chiave, "");
        } catch (Exception ex) {
        }
        return valore;
    }

    /**
     * A missing key yields -10000, which doWork's time gate relies on. An exception, such as the
     * key holding a non-float value, yields 0.
     */
    public static float CaricaImpostazioniFloat(String chiave) {
        float intero = -10000;
        try {
            SharedPreferences file;
            file = contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
            intero = file.getFloat(chiave, intero);
        } catch (Exception ex) {
            return 0;
        }

        return intero;
    }

    public static void SalvaImpostazioniFloat(String chiave, float valore) {
        try {
            SharedPreferences file;
            SharedPreferences.Editor salvatore;
            file = contesto.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);

            salvatore = file.edit();
            salvatore.putFloat(chiave, valore);
            salvatore.commit();
        } catch (Exception ex) {
        }
    }

    /**
     * Redraws every widget of this provider from the stored widget record, with a random offset
     * added to the AQI and a tap action that opens MainActivity.
     */
    public void AggiornaWidget() {

        // The offset is moved one step before it is read back at the AQI line below, so each
        // redraw shows the offset after the step.
        ModificaAleatorio(contesto);
        String timeStamp = Calendar.getInstance().getTime().toString();
        boolean permessiGpsOk = false;

        Context contesto = WorkerBackground.contesto;

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(contesto);
        RemoteViews views = new RemoteViews(contesto.getPackageName(), R.layout.widget_layout_new);
        ComponentName thisWidget = new ComponentName(contesto, Widget.class);

        // Besides returning the air data, this call sets Temperatura, Umidita, Icona and
        // AlbaTramonto, which are drawn below; a missing or malformed record returns null and
        // leaves the air fields undrawn.
        QualitaAria qualAriaCaricata = CaricaUltimiDatiWidget(WorkerBackground.contesto);

        views.setTextViewText(R.id.TWLabDebug, timeStamp);
        views.setOnClickPendingIntent(R.id.ImageWidget_Sfondo, android.app.PendingIntent.getActivity(contesto, 0, new android.content.Intent(contesto, MainActivity.class), android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE));

        permessiGpsOk = isPermessiGpsOk();

        if (qualAriaCaricata != null) {
            // The displayed AQI is the stored AQI plus the truncated offset; for example, 50 with
            // an offset of 2.7 shows 52.
            int valAqiCalc = qualAriaCaricata.Aqi + CaricaAleatorio(WorkerBackground.contesto);
            Log.e("ServizioBackgroundNEW", "qualita mem aqi" + valAqiCalc);

            views.setTextViewText(R.id.TW_Widget_ValAQI, valAqiCalc + "");


            int idLabelQualita = Uty.getQualitaLabelFromValue(valAqiCalc, qualAriaCaricata.isArpa);

            String labelQualita = "";
            if (idLabelQualita != -1) {
                labelQualita = WorkerBackground.contesto.getText(idLabelQualita).toString().toUpperCase();
            }

            // Without the permission, the city-name slot shows the permission message instead.
            if (permessiGpsOk == false) {
                qualAriaCaricata.Nome = "Enable PERMISSION GPS";
            }

            views.setTextViewText(R.id.TW_WidgetQualita, labelQualita);
            views.setTextViewText(R.id.TW_Widget_NomeCitta, qualAriaCaricata.Nome + "");
            views.setImageViewResource(R.id.ImageWidget_Sfondo, Uty.getIDImageAqiWidget(valAqiCalc, qualAriaCaricata.isArpa));
            views.setImageViewResource(R.id.icona_widget_allergie, Uty.getIDImageAllergia(valAqiCalc));
            views.setImageViewResource(R.id.icona_widget_bimbi, Uty.getIDImageBambini(valAqiCalc));
            views.setImageViewResource(R.id.icona_widget_sport, Uty.getIDImageSport(valAqiCalc));
        }

        views.setTextViewText(R.id.TW_Widget_Temperatura, "" + Temperatura);

        views.setTextViewText(R.id.TW_Widget_Umidita, "" + Umidita);


        if (MainActivity.isDebug) {
            String msg = CaricaImpostazioni("UltimoDownloadWorker");
            views.setTextViewText(R.id.TWLabDebug, msg);
        }

        // A leading '*' marks a forecast symbol id instead of an OpenWeather icon
        if (Icona.contains("*")) {
            // The '*' is removed from the static field itself before the image is chosen.
            Icona = Icona.replace("*", "");
            views.setImageViewResource(R.id.meteo_widget_icona, Uty.getIDImageResourcesMeteoForecastW(Icona));
        } else {
            views.setImageViewResource(R.id.meteo_widget_icona, Uty.getIDImageResourcesMeteoW(Icona));
        }

        try {
            // Updating by ComponentName applies the same views to every placed instance of the
            // Widget provider.
            appWidgetManager.updateAppWidget(thisWidget, views);
        } catch (Exception ex) {
            Log.e("ServizioBackgroundNEW", "Eccezione:" + ex.toString());
        }


    }

    // Random walk of the AQI offset, kept within [-4, 4]
    public int ModificaAleatorio(Context context) {
        // Each of the two draws is 0 or 1, so their difference moves the offset by -0.1, 0 or +0.1
        // with odds 1/4, 1/2 and 1/4. The result is clamped to [-4, 4]. A missing key reads as
        // -10000, which clamps to -4 on the first call.
        float valoreAqi = CaricaImpostazioniFloat("Aleatorio");

        Random r = new Random();
        int lowerBoundUp = 0;
        int upperBoundUp = 2;
        int resultUp = r.nextInt(upperBoundUp - lowerBoundUp) + lowerBoundUp;
        int lowerBound = 0;
        int upperBound = 2;
        int result = r.nextInt(upperBound - lowerBound) + lowerBound;

        float valDecimale = (float)(resultUp - result) / 10;
        valoreAqi = valoreAqi + valDecimale;

        if (valoreAqi > 4)
            valoreAqi = 4;
        if (valoreAqi < -4)
            valoreAqi = -4;

        SalvaAleatorio(context, valoreAqi);
        return (int) valoreAqi;
    }

    public int CaricaAleatorio(Context context) {
        // The cast truncates toward zero, so an offset of -3.9 gives -3 and 0.9 gives 0.
        return (int) CaricaImpostazioniFloat("Aleatorio");
    }

    public void SalvaAleatorio(Context context, float valore) {
        SalvaImpostazioniFloat("Aleatorio", valore);
    }


    /**
     * Parses the thirteen-field widget record into a new QualitaAria and sets the static weather
     * fields plus Uty.isNotteOra from the sunset-sunrise field. It returns null for a record of 5
     * characters or fewer, or one that does not split into exactly thirteen parts.
     */
    public static QualitaAria CaricaUltimiDatiWidget(Context contesto) {


        QualitaAria datiAqi = new QualitaAria();
        String memQualita = CaricaImpostazioni("UltimaAriaWidget");
        if (memQualita != "" && memQualita.length() > 5) {
            String[] v = memQualita.split("#");
            if (v.length == 13) {
                if (v[0].equals("1")) {
                    datiAqi.isArpa = true;
                } else {
                    datiAqi.isArpa = false;
                }

                datiAqi.Aqi = Uty.ConvertToInt32(v[1]);
                datiAqi.Nome = v[2];
                datiAqi.Co2 = v[3];
                datiAqi.pm10 = v[4];
                datiAqi.pm25 = v[5];
                datiAqi.o3 = v[6];
                datiAqi.no2 = v[7];
                datiAqi.DataScaricamento_TotMinuti = Uty.ConvertToInt32(v[8]);

                Temperatura = v[9];
                Umidita = v[10];
                Icona = v[11];
                AlbaTramonto = v[12];
                Uty.isNotteOra = Uty.isNotte(AlbaTramonto);

            } else
                return null;

        } else
            return null;
        return datiAqi;
    }


}
