/*
 * Holds the app's shared state: the JSON client, two SQL handles, the navigation view, the
 * prihlasen fields, a preference store and a list of module entries built once. The constructor
 * gets the store, fills the module list, sets the two folder paths under Downloads and loads the
 * saved structure version. SQLStruct then brings the tables behind QMain up to its target version
 * and saves that version back into the same store, so the next Entry starts from it. PravaModel
 * carries four flags for one module, and the static preference helpers reach the store without an
 * Entry.
 */
package com.example.entrymobile.HJ;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.example.entrymobile.R;
import com.example.entrymobile.nastaveni.Nastaveni;
import com.google.android.material.navigation.NavigationView;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.AutoComplete;
import com.hj.commonlib.HJ.BarCode;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.EncryptedPreferenceManager;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SQLRes;
import com.hj.commonlib.HJ.SkenKamera;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entry
{

    /**
     * Filled only in the constructor, one entry per add call and in that order; the reference is
     * final, but the list itself is still changed in place.
     */
    final private ArrayList<ModulModel> listModulu = new ArrayList<>();                             // seznam a vlastnosti všech modulů

    /**
     * Non-static inner class, so every instance is tied to an Entry object, as at the majetek
     * entry in the constructor; all four flags start false.
     */
    public class PravaModel                                                                         // prava k modulu
    {
        private boolean zobrazit = false;
        private boolean upravit = false;
        private boolean zapsat = false;
        private boolean smazat = false;

        public PravaModel()
        {
        }

        /**
         * Delegates to set, so both constructors leave the fields in a state that set alone could
         * produce.
         */
        public PravaModel(final boolean zobrazit, final boolean upravit, final boolean zapsat, final boolean smazat)
        {
            set(zobrazit, upravit, zapsat, smazat);
        }

        /**
         * Overwrites all four flags in one call and none keeps its old value, so a caller changing
         * one flag must pass the current values of the other three.
         */
        public void set(final boolean zobrazit, final boolean upravit, final boolean zapsat, final boolean smazat)
        {
            this.zobrazit = zobrazit;
            this.upravit = upravit;
            this.zapsat = zapsat;
            this.smazat = smazat;
        }

        /**
         * Puts the flags back to the all-false state of the no-argument constructor; being
         * private, it is reachable from PravaModel and from the enclosing Entry, since Java lets
         * an outer class use an inner class's private members.
         */
        private void reset()
        {
            zobrazit = false;
            upravit = false;
            zapsat = false;
            smazat = false;
        }

        public boolean getZobrazit()
        {
            return zobrazit;
        }

        public boolean getUpravit()
        {
            return upravit;
        }

        public boolean getZapsat()
        {
            return zapsat;
        }

        public boolean getSmazat()
        {
            return smazat;
        }
    }

    // systemove promene
    public static String PRENOS_KLIC = "";                                                          // prenos objektu v promene

    /**
     * Not passed in; the constructor takes it from jsKlient.
     */
    private Context context = null;
    private JSONKlient jsKlient = null;
    private SQL QMain = null;
    private SQL QExt = null;
    private NavigationView navView = null;
    private View viewPrihlaseni = null;
    /**
     * Holds NULA only until the constructor's last step replaces it with the value saved under the
     * "strucVersion" key.
     */
    private Numeric strucVersion = Numeric.NULA;
    private Boolean prihlasen = false;                                                              // uzivatelska promena
    private String prihlasen_uzivatel = "";
    private String prihlasen_cele_jmeno = "";
    private String prihlasen_zavod = "";
    /**
     * Assigned once from getSharePref; that method returns null when EncryptedPreferenceManager
     * throws, and prefs then stays null for the life of this object.
     */
    private final SharedPreferences prefs;                                                          // sdilene promene - konstanta
    public final Prava prava = new Prava();                                                         // trida info o pravech
    public final Navigace navigace = new Navigace();
    /**
     * Both folder paths are set in the constructor and end with a slash, so a file name can be
     * appended directly.
     */
    private String aplikaceDir = "";
    private String dokumentyDir = "";


    /**
     * jsKlient must be non-null, because its getContext is called at once; the preference store is
     * fetched before the module entries and the later preference reads, and the saved structure
     * version is read last.
     */
    public Entry(JSONKlient jsKlient, SQL QMain, SQL QExt, NavigationView navView)
    {
        this.jsKlient = jsKlient;
        this.context = jsKlient.getContext();
        this.QMain = QMain;
        this.QExt = QExt;
        this.navView = navView;
        // Runs before the module entries and the preference reads further down this constructor,
        // which all come after it.
        prefs = getSharePref(this.context);                                                         // inicializace sdilenych promenych

        // Each entry passes three ids, a code string and two texts; the first and third ids are
        // the same menu item in every entry that has one.
        listModulu.add(new ModulModel(R.id.nav_adresar_firmy, R.id.nav_adresar, R.id.nav_adresar_firmy, "20000501", getString(R.string.menu_adresar_firmy), getString(R.string.menu_adresar_firmy)));
        listModulu.add(new ModulModel(R.id.nav_pracovnici, R.id.nav_evidence, R.id.nav_pracovnici, "20000600", getString(R.string.menu_pracovnici), getString(R.string.menu_pracovnici)));
        // Passes 0 for all three ids where the neighbouring entries pass R.id values; the code and
        // both texts are still filled.
        listModulu.add(new ModulModel(0, 0, 0, "20000601", getString(R.string.menu_pracovnici_oopp), getString(R.string.menu_pracovnici_oopp)));
        listModulu.add(new ModulModel(R.id.nav_oopp_pozadavky, R.id.nav_evidence, R.id.nav_oopp_pozadavky, "20000602", getString(R.string.menu_oopp_pozadavky), getString(R.string.menu_oopp_pozadavky)));
        listModulu.add(new ModulModel(R.id.nav_oopp_suplik, R.id.nav_evidence, R.id.nav_oopp_suplik, "20000603", getString(R.string.menu_oopp_suplik), getString(R.string.menu_oopp_suplik)));
        listModulu.add(new ModulModel(R.id.nav_crm_prilezitosti, R.id.nav_crm, R.id.nav_crm_prilezitosti, "20000101", getString(R.string.menu_crm_prilezitosti), getString(R.string.menu_crm_prilezitosti)));
        listModulu.add(new ModulModel(R.id.nav_crm_realizace_prodeju, R.id.nav_crm, R.id.nav_crm_realizace_prodeju, "20000102", getString(R.string.menu_crm_realizace_prodeju), getString(R.string.menu_crm_realizace_prodeju)));
        listModulu.add(new ModulModel(R.id.nav_manazer_prubezne_vysledky, R.id.nav_manazer, R.id.nav_manazer_prubezne_vysledky, "20000401", getString(R.string.menu_manazer_prubezne_vysledky), getString(R.string.menu_manazer_prubezne_vysledky)));
        listModulu.add(new ModulModel(R.id.nav_manazer_nakladny_vynosy, R.id.nav_manazer, R.id.nav_manazer_nakladny_vynosy, "20000402", getString(R.string.menu_manazer_nakladny_vynosy), getString(R.string.menu_manazer_nakladny_vynosy)));
        listModulu.add(new ModulModel(R.id.nav_manazer_prodej_dle_odberatelu, R.id.nav_manazer, R.id.nav_manazer_prodej_dle_odberatelu, "20000403", getString(R.string.menu_manazer_prodej_dle_odberatelu), getString(R.string.menu_manazer_prodej_dle_odberatelu)));
        listModulu.add(new ModulModel(R.id.nav_manazer_nakup_dle_dodavatelu, R.id.nav_manazer, R.id.nav_manazer_nakup_dle_dodavatelu, "20000404", getString(R.string.menu_manazer_nakup_dle_dodavatelu), getString(R.string.menu_manazer_nakup_dle_dodavatelu)));
        listModulu.add(new ModulModel(R.id.nav_manazer_top_polozky, R.id.nav_manazer, R.id.nav_manazer_top_polozky, "20000405", getString(R.string.menu_manazer_top_polozky), getString(R.string.menu_manazer_top_polozky)));
        listModulu.add(new ModulModel(R.id.nav_manazer_pohledavky_po_splatnosti, R.id.nav_manazer, R.id.nav_manazer_pohledavky_po_splatnosti, "20000406", getString(R.string.menu_manazer_pohledavky_po_splatnosti), getString(R.string.menu_manazer_pohledavky_po_splatnosti)));
        listModulu.add(new ModulModel(R.id.nav_manazer_zavazky_po_splatnosti, R.id.nav_manazer, R.id.nav_manazer_zavazky_po_splatnosti, "20000407", getString(R.string.menu_manazer_zavazky_po_splatnosti), getString(R.string.menu_manazer_zavazky_po_splatnosti)));
        listModulu.add(new ModulModel(R.id.nav_manazer_objednavky_dosle, R.id.nav_manazer, R.id.nav_manazer_objednavky_dosle, "20000410", getString(R.string.menu_manazer_objednavky_dosle_graf), getString(R.string.menu_manazer_objednavky_dosle_graf)));
        listModulu.add(new ModulModel(R.id.nav_manazer_nevykryte_objednavky_dosle, R.id.nav_manazer, R.id.nav_manazer_nevykryte_objednavky_dosle, "20000408", getString(R.string.menu_manazer_nevykryte_objednavky_dosle), getString(R.string.menu_manazer_nevykryte_objednavky_dosle)));
        listModulu.add(new ModulModel(R.id.nav_manazer_kurzovni_listek, R.id.nav_manazer, R.id.nav_manazer_kurzovni_listek, "20000409", getString(R.string.menu_manazer_kurzovni_listek), getString(R.string.menu_manazer_kurzovni_listek)));
        listModulu.add(new ModulModel(R.id.nav_sklad_stav_zasob, R.id.nav_sklad, R.id.nav_sklad_stav_zasob, "20000201", getString(R.string.menu_sklad_stav_zasob), getString(R.string.menu_sklad_stav_zasob)));
        listModulu.add(new ModulModel(R.id.nav_sklad_vyrobkove_normy, R.id.nav_sklad, R.id.nav_sklad_vyrobkove_normy, "20000201", getString(R.string.menu_sklad_vyrobkove_normy), getString(R.string.menu_sklad_vyrobkove_normy)));
        // Uses the two-argument ModulModel constructor, with only a code and a text and no ids.
        listModulu.add(new ModulModel("20000202", getString(R.string.pravo_zobrazit_ceny_prodejni)));
        listModulu.add(new ModulModel(R.id.nav_vyroba_pozadavky_obaly, R.id.nav_vyroba, R.id.nav_vyroba_pozadavky_obaly, "20000303", getString(R.string.menu_vyroba_pozadavky_na_obaly), getString(R.string.menu_vyroba_pozadavky_na_obaly)));
        listModulu.add(new ModulModel(R.id.nav_vyroba_pozadavky_pomoc, R.id.nav_vyroba, R.id.nav_vyroba_pozadavky_pomoc, "20000304", getString(R.string.menu_vyroba_pozadavky_pomoc), getString(R.string.menu_vyroba_pozadavky_pomoc)));
        // From here the last text argument is a separate _popis string rather than the menu string
        // passed twice.
        listModulu.add(new ModulModel(R.id.nav_vyroba_stav_umisteni, R.id.nav_vyroba, R.id.nav_vyroba_stav_umisteni, "20000301", getString(R.string.menu_vyroba_stav_umisteni), getString(R.string.vyroba_stav_umisteni_popis)));
        listModulu.add(new ModulModel(R.id.nav_vyroba_zmena_umisteni, R.id.nav_vyroba, R.id.nav_vyroba_zmena_umisteni, "20000302", getString(R.string.menu_vyroba_zmena_umisteni), getString(R.string.vyroba_zmena_umisteni_popis)));
        listModulu.add(new ModulModel(R.id.nav_vyroba_pripravek_priradit, R.id.nav_vyroba, R.id.nav_vyroba_pripravek_priradit, "20000305", getString(R.string.menu_vyroba_pripravek_priradit), getString(R.string.vyroba_pripravek_priradit_popis)));
        listModulu.add(new ModulModel(R.id.nav_vyroba_vzhledova_kontrola, R.id.nav_vyroba, R.id.nav_vyroba_vzhledova_kontrola, "20000306", getString(R.string.menu_vyroba_vzhledova_kontrola2), getString(R.string.vyroba_vzhledova_kontrola_popis)));
        listModulu.add(new ModulModel(R.id.nav_objednavky_vydane, R.id.nav_nakup, R.id.nav_objednavky_vydane, "20000701", getString(R.string.menu_objednavky_vydane), getString(R.string.menu_objednavky_vydane)));
        listModulu.add(new ModulModel(0, 0, 0, "20000702", getString(R.string.menu_objednavky_vydane_podpis), getString(R.string.menu_objednavky_vydane_podpis)));
        // Short-circuit: when registraceGetID() returns an empty string the flag is true and no
        // preference is read; otherwise it is the result of getPrefBollean for
        // "majetek_inventura_pravo", whose second argument is true exactly when getPref finds
        // "prihlasen_posledni_uzivatel" empty.
        boolean majetekPravo = registraceGetID().isEmpty() || getPrefBollean("majetek_inventura_pravo", getPref("prihlasen_posledni_uzivatel", "").isEmpty());
        // The only entry using the overload that takes a PravaModel and a boolean, and the only
        // one passing 0 as the second id with real first and third ids; majetekPravo becomes its
        // first flag and the other three are false.
        listModulu.add(new ModulModel(R.id.nav_majetek_inventura, 0, R.id.nav_majetek_inventura, "20000801", new PravaModel(majetekPravo, false, false, false), false, getString(R.string.menu_majetek_inventura), getString(R.string.menu_majetek_inventura)));
        // Concatenating the File with a String uses the File's path text, so aplikaceDir is the
        // Downloads path followed by /entry/, and dokumentyDir is its dokumenty subfolder.
        aplikaceDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/entry/";
        dokumentyDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/entry/dokumenty/";
        navigace.menuStav(false);
        setAplikaceVerze();
        // When nothing was saved yet, the default "0" is passed to FC.getNumeric.
        strucVersion = FC.getNumeric(getPref("strucVersion", "0"));
    }

    public JSONKlient getJsKlient()
    {
        return jsKlient;
    }

    public NavigationView getNavView()
    {
        return navView;
    }

    /**
     * Replaces the view given to the constructor; later getNavView calls return the new one.
     */
    public void setNavView(final NavigationView navView)
    {
        this.navView = navView;
    }

    public Numeric getStrucVersion()
    {
        return strucVersion;
    }

    /**
     * Persists the value in string form under "strucVersion", the same key the constructor reads,
     * so the version survives into the next Entry.
     */
    public void setStrucVersion(final Numeric strucVersion)
    {
        this.strucVersion = strucVersion;
        setPref("strucVersion", strucVersion.getStr());
    }

    /**
     * Each table step follows one pattern: when mensi holds for the saved version against that
     * table's threshold, the table is dropped, and CREATE TABLE IF NOT EXISTS then builds it
     * again; a kept table is left as is, apart from any ALTER steps. The target 5.4 is saved only
     * by the last statement, so if a step throws out of this method, the saved version stays old
     * and the next call repeats every step.
     */
    public void SQLStruct()     // struktura SQL
    {
        // Raise this whenever a table step below is added or changed, because every later
        // comparison starts from the value saved at the end.
        final Numeric verze = new Numeric("5.4");
        new ArrayList<>();
        Log.i("SQLStruct", "Verze lokalni databaze  " + getStrucVersion().getStr() + ", verze struktury " + verze.getStr());

        // nastav         nastaveni
        if (getStrucVersion().mensi(new Numeric("2.2")))
        {
            QMain.execute("DROP TABLE IF EXISTS nastav");
            Log.i("SQLStruct", "Tabulka odstranena  nastav");
        }
        // Runs on every call; it builds the table only when it is missing, which includes right
        // after the drop above.
        QMain.execute("CREATE TABLE IF NOT EXISTS nastav ( uzivatel varchar(50) NOT NULL,nazev varchar(50) NOT NULL,registrace varchar(100) NOT NULL,hodnota TEXT,PRIMARY KEY (uzivatel, nazev, registrace))");

        // regzar     registrace zarizeni
        if (getStrucVersion().mensi(new Numeric("1.6")))
        {
            // The drop branch and the ALTER branch exclude each other: a dropped table is rebuilt
            // by the CREATE below with every column already listed, so the ALTERs only run on a
            // kept table.
            QMain.execute("DROP TABLE IF EXISTS regzar");
            Log.i("SQLStruct", "Tabulka odstranena  regzar");
        } else
        {
            if (getStrucVersion().mensi(new Numeric("2.4")))
            {
                try
                {
                    // If this ALTER throws, for example because the column already exists, the
                    // exception is ignored and the steps go on; existing rows get 'A' in the new
                    // column.
                    QMain.execute("ALTER TABLE regzar ADD COLUMN interni_certifikat varchar(1) default 'A'");
                } catch (Exception e){}
            }
            if (getStrucVersion().mensi(new Numeric("5.1")))
            {
                try
                {
                    QMain.execute("ALTER TABLE regzar ADD COLUMN entry_db varchar(50) default ''");
                } catch (Exception e){}
            }
        }
        // This column list must stay in step with the ALTERs above, since a newly built table gets
        // its columns only from this statement.
        QMain.execute("CREATE TABLE IF NOT EXISTS regzar (nazev varchar(20),server_url varchar(255),server_port int(11),server_uzivatel varchar(50),server_heslo varchar(50),zarizeni_id varchar(255),zarizeni_nazev varchar(50),entry_uzivatel varchar(50),entry_heslo TEXT,entry_db varchar(50),interni_certifikat varchar(1),PRIMARY KEY (nazev))");

        // regzaru    registrace zarizeni - uzivatele
        if (getStrucVersion().mensi(new Numeric("1.7")))
        {
            QMain.execute("DROP TABLE IF EXISTS regzaru");
            Log.i("SQLStruct", "Tabulka odstranena  regzaru");
        }
        QMain.execute("CREATE TABLE IF NOT EXISTS regzaru (entry_uzivatel varchar(50),nazev varchar(20),PRIMARY KEY (entry_uzivatel, nazev))");

        // formhod, cilem je mit hodnotu formulare, hodnotu pole, popis
        if (getStrucVersion().mensi(new Numeric("2.3")))
        {
            QMain.execute("DROP TABLE IF EXISTS formhod");
            Log.i("SQLStruct", "Tabulka odstranena  formhod");
        }
        QMain.execute("CREATE TABLE IF NOT EXISTS formhod (formular varchar(50),nazev_pole varchar(50),hodnota_pole varchar(255),popis_pole TEXT,PRIMARY KEY (formular, nazev_pole, hodnota_pole))");

        // TABULKA NOTIFIKACI
        if (getStrucVersion().mensi(new Numeric("4.3")))
        {
            QMain.execute("DROP TABLE IF EXISTS notifikace");
            Log.i("SQLStruct", "Tabulka odstranena  notifikace");
        }
        // UNIQUE on id_registrace, typ and klic stops two rows from sharing that triple, while id
        // is filled by AUTOINCREMENT.
        QMain.execute("CREATE TABLE IF NOT EXISTS notifikace (id INTEGER PRIMARY KEY AUTOINCREMENT,id_registrace varchar(100),typ INTEGER,klic varchar(100),platnost DATETIME,UNIQUE(id_registrace, typ, klic))");

        // TABULKA offdoklpformy
        if (getStrucVersion().mensi(new Numeric("3.6")))
        {
            QMain.execute("DROP TABLE IF EXISTS offdoklpformy");
            Log.i("SQLStruct", "Tabulka odstranena  offdoklpformy");
        } else
        {
            // Example: if mensi holds against 3.8 and 3.9 but not against 3.6 or 3.7, the table is
            // kept, the 3.7 block is skipped, and poznamka_pripravy and nasled_umisteni are added.
            if (getStrucVersion().mensi(new Numeric("3.7")))
            {
                try
                {
                    QMain.execute("ALTER TABLE offdoklpformy ADD COLUMN hmotnost numeric(18,4)");
                    QMain.execute("ALTER TABLE offdoklpformy ADD COLUMN vcetne_vlast_temp_hadice varchar(1)");
                    QMain.execute("ALTER TABLE offdoklpformy ADD COLUMN spec_upinani_formy varchar(1)");
                } catch (Exception e) {}
            }

            if (getStrucVersion().mensi(new Numeric("3.8")))
            {
                try
                {
                    QMain.execute("ALTER TABLE offdoklpformy ADD COLUMN poznamka_pripravy TEXT");
                } catch (Exception e) {}
            }

            if (getStrucVersion().mensi(new Numeric("3.9")))
            {
                try
                {
                    QMain.execute("ALTER TABLE offdoklpformy ADD COLUMN nasled_umisteni varchar(20)");
                } catch (Exception e) {}
            }
        }
        // Lists every column added by the ALTER blocks above, so a rebuilt table and an upgraded
        // one end with the same columns.
        QMain.execute("CREATE TABLE IF NOT EXISTS offdoklpformy (doklad INTEGER PRIMARY KEY,datum DATETIME,poznamka_odeslani TEXT,duvod TEXT,d_kod_firmy varchar(10),d_nazev_1r varchar(50),d_nazev_2r varchar(50),d_ulice varchar(50),d_mesto varchar(50),d_psc varchar(10),d_stat varchar(3),d_e_mail varchar(200),d_telefon_1 varchar(20),d_telefon_2 varchar(20),p_kod_firmy varchar(10),p_nazev_1r varchar(50),p_nazev_2r varchar(50),p_ulice varchar(50),p_mesto varchar(50),p_psc varchar(10),p_stat varchar(3),p_e_mail varchar(200),p_telefon_1 varchar(20),p_telefon_2 varchar(20),kod_formy varchar(25),popis_formy varchar(100),ustrojena varchar(1),poznamka_pripravy TEXT,vcetne_vlast_temp_hadice varchar(1),spec_upinani_formy varchar(1),mnozstvi numeric(18,4),hmotnost numeric(18,4),nasled_umisteni varchar(20),umisteni varchar(20),popis_umisteni varchar(100),sys_cas DATETIME)");

        // TABULKA invmajetek
        if (getStrucVersion().mensi(new Numeric("4.6")))
        {
            QMain.execute("DROP TABLE IF EXISTS invmajetek");
            Log.i("SQLStruct", "Tabulka odstranena  invmajetek");
        }
        // invmajetek, invpracoviste and invmajetekstavy have no ALTER path, so a change to any of
        // them goes through a new threshold that drops and rebuilds the table, and its rows are
        // lost.
        QMain.execute("CREATE TABLE IF NOT EXISTS invmajetek (id_registrace varchar(100),typ varchar(10),inv_cislo INTEGER,nazev varchar(60),carovy_kod varchar(15),pracoviste varchar(20),odpovedna_osoba varchar(100),puv_stav INTEGER,PRIMARY KEY (id_registrace, typ, inv_cislo))");

        // TABULKA invpracoviste
        if (getStrucVersion().mensi(new Numeric("4.4")))
        {
            QMain.execute("DROP TABLE IF EXISTS invpracoviste");
            Log.i("SQLStruct", "Tabulka odstranena  invpracoviste");
        }
        QMain.execute("CREATE TABLE IF NOT EXISTS invpracoviste (id_registrace varchar(100),pracoviste varchar(20),nazev varchar(40),identifikace varchar(10),PRIMARY KEY (id_registrace, pracoviste))");

        // TABULKA invmajetekstavy
        if (getStrucVersion().mensi(new Numeric("4.8")))
        {
            QMain.execute("DROP TABLE IF EXISTS invmajetekstavy");
            Log.i("SQLStruct", "Tabulka odstranena  invmajetekstavy");
        }
        QMain.execute("CREATE TABLE IF NOT EXISTS invmajetekstavy (id_registrace varchar(100),typ varchar(10),inv_cislo INTEGER,stav INTEGER,nove_pracoviste varchar(20),ulozeno varchar(1),PRIMARY KEY (id_registrace, typ, inv_cislo))");

        // dat zde vždy verzi SQL
        setStrucVersion(verze);
    }

    /**
     * Writes through this object's prefs, so it needs getSharePref to have returned a store in the
     * constructor.
     */
    public Boolean setPref(String klic, String hodnota)                                             // zápis konfiguračního nastavení do PREF
    {
        return setPref(prefs, klic, hodnota);
    }

    /**
     * Static so code without an Entry can reach the same store; any exception from
     * EncryptedPreferenceManager is caught and becomes a null return, which the caller must check.
     */
    public static SharedPreferences getSharePref(Context context)                                    // načtení konfiguračního nastavení z PREF
    {
        try
        {
            return EncryptedPreferenceManager.getSharedPreferences(context);
        } catch (Exception e)
        {
            return null;
        }
    }

    /**
     * prefs must be non-null, since edit is called on it at once; putString replaces a value
     * already under the key, and commit writes synchronously and returns true only when the change
     * was stored.
     */
    public static Boolean setPref(SharedPreferences prefs, String klic, String hodnota)             // zápis konfiguračního nastavení do PREF
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(klic, hodnota);
        return (editor.commit());
    }

    /**
     * Same commit pattern as setPref; removing a key that is absent still commits and returns the
     * commit result.
     */
    public static Boolean removePref(SharedPreferences prefs, String klic)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(klic);
        return (editor.commit());
    }

/*
 * Central helper for the app, bundling typed SharedPreferences access, per-user settings and
 * form-history values in the local QMain tables, module lists for navigation, and the
 * device-registration dialog. The static preference helpers take an explicit SharedPreferences,
 * and each instance overload forwards to them with the held prefs. Database methods build SQL text
 * with single quotes doubled inside literals, log failures and return a fallback instead of
 * throwing. The registration dialog reads an existing regzar row, validates the input, configures
 * jsKlient and only then starts the registrace task. The QR popup either fills the dialog from a
 * scan or generates a code from it.
 */

    /**
     * Writes with commit(), which blocks until the value is stored and returns whether the write
     * succeeded, unlike apply().
     */
    public static Boolean setPref(@NonNull SharedPreferences prefs, @NonNull String nazev, int hodnota){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(nazev, hodnota);
        return editor.commit();
    }
    public Boolean setPref(@NonNull String nazev, int hodnota){ return setPref(prefs, nazev, hodnota); }

    public static Boolean setPref(@NonNull SharedPreferences prefs, @NonNull String nazev, Long hodnota){
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(nazev, hodnota);
        return editor.commit();
    }
    public Boolean setPref(@NonNull String nazev, Long hodnota){ return setPref(prefs, nazev, hodnota); }

    public static Boolean setPref(@NonNull SharedPreferences prefs, @NonNull String nazev, boolean hodnota) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(nazev, hodnota);
        return editor.commit();
    }
    public Boolean setPref(@NonNull String nazev, boolean hodnota){ return setPref(prefs, nazev, hodnota); }

    /**
     * Stores the flag as text "A" or "N" rather than as a boolean, so it must be read back with
     * getPrefBollStr; getPrefBollean on such a key would hit a type mismatch and fall back to its
     * default.
     */
    public static Boolean setPrefBoll(@NonNull SharedPreferences prefs, @NonNull String nazev, boolean hodnota){
        return setPref(prefs, nazev, hodnota ? "A":"N");
    }
    public Boolean setPrefBoll(@NonNull String nazev, boolean hodnota){ return setPrefBoll(prefs, nazev, hodnota); }

    /**
     * A stored value of another type makes getString throw a ClassCastException; it is caught here
     * and the default is returned.
     */
    public static String getPref(@NonNull SharedPreferences prefs, @NonNull String nazev, String aDefault) {
        try{ return prefs.getString(nazev, aDefault); }catch(Exception e){ e.printStackTrace(); return aDefault; }
    }
    /**
     * Unlike the static overload, this calls getString directly, so a non-string value under the
     * key throws to the caller.
     */
    public String getPref(@NonNull String nazev, String aDefault){ return prefs.getString(nazev, aDefault); }

    /**
     * Reads the key whatever type it was saved as, checking the raw map first. Example: stored
     * Float 2.6 gives 3, Boolean true gives 1. A missing key yields null, matches no instanceof,
     * and falls to the string path with the default turned into text, e.g. 5 becomes "5".
     */
    public static int getPrefInt(@NonNull SharedPreferences prefs, @NonNull String nazev, int aDefault) {
        Map<String,?> prefsMap = prefs.getAll();
        if(prefsMap.get(nazev) instanceof Integer) return prefs.getInt(nazev, aDefault);
        // A long outside int range is cut by the cast, not clamped.
        if(prefsMap.get(nazev) instanceof Long) return (int)(prefs.getLong(nazev, aDefault));
        if(prefsMap.get(nazev) instanceof Float) return Math.round(prefs.getFloat(nazev, aDefault));
        if(prefsMap.get(nazev) instanceof Boolean) return prefs.getBoolean(nazev, false) ? 1:0;

        return FC.getInt(getPref(prefs, nazev, "" + aDefault));
    }
    public int getPrefInt(@NonNull String nazev, int aDefault){ return getPrefInt(prefs, nazev, aDefault); }

    public static Long getPrefLong(@NonNull SharedPreferences prefs, @NonNull String nazev, Long aDefault){
        try{ return prefs.getLong(nazev, aDefault); }catch(Exception e){ e.printStackTrace(); return aDefault; }
    }
    public Long getPrefLong(@NonNull String nazev, Long aDefault){ return getPrefLong(prefs, nazev, aDefault); }

    /**
     * The default is passed through as its string form, so the result is always parsed by
     * FC.getNumeric, even when the key is absent.
     */
    public static Numeric getPrefNumeric(@NonNull SharedPreferences prefs, @NonNull String nazev, Numeric aDefault) {
        return  FC.getNumeric(getPref(prefs, nazev, aDefault.getStr()));
    }
    public Numeric getPrefNumeric(@NonNull String nazev, Numeric aDefault){ return getPrefNumeric(prefs, nazev, aDefault); }

    public static Boolean getPrefBollean(@NonNull SharedPreferences prefs, @NonNull String nazev, Boolean aDefault){
        try{ return prefs.getBoolean(nazev, aDefault); }catch(Exception e){ Log.e("ENTRY", "getPrefBollean:", e); return aDefault; }
    }
    public Boolean getPrefBollean(@NonNull String nazev, Boolean aDefault){
        return getPrefBollean(prefs, nazev, aDefault);
    }
    public static Boolean getPrefBollStr(@NonNull SharedPreferences prefs, @NonNull String nazev, Boolean aDefault){
        // A null default asks getString for null, and a null string returns the default unchanged.
        // Otherwise the default becomes "A" or "N" first, so an absent key is parsed the same way
        // as a stored value.
        try{ String str = prefs.getString(nazev, aDefault == null ? null : aDefault ? "A":"N"); return str != null ? FC.getBool(str):aDefault; }catch(Exception e){ Log.e("ENTRY", "getPrefBollStr:", e); return aDefault; }
    }
    public Boolean getPrefBollStr(@NonNull String nazev, Boolean aDefault){
        return getPrefBollStr(prefs, nazev, aDefault);
    }

    public void setAplikaceVerze(String ver) { setPref("aplikaceVerze", ver); }
    /**
     * Writes the currently stored version back, which persists "0" when no version has been saved
     * yet.
     */
    private void setAplikaceVerze() { setAplikaceVerze(getAplikaceVerze()); };

    public Boolean isAndroidPravaUloziste() {
        // Do Androidu 10 (Q) vcetne je potreba pravo ke cteni uloziste
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q ? ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED : true;
    }


    public ArrayList<ModulModel> getListModulu(){ return listModulu; }
    /**
     * Length counts every module plus three fixed entries, but only navigation modules are
     * written. Example: two modules, one of them navigation, gives length 5: home, login, offline
     * documents, that module's menu id, and one slot left at 0.
     */
    public int[] getListModuluId() {
        int[] list = new int[2 + 1 + listModulu.size()];

        list[0] = R.id.nav_domu;
        list[1] = R.id.nav_prihlaseni;
        list[2] = R.id.nav_doklady_off;
        int i = 2;
        for(ModulModel m : listModulu) {
            // i starts at 2, so the pre-increment writes the first module at index 3.
            if(m.isNavigace()) list[++i] = m.getIdMenu();
        }

        return list;
    }

    public String getDokumentyDir(){ return dokumentyDir; }

    public String getAplikaceVerze() { return getPref("aplikaceVerze", "0"); }
    public void aplikceKontrolaNoveVerze(Boolean jen_kontrola) {
        // Kontrola nove verze aplikace a pripadna instalace
        if(isAndroidPravaUloziste()) {
            FC.slozkaVytvorit(aplikaceDir);
            // The stored version is sent as the current one. The download target and prefs are
            // handed on, and jen_kontrola is passed through unchanged.
            jsKlient.stahnoutAplikaci(getAplikaceVerze(), aplikaceDir + "install.apk", prefs, jen_kontrola);
        }
    }

    /**
     * Upsert keyed by user, name and registration: an existing row is updated, otherwise a new one
     * is inserted. A blank key skips the database and returns false. The true result means only
     * that the statement ran without an exception.
     */
    public Boolean setNastav(@NonNull String uzivatel, @NonNull String nazev, String hodnota, @NonNull String registrace) {
        try{
            if(FC.je(uzivatel) && FC.je(nazev) && FC.je(registrace)){
                SQLRes res = null;
                ArrayList<SQLRes.SQLDataModel> sqlPole = new ArrayList<>();
                // One WHERE clause is shared by the existence check and the UPDATE, so both
                // address exactly the same row set.
                String podminka = " WHERE (uzivatel='" + uzivatel.replace("'", "''") + "') AND (nazev='" + nazev.replace("'", "''") + "') AND (registrace='" + registrace.replace("'", "''") + "')";
                res = QMain.query("SELECT * FROM nastav" + podminka);
                SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("uzivatel", uzivatel));
                SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("nazev", nazev));
                SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("registrace", registrace));
                SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("hodnota", hodnota));
                if(res.next()) QMain.execute(("UPDATE nastav SET " + SQLRes.getSQLColUpdate(SQLRes.getSQLColDef(sqlPole)) + podminka));
                else QMain.execute(("INSERT INTO nastav " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(sqlPole))));
                return true;
            }
        }catch (Exception e){
            Log.e("setNastav", e.getMessage());
        }

        return false;
    }
    /**
     * Returns vychozi when any key is blank, no row matches, or the query throws.
     */
    public String getNastav(@NonNull String uzivatel, @NonNull String nazev, @NonNull String registrace, String vychozi) {
        try{
            if(FC.je(uzivatel) && FC.je(nazev) && FC.je(registrace)){
                SQLRes res = QMain.query("SELECT hodnota FROM nastav WHERE (uzivatel='" + uzivatel.replace("'", "''") + "') AND (nazev='" + nazev.replace("'", "''") + "') AND (registrace='" + registrace.replace("'", "''") + "')");
                if(res.next()) return res.getNameStr("hodnota", vychozi);
            }
        }catch (Exception e){
            Log.e("getNastav", e.getMessage());
        }

        return vychozi;
    }

    /**
     * A blank modul returns an empty list without querying; nazev is passed as given.
     */
    public ArrayList<Form.FormNastav> formNastavPole(@NonNull String modul, @NonNull String nazev) {
        ArrayList<Form.FormNastav> list = new ArrayList<Form.FormNastav>();

        try {
            if(FC.je(modul)) {
                SQLRes res = QExt.query("/EMS/list/obecny", new Uri.Builder().appendQueryParameter("modul", modul).appendQueryParameter("nazev", nazev));
                while (res.next()) {
                    String nazevN = res.getNameStr("nazev", ""), hodnotaN = res.getNameStr("hodnota", "");
                    list.add(new Form.FormNastav(nazevN, hodnotaN));
                    // When the SPECIAL_PRO_SANELA setting is true, four extra labelled entries are
                    // appended right after it, with labels from string resources.
                    if(nazevN.equals("SPECIAL_PRO_SANELA")) {
                        if(FC.getBool(hodnotaN)) {
                            list.add(new Form.FormNastav("__crm_subjek_dodavatel", getString(R.string.popis_odberatel_velkoobchod)));
                            list.add(new Form.FormNastav("__crm_subjek_dodavatel_kontakt", getString(R.string.popis_odberatel_velkoobchod) + " - " + getString(R.string.popis_kontakt).toLowerCase()));
                            list.add(new Form.FormNastav("__crm_typ_prilezitosti", getString(R.string.popis_poptavka)));
                            list.add(new Form.FormNastav("__crm_zastupce", getString(R.string.popis_resitel)));
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e("formNastavPole", e.getMessage());
        }

        return list;
    }
    /**
     * Records a value for a form field's suggestion history. It runs only when force is set or the
     * historie_naseptavat preference is on, and it inserts only if the exact form, field and value
     * triple is not stored yet. True means a new row was inserted; a duplicate, blank input or
     * disabled history gives false.
     */
    public Boolean formUlozitHodnotyPole(@NonNull String formular, @NonNull String nazevPole, @NonNull String hodnotaPole, @NonNull String popisPole, boolean force) {
        try{
            if(FC.je(formular) && FC.je(nazevPole) && FC.je(hodnotaPole)) {
                if(force ? true:getPrefBollean("historie_naseptavat", false)) {
                    SQLRes q = QMain.query("SELECT * FROM formhod WHERE (formular='" + formular.replace("'", "''") + "') AND (nazev_pole='" + nazevPole.replace("'", "''") + "') AND (hodnota_pole='" + hodnotaPole.replace("'", "''") + "')");
                    if (!q.next()) {
                        ArrayList<SQLRes.SQLDataModel> sqlPole = new ArrayList<>();
                        SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("formular", formular));
                        SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("nazev_pole", nazevPole));
                        SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("hodnota_pole", hodnotaPole));
                        SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("popis_pole", popisPole));
                        QMain.execute(("INSERT INTO formhod " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(sqlPole))));
                        return true;
                    }
                }
            }
        }catch (Exception e){
            Log.e("formUlozitHodnotyPole", e.getMessage());
        }

        return false;
    }
    /**
     * Non-forced form, so the historie_naseptavat preference decides.
     */
    public Boolean formUlozitHodnotyPole(@NonNull String formular, @NonNull String nazevPole, @NonNull String hodnotaPole, @NonNull String popisPole) {
        return formUlozitHodnotyPole(formular, nazevPole, hodnotaPole, popisPole, false);
    }
    // Ulozeni hodnoty z AutoCompleteTextView a jeji doplneni do naseptavace
    public Boolean formUlozitHodnotyPole(@NonNull String formular, @NonNull String nazevPole, @NonNull AutoCompleteTextView autotext) {
        try{
            String txt = Form.getText(autotext);
            Boolean stav = formUlozitHodnotyPole(formular, nazevPole, txt, "");
            if(stav) {
                // An adapter of another class makes this cast throw; the exception is caught and
                // false is returned.
                AutoComplete a = (AutoComplete)autotext.getAdapter();
                if(a != null) a.addData(txt);
            }

            return stav;
        }catch (Exception e){
            Log.e("formUlozitHodnotyPole", e.getMessage());
        }

        return false;
    }
    // Varianta pro vicero hodnot - puvodni hodnoty pole se nahradi
    public Boolean formUlozitHodnotyPole(@NonNull String formular, @NonNull String nazevPole, @NonNull JSONArray hodnotyPole) {
        try{
            if(FC.je(formular) && FC.je(nazevPole) && hodnotyPole != null) {
                // Every stored value for this form field is deleted before the array is inserted,
                // so the array replaces the whole set.
                QMain.execute("DELETE FROM formhod WHERE (formular='" + formular.replace("'", "''") + "') AND (nazev_pole='" + nazevPole.replace("'", "''") + "')");

                for (int p = 0; p < hodnotyPole.length(); p++) {
                    JSONObject obj = hodnotyPole.getJSONObject(p);
                    if(obj != null) {
                        String hodnota = JSONKlient.getJSONString(obj, "hodnota", "");
                        // Entries with an empty or missing "hodnota" are skipped. There is no
                        // duplicate check here, so repeated values in the array are each inserted.
                        if(!hodnota.equals("")) {
                            ArrayList<SQLRes.SQLDataModel> sqlPole = new ArrayList<>();
                            SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("formular", formular));
                            SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("nazev_pole", nazevPole));
                            SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("hodnota_pole", hodnota));
                            SQLRes.SQLDataModel.set(sqlPole, new SQLRes.SQLDataModel("popis_pole", JSONKlient.getJSONString(obj, "popis", "")));
                            QMain.execute(("INSERT INTO formhod " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(sqlPole))));
                        }
                    }
                }
            }
        }catch (Exception e){
            Log.e("formUlozitHodnotyPole", e.getMessage());
        }

        return false;
    }
    public Boolean formSmazatHodnotyPole(@NonNull String formular, @NonNull String nazevPole, @NonNull String hodnotaPole) {
        try{
            if(FC.je(formular) && FC.je(nazevPole) && FC.je(hodnotaPole)) {
                // Removes only the row matching all three values; other values of the same field
                // stay.
                QMain.execute("DELETE FROM formhod WHERE (formular='" + formular.replace("'", "''") + "') AND (nazev_pole='" + nazevPole.replace("'", "''") + "') AND (hodnota_pole='" + hodnotaPole.replace("'", "''") + "')");
            }
        }catch (Exception e){
            Log.e("formSmazatHodnotyPole", e.getMessage());
        }

        return false;
    }

    public void setPrihlaseniView(View view){
        viewPrihlaseni = view;
    }
    public Boolean isPrihlasen(){ return prihlasen; }
    public String getPrihlasenUzivatel(){ return prihlasen_uzivatel; }
    public String getPrihlasenZavod(){ return prihlasen_zavod; }
    // Nastaveni je v minutach, vraci milisekundy
    public int getAutoOdhlaseni(){ int time = getPrefInt("auto_odhlaseni_time", 0); return time > 0 ? (time * 1000 * 60):time; }


    private String getString(final int resId) { return context.getString(resId); }

    /**
     * A blank ID opens an empty form prefilled with jsKlient's current server URL and port and the
     * default account. Otherwise the regzar row whose nazev equals ID is loaded, and if none
     * matches the defaults stay.
     */
    public void registraceDialog(final String ID) {
        try{
            String nazev = "", reg_server_url = jsKlient.getServerUrl(), server_uzivatel = "demo_user", server_heslo = "PASSWORD_PLACEHOLDER", zarizeni_id = "", zarizeni_nazev = "";
            int reg_server_port = jsKlient.getServerPort();
            boolean interni_certifikat = true;

            if(FC.je(ID)) {
                SQLRes res = QMain.query("SELECT * FROM regzar WHERE (nazev='" + ID.replace("'", "''") + "')");
                if (res.next()) {
                    nazev = res.getNameStr("nazev", "");
                    reg_server_url = res.getNameStr("server_url", "");
                    reg_server_port = res.getNameInteger("server_port");
                    server_uzivatel = res.getNameStr("server_uzivatel", "");
                    server_heslo = res.getNameStr("server_heslo", "");
                    zarizeni_id = res.getNameStr("zarizeni_id", "");
                    zarizeni_nazev = res.getNameStr("zarizeni_nazev", "");
                    // A stored row with no certificate flag counts as "A", the same as a new
                    // record.
                    interni_certifikat = FC.getBool(res.getNameStr("interni_certifikat", "A"));
                }
            }

            final Dialog dialog = new Dialog(context, R.style.CustomDialog);
            dialog.setContentView(R.layout.form_registrace);
            dialog.setTitle(R.string.registrace_zarizeni);

            final EditText etNazev = dialog.findViewById(R.id.pole_nazev);
            Form.maxLength(etNazev, 20);
            etNazev.setText(nazev);
            final EditText etServer = dialog.findViewById(R.id.pole_server_url);
            Form.maxLength(etServer, 255);
            etServer.setText(reg_server_url);
            final EditText etPort = dialog.findViewById(R.id.pole_server_port);
            // Prefixed with "" so the int is shown as text rather than being taken as a resource
            // id by setText.
            etPort.setText("" + reg_server_port);
            final EditText etServerUzivatel = dialog.findViewById(R.id.pole_server_uzivatel);
            Form.maxLength(etServerUzivatel, 50);
            etServerUzivatel.setText(server_uzivatel);
            final EditText etServerHeslo = dialog.findViewById(R.id.pole_server_heslo);
            etServerHeslo.setText(server_heslo);
            final Switch etInterniCertifikat = dialog.findViewById(R.id.pole_interni_certifikat);
            etInterniCertifikat.setChecked(interni_certifikat);
            final EditText etZarizeniNazev = dialog.findViewById(R.id.pole_zarizeni_nazev);
            Form.maxLength(etZarizeniNazev, 50);
            etZarizeniNazev.setText(zarizeni_nazev);
            final EditText etZarizeniId = dialog.findViewById(R.id.pole_zarizeni_id);
            Form.setText(etZarizeniId, zarizeni_id);
            Form.readOnly(etZarizeniId);
            LinearLayout poleZarizeniId = dialog.findViewById(R.id.box_zarizeni_id);
            // The device id stays in the form and is read back on submit, but its box is hidden
            // and the field is read-only.
            Form.hide(poleZarizeniId);

            Button buttonRegistrace = dialog.findViewById(R.id.button_registrace);
            buttonRegistrace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // These locals shadow the outer values, so everything submitted comes from the
                    // fields as edited.
                    String nazev = Form.getText(etNazev), reg_server_url = Form.getText(etServer), server_uzivatel = Form.getText(etServerUzivatel), server_heslo = Form.getText(etServerHeslo), zarizeni_id = Form.getText(etZarizeniId), zarizeni_nazev = Form.getText(etZarizeniNazev);
                    int reg_server_port = Form.getInt(etPort);
                    boolean interni_certifikat = etInterniCertifikat.isChecked();

                    // Validation order is name, server, device name; the first failure shows an
                    // alert, focuses that field and stops.
                    if(FC.neni(nazev)) {
                        Alert.show(jsKlient.getString(R.string.registrace_chybny_nazev_popis));
                        Form.focus(etNazev); return;
                    }
                    if(FC.neni(reg_server_url)) {
                        Alert.show(jsKlient.getString(R.string.registrace_chybny_server));
                        Form.focus(etServer); return;
                    }

                    if(FC.neni(zarizeni_nazev)) {
                        Alert.show(jsKlient.getString(R.string.registrace_chybny_nazev_zarizeni));
                        Form.focus(etZarizeniNazev); return;
                    }

                    // Looks for another record with the same name, excluding the one being edited.
                    // For a null ID, String.valueOf gives "null", so no real record is excluded.
                    SQLRes cRes = QMain.query("SELECT * FROM regzar WHERE (nazev!='" + String.valueOf(ID).replace("'", "''") + "') AND (nazev='" + nazev.replace("'", "''") + "')");
                    if(cRes.next()) {
                        Alert.show(jsKlient.getString(R.string.registrace_nazev_existuje));
                        Form.focus(etNazev); return;
                    }

                    if(reg_server_url.toLowerCase().indexOf("http") < 0) {
                        reg_server_url = "https://" + reg_server_url.trim();
                        Form.setText(etServer, reg_server_url);
                    }

                    // The client is reconfigured with the entered values before the registrace
                    // task is created and run with this dialog and the original ID.
                    jsKlient.nastavit(reg_server_url, reg_server_port, server_uzivatel, server_heslo, zarizeni_id, interni_certifikat);
                    new registrace(dialog, ID).execute();
                }
            });

            ImageButton buttonSmazat = dialog.findViewById(R.id.button_smazat);
            // Deleting is offered only for an existing record; a new one hides the button.
            if (FC.je(ID)) {
                buttonSmazat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final Confirm confirm = new Confirm(context);
                        confirm.yesClick(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The confirmation and the registration dialog are both closed
                                // before registraceSmazat runs.
                                confirm.close();
                                dialog.dismiss();
                                registraceSmazat(ID);
                            }
                        });
                        confirm.show(context.getString(R.string.opravdu_smazat));
                    }
                });
            } else buttonSmazat.setVisibility(View.GONE);

            final ImageButton buttonQRcode = dialog.findViewById(R.id.button_qrcode);
            final PopupMenu popupMenu = new PopupMenu(context, buttonQRcode);
            popupMenu.getMenu().add(getString(R.string.naskenovat_qrcode));
            popupMenu.getMenu().add(getString(R.string.vygenerovat_qrcode));
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    String text = item.getTitle().toString();
                    // Menu items carry no ids, so the choice is matched by comparing the title
                    // with the same string resources used to add the items.
                    if(text.equals(getString(R.string.naskenovat_qrcode))) {
                        SkenKamera skenKamera = new SkenKamera(context);
                        // The scan result is applied to this open dialog once the camera reports
                        // it.
                        skenKamera.setAkceRun(() -> registraceNastavZQRCode(dialog, skenKamera.getVysledek()));
                        skenKamera.show(getString(R.string.naskenovat_qrcode_nastaveni));
                    } else if (text.equals(getString(R.string.vygenerovat_qrcode))) {
                        registraceNastavDoQRCode(dialog);
                    }
                    // Returning false marks the click as not consumed.
                    return false;
                }
            });
            buttonQRcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { popupMenu.show(); }
            });

            Button buttonZavrit = dialog.findViewById(R.id.button_zavrit);
            buttonZavrit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { dialog.dismiss(); }
            });

            dialog.show();
        }catch (Exception e){
            // A failure while building the dialog is only logged, so the dialog may simply not
            // appear.
            Log.e("registraceDialog", e.getMessage());
        }
    }



