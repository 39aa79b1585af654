package com.example.entrymobile;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.entrymobile.HJ.Entry;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.function.BooleanSupplier;

import emsserver.Server;

/**
 * Base of the app's tests: the stand-in EMS server on a free port of 127.0.0.1 and MainActivity
 * started under Robolectric, driven the way the user drives it (menus, forms, buttons, drawer).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Aplikace {
    protected Server server;
    protected ActivityController<MainActivity> ovladac;
    protected MainActivity aktivita;

    @Before
    public void spustit() throws Exception {
        // The app's AsyncTasks run one after another, as on a device, on a queue of this test's
        // own: a task left waiting by an earlier test can't hold them up.
        ShadowPausedAsyncTask.overrideExecutor(java.util.concurrent.Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "AsyncTask");
            t.setDaemon(true);
            return t;
        }));
        server = Server.start(0);
        // as in a new process: the app's stack of open detail screens holds none of an earlier test,
        // and Material's snackbar queue does not wait for a snackbar of an earlier test's screen to go
        com.hj.commonlib.HJ.FC.childInstatnceDestroy(null);
        org.robolectric.util.ReflectionHelpers.setStaticField(Class.forName("com.google.android.material.snackbar.SnackbarManager"), "snackbarManager", null);
        ovladac = Robolectric.buildActivity(MainActivity.class).setup();
        aktivita = ovladac.get();
        cekat(() -> true);
    }

    @After
    public void ukoncit() throws InterruptedException {
        server.stop();
        // The app's background tasks still running get their errors now and post to the main
        // looper: run those posts here, not in the next test's set-up.
        for (long konec = System.currentTimeMillis() + 500; System.currentTimeMillis() < konec; Thread.sleep(20)) {
            try {
                shadowOf(Looper.getMainLooper()).idle();
            } catch (RuntimeException poTestu) {
                // a late answer for a screen that is gone
            }
        }
    }

    protected Entry entry() {
        return aktivita.getEntry();
    }

    /** Runs the main looper and waits for background tasks until the condition holds (30 s). */
    protected void cekat(BooleanSupplier podminka) {
        long konec = System.currentTimeMillis() + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (podminka.getAsBoolean()) return;
            } catch (RuntimeException nezobrazeno) {
                // a view or row not shown yet: try again
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < konec);
        throw new AssertionError("Podmínka nesplněna do 30 s");
    }

    protected static void text(View koren, int id, String hodnota) {
        TextView pole = koren.findViewById(id);
        assertNotNull(pole);
        pole.setText(hodnota);
    }

    protected static String text(View koren, int id) {
        return ((TextView) koren.findViewById(id)).getText().toString();
    }

    protected void klik(View koren, int id) {
        assertTrue(koren.findViewById(id).performClick());
        cekat(() -> true);
    }

    protected View obrazovka() {
        return aktivita.findViewById(android.R.id.content);
    }

    /** The registration form from the login screen's menu, filled in for the stand-in server. */
    protected Dialog registraceFormular(String nazev) {
        shadowOf(aktivita).clickMenuItem(R.id.pridat_pripojeni);
        Dialog formular = ShadowDialog.getLatestDialog();
        View koren = formular.getWindow().getDecorView();
        text(koren, R.id.pole_nazev, nazev);
        text(koren, R.id.pole_server_url, "127.0.0.1");
        text(koren, R.id.pole_server_port, "" + server.port());
        text(koren, R.id.pole_server_uzivatel, "ems");
        text(koren, R.id.pole_server_heslo, "ems");
        ((CompoundButton) koren.findViewById(R.id.pole_interni_certifikat)).setChecked(true);
        text(koren, R.id.pole_zarizeni_nazev, "Terminál " + nazev);
        return formular;
    }

    /** Registers the device as a new connection and waits until the form closes. */
    protected void registrovat(String nazev) {
        Dialog formular = registraceFormular(nazev);
        klik(formular.getWindow().getDecorView(), R.id.button_registrace);
        cekat(() -> !formular.isShowing());
    }

    /** Fills the login form and presses the button; does not wait for the result. */
    protected void prihlasitBezCekani(String uzivatel, String heslo) {
        text(obrazovka(), R.id.pole_uzivatel, uzivatel);
        text(obrazovka(), R.id.pole_heslo, heslo);
        klik(obrazovka(), R.id.button_prihlasit);
    }

    protected void prihlasit(String uzivatel, String heslo) {
        prihlasitBezCekani(uzivatel, heslo);
        cekat(() -> entry().isPrihlasen());
    }

    /** Registration and login of novak, who has every right. */
    protected void prihlasitNovak() {
        registrovat("Test");
        prihlasit("novak", "heslo");
    }

    /** A drawer item, as the user taps it. */
    protected void otevrit(int navId) {
        NavigationView menu = aktivita.findViewById(R.id.nav_view);
        assertNotNull(menu.getMenu().findItem(navId));
        menu.getMenu().performIdentifierAction(navId, 0);   // MainActivity answers false
        cekat(() -> true);
    }

    /** A module's drawer item, once its screen shows. */
    protected void modul(int navId) {
        otevrit(navId);
        cekat(() -> aktualniObrazovka() == navId);
    }

    /** The item of that title in the newest popup menu, as the user picks it. */
    protected void vybratVMenu(String nazev) {
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull(menu);
        cekat(() -> menu.getMenu().size() > 1);
        for (int i = 0; i < menu.getMenu().size(); i++)
            if (menu.getMenu().getItem(i).getTitle().toString().equals(nazev)) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                cekat(() -> true);
                return;
            }
        throw new AssertionError("v nabídce chybí " + nazev);
    }

    /** Selects the detail's tab of that title as the user taps it; returns its page. */
    protected View zalozkaNazev(android.app.Activity d, int nazev) {
        com.google.android.material.tabs.TabLayout tab = d.findViewById(R.id.tablayout);
        androidx.viewpager.widget.ViewPager pager = d.findViewById(R.id.viewpager);
        for (int i = 0; i < tab.getTabCount(); i++)
            if (tab.getTabAt(i).getText().toString().equals(d.getString(nazev))) {
                tab.getTabAt(i).select();
                cekat(() -> true);
                return ((com.hj.commonlib.HJ.ListFragment.TabAdapter) pager.getAdapter()).getItem(i).getView();
            }
        throw new AssertionError("záložka " + d.getString(nazev));
    }

    /** The text of the view that a form maps by that tag. */
    protected static String tag(View koren, String tag) {
        return ((TextView) koren.findViewWithTag(tag)).getText().toString();
    }

    /** The titles of the list's rows. */
    protected static java.util.List<String> nazvy(RecyclerView rv) {
        java.util.List<String> n = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) n.add(radek(rv, i).getNazev());
        return n;
    }

    protected int aktualniObrazovka() {
        return entry().navigace.getNavController().getCurrentDestination().getId();
    }

    /** The activity the app started last of that class (skipping other intents, such as permission requests), as Android starts it. */
    protected <T extends android.app.Activity> T spustena(Class<T> trida) {
        for (android.content.Intent z = shadowOf(aktivita).getNextStartedActivity(); z != null; z = shadowOf(aktivita).getNextStartedActivity())
            if (z.getComponent() != null && z.getComponent().getClassName().equals(trida.getName())) {
                T a = Robolectric.buildActivity(trida, z).setup().get();
                cekat(() -> true);
                return a;
            }
        throw new AssertionError("nespuštěna " + trida.getSimpleName());
    }

    /** The list once it shows at least one row. */
    protected RecyclerView seznam(View koren, int id) {
        RecyclerView rv = koren.findViewById(id);
        assertNotNull(rv);
        cekat(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    protected static RecyclerAdapter.DataModel radek(RecyclerView rv, int pozice) {
        return ((RecyclerAdapter) rv.getAdapter()).getItem(pozice);
    }

    /** Taps row `pozice` of the list, as a finger does (down and up on its middle). */
    protected void klikRadek(RecyclerView rv, int pozice) {
        dotyk(rv, pozice, 0);
    }

    /** Holds a finger on row `pozice` until the long press fires. */
    protected void dlouhyKlikRadek(RecyclerView rv, int pozice) {
        dotyk(rv, pozice, android.view.ViewConfiguration.getLongPressTimeout() + 100);
    }

    private void dotyk(RecyclerView rv, int pozice, long drzet) {
        rv.scrollToPosition(pozice);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(pozice);
        assertNotNull("řádek " + pozice, vh);
        float x = vh.itemView.getLeft() + vh.itemView.getWidth() / 2f, y = vh.itemView.getTop() + vh.itemView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(udalost(rv, t, t, MotionEvent.ACTION_DOWN, x, y));
        if (drzet > 0) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(drzet));
        rv.dispatchTouchEvent(udalost(rv, t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y));
        cekat(() -> true);
    }

    /** A touch at x, y of the list as its parents hand it on: the raw point stays on the screen. */
    private static MotionEvent udalost(View rv, long od, long t, int akce, float x, float y) {
        int[] na = new int[2];
        rv.getLocationOnScreen(na);
        MotionEvent e = MotionEvent.obtain(od, t, akce, x + na[0], y + na[1], 0);
        e.offsetLocation(-na[0], -na[1]);
        return e;
    }

    /** Taps the chart where it draws the entry, as a finger does (down and up). */
    protected void klikGraf(com.github.mikephil.charting.charts.Chart<?> graf, com.github.mikephil.charting.data.Entry hodnota) {
        graf.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        graf.layout(0, 0, 1080, 1200);
        float[] bod = null;
        for (int x = 5; bod == null && x < 1080; x += 10)
            for (int y = 5; bod == null && y < 1200; y += 10)
                if (graf.getEntryByTouchPoint(x, y) == hodnota) bod = new float[]{x, y};
        assertNotNull("hodnota v grafu", bod);
        long t = SystemClock.uptimeMillis();
        graf.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bod[0], bod[1], 0));
        graf.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, bod[0], bod[1], 0));
        cekat(() -> true);
    }

    /** Text of the newest open dialog of Alert (its infoText), or null when none shows. */
    protected static String hlaseni() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d == null || !d.isShowing()) return null;
        TextView t = d.findViewById(R.id.infoText);
        return t == null ? null : t.getText().toString();
    }

    /** Text of the snackbar shown now, or null. */
    protected String snackbar() {
        TextView t = aktivita.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    protected static android.content.Context kontext() {
        return RuntimeEnvironment.getApplication();
    }
}
