/*
 * Keeps app settings in a private SharedPreferences file in which each value is encrypted with a
 * per-install key, and stores that key in a second private file. getSharedPreferences builds or
 * reuses one static SifrovaneNastaveni wrapper. When migrateToEncryptedShared is set, it also
 * copies the old default preferences into that wrapper once. Reads go through cist, which decrypts
 * a value and lets zTextu restore its type. Writes go through Zapis.ulozit, which tags the value
 * with doTextu and encrypts it before handing it to the file's own editor. The same wrapper is
 * also the PreferenceDataStore of a settings screen, so both paths share one file, one key and one
 * set of listeners.
 */
package com.hj.commonlib.HJ;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.Nullable;
import androidx.preference.PreferenceDataStore;
import androidx.preference.PreferenceManager;

import org.json.JSONArray;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Šifrované sdílené nastavení aplikace.
 * Hodnoty leží v běžném souboru SharedPreferences, každá zašifrovaná třídou Encrypt (název klíče
 * zůstává čitelný, zašifrován je typ a hodnota). Klíč šifry se při první potřebě vygeneruje náhodně
 * pro danou instalaci a uloží do samostatného souboru aplikace.
 */
public class EncryptedPreferenceManager {

    /**
     * true: hodnoty ze starého (nešifrovaného) výchozího nastavení se jednou převezmou
     * a staré nastavení se smaže
     */
    public static boolean migrateToEncryptedShared = false;

    /**
     * Both file names get the package name as a prefix; the key and the migration flag live in the
     * second file, apart from the encrypted values.
     */
    private static final String SOUBOR = "_sifrovane_nastaveni";
    private static final String SOUBOR_KLIC = "_sifrovane_nastaveni_klic";
    private static final String KLIC = "klic";
    private static final String PREVZATO = "prevzato";

    /**
     * One cached wrapper shared by all callers; it is only read and replaced inside the
     * synchronized getSharedPreferences.
     */
    private static SifrovaneNastaveni nastaveni = null;

    public static synchronized SharedPreferences getSharedPreferences(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences soubor = app.getSharedPreferences(app.getPackageName() + SOUBOR, Context.MODE_PRIVATE);
        SharedPreferences souborKlic = app.getSharedPreferences(app.getPackageName() + SOUBOR_KLIC, Context.MODE_PRIVATE);
        // The wrapper, and with it the key lookup, is rebuilt only when the platform hands back a
        // different file object; otherwise every caller gets the same instance.
        if (nastaveni == null || nastaveni.soubor != soubor)
            nastaveni = new SifrovaneNastaveni(soubor, klic(souborKlic));

        // jednorázové převzetí starého nastavení
        if (migrateToEncryptedShared && !souborKlic.getBoolean(PREVZATO, false)) {
            // Migration runs on every call until the flag is stored, so a failed commit is retried
            // on the next call; values keep their Java types, so an old Integer becomes an "I"
            // entry.
            SharedPreferences stare = PreferenceManager.getDefaultSharedPreferences(app);
            Zapis zapis = nastaveni.edit();
            for (Map.Entry<String, ?> polozka : stare.getAll().entrySet()) {
                // hodnoty zapsané už do šifrovaného nastavení mají přednost
                if (!nastaveni.contains(polozka.getKey()))
                    zapis.ulozit(polozka.getKey(), polozka.getValue());
            }
            // The old file is cleared and the flag set only after the encrypted copy has been
            // committed, so a failed write loses nothing; commit is synchronous, unlike apply.
            if (zapis.commit()) {
                stare.edit().clear().commit();
                souborKlic.edit().putBoolean(PREVZATO, true).commit();
            }
        }
        // Always the cached wrapper, never the raw file.
        return nastaveni;
    }

    /**
     * Úložiště pro obrazovku nastavení (PreferenceFragmentCompat), zapisuje do téhož šifrovaného nastavení
     */
    public static PreferenceDataStore getDataStore(Context context) {
        // The cast holds because getSharedPreferences always returns the cached
        // SifrovaneNastaveni.
        return (SifrovaneNastaveni) getSharedPreferences(context);
    }

    /**
     * Klíč šifry této instalace (32 znaků HEX = AES-256), při prvním volání se vytvoří
     */
    private static String klic(SharedPreferences souborKlic) {
        // The key is created once from 16 SecureRandom bytes and written with commit, so it is on
        // disk before any value is encrypted with it; later calls return the stored string.
        String klic = souborKlic.getString(KLIC, null);
        if (klic == null) {
            byte[] nahodne = new byte[16];
            new SecureRandom().nextBytes(nahodne);
            klic = Encrypt.toHex(nahodne);
            souborKlic.edit().putString(KLIC, klic).commit();
        }
        return klic;
    }

