/*
 * Runs one polling pass for notifications. run first copies the enabled flags from preferences
 * into the shared static type map. It then opens the local SQLite database and the server client
 * and, for each registered company, asks the server for pending events of the enabled types. Each
 * event is recorded in the local notifikace table with a validity window. Only events without a
 * still-valid record, and not already showing, are posted through Notifikace; the ids of all
 * events found are collected, and every other active notification is cancelled at the end.
 */
package com.example.entrymobile.HJ;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SQLRes;
import com.hj.commonlib.HJ.TabName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

//Akce spuštěná alarmem - načtení notifikací ze serveru a jejich zobrazení
public class NotifikaceAlarm {
    private Context context;
    /**
     * QMain queries the local database; QExt sends queries through jsKlient, which run points at
     * each registration's server in turn.
     */
    private SQL QMain = null;
    private SQL QExt = null;
    private JSONKlient jsKlient = null;
    private SharedPreferences sharedPreferences = null;
    /**
     * Set by nastaveni; run skips all work while it is false.
     */
    private boolean okNastaveni = false;
    /**
     * Static, so all instances share it, as do NotifyWorker and the static helpers. Keys are the
     * type ids the server returns in id_typ.
     */
    private static Map<Integer, Notifikace.NotifikaceModel> notifiList = new HashMap<>();
    /**
     * Log tag, equal to the unique work name that NotifyWorker cancels.
     */
    private String workManagerName = "ENTRYMobileNotify";

    public NotifikaceAlarm(Context context) {
        this.context = context;
        this.sharedPreferences = Entry.getSharePref(context);
        // genNotifiList puts new models into the shared map, which resets every povoleno flag to
        // false. run therefore calls povoleniNotifikace again before it reads the flags.
        genNotifiList();
    }

    public static Map<Integer, Notifikace.NotifikaceModel> getNotifiList() {
        // Fills the map lazily when no instance has been constructed yet.
        if (notifiList.size() == 0) {
            genNotifiList();
        }
        return notifiList;
    }

    // definice notifikací
    public static void genNotifiList() {
        // Each entry maps a type id to its enabling preference key and its idKlic; types 110 to
        // 130 share one text layout in run.
        notifiList.put(100, new Notifikace.NotifikaceModel("oznameni_pozadavky_na_obaly", "ENTRYMobileNotifypozadavky_obaly"));
        notifiList.put(110, new Notifikace.NotifikaceModel("oznameni_pomoc_typ_1", "ENTRYMobileNotifypomoc_typ_1"));
        notifiList.put(120, new Notifikace.NotifikaceModel("oznameni_pomoc_typ_2", "ENTRYMobileNotifypomoc_typ_2"));
        notifiList.put(130, new Notifikace.NotifikaceModel("oznameni_pomoc_typ_3", "ENTRYMobileNotifypomoc_typ_3"));
        notifiList.put(140, new Notifikace.NotifikaceModel("oznameni_pozadavky_na_material", "ENTRYMobileNotifypozadavky_material"));
        notifiList.put(150, new Notifikace.NotifikaceModel("oznameni_objednavky_vydane_k_podpisu", "ENTRYMobileNotifyobjednavky_vydane_k_podpisu"));
    }

    //vraci název v nastavení dle typu notifikace
    public static String getNotifiIDNastaveni(int idTyp) {
        // Returns null for a type that is not in the map.
        Map<Integer, Notifikace.NotifikaceModel> notifiList = getNotifiList();
        Notifikace.NotifikaceModel model = notifiList.get(idTyp);
        if (model != null) {
            return model.getIdNastaveni();
        } else {
            return null;
        }
    }

    //vraci název objektu dle typu notifikace
    public static String getNotifiIDKlic(int idTyp) {
        Map<Integer, Notifikace.NotifikaceModel> notifiList = getNotifiList();
        Notifikace.NotifikaceModel model = notifiList.get(idTyp);
        if (model != null) {
            return model.getIdKlic();
        } else {
            return null;
        }
    }

