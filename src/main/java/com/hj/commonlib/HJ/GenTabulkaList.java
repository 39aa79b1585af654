/*
 * Builds a table inside a given LinearLayout from three RecyclerViews: column headers, a flat list
 * of data cells and a row of totals. setDataSQLRes fills the three DataModel lists from an SQLRes.
 * meziSoucet can then insert subtotal rows, and vypocetVelikostiSloupcu sets the column widths.
 * generovat binds the lists to their adapters and fills the totals when the data adapter reports
 * group sums. The cells are stored row by row, one per column, so a column and row pair maps to
 * index row times column count plus column. A separate list of RazeniModel entries holds the sort
 * order and can be turned into an SQL ORDER BY fragment.
 */
package com.hj.commonlib.HJ;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.hj.commonlib.HJ.RecyclerAdapter.DataModel;
import com.hj.commonlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Rychlé generování tabulky pomocí RecyclerView
 * (sloupce, data a součty)
 */
public class GenTabulkaList {

    private Context context = null;
    private Activity activity = null;
    private LinearLayout root = null;
    /**
     * Header cells, one per shown column. Their count is the column count that every position
     * calculation in the class divides by.
     */
    private List<DataModel> dataSloupce = new ArrayList<>(); //sloupce
    /**
     * All data cells in one list, row after row, with exactly getPocetSloupcu() cells per row.
     * Subtotal rows from meziSoucet keep this shape, so position arithmetic stays aligned.
     */
    private List<DataModel> dataPole = new ArrayList<>(); //data
    /**
     * One totals cell per column, built in the same order as dataSloupce, so index p refers to the
     * same column in both lists.
     */
    private List<DataModel> dataSoucet = new ArrayList<>(); //součty
    private View box = null; //box
    /**
     * Looked up once in the constructor inside the inflated box; each is null if the box layout
     * lacks that id.
     */
    private RecyclerView tabulkaListSloupce = null;
    private RecyclerView tabulkaListPole = null;
    private RecyclerView tabulkaListSoucet = null;
    //behaviour
    private RecyclerAdapter.OnItemShowListener onItemShow = null;
    /**
     * Applied to the header adapter only inside generovat, so it must be set before generovat
     * runs.
     */
    private RecyclerAdapter.OnItemShowListener onItemShowSloupec = null;
    /**
     * Kept so the wrapped listener stays referenced; setOnItemSloupecClick replaces it on each
     * call.
     */
    private RecyclerAdapter.ItemClickListener onItemSloupecClick = null;
    private RecyclerAdapter.ItemClickListener onItemClick = null;
    //Layout
    private final int layoutIdTabulkaBox = R.layout.table_box;
    private final int layoutIdSloupce = R.layout.table_sloupce_pole2;
    private final int layoutIdPole = R.layout.table_data_pole2;
    private final int layoutIdSoucet = R.layout.table_soucet_pole2;
    /**
     * meziSoucet recognises its own subtotal cells by this layout id, so changing it between two
     * meziSoucet calls leaves earlier subtotal rows unrecognised.
     */
    private int layoutIdMeziSoucet = R.layout.table_mezi_soucet_pole;
    //data
    private float scale = 0;
    /**
     * Passed to numStrFormat when cells, subtotals and totals are formatted; set it before
     * setDataSQLRes, because cells that already exist are not reformatted.
     */
    private String jednotka = "";
    /**
     * Sort entries in priority order; SQLRazeni joins them in this order.
     */
    private final List<RazeniModel> razeniList = new ArrayList<>();

    /**
     * Callback for taps on header or data cells, with the tapped cell already converted to column
     * and row indexes.
     */
    public interface OnItemClickListener {
        /**
         * @param sloupec - pozice sloupce
         * @param radek   - pozice řádku
         */
        void onClick(int sloupec, int radek, String sloupecNazev, DataModel item, View view);
    }

    /**
     * One sort entry: a column name and its direction, where vzestupne true means ASC.
     */
    public static class RazeniModel {
        private String sloupec;
        private boolean vzestupne;

        public RazeniModel(String sloupec, boolean vzestupne) {
            this.sloupec = sloupec;
            this.vzestupne = vzestupne;
        }

