// Stand-in for the ERP's EMS JSON server (not the real server): the manager paths — running
// results and account detail, monthly costs and revenues, top customers, suppliers and items,
// receivables and payables by due date, received and open received orders, exchange rates. Each
// answer is computed with SQL from the seed's tables (section "Manažer"; the received orders are
// those of section "Objednávky", the sales those of section "CRM").
package emsserver;

import java.sql.Date;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static emsserver.Server.Pristup.PRIHLASENI;

final class Manazer {
    private Manazer() {}

    /** Days past due → bucket: 30, 60, 90, 180, 9999 (older). */
    private static final String DNY = "CASE WHEN DATEDIFF('DAY', datum_splatnosti, CURRENT_DATE) <= 30 THEN 30 "
            + "WHEN DATEDIFF('DAY', datum_splatnosti, CURRENT_DATE) <= 60 THEN 60 WHEN DATEDIFF('DAY', datum_splatnosti, CURRENT_DATE) <= 90 THEN 90 "
            + "WHEN DATEDIFF('DAY', datum_splatnosti, CURRENT_DATE) <= 180 THEN 180 ELSE 9999 END";
    /** An open received order: 3 before delivery, 2 partly covered, 1 not covered. */
    private static final String OTEVRENA = "o.status = 'O' AND o.vykryti IN ('N', 'C')";
    private static final String STAV_OBJ = "CASE WHEN o.datum_dodani >= CURRENT_DATE THEN 3 WHEN o.vykryti = 'C' THEN 2 ELSE 1 END";

    static void registrovat(Map<String, Server.Cesta> c) {
        c.put("/EMS/manazer/prubeznevysledky", new Server.Cesta(PRIHLASENI, Manazer::prubezneVysledky));
        c.put("/EMS/manazer/nakladyvynosymesicne", new Server.Cesta(PRIHLASENI, Manazer::nakladyVynosy));
        c.put("/EMS/manazer/topprodeje", new Server.Cesta(PRIHLASENI, p -> topFirmy(p, "V")));
        c.put("/EMS/manazer/topnakupy", new Server.Cesta(PRIHLASENI, p -> topFirmy(p, "P")));
        c.put("/EMS/manazer/toppolozky", new Server.Cesta(PRIHLASENI, Manazer::topPolozky));
        c.put("/EMS/manazer/pohledzavazsplat", new Server.Cesta(PRIHLASENI, Manazer::poSplatnosti));
        c.put("/EMS/manazer/objednavkydosle", new Server.Cesta(PRIHLASENI, Manazer::objednavkyDosle));
        c.put("/EMS/manazer/nevykryteobjednavkydosle", new Server.Cesta(PRIHLASENI, Manazer::nevykryteObjednavky));
        c.put("/EMS/manazer/kurzovnilistek", new Server.Cesta(PRIHLASENI, Manazer::kurzovniListek));
    }

    // --- pomocné ---------------------------------------------------------------------------

    /** A date yyyy-MM-dd; a malformed one is a bad parameter. */
    private static LocalDate den(String hodnota) {
        try {
            return LocalDate.parse(hodnota);
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException("Chybné datum " + hodnota);
        }
    }

    private static Date datum(String hodnota) {
        return Date.valueOf(den(hodnota));
    }

    /** " AND sloupec IN (?, ...)" for a comma list; nothing for an empty one. */
    private static void seznam(StringBuilder sql, List<Object> par, String sloupec, String hodnoty) {
        if (hodnoty.isEmpty()) return;
        String[] h = hodnoty.split(",");
        sql.append(" AND ").append(sloupec).append(" IN (");
        for (int i = 0; i < h.length; i++) {
            sql.append(i == 0 ? "?" : ", ?");
            par.add(h[i].trim());
        }
        sql.append(")");
    }

    /** " AND (podminka)" with its values. */
    private static void a(StringBuilder sql, List<Object> par, String podminka, Object... hodnoty) {
        sql.append(" AND (").append(podminka).append(")");
        Collections.addAll(par, hodnoty);
    }

