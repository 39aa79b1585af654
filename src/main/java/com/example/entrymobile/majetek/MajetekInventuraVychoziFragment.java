/*
 * Shows one of three lists of asset inventory records for a chosen workplace: items already
 * counted, items still remaining, or items that have moved to it from another workplace. The
 * layout resource picks the mode. setPracoviste stores the workplace and calls nacist, which
 * clears the shared dataModels list, runs the query for the current mode, fills the list through
 * setModel and then refreshes the adapter and reapplies the search filter. addData and delData
 * patch a single item after a scan or a deletion, choosing per mode whether to insert, update or
 * remove it. When the host activity is a MajetekInventuraDetail, the long-press menu sends
 * additions to it and each change asks it to refresh its inventory state.
 */
package com.example.entrymobile.majetek;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.PopupMenu;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.entrymobile.HJ.MainFragment;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.Objects;

public class MajetekInventuraVychoziFragment extends MainFragment {

    /**
     * An empty workplace means none has been chosen: nacist then only empties the list, and
     * addData does nothing.
     */
    private String pracoviste = "";
    /**
     * Read from getEntry() in onCreateView; every query and update uses it as the id_registrace
     * filter.
     */
    private String idRegistrace;
    private Progress progress;
    private RecyclerView list = null;
    private SwipeRefreshLayout swipeLayout = null;
    private AutoCompleteTextView poleHledat = null;
    /**
     * The single backing list handed to the adapter in nastavit. It is changed in place, and each
     * insert, update or remove is followed by the matching adapter notify call.
     */
    private final ArrayList<RecyclerAdapter.DataModel> dataModels = new ArrayList<>();
    /**
     * Acts as the mode switch: nacist and addData compare it against the nacteno, zbyva and
     * prebyva layout resources.
     */
    private int layout;
    /**
     * Null unless the current activity is a MajetekInventuraDetail, so every call on it is
     * guarded.
     */
    private MajetekInventuraDetail actDetail;

    /**
     * The framework recreates fragments through the no-argument constructor; layout then stays 0
     * until onCreateView reads it back from the saved bundle.
     */
    public MajetekInventuraVychoziFragment() {
    }

