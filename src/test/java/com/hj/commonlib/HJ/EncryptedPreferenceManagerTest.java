/*
 * Writes settings through the same PreferenceDataStore the settings screen uses. It then checks
 * that Entry reads them back decoded, through both its instance getters and the static
 * shared-preferences path. The preference files on disk must keep the key name readable while the
 * value text does not appear.
 */
package com.hj.commonlib.HJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceDataStore;

import com.example.entrymobile.HJ.Entry;
import com.example.entrymobile.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EncryptedPreferenceManagerTest {

    @Test
    public void settingsScreenValuesReachEntryEncrypted() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // zápis tak, jak ho dělá obrazovka Nastaveni (PreferenceDataStore)
        PreferenceDataStore ulozeni = EncryptedPreferenceManager.getDataStore(main);
        ulozeni.putString("pozadavky_na_material_zavod", "Závod Brno 7");
        ulozeni.putString("auto_odhlaseni_time", "5");
        ulozeni.putBoolean("skenovani_google_service", true);

        Entry entry = main.getEntry();
        assertEquals("Závod Brno 7", entry.getPref("pozadavky_na_material_zavod", ""));
        assertEquals("Závod Brno 7", Entry.getPref(Entry.getSharePref(main.getApplicationContext()), "pozadavky_na_material_zavod", ""));
        // The stored minutes come back in milliseconds: 5 becomes 5 * 60 * 1000 = 300000.
        assertEquals(5 * 60 * 1000, entry.getAutoOdhlaseni());
        assertTrue(entry.getPrefBollean("skenovani_google_service", false));

        // v souborech nastavení je klíč, ale ne hodnota v čitelné podobě
        File[] soubory = new File(main.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        String vse = "";
        for (File soubor : soubory)
            vse += new String(Files.readAllBytes(soubor.toPath()), StandardCharsets.UTF_8);
        assertTrue(vse.contains("pozadavky_na_material_zavod"));
        // Any readable copy of the value would contain this substring, so its absence from every
        // preference file shows the value is stored encoded.
        assertFalse(vse.contains("Brno"));
    }
}
