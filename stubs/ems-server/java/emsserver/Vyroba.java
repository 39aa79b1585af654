// Stand-in for the ERP's EMS JSON server (not the real server): production — packaging and help
// requests, visual inspection, fixtures assigned to orders, the state of locations and the change
// of a form's location with its form requests and delivery notes. Each answer is read from the
// seed's tables with SQL; changes stay in the database.
package emsserver;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import static emsserver.Server.Pristup.PRIHLASENI;

final class Vyroba {
    private Vyroba() {}

    static void registrovat(Map<String, Server.Cesta> c) {
        c.put("/EMS/vyroba/pozadavky", new Server.Cesta(PRIHLASENI, Vyroba::pozadavky));
        c.put("/EMS/vyroba/vzhledkontrola", new Server.Cesta(PRIHLASENI, Vyroba::vzhledovaKontrola));
        c.put("/EMS/pripravek/priradit", new Server.Cesta(PRIHLASENI, Vyroba::priraditPripravek));
        c.put("/EMS/stavumisteni/info", new Server.Cesta(PRIHLASENI, Vyroba::stavUmisteni));
        c.put("/EMS/stavumisteni/zmena", new Server.Cesta(PRIHLASENI, Vyroba::zmenaUmisteni));
    }

    // --- požadavky -------------------------------------------------------------------------

    /**
     * pozadavek=obaly: the plant's packaging requests not yet delivered; with ulozit=1 the request
     * sys_klic moves to status V (from O) or D (from V). pozadavek=pomoc: help requests of typ.
     */
    static Odpoved pozadavky(Pozadavek p) throws SQLException {
        if (p.par("pozadavek").equals("pomoc"))
            return Odpoved.ok(p.tabulka("SELECT sys_klic, stroj, pomoc_typ, osoba, zakazka, operace, cas_start FROM vyr_pozadavky_pomoc "
                    + "WHERE CAST(pomoc_typ AS VARCHAR) = ? ORDER BY cas_start, sys_klic", p.par("typ")));
        if (!p.par("pozadavek").equals("obaly"))
            return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý druh požadavku");
        if (p.par("ulozit").equals("1")) {
            String status = p.par("status");
            if (p.zmena("UPDATE vyr_pozadavky_obaly SET status = ? WHERE CAST(sys_klic AS VARCHAR) = ? AND status = CASE ? WHEN 'V' THEN 'O' WHEN 'D' THEN 'V' END",
                    status, p.par("sys_klic"), status) == 0)
                return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Požadavek " + p.par("sys_klic") + " nelze převést do stavu " + status);
            return Odpoved.ok(p.tabulka("SELECT sys_klic, status FROM vyr_pozadavky_obaly WHERE CAST(sys_klic AS VARCHAR) = ?", p.par("sys_klic")));
        }
        return Odpoved.ok(p.tabulka("SELECT sys_klic, cmat, nazev, specifikace, zakmat, cislo_stroje, mnozstvi, mj, zavod, status "
                + "FROM vyr_pozadavky_obaly WHERE status <> 'D' AND (? = '' OR zavod = ?) ORDER BY sys_klic", p.par("zavod"), p.par("zavod")));
    }

    /** The machines watched from position pozice of the plant; without pozice the plant's first one. */
    static Odpoved vzhledovaKontrola(Pozadavek p) throws SQLException {
        return Odpoved.ok(p.tabulka("SELECT v.pozice, v.vypocet, v.stroj, v.poradi, s.nazev AS popis_stroje, v.zakazka, v.vyrobek, v.stroj_od, "
                + "v.pres_stroje, v.stroj_do, v.cas, v.cas_prichodu, v.vzhledova_kontrola_nasled, v.vzhledova_kontrola_nesplnena "
                + "FROM vyr_vzhled_kontrola v LEFT JOIN zstroje s ON s.stroj = v.stroj WHERE v.zavod = ? "
                + "AND v.pozice = COALESCE(NULLIF(?, ''), (SELECT MIN(pozice) FROM vyr_vzhled_kontrola WHERE zavod = ?)) ORDER BY v.poradi",
                p.par("zavod"), p.par("pozice"), p.par("zavod")));
    }

