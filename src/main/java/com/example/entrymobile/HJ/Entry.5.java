/*
 * Turns server query results into row lists for RecyclerView screens: home menu tiles, location
 * stock, form change requests, stock levels and movements, sale prices, product norms, spare parts
 * and packaging requests. Most list methods work the same way. They call QExt.query with an
 * endpoint path and Uri parameters, walk the result with next(), and build one DataModel per row
 * whose description joins labelled HTML fragments. If the result reports a logged-out user, they
 * call navigace.odhlaseni(). Several names come in overload pairs: one runs the query and returns
 * the raw SQLRes, the other converts a given SQLRes, so fetching and converting can happen at
 * different times. Exceptions are printed and swallowed, so a failure yields an empty or partial
 * list rather than an error.
 */
package com.example.entrymobile.HJ;

import android.content.Context;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.entrymobile.R;
import com.google.android.material.navigation.NavigationView;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared state every list method relies on: context for colours and strings, QExt for
 * queries, navView for menu titles and icons, and navigace for navigation and logout.
 */
public class Entry {
    /**
     * Used for colour lookups through ContextCompat and resources; it must be set before any
     * method that colours rows.
     */
    private Context context = null;
    /**
     * Query executor used by every endpoint call below; a null value makes the query line throw.
     */
    private SQL QExt = null;
    /**
     * Its menu supplies tile titles and icons in listDomuOvl, where getMenu is called without a
     * null check, so it must be set before that method runs.
     */
    private NavigationView navView = null;

    /**
     * Target of tile clicks through navigovat and of every logged-out branch through odhlaseni.
     */
    public final Navigace navigace;
    /**
     * Module list scanned by listDomuOvl; only entries that pass its permission filter become home
     * tiles.
     */
    private final ArrayList<ModulModel> listModulu;

    /**
     * Builds the home tiles. A module qualifies only if it is a menu entry, a navigation entry,
     * and has a non-null permission object whose getZobrazit() is true. Each tile takes its id
     * from modul.getNazev(), its title and icon from the menu item found by getIdMenu(), and its
     * description from getPopis().
     */
    public void listDomuOvl(RecyclerView listDomuOvl) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        Menu menu = navView.getMenu();

