// Small own replacement for the chart library's DataSet: the part PieDataSet and BarDataSet share
// (entries, label and colours; the colours repeat when there are fewer than the entries).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T> {

    private final List<T> voci;
    private final String etichetta;
    private List<Integer> colori = new ArrayList<>();

    protected DataSet(List<T> voci, String etichetta) {
        this.voci = voci;
        this.etichetta = etichetta;
    }

    public List<T> getEntries() {
        return voci;
    }

    public int getEntryCount() {
        return voci.size();
    }

    public String getLabel() {
        return etichetta;
    }

    public void setColors(List<Integer> colori) {
        this.colori = colori;
    }

    public void setColors(int[] colori) {
        this.colori = new ArrayList<>();
        for (int colore : colori)
            this.colori.add(colore);
    }

    public List<Integer> getColors() {
        return colori;
    }

    public int getColor(int indice) {
        return colori.get(indice % colori.size());
    }
}
