// Small own replacement for the chart library's BarDataSet: the bars and their colours (one colour
// per bar when given as many colours as entries).
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(List<BarEntry> voci, String etichetta) {
        super(voci, etichetta);
    }
}
