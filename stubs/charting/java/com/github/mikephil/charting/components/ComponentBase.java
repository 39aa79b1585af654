// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): společný základ os, legendy a popisu
// (zapnutí, posun a velikost textu v dp).
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;
    private float xOffset = 0f;
    private float yOffset = 0f;
    private float textSize = 10f;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public float getYOffset() {
        return yOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        // Stored unchanged; MPAndroidChart clamps the size to 6–24 dp and converts it to pixels.
        this.textSize = textSize;
    }
}
