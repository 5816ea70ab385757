// Small own replacement for the chart library's PieDataSet: the slices, their colours and the gap
// between them. Values are never drawn on the slices here (the app always turns them off), so the
// value text settings are accepted and not used.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    private boolean disegnaValori = true;
    private float spazioFette = 0;

    public PieDataSet(List<PieEntry> voci, String etichetta) {
        super(voci, etichetta);
    }

    public void setDrawValues(boolean disegnaValori) {
        this.disegnaValori = disegnaValori;
    }

    public boolean isDrawValuesEnabled() {
        return disegnaValori;
    }

    // Spazio tra le fette, in dp.
    public void setSliceSpace(float spazio) {
        spazioFette = spazio;
    }

    public float getSliceSpace() {
        return spazioFette;
    }

    public void setValueTextColor(int colore) {
    }

    public void setValueTextSize(float dimensione) {
    }
}
