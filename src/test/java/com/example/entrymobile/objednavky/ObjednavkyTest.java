/*
 * Robolectric tests that drive the order screens through the UI, then check what they show against
 * the server's data. They cover a received order's detail and its tabs, and the refusal for a user
 * without the right to it. They also cover the issued-order list with its filters, an issued
 * order's detail, and signing or rejecting an order from the list and from the detail. The helpers
 * wrap recurring steps on the shared `aktivita` from the base class. zalozka selects a tab and
 * returns its fragment's view, radky joins row names, detailVydane builds the detail from the
 * intent the list started, and podepsat fills in the signing dialog.
 */
package com.example.entrymobile.objednavky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.R;
import com.example.entrymobile.manazer.ManazerObjednavkyDosleDetail;
import com.example.entrymobile.objednavkyDosle.ObjednavkyDosleDetail;
import com.example.entrymobile.objednavkyVydane.ObjednavkyVydaneDetail;
import com.github.mikephil.charting.charts.BarChart;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.hj.commonlib.HJ.ListFragment;
import com.hj.commonlib.HJ.RecyclerAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class ObjednavkyTest extends Aplikace {

    /** The detail's tab `i`, selected as the user taps it. */
    private View zalozka(Activity detail, int i) {
        ((TabLayout) detail.findViewById(R.id.tablayout)).getTabAt(i).select();
        // The condition already holds, so this call only gives the tab selection a pass through
        // cekat before the pager's fragment is read.
        cekat(() -> true);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // The TabAdapter returns the fragment for that position. Its getView is null until the
        // fragment has built its view, which is why the tab is selected first.
        Fragment f = ((ListFragment.TabAdapter) pager.getAdapter()).getItem(i);
        return f.getView();
    }

    private static String web(View v, String tag) {
        // The WebView is found by its tag, and only HTML passed through loadDataWithBaseURL is
        // recorded by the shadow, so text loaded any other way would not show up here.
        return shadowOf((WebView) v.findViewWithTag(tag)).getLastLoadDataWithBaseURL().data;
    }

    private static String radky(RecyclerView rv) {
        StringBuilder s = new StringBuilder();
        // Names are joined with single spaces and the trailing space is trimmed. For example, rows
        // F-300 and V-200 give "F-300 V-200", and an empty adapter gives "".
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) s.append(radek(rv, i).getNazev()).append(' ');
        return s.toString().trim();
    }

    private int radekDokladu(RecyclerView rv, String doklad) {
        // Returns the first row whose name matches exactly. With no match, the test fails with the
        // list's current names, which makes a wrong fixture easy to spot.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) if (radek(rv, i).getNazev().equals(doklad)) return i;
        throw new AssertionError(doklad + " není v seznamu " + radky(rv));
    }

    private void vybratVMenu(int nazev) {
        // Resolves the resource to its text and picks the menu entry through the base class's
        // String overload.
        vybratVMenu(aktivita.getString(nazev));
    }

    private void filtr(String nazev) {
        // The filter button opens a menu, and the entry is picked by its visible title, so
        // server-defined filters work the same way as built-in ones.
        klik(obrazovka(), R.id.button_filtr);
        vybratVMenu(nazev);
    }

    /** The list of issued orders from the drawer, once it shows. */
    private RecyclerView seznamVydanych() {
        // The drawer item opens the issued orders, and the list is then looked up on that screen.
        modul(R.id.nav_objednavky_vydane);
        return seznam(obrazovka(), R.id.listVysledku);
    }

    /** The issued order's detail that the list has just started, once it shows the order. */
    private Activity detailVydane(String doklad) {
        // Robolectric records the started intent but does not launch it. getNextStartedActivity
        // takes it off the queue, and the test builds the detail from it, checking first that the
        // document number travels in id_detailu.
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        assertEquals(doklad, intent.getStringExtra("id_detailu"));
        Activity detail = Robolectric.buildActivity(ObjednavkyVydaneDetail.class, intent).setup().get();
        // getTitle returns a CharSequence, hence contentEquals. The title equals the document
        // number once the order has loaded.
        cekat(() -> doklad.contentEquals(detail.getTitle()));
        return detail;
    }

    /** The signing dialog: state picked from its list (null keeps the first, approve), note, confirm. */
    private void podepsat(Integer stav, String poznamka) {
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // With null the state menu is never opened, so the dialog's own default state is
        // submitted.
        if (stav != null) {
            klik(dialog, R.id.stav_podepsani);
            vybratVMenu(stav);
        }
        // The note is written even when it is empty, so any earlier text in the field is replaced.
        text(dialog, R.id.poznamka_podepsani, poznamka);
        klik(dialog, R.id.button_potvrdit);
    }

    /** Waits for the toast that the server has stored the signature. */
    private void ulozeno() {
        // The toast text is the only sign the test waits on that the signature was stored.
        cekat(() -> aktivita.getString(R.string.podepsani_objednavky_ulozeno).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void detailDosleObjednavky() {
        prihlasitNovak();
        cekat(() -> aktualniObrazovka() == R.id.nav_domu);
        modul(R.id.nav_manazer_nevykryte_objednavky_dosle);
        // The module's tab count reaching three is the sign that its tabs are built before the
        // list tab is looked up by title.
        cekat(() -> ((TabLayout) obrazovka().findViewById(R.id.tablayout)).getTabCount() == 3);
        RecyclerView seznam = seznam(zalozkaNazev(aktivita, R.string.tab_seznam_objednavek), R.id.listVysledku);
        klikRadek(seznam, nazvy(seznam).indexOf("OD24002 - 1002"));
        Activity detail = spustena(ObjednavkyDosleDetail.class);
        cekat(() -> "OD24002 - 1002".contentEquals(detail.getTitle()));

        // Tabs by position, as the assertions use them: 0 general, 1 items, 2 attachments, 3
        // opening text, 4 closing text, 5 note, 6 the supplier's answer.
        View obecne = zalozka(detail, 0);
        assertEquals("Kovo Zlín s.r.o.", tag(obecne, "nazev_1r"));
        assertEquals("C=Částečně", tag(obecne, "vykryti"));
        assertEquals("72 600", tag(obecne, "suma_s"));
        RecyclerView polozky = seznam(zalozka(detail, 1), R.id.listPolozky);
        assertEquals("F-300 V-200", radky(polozky));
        // The first item row's text_4 carries the net total line with its currency.
        assertEquals("Celkem bez DPH: 30 000 Kč", radek(polozky, 0).getText_4());
        assertEquals("Objednávka zákazníka", radek(seznam(zalozka(detail, 2), R.id.list), 0).getNazev());
        assertEquals("Dobrý den,<br>objednáváme u Vás filtry a ventily.", web(zalozka(detail, 3), "uvodni_text"));
        assertEquals("S pozdravem<br>Kovo Zlín", web(zalozka(detail, 4), "zaver_text"));
        assertTrue(web(zalozka(detail, 5), "poznamka").contains("Dodat na rampu 2."));
        View odpoved = zalozka(detail, 6);
        assertEquals("A=Potvrzená", tag(odpoved, "odpoved_status"));
        assertTrue(web(odpoved, "odpoved_text").contains("Potvrzujeme dodání do konce února."));
    }

    @Test
    public void detailDosleBezPravaNevykrytychObjednavek() {
        // dvorak sees the received orders' chart, not the open orders whose right the detail asks for
        registrovat("Sklad");
        prihlasit("dvorak", "sklad");
        cekat(() -> aktualniObrazovka() == R.id.nav_domu);
        modul(R.id.nav_manazer_objednavky_dosle);
        BarChart graf = obrazovka().findViewById(R.id.graph);
        // The period starts at the month typed here and is switched to whole years. The wait holds
        // until the first bar has a positive value, which shows that the chart data has arrived.
        text(obrazovka(), R.id.pole_obdobi_od, "01/2024");
        klik(obrazovka(), R.id.pole_typ_obdobi);
        vybratVMenu(R.string.popis_rok);
        cekat(() -> graf.getData().getDataSets().get(0).getValues().get(0).getY() > 0);
        // Tapping the first bar opens a dialog. Its button_1 starts the manager's list of received
        // orders, and that list's first row starts the order detail.
        klikGraf(graf, graf.getData().getDataSets().get(0).getValues().get(0));
        klik(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.button_1);
        klikRadek(seznam(spustena(ManazerObjednavkyDosleDetail.class).findViewById(android.R.id.content), R.id.listVysledku), 0);
        spustena(ObjednavkyDosleDetail.class);
        // The detail answers with the no-access message instead of showing the order.
        cekat(() -> aktivita.getString(R.string.nemate_povoleny_pristup).equals(hlaseni()));
    }

    @Test
    public void seznamVydanychFiltry() {
        prihlasitNovak();
        RecyclerView rv = seznamVydanych();
        // The list opens with the open-orders filter selected on its button.
        assertEquals(aktivita.getString(R.string.menu_nevykryte), text(obrazovka(), R.id.button_filtr));
        assertEquals("OV240016 OV240015 OV240014 OV240010", radky(rv));
        // text_8 holds the row's signing state code, and popis ends with the HTML line naming who
        // acted.
        assertEquals("PO", radek(rv, 2).getText_8());
        assertTrue(radek(rv, 3).getPopis().endsWith("Zamítl:</b> Jan Novák"));

        // filtry and ocekavane are paired by index. Each filter waits until the list matches its
        // expected names exactly.
        int[] filtry = {R.string.menu_k_podpisu, R.string.menu_vykryte, R.string.menu_zamitnute, R.string.menu_podepsane};
        String[] ocekavane = {"OV240016 OV240015", "OV240012", "OV240010", "OV240012"};
        for (int i = 0; i < filtry.length; i++) {
            filtr(aktivita.getString(filtry[i]));
            // Copied to a local so the lambda captures an effectively final value, which the loop
            // index would not be.
            String o = ocekavane[i];
            cekat(() -> radky(rv).equals(o));
        }
        filtr("V cizí měně");                                    // a server filter (SOBJVT)
        cekat(() -> radky(rv).equals("OV240014"));

        // The filter is kept: the list opened again starts with it.
        modul(R.id.nav_domu);
        RecyclerView znovu = seznamVydanych();
        assertEquals("V cizí měně", text(obrazovka(), R.id.button_filtr));
        assertEquals("OV240014", radky(znovu));

        // Firm and period, as the address book asks for them.
        List<RecyclerAdapter.DataModel> firma = entry().listObjednavkyVydane("", "", "2001", "2024-03-01", "2024-03-31");
        assertEquals(1, firma.size());
        assertEquals("OV240015", firma.get(0).getNazev());
    }

    @Test
    public void detailVydaneObjednavky() {
        prihlasitNovak();
        RecyclerView rv = seznamVydanych();
        klikRadek(rv, radekDokladu(rv, "OV240014"));             // not to be signed by novak: opens at once
        // The list started the detail directly, with no popup menu, because this order is not for
        // the logged-in user to sign.
        Activity detail = detailVydane("OV240014");

        View obecne = zalozka(detail, 0);
        assertEquals("Barvy Morava s.r.o.", tag(obecne, "nazev_1r"));
        // The tag names two fields, and the view shows the amount followed by the currency code.
        assertEquals("1 200 EUR", tag(obecne, "suma/kod_meny"));
        assertEquals("O=Otevřená", tag(obecne, "objdos.status"));
        View podpis = zalozka(detail, 1);
        assertEquals("N=Nepodepsáno", tag(podpis, "podepsano"));
        assertEquals("PO", tag(podpis, "stav_podepsani"));
        RecyclerView polozky = seznam(zalozka(detail, 2), R.id.listPolozky);
        assertEquals("BAR-RAL", radky(polozky));
        assertEquals("1 200 EUR", radek(polozky, 0).getText_4());
        assertEquals("Nabídka dodavatele", radek(seznam(zalozka(detail, 3), R.id.list), 0).getNazev());
        assertEquals("Objednáváme u Vás barvy dle nabídky.", web(zalozka(detail, 4), "uvodni_text"));
        assertTrue(web(zalozka(detail, 5), "zaver_text").contains("Děkujeme."));
        assertEquals("Dodat do skladu SK02.", tag(zalozka(detail, 6), "poznamka"));

        // The phone turns: the detail is rebuilt, its tabs with it, and loads the order again.
        ActivityController<ObjednavkyVydaneDetail> otoceni = Robolectric.buildActivity(ObjednavkyVydaneDetail.class, detail.getIntent()).setup();
        cekat(() -> "OV240014".contentEquals(otoceni.get().getTitle()));
        otoceni.recreate();
        cekat(() -> "OV240014".contentEquals(otoceni.get().getTitle()));

        // Another user signs this order: the server refuses and the app shows its text.
        shadowOf(detail).clickMenuItem(R.id.action_podepsat);
        // Default state, empty note. The server's refusal text, not an app string, comes back as
        // the message.
        podepsat(null, "");
        cekat(() -> "Objednávku OV240014 podepisuje Eva Svobodová".equals(hlaseni()));
    }

    @Test
    public void podpisZeSeznamuNadLimit() {
        prihlasitNovak();
        RecyclerView rv = seznamVydanych();
        klikRadek(rv, radekDokladu(rv, "OV240016"));
        // Tapping a row the user may sign opens a popup menu, and signing is picked from it.
        vybratVMenu(R.string.menu_podepsat);
        podepsat(null, "Nutné pro zakázku");
        // Because the order is over the user's limit, a second confirmation dialog follows the
        // signing dialog. The test waits for its confirmText to exist.
        cekat(() -> ShadowDialog.getLatestDialog().findViewById(R.id.confirmText) != null);
        Dialog potvrzeni = ShadowDialog.getLatestDialog();
        assertTrue(text(potvrzeni.getWindow().getDecorView(), R.id.confirmText).contains("překračuje váš limit"));
        klik(potvrzeni.getWindow().getDecorView(), R.id.confirmYes);
        ulozeno();
        // The row is looked up again by number each time, because reloading may move it. text_8
        // changes to the signed state once the list has refreshed.
        cekat(() -> radek(rv, radekDokladu(rv, "OV240016")).getText_8().equals("SUA"));
        assertTrue(radek(rv, radekDokladu(rv, "OV240016")).getPopis().endsWith("Podepsal:</b> Jan Novák"));
    }

    @Test
    public void zamitnutiZDetailu() {
        prihlasitNovak();
        RecyclerView rv = seznamVydanych();
        klikRadek(rv, radekDokladu(rv, "OV240015"));
        // The same popup menu also offers opening the detail, which starts ObjednavkyVydaneDetail
        // with the order's number.
        vybratVMenu(R.string.menu_otevrit_detail);
        Activity detail = detailVydane("OV240015");
        View podpis = zalozka(detail, 1);                           // the signature tab, then Sign
        assertEquals("PU", tag(podpis, "stav_podepsani"));
        shadowOf(detail).clickMenuItem(R.id.action_podepsat);
        // The state is picked in the dialog's menu by the rejected label's text.
        podepsat(R.string.popis_zamitnuto, "Drahé");
        ulozeno();
        // The signature tab's view is kept from before signing. The wait reads it until the reload
        // writes the new state into it.
        cekat(() -> tag(podpis, "stav_podepsani").equals("SUZ"));
        assertEquals("Z=Zamítnuto", tag(podpis, "podepsano"));
        assertEquals("Drahé", tag(podpis, "poznamka_podepsani"));
    }
}