    public MajetekInventuraVychoziFragment(int layout) {
        this.layout = layout;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that a recreated fragment keeps the same list mode and layout.
        outState.putInt("layout", layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The current layout serves as the default, so a bundle without the key leaves the
        // constructor value in place.
        if (savedInstanceState != null) layout = savedInstanceState.getInt("layout", layout);
        init(new MainFragment.Builder().
                setInflater(inflater).
                setContainer(container).
                setSavedInstanceState(savedInstanceState).
                setLayoutId(layout)
        );
        Activity activity = FC.getCurrentInstatnce();
        // FC supplies the current activity. The fragment takes it as its host only when the types
        // match.
        actDetail = activity instanceof MajetekInventuraDetail ? (MajetekInventuraDetail) activity : null;

        idRegistrace = getEntry().registraceGetIDDB();
        swipeLayout = getRoot().findViewById(R.id.swipeContainer);
        progress = new Progress(getContext(), getString(R.string.nacitam));
        // Ties the progress indicator to the pull-to-refresh spinner while queries run.
        progress.setSwipeLayout(swipeLayout, true);
        nastavit();
        return getRoot();
    }

    /**
     * Guarded by list == null so that the touch listener, adapter, search field and refresh
     * listener are attached only once, however often it is called.
     */
    public void nastavit() {
        if (list == null) {
            list = getRoot().findViewById(R.id.list);
            if (list != null) {
                list.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(list, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerAdapter r, int pozice, RecyclerAdapter.DataModel data) {
                    }

                    @Override
                    public void onLongItemClick(View view, RecyclerAdapter r, int pozice, RecyclerAdapter.DataModel data) {
                        if (data != null) {
                            // The host's scanning is closed before the menu opens.
                            if (actDetail != null) actDetail.zavritScan();
                            final PopupMenu popupMenu = new PopupMenu(getContext(), view);
                            // The state picks the menu entry. A state of 0 offers adding, and only
                            // when a host activity exists to do it. A positive state offers
                            // removal. A negative state adds no entries, and the menu is shown
                            // empty.
                            final int stav = data.getHodnota_1().intValue();
                            if (stav == 0 && actDetail != null) {
                                popupMenu.getMenu().add(getString(R.string.pridat_do_inventury));
                            } else if (stav > 0) {
                                popupMenu.getMenu().add(getString(R.string.vymazat_z_inventury));
                            }
                            popupMenu.setOnMenuItemClickListener(item -> {
                                // Items are added without ids, so the chosen one is recognised by
                                // comparing its title with the string resources.
                                String volba = Objects.requireNonNull(item.getTitle()).toString();
                                if (volba.equals(getString(R.string.pridat_do_inventury))) {
                                    // The item code, prefixed with "!", is passed to the host's
                                    // nacistCarovy.
                                    if (actDetail != null) actDetail.nacistCarovy("!" + data.getKod());
                                } else if (volba.equals(getString(R.string.vymazat_z_inventury))) {
                                    Confirm dialogYN = new Confirm(getContext());
                                    dialogYN.yesClick(v -> {
                                        // The dialog closes before the update is started.
                                        dialogYN.close();
                                        vymazatPolozku(data);
                                    });
                                    dialogYN.getButtYes().setBackgroundTintList(ContextCompat.getColorStateList(getContext(), R.color.smazat));
                                    dialogYN.getButtYes().setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                                    dialogYN.yesText(getString(R.string.vymazat));
                                    dialogYN.noText(getString(R.string.ponechat));
                                    dialogYN.show(getString(R.string.opravdu_vymazat), getString(R.string.vymazat_z_inventury));
                                }
                                return false;
                            });
                            popupMenu.show();
                        }
                    }
                }));
                // Binds the adapter to dataModels, so later changes to that list only need notify
                // calls.
                RecyclerAdapter.setAdapter(list, R.layout.list_item_majetek_inventura, dataModels);
                poleHledat = getRoot().findViewById(R.id.pole_hledat);
                Form.setHledatPole(poleHledat, list);
                if (swipeLayout != null) {
                    // Pull-to-refresh reruns the full query for the current workplace.
                    swipeLayout.setOnRefreshListener(this::nacist);
                }
            }
        }
    }

    /**
     * Reapplies the adapter filter with the text in the search field. When the field is empty, the
     * filter is left as it is.
     */
    private void hledat() {
        if (poleHledat != null) {
            String filtr = Form.getText(poleHledat);
            if (!filtr.isEmpty()) {
                RecyclerAdapter adapter = (RecyclerAdapter) list.getAdapter();
                if (adapter != null) adapter.getFilter().filter(filtr);
            }
        }
    }

    private void nacist() {
        dataModels.clear();
        // With no workplace the cleared list is still pushed to the adapter on the UI thread, so
        // old rows disappear.
        if (pracoviste.isEmpty()) {
            FC.runOnUiThread(() -> {
                Objects.requireNonNull(list.getAdapter()).notifyDataSetChanged();
            });
            return;
        }
        String querySQL = "";
        // Counted mode keeps items with a state above 0 that belong here. That is either an item
        // whose original workplace is this one and that has no new workplace, or an item whose new
        // workplace is this one. Example: an item from A with new workplace B is listed under B,
        // not under A.
        if (layout == R.layout.fragment_majetek_inventura_nacteno) {
            querySQL = "SELECT m.*, s.stav, s.nove_pracoviste " +
                    "FROM invmajetek m " +
                    "INNER JOIN invmajetekstavy s ON s.id_registrace=m.id_registrace " +
                    "AND s.typ=m.typ " +
                    "AND s.inv_cislo=m.inv_cislo " +
                    "AND s.stav > 0 " +
                    "WHERE m.id_registrace='" + idRegistrace + "' " +
                    "AND ((m.pracoviste='" + pracoviste + "' AND (s.nove_pracoviste='' OR s.nove_pracoviste IS NULL)) OR s.nove_pracoviste='" + pracoviste + "') " +
                    "ORDER BY m.inv_cislo ASC, m.typ ASC";
        } else if (layout == R.layout.fragment_majetek_inventura_zbyva) {
            // Remaining mode lists this workplace's items whose state row is missing or at most 0;
            // IFNULL counts a missing row as 0. The constant stav 0 and empty nove_pracoviste make
            // setModel pick the unknown icon.
            querySQL = "SELECT m.*, 0 AS stav, '' AS nove_pracoviste " +
                    "FROM invmajetek m " +
                    " WHERE m.id_registrace='" + idRegistrace + "' " +
                    "AND m.pracoviste='" + pracoviste + "' " +
                    "AND IFNULL((SELECT s.stav FROM invmajetekstavy s WHERE s.id_registrace=m.id_registrace " +
                    "AND s.typ=m.typ " +
                    "AND s.inv_cislo=m.inv_cislo), 0) <= 0 " +
                    "ORDER BY m.inv_cislo ASC, m.typ ASC";
        } else if (layout == R.layout.fragment_majetek_inventura_prebyva) {
            // Surplus mode lists items with a state above 0 whose non-empty new workplace is this
            // one.
            querySQL = "SELECT m.*, s.stav, s.nove_pracoviste " +
                    "FROM invmajetek m " +
                    "INNER JOIN invmajetekstavy s ON s.id_registrace=m.id_registrace " +
                    "AND s.typ=m.typ " +
                    "AND s.inv_cislo=m.inv_cislo " +
                    "AND s.stav > 0 AND s.nove_pracoviste!='' " +
                    "WHERE m.id_registrace='" + idRegistrace + "' " +
                    "AND s.nove_pracoviste='" + pracoviste + "' " +
                    "ORDER BY m.inv_cislo ASC, m.typ ASC";
        }
        // Rows are collected in the callback. The adapter refresh is posted to the UI thread, and
        // the search filter is reapplied afterwards.
        getQMain().queryTask(querySQL, rsMa -> {
            while (rsMa.next()) {
                dataModels.add(setModel(rsMa));
            }
            FC.runOnUiThread(() -> {
                Objects.requireNonNull(list.getAdapter()).notifyDataSetChanged();
            });
            hledat();
        }, progress);
    }

    /**
     * Fills the given model from the current row, so that addData can refresh an existing entry in
     * place or build a new one.
     */
    private RecyclerAdapter.DataModel setModel(SQLRes sqlRes, RecyclerAdapter.DataModel item) {
        String typ = sqlRes.getNameStr("typ", "???");
        // The id joins type and inventory number, for example "HM" and "123" give "HM/123".
        // poziceID looks entries up by this id.
        item.setId(typ + "/" + sqlRes.getNameStr("inv_cislo", ""));
        item.setTypZadani(typ);
        item.setKod(sqlRes.getNameStr("inv_cislo", ""));
        item.setNazev(sqlRes.getNameStr("inv_cislo", ""));
        item.setPopis(sqlRes.getNameStr("nazev", "") + FC.ifText(typ, " (",")"));
        item.setHodnota_1(sqlRes.getNameNumeric("stav"));
        item.setHodnota_2(sqlRes.getNameNumeric("puv_stav"));
        String stavText = "";
        int ikona;
        // Icon choice: a state for which vetsiNula() holds and that has a new workplace gets the
        // change icon and text such as "A > B". Without a new workplace it gets the OK icon. Any
        // other state gets the unknown icon.
        if (item.getHodnota_1().vetsiNula()) {
            if (!sqlRes.getNameStr("nove_pracoviste", "").isEmpty()) {
                ikona = R.drawable.ic_zmena_pracoviste;
                stavText = sqlRes.getNameStr("pracoviste", "") + " > " + sqlRes.getNameStr("nove_pracoviste", "");
            } else {
                ikona = R.drawable.ic_ok;
            }
        } else {
            ikona = R.drawable.ic_neznami;
        }
        item.setText_1(stavText);
        // requireContext() throws if the fragment is no longer attached when the callback fills
        // the model.
        item.setImage_1(ContextCompat.getDrawable(requireContext(), ikona));
        return item;
    }

    private RecyclerAdapter.DataModel setModel(SQLRes sqlRes) {
        return setModel(sqlRes, new RecyclerAdapter.DataModel());
    }

    /**
     * Re-reads one item and patches the list for the current mode. The key comes from the SQLRes
     * row, or from the model when one is given, and the model overrides the row when both are
     * present.
     */
    private void addData(SQLRes ChRs, RecyclerAdapter.DataModel dataModel) {
        if (!pracoviste.isEmpty()) {
            String idRegLocal = "";
            String typ = "";
            String invCislo = "";
            if (ChRs != null) {
                idRegLocal = ChRs.getNameStr("id_registrace", "");
                typ = ChRs.getNameStr("typ", "");
                invCislo = ChRs.getNameStr("inv_cislo", "");
            }
            if (dataModel != null) {
                idRegLocal = idRegistrace;
                typ = dataModel.getTypZadani();
                invCislo = dataModel.getKod();
            }
            // LEFT JOIN returns the item even when it has no state row yet.
            String querySQL = "SELECT m.*, s.stav, s.nove_pracoviste " +
                    "FROM invmajetek m " +
                    "LEFT JOIN invmajetekstavy s ON s.id_registrace=m.id_registrace " +
                    "AND s.typ=m.typ " +
                    "AND s.inv_cislo=m.inv_cislo " +
                    "AND s.stav IS NOT NULL " +
                    "WHERE m.id_registrace='" + idRegLocal + "' " +
                    "AND m.typ='" + typ + "' " +
                    "AND m.inv_cislo='" + invCislo + "'";
                getQMain().queryTask(querySQL, rsMa -> {
                if (rsMa.next()) {
                    final String idMa = rsMa.getNameStr("typ", "") + "/" + rsMa.getNameStr("inv_cislo", "");
                    // -1 means the item is not in the list yet.
                    final int poziceID = RecyclerAdapter.DataModel.poziceID(dataModels, idMa);
                    // Counted mode only updates in place or inserts at the top; it never removes
                    // here.
                    if (layout == R.layout.fragment_majetek_inventura_nacteno) {
                        if (poziceID > -1) {
                            setModel(rsMa, dataModels.get(poziceID));
                            Objects.requireNonNull(list.getAdapter()).notifyItemChanged(poziceID);
                        } else {
                            dataModels.add(0, setModel(rsMa));
                            Objects.requireNonNull(list.getAdapter()).notifyItemInserted(0);
                        }
                    } else if (layout == R.layout.fragment_majetek_inventura_zbyva) {
                        // Example: puv_stav 1 and stav 1 give 0, so a listed item is removed.
                        // puv_stav 2 and stav 1 give 1, so the item is updated, or inserted if it
                        // was missing.
                        final int rozdil = rsMa.getNameInteger("puv_stav") - rsMa.getNameInteger("stav");
                        if (poziceID > -1) {
                            if (rozdil <= 0) {
                                dataModels.remove(poziceID);
                                Objects.requireNonNull(list.getAdapter()).notifyItemRemoved(poziceID);
                            } else {
                                setModel(rsMa, dataModels.get(poziceID));
                                Objects.requireNonNull(list.getAdapter()).notifyItemChanged(poziceID);
                            }
                        } else if (rozdil > 0) {
                            dataModels.add(0, setModel(rsMa));
                            Objects.requireNonNull(list.getAdapter()).notifyItemInserted(0);
                        }
                    } else if (layout == R.layout.fragment_majetek_inventura_prebyva) {
                        // Surplus mode removes a listed item whose new workplace is empty or
                        // equals its original one. It inserts an unlisted item whose new workplace
                        // is different.
                        final String novePracoviste = rsMa.getNameStr("nove_pracoviste", "");
                        if (poziceID > -1) {
                            if (novePracoviste.isEmpty() || novePracoviste.equals(rsMa.getNameStr("pracoviste", ""))) {
                                dataModels.remove(poziceID);
                                Objects.requireNonNull(list.getAdapter()).notifyItemRemoved(poziceID);
                            } else {
                                setModel(rsMa, dataModels.get(poziceID));
                                Objects.requireNonNull(list.getAdapter()).notifyItemChanged(poziceID);
                            }
                        } else if (!novePracoviste.isEmpty() && !novePracoviste.equals(rsMa.getNameStr("pracoviste", ""))) {
                            dataModels.add(0, setModel(rsMa));
                            Objects.requireNonNull(list.getAdapter()).notifyItemInserted(0);
                        }
                    }
                    hledat();
                }
                // The host refreshes its inventory state even when the query returns no row.
                if (actDetail != null) {
                    actDetail.stavyInventury();
                }
            });
        }
    }

    public void addData(SQLRes ChRs) {
        addData(ChRs, null);
    }

    /**
     * Resets the state and ulozeno of the row keyed by the given SQLRes. On success it drops the
     * matching entry from the list in any mode.
     */
    public void delData(SQLRes ChRs) {
        final String typ = ChRs.getNameStr("typ", "");
        final String invCislo = ChRs.getNameStr("inv_cislo", "");
        getQMain().executeTask("UPDATE invmajetekstavy SET stav=0, ulozeno='' " +
                "WHERE id_registrace='" + ChRs.getNameStr("id_registrace", "") + "' " +
                "AND typ='" + typ + "' " +
                "AND inv_cislo='" + invCislo + "'", ra -> {
            // Any result above -1 is treated as success; only then are the list and host state
            // updated.
            if (ra > -1) {
                final int poziceID = RecyclerAdapter.DataModel.poziceID(dataModels, typ + "/" + invCislo);
                if (poziceID > -1) {
                    dataModels.remove(poziceID);
                    Objects.requireNonNull(list.getAdapter()).notifyItemRemoved(poziceID);
                }
                if (actDetail != null) {
                    actDetail.stavyInventury();
                }
                hledat();
            }
        });
    }

    /**
     * Does the same reset as delData, but the key comes from the long-pressed model and the
     * current registration.
     */
    private void vymazatPolozku(RecyclerAdapter.DataModel data) {
        getQMain().executeTask(
                "UPDATE invmajetekstavy SET stav=0, ulozeno='' " +
                "WHERE id_registrace='" + idRegistrace + "' " +
                "AND typ='" + data.getTypZadani() + "' " +
                "AND inv_cislo='" + data.getKod() + "'", ra -> {
                    if (ra > -1) {
                        final int poziceID = RecyclerAdapter.DataModel.poziceID(dataModels, data.getId());
                        if (poziceID > -1) {
                            dataModels.remove(poziceID);
                            Objects.requireNonNull(list.getAdapter()).notifyItemRemoved(poziceID);
                        }
                        if (actDetail != null) {
                            actDetail.stavyInventury();
                        }
                        hledat();
                    }
        });
    }

    /**
     * Setting the workplace reloads at once. nacist reaches the adapter through list, so this
     * relies on onCreateView having already run nastavit.
     */
    public void setPracoviste(String pracoviste) {
        this.pracoviste = pracoviste;
        nacist();
    }

}
