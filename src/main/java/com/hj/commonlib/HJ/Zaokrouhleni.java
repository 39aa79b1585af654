/*
 * Describes a rounding setting as a mode constant from formatTyp plus a count of decimal places,
 * capped at maxZaokrouhl. The format factory methods are instance methods, while formatRound and
 * formatTyp are static.
 */
package com.hj.commonlib.HJ;

public class Zaokrouhleni {
    public static final int maxZaokrouhl = 4;

    /**
     * Třída pro zaokrouhlování čísel
     */
    public static class format {
        public int typ = formatTyp.matematicky;
        public int desetina = 0;
    }

    public static class formatTyp {
        public static final int nezaokrouhlovat = 0;
        public static final int matematicky = 1;
        public static final int nahoru = 2;
        public static final int dolu = 3;
    }

    public format format() {
        return new format();
    }

    public format format(int typ, int desetina) {
        format f = new format();
        f.typ = typ;
        // Decimal places above the cap are clamped, so format(1, 6) gives 4; formatRound stores
        // its argument unchanged.
        f.desetina = desetina > maxZaokrouhl ? maxZaokrouhl : desetina;
        return f;
    }

    public static formatTyp formatTyp() {
        return new formatTyp();
    }

    public static format formatRound(int desetina) {
        format f = new format();
        f.typ = formatTyp.matematicky;
        f.desetina = desetina;
        return f;
    }

    public static format formatRound() {
        return formatRound(maxZaokrouhl);
    }
}
