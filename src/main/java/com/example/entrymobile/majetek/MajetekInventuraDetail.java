/*
 * Runs a barcode-driven inventory session on the local tables invpracoviste, invmajetek and
 * invmajetekstavy, always filtered by the registration ID from getEntry(). Codes come either from
 * the text field or from the ZXing camera view through handleResult, and both paths end in
 * nacistCarovy. There a code either selects a pracoviste, after a confirm dialog, or looks up an
 * invmajetek row and writes its count to invmajetekstavy. The pracoviste field is the shared
 * state: it decides how a code is read, which rows stavyInventury counts for the three tab
 * captions, and what the tab fragments receive. The camera counts as open only while
 * boxScannerView is visible, and after each handled code scanOpozdit resumes the preview 1500 ms
 * later through the shared Handler.
 */
package com.example.entrymobile.majetek;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.example.entrymobile.HJ.Entry;
import com.example.entrymobile.HJ.MainActivityChild;
import com.example.entrymobile.R;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.ListFragment;
import com.hj.commonlib.HJ.Progress;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class MajetekInventuraDetail extends MainActivityChild implements ZXingScannerView.ResultHandler {

    /**
     * Resumes the camera preview when it fires. scanOpozdit posts it, and startScan, stopScan,
     * zavritScan and pauseScan remove it before acting, so a stale resume never runs after the
     * scanner has been closed or restarted.
     */
    private final Runnable runScanOpozdit;
    /**
     * Created in the constructor without a Looper argument, so it binds to the looper of the
     * thread that constructs the activity and runs runScanOpozdit there.
     */
    private final Handler handler;

    /**
     * Request code passed with the camera permission request from the camera icon.
     */
    private final int PERMISSION_REQUEST = 0;
    /**
     * Code of the selected workplace; empty means none is selected. nacistPracoviste(String)
     * clears it before its lookup and sets it only from a returned invpracoviste row, so it never
     * holds a code that was not found.
     */
    private String pracoviste = "";
    /**
     * Scopes every SQL statement and the stored workplace setting; it is set once in onCreate.
     */
    private String idRegistrace;
    private TextInputEditText carovyKod;
    private Progress progressDialog;
    private LinearLayout boxScannerView;
    private ZXingScannerView mScannerView;
    private Vibrator vibrator;
    /**
     * Stays null if the ToneGenerator constructor throws, and is nulled again in onDestroy; every
     * tone call checks for null, while vibration still happens.
     */
    private ToneGenerator tonne = null;
    private TabLayout tabs;
    private ViewPager pager;

    /**
     * Builds the delayed-resume runnable and its Handler before onCreate runs. The runnable calls
     * pauseScan(false), which only acts if the scanner box is visible at the moment it fires.
     */
    public MajetekInventuraDetail() {
        this.runScanOpozdit = () -> {
            pauseScan(false);
        };
        this.handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.init(new Builder()
                .setLayoutId(R.layout.majetek_inventura_detail)
                .setDisplayHomeAsUpEnabled(true)
        );

        // This ID is used both in every query and as the key for the stored workplace setting.
        this.idRegistrace = this.getEntry().registraceGetIDDB();

        // When no registration ID is available, nastaveni is skipped and the scanner view is never
        // set up, so onResume and onPause leave the scanner alone.
        if (!this.idRegistrace.isEmpty()) {

            this.nastaveni();

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        this.getMenuInflater().inflate(R.menu.majetek_inventura_menu, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Workplace selection closes the camera first, so it does not keep decoding behind the
        // list dialog.
        if (id == R.id.action_vyber_pracoviste) {

            this.vyberPracoviste();

            return true;

        } else if (id == R.id.action_vymazat_inventuru) {

            // With no workplace selected the item does nothing but is still consumed by returning
            // true.
            if (!this.pracoviste.isEmpty()) {

                this.zavritScan();

                Confirm confirm = new Confirm(this.getContext());

                // Deletion runs only from the yes button, and it reads this.pracoviste at click
                // time rather than when the dialog was built.
                confirm.yesClick(v -> {

                    confirm.close();

                    this.smazatInventuru(this.pracoviste);

                });

                confirm.yesText(this.getString(R.string.vymazat));
                confirm.getButtYes().setBackgroundTintList(ContextCompat.getColorStateList(this.getContext(), R.color.smazat));
                confirm.getButtYes().setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));

                confirm.noText(this.getString(R.string.zpet));

                confirm.show(this.getString(R.string.opravdu_vymazat), this.getString(R.string.menu_vymazat_inventuru));

            }

            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onResume() {

        super.onResume();

        // boxScannerView is non-null only after nastaveni has run, and startScan starts the camera
        // only while the box is visible. So the camera restarts on resume only if the user had it
        // open.
        if (this.boxScannerView != null) {
            this.startScan();
        }

    }

    @Override
    public void onPause() {

        super.onPause();

        // stopScan stops the camera but leaves the box visible. That visibility is what lets
        // onResume restart scanning after the activity returns.
        if (this.mScannerView != null) {
            this.stopScan();
        }

    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // Once this is nulled, any later tonCarKodNalezen call skips the tone but still vibrates
        // on failure.
        if (this.tonne != null) {
            this.tonne.release();
            this.tonne = null;
        }

    }

    /**
     * Called by ZXingScannerView with each decoded code. Non-empty text goes to nacistCarovy,
     * whose callbacks schedule the preview resume; empty text resumes the preview at once.
     */
    @Override
    public void handleResult(Result rawResult) {

        try {

            String carovyKod = rawResult.getText();

            if (!carovyKod.equals("")) {

                if (rawResult.getBarcodeFormat() == BarcodeFormat.CODE_128) {

                    if (FC.isNumber(carovyKod)) {

                        // The zero is stripped only for CODE_128 text that FC.isNumber accepts,
                        // that starts with exactly one zero, and that has even length. For example
                        // "012345" becomes "12345", while "0123456" (odd length) and "001234"
                        // (double zero) are kept.
                        if (carovyKod.indexOf("0") == 0 && carovyKod.indexOf("00") != 0 && carovyKod.length() % 2 == 0) {

                            carovyKod = carovyKod.substring(1); // Odstranění úvodní nuly u číselných kódů CODE_128

                        }

                    }

                }

                this.nacistCarovy(carovyKod);

            } else {

                this.pauseScan(false);

            }

        } catch (Exception e) {

            // Any exception is printed and swallowed, so it never propagates back into the scanner
            // view's callback.
            e.printStackTrace();

        }

    }

    /**
     * Cancels a pending resume, then registers this activity as the result handler and starts the
     * camera only if the box is visible. Callers must therefore make the box visible before
     * calling this.
     */
    private void startScan() {

        this.handler.removeCallbacks(this.runScanOpozdit);

        if (this.isScan()) {

            this.mScannerView.setResultHandler(this);
            this.mScannerView.startCamera();

            this.casovyLimitObrazovky(false);

        }

    }

    /**
     * Has no visibility check and dereferences mScannerView directly, so it relies on nastaveni
     * having run. It also lets the screen time out again.
     */
    private void stopScan() {

        this.handler.removeCallbacks(this.runScanOpozdit);

        this.mScannerView.stopCamera();

        this.casovyLimitObrazovky(true);

    }

    /**
     * Unlike stopScan, this also hides the box. A later onResume therefore does not reopen the
     * camera until the user taps the camera icon again.
     */
    public void zavritScan() {

        this.handler.removeCallbacks(this.runScanOpozdit);

        if (this.isScan()) {

            this.mScannerView.stopCamera();

            Form.show(this.boxScannerView, false);

            this.casovyLimitObrazovky(true);

        }

    }

    /**
     * true stops preview frames while the camera stays open; false resumes the preview with this
     * activity as the handler. It does nothing while the box is hidden, and it removes any pending
     * delayed resume in both directions.
     */
    private void pauseScan(boolean pause) {

        if (this.isScan()) {

            this.handler.removeCallbacks(this.runScanOpozdit);

            if (pause) {

                this.mScannerView.stopCameraPreview();

                this.casovyLimitObrazovky(true);

            } else {

                this.mScannerView.resumeCameraPreview(this);

                this.casovyLimitObrazovky(false);

            }

        }

    }

    /**
     * Box visibility is the only flag for whether the scanner is open. It dereferences
     * boxScannerView, so it is valid only after nastaveni.
     */
    private boolean isScan() {
        return this.boxScannerView.getVisibility() == View.VISIBLE;
    }

    /**
     * Removing the callback before posting leaves at most one pending resume. The preview
     * therefore stays stopped for 1.5 s after each handled code before decoding continues.
     */
    private void scanOpozdit() {

        this.handler.removeCallbacks(this.runScanOpozdit);

        if (this.isScan()) {

            this.handler.postDelayed(this.runScanOpozdit, 1500);

        }

    }

    /**
     * pauza false keeps the screen on while the camera decodes; true clears the flag again.
     */
    private void casovyLimitObrazovky(boolean pauza) {

        if (!pauza) {

            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        } else {

            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        }

    }

    /**
     * One-time setup, run only when a registration ID exists. nacistPracoviste comes last because
     * it reaches stavyInventury and tabObnovit, which need tabs and pager to be built already.
     */
    private void nastaveni() {

        this.vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

        this.progressDialog = new Progress(this.getContext(), this.getString(R.string.nacitam));

        this.carovyKod = this.findViewById(R.id.carovy_kod);

        Form.init(this.carovyKod);
        Form.focus(this.carovyKod);
        // Without camera permission a tap only requests it. With permission it toggles the box and
        // the camera; Form.show runs before startScan because startScan checks isScan, which reads
        // that visibility.
        Form.setOnClickRight(this.carovyKod, R.drawable.ic_barcode_camera, false, () -> {

            if (ActivityCompat.checkSelfPermission(this.getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST);

            } else {

                boolean bool = this.isScan();

                Form.show(this.boxScannerView, !bool);

                if (bool) {

                    this.stopScan();

                } else {

                    this.startScan();

                }

            }

        });
        Form.setText(this.carovyKod, "");
        // The keyboard's done action submits the typed text through nacistCarovy, just like a
        // scanned code.
        Form.setDone(this.carovyKod, this::nacistCarovy);

        this.boxScannerView = this.findViewById(R.id.box_kamera);
        // Hidden at start, so isScan is false and onResume does not open the camera until the user
        // asks for it.
        this.boxScannerView.setVisibility(View.GONE);

        this.mScannerView = this.findViewById(R.id.qrdecoderview);
        // Tapping the camera view resumes the preview at once, without waiting for the delayed
        // resume.
        this.mScannerView.setOnClickListener(view -> this.pauseScan(false));

        try {

            // Uses the alarm stream at maximum volume. If construction fails, tonne stays null and
            // only the vibration gives feedback on a failed code.
            this.tonne = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);

        } catch (Exception e) {

            e.printStackTrace();

        }


        // Builds three MajetekInventuraVychoziFragment pages in a fixed order (nacteno, zbyva,
        // prebyva), each with its own layout. stavyInventury later finds each tab again by these
        // titles.
        if (this.pager == null) {

            ArrayList<ListFragment> mFragmentList = new ArrayList<>();

            mFragmentList.add(new ListFragment(this.getString(R.string.tab_nacteno), new MajetekInventuraVychoziFragment(R.layout.fragment_majetek_inventura_nacteno)));
            mFragmentList.add(new ListFragment(this.getString(R.string.tab_zbyva), new MajetekInventuraVychoziFragment(R.layout.fragment_majetek_inventura_zbyva)));
            mFragmentList.add(new ListFragment(this.getString(R.string.tab_prebyva), new MajetekInventuraVychoziFragment(R.layout.fragment_majetek_inventura_prebyva)));

            this.pager = this.getRoot().findViewById(R.id.viewpager);

            this.tabs = this.getRoot().findViewById(R.id.tablayout);
            this.tabs.setTabMode(TabLayout.MODE_FIXED);
            this.tabs.setTabGravity(TabLayout.GRAVITY_FILL);

            ListFragment.tabAdd(mFragmentList, this.tabs);

            // An offscreen limit equal to the tab count keeps every page attached while the user
            // switches tabs.
            this.pager.setOffscreenPageLimit(this.tabs.getTabCount());
            this.pager.setAdapter(new ListFragment.TabAdapter(this.getSupportFragmentManager(), this.tabs, mFragmentList));
            // The two listeners keep tabs and pager in step. A swipe selects the tab, and
            // selecting a tab calls tabObnovit(position), which moves the pager and hands the
            // workplace to that page's fragment.
            this.pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabs));
            this.tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {

                    tabObnovit(tab.getPosition());

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }

            });

        }

        // A workplace from the intent extras takes precedence over the stored one, because
        // nacistPracoviste() reads the stored setting only while the field is empty.
        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {

            this.pracoviste = extras.getString("pracoviste");

        }

        this.nacistPracoviste();

    }

    /**
     * Selects the page and gives its fragment the current workplace. The cast assumes every page
     * is a MajetekInventuraVychoziFragment, as nastaveni builds them.
     */
    private void tabObnovit(int tabId) {

        this.pager.setCurrentItem(tabId);
        ListFragment.TabAdapter adapter = (ListFragment.TabAdapter) this.pager.getAdapter();

        if (adapter != null) {

            MajetekInventuraVychoziFragment fragment = (MajetekInventuraVychoziFragment) adapter.getItem(tabId);
            fragment.setPracoviste(this.pracoviste);

        }

    }

    /**
     * Same as the overload above but for the page already shown; it is called after a workplace
     * lookup finishes.
     */
    private void tabObnovit() {

        int tabId = this.pager.getCurrentItem();
        ListFragment.TabAdapter adapter = (ListFragment.TabAdapter) this.pager.getAdapter();

        if (adapter != null) {

            MajetekInventuraVychoziFragment fragment = (MajetekInventuraVychoziFragment) adapter.getItem(tabId);
            fragment.setPracoviste(this.pracoviste);

        }

    }

    /**
     * Passes the invmajetek row just saved only to the fragment of the visible tab; the other tabs
     * are not updated here.
     */
    private void tabAddData(SQLRes res) {

        int tabId = this.pager.getCurrentItem();
        ListFragment.TabAdapter adapter = (ListFragment.TabAdapter) this.pager.getAdapter();

        if (adapter != null) {

            MajetekInventuraVychoziFragment fragment = (MajetekInventuraVychoziFragment) adapter.getItem(tabId);
            fragment.addData(res);

        }

    }

    /**
     * Passes the row whose count was reset to zero only to the fragment of the visible tab.
     */
    private void tabDelData(SQLRes res) {

        int tabId = this.pager.getCurrentItem();
        ListFragment.TabAdapter adapter = (ListFragment.TabAdapter) this.pager.getAdapter();

        if (adapter != null) {

            MajetekInventuraVychoziFragment fragment = (MajetekInventuraVychoziFragment) adapter.getItem(tabId);
            fragment.delData(res);

        }

    }

    /**
     * Closes the camera, loads the workplace list with MajetekInventuraPracoviste.SQLQuery and
     * shows it in a searchable ListDialog. The dialog is given the carovyKod field, and its
     * callback reads that field's text as the chosen code, then clears it.
     */
    private void vyberPracoviste() {

        this.zavritScan();

        this.getQMain().queryTask(MajetekInventuraPracoviste.SQLQuery(MajetekInventuraPracoviste.SQLType.obecny, this.idRegistrace), res -> {

            ArrayList<RecyclerAdapter.DataModel> listData = new ArrayList<>();

            while (res.next()) {

                listData.add(MajetekInventuraPracoviste.setModel(this.getContext(), res));

            }

            Entry.ListDialog dialog = new Entry.ListDialog(this.getContext(), this.getString(R.string.vyber_pracoviste), this.carovyKod, () -> {

                this.nacistPracoviste(Form.getText(this.carovyKod));

                this.carovyKod.setText("");

            });

            RecyclerAdapter.setAdapter(dialog.getList(), R.layout.list_item_15, listData);

            dialog.nastavitHledani();

            dialog.zobrazit();

        }, this.progressDialog);

    }

    /**
     * Pauses the preview during the lookup. On a match it sets the title to the code followed by
     * the name via FC.ifText. It then stores the result with setNastav, which stores empty when
     * nothing matched, refreshes the counts and the current tab, and schedules the preview resume.
     */
    private void nacistPracoviste(String pracoviste) {

        this.pracoviste = "";

        if (!pracoviste.isEmpty()) {

            this.pauseScan(true);

            this.getQMain().queryTask("SELECT * FROM invpracoviste WHERE id_registrace='" + sqlText(this.idRegistrace) + "' AND pracoviste='" + sqlText(pracoviste) + "'", res -> {

                String nazev = "";

                if (res.next()) {

                    this.pracoviste = res.getNameStr("pracoviste", "");
                    nazev = res.getNameStr("nazev", "");

                }

                if (!this.pracoviste.isEmpty()) {

                    this.setTitle(this.pracoviste + FC.ifText(nazev, " - ", ""));

                } else {

                    this.setTitle(this.getString(R.string.neni_zvoleno_pracoviste));

                }

                this.getEntry().setNastav("*", "majetek_inventura_pracoviste", this.pracoviste, this.idRegistrace);

                this.stavyInventury();
                this.tabObnovit();

                this.scanOpozdit();

            }, this.progressDialog);

        } else {

            // With an empty code nothing is queried or stored; the title and the tab captions fall
            // back to the no-workplace state.
            this.setTitle(this.getString(R.string.neni_zvoleno_pracoviste));
            this.stavyInventury();

        }

    }

    /**
     * When no workplace came from the intent, the stored one is offered through the dialog with
     * kontrola=true and this method returns. pracoviste then stays empty until the user confirms,
     * and is not loaded at all if that workplace has no inventory in progress.
     */
    private void nacistPracoviste() {

        if (this.pracoviste.isEmpty()) {

            String pracoviste = this.getEntry().getNastav("*", "majetek_inventura_pracoviste", this.idRegistrace, "");

            if (!pracoviste.isEmpty()) {

                this.nacistPracovisteDialog(pracoviste, true);

                return;

            }

        }

        this.nacistPracoviste(this.pracoviste);

    }

    /**
     * Clears the input and looks up the workplace together with rozprac. rozprac is the inv_cislo
     * of one invmajetek row that has an invmajetekstavy row and either belongs to this workplace
     * or was moved here; non-empty means an inventory is in progress. The return value is true
     * whenever the query was started, whether or not the workplace exists.
     */
    private boolean nacistPracovisteDialog(String pracoviste, boolean kontrola) {

        Form.setText(this.carovyKod, "");

        if (!pracoviste.isEmpty()) {

            this.getQMain().queryTask("SELECT p.*, (SELECT m.inv_cislo FROM invmajetek m INNER JOIN invmajetekstavy s ON s.id_registrace=m.id_registrace AND s.typ=m.typ AND s.inv_cislo=m.inv_cislo WHERE m.id_registrace=p.id_registrace AND (m.pracoviste=p.pracoviste OR s.nove_pracoviste=p.pracoviste) LIMIT 1) AS rozprac FROM invpracoviste p WHERE p.id_registrace='" + sqlText(this.idRegistrace) + "' AND p.pracoviste='" + sqlText(pracoviste) + "'", res -> {

                if (res.next()) {

                    // With kontrola false the dialog always appears for an existing workplace.
                    // With kontrola true and an empty rozprac, no dialog appears and scanning just
                    // resumes.
                    if (!kontrola || !res.getNameStr("rozprac", "").isEmpty()) {

                        this.pauseScan(true);

                        String popis = res.getNameStr("pracoviste", "") + FC.ifText(res.getNameStr("nazev", ""), " (", ")");

                        Confirm confirm = new Confirm(this.getContext());

                        // Any way the dialog closes refocuses the input and schedules the preview
                        // resume.
                        confirm.setOnDismiss(() -> {

                            Form.focus(this.carovyKod);

                            this.scanOpozdit();

                        });

                        confirm.yesClick(v -> {

                            confirm.close();

                            this.nacistPracoviste(res.getNameStr("pracoviste", ""));

                        });

                        // For a workplace in progress there are three choices. Yes (pokracovat)
                        // continues with the existing counts. No (znovu) calls smazatInventuru,
                        // whose callback then loads the workplace. Close (zpet) only dismisses.
                        if (!res.getNameStr("rozprac", "").isEmpty()) {

                            confirm.yesText(this.getString(R.string.pokracovat));

                            confirm.noClick(v -> {

                                confirm.close();

                                this.smazatInventuru(res.getNameStr("pracoviste", ""));

                            });

                            confirm.getButtYes().setBackgroundTintList(ContextCompat.getColorStateList(this.getContext(), R.color.potvrdit));
                            confirm.getButtYes().setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));

                            confirm.noText(this.getString(R.string.znovu));

                            confirm.getButtNo().setBackgroundTintList(ContextCompat.getColorStateList(this.getContext(), R.color.smazat));
                            confirm.getButtNo().setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));

                            confirm.getButtClose().setVisibility(View.VISIBLE);
                            confirm.closeText(this.getString(R.string.zpet));

                            confirm.show(this.getString(R.string.inventura_nacist_pracoviste2).replace(":pracoviste", popis), this.getString(R.string.popis_pracoviste));

                        } else {

                            confirm.show(this.getString(R.string.inventura_nacist_pracoviste).replace(":pracoviste", popis), this.getString(R.string.popis_pracoviste));

                        }

                        this.tonCarKodNalezen(true);

                    } else {

                        Form.focus(this.carovyKod);

                        this.scanOpozdit();

                    }

                } else {

                    // No row for that code: the code is shown in the snackbar and the failure tone
                    // and vibration play.
                    Alert.snackbar("(" + pracoviste + ") " + this.getString(R.string.pracoviste_nenalezeno));

                    this.tonCarKodNalezen(false);

                }

            }, this.progressDialog);

            return true;

        } else {

            Alert.snackbar(this.getString(R.string.neni_zvoleno_pracoviste));

        }

        return false;

    }

    /**
     * Used for scanned or typed codes, so the confirm dialog appears even when no inventory is in
     * progress.
     */
    private boolean nacistPracovisteDialog(String pracoviste) {
        return this.nacistPracovisteDialog(pracoviste, false);
    }

    /**
     * Deletes this registration's invmajetekstavy rows that were moved to this workplace, or that
     * have no new workplace and whose invmajetek row belongs here. Example: an item from A moved
     * to B survives deleting A but is removed by deleting B. The callback reloads the workplace,
     * which refreshes the title and counts.
     */
    private void smazatInventuru(String pracoviste) {

        if (!pracoviste.isEmpty()) {

            this.getQMain().executeTask(
                    "DELETE FROM invmajetekstavy WHERE id_registrace=" +
                            "'" + sqlText(this.idRegistrace) + "'" +
                            " AND (nove_pracoviste='" + sqlText(pracoviste) + "' OR ((nove_pracoviste='' OR nove_pracoviste IS NULL) AND " +
                                "EXISTS(" +
                                    "SELECT m.inv_cislo FROM invmajetek m WHERE" +
                                    " m.id_registrace=invmajetekstavy.id_registrace AND" +
                                    " m.typ=invmajetekstavy.typ AND" +
                                    " m.inv_cislo=invmajetekstavy.inv_cislo AND" +
                                    " m.pracoviste=" +
                                    "'" + sqlText(pracoviste) + "'" +
                                   " LIMIT 1" +
                                ")" +
                            "))",
                    pocet -> this.nacistPracoviste(pracoviste),
                    this.progressDialog
            );

        }

    }

    /**
     * Fills the three tab captions with counts. One-element arrays let the lambdas write the
     * values; -1 means unknown and leaves a caption as the bare title, which is what happens when
     * no workplace is selected.
     */
    public void stavyInventury() {

        int[] nacteno = {-1};
        int[] zbyva = {-1};
        int[] prebyva = {-1};

        // Finds each tab by comparing its tag with the three title strings and writes the title, a
        // newline and the count. A tab whose tag matches none of them is left unchanged.
        Runnable dokoncit = () -> {

            for (int i = 0; i < this.tabs.getTabCount(); i++) {

                TabLayout.Tab tab = this.tabs.getTabAt(i);

                if (tab != null) {

                    String tag = (String) tab.getTag();

                    if (tag.equals(this.getString(R.string.tab_nacteno))) {

                        if (nacteno[0] > -1) {

                            tab.setText(tag + "\n" + nacteno[0]);

                        } else {

                            tab.setText(tag);

                        }

                    } else if (tag.equals(this.getString(R.string.tab_zbyva))) {

                        if (zbyva[0] > -1) {

                            tab.setText(tag + "\n" + zbyva[0]);

                        } else {

                            tab.setText(tag);

                        }

                    } else if (tag.equals(this.getString(R.string.tab_prebyva))) {

                        if (prebyva[0] > -1) {

                            tab.setText(tag + "\n" + prebyva[0]);

                        } else {

                            tab.setText(tag);

                        }

                    }

                }

            }

        };

        if (!this.pracoviste.isEmpty()) {

            // Counts items that belong here and are not moved, which includes unscanned ones
            // through the LEFT JOIN, plus items moved here. Example: an own item with puv_stav 3
            // and stav 1 and a moved-in item with stav 1 give nacteno 2, zbyva 2 and prebyva 1.
            this.getQMain().queryTask(
                    "SELECT" +
                            " SUM(IFNULL(s.stav, 0)) AS nacteno," +
                            " SUM((CASE WHEN (s.nove_pracoviste IS NULL OR s.nove_pracoviste='') THEN IFNULL(m.puv_stav, 0) - IFNULL(s.stav, 0) ELSE 0 END)) AS zbyva," +
                            " SUM((CASE WHEN s.nove_pracoviste='" + sqlText(this.pracoviste) + "' THEN IFNULL(s.stav, 0) ELSE 0 END)) AS prebyva" +
                            " FROM invmajetek m" +
                            " LEFT JOIN invmajetekstavy s ON s.id_registrace=m.id_registrace AND s.typ=m.typ AND s.inv_cislo=m.inv_cislo" +
                            " WHERE m.id_registrace='" + sqlText(this.idRegistrace) + "' AND ((m.pracoviste='" + sqlText(this.pracoviste) + "' AND (s.nove_pracoviste='' OR s.nove_pracoviste IS NULL)) OR s.nove_pracoviste='" + sqlText(this.pracoviste) + "')",
                    res -> {

                        // Set to zero before reading, so a query without a row shows 0 instead of
                        // the bare title.
                        nacteno[0] = 0;
                        zbyva[0] = 0;
                        prebyva[0] = 0;

                        if (res.next()) {

                            nacteno[0] = res.getNameInteger("nacteno");
                            zbyva[0] = res.getNameInteger("zbyva");
                            prebyva[0] = res.getNameInteger("prebyva");

                        }

                        dokoncit.run();

                    }
            );

        } else {

            dokoncit.run();

        }

    }

    /**
     * A found code plays a 200 ms tone; a failure plays a 400 ms tone and vibrates for 400 ms. In
     * both cases focus returns to the input so the next code can be typed.
     */
    private void tonCarKodNalezen(boolean nalezen) {

        if (nalezen) {

            if (this.tonne != null) {
                this.tonne.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
            }

        } else {

            if (this.tonne != null) {
                this.tonne.startTone(ToneGenerator.TONE_CDMA_ABBR_ALERT, 400);
            }

            this.vibrator.vibrate(400);

        }

        Form.focus(this.carovyKod);

    }

    /**
     * A leading "!" marks the rest as an inv_cislo and always forces the asset lookup; for example
     * "!1024" matches m.inv_cislo='1024'. Otherwise the code is read as a workplace when none is
     * selected or when it starts with "PRAC"; the prefix is stripped only when something follows
     * it, so "PRAC12" becomes "12" but "PRAC" stays "PRAC".
     */
    public void nacistCarovy(String carovyKod) {

        boolean inv = carovyKod.indexOf("!") == 0;

        if (inv) {

            carovyKod = carovyKod.substring(1);

        }

        Form.focus(this.carovyKod);

        if (!carovyKod.isEmpty()) {

            this.carovyKod.setText("");
            // The progress dialog is shown by hand here, and each branch below that stops without
            // another task calls ukoncit itself.
            this.progressDialog.zobrazit(this.getString(R.string.nacitam));

            if (!inv && (this.pracoviste.isEmpty() || carovyKod.indexOf("PRAC") == 0)) { // Pracoviste

                String prac_kod = carovyKod;

                if (carovyKod.length() > 4 && carovyKod.indexOf("PRAC") == 0) {

                    prac_kod = carovyKod.substring(4);

                }

                String carovyKodT = carovyKod;

                this.getQMain().queryTask("SELECT * FROM invpracoviste WHERE id_registrace='" + sqlText(this.idRegistrace) + "' AND pracoviste='" + sqlText(prac_kod) + "'", res -> {

                    if (res.next()) {

                        // nacistPracovisteDialog returns false only for an empty pracoviste
                        // column, so such a row falls through to the not-found message.
                        if (this.nacistPracovisteDialog(res.getNameStr("pracoviste", ""))) {

                            return;

                        }

                    }

                    this.progressDialog.ukoncit();

                    Alert.snackbar("(" + carovyKodT + ") " + this.getString(R.string.pracoviste_nenalezeno));

                    this.tonCarKodNalezen(false);

                    this.scanOpozdit();

                });

            } else { // Majetek

                String carovyKodT = carovyKod;

                // The LEFT JOIN returns the invmajetek row even when the item has no
                // invmajetekstavy row yet; in that case stav and nove_pracoviste come from the
                // missing side.
                this.getQMain().queryTask(
                        "SELECT m.*, s.stav, s.nove_pracoviste FROM invmajetek m" +
                                " LEFT JOIN invmajetekstavy s ON s.id_registrace=m.id_registrace AND s.typ=m.typ AND s.inv_cislo=m.inv_cislo" +
                                " WHERE m.id_registrace='" + sqlText(this.idRegistrace) + "' AND " +
                                (inv ? "m.inv_cislo='" + sqlText(carovyKod) + "'" : "m.carovy_kod='" + sqlText(carovyKod) + "'"),
                        res -> {

                            if (res.next()) {

                                // Without a selected workplace, a found item offers its own
                                // workplace for selection instead of being counted.
                                if (this.pracoviste.isEmpty()) {

                                    this.tonCarKodNalezen(true);

                                    this.nacistPracovisteDialog(res.getNameStr("pracoviste", ""));

                                } else {

                                    String nove_pracoviste = res.getNameStr("nove_pracoviste", "");
                                    // The new count is the stored stav plus one; for example stav
                                    // 2 becomes 3.
                                    int get_stav = res.getNameInteger("stav") + 1;
                                    int puv_stav = res.getNameInteger("puv_stav");

                                    ArrayList<SQLRes.SQLDataModel> set = new ArrayList<>();

                                    SQLRes.SQLDataModel.set(set, new SQLRes.SQLDataModel("id_registrace", this.idRegistrace));
                                    SQLRes.SQLDataModel.set(set, new SQLRes.SQLDataModel("typ", res.getNameStr("typ")));
                                    SQLRes.SQLDataModel.set(set, new SQLRes.SQLDataModel("inv_cislo", Integer.valueOf(res.getNameInteger("inv_cislo"))));
                                    SQLRes.SQLDataModel.set(set, new SQLRes.SQLDataModel("stav", Integer.valueOf(get_stav)));

                                    // An item scanned away from its home workplace is marked as
                                    // moved here. Its count starts again at 1 unless it was
                                    // already moved here, in which case it is incremented.
                                    // Example: an item from A scanned in B gets nove_pracoviste B
                                    // and stav 1.
                                    if (!this.pracoviste.equals(res.getNameStr("pracoviste", ""))) {

                                        SQLRes.SQLDataModel.set(set, new SQLRes.SQLDataModel("nove_pracoviste", this.pracoviste));

                                        if (!this.pracoviste.equals(nove_pracoviste)) {

                                            SQLRes.SQLDataModel.set(set, new SQLRes.SQLDataModel("stav", Integer.valueOf(1)));
                                            get_stav = 1;

                                        }

                                    } else {

                                        // An item scanned back at its home workplace after being
                                        // moved elsewhere restarts at stav 1, and its
                                        // nove_pracoviste is cleared.
                                        if (!nove_pracoviste.isEmpty()) {

                                            SQLRes.SQLDataModel.set(set, new SQLRes.SQLDataModel("stav", Integer.valueOf(1)));
                                            get_stav = 1;

                                        }

                                        // Clearing the local copy makes the move check below treat
                                        // the item as being at home.
                                        nove_pracoviste = "";

                                        SQLRes.SQLDataModel.set(set, new SQLRes.SQLDataModel("nove_pracoviste", ""));

                                    }

                                    // Every save writes ulozeno as an empty string; vymazat does
                                    // the same.
                                    SQLRes.SQLDataModel.set(set, new SQLRes.SQLDataModel("ulozeno", ""));

                                    // Writes the whole row built in set. INSERT OR REPLACE lets
                                    // SQLite replace an existing row that conflicts on a unique
                                    // key. A result above -1 counts as success and passes the
                                    // original query row to the current tab.
                                    Runnable ulozit = () -> {

                                        this.getQMain().executeTask("INSERT OR REPLACE INTO invmajetekstavy " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(set)),
                                                res2 -> {

                                                    if (res2 > -1) {

                                                        this.tabAddData(res);

                                                        Alert.snackbar("(" + carovyKodT + ") " + this.getString(R.string.nalezeno));

                                                        this.tonCarKodNalezen(true);

                                                    } else {

                                                        Alert.snackbar("(" + carovyKodT + ") " + this.getString(R.string.chyba_ulozeni));

                                                        this.tonCarKodNalezen(false);

                                                    }

                                                    this.scanOpozdit();

                                                }, this.progressDialog);

                                    };

                                    // Does not delete the row. It sets stav to 0 and clears
                                    // ulozeno for this item while keeping nove_pracoviste, then
                                    // removes the item from the current tab.
                                    Runnable vymazat = () -> {

                                        this.getQMain().executeTask(
                                                "UPDATE invmajetekstavy SET stav=0, ulozeno='' WHERE id_registrace='" + sqlText(idRegistrace) +
                                                        "' AND typ='" + sqlText(res.getNameStr("typ", "")) +
                                                        "' AND inv_cislo='" + sqlText(res.getNameStr("inv_cislo", "")) + "'",
                                                res2 -> {

                                                    if (res2 > -1) {

                                                        this.tabDelData(res);

                                                        Alert.snackbar("(" + carovyKodT + ") " + this.getString(R.string.polozka_vymazana));

                                                        this.tonCarKodNalezen(true);

                                                    } else {

                                                        Alert.snackbar("(" + carovyKodT + ") " + this.getString(R.string.chyba_ulozeni));

                                                        this.tonCarKodNalezen(false);

                                                    }

                                                    this.scanOpozdit();

                                                }, this.progressDialog);

                                    };

                                    // Builds the item label as inv_cislo followed by the name in
                                    // parentheses when a name exists.
                                    String popis = res.getNameStr("inv_cislo", "") + FC.ifText(res.getNameStr("nazev", ""), " (", ")");

                                    // Nové pracoviště
                                    if (!this.pracoviste.equals(res.getNameStr("pracoviste", "")) && !this.pracoviste.equals(nove_pracoviste)) {

                                        // Moving an item to another workplace needs confirmation.
                                        // The count is written only from the yes button, and any
                                        // dismissal schedules the preview resume.
                                        this.progressDialog.ukoncit();

                                        this.tonCarKodNalezen(true);

                                        Confirm confirm = new Confirm(this.getContext());

                                        confirm.setOnDismiss(this::scanOpozdit);

                                        confirm.yesClick(v -> {

                                            confirm.close();

                                            ulozit.run();

                                        });
                                        confirm.show(
                                                this.getString(R.string.presun_na_jine_pracoviste).replace(":polozka", popis).replace(":pracoviste_z", res.getNameStr("pracoviste", "")).replace(":pracoviste", this.pracoviste),
                                                this.getString(R.string.jine_pracoviste)
                                        );

                                        // Položka načtena vícekrát, než je její původní stav
                                    } else if (get_stav > puv_stav) {

                                        // Example: puv_stav 1 and stored stav 1 give get_stav 2,
                                        // so this dialog appears. The incremented count is not
                                        // written here; only the yes button acts, by resetting
                                        // stav to 0 through vymazat.
                                        Confirm confirm = new Confirm(this.getContext());

                                        confirm.setOnDismiss(this::scanOpozdit);

                                        confirm.yesText(this.getString(R.string.vymazat));
                                        confirm.yesClick(v -> {

                                            confirm.close();

                                            vymazat.run();

                                        });
                                        confirm.getButtYes().setBackgroundTintList(ContextCompat.getColorStateList(this.getContext(), R.color.smazat));
                                        confirm.getButtYes().setTextColor(ContextCompat.getColor(this.getContext(), R.color.white));

                                        confirm.noText(this.getString(R.string.ponechat));

                                        this.progressDialog.ukoncit();

                                        this.tonCarKodNalezen(true);

                                        confirm.show(this.getString(R.string.polozka_nactena_vymazat).replace(":polozka", popis), this.getString(R.string.vymazat_z_inventury));

                                    } else {

                                        // A normal count is written without any dialog.
                                        ulozit.run();

                                    }

                                }

                            } else {

                                // No invmajetek row matches: the progress dialog ends, the failure
                                // tone and vibration play, and scanning resumes after the delay.
                                this.progressDialog.ukoncit();

                                Alert.snackbar("(" + carovyKodT + ") " + this.getString(R.string.nenalezeno));

                                this.tonCarKodNalezen(false);

                                this.scanOpozdit();

                            }

                        });

            }

        }

    }

    /**
     * Reads the text field and handles its content exactly like a scanned code.
     */
    private void nacistCarovy() {
        this.nacistCarovy(Form.getText(this.carovyKod));
    }

    // Zdvojí apostrofy, aby hodnota nemohla ukončit řetězec v SQL dotazu
    private static String sqlText(String text) {
        // For example a'b becomes a''b; null is returned unchanged.
        return text == null ? null : text.replace("'", "''");
    }

}
