/*
 * Robolectric tests of the manager screens: exchange rates, running results, costs and revenues,
 * sales and purchases by partner, top items, receivables and payables by due date, and received
 * and uncovered orders. Each test logs in through otevritPoPrihlaseni and opens a drawer item. It
 * then sets filter fields, waits with cekat until the MPAndroidChart charts or lists reload, and
 * compares fixed figures of the loaded data. Tabbed screens are reached through strana, which
 * selects a tab and returns its fragment's view. When a tap starts another activity, the test
 * builds that activity from the recorded intent. hodnoty, popisy and popisX turn chart data into
 * lists and axis labels.
 */
package com.example.entrymobile.manazer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.R;
import com.example.entrymobile.objednavkyDosle.ObjednavkyDosleDetail;
import com.github.mikephil.charting.charts.AxisChart;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

public class ManazerTest extends Aplikace {

    @Test
    public void kurzovniListekNejnovejsiPlatneKurzy() {
        otevritPoPrihlaseni(R.id.nav_manazer_kurzovni_listek);
        RecyclerView kurzy = seznam(obrazovka(), R.id.listVysledku);
        // Currency codes in list order.
        assertEquals(List.of("EUR", "GBP", "HUF", "USD"), nazvy(kurzy));
        // today's rate, not yesterday's or tomorrow's; the multiplier shown only when it is not 1
        assertEquals("<b>25,2 Kč</b>", radek(kurzy, 0).getText_1());
        // The HUF row, third in order, is the one whose multiplier is not 1, so its text starts
        // with "100 x".
        assertTrue(radek(kurzy, 2).getText_1().startsWith("100 x"));
    }

    @Test
    public void prubezneVysledkyUcetPohledavekSFiltrem() {
        otevritPoPrihlaseni(R.id.nav_manazer_prubezne_vysledky);
        RecyclerView vysledky = seznam(obrazovka(), R.id.listVysledku);
        assertEquals(List.of("Peníze", "Pohledávky", "Závazky"), nazvy(vysledky));
        // group totals: the balances of the journal, MD - DAL
        assertEquals("377 000 Kč", radek(vysledky, 0).getText_1());
        assertEquals("234 100 Kč", radek(vysledky, 1).getText_1());
        // Tapping the receivables group expands it in place: its account 311000 is inserted right
        // after it at index 2, so the list grows from three rows to four.
        klikRadek(vysledky, 1);
        cekat(() -> nazvy(vysledky).size() == 4);
        assertEquals(List.of("Peníze", "Pohledávky", "311000", "Závazky"), nazvy(vysledky));
        klikRadek(vysledky, 2);
        // Robolectric only records the intent of the tapped account, so the detail screen is built
        // from that intent by hand.
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        ManazerPrubezneVysledkyDetail detail = Robolectric.buildActivity(ManazerPrubezneVysledkyDetail.class, intent).setup().get();
        RecyclerView doklady = seznam(detail.findViewById(android.R.id.content), R.id.listVysledku);
        // unpaid issued invoices by due date; the one not yet due last
        assertEquals(List.of("F24004 VS: 24004", "Z24001 VS: 24901", "F24002 VS: 24002", "F24003 VS: 24003", "F24005 VS: 24005"), nazvy(doklady));
        // The first invoice in due-date order shows its amount, 28 400, in the fifth text.
        assertTrue(radek(doklady, 0).getText_5().contains("28 400"));
        klik(detail.findViewById(android.R.id.content), R.id.button_filtr);
        // The "Po splatnosti" filter drops the invoice that is not yet due: five rows become four,
        // and F24003 is now last.
        vybratVMenu("Po splatnosti");
        cekat(() -> doklady.getAdapter().getItemCount() == 4);
        assertEquals("F24003 VS: 24003", radek(doklady, 3).getNazev());
    }

