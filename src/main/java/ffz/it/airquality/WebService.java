package ffz.it.airquality;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ffz.it.airquality.interfacce.OperazioneCompletataResult;

/**
 * Scaricamento dei dati: qualita' dell'aria (feed WAQI), meteo attuale (OpenWeatherMap, XML),
 * previsione (met.no classic XML) e ricerca citta' (geocoding OpenWeatherMap). Ogni chiamata
 * gira su un Thread suo, fuori dal thread principale.
 */
public class WebService {

    // Indirizzi dei servizi (schema e host): i test e l'avvio li puntano al server finto locale
    public static String HOST_WAQI = "https://api.waqi.info";
    public static String HOST_OPENWEATHERMAP = "https://api.openweathermap.org";
    public static String HOST_METNO = "https://api.met.no";
    public static String HOST_ELEVAZIONE = "https://maps.googleapis.com";

    public static String TOKEN_WAQI = "YOUR_WAQI_TOKEN";
    public static String CHIAVE_OPENWEATHERMAP = "YOUR_OPENWEATHERMAP_KEY";

    public static String NomeCittaPrecisa = "";
    public static String NomeCitta_OW = "";
    public static String Temperatura_OW = "";
    public static String Umidita_OW = "";
    public static String Icona_OW = "";
    public static boolean ErroreOW = false;

    public static String Temperatura_Forecast = "";
    public static String Umidita_Forecast = "";
    public static String StatoMeteo_Forecast = "";
    public static String TramAlba = "";

    public static boolean isForzaMeteo = false;

    public static List<DatoStorico> DatiStorici_o3 = new ArrayList<DatoStorico>();
    public static List<DatoStorico> DatiStorici_pm10 = new ArrayList<DatoStorico>();
    public static List<DatoStorico> DatiStorici_pm25 = new ArrayList<DatoStorico>();


    /**
     * Scarica la qualita' dell'aria del punto, la salva, aggiorna il meteo se serve e passa la
     * lettura alla callback (null se lo scaricamento fallisce). isGps: e' la posizione del
     * telefono, quindi si cerca anche il nome preciso della citta'.
     */
    public static void getQuality(final Context context, final double lat, final double lon, final boolean isGps, final OperazioneCompletataResult callback) {
        new Thread(new Runnable() {
            public void run() {
                if (isGps) {
                    String nome = WorkerBackground.getLocationNameFromLatLong(context, lat, lon);
                    if (nome != null && !nome.equals("NA")) {
                        NomeCittaPrecisa = nome;
                        Uty.UpdateNomeCittaQualitaAria(lat, lon);
                    }
                }

                QualitaAria qa = ScaricaQualita(context, lat, lon);

                // Meteo: scaricato se forzato o se la cache della zona e' vecchia, altrimenti
                // letto dalla cache (la previsione si riscarica se la sua cache e' scaduta)
                if (Uty.CanDownloadMeteoOW(lat, lon)) {
                    ScaricaMeteo(lat, lon, isGps);
                } else {
                    Uty.CaricaMeteoForecast(lat, lon);
                    Uty.CaricaMeteo(lat, lon);
                    ErroreOW = !Uty.isOKMeteoOW;
                    if (!Uty.isOKMeteoFC) ScaricaMeteoForecast(lat, lon);
                }

                callback.EseguiCallBack(qa);
            }
        }).start();
    }

