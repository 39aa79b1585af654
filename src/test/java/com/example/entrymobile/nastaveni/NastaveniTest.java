/*
 * A single Robolectric test of the settings screen. It opens Nastaveni from the drawer and takes
 * the PreferenceFragmentCompat held in R.id.settings. It then changes preferences the way a user
 * does and checks that the app reads each change back through Entry, SkenKamera, NotifikaceAlarm
 * and the package manager. klepnout and vybrat both read nastaveni, so it must be set before
 * either is called.
 */
package com.example.entrymobile.nastaveni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.HJ.Alarm;
import com.example.entrymobile.HJ.Entry;
import com.example.entrymobile.HJ.NotifikaceAlarm;
import com.example.entrymobile.R;
import com.google.android.material.navigation.NavigationView;
import com.hj.commonlib.HJ.SkenKamera;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class NastaveniTest extends Aplikace {
    private PreferenceFragmentCompat nastaveni;

    private void klepnout(String klic) {
        Preference p = nastaveni.findPreference(klic);
        p.performClick();
        cekat(() -> true);
    }

    /** A list preference: the user taps it and picks the row `polozka` of its dialog. */
    private void vybrat(String klic, int polozka) {
        klepnout(klic);
        // The list preference's choices open in the newest AlertDialog, and polozka is the row's
        // position in that list.
        ListView seznam = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(seznam).performItemClick(polozka);
        cekat(() -> true);
    }

    @Test
    public void zmenaNaObrazovceJeToCoAplikaceCte() {
        // Clears the recorded starts so that the next intent read is the one the drawer item
        // causes.
        shadowOf(aktivita).clearNextStartedActivities();
        ((NavigationView) aktivita.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_nastaveni, 0);
        Intent i = shadowOf(aktivita).getNextStartedActivity();
        assertEquals(Nastaveni.class.getName(), i.getComponent().getClassName());
        Nastaveni obrazovka = Robolectric.buildActivity(Nastaveni.class, i).setup().get();
        nastaveni = (PreferenceFragmentCompat) obrazovka.getSupportFragmentManager().findFragmentById(R.id.settings);

        klepnout("skenovani_google_service");
        assertNull(ReflectionHelpers.getStaticField(SkenKamera.class, "clsZxing"));
        vybrat("auto_odhlaseni_time", 3);   // Po 10 minutách
        // Row 3 means 10 minutes: 10 × 60 × 1000 = 600000 ms.
        assertEquals(10 * 60 * 1000, entry().getAutoOdhlaseni());

        klepnout("oznameni_pozadavky_na_obaly");
        SharedPreferences pref = Entry.getSharePref(kontext());
        // Turning on packaging-request notifications both stores the permission in preferences and
        // enables the Alarm component.
        assertTrue(NotifikaceAlarm.povoleniNotifikace(pref));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                kontext().getPackageManager().getComponentEnabledSetting(new ComponentName(kontext(), Alarm.class)));
        vybrat("oznameni_interval", 1);     // 10 minut
        // The default 5 applies only when the key is missing, so a result of 10 shows that row 1
        // was stored.
        assertEquals(10, Entry.getPrefInt(pref, "oznameni_interval", 5));
        klepnout("pozadavky_na_material_zavod");
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(android.R.id.edit)).setText("01");
        ((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        cekat(() -> true);
        assertEquals("01", Entry.getPref(pref, "pozadavky_na_material_zavod", ""));

        // Android 8+: zvuk a vibrace určuje kanál, odkaz otevře systémové nastavení oznámení
        klepnout("oznameni_nastavit");
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(obrazovka).getNextStartedActivity().getAction());
    }
}
