/*
 * Runs the module's background server and database work as AsyncTask inner classes that share this
 * object's context, JSON client, two SQL queries and navigation object. Each task shows a progress
 * dialog in onPreExecute, does its network or database work in doInBackground, then closes the
 * dialog in onPostExecute on the UI thread and either runs a caller's Runnable or opens a
 * follow-up dialog. The tasks load form requests into a selection list that changes a location
 * after confirmation, register the device, refresh the local formhod table from an external list,
 * fill a PopupMenu with filter names, and sign an issued order, retrying when the server asks for
 * a confirmation. An AsyncTask instance can be executed only once, so every run, including a
 * retry, needs a new instance.
 */
package com.example.entrymobile.HJ;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the shared state that the non-static inner tasks read through their implicit reference to
 * this object, so each running task keeps this instance reachable until it finishes.
 */
public class Entry {
    
    /**
     * Read by the progress texts of registrace, listObecnyNacist and listFiltrNacist, so it must
     * be set before any of those tasks is executed.
     */
    private Context context = null;                 // context - pro potřeby dialogů a načítacích kol
    /**
     * Used from doInBackground by registrace and objednavkuVydanouPodepsat and for the device ID
     * and success text in registrace; it must be non-null before those tasks run.
     */
    private JSONKlient jsKlient = null;             // aktuálně aktivní JSON klient
    /**
     * Local query that clears and refills rows of the formhod table in listObecnyNacist.
     */
    private SQL QMain = null;                       // Query pro načítání uložených dat
    /**
     * Server-side query whose result sets are checked with isOk before reading and with
     * isUserLoggedOut to decide between logging out and an access alert.
     */
    private SQL QExt = null;                        // Query pro načítání externích dat
    /**
     * Its odhlaseni method is called when the server reports the user as logged out.
     */
    public final Navigace navigace;                 // Objekt pro navigaci po aplikaci

    /**
     * Task - načtení požadavků formy a zobrazení dialogu pro výběr změny umístění
     */
    private class listZmenaFormyVyberPozadavkuDialog extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        /**
         * Created in the constructor, shown in onPreExecute and closed at the start of
         * onPostExecute, before the result is checked, so it also closes when nothing is loaded.
         */
        private com.hj.commonlib.HJ.Progress progressDialog = null;   // Datový akční dialog - super třída
        private View view;                                // View, ze kterého byl dialog vyvolán
        private String umisteni;                          // Výchozí kód umístění
        private String polozka;                           // Kód formy
        private Runnable runClose;                        // Akce, která se provede po zavření dialogu

        /**
         * The view supplies the context for both dialogs; runClose runs only when the user leaves
         * through Back or after a confirmed change.
         */
        public listZmenaFormyVyberPozadavkuDialog(View view, String umisteni, String polozka, Runnable runClose) {

            this.view = view;
            this.umisteni = umisteni;
            this.polozka = polozka;
            this.runClose = runClose;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }

