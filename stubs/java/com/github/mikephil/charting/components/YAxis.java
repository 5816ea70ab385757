// Small own replacement for the chart library's YAxis: the range of the y axis. The minimum starts
// at 0; the maximum is NaN until it is set (the chart then uses the data's maximum).
package com.github.mikephil.charting.components;

public class YAxis {

    private float minimo = 0;
    private float massimo = Float.NaN;

    public void setAxisMinimum(float minimo) {
        this.minimo = minimo;
    }

    public void setAxisMaximum(float massimo) {
        this.massimo = massimo;
    }

    public float getAxisMinimum() {
        return minimo;
    }

    public float getAxisMaximum() {
        return massimo;
    }
}
