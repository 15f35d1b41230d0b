// Stand-in for the chart library (com.github.mikephil.charting, not served by any registry):
// a part of a chart that can be switched off.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
