/*
 * Tests the address book module against server data. It covers the firm list with filter, search
 * and search history, and the firm detail with its tabs. It also covers document download, the
 * movements tab with type, date and status filters, loading cut short by closing the detail, and
 * the contact person detail. seznamFirem opens the list through the drawer after logging in.
 * detailOcel taps the first row and builds the started activity with spustena. cekatNaRadky
 * compares row names joined by "|" and reports the actual rows when they never match.
 */
package com.example.entrymobile.adresar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.R;
import com.example.entrymobile.objednavkyDosle.ObjednavkyDosleDetail;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Address book: the firm list, the firm detail with its tabs and movements, the contact person. */
public class AdresarTest extends Aplikace {

    /** Logged in as novak, the firm list from the drawer once it shows its rows. */
    private RecyclerView seznamFirem() {
        prihlasitNovak();
        // Aplikace.otevrit asserts the item's result, which MainActivity returns as false.
        ((NavigationView) aktivita.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_adresar_firmy, 0);
        // The drawer action only starts navigation, so the test waits until the address book is
        // the current screen before returning its list.
        cekat(() -> aktualniObrazovka() == R.id.nav_adresar_firmy);
        return seznam(obrazovka(), R.id.listVysledku);
    }

    /** The activity that the last tap in `odkud` started, started as Android would do. */
    private static <T extends Activity> T spustena(Activity odkud, Class<T> trida) {
        // Robolectric removes the intent from its queue of started activities, so each call
        // returns the next activity started from `odkud`.
        Intent i = shadowOf(odkud).getNextStartedActivity();
        assertEquals(trida.getName(), i.getComponent().getClassName());
        // The activity is built from the same intent, so its extras reach it; setup runs it
        // through create, start and resume.
        return Robolectric.buildActivity(trida, i).setup().get();
    }

    /** The detail of firm 1001 (first row), opened from the list. */
    private AdresarFirmyDetail detailOcel() {
        klikRadek(seznamFirem(), 0);
        AdresarFirmyDetail d = spustena(aktivita, AdresarFirmyDetail.class);
        // The tab pager gets its adapter only after the firm has loaded, so tabs cannot be read
        // before this.
        cekat(() -> ((ViewPager) d.findViewById(R.id.viewpager)).getAdapter() != null);
        return d;
    }

    private static String nazvyRadku(RecyclerView rv) {
        // For example, rows 1001 and 1002 give "1001|1002"; a single row gives just its name.
        return String.join("|", nazvy(rv));
    }

    private void cekatNaRadky(RecyclerView rv, String ocekavane) {
        try {
            // Polls until the adapter exists and the joined names equal the expected string.
            cekat(() -> rv.getAdapter() != null && nazvyRadku(rv).equals(ocekavane));
        } catch (AssertionError e) {
            // On timeout the names are compared once more with assertEquals, so the failure shows
            // expected against actual rows, or null when there is no adapter yet.
            assertEquals(ocekavane, rv.getAdapter() == null ? null : nazvyRadku(rv));
        }
    }

    @Test
    public void seznamFirem_filtrHledaniANaseptavani() {
        // Turns on search history before the list opens, so the searched word later shows up among
        // the search field's suggestions.
        entry().setPref("historie_naseptavat", true);
        RecyclerView rv = seznamFirem();
        // Seven firms unfiltered: four with numeric codes and three starting with F.
        cekatNaRadky(rv, "1001|1002|1003|1004|F001|F002|F003");
        assertTrue(radek(rv, 0).getPopis().startsWith("<b>Ocel s.r.o.</b><br>IČO: 25123456"));
        assertTrue(radek(rv, 0).getText_1().startsWith(aktivita.getString(R.string.popis_creditcheck)));
        // Row 3 is firm 1004, the one the discarded-firms filter keeps below.
        assertEquals(aktivita.getString(R.string.popis_vyrazena), radek(rv, 3).getText_1());

        klik(obrazovka(), R.id.button_filtr);
        // The click opens a popup; the latest popup Robolectric recorded is that filter menu.
        PopupMenu filtr = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem vyrazene = null;
        for (int i = 0; i < filtr.getMenu().size(); i++)
            if (filtr.getMenu().getItem(i).getTitle().toString().equals("Vyřazené firmy")) vyrazene = filtr.getMenu().getItem(i);
        // Calls the menu's listener directly, the same as tapping the item.
        shadowOf(filtr).getOnMenuItemClickListener().onMenuItemClick(vyrazene);
        cekatNaRadky(rv, "1004");
        // The filter button takes the title of the chosen filter.
        assertEquals("Vyřazené firmy", text(obrazovka(), R.id.button_filtr));

        // Reuses the same popup's listener; item 0 clears the filter before the search runs.
        shadowOf(filtr).getOnMenuItemClickListener().onMenuItemClick(filtr.getMenu().getItem(0));   // bez filtru
        text(obrazovka(), R.id.pole_hledat, "dřevo");
        klik(obrazovka(), R.id.button_vyhledat);
        // "dřevo" matches only firm 1002.
        cekatNaRadky(rv, "1002");
        AutoCompleteTextView hledat = obrazovka().findViewById(R.id.pole_hledat);
        // The searched word is stored in history and offered as the field's first suggestion.
        assertEquals("dřevo", hledat.getAdapter().getItem(0));
    }

