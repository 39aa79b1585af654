/*
 * Keeps device registrations (server address, port, credentials, device id and name, certificate
 * flag) in the local tables regzar and regzaru, and uses them to set up the JSON client and the
 * login screen. Saving or selecting a registration stores its name as the default in preferences,
 * and registraceVychozi later reads that default back. Login, logout and the database-picker
 * dialog clear the rights object before starting their tasks. The picker either logs in with the
 * chosen database or, when there is no user, selects the database offline. Every step catches its
 * own exceptions, logs them and returns false instead of throwing.
 */
package com.example.entrymobile.HJ;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.BarCode;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.List;

public class Entry {
    private Context context = null;
    private JSONKlient jsKlient = null;
    private SQL QMain = null;
    private SQL QExt = null;
    /**
     * Login view whose fields registraceVybrat fills; it may be null, and every use checks for
     * that first.
     */
    private View viewPrihlaseni = null;
    private Boolean prihlasen;
    private String prihlasen_uzivatel;
    private String prihlasen_cele_jmeno;
    /**
     * Rights checked before production moves; prihlaseni and odhlaseni reset it before their tasks
     * run.
     */
    public final Prava prava;

    /**
     * Quotes a value as an SQL string literal for the concatenated statements below;
     * String.valueOf turns a null argument into the text null, so null is quoted as 'null' rather
     * than failing.
     */
    private static String sqlText(String hodnota) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(hodnota));
    }

    /**
     * Reads the registration dialog and writes one regzar row, updating when nazevOriginal names
     * an existing row and inserting otherwise; returns true only if the SQL finished without an
     * exception.
     */
    public Boolean registraceUlozit(Dialog dialog, String nazevOriginal) {
        Boolean ret = false;

        try {
            EditText edtNazev = dialog.findViewById(R.id.pole_nazev);
            EditText edtServerUrl = dialog.findViewById(R.id.pole_server_url);
            EditText edtServerPort = dialog.findViewById(R.id.pole_server_port);
            EditText edtServerUsr = dialog.findViewById(R.id.pole_server_uzivatel);
            EditText edtServerPsw = dialog.findViewById(R.id.pole_server_heslo);
            EditText edtZarizeniNaz = dialog.findViewById(R.id.pole_zarizeni_nazev);
            EditText edtZarizeniID = dialog.findViewById(R.id.pole_zarizeni_id);
            Switch edtSecureCert = dialog.findViewById(R.id.pole_interni_certifikat);

            String nazev = Form.getText(edtNazev);
            String server_url = Form.getText(edtServerUrl);
            int server_port = Form.getInt(edtServerPort);
            String server_uzivatel = Form.getText(edtServerUsr);
            String server_heslo = Form.getText(edtServerPsw);
            String zarizeni_id = Form.getText(edtZarizeniID);
            String zarizeni_nazev = Form.getText(edtZarizeniNaz);
            Boolean interni_certifikat = edtSecureCert.isChecked();

            List<SQLRes.SQLDataModel> data = new ArrayList<>();
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("nazev", nazev));
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("server_url", server_url));
            // The port is stored as text, so a value of 8081 becomes the string "8081".
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("server_port", server_port + ""));
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("server_uzivatel", server_uzivatel));
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("server_heslo", server_heslo));
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("zarizeni_id", zarizeni_id));
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("zarizeni_nazev", zarizeni_nazev));
            // The certificate switch is stored as A or N; registraceVybrat reads it back with A as
            // the default.
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("interni_certifikat", interni_certifikat ? "A" : "N"));

            Boolean update = false;
            // Update is chosen only when FC.je accepts nazevOriginal and a row with that name
            // still exists; a new registration, or one deleted in the meantime, falls through to
            // INSERT.
            if (FC.je(nazevOriginal))
                update = QMain.query("SELECT * FROM regzar WHERE (nazev=" + sqlText(nazevOriginal) + ")").next();

            if (update) {
                QMain.execute("UPDATE regzar set " + SQLRes.getSQLColUpdate(SQLRes.getSQLColDef(data)) + " WHERE (nazev=" + sqlText(nazevOriginal) + ")");
                // A renamed registration keeps its notifications by moving id_registrace from the
                // old name to the new one, and the new name becomes the stored default.
                QMain.execute("UPDATE notifikace set id_registrace=" + sqlText(nazev) + " WHERE (id_registrace=" + sqlText(nazevOriginal) + ")");
                registraceSetID(nazev);
                ret = true;
            } else {
                QMain.execute("INSERT INTO regzar " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(data)));
                registraceSetID(nazev);
                ret = true;
            }

        } catch (Exception e) {
            Log.e("registraceUlozit", e.getMessage());
        }
        return ret;
    }

    /**
     * Stores login details on a registration, skipping null arguments so that a call passing only
     * db changes just entry_db. The password is encoded with FC.kodovatHeslo when sifrovatHeslo is
     * true and blanked when it is false. The call then makes sure regzaru has a row for the
     * registration and user pair, for the user autocomplete.
     */
    public Boolean registraceUlozitPrihlaseni(String idRegistrace, String uzivatel, String heslo, String db, Boolean sifrovatHeslo) {
        Boolean ret = false;

        try {
            if (FC.je(idRegistrace)) {
                List<SQLRes.SQLDataModel> data = new ArrayList<>();
                if (uzivatel != null)
                    SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("entry_uzivatel", uzivatel));
                if ((sifrovatHeslo != null) && (heslo != null))
                    SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("entry_heslo", sifrovatHeslo ? FC.kodovatHeslo(heslo) : ""));
                if (db != null)
                    SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("entry_db", db));
                QMain.execute("UPDATE regzar set " + SQLRes.getSQLColUpdate(SQLRes.getSQLColDef(data)) + " WHERE (nazev=" + sqlText(idRegistrace) + ")");
                // The pair check uses sqlText, so a null user is compared with the text 'null'.
                Boolean exist = QMain.query("SELECT * FROM regzaru WHERE (nazev=" + sqlText(idRegistrace) + ") AND (entry_uzivatel=" + sqlText(uzivatel) + ")").next();
                if (!exist) {
                    List<SQLRes.SQLDataModel> dataU = new ArrayList<>();
                    SQLRes.SQLDataModel.set(dataU, new SQLRes.SQLDataModel("entry_uzivatel", uzivatel));
                    SQLRes.SQLDataModel.set(dataU, new SQLRes.SQLDataModel("nazev", idRegistrace));
                    QMain.execute("INSERT INTO regzaru " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(dataU)));
                }
                ret = true;
            }
        } catch (Exception e) {
            Log.e("registraceUlozit", e.getMessage());
        }
        return ret;
    }

    /**
     * Deletes the registration, its user rows and its notifications, then lets registraceVychozi
     * pick a registration that still exists.
     */
    public Boolean registraceSmazat(String nazev) {
        Boolean ret = false;
        try {
            QMain.execute("DELETE FROM regzar WHERE (nazev=" + sqlText(nazev) + ")");
            QMain.execute("DELETE FROM regzaru WHERE (nazev=" + sqlText(nazev) + ")");
            QMain.execute("DELETE FROM notifikace WHERE (id_registrace=" + sqlText(nazev) + ")");
            registraceVychozi();
            ret = true;
        } catch (Exception ex) {
            Log.e("registraceSmazat", ex.getMessage());
        }
        return ret;
    }

    /**
     * Loads registration nazev into the JSON client (URL, port, server login, device id,
     * certificate flag, database) and makes it the default. When a login view is attached, it
     * fills the user, decoded password and connection fields there. A missing row only moves focus
     * to the user field, and the call still returns true.
     */
    public Boolean registraceVybrat(String nazev) {
        Boolean ret = false;

        try {

            AutoCompleteTextView edtUzivatel = null;
            EditText edtHeslo = null;
            EditText edtSpojeni = null;
            CheckBox chbPamatovat = null;
            if (viewPrihlaseni != null) {
                edtUzivatel = viewPrihlaseni.findViewById(R.id.pole_uzivatel);
                edtHeslo = viewPrihlaseni.findViewById(R.id.pole_heslo);
                edtSpojeni = viewPrihlaseni.findViewById(R.id.pole_spojeni);
                chbPamatovat = viewPrihlaseni.findViewById(R.id.checkBox_pamatovat);
            }
            if (FC.je(nazev)) {
                SQLRes rsRegistrace = QMain.query("SELECT * FROM regzar WHERE (nazev=" + sqlText(nazev) + ")");
                if (rsRegistrace.next()) {
                    registraceSetID(rsRegistrace.getNameStr("nazev", ""));
                    jsKlient.nastavit(rsRegistrace.getNameStr("server_url", ""), rsRegistrace.getNameInteger("server_port"), rsRegistrace.getNameStr("server_uzivatel", ""), rsRegistrace.getNameStr("server_heslo", ""), rsRegistrace.getNameStr("zarizeni_id", ""), FC.getBool(rsRegistrace.getNameStr("interni_certifikat", "A")));
                    jsKlient.setPrihlasenDB(rsRegistrace.getNameStr("entry_db", ""));
                    if (viewPrihlaseni != null) {
                        if (edtUzivatel != null) {
                            Form.setText(edtUzivatel, rsRegistrace.getNameStr("entry_uzivatel", ""));
                            this.listAutoCompletePrihlaseniUzivatel(edtUzivatel, nazev);
                        }
                        if (edtHeslo != null)
                            Form.setText(edtHeslo, FC.dekodovatHeslo(rsRegistrace.getNameStr("entry_heslo", "")));
                        // If the password field passes FC.je, remember is ticked and focus jumps
                        // to the login button so one tap logs in; otherwise the user field gets
                        // focus.
                        if ((edtHeslo != null) && FC.je(edtHeslo)) {
                            if (chbPamatovat != null)
                                chbPamatovat.setChecked(true);
                            Form.focus(viewPrihlaseni.findViewById(R.id.button_prihlasit));
                        } else if (edtUzivatel != null)
                            Form.focus(edtUzivatel);
                        if (edtSpojeni != null)
                            Form.setText(edtSpojeni, nazev);
                    }
                } else {
                    if (edtUzivatel != null)
                        Form.focus(edtUzivatel);
                }
            }
            ret = true;
        } catch (Exception e) {
            Log.e("registraceUlozit", e.getMessage());
        }
        return ret;
    }

    /**
     * Selects the stored default registration if its row still exists; otherwise it takes the
     * alphabetically first one. Returns false when the table is empty or a query fails.
     */
    public Boolean registraceVychozi() {
        Boolean ret = false;

        try {
            SQLRes rsRegistrace;
            String nazev = registraceGetID();
            if (FC.je(nazev)) {
                rsRegistrace = QMain.query("SELECT * FROM regzar WHERE (nazev=" + sqlText(nazev) + ")");
                if (rsRegistrace.next())
                    return this.registraceVybrat(rsRegistrace.getNameStr("nazev", ""));
            }
            rsRegistrace = QMain.query("SELECT * FROM regzar ORDER BY nazev ASC LIMIT 1");
            if (rsRegistrace.next())
                return this.registraceVybrat(rsRegistrace.getNameStr("nazev", ""));
        } catch (Exception e) {
            Log.e("registraceVychozi", e.getMessage());
        }
        return ret;
    }

    public String registraceGetID() {
        return getPref("reg_vychozi", "");
    }

    /**
     * Combines the registration name with the selected database, for example reg1 and db2 give
     * reg1|db2, and an empty database gives reg1 alone.
     */
    public String registraceGetIDDB() {
        return registraceGetID() + (!getVyberDB().isEmpty() ? "|" + getVyberDB() : "");
    }

    public void registraceSetID(String nazev) {
        setPref("reg_vychozi", nazev);
    }

    /**
     * Fills the dialog from QR text in the form NAME#x&ADR#x&PORT#x&USR#x&PSW#x&, the same layout
     * registraceNastavDoQRCode produces; a missing PORT falls back to 8081.
     */
    private void registraceNastavZQRCode(Dialog dialog, String dataQRCode) {
        try {
            if (FC.je(dataQRCode)) {
                EditText edtNazev = dialog.findViewById(R.id.pole_nazev);
                EditText edtServerUrl = dialog.findViewById(R.id.pole_server_url);
                EditText edtServerPort = dialog.findViewById(R.id.pole_server_port);
                EditText edtServerUsr = dialog.findViewById(R.id.pole_server_uzivatel);
                EditText edtServerPsw = dialog.findViewById(R.id.pole_server_heslo);

                Form.setText(edtNazev, FC.najitText(dataQRCode, "NAME#", "&", ""));
                Form.setText(edtServerUrl, FC.najitText(dataQRCode, "ADR#", "&", ""));
                Form.setText(edtServerPort, FC.najitText(dataQRCode, "PORT#", "&", "8081"));
                Form.setText(edtServerUsr, FC.najitText(dataQRCode, "USR#", "&", ""));
                Form.setText(edtServerPsw, FC.najitText(dataQRCode, "PSW#", "&", ""));

                // nastavit focus
                Form.focus((EditText) dialog.findViewById(R.id.pole_zarizeni_nazev));

                Alert.toast(this.getString(R.string.nacteno));
            }

        } catch (Exception e) {
            Log.e("registraceZQRCode", e.getMessage());
        }
    }

    /**
     * Builds the same key#value& text from the current dialog fields and shows it as a QR code
     * dialog, password included.
     */
    private void registraceNastavDoQRCode(Dialog dialog) {
        try {
            EditText edtNazev = dialog.findViewById(R.id.pole_nazev);
            EditText edtServerUrl = dialog.findViewById(R.id.pole_server_url);
            EditText edtServerPort = dialog.findViewById(R.id.pole_server_port);
            EditText edtServerUsr = dialog.findViewById(R.id.pole_server_uzivatel);
            EditText edtServerPsw = dialog.findViewById(R.id.pole_server_heslo);

            String nazev = "NAME#" + Form.getText(edtNazev) + "&";
            nazev += "ADR#" + Form.getText(edtServerUrl) + "&";
            nazev += "PORT#" + Form.getText(edtServerPort) + "&";
            nazev += "USR#" + Form.getText(edtServerUsr) + "&";
            nazev += "PSW#" + Form.getText(edtServerPsw) + "&";

            BarCode barCode = new BarCode(context);
            barCode.genQRCodeDialog(nazev);

        } catch (Exception e) {
            Log.e("registraceZQRCode", e.getMessage());
        }
    }

    /**
     * Rights are cleared before the login task starts, so nothing granted to the previous user
     * survives into the new session.
     */
    public void prihlaseni(String uzivatel, String heslo, String db, Boolean pamatovat) {
        prava.reset();
        new prihlaseni(uzivatel, heslo, db, pamatovat).execute(new String[0]);
    }

    /**
     * Remember-database choice is saved per registration under key prihlaseni_vyber_db as A or N;
     * getPamatovatVyberDB treats any value other than A as false.
     */
    public void setPamatovatVyberDB(boolean pamatovat) {
        setNastav("*", "prihlaseni_vyber_db", pamatovat ? "A" : "N", registraceGetID());
    }

    public boolean getPamatovatVyberDB() {
        return getNastav("*", "prihlaseni_vyber_db", registraceGetID(), "N").equals("A");
    }

    public String getVyberDB() {
        return jsKlient.getPrihlasenDB();
    }

    /**
     * Shows a dialog listing the server databases for this device and user. Tapping one either
     * logs in with that database or, when uzivatel is empty, selects it offline and then runs run.
     * The dialog opens only after the list query succeeds. uzivatel must not be null.
     */
    public void prihlaseniVyberDB(Context context, String uzivatel, String heslo, Boolean pamatovat, Runnable run) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.vyber_db_dialog);
        dialog.setTitle(getString(R.string.vyber_databaze));

        // stav přihlášení před výběrem, po výběru databáze se nastaví na true
        Boolean[] zachovatPrihlaseni = {isPrihlasen()};
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // zavření bez výběru databáze zruší nové přihlášení
                if (!zachovatPrihlaseni[0] && Entry.this.isPrihlasen())
                    Entry.this.odhlaseni();
            }
        });

        SwitchCompat swPamatovatVyber = dialog.findViewById(R.id.pamatovat_vyber);
        // In offline mode the switch is forced on and locked, so an offline choice is always
        // remembered.
        swPamatovatVyber.setChecked(getPamatovatVyberDB() || uzivatel.isEmpty());
        swPamatovatVyber.setEnabled(!uzivatel.isEmpty());

        RecyclerView lstDatabaze = dialog.findViewById(R.id.list);
        lstDatabaze.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(lstDatabaze,
                new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                if (model != null) {
                    // The dialog is closed and the flag set before any request starts, so the
                    // following task runs without the dialog.
                    dialog.dismiss();
                    zachovatPrihlaseni[0] = true;
                    Entry.this.setPamatovatVyberDB(swPamatovatVyber.isChecked());
                    if (uzivatel.isEmpty()) {
                        // off-line výběr databáze bez přihlášení uživatele
                        Entry.this.QExt.queryTask("/EMS/seznamdb",
                                new Uri.Builder().appendQueryParameter("dvc", Entry.this.jsKlient.getZarizeniID())
                                        .appendQueryParameter("usr", "inventura").appendQueryParameter("dbid", model.getId()),
                                res -> {
                                    if (res.isOk()) {
                                        Entry.this.jsKlient.setPrihlasenDB(model.getId());
                                        Entry.this.registraceUlozitPrihlaseni(Entry.this.registraceGetID(), null, null, Entry.this.getVyberDB(), null);
                                    }
                                    // run is called whether or not the reply was successful.
                                    if (run != null)
                                        run.run();
                                }, new com.hj.commonlib.HJ.Progress(context));
                    } else
                        Entry.this.prihlaseni(uzivatel, heslo, model.getId(), pamatovat);
                }
            }

            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
            }
        }));

        // The list request uses * as the user when offline. Each result row becomes an item of id,
        // name and description, and the item id is later used as the database id.
        QExt.queryTask("/EMS/seznamdb",
                new Uri.Builder().appendQueryParameter("dvc", jsKlient.getZarizeniID())
                        .appendQueryParameter("usr", uzivatel.isEmpty() ? "*" : uzivatel),
                res -> {
                    if (res.isOk()) {
                        List<RecyclerAdapter.DataModel> list = new ArrayList<>();
                        while (res.next())
                            list.add(new RecyclerAdapter.DataModel(res.getNameStr("id", ""), res.getNameStr("nazev", ""), res.getNameStr("popis", "")));
                        RecyclerAdapter.setAdapter(lstDatabaze, R.layout.list_item_5, list);
                        dialog.show();
                    }
                }, new com.hj.commonlib.HJ.Progress(context));
    }

    public void prihlaseniVyberDB(Context context, String uzivatel, String heslo, Boolean pamatovat) {
        prihlaseniVyberDB(context, uzivatel, heslo, pamatovat, null);
    }

    /**
     * Offline variant: it passes an empty user and password, which disables remembering the login
     * and switches to the offline branch.
     */
    public void prihlaseniVyberDBOffLine(Context context, Runnable run) {
        prihlaseniVyberDB(context, "", "", null, run);
    }

    /**
     * Local login state and rights are cleared at once, before the logout task starts, so
     * isPrihlasen reports false immediately.
     */
    public void odhlaseni() {
        prihlasen = false;
        prihlasen_uzivatel = "";
        prihlasen_cele_jmeno = "";
        prava.reset();
        new odhlaseni(null).execute(new String[0]);
    }

    /**
     * Runs a production location move only for a logged-in user whose rights allow editing the
     * nav_vyroba_zmena_umisteni entry; otherwise it shows an access-denied alert. Both codes are
     * upper-cased, so kodu and koddo must not be null.
     */
    public void vyrobaZmenaUmisteni(View view, Boolean slouceniKP, String kodu, String koddo, String poznamka) {
        if (isPrihlasen() && prava.getMenu(R.id.nav_vyroba_zmena_umisteni).getUpravit())
            new vyrobaZmenaUmisteni(view, slouceniKP, kodu.toUpperCase(), koddo.toUpperCase(), poznamka).execute(new String[0]);
        else
            Alert.show(getString(R.string.nemate_povoleny_pristup));
    }

    /**
     * Same permission gate as above, but only the warehouse and warehouse-place codes are
     * upper-cased. The position codes are passed unchanged.
     */
    public void vyrobaZmenaUmisteni(View view, String kod_sklad, String kod_skladest, String kod_pozice_z, boolean slouceni_kp, String kod_pozice_do) {
        if (isPrihlasen() && prava.getMenu(R.id.nav_vyroba_zmena_umisteni).getUpravit())
            new vyrobaZmenaUmisteni(view, kod_sklad.toUpperCase(), kod_skladest.toUpperCase(), kod_pozice_z, slouceni_kp, kod_pozice_do).execute(new String[0]);
        else
            Alert.show(getString(R.string.nemate_povoleny_pristup));
    }

}