        /**
         * The inner call takes the location and form code and its result feeds the outer call,
         * whose list becomes the task result; the execute arguments are not used.
         */
        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // Načtení požadavků a jejich převod na datový model seznamu
            return listZmenaFormyVyberPozadavku(listZmenaFormyVyberPozadavku(umisteni, polozka));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        /**
         * A null result only closes the progress dialog and shows no list.
         */
        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> result) {

            super.onPostExecute(result);
            progressDialog.ukoncit();

            if (result != null) {
                final ListDialog listDialog = new ListDialog(view.getContext(), getString(R.string.vyber_pozadavku_formy) + ": " + polozka, null, null);
                listDialog.setTextPopis(getString(R.string.vyber_pozadavku_formy_popis));
                listDialog.removeOnItemTouchListener();
                // Tlačítko Zpět provede i akci po zavření
                if (runClose != null) {
                    // Back is overridden only when there is a close action; without one the dialog
                    // keeps its own Back handling.
                    listDialog.getZpet().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listDialog.ukoncit();
                            runClose.run();
                        }
                    });
                }
                // Attached before the adapter is set and the dialog shown, so the first tap
                // already reaches this listener.
                listDialog.getList().addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listDialog.getList(), new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, RecyclerAdapter adapter, int position, final RecyclerAdapter.DataModel dataModel) {
                        // Taps that yield no data model are ignored.
                        if (dataModel != null) {
                            // Pokud má požadavek vlastní umístění, použije se, jinak výchozí
                            final String umisteniKod = FC.je(dataModel.getText_2()) ? dataModel.getText_2() : umisteni;
                            final Confirm confirm = new Confirm(view.getContext());
                            confirm.yesClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The change is started with false, the chosen code, the form
                                    // code and the request ID; the confirm and list dialogs then
                                    // close before the close action runs, so the action sees both
                                    // dialogs gone.
                                    vyrobaZmenaUmisteni(view, false, umisteniKod, polozka, dataModel.getId());
                                    confirm.close();
                                    listDialog.ukoncit();
                                    if (runClose != null) {
                                        runClose.run();
                                    }
                                }
                            });
                            confirm.yesText(getString(R.string.ano_zmenit));
                            confirm.noText(getString(R.string.zpet));
                            // The message shows the request's text_3 as the location description
                            // and the form code, under the location-change title.
                            confirm.show(getString(R.string.opravdu_zmenit_umisteni) + "\n\n"
                                    + getString(R.string.popis_umisteni) + ": " + dataModel.getText_3()
                                    + "\n" + getString(R.string.popis_kod_formy) + ": " + polozka,
                                    getString(R.string.zmena_umisteni_pozadavku));
                        }
                    }

                    // Long taps are intentionally ignored.
                    @Override
                    public void onLongItemClick(View itemView, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
                    }
                }));
                // Binds the loaded models to the request row layout; the list is shown only after
                // binding so it never appears empty first.
                RecyclerAdapter.setAdapter(listDialog.getList(), R.layout.list_item_pozadavky_formy, result);
                listDialog.zobrazit();
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the wait indicator is visible for
            // the whole load.
            progressDialog.zobrazit(getString(R.string.zjistuji_informace));
        }
    }
    
    /**
     * Vyvolání Registrace
     * @param dialog dialog nastavení s údaji a tlačítky
     */
    public class registrace extends AsyncTask<String, Integer, Boolean> {

        /**
         * Read from the dialog's name field once in the constructor, so edits made after the task
         * is created and before it finishes are not sent.
         */
        private String nazev_zarizeni = "";             // Název zařízení
        private com.hj.commonlib.HJ.Progress progressDialog = null;   // Datový akční dialog - super třída
        /**
         * Passed unchanged to registraceUlozit after a successful registration.
         */
        private String ID = "";                         // ID předávané k uložení registrace
        private Dialog dialog;                          // Dialog nastavení

        /**
         * The dialog must already contain the name field, because it is read here rather than in
         * doInBackground.
         */
        public registrace(Dialog dialog, String ID) {

            this.dialog = dialog;
            nazev_zarizeni = Form.getText((EditText) dialog.findViewById(R.id.pole_zarizeni_nazev));
            progressDialog = new com.hj.commonlib.HJ.Progress();
            this.ID = ID;
        }

        /**
         * A device that already has an ID first tries to rename itself; when that rename fails,
         * the same name is sent as a fresh registration, whose result becomes the task result.
         */
        protected Boolean doInBackground(String... strings) {
            // Pokud již bylo zařízení zaregistrováno, zkusí jen upravit název zařízení
            if (FC.je(jsKlient.getZarizeniID())) {
                if (jsKlient.dotazZmenaRegistrace(nazev_zarizeni)) return true;
            }
            // Pokud stále není registrováno, nebo první registrace, nebo nemohla být zařízení editována, zkusí se nová registrace
            return jsKlient.dotazRegistrace(nazev_zarizeni);
        }

        protected void onProgressUpdate(Integer... values) {
            
            super.onProgressUpdate(values);
        }

        /**
         * Order matters: the new ID is written into the dialog first, then the registration is
         * saved, and only when saving succeeds are defaults loaded, the toast shown and the dialog
         * dismissed; a failed save leaves the dialog open. The progress dialog closes last in
         * every case.
         */
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            // Pokud byla registrace úspěšná, změní informaci v aplikaci
            if (result == true) {
                // Zobrazení přiděleného ID zařízení
                Form.setText((EditText) dialog.findViewById(R.id.pole_zarizeni_id), jsKlient.getZarizeniID());
                // Ulození registrace
                if (registraceUlozit(dialog, ID)) {
                    // Načtení výchozích dat
                    registraceVychozi();

                    // The text is taken through the JSON client rather than the stored context.
                    Alert.toast(jsKlient.getString(R.string.registrace_uspesna));
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            progressDialog.ukoncit();
        }

        protected void onPreExecute() {
            
            super.onPreExecute();
            // Uses the stored outer context, so a null context fails here before any work starts.
            progressDialog.zobrazit(context.getString(R.string.nahravam));
        }
    }    
    
    /**
     * Task - načtení seznamu enumerových dat tabulky formhod
     */
    private class listObecnyNacist extends AsyncTask<String, Integer, Boolean> {

        private com.hj.commonlib.HJ.Progress progressDialog = null;   // Datový akční dialog - super třída
        /**
         * Together with nazev_pole it selects which formhod rows are replaced.
         */
        private final String formular;                    // Název formuláře
        private final String nazev_pole;                  // Název aktuálního pole formuláře
        private final String tabulka;                     // Název zdrojové tabulky pro načtení dat hodnot a popisu
        private final String sloupec;                     // Název sloupce (hodnoty) ve zdrojové tabulce
        /**
         * Sent to the server as-is and also wrapped in parentheses for the local whereTotal
         * string.
         */
        private final String podminka;                    // Podmínka pro načítání hodnot
        private final String hledat;                      // Hledané slovo v popisu
        /**
         * Runs after loading whether the load succeeded or not.
         */
        private Runnable runAkce;                         // Akce, která se provede po načtení

        public listObecnyNacist(String formular, String nazev_pole, String tabulka, String sloupec, String podminka, String hledat, Runnable runAkce) {

            this.formular = formular;
            this.nazev_pole = nazev_pole;
            this.tabulka = tabulka;
            this.sloupec = sloupec;
            this.podminka = podminka;
            this.hledat = hledat;
            this.runAkce = runAkce;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }

        /**
         * Fetches value and description pairs from the server, then replaces this form field's
         * rows in formhod; the old rows are deleted only after the server answers isOk, so a
         * refused or failed request keeps the previous values.
         */
        protected Boolean doInBackground(String... strings) {
            try {
                // Podmínka k total
                String whereTotal = "";
                if (FC.je(podminka)) {
                    // Pokud je ve formuláři nastaven filtr, vloží se k celkové podmínce whereTotal s případnou spojkou
                    whereTotal += ((FC.je(whereTotal)?" AND ":"") + "("+podminka+")");
                }
                // Podmínka se sestavuje jen lokálně, serveru se předávají původní parametry
                if (FC.je(hledat)) {
                    FC.je(whereTotal);
                }
                // Čtení externích dat
                SQLRes queryTable = QExt.query("/EMS/list/obecny", new Uri.Builder()
                        .appendQueryParameter("sloupec", sloupec)
                        .appendQueryParameter("tabulka", tabulka)
                        .appendQueryParameter("podminka", podminka)
                        .appendQueryParameter("hledat", hledat)
                );
                // Pokud mám přístup
                if (queryTable.isOk()) {
                    // Vymažeme starý obsah v tabulce formhod dle zadaného názvu formuláře a aktulního pole
                    QMain.execute("DELETE FROM formhod WHERE (formular='" + String.valueOf(formular).replace("'", "''") + "') AND (nazev_pole='" + String.valueOf(nazev_pole).replace("'", "''") + "')");
                    // V cyklu postupně načitáme záznamy
                    while (queryTable.next()) {
                        // Zakladní data načtená z tabulky
                        String hodnota_pole = queryTable.getNameStr("hodnota", "");
                        // Rows without a value are skipped and never stored.
                        if (hodnota_pole.equals("")) continue;
                        // Vytvoření základní datové kostry tabulkyformhod
                        List<SQLRes.SQLDataModel> dataFormHod = new ArrayList<>();
                        // Each row gets the form name, field name, value and description, the
                        // description defaulting to an empty string when the server omits it.
                        SQLRes.SQLDataModel.set(dataFormHod, new SQLRes.SQLDataModel("formular", formular));
                        SQLRes.SQLDataModel.set(dataFormHod, new SQLRes.SQLDataModel("nazev_pole", nazev_pole));
                        SQLRes.SQLDataModel.set(dataFormHod, new SQLRes.SQLDataModel("hodnota_pole", hodnota_pole));
                        SQLRes.SQLDataModel.set(dataFormHod, new SQLRes.SQLDataModel("popis_pole", queryTable.getNameStr("popis", "")));
                        // Formhod do tabulky uložíme
                        QMain.execute("INSERT INTO formhod " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(dataFormHod)));
                    }
                    // True even when the server returned no usable rows, in which case the field's
                    // old rows are already deleted.
                    return true;
                }
                else {
                    if (queryTable.isUserLoggedOut()) {
                        // Pokud nemám přístup a týká se to přihlášení -> odhlásím se z aplikace
                        navigace.odhlaseni();
                    }
                    else {
                        // Pokud nemá uživatel povolen přístup k dané sestavě (jakýkoliv jiný důvod nefungujícího přístupu)
                        Alert.show((getString(R.string.nemate_povoleny_pristup)));
                    }
                }

                // Reached after either the logout or the access alert branch.
                return false;

            } catch (Exception e) {
                // V případě chyby vypíše vyjímku
                e.printStackTrace();
                return false;
            }
        }

        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            progressDialog.ukoncit();

            // The action runs regardless of the result, so a caller that needs the data must check
            // formhod itself.
            if (runAkce != null) {
                runAkce.run();
            }
        }

        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog.zobrazit(context.getString(R.string.nahravam));
        }
    }

    /**
     * Task - načtení filtrovaných dat
     */
    private class listFiltrNacist extends AsyncTask<String, Integer, Boolean> {

        private com.hj.commonlib.HJ.Progress progressDialog = null;   // Datový akční dialog - super třída
        private final String tabulka;                     // Název zdrojové tabulky pro načtení dat hodnot a popisu
        /**
         * May be null, in which case the names are read but not added anywhere.
         */
        private PopupMenu menu;                           // Objekt PopupMenu, kterému se přídá obsah načtení
        private Runnable runAkce;                         // Akce, která se provede po načtení

        public listFiltrNacist(String tabulka, PopupMenu menu, Runnable runAkce) {

            this.tabulka = tabulka;
            this.menu = menu;
            this.runAkce = runAkce;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }

        /**
         * Asks the same list endpoint with only the filtr parameter set to the table name, and
         * adds each non-empty name returned to the menu.
         */
        protected Boolean doInBackground(String... strings) {
            try {
                // Čtení externích dat
                SQLRes queryTable = QExt.query("/EMS/list/obecny", new Uri.Builder()
                        .appendQueryParameter("filtr", tabulka)
                );
                // Pokud mám přístup
                if (queryTable.isOk()) {
                    // V cyklu postupně načitáme záznamy
                    while (queryTable.next()) {
                        // Zakladní data načtená z tabulky
                        String nazev = queryTable.getNameStr("nazev", "");
                        // Pokud je název filtru platný
                        if (FC.je(nazev)) {
                            // Pokud byl zadán objekt Menu, provede přidání názvu filtru
                            if (menu != null) {
                                // Items are added in server order; the same name returned twice
                                // gives two items.
                                menu.getMenu().add(nazev);
                            }
                        }
                    }
                    // True even when no name was added.
                    return true;
                }
                else {
                    if (queryTable.isUserLoggedOut()) {
                        // Pokud nemám přístup a týká se to přihlášení -> odhlásím se z aplikace
                        navigace.odhlaseni();
                    }
                    else {
                        // Pokud nemá uživatel povolen přístup k dané sestavě (jakýkoliv jiný důvod nefungujícího přístupu)
                        Alert.show((getString(R.string.nemate_povoleny_pristup)));
                    }
                }

                return false;

            } catch (Exception e) {
                // V případě chyby vypíše vyjímku
                e.printStackTrace();
                return false;
            }
        }

        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            progressDialog.ukoncit();

            // Runs after the progress dialog closes, whatever the result.
            if (runAkce != null) {
                runAkce.run();
            }
        }

        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog.zobrazit(context.getString(R.string.nahravam));
        }
    }

    /**
     * Vyvolání podepsání objednávky
     * @param context okno, ze kterého byl příkaz vyvolán
     * @param doklad kód dokladu
     * @param stav stav podepsání
     * @param poznamka poznámka uživatele
     * @param kodPtvrz kód potvrzení
     * @param runOk Akce, která se provede po operaci
     */
    public class objednavkuVydanouPodepsat extends AsyncTask<String, Integer, JSONKlient.OperaceVysledek> {

        /**
         * Shadows the outer context; it must be an Activity because onPostExecute casts it to
         * close the keyboard, and it also owns the confirmation dialog.
         */
        private Context context;                        // Objekt kontextu, ze ktereho byl akcni dialog zavolán - Activity
        private com.hj.commonlib.HJ.Progress progressDialog;          // Datový akční dialog - super třída
        private String doklad;                          // Kód dokladu
        private String stav;                            // Stav podepsání
        private String poznamka;                        // Poznámka
        private String kodPtvrz;                        // Kód potvrzení
        private Runnable runOk;                         // Akce, která se provede v případě úspěchu

        /**
         * Konstruktor tasku
         */
        public objednavkuVydanouPodepsat (Context context, final String doklad, final String stav, final String poznamka, final String kodPtvrz, Runnable runOk) {
            // Uložení konstatních hodnot
            this.context = context;
            // Kept so a retry can send the same document, state and note again.
            this.doklad = doklad;
            this.stav = stav;
            this.poznamka = poznamka;
            this.kodPtvrz = kodPtvrz;
            this.runOk = runOk;
            // Vytvoření načítacího kola
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }

        /**
         * Sends the signing request for the document with its state, note and confirmation code
         * and returns the operation result.
         */
        @Override
        protected JSONKlient.OperaceVysledek doInBackground(String... strings) {
            // Snaha o podepsání
            return jsKlient.dotazOperace(
                    "/EMS/objednavky/vydane",
                    new Uri.Builder()
                    .appendQueryParameter("doklad", doklad)
                    .appendQueryParameter("stav_podepsani", stav)
                    .appendQueryParameter("poznamka_podepsani", poznamka)
                    .appendQueryParameter("kod_potvrzeni", kodPtvrz)
            );
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        /**
         * The checks run in a fixed order: logout, unreachable server, success, status 101, server
         * message, generic error. A 101 reply that also carries an info text therefore opens the
         * confirmation dialog and never reaches the plain message alert.
         */
        @Override
        protected void onPostExecute(final JSONKlient.OperaceVysledek vysledek) {

            super.onPostExecute(vysledek);

            progressDialog.ukoncit();

            if (vysledek.isStatusOdhlasen()) {
                // Pokud klient nepodařil úspěšně přihlásit a tak nemá přístup na server
                odhlaseni();
            }
            else if (vysledek.isServerNedostupny()) {
                // Pokud jsem se nemohl spojit se serverem
                Alert.show(getString(R.string.jsklient_chybne_spojeni));
            }
            else if (vysledek.is()){
                // The success action runs before the toast and before the keyboard is closed.
                if (runOk != null) {
                    runOk.run();
                }
                Alert.toast(getString(R.string.podepsani_objednavky_ulozeno));
                // Zavřít klávesnici
                FC.zavritKlavesnici((Activity)context);
            }
            else if (vysledek.getStatus().getStatuscode() == 101) {
                // Pokus o zadání kódu potvrzení
                final Confirm confirm = new Confirm(context);
                confirm.yesClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        confirm.close();

                        // Opakované spuštění operace
                        new objednavkuVydanouPodepsat(context, doklad, stav, poznamka, "" + vysledek.getStatus().getStatuscode(), runOk).execute();
                    }
                });
                confirm.show(vysledek.getDataInfo1(), getString(R.string.popis_podepsat));
            }
            else if (FC.je(vysledek.getDataInfo1())) {
                // A server-supplied message is shown with the warning title.
                Alert.show(vysledek.getDataInfo1(), getString(R.string.alert_title_upozorneni));
            }
            else {
                // Fallback when the server gave neither success, 101 nor a message.
                Alert.show(getString(R.string.chyba_objednavku_nelze_podepsat));
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Shown on the UI thread before the request is sent and closed first in onPostExecute.
            progressDialog.zobrazit(getString(R.string.odesilam_pozadavek));
        }
    }
}