        public void setSloupec(String sloupec) {
            this.sloupec = sloupec;
        }

        public String getSloupec() {
            return sloupec;
        }

        public void setVzestupne(boolean vzestupne) {
            this.vzestupne = vzestupne;
        }

        public boolean isVzestupne() {
            return vzestupne;
        }

        public boolean isSestupne() {
            return !isVzestupne();
        }

        /**
         * Returns the first entry whose column name equals nazevSloupce, or null when there is
         * none or when the list is null.
         */
        public static RazeniModel najitRazeni(List<RazeniModel> seznam, String nazevSloupce) {
            if (seznam != null) {
                for (RazeniModel item : seznam)
                    if (item.getSloupec().equals(nazevSloupce))
                        return item;
            }
            return null;
        }

        /**
         * Updates the direction of an existing entry for the column and ignores pozice in that
         * case. Otherwise it inserts a new entry at pozice, or appends it when pozice is -1 or
         * lower. Returns false only for a null list.
         */
        public static boolean pridat(List<RazeniModel> seznam, String nazevSloupce, boolean vzestupne, int pozice) {
            if (seznam != null) {
                for (RazeniModel item : seznam)
                    if (item.getSloupec().equals(nazevSloupce)) {
                        //máme to
                        item.setVzestupne(vzestupne);
                        return true;
                    }

                //není vytvoříme nový
                if (pozice > -1) {
                    // On an ArrayList a pozice larger than the list size throws
                    // IndexOutOfBoundsException.
                    seznam.add(pozice, new RazeniModel(nazevSloupce, vzestupne));
                    return true;
                } else
                    return seznam.add(new RazeniModel(nazevSloupce, vzestupne));
            }
            return false;
        }

        /**
         * Removes only the first entry with that column name and reports whether one was found.
         */
        public static boolean smazat(List<RazeniModel> seznam, String nazevSloupce) {
            if (seznam != null) {
                int p = 0;
                for (RazeniModel item : seznam) {
                    if (item.getSloupec().equals(nazevSloupce)) {
                        //smažeme
                        seznam.remove(p);
                        // Returning straight after remove ends the for-each loop, which could not
                        // safely go on iterating a list it has just changed.
                        return true;
                    }
                    p++;
                }
            }
            return false;
        }

        /**
         * @param sloupce "*" - všechny sloupce
         */
        public static String SQLRazeni(List<RazeniModel> seznam, String... sloupce) {
            // Builds a fragment such as "cena ASC, nazev DESC" from the entries that match any
            // requested name, where "*" matches every entry. A separator is added only once FC.je
            // accepts the text built so far.
            final StringBuilder sb = new StringBuilder();
            if (seznam != null) {
                // The outer loop runs over the sort entries, so the result follows the razeniList
                // priority and not the order of the arguments.
                for (RazeniModel item : seznam) {
                    for (String sloupec : sloupce) {
                        if (sloupec.equals("*") || item.getSloupec().equals(sloupec)) {
                            //máme to
                            if (FC.je(sb.toString()))
                                sb.append(", ");
                            sb.append(item.getSloupec()).append(" ").append(item.isVzestupne() ? "ASC" : "DESC");
                        }
                    }

                }

            }
            return sb.toString();
        }
    }


    /**
     * The root's context is cast to Activity, so the view must belong to an Activity and not to
     * some other Context.
     */
    public GenTabulkaList(LinearLayout v) {
        this.root = v;
        context = root.getContext();
        activity = (Activity) context;
        this.scale = context.getResources().getDisplayMetrics().density;

        if (root != null) {
            if (box == null) {
                // The box is inflated without a parent and then added to root, so the table
                // appears as the last child of root.
                box = activity.getLayoutInflater().inflate(layoutIdTabulkaBox, null);
                root.addView(box);
            }

            if (tabulkaListSloupce == null)
                tabulkaListSloupce = box.findViewById(R.id.tabulkaListSloupce);
            if (tabulkaListPole == null)
                tabulkaListPole = box.findViewById(R.id.tabulkaListPole);
            if (tabulkaListSoucet == null)
                tabulkaListSoucet = box.findViewById(R.id.tabulkaListSoucet);
        }
    }


