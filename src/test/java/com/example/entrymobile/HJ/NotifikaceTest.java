/*
 * Tests notifications end to end under Robolectric: a restart of MainActivity with notifications
 * switched on, and taps on notifications that lead into modules. The first test turns on four
 * notification kinds and restarts the activity on a validated wifi network. It then checks that
 * the periodic work is enqueued once and that the alarm receiver is enabled. It also checks that
 * the worker shows three notifications and schedules an alarm repeating after the configured
 * interval. After one notification is dismissed and the alarm fires, running the service's work
 * must post nothing new. The second test delivers tap intents and checks which screen opens,
 * including a tap held back until the user logs in again.
 */
package com.example.entrymobile.HJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.widget.Spinner;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.MainActivity;
import com.example.entrymobile.R;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotifikaceTest extends Aplikace {
    /** Shown notifications by their title. */
    private Map<String, Notification> zobrazene() {
        // Keyed by title, so two notifications with the same title collapse into one entry and the
        // map size counts distinct titles.
        Map<String, Notification> m = new HashMap<>();
        for (Notification n : shadowOf((NotificationManager) kontext().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
            m.put(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString(), n);
        return m;
    }

    /** Whether JobScheduler holds a job of that service, due no sooner than odkladOd ms after it was scheduled. */
    private static boolean uloha(String sluzba, long odkladOd) {
        // With odkladOd 0 any pending job of that service matches; with 1 only jobs carrying a
        // delay match, which tells WorkManager's next periodic run apart from an immediate job.
        return ((JobScheduler) kontext().getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs().stream()
                .anyMatch(j -> j.getService().getClassName().equals(sluzba) && j.getMinLatencyMillis() >= odkladOd);
    }

    @Test
    public void startSeZapnutymiSpustiWorkerIAlarmNotifikaceJenJednou() throws Exception {
        // Logs in first, so the restart below starts as a logged-in user with that user's
        // preferences.
        prihlasitNovak();
        SharedPreferences pref = Entry.getSharePref(kontext());
        for (String k : new String[]{"oznameni_pozadavky_na_obaly", "oznameni_pomoc_typ_1", "oznameni_pozadavky_na_material", "oznameni_objednavky_vydane_k_podpisu"})
            Entry.setPref(pref, k, true);
        // Four kinds are switched on but only three notifications are expected later, because the
        // material request is filtered out by this plant setting.
        Entry.setPref(pref, "pozadavky_na_material_zavod", "01");   // požadavek na materiál MA-3 je pro závod 02
        // The interval is kept as a string of minutes: "10" becomes 10 * 60 * 1000 = 600000 ms,
        // the repeat interval the alarm is matched on below.
        Entry.setPref(pref, "oznameni_interval", "10");

        // další start se zapnutými oznámeními, připojení přes ověřenou wifi
        ConnectivityManager cm = (ConnectivityManager) kontext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is given wifi transport and the validated capability before the
        // restart, so start code that inspects connectivity sees a usable connection.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        kontext().getApplicationInfo().processName = kontext().getPackageName();   // hlavní proces, jak ho zařízení vyplní z manifestu
        // The old activity goes through pause, stop and destroy before a new one is built, so the
        // setup that follows runs as a genuine second start; ovladac and aktivita are replaced so
        // later helpers act on the new activity.
        ovladac.pause().stop().destroy();
        ovladac = Robolectric.buildActivity(MainActivity.class).setup();
        aktivita = ovladac.get();
        // periodická práce zařazena, alarm nastaven
        List<WorkInfo> prace = WorkManager.getInstance(kontext()).getWorkInfosForUniqueWork(MainActivity.workManagerName).get();
        // Exactly one entry under the unique work name, even though both the first start and the
        // restart run the start code.
        assertEquals(1, prace.size());
        assertTrue(Entry.getPrefBollStr(pref, "alarm_nastaven", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, kontext().getPackageManager().getComponentEnabledSetting(new ComponentName(kontext(), Alarm.class)));

        // WorkManager spustí worker: ten stáhne oznámení serveru a nakonec naplánuje alarm po intervalu z nastavení
        ShadowAlarmManager alarmy = shadowOf((AlarmManager) kontext().getSystemService(Context.ALARM_SERVICE));
        // The worker runs asynchronously, so the test polls until an alarm with the 600000 ms
        // interval appears; the same filter then picks that alarm.
        cekat(() -> alarmy.getScheduledAlarms().stream().anyMatch(a -> a.getIntervalMs() == 10 * 60 * 1000));
        ShadowAlarmManager.ScheduledAlarm alarm = alarmy.getScheduledAlarms().stream().filter(a -> a.getIntervalMs() == 10 * 60 * 1000).findFirst().get();
        Map<String, Notification> n = zobrazene();
        // The titles are passed as the failure message, so a wrong count shows which notifications
        // were shown.
        assertEquals(n.keySet().toString(), 3, n.size());
        Notification obaly = n.get(aktivita.getString(R.string.nastav_oznameni_100));
        assertEquals("Závod: Závod Brno\nMateriál: Paleta EUR\nMnožství: 12", obaly.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Ocel s.r.o. - plech 2 mm", n.get("Objednávka vydaná OV240015 k podpisu").extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(n.get(aktivita.getString(R.string.nastav_oznameni_110)).extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith("Lis L12 potřebuje pomoc seřizovače\nZakázka: Z24-0117\nOperace: 30 - lisování"));

        // uživatel oznámení o obalech zavře
        obaly.actions[1].actionIntent.send();
        // The action at index 1 dismisses the notification; the test waits until only two remain.
        cekat(() -> zobrazene().size() == 2);

        // alarm: Alarm → NotifikaceService → NotifikaceAlarm.run; zavřené oznámení se znovu neukáže.
        // Úloha služby nenahradí další běh workeru, který WorkManager po jeho běhu naplánuje (s odkladem periody).
        String workManager = "androidx.work.impl.background.systemjob.SystemJobService";
        // Waits for WorkManager's next delayed run before firing the alarm, so the later check can
        // prove that the service job did not replace it.
        cekat(() -> uloha(workManager, 1));
        alarm.operation.send();
        // Firing the alarm's PendingIntent must enqueue a job for NotifikaceService; any latency,
        // including 0, is accepted.
        cekat(() -> uloha(NotifikaceService.class.getName(), 0));
        assertTrue(uloha(workManager, 1));
        // Runs the service's work directly on an empty intent instead of waiting for the pending
        // job to execute.
        Robolectric.setupService(NotifikaceService.class).onHandleWork(new Intent());
        assertEquals(2, zobrazene().size());
        // assertSame compares object identity: the shown notification must be the very instance
        // posted earlier, meaning it was not posted again.
        assertSame(n.get(aktivita.getString(R.string.nastav_oznameni_110)), zobrazene().get(aktivita.getString(R.string.nastav_oznameni_110)));   // ani zobrazené se znovu neposílá
    }

    /** The intent a tap on a notification of that type delivers to MainActivity. */
    private static Intent klepnuti(int typ, String klic) {
        // Builds the PendingIntent a notification of that type would carry and takes out the
        // intent it wraps, so the tap can be replayed with newIntent.
        return shadowOf(Notifikace.getNotifyActivity(kontext(), "Test", 7, typ, true, klic)).getSavedIntent();
    }

    @Test
    public void klepnutiOtevreModulNeboHoDrziDoPrihlaseni() {
        prihlasitNovak();
        // Type 150 with an order key must open issued orders with the filter set to the items
        // awaiting signature.
        ovladac.newIntent(klepnuti(150, "OV240015"));
        cekat(() -> aktualniObrazovka() == R.id.nav_objednavky_vydane);
        assertEquals(aktivita.getString(R.string.menu_k_podpisu), entry().getPref("objdvydvychfiltr", ""));

        ((NavigationView) aktivita.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_prihlaseni, 0);
        // Picking the login item logs the user out; the test waits for both the logout and the
        // login screen.
        cekat(() -> !entry().isPrihlasen() && aktualniObrazovka() == R.id.nav_prihlaseni);
        ovladac.newIntent(klepnuti(120, "PO-8"));
        // An always-true condition used as a short settle step, so the new intent is handled
        // before the screen is checked.
        cekat(() -> true);
        assertEquals(R.id.nav_prihlaseni, aktualniObrazovka());
        prihlasit("novak", "heslo");
        // After login the held tap of type 120 is carried out and the help requests screen opens.
        cekat(() -> aktualniObrazovka() == R.id.nav_vyroba_pozadavky_pomoc);
        // Spinner positions start at 0, so position 1 is the second help type.
        assertEquals(1, ((Spinner) obrazovka().findViewById(R.id.pole_typ_pomoci)).getSelectedItemPosition());   // typ 2 = 120
    }
}
