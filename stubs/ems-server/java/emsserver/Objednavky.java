// Stand-in for the ERP's EMS JSON server (not the real server): received orders (detail, lines by
// order, by job order and by stock item) and issued orders (list with filters, detail, lines,
// signing with a confirmation above the user's limit). Each answer is read from the seed's tables.
package emsserver;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static emsserver.Server.Pristup.PRIHLASENI;

final class Objednavky {
    private Objednavky() {}

    static void registrovat(Map<String, Server.Cesta> c) {
        c.put("/EMS/objednavky/dosle", new Server.Cesta(PRIHLASENI, Objednavky::dosle));
        c.put("/EMS/objednavky/vydane", new Server.Cesta(PRIHLASENI, Objednavky::vydane));
    }

    private static final String POLOZKY_DOSLE = "SELECT doklad, poradi, cmat, nazev, specifikace, sklad, mnozstvi, mnozstvi_vykryte, mj, cenamj_b, "
            + "kod_meny, cenacel_zakl_b, cenacel_zakl_s, datum_dodani, kod_firmy, nazev_1r, objednav_externi, popis FROM obj_dosle_pol_v WHERE ";

    /** polozky=<doklad>, zakazka=<job order> or sklad+cmat: lines; doklad: the order. */
    static Odpoved dosle(Pozadavek p) throws SQLException {
        if (!p.par("polozky").isEmpty())
            return Odpoved.ok(p.tabulka(POLOZKY_DOSLE + "doklad = ? ORDER BY poradi", p.par("polozky")));
        if (!p.par("zakazka").isEmpty())
            return Odpoved.ok(p.tabulka(POLOZKY_DOSLE + "zakazka = ? ORDER BY doklad DESC, poradi", p.par("zakazka")));
        if (!p.par("cmat").isEmpty())
            return Odpoved.ok(p.tabulka(POLOZKY_DOSLE + "sklad = ? AND cmat = ? ORDER BY datum_dodani DESC, doklad", p.par("sklad"), p.par("cmat")));
        if (!p.par("doklad").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT * FROM SOBJDT WHERE doklad = ?", p.par("doklad")));
        return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Chybí doklad");
    }

    /** Signature state as the logged-in user sees it: P (to sign) / S (signed) + U (by me) / O (by another) [+ A/Z]. */
    private static final String STAV = "CASE WHEN o.podepisuje IS NULL THEN '' "
            + "WHEN o.podepsano = 'N' THEN CASE WHEN o.podepisuje = ? THEN 'PU' ELSE 'PO' END "
            + "ELSE CASE WHEN o.podepsal_uzivatel = ? THEN 'SU' ELSE 'SO' END || o.podepsano END";

    private static final String POLOZKY_VYDANE = "SELECT doklad, poradi, cmat, nazev, specifikace, sklad, mnozstvi, mnozstvi_prijate, mj, cena_mj, "
            + "cena_celkem, kod_meny, datum, kod_firmy, nazev_1r, popis FROM obj_vydane_pol_v WHERE ";

    /**
     * stav_podepsani: signing; doklad+polozky=1 or sklad+cmat: lines; else the list (doklad, kodfirmy,
     * hledat, filtr #k_podpisu#/#zamitnute#/#podepsane#/#vykryte#/#nevykryte# or a SOBJVT filter, obdobiod/do).
     */
    static Odpoved vydane(Pozadavek p) throws SQLException {
        if (!p.par("stav_podepsani").isEmpty())
            return podepsat(p);
        if (!p.par("polozky").isEmpty())
            return Odpoved.ok(p.tabulka(POLOZKY_VYDANE + "doklad = ? ORDER BY poradi", p.par("doklad")));
        if (!p.par("cmat").isEmpty())
            return Odpoved.ok(p.tabulka(POLOZKY_VYDANE + "sklad = ? AND cmat = ? ORDER BY datum DESC, doklad", p.par("sklad"), p.par("cmat")));

        List<Object> par = new ArrayList<>(List.of(p.uzivatel(), p.uzivatel()));
        StringBuilder sql = new StringBuilder("SELECT * FROM (SELECT o.doklad, o.datum, o.kod_firmy, o.nazev_1r, o.ulice, o.mesto, o.popis, "
                + "o.status, o.suma, o.suma_predpokl, o.kod_meny, o.kurz, o.vykryta, o.podepsano, u.jmeno AS podepsal, " + STAV + " AS stav_podepsani, "
                + "o.poznamka_podepsani, o.uvodni_text, o.zaver_text, o.poznamka "
                + "FROM obj_vydane_v o LEFT JOIN uzivatele u ON u.uzivatel = o.podepsal_uzivatel) x WHERE 1 = 1");
        if (!p.par("doklad").isEmpty()) {
            sql.append(" AND doklad = ?");
            par.add(p.par("doklad"));
        }
        if (!p.par("kodfirmy").isEmpty()) {
            sql.append(" AND kod_firmy = ?");
            par.add(p.par("kodfirmy"));
        }
        if (!p.par("hledat").isEmpty()) {
            sql.append(" AND (UPPER(doklad) LIKE ? OR UPPER(kod_firmy) LIKE ? OR UPPER(nazev_1r) LIKE ? OR UPPER(popis) LIKE ?)");
            String h = "%" + p.par("hledat").toUpperCase() + "%";
            Collections.addAll(par, h, h, h, h);
        }
        if (!p.par("obdobiod").isEmpty()) {
            sql.append(" AND datum >= ?");
            par.add(java.sql.Date.valueOf(p.par("obdobiod")));
        }
        if (!p.par("obdobido").isEmpty()) {
            sql.append(" AND datum <= ?");
            par.add(java.sql.Date.valueOf(p.par("obdobido")));
        }
        String filtr = p.par("filtr");
        switch (filtr) {
            case "": break;
            case "#k_podpisu#": sql.append(" AND stav_podepsani = 'PU'"); break;
            case "#zamitnute#": sql.append(" AND podepsano = 'Z'"); break;
            case "#podepsane#": sql.append(" AND podepsano = 'A'"); break;
            case "#vykryte#": sql.append(" AND vykryta = 'A'"); break;
            case "#nevykryte#": sql.append(" AND vykryta = 'N'"); break;
            default:
                Map<String, Object> f = p.radek("SELECT podminka FROM filtry WHERE tabulka = 'SOBJVT' AND nazev = ?", filtr);
                if (f == null) return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý filtr " + filtr);
                sql.append(" AND (").append(f.get("podminka")).append(")");
        }
        return Odpoved.ok(p.tabulka(sql.append(" ORDER BY datum DESC, doklad DESC").toString(), par.toArray()));
    }

    /**
     * doklad, stav_podepsani A/Z/N, poznamka_podepsani, kod_potvrzeni: only the order's signer with
     * the signing right; approving above the user's limit answers 101 until kod_potvrzeni is 101.
     */
    static Odpoved podepsat(Pozadavek p) throws SQLException {
        String doklad = p.par("doklad"), stav = p.par("stav_podepsani");
        Map<String, Object> o = p.radek("SELECT o.podepisuje, o.suma, o.kod_meny, o.suma * o.kurz AS suma_czk, u.jmeno FROM obj_vydane_v o "
                + "LEFT JOIN uzivatele u ON u.uzivatel = o.podepisuje WHERE o.doklad = ?", doklad);
        if (o == null) return odmitnout("Objednávka " + doklad + " neexistuje");
        if (!List.of("A", "Z", "N").contains(stav)) return odmitnout("Neznámý stav podpisu " + stav);
        if (p.radek("SELECT 1 FROM prava WHERE uzivatel = ? AND id_prava = '20000702' AND zobrazit = 'A'", p.uzivatel()) == null)
            return odmitnout("Nemáte právo podepisovat objednávky");
        if (!p.uzivatel().equals(o.get("podepisuje")))
            return odmitnout("Objednávku " + doklad + " podepisuje " + (o.get("jmeno") == null ? "jiný uživatel" : o.get("jmeno")));
        Map<String, Object> limit = p.radek("SELECT limit_podpisu FROM obj_vydane_limity WHERE uzivatel = ?", p.uzivatel());
        if (stav.equals("A") && !p.par("kod_potvrzeni").equals("101") && limit != null
                && new BigDecimal((String) o.get("suma_czk")).compareTo(new BigDecimal((String) limit.get("limit_podpisu"))) > 0)
            return Odpoved.kod(Odpoved.POTVRDIT, "Potvrďte podpis", Json.mapa("info1", "Objednávka " + doklad + " na " + castka(o.get("suma"))
                    + " " + o.get("kod_meny") + " překračuje váš limit " + castka(limit.get("limit_podpisu")) + " Kč. Opravdu podepsat?"));
        p.zmena("UPDATE obj_vydane SET podepsano = ?, podepsal_uzivatel = ?, datum_podepsani = LOCALTIMESTAMP, poznamka_podepsani = ? WHERE doklad = ?",
                stav, stav.equals("N") ? null : p.uzivatel(), p.par("poznamka_podepsani"), doklad);
        return Odpoved.ok(null);
    }

    private static String castka(Object cislo) {
        return String.format(Locale.forLanguageTag("cs"), "%,.2f", new BigDecimal((String) cislo));
    }

    private static Odpoved odmitnout(String text) {
        return Odpoved.kod(Odpoved.CHYBA_PARAMETRU, text, Json.mapa("info1", text));
    }
}
