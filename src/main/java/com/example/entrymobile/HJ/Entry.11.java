/*
 * Keeps the app's module registry (listModulu) and uses it to drive navigation, drawer menu
 * visibility and access rights. It also has helpers that fill lists and tables from the local SQL
 * database. Prava.set loads per-module rights from JSONKlient rights data into each module's
 * PravaModel. Navigace then reads those models to decide which drawer items show, which
 * destinations may be opened, and where to go after login or logout. View changes are posted to
 * the UI thread through vykonat, and the last opened module name is persisted so poPrihlaseni can
 * restore it.
 */
package com.example.entrymobile.HJ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.example.entrymobile.R;
import com.example.entrymobile.nastaveni.Nastaveni;
import com.google.android.material.navigation.NavigationView;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.AutoComplete;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entry {
    /**
     * Used both as a Context and cast to Activity inside Navigace, so every navigation path
     * assumes it holds an Activity; a plain Context fails with ClassCastException at that cast.
     */
    private Context context = null;

    /**
     * Read only in menuStav, for the database name shown in the drawer header.
     */
    private JSONKlient jsKlient = null;
    /**
     * Local database behind the off-mode document list and the autocomplete and recycler lists.
     */
    private SQL QMain = null;

    /**
     * Public handles for rights and navigation; both work on the same listModulu entries.
     */
    public final Prava prava;
    public final Navigace navigace;

    /**
     * May stay null, in which case menuStav changes nothing.
     */
    private NavigationView navView = null;
    /**
     * Shown after the logged-in label in the drawer header when menuStav is called with prihlasen
     * true.
     */
    private String prihlasen_uzivatel;

    /**
     * Each entry ties together a menu id, navigation id, name, rights id and PravaModel. Rights
     * written by Prava.set are seen by the menu and navigation code through these same entries.
     */
    private final ArrayList<ModulModel> listModulu;



    /**
     * Wraps the NavController and the drawer menu. Steps that touch views are posted through
     * vykonat, so these methods can be called from non-UI threads such as login callbacks.
     */
    public class Navigace {
        /**
         * Looked up lazily and cached on first use.
         */
        private NavController navController = null;
        /**
         * One-shot module name; getPosledniNavigace returns it once and then clears it.
         */
        private String idPosledniNavigace = "";

        /**
         * Finds the controller of nav_host_fragment in the Activity only the first time; later
         * calls reuse the cached value, which setNavController can replace.
         */
        public boolean isNavController() {
            if (this.navController == null) {
                this.navController = Navigation.findNavController((Activity) Entry.this.context, R.id.nav_host_fragment);
            }
            if (this.navController != null) {
                return true;
            }
            return false;
        }

        public NavController getNavController() {
            if (isNavController()) {
                return this.navController;
            } else {
                return null;
            }
        }

        public void setNavController(NavController navController) {
            this.navController = navController;
        }

        /**
         * Recomputes drawer visibility from the current rights. Modules not flagged isResetPrav
         * show whenever they have the display right; flagged modules also need prihlasen. So with
         * prihlasen false, a flagged module is hidden even if it still holds the display right.
         */
        public void menuStav(Boolean prihlasen) {
            if (Entry.this.navView != null) {
                Menu navMenu = Entry.this.navView.getMenu();
                if (navMenu != null) {
                    Boolean visible;
                    MenuItem menuItem;
                    for (ModulModel modul : Entry.this.listModulu) {
                        // Viditelnost položek menu podle práv
                        if (modul.isMenu()) {
                            menuItem = navMenu.findItem(modul.getIdMenu());
                            // A module without a PravaModel counts as not visible.
                            visible = (modul.getPrava() == null ? false : modul.getPrava().getZobrazit());
                            // Menu mohou být zobrazena bez přihlášení uživatele
                            if (!modul.isResetPrav()) {
                                menuItem(menuItem, visible);
                                // Menu, které mají být zobrazena až po přihlášení uživatele
                            } else {
                                menuItem(menuItem, visible && prihlasen);
                            }
                        }
                    }
                    // Nadřazená menu se zobrazí, pokud je viditelné některé jejich podmenu
                    Boolean visibleSubmenu;
                    // A module with a parent menu id causes the parent to be shown only when
                    // logged in and at least one module with that same parent id has the display
                    // right. Example: two children with display rights false and true make parent
                    // P visible when prihlasen is true and hidden when false. The parent is set
                    // once per child, each time to the same result.
                    for (ModulModel modul : Entry.this.listModulu) {
                        visibleSubmenu = false;
                        int idMenuRodic = modul.getIdMenuRodic();
                        if (idMenuRodic != 0) {
                            for (ModulModel pomocny : Entry.this.listModulu) {
                                if ((pomocny.getIdMenuRodic() == idMenuRodic) && (pomocny.getPrava() != null) && (pomocny.getPrava().getZobrazit())) {
                                    visibleSubmenu = true;
                                    break;
                                }
                            }
                            menuItem(navMenu.findItem(idMenuRodic), (visibleSubmenu ? prihlasen : false));
                        }
                    }
                    // Nastavení přihlášení / odhlášení
                    MenuItem menuItemPrihlaseni = navMenu.findItem(R.id.nav_prihlaseni);
                    // The same item switches between the login and logout title and icon.
                    if (menuItemPrihlaseni != null) {
                        menuItemPrihlaseni.setTitle(prihlasen ? R.string.menu_odhlasit : R.string.menu_prihlaseni);
                        menuItemPrihlaseni.setIcon(ContextCompat.getDrawable(Entry.this.context, (prihlasen ? R.drawable.ic_uzivatel_odhlasit_24 : R.drawable.ic_uzivatel_24dp)));

                    }
                    // Nastavení textů uživatele pro header z navigačního menu
                    View headerView = Entry.this.navView.getHeaderView(0);
                    if (headerView != null) {
                        TextView navPrihlasen = headerView.findViewById(R.id.navPrihlasen);
                        if (navPrihlasen != null) {
                            navPrihlasen.setText(prihlasen ? (Entry.this.getString(R.string.prihlasen_uzivatel) + ": " + Entry.this.prihlasen_uzivatel) : Entry.this.getString(R.string.neprihlasen_uzivatel));
                        }
                        TextView navRegistrace = headerView.findViewById(R.id.navRegistrace);
                        if (navRegistrace != null) {
                            // Shows the database name from jsKlient, falling back to
                            // registraceGetID() when that name is empty. When logged out, the text
                            // is cleared and the view hidden.
                            navRegistrace.setText(prihlasen ? "DB: " + (Entry.this.jsKlient.getPrihlasenDB().isEmpty() ? Entry.this.registraceGetID() : Entry.this.jsKlient.getPrihlasenDB()) : "");
                            Form.show(navRegistrace, prihlasen);
                        }
                    }
                }
            }
        }

        public void menuItem(MenuItem menuItem, Boolean visible) {
            if (menuItem != null) {
                menuItem.setVisible(visible);
            }
        }

        public String getIdPosledniNavigace() {
            return idPosledniNavigace;
        }

        public void setIdPosledniNavigace(String idPosledniNavigace) {
            this.idPosledniNavigace = idPosledniNavigace;
        }

        /**
         * Persists the module name twice: as the _navigacePosledniId preference and as the
         * navigacePosledniId setting of the current user for the registraceGetIDDB database.
         */
        public void setPosledniNavigace(String value) {
            Entry.this.setPref("_navigacePosledniId", value);
            Entry.this.setNastav(Entry.this.getPrihlasenUzivatel(), "navigacePosledniId", value, Entry.this.registraceGetIDDB());
        }

        /**
         * When FC.je accepts the in-memory idPosledniNavigace, that value is returned and cleared,
         * so it applies to one call only. Otherwise the stored per-user setting is read,
         * defaulting to empty.
         */
        public String getPosledniNavigace() {
            String posledniNavigace;
            posledniNavigace = getIdPosledniNavigace();
            if (FC.je(posledniNavigace)) {
                setIdPosledniNavigace("");
            } else {
                posledniNavigace = Entry.this.getNastav(Entry.this.getPrihlasenUzivatel(), "navigacePosledniId", Entry.this.registraceGetIDDB(), "");
            }
            return posledniNavigace;
        }

        /**
         * Reads only the preference copy, not the per-user setting.
         */
        public String getPosledniNavigacePref() {
            return Entry.this.getPref("_navigacePosledniId", "");
        }

        /**
         * Posts komponenta to the Activity's UI thread, where it runs later, so callers cannot see
         * its outcome. A null runnable is ignored.
         */
        public void vykonat(Runnable komponenta) {
            if (komponenta != null) {
                Activity activity = ((Activity) Entry.this.context);
                if (activity != null) {
                    activity.runOnUiThread(komponenta);
                }
            }
        }

        /**
         * After login, shows the logged-in menu and then reopens the last module by name. When no
         * name is known, or navigovat refuses it (unknown module or no rights), it falls back to
         * home.
         */
        public void poPrihlaseni() {
            vykonat(new Runnable() {
                @Override
                public void run() {
                    //--- Úprava menu
                    menuStav(true);
                    String posledniNavigace = getPosledniNavigace();
                    if (!FC.je(posledniNavigace)) {
                        domu();
                    } else if (!navigovat(posledniNavigace)) {
                        domu();
                    }
                }
            });
        }

        /**
         * Hides the logged-in items and sends the user to the login destination.
         */
        public void odhlaseni() {
            vykonat(new Runnable() {
                @Override
                public void run() {
                    //--- Úprava menu
                    menuStav(false);
                    if (isNavController()) {
                        navController.navigate(R.id.nav_prihlaseni);
                    }
                }
            });
        }

        /**
         * Starts the Nastaveni activity, but only when a NavController can be obtained.
         */
        public void nastaveni() {
            if (isNavController()) {
                Intent nastaveni = new Intent(Entry.this.context, Nastaveni.class);
                Entry.this.context.startActivity(nastaveni);
            }
        }

        public void dokladyOff() {
            vykonat(new Runnable() {
                @Override
                public void run() {
                    if (isNavController()) {
                        navController.navigate(R.id.nav_doklady_off);
                    }
                }
            });
        }

        public void domu() {
            vykonat(new Runnable() {
                @Override
                public void run() {
                    if (isNavController()) {
                        // The home menu title is stored as the last navigation. A later
                        // poPrihlaseni passes it to navigovat, and if no module carries that name
                        // it falls back to home anyway.
                        setPosledniNavigace(Entry.this.getString(R.string.menu_domu));
                        navController.navigate(R.id.nav_domu);
                    }
                }
            });
        }

        /**
         * Opens the first module that is both menu and navigation and has this menu id. Returns
         * true as soon as the move is posted, before it runs; a failure inside navigate later
         * clears the stored name and shows a snackbar but cannot change that result. Missing or
         * denied display rights show a snackbar and return false. An unknown id returns false
         * without a snackbar.
         */
        public boolean navigovat(int idMenu) {
            for(ModulModel modul : Entry.this.listModulu) {
                if (modul.isMenu() && modul.isNavigace()) {
                    if (modul.getIdMenu() == idMenu) {
                        if (modul.getPrava() != null) {
                            if (modul.getPrava().getZobrazit()) {
                                vykonat(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (isNavController()) {
                                                setPosledniNavigace(modul.getNazev());
                                                navController.navigate(modul.getIdNavigace());
                                            }
                                        } catch (Exception e) {
                                            // Cleared so the next login does not retry a
                                            // destination that just failed.
                                            setPosledniNavigace("");
                                            Alert.snackbar(getString(R.string.modul_nelze_otevrit));
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return true;
                            } else {
                                Alert.snackbar(getString(R.string.nemate_povoleny_pristup));
                            }
                        } else {
                            Alert.snackbar(getString(R.string.nemate_povoleny_pristup));
                        }
                        // Only the first module with a matching id is examined, even when access
                        // is refused.
                        break;
                    }
                }
            }
            return false;
        }

        /**
         * Same rules as the menu-id overload, but matches on the module name; poPrihlaseni calls
         * it with the stored last-navigation name.
         */
        public boolean navigovat(String nazevModulu) {
            for(ModulModel modul : Entry.this.listModulu) {
                if (modul.isMenu() && modul.isNavigace()) {
                    if (modul.getNazev().equals(nazevModulu)) {
                        if (modul.getPrava() != null) {
                            if (modul.getPrava().getZobrazit()) {
                                vykonat(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (isNavController()) {
                                                setPosledniNavigace(modul.getNazev());
                                                navController.navigate(modul.getIdNavigace());
                                            }
                                        } catch (Exception e) {
                                            setPosledniNavigace("");
                                            Alert.snackbar(getString(R.string.modul_nelze_otevrit));
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return true;
                            } else {
                                Alert.snackbar(getString(R.string.nemate_povoleny_pristup));
                            }
                        } else {
                            Alert.snackbar(getString(R.string.nemate_povoleny_pristup));
                        }
                        break;
                    }
                }
            }
            return false;
        }

    }



    //--- Práva --------------------------------------------------------------------------------
    public class PravaModel {
        /**
         * All four flags start false, so a fresh model denies everything; the Prava getters return
         * such a model for unknown modules.
         */
        private boolean zobrazit = false;
        private boolean upravit = false;
        private boolean zapsat = false;
        private boolean smazat = false;

        public PravaModel() {}

        public PravaModel(boolean zobrazit, boolean upravit, boolean zapsat, boolean smazat) {
            set(zobrazit, upravit, zapsat, smazat);
        }

        public void set(boolean zobrazit, boolean upravit, boolean zapsat, boolean smazat) {
            this.zobrazit = zobrazit;
            this.upravit = upravit;
            this.zapsat = zapsat;
            this.smazat = smazat;
        }

        /**
         * Private, yet Prava calls it, which works because both are inner classes of Entry.
         */
        private void reset() {
            this.zobrazit = false;
            this.upravit = false;
            this.zapsat = false;
            this.smazat = false;
        }

        public boolean getZobrazit() {
            return this.zobrazit;
        }

        public boolean getUpravit() {
            return this.upravit;
        }

        public boolean getZapsat() {
            return this.zapsat;
        }

        public boolean getSmazat() {
            return this.smazat;
        }
    }

    /**
     * Loads and queries the per-module rights kept in listModulu.
     */
    public class Prava {
        /**
         * Clears rights only on modules flagged isResetPrav; the others keep their flags across
         * logins and logouts.
         */
        public void reset() {
            for(ModulModel modul : listModulu) {
                if (modul.isResetPrav()) {
                    if (modul.getPrava() != null) {
                        modul.getPrava().reset();
                    }
                }
            }
        }

        /**
         * Every module whose idPrava equals an entry's id receives that entry, so several modules
         * can share one rights record. A module without a model gets a new one. The inventory
         * module's display right is also mirrored into the majetek_inventura_pravo preference.
         */
        public void set(ArrayList<JSONKlient.JSONPravaData> listPrava) {
            PravaModel pravaNew;
            // Reset first, so rights absent from listPrava end up denied instead of left over from
            // an earlier user; a null list leaves them cleared.
            reset();
            if (listPrava != null) {
                for (JSONKlient.JSONPravaData pravo : listPrava) {
                    for(ModulModel modul : Entry.this.listModulu) {
                        if (modul.getIdPrava().equals(pravo.getId())) {
                            // Nastavení přístupových práv
                            pravaNew = modul.getPrava();
                            if (pravaNew == null) {
                                pravaNew = new PravaModel();
                            }
                            pravaNew.set(pravo.getVisible(), pravo.getEdit(), pravo.getInsert(), pravo.getDetele());
                            modul.setPrava(pravaNew);
                            // Nastavení globálních Pref
                            if (modul.getIdMenu() == R.id.nav_majetek_inventura) {
                                setPref("majetek_inventura_pravo", pravaNew.getZobrazit());
                            }
                        }
                    }
                }
            }
        }

        /**
         * Looks up a menu module by id. Id 0, no match, or a module without rights all give a
         * fresh all-false model that is not attached to any module.
         */
        public PravaModel getMenu(int idMenu) {
            if (idMenu != 0) {
                for (ModulModel modul : Entry.this.listModulu) {
                    if (modul.isMenu()) {
                        if (modul.getIdMenu() == idMenu) {
                            return (modul.getPrava() != null) ? modul.getPrava() : new PravaModel();
                        }
                    }
                }
            }
            return new PravaModel();
        }

        /**
         * Matches on idPrava only when FC.je accepts it; otherwise, or when nothing matches, it
         * returns a new all-false model.
         */
        public PravaModel getId(String idPrava) {
            if (FC.je(idPrava)) {
                for (ModulModel modul : Entry.this.listModulu) {
                    if (modul.getIdPrava().equals(idPrava)) {
                        return (modul.getPrava() != null) ? modul.getPrava() : new PravaModel();
                    }
                }
            }
            return new PravaModel();
        }

        public PravaModel getNazev(String nazev) {
            if (FC.je(nazev)) {
                for (ModulModel modul : Entry.this.listModulu) {
                    if (modul.getNazev().equals(nazev)) {
                        return (modul.getPrava() != null) ? modul.getPrava() : new PravaModel();
                    }
                }
            }
            return new PravaModel();
        }

        /**
         * Resolves the string resource first and then matches on that module name.
         */
        public PravaModel getNazev(int idString) {
            return getNazev(Entry.this.getString(idString));
        }
    }



    //--- Doklady pro OFF mód ---------------------------------------------------------------------
    public List<RecyclerAdapter.DataModel> listDokladyOff(String filtr, String radit) {
        // Collects off-mode documents from offdoklpformy, newest sys_cas first, optionally
        // filtered by free text.
        List<RecyclerAdapter.DataModel> list = new ArrayList<>();
        try {
            String field_doklad = "doklad";
            String field_kod_formy = "kod_formy";
            String field_umisteni = "umisteni";
            String field_nasled_umisteni = "nasled_umisteni";
            String field_p_nazev_1r = "p_nazev_1r";
            String field_p_ulice = "p_ulice";
            String field_p_mesto = "p_mesto";
            String field_p_psc = "p_psc";
            String field_p_e_mail = "p_e_mail";
            String field_p_telefon_1 = "p_telefon_1";
            String field_p_telefon_2 = "p_telefon_2";
            String field_ustrojena = "ustrojena";
            String field_sys_cas = "sys_cas";
            String podminka = "";
            // doklad and p_psc must start with the text, while the other fields may contain it
            // anywhere; every field except doklad is compared in lower case. Example: filtr O'Neil
            // becomes o''neil, giving conditions such as lower(p_mesto) LIKE '%o''neil%'.
            if (!filtr.equals("")) {
                // Apostrofy se zdvojují, aby text zůstal uvnitř SQL řetězce
                String FOper = filtr.toLowerCase().replace("'", "''");
                podminka = " WHERE " + field_doklad + " LIKE '" + FOper + "%'" +
                        " OR lower(" + field_kod_formy + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_umisteni + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_p_nazev_1r + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_p_mesto + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_p_ulice + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_p_psc + ") LIKE '" + FOper + "%'" +
                        " OR lower(" + field_p_e_mail + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_p_telefon_1 + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_p_telefon_2 + ") LIKE '%" + FOper + "%'" +
                        "";
            }
            SQLRes resDoklady = this.QMain.query("SELECT * FROM offdoklpformy" + podminka + " ORDER BY " + field_sys_cas + " DESC");
            if (resDoklady.isOk()) {
                while (resDoklady.next()) {
                    // Each row becomes one item whose id is the document number. Its description
                    // is HTML, each part passed through FC.ifText with its own label and bold
                    // markup.
                    RecyclerAdapter.DataModel dokladyItem = new RecyclerAdapter.DataModel();
                    dokladyItem.setId(resDoklady.getNameStr(field_doklad, ""));
                    dokladyItem.setNazev(getString(R.string.dodaci_list) + ": " + resDoklady.getNameStr(field_doklad, ""));
                    dokladyItem.setPopis(FC.ifText(resDoklady.getNameStr(field_p_nazev_1r, ""), "<b>", "</b>")
                            + FC.ifText(resDoklady.getNameStr(field_p_mesto, ""), "<br>" + getString(R.string.popis_mesto) + ":&nbsp;", "")
                            + FC.ifText(resDoklady.getNameStr(field_p_telefon_1, ""), "<br>" + getString(R.string.popis_telefon) + ": <b>", "</b>")
                            + FC.ifText(resDoklady.getNameStr(field_p_e_mail, ""), "<br>" + getString(R.string.popis_email) + ": <b>", "</b>")
                            + FC.ifText(resDoklady.getNameStr(field_kod_formy, ""), "<br>" + getString(R.string.popis_kod_formy) + ": <b>", "</b>")
                            + FC.ifText(resDoklady.getNameStr(field_nasled_umisteni, ""), ", " + getString(R.string.popis_nasled_umisteni) + ": <b>", "</b>")
                            + FC.ifText(resDoklady.getNameStr(field_ustrojena, "").equals("A"), getString(R.string.popis_ustrojena), "<br><b>", "</b>")
                    );
                    // The sys_cas value is shown as the second text line through
                    // FC.getSQLDateTime.
                    dokladyItem.setText_2(FC.getSQLDateTime(resDoklady.getNameStr(field_sys_cas, "")));
                    list.add(dokladyItem);
                }
            } else {
                // A failed query caused by a logged-out user sends the app to the login screen;
                // other failures just give an empty list.
                if (resDoklady.isUserLoggedOut()) {
                    this.navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            // Any exception is printed, and the items gathered so far are returned.
            e.printStackTrace();
        }
        return list;
    }



    //--- Naplnění seznamů z databáze -----------------------------------------------------------
    public void listAutoCompleteDB(AutoCompleteTextView autoComplete, String tabName, String fieldName, String podminka) {
        // Fills the autocomplete with the distinct values of fieldName, sorted ascending, keeping
        // only those FC.je accepts. tabName, fieldName and podminka go into the SQL verbatim, so
        // callers escape values themselves, as the wrappers below do with sqlText.
        try {
            ArrayList<String> data = new ArrayList<>();
            // GROUP BY on the single selected column removes duplicates. The WHERE clause is added
            // only when FC.je accepts podminka.
            SQLRes reshist = this.QMain.query("SELECT " + fieldName + " FROM " + tabName + (FC.je(podminka) ? " WHERE (" + podminka + ")" : "") + " GROUP BY " + fieldName + " ORDER BY " + fieldName + " ASC");
            String formPole = "";
            while (reshist.next()) {
                formPole = reshist.getNameStr(fieldName,"");
                if (FC.je(formPole)) {
                    data.add(formPole);
                }
            }
            autoComplete.setAdapter(new AutoComplete(autoComplete.getContext(), android.R.layout.simple_list_item_1, data));
        } catch (Exception ex) {
            Log.e("listRegistrace", ex.getMessage());
        }
    }

    public void listRecyclerAdapterDB(RecyclerAdapter recyclerAdapter, String formular, String popis) {
        // Rebuilds the adapter from stored form values: the distinct hodnota_pole of one form
        // field, each paired with its popis_pole. The list is cleared first, so an empty formular
        // or popis leaves it empty. The refresh is posted to the UI thread.
        try {
            recyclerAdapter.getDataItem().clear();
            if (!formular.equals("") && !popis.equals("")) {
                String formPole = "";
                String popisPole = "";
                SQLRes reshist = this.QMain.query("SELECT hodnota_pole, popis_pole FROM formhod WHERE formular='"+sqlText(formular)+"' AND nazev_pole='"+sqlText(popis)+"' GROUP BY hodnota_pole ORDER BY hodnota_pole ASC");
                while (reshist.next()) {
                    formPole = reshist.getNameStr("hodnota_pole","");
                    if (FC.je(formPole)) {
                        popisPole = reshist.getNameStr("popis_pole","");
                        recyclerAdapter.getDataItem().add(new RecyclerAdapter.DataModel(formPole, popisPole));
                    }
                }
            }
            FC.runOnUiThread(() -> recyclerAdapter.notifyDataSetChanged());
        } catch (Exception ex) {
            Log.e("listRecyclerAdapterDB", ex.getMessage());
        }
    }

    /**
     * Suggests entry_uzivatel values from the regzaru rows whose nazev equals uzivatel.
     */
    public void listAutoCompletePrihlaseniUzivatel(AutoCompleteTextView autoComplete, String uzivatel) {
        listAutoCompleteDB(autoComplete, "regzaru", "entry_uzivatel", "nazev='" + sqlText(uzivatel) + "'");
    }

    public void listAutoCompleteForm(AutoCompleteTextView autoComplete, String formular, String popis) {
        // Does nothing unless the historie_naseptavat preference is true (default false), leaving
        // any earlier adapter in place.
        if (getPrefBollean("historie_naseptavat", false)) {
            listAutoCompleteDB(autoComplete, "formhod", "hodnota_pole", "formular='" + sqlText(formular) + "' AND nazev_pole='" + sqlText(popis) + "'");
        }
    }

    // Apostrofy se zdvojují, aby text zůstal uvnitř SQL řetězce
    private static String sqlText(String hodnota) {
        // String.valueOf turns null into the text null instead of throwing. Example: O'Brien
        // becomes O''Brien.
        return String.valueOf(hodnota).replace("'", "''");
    }



    //--- JSON pro výpis do tabulky -------------------------------------------------------------
    public void tableVymazat(TableLayout tableLayout) {
        if (tableLayout != null) {
            tableLayout.removeAllViews();
        }
    }

    /**
     * Draws a bold header row and then one row per JSON element. The rows sit in an inner
     * TableLayout inside a ScrollView, so they scroll while the header stays in place.
     */
    public void tableVyrobaStavUmisteni(TableLayout tableLayout, JSONArray json) {
        if (tableLayout != null) {
            try {
                Context ctx = tableLayout.getContext();
                tableLayout.setStretchAllColumns(true);
                // Clears earlier content so repeated calls replace the table instead of appending
                // to it.
                tableVymazat(tableLayout);
                // Header
                {
                    View view_header = LayoutInflater.from(ctx).inflate(R.layout.table_item_vyroba_umisteni, null, false);
                    TextView sloupec_kod = view_header.findViewById(R.id.sloupec_kod);
                    sloupec_kod.setText(((Entry) this).getString(R.string.sloupec_kod));
                    sloupec_kod.setTypeface(sloupec_kod.getTypeface(), Typeface.BOLD);
                    TextView sloupec_nazev = view_header.findViewById(R.id.sloupec_nazev);
                    sloupec_nazev.setText(((Entry) this).getString(R.string.sloupec_nazev));
                    sloupec_nazev.setTypeface(sloupec_nazev.getTypeface(), Typeface.BOLD);
                    TextView sloupec_mnozstvi = view_header.findViewById(R.id.sloupec_mnozstvi);
                    sloupec_mnozstvi.setText( ((Entry) this).getString(R.string.sloupec_mnozstvi));
                    sloupec_mnozstvi.setTypeface(sloupec_mnozstvi.getTypeface(), Typeface.BOLD);
                    tableLayout.addView(view_header);
                }
                // Položky
                {
                    ScrollView scrollPoznamky = new ScrollView(ctx);
                    tableLayout.addView(scrollPoznamky);

                    TableLayout tableItem = new TableLayout(ctx);
                    tableItem.setStretchAllColumns(true);
                    scrollPoznamky.addView(tableItem);

                    // Each element supplies code, name, quantity and unit. Missing keys give empty
                    // text or a zero quantity from Numeric.NULA; the quantity is formatted by
                    // numStrFormat and the unit is appended.
                    for(int i = 0; i < json.length(); i++) {
                        JSONObject itemJson = json.getJSONObject(i);
                        View view_item = LayoutInflater.from(ctx).inflate(R.layout.table_item_vyroba_umisteni, null, false);

                        TextView item_kod = view_item.findViewById(R.id.sloupec_kod);
                        item_kod.setText(JSONKlient.getJSONString(itemJson, "code", ""));

                        TextView item_nazev = view_item.findViewById(R.id.sloupec_nazev);
                        item_nazev.setText(JSONKlient.getJSONString(itemJson, "name", ""));

                        TextView item_mnozstvi = view_item.findViewById(R.id.sloupec_mnozstvi);
                        item_mnozstvi.setText(JSONKlient.getJSONNumeric(itemJson, "quantity", Numeric.NULA).numStrFormat() + " " + JSONKlient.getJSONString(itemJson, "unit", ""));

                        tableItem.addView(view_item);
                    }
                }
            } catch (JSONException ex) {
                // An element that is not an object stops the loop, and the rows already added stay
                // visible.
                Log.e("tableVyrobaStavUmisteni", ex.getMessage());
            }
        }
    }


}