    @Test
    public void nakladyVynosyMesicneAZavodZCiselniku() {
        otevritPoPrihlaseni(R.id.nav_manazer_nakladny_vynosy);
        BarChart graf = obrazovka().findViewById(R.id.graph);
        cekat(() -> graf.getData() != null);
        // From 01/2024 the chart covers three months. Data set 2 is set 1 minus set 0 in each
        // month: 95000 − 60000 = 35000, 70000 − 50000 = 20000, and 20000 − 40000 = −20000.
        text(obrazovka(), R.id.pole_obdobi_od, "01/2024");
        cekat(() -> popisX(graf, 0).equals("01/2024"));
        assertEquals(List.of("02/2024", "03/2024"), List.of(popisX(graf, 1), popisX(graf, 2)));
        assertEquals(List.of(60000f, 50000f, 40000f), hodnoty(graf, 0));
        assertEquals(List.of(95000f, 70000f, 20000f), hodnoty(graf, 1));
        assertEquals(List.of(35000f, 20000f, -20000f), hodnoty(graf, 2));

        // The plant field opens a codebook dialog listing plants 01 and 02. Row 1 is plant 02,
        // after which the chart reloads with that plant's figures only.
        klik(obrazovka(), R.id.pole_zavod);
        RecyclerView zavody = seznam(dialog(R.id.list), R.id.list);
        assertEquals(List.of("01", "02"), nazvy(zavody));
        klikRadek(zavody, 1);
        cekat(() -> hodnoty(graf, 0).equals(List.of(20000f, 0f, 10000f)));
        assertEquals(List.of(30000f, 0f, 0f), hodnoty(graf, 1));
    }

    @Test
    public void prodejDleOdberateluKolacACaraPoMesicich() {
        otevritPoPrihlaseni(R.id.nav_manazer_prodej_dle_odberatelu);
        View kolac = strana(0);
        PieChart graf = kolac.findViewById(R.id.graph);
        // Setting the start date loads the pie. Its slices are labelled with customer codes and
        // ordered by value, largest first.
        text(kolac, R.id.pole_datum_od, "01.01.2024");
        cekat(() -> graf.getData() != null);
        assertEquals(List.of("1001", "1003", "1002", "1004"), popisy(graf));
        assertEquals(List.of(140000f, 80000f, 50000f, 30000f), hodnoty(graf, 0));
        // State DE leaves customer 1003 alone, and the "all states" entry brings back all four
        // customers.
        text(kolac, R.id.pole_stat, "DE");
        cekat(() -> popisy(graf).equals(List.of("1003")));
        text(kolac, R.id.pole_stat, aktivita.getString(R.string.menu_vsechny_staty));
        cekat(() -> popisy(graf).size() == 4);

        // Tab 1 holds one line data set per customer, in the same order as the pie's slices.
        LineChart cary = strana(1).findViewById(R.id.graph);
        cekat(() -> cary.getData() != null);
        List<String> firmy = new ArrayList<>();
        for (LineDataSet sada : cary.getData().getDataSets()) firmy.add(sada.getLabel());
        assertEquals(List.of("1001", "1003", "1002", "1004"), firmy);
        // months on the x axis: 1001 sold in 01 and 02/2024
        assertEquals(List.of(100000f, 40000f), hodnoty(cary, 0));
        // The x-axis formatter turns the x value of the second point into the month "2024/02".
        assertEquals("2024/02", cary.getXAxis().getValueFormatter().getFormattedValue(cary.getData().getDataSets().get(0).getValues().get(1).getX()));
    }

    @Test
    public void nakupDleDodavateluKolac() {
        otevritPoPrihlaseni(R.id.nav_manazer_nakup_dle_dodavatelu);
        View kolac = strana(0);
        PieChart graf = kolac.findViewById(R.id.graph);
        // from 1 January of this year nothing was bought: the chart and its table hide
        cekat(() -> graf.getVisibility() == View.GONE && kolac.findViewById(R.id.tabulka).getVisibility() == View.GONE);
        // With an older start date the chart shows again, with three suppliers, largest first.
        text(kolac, R.id.pole_datum_od, "01.01.2024");
        cekat(() -> graf.getData() != null);
        assertEquals(List.of("2001", "2002", "2003"), popisy(graf));
        assertEquals(List.of(85000f, 45000f, 25000f), hodnoty(graf, 0));
    }

