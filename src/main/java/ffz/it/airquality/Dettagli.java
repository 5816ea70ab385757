/*
 * Shows the air-quality detail screen for the city held in MainActivity. It draws a ring coloured
 * by MainActivity.qFitt with its text label, a ring holding qFitt itself, and one gauge ring each
 * for PM10, PM25, NO2, CO2, SO2, NO, O3 and Benzene. onCreate wires the click handlers, fills the
 * charts through ImpostaValori, loads the banner, may show the shared interstitial, and then
 * starts a Timer. Every 10 seconds that Timer flips the static VisualizzaPercentuali flag and
 * reruns ImpostaValori on the main thread, so each readout alternates between raw concentrations
 * and percentages. All displayed data is read from static fields of MainActivity and WebService,
 * and computed percentages are written back into MainActivity.qualita.
 */
package ffz.it.airquality;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity keeps no data of its own. Each call to ImpostaValori rereads MainActivity.qualita
 * and MainActivity.qFitt and rebuilds every chart from scratch, so the same method serves both the
 * first fill and every timer-driven redraw.
 */
public class Dettagli extends Activity {

    /**
     * Chooses between percentages and raw values for the pollutant readouts. It is static, so it
     * outlives this activity: a new Dettagli screen starts from whatever state the last toggle
     * left.
     */
    private static boolean VisualizzaPercentuali = false;
    /**
     * Drives the 10-second alternation. It is created in onCreate and cancelled in onDestroy so
     * that no further ticks try to redraw a destroyed screen.
     */
    private Timer mTimer = null;
    /**
     * Set in onCreate from the PM10/PM25 history. The trend-chart click handler reads it and does
     * nothing while it is false.
     */
    private boolean isGraficiAndamentoAbilitati = false;
    /**
     * Built when the activity is constructed, which happens on the main thread, so it posts to the
     * main looper. The timer task uses it to move view updates off the Timer thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Public and static, and this class never assigns it. VisualizzaInterstiziale only reads it
     * and skips showing anything while it is null.
     */
    public static InterstitialAd interstitial;

    // Add a variable to hold a reference to the adView.
    private AdView adView;
    /**
     * The container that LoadBanner adds the AdView into. It is only looked up when the banner is
     * actually loaded.
     */
    private FrameLayout adContainerView;
    /**
     * The same object as this activity, stored in onCreate before LoadBanner runs. LoadBanner uses
     * it to build the AdView and reach the content resolver.
     */
    private Context contesto;