    @Test
    public void detailFirmy_udajeAZalozky() {
        AdresarFirmyDetail d = detailOcel();
        // The detail's title is the firm code of the tapped row.
        assertEquals("1001", d.getTitle().toString());
        View obecne = zalozkaNazev(d, R.string.tab_obecne);
        // Tab fields are looked up by tag and filled after loading, so the test waits for the name
        // before checking the other fields.
        cekat(() -> tag(obecne, "nazev_1r").equals("Ocel s.r.o."));
        assertEquals("CZ25123456", tag(obecne, "dic"));
        assertFalse(((CheckBox) obecne.findViewWithTag("vyrazena")).isChecked());
        assertEquals("D1", tag(zalozkaNazev(d, R.string.tab_obchod), "kod_dealera"));
        assertEquals("Zvýšené riziko", tag(zalozkaNazev(d, R.string.tab_ostatni), "creditc_status"));
        assertEquals("Stálý dodavatel plechů.", tag(zalozkaNazev(d, R.string.tab_poznamka), "poznamka"));

        // An account without a number is shown by its IBAN; a number gets its bank code.
        cekatNaRadky(seznam(zalozkaNazev(d, R.string.tab_bankovni_ucty), R.id.list), "123456789/0100|DE89370400440532013000");
        RecyclerView pobocky = seznam(zalozkaNazev(d, R.string.tab_pobocky), R.id.list);
        // Branches are named as firm name, dash, branch name and code in brackets.
        cekatNaRadky(pobocky, "Ocel s.r.o. - sklad Modřice (P1)|Ocel s.r.o. - prodejna Vyškov (P2)");
        // The second branch is marked as discarded, like a firm in the list.
        assertEquals(d.getString(R.string.popis_vyrazena), radek(pobocky, 1).getText_1());
        cekatNaRadky(seznam(zalozkaNazev(d, R.string.tab_skupiny), R.id.list), "DOD|VO");
        cekatNaRadky(seznam(zalozkaNazev(d, R.string.tab_osoby), R.id.list), "Ing. Karel Dvořák|Jana Malá");
        cekatNaRadky(seznam(zalozkaNazev(d, R.string.tab_kategorie), R.id.list), "A|B");
        RecyclerView slevy = seznam(zalozkaNazev(d, R.string.tab_dealslevy), R.id.list);
        // Two discount rows share the title PLECH (V); the second one's text must contain 8.
        cekatNaRadky(slevy, "PLECH (V)|PLECH (V)|PROFIL (M)");
        assertTrue(radek(slevy, 1).getText_2().contains("8"));

        // The menu steps to the next firm of the list; a tab shown again maps the new firm.
        shadowOf(d).clickMenuItem(R.id.action_dalsi);
        cekat(() -> d.getTitle().toString().equals("1002"));
        // Re-reading the general tab shows the new firm's name, so tabs follow the current firm.
        assertEquals("Dřevo Zlín a.s.", tag(zalozkaNazev(d, R.string.tab_obecne), "nazev_1r"));
    }

