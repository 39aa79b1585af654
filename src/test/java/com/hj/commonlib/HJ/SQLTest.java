/*
 * Exercises the main activity's local database in three steps. A transaction of two inserts is
 * committed. A second transaction fails on a duplicate key and is rolled back whole. The committed
 * rows are then read back after the activity is built again.
 */
package com.hj.commonlib.HJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.entrymobile.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SQLTest {

    @Test
    public void localDatabaseWritesInTransactionsAndReadsBack() throws Exception {
        // lokální databáze otevřená jako v MainActivity.init (rodina "lite" přes SQLCipher)
        SQL q = Robolectric.buildActivity(MainActivity.class).setup().get().getQMain();
        assertEquals(2, q.getModel());
        q.execute("CREATE TABLE IF NOT EXISTS sklad_cache (kod varchar(20) PRIMARY KEY, nazev varchar(60), mnozstvi numeric(18,4))");

        q.beginTransaction();
        // The name ends in an apostrophe, so it must be escaped to stay inside the SQL literal;
        // the read below expects it back unchanged.
        q.execute("INSERT INTO sklad_cache (kod, nazev, mnozstvi) VALUES ('A1', '" + SQL.sqlEscapeString("Šroub 8'") + "', 12.5)");
        q.execute("INSERT INTO sklad_cache (kod, nazev, mnozstvi) VALUES ('A2', 'Matice', 3)");
        assertTrue(q.endTransaction());

        // chyba uvnitř transakce: endTransaction vrátí vše zpět
        q.beginTransaction();
        q.execute("INSERT INTO sklad_cache (kod, nazev) VALUES ('A3', 'Podložka')");
        // A1 already exists, so the primary key rejects it, execute gives -1 and the transaction
        // check turns false. Ending the transaction then rolls back A3 too, which is why only two
        // rows are counted later.
        assertEquals(-1, q.execute("INSERT INTO sklad_cache (kod, nazev) VALUES ('A1', 'znovu')"));
        assertFalse(q.getTransactionCheck());
        assertFalse(q.endTransaction());

        // po novém spuštění aplikace jsou data v tomtéž souboru
        q = Robolectric.buildActivity(MainActivity.class).setup().get().getQMain();
        SQLRes res = q.query("SELECT * FROM sklad_cache ORDER BY kod");
        assertEquals(2, res.getCount());
        assertTrue(res.next());
        assertEquals("Šroub 8'", res.getNameStr("nazev"));
        assertEquals("12,5", res.getNameNumeric("mnozstvi").numStrFormat());
        assertEquals(SQLRes.typeVarNum, res.getTypeVar(res.getColumnIndex("mnozstvi")));
        assertTrue(res.next());
        assertEquals("Matice", res.getNameStr("nazev"));
        assertFalse(res.next());
    }
}
