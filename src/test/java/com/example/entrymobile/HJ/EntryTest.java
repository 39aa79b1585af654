/*
 * Unit checks of Entry against a MainActivity started under Robolectric with no server. They cover
 * how server rights records turn into per-module rights and a preference, how navigation refuses a
 * module without the display right, and how the local database's structure is created fresh and
 * upgraded from an older stored version. Each test gets a fresh activity from start(); the
 * database test starts a second activity over the same database to trigger the upgrade.
 */
package com.example.entrymobile.HJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SQLRes;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {

    /**
     * Set anew before each test; the database test replaces main with a second activity.
     */
    private MainActivity main;
    private Entry entry;

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        entry = main.getEntry();
    }

    /** Záznamy jako v datech odpovědi /EMS/V1/acces/list, převedené tak jako po přihlášení. */
    private static ArrayList<JSONKlient.JSONPravaData> prava(String json) throws Exception {
        JSONArray pole = new JSONArray(json);
        ArrayList<JSONKlient.JSONPravaData> list = new ArrayList<>();
        for (int i = 0; i < pole.length(); i++)
            list.add(new JSONKlient.JSONPravaData(pole.getJSONObject(i)));
        return list;
    }

    @Test
    public void pravaSetMapsServerRightsOntoModules() throws Exception {
        // Flag values are read loosely: "A", "Ano", "T" and "YES" count as granted, while "N", "n"
        // and "x" count as refused, as the assertions below show.
        entry.prava.set(prava("[{\"ID\":\"20000501\",\"visible\":\"A\",\"edit\":\"A\",\"insert\":\"N\",\"delete\":\"N\"},"
                + "{\"ID\":\"20000201\",\"visible\":\"Ano\",\"edit\":\"T\",\"insert\":\"YES\",\"delete\":\"x\"},"
                + "{\"ID\":\"20000801\",\"visible\":\"n\",\"edit\":\"n\",\"insert\":\"n\",\"delete\":\"n\"}]"));

        assertTrue(entry.prava.getMenu(R.id.nav_adresar_firmy).getZobrazit());
        // jeden záznam práv platí pro všechny moduly se stejným ID
        Entry.PravaModel zasoby = entry.prava.getMenu(R.id.nav_sklad_stav_zasob);
        Entry.PravaModel normy = entry.prava.getMenu(R.id.nav_sklad_vyrobkove_normy);
        // Both modules come from the second record, so each reports visible (Ano), edit (T) and
        // insert (YES) as granted and delete (x) as refused.
        assertTrue(zasoby.getZobrazit() && zasoby.getUpravit() && zasoby.getZapsat() && !zasoby.getSmazat());
        assertTrue(normy.getZobrazit() && normy.getUpravit() && normy.getZapsat() && !normy.getSmazat());
        assertFalse(entry.prava.getMenu(R.id.nav_crm_prilezitosti).getZobrazit());
        // právo inventury majetku se zrcadlí do nastavení
        assertFalse(entry.getPrefBollean("majetek_inventura_pravo", true));

        // nový seznam: práva, která v něm nejsou, se odeberou (kromě inventury, která se neresetuje)
        entry.prava.set(prava("[{\"ID\":\"20000101\",\"visible\":\"y\"},{\"ID\":\"20000801\",\"visible\":\"true\"}]"));
        // The second list grants with "y" and "true"; modules whose records appeared only in the
        // first list fall back to refused.
        assertFalse(entry.prava.getMenu(R.id.nav_adresar_firmy).getZobrazit());
        assertFalse(entry.prava.getMenu(R.id.nav_sklad_stav_zasob).getZobrazit());
        assertTrue(entry.prava.getMenu(R.id.nav_crm_prilezitosti).getZobrazit());
        assertTrue(entry.prava.getMenu(R.id.nav_majetek_inventura).getZobrazit());
        // As at the first check, the default passed is the opposite of the expected value, so only
        // a stored preference makes the assertion pass.
        assertTrue(entry.getPrefBollean("majetek_inventura_pravo", false));
    }

    @Test
    public void navigovatNeedsDisplayRight() throws Exception {
        // inventura majetku je jediný modul, který se otevírá i bez přihlášení
        entry.prava.set(prava("[{\"ID\":\"20000301\",\"visible\":\"N\"},{\"ID\":\"20000801\",\"visible\":\"A\"}]"));

        // Without a login the app sits on the login destination; a module whose display right is
        // refused returns false and leaves it there.
        assertFalse(entry.navigace.navigovat(R.id.nav_vyroba_stav_umisteni));
        assertEquals(R.id.nav_prihlaseni, entry.navigace.getNavController().getCurrentDestination().getId());

        assertTrue(entry.navigace.navigovat(R.id.nav_majetek_inventura));
        // The change of destination is posted to the main looper, so it shows only after the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.id.nav_majetek_inventura, entry.navigace.getNavController().getCurrentDestination().getId());
        // poslední modul se pamatuje pro další spuštění
        assertEquals(main.getString(R.string.menu_majetek_inventura), entry.navigace.getPosledniNavigacePref());
    }

    @Test
    public void sqlStructBuildsEmptyDatabaseAndUpgradesOldOne() {
        // A fresh activity has already built every table and stored the current structure version.
        SQL q = main.getQMain();
        SQLRes tabulky = q.query("SELECT name FROM sqlite_master WHERE type='table' AND name IN ('nastav','regzar','regzaru','formhod',"
                + "'notifikace','offdoklpformy','invmajetek','invpracoviste','invmajetekstavy')");
        assertEquals(9, tabulky.getCount());
        assertEquals("5.4000", entry.getPref("strucVersion", ""));

        // databáze uložená verzí 3.6: regzar bez entry_db, offdoklpformy bez sloupců z verzí 3.7-3.9
        q.execute("DROP TABLE regzar");
        q.execute("CREATE TABLE regzar (nazev varchar(20),server_url varchar(255),server_port int(11),server_uzivatel varchar(50),server_heslo varchar(50),"
                + "zarizeni_id varchar(255),zarizeni_nazev varchar(50),entry_uzivatel varchar(50),entry_heslo TEXT,interni_certifikat varchar(1),PRIMARY KEY (nazev))");
        q.execute("INSERT INTO regzar (nazev, server_url) VALUES ('R1', 'localhost')");
        q.execute("DROP TABLE offdoklpformy");
        q.execute("CREATE TABLE offdoklpformy (doklad INTEGER PRIMARY KEY, kod_formy varchar(25), mnozstvi numeric(18,4), sys_cas DATETIME)");
        q.execute("INSERT INTO offdoklpformy (doklad, kod_formy) VALUES (7, 'F7')");
        q.execute("INSERT INTO notifikace (id_registrace, typ, klic) VALUES ('R1', 100, 'k')");
        // Lowering the stored version is what makes the next activity start run the upgrade steps
        // from 3.6 on.
        entry.setPref("strucVersion", "3.6000");

        // The upgrade runs during this second activity's setup, over the same database.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        q = main.getQMain();
        assertEquals("5.4000", main.getEntry().getPref("strucVersion", ""));
        SQLRes reg = q.query("SELECT * FROM regzar");
        assertTrue(reg.next());
        assertEquals("localhost", reg.getNameStr("server_url"));
        // The column added by the upgrade reads as an empty string for the row that existed before
        // it.
        assertEquals("", reg.getNameStr("entry_db"));
        SQLRes off = q.query("SELECT * FROM offdoklpformy");
        assertTrue(off.next());
        assertEquals("F7", off.getNameStr("kod_formy"));
        // The old row keeps its data while the missing columns are added around it.
        assertTrue(off.exists("hmotnost") && off.exists("poznamka_pripravy") && off.exists("nasled_umisteni"));
        // notifikace (pod 4.3) se zakládá znovu
        assertEquals(0, q.query("SELECT * FROM notifikace").getCount());
    }
}
