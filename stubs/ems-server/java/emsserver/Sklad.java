// Stand-in for the ERP's EMS JSON server (not the real server): the stock paths — stock status
// and one stock item, its movements and sale prices, the product norm list and one norm as a
// tree. Each answer is read from the seed's tables (section "Sklad") with SQL.
package emsserver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static emsserver.Server.Pristup.PRIHLASENI;

final class Sklad {
    private Sklad() {}

    static final int BEZ_PRAVA = 403;
    private static final String PRAVO_SKLAD = "20000201";
    private static final String PRAVO_CENY = "20000202";

    static void registrovat(Map<String, Server.Cesta> c) {
        c.put("/EMS/sklad/stavzasob", new Server.Cesta(PRIHLASENI, Sklad::stavZasob));
        c.put("/EMS/sklad/pohyby", new Server.Cesta(PRIHLASENI, Sklad::pohyby));
        c.put("/EMS/sklad/prodejniceny", new Server.Cesta(PRIHLASENI, Sklad::prodejniCeny));
        c.put("/EMS/sklad/vyrobkovenormy", new Server.Cesta(PRIHLASENI, Sklad::vyrobkoveNormy));
        c.put("/EMS/sklad/normavyrobku", new Server.Cesta(PRIHLASENI, Sklad::normaVyrobku));
    }

    /** True when the logged-in user may see the module with that right code. */
    private static boolean pravo(Pozadavek p, String idPrava) throws SQLException {
        return p.radek("SELECT 1 FROM prava WHERE uzivatel = ? AND id_prava = ? AND zobrazit = 'A'", p.uzivatel(), idPrava) != null;
    }

    /**
     * The list conditions: hledat as LIKE on each of the columns (case-insensitive), vyrazeno
     * matched to its column, and filtr as the SQL condition of that named filter of the seed
     * (table filtry; an unknown name is a bad parameter).
     */
    private static void podminky(Pozadavek p, StringBuilder sql, List<Object> par, String vyrazeno, String tabulkaFiltru,
                                 String... hledat) throws SQLException {
        if (!p.par("hledat").isEmpty()) {
            String h = "%" + p.par("hledat").toUpperCase() + "%";
            sql.append(" AND (");
            for (int i = 0; i < hledat.length; i++) {
                sql.append(i == 0 ? "" : " OR ").append("UPPER(").append(hledat[i]).append(") LIKE ?");
                par.add(h);
            }
            sql.append(")");
        }
        if (!p.par("vyrazeno").isEmpty()) {
            sql.append(" AND ").append(vyrazeno).append(" = ?");
            par.add(p.par("vyrazeno"));
        }
        if (!p.par("filtr").isEmpty()) {
            Map<String, Object> f = p.radek("SELECT podminka FROM filtry WHERE tabulka = ? AND nazev = ?", tabulkaFiltru, p.par("filtr"));
            if (f == null) throw new IllegalArgumentException("Neznámý filtr " + p.par("filtr"));
            sql.append(" AND (").append(f.get("podminka")).append(")");
        }
    }

    /**
     * One item by sklad + cmat + zakmat (the detail), else the list: sklad (comma list), hledat,
     * filtr (SZASOBY), vyrazeno.
     */
    static Odpoved stavZasob(Pozadavek p) throws SQLException {
        if (!pravo(p, PRAVO_SKLAD)) return Odpoved.chyba(BEZ_PRAVA, "Nemáte právo ke skladu");
        StringBuilder sql = new StringBuilder("SELECT z.cmat, z.sklad, m.nazev, m.specifikace, z.zakmat, z.stav, m.mj, z.mnozstvi_disp, "
                + "z.vyrazeno, z.minimum, z.maximum FROM szasoby z JOIN materialy m ON m.cmat = z.cmat WHERE 1 = 1");
        List<Object> par = new ArrayList<>();
        if (!p.par("cmat").isEmpty()) {
            sql.append(" AND z.sklad = ? AND z.cmat = ? AND z.zakmat = ?");
            Collections.addAll(par, p.par("sklad"), p.par("cmat"), p.par("zakmat"));
        } else {
            if (!p.par("sklad").isEmpty()) {
                sql.append(" AND z.sklad IN (");
                for (String s : p.par("sklad").split(",")) {
                    sql.append(par.isEmpty() ? "?" : ", ?");
                    par.add(s.trim());
                }
                sql.append(")");
            }
            podminky(p, sql, par, "z.vyrazeno", "SZASOBY", "z.cmat", "m.nazev", "m.specifikace", "z.zakmat");
        }
        return Odpoved.ok(p.tabulka(sql.append(" ORDER BY z.sklad, z.cmat, z.zakmat").toString(), par.toArray()));
    }

