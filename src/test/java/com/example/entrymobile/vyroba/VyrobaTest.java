/*
 * Robolectric tests of the production module and offline documents. They cover packaging requests
 * prepared and delivered, help requests opened from a notification and switched by type, and a
 * fixture assigned to an order by scanning. Further tests cover the visual-inspection list per
 * plant position, location status, and location change with its request, rigging question and
 * delivery note, plus favourites and delete mode. Lists are compared as joined ids so that a
 * failed wait reports the expected and actual list. Confirm and list dialogs are driven through
 * the newest dialog, and the scanner through the next started activity, so steps must follow the
 * order in which the app shows them. Several tests reopen screens to check what the server now
 * holds.
 */
package com.example.entrymobile.vyroba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.BarCodeSken.ZXingBarActivity;
import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.example.entrymobile.ostatni.DokladyOffDetail;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Production: packaging and help requests, fixtures, visual inspection, locations; offline documents. */
public class VyrobaTest extends Aplikace {

    /**
     * Joins the row ids with "|". Ids 501 and 502 give "501|502", an empty list gives "", and a
     * row with an empty id leaves a leading "|", as in "|L12|L14".
     */
    private static String idcka(RecyclerView rv) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            s.append(i > 0 ? "|" : "").append(radek(rv, i).getId());
        return s.toString();
    }

    /**
     * When cekat gives up with an AssertionError, the comparison is repeated as assertEquals so
     * the failure shows both id lists; a list with no adapter yet compares as null.
     */
    private void cekatNaRadky(RecyclerView rv, String ocekavane) {
        try {
            cekat(() -> rv.getAdapter() != null && idcka(rv).equals(ocekavane));
        } catch (AssertionError e) {
            assertEquals(ocekavane, rv.getAdapter() == null ? null : idcka(rv));
        }
    }

    /**
     * Same pattern as cekatNaRadky: a timed-out wait is turned into an assertEquals of the field's
     * text.
     */
    private void cekatNaText(View koren, int id, String ocekavany) {
        try {
            cekat(() -> text(koren, id).equals(ocekavany));
        } catch (AssertionError e) {
            assertEquals(ocekavany, text(koren, id));
        }
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The newest dialog of Confirm, answered yes (or no). */
    private void potvrdit(boolean ano) {
        klik(dialog(), ano ? R.id.confirmYes : R.id.confirmNo);
    }

    /** The list of the newest dialog of a list (Entry.ListDialog). */
    private RecyclerView seznamDialogu() {
        // A dialog closed a moment ago can still be the latest one, so the wait requires a showing
        // dialog that has the list view.
        cekat(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null && ShadowDialog.getLatestDialog().isShowing());
        return seznam(dialog(), R.id.list);
    }

    /** The scanner the app started reads the code: its result goes to the app's handler. */
    private void skenovat(String kod) {
        // The assertion fails when the app started anything other than the scanner, for example
        // when camera permission was not granted.
        Intent i = shadowOf(aktivita).getNextStartedActivity();
        assertEquals(ZXingBarActivity.class.getName(), i.getComponent().getClassName());
        ActivityController<ZXingBarActivity> c = Robolectric.buildActivity(ZXingBarActivity.class, i).setup();
        c.get().handleResult(new Result(kod, null, null, BarcodeFormat.CODE_128));
        // Destroying the scanner and idling the main looper 100 ms lets the result arrive at the
        // screen that started the scan.
        c.pause().stop().destroy();
        cekat(() -> true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }

    private void povolitKameru() {
        shadowOf(aktivita.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    @Test
    public void pozadavkyObaly_pripravitDorucitASeznamZeServeru() {
        prihlasitNovak();
        entry().setPref("oznameni_pozadavky_na_obaly_dotaz", true);   // the notification question was answered before
        otevrit(R.id.nav_vyroba_pozadavky_obaly);
        RecyclerView rv = seznam(obrazovka(), R.id.listVysledku);
        // novak's plant 01; the other plant's request and the delivered one are not listed
        cekatNaRadky(rv, "501|502");
        // The fourth text shows the request state: the first request is open, the second is being
        // handled.
        assertEquals(aktivita.getString(R.string.popis_otevreno), radek(rv, 0).getText_4());
        assertEquals(aktivita.getString(R.string.popis_vyrizuje_se), radek(rv, 1).getText_4());

        klikRadek(rv, 0);
        // The confirm button follows the row state. An open request offers "prepare", and one
        // being handled offers "delivered".
        assertEquals(aktivita.getString(R.string.pripravit), text(dialog(), R.id.confirmYes));
        potvrdit(true);
        // After preparation the first row's fifth text becomes "V".
        cekat(() -> radek(rv, 0).getText_5().equals("V"));
        klikRadek(rv, 1);
        assertEquals(aktivita.getString(R.string.doruceno), text(dialog(), R.id.confirmYes));
        potvrdit(true);
        // The delivered request drops out of the list and only 501 stays.
        cekatNaRadky(rv, "501");

        // opened again, the list comes from what the server now holds
        otevrit(R.id.nav_domu);
        otevrit(R.id.nav_vyroba_pozadavky_obaly);
        RecyclerView znovu = seznam(obrazovka(), R.id.listVysledku);
        // Going home and back reloads the list, which must still hold 501 in the being-handled
        // state.
        cekatNaRadky(znovu, "501");
        assertEquals(aktivita.getString(R.string.popis_vyrizuje_se), radek(znovu, 0).getText_4());
    }

    @Test
    public void pozadavkyPomoc_zOznameniAPodleTypu() {
        prihlasitNovak();
        // a tapped notification of type 120 opens the help requests of type 2
        ovladac.newIntent(new Intent(aktivita, MainActivity.class).putExtra("notifiIDTyp", 120));
        // The new intent switches the main activity to the help-request screen asynchronously.
        cekat(() -> aktualniObrazovka() == R.id.nav_vyroba_pozadavky_pomoc);
        RecyclerView rv = seznam(obrazovka(), R.id.listVysledku);
        cekatNaRadky(rv, "703");
        // the highest request seen is kept under the key of its notification type
        assertEquals(703, entry().getPrefInt("ENTRYMobileNotifypomoc_typ_2", 0));
        // The row name ends with the localized label of notification type 120.
        assertTrue(radek(rv, 0).getNazev().endsWith(aktivita.getString(R.string.nastav_oznameni_120)));

        ((Spinner) obrazovka().findViewById(R.id.pole_typ_pomoci)).setSelection(0);
        cekatNaRadky(rv, "701|702");
        // The second row's description carries the name of the person who raised the request.
        assertTrue(radek(rv, 1).getPopis().contains("Petr Dvořák"));
    }

    @Test
    public void pripravek_skenovaniAPrirazeni() {
        prihlasitNovak();
        povolitKameru();
        otevrit(R.id.nav_vyroba_pripravek_priradit);
        // The order button starts the scanner. After the order is scanned a confirm asks to scan
        // the fixture as well, and yes starts a second scan.
        klik(obrazovka(), R.id.button_zakazka);
        skenovat("Z24-0117");
        potvrdit(true);   // scan the fixture too
        skenovat("P-100");
        assertEquals("Z24-0117", text(obrazovka(), R.id.pole_zakazka));
        assertEquals("P-100", text(obrazovka(), R.id.pole_kod_pripravku));

        klik(obrazovka(), R.id.button_priradit);
        // A successful assignment shows fixture → order in the heading and the fixture name in the
        // description, and it clears the order field.
        cekatNaText(obrazovka(), R.id.popis_nadpis, "Přiřazeno: P-100 → Z24-0117");
        assertTrue(text(obrazovka(), R.id.popis_vysledku).contains("Držák motoru"));
        assertEquals("", text(obrazovka(), R.id.pole_zakazka));

        // an unknown order is refused, and what was typed stays for correction
        text(obrazovka(), R.id.pole_zakazka, "Z99");
        text(obrazovka(), R.id.pole_kod_pripravku, "P-100");
        klik(obrazovka(), R.id.button_priradit);
        // The heading reports the order as not found.
        cekatNaText(obrazovka(), R.id.popis_nadpis, "Zakázka nenalezena");
        assertEquals("Z99", text(obrazovka(), R.id.pole_zakazka));
    }

    @Test
    public void vzhledovaKontrola_poziceZavoduASeznam() {
        prihlasitNovak();
        otevrit(R.id.nav_vyroba_vzhledova_kontrola);
        // plant 01 of the user; the server picks its first position
        cekatNaText(obrazovka(), R.id.pole_pozice, "K03");
        // The plant field shows the user's plant 01.
        assertEquals("01", text(obrazovka(), R.id.pole_zavod));
        RecyclerView rv = seznam(obrazovka(), R.id.listVysledku);
        // The first row is a separator with an empty id, followed by machines L12 and L14.
        cekatNaRadky(rv, "|L12|L14");
        klikRadek(rv, 0);                                       // the separator row: a tap does nothing
        assertEquals("1.) L12 - Lis L12", radek(rv, 1).getNazev());
        // The L14 row's description lists its relation to L12 and the position K03.
        assertTrue(radek(rv, 2).getPopis().contains("L14 > L12, K03"));

        // the machine codebook of the plant
        klik(obrazovka(), R.id.pole_pozice);
        RecyclerView stroje = seznamDialogu();
        cekatNaRadky(stroje, "K03|L12|L14");
        // Choosing L12 as the position reloads the list, which now holds the separator and L14
        // only.
        klikRadek(stroje, 1);
        cekatNaRadky(rv, "|L14");
    }

    @Test
    public void stavUmisteni_volbaFormyAObsah() {
        prihlasitNovak();
        povolitKameru();
        otevrit(R.id.nav_vyroba_stav_umisteni);
        text(obrazovka(), R.id.pole_hledat, "120");
        klik(obrazovka(), R.id.button_vyhledat);
        // status 10: two forms have the code 120
        RecyclerView formy = seznamDialogu();
        // Both forms carrying the code are offered in a list dialog to choose from.
        cekatNaRadky(formy, "FL120|FV120");
        klikRadek(formy, 1);
        RecyclerView rv = seznam(obrazovka(), R.id.listVysledku);
        // Choosing FV120 gives one row with the id 1_A02, and the description names the form.
        cekatNaRadky(rv, "1_A02");
        assertEquals("FV120", radek(rv, 0).getNazev());
        assertEquals("Forma FV120 - Forma vstřikovací 120", text(obrazovka(), R.id.popis_vysledku));

        klik(obrazovka(), R.id.button_qrcode);
        skenovat("A02");
        // Scanning a location code switches the result to the contents of A02: the form row and a
        // second row, 2_A02.
        cekatNaRadky(rv, "1_A02|2_A02");
        assertEquals("Umístění A02 - Regál A02", text(obrazovka(), R.id.popis_vysledku));
        assertEquals("PL-2MM", radek(rv, 1).getNazev());
        assertTrue(radek(rv, 1).getPopis().contains("PAL-11"));
        // The second row lists PL-2MM, with PAL-11 in its description and 150 in its second text.
        assertTrue(radek(rv, 1).getText_2().contains("150"));
    }

    /**
     * Form 120 into location A02: the form chosen of two, then its open request 31 (which goes to
     * EXP01), then the question whether it is rigged, answered `ustrojena` (no: with a reason).
     */
    private void zmenaSPozadavkem(boolean ustrojena) {
        prihlasitNovak();
        otevrit(R.id.nav_vyroba_zmena_umisteni);
        text(obrazovka(), R.id.pole_umisteni, "A02");
        text(obrazovka(), R.id.pole_polozka, "120");
        klik(obrazovka(), R.id.button_odeslat);
        RecyclerView formy = seznamDialogu();
        cekatNaRadky(formy, "FL120|FV120");
        klikRadek(formy, 0);
        // Choosing the first form writes its code into the item field, so the next send goes on
        // with FL120.
        assertEquals("FL120", text(obrazovka(), R.id.pole_polozka));

        klik(obrazovka(), R.id.button_odeslat);
        RecyclerView pozadavky = seznamDialogu();
        cekatNaRadky(pozadavky, "31|32");
        assertEquals("FL120 >> Expedice - rampa 1", radek(pozadavky, 0).getNazev());
        String popis = radek(pozadavky, 0).getPopis(), odberatel = aktivita.getString(R.string.popis_odberatel);
        // The customer label must appear exactly once: its first and last index in the description
        // have to coincide.
        assertEquals("odběratel jednou", popis.indexOf(odberatel), popis.lastIndexOf(odberatel));
        klikRadek(pozadavky, 0);
        potvrdit(true);   // change the location for this request
        // The request's confirm is replaced by the rigging question, so the wait is on the newest
        // dialog's text.
        cekat(() -> aktivita.getString(R.string.dotaz_forma_ustrojena).equals(text(dialog(), R.id.confirmText)));
        if (ustrojena) {
            potvrdit(true);
        } else {
            // Answering no leads to a reason typed into formPole of the newest dialog, which is
            // then confirmed.
            potvrdit(false);
            text(dialog(), R.id.formPole, "Chybí upínky");
            potvrdit(true);
        }
        cekatNaText(obrazovka(), R.id.popis_nadpis, "Změna provedena");
    }

    @Test
    public void zmenaUmisteni_pozadavekUstrojeniADoklad() {
        zmenaSPozadavkem(false);
        // The result shows the move from A01 to the request's target EXP01, and the item field is
        // cleared.
        assertEquals("Forma FL120: A01 → EXP01", text(obrazovka(), R.id.popis_vysledku));
        assertEquals("", text(obrazovka(), R.id.pole_polozka));

        // the server holds the new location; the request is closed
        otevrit(R.id.nav_vyroba_stav_umisteni);
        text(obrazovka(), R.id.pole_hledat, "FL120");
        klik(obrazovka(), R.id.button_vyhledat);
        // The location status now shows FL120 in EXP01.
        cekatNaRadky(seznam(obrazovka(), R.id.listVysledku), "1_EXP01");

        // the delivery note is kept offline
        otevrit(R.id.nav_doklady_off);
        RecyclerView doklady = seznam(obrazovka(), R.id.listVysledku);
        cekatNaRadky(doklady, "240001");
        // The offline note's description names the customer.
        assertTrue(radek(doklady, 0).getPopis().contains("Lisovna Hodonín s.r.o."));
    }

    @Test
    public void zmenaUmisteni_oblibeneASmazani() {
        prihlasitNovak();
        otevrit(R.id.nav_vyroba_zmena_umisteni);
        text(obrazovka(), R.id.pole_umisteni, "A02");
        klik(obrazovka(), R.id.button_umisteni_oblibene);
        RecyclerView oblibene = seznam(obrazovka(), R.id.listOblibeneUmisteni);
        // Adding the typed location to favourites lists it as the only favourite.
        cekatNaRadky(oblibene, "A02");
        text(obrazovka(), R.id.pole_umisteni, "");
        klikRadek(oblibene, 0);
        // Tapping the favourite puts the location back into the emptied field.
        assertEquals("A02", text(obrazovka(), R.id.pole_umisteni));

        // a form without requests moves straight away
        text(obrazovka(), R.id.pole_polozka, "FV200");
        klik(obrazovka(), R.id.button_odeslat);
        cekatNaText(obrazovka(), R.id.popis_vysledku, "Forma FV200: A01 → A02");

        klik(obrazovka(), R.id.button_rezim);
        android.widget.PopupMenu rezim = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // The second mode menu item is picked through the shadow's click listener. The following
        // send then deletes the location, as the heading shows.
        shadowOf(rezim).getOnMenuItemClickListener().onMenuItemClick(rezim.getMenu().getItem(1));
        text(obrazovka(), R.id.pole_polozka, "FV200");
        klik(obrazovka(), R.id.button_odeslat);
        cekatNaText(obrazovka(), R.id.popis_nadpis, "Umístění smazáno");
    }

    /** The result of a change needs the change right only (not the location status right). */
    @Test
    public void zmenaUmisteni_jenSPravemZmeny() {
        registrovat("Test");
        // A different registered user logs in for this case.
        prihlasit("horak", "forma");
        otevrit(R.id.nav_vyroba_zmena_umisteni);
        text(obrazovka(), R.id.pole_umisteni, "A02");
        text(obrazovka(), R.id.pole_polozka, "FV200");
        klik(obrazovka(), R.id.button_odeslat);
        // The heading confirms the change for this user.
        cekatNaText(obrazovka(), R.id.popis_nadpis, "Změna provedena");
    }

    @Test
    public void dokladyOff_seznamADetail() {
        // The helper runs with the rigging question answered yes, so no reason is typed.
        zmenaSPozadavkem(true);
        otevrit(R.id.nav_doklady_off);
        RecyclerView doklady = seznam(obrazovka(), R.id.listVysledku);
        cekatNaRadky(doklady, "240001");
        // A document row's name joins the localized delivery-note label and its number.
        assertEquals(aktivita.getString(R.string.dodaci_list) + ": 240001", radek(doklady, 0).getNazev());
        klikRadek(doklady, 0);

        Intent i = shadowOf(aktivita).getNextStartedActivity();
        DokladyOffDetail d = Robolectric.buildActivity(DokladyOffDetail.class, i).setup().get();
        // The detail fills its pager asynchronously, so the tabs are read only once the pager has
        // an adapter.
        cekat(() -> ((ViewPager) d.findViewById(R.id.viewpager)).getAdapter() != null);
        assertEquals(aktivita.getString(R.string.dodaci_list) + ": 240001", d.getTitle().toString());
        // The header tab shows the customer name under the tag p_nazev_1r.
        assertEquals("Lisovna Hodonín s.r.o.", tag(zalozkaNazev(d, R.string.tab_hlavicka), "p_nazev_1r"));
        View polozky = zalozkaNazev(d, R.string.tab_polozky);
        assertEquals("FL120", tag(polozky, "kod_formy"));
        assertEquals("EXP01", tag(polozky, "umisteni"));
        // The rigged check box is ticked, since the helper answered the rigging question yes.
        assertTrue(((CheckBox) polozky.findViewWithTag("ustrojena")).isChecked());
        // The note tab holds the text kept with the note under the tag poznamka_odeslani.
        assertEquals("Odvoz vlastní dopravou", tag(zalozkaNazev(d, R.string.tab_poznamka_odeslani), "poznamka_odeslani"));
    }
}