/*
 * Keeps device registrations (server address, port, credentials, device id and name, certificate
 * flag) in the local tables regzar and regzaru, and uses them to set up the JSON client and the
 * login screen. Saving or selecting a registration stores its name as the default in preferences,
 * and registraceVychozi later reads that default back. Login, logout and the database-picker
 * dialog clear the rights object before starting their tasks. The picker either logs in with the
 * chosen database or, when there is no user, selects the database offline. Every step catches its
 * own exceptions, logs them and returns false instead of throwing.
 */

    /**
     * Quotes a value as an SQL string literal for the concatenated statements below;
     * String.valueOf turns a null argument into the text null, so null is quoted as 'null' rather
     * than failing.
     */
    private static String sqlText(String hodnota) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(hodnota));
    }

    /**
     * Reads the registration dialog and writes one regzar row, updating when nazevOriginal names
     * an existing row and inserting otherwise; returns true only if the SQL finished without an
     * exception.
     */
    public Boolean registraceUlozit(Dialog dialog, String nazevOriginal) {
        Boolean ret = false;

        try {
            EditText edtNazev = dialog.findViewById(R.id.pole_nazev);
            EditText edtServerUrl = dialog.findViewById(R.id.pole_server_url);
            EditText edtServerPort = dialog.findViewById(R.id.pole_server_port);
            EditText edtServerUsr = dialog.findViewById(R.id.pole_server_uzivatel);
            EditText edtServerPsw = dialog.findViewById(R.id.pole_server_heslo);
            EditText edtZarizeniNaz = dialog.findViewById(R.id.pole_zarizeni_nazev);
            EditText edtZarizeniID = dialog.findViewById(R.id.pole_zarizeni_id);
            Switch edtSecureCert = dialog.findViewById(R.id.pole_interni_certifikat);

            String nazev = Form.getText(edtNazev);
            String server_url = Form.getText(edtServerUrl);
            int server_port = Form.getInt(edtServerPort);
            String server_uzivatel = Form.getText(edtServerUsr);
            String server_heslo = Form.getText(edtServerPsw);
            String zarizeni_id = Form.getText(edtZarizeniID);
            String zarizeni_nazev = Form.getText(edtZarizeniNaz);
            Boolean interni_certifikat = edtSecureCert.isChecked();

            ArrayList<SQLRes.SQLDataModel> data = new ArrayList<>();
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("nazev", nazev));
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("server_url", server_url));
            // The port is stored as text, so a value of 8081 becomes the string "8081".
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("server_port", server_port + ""));
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("server_uzivatel", server_uzivatel));
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("server_heslo", server_heslo));
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("zarizeni_id", zarizeni_id));
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("zarizeni_nazev", zarizeni_nazev));
            // The certificate switch is stored as A or N; registraceVybrat reads it back with A as
            // the default.
            SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("interni_certifikat", interni_certifikat ? "A" : "N"));

            Boolean update = false;
            // Update is chosen only when FC.je accepts nazevOriginal and a row with that name
            // still exists; a new registration, or one deleted in the meantime, falls through to
            // INSERT.
            if (FC.je(nazevOriginal))
                update = QMain.query("SELECT * FROM regzar WHERE (nazev=" + sqlText(nazevOriginal) + ")").next();

            if (update) {
                QMain.execute("UPDATE regzar set " + SQLRes.getSQLColUpdate(SQLRes.getSQLColDef(data)) + " WHERE (nazev=" + sqlText(nazevOriginal) + ")");
                // A renamed registration keeps its notifications by moving id_registrace from the
                // old name to the new one, and the new name becomes the stored default.
                QMain.execute("UPDATE notifikace set id_registrace=" + sqlText(nazev) + " WHERE (id_registrace=" + sqlText(nazevOriginal) + ")");
                registraceSetID(nazev);
                ret = true;
            } else {
                QMain.execute("INSERT INTO regzar " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(data)));
                registraceSetID(nazev);
                ret = true;
            }

        } catch (Exception e) {
            Log.e("registraceUlozit", e.getMessage());
        }
        return ret;
    }

    /**
     * Stores login details on a registration, skipping null arguments so that a call passing only
     * db changes just entry_db. The password is encoded with FC.kodovatHeslo when sifrovatHeslo is
     * true and blanked when it is false. The call then makes sure regzaru has a row for the
     * registration and user pair, for the user autocomplete.
     */
    public Boolean registraceUlozitPrihlaseni(String idRegistrace, String uzivatel, String heslo, String db, Boolean sifrovatHeslo) {
        Boolean ret = false;

        try {
            if (FC.je(idRegistrace)) {
                ArrayList<SQLRes.SQLDataModel> data = new ArrayList<>();
                if (uzivatel != null)
                    SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("entry_uzivatel", uzivatel));
                if ((sifrovatHeslo != null) && (heslo != null))
                    SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("entry_heslo", sifrovatHeslo ? FC.kodovatHeslo(heslo) : ""));
                if (db != null)
                    SQLRes.SQLDataModel.set(data, new SQLRes.SQLDataModel("entry_db", db));
                QMain.execute("UPDATE regzar set " + SQLRes.getSQLColUpdate(SQLRes.getSQLColDef(data)) + " WHERE (nazev=" + sqlText(idRegistrace) + ")");
                // A null user skips the pair check and adds no regzaru row.
                Boolean exist = (uzivatel == null) || QMain.query("SELECT * FROM regzaru WHERE (nazev=" + sqlText(idRegistrace) + ") AND (entry_uzivatel=" + sqlText(uzivatel) + ")").next();
                if (!exist) {
                    ArrayList<SQLRes.SQLDataModel> dataU = new ArrayList<>();
                    SQLRes.SQLDataModel.set(dataU, new SQLRes.SQLDataModel("entry_uzivatel", uzivatel));
                    SQLRes.SQLDataModel.set(dataU, new SQLRes.SQLDataModel("nazev", idRegistrace));
                    QMain.execute("INSERT INTO regzaru " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(dataU)));
                }
                ret = true;
            }
        } catch (Exception e) {
            Log.e("registraceUlozit", e.getMessage());
        }
        return ret;
    }

    /**
     * Deletes the registration, its user rows and its notifications, then lets registraceVychozi
     * pick a registration that still exists.
     */
    public Boolean registraceSmazat(String nazev) {
        Boolean ret = false;
        try {
            QMain.execute("DELETE FROM regzar WHERE (nazev=" + sqlText(nazev) + ")");
            QMain.execute("DELETE FROM regzaru WHERE (nazev=" + sqlText(nazev) + ")");
            QMain.execute("DELETE FROM notifikace WHERE (id_registrace=" + sqlText(nazev) + ")");
            registraceVychozi();
            ret = true;
        } catch (Exception ex) {
            Log.e("registraceSmazat", ex.getMessage());
        }
        return ret;
    }

    /**
     * Loads registration nazev into the JSON client (URL, port, server login, device id,
     * certificate flag, database) and makes it the default. When a login view is attached, it
     * fills the user, decoded password and connection fields there. A missing row only moves focus
     * to the user field, and the call still returns true.
     */
    public Boolean registraceVybrat(String nazev) {
        Boolean ret = false;

        try {

            AutoCompleteTextView edtUzivatel = null;
            EditText edtHeslo = null;
            EditText edtSpojeni = null;
            CheckBox chbPamatovat = null;
            if (viewPrihlaseni != null) {
                edtUzivatel = viewPrihlaseni.findViewById(R.id.pole_uzivatel);
                edtHeslo = viewPrihlaseni.findViewById(R.id.pole_heslo);
                edtSpojeni = viewPrihlaseni.findViewById(R.id.pole_spojeni);
                chbPamatovat = viewPrihlaseni.findViewById(R.id.checkBox_pamatovat);
            }
            if (FC.je(nazev)) {
                SQLRes rsRegistrace = QMain.query("SELECT * FROM regzar WHERE (nazev=" + sqlText(nazev) + ")");
                if (rsRegistrace.next()) {
                    registraceSetID(rsRegistrace.getNameStr("nazev", ""));
                    jsKlient.nastavit(rsRegistrace.getNameStr("server_url", ""), rsRegistrace.getNameInteger("server_port"), rsRegistrace.getNameStr("server_uzivatel", ""), rsRegistrace.getNameStr("server_heslo", ""), rsRegistrace.getNameStr("zarizeni_id", ""), FC.getBool(rsRegistrace.getNameStr("interni_certifikat", "A")));
                    jsKlient.setPrihlasenDB(rsRegistrace.getNameStr("entry_db", ""));
                    if (viewPrihlaseni != null) {
                        if (edtUzivatel != null) {
                            Form.setText(edtUzivatel, rsRegistrace.getNameStr("entry_uzivatel", ""));
                            this.listAutoCompletePrihlaseniUzivatel(edtUzivatel, nazev);
                        }
                        if (edtHeslo != null)
                            Form.setText(edtHeslo, FC.dekodovatHeslo(rsRegistrace.getNameStr("entry_heslo", "")));
                        // If the password field passes FC.je, remember is ticked and focus jumps
                        // to the login button so one tap logs in; otherwise the user field gets
                        // focus.
                        if ((edtHeslo != null) && FC.je(edtHeslo)) {
                            if (chbPamatovat != null)
                                chbPamatovat.setChecked(true);
                            Form.focus(viewPrihlaseni.findViewById(R.id.button_prihlasit));
                        } else if (edtUzivatel != null)
                            Form.focus(edtUzivatel);
                        if (edtSpojeni != null)
                            Form.setText(edtSpojeni, nazev);
                    }
                } else {
                    if (edtUzivatel != null)
                        Form.focus(edtUzivatel);
                }
            }
            ret = true;
        } catch (Exception e) {
            Log.e("registraceUlozit", e.getMessage());
        }
        return ret;
    }

    /**
     * Selects the stored default registration if its row still exists; otherwise it takes the
     * alphabetically first one. Returns false when the table is empty or a query fails.
     */
    public Boolean registraceVychozi() {
        Boolean ret = false;

        try {
            SQLRes rsRegistrace;
            String nazev = registraceGetID();
            if (FC.je(nazev)) {
                rsRegistrace = QMain.query("SELECT * FROM regzar WHERE (nazev=" + sqlText(nazev) + ")");
                if (rsRegistrace.next())
                    return this.registraceVybrat(rsRegistrace.getNameStr("nazev", ""));
            }
            rsRegistrace = QMain.query("SELECT * FROM regzar ORDER BY nazev ASC LIMIT 1");
            if (rsRegistrace.next())
                return this.registraceVybrat(rsRegistrace.getNameStr("nazev", ""));
        } catch (Exception e) {
            Log.e("registraceVychozi", e.getMessage());
        }
        return ret;
    }

    public String registraceGetID() {
        return getPref("reg_vychozi", "");
    }

    /**
     * Combines the registration name with the selected database, for example reg1 and db2 give
     * reg1|db2, and an empty database gives reg1 alone.
     */
    public String registraceGetIDDB() {
        return registraceGetID() + (!getVyberDB().isEmpty() ? "|" + getVyberDB() : "");
    }

    public void registraceSetID(String nazev) {
        setPref("reg_vychozi", nazev);
    }

    /**
     * Fills the dialog from QR text in the form NAME#x&ADR#x&PORT#x&USR#x&PSW#x&, the same layout
     * registraceNastavDoQRCode produces; a missing PORT falls back to 8081.
     */
    private void registraceNastavZQRCode(Dialog dialog, String dataQRCode) {
        try {
            if (FC.je(dataQRCode)) {
                EditText edtNazev = dialog.findViewById(R.id.pole_nazev);
                EditText edtServerUrl = dialog.findViewById(R.id.pole_server_url);
                EditText edtServerPort = dialog.findViewById(R.id.pole_server_port);
                EditText edtServerUsr = dialog.findViewById(R.id.pole_server_uzivatel);
                EditText edtServerPsw = dialog.findViewById(R.id.pole_server_heslo);

                Form.setText(edtNazev, FC.najitText(dataQRCode, "NAME#", "&", ""));
                Form.setText(edtServerUrl, FC.najitText(dataQRCode, "ADR#", "&", ""));
                Form.setText(edtServerPort, FC.najitText(dataQRCode, "PORT#", "&", "8081"));
                Form.setText(edtServerUsr, FC.najitText(dataQRCode, "USR#", "&", ""));
                Form.setText(edtServerPsw, FC.najitText(dataQRCode, "PSW#", "&", ""));

                // nastavit focus
                Form.focus((EditText) dialog.findViewById(R.id.pole_zarizeni_nazev));

                Alert.toast(this.getString(R.string.nacteno));
            }

        } catch (Exception e) {
            Log.e("registraceZQRCode", e.getMessage());
        }
    }

    /**
     * Builds the same key#value& text from the current dialog fields and shows it as a QR code
     * dialog, password included.
     */
    private void registraceNastavDoQRCode(Dialog dialog) {
        try {
            EditText edtNazev = dialog.findViewById(R.id.pole_nazev);
            EditText edtServerUrl = dialog.findViewById(R.id.pole_server_url);
            EditText edtServerPort = dialog.findViewById(R.id.pole_server_port);
            EditText edtServerUsr = dialog.findViewById(R.id.pole_server_uzivatel);
            EditText edtServerPsw = dialog.findViewById(R.id.pole_server_heslo);

            String nazev = "NAME#" + Form.getText(edtNazev) + "&";
            nazev += "ADR#" + Form.getText(edtServerUrl) + "&";
            nazev += "PORT#" + Form.getText(edtServerPort) + "&";
            nazev += "USR#" + Form.getText(edtServerUsr) + "&";
            nazev += "PSW#" + Form.getText(edtServerPsw) + "&";

            BarCode barCode = new BarCode(context);
            barCode.genQRCodeDialog(nazev);

        } catch (Exception e) {
            Log.e("registraceZQRCode", e.getMessage());
        }
    }

    /**
     * Rights are cleared before the login task starts, so nothing granted to the previous user
     * survives into the new session.
     */
    public void prihlaseni(String uzivatel, String heslo, String db, Boolean pamatovat) {
        prava.reset();
        new prihlaseni(uzivatel, heslo, db, pamatovat).execute(new String[0]);
    }

    /**
     * Remember-database choice is saved per registration under key prihlaseni_vyber_db as A or N;
     * getPamatovatVyberDB treats any value other than A as false.
     */
    public void setPamatovatVyberDB(boolean pamatovat) {
        setNastav("*", "prihlaseni_vyber_db", pamatovat ? "A" : "N", registraceGetID());
    }

    public boolean getPamatovatVyberDB() {
        return getNastav("*", "prihlaseni_vyber_db", registraceGetID(), "N").equals("A");
    }

    public String getVyberDB() {
        return jsKlient.getPrihlasenDB();
    }

    /**
     * Shows a dialog listing the server databases for this device and user. Tapping one either
     * logs in with that database or, when uzivatel is empty, selects it offline and then runs run.
     * The dialog opens only after the list query succeeds. uzivatel must not be null.
     */
    public void prihlaseniVyberDB(Context context, String uzivatel, String heslo, Boolean pamatovat, Runnable run) {
        Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setContentView(R.layout.vyber_db_dialog);
        dialog.setTitle(getString(R.string.vyber_databaze));

        // stav přihlášení před výběrem, po výběru databáze se nastaví na true
        Boolean[] zachovatPrihlaseni = {isPrihlasen()};
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // zavření bez výběru databáze zruší nové přihlášení
                if (!zachovatPrihlaseni[0] && Entry.this.isPrihlasen())
                    Entry.this.odhlaseni();
            }
        });

        SwitchCompat swPamatovatVyber = dialog.findViewById(R.id.pamatovat_vyber);
        // In offline mode the switch is forced on and locked, so an offline choice is always
        // remembered.
        swPamatovatVyber.setChecked(getPamatovatVyberDB() || uzivatel.isEmpty());
        swPamatovatVyber.setEnabled(!uzivatel.isEmpty());

        RecyclerView lstDatabaze = dialog.findViewById(R.id.list);
        lstDatabaze.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(lstDatabaze,
                new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
                if (model != null) {
                    // The dialog is closed and the flag set before any request starts, so the
                    // following task runs without the dialog.
                    dialog.dismiss();
                    zachovatPrihlaseni[0] = true;
                    Entry.this.setPamatovatVyberDB(swPamatovatVyber.isChecked());
                    if (uzivatel.isEmpty()) {
                        // off-line výběr databáze bez přihlášení uživatele
                        Entry.this.QExt.queryTask("/EMS/seznamdb",
                                new Uri.Builder().appendQueryParameter("dvc", Entry.this.jsKlient.getZarizeniID())
                                        .appendQueryParameter("usr", "inventura").appendQueryParameter("dbid", model.getId()),
                                res -> {
                                    if (res.isOk()) {
                                        Entry.this.jsKlient.setPrihlasenDB(model.getId());
                                        Entry.this.registraceUlozitPrihlaseni(Entry.this.registraceGetID(), null, null, Entry.this.getVyberDB(), null);
                                    }
                                    // run is called whether or not the reply was successful.
                                    if (run != null)
                                        run.run();
                                }, new com.hj.commonlib.HJ.Progress(context));
                    } else
                        Entry.this.prihlaseni(uzivatel, heslo, model.getId(), pamatovat);
                }
            }

            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel model) {
            }
        }));

        // The list request uses * as the user when offline. Each result row becomes an item of id,
        // name and description, and the item id is later used as the database id.
        QExt.queryTask("/EMS/seznamdb",
                new Uri.Builder().appendQueryParameter("dvc", jsKlient.getZarizeniID())
                        .appendQueryParameter("usr", uzivatel.isEmpty() ? "*" : uzivatel),
                res -> {
                    if (res.isOk()) {
                        List<RecyclerAdapter.DataModel> list = new ArrayList<>();
                        while (res.next())
                            list.add(new RecyclerAdapter.DataModel(res.getNameStr("id", ""), res.getNameStr("nazev", ""), res.getNameStr("popis", "")));
                        RecyclerAdapter.setAdapter(lstDatabaze, R.layout.list_item_5, list);
                        dialog.show();
                    }
                }, new com.hj.commonlib.HJ.Progress(context));
    }

    public void prihlaseniVyberDB(Context context, String uzivatel, String heslo, Boolean pamatovat) {
        prihlaseniVyberDB(context, uzivatel, heslo, pamatovat, null);
    }

    /**
     * Offline variant: it passes an empty user and password, which disables remembering the login
     * and switches to the offline branch.
     */
    public void prihlaseniVyberDBOffLine(Context context, Runnable run) {
        prihlaseniVyberDB(context, "", "", null, run);
    }

    /**
     * Local login state and rights are cleared at once, before the logout task starts, so
     * isPrihlasen reports false immediately.
     */
    public void odhlaseni() {
        prihlasen = false;
        prihlasen_uzivatel = "";
        prihlasen_cele_jmeno = "";
        prava.reset();
        new odhlaseni(null).execute(new String[0]);
    }

    /**
     * Runs a production location move only for a logged-in user whose rights allow editing the
     * nav_vyroba_zmena_umisteni entry; otherwise it shows an access-denied alert. Both codes are
     * upper-cased, so kodu and koddo must not be null.
     */
    public void vyrobaZmenaUmisteni(View view, Boolean slouceniKP, String kodu, String koddo, String poznamka) {
        if (isPrihlasen() && prava.getMenu(R.id.nav_vyroba_zmena_umisteni).getUpravit())
            new vyrobaZmenaUmisteni(view, slouceniKP, kodu.toUpperCase(), koddo.toUpperCase(), poznamka).execute(new String[0]);
        else
            Alert.show(getString(R.string.nemate_povoleny_pristup));
    }

    /**
     * Same permission gate as above, but only the warehouse and warehouse-place codes are
     * upper-cased. The position codes are passed unchanged.
     */
    public void vyrobaZmenaUmisteni(View view, String kod_sklad, String kod_skladest, String kod_pozice_z, boolean slouceni_kp, String kod_pozice_do) {
        if (isPrihlasen() && prava.getMenu(R.id.nav_vyroba_zmena_umisteni).getUpravit())
            new vyrobaZmenaUmisteni(view, kod_sklad.toUpperCase(), kod_skladest.toUpperCase(), kod_pozice_z, slouceni_kp, kod_pozice_do).execute(new String[0]);
        else
            Alert.show(getString(R.string.nemate_povoleny_pristup));
    }


