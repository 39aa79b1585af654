/*
 * Acts as the HTTPS client for a JSON server and keeps the device and login session that the
 * server needs. dotaz builds each URL from getServerUrlPort plus an AKCE_* path and sends a GET or
 * form-encoded POST with Basic auth and WebView cookies. It returns the body text, or "" on
 * failure. getJSONStatus and getJSONData split that text into a status envelope and its "data"
 * object. The wrappers fill JSONStatus, OperaceVysledek, DbQueryRes, the rights list or the
 * version info from those parts. The device must be registered first (dotazRegistrace, then
 * confirmation) so that zarizeni_id is set, because login, logout, rights and operations all check
 * it. Two AsyncTask classes stream a document or an APK to a file while showing progress.
 */
package com.hj.commonlib.HJ;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;

import com.hj.commonlib.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * dotaz does blocking network I/O, so on Android it, and every dotaz* wrapper that calls it, must
 * run off the main thread. Only the two download classes move their own work to a background
 * thread.
 */
public class JSONKlient {
    /**
     * Resolves string resources for messages. The download tasks use it for dialog texts.
     */
    private Context context = null;
    private String server_url = "";
    /**
     * getServerUrlPort leaves the port out when this is 0 or negative.
     */
    private int server_port = 8081;
    /**
     * When FC.je accepts this value, dotaz and both download tasks send it with server_heslo as an
     * HTTP Basic Authorization header.
     */
    private String server_uzivatel = "";
    private String server_heslo = "";
    private SSLContext sslContext = null;
    private boolean interniCertifikat = true;

    /**
     * Device id taken from the registration response. Many dotaz* methods refuse to contact the
     * server while FC.je rejects it.
     */
    private String zarizeni_id = "";
    /**
     * One-time code from registration. dotazRegistracePotvrzeni sends it and clears it whether
     * confirmation succeeds or fails.
     */
    private String zarizeni_code = "";
    private final String zarizeni_nazev = "";

    /**
     * Set true only by a dotazPrihlaseni call that returns status 0. Cleared at the start of every
     * login attempt, by logout and by a failed dotazPrihlaseniInfo.
     */
    private Boolean prihlasen = false;
    private String prihlasen_uzivatel = "";
    /**
     * Keeps the trimmed password as it was entered, not hashed, so that dotazPrihlaseni() can log
     * in again with the same values.
     */
    private String prihlasen_heslo = "";
    /**
     * Database id sent as "dbid". dotaz also reads it for inventory requests made while nobody is
     * logged in.
     */
    private String prihlasen_db = "";
    private String verApp = "";//verze aplikace

    private final String vysledekDotazu = "";
    /**
     * Filled by dotazVerze. It keeps its last values when a version request fails.
     */
    private final JSONVerzeData JSONVerze = new JSONVerzeData();
    /**
     * Replaced as a whole by dotazPrava. Emptied at the start of login, logout and every rights
     * query.
     */
    private ArrayList<JSONPravaData> pravaPole = new ArrayList<>();

        public String getZarizeniNazev() {
            return this.zarizeni_nazev;
        }

    /**
     * Result of dotazPrihlaseni. prihlasen is returned for status 0, vyberDB for status 825, and
     * neprihlasen for every other status or for a missing device id.
     */
    public enum PrihlaseniRes {
        neprihlasen,
        vyberDB,
        prihlasen
    }

    /**
     * Paths only. dotaz appends them to getServerUrlPort, so each must start with "/", and it adds
     * query parameters itself from the Uri.Builder.
     */
    public static final String AKCE_STAV_ZASOB = "/EMS/sklad/stavzasob";
    public static final String AKCE_STAV_ZASOB_POHYBY = "/EMS/sklad/pohyby";
    public static final String AKCE_STAV_ZASOB_CENY = "/EMS/sklad/prodejniceny";
    public static final String AKCE_PRIJEMKY = "/EMS/prijemky";
    public static final String AKCE_VYDEJKY = "/EMS/vydejky";
    public static final String AKCE_LIST_OBECNY = "/EMS/list/obecny";
    public static final String AKCE_DOKUMENTY = "/EMS/dokumenty";
    public static final String AKCE_ADRESAR_FIRMY = "/EMS/adresar/firmy";
    public static final String AKCE_PRISTUPOVA_PRAVA = "/EMS/V1/acces/list";
    public static final String AKCE_REGISTRACE = "/EMS/devicereg";
    public static final String AKCE_REGISTRACE_CHANGE = "/EMS/devicechange";
    public static final String AKCE_REGISTRACE_POTVRZ = "/EMS/confirm";
    public static final String AKCE_REGISTRACE_STATUS = "/EMS/devicestatus";
    public static final String AKCE_PRIHLASENI = "/EMS/login";
    public static final String AKCE_PRIHLASENI_INFO = "/EMS/logininfo";
    public static final String AKCE_ODHLASENI = "/EMS/logout";
    public static final String AKCE_VERZE = "/EMS/version";
    public static final String AKCE_NOTIFIKACE = "/EMS/notifikace";
    public static final String AKCE_AKTUALIZACE_APK = "/EMS/apk/aktualizace";
    public static final String AKCE_MANAZER_TOP_POL = "/EMS/manazer/toppolozky";
    public static final String AKCE_MANAZER_TOP_PROD = "/EMS/manazer/topprodeje";
    public static final String AKCE_MANAZER_TOP_NAK = "/EMS/manazer/topnakupy";
    public static final String AKCE_MANAZER_OBJ_DOSLE = "/EMS/manazer/objednavkydosle";
    public static final String AKCE_MANAZER_POHL_ZAVAZ_POSPL = "/EMS/manazer/pohledzavazsplat";
    public static final String AKCE_MANAZER_NEVYKRYTE_OBJ_DOSLE = "/EMS/manazer/nevykryteobjednavkydosle";
    public static final String AKCE_MANAZER_PRUB_VYSL = "/EMS/manazer/prubeznevysledky";
    public static final String AKCE_MANAZER_NAKL_VYNS = "/EMS/manazer/nakladyvynosymesicne";
    public static final String AKCE_MANAZER_KURZ_LIST = "/EMS/manazer/kurzovnilistek";
    public static final String AKCE_MAJETEK_INVENTURA = "/EMS/majetekinventura";
    public static final String AKCE_PRACOVNICI = "/EMS/pracovnici";
    public static final String AKCE_NABIDKY = "/EMS/nabidky";
    public static final String AKCE_OBJEDNAVKY_VYDANE = "/EMS/objednavky/vydane";
    public static final String AKCE_OBJEDNAVKY_DOSLE = "/EMS/objednavky/dosle";
    public static final String AKCE_OOPP_SUPLIK = "/EMS/ooppsuplik";
    public static final String AKCE_OOPP_POZADAVKY = "/EMS/oopppozdavky";
    public static final String AKCE_STAV_UMISTENI = "/EMS/stavumisteni/info";
    public static final String AKCE_ZMENA_UMISTENI = "/EMS/stavumisteni/zmena";
    public static final String AKCE_CRM_PRILEZITOSTI = "/EMS/crm/prilezitosti";
    public static final String AKCE_CRM_REAL_PRODEJU = "/EMS/crm/realizaceprodeju";
    public static final String AKCE_VYROBA_POZADAVKY = "/EMS/vyroba/pozadavky";
    public static final String AKCE_VYROBA_VZHLKONTR = "/EMS/vyroba/vzhledkontrola";
    public static final String AKCE_VYROBKOVE_NORMY = "/EMS/sklad/vyrobkovenormy";
    public static final String AKCE_NORMA_VYROBKU = "/EMS/sklad/normavyrobku";
    public static final String AKCE_SEZNAMDB = "/EMS/seznamdb";