    /** zakazka, pripravek: the fixture is assigned to the order; info1 says "Přiřazeno" on success. */
    static Odpoved priraditPripravek(Pozadavek p) throws SQLException {
        Map<String, Object> z = p.radek("SELECT zakazka, nazev FROM vyr_zakazky WHERE UPPER(zakazka) = UPPER(?)", p.par("zakazka"));
        Map<String, Object> pr = p.radek("SELECT pripravek, nazev, zakazka FROM vyr_pripravky WHERE UPPER(pripravek) = UPPER(?)", p.par("pripravek"));
        if (z == null || pr == null)
            return Odpoved.ok(Json.mapa("info1", z == null ? "Zakázka nenalezena" : "Přípravek nenalezen",
                    "info2", z == null ? p.par("zakazka") : p.par("pripravek")));
        p.zmena("UPDATE vyr_pripravky SET zakazka = ? WHERE pripravek = ?", z.get("zakazka"), pr.get("pripravek"));
        return Odpoved.ok(Json.mapa("info1", "Přiřazeno: " + pr.get("pripravek") + " → " + z.get("zakazka"),
                "info2", pr.get("nazev") + "\n" + z.get("zakazka") + " - " + z.get("nazev")
                        + (pr.get("zakazka") == null || pr.get("zakazka").equals(z.get("zakazka")) ? "" : "\nPůvodně: " + pr.get("zakazka"))));
    }

    // --- umístění --------------------------------------------------------------------------

    /** Forms whose full code (prefix + kod) is the code, else all whose kod is the code. */
    private static List<Map<String, Object>> formy(Pozadavek p, String kod) throws SQLException {
        List<Map<String, Object>> f = p.radky("SELECT prefix, kod, popis, prefix || kod AS forma, umisteni FROM vyr_formy WHERE UPPER(prefix || kod) = UPPER(?)", kod);
        return f.isEmpty() ? p.radky("SELECT prefix, kod, popis, prefix || kod AS forma, umisteni FROM vyr_formy WHERE UPPER(kod) = UPPER(?) ORDER BY prefix", kod) : f;
    }

    private static Odpoved volbaFormy(Pozadavek p, String kod) throws SQLException {
        return Odpoved.kod(Odpoved.SEZNAM, "Vyberte formu", p.tabulka("SELECT prefix, kod, popis FROM vyr_formy WHERE UPPER(kod) = UPPER(?) ORDER BY prefix", kod));
    }

    private static final String OBSAH = "SELECT kod, cmat, popis, etiketa, zakmat, palety, pocet_palet, prijem, mnozstvi, mj, pocet FROM vyr_umisteni_obsah ";

    /**
     * hledat = a location (its content), a form (where it lies; status 10 with the forms when the
     * code without prefix fits several), or AUTO&lt;cmat&gt; (the locations of an item).
     */
    static Odpoved stavUmisteni(Pozadavek p) throws SQLException {
        String h = p.par("hledat");
        if (h.toUpperCase().startsWith("AUTO"))
            return Odpoved.ok(p.tabulka(OBSAH + "WHERE UPPER(cmat) = UPPER(?) ORDER BY kod", h.substring(4)));
        Map<String, Object> u = p.radek("SELECT kod, popis FROM vyr_umisteni WHERE UPPER(kod) = UPPER(?)", h);
        if (u != null) {
            Map<String, Object> t = p.tabulka(OBSAH + "WHERE kod = ? ORDER BY cmat", u.get("kod"));
            t.put("info1", "Umístění " + u.get("kod") + " - " + u.get("popis"));
            return Odpoved.ok(t);
        }
        List<Map<String, Object>> f = formy(p, h);
        if (f.size() > 1) return volbaFormy(p, h);
        if (f.isEmpty()) return Odpoved.ok(p.tabulka(OBSAH + "WHERE 1 = 0"));
        Map<String, Object> t = p.tabulka(OBSAH + "WHERE cmat = ?", f.get(0).get("forma"));
        t.put("info1", "Forma " + f.get(0).get("forma") + " - " + f.get(0).get("popis"));
        return Odpoved.ok(t);
    }

    private static Odpoved vysledek(String info1, String info2) {
        return Odpoved.ok(Json.mapa("info1", info1, "info2", info2));
    }