    private static QualitaAria ScaricaQualita(Context context, double lat, double lon) {
        try {
            JSONObject risposta = new JSONObject(Scarica(HOST_WAQI + "/feed/geo:" + lat + ";" + lon + "/?token=" + TOKEN_WAQI, null));
            if (!risposta.optString("status").equals("ok")) return null;
            JSONObject dati = risposta.getJSONObject("data");

            QualitaAria qa = new QualitaAria();
            // Senza lettura il feed scrive "-" al posto del numero: resta -1
            qa.Aqi = dati.optInt("aqi", -1);

            JSONObject citta = dati.optJSONObject("city");
            if (citta != null) {
                qa.Nome = citta.optString("name", "");
                JSONArray geo = citta.optJSONArray("geo");
                if (geo != null && geo.length() == 2) {
                    qa.lat_stazione = geo.optDouble(0);
                    qa.long_stazione = geo.optDouble(1);
                }
            }

            JSONArray attribuzioni = dati.optJSONArray("attributions");
            if (attribuzioni != null) {
                for (int i = 0; i < attribuzioni.length(); i++) {
                    if (attribuzioni.getJSONObject(i).optString("name").toUpperCase().contains("ARPA"))
                        qa.isArpa = true;
                }
            }

            JSONObject iaqi = dati.optJSONObject("iaqi");
            qa.pm10 = getValoreInquinante(iaqi, "pm10");
            qa.pm25 = getValoreInquinante(iaqi, "pm25");
            qa.o3 = getValoreInquinante(iaqi, "o3");
            qa.no2 = getValoreInquinante(iaqi, "no2");
            qa.Co2 = getValoreInquinante(iaqi, "co");
            qa.So2 = getValoreInquinante(iaqi, "so2");
            qa.No = getValoreInquinante(iaqi, "no");
            qa.Benzene = getValoreInquinante(iaqi, "benzene");
            qa.DataScaricamento_TotMinuti = Uty.getTimeTotaleMinuti_int();

            JSONObject giornalieri = null;
            if (dati.optJSONObject("forecast") != null)
                giornalieri = dati.optJSONObject("forecast").optJSONObject("daily");
            DatiStorici_o3 = LeggiStorico(giornalieri, "o3");
            DatiStorici_pm10 = LeggiStorico(giornalieri, "pm10");
            DatiStorici_pm25 = LeggiStorico(giornalieri, "pm25");

            Uty.SalvaQualitaAria(context, lat, lon, qa);
            return qa;
        } catch (Exception e) {
            return null;
        }
    }

    /** Il valore "v" dell'inquinante come scritto nel feed, null se la stazione non lo misura. */
    private static String getValoreInquinante(JSONObject iaqi, String nome) {
        if (iaqi == null || iaqi.optJSONObject(nome) == null) return null;
        return iaqi.optJSONObject(nome).opt("v") + "";
    }

    /** Le medie giornaliere (day "yyyy-MM-dd" in UTC, avg) di un inquinante. */
    private static List<DatoStorico> LeggiStorico(JSONObject giornalieri, String nome) throws Exception {
        List<DatoStorico> lista = new ArrayList<DatoStorico>();
        if (giornalieri == null || giornalieri.optJSONArray(nome) == null) return lista;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONArray giorni = giornalieri.optJSONArray(nome);
        for (int i = 0; i < giorni.length(); i++) {
            DatoStorico ds = new DatoStorico();
            ds.valore = giorni.getJSONObject(i).optDouble("avg", 0);
            ds.data = sdf.parse(giorni.getJSONObject(i).getString("day"));
            lista.add(ds);
        }
        return lista;
    }


    /**
     * Meteo attuale e previsione del punto, su un Thread. isGps: e' la posizione del telefono, e
     * allora si tiene anche il nome della citta' di OpenWeatherMap.
     */
    public static void getMeteoOW(final double lat, final double lon, final boolean isGps) {
        new Thread(new Runnable() {
            public void run() {
                ScaricaMeteo(lat, lon, isGps);
            }
        }).start();
    }