    public static final String AKCE_ESZ_REGISTRACE = "/ESZ/registrace";
    public static final String AKCE_ESZ_PAR_ZAR = "/ESZ/parametryzarizeni";
    public static final String AKCE_ESZ_ZPR_APP = "/ESZ/zpravyaplikace";
    public static final String AKCE_PRIPRAVEK_PRIRADIT = "/EMS/pripravek/priradit";

    /**
     * An inner, non-static class, so each JSONKlient owns one instance (JSONVerze) with the
     * version fields of the last version response.
     */
    public class JSONVerzeData {
        private String server = "";
        private String major = "";
        private String minor = "";
        private String release = "";
        private String build = "";
        private String license = "";

        /**
         * A null record leaves the previous values in place. A present record sets each missing
         * key to "". If a read throws partway, the fields set before it keep their new values.
         */
        public void setJSONVerzeData(JSONObject scRecord) {
            if (scRecord != null) {
                try {
                    server = getJSONString(scRecord, "server", "");
                    major = getJSONString(scRecord, "major", "");
                    minor = getJSONString(scRecord, "minor", "");
                    release = getJSONString(scRecord, "release", "");
                    build = getJSONString(scRecord, "build", "");
                    license = getJSONString(scRecord, "license", "");
                } catch (Exception e) {
                    Log.e("parseJSONVerze", e.getMessage());
                }
            }
        }

        public String getServer() {
            return server;
        }

        public String getMajor() {
            return major;
        }

        public String getMinor() {
            return minor;
        }

        public String getRelease() {
            return release;
        }

        public String getBuild() {
            return build;
        }

        public String getLicense() {
            return license;
        }
    }

    /**
     * Non-static because it reads message texts through the outer JSONKlient.getString(int). It
     * can only be created from a JSONKlient instance.
     */
    public class JSONStatus {
        private int statuscode = -1;
        private String result = "";
        private String message = "";
        private String exception = "";

        /**
         * Resets every field first, so a reused object never mixes old and new data. When the
         * record is null, the status stays -1 with the connection-error text as message. For
         * non-zero codes the "data" member is parsed again to pick up the server's "exception"
         * detail.
         */
        public void setJSONStatus(JSONObject recordStatus) {
            statuscode = -1;
            result = "";
            message = getString(R.string.jsklient_chybne_spojeni);
            exception = "";
            if (recordStatus != null) {
                try {
                    statuscode = getJSONInt(recordStatus, "statuscode", -1);
                    result = getJSONString(recordStatus, "result", "");
                    // Overwrites the connection-error default, so a record without a "message" key
                    // ends with an empty message.
                    message = getJSONString(recordStatus, "message", "");
                    if (statuscode != 0) {
                        String jsonConfigString = getJSONString(recordStatus, "data", "");
                        if (FC.je(jsonConfigString)) {
                            JSONObject jConfig = new JSONObject(jsonConfigString);
                            exception = getJSONString(jConfig, "exception", "");
                        }
                    }
                } catch (Exception e) {
                    Log.e("setJSONStatus", e.getMessage());
                }
            }
        }

        public int getStatuscode() {
            return statuscode;
        }

        public String getResult() {
            return result;
        }

        public String getMessage() {
            return message;
        }

        public String getException() {
            return exception;
        }

        /**
         * dotazOperace checks this to decide whether to log in again and repeat a request.
         */
        public Boolean isStatusOdhlasen() {
            return (statuscode == 812);
        }

        /**
         * -1 is the starting value and also the result for an empty or unparsable response. It
         * covers both "no answer" and "answer with no status".
         */
        public Boolean isServerNedostupny() {
            return (statuscode == -1);
        }

        /**
         * Does nothing for status 0. For -1 it first puts back the connection-error text, because
         * getJSONStatus leaves the message "" when the response is empty. The third argument is
         * the connection-error label for -1, or else the code as text, e.g. "404".
         */
        public void alertError() {
            if (getStatuscode() != 0) {
                if (getStatuscode() == -1)
                    message=getString(R.string.jsklient_chybne_spojeni);
                Alert.show(getMessage(),getException(),getStatuscode()==-1 ? getString(R.string.jsklient_chyba_spojeni) : ""+getStatuscode(),null,15);
            }
        }
    }

    /**
     * Static, so it can be built without a client. Holds one access-rights record. The id comes
     * from the upper-case key "ID" and each flag is false unless getJSONBool reads it as true.
     */
    public static class JSONPravaData {
        private String id = "";
        private Boolean visible = false;
        private Boolean edit = false;
        private Boolean insert = false;
        private Boolean delete = false;

        public JSONPravaData(JSONObject scRecord) {
            if (scRecord != null) {
                try {
                    id = getJSONString(scRecord, "ID", "");
                    visible = getJSONBool(scRecord, "visible");
                    edit = getJSONBool(scRecord, "edit");
                    insert = getJSONBool(scRecord, "insert");
                    delete = getJSONBool(scRecord, "delete");
                } catch (Exception e) {
                    Log.e("JSONPravaData", e.getMessage());
                }
            }
        }

        public String getId() {
            return id;
        }

        public Boolean getVisible() { return visible; }

        public Boolean getEdit() {
            return edit;
        }

        public Boolean getInsert() {
            return insert;
        }

        public Boolean getDelete() {
            return delete;
        }
    }

    /**
     * Result object returned by dotazOperace. Every member stays null until set is called, and the
     * data members stay null when the response had no data object.
     */
    public static class OperaceVysledek {
        private JSONStatus status = null;
        private String dataType = null;
        private String dataName = null;
        private String dataInfo1 = null;
        private String dataInfo2 = null;
        private JSONArray records = null;
        private String dataForma = null;
        private String dataNove_umisteni = null;
        private String dataPuvodni_umisteni = null;

        /**
         * The status is stored even when data is null. Each text member uses null as its default,
         * so both a missing key and a JSON null leave it null.
         */
        public void set(JSONStatus status, JSONObject data) {
            this.status = status;
            if (data != null) {
              dataType = getJSONString(data, "type", null);
              dataName = getJSONString(data, "name", null);
              dataInfo1 = getJSONString(data, "info1", null);
              dataInfo2 = getJSONString(data, "info2", null);
              dataForma = getJSONString(data, "forma", null);
              dataNove_umisteni = getJSONString(data, "nove_umisteni", null);
              dataPuvodni_umisteni = getJSONString(data, "puvodni_umisteni", null);

              records = getJSONArrayRecords(data);
            }
        }

        /**
         * Status operace, lze získat detailní informace o chybě
         **/
        public JSONStatus getStatus() {
            return status;
        }

        /**
         * Zkrácený výsledek operace
         */
        public Boolean is() {
            // Only status code 0 counts as success. An unset status gives false.
            return (status != null) ? (status.getStatuscode() == 0) : false;
        }

        public Boolean isStatusOdhlasen() {
            // An object without a status reports true here and in isServerNedostupny, so an unset
            // result never looks like a live session.
            return (status != null) ? status.isStatusOdhlasen() : true;
        }

        public Boolean isServerNedostupny() {
            return (status != null) ? status.isServerNedostupny() : true;
        }

        public String getDataType() {
            return dataType;
        }
        public String getDataName() {
            return dataName;
        }
        public String getDataInfo1() {
            return dataInfo1;
        }
        public String getDataInfo2() {
            return dataInfo2;
        }
        public JSONArray getRecords() {
            return records;
        }

