/*
 * Shows one sales-realisation view inside a parent fragment: a table, a line chart or a result
 * list, chosen by the layout ID and the view type passed in at construction. `nacist` builds a key
 * from the parent's filters and current selection, and reloads only when that key changed, setting
 * up the layout's views and listeners lazily the first time. The table is fetched from the server,
 * copied into a local SQL table, then read back in the user's persisted sort order, so re-sorting
 * with the same filters never refetches. The selected cell (column X, row Y), the firm and period
 * derived from it, and the `GenTabulkaList` itself live in the parent, so sibling chart and list
 * fragments read the same selection. Navigation buttons move that selection and call
 * `nacist(true)` to redraw.
 */
package com.example.entrymobile.crm;

import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.example.entrymobile.manazer.ManazerGraf;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.GenTabulkaList;
import com.hj.commonlib.HJ.HeaderItemDecoration;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Podfragment přehledu realizace prodejů (tabulka, graf nebo seznam)
 */

public class CrmRealizaceProdejuVychoziFragment extends MainFragment {

    /**
     * Preference key holding `cacheRadit`, so the table sort survives restarts; written by
     * `cacheRaditPridat` and both `cacheRaditVymazat` variants, read by `cacheRaditNacist`.
     */
    public static final String PREF_CRM_REAL_PROD_TAB_RAZENI = "crm_realizace_prodeju_tab_razeni";

    /**
     * Layout resource ID; `nacist` compares it with the table, chart and list layouts to decide
     * which branch runs, and it is saved in `onSaveInstanceState` because a recreated fragment
     * comes through the no-argument constructor.
     */
    private int layout; // ID layoutu/koho řídím
    /**
     * String resource ID of the view type (`R.string.tab_prehled_*`); it decides which selection
     * parts go into the reload key, which query parameters the list sends and which caption and
     * controls are shown.
     */
    private int typ; // Typ přehledu
    /**
     * Last key for which a load was started; `nacist` does nothing to the data while the newly
     * built key equals it, and `resetID` empties it to force the next load.
     */
    private String ID; // ID aktuálních filtrů - pro zamezení znovunačítání přehledů při návratu

    /**
     * Set in `onCreateView` from `getParentFragment()`; it supplies the filter fields, the shared
     * selection (X, Y, firm, period) and the shared `GenTabulkaList`, and `nacist` does nothing
     * while it is null.
     */
    private CrmRealizaceProdejuFragment fragParent = null;
    /**
     * Used only by the chart layout: filters plus the period range, so the chart can tell a filter
     * change (handed to the parent) from a selection change (redrawn here).
     */
    private String ID2 = ""; // ID aktuálních filtrů 2 - pro zamezení znovunačítání přehledů při návratu - pro sdílení mezi fragmenty rodiče

    private SwipeRefreshLayout swipeLayout = null;

    private Spinner etPohyb = null;

    private LinearLayout tabulka = null;
    /**
     * Created once by the table layout and registered with the parent via `setGenTabulka`; the
     * chart and list layouts pick up the same instance through `getGenTabulka`.
     */
    private GenTabulkaList genTabulka = null;

    private RecyclerView listVysledku = null;

    private LineChart lineChart = null;

    private TextView popisListu = null;

    private AutoCompleteTextView poleHledat = null;
    private CheckBox polePodrobne = null;

    /**
     * Container for the four navigation buttons; it is shown only for the monthly, selection and
     * sales-slip types and for the chart, and only when the parent already has a table.
     */
    private LinearLayout boxOvladani = null;
    private ImageButton buttPredchozi = null;
    private ImageButton buttNasledujici = null;
    private ImageButton buttNahoru = null;
    private ImageButton buttDolu = null;

    /**
     * Built anew on each list-layout pass of `nacist`; `prehledList` attaches it only for the
     * sales-slip type.
     */
    private HeaderItemDecoration headerItemDecoration = null; // Dekorátor plovoucího záhlaví v seznamu

    /**
     * Encoded query string of the last successful server fetch; when a new query encodes the same,
     * `prehledTabulka` skips the server and reads the local table.
     */
    private String cacheUrlParam = ""; // ID cache tabulky - URL parametry cache
    /**
     * Local table name; `cacheVytvorit` drops and recreates it on every server fetch, so its
     * columns always match the latest result.
     */
    private final String cacheTabulka = "crm_rp_pomocna";
    /**
     * Comma-separated ORDER BY items such as "`stat` ASC,`firma` DESC"; an empty value makes the
     * table fall back to `cache_id ASC`, which is the server's row order.
     */
    private String cacheRadit = ""; // Řazení tabulky v cache
    /**
     * Stays `*` until the first `cacheVytvorit`, which replaces it with the explicit column list
     * of the table it just created.
     */
    private String cacheSloupce = "*"; // Sloupce tabulky v cache - výběr je vyjmenuje: dotaz se stejným textem vrací sloupce předchozí struktury

    /**
     * Set by `nacist`, run once at the end of the next table load, list load or chart draw, then
     * cleared, so it fires at most once per request.
     */
    private Runnable runUpdateAkce = null; // Může se předat akce po načtení

    /**
     * Subtotal column; `nacist` sets it to "stat" or "" from a preference, and "" turns off both
     * subtotal rows and the rule that the sort must start with this column.
     */
    private String tabMeziSoucetNazev = "stat";

    //region Konstruktor
    public CrmRealizaceProdejuVychoziFragment() {
        super();
    }

    /**
     * Used when the parent creates a view for a given layout and type; both values are kept across
     * recreation via the saved state.
     */
    public CrmRealizaceProdejuVychoziFragment(int layout, int typ) {
        super();

        this.layout = layout;
        this.typ = typ;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("layout", this.layout);
        outState.putInt("typ", this.typ);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // After recreation the saved layout and type take over; the current field values serve
        // only as defaults when a key is missing.
        if(savedInstanceState != null) {
            this.layout = savedInstanceState.getInt("layout", this.layout);
            this.typ = savedInstanceState.getInt("typ", this.typ);
        }
        // `init` inflates the layout given here and must run before `nacist`, which finds every
        // view through `getRoot()`.
        init(new Builder().
                setInflater(inflater).setContainer(container).setSavedInstanceState(savedInstanceState).
                setLayoutId(this.layout).
                setNavId(R.id.nav_crm_realizace_prodeju)
        );

        // The parent must be known before `nacist`, which uses it for every key part and query
        // parameter.
        fragParent = (CrmRealizaceProdejuFragment)getParentFragment();

        if(isPristup()) {
            // With `reload` false, views and listeners are prepared but no load starts and `ID` is
            // left unchanged, so a later `nacist(true)` with the same key still loads.
            nacist(false);
        }

        return getRoot();
    }
    //endregion