    /** Movements of one item (sklad, cmat, zakmat), newest first, with the balance after each (mnoz_zust). */
    static Odpoved pohyby(Pozadavek p) throws SQLException {
        if (!pravo(p, PRAVO_SKLAD)) return Odpoved.chyba(BEZ_PRAVA, "Nemáte právo ke skladu");
        return Odpoved.ok(p.tabulka("SELECT p.doklad, p.doklad_rad, p.typ_dok, p.serio_cislo, p.zakazka, p.doklad_fak, p.zavod, p.stredisko, "
                + "p.mnozstvi, SUM(p.mnozstvi) OVER (ORDER BY p.datum, p.doklad, p.doklad_rad) AS mnoz_zust, p.oceneni, p.datum, m.mj "
                + "FROM skl_pohyby p JOIN materialy m ON m.cmat = p.cmat WHERE p.sklad = ? AND p.cmat = ? AND p.zakmat = ? "
                + "ORDER BY p.datum DESC, p.doklad DESC, p.doklad_rad DESC", p.par("sklad"), p.par("cmat"), p.par("zakmat")));
    }

    /** Sale prices of cmat (right 20000202); platnost A when today falls in the validity period. */
    static Odpoved prodejniCeny(Pozadavek p) throws SQLException {
        if (!pravo(p, PRAVO_CENY)) return Odpoved.chyba(BEZ_PRAVA, "Nemáte právo zobrazit prodejní ceny");
        return Odpoved.ok(p.tabulka("SELECT sys_klic, kod_ceny, kod_firmy, od_mnozstvi, max_vyse_slevy, cenamj_b, cenamj_s, mena, pocatek_platnosti, "
                + "CASE WHEN pocatek_platnosti <= CURRENT_DATE AND (konec_platnosti IS NULL OR konec_platnosti >= CURRENT_DATE) THEN 'A' ELSE 'N' END AS platnost "
                + "FROM prodejni_ceny WHERE cmat = ? ORDER BY kod_ceny, od_mnozstvi, pocatek_platnosti DESC", p.par("cmat")));
    }

    /** Products that have a norm: hledat, filtr (SNORMYT), vyrazeno (matched to vyrazena). */
    static Odpoved vyrobkoveNormy(Pozadavek p) throws SQLException {
        if (!pravo(p, PRAVO_SKLAD)) return Odpoved.chyba(BEZ_PRAVA, "Nemáte právo ke skladu");
        StringBuilder sql = new StringBuilder("SELECT m.cmat AS vyrobek, m.nazev, m.specifikace, m.skupina, m.vyrazena FROM materialy m "
                + "WHERE EXISTS (SELECT 1 FROM normy n WHERE n.vyrobek = m.cmat)");
        List<Object> par = new ArrayList<>();
        podminky(p, sql, par, "m.vyrazena", "SNORMYT", "m.cmat", "m.nazev", "m.specifikace");
        return Odpoved.ok(p.tabulka(sql.append(" ORDER BY m.cmat").toString(), par.toArray()));
    }

    /**
     * The norm of product cmat as rows of every level (level 1 = its own components, each row's
     * vyrobek is its parent), with the stores holding the component (sklady) and atribut_3.
     */
    static Odpoved normaVyrobku(Pozadavek p) throws SQLException {
        if (!pravo(p, PRAVO_SKLAD)) return Odpoved.chyba(BEZ_PRAVA, "Nemáte právo ke skladu");
        return Odpoved.ok(p.tabulka("WITH RECURSIVE strom (vyrobek, poradi, cmat, nazev, specifikace, atribut_3, uroven) AS ("
                + "SELECT vyrobek, poradi, cmat, nazev, specifikace, atribut_3, 1 FROM normy WHERE vyrobek = ? "
                + "UNION ALL SELECT n.vyrobek, n.poradi, n.cmat, n.nazev, n.specifikace, n.atribut_3, s.uroven + 1 "
                + "FROM normy n JOIN strom s ON n.vyrobek = s.cmat WHERE s.uroven < 20) "
                + "SELECT s.vyrobek, s.cmat, COALESCE(m.nazev, s.nazev) AS nazev, COALESCE(m.specifikace, s.specifikace) AS specifikace, "
                + "(SELECT LISTAGG(DISTINCT z.sklad, ', ') WITHIN GROUP (ORDER BY z.sklad) FROM szasoby z WHERE z.cmat = s.cmat AND z.stav > 0) AS sklady, "
                + "s.atribut_3, s.uroven AS \"level\" FROM strom s LEFT JOIN materialy m ON m.cmat = s.cmat "
                + "ORDER BY s.uroven, s.vyrobek, s.poradi", p.par("cmat")));
    }
}