    /** hledat as LIKE on each of the columns (case-insensitive). */
    private static void hledat(Pozadavek p, StringBuilder sql, List<Object> par, String... sloupce) {
        if (p.par("hledat").isEmpty()) return;
        StringBuilder s = new StringBuilder();
        for (String sloupec : sloupce) s.append(s.length() == 0 ? "" : " OR ").append("UPPER(").append(sloupec).append(") LIKE ?");
        a(sql, par, s.toString(), Collections.nCopies(sloupce.length, "%" + p.par("hledat").toUpperCase() + "%").toArray());
    }

    /** The SQL condition of a named filter of the seed (table filtry); an unknown name is a bad parameter. */
    private static void filtr(Pozadavek p, String tabulka, StringBuilder sql) throws SQLException {
        if (p.par("filtr").isEmpty()) return;
        Map<String, Object> f = p.radek("SELECT podminka FROM filtry WHERE tabulka = ? AND nazev = ?", tabulka, p.par("filtr"));
        if (f == null) throw new IllegalArgumentException("Neznámý filtr " + p.par("filtr"));
        sql.append(" AND (").append(f.get("podminka")).append(")");
    }

    /** pocet as LIMIT; empty for all rows. */
    private static String limit(Pozadavek p, List<Object> par) {
        if (p.par("pocet").isEmpty()) return "";
        par.add(Integer.parseInt(p.par("pocet")));
        return " LIMIT ?";
    }

    /** Period key (poradi: the axis label, sorts as text) and label (obdobi) of a date column: month or, for T, ISO week. */
    private static String poradi(String obdobi, String sloupec) {
        return obdobi.equals("T") ? "ISO_YEAR(" + sloupec + ") || '/' || LPAD(CAST(ISO_WEEK(" + sloupec + ") AS VARCHAR), 2, '0')" : "FORMATDATETIME(" + sloupec + ", 'yyyy/MM')";
    }

    private static String popisObdobi(String obdobi, String sloupec) {
        return obdobi.equals("T") ? "LPAD(CAST(ISO_WEEK(" + sloupec + ") AS VARCHAR), 2, '0') || '/' || ISO_YEAR(" + sloupec + ")" : "FORMATDATETIME(" + sloupec + ", 'MM/yyyy')";
    }

    // --- průběžné výsledky -----------------------------------------------------------------

    /** skupina 40 → issued invoices (receivables), 50 → received ones (payables). */
    private static String druh(String skupina) {
        if (skupina.equals("40")) return "V";
        if (skupina.equals("50")) return "P";
        throw new IllegalArgumentException("Neznámá skupina " + skupina);
    }

