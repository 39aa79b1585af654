/*
 * Robolectric tests for connecting and logging in through the main activity's screens. They cover
 * adding, editing and deleting connections, exporting a connection as a QR code with print and
 * scan import, and picking a connection and a past user. They also cover a bad and a good
 * password, choosing a database at login and later, logging out, a silent login again after the
 * server drops the session, and the automatic logout after inactivity, in the background or when
 * the screen turns off. Two shadows capture what printing receives, and only the QR test installs
 * them, through @Config. naServeru asks the server which user and database the app's session
 * really has.
 */
package com.example.entrymobile.prihlaseni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.entrymobile.Aplikace;
import com.example.entrymobile.BarCodeSken.ZXingBarActivity;
import com.example.entrymobile.R;
import com.google.android.material.navigation.NavigationView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.hj.commonlib.HJ.EncryptedPreferenceManager;
import com.hj.commonlib.HJ.JSONKlient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Map;

/**
 * The session jobs from MainActivity's screens against the stand-in server: connections (add, edit,
 * delete, QR export, print and import, pick one), login, choosing a database, logout, the silent
 * login again after 812 and the automatic logout.
 */
public class PrihlaseniTest extends Aplikace {

    /** The print preview page loads at once (Robolectric's WebView does not render). */
    @Implements(WebView.class)
    public static class NactenaStranka extends ShadowWebView {
        /**
         * Static so the test can read the page after the app has loaded it. It is only set while
         * this shadow is installed.
         */
        static String html;

        @Implementation
        @Override
        protected void loadDataWithBaseURL(String url, String data, String mime, String kod, String historie) {
            html = data;
            // Runs the page-loaded callbacks, so code that waits for the page to finish carries on
            // to printing.
            performSuccessfulPageLoadClientCallbacks();
            // The super call keeps ShadowWebView's own record of the load.
            super.loadDataWithBaseURL(url, data, mime, kod, historie);
        }
    }

    /** The printer: keeps what the app hands to the PrintManager. */
    @Implements(PrintManager.class)
    public static class Tiskarna {
        static PrintAttributes atributy;

        @Implementation
        protected PrintJob print(String nazev, PrintDocumentAdapter adapter, PrintAttributes a) {
            // Keeps the attributes for the A4 check. No job is returned, because the test needs
            // only the attributes.
            atributy = a;
            return null;
        }
    }

