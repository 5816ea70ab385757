// Small own replacement for the chart library's Description: only whether the chart's description
// label is shown (this replacement never draws one).
package com.github.mikephil.charting.components;

public class Description {

    private boolean abilitata = true;

    public void setEnabled(boolean abilitata) {
        this.abilitata = abilitata;
    }

    public boolean isEnabled() {
        return abilitata;
    }
}
