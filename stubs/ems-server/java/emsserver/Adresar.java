// Stand-in for the ERP's EMS JSON server (not the real server): the address book — firms with
// their detail tabs and contact persons (/EMS/adresar/firmy) — and the firm's offers, issue notes
// and receipts (/EMS/nabidky, /EMS/vydejky, /EMS/prijemky). Each answer is read from the seed's
// tables with SQL.
package emsserver;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static emsserver.Server.Pristup.PRIHLASENI;

final class Adresar {
    private Adresar() {}

    static void registrovat(Map<String, Server.Cesta> c) {
        c.put("/EMS/adresar/firmy", new Server.Cesta(PRIHLASENI, Adresar::firmy));
        c.put("/EMS/nabidky", new Server.Cesta(PRIHLASENI, p -> doklady(p, "NABIDKY",
                "SELECT n.doklad, n.datum_vystaveni, n.cena_celkem, n.cena_cel_s, n.castka_mena, n.kod_meny, f.nazev_1r, "
                        + "n.kontakt, f.ulice, f.mesto, n.status, n.kod_firmy FROM nabidky n JOIN ffirmy f ON f.kod_firmy = n.kod_firmy",
                "datum_vystaveni", "obdobiod", "obdobido")));
        // The app sends the period of issue notes and receipts as obdobiOd/obdobiDo.
        c.put("/EMS/vydejky", new Server.Cesta(PRIHLASENI, p -> doklady(p, "VYDEJKY",
                "SELECT v.doklad, v.datum, v.suma_b, v.suma_s, f.nazev_1r, f.ulice, f.mesto, v.kod_firmy "
                        + "FROM vydejky v JOIN ffirmy f ON f.kod_firmy = v.kod_firmy",
                "datum", "obdobiOd", "obdobiDo")));
        c.put("/EMS/prijemky", new Server.Cesta(PRIHLASENI, p -> doklady(p, "PRIJEMKY",
                "SELECT r.doklad, r.datum, r.suma, r.suma_mena, r.kod_meny, f.nazev_1r, f.ulice, f.mesto, r.kod_firmy "
                        + "FROM prijemky r JOIN ffirmy f ON f.kod_firmy = r.kod_firmy",
                "datum", "obdobiOd", "obdobiDo")));
    }