    @Test
    public void topPolozkyAPolozkaPoOdberatelich() {
        otevritPoPrihlaseni(R.id.nav_manazer_top_polozky);
        HorizontalBarChart graf = obrazovka().findViewById(R.id.graph);
        text(obrazovka(), R.id.pole_datum_od, "01.01.2024");
        cekat(() -> graf.getData() != null);
        // the largest at the top: the rows are drawn from the last one
        assertEquals(List.of(60000f, 72000f, 168000f), hodnoty(graf, 0));
        assertEquals("VYR-100", popisX(graf, 2));
        // Takes the VYR-100 entry at index 2, which has the largest value, 168000.
        Entry vyr100 = graf.getData().getDataSets().get(0).getValues().get(2);
        // highlightValue with true calls the chart's selection listener as a user tap would, and
        // that listener starts the item detail with the extra "polozka".
        graf.highlightValue(new Highlight(vyr100.getX(), vyr100.getY(), 0), true);
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        assertEquals("VYR-100", intent.getStringExtra("polozka"));
        ManazerProdejTopPolozkyDetail detail = Robolectric.buildActivity(ManazerProdejTopPolozkyDetail.class, intent).setup().get();
        LineChart cary = detail.findViewById(R.id.graph);
        cekat(() -> cary.getData() != null);
        // The item detail draws four customer lines. Data set 1 is customer 1003, with a single
        // month of 48000.
        assertEquals(4, cary.getData().getDataSets().size());
        assertEquals("1003", cary.getData().getDataSets().get(1).getLabel());
        assertEquals(List.of(48000f), hodnoty(cary, 1));
    }

    @Test
    public void pohledavkyPoSplatnostiDnyAFirmy() {
        otevritPoPrihlaseni(R.id.nav_manazer_pohledavky_po_splatnosti);
        HorizontalBarChart dny = strana(0).findViewById(R.id.graph);
        cekat(() -> dny.getData() != null);
        // Receivables by age add up to 28400 + 12100 + 60500 + 96800 = 197800, the total "197 800
        // Kč" that tab 2 shows.
        assertEquals(List.of(28400f, 12100f, 60500f, 96800f), hodnoty(dny, 0));
        assertEquals(List.of("Starší", "Do 180 dnů"), List.of(popisX(dny, 0), popisX(dny, 1)));

        View firmy = strana(2);
        RecyclerView seznam = seznam(firmy, R.id.listVysledku);
        // Tab 2 lists customers 1003, 1002 and 1001, each with the company name as its
        // description.
        assertEquals(List.of("1003", "1002", "1001"), nazvy(seznam));
        assertEquals("Kovo Zlín s.r.o.", radek(seznam, 1).getPopis());
        assertEquals("197 800 Kč", text(firmy, R.id.cena_celkem));
    }

    @Test
    public void zavazkyPoSplatnostiDnyAFirmySOstatnimi() {
        otevritPoPrihlaseni(R.id.nav_manazer_zavazky_po_splatnosti);
        HorizontalBarChart dny = strana(0).findViewById(R.id.graph);
        cekat(() -> dny.getData() != null);
        // Payables by age add up to 6050 + 48400 + 30250 + 54450 = 139150. The six per-supplier
        // bars below reach the same sum.
        assertEquals(List.of(6050f, 48400f, 30250f, 54450f), hodnoty(dny, 0));
        assertEquals("Do 90 dnů", popisX(dny, 2));

        // six suppliers: the five largest, the sixth one under "others" at the bottom
        HorizontalBarChart firmy = strana(1).findViewById(R.id.graph);
        cekat(() -> firmy.getData() != null);
        assertEquals(List.of(54450f, 30250f, 24200f, 14520f, 9680f, 6050f), hodnoty(firmy, 0));
        // Axis label 0 is "Ostatní", label 1 is supplier 2006 and label 5 is supplier 2002.
        assertEquals(List.of("Ostatní", "2006", "2002"), List.of(popisX(firmy, 0), popisX(firmy, 1), popisX(firmy, 5)));
    }

