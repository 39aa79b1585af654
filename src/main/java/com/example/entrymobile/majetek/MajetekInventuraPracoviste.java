/*
 * Lists the workplaces of the current inventory registration with counted, remaining and surplus
 * quantities; tapping a row opens MajetekInventuraDetail for that workplace. onCreate reads the
 * registration id, and only a non-empty id runs nastaveni, which wires the swipe refresh, row
 * clicks, the adapter over dataModels and the search field. onResume and swipe-to-refresh call
 * nacist, which runs the obecny query, rebuilds dataModels row by row through setModel and
 * notifies the adapter on the UI thread. SQLQuery and the two-argument setModel are static and
 * take the context explicitly, so they do not need this activity instance.
 */
package com.example.entrymobile.majetek;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainActivityChild;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.Objects;
import java.util.regex.Pattern;

public class MajetekInventuraPracoviste extends MainActivityChild {
    /**
     * Given to the adapter once; nacist clears and refills this same list, so the adapter sees new
     * rows without being replaced.
     */
    private final ArrayList<RecyclerAdapter.DataModel> dataModels = new ArrayList<>();
    private String idRegistrace;

    private RecyclerView list;
    private Progress progressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(new MainActivityChild.Builder()
                .setLayoutId(R.layout.list_hledat_1)
                .setDisplayHomeAsUpEnabled(true)
        );

