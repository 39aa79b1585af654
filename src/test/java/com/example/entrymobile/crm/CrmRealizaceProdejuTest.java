package com.example.entrymobile.crm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MenuItem;
import android.widget.PopupMenu;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.hj.commonlib.HJ.ListFragment;
import com.hj.commonlib.HJ.SQLRes;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** CRM sales realisation: the pivot (cached locally), its lists, the graph and the state codebook. */
public class CrmRealizaceProdejuTest extends Aplikace {

    private ViewPager otevritRealizaci() {
        prihlasitNovak();
        ((NavigationView) aktivita.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_crm_realizace_prodeju, 0);
        cekat(() -> aktualniObrazovka() == R.id.nav_crm_realizace_prodeju);
        ViewPager pager = obrazovka().findViewById(R.id.viewpager);
        cekat(() -> pager.getAdapter() != null);
        return pager;
    }

    private View zalozka(ViewPager pager, int pozice) {
        ((TabLayout) obrazovka().findViewById(R.id.tablayout)).getTabAt(pozice).select();
        cekat(() -> true);
        return ((ListFragment.TabAdapter) pager.getAdapter()).getItem(pozice).getView();
    }

    /** The pivot's cells, row by row, as the table shows them. */
    private List<String> bunky(ViewPager pager) {
        RecyclerView pole = seznam(((ListFragment.TabAdapter) pager.getAdapter()).getItem(0).getView(), R.id.tabulkaListPole);
        List<String> b = new ArrayList<>();
        for (int i = 0; i < pole.getAdapter().getItemCount(); i++) b.add(radek(pole, i).getPopis());
        return b;
    }