    /**
     * Hodnota se ukládá jako "typ + text" (S, I, L, F, B, M = množina řetězců), převedená do Base64
     * (nezávisle na výchozím kódování) a zašifrovaná
     */
    private static String doTextu(Object hodnota) {
        // The leading letter lets zTextu rebuild the type: 5 becomes "I5", 5L "L5", true "Btrue"
        // and a set {"a"} becomes M followed by the JSON array ["a"]; anything else, String
        // included, gets "S". Encrypt.encrypt receives the Base64 of these UTF-8 bytes.
        String text;
        if (hodnota instanceof Integer) text = "I" + hodnota;
        else if (hodnota instanceof Long) text = "L" + hodnota;
        else if (hodnota instanceof Float) text = "F" + hodnota;
        else if (hodnota instanceof Boolean) text = "B" + hodnota;
        else if (hodnota instanceof Collection) text = "M" + new JSONArray((Collection<?>) hodnota);
        else text = "S" + hodnota;
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static Object zTextu(String base64) throws Exception {
        // Reverses doTextu after decryption: the first character picks the type and the rest is
        // parsed, so "I5" gives Integer 5; any letter not listed returns the rest as a String.
        // Parse errors propagate to cist.
        String text = new String(Base64.decode(base64, Base64.NO_WRAP), StandardCharsets.UTF_8);
        String hodnota = text.substring(1);
        switch (text.charAt(0)) {
            case 'I': return Integer.valueOf(hodnota);
            case 'L': return Long.valueOf(hodnota);
            case 'F': return Float.valueOf(hodnota);
            case 'B': return Boolean.valueOf(hodnota);
            // Each read builds a new HashSet from the JSON array, so element order is not kept and
            // the caller gets its own set.
            case 'M':
                JSONArray pole = new JSONArray(hodnota);
                Set<String> mnozina = new HashSet<>();
                for (int i = 0; i < pole.length(); i++)
                    mnozina.add(pole.getString(i));
                return mnozina;
            default: return hodnota;
        }
    }

    /**
     * SharedPreferences nad souborem se šifrovanými hodnotami; zároveň PreferenceDataStore obrazovky nastavení.
     * Typ hodnoty se zachovává, čtení jiným typem vyhodí ClassCastException jako u SharedPreferences.
     */
    private static class SifrovaneNastaveni extends PreferenceDataStore implements SharedPreferences {
        private final SharedPreferences soubor;
        private final String klic;
        /**
         * Listeners are weak keys of a WeakHashMap, so a listener referenced only here can be
         * garbage collected and stop being called; callers must keep their own reference.
         */
        private final Set<OnSharedPreferenceChangeListener> posluchaci = Collections.newSetFromMap(new WeakHashMap<>());
        // změny v souboru se předávají posluchačům tohoto nastavení
        private final OnSharedPreferenceChangeListener predani = new OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Iterating over a copy lets a listener unregister itself during the callback; the
                // wrapper, not the raw file, is passed as the source, so listeners read decrypted
                // values.
                for (OnSharedPreferenceChangeListener posluchac : new ArrayList<>(posluchaci))
                    posluchac.onSharedPreferenceChanged(SifrovaneNastaveni.this, key);
            }
        };

        SifrovaneNastaveni(SharedPreferences soubor, String klic) {
            this.soubor = soubor;
            this.klic = klic;
            // This one registration on the raw file feeds predani; listeners added later go only
            // into posluchaci.
            soubor.registerOnSharedPreferenceChangeListener(predani);
        }

