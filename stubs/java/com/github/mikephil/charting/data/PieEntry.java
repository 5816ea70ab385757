// Small own replacement for the chart library's PieEntry: one slice's value and label.
package com.github.mikephil.charting.data;

public class PieEntry {

    private final float valore;
    private final String etichetta;

    public PieEntry(float valore, String etichetta) {
        this.valore = valore;
        this.etichetta = etichetta;
    }

    public float getValue() {
        return valore;
    }

    public String getLabel() {
        return etichetta;
    }
}
