package com.hj.commonlib.RTF;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Převod stromu RTF (RtfReader.root) na HTML: odstavce a zalomení řádků (&lt;br&gt;), tučné, kurzíva,
 * podtržení, znaky \'hh v kódové stránce dokumentu (\ansicpgN) a \\uN (s přeskočením \\ucN
 * náhradních znaků). Skupiny, které se nezobrazují (tabulky písem a barev, styly, info, obrázky,
 * cíle \*), se vynechají.
 */
public class RtfHtml {

    /**
     * A group whose first element is one of these words, or the destination marker *, is skipped
     * together with all its nested groups.
     */
    private static final Set<String> SKRYTE_SKUPINY = new HashSet<>(Arrays.asList(
            "fonttbl", "colortbl", "stylesheet", "info", "pict", "object", "header", "footer"));

    /**
     * Control symbols and words that map straight to one character: tab becomes an em space, ~ a
     * no-break space and _ a non-breaking hyphen.
     */
    private static final Map<String, String> ZNAKY = new HashMap<>();

    static {
        ZNAKY.put("\\", "\\");
        ZNAKY.put("{", "{");
        ZNAKY.put("}", "}");
        ZNAKY.put("~", "\u00A0");
        ZNAKY.put("_", "\u2011");
        ZNAKY.put("tab", "\u2003");
        ZNAKY.put("emdash", "\u2014");
        ZNAKY.put("endash", "\u2013");
        ZNAKY.put("bullet", "\u2022");
        ZNAKY.put("lquote", "\u2018");
        ZNAKY.put("rquote", "\u2019");
        ZNAKY.put("ldblquote", "\u201C");
        ZNAKY.put("rdblquote", "\u201D");
    }

    /**
     * Formát znaků platný ve skupině (vnořená skupina dostane kopii)
     */
    private static class Stav {
        boolean b = false;
        boolean i = false;
        boolean u = false;
        int uc = 1;

        Stav kopie() {
            Stav stav = new Stav();
            stav.b = b;
            stav.i = i;
            stav.u = u;
            stav.uc = uc;
            return stav;
        }
    }

    private StringBuilder html;
    private final ByteArrayOutputStream bajty = new ByteArrayOutputStream();
    private Charset kodovani;
    private int zalomeni; // čekající zalomení řádků
    private int preskocit; // zbývající náhradní znaky za \\uN
    /**
     * Formatting currently open in html; psat compares it with Stav so tags change only when
     * needed.
     */
    private boolean otevrenoB, otevrenoI, otevrenoU;

    /**
     * @param full - true: celý dokument HTML (html, head s kódováním utf-8, body), jinak jen obsah
     */
    public String format(RtfReader.Skupina root, Boolean full) {
        html = new StringBuilder();
        bajty.reset();
        // Windows-1252 is assumed until \ansicpg names another code page.
        kodovani = kodovani(1252);
        zalomeni = 0;
        preskocit = 0;
        otevrenoB = otevrenoI = otevrenoU = false;

        if (root != null)
            skupina(root, new Stav());
        // Closes any tags still open at the end of the document.
        zavritFormat();
        // čekající zalomení na konci se nevypisují: poslední \par jen ukončuje poslední odstavec
        String obsah = html.toString();
        // A null full is treated as false.
        if (full != null && full)
            return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\"></head><body>"
                    + obsah + "</body></html>";
        return obsah;
    }

