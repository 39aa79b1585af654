/*
 * String constants for table names, grouped by prefix: the int-prefixed values are lowercase and
 * the ext-prefixed values are uppercase. Every ext constant is static, but four int constants are
 * not.
 */
package com.hj.commonlib.HJ;

public class TabName {
    public static final String intInvMajetek = "invmajetek";
    public static final String intInvMajetekStavy = "invmajetekstavy";
    public static final String intInvPracoviste = "invpracoviste";
    /**
     * Not static, like intRegZar, intRegZarU and intFormHod, so reading these four requires an
     * instance of TabName.
     */
    public final String intNastav = "nastav";
    public final String intRegZar = "regzar";
    public final String intRegZarU = "regzaru";
    public final static String intBTZarizeni = "btzarizeni";
    public final static String intBTZarPar = "btzarparam";
    public final static String intNotifikace = "notifikace";
    public final String intFormHod = "formhod";
    public final static String intOffDoklPFormy = "offdoklpformy";
    public final static String intZprApp = "zprapp";

    public static final String extZSTROJE = "ZSTROJE";
    public static final String extZMATR = "ZMATR";
    public static final String extUDENVYHOD = "UDENIK_VYHODNOCENI";
    public static final String extSZASOBY = "SZASOBY";
    public static final String extUDENZ = "UDENZ";
    public static final String extSNORMYT = "SNORMYT";
    public static final String extUZAVOD = "UZAVOD";
    public static final String extSPOLOZKY = "SPOLOZKY";
    public static final String extFFIRMY = "FFIRMY";
    public static final String extUDENH = "UDENH";
    public static final String extCPRILT = "CPRILT";
    public static final String extCTYPDPRIL = "CTYPDPRIL";
    public static final String extUDOKRADY = "UDOKRADY";
    public static final String extSOBJVT = "SOBJVT";
    public static final String extSOBJDT = "SOBJDT";
}