        public String getForma() { return dataForma; }
        public String getNoveUmisteni() { return dataNove_umisteni; }
        public String getPuvodniUmisteni() { return dataPuvodni_umisteni; }

    }

    /**
     * Cursor-style view of a query result. Column order and names come from the keys of the first
     * record, column types from the first element of "structures", and the cursor starts at -1,
     * before the first record.
     */
    public class DbQueryRes {
        private JSONStatus status = null;
        private String dataType = null, dataName = null, dataInfo1 = null, dataInfo2 = null, dataForma = null, dataNove_umisteni = null, dataPuvodni_umisteni = null;
        private JSONArray results = null;
        private JSONObject structures = null;
        private int cursor = -1;

        /**
         * Parses the response text twice, once for the status and once for the data. With an empty
         * response the data is null, so every member becomes null and status is code -1.
         */
        public void set(String jsonData) {
            status = getJSONStatus(jsonData);
            JSONObject data = getJSONData(jsonData);

            dataType = getJSONString(data, "type", null);
            dataName = getJSONString(data, "name", null);
            dataInfo1 = getJSONString(data, "info1", null);
            dataInfo2 = getJSONString(data, "info2", null);
            dataForma = getJSONString(data, "forma", null);
            dataNove_umisteni = getJSONString(data, "nove_umisteni", null);
            dataPuvodni_umisteni = getJSONString(data, "puvodni_umisteni", null);
            results = getJSONArrayRecords(data);
            structures = getJSONStructures(data);
        }

