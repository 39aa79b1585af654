// Stand-in for the ERP's EMS JSON server (not the real server): the CRM paths — opportunities with
// their categories, items, diary (and a new diary entry), costs, revenues and issued invoices, and
// the sales realisation (a pivot of sales by company and period, and lists of items, documents
// and lines). Each answer is computed with SQL from the seed's CRM tables.
package emsserver;

import java.sql.SQLException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static emsserver.Server.Pristup.PRIHLASENI;

final class Crm {
    private Crm() {}

    private static final String[] RIMSKE = {"i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix", "x", "xi", "xii"};

    static void registrovat(Map<String, Server.Cesta> c) {
        c.put("/EMS/crm/prilezitosti", new Server.Cesta(PRIHLASENI, Crm::prilezitosti));
        c.put("/EMS/crm/realizaceprodeju", new Server.Cesta(PRIHLASENI, Crm::realizaceProdeju));
    }

    // --- příležitosti ----------------------------------------------------------------------

    private static final String PRILEZITOST = "SELECT p.sys_klic, p.nazev, p.doklad, p.datum_zadani, p.datum_ukonceni, f.nazev_1r, f.ulice, f.mesto, "
            + "p.osoba, p.telefon, p.e_mail, p.suma_zakl, p.oceneni_mena, p.status, p.kod_barvy, p.kod_firmy, p.poznamka "
            + "FROM crm_prilezitosti p LEFT JOIN ffirmy f ON f.kod_firmy = p.kod_firmy";