        /**
         * @return dešifrovaná hodnota, null když není nebo ji nelze přečíst
         */
        private Object cist(String key) {
            // Any failure while decrypting or decoding is logged and treated as a missing value,
            // so the typed getters fall back to defValue.
            try {
                String sifra = soubor.getString(key, null);
                return sifra != null ? zTextu(Encrypt.decrypt(sifra, klic)) : null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public Map<String, ?> getAll() {
            Map<String, Object> vse = new HashMap<>();
            // Keys come from the raw file, and entries that fail to decrypt are left out, so the
            // map can be smaller than the file.
            for (String key : soubor.getAll().keySet()) {
                Object hodnota = cist(key);
                if (hodnota != null)
                    vse.put(key, hodnota);
            }
            return vse;
        }

        @Nullable
        @Override
        public String getString(String key, @Nullable String defValue) {
            Object hodnota = cist(key);
            // A value stored with another type throws ClassCastException here, as
            // SharedPreferences does; an unreadable value returns defValue.
            return hodnota != null ? (String) hodnota : defValue;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        @Override
        public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
            Object hodnota = cist(key);
            return hodnota != null ? (Set<String>) hodnota : defValues;
        }

        @Override
        public int getInt(String key, int defValue) {
            Object hodnota = cist(key);
            // This is an unboxing cast: an entry stored as a Long or a Float makes it throw rather
            // than convert.
            return hodnota != null ? (Integer) hodnota : defValue;
        }

        @Override
        public long getLong(String key, long defValue) {
            Object hodnota = cist(key);
            return hodnota != null ? (Long) hodnota : defValue;
        }

        @Override
        public float getFloat(String key, float defValue) {
            Object hodnota = cist(key);
            return hodnota != null ? (Float) hodnota : defValue;
        }

        @Override
        public boolean getBoolean(String key, boolean defValue) {
            Object hodnota = cist(key);
            return hodnota != null ? (Boolean) hodnota : defValue;
        }

        @Override
        public boolean contains(String key) {
            // Checks the raw file, so a key whose value cannot be decrypted still counts as
            // present even though getAll omits it; the migration relies on this to keep keys that
            // are already encrypted.
            return soubor.contains(key);
        }

        @Override
        public Zapis edit() {
            // Every edit gets a fresh platform editor, and nothing is written until commit or
            // apply is called on the returned Zapis.
            return new Zapis(soubor.edit(), klic);
        }

        @Override
        public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            // Only the wrapper's own set changes; the raw file keeps its single listener, predani.
            posluchaci.add(listener);
        }

        @Override
        public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
            posluchaci.remove(listener);
        }

        // zápisy obrazovky nastavení (PreferenceDataStore)
        @Override
        public void putString(String key, @Nullable String value) { edit().putString(key, value).apply(); }

        /**
         * Writes from the settings screen use apply, so they reach disk asynchronously and never
         * report failure; each put opens its own editor.
         */
        @Override
        public void putStringSet(String key, @Nullable Set<String> values) { edit().putStringSet(key, values).apply(); }

        @Override
        public void putInt(String key, int value) { edit().putInt(key, value).apply(); }

        @Override
        public void putLong(String key, long value) { edit().putLong(key, value).apply(); }

        @Override
        public void putFloat(String key, float value) { edit().putFloat(key, value).apply(); }

        @Override
        public void putBoolean(String key, boolean value) { edit().putBoolean(key, value).apply(); }
    }

    /**
     * Zápis: hodnoty se šifrují a předávají zápisu souboru
     */
    private static class Zapis implements SharedPreferences.Editor {
        private final SharedPreferences.Editor zapis;
        private final String klic;

        Zapis(SharedPreferences.Editor zapis, String klic) {
            this.zapis = zapis;
            this.klic = klic;
        }

        /**
         * null hodnotu maže (jako SharedPreferences)
         */
        SharedPreferences.Editor ulozit(String key, Object hodnota) {
            // A null value removes the key, so putString(key, null) or putStringSet(key, null)
            // deletes the entry.
            if (hodnota == null)
                return remove(key);
            try {
                // Encryption errors become an unchecked IllegalStateException naming the key, so
                // every put method can throw, and nothing is queued for that key.
                zapis.putString(key, Encrypt.encrypt(doTextu(hodnota), klic));
            } catch (Exception e) {
                throw new IllegalStateException("Hodnotu nastavení nelze zašifrovat: " + key, e);
            }
            return this;
        }

        @Override
        public SharedPreferences.Editor putString(String key, @Nullable String value) { return ulozit(key, value); }

        @Override
        public SharedPreferences.Editor putStringSet(String key, @Nullable Set<String> values) { return ulozit(key, values); }

        /**
         * The primitive is boxed here and the box type decides the tag, so putInt stores an "I"
         * entry and putLong an "L" entry.
         */
        @Override
        public SharedPreferences.Editor putInt(String key, int value) { return ulozit(key, value); }

        @Override
        public SharedPreferences.Editor putLong(String key, long value) { return ulozit(key, value); }

        @Override
        public SharedPreferences.Editor putFloat(String key, float value) { return ulozit(key, value); }

        @Override
        public SharedPreferences.Editor putBoolean(String key, boolean value) { return ulozit(key, value); }

        @Override
        public SharedPreferences.Editor remove(String key) {
            // Removal needs no encryption and goes straight to the file editor.
            zapis.remove(key);
            return this;
        }

        @Override
        public SharedPreferences.Editor clear() {
            zapis.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // Returns the platform result, which getSharedPreferences checks before it discards
            // the old preferences.
            return zapis.commit();
        }

        @Override
        public void apply() {
            zapis.apply();
        }
    }
}
