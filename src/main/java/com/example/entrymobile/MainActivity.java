package com.example.entrymobile;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavInflater;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.example.entrymobile.BarCodeSken.ZXingBarActivity;
import com.example.entrymobile.HJ.Alarm;
import com.example.entrymobile.HJ.Entry;
import com.example.entrymobile.HJ.Notifikace;
import com.example.entrymobile.HJ.NotifikaceAlarm;
import com.example.entrymobile.HJ.NotifyWorker;
import com.google.android.material.navigation.NavigationView;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.AutoOdhlaseni;
import com.hj.commonlib.HJ.EncryptedPreferenceManager;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SkenKamera;
import com.hj.commonlib.HJ.TabName;
import com.hj.commonlib.MainCommonLib;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * @noinspection ALL
 */
public class MainActivity extends AppCompatActivity implements AutoOdhlaseni.LogOutListener, NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the activity created last; onCreate sets it and onDestroy clears it, so callers of
     * getInstance() get null between those calls.
     */
    private static MainActivity instatnce;
    /**
     * Request code passed to every permission request here and checked again in
     * onRequestPermissionsResult.
     */
    private static final int ANDROID_PPRAVA = 0;

    public static MainActivity getInstance() {
        return instatnce;
    }
    public SQL getQMain() {
        return QMain;
    }
    public SQL getQExt() {
        return QExt;
    }
    public JSONKlient getJsKlient() {
        return jsKlient;
    }
    public Entry getEntry() {
        return entry;
    }

    private SQL QMain = null;
    private SQL QExt = null;
    private JSONKlient jsKlient= null;
    private Entry entry = null;

    private AppBarConfiguration mAppBarConfiguration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before init(), which passes the static instance to the SQL and JSONKlient
        // constructors.
        instatnce = this;
        MainCommonLib.setInstance(this);

        // Přístup ke staré šifrované shared prefence
        EncryptedPreferenceManager.migrateToEncryptedShared = true;

        // init() has to run before anything that uses entry; every later step of onCreate and the
        // lifecycle methods dereferences it.
        init();
        setAndroidPravaVse();
        setContentView(R.layout.activity_main);

        setSupportActionBar(findViewById(R.id.toolbar));

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);

        // The navigation view is given to entry before the navigation controller is set on it
        // further down.
        entry.setNavView(navigationView);
        entry.navigace.menuStav(false);


        // The top-level destinations come from entry, so they show the drawer icon and not an up
        // arrow.
        mAppBarConfiguration = new AppBarConfiguration.Builder(entry.getListModuluId()).setOpenableLayout(drawer).build();
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        entry.navigace.setNavController(navController);
        // Starts on the login screen unless the last saved navigation was the asset inventory and
        // the user may still see that menu item.
        int startOnNovyState = R.id.nav_prihlaseni;
        if (entry.navigace.getPosledniNavigacePref().equals(getString(R.string.menu_majetek_inventura))
                && entry.prava.getMenu(R.id.nav_majetek_inventura).getZobrazit()) {
            startOnNovyState = R.id.nav_majetek_inventura;
        }

        NavInflater navInflater = navController.getNavInflater();
        NavGraph graph = navInflater.inflate(R.navigation.mobile_navigation);
        // The start destination is set on the inflated graph before setGraph, so the chosen screen
        // is the first one shown.
        graph.setStartDestination(startOnNovyState);
        navController.setGraph(graph);

        NavigationUI.setupWithNavController(navigationView, navController);
        navigationView.setItemIconTintList(null); // Ikony menu v původních barvách
        // Set after setupWithNavController so this activity handles drawer clicks itself instead
        // of the default navigation listener.
        navigationView.setNavigationItemSelectedListener(this);

        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);

        // Sledování stavu zammčení displej
        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off are registered at runtime; the receiver keeps a reference to entry of
        // this activity.
        registerReceiver(new ScreenReceiver(), screenStateFilter);

        // Converts the stored notification flags before nastavitAlarm reads the preferences.
        appOprava();
        nastavitAlarm();

        // Pokud není zapnuté skenování přes Google službu, použije se ZXing
        if(!entry.getPrefBollean("skenovani_google_service", false))
            SkenKamera.setClassZxing(ZXingBarActivity.class);
        else
            SkenKamera.setClassZxing(null);

        // kontrola nové verze aplikace po 1 sekundě
        new Handler().postDelayed(() -> {
            // With false passed, the check does not come from the menu, unlike the Aktualizace
            // item, which passes true.
            entry.aplikceKontrolaNoveVerze(false);
        }, 1000);

        // Pro prvotní spuštění aplikace provede načtení notoffikace spuštěná aplikce
        onNewIntent(getIntent());
    }

    /**
     * Připravení connectů do databháze a ostatních třed. Nastavení DB a prvotní naplnění schranitelů
     */
    public void init() {
        TabName tabName = new TabName();
        QMain = new SQL(instatnce);
        QMain.setFamily("lite");
        QMain.tabName = tabName;                // VAZBA TRID TABULEK
        // The local SQLite connection is opened with a fixed password, so both the database and
        // the app depend on the same value.
        QMain.setSQLiteConn(QMain.getDB(), "<SQLITE_PASSWORD>");

        jsKlient = new JSONKlient(MainActivity.getInstance());

        // QExt is not given a family or SQLite connection; it goes through the JSON client and
        // shares the table mapping with QMain.
        QExt = new SQL(MainActivity.getInstance());
        QExt.setJSON(jsKlient);
        QExt.tabName = tabName;                  // VAZBA TRID TABULEK

        entry = new Entry(jsKlient, QMain, QExt, null);
        // Runs after all three connections are handed to Entry.
        entry.SQLStruct();

        // Nastavení verze aplikace
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // versionName is trimmed so the same string is given to both entry and the JSON
            // client.
            entry.setAplikaceVerze(pInfo.versionName.trim());
            jsKlient.setVerApp(pInfo.versionName.trim());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        return NavigationUI.navigateUp(navController, mAppBarConfiguration) || super.onSupportNavigateUp();
    }

    /**
     * Zpracuje zvolenou položku menu a zobrazí UI podle jejího identifikátoru
     * @param item - Položka menu
     * @return boolean
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int modulNav = item.getItemId();
        if (modulNav == R.id.nav_prihlaseni)
            entry.navigace.odhlaseni();
        else if (modulNav == R.id.nav_doklady_off)
            entry.navigace.dokladyOff();
        else if (modulNav == R.id.nav_nastaveni)
            entry.navigace.nastaveni();
        else if (modulNav == R.id.nav_aktualizace)
            entry.aplikceKontrolaNoveVerze(true);
        else if (modulNav == R.id.nav_domu)
            entry.navigace.domu();
        else
            entry.navigace.navigovat(modulNav);

        // Zavře menu po zvolení položky
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returns the superclass result for options items, not a fixed true, after the drawer is
        // closed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Po stlačení Domu přesměruje do své hlavní strany.
     * @param item - Položka menu
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int menuZvolena = item.getItemId();
        if(menuZvolena == R.id.action_domu){
            // Home only moves when a user is logged in; the item is still reported as handled.
            if(entry.isPrihlasen())
                entry.navigace.domu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instatnce = null;
        FC.clearChildInstatnce();
    }

    //region Automatické odhlášení po určitém čase, po návratu z pozadí nebo při zamčení zařízení

    private long autoOdhlaseniPause = 0L;
    @Override
    protected void onStart() {
        super.onStart();
        // The timer starts only for positive values; zero and the lock-screen value -1 do not
        // start it.
        if(entry.getAutoOdhlaseni() > 0)
            AutoOdhlaseni.startLogoutTimer(entry.getAutoOdhlaseni(), this, this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        if(entry.getAutoOdhlaseni() > 0)
            AutoOdhlaseni.startLogoutTimer(entry.getAutoOdhlaseni(), this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        int autoOdhlaseniTime = entry.getAutoOdhlaseni();
        // Stores the moment the app went to the background, in milliseconds like the timeout
        // (the device's interval clock, which a change of the wall-clock time does not move).
        if(entry.isPrihlasen() && autoOdhlaseniTime > 0)
            autoOdhlaseniPause = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onResume(){
        super.onResume();
        int autoOdhlaseniTime = entry.getAutoOdhlaseni();
        if(entry.isPrihlasen() && autoOdhlaseniTime > 0) {
            // Logs out if the time in the background reached the limit (both in milliseconds).
            if(autoOdhlaseniPause > 0 && (autoOdhlaseniPause + autoOdhlaseniTime) <= SystemClock.elapsedRealtime())
                entry.odhlaseni();
        }
        // Reset on every resume so an older pause time cannot trigger a later logout.
        autoOdhlaseniPause = 0;
    }

    /**
     * Sledování zapnutí a vypnutí displeje kvůli odhlášení uživatele.
     */
    public class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                try {
                    String typEvent = intent.getAction();
                    if(typEvent != null) {
                        if (typEvent.equals(Intent.ACTION_SCREEN_OFF)) {
                            // The value -1 means logout on screen lock, apart from the timed
                            // logout.
                            if(entry.getAutoOdhlaseni() == -1) { // Pokud je nastaveno -1, tak se při uzamčení odhlásí
                                if(entry.isPrihlasen()){
                                    entry.odhlaseni();
                                }
                            }
                        }else if(typEvent.equals(Intent.ACTION_SCREEN_ON)) {
                            // When the screen comes on without a logged-in user, the app goes to
                            // the login screen, except when the asset inventory screen is showing.
                            if (!entry.isPrihlasen()) {
                                // Na kontrolu jakým zobrazuji menu ve fragmentu uživatel. V případě že je to majetkový inventaru, tak uživatel
                                // potom nebude odhlášen
                                NavController elementNavi = entry.navigace.getNavController();
                                if (elementNavi != null && elementNavi.getCurrentDestination() != null) {
                                    if (elementNavi.getCurrentDestination().getId() != R.id.nav_majetek_inventura)
                                        entry.navigace.odhlaseni();
                                } else {
                                    entry.navigace.odhlaseni();
                                }
                            }
                        }
                    }
                }catch (Exception ignored){

                }
            }

        }
    }
    //endregion

    //region onNewIntent - pokud se kleklne na notifikace, tak se aplikace spusti a přesměruje v CB na určitou stránku (id fragmentu a notifikace)
     /**
     * Skok na aplikaci když je spuštěná a je zobrazeno oznámení které je kliknuto
     * - po kliknutí na oznámení se spuští Main Activity a ukončí se notifikace
     * - podle ida se pak nastaví novigace na ida fregmentu
     * @param intent - Co posílám při aktivaci intentu
    */
    @Override
    protected void onNewIntent(Intent intent) {
        // Proaktualizace formy
        if (intent == null)
            return;

        super.onNewIntent(intent);

        // -1 means the intent did not come from a notification.
        int extraNotifiID = intent.getIntExtra("notifiID", -1);
        if(extraNotifiID > -1)
            Notifikace.close(getInstance(), extraNotifiID);  // Pro kliknuté oznámení ho s notifikace smaže

        int typ = intent.getIntExtra("notifiIDTyp", -1);
        if(typ > -1 && getEntry() != null){
            String idReg = getEntry().registraceGetID();
            String extraNotifiIDReg = intent.getStringExtra("notifiIDReg");
            // Without a registration in the intent, the stored one is used, so no logout happens.
            if(extraNotifiIDReg == null)
                extraNotifiIDReg = idReg;

            // Pokud je odlišná registrace s uloženou v db, tak se nastaví z notifikace
            // databáze a provede se odhlášení
            if(!extraNotifiIDReg.equals(idReg)) {
                getEntry().registraceSetID(extraNotifiIDReg);
                if(getEntry().isPrihlasen())
                    getEntry().odhlaseni();
                else
                    getEntry().navigace.odhlaseni();
            }

            // 100 opens packaging requests. 110 to 130 opens help requests and passes the type
            // through Entry.PRENOS_KLIC. 150 opens issued orders with the to-sign filter. A
            // logged-out user only gets the target saved for after login.
            if(typ == 100){
                if(getEntry().isPrihlasen())
                    getEntry().navigace.navigovat(getString(R.string.menu_vyroba_pozadavky_na_obaly));
                else
                    getEntry().navigace.setIdPosledniNavigace(getString(R.string.menu_vyroba_pozadavky_na_obaly));
            }else if(typ >= 110 && typ <= 130) {
                Entry.PRENOS_KLIC = "" + typ;
                if(getEntry().isPrihlasen())
                    getEntry().navigace.navigovat(getString(R.string.menu_vyroba_pozadavky_pomoc));
                else
                    getEntry().navigace.setIdPosledniNavigace(getString(R.string.menu_vyroba_pozadavky_pomoc));
            }else if(typ == 150){
                getEntry().setPref("objdvydvychfiltr", getString(R.string.menu_k_podpisu));
                if(getEntry().isPrihlasen())
                    getEntry().navigace.navigovat(getString(R.string.menu_objednavky_vydane));
                else
                    getEntry().navigace.setIdPosledniNavigace(getString(R.string.menu_objednavky_vydane));
            }
        }
    }
    //endregion

    //region what is done if user is logout
    @Override
    public void doLogout() {
        if(entry.isPrihlasen())
            getInstance().runOnUiThread(() -> entry.odhlaseni());
    }
    //endregion

    //region Android Permission
    /**
     * Pro verz api 29 a starší, kde je separátní oprávnění na zázma a zápis do souborového systému
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The version check is run again only on API 29 and older, after the first result of this
        // request is granted.
        if(Build.VERSION.SDK_INT <= 29) {
            if (requestCode == ANDROID_PPRAVA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                entry.aplikceKontrolaNoveVerze(false);
            }
        }
    }

    /**
     * Žádost o android oprávnění podle verze Androidu (fotoaparát, úložiště, notifikace)
     */
    public static void setAndroidPravaVse() {
        // On API 29 and older, a missing read permission triggers a request for camera and write
        // storage.
        if(Build.VERSION.SDK_INT <= 29) { // Android 10 a starší, včetně přístupu do úložiště
            // The check reads READ_EXTERNAL_STORAGE but the request asks for
            // WRITE_EXTERNAL_STORAGE.
            if (ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getInstance(), new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, ANDROID_PPRAVA);
            }
        }else if(Build.VERSION.SDK_INT < 33){ // Android 11 - 12L
            if (ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getInstance(), new String[]{Manifest.permission.CAMERA}, ANDROID_PPRAVA);
            }
        }else{ // Android 13 a vyšší
            // From API 33, notification posting needs its own runtime permission.
            if (ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getInstance(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(getInstance(), new String[]{Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS}, ANDROID_PPRAVA);
            }
        }
    }
    //endregion

    //region Notifikace - Pravidelné stahování notifikací a jejich zobrazení

    /**
     * Pro kontrolu a stahovaní notifikací ze serveru
     *
     * Pro: Při změně nebo důleždité zprávy
     * Proti: Mobilní data a baterie
     */
    public static final String workManagerName = "ENTRYMobileNotify";
    private void nastaveniWorkManageru() {
        Constraints.Builder constraintBuilder = new Constraints.Builder();
        constraintBuilder.setRequiresBatteryNotLow(false);  // Stahovat i při vybité baterii
        constraintBuilder.setRequiredNetworkType(NetworkType.CONNECTED); // Stahovat jen v případě, když připojení
        constraintBuilder.setRequiresCharging(false);
        constraintBuilder.setRequiresDeviceIdle(false); // Nevyžaduje nečinné zařízení
        // Objekt constraint - Vlastnosti pro WorkManager
        Constraints constraints = constraintBuilder.build();

        // Fifteen minutes is the shortest period WorkManager allows for periodic work.
        PeriodicWorkRequest.Builder periodicWorkBuilder = new PeriodicWorkRequest.Builder(NotifyWorker.class, 15, TimeUnit.MINUTES);
        periodicWorkBuilder.setConstraints(constraints);
        // Vytvoření periodického požadavku
        PeriodicWorkRequest updateWorkRequest = periodicWorkBuilder.build();
        WorkManager workManager = WorkManager.getInstance(getApplication());
        // Zařazení jedinečné periodické práce
        workManager.enqueueUniquePeriodicWork(workManagerName, ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE, updateWorkRequest);
    }

    /**
     * Nastavení notifikací, alarmu a kategorií notifikací (pro Android 8 a vyšší).
     * V případě že je povolené doručování notifikací a alarm není nastaven, dojde k nastavení alarmu.
     * Pokud nejsou povolené notifikace, ale alarm je nastaven, dojde ke zrušení alarmu v OS.
     */
    private void nastavitAlarm(){
        // Pokud interval notifikací ještě není nastaven, nastaví se výchozí hodnota
        int intervalNotifiInt = Entry.getPrefInt(Objects.requireNonNull(Entry.getSharePref(getApplicationContext())), "oznameni_interval", -1);
        if(intervalNotifiInt == -1)
            Entry.setPref(Objects.requireNonNull(Entry.getSharePref(getApplicationContext())), "oznameni_interval", "5");

        Boolean alarmNastaven = Entry.getPrefBollStr(Entry.getSharePref(getApplicationContext()), "alarm_nastaven", null);
        if(NotifikaceAlarm.povoleniNotifikace(Entry.getSharePref(getBaseContext()))){
            // The alarm and the worker are set up only when notifications are allowed and the flag
            // is false or missing.
            if(alarmNastaven == null || !alarmNastaven){
                Entry.setPrefBoll(Entry.getSharePref(getApplicationContext()), "alarm_nastaven", true);
                // Alarmu k periodickému kontrole nových notifikací na serveru
                Alarm alarm = new Alarm();
                alarm.setAlarm(getApplicationContext());

                nastaveniWorkManageru();
            }
        }else if((alarmNastaven == null || alarmNastaven) ) {
            Entry.setPrefBoll(Entry.getSharePref(getApplicationContext()), "alarm_nastaven", false);
            // Zrušení alarmu v OS
            Alarm alarm = new Alarm();
            alarm.cancelAlarm(getApplicationContext());
        }

        // Vytvoření kategorií notifikací pro Android 8 a vyšší
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            for (Integer idNazvuNastaveni : NotifikaceAlarm.getNotifiList().keySet()){
                // A category is created only when a string resource named nastav_oznameni_ plus
                // the id exists and is not empty.
                String textKategorie =  FC.getStringName(getInstance(), "nastav_oznameni_" + idNazvuNastaveni, "");
                if(!textKategorie.equals(""))
                    Notifikace.vytvoritKategoriiNotifikace(getInstance(), "notifikace_entry_" + idNazvuNastaveni, textKategorie);
            }
        }
    }
    //endregion

    /**
     * Oprava nastavení aplikace:
     *  - klíče nastavení notifikací uložené v SharePref jako String se smažou a uloží znovu jako Boolean (true).
     *  Po provedené opravě se zobrazí upozornění.
     */

    private void appOprava(){
        boolean success = false;

        try {
            SharedPreferences sharedPreferences = Entry.getSharePref(getApplicationContext());
            if(sharedPreferences != null){
                Map<String,?> keys = sharedPreferences.getAll();
                String klice = "";

                Map<Integer, Notifikace.NotifikaceModel> listNoti = NotifikaceAlarm.getNotifiList();
                for (Notifikace.NotifikaceModel noti : listNoti.values()){
                    klice = noti.getIdNastaveni();
                    Object data = keys.get(klice);
                    // Only String values are converted; each such setting is stored again as true
                    // whatever text it had, and missing or Boolean values stay as they are.
                    if(data instanceof String){
                        Entry.removePref(sharedPreferences, klice);
                        Entry.setPref(sharedPreferences, klice, true);
                        success = true;
                    }
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
            // Při chybě se upozornění na opravu nezobrazí
            success = false;
        }finally {
            // The ten-second notice appears only if at least one key was converted and no
            // exception occurred.
            if(success)
                Alert.snackbar(getString(R.string.oprava_nastaveni_aplikace), 10000);
        }
    }
}
