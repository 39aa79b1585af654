package com.hj.commonlib.RTF;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Čtení textu RTF do stromu: skupina {...} obsahuje text (String), řídicí slova a symboly
 * (RtfReader.Slovo) a vnořené skupiny (RtfReader.Skupina). Význam slov řeší až RtfHtml.
 */
public class RtfReader {

    /**
     * Hlavní skupina dokumentu {\rtf1 ...}
     */
    public Skupina root = null;

    public static class Skupina {
        public final List<Object> obsah = new ArrayList<>();
    }

    public static class Slovo {
        /** název slova ("b", "par", "u"...) nebo symbol ("*", "~", "\\"...); u \'hh je to "'" */
        public final String nazev;
        /** číselný parametr slova, u \'hh hodnota bajtu, jinak null */
        public final Integer parametr;

        Slovo(String nazev, Integer parametr) {
            this.nazev = nazev;
            this.parametr = parametr;
        }
    }

    public void parse(String rtf) throws RtfParseException {
        root = null;
        String text = rtf == null ? "" : rtf.trim();
        if (!text.startsWith("{"))
            throw new RtfParseException("Text není RTF");

        final Deque<Skupina> skupiny = new ArrayDeque<>();
        final StringBuilder znaky = new StringBuilder();
        int i = 0;
        // text za koncem hlavní skupiny se nečte
        while (i < text.length() && root == null) {
            char c = text.charAt(i);
            if (c == '{' || c == '}' || c == '\\') {
                if (znaky.length() > 0) {
                    skupiny.peek().obsah.add(znaky.toString());
                    znaky.setLength(0);
                }
            }
            if (c == '{') {
                Skupina skupina = new Skupina();
                if (!skupiny.isEmpty())
                    skupiny.peek().obsah.add(skupina);
                skupiny.push(skupina);
                i++;
            } else if (c == '}') {
                Skupina skupina = skupiny.pop();
                if (skupiny.isEmpty())
                    root = skupina;
                i++;
            } else if (c == '\\') {
                i = ridici(text, i + 1, skupiny.peek());
            } else {
                // konce řádků v RTF nejsou textem
                if (c != '\r' && c != '\n')
                    znaky.append(c);
                i++;
            }
        }
        if (root == null)
            throw new RtfParseException("Neuzavřená skupina RTF");
    }

    /**
     * Řídicí slovo nebo symbol od pozice za zpětným lomítkem
     *
     * @return pozice za ním
     */
    private static int ridici(String text, int i, Skupina skupina) throws RtfParseException {
        if (i >= text.length())
            throw new RtfParseException("Neúplné řídicí slovo RTF");
        char c = text.charAt(i);
        if (pismeno(c)) {
            // \slovo[-]N a jedna mezera jako oddělovač
            int zacatek = i;
            while (i < text.length() && pismeno(text.charAt(i)))
                i++;
            String nazev = text.substring(zacatek, i);
            int zacatekCisla = i;
            if (i < text.length() && text.charAt(i) == '-')
                i++;
            int zacatekCislic = i;
            while (i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9')
                i++;
            Integer parametr = null;
            if (i > zacatekCislic) {
                try {
                    parametr = (int) Long.parseLong(text.substring(zacatekCisla, i));
                } catch (NumberFormatException e) {
                    throw new RtfParseException("Chybný parametr RTF: \\" + nazev);
                }
            } else
                i = zacatekCisla;
            if (i < text.length() && text.charAt(i) == ' ')
                i++;
            skupina.obsah.add(new Slovo(nazev, parametr));
            return i;
        }
        if (c == '\'') {
            // \'hh - bajt v kódové stránce dokumentu
            try {
                skupina.obsah.add(new Slovo("'", Integer.parseInt(text.substring(i + 1, i + 3), 16)));
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                throw new RtfParseException("Chybný znak RTF \\'");
            }
            return i + 3;
        }
        // \ + konec řádku je totéž co \par
        skupina.obsah.add(new Slovo((c == '\r' || c == '\n') ? "par" : String.valueOf(c), null));
        return i + 1;
    }

    private static boolean pismeno(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