        // Without a registration id no adapter or progress is set up, so onResume skips the
        // query.
        idRegistrace = getEntry().registraceGetIDDB();
        // nastavení adapteru
        if (!idRegistrace.isEmpty()) nastaveni();
    }

    public void onResume() {
        super.onResume();
        // načte změny po návratu
        if (list != null) nacist();
    }

    private void nastaveni() {
        progressDialog = new Progress(getContext(), getString(R.string.nacitam));

        // swipe layout
        SwipeRefreshLayout swipeLayout = getRoot().findViewById(R.id.swipeContainer);
        (progressDialog = new Progress(getContext(), getString(R.string.nacitam))).setSwipeLayout(swipeLayout, true);
        // list adapter
        list = getRoot().findViewById(R.id.list);
        if (list!=null) {
            list.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(list, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
                    if (dataModel != null) {
                        // po kliknutí se otevře detail
                        Intent intent = new Intent (getContext(), MajetekInventuraDetail.class);
                        // The row id is the pracoviste code set in setModel, passed under the
                        // "pracoviste" extra.
                        intent.putExtra("pracoviste", dataModel.getId());
                        startActivity(intent);
                    }
                }
                @Override
                public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
                }
            }));
            RecyclerAdapter.setAdapter(list, R.layout.list_item_15, dataModels);
            // hledat
            Form.setHledatPole((EditText) getRoot().findViewById(R.id.pole_hledat), list);
            // listener onRefresh
            if (swipeLayout != null) swipeLayout.setOnRefreshListener(this::nacist);
        }
    }

    /**
     * obecny lists every workplace of the registration; ukoncit lists only workplaces that still
     * have unsaved counted states.
     */
    public enum SQLType {
        obecny, ukoncit
    }

    /**
     * Each row gets p.*, a vyber flag and stavy, four ';'-joined sums: counted quantity, remaining
     * (original minus counted, for items not moved elsewhere), quantity moved into this workplace,
     * and the number of counted states whose ulozeno is not 'A'. An item belongs to a workplace if
     * it sits there and has no new workplace, or its new workplace is this one. Example: puv_stav
     * 5, stav 3, unmoved and unsaved gives "3;2;0;1". Other types return "".
     */
    public static String SQLQuery(SQLType sqlType, String idRegistrace) {
        if (sqlType == SQLType.obecny) return "SELECT p.*, '' AS vyber," +
                "(SELECT SUM(IFNULL(s.stav, 0)) || ';' || SUM((CASE WHEN (s.nove_pracoviste IS NULL OR s.nove_pracoviste='') THEN IFNULL(m.puv_stav, 0) - IFNULL(s.stav, 0) ELSE 0 END)) || ';' || SUM((CASE WHEN s.nove_pracoviste=p.pracoviste THEN IFNULL(s.stav, 0) ELSE 0 END)) || ';' || SUM((CASE WHEN (s.stav IS NOT NULL AND IFNULL(s.ulozeno, '')<>'A') THEN 1 ELSE 0 END)) " +
                "FROM invmajetek m " +
                "LEFT JOIN invmajetekstavy s ON s.id_registrace=m.id_registrace AND s.typ=m.typ AND s.inv_cislo=m.inv_cislo AND s.stav IS NOT NULL " +
                "WHERE m.id_registrace=p.id_registrace AND ((m.pracoviste=p.pracoviste AND (s.nove_pracoviste='' OR s.nove_pracoviste IS NULL)) OR s.nove_pracoviste=p.pracoviste)) AS stavy " +
                "FROM invpracoviste p WHERE p.id_registrace='" + idRegistrace + "' " + "ORDER BY p.pracoviste ASC";
        else if (sqlType == SQLType.ukoncit) return "SELECT p.*, 'A' AS vyber," +
                "(SELECT SUM(IFNULL(s.stav, 0)) || ';' || SUM((CASE WHEN (s.nove_pracoviste IS NULL OR s.nove_pracoviste='') THEN IFNULL(m.puv_stav, 0) - IFNULL(s.stav, 0) ELSE 0 END)) || ';' || SUM((CASE WHEN s.nove_pracoviste=p.pracoviste THEN IFNULL(s.stav, 0) ELSE 0 END)) || ';' || SUM((CASE WHEN (s.stav IS NOT NULL AND IFNULL(s.ulozeno, '')<>'A') THEN 1 ELSE 0 END)) " +
                "FROM invmajetek m " +
                "LEFT JOIN invmajetekstavy s ON s.id_registrace=m.id_registrace AND s.typ=m.typ AND s.inv_cislo=m.inv_cislo AND s.stav IS NOT NULL " +
                "WHERE m.id_registrace=p.id_registrace AND ((m.pracoviste=p.pracoviste AND (s.nove_pracoviste='' OR s.nove_pracoviste IS NULL)) OR s.nove_pracoviste=p.pracoviste)) AS stavy " +
                "FROM invpracoviste p "  +
                "WHERE p.id_registrace='" + idRegistrace + "' " +
                "AND EXISTS(SELECT s.stav FROM invmajetek m " +
                "INNER JOIN invmajetekstavy s ON s.id_registrace=m.id_registrace AND s.typ=m.typ AND s.inv_cislo=m.inv_cislo AND s.stav IS NOT NULL AND (s.ulozeno IS NULL OR s.ulozeno!='A') " +
                "WHERE m.id_registrace=p.id_registrace AND ((m.pracoviste=p.pracoviste AND (s.nove_pracoviste='' OR s.nove_pracoviste IS NULL)) OR s.nove_pracoviste=p.pracoviste) " +
                "LIMIT 1) " +
                "ORDER BY p.pracoviste ASC";
        else return "";
    }
    /**
     * Fills the given model from the current result row and returns it; id and name are both the
     * workplace code, the description is its nazev.
     */
    public static RecyclerAdapter.DataModel setModel(Context context, SQLRes jsSQL, RecyclerAdapter.DataModel dataModel) {
        dataModel.setId(jsSQL.getNameStr("pracoviste", ""));
        dataModel.setNazev(jsSQL.getNameStr("pracoviste", ""));
        dataModel.setPopis(jsSQL.getNameStr("nazev", ""));
        // stavy - načteno; zbytek; přebývá; neuloženo
        String[] pole = jsSQL.getNameStr("stavy", "").split(Pattern.quote(";"));
        // A missing or short stavy string is replaced by four nulls, which FC.getNumeric then
        // receives.
        if (pole.length < 4) pole = new String[4];
        Numeric nacteno = FC.getNumeric(pole[0]);
        Numeric zbytek = FC.getNumeric(pole[1]);
        Numeric prebyva = FC.getNumeric(pole[2]);
        Numeric neulozeno = FC.getNumeric(pole[3]);
        dataModel.setText_1(context.getString(R.string.tab_nacteno)+": "+nacteno.numStrFormat());
        dataModel.setText_2(context.getString(R.string.tab_zbyva)+": "+zbytek.numStrFormat());
        dataModel.setText_3(context.getString(R.string.tab_prebyva)+": "+prebyva.numStrFormat());
        // Remaining above zero is marked with status1; otherwise, if anything was counted, with
        // status3; with nothing counted and nothing remaining the default color stays.
        if (zbytek.vetsiNula())
            dataModel.setBarva_text_2(ContextCompat.getColor(context, R.color.status1));
        else if (nacteno.vetsiNula())
            dataModel.setBarva_text_2(ContextCompat.getColor(context, R.color.status3));
        // Surplus is highlighted only when something was counted and it exceeds zero.
        if (nacteno.vetsiNula() && prebyva.vetsiNula())
            dataModel.setBarva_text_3(ContextCompat.getColor(context, R.color.status1));

        dataModel.setHodnota_2(zbytek);
        String value = jsSQL.getNameStr("vyber", "");
        // obecny yields '' so the selection is left untouched; with ukoncit's 'A' a row is
        // selected only if FC.getBool reads it as true and nothing remains.
        if (!value.isEmpty()) dataModel.setVyber(FC.getBool(value) && zbytek.rovnoNula());
        // Counted and all saved gives ic_ok_24dp, counted with unsaved states gives ic_ve_fronte,
        // nothing counted gives ic_neznami.
        dataModel.setImage_1(ContextCompat.getDrawable(context, nacteno.vetsiNula()?(neulozeno.rovnoNula()?R.drawable.ic_ok_24dp:R.drawable.ic_ve_fronte):R.drawable.ic_neznami));
        return dataModel;
    }
    public static RecyclerAdapter.DataModel setModel(Context context, SQLRes jsSQL) {
        return setModel(context, jsSQL, new RecyclerAdapter.DataModel());
    }
    private RecyclerAdapter.DataModel setModel(SQLRes jsSQL) {
        return setModel(getContext(), jsSQL, new RecyclerAdapter.DataModel());
    }

    private void nacist() {
        getQMain().queryTask(SQLQuery(SQLType.obecny, idRegistrace), (jsSQL) -> {
            // Clearing happens inside the callback, so old rows stay visible until the result
            // arrives.
            dataModels.clear();
            while (jsSQL.next()) {
                dataModels.add(setModel(jsSQL));
            }
            // The adapter is notified via runOnUiThread because the callback may run off the UI
            // thread; it is set in nastaveni, which ran whenever list is non-null.
            runOnUiThread(() -> Objects.requireNonNull(list.getAdapter()).notifyDataSetChanged());
        }, progressDialog);
    }

}
