package com.example.entrymobile.HJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

public class AktualizaceTest extends Aplikace {
    /** Text of the snackbar the activity shows, or null. */
    @Test
    public void aktualniVerzeHlasiAktualniNovejsiSeStahneAPredaInstalatoru() throws Exception {
        // Robolectric keeps Downloads outside the external storage root (on a device it lies inside
        // it), and FileProvider keeps the roots of an earlier test in a static cache
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        registrovat("Test");
        shadowOf(aktivita).clearNextStartedActivities();   // žádost o oprávnění při startu
        // z menu: server má jen verzi 1.0, tedy tu, kterou aplikace má → 304
        ((NavigationView) aktivita.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_aktualizace, 0);
        cekat(() -> aktivita.getString(R.string.aplikace_je_aktualni).equals(snackbar()));
        // kontrola 1 s po startu: aplikace je aktuální, nic se nestáhne ani neinstaluje
        entry().setPref("aplikaceKontrolaVerze", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cekat(() -> aktivita.getString(R.string.aktualni).equals(entry().getPref("aplikaceKontrolaVerze", "")));
        assertNull(shadowOf(aktivita).getNextStartedActivity());

        // nový start s instalovanou verzí 0.9: kontrola po 1 s stáhne verzi 1.0 a předá ji instalátoru
        ovladac.pause().stop().destroy();
        shadowOf(kontext().getPackageManager()).getInternalMutablePackageInfo(kontext().getPackageName()).versionName = "0.9";
        ovladac = Robolectric.buildActivity(MainActivity.class).setup();
        aktivita = ovladac.get();
        shadowOf(aktivita).clearNextStartedActivities();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cekat(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.confirmText) != null);
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "entry/install.apk");
        assertTrue(new String(Files.readAllBytes(apk.toPath())).startsWith("PK"));
        // instalátor (s vlastním potvrzením) se spustí hned; dialog ho po návratu z instalátoru nabídne znovu
        Intent instalace = shadowOf(aktivita).getNextStartedActivity();
        assertNotNull(instalace);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, instalace.getAction());
        assertTrue(instalace.getData().toString().endsWith("/entry/install.apk"));
        Dialog potvrzeni = ShadowDialog.getLatestDialog();
        View koren = potvrzeni.getWindow().getDecorView();
        assertEquals(aktivita.getString(R.string.stazena_nova_verze), text(koren, R.id.confirmText));
        klik(koren, R.id.confirmYes);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(aktivita).getNextStartedActivity().getAction());
    }
}
