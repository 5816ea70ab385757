/*
 * Shows the recent trend of PM10, PM2.5 and O3 as three bar charts, plus a banner ad in free mode.
 * onCreate builds the view, wires the back button and loads the banner. It then fixes today's day
 * and month in UTC into oggi before the three chart loaders run, because each loader compares its
 * history dates against it. Each loader reads a static history list from WebService and replaces
 * the stored value for today with the live reading in MainActivity.qualita. It then colours every
 * bar through Uty and gives both Y axes the same range.
 */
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

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GraficoAndamento extends Activity {

    /** Riferimento al contesto base */
    private Context contesto;

    /**
     * Static, so every instance shares it. onCreate switches it to UTC, and oggi, the date
     * comparisons and the X-axis labels all come from it, so a history date matches today only
     * because both sides pass through the same formatter.
     */
    private static SimpleDateFormat format =new SimpleDateFormat("dd/MM", Locale.getDefault());
    /**
     * Today's date as dd/MM, set in onCreate; while it is still empty no formatted history date
     * can equal it.
     */
    private String oggi = "";
    private FrameLayout adContainerView;
    /**
     * Created only by LoadBanner in free mode; otherwise it stays null, which onDestroy checks
     * for.
     */
    private AdView adView;


    /** Richiamo dell'applicazione */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // Lancia il metodo base della classe madre
        setContentView(R.layout.grafico_andamento); // Richiama il Layout xml di riferimento
        // Must be set before LoadBanner, which builds the AdView from this context.
        contesto = this;
        InizializzaEventi();
        LoadBanner();

        // The time zone has to be set before oggi and any label are formatted, or today's bar
        // could be matched against a different day.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = Calendar.getInstance().getTime();
        oggi = format.format(date);

        // The loaders run only after oggi is known; each returns early on an empty list and leaves
        // its chart without data.
        CaricaDatiGraficoPM10();
        CaricaDatiGraficoPM25();
        CaricaDatiGraficoO3();
    }


    /** Inizializzazione dei controlli */
    private void InizializzaEventi(){

        ImageView imgBack = findViewById(R.id.imgBack);
        // The back arrow simply finishes the activity, returning to the screen that started it.
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Fills the PM10 chart with one bar per history entry, in list order. Bar x is the position k,
     * so labels.get(k) names bar k and colors[k] paints it.
     */
    private void CaricaDatiGraficoPM10(){
        if (WebService.DatiStorici_pm10.size() == 0)
            return;

        BarChart barChart = findViewById(R.id.GraficoAndamentoPM10);

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();

        int k = 0;
        // One colour per bar, indexed by k like the entries, so setColors gives each bar the
        // colour of its own value.
        int[] colors = new int[WebService.DatiStorici_pm10.size()];
        int valore_oggi = 0;
        int valore_max = 0;
        for (DatoStorico item : WebService.DatiStorici_pm10) {
            String dataFormat = format.format(item.data);
            // The cast truncates the stored value, so 37.8 becomes a bar of 37.
            BarEntry barEntry = new BarEntry(k, (int)item.valore);
            // Per la data odierna si usa il valore attuale
            if (dataFormat.equals(oggi)){
                // Today's bar shows the current PM10 reading instead of the stored one, and both
                // its height and its colour come from that live value.
                valore_oggi = Uty.ConvertToInt32(MainActivity.qualita.pm10);
                colors[k] = getColorBarPM10(valore_oggi);
                barEntry = new BarEntry(k, valore_oggi);
                if (valore_oggi > valore_max)
                    valore_max = valore_oggi;
            }else{
                colors[k] = getColorBarPM10((int)item.valore);
                // The raw float is compared and then truncated, so a peak of 45.9 stores 45.
                if (item.valore > valore_max)
                    valore_max = (int)item.valore;
            }
            barEntries.add(barEntry);
            // The label at position k pairs with bar x = k through IndexAxisValueFormatter.
            labels.add(format.format(item.data));
            k++;
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "PM10");
        barDataSet.setColors(colors); // Colori per ogni barra!!
        // Bars grow upward over 5000 ms.
        barChart.animateY(5000);
        barChart.setData(new BarData(barDataSet));
        barChart.setFitBars(true);

        barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        barChart.getDescription().setEnabled(false); // Elimino la doxcription

        // Imposto l'asse YSinistro e DES e i valori max per simmetria
        barChart.getAxisRight().setAxisMinimum(0);
        barChart.getAxisLeft().setAxisMinimum(0);
        // Both axes run from 0 to 1.2 times the tallest bar, cut to int, so they stay level and
        // leave headroom. For example, a top value of 45 gives a maximum of 54.
        barChart.getAxisRight().setAxisMaximum((int)(valore_max*1.2F));
        barChart.getAxisLeft().setAxisMaximum((int)(valore_max*1.2F));

    }

    /**
     * Same steps as the PM10 loader, applied to DatiStorici_pm25 with the live pm25 reading and
     * the PM2.5 colour scale; the index, label and axis rules are identical.
     */
    private void CaricaDatiGraficoPM25(){
        if (WebService.DatiStorici_pm25.size() == 0)
            return;

        BarChart barChart = findViewById(R.id.GraficoAndamentoPM25);

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();

        int k = 0;
        int[] colors = new int[WebService.DatiStorici_pm25.size()];
        int valore_oggi = 0;
        int valore_max = 0;
        for (DatoStorico item : WebService.DatiStorici_pm25) {
            String dataFormat = format.format(item.data);
            BarEntry barEntry = new BarEntry(k, (int)item.valore);
            // Per la data odierna si usa il valore attuale
            if (dataFormat.equals(oggi)){
                // Live PM2.5 reading replaces today's stored value.
                valore_oggi = Uty.ConvertToInt32(MainActivity.qualita.pm25);
                colors[k] = getColorBarPM25(valore_oggi);
                barEntry = new BarEntry(k, valore_oggi);
                if (valore_oggi > valore_max)
                    valore_max = valore_oggi;
            }else{
                colors[k] = getColorBarPM25((int)item.valore);
                if (item.valore > valore_max)
                    valore_max = (int)item.valore;
            }
            barEntries.add(barEntry);
            labels.add(format.format(item.data));
            k++;
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "PM2.5");
        barDataSet.setColors(colors); // Colori per ogni barra!!
        barChart.animateY(5000);
        barChart.setData(new BarData(barDataSet));
        barChart.setFitBars(true);

        barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        barChart.getDescription().setEnabled(false);  // Elimino la doxcription

        // Imposto l'asse YSinistro e DES e i valori max per simmetria
        barChart.getAxisRight().setAxisMinimum(0);
        barChart.getAxisLeft().setAxisMinimum(0);
        barChart.getAxisRight().setAxisMaximum((int)(valore_max*1.2F));
        barChart.getAxisLeft().setAxisMaximum((int)(valore_max*1.2F));

    }

    /**
     * Same steps as the PM10 loader, applied to DatiStorici_o3 with the live o3 reading and the O3
     * colour scale.
     */
    private void CaricaDatiGraficoO3(){
        if (WebService.DatiStorici_o3.size() == 0)
            return;

        BarChart barChart = findViewById(R.id.GraficoAndamentoO3);

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        final ArrayList<String> labels = new ArrayList<>();

        int k = 0;
        int[] colors = new int[WebService.DatiStorici_o3.size()];
        int valore_oggi = 0;
        int valore_max = 0;

        for (DatoStorico item : WebService.DatiStorici_o3) {
            String dataFormat = format.format(item.data);
            BarEntry barEntry = new BarEntry(k, (int)item.valore);
            // Per la data odierna si usa il valore attuale
            if (dataFormat.equals(oggi)){
                // Live O3 reading replaces today's stored value.
                valore_oggi = Uty.ConvertToInt32(MainActivity.qualita.o3);
                colors[k] = getColorBarO3(valore_oggi);
                barEntry = new BarEntry(k, valore_oggi);
                if (valore_oggi > valore_max)
                    valore_max = valore_oggi;
            }else{
                colors[k] = getColorBarO3((int)item.valore);
                if (item.valore > valore_max)
                    valore_max = (int)item.valore;
            }
            barEntries.add(barEntry);
            labels.add(format.format(item.data));
            k++;
        }

        BarDataSet barDataSet = new BarDataSet(barEntries, "O3");
        barDataSet.setColors(colors); // Colori per ogni barra!!
        barChart.animateY(5000);
        barChart.setData(new BarData(barDataSet));
        barChart.setFitBars(true);

        barChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(labels));
        barChart.getDescription().setEnabled(false);  // Elimino la doxcription

        // Imposto l'asse YSinistro e DES e i valori max peeer simmetria
        barChart.getAxisRight().setAxisMinimum(0);
        barChart.getAxisLeft().setAxisMinimum(0);
        barChart.getAxisRight().setAxisMaximum((int)(valore_max*1.2F));
        barChart.getAxisLeft().setAxisMaximum((int)(valore_max*1.2F));
    }


    /**
     * Turns a PM10 value into a bar colour in two steps. Uty.CalcolaPercentualeDaValore with key
     * pm10 gives an integer index, and Uty.getColorTextAqiFoto maps that index to a colour int.
     * The int values passed by the loaders widen to float here.
     */
    private int getColorBarPM10(float valore){
        int indice = Uty.CalcolaPercentualeDaValore(valore,"pm10");         // Calcola la percentuale
        return Uty.getColorTextAqiFoto(indice);
    }

    /**
     * Same mapping with the pm25 key.
     */
    private int getColorBarPM25(float valore){
        int indice = Uty.CalcolaPercentualeDaValore(valore,"pm25");         // Calcola la percentuale
        return Uty.getColorTextAqiFoto(indice);
    }

    /**
     * Same mapping with the o3 key.
     */
    private int getColorBarO3(float valore){
        int indice = Uty.CalcolaPercentualeDaValore(valore,"o3");         // Calcola la percentuale
        return Uty.getColorTextAqiFoto(indice);
    }



    /**
     * Builds an adaptive banner only in free mode; otherwise it returns before creating the
     * AdView, leaving adView null. The view goes into ad_view_container first and then gets its
     * unit ID and size, both of which must be set before loadAd. isBannerTest picks the fixed test
     * unit ID, otherwise MainActivity.BannerdID is used.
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

        // Reads the current display metrics to size the banner to the screen width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // The adaptive size API takes density-independent pixels, so the pixel width is divided by
        // density. For example, 1080 px at density 2.625 gives 411 dp after truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onDestroy() {
        // adView is null when LoadBanner returned early, hence the check. Destroying it before
        // super releases the ad together with the activity.
        if (adView != null) adView.destroy();
        super.onDestroy();
    }
}