    /**
     * pozadavkyformy=1: the open requests for form barkod2. rezim_mazat=1: form barkod2 loses its
     * location. Otherwise form barkod2 moves to location barkod1 — unless it has open requests and
     * none is chosen ("Výběr požadavku"); for a chosen request idpozadvkuformy the form goes to the
     * request's location, once the user has said whether it is rigged ("Dotaz ustrojení"), the
     * request is closed and its delivery note is returned as rows.
     */
    static Odpoved zmenaUmisteni(Pozadavek p) throws SQLException {
        String kodFormy = p.par("barkod2");
        if (p.par("pozadavkyformy").equals("1"))
            return Odpoved.ok(p.tabulka("SELECT r.id, r.kod_formy, u.popis AS umisteni, r.datum_odeslani_plan, r.poznamka_odeslani, r.kod_zadavatele, "
                    + "r.kod_odberatele, r.duvod, r.poznamka, r.datum, r.kod_umisteni, r.priorita FROM vyr_pozadavky_formy r "
                    + "LEFT JOIN vyr_umisteni u ON u.kod = r.kod_umisteni WHERE UPPER(r.kod_formy) = UPPER(?) AND r.vyrizeno = 'N' ORDER BY r.id", kodFormy));
        List<Map<String, Object>> f = formy(p, kodFormy);
        if (f.size() > 1) return volbaFormy(p, kodFormy);
        if (f.isEmpty()) return vysledek("Forma nenalezena", kodFormy);
        String forma = (String) f.get(0).get("forma");
        Object puvodni = f.get(0).get("umisteni");
        if (p.par("rezim_mazat").equals("1")) {
            if (puvodni == null) return vysledek("Forma nemá umístění", forma);
            p.zmena("UPDATE vyr_formy SET umisteni = NULL WHERE prefix || kod = ?", forma);
            return vysledek("Umístění smazáno", "Forma " + forma + ", původní umístění " + puvodni);
        }
        Map<String, Object> r = null;
        if (p.par("idpozadvkuformy").isEmpty()) {
            if (p.radek("SELECT id FROM vyr_pozadavky_formy WHERE kod_formy = ? AND vyrizeno = 'N'", forma) != null)
                return vysledek("Výběr požadavku", "Forma " + forma + " má otevřené požadavky");
        } else {
            r = p.radek("SELECT id, kod_umisteni FROM vyr_pozadavky_formy WHERE CAST(id AS VARCHAR) = ? AND kod_formy = ? AND vyrizeno = 'N'",
                    p.par("idpozadvkuformy"), forma);
            if (r == null) return vysledek("Požadavek nenalezen", p.par("idpozadvkuformy"));
        }
        String cil = r != null && r.get("kod_umisteni") != null ? (String) r.get("kod_umisteni") : p.par("barkod1");
        Map<String, Object> u = p.radek("SELECT kod FROM vyr_umisteni WHERE UPPER(kod) = UPPER(?)", cil);
        if (u == null) return vysledek("Umístění nenalezeno", cil);
        if (r != null && p.par("ustrojena").isEmpty())
            return vysledek("Dotaz ustrojení", "Forma " + forma + " se odesílá");
        p.zmena("UPDATE vyr_formy SET umisteni = ? WHERE prefix || kod = ?", u.get("kod"), forma);
        String info2 = "Forma " + forma + ": " + (puvodni == null ? "" : puvodni + " → ") + u.get("kod");
        if (r == null) return vysledek("Změna provedena", info2);
        p.zmena("UPDATE vyr_pozadavky_formy SET vyrizeno = 'A' WHERE id = ?", r.get("id"));
        p.zmena("INSERT INTO vyr_dodaci_listy (id_pozadavku, datum, ustrojena, poznamka_pripravy) VALUES (?, LOCALTIMESTAMP, ?, ?)",
                r.get("id"), p.par("ustrojena"), p.par("ustrojenapoznamka"));
        Map<String, Object> t = p.tabulka("SELECT l.doklad, l.datum, r.poznamka_odeslani, r.duvod, "
                + "d.kod_firmy AS d_kod_firmy, d.nazev_1r AS d_nazev_1r, d.nazev_2r AS d_nazev_2r, d.ulice AS d_ulice, d.mesto AS d_mesto, d.psc AS d_psc, "
                + "d.stat AS d_stat, d.e_mail AS d_e_mail, d.telefon_1 AS d_telefon_1, d.telefon_2 AS d_telefon_2, "
                + "o.kod_firmy AS p_kod_firmy, o.nazev_1r AS p_nazev_1r, o.nazev_2r AS p_nazev_2r, o.ulice AS p_ulice, o.mesto AS p_mesto, o.psc AS p_psc, "
                + "o.stat AS p_stat, o.e_mail AS p_e_mail, o.telefon_1 AS p_telefon_1, o.telefon_2 AS p_telefon_2, "
                + "r.kod_formy, f.popis AS popis_formy, l.ustrojena, l.poznamka_pripravy, r.vcetne_vlast_temp_hadice, r.spec_upinani_formy, "
                + "r.mnozstvi, f.hmotnost, f.nasled_umisteni, f.umisteni, u.popis AS popis_umisteni "
                + "FROM vyr_dodaci_listy l JOIN vyr_pozadavky_formy r ON r.id = l.id_pozadavku JOIN vyr_formy f ON f.prefix || f.kod = r.kod_formy "
                + "JOIN vyr_umisteni u ON u.kod = f.umisteni LEFT JOIN vyr_firmy d ON d.kod_firmy = r.kod_dodavatele "
                + "LEFT JOIN vyr_firmy o ON o.kod_firmy = r.kod_odberatele WHERE l.id_pozadavku = ?", r.get("id"));
        t.put("info1", "Změna provedena");
        t.put("info2", info2);
        return Odpoved.ok(t);
    }
}
