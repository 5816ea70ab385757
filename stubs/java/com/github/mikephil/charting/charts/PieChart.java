// Small own replacement for the chart library's PieChart (the library is not served here): a View
// that draws its data set as a ring of slices proportional to the entries' values, in the data
// set's colours, with the slice space as a gap between slices.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;

public class PieChart extends View {

    private PieData dati;
    private final Description descrizione = new Description();
    private final Legend legenda = new Legend();
    private final Paint pennello = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ovale = new RectF();

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData dati) {
        this.dati = dati;
        invalidate();
    }

    public PieData getData() {
        return dati;
    }

    public Description getDescription() {
        return descrizione;
    }

    public Legend getLegend() {
        return legenda;
    }

    // Nessuna animazione: il grafico viene ridisegnato subito.
    public void animateX(int durataMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (dati == null)
            return;
        PieDataSet dataSet = dati.getDataSet();
        List<PieEntry> voci = dataSet.getEntries();
        float totale = 0;
        int visibili = 0;
        for (PieEntry voce : voci) {
            totale += voce.getValue();
            if (voce.getValue() > 0)
                visibili++;
        }
        if (totale <= 0)
            return;

        // Anello: il foro centrale occupa metà del raggio.
        float raggio = Math.min(getWidth(), getHeight()) / 2f;
        float spessore = raggio / 2f;
        float raggioMedio = raggio - spessore / 2f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        ovale.set(cx - raggioMedio, cy - raggioMedio, cx + raggioMedio, cy + raggioMedio);
        pennello.setStyle(Paint.Style.STROKE);
        pennello.setStrokeWidth(spessore);

        // Lo spazio tra le fette (in dp, misurato sul bordo esterno) c'è solo con due o più fette.
        float spazio = 0;
        if (visibili > 1)
            spazio = (float) Math.toDegrees(dataSet.getSliceSpace() * getResources().getDisplayMetrics().density / raggio);

        float angolo = 270; // dall'alto, in senso orario
        for (int i = 0; i < voci.size(); i++) {
            float ampiezza = voci.get(i).getValue() / totale * 360f;
            if (ampiezza > 0) {
                float gap = Math.min(spazio, ampiezza / 2f);
                pennello.setColor(dataSet.getColor(i));
                canvas.drawArc(ovale, angolo + gap / 2f, ampiezza - gap, false, pennello);
            }
            angolo += ampiezza;
        }
    }
}