    /** One path, the mode chosen by the parameter sent (the app sends one of them at a time). */
    static Odpoved prilezitosti(Pozadavek p) throws SQLException {
        if (p.par("ulozit").equals("1")) return ulozitDenik(p);
        if (!p.par("kod_urceni").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT kod, popis FROM ctypdpril WHERE kod_urceni = ? ORDER BY kod", p.par("kod_urceni")));
        if (!p.par("kategorie").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT sys_klic, kod_kategorie, popis FROM crm_kategorie WHERE prilezitost = ? ORDER BY kod_kategorie",
                    cislo(p.par("kategorie"))));
        if (!p.par("polozky").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT i.sys_klic, i.cmat, s.nazev, s.specifikace, i.mnozstvi, s.mj, i.cena_mena, i.kod_meny, i.datum_dodani, i.poradi AS id "
                    + "FROM crm_polozky i LEFT JOIN spolozky s ON s.cmat = i.cmat WHERE i.prilezitost = ? ORDER BY i.poradi", cislo(p.par("polozky"))));
        if (!p.par("denik").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT d.sys_klic, d.predmet, t.popis AS kod_popis, d.popis, d.okamzik, REGEXP_REPLACE(u.jmeno, ' .*', '') AS os_jmeno, "
                    + "REGEXP_REPLACE(u.jmeno, '^[^ ]* ?', '') AS os_prijmeni, t.kod_urceni "
                    + "FROM crm_denik d JOIN ctypdpril t ON t.kod = d.kod LEFT JOIN uzivatele u ON u.uzivatel = d.uzivatel "
                    + "WHERE d.prilezitost = ? ORDER BY d.okamzik DESC, d.sys_klic DESC", cislo(p.par("denik"))));
        if (!p.par("naklady").isEmpty()) return ucetni(p, "N", p.par("naklady"));
        if (!p.par("vynosy").isEmpty()) return ucetni(p, "V", p.par("vynosy"));
        if (!p.par("fakvydane").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT v.doklad, v.kod_firmy, v.cenacel_rab_b, v.datum, f.nazev_1r, v.cmat, s.nazev FROM crm_faktury v "
                    + "LEFT JOIN ffirmy f ON f.kod_firmy = v.kod_firmy LEFT JOIN spolozky s ON s.cmat = v.cmat WHERE v.zakazka = ? ORDER BY v.datum, v.doklad, v.radek",
                    p.par("fakvydane")));
        if (!p.par("sys_klic").isEmpty())
            return Odpoved.ok(p.tabulka(PRILEZITOST + " WHERE p.sys_klic = ?", cislo(p.par("sys_klic"))));
        return seznam(p);
    }

    /** hledat (name, document, company), filtr (a named CPRILT filter), firma, obdobiod/obdobido on the entry date. */
    private static Odpoved seznam(Pozadavek p) throws SQLException {
        List<Object> par = new ArrayList<>();
        StringBuilder sql = new StringBuilder(PRILEZITOST + " WHERE 1 = 1");
        if (!p.par("hledat").isEmpty()) {
            sql.append(" AND (UPPER(p.nazev) LIKE ? OR UPPER(p.doklad) LIKE ? OR UPPER(f.nazev_1r) LIKE ?)");
            String h = "%" + p.par("hledat").toUpperCase() + "%";
            Collections.addAll(par, h, h, h);
        }
        if (!p.par("filtr").isEmpty()) {
            Map<String, Object> f = p.radek("SELECT podminka FROM filtry WHERE UPPER(tabulka) = 'CPRILT' AND nazev = ?", p.par("filtr"));
            if (f == null) return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý filtr " + p.par("filtr"));
            sql.append(" AND (").append(f.get("podminka")).append(")");
        }
        if (!p.par("firma").isEmpty()) {
            sql.append(" AND p.kod_firmy = ?");
            par.add(p.par("firma"));
        }
        obdobi(sql, par, "p.datum_zadani", p.par("obdobiod"), p.par("obdobido"));
        return Odpoved.ok(p.tabulka(sql.append(" ORDER BY p.datum_zadani DESC, p.sys_klic DESC").toString(), par.toArray()));
    }

    /**
     * A new diary entry of an opportunity: sys_klic (the opportunity), kod_urceni (the entry type's
     * code from the type list), predmet, popis; written now, by the logged-in user.
     */
    private static Odpoved ulozitDenik(Pozadavek p) throws SQLException {
        long prilezitost = cislo(p.par("sys_klic"));
        if (p.radek("SELECT sys_klic FROM crm_prilezitosti WHERE sys_klic = ?", prilezitost) == null)
            return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámá příležitost " + p.par("sys_klic"));
        if (p.radek("SELECT kod FROM ctypdpril WHERE kod = ?", p.par("kod_urceni")) == null)
            return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý typ záznamu " + p.par("kod_urceni"));
        if (p.par("popis").isEmpty()) return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Chybí text záznamu");
        p.zmena("INSERT INTO crm_denik (prilezitost, kod, predmet, popis, okamzik, uzivatel) VALUES (?, ?, ?, ?, LOCALTIMESTAMP(0), ?)",
                prilezitost, p.par("kod_urceni"), p.par("predmet"), p.par("popis"), p.uzivatel());
        return Odpoved.ok(null);
    }

    /** Costs (N) or revenues (V) of one opportunity's document; "*" means all, narrowed by firma and period. */
    private static Odpoved ucetni(Pozadavek p, String druh, String zakazka) throws SQLException {
        List<Object> par = new ArrayList<>(List.of(druh));
        StringBuilder sql = new StringBuilder("SELECT doklad, radek, text, ucet_md, ucet_dal, typ_castky, castka, zaklad_dph, datum_ucetni "
                + "FROM crm_ucetni WHERE druh = ?");
        if (!zakazka.equals("*")) {
            sql.append(" AND zakazka = ?");
            par.add(zakazka);
        }
        if (!p.par("firma").isEmpty()) {
            sql.append(" AND kod_firmy = ?");
            par.add(p.par("firma"));
        }
        obdobi(sql, par, "datum_ucetni", p.par("obdobiod"), p.par("obdobido"));
        return Odpoved.ok(p.tabulka(sql.append(" ORDER BY datum_ucetni, doklad, radek").toString(), par.toArray()));
    }

    // --- realizace prodejů -----------------------------------------------------------------

    static final String PRODEJ = " FROM crm_prodejky p JOIN crm_prodejky_radky_v r ON r.doklad = p.doklad "
            + "JOIN ffirmy f ON f.kod_firmy = p.kod_firmy LEFT JOIN spolozky s ON s.cmat = r.cmat WHERE 1 = 1";

    /** prehled = vypocet (the pivot), celkovy (by item), prodejky_doklady or prodejky_radky. */
    static Odpoved realizaceProdeju(Pozadavek p) throws SQLException {
        List<Object> par = new ArrayList<>();
        StringBuilder kde = new StringBuilder();
        seznamHodnot(kde, par, "f.stat", p.par("stat"));
        seznamHodnot(kde, par, "s.skupina", p.par("druhovaskupina"));
        if (!p.par("firma").isEmpty()) {
            kde.append(" AND (f.kod_firmy = ? OR f.nazev_1r = ?)");
            Collections.addAll(par, p.par("firma"), p.par("firma"));
        }
        obdobi(kde, par, "p.datum", p.par("obdobiod"), p.par("obdobido"));
        switch (p.par("prehled")) {
            case "vypocet":
                return vypocet(p, kde, par);
            case "celkovy":
                return Odpoved.ok(p.tabulka("SELECT r.cmat, s.nazev, SUM(r.mnozstvi) AS mnozstvi, SUM(r.cenacel_zakl_s) AS cena_zakl_s, "
                        + "SUM(r.cenacel_zakl_b) AS cena_zakl_b, SUM(r.cena_mena) AS cena_mena, p.kod_meny" + PRODEJ + kde
                        + " GROUP BY r.cmat, s.nazev, p.kod_meny ORDER BY r.cmat, p.kod_meny", par.toArray()));
            case "prodejky_doklady":
                return Odpoved.ok(p.tabulka("SELECT p.doklad, p.zpusob_platby, p.datum, SUM(r.cenacel_zakl_b) AS suma_b, SUM(r.cenacel_zakl_s) AS suma_s, "
                        + "CASE WHEN p.kod_meny = 'CZK' THEN 0 ELSE SUM(r.cena_mena) END AS castka_mena, p.kod_meny, f.nazev_1r, p.prijemce, p.doklad_ucetni, p.popis"
                        + PRODEJ + kde + " GROUP BY p.doklad, p.zpusob_platby, p.datum, p.kod_meny, f.nazev_1r, p.prijemce, p.doklad_ucetni, p.popis"
                        + " ORDER BY p.datum, p.doklad", par.toArray()));
            case "prodejky_radky":
                return Odpoved.ok(p.tabulka("SELECT p.doklad, p.zpusob_platby, p.datum, SUM(r.cenacel_zakl_b) OVER (PARTITION BY p.doklad) AS suma_b, "
                        + "SUM(r.cenacel_zakl_s) OVER (PARTITION BY p.doklad) AS suma_s, "
                        + "CASE WHEN p.kod_meny = 'CZK' THEN 0 ELSE SUM(r.cena_mena) OVER (PARTITION BY p.doklad) END AS castka_mena, p.kod_meny, "
                        + "f.nazev_1r, p.prijemce, p.doklad_ucetni, p.popis, r.cmat, r.sklad, s.nazev, r.rabat_proc, r.datum_p, r.mnozstvi, s.mj, r.cenamj_b, "
                        + "r.cenacel_zakl_b, r.cenacel_zakl_s, r.cenacel_rab_b, r.sazba_dph" + PRODEJ + kde
                        + " ORDER BY p.datum, p.doklad, r.radek", par.toArray()));
            default:
                return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý přehled " + p.par("prehled"));
        }
    }

    /**
     * Sales without VAT by state and company (rows) and period (columns: months as "i_25" for
     * typobdobi M, years as "2025" for R), then celkem; radit is "column ASC|DESC, ...".
     */
    private static Odpoved vypocet(Pozadavek p, StringBuilder kde, List<Object> parKde) throws SQLException {
        boolean roky = p.par("typobdobi").equals("R");
        LocalDate od = zacatek(p.par("obdobiod")), doKonec = konec(p.par("obdobido"));
        if (od == null || doKonec == null) throw new IllegalArgumentException("obdobiod, obdobido");
        List<Object> par = new ArrayList<>();
        List<String> sloupce = new ArrayList<>(List.of("stat", "firma"));
        StringBuilder sql = new StringBuilder("SELECT f.stat AS \"stat\", f.nazev_1r AS \"firma\"");
        for (LocalDate d = roky ? od.withDayOfYear(1) : od.withDayOfMonth(1); d.isBefore(doKonec); d = roky ? d.plusYears(1) : d.plusMonths(1)) {
            String nazev = roky ? "" + d.getYear() : RIMSKE[d.getMonthValue() - 1] + "_" + String.format("%02d", d.getYear() % 100);
            sql.append(", SUM(CASE WHEN p.datum >= ? AND p.datum < ? THEN r.cenacel_zakl_b ELSE 0 END) AS \"").append(nazev).append('"');
            Collections.addAll(par, d, roky ? d.plusYears(1) : d.plusMonths(1));
            sloupce.add(nazev);
        }
        sloupce.add("celkem");
        sql.append(", SUM(r.cenacel_zakl_b) AS \"celkem\"").append(PRODEJ).append(kde).append(" GROUP BY f.stat, f.nazev_1r ORDER BY ");
        par.addAll(parKde);
        StringBuilder radit = new StringBuilder();
        for (String cast : p.par("radit").split(",")) {
            String[] s = cast.trim().toLowerCase(Locale.ROOT).split("\\s+");
            if (s[0].isEmpty()) continue;
            if (!sloupce.contains(s[0]) || (s.length > 1 && !s[1].matches("asc|desc")))
                throw new IllegalArgumentException("radit " + cast.trim());
            radit.append('"').append(s[0]).append("\" ").append(s.length > 1 ? s[1] : "asc").append(", ");
        }
        return Odpoved.ok(p.tabulka(sql.append(radit).append("\"stat\", \"firma\"").toString(), par.toArray()));
    }

    // --- pomocné ---------------------------------------------------------------------------

    /** A comma list (as the app's multi-choice fields write it) as "AND column IN (?, ...)". */
    private static void seznamHodnot(StringBuilder sql, List<Object> par, String sloupec, String hodnoty) {
        StringBuilder in = new StringBuilder();
        for (String h : hodnoty.split(","))
            if (!h.isBlank()) {
                in.append(in.length() == 0 ? "?" : ", ?");
                par.add(h.trim());
            }
        if (in.length() > 0) sql.append(" AND ").append(sloupec).append(" IN (").append(in).append(')');
    }

    /** Period bounds on a date column; each bound a year (2025), a month (2025-03) or a day (2025-03-14), or empty. */
    private static void obdobi(StringBuilder sql, List<Object> par, String sloupec, String od, String doKonce) {
        LocalDate z = zacatek(od), k = konec(doKonce);
        if (z != null) {
            sql.append(" AND ").append(sloupec).append(" >= ?");
            par.add(z);
        }
        if (k != null) {
            sql.append(" AND ").append(sloupec).append(" < ?");
            par.add(k);
        }
    }

    /** The first day of the period, or null for an empty value. */
    static LocalDate zacatek(String obdobi) {
        try {
            switch (obdobi.length()) {
                case 0: return null;
                case 4: return LocalDate.of(Integer.parseInt(obdobi), 1, 1);
                case 7: return YearMonth.parse(obdobi).atDay(1);
                default: return LocalDate.parse(obdobi.substring(0, 10));
            }
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("období " + obdobi);
        }
    }

    /** The day after the period, or null for an empty value. */
    static LocalDate konec(String obdobi) {
        LocalDate z = zacatek(obdobi);
        return z == null ? null : obdobi.length() == 4 ? z.plusYears(1) : obdobi.length() == 7 ? z.plusMonths(1) : z.plusDays(1);
    }

    private static long cislo(String klic) {
        try {
            return Long.parseLong(klic);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("klíč " + klic);
        }
    }
}