    @Test
    public void dokumentyFirmy_seznamAStazeni() throws Exception {
        AdresarFirmyDetail d = detailOcel();
        RecyclerView rv = seznam(zalozkaNazev(d, R.string.tab_dokumenty), R.id.list);
        cekatNaRadky(rv, "Web firmy|Rámcová smlouva");
        // The path is built by plain concatenation, so it relies on getDokumentyDir ending with a
        // separator.
        File soubor = new File(entry().getDokumentyDir() + "smlouva_1001.txt");
        klikRadek(rv, 1);
        // the download is complete once the app offers the file to share
        cekat(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.button_sdilet) != null);
        // The file is read as UTF-8 and checked by its opening text.
        assertTrue(new String(Files.readAllBytes(soubor.toPath()), StandardCharsets.UTF_8).startsWith("Ramcova smlouva c. 1001"));
    }

    @Test
    public void pohybyFirmy_nabidkyVObdobi() {
        AdresarFirmyDetail d = detailOcel();
        View pohyby = zalozkaNazev(d, R.string.tab_pohyby);
        Spinner typ = pohyby.findViewById(R.id.pole_typ_pohybu);
        // Picks the offers movement by its title in the type spinner.
        pohyb(typ, R.string.menu_prodej_nabidky);
        RecyclerView rv = pohyby.findViewById(R.id.list);
        cekatNaRadky(rv, "NA240007|NA240001");
        // The total covers both listed offers.
        assertEquals("42 350 Kč", text(pohyby, R.id.cena_celkem_2));
        // Months count from 0, so 4 is May: from 1 May 2024 only NA240007 remains.
        odData(pohyby, 2024, 4, 1);
        cekatNaRadky(rv, "NA240007");

        // received orders by status (the user leaves out O, open) and date; a row opens the order with its lines
        pohyb(typ, R.string.menu_prodej_objednavky);
        // Received orders are listed as order number, dash, firm code.
        cekatNaRadky(rv, "OD23010 - 1001|OD24001 - 1001|OD24004 - 1001");
        klik(pohyby, R.id.pole_status);
        View stavy = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first status row is toggled off in the dialog, and the back button applies the
        // choice.
        klikRadek(seznam(stavy, R.id.list), 0);
        klik(stavy, R.id.button_zpet);
        // Order OD24001 drops out with the status that was left out.
        cekatNaRadky(rv, "OD23010 - 1001|OD24004 - 1001");
        // Month 0 is January: from 1 January 2024 the 2023 order OD23010 drops out.
        odData(pohyby, 2024, 0, 1);
        cekatNaRadky(rv, "OD24004 - 1001");
        klikRadek(rv, 0);
        ObjednavkyDosleDetail o = spustena(d, ObjednavkyDosleDetail.class);
        // contentEquals is used because the title is a CharSequence, not necessarily a String.
        cekat(() -> "OD24004 - 1001".contentEquals(o.getTitle()));
        // The order detail must list its single line F-300.
        cekatNaRadky(seznam(zalozkaNazev(o, R.string.tab_polozky), R.id.listPolozky), "F-300");
    }

    @Test
    public void pohybyFirmy_vysledekPoZavreniDetailu() {
        klikRadek(seznamFirem(), 0);
        // Keeps the ActivityController, unlike spustena, so the detail can be destroyed by the
        // test.
        ActivityController<AdresarFirmyDetail> d = Robolectric.buildActivity(AdresarFirmyDetail.class, shadowOf(aktivita).getNextStartedActivity()).setup();
        cekat(() -> ((ViewPager) d.get().findViewById(R.id.viewpager)).getAdapter() != null);
        View pohyby = zalozkaNazev(d.get(), R.string.tab_pohyby);
        pohyb(pohyby.findViewById(R.id.pole_typ_pohybu), R.string.menu_prodej_nabidky);
        cekatNaRadky(pohyby.findViewById(R.id.list), "NA240007|NA240001");

        // a new date reloads the offers; the user closes the detail before they arrive
        odData(pohyby, 2024, 4, 1);
        // Destroys the detail while the reload started by the new date is still running.
        d.pause().stop().destroy();
        SwipeRefreshLayout nacitani = pohyby.findViewById(R.id.swipeContainer);
        // Passes once the refresh indicator stops, so the load ending after the detail is
        // destroyed must still clear it.
        cekat(() -> !nacitani.isRefreshing());
    }

    /** The movement of that title, picked in its spinner. */
    private void pohyb(Spinner typ, int nazev) {
        // Selects the item whose text equals the title; with no match the selection stays
        // unchanged.
        for (int i = 0; i < typ.getCount(); i++)
            if (typ.getItemAtPosition(i).equals(aktivita.getString(nazev))) typ.setSelection(i);
    }

    /** The movements' date from, picked in its calendar (month from 0). */
    private void odData(View pohyby, int rok, int mesic, int den) {
        // The click opens a DatePickerDialog, taken as the latest dialog.
        klik(pohyby, R.id.pole_obdobi_od);
        DatePickerDialog kalendar = (DatePickerDialog) ShadowDialog.getLatestDialog();
        kalendar.getDatePicker().updateDate(rok, mesic, den);
        // The date applies only through the positive button, as with a user tap.
        kalendar.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void osobaFirmy_detail() {
        // The contact person is opened from the second row of the persons tab.
        AdresarFirmyDetail d = detailOcel();
        RecyclerView osoby = seznam(zalozkaNazev(d, R.string.tab_osoby), R.id.list);
        cekatNaRadky(osoby, "Ing. Karel Dvořák|Jana Malá");
        klikRadek(osoby, 1);
        AdresarFirmyOsobyDetail o = spustena(d, AdresarFirmyOsobyDetail.class);
        cekat(() -> o.getTitle().toString().equals("Jana Malá"));
        View obecne = zalozkaNazev(o, R.string.tab_obecne);
        cekat(() -> tag(obecne, "funkce").equals("Vedoucí skladu"));
        // The person's branch code P1 matches the first branch of the firm.
        assertEquals("P1", tag(obecne, "kod_pobocky"));
    }
}