    /**
     * The call order matters here. The views must be inflated by setContentView before
     * InizializzaEventi and ImpostaValori look them up. The first timer tick has zero delay, so
     * the screen redraws with the opposite percentage/value mode almost at once, and then every 10
     * seconds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dettagli);
        this.contesto = this;

        InizializzaEventi();
        ImpostaValori();
        LoadBanner();
        VisualizzaInterstiziale();

        // On a fresh activity mTimer is null, so this path creates the Timer that the next
        // statement schedules.
        if(mTimer != null)
            mTimer.cancel();
        else
            mTimer = new Timer();

        //Avvio l'alternanza tra percentuali e valori
        mTimer .scheduleAtFixedRate(new TimeDisplayTimerTask(), 0 , 10000); //10 sec

        // The trend chart is enabled only when PM10 or PM25 history exists. O3 history alone
        // leaves it dimmed, unlike the back arrow, which also counts O3.
        ImageView imgGraficoAndamento = findViewById(R.id.imgGrafico);

        //Controllo se esistono dati storici
        if(WebService.DatiStorici_pm10.size() <= 0 && WebService.DatiStorici_pm25.size() <= 0)
        {
            // An alpha of 120 out of 255 renders the icon semi-transparent to show it is inactive,
            // while isGraficiAndamentoAbilitati blocks the click.
            imgGraficoAndamento.setImageAlpha(120);
            isGraficiAndamentoAbilitati = false;
        }
        else
        {
            isGraficiAndamentoAbilitati = true;
            // Full opacity (255) marks the trend-chart icon as usable.
            imgGraficoAndamento.setImageAlpha(255);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops future ticks, so the task no longer posts redraws once the activity is
        // gone.
        if (mTimer != null) mTimer.cancel();
        super.onDestroy();
    }

    /**
     * Attaches the three click handlers: the back arrow, the trend-chart icon and the main quality
     * ring. The back arrow is hidden when WebService holds no PM25, PM10 or O3 history.
     */
    private void InizializzaEventi()
    {
        ImageView imgBack = findViewById(R.id.imgBack);

        // Se non ho storici non mostro la freccia per tornare indietro
        if(WebService.DatiStorici_pm25.size() <= 0 && WebService.DatiStorici_pm10.size() <= 0 && WebService.DatiStorici_o3.size() <= 0)
            imgBack.setVisibility(View.GONE);
        else
            imgBack.setVisibility(View.VISIBLE);

            // The listener is attached whatever the visibility. A hidden arrow simply cannot
            // receive clicks.
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing this activity returns to whichever screen started it.
                    finish();
                }
            });

        ImageView imgGraficoAndamento = findViewById(R.id.imgGrafico);
        // The flag is read at click time, not when the listener is created, so it reflects the
        // value set later in onCreate.
        imgGraficoAndamento.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Controllo se è abilitato l'accesso alla schermata
                if(isGraficiAndamentoAbilitati)
                {
                    Intent intent = new Intent(Dettagli.this.getBaseContext(), GraficoAndamento.class);
                    // Opens the trend chart with request code 18.
                    startActivityForResult(intent, 18);
                }
            }
        });
        // Tapping the main quality ring opens the Info screen with request code 16.
        PieChart pieChartQualita = findViewById(R.id.GraficoQualita);
        pieChartQualita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Dettagli.this.getBaseContext(), Info.class);
                startActivityForResult(intent, 16);
            }
        });
    }


    /**
     * Shows the interstitial only when one exists and MainActivity.isFree is true. It is displayed
     * on MainActivity.activity rather than on this screen.
     */
    public static void VisualizzaInterstiziale()
    {
        if(Dettagli.interstitial == null)
            return;

        //Mostro l'interstiziale solo se abilitate le pubblicità
        if(!MainActivity.isFree) {
            return;
        }

        if(Dettagli.interstitial != null) {
            Dettagli.interstitial.show(MainActivity.activity);
            // After a show, the counter MainActivity.nRicaricaInterstitial2 is reset to
            // MainActivity.nRicaricaInterstitial2_default.
            MainActivity.nRicaricaInterstitial2 =  MainActivity.nRicaricaInterstitial2_default;
        }
    }

    /**
     * Carico i dettagli delle qualità dell'aria
     */
    private void ImpostaValori(){

        // This is the shared object, not a copy made here, so percentage fields assigned below
        // stay in MainActivity.qualita for later calls.
        QualitaAria qAria = MainActivity.qualita;

        TextView TW_NomeQuartiere = findViewById(R.id.TWNomeCitta);
        // The city name is set before the null check, so it appears even when no quality data is
        // loaded.
        TW_NomeQuartiere.setText(MainActivity.NomeCitta);

        // Without data only the city name is set and every chart keeps its layout default. Below,
        // a percentage is filled in only when the stored one reads as 0 and the raw value reads as
        // positive. It is written back into MainActivity.qualita, so later toggles reuse
        // it. Each pollutant passes its own second argument: 10 for Co2, 200 for no2, 180 for o3,
        // 50 for pm10, 25 for pm25, 5 for Benzene, 100 for No, 350 for So2.
        if(qAria == null)
            return;

        //Calcolo le percentuali se non presenti
        if(Uty.ConvertToInt32(qAria.Co2_perc) == 0 && Uty.ConvertToDouble(qAria.Co2) > 0)
            qAria.Co2_perc = Uty.CalcolaPercentualeDaValore(qAria.Co2, 10);

        if(Uty.ConvertToInt32(qAria.no2_perc) == 0 && Uty.ConvertToDouble(qAria.no2) > 0)
            qAria.no2_perc = Uty.CalcolaPercentualeDaValore(qAria.no2, 200);

        if(Uty.ConvertToInt32(qAria.o3_perc) == 0 && Uty.ConvertToDouble(qAria.o3) > 0)
            qAria.o3_perc = Uty.CalcolaPercentualeDaValore(qAria.o3, 180);

        if(Uty.ConvertToInt32(qAria.pm10_perc) == 0 && Uty.ConvertToDouble(qAria.pm10) > 0)
            qAria.pm10_perc = Uty.CalcolaPercentualeDaValore(qAria.pm10, 50);

        if(Uty.ConvertToInt32(qAria.pm25_perc) == 0 && Uty.ConvertToDouble(qAria.pm25) > 0)
            qAria.pm25_perc = Uty.CalcolaPercentualeDaValore(qAria.pm25, 25);

        if(Uty.ConvertToInt32(qAria.Benzene_perc) == 0 && Uty.ConvertToDouble(qAria.Benzene) > 0)
            qAria.Benzene_perc = Uty.CalcolaPercentualeDaValore(qAria.Benzene, 5);

        if(Uty.ConvertToInt32(qAria.No_perc) == 0 && Uty.ConvertToDouble(qAria.No) > 0)
            qAria.No_perc = Uty.CalcolaPercentualeDaValore(qAria.No, 100);

        if(Uty.ConvertToInt32(qAria.So2_perc) == 0 && Uty.ConvertToDouble(qAria.So2) > 0)
            qAria.So2_perc = Uty.CalcolaPercentualeDaValore(qAria.So2, 350);

        // The main ring holds a single entry of 1. It is therefore a full circle in one colour,
        // chosen from MainActivity.qFitt, with no values or legend drawn.
        PieChart pieChar = findViewById(R.id.GraficoQualita);
        List<PieEntry> entries = new ArrayList<>();
        entries.add(new PieEntry(1, ""));

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(false); //Non mostro nessun valore all'interno del grafico
        int colorQualita = Uty.getColorTextAqiFoto(MainActivity.qFitt);

        dataSet.setColors(new int[] {colorQualita});
        TextView twQualita = findViewById(R.id.TWAqi);
        // The label lookup gets qFitt and qAria.isArpa. A result of -1, or a qFitt of -1 or below,
        // leaves the label empty. Otherwise the label is the string resource with that id, shown
        // in upper case.
        int nIdstringQualita = Uty.getQualitaLabelFromValue(MainActivity.qFitt, qAria.isArpa);

        //Ottengo l'etichetta della qualità dell'aria
        if(nIdstringQualita == -1 || MainActivity.qFitt <= -1 )
            twQualita.setText("");
         else
        {
            String text = getText(nIdstringQualita).toString();
            twQualita.setText(text.toUpperCase());
        }
        // The label and the TwInfo text share the main ring's colour, so the three read as one
        // block.
        twQualita.setTextColor(colorQualita);
        TextView twInfo = findViewById(R.id.TwInfo);
        twInfo.setTextColor(colorQualita);

        dataSet.setSliceSpace(2);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(12);

        PieData pieDataPieChar = new PieData(dataSet);

        // Unlike the gauges below, the main ring is not animated, so it does not move on each
        // 10-second redraw.
        pieChar.getDescription().setEnabled(false);//label del grafico
        pieChar.getLegend().setEnabled(false); //leganda colori
        pieChar.setData(pieDataPieChar);

        /**************************************************************************
         * Elenco dei parametri delle qualità dell'aria
         */
        int p1,p1_rim;
        // nColor is recomputed for every pollutant. It becomes nColorTesto when the raw value is
        // positive and nColorSfondo when it is missing, and it colours that pollutant's value,
        // name and unit views.
        int nColor, nColorSfondo, nColorTesto;
        boolean eDisattivato1= false;

        // Dark text for pollutants with a reading, and a pale grey for pollutants without one.
        nColorTesto = Color.parseColor("#30354d");
        nColorSfondo = Color.parseColor("#d5d2d2");

        //PM10 ////////////////////////////////////////////////////////////////////
        p1 = Uty.ConvertToInt32(qAria.pm10_perc);
        // If the stored percentage still reads as 0 while the raw value is positive, p1 becomes 1
        // so a sliver of colour shows. For example, pm10_perc "0" with pm10 "3" gives p1 = 1 and a
        // remainder of 99.
        if(p1 == 0 && Uty.ConvertToDouble(qAria.pm10) > 0)
            p1 = 1;

        // The two slices are meant to total 100. A percentage above 100 clamps the remainder to 0:
        // for p1 = 130, 100 - 130 = -30 becomes 0, and the ring is entirely the coloured slice.
        p1_rim = 100 - p1;
        if(p1_rim < 0)
            p1_rim = 0;

        // A raw value of 0 or less marks the pollutant as missing. Its text then shows "--" in the
        // pale colour, whatever the percentage says.
        if(Uty.ConvertToDouble(qAria.pm10) > 0)
        {
            nColor = nColorTesto;
            eDisattivato1 = false;
        }
        else
        {
            nColor = nColorSfondo;
            eDisattivato1 = true;
        }

        // The ring is a gauge. The first slice is the percentage and the second is the rest, so p1
        // = 35 draws 35 coloured parts against 65 grey ones.
        pieChar = findViewById(R.id.GraficoVal1);
        entries = new ArrayList<>();
        entries.add(new PieEntry(p1, ""));
        entries.add(new PieEntry(p1_rim, ""));

        dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(false); //Non mostro nessun valore all'interno del grafico
        // The slice colour is derived from this pollutant's own percentage p1, not from
        // MainActivity.qFitt as on the main ring.
        colorQualita = Uty.getColorTextAqiFoto(p1);

        ArrayList<Integer> colorsPieChart = new ArrayList<>();
        colorsPieChart.add(colorQualita);

        //La parte rimanente
        if(!eDisattivato1) {
            // With data, the remainder is a mid grey. Without data it takes nColor, which is then
            // nColorSfondo, so the whole ring fades to the disabled grey.
            colorsPieChart.add(Color.parseColor("#b2b2b2"));
        } else
            colorsPieChart.add(nColor);

        dataSet.setColors(colorsPieChart);
        twQualita = findViewById(R.id.TWVal1);
        String strValore, strTipoMisura;
        // Percentage mode shows the stored percentage with " %". Otherwise the raw value is shown
        // with its unit, which is µg/m3 here.
        if(VisualizzaPercentuali)
        {
            strValore = Uty.FormattaValore(qAria.pm10_perc);
            strTipoMisura = " %";
        }
        else {
            strValore = Uty.FormattaValore(qAria.pm10);
            strTipoMisura = "µg/m3";
        }

        // A missing pollutant shows "--" in either mode. The unit view below is still filled, so
        // its unit or " %" stays visible in the pale colour.
        if(eDisattivato1 == false)
            twQualita.setText(strValore);
        else
            twQualita.setText("--");

        twQualita.setTextColor(nColor);

        TextView twNome = findViewById(R.id.TWNome1);
        twNome.setTextColor(nColor);

        twInfo = findViewById(R.id.TWValUnitaMisura1);
        twInfo.setText(strTipoMisura);
        twInfo.setTextColor(nColor);

        dataSet.setSliceSpace(2);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(12);

        pieDataPieChar = new PieData(dataSet);

        pieChar.getDescription().setEnabled(false);//label del grafico
        pieChar.getLegend().setEnabled(false); //leganda colori
        pieChar.setData(pieDataPieChar);
        // Because ImpostaValori runs again on every tick, each gauge replays this 900 ms animation
        // every 10 seconds as the mode flips.
        pieChar.animateX(900);

        //PM25 ////////////////////////////////////////////////////////////////////
        p1 = Uty.ConvertToInt32(qAria.pm25_perc);
        if(p1 == 0 && Uty.ConvertToDouble(qAria.pm25) > 0)
            p1 = 1;

        p1_rim = 100 - p1;
        if(p1_rim < 0)
            p1_rim = 0;

        if(Uty.ConvertToDouble(qAria.pm25) > 0)
        {
            nColor = nColorTesto;
            eDisattivato1 = false;
        }
        else
        {
            nColor = nColorSfondo;
            eDisattivato1 = true;
        }

        // PM25 repeats the PM10 steps on GraficoVal2 and the TWVal2, TWNome2 and TWValUnitaMisura2
        // views, using pm25 and pm25_perc.
        pieChar = findViewById(R.id.GraficoVal2);
        entries = new ArrayList<>();
        entries.add(new PieEntry(p1, ""));
        entries.add(new PieEntry(p1_rim, ""));

        dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(false); //Non mostro nessun valore all'interno del grafico
        colorQualita = Uty.getColorTextAqiFoto(p1);

        colorsPieChart = new ArrayList<>();
        colorsPieChart.add(colorQualita);

        //La parte rimanente
        if(!eDisattivato1) {
            colorsPieChart.add(Color.parseColor("#b2b2b2"));
        } else
            colorsPieChart.add(nColor);

        dataSet.setColors(colorsPieChart);
        twQualita = findViewById(R.id.TWVal2);
        if(VisualizzaPercentuali)
        {
            strValore = Uty.FormattaValore(qAria.pm25_perc);
            strTipoMisura = " %";
        }
        else {
            strValore = Uty.FormattaValore(qAria.pm25);
            strTipoMisura = "µg/m3";
        }

        if(eDisattivato1 == false)
            twQualita.setText(strValore);
        else
            twQualita.setText("--");

        twQualita.setTextColor(nColor);

        twNome = findViewById(R.id.TWNome2);
        twNome.setTextColor(nColor);

        twInfo = findViewById(R.id.TWValUnitaMisura2);
        twInfo.setText(strTipoMisura);
        twInfo.setTextColor(nColor);

        dataSet.setSliceSpace(2);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(12);

        pieDataPieChar = new PieData(dataSet);

        pieChar.getDescription().setEnabled(false);//label del grafico
        pieChar.getLegend().setEnabled(false); //leganda colori
        pieChar.setData(pieDataPieChar);
        pieChar.animateX(900);

        //NO2 ////////////////////////////////////////////////////////////////////
        p1 = Uty.ConvertToInt32(qAria.no2_perc);
        if(p1 == 0 && Uty.ConvertToDouble(qAria.no2) > 0)
            p1 = 1;

        p1_rim = 100 - p1;
        if(p1_rim < 0)
            p1_rim = 0;

        if(Uty.ConvertToDouble(qAria.no2) > 0)
        {
            nColor = nColorTesto;
            eDisattivato1 = false;
        }
        else
        {
            nColor = nColorSfondo;
            eDisattivato1 = true;
        }

        // NO2 repeats the same steps on GraficoVal3 and the views numbered 3, using no2 and
        // no2_perc.
        pieChar = findViewById(R.id.GraficoVal3);
        entries = new ArrayList<>();
        entries.add(new PieEntry(p1, ""));
        entries.add(new PieEntry(p1_rim, ""));

        dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(false); //Non mostro nessun valore all'interno del grafico
        colorQualita = Uty.getColorTextAqiFoto(p1);

        colorsPieChart = new ArrayList<>();
        colorsPieChart.add(colorQualita);

        //La parte rimanente
        if(!eDisattivato1) {
            colorsPieChart.add(Color.parseColor("#b2b2b2"));
        } else
            colorsPieChart.add(nColor);

        dataSet.setColors(colorsPieChart);
        twQualita = findViewById(R.id.TWVal3);
        if(VisualizzaPercentuali)
        {
            strValore = Uty.FormattaValore(qAria.no2_perc);
            strTipoMisura = " %";
        }
        else {
            strValore = Uty.FormattaValore(qAria.no2);
            strTipoMisura = "µg/m3";
        }

        if(eDisattivato1 == false)
            twQualita.setText(strValore);
        else
            twQualita.setText("--");

        twQualita.setTextColor(nColor);

        twNome = findViewById(R.id.TWNome3);
        twNome.setTextColor(nColor);

        twInfo = findViewById(R.id.TWValUnitaMisura3);
        twInfo.setText(strTipoMisura);
        twInfo.setTextColor(nColor);

        dataSet.setSliceSpace(2);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(12);

        pieDataPieChar = new PieData(dataSet);

        pieChar.getDescription().setEnabled(false);//label del grafico
        pieChar.getLegend().setEnabled(false); //leganda colori
        pieChar.setData(pieDataPieChar);
        pieChar.animateX(900);

        //CO2 ////////////////////////////////////////////////////////////////////
        p1 = Uty.ConvertToInt32(qAria.Co2_perc);
        if(p1 == 0 && Uty.ConvertToDouble(qAria.Co2) > 0)
            p1 = 1;

        p1_rim = 100 - p1;
        if(p1_rim < 0)
            p1_rim = 0;

        if(Uty.ConvertToDouble(qAria.Co2) > 0)
        {
            nColor = nColorTesto;
            eDisattivato1 = false;
        }
        else
        {
            nColor = nColorSfondo;
            eDisattivato1 = true;
        }

        // CO2 uses GraficoVal4 and the views numbered 4. It is the only pollutant whose raw-value
        // unit is mg/m3 instead of µg/m3.
        pieChar = findViewById(R.id.GraficoVal4);
        entries = new ArrayList<>();
        entries.add(new PieEntry(p1, ""));
        entries.add(new PieEntry(p1_rim, ""));

        dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(false); //Non mostro nessun valore all'interno del grafico
        colorQualita = Uty.getColorTextAqiFoto(p1);

        colorsPieChart = new ArrayList<>();
        colorsPieChart.add(colorQualita);

        //La parte rimanente
        if(!eDisattivato1) {
            colorsPieChart.add(Color.parseColor("#b2b2b2"));
        } else
            colorsPieChart.add(nColor);

        dataSet.setColors(colorsPieChart);
        twQualita = findViewById(R.id.TWVal4);
        if(VisualizzaPercentuali)
        {
            strValore = Uty.FormattaValore(qAria.Co2_perc);
            strTipoMisura = " %";
        }
        else {
            strValore = Uty.FormattaValore(qAria.Co2);
            strTipoMisura = "mg/m3";
        }

        if(eDisattivato1 == false)
            twQualita.setText(strValore);
        else
            twQualita.setText("--");

        twQualita.setTextColor(nColor);

        twNome = findViewById(R.id.TWNome4);
        twNome.setTextColor(nColor);

        twInfo = findViewById(R.id.TWValUnitaMisura4);
        twInfo.setText(strTipoMisura);
        twInfo.setTextColor(nColor);

        dataSet.setSliceSpace(2);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(12);

        pieDataPieChar = new PieData(dataSet);

        pieChar.getDescription().setEnabled(false);//label del grafico
        pieChar.getLegend().setEnabled(false); //leganda colori
        pieChar.setData(pieDataPieChar);
        pieChar.animateX(900);

        //Qualità dell'aria ////////////////////////////////////////////////////////////////////
        pieChar = findViewById(R.id.GraficoVal5);
        entries = new ArrayList<>();
        entries.add(new PieEntry(MainActivity.qFitt, ""));

        dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(false); //Non mostro nessun valore all'interno del grafico
        colorQualita = Uty.getColorTextAqiFoto(MainActivity.qFitt);

        colorsPieChart = new ArrayList<>();
        colorsPieChart.add(colorQualita);

        dataSet.setColors(colorsPieChart);
        twQualita = findViewById(R.id.TWNome5);
        // The number itself goes into TWNome5, and this text is not affected by the
        // percentage/value toggle.
        strValore = MainActivity.qFitt + "";

            twQualita.setText(strValore);

        // This text stays dark in both modes, since the ring has no missing-data state.
        twQualita.setTextColor(nColorTesto);

        dataSet.setSliceSpace(2);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(12);

        pieDataPieChar = new PieData(dataSet);

        pieChar.getDescription().setEnabled(false);//label del grafico
        pieChar.getLegend().setEnabled(false); //leganda colori
        pieChar.setData(pieDataPieChar);
        pieChar.animateX(900);

        //SO2 ////////////////////////////////////////////////////////////////////
        p1 = Uty.ConvertToInt32(qAria.So2_perc);
        if(p1 == 0 && Uty.ConvertToDouble(qAria.So2) > 0)
            p1 = 1;

        p1_rim = 100 - p1;
        if(p1_rim < 0)
            p1_rim = 0;

        if(Uty.ConvertToDouble(qAria.So2) > 0)
        {
            nColor = nColorTesto;
            eDisattivato1 = false;
        }
        else
        {
            nColor = nColorSfondo;
            eDisattivato1 = true;
        }

        // SO2 repeats the gauge steps on GraficoVal6 and the views numbered 6, using So2 and
        // So2_perc.
        pieChar = findViewById(R.id.GraficoVal6);
        entries = new ArrayList<>();
        entries.add(new PieEntry(p1, ""));
        entries.add(new PieEntry(p1_rim, ""));

        dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(false); //Non mostro nessun valore all'interno del grafico
        colorQualita = Uty.getColorTextAqiFoto(p1);

        colorsPieChart = new ArrayList<>();
        colorsPieChart.add(colorQualita);

        //La parte rimanente
        if(!eDisattivato1) {
            colorsPieChart.add(Color.parseColor("#b2b2b2"));
        } else
            colorsPieChart.add(nColor);

        dataSet.setColors(colorsPieChart);
        twQualita = findViewById(R.id.TWVal6);
        if(VisualizzaPercentuali)
        {
            strValore = Uty.FormattaValore(qAria.So2_perc);
            strTipoMisura = " %";
        }
        else {
            strValore = Uty.FormattaValore(qAria.So2);
            strTipoMisura = "µg/m3";
        }

        if(eDisattivato1 == false)
            twQualita.setText(strValore);
        else
            twQualita.setText("--");

        twQualita.setTextColor(nColor);

        twNome = findViewById(R.id.TWNome6);
        twNome.setTextColor(nColor);

        twInfo = findViewById(R.id.TWValUnitaMisura6);
        twInfo.setText(strTipoMisura);
        twInfo.setTextColor(nColor);

        dataSet.setSliceSpace(2);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(12);

        pieDataPieChar = new PieData(dataSet);

        pieChar.getDescription().setEnabled(false);//label del grafico
        pieChar.getLegend().setEnabled(false); //leganda colori
        pieChar.setData(pieDataPieChar);
        pieChar.animateX(900);

        //No ////////////////////////////////////////////////////////////////////
        p1 = Uty.ConvertToInt32(qAria.No_perc);
        if(p1 == 0 && Uty.ConvertToDouble(qAria.No) > 0)
            p1 = 1;

        p1_rim = 100 - p1;
        if(p1_rim < 0)
            p1_rim = 0;

        if(Uty.ConvertToDouble(qAria.No) > 0)
        {
            nColor = nColorTesto;
            eDisattivato1 = false;
        }
        else
        {
            nColor = nColorSfondo;
            eDisattivato1 = true;
        }

        // NO repeats the gauge steps on GraficoVal7 and the views numbered 7, using No and
        // No_perc.
        pieChar = findViewById(R.id.GraficoVal7);
        entries = new ArrayList<>();
        entries.add(new PieEntry(p1, ""));
        entries.add(new PieEntry(p1_rim, ""));

        dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(false); //Non mostro nessun valore all'interno del grafico
        colorQualita = Uty.getColorTextAqiFoto(p1);

        colorsPieChart = new ArrayList<>();
        colorsPieChart.add(colorQualita);

        //La parte rimanente
        if(!eDisattivato1) {
            colorsPieChart.add(Color.parseColor("#b2b2b2"));
        } else
            colorsPieChart.add(nColor);

        dataSet.setColors(colorsPieChart);
        twQualita = findViewById(R.id.TWVal7);
        if(VisualizzaPercentuali)
        {
            strValore = Uty.FormattaValore(qAria.No_perc);
            strTipoMisura = " %";
        }
        else {
            strValore = Uty.FormattaValore(qAria.No);
            strTipoMisura = "µg/m3";
        }

        if(eDisattivato1 == false)
            twQualita.setText(strValore);
        else
            twQualita.setText("--");

        twQualita.setTextColor(nColor);

        twNome = findViewById(R.id.TWNome7);
        twNome.setTextColor(nColor);

        twInfo = findViewById(R.id.TWValUnitaMisura7);
        twInfo.setText(strTipoMisura);
        twInfo.setTextColor(nColor);

        dataSet.setSliceSpace(2);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(12);

        pieDataPieChar = new PieData(dataSet);

        pieChar.getDescription().setEnabled(false);//label del grafico
        pieChar.getLegend().setEnabled(false); //leganda colori
        pieChar.setData(pieDataPieChar);
        pieChar.animateX(900);

        //O3 ////////////////////////////////////////////////////////////////////
        p1 = Uty.ConvertToInt32(qAria.o3_perc);
        if(p1 == 0 && Uty.ConvertToDouble(qAria.o3) > 0)
            p1 = 1;

        p1_rim = 100 - p1;
        if(p1_rim < 0)
            p1_rim = 0;

        if(Uty.ConvertToDouble(qAria.o3) > 0)
        {
            nColor = nColorTesto;
            eDisattivato1 = false;
        }
        else
        {
            nColor = nColorSfondo;
            eDisattivato1 = true;
        }

        // O3 repeats the gauge steps on GraficoVal8 and the views numbered 8, using o3 and
        // o3_perc.
        pieChar = findViewById(R.id.GraficoVal8);
        entries = new ArrayList<>();
        entries.add(new PieEntry(p1, ""));
        entries.add(new PieEntry(p1_rim, ""));

        dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(false); //Non mostro nessun valore all'interno del grafico
        colorQualita = Uty.getColorTextAqiFoto(p1);

        colorsPieChart = new ArrayList<>();
        colorsPieChart.add(colorQualita);

        //La parte rimanente
        if(!eDisattivato1) {
            colorsPieChart.add(Color.parseColor("#b2b2b2"));
        } else
            colorsPieChart.add(nColor);

        dataSet.setColors(colorsPieChart);
        twQualita = findViewById(R.id.TWVal8);
        if(VisualizzaPercentuali)
        {
            strValore = Uty.FormattaValore(qAria.o3_perc);
            strTipoMisura = " %";
        }
        else {
            strValore = Uty.FormattaValore(qAria.o3);
            strTipoMisura = "µg/m3";
        }

        if(eDisattivato1 == false)
            twQualita.setText(strValore);
        else
            twQualita.setText("--");

        twQualita.setTextColor(nColor);

        twNome = findViewById(R.id.TWNome8);
        twNome.setTextColor(nColor);

        twInfo = findViewById(R.id.TWValUnitaMisura8);
        twInfo.setText(strTipoMisura);
        twInfo.setTextColor(nColor);

        dataSet.setSliceSpace(2);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(12);

        pieDataPieChar = new PieData(dataSet);

        pieChar.getDescription().setEnabled(false);//label del grafico
        pieChar.getLegend().setEnabled(false); //leganda colori
        pieChar.setData(pieDataPieChar);
        pieChar.animateX(900);

        //Benzene ////////////////////////////////////////////////////////////////////
        p1 = Uty.ConvertToInt32(qAria.Benzene_perc);
        if(p1 == 0 && Uty.ConvertToDouble(qAria.Benzene) > 0)
            p1 = 1;

        p1_rim = 100 - p1;
        if(p1_rim < 0)
            p1_rim = 0;

        if(Uty.ConvertToDouble(qAria.Benzene) > 0)
        {
            nColor = nColorTesto;
            eDisattivato1 = false;
        }
        else
        {
            nColor = nColorSfondo;
            eDisattivato1 = true;
        }

        // Benzene, the last gauge, uses GraficoVal9 and the views numbered 9, with Benzene and
        // Benzene_perc.
        pieChar = findViewById(R.id.GraficoVal9);
        entries = new ArrayList<>();
        entries.add(new PieEntry(p1, ""));
        entries.add(new PieEntry(p1_rim, ""));

        dataSet = new PieDataSet(entries, "");
        dataSet.setDrawValues(false); //Non mostro nessun valore all'interno del grafico
        colorQualita = Uty.getColorTextAqiFoto(p1);

        colorsPieChart = new ArrayList<>();
        colorsPieChart.add(colorQualita);

        //La parte rimanente
        if(!eDisattivato1) {
            colorsPieChart.add(Color.parseColor("#b2b2b2"));
        } else
            colorsPieChart.add(nColor);

        dataSet.setColors(colorsPieChart);
        twQualita = findViewById(R.id.TWVal9);
        if(VisualizzaPercentuali)
        {
            strValore = Uty.FormattaValore(qAria.Benzene_perc);
            strTipoMisura = " %";
        }
        else {
            strValore = Uty.FormattaValore(qAria.Benzene);
            strTipoMisura = "µg/m3";
        }

        if(eDisattivato1 == false)
            twQualita.setText(strValore);
        else
            twQualita.setText("--");

        twQualita.setTextColor(nColor);

        twNome = findViewById(R.id.TWNome9);
        twNome.setTextColor(nColor);

        twInfo = findViewById(R.id.TWValUnitaMisura9);
        twInfo.setText(strTipoMisura);
        twInfo.setTextColor(nColor);

        dataSet.setSliceSpace(2);
        dataSet.setValueTextColor(Color.WHITE);
        dataSet.setValueTextSize(12);

        pieDataPieChar = new PieData(dataSet);

        pieChar.getDescription().setEnabled(false);//label del grafico
        pieChar.getLegend().setEnabled(false); //leganda colori
        pieChar.setData(pieDataPieChar);
        pieChar.animateX(900);

    }

    /**
     * This is an inner, non-static class, so each task reaches the owning activity's mHandler,
     * flag and ImpostaValori.
     */
    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            // TimerTask.run executes on the Timer's background thread. Android views may only be
            // changed on the main thread, so the redraw is posted to the main-thread handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    // The flag flips before the redraw, so each tick shows the opposite mode from
                    // the previous one. For example, false leads to a percentage view, and the
                    // next tick leads back to raw values.
                    VisualizzaPercentuali = !VisualizzaPercentuali;
                    ImpostaValori();
                }
            });
        }
    }


    /**
     * Carico il banner delle pubblicità
     */
    public void LoadBanner()
    {
        // Without MainActivity.isFree no AdView is created and the container stays empty.
        if(!MainActivity.isFree)
            return;

        adContainerView = findViewById(R.id.ad_view_container);

        // The AdView is created in code and added to the layout's container before it is
        // configured.
        adView = new AdView(this.contesto);
        adContainerView.addView(adView);
        // On API 19 and above, the banner view is switched to a software layer.
        if (Build.VERSION.SDK_INT >= 19) {
            adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // MainActivity.isBannerTest chooses between a fixed ad unit id and MainActivity.BannerdID.
        if (MainActivity.isBannerTest) {
            adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111"); //Banner ad_unit test
        }
        else
            adView.setAdUnitId(MainActivity.BannerdID);

        // The ad size and unit id must both be set before loadAd is called.
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        AdRequest adRequest;

        if (MainActivity.isBannerTest) {
            Settings.Secure.getString(this.contesto.getContentResolver(), Settings.Secure.ANDROID_ID);
            adRequest = new AdRequest.Builder().build();
        }
        else
            adRequest = new AdRequest.Builder().build();

        //Carico il banner solo nella versione gratuita
        if(MainActivity.isFree)
            adView.loadAd(adRequest);
    }


    /**
     * Computes the banner width in density-independent pixels by dividing the screen's pixel width
     * by its density. For example, 1080 px at density 2.625 gives 411.4, which truncates to 411.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // The ad SDK picks the anchored adaptive banner height for that width in the current
        // orientation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
     }

}
