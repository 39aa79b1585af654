/*
 * Turns an SQLRes result into a TableLayout with a header row, one row per record and, when any
 * column is numeric, a totals row. setDataSQLRes must run first: it reads the result into
 * SloupecModel column definitions and PoleModel cells, adds up each numeric column and calls
 * OnDataSetListener along the way. generovat then clears the table and inflates rows and cells
 * from layout resources, taking the cell text from OnFormatListener when one is set. Each listener
 * affects only the calls made after it is set.
 */
package com.hj.commonlib.HJ;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.hj.commonlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rychlé generování tabulky do TableLayout
 * (hlavička, řádky dat a součty číselných sloupců)
 */
public class GenTabulka {

    private final TableLayout tabulka;
    private final Context context;
    /**
     * dataSloupce and every inner list of dataRadky run in parallel: cell p of each row belongs to
     * column p.
     */
    private final List<SloupecModel> dataSloupce = new ArrayList<>(); //sloupce
    private final List<List<PoleModel>> dataRadky = new ArrayList<>(); //data po řádcích
    //behaviour
    private OnFormatListener onFormatListener = null;
    private OnDataSetListener onDataSetListener = null;

    /**
     * Text buňky a součtu; bez posluchače se použije autoFormat / autoFormatSoucet bez jednotky
     */
    public interface OnFormatListener {
        String onHodnota(PoleModel poleModel, SloupecModel sloupecModel);

        String onSoucetHodnota(SloupecModel sloupecModel);
    }

    /**
     * Volá se při načítání dat: u každého sloupce (před čtením jeho hodnot) a u každé buňky
     */
    public interface OnDataSetListener {
        void onSloupec(SloupecModel sloupec);

        void onPole(PoleModel pole);
    }

    public static class SloupecModel {
        private final String hodnota; //název sloupce (alias)
        private final String popis; //text hlavičky
        private boolean cislo;
        /**
         * Running total of the column, starting at Numeric.NULA; each load creates new
         * SloupecModel objects, so sums never carry over.
         */
        private Numeric soucet = Numeric.NULA;

        SloupecModel(String hodnota, String popis, boolean cislo) {
            this.hodnota = hodnota;
            this.popis = popis;
            this.cislo = cislo;
        }

        public String getHodnota() {
            return hodnota;
        }

        public boolean isCislo() {
            return cislo;
        }

        /**
         * false: sloupec se zobrazí jako text a nesčítá se
         */
        public void setCislo(boolean cislo) {
            // Changing this inside onSloupec affects the whole load, because each row reads cislo
            // from the column when it builds cells and sums.
            this.cislo = cislo;
        }

        /**
         * Součet číselného sloupce s jednotkou, u textového sloupce ""
         */
        public String autoFormatSoucet(String jednotka) {
            return cislo ? soucet.numStrFormat(jednotka) : "";
        }
    }

    public static class PoleModel {
        private final String hodnota; //text z dat
        /**
         * Null for text columns and read only when cislo is true.
         */
        private final Numeric hodnotaCislo;
        private final boolean cislo;

        PoleModel(String hodnota, Numeric hodnotaCislo, boolean cislo) {
            this.hodnota = hodnota;
            this.hodnotaCislo = hodnotaCislo;
            this.cislo = cislo;
        }

        public String getHodnota() {
            return hodnota;
        }

        public boolean isCislo() {
            return cislo;
        }

        /**
         * Číslo naformátované s jednotkou, text tak, jak je
         */
        public String autoFormat(String jednotka) {
            return cislo ? hodnotaCislo.numStrFormat(jednotka) : hodnota;
        }
    }

    public GenTabulka(TableLayout tabulka) {
        this.tabulka = tabulka;
        this.context = tabulka.getContext();
    }

    public void setOnFormatListener(OnFormatListener onFormatListener) {
        this.onFormatListener = onFormatListener;
    }

    public void setOnDataSetListener(OnDataSetListener onDataSetListener) {
        this.onDataSetListener = onDataSetListener;
    }

