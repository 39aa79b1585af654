// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): osa hodnot (levá / pravá);
// rezerva nad a pod daty v procentech rozsahu.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float spaceTop = 10f;
    private float spaceBottom = 10f;

    public float getSpaceTop() {
        return spaceTop;
    }

    public void setSpaceTop(float percent) {
        this.spaceTop = percent;
    }

    public float getSpaceBottom() {
        return spaceBottom;
    }

    public void setSpaceBottom(float percent) {
        this.spaceBottom = percent;
    }
}
