/*
 * Drives the client step by step against the test server. The device registers, changes its name
 * and confirms the registration, and clients with a wrong device or wrong server credentials are
 * refused. Then two users log in, one straight away and one only after naming one of its
 * databases, and each reads its rights before logging out.
 */
package com.example.entrymobile.HJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.entrymobile.Aplikace;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.JSONKlient.PrihlaseniRes;

import org.junit.Test;

import java.util.ArrayList;

/** The app's own JSONKlient against the stand-in EMS server: registration, login, rights, logout. */
public class JSONKlientServerTest extends Aplikace {

    /**
     * Each call builds a separate client on the loopback address and the server's free port; only
     * the server password and the device id differ between them.
     */
    private JSONKlient klient(String serverHeslo, String zarizeni) {
        return new JSONKlient(aktivita, "https://127.0.0.1", server.port(), "ems", serverHeslo, zarizeni, true);
    }

    @Test
    public void registracePrihlaseniPravaAOdhlaseni() {
        JSONKlient k = klient("ems", "");
        // bez přihlášení se zařízení neznámé nepřihlásí, po registraci (devicereg + confirm) ano
        assertTrue(k.dotazRegistrace("Terminál 1"));
        // Registration fills in the device id, which the later clients reuse so the server
        // recognises them.
        String zarizeni = k.getZarizeniID();
        assertFalse(zarizeni.isEmpty());
        assertTrue(k.dotazZmenaRegistrace("Terminál 1a"));
        assertTrue(k.dotazOvereniRegistrace());
        // A client with an unknown device id or a wrong server password gets neprihlasen even with
        // novak's correct password.
        assertEquals(PrihlaseniRes.neprihlasen, klient("ems", "NEZNAME").dotazPrihlaseni("novak", "heslo", "", false));
        assertEquals(PrihlaseniRes.neprihlasen, klient("jine", zarizeni).dotazPrihlaseni("novak", "heslo", "", false));

        // uživatel s jednou databází; heslo bez ohledu na velikost písmen (md5 velkých písmen)
        assertEquals(PrihlaseniRes.neprihlasen, k.dotazPrihlaseni("novak", "spatne", "", false));
        assertEquals(PrihlaseniRes.prihlasen, k.dotazPrihlaseni("novak", "HESLO", ""));
        assertEquals("", k.getPrihlasenDB());
        assertTrue(k.dotazPrava());
        // novak's full set of rights comes back as 28 records.
        assertEquals(28, k.getJSONPravaPole().size());

        // po odhlášení server práva nevydá (812)
        assertTrue(k.dotazOdhlaseni());
        assertFalse(k.dotazPrava());

        // dvě databáze: 825 bez volby i s cizí, přihlášení s vybranou
        assertEquals(PrihlaseniRes.vyberDB, k.dotazPrihlaseni("svoboda", "Tajne.123", ""));
        assertEquals(PrihlaseniRes.vyberDB, k.dotazPrihlaseni("svoboda", "Tajne.123", "ENTRY_2019"));
        assertEquals(PrihlaseniRes.prihlasen, k.dotazPrihlaseni("svoboda", "Tajne.123", "ENTRY_TEST"));
        assertEquals("ENTRY_TEST", k.getPrihlasenDB());
        assertTrue(k.dotazPrava());
        ArrayList<JSONKlient.JSONPravaData> prava = k.getJSONPravaPole();
        assertEquals(12, prava.size());
        JSONKlient.JSONPravaData crm = prava.get(0);
        assertEquals("20000101", crm.getId());
        // The first of svoboda's 12 records grants display and insert, but not edit or delete.
        assertTrue(crm.getVisible() && !crm.getEdit() && crm.getInsert() && !crm.getDelete());
        JSONKlient.JSONPravaData manazer = prava.get(prava.size() - 1);
        assertEquals("20000410", manazer.getId());
        assertTrue(manazer.getVisible() && !manazer.getInsert());
        assertTrue(k.dotazOdhlaseni());
    }
}
