package com.hj.commonlib.RTF;

/**
 * Chyba čtení textu RTF (nejde o RTF, neuzavřená skupina, chybný řídicí znak)
 */
public class RtfParseException extends Exception {
    public RtfParseException(String zprava) {
        super(zprava);
    }
}
