package com.example.entrymobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends Aplikace {
    @Test
    public void prihlaseniOtevreDomovskouObrazovku() {
        assertEquals(R.id.nav_prihlaseni, aktualniObrazovka());
        prihlasitNovak();
        cekat(() -> aktualniObrazovka() == R.id.nav_domu);
        assertTrue(entry().prava.getMenu(R.id.nav_adresar_firmy).getZobrazit());
    }
}