    /**
     * akce (bankucty, pobocky, skupiny, osoby, kategorie, dealslevy) + kodfirmy → that tab of one
     * firm; idosoby → one contact person; kodfirmy → the firm's detail; else the list by hledat,
     * filtr (a named filter of FFIRMY) and osobnicislo (the firm's sales representative).
     */
    static Odpoved firmy(Pozadavek p) throws SQLException {
        String akce = p.par("akce"), kod = p.par("kodfirmy");
        if (!akce.isEmpty()) {
            String sql;
            switch (akce) {
                case "bankucty":
                    sql = "SELECT kod_firmy, poradi, bank_ucet, bank_kod, iban, nazev, bank_pobocka FROM ffirmy_bankucty WHERE kod_firmy = ? ORDER BY poradi";
                    break;
                case "pobocky":
                    sql = "SELECT kod_firmy, kod_pobocky, nazev_1r, ulice, mesto, kontakt, telefon_1, telefon_2, e_mail, region, vyrazena "
                            + "FROM ffirmy_pobocky WHERE kod_firmy = ? ORDER BY kod_pobocky";
                    break;
                case "skupiny":
                    sql = "SELECT s.kod_firmy, s.skupina, k.nazev, s.kod_pobocky FROM ffirmy_skupiny s JOIN skupiny_firem k ON k.skupina = s.skupina "
                            + "WHERE s.kod_firmy = ? ORDER BY s.skupina";
                    break;
                case "osoby":
                    sql = "SELECT " + OSOBA + " FROM ffirmy_osoby WHERE kod_firmy = ? ORDER BY prijmeni, jmeno";
                    break;
                case "kategorie":
                    sql = "SELECT kod_firmy, kategorie_dod, datum_kateg FROM ffirmy_kategorie WHERE kod_firmy = ? ORDER BY datum_kateg DESC";
                    break;
                case "dealslevy":
                    sql = "SELECT d.kod_firmy, d.cenova_skupina, d.typ_skupiny, d.kod_dealera, d.od_mnozstvi, c.nazev, d.procento "
                            + "FROM ffirmy_dealslevy d JOIN cenove_skupiny c ON c.cenova_skupina = d.cenova_skupina "
                            + "WHERE d.kod_firmy = ? ORDER BY d.cenova_skupina, d.kod_dealera, d.od_mnozstvi";
                    break;
                default:
                    return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámá akce " + akce);
            }
            return Odpoved.ok(p.tabulka(sql, kod));
        }
        if (!p.par("idosoby").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT " + OSOBA + " FROM ffirmy_osoby WHERE CAST(id_osoby AS VARCHAR) = ?", p.par("idosoby")));
        if (!kod.isEmpty())
            return Odpoved.ok(p.tabulka("SELECT kod_firmy, nazev_1r, ico, dic, ulice, mesto, stat, kontakt, telefon_1, e_mail, vyrazena, "
                    + "creditc_status, kod_ceny, kod_dealera, kod_dokl_slevy, fakt_konec_mesice, zakaz_vyst_faktur, smer_prodeje, "
                    + "priorita_vsm, isir_status, platce_poplatku, poznamka FROM ffirmy WHERE kod_firmy = ?", kod));
        List<Object> par = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT kod_firmy, nazev_1r, ico, dic, ulice, mesto, kontakt, telefon_1, e_mail, vyrazena, "
                + "creditc_status FROM ffirmy WHERE 1 = 1");
        if (!p.par("osobnicislo").isEmpty()) {
            sql.append(" AND osobni_cislo = ?");
            par.add(p.par("osobnicislo"));
        }
        if (!p.par("hledat").isEmpty()) {
            sql.append(" AND (UPPER(kod_firmy) LIKE ? OR UPPER(nazev_1r) LIKE ? OR ico LIKE ? OR UPPER(mesto) LIKE ?)");
            String h = "%" + p.par("hledat").toUpperCase() + "%";
            Collections.addAll(par, h, h, h, h);
        }
        if (!filtr(p, "FFIRMY", sql))
            return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý filtr " + p.par("filtr"));
        return Odpoved.ok(p.tabulka(sql.append(" ORDER BY kod_firmy").toString(), par.toArray()));
    }

    private static final String OSOBA = "id_osoby, kod_firmy, titul, jmeno, prijmeni, funkce, ulice, mesto, stat, telefon_1, telefon_2, "
            + "e_mail, kod_pobocky, poznamka";

    /**
     * Documents of one firm (kodfirmy) in the period [od, do] of the date column (either end may be
     * empty), found by hledat in the number or the firm's name and narrowed by a named filter of
     * the agenda.
     */
    private static Odpoved doklady(Pozadavek p, String agenda, String vyber, String datum, String od, String po) throws SQLException {
        List<Object> par = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT * FROM (" + vyber + ") d WHERE kod_firmy = ?");
        par.add(p.par("kodfirmy"));
        if (!p.par(od).isEmpty()) {
            sql.append(" AND ").append(datum).append(" >= CAST(? AS DATE)");
            par.add(p.par(od));
        }
        if (!p.par(po).isEmpty()) {
            sql.append(" AND ").append(datum).append(" <= CAST(? AS DATE)");
            par.add(p.par(po));
        }
        if (!p.par("hledat").isEmpty()) {
            sql.append(" AND (UPPER(doklad) LIKE ? OR UPPER(nazev_1r) LIKE ?)");
            String h = "%" + p.par("hledat").toUpperCase() + "%";
            Collections.addAll(par, h, h);
        }
        if (!filtr(p, agenda, sql))
            return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý filtr " + p.par("filtr"));
        return Odpoved.ok(p.tabulka(sql.append(" ORDER BY ").append(datum).append(" DESC, doklad").toString(), par.toArray()));
    }

    /** Appends the condition of the named filter (table filtry) of that table; false when unknown. */
    private static boolean filtr(Pozadavek p, String tabulka, StringBuilder sql) throws SQLException {
        if (p.par("filtr").isEmpty()) return true;
        Map<String, Object> f = p.radek("SELECT podminka FROM filtry WHERE UPPER(tabulka) = ? AND nazev = ?", tabulka, p.par("filtr"));
        if (f == null) return false;
        sql.append(" AND (").append(f.get("podminka")).append(")");
        return true;
    }
}
