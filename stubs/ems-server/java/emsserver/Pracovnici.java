// Stand-in for the ERP's EMS JSON server (not the real server): workers and protective equipment
// (OOPP) — the worker list and detail with its akce variants, OOPP requests and the OOPP drawer.
// Each answer is read from, or written to, the seed's tables with SQL.
package emsserver;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import static emsserver.Server.Pristup.PRIHLASENI;

final class Pracovnici {
    private Pracovnici() {}

    static void registrovat(Map<String, Server.Cesta> c) {
        c.put("/EMS/pracovnici", new Server.Cesta(PRIHLASENI, Pracovnici::pracovnici));
        c.put("/EMS/oopppozdavky", new Server.Cesta(PRIHLASENI, Pracovnici::pozadavky));
        c.put("/EMS/ooppsuplik", new Server.Cesta(PRIHLASENI, Pracovnici::suplik));
    }

    /** Dates of OOPP go out as the app's date boxes write them. */
    private static final String DATUM = "'dd.MM.yyyy'";

    /** Columns of an issued item, from oopp_pohyby h. */
    private static final String POHYB = "h.doklad, h.poradi, h.nazev, h.polozka, h.typ_naroku, h.typ_velikosti, h.velikost, "
            + "FORMATDATETIME(h.datum_expirace, " + DATUM + ") AS datum_expirace, h.zapujceni, h.rezijni_material, "
            + "FORMATDATETIME(h.datum, " + DATUM + ") AS datum, h.pocet, h.mj, h.potvrzeno, "
            + "CASE WHEN h.datum_expirace < CURRENT_DATE THEN 'A' ELSE 'N' END AS po_expiraci";

    /** Rows a pohyb (movement kind) of the worker's OOPP tab shows; "" shows all. */
    private static final Map<String, String> POHYBY = Map.of(
            "", "1 = 1",
            "A", "(h.datum_expirace IS NULL OR h.datum_expirace >= CURRENT_DATE)",
            "Z", "h.rezijni_material = 'N'",
            "NP", "h.potvrzeno = 'N'",
            "RM", "h.rezijni_material = 'A'");

    /** The three sources of akce=vyberoopp: by the worker's roles, expiring items, loaned items to return. */
    private static final Map<String, String[]> VYBERY = Map.of(
            "PZ", new String[] {"Výběr OOPP dle zařazení", "SELECT 'O' AS agenda, p.polozka, p.nazev, p.mj, p.zapujceni, p.rezijni_material, "
                    + "p.typ_velikosti, v.velikost, CASE WHEN p.zivotnost > 0 THEN FORMATDATETIME(DATEADD('MONTH', p.zivotnost, CURRENT_DATE), " + DATUM
                    + ") END AS datum_expirace, p.typ_naroku, n.pocet, n.cena_limit, p.cena_skut, p.zivotnost "
                    + "FROM pracovnici_role r JOIN oopp_naroky n ON n.kod_role = r.kod_role JOIN oopp_polozky p ON p.polozka = n.polozka "
                    + "LEFT JOIN pracovnici_velikosti v ON v.osobni_cislo = r.osobni_cislo AND v.kod = p.typ_velikosti WHERE r.osobni_cislo = ?"},
            "EX", new String[] {"Výběr OOPP s končící dobou expirace", "SELECT h.agenda, h.polozka, h.nazev, h.mj, h.zapujceni, h.rezijni_material, "
                    + "h.typ_velikosti, h.velikost, FORMATDATETIME(DATEADD('MONTH', h.zivotnost, CURRENT_DATE), " + DATUM
                    + ") AS datum_expirace, h.typ_naroku, h.pocet, h.cena_limit, h.cena_skut, h.zivotnost "
                    + "FROM oopp_pohyby h WHERE h.osobni_cislo = ? AND h.datum_expirace <= ?"},
            "VR", new String[] {"Výběr OOPP k vrácení", "SELECT h.agenda, h.polozka, h.nazev, h.mj, h.zapujceni, h.rezijni_material, "
                    + "h.typ_velikosti, h.velikost, FORMATDATETIME(h.datum_expirace, " + DATUM + ") AS datum_expirace, h.typ_naroku, h.pocet, "
                    + "h.cena_limit, h.cena_skut, h.zivotnost FROM oopp_pohyby h WHERE h.osobni_cislo = ? AND h.zapujceni = 'A'"});

