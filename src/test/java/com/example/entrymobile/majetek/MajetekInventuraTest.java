/*
 * Robolectric tests of the asset inventory module, built on the Aplikace base class and its screen
 * helpers. Each test first logs in (or registers a device) and runs the data update through a
 * home-panel tile and its confirmation, because the counting screen and the overview need the
 * downloaded assets and workplaces. Scans go straight to the counting screen's handleResult.
 * Results are checked in three places: the screen's lists, row counts in the local database
 * through getQMain, and the server through the app's getQExt client. napocitatPracoviste01 is the
 * shared setup for the overview and closing tests.
 */
package com.example.entrymobile.majetek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.hj.commonlib.HJ.SQLRes;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MajetekInventuraTest extends Aplikace {

    /** Taps the tile of the inventory's home panel whose id is the given title. */
    private void dlazdice(int nazev) {
        // Walks every item of the panel's adapter and compares each row id with the localized
        // title, so a tile is found by its text rather than its position. When no row matches, it
        // fails with an AssertionError that names the tile.
        RecyclerView panel = seznam(obrazovka(), R.id.list);
        for (int i = 0; i < panel.getAdapter().getItemCount(); i++)
            if (radek(panel, i).getId().equals(aktivita.getString(nazev))) {
                klikRadek(panel, i);
                return;
            }
        throw new AssertionError("dlaždice " + aktivita.getString(nazev));
    }

    /** "Yes" of the newest open confirmation. */
    private void potvrdit() {
        // The confirmation can appear only after the app has done some work, so the helper polls
        // for it before tapping Yes.
        cekat(() -> potvrzeni() != null);
        klik(potvrzeni(), R.id.confirmYes);
    }

    private static View potvrzeni() {
        java.util.List<Dialog> d = ShadowDialog.getShownDialogs();
        // Goes from the newest dialog backwards. The isShowing check skips dialogs that were shown
        // earlier and have closed, and the confirmYes lookup skips dialogs without that button.
        // The result is the topmost open confirmation, or null when there is none.
        for (int i = d.size() - 1; i >= 0; i--)
            if (d.get(i).isShowing() && d.get(i).findViewById(R.id.confirmYes) != null) return d.get(i).getWindow().getDecorView();
        return null;
    }

    private int pocet(String sql) {
        SQLRes res = aktivita.getQMain().query(sql);
        // Reads column n of the first row, so each query must alias its count AS n. Returning -1
        // when there is no row keeps that case apart from a real count of 0.
        return res.next() ? res.getNameInteger("n") : -1;
    }

    /** Logged in: the update downloads the assets and workplaces of the user's database. */
    private void stahnout() {
        modul(R.id.nav_majetek_inventura);
        dlazdice(R.string.inventura_aktualizace_dat);
        potvrdit();
        // The update counts as finished only once the snackbar shows the success text.
        cekat(() -> aktivita.getString(R.string.aktualizace_dat_probehla).equals(snackbar()));
    }

    @Test
    public void aktualizaceStahneMajetekAPracoviste() {
        prihlasitNovak();
        stahnout();
        // Four assets in all. The one with barcode 8590001003 belongs to workplace 02, which the
        // scanning tests rely on when they find it at 01.
        assertEquals(4, pocet("SELECT COUNT(*) AS n FROM invmajetek"));
        assertEquals(1, pocet("SELECT COUNT(*) AS n FROM invmajetek WHERE carovy_kod='8590001003' AND pracoviste='02'"));
        RecyclerView panel = seznam(obrazovka(), R.id.list);
        // Row 4 of the home panel becomes the inventory-started row once the update is done, and
        // its first text holds the start date.
        cekat(() -> radek(panel, 4).getNazev().equals(aktivita.getString(R.string.inventura_zahajena)));
        assertEquals("01.12.2026", radek(panel, 4).getText_1());
    }

    /** The counting screen from the "Inventura" tile, as Android starts it. */
    private MajetekInventuraDetail inventura() {
        dlazdice(R.string.inventura);
        return spustena(MajetekInventuraDetail.class);
    }

    /** A code read by the embedded scanner view, handed to the screen as the view delivers it. */
    private void sken(MajetekInventuraDetail detail, String kod) {
        detail.handleResult(new Result(kod, null, null, BarcodeFormat.CODE_128));
        cekat(() -> true);
    }

    private RecyclerView zalozka(MajetekInventuraDetail detail, int tab) {
        androidx.viewpager.widget.ViewPager pager = detail.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        cekat(() -> true);
        com.hj.commonlib.HJ.ListFragment.TabAdapter a = (com.hj.commonlib.HJ.ListFragment.TabAdapter) pager.getAdapter();
        return a.getItem(tab).getView().findViewById(R.id.list);
    }

    @Test
    public void skenovaniPracovisteAMajetkuPlniZalozky() {
        prihlasitNovak();
        stahnout();
        MajetekInventuraDetail detail = inventura();
        // Scanning a workplace code asks for confirmation, and the action bar title switches to
        // that workplace's code and name only after Yes.
        sken(detail, "PRAC01");
        potvrdit();
        cekat(() -> String.valueOf(detail.getSupportActionBar().getTitle()).equals("01 - Kancelář vedení"));
        sken(detail, "8590001001");                 // by barcode
        sken(detail, "!1002");                      // by "!" and the inventory number
        sken(detail, "8590001003");                 // an asset of workplace 02 found here: moved after a question
        potvrdit();
        // Tab 0 ends with three rows: the two assets of 01 plus the one moved from 02. Tab 1 is
        // empty, and tab 2 lists only the moved asset, whose first text shows the old and new
        // workplace as "02 > 01".
        RecyclerView nacteno = zalozka(detail, 0);
        cekat(() -> nacteno.getAdapter().getItemCount() == 3);
        assertEquals(0, zalozka(detail, 1).getAdapter().getItemCount());
        RecyclerView prebyva = zalozka(detail, 2);
        cekat(() -> prebyva.getAdapter().getItemCount() == 1);
        assertEquals("Vrtačka Bosch (D)", radek(prebyva, 0).getPopis());
        assertEquals("02 > 01", radek(prebyva, 0).getText_1());
    }

    @Test
    public void majetekZJinehoPracovisteSeDomaPocitaZnovu() {
        prihlasitNovak();
        stahnout();
        MajetekInventuraDetail detail = inventura();
        sken(detail, "PRAC02");
        potvrdit();
        cekat(() -> String.valueOf(detail.getSupportActionBar().getTitle()).startsWith("02"));
        sken(detail, "8590001001");                 // an asset of 01 found at 02: moved after a question
        potvrdit();
        // After the move is confirmed, the asset's state row carries the new workplace 02.
        cekat(() -> pocet("SELECT COUNT(*) AS n FROM invmajetekstavy WHERE inv_cislo=1001 AND nove_pracoviste='02'") == 1);
        sken(detail, "PRAC01");
        potvrdit();
        cekat(() -> String.valueOf(detail.getSupportActionBar().getTitle()).startsWith("01"));
        sken(detail, "8590001001");                 // back at home: counted once there, no longer moved
        // IFNULL counts a null and an empty nove_pracoviste alike, so the check needs only a
        // single row with state 1 and no new workplace.
        cekat(() -> pocet("SELECT COUNT(*) AS n FROM invmajetekstavy WHERE inv_cislo=1001 AND stav=1 AND IFNULL(nove_pracoviste, '')=''") == 1);
    }

    @Test
    public void neuspesnaAktualizaceNechaDatumZahajeni() {
        prihlasitNovak();
        stahnout();
        RecyclerView panel = seznam(obrazovka(), R.id.list);
        cekat(() -> "01.12.2026".equals(radek(panel, 4).getText_1()));
        // Stopping the test server makes the second update fail.
        server.stop();
        dlazdice(R.string.inventura_aktualizace_dat);
        potvrdit();
        // the update fails and offers to try again; the inventory stays started
        cekat(() -> potvrzeni() != null && ((android.widget.TextView) potvrzeni().findViewById(R.id.confirmYes)).getText().toString().equals(aktivita.getString(R.string.opakovat)));
        // The start date shown before the failed update, 01.12.2026, is unchanged.
        assertEquals("01.12.2026", radek(panel, 4).getText_1());
    }

    /** Workplace 01 counted whole (both its assets), then back on the inventory's home panel. */
    private void napocitatPracoviste01() {
        prihlasitNovak();
        stahnout();
        MajetekInventuraDetail detail = inventura();
        sken(detail, "PRAC01");
        potvrdit();
        cekat(() -> String.valueOf(detail.getSupportActionBar().getTitle()).startsWith("01"));
        sken(detail, "8590001001");
        sken(detail, "!1002");
        // Both assets of 01 are counted: exactly two state rows have stav above 0 before the
        // screen closes.
        cekat(() -> pocet("SELECT COUNT(*) AS n FROM invmajetekstavy WHERE stav > 0") == 2);
        // Finishing the counting screen returns to the inventory's home panel, where the calling
        // test taps its next tile.
        detail.finish();
        cekat(() -> true);
    }

    @Test
    public void prehledPracovistUkazeNactenoAZbyva() {
        napocitatPracoviste01();
        dlazdice(R.string.inventura_prehled_pracovist);
        RecyclerView prehled = seznam(spustena(MajetekInventuraPracoviste.class).findViewById(android.R.id.content), R.id.list);
        cekat(() -> prehled.getAdapter().getItemCount() == 2);
        assertEquals("01", radek(prehled, 0).getNazev());
        // Workplace 01 shows loaded 2 and remaining 0 after napocitatPracoviste01. Nothing was
        // counted at workplace 02, so both its assets remain, giving 2.
        assertEquals(aktivita.getString(R.string.tab_nacteno) + ": 2", radek(prehled, 0).getText_1());
        assertEquals(aktivita.getString(R.string.tab_zbyva) + ": 0", radek(prehled, 0).getText_2());
        assertEquals(aktivita.getString(R.string.tab_zbyva) + ": 2", radek(prehled, 1).getText_2());
    }

    /** pocet_inv of an asset as the server now reports it to the app's own client. */
    private int naServeru(int invCislo) {
        // Asks the server for the MAJETEK update data and looks up the asset by inv_cislo. Returns
        // -1 when the asset is not in the answer.
        SQLRes res = aktivita.getQExt().query("/EMS/majetekinventura", new android.net.Uri.Builder().appendQueryParameter("aktualizace", "MAJETEK"), true, false);
        while (res.next())
            if (res.getNameInteger("inv_cislo") == invCislo) return res.getNameInteger("pocet_inv");
        return -1;
    }

    @Test
    public void ukonceniOdesleNapocitanePracoviste() {
        napocitatPracoviste01();
        // Counting alone sends nothing: the server still reports 0 for asset 1001 before the
        // closing tile.
        assertEquals(0, naServeru(1001));
        dlazdice(R.string.inventura_ukonceni);
        // the workplace list comes after the app's query, not at the tap
        cekat(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        Dialog seznam = ShadowDialog.getLatestDialog();
        RecyclerView pracoviste = seznam(seznam.getWindow().getDecorView(), R.id.list);
        assertEquals(1, pracoviste.getAdapter().getItemCount());           // only 01 has unsent counts
        klik(seznam.getWindow().getDecorView(), R.id.button_zrusit_vyber);  // "continue" with 01 chosen
        potvrdit();                                                          // save the inventory
        cekat(() -> aktivita.getString(R.string.inventura_ulozena).equals(hlaseni()));
        // Both counted assets of 01 now report pocet_inv 1 on the server. Asset 1003 of workplace
        // 02 was not sent and stays 0.
        assertEquals(1, naServeru(1001));
        assertEquals(1, naServeru(1002));
        assertEquals(0, naServeru(1003));
        cekat(() -> pocet("SELECT COUNT(*) AS n FROM invmajetekstavy WHERE ulozeno <> 'A'") == 0);   // sent counts marked as saved
    }

    @Test
    public void bezPrihlaseniVyberDatabazeAStazeni() {
        // Registers the device without logging a user in, so the first update has no database to
        // download from.
        registrovat("Sklad");
        modul(R.id.nav_majetek_inventura);
        dlazdice(R.string.inventura_aktualizace_dat);
        potvrdit();
        // no database yet: the server answers 825 and the offline choice of databases opens
        cekat(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.pamatovat_vyber) != null);
        RecyclerView databaze = seznam(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.list);
        // The database choice lists three databases, and the loop finds ENTRY_TEST by row id
        // rather than by position.
        assertEquals(3, databaze.getAdapter().getItemCount());
        int test = -1;
        for (int i = 0; i < 3; i++) if (radek(databaze, i).getId().equals("ENTRY_TEST")) test = i;
        klikRadek(databaze, test);
        // Picking a row sets the client's logged-in database, which this wait checks.
        cekat(() -> aktivita.getJsKlient().getPrihlasenDB().equals("ENTRY_TEST"));
        assertEquals(0, pocet("SELECT COUNT(*) AS n FROM regzaru WHERE entry_uzivatel IS NULL"));   // no user row without a user
        // The second update runs against ENTRY_TEST and downloads its assets, including the
        // printer named in the last check.
        dlazdice(R.string.inventura_aktualizace_dat);
        potvrdit();
        cekat(() -> aktivita.getString(R.string.aktualizace_dat_probehla).equals(snackbar()));
        assertEquals(1, pocet("SELECT COUNT(*) AS n FROM invmajetek WHERE nazev='Tiskárna HP'"));
    }
}