    /**
     * Taps on the header list report the header position as the column and always 0 as the row. A
     * null listener registers nothing, and each call adds another touch listener to the list.
     */
    public void setOnItemSloupecClick(final OnItemClickListener onItemClick) {
        //event
        if (onItemClick != null) {
            onItemSloupecClick = new RecyclerAdapter.ItemClickListener(tabulkaListSloupce, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {
                    // Column name comes from dataSloupce at the tapped position, which matches the
                    // adapter items because the header adapter shows that same list.
                    if (item != null)
                        onItemClick.onClick(position, 0, dataSloupce.get(position).getNazev(), item, view);
                }

                @Override
                public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {
                }
            });
            if (tabulkaListSloupce != null)
                tabulkaListSloupce.addOnItemTouchListener(onItemSloupecClick);
        }
    }

    /**
     * Taps on data cells are reported with their column and row. After meziSoucet the row index
     * also counts the subtotal rows, because those rows sit inside dataPole.
     */
    public void setOnItemClick(final OnItemClickListener onItemClick) {
        //event
        if (onItemClick != null) {
            this.onItemClick = new RecyclerAdapter.ItemClickListener(tabulkaListPole, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {
                    if (item != null) {
                        // Flat adapter position to column and row. For example, with 3 columns,
                        // position 7 gives row 2 and column 1.
                        final int[] pozice = getPolePos(position);
                        final int sloupec = pozice[0];
                        final int radek = pozice[1];
                        onItemClick.onClick(sloupec, radek, dataSloupce.get(sloupec).getNazev(), item, view);
                    }
                }

                @Override
                public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {
                }
            });
            if (tabulkaListPole != null)
                tabulkaListPole.addOnItemTouchListener(this.onItemClick);
        }
    }


    /**
     * The live list, not a copy; changes made through it are seen by every method below.
     */
    public List<RazeniModel> getRazeniList() {
        return razeniList;
    }

    /**
     * True when a sort entry exists for the column, whatever its direction.
     */
    public boolean isRazeni(String sloupec) {
        return RazeniModel.najitRazeni(getRazeniList(), sloupec) != null;
    }

    /**
     * Appends the column to the sort order, or only updates its direction if it is already
     * present.
     */
    public boolean pridatRazeni(String sloupec, boolean vzestupne) {
        return RazeniModel.pridat(getRazeniList(), sloupec, vzestupne, -1);
    }

    /**
     * Same as the method above, but a new entry is inserted at pozice, which lets the caller give
     * it a higher priority.
     */
    public boolean pridatRazeni(String sloupec, boolean vzestupne, int pozice) {
        return RazeniModel.pridat(getRazeniList(), sloupec, vzestupne, pozice);
    }

    /**
     * Removes the column from the sort order and returns false when it was not there.
     */
    public boolean smazatRazeni(String sloupec) {
        return RazeniModel.smazat(getRazeniList(), sloupec);
    }

    /**
     * Passing "*" gives every sort entry; a column name gives only that one.
     */
    public String SQLRazeni(String sloupec) {
        return RazeniModel.SQLRazeni(getRazeniList(), sloupec);
    }


    /**
     * Column specs have the form "name>alias". The separator is quoted so it is matched as a plain
     * character.
     */
    private String[] getParseSloupec(String sloupec) {
        // sloupec1>alias1
        return sloupec.split(Pattern.quote(">"));
    }

    /**
     * Result column name to look up: the first part, trimmed, when FC.je accepts it, or otherwise
     * the second part. A spec made only of separators splits to an empty array and is returned
     * unchanged.
     */
    private String getParseSloupecNazev(String sloupec) {
        String[] sd = getParseSloupec(sloupec);
        if (sd.length > 0) {
            if (FC.je(sd[0])) {
                return sd[0].trim();
            } else
                return sd[1].trim();
        }
        return sloupec;
    }

    /**
     * Label used as the column name in the table: the second part when present and accepted by
     * FC.je, or otherwise the first. For "cena>Price" this gives "Price", while the lookup uses
     * "cena".
     */
    private String getParseSloupecAlias(String sloupec) {
        String[] sd = getParseSloupec(sloupec);
        if (sd.length > 0) {
            if (sd.length > 1 && FC.je(sd[1])) {
                return sd[1].trim();
            } else
                return sd[0].trim();
        }
        return sloupec;
    }


    /**
     * generátor tabulky bez grup
     */
    public void setDataSQLRes(final SQLRes res, String[] sloupce) {
        //výběr sloupců
        String[] vyber = sloupce == null ? new String[0] : sloupce;
        // Fresh lists, so the adapters bound by an earlier generovat keep their old lists; call
        // generovat again to show the new data.
        dataSloupce = new ArrayList<>();
        dataPole = new ArrayList<>();
        dataSoucet = new ArrayList<>();

        // Starts reading from before the first row. If the result has no rows, the loop never runs
        // and all three lists stay empty, with zero columns.
        res.reset();

        int radek = 0;
        // Each pass adds one full row of cells. The header and totals cells are created only on
        // the first pass, from that row's column metadata.
        while (res.next()) {

            int pocetSloupcuObj = res.getColumnCount();
            int p = 0;

            // p counts only the columns that are actually added, so ids and list indexes stay
            // dense even when a spec does not match or cache_id is left out.
            if (radek == 0) {
                //vytvoření definice sloupců
                if (vyber.length > 0) {
                    //vybrané sloupce
                    for (String s : vyber) {
                        // Specs whose column is missing from the result (index -1) are skipped
                        // silently, both here and in the data loop below.
                        int index = res.getColumnIndex(getParseSloupecNazev(s));
                        if (index > -1) {
                            //přidáme
                            DataModel item = new DataModel();
                            // Ids have the form column_row; header and totals cells always carry
                            // row 0.
                            item.setId(p + "_" + radek);
                            String sloupec = getParseSloupecAlias(s);
                            item.setNazev(sloupec);
                            // Header text comes from FC.getStringName with the key "popis_" plus
                            // the column name, and the upper-cased name as the last argument.
                            item.setPopis(FC.getStringName(context, "popis_" + sloupec, sloupec.toUpperCase()));
                            item.setFormatCislo(res.isNumber(index));
                            //přídávání
                            dataSloupce.add(item);


                            //součet sloupec
                            DataModel itemSoucet = new DataModel();
                            // The totals cell starts with empty text; the onSoucet listener in
                            // generovat fills numeric columns and the label of column 0.
                            itemSoucet.setId(p + "_" + radek);
                            itemSoucet.setNazev(sloupec);
                            itemSoucet.setPopis("");
                            itemSoucet.setFormatCislo(res.isNumber(index));
                            //přídávání
                            dataSoucet.add(itemSoucet);
                            //další
                            p++;
                        }
                    }
                } else {
                    //všechny sloupce
                    for (int index = 0; index < pocetSloupcuObj; index++) {
                        String col = res.getColumnName(index);
                        //není cache_id
                        if (!col.equals("cache_id")) {
                            // The cache_id column is left out of the headers, cells and totals
                            // alike, so the column counts of the three lists agree.
                            DataModel item = new DataModel();
                            item.setId(p + "_" + radek);
                            item.setNazev(col);
                            item.setPopis(FC.getStringName(context, "popis_" + col, col.toUpperCase()));
                            item.setFormatCislo(res.isNumber(index));
                            //přídávání
                            dataSloupce.add(item);

                            //součet sloupec
                            DataModel itemSoucet = new DataModel();
                            itemSoucet.setId(p + "_" + radek);
                            itemSoucet.setNazev(col);
                            itemSoucet.setPopis("");
                            itemSoucet.setFormatCislo(res.isNumber(index));
                            //přídávání
                            dataSoucet.add(itemSoucet);
                            //další
                            p++;
                        }
                    }
                }
            }

            //data
            if (vyber.length > 0) {
                //jen vybrané sloupce

                p = 0;
                // The same matching specs as in the header pass, in the same order, so p lines
                // each cell up with its header.
                for (String s : vyber) {
                    int index = res.getColumnIndex(getParseSloupecNazev(s));
                    if (index > -1) {
                        //přidáme
                        DataModel item = new DataModel();
                        item.setId(p + "_" + radek);
                        // Cells take the alias stored in the header, so all cells in a column
                        // share the header's name.
                        item.setNazev(dataSloupce.get(p).getNazev());
                        //formátování
                        if (res.isNumber(index)) {
                            // Numeric cells keep the raw Numeric in hodnota_1 for summing, and the
                            // formatted text in popis for display and width measurement.
                            Numeric num = res.getNameNumeric(index);
                            item.setPopis(num.numStrFormat(jednotka));
                            item.setHodnota_1(num);
                        } else {
                            String sNum = res.getNameStr(index, "");
                            item.setPopis(sNum);
                        }
                        //souhrny
                        item.setIdSkupiny(res.isNumber(index) ? index + "" : null);
                        //formátor čísla při sčítání
                        item.setFormatCislo(res.isNumber(index));
                        // idSkupiny holds the result column index for numeric cells, which the
                        // totals listener in generovat uses to find the sum for each column; text
                        // cells have none.
                        item.setItemColor(0);
                        //přídávání
                        dataPole.add(item);
                        p++;
                    }
                }
            } else {
                // Without a selection, every result column except cache_id is used, in result
                // order, with the raw column name.
                p = 0;
                for (int index = 0; index < pocetSloupcuObj; index++) {
                    String col = res.getColumnName(index);
                    //není cache_id
                    if (!col.equals("cache_id")) {
                        DataModel item = new DataModel();
                        item.setId(p + "_" + radek);
                        item.setNazev(col);
                        //formátování
                        if (res.isNumber(index)) {
                            Numeric num = res.getNameNumeric(index);
                            item.setPopis(num.numStrFormat(jednotka));
                            item.setHodnota_1(num);
                        } else {
                            String sNum = res.getNameStr(index, "");
                            item.setPopis(sNum);
                        }
                        //souhrny
                        item.setIdSkupiny(res.isNumber(index) ? index + "" : null);
                        //formátor čísla při sčítání
                        item.setFormatCislo(res.isNumber(index));
                        item.setItemColor(0);
                        //přídávání
                        dataPole.add(item);
                        p++;
                    }
                }
            }


            // The row counter goes into the ids and decides whether the header pass runs.
            radek++;
        }
        //reset
        res.reset();
    }


    /**
     * Walks the rows in order and, each time the text in the named column differs from the
     * previous row, inserts a subtotal row summing the numeric columns since the last break.
     * Groups are only contiguous runs, so the data should be sorted by that column. For values A,
     * A, B the result is A, A, subtotal A, B, subtotal B. Errors are printed and leave dataPole
     * unchanged.
     */
    public void meziSoucet(String nazevSloupce) {
        //výsledná data
        try {
            final List<DataModel> data = new ArrayList<>();
            final List<Numeric> soucetHodnot = new ArrayList<>();

            // An unknown column name returns -1 and nothing changes.
            int pozSloupce = getSloupecPozice(nazevSloupce);
            if (pozSloupce > -1) {

                // One running sum per column; null means nothing numeric has been added yet, which
                // the subtotal row shows as text instead of a number.
                final int pocetSloupcu = getPocetSloupcu();
                //inicializace součtů
                for (int i = 0; i < pocetSloupcu; i++) {
                    soucetHodnot.add(null);
                }

                // Becomes false once the row index goes past the last cell, which also triggers
                // the final subtotal.
                boolean maj = true;
                int r = 0;
                String skupinaHodnota = "";
                // Fixed before the loop; the loop reads the old dataPole and builds the new list
                // in data.
                final int velData = dataPole.size();
                DataModel item;
                while (maj) {
                    // Finds the grouping cell of row r; a position at or beyond the end means the
                    // data has run out.
                    int pozice = getPolePos(pozSloupce, r);
                    item = pozice < velData ? dataPole.get(pozice) : null;
                    if (item == null) //konec dat
                        maj = false;
                    else if (item.getResourceItemLayout() == layoutIdMeziSoucet) {
                        //řádek mezisoučtu z předchozího volání přeskočíme
                        r++;
                        // Subtotal rows from an earlier call are skipped, so running the method
                        // again does not count them into the new groups.
                        continue;
                    }


                    //při změně dat vložíme součet
                    if (r > 0 && (!maj || !skupinaHodnota.equals(item.getPopis()))) {
                        //vložíme součet za předchozí řádek
                        for (int i = 0; i < pocetSloupcu; i++) {
                            // Each subtotal row gets exactly one cell per column, which keeps the
                            // row-major layout intact.
                            DataModel itemMS = new DataModel();
                            // The "ms_" prefix and the row index of the last row in the group keep
                            // subtotal ids apart from data ids.
                            itemMS.setId("ms_" + i + "_" + (r - 1));
                            itemMS.setNazev(dataSloupce.get(i).getNazev());
                            //součet
                            Numeric sum = soucetHodnot.get(i);
                            if (sum != null) {
                                // Columns with a sum show it formatted. Otherwise column 0 shows
                                // the popis_celkem string followed by the group value, and other
                                // columns stay empty.
                                itemMS.setPopis(sum.numStrFormat(jednotka));
                            } else
                                itemMS.setPopis(i == 0 ? context.getString(R.string.popis_celkem) + ": " + skupinaHodnota : "");
                            //sekce
                            itemMS.setIdSkupiny(null);
                            //formátor čísla při sčítání
                            itemMS.setFormatCislo(sum != null);
                            // The subtotal layout id set here is what lets later calls recognise
                            // these cells.
                            itemMS.setItemColor(R.color.border);
                            itemMS.setResourceItemLayout(layoutIdMeziSoucet);
                            //přídáme
                            data.add(itemMS);

                            // Resets the sum so the next group starts from nothing.
                            soucetHodnot.set(i, null);
                        }
                    }

                    if (maj) {
                        // The group value is the grouping cell's display text, so groups are
                        // compared by formatted text, not by raw value.
                        skupinaHodnota = item.getPopis();
                        //sčítáme a přídáváme
                        for (int i = 0; i < pocetSloupcu; i++) {

                            // item is reused here for the cells of row r, column by column.
                            item = getPoleItem(i, r);
                            if (item != null) {
                                // Cells that use the subtotal layout are skipped, so a second pass
                                // over data that already holds subtotal rows does not add or sum
                                // them again.
                                if (item.getResourceItemLayout() != layoutIdMeziSoucet) {

                                    //přídáme
                                    data.add(item);
                                    //součet
                                    if (item.isFormatCislo()) {
                                        //numerické hodnoty
                                        Numeric sum = soucetHodnot.get(i);
                                        // The first numeric cell in a group starts from
                                        // Numeric.NULA.
                                        if (sum == null)
                                            sum = Numeric.NULA;
                                        soucetHodnot.set(i, sum.plus(item.getHodnota_1()));
                                    }

                                }
                            }
                        }

                        // Moves on only after the row has been copied, so r also counts the
                        // skipped subtotal rows and maps directly to dataPole rows.
                        r++;
                    }
                }

                // An empty result keeps the old data.
                if (data.size() > 0)
                    dataPole = data;

            }

        } catch (Exception e) {
            //chyba
            e.printStackTrace();
        }
    }


    /**
     * Null text counts as length 0.
     */
    private int velikostTextu(String text) {
        if (text == null)
            return 0;
        else
            return text.length();
    }

    /**
     * Sets each column's width to the longest text in its header, cells or totals, counted in
     * characters. For example, header "CENA" (4) with cells "12,50" (5) and "7" (1) gives 5 for
     * every cell in that column. Returns true when any width changed.
     */
    public boolean vypocetVelikostiSloupcu() {
        //regenerace dat pro zobrazení maximální velikosti u položky
        boolean zmena = false;

        //pole velikostí sloupců
        List<Integer> velikost = new ArrayList<>();

        // Widths start from the header text lengths.
        for (DataModel item : dataSloupce) {
            velikost.add(velikostTextu(item.getPopis()));
        }

        final int sloupechCount = velikost.size();

        //pole
        int p = 0;
        // p wraps back to 0 at the column count, since the data cells repeat through the columns
        // row after row.
        for (DataModel itemPole : dataPole) {
            if (p >= sloupechCount)
                p = 0;
            //velikost
            int velText = velikostTextu(itemPole.getPopis());
            if (velikost.get(p) < velText) {
                velikost.set(p, velText);
            }
            p++;
        }

        //součet
        p = 0;
        // The totals list has one cell per column, so p needs no wrapping.
        for (DataModel itemSoucet : dataSoucet) {
            //velikost
            int velText = velikostTextu(itemSoucet.getPopis());
            if (velikost.get(p) < velText) {
                velikost.set(p, velText);
            }
            p++;
        }


        // The second pass writes the final width into every header, data and totals cell, so a
        // whole column lines up.
        p = 0;
        //sloupce
        for (DataModel itemSloupec : dataSloupce) {
            //velikost
            int width = velikost.get(p);
            if (width != itemSloupec.getItemWidth()) {
                itemSloupec.setItemWidth(width);
                if (!zmena)
                    zmena = true;
            }
            p++;
        }
        //pole
        p = 0;
        for (DataModel itemPole : dataPole) {
            if (p >= sloupechCount)
                p = 0;
            //velikost
            int width = velikost.get(p);
            if (width != itemPole.getItemWidth()) {
                itemPole.setItemWidth(width);
                if (!zmena)
                    zmena = true;
            }
            p++;
        }

        //součet
        p = 0;
        for (DataModel itemSoucet : dataSoucet) {
            //velikost
            int width = velikost.get(p);
            if (width != itemSoucet.getItemWidth()) {
                itemSoucet.setItemWidth(width);
                if (!zmena)
                    zmena = true;
            }
            p++;
        }

        // A true result tells the caller that the widths changed.
        return zmena;
    }


    /**
     * Returns null for any position outside the header list.
     */
    public DataModel getSloupecItem(int pozice) {
        try {
            return dataSloupce.get(pozice);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Returns -1 for a column outside 0 to count minus 1 or for a negative row. It does not check
     * the row against the data size.
     */
    public int getPolePos(int sloupec, int radek) {
        int pocetSloupcu = getPocetSloupcu();

        if (sloupec > -1 && sloupec < pocetSloupcu && radek > -1) {

            // For example, with 4 columns, row 2 and column 3 give 2 * 4 + 3 = 11.
            return (radek * pocetSloupcu) + sloupec;
        }
        return -1;

    }


    /**
     * The row comes from dividing by the column count through Numeric with roundDolu to 0 places;
     * the column is what is left after subtracting row times the column count.
     */
    public int[] getPolePos(int pozice) {
        int[] pole = new int[2];

        int pocetSloupcu = getPocetSloupcu();
        int radek = new Numeric(pozice).delit(new Numeric(pocetSloupcu)).roundDolu(0).intValue();
        int sloupec = pozice - (pocetSloupcu * radek);

        pole[0] = sloupec;
        pole[1] = radek;

        return pole;
    }


    /**
     * Returns null for invalid indexes and for positions past the end of the data, because the
     * list's exception is caught.
     */
    public DataModel getPoleItem(int sloupec, int radek) {
        try {
            int pos = getPolePos(sloupec, radek);
            if (pos > -1)
                return dataPole.get(pos);
        } catch (Exception e) {
            return null;
        }

        return null;
    }


    /**
     * Finds the column by its table name, which is the alias when one was given and not the result
     * column name; returns -1 when not found.
     */
    public int getSloupecPozice(String nazevSloupce) {
        int p = 0;
        for (DataModel item : dataSloupce) {
            if (item.getNazev().equals(nazevSloupce))
                return p;
            //+1
            p++;
        }
        return -1;
    }

    /**
     * The column count is the number of headers, and every row and position calculation depends on
     * it.
     */
    public int getPocetSloupcu() {
        return dataSloupce.size();
    }

    /**
     * Vrací celkový počet položek v datech, ne počet řádků
     */
    public int getPocetPole() {
        // Dividing this by getPocetSloupcu() gives the row count, subtotal rows included.
        return dataPole.size();
    }


    /**
     * Returns the live list; setDataSQLRes replaces it, so references taken earlier become
     * outdated.
     */
    public List<DataModel> getDataSloupce() {
        return dataSloupce;
    }

    /**
     * Live list of cells; it is replaced by setDataSQLRes and by meziSoucet when that method
     * inserts rows.
     */
    public List<DataModel> getDataPole() {
        return dataPole;
    }

    public List<DataModel> getDataSoucet() {
        return dataSoucet;
    }


    /**
     * Null before generovat has set an adapter on the data list.
     */
    public RecyclerAdapter getAdapterPole() {
        return tabulkaListPole != null ? (RecyclerAdapter) tabulkaListPole.getAdapter() : null;
    }

    public int getLayoutIdMeziSoucet() {
        return layoutIdMeziSoucet;
    }

    /**
     * Affects only the subtotal rows that meziSoucet builds after this call.
     */
    public void setLayoutIdMeziSoucet(int layoutIdMeziSoucet) {
        this.layoutIdMeziSoucet = layoutIdMeziSoucet;
    }

    public String getJednotka() {
        return jednotka;
    }

    /**
     * Affects only cells that are formatted after this call.
     */
    public void setJednotka(String jednotka) {
        this.jednotka = jednotka;
    }

    /**
     * Nastavení adaptérů a součtů tabulky
     */
    public void generovat() {
        //naplnění dat
        if (root != null) {

            // Binds each list that exists; the list objects passed are the ones current now, so
            // this runs after the data has been built.
            if (tabulkaListSloupce != null) {

                // The column count is passed as the last argument to all three adapters.
                final RecyclerAdapter adapterSlounce = RecyclerAdapter.setAdapter(tabulkaListSloupce, layoutIdSloupce, dataSloupce, dataSloupce.size());
                if (onItemShowSloupec != null)
                    adapterSlounce.setOnItemShowListener(onItemShowSloupec);
            }


            RecyclerAdapter adapter = null;
            if (tabulkaListPole != null) {
                // The cell show listener is applied here, so setOnItemShow must be called before
                // this.
                adapter = RecyclerAdapter.setAdapter(tabulkaListPole, layoutIdPole, dataPole, dataSloupce.size());
                if (onItemShow != null)
                    adapter.setOnItemShowListener(onItemShow);
            }

            // The totals list gets no show listener of its own.
            if (tabulkaListSoucet != null)
                RecyclerAdapter.setAdapter(tabulkaListSoucet, layoutIdSoucet, dataSoucet, dataSloupce.size());


            //součty aplikace
            if (adapter != null) {
                // The totals listener is installed only if the adapter has none, so repeated calls
                // on the same adapter keep the first listener.
                if (adapter.getOnSoucetListener() == null) {
                    adapter.setOnSoucetListener(new RecyclerAdapter.OnSoucetListener() {
                        @Override
                        public void onSoucet(DataModel.SoucetHodnot skupiny) {
                            //aplikace součtů do dataModel
                            int p = 0;
                            // Walks the totals cells by column index p, so it relies on dataSoucet
                            // having the same column order as the cells.
                            for (DataModel item : dataSoucet) {
                                // The group id of the first-row cell in this column is its result
                                // column index, which is used to pick this column's sum; this
                                // needs at least one data row.
                                if (item.isFormatCislo()) {
                                    // The total is looked up under the group id of this column's
                                    // cell in the first row, which carries its result index.
                                    item.setPopis(skupiny.najitSkupinu(getPoleItem(p, 0).getIdSkupiny()).getSoucetHodnot().getSoucet_1().numStrFormat(jednotka));
                                } else
                                    item.setPopis(p == 0 ? context.getString(R.string.popis_celkem) : "");
                                //next
                                p++;
                            }

                            //update
                            RecyclerAdapter adapterSoucet = (RecyclerAdapter) tabulkaListSoucet.getAdapter();
                            // After the texts change, the totals adapter is asked to redraw its
                            // cells.
                            if (adapterSoucet != null)
                                adapterSoucet.updateData();

                        }
                    });
                }
            }
        }
    }

    /**
     * Used by the next generovat call for the data list.
     */
    public void setOnItemShow(RecyclerAdapter.OnItemShowListener onItemShow) {
        this.onItemShow = onItemShow;
    }

    /**
     * Used by the next generovat call for the header list.
     */
    public void setOnItemShowSloupec(RecyclerAdapter.OnItemShowListener onItemShowSloupec) {
        this.onItemShowSloupec = onItemShowSloupec;
    }
}
