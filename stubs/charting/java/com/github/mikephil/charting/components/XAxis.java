// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): osa x (u vodorovného sloupcového
// grafu svislá); popisky nahoře nebo dole.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;

    public XAxisPosition getPosition() {
        return position;
    }

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }
}
