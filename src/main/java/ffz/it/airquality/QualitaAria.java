/*
 * Holds one station's air-quality reading, with pollutant values kept as strings, and tells
 * whether that reading is still recent enough to use.
 */
package ffz.it.airquality;

public class QualitaAria {

     public String Nome;
     public int Aqi;
    public boolean isArpa;
     public double long_stazione;
     public double lat_stazione;



    //IN MICROGRAMMI/METRO CUBO μg/m³

    public String Benzene;
    public String Benzene_perc;
    public String Co2;
    public String Co2_perc;
    public String No;
    public String No_perc;
    public String So2;
    public String So2_perc;

    public String pm25;
    public String pm25_perc;
    public String pm10;
    public String pm10_perc;
    public String no2;
    public String no2_perc;
    public String o3;
    public String o3_perc;

    public long DataScaricamento_TotMinuti;

    public QualitaAria(){
    }

    public boolean isValidData(){
        long totmin = Uty.getTimeTotaleMinuti_int();
        // Recent means fewer than 180 minutes after DataScaricamento_TotMinuti, measured against
        // Uty.getTimeTotaleMinuti_int(): stored 1000 and now 1179 gives true, now 1180 gives
        // false.
        if(totmin-DataScaricamento_TotMinuti<180){
            return true;
        }
        else{
            return false;
        }
    }

}