        for (ModulModel modul : listModulu) {
            if (modul.isMenu() && modul.isNavigace() && modul.getPrava() != null && modul.getPrava().getZobrazit()) {
                // The try wraps one module at a time. If findItem returns null, mi.getTitle()
                // throws, that module is skipped, and the loop goes on with the rest.
                try {
                    MenuItem mi = menu.findItem(modul.getIdMenu());
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel(
                            modul.getNazev(),
                            mi.getTitle().toString(),
                            modul.getPopis()
                    );
                    item.setImage_1(mi.getIcon());

                    data.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        RecyclerAdapter.setAdapter(listDomuOvl, R.layout.list_item_ovl, data, 200f);

        // A click passes the tile id to navigace.navigovat. That id is the module name set above,
        // not the menu title. Long clicks do nothing.
        listDomuOvl.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listDomuOvl, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {
                // Guards against a touch that the adapter resolves to no item.
                if (item != null) {
                    navigace.navigovat(item.getId());
                }
            }

            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {

            }
        }));
    }

    /**
     * Looks up location stock for the search text. vysledek is a one-element out array that is
     * written only in the status-10 branch. info_nadpis and info_popis are optional header and
     * description views updated afterwards. The result takes one of two row shapes, chosen by
     * res.getGetStatus().
     */
    public List<RecyclerAdapter.DataModel> listStavUmisteni(String hledat, Boolean[] vysledek, TextView info_nadpis, TextView info_popis) {
        Boolean prazdne = false;
        SQLRes res = null;
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        String infoText = "";
        try {
            res = QExt.query("/EMS/stavumisteni/info", new Uri.Builder()
                    .appendQueryParameter("hledat", hledat), true, false);
            if (res.isOk()) {
                // Status 10 selects the short shape, where each row becomes an id and name of
                // prefix plus kod with popis as the description. If vysledek is null, no rows are
                // read and an empty list is returned.
                if (res.getGetStatus() == 10) {
                    if (vysledek != null) {
                        while (res.next()) {
                            RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();
                            item.setId(res.getNameStr("prefix", "") + res.getNameStr("kod", ""));
                            item.setNazev(res.getNameStr("prefix", "") + res.getNameStr("kod", ""));
                            item.setPopis(res.getNameStr("popis", ""));

                            data.add(item);
                        }

                        // vysledek[0] is true only when at least one row was read, for example
                        // prefix "A" and kod "12" give one item "A12" and true.
                        vysledek[0] = data.size() > 0;
                    }

                    // The early return skips the info-view update below, so in this shape those
                    // views keep whatever they showed before.
                    return data;
                } else {
                    // Any other status carries a message in getModel_9().getDataInfo1(), which
                    // later decides how the info views are filled.
                    infoText = res.getModel_9().getDataInfo1();
                }

                // The running counter makes ids unique even when kod repeats: two rows with kod
                // "B7" become "1_B7" and "2_B7".
                int i = 0;
                while (res.next()) {
                    i += 1;
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();
                    item.setId(i + "_" + res.getNameStr("kod", ""));
                    item.setNazev(res.getNameStr("cmat", ""));
                    // Newlines in popis and palety get a following <br> for HTML display. The
                    // location line appears only when kod differs from cmat, and every other
                    // fragment appears only when its field is non-empty, as decided by FC.ifText.
                    item.setPopis(
                            res.getNameStr("popis", "").replace("\n", "\n<br>")
                                    + (res.getNameStr("cmat", "").equals(res.getNameStr("kod", "")) ? "" : FC.ifText(res.getNameStr("kod", ""), "<br><b>" + getString(R.string.popis_umisteni) + ": ", "</b>"))
                                    + FC.ifText(res.getNameStr("etiketa", ""), "<br><b>" + getString(R.string.popis_etiketa) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("zakmat", ""), "<br><b>" + getString(R.string.popis_zakmat) + ":</b> ", "")
                                    + FC.ifText(
                                    res.getNameStr("palety", "").replace("\n", "\n<br>"),
                                    "<br><b>" + getString(R.string.popis_palety) + "(" + res.getNameNumeric("pocet_palet").numStrFormat() + "):</b> ", "")
                    );
                    item.setText_1(res.getNameStr("prijem", ""));
                    item.setText_2(FC.ifText(res.getNameNumeric("mnozstvi").numStrFormat(), "<b>" + getString(R.string.popis_mnozstvi) + ": ", " " + res.getNameStr("mj", "") + "</b>"));
                    // The count is shown only when pocet is non-zero, so pocet 5 gives "label: 5
                    // x" and pocet 0 gives an empty string.
                    item.setText_3(res.getNameNumeric("pocet").neniNula() ? FC.ifText(res.getNameNumeric("pocet").numStrFormat(), getString(R.string.popis_pocet) + ": ", " x") : "");

                    data.add(item);
                }
            } else if (res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // infoText is reassigned above, so it cannot be captured by the anonymous Runnable; this
        // final copy can.
        String infoTextFinal = infoText;
        if (info_nadpis != null || info_popis != null) {
            // The views are only touched if at least one of them was passed. The Runnable reads
            // data and infoTextFinal when it runs, after the list has been built.
            FC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When a server message exists, the header is hidden and the message is shown.
                    // A "contains no items" line is appended when no rows came back. Nothing
                    // changes if info_popis is null.
                    if (FC.je(infoTextFinal)) {
                        if (info_popis != null) {
                            Form.hide(info_nadpis);

                            Form.setText(info_popis, infoTextFinal + (data.size() == 0 ? ("\n" + getString(R.string.neobsahuje_polozky)) : ""));
                            Form.show(info_popis);
                        }
                    } else {
                        //data nebo info nenalezeno
                        if (data.size() == 0) {
                            // With no message and no rows, the header shows "not found" in the
                            // delete colour and the description repeats the search text.
                            if (info_nadpis != null) {
                                Form.setText(info_nadpis, getString(R.string.nenalezeno));
                                info_nadpis.setTextColor(ContextCompat.getColor(context, R.color.smazat));
                                Form.show(info_nadpis);
                            }
                            if (info_popis != null) {
                                Form.setText(info_popis, hledat);
                                Form.show(info_popis);
                            }
                        } else {
                            // With rows and no message, both views are hidden; Form.hide receives
                            // either view even when it is null.
                            Form.hide(info_nadpis);
                            Form.hide(info_popis);
                        }
                    }
                }
            });
        }

        return data;
    }

    /**
     * Requests form-change candidates for two scanned barcodes, with pozadavkyformy=1. This method
     * has no try block, so a query exception reaches the caller, unlike the list builders.
     */
    public SQLRes listZmenaFormyVyberPozadavku(String barkod1, String barkod2) {
        SQLRes res = null;

        res = QExt.query("/EMS/stavumisteni/zmena",
                new Uri.Builder()
                        .appendQueryParameter("barkod1", barkod1)
                        .appendQueryParameter("barkod2", barkod2)
                        .appendQueryParameter("pozadavkyformy", "1")
        );

        return res;
    }

    /**
     * Converts a form-change result into rows. A null res gives an empty list and no logout.
     */
    public List<RecyclerAdapter.DataModel> listZmenaFormyVyberPozadavku(SQLRes res) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            if (res != null && res.isOk()) {
                while (res.next()) {
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();
                    // The priority letter picks the marker colour: N gives status4, S gives
                    // status2, and V gives status1. Any other value, including an empty one,
                    // leaves the marker unset.
                    String priorita = res.getNameStr("priorita", "");

                    item.setId(res.getNameStr("id", ""));
                    // The title reads form code then location, for example "F12 >> R3".
                    item.setNazev(res.getNameStr("kod_formy", "") + " >> " + res.getNameStr("umisteni", ""));
                    item.setPopis(
                            FC.ifText(res.getNameStr("datum_odeslani_plan", ""), "<b>" + getString(R.string.popis_plan_odeslani) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("poznamka_odeslani", ""), "<br><b>" + getString(R.string.popis_poznamka_odeslani) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("kod_zadavatele", ""), "<br><b>" + getString(R.string.popis_zadal) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("kod_odberatele", ""), "<br><b>" + getString(R.string.popis_odberatel) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("kod_odberatele", ""), "<br><b>" + getString(R.string.popis_odberatel) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("duvod", ""), "<br><b>" + getString(R.string.popis_duvod) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("poznamka", ""), "<br><b>" + getString(R.string.popis_poznamka) + ":</b> ", "")
                    );
                    item.setText_1(res.getNameStr("datum", ""));
                    item.setText_2(res.getNameStr("kod_umisteni", ""));
                    item.setText_3(res.getNameStr("umisteni", ""));

                    if (priorita.equals("N")) {
                        item.setBarva_znacka_1(ContextCompat.getColor(context, R.color.status4));
                    } else if (priorita.equals("S")) {
                        item.setBarva_znacka_1(ContextCompat.getColor(context, R.color.status2));
                    } else if (priorita.equals("V")) {
                        item.setBarva_znacka_1(ContextCompat.getColor(context, R.color.status1));
                    }

                    data.add(item);
                }
            } else if (res != null && res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Lists stock for the given warehouses, search text and quantity filter, always sending
     * vyrazeno=N.
     */
    public List<RecyclerAdapter.DataModel> listSkladStavZasob(String sklady, String hledat, String filtrMnozstvi) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            SQLRes res = QExt.query("/EMS/sklad/stavzasob", new Uri.Builder()
                    .appendQueryParameter("sklad", sklady)
                    .appendQueryParameter("hledat", hledat)
                    .appendQueryParameter("filtr", filtrMnozstvi)
                    .appendQueryParameter("vyrazeno", "N"));
            if (res.isOk()) {
                while (res.next()) {
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();
                    item.setText_1(res.getNameStr("cmat", ""));
                    item.setText_2(res.getNameStr("sklad", ""));
                    // The id combines material and warehouse, so one material held in two
                    // warehouses gives distinct ids such as "M100_S1" and "M100_S2".
                    item.setId(item.getText_1() + "_" + item.getText_2());
                    item.setNazev(res.getNameStr("cmat", ""));
                    item.setPopis(res.getNameStr("nazev", "")
                            + FC.ifText(res.getNameStr("specifikace", ""), "<br>" + getString(R.string.popis_zakmat) + ": ", "")
                            + FC.ifText(res.getNameStr("zakmat", ""), "<br><b>" + getString(R.string.popis_zakmat) + ": ", "</b>")
                    );
                    // The stock line shows the warehouse and its stav with the unit, while text_5
                    // shows the disposable quantity in the same unit.
                    item.setText_3(getString(R.string.popis_stav_sklad) + " <b>" + res.getNameStr("sklad", "") + ": " + res.getNameNumeric("stav").numStrFormat() + " " + res.getNameStr("mj", "") + "</b>");
                    item.setText_4(res.getNameStr("zakmat", ""));
                    item.setText_5(getString(R.string.popis_disp_mn) + ": <b>" + res.getNameNumeric("mnozstvi_disp").numStrFormat() + " " + res.getNameStr("mj", "") + "</b>");

                    //změna barvy pro vyřazené
                    if (res.getNameBoolean("vyrazeno")) {
                        // Rows flagged vyrazeno take the retired colour and skip the min/max
                        // checks entirely.
                        item.setBarva_vse(context.getResources().getColor(R.color.stav_vyrazeno));
                    } else {
                        Numeric stav = res.getNameNumeric("stav");
                        String min = res.getNameStr("minimum", "");
                        String max = res.getNameStr("maximum", "");

                        // An empty minimum or maximum skips its check. The maximum check runs
                        // after the minimum check, so if both hold, the maximum colour wins. For
                        // example, with stav 50 and maximum 40, the row gets stav_maximum.
                        if (FC.je(min)) {
                            if (stav.mensi(FC.getNumeric(min))) {
                                item.setBarva_vse(context.getResources().getColor(R.color.stav_minimum));
                            }
                        }
                        if (FC.je(max)) {
                            if (stav.vetsi(FC.getNumeric(max))) {
                                item.setBarva_vse(context.getResources().getColor(R.color.stav_maximum));
                            }
                        }
                    }

                    data.add(item);
                }
            } else if (res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Fetches stock movements for one warehouse, material and order-material triple and returns
     * the raw result for the overload below.
     */
    public SQLRes listSkladZasobPohyby(String sklad, String cmat, String zakmat) {
        return QExt.query("/EMS/sklad/pohyby",
                new Uri.Builder()
                        .appendQueryParameter("sklad", sklad)
                        .appendQueryParameter("cmat", cmat)
                        .appendQueryParameter("zakmat", zakmat)
        );
    }

    /**
     * Converts a movement result into rows. A null res gives an empty list.
     */
    public List<RecyclerAdapter.DataModel> listSkladZasobPohyby(SQLRes res) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            if (res != null && res.isOk()) {
                while (res.next()) {
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();

                    // The id joins document and document line, such as "D55-3", so each movement
                    // line is distinct.
                    item.setId(res.getNameStr("doklad", "") + "-" + res.getNameStr("doklad_rad", ""));
                    // The document type code is turned into readable text by Form.prevodZkratky
                    // under the "typ_dok" key.
                    item.setNazev(res.getNameStr("doklad", "") + " / " + Form.prevodZkratky(context, "typ_dok", res.getNameStr("typ_dok", ""), false));
                    item.setPopis("<b>" + getString(R.string.popis_dok_radek) + ":</b> " + res.getNameStr("doklad_rad", "")
                            + FC.ifText(res.getNameStr("serio_cislo", ""), "<br><b>" + getString(R.string.popis_seriove_cislo) + ":</b> ", "")
                            + FC.ifText(res.getNameStr("zakazka", ""), "<br><b>" + getString(R.string.popis_zakazka) + ":</b> ", "")
                            + FC.ifText(res.getNameStr("doklad_fak", ""), "<br><b>" + getString(R.string.popis_faktura) + ":</b> ", "")
                            + FC.ifText(res.getNameStr("zavod", ""), "<br><b>" + getString(R.string.popis_zavod) + ":</b> ", "")
                            + FC.ifText(res.getNameStr("stredisko", ""), "<br><b>" + getString(R.string.popis_stredisko) + ":</b> ", "")
                    );
                    Numeric mnozstvi = res.getNameNumeric("mnozstvi");
                    // Quantity, remaining quantity and valuation are each formatted with
                    // numStrFormat; the first two use the row's unit, and the valuation uses the
                    // currency string resource.
                    item.setText_1(getString(R.string.popis_mnozstvi) + ": " + mnozstvi.numStrFormat() + " " + res.getNameStr("mj", ""));
                    item.setText_2(getString(R.string.popis_zustatek_mnozstvi) + ": " + res.getNameNumeric("mnoz_zust").numStrFormat() + " " + res.getNameStr("mj", ""));
                    item.setText_3(getString(R.string.popis_skladova_cena) + ": " + res.getNameNumeric("oceneni").numStrFormat() + " " + getString(R.string.mena));
                    item.setText_5(res.getNameStr("datum", ""));

                    data.add(item);
                }
            } else if (res != null && res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Fetches all sale prices for one material and returns the raw result for the filtering
     * overload below.
     */
    public SQLRes listSkladProdejniCeny(String cmat) {
        return QExt.query("/EMS/sklad/prodejniceny",
                new Uri.Builder()
                        .appendQueryParameter("cmat", cmat)
        );
    }

    /**
     * filtrPlatnost must not be null. An empty string keeps every row, and any other value keeps
     * only rows whose platnost text equals it exactly. A null filter throws inside the loop, the
     * exception is caught, and the list is empty.
     */
    public List<RecyclerAdapter.DataModel> listSkladProdejniCeny(SQLRes res, String filtrPlatnost) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            if (res != null && res.isOk()) {
                while (res.next()) {
                    if (!filtrPlatnost.equals("") && !filtrPlatnost.equals(res.getNameStr("platnost", ""))) {
                        continue;
                    }
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();

                    item.setId(res.getNameStr("sys_klic", ""));
                    // The title is the price code prefixed with "C", so kod_ceny "2" shows as
                    // "C2".
                    item.setNazev("C" + res.getNameStr("kod_ceny", ""));
                    item.setPopis(
                            FC.ifText(res.getNameStr("kod_firmy", ""), "<b>" + getString(R.string.popis_firma) + ":</b> ", "")
                                    + FC.ifText(res.getNameNumeric("od_mnozstvi").neniNula(), res.getNameStr("od_mnozstvi", ""), "<br><b>" + getString(R.string.popis_od_mnozstvi) + ":</b> ", "")
                                    + FC.ifText(!res.getNameStr("max_vyse_slevy", "").isEmpty(), res.getNameNumeric("max_vyse_slevy").numStrFormat("%"), "<br><b>" + getString(R.string.popis_max_vyse_slevy) + ":</b> ", "")
                    );
                    // Both prices are formatted with the row's own currency field, not a fixed
                    // currency resource.
                    item.setText_1(getString(R.string.popis_bez_dph) + ": " + res.getNameNumeric("cenamj_b").numStrFormat(res.getNameStr("mena", "")));
                    item.setText_2(getString(R.string.popis_s_dph) + ": " + res.getNameNumeric("cenamj_s").numStrFormat(res.getNameStr("mena", "")));
                    item.setText_3(FC.ifText(res.getNameStr("pocatek_platnosti", ""), getString(R.string.popis_platnost_od) + ": ", ""));

                    // Prices not flagged platnost are drawn in the retired colour but still listed
                    // unless the filter removed them.
                    if (!res.getNameBoolean("platnost")) {
                        item.setBarva_vse(ContextCompat.getColor(context, R.color.stav_vyrazeno));
                    }

                    data.add(item);
                }
            } else if (res != null && res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Lists product norms matching the search text and filter, always sending vyrazeno=N.
     */
    public List<RecyclerAdapter.DataModel> listSkladVyrobkoveNormy(String hledat, String filtr) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            SQLRes res = QExt.query("/EMS/sklad/vyrobkovenormy", new Uri.Builder()
                    .appendQueryParameter("hledat", hledat)
                    .appendQueryParameter("filtr", filtr)
                    .appendQueryParameter("vyrazeno", "N"));
            if (res.isOk()) {
                while (res.next()) {
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();

                    item.setId(res.getNameStr("vyrobek", ""));
                    item.setNazev(res.getNameStr("vyrobek", ""));
                    // The specification is appended on a new line only when it differs from the
                    // name, so identical text is not shown twice.
                    item.setPopis(res.getNameStr("nazev", "") + FC.ifText(!res.getNameStr("specifikace", "").equals(res.getNameStr("nazev", "")), res.getNameStr("specifikace", ""), "<br>", ""));
                    item.setText_1(res.getNameStr("nazev", ""));
                    item.setText_3(res.getNameStr("skupina", ""));

                    //změna barvy pro vyřazené
                    if (res.getNameBoolean("vyrazena")) {
                        item.setBarva_vse(context.getResources().getColor(R.color.stav_vyrazeno));
                    }

                    data.add(item);
                }
            } else if (res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Fetches the norm of one material with nahradni_dily set to "atribut_3" and returns the raw
     * result.
     */
    public SQLRes listSkladNormaNahradniDily(String cmat) {
        return QExt.query("/EMS/sklad/normavyrobku",
                new Uri.Builder()
                        .appendQueryParameter("cmat", cmat)
                        .appendQueryParameter("nahradni_dily", "atribut_3")
        );
    }

    /**
     * Converts a norm result into spare-part rows. res must not be null, because isOk() is called
     * unguarded; a null throws, is caught, and yields an empty list.
     */
    public List<RecyclerAdapter.DataModel> listSkladNormaNahradniDily(SQLRes res) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            if (res.isOk()) {
                while (res.next()) {
                    // Only components with a non-empty atribut_3 are listed; all others are
                    // skipped.
                    if (res.getNameStr("atribut_3", "").equals("")) continue;

                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();

                    item.setId(res.getNameStr("cmat", ""));
                    item.setNazev(res.getNameStr("cmat", ""));
                    item.setPopis(res.getNameStr("nazev", "") + FC.ifText(!res.getNameStr("specifikace", "").equals(res.getNameStr("nazev", "")), res.getNameStr("specifikace", ""), "<br>", "")
                            + "<br>"
                            + (!res.getNameStr("sklady", "").equals("") ? (context.getString(R.string.popis_sklad) + ": <b>" + res.getNameStr("sklady", "") + "</b>") : ("<b>" + context.getString(R.string.neni_skladem) + "</b>"))
                    );

                    data.add(item);
                }
            } else if (res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Lists packaging requests for one plant by sending pozadavek=obaly together with zavod.
     */
    public List<RecyclerAdapter.DataModel> listVyrPozadavkyObaly(String zavod) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            SQLRes res = QExt.query("/EMS/vyroba/pozadavky", new Uri.Builder()
                    .appendQueryParameter("pozadavek", "obaly")
                    .appendQueryParameter("zavod", zavod));
            if (res.isOk()) {
                while (res.next()) {
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();

                    item.setId(res.getNameStr("sys_klic", ""));
                    item.setNazev(res.getNameStr("cmat", ""));
                    item.setPopis(res.getNameStr("nazev", "") + FC.ifText(res.getNameStr("specifikace", ""), "<br>" + getString(R.string.popis_zakmat) + ": ", "")
                            + FC.ifText(res.getNameStr("zakmat", ""), "<br><b>" + getString(R.string.popis_zakmat) + ": ", "</b>")
                    );
                    // Machine and plant lines appear only when their fields are non-empty, while
                    // the quantity line is always shown with its unit.
                    item.setText_1(FC.ifText(res.getNameStr("cislo_stroje", ""), getString(R.string.popis_stroj) + ": <b>", "</b>"));
                    item.setText_2(getString(R.string.popis_mnozstvi) + ": <b>" + res.getNameNumeric("mnozstvi").numStrFormat() + " " + res.getNameStr("mj", "") + "</b>");
                    item.setText_3(FC.ifText(res.getNameStr("zavod", ""), getString(R.string.popis_zavod) + ": ", ""));

                    // The returned item replaces the local reference, so whatever
                    // vyrPozadavkyObalyStatus returns for the row's status text is what gets added
                    // to the list.
                    item = vyrPozadavkyObalyStatus(item, res.getNameStr("status", ""));

                    data.add(item);
                }
            } else if (res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }
}
