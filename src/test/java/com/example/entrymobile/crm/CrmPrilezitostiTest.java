/*
 * Tests the CRM opportunities module: the list of three opportunities with search and the
 * "Otevřené" filter. It also covers the detail, whose tabs are reached by position: 0 general, 1
 * firm, 2 items, 3 diary, 4 documents, 5 evaluation, 6 note. The items and diary rows open slide
 * activities, and the evaluation tab switches between movements. A new diary entry is checked for
 * an empty description, and its result is handed back to the detail, which must then list it
 * first. seznamPrilezitosti opens the list, otevritDetail and spustena build the started
 * activities, and zalozka selects a tab and returns its page.
 */
package com.example.entrymobile.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.R;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.ListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** CRM opportunities: the list (search, filter), the detail with its tabs, the diary and a new entry. */
public class CrmPrilezitostiTest extends Aplikace {

    private RecyclerView seznamPrilezitosti() {
        prihlasitNovak();
        // Opens the module through the base class helper and returns its result list.
        modul(R.id.nav_crm_prilezitosti);
        return seznam(obrazovka(), R.id.listVysledku);
    }

    /** The detail of the list's row as the tap starts it. */
    private Activity otevritDetail(RecyclerView rv, int radek) {
        klikRadek(rv, radek);
        Activity detail = spustena(aktivita, CrmPrilezitostiDetail.class);
        // The detail's tabs exist only once the pager has an adapter, which is set after the
        // opportunity loads.
        cekat(() -> ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter() != null);
        return detail;
    }

    /** Selects a tab as the user taps it and returns its page. */
    private View zalozka(Activity a, int pozice) {
        ((TabLayout) a.findViewById(R.id.tablayout)).getTabAt(pozice).select();
        // An always-true condition used as a settle step, so the selected tab's page is built
        // before it is read.
        cekat(() -> true);
        ViewPager pager = a.findViewById(R.id.viewpager);
        // The adapter returns the fragment at that position; its view is the tab's page.
        return ((ListFragment.TabAdapter) pager.getAdapter()).getItem(pozice).getView();
    }

    private Activity spustena(Activity odkud, Class<?> cil) {
        Intent intent = shadowOf(odkud).getNextStartedActivity();
        assertEquals(cil.getName(), intent.getComponent().getClassName());
        // asSubclass throws ClassCastException if cil is not an Activity class, so only activities
        // are built.
        return Robolectric.buildActivity(cil.asSubclass(Activity.class), intent).setup().get();
    }

    @Test
    public void seznamHledaniAFiltr() {
        RecyclerView rv = seznamPrilezitosti();
        // Three opportunities unfiltered, newest first: the first row is PR25003.
        assertEquals(3, rv.getAdapter().getItemCount());
        assertEquals("Servis a těsnění", radek(rv, 0).getNazev());
        // text_1 of a row holds the document number.
        assertEquals("PR25003", radek(rv, 0).getText_1());

        text(obrazovka(), R.id.pole_hledat, "kovo zlín");
        klik(obrazovka(), R.id.button_vyhledat);
        // The search matches a single opportunity.
        cekat(() -> rv.getAdapter().getItemCount() == 1);
        assertEquals("Hřídele pro dopravník", radek(rv, 0).getNazev());

        // Clears the search text so only the status filter applies next.
        text(obrazovka(), R.id.pole_hledat, "");
        klik(obrazovka(), R.id.button_filtr);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem otevrene = null;
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (menu.getMenu().getItem(i).getTitle().toString().equals("Otevřené")) otevrene = menu.getMenu().getItem(i);
        // Fails early if the menu has no "Otevřené" item rather than passing null to the listener.
        assertNotNull(otevrene);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(otevrene);
        // The count was already 1 after the search, so the wait is on the first row's name;
        // waiting on the count would pass before the reload.
        cekat(() -> radek(rv, 0).getNazev().equals("Dodávka ložisek pro lisovnu"));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertEquals("Otevřené", text(obrazovka(), R.id.button_filtr));
    }