        public Boolean isConnect() {
            // Despite the name, this is true only when the status code is 812, the value
            // isStatusOdhlasen checks. Without a status it is false.
            return (status != null) ? status.isStatusOdhlasen() : false;
        }
        /** Vrační TRUE jestli je proveden v pořádku **/
        public Boolean isOk() {
            // Any code from 0 to 10 inclusive counts as success here, e.g. 5 gives true, while
            // OperaceVysledek.is accepts only 0. Negative codes, including -1 for no answer, give
            // false.
            return (status != null) ? (status.getStatuscode() >= 0 && status.getStatuscode() <= 10) : false;
        }
        /** Vrátí detail o dotazu **/
        public JSONStatus getStatus() {
            return status;
        }
        /** Vrátí všechny záznamy **/
        public JSONArray getResults() {
            return results;
        }
        /** Vrací strukturu hlaviček, na podklady kterých lze detekovat formátování **/
        public JSONObject getStructures() {
            return structures;
        }
        /** Vrátí index aktuálního záznamu **/
        public int getCursor() {
            return cursor;
        }
        /** Nastaví ukazatel na vybraný záznam a vrátí informace o cíli **/
        public Boolean setCursor(int cursor) {
            // Only the upper bound is checked. With 3 records, 2 is accepted and 3 is refused, and
            // a negative value is stored as given, so -1 puts the cursor back before the first
            // record.
            if ((results != null) && (cursor <= results.length() - 1)) {
                this.cursor=cursor;
                return true;
            }
            else
                return false;
        }
        /** Nastaví ukazatel na další záznam **/
        public Boolean setNext() {
            // Starting from -1, a loop of setNext visits every record. With 2 records it goes -1→0
            // (true), 0→1 (true), then 1→2 is refused (false) and the cursor stays at 1.
            return setCursor(this.cursor + 1);
        }
        /** Nastaví ukazatel na první záznam **/
        public Boolean setFirst() {
            return setCursor(0);
        }
        /** Nastaví ukazatel na poslední záznam **/
        public Boolean setLast() {
            // With an empty array this sets the cursor to -1 yet still returns true. It returns
            // false only when no records were parsed.
            if (results != null) {
                this.cursor=results.length() - 1;
                return true;
            }
            else
                return false;
        }
        /** Vrátí aktuální počet položek **/
        public int getCount() {
           return (results != null) ? results.length() : 0;
        }
        /** Vrátí počet sloupců **/
        public int getColumnCount() {
            // Counts the keys of the first record only. Later records with more or fewer keys do
            // not change the count.
            int ret = 0;
            try {
                if ((results != null) && (getCount() > 0)) {
                    JSONObject jrItem = results.getJSONObject(0);
                    ret = jrItem.length();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }
        /** Vrátí index položky **/
        public int getColumnIndex(String fieldName) {
            // Matching ignores case because both sides are lowercased. The index is the key's
            // position in the first record's iteration order, which on Android's org.json is the
            // order in which the keys were parsed.
            int ret=-1;
            try {
                if ((results != null) && (getCount() > 0)) {
                    fieldName = fieldName.toLowerCase();
                    JSONObject jrItem=results.getJSONObject(0);
                    Iterator<String> iter = jrItem.keys();
                    int index = 0;
                    while (iter.hasNext()) {
                        String key = iter.next().toLowerCase();
                        if (key.equals(fieldName)) {
                            ret=index;
                            break;
                        }
                        index++;
                    }
                }
                else
                    ret=-1;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return ret;
        }
        /** Vrátí název pole z pořadí **/
        public String getColumnName(int index) {
            try {
                if ((results != null) && (getCount() > 0)) {
                    JSONObject jrItem=results.getJSONObject(0);
                    Iterator<String> iter = jrItem.keys();
                    int ipos = 0;
                    // ipos counts the keys skipped so far. For keys a, b, c and index 2, the loop
                    // skips a and b and then returns "c". An index outside the range gives null.
                    while (iter.hasNext()) {
                        if (ipos == index)
                            return iter.next().toLowerCase();
                        ipos++;
                        iter.next();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        /** Vrátí hodnotu z pořadí v aktuální položce **/
        public String getString(int index) {
            try {
                // The cursor must first be moved with setFirst, setNext, setLast or setCursor.
                // While it is -1 this returns null.
                if ((results != null) && (cursor > -1)) {
                    String fieldName = getColumnName(index);
                    if (fieldName != null)
                        return getJSONString(results.getJSONObject(cursor), fieldName,null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        /** Vrátí hodnotu pole z názvu v aktuální položce **/
        public String getString(String fieldName) {
            try {
                if ((results != null) && (cursor > -1))
                    return getJSONString(results.getJSONObject(cursor),fieldName.toLowerCase(), null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
        /** Vrátí aktuální typ dat v aktuální položce podle sql_type **/
        public int getColumnType(int index) {
            // The type text comes from "structures" under the column's lowercased name. The order
            // of the tests matters: "datetime" is tested before "time" and "date", so it gives
            // TIMESTAMP. "numeric(10,2)" gives NUMERIC. A type that is unknown or missing gives
            // VARCHAR.
            try {
                if (structures != null) {
                    String fieldName = getColumnName(index);
                    if (fieldName != null) {
                        String fieldType = getJSONString(structures, fieldName, null);
                        if (fieldType != null) {
                            fieldType = fieldType.toLowerCase();
                            if (fieldType.contains("integer"))
                                return Types.INTEGER;
                            else if (fieldType.contains("bigint"))
                                return Types.BIGINT;
                            else if (fieldType.contains("smallint"))
                                return Types.SMALLINT;
                            else if (fieldType.contains("tinyint"))
                                return Types.TINYINT;
                            else if (fieldType.contains("float"))
                                return Types.FLOAT;
                            else if (fieldType.contains("numeric"))
                                return Types.NUMERIC;
                            else if (fieldType.contains("double"))
                                return Types.DOUBLE;
                            else if (fieldType.contains("decimal"))
                                return Types.DECIMAL;
                            else if (fieldType.contains("real"))
                                return Types.REAL;
                            else if (fieldType.contains("timestamp") || fieldType.contains("datetime"))
                                return Types.TIMESTAMP;
                            else if (fieldType.contains("time"))
                                return Types.TIME;
                            else if (fieldType.contains("date"))
                                return Types.DATE;
                            else if (fieldType.contains("boolean"))
                                return Types.BOOLEAN;
                            else if (fieldType.contains("binary"))
                                return Types.BINARY;
                            else if (fieldType.contains("blob"))
                                return Types.BLOB;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
           return Types.VARCHAR;
        }
        /** Vrátí velkost aktuální položky podle sql_type **/
        public int getColumnSize(int index) {
            // Takes the first number inside the parentheses. For "numeric(10,2)" the splits give
            // "10,2)", then "10,2", then "10", which is passed to FC.getInt. A type without "(" or
            // a missing structure gives 0.
            try {
                if (structures != null) {
                    String fieldName = getColumnName(index);
                    if (fieldName != null) {
                        String fieldType = getJSONString(structures, fieldName, null);
                        if (fieldType != null) {
                            String [] lst = fieldType.split(Pattern.quote("("));
                            if (lst.length > 1) {
                              lst = lst[1].split(Pattern.quote(")"));
                              lst = lst[0].split(Pattern.quote(","));
                              return FC.getInt(lst[0]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
           return 0;
        }

        public String getDataType() {
            return dataType;
        }
        public String getDataName() {
            return dataName;
        }
        public String getDataInfo1() {
            return dataInfo1;
        }
        public String getDataInfo2() {
            return dataInfo2;
        }
        public String getDataForma() {
            return dataForma;
        }
        public String getDataNove_umisteni() {
            return dataNove_umisteni;
        }
        public String getDataPuvodni_umisteni() {
            return dataPuvodni_umisteni;
        }
    }

    /**
     * Leaves the defaults in place. nastavit must be called before any request, because server_url
     * starts empty.
     */
    public JSONKlient(Context context) {
        this.context = context;
    }

    public JSONKlient(Context context, String server_url, int server_port, String server_uzivatel, String server_heslo, String zarizeni_id, boolean interniCertifikat) {
        this.context = context;
        this.server_url = server_url;
        this.server_port = server_port;
        this.server_uzivatel = server_uzivatel;
        this.server_heslo = server_heslo;
        this.zarizeni_id = zarizeni_id;
        this.interniCertifikat = interniCertifikat;
    }

    /**
     * Changes only the connection settings. The login state, rights and sslContext stay as they
     * are.
     */
    public void nastavit(String server_url, int server_port, String server_uzivatel, String server_heslo, String zarizeni_id, boolean interniCertifikat) {
        this.server_url = server_url;
        this.server_port = server_port;
        this.server_uzivatel = server_uzivatel;
        this.server_heslo = server_heslo;
        this.zarizeni_id = zarizeni_id;
        this.interniCertifikat = interniCertifikat;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Inner classes such as JSONStatus and the download tasks call this to read message texts.
     */
    public String getString(int id) {
        return this.context.getString(id);
    }

    public String getServerUrlPort() {
        return server_url + ((server_port > 0) ? ":" + server_port : "");
    }

    public String getServerUrl() {
        return server_url;
    }

    public int getServerPort() {
        return server_port;
    }

    /**
     * Gives "user:password", or "" when FC.je rejects the user name.
     */
    public String getServerAuth() {
        return FC.je(server_uzivatel) ? server_uzivatel + ":" + server_heslo : "";
    }

    public String getZarizeniID() {
        return zarizeni_id;
    }

    public SSLContext getSSLContext() {
        return this.sslContext;
    }

    public void setSSLContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    // Vytvoří SSL kontext akceptující všechny certifikáty (pro interní certifikát serveru)
    private void SSLPrijmoutVsechnyCertifikaty() {
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

            @Override
            public void checkClientTrusted(
                    java.security.cert.X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(
                    java.security.cert.X509Certificate[] certs, String authType) {
            }

            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }
        }};
        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            sslContext = sc;
        } catch (Exception e) {
        }
    }

    /**
     * Sends cookies that the WebView CookieManager already stores for this URL, such as a session
     * cookie from an earlier login response.
     */
    private void setCookieRequest(HttpsURLConnection conn) {
        CookieManager cookieManager = CookieManager.getInstance();
        String COOKIES_HEADER = cookieManager.getCookie(conn.getURL().toString());
        if (COOKIES_HEADER != null) {
            conn.setRequestProperty("Cookie", COOKIES_HEADER);
        }
    }

    /**
     * Reading the header fields completes the request, so anything sent in the request, including
     * a POST body, must be written before this call. Each Set-Cookie value is stored under the
     * request URL for setCookieRequest to send next time.
     */
    private void setCookieManager(HttpsURLConnection conn) {
        CookieManager cookieManager = CookieManager.getInstance();
        List cookies = conn.getHeaderFields().get("Set-Cookie");
        if (cookies != null) {
            for (Object cookie : cookies) {
                cookieManager.setCookie(conn.getURL().toString(), (String) cookie);
            }
        }
    }

    /**
     * Returns the whole body text only for HTTP 200. Any other code, or any exception, gives "",
     * which getJSONStatus turns into status -1. POST is used only when metodaPost is true and
     * parametry is not null; otherwise the parameters go in the query string of a GET.
     */
    public String dotaz(String akce, Uri.Builder parametry, Boolean metodaPost) {
        String ret = "";
        HttpsURLConnection urlConnection = null;
        InputStream is = null;
        try {
            // An inventory request while nobody is logged in gets the device id, user "inventura"
            // and the stored database id added. They are appended to the caller's builder, so
            // reusing that builder for another such call adds them again.
            if (!prihlasen && akce.equals(AKCE_MAJETEK_INVENTURA)) {
                if (parametry==null)
                  parametry = new Uri.Builder();
                parametry
                    .appendQueryParameter("dvc", zarizeni_id)
                    .appendQueryParameter("usr", "inventura")
                    .appendQueryParameter("dbid", getPrihlasenDB());
            }

            String url = getServerUrlPort()
                       + akce
                       + ((!metodaPost && (parametry != null)) ? "?" + parametry.build().getEncodedQuery() : "");

            urlConnection = (HttpsURLConnection) new URL(url).openConnection();
            if (interniCertifikat) {
                if (sslContext == null)
                    SSLPrijmoutVsechnyCertifikaty();
                urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                FC.setUrlConnectionSSLNoVerifier(urlConnection);
            }
            if (FC.je(server_uzivatel)) {
                // NO_WRAP keeps the Base64 text free of line breaks, which would otherwise end up
                // inside the header value.
                String authStringEnc = Base64.encodeToString((server_uzivatel + ":" + server_heslo).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
            }
            // Only the connection setup is limited to 15 seconds here.
            urlConnection.setConnectTimeout(15000);
            setCookieRequest(urlConnection);
            // The body is the same URL-encoded text that a GET would put after "?".
            if (metodaPost && (parametry != null)) {
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, StandardCharsets.UTF_8));
                writer.write(parametry.build().getEncodedQuery());
                writer.flush();
                writer.close();
                os.close();
            } else {
                urlConnection.setRequestMethod("GET");
            }
            // Called before getResponseCode. At this point the POST body has already been written
            // and closed.
            setCookieManager(urlConnection);
            int responseCode = urlConnection.getResponseCode();
            // For any code other than 200 the body is not read. The URL and code are logged and ""
            // is returned.
            if (responseCode == HttpsURLConnection.HTTP_OK) {
                is = urlConnection.getInputStream();
                ret = dotazVysledek(is);
            } else
                Log.e("JSONKlient.dotaz", "Chyba(" + url + "): " + responseCode);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception exception) {
            Log.e("JSONKlient", "Dotaz:", exception);
        } finally {
            try {
              if (is != null)
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnection != null)
              urlConnection.disconnect();
        }
        return ret;
    }

    public String dotaz(String akce, Uri.Builder parametry) {
        // Both single-request wrappers without the flag default to POST, which still becomes a GET
        // when parametry is null.
        return dotaz(akce, parametry, true);
    }

    public boolean isInterniCertifikat() {
        return interniCertifikat;
    }

    public void setInterniCertifikat(boolean interniCertifikat) {
        this.interniCertifikat = interniCertifikat;
    }

    public String getVerApp() {
        return verApp;
    }

    public void setVerApp(String verApp) {
        this.verApp = verApp;
    }

    public void stahnoutDokument(String idDokumentu, String soubor, View view) {
        // AsyncTask.execute must be called from the main thread, so this wrapper has the same
        // rule.
        new stahnoutDokument(idDokumentu, soubor, view).execute();
    }

    public void stahnoutAplikaci(String aktID, String aktVersion, String aktSoubor, SharedPreferences inPrefs, Boolean zpravaOVerzi) {
        new stahnoutAplikaci(aktID, aktVersion, aktSoubor, inPrefs, zpravaOVerzi).execute();
    }

    public void stahnoutAplikaci(String aktVersion, String aktSoubor, SharedPreferences inPrefs, Boolean zpravaOVerzi) {
        new stahnoutAplikaci("", aktVersion, aktSoubor, inPrefs, zpravaOVerzi).execute();
    }

    /**
     * Stáhne dokument podle ID
     */
    public class stahnoutDokument extends AsyncTask<String, Integer, Integer> {
        /**
         * Created in the constructor and shown in onPreExecute. onPostExecute calls ukoncit on it.
         */
        private com.hj.commonlib.HJ.Progress progressDialog = null;

        private String ID = "";
        private String soubor = "";
        private View view = null;

        public stahnoutDokument(String idDokumentu, String soubor, View view) {
            progressDialog = new com.hj.commonlib.HJ.Progress();
            this.ID = idDokumentu;
            this.soubor = soubor;
            this.view = view;
        }

        @Override
        protected Integer doInBackground(String... params) {
            // The result is the HTTP code, -1 after an I/O error or when no target file name is
            // given, or null when the task was cancelled during the copy.
            int ret = -1;
            HttpsURLConnection urlConnection = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                // The document is chosen only by the "id" query parameter of a GET on
                // AKCE_DOKUMENTY.
                Uri.Builder parametry = new Uri.Builder().appendQueryParameter("id", ID);
                String url = getServerUrlPort() + AKCE_DOKUMENTY + "?" + parametry.build().getEncodedQuery();
                urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                if (isInterniCertifikat()) {
                    if (sslContext == null)
                        SSLPrijmoutVsechnyCertifikaty();
                    urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                    FC.setUrlConnectionSSLNoVerifier(urlConnection);
                }
                if (FC.je(server_uzivatel)) {
                    String authStringEnc = Base64.encodeToString((server_uzivatel + ":" + server_heslo).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                }
                // With no compression, getContentLength matches the bytes read, so the percentage
                // can reach 100.
                urlConnection.setRequestProperty("Accept-Encoding", "identity"); // Bez komprese
                urlConnection.setConnectTimeout(10000);
                setCookieRequest(urlConnection);
                urlConnection.setRequestMethod("GET");
                setCookieManager(urlConnection);
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    if (FC.je(soubor)) {
                        // When the server does not send a length, this is -1 and no progress is
                        // published.
                        int fileLength = urlConnection.getContentLength();

                        is = urlConnection.getInputStream();
                        os = new FileOutputStream(soubor);

                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        // Copies in 1 KB blocks. For a 2048-byte file, the first block publishes
                        // 1024*100/2048 = 50 and the second publishes 100.
                        while ((count = is.read(data)) != -1) {
                            // A cancelled task returns null; AsyncTask then calls onCancelled
                            // instead of onPostExecute, and the finally block still closes both
                            // streams.
                            if (isCancelled()) {
                                is.close();
                                return null;
                            }
                            total += count;
                            if (fileLength > 0) // only if total length is known
                                publishProgress((int) (total * 100 / fileLength));
                            os.write(data, 0, count);
                        }
                    } else
                        responseCode = -1;
                }
                // A non-200 code is passed on as it is, so onPostExecute sees it and reports
                // failure.
                ret = responseCode;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null)
                        is.close();
                    if (os != null)
                        os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (urlConnection != null)
                    urlConnection.disconnect();
            }
            return ret;
        }

        /**
         * Runs on the main thread with the percentage from publishProgress.
         */
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            progressDialog.stav(null, progress[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            boolean bSuccess = false;
            // Counts as success only when the code is 200 and the file exists. The file is then
            // passed to Alert.sdilet. Anything else shows the "cannot download" snackbar.
            if (result == 200) {
                File file = new File(soubor);
                if (file.exists()) {
                    Alert.sdilet("", "", "", soubor);
                    bSuccess = true;
                }
            }
            if (!bSuccess)
                Alert.snackbar(getString(R.string.dokument_nelze_stahnout));
            progressDialog.ukoncit();
        }

        @Override
        protected void onPreExecute() {
            // Shows the dialog before the background work starts.
            super.onPreExecute();
            progressDialog.zobrazit(context.getString(R.string.stahuji_dokument));
        }
    }

  /**
   * Stáhne APK
   */
    public class stahnoutAplikaci extends AsyncTask<String, Integer, Integer>
    {
        /**
         * Shown right away only when info is true. Otherwise onProgressUpdate shows it once data
         * starts arriving.
         */
        private Progress progressDialog = null;

        private Uri.Builder parametry = null;
        private String soubor = "";
        private SharedPreferences prefs = null;
        private Boolean info = false;

        public stahnoutAplikaci(String aktID, String aktVersion, String aktSoubor, SharedPreferences inPrefs, Boolean zpravaOVerzi)
        {
            this.progressDialog = new Progress();
            // "v" carries the installed version, and "id" is sent even when empty, as from the
            // four-argument stahnoutAplikaci.
            this.parametry = new Uri.Builder().appendQueryParameter("id", aktID).appendQueryParameter("v", aktVersion);
            this.soubor  = aktSoubor;
            this.prefs = inPrefs;
            this.info = zpravaOVerzi;
        }

        /**
         * commit writes synchronously and returns whether it was stored. Without preferences this
         * returns false and nothing is saved.
         */
        private Boolean setPref(String key, String data)
        {
            if (prefs != null) {
                SharedPreferences.Editor prefEditor=prefs.edit();
                prefEditor.putString(key, data);
                return prefEditor.commit();
            }
            else
                return false;
        }

        @Override
        protected Integer doInBackground(String... params)
        {
            // Same copy rules as the document download: the HTTP code, -1 on an I/O error or a
            // missing file name, null when cancelled.
            int ret = -1;
            HttpsURLConnection urlConnection = null;
            InputStream is = null;
            OutputStream os = null;
            try {
                String url = getServerUrlPort()+AKCE_AKTUALIZACE_APK+((parametry != null) ? "?" + parametry.build().getEncodedQuery() : "");
                urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                if (isInterniCertifikat()) {
                    if (sslContext == null)
                        SSLPrijmoutVsechnyCertifikaty();
                    urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
                    FC.setUrlConnectionSSLNoVerifier(urlConnection);
                }
                if (FC.je(server_uzivatel)) {
                    String authStringEnc = Base64.encodeToString((server_uzivatel + ":" + server_heslo).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
                    urlConnection.setRequestProperty("Authorization", "Basic " + authStringEnc);
                }
                urlConnection.setRequestProperty("Accept-Encoding", "identity"); // Bez komprese
                urlConnection.setConnectTimeout(10000);
                setCookieRequest(urlConnection);
                urlConnection.setRequestMethod("GET");
                setCookieManager(urlConnection);
                int responseCode = urlConnection.getResponseCode();
                if (responseCode == HttpsURLConnection.HTTP_OK) {
                    if (FC.je(soubor)) {
                        int fileLength = urlConnection.getContentLength();

                        is = urlConnection.getInputStream();
                        os = new FileOutputStream(soubor);

                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = is.read(data)) != -1) {
                            if (isCancelled()) {
                                is.close();
                                return null;
                            }
                            total += count;
                            if (fileLength > 0) // only if total length is known
                              publishProgress((int) (total * 100 / fileLength));
                            os.write(data, 0, count);
                        }
                    } else
                        responseCode = -1;
                }
                ret = responseCode;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                  if (is != null)
                    is.close();
                  if (os != null)
                    os.close();
                } catch (IOException e) {
                  e.printStackTrace();
                }
                if (urlConnection != null)
                  urlConnection.disconnect();
            }
            return ret;
        }

        protected void onProgressUpdate(Integer... progress)
        {
            super.onProgressUpdate(progress);
            // Once real data arrives, a silent check becomes a visible one: info becomes true, the
            // dialog appears if it is not shown yet, and later messages such as the "already
            // current" snackbar are shown too.
            if (info!=null) {
              info = true;
              if (!progressDialog.zobrazeno())
                  progressDialog.zobrazit(context.getString(R.string.stahuji_aplikaci));
            }
            progressDialog.stav(null, progress[0]);
        }

        @Override
        protected void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
            // Code 200 with an existing file means a new version was saved. The preference notes
            // it, FC.installApk is called at once, and the confirm dialog's yes button calls it
            // again.
            if (result == 200) {
                // OK
                File file = new File(soubor);
                if (file.exists()) {
                    setPref("aplikaceKontrolaVerze", getString(R.string.stazena_nova_verze));
                    FC.installApk(context, soubor);
                    final Confirm confirm = new Confirm(context);
                    confirm.yesText(getString(R.string.aktualizovat));
                    confirm.yesClick(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            confirm.close();
                            FC.installApk(context, soubor);
                        }
                    });
                    confirm.noText(getString(R.string.zpet));
                    confirm.show(getString(R.string.stazena_nova_verze), getString(R.string.menu_aktualizace));
                } else
                    Alert.snackbar(getString(R.string.aplikace_nelze_stahnout));
            } else if (result == 304) {
                // 304 means the server reported no newer version. The snackbar appears only when
                // the caller asked for messages or progress was shown.
                setPref("aplikaceKontrolaVerze", getString(R.string.aktualni));
                if (info)
                  Alert.snackbar(getString(R.string.aplikace_je_aktualni));
            } else {  // Chyba
                // Any other result, including -1, is stored with its code, e.g. the "cannot
                // verify" text followed by " (-1)".
                Alert.snackbar(getString(R.string.aplikace_nelze_overit));
                setPref("aplikaceKontrolaVerze", getString(R.string.nelze_overit) + " (" + result + ")");
            }
            progressDialog.ukoncit();
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            if (info)
              progressDialog.zobrazit(context.getString(R.string.stahuji_aplikaci));
            // Records the time of the check whatever its outcome, before the download starts.
            setPref("aplikaceKontrolaVerzeDatum", FC.getDatumCasFormat());
        }
    }

  /**
   * Načte celou odpověď serveru jako text
   */
    private String dotazVysledek(InputStream is) {
        // readLine drops line breaks, so a JSON body spread over several lines is joined into one
        // line. This is harmless between tokens, but it changes any string value that contains a
        // line break. The reader uses the platform default charset, which is UTF-8 on Android.
        StringBuffer buffer = new StringBuffer();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        return buffer.toString();
    }

    /**
   * Funkce pro bezpečně zjištění typu z objektu/záznamu JSON
   */
    public static int getJSONInt(JSONObject jo, String key, int dc) {
        // The default is turned into text so that a missing key reaches FC.getInt as the text of
        // dc. If anything throws, dc itself is returned.
        try {
            return FC.getInt(getJSONString(jo, key, "" + dc));
        } catch (Exception e) {
            Log.e("getJSONInt", e.getMessage());
            return dc;
        }
    }

    /**
     * A null default is passed on as null, so a missing key gives whatever FC.getNumeric makes of
     * null. If anything throws, dc is returned.
     */
    public static Numeric getJSONNumeric(JSONObject jo, String key, Numeric dc) {
        try {
            return FC.getNumeric(getJSONString(jo, key, (dc == null) ? null : dc.getStr()));
        } catch (Exception e) {
            Log.e("getJSONNumeric", e.getMessage());
            return dc;
        }
    }

    public static String getJSONString(JSONObject jo, String key, String dc) {
        String ret = dc;
        try {
            // dc is returned for a null object or a missing key. Android's getString turns
            // non-string values into text, so numbers and nested objects come back as their JSON
            // text.
            if ((jo != null) && jo.has(key)) {
                String jnull = jo.getString(key);
                // A JSON null reads as the text "null", so it is treated like a missing key. A
                // real string "null" is treated the same way.
                ret = (((jnull != null) && !jnull.equals("null")) ? jnull : dc);
            }
        } catch (JSONException e) {
            Log.e("getJSONString", e.getMessage());
        }
        return ret;
    }

    /**
     * Gives false when FC.getBool throws. Otherwise it returns FC.getBool's answer for the text,
     * "" when the key is missing.
     */
    public static Boolean getJSONBool(JSONObject jo, String key) {
        Boolean ret = false;
        try {
            ret = FC.getBool(getJSONString(jo, key, ""));
        } catch (Exception e) {
            Log.e("getJSONBool", e.getMessage());
        }
        return ret;
    }

    public void dotazVerze() {
        // With null parameters dotaz sends a GET. A failed request gives null data, so the
        // previous version values stay.
        JSONVerze.setJSONVerzeData(this.getJSONData(dotaz(AKCE_VERZE, null)));
    }

    public Boolean getPrihlasen() {
        return prihlasen;
    }

    public String getPrihlasenUzivatel() {
        return prihlasen_uzivatel;
    }

    public String getPrihlasenHeslo() {
        return prihlasen_heslo;
    }

    public String getPrihlasenDB() {
        return prihlasen_db;
    }

    public void setPrihlasenDB(String inPrihlasen_db) {
        prihlasen_db = inPrihlasen_db;
    }

    /**
     * When the response is empty or unparsable, setJSONStatus is never called. The result then has
     * code -1 and an empty message, not the connection-error text.
     */
    private JSONStatus getJSONStatus(String jsonData) {
        JSONStatus recordStatus = new JSONStatus();
        try {
          if (FC.je(jsonData)) {
              JSONObject jObject = new JSONObject(jsonData);
              recordStatus.setJSONStatus(jObject);
          }
        } catch (JSONException e) {
            Log.e("getJSONStatus", e.getMessage());
        }
        return recordStatus;
    }

    /**
     * Gives null for an empty or unparsable response, a missing or null "data" member, or data
     * that is not an object. Callers such as DbQueryRes and dotazPrihlaseni must handle null.
     */
    private JSONObject getJSONData(String jsonData) {
        try
        {
          if (FC.je(jsonData)) {
              JSONObject jObject = new JSONObject(jsonData);
              String dataJson = getJSONString(jObject, "data", "");
              if (FC.je(dataJson)) {
                  return new JSONObject(dataJson);
              }
          }
        } catch (JSONException e) {
            Log.e("getJSONData", e.getMessage());
        }
        return null;
    }

    /**
     * The member is read as text and parsed again, so it may be a real JSON array or a string
     * holding one. A missing key, a null, or text that is not an array gives null.
     */
    private static JSONArray getJSONArray(JSONObject jData, String key) {
        JSONArray ret = null;
        if (jData != null) {
            try {
                String arrayJson = getJSONString(jData, key, "");
                if (FC.je(arrayJson) && !arrayJson.equals("null")) {
                    ret = new JSONArray(arrayJson);
                }
            } catch (JSONException e) {
                Log.e("getJSONArray", e.getMessage());
            }
        }
        return ret;
    }

    /**
     * An empty or unparsable response fails here with JSONException, which is logged, and null is
     * returned.
     */
    private static JSONArray getJSONArray(String jsonData, String key) {
        JSONArray ret = null;
        try {
          JSONObject jObject = new JSONObject(jsonData);
          ret = getJSONArray(jObject, key);
        } catch (JSONException e) {
            Log.e("getJSONArray", e.getMessage());
        }
        return ret;
    }

    private static JSONArray getJSONArrayData(JSONObject jData) {
        return getJSONArray(jData, "data");
    }

    private static JSONArray getJSONArrayData(String jsonData) {
        return getJSONArray(jsonData, "data");
    }

    private static JSONArray getJSONArrayRecords(String jsonData) {
        return getJSONArray(jsonData, "records");
    }

    private static JSONArray getJSONArrayRecords(JSONObject jData) {
        return getJSONArray(jData, "records");
    }

    /**
     * Only the first element of the "structures" array is used. An empty array throws in
     * getJSONObject(0), which is caught, so the result is null.
     */
    private static JSONObject getJSONStructures(JSONObject jData) {
        JSONObject ret = null;
        if (jData != null) {
          try {
            String structuresJson = getJSONString(jData, "structures", "");
            JSONArray ja = null;
            if (FC.je(structuresJson) && !structuresJson.equals("null")) {
              ja = new JSONArray(structuresJson);
              ret = ja.getJSONObject(0);
            }
          } catch (JSONException e) {
            Log.e("getJSONStructures", e.getMessage());
          }
        }
        return ret;
    }

    public String getServerVerze() {
        return JSONVerze.getServer();
    }

    public String getServerLicense() {
        return JSONVerze.getLicense();
    }

    /**
     * True only for status 0. Without a device id no request is sent and the result is false.
     */
    public Boolean dotazOvereniRegistrace() {
        JSONStatus recordStatus = null;
        if (FC.je(zarizeni_id)) {
            Uri.Builder parametry = new Uri.Builder().appendQueryParameter("dvc", zarizeni_id);
            recordStatus = getJSONStatus(dotaz(AKCE_REGISTRACE_STATUS, parametry));
            return (recordStatus.getStatuscode() == 0);
        }
        return false;
    }

    /**
     * Both the device id and the new name must pass FC.je; otherwise no request is sent and false
     * is returned.
     */
    public Boolean dotazZmenaRegistrace(String zariz_nazev) {
        JSONStatus recordStatus = null;
        if (FC.je(zarizeni_id) && FC.je(zariz_nazev)) {
            Uri.Builder parametry = new Uri.Builder()
                    .appendQueryParameter("dvc", zarizeni_id)
                    .appendQueryParameter("name", zariz_nazev);
            recordStatus = getJSONStatus(dotaz(AKCE_REGISTRACE_CHANGE, parametry));
            return (recordStatus.getStatuscode() == 0);
        }
        return false;
    }

    /**
     * Registration has two steps: this request returns ID and code, then dotazRegistracePotvrzeni
     * sends the code back. True is returned only when both give status 0, and any failure clears
     * both the id and the code.
     */
    public Boolean dotazRegistrace(String zariz_nazev) {
        Boolean ok = false;
        if (FC.je(zariz_nazev)) {
            Uri.Builder parametry = new Uri.Builder().appendQueryParameter("name", zariz_nazev);
            String jsonData = dotaz(AKCE_REGISTRACE, parametry);
            // Cleared before the response is examined, so a failed or incomplete registration
            // never leaves the earlier device id in place.
            this.zarizeni_id = "";
            JSONStatus recordStatus = getJSONStatus(jsonData);
            if (recordStatus.getStatuscode() == 0) {
                setRegistrace(getJSONData(jsonData));
                ok = dotazRegistracePotvrzeni();
            } else
                recordStatus.alertError();
        }
        if (!ok) {
            this.zarizeni_id = "";
            this.zarizeni_code = "";
        }
        return ok;
    }

    /**
     * A missing key sets the member to "". A null object leaves both members unchanged.
     */
    public void setRegistrace(JSONObject jsonData) {
        if (jsonData != null) {
            try {
                this.zarizeni_id = getJSONString(jsonData, "ID", "");
                this.zarizeni_code = getJSONString(jsonData, "code", "");
            } catch (Exception e) {
                Log.e("setRegistrace", e.getMessage());
            }
        }
    }

    public Boolean isRegistrace() {
        return FC.je(this.zarizeni_id);
    }

    /**
     * Called by dotazRegistrace after setRegistrace. With no code, or a non-zero status, the
     * device id is also cleared, and only the path with status 0 keeps it.
     */
    public Boolean dotazRegistracePotvrzeni() {
        if (FC.je(this.zarizeni_code)) {
            Uri.Builder parametry = new Uri.Builder().appendQueryParameter("code", this.zarizeni_code);
            JSONStatus recordStatus = getJSONStatus(dotaz(AKCE_REGISTRACE_POTVRZ, parametry));
            if (recordStatus.getStatuscode() == 0) {
                this.zarizeni_code = "";
                return true;
            } else
                recordStatus.alertError();
        }
        this.zarizeni_id = "";
        this.zarizeni_code = "";
        return false;
    }

    /**
     * Clears the session and rights before anything else, so a failed attempt always leaves the
     * client logged out. User and password must not be null, because they are trimmed before use.
     */
    public PrihlaseniRes dotazPrihlaseni(String prihlasen_uzivatel_vstup, String prihlasen_heslo_vstup, final String db, Boolean alert) {
        prihlasen = false;
        prihlasen_uzivatel = "";
        prihlasen_heslo = "";
        pravaPole.clear();
        if (FC.je(zarizeni_id)) {
          prihlasen_uzivatel_vstup = prihlasen_uzivatel_vstup.trim();
          prihlasen_heslo_vstup = prihlasen_heslo_vstup.trim();
          // psw is FC.md5 of the trimmed, upper-cased password, or "" when FC.je rejects it. ver
          // is "android_" plus verApp.
          Uri.Builder parametry = new Uri.Builder()
                .appendQueryParameter("dvc", zarizeni_id)
                .appendQueryParameter("ver", "android_"+verApp)
                .appendQueryParameter("usr", prihlasen_uzivatel_vstup)
                .appendQueryParameter("psw", FC.je(prihlasen_heslo_vstup) ?  FC.md5(prihlasen_heslo_vstup.toUpperCase()) : "")
                .appendQueryParameter("dbid", db);
          String jsonData = dotaz(AKCE_PRIHLASENI, parametry, true);
          JSONStatus recordStatus = getJSONStatus(jsonData);
          // The trimmed input values are stored for later automatic logins by dotazPrihlaseni().
          if (recordStatus.getStatuscode() == 0) {
              prihlasen = true;
              prihlasen_uzivatel = prihlasen_uzivatel_vstup;
              prihlasen_heslo = prihlasen_heslo_vstup;
              JSONObject jData = getJSONData(jsonData);
              if (jData != null) {
                  // The requested database is kept only when the response data has a true
                  // "vyberdb". Otherwise, and when there is no data object, prihlasen_db becomes
                  // "".
                  if (FC.getBool(getJSONString(jData, "vyberdb",""))) {
                      prihlasen_db = db;
                  } else {
                      prihlasen_db = "";
                  }
              } else {
                  prihlasen_db = "";
              }
              return PrihlaseniRes.prihlasen;
          } else if (recordStatus.getStatuscode() == 825) {
              // Code 825 returns without an alert and with the session still cleared. The caller
              // is expected to ask for a database and call again with it.
              return PrihlaseniRes.vyberDB;
          } else
            if (alert)
              recordStatus.alertError();
        } else {
        	Log.e("dotazPrihlaseni", getString(R.string.jsklient_nezname_pripojeni));
        	if (alert)
        		Alert.show(getString(R.string.jsklient_nezname_pripojeni));
        }
        return PrihlaseniRes.neprihlasen;
    }
    /**
     * Same as the four-argument form with alerts turned on.
     */
    public PrihlaseniRes dotazPrihlaseni(String prihlasen_uzivatel_vstup, String prihlasen_heslo_vstup, final String db) {
        return dotazPrihlaseni(prihlasen_uzivatel_vstup, prihlasen_heslo_vstup, db, true);
    }

    public Boolean dotazPrihlaseni() {
        // Logs in again with the stored user, password and database, then reloads the rights. The
        // result is true only when both succeed, and it is false at once when nobody is logged in.
        if (getPrihlasen()
           && (dotazPrihlaseni(getPrihlasenUzivatel(), getPrihlasenHeslo(), getPrihlasenDB()) == PrihlaseniRes.prihlasen))
        {
            return dotazPrava();
        }
        return false;
    }

    /**
     * With null parameters this is a GET on AKCE_PRIHLASENI_INFO.
     */
    public Boolean dotazPrihlaseniInfo() {
        Boolean ok = false;
        if (FC.je(zarizeni_id)) {
            JSONStatus recordStatus = getJSONStatus(dotaz(AKCE_PRIHLASENI_INFO, null));
            if (recordStatus.getStatuscode() == 0)
            	ok=true;
            else
                recordStatus.alertError();
        } else {
        	Log.e("dotazPrihlaseniInfo", getString(R.string.jsklient_nezname_pripojeni));
        	Alert.show(getString(R.string.jsklient_nezname_pripojeni));
        }
        // A failed check clears the login flag and credentials, but the rights list and
        // prihlasen_db stay as they were.
        if (!ok) {
            prihlasen = false;
            prihlasen_uzivatel = "";
            prihlasen_heslo = "";
        }
        return ok;
    }

    public Boolean dotazOdhlaseni() {
        Boolean ok=false;
        // The local session is cleared before the request, so the client counts as logged out even
        // when the server call fails.
        prihlasen = false;
        prihlasen_uzivatel = "";
        prihlasen_heslo = "";
        pravaPole.clear();
        if (FC.je(zarizeni_id)) {
            JSONStatus recordStatus = getJSONStatus(dotaz(AKCE_ODHLASENI, null));
            if (recordStatus.getStatuscode() == 0) {
                ok = true;
            } else
                recordStatus.alertError();
        } else {
        	Log.e("dotazOdhlaseni", getString(R.string.jsklient_nezname_pripojeni));
        	Alert.show(getString(R.string.jsklient_nezname_pripojeni));
        }
        return ok;
    }

    public Boolean dotazPrava() {
        Boolean ok = false;
        pravaPole.clear();
        if (FC.je(zarizeni_id)) {
            String jsonData = dotaz(AKCE_PRISTUPOVA_PRAVA, null);
            JSONStatus recordStatus = getJSONStatus(jsonData);
            if (recordStatus.getStatuscode() == 0) {
              ok = true;
              // The rights list comes straight from the response's top-level "data" member read as
              // an array. A missing array gives an empty list while ok is still true.
              pravaPole = JSONPravaParse(getJSONArrayData(jsonData));
            }
            else
              recordStatus.alertError();
        } else {
        	Log.e("dotazPrava", getString(R.string.jsklient_nezname_pripojeni));
        	Alert.show(getString(R.string.jsklient_nezname_pripojeni));
        }
        return ok;
    }

    /**
     * If a record fails to parse, the loop stops and the records read before it are kept.
     */
    private ArrayList<JSONPravaData> JSONPravaParse(JSONArray jArray) {
        ArrayList<JSONPravaData> pole = new ArrayList<>();
        if (jArray != null) {
            try {
                for (int i = 0; i < jArray.length(); i++) {
                    JSONPravaData pravoData = new JSONPravaData(jArray.getJSONObject(i));
                    pole.add(pravoData);
                }
            } catch (Exception e) {
                Log.e("JSONPravaPole.set", e.getMessage());
            }
        }
        return pole;
    }

    public ArrayList<JSONPravaData> getJSONPravaPole() {
        return pravaPole;
    }

    /**
     * An empty OperaceVysledek with a null status is returned when the device id is missing. Its
     * is() is then false, and both isStatusOdhlasen and isServerNedostupny are true.
     */
    public OperaceVysledek dotazOperace(String Modul, Uri.Builder parametry) {
        OperaceVysledek rec = new OperaceVysledek();
        if (FC.je(zarizeni_id)) {
            String jsonData = dotaz(Modul, parametry);
            JSONStatus recordStatus = getJSONStatus(jsonData);
            // On status 812 the request is repeated once, after a successful dotazPrihlaseni(),
            // with the same builder. The second status and data replace the first, and there is no
            // further retry.
            if (recordStatus.isStatusOdhlasen() && dotazPrihlaseni())
            {
              jsonData = dotaz(Modul, parametry);
              recordStatus = getJSONStatus(jsonData);
            }
            // A null data object leaves every data member null, but the status is still stored.
            rec.set(recordStatus, getJSONData(jsonData));
        } else
            Alert.show(getString(R.string.jsklient_nezname_pripojeni));
        return rec;
    }

    /**
     * Unlike dotazOperace, there is no new login and repeat on status 812. post chooses POST or
     * GET as in dotaz.
     */
    public DbQueryRes dbQuery(String Query, Uri.Builder parametry, boolean post) {
        DbQueryRes rec = new DbQueryRes();
        try {
           // Without a device id, set is never called. The returned object then has a null status,
           // so isOk is false and getCount is 0.
           if (FC.je(zarizeni_id))
             rec.set(dotaz(Query, parametry, post));
           else {
        	   Log.e("dbQuery", getString(R.string.jsklient_nezname_pripojeni));
             Alert.show(getString(R.string.jsklient_nezname_pripojeni));
        	   }
        } catch (Exception e) {
           e.printStackTrace();
        }
        return rec;
    }

}