    /**
     * Načtení dat
     *
     * @param sloupce - vybrané sloupce, "sloupec" nebo "sloupec>alias"; hlavička je text "popis_" + alias
     *                z prostředků (jinak alias velkými písmeny), hodnoty se číslují a sčítají podle typu sloupce
     */
    public void setDataSQLRes(final SQLRes res, String[] sloupce) {
        // Reloading discards earlier columns, rows and sums.
        dataSloupce.clear();
        dataRadky.clear();
        // The result's column index for each kept column, in the same order as dataSloupce.
        final List<Integer> indexy = new ArrayList<>();

        // Resetting here makes reading start from the first row; the reset at the end lets the
        // caller read the result again.
        res.reset();
        int radek = 0;
        while (res.next()) {
            // Columns are defined only on the first row, so an empty result leaves both lists
            // empty; for "cena>Castka" the column cena is read and labelled Castka, with its
            // header taken from the string popis_Castka or else CASTKA.
            if (radek == 0) {
                //vytvoření definice sloupců (typy jsou známy až na 1. řádku)
                for (String s : sloupce) {
                    String[] sd = s.split(Pattern.quote(">"));
                    int index = res.getColumnIndex(sd[0].trim());
                    // A name not found in the result is skipped, so the table can have fewer
                    // columns than were requested.
                    if (index > -1) {
                        // The alias is the part after > when it exists and FC.je accepts it;
                        // otherwise it is the column name.
                        String alias = (sd.length > 1 && FC.je(sd[1])) ? sd[1].trim() : sd[0].trim();
                        SloupecModel sloupec = new SloupecModel(alias, FC.getStringName(context, "popis_" + alias, alias.toUpperCase()), res.isNumber(index));
                        // The listener sees the column before it is added and before any value is
                        // read, so calling setCislo there still decides parsing and summing.
                        if (onDataSetListener != null)
                            onDataSetListener.onSloupec(sloupec);
                        dataSloupce.add(sloupec);
                        indexy.add(index);
                    }
                }
            }

            //data
            final List<PoleModel> polozky = new ArrayList<>();
            for (int p = 0; p < dataSloupce.size(); p++) {
                SloupecModel sloupec = dataSloupce.get(p);
                int index = indexy.get(p);
                // A numeric column holding 10 and 5.5 in two rows ends with soucet =
                // NULA.plus(10).plus(5.5); text columns get a null number and add nothing.
                PoleModel pole = new PoleModel(res.getNameStr(index, ""), sloupec.cislo ? res.getNameNumeric(index) : null, sloupec.cislo);
                //součet
                if (sloupec.cislo)
                    sloupec.soucet = sloupec.soucet.plus(pole.hodnotaCislo);
                // onPole runs after the value has been added to the sum.
                if (onDataSetListener != null)
                    onDataSetListener.onPole(pole);
                polozky.add(pole);
            }
            dataRadky.add(polozky);
            radek++;
        }
        //reset
        res.reset();
    }

    /**
     * Vytvoření tabulky: hlavička, řádky a řádek součtů (je-li číselný sloupec); bez dat zůstane tabulka prázdná
     */
    public void generovat() {
        // Old rows are removed first, so repeated calls do not stack tables.
        tabulka.removeAllViews();
        tabulka.setStretchAllColumns(true);
        if (dataRadky.isEmpty())
            return;

        final LayoutInflater inflater = LayoutInflater.from(context);
        //hlavička
        TableRow radek = pridatRadek(inflater, R.layout.table_hlavicka_radek);
        // Becomes true once any column is numeric; only then is a totals row added.
        boolean soucty = false;
        for (SloupecModel sloupec : dataSloupce) {
            pridatPole(inflater, radek, sloupec.cislo ? R.layout.table_hlavicka_cislo_pole : R.layout.table_hlavicka_pole, sloupec.popis);
            soucty = soucty || sloupec.cislo;
        }

        //data
        for (List<PoleModel> polozky : dataRadky) {
            radek = pridatRadek(inflater, R.layout.table_data_radek);
            for (int p = 0; p < polozky.size(); p++) {
                PoleModel pole = polozky.get(p);
                // The column is found by position p, which relies on the parallel lists.
                String text = onFormatListener != null ? onFormatListener.onHodnota(pole, dataSloupce.get(p)) : pole.autoFormat("");
                pridatPole(inflater, radek, pole.cislo ? R.layout.table_data_cislo_pole : R.layout.table_data_pole, text);
            }
        }

        //součty
        if (soucty) {
            radek = pridatRadek(inflater, R.layout.table_paticka_radek);
            for (int p = 0; p < dataSloupce.size(); p++) {
                SloupecModel sloupec = dataSloupce.get(p);
                String text = onFormatListener != null ? onFormatListener.onSoucetHodnota(sloupec) : sloupec.autoFormatSoucet("");
                // When the first column is text and its total text is empty, the cell shows the
                // popis_celkem label instead.
                if (p == 0 && !sloupec.cislo && !FC.je(text))
                    text = context.getString(R.string.popis_celkem);
                // Totals cells reuse the header cell layouts.
                pridatPole(inflater, radek, sloupec.cislo ? R.layout.table_hlavicka_cislo_pole : R.layout.table_hlavicka_pole, text);
            }
        }
    }

    private TableRow pridatRadek(LayoutInflater inflater, int layoutId) {
        // Inflating with the parent but with attachToRoot false gives the row the parent's layout
        // parameters; addView then attaches it.
        TableRow radek = (TableRow) inflater.inflate(layoutId, tabulka, false);
        tabulka.addView(radek);
        return radek;
    }

    private void pridatPole(LayoutInflater inflater, TableRow radek, int layoutId, String text) {
        TextView pole = (TextView) inflater.inflate(layoutId, radek, false);
        Form.setText(pole, text);
        radek.addView(pole);
    }
}
