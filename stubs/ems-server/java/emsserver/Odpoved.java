// Stand-in for the ERP's EMS JSON server (not the real server): one answer, either the JSON
// envelope the app's JSONKlient reads (statuscode, result, message, data) or raw bytes.
package emsserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class Odpoved {
    // Status codes the app reads (JSONKlient.JSONStatus, DbQueryRes.isOk accepts 0..10).
    static final int OK = 0;
    static final int SEZNAM = 10;             // list of candidates to pick from (stavumisteni)
    static final int POTVRDIT = 101;          // operation needs confirmation (kod_potvrzeni=101)
    static final int ODHLASEN = 812;          // session not logged in
    static final int VYBER_DB = 825;          // the user must choose a database
    // Error codes of this stand-in; all above 10, so the app never takes them for success.
    static final int CHYBA_PARAMETRU = 400;
    static final int NEZNAME_ZARIZENI = 800;
    static final int NEZNAMY_KOD = 801;
    static final int CHYBNE_PRIHLASENI = 810;
    static final int ZADNA_DB = 826;
    static final int NEZNAMA_DB = 830;
    static final int CHYBA_SERVERU = 900;

    final int http;
    final int kod;
    final String zprava;
    final Object data;
    final byte[] soubor;
    final String nazevSouboru;

    private Odpoved(int http, int kod, String zprava, Object data, byte[] soubor, String nazevSouboru) {
        this.http = http;
        this.kod = kod;
        this.zprava = zprava;
        this.data = data;
        this.soubor = soubor;
        this.nazevSouboru = nazevSouboru;
    }

    static Odpoved ok(Object data) {
        return new Odpoved(200, OK, "", data, null, null);
    }

    /** Envelope with a code other than 0 (10 and 101 carry data as well). */
    static Odpoved kod(int kod, String zprava, Object data) {
        return new Odpoved(200, kod, zprava, data, null, null);
    }

    static Odpoved chyba(int kod, String zprava) {
        return kod(kod, zprava, null);
    }

    static Odpoved chyba(int kod, String zprava, String vyjimka) {
        return kod(kod, zprava, Json.mapa("exception", vyjimka));
    }

    static Odpoved soubor(byte[] obsah, String nazev) {
        return new Odpoved(200, OK, "", null, obsah, nazev);
    }

    /** A bare HTTP status without a body (304, 403, 404). */
    static Odpoved http(int status) {
        return new Odpoved(status, OK, "", null, null, null);
    }

    void odeslat(Vymena ex) throws IOException {
        byte[] telo = new byte[0];
        if (soubor != null) {
            telo = soubor;
            ex.pridatHlavicku("Content-Type", "application/octet-stream");
            if (nazevSouboru != null)
                ex.pridatHlavicku("Content-Disposition", "attachment; filename=\"" + nazevSouboru.replace("\"", "") + "\"");
        } else if (http == 200) {
            telo = Json.zapsat(Json.mapa("statuscode", kod, "result", kod >= OK && kod <= SEZNAM ? "OK" : "ERROR",
                    "message", zprava, "data", data)).getBytes(StandardCharsets.UTF_8);
            ex.pridatHlavicku("Content-Type", "application/json; charset=utf-8");
        }
        ex.odeslat(http, telo);
    }
}
