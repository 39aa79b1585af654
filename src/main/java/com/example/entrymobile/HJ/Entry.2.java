/*
 * Central helper for the app, bundling typed SharedPreferences access, per-user settings and
 * form-history values in the local QMain tables, module lists for navigation, and the
 * device-registration dialog. The static preference helpers take an explicit SharedPreferences,
 * and each instance overload forwards to them with the held prefs. Database methods build SQL text
 * with single quotes doubled inside literals, log failures and return a fallback instead of
 * throwing. The registration dialog reads an existing regzar row, validates the input, configures
 * jsKlient and only then starts the registrace task. The QR popup either fills the dialog from a
 * scan or generates a code from it.
 */
package com.example.entrymobile.HJ;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Switch;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.AutoComplete;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SQLRes;
import com.hj.commonlib.HJ.SkenKamera;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Entry {

    /**
     * Used for string resources, permission checks and as the owner of every dialog and popup
     * created here.
     */
    private Context context = null;
    private JSONKlient jsKlient = null;
    /**
     * QMain receives plain SQL against local tables (nastav, formhod, regzar); QExt is queried
     * with a path plus URI query parameters instead of SQL.
     */
    private SQL QMain = null, QExt = null;

    private View viewPrihlaseni = null;
    /**
     * Boxed, so any caller that unboxes the result of isPrihlasen needs this assigned first.
     */
    private Boolean prihlasen;
    private String prihlasen_uzivatel;
    private String prihlasen_zavod;

    private final SharedPreferences prefs;
    /**
     * Used as a prefix with "install.apk" appended directly, so it has to end with a path
     * separator.
     */
    private String aplikaceDir;
    private String dokumentyDir;

    /**
     * Writes with commit(), which blocks until the value is stored and returns whether the write
     * succeeded, unlike apply().
     */
    public static Boolean setPref(@NonNull SharedPreferences prefs, @NonNull String nazev, int hodnota){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(nazev, hodnota);
        return editor.commit();
    }
    public Boolean setPref(@NonNull String nazev, int hodnota){ return setPref(prefs, nazev, hodnota); }

    public static Boolean setPref(@NonNull SharedPreferences prefs, @NonNull String nazev, Long hodnota){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(nazev, hodnota);
        return editor.commit();
    }
    public Boolean setPref(@NonNull String nazev, Long hodnota){ return setPref(prefs, nazev, hodnota); }

    public static Boolean setPref(@NonNull SharedPreferences prefs, @NonNull String nazev, boolean hodnota) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(nazev, hodnota);
        return editor.commit();
    }
    public Boolean setPref(@NonNull String nazev, boolean hodnota){ return setPref(prefs, nazev, hodnota); }

    /**
     * Stores the flag as text "A" or "N" rather than as a boolean, so it must be read back with
     * getPrefBollStr; getPrefBollean on such a key would hit a type mismatch and fall back to its
     * default.
     */
    public static Boolean setPrefBoll(@NonNull SharedPreferences prefs, @NonNull String nazev, boolean hodnota){
        return setPref(prefs, nazev, hodnota ? "A":"N");
    }
    public Boolean setPrefBoll(@NonNull String nazev, boolean hodnota){ return setPrefBoll(prefs, nazev, hodnota); }

    /**
     * A stored value of another type makes getString throw a ClassCastException; it is caught here
     * and the default is returned.
     */
    public static String getPref(@NonNull SharedPreferences prefs, @NonNull String nazev, String aDefault) {
        try{ return prefs.getString(nazev, aDefault); }catch(Exception e){ e.printStackTrace(); return aDefault; }
    }
    /**
     * Unlike the static overload, this calls getString directly, so a non-string value under the
     * key throws to the caller.
     */
    public String getPref(@NonNull String nazev, String aDefault){ return prefs.getString(nazev, aDefault); }

    /**
     * Reads the key whatever type it was saved as, checking the raw map first. Example: stored
     * Float 2.6 gives 3, Boolean true gives 1. A missing key yields null, matches no instanceof,
     * and falls to the string path with the default turned into text, e.g. 5 becomes "5".
     */
    public static int getPrefInt(@NonNull SharedPreferences prefs, @NonNull String nazev, int aDefault) {
        Map<String,?> prefsMap = prefs.getAll();
        if(prefsMap.get(nazev) instanceof Integer) return prefs.getInt(nazev, aDefault);
        // A long outside int range is cut by the cast, not clamped.
        if(prefsMap.get(nazev) instanceof Long) return (int)(prefs.getLong(nazev, aDefault));
        if(prefsMap.get(nazev) instanceof Float) return Math.round(prefs.getFloat(nazev, aDefault));
        if(prefsMap.get(nazev) instanceof Boolean) return prefs.getBoolean(nazev, false) ? 1:0;

        return FC.getInt(getPref(prefs, nazev, "" + aDefault));
    }
    public int getPrefInt(@NonNull String nazev, int aDefault){ return getPrefInt(prefs, nazev, aDefault); }

    public static Long getPrefLong(@NonNull SharedPreferences prefs, @NonNull String nazev, Long aDefault){
        try{ return prefs.getLong(nazev, aDefault); }catch(Exception e){ e.printStackTrace(); return aDefault; }
    }
    public Long getPrefLong(@NonNull String nazev, Long aDefault){ return getPrefLong(prefs, nazev, aDefault); }

    /**
     * The default is passed through as its string form, so the result is always parsed by
     * FC.getNumeric, even when the key is absent.
     */
    public static Numeric getPrefNumeric(@NonNull SharedPreferences prefs, @NonNull String nazev, Numeric aDefault) {
        return  FC.getNumeric(getPref(prefs, nazev, aDefault.getStr()));
    }
    public Numeric getPrefNumeric(@NonNull String nazev, Numeric aDefault){ return getPrefNumeric(prefs, nazev, aDefault); }

    public static Boolean getPrefBollean(@NonNull SharedPreferences prefs, @NonNull String nazev, Boolean aDefault){
        try{ return prefs.getBoolean(nazev, aDefault); }catch(Exception e){ Log.e("ENTRY", "getPrefBollean:", e); return aDefault; }
    }
    public Boolean getPrefBollean(@NonNull String nazev, Boolean aDefault){
        return getPrefBollean(prefs, nazev, aDefault);
    }
    public static Boolean getPrefBollStr(@NonNull SharedPreferences prefs, @NonNull String nazev, Boolean aDefault){
        // A null default asks getString for null, and a null string returns the default unchanged.
        // Otherwise the default becomes "A" or "N" first, so an absent key is parsed the same way
        // as a stored value.
        try{ String str = prefs.getString(nazev, aDefault == null ? null : aDefault ? "A":"N"); return str != null ? FC.getBool(str):aDefault; }catch(Exception e){ Log.e("ENTRY", "getPrefBollStr:", e); return aDefault; }
    }
    public Boolean getPrefBollStr(@NonNull String nazev, Boolean aDefault){
        return getPrefBollStr(prefs, nazev, aDefault);
    }

    public void setAplikaceVerze(String ver) { setPref("aplikaceVerze", ver); }
    /**
     * Writes the currently stored version back, which persists "0" when no version has been saved
     * yet.
     */
    private void setAplikaceVerze() { setAplikaceVerze(getAplikaceVerze()); };

    public Boolean isAndroidPravaUloziste() {
        // Do Androidu 10 (Q) vcetne je potreba pravo ke cteni uloziste
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED : true;
    }


    private final ArrayList<ModulModel> listModulu;
    public ArrayList<ModulModel> getListModulu(){ return listModulu; }
    /**
     * Length counts every module plus three fixed entries, but only navigation modules are
     * written. Example: two modules, one of them navigation, gives length 5: home, login, offline
     * documents, that module's menu id, and one slot left at 0.
     */
    public int[] getListModuluId() {
        int[] list = new int[2 + 1 + listModulu.size()];

        list[0] = R.id.nav_domu;
        list[1] = R.id.nav_prihlaseni;
        list[2] = R.id.nav_doklady_off;
        int i = 2;
        for(ModulModel m : listModulu) {
            // i starts at 2, so the pre-increment writes the first module at index 3.
            if(m.isNavigace()) list[++i] = m.getIdMenu();
        }

        return list;
    }

    public String getDokumentyDir(){ return dokumentyDir; }

    public String getAplikaceVerze() { return getPref("aplikaceVerze", "0"); }
    public void aplikceKontrolaNoveVerze(Boolean jen_kontrola) {
        // Kontrola nove verze aplikace a pripadna instalace
        if(isAndroidPravaUloziste()) {
            FC.slozkaVytvorit(aplikaceDir);
            // The stored version is sent as the current one. The download target and prefs are
            // handed on, and jen_kontrola is passed through unchanged.
            jsKlient.stahnoutAplikaci(getAplikaceVerze(), aplikaceDir + "install.apk", prefs, jen_kontrola);
        }
    }

    /**
     * Upsert keyed by user, name and registration: an existing row is updated, otherwise a new one
     * is inserted. A blank key skips the database and returns false. The true result means only
     * that the statement ran without an exception.
     */
    public Boolean setNastav(@NonNull String uzivatel, @NonNull String nazev, String hodnota, @NonNull String registrace) {
        try{
            if(FC.je(uzivatel) && FC.je(nazev) && FC.je(registrace)){
                SQLRes res = null;
                ArrayList<SQLRes.SQLDataModel> sqlPole = new ArrayList<>();
                // One WHERE clause is shared by the existence check and the UPDATE, so both
                // address exactly the same row set.
                String podminka = " WHERE (uzivatel='" + uzivatel.replace("'", "''") + "') AND (nazev='" + nazev.replace("'", "''") + "') AND (registrace='" + registrace.replace("'", "''") + "')";
                res = QMain.query("SELECT * FROM nastav" + podminka);
                SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("uzivatel", uzivatel));
                SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("nazev", nazev));
                SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("registrace", registrace));
                SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("hodnota", hodnota));
                if(res.next()) QMain.execute(("UPDATE nastav SET " + SQLRes.getSQLColUpdate(SQLRes.getSQLColDef(sqlPole)) + podminka));
                else QMain.execute(("INSERT INTO nastav " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(sqlPole))));
                return true;
            }
        }catch (Exception e){
            Log.e("setNastav", e.getMessage());
        }

        return false;
    }
    /**
     * Returns vychozi when any key is blank, no row matches, or the query throws.
     */
    public String getNastav(@NonNull String uzivatel, @NonNull String nazev, @NonNull String registrace, String vychozi) {
        try{
            if(FC.je(uzivatel) && FC.je(nazev) && FC.je(registrace)){
                SQLRes res = QMain.query("SELECT hodnota FROM nastav WHERE (uzivatel='" + uzivatel.replace("'", "''") + "') AND (nazev='" + nazev.replace("'", "''") + "') AND (registrace='" + registrace.replace("'", "''") + "')");
                if(res.next()) return res.getNameStr("hodnota", vychozi);
            }
        }catch (Exception e){
            Log.e("getNastav", e.getMessage());
        }

        return vychozi;
    }

    /**
     * A blank modul returns an empty list without querying; nazev is passed as given.
     */
    public ArrayList<Form.FormNastav> formNastavPole(@NonNull String modul, @NonNull String nazev) {
        ArrayList<Form.FormNastav> list = new ArrayList<Form.FormNastav>();

        try {
            if(FC.je(modul)) {
                SQLRes res = QExt.query("/EMS/list/obecny", new Uri.Builder().appendQueryParameter("modul", modul).appendQueryParameter("nazev", nazev));
                while (res.next()) {
                    String nazevN = res.getNameStr("nazev", ""), hodnotaN = res.getNameStr("hodnota", "");
                    list.add(new Form.FormNastav(nazevN, hodnotaN));
                    // When the SPECIAL_PRO_SANELA setting is true, four extra labelled entries are
                    // appended right after it, with labels from string resources.
                    if(nazevN.equals("SPECIAL_PRO_SANELA")) {
                        if(FC.getBool(hodnotaN)) {
                            list.add(new Form.FormNastav("__crm_subjek_dodavatel", getString(R.string.popis_odberatel_velkoobchod)));
                            list.add(new Form.FormNastav("__crm_subjek_dodavatel_kontakt", getString(R.string.popis_odberatel_velkoobchod) + " - " + getString(R.string.popis_kontakt).toLowerCase()));
                            list.add(new Form.FormNastav("__crm_typ_prilezitosti", getString(R.string.popis_poptavka)));
                            list.add(new Form.FormNastav("__crm_zastupce", getString(R.string.popis_resitel)));
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e("formNastavPole", e.getMessage());
        }

        return list;
    }
    /**
     * Records a value for a form field's suggestion history. It runs only when force is set or the
     * historie_naseptavat preference is on, and it inserts only if the exact form, field and value
     * triple is not stored yet. True means a new row was inserted; a duplicate, blank input or
     * disabled history gives false.
     */
    public Boolean formUlozitHodnotyPole(@NonNull String formular, @NonNull String nazevPole, @NonNull String hodnotaPole, @NonNull String popisPole, boolean force) {
        try{
            if(FC.je(formular) && FC.je(nazevPole) && FC.je(hodnotaPole)) {
                if(force ? true:getPrefBollean("historie_naseptavat", false)) {
                    SQLRes q = QMain.query("SELECT * FROM formhod WHERE (formular='" + formular.replace("'", "''") + "') AND (nazev_pole='" + nazevPole.replace("'", "''") + "') AND (hodnota_pole='" + hodnotaPole.replace("'", "''") + "')");
                    if (!q.next()) {
                        ArrayList<SQLRes.SQLDataModel> sqlPole = new ArrayList<>();
                        SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("formular", formular));
                        SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("nazev_pole", nazevPole));
                        SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("hodnota_pole", hodnotaPole));
                        SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("popis_pole", popisPole));
                        QMain.execute(("INSERT INTO formhod " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(sqlPole))));
                        return true;
                    }
                }
            }
        }catch (Exception e){
            Log.e("formUlozitHodnotyPole", e.getMessage());
        }

        return false;
    }
    /**
     * Non-forced form, so the historie_naseptavat preference decides.
     */
    public Boolean formUlozitHodnotyPole(@NonNull String formular, @NonNull String nazevPole, @NonNull String hodnotaPole, @NonNull String popisPole) {
        return formUlozitHodnotyPole(formular, nazevPole, hodnotaPole, popisPole, false);
    }
    // Ulozeni hodnoty z AutoCompleteTextView a jeji doplneni do naseptavace
    public Boolean formUlozitHodnotyPole(@NonNull String formular, @NonNull String nazevPole, @NonNull AutoCompleteTextView autotext) {
        try{
            String txt = Form.getText(autotext);
            Boolean stav = formUlozitHodnotyPole(formular, nazevPole, txt, "");
            if(stav) {
                // An adapter of another class makes this cast throw; the exception is caught and
                // false is returned.
                AutoComplete a = (AutoComplete)autotext.getAdapter();
                if(a != null) a.addData(txt);
            }

            return stav;
        }catch (Exception e){
            Log.e("formUlozitHodnotyPole", e.getMessage());
        }

        return false;
    }
    // Varianta pro vicero hodnot - puvodni hodnoty pole se nahradi
    public Boolean formUlozitHodnotyPole(@NonNull String formular, @NonNull String nazevPole, @NonNull JSONArray hodnotyPole) {
        try{
            if(FC.je(formular) && FC.je(nazevPole) && hodnotyPole != null) {
                // Every stored value for this form field is deleted before the array is inserted,
                // so the array replaces the whole set.
                QMain.execute("DELETE FROM formhod WHERE (formular='" + formular.replace("'", "''") + "') AND (nazev_pole='" + nazevPole.replace("'", "''") + "')");

                for (int p = 0; p < hodnotyPole.length(); p++) {
                    JSONObject obj = hodnotyPole.getJSONObject(p);
                    if(obj != null) {
                        String hodnota = JSONKlient.getJSONString(obj, "hodnota", "");
                        // Entries with an empty or missing "hodnota" are skipped. There is no
                        // duplicate check here, so repeated values in the array are each inserted.
                        if(!hodnota.equals("")) {
                            ArrayList<SQLRes.SQLDataModel> sqlPole = new ArrayList<>();
                            SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("formular", formular));
                            SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("nazev_pole", nazevPole));
                            SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("hodnota_pole", hodnota));
                            SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("popis_pole", JSONKlient.getJSONString(obj, "popis", "")));
                            QMain.execute(("INSERT INTO formhod " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(sqlPole))));
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e("formUlozitHodnotyPole", e.getMessage());
        }

        return false;
    }
    public Boolean formSmazatHodnotyPole(@NonNull String formular, @NonNull String nazevPole, @NonNull String hodnotaPole) {
        try{
            if(FC.je(formular) && FC.je(nazevPole) && FC.je(hodnotaPole)) {
                // Removes only the row matching all three values; other values of the same field
                // stay.
                QMain.execute("DELETE FROM formhod WHERE (formular='" + formular.replace("'", "''") + "') AND (nazev_pole='" + nazevPole.replace("'", "''") + "') AND (hodnota_pole='" + hodnotaPole.replace("'", "''") + "')");
            }
        }catch (Exception e){
            Log.e("formSmazatHodnotyPole", e.getMessage());
        }

        return false;
    }

    public void setPrihlaseniView(View view){
        viewPrihlaseni = view;
    }
    public Boolean isPrihlasen(){ return prihlasen; }
    public String getPrihlasenUzivatel(){ return prihlasen_uzivatel; }
    public String getPrihlasenZavod(){ return prihlasen_zavod; }
    // Nastaveni je v minutach, vraci milisekundy
    public int getAutoOdhlaseni(){ int time = getPrefInt("auto_odhlaseni_time", 0); return time > 0 ? (time * 1000 * 60):time; }


    private String getString(final int resId) { return context.getString(resId); }

    /**
     * A blank ID opens an empty form prefilled with jsKlient's current server URL and port and the
     * default account. Otherwise the regzar row whose nazev equals ID is loaded, and if none
     * matches the defaults stay.
     */
    public void registraceDialog(final String ID) {
        try{
            String nazev = "", reg_server_url = jsKlient.getServerUrl(), server_uzivatel = "demo_user", server_heslo = "PASSWORD_PLACEHOLDER", zarizeni_id = "", zarizeni_nazev = "";
            int reg_server_port = jsKlient.getServerPort();
            boolean interni_certifikat = true;

            if(FC.je(ID)) {
                SQLRes res = QMain.query("SELECT * FROM regzar WHERE (nazev='" + ID.replace("'", "''") + "')");
                if (res.next()) {
                    nazev = res.getNameStr("nazev", "");
                    reg_server_url = res.getNameStr("server_url", "");
                    reg_server_port = res.getNameInteger("server_port");
                    server_uzivatel = res.getNameStr("server_uzivatel", "");
                    server_heslo = res.getNameStr("server_heslo", "");
                    zarizeni_id = res.getNameStr("zarizeni_id", "");
                    zarizeni_nazev = res.getNameStr("zarizeni_nazev", "");
                    // A stored row with no certificate flag counts as "A", the same as a new
                    // record.
                    interni_certifikat = FC.getBool(res.getNameStr("interni_certifikat", "A"));
                }
            }

            final Dialog dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.form_registrace);
            dialog.setTitle(R.string.registrace_zarizeni);

            final EditText etNazev = dialog.findViewById(R.id.pole_nazev);
            Form.maxLength(etNazev, 20);
            etNazev.setText(nazev);
            final EditText etServer = dialog.findViewById(R.id.pole_server_url);
            Form.maxLength(etServer, 255);
            etServer.setText(reg_server_url);
            final EditText etPort = dialog.findViewById(R.id.pole_server_port);
            // Prefixed with "" so the int is shown as text rather than being taken as a resource
            // id by setText.
            etPort.setText("" + reg_server_port);
            final EditText etServerUzivatel = dialog.findViewById(R.id.pole_server_uzivatel);
            Form.maxLength(etServerUzivatel, 50);
            etServerUzivatel.setText(server_uzivatel);
            final EditText etServerHeslo = dialog.findViewById(R.id.pole_server_heslo);
            etServerHeslo.setText(server_heslo);
            final Switch etInterniCertifikat = dialog.findViewById(R.id.pole_interni_certifikat);
            etInterniCertifikat.setChecked(interni_certifikat);
            final EditText etZarizeniNazev = dialog.findViewById(R.id.pole_zarizeni_nazev);
            Form.maxLength(etZarizeniNazev, 50);
            etZarizeniNazev.setText(zarizeni_nazev);
            final EditText etZarizeniId = dialog.findViewById(R.id.pole_zarizeni_id);
            Form.setText(etZarizeniId, zarizeni_id);
            Form.readOnly(etZarizeniId);
            LinearLayout poleZarizeniId = dialog.findViewById(R.id.box_zarizeni_id);
            // The device id stays in the form and is read back on submit, but its box is hidden
            // and the field is read-only.
            Form.hide(poleZarizeniId);

            Button buttonRegistrace = dialog.findViewById(R.id.button_registrace);
            buttonRegistrace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These locals shadow the outer values, so everything submitted comes from the
                    // fields as edited.
                    String nazev = Form.getText(etNazev), reg_server_url = Form.getText(etServer), server_uzivatel = Form.getText(etServerUzivatel), server_heslo = Form.getText(etServerHeslo), zarizeni_id = Form.getText(etZarizeniId), zarizeni_nazev = Form.getText(etZarizeniNazev);
                    int reg_server_port = Form.getInt(etPort);
                    boolean interni_certifikat = etInterniCertifikat.isChecked();

                    // Validation order is name, server, device name; the first failure shows an
                    // alert, focuses that field and stops.
                    if(FC.neni(nazev)) {
                        Alert.show(jsKlient.getString(R.string.registrace_chybny_nazev_popis));
                        Form.focus(etNazev); return;
                    }
                    if(FC.neni(reg_server_url)) {
                        Alert.show(jsKlient.getString(R.string.registrace_chybny_server));
                        Form.focus(etServer); return;
                    }

                    if(FC.neni(zarizeni_nazev)) {
                        Alert.show(jsKlient.getString(R.string.registrace_chybny_nazev_zarizeni));
                        Form.focus(etZarizeniNazev); return;
                    }

                    // Looks for another record with the same name, excluding the one being edited.
                    // For a null ID, String.valueOf gives "null", so no real record is excluded.
                    SQLRes cRes = QMain.query("SELECT * FROM regzar WHERE (nazev!='" + String.valueOf(ID).replace("'", "''") + "') AND (nazev='" + nazev.replace("'", "''") + "')");
                    if(cRes.next()) {
                        Alert.show(jsKlient.getString(R.string.registrace_nazev_existuje));
                        Form.focus(etNazev); return;
                    }

                    if(reg_server_url.toLowerCase().indexOf("http") < 0) {
                        reg_server_url = "https://" + reg_server_url.trim();
                        Form.setText(etServer, reg_server_url);
                    }

                    // The client is reconfigured with the entered values before the registrace
                    // task is created and run with this dialog and the original ID.
                    jsKlient.nastavit(reg_server_url, reg_server_port, server_uzivatel, server_heslo, zarizeni_id, interni_certifikat);
                    new registrace(dialog, ID).execute();
                }
            });

            ImageButton buttonSmazat = dialog.findViewById(R.id.button_smazat);
            // Deleting is offered only for an existing record; a new one hides the button.
            if (FC.je(ID)) {
                buttonSmazat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Confirm confirm = new Confirm(context);
                        confirm.yesClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The confirmation and the registration dialog are both closed
                                // before registraceSmazat runs.
                                confirm.close();
                                dialog.dismiss();
                                registraceSmazat(ID);
                            }
                        });
                        confirm.show(context.getString(R.string.opravdu_smazat));
                    }
                });
            } else buttonSmazat.setVisibility(View.GONE);

            final ImageButton buttonQRcode = dialog.findViewById(R.id.button_qrcode);
            final PopupMenu popupMenu = new PopupMenu(context, buttonQRcode);
            popupMenu.getMenu().add(getString(R.string.naskenovat_qrcode));
            popupMenu.getMenu().add(getString(R.string.vygenerovat_qrcode));
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String text = item.getTitle().toString();
                    // Menu items carry no ids, so the choice is matched by comparing the title
                    // with the same string resources used to add the items.
                    if(text.equals(getString(R.string.naskenovat_qrcode))) {
                        SkenKamera skenKamera = new SkenKamera(context);
                        // The scan result is applied to this open dialog once the camera reports
                        // it.
                        skenKamera.setAkceRun(() -> registraceNastavZQRCode(dialog, skenKamera.getVysledek()));
                        skenKamera.show(getString(R.string.naskenovat_qrcode_nastaveni));
                    } else if (text.equals(getString(R.string.vygenerovat_qrcode))) {
                        registraceNastavDoQRCode(dialog);
                    }
                    // Returning false marks the click as not consumed.
                    return false;
                }
            });
            buttonQRcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { popupMenu.show(); }
            });

            Button buttonZavrit = dialog.findViewById(R.id.button_zavrit);
            buttonZavrit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { dialog.dismiss(); }
            });

            dialog.show();
        }catch (Exception e){
            // A failure while building the dialog is only logged, so the dialog may simply not
            // appear.
            Log.e("registraceDialog", e.getMessage());
        }
    }


}
