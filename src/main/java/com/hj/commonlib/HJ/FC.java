/*
 * Static helpers for an Android app, sharing one piece of state: a static list of open child
 * activities whose last entry, or else the MainCommonLib instance, counts as the current activity
 * used by getCurrentView, getString and runOnUiThread. setChildInstatnce must run before a child
 * can be returned as current, and childInstatnceDestroy takes it out again. The rest is stateless:
 * lenient number and text parsing, a reversible character scrambler wrapped in Base64 for stored
 * passwords, RTF and HTML conversion, date conversion between dd.MM.yyyy and SQL formats, and
 * intents for files, URLs and sharing through a FileProvider at packageName + ".provider". It also
 * covers one-certificate SSL setup, gzip, app language switching and placeholder or mask
 * formatting.
 */
package com.hj.commonlib.HJ;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.text.HtmlCompat;

import com.hj.commonlib.MainCommonLib;
import com.hj.commonlib.R;
import com.hj.commonlib.RTF.RtfHtml;
import com.hj.commonlib.RTF.RtfParseException;
import com.hj.commonlib.RTF.RtfReader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

public class FC {
    /**
     * Created lazily by setChildInstatnce and reset to null when emptied, so null means no child
     * is registered. The order of insertion matters, because the last element is the current
     * activity.
     */
    private static ArrayList<Activity> childInstatnce = null;
    public static ArrayList<Activity> getChildInstatnce() { return childInstatnce; }
    public static void clearChildInstatnce() { childInstatnce = null; }
    /**
     * Appends the activity only if no entry equal to it is in the list yet. A null argument is
     * ignored, and any exception is printed and swallowed, so callers never see a failure.
     */
    public static void setChildInstatnce(Activity aktivita) {
        if (aktivita!=null) {
            try {
                if (childInstatnce==null) {
                    childInstatnce = new ArrayList<>();
                }
                int pocet = -1;
                Boolean vlozit = false;
                for (Activity act : childInstatnce) {
                    pocet++;
                    if (act == null) {
                        childInstatnce.remove(pocet);
                    } else {
                        if (!vlozit && act.equals(aktivita)) {
                            vlozit = true;
                        }
                    }
                }
                // A duplicate is not moved to the end, so registering an existing activity again
                // does not make it current.
                if (!vlozit) {
                    childInstatnce.add(aktivita);
                }
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }
    public static boolean isChildInstatnce() { return childInstatnce!=null; }
    /**
     * With a non-null activity, removes the first equal entry and stops; if that empties the list
     * it becomes null, so isChildInstatnce turns false. With null, asks each non-null entry to
     * finish and then drops the whole list.
     */
    public static void childInstatnceDestroy(Activity act) {
        try {
            if (isChildInstatnce()) {
                int pocet = -1;
                for (Activity ok : childInstatnce) {
                    pocet++;
                    if (ok != null) {
                        try {
                            if (act != null) {
                                if (ok.equals(act)) {
                                    childInstatnce.remove(pocet);
                                    if (childInstatnce.size() == 0) {
                                        clearChildInstatnce();
                                    }
                                    break;
                                }
                            } else {
                                ok.finishFromChild(ok);
                            }
                        } catch (Exception e) {e.printStackTrace();}
                    }
                }
                // Runs after the loop, so every entry has been asked to finish before the list is
                // dropped.
                if (act==null) {
                    childInstatnce = null;
                }
            }
        } catch (Exception e) {e.printStackTrace();}
    }
    /**
     * Returns the most recently added child, or null when none is registered.
     */
    public static Activity getChildCurrentInstatnce() {
        Activity act = null;
        try {
            if (FC.isChildInstatnce()) {
                int size = childInstatnce.size();
                if (size>0) {
                    act = childInstatnce.get(size-1);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        return act;
    }
    /**
     * Falls back to the library's main instance when no child is registered, so helpers that need
     * an activity still work before any child is opened.
     */
    public static Activity getCurrentInstatnce() {
        Activity act;
        try {
            act = getChildCurrentInstatnce();
            if (act==null) { act = MainCommonLib.getInstance(); }
            if (act!=null) {
                return act;
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        return null;
    }
    /**
     * Returns the content root (android.R.id.content) of the current activity's window, or null
     * when there is no activity.
     */
    public static View getCurrentView() {
        try {
            Activity act = getCurrentInstatnce();
            if (act!=null) {
                return act.getWindow().getDecorView().findViewById(android.R.id.content);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        return null;
    }
    /**
     * Plain cast: a non-Activity context throws ClassCastException here rather than returning
     * null.
     */
    public static Activity contextToActivity(Context context) { if (context!=null) { return ((Activity) context); } else { return null; } }
    /**
     * True for null, for an empty string and for whitespace only, so "  " counts as missing; je is
     * the negation.
     */
    public static Boolean neni(String txt) { if (txt==null) { return true; } return txt.trim().equals(""); }
    public static Boolean neni(EditText edit) { return neni(Form.getText(edit)); }
    public static Boolean je(String txt) { return !neni(txt); }
    public static Boolean je(EditText edit) { return !neni(edit); }
    /**
     * Null-safe equality: two nulls are equal and one null never equals a value.
     */
    public static boolean porovnat(String str1, String str2) {
        if (str1==null && str2==null) { return true; }
        if (str1==null && str2!=null) { return false; }
        if (str2==null && str1!=null) { return false; }
        return str1.equals(str2);
    }
    public static boolean porovnat(int value1, int value2) { return value1 == value2; }
    public static boolean porovnat(Numeric value1, Numeric value2) {
        if (value1==null && value2==null) { return true; }
        if (value1==null && value2!=null) { return false; }
        if (value2==null && value1!=null) { return false; }
        return value1.rovno(value2);
    }
    public static boolean porovnat(Drawable value1, Drawable value2) {
        if (value1==null && value2==null) { return true; }
        if (value1==null && value2!=null) { return false; }
        if (value2==null && value1!=null) { return false; }
        return value1.equals(value2);
    }
    public static boolean porovnat(Boolean value1, Boolean value2) {
        if (value1==null && value2==null) { return true; }
        if (value1==null && value2!=null) { return false; }
        if (value2==null && value1!=null) { return false; }
        return value1==value2;
    }
    /**
     * Normalises a number typed with grouping spaces or a decimal comma. A null or empty input
     * becomes def first, then ordinary and non-breaking spaces are removed and commas become dots,
     * e.g. "1 234,5" becomes "1234.5".
     */
    public static String getStrNum(String val1,String def) {
        if (val1==null || val1.equals("")) val1 = def;
        return val1.replace("\u00A0","").replace(" ","").replace(",",".").trim();
    }
    /**
     * Returns 0 for null or for text that still fails to parse, and logs the error. E.g. "1 234"
     * gives 1234, but "12,5" becomes "12.5", which parseInt rejects, so it gives 0.
     */
    public static int getInt(String val1) {
        if (val1==null) return 0;
        int val = 0;
        try {
            String hlp = getStrNum(val1,"0");
            val =Integer.parseInt(hlp);
        } catch (Exception ignored) { Log.e("FC.getInt",ignored.getMessage()); }
        return val;
    }
    /**
     * Same cleaning as getInt, so "1 234,5" parses as 1234.5. Null and unparsable text give 0.0.
     */
    public static Double getDouble(String val1) {
        double val = 0;
        try {
            if (val1==null) return 0.0;
            String hlp = getStrNum(val1,"0");
            val =Double.parseDouble(hlp);
        } catch (Exception ignored) { Log.e("FC.getDouble",ignored.getMessage()); }
        return val;
    }
    public static float getFloat(String val1) {
        float val = 0;
        if (val1==null) { return val; }
        try {
            String hlp = getStrNum(val1,"0");
            val =Float.parseFloat(hlp);
        } catch (Exception ignored) { Log.e("FC.getFloat", ignored.getMessage()); }
        return val;
    }
    /**
     * Returns Numeric.NULA when the Numeric constructor throws on the cleaned text.
     */
    public static Numeric getNumeric(String val1) {
        try {
            return new Numeric(getStrNum(val1,"0"));
        } catch (Exception e) { Log.e("FC:getNumeric",e.getMessage()); }
        return Numeric.NULA;
    }
    /**
     * Accepts only digits, dots and commas once spaces are removed, so "1,5" is true while "-1"
     * and "1e3" are false. The pattern uses *, so an empty or all-space string is also true.
     */
    public static boolean isNumber(String text) {
        boolean is = false;
        if (text!=null) {
            text = text.trim().replace(" ", "");
            is = text.matches("^[0-9\\.\\,]*$");
        }
        return is;
    }
    /**
     * Case-insensitive yes-words, in English and Czech spellings (t, true, a, ano, y, yes). Null,
     * blank and any other text give false.
     */
    public static Boolean getBool(String val1) {
        try {
            if (je(val1)) {
                String val = val1.toLowerCase().trim();
                return val.equals("t") || val.equals("true") || val.equals("a") || val.equals("ano") || val.equals("y") || val.equals("yes");
            }
        } catch (Exception e) { Log.e("getBool",e.getMessage()); }
        return false;
    }
    public static String text(String text) { if (je(text)) { return text; } return "";  }
    /**
     * Case-insensitive substring test; false if either argument is null.
     */
    public static Boolean hledatText(String val1,String val2) {
        if (val1!=null && val2!=null) {
            return val1.toLowerCase().contains(val2.toLowerCase());
        }
        return false;
    }

    /**
     * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters, or "" if the algorithm is
     * unavailable.
     */
    public static String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes(StandardCharsets.UTF_8));
            byte messageDigest[] =  digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                // toHexString drops leading zeros, so a byte 0x0A gives "a" and is padded to "0a"
                // to keep two characters per byte.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                if(h.length() == 1) { hexString.append('0'); }
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Flips only the low 8 bits, e.g. 0x41 becomes 0xBE, and 0x010D becomes 0x01F2. Applying it
     * twice restores the value.
     */
    public static int not(int val) { return val ^ 0xFF; }

    // Znaky mimo konce řádků se invertují v dolních 8 bitech; tatáž funkce kóduje i dekóduje
    public static String kodovatText(String val) {
        try {
            // CRLF pairs and the marker pair 'ò','õ' are swapped before inversion. Only one
            // direction runs per call: CRLF is replaced when present, otherwise markers turn back
            // into CRLF. The second call on scrambled text therefore restores the line breaks.
            final String EOL = String.valueOf(new char[] {'\r', '\n'});
            final String EOL2 = String.valueOf(new char[] {'ò', 'õ'});
            if (val.contains(EOL)) { val = val.replace(EOL,EOL2); }
            else { if (val.contains(EOL2)) { val = val.replace(EOL2,EOL); } }

            char arr[] = val.toCharArray();
            int pozice = 0;
            // Line-break and marker characters are skipped, so they survive both passes unchanged.
            // That is what lets the CRLF/marker swap above find them again when decoding. A null
            // input throws inside the try and the method returns null.
            for (char ch : arr) {
                if (ch!='\n' && ch!='\r' && ch!='ò' && ch!='õ') {
                    arr[pozice] = (char)not(arr[pozice]);
                }
                pozice++;
            }
            return new String(arr);
        }
        catch (Exception e) { Log.e("kodovatText" ,e.getMessage()); }
        return null;
    }

    /**
     * Turns each pair of hex digits into one char, e.g. "4142" becomes "AB". Odd length or non-hex
     * digits throw, are printed, and give "".
     */
    public static String hexToString(String str) {
        try {
            StringBuilder output = new StringBuilder();

            for (int i = 0; i < str.length(); i += 2) {
                String st = str.substring(i, i + 2);
                output.append((char) Integer.parseInt(st, 16));
            }
            return output.toString();
        }
        catch (Exception e) { e.printStackTrace(); }
        return "";
    }

    /**
     * Prepends whole copies of the filler until the prefix reaches delka minus the text length, so
     * a multi-character filler can overshoot. E.g. ("7",2,"0") gives "07", but ("7",4,"ab") gives
     * "abab7", five characters. Text already at least delka long is returned unchanged.
     */
    public static String padLeft(String text, int delka, String vyplneni) {
        if (text.length() >= delka) { return text; }
        StringBuilder stb = new StringBuilder();
        while (stb.length() < delka - text.length()){
            stb.append(vyplneni);
        }
        stb.append(text);
        return stb.toString();
    }

    /**
     * Appends whole fillers until the total length reaches delka. E.g. ("ab",5,"xy") gives
     * "abxyxy", which is longer than delka.
     */
    public static String padRight(String text, int delka, String vyplneni) {

        if (text.length() >= delka) { return text; }
        StringBuilder stb = new StringBuilder();
        stb.append(text);
        while ( stb.length() < delka) { stb.append(vyplneni); }
        return stb.toString();
    }

    /**
     * Scrambles with kodovatText, then Base64-encodes the UTF-8 bytes; inverted characters can
     * exceed 0x7F and take two bytes. Base64.DEFAULT wraps lines and ends with a newline. Blank
     * input gives "".
     */
    public static String kodovatHeslo(String heslo) {
        try {
            if (je(heslo)) {
                return  Base64.encodeToString(
                        kodovatText(heslo).getBytes(StandardCharsets.UTF_8),
                        Base64.DEFAULT) ;
            }
        }
        catch (Exception e) { Log.e("kodovatHeslo", e.getMessage()); }
        return "";
    }
    /**
     * Reverses kodovatHeslo: Base64-decode, read as UTF-8, then scramble again, because
     * kodovatText is its own inverse. Blank or undecodable input gives "".
     */
    public static String dekodovatHeslo(String heslo) {
        try {
            if (je(heslo)) {
                return kodovatText(
                        new String(
                                Base64.decode(heslo, Base64.DEFAULT),
                                StandardCharsets.UTF_8)
                );
            }
        }
        catch (Exception e) { Log.e("dekodovatHeslo" ,e.getMessage()); }
        return "";
    }
    /**
     * Case-insensitive search that returns text in its original casing. The result is what follows
     * the first match of co, up to but not including the next do_; it runs to the end when do_ is
     * absent, and is "" when do_ is empty. def is returned when co is not found. E.g. ("Name: Jan;
     * Age","name:",";","?") gives " Jan".
     */
    public static String najitText(String text,String co,String do_,String def) {
        try {
            String textLow = text.toLowerCase();
            co = co.toLowerCase();
            do_ = do_.toLowerCase();
            int poz1 = textLow.indexOf(co);
            if (poz1>=0) {
                // Cutting the original text with an index found in its lowercase copy keeps the
                // caller's casing. The lowercase copy is rebuilt for the shortened text so the
                // second index lines up.
                text = text.substring(poz1 + co.length());
                textLow = text.toLowerCase();
                int poz2 = textLow.indexOf(do_);
                if (poz2>=0) { text = text.substring(0,poz2); }
                return text;
            }
        }
        catch (Exception e) { Log.e("najitText", e.getMessage()); }
        return def;
    }

    /**
     * API 24+ uses the framework Html with legacy mode and older devices use HtmlCompat, giving
     * the same rendering. A null value shows as empty text.
     */
    public static void HTMLText(TextView text, String value) {
        if (text!=null) {
            if (value==null) { value=""; }
            if (Build.VERSION.SDK_INT>=24) { text.setText(Html.fromHtml(value,Html.FROM_HTML_MODE_LEGACY)); }
            else { text.setText(HtmlCompat.fromHtml(value,HtmlCompat.FROM_HTML_MODE_LEGACY)); }
        }
    }
    public static Spanned HTMLText(String value) {
        if (Build.VERSION.SDK_INT>=24) { return Html.fromHtml(value,Html.FROM_HTML_MODE_LEGACY); }
        else { return HtmlCompat.fromHtml(value,HtmlCompat.FROM_HTML_MODE_LEGACY); }
    }
    /**
     * True only when the trimmed text starts with "{\rtf", ignoring case.
     */
    public static Boolean jeRTF(String text) {
        if (je(text)) {
            if (text.trim().toLowerCase().indexOf("{\\rtf") == 0) { return true; }
        }
        return false;
    }
    /**
     * Looks for "<html" anywhere, case-insensitively, not only at the start.
     */
    public static Boolean jeHTML(String text) {
        if (je(text)) {
            text = text.trim().toLowerCase();
            if (text.contains("<html")) { return true; }
        }
        return false;
    }
    /**
     * RtfReader parses the source into a tree, RtfHtml renders its root (full is passed through to
     * format), and rtfDelphi then replaces the listed numeric entities with Czech letters. Only
     * RtfParseException is caught and turned into ""; other runtime exceptions reach the caller.
     */
    public static String rtfToHTML(String rtf,Boolean full) {
        try {
            RtfReader reader = new RtfReader();
            RtfHtml rtfHtml = new RtfHtml();
            reader.parse(rtf);
            rtf = rtfHtml.format(reader.root, full).trim();
            rtf = FC.rtfDelphi(rtf);
            return rtf;
        }
        catch (RtfParseException e) {
            e.printStackTrace();
        }
        return "";
    }
    public static String rtfToHTML(String rtf) {
        return rtfToHTML(rtf,false);
    }
    /**
     * Same RTF-to-HTML path as rtfToHTML without the full flag, followed by
     * Html.fromHtml(...).toString(), which drops the markup and keeps only the text.
     */
    public static String rtfToText(String rtf) {
        try {
            RtfReader reader = new RtfReader();
            RtfHtml rtfHtml = new RtfHtml();
            reader.parse(rtf);
            rtf = rtfHtml.format(reader.root, false).trim();
            rtf = FC.rtfDelphi(rtf);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                rtf = Html.fromHtml(rtf, Html.FROM_HTML_MODE_LEGACY).toString();
            } else {
                rtf = Html.fromHtml(rtf).toString();
            }
            return rtf;
        }
        catch (RtfParseException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Wraps plain text in a UTF-8 HTML page with one paragraph, adding <br> after each newline.
     * Text already containing "<html" is returned unchanged.
     */
    public static  String HTMLVytvorit(String text) {
        if (!FC.jeHTML(text)) {
            String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head>";
            html += "<body>";
            html += "<p>";
            html += text.replace("\n", "\n<br>");
            html += "</p>";
            html += "</body>";
            html += "</html>";
            text = html;
        }
        return text;
    }
    public static String rtfDelphi(String rtf) {
        return rtf
                .replace("&#236;", "ě") // nastavení správného kodování textu
                .replace("&#154;", "š")
                .replace("&#232;", "č")
                .replace("&#248;", "ř")
                .replace("&#249;", "ů")
                .replace("&#204;", "Ě")
                .replace("&#138;", "Š")
                .replace("&#200;", "Č")
                .replace("&#216;", "Ř")
                .replace("&#217;", "Ů");
    }
    public static void souborIkona() {
    }
    /**
     * Returns "" when podminka is false, or when text is blank and znak is true. Otherwise
     * non-blank pred and za are added around text, e.g. (true,"5"," (",")",true) gives " (5)".
     * With znak false, blank text still gets the prefix and suffix.
     */
    public static String ifText(boolean podminka, String text, String pred, String za, boolean znak) {
        if (podminka) {
            if (neni(text) && znak) {
                return "";
            }
            if (!neni(pred)) {
                text = pred + text;
            }
            if (!neni(za)) {
                text = text + za;
            }
            return String.valueOf(text);
        } else {
            return "";
        }
    }
    /**
     * The overloads below default podminka to true and znak to true where they are left out, so
     * blank text yields "".
     */
    public static String ifText(String text, String pred, String za,boolean neni_prazdne) {
            return ifText(true,text,pred,za,neni_prazdne);
    }
    public static String ifText(boolean podminka, String text, String pred, String za) {
        return ifText(podminka,text,pred,za,true);
    }
    public static String ifText(String text, String pred, String za) {
        return ifText(true,text,pred,za,true);
    }
    /**
     * Text no longer than max is returned unchanged. Otherwise it is cut at max, the last
     * space-separated word is dropped even if it was not cut, and ret is appended when something
     * remains. E.g. ("hello big world",10) cuts to "hello big ", drops "big" and gives "hello
     * ...". Text without a space keeps its hard cut.
     */
    public static String maxText(String text,int max,String ret) {
        if (text.length() > max) {

            text = text.substring(0, max);

            // odstranění posledního (useknutého) slova
            String[] listPred = text.split(Pattern.quote(" "));
            if (listPred.length>1) {
                text = text.substring(0, text.lastIndexOf(listPred[listPred.length - 1]));
            }

            if (je(text)) {
                text += ret;
            }
        }
        return text;
    }
    public static String maxText(String text,int max) { return maxText(text,max,"..."); }
    public static String maxText(String text) { return maxText(text,100,"..."); }

    /**
     * Formats the current time with the given pattern in the default locale and time zone.
     */
    public static String getDateTime(String format) {
        DateFormat dateFormat = new SimpleDateFormat(format); Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }
    /**
     * Fourteen digits from the largest unit down, so later times compare as larger numbers.
     */
    public static long getDateLong() { return Long.parseLong(getDateTime("yyyyMMddHHmmss")); }

    public static String getDatumCasFormat() { return getDateTime("dd.MM.yyyy HH:mm:ss"); }
    public static String getDatumFormat() { return getDateTime("dd.MM.yyyy"); }

    public static Calendar toCalendar(Date cas) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(cas);
        return calendar;
    }
    public static Calendar getCalendar() {
        try {
            return Calendar.getInstance();
        }
        catch (Exception e) {}
        return null;
    }
    /**
     * Returns null instead of throwing when the text does not match the format.
     */
    public static Calendar getCalendar(String datum,String format) {
        try {
            Calendar calendar = Calendar.getInstance();
            Date cas = new SimpleDateFormat(format).parse(datum);
            calendar.setTime(cas);
            return calendar;
        }
        catch (Exception e) {}
        return null;
    }
    /**
     * The pattern has no time zone or fraction, so strings carrying them fail and give null.
     */
    public static Calendar getCalendarISO(String datum) { return getCalendar(datum,"yyyy-MM-dd'T'HH:mm:ss"); }
    /**
     * These add helpers change the calendar passed in and return that same object; no copy is
     * made.
     */
    public static Calendar addDen(Calendar dat, int pocet) { dat.add(Calendar.DAY_OF_MONTH, pocet); return dat; }
    public static Calendar addMesic(Calendar dat, int pocet) { dat.add(Calendar.MONTH, pocet); return dat; }
    public static Calendar addRok(Calendar dat, int pocet) { dat.add(Calendar.YEAR, pocet); return dat; }

    /**
     * Converts dd.MM.yyyy HH:mm:ss to yyyy-MM-dd HH:mm:ss. Unparsable input is printed and
     * returned unchanged, as is blank input.
     */
    public static String getDateTimeSQL(String val1) {
        try {
            if (je(val1)) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                Date cas = sdf.parse(val1);
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                return sdf.format(cas);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        // Reached both for blank input and after a failed parse, so callers get their original
        // string back.
        return val1;
    }
    public static String getDateTimeSQL() { return getDateTime("yyyy-MM-dd HH:mm:ss"); }
    public static String getDateSQL(String val1) {
        try {
            if (je(val1)) {
                SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
                Date cas = sdf.parse(val1);
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                return sdf.format(cas);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        return val1;
    }
    public static String getSQLDateTime(String val) { return getDatumParseFormat(val,"yyyy-MM-dd HH:mm:ss","dd.MM.yyyy HH:mm:ss"); }
    public static String getSQLDate(String val) { return getDatumParseFormat(val,"yyyy-MM-dd","dd.MM.yyyy"); }
    /**
     * Parses val with f1 and rewrites it with f2. Blank input and parse failures return val
     * unchanged, so a wrong format passes through silently.
     */
    public static String getDatumParseFormat(String val,String f1,String f2) {
        if (je(val)) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(f1);
                Date cas = sdf.parse(val);
                sdf = new SimpleDateFormat(f2);
                val = sdf.format(cas);
            }
            catch (ParseException ex) { ex.printStackTrace(); }
        }
        return val;
    }
    public static String getDatumFormat(Calendar dat,String format) {
        try {
            return (dat!=null) ? new SimpleDateFormat(format).format(dat.getTime()) : "";
        }
        catch (Exception e) { e.printStackTrace(); } return "";
    }
    /**
     * Renumbers Calendar's Sunday-first constants to a Monday-first week: Monday is 1 and Sunday
     * is 7.
     */
    public static int getDenVTydnu(Calendar dat) {
        int den = dat.get(Calendar.DAY_OF_WEEK);
        if (Calendar.MONDAY==den) return 1;            //pondělí
        else if (Calendar.TUESDAY==den) return 2;      //úterý
        else if (Calendar.WEDNESDAY==den) return 3;    //středa
        else if (Calendar.THURSDAY==den) return 4;     //čtvrtek
        else if (Calendar.FRIDAY==den) return 5;       //pátek
        else if (Calendar.SATURDAY==den) return 6;     //sobota
        else if (Calendar.SUNDAY==den) return 7;       //neděle
        return 0;
    }
    /**
     * Moves the date within its Monday-based week. E.g. from Wednesday (3) to Monday (1) adds -2
     * days, and to Sunday (7) adds +4. The passed calendar is changed in place.
     */
    public static Calendar setDenVTydnu(Calendar datum,int den_kam) {
        int den_do = getDenVTydnu(datum);
        if (den_do!=den_kam) { addDen(datum, den_kam - den_do); }
        return datum;
    }
    /**
     * Integer division drops the milliseconds, so 1999 ms gives 1.
     */
    public static long currentTimeSeconds() {
        return System.currentTimeMillis() / 1000L;
    }
    public static String getSQLNum(String num) { return getNumeric(num).numStrFormat().replace(" ",""); }

    /**
     * Looks up a drawable id by resource name in the app package. The result is 0 when the name is
     * unknown or the context is null.
     */
    public static int getDrawableName(Context context,String nazev) {
        try {
            if (context!=null) {
                return context.getResources().getIdentifier(nazev, "drawable", context.getPackageName());
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        return 0;
    }
    /**
     * Returns def when the lookup fails or the context is null, because id then stays 0 and
     * context is never read.
     */
    public static String getStringName(Context context,String nazev,String def) {
        int id = 0;
        try {
            if (context!=null) {
                id = context.getResources().getIdentifier(nazev, "string", context.getPackageName());
            }
        }
        catch (Exception e) { e.printStackTrace(); }

        return (id!=0) ? context.getString(id) : def;
    }
    /**
     * Needs a current activity (a child or the main instance) and returns "" when there is none.
     */
    public static String getString(int id) {
        Activity act = FC.getCurrentInstatnce();
        if (act!=null) { return act.getString(id); }
        return "";
    }
    /**
     * Upper-cases only the first character; null and "" are returned as given.
     */
    public static String capitalize(String text) {
        if (text!=null && !text.equals("")) {
            return text.substring(0, 1).toUpperCase() + text.substring(1);
        }
        return text;
    }
    // barva z Delphi je uložena v pořadí BGR
    public static int getColorDelphi(int color) {
        int r = ((color) >> 16) & 0x000000FF;
        int g = ((color) >> 8) & 0x000000FF;
        int b = ((color)) & 0x000000FF;
        try {
            // The lowest byte is the red channel, e.g. 0x0000FF becomes Color.rgb(255,0,0). Bits
            // above 24 are ignored and the result is fully opaque.
            return Color.rgb(b, g, r);
        } catch (Exception e) { e.printStackTrace(); }
        return 0;
    }
    /**
     * Works only when the view's context is an Activity, because of the cast; the window mode
     * changes only if the view accepted focus.
     */
    public static void zobrazitKlavesnici(View edittext) {
        if (edittext.requestFocus()) ((Activity) edittext.getContext()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }
    /**
     * Forces the soft keyboard to toggle, so calling it while the keyboard is open can hide it.
     */
    public static void zobrazitKlavesnici(Context context) {
        try {
            if (context!=null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm!=null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Sets the window's soft input mode to always hidden. Errors, such as a null activity, are
     * logged.
     */
    public static void zavritKlavesnici(Activity act) {
        try { act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); }
        catch (Exception e) { Log.e("zavritKlavesnici", e.getMessage()); }
    }
    /**
     * A context that is not an Activity fails the cast and is only logged.
     */
    public static void zavritKlavesnici(Context ctx) {
        try { zavritKlavesnici((Activity)ctx); }
        catch (Exception e) { Log.e("zavritKlavesnici",e.getMessage()); }
    }
    /**
     * Backslash paths are checked first, so "C:\a\b.txt" gives "b.txt" and "/x/y.pdf" gives
     * "y.pdf". A name with no separator is returned whole, because lastIndexOf gives -1 and adding
     * 1 gives 0.
     */
    public static String nazevSouboru(String soubor) {
        if (soubor!=null) {
            if (soubor.contains("\\")) {
                return soubor.substring(soubor.lastIndexOf("\\") + 1);
            } else {
                return soubor.substring(soubor.lastIndexOf("/") + 1);
            }
        }
        return "";
    }
    /**
     * Opens an existing file in another app by MIME type. The result is true once the activity was
     * started, and false when the file is missing or anything throws.
     */
    public static Boolean otevritSoubor(Context context,String soubor) {
        try {
            File file = new File(soubor);
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = null;
                // From API 24 a content Uri from FileProvider is used, with read permission
                // granted. The authority packageName + ".provider" must match a provider declared
                // in the manifest, or getUriForFile throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(file);
                }

                // The extension is everything after the last dot, lower-cased. A name without a
                // dot uses the whole name, and an unknown extension yields a null MIME type.
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file
                                .getName()
                                .lastIndexOf(".") + 1)
                        .toLowerCase(Locale.US));

                intent.setDataAndType(uri,mime);

                context.startActivity(intent);
                return true;
            } else {
                Log.e("otevritSoubor",soubor + " soubor nenalezen!!!");
            }
        } catch (Exception ex) {
            Log.e("otevritSoubor", ex.getMessage());
        }
        return false;
    }
    /**
     * API 24+ sends ACTION_INSTALL_PACKAGE with a FileProvider Uri; older devices use ACTION_VIEW
     * on a file Uri. A missing file or a thrown error shows a toast and returns false.
     */
    public static Boolean installApk(Context context,String soubor) {
        try {
            File file = new File(soubor);
            if (file.exists()) {

                // setFlags here replaces all flags with the read grant, so this intent carries no
                // FLAG_ACTIVITY_NEW_TASK.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);

                    Intent queryIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                    queryIntent.setData(fileUri);
                    queryIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(queryIntent);

                } else {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file
                                    .getName()
                                    .lastIndexOf(".") + 1)
                                    .toLowerCase(Locale.US));
                    intent.setDataAndType(Uri.fromFile(file), mime);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }

                return true;
            } else {
                Alert.toast(context.getString(R.string.soubor_nenalezen));
            }

        } catch (Exception ex) {
            Log.e("installApk",ex.getMessage());
            Alert.toast(context.getString(R.string.soubor_nelze_otevrit));
        }
        return false;
    }
    /**
     * Any parse or start failure is logged and shown as a toast, and the method returns false.
     */
    public static Boolean otevritURL(Context context,String url) {
        try {
            Uri uri = Uri.parse(url);
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            return true;
        } catch (Exception ex) {
            Log.e("otevritURL",ex.getMessage());
            Alert.toast(context.getString(R.string.url_nelze_otevrit));
        }
        return false;
    }
    /**
     * Builds an ACTION_SEND intent shown through a chooser. Each blank argument is left out of the
     * intent, so an empty address, subject or text adds no extra.
     */
    public static Boolean otevritSdileni(Context context,String email,String predmet,String text,String priloha) {
        try {
            Uri apkURI = null;
            if (je(priloha)) {
                File file = new File(priloha.replace("file://", ""));
                apkURI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            }

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("vnd.android.cursor.dir/email");
            if (je(email)) {
                String to[] = {email};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
            }
            if (apkURI!=null) {
                emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, apkURI);
            }
            if (je(predmet)) {
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, predmet);
            }
            if (je(text)) {
                emailIntent.putExtra(Intent.EXTRA_TEXT, text);
            }
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(emailIntent, "Send email..."));

            return true;
        } catch (Exception ex) {
            Log.e("otevritEmail",ex.getMessage());
            Alert.toast(context.getString(R.string.email_nelze_otevrit));
            ex.printStackTrace();
        }
        return false;
    }
    /**
     * True when a directory already exists or mkdirs created it. A regular file at that path makes
     * mkdirs fail and return false.
     */
    public static Boolean slozkaVytvorit(String slozka) {
        try {
            File file = new File(slozka);
            if (!file.exists() || !file.isDirectory()) {
                return file.mkdirs();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Deletes regular files only; directories and missing paths return false.
     */
    public static Boolean souborVymazat(String soubor) {
        try {
            File file = new File(soubor);
            if (file.isFile()) { return file.delete(); }
        } catch (Exception e) { e.printStackTrace(); }
        return false;
    }
    /**
     * Reads one X.509 certificate and returns a TLS context whose trust managers are built from a
     * keystore holding only that certificate. The stream is closed after reading, and any failure
     * returns null.
     */
    public static SSLContext setSSLCertifikat(InputStream inSSLcert) {
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            Certificate ca;
            BufferedInputStream bis = new BufferedInputStream(inSSLcert);
            try {
                ca = cf.generateCertificate(bis);
                System.out.println("ca=" +
                        ((X509Certificate) ca).getSubjectDN());
            } finally {
                bis.close();
            }

            // load(null, null) initialises an empty in-memory keystore, which must happen before
            // an entry can be added.
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // A null key-manager array means no client certificate is presented, and a null
            // SecureRandom lets the provider choose one.
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(null,tmf.getTrustManagers(), null);
            return ctx;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the named asset and hands the stream to setSSLCertifikat. A null context or blank name
     * returns null.
     */
    public static SSLContext setSSLContextAssets(Context context,String cert) {
        try {
            if (context!=null && je(cert)) {
                AssetManager assetMgr = context.getAssets();
                InputStream inSSLcert = assetMgr.open(cert);
                return setSSLCertifikat(inSSLcert);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
        return null;
    }
    /**
     * The returned verifier accepts every host name.
     */
    public static HostnameVerifier getUrlConnectionSSLNoVerifier() {
        return new HostnameVerifier() { @Override public boolean verify(String hostname, SSLSession session) { return true; } };
    }
    public static void setUrlConnectionSSLNoVerifier(HttpsURLConnection url) {
        try {
            if (url!=null) {
                url.setHostnameVerifier(getUrlConnectionSSLNoVerifier());
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * A null context from setSSLCertifikat makes getSocketFactory throw; the exception is caught
     * and the connection is left unchanged.
     */
    public static void setUrlConnectionSSL(HttpsURLConnection url,InputStream inSSLcert,Boolean verifier) {
        try {
            if (url!=null && inSSLcert!=null) {
                SSLContext ssl = setSSLCertifikat(inSSLcert);
                // The socket factory must be set on the connection before it connects to take
                // effect.
                url.setSSLSocketFactory(ssl.getSocketFactory());
                // bez ověřování se kontrola jména hostitele vypne
                if (!verifier) {
                    setUrlConnectionSSLNoVerifier(url);
                }
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Asset-based variant: opens the named certificate from assets and delegates. A null
     * connection or context, or a blank name, leaves the connection unchanged.
     */
    public static void setUrlConnectionSSL(HttpsURLConnection url,Context context,String cert,Boolean verifier) {
        try {
            if (url!=null && context!=null && je(cert)) {
                AssetManager assetMgr = context.getAssets();
                InputStream inSSLcert = assetMgr.open(cert);
                setUrlConnectionSSL(url,inSSLcert,verifier);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Posts to the current activity's UI thread; with no activity the runnable is silently
     * dropped.
     */
    public static void runOnUiThread(Runnable runnable) {
        if (runnable!=null) {
            try {
                Activity act = getCurrentInstatnce();
                if (act!=null) { act.runOnUiThread(runnable); }
            } catch (Exception e) { e.printStackTrace(); }
        }
    }
    /**
     * Converts dp to pixels by screen density, truncating, e.g. density 2.0 and 16 dp give 32.
     */
    public static int calculationDP(Context context,float size) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return  (int) (scale * size);
    }
    /**
     * Screen width in dp multiplied by size, e.g. 1080 px at density 2.625 is about 411.4 dp, and
     * a size of 0.5 gives 205. The height variant below works the same way.
     */
    public static int calculationDPWidth(Context context,float size) {
        Resources r = context.getResources();
        return (int) (r.getDisplayMetrics().widthPixels / r.getDisplayMetrics().density * size);
    }
    public static int calculationDPHeight(Context context,float size) {
        Resources r = context.getResources();
        return (int) (r.getDisplayMetrics().heightPixels / r.getDisplayMetrics().density * size);
    }
    /**
     * Avoids naming the maker twice when the model string already starts with it; the comparison
     * is case-sensitive. E.g. maker "abc" and model "abc 5" give "Abc 5", while model "X1" gives
     * "Abc X1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return getDeviceNameCapitalize(model);
        } else {
            return getDeviceNameCapitalize(manufacturer) + " " + model;
        }
    }
    private static String getDeviceNameCapitalize(String str) {
        if (str == null || str.length() == 0) {
            return "";
        }
        char first = str.charAt(0);
        if (Character.isUpperCase(first)) {
            return str;
        } else {
            return Character.toUpperCase(first) + str.substring(1);
        }
    }
    /**
     * Replaces + and nine listed Czech letters with the digits 1 to 9 and 0, e.g. "ěš+" becomes
     * "231". Other characters are kept.
     */
    public static String strRFIDDecode(String string) {
        return string
                .replace("+","1")
                .replace("ě","2")
                .replace("š","3")
                .replace("č","4")
                .replace("ř","5")
                .replace("ž","6")
                .replace("ý","7")
                .replace("á","8")
                .replace("í","9")
                .replace("é","0");
    }
    /**
     * NFD splits accented letters into base letter plus combining mark, and the marks are then
     * removed, so "čř" becomes "cr".
     */
    public static String strDia(String string) {
        return Normalizer
                .normalize(string, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }
    /**
     * Gzips the string into a byte array; the initial buffer size is only a hint.
     */
    public static byte[] compress(String str) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream(str.length());
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        // getBytes() uses the platform charset; on Android that is UTF-8, which matches
        // decompress.
        gzip.write(str.getBytes());
        gzip.close();
        byte[] compressed = out.toByteArray();
        out.close();
        return compressed;
    }
    /**
     * Reads the whole gzip stream as UTF-8 in 4096-char chunks. Corrupt or non-gzip data throws
     * IOException to the caller.
     */
    public static String decompress(byte[] compressed) throws IOException {

        ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
        GZIPInputStream gis = new GZIPInputStream(bis);
        BufferedReader br = new BufferedReader(new InputStreamReader(gis, StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int n;
        while((n = br.read(buf)) != -1) {
            sb.append(buf, 0, n);
        }
        br.close();
        gis.close();
        bis.close();

        return sb.toString();
    }
    /**
     * Sets both the JVM default locale and the resources configuration, returning true only when a
     * change was applied. An empty code, or one equal to the current language, returns false; a
     * null code throws.
     */
    public static boolean nastaveniJazykaApp(Context context, String lang) {
        if (!lang.equals("")) {
            android.content.res.Configuration conf = context.getResources().getConfiguration();
            if (!conf.locale.getLanguage().equals(lang)) {
                Locale locale = new Locale(lang);
                Locale.setDefault(locale);
                Configuration config = new Configuration(conf);
                config.setLocale(locale);
                config.setLayoutDirection(locale);
                context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
                return true;
            }
        }
        return false;
    }
    public static String getJazykaApp(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
    /**
     * Compares the resources locale with the JVM default locale; after nastaveniJazykaApp has set
     * both, this is true.
     */
    public static boolean isJazykaVychozi(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage().equalsIgnoreCase(Locale.getDefault().getLanguage());
    }
    /**
     * Expands time placeholders in str with the current local time; an empty string is returned at
     * once.
     */
    public static String strSpec(String str) {
        if (!str.equals("")) {
            // %d,%dd den; %M,%MM měsíc; %yy,%yyyy rok; %H,%HH hodina; %m,%mm minuta; %s,%ss sekunda
            Calendar c = Calendar.getInstance();
            int day = c.get(Calendar.DAY_OF_MONTH);
            int month = c.get(Calendar.MONTH) + 1;
            int year = c.get(Calendar.YEAR);
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            int second = c.get(Calendar.SECOND);

            // Two-letter tokens are replaced before one-letter ones, otherwise "%d" would eat half
            // of "%dd". Case matters: %M is month and %m is minute. E.g. at 9:05 "%HH:%mm" gives
            // "09:05". %yy is the year minus 2000.
            str = str
                    .replace("%dd",padLeft(day+"",2,"0"))
                    .replace("%d",day+"")
                    .replace("%MM",padLeft(month+"",2,"0"))
                    .replace("%M",month+"")
                    .replace("%yyyy",year+"")
                    .replace("%yy",(year-2000)+"")
                    .replace("%HH",padLeft(hour+"",2,"0"))
                    .replace("%H",hour+"")
                    .replace("%mm",padLeft(minute+"",2,"0"))
                    .replace("%m",minute+"")
                    .replace("%ss",padLeft(second+"",2,"0"))
                    .replace("%s",second+"");
        }
        return str;
    }
    /**
     * Fills each # in the mask with the next character of str, after spaces are removed, and
     * copies every other mask character. Once str runs out, space is written for each remaining #,
     * and characters beyond the mask are dropped. E.g. ("123456","### ###") gives "123 456", and
     * ("12","###","_") gives "12_".
     */
    public static String strMask(String str,String mask,String space) {
        if (!str.equals("") && !mask.equals("")) {
            StringBuilder out = new StringBuilder();
            str = str.replace(" ","");
            char[] c_str = str.toCharArray();
            int c_str_l = c_str.length;
            int c_str_p = -1;
            char[] c_mask = mask.toCharArray();
            int c_mask_l = c_mask.length;
            for (int i=0;i<c_mask_l;i++) {
                String m=""+c_mask[i];
                if (m.equals("#")) {
                    // The index moves forward before the bounds test, so every # consumes one
                    // character of str even when that character is rejected below.
                    if (++c_str_p < c_str_l) {
                        String s = ""+c_str[c_str_p];
                        // isNumber also accepts '.' and ','. Any other character is replaced by a
                        // literal '#'.
                        if (isNumber(s)) { out.append(s); } else { out.append(m); }
                    } else {
                        out.append(space);
                    }
                } else {
                    out.append(m);
                }
            }
            str = out.toString();
        }
        return str;
    }
    public static String strMask(String str,String mask) {
        return strMask(str,mask,"");
    }

}
