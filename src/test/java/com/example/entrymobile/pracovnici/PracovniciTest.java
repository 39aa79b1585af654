/*
 * Robolectric tests for the worker and protective-equipment (OOPP) screens, driven through the UI
 * after logging in. They check that search and server-named filters narrow the worker list, and
 * that the worker detail's tabs show the right data. They also cover confirming a hand-over by PIN
 * or RFID, issuing items through the picker activity whose result returns to the detail, changing
 * request states, and handing items over from the drawer. detail opens a worker's detail and
 * zalozka returns a tab page by title. dialog finds the newest showing dialog that holds a given
 * view, and overit, predat, vybrat and oznacit chain those dialogs.
 */
package com.example.entrymobile.pracovnici;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.hj.commonlib.HJ.ListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Workers and protective equipment (OOPP): list, detail, hand-over, issue, requests and the drawer. */
public class PracovniciTest extends Aplikace {

    @Test
    public void seznamPracovnikuHledaAFiltruje() {
        prihlasitNovak();
        modul(R.id.nav_pracovnici);
        RecyclerView rv = seznam(obrazovka(), R.id.listVysledku);
        // Five rows with no search and the default filter, drawers included, which is why a
        // drawer's name appears among the workers.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertTrue(nazvy(rv).contains("Kancelář mistrů "));

        text(obrazovka(), R.id.pole_hledat, "svob");
        klik(obrazovka(), R.id.button_vyhledat);
        // The search runs only on the button tap. The wait ends when a single match remains.
        cekat(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Svobodová Jana", radek(rv, 0).getNazev());
        assertTrue(radek(rv, 0).getPopis().contains("Oddělení:&nbsp;Výroba"));

        // The search text is cleared first, so the filter below is not combined with the earlier
        // search.
        text(obrazovka(), R.id.pole_hledat, "");
        filtr("Ukončení pracovníci");             // named filter of table ZMATR from the server
        cekat(() -> nazvy(rv).equals(List.of("Dvořák Karel")));
        // Finished workers carry the finished label in text_1.
        assertEquals(aktivita.getString(R.string.popis_ukonceno), radek(rv, 0).getText_1());
        filtr(aktivita.getString(R.string.menu_supliky));
        cekat(() -> nazvy(rv).equals(List.of("Šuplík Lisovna ")));
    }

    @Test
    public void detailPracovnikaUkazeZalozky() {
        // Logs in, opens the list and the named worker's detail, and waits until the detail has
        // tabs.
        PracovniciDetail d = detail("Novotný Petr");
        assertEquals("1001 - Novotný Petr", d.getTitle().toString());
        // Tabs are reached by title, not position, so a change in tab order does not break the
        // test.
        assertEquals("Lisovna", ((TextView) zalozka(d, R.string.tab_obecne).findViewWithTag("stredisko")).getText().toString());
        assertEquals(List.of("Lisař", "Údržbář"), nazvy(seznam(zalozka(d, R.string.tab_role), R.id.list)));
        RecyclerView velikosti = seznam(zalozka(d, R.string.tab_oopp_velikosti), R.id.list);
        assertEquals(List.of("OBUV", "ODEVY", "RUKAVICE"), nazvy(velikosti));
        // Sizes are listed in the order shown, and the second row's text_1 carries its size.
        assertEquals("L", radek(velikosti, 1).getText_1());
        assertEquals("Alergie na latex: rukavice jen nitrilové.", tag(zalozka(d, R.string.tab_poznamka), "poznamka"));
        // (the tab of assigned firms reads /EMS/adresar/firmy of the address book: not tested here)

        View oopp = zalozka(d, R.string.tab_oopp);
        RecyclerView vydano = seznam(oopp, R.id.list);
        cekat(() -> nazvy(vydano).equals(List.of("Bunda zimní", "Pracovní obuv S3")));   // základní: no overhead material
        // Switching the movement kind reloads the same list with overhead material only.
        pohyb(oopp, R.string.menu_rezijni_material);
        cekat(() -> nazvy(vydano).equals(List.of("Mýdlo dílenské")));
        assertTrue(radek(vydano, 0).getText_1().startsWith("2"));
    }

    @Test
    public void prevzetiOOPPPotvrdiPinemNeboRfid() {
        View oopp = zalozka(detail("Novotný Petr"), R.string.tab_oopp);
        Button potvrdit = oopp.findViewById(R.id.button_potvrdit);
        // The confirm button becomes enabled once the tab's data has loaded.
        cekat(() -> potvrdit.isEnabled());

        overit(potvrdit, R.id.button_pin, "9999");
        // A wrong PIN is refused with a message, and the button stays enabled for another try.
        cekat(() -> hlaseni() != null);
        assertTrue(hlaseni().contains("Neplatný PIN"));
        assertTrue(potvrdit.isEnabled());

        overit(potvrdit, R.id.button_rfid, "éé+ěščřžýá");     // a reader on a Czech keyboard: 0012345678
        // An accepted RFID disables the button and changes its text to the confirmed label.
        cekat(() -> !potvrdit.isEnabled());
        assertEquals(aktivita.getString(R.string.prevzeti_potvrzeno), potvrdit.getText().toString());
    }

    @Test
    public void vydejOOPPZKataloguPozadavkuVyberuACiselnikuSeUlozi() {
        PracovniciDetail d = detail("Novotný Petr");
        View oopp = zalozka(d, R.string.tab_oopp);
        seznam(oopp, R.id.list);
        klik(oopp, R.id.button_pridat);
        // The intent is kept because receiveResult needs the same request intent later to hand the
        // result back to the detail.
        Intent zadost = shadowOf(d).getNextStartedActivityForResult().intent;
        PracovniciOOPPDetail v = Robolectric.buildActivity(PracovniciOOPPDetail.class, zadost).setup().get();
        View koren = v.findViewById(android.R.id.content);

        vybrat(koren, R.id.fab3, "Rukavice kožené");                     // katalog
        vybrat(koren, R.id.fab4, "Brýle ochranné");                      // schválený požadavek 3
        klik(koren, R.id.fab);
        klik(koren, R.id.fab1);                                          // výběr dle zařazení, nárok opakovaný
        // The selection dialog is recognised by its entitlement-type field. Both fields are filled
        // by their visible labels.
        View vyber = dialog(R.id.pole_typ_naroku).getWindow().getDecorView();
        text(vyber, R.id.pole_typ, aktivita.getString(R.string.typ_oopp_dle_zarazeni));
        text(vyber, R.id.pole_typ_naroku, aktivita.getString(R.string.popis_opakovany));
        klik(vyber, R.id.button_potvrdit);
        // After the selection is confirmed, a picker opens and is handled the same way as the
        // others.
        oznacit("Pracovní obuv S3");
        vybrat(koren, R.id.fab2, "Mýdlo dílenské");                      // číselník OOPP a RM
        RecyclerView polozky = seznam(koren, R.id.list);
        // Four rows, one from each source used above.
        cekat(() -> polozky.getAdapter().getItemCount() == 4);

        klik(koren, R.id.button_potvrdit);
        // Saving asks for confirmation first. Only after Yes does the activity finish with
        // RESULT_OK.
        klik(dialog(R.id.confirmYes).getWindow().getDecorView(), R.id.confirmYes);
        cekat(v::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());

        // Robolectric does not route results between activities, so the detail receives the
        // picker's result intent by hand.
        shadowOf(d).receiveResult(zadost, Activity.RESULT_OK, shadowOf(v).getResultIntent());
        RecyclerView vydano = oopp.findViewById(R.id.list);
        // The not-yet-taken-over view lists the four new items next to the one already waiting.
        pohyb(oopp, R.string.menu_neprevzate);
        cekat(() -> nazvy(vydano).containsAll(List.of("Rukavice kožené", "Brýle ochranné", "Pracovní obuv S3", "Mýdlo dílenské", "Bunda zimní")));

        // The detail is finished so that the drawer module opens on the main activity.
        d.finish();
        modul(R.id.nav_oopp_pozadavky);                                   // request 3 is issued now
        RecyclerView pozadavky = seznam(obrazovka(), R.id.listVysledku);
        // The third request row now reads as issued, because the approved request was used above.
        assertEquals(aktivita.getString(R.string.popis_vydano), radek(pozadavky, 2).getText_1());
    }

    @Test
    public void pozadavkyOOPPMeniStavAHledaji() {
        prihlasitNovak();
        modul(R.id.nav_oopp_pozadavky);
        RecyclerView rv = seznam(obrazovka(), R.id.listVysledku);
        // Five requests, and the first one waits for approval.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals(aktivita.getString(R.string.popis_ceka_na_schvaleni), radek(rv, 0).getText_1());

        klikRadek(rv, 0);
        // Tapping a changeable row opens a state dialog, found by its state field.
        View stav = dialog(R.id.stav_polozky).getWindow().getDecorView();
        text(stav, R.id.stav_polozky, aktivita.getString(R.string.popis_schvaleno));
        klik(stav, R.id.button_potvrdit);
        cekat(() -> aktivita.getString(R.string.popis_schvaleno).equals(radek(rv, 0).getText_1()));

        klikRadek(rv, 3);                                                // already issued: no dialog
        // For an issued request the app shows a toast and opens no dialog.
        assertEquals(aktivita.getString(R.string.oopp_pozadavky_nelze_zmenit_stav), ShadowToast.getTextOfLatestToast());

        text(obrazovka(), R.id.pole_hledat, "brýle");
        klik(obrazovka(), R.id.button_vyhledat);
        cekat(() -> nazvy(rv).equals(List.of("Brýle ochranné")));
    }

    @Test
    public void suplikOOPPPredaPolozkuPoOvereni() {
        prihlasitNovak();
        modul(R.id.nav_oopp_suplik);
        RecyclerView rv = seznam(obrazovka(), R.id.listVysledku);
        // Quantities are HTML, with &nbsp; between the number and the unit.
        assertEquals("10&nbsp;pár", radek(rv, 0).getText_1());

        predat(rv, 0, "3", R.id.button_rfid, "éé+ěščřžýá");            // RFID of Novotný as a Czech keyboard types it
        // Handing over 3 of 10 leaves 7 in the row.
        cekat(() -> "7&nbsp;pár".equals(radek(rv, 0).getText_1()));

        predat(rv, 1, "1", R.id.button_pin, "1234");                     // shoes are for Svobodová, not Novotný
        cekat(() -> hlaseni() != null);
        assertTrue(hlaseni().contains("Neplatný PIN nebo RFID příjemce"));
        // The refused hand-over leaves the quantity unchanged.
        assertEquals("1&nbsp;pár", radek(rv, 1).getText_1());
    }

    // --- pomocné -----------------------------------------------------------------------------

    private void filtr(String nazev) {
        klik(obrazovka(), R.id.button_filtr);
        vybratVMenu(nazev);
    }

    /** The newest showing dialog that holds the view id. */
    private Dialog dialog(int id) {
        // A one-element array, because a lambda can only capture effectively final locals but may
        // write into an array.
        Dialog[] d = new Dialog[1];
        cekat(() -> {
            List<Dialog> vse = ShadowDialog.getShownDialogs();
            // Walks from the newest dialog backwards and stops at the first one that is still
            // showing and holds the id. Dismissed dialogs can stay in the list, which is why
            // isShowing is checked.
            for (int i = vse.size() - 1; i >= 0 && d[0] == null; i--)
                if (vse.get(i).isShowing() && vse.get(i).findViewById(id) != null) d[0] = vse.get(i);
            return d[0] != null;
        });
        return d[0];
    }

    /** Login, the worker list and the worker's detail opened from its row. */
    private PracovniciDetail detail(String jmeno) {
        prihlasitNovak();
        modul(R.id.nav_pracovnici);
        RecyclerView rv = seznam(obrazovka(), R.id.listVysledku);
        // The row is found by its exact name.
        klikRadek(rv, nazvy(rv).indexOf(jmeno));
        Intent i = shadowOf(aktivita).getNextStartedActivity();
        PracovniciDetail d = Robolectric.buildActivity(PracovniciDetail.class, i).setup().get();
        cekat(() -> ((TabLayout) d.findViewById(R.id.tablayout)).getTabCount() > 0);
        return d;
    }

    /** Taps the tab with that title and returns its page. */
    private View zalozka(PracovniciDetail d, int nazev) {
        TabLayout tab = d.findViewById(R.id.tablayout);
        for (int i = 0; i < tab.getTabCount(); i++)
            if (tab.getTabAt(i).getText().toString().equals(aktivita.getString(nazev))) {
                tab.getTabAt(i).select();
                cekat(() -> true);
                ViewPager pager = d.findViewById(R.id.viewpager);
                return ((ListFragment.TabAdapter) pager.getAdapter()).getItem(i).getView();
            }
        // No tab with that title fails the test and names the title.
        throw new AssertionError("záložka " + aktivita.getString(nazev));
    }

    /** Picks a movement kind in the OOPP tab's spinner. */
    private void pohyb(View oopp, int nazev) {
        Spinner s = oopp.findViewById(R.id.pole_typ_pohybu);
        for (int i = 0; i < s.getAdapter().getCount(); i++)
            if (s.getAdapter().getItem(i).toString().equals(aktivita.getString(nazev))) s.setSelection(i);
        cekat(() -> true);
    }

    /** Confirms the hand-over: the button, PIN or RFID in the sheet, the value in the form. */
    private void overit(Button tlacitko, int zpusob, String hodnota) {
        // performClick returns true only when a click listener is set, so the assertion also shows
        // that the button is wired.
        assertTrue(tlacitko.performClick());
        // The sheet is found by the chosen method's button, and that same button is then tapped.
        klik(dialog(zpusob).getWindow().getDecorView(), zpusob);
        // The entry form is found by its field. The typed value is confirmed with Yes.
        View potvrzeni = dialog(R.id.formPole).getWindow().getDecorView();
        text(potvrzeni, R.id.formPole, hodnota);
        klik(potvrzeni, R.id.confirmYes);
    }

    /** A drawer row handed over: the quantity, then PIN or RFID. */
    private void predat(RecyclerView rv, int radek, String pocet, int zpusob, String hodnota) {
        klikRadek(rv, radek);
        // The quantity form comes first. Then the method sheet and the value form follow, as in
        // overit.
        View mnozstvi = dialog(R.id.formPole).getWindow().getDecorView();
        text(mnozstvi, R.id.formPole, pocet);
        klik(mnozstvi, R.id.confirmYes);
        klik(dialog(zpusob).getWindow().getDecorView(), zpusob);
        View potvrzeni = dialog(R.id.formPole).getWindow().getDecorView();
        text(potvrzeni, R.id.formPole, hodnota);
        klik(potvrzeni, R.id.confirmYes);
    }

    /** Opens a picker of the OOPP screen's button menu and takes the row with that name. */
    private void vybrat(View koren, int tlacitko, String nazev) {
        // The main fab opens the set of smaller buttons, and the given one opens its picker.
        klik(koren, R.id.fab);
        klik(koren, tlacitko);
        oznacit(nazev);
    }

    private void oznacit(String nazev) {
        // Every picker dialog is recognised by its back button.
        View vyber = dialog(R.id.button_zpet).getWindow().getDecorView();
        RecyclerView rv = seznam(vyber, R.id.list);
        int i = nazvy(rv).indexOf(nazev);
        // The name is the failure message, so a missing row is reported by name.
        assertTrue(nazev, i >= 0);
        klikRadek(rv, i);
        // A tapped row must become marked as chosen before the picker is closed with back.
        assertTrue(radek(rv, i).isVyber());
        klik(vyber, R.id.button_zpet);
    }
}
