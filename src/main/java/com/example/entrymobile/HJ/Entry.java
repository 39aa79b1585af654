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
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.example.entrymobile.R;
import com.google.android.material.navigation.NavigationView;
import com.hj.commonlib.HJ.EncryptedPreferenceManager;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.SQL;

import java.util.ArrayList;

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
}
