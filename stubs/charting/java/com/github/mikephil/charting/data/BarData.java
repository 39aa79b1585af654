// Náhrada knihovny MPAndroidChart (com.github.mikephil.charting): data sloupcového grafu
// se šířkou sloupce (v jednotkách osy x) a seskupováním sad vedle sebe.
package com.github.mikephil.charting.data;

public class BarData extends ChartData<BarDataSet> {

    private float barWidth = 0.85f;

    public BarData(BarDataSet... dataSets) {
        super(dataSets);
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    // šířka jedné skupiny: sloupec a mezera za každou sadu, k tomu mezera skupiny
    public float getGroupWidth(float groupSpace, float barSpace) {
        return getDataSets().size() * (barWidth + barSpace) + groupSpace;
    }

    /**
     * Rozmístí i-té hodnoty všech sad vedle sebe do i-té skupiny od fromX; původní x hodnot
     * se nahradí středy sloupců.
     */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int pocet = 0;
        for (BarDataSet sada : getDataSets()) pocet = Math.max(pocet, sada.getValues().size());
        float skupina = getGroupWidth(groupSpace, barSpace);
        for (int i = 0; i < pocet; i++) {
            float x = fromX + i * skupina + groupSpace / 2 + barSpace / 2 + barWidth / 2;
            for (BarDataSet sada : getDataSets()) {
                if (i < sada.getValues().size()) sada.getValues().get(i).setX(x);
                x += barWidth + barSpace;
            }
        }
    }
}