    @Test
    public void objednavkyDosleRokADoObjednavek() {
        otevritPoPrihlaseni(R.id.nav_manazer_objednavky_dosle);
        BarChart graf = obrazovka().findViewById(R.id.graph);
        cekat(() -> graf.getData() != null);
        text(obrazovka(), R.id.pole_obdobi_od, "01/2024");
        // Switching the period type to year turns the x labels into years.
        vybratZNabidky(R.id.pole_typ_obdobi, aktivita.getString(R.string.popis_rok));
        cekat(() -> popisX(graf, 0).equals("2024"));
        // orders without VAT in 2024, sales (the CRM's sales documents) this year
        int letos = hodnoty(graf, 1).size() - 1;
        assertEquals(350000f, hodnoty(graf, 0).get(0), 0);
        assertEquals(219590f, hodnoty(graf, 1).get(letos), 0);

        // a tap on the orders' bar, then the overview of orders and an order with its lines
        klikGraf(graf, graf.getData().getDataSets().get(0).getValues().get(0));
        // The bar tap opens a choice dialog. button_1 leads to the orders and button_2, used
        // below, to the sales documents.
        klik(dialog(R.id.button_1), R.id.button_1);
        ManazerObjednavkyDosleDetail detail = spustena(ManazerObjednavkyDosleDetail.class);
        RecyclerView objednavky = seznam(detail.findViewById(android.R.id.content), R.id.listVysledku);
        // The orders overview shows one row per order, titled with the number and the customer
        // code.
        assertEquals(List.of("OD24001 - 1001", "OD24002 - 1002", "OE24003 - 1003", "OD24004 - 1001", "OD24005 - 1004", "OE24006 - 1003"), nazvy(objednavky));
        klikRadek(objednavky, 2);
        ObjednavkyDosleDetail objednavka = spustena(ObjednavkyDosleDetail.class);
        // The order detail sets its title only after loading, so the test waits for it.
        cekat(() -> "OE24003 - 1003".contentEquals(objednavka.getTitle()));
        // The items tab of order OE24003 holds one line, V-200.
        assertEquals(List.of("V-200"), nazvy(seznam(zalozkaNazev(objednavka, R.string.tab_polozky), R.id.listPolozky)));

        // the sales' bar opens the sales documents that make it up
        klikGraf(graf, graf.getData().getDataSets().get(1).getValues().get(letos));
        klik(dialog(R.id.button_2), R.id.button_2);
        View prodeje = spustena(ManazerObjednavkyDosleDetail.class).findViewById(android.R.id.content);
        seznam(prodeje, R.id.listVysledku);
        // The sales documents' total without VAT matches the bar value, 219590.
        cekat(() -> text(prodeje, R.id.cena_celkem_bez_dph).equals("219 590 Kč"));
    }