    //vraci zda je povoleno spouset-notifikace podle nastaveni
    public static boolean povoleniNotifikace(SharedPreferences sharedPreferences) {
        // Returns true when at least one type is enabled; a missing preference counts as disabled.
        // As a side effect it sets povoleno on every shared model. For example, with only
        // oznameni_pomoc_typ_2 set, just type 120 becomes enabled and the result is true.
        boolean okNotifi = false;
        Map<Integer, Notifikace.NotifikaceModel> notifiList = getNotifiList();
        for (Notifikace.NotifikaceModel notifikace : notifiList.values()) {
            boolean notifiOk = Entry.getPrefBollean(sharedPreferences, notifikace.getIdNastaveni(), false);
            if (notifiOk) {
                okNotifi = true;
                notifikace.setPovoleno(true);
            } else {
                notifikace.setPovoleno(false);
            }
        }
        return okNotifi;
    }

    // nastavení připojení k lokální databázi a k serveru
    private boolean nastaveni() {
        // The flag is cleared first, so a failure part way leaves okNastaveni false. A later run
        // then tries the setup again.
        okNastaveni = false;
        try {
            TabName tabName = new TabName();
            QMain = new SQL(context);
            QMain.setFamily("lite");
            QMain.tabName = tabName;
            QMain.setSQLiteConn(QMain.getDB(), "SQLITE_PASSWORD_PLACEHOLDER");

            jsKlient = new JSONKlient(context);
            QExt = new SQL(context);
            QExt.setJSON(jsKlient);
            QExt.tabName = tabName;
            // QMain and QExt share one TabName instance.
            okNastaveni = true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    //smaze neplatne registrace, ktere jsou starsi nez 3 dny
    private void notifiRegSmazatNeplatne() {
        // Removes rows whose validity ended more than three days ago or was never set. Rows that
        // expired more recently stay and are refreshed by notifiRegNacist.
        QMain.execute("DELETE FROM notifikace WHERE platnost<DATETIME('now', '-3 days') or platnost IS NULL");
    }

    //zdvojeni apostrofu pro vlozeni hodnoty do SQL retezce
    private static String sqlText(String value) {
        // Doubles single quotes so the value stays inside a quoted SQL literal, for example ab'c
        // becomes ab''c. Null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    //kontrola zda je notifikace zaregistrovaná
    //idreg: název registrace
    //idtyp: id typu notifikace
    //idklic: identifikátor dokladu
    private void notifiRegNacist(String idreg, int idtyp, String idklic, NotifiReg notifiReg) {
        // The defaults id 1 and ok false apply when no row is found or an error occurs.
        int id = 1;
        boolean ok = false;
        boolean exist = false;
        try {
            // platne is 'A' while platnost still lies in the future and 'N' once it has passed or
            // is null.
            SQLRes res = QMain.query("SELECT id, (CASE WHEN (platnost<DATETIME('now') or platnost IS NULL) THEN 'N' ELSE 'A' END) AS platne FROM notifikace WHERE id_registrace='" + sqlText(idreg) + "' AND typ='" + idtyp + "' AND klic='" + sqlText(idklic) + "'");
            if (res.next()) {
                exist = true;
                id = res.getNameInteger("id");
                ok = res.getNameBoolean("platne");
            }
            // A missing or expired row is written again with a new validity, and ok stays false so
            // the caller posts the notification. For example, a type 100 event seen at 10:00 is
            // valid until 10:01. A run at 10:00:30 gets reg true and skips it. A run at 10:02
            // refreshes the row and gets reg false again.
            if (!ok) {
                //zaregistruj
                int cas = idtyp == 150 ? 60 : 1; //u schvalovani navic dat hodinu
                ArrayList<SQLRes.SQLDataModel> data = new ArrayList<>();
                SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("id_registrace", idreg));
                SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("typ", idtyp));
                SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("klic", idklic));
                // The value is the SQL expression text, for example DATETIME('now', '+60 minutes')
                // for type 150 and '+1 minutes' for all other types.
                SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("platnost", "DATETIME('now', '+" + cas + " minutes')", true));
                if (exist) {
                    //aktualizace
                    QMain.execute("UPDATE notifikace set " + SQLRes.getSQLColUpdate(SQLRes.getSQLColDef(data)) + " WHERE (id='" + id + "')");
                } else {
                    //zalozeni
                    QMain.execute("INSERT INTO notifikace " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(data)));
                    // After an insert the new id is read back by the same three keys. If that
                    // finds nothing, id stays 1.
                    res = QMain.query("SELECT id FROM notifikace WHERE id_registrace='" + sqlText(idreg) + "' AND typ='" + idtyp + "' AND klic='" + sqlText(idklic) + "'");
                    if (res.next()) {
                        id = res.getNameInteger("id");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception returns id 1 with reg false, so the caller posts the event under
            // notification id 1.
            e.printStackTrace();
            id = 1;
            ok = false;
        }
        // Two results are returned through the caller's holder object, which is reused across
        // events.
        notifiReg.setId(id);
        notifiReg.setReg(ok);
    }

    //spuštěný instance notifikaci
    public void run() {
        try {
            //zaznam casu spusteni
            Entry.setPref(sharedPreferences, "alarm_start", System.currentTimeMillis() / 1000);
            boolean alarmPovoleny = NotifikaceAlarm.povoleniNotifikace(sharedPreferences);
            // The connections are opened only when at least one type is enabled. Once set up, they
            // stay open for later run calls on the same instance.
            if (!okNastaveni && alarmPovoleny) {
                nastaveni();
            }
            if (!okNastaveni || !alarmPovoleny) {
                return;
            }

            notifiRegSmazatNeplatne();
            //sestaveni seznamu aktivnich notifikaci - povolené v nastavení
            boolean jeNotifi = false;
            String id = "";
            // Builds a comma-separated list of enabled type ids, for example "100,140". The order
            // follows the HashMap's iteration.
            for (Integer idKey : NotifikaceAlarm.getNotifiList().keySet()) {
                Notifikace.NotifikaceModel notifikaceModel = NotifikaceAlarm.getNotifiList().get(idKey);
                if (notifikaceModel.isPovoleno()) {
                    id += (jeNotifi ? "," : "") + idKey;
                    if (!jeNotifi) {
                        jeNotifi = true;
                    }
                }
            }
            //zadnych aktivity notifikace
            if (id.equals("")) { return; }
            // vytvor zakladni parametry
            Uri.Builder uri = new Uri.Builder()
                    .appendQueryParameter("id", id);
            //zaznam navic zavody pro pozadavky na material
            String pozadavkyMaterial = Entry.getPref(sharedPreferences, "pozadavky_na_material_zavod", "");
            // The plant filter is sent under the name 140zavod, and only when the preference is
            // not empty.
            if (!pozadavkyMaterial.equals("")) {
                uri.appendQueryParameter("140zavod", pozadavkyMaterial);
            }
            // Collects the ids of every event the server still reports. closeAll keeps exactly
            // these.
            ArrayList<Integer> listNotifyReg = new ArrayList<>();
            // seznam instanci co jsou registrovany na server - musi byt zaplnene, aby tato aplikace parovala data
            String sql = "SELECT * FROM regzar WHERE (nazev!='') AND (zarizeni_id!='') AND (server_url!='') AND (entry_uzivatel!='')";
            SQLRes res = QMain.query(sql);
            while (res.next()) {
                try {
                    // nastaveni spojeni na webove sluzby
                    jsKlient.nastavit(res.getNameStr("server_url", ""), res.getNameInteger("server_port"), res.getNameStr("server_uzivatel", ""), res.getNameStr("server_heslo", ""), res.getNameStr("zarizeni_id", ""), FC.getBool(res.getNameStr("interni_certifikat", "A")));
                    // nastaveni DB ENTRY pro uzivatele za ktereho bude aplikace registrovana
                    jsKlient.setPrihlasenDB(res.getNameStr("entry_db", ""));
                    // The company name is the id_registrace key in the local table and the idreg
                    // extra on the open intent.
                    String companyName = res.getNameStr("nazev", "");
                    // registruj
                    if (!companyName.equals("")) {
                        // Each registration gets its own copy of the base parameters plus its
                        // own user and db pair.
                        Uri.Builder uriReg = uri.build().buildUpon();
                        uriReg.appendQueryParameter("user", res.getNameStr("entry_uzivatel", "")).appendQueryParameter("db",  res.getNameStr("entry_db", ""));
                        SQLRes resNotifi = QExt.query("/EMS/notifikace", uriReg);
                        // If the server answer is not OK, none of this registration's ids reach
                        // the list, so closeAll cancels its notifications.
                        if (resNotifi.isOk()) {
                            Notifikace notifikace = new Notifikace(context);
                            NotifiReg notifiReg = new NotifiReg();
                            while (resNotifi.next()) {
                                int id_typ = resNotifi.getNameInteger("id_typ");
                                // An event without sys_klic is keyed as "1".
                                String id_klic = resNotifi.getNameStr("sys_klic", "1");
                                Notifikace.NotifikaceModel notifikaceModel = NotifikaceAlarm.getNotifiList().get(id_typ);

                                //zaregistrovat je-li povolen alarm
                                if (notifikaceModel != null && notifikaceModel.isPovoleno()) {
                                    notifiRegNacist(companyName, id_typ, id_klic, notifiReg);
                                    int notifiId = notifiReg.getId();
                                    // The id is kept whether or not it is posted now, so
                                    // notifications for events that are still pending survive
                                    // closeAll.
                                    listNotifyReg.add(notifiId);
                                    if (!notifiReg.isReg()) {
                                        //zobrazit neregistrovane, pokud jiz nejsou vytazene
                                        if (!Notifikace.isNotifikace(context, notifiId)) {
                                            // The title lookup gets the name nastav_oznameni_ plus
                                            // the type. As fallback it gets the server's nazev or,
                                            // without that, the menu_oznameni string.
                                            String notifiTitulek = FC.getStringName(context, Notifikace.notifiNazevPref + id_typ, resNotifi.getNameStr("nazev", context.getString(R.string.menu_oznameni)));
                                            // sestaveni textu notifikace
                                            String notifiText = "";
                                            // The text layout depends on the type: 100, 110 to
                                            // 130, 140, and 150. Any other type shows only popis.
                                            if (id_typ == 100) {
                                                notifiText = context.getString(R.string.popis_zavod) + ": " + resNotifi.getNameStr("text_1", "") + "\n" +
                                                        context.getString(R.string.popis_material) + ": " + resNotifi.getNameStr("text_2", "") + "\n" +
                                                        context.getString(R.string.popis_mnozstvi) + ": " + resNotifi.getNameNumeric("hodnota_1").numStrFormat();
                                            } else if (id_typ >= 110 && id_typ <= 130) {
                                                notifiText = resNotifi.getNameStr("popis", "") + " " + context.getString(R.string.pomoc_potrebuje_pomoc) + " " + resNotifi.getNameStr("text_1","") + "\n" +
                                                        context.getString(R.string.popis_zakazka) + ": " + resNotifi.getNameStr("text_2", "") + "\n" +
                                                        context.getString(R.string.popis_operace) + ": " + resNotifi.getNameStr("text_3", "") + "\n" +
                                                        context.getString(R.string.popis_start) + ": " + resNotifi.getNameStr("datum_1", "");
                                            } else if (id_typ == 140) {
                                                notifiText = context.getString(R.string.popis_zavod) + ": " + resNotifi.getNameStr("text_1", "") + " / " + resNotifi.getNameStr("popis", "") + "\n" +
                                                        context.getString(R.string.popis_pozadovany_termin) + ": " + resNotifi.getNameStr("datum_1", "") + " " + resNotifi.getNameStr("text_2", "") + "\n" +
                                                        context.getString(R.string.popis_prijmovy_sklad) + ": " + resNotifi.getNameStr("text_3", "") + ", " + context.getString(R.string.popis_vydejovy_sklad) + ": " + resNotifi.getNameStr("text_4", "");
                                            } else if (id_typ == 150) {
                                                // Type 150 replaces the looked-up title with one
                                                // built from the order key in sys_klic.
                                                notifiTitulek = context.getString(R.string.popis_objednavka_vydana) + " " + resNotifi.getNameStr("sys_klic", "") + " " + context.getString(R.string.popis_k_podpisu).toLowerCase();
                                                notifiText = resNotifi.getNameStr("popis", "");
                                            } else {
                                                notifiText = resNotifi.getNameStr("popis", "");
                                            }
                                            // odeslat notifikaci
                                            notifikace.odeslatNotifikaci(companyName, notifiId, id_typ, notifiTitulek, notifiText, id_klic);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // chyba u jedne registrace nezastavi zpracovani ostatnich
                    Log.e(workManagerName, e.getMessage());
                    e.printStackTrace();
                }
            }

            //uzavrit notifikace ktere nejsou uvezene v notifikacnich registracich
            Notifikace.closeAll(context, listNotifyReg);
        } catch (Exception e) {
            Log.e(workManagerName, e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Holds the local row id and whether a valid registration already existed. Its defaults match
     * those in notifiRegNacist.
     */
    private class NotifiReg {
        private int id = 1;
        private boolean reg = false;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public boolean isReg() {
            return reg;
        }

        public void setReg(boolean reg) {
            this.reg = reg;
        }
    }
}