    private static void ScaricaMeteo(double lat, double lon, boolean isGps) {
        ScaricaMeteoForecast(lat, lon);

        try {
            String htmlCode = Scarica(HOST_OPENWEATHERMAP + "/data/2.5/weather?lat=" + lat + "&lon=" + lon +
                    "&appid=" + CHIAVE_OPENWEATHERMAP + "&units=metric&lang=it&mode=xml", null);

            // Letto come in WorkerBackground.ProcessaDatiMeteoOW
            String temperatura = WorkerBackground.getValueFromTag(htmlCode, "temperature ", "value");
            String umidita = WorkerBackground.getValueFromTag(htmlCode, "humidity", "value");
            String icona = WorkerBackground.getValueFromTag(htmlCode, "weather", "icon");
            // Tramonto-alba, nello stesso ordine e formato (ora:minuti) del Worker
            String tramAlba = getOraMinuti(WorkerBackground.getValueFromTag(htmlCode, "<sun", "set")) + "-" +
                    getOraMinuti(WorkerBackground.getValueFromTag(htmlCode, "<sun", "rise"));

            Temperatura_OW = temperatura;
            Umidita_OW = umidita;
            Icona_OW = icona;
            TramAlba = tramAlba;
            if (isGps) NomeCitta_OW = WorkerBackground.getValueFromTag(htmlCode, "<city", "name");
            ErroreOW = false;
            Uty.SalvaMeteo(lat, lon, Temperatura_OW, Umidita_OW, Icona_OW, TramAlba);
        } catch (Exception e) {
            ErroreOW = true;
        }

        // Segna l'ora dell'ultimo meteo, che il tick di MainActivity usa per la prossima chiamata
        MainActivity.SalvaDatiOld(-10000000, -10000000, -1, Uty.getTimeTotaleMinuti_int());
    }

    /** "2024-01-30T16:47:56" -> "16:47" */
    private static String getOraMinuti(String dataOra) {
        String[] s = dataOra.substring(dataOra.indexOf("T") + 1).split(":");
        return Uty.ConvertToInt32(s[0]) + ":" + Uty.ConvertToInt32(s[1]);
    }

    private static void ScaricaMeteoForecast(double lat, double lon) {
        try {
            String htmlCode = Scarica(HOST_METNO + "/weatherapi/locationforecast/2.0/classic?lat=" + lat + "&lon=" + lon,
                    WorkerBackground.getTokenHeaderForecast());

            // Letto come in WorkerBackground.ProcessaDatiMeteoForecast
            Temperatura_Forecast = WorkerBackground.getValueFromTag(htmlCode, "maxTemperature", "value");
            Umidita_Forecast = WorkerBackground.getValueFromTag(htmlCode, "humidity", "value");
            StatoMeteo_Forecast = WorkerBackground.getValueFromTag(htmlCode, "symbol", "id");

            // La previsione non ha alba e tramonto: coppia fissa, solo se non ce n'e' una migliore
            if (TramAlba.length() == 0) TramAlba = "20:00-08:00";
            Uty.SalvaMeteoForecast(lat, lon, Temperatura_Forecast, Umidita_Forecast, StatoMeteo_Forecast, "20:00-08:00");
        } catch (Exception e) {
        }
    }


    /**
     * Cerca le citta' che corrispondono al testo. I risultati vanno a Ricerca solo se id e' ancora
     * l'ultima ricerca fatta.
     */
    public static void RicercaCitta(final String testo, final int id) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    JSONArray risultati = new JSONArray(Scarica(HOST_OPENWEATHERMAP + "/geo/1.0/direct?q=" +
                            URLEncoder.encode(testo, "UTF-8") + "&limit=5&appid=" + CHIAVE_OPENWEATHERMAP, null));

                    List<CittaClass> lista = new ArrayList<CittaClass>();
                    for (int i = 0; i < risultati.length(); i++) {
                        JSONObject r = risultati.getJSONObject(i);
                        CittaClass cc = new CittaClass();
                        cc.name = r.optString("name", "");
                        cc.country = r.optString("country", "");
                        cc.provincia = r.optString("state", "");
                        cc.latitude = r.optDouble("lat");
                        cc.longitude = r.optDouble("lon");
                        lista.add(cc);
                    }

                    if (id == Ricerca.ID_UltimaChiamata) {
                        Ricerca.listaRisultati = lista;
                        Ricerca.isRisultatiDisponibili = true;
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }


    private static String Scarica(String indirizzo, String userAgent) throws IOException {
        URLConnection c = new URL(indirizzo).openConnection();
        if (userAgent != null) c.setRequestProperty("User-Agent", userAgent);
        c.setConnectTimeout(25000);
        c.setReadTimeout(25000);

        BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"));
        StringBuilder testo = new StringBuilder();
        String line;
        while ((line = reader.readLine()) != null)
            testo.append(line);
        reader.close();
        return testo.toString();
    }

}