    // --- /EMS/pracovnici -------------------------------------------------------------------

    static Odpoved pracovnici(Pozadavek p) throws Exception {
        String akce = p.par("akce"), oc = p.par("osobnicislo");
        List<Object> par = new ArrayList<>();
        switch (akce) {
            case "":
                if (!oc.isEmpty())
                    return Odpoved.ok(p.tabulka("SELECT osobni_cislo, prijmeni, jmeno, zavod, stredisko, oddeleni, telefon, email, ukonceno, typ_zaznamu, poznamka "
                            + "FROM pracovnici WHERE osobni_cislo = ?", oc));
                return seznamPracovniku(p);
            case "role":
                return Odpoved.ok(p.tabulka("SELECT r.osobni_cislo, r.kod_role, o.popis_role FROM pracovnici_role r JOIN role o ON o.kod_role = r.kod_role "
                        + "WHERE r.osobni_cislo = ? ORDER BY r.kod_role", oc));
            case "oopp": {
                String podminka = POHYBY.get(p.par("pohyb"));
                if (podminka == null) return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý druh pohybu " + p.par("pohyb"));
                return Odpoved.ok(p.tabulka("SELECT " + POHYB + " FROM oopp_pohyby h WHERE h.osobni_cislo = ? AND " + podminka
                        + " ORDER BY h.datum DESC, h.doklad, h.poradi", oc));
            }
            case "ooppvelikosti":
                return Odpoved.ok(p.tabulka("SELECT t.kod, t.popis, v.velikost, t.seznam_velikosti FROM oopp_velikosti_typy t "
                        + "LEFT JOIN pracovnici_velikosti v ON v.kod = t.kod AND v.osobni_cislo = ? ORDER BY t.kod", oc));
            case "potvrzenioopp":
                return potvrzeni(p, oc);
            case "katalog": {
                StringBuilder sql = new StringBuilder("SELECT p.polozka AS cmat, p.nazev, p.typ_naroku, p.specifikace, p.skupina, p.rezijni_material, p.mj, "
                        + "p.zapujceni, p.typ_velikosti, v.velikost FROM oopp_polozky p "
                        + "LEFT JOIN pracovnici_velikosti v ON v.osobni_cislo = ? AND v.kod = p.typ_velikosti WHERE 1 = 1");
                par.add(oc);
                hledat(sql, par, p.par("hledat"), "p.polozka", "p.nazev", "p.skupina");
                return Odpoved.ok(p.tabulka(sql.append(" ORDER BY p.polozka").toString(), par.toArray()));
            }
            case "ciselnikoopp": {
                StringBuilder sql = new StringBuilder("SELECT polozka AS kod_oopp, nazev, typ_naroku, typ_velikosti, rezijni_material, mj, zapujceni, cena_skut "
                        + "FROM oopp_polozky WHERE 1 = 1");
                hledat(sql, par, p.par("hledat"), "polozka", "nazev");
                return Odpoved.ok(p.tabulka(sql.append(" ORDER BY polozka").toString(), par.toArray()));
            }
            case "pozadavkyoopp": {
                // Approved requests of the worker that are not issued in full, with the rest to issue.
                StringBuilder sql = new StringBuilder("SELECT z.polozka, z.agenda, p.nazev, z.pocet - z.pocet_vydano AS pocet, p.mj, p.zapujceni, "
                        + "p.rezijni_material, p.typ_velikosti, p.typ_naroku, z.id_pozadavku, p.cena_skut FROM oopp_pozadavky z "
                        + "JOIN oopp_polozky p ON p.polozka = z.polozka WHERE z.osobni_cislo = ? AND z.stav IN ('S', 'P', 'T')");
                par.add(oc);
                hledat(sql, par, p.par("hledat"), "z.polozka", "p.nazev");
                return Odpoved.ok(p.tabulka(sql.append(" ORDER BY z.id_pozadavku").toString(), par.toArray()));
            }
            case "vyberoopp":
                return vyber(p, oc);
            case "pridatoopp":
                return pridat(p, oc);
            default:
                return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámá akce " + akce);
        }
    }

