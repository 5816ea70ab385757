// Small own replacement for the chart library's IndexAxisValueFormatter: the label at position x
// of the list, or "" outside it.
package com.github.mikephil.charting.formatter;

import java.util.List;

public class IndexAxisValueFormatter {

    private final List<String> etichette;

    public IndexAxisValueFormatter(List<String> etichette) {
        this.etichette = etichette;
    }

    public String getFormattedValue(float valore) {
        int indice = Math.round(valore);
        if (indice < 0 || indice >= etichette.size())
            return "";
        return etichette.get(indice);
    }
}
