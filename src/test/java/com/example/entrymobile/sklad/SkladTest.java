/*
 * Robolectric tests of the stock module. They cover the stock status search with the store
 * codebook, its filter and an empty result, the stock item detail and its tabs, and a user without
 * the sales-price right. They also cover product norms and barcode scanning, first by the scanner
 * activity and then by a camera dialog once the setting is switched. Each test logs in, opens a
 * module through the inherited helpers, drives views by id and waits for asynchronous loads before
 * asserting. Activities the app starts by intent are built by hand from the next started intent of
 * `aktivita`. The private helpers at the end map tab titles to their pages and collect texts from
 * a view tree.
 */
package com.example.entrymobile.sklad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.BarCodeSken.ZXingBarActivity;
import com.example.entrymobile.R;
import com.example.entrymobile.nastaveni.Nastaveni;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SkladTest extends Aplikace {

    @Test
    public void stavZasobSkladZCiselnikuAFiltr() {
        prihlasitNovak();
        modul(R.id.nav_sklad_stav_zasob);
        klik(obrazovka(), R.id.button_vyhledat);
        // An empty search must be refused with the fill-in message. The message dialog is
        // dismissed so that the codebook dialog opened next is the newest one ShadowDialog
        // reports.
        assertEquals(aktivita.getString(R.string.vyplnete_udaje_pro_hledani), hlaseni());
        ShadowDialog.getLatestDialog().dismiss();
        klik(obrazovka(), R.id.pole_sklad);
        // The codebook fills asynchronously, so the test waits for a showing dialog that already
        // holds its list view before reading it.
        cekat(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
        Dialog ciselnik = ShadowDialog.getLatestDialog();
        // The dialog's rows live in its own window, so the list is looked up under the dialog's
        // decor view and not under the screen.
        RecyclerView sklady = seznam(ciselnik.getWindow().getDecorView(), R.id.list);
        assertEquals(3, sklady.getAdapter().getItemCount());
        assertEquals("S01", radek(sklady, 0).getId());
        // Tapping a store both fills the field and runs the search: the result list is read next
        // without pressing search again.
        klikRadek(sklady, 0);
        assertEquals("S01", text(obrazovka(), R.id.pole_sklad));
        RecyclerView zasoby = seznam(obrazovka(), R.id.listVysledku);
        // MAT-2 appears twice, so rows follow stock records and not materials. The third row
        // carries the order Z24-0117 in its description.
        assertEquals(List.of("MAT-1", "MAT-2", "MAT-2"), nazvy(zasoby));
        assertTrue(radek(zasoby, 2).getPopis().contains("Z24-0117"));
        // 40 ks against the minimum 100: the row takes the minimum colour
        assertEquals(aktivita.getColor(R.color.stav_minimum), radek(zasoby, 1).getBarva_vse());
        // The first row must keep colour value 0, unlike the under-minimum row above it.
        assertEquals(0, radek(zasoby, 0).getBarva_vse());

        klik(obrazovka(), R.id.button_filtr);
        vybratVMenu("Pod minimem");
        // The filter is applied asynchronously, so the wait ends once only the one row below its
        // minimum is left.
        cekat(() -> zasoby.getAdapter().getItemCount() == 1);
        assertEquals("MAT-2", radek(zasoby, 0).getNazev());
        // The filter button shows the label of the chosen filter.
        assertEquals("Pod minimem", text(obrazovka(), R.id.button_filtr));

        // This search runs with the under-minimum filter still selected and must end with an empty
        // list.
        text(obrazovka(), R.id.pole_hledat, "VYR-100");
        klik(obrazovka(), R.id.button_vyhledat);
        cekat(() -> zasoby.getAdapter().getItemCount() == 0);
        assertEquals(aktivita.getString(R.string.nenalezeno), text(obrazovka(), R.id.popis_nadpis));
        // On an empty result the heading shows the not-found text and the line below it repeats
        // the searched code.
        assertEquals("VYR-100", text(obrazovka(), R.id.popis_vysledku));
    }

    @Test
    public void detailZasobyObecnePohybyCenyDokumentyNorma() {
        prihlasitNovak();
        SkladZasobDetail detail = otevritDetail("VYR-100");
        // The detail title joins store and code with " / ", then the code and name with " - ".
        assertEquals("S02 / VYR-100 - Čerpadlo ČP 100", detail.getTitle().toString());
        View obecne = stranka(detail, R.string.tab_obecne);
        assertEquals("VYR-100", tag(obecne, "cmat"));
        // Fields on the general page are found by view tag; the stock line joins quantity and
        // unit.
        assertEquals("12 ks", tag(obecne, "stav/mj"));

        RecyclerView pohyby = seznam(stranka(detail, R.string.tab_pohyby), R.id.listPolozky);
        // A movement row's name joins the document number with the localized abbreviation of its
        // document type.
        assertEquals("MP24-003 / " + detail.getString(R.string.zkratka_typ_dok_manprj), radek(pohyby, 0).getNazev());

        // only the valid prices first (two of three)
        RecyclerView ceny = seznam(stranka(detail, R.string.tab_prodejni_ceny), R.id.listPolozky);
        cekat(() -> ceny.getAdapter().getItemCount() == 2);

        RecyclerView dokumenty = seznam(stranka(detail, R.string.tab_dokumenty), R.id.list);
        assertEquals("Katalogový list", radek(dokumenty, 0).getNazev());

        View strom = stranka(detail, R.string.tab_normy);
        // The norm tree builds asynchronously; its six names are listed in full by the norm detail
        // test below.
        cekat(() -> texty(strom, R.id.nazev).size() == 6);
        RecyclerView dily = seznam(stranka(detail, R.string.tab_nahradni_dily), R.id.listPolozky);
        assertEquals(List.of("ND-1", "ND-2"), nazvy(dily));
    }

    @Test
    public void bezPravaNaProdejniCenyChybiJejichZalozka() {
        // A different registered user logs in. The sales-price tab must be absent from the tab
        // titles, not just disabled, while the movements tab stays.
        registrovat("Test");
        prihlasit("dvorak", "sklad");
        SkladZasobDetail detail = otevritDetail("VYR-100");
        List<String> zalozky = zalozky(detail);
        assertTrue(zalozky.contains(detail.getString(R.string.tab_pohyby)));
        assertFalse(zalozky.contains(detail.getString(R.string.tab_prodejni_ceny)));
    }

    @Test
    public void vyrobkoveNormyHledaniFiltrADetail() {
        prihlasitNovak();
        modul(R.id.nav_sklad_vyrobkove_normy);
        // A name fragment as search text finds three norms, among them the item POL-10.
        text(obrazovka(), R.id.pole_hledat, "čerpadl");
        klik(obrazovka(), R.id.button_vyhledat);
        RecyclerView normy = seznam(obrazovka(), R.id.listVysledku);
        assertEquals(List.of("POL-10", "VYR-100", "VYR-200"), nazvy(normy));

        klik(obrazovka(), R.id.button_filtr);
        // The products filter drops POL-10 and leaves the two products.
        vybratVMenu("Výrobky");
        cekat(() -> normy.getAdapter().getItemCount() == 2);
        assertEquals(List.of("VYR-100", "VYR-200"), nazvy(normy));

        klikRadek(normy, 0);
        // The tap only records an intent under Robolectric, so the norm detail activity is built
        // from that intent.
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        SkladVyrobkoveNormyDetail detail = Robolectric.buildActivity(SkladVyrobkoveNormyDetail.class, intent).setup().get();
        assertEquals("VYR-100 - Čerpadlo ČP 100", detail.getTitle().toString());
        View strom = stranka(detail, R.string.tab_normy);
        cekat(() -> texty(strom, R.id.nazev).size() == 6);
        assertEquals(List.of("POL-10", "MAT-1", "MAT-2", "ND-1", "ND-2", "Montážní návod"), texty(strom, R.id.nazev));
        // The second tree entry, MAT-1, names its store S01 in its description.
        assertTrue(texty(strom, R.id.popis).get(1).contains("S01"));
        assertTrue(texty(strom, R.id.popis).get(2).endsWith(": S01"));          // MAT-2: two stock rows, one store
        RecyclerView dily = seznam(stranka(detail, R.string.tab_nahradni_dily), R.id.listPolozky);
        assertEquals(List.of("ND-1", "ND-2"), nazvy(dily));
    }

    @Test
    public void skenKoduHledaZasobu() {
        prihlasitNovak();
        modul(R.id.nav_sklad_stav_zasob);
        // Camera permission is granted on the shadow application before the tap, and the test then
        // expects the scanner activity to be the next started one.
        shadowOf(aktivita.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        klik(obrazovka(), R.id.button_qrcode);
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        assertEquals(ZXingBarActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<ZXingBarActivity> sken = Robolectric.buildActivity(ZXingBarActivity.class, intent).setup();
        // handleResult gets a decoded CODE_128 result as the camera would deliver it, and the
        // scanner must then finish itself.
        sken.get().handleResult(new Result("ND-1", null, null, BarcodeFormat.CODE_128));
        assertTrue(sken.get().isFinishing());
        // The scanner's lifecycle is run to its end and the main looper is idled 100 ms, so the
        // result reaches the stock screen and its search completes.
        sken.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView zasoby = seznam(obrazovka(), R.id.listVysledku);
        assertEquals("ND-1", text(obrazovka(), R.id.pole_hledat));
        assertEquals(1, zasoby.getAdapter().getItemCount());
        // The scanned code is put into the search field, and its single row shows store S03 in the
        // third text.
        assertTrue(radek(zasoby, 0).getText_3().contains("S03"));
    }

    @Test
    public void skenGoogleSluzbouPodleNastaveniOtevreDialogKamery() {
        prihlasitNovak();
        ((NavigationView) aktivita.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_nastaveni, 0);
        ActivityController<Nastaveni> nastaveni = Robolectric.buildActivity(Nastaveni.class, shadowOf(aktivita).getNextStartedActivity()).setup();
        PreferenceFragmentCompat f = (PreferenceFragmentCompat) nastaveni.get().getSupportFragmentManager().findFragmentById(R.id.settings);
        // Clicking this preference switches scanning to the Google service. Settings are then torn
        // down so the main activity is used again.
        f.findPreference("skenovani_google_service").performClick();
        nastaveni.pause().stop().destroy();

        modul(R.id.nav_sklad_stav_zasob);
        shadowOf(aktivita.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        klik(obrazovka(), R.id.button_qrcode);
        // With that setting the scan button opens a camera dialog in place of the scanner
        // activity; idling lets the dialog show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Dialog kamera = ShadowDialog.getLatestDialog();
        assertTrue(kamera.isShowing());
        assertNotNull(kamera.findViewById(R.id.kamera));
        assertEquals(aktivita.getString(R.string.naskenovat_carovy_kod_stav), text(kamera.getWindow().getDecorView(), R.id.info));
    }

    // --- pomocníci --------------------------------------------------------------------------

    /** Stock status searched for cmat, its first row tapped, the detail started as Android would. */
    private SkladZasobDetail otevritDetail(String cmat) {
        modul(R.id.nav_sklad_stav_zasob);
        text(obrazovka(), R.id.pole_hledat, cmat);
        klik(obrazovka(), R.id.button_vyhledat);
        klikRadek(seznam(obrazovka(), R.id.listVysledku), 0);
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        SkladZasobDetail detail = Robolectric.buildActivity(SkladZasobDetail.class, intent).setup().get();
        // Tabs appear only after the detail has loaded. Callers look tabs up by title, so at least
        // one must exist first.
        cekat(() -> ((TabLayout) detail.findViewById(R.id.tablayout)).getTabCount() > 0);
        return detail;
    }

    /**
     * Tab titles in tab order. stranka takes the index of a title here as the pager position of
     * its page.
     */
    private static List<String> zalozky(Activity detail) {
        TabLayout tab = detail.findViewById(R.id.tablayout);
        List<String> n = new ArrayList<>();
        for (int i = 0; i < tab.getTabCount(); i++) n.add(tab.getTabAt(i).getText().toString());
        return n;
    }

    /** The page of the tab with that title, once the user selects the tab. */
    private View stranka(Activity detail, int nazev) {
        // The assertion message names the missing tab, so a tab hidden by rights fails with its
        // title.
        int i = zalozky(detail).indexOf(detail.getString(nazev));
        assertTrue("chybí záložka " + detail.getString(nazev), i >= 0);
        ((TabLayout) detail.findViewById(R.id.tablayout)).getTabAt(i).select();
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // The page fragment is taken at the same index as the tab. Its view exists only once the
        // pager has attached it after the selection, hence the wait.
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        cekat(() -> f.getView() != null);
        return f.getView();
    }

    /** Texts of all views with that id under koren, in drawing order. */
    private static List<String> texty(View koren, int id) {
        List<String> t = new ArrayList<>();
        // Depth-first, each node before its children. Views with the id that are not TextViews are
        // skipped. Example: a group holding TextView "A" and a group with TextView "B" gives ["A",
        // "B"].
        if (koren.getId() == id && koren instanceof TextView) t.add(((TextView) koren).getText().toString());
        if (koren instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) koren).getChildCount(); i++) t.addAll(texty(((ViewGroup) koren).getChildAt(i), id));
        return t;
    }
}