    @Test
    public void detailZalozkyPolozkyAVyhodnoceni() {
        // Row 2 is the opportunity PR25001, opened in both detail tests.
        Activity detail = otevritDetail(seznamPrilezitosti(), 2);
        cekat(() -> "Dodávka ložisek pro lisovnu".equals(detail.getTitle().toString()));
        View obecne = zalozka(detail, 0);
        assertEquals("PR25001", tag(obecne, "doklad"));
        // The general tab's category list holds two categories.
        RecyclerView kategorie = seznam(obecne, R.id.listKategorie);
        assertEquals(2, kategorie.getAdapter().getItemCount());
        assertEquals("Strojírny Morava a.s.", tag(zalozka(detail, 1), "nazev_1r"));
        assertEquals("Zákazník chce rámcovou smlouvu na celý rok.", tag(zalozka(detail, 6), "poznamka"));

        View polozky = zalozka(detail, 2);
        RecyclerView rv = seznam(polozky, R.id.listPolozky);
        assertEquals("HRI-40", radek(rv, 1).getNazev());
        // Non-digits are stripped before comparing, so a total shown as "185 000,00 Kč" becomes
        // "18500000", which starts with "185000".
        cekat(() -> text(polozky, R.id.cena_celkem).replaceAll("\\D", "").startsWith("185000"));
        klikRadek(rv, 1);
        Activity slide = spustena(detail, CrmPrilezitostiPolozkyDetailSlide.class);
        // The cast gives access to the support action bar, whose title names the item shown.
        cekat(() -> "HRI-40".equals(String.valueOf(((androidx.appcompat.app.AppCompatActivity) slide).getSupportActionBar().getTitle())));

        View vyhodnoceni = zalozka(detail, 5);
        Spinner pohyb = vyhodnoceni.findViewById(R.id.pole_typ_pohybu);
        // Switches the evaluation movement to costs by its title.
        Form.setText(pohyb, detail.getString(R.string.menu_naklady));
        RecyclerView naklady = seznam(vyhodnoceni, R.id.listPolozky);
        cekat(() -> naklady.getAdapter().getItemCount() == 2);
        assertEquals("Nákup ložisek 6204", radek(naklady, 0).getNazev());
        Form.setText(pohyb, detail.getString(R.string.menu_faktury_vydane));
        // Waits for both the count and the row name, since the costs list also has rows until the
        // invoices arrive.
        cekat(() -> naklady.getAdapter().getItemCount() == 1 && radek(naklady, 0).getNazev().equals("FV250007 - F001"));

        // Tab 4 is the documents tab; its first document is the price offer.
        RecyclerView dokumenty = seznam(zalozka(detail, 4), R.id.list);
        assertEquals("Cenová nabídka", radek(dokumenty, 0).getNazev());
    }

    @Test
    public void denikZaznamyDetailANovyZaznam() {
        Activity detail = otevritDetail(seznamPrilezitosti(), 2);
        View denik = zalozka(detail, 3);
        RecyclerView rv = seznam(denik, R.id.listDenik);
        // Two diary entries; row 1 is the older demand entry with its text and author.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Poptávka ložisek", radek(rv, 1).getNazev());
        assertEquals("Zákazník poptává 200 kusů ložisek.", radek(rv, 1).getPopis());
        assertEquals("Eva Svobodová", radek(rv, 1).getText_2());

        klikRadek(rv, 1);
        Activity slide = spustena(detail, CrmPrilezitostiDenikDetailSlide.class);
        assertEquals("Poptávka ložisek", slide.getTitle().toString());
        // The slide fills its pager after opening, so the test waits for the field tagged
        // kod_popis.
        cekat(() -> slide.findViewById(R.id.pager).findViewWithTag("kod_popis") != null);

        // the diary's types come from the codebook CTYPDPRIL.KOD_URCENI: "P" (Poznámka) is offered, "V" is not
        klik(denik, R.id.fab);
        // Advances the main looper by 500 ms so the opening of the FAB menu completes before
        // visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, denik.findViewById(R.id.fab4).getVisibility());
        assertEquals(View.GONE, denik.findViewById(R.id.fab5).getVisibility());
        klik(denik, R.id.fab4);
        // Keeps the request intent, which is needed later to deliver the result to the detail.
        Intent pozadavek = shadowOf(detail).getNextStartedActivity();
        Activity upravit = Robolectric.buildActivity(CrmPrilezitostiDenikUpravit.class, pozadavek).setup().get();
        // The entry form opens with the type taken from the button pressed.
        cekat(() -> text(upravit.findViewById(android.R.id.content), R.id.pole_typ_radku_popis).equals("Poznámka"));
        View formular = upravit.findViewById(android.R.id.content);
        text(formular, R.id.pole_predmet, "Cena dopravy");
        klik(formular, R.id.button_ulozit);
        // Saving without a description shows the empty-description message and leaves the form
        // open.
        assertEquals(upravit.getString(R.string.pole_popis_je_prazdny), hlaseni());
        assertTrue(!upravit.isFinishing());
        text(formular, R.id.pole_popis, "Doprava zdarma nad 100 000 Kč.");
        klik(formular, R.id.button_ulozit);
        // With a description filled in, saving finishes the activity.
        cekat(upravit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(upravit).getResultCode());

        // Delivers the form's result to the detail the way Android returns an activity result.
        shadowOf(detail).receiveResult(pozadavek, Activity.RESULT_OK, shadowOf(upravit).getResultIntent());
        // The new entry makes three rows and is listed first, with the logged-in user as its
        // author.
        cekat(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("Cena dopravy", radek(rv, 0).getNazev());
        assertEquals("Doprava zdarma nad 100 000 Kč.", radek(rv, 0).getPopis());
        assertEquals("Jan Novák", radek(rv, 0).getText_2());
    }
}