    private void skupina(RtfReader.Skupina skupina, Stav stav) {
        // An empty group, or one that starts with text or a nested group, is always rendered.
        if (!skupina.obsah.isEmpty() && skupina.obsah.get(0) instanceof RtfReader.Slovo) {
            String prvni = ((RtfReader.Slovo) skupina.obsah.get(0)).nazev;
            if (prvni.equals("*") || SKRYTE_SKUPINY.contains(prvni))
                return;
        }
        // The skip count does not carry into a group, and it is cleared again after a nested group
        // returns.
        preskocit = 0;
        for (Object prvek : skupina.obsah) {
            if (prvek instanceof RtfReader.Slovo && ((RtfReader.Slovo) prvek).nazev.equals("'")) {
                // bajty se skládají a převádějí až celé (i vícebajtové kódové stránky)
                if (preskocit > 0)
                    preskocit--;
                else
                    bajty.write(((RtfReader.Slovo) prvek).parametr);
                continue;
            }
            // Every other element first flushes the buffered bytes, so the decoded text keeps its
            // place before that element.
            vypsatBajty(stav);
            if (prvek instanceof RtfReader.Skupina) {
                skupina((RtfReader.Skupina) prvek, stav.kopie());
                preskocit = 0;
            } else if (prvek instanceof String) {
                String text = (String) prvek;
                if (preskocit > 0) {
                    int pocet = Math.min(preskocit, text.length());
                    text = text.substring(pocet);
                    preskocit -= pocet;
                }
                psat(text, stav);
            } else
                slovo((RtfReader.Slovo) prvek, stav);
        }
        vypsatBajty(stav);
    }

    private void slovo(RtfReader.Slovo slovo, Stav stav) {
        // i řídicí slovo se počítá jako jeden náhradní znak za \\uN
        if (preskocit > 0) {
            preskocit--;
            return;
        }
        // \b and \b1 turn bold on and \b0 turns it off; the same applies to i and ul.
        final boolean zapnout = slovo.parametr == null || slovo.parametr != 0;
        switch (slovo.nazev) {
            case "ansicpg":
                if (slovo.parametr != null)
                    kodovani = kodovani(slovo.parametr);
                break;
            case "par":
            case "line":
                // Breaks are only counted here; psat writes them before the next text.
                zalomeni++;
                break;
            case "b":
                stav.b = zapnout;
                break;
            case "i":
                stav.i = zapnout;
                break;
            case "ul":
                stav.u = zapnout;
                break;
            case "ulnone":
                stav.u = false;
                break;
            case "plain":
                stav.b = stav.i = stav.u = false;
                break;
            case "uc":
                stav.uc = slovo.parametr != null ? slovo.parametr : 1;
                break;
            case "u":
                if (slovo.parametr != null) {
                    int znak = slovo.parametr < 0 ? slovo.parametr + 65536 : slovo.parametr;
                    psat(String.valueOf((char) znak), stav);
                    preskocit = stav.uc;
                }
                break;
            default:
                String znak = ZNAKY.get(slovo.nazev);
                if (znak != null)
                    psat(znak, stav);
        }
    }

    private void vypsatBajty(Stav stav) {
        if (bajty.size() > 0) {
            // The bytes are decoded in one piece with the code page in effect at this point.
            String text = new String(bajty.toByteArray(), kodovani);
            bajty.reset();
            psat(text, stav);
        }
    }

    private void psat(String text, Stav stav) {
        if (text.isEmpty())
            return;
        // Open tags are closed before the pending breaks so that each <br> sits outside
        // formatting, which is then reopened below.
        if (zalomeni > 0) {
            zavritFormat();
            for (; zalomeni > 0; zalomeni--)
                html.append("<br>");
        }
        // Tags are reopened in the order b, i, u, and zavritFormat closes them as u, i, b, so they
        // stay properly nested.
        if (stav.b != otevrenoB || stav.i != otevrenoI || stav.u != otevrenoU) {
            zavritFormat();
            if (stav.b) html.append("<b>");
            if (stav.i) html.append("<i>");
            if (stav.u) html.append("<u>");
            otevrenoB = stav.b;
            otevrenoI = stav.i;
            otevrenoU = stav.u;
        }
        // & is replaced first so the entities added for < and > are not escaped again.
        html.append(text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
    }

    private void zavritFormat() {
        if (otevrenoU) html.append("</u>");
        if (otevrenoI) html.append("</i>");
        if (otevrenoB) html.append("</b>");
        otevrenoB = otevrenoI = otevrenoU = false;
    }

    private static Charset kodovani(int kodovaStranka) {
        try {
            // Pages 1250 to 1258 map to windows-125N and any other page to cpN, so 850 becomes
            // cp850; a name the runtime does not support falls back to windows-1252.
            return Charset.forName((kodovaStranka >= 1250 && kodovaStranka <= 1258 ? "windows-" : "cp") + kodovaStranka);
        } catch (Exception e) {
            return Charset.forName("windows-1252");
        }
    }
}