    /** hledat in number, names and centre; filtr a marker of the record type or a named filter ZMATR. */
    private static Odpoved seznamPracovniku(Pozadavek p) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT osobni_cislo, prijmeni, jmeno, zavod, stredisko, oddeleni, telefon, email, ukonceno, typ_zaznamu "
                + "FROM pracovnici WHERE 1 = 1");
        List<Object> par = new ArrayList<>();
        hledat(sql, par, p.par("hledat"), "osobni_cislo", "prijmeni", "jmeno", "stredisko");
        String filtr = p.par("filtr");
        String typ = Map.of("#osoby#", "O", "#kancelare#", "K", "#supliky#", "S").get(filtr);
        if (typ != null) {
            sql.append(" AND typ_zaznamu = ?");
            par.add(typ);
        } else if (!filtr.isEmpty()) {
            Map<String, Object> f = p.radek("SELECT podminka FROM filtry WHERE tabulka = 'ZMATR' AND nazev = ?", filtr);
            if (f == null) return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý filtr " + filtr);
            sql.append(" AND (").append(f.get("podminka")).append(")");
        }
        return Odpoved.ok(p.tabulka(sql.append(" ORDER BY prijmeni, jmeno, osobni_cislo").toString(), par.toArray()));
    }

    /** The worker confirms the hand-over of every unconfirmed item with the own PIN or RFID. */
    private static Odpoved potvrzeni(Pozadavek p, String oc) throws SQLException {
        if (osoba(p, p.par("pin"), p.par("rfid"), oc) == null)
            return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neplatný PIN nebo RFID pracovníka " + oc);
        p.zmena("UPDATE oopp_pohyby SET potvrzeno = 'A' WHERE osobni_cislo = ? AND potvrzeno = 'N'", oc);
        return Odpoved.ok(null);
    }

    /** typvyberu PZ/EX/VR; typnaroku, zapujceni (only loaned) and zapujcenine (only not loaned) narrow it; datexpirace for EX. */
    private static Odpoved vyber(Pozadavek p, String oc) throws SQLException {
        String[] vyber = VYBERY.get(p.par("typvyberu"));
        if (vyber == null) return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý typ výběru " + p.par("typvyberu"));
        List<Object> par = new ArrayList<>(List.of(oc));
        if (p.par("typvyberu").equals("EX"))
            par.add(p.par("datexpirace").isEmpty() ? LocalDate.now() : datum(p.par("datexpirace")));
        String tn = p.par("typnaroku");
        Collections.addAll(par, tn, tn, p.par("zapujceni"), p.par("zapujcenine"));
        return Odpoved.kod(Odpoved.OK, vyber[0], p.tabulka("SELECT * FROM (" + vyber[1] + ") x WHERE (? = '' OR x.typ_naroku = ?)"
                + " AND (? <> 'A' OR x.zapujceni = 'A') AND (? <> 'A' OR x.zapujceni = 'N') ORDER BY x.polozka", par.toArray()));
    }

    /** data: <items><item>…</item></items>; every item becomes an unconfirmed issue of one new document. */
    private static Odpoved pridat(Pozadavek p, String oc) throws Exception {
        if (p.radek("SELECT osobni_cislo FROM pracovnici WHERE osobni_cislo = ?", oc) == null)
            return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý pracovník " + oc);
        NodeList uzly = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(p.par("data")))).getElementsByTagName("item");
        if (uzly.getLength() == 0) return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Žádné položky k uložení");
        List<Map<String, String>> polozky = new ArrayList<>();
        for (int i = 0; i < uzly.getLength(); i++) {
            Map<String, String> m = new LinkedHashMap<>();
            for (org.w3c.dom.Node n = uzly.item(i).getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element e) {
                    String t = e.getTextContent().trim();
                    m.put(e.getTagName(), t.equals("null") ? "" : t);   // the app writes an unset text as "null"
                }
            if (m.getOrDefault("polozka", "").isEmpty() || cislo(m.get("pocet")).signum() <= 0)
                return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Chybná položka nebo počet: " + m.getOrDefault("nazev", ""));
            polozky.add(m);
        }
        String doklad = doklad(p, "VY");
        int poradi = 0;
        for (Map<String, String> m : polozky) {
            p.zmena("INSERT INTO oopp_pohyby (doklad, poradi, osobni_cislo, agenda, polozka, nazev, typ_naroku, typ_velikosti, velikost, datum_expirace, "
                    + "zapujceni, rezijni_material, datum, pocet, mj, potvrzeno, zivotnost, cena_limit, cena_skut, id_pozadavku) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_DATE, ?, ?, 'N', ?, ?, ?, ?)",
                    doklad, ++poradi, oc, m.get("agenda"), m.get("polozka"), m.get("nazev"), m.get("typ_naroku"), prazdne(m.get("typ_velikosti")),
                    prazdne(m.get("velikost")), datum(m.getOrDefault("datum_expirace", "")), m.get("zapujceni"), m.get("rezijni_material"),
                    cislo(m.get("pocet")), m.get("mj"), prazdne(m.get("zivotnost")), prazdne(m.get("cena_limit")), prazdne(m.get("cena_skut")),
                    prazdne(m.get("id_pozadavku")));
            if (!m.getOrDefault("id_pozadavku", "").isEmpty())
                p.zmena("UPDATE oopp_pozadavky SET pocet_vydano = pocet_vydano + ?, stav = CASE WHEN pocet_vydano + ? >= pocet THEN 'V' ELSE 'T' END "
                        + "WHERE id_pozadavku = ? AND osobni_cislo = ?", cislo(m.get("pocet")), cislo(m.get("pocet")), m.get("id_pozadavku"), oc);
        }
        return Odpoved.ok(Json.mapa("info1", doklad));
    }

    // --- /EMS/oopppozdavky -----------------------------------------------------------------

    /** The request list; akce=zmenastavu first sets stav (S, Z or C) of request id, unless it is already being issued. */
    static Odpoved pozadavky(Pozadavek p) throws SQLException {
        if (p.par("akce").equals("zmenastavu")) {
            if (!List.of("S", "Z", "C").contains(p.par("stav")))
                return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý stav " + p.par("stav"));
            if (p.zmena("UPDATE oopp_pozadavky SET stav = ? WHERE CAST(id_pozadavku AS VARCHAR) = ? AND stav IN ('C', 'S', 'Z')", p.par("stav"), p.par("id")) == 0)
                return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Stav požadavku " + p.par("id") + " nelze změnit");
        } else if (!p.par("akce").isEmpty()) {
            return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámá akce " + p.par("akce"));
        }
        StringBuilder sql = new StringBuilder("SELECT z.id_pozadavku, p.nazev, z.polozka, TRIM(w.prijmeni || ' ' || COALESCE(w.jmeno, '')) AS prijemce_jmeno, "
                + "z.pocet_vydano, p.mj, z.stav, z.pocet, w.typ_zaznamu FROM oopp_pozadavky z JOIN oopp_polozky p ON p.polozka = z.polozka "
                + "JOIN pracovnici w ON w.osobni_cislo = z.osobni_cislo WHERE 1 = 1");
        List<Object> par = new ArrayList<>();
        hledat(sql, par, p.par("hledat"), "z.polozka", "p.nazev", "w.prijmeni", "w.jmeno");
        return Odpoved.ok(p.tabulka(sql.append(" ORDER BY z.id_pozadavku").toString(), par.toArray()));
    }

    // --- /EMS/ooppsuplik -------------------------------------------------------------------

    /**
     * The drawer's items; akce=prevod first hands pocet of item id to the worker whose PIN or RFID
     * is sent (the item's recipient, when it has one) as a confirmed issue.
     */
    static Odpoved suplik(Pozadavek p) throws SQLException {
        if (p.par("akce").equals("prevod")) {
            Map<String, Object> s = p.radek("SELECT s.polozka, s.pocet, s.prijemce, p.nazev, p.mj, p.typ_naroku, p.typ_velikosti, p.rezijni_material, "
                    + "p.zapujceni, p.cena_skut FROM oopp_suplik s JOIN oopp_polozky p ON p.polozka = s.polozka WHERE CAST(s.id AS VARCHAR) = ?", p.par("id"));
            if (s == null) return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Položka šuplíku " + p.par("id") + " neexistuje");
            String oc = osoba(p, p.par("pin"), p.par("rfid"), (String) s.get("prijemce"));
            if (oc == null) return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neplatný PIN nebo RFID příjemce");
            BigDecimal pocet = cislo(p.par("pocet"));
            if (pocet.signum() <= 0 || pocet.compareTo(BigDecimal.valueOf((Long) s.get("pocet"))) > 0)
                return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Chybný počet, v šuplíku je " + s.get("pocet") + " " + s.get("mj"));
            p.zmena("UPDATE oopp_suplik SET pocet = pocet - ? WHERE CAST(id AS VARCHAR) = ?", pocet, p.par("id"));
            p.zmena("INSERT INTO oopp_pohyby (doklad, poradi, osobni_cislo, agenda, polozka, nazev, typ_naroku, typ_velikosti, velikost, zapujceni, "
                    + "rezijni_material, datum, pocet, mj, potvrzeno, cena_skut) VALUES (?, 1, ?, 'K', ?, ?, ?, ?, "
                    + "(SELECT velikost FROM pracovnici_velikosti WHERE osobni_cislo = ? AND kod = ?), ?, ?, CURRENT_DATE, ?, ?, 'A', ?)",
                    doklad(p, "SU"), oc, s.get("polozka"), s.get("nazev"), s.get("typ_naroku"), s.get("typ_velikosti"), oc, s.get("typ_velikosti"),
                    s.get("zapujceni"), s.get("rezijni_material"), pocet, s.get("mj"), s.get("cena_skut"));
        } else if (!p.par("akce").isEmpty()) {
            return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámá akce " + p.par("akce"));
        }
        StringBuilder sql = new StringBuilder("SELECT s.id, p.nazev, s.polozka, TRIM(w.prijmeni || ' ' || COALESCE(w.jmeno, '')) AS prijemce_jmeno, s.pocet, p.mj "
                + "FROM oopp_suplik s JOIN oopp_polozky p ON p.polozka = s.polozka LEFT JOIN pracovnici w ON w.osobni_cislo = s.prijemce WHERE s.pocet > 0");
        List<Object> par = new ArrayList<>();
        hledat(sql, par, p.par("hledat"), "s.polozka", "p.nazev", "w.prijmeni");
        return Odpoved.ok(p.tabulka(sql.append(" ORDER BY s.id").toString(), par.toArray()));
    }

    // --- pomocné ---------------------------------------------------------------------------

    /** The worker a PIN or an RFID (whichever is sent) belongs to, limited to oc when given; null when none. */
    private static String osoba(Pozadavek p, String pin, String rfid, String oc) throws SQLException {
        if (pin.isEmpty() && rfid.isEmpty()) return null;
        Map<String, Object> r = p.radek("SELECT osobni_cislo FROM pracovnici WHERE ukonceno = 'N' AND (? = '' OR osobni_cislo = ?) "
                + "AND (pin = ? OR rfid = ?)", oc == null ? "" : oc, oc, pin.isEmpty() ? null : pin, rfid.isEmpty() ? null : rfid);
        return r == null ? null : (String) r.get("osobni_cislo");
    }

    private static String doklad(Pozadavek p, String rada) throws SQLException {
        return String.format("%s%06d", rada, (Long) p.radek("SELECT NEXT VALUE FOR oopp_doklady AS c").get("c"));
    }

    private static void hledat(StringBuilder sql, List<Object> par, String hledat, String... sloupce) {
        if (hledat.isEmpty()) return;
        sql.append(" AND (");
        for (int i = 0; i < sloupce.length; i++) {
            sql.append(i == 0 ? "" : " OR ").append("UPPER(").append(sloupce[i]).append(") LIKE ?");
            par.add("%" + hledat.toUpperCase() + "%");
        }
        sql.append(")");
    }

    /** A number as the app writes it (decimal point or comma); "" is 0. */
    private static BigDecimal cislo(String s) {
        return s == null || s.isEmpty() ? BigDecimal.ZERO : new BigDecimal(s.replace(',', '.').replace(" ", ""));
    }

    private static LocalDate datum(String s) {
        return s.isEmpty() ? null : LocalDate.parse(s, DateTimeFormatter.ofPattern("d.M.yyyy"));
    }

    private static String prazdne(String s) {
        return s == null || s.isEmpty() ? null : s;
    }
}
