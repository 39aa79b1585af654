package com.hj.commonlib.HJ;

// Zpráva z aplikace

public class ZprApp {
    private String kod = "";
    private String zprava = "";
    private String url = "";

    public ZprApp (String kod, String zprava, String url) {
        this.kod = kod;
        this.zprava = zprava;
        this.url = url;
    }

    public String getKod() {
        return kod;
    }

    public String getZprava() {
        return zprava;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Parses "[code]message" and returns null when the text does not start with "[". A missing "]"
     * causes an exception. The code is the text between "[" and "]": "[AB]x" gives code "AB"
     * and message "x".
     */
    public static ZprApp parse(String value) {
        if (value.indexOf("[") == 0) {
            int p = value.indexOf("]");
            return new ZprApp(
                    value.substring(1, p).trim(),
                    value.substring(p + 1),
                    ""
            );
        }
        return null;
    }
}