    /** A tap on the icon at the right end of a text field (settings, list arrow). */
    private void ikona(int id) {
        EditText pole = obrazovka().findViewById(id);
        // getCompoundDrawables index 2 is the right-hand drawable. The tap lands at its centre,
        // for example width 400, padding 16 and icon 48 give 400 - 16 - 24 = 360.
        float x = pole.getWidth() - pole.getPaddingRight() - pole.getCompoundDrawables()[2].getBounds().width() / 2f;
        long t = SystemClock.uptimeMillis();
        pole.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, pole.getHeight() / 2f, 0));
        // DOWN then UP at the same time and point, at half the field's height, as a quick tap.
        pole.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, pole.getHeight() / 2f, 0));
        cekat(() -> true);
    }

    /** The drawer's login/logout item as the user taps it (MainActivity's listener answers false for it). */
    private void odhlasitZeZasuvky() {
        ((NavigationView) aktivita.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_prihlaseni, 0);
        // Waits until the session is gone and the login screen is current.
        cekat(() -> !entry().isPrihlasen() && aktualniObrazovka() == R.id.nav_prihlaseni);
    }

    /** The newest dialog once it shows a view with that id. */
    private Dialog dialog(int idPohledu) {
        // getLatestDialog is null before any dialog has opened, so it is checked before isShowing
        // and the view lookup.
        cekat(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(idPohledu) != null);
        return ShadowDialog.getLatestDialog();
    }

    private String hlavicka(int id) {
        // Text fields in the drawer's first header view.
        return ((TextView) ((NavigationView) aktivita.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id)).getText().toString();
    }

    /** The session's user and database as the server sees it (/EMS/logininfo), or the status code. */
    private String naServeru() {
        JSONKlient.DbQueryRes r = aktivita.getJsKlient().dbQuery("/EMS/logininfo", null, false);
        // A non-zero status is returned as its number. After logout the tests expect "812" here.
        if (r.getStatus().getStatuscode() != 0) return "" + r.getStatus().getStatuscode();
        // Moves to the first row before the fields are read.
        r.setFirst();
        return r.getString("uzivatel") + "/" + r.getString("db");
    }

    private static View koren(Dialog d) {
        return d.getWindow().getDecorView();
    }

    /** The QR button's menu item with that text. */
    private void qrMenu(Dialog formular, int text) {
        klik(koren(formular), R.id.button_qrcode);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem polozka = menu.getMenu().getItem(i);
            // The item is matched by its visible title, and the popup's listener is called with it
            // directly.
            if (polozka.getTitle().toString().equals(aktivita.getString(text)))
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(polozka);
        }
        cekat(() -> true);
    }

    @Test
    public void pridatUpravitASmazatSpojeni() {
        registrovat("Sklad");
        registrovat("Kancelář");
        // The connection registered last is the one selected.
        assertEquals("Kancelář", text(obrazovka(), R.id.pole_spojeni));

        // úprava přes ikonu nastavení: formulář s uloženými údaji, přejmenování spojení i zařízení
        ikona(R.id.pole_spojeni);
        Dialog formular = ShadowDialog.getLatestDialog();
        assertEquals("Kancelář", text(koren(formular), R.id.pole_nazev));
        assertEquals("" + server.port(), text(koren(formular), R.id.pole_server_port));
        assertEquals("Terminál Kancelář", text(koren(formular), R.id.pole_zarizeni_nazev));
        String zarizeni = text(koren(formular), R.id.pole_zarizeni_id);
        assertFalse(zarizeni.isEmpty());
        text(koren(formular), R.id.pole_nazev, "Sklad");
        klik(koren(formular), R.id.button_registrace);
        // A name already used by another connection is refused with a message, and the form stays
        // open.
        assertEquals(aktivita.getString(R.string.registrace_nazev_existuje), hlaseni());
        text(koren(formular), R.id.pole_nazev, "Kancelář 2");
        text(koren(formular), R.id.pole_zarizeni_nazev, "Terminál 2");
        klik(koren(formular), R.id.button_registrace);
        // Saving with a free name closes the form and selects the renamed connection.
        cekat(() -> !formular.isShowing());
        assertEquals("Kancelář 2", text(obrazovka(), R.id.pole_spojeni));

        // zařízení zůstalo (přejmenováno na serveru), smazání až po potvrzení
        ikona(R.id.pole_spojeni);
        Dialog upraveny = ShadowDialog.getLatestDialog();
        assertEquals("Terminál 2", text(koren(upraveny), R.id.pole_zarizeni_nazev));
        // The device id stays the same after renaming.
        assertEquals(zarizeni, text(koren(upraveny), R.id.pole_zarizeni_id));
        klik(koren(upraveny), R.id.button_smazat);
        Dialog potvrzeni = ShadowDialog.getLatestDialog();
        assertEquals(aktivita.getString(R.string.opravdu_smazat), text(koren(potvrzeni), R.id.confirmText));
        // Confirming the delete also closes the edit form, and the remaining connection becomes
        // the selected one.
        klik(koren(potvrzeni), R.id.confirmYes);
        assertFalse(upraveny.isShowing());
        assertEquals("Sklad", text(obrazovka(), R.id.pole_spojeni));
        ikona(R.id.pole_spojeni);
        assertEquals("Sklad", text(koren(ShadowDialog.getLatestDialog()), R.id.pole_nazev));
    }

    @Test
    @Config(shadows = {NactenaStranka.class, Tiskarna.class})
    public void qrKodExportTiskAImport() throws Exception {
        Dialog formular = registraceFormular("Sklad");
        qrMenu(formular, R.string.vygenerovat_qrcode);
        cekat(() -> ShadowDialog.getLatestDialog().findViewById(R.id.qrcodeView) != null);
        Dialog qr = ShadowDialog.getLatestDialog();
        Bitmap obraz = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.qrcodeView)).getDrawable()).getBitmap();
        int[] body = new int[obraz.getWidth() * obraz.getHeight()];
        // The pixels are copied out and decoded with the ZXing library. PURE_BARCODE tells the
        // reader the image holds only the code.
        obraz.getPixels(body, 0, obraz.getWidth(), 0, 0, obraz.getWidth(), obraz.getHeight());
        String kod = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(obraz.getWidth(), obraz.getHeight(), body))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText();
        // The text holds the connection's name, address, port, user and password as KEY#value
        // pairs, each ending with &.
        assertEquals("NAME#Sklad&ADR#127.0.0.1&PORT#" + server.port() + "&USR#ems&PSW#ems&", kod);

        // tisk: obrázek kódu v HTML stránce předané PrintManageru (A4 na výšku)
        klik(koren(qr), R.id.button_tisk);
        assertFalse(qr.isShowing());
        // The page handed to printing embeds the code as a base64 PNG data URI.
        assertTrue(NactenaStranka.html.contains("src=\"data:image/png;base64,"));
        assertNotNull(Tiskarna.atributy);
        assertEquals(PrintAttributes.MediaSize.ISO_A4, Tiskarna.atributy.getMediaSize());
        formular.dismiss();

        // import: nový formulář, kód načte skener (ZXing), jeho výsledek vyplní formulář
        shadowOf(aktivita.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(aktivita).clickMenuItem(R.id.pridat_pripojeni);
        Dialog novy = ShadowDialog.getLatestDialog();
        qrMenu(novy, R.string.naskenovat_qrcode);
        Intent sken = shadowOf(aktivita).getNextStartedActivity();
        assertEquals(ZXingBarActivity.class.getName(), sken.getComponent().getClassName());
        ActivityController<ZXingBarActivity> skener = Robolectric.buildActivity(ZXingBarActivity.class, sken).setup();
        // Robolectric does not launch the scanner, so it is built from the intent and fed the
        // decoded text as its result.
        skener.get().handleResult(new Result(kod, null, null, BarcodeFormat.QR_CODE));
        assertTrue(skener.get().isFinishing());
        skener.pause().stop().destroy();
        // The scanner is taken through its lifecycle, and the main looper runs 100 ms so its
        // result reaches the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Sklad", text(koren(novy), R.id.pole_nazev));
        assertEquals("127.0.0.1", text(koren(novy), R.id.pole_server_url));
        assertEquals("" + server.port(), text(koren(novy), R.id.pole_server_port));
        assertEquals("ems", text(koren(novy), R.id.pole_server_uzivatel));
        assertEquals("ems", text(koren(novy), R.id.pole_server_heslo));
    }

    @Test
    public void vyberSpojeniAMinuliUzivatele() {
        registrovat("Sklad");
        registrovat("Kancelář");
        // výběr ze seznamu připojení
        klik(obrazovka(), R.id.pole_spojeni);
        Dialog seznam = ShadowDialog.getLatestDialog();
        RecyclerView rv = seznam(koren(seznam), R.id.list);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The connection registered last is listed first.
        assertEquals("Kancelář", radek(rv, 0).getNazev());
        klikRadek(rv, 1);
        assertEquals("Sklad", text(obrazovka(), R.id.pole_spojeni));

        // dva uživatelé na spojení Sklad; heslo se pamatuje jen se zaškrtnutím
        ((CompoundButton) obrazovka().findViewById(R.id.checkBox_pamatovat)).setChecked(true);
        prihlasit("novak", "heslo");
        odhlasitZeZasuvky();
        assertEquals("novak", text(obrazovka(), R.id.pole_uzivatel));
        assertEquals("heslo", text(obrazovka(), R.id.pole_heslo));
        ((CompoundButton) obrazovka().findViewById(R.id.checkBox_pamatovat)).setChecked(false);
        prihlasit("dvorak", "sklad");
        odhlasitZeZasuvky();
        assertEquals("dvorak", text(obrazovka(), R.id.pole_uzivatel));
        // With remember unchecked, only the user name is kept.
        assertEquals("", text(obrazovka(), R.id.pole_heslo));

        // minulí uživatelé spojení v nabídce pole uživatel
        ikona(R.id.pole_uzivatel);
        RecyclerView uzivatele = seznam(koren(ShadowDialog.getLatestDialog()), R.id.list);
        assertEquals(2, uzivatele.getAdapter().getItemCount());
        // The order of past users is not assumed. The first user's row is found by name.
        int novak = radek(uzivatele, 0).getNazev().equals("novak") ? 0 : 1;
        klikRadek(uzivatele, novak);
        assertEquals("novak", text(obrazovka(), R.id.pole_uzivatel));

        // druhé spojení nemá žádného minulého uživatele
        klik(obrazovka(), R.id.pole_spojeni);
        RecyclerView spojeni = seznam(koren(ShadowDialog.getLatestDialog()), R.id.list);
        klikRadek(spojeni, 0);
        assertEquals("Kancelář", text(obrazovka(), R.id.pole_spojeni));
        // Switching to the other connection clears the user field, because that connection has no
        // past user.
        assertEquals("", text(obrazovka(), R.id.pole_uzivatel));
    }

    @Test
    public void prihlaseniSeSpatnymASpravnymHeslem() {
        registrovat("Sklad");
        // Does not wait for the home screen, so the error message can be read.
        prihlasitBezCekani("novak", "spatne");
        cekat(() -> hlaseni() != null);
        assertEquals("Chybné jméno nebo heslo", hlaseni());
        assertFalse(entry().isPrihlasen());
        assertEquals(R.id.nav_prihlaseni, aktualniObrazovka());
        // The error dialog is closed so it does not cover the next login.
        ShadowDialog.getLatestDialog().dismiss();

        prihlasit("novak", "heslo");
        cekat(() -> aktualniObrazovka() == R.id.nav_domu);
        assertEquals(aktivita.getString(R.string.prihlasen_uzivatel) + ": novak", hlavicka(R.id.navPrihlasen));
        // After login the plant is "01", and the server reports the default database for the user.
        assertEquals("01", entry().getPrihlasenZavod());
        assertEquals("novak/ENTRY", naServeru());
    }

    @Test
    public void vyberDatabazePriPrihlaseniAZMenuDomu() {
        registrovat("Sklad");
        prihlasitBezCekani("svoboda", "Tajne.123");
        // This user has two databases and gets a chooser, recognised by its remember checkbox.
        Dialog vyber = dialog(R.id.pamatovat_vyber);
        RecyclerView db = seznam(koren(vyber), R.id.list);
        assertEquals(2, db.getAdapter().getItemCount());
        assertEquals("ENTRY_TEST", radek(db, 1).getId());
        ((CompoundButton) vyber.findViewById(R.id.pamatovat_vyber)).setChecked(true);
        klikRadek(db, 1);
        cekat(() -> entry().isPrihlasen() && aktualniObrazovka() == R.id.nav_domu);
        assertEquals("DB: ENTRY_TEST", hlavicka(R.id.navRegistrace));
        assertEquals("svoboda/ENTRY_TEST", naServeru());

        // jiná databáze z nabídky domovské obrazovky
        shadowOf(aktivita).clickMenuItem(R.id.action_vyber_db);
        RecyclerView znovu = seznam(koren(dialog(R.id.pamatovat_vyber)), R.id.list);
        klikRadek(znovu, 0);
        // Picking another database switches the server session, and the drawer header follows.
        cekat(() -> entry().isPrihlasen() && "svoboda/ENTRY".equals(naServeru()));
        cekat(() -> hlavicka(R.id.navRegistrace).equals("DB: ENTRY"));

        // zapamatovaná volba: příští přihlášení rovnou do ní, bez výběru
        odhlasitZeZasuvky();
        prihlasit("svoboda", "Tajne.123");
        // With the choice remembered, the login goes straight to the database chosen last.
        assertEquals("svoboda/ENTRY", naServeru());
    }

    @Test
    public void odhlaseniZeZasuvkyATlacitkemZpet() {
        prihlasitNovak();
        cekat(() -> aktualniObrazovka() == R.id.nav_domu);
        odhlasitZeZasuvky();
        // After logout the server no longer knows the session.
        cekat(() -> "812".equals(naServeru()));
        assertEquals(aktivita.getString(R.string.neprihlasen_uzivatel), hlavicka(R.id.navPrihlasen));

        // zpět na domovské obrazovce otevře po potvrzení přihlášení
        prihlasit("novak", "heslo");
        cekat(() -> aktualniObrazovka() == R.id.nav_domu);
        // Back on the home screen asks for confirmation. Yes logs out and shows the login screen.
        aktivita.getOnBackPressedDispatcher().onBackPressed();
        klik(koren(dialog(R.id.confirmYes)), R.id.confirmYes);
        cekat(() -> aktualniObrazovka() == R.id.nav_prihlaseni && "812".equals(naServeru()));
        assertFalse(entry().isPrihlasen());
    }

    @Test
    public void ticheOpetovnePrihlaseniPoZtrateRelace() {
        registrovat("Sklad");
        prihlasitBezCekani("svoboda", "Tajne.123");
        klikRadek(seznam(koren(dialog(R.id.pamatovat_vyber)), R.id.list), 1);
        cekat(() -> entry().isPrihlasen() && aktualniObrazovka() == R.id.nav_domu);

        // server relaci zruší (odhlášení téže relace jiným klientem)
        JSONKlient jiny = new JSONKlient(aktivita, "https://127.0.0.1", server.port(), "ems", "ems",
                aktivita.getJsKlient().getZarizeniID(), true);
        // A second client with the same device id logs out the same session, so the app's own
        // client is also rejected afterwards.
        assertTrue(jiny.dotazOdhlaseni());
        assertEquals("812", naServeru());

        // seznam se přesto načte: aplikace se potichu přihlásí znovu do téže databáze
        shadowOf(aktivita).clickMenuItem(R.id.action_vyber_db);
        RecyclerView db = seznam(koren(dialog(R.id.pamatovat_vyber)), R.id.list);
        // The database list still loads, because the app logs in again into the database chosen
        // before.
        assertEquals(2, db.getAdapter().getItemCount());
        assertEquals("svoboda/ENTRY_TEST", naServeru());
    }

    @Test
    public void automatickeOdhlaseni() {
        // With the setting at "1" the test expects a logout after 60 seconds without a touch.
        EncryptedPreferenceManager.getDataStore(aktivita).putString("auto_odhlaseni_time", "1");
        prihlasitNovak();
        cekat(() -> aktualniObrazovka() == R.id.nav_domu);

        // časovač: minuta bez interakce
        long t = SystemClock.uptimeMillis();
        aktivita.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // The touch starts the count from now.
        aktivita.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(entry().isPrihlasen());
        // 59 seconds keep the session. The 60th second ends it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        cekat(() -> !entry().isPrihlasen() && aktualniObrazovka() == R.id.nav_prihlaseni);

        // pozadí: půl minuty nevadí, minuta odhlásí
        prihlasit("novak", "heslo");
        ovladac.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        // 30 seconds in the background keep the session, but 60 seconds end it once the activity
        // resumes.
        ovladac.restart().resume();
        cekat(() -> true);
        assertTrue(entry().isPrihlasen());
        ovladac.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        ovladac.restart().resume();
        cekat(() -> !entry().isPrihlasen() && aktualniObrazovka() == R.id.nav_prihlaseni);

        // zhasnutí obrazovky odhlásí jen s hodnotou -1
        prihlasit("novak", "heslo");
        aktivita.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        cekat(() -> true);
        // With the timeout at "1", turning the screen off changes nothing. Only "-1" makes it log
        // out.
        assertTrue(entry().isPrihlasen());
        EncryptedPreferenceManager.getDataStore(aktivita).putString("auto_odhlaseni_time", "-1");
        aktivita.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        cekat(() -> !entry().isPrihlasen() && aktualniObrazovka() == R.id.nav_prihlaseni);
    }
}
