/*
 * Fixed-point decimal kept in a private BigDecimal rounded half-up, to four places unless delit is
 * given another scale, while the inherited BigDecimal state keeps the digits passed to super.
 * Comparisons, arithmetic, text output and rounding read the private value and return new
 * instances, so results are rounded again after each step. getDoubleValue and getFloatValue read
 * the inherited digits instead. Strings are normalised through getStrNum, and the percentage
 * surcharge and discount helpers chain these operations with a Zaokrouhleni.format rounding rule.
 */
package com.hj.commonlib.HJ;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Numeric extends BigDecimal {

    /**
     * Rounded copy that all logic works on; it can differ from the superclass digits, e.g. 1.0005
     * times 1.0005 stores 1.0010 here while super holds 1.00100025.
     */
    private final BigDecimal value;

    public static Numeric NULA = new Numeric("0");
    public static Numeric JEDNA = new Numeric("1");
    public static Numeric JEDNA_MINUS = new Numeric("-1");
    public static Numeric STO = new Numeric("100");

    //region konstruktory
    private Numeric(BigDecimal value) {
        super(value.toPlainString());
        this.value = value.setScale(4, BigDecimal.ROUND_HALF_UP);
    }

    private Numeric(BigDecimal value, int scale) {
        super(value.toPlainString());
        this.value = value.setScale(scale, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * With strEmpty0 false the text goes to BigDecimal unchanged apart from null becoming 0, so a
     * comma or space throws NumberFormatException.
     */
    public Numeric(String strArg, boolean strEmpty0) {
        this(new BigDecimal(strEmpty0 ? getStrNum(strArg, "0") : ((strArg == null) ? "0" : strArg)).setScale(4, BigDecimal.ROUND_HALF_UP));
    }

    public Numeric(String strArg) {
        this(new BigDecimal(getStrNum(strArg, "0")).setScale(4, BigDecimal.ROUND_HALF_UP));
    }

    /**
     * valueOf uses the double's shortest decimal text, so 0.1 becomes 0.1000 rather than its
     * binary expansion.
     */
    public Numeric(Double doubleArg) {
        this(BigDecimal.valueOf(doubleArg).setScale(4, BigDecimal.ROUND_HALF_UP));
    }

    public Numeric(float floatArg) {
        this(new BigDecimal(Float.toString(floatArg)).setScale(4, BigDecimal.ROUND_HALF_UP));
    }

    public Numeric(int intArgs) {
        this(new BigDecimal("" + intArgs).setScale(4, BigDecimal.ROUND_HALF_UP));
    }
    //endregion

    public Numeric abs() {
        return new Numeric(this.value.abs());
    }

    /**
     * compareTo ignores scale, so 2.5 and 2.5000 count as equal here.
     */
    public boolean rovno(Numeric number) {
        return this.value.compareTo(number.value) == 0;
    }
    public boolean je(Numeric number) {
        return rovno(number);
    }
    public boolean je() {
        return !rovno(NULA);
    }

    public boolean rovnoNula() {
        return rovno(NULA);
    }

    public boolean neni(Numeric number) {
        return !rovno(number);
    }
    public boolean neniNula() {
        return neni(NULA);
    }

    public boolean mensi(Numeric number) {
        // The argument is compared through its rounded value, not its superclass digits.
        return this.value.compareTo(number.value) < 0;
    }
    public boolean mensiNula() {
        return mensi(NULA);
    }

    public boolean mensiRovno(Numeric number) {
        return mensi(number) || rovno(number);
    }
    public boolean mensiRovnoNula() {
        return mensiRovno(NULA);
    }

    public boolean vetsi(Numeric number) {
        return this.value.compareTo(number.value) > 0;
    }
    public boolean vetsiNula() {
        return vetsi(NULA);
    }

    public boolean vetsiRovno(Numeric number) {
        return vetsi(number) || rovno(number);
    }
    public boolean vetsiRovnoNula() {
        return vetsiRovno(NULA);
    }

    //region gettry
    public String getStr() {
        return this.value.toPlainString();
    }

    public String toString() {
        return this.value.toPlainString();
    }

    public double getDoubleValue() {
        return doubleValue();
    }

    public float getFloatValue() {
        return floatValue();
    }
    //endregion

    //region formatovani
    public static String getStrNum(String strArg, String adefault) {
        // Null becomes adefault; spaces and non-breaking spaces are removed and a comma becomes a
        // dot, so "1 234,5" becomes "1234.5"; what is then empty becomes adefault.
        String out = (strArg != null) ? strArg : adefault;
        out = out.replace("\u00a0", "");
        out = out.replace(" ", "");
        out = out.replace(",", ".");
        if (out.equals("")) {
            out = adefault;
        }
        return out;
    }

    public String numStrFormat(int decimal, String current) {


        String format = "###,##0.0000";
        // decimal sets the minimum number of decimals shown, up to four in total; 0, or any value
        // outside 1 to 4, requires none. E.g. 1234.5 with decimal 2 gives "1 234,50", and with 0
        // it gives "1 234,5".
        switch (decimal) {
            default:
                format = "###,##0.####";
                break;
            case 1:
                format = "###,##0.0###";
                break;
            case 2:
                format = "###,##0.00##";
                break;
            case 3:
                format = "###,##0.000#";
                break;
            case 4:
                format = "###,##0.0000";
                break;
        }
        DecimalFormatSymbols dfs = new DecimalFormatSymbols(Locale.FRANCE);
        dfs.setDecimalSeparator(',');
        dfs.setGroupingSeparator(' ');
        DecimalFormat df = new DecimalFormat(format, dfs);
        // The current text is appended after a space only when FC.je(current) returns true.
        return df.format(this.value) + (FC.je(current) ? " " + current : "");
    }

    public String numStrFormat(int presnost) {
        return numStrFormat(presnost, "");
    }

    public String numStrFormat(String current) {
        return numStrFormat(0, current);
    }

    public String numStrFormat() {
        return numStrFormat(0,"");
    }

    public static String numStrFormat(Numeric hodnota, int presnost) {
        return hodnota.numStrFormat(presnost);
    }

    public static String numStrFormat(Numeric hodnota) {
        return hodnota.numStrFormat(0);
    }
    //endregion

    //region matematicke operace

    public Numeric plus(Numeric number) {
        return new Numeric(this.value.add(number.value));
    }

    public static Numeric plus(Numeric left, Numeric right) {
        return left.plus(right);
    }

    public Numeric minus(Numeric number) {
        return new Numeric(this.value.subtract(number.value));
    }

    public static Numeric minus(Numeric left, Numeric right) {
        return left.minus(right);
    }

    public Numeric nasobit(Numeric number) {
        return new Numeric(this.value.multiply(number.value));
    }

    public static Numeric nasobit(Numeric left, Numeric right) {
        return left.nasobit(right);
    }

    public Numeric delit(Numeric number) {
        // A zero divisor makes BigDecimal throw ArithmeticException; the quotient is rounded
        // half-up to four places, e.g. 1/3 gives 0.3333.
        return new Numeric(this.value.divide(number.value, 4, BigDecimal.ROUND_HALF_UP));
    }

    public Numeric delit(Numeric number, int scale) {
        // Keeps scale decimals in the stored value instead of four, e.g. 1/3 with scale 6 gives
        // 0.333333.
        return new Numeric(this.value.divide(number.value, scale, BigDecimal.ROUND_HALF_UP), scale);
    }

    public static Numeric delit(Numeric left, Numeric right) {
        return left.delit(right);
    }

    public Numeric otocit() {
        // Negates by multiplying by -1, keeping the four-place scale.
        return new Numeric(this.value).nasobit(Numeric.JEDNA_MINUS);
    }

    public static Numeric otocit(Numeric hodnota) {
        return hodnota.otocit();
    }
    //endregion

    //region matematicke funkce
    private Numeric __round(int desetina) {
        if (desetina < 0) {
            throw new IllegalArgumentException();
        }
        return new Numeric(this.value.setScale(desetina, BigDecimal.ROUND_HALF_UP));
    }

    private Numeric __ceil(int desetina) {
        if (desetina < 0) {
            throw new IllegalArgumentException();
        }
        return new Numeric(this.value.setScale(desetina, BigDecimal.ROUND_CEILING));
    }

    private Numeric __floor(int desetina) {
        if (desetina < 0) {
            throw new IllegalArgumentException();
        }
        return new Numeric(this.value.setScale(desetina, BigDecimal.ROUND_FLOOR));
    }

    //region zaokrouhlovani
    public Numeric round(Zaokrouhleni.format zformat) {
        // typ is matched against the three named modes; any other positive typ rounds half-up to
        // desetina, and anything else rounds half-up to four places.
        if (zformat.typ == Zaokrouhleni.formatTyp.matematicky) {
            return new Numeric(this.value).__round(zformat.desetina);
        } else if (zformat.typ == Zaokrouhleni.formatTyp.nahoru) {
            return new Numeric(this.value).__ceil(zformat.desetina);
        } else if (zformat.typ == Zaokrouhleni.formatTyp.dolu) {
            return new Numeric(this.value).__floor(zformat.desetina);
        } else if (zformat.typ > 0) {
            return new Numeric(this.value).__round(zformat.desetina);
        } else {
            return new Numeric(this.value).__round(4);
        }
    }

    public static Numeric round(Numeric hodnota, Zaokrouhleni.format zformat) {
        return hodnota.round(zformat);
    }

    public Numeric round(int desetina) {
        return new Numeric(this.value).__round(desetina);
    }

    public Numeric roundDolu(int desetina) {
        return new Numeric(this.value).__floor(desetina);
    }

    public Numeric roundNahoru(int desetina) {
        return new Numeric(this.value).__ceil(desetina);
    }

    //endregion

    //region dph
    public Numeric cenaSDPH(Numeric dph, Zaokrouhleni.format zformat) {
        if (dph.vetsi(Numeric.NULA)) {
            // Multiplies by 1 + dph/100, e.g. 100 with dph 21 gives 100 × 1.2100 = 121.0000 before
            // zformat rounding; a dph of zero or below only rounds.
            return round(new Numeric(this.value).nasobit(dph.delit(Numeric.STO).plus(Numeric.JEDNA)), zformat);
        } else {
            return new Numeric(this.value).round(zformat);
        }
    }

    public static Numeric cenaSDPH(Numeric cena, Numeric dph, Zaokrouhleni.format zformat) {
        return cena.cenaSDPH(dph, zformat);
    }

    public Numeric cenaBezDPH(Numeric dph, Zaokrouhleni.format zformat) {
        if (dph.vetsi(Numeric.NULA)) {
            // Inverse of cenaSDPH: 121 divided by 1.2100 gives 100.0000, and the division itself
            // is rounded to four places first.
            return round(new Numeric(this.value).delit(dph.delit(Numeric.STO).plus(Numeric.JEDNA)), zformat);
        } else {
            return new Numeric(this.value).round(zformat);
        }
    }

    public static Numeric cenaBezDPH(Numeric cena, Numeric dph, Zaokrouhleni.format zformat) {
        return cena.cenaBezDPH(dph, zformat);
    }

    public static Numeric sleva(Numeric puvodniCena, Numeric novaCena, Zaokrouhleni.format zformat) {
        if (puvodniCena.neni(Numeric.NULA)) {
            // Percentage cut from puvodniCena to novaCena: 200 to 150 gives 150/200 = 0.7500,
            // times 100 is 75, so the result is 25. A zero original price returns 0 instead of
            // dividing.
            return round(Numeric.STO.minus(novaCena.delit(puvodniCena).nasobit(Numeric.STO)), zformat);
        }
        return Numeric.NULA;
    }

    public static Numeric cenaSlevy(Numeric cena, Numeric sleva, Zaokrouhleni.format zformat) {
        if (cena.neni(Numeric.NULA) && sleva.neni(Numeric.NULA)) {
            // Subtracts sleva percent of cena: 200 with 25 gives 200 − 200 × 0.2500 = 150; a zero
            // price or zero discount only rounds cena.
            return round(cena.minus(cena.nasobit(sleva.delit(Numeric.STO))), zformat);
        }
        return cena.round(zformat);
    }
    //endregion
    //endregion

}