    //region Cache
    private void cacheVytvorit(SQLRes qres) {
        // Drops the local table, recreates it with `cache_id INTEGER PRIMARY KEY` plus one column
        // per result column, then inserts every result row with `cache_id` counting 1, 2, 3 in
        // server order. For result columns stat, firma and I_19, `cacheSloupce` becomes "cache_id,
        // `stat`, `firma`, `I_19`", which is later selected by name.
        try {
            // Rewinds the cursor before iterating, and the `finally` block rewinds it again so any
            // later reader of the same result starts at its first row.
            qres.reset();
            // `IF EXISTS` lets the very first call work when no table is there yet.
            getMain().getQMain().execute("DROP TABLE IF EXISTS "+cacheTabulka);
            StringBuilder struktura = new StringBuilder();
            // Rebuilt in the same order as the CREATE TABLE columns, so the later SELECT returns
            // the columns of the current structure.
            cacheSloupce = "cache_id";
            for(int col = 0; col < qres.getColumnCount(); col++) {
                String sloupec = qres.getColumnName(col);
                cacheSloupce += ", `" + sloupec + "`";

                // Numeric result columns become `numeric(18,4)` so ORDER BY compares them as
                // numbers; everything else is stored as text.
                if(qres.isNumber(col)) {
                    struktura.append(", `" + sloupec + "` numeric(18,4)");
                } else {
                    struktura.append(", `" + sloupec + "` varchar(255)");
                }
            }
            getMain().getQMain().execute("CREATE TABLE "+ cacheTabulka +" ( cache_id INTEGER PRIMARY KEY" + struktura.toString() + ")");

            ArrayList<SQLRes.SQLDataModel> pridat = new ArrayList<>();
            // Row counter stored as `cache_id`; sorting by it ascending restores the server's
            // original row order.
            int rid = 0;
            while(qres.next()) {
                rid ++;

                // The list is reused for every row, so it is cleared before each row's values are
                // set.
                pridat.clear();
                SQLRes.SQLDataModel.set(pridat, new SQLRes.SQLDataModel("cache_id", rid));

                for(int col = 0; col < qres.getColumnCount(); col++) {
                    String sloupec = qres.getColumnName(col);
                    if(qres.isNumber(col)) {
                        SQLRes.SQLDataModel.set(pridat, new SQLRes.SQLDataModel(sloupec, qres.getNameNumeric(col)));
                    } else {
                        SQLRes.SQLDataModel.set(pridat, new SQLRes.SQLDataModel(sloupec, qres.getNameStr(col, "")));
                    }
                }

                getMain().getQMain().execute("INSERT INTO "+cacheTabulka+" " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(pridat, "`")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            qres.reset();
        }
    }

    private void cacheVymazat() {
        // Removes the rows but keeps the table and its columns.
        getMain().getQMain().execute("DELETE FROM "+cacheTabulka);
    }

    private void cacheRaditPridat(String sloupec, boolean trust) {
        // Sets the sort direction of `sloupec` while keeping the subtotal column as the first sort
        // key. Items are copied in order; when the item naming `sloupec` is found, the subtotal
        // item is emitted if it is still missing, then the new item, and the loop stops. If no
        // item matches, `sloupec` is appended at the end, prefixed by the subtotal. For an empty
        // clause, subtotal "stat", `sloupec` "I_19" and `trust` false, the result is "`stat`
        // ASC,`I_19` DESC".
        StringBuilder select = new StringBuilder();
        int order = 0;
        boolean pridan = false; // Indikuje jestli je sloupec již přidán (jeho nastvení pro řazení)
        boolean pridanMezisoucet = false; // Indikuje jestli je mezisoučet již přidán (jeho nastvení pro řazení)
        // Vyloučit již použitý sloupec
        for(String t : cacheRadit.split(Pattern.quote(","))) {
            t=t.trim();

            // Matching includes the backticks, so "`firma`" does not match an item for a column
            // named firma2.
            if(t.contains("`"+sloupec+"`")) {
                pridan = true;

                // Mezisoučet
                if(pridanMezisoucet == false && t.contains("`"+tabMeziSoucetNazev+"`") == false && tabMeziSoucetNazev.equals("") == false) {
                    // The subtotal key is added as ASC whether `trust` is true or false.
                    select.append("`" + tabMeziSoucetNazev + "` " + (trust ? "ASC" : "ASC"));
                    order++;
                    pridanMezisoucet = true;
                }

                // `trust` true means ascending. For "`stat` ASC,`firma` DESC" with `sloupec`
                // "firma" and `trust` true, the result is "`stat` ASC,`firma` ASC".
                select.append((order>0?",":"") + "`" + sloupec+"` "+(trust?"ASC":"DESC"));
                order++;

                // Stopping here drops every item that came after the matched one; re-sorting a
                // column makes it the last key.
                break;
            } else {
                // Mezisoučet
                if(order == 0 && t.contains("`"+tabMeziSoucetNazev+"`")) {
                    // An existing subtotal item is kept only when it is the very first item, and
                    // it keeps the direction it already had.
                    select.append(t);
                    order++;
                    pridanMezisoucet = true;
                } else if(t.equals("") == false && (pridanMezisoucet || tabMeziSoucetNazev.equals("")) && t.contains("`"+tabMeziSoucetNazev+"`") == false) {
                    select.append((order>0?",":"") + t);
                    order++;
                }
            }
        }

        // Sloupec ještě v poli není - přidáme na konec (nebo samostatně - pokud nic není)
        if(pridan == false) {
            // Mezisoučet
            if(pridanMezisoucet == false && tabMeziSoucetNazev.equals("") == false) {
                // A new column always follows the subtotal key, so the subtotal groups stay
                // together in the sorted table.
                select.append("`" + tabMeziSoucetNazev + "` " + (trust ? "ASC" : "ASC"));
                order++;
            }

            // For "`stat` ASC,`firma` DESC" plus "I_19" ascending, this gives "`stat` ASC,`firma`
            // DESC,`I_19` ASC".
            select.append((order>0?",":"")+"`"+sloupec+"` "+(trust?"ASC":"DESC"));
        }

        // Saved at once, so the next `prehledTabulka` run and a later app start both use the new
        // order.
        cacheRadit = select.toString().trim();

        // Uložit do preferencí - nastavení řazení přetrvá i po vypnutí aplikace
        getEntry().setPref(PREF_CRM_REAL_PROD_TAB_RAZENI, cacheRadit);
    }

    private void cacheRaditVymazat(String sloupec) {
        // Drops the item naming `sloupec` but always keeps the subtotal item, which is why the
        // header popup does not offer a cancel option for that column. For "`stat` ASC,`firma`
        // DESC,`I_19` ASC", removing firma leaves "`stat` ASC,`I_19` ASC".
        StringBuilder select = new StringBuilder();
        int order = 0;
        // Vyloučit již použitý sloupec
        for(String t : cacheRadit.split(Pattern.quote(","))) {
            t=t.trim();

            if(t.contains("`"+sloupec+"`") == false || t.contains("`"+tabMeziSoucetNazev+"`")) {
                select.append((order>0?",":"")+t);
                order++;
            }
        }

        cacheRadit = select.toString().trim();

        // Uložit do preferencí - nastavení řazení přetrvá i po vypnutí aplikace
        getEntry().setPref(PREF_CRM_REAL_PROD_TAB_RAZENI, cacheRadit);
    }

    private void cacheRaditVymazat() {
        // Clears the whole sort; `prehledTabulka` calls this when the stored clause does not begin
        // with the subtotal column.
        cacheRadit = "";

        // Uložit do preferencí - nastavení řazení přetrvá i po vypnutí aplikace
        getEntry().setPref(PREF_CRM_REAL_PROD_TAB_RAZENI, cacheRadit);
    }

    private void cacheRaditNacist() {
        // The preference is read only when nothing is in memory, so an order set during this
        // session wins over the stored one.
        if(this.cacheRadit.equals("")) {
            cacheRadit = getEntry().getPref(PREF_CRM_REAL_PROD_TAB_RAZENI, "");
        }
    }

    private boolean cacheRaditJe(String sloupec) {
        // True when any item contains the backticked name, meaning the column takes part in the
        // sort at any position.
        for(String t : cacheRadit.split(Pattern.quote(","))) {
            if(t.contains("`"+sloupec+"`")) {
                return true;
            }
        }

        return false;
    }

    private boolean cacheRaditJePrvni(String sloupec) {
        // True only when the clause starts with "`sloupec`", i.e. that column is the primary sort
        // key.
        if(cacheRadit.indexOf("`"+sloupec+"`") == 0) {
            return true;
        } else {
            return false;
        }
    }

    private boolean cacheRaditVzestupneJe(String sloupec) {
        // Reports the direction of the first item naming `sloupec`; a column not in the sort also
        // gives false, so callers check `cacheRaditJe` first.
        for(String t : cacheRadit.split(Pattern.quote(","))) {
            if(t.contains("`"+sloupec+"`")) {

                if(t.contains("` ASC")) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return false;
    }
    //endregion

    //region Výběr
    private void prehledVyber(int onItemX, int onItemY) {
        // Reset
        fragParent.setVyberFirma("");
        // Selects the cell at column `onItemX`, row `onItemY` of the shared table. Firm and period
        // are cleared first; then, when the cell differs from the stored selection, the old row is
        // un-highlighted, the column is brought into the selectable range, the new row is tinted,
        // the chosen cell is tinted more strongly, and the new X, Y, firm and period are stored in
        // the parent. Callers such as `onPostExecute` reset X and Y to -1 first so the difference
        // check passes.
        fragParent.setVyberObdobi("");

        if(genTabulka != null && (onItemX != fragParent.getVyberX() || onItemY != fragParent.getVyberY())) {
            RecyclerAdapter adapterPole = genTabulka.getAdapterPole();

            // Zjistit jestli je na řádku mezisoučet
            RecyclerAdapter.DataModel itemX = genTabulka.getPoleItem(onItemX, onItemY); // aktuální kliknutý objekt
            // A click on a subtotal row selects the row above it; on row 0 there is none, so the
            // method returns with firm and period still cleared.
            if(itemX != null && itemX.getResourceItemLayout() == genTabulka.getLayoutIdMeziSoucet()) {
                if(onItemY <= 0) return; else onItemY--;
            }

            // Odznačit předchozí řádek (notifikuje se jen změna řádku - ne celá tabulka)
            if(fragParent.getVyberX() > -1 && fragParent.getVyberY() > -1) {
                for(int col = 0; col < genTabulka.getPocetSloupcu(); col++) {
                    RecyclerAdapter.DataModel item = genTabulka.getPoleItem(col, fragParent.getVyberY());
                    if(item != null) {
                        item.setItemColor(0);
                    }
                }

                adapterPole.notifyItemRangeChanged(genTabulka.getPolePos(0, fragParent.getVyberY()), genTabulka.getPocetSloupcu());
            }

            // Kontroly
            if(onItemX == genTabulka.getPocetSloupcu()-1) {
                onItemX = genTabulka.getPocetSloupcu()-2;
            }
            if(onItemX < 2) { // Pokud je kliknutý sloupec - první - je to na nás jestli ho vůbec vybírat/označovat (nikdy ne)
                // Předešlá buňka
                if(fragParent.getVyberX() < genTabulka.getPocetSloupcu()-1 && fragParent.getVyberX() >= 2) { // Pokud předchozí není poslední nebo první - bereme z předchozího
                    onItemX = fragParent.getVyberX();
                } else {
                    onItemX = 2;
                }
            }

            // Cleared before the scan, so a row without cells leaves the selection at -1 and skips
            // the final notify.
            fragParent.setVyberX(-1);
            fragParent.setVyberY(-1);

            for(int col = 0; col < genTabulka.getPocetSloupcu(); col++) {
                RecyclerAdapter.DataModel item = genTabulka.getPoleItem(col, onItemY);
                if(item != null) {
                    if(col == 1) {
                        // Column 1 of the row supplies the firm name used by the list and by the
                        // chart legend.
                        fragParent.setVyberFirma(item.getPopis());
                    }

                    if(col == onItemX) {
                        fragParent.setVyberX(onItemX);
                        fragParent.setVyberY(onItemY);

                        item.setItemColor(R.color.vyber_bunka);

                        // In year mode the column name is the period as is; otherwise
                        // `rimskeObdobi` converts it, e.g. "xii_20" becomes "2020-12".
                        fragParent.setVyberObdobi(fragParent.getTypObdobiRok()?genTabulka.getSloupecItem(onItemX).getNazev():rimskeObdobi(genTabulka.getSloupecItem(onItemX).getNazev()));
                    } else {
                        item.setItemColor(R.color.vyber_radek);
                    }
                }
            }

            if(fragParent.getVyberX() > -1 && fragParent.getVyberY() > -1) {
                // Redraws only the newly selected row.
                adapterPole.notifyItemRangeChanged(genTabulka.getPolePos(0, fragParent.getVyberY()), genTabulka.getPocetSloupcu());
            }
        }
    }

    /**
     * Převádí I_19 -> 2019-01
     */
    private String rimskeObdobi(String datRim) {
        // Returns "" when the name has no underscore or its first part is not i–xii. Case is
        // ignored, so "VII_21" gives "2021-07".
        String ret = "";

        String ff[] = datRim.toLowerCase().split(Pattern.quote("_"));
        if (ff.length > 1) {
            String mes = "";
            if (ff[0].equals("i")) mes = "01";
            else if (ff[0].equals("ii")) mes = "02";
            else if (ff[0].equals("iii")) mes = "03";
            else if (ff[0].equals("iv")) mes = "04";
            else if (ff[0].equals("v")) mes = "05";
            else if (ff[0].equals("vi")) mes = "06";
            else if (ff[0].equals("vii")) mes = "07";
            else if (ff[0].equals("viii")) mes = "08";
            else if (ff[0].equals("ix")) mes = "09";
            else if (ff[0].equals("x")) mes = "10";
            else if (ff[0].equals("xi")) mes = "11";
            else if (ff[0].equals("xii")) mes = "12";

            ret = mes.equals("") ? ret : "20" + ff[1] + "-" + mes;
        }

        return ret;
    }
    //endregion


    //region Načíst
    public void nacist(boolean reload, Runnable runAkce) {
        // Stored even when no load starts, so it waits for the next load that completes.
        this.runUpdateAkce = runAkce; // Akce - může se předat ke zpuštění po načtení dat

        // Builds a key from the filters and the type-dependent selection parts, and compares it
        // with `ID`; only when it differs are the layout's views set up and, with `reload` true, a
        // load started. The navigation buttons and control box below are handled on every call.
        if(fragParent != null) {
            // Kontrola ID stavu - pokud se stav od posledního zobrazení nezměnil, přehled se znovu nenačítá
            String nid = Form.getText(fragParent.getEtStat()) + "-" + Form.getText(fragParent.getEtDruhovaSkupina());
            String nid2 = nid + "-" + Form.getText(fragParent.getEtObdobiOd()) + "-" + Form.getText(fragParent.getEtObdobiDo());
            if(this.typ == R.string.tab_prehled_mesicni || this.typ == R.string.tab_prehled_prodejky) {
                nid += "-" + fragParent.getVyberFirma() + "-" + fragParent.getVyberObdobi();
            } else if(this.typ == R.string.tab_prehled_vyber) {
                nid += "-" + fragParent.getVyberFirma() + "-" + Form.getText(fragParent.getEtObdobiOd()) + "-" + Form.getText(fragParent.getEtObdobiDo());
            } else if(this.typ == R.string.tab_prehled_mesicni_za_firmy) {
                nid += "-" + fragParent.getVyberObdobi();
            } else if(this.typ == R.string.tab_prehled_graf) {
                nid += "-" + fragParent.getVyberFirma() + "-" + fragParent.getVyberObdobi();
                // When filters changed but firm and period did not, and `ID2` passes `FC.je`, the
                // parent's `tabObnovit(0)` is called and this call ends without drawing. `ID2` is
                // updated so this happens only once per filter change.
                if(!nid2.equals(ID2)) {
                    if(FC.je(ID2) && nid.equals(ID)) { // Filtry se změnily - obnovit data v rodiči
                        fragParent.tabObnovit(0);

                        ID2 = nid2;

                        return;
                    }
                }
            } else {
                // Types without their own branch key on the period range, so changing the range
                // reloads them.
                nid += "-" + Form.getText(fragParent.getEtObdobiOd()) + "-" + Form.getText(fragParent.getEtObdobiDo());
            }
            if(!nid.equals(ID)) {
                if(this.layout == R.layout.fragment_crm_realizace_prodeju_prehled) { // Tabulka
                    // Only the table layout contributes to the options menu.
                    setHasOptionsMenu(true);

                    // Defaults to subtotals by "stat" unless the preference is switched off.
                    tabMeziSoucetNazev = getEntry().getPrefBollStr("crm_realizace_prodeju_mezisoucet", true)?"stat":"";
                    cacheRaditNacist();

                    if(this.tabulka == null) {
                        if((this.tabulka = getRoot().findViewById(R.id.tabulkaPrehled)) != null) {
                            if(this.genTabulka == null) {
                                // Created once and registered with the parent, which makes it the
                                // table that the chart and list fragments read through
                                // `getGenTabulka`.
                                this.genTabulka = fragParent.setGenTabulka(new GenTabulkaList(this.tabulka));
                                this.genTabulka.setJednotka(getString(R.string.mena));

                                // Header click: a popup offers ascending, descending and, for a
                                // sorted non-subtotal column, cancel. The chosen option updates
                                // `cacheRadit`, and the table is reloaded; with unchanged filters
                                // that only re-reads the local table.
                                this.genTabulka.setOnItemSloupecClick(new GenTabulkaList.OnItemClickListener() {
                                    @Override
                                    public void onClick(int onItemX, int onItemY, String sloupec, RecyclerAdapter.DataModel itemX, View obj) {
                                        try {
                                            // U sloupce - kliknutí na hlavičku
                                            PopupMenu popupMenu = new PopupMenu(getContext(), obj);
                                            popupMenu.getMenu().add(getString(R.string.popis_vzestupne));
                                            popupMenu.getMenu().add(getString(R.string.popis_sestupne));

                                            if(cacheRaditJe(sloupec) && sloupec.equals(tabMeziSoucetNazev) == false) {
                                                popupMenu.getMenu().add(getString(R.string.popis_zrusit));
                                            }

                                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                @Override
                                                public boolean onMenuItemClick(MenuItem item) {
                                                    // Options are told apart by their localized titles;
                                                    // any title other than ascending or descending means
                                                    // cancel.
                                                    String polozka = item.getTitle().toString();

                                                    if(polozka.equals(getString(R.string.popis_vzestupne))) {
                                                        cacheRaditPridat(sloupec, true);
                                                    } else if(polozka.equals(getString(R.string.popis_sestupne))) {
                                                        cacheRaditPridat(sloupec, false);
                                                    } else {
                                                        cacheRaditVymazat(sloupec);
                                                    }

                                                    // Zrušit šipku
                                                    ((TextView)obj).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                                                    if (swipeLayout != null) {
                                                        swipeLayout.setRefreshing(true);
                                                    }

                                                    new prehledTabulka("vypocet").execute();

                                                    // Returning false still closes the popup; the work
                                                    // is already started above.
                                                    return false;
                                                }
                                            });
                                            popupMenu.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                this.genTabulka.setOnItemClick(new GenTabulkaList.OnItemClickListener() {
                                    @Override
                                    public void onClick(int onItemX, int onItemY, String sloupec, RecyclerAdapter.DataModel itemX, View obj) {
                                        // A cell click only moves the selection; the dependent
                                        // views reload when they next run `nacist(true)`.
                                        prehledVyber(onItemX, onItemY);
                                    }
                                });
                                // Header binding: underscores show as dots ("I_19" becomes
                                // "I.19"). Only the display text is rewritten; the column name,
                                // which `prehledVyber` passes to `rimskeObdobi`, keeps its
                                // underscore. A sorted column gets a down arrow for DESC and an up
                                // arrow for ASC.
                                this.genTabulka.setOnItemShowSloupec(new RecyclerAdapter.OnItemShowListener() {
                                    @Override
                                    public void onShow(RecyclerAdapter.ViewHolder holder, RecyclerAdapter.DataModel itemX) {
                                        // Edit popisu
                                        if(itemX.getPopis().contains("_")) {
                                            String popis = itemX.getPopis().replace("_", ".");
                                            itemX.setPopis(popis);
                                            // Holder - vytisknuto
                                            holder.gettPopis().setText(popis);
                                        }

                                        if(cacheRaditJe(itemX.getNazev())) {
                                            if(cacheRaditVzestupneJe(itemX.getNazev()) == false) {
                                                holder.gettPopis().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sipka_dolu_24dp, 0);
                                            } else {
                                                holder.gettPopis().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sipka_nahoru_24dp, 0);
                                            }
                                        }
                                    }
                                });
                                // Cell binding for non-subtotal rows. Zero numbers use the border
                                // colour, negatives the minimum colour, and the "celkem" column is
                                // bold. Any other cell is reset to black and normal, because
                                // recycled view holders would otherwise keep the previous cell's
                                // styling; a zero or negative total stays coloured and also bold.
                                this.genTabulka.setOnItemShow(new RecyclerAdapter.OnItemShowListener() {
                                    @Override
                                    public void onShow(RecyclerAdapter.ViewHolder holder, RecyclerAdapter.DataModel itemX) {
                                        // Mezisoučet / Celkem
                                        if(itemX.getResourceItemLayout() != genTabulka.getLayoutIdMeziSoucet()) {
                                            // Změna barvy textů čísel
                                            boolean zmenene = false;
                                            if(itemX.isFormatCislo()) {
                                                if(itemX.getHodnota_1().rovno(Numeric.NULA)) {
                                                    holder.gettPopis().setTextColor(ContextCompat.getColor(getContext(), R.color.border));
                                                    zmenene = true;
                                                } else if(itemX.getHodnota_1().mensi(Numeric.NULA)) {
                                                    holder.gettPopis().setTextColor(ContextCompat.getColor(getContext(), R.color.stav_minimum));
                                                    holder.gettPopis().setTypeface(null, Typeface.NORMAL);
                                                    zmenene = true;
                                                }

                                                // Celkem
                                                if(itemX.getNazev().equals("celkem")) {
                                                    holder.gettPopis().setTypeface(null, Typeface.BOLD);
                                                    zmenene = true;
                                                }
                                            }

                                            if(zmenene == false)  {
                                                holder.gettPopis().setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                                                holder.gettPopis().setTypeface(null, Typeface.NORMAL);
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    }

                    // A pull to refresh reruns the whole table task, which refetches only when the
                    // query changed.
                    if(this.swipeLayout == null) {
                        if((this.swipeLayout = getRoot().findViewById(R.id.swipeContainer)) != null) {
                            this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    new prehledTabulka("vypocet").execute();
                                }
                            });
                        }
                    }

                    if(genTabulka != null) {
                        if(reload == true) {
                            // The key is recorded before the task starts, so repeated calls with
                            // the same state do not start another load.
                            ID = nid;

                            new prehledTabulka("vypocet").execute();
                        }
                    }
                } else if(this.layout == R.layout.fragment_crm_realizace_prodeju_graf) { // Graf
                    if(this.lineChart == null) {
                        // The chart draws the currently selected row of the parent's shared table;
                        // without that table nothing is drawn.
                        this.lineChart = getRoot().findViewById(R.id.graph);
                    }
                    if(this.genTabulka == null) {
                        genTabulka = fragParent.getGenTabulka(); // ze sdílené třídy
                    }

                    if(this.swipeLayout == null) {
                        if((this.swipeLayout = getRoot().findViewById(R.id.swipeContainer)) != null) {
                            // Drawing is synchronous, so the refresh indicator is switched off
                            // right after it.
                            this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    prehledGraf();

                                    swipeLayout.setRefreshing(false);
                                }
                            });
                        }
                    }

                    if(genTabulka != null) {
                        if(reload == true) {
                            // Both keys are stored, so a later call can detect a pure filter
                            // change through `ID2`.
                            ID = nid;
                            ID2 = nid2;

                            prehledGraf();
                        }
                    }
                } else if(this.layout == R.layout.fragment_crm_realizace_prodeju_prehled_list) { // Seznam položek pod tabulkou
                    if(this.listVysledku == null) {
                        // The list layout shows the detail rows for the current selection.
                        this.listVysledku = getRoot().findViewById(R.id.listVysledku);
                    }

                    // [DEKORÁTOR]
                    headerItemDecoration = new HeaderItemDecoration(this.listVysledku, getContext().getResources().getDimensionPixelSize(R.dimen.item_spacing), new HeaderItemDecoration.StickyHeaderInterface() {
                        @Override
                        public int getHeaderPositionForItem(int itemPosition) {
                            int headerPosition = 0;

                            do {
                                if (this.isHeader(itemPosition)) {
                                    headerPosition = itemPosition;
                                    break;
                                }
                                itemPosition -= 1;
                            } while (itemPosition >= 0);

                            return headerPosition;
                        }

                        @Override
                        public int getHeaderLayout(int headerPosition) {
                            return R.layout.list_item_prodejky_hlavicka_fix;
                        }

                        @Override
                        public void bindHeaderData(View header, int headerPosition) {
                        }

                        @Override
                        public boolean isHeader(int itemPosition) {
                            // A missing adapter, a missing item or any exception all count as "not
                            // a header".
                            try {
                                RecyclerAdapter adapter = (RecyclerAdapter)listVysledku.getAdapter();
                                if(adapter != null) {
                                    RecyclerAdapter.DataModel item = adapter.getItem(itemPosition);
                                    if (item != null) {
                                        return item.isHlavicka();
                                    } else {
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            } catch (Exception e) {
                                return false;
                            }
                        }
                    });

                    if(this.listVysledku == null) {
                        this.listVysledku = getRoot().findViewById(R.id.listVysledku);
                    }

                    if(this.popisListu == null) {
                        this.popisListu = getRoot().findViewById(R.id.popis_listu);
                    }
                    if(this.popisListu != null) { // Výpis popisu tabulky
                        // Caption per type: monthly and sales slips show "firm, MM/yyyy"; the
                        // selection type shows the firm only; monthly for all firms shows the
                        // all-firms label plus the period; any other type shows the all-firms
                        // label. A period "2020-03" shows as "03/2020".
                        String popis = this.typ==R.string.tab_prehled_mesicni||this.typ==R.string.tab_prehled_prodejky?fragParent.getVyberFirma()+", "+FC.getDatumParseFormat(fragParent.getVyberObdobi(),"yyyy-MM","MM/yyyy"):(this.typ==R.string.tab_prehled_vyber?fragParent.getVyberFirma():(this.typ==R.string.tab_prehled_mesicni_za_firmy?getString(R.string.popis_vsechny_firmy)+", "+FC.getDatumParseFormat(fragParent.getVyberObdobi(),"yyyy-MM","MM/yyyy"):getString(R.string.popis_vsechny_firmy)));

                        Form.setText(this.popisListu, popis);
                    }

                    if(this.poleHledat == null) {
                        // On first use the search field is bound to the list; on later passes its
                        // text is cleared so new data is not filtered by an old search.
                        Form.setHledatPole(this.poleHledat = (AutoCompleteTextView) getRoot().findViewById(R.id.pole_hledat), this.listVysledku);
                    } else if(this.poleHledat != null) {
                        Form.setTextIf(this.poleHledat, "");
                    }

                    if(this.polePodrobne == null) {
                        // The detail checkbox exists only for sales slips. Checked, which is the
                        // default, loads "prodejky_radky"; unchecked loads "prodejky_doklady".
                        // Toggling reloads the list straight away.
                        if((this.polePodrobne = getRoot().findViewById(R.id.pole_podrobne)) != null) {
                            if(this.typ==R.string.tab_prehled_prodejky) {
                                // Výchozí nastavení
                                this.polePodrobne.setChecked(true);

                                // Akce změna
                                this.polePodrobne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        // Načíst znovu data
                                        new prehledList().execute();
                                    }
                                });

                                Form.show(this.polePodrobne);
                            } else {
                                Form.hide(this.polePodrobne);
                            }
                        }

                    }

                    if(this.swipeLayout == null) {
                        if((this.swipeLayout = getRoot().findViewById(R.id.swipeContainer)) != null) {
                            this.swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                @Override
                                public void onRefresh() {
                                    // Pull to refresh rebuilds the list with the current checkbox
                                    // state.
                                    new prehledList().execute();
                                }
                            });
                        }
                    }

                    if(listVysledku != null) {
                        if(reload == true) {
                            // The key is stored before the task starts, as in the other layouts.
                            ID = nid;

                            new prehledList().execute();
                        }
                    }
                }
            }

            // Each button gets its listener once, on whichever call first finds it. Previous and
            // next move one column left or right on the same row, but only within columns 2 to
            // count−2. With 6 columns and X at 2, previous is ignored and next selects 3. After
            // moving, `nacist(true)` sees the changed firm or period and reloads this fragment.
            if(this.buttPredchozi == null) {
                if((this.buttPredchozi = getRoot().findViewById(R.id.button_predchozi)) != null) {
                    this.buttPredchozi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if(genTabulka != null) {
                                    int newX = fragParent.getVyberX() - 1;
                                    // Přeskoč stat/popis/název
                                    if(newX > 1 && newX < genTabulka.getPocetSloupcu() - 1) {
                                        int newY = fragParent.getVyberY();

                                        // Zkontrolovat, aby Y-pozice byla správně
                                        int pos = genTabulka.getPolePos(newX, newY);
                                        // A position of -1 means no cell exists there, and the
                                        // move is dropped.
                                        if(pos > -1) {
                                            prehledVyber(newX, newY);

                                            // The chart draws synchronously, so the refresh
                                            // indicator is shown only for the asynchronous
                                            // layouts.
                                            if (swipeLayout != null && layout != R.layout.fragment_crm_realizace_prodeju_graf) {
                                                swipeLayout.setRefreshing(true);
                                            }

                                            nacist(true);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Pokud se nezdaří - ignorovat
                            }
                        }
                    });
                }
            }
            if(this.buttNasledujici == null) {
                if((this.buttNasledujici = getRoot().findViewById(R.id.button_nasledujici)) != null) {
                    this.buttNasledujici.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if(genTabulka != null) {
                                    int newX = fragParent.getVyberX() + 1;
                                    // Přeskoč stat/popis/název
                                    if(newX > 1 && newX < genTabulka.getPocetSloupcu() - 1) {
                                        int newY = fragParent.getVyberY();

                                        // Zkontrolovat, aby Y-pozice byla správně
                                        int pos = genTabulka.getPolePos(newX, newY);
                                        if(pos > -1) {
                                            prehledVyber(newX, newY);

                                            if (swipeLayout != null && layout != R.layout.fragment_crm_realizace_prodeju_graf) {
                                                swipeLayout.setRefreshing(true);
                                            }

                                            nacist(true);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Pokud se nezdaří - ignorovat
                            }
                        }
                    });
                }
            }
            if(this.buttNahoru == null) {
                if((this.buttNahoru = getRoot().findViewById(R.id.button_nahoru)) != null) {
                    this.buttNahoru.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if(genTabulka != null) {
                                    int newX = fragParent.getVyberX();
                                    // Up and down keep the column, move one row, and skip one
                                    // subtotal row when they land on it. The target must lie
                                    // within the table's item count.
                                    int newY = fragParent.getVyberY() - 1;
                                    // Zjistit jestli je na řádku mezisoučet - přeskočit
                                    int pos = genTabulka.getPolePos(newX, newY);
                                    if(pos > -1 && pos < genTabulka.getPocetPole()) {
                                        RecyclerAdapter.DataModel itemX = genTabulka.getPoleItem(newX, newY);
                                        if(itemX.getResourceItemLayout() == genTabulka.getLayoutIdMeziSoucet()) {
                                            newY -= 1;
                                        }
                                    }
                                    // Zkontrolovat, aby Y-pozice byla správně
                                    pos = genTabulka.getPolePos(newX, newY);
                                    if(pos > -1 && pos < genTabulka.getPocetPole()) {
                                        prehledVyber(newX, newY);

                                        if (swipeLayout != null && layout != R.layout.fragment_crm_realizace_prodeju_graf) {
                                            swipeLayout.setRefreshing(true);
                                        }

                                        nacist(true);
                                    }
                                }
                            } catch (Exception e) {
                                // Pokud se nezdaří - ignorovat
                            }
                        }
                    });
                }
            }
            if(this.buttDolu == null) {
                if((this.buttDolu = getRoot().findViewById(R.id.button_dolu)) != null) {
                    this.buttDolu.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if(genTabulka != null) {
                                    int newX = fragParent.getVyberX();
                                    int newY = fragParent.getVyberY() + 1;
                                    // Zjistit jestli je na řádku mezisoučet - přeskočit
                                    int pos = genTabulka.getPolePos(newX, newY);
                                    // Mirror of the up button: a subtotal row directly below is
                                    // skipped by moving one further row.
                                    if(pos > -1 && pos < genTabulka.getPocetPole()) {
                                        RecyclerAdapter.DataModel itemX = genTabulka.getPoleItem(newX, newY);
                                        if(itemX.getResourceItemLayout() == genTabulka.getLayoutIdMeziSoucet()) {
                                            newY += 1;
                                        }
                                    }
                                    // Zkontrolovat, aby Y-pozice byla správně
                                    pos = genTabulka.getPolePos(newX, newY);
                                    if(pos > -1 && pos < genTabulka.getPocetPole()) {
                                        prehledVyber(newX, newY);

                                        if (swipeLayout != null && layout != R.layout.fragment_crm_realizace_prodeju_graf) {
                                            swipeLayout.setRefreshing(true);
                                        }

                                        nacist(true);
                                    }
                                }
                            } catch (Exception e) {
                                // Pokud se nezdaří - ignorovat
                            }
                        }
                    });
                }
            }
            if(this.boxOvladani == null) {
                this.boxOvladani = getRoot().findViewById(R.id.box_ovladani);
            }

            // The control box serves the monthly, selection and sales-slip types and the chart.
            // While `genTabulka` is still null, the assignment inside the condition picks up the
            // parent's table, and the box is shown only if one exists.
            if(this.typ==R.string.tab_prehled_mesicni||this.typ==R.string.tab_prehled_vyber||this.typ==R.string.tab_prehled_prodejky||this.layout == R.layout.fragment_crm_realizace_prodeju_graf) {
                if(this.buttPredchozi != null && this.buttNasledujici != null && this.buttNahoru != null && this.buttDolu != null && this.genTabulka == null) {
                    if((this.genTabulka = fragParent.getGenTabulka()) != null) { // Zkontrolovat validitu dat
                        Form.show(this.boxOvladani);
                    } else {
                        Form.hide(this.boxOvladani);
                    }
                }

                // The chart and the selection type work on a whole row, so only up and down stay
                // active; previous and next are dimmed and disabled.
                if(this.layout == R.layout.fragment_crm_realizace_prodeju_graf || this.typ==R.string.tab_prehled_vyber) {
                    this.buttPredchozi.setAlpha(0.5f);
                    this.buttNasledujici.setAlpha(0.5f);

                    this.buttPredchozi.setEnabled(false);
                    this.buttNasledujici.setEnabled(false);
                }
            } else {
                Form.hide(this.boxOvladani);
            }
        }
    }

    public void nacist(boolean reload) {
        // Loads without a post-load action.
        nacist(reload, null);
    }

    /** Reset přehledu */
    public void resetID() {
        // Emptying both keys makes the next `nacist(true)` reload even when nothing else changed.
        ID = "";
        ID2 = "";
    }
    //endregion


    private class prehledTabulka extends AsyncTask<String, Integer, SQLRes> {

        /**
         * Loads the table. The background step builds the query, fetches from the server only when
         * the query differs from `cacheUrlParam`, rebuilds the local table, then selects from it
         * in `cacheRadit` order. `onPostExecute` fills and regenerates `genTabulka`, adds
         * subtotals, and restores or defaults the selection. The progress display is tied to
         * `swipeLayout`.
         */
        private Progress progressDialog = null;
        private String prehled;
        /**
         * True when the query matched `cacheUrlParam` and the server was not called.
         */
        private boolean cache = false; // Indikuje jestli se použila cache

        public prehledTabulka(String prehled) {
            this.prehled = prehled;
            this.progressDialog = new Progress();
            this.progressDialog.setSwipeLayout(swipeLayout);
        }

        @Override protected SQLRes doInBackground(String... strings) {
            boolean roky = fragParent.getTypObdobiRok();

            String stat = Form.getText(fragParent.getEtStat());
            // The "select all" label means no filter, so an empty parameter is sent.
            if(stat.equals(getString(R.string.popis_vyber_vse))) stat = "";

            String druhovaSkupina = Form.getText(fragParent.getEtDruhovaSkupina());
            if(druhovaSkupina.equals(getString(R.string.popis_vyber_vse))) druhovaSkupina = "";

            Uri.Builder uri = new Uri.Builder();
            uri.appendQueryParameter("prehled", this.prehled);
            // The ordering from `genTabulka` is part of the query, so it also counts toward the
            // cache key.
            uri.appendQueryParameter("radit", genTabulka.SQLRazeni("*"));

            uri.appendQueryParameter("stat", stat);
            uri.appendQueryParameter("druhovaskupina", druhovaSkupina);
            uri.appendQueryParameter("typobdobi", roky?"R":"M");
            // In month mode the typed "MM/yyyy" is sent as "yyyy-MM", e.g. "03/2020" becomes
            // "2020-03"; in year mode the text is sent as typed.
            uri.appendQueryParameter("obdobiod", roky?Form.getText(fragParent.getEtObdobiOd()):FC.getDatumParseFormat(Form.getText(fragParent.getEtObdobiOd()),"MM/yyyy","yyyy-MM"));
            uri.appendQueryParameter("obdobido", roky?Form.getText(fragParent.getEtObdobiDo()):FC.getDatumParseFormat(Form.getText(fragParent.getEtObdobiDo()),"MM/yyyy","yyyy-MM"));

            // Cache zkontrolovat
            if((this.cache = FC.porovnat(cacheUrlParam, uri.build().getEncodedQuery())) == false) {
                SQLRes qres = getMain().getQExt().query("/EMS/crm/realizaceprodeju", uri);
                if(qres.isOk()) {
                    // Uložit do kešovací tabulky
                    cacheVytvorit(qres);

                    // nastavit cacheID
                    cacheUrlParam = uri.build().getEncodedQuery();
                } else {
                    // Odhlášení
                    if(qres.isUserLoggedOut()) {
                        getEntry().navigace.odhlaseni();
                    }

                    // Returns the server result itself, so `onPostExecute` sees the error state
                    // instead of an old local result.
                    return qres;
                }
            }

            // The clause must start with the subtotal column, which a value stored while subtotals
            // were off might not. For example "`firma` DESC" with subtotal "stat" is cleared, and
            // the table falls back to `cache_id` order.
            if(tabMeziSoucetNazev.equals("") == false && cacheRaditJePrvni(tabMeziSoucetNazev) == false) {
                cacheRaditVymazat(); // Pokud řazení nezačíná mezisoučtem
            }

            // Z cache vytáhnout náhled
            return getMain().getQMain().query("SELECT "+cacheSloupce+" FROM "+cacheTabulka+" ORDER BY "+(FC.je(cacheRadit)?cacheRadit:"cache_id ASC"));
        }

        @Override protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override protected void onPostExecute(SQLRes qres) {
            super.onPostExecute(qres);

            // Definovat data v tabulce
            if(qres.isOk()) {
                // Generovat a naplnit tabulku
                genTabulka.setDataSQLRes(qres, null);

                // Mezisoucet
                if(tabMeziSoucetNazev.equals("") == false) {
                    genTabulka.meziSoucet(tabMeziSoucetNazev);
                }

                // Generovat přehled
                genTabulka.generovat();

                // Vybrat aktuální
                if(genTabulka.getPoleItem(fragParent.getVyberX(), fragParent.getVyberY()) != null) {
                    int x = fragParent.getVyberX();
                    int y = fragParent.getVyberY();

                    fragParent.setVyberX(-1);
                    fragParent.setVyberY(-1);

                    prehledVyber(x, y);
                } else {
                    // Vybrat výchozí buňku
                    fragParent.setVyberX(-1);
                    fragParent.setVyberY(-1);

                    prehledVyber(2, 0);
                }

                // An empty result only shows a notice; the empty table stays visible.
                if (genTabulka.getPocetPole() == 0) {
                    // Notification
                    Alert.show(getString(R.string.nenalezeno));
                }
            } else {
                if (qres.isUserLoggedOut()) {
                    getEntry().navigace.odhlaseni();
                }
            }

            // Ends the progress display on both success and error.
            this.progressDialog.ukoncit();

            // Po načtení - spuštění akce
            if(runUpdateAkce != null) {
                runUpdateAkce.run();
                runUpdateAkce = null;
            }
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();

            // Zobrazit průběh
            progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }

    private class prehledList extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        /**
         * Loads the list for the list layout. The no-argument constructor chooses the view name
         * from the type and the detail checkbox; the background step sends filters and selection
         * and converts the response to adapter items, which `onPostExecute` binds.
         */
        private Progress progressDialog = null;
        private String prehled = "";
        private SQLRes res = null;

        public prehledList() {
            this.progressDialog = new Progress();
            this.progressDialog.setSwipeLayout(swipeLayout);
            // Sales slips use the detail checkbox to choose row-level or document-level data;
            // every other type loads "celkovy".
            this.prehled = (typ==R.string.tab_prehled_prodejky?(Form.isChecked(polePodrobne)?"prodejky_radky":"prodejky_doklady"):"celkovy");

        }

        public prehledList(String prehled) {
            this.progressDialog = new Progress();
            this.progressDialog.setSwipeLayout(swipeLayout);
            // Sends the given view name unchanged, bypassing the choice by type.
            this.prehled = prehled;

        }

        @Override protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            boolean roky = fragParent.getTypObdobiRok();

            String stat = Form.getText(fragParent.getEtStat());
            // Same "select all" normalisation as the table task.
            if(stat.equals(getString(R.string.popis_vyber_vse))) stat = "";

            String druhovaSkupina = Form.getText(fragParent.getEtDruhovaSkupina());
            if(druhovaSkupina.equals(getString(R.string.popis_vyber_vse))) druhovaSkupina = "";

            Uri.Builder pams = new Uri.Builder();
            pams.appendQueryParameter("prehled", this.prehled);

            // Přehled
            pams.appendQueryParameter("stat", stat);
            pams.appendQueryParameter("druhovaskupina", druhovaSkupina);
            pams.appendQueryParameter("typobdobi", roky?"R":"M");
            // Monthly and sales slips send the one selected period as both bounds plus the firm.
            // Monthly for all firms sends the period only. The selection type sends the filter
            // range plus the firm. Other types send the range only. The selected period is already
            // "yyyy-MM" or a year, as `prehledVyber` produced it.
            if (typ==R.string.tab_prehled_mesicni || typ==R.string.tab_prehled_prodejky)
            {
                pams.appendQueryParameter("obdobiod", fragParent.getVyberObdobi());
                pams.appendQueryParameter("obdobido", fragParent.getVyberObdobi());
                pams.appendQueryParameter("firma", fragParent.getVyberFirma());
            }
            else if(typ == R.string.tab_prehled_mesicni_za_firmy) {
                pams.appendQueryParameter("obdobiod", fragParent.getVyberObdobi());
                pams.appendQueryParameter("obdobido", fragParent.getVyberObdobi());
            }
                else if(typ == R.string.tab_prehled_vyber) {
                pams.appendQueryParameter("obdobiod", roky?Form.getText(fragParent.getEtObdobiOd()):FC.getDatumParseFormat(Form.getText(fragParent.getEtObdobiOd()),"MM/yyyy","yyyy-MM"));
                pams.appendQueryParameter("obdobido", roky?Form.getText(fragParent.getEtObdobiDo()):FC.getDatumParseFormat(Form.getText(fragParent.getEtObdobiDo()),"MM/yyyy","yyyy-MM"));
                pams.appendQueryParameter("firma", fragParent.getVyberFirma());
            } else {
                pams.appendQueryParameter("obdobiod", roky?Form.getText(fragParent.getEtObdobiOd()):FC.getDatumParseFormat(Form.getText(fragParent.getEtObdobiOd()),"MM/yyyy","yyyy-MM"));
                pams.appendQueryParameter("obdobido", roky?Form.getText(fragParent.getEtObdobiDo()):FC.getDatumParseFormat(Form.getText(fragParent.getEtObdobiDo()),"MM/yyyy","yyyy-MM"));
            }

            // Načíst přehled
            if (typ==R.string.tab_prehled_prodejky) {
                if (Form.isChecked(polePodrobne)) {
                    res = getEntry().listCrmRealizaceProdejuProdejky(pams);
                    return getEntry().listCrmRealizaceProdejuProdejky(res);
                } else {
                    res = getEntry().listCrmRealizaceProdejuDoklady(pams);
                    return getEntry().listCrmRealizaceProdejuDoklady(res);
                }
            } else {
                res = getEntry().listCrmRealizaceProdeju(pams);
                return getEntry().listCrmRealizaceProdeju(res);
            }
        }

        @Override protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

        }

        @Override protected void onPostExecute(List<RecyclerAdapter.DataModel> list) {
            super.onPostExecute(list);

            // The progress display ends before binding, so it closes even if binding throws.
            this.progressDialog.ukoncit();

            // Naplnit seznam vysledkama
            RecyclerAdapter adapter = RecyclerAdapter.setAdapter(listVysledku, R.layout.list_item_realizace_prodeju, list);

            if(adapter.getOnSoucetListener() == null) {
                if (typ == R.string.tab_prehled_prodejky) {
                    // Removing first guarantees the header decoration is never registered twice.
                    listVysledku.removeItemDecoration(headerItemDecoration); // Zrušit nejdřív
                    listVysledku.addItemDecoration(headerItemDecoration);
                }

                adapter.setOnSoucetListener(new RecyclerAdapter.OnSoucetListener() {
                    @Override
                    public void onSoucet(RecyclerAdapter.DataModel.SoucetHodnot data) {
                        // The adapter reports sums; sum 1 fills the with-VAT total and sum 2 the
                        // without-VAT total, each formatted with its own currency.
                        TextView tSoucet = getRoot().findViewById(R.id.cena_celkem_s_dph);
                        Form.setText(tSoucet, data.getSoucet_1().numStrFormat(data.getMena_1()));

                        TextView tSoucet2 = getRoot().findViewById(R.id.cena_celkem_bez_dph);
                        Form.setText(tSoucet2, data.getSoucet_2().numStrFormat(data.getMena_2()));

                        // Součet v měně 3 se zobrazí jen pokud není nulový
                        if (data.getSoucet_3().neni(Numeric.NULA)) {
                            TextView tSoucet3 = getRoot().findViewById(R.id.cena_celkem_v_mene);
                            Form.setText(tSoucet3, data.getSoucet_3().numStrFormat(data.getMena_3()));
                            Form.show((LinearLayout)getRoot().findViewById(R.id.box_celkem_v_mene));
                        } else {
                            Form.hide((LinearLayout)getRoot().findViewById(R.id.box_celkem_v_mene));
                        }
                    }
                });

            }

            // Po načtení - spuštění akce
            if(runUpdateAkce != null) {
                // The post-load action runs after the list is bound.
                runUpdateAkce.run();
                runUpdateAkce = null;
            }
        }

        @Override protected void onPreExecute() {
            super.onPreExecute();

            // Zobrazit průběh
            this.progressDialog.zobrazit(getRoot().getContext().getString(R.string.zjistuji_informace));
        }
    }


    private void prehledGraf() {
        try {
            // Draws the selected row of the shared table: numeric cells of columns 2 to count−2
            // become points 0, 1, 2…, labelled with their column captions. For 6 columns whose
            // cells hold 100, −20 and 50, the points are (0,100), (1,−20) and (2,50), with `from`
            // −20 and `to` 100.
            if(this.lineChart != null && genTabulka != null) {
                this.lineChart.getDescription().setEnabled(false);

                this.lineChart.setDragDecelerationFrictionCoef(0.9f);

                this.lineChart.getLegend().setEnabled(true);
                this.lineChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
                this.lineChart.getLegend().setWordWrapEnabled(true);
                this.lineChart.getLegend().setTextSize(14f);

                ArrayList<String> popisy = new ArrayList<>();
                ArrayList<Entry> data = new ArrayList<>();
                float from = 0;
                float to = 0;
                int idx = 0;
                for(int col = 2; col < genTabulka.getPocetSloupcu() - 1; col++) {
                    RecyclerAdapter.DataModel itemX = genTabulka.getPoleItem(col, fragParent.getVyberY());
                    if(itemX != null && itemX.isFormatCislo()) {
                        float value = itemX.getHodnota_1().getFloatValue();
                        String popis = genTabulka.getSloupecItem(col).getPopis();

                        popisy.add(popis);
                        data.add(new Entry(idx, value, new ManazerGraf.DataGraf(popis, value, popis)));

                        // The first point seeds both bounds through `idx == 0`; later points widen
                        // them.
                        if(value < from || idx == 0) from = value;
                        if(value > to || idx == 0) to = value;

                        idx++;
                    }
                }
                if(popisy.size() > 0) {
                    // The dataset label, shown in the legend, is the selected firm.
                    LineDataSet vals = new LineDataSet(data, fragParent.getVyberFirma()); // Description of a charts

                    vals.setColor(ContextCompat.getColor(getContext(), R.color.status3));
                    vals.setLineWidth(4f);
                    vals.setCircleRadius(6f);
                    vals.setCircleColor(ContextCompat.getColor(getContext(), R.color.status3));

                    // create LineData
                    LineData lineData = new LineData(vals);
                    // Point labels use the app's number format with the currency string.
                    lineData.setValueFormatter(new ValueFormatter() {
                        @Override
                        public String getFormattedValue(float value) {
                            return new Numeric(value).numStrFormat(getString(R.string.mena));
                        }
                    });
                    lineData.setValueTextSize(12f);

                    // set data
                    this.lineChart.setData(lineData);

                    // Animace
                    this.lineChart.animateX(1000, Easing.EaseInQuad);
                    this.lineChart.animateY(500, Easing.EaseInQuad);

                    // Skrýt popisky os Y
                    this.lineChart.getAxisLeft().setDrawLabels(false);
                    this.lineChart.getAxisRight().setDrawLabels(false);

                    // Nastaveni osy x a y
                    this.lineChart.getXAxis().setAxisMinimum(-1);
                    this.lineChart.getXAxis().setAxisMaximum(idx); // Jen do počtu (range) tak daleko aby bylo vidět
                    this.lineChart.getXAxis().setDrawGridLines(true);
                    // Dovolit jen celočíselné hodnoty
                    this.lineChart.getAxisLeft().setLabelCount(idx, false);
                    this.lineChart.getXAxis().setLabelCount(idx, false);
                    this.lineChart.getXAxis().setGranularity(1);
                    this.lineChart.getXAxis().setGranularityEnabled(true);
                    this.lineChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(popisy));

                    // let the chart know it's data has changed
                    this.lineChart.invalidate();

                } else {
                    // A row with no numeric cells clears any earlier chart.
                    this.lineChart.clear();
                }
            }
        } catch (Exception e) {
            // Errors are only printed, so the post-load action below still runs.
            e.printStackTrace();
        }

        // Po načtení akce
        if(runUpdateAkce != null) {
            // Runs after every draw attempt, successful or not, and is then cleared.
            runUpdateAkce.run();
            runUpdateAkce = null;
        }
    }
}
