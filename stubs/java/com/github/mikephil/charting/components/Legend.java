// Small own replacement for the chart library's Legend: only whether the colour legend is shown
// (this replacement never draws one).
package com.github.mikephil.charting.components;

public class Legend {

    private boolean abilitata = true;

    public void setEnabled(boolean abilitata) {
        this.abilitata = abilitata;
    }

    public boolean isEnabled() {
        return abilitata;
    }
}