    /**
     * No parameters: the grouped accounts with their balances from the journal. dlestrediska=A:
     * invoice sums per cost centre; pohledzavaz=A: receivables (P) and payables (Z) sums; else the
     * invoices of skupina 40/50 (ucet, kodfirmy, typfak, vse, datumod, datumdo, hledat, filtr).
     */
    static Odpoved prubezneVysledky(Pozadavek p) throws SQLException {
        if (p.par("dlestrediska").isEmpty() && p.par("pohledzavaz").isEmpty() && p.par("ucet").isEmpty() && p.par("skupina").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT s.skupina_id, s.skupina_popis, u.ucet, u.nazev, COALESCE(SUM(d.md), 0) AS kon_stav_md, "
                    + "COALESCE(SUM(d.dal), 0) AS kon_stav_dal, COALESCE(SUM(d.md_mena), 0) AS kon_stav_md_mena, COALESCE(SUM(d.dal_mena), 0) AS kon_stav_dal_mena, u.kod_meny "
                    + "FROM ucty u JOIN skupiny_uctu s ON s.skupina_id = u.skupina_id LEFT JOIN udenik d ON d.ucet = u.ucet "
                    + "GROUP BY s.skupina_id, s.skupina_popis, u.ucet, u.nazev, u.kod_meny ORDER BY s.skupina_id, u.ucet"));
        List<Object> par = new ArrayList<>();
        StringBuilder sql = new StringBuilder(" FROM faktury f LEFT JOIN strediska s ON s.stredisko = f.stredisko WHERE 1 = 1");
        boolean pohledZavaz = !p.par("pohledzavaz").isEmpty();
        if (!pohledZavaz) {
            sql.append(" AND f.druh = ?");
            par.add(druh(p.par("skupina")));
        }
        if (!p.par("ucet").isEmpty()) a(sql, par, "f.ucet = ?", p.par("ucet"));
        if (!p.par("kodfirmy").isEmpty()) a(sql, par, "f.kod_firmy = ?", p.par("kodfirmy"));
        hledat(p, sql, par, "f.doklad", "f.var_symb", "f.nazev_1r", "f.popis");
        if (pohledZavaz)
            return Odpoved.ok(p.tabulka("SELECT CASE f.druh WHEN 'V' THEN 'P' ELSE 'Z' END AS typ, SUM(f.suma_b) AS suma_b, SUM(f.suma_s) AS suma_s, "
                    + "SUM(f.suma_s - f.uhrazeno) AS dluh" + sql + " GROUP BY f.druh ORDER BY typ", par.toArray()));
        filtr(p, p.par("skupina").equals("40") ? "UDENH" : "UDENZ", sql);
        if (!p.par("dlestrediska").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT f.stredisko, s.nazev, SUM(f.suma_b) AS suma_b, SUM(f.suma_s) AS suma_s, SUM(f.suma_s - f.uhrazeno) AS dluh"
                    + sql + " GROUP BY f.stredisko, s.nazev ORDER BY f.stredisko", par.toArray()));
        if (!p.par("typfak").isEmpty()) a(sql, par, "f.typfak = ?", p.par("typfak"));
        if (!p.par("vse").equals("A")) sql.append(" AND f.suma_s <> f.uhrazeno");
        if (!p.par("datumod").isEmpty()) a(sql, par, "f.datum_vystaveni >= ?", datum(p.par("datumod")));
        if (!p.par("datumdo").isEmpty()) a(sql, par, "f.datum_vystaveni <= ?", datum(p.par("datumdo")));
        return Odpoved.ok(p.tabulka("SELECT f.doklad, f.var_symb, f.datum_vystaveni, f.datum_splatnosti, f.suma_b, f.suma_s, f.suma_s - f.uhrazeno AS dluh, "
                + "f.zpusob_platby, f.popis, f.nazev_1r, f.ulice, f.mesto, "
                + "(f.suma_s <> f.uhrazeno AND f.datum_splatnosti < CURRENT_DATE) AS po_splatnosti"
                + sql + " ORDER BY f.datum_splatnosti, f.doklad", par.toArray()));
    }

    // --- náklady a výnosy ------------------------------------------------------------------

    /** obdobi (yyyyMM, the first month), pocet months, zavod, stredisko → obdobi MM/yyyy, naklady, vynosy; every month. */
    static Odpoved nakladyVynosy(Pozadavek p) throws SQLException {
        String o = p.par("obdobi");
        if (!o.matches("\\d{6}")) throw new IllegalArgumentException("Chybné období " + o);
        List<Object> par = new ArrayList<>(List.of(datum(o.substring(0, 4) + "-" + o.substring(4) + "-01"), Integer.parseInt(p.par("pocet"))));
        StringBuilder sql = new StringBuilder("SELECT FORMATDATETIME(m.mesic, 'MM/yyyy') AS obdobi, COALESCE(SUM(v.naklady), 0) AS naklady, "
                + "COALESCE(SUM(v.vynosy), 0) AS vynosy FROM (SELECT DATEADD('MONTH', x, CAST(? AS DATE)) AS mesic FROM SYSTEM_RANGE(0, ? - 1)) m "
                + "LEFT JOIN UDENIK_VYHODNOCENI v ON v.datum >= m.mesic AND v.datum < DATEADD('MONTH', 1, m.mesic)");
        if (!p.par("zavod").isEmpty()) a(sql, par, "v.zavod = ?", p.par("zavod"));
        if (!p.par("stredisko").isEmpty()) a(sql, par, "v.stredisko = ?", p.par("stredisko"));
        return Odpoved.ok(p.tabulka(sql + " GROUP BY m.mesic ORDER BY m.mesic", par.toArray()));
    }

    // --- TOP firmy a položky ---------------------------------------------------------------

    /** Conditions on invoices f: datumod, datumdo (of issue), stat. */
    private static void obdobiStat(Pozadavek p, StringBuilder sql, List<Object> par) {
        if (!p.par("datumod").isEmpty()) a(sql, par, "f.datum_vystaveni >= ?", datum(p.par("datumod")));
        if (!p.par("datumdo").isEmpty()) a(sql, par, "f.datum_vystaveni <= ?", datum(p.par("datumdo")));
        if (!p.par("stat").isEmpty()) a(sql, par, "f.stat = ?", p.par("stat"));
    }

    /**
     * The top pocet firms of rows v (kod_firmy, datum, castka) by sum: kod_firmy, castka; with
     * obdobi (M month, T week) each firm's sums per period: poradi, kod_firmy, obdobi, castka,
     * grouped by firm from the largest.
     */
    private static Odpoved top(Pozadavek p, String v, List<Object> par) throws SQLException {
        String t = "SELECT kod_firmy, SUM(castka) AS celkem FROM v GROUP BY kod_firmy ORDER BY celkem DESC, kod_firmy" + limit(p, par);
        String o = p.par("obdobi");
        if (o.isEmpty())
            return Odpoved.ok(p.tabulka("WITH v AS (" + v + "), t AS (" + t + ") SELECT kod_firmy, celkem AS castka FROM t ORDER BY castka DESC, kod_firmy", par.toArray()));
        return Odpoved.ok(p.tabulka("WITH v AS (" + v + "), t AS (" + t + ") SELECT " + poradi(o, "v.datum") + " AS poradi, v.kod_firmy, "
                + popisObdobi(o, "v.datum") + " AS obdobi, SUM(v.castka) AS castka FROM v JOIN t ON t.kod_firmy = v.kod_firmy "
                + "GROUP BY t.celkem, v.kod_firmy, poradi, obdobi ORDER BY t.celkem DESC, v.kod_firmy, poradi", par.toArray()));
    }

    /** Sales (V) by customer or purchases (P) by supplier from invoices without VAT; vcetneneident=A keeps invoices without a firm. */
    static Odpoved topFirmy(Pozadavek p, String druh) throws SQLException {
        List<Object> par = new ArrayList<>(List.of(druh));
        StringBuilder v = new StringBuilder("SELECT COALESCE(f.kod_firmy, '') AS kod_firmy, f.datum_vystaveni AS datum, f.suma_b AS castka "
                + "FROM faktury f WHERE f.druh = ? AND f.typfak = 'F'");
        obdobiStat(p, v, par);
        if (!p.par("vcetneneident").equals("A")) v.append(" AND COALESCE(f.kod_firmy, '') <> ''");
        return top(p, v.toString(), par);
    }

    /** Items of issued invoices: cmat, cenacel_rab_b, mnozstvi of the top pocet; with cmat that item's sums by customer and period. */
    static Odpoved topPolozky(Pozadavek p) throws SQLException {
        List<Object> par = new ArrayList<>();
        StringBuilder v = new StringBuilder(" FROM faktury_polozky l JOIN faktury f ON f.doklad = l.doklad WHERE f.druh = 'V'");
        obdobiStat(p, v, par);
        if (!p.par("cmat").isEmpty()) {
            a(v, par, "l.cmat = ?", p.par("cmat"));
            return top(p, "SELECT f.kod_firmy, f.datum_vystaveni AS datum, l.cenacel_rab_b AS castka" + v, par);
        }
        String sql = "SELECT l.cmat, SUM(l.cenacel_rab_b) AS cenacel_rab_b, SUM(l.mnozstvi) AS mnozstvi" + v
                + " GROUP BY l.cmat ORDER BY cenacel_rab_b DESC, l.cmat" + limit(p, par);
        return Odpoved.ok(p.tabulka(sql, par.toArray()));
    }

    // --- po splatnosti ---------------------------------------------------------------------

    /**
     * Unpaid invoices past due of skupina 40/50, stat and pocetdnupospl (comma lists of states and
     * buckets): dny, dluh per bucket; with firmy=1 kod_firmy, nazev_firmy, dluh from the largest.
     */
    static Odpoved poSplatnosti(Pozadavek p) throws SQLException {
        List<Object> par = new ArrayList<>(List.of(druh(p.par("skupina"))));
        StringBuilder sql = new StringBuilder("SELECT " + DNY + " AS dny, suma_s - uhrazeno AS dluh, kod_firmy, nazev_1r, stat "
                + "FROM faktury WHERE druh = ? AND suma_s > uhrazeno AND datum_splatnosti < CURRENT_DATE");
        seznam(sql, par, "stat", p.par("stat"));
        sql = new StringBuilder("FROM (" + sql + ") t WHERE 1 = 1");
        seznam(sql, par, "CAST(dny AS VARCHAR)", p.par("pocetdnupospl"));
        if (p.par("firmy").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT dny, SUM(dluh) AS dluh " + sql + " GROUP BY dny ORDER BY dny", par.toArray()));
        return Odpoved.ok(p.tabulka("SELECT kod_firmy, MAX(nazev_1r) AS nazev_firmy, SUM(dluh) AS dluh " + sql
                + " GROUP BY kod_firmy ORDER BY dluh DESC, kod_firmy", par.toArray()));
    }

    // --- objednávky došlé ------------------------------------------------------------------

    /**
     * obdobi M (datumod/datumdo yyyy-MM), R (yyyy) or T (yyyy-MM-dd), stat and status (comma
     * lists): per period (yyyy-MM, yyyy or ISO yyyy-ww) the orders' and the sales' sums without VAT,
     * the sales from the rows that /EMS/crm/realizaceprodeju lists (Crm.PRODEJ).
     */
    static Odpoved objednavkyDosle(Pozadavek p) throws SQLException {
        String o = p.par("obdobi"), od = p.par("datumod"), d = p.par("datumdo");
        LocalDate zacatek, konec;
        String klic;
        if (o.equals("R")) {
            zacatek = den(od + "-01-01");
            konec = den(d + "-01-01").plusYears(1);
            klic = "FORMATDATETIME(%s, 'yyyy')";
        } else if (o.equals("T")) {
            zacatek = den(od);
            konec = den(d).plusDays(1);
            klic = "CAST(ISO_YEAR(%1$s) AS VARCHAR) || '-' || LPAD(CAST(ISO_WEEK(%1$s) AS VARCHAR), 2, '0')";
        } else {
            zacatek = den(od + "-01");
            konec = den(d + "-01").plusMonths(1);
            klic = "FORMATDATETIME(%s, 'yyyy-MM')";
        }
        List<Object> par = new ArrayList<>(List.of(Date.valueOf(zacatek), Date.valueOf(konec)));
        StringBuilder sql = new StringBuilder("SELECT obdobi, SUM(castka_obj) AS castka_obj, SUM(castka_prod) AS castka_prod FROM (SELECT "
                + String.format(klic, "o.datum") + " AS obdobi, o.suma_b AS castka_obj, 0 AS castka_prod FROM SOBJDT o WHERE o.datum >= ? AND o.datum < ?");
        seznam(sql, par, "o.stat", p.par("stat"));
        seznam(sql, par, "o.status", p.par("status"));
        sql.append(" UNION ALL SELECT ").append(String.format(klic, "p.datum"))
                .append(", 0, r.cenacel_zakl_b").append(Crm.PRODEJ).append(" AND p.datum >= ? AND p.datum < ?");
        Collections.addAll(par, Date.valueOf(zacatek), Date.valueOf(konec));
        seznam(sql, par, "f.stat", p.par("stat"));
        return Odpoved.ok(p.tabulka(sql + ") t GROUP BY obdobi ORDER BY obdobi", par.toArray()));
    }

    /**
     * Open received orders (status O, not or partly covered) of kodfirmy and kodrady (comma list):
     * by state (obdobi 1 not covered, 2 partly covered, 3 before delivery) with their sums; with
     * firmy=1 the top pocet customers with castka_1..3; with obdobi (0 all) or obdobi=* the
     * orders themselves, obdobi=* taking every order of stat, status and datumod..datumdo.
     */
    static Odpoved nevykryteObjednavky(Pozadavek p) throws SQLException {
        boolean vse = p.par("obdobi").equals("*");
        List<Object> par = new ArrayList<>();
        StringBuilder sql = new StringBuilder(" FROM SOBJDT o WHERE " + (vse ? "1 = 1" : OTEVRENA));
        if (!p.par("kodfirmy").isEmpty()) a(sql, par, "o.kod_firmy = ?", p.par("kodfirmy"));
        seznam(sql, par, "o.kod_rady", p.par("kodrady"));
        if (!vse && p.par("obdobi").isEmpty()) {
            if (p.par("firmy").isEmpty())
                return Odpoved.ok(p.tabulka("SELECT " + STAV_OBJ + " AS obdobi, SUM(o.suma_b) AS castka" + sql + " GROUP BY obdobi ORDER BY obdobi", par.toArray()));
            String castky = "";
            for (int i = 1; i <= 3; i++) castky += ", SUM(CASE WHEN " + STAV_OBJ + " = " + i + " THEN o.suma_b ELSE 0 END) AS castka_" + i;
            return Odpoved.ok(p.tabulka("SELECT o.kod_firmy" + castky + sql + " GROUP BY o.kod_firmy ORDER BY SUM(o.suma_b) DESC, o.kod_firmy" + limit(p, par), par.toArray()));
        }
        if (vse) {
            seznam(sql, par, "o.stat", p.par("stat"));
            seznam(sql, par, "o.status", p.par("status"));
            if (!p.par("datumod").isEmpty()) a(sql, par, "o.datum >= ?", datum(p.par("datumod")));
            if (!p.par("datumdo").isEmpty()) a(sql, par, "o.datum <= ?", datum(p.par("datumdo")));
        } else if (!p.par("obdobi").equals("0")) {
            sql.append(" AND ").append(STAV_OBJ).append(" = ?");
            par.add(Integer.parseInt(p.par("obdobi")));
        }
        hledat(p, sql, par, "o.doklad", "o.nazev_1r", "o.objednav_externi", "o.popis");
        filtr(p, "SOBJDT", sql);
        return Odpoved.ok(p.tabulka("SELECT o.doklad, o.kod_firmy, o.datum, o.suma_b, o.suma_s, o.castka_mena, o.kod_meny, o.nazev_1r, o.objednav_externi, o.popis, "
                + "CASE WHEN " + OTEVRENA + " THEN " + STAV_OBJ + " ELSE 0 END AS obdobi" + sql + " ORDER BY o.datum, o.doklad", par.toArray()));
    }

    // --- kurzovní lístek -------------------------------------------------------------------

    /** The newest rate of each currency valid today; aktualni when it is valid from today. */
    static Odpoved kurzovniListek(Pozadavek p) throws SQLException {
        return Odpoved.ok(p.tabulka("SELECT k.kod_meny, m.nazev_meny, k.mnozstvi_kurz, k.kurz, k.datum_platnosti_od, k.datum_platnosti_od = CURRENT_DATE AS aktualni "
                + "FROM kurzy k JOIN meny m ON m.kod_meny = k.kod_meny WHERE k.datum_platnosti_od = (SELECT MAX(x.datum_platnosti_od) FROM kurzy x "
                + "WHERE x.kod_meny = k.kod_meny AND x.datum_platnosti_od <= CURRENT_DATE) ORDER BY k.kod_meny"));
    }
}
