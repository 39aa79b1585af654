/*
 * Checks that the home screen's tiles follow the logged-in user's rights: novak sees the company
 * directory tile, and after logging out, dvorak sees the stock tile but neither the company
 * directory nor the CRM opportunities tile.
 */
package com.example.entrymobile.HJ;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DlazdiceTest extends Aplikace {
    /**
     * Waits for the home destination and for its tile list to show at least one row, then reads
     * each tile's title in adapter order.
     */
    private List<String> dlazdice() {
        cekat(() -> aktualniObrazovka() == R.id.nav_domu);
        RecyclerView rv = seznam(obrazovka(), R.id.listOvl);
        List<String> nazvy = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++)
            nazvy.add(radek(rv, i).getNazev());
        return nazvy;
    }

    @Test
    public void dalsiUzivatelNedostaneDlazdiceBezPrava() {
        prihlasitNovak();
        assertTrue(dlazdice().contains(aktivita.getString(R.string.menu_adresar_firmy)));
        ((NavigationView) aktivita.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_prihlaseni, 0);
        cekat(() -> !entry().isPrihlasen() && aktualniObrazovka() == R.id.nav_prihlaseni);
        prihlasit("dvorak", "sklad");
        List<String> nazvy = dlazdice();
        assertTrue(nazvy.contains(aktivita.getString(R.string.menu_sklad_stav_zasob)));
        assertFalse(nazvy.contains(aktivita.getString(R.string.menu_adresar_firmy)));
        assertFalse(nazvy.contains(aktivita.getString(R.string.menu_crm_prilezitosti)));
    }
}