/*
 * Handles the server reply to a production placement change, and provides shared helpers that fill
 * selection dialogs, lists and fields from the local SQLite database. The result method reads the
 * SQLRes returned by the server. Depending on it, the method logs the user out, shows a picker of
 * found forms, reports success and copies the returned documents into the offline table
 * offdoklpformy, or starts follow-up dialogs that call vyrobaZmenaUmisteni again with extra
 * answers. The list helpers all read through QMain and pass RecyclerAdapter.DataModel items to a
 * ListDialog, which is given the target EditText and a Runnable to run afterwards. The context,
 * QMain and the permission object are shared by every method.
 */

  //------------
  //! - Výroba - změna umístění
  //------------

  //METODA: Výroba - Změna umístění formy - výsledek
  public void vyrobaZmenaUmisteniVysledek(final View v, SQLRes Q, String RegSkupina) {
    // Order matters: a logged-out status and an unreachable server are handled before the
    // permission check, so neither reaches the form views. Anything else without login or the menu
    // right for placement ends in the access-denied alert at the end.
    if (Q.getJSONRes().getStatus().isStatusOdhlasen()) {
      navigace.odhlaseni();
    } else if (Q.getJSONRes().getStatus().isServerNedostupny()) {
      Alert.show(getString(R.string.jsklient_chybne_spojeni));
    } else if (isPrihlasen() && prava.getMenu(R.id.nav_vyroba_zmena_umisteni).getZobrazit()) {
      // The view v must contain these placement-screen widgets; they are looked up on every call
      // rather than kept in fields.
      final EditText PUmisteni = (EditText) v.findViewById(R.id.pole_umisteni);
      final EditText PForma = (EditText) v.findViewById(R.id.pole_polozka);
      final TextView PopisNadpis = (TextView) v.findViewById(R.id.popis_nadpis);
      final TextView PopisVysledek = (TextView) v.findViewById(R.id.popis_vysledku);
      final ImageView ImageViewStatus = (ImageView) v.findViewById(R.id.imageViewStatus);

      Form.show(PopisNadpis);
      Form.show(PopisVysledek);
      Form.show(ImageViewStatus);

      //***Kontrola výsledku provedení
      //------------
      if (Q.isOk()) {
        //------------
        //*** Zobrazit vyhledané umístění ***
        if (Q.getGetStatus()==10) {
          final List<RecyclerAdapter.DataModel> objects = new ArrayList<>();

          while(Q.next()) {
            RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();
            item.setId(Q.getNameStr("prefix","")+Q.getNameStr("kod",""));
            item.setNazev(Q.getNameStr("prefix","")+Q.getNameStr("kod",""));
            item.setPopis(Q.getNameStr("popis",""));
            objects.add(item);
          }

          // With no rows nothing is opened and the labels keep the visibility set above. In the
          // picker the cancel button is hidden, and the back action clears the form field instead.
          if (objects.size()>0) {
            ListDialog dialog = listHodnotDialog(
                    getString(R.string.seznam_vyhledanych_forem),
                    PForma,
                    objects,
                    false,
                    null);

            Form.hide(dialog.getZrusit());
            dialog.setRunZpet(new Runnable(){
              public void run() {
                Form.setText(PForma,"");
              }
            });

            // While the user picks, the header is reset to the neutral placement title in black
            // and the status icon is hidden, with the OK icon preloaded for the next result.
            PopisNadpis.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
            PopisVysledek.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
            Form.setText(PopisNadpis, getString(R.string.vyroba_zmena_umisteni));
            Form.setText(PopisVysledek,"");
            Form.hide(ImageViewStatus);
            ImageViewStatus.setImageResource(R.drawable.ic_ok_24dp);
          }
        } else {
          //*** Výsledek provedení
          Boolean Provedeno = Q.getJSONRes().getDataInfo1().toLowerCase().contains("změna provedena") || Q.getJSONRes().getDataInfo1().toLowerCase().contains("umístění smazáno");

          if (Provedeno) {
            PopisNadpis.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
            PopisVysledek.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
            ImageViewStatus.setImageResource(R.drawable.ic_ok_24dp);
          } else {
            PopisNadpis.setTextColor(ContextCompat.getColor(v.getContext(), R.color.smazat));
            PopisVysledek.setTextColor(ContextCompat.getColor(v.getContext(), R.color.smazat));
            ImageViewStatus.setImageResource(R.drawable.ic_error_24dp);
          }

          PopisNadpis.setText(Q.getJSONRes().getDataInfo1());
          Alert.toast(Q.getJSONRes().getDataInfo1());

          // Newlines in DataInfo2 are turned into <br> before HTML rendering, so multi-line server
          // details keep their line breaks.
          PopisVysledek.setText(FC.HTMLText(Q.getJSONRes().getDataInfo2().replace("\n","<br>")));

          // After success both inputs are cleared and focus returns to the placement field, so the
          // next entry can start at once. The returned rows are then stored offline.
          if (Provedeno) {
            Form.setText(PUmisteni, "");
            Form.setText(PForma, "");
            Form.focus(PUmisteni);

            //Uložit doklad do offline databáze
            vyrobaUmisteniUlozitOffDokladyFormy(Q);

          } else {
            //*** Zobrazit výběr
            if (Q.getJSONRes().getDataInfo1().toLowerCase().contains("výběr požadavku")) {
              new listZmenaFormyVyberPozadavkuDialog(v, Form.getText(PUmisteni), Form.getText(PForma), new Runnable() {
                @Override
                public void run() {
                  PopisNadpis.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
                  PopisVysledek.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
                  Form.setText(PopisNadpis, getString(R.string.vyroba_zmena_umisteni));
                  Form.setText(PopisVysledek,"");
                  Form.hide(ImageViewStatus);
                  ImageViewStatus.setImageResource(R.drawable.ic_ok_24dp);
                }
              }).execute();
            } else {
              // *** Dotaz - Ustrojení formy
              if (Q.getJSONRes().getDataInfo1().toLowerCase().contains("dotaz ustrojení")) {
                final Confirm confirm_1 = new Confirm(v.getContext());

                confirm_1.yesClick(view1 -> {
                  vyrobaZmenaUmisteni(v, Form.getText(PUmisteni), Form.getText(PForma), RegSkupina, true, "");
                  confirm_1.close();
                });

                confirm_1.noClick(view1 -> {
                  final Confirm confirm_2 = new Confirm(v.getContext());

                  confirm_2.getForm().setVisibility(View.VISIBLE);
                  confirm_2.getFormPolePopis().setVisibility(View.GONE);
                  // The second dialog reuses Confirm's form field as a two-line free-text input
                  // with its caption hidden.
                  Form.init(confirm_2.getFormPole());
                  confirm_2.getFormPole().setMaxLines(2);

                  confirm_2.yesText(getString(R.string.ulozit));
                  confirm_2.yesClick(view2 -> {
                    //*** Uložit důvod
                    //------------
                    String _Ustrojeno = Form.getText(confirm_2.getFormPole());

                    if (!_Ustrojeno.equals("")) {
                      vyrobaZmenaUmisteni(v, Form.getText(PUmisteni), Form.getText(PForma), RegSkupina, false, _Ustrojeno);

                      confirm_1.close();
                      confirm_2.close();
                    }
                  });

                  confirm_2.noText(getString(R.string.zpet));
                  confirm_2.show(getString(R.string.duvod_proc_neni_forma_ustrojena) + ":", getString(R.string.priprava_formy));
                });

                confirm_1.show(getString(R.string.dotaz_forma_ustrojena), getString(R.string.priprava_formy));
              }
            }
          }
        }

        //***Utlumit klávesnici
        //------------
        FC.zavritKlavesnici((Activity) context);
      } else {
        //*** Chyba provedení
        PopisNadpis.setTextColor(ContextCompat.getColor(v.getContext(), R.color.smazat));
        PopisNadpis.setText(getString(R.string.zmena_umisteni_neprovedena));
        PopisVysledek.setTextColor(ContextCompat.getColor(v.getContext(), R.color.smazat));
        PopisVysledek.setText(Q.getJSONRes().getStatus().getStatuscode() + " - " + Q.getJSONRes().getStatus().getMessage());
        ImageViewStatus.setImageResource(R.drawable.ic_error_24dp);

        Alert.toast(getString(R.string.zmena_umisteni_neprovedena));
      }
    } else {
      Alert.show(getString(R.string.nemate_povoleny_pristup));
    }
  }

  //FUNKCE: Výroba - Změna umístění - uložit doklad do offline SQLite databáze
  // -------------
  public void vyrobaUmisteniUlozitOffDokladyFormy(SQLRes Data) {
    // Nothing is written when the reply failed or has no rows.
    if (Data.isOk() && Data.getCount()>0) {
      String Doklad = "";

      // Entries whose sys_cas is older than 31 days are purged on every save, so the offline table
      // keeps only about a month of documents.
      QMain.queryUpdate("DELETE FROM offdoklpformy WHERE sys_cas<DATETIME('now', '-31 days')");

      // One local row is read only for its column list. The insert is built from the local table's
      // columns, not the reply's, so reply fields without a matching column are dropped and local
      // columns missing from the reply get an empty string.
      SQLRes InsertQ = QMain.query("SELECT * FROM offdoklpformy LIMIT 1");
      InsertQ.next();

      StringBuilder sb_insert_x = new StringBuilder();
      StringBuilder sb_values_x = new StringBuilder();
      String nazev_pole_x = "";

      // Rewinds the reply so every row is copied, wherever the cursor was left before.
      Data.reset();
      // Each loop pass overwrites this flag, so it ends up reflecting only the last row's insert.
      boolean success = false;

      while (Data.next()) {
        Doklad = Data.getNameStr("doklad","");

        //doklad bez čísla nelze uložit
        if (Doklad.equals("")) {
          Alert.snackbar(getString(R.string.zmena_umisteni_chyba_dokladu));
          return;
        }

        // The builders are reused across rows, so they are emptied before each row.
        sb_insert_x.setLength(0);
        sb_values_x.setLength(0);

        // y counts the columns appended so far and decides whether a comma separator is needed;
        // columns with an empty name are skipped and not counted.
        int y = 0;

        for (int p=0; p<InsertQ.getColumnCount(); p++) {
          nazev_pole_x = InsertQ.getColumnName(p);

          if (!nazev_pole_x.equals("")) {
            String sb_insert_txt_x = (y!=0 ? "," : "") + nazev_pole_x;

            // Single quotes are doubled so a value stays within its SQL string literal, e.g.
            // O'Neil becomes O''Neil.
            String data_x = Data.getNameStr(nazev_pole_x,"").replace("'", "''");

            sb_insert_x.append(sb_insert_txt_x);

            int index_pole_x = Data.getColumnIndex(nazev_pole_x);

            // sys_cas is never taken from the reply. It is stamped with the local time of the
            // save, which the 31-day purge above then compares.
            if (nazev_pole_x.equals("sys_cas")) {
              sb_values_x.append((y!=0 ? "," : "") + "datetime('now','localtime')");
            } else if (nazev_pole_x.equals("datum")) {
              sb_values_x.append((y!=0 ? "," : "") + "'" + data_x + "'");
            } else {

              // Numeric reply columns are stored as quoted text with the decimal point replaced by
              // a comma, e.g. 12.5 becomes '12,5'.
              if (Data.isNumber(index_pole_x)) {
                sb_values_x.append((y != 0 ? "," : "") + "'" + data_x.replace(".", ",") + "'");
              } else {
                sb_values_x.append((y != 0 ? "," : "") + "'" + data_x + "'");
              }
            }

            y++;
          }
        }

        // Deleting by the same doklad first means an earlier stored copy of the document is
        // replaced rather than duplicated.
        if (y!=0) {
          QMain.queryUpdate("DELETE FROM offdoklpformy WHERE doklad='" + Doklad.replace("'", "''") + "'");

          // A queryUpdate return value above zero counts as a successful insert.
          success = QMain.queryUpdate("INSERT INTO offdoklpformy (" + sb_insert_x.toString() + ") VALUES(" + sb_values_x.toString() + ")") > 0;
        }
      }

      if (success) {
        Alert.snackbar(getString(R.string.zmena_umisteni_doklad_ulozen));
      } else {
        Alert.snackbar(getString(R.string.zmena_umisteni_chyba_dokladu));
      }
    }
  }

  //FUNKCE: Zavřít aplikaci
  public static void zavritAplikaci(Activity activity){
    // finishAffinity closes this activity and those below it in the same task, then System.exit(0)
    // ends the process. With a null activity the process is still ended, and exceptions are only
    // logged.
    try {
      if (activity!=null) {
        activity.finishAffinity();
      }

      System.exit(0);
    } catch (Exception e) {
      Log.e("zavritAplikaci",e.getMessage());
    }
  }

  ///------------------------------------------------------------------------------------------------


  ///----------------------------------------------------------------------------------
  ///                   Metody
  ///----------------------------------------------------------------------------------

  //METODA - stáhnout dokument
  public void stahnoutDokument(String url, String soubor, View loading) {
    // The folder is created before downloading. The target path is a plain concatenation of
    // dokumentyDir and soubor, so any separator must already be part of dokumentyDir.
    FC.slozkaVytvorit(dokumentyDir);
    jsKlient.stahnoutDokument(url, dokumentyDir+soubor, loading);
  }

  //METODA: Asynchronní DIALOG
  public void listObecnyNacist(final String title, final String sql, final String from, final String column, final String actStepTxt, final String endStepTxt, final Runnable RunAfter) {
    // Every call creates and executes a new listObecnyNacist instance.
    new listObecnyNacist(title,sql,from,column,actStepTxt,endStepTxt,RunAfter).execute();
  }

  public void listObecnyNacist(final String title, final String sql, final String from, final String column, final Runnable RunAfter) {
    // The same load, with empty texts for the current and final step.
    new listObecnyNacist(title,sql,from,column,"","",RunAfter).execute();
  }

  //METODA: Asynchronní PopUp Dialog volby
  public void listFiltrNacist(String type, final PopupMenu popupMenu , Runnable RunAfter) {
    new listFiltrNacist(type, popupMenu, RunAfter).execute();
  }

  //METODA: Seznam připojení
  public void listRegistraceDialog(EditText Obsah, Runnable RunAfter, Runnable ErrorRunAfter) {
    try {
      // Each saved connection in regzar becomes an item titled by nazev. Its second value is
      // server_url with ":port" appended only when the port is positive, e.g. url x with port 8080
      // gives x:8080, and with port 0 just x.
      List<RecyclerAdapter.DataModel> objects = new ArrayList<>();
      String server_url = "";
      int port = 0;

      SQLRes Q_Reg = QMain.query("SELECT * FROM regzar ORDER BY nazev ASC");

      while (Q_Reg.next()) {
        server_url = Q_Reg.getNameStr("server_url","");
        port = Q_Reg.getNameInteger("server_port");

        RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel(Q_Reg.getNameStr("nazev",""),(port>0 ? server_url+":"+port : server_url));
        objects.add(item);
      }

      // The picker opens only when there is more than one connection. Exactly one leaves Obsah
      // untouched and runs neither callback; none runs ErrorRunAfter if it was given.
      if (objects.size()>1){
        ListDialog dialog = new ListDialog(context, getString(R.string.seznam_spojeni), Obsah, RunAfter);
        RecyclerAdapter.setAdapter(dialog.getList(),R.layout.list_item_3,objects);
        Form.hide(dialog.zrusit);
        dialog.zobrazit();
      } else if (objects.size()==0 && ErrorRunAfter != null) {
        ErrorRunAfter.run();
      }
    }catch (Exception e) {
      Log.e("listRegistraceDialog",e.getMessage());
    }
  }

  //METODA: Seznam uživatelů SQLite databáze - v případě přihlášení uživatele do aplikace
  public void listRegistraceUzivateleDialog(EditText Obsah , Runnable RunAfter) {
    try {
      //*** hledání ID registrace
      String Reg = registraceGetID();

      // Users are listed only when a registration id is found. The id is matched against nazev in
      // regzaru with its quotes doubled.
      if (FC.je(Reg)) {
        List<RecyclerAdapter.DataModel> objects = new ArrayList<>();

        SQLRes Q_Reg = QMain.query("SELECT * FROM regzaru WHERE (nazev='"+Reg.replace("'", "''")+"') ORDER BY nazev ASC");

        while (Q_Reg.next()) {
          RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel(Q_Reg.getNameStr("entry_uzivatel",""),"");
          objects.add(item);
        }

        // As with connections, the dialog appears only for two or more users, here with search
        // enabled; a single user leaves the field as it is.
        if (objects.size()>1){
          ListDialog dialog = new ListDialog(context, getString(R.string.uzivatele), Obsah, RunAfter);
          RecyclerAdapter.setAdapter(dialog.getList(),R.layout.list_item_3,objects);
          dialog.nastavitHledani();
          dialog.zobrazit();
        }
      }
    }catch (Exception e) {
      Log.e("listRegUzvDial",e.getMessage());
    }
  }

  //METODA: Výpis hodnot do DIALOGU pro výběr hodnot (např. typpracoviste)
  public ListDialog listHodnotDialog(final String _Title, final EditText _EditTextVysledek, final List<RecyclerAdapter.DataModel> _objektList, final boolean hromadnyVyber, final Runnable RunAfter) {
    // Returns the shown dialog, or null for a null list or any exception.
    try {
      if (_objektList != null){
        String[] hromadnaHodnota = null;

        // In bulk mode the field text is split on commas, and each item whose id equals a part
        // exactly is marked selected. For example "A,C" marks A and C but not B, and "A, C" would
        // not mark C. The marks are set on the caller's item objects.
        if (hromadnyVyber && _EditTextVysledek != null) {
          hromadnaHodnota = Form.getText(_EditTextVysledek).split(Pattern.quote(","));
        }

        // Without a target field the dialog is built on FC.getCurrentInstatnce() instead of the
        // field's context.
        ListDialog dialog = new ListDialog(_EditTextVysledek != null ? _EditTextVysledek.getContext() : FC.getCurrentInstatnce(), _Title, _EditTextVysledek, RunAfter);

        boolean maPopis = false;

        for(RecyclerAdapter.DataModel row : _objektList) {
          if (hromadnyVyber) {
            boolean prvekEksituje = false;

            if (hromadnaHodnota != null) {
              for(String hodnota : hromadnaHodnota) {
                if (hodnota.equals(row.getId())) {
                  prvekEksituje = true;
                  break;
                }
              }
            }

            row.setVyber(prvekEksituje);
          }

          // maPopis becomes true at the first item with a non-empty description. Outside bulk mode
          // the loop can stop there; bulk mode keeps going so that every item gets its selection
          // mark.
          if (!maPopis) {
            maPopis = !row.getPopis().equals("");

            if (maPopis && !hromadnyVyber) {
              break;
            }
          }

        }

        // One description anywhere is enough to pick list_item_1 for the whole list; with none,
        // list_item_3 is used.
        int dataLayout = maPopis ? R.layout.list_item_1 : R.layout.list_item_3;

        RecyclerAdapter adapter = RecyclerAdapter.setAdapter(dialog.getList(), dataLayout, _objektList);
        adapter.setHromadnyVyber(hromadnyVyber);
        // The same comma used to split the field is given to the adapter as its bulk-selection
        // separator.
        adapter.setHromadnyVyberOddelovac(",");
        dialog.nastavitHledani();
        dialog.zobrazit();

        return dialog;
      }
    }catch (Exception e) {
      Log.e("listHodnotDialog",e.getMessage());
    }

    return null;
  }

  //METODA: Výpis hodnot formulářových polí do DIALOGU pro výběr hodnot (např. typpracoviste)
  public ListDialog listFormHodnotDialog(String formular, String nazev_pole, final String _Title, final EditText _EditTextVysledek, final boolean hromadnyVyber, final Runnable RunAfter) {
    try {
      registraceGetID();

      // Without both a form name and a field name nothing is shown and null is returned.
      if (FC.je(formular) && FC.je(nazev_pole)) {
        //označení položek - je relevantní pouze pro hromadný výběr
        String[] hromadnaHodnota = null;

        if (hromadnyVyber && _EditTextVysledek != null) {
          hromadnaHodnota = Form.getText(_EditTextVysledek).split(Pattern.quote(","));
        }

        ListDialog dialog = new ListDialog(context, _Title, _EditTextVysledek, RunAfter);
        List<RecyclerAdapter.DataModel> objects = new ArrayList<>();
        String nazev = "";
        String popis = "";

        // Popis_prazdne stays true only while every description read so far is empty. It stops
        // updating after the first non-empty one, so list_item_3 is chosen only when no value has
        // a description.
        Boolean Popis_prazdne = true;

        // Only rows with a non-empty hodnota_pole are read, sorted by that value.
        SQLRes Q_Reg = QMain.query("SELECT * FROM formhod WHERE (formular='"+formular+"') AND (nazev_pole='"+nazev_pole+"') AND (hodnota_pole<>'') ORDER BY hodnota_pole ASC");

        while (Q_Reg.next()) {
          nazev = Q_Reg.getNameStr("hodnota_pole","");
          popis = Q_Reg.getNameStr("popis_pole","");

          if (Popis_prazdne) {
            Popis_prazdne = popis.equals("");
          }

          RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel(nazev,popis);

          if (hromadnyVyber) {
            boolean prvekEksituje = false;

            if (hromadnaHodnota != null) {
              for(String hodnota : hromadnaHodnota) {
                if (hodnota.equals(nazev)) {
                  prvekEksituje = true;
                  break;
                }
              }
            }

            item.setVyber(prvekEksituje);
          }

          // For the stat field each value gets a flag image named vlajka_ plus its lowercased
          // code, when such a drawable exists. It also gets a group: T for CZ, "-" for "-", and Z
          // for every other code. The filter below uses these groups.
          if (nazev_pole.equals("stat")){
            int flagDrawable = FC.getDrawableName(context, "vlajka_"+nazev.toLowerCase());
            if (flagDrawable > 0) {
              item.setImage_1(flagDrawable);
            }

            if (nazev.equals("CZ")) {
              item.setIdSkupiny("T");
            } else if (!nazev.equals("-")) {
              item.setIdSkupiny("Z");
            } else {
              item.setIdSkupiny("-");
            }
          }

          objects.add(item);
        }

        final int dataLayout = Popis_prazdne ? R.layout.list_item_3 : R.layout.list_item_1;

        RecyclerAdapter adapter = RecyclerAdapter.setAdapter(dialog.getList(),dataLayout,objects);
        adapter.setHromadnyVyber(hromadnyVyber);
        adapter.setHromadnyVyberOddelovac(",");
        dialog.nastavitHledani();
        dialog.zobrazit();

        if (nazev_pole.equals("stat")){
          // A one-element array lets the anonymous filter and the spinner listener share and
          // change the current group.
          final String[] skupinaHledani = {""};

          // While a group is chosen, items of other groups get setStop(true) and every item gets
          // setFound(false). With no group chosen, the adapter's own matching is left alone.
          adapter.setOnFilter(new RecyclerAdapter.OnItemFilter(){
            @Override
            public void onCompare(RecyclerAdapter.DataModel item, RecyclerAdapter.OnFilterResult result){
              if (!skupinaHledani[0].equals("")) {
                result.setStop(!item.getIdSkupiny().equals(skupinaHledani[0]));
                result.setFound(false);
              }
            }
          });

          dialog.zobrazitVyberFiltr(true);

          // The spinner order is no filter, domestic, foreign. The listener maps the chosen text
          // back to group "", T or Z.
          List<String> filtr = new ArrayList<String>();
          filtr.add(context.getString(R.string.zadny_filtr));
          filtr.add(context.getString(R.string.tuzemsko));
          filtr.add(context.getString(R.string.zahranici));

          Form.setSpinner(dialog.getVyberFiltr(), filtr);
          dialog.updateVyberFiltrPos();

          dialog.getVyberFiltr().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              // Comparing with the stored position makes re-selecting the active position do
              // nothing; only a real change refilters.
              if (adapter != null && dialog.getVyberFiltrPos()!=position) {
                dialog.setVyberFiltrPos(position);

                String hodnota = Form.getText(dialog.getVyberFiltr());

                if (hodnota.equals(context.getString(R.string.tuzemsko))){
                  skupinaHledani[0] = "T";
                } else if (hodnota.equals(context.getString(R.string.zahranici))){
                  skupinaHledani[0] = "Z";
                } else {
                  skupinaHledani[0] = "";
                }

                if (!skupinaHledani[0].equals("")) {
                  adapter.skupinaVidet(skupinaHledani[0], true, true, true);
                } else {
                  adapter.skupinaVidetVse(true, true);
                }
                // After the visible group changes, the select-all box is ticked and all items are
                // selected.
                dialog.vyber.setChecked(true);
                adapter.setVyberVse(true);
              }
            }

            public void onNothingSelected(AdapterView<?> parent) {
              //*** Nebylo vybráno nic
            }
          });
        }

        return dialog;
      }
    }catch (Exception e1) {
      Log.e("listFormHodnotDialog",e1.getMessage());
    }

    return null;
  }

  //METODA: Varianta bez hromadného výběru
  public ListDialog listFormHodnotDialog(String formular, String nazev_pole, final String _Title, final EditText _EditTextVysledek, final Runnable RunAfter) {
    // Single-choice form of the dialog, with bulk selection off.
    return listFormHodnotDialog(formular, nazev_pole, _Title, _EditTextVysledek, false, RunAfter);
  }

  //METODA: Výpis hodnot formulářových polí do Listu hodnot (např. typpracoviste)
  public List<String> listFormHodnotList(String formular, String nazev_pole, List<String> vyber) {
    // A null list is replaced by a new one. Otherwise values are appended to the caller's list,
    // which is returned even when the query fails.
    if (vyber==null) {
      vyber = new ArrayList<>();
    }

    String nazev = "";

    try {
      if (FC.je(formular) && FC.je(nazev_pole)) {
        SQLRes Q_Reg = QMain.query("SELECT * FROM formhod WHERE (formular='" + formular + "') AND (nazev_pole='" + nazev_pole + "') AND (hodnota_pole<>'') ORDER BY hodnota_pole ASC");

        while (Q_Reg.next()) {
          nazev = Q_Reg.getNameStr("hodnota_pole","");
          vyber.add(nazev);
        }
      }
    }catch (Exception e) {
      Log.e("listFormHodnotList",e.getMessage());
    }

    return vyber;
  }

  //METODA: Varianta volání bez parametru
  public List<String> listFormHodnotList(String formular, String nazev_pole) {
    return listFormHodnotList(formular,nazev_pole,null);
  }

  //METODA: Výpis hodnot formulářových polí do Formuláře typu Pole
  public void listFormHodnotPole(String formular, String nazev_pole, EditText Pole, String oddelovacHodnot) {
    try {
      if (Pole != null && FC.je(formular) && FC.je(nazev_pole)) {
        StringBuilder vyberHodnot = new StringBuilder();

        SQLRes Q_Reg = QMain.query("SELECT * FROM formhod WHERE (formular='" + formular + "') AND (nazev_pole='" + nazev_pole + "') AND (hodnota_pole<>'') ORDER BY hodnota_pole ASC");

        while (Q_Reg.next()) {
          // Every value is followed by the separator, so the trailing one is cut below.
          vyberHodnot.append(Q_Reg.getNameStr("hodnota_pole", "") + oddelovacHodnot);
        }

        String probirHodnoty = vyberHodnot.toString();
        // Cutting at the last separator removes the trailing one, e.g. "A;B;" with ";" gives
        // "A;B". With no rows, lastIndexOf gives -1 and substring throws; the catch only logs it
        // and the field keeps its old text.
        Form.setText(Pole, probirHodnoty.substring(0, probirHodnoty.lastIndexOf(oddelovacHodnot)));
      }
    }catch (Exception e) {
      Log.e("listFormHodnotPole",e.getMessage());
    }
  }