    private static String cislice(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    @Test
    public void prehledCacheSeznamyAGraf() {
        ViewPager pager = otevritRealizaci();
        int mesicu = LocalDate.now().getMonthValue(), sloupcu = 2 + mesicu + 1;
        List<String> b = bunky(pager);
        // rows by state and company, with a subtotal row after each state: CZ Kovo, CZ Strojírny, CZ total, SK Tatra, SK total
        assertEquals(5 * sloupcu, b.size());
        assertEquals("Kovo Zlín s.r.o.", b.get(1));
        assertEquals("19000", cislice(b.get(2)));
        assertEquals("44340", cislice(b.get(sloupcu + 2)));
        assertEquals("63340", cislice(b.get(2 * sloupcu + sloupcu - 1)));
        assertEquals("Tatra Trade s.r.o.", b.get(3 * sloupcu + 1));
        // the totals under the table: the first month's total is the sum of the states' subtotals
        RecyclerView soucty = seznam(((ListFragment.TabAdapter) pager.getAdapter()).getItem(0).getView(), R.id.tabulkaListSoucet);
        cekat(() -> !cislice(radek(soucty, 2).getPopis()).isEmpty());
        assertEquals(Long.parseLong(cislice(b.get(2 * sloupcu + 2))) + Long.parseLong(cislice(b.get(4 * sloupcu + 2))), Long.parseLong(cislice(radek(soucty, 2).getPopis())));

        // the local cache: one row a company, the period columns typed numeric from the server's structures
        SQLRes cache = aktivita.getQMain().query("SELECT name, type FROM pragma_table_info('crm_rp_pomocna')");
        List<String> typy = new ArrayList<>();
        while (cache.next()) typy.add(cache.getNameStr("name", "") + " " + cache.getNameStr("type", ""));
        String leden = "i_" + String.format("%02d", LocalDate.now().getYear() % 100);
        assertTrue(typy.toString(), typy.contains("firma varchar(255)") && typy.contains(leden + " numeric(18,4)") && typy.contains("celkem numeric(18,4)"));
        SQLRes pocet = aktivita.getQMain().query("SELECT COUNT(*) AS n FROM crm_rp_pomocna");
        pocet.next();
        assertEquals("3", pocet.getNameStr("n", ""));

        // the graph of the selected row (Kovo Zlín): one point a month
        LineChart graf = zalozka(pager, 1).findViewById(R.id.graph);
        cekat(() -> graf.getData() != null);
        List<Entry> body = graf.getData().getDataSets().get(0).getValues();
        assertEquals(mesicu, body.size());
        assertEquals(19000f, body.get(0).getY(), 0.01f);

        // the overall list: the items sold this year, with their sum
        View celkovy = zalozka(pager, 4);
        RecyclerView polozky = seznam(celkovy, R.id.listVysledku);
        cekat(() -> polozky.getAdapter().getItemCount() == 4);
        assertEquals("HRI-40", radek(polozky, 0).getNazev());
        cekat(() -> cislice(text(celkovy, R.id.cena_celkem_bez_dph)).startsWith("219590"));

        // the documents of the selected company and month, with their lines
        RecyclerView prodejky = seznam(zalozka(pager, 6), R.id.listVysledku);
        cekat(() -> prodejky.getAdapter().getItemCount() == 2);
        assertTrue(radek(prodejky, 0).getNazev().startsWith("PK002"));
        assertTrue(radek(prodejky, 1).getNazev().startsWith("HRI-40"));
    }

    @Test
    public void rocniPrehledTriRoky() {
        ViewPager pager = otevritRealizaci();
        bunky(pager);
        assertTrue(obrazovka().findViewById(R.id.pole_typ_obdobi).performClick());
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem rok = menu.getMenu().getItem(1);
        assertEquals(aktivita.getString(R.string.popis_rok), rok.getTitle().toString());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(rok);
        // one year from and to is widened to the last three years; the columns are the years
        int letos = LocalDate.now().getYear();
        assertEquals((letos - 2) + "", text(obrazovka(), R.id.pole_obdobi_od));
        cekat(() -> bunky(pager).size() == 5 * 6);
        List<String> b = bunky(pager);
        assertEquals("Strojírny Morava a.s.", b.get(6 + 1));
        assertEquals("20500", cislice(b.get(6 + 3)));
        assertEquals("44340", cislice(b.get(6 + 4)));
        assertEquals("64840", cislice(b.get(6 + 5)));
    }

    @Test
    public void filtrStatuZCiselniku() {
        ViewPager pager = otevritRealizaci();
        bunky(pager);
        assertTrue(obrazovka().findViewById(R.id.pole_stat).performClick());
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView staty = seznam(dialog.getWindow().getDecorView(), R.id.list);
        assertEquals("CZ", radek(staty, 0).getId());
        assertEquals("SK", radek(staty, 1).getId());
        // "Vše" in the field: the dialog starts with every state chosen; the user leaves out CZ
        cekat(() -> radek(staty, 0).isVyber() && radek(staty, 1).isVyber());
        klikRadek(staty, 0);
        klik(dialog.getWindow().getDecorView(), R.id.button_zpet);
        assertEquals("SK", text(obrazovka(), R.id.pole_stat));
        cekat(() -> bunky(pager).contains("Tatra Trade s.r.o.") && !bunky(pager).contains("Kovo Zlín s.r.o."));
    }

    @Test
    public void klepnutiNaBunkuVybiraNaHlavickuRadi() {
        ViewPager pager = otevritRealizaci();
        int sloupcu = 2 + LocalDate.now().getMonthValue() + 1;
        bunky(pager);
        View prehled = ((ListFragment.TabAdapter) pager.getAdapter()).getItem(0).getView();
        // Tatra Trade's first month: that cell selected, the rest of its row marked
        RecyclerView pole = prehled.findViewById(R.id.tabulkaListPole);
        klikRadek(pole, 3 * sloupcu + 2);
        assertEquals(R.color.vyber_bunka, radek(pole, 3 * sloupcu + 2).getItemColor());
        assertEquals(R.color.vyber_radek, radek(pole, 3 * sloupcu + 1).getItemColor());

        // the company header: descending within each state, then the sort cancelled
        RecyclerView sloupce = seznam(prehled, R.id.tabulkaListSloupce);
        klikRadek(sloupce, 1);
        assertEquals(2, ShadowPopupMenu.getLatestPopupMenu().getMenu().size());
        vybratVMenu(aktivita.getString(R.string.popis_sestupne));
        cekat(() -> bunky(pager).get(1).equals("Strojírny Morava a.s."));
        klikRadek(sloupce, 1);
        vybratVMenu(aktivita.getString(R.string.popis_zrusit));
        cekat(() -> bunky(pager).get(1).equals("Kovo Zlín s.r.o."));
    }
}
