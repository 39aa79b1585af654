package com.hj.commonlib.HJ;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FCTest {

    @Test
    public void rtfToHTMLAndTextKeepCzechLetters() {
        // poznámka z ERP: tabulka písem, tučně, kurzíva, čeština jako \'hh v kódové stránce 1250 a znak zapsaný kódem Unicode
        String rtf = "{\\rtf1\\ansi\\ansicpg1250\\deff0{\\fonttbl{\\f0\\fswiss Arial;}}\\f0 Dodat {\\b tu\\'e8n\\'e9}\\par\n"
                + "{\\i kurz\\'edva}\\par \\u382?lu\\'9dou\\'e8k\\'fd k\\'f9\\'f2}";
        assertEquals("Dodat <b>tučné</b><br><i>kurzíva</i><br>žluťoučký kůň", FC.rtfToHTML(rtf));
        assertEquals("Dodat tučné\nkurzíva\nžluťoučký kůň", FC.rtfToText(rtf));
    }

    @Test
    public void textHelpersCutALongWordAndFindAnEmptyValue() {
        // a note without a space in the first ten characters is cut there, not emptied
        assertEquals("abcdefghij...", FC.maxText("abcdefghijklmnop", 10));
        // a registration QR code with an empty user: the user field stays empty
        assertEquals("", FC.najitText("NAME#Sklad&USR#&PSW#heslo", "USR#", "&", ""));
        // a number field holding only spaces is empty: it counts as zero
        assertTrue(new Numeric(" \u00a0 ").rovnoNula());
    }
}