/*
 * Turns server query results into row lists for RecyclerView screens: home menu tiles, location
 * stock, form change requests, stock levels and movements, sale prices, product norms, spare parts
 * and packaging requests. Most list methods work the same way. They call QExt.query with an
 * endpoint path and Uri parameters, walk the result with next(), and build one DataModel per row
 * whose description joins labelled HTML fragments. If the result reports a logged-out user, they
 * call navigace.odhlaseni(). Several names come in overload pairs: one runs the query and returns
 * the raw SQLRes, the other converts a given SQLRes, so fetching and converting can happen at
 * different times. Exceptions are printed and swallowed, so a failure yields an empty or partial
 * list rather than an error.
 */

    /**
     * Builds the home tiles. A module qualifies only if it is a menu entry, a navigation entry,
     * and has a non-null permission object whose getZobrazit() is true. Each tile takes its id
     * from modul.getNazev(), its title and icon from the menu item found by getIdMenu(), and its
     * description from getPopis().
     */
    public void listDomuOvl(RecyclerView listDomuOvl) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        Menu menu = navView.getMenu();

        for (ModulModel modul : listModulu) {
            if (modul.isMenu() && modul.isNavigace() && modul.getPrava() != null && modul.getPrava().getZobrazit()) {
                // The try wraps one module at a time. If findItem returns null, mi.getTitle()
                // throws, that module is skipped, and the loop goes on with the rest.
                try {
                    MenuItem mi = menu.findItem(modul.getIdMenu());
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel(
                            modul.getNazev(),
                            mi.getTitle().toString(),
                            modul.getPopis()
                    );
                    item.setImage_1(mi.getIcon());

                    data.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

        RecyclerAdapter.setAdapter(listDomuOvl, R.layout.list_item_ovl, data, 200f);

        // A click passes the tile id to navigace.navigovat. That id is the module name set above,
        // not the menu title. Long clicks do nothing.
        listDomuOvl.addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listDomuOvl, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {
                // Guards against a touch that the adapter resolves to no item.
                if (item != null) {
                    navigace.navigovat(item.getId());
                }
            }

            @Override
            public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel item) {

            }
        }));
    }

    /**
     * Looks up location stock for the search text. vysledek is a one-element out array that is
     * written only in the status-10 branch. info_nadpis and info_popis are optional header and
     * description views updated afterwards. The result takes one of two row shapes, chosen by
     * res.getGetStatus().
     */
    public List<RecyclerAdapter.DataModel> listStavUmisteni(String hledat, Boolean[] vysledek, TextView info_nadpis, TextView info_popis) {
        Boolean prazdne = false;
        SQLRes res = null;
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        String infoText = "";
        try {
            res = QExt.query("/EMS/stavumisteni/info", new Uri.Builder()
                    .appendQueryParameter("hledat", hledat), true, false);
            if (res.isOk()) {
                // Status 10 selects the short shape, where each row becomes an id and name of
                // prefix plus kod with popis as the description. If vysledek is null, no rows are
                // read and an empty list is returned.
                if (res.getGetStatus() == 10) {
                    if (vysledek != null) {
                        while (res.next()) {
                            RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();
                            item.setId(res.getNameStr("prefix", "") + res.getNameStr("kod", ""));
                            item.setNazev(res.getNameStr("prefix", "") + res.getNameStr("kod", ""));
                            item.setPopis(res.getNameStr("popis", ""));

                            data.add(item);
                        }

                        // vysledek[0] is true only when at least one row was read, for example
                        // prefix "A" and kod "12" give one item "A12" and true.
                        vysledek[0] = data.size() > 0;
                    }

                    // The early return skips the info-view update below, so in this shape those
                    // views keep whatever they showed before.
                    return data;
                } else {
                    // Any other status carries a message in getModel_9().getDataInfo1(), which
                    // later decides how the info views are filled.
                    infoText = res.getModel_9().getDataInfo1();
                }

                // The running counter makes ids unique even when kod repeats: two rows with kod
                // "B7" become "1_B7" and "2_B7".
                int i = 0;
                while (res.next()) {
                    i += 1;
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();
                    item.setId(i + "_" + res.getNameStr("kod", ""));
                    item.setNazev(res.getNameStr("cmat", ""));
                    // Newlines in popis and palety get a following <br> for HTML display. The
                    // location line appears only when kod differs from cmat, and every other
                    // fragment appears only when its field is non-empty, as decided by FC.ifText.
                    item.setPopis(
                            res.getNameStr("popis", "").replace("\n", "\n<br>")
                                    + (res.getNameStr("cmat", "").equals(res.getNameStr("kod", "")) ? "" : FC.ifText(res.getNameStr("kod", ""), "<br><b>" + getString(R.string.popis_umisteni) + ": ", "</b>"))
                                    + FC.ifText(res.getNameStr("etiketa", ""), "<br><b>" + getString(R.string.popis_etiketa) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("zakmat", ""), "<br><b>" + getString(R.string.popis_zakmat) + ":</b> ", "")
                                    + FC.ifText(
                                    res.getNameStr("palety", "").replace("\n", "\n<br>"),
                                    "<br><b>" + getString(R.string.popis_palety) + "(" + res.getNameNumeric("pocet_palet").numStrFormat() + "):</b> ", "")
                    );
                    item.setText_1(res.getNameStr("prijem", ""));
                    item.setText_2(FC.ifText(res.getNameNumeric("mnozstvi").numStrFormat(), "<b>" + getString(R.string.popis_mnozstvi) + ": ", " " + res.getNameStr("mj", "") + "</b>"));
                    // The count is shown only when pocet is non-zero, so pocet 5 gives "label: 5
                    // x" and pocet 0 gives an empty string.
                    item.setText_3(res.getNameNumeric("pocet").neniNula() ? FC.ifText(res.getNameNumeric("pocet").numStrFormat(), getString(R.string.popis_pocet) + ": ", " x") : "");

                    data.add(item);
                }
            } else if (res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // infoText is reassigned above, so it cannot be captured by the anonymous Runnable; this
        // final copy can.
        String infoTextFinal = infoText;
        if (info_nadpis != null || info_popis != null) {
            // The views are only touched if at least one of them was passed. The Runnable reads
            // data and infoTextFinal when it runs, after the list has been built.
            FC.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // When a server message exists, the header is hidden and the message is shown.
                    // A "contains no items" line is appended when no rows came back. Nothing
                    // changes if info_popis is null.
                    if (FC.je(infoTextFinal)) {
                        if (info_popis != null) {
                            Form.hide(info_nadpis);

                            Form.setText(info_popis, infoTextFinal + (data.size() == 0 ? ("\n" + getString(R.string.neobsahuje_polozky)) : ""));
                            Form.show(info_popis);
                        }
                    } else {
                        //data nebo info nenalezeno
                        if (data.size() == 0) {
                            // With no message and no rows, the header shows "not found" in the
                            // delete colour and the description repeats the search text.
                            if (info_nadpis != null) {
                                Form.setText(info_nadpis, getString(R.string.nenalezeno));
                                info_nadpis.setTextColor(ContextCompat.getColor(context, R.color.smazat));
                                Form.show(info_nadpis);
                            }
                            if (info_popis != null) {
                                Form.setText(info_popis, hledat);
                                Form.show(info_popis);
                            }
                        } else {
                            // With rows and no message, both views are hidden; Form.hide receives
                            // either view even when it is null.
                            Form.hide(info_nadpis);
                            Form.hide(info_popis);
                        }
                    }
                }
            });
        }

        return data;
    }

    /**
     * Requests form-change candidates for two scanned barcodes, with pozadavkyformy=1. This method
     * has no try block, so a query exception reaches the caller, unlike the list builders.
     */
    public SQLRes listZmenaFormyVyberPozadavku(String barkod1, String barkod2) {
        SQLRes res = null;

        res = QExt.query("/EMS/stavumisteni/zmena",
                new Uri.Builder()
                        .appendQueryParameter("barkod1", barkod1)
                        .appendQueryParameter("barkod2", barkod2)
                        .appendQueryParameter("pozadavkyformy", "1")
        );

        return res;
    }

    /**
     * Converts a form-change result into rows. A null res gives an empty list and no logout.
     */
    public List<RecyclerAdapter.DataModel> listZmenaFormyVyberPozadavku(SQLRes res) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            if (res != null && res.isOk()) {
                while (res.next()) {
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();
                    // The priority letter picks the marker colour: N gives status4, S gives
                    // status2, and V gives status1. Any other value, including an empty one,
                    // leaves the marker unset.
                    String priorita = res.getNameStr("priorita", "");

                    item.setId(res.getNameStr("id", ""));
                    // The title reads form code then location, for example "F12 >> R3".
                    item.setNazev(res.getNameStr("kod_formy", "") + " >> " + res.getNameStr("umisteni", ""));
                    item.setPopis(
                            FC.ifText(res.getNameStr("datum_odeslani_plan", ""), "<b>" + getString(R.string.popis_plan_odeslani) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("poznamka_odeslani", ""), "<br><b>" + getString(R.string.popis_poznamka_odeslani) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("kod_zadavatele", ""), "<br><b>" + getString(R.string.popis_zadal) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("kod_odberatele", ""), "<br><b>" + getString(R.string.popis_odberatel) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("duvod", ""), "<br><b>" + getString(R.string.popis_duvod) + ":</b> ", "")
                                    + FC.ifText(res.getNameStr("poznamka", ""), "<br><b>" + getString(R.string.popis_poznamka) + ":</b> ", "")
                    );
                    item.setText_1(res.getNameStr("datum", ""));
                    item.setText_2(res.getNameStr("kod_umisteni", ""));
                    item.setText_3(res.getNameStr("umisteni", ""));

                    if (priorita.equals("N")) {
                        item.setBarva_znacka_1(ContextCompat.getColor(context, R.color.status4));
                    } else if (priorita.equals("S")) {
                        item.setBarva_znacka_1(ContextCompat.getColor(context, R.color.status2));
                    } else if (priorita.equals("V")) {
                        item.setBarva_znacka_1(ContextCompat.getColor(context, R.color.status1));
                    }

                    data.add(item);
                }
            } else if (res != null && res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Lists stock for the given warehouses, search text and quantity filter, always sending
     * vyrazeno=N.
     */
    public List<RecyclerAdapter.DataModel> listSkladStavZasob(String sklady, String hledat, String filtrMnozstvi) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            SQLRes res = QExt.query("/EMS/sklad/stavzasob", new Uri.Builder()
                    .appendQueryParameter("sklad", sklady)
                    .appendQueryParameter("hledat", hledat)
                    .appendQueryParameter("filtr", filtrMnozstvi)
                    .appendQueryParameter("vyrazeno", "N"));
            if (res.isOk()) {
                while (res.next()) {
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();
                    item.setText_1(res.getNameStr("cmat", ""));
                    item.setText_2(res.getNameStr("sklad", ""));
                    // The id combines material and warehouse, so one material held in two
                    // warehouses gives distinct ids such as "M100_S1" and "M100_S2".
                    item.setId(item.getText_1() + "_" + item.getText_2());
                    item.setNazev(res.getNameStr("cmat", ""));
                    item.setPopis(res.getNameStr("nazev", "")
                            + FC.ifText(res.getNameStr("specifikace", ""), "<br>" + getString(R.string.popis_zakmat) + ": ", "")
                            + FC.ifText(res.getNameStr("zakmat", ""), "<br><b>" + getString(R.string.popis_zakmat) + ": ", "</b>")
                    );
                    // The stock line shows the warehouse and its stav with the unit, while text_5
                    // shows the disposable quantity in the same unit.
                    item.setText_3(getString(R.string.popis_stav_sklad) + " <b>" + res.getNameStr("sklad", "") + ": " + res.getNameNumeric("stav").numStrFormat() + " " + res.getNameStr("mj", "") + "</b>");
                    item.setText_4(res.getNameStr("zakmat", ""));
                    item.setText_5(getString(R.string.popis_disp_mn) + ": <b>" + res.getNameNumeric("mnozstvi_disp").numStrFormat() + " " + res.getNameStr("mj", "") + "</b>");

                    //změna barvy pro vyřazené
                    if (res.getNameBoolean("vyrazeno")) {
                        // Rows flagged vyrazeno take the retired colour and skip the min/max
                        // checks entirely.
                        item.setBarva_vse(context.getResources().getColor(R.color.stav_vyrazeno));
                    } else {
                        Numeric stav = res.getNameNumeric("stav");
                        String min = res.getNameStr("minimum", "");
                        String max = res.getNameStr("maximum", "");

                        // An empty minimum or maximum skips its check. The maximum check runs
                        // after the minimum check, so if both hold, the maximum colour wins. For
                        // example, with stav 50 and maximum 40, the row gets stav_maximum.
                        if (FC.je(min)) {
                            if (stav.mensi(FC.getNumeric(min))) {
                                item.setBarva_vse(context.getResources().getColor(R.color.stav_minimum));
                            }
                        }
                        if (FC.je(max)) {
                            if (stav.vetsi(FC.getNumeric(max))) {
                                item.setBarva_vse(context.getResources().getColor(R.color.stav_maximum));
                            }
                        }
                    }

                    data.add(item);
                }
            } else if (res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Fetches stock movements for one warehouse, material and order-material triple and returns
     * the raw result for the overload below.
     */
    public SQLRes listSkladZasobPohyby(String sklad, String cmat, String zakmat) {
        return QExt.query("/EMS/sklad/pohyby",
                new Uri.Builder()
                        .appendQueryParameter("sklad", sklad)
                        .appendQueryParameter("cmat", cmat)
                        .appendQueryParameter("zakmat", zakmat)
        );
    }

    /**
     * Converts a movement result into rows. A null res gives an empty list.
     */
    public List<RecyclerAdapter.DataModel> listSkladZasobPohyby(SQLRes res) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            if (res != null && res.isOk()) {
                while (res.next()) {
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();

                    // The id joins document and document line, such as "D55-3", so each movement
                    // line is distinct.
                    item.setId(res.getNameStr("doklad", "") + "-" + res.getNameStr("doklad_rad", ""));
                    // The document type code is turned into readable text by Form.prevodZkratky
                    // under the "typ_dok" key.
                    item.setNazev(res.getNameStr("doklad", "") + " / " + Form.prevodZkratky(context, "typ_dok", res.getNameStr("typ_dok", ""), false));
                    item.setPopis("<b>" + getString(R.string.popis_dok_radek) + ":</b> " + res.getNameStr("doklad_rad", "")
                            + FC.ifText(res.getNameStr("serio_cislo", ""), "<br><b>" + getString(R.string.popis_seriove_cislo) + ":</b> ", "")
                            + FC.ifText(res.getNameStr("zakazka", ""), "<br><b>" + getString(R.string.popis_zakazka) + ":</b> ", "")
                            + FC.ifText(res.getNameStr("doklad_fak", ""), "<br><b>" + getString(R.string.popis_faktura) + ":</b> ", "")
                            + FC.ifText(res.getNameStr("zavod", ""), "<br><b>" + getString(R.string.popis_zavod) + ":</b> ", "")
                            + FC.ifText(res.getNameStr("stredisko", ""), "<br><b>" + getString(R.string.popis_stredisko) + ":</b> ", "")
                    );
                    Numeric mnozstvi = res.getNameNumeric("mnozstvi");
                    // Quantity, remaining quantity and valuation are each formatted with
                    // numStrFormat; the first two use the row's unit, and the valuation uses the
                    // currency string resource.
                    item.setText_1(getString(R.string.popis_mnozstvi) + ": " + mnozstvi.numStrFormat() + " " + res.getNameStr("mj", ""));
                    item.setText_2(getString(R.string.popis_zustatek_mnozstvi) + ": " + res.getNameNumeric("mnoz_zust").numStrFormat() + " " + res.getNameStr("mj", ""));
                    item.setText_3(getString(R.string.popis_skladova_cena) + ": " + res.getNameNumeric("oceneni").numStrFormat() + " " + getString(R.string.mena));
                    item.setText_5(res.getNameStr("datum", ""));

                    data.add(item);
                }
            } else if (res != null && res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Fetches all sale prices for one material and returns the raw result for the filtering
     * overload below.
     */
    public SQLRes listSkladProdejniCeny(String cmat) {
        return QExt.query("/EMS/sklad/prodejniceny",
                new Uri.Builder()
                        .appendQueryParameter("cmat", cmat)
        );
    }

    /**
     * filtrPlatnost must not be null. An empty string keeps every row, and any other value keeps
     * only rows whose platnost text equals it exactly. A null filter throws inside the loop, the
     * exception is caught, and the list is empty.
     */
    public List<RecyclerAdapter.DataModel> listSkladProdejniCeny(SQLRes res, String filtrPlatnost) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            if (res != null && res.isOk()) {
                while (res.next()) {
                    if (!filtrPlatnost.equals("") && !filtrPlatnost.equals(res.getNameStr("platnost", ""))) {
                        continue;
                    }
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();

                    item.setId(res.getNameStr("sys_klic", ""));
                    // The title is the price code prefixed with "C", so kod_ceny "2" shows as
                    // "C2".
                    item.setNazev("C" + res.getNameStr("kod_ceny", ""));
                    item.setPopis(
                            FC.ifText(res.getNameStr("kod_firmy", ""), "<b>" + getString(R.string.popis_firma) + ":</b> ", "")
                                    + FC.ifText(res.getNameNumeric("od_mnozstvi").neniNula(), res.getNameStr("od_mnozstvi", ""), "<br><b>" + getString(R.string.popis_od_mnozstvi) + ":</b> ", "")
                                    + FC.ifText(!res.getNameStr("max_vyse_slevy", "").isEmpty(), res.getNameNumeric("max_vyse_slevy").numStrFormat("%"), "<br><b>" + getString(R.string.popis_max_vyse_slevy) + ":</b> ", "")
                    );
                    // Both prices are formatted with the row's own currency field, not a fixed
                    // currency resource.
                    item.setText_1(getString(R.string.popis_bez_dph) + ": " + res.getNameNumeric("cenamj_b").numStrFormat(res.getNameStr("mena", "")));
                    item.setText_2(getString(R.string.popis_s_dph) + ": " + res.getNameNumeric("cenamj_s").numStrFormat(res.getNameStr("mena", "")));
                    item.setText_3(FC.ifText(res.getNameStr("pocatek_platnosti", ""), getString(R.string.popis_platnost_od) + ": ", ""));

                    // Prices not flagged platnost are drawn in the retired colour but still listed
                    // unless the filter removed them.
                    if (!res.getNameBoolean("platnost")) {
                        item.setBarva_vse(ContextCompat.getColor(context, R.color.stav_vyrazeno));
                    }

                    data.add(item);
                }
            } else if (res != null && res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Lists product norms matching the search text and filter, always sending vyrazeno=N.
     */
    public List<RecyclerAdapter.DataModel> listSkladVyrobkoveNormy(String hledat, String filtr) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            SQLRes res = QExt.query("/EMS/sklad/vyrobkovenormy", new Uri.Builder()
                    .appendQueryParameter("hledat", hledat)
                    .appendQueryParameter("filtr", filtr)
                    .appendQueryParameter("vyrazeno", "N"));
            if (res.isOk()) {
                while (res.next()) {
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();

                    item.setId(res.getNameStr("vyrobek", ""));
                    item.setNazev(res.getNameStr("vyrobek", ""));
                    // The specification is appended on a new line only when it differs from the
                    // name, so identical text is not shown twice.
                    item.setPopis(res.getNameStr("nazev", "") + FC.ifText(!res.getNameStr("specifikace", "").equals(res.getNameStr("nazev", "")), res.getNameStr("specifikace", ""), "<br>", ""));
                    item.setText_1(res.getNameStr("nazev", ""));
                    item.setText_3(res.getNameStr("skupina", ""));

                    //změna barvy pro vyřazené
                    if (res.getNameBoolean("vyrazena")) {
                        item.setBarva_vse(context.getResources().getColor(R.color.stav_vyrazeno));
                    }

                    data.add(item);
                }
            } else if (res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Fetches the norm of one material with nahradni_dily set to "atribut_3" and returns the raw
     * result.
     */
    public SQLRes listSkladNormaNahradniDily(String cmat) {
        return QExt.query("/EMS/sklad/normavyrobku",
                new Uri.Builder()
                        .appendQueryParameter("cmat", cmat)
                        .appendQueryParameter("nahradni_dily", "atribut_3")
        );
    }

    /**
     * Converts a norm result into spare-part rows. res must not be null, because isOk() is called
     * unguarded; a null throws, is caught, and yields an empty list.
     */
    public List<RecyclerAdapter.DataModel> listSkladNormaNahradniDily(SQLRes res) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            if (res.isOk()) {
                while (res.next()) {
                    // Only components with a non-empty atribut_3 are listed; all others are
                    // skipped.
                    if (res.getNameStr("atribut_3", "").equals("")) continue;

                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();

                    item.setId(res.getNameStr("cmat", ""));
                    item.setNazev(res.getNameStr("cmat", ""));
                    item.setPopis(res.getNameStr("nazev", "") + FC.ifText(!res.getNameStr("specifikace", "").equals(res.getNameStr("nazev", "")), res.getNameStr("specifikace", ""), "<br>", "")
                            + "<br>"
                            + (!res.getNameStr("sklady", "").equals("") ? (context.getString(R.string.popis_sklad) + ": <b>" + res.getNameStr("sklady", "") + "</b>") : ("<b>" + context.getString(R.string.neni_skladem) + "</b>"))
                    );

                    data.add(item);
                }
            } else if (res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Lists packaging requests for one plant by sending pozadavek=obaly together with zavod.
     */
    public List<RecyclerAdapter.DataModel> listVyrPozadavkyObaly(String zavod) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();

        try {
            SQLRes res = QExt.query("/EMS/vyroba/pozadavky", new Uri.Builder()
                    .appendQueryParameter("pozadavek", "obaly")
                    .appendQueryParameter("zavod", zavod));
            if (res.isOk()) {
                while (res.next()) {
                    RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();

                    item.setId(res.getNameStr("sys_klic", ""));
                    item.setNazev(res.getNameStr("cmat", ""));
                    item.setPopis(res.getNameStr("nazev", "") + FC.ifText(res.getNameStr("specifikace", ""), "<br>" + getString(R.string.popis_zakmat) + ": ", "")
                            + FC.ifText(res.getNameStr("zakmat", ""), "<br><b>" + getString(R.string.popis_zakmat) + ": ", "</b>")
                    );
                    // Machine and plant lines appear only when their fields are non-empty, while
                    // the quantity line is always shown with its unit.
                    item.setText_1(FC.ifText(res.getNameStr("cislo_stroje", ""), getString(R.string.popis_stroj) + ": <b>", "</b>"));
                    item.setText_2(getString(R.string.popis_mnozstvi) + ": <b>" + res.getNameNumeric("mnozstvi").numStrFormat() + " " + res.getNameStr("mj", "") + "</b>");
                    item.setText_3(FC.ifText(res.getNameStr("zavod", ""), getString(R.string.popis_zavod) + ": ", ""));

                    // The returned item replaces the local reference, so whatever
                    // vyrPozadavkyObalyStatus returns for the row's status text is what gets added
                    // to the list.
                    item = vyrPozadavkyObalyStatus(item, res.getNameStr("status", ""));

                    data.add(item);
                }
            } else if (res.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

/*
 * Each list method sends one query through QExt to an "/EMS/..." path, with filters as URI query
 * parameters, then walks the SQLRes rows forward with next() and turns each row into a
 * RecyclerAdapter.DataModel. If the result is not ok and reports a logged-out user,
 * navigace.odhlaseni() is called and an empty list is returned. Any exception is printed, and the
 * rows built up to that point are returned. context resolves colours, strings and resources by
 * name, so it and QExt must both be set before any method runs. The running-results method builds
 * a two-level list: header rows, plus hidden account rows linked to them through idSkupiny, with
 * each group total written back into its header once its rows are summed.
 */
// Builds the lists and row models for the production and manager screens, and maps status codes
// to labels and colours.
	
	
	
	
	
	//položky výroby - požadavky - obaly
	public RecyclerAdapter.DataModel vyrPozadavkyObalyStatus(RecyclerAdapter.DataModel data, String status)
	{
		// Uppercasing lets "v", "d" and "p" match as well; a null status throws here, outside any
		// try block.
		status = status.toUpperCase();
		
		// The default label and status1 colour apply to every code other than V, D or P, including
		// an empty one.
		String popis = getString(R.string.popis_otevreno);
		int barva = R.color.status1;
		
		// Example: "p" becomes "P", which matches the second branch and gives popis_prevzato with
		// status2.
		if(status.equals("V"))
		{
			popis = getString(R.string.popis_vyrizuje_se);
			barva = R.color.status2;
		}
		else if(status.equals("D") || status.equals("P"))
		{
			popis = getString(R.string.popis_prevzato);
			barva = R.color.status2;
		}
		
		// The passed-in object itself is modified and returned, with the uppercased code kept in
		// text_5, so callers can chain the call.
		data.setBarva_znacka_1(ContextCompat.getColor(context, barva));
		data.setText_4(popis);
		data.setText_5(status);
		
		return data;
	}
	
	
	
	
	
	/**
	 * pomocTyp is sent as the typ parameter in decimal form, and each returned row becomes one item.
	 */
	public List<RecyclerAdapter.DataModel> listVyrPozadavkyPomoc(int pomocTyp)
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/vyroba/pozadavky", new Uri.Builder()
					.appendQueryParameter("pozadavek", "pomoc")
					.appendQueryParameter("typ", pomocTyp + "")
			);
			
			if(res.isOk())
			{
				while(res.next())
				{
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					
					data.setId(res.getNameStr("sys_klic", ""));
					// The title's second half comes from a string resource whose name is built
					// from pomoc_typ, with R.string.pozadavek_pomoc as the default. Example:
					// pomoc_typ "2" gives the name "nastav_oznameni_120".
					data.setNazev(getString(R.string.popis_stroj) + ": " + res.getNameStr("stroj", "") + " - " + FC.getStringName(context, "nastav_oznameni_1" + res.getNameStr("pomoc_typ", "") + "0", getString(R.string.pozadavek_pomoc)));
					// popis is HTML: each non-empty field adds a label and a bold value, and every
					// field after the first starts with <br>.
					data.setPopis(
							FC.ifText(res.getNameStr("osoba", ""), getString(R.string.popis_osoba) + ":\t<b>", "</b>", false) +
							FC.ifText(res.getNameStr("zakazka", ""), "<br>" + getString(R.string.popis_zakazka) + ":\t<b>", "</b>", false) +
							FC.ifText(res.getNameStr("operace", ""), "<br>" + getString(R.string.popis_operace) + ":\t<b>", "</b>", false) +
							FC.ifText(res.getNameStr("cas_start", ""), "<br>" + getString(R.string.popis_cas) + ":\t\t<b>", "</b>", false)
					);
					
					list.add(data);
				}
			}
			else if(res.isUserLoggedOut())
			{
				// After logging out, the method returns the empty list built above.
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	
	//položky výroby - vzhledová kontrola
	public List<RecyclerAdapter.DataModel> listVyrVzhledovaKontrola(String poziceutrid, String zavod)
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/vyroba/vzhledkontrola", new Uri.Builder()
					.appendQueryParameter("pozice", poziceutrid)
					.appendQueryParameter("zavod", zavod)
			);
			
			if(res.isOk())
			{
				// Ensures at most one position header per call.
				boolean nazevpozice = false;
				
				while(res.next())
				{
					//název pozice
					if(!nazevpozice && !res.getNameBoolean("vypocet"))
					{
						nazevpozice = true;
						
						RecyclerAdapter.DataModel dataPozice = new RecyclerAdapter.DataModel();
						dataPozice.setId("");
						dataPozice.setText_8(res.getNameStr("pozice", ""));
						dataPozice.setResourceItemLayout(R.layout.list_item_line);
						list.add(dataPozice);
					}
					
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					
					data.setId(res.getNameStr("stroj", ""));
					// The name is "poradi.) stroj", followed by " - popis_stroje" only when that
					// field is not empty.
					data.setNazev(res.getNameStr("poradi", "") + ".) " + res.getNameStr("stroj", "") + FC.ifText(res.getNameStr("popis_stroje", ""), " - ", "") );
					data.setPopis(
							FC.ifText(res.getNameStr("zakazka", ""), getString(R.string.popis_zakazka) + ": <b>", "</b>" ) +
							FC.ifText(res.getNameStr("vyrobek", ""), ", " + getString(R.string.popis_vyrobek) + ": <b>", "</b>" ) +
							(res.getNameBoolean("vypocet") ? "<br>" + getString(R.string.popis_cesta) + ": <b>"  + res.getNameStr("stroj_od", "")  + " > " + FC.ifText(res.getNameStr("pres_stroje", ""), "", "") + res.getNameStr("stroj_do", "")  + " " + getString(R.string.popis_za) + " " + res.getNameStr("cas", "") + "s</b>" : "")
					);
					data.setText_1(res.getNameStr("cas_prichodu", ""));
					data.setText_2(res.getNameStr("vzhledova_kontrola_nasled", ""));
					// The follow-up check text turns the po_splatnosti colour only when the check
					// is flagged as not met.
					if(res.getNameBoolean("vzhledova_kontrola_nesplnena")) data.setBarva_text_2(context.getColor(R.color.po_splatnosti));
					data.setText_8(res.getNameStr("pozice", ""));//id pozice pro roztřídění do správných výsledků
					
					list.add(data);
				}
			}
			else if(res.isUserLoggedOut())
			{
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	
	
	
	/**
	 * Rows must arrive sorted by skupina_id, because a new header is opened each time the id
	 * differs from the previous row's id.
	 */
	public List<RecyclerAdapter.DataModel> listManazerPrubezVysledky()
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/manazer/prubeznevysledky", null);
			
			if(res.isOk())
			{
				// An empty pgLastID means no group has been opened yet. sumaSkupiny holds the
				// total of the current group, and sumaSkupinyPenize holds the total of all rows in
				// groups 10, 20 and 30 together.
				String pgLastID = "";
				boolean penizeJsou = false;
				Boolean pg;
				
				Numeric sumaSkupiny = Numeric.NULA;
				Numeric sumaSkupinyPenize = Numeric.NULA;
				
				while(res.next())
				{
					String sID = res.getNameStr("skupina_id", "");
					
					// Groups 10, 20 and 30 are nested under one extra "penize" header instead of
					// standing alone.
					pg = (sID.equals("10") || sID.equals("20") || sID.equals("30"));
					
					
					//skupina peníze
					if(!penizeJsou && pg)
					{
						penizeJsou = true;
						sumaSkupinyPenize = Numeric.NULA;
						
						RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
						data.setResourceItemLayout(R.layout.list_item_prubezne_vysledky_skupina);
						
						data.setId("penize");
						data.setNazev(getString(R.string.penize));
						data = manazerPrubezneVysledkyIkonaSkupiny(data, "penize");//získej ikonu
						
						list.add(data);
					}
					
					// On a group change, the previous group's total is written into its header,
					// which is found in the list by id, and then the new header is appended.
					if(!pgLastID.equals(sID))
					{
						if(!pgLastID.equals(""))//uložit součet předchozí skupiny
						{
							RecyclerAdapter.DataModel dataPg = RecyclerAdapter.getDataID(list, pgLastID);
							if(dataPg != null) dataPg.setText_1(sumaSkupiny.numStrFormat() + " " + getString(R.string.mena));
							
							// A negative group total is coloured, except for group 30.
							if(sumaSkupiny.mensi(Numeric.NULA) && !pgLastID.equals("30")) dataPg.setBarva_text_1(context.getResources().getColor(R.color.po_splatnosti));
						}
						
						pgLastID = sID;
						sumaSkupiny = Numeric.NULA;
						
						RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
						// Headers of groups 10, 20 and 30 use the skupina2 layout and are hidden
						// and tied to the penize header through idSkupiny.
						data.setResourceItemLayout( (pg?R.layout.list_item_prubezne_vysledky_skupina2:R.layout.list_item_prubezne_vysledky_skupina) );
						
						data.setId(sID);
						data.setNazev(res.getNameStr("skupina_popis", ""));
						if(pg)
						{
							data.setSkryt(true);
							data.setIdSkupiny("penize");
						}
						data = manazerPrubezneVysledkyIkonaSkupiny(data, res.getNameStr("skupina_id", ""));//získej ikonu
						
						list.add(data);
					}
					
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					
					data.setId(res.getNameStr("ucet", ""));
					data.setNazev(res.getNameStr("ucet", ""));
					data.setPopis(res.getNameStr("nazev", ""));
					
					//nejdříve sečíst - ovlivňuje přidávání do skupiny - následně to zformátovat
					Numeric celkem = res.getNameNumeric("kon_stav_md").minus(res.getNameNumeric("kon_stav_dal"));
					
					sumaSkupiny = sumaSkupiny.plus(celkem);
					if(pg) sumaSkupinyPenize = sumaSkupinyPenize.plus(celkem);
					
					data.setText_1(celkem.numStrFormat() + " " + getString(R.string.mena));
					if(celkem.mensi(Numeric.NULA) && !sID.equals("30")) {
						data.setBarva_text_1(context.getResources().getColor(R.color.po_splatnosti));
						data.setBarva_text_2(context.getResources().getColor(R.color.po_splatnosti));
					}
					
					// The foreign-currency balance goes into text_2 only when it is not zero,
					// followed by kod_meny.
					celkem = res.getNameNumeric("kon_stav_md_mena").minus(res.getNameNumeric("kon_stav_dal_mena"));
					if(celkem.neni(Numeric.NULA)) data.setText_2(celkem.numStrFormat() + " " + res.getNameStr("kod_meny", ""));
					
					// Account rows in groups 10, 20 and 30 are linked to "penize" rather than to
					// their own group header; all other account rows link to their own group.
					if(pg) data.setIdSkupiny("penize");
					else data.setIdSkupiny(sID);
					
					data.setSkryt(true);
					data = manazerPrubezneVysledkyIkonaSkupiny(data, res.getNameStr("skupina_id", ""));//získej ikonu
					
					list.add(data);
				}
				
				//posledná skupina účtů - konec
				if(!pgLastID.equals(""))//uložit součet poslední skupiny
				{
					RecyclerAdapter.DataModel data = RecyclerAdapter.getDataID(list, pgLastID);
					if(data != null) {
						data.setText_1(sumaSkupiny.numStrFormat() + " " + getString(R.string.mena));
						if(sumaSkupiny.mensi(Numeric.NULA) && !pgLastID.equals("30")) data.setBarva_text_1(context.getResources().getColor(R.color.po_splatnosti));
					}
				}
				
				//penize - součet
				if(penizeJsou)
				{
					RecyclerAdapter.DataModel dataPg = RecyclerAdapter.getDataID(list, "penize");
					if(dataPg != null) {
						dataPg.setText_1(sumaSkupinyPenize.numStrFormat() + " " + getString(R.string.mena));
						if(sumaSkupinyPenize.mensi(Numeric.NULA)) dataPg.setBarva_text_1(context.getResources().getColor(R.color.po_splatnosti));
					}
				}
			}
			else if(res.isUserLoggedOut())
			{
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	/**
	 * Sets image_1 by group id, or by "penize". Any other id leaves the item unchanged, and the
	 * same object is returned.
	 */
	public RecyclerAdapter.DataModel manazerPrubezneVysledkyIkonaSkupiny(RecyclerAdapter.DataModel data, String sID)
	{
		if(sID.equals("10")) {
			data.setImage_1(R.drawable.ic_banka);
		}
		else if(sID.equals("20")) {
			data.setImage_1(R.drawable.ic_pokladna);
		}
		else if(sID.equals("30")) {
			data.setImage_1(R.drawable.ic_penize_na_ceste);
		}
		else if(sID.equals("40")) {
			data.setImage_1(R.drawable.ic_pohledavky);
		}
		else if(sID.equals("50")) {
			data.setImage_1(R.drawable.ic_zavazky);
		}
		else if(sID.equals("penize")) {
			data.setImage_1(R.drawable.ic_penize);
		}
		
		return data;
	}
	
	
	
	/**
	 * Both short overloads fill their unused parameters with "" and vse with false, then delegate
	 * to the nine-argument version.
	 */
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctu(String ucet, String skupina, String mena, String fir)
	{
		return manazerPrubezneVysledkyVypisUctu(ucet, skupina, mena, fir, "", "", false, "", "");
	}
	
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctu(String skupina, String kodfirmy, String typfak, boolean vse, String datumod, String datumdo)
	{
		return manazerPrubezneVysledkyVypisUctu("", skupina, "", "", kodfirmy, typfak, vse, datumod, datumdo);
	}
	
	/**
	 * mena is sent as hledat and fir as filtr; vse is sent as "A" or as an empty value.
	 */
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctu(String ucet, String skupina, String mena, String fir, String kodfirmy, String typfak, boolean vse, String datumOd, String datumDo)
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/manazer/prubeznevysledky", new Uri.Builder()
					.appendQueryParameter("ucet", ucet)
					.appendQueryParameter("skupina", skupina)
					.appendQueryParameter("hledat", mena)
					.appendQueryParameter("filtr", fir)
					.appendQueryParameter("kodfirmy", kodfirmy)
					.appendQueryParameter("typfak", typfak)
					.appendQueryParameter("vse", vse?"A":"")
					.appendQueryParameter("datumod", datumOd)
					.appendQueryParameter("datumdo", datumDo));
			
			if(res.isOk())
			{
				while(res.next())
				{
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					
					data.setId(res.getNameStr("doklad", ""));
					// Each row is one document. The three amounts appear as formatted text in
					// text_3 to text_5 and as raw values in hodnota_1 to hodnota_3, all with the
					// R.string.mena label.
					data.setNazev(res.getNameStr("doklad", "") + " VS: " + res.getNameStr("var_symb", ""));
					data.setText_1(res.getNameStr("datum_vystaveni", ""));
					// The due-date text gets its label only when a due date exists; otherwise it
					// stays empty.
					data.setText_2(FC.ifText(res.getNameStr("datum_splatnosti", ""), getString(R.string.popis_splatnost) + ": ", ""));
					
					data.setText_3(getString(R.string.popis_bez_dph) + " " + res.getNameNumeric("suma_b").numStrFormat() + " " + getString(R.string.mena));
					data.setText_4(getString(R.string.popis_s_dph) + " " + res.getNameNumeric("suma_s").numStrFormat() + " " + getString(R.string.mena));
					data.setText_5(getString(R.string.popis_dluh) + " " + res.getNameNumeric("dluh").numStrFormat() + " " + getString(R.string.mena));
					
					data.setHodnota_1(res.getNameNumeric("suma_b"));
					data.setHodnota_2(res.getNameNumeric("suma_s"));
					data.setHodnota_3(res.getNameNumeric("dluh"));
					data.setHodnota_mena_1(getString(R.string.mena));
					data.setHodnota_mena_2(getString(R.string.mena));
					data.setHodnota_mena_3(getString(R.string.mena));
					
					// popis is HTML: payment method, then the description followed by a blank
					// line, the name in bold, the street, and the city after a comma.
					data.setPopis(
							FC.ifText(res.getNameStr("zpusob_platby", ""), "", "<br>" ) +
							FC.ifText(res.getNameStr("popis", ""), "", "<br><br>" ) +
							FC.ifText(res.getNameStr("nazev_1r", ""), "<b>", "</b>" ) +
							FC.ifText(res.getNameStr("ulice", ""), "<br>", "" ) +
							FC.ifText(res.getNameStr("mesto", ""), ", ", "" )
					);
					// A flagged row colours its due-date text.
					if(res.getNameBoolean("po_splatnosti")) data.setBarva_text_2(context.getResources().getColor(R.color.po_splatnosti));
					
					list.add(data);
				}
			}
			else if(res.isUserLoggedOut())
			{
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	
	
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctuSteriska(String ucet, String skupina, String mena, String fir)
	{
		return manazerPrubezneVysledkyVypisUctuSteriska(ucet, skupina, mena, fir, "");
	}
	
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctuSteriska(String skupina, String kodfirmy)
	{
		return manazerPrubezneVysledkyVypisUctuSteriska("", skupina, "", "", kodfirmy);
	}
	
	/**
	 * The same endpoint with dlestrediska=A returns one row per stredisko, carrying the same three
	 * amounts as the document list.
	 */
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctuSteriska(String ucet, String skupina, String mena, String fir, String kodfirmy)
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/manazer/prubeznevysledky", new Uri.Builder()
					.appendQueryParameter("dlestrediska", "A")
					.appendQueryParameter("ucet", ucet)
					.appendQueryParameter("skupina", skupina)
					.appendQueryParameter("hledat", mena)
					.appendQueryParameter("filtr", fir)
					.appendQueryParameter("kodfirmy", kodfirmy));
			
			if(res.isOk())
			{
				while(res.next())
				{
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					
					data.setId(res.getNameStr("stredisko", ""));
					data.setNazev(res.getNameStr("stredisko", ""));
					data.setText_1(getString(R.string.popis_bez_dph) + " " + res.getNameNumeric("suma_b").numStrFormat() + " " + getString(R.string.mena));
					data.setText_2(getString(R.string.popis_s_dph) + " " + res.getNameNumeric("suma_s").numStrFormat() + " " + getString(R.string.mena));
					data.setText_3(getString(R.string.popis_dluh) + " " + res.getNameNumeric("dluh").numStrFormat() + " " + getString(R.string.mena));
					
					data.setHodnota_1(res.getNameNumeric("suma_b"));
					data.setHodnota_2(res.getNameNumeric("suma_s"));
					data.setHodnota_3(res.getNameNumeric("dluh"));
					data.setHodnota_mena_1(getString(R.string.mena));
					data.setHodnota_mena_2(getString(R.string.mena));
					data.setHodnota_mena_3(getString(R.string.mena));
					
					data.setPopis(res.getNameStr("nazev", ""));
					
					list.add(data);
				}
			}
			else if(res.isUserLoggedOut())
			{
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	
	
	
	/**
	 * The pohledzavaz=A query returns typed rows. Type "P" gets the pohledavky label and any other
	 * type gets zavazky. text_1 shows suma_s as received, while the hodnota values of non-P rows
	 * pass through otocit().
	 */
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctuPohledZavaz(String ucet, String mena, String firma, String kodfirmy)
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/manazer/prubeznevysledky", new Uri.Builder()
					.appendQueryParameter("pohledzavaz", "A")
					.appendQueryParameter("ucet", ucet)
					.appendQueryParameter("hledat", mena)
					.appendQueryParameter("filtr", firma)
					.appendQueryParameter("kodfirmy", kodfirmy));
			
			if(res.isOk())
			{
				while(res.next())
				{
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					boolean pohl = res.getNameStr("typ", "").equals("P");
					
					data.setId(res.getNameStr("typ", ""));
					data.setNazev(getString(pohl ? R.string.pohledavky : R.string.zavazky));
					data.setText_1(res.getNameNumeric("suma_s").numStrFormat() + " " + getString(R.string.mena));
					
					if(pohl)
					{
						data.setHodnota_1(res.getNameNumeric("suma_b"));
						data.setHodnota_2(res.getNameNumeric("suma_s"));
						data.setHodnota_3(res.getNameNumeric("dluh"));
					}
					else
					{
						data.setHodnota_1(res.getNameNumeric("suma_b").otocit());
						data.setHodnota_2(res.getNameNumeric("suma_s").otocit());
						data.setHodnota_3(res.getNameNumeric("dluh").otocit());
					}
					
					
					data.setHodnota_mena_1(getString(R.string.mena));
					data.setHodnota_mena_2(getString(R.string.mena));
					data.setHodnota_mena_3(getString(R.string.mena));
					
					data.setPopis("");
					
					
					list.add(data);
				}
			}
			else if(res.isUserLoggedOut())
			{
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctuPohledZavaz(String ucet, String mena, String firma)
	{
		return manazerPrubezneVysledkyVypisUctuPohledZavaz(ucet, mena, firma, "");
	}
	
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctuPohledZavaz(String kodfirmy)
	{
		return manazerPrubezneVysledkyVypisUctuPohledZavaz("", "", "", kodfirmy);
	}
	
	
	
	
	
	/**
	 * Each row is one currency from the kurzovnilistek endpoint, keyed by its code.
	 */
	public List<RecyclerAdapter.DataModel> listManazerKurzovniListek()
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/manazer/kurzovnilistek", null);
			
			if(res.isOk())
			{
				while(res.next())
				{
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					
					String kodmeny = res.getNameStr("kod_meny", "");
					
					data.setId(kodmeny);
					data.setNazev(kodmeny);
					data.setPopis(res.getNameStr("nazev_meny", ""));
					
					Numeric mnozstvi = res.getNameNumeric("mnozstvi_kurz");
					
					// The multiplier prefix appears only when mnozstvi is neither 1 nor 0.
					// Example: mnozstvi 100 gives "100 x" followed by the bold rate, while
					// mnozstvi 1 gives the bold rate alone.
					data.setText_1((mnozstvi.neni(Numeric.JEDNA) && mnozstvi.neni(Numeric.NULA) ? mnozstvi.numStrFormat() + " x &nbsp;&nbsp;&nbsp;" : "") + "<b>" + res.getNameNumeric("kurz").numStrFormat() + " " + getString(R.string.mena) + "</b>");
					data.setText_2(res.getNameStr("datum_platnosti_od", ""));
					// Dates of rates that are not current are shown in the status1 colour.
					if( !res.getNameBoolean("aktualni") ) data.setBarva_text_2(context.getResources().getColor(R.color.status1));
					
					//načti vlajku - pokud existuje v resurcs
					int vlajkaID = FC.getDrawableName(context, "vlajka_"+ res.getNameStr("kod_meny", "").toLowerCase() );
					if( vlajkaID > 0 ) data.setImage_1(vlajkaID);
					
					list.add(data);
				}
			}
			else if(res.isUserLoggedOut())
			{
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	public List<RecyclerAdapter.DataModel> listManazerNevykryteObjednavky(String kodfirmy, String kodrady, String nazevobdobi, String textskr, String firma)
	{
		// The shown period title is mapped back to a code: menu_nevykryte gives "1",
		// menu_castecne_vykryte gives "2", menu_pred_dodanim gives "3", and any other text gives
		// "0". nazevobdobi must exactly match one of these localized strings to get a non-zero
		// code.
		String obdobi = nazevobdobi.equals(getString(R.string.menu_nevykryte)) ? "1" : nazevobdobi.equals(getString(R.string.menu_castecne_vykryte)) ? "2" : nazevobdobi.equals(getString(R.string.menu_pred_dodanim)) ? "3" : "0";
		
		// The built parameters are handed to the overload that takes a Uri.Builder.
		return listManazerNevykryteObjednavky(new Uri.Builder()
				.appendQueryParameter("kodfirmy", kodfirmy)
				.appendQueryParameter("kodrady", kodrady)
				.appendQueryParameter("obdobi", obdobi)
				.appendQueryParameter("hledat", textskr)
				.appendQueryParameter("filtr", firma) );
	}

/*
 * Turns server query results into RecyclerAdapter.DataModel rows for lists of received orders,
 * issued orders and cost and revenue entries, and shows a dialog for signing an issued order. The
 * query helpers put their arguments into a Uri.Builder and pass it to QExt.query with an /EMS
 * path, returning the raw SQLRes. The list builders either run their own query or take such a
 * result, walk it with next(), and map columns into model fields, colors and icons. All of them
 * share context for resolving colors and drawables, QExt for queries and navigace for the logout
 * reaction. A result passed to a rendering method is advanced to its end, so it should be rendered
 * once.
 */


    /**
     * načtení nevykrytých přijatých objednávek*/
    public List<RecyclerAdapter.DataModel> listManazerNevykryteObjednavky(Uri.Builder uriPolozky) {
        // Runs the manager query with the caller's parameters and maps each row to one model. The
        // list comes back empty when the result is not ok, and an exception only ends the loop, so
        // rows added before it are still returned.
        List<RecyclerAdapter.DataModel> dataModel = new ArrayList<>();

        try {
            // The caller's builder is passed unchanged, so it alone decides the filters sent to
            // the endpoint.
            SQLRes Q = QExt.query("/EMS/manazer/nevykryteobjednavkydosle", uriPolozky);

            if (Q.isOk()) {
                while (Q.next()) {
                    RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();
                    // The id is the document number alone, so two rows of the same document would
                    // share an id.
                    model.setId(Q.getNameStr("doklad", ""));
                    model.setNazev(Q.getNameStr("doklad", "") + " - " + Q.getNameStr("kod_firmy", ""));
                    model.setText_1(Q.getNameStr("datum", ""));
                    Numeric sumaBezDph = Q.getNameNumeric("suma_b");
                    Numeric sumaProSklad = Q.getNameNumeric("suma_s");
                    Numeric castkaMena = Q.getNameNumeric("castka_mena");
                    // Up to three lines separated by <br>: the two sums with the local currency
                    // label, and a third with the foreign amount and kod_meny only when
                    // castkaMena.je() holds.
                    model.setText_2(getString(R.string.popis_bez_dph) + " " + sumaBezDph.numStrFormat() + " " + getString(R.string.mena) + "<br>" + getString(R.string.popis_s_dph) + " " + sumaProSklad.numStrFormat() + " " + getString(R.string.mena) + (castkaMena.je() ? "<br>" + getString(R.string.popis_castka_v_mene) + " " + castkaMena.numStrFormat() + " " + Q.getNameStr("kod_meny", "") : ""));


                    // The company name, the external order number behind a bold label, and the
                    // description are joined in that order with <br> separators.
                    model.setPopis(
                            FC.ifText(Q.getNameStr("nazev_1r", ""), "", "") +
                                    FC.ifText(Q.getNameStr("objednav_externi", ""), "<br><b>" + getString(R.string.popis_obj_externi) + ":</b> ", "") +
                                    FC.ifText(Q.getNameStr("popis", ""), "<br>", "")
                    );



                    int idBarvaZnackyDokumentu = 0;
                    // obdobi "1" picks the zisk color and "2" picks naklady. Any other value,
                    // including the "" default for a missing column, falls to vynosy, so every row
                    // gets a marker color.
                    switch (Q.getNameStr("obdobi", "")) {
                        case "1":  idBarvaZnackyDokumentu = R.color.zisk;     break;
                        case "2":  idBarvaZnackyDokumentu = R.color.naklady;   break;
                        default:   idBarvaZnackyDokumentu = R.color.vynosy;   break;
                    }
                    if (idBarvaZnackyDokumentu != 0) { model.setBarva_znacka_1(ContextCompat.getColor(context, idBarvaZnackyDokumentu));  }



                    // hodnota_1 holds suma_s and hodnota_2 holds suma_b, both labelled with the
                    // local currency below.
                    model.setHodnota_1(sumaProSklad);
                    model.setHodnota_2(sumaBezDph);

                    model.setHodnota_mena_1(getString(R.string.mena));
                    model.setHodnota_mena_2(getString(R.string.mena));

                    dataModel.add(model);
                }
            } else {
                // A failed result triggers navigation only when the server reports a logged-out
                // user. Any other failure yields the empty list silently.
                if (Q.isUserLoggedOut()) { navigace.odhlaseni(); } // pokud by došlo k odhlášení
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
        return dataModel;
    }


    /**
     * načtení došlých objednávek
     *  */
    public List<RecyclerAdapter.DataModel> listObjednavkyDosle(String kodFirmy, String uplneHledani, String prazdnePolozky) {
        // Sends kod_firmy, hledat and filtr to the received-orders endpoint and builds one model
        // per document.
        List<RecyclerAdapter.DataModel> dataModel = new ArrayList<>();

        try {
            SQLRes Q = QExt.query("/EMS/objednavky/dosle", new Uri.Builder().appendQueryParameter("kod_firmy", kodFirmy)
                                                                            .appendQueryParameter("hledat", uplneHledani)
                                                                            .appendQueryParameter("filtr", prazdnePolozky));

            if (Q.isOk()) {
                while (Q.next()) {
                    RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();
                    model.setId(Q.getNameStr("doklad", ""));
                    model.setNazev(Q.getNameStr("doklad", "") + " - " + Q.getNameStr("kod_firmy", ""));
                    model.setText_1(Q.getNameStr("datum", ""));

                    Numeric sumaBez = Q.getNameNumeric("suma_b");
                    Numeric sumaCizMena = Q.getNameNumeric("castka_mena");

                    // When sumaBez.neni(sumaCizMena) holds, the foreign amount is shown with
                    // kod_meny. Otherwise suma_b is shown with the local currency label. Both
                    // branches read their columns again instead of using the locals.
                    String textSuma = (sumaBez.neni(sumaCizMena) ? Q.getNameNumeric("castka_mena").numStrFormat() + " " + Q.getNameStr("kod_meny", "") : Q.getNameNumeric("suma_b").numStrFormat() + " " + getString(R.string.mena));
                    model.setText_2(textSuma);
                    model.setPopis(
                            FC.ifText(Q.getNameStr("nazev_1r", ""), "", "") +
                                    FC.ifText(Q.getNameStr("objednav_externi", ""), "<br><b>" + getString(R.string.popis_obj_externi) + ":</b> ", "") +
                                    FC.ifText(Q.getNameStr("popis", ""), "<br>", "")
                                   );

                    int idBarvaZnackyDokumentu = 0;
                    // vykryti "C" gives vynosy and "V" gives naklady. Anything else, including an
                    // empty value, gives zisk.
                    switch (Q.getNameStr("vykryti", "")) {
                        case "C":  idBarvaZnackyDokumentu = R.color.vynosy;     break;
                        case "V":  idBarvaZnackyDokumentu = R.color.naklady;    break;
                        default:   idBarvaZnackyDokumentu = R.color.zisk;       break;
                    }
                    if (idBarvaZnackyDokumentu != 0) { model.setBarva_znacka_1(ContextCompat.getColor(context, idBarvaZnackyDokumentu));  }
                    dataModel.add(model);
                }
            } else {
                if (Q.isUserLoggedOut()) { navigace.odhlaseni(); } // pokud by došlo k odhlášení
            }
        } catch (Exception E) { E.printStackTrace(); }
        return dataModel;
    }

    /**
     * načtení položek z došlé objednávky */
    public SQLRes listObjednavkyDoslePolozky(String polozkyParametry) {
        // Wraps one string as the polozky parameter. The raw result is meant for
        // listObjednavkyDoslePolozky(SQLRes, Boolean), which renders it.
        return listObjednavkyDoslePolozky(new Uri.Builder().appendQueryParameter("polozky", polozkyParametry));
    }
    /**
     * načtení položek z došlých objednávek podle zadaných parametrů */
    public SQLRes listObjednavkyDoslePolozky(Uri.Builder polozkyParametry) {
        // Uses the same endpoint as the received-orders list; only the parameters in the builder
        // decide whether lines or documents come back.
        return QExt.query("/EMS/objednavky/dosle", polozkyParametry);
    }

    /**
     * načtení položek došlých objednávek podle skladu a materiálu */
    public SQLRes listObjednavkyDoslePolozky(String sklad, String cmat) {
        // Filters received-order lines by warehouse and material code.
        return QExt.query("/EMS/objednavky/dosle", new Uri.Builder().appendQueryParameter("sklad", sklad)
                                                                    .appendQueryParameter("cmat", cmat));
    }

    /**
     * načtení položek došlých objednávek k uvedenému číslu zakázky */
    public SQLRes listObjednavkyDoslePolozkyZakazka(String polozkyParametry) {
        // Filters received-order lines by the given order number, sent as zakazka.
        return QExt.query("/EMS/objednavky/dosle", new Uri.Builder().appendQueryParameter("zakazka", polozkyParametry));
    }

    /**
     * Zobrazení položek přijatých objednávek
     * */
    public List<RecyclerAdapter.DataModel> listObjednavkyDoslePolozky(SQLRes Q, Boolean zobrazitObjednavku) {
        // Renders line rows from a result obtained with one of the query overloads above.
        List<RecyclerAdapter.DataModel> dataModel = new ArrayList<>();
        // A null result returns the empty list without any logout check.
        if (Q != null) {
            try {
                if (Q.isOk()) {
                    while (Q.next()) {
                        RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();

                        Numeric mnozstvi = Q.getNameNumeric("mnozstvi"); // celkem objednáno
                        Numeric mnozstviVykryte = Q.getNameNumeric("mnozstvi_vykryte"); // vykryto

                        // With the flag set, each row is headed by its document and company, and
                        // the id adds cmat. For example, doklad "D1", poradi "2" and cmat "A7"
                        // give "D1-2-A7". Without the flag, the id is "D1-2" and the material code
                        // becomes the title.
                        if (zobrazitObjednavku) {
                            model.setId(Q.getNameStr("doklad", "") + "-" + Q.getNameStr("poradi", "") + "-" + Q.getNameStr("cmat", ""));
                            model.setNazev(Q.getNameStr("doklad", "") + " - " + Q.getNameStr("kod_firmy", ""));
                            model.setPopis(
                                            FC.ifText(Q.getNameStr("nazev_1r", ""), "", "") +
                                            FC.ifText(Q.getNameStr("objednav_externi", ""), "<br><b>" + getString(R.string.popis_obj_externi) + ":</b> ", "") +
                                            FC.ifText(Q.getNameStr("popis", ""), "<br>", "")
                                           );
                        } else {
                            model.setId(Q.getNameStr("doklad", "") + "-" + Q.getNameStr("poradi", ""));
                            model.setNazev(Q.getNameStr("cmat", ""));
                            // specifikace is appended only when it differs from nazev, so an
                            // identical text is not shown twice. The warehouse follows behind a
                            // bold label.
                            model.setPopis(Q.getNameStr("nazev", "") +
                                    (!Q.getNameStr("specifikace", "").equals(Q.getNameStr("nazev", "")) ? FC.ifText(Q.getNameStr("specifikace", ""), "<br>", "")  : "") +
                                    FC.ifText(Q.getNameStr("sklad", ""), "<br><b>" + getString(R.string.popis_sklad) + ":</b> ", ""));
                        }
                        // Quantities are formatted with the unit from mj passed to numStrFormat.
                        model.setText_1(getString(R.string.popis_mnozstvi) + ": " + mnozstvi.numStrFormat(Q.getNameStr("mj", "")));
                        model.setText_2(getString(R.string.popis_vykryte)  + ": " + mnozstviVykryte.numStrFormat(Q.getNameStr("mj", "")));
                        // Every "MJ" in the unit-price label is replaced by the row's unit, so a
                        // unit of "ks" puts "ks" where "MJ" stood. The price is formatted with
                        // kod_meny.
                        model.setText_3(getString(R.string.popis_cena_mj_b).replace("MJ", Q.getNameStr("mj", "")) + ": " + Q.getNameNumeric("cenamj_b").numStrFormat(Q.getNameStr("kod_meny", "")));
                        model.setText_4(getString(R.string.popis_celk_bez_dph) + ": " + Q.getNameNumeric("cenacel_zakl_b").numStrFormat() + " " + getString(R.string.mena));
                        model.setText_5(Q.getNameStr("datum_dodani", ""));
                        // The covered-quantity text is colored only when
                        // mnozstvi.vetsi(mnozstviVykryte) holds.
                        if (mnozstvi.vetsi(mnozstviVykryte)) { model.setBarva_text_2(ContextCompat.getColor(context, R.color.zisk)); }

                        // The waiting icon is the default. The partial icon needs all three vetsi
                        // checks to hold. Failing that, the delivered icon is chosen only when
                        // mensiRovno holds, so a line matching neither keeps the waiting icon.
                        int idImage = R.drawable.ic_obj_ocekavani;
                        if (mnozstvi.vetsi(mnozstviVykryte) && (mnozstvi.vetsi(Numeric.NULA) && mnozstviVykryte.vetsi(Numeric.NULA))) {
                            idImage = R.drawable.ic_obj_castecne;
                        } else {
                            if (mnozstvi.mensiRovno(mnozstviVykryte)) { idImage = R.drawable.ic_obj_dodano; }
                        }
                        model.setImage_1(idImage);

                        // hodnota_1 and hodnota_2 carry the totals and hodnota_3 is zero. Unlike
                        // the document lists, no currency label is set on the values here.
                        model.setHodnota_1(Q.getNameNumeric("cenacel_zakl_s"));
                        model.setHodnota_2(Q.getNameNumeric("cenacel_zakl_b"));
                        model.setHodnota_3(Numeric.NULA);


                        dataModel.add(model);
                    }
                } else {
                    if (Q.isUserLoggedOut()) { navigace.odhlaseni(); } // pokud by došlo k odhlášení
                }
            } catch (Exception E) { E.printStackTrace(); }
        }
        return dataModel;
    }



    /**
     * načtení vydaných dokladů */
    public List<RecyclerAdapter.DataModel> listObjednavkyVydane(String uplneHledani, String prazdnePolozky, String kodFirmy, String obdobiOd, String obdobiDo) {
        // Builds the builder for the issued-orders endpoint. This endpoint expects the names
        // kodfirmy, obdobiod and obdobido, which differ from those used for received orders.
        return listObjednavkyVydane(new Uri.Builder().appendQueryParameter("kodfirmy", kodFirmy)
                                                     .appendQueryParameter("hledat", uplneHledani)
                                                     .appendQueryParameter("filtr", prazdnePolozky)
                                                     .appendQueryParameter("obdobiod", obdobiOd)
                                                     .appendQueryParameter("obdobido", obdobiDo)
                                   );
    }
    /**
     * načtení vydaných dokladů*/
    public List<RecyclerAdapter.DataModel> listObjednavkyVydane(Uri.Builder parametry) {
        List<RecyclerAdapter.DataModel> dataModel = new ArrayList<>();
        try {
            SQLRes Q = QExt.query("/EMS/objednavky/vydane", parametry);
            if (Q.isOk()) {
                // mena is shared across all rows. It starts as the local label and is cleared once
                // two rows disagree on currency.
                String mena = getString(R.string.mena);
                while (Q.next()) {
                    RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();
                    model.setId(Q.getNameStr("doklad", ""));
                    model.setNazev(Q.getNameStr("doklad", ""));
                    model.setText_1(Q.getNameStr("datum", ""));

                    Numeric bezDph = Q.getNameNumeric("suma");
                    Numeric celkem = Q.getNameNumeric("suma_predpokl");
                    // kod_meny is normalized per row: an empty value or "kč" in any letter case
                    // becomes the local label, so it compares equal to mena.
                    String menaRadku = Q.getNameStr("kod_meny", getString(R.string.mena));
                    if (menaRadku.equals("") || menaRadku.toLowerCase().equals("kč")) { menaRadku = getString(R.string.mena);   }  // převod tvaru Kč na tvar výstupní, kvůli shodě měny

                    // Trace: the first row has "Kč", which is normalized, so mena is kept. A later
                    // row has "EUR", so mena becomes "". From then on the non-empty check keeps it
                    // "" for every following row.
                    if (!mena.equals("") && !mena.equals(menaRadku)) { mena = ""; } // neshoda dvou měn

                    // Each row's amounts are labelled with its own normalized currency, menaRadku,
                    // independent of the shared mena.
                    model.setText_2(getString(R.string.popis_bez_dph) + " " + bezDph.numStrFormat() + " " + menaRadku + "<br>" +
                                    getString(R.string.popis_cena)    + " " + celkem.numStrFormat() + " " + menaRadku + "<br>" +
                                    getString(R.string.popis_predpoklad) + " " + celkem.numStrFormat() + " " + menaRadku);



                    String podepsano = "";
                    // "A" shows the signer behind the signed label and "Z" behind the rejected
                    // label. These are the codes the signing dialog sends. Other values leave
                    // podepsano empty.
                    switch (Q.getNameStr("podepsano", "")) {
                        case "A":   podepsano = "<b>" + getString(R.string.popis_podepepsal) + ":</b> " + Q.getNameStr("podepsal", "");    break;
                        case "Z":   podepsano = "<b>" + getString(R.string.popis_zamitnul) + ":</b> "   + Q.getNameStr("podepsal", "");    break;
                    }
                    model.setPopis(FC.ifText(Q.getNameStr("nazev_1r", ""), "", "") +
                                   FC.ifText(Q.getNameStr("ulice", ""), "<br>", "") +
                                   FC.ifText(Q.getNameStr("mesto", ""), "<br>", "") +
                                   FC.ifText(podepsano, "<br>", "")
                                   );


                    int idBarvaZnackyDokumentu = 0;
                    // status "U" gives status4 and "O" gives status3. Every other value gives
                    // status2.
                    switch (Q.getNameStr("status", "")) {
                        case "U":  idBarvaZnackyDokumentu = R.color.status4; break;
                        case "O":  idBarvaZnackyDokumentu = R.color.status3; break;
                        default:   idBarvaZnackyDokumentu = R.color.status2; break;
                    }
                    if (idBarvaZnackyDokumentu != 0) { model.setBarva_znacka_1(ContextCompat.getColor(context, idBarvaZnackyDokumentu));  }


                    // The signature state is stored in text_8 and read back to choose the icon, so
                    // it stays available on the model after the list is built.
                    model.setText_8(Q.getNameStr("stav_podepsani", ""));

                    // "PU" and "PO" get the two sign icons, "SUA" and "SOA" the signed icon, and
                    // "SUZ" and "SOZ" the rejected icon. Any other state clears the image to null.
                    if (model.getText_8().equals("PU")) {
                        model.setImage_1(ContextCompat.getDrawable(context, R.drawable.ic_podepsat_24dp));
                    } else {
                        if (model.getText_8().equals("PO")) {
                            model.setImage_1(ContextCompat.getDrawable(context, R.drawable.ic_podepsat_jiny_24dp));
                        } else {
                            if (model.getText_8().equals("SUA") || model.getText_8().equals("SOA")) {
                                model.setImage_1(ContextCompat.getDrawable(context, R.drawable.ic_podepsano_24dp));
                            } else {
                                if (model.getText_8().equals("SUZ") || model.getText_8().equals("SOZ")) {
                                    model.setImage_1(ContextCompat.getDrawable(context, R.drawable.ic_podepsano_zamitnuto_24dp));
                                } else {
                                    model.setImage_1(null);
                                }
                            }
                        }
                    }

                    model.setHodnota_1(celkem);

                    model.setHodnota_2(bezDph);

                    // Each row takes mena as it stands when that row is built. Rows before the
                    // first currency mismatch keep the label, and rows from the mismatch on get
                    // "".
                    model.setHodnota_mena_1(mena);

                    model.setHodnota_mena_2(mena);


                    dataModel.add(model);
                }
            } else {
                if (Q.isUserLoggedOut()) { navigace.odhlaseni(); } // pokud by došlo k odhlášení
            }
        }
        catch (Exception E) { E.printStackTrace(); }
        return dataModel;
    }

    /**
     * načtení položek vydaných objednávek podle skladu a materiálu */
    public SQLRes listObjednavkyVydanePolozky(String sklad, String cmat) {
        // Filters issued-order lines by warehouse and material code.
        return QExt.query("/EMS/objednavky/vydane", new Uri.Builder().appendQueryParameter("sklad", sklad)
                                                                     .appendQueryParameter("cmat", cmat));
    }
    /** načtení vydané objednávky s položkami */
    public SQLRes listObjednavkyVydanePolozky(String cisloDokladu) {
        // Asks for one document with polozky set to "1", so its lines are returned for
        // listObjednavkyVydanePolozky(SQLRes, Boolean).
        return QExt.query("/EMS/objednavky/vydane", new Uri.Builder().appendQueryParameter("doklad", cisloDokladu)
                                                                     .appendQueryParameter("polozky", "1"));
    }

    /**
     * Zobrazení položek vydané objednávky
     * "zobrazitObjednavku" = TRUE zobrazí u položky údaje objednávky
     * */
    public List<RecyclerAdapter.DataModel> listObjednavkyVydanePolozky(SQLRes Q, Boolean zobrazitObjednavku) {
        // Renders issued-order lines in the same layout as the received-order lines. Progress is
        // measured by the received quantity, and prices use the row's normalized currency.
        List<RecyclerAdapter.DataModel> dataModel = new ArrayList<>();
        if (Q != null) {
            try {
                if (Q.isOk()) {
                    while (Q.next()) {
                        RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();

                        Numeric mnozstviCelkem = Q.getNameNumeric("mnozstvi"); // objednáno
                        Numeric mnozstviPrijate = Q.getNameNumeric("mnozstvi_prijate"); // přijato

                        // Normalized per row as in the issued-orders list, so an empty value or
                        // "kč" prints the local label.
                        String mena = Q.getNameStr("kod_meny", getString(R.string.mena));
                        if (mena.equals("") || mena.toLowerCase().equals("kč")) { mena = getString(R.string.mena); }

                        // The flag chooses the header and id format exactly as in
                        // listObjednavkyDoslePolozky.
                        if (zobrazitObjednavku) {
                            model.setId(Q.getNameStr("doklad", "") + "-" + Q.getNameStr("poradi", "") + "-" + Q.getNameStr("cmat", ""));
                            model.setNazev(Q.getNameStr("doklad", "") + " - " + Q.getNameStr("kod_firmy", ""));
                            model.setPopis(
                                    FC.ifText(Q.getNameStr("nazev_1r", ""), "", "") +
                                            FC.ifText(Q.getNameStr("objednav_externi", ""), "<br><b>" + getString(R.string.popis_obj_externi) + ":</b> ", "") +
                                            FC.ifText(Q.getNameStr("popis", ""), "<br>", "")
                            );
                        } else {
                            model.setId(Q.getNameStr("doklad", "") + "-" + Q.getNameStr("poradi", ""));
                            model.setNazev(Q.getNameStr("cmat", ""));
                            model.setPopis(Q.getNameStr("nazev", "") +
                                    (!Q.getNameStr("specifikace", "").equals(Q.getNameStr("nazev", "")) ? FC.ifText(Q.getNameStr("specifikace", ""), "<br>", "")  : "") +
                                    FC.ifText(Q.getNameStr("sklad", ""), "<br><b>" + getString(R.string.popis_sklad) + ":</b> ", ""));
                        }
                        model.setText_1(getString(R.string.popis_mnozstvi) + ": " + mnozstviCelkem.numStrFormat(Q.getNameStr("mj", "")));
                        model.setText_2(getString(R.string.popis_prijate) + ": "  + mnozstviPrijate.numStrFormat(Q.getNameStr("mj", "")));
                        model.setText_3(getString(R.string.popis_cena_mj) + ": "  + Q.getNameNumeric("cena_mj").numStrFormat(mena));
                        // The total is shown with no label in front, only the amount and currency.
                        model.setText_4(Q.getNameNumeric("cena_celkem").numStrFormat(mena));
                        model.setText_5(Q.getNameStr("datum", ""));
                        if (mnozstviCelkem.vetsi(mnozstviPrijate)) { model.setBarva_text_2(ContextCompat.getColor(context, R.color.zisk)); } // položka není celá přijata

                        // Same icon rules as for received lines, applied to ordered against
                        // received quantity.
                        int idImage = R.drawable.ic_obj_ocekavani;
                        if (mnozstviCelkem.vetsi(mnozstviPrijate) && (mnozstviCelkem.vetsi(Numeric.NULA) && mnozstviPrijate.vetsi(Numeric.NULA))) {
                            idImage = R.drawable.ic_obj_castecne;
                        } else {
                            if (mnozstviCelkem.mensiRovno(mnozstviPrijate)) { idImage = R.drawable.ic_obj_dodano; }
                        }
                        model.setImage_1(idImage);

                        // No hodnota values are set on these rows.
                        dataModel.add(model);
                    }
                } else {
                    if (Q.isUserLoggedOut()) { navigace.odhlaseni(); } // pokud by došlo k odhlášení
                }
            } catch (Exception E) { E.printStackTrace(); }
        }
        return dataModel;
    }

    /**
     * Podepsat objednávku vydanou
     * */
    public void obednavkuVydanouPodepsatDilog(Context context, final String doklad, final Runnable runOk) {

        // Built on the context argument, not on the field, so it can be attached to the calling
        // screen.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setTitle(getString(R.string.popis_podepsat) + ": " + doklad);
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.podepsat_objednavku);
        final EditText edStav       =         (EditText) dialog.findViewById(R.id.stav_podepsani);
        // The choices are approve, reject and unsigned. The selection is later compared by its
        // label text, so labels and codes must stay paired.
        List<String> stavy = new ArrayList<>();
        stavy.add(context.getString(R.string.popis_schvaleno));
        stavy.add(context.getString(R.string.popis_zamitnuto));
        stavy.add(context.getString(R.string.popis_nepodepsano));
        Form.setSpinner(edStav, stavy);

        final EditText edPoznamka   =         (EditText) dialog.findViewById(R.id.poznamka_podepsani);

        Button   buttonPotvrdit         = (Button)   dialog.findViewById(R.id.button_potvrdit);
        Button   buttonZpet             = (Button)   dialog.findViewById(R.id.button_zpet);


        buttonPotvrdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected label maps to "A" for approved and "Z" for rejected. Any other
                // text, including the unsigned label or an empty field, maps to "N".
                String stav = Form.getText(edStav);
                String valueStavPodpisuObj = stav.equals(getString(R.string.popis_schvaleno)) ? "A" : stav.equals(getString(R.string.popis_zamitnuto)) ? "Z" : "N";
                // The request gets the document, the code, the note, an empty fifth argument and
                // runOk, and is started with execute. dismiss runs right after execute returns.
                new objednavkuVydanouPodepsat(context, doklad, valueStavPodpisuObj, Form.getText(edPoznamka), "", runOk).execute();
                dialog.dismiss();
            }
        });
        buttonZpet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without sending anything, and runOk is not passed on.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Načtení nákladů z evidence příležitostí */
    public SQLRes listNaklady(String cisloPrilezitosti) {
        // Reads the costs of one opportunity. The number goes in the naklady parameter of the
        // opportunities endpoint.
        return QExt.query("/EMS/crm/prilezitosti", new Uri.Builder().appendQueryParameter("naklady", cisloPrilezitosti));
    }

    /**
     * Načtení výnosů z evidence příležitostí */
    public SQLRes listVynosy(String cisloPrilezitosti) {
        // Reads the revenues of one opportunity through the vynosy parameter of the same endpoint.
        return QExt.query("/EMS/crm/prilezitosti", new Uri.Builder().appendQueryParameter("vynosy", cisloPrilezitosti));
    }

    /**
     * Načtení výnosů a nákladů firmy za období */
    public SQLRes listNakladyVynosy(String firma, String obdobi_od, String obdobi_do) {
        // vynosy is set to "*" together with a company and a period, which selects entries by firm
        // and dates rather than by one opportunity.
        return QExt.query("/EMS/crm/prilezitosti", new Uri.Builder().appendQueryParameter("vynosy", "*")
                                                                    .appendQueryParameter("firma", firma)
                                                                    .appendQueryParameter("obdobiod", obdobi_od)
                                                                    .appendQueryParameter("obdobido", obdobi_do));
    }


    /**
     * Zobrazení položek výnosů a nákladů */
    public List<RecyclerAdapter.DataModel> listNakladyVynosy(SQLRes sql) {
        // Renders cost and revenue rows from a result returned by one of the three queries above.
        // A null result gives the empty list.
        List<RecyclerAdapter.DataModel> dataModel = new ArrayList<>();
        if (sql != null) {
            try {
                if (sql.isOk()) {
                    while (sql.next()) {
                        RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();

                        // The id joins the document and its row, so doklad "D1" and radek "5" give
                        // "D1-5".
                        model.setId(sql.getNameStr("doklad", "") + "-" + sql.getNameStr("radek", ""));
                        model.setNazev(sql.getNameStr("text", ""));
                        // Shows the document and row behind a bold label, then the debit and
                        // credit accounts, each with its own bold label.
                        model.setPopis("<b>" + getString(R.string.popis_doklad) + ":</b> " + sql.getNameStr("doklad", "") + " / " + sql.getNameStr("radek", "") +
                                FC.ifText(sql.getNameStr("ucet_md", ""), "<br><b>" + getString(R.string.popis_ucet_md) + ":</b> ", "") +
                                FC.ifText(sql.getNameStr("ucet_dal", ""), "<br><b>" + getString(R.string.popis_ucet_dal) + ":</b> ", "")
                        );
                        // The amount label includes typ_castky in parentheses before the value,
                        // which is formatted with the local currency.
                        model.setText_1(getString(R.string.popis_castka) + " (" + sql.getNameStr("typ_castky", "") + "): " + sql.getNameNumeric("castka").numStrFormat(getString(R.string.mena)));
                        model.setText_2(getString(R.string.popis_zaklad_dph) + ": " + sql.getNameNumeric("zaklad_dph").numStrFormat(getString(R.string.mena)));
                        model.setText_3(sql.getNameStr("datum_ucetni", ""));

                        // hodnota_1 holds castka and hodnota_2 holds zaklad_dph, both labelled
                        // with the local currency below.
                        model.setHodnota_1(sql.getNameNumeric("castka"));
                        model.setHodnota_2(sql.getNameNumeric("zaklad_dph"));

                        model.setHodnota_mena_1(getString(R.string.mena));
                        model.setHodnota_mena_2(getString(R.string.mena));

                        dataModel.add(model);
                    }
                } else {
                    // Logout is triggered only when the result is not ok and reports a logged-out
                    // user. Other failures return the empty list.
                    if (sql.isUserLoggedOut()) { navigace.odhlaseni(); } // pokud by došlo k odhlášení
                }
            } catch (Exception E) { E.printStackTrace(); }
        }
        return dataModel;
    }

/*
 * Turns rows from the server's list endpoints (companies, their bank accounts, branches, groups,
 * people, categories and deal discounts, plus offers, issue notes and receipt notes) into
 * RecyclerAdapter.DataModel lists ready for display. Most lists come in two steps: a query method
 * sends a path and Uri.Builder parameters through QExt and returns the raw SQLRes, then an
 * overload taking that SQLRes walks the rows and fills models. The other lists query and convert
 * in one call. Every converter shares one contract: on a failed result that reports a logged-out
 * user it calls navigace.odhlaseni(), and any exception is printed and the partly filled list is
 * still returned. Display text is built as small HTML fragments with tags such as <br> and <b>.
 */

    /**
     * Sends the fakvydane value as the only parameter to /EMS/crm/prilezitosti and hands back the
     * raw result; pair it with the SQLRes overload below to get display rows.
     */
    public SQLRes listFakturyVydane(String fakvydane) {
        return QExt.query("/EMS/crm/prilezitosti", new Uri.Builder().appendQueryParameter("fakvydane", fakvydane));
    }

    /**
     * Builds one row per record: the document number as id, "document - company code" as the
     * title, the rab_b total formatted with the currency string, and the date. A null result is
     * accepted and yields an empty list.
     */
    public List<RecyclerAdapter.DataModel> listFakturyVydane(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(sqlRes.getNameStr("doklad", ""));
                        dataModel.setNazev(sqlRes.getNameStr("doklad", "") + " - " + sqlRes.getNameStr("kod_firmy", ""));
                        dataModel.setText_1(sqlRes.getNameNumeric("cenacel_rab_b").numStrFormat(getString(R.string.mena)));
                        dataModel.setText_2(sqlRes.getNameStr("datum", ""));

                        String popis = FC.ifText(sqlRes.getNameStr("nazev_1r", ""), "", "");
                        // The description is the first-line name followed, when cmat is present,
                        // by a line with the bold cmat value and then " - " plus nazev.
                        dataModel.setPopis(popis + FC.ifText(sqlRes.getNameStr("cmat", ""), "<br><b>", "</b> - " + sqlRes.getNameStr("nazev", "")));

                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Queries /EMS/adresar/firmy and converts in one call, so it never sees a null result from the
     * caller; all three filters are always sent, even when empty, and the endpoint decides how
     * empty values match.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmy(String cislo, String nazev, String osobniCislo) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            SQLRes sqlRes = QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                    .appendQueryParameter("hledat", cislo)
                    .appendQueryParameter("filtr", nazev)
                    .appendQueryParameter("osobnicislo", osobniCislo));
            // If QExt.query itself returns null, this call throws and the catch below returns the
            // empty list, which makes a null result look the same as no rows.
            if (sqlRes.isOk()) {
                while (sqlRes.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                    // The company code is used both as the row id and as its visible title, so
                    // callers that look a row up by id get the same code the user sees.
                    dataModel.setId(sqlRes.getNameStr("kod_firmy", ""));
                    dataModel.setNazev(sqlRes.getNameStr("kod_firmy", ""));

                    // The description collects name, IČO, DIČ, street and city on one line,
                    // contact, phone and e-mail; each piece goes through FC.ifText with its own
                    // HTML prefix and suffix, in the order they appear.
                    String popis = FC.ifText(sqlRes.getNameStr("nazev_1r", ""), "<b>", "</b>");
                    popis += FC.ifText(sqlRes.getNameStr("ico", ""), "<br>" + getString(R.string.popis_ico) + ": ", "");
                    popis += FC.ifText(sqlRes.getNameStr("dic", ""), "<br>" + getString(R.string.popis_dic) + ": ", "");
                    popis += FC.ifText(sqlRes.getNameStr("ulice", ""), "<br>", "");
                    popis += FC.ifText(sqlRes.getNameStr("mesto", ""), ", ", "");
                    popis += FC.ifText(sqlRes.getNameStr("kontakt", ""), "<br>", "");
                    popis += FC.ifText(sqlRes.getNameStr("telefon_1", ""), "<br>tel: <b>", "</b>");
                    popis += FC.ifText(sqlRes.getNameStr("e_mail", ""), "<br>e-mail: <b>", "</b>");
                    dataModel.setPopis(popis);

                    // Defaults for the marker: status1 with no text; the branches below replace
                    // them depending on the retired flag and the credit-check status.
                    String barva_znacka_text = "";
                    int barva_znacka_barva = R.color.status1;
                    // A retired company keeps the status1 color and shows only the retired label;
                    // its credit-check status is then never read.
                    if (sqlRes.getNameBoolean("vyrazena")) {
                        barva_znacka_text = getString(R.string.popis_vyrazena);
                    } else {
                        String creditc_status = sqlRes.getNameStr("creditc_status", "");
                        // Credit-check codes are compared as strings: "2" gets status2 and the
                        // labelled, translated code; "3" or "4" get the same text but keep
                        // status1; any other value, including an empty one, gets status3 with no
                        // text. For example, code "4" shows the credit-check label, a line break
                        // and Form.prevodZkratky's text for "4" on a status1 marker.
                        if (creditc_status.equals("2")) {
                            barva_znacka_text = getString(R.string.popis_creditcheck) + ":<br>" + Form.prevodZkratky(context, "creditc_status", creditc_status, false);
                            barva_znacka_barva = R.color.status2;
                        } else if (creditc_status.equals("3") || creditc_status.equals("4")) {
                            barva_znacka_text = getString(R.string.popis_creditcheck) + ":<br>" + Form.prevodZkratky(context, "creditc_status", creditc_status, false);
                        } else {
                            barva_znacka_barva = R.color.status3;
                        }
                    }
                    // The color is resolved to an actual color value here, once per row, so
                    // DataModel holds the color itself rather than the resource id.
                    dataModel.setBarva_znacka_1(ContextCompat.getColor(context, barva_znacka_barva));
                    dataModel.setText_1(barva_znacka_text);

                    seznam.add(dataModel);
                }
            } else if (sqlRes.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Searches by number and name only; the personal number is sent as an empty string.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmy(String cislo, String nazev) {
        return listAdresarFirmy(cislo, nazev, "");
    }

    /**
     * Lists the companies for one personal number; the number and name filters are sent empty.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmy(String osobniCislo) {
        return listAdresarFirmy("", "", osobniCislo);
    }

    /**
     * Same endpoint as the company list, but akce=bankucty with a single company code switches it
     * to that company's bank accounts.
     */
    public SQLRes listAdresarFirmyBankUcty(String kodFirmy) {
        return QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                .appendQueryParameter("akce", "bankucty")
                .appendQueryParameter("kodfirmy", kodFirmy));

    }

    /**
     * Converts bank-account rows; the id joins company code and "poradi" with a dash, so two
     * accounts of one company stay distinct only while their poradi values differ.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmyBankUcty(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(sqlRes.getNameStr("kod_firmy", "")+"-"+sqlRes.getNameStr("poradi", ""));

                        String bank_ucet = sqlRes.getNameStr("bank_ucet", "");
                        // An account number without a slash gets "/" and the bank code appended:
                        // "123456789" with bank code "0100" becomes "123456789/0100". With an
                        // empty bank code it still gains a trailing "/".
                        if (FC.je(bank_ucet) && bank_ucet.indexOf("/") < 0) {
                            bank_ucet += "/" + sqlRes.getNameStr("bank_kod", "");
                        }
                        // This test can only succeed when FC.je rejected the original account
                        // number, because the append above only runs after FC.je accepted it; in
                        // that case the IBAN becomes the title.
                        if (!FC.je(bank_ucet)) {
                            bank_ucet = sqlRes.getNameStr("iban", "");
                        }

                        dataModel.setNazev(bank_ucet);

                        // The description starts with the bank code, adds " - " and the bank name,
                        // then branch and IBAN on their own labelled lines, so the IBAN can appear
                        // both here and as the title.
                        String popis = FC.ifText(sqlRes.getNameStr("bank_kod", ""), "", "");
                        popis += FC.ifText(sqlRes.getNameStr("nazev", ""), " - ", "");
                        popis += FC.ifText(sqlRes.getNameStr("bank_pobocka", ""), "<br>" + getString(R.string.popis_bank_pobocka) + ": ", "");
                        popis += FC.ifText(sqlRes.getNameStr("iban", ""), "<br>" + getString(R.string.popis_iban) + ": ", "");
                        dataModel.setPopis(popis);

                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Uses akce=pobocky on the company endpoint to fetch the branches of one company.
     */
    public SQLRes listAdresarFirmyPobocky(String kodFirmy) {
        return QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                .appendQueryParameter("akce", "pobocky")
                .appendQueryParameter("kodfirmy", kodFirmy));
    }

    /**
     * Converts branch rows; the id joins company code and branch code, and the title shows the
     * branch's first-line name with the branch code in parentheses.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmyPobocky(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                        dataModel.setId(sqlRes.getNameStr("kod_firmy", "") + "-" + sqlRes.getNameStr("kod_pobocky", ""));
                        dataModel.setNazev(sqlRes.getNameStr("nazev_1r", "") + " (" + sqlRes.getNameStr("kod_pobocky", "") + ")");

                        String popis = FC.ifText(sqlRes.getNameStr("ulice", ""), "", "");
                        popis += FC.ifText(sqlRes.getNameStr("mesto", ""), ", ", "");
                        popis += FC.ifText(sqlRes.getNameStr("kontakt", ""), "<br>", "");
                        popis += FC.ifText(sqlRes.getNameStr("telefon_1", ""), "<br>tel: <b>", "</b>");
                        popis += FC.ifText(sqlRes.getNameStr("telefon_2", ""), "<br>tel 2: <b>", "</b>");
                        popis += FC.ifText(sqlRes.getNameStr("e_mail", ""), "<br>e-mail: <b>", "</b>");
                        // Uses the boolean form of FC.ifText: the region flag read as a Boolean
                        // decides on the bold region label rather than a text value.
                        popis += FC.ifText(sqlRes.getNameBoolean("region").booleanValue(), getString(R.string.popis_region), "<br><b>", "</b>");
                        dataModel.setPopis(popis);

                        // Branches use a simpler marker than companies: a retired branch gets
                        // status1 with the retired label, every other branch status3 with no text;
                        // there is no credit-check step.
                        String barva_znacka_text = "";
                        int barva_znacka_barva = R.color.status1;
                        if (sqlRes.getNameBoolean("vyrazena")) {
                            barva_znacka_text = getString(R.string.popis_vyrazena);
                        } else {
                            barva_znacka_barva = R.color.status3;
                        }
                        dataModel.setBarva_znacka_1(ContextCompat.getColor(context, barva_znacka_barva));
                        dataModel.setText_1(barva_znacka_text);

                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Uses akce=skupiny on the company endpoint to fetch the groups one company belongs to.
     */
    public SQLRes listAdresarFirmySkupiny(String kodFirmy) {
        return QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                .appendQueryParameter("akce", "skupiny")
                .appendQueryParameter("kodfirmy", kodFirmy));

    }

    /**
     * Converts group rows; the id joins company code and group so each group appears once per
     * company, and the group itself is the title.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmySkupiny(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                        dataModel.setId(sqlRes.getNameStr("kod_firmy", "")+"-"+sqlRes.getNameStr("skupina", ""));
                        dataModel.setNazev(sqlRes.getNameStr("skupina", ""));
                        // The group name comes first; the branch code field is passed to FC.ifText
                        // together with the branch-code label on a new line.
                        dataModel.setPopis(sqlRes.getNameStr("nazev", "") + FC.ifText(sqlRes.getNameStr("kod_pobocky", ""), "<br>"+getString(R.string.popis_kod_pobocky) + "", ""));
                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Uses akce=osoby on the company endpoint to fetch the contact people of one company.
     */
    public SQLRes listAdresarFirmyOsoby(String kodFirmy) {
        return QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                .appendQueryParameter("akce", "osoby")
                .appendQueryParameter("kodfirmy", kodFirmy));

    }

    /**
     * Converts people rows; unlike the other sub-lists the id is id_osoby alone, with no company
     * code prefix.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmyOsoby(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(sqlRes.getNameStr("id_osoby", ""));
                        // The title is the optional title followed by a space, then first name and
                        // surname joined by a space; a person with no first name starts with a
                        // space before the surname.
                        dataModel.setNazev(FC.ifText(sqlRes.getNameStr("titul", "") + " ", "", "")
                                + sqlRes.getNameStr("jmeno", "") + " " + sqlRes.getNameStr("prijmeni", ""));

                        String popis = FC.ifText(sqlRes.getNameStr("funkce", ""), "", "");
                        popis += FC.ifText(sqlRes.getNameStr("ulice", ""), "<br>", "");
                        popis += FC.ifText(sqlRes.getNameStr("mesto", ""), ", ", "");
                        popis += FC.ifText(sqlRes.getNameStr("stat", ""), "<br>", "");
                        popis += FC.ifText(sqlRes.getNameStr("telefon_1", ""), "<br>tel: <b>", "</b>");
                        popis += FC.ifText(sqlRes.getNameStr("telefon_2", ""), "<br>tel 2: <b>", "</b>");
                        popis += FC.ifText(sqlRes.getNameStr("e_mail", ""), "<br>e-mail: <b>", "</b>");
                        // The branch-code field is read as a Boolean here, so only the branch-code
                        // label is added, never the code itself.
                        popis += FC.ifText(sqlRes.getNameBoolean("kod_pobocky").booleanValue(), getString(R.string.popis_kod_pobocky), "<br>", "");
                        // The note is first shortened by FC.maxText to 300, so long notes cannot
                        // stretch the list item, and only then labelled.
                        popis += FC.ifText(FC.maxText(sqlRes.getNameStr("poznamka", ""), 300), "<br>"+getString(R.string.popis_poznamka) + ":", "");
                        dataModel.setPopis(popis);

                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Uses akce=kategorie on the company endpoint to fetch the supplier categories of one company.
     */
    public SQLRes listAdresarFirmyKategorie(String kodFirmy) {
        return QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                .appendQueryParameter("akce", "kategorie")
                .appendQueryParameter("kodfirmy", kodFirmy));

    }

    /**
     * Converts category rows; the id joins company code and categorisation date, so two categories
     * with the same date for one company get the same id. The category is the title and the date
     * alone is the description.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmyKategorie(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                        dataModel.setId(sqlRes.getNameStr("kod_firmy", "")+"-"+sqlRes.getNameStr("datum_kateg", ""));
                        dataModel.setNazev(sqlRes.getNameStr("kategorie_dod", ""));
                        dataModel.setPopis(sqlRes.getNameStr("datum_kateg", ""));
                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Uses akce=dealslevy on the company endpoint to fetch the deal discounts of one company.
     */
    public SQLRes listAdresarFirmyDealSlevy(String kodFirmy) {
        return QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                .appendQueryParameter("akce", "dealslevy")
                .appendQueryParameter("kodfirmy", kodFirmy));

    }

    /**
     * Converts discount rows; the id joins company, price group, dealer code and from-quantity,
     * because one price group can have several quantity tiers and dealers.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmyDealSlevy(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                        dataModel.setId(sqlRes.getNameStr("kod_firmy", "")+"-"+sqlRes.getNameStr("cenova_skupina", "")+"-"+sqlRes.getNameStr("kod_dealera", "")+"-"+sqlRes.getNameStr("od_mnozstvi", ""));
                        dataModel.setNazev(sqlRes.getNameStr("cenova_skupina", "") + " (" + sqlRes.getNameStr("typ_skupiny", "") + ")");
                        dataModel.setPopis(sqlRes.getNameStr("nazev", ""));

                        // The from-quantity is formatted without a unit and the percentage with
                        // "%", each behind its own label, so one row reads like "from quantity:
                        // 10" and "discount: 5 %".
                        dataModel.setText_1(getString(R.string.popis_od_mnozstvi) + ": " + sqlRes.getNameNumeric("od_mnozstvi").numStrFormat());
                        dataModel.setText_2(getString(R.string.popis_sleva) + ": " + sqlRes.getNameNumeric("procento").numStrFormat("%"));

                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Builds the offer query: company code and period bounds go out as kodfirmy, obdobiod and
     * obdobido, while hledat and filtr are always sent empty, and the result goes to the
     * Uri.Builder overload.
     */
    public List<RecyclerAdapter.DataModel> listNabidky(String prenastavOd, String prenastavDo, String kodFirmy, String obdobiOd, String obdobiDo) {
        return listNabidky(new Uri.Builder()
                .appendQueryParameter("kodfirmy", kodFirmy)
                .appendQueryParameter("obdobiod", obdobiOd)
                .appendQueryParameter("obdobido", obdobiDo)
                .appendQueryParameter("hledat", "")
                .appendQueryParameter("filtr", "")
                );
    }

    /**
     * Accepts any prepared Uri.Builder, so callers can send their own search or filter values to
     * /EMS/nabidky; the same conversion applies to every result.
     */
    public List<RecyclerAdapter.DataModel> listNabidky(Uri.Builder uri) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            SQLRes sqlRes = QExt.query("/EMS/nabidky", uri);
            if (sqlRes.isOk()) {
                while (sqlRes.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                    dataModel.setId(sqlRes.getNameStr("doklad", ""));
                    dataModel.setNazev(sqlRes.getNameStr("doklad", ""));
                    dataModel.setText_1(sqlRes.getNameStr("datum_vystaveni", ""));
                    Numeric suma_bez_dph = sqlRes.getNameNumeric("cena_celkem");
                    Numeric suma_s_dph = sqlRes.getNameNumeric("cena_cel_s");
                    Numeric castka_v_mene = sqlRes.getNameNumeric("castka_mena");
                    // Text_2 holds up to three lines: total without VAT and total with VAT, both
                    // with the local currency string, and a third line with the foreign-currency
                    // amount and its currency code only when castka_v_mene.je() accepts that
                    // amount.
                    dataModel.setText_2(getString(R.string.popis_bez_dph) + " " + suma_bez_dph.numStrFormat() + " " + getString(R.string.mena) + "<br>" + getString(R.string.popis_s_dph) + " " + suma_s_dph.numStrFormat() + " " + getString(R.string.mena) + "" + (castka_v_mene.je() ? ("<br>"+getString(R.string.popis_castka_v_mene)+" " + castka_v_mene.numStrFormat() + " " + sqlRes.getNameStr("kod_meny", "")) : ""));
                    String popis = FC.ifText(sqlRes.getNameStr("nazev_1r", ""), "", "");
                    popis += FC.ifText(sqlRes.getNameStr("kontakt", ""), "<br><b>" + getString(R.string.popis_kontakt) + ":</b> ", "");
                    popis += FC.ifText(sqlRes.getNameStr("ulice", ""), "<br>", "");
                    popis += FC.ifText(sqlRes.getNameStr("mesto", ""), "<br>", "");
                    dataModel.setPopis(popis);
                    // Maps the one-letter status to a marker color: R gives status4, P status3, Z
                    // status1, and any other value, including empty, status2.
                    String status = sqlRes.getNameStr("status", "");
                    int barva = 0;
                    if (status.equals("R")) {
                        barva = R.color.status4;
                    } else {
                        if (status.equals("P")) {
                            barva = R.color.status3;
                        } else {
                            if (status.equals("Z")) {
                                barva = R.color.status1;
                            } else {
                                barva = R.color.status2;
                            }
                        }
                    }
                    if (barva != 0) {
                        dataModel.setBarva_znacka_1(ContextCompat.getColor(context, barva));
                    }

                    // The numeric slots are filled in the opposite order from the text: Hodnota_1
                    // gets the total with VAT and Hodnota_2 the total without; both carry the
                    // local currency string.
                    dataModel.setHodnota_1(suma_s_dph);
                    dataModel.setHodnota_2(suma_bez_dph);

                    dataModel.setHodnota_mena_1(getString(R.string.mena));
                    dataModel.setHodnota_mena_2(getString(R.string.mena));

                    seznam.add(dataModel);
                }
            } else if (sqlRes.isUserLoggedOut()) {
                navigace.odhlaseni();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Builds the issue-note query with company code, empty hledat and filtr, and the period bounds
     * under the keys obdobiOd and obdobiDo, then delegates to the Uri.Builder overload.
     */
    public List<RecyclerAdapter.DataModel> listVydejky(String prenastavOd, String prenastavDo, String kodFirmy, String obdobiOd, String obdobiDo) {
        return listVydejky(new Uri.Builder()
                .appendQueryParameter("kodfirmy", kodFirmy)
                .appendQueryParameter("hledat", "")
                .appendQueryParameter("filtr", "")
                .appendQueryParameter("obdobiOd", obdobiOd)
                .appendQueryParameter("obdobiDo", obdobiDo));
    }

    /**
     * Queries /EMS/vydejky and builds rows like the offers: document number as id and title, date,
     * two totals with and without VAT, and name, street and city as the description. It sets no
     * status color and shows no foreign-currency line.
     */
    public List<RecyclerAdapter.DataModel> listVydejky(Uri.Builder uri) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            SQLRes sqlRes = QExt.query("/EMS/vydejky", uri);
            if (sqlRes.isOk()) {
                while (sqlRes.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                    dataModel.setId(sqlRes.getNameStr("doklad", ""));
                    dataModel.setNazev(sqlRes.getNameStr("doklad", ""));
                    dataModel.setText_1(sqlRes.getNameStr("datum", ""));
                    Numeric suma_bez_dph = sqlRes.getNameNumeric("suma_b");
                    Numeric suma_s_dph = sqlRes.getNameNumeric("suma_s");
                    dataModel.setText_2(getString(R.string.popis_bez_dph) + " " + suma_bez_dph.numStrFormat() + " " + getString(R.string.mena) + "<br>" + getString(R.string.popis_s_dph) + " " + suma_s_dph.numStrFormat() + " " + getString(R.string.mena));
                    String popis = FC.ifText(sqlRes.getNameStr("nazev_1r", ""), "", "");
                    popis += FC.ifText(sqlRes.getNameStr("ulice", ""), "<br>", "");
                    popis += FC.ifText(sqlRes.getNameStr("mesto", ""), "<br>", "");
                    dataModel.setPopis(popis);

                    // As with offers, Hodnota_1 holds the total with VAT and Hodnota_2 the total
                    // without it.
                    dataModel.setHodnota_1(suma_s_dph);
                    dataModel.setHodnota_2(suma_bez_dph);

                    dataModel.setHodnota_mena_1(getString(R.string.mena));
                    dataModel.setHodnota_mena_2(getString(R.string.mena));


                    seznam.add(dataModel);
                }
            } else if (sqlRes.isUserLoggedOut()) {
                navigace.odhlaseni();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Builds the receipt-note query with the same keys as the issue notes, then delegates to the
     * Uri.Builder overload.
     */
    public List<RecyclerAdapter.DataModel> listPrijemky(String prenastavOd, String prenastavDo, String kodFirmy, String obdobiOd, String obdobiDo) {
        return listPrijemky(new Uri.Builder()
                .appendQueryParameter("kodfirmy", kodFirmy)
                .appendQueryParameter("hledat", "")
                .appendQueryParameter("filtr", "")
                .appendQueryParameter("obdobiOd", obdobiOd)
                .appendQueryParameter("obdobiDo", obdobiDo));
    }

    /**
     * Queries /EMS/prijemky; receipts carry a single total, without VAT, plus an optional
     * foreign-currency amount, so only the first numeric slot is filled.
     */
    public List<RecyclerAdapter.DataModel> listPrijemky(Uri.Builder uri) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            SQLRes sqlRes = QExt.query("/EMS/prijemky", uri);
            if (sqlRes.isOk()) {
                while (sqlRes.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                    dataModel.setId(sqlRes.getNameStr("doklad", ""));
                    dataModel.setNazev(sqlRes.getNameStr("doklad", ""));
                    dataModel.setText_1(sqlRes.getNameStr("datum", ""));
                    Numeric suma_bez_dph = sqlRes.getNameNumeric("suma");
                    Numeric castka_v_mene = sqlRes.getNameNumeric("suma_mena");
                    // The foreign-currency line is added only when castka_v_mene.je() accepts the
                    // amount; its currency code comes from kod_meny on the same row.
                    dataModel.setText_2(getString(R.string.popis_bez_dph) + " " + suma_bez_dph.numStrFormat() + " " + getString(R.string.mena) + (castka_v_mene.je() ? ("<br>" + getString(R.string.popis_castka_v_mene) + " " + castka_v_mene.numStrFormat() + " " + sqlRes.getNameStr("kod_meny", "")) : ""));
                    String popis = FC.ifText(sqlRes.getNameStr("nazev_1r", ""), "", "");
                    popis += FC.ifText(sqlRes.getNameStr("ulice", ""), "<br>", "");
                    popis += FC.ifText(sqlRes.getNameStr("mesto", ""), "<br>", "");
                    dataModel.setPopis(popis);

                    dataModel.setHodnota_1(suma_bez_dph);

                    dataModel.setHodnota_mena_1(getString(R.string.mena));


                    seznam.add(dataModel);
                }
            } else if (sqlRes.isUserLoggedOut()) {
                navigace.odhlaseni();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Translates in both directions between the one-letter claim type codes J, O and P and their
     * display strings; the flag chooses the direction. The starting "P" is always replaced,
     * because every branch below assigns the result.
     */
    public String pracovniciTypNarokuPreklad(String narok, boolean prevod_na_text) {
        String vysledek = "P";
        if (prevod_na_text) {
            // Code to text: J, O and P map to the one-time, repeated and as-needed strings; any
            // other code, including an empty one, gives an empty string. A null narok throws
            // NullPointerException here, since nothing in this method catches it.
            if (narok.equals("J")) {
                vysledek = getString(R.string.popis_jednorazovy);
            } else if (narok.equals("O")) {
                vysledek = getString(R.string.popis_opakovany);
            } else if (narok.equals("P")) {
                vysledek = getString(R.string.popis_dle_potreby);
            } else {
                vysledek = "";
            }
        } else {
            // Text to code: the input must match the resource string exactly, so the match depends
            // on the current language; for example, the as-needed string in the active locale
            // gives "P".
            if (narok.equals(getString(R.string.popis_jednorazovy))) {
                vysledek = "J";
            } else if (narok.equals(getString(R.string.popis_opakovany))) {
                vysledek = "O";
            } else if (narok.equals(getString(R.string.popis_dle_potreby))) {
                vysledek = "P";
            } else {
                // unknown text falls back to one-time
                vysledek = "J";
            }
        }
        return vysledek;
    }

/*
 * Turns server responses about workers, their roles, OOPP items, OOPP requests and drawer stock
 * into RecyclerAdapter.DataModel rows for list screens. Most lists come in pairs: a query method
 * puts parameters on a Uri.Builder and sends them through QExt.query to an /EMS endpoint,
 * returning the raw SQLRes, and a mapper of the same name walks that SQLRes row by row, filling
 * one DataModel per row with an id, a title, an HTML description and extra text, number, colour
 * and icon slots. Every mapper handles failure the same way: when res.isOk() is false and
 * res.isUserLoggedOut() is true it calls navigace.odhlaseni(), and any exception is printed and
 * swallowed. Callers therefore always get a list back, which may be empty or only partly filled.
 * Only listPracovnici queries and maps in a single call.
 */



    /**
     * Sends hledat and filtr to /EMS/pracovnici and maps each worker row in the same call, so the
     * caller never sees the SQLRes.
     */
    public List<RecyclerAdapter.DataModel> listPracovnici(String hledat, String filtr) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {
            // The query runs inside the try, so an exception from QExt.query ends up in the catch
            // below and yields an empty list. In the separate query methods further down it
            // reaches the caller instead.
            SQLRes res = QExt.query("/EMS/pracovnici",
                    new Uri.Builder()
                            .appendQueryParameter("hledat", hledat)
                            .appendQueryParameter("filtr", filtr));

            if (res.isOk()) {

                // Each next() moves to the following row; the loop ends when next() returns false,
                // leaving res at its end.
                while (res.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                    // The personal number becomes the row id; a missing column gives an empty id
                    // rather than null.
                    dataModel.setId(res.getNameStr("osobni_cislo", ""));

                    // Title is surname, a space, then first name; with both columns missing the
                    // title is a single space.
                    dataModel.setNazev(res.getNameStr("prijmeni", "") + " " +
                            res.getNameStr("jmeno", ""));

                    // Description is HTML assembled from FC.ifText pieces, each given a column
                    // value with the label markup around it. From the second piece on, the
                    // separators ", " and "<br>" sit inside the prefixes, so they travel with
                    // their own value.
                    dataModel.setPopis(FC.ifText(res.getNameStr("osobni_cislo", ""),
                            getString(R.string.popis_osobni_cislo) + ":&nbsp;", "") +
                            FC.ifText(res.getNameStr("zavod", ""),
                                    ", " + getString(R.string.popis_zavod) +
                                            ":&nbsp;", "") +
                            FC.ifText(res.getNameStr("stredisko", ""),
                                    ", " + getString(R.string.popis_stredisko) +
                                            ":&nbsp;", "") +
                            FC.ifText(res.getNameStr("oddeleni", ""),
                                    ", " + getString(R.string.popis_oddeleni) +
                                            ":&nbsp;", "") +
                            FC.ifText(res.getNameStr("telefon", ""),
                                    "<br>telefon: <b>","</b>") +
                            FC.ifText(res.getNameStr("email", ""),
                                    "<br>e-mail: <b>","</b>")
                    );

                    String text;
                    int barva;

                    // A finished worker gets the ukonceno label and the status1 colour; an active
                    // worker gets empty text and status3.
                    if (res.getNameBoolean("ukonceno")) {
                        text = getString(R.string.popis_ukonceno);
                        barva = R.color.status1;
                    } else {
                        text = "";
                        barva = R.color.status3;
                    }

                    // barva holds a colour resource id, which is resolved through context to an
                    // actual colour int before being stored.
                    dataModel.setBarva_znacka_1(
                            ContextCompat.getColor(context, barva));
                    dataModel.setText_1(text);

                    // A missing typ_zaznamu defaults to "O", which falls to the default icon. Only
                    // "K" and "S" select other drawables.
                    switch (res.getNameStr("typ_zaznamu","O")) {
                        case "K":
                            dataModel.setImage_1(R.drawable.ic_schuzka);
                            break;
                        case "S":
                            dataModel.setImage_1(R.drawable.ic_suplik);
                            break;
                        default:
                            dataModel.setImage_1(R.drawable.ic_uzivatel_24dp);
                            break;
                    }

                    dataModelList.add(dataModel);
                }
            } else {
                // A failed result that is not a logout is dropped silently, and the empty list is
                // returned.
                if (res.isUserLoggedOut())
                    navigace.odhlaseni();
            }

        } catch (Exception e) {

            // Any rows added before the exception stay in the list, so the caller can receive a
            // partial result.
            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Requests the roles of one worker with akce=role. There is no try here, so an exception from
     * the query reaches the caller.
     */
    public SQLRes listPracovniciRole(String osobniCislo) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "role")
                        .appendQueryParameter("osobnicislo", osobniCislo));
    }

    /**
     * A null res is tolerated and gives an empty list; failures are handled as in listPracovnici.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciRole(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        // The id joins personal number and role code with a hyphen, for example
                        // "123" and "ADM" give "123-ADM". This keeps ids distinct when the result
                        // holds rows of several workers.
                        dataModel.setId(res.getNameStr("osobni_cislo", "")
                                + "-"
                                + res.getNameStr("kod_role", ""));

                        dataModel.setNazev(res.getNameStr("popis_role", ""));

                        // Only the role code appears in the description, labelled with
                        // popis_kod_role.
                        dataModel.setPopis(FC.ifText(res.getNameStr("kod_role", ""),
                                getString(R.string.popis_kod_role) + ":&nbsp;", ""));

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Catalogue request (akce=katalog) for one worker, filtered by hledat.
     */
    public SQLRes listPracovniciKatalog(String osobniCislo, String hledat) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "katalog")
                        .appendQueryParameter("osobnicislo", osobniCislo)
                        .appendQueryParameter("hledat", hledat));
    }

    /**
     * Maps catalogue rows. Items are keyed by cmat, and the row is put in group RM or OOPP
     * according to its rezijni_material flag.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciKatalog(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(res.getNameStr("cmat", ""));

                        dataModel.setNazev(res.getNameStr("nazev", ""));

                        // The entitlement type, defaulting to "J", is passed through
                        // pracovniciTypNarokuPreklad with true and always shown in bold. A line
                        // break then comes before specification, group and, when the boolean is
                        // set, the rezijni_material label.
                        dataModel.setPopis(
                                FC.ifText(res.getNameStr("cmat", ""),
                                        getString(R.string.popis_polozka) + ":&nbsp;<b>", "</b>") +
                                        ", " +
                                        "<b>" +
                                        pracovniciTypNarokuPreklad(res.getNameStr("typ_naroku", "J"), true) +
                                        "</b><br>" +
                                        FC.ifText(res.getNameStr("specifikace", ""),
                                                getString(R.string.popis_specifikace) + ":&nbsp;", ", ") +
                                        FC.ifText(res.getNameStr("skupina", ""),
                                                getString(R.string.popis_skupina) + ":&nbsp;", "") +
                                        FC.ifText(res.getNameBoolean("rezijni_material"),
                                                getString(R.string.popis_rezijni_material), "<br><b>","</b> ")

                        );

                        // A fixed "K" in text_1 tells these rows apart from
                        // listPracovniciCiselnikOOPP rows, which carry "O".
                        dataModel.setText_1("K");

                        dataModel.setText_2(res.getNameStr("mj", ""));

                        // zapujceni is kept as its raw string, and a missing column gives "N".
                        dataModel.setText_3(res.getNameStr("zapujceni", "N"));

                        // text_7 keeps the raw rezijni_material string (default "N") so the group
                        // decision below can read it back from the model.
                        dataModel.setText_7(res.getNameStr("rezijni_material", "N"));

                        dataModel.setText_4(res.getNameStr("typ_velikosti", ""));

                        dataModel.setText_5(res.getNameStr("velikost", ""));

                        // kod holds the raw entitlement type, with "J" as the default, matching
                        // the value translated in the description.
                        dataModel.setKod(res.getNameStr("typ_naroku", "J"));

                        // Only the exact string "A" selects group RM. "N", an empty string or any
                        // other value selects OOPP.
                        if (dataModel.getText_7().equals("A"))
                            dataModel.setIdSkupiny("RM");
                        else
                            dataModel.setIdSkupiny("OOPP");

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Codebook request (akce=ciselnikoopp) filtered only by hledat, with no worker number.
     */
    public SQLRes listPracovniciCiselnikOOPP(String hledat) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "ciselnikoopp")
                        .appendQueryParameter("hledat", hledat));
    }

    /**
     * Maps codebook rows keyed by kod_oopp. It follows the catalogue mapper, but without velikost
     * and with the actual price added.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciCiselnikOOPP(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(res.getNameStr("kod_oopp", ""));

                        dataModel.setNazev(res.getNameStr("nazev", ""));

                        // Unlike the catalogue, the size-type line here carries its own "<br>" in
                        // the prefix, so nothing follows the bold entitlement type when
                        // typ_velikosti is missing.
                        dataModel.setPopis(
                                FC.ifText(res.getNameStr("kod_oopp", ""),
                                        getString(R.string.popis_polozka) + ":&nbsp;<b>", "</b>") +
                                        ", " +
                                        "<b>" +
                                        pracovniciTypNarokuPreklad(res.getNameStr("typ_naroku", "J"), true) +
                                        "</b>" +
                                        FC.ifText(res.getNameStr("typ_velikosti", ""),
                                                "<br>" + getString(R.string.popis_typ_velikosti) + ":&nbsp;", "") +
                                        FC.ifText(res.getNameBoolean("rezijni_material"),
                                                getString(R.string.popis_rezijni_material), "<br><b>","</b> ")
                        );

                        dataModel.setText_1("O");

                        dataModel.setText_2(res.getNameStr("mj", ""));

                        dataModel.setText_3(res.getNameStr("zapujceni", "N"));

                        dataModel.setText_7(res.getNameStr("rezijni_material", "N"));

                        dataModel.setText_4(res.getNameStr("typ_velikosti", ""));

                        dataModel.setKod(res.getNameStr("typ_naroku", ""));

                        // hodnota_3 carries cena_skut as a Numeric, so the caller can compute with
                        // it.
                        dataModel.setHodnota_3(res.getNameNumeric("cena_skut"));

                        // Same rule as the catalogue: "A" gives RM, anything else gives OOPP.
                        if (dataModel.getText_7().equals("A"))
                            dataModel.setIdSkupiny("RM");
                        else
                            dataModel.setIdSkupiny("OOPP");

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Request-list query (akce=pozadavkyoopp) for one worker, filtered by hledat.
     */
    public SQLRes listPracovniciPozadavkyOOPP(String osobniCislo, String hledat) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "pozadavkyoopp")
                        .appendQueryParameter("osobnicislo", osobniCislo)
                        .appendQueryParameter("hledat", hledat));
    }

    /**
     * Maps request rows keyed by polozka. Unlike the catalogue and codebook mappers, no group id
     * is set here.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciPozadavkyOOPP(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(res.getNameStr("polozka", ""));

                        dataModel.setNazev(res.getNameStr("nazev", ""));

                        dataModel.setPopis(
                                FC.ifText(res.getNameStr("polozka", ""),
                                        getString(R.string.popis_polozka) + ":&nbsp;<b>", "</b>") +
                                        ", " +
                                        "<b>" +
                                        pracovniciTypNarokuPreklad(res.getNameStr("typ_naroku", "J"), true) +
                                        "</b>" +
                                        FC.ifText(res.getNameStr("typ_velikosti", ""),
                                                "<br>" + getString(R.string.popis_typ_velikosti) + ":&nbsp;", "")
                        );

                        // text_1 carries the agenda column as it arrives, rather than a fixed
                        // marker.
                        dataModel.setText_1(res.getNameStr("agenda", ""));

                        // The requested count goes into hodnota_1 as a Numeric.
                        dataModel.setHodnota_1(res.getNameNumeric("pocet"));

                        dataModel.setText_2(res.getNameStr("mj", ""));

                        dataModel.setText_3(res.getNameStr("zapujceni", "N"));

                        dataModel.setText_7(res.getNameStr("rezijni_material", "N"));

                        dataModel.setText_4(res.getNameStr("typ_velikosti", ""));

                        // text_8 keeps id_pozadavku, because the row id here is the item code
                        // rather than the request id.
                        dataModel.setText_8(res.getNameStr("id_pozadavku", ""));

                        dataModel.setKod(res.getNameStr("typ_naroku", ""));

                        dataModel.setHodnota_3(res.getNameNumeric("cena_skut"));

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Selection query (akce=vyberoopp). All six arguments are sent as query parameters unchanged.
     */
    public SQLRes listPracovniciVyberOOPP(String osobniCislo, String typVyberu,
                                          String typNaroku, String zapujceni, String zapujceniNe,
                                          String datExpirace) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "vyberoopp")
                        .appendQueryParameter("osobnicislo", osobniCislo)
                        .appendQueryParameter("typvyberu", typVyberu)
                        .appendQueryParameter("typnaroku", typNaroku)
                        .appendQueryParameter("zapujceni", zapujceni)
                        .appendQueryParameter("zapujcenine", zapujceniNe)
                        .appendQueryParameter("datexpirace", datExpirace));
    }

    /**
     * Maps selection rows. It fills the widest set of slots: text_1 to text_7 except text_3's
     * neighbour text_8, plus hodnota_1 to hodnota_4 for count, price limit, actual price and
     * zivotnost.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciVyberOOPP(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(res.getNameStr("polozka", ""));

                        dataModel.setNazev(res.getNameStr("nazev", ""));

                        dataModel.setPopis(
                                FC.ifText(res.getNameStr("polozka", ""),
                                        getString(R.string.popis_polozka) + ":&nbsp;<b>", "</b>") +
                                        ", " +
                                        "<b>" +
                                        pracovniciTypNarokuPreklad(res.getNameStr("typ_naroku", "J"), true) +
                                        "</b>" +
                                        FC.ifText(res.getNameStr("typ_velikosti", ""),
                                                "<br>" + getString(R.string.popis_typ_velikosti) + ":&nbsp;", "")
                        );

                        dataModel.setText_1(res.getNameStr("agenda", ""));

                        dataModel.setText_2(res.getNameStr("mj", ""));

                        dataModel.setText_3(res.getNameStr("zapujceni", "N"));

                        dataModel.setText_7(res.getNameStr("rezijni_material", "N"));

                        dataModel.setText_4(res.getNameStr("typ_velikosti", ""));

                        dataModel.setText_5(res.getNameStr("velikost", ""));

                        // The expiry date stays a string exactly as the server sent it, with no
                        // parsing.
                        dataModel.setText_6(res.getNameStr("datum_expirace", ""));

                        dataModel.setKod(res.getNameStr("typ_naroku", ""));

                        // The four Numeric slots map as follows: hodnota_1 pocet, hodnota_2
                        // cena_limit, hodnota_3 cena_skut, hodnota_4 zivotnost.
                        dataModel.setHodnota_1(res.getNameNumeric("pocet"));

                        dataModel.setHodnota_2(res.getNameNumeric("cena_limit"));

                        dataModel.setHodnota_3(res.getNameNumeric("cena_skut"));

                        dataModel.setHodnota_4(res.getNameNumeric("zivotnost"));

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Size-settings query (akce=ooppvelikosti) for one worker.
     */
    public SQLRes listPracovniciOOPPVelikosti(String osobniCislo) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "ooppvelikosti")
                        .appendQueryParameter("osobnicislo", osobniCislo));
    }

    /**
     * zobrazitVse true skips the greying step, so every row keeps its default colours.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciOOPPVelikosti(SQLRes res,boolean zobrazitVse) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        // The size code serves as both id and title; popis is plain text with no
                        // added markup.
                        dataModel.setId(res.getNameStr("kod", ""));

                        dataModel.setNazev(res.getNameStr("kod", ""));

                        dataModel.setPopis(
                                res.getNameStr("popis", "")
                        );

                        dataModel.setText_1(res.getNameStr("velikost", ""));

                        // text_5 carries seznam_velikosti as it arrives, next to the current size
                        // in text_1.
                        dataModel.setText_5(res.getNameStr("seznam_velikosti", ""));

                        // Without a size set, the row is greyed out unless all rows are shown
                        if (!zobrazitVse) {
                            // The check is for an exact empty string, which is also what a missing
                            // velikost column yields.
                            if (dataModel.getText_1().equals("")) {
                                // One grey colour is applied to both the title and the
                                // description.
                                int seda = context.getResources().getColor(R.color.seda);
                                dataModel.setBarva_nazev(seda);
                                dataModel.setBarva_popis(seda);
                            }
                        }

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Convenience overload that always greys out rows without a size.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciOOPPVelikosti(SQLRes res) {
        return listPracovniciOOPPVelikosti(res,false);
    }

    /**
     * Issued-items query (akce=oopp) for one worker, with pohyb passed through.
     */
    public SQLRes listPracovniciOOPP(String osobniCislo, String pohyb) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "oopp")
                        .appendQueryParameter("osobnicislo", osobniCislo)
                        .appendQueryParameter("pohyb", pohyb));
    }

    /**
     * Maps issued-item rows into the richest description: item, entitlement type, size type, size,
     * expiry, flags and date, plus a status colour.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciOOPP(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        // The id joins doklad and poradi with a hyphen, for example "D1" and "2"
                        // give "D1-2", so that several lines of one document stay distinct.
                        dataModel.setId(res.getNameStr("doklad", "") + "-"
                                + res.getNameStr("poradi", ""));

                        dataModel.setNazev(res.getNameStr("nazev", ""));

                        // Each middle piece ends with "</b>, " in its suffix, so the comma appears
                        // only after pieces that FC.ifText emits. The boolean pieces use the
                        // overload that takes popis_ano as the text to show.
                        dataModel.setPopis(
                                FC.ifText(res.getNameStr("polozka", ""),
                                        getString(R.string.popis_polozka) + ":&nbsp;<b>", "</b>") +
                                        ", " +
                                        "<b>" +
                                        pracovniciTypNarokuPreklad(res.getNameStr("typ_naroku", "J"), true) +
                                        "</b><br>" +
                                        FC.ifText(res.getNameStr("typ_velikosti", ""),
                                                getString(R.string.popis_typ_velikosti) + ":&nbsp;<b>", "</b>, ") +
                                        FC.ifText(res.getNameStr("velikost", ""),
                                                getString(R.string.popis_velikost) + ":&nbsp;<b>", "</b>, ") +
                                        FC.ifText(res.getNameStr("datum_expirace", ""),
                                                getString(R.string.popis_datum_expirace) + ":&nbsp;<b>", "</b>, ") +
                                        FC.ifText(res.getNameBoolean("zapujceni"),
                                                getString(R.string.popis_ano),
                                                getString(R.string.popis_zapujceni) + ":&nbsp;<b>", "</b> ") +
                                        FC.ifText(res.getNameBoolean("rezijni_material"),
                                                getString(R.string.popis_ano),
                                                getString(R.string.popis_rezijni_material) + ":&nbsp;<b>", "</b> ") +
                                        FC.ifText(res.getNameStr("datum", ""),
                                                "<br>" + getString(R.string.popis_datum) + ":&nbsp;<b>", "</b>")

                        );

                        // The count is formatted through Numeric.numStrFormat together with the mj
                        // unit string, and the result is stored as display text.
                        dataModel.setText_1(res.getNameNumeric("pocet").numStrFormat((res.getNameStr("mj", ""))));

                        // The raw potvrzeno string is kept in text_5, while the colour logic below
                        // reads it as a boolean.
                        dataModel.setText_5(res.getNameStr("potvrzeno", ""));

                        int barva;

                        // Confirmation is checked first. An unconfirmed row is status2 even if it
                        // is also past expiry; a confirmed row is status1 when po_expiraci is set
                        // and status3 otherwise.
                        if (!res.getNameBoolean("potvrzeno"))
                            barva = R.color.status2;
                        else if (res.getNameBoolean("po_expiraci"))
                            barva = R.color.status1;
                        else
                            barva = R.color.status3;

                        dataModel.setBarva_znacka_1(
                                ContextCompat.getColor(context, barva));

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Lists requests from /EMS/oopppozdavky using hledat and filtr.
     */
    public SQLRes listOOPPPozadavky(String hledat, String filtr) {
        return QExt.query("/EMS/oopppozdavky",
                new Uri.Builder()
                        .appendQueryParameter("hledat", hledat)
                        .appendQueryParameter("filtr", filtr));
    }

    /**
     * Sends the same hledat and filtr as listOOPPPozadavky, plus akce=zmenastavu with the request
     * id and the target stav.
     */
    public SQLRes listOOPPPozadavkyZmenaStavu(String hledat, String filtr,
                                              String id, String stav) {
        return QExt.query("/EMS/oopppozdavky",
                new Uri.Builder()
                        .appendQueryParameter("hledat", hledat)
                        .appendQueryParameter("filtr", filtr)
                        .appendQueryParameter("akce", "zmenastavu")
                        .appendQueryParameter("id", id)
                        .appendQueryParameter("stav", stav));
    }

    /**
     * res is not null-checked here. A null argument makes isOk() throw NullPointerException, which
     * the catch turns into an empty list.
     */
    public List<RecyclerAdapter.DataModel> listOOPPPozadavky(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res.isOk()) {

                while (res.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                    dataModel.setId(res.getNameStr("id_pozadavku", ""));

                    dataModel.setNazev(res.getNameStr("nazev", ""));

                    // The description shows item, recipient and, conditionally, the issued
                    // quantity followed by the mj unit inside the bold tag.
                    dataModel.setPopis(
                            FC.ifText(res.getNameStr("polozka", ""),
                                    getString(R.string.popis_polozka) + ":&nbsp;<b>","</b>") +
                                    FC.ifText(res.getNameStr("prijemce_jmeno", ""),
                                            "<br>" + getString(R.string.popis_prijemce) + ":&nbsp;<b>","</b>") +
                                    FC.ifText(res.getNameNumeric("pocet_vydano").neni(Numeric.NULA),
                                            res.getNameStr("pocet_vydano",""),
                                            "<br>" + getString(R.string.popis_vydano) + ":&nbsp;<b>",res.getNameStr("mj", "") + "</b>")
                    );

                    String text;
                    int barva;

                    // A missing stav defaults to "C", which no branch matches, so such rows fall
                    // to the awaiting-approval case.
                    String stav = res.getNameStr("stav", "C");

                    // Each state code maps to a label and a colour: V and T give status4, S and P
                    // give status3, Z gives status2, and any other code gives status1. For example
                    // "X" shows popis_ceka_na_schvaleni in status1.
                    if (stav.equals("V")) {
                        text = getString(R.string.popis_vydano);
                        barva = R.color.status4;
                    } else if (stav.equals("S")) {
                        text = getString(R.string.popis_schvaleno);
                        barva = R.color.status3;
                    } else if (stav.equals("Z")) {
                        text = getString(R.string.popis_zamitnuto);
                        barva = R.color.status2;
                    } else if (stav.equals("P")) {
                            text = getString(R.string.popis_pripraveno_k_prevzeti);
                        barva = R.color.status3;
                    } else if (stav.equals("T")) {
                        text = getString(R.string.popis_castecne_vydano);
                        barva = R.color.status4;
                    } else {
                        text = getString(R.string.popis_ceka_na_schvaleni);
                        barva = R.color.status1;
                    }

                    dataModel.setBarva_znacka_1(
                            ContextCompat.getColor(context, barva));

                    dataModel.setText_1(text);

                    // Display text joins count and unit with a non-breaking space, for example "3"
                    // and "ks" give "3&nbsp;ks".
                    dataModel.setText_2(res.getNameStr("pocet", "") +
                            "&nbsp;" +
                        res.getNameStr("mj", ""));

                    dataModel.setText_3(res.getNameStr("mj", ""));

                    // text_4 keeps the raw state code, defaulting to "C", alongside the translated
                    // label in text_1.
                    dataModel.setText_4(res.getNameStr("stav", "C"));

                    // Same icon rule as listPracovnici: K and S select specific drawables, and
                    // everything else, including a missing value, gets the user icon.
                    switch (res.getNameStr("typ_zaznamu","O")) {
                        case "K":
                            dataModel.setImage_1(R.drawable.ic_schuzka);
                            break;
                        case "S":
                            dataModel.setImage_1(R.drawable.ic_suplik);
                            break;
                        default:
                            dataModel.setImage_1(R.drawable.ic_uzivatel_24dp);
                            break;
                    }

                    dataModelList.add(dataModel);
                }
            } else {
                if (res.isUserLoggedOut())
                    navigace.odhlaseni();
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Lists drawer contents from /EMS/ooppsuplik using hledat and filtr.
     */
    public SQLRes listOOPPSuplik(String hledat, String filtr) {
        return QExt.query("/EMS/ooppsuplik",
                new Uri.Builder()
                        .appendQueryParameter("hledat", hledat)
                        .appendQueryParameter("filtr", filtr));
    }

    /**
     * Transfer request (akce=prevod) carrying id, count, pin and rfid. pocet.getStr() is called
     * before sending, so a null pocet throws here, uncaught, before any request is made.
     */
    public SQLRes listOOPPSuplikPrevod(String hledat, String filtr, String id,
                                       Numeric pocet, String pin, String rfid) {
        return QExt.query("/EMS/ooppsuplik",
                new Uri.Builder()
                        .appendQueryParameter("hledat", hledat)
                        .appendQueryParameter("filtr", filtr)
                        .appendQueryParameter("akce", "prevod")
                        .appendQueryParameter("id", id)
                        .appendQueryParameter("pocet", pocet.getStr())
                        .appendQueryParameter("pin", pin)
                        .appendQueryParameter("rfid", rfid));
    }

    /**
     * Like listOOPPPozadavky, a null res leads to an empty list through the catch, not through an
     * explicit check.
     */
    public List<RecyclerAdapter.DataModel> listOOPPSuplik(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res.isOk()) {

                while (res.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                    dataModel.setId(res.getNameStr("id", ""));

                    dataModel.setNazev(res.getNameStr("nazev", ""));

                    dataModel.setPopis(
                            FC.ifText(res.getNameStr("polozka", ""),
                                    getString(R.string.popis_polozka) + ":&nbsp;<b>","</b>") +
                            FC.ifText(res.getNameStr("prijemce_jmeno", ""),
                                        "<br>" + getString(R.string.popis_prijemce) + ":&nbsp;<b>","</b>")
                    );

                    // The count is stored twice: as a Numeric in hodnota_1 for calculation, and as
                    // "count&nbsp;unit" text in text_1 for display.
                    dataModel.setHodnota_1(res.getNameNumeric("pocet"));

                    dataModel.setText_1(res.getNameStr("pocet", "") +
                            "&nbsp;" +
                            res.getNameStr("mj", ""));

                    // text_2 repeats the bare unit, so the caller can label a changed count
                    // without parsing text_1.
                    dataModel.setText_2(res.getNameStr("mj", ""));

                    dataModelList.add(dataModel);
                }
            } else {
                if (res.isUserLoggedOut())
                    navigace.odhlaseni();
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }


/*
 * Turns server query results for CRM opportunities, their journals and line items, sales, sale
 * documents and receipts, company debts and documents into lists of RecyclerAdapter.DataModel
 * rows. Most lists come in two steps: a method that takes a key or Uri.Builder and returns the raw
 * SQLRes from QExt.query, and an overload that takes that SQLRes and walks it row by row. Each row
 * becomes one DataModel with its id, title, HTML description, text slots, colours, icons or
 * numeric values filled in. Every converter shares one failure path. A result that is not ok and
 * reports a logged-out user calls navigace.odhlaseni(). Any exception is printed, and the rows
 * built so far are returned.
 */

    /**
     * Builds the opportunity list. The five filters go to the server as query parameters, and the
     * date range is passed as plain strings.
     */
    public List<RecyclerAdapter.DataModel> listCrmPrilezitosti(String hledat, String filtr, String firma, String obdobiod, String obdobido) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            // Uri.Builder is used only to collect the query parameters; the endpoint path is given
            // separately to QExt.query.
            Uri.Builder uri = new Uri.Builder()
                    .appendQueryParameter("hledat", hledat)
                    .appendQueryParameter("filtr", filtr)
                    .appendQueryParameter("firma", firma)
                    .appendQueryParameter("obdobiod", obdobiod)
                    .appendQueryParameter("obdobido", obdobido);

            // The same endpoint also serves categories, journal and items, chosen by which
            // parameters are sent. If the query returns null, the NullPointerException on isOk()
            // is caught below and an empty list comes back.
            SQLRes sql = QExt.query("/EMS/crm/prilezitosti", uri);
            if (sql.isOk()) {
                while (sql.next()) {
                    RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                    d.setId(sql.getNameStr("sys_klic", ""));
                    d.setNazev(sql.getNameStr("nazev", ""));
                    d.setText_1(sql.getNameStr("doklad", ""));
                    d.setText_2(sql.getNameStr("datum_zadani", ""));
                    d.setText_3(sql.getNameStr("datum_ukonceni", ""));
                    // Assembles an HTML block of company name, street, city, person, phone and
                    // e-mail, each wrapped by FC.ifText with its own opening and closing
                    // fragments.
                    d.setPopis(
                            FC.ifText(sql.getNameStr("nazev_1r", ""), "<b>", "</b>") +
                            FC.ifText(sql.getNameStr("ulice", ""), "<br>", "") +
                            FC.ifText(sql.getNameStr("mesto", ""), ", ", "") +
                            FC.ifText(sql.getNameStr("osoba", ""), "<br>", "") +
                            FC.ifText(sql.getNameStr("telefon", ""), "<br>tel:<b>", "</b>") +
                            FC.ifText(sql.getNameStr("e_mail", ""), "<br>e-mail:<b>", "</b>")
                    );
                    // The sum is formatted by Numeric and followed by a space and the currency
                    // code. An empty code leaves a trailing space.
                    d.setText_4(sql.getNameNumeric("suma_zakl").numStrFormat() + " " + sql.getNameStr("oceneni_mena", ""));
                    String status = sql.getNameStr("status", "");
                    // Form.prevodZkratky is called with false here for the shown label and with
                    // true on the next call for a colour string. prevodZkratkyHodnota then
                    // post-processes the label.
                    d.setText_5(Form.prevodZkratkyHodnota(Form.prevodZkratky(context, "status", status, false)));
                    // A colour is applied only when FC.je accepts the string. Color.parseColor
                    // throws on a malformed value, and that exception ends the whole loop through
                    // the catch below.
                    String stringBarvy = Form.prevodZkratky(context, "status", sql.getNameStr("status", ""), true);
                    if (FC.je(stringBarvy))
                        d.setBarva_text_5(Color.parseColor(stringBarvy));

                    // The same lookup with the kod_barvy table drives the small marker colour,
                    // separately from the status text colour.
                    stringBarvy = Form.prevodZkratky(context, "kod_barvy", sql.getNameStr("kod_barvy", ""), true);
                    if (FC.je(stringBarvy))
                        d.setBarva_znacka_1(Color.parseColor(stringBarvy));

                    // Row background by status code. R and T share one tint, and any other status,
                    // including empty, leaves the background unset. The comparison is
                    // case-sensitive, so "h" gets no colour.
                    if (status.equals("H")) d.setBarva_item(Color.parseColor("#7bff7a"));
                    else
                    if (status.equals("C")) d.setBarva_item(Color.parseColor("#B7FFB7"));
                    else
                    if (status.equals("O")) d.setBarva_item(Color.parseColor("#5fb5af"));
                    else
                    if (status.equals("N")) d.setBarva_item(Color.parseColor("#ffcccb"));
                    else
                    if (status.equals("R") || status.equals("T")) d.setBarva_item(Color.parseColor("#cccce7"));
                    else
                    if (status.equals("V")) d.setBarva_item(Color.parseColor("#C6FFFC"));

                    data.add(d);
                }
            }
            else if (sql.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Convenience overload that sends empty strings for firma and both dates, not nulls, so all
     * five parameters are always present.
     */
    public List<RecyclerAdapter.DataModel> listCrmPrilezitosti(String hledat, String filtr) {
        return listCrmPrilezitosti(hledat, filtr, "", "", "");
    }

    /**
     * Lists opportunity categories. Only the kategorie parameter is sent, and the category code
     * becomes the title.
     */
    public List<RecyclerAdapter.DataModel> listCrmPrilezitostiKategorie(String kategorie) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            Uri.Builder uri = new Uri.Builder()
                    .appendQueryParameter("kategorie", kategorie);

            SQLRes sql = QExt.query("/EMS/crm/prilezitosti", uri);
            if (sql.isOk()) {
                while (sql.next()) {
                    RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                    d.setId(sql.getNameStr("sys_klic", ""));
                    d.setNazev(sql.getNameStr("kod_kategorie", ""));
                    d.setPopis(sql.getNameStr("popis", ""));
                    data.add(d);
                }
            }
            else if (sql.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Runs the journal query for one opportunity key and returns the raw result. The caller passes
     * it to the SQLRes overload below.
     */
    public SQLRes listCrmPrilezitostiDenik(String klic) {
        Uri.Builder uri = new Uri.Builder()
                .appendQueryParameter("denik", klic);
        return QExt.query("/EMS/crm/prilezitosti", uri);
    }

    /**
     * Converts a journal result into rows. A null result simply gives an empty list without
     * triggering logout.
     */
    public List<RecyclerAdapter.DataModel> listCrmPrilezitostiDenik(SQLRes sql) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            if (sql != null)
                if (sql.isOk()) {
                    while (sql.next()) {
                        RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                        d.setId(sql.getNameStr("sys_klic", ""));
                        // The title falls back to kod_popis when predmet is empty. For example,
                        // predmet "" and kod_popis "Call" give the title "Call".
                        d.setNazev(!sql.getNameStr("predmet", "").equals( "") ? sql.getNameStr("predmet", "") : sql.getNameStr("kod_popis", ""));
                        String text = sql.getNameStr("popis", "");
                        // RTF-formatted notes are converted to plain text before shortening for
                        // the description. The unconverted popis is still stored in text_3 below.
                        if (FC.jeRTF(text)) text = FC.rtfToText(text);
                        d.setPopis(FC.maxText(text));
                        d.setText_1(sql.getNameStr("okamzik", ""));
                        d.setText_2(sql.getNameStr("os_jmeno","") + " " + sql.getNameStr("os_prijmeni",""));
                        d.setText_3(sql.getNameStr("popis",""));

                        // ikonka
                        int ikonka;
                        // The code is upper-cased first, so "t" and "T" both select the telephone
                        // icon.
                        String urceni = sql.getNameStr("kod_urceni", "").toUpperCase();
                        if (FC.je(urceni)) {
                                    // Each known entry type maps to its own drawable; unknown
                                    // codes fall to the generic record icon.
                                    if (urceni.equals("T")) ikonka = R.drawable.ic_telefon;
                               else if (urceni.equals("E")) ikonka = R.drawable.ic_email;
                               else if (urceni.equals("J")) ikonka = R.drawable.ic_schuzka;
                               else if (urceni.equals("P")) ikonka = R.drawable.ic_poznamka;
                               else if (urceni.equals("V")) ikonka = R.drawable.ic_vyjadreni_zakaznika;
                               else if (urceni.equals("Z")) ikonka = R.drawable.ic_nova_zmena;
                               else                         ikonka = R.drawable.ic_jiny_zaznam;
                        } else {
                                     // An empty type code gets the same generic icon as an unknown
                                     // one.
                                     ikonka = R.drawable.ic_jiny_zaznam;
                        }
                        d.setImage_1(ikonka);
                        data.add(d);
                    }
                } else if (sql.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Runs the line-items query for one opportunity key; the result goes to the overload below.
     */
    public SQLRes listCrmPrilezitostiPolozky(String klic) {
        Uri.Builder uri = new Uri.Builder()
                .appendQueryParameter("polozky", klic);
        return QExt.query("/EMS/crm/prilezitosti", uri);
    }

    /**
     * Converts line items into rows keyed by sys_klic, with the material code as the title.
     */
    public List<RecyclerAdapter.DataModel> listCrmPrilezitostiPolozky(SQLRes sql) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            if (sql != null) {
                if (sql.isOk()) {
                    while (sql.next()) {
                        RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                        d.setId(sql.getNameStr("sys_klic", ""));
                        d.setNazev(sql.getNameStr("cmat", ""));
                        // The name and an optional specification on a new line are joined first
                        // and then shortened as one text by FC.maxText.
                        d.setPopis(FC.maxText(sql.getNameStr("nazev", "") + FC.ifText(sql.getNameStr("specifikace", ""), "<br>", "")));
                        d.setText_1(sql.getNameNumeric("mnozstvi").numStrFormat() + " " + sql.getNameStr("mj", ""));
                        d.setText_2(sql.getNameNumeric("cena_mena").numStrFormat() + " " + sql.getNameStr("kod_meny",""));
                        d.setText_3(sql.getNameStr("datum_dodani",""));
                        // text_5 carries the row's ID column as text. hodnota_1 keeps the raw
                        // currency price as a Numeric rather than a formatted string.
                        d.setText_5(sql.getNameStr("ID",""));
                        d.setHodnota_1(sql.getNameNumeric("cena_mena"));
                        data.add(d);
                    }
                } else if (sql.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Sales realisation query. The caller builds all parameters in the Uri.Builder and passes the
     * result to the overload below.
     */
    public SQLRes listCrmRealizaceProdeju(Uri.Builder uri) {
        return QExt.query("/EMS/crm/realizaceprodeju", uri);
    }

    /**
     * One row per material. cmat serves as both id and title, so duplicate material codes give
     * duplicate ids.
     */
    public List<RecyclerAdapter.DataModel> listCrmRealizaceProdeju(SQLRes sql) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            if (sql != null) {
                if (sql.isOk()) {
                    // The home-currency label is read once before the loop and reused for every
                    // row.
                    String mena = getString(R.string.mena);
                    while (sql.next()) {
                        RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                        d.setId(sql.getNameStr("cmat", ""));
                        d.setNazev(sql.getNameStr("cmat", ""));
                        d.setPopis(sql.getNameStr("nazev", ""));
                        d.setText_1( "x " + sql.getNameNumeric("mnozstvi").numStrFormat());

                        Numeric cenaS = sql.getNameNumeric("cena_zakl_s");
                        Numeric cenaM = sql.getNameNumeric("cena_mena");
                        String kod_meny = sql.getNameStr("kod_meny", "");

                        // The home-currency price is always shown. The foreign-currency price
                        // follows on a second line only when Numeric.neni reports the two values
                        // as different, such as 100 against 4.
                        d.setText_2(cenaS.numStrFormat(mena) +
                               (cenaS.neni(cenaM) ? "<br>" + cenaM.numStrFormat(kod_meny) : "" ) );
                        // The VAT-inclusive price goes into value slot 1 and the base price
                        // cenа_zakl_b into slot 2, both tagged with the home currency.
                        d.setHodnota_1(cenaS, mena);
                        d.setHodnota_2(sql.getNameNumeric("cena_zakl_b"), mena);
                        data.add(d);
                    }
                } else if (sql.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Sale documents query on the same endpoint as listCrmRealizaceProdeju; only the caller's
     * parameters differ.
     */
    public SQLRes listCrmRealizaceProdejuDoklady(Uri.Builder uri) {
        return QExt.query("/EMS/crm/realizaceprodeju", uri);
    }

    /**
     * One row per sale document, drawn with its own item layout and keyed by document number.
     */
    public List<RecyclerAdapter.DataModel> listCrmRealizaceProdejuDoklady(SQLRes sql) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            if (sql != null) {
                if (sql.isOk()) {
                    String mena = getString(R.string.mena);
                    while (sql.next()) {
                        RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                        d.setResourceItemLayout(R.layout.list_item_prodejky_doklady);
                        d.setId(sql.getNameStr("doklad", ""));
                        d.setNazev(sql.getNameStr("doklad", "") + FC.ifText(sql.getNameStr("zpusob_platby", ""), " - ", ""));
                        d.setText_1(sql.getNameStr("datum", ""));
                        Numeric   sumaB = sql.getNameNumeric("suma_b");
                        Numeric   sumaS = sql.getNameNumeric("suma_s");
                        Numeric   castka_mena = sql.getNameNumeric("castka_mena");
                        String    kod_meny = sql.getNameStr("kod_meny", "");
                        d.setText_2( getString(R.string.popis_bez_dph) + " " + sumaB.numStrFormat(mena) );
                        // The line with VAT gains a foreign-currency amount line only when
                        // castka_mena is not zero, so home-currency documents show two amount
                        // lines in total.
                        d.setText_3( getString(R.string.popis_s_dph)   + " " + sumaS.numStrFormat(mena) +
                                     (castka_mena.neni(Numeric.NULA) ? "<br>" + getString(R.string.popis_castka_v_mene)  + " " + castka_mena.numStrFormat(kod_meny) : "" ));
                        d.setPopis( FC.ifText(sql.getNameStr("nazev_1r", ""), "<b>", "</b>") +
                                    FC.ifText(sql.getNameStr("prijemce", ""), "<br><b>" + getString(R.string.popis_prijemce) +":</b> ", "") +
                                    FC.ifText(sql.getNameStr("doklad_ucetni", ""), "<br><b>" + getString(R.string.popis_ucetni_doklad)+":</b> ", "") +
                                    FC.ifText(sql.getNameStr("popis", ""), "<br>", "") );
                        // Slot 1 holds the sum with VAT and slot 2 the sum without, the reverse of
                        // the text order above.
                        d.setHodnota_1(sumaS, mena);
                        d.setHodnota_2(sumaB, mena);
                        data.add(d);
                    }
                } else if (sql.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Receipts query on the same endpoint, returning document headers joined with their items.
     */
    public SQLRes listCrmRealizaceProdejuProdejky(Uri.Builder uri) {
        return QExt.query("/EMS/crm/realizaceprodeju", uri);
    }

    /**
     * Flattens header and item rows into one list. A header row is inserted each time the document
     * number changes, then one item row is added for every result row.
     */
    public List<RecyclerAdapter.DataModel> listCrmRealizaceProdejuProdejky(SQLRes sql) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            if (sql != null) {
                if (sql.isOk()) {
                    String mena = getString(R.string.mena);
                    // doklad remembers the last header's document number. It starts as null, so
                    // the first row is compared against null.
                    String doklad_,doklad = null;
                    while (sql.next()) {
                        doklad_ = sql.getNameStr("doklad", "");
                        // Grouping relies on the server returning rows ordered by document. Rows
                        // A, A, B, A would yield headers A, B, A, that is four item rows under
                        // three headers.
                        if (!FC.porovnat(doklad, doklad_)) {
                            doklad = doklad_;
                            RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                            // Header rows use a separate layout and are flagged with
                            // setHlavicka(true) so the adapter can tell them from items.
                            d.setResourceItemLayout(R.layout.list_item_prodejky_hlavicka);
                            d.setHlavicka(true);
                            d.setId(sql.getNameStr("doklad", ""));
                            d.setNazev(sql.getNameStr("doklad", "") + FC.ifText(sql.getNameStr("zpusob_platby", ""), " - ", ""));
                            d.setText_1(sql.getNameStr("datum", ""));
                            Numeric castka_mena = sql.getNameNumeric("castka_mena");
                            d.setText_2( getString(R.string.popis_bez_dph) + " " + sql.getNameNumeric("suma_b").numStrFormat(mena) );
                            d.setText_3( getString(R.string.popis_s_dph) + " " + sql.getNameNumeric("suma_s").numStrFormat(mena) +
                                         (castka_mena.neni(Numeric.NULA) ? "<br>" + getString(R.string.popis_castka_v_mene)  + " " + castka_mena.numStrFormat(sql.getNameStr("kod_meny", "")) : "" ));
                            d.setPopis( FC.ifText(sql.getNameStr("nazev_1r", ""), "<b>", "</b>") +
                                        FC.ifText(sql.getNameStr("prijemce", ""), "<br><b>" + getString(R.string.popis_prijemce) +":</b> ", "") +
                                        FC.ifText(sql.getNameStr("doklad_ucetni", ""), "<br><b>" + getString(R.string.popis_ucetni_doklad)+":</b> ", "") +
                                        FC.ifText(sql.getNameStr("popis", ""), "<br>", "") );
                            data.add(d);
                        }
                        // The item row is built for every result row, including the one that just
                        // produced a header.
                        RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                        d.setResourceItemLayout(R.layout.list_item_prodejky);
                        // The item id joins document and material, such as "D1-M5", so the same
                        // material on two documents stays distinct.
                        d.setId(sql.getNameStr("doklad", "") + "-" + sql.getNameStr("cmat", ""));
                        d.setNazev(sql.getNameStr("cmat", "") + " / " + sql.getNameStr("sklad","") );
                        Numeric rabat_proc = sql.getNameNumeric("rabat_proc");
                        d.setPopis( sql.getNameStr("nazev", "") +
                                    (rabat_proc.neni(Numeric.NULA) ? "<br><b>" + getString(R.string.popis_dealer_sleva) + ":</b> " + rabat_proc.numStrFormat("%") : "") );
                        d.setText_1(sql.getNameStr("datum_p", ""));
                        d.setText_2( "x " + sql.getNameNumeric("mnozstvi").numStrFormat(sql.getNameStr("mj", "")));
                        String kod_meny = sql.getNameStr("kod_meny", "");
                        d.setText_3( getString(R.string.popis_cena_mj_b) + ": " + sql.getNameNumeric("cenamj_b").numStrFormat(kod_meny));

                        Numeric cena_bez_dph = sql.getNameNumeric("cenacel_zakl_b");
                        Numeric cena_s_dph = sql.getNameNumeric("cenacel_zakl_s");
                        Numeric castka_v_mene = sql.getNameNumeric("cenacel_rab_b");
                        d.setText_4( getString(R.string.popis_bez_dph) + ": " + cena_bez_dph.numStrFormat(mena));
                        // Shows the total with VAT, with the VAT rate in brackets. A
                        // foreign-amount line is added only when cenacel_rab_b differs from the
                        // base total without VAT.
                        d.setText_5( getString(R.string.popis_s_dph) + "(" + sql.getNameNumeric("sazba_dph").numStrFormat("%") + "): " + sql.getNameNumeric("cenacel_zakl_s").numStrFormat(getString(R.string.mena)) +
                            (cena_bez_dph.neni(castka_v_mene) ? "<br>" + getString(R.string.popis_castka_v_mene)  + " " + castka_v_mene.numStrFormat(kod_meny) : "" ) );
                        // As with documents, slot 1 holds the VAT-inclusive total and slot 2 the
                        // base total.
                        d.setHodnota_1(cena_s_dph, mena);
                        d.setHodnota_2(cena_bez_dph, mena);
                        data.add(d);
                    }
                } else if (sql.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Queries the receivables and payables view by company; the caller supplies the parameters.
     */
    public SQLRes listPohledZavazFirmy(Uri.Builder uri) {
        return QExt.query("/EMS/manazer/pohledzavazsplat", uri);
    }

    /**
     * One row per company, keyed and titled by company code, with the company name as the
     * description.
     */
    public List<RecyclerAdapter.DataModel> listPohledZavazFirmy(SQLRes sql) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            if (sql != null) {
                if (sql.isOk()) {
                    String mena = getString(R.string.mena);
                    // The debt label is read once and put into every row's text_1.
                    String dluh = getString(R.string.popis_dluh);
                    while (sql.next()) {
                        RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                        d.setId(sql.getNameStr("kod_firmy", ""));
                        d.setNazev(sql.getNameStr("kod_firmy", ""));
                        d.setPopis(sql.getNameStr("nazev_firmy", ""));
                        d.setText_1(dluh);
                        d.setText_2(sql.getNameNumeric("dluh").numStrFormat(mena));
                        // The debt is kept both as formatted text and as a raw Numeric in slot 1
                        // for the adapter.
                        d.setHodnota_1(sql.getNameNumeric("dluh"), mena);
                        data.add(d);
                    }
                } else if (sql.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Lists the documents attached to a record key. aktualizace is sent alongside, and the query
     * runs directly, as in listCrmPrilezitosti.
     */
    public List<RecyclerAdapter.DataModel> listDokumenty(String klic, String aktualizace) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            Uri.Builder uri = new Uri.Builder()
                    .appendQueryParameter("aktualizace", aktualizace)
                    .appendQueryParameter("klic", klic);

            SQLRes sql = QExt.query("/EMS/dokumenty", uri);
            if (sql.isOk()) {
                while (sql.next()) {
                    RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                    String soubor = sql.getNameStr("soubor", "");
                    d.setId(sql.getNameStr("id_dokumentu", ""));
                    d.setNazev(sql.getNameStr("titulek", ""));
                    d.setPopis(sql.getNameStr("popis", "") + ((soubor.indexOf("http") == 0) || (soubor.indexOf("www.") == 0) ? (FC.je(sql.getNameStr("popis", "")) ? "<br>" : "") + soubor : ""));
                    d.setText_1(sql.getNameStr("registrace", ""));
                    d.setText_2(sql.getNameStr("typ", ""));
                    d.setText_3(soubor);

                    int ikonka;
                    // The type is lower-cased so "PDF" and "pdf" match alike.
                    String typ = sql.getNameStr("typ", "").toLowerCase();
                    // File type is checked before the link test, so a link whose typ is "pdf"
                    // still gets the PDF icon. The web icon applies only to unrecognised types.
                    if ((typ.equals("doc") || typ.equals("docx")))
                        ikonka = R.drawable.ic_word;
                    else
                    if ((typ.equals("xls") || typ.equals("xlsx")))
                        ikonka = R.drawable.ic_excel;
                    else
                    if ((typ.equals("ppt") || typ.equals("pptx") || typ.equals("pps") || typ.equals("ppsx")))
                        ikonka = R.drawable.ic_excel;
                    else
                    if ((typ.equals("pdf")))
                        ikonka = R.drawable.ic_pdf;
                    else
                    if ((typ.equals("zip") || typ.equals("rar") || typ.equals("7z") || typ.equals("7zip") || typ.equals("gzip") || typ.equals("gz")))
                        ikonka = R.drawable.ic_zip;
                    else
                    if ((soubor.indexOf("http") == 0) || (soubor.indexOf("www.") == 0))
                        ikonka = R.drawable.ic_web;
                    else
                        ikonka = R.drawable.ic_file_black_24dp;
                    // Anything neither a known type nor a link gets the generic file icon.
                    d.setImage_1(ikonka);
                    data.add(d);
                }
            } else if (sql.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }



/*
 * Keeps the app's module registry (listModulu) and uses it to drive navigation, drawer menu
 * visibility and access rights. It also has helpers that fill lists and tables from the local SQL
 * database. Prava.set loads per-module rights from JSONKlient rights data into each module's
 * PravaModel. Navigace then reads those models to decide which drawer items show, which
 * destinations may be opened, and where to go after login or logout. View changes are posted to
 * the UI thread through vykonat, and the last opened module name is persisted so poPrihlaseni can
 * restore it.
 */

    /**
     * Wraps the NavController and the drawer menu. Steps that touch views are posted through
     * vykonat, so these methods can be called from non-UI threads such as login callbacks.
     */
    public class Navigace {
        /**
         * Looked up lazily and cached on first use.
         */
        private NavController navController = null;
        /**
         * One-shot module name; getPosledniNavigace returns it once and then clears it.
         */
        private String idPosledniNavigace = "";

        /**
         * Finds the controller of nav_host_fragment in the Activity only the first time; later
         * calls reuse the cached value, which setNavController can replace.
         */
        public boolean isNavController() {
            if (this.navController == null) {
                this.navController = Navigation.findNavController((Activity) Entry.this.context, R.id.nav_host_fragment);
            }
            if (this.navController != null) {
                return true;
            }
            return false;
        }

        public NavController getNavController() {
            if (isNavController()) {
                return this.navController;
            } else {
                return null;
            }
        }

        public void setNavController(NavController navController) {
            this.navController = navController;
        }

        /**
         * Recomputes drawer visibility from the current rights. Modules not flagged isResetPrav
         * show whenever they have the display right; flagged modules also need prihlasen. So with
         * prihlasen false, a flagged module is hidden even if it still holds the display right.
         */
        public void menuStav(Boolean prihlasen) {
            if (Entry.this.navView != null) {
                Menu navMenu = Entry.this.navView.getMenu();
                if (navMenu != null) {
                    Boolean visible;
                    MenuItem menuItem;
                    for (ModulModel modul : Entry.this.listModulu) {
                        // Viditelnost položek menu podle práv
                        if (modul.isMenu()) {
                            menuItem = navMenu.findItem(modul.getIdMenu());
                            // A module without a PravaModel counts as not visible.
                            visible = (modul.getPrava() == null ? false : modul.getPrava().getZobrazit());
                            // Menu mohou být zobrazena bez přihlášení uživatele
                            if (!modul.isResetPrav()) {
                                menuItem(menuItem, visible);
                                // Menu, které mají být zobrazena až po přihlášení uživatele
                            } else {
                                menuItem(menuItem, visible && prihlasen);
                            }
                        }
                    }
                    // Nadřazená menu se zobrazí, pokud je viditelné některé jejich podmenu
                    Boolean visibleSubmenu;
                    // A module with a parent menu id causes the parent to be shown only when
                    // logged in and at least one module with that same parent id has the display
                    // right. Example: two children with display rights false and true make parent
                    // P visible when prihlasen is true and hidden when false. The parent is set
                    // once per child, each time to the same result.
                    for (ModulModel modul : Entry.this.listModulu) {
                        visibleSubmenu = false;
                        int idMenuRodic = modul.getIdMenuRodic();
                        if (idMenuRodic != 0) {
                            for (ModulModel pomocny : Entry.this.listModulu) {
                                if ((pomocny.getIdMenuRodic() == idMenuRodic) && (pomocny.getPrava() != null) && (pomocny.getPrava().getZobrazit())) {
                                    visibleSubmenu = true;
                                    break;
                                }
                            }
                            menuItem(navMenu.findItem(idMenuRodic), (visibleSubmenu ? prihlasen : false));
                        }
                    }
                    // Nastavení přihlášení / odhlášení
                    MenuItem menuItemPrihlaseni = navMenu.findItem(R.id.nav_prihlaseni);
                    // The same item switches between the login and logout title and icon.
                    if (menuItemPrihlaseni != null) {
                        menuItemPrihlaseni.setTitle(prihlasen ? R.string.menu_odhlasit : R.string.menu_prihlaseni);
                        menuItemPrihlaseni.setIcon(ContextCompat.getDrawable(Entry.this.context, (prihlasen ? R.drawable.ic_uzivatel_odhlasit_24 : R.drawable.ic_uzivatel_24dp)));

                    }
                    // Nastavení textů uživatele pro header z navigačního menu
                    View headerView = Entry.this.navView.getHeaderView(0);
                    if (headerView != null) {
                        TextView navPrihlasen = headerView.findViewById(R.id.navPrihlasen);
                        if (navPrihlasen != null) {
                            navPrihlasen.setText(prihlasen ? (Entry.this.getString(R.string.prihlasen_uzivatel) + ": " + Entry.this.prihlasen_uzivatel) : Entry.this.getString(R.string.neprihlasen_uzivatel));
                        }
                        TextView navRegistrace = headerView.findViewById(R.id.navRegistrace);
                        if (navRegistrace != null) {
                            // Shows the database name from jsKlient, falling back to
                            // registraceGetID() when that name is empty. When logged out, the text
                            // is cleared and the view hidden.
                            navRegistrace.setText(prihlasen ? "DB: " + (Entry.this.jsKlient.getPrihlasenDB().isEmpty() ? Entry.this.registraceGetID() : Entry.this.jsKlient.getPrihlasenDB()) : "");
                            Form.show(navRegistrace, prihlasen);
                        }
                    }
                }
            }
        }

        public void menuItem(MenuItem menuItem, Boolean visible) {
            if (menuItem != null) {
                menuItem.setVisible(visible);
            }
        }

        public String getIdPosledniNavigace() {
            return idPosledniNavigace;
        }

        public void setIdPosledniNavigace(String idPosledniNavigace) {
            this.idPosledniNavigace = idPosledniNavigace;
        }

        /**
         * Persists the module name twice: as the _navigacePosledniId preference and as the
         * navigacePosledniId setting of the current user for the registraceGetIDDB database.
         */
        public void setPosledniNavigace(String value) {
            Entry.this.setPref("_navigacePosledniId", value);
            Entry.this.setNastav(Entry.this.getPrihlasenUzivatel(), "navigacePosledniId", value, Entry.this.registraceGetIDDB());
        }

        /**
         * When FC.je accepts the in-memory idPosledniNavigace, that value is returned and cleared,
         * so it applies to one call only. Otherwise the stored per-user setting is read,
         * defaulting to empty.
         */
        public String getPosledniNavigace() {
            String posledniNavigace;
            posledniNavigace = getIdPosledniNavigace();
            if (FC.je(posledniNavigace)) {
                setIdPosledniNavigace("");
            } else {
                posledniNavigace = Entry.this.getNastav(Entry.this.getPrihlasenUzivatel(), "navigacePosledniId", Entry.this.registraceGetIDDB(), "");
            }
            return posledniNavigace;
        }

        /**
         * Reads only the preference copy, not the per-user setting.
         */
        public String getPosledniNavigacePref() {
            return Entry.this.getPref("_navigacePosledniId", "");
        }

        /**
         * Posts komponenta to the Activity's UI thread, where it runs later, so callers cannot see
         * its outcome. A null runnable is ignored.
         */
        public void vykonat(Runnable komponenta) {
            if (komponenta != null) {
                Activity activity = ((Activity) Entry.this.context);
                if (activity != null) {
                    activity.runOnUiThread(komponenta);
                }
            }
        }

        /**
         * After login, shows the logged-in menu and then reopens the last module by name. When no
         * name is known, or navigovat refuses it (unknown module or no rights), it falls back to
         * home.
         */
        public void poPrihlaseni() {
            vykonat(new Runnable() {
                @Override
                public void run() {
                    //--- Úprava menu
                    menuStav(true);
                    String posledniNavigace = getPosledniNavigace();
                    if (!FC.je(posledniNavigace)) {
                        domu();
                    } else if (!navigovat(posledniNavigace)) {
                        domu();
                    }
                }
            });
        }

        /**
         * Hides the logged-in items and sends the user to the login destination.
         */
        public void odhlaseni() {
            vykonat(new Runnable() {
                @Override
                public void run() {
                    //--- Úprava menu
                    menuStav(false);
                    if (isNavController()) {
                        navController.navigate(R.id.nav_prihlaseni);
                    }
                }
            });
        }

        /**
         * Starts the Nastaveni activity, but only when a NavController can be obtained.
         */
        public void nastaveni() {
            if (isNavController()) {
                Intent nastaveni = new Intent(Entry.this.context, Nastaveni.class);
                Entry.this.context.startActivity(nastaveni);
            }
        }

        public void dokladyOff() {
            vykonat(new Runnable() {
                @Override
                public void run() {
                    if (isNavController()) {
                        navController.navigate(R.id.nav_doklady_off);
                    }
                }
            });
        }

        public void domu() {
            vykonat(new Runnable() {
                @Override
                public void run() {
                    if (isNavController()) {
                        // The home menu title is stored as the last navigation. A later
                        // poPrihlaseni passes it to navigovat, and if no module carries that name
                        // it falls back to home anyway.
                        setPosledniNavigace(Entry.this.getString(R.string.menu_domu));
                        navController.navigate(R.id.nav_domu);
                    }
                }
            });
        }

        /**
         * Opens the first module that is both menu and navigation and has this menu id. Returns
         * true as soon as the move is posted, before it runs; a failure inside navigate later
         * clears the stored name and shows a snackbar but cannot change that result. Missing or
         * denied display rights show a snackbar and return false. An unknown id returns false
         * without a snackbar.
         */
        public boolean navigovat(int idMenu) {
            for(ModulModel modul : Entry.this.listModulu) {
                if (modul.isMenu() && modul.isNavigace()) {
                    if (modul.getIdMenu() == idMenu) {
                        if (modul.getPrava() != null) {
                            if (modul.getPrava().getZobrazit()) {
                                vykonat(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (isNavController()) {
                                                setPosledniNavigace(modul.getNazev());
                                                navController.navigate(modul.getIdNavigace());
                                            }
                                        } catch (Exception e) {
                                            // Cleared so the next login does not retry a
                                            // destination that just failed.
                                            setPosledniNavigace("");
                                            Alert.snackbar(getString(R.string.modul_nelze_otevrit));
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return true;
                            } else {
                                Alert.snackbar(getString(R.string.nemate_povoleny_pristup));
                            }
                        } else {
                            Alert.snackbar(getString(R.string.nemate_povoleny_pristup));
                        }
                        // Only the first module with a matching id is examined, even when access
                        // is refused.
                        break;
                    }
                }
            }
            return false;
        }

        /**
         * Same rules as the menu-id overload, but matches on the module name; poPrihlaseni calls
         * it with the stored last-navigation name.
         */
        public boolean navigovat(String nazevModulu) {
            for(ModulModel modul : Entry.this.listModulu) {
                if (modul.isMenu() && modul.isNavigace()) {
                    if (modul.getNazev().equals(nazevModulu)) {
                        if (modul.getPrava() != null) {
                            if (modul.getPrava().getZobrazit()) {
                                vykonat(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (isNavController()) {
                                                setPosledniNavigace(modul.getNazev());
                                                navController.navigate(modul.getIdNavigace());
                                            }
                                        } catch (Exception e) {
                                            setPosledniNavigace("");
                                            Alert.snackbar(getString(R.string.modul_nelze_otevrit));
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                return true;
                            } else {
                                Alert.snackbar(getString(R.string.nemate_povoleny_pristup));
                            }
                        } else {
                            Alert.snackbar(getString(R.string.nemate_povoleny_pristup));
                        }
                        break;
                    }
                }
            }
            return false;
        }

    }



    //--- Práva --------------------------------------------------------------------------------
    /**
     * Loads and queries the per-module rights kept in listModulu.
     */
    public class Prava {
        /**
         * Clears rights only on modules flagged isResetPrav; the others keep their flags across
         * logins and logouts.
         */
        public void reset() {
            for(ModulModel modul : listModulu) {
                if (modul.isResetPrav()) {
                    if (modul.getPrava() != null) {
                        modul.getPrava().reset();
                    }
                }
            }
        }

        /**
         * Every module whose idPrava equals an entry's id receives that entry, so several modules
         * can share one rights record. A module without a model gets a new one. The inventory
         * module's display right is also mirrored into the majetek_inventura_pravo preference.
         */
        public void set(ArrayList<JSONKlient.JSONPravaData> listPrava) {
            PravaModel pravaNew;
            // Reset first, so rights absent from listPrava end up denied instead of left over from
            // an earlier user; a null list leaves them cleared.
            reset();
            if (listPrava != null) {
                for (JSONKlient.JSONPravaData pravo : listPrava) {
                    for(ModulModel modul : Entry.this.listModulu) {
                        if (modul.getIdPrava().equals(pravo.getId())) {
                            // Nastavení přístupových práv
                            pravaNew = modul.getPrava();
                            if (pravaNew == null) {
                                pravaNew = new PravaModel();
                            }
                            pravaNew.set(pravo.getVisible(), pravo.getEdit(), pravo.getInsert(), pravo.getDelete());
                            modul.setPrava(pravaNew);
                            // Nastavení globálních Pref
                            if (modul.getIdMenu() == R.id.nav_majetek_inventura) {
                                setPref("majetek_inventura_pravo", pravaNew.getZobrazit());
                            }
                        }
                    }
                }
            }
        }

        /**
         * Looks up a menu module by id. Id 0, no match, or a module without rights all give a
         * fresh all-false model that is not attached to any module.
         */
        public PravaModel getMenu(int idMenu) {
            if (idMenu != 0) {
                for (ModulModel modul : Entry.this.listModulu) {
                    if (modul.isMenu()) {
                        if (modul.getIdMenu() == idMenu) {
                            return (modul.getPrava() != null) ? modul.getPrava() : new PravaModel();
                        }
                    }
                }
            }
            return new PravaModel();
        }

        /**
         * Matches on idPrava only when FC.je accepts it; otherwise, or when nothing matches, it
         * returns a new all-false model.
         */
        public PravaModel getId(String idPrava) {
            if (FC.je(idPrava)) {
                for (ModulModel modul : Entry.this.listModulu) {
                    if (modul.getIdPrava().equals(idPrava)) {
                        return (modul.getPrava() != null) ? modul.getPrava() : new PravaModel();
                    }
                }
            }
            return new PravaModel();
        }

        public PravaModel getNazev(String nazev) {
            if (FC.je(nazev)) {
                for (ModulModel modul : Entry.this.listModulu) {
                    if (modul.getNazev().equals(nazev)) {
                        return (modul.getPrava() != null) ? modul.getPrava() : new PravaModel();
                    }
                }
            }
            return new PravaModel();
        }

        /**
         * Resolves the string resource first and then matches on that module name.
         */
        public PravaModel getNazev(int idString) {
            return getNazev(Entry.this.getString(idString));
        }
    }



    //--- Doklady pro OFF mód ---------------------------------------------------------------------
    public List<RecyclerAdapter.DataModel> listDokladyOff(String filtr, String radit) {
        // Collects off-mode documents from offdoklpformy, newest sys_cas first, optionally
        // filtered by free text.
        List<RecyclerAdapter.DataModel> list = new ArrayList<>();
        try {
            String field_doklad = "doklad";
            String field_kod_formy = "kod_formy";
            String field_umisteni = "umisteni";
            String field_nasled_umisteni = "nasled_umisteni";
            String field_p_nazev_1r = "p_nazev_1r";
            String field_p_ulice = "p_ulice";
            String field_p_mesto = "p_mesto";
            String field_p_psc = "p_psc";
            String field_p_e_mail = "p_e_mail";
            String field_p_telefon_1 = "p_telefon_1";
            String field_p_telefon_2 = "p_telefon_2";
            String field_ustrojena = "ustrojena";
            String field_sys_cas = "sys_cas";
            String podminka = "";
            // doklad and p_psc must start with the text, while the other fields may contain it
            // anywhere; every field except doklad is compared in lower case. Example: filtr O'Neil
            // becomes o''neil, giving conditions such as lower(p_mesto) LIKE '%o''neil%'.
            if (!filtr.equals("")) {
                // Apostrofy se zdvojují, aby text zůstal uvnitř SQL řetězce
                String FOper = filtr.toLowerCase().replace("'", "''");
                podminka = " WHERE " + field_doklad + " LIKE '" + FOper + "%'" +
                        " OR lower(" + field_kod_formy + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_umisteni + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_p_nazev_1r + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_p_mesto + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_p_ulice + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_p_psc + ") LIKE '" + FOper + "%'" +
                        " OR lower(" + field_p_e_mail + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_p_telefon_1 + ") LIKE '%" + FOper + "%'" +
                        " OR lower(" + field_p_telefon_2 + ") LIKE '%" + FOper + "%'" +
                        "";
            }
            SQLRes resDoklady = this.QMain.query("SELECT * FROM offdoklpformy" + podminka + " ORDER BY " + field_sys_cas + " DESC");
            if (resDoklady.isOk()) {
                while (resDoklady.next()) {
                    // Each row becomes one item whose id is the document number. Its description
                    // is HTML, each part passed through FC.ifText with its own label and bold
                    // markup.
                    RecyclerAdapter.DataModel dokladyItem = new RecyclerAdapter.DataModel();
                    dokladyItem.setId(resDoklady.getNameStr(field_doklad, ""));
                    dokladyItem.setNazev(getString(R.string.dodaci_list) + ": " + resDoklady.getNameStr(field_doklad, ""));
                    dokladyItem.setPopis(FC.ifText(resDoklady.getNameStr(field_p_nazev_1r, ""), "<b>", "</b>")
                            + FC.ifText(resDoklady.getNameStr(field_p_mesto, ""), "<br>" + getString(R.string.popis_mesto) + ":&nbsp;", "")
                            + FC.ifText(resDoklady.getNameStr(field_p_telefon_1, ""), "<br>" + getString(R.string.popis_telefon) + ": <b>", "</b>")
                            + FC.ifText(resDoklady.getNameStr(field_p_e_mail, ""), "<br>" + getString(R.string.popis_email) + ": <b>", "</b>")
                            + FC.ifText(resDoklady.getNameStr(field_kod_formy, ""), "<br>" + getString(R.string.popis_kod_formy) + ": <b>", "</b>")
                            + FC.ifText(resDoklady.getNameStr(field_nasled_umisteni, ""), ", " + getString(R.string.popis_nasled_umisteni) + ": <b>", "</b>")
                            + FC.ifText(resDoklady.getNameStr(field_ustrojena, "").equals("A"), getString(R.string.popis_ustrojena), "<br><b>", "</b>")
                    );
                    // The sys_cas value is shown as the second text line through
                    // FC.getSQLDateTime.
                    dokladyItem.setText_2(FC.getSQLDateTime(resDoklady.getNameStr(field_sys_cas, "")));
                    list.add(dokladyItem);
                }
            } else {
                // A failed query caused by a logged-out user sends the app to the login screen;
                // other failures just give an empty list.
                if (resDoklady.isUserLoggedOut()) {
                    this.navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            // Any exception is printed, and the items gathered so far are returned.
            e.printStackTrace();
        }
        return list;
    }



    //--- Naplnění seznamů z databáze -----------------------------------------------------------
    public void listAutoCompleteDB(AutoCompleteTextView autoComplete, String tabName, String fieldName, String podminka) {
        // Fills the autocomplete with the distinct values of fieldName, sorted ascending, keeping
        // only those FC.je accepts. tabName, fieldName and podminka go into the SQL verbatim, so
        // callers escape values themselves, as the wrappers below do with sqlZdvojitApostrofy.
        try {
            ArrayList<String> data = new ArrayList<>();
            // GROUP BY on the single selected column removes duplicates. The WHERE clause is added
            // only when FC.je accepts podminka.
            SQLRes reshist = this.QMain.query("SELECT " + fieldName + " FROM " + tabName + (FC.je(podminka) ? " WHERE (" + podminka + ")" : "") + " GROUP BY " + fieldName + " ORDER BY " + fieldName + " ASC");
            String formPole = "";
            while (reshist.next()) {
                formPole = reshist.getNameStr(fieldName,"");
                if (FC.je(formPole)) {
                    data.add(formPole);
                }
            }
            autoComplete.setAdapter(new AutoComplete(autoComplete.getContext(), android.R.layout.simple_list_item_1, data));
        } catch (Exception ex) {
            Log.e("listRegistrace", ex.getMessage());
        }
    }

    public void listRecyclerAdapterDB(RecyclerAdapter recyclerAdapter, String formular, String popis) {
        // Rebuilds the adapter from stored form values: the distinct hodnota_pole of one form
        // field, each paired with its popis_pole. The list is cleared first, so an empty formular
        // or popis leaves it empty. The refresh is posted to the UI thread.
        try {
            recyclerAdapter.getDataItem().clear();
            if (!formular.equals("") && !popis.equals("")) {
                String formPole = "";
                String popisPole = "";
                SQLRes reshist = this.QMain.query("SELECT hodnota_pole, popis_pole FROM formhod WHERE formular='"+sqlZdvojitApostrofy(formular)+"' AND nazev_pole='"+sqlZdvojitApostrofy(popis)+"' GROUP BY hodnota_pole ORDER BY hodnota_pole ASC");
                while (reshist.next()) {
                    formPole = reshist.getNameStr("hodnota_pole","");
                    if (FC.je(formPole)) {
                        popisPole = reshist.getNameStr("popis_pole","");
                        recyclerAdapter.getDataItem().add(new RecyclerAdapter.DataModel(formPole, popisPole));
                    }
                }
            }
            FC.runOnUiThread(() -> recyclerAdapter.notifyDataSetChanged());
        } catch (Exception ex) {
            Log.e("listRecyclerAdapterDB", ex.getMessage());
        }
    }

    /**
     * Suggests entry_uzivatel values from the regzaru rows whose nazev equals uzivatel.
     */
    public void listAutoCompletePrihlaseniUzivatel(AutoCompleteTextView autoComplete, String uzivatel) {
        listAutoCompleteDB(autoComplete, "regzaru", "entry_uzivatel", "nazev='" + sqlZdvojitApostrofy(uzivatel) + "'");
    }

    public void listAutoCompleteForm(AutoCompleteTextView autoComplete, String formular, String popis) {
        // Does nothing unless the historie_naseptavat preference is true (default false), leaving
        // any earlier adapter in place.
        if (getPrefBollean("historie_naseptavat", false)) {
            listAutoCompleteDB(autoComplete, "formhod", "hodnota_pole", "formular='" + sqlZdvojitApostrofy(formular) + "' AND nazev_pole='" + sqlZdvojitApostrofy(popis) + "'");
        }
    }

    // Apostrofy se zdvojují, aby text zůstal uvnitř SQL řetězce
    private static String sqlZdvojitApostrofy(String hodnota) {
        // String.valueOf turns null into the text null instead of throwing. Example: O'Brien
        // becomes O''Brien.
        return String.valueOf(hodnota).replace("'", "''");
    }



    //--- JSON pro výpis do tabulky -------------------------------------------------------------
    public void tableVymazat(TableLayout tableLayout) {
        if (tableLayout != null) {
            tableLayout.removeAllViews();
        }
    }

    /**
     * Draws a bold header row and then one row per JSON element. The rows sit in an inner
     * TableLayout inside a ScrollView, so they scroll while the header stays in place.
     */
    public void tableVyrobaStavUmisteni(TableLayout tableLayout, JSONArray json) {
        if (tableLayout != null) {
            try {
                Context ctx = tableLayout.getContext();
                tableLayout.setStretchAllColumns(true);
                // Clears earlier content so repeated calls replace the table instead of appending
                // to it.
                tableVymazat(tableLayout);
                // Header
                {
                    View view_header = LayoutInflater.from(ctx).inflate(R.layout.table_item_vyroba_umisteni, null, false);
                    TextView sloupec_kod = view_header.findViewById(R.id.sloupec_kod);
                    sloupec_kod.setText(((Entry) this).getString(R.string.sloupec_kod));
                    sloupec_kod.setTypeface(sloupec_kod.getTypeface(), Typeface.BOLD);
                    TextView sloupec_nazev = view_header.findViewById(R.id.sloupec_nazev);
                    sloupec_nazev.setText(((Entry) this).getString(R.string.sloupec_nazev));
                    sloupec_nazev.setTypeface(sloupec_nazev.getTypeface(), Typeface.BOLD);
                    TextView sloupec_mnozstvi = view_header.findViewById(R.id.sloupec_mnozstvi);
                    sloupec_mnozstvi.setText( ((Entry) this).getString(R.string.sloupec_mnozstvi));
                    sloupec_mnozstvi.setTypeface(sloupec_mnozstvi.getTypeface(), Typeface.BOLD);
                    tableLayout.addView(view_header);
                }
                // Položky
                {
                    ScrollView scrollPoznamky = new ScrollView(ctx);
                    tableLayout.addView(scrollPoznamky);

                    TableLayout tableItem = new TableLayout(ctx);
                    tableItem.setStretchAllColumns(true);
                    scrollPoznamky.addView(tableItem);

                    // Each element supplies code, name, quantity and unit. Missing keys give empty
                    // text or a zero quantity from Numeric.NULA; the quantity is formatted by
                    // numStrFormat and the unit is appended.
                    for(int i = 0; i < json.length(); i++) {
                        JSONObject itemJson = json.getJSONObject(i);
                        View view_item = LayoutInflater.from(ctx).inflate(R.layout.table_item_vyroba_umisteni, null, false);

                        TextView item_kod = view_item.findViewById(R.id.sloupec_kod);
                        item_kod.setText(JSONKlient.getJSONString(itemJson, "code", ""));

                        TextView item_nazev = view_item.findViewById(R.id.sloupec_nazev);
                        item_nazev.setText(JSONKlient.getJSONString(itemJson, "name", ""));

                        TextView item_mnozstvi = view_item.findViewById(R.id.sloupec_mnozstvi);
                        item_mnozstvi.setText(JSONKlient.getJSONNumeric(itemJson, "quantity", Numeric.NULA).numStrFormat() + " " + JSONKlient.getJSONString(itemJson, "unit", ""));

                        tableItem.addView(view_item);
                    }
                }
            } catch (JSONException ex) {
                // An element that is not an object stops the loop, and the rows already added stay
                // visible.
                Log.e("tableVyrobaStavUmisteni", ex.getMessage());
            }
        }
    }



/*
 * Holds the signed-in user's session state and runs three server operations as AsyncTasks: login,
 * logout and changing a production location. Each task does its network or query work in
 * doInBackground, and its onPostExecute applies the result on the UI thread. Login fills the
 * prihlasen fields and prava, stores the registration, then calls navigace.poPrihlaseni; logout
 * clears the fields and calls navigace.odhlaseni. The tasks share the outer instance's context,
 * jsKlient and QExt. Nested types describe a module with its four permission flags, and ListDialog
 * is a list dialog that writes a chosen id, or a multi-selection, back into an EditText.
 */

    /**Popis modulu aplikace (polozka menu ci navigace) s jeho pravy */
    public class ModulModel {
        private int idMenu;
        private int idMenuRodic;
        private int idNavigace;
        private String idPrava;
        private PravaModel prava;
        private boolean resetPrav;
        private String nazev;
        private String popis;

        /**
         * Builds a module with no menu or navigation position: both ids are 0, which isMenu and
         * isNavigace read as absent. popis defaults to nazev, and resetPrav is true.
         */
        public ModulModel(String idPrava, String nazev) {
            idMenu = 0; idMenuRodic = 0; idNavigace = 0;
            prava = null; resetPrav = true;
            this.idPrava = idPrava; this.nazev = nazev; popis = nazev;
        }
        public ModulModel(int idMenu, int idMenuRodic, int idNavigace, String idPrava, String nazev, String popis) {
            prava = null; resetPrav = true;
            this.idMenu = idMenu; this.idMenuRodic = idMenuRodic; this.idNavigace = idNavigace;
            this.idPrava = idPrava; this.nazev = nazev; this.popis = popis;
        }
        /**
         * The only constructor that can set resetPrav to false or attach an existing PravaModel.
         */
        public ModulModel(int idMenu, int idMenuRodic, int idNavigace, String idPrava, PravaModel prava, boolean resetPrav, String nazev, String popis) {
            this.idMenu = idMenu; this.idMenuRodic = idMenuRodic; this.idNavigace = idNavigace;
            this.idPrava = idPrava; this.prava = prava; this.resetPrav = resetPrav;
            this.nazev = nazev; this.popis = popis;
        }

        public int getIdMenu() { return idMenu; }

        public int getIdMenuRodic() { return idMenuRodic; }

        public int getIdNavigace() { return idNavigace; }

        public String getIdPrava() { return idPrava; }

        public PravaModel getPrava() { return prava; }

        public void setPrava(PravaModel prava) { this.prava = prava; }

        public String getNazev() { return nazev; }

        public String getPopis() { return popis; }

        /**
         * A zero id means no menu entry, so idMenu 5 gives true and idMenu 0 gives false.
         * isNavigace follows the same rule for idNavigace.
         */
        public boolean isMenu() { return idMenu != 0; }

        public boolean isNavigace() { return idNavigace != 0; }

        public boolean isResetPrav() { return resetPrav; }
    }

    /**
     * Login task: its constructor takes the credentials, and execute needs no arguments because
     * doInBackground ignores arg.
     */
    private class prihlaseni extends AsyncTask<String, Integer, JSONKlient.PrihlaseniRes> {
        private String uzivatel = "";
        private String heslo = "";
        private String db = "";
        private Boolean pamatovat = false;
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private SQLRes resUzivatelHodnoty = null;
        public prihlaseni(String uzivatel, String heslo, String db, Boolean pamatovat) {
            progressDialog = null; resUzivatelHodnoty = null;
            this.uzivatel = uzivatel; this.heslo = heslo; this.db = db; this.pamatovat = pamatovat;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }
        @Override
        protected JSONKlient.PrihlaseniRes doInBackground(String... arg) {
            // Clears the session before contacting the server, so any failure or non-login result
            // leaves the user logged out.
            prihlasen = false;
            prihlasen_uzivatel = ""; prihlasen_cele_jmeno = "";
            prihlasen_zavod = "";
            JSONKlient.PrihlaseniRes vysledek = jsKlient.dotazPrihlaseni(uzivatel, heslo, db);
            if (vysledek == JSONKlient.PrihlaseniRes.prihlasen) {
                // Replaces the database the user entered with the one jsKlient reports after
                // login, and that value is the one stored by registraceUlozitPrihlaseni.
                db = jsKlient.getPrihlasenDB();
                // A successful login is downgraded to neprihlasen when the rights query fails, so
                // onPostExecute treats it as a failed login.
                if (jsKlient.dotazPrava() == false) {
                    //neni mozne nacist prava uzivatele
                    vysledek = JSONKlient.PrihlaseniRes.neprihlasen;
                }
            }
            // The user configuration is queried only after a full success, in the background, and
            // kept in resUzivatelHodnoty because it is read in onPostExecute.
            if (vysledek == JSONKlient.PrihlaseniRes.prihlasen) {
                //ZISKANI KONFIGURACNICH HODNOT KONKRETNIHO UZIVATELE
                resUzivatelHodnoty = QExt.query("/EMS/list/obecny", new Uri.Builder()
                        .appendQueryParameter("uzivatel", "1"));
            }
            return(vysledek);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(JSONKlient.PrihlaseniRes prihlasen) {
            super.onPostExecute(prihlasen);
            // The parameter prihlasen shadows the outer field of the same name, which is why the
            // session fields are written through Entry.this.
            if (prihlasen == JSONKlient.PrihlaseniRes.prihlasen) {
                Entry.this.prihlasen = true;
                Entry.this.prihlasen_uzivatel = uzivatel;
                //prevzeti udaju o uzivateli z dotazu o konfiguraci uzivatele
                if (resUzivatelHodnoty != null) {
                    // Only the first row is read, and zavod falls back to "" when that column has
                    // no value.
                    if (resUzivatelHodnoty.next()) {
                        //NACTENI PARAMETRU UZIVATELE
                        Entry.this.prihlasen_zavod = resUzivatelHodnoty.getNameStr("zavod", "");
                    }
                }
                //ziskani prav z JSON zadosti o prihlaseni
                prava.set(jsKlient.getJSONPravaPole());
                //ulozeni registrace uzivatele
                registraceUlozitPrihlaseni(registraceGetID(), uzivatel, heslo, db, pamatovat);
                //ulozeni pro pamatovani
                setPref("prihlasen_posledni_uzivatel", prihlasen_uzivatel);
                //zobrazit uzivatelske ovladani aplikace
                navigace.poPrihlaseni();
            } else if (prihlasen == JSONKlient.PrihlaseniRes.vyberDB) {
                // When the server asks for a database choice, the same credentials and pamatovat
                // flag go to prihlaseniVyberDB. Any other result only closes the progress dialog.
                prihlaseniVyberDB(context, uzivatel, heslo, pamatovat);
            }
            // Runs for every outcome, so the progress shown in onPreExecute is always closed.
            progressDialog.ukoncit();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown on the UI thread before doInBackground starts, and paired with ukoncit in
            // onPostExecute.
            progressDialog.zobrazit(context.getString(R.string.prihlasuji));
        }
    }

    private class odhlaseni extends AsyncTask<String, Integer, Boolean> {
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private View root = null;
        public odhlaseni(View root) {
            progressDialog = null;
            this.root = root; progressDialog = new com.hj.commonlib.HJ.Progress();
        }
        @Override
        protected Boolean doInBackground(String... arg) {
            // The local session is cleared before the server call, so the app treats the user as
            // logged out whatever dotazOdhlaseni returns. prihlasen_zavod is left unchanged.
            prihlasen = false;
            prihlasen_uzivatel = ""; prihlasen_cele_jmeno = "";
            return(jsKlient.dotazOdhlaseni());
        }
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }
        @Override
        protected void onPostExecute(Boolean odhlasen) {
            // Navigation is switched and the progress closed on every outcome. The FC call is then
            // posted through runOnUiThread, which needs context to be an Activity and is skipped
            // when context is null.
            super.onPostExecute(odhlasen);
            //zobrazit uzivateli seznam moznosti aplikace
            navigace.odhlaseni();
            progressDialog.ukoncit();
            //uzavri vsechny otevrene akce
            if (context != null) ((Activity) context).runOnUiThread(new Runnable() {@Override public void run() {FC.childInstatnceDestroy(null);}});
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(context.getString(R.string.odhlaseni));
        }
    }

    /**
     * Sends a location change, or a deletion, for a scanned item to /EMS/stavumisteni/zmena and
     * hands the result to vyrobaZmenaUmisteniVysledek.
     */
    private class vyrobaZmenaUmisteni extends AsyncTask<String, Integer, SQLRes> {
        private Boolean rezimMazat = false;
        private String umisteni = "";
        private String polozka = "";
        private String idPozadavkuFormy = "";
        private String ustrojena = "";
        private String ustrojenapoznamka = "";
        private com.hj.commonlib.HJ.Progress progressDialog = null;
        private final View root;

        /**
         * In this constructor ustrojena stays "", so the ustrojena parameters are never sent.
         */
        public vyrobaZmenaUmisteni(View root, Boolean rezimMazat, String umisteni, String polozka, String idPozadavkuFormy) {
            progressDialog = null; this.root = root;
            this.rezimMazat = rezimMazat; this.umisteni = umisteni; this.polozka = polozka; this.idPozadavkuFormy = idPozadavkuFormy;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }
        public vyrobaZmenaUmisteni(View root, String umisteni, String polozka, String idPozadavkuFormy, boolean ustrojena, String ustrojenapoznamka) {
            progressDialog = null; this.root = root;
            this.rezimMazat = false; this.umisteni = umisteni; this.polozka = polozka; this.idPozadavkuFormy = idPozadavkuFormy;
            // The boolean becomes "A" or "N". Because that string is never empty, a request built
            // here always carries the ustrojena pair.
            this.ustrojena = ustrojena ? "A" : "N"; this.ustrojenapoznamka = ustrojenapoznamka;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }
        @Override
        protected SQLRes doInBackground(String... arg) {
            Uri.Builder parametry = new Uri.Builder();
            // Delete mode sends only rezim_mazat=1 and barkod2. The location and idPozadavkuFormy
            // are left out of the request but still go to the result handler.
            if (rezimMazat) {
                parametry.appendQueryParameter("rezim_mazat", "1").appendQueryParameter("barkod2", polozka);
            } else {
                parametry.appendQueryParameter("barkod1", umisteni).appendQueryParameter("barkod2", polozka).appendQueryParameter("idpozadvkuformy", idPozadavkuFormy);
                if (!ustrojena.equals("")) parametry.appendQueryParameter("ustrojena", ustrojena).appendQueryParameter("ustrojenapoznamka", ustrojenapoznamka);
            }
            return(QExt.query("/EMS/stavumisteni/zmena", parametry));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(SQLRes vysledek) {
            super.onPostExecute(vysledek);
            // Runs on the UI thread with the view, the raw result and this task's
            // idPozadavkuFormy, before the progress dialog is closed.
            vyrobaZmenaUmisteniVysledek(root, vysledek, idPozadavkuFormy);
            progressDialog.ukoncit();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.zobrazit(context.getString(R.string.odesilam_pozadavek));
        }
    }

    /**Vnitrni trida pro vypis sekvence dat formou dialogu
     */
    public static class ListDialog {
        private Dialog dialog = null;
        private TextView nadpis = null;
        private TextView popis = null;
        private RecyclerView list = null;
        /**
         * The value of zpetPole taken at construction time. zobrazit uses it to preselect items,
         * so later edits to the field are not seen.
         */
        private String vyberText = "";
        private AutoCompleteTextView hledat = null;
        private Button zpet = null;
        private Button zrusit = null;
        private CheckBox vyber = null;
        private Spinner vyberFiltr = null;
        /**
         * Only stored here: it changes through updateVyberFiltrPos or setVyberFiltrPos and is
         * never applied back to the spinner.
         */
        private int vyberFiltrPos = 0;
        private Context context = null;
        private RecyclerView.OnItemTouchListener onItemTouchListener = null;
        private Runnable runZpet = null;
        /**
         * The adapter is not set here. The caller must put one on getList() before zobrazit and
         * nastavitHledani, or their multi-select and search setup is skipped.
         */
        public ListDialog(Context context, String title, EditText zpetPole, Runnable runAkce) {
            this.context = context;
            dialog = new Dialog(context, R.style.CustomDialog);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.list_dialog);
            vyberText = (zpetPole != null) ? Form.getText(zpetPole) : "";
            nadpis = (TextView) dialog.findViewById(R.id.nadpis); nadpis.setText(title);
            popis = (TextView) dialog.findViewById(R.id.popis); Form.hide(popis); Form.setText(popis, "");
            list = (RecyclerView) dialog.findViewById(R.id.list);
            onItemTouchListener = new RecyclerAdapter.ItemClickListener(list, new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
                    // A click that yields no dataModel just closes the dialog.
                    if (dataModel != null) {
                        // In multi-select mode a click toggles that item and returns early, so the
                        // dialog stays open. The "select all" checkbox is then synced to whether
                        // every item is selected.
                        if (adapter.isHromadnyVyber()) {
                            adapter.setVyber(dataModel.getId(), null);
                            vyber.setChecked(adapter.isVyberVse());
                            return;
                        } else {
                            // In single-select mode the item id is written to zpetPole and runAkce
                            // runs before the dialog closes.
                            if (zpetPole != null) zpetPole.setText(dataModel.getId());
                            if (runAkce != null) runAkce.run();
                        }
                    }
                    ukoncit();
                }

                @Override
                public void onLongItemClick(View view, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {

                }
            });
            list.addOnItemTouchListener(onItemTouchListener);
            //hledat prvky
            hledat = (AutoCompleteTextView) dialog.findViewById(R.id.pole_hledat); if (hledat != null) Form.hide(hledat, true);
            vyberFiltr = dialog.findViewById(R.id.pole_vyber_filtr); Form.hide(vyberFiltr);
            vyber = (CheckBox) dialog.findViewById(R.id.checkbox_vyber); Form.hide(vyber, true);
            zrusit = (Button) dialog.findViewById(R.id.button_zrusit_vyber);
            zrusit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //vynulovat vybrane pole EditText a zavrit dialog
                    Form.setText(zpetPole, ""); ukoncit();
                }
            });
            if (FC.je(Form.getText(zpetPole))) {
                Form.show(zrusit);
            } else {
                Form.hide(zrusit);
            }
            zpet = (Button) dialog.findViewById(R.id.button_zpet);
            zpet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button writes a multi-selection back only when there is a target
                    // field and the adapter is in multi-select mode. In single-select mode it just
                    // closes.
                    if ((list != null) && (zpetPole != null)) {
                        RecyclerAdapter adapter = (RecyclerAdapter)list.getAdapter();
                        if ((adapter != null) && (adapter.isHromadnyVyber())) {
                            String text = Form.getText(getVyberFiltr());
                            // If everything is selected and the filter spinner shows "" or the
                            // zadny_filtr text, the field gets the popis_vyber_vse text. If
                            // everything is selected under some other filter, the field gets
                            // adapter.getVyber().
                            String textVyber = (adapter.isVyberVse() && (text.equals("") || text.equals(context.getString(R.string.zadny_filtr)))) ? context.getString(R.string.popis_vyber_vse) : adapter.getVyber();
                            // runAkce runs only when the new text differs from what the field
                            // already holds.
                            if (!textVyber.equals(Form.getText(zpetPole))) {
                                zpetPole.setText(textVyber);
                                if (runAkce != null) runAkce.run();
                            }
                        }
                    }
                    // runZpet runs on every back press, after any write-back and before the dialog
                    // closes.
                    if (runZpet != null) runZpet.run();
                    ukoncit();
                }
            });
        }

        /**
         * Does nothing while the dialog is showing, so the preselection and checkbox setup happen
         * only when the dialog opens.
         */
        public void zobrazit() {
            if (!dialog.isShowing()) {
                RecyclerAdapter adapter = (list != null) ? (RecyclerAdapter)list.getAdapter() : null;
                if ((adapter != null) && (adapter.isHromadnyVyber())) {
                    // Restores the earlier choice: the popis_vyber_vse text selects every item,
                    // any other non-empty text goes to setVyber, and "" selects nothing.
                    if (!vyberText.equals("")) {
                        if (vyberText.equals(context.getString(R.string.popis_vyber_vse))) {
                            adapter.setVyberVse(true);
                        } else {
                            adapter.setVyber(vyberText, true);
                        }
                    }
                    // Multi-select replaces the clear button with the labelled "select all"
                    // checkbox, whose state starts from the adapter.
                    Form.hide(zrusit, true); Form.setText(vyber, context.getString(R.string.popis_vybrat_vse));
                    vyber.setChecked(adapter.isVyberVse());
                    Form.show(vyber, true);
                    vyber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Checking the box selects every item and unchecking it clears them.
                            // Single item clicks update the box through the listener above.
                            adapter.setVyberVse(vyber.isChecked());
                        }
                    });
                }
                dialog.show();
            }
        }

        public void ukoncit() {
            if (dialog.isShowing()) dialog.dismiss();
        }

        /**
         * Call this after the adapter is set. Search is shown only for more than 10 items: 11
         * items show it and 10 hide it, and it stays hidden with no adapter.
         */
        public void nastavitHledani() {
            if (hledat != null) {
                Form.setHledatPole(hledat, list);
                RecyclerAdapter adapter = (RecyclerAdapter)list.getAdapter();
                if (adapter != null) {
                    if (adapter.getItemCount() > 10) hledat.setVisibility(View.VISIBLE); else hledat.setVisibility(View.GONE);
                } else {
                    hledat.setVisibility(View.GONE);
                }
            }
        }

        public Dialog getDialog() { return(dialog); }

        public TextView getNadpis() { return nadpis; }

        public void setTitle(int titleResID) {
            nadpis.setText(titleResID);
        }

        public void setTitle(String title) {
            nadpis.setText(title);
        }

        public TextView getPopis() { return popis; }

        public void setTextPopis(String text) {
            Form.setText(popis, text); Form.show(popis, FC.je(text));
        }

        public RecyclerView getList() {
            return list;
        }

        public RecyclerAdapter getAdapter() {
            return (RecyclerAdapter)list.getAdapter();
        }

        public Button getZpet() { return zpet; }

        public Button getZrusit() {
            return zrusit;
        }

        public RecyclerView.OnItemTouchListener getOnItemTouchListener() {
            return onItemTouchListener;
        }

        /**
         * After removal, item clicks no longer pick or close. The field is nulled, so a second
         * call does nothing.
         */
        public void removeOnItemTouchListener() {
            if (onItemTouchListener != null) {
                list.removeOnItemTouchListener(onItemTouchListener);
                onItemTouchListener = null;
            }
        }

        public void zobrazitVyberFiltr(boolean vyberFiltrViditelny) {
            Form.show(vyberFiltr, vyberFiltrViditelny);
        }

        public Spinner getVyberFiltr() {
            return vyberFiltr;
        }

        public int getVyberFiltrPos() {
            return vyberFiltrPos;
        }

        /**
         * Reads the spinner's current position, stores it in vyberFiltrPos and returns it.
         */
        public int updateVyberFiltrPos() {
            return (vyberFiltrPos = vyberFiltr.getSelectedItemPosition());
        }

        public void setVyberFiltrPos(int vyberFiltrPos) {
            this.vyberFiltrPos = vyberFiltrPos;
        }

        public void setRunZpet(Runnable runZpet) {
            this.runZpet = runZpet;
        }

        /**
         * Re-syncs the checkbox after the selection was changed from outside the dialog. Without
         * an adapter it does nothing.
         */
        public void setVybratVse() {
            if (vyber != null) {
                RecyclerAdapter adapter = (RecyclerAdapter)list.getAdapter();
                if (adapter != null) vyber.setChecked(adapter.isVyberVse());
            }
        }
    }

/*
 * Runs the module's background server and database work as AsyncTask inner classes that share this
 * object's context, JSON client, two SQL queries and navigation object. Each task shows a progress
 * dialog in onPreExecute, does its network or database work in doInBackground, then closes the
 * dialog in onPostExecute on the UI thread and either runs a caller's Runnable or opens a
 * follow-up dialog. The tasks load form requests into a selection list that changes a location
 * after confirmation, register the device, refresh the local formhod table from an external list,
 * fill a PopupMenu with filter names, and sign an issued order, retrying when the server asks for
 * a confirmation. An AsyncTask instance can be executed only once, so every run, including a
 * retry, needs a new instance.
 */

    /**
     * Task - načtení požadavků formy a zobrazení dialogu pro výběr změny umístění
     */
    private class listZmenaFormyVyberPozadavkuDialog extends AsyncTask<String, Integer, List<RecyclerAdapter.DataModel>> {

        /**
         * Created in the constructor, shown in onPreExecute and closed at the start of
         * onPostExecute, before the result is checked, so it also closes when nothing is loaded.
         */
        private com.hj.commonlib.HJ.Progress progressDialog = null;   // Datový akční dialog - super třída
        private View view;                                // View, ze kterého byl dialog vyvolán
        private String umisteni;                          // Výchozí kód umístění
        private String polozka;                           // Kód formy
        private Runnable runClose;                        // Akce, která se provede po zavření dialogu

        /**
         * The view supplies the context for both dialogs; runClose runs only when the user leaves
         * through Back or after a confirmed change.
         */
        public listZmenaFormyVyberPozadavkuDialog(View view, String umisteni, String polozka, Runnable runClose) {

            this.view = view;
            this.umisteni = umisteni;
            this.polozka = polozka;
            this.runClose = runClose;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }

        /**
         * The inner call takes the location and form code and its result feeds the outer call,
         * whose list becomes the task result; the execute arguments are not used.
         */
        @Override
        protected List<RecyclerAdapter.DataModel> doInBackground(String... strings) {
            // Načtení požadavků a jejich převod na datový model seznamu
            return listZmenaFormyVyberPozadavku(listZmenaFormyVyberPozadavku(umisteni, polozka));
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        /**
         * A null result only closes the progress dialog and shows no list.
         */
        @Override
        protected void onPostExecute(List<RecyclerAdapter.DataModel> result) {

            super.onPostExecute(result);
            progressDialog.ukoncit();

            if (result != null) {
                final ListDialog listDialog = new ListDialog(view.getContext(), getString(R.string.vyber_pozadavku_formy) + ": " + polozka, null, null);
                listDialog.setTextPopis(getString(R.string.vyber_pozadavku_formy_popis));
                listDialog.removeOnItemTouchListener();
                // Tlačítko Zpět provede i akci po zavření
                if (runClose != null) {
                    // Back is overridden only when there is a close action; without one the dialog
                    // keeps its own Back handling.
                    listDialog.getZpet().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listDialog.ukoncit();
                            runClose.run();
                        }
                    });
                }
                // Attached before the adapter is set and the dialog shown, so the first tap
                // already reaches this listener.
                listDialog.getList().addOnItemTouchListener(new RecyclerAdapter.ItemClickListener(listDialog.getList(), new RecyclerAdapter.ItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View itemView, RecyclerAdapter adapter, int position, final RecyclerAdapter.DataModel dataModel) {
                        // Taps that yield no data model are ignored.
                        if (dataModel != null) {
                            // Pokud má požadavek vlastní umístění, použije se, jinak výchozí
                            final String umisteniKod = FC.je(dataModel.getText_2()) ? dataModel.getText_2() : umisteni;
                            final Confirm confirm = new Confirm(view.getContext());
                            confirm.yesClick(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The change is started with false, the chosen code, the form
                                    // code and the request ID; the confirm and list dialogs then
                                    // close before the close action runs, so the action sees both
                                    // dialogs gone.
                                    vyrobaZmenaUmisteni(view, false, umisteniKod, polozka, dataModel.getId());
                                    confirm.close();
                                    listDialog.ukoncit();
                                    if (runClose != null) {
                                        runClose.run();
                                    }
                                }
                            });
                            confirm.yesText(getString(R.string.ano_zmenit));
                            confirm.noText(getString(R.string.zpet));
                            // The message shows the request's text_3 as the location description
                            // and the form code, under the location-change title.
                            confirm.show(getString(R.string.opravdu_zmenit_umisteni) + "\n\n"
                                    + getString(R.string.popis_umisteni) + ": " + dataModel.getText_3()
                                    + "\n" + getString(R.string.popis_kod_formy) + ": " + polozka,
                                    getString(R.string.zmena_umisteni_pozadavku));
                        }
                    }

                    // Long taps are intentionally ignored.
                    @Override
                    public void onLongItemClick(View itemView, RecyclerAdapter adapter, int position, RecyclerAdapter.DataModel dataModel) {
                    }
                }));
                // Binds the loaded models to the request row layout; the list is shown only after
                // binding so it never appears empty first.
                RecyclerAdapter.setAdapter(listDialog.getList(), R.layout.list_item_pozadavky_formy, result);
                listDialog.zobrazit();
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the wait indicator is visible for
            // the whole load.
            progressDialog.zobrazit(getString(R.string.zjistuji_informace));
        }
    }
    
    /**
     * Vyvolání Registrace
     * @param dialog dialog nastavení s údaji a tlačítky
     */
    public class registrace extends AsyncTask<String, Integer, Boolean> {

        /**
         * Read from the dialog's name field once in the constructor, so edits made after the task
         * is created and before it finishes are not sent.
         */
        private String nazev_zarizeni = "";             // Název zařízení
        private com.hj.commonlib.HJ.Progress progressDialog = null;   // Datový akční dialog - super třída
        /**
         * Passed unchanged to registraceUlozit after a successful registration.
         */
        private String ID = "";                         // ID předávané k uložení registrace
        private Dialog dialog;                          // Dialog nastavení

        /**
         * The dialog must already contain the name field, because it is read here rather than in
         * doInBackground.
         */
        public registrace(Dialog dialog, String ID) {

            this.dialog = dialog;
            nazev_zarizeni = Form.getText((EditText) dialog.findViewById(R.id.pole_zarizeni_nazev));
            progressDialog = new com.hj.commonlib.HJ.Progress();
            this.ID = ID;
        }

        /**
         * A device that already has an ID first tries to rename itself; when that rename fails,
         * the same name is sent as a fresh registration, whose result becomes the task result.
         */
        protected Boolean doInBackground(String... strings) {
            // Pokud již bylo zařízení zaregistrováno, zkusí jen upravit název zařízení
            if (FC.je(jsKlient.getZarizeniID())) {
                if (jsKlient.dotazZmenaRegistrace(nazev_zarizeni)) return true;
            }
            // Pokud stále není registrováno, nebo první registrace, nebo nemohla být zařízení editována, zkusí se nová registrace
            return jsKlient.dotazRegistrace(nazev_zarizeni);
        }

        protected void onProgressUpdate(Integer... values) {
            
            super.onProgressUpdate(values);
        }

        /**
         * Order matters: the new ID is written into the dialog first, then the registration is
         * saved, and only when saving succeeds are defaults loaded, the toast shown and the dialog
         * dismissed; a failed save leaves the dialog open. The progress dialog closes last in
         * every case.
         */
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);

            // Pokud byla registrace úspěšná, změní informaci v aplikaci
            if (result == true) {
                // Zobrazení přiděleného ID zařízení
                Form.setText((EditText) dialog.findViewById(R.id.pole_zarizeni_id), jsKlient.getZarizeniID());
                // Ulození registrace
                if (registraceUlozit(dialog, ID)) {
                    // Načtení výchozích dat
                    registraceVychozi();

                    // The text is taken through the JSON client rather than the stored context.
                    Alert.toast(jsKlient.getString(R.string.registrace_uspesna));
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }

            progressDialog.ukoncit();
        }

        protected void onPreExecute() {
            
            super.onPreExecute();
            // Uses the stored outer context, so a null context fails here before any work starts.
            progressDialog.zobrazit(context.getString(R.string.nahravam));
        }
    }    
    
    /**
     * Task - načtení seznamu enumerových dat tabulky formhod
     */
    private class listObecnyNacist extends AsyncTask<String, Integer, Boolean> {

        private com.hj.commonlib.HJ.Progress progressDialog = null;   // Datový akční dialog - super třída
        /**
         * Together with nazev_pole it selects which formhod rows are replaced.
         */
        private final String formular;                    // Název formuláře
        private final String nazev_pole;                  // Název aktuálního pole formuláře
        private final String tabulka;                     // Název zdrojové tabulky pro načtení dat hodnot a popisu
        private final String sloupec;                     // Název sloupce (hodnoty) ve zdrojové tabulce
        /**
         * Sent to the server as-is and also wrapped in parentheses for the local whereTotal
         * string.
         */
        private final String podminka;                    // Podmínka pro načítání hodnot
        private final String hledat;                      // Hledané slovo v popisu
        /**
         * Runs after loading whether the load succeeded or not.
         */
        private Runnable runAkce;                         // Akce, která se provede po načtení

        public listObecnyNacist(String formular, String nazev_pole, String tabulka, String sloupec, String podminka, String hledat, Runnable runAkce) {

            this.formular = formular;
            this.nazev_pole = nazev_pole;
            this.tabulka = tabulka;
            this.sloupec = sloupec;
            this.podminka = podminka;
            this.hledat = hledat;
            this.runAkce = runAkce;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }

        /**
         * Fetches value and description pairs from the server, then replaces this form field's
         * rows in formhod; the old rows are deleted only after the server answers isOk, so a
         * refused or failed request keeps the previous values.
         */
        protected Boolean doInBackground(String... strings) {
            try {
                // Podmínka k total
                String whereTotal = "";
                if (FC.je(podminka)) {
                    // Pokud je ve formuláři nastaven filtr, vloží se k celkové podmínce whereTotal s případnou spojkou
                    whereTotal += ((FC.je(whereTotal)?" AND ":"") + "("+podminka+")");
                }
                // Podmínka se sestavuje jen lokálně, serveru se předávají původní parametry
                if (FC.je(hledat)) {
                    FC.je(whereTotal);
                }
                // Čtení externích dat
                SQLRes queryTable = QExt.query("/EMS/list/obecny", new Uri.Builder()
                        .appendQueryParameter("sloupec", sloupec)
                        .appendQueryParameter("tabulka", tabulka)
                        .appendQueryParameter("podminka", podminka)
                        .appendQueryParameter("hledat", hledat)
                );
                // Pokud mám přístup
                if (queryTable.isOk()) {
                    // Vymažeme starý obsah v tabulce formhod dle zadaného názvu formuláře a aktulního pole
                    QMain.execute("DELETE FROM formhod WHERE (formular='" + String.valueOf(formular).replace("'", "''") + "') AND (nazev_pole='" + String.valueOf(nazev_pole).replace("'", "''") + "')");
                    // V cyklu postupně načitáme záznamy
                    while (queryTable.next()) {
                        // Zakladní data načtená z tabulky
                        String hodnota_pole = queryTable.getNameStr("hodnota", "");
                        // Rows without a value are skipped and never stored.
                        if (hodnota_pole.equals("")) continue;
                        // Vytvoření základní datové kostry tabulkyformhod
                        ArrayList<SQLRes.SQLDataModel> dataFormHod = new ArrayList<>();
                        // Each row gets the form name, field name, value and description, the
                        // description defaulting to an empty string when the server omits it.
                        SQLRes.SQLDataModel.set(dataFormHod, new SQLRes.SQLDataModel("formular", formular));
                        SQLRes.SQLDataModel.set(dataFormHod, new SQLRes.SQLDataModel("nazev_pole", nazev_pole));
                        SQLRes.SQLDataModel.set(dataFormHod, new SQLRes.SQLDataModel("hodnota_pole", hodnota_pole));
                        SQLRes.SQLDataModel.set(dataFormHod, new SQLRes.SQLDataModel("popis_pole", queryTable.getNameStr("popis", "")));
                        // Formhod do tabulky uložíme
                        QMain.execute("INSERT INTO formhod " + SQLRes.getSQLColInsert(SQLRes.getSQLColDef(dataFormHod)));
                    }
                    // True even when the server returned no usable rows, in which case the field's
                    // old rows are already deleted.
                    return true;
                }
                else {
                    if (queryTable.isUserLoggedOut()) {
                        // Pokud nemám přístup a týká se to přihlášení -> odhlásím se z aplikace
                        navigace.odhlaseni();
                    }
                    else {
                        // Pokud nemá uživatel povolen přístup k dané sestavě (jakýkoliv jiný důvod nefungujícího přístupu)
                        Alert.show((getString(R.string.nemate_povoleny_pristup)));
                    }
                }

                // Reached after either the logout or the access alert branch.
                return false;

            } catch (Exception e) {
                // V případě chyby vypíše vyjímku
                e.printStackTrace();
                return false;
            }
        }

        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            progressDialog.ukoncit();

            // The action runs regardless of the result, so a caller that needs the data must check
            // formhod itself.
            if (runAkce != null) {
                runAkce.run();
            }
        }

        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog.zobrazit(context.getString(R.string.nahravam));
        }
    }

    /**
     * Task - načtení filtrovaných dat
     */
    private class listFiltrNacist extends AsyncTask<String, Integer, Boolean> {

        private com.hj.commonlib.HJ.Progress progressDialog = null;   // Datový akční dialog - super třída
        private final String tabulka;                     // Název zdrojové tabulky pro načtení dat hodnot a popisu
        /**
         * May be null, in which case the names are read but not added anywhere.
         */
        private PopupMenu menu;                           // Objekt PopupMenu, kterému se přídá obsah načtení
        private Runnable runAkce;                         // Akce, která se provede po načtení

        public listFiltrNacist(String tabulka, PopupMenu menu, Runnable runAkce) {

            this.tabulka = tabulka;
            this.menu = menu;
            this.runAkce = runAkce;
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }

        /**
         * Asks the same list endpoint with only the filtr parameter set to the table name, and
         * adds each non-empty name returned to the menu.
         */
        protected Boolean doInBackground(String... strings) {
            try {
                // Čtení externích dat
                SQLRes queryTable = QExt.query("/EMS/list/obecny", new Uri.Builder()
                        .appendQueryParameter("filtr", tabulka)
                );
                // Pokud mám přístup
                if (queryTable.isOk()) {
                    // V cyklu postupně načitáme záznamy
                    while (queryTable.next()) {
                        // Zakladní data načtená z tabulky
                        String nazev = queryTable.getNameStr("nazev", "");
                        // Pokud je název filtru platný
                        if (FC.je(nazev)) {
                            // Pokud byl zadán objekt Menu, provede přidání názvu filtru
                            if (menu != null) {
                                // Items are added in server order; the same name returned twice
                                // gives two items.
                                menu.getMenu().add(nazev);
                            }
                        }
                    }
                    // True even when no name was added.
                    return true;
                }
                else {
                    if (queryTable.isUserLoggedOut()) {
                        // Pokud nemám přístup a týká se to přihlášení -> odhlásím se z aplikace
                        navigace.odhlaseni();
                    }
                    else {
                        // Pokud nemá uživatel povolen přístup k dané sestavě (jakýkoliv jiný důvod nefungujícího přístupu)
                        Alert.show((getString(R.string.nemate_povoleny_pristup)));
                    }
                }

                return false;

            } catch (Exception e) {
                // V případě chyby vypíše vyjímku
                e.printStackTrace();
                return false;
            }
        }

        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            progressDialog.ukoncit();

            // Runs after the progress dialog closes, whatever the result.
            if (runAkce != null) {
                runAkce.run();
            }
        }

        protected void onPreExecute() {

            super.onPreExecute();
            progressDialog.zobrazit(context.getString(R.string.nahravam));
        }
    }

    /**
     * Vyvolání podepsání objednávky
     * @param context okno, ze kterého byl příkaz vyvolán
     * @param doklad kód dokladu
     * @param stav stav podepsání
     * @param poznamka poznámka uživatele
     * @param kodPtvrz kód potvrzení
     * @param runOk Akce, která se provede po operaci
     */
    public class objednavkuVydanouPodepsat extends AsyncTask<String, Integer, JSONKlient.OperaceVysledek> {

        /**
         * Shadows the outer context; it must be an Activity because onPostExecute casts it to
         * close the keyboard, and it also owns the confirmation dialog.
         */
        private Context context;                        // Objekt kontextu, ze ktereho byl akcni dialog zavolán - Activity
        private com.hj.commonlib.HJ.Progress progressDialog;          // Datový akční dialog - super třída
        private String doklad;                          // Kód dokladu
        private String stav;                            // Stav podepsání
        private String poznamka;                        // Poznámka
        private String kodPtvrz;                        // Kód potvrzení
        private Runnable runOk;                         // Akce, která se provede v případě úspěchu

        /**
         * Konstruktor tasku
         */
        public objednavkuVydanouPodepsat (Context context, final String doklad, final String stav, final String poznamka, final String kodPtvrz, Runnable runOk) {
            // Uložení konstatních hodnot
            this.context = context;
            // Kept so a retry can send the same document, state and note again.
            this.doklad = doklad;
            this.stav = stav;
            this.poznamka = poznamka;
            this.kodPtvrz = kodPtvrz;
            this.runOk = runOk;
            // Vytvoření načítacího kola
            progressDialog = new com.hj.commonlib.HJ.Progress();
        }

        /**
         * Sends the signing request for the document with its state, note and confirmation code
         * and returns the operation result.
         */
        @Override
        protected JSONKlient.OperaceVysledek doInBackground(String... strings) {
            // Snaha o podepsání
            return jsKlient.dotazOperace(
                    "/EMS/objednavky/vydane",
                    new Uri.Builder()
                    .appendQueryParameter("doklad", doklad)
                    .appendQueryParameter("stav_podepsani", stav)
                    .appendQueryParameter("poznamka_podepsani", poznamka)
                    .appendQueryParameter("kod_potvrzeni", kodPtvrz)
            );
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);
        }

        /**
         * The checks run in a fixed order: logout, unreachable server, success, status 101, server
         * message, generic error. A 101 reply that also carries an info text therefore opens the
         * confirmation dialog and never reaches the plain message alert.
         */
        @Override
        protected void onPostExecute(final JSONKlient.OperaceVysledek vysledek) {

            super.onPostExecute(vysledek);

            progressDialog.ukoncit();

            if (vysledek.isStatusOdhlasen()) {
                // Pokud klient nepodařil úspěšně přihlásit a tak nemá přístup na server
                odhlaseni();
            }
            else if (vysledek.isServerNedostupny()) {
                // Pokud jsem se nemohl spojit se serverem
                Alert.show(getString(R.string.jsklient_chybne_spojeni));
            }
            else if (vysledek.is()){
                // The success action runs before the toast and before the keyboard is closed.
                if (runOk != null) {
                    runOk.run();
                }
                Alert.toast(getString(R.string.podepsani_objednavky_ulozeno));
                // Zavřít klávesnici
                FC.zavritKlavesnici((Activity)context);
            }
            else if (vysledek.getStatus().getStatuscode() == 101) {
                // Pokus o zadání kódu potvrzení
                final Confirm confirm = new Confirm(context);
                confirm.yesClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        confirm.close();

                        // Opakované spuštění operace
                        new objednavkuVydanouPodepsat(context, doklad, stav, poznamka, "" + vysledek.getStatus().getStatuscode(), runOk).execute();
                    }
                });
                confirm.show(vysledek.getDataInfo1(), getString(R.string.popis_podepsat));
            }
            else if (FC.je(vysledek.getDataInfo1())) {
                // A server-supplied message is shown with the warning title.
                Alert.show(vysledek.getDataInfo1(), getString(R.string.alert_title_upozorneni));
            }
            else {
                // Fallback when the server gave neither success, 101 nor a message.
                Alert.show(getString(R.string.chyba_objednavku_nelze_podepsat));
            }
        }

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            // Shown on the UI thread before the request is sent and closed first in onPostExecute.
            progressDialog.zobrazit(getString(R.string.odesilam_pozadavek));
        }
    }
}
