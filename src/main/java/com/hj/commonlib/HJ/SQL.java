/*
 * Wraps one database handle that can target a SQL Server over JDBC (jTDS), a local
 * SQLCipher-encrypted SQLite file, or a JSON client, chosen by a family string that is mapped to a
 * numeric model (1, 2 or 9). Callers first configure the handle through setFamily, sett,
 * setSQLiteConn or setJSON, then call connection(), then send statements through query() or
 * execute(), each of which branches on model. Both of those update shared transaction state (a
 * start flag, a success counter, an error flag and message), which beginTransaction, commit,
 * rollback and endTransaction read and reset. On certain connection-loss messages they reconnect,
 * may reopen a transaction, and repeat the statement once. Helper methods build dialect-specific
 * SQL fragments, and a nested migrator turns a plain SQLite file into an encrypted one at the same
 * path.
 */
package com.hj.commonlib.HJ;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;

import com.hj.commonlib.R;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

public class SQL {
    public TabName tabName;
    private Context context = null;

    // Atributy připojení - MS
    private String host = "";
    private String user = "";
    private String password = "";
    private String db = null;
    /**
     * Seconds string placed into the loginTimeout parameter of the SQL Server connection URL; it
     * is only changed through sett().
     */
    private String timeout = "5";
    private String family = null;
    /**
     * 0 means no valid family. Most operations branch on this number, while getDB, connection and
     * the schema helpers compare the family string instead.
     */
    private int model = 0;              // model spojení: 1=MS 2=SQLite 9=JSONKlient
    /**
     * Blocks a second reconnect attempt: it is set before the retry and cleared after any
     * successful statement, and the JSON model always forces it to true so that JSON errors never
     * trigger a reconnect.
     */
    private Boolean connectReset = false;

    // Připojení MS
    public Connection conn = null;
    public Statement stat = null;
    // Připojení SQLite
    public SQLiteDatabase SQLiteConn = null;
    public SQLiteDatabase.CursorFactory SQLiteFactory = null;
    /**
     * Holds the statement compiled by the last SQLite execute(); it is closed before the next one
     * is compiled.
     */
    public SQLiteStatement SQLiteStat = null;
    /**
     * Kept so that connection() can reopen the SQLite file with the same key after a reset.
     */
    private String secretKey = null;
    // Připojení JSON
    private JSONKlient jsonKlient = null;

    // pomocné proměnné
    private String QuerySQL;
    /**
     * Last text passed to execute(), as QuerySQL is for query(); both are exposed only through the
     * getters at the end of the class.
     */
    private String ExecuteSQL = "";
    /**
     * Result of the last execute(): the affected-row count, 0 for JSON, or -1 after a failure.
     */
    private int update = 0;

    // audit
    private final boolean logAction = false;

    // transakce
    private Boolean transactionStart = false;
    /**
     * Counts successful query/execute calls since the last resetTransaction, commit or rollback;
     * BEGIN TRANSACTION itself is counted because it also goes through execute().
     */
    private int transactionCount = 0;
    private Boolean transactionError = false;
    private String transactionErrorMsg = "";

    // konstruktor
    public SQL(Context context) {
        // The context is used later to resolve the default database path, to load the SQLCipher
        // native libraries, and to find the cache directory used during migration.
        this.context = context;
    }

    // logování - informační zprávy pouze při zapnutém auditu
    public void log(String msg, String type) {
        // Type is compared case-insensitively. "i" messages are written only when logAction is on,
        // and logAction is final false, so they are dropped. "e" always goes to Log.e, and any
        // other type is logged at info level unconditionally.
        if (type.toLowerCase().equals("i")) {
            if (logAction)
                Log.i("SQL",msg);
        }
        else if (type.toLowerCase().equals("e")) {
            Log.e("SQL",msg);
        }
        else {
            Log.i("SQL",msg);
        }
    }

    // síť
    // --------------------------------------------------------------------------------------------

    // nastavení rodiny databáze
    public boolean setFamily(String family) {
        // The parameter is lowercased first, so "MS" or "Lite" are accepted and the stored family
        // is always lowercase.
        family = family.toLowerCase();
        if (!(family.equals("ms") || family.equals("lite") || family.equals("json")) ) {
            // An unknown family clears both family and model, so every later model branch falls
            // through to its no-op or false path.
            this.family = null;
            model = 0;
            log("rodina("+family+") neexistuje!","e");
            return false;
        }
        else {
            this.family = family;
            if (family.equals("ms")) {
                model = 1;
            }
            else if (family.equals("lite")) {
                model = 2;
            }
            else if (family.equals("json")) {
                model = 9;
            }
            // For the lite family, getDB() is called here when FC.neni(db) holds, for its side
            // effect of assigning db a path under the app's database directory.
            if (family.equals("lite") && (FC.neni(db)))
                getDB();
        }
        return true;
    }

