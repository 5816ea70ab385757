/*
 * ServerFinto: server HTTP finto (JDK com.sun.net.httpserver) al posto dei servizi in rete che
 * l'app chiama e che da qui non si raggiungono. L'avvio e i test lo accendono su una porta di
 * 127.0.0.1 e puntano gli indirizzi di WebService (HOST_WAQI, HOST_OPENWEATHERMAP, HOST_METNO,
 * HOST_ELEVAZIONE) a "http://127.0.0.1:<porta>". Fa le veci di:
 *  - feed della qualita' dell'aria, JSON nella forma del feed pubblico WAQI:
 *      /feed/geo:LAT;LON/?token=...
 *  - ricerca citta', JSON nella forma del geocoding diretto di OpenWeatherMap:
 *      /geo/1.0/direct?q=...&limit=...&appid=...
 *  - meteo attuale, XML di OpenWeatherMap (mode=xml):
 *      /data/2.5/weather?lat=...&lon=...&appid=...&units=metric&mode=xml
 *  - previsione, XML "classic" della locationforecast di met.no (la query puo' avere "lat=..;&lon=.."):
 *      /weatherapi/locationforecast/2.0/classic?lat=...&lon=...
 *  - altitudine, XML nella forma della Elevation API:
 *      /maps/api/elevation/xml?locations=LAT,LON
 * Ogni risposta e' calcolata dalla richiesta e dal file dei luoghi: il luogo piu' vicino a una
 * coordinata, i nomi che contengono il testo cercato. Percorsi sconosciuti: 404; parametri
 * mancanti o sbagliati: 400, con un corpo d'errore nella forma del servizio.
 * File dei luoghi: la proprieta' di sistema "serverfinto.luoghi", altrimenti
 * stubs/server/luoghi.tsv relativo alla cartella di lavoro (la radice del repo, da cui gira Maven).
 * Uso: int porta = new ServerFinto().start(0); ... stop();  oppure main [porta] (stampa la porta).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServerFinto {

    public static final String PROPRIETA_LUOGHI = "serverfinto.luoghi";
    public static final String FILE_LUOGHI = "stubs/server/luoghi.tsv";

    private static final String[] INQUINANTI = {"pm10", "pm25", "o3", "no2", "co", "so2", "no", "benzene"};
    private static final String[] STORICI = {"o3", "pm10", "pm25"};
    private static final Pattern FEED_GEO = Pattern.compile("^/feed/geo:([^;/]+);([^;/]+)/?$");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    static class Luogo {
        String nome, paese, stato, attribuzione, icona, simbolo;
        double lat, lon, temperatura, umidita, altitudine;
        int aqi;
        Map<String, String> inquinanti = new LinkedHashMap<String, String>();
        Map<String, int[]> giorni = new LinkedHashMap<String, int[]>();
    }

    private final List<Luogo> luoghi = new ArrayList<Luogo>();
    private HttpServer server;

    /** Avvia il server su 127.0.0.1 (porta 0 = una porta libera) e restituisce la porta. */
    public int start(int porta) throws IOException {
        CaricaLuoghi();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), porta), 0);
        server.createContext("/", this::Gestisci);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public static void main(String[] args) throws IOException {
        int porta = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        System.out.println(new ServerFinto().start(porta));
    }

    private void CaricaLuoghi() throws IOException {
        luoghi.clear();
        String file = System.getProperty(PROPRIETA_LUOGHI, FILE_LUOGHI);
        for (String riga : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
            if (riga.trim().isEmpty() || riga.startsWith("#")) continue;
            String[] c = riga.split("\t");
            Luogo l = new Luogo();
            l.nome = c[0];
            l.paese = c[1];
            l.stato = c[2];
            l.lat = Double.parseDouble(c[3]);
            l.lon = Double.parseDouble(c[4]);
            l.aqi = Integer.parseInt(c[5]);
            for (int i = 0; i < INQUINANTI.length; i++) {
                if (!c[6 + i].equals("-")) l.inquinanti.put(INQUINANTI[i], c[6 + i]);
            }
            l.attribuzione = c[14];
            l.temperatura = Double.parseDouble(c[15]);
            l.umidita = Double.parseDouble(c[16]);
            l.icona = c[17];
            l.simbolo = c[18];
            l.altitudine = Double.parseDouble(c[19]);
            for (int i = 0; i < STORICI.length; i++) {
                String[] v = c[20 + i].split(",");
                int[] medie = new int[v.length];
                for (int k = 0; k < v.length; k++) medie[k] = Integer.parseInt(v[k].trim());
                l.giorni.put(STORICI[i], medie);
            }
            luoghi.add(l);
        }
    }

    private void Gestisci(HttpExchange ex) throws IOException {
        String percorso = ex.getRequestURI().getRawPath();
        Map<String, String> p = LeggiParametri(ex.getRequestURI().getRawQuery());

        if (percorso.startsWith("/feed/")) FeedQualita(ex, percorso, p);
        else if (percorso.equals("/geo/1.0/direct")) RicercaCitta(ex, p);
        else if (percorso.equals("/data/2.5/weather")) MeteoAttuale(ex, p);
        else if (percorso.equals("/weatherapi/locationforecast/2.0/classic")) Previsione(ex, p);
        else if (percorso.equals("/maps/api/elevation/xml")) Altitudine(ex, p);
        else Rispondi(ex, 404, "application/json", "{\"error\":\"Not found\",\"path\":" + Testo(percorso) + "}");
    }

    /** Parametri della query, divisi su '&' e ';' (met.no riceve "lat=..;&lon=.."). */
    private static Map<String, String> LeggiParametri(String query) throws IOException {
        Map<String, String> p = new HashMap<String, String>();
        if (query == null) return p;
        for (String coppia : query.split("[&;]")) {
            int uguale = coppia.indexOf('=');
            if (uguale <= 0) continue;
            p.put(coppia.substring(0, uguale), URLDecoder.decode(coppia.substring(uguale + 1), "UTF-8"));
        }
        return p;
    }

    // ---------------------------------------------------------------- feed qualita' (WAQI)

    private void FeedQualita(HttpExchange ex, String percorso, Map<String, String> p) throws IOException {
        Matcher m = FEED_GEO.matcher(percorso);
        if (!m.matches()) {
            Rispondi(ex, 404, "application/json", "{\"status\":\"error\",\"data\":\"Unknown station\"}");
            return;
        }
        if (Vuoto(p.get("token"))) {
            Rispondi(ex, 400, "application/json", "{\"status\":\"error\",\"data\":\"Invalid key\"}");
            return;
        }
        double lat = Numero(m.group(1)), lon = Numero(m.group(2));
        if (!CoordinateValide(lat, lon)) {
            Rispondi(ex, 400, "application/json", "{\"status\":\"error\",\"data\":\"Invalid geo position\"}");
            return;
        }

        Luogo l = PiuVicino(lat, lon);
        StringBuilder j = new StringBuilder();
        j.append("{\"status\":\"ok\",\"data\":{\"aqi\":").append(l.aqi);
        j.append(",\"idx\":").append(luoghi.indexOf(l) + 1);
        j.append(",\"attributions\":[{\"name\":").append(Testo(l.attribuzione))
                .append("},{\"name\":\"World Air Quality Index Project\"}]");
        j.append(",\"city\":{\"geo\":[").append(l.lat).append(",").append(l.lon)
                .append("],\"name\":").append(Testo(l.nome)).append("}");
        j.append(",\"iaqi\":{");
        for (Map.Entry<String, String> e : l.inquinanti.entrySet())
            j.append(Testo(e.getKey())).append(":{\"v\":").append(e.getValue()).append("},");
        j.append("\"t\":{\"v\":").append(l.temperatura).append("},\"h\":{\"v\":").append(l.umidita).append("}}");
        j.append(",\"time\":{\"s\":").append(Testo(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")))).append(",\"tz\":\"+00:00\"}");

        // Medie giornaliere: il primo valore e' di oggi-2 (UTC), poi un giorno per valore
        j.append(",\"forecast\":{\"daily\":{");
        LocalDate primo = LocalDate.now(ZoneOffset.UTC).minusDays(2);
        boolean primoInquinante = true;
        for (Map.Entry<String, int[]> e : l.giorni.entrySet()) {
            if (!primoInquinante) j.append(",");
            primoInquinante = false;
            j.append(Testo(e.getKey())).append(":[");
            int[] medie = e.getValue();
            for (int k = 0; k < medie.length; k++) {
                if (k > 0) j.append(",");
                j.append("{\"avg\":").append(medie[k])
                        .append(",\"day\":\"").append(primo.plusDays(k)).append("\"")
                        .append(",\"max\":").append(Math.round(medie[k] * 1.25))
                        .append(",\"min\":").append(Math.round(medie[k] * 0.8)).append("}");
            }
            j.append("]");
        }
        j.append("}}}}");
        Rispondi(ex, 200, "application/json", j.toString());
    }

    // ---------------------------------------------------------------- ricerca citta' (geocoding OWM)

    private void RicercaCitta(HttpExchange ex, Map<String, String> p) throws IOException {
        String q = p.get("q");
        if (Vuoto(q) || Vuoto(q.split(",")[0].trim())) {
            Rispondi(ex, 400, "application/json", "{\"cod\":\"400\",\"message\":\"Nothing to geocode\"}");
            return;
        }
        if (Vuoto(p.get("appid"))) {
            Rispondi(ex, 400, "application/json", "{\"cod\":\"400\",\"message\":\"Invalid API key\"}");
            return;
        }
        int limite = 5;
        if (p.containsKey("limit")) limite = (int) Numero(p.get("limit"));
        if (limite <= 0) {
            Rispondi(ex, 400, "application/json", "{\"cod\":\"400\",\"message\":\"wrong limit\"}");
            return;
        }

        // Confronto senza maiuscole sul nome (la parte di q prima della virgola): prima i nomi che
        // iniziano col testo, poi quelli che lo contengono
        String testo = q.split(",")[0].trim().toLowerCase(Locale.ROOT);
        List<Luogo> trovati = new ArrayList<Luogo>();
        for (Luogo l : luoghi)
            if (l.nome.toLowerCase(Locale.ROOT).startsWith(testo)) trovati.add(l);
        for (Luogo l : luoghi)
            if (!trovati.contains(l) && l.nome.toLowerCase(Locale.ROOT).contains(testo)) trovati.add(l);

        StringBuilder j = new StringBuilder("[");
        for (int i = 0; i < trovati.size() && i < limite; i++) {
            Luogo l = trovati.get(i);
            if (i > 0) j.append(",");
            j.append("{\"name\":").append(Testo(l.nome))
                    .append(",\"lat\":").append(l.lat).append(",\"lon\":").append(l.lon)
                    .append(",\"country\":").append(Testo(l.paese))
                    .append(",\"state\":").append(Testo(l.stato)).append("}");
        }
        j.append("]");
        Rispondi(ex, 200, "application/json", j.toString());
    }

    // ---------------------------------------------------------------- meteo attuale (OWM, XML)

    private void MeteoAttuale(HttpExchange ex, Map<String, String> p) throws IOException {
        double lat = Numero(p.get("lat")), lon = Numero(p.get("lon"));
        String errore = null;
        if (Vuoto(p.get("appid"))) errore = "Invalid API key";
        else if (!CoordinateValide(lat, lon)) errore = "wrong latitude or longitude";
        if (errore != null) {
            Rispondi(ex, 400, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ClientError><cod>400</cod><message>"
                    + errore + "</message></ClientError>");
            return;
        }

        Luogo l = PiuVicino(lat, lon);
        String unita = p.get("units");
        double temperatura = l.temperatura + 273.15;
        String nomeUnita = "kelvin";
        if ("metric".equals(unita)) {
            temperatura = l.temperatura;
            nomeUnita = "celsius";
        } else if ("imperial".equals(unita)) {
            temperatura = l.temperatura * 1.8 + 32;
            nomeUnita = "fahrenheit";
        }
        temperatura = Math.round(temperatura * 100) / 100.0;

        // Alba e tramonto in UTC, sei ore prima e dopo il mezzogiorno solare della longitudine
        LocalDateTime mezzogiorno = LocalDate.now(ZoneOffset.UTC).atTime(12, 0).minusMinutes(Math.round(l.lon * 4));
        String[] tempo = DescrizioneTempo(l.icona);

        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        // The timezone is always 0 here, while the real service gives the place's UTC offset in
        // seconds.
        x.append("<current><city id=\"").append(luoghi.indexOf(l) + 1).append("\" name=\"").append(Xml(l.nome)).append("\">")
                .append("<coord lon=\"").append(l.lon).append("\" lat=\"").append(l.lat).append("\"></coord>")
                .append("<country>").append(Xml(l.paese)).append("</country><timezone>0</timezone>")
                .append("<sun rise=\"").append(mezzogiorno.minusHours(6).format(ISO))
                .append("\" set=\"").append(mezzogiorno.plusHours(6).format(ISO)).append("\"></sun></city>");
        // Unlike the real service, min, max and feels_like all repeat the current temperature.
        x.append("<temperature value=\"").append(temperatura).append("\" min=\"").append(temperatura)
                .append("\" max=\"").append(temperatura).append("\" unit=\"").append(nomeUnita).append("\"></temperature>");
        x.append("<feels_like value=\"").append(temperatura).append("\" unit=\"").append(nomeUnita).append("\"></feels_like>");
        x.append("<humidity value=\"").append(Math.round(l.umidita)).append("\" unit=\"%\"></humidity>");
        // Pressure, wind and visibility are fixed values for every place, where the real service
        // reports measured ones.
        x.append("<pressure value=\"1013\" unit=\"hPa\"></pressure>");
        x.append("<wind><speed value=\"2.1\" unit=\"m/s\" name=\"Light breeze\"></speed><gusts></gusts>")
                .append("<direction value=\"200\" code=\"SSW\" name=\"South-southwest\"></direction></wind>");
        x.append("<clouds value=\"").append(tempo[2]).append("\" name=\"").append(tempo[1]).append("\"></clouds>");
        x.append("<visibility value=\"10000\"></visibility><precipitation mode=\"no\"></precipitation>");
        x.append("<weather number=\"").append(tempo[0]).append("\" value=\"").append(tempo[1])
                .append("\" icon=\"").append(Xml(l.icona)).append("\"></weather>");
        x.append("<lastupdate value=\"").append(LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS).format(ISO))
                .append("\"></lastupdate></current>");
        Rispondi(ex, 200, "application/xml", x.toString());
    }

    /** Codice, descrizione e nuvolosita' (%) del tempo dall'icona OWM ("01d", "10n", ...). */
    private static String[] DescrizioneTempo(String icona) {
        String codice = icona.length() >= 2 ? icona.substring(0, 2) : "";
        switch (codice) {
            case "01": return new String[]{"800", "clear sky", "0"};
            case "02": return new String[]{"801", "few clouds", "20"};
            case "03": return new String[]{"802", "scattered clouds", "40"};
            case "04": return new String[]{"804", "overcast clouds", "90"};
            case "09": return new String[]{"521", "shower rain", "90"};
            case "10": return new String[]{"500", "light rain", "75"};
            case "11": return new String[]{"211", "thunderstorm", "90"};
            case "13": return new String[]{"601", "snow", "90"};
            case "50": return new String[]{"701", "mist", "75"};
            default: return new String[]{"802", "scattered clouds", "40"};
        }
    }

    // ---------------------------------------------------------------- previsione (met.no classic XML)

    private void Previsione(HttpExchange ex, Map<String, String> p) throws IOException {
        double lat = Numero(p.get("lat")), lon = Numero(p.get("lon"));
        if (!CoordinateValide(lat, lon)) {
            Rispondi(ex, 400, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><error><code>400</code>"
                    + "<message>Invalid or missing lat/lon</message></error>");
            return;
        }

        Luogo l = PiuVicino(lat, lon);
        LocalDateTime ora = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.HOURS);
        String adesso = ora.format(ISO) + "Z", tra1 = ora.plusHours(1).format(ISO) + "Z", tra6 = ora.plusHours(6).format(ISO) + "Z";
        String luogo = "<location altitude=\"" + Math.round(l.altitudine) + "\" latitude=\"" + lat + "\" longitude=\"" + lon + "\">";
        String nuvolosita = l.simbolo.equals("Sun") ? "0.0" : l.simbolo.contains("Cloud") ? "60.0" : "90.0";
        String simbolo = "<symbol id=\"" + Xml(l.simbolo) + "\"/>";

        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        x.append("<weatherdata created=\"").append(adesso).append("\">");
        x.append("<meta><model name=\"met_public_forecast\" termin=\"").append(adesso).append("\" from=\"").append(adesso)
                .append("\" to=\"").append(tra6).append("\"/></meta>");
        x.append("<product class=\"pointData\">");
        // Only three time blocks are sent: conditions one hour ahead, then the next hour and the
        // next six hours. The real forecast lists many steps over several days.
        x.append("<time datatype=\"forecast\" from=\"").append(tra1).append("\" to=\"").append(tra1).append("\">").append(luogo)
                .append("<temperature id=\"TTT\" unit=\"celsius\" value=\"").append(l.temperatura).append("\"/>")
                .append("<windDirection id=\"dd\" deg=\"200.0\" name=\"S\"/>")
                .append("<windSpeed id=\"ff\" mps=\"2.1\" beaufort=\"2\" name=\"Svak vind\"/>")
                .append("<humidity unit=\"percent\" value=\"").append(l.umidita).append("\"/>")
                .append("<pressure id=\"pr\" unit=\"hPa\" value=\"1013.0\"/>")
                .append("<cloudiness id=\"NN\" percent=\"").append(nuvolosita).append("\"/>")
                .append("</location></time>");
        x.append("<time datatype=\"forecast\" from=\"").append(adesso).append("\" to=\"").append(tra1).append("\">").append(luogo)
                .append("<precipitation unit=\"mm\" value=\"0.0\"/>").append(simbolo).append("</location></time>");
        x.append("<time datatype=\"forecast\" from=\"").append(adesso).append("\" to=\"").append(tra6).append("\">").append(luogo)
                .append("<precipitation unit=\"mm\" value=\"0.0\"/>")
                .append("<minTemperature id=\"TTT\" unit=\"celsius\" value=\"").append(Math.round((l.temperatura - 3) * 10) / 10.0).append("\"/>")
                .append("<maxTemperature id=\"TTT\" unit=\"celsius\" value=\"").append(Math.round((l.temperatura + 2) * 10) / 10.0).append("\"/>")
                .append(simbolo).append("</location></time>");
        x.append("</product></weatherdata>");
        Rispondi(ex, 200, "application/xml", x.toString());
    }

    // ---------------------------------------------------------------- altitudine (Elevation API, XML)

    private void Altitudine(HttpExchange ex, Map<String, String> p) throws IOException {
        String[] posizione = p.containsKey("locations") ? p.get("locations").split(",") : new String[0];
        double lat = posizione.length == 2 ? Numero(posizione[0]) : Double.NaN;
        double lon = posizione.length == 2 ? Numero(posizione[1]) : Double.NaN;
        if (!CoordinateValide(lat, lon)) {
            Rispondi(ex, 400, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ElevationResponse>"
                    + "<status>INVALID_REQUEST</status><error_message>Invalid 'locations' parameter.</error_message></ElevationResponse>");
            return;
        }

        Luogo l = PiuVicino(lat, lon);
        // The elevation is the stored altitude of the nearest place, not the height of the
        // requested point, and the resolution is always 30.
        Rispondi(ex, 200, "application/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ElevationResponse><status>OK</status>"
                + "<result><location><lat>" + lat + "</lat><lng>" + lon + "</lng></location>"
                + "<elevation>" + l.altitudine + "</elevation><resolution>30.0</resolution></result></ElevationResponse>");
    }

    // ---------------------------------------------------------------- utilita'

    /** Il nome del luogo piu' vicino, per la geocodifica inversa del telefono (GeocoderFinto). */
    public String NomePiuVicino(double lat, double lon) {
        return PiuVicino(lat, lon).nome;
    }

    private Luogo PiuVicino(double lat, double lon) {
        Luogo migliore = null;
        double distanzaMigliore = Double.MAX_VALUE;
        for (Luogo l : luoghi) {
            double d = Distanza(lat, lon, l.lat, l.lon);
            if (d < distanzaMigliore) {
                distanzaMigliore = d;
                migliore = l;
            }
        }
        return migliore;
    }

    /** Angolo al centro (haversine) tra due punti: basta per confrontare le distanze. */
    private static double Distanza(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.sin(Math.toRadians(lat2 - lat1) / 2), b = Math.sin(Math.toRadians(lon2 - lon1) / 2);
        return Math.asin(Math.sqrt(a * a + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * b * b));
    }

    private static boolean CoordinateValide(double lat, double lon) {
        return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
    }

    /** Il numero del testo, NaN se manca o non e' un numero. */
    private static double Numero(String testo) {
        try {
            return Double.parseDouble(testo.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static boolean Vuoto(String testo) {
        return testo == null || testo.trim().isEmpty();
    }

    /** Stringa JSON tra virgolette. */
    private static String Testo(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String Xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static void Rispondi(HttpExchange ex, int codice, String tipo, String corpo) throws IOException {
        byte[] dati = corpo.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", tipo + "; charset=utf-8");
        ex.sendResponseHeaders(codice, dati.length);
        OutputStream out = ex.getResponseBody();
        out.write(dati);
        out.close();
    }
}
