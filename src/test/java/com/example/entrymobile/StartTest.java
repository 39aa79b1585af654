/*
 * Checks the first run through the app: it starts on the login screen and logging in leads home.
 * There a tile titled as the company address book is looked up by name. Tapping that tile must
 * open the address book screen.
 */
package com.example.entrymobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

public class StartTest extends Aplikace {
    @Test
    public void prihlaseniUkazeDlazdiceModuluAOtevreJe() {
        assertEquals(R.id.nav_prihlaseni, aktualniObrazovka());
        prihlasitNovak();
        cekat(() -> aktualniObrazovka() == R.id.nav_domu);
        RecyclerView dlazdice = seznam(obrazovka(), R.id.listOvl);
        int adresar = -1;
        for (int i = 0; i < dlazdice.getAdapter().getItemCount(); i++)
            if (radek(dlazdice, i).getNazev().equals(aktivita.getString(R.string.menu_adresar_firmy))) adresar = i;
        assertTrue(adresar >= 0);
        klikRadek(dlazdice, adresar);
        cekat(() -> aktualniObrazovka() == R.id.nav_adresar_firmy);
    }
}