    // vrací rodinu databáze
    public String getFamily() {
        return family;
    }

    // nastavení názvu databáze
    public void setDB(String db) {
        this.db = db;
    }

    // vrací název databáze
    public String getDB() {
        // Requires setFamily first, because family is dereferenced. For lite, the path of
        // "sqlitedb.db" in the app database directory is computed and cached in db; other families
        // return db unchanged.
        if (family.equals("lite") && FC.neni(db)) {
            db = context.getDatabasePath("sqlitedb.db").toString();
        }
        return db;
    }

    // nastaví factory pro SQLite
    public void setFactory(SQLiteDatabase.CursorFactory f) {
        SQLiteFactory = f;
    }

    // === OBSLUHA LOKÁLNÍ DATABÁZE
    // --------------------------------------------------------------------------------------------

    // testování lokální databáze - kontrola adresáře
    private void testDBDir(String paDB) {
        // Creates the missing parent directories of the database path so that openOrCreateDatabase
        // can create the file itself.
        File file = null;
        try {
            file = new File(paDB);
            // vrátí parent adresář
            file = file.getParentFile();
            // testuje a když adresář neexistuje, vytvoří jej
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    // nastavení připojení SQLite
    public void setSQLiteConn(String paDB, String paSecretKey) {
        // Switching to lite here also lets setFamily fill a default db, and the key is stored
        // before opening so that later reconnects can reuse it.
        setFamily("lite");
        secretKey = paSecretKey;
        testDBDir(paDB);
        try {

            // SQLCipher's native libraries must be loaded before any database is opened.
            SQLiteDatabase.loadLibs(context);
            SQLiteConn = net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(new File(paDB), secretKey, null);

        }
        catch (SQLiteException e) {
            String strMsg = e.getMessage().toLowerCase();

            // These two messages are taken to mean that the existing file cannot be read with the
            // key (for example a plain SQLite file). The migrator then encrypts it in place and
            // the open is tried exactly once more; an exception from that second open propagates.
            // Any other error is rethrown with the same message.
            if (strMsg.contains("could not open database") || strMsg.contains("file is not a database")) {
                // pokus o konverzi databáze na šifrovanou
                SQLiteDatabaseMigrator.encrypt(context, paDB, secretKey);
                SQLiteConn = net.sqlcipher.database.SQLiteDatabase.openOrCreateDatabase(new File(paDB), secretKey, null);
            }
            // jiná chyba
            else
                throw new SQLiteException(e.getMessage());
        }
        // db is replaced by the path actually opened, so getDB() and later reconnects point at the
        // same file.
        db = SQLiteConn.getPath();
    }
    // vrací připojení SQLite
    public SQLiteDatabase getSQLiteConn() {
        return SQLiteConn;
    }
    // vrací SQLiteFactory
    public SQLiteDatabase.CursorFactory getFactory() {
        return SQLiteFactory;
    }

    // >>> JSON =============================================================
    // --------------------------------------------------------------------------------------------

    // nastavení připojení json
    public JSONKlient setJSON(JSONKlient cl) {
        // Puts the handle into model 9 and returns the same client, which lets the caller chain on
        // it.
        setFamily("json");
        jsonKlient = cl;
        return jsonKlient;
    }
    // vrací json připojení
    public JSONKlient getJSON() {
        return jsonKlient;
    }

    // nastavení hodnot připojení MS
    public void sett(String host, String user, String password, String db, String timeout) {
        // Only stores the SQL Server values and does not change the family; db is the same field
        // that holds the SQLite path.
        this.host = host;
        this.user = user;
        this.password = password;
        this.db = db;
        this.timeout = timeout;
    }

    public String getSettHost() { return host; }
    public String getSettUser() { return user; }
    public String getSettPass() { return password;}
    public String getSettDb() { return db; }
    public String getSettTime() { return timeout; }
    public String getSettFamily() { return family; }
    public int getModel() { return model; }

    // <<< JSON =============================================================

    // PŘIPOJENÍ, REPOJENÍ, UZAVŘENÍ
    // --------------------------------------------------------------------------------------------

    // připojení
    public boolean connection() {
        // Transaction flags are cleared before connecting, so any transaction in progress is
        // forgotten even if the connect fails.
        resetTransaction();
        if (family.equals("ms")) {
            // nastavení neblokujícího režimu
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
            try {
                // zaregistrování drivera pro DB server
                Class.forName("net.sourceforge.jtds.jdbc.Driver");
                // spojovací řetězec
                String ConnURL = "jdbc:jtds:sqlserver://"+host+";databaseName="+db+";user="+user+";password="+password+";loginTimeout="+timeout+";socketTimeout=15";
                // vytvoření připojení k DB
                conn = DriverManager.getConnection(ConnURL);
                // The URL built above carries host, database, user, password, the configured
                // loginTimeout and a fixed socketTimeout of 15; the outcome is confirmed through
                // isConnection().
                return isConnection();
            }
            catch (SQLException e) {
                // chyba připojení databáze
                log(e.getMessage(),"e");
                return false;
            }
            catch (ClassNotFoundException e) {
                // nenalezen zadaný driver DB serveru
                log(e.getMessage(),"e");
                return false;
            }
            catch (Exception e) {
                log(e.getMessage(),"e");
                return false;
            }
        }
        else if (family.equals("lite")) {
            try {
                // The SQLite file is opened only when there is no handle yet, using getDB() and
                // the stored key; an existing handle is reported as it stands.
                if (SQLiteConn == null) {
                    // nastavení spojení SQLite
                    setSQLiteConn(getDB(), secretKey);
                }
                return isConnection();
            }
            catch (Exception e) {
                log(e.getMessage(),"e");
                return false;
            }
        }
        else {
            // The json family also ends here with false; its client is supplied through setJSON()
            // and its readiness is checked by isConnection().
            return false;
        }
    }

    /* znovu připojení */
    public boolean reConnection() {
        try {
            // Keeps a live connection, otherwise falls back to a full connection(), which also
            // resets the transaction state.
            if (isConnection()) {
                // připojení ještě existuje, není třeba zakládat nové
                return true;
            }
            else
                return connection();
        }
        catch (Exception e) {
            log(e.getMessage(),"e");
            return false;
        }
    }

    // zjištění existence připojení
    public boolean isConnection() {
        try {
            // For model 1 a null conn falls through to the final false; model 9 counts as
            // connected as soon as a client is set.
            if (model == 1 && conn != null)
                return !conn.isClosed();
            if (model == 2)
                return SQLiteConn.isOpen();
            if (model == 9)
                return (jsonKlient != null);
        }
        catch (Exception e) {
            log(e.getMessage(),"e");
            return false;
        }
        return false;
    }

    // zjištění validity připojení
    public boolean isValid() {
        // Unlike isConnection(), for SQL Server this runs a SELECT 1 round trip and closes its
        // statement, so a dropped server shows up as an exception and the method returns false.
        try {
            if (model == 1 && conn != null) {
                if (!conn.isClosed())
                    conn.createStatement().executeQuery("SELECT 1").getStatement().close();
                // chyba se nevyvolá, připojení OK, vrací true
                else
                    // připojení uzavřeno, vrací false
                    return false;
                return true;
            }
            if (model == 2)
                return SQLiteConn.isOpen();
            if (model == 9)
                // kontrola, zda existuje instance klienta
                return (jsonKlient != null);
        }
        catch (Exception e) {
            log("isValid = " + e.getMessage(),"e");
            return false;
        }
        return false;
    }

    // uzavření připojení
    public void close() {
        // Resets the transaction flags before closing; model 9 has no handle here to close.
        resetTransaction();
        try {
            if (isConnection()) {
                if (model == 1)
                    conn.close();
                else if (model == 2)
                    SQLiteConn.close();
            }
        }
        catch(Exception e) {
            log(e.getMessage(),"e");
        }
    }


    // DOTAZY
    // --------------------------------------------------------------------------------------------

    /** dotaz
     * @return SQLres  */
    public SQLRes query(String SQL, Uri.Builder paUserParams, boolean useConst, boolean alertOnError) {
        // The result object is created up front and is returned even when the query fails, so
        // callers always receive a non-null SQLRes.
        SQLRes result = new SQLRes(this);
        try {
            QuerySQL = SQL;
            if (model == 1) {
                // MS connection
                result.setModel_1(conn.createStatement().executeQuery(QuerySQL));
            } else if (model == 2) {
                // SQLite connection
                result.setModel_2(SQLiteConn.rawQuery(QuerySQL, null));
            } else if (model == 9) {
                // JSON connection
                result.setModel_9(jsonKlient.dbQuery(SQL, paUserParams, useConst));
                // pokud je odhlášen_jsklient, je proveden pokus o pseudoauto login
                if (result.getModel_9().getStatus().isStatusOdhlasen()) {
                    // When the JSON status reports a logged-out state, dotazPrihlaseni() tries to
                    // log in again, and if it returns true the same request is sent once more with
                    // the same parameters and flags.
                    if (jsonKlient.dotazPrihlaseni())
                        // pokus o novou odpověď na existující dotaz
                        result.setModel_9(jsonKlient.dbQuery(SQL, paUserParams, useConst));
                }
                // kontrola úspěšnosti
                if (!result.getModel_9().isOk()) {
                    // A JSON failure sets the transaction error without throwing and returns
                    // early, so connectReset and transactionCount stay unchanged. A negative
                    // status code is shown as the localized connection-error string; otherwise the
                    // message is "code - text", e.g. 404 and "not found" give "404 - not found".
                    transactionError = true;
                    if (result.getModel_9().getStatus().getStatuscode() < 0) {
                        // hlášení o chybném spojení
                        transactionErrorMsg = jsonKlient.getString(R.string.jsklient_chybne_spojeni);
                    }
                    else {
                        // systémové chybové hlášení
                        transactionErrorMsg = result.getModel_9().getStatus().getStatuscode() + " - " + result.getModel_9().getStatus().getMessage();
                    }
                    // alert error
                    if (alertOnError) {
                        result.getModel_9().getStatus().alertError();
                    }
                    return result;
                }
            }
            // Success clears connectReset, which allows a future reconnect, and counts toward
            // transactionCount.
            connectReset = false;
            transactionCount++;
        }
        catch (Exception e) {
            // Any exception under the JSON model skips the reconnect branch and is only recorded
            // as a transaction error.
            if (model == 9)
                // json
                connectReset = true;
            String errMess = e.getMessage();
            if (!connectReset) {
                String message_in = errMess.toLowerCase();
                // Only these connection-loss messages trigger a reconnect. "i/o error: null" must
                // match exactly, while the others use indexOf(...) > 0, so a phrase counts only
                // when other text comes before it.
                if (message_in.equals("i/o error: null") || message_in.indexOf("read timed out") > 0 || message_in.indexOf("connection timed out") > 0 || message_in.indexOf("connection object is closed") > 0 || message_in.indexOf("connection reset by peer") > 0) {
                    // kontrola připojení
                    connectReset = true;
                    log("resetování pripojení (" + family+")", "e");
                    // The flag is captured before connection(), because connection() calls
                    // resetTransaction() and would clear transactionStart.
                    Boolean transactionReset = false;
                    if (transactionStart && (transactionCount == 0))
                        transactionReset = true;
                    // The statement is repeated only if reconnecting works, and the repeat uses
                    // the one-argument overload. If connection() fails, the empty result is
                    // returned and the error flag is left as it was.
                    if (connection()) {
                        log("pripojeni obnoveno (" + family+")", "e");
                        if (transactionReset) {
                            try {
                                beginTransaction();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            log("resetování transakce, zahájení (" + family+")", "e");
                        }
                        // opakování
                        result = query(SQL);
                    }
                }
                else {
                    // Any other error marks the transaction as failed, using the lowercased
                    // message.
                    transactionError = true;
                    transactionErrorMsg = message_in;
                }
            }
            else {
                // Reached by an error in the repeated call (connectReset is still true) or by any
                // JSON exception; the raw message is recorded, which also stops any further
                // recursion.
                transactionError = true;
                transactionErrorMsg = errMess;
            }
            log(e.getMessage()+" SQL: "+SQL,"e");
        }
        return result;
    }
    /**
     * Both shorter overloads default useConst and alertOnError to true.
     */
    public SQLRes query(String SQL, Uri.Builder paUserParams) {
        return query(SQL, paUserParams, true, true);
    }
    public SQLRes query(String SQL) {
        return query(SQL, null, true, true);
    }

    // rozhraní pro předání výsledku asynchronní operace
    public interface Synch<T> {
        /**
         * Callback that receives the value produced by queryTask or executeTask.
         */
        void run(T result);
    }
    /** dotaz v asynchronním režimu */
    public void queryTask(String SQL, SQL.Synch<SQLRes> paSynch, Progress paProgress) {
        // RunTask.run gets two parts: run(), which performs the query, and synch(), which hands
        // the result to paSynch; a null paSynch simply discards the result.
        RunTask.run(paProgress, new RunTask.Synch<SQLRes>() {
            @Override
            public SQLRes run() {
                return query(SQL, null, true, true);
            }
            @Override
            public void synch(SQLRes result) {
                if (paSynch != null) {
                    paSynch.run(result);
                }
            }
        });
    }

    /** dotaz v asynchronním režimu */
    public void queryTask(String SQL, SQL.Synch<SQLRes> paSynch) {
        // Same as the full form, without a progress object.
        queryTask(SQL, paSynch, null);
    }
    /**
     * Variant that passes the request parameters through to query(); the result is delivered in
     * the same way.
     */
    public void queryTask(String SQL, Uri.Builder parameters, SQL.Synch<SQLRes> paSynch, Progress paProgress) {
        RunTask.run(paProgress, new RunTask.Synch<SQLRes>() {
            @Override
            public SQLRes run() {
                return query(SQL, parameters, true, true);
            }
            @Override
            public void synch(SQLRes result) {
                if (paSynch != null) {
                    paSynch.run(result);
                }
            }
        });
    }
    public void queryTask(String SQL, Uri.Builder parameters, SQL.Synch<SQLRes> paSynch) {
        queryTask(SQL, parameters, paSynch, null);
    }


    /**
     * provedení příkazu SQL bez možnosti získání dotazu
     * pozn. ve variantě android s compileStatement
     *
     * @param SQL SQL dotaz
     * @return počet ovlivněných záznamů, při chybě -1
     */
    public int execute(String SQL) {
        // update is reset so that a JSON call or a failure never returns the count from a previous
        // call.
        update = 0;
        try {
            ExecuteSQL = SQL;
            if (model == 1) {
                // MS connection
                Statement st = conn.createStatement();
                // The statement is closed in finally, so it is released even when executeUpdate
                // throws.
                try {
                    update = st.executeUpdate(SQL);
                } finally {
                    st.close();
                }
            } else if (model == 2) {
                // SQLite connection
                if (SQLiteStat != null)
                    SQLiteStat.close();
                SQLiteStat = SQLiteConn.compileStatement(SQL);
                // executeUpdateDelete returns the number of rows changed by the statement.
                update = SQLiteStat.executeUpdateDelete();
            } else if (model == 9) {
                // JSON connection - neprovádí se
                return 0;
            }
            connectReset = false;
            transactionCount++;
        }
        catch (Exception e) {
            if (model == 9)
                // json
                connectReset = true;
            // -1 is the failure signal that beginTransaction, commit and rollback test for.
            update = -1;
            String errMess = e.getMessage();
            log(e.getMessage(),"e");
            if (!connectReset) {
                String message_in = errMess.toLowerCase();
                // A narrower set than in query(): "i/o error: null" and "read timed out" do not
                // trigger a reconnect here.
                if (message_in.indexOf("connection timed out") > 0 || message_in.indexOf("connection object is closed") > 0 || message_in.indexOf("connection reset by peer") > 0) {
                    // kontrola připojení
                    connectReset = true;
                    log("resetování pripojeni", "e");
                    Boolean transactionReset = false;
                    if (transactionStart && transactionCount == 0)
                        transactionReset = true;
                    if (connection()) {
                        log("pripojeni obnoveno", "e");
                        if (transactionReset) {
                            try {
                                beginTransaction();
                            }
                            catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            log("resetování transakce, zahájení (" + family+")", "e");
                        }
                        // opakování
                        update = execute(SQL);
                    }
                }
                else {
                    transactionError = true;
                    transactionErrorMsg = message_in;
                }
            }
            else {
                transactionError = true;
                transactionErrorMsg = errMess;
            }
            log(e.getMessage()+" SQL: "+SQL,"e");
        }
        return update;
    }
    /**
     * Plain alias of execute().
     */
    public int queryUpdate(String SQL) {
        return this.execute(SQL);
    }
    /**
     * Background form of execute(); the affected-row count (or -1) reaches paSynch if one was
     * given.
     */
    public void executeTask(String SQL, SQL.Synch<Integer> paSynch, Progress paProgress) {
        RunTask.run(paProgress, new RunTask.Synch<Integer>() {
            @Override
            public Integer run() {
                return execute(SQL);
            }
            @Override
            public void synch(Integer result) {
                if (paSynch != null) {
                    paSynch.run(result);
                }
            }
        });
    }
    public void executeTask(String SQL, SQL.Synch<Integer> paSynch) {
        executeTask(SQL, paSynch, null);
    }


    // pomocné SQL funkce
    //--------------------------------------------------------------------------------------------

    /** podle typu databáze odstraní data z dané tabulky nebo provede vyprázdnění tabulky
     *
     * @param tableName - tabulka
     * @param whereStrIn - string podmínka SQL WHERE (bez samotného zápisu)
     */
    public void truncate(String tableName, String whereStrIn) {
        // whereStrIn must be non-null, and an empty string means the whole table. SQL Server uses
        // TRUNCATE TABLE without a condition and DELETE with one; SQLite always uses DELETE, e.g.
        // ("t", "a=1") gives "DELETE FROM t WHERE (a=1)"; the JSON model does nothing.
        String whereStr = whereStrIn;
        if (model == 1) {
            // MS
            if (!whereStr.isEmpty()) {
                execute("DELETE FROM " + setSQLTabQu(tableName) + " WHERE (" + whereStr + ")");
            }
            else {
                execute("TRUNCATE TABLE " + setSQLTabQu(tableName));
            }
        }
        else if (model == 2) {
            // SQLite
            whereStr = (whereStr.isEmpty()) ? "" : " WHERE (" + whereStr + ")";
            execute("DELETE FROM " + setSQLTabQu(tableName) + whereStr);
        }
    }
    public void truncate(String tableName) {
        truncate(tableName, "");
    }


    // TRANSAKCE
    // podmínkou je používání univerzální funkce execute ! Ne compileSTATEMENT ! nedokáže to správně rozhodnout stav
    //--------------------------------------------------------------------------------------------

    // zahájení transakce
    public Boolean beginTransaction() throws Exception {
        // Clears any earlier error, then sends BEGIN TRANSACTION through execute(); a -1 result
        // throws instead of returning false.
        transactionError = false;
        transactionErrorMsg = "";
        if (execute("BEGIN TRANSACTION") <= -1) {
            transactionStart = false;
            throw new Exception("beginTransaction() - chyba startu transakce!");
        }
        else {
            transactionStart = true;
            return true;
        }
    }

    // potvrzení transakce
    public Boolean commit() {
        // A failed COMMIT triggers a rollback and returns false; the counter is reset only when a
        // statement succeeds.
        transactionStart = false;
        transactionError = false;
        if (execute("COMMIT") > -1) {
            transactionCount = 0;
            return true;
        }
        else {
            rollback();
            return false;
        }
    }

    // odvolání transakce
    public Boolean rollback() {
        transactionStart = false;
        transactionError = false;
        if (execute("ROLLBACK") > -1) {
            transactionCount = 0;
            return true;
        }
        else return false;
    }

    // metoda ukončení transakce - pokud je detekována chyba, je provedeno rollback, jinak commit
    public Boolean endTransaction() {
        // Commits only when a transaction was started and no error was recorded. In every other
        // case it rolls back and returns false, even when no transaction was started.
        Boolean result = !(transactionError);
        if (transactionStart && !(transactionError)) {
            if (!commit())
                result = false;
        }
        else {
            result = false;
            rollback();
        }
        return result;
    }

    // vrátí informace o průběhu transakce
    public Boolean getTransactionCheck() {
        // True while no query, execute or setTransactionError call has recorded a failure since
        // the last reset.
        return !transactionError ;
    }

    // ruční nastavení chyby transakce (např. při neuspěchu UPDATE nebo INSERT)
    public void setTransactionError(String msg) {
        // Lets callers fail a transaction by hand, so that endTransaction() rolls back instead of
        // committing.
        transactionError = true;
        transactionErrorMsg = msg;
    }

    // získání chyby transakce
    public String getTransactionError() {
        return transactionErrorMsg;
    }

    // reset stavu transakce
    public void resetTransaction() {
        // Called by connection() and close(), and also used by the reconnect path through
        // connection().
        transactionError = false;
        transactionErrorMsg = "";
        transactionStart = false;
        transactionCount = 0;
    }


    // správa SQL
    //--------------------------------------------------------------------------------------------

    /**
        * Přidání sloupce k databázové tabulce.
        * @param tableName   Jméno tabulky, do které přidávám sloupec
        * @param newColumnName   Jméno nového sloupce
        * @param columnType   Typ sloupce
        * @param columnNull   Povoleno null
        * @param columnDefaultValue   Výchozí hodnota pro nový sloupec
     */
    public Boolean addCol(String tableName, String newColumnName, String columnType, Boolean columnNull, String columnDefaultValue) {
        // Example: ("t", "c", "INTEGER", false, "0") builds "ALTER TABLE t ADD COLUMN c INTEGER
        // NOT NULL DEFAULT '0'"; an empty default omits the DEFAULT clause. Returns true whatever
        // execute() returns, so failures surface only through the transaction error state.
        String alterTabSql = "ALTER TABLE " + setSQLTabQu(tableName) + " ADD COLUMN " + newColumnName + " " + columnType + " " + (columnNull ? "" : "NOT ") + "NULL";
        alterTabSql += (!columnDefaultValue.isEmpty()) ? " DEFAULT " + setSQLQu(columnDefaultValue) : "";
        this.execute(alterTabSql);
        return true;
    }

    /**
     * SQL příkaz pro načtení schematu podle modelu DB
     *
     * @param tab tabulka
     * @return String SQL dotaz
     */
    public String getSQLSchema(String tab) {
        String result = "";
        if (family.equals("ms")) {
            // microsoft
            result = "SELECT column_name FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS AS TC ";
            result += "INNER JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE AS KU ON TC.CONSTRAINT_TYPE = 'PRIMARY KEY' AND TC.CONSTRAINT_NAME = KU.CONSTRAINT_NAME ";
            result += "and ku.TABLE_CATALOG='"+sqlEscapeString(getDB())+"' and ku.table_name='"+sqlEscapeString(tab)+"'";
        }
        else if (family.equals("lite")) {
            // SQLite
            result = "PRAGMA table_info(" + tab + ")";
        }
        return result;
    }

    /**
     * vrací název sloupce zdroje dat podle příkazu pro zjištění schematu
     *
     * @return String název sloupce primárního klíče
     */
    public String getSQLSchemaColumnPrimary() {
        // Must match the column that getSQLSchema returns for the same family.
        String result = "";
        if (family.equals("ms")) {
            // microsoft
            result = "column_name";
        } else if (family.equals("lite")) {
            // SQLite
            result = "name";
        }
        return result;
    }

    /**
     * vrací SQL syntax pro omezení množství vráceného dotazu
     *
     * @return String omezovací klauzule SQL
     */
    public String getSQLSyntLimit(String numValue) {
        // The caller places the fragment, since TOP belongs after SELECT and LIMIT at the end,
        // e.g. "10" gives "TOP 10" or "LIMIT 10"; other families get "".
        String result = "";
        if (family.equals("ms")) {
            // microsoft
            result = "TOP " + numValue;
        } else if (family.equals("lite")) {
            // SQLite
            result = "LIMIT " + numValue;
        }
        return result;
    }

    /**
     * vrací syntax pro hodnotu v SQL dotazu
     *
     * @return String uvozovací klauzule SQL
     */
    public String getSQLSyntQu() {
        return "'";
    }

    /**
     * převede textovou hodnotu .trim + syntax a vrátí
     *
     * @param value String vstupní hodnota
     * @return String upravená hodnota
     */
    public String setSQLQu(String value) {
        // Trims and wraps the value in single quotes, e.g. " abc " gives "'abc'".
        return getSQLSyntQu() + value.trim() + getSQLSyntQu();
    }

    /**
     * vrací syntax pro tabulku v SQL dotazu (bez uvozovek)
     *
     * @return String uvozovací klauzule SQL pro vstup
     */
    public String getSQLSyntTabQu() {
        return "";
    }

    /**
     * převede textovou hodnotu tabulky + syntax tabulky a vrátí
     *
     * @param value String vstupní hodnota
     * @return String upravená hodnota
     */
    public String setSQLTabQu(String value) {
        // Both the prefix and the suffix are empty, so this currently only trims the name.
        return getSQLSyntTabQu() + value.trim() + getSQLSyntTabQuEnd();
    }

    /**
     * vrací syntax pro tabulku v SQL dotazu - konec řetězce (bez uvozovek)
     *
     * @return String uvozovací klauzule SQL pro výstup
     */
    public String getSQLSyntTabQuEnd() {
        return "";
    }

    /**
     * vrací seznam primárních sloupců
     *
     * @param TablName - název tabulky
     * @return ArrayList - seznam sloupců
     */
    public ArrayList getColumnPrimary(String TablName, Boolean isSQLTabQu) {
        ArrayList<String> listCol = new ArrayList();
        SQLRes res = query(getSQLSchema(TablName));
        Integer cnt = 0;
        while (res.next()) {
            if (family.equals("ms")) {
                listCol.add((isSQLTabQu) ? setSQLTabQu(res.getNameStr(getSQLSchemaColumnPrimary())) : res.getNameStr(getSQLSchemaColumnPrimary()));
            }
            else if (family.equals("lite")) {
                // SQLite - nenulová hodnota pk označuje sloupec primárního klíče
                if (!res.getNameStr("pk").equals("0")) {
                    listCol.add((isSQLTabQu) ? setSQLTabQu(res.getNameStr(getSQLSchemaColumnPrimary())) : res.getNameStr(getSQLSchemaColumnPrimary()));
                }
            }
        }
        return listCol;
    }
    public ArrayList getColumnPrimary(String TablName) {
        return getColumnPrimary(TablName, false);
    }

    /**
     * vrací seznam sloupců zdroje dat
     *
     * @return ArrayList sloupce
     */
    public ArrayList getColumnsList(String strSelect, Boolean isTablRemove) {
        // The select is run only so that its result's column names can be read; on an exception
        // the empty list is returned.
        ArrayList<String> listCol = new ArrayList();
        SQLRes res;
        try {
            res = query(strSelect);
            listCol = res.getColumnsList();
        }
        catch (Exception e) {
            log(e.getMessage(), "e");
        }
        return listCol;
    }
    public ArrayList getColumnsList(String strSelect) {
        return getColumnsList(strSelect, false);
    }

    // další
    //--------------------------------------------------------------------------------------------

    public String nextValue(String table, String column, String valueOld, String fillPadding, String where) {
        // Gives the next integer after MAX(column), left-padded to the length of valueOld. E.g.
        // valueOld "0007" and max 7: v = 8, lenOld 4, lenNow 1, so three NUL chars are replaced by
        // "0" to give "0008". An empty fillPadding means "0"; where must be non-null; on any error
        // valueOld is returned.
        String result = valueOld;
        try {
            String SQL = "SELECT MAX(CAST("+column+" AS int)) AS v FROM "+table+((where.isEmpty()) ? "" : " WHERE " + where);
            SQLRes res = query(SQL);
            if (res.first()) {
                Integer v = res.getNameInteger("v") + 1;
                Integer lenOld = result.length();
                String currVal = v.toString();
                Integer lenNow = currVal.length();
                if (lenOld > lenNow) {
                    result = (new String(new char[lenOld - lenNow]).replace("\0", (fillPadding.equals("")) ? "0" : fillPadding))
                            + currVal;
                }
                else {
                    result = currVal;
                }
            }
        }
        catch (Exception e) {
            log(e.getMessage(),"e");
        }
        return result;
    }

    /**
     * odstraňování problematických uvozovek v SQL
     *
     * @return String ošetřený
     */
    public static String sqlEscapeString(String original) {
        // Doubles each single quote, e.g. O'Neil becomes O''Neil, so the value can sit inside a
        // quoted SQL literal.
        return original.replace("'", "''");
    }

    // getry
    //--------------------------------------------------------------------------------------------

    /**
     * vrací poslední dotaz
     *
     * @return String
     */
    public String getQuerySQL() {
        // Holds the text of the most recent query() call, including failed ones.
        return QuerySQL;
    }

    public String getExecuteSQL() {
        return ExecuteSQL;
    }


    /**
     * Used by setSQLiteConn when an existing file cannot be opened with the key.
     */
    public static class SQLiteDatabaseMigrator {
        /**
         * Metoda zašifruje existující SQLite databázi (nešifrovanou) pomocí SQLCipher knihovny
         */
        public static void encrypt(Context context, String srcDB, String dstKey) {
            File fSrcDB = new File(srcDB);
            // A source file that does not exist is left alone, and nothing is created.
            if (fSrcDB.exists()) {
                try {
                    // Potřebujeme dve databáze, protože budeme vytvářet pomocí ATTACH (SQLCipher) zašifrovanou kopii
                    File fDstDB = File.createTempFile("sqlcipherutils", "tmp", context.getCacheDir());
                    // Otevreme nesifrovanou DB
                    SQLiteDatabase dbNew;
                    int iVersion;
                    // The source file is opened read-write so that the encrypted copy can be
                    // attached to it.
                    SQLiteDatabase dbAttach = SQLiteDatabase.openDatabase(fSrcDB.getAbsolutePath(), "", null, SQLiteDatabase.OPEN_READWRITE);
                    try {
                        // ATTACH - vytvori zasifrovanou kopii
                        dbAttach.rawExecSQL(String.format("ATTACH DATABASE '%s' AS encrypted KEY '%s';", sqlEscapeString(fDstDB.getAbsolutePath()), sqlEscapeString(dstKey)));
                        // sqlcipher_export copies the schema and data of the main database into
                        // the attached encrypted one.
                        dbAttach.rawExecSQL("SELECT sqlcipher_export('encrypted')");
                        dbAttach.rawExecSQL("DETACH DATABASE encrypted;");
                        // The user version is read here so that it can be written onto the
                        // encrypted copy below.
                        iVersion = dbAttach.getVersion();
                    }
                    catch (RuntimeException e) {
                        // On failure the partial temporary copy is removed and the exception is
                        // rethrown; finally still closes the source.
                        fDstDB.delete();
                        throw e;
                    }
                    finally {
                        dbAttach.close();
                    }
                    // SQLCipher: Otevreme zasifrovanou kopii a nastavime jeji verzi
                    dbNew = SQLiteDatabase.openDatabase(fDstDB.getAbsolutePath(), dstKey, null, SQLiteDatabase.OPEN_READWRITE);
                    dbNew.setVersion(iVersion);
                    // After the version is stored, the original file is deleted and the encrypted
                    // temporary file is renamed onto its path.
                    dbNew.close();
                    // Prekopirujeme novou kopii na misto puvodni databaze
                    // Smaze se puvodni databaze
                    fSrcDB.delete();
                    // Prejmenuje se nova databaze na stare location
                    fDstDB.renameTo(fSrcDB);
                }
                catch (IOException e) {
                    // An IOException, such as from creating the temporary file, is only printed,
                    // so the caller's reopen then meets the unchanged original file.
                    e.printStackTrace();
                }
            }
        }
    }
}