    @Test
    public void nevykryteObjednavkyDosleGrafSeznamADetail() {
        otevritPoPrihlaseni(R.id.nav_manazer_nevykryte_objednavky_dosle);
        BarChart graf = strana(0).findViewById(R.id.graph);
        cekat(() -> graf.getData() != null);
        // not covered, partly covered, before delivery
        assertEquals(List.of(145000f, 60000f, 105000f), hodnoty(graf, 0));

        // Highlighting the first bar (not covered, 145000) with the listener call switches the
        // pager to page 2 and filters its list to not-covered orders.
        graf.highlightValue(new Highlight(0, 145000f, 0), true);
        ViewPager pager = obrazovka().findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        View seznamV = ((FragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        assertEquals(aktivita.getString(R.string.menu_nevykryte), text(seznamV, R.id.pole_obdobi));
        RecyclerView objednavky = seznam(seznamV, R.id.listVysledku);
        cekat(() -> objednavky.getAdapter().getItemCount() == 2);
        // Only two orders are not covered.
        assertEquals(List.of("OD24001 - 1001", "OD24005 - 1004"), nazvy(objednavky));
        klikRadek(objednavky, 0);
        Intent intent = shadowOf(aktivita).getNextStartedActivity();
        assertEquals(ObjednavkyDosleDetail.class.getName(), intent.getComponent().getClassName());
        // The row starts the order detail with only the document number, not the customer code
        // that appears in the row title.
        assertEquals("OD24001", intent.getStringExtra("doklad"));

        // customers of open orders only (the codebook's condition), then the chart of one of them
        View grafV = strana(0);
        klik(grafV, R.id.pole_kod_firmy);
        RecyclerView firmy = seznam(dialog(R.id.list), R.id.list);
        assertEquals(List.of("1001", "1002", "1003", "1004"), nazvy(firmy));
        // Row 2 is customer 1003, whose orders all fall in the before-delivery group, so only the
        // third bar is left, at 105000.
        klikRadek(firmy, 2);
        cekat(() -> hodnoty(graf, 0).equals(List.of(0f, 0f, 105000f)));

        // by customer: each group of bars stands over its own customer's label, whatever their number
        HorizontalBarChart odberatele = strana(1).findViewById(R.id.graph);
        cekat(() -> odberatele.getData() != null);
        // Each entry's data object is a ManazerGraf.DataGraf. Its getX must equal the axis label
        // at the entry's own x index.
        for (Entry e : odberatele.getData().getDataSets().get(0).getValues())
            assertEquals(((ManazerGraf.DataGraf) e.getData()).getX(), popisX(odberatele, (int) e.getX()));
    }

    /**
     * novak logged in, on the home screen (the app's own move there done), then the drawer item as
     * the user taps it (Aplikace.otevrit expects true, which sub-menu items don't return).
     */
    private void otevritPoPrihlaseni(int navId) {
        prihlasitNovak();
        cekat(() -> aktualniObrazovka() == R.id.nav_domu);
        modul(navId);
    }

    /** The page of tab i of the screen's pager, once the user selects the tab. */
    private View strana(int i) {
        // The tab layout and its tabs exist only once the screen is built, so the wait checks that
        // there are more than i tabs before selecting tab i.
        cekat(() -> obrazovka().findViewById(R.id.tablayout) != null && ((TabLayout) obrazovka().findViewById(R.id.tablayout)).getTabCount() > i);
        ((TabLayout) obrazovka().findViewById(R.id.tablayout)).getTabAt(i).select();
        ViewPager pager = obrazovka().findViewById(R.id.viewpager);
        Fragment f = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        // The fragment's view exists only after the pager has created the page, so the test waits
        // for it.
        cekat(() -> f.getView() != null);
        return f.getView();
    }

    /** The newest dialog's view once it shows the view id (not the progress dialog before it). */
    private View dialog(int id) {
        cekat(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** An item of a field's drop-down menu (Form.setSpinner), as the user picks it. */
    private void vybratZNabidky(int pole, String polozka) {
        klik(obrazovka(), pole);
        vybratVMenu(polozka);
    }

    /** y values of data set i. */
    private static List<Float> hodnoty(Chart<?> graf, int sada) {
        List<Float> h = new ArrayList<>();
        // Values in entry order, unsorted.
        for (Entry e : graf.getData().getDataSets().get(sada).getValues()) h.add(e.getY());
        return h;
    }

    private static List<String> popisy(PieChart graf) {
        List<String> p = new ArrayList<>();
        // Labels of the pie's only data set, in slice order.
        for (PieEntry e : graf.getData().getDataSets().get(0).getValues()) p.add(e.getLabel());
        return p;
    }

    /** The x axis label at index i. */
    private static String popisX(AxisChart<?> graf, int i) {
        // Returns an empty string when the chart has no data yet, so cekat conditions can poll it
        // while the chart loads without failing.
        return graf.getData() == null ? "" : graf.getXAxis().getValueFormatter().getFormattedValue(i);
    }

}
