/*
 * Static helpers for the air-quality and weather screens, widgets and background work. They parse
 * numbers leniently, pick icons, animations, colours and labels from an AQI value or a weather
 * code, and store and reload cached readings. The cache goes through
 * MainActivity.SalvaImpostazioni/CaricaImpostazioni under keys built from a coarse
 * latitude/longitude cell. Much of the state is shared through static fields: the flags below,
 * WebService's current-weather, forecast and history fields, and MainActivity.qualita, which most
 * AQI mappers read. CaricaUltimaAria must run before callers use the WebService history lists,
 * because it reloads them from storage. CaricaMeteo and CaricaMeteoForecast set
 * isOKMeteoOW/isOKMeteoFC, which callers check afterwards.
 */
package ffz.it.airquality;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.util.Log;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Uty {

    /**
     * Used only by getDataComplete. The quoted 'ore' is literal text placed between the date and
     * the time, and month names follow the default locale.
     */
    private static final SimpleDateFormat fo = new SimpleDateFormat("dd MMM yyyy 'ore' HH:mm");
    /**
     * Picks the night variant of icons and animations for codes 01/02, "Sun" and the forecast
     * fallbacks. Nothing in this class assigns it, so callers must store a result such as
     * isNotte's here before asking for icons.
     */
    public static boolean isNotteOra=false;
    /**
     * Set by CaricaMeteoForecast: it becomes true only when a forecast record younger than 60
     * minutes was copied into WebService, and it is reset to false on every call.
     */
    public static boolean isOKMeteoFC=false;
    /**
     * Set by CaricaMeteo: it becomes true only when a current-weather record younger than 180
     * minutes was loaded, and it is reset to false on every call.
     */
    public static boolean isOKMeteoOW=false;
    public static boolean isWidgetInseritoAdesso=false;
    /**
     * AlarmServiceProcess and RemoveAllAlarm both overwrite these two fields on each call, so they
     * hold whatever the last of those calls built.
     */
    public static AlarmManager alarmMgr;
    public static PendingIntent alarmIntent;

    /**
     * Parses an integer after dropping a leading '+', for example "+7" gives 7. Null or empty
     * input gives 0, and any parse failure gives -100, a value getTemperatura treats as "no
     * value". A single "+" is not stripped because the length must exceed 1, so it gives -100.
     */
    public static int ConvertToInt32(String valore){
        int Valore=0;
        try {
            if(valore==null) return 0;
            if(valore.length() < 1) return 0;
            if (valore.length()>1){
                if(valore.charAt(0)=='+') valore=valore.substring(1, valore.length());

                // A value with exactly one '.' keeps only its integer part, with no rounding:
                // "12.7" gives 12 and "-3.9" gives -3. ".5" leaves an empty part and returns 1.
                // "1.2.3" splits into three parts, stays whole and fails, giving -100. A comma is
                // not handled, so "12,5" gives -100.
                if(valore.contains(".")){
                    String[] ss=valore.split("\\.");
                    if(ss.length==2){
                        valore=ss[0]; //PRENDO SOLO LA PARTE PRIMA DELLA VIRGOLA
                        if(valore.length()==0) return 1;
                    }
                }
            }

            Valore = Integer.parseInt(valore);
            return Valore;
        } catch (Exception e) {
            return -100;
        }
    }

    /**
     * Parses a double after dropping a leading '+' and turning a decimal comma into a point, so
     * "+12,5" gives 12.5. Null or empty gives 0, and a failure gives -100.
     */
    public static double ConvertToDouble(String valore) {
        double Valore=0;
        try {
            if(valore==null) return 0;
            if(valore.length() < 1) return 0;
            if (valore.length()>1){
                if(valore.charAt(0)=='+') valore=valore.substring(1,valore.length());
            }
            valore=valore.replace(',','.');
            Valore = Double.parseDouble(valore);
            return Valore;
        } catch (Exception e) {
            return -100;
        }
    }

    /**
     * Unlike the other two parsers, a failure here returns 0, so a bad string and a real zero give
     * the same result.
     */
    public static long ConvertToLong(String valore){
        long Valore=0;
        try {
            if(valore==null) return 0;
            if(valore.length() < 1) return 0;
            if (valore.length()>1){
                if(valore.charAt(0)=='+') valore=valore.substring(1,valore.length());
            }
            Valore = Long.parseLong(valore);
            return Valore;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Minutes since the Unix epoch, with the fixed constant 26792000 subtracted. Integer division
     * truncates, so seconds are dropped before the subtraction.
     */
    public static long getTotalMinuteFrom2000(){
        return (System.currentTimeMillis()/1000)/60L - 26792000;
    }

    /**
     * Percentage of valoremax, truncated. For example "37.5" with 50 gives 75.0, returned as "75".
     * A failed parse (-100) with 50 gives "-200".
     */
    public static String CalcolaPercentualeDaValore(String valore, int valoremax){
        double v=(ConvertToDouble(valore)*100.0d/valoremax);
        return ""+(int)v;
    }

    /**
     * Haversine great-circle distance in metres on a 6371000 m sphere. One degree of latitude at
     * the same longitude gives about 111195 m. The result passes through float, so it keeps only
     * about seven significant digits.
     */
    public static double Distanza(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.toRadians(lon2 - lon1)/2.0;
        double b = Math.toRadians(lat2 - lat1)/2.0;
        double sa2 = Math.sin(a);
        double sb2 = Math.sin(b);

        double aa =sb2 * sb2 + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * sa2 * sa2;
        double cc = 2 * Math.atan2(Math.sqrt(aa), Math.sqrt(1-aa));

        return (float)(6371000.0*cc);
    }

    /**
     * Values of 10 or more are truncated to an integer ("12.8" gives "12"). Smaller ones get one
     * decimal in the default locale, so the separator may be a comma. A failed parse (-100) lands
     * in the second case and gives "-100.0".
     */
    public static String FormattaValore(String parametro){
        double valore=ConvertToDouble(parametro);
        String valorestringa="";
        if(valore>=10) valorestringa=""+(int)valore;
        else {
            valorestringa= String.format("%.1f", valore);
        }
        return valorestringa;
    }

    /**
     * Negative values, including the -100 sentinel, and a missing MainActivity.qualita give the
     * "find" image. The isArpa chain covers every non-negative value, so Arpa readings never reach
     * the standard bands below.
     */
    public static int getImgGifFromValue(int val){
        if(val<0) return R.drawable.quality_find;
        if(MainActivity.qualita==null) return R.drawable.quality_find;

        if(MainActivity.qualita.isArpa){
            // Arpa bands are upper-inclusive steps of 50, while the standard bands below are
            // lower-inclusive. For example, 50 maps to quality_30 here but to quality_100 in the
            // standard bands.
            if(val<=50) return R.drawable.quality_30;
            else if(val>50 && val<=100) return R.drawable.quality_50;
            else if(val>100 && val<=150) return R.drawable.quality_150;
            else if(val>150 && val<=200) return R.drawable.quality_200;
            else if(val>200) return R.drawable.quality_300;
        }

        if(val<30) return R.drawable.quality_30;
        else if(val>=30 && val<50) return R.drawable.quality_50;
        else if(val>=50 && val<100) return R.drawable.quality_100;
        else if(val>=100 && val<150) return R.drawable.quality_150;
        else if(val>=150 && val<200) return R.drawable.quality_200;
        else if(val>=200 && val<300) return R.drawable.quality_300;
        else if(val>=300) return R.drawable.quality_400;
        return R.drawable.quality_find;
    }

    /**
     * Same band logic as getImgGifFromValue but returns Lottie asset names. In the standard bands
     * both 200–299 and 300+ use the same purple animation.
     */
    public static String getImgLottieFromValue(int val){
        if(val<0) return "qualita_find.json";
        if(MainActivity.qualita==null) return "qualita_find.json";

        if(MainActivity.qualita.isArpa){
            if(val<=50) return "qualita_azzurra.json";
            else if(val>50 && val<=100) return "qualita_verde.json";
            else if(val>100 && val<=150) return "qualita_arancione.json";
            else if(val>150 && val<=200) return "qualita_rossa.json";
            else if(val>200) return "qualita_viola.json";
        }

        if(val<30) return "qualita_azzurra.json";
        else if(val>=30 && val<50) return "qualita_verde.json";
        else if(val>=50 && val<100) return "qualita_gialla.json";
        else if(val>=100 && val<150) return "qualita_arancione.json";
        else if(val>=150 && val<200) return "qualita_rossa.json";
        else if(val>=200 && val<300) return "qualita_viola.json";
        else if(val>=300) return "qualita_viola.json";

        return "qualita_find.json";
    }


    /**
     * Whole minutes since the Unix epoch, as text. This is the timestamp stored as the last field
     * of each cached record.
     */
    public static String getTimeTotaleMinuti(){
        return ""+(System.currentTimeMillis()/1000)/60;
    }

    /**
     * The same minute count as an int. The freshness checks subtract a stored value from it, for
     * example now 5000 minus saved 4900 gives an age of 100 minutes.
     */
    public static int getTimeTotaleMinuti_int(){
        return (int)((System.currentTimeMillis()/1000)/60);
    }

    /**
     * Uses the forecast temperature when the current-weather value is empty, when the caller asks
     * for the forecast, or when WebService.ErroreOW is set. If the chosen text is empty it tries
     * the forecast again. A parse result of -100 (failure or a real -100) shows as "--".
     */
    public static String getTemperatura(boolean isFahr, boolean isForecast){
        String temperatura="";

        if(WebService.Temperatura_OW=="" || isForecast || WebService.ErroreOW) temperatura=WebService.Temperatura_Forecast;
        else temperatura=WebService.Temperatura_OW;

        int gradi=-100;
        if(temperatura!="" && temperatura.length()>=1) gradi=ConvertToInt32(temperatura);
        else{
            if(WebService.Temperatura_Forecast!="") gradi=ConvertToInt32(WebService.Temperatura_Forecast);
        }

        if(gradi==-100) return "--";
        // Fahrenheit is computed from the truncated Celsius integer, and the product is truncated
        // again: 21 °C gives (int)37.8 + 32 = 69 °F, and -5 °C gives -9 + 32 = 23 °F.
        if(isFahr) return ""+((int)(gradi*1.8f)+32)+" °F";
        else return ""+gradi+" °C";
    }

    /**
     * Chooses the source under the same rule as getTemperatura but returns the stored text
     * unparsed with " %" appended, or "--" when it is empty.
     */
    public static String getUmidita(boolean isForecast){
        String umidita="";
        if(WebService.Umidita_OW=="" || isForecast || WebService.ErroreOW) umidita=WebService.Umidita_Forecast;
        else umidita=WebService.Umidita_OW;
        if(umidita!="" && umidita.length()>=1) return umidita+" %";
        return "--";
    }


    /**
     * Matches the icon code by substring, checking in a fixed order where the first hit wins, so
     * "10n" maps to rain. Only codes 01 and 02 have night variants, chosen through isNotteOra.
     * Codes shorter than two characters or with no match get the variable icon.
     */
    public static int getIDImageResourcesMeteo(String idimg){
        if(idimg=="" || idimg.length()<2) return R.drawable.icon_variabile;
            if (idimg.contains("01") && !Uty.isNotteOra) return R.drawable.icon_sole;
            else if (idimg.contains("01") && Uty.isNotteOra) return R.drawable.icon_notte_sereno;
            else if (idimg.contains("02") && !Uty.isNotteOra) return R.drawable.icon_variabile;
            else if (idimg.contains("02") && Uty.isNotteOra) return R.drawable.icon_nuvoloso_notte;
            else if (idimg.contains("03")) return R.drawable.icon_nuvoloso;
            else if (idimg.contains("04")) return R.drawable.icon_nuvoloso;
            else if (idimg.contains("09")) return R.drawable.icon_pioggia;
            else if (idimg.contains("10")) return R.drawable.icon_pioggia;
            else if (idimg.contains("11")) return R.drawable.icon_temporali;
            else if (idimg.contains("13")) return R.drawable.icon_neve;
            else if (idimg.contains("50")) return R.drawable.icon_nebbia;

        return R.drawable.icon_variabile;
    }

    /**
     * Same code matching and order as getIDImageResourcesMeteo, returning Lottie asset names
     * instead of drawables.
     */
    public static String getLottieAnimationMeteoOW(String idimg){
        if(idimg=="" || idimg.length()<2) return "meteo_variabile.json";
        if (idimg.contains("01") && !Uty.isNotteOra) return "meteo_sereno.json";
        else if (idimg.contains("01") && Uty.isNotteOra) return "meteo_sereno_notte.json";
        else if (idimg.contains("02") && !Uty.isNotteOra) return "meteo_variabile.json";
        else if (idimg.contains("02") && Uty.isNotteOra) return "meteo_variabile_notte.json";
        else if (idimg.contains("03")) return "meteo_nuvoloso.json";
        else if (idimg.contains("04")) return "meteo_nuvoloso.json";
        else if (idimg.contains("09")) return "meteo_pioggia.json";
        else if (idimg.contains("10")) return "meteo_pioggia.json";
        else if (idimg.contains("11")) return "meteo_temporali.json";
        else if (idimg.contains("13")) return "meteo_neve.json";
        else if (idimg.contains("50")) return "meteo_nebbia.json";

        return "meteo_variabile.json";
    }

    /**
     * Same mapping as getIDImageResourcesMeteo, but to the "_w" drawable set.
     */
    public static int getIDImageResourcesMeteoW(String idimg){
        if(idimg=="" || idimg.length()<2) return R.drawable.icon_variabile_w;
        if (idimg.contains("01") && !Uty.isNotteOra) return R.drawable.icon_sole_w;
        else if (idimg.contains("01") && Uty.isNotteOra) return R.drawable.icon_notte_sereno_w;
        else if (idimg.contains("02") && !Uty.isNotteOra) return R.drawable.icon_variabile_w;
        else if (idimg.contains("02") && Uty.isNotteOra) return R.drawable.icon_nuvoloso_notte_w;
        else if (idimg.contains("03")) return R.drawable.icon_nuvoloso_w;
        else if (idimg.contains("04")) return R.drawable.icon_nuvoloso_w;
        else if (idimg.contains("09")) return R.drawable.icon_pioggia_w;
        else if (idimg.contains("10")) return R.drawable.icon_pioggia_w;
        else if (idimg.contains("11")) return R.drawable.icon_temporali_w;
        else if (idimg.contains("13")) return R.drawable.icon_neve_w;
        else if (idimg.contains("50")) return R.drawable.icon_nebbia_w;

        return R.drawable.icon_variabile_w;
    }

    /**
     * Forecast states are matched differently from the icon codes: "Sun" and "Cloud" must match
     * exactly, while "Rain" and "Snow" match as substrings. So "Clouds" is not recognised and
     * falls to the day or night variable icon chosen by isNotteOra.
     */
    public static int getIDImageResourcesMeteoForecast(String idimg){
        if(idimg=="" || idimg.length()<2){
            if(!Uty.isNotteOra) return R.drawable.icon_variabile;
            else return R.drawable.icon_nuvoloso_notte;
        }
        if (idimg.equals("Sun") && !Uty.isNotteOra) return R.drawable.icon_sole;
        else if (idimg.equals("Sun") && Uty.isNotteOra) return R.drawable.icon_notte_sereno;
        else if (idimg.equals("Cloud")) return R.drawable.icon_nuvoloso;
        else if (idimg.contains("Rain")) return R.drawable.icon_pioggia;
        else if (idimg.contains("Snow")) return R.drawable.icon_neve;

        if(!Uty.isNotteOra) return R.drawable.icon_variabile;
        else return R.drawable.icon_nuvoloso_notte;
    }

    /**
     * Same forecast matching as getIDImageResourcesMeteoForecast, returning animation asset names.
     * Both the short-input and the no-match fallbacks depend on isNotteOra.
     */
    public static String getLottieAnimationMeteoFORECAST(String idimg){
        if(idimg =="" || idimg.length()<2){
            if(!Uty.isNotteOra) return "meteo_variabile.json";
            else return "meteo_variabile_notte.json";
        }
        if (idimg.equals("Sun") && !Uty.isNotteOra) return "meteo_sereno.json";
        else if (idimg.equals("Sun") && Uty.isNotteOra) return "meteo_sereno_notte.json";
        else if (idimg.equals("Cloud")) return "meteo_nuvoloso.json";
        else if (idimg.contains("Rain")) return "meteo_pioggia.json";
        else if (idimg.contains("Snow")) return "meteo_neve.json";

        if(!Uty.isNotteOra) return "meteo_variabile.json";
        else return "meteo_variabile_notte.json";
    }

    /**
     * Same forecast matching as getIDImageResourcesMeteoForecast, returning "_w" drawables.
     */
    public static int getIDImageResourcesMeteoForecastW(String idimg){
        if(idimg=="" || idimg.length()<2){
            if(!Uty.isNotteOra) return R.drawable.icon_variabile_w;
            else return R.drawable.icon_nuvoloso_notte_w;
        }
        if (idimg.equals("Sun") && !Uty.isNotteOra) return R.drawable.icon_sole_w;
        else if (idimg.equals("Sun") && Uty.isNotteOra) return R.drawable.icon_notte_sereno_w;
        else if (idimg.equals("Cloud")) return R.drawable.icon_nuvoloso_w;
        else if (idimg.contains("Rain")) return R.drawable.icon_pioggia_w;
        else if (idimg.contains("Snow")) return R.drawable.icon_neve_w;

        if(!Uty.isNotteOra) return R.drawable.icon_variabile_w;
        else return R.drawable.icon_nuvoloso_notte_w;
    }

    /**
     * Allergy advice uses its own thresholds on MainActivity.qualita.Aqi, with breaks at 40 and
     * 70, and ignores isArpa. With no current reading it gives the green text.
     */
    public static int getTxtAllergieInfo(){
        if(MainActivity.qualita ==null) return R.string.txt_Verde;
        int val= MainActivity.qualita.Aqi;
        if(val<40) return R.string.txt_Verde;
        else if(val>=40 && val<70) return R.string.txt_Giallo;
        else if(val>=70) return R.string.txt_Rosso;
        return R.string.txt_Verde;
    }

    /**
     * Children's advice uses breaks at 50 and 120 on the current AQI, also regardless of isArpa.
     */
    public static int getTxtBambiniInfo(){
        if(MainActivity.qualita ==null) return R.string.txt_Verde;
        int val= MainActivity.qualita.Aqi;
        if(val<50) return R.string.txt_Verde;
        else if(val>=50 && val<120) return R.string.txt_Giallo;
        else if(val>=120) return R.string.txt_Rosso;
        return R.string.txt_Verde;
    }

    /**
     * Sport advice uses breaks at 80 and 150, the most tolerant of the three advice texts.
     */
    public static int getTxtSportInfo(){
        if(MainActivity.qualita ==null) return R.string.txt_Verde;
        int val= MainActivity.qualita.Aqi;
        if(val<80) return R.string.txt_Verde;
        else if(val>=80 && val<150) return R.string.txt_Giallo;
        else if(val>=150) return R.string.txt_Rosso;
        return R.string.txt_Verde;
    }

    /**
     * Picks the photo overlay from the current reading, using the Arpa or standard bands as in
     * getImgGifFromValue. With no reading it gives the first overlay.
     */
    public static int getIDImageAqiSovrapponiFoto(){
        if(MainActivity.qualita ==null) return R.drawable.foto_azzurra;
        int val= MainActivity.qualita.Aqi;

        if(MainActivity.qualita.isArpa){
            if (val <= 50) return R.drawable.foto_azzurra;
            else if (val > 50 && val <= 100) return R.drawable.foto_verde;
            else if (val > 100 && val <= 150) return R.drawable.foto_arancio;
            else if (val > 150 && val <= 200) return R.drawable.foto_rosso;
            else if (val > 200) return R.drawable.foto_viola;
        }

        if(val<30) return R.drawable.foto_azzurra;
        else if(val>=30 && val<50) return R.drawable.foto_verde;
        else if(val>=50 && val<100) return R.drawable.foto_gialla;
        else if(val>=100 && val<150) return R.drawable.foto_arancio;
        else if(val>=150 && val<200) return R.drawable.foto_rosso;
        else if(val>=200 && val<300) return R.drawable.foto_viola;
        else if(val>=300) return R.drawable.foto_viola;

        return R.drawable.foto_azzurra;
    }

    /**
     * Requires MainActivity.qualita to be set, because it reads isArpa without a null check. The
     * bands match getIDImageAqiSovrapponiFoto, but the value is passed in.
     */
    public static int getColorTextAqiFoto(int val){
        if(MainActivity.qualita.isArpa){
            if (val <= 50) return Color.parseColor("#00cfff");
            else if (val > 50 && val <= 100) return Color.parseColor("#00b415");
            else if (val > 100 && val <= 150) return Color.parseColor("#ef7600");
            else if (val > 150 && val <= 200) return Color.parseColor("#ef0000");
            else if (val > 200) return Color.parseColor("#6100ac");
        }

        if(val<30) return Color.parseColor("#00cfff");
        else if(val>=30 && val<50) return Color.parseColor("#00b415");
        else if(val>=50 && val<100) return Color.parseColor("#efdd00");
        else if(val>=100 && val<150) return Color.parseColor("#ef7600");
        else if(val>=150 && val<200) return Color.parseColor("#ef0000");
        else if(val>=200 && val<300) return Color.parseColor("#6100ac");
        else if(val>=300) return Color.parseColor("#6100ac");
        return Color.parseColor("#00b415");
    }

    /**
     * Widget text colour always uses the standard 30/50/100/150/200/300 bands, with no Arpa
     * variant. Negative values fall in the first band.
     */
    public static int getColorTextAqiWidget(int val){
        if(val<30) return Color.parseColor("#00cfff");
        else if(val>=30 && val<50) return Color.parseColor("#00b415");
        else if(val>=50 && val<100) return Color.parseColor("#ffde33");
        else if(val>=100 && val<150) return Color.parseColor("#ff9933");
        else if(val>=150 && val<200) return Color.parseColor("#cc0033");
        else if(val>=200 && val<300) return Color.parseColor("#660099");
        else if(val>=300) return Color.parseColor("#660099");
        return Color.parseColor("#00b415");
    }

    /**
     * Uses finer bands on the current AQI, with breaks at 30, 40, 50, 70, 80 and 150. Both a
     * missing reading and any exception give 0, which is not a drawable id, so callers must check
     * for it.
     */
    public static int getIDImageIconSovrapponiFoto(){
        try {
            if (MainActivity.qualita == null) return 0;
            int val = MainActivity.qualita.Aqi;
            if (val < 30) return R.drawable.foto_bbb;
            else if (val >= 30 && val < 40) return R.drawable.foto_vvv;
            else if (val >= 40 && val < 50) return R.drawable.foto_avv;
            else if (val >= 50 && val < 70) return R.drawable.foto_aav;
            else if (val >= 70 && val < 80) return R.drawable.foto_rav;
            else if (val >= 80 && val < 150) return R.drawable.foto_rra;
            else if (val >= 150) return R.drawable.foto_rrr;
            return R.drawable.foto_vvv;
        }catch (Exception e){

        }
        return 0;
    }

    /**
     * The short weekday array is indexed by Calendar field values, which start at 1 for Sunday, so
     * DAY_OF_WEEK can index it directly. The result looks like a short weekday followed by the
     * date, the literal "ore" and the time.
     */
    public static String getDataComplete(){
        String[] giorni=DateFormatSymbols.getInstance().getShortWeekdays();
        Calendar cal= Calendar.getInstance();
        String dataformattata=fo.format(cal.getTime());

        return giorni[cal.get(Calendar.DAY_OF_WEEK)]+" "+dataformattata;
    }

    /**
     * Takes up to three "lat#lon" strings in order of preference. pos1 counts only if both
     * coordinates are non-zero, pos2 counts whenever it splits into at least two parts, and pos3
     * is the last resort. A rejected pos1 still leaves its values in loc, so they remain if pos2
     * and pos3 have no '#'.
     */
    public static Location getUltimaLocationValida(String pos1, String pos2, String pos3){
        boolean isOK=false;
        Location loc=new Location("local");
        String[] pos;

        if(pos1.contains("#")){
            pos=pos1.split("#");
            if(pos.length>=2){
                double l=ConvertToDouble(pos[0]);
                double g=ConvertToDouble(pos[1]);
                loc.setLatitude(l);
                loc.setLongitude(g);
                if(l!=0 && g!=0) isOK=true;
            }
        }

        if(!isOK && pos2.contains("#")){
            pos=pos2.split("#");
            if(pos.length>=2){
                double l=ConvertToDouble(pos[0]);
                double g=ConvertToDouble(pos[1]);
                loc.setLatitude(l);
                loc.setLongitude(g);
                isOK=true;
            }
        }

        if(!isOK && pos3.contains("#")){
            pos=pos3.split("#");
            if(pos.length>=2){
                double l=ConvertToDouble(pos[0]);
                double g=ConvertToDouble(pos[1]);
                loc.setLatitude(l);
                loc.setLongitude(g);
            }
        }
        return loc;
    }


    /////////////////////////////////////////////PREFERENCES//////////////////////////////////////////

    public static String ComponiDatiPosizione(String qualita, String meteo){
        // Builds "quality#weather#minute", stamped with the current minute from
        // getTimeTotaleMinuti.
        String dato="";
        dato=qualita+"#"+meteo+"#"+getTimeTotaleMinuti();
        return dato;
    }

    public static void SalvaQualitaAria(Context context, double Latitudine, double Longitudine, QualitaAria qa){
        // Cache cell key: each coordinate times 10, truncated toward zero. For example 45.4642,
        // 9.19 gives "454@91". Values between -0.1 and 0.1 all give 0, so cells on either side of
        // zero share a key.
        String lat=""+(int)(Latitudine*10);
        String lon=""+(int)(Longitudine*10);
        String idlocation=lat+"@"+lon; //salvo sempre senza decimali, tanto basta grossolano

        // Prefers the name already resolved by WebService and otherwise reverse-geocodes the
        // coordinates. A name containing '#' would add fields, and CaricaUltimaAria then ignores
        // the record because it needs exactly nine.
        if(WebService.NomeCittaPrecisa!="") qa.Nome=WebService.NomeCittaPrecisa;
        else qa.Nome=WorkerBackground.getLocationNameFromLatLong(context, Latitudine, Longitudine);

        String a=qa.isArpa==true? "1" : "0";
        // Nine '#'-separated fields: Arpa flag, AQI, name, Co2, pm10, pm25, o3, no2 and save
        // minute. CaricaUltimaAria and getTempoUltimoQualitaAria index them by this position.
        String dato=a+"#"+qa.Aqi+"#"+qa.Nome+"#"+qa.Co2+"#"+qa.pm10+"#"+qa.pm25+"#"+qa.o3+"#"+qa.no2+"#"+getTimeTotaleMinuti();
        MainActivity.SalvaImpostazioni("UQR-"+idlocation, dato);

        // Also persists the current history lists under the same cell, so the readings and the
        // chart data stay in step.
        SalvaGraficoAndamentoQualita(Latitudine, Longitudine);
    }

    public static void UpdateNomeCittaQualitaAria(double Latitudine, double Longitudine){
        // Loading applies the 120-minute limit and also reloads the history lists from storage, so
        // only a still-fresh record is rewritten, and the lists saved at the end are the stored
        // ones.
        QualitaAria qa=CaricaUltimaAria(Latitudine, Longitudine); //se non esiste, non li devo salvare, NON ancora
        String oralocationsalvata=getTempoUltimoQualitaAria(Latitudine, Longitudine);
        if(qa==null || oralocationsalvata==null) return; //non salvo niente
        String lat=""+(int)(Latitudine*10);
        String lon=""+(int)(Longitudine*10);
        String idlocation=lat+"@"+lon; //salvo sempre senza decimali, tanto basta grossolano
        if(WebService.NomeCittaPrecisa!="") qa.Nome=WebService.NomeCittaPrecisa;
        String a=qa.isArpa==true? "1" : "0";
        // Reuses the original save minute instead of the current one, so a name update does not
        // extend the record's freshness.
        String dato=a+"#"+qa.Aqi+"#"+qa.Nome+"#"+qa.Co2+"#"+qa.pm10+"#"+qa.pm25+"#"+qa.o3+"#"+qa.no2+"#"+getTempoUltimoQualitaAria(Latitudine, Longitudine);
        Log.e("UPDATE CITTA-APP","UQR="+dato);
        MainActivity.SalvaImpostazioni("UQR-"+idlocation, dato);
        SalvaGraficoAndamentoQualita(Latitudine, Longitudine);
    }

    /**
     * Serialises each non-empty history list as "value*yyyy-MM-dd" entries joined by '#'; the
     * substring drops the trailing '#'. Dates are written in UTC, matching the parser in
     * CaricaArrayStorici. An empty list is skipped, so its earlier stored history stays.
     */
    public static void SalvaGraficoAndamentoQualita(double Latitudine, double Longitudine){

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        String lat=""+(int)(Latitudine*10);
        String lon=""+(int)(Longitudine*10);
        String idlocation=lat+"@"+lon; //salvo sempre senza decimali, tanto basta grossolano

        if(WebService.DatiStorici_o3.size()>0){
            String s="";
            for(DatoStorico ds : WebService.DatiStorici_o3){
                s+= ds.valore+"*"+sdf.format(ds.data)+"#";
            }
            s=s.substring(0, s.length()-1);
            MainActivity.SalvaImpostazioni("O3-DATOSTORICO-"+idlocation, s);
        }

        if(WebService.DatiStorici_pm10.size()>0){
            String s="";
            for(DatoStorico ds : WebService.DatiStorici_pm10){
                s+= ds.valore+"*"+sdf.format(ds.data)+"#";
            }
            s=s.substring(0, s.length()-1);
            MainActivity.SalvaImpostazioni("PM10-DATOSTORICO-"+idlocation, s);
        }

        if(WebService.DatiStorici_pm25.size()>0){
            String s="";
            for(DatoStorico ds : WebService.DatiStorici_pm25){
                s+= ds.valore+"*"+sdf.format(ds.data)+"#";
            }
            s=s.substring(0, s.length()-1);
            MainActivity.SalvaImpostazioni("PM25-DATOSTORICO-"+idlocation, s);
        }

    }

    /**
     * Returns the cached reading for the cell, or null when it is absent, does not split into
     * exactly nine fields, or is older than 120 minutes. Either way, the history lists are first
     * replaced from storage.
     */
    public static QualitaAria CaricaUltimaAria(double Latitudine, double Longitudine){

        CaricaArrayStorici(Latitudine, Longitudine);

        QualitaAria qa=new QualitaAria();
        String lat=""+(int)(Latitudine*10);
        String lon=""+(int)(Longitudine*10);
        String idlocation=lat+"@"+lon; //salvo sempre senza decimali, tanto basta grossolano

        String dato= MainActivity.CaricaImpostazioni("UQR-"+idlocation);
        if(dato!="" && dato.length()>5){
            String s[]=dato.split("#");
            if(s.length==9){
                if(s[0].equals("1")) qa.isArpa=true;
                else qa.isArpa=false;
                qa.Aqi=ConvertToInt32(s[1]);
                qa.Nome=s[2];
                qa.Co2=s[3];
                qa.pm10=s[4];
                qa.pm25=s[5];
                qa.o3=s[6];
                qa.no2=s[7];
                qa.DataScaricamento_TotMinuti=ConvertToInt32(s[8]);

                // For example, saved at minute 1000 and now 1121 gives an age of 121, so the
                // reading is treated as expired.
                if(getTimeTotaleMinuti_int()-(int)qa.DataScaricamento_TotMinuti>120){ //2 ore = 120 minuti
                    return null;
                }
                return qa;
            }
        }

        return null;
    }

    /**
     * Rebuilds each WebService history list from its stored "value*date#..." string, parsing dates
     * as UTC. A list is cleared only when its stored string is longer than 10 characters, so with
     * no data the existing list is kept. A single try covers all three series, so an exception
     * stops the series after it from loading.
     */
    public static void CaricaArrayStorici(double Latitudine, double Longitudine){
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            String lat = "" + (int) (Latitudine * 10);
            String lon = "" + (int) (Longitudine * 10);
            String idlocation = lat + "@" + lon; //salvo sempre senza decimali, tanto basta grossolano

            String dato = MainActivity.CaricaImpostazioni("O3-DATOSTORICO-" + idlocation);
            if (dato.length() > 10) {
                WebService.DatiStorici_o3.clear();
                String s1[] = dato.split("#");
                for (String s2 : s1) {
                    String s[] = s2.split("\\*");
                    DatoStorico ds = new DatoStorico();
                    ds.valore = ConvertToDouble(s[0]);
                    ds.data = sdf.parse(s[1]);
                    WebService.DatiStorici_o3.add(ds);
                }
            }

            dato = MainActivity.CaricaImpostazioni("PM10-DATOSTORICO-" + idlocation);
            if (dato.length() > 10) {
                WebService.DatiStorici_pm10.clear();
                String s1[] = dato.split("#");
                for (String s2 : s1) {
                    String s[] = s2.split("\\*");
                    DatoStorico ds = new DatoStorico();
                    ds.valore = ConvertToDouble(s[0]);
                    ds.data = sdf.parse(s[1]);
                    WebService.DatiStorici_pm10.add(ds);
                }
            }

            dato = MainActivity.CaricaImpostazioni("PM25-DATOSTORICO-" + idlocation);
            if (dato.length() > 10) {
                WebService.DatiStorici_pm25.clear();
                String s1[] = dato.split("#");
                for (String s2 : s1) {
                    String s[] = s2.split("\\*");
                    DatoStorico ds = new DatoStorico();
                    ds.valore = ConvertToDouble(s[0]);
                    ds.data = sdf.parse(s[1]);
                    WebService.DatiStorici_pm25.add(ds);
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Returns the raw save-minute field of the cached reading, or null when absent or malformed.
     * Unlike CaricaUltimaAria it applies no age limit.
     */
    public static String getTempoUltimoQualitaAria(double Latitudine, double Longitudine){
        String lat=""+(int)(Latitudine*10);
        String lon=""+(int)(Longitudine*10);
        String idlocation=lat+"@"+lon; //salvo sempre senza decimali, tanto basta grossolano
        String dato= MainActivity.CaricaImpostazioni("UQR-"+idlocation);
        if(dato!="" && dato.length()>5){
            String s[]=dato.split("#");
            if(s.length==9) return s[8];
        }
        return null;
    }





    /**
     * Current-weather record under "UMR-": temperature#humidity#icon#tramonto#minute. It has five
     * fields, so values containing '#' break loading.
     */
    public static void SalvaMeteo(double Latitudine, double Longitudine, String Temperatura, String Umidita, String Icona, String Tramonto){
        String lat=""+(int)(Latitudine*10);
        String lon=""+(int)(Longitudine*10);
        String idlocation=lat+"@"+lon; //salvo sempre senza decimali, tanto basta grossolano
        String dato="";
        dato=Temperatura+"#"+Umidita+"#"+Icona+"#"+Tramonto+"#"+getTimeTotaleMinuti();
        MainActivity.SalvaImpostazioni("UMR-"+idlocation, dato);
    }

    /**
     * Same five-field layout as SalvaMeteo, stored under the "UMRFORECAST-" key.
     */
    public static void SalvaMeteoForecast(double Latitudine, double Longitudine, String Temperatura, String Umidita, String Icona, String Tramonto){
        String lat=""+(int)(Latitudine*10);
        String lon=""+(int)(Longitudine*10);
        String idlocation=lat+"@"+lon; //salvo sempre senza decimali, tanto basta grossolano
        String dato="";
        dato=Temperatura+"#"+Umidita+"#"+Icona+"#"+Tramonto+"#"+getTimeTotaleMinuti();
        MainActivity.SalvaImpostazioni("UMRFORECAST-"+idlocation, dato);
    }

    /**
     * Copies a forecast record younger than 60 minutes into the WebService forecast fields and
     * sets isOKMeteoFC. Otherwise those fields keep their previous values.
     */
    public static void CaricaMeteoForecast(double Latitudine, double Longitudine){
        String lat=""+(int)(Latitudine*10);
        String lon=""+(int)(Longitudine*10);
        String idlocation=lat+"@"+lon; //salvo sempre senza decimali, tanto basta grossolano
        String dato= MainActivity.CaricaImpostazioni("UMRFORECAST-"+idlocation);
        isOKMeteoFC=false;
        if(dato!="" && dato.length()>3){
            String s[]=dato.split("#");
            if(s.length==5){
                if(getTimeTotaleMinuti_int()-ConvertToInt32(s[4])<60){
                    WebService.Temperatura_Forecast=s[0];
                    WebService.Umidita_Forecast=s[1];
                    WebService.StatoMeteo_Forecast=s[2];
                    // TramAlba is also written by CaricaMeteo, so the value from whichever of the
                    // two loaded a fresh record last is the one that remains.
                    WebService.TramAlba=s[3];
                    isOKMeteoFC=true;
                }
            }
        }
    }





    /**
     * Same as CaricaMeteoForecast but for the current-weather record, with a 180-minute limit, and
     * it sets isOKMeteoOW.
     */
    public static void CaricaMeteo(double Latitudine, double Longitudine){
        String lat=""+(int)(Latitudine*10);
        String lon=""+(int)(Longitudine*10);
        String idlocation=lat+"@"+lon; //salvo sempre senza decimali, tanto basta grossolano
        String dato= MainActivity.CaricaImpostazioni("UMR-"+idlocation);
        isOKMeteoOW=false;
        if(dato!="" && dato.length()>3){
            String s[]=dato.split("#");
            if(s.length==5){
                if(getTimeTotaleMinuti_int()-ConvertToInt32(s[4])<180){  //180
                    WebService.Temperatura_OW=s[0];
                    WebService.Umidita_OW=s[1];
                    WebService.Icona_OW=s[2];
                    WebService.TramAlba=s[3];
                    isOKMeteoOW=true;
                }
            }
        }
    }

    /**
     * A pending force flag is consumed, so only the next call is forced. Otherwise a download is
     * refused while a well-formed cached record is under 180 minutes old, the same limit
     * CaricaMeteo uses to accept it.
     */
    public static boolean CanDownloadMeteoOW(double Latitudine, double Longitudine){
        if(WebService.isForzaMeteo){
            WebService.isForzaMeteo=false;
            return true;
        }

        String lat=""+(int)(Latitudine*10);
        String lon=""+(int)(Longitudine*10);
        String idlocation=lat+"@"+lon; //salvo sempre senza decimali, tanto basta grossolano
        String dato= MainActivity.CaricaImpostazioni("UMR-"+idlocation);
        if(dato!="" && dato.length()>3){
            String s[]=dato.split("#");
            if(s.length==5){
                if(getTimeTotaleMinuti_int()-ConvertToInt32(s[4])<180) return false;  //180
            }
        }
        return true;
    }


    /**
     * Hour, minute and day are zero-padded to two digits, and the month is the full name in the
     * default locale. meseprima puts the month before the day, for example "09:05  March 07"
     * versus "09:05  07 March".
     */
    public static String getOraData(boolean meseprima){

        Calendar cal= Calendar.getInstance();
        String mese = new SimpleDateFormat("MMMM").format(cal.getTime());
        int giorno = cal.get(Calendar.DAY_OF_MONTH);
        int or=cal.get(Calendar.HOUR_OF_DAY);
        int min=cal.get(Calendar.MINUTE);

        String ora=or<10 ? "0"+or : or+"";
        String minuti=min<10 ? "0"+min : min+"";
        String giornostr=giorno<10 ? "0"+giorno : giorno+"";

        if(meseprima) return ora+":"+minuti+"  "+mese+" "+giornostr;
        else return ora+":"+minuti+"  "+giornostr+" "+mese;
    }

    /**
     * Text key for the current-weather icon code, matched by substring in the same order as
     * getIDImageResourcesMeteo, with no day/night split.
     */
    public static String getMeteoString(){
        String idimg=WebService.Icona_OW;

        if(idimg=="" || idimg.length()<2) return "variabile";
            if (idimg.contains("01")) return "sole";
            else if (idimg.contains("02")) return "variabile";
            else if (idimg.contains("03")) return "nuvoloso";
            else if (idimg.contains("04")) return "nuvoloso";
            else if (idimg.contains("09")) return "pioggia";
            else if (idimg.contains("10")) return "pioggia";
            else if (idimg.contains("11")) return "temporali";
            else if (idimg.contains("13")) return "neve";
            else if (idimg.contains("50")) return "nebbia";

        return "variabile";
    }

    /**
     * Expects "HH:mm-HH:mm" and compares both ends with the current time in UTC, in minutes of the
     * day. The test treats the range as crossing midnight: with "18:30-05:45", 20:00 (1200 > 1110)
     * is night and 12:00 (720) is not. Malformed input gives false.
     */
    public static boolean isNotte(String range){
            if(range==null || range=="" || range.length()<3) return false;
            if(!range.contains("-")) return false;
            String s1[]=range.split("-");
            if(s1.length!=2) return false;
            String iniziostr[]=s1[0].split(":");
            if(iniziostr.length!=2) return false;

            int inizio=ConvertToInt32(iniziostr[0])*60+ConvertToInt32(iniziostr[1]);

            String finestr[]=s1[1].split(":");
            if(finestr.length!=2) return false;
            int fine=ConvertToInt32(finestr[0])*60+ConvertToInt32(finestr[1]);

            Date c = Calendar.getInstance().getTime();
            SimpleDateFormat formater = new SimpleDateFormat("HH:mm");
            formater.setTimeZone(TimeZone.getTimeZone("UTC"));

            String ora = formater.format(c);

            String oraString[]=ora.split(":");
            if(oraString.length!=2) return false;

            int oraAdesso=ConvertToInt32(oraString[0])*60+ConvertToInt32(oraString[1]);
            if(oraAdesso>inizio || oraAdesso<fine) return true;
            return false;
    }


    /**
     * Schedules one wake-up broadcast to AirQualityAlarmReicever two minutes from now, exact where
     * the API level allows. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a
     * new call replaces the pending alarm rather than adding another.
     */
    public static void AlarmServiceProcess(Context context){
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AirQualityAlarmReicever.class);

        if(Build.VERSION.SDK_INT >= 23) alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE|PendingIntent.FLAG_UPDATE_CURRENT);
        else alarmIntent = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar cn = Calendar.getInstance();
        cn.add(Calendar.MINUTE, 2); //aggiunge il tempo ogni x minuti
        Log.e("ALARM","ora check->"+cn.getTime());

        if (Build.VERSION.SDK_INT >= 23) {
            alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cn.getTimeInMillis(), alarmIntent);
        } else {
            if (Build.VERSION.SDK_INT >= 19) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, cn.getTimeInMillis(), alarmIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, cn.getTimeInMillis(), alarmIntent);
            }
        }

    }

    /**
     * Rebuilds a PendingIntent with the same receiver and request code 0 so that it matches the
     * one AlarmServiceProcess registered, then cancels that alarm.
     */
    public static void RemoveAllAlarm(Context context){
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AirQualityAlarmReicever.class);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent,  Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        alarmMgr.cancel(alarmIntent);
    }

    /**
     * Percentage of a fixed reference value per pollutant, truncated. For example pm10 at 75
     * against 50 gives 150. An unknown parameter name returns 0.
     */
    public static int CalcolaPercentualeDaValore(double valore, String parametro){
        double valoremax=1;

        if(parametro=="Co2") valoremax=10;
        else if(parametro=="no2") valoremax=200;
        else if(parametro=="o3") valoremax=180;
        else if(parametro=="pm10") valoremax=50;
        else if(parametro=="pm25") valoremax=25;
        else if(parametro=="benzene") valoremax=5;
        else if(parametro=="No") valoremax=100;
        else if(parametro=="So2") valoremax=350;
        else return 0;

        double v=(valore*100.0d/valoremax);
        return (int)v;
    }

    public static int getIDImageAqiWidget(int valoreaqi, boolean isarpa){
        // Arpa readings use bands that are upper-inclusive at 50-step limits. The others use the
        // 30/50/100/150/200/300 steps.
        if(isarpa){
            if (valoreaqi <= 50) return R.drawable.widget_blu_r;
            else if (valoreaqi > 50 && valoreaqi <= 100) return R.drawable.widget_verde_r;
            else if (valoreaqi > 100 && valoreaqi <= 150) return R.drawable.widget_arancione_r;
            else if (valoreaqi > 150 && valoreaqi <= 200) return R.drawable.widget_rosso_r;
            else if (valoreaqi > 200) return R.drawable.widget_viola_r;
        }
            // Negative values fall in the first band here, so the -100 sentinel shows the blue
            // widget.
            if(valoreaqi<30) return R.drawable.widget_blu_r;
            else if(valoreaqi>=30 && valoreaqi<50) return R.drawable.widget_verde_r;
            else if(valoreaqi>=50 && valoreaqi<100) return R.drawable.widget_giallo_r;
            else if(valoreaqi>=100 && valoreaqi<150) return R.drawable.widget_arancione_r;
            else if(valoreaqi>=150 && valoreaqi<200) return R.drawable.widget_rosso_r;
            else if(valoreaqi>=200 && valoreaqi<300) return R.drawable.widget_viola_r;
            else if(valoreaqi>=300) return R.drawable.widget_viola_r;
        return R.drawable.widget_verde_r;
    }

    /**
     * An AQI of exactly 0 gets its own image, apart from small positive readings (1–29). Negative
     * values match no branch and also end on the _0 image.
     */
    public static int getIDImageAllergia(int valoreaqi){
        if(valoreaqi==0) return R.drawable.allergie_0;
        if(valoreaqi>0 && valoreaqi<30) return R.drawable.allergie_b;
        else if(valoreaqi>=30 && valoreaqi<40) return R.drawable.allergie_1;
        else if(valoreaqi>=40 && valoreaqi<70) return R.drawable.allergie_2;
        else if(valoreaqi>=70) return R.drawable.allergie_3;
        return R.drawable.allergie_0;
    }

    /**
     * Same pattern as getIDImageAllergia, with breaks at 30, 50 and 120, the same 50/120 breaks as
     * getTxtBambiniInfo.
     */
    public static int getIDImageBambini(int valoreaqi){
        if(valoreaqi==0) return R.drawable.bambini_0;
        if(valoreaqi>0 && valoreaqi<30) return R.drawable.bambini_b;
        else if(valoreaqi>=30 && valoreaqi<50) return R.drawable.bambini_1;
        else if(valoreaqi>=50 && valoreaqi<120) return R.drawable.bambini_2;
        else if(valoreaqi>=120) return R.drawable.bambini_3;
        return R.drawable.bambini_0;
    }

    /**
     * Same pattern, with breaks at 30, 80 and 150. The 80/150 breaks are those of getTxtSportInfo.
     */
    public static int getIDImageSport(int valoreaqi){
        if(valoreaqi==0) return R.drawable.sport_0;
        if(valoreaqi>0 && valoreaqi<30) return R.drawable.sport_b;
        else if(valoreaqi>=30 && valoreaqi<80) return R.drawable.sport_1;
        else if(valoreaqi>=80 && valoreaqi<150) return R.drawable.sport_2;
        else if(valoreaqi>=150) return R.drawable.sport_3;
        return R.drawable.sport_0;
    }

    /**
     * Arpa readings get five labels on 50-step upper-inclusive bands. Other readings get six
     * labels, with 200 and above all "Pericolosa".
     */
    public static int getQualitaLabelFromValue(int val, boolean isarpa){
        if(isarpa){
            if (val <= 50) return R.string.Buona;
            else if (val > 50 && val <= 100) return R.string.Discreta;
            else if (val > 100 && val <= 150) return R.string.Mediocre;
            else if (val > 150 && val <= 200) return R.string.Scadente;
            else if (val > 200) return R.string.Pessima;
        }

        if(val<30) return R.string.Ottima;
        else if(val>=30 && val<50) return R.string.Buona;
        else if(val>=50 && val<100) return R.string.Moderata;
        else if(val>=100 && val<150) return R.string.Scarsa;
        else if(val>=150 && val<200) return R.string.Malsana;
        else if(val>=200 && val<300) return R.string.Pericolosa;
        else if(val>=300) return R.string.Pericolosa;
        return -1;
    }

}
