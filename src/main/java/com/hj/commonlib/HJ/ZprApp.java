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
     * causes an exception. The code drops the character just before "]": "[AB]x" gives code "A"
     * and message "x".
     */
    public static ZprApp parse(String value) {
        if (value.indexOf("[") == 0) {
            int p = value.indexOf("]");
            return new ZprApp(
                    value.substring(1, p - 1).trim(),
                    value.substring(p + 1),
                    ""
            );
        }
        return null;
    }
}
