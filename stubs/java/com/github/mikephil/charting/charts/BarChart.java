// Small own replacement for the chart library's BarChart (the library is not served here): a View
// that draws one bar per entry in the data set's colours, the x axis labels under the bars and the
// y range of the left axis (from its minimum to its maximum, or to the data's maximum when none
// is set). The bars always fit the width of the view.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {

    // Larghezza di una barra, in unità dell'asse x.
    private static final float LARGHEZZA_BARRA = 0.85f;

    private BarData dati;
    private final Description descrizione = new Description();
    private final XAxis asseX = new XAxis();
    private final YAxis asseSinistro = new YAxis();
    private final YAxis asseDestro = new YAxis();
    private final Paint pennello = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData dati) {
        this.dati = dati;
        invalidate();
    }

    public BarData getData() {
        return dati;
    }

    public Description getDescription() {
        return descrizione;
    }

    public XAxis getXAxis() {
        return asseX;
    }

    public YAxis getAxisLeft() {
        return asseSinistro;
    }

    public YAxis getAxisRight() {
        return asseDestro;
    }

    // Nessuna animazione: il grafico viene ridisegnato subito.
    public void animateY(int durataMillis) {
        invalidate();
    }

    // Qui le barre occupano sempre tutta la larghezza.
    public void setFitBars(boolean adatta) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dati == null)
            return;
        BarDataSet dataSet = dati.getDataSet();
        List<BarEntry> voci = dataSet.getEntries();

        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMax = 0;
        for (BarEntry voce : voci) {
            xMin = Math.min(xMin, voce.getX());
            xMax = Math.max(xMax, voce.getX());
            yMax = Math.max(yMax, voce.getY());
        }
        float minimo = asseSinistro.getAxisMinimum();
        float massimo = Float.isNaN(asseSinistro.getAxisMaximum()) ? yMax : asseSinistro.getAxisMaximum();

        // Area delle barre: sotto resta una riga per le etichette dell'asse x.
        float dimTesto = 10 * getResources().getDisplayMetrics().density;
        float alto = dimTesto / 2f;
        float basso = getHeight() - dimTesto * 2f;
        // Mezza posizione libera a sinistra della prima barra e a destra dell'ultima.
        float scalaX = getWidth() / (xMax - xMin + 1);
        float scalaY = massimo > minimo ? (basso - alto) / (massimo - minimo) : 0;

        pennello.setTextSize(dimTesto);
        pennello.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < voci.size(); i++) {
            BarEntry voce = voci.get(i);
            float centro = (voce.getX() - xMin + 0.5f) * scalaX;
            float cima = basso - (voce.getY() - minimo) * scalaY;
            pennello.setColor(dataSet.getColor(i));
            canvas.drawRect(centro - LARGHEZZA_BARRA / 2f * scalaX, cima, centro + LARGHEZZA_BARRA / 2f * scalaX, basso, pennello);
            if (asseX.getValueFormatter() != null) {
                pennello.setColor(Color.BLACK);
                canvas.drawText(asseX.getValueFormatter().getFormattedValue(voce.getX()), centro, basso + dimTesto * 1.5f, pennello);
            }
        }
        pennello.setColor(Color.GRAY);
        canvas.drawLine(0, basso, getWidth(), basso, pennello);
    }
}
