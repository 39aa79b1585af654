// Stand-in for the ERP's EMS JSON server (not the real server): the paths every module rests on —
// device registration, login and session, rights, databases, /EMS/list/obecny, notifications,
// documents, version and app update. Each answer is read from the seed's tables with SQL.
package emsserver;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static emsserver.Server.Pristup.INVENTURA;
import static emsserver.Server.Pristup.PRIHLASENI;
import static emsserver.Server.Pristup.VOLNY;

final class Zaklad {
    private Zaklad() {}

    private static final SecureRandom NAHODA = new SecureRandom();

    static void registrovat(Map<String, Server.Cesta> c) {
        c.put("/EMS/devicereg", new Server.Cesta(VOLNY, Zaklad::registrace));
        c.put("/EMS/confirm", new Server.Cesta(VOLNY, Zaklad::potvrzeni));
        c.put("/EMS/devicechange", new Server.Cesta(VOLNY, Zaklad::zmenaZarizeni));
        c.put("/EMS/devicestatus", new Server.Cesta(VOLNY, Zaklad::stavZarizeni));
        c.put("/EMS/login", new Server.Cesta(VOLNY, Zaklad::prihlaseni));
        c.put("/EMS/logininfo", new Server.Cesta(PRIHLASENI, Zaklad::prihlaseniInfo));
        c.put("/EMS/logout", new Server.Cesta(VOLNY, Zaklad::odhlaseni));
        c.put("/EMS/version", new Server.Cesta(VOLNY, Zaklad::verze));
        c.put("/EMS/V1/acces/list", new Server.Cesta(PRIHLASENI, Zaklad::prava));
        c.put("/EMS/seznamdb", new Server.Cesta(VOLNY, Zaklad::seznamDb));
        c.put("/EMS/list/obecny", new Server.Cesta(PRIHLASENI, Zaklad::listObecny));
        c.put("/EMS/notifikace", new Server.Cesta(VOLNY, Zaklad::notifikace));
        c.put("/EMS/dokumenty", new Server.Cesta(VOLNY, Zaklad::dokumenty));
        c.put("/EMS/apk/aktualizace", new Server.Cesta(VOLNY, Zaklad::aktualizace));
    }

    // --- zařízení --------------------------------------------------------------------------

    /** name → a new device with data.ID and data.code; /EMS/confirm with that code confirms it. */
    static Odpoved registrace(Pozadavek p) throws SQLException {
        String nazev = p.par("name");
        if (nazev.isEmpty()) return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Chybí název zařízení");
        String id = UUID.randomUUID().toString().toUpperCase();
        String kod = String.format("%06d", NAHODA.nextInt(1_000_000));
        p.zmena("INSERT INTO zarizeni (id, nazev, kod_potvrzeni, potvrzeno) VALUES (?, ?, ?, 'N')", id, nazev, kod);
        return Odpoved.ok(Json.mapa("ID", id, "code", kod));
    }

    static Odpoved potvrzeni(Pozadavek p) throws SQLException {
        if (p.par("code").isEmpty()
                || p.zmena("UPDATE zarizeni SET potvrzeno = 'A', kod_potvrzeni = NULL WHERE kod_potvrzeni = ? AND potvrzeno = 'N'", p.par("code")) == 0)
            return Odpoved.chyba(Odpoved.NEZNAMY_KOD, "Neplatný potvrzovací kód");
        return Odpoved.ok(null);
    }

    static Odpoved zmenaZarizeni(Pozadavek p) throws SQLException {
        if (p.par("name").isEmpty()
                || p.zmena("UPDATE zarizeni SET nazev = ? WHERE id = ? AND potvrzeno = 'A'", p.par("name"), p.par("dvc")) == 0)
            return Odpoved.chyba(Odpoved.NEZNAME_ZARIZENI, "Neznámé zařízení");
        return Odpoved.ok(null);
    }

    static Odpoved stavZarizeni(Pozadavek p) throws SQLException {
        Map<String, Object> z = p.radek("SELECT id, nazev FROM zarizeni WHERE id = ? AND potvrzeno = 'A'", p.par("dvc"));
        return z == null ? Odpoved.chyba(Odpoved.NEZNAME_ZARIZENI, "Neznámé zařízení") : Odpoved.ok(z);
    }

    // --- přihlášení ------------------------------------------------------------------------

    /**
     * dvc, usr, psw (lower-case hex MD5 of the upper-cased password, "" for none), dbid. 825 when
     * the user has several databases and sent none, or sent one that is not theirs.
     */
    static Odpoved prihlaseni(Pozadavek p) throws SQLException {
        Server.Relace r = p.getRelace();
        if (r != null) {
            r.uzivatel = null;
            r.db = null;
            r.cekaNaDb = null;
        }
        String dvc = p.par("dvc");
        if (!p.zarizeniPotvrzene(dvc)) return Odpoved.chyba(Odpoved.NEZNAME_ZARIZENI, "Neznámé nebo nepotvrzené zařízení");
        Map<String, Object> u = p.radek("SELECT uzivatel FROM uzivatele WHERE LOWER(uzivatel) = LOWER(?) AND "
                + "(CASE WHEN heslo = '' THEN '' ELSE LOWER(RAWTOHEX(HASH('MD5', UPPER(heslo)))) END) = ?",
                p.par("usr"), p.par("psw").toLowerCase());
        if (u == null) return Odpoved.chyba(Odpoved.CHYBNE_PRIHLASENI, "Chybné jméno nebo heslo");
        String uzivatel = (String) u.get("uzivatel");
        List<String> db = new ArrayList<>();
        for (Map<String, Object> d : p.radky("SELECT db_id FROM uzivatele_db WHERE uzivatel = ? ORDER BY db_id", uzivatel))
            db.add((String) d.get("db_id"));
        if (db.isEmpty()) return Odpoved.chyba(Odpoved.ZADNA_DB, "Uživatel nemá přístup k žádné databázi");
        String dbid = p.par("dbid");
        r = p.relace(true);
        r.dvc = dvc;
        if (dbid.isEmpty() ? db.size() > 1 : !db.contains(dbid)) {
            r.cekaNaDb = uzivatel;
            return Odpoved.chyba(Odpoved.VYBER_DB, dbid.isEmpty() ? "Vyberte databázi" : "Databáze " + dbid + " není uživateli dostupná");
        }
        r.db = dbid.isEmpty() ? db.get(0) : dbid;
        r.uzivatel = uzivatel;
        return Odpoved.ok(Json.mapa("vyberdb", db.size() > 1, "db", r.db));
    }

    static Odpoved prihlaseniInfo(Pozadavek p) throws SQLException {
        return Odpoved.ok(p.tabulka("SELECT u.uzivatel, u.jmeno, u.zavod, d.id AS db, d.nazev AS db_nazev, z.id AS zarizeni, z.nazev AS zarizeni_nazev "
                + "FROM uzivatele u JOIN databaze d ON d.id = ? JOIN zarizeni z ON z.id = ? WHERE u.uzivatel = ?",
                p.db(), p.getRelace().dvc, p.uzivatel()));
    }

    /** Always 0: the app logs out also when it has no session (opening the login screen). */
    static Odpoved odhlaseni(Pozadavek p) {
        Server.Relace r = p.getRelace();
        if (r != null) {
            r.uzivatel = null;
            r.db = null;
            r.cekaNaDb = null;
        }
        return Odpoved.ok(null);
    }

    static Odpoved verze(Pozadavek p) throws SQLException {
        return Odpoved.ok(p.radek("SELECT server, major, minor, release, build, license FROM verze"));
    }

    /** data is the array itself: [{ID, visible, edit, insert, delete}] (JSONKlient.dotazPrava). */
    static Odpoved prava(Pozadavek p) throws SQLException {
        List<Object> pole = new ArrayList<>();
        for (Map<String, Object> r : p.radky("SELECT id_prava, zobrazit, upravit, zapsat, smazat FROM prava WHERE uzivatel = ? ORDER BY id_prava", p.uzivatel()))
            pole.add(Json.mapa("ID", r.get("id_prava"), "visible", r.get("zobrazit"), "edit", r.get("upravit"),
                    "insert", r.get("zapsat"), "delete", r.get("smazat")));
        return Odpoved.ok(pole);
    }

    /**
     * The databases of the logged-in user, of the user waiting after 825, or — for a known device
     * without a login (usr "*" or "inventura") — all of them; dbid narrows the list to one.
     */
    static Odpoved seznamDb(Pozadavek p) throws SQLException {
        String usr = p.par("usr"), dbid = p.par("dbid");
        Server.Relace r = p.getRelace();
        String uzivatel = p.prihlasen() ? p.uzivatel() : (r != null && r.cekaNaDb != null && r.cekaNaDb.equalsIgnoreCase(usr)) ? r.cekaNaDb : null;
        if (uzivatel == null && !((usr.equals("*") || usr.equals("inventura")) && p.zarizeniPotvrzene(p.par("dvc"))))
            return Odpoved.chyba(Odpoved.ODHLASEN, "Uživatel není přihlášen");
        List<Object> par = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT d.id, d.nazev, d.popis FROM databaze d WHERE 1 = 1");
        if (uzivatel != null) {
            sql.append(" AND d.id IN (SELECT db_id FROM uzivatele_db WHERE uzivatel = ?)");
            par.add(uzivatel);
        }
        if (!dbid.isEmpty()) {
            sql.append(" AND d.id = ?");
            par.add(dbid);
        }
        Map<String, Object> t = p.tabulka(sql.append(" ORDER BY d.id").toString(), par.toArray());
        if (!dbid.isEmpty() && ((List<?>) t.get("records")).isEmpty())
            return Odpoved.chyba(Odpoved.NEZNAMA_DB, "Neznámá databáze " + dbid);
        return Odpoved.ok(t);
    }

    // --- /EMS/list/obecny ------------------------------------------------------------------

    /** Four modes: uzivatel=1; filtr=<table>; tabulka+sloupec[+podminka, hledat]; modul+nazev. */
    static Odpoved listObecny(Pozadavek p) throws SQLException {
        if (!p.par("uzivatel").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT u.uzivatel, u.jmeno, u.zavod, z.nazev AS zavod_nazev "
                    + "FROM uzivatele u LEFT JOIN uzavod z ON z.zavod = u.zavod WHERE u.uzivatel = ?", p.uzivatel()));
        if (!p.par("filtr").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT nazev FROM filtry WHERE UPPER(tabulka) = UPPER(?) ORDER BY poradi, nazev", p.par("filtr")));
        if (!p.par("tabulka").isEmpty())
            return ciselnik(p);
        if (!p.par("modul").isEmpty())
            return Odpoved.ok(p.tabulka("SELECT nazev, hodnota FROM form_nastaveni WHERE modul = ? AND UPPER(formular) LIKE UPPER(?) ORDER BY nazev",
                    p.par("modul"), p.par("nazev").isEmpty() ? "%" : p.par("nazev")));
        return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý druh seznamu");
    }

    /**
     * Values of one column of a seed table (hodnota) with a description (popis, an expression
     * from table ciselniky, else empty). podminka is the app's own SQL fragment and is applied
     * as sent; the table and column must exist; hledat goes in as a parameter.
     */
    private static Odpoved ciselnik(Pozadavek p) throws SQLException {
        Map<String, Object> s = p.radek("SELECT table_name, column_name FROM information_schema.columns "
                + "WHERE table_schema = 'PUBLIC' AND table_name = UPPER(?) AND column_name = UPPER(?)", p.par("tabulka"), p.par("sloupec"));
        if (s == null)
            return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Neznámý číselník " + p.par("tabulka") + "." + p.par("sloupec"));
        Map<String, Object> c = p.radek("SELECT popis FROM ciselniky WHERE UPPER(tabulka) = ? AND UPPER(sloupec) = ?",
                s.get("table_name"), s.get("column_name"));
        String hodnota = "\"" + s.get("column_name") + "\"";
        String popis = c == null ? "''" : (String) c.get("popis");
        StringBuilder sql = new StringBuilder("SELECT DISTINCT " + hodnota + " AS hodnota, " + popis + " AS popis FROM \""
                + s.get("table_name") + "\" WHERE " + hodnota + " IS NOT NULL");
        if (!p.par("podminka").isEmpty())
            sql.append(" AND (").append(p.par("podminka")).append(")");
        List<Object> par = new ArrayList<>();
        if (!p.par("hledat").isEmpty()) {
            sql.append(" AND (UPPER(CAST(").append(hodnota).append(" AS VARCHAR)) LIKE ? OR UPPER(CAST(").append(popis).append(" AS VARCHAR)) LIKE ?)");
            String h = "%" + p.par("hledat").toUpperCase() + "%";
            Collections.addAll(par, h, h);
        }
        return Odpoved.ok(p.tabulka(sql.append(" ORDER BY 1").toString(), par.toArray()));
    }

    // --- notifikace, dokumenty, aplikace ---------------------------------------------------

    /**
     * id (comma list of types), user and db (the last of repeated ones; the app sends no dvc and
     * has no login here), 140zavod. Rows of view notifikace_v meant for that user and database
     * whose module right (id_prava) the user has.
     */
    static Odpoved notifikace(Pozadavek p) throws SQLException {
        String usr = p.par("user").isEmpty() ? p.uzivatel() : p.par("user");
        Map<String, Object> u = p.radek("SELECT uzivatel FROM uzivatele WHERE LOWER(uzivatel) = LOWER(?)", usr);
        if (u == null) return Odpoved.chyba(Odpoved.CHYBNE_PRIHLASENI, "Neznámý uživatel");
        Object uzivatel = u.get("uzivatel");
        String db = p.par("db");
        List<Object> par = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT n.id_typ, n.sys_klic, n.nazev, n.text_1, n.text_2, n.text_3, n.text_4, "
                + "n.hodnota_1, n.popis, n.datum_1 FROM notifikace_v n WHERE n.id_typ IN (");
        for (String t : p.par("id").split(","))
            if (!t.isBlank()) {
                sql.append(par.isEmpty() ? "?" : ", ?");
                par.add(Integer.parseInt(t.trim()));
            }
        if (par.isEmpty()) return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Chybí typy notifikací");
        sql.append(") AND (n.uzivatel IS NULL OR n.uzivatel = ?)"
                + " AND (n.db_id IS NULL OR n.db_id = ? OR (? = '' AND n.db_id IN (SELECT db_id FROM uzivatele_db WHERE uzivatel = ?)))"
                + " AND (n.id_prava IS NULL OR EXISTS (SELECT 1 FROM prava r WHERE r.uzivatel = ? AND r.id_prava = n.id_prava AND r.zobrazit = 'A'))");
        Collections.addAll(par, uzivatel, db, db, uzivatel, uzivatel);
        String zavody = p.par("140zavod");
        if (!zavody.isEmpty()) {
            sql.append(" AND (n.id_typ <> 140 OR n.zavod IN (");
            boolean prvni = true;
            for (String z : zavody.split(",")) {
                sql.append(prvni ? "?" : ", ?");
                prvni = false;
                par.add(z.trim());
            }
            sql.append("))");
        }
        return Odpoved.ok(p.tabulka(sql.append(" ORDER BY n.id_typ, n.sys_klic").toString(), par.toArray()));
    }

    /** aktualizace (agenda) + klic → the list; id → the file's raw bytes (403 without a login). */
    static Odpoved dokumenty(Pozadavek p) throws SQLException {
        if (!p.par("id").isEmpty()) {
            if (!p.prihlasen()) return Odpoved.http(403);
            Map<String, Object> d = p.radek("SELECT soubor FROM dokumenty WHERE CAST(id_dokumentu AS VARCHAR) = ?", p.par("id"));
            byte[] obsah = p.bajty("SELECT obsah FROM dokumenty WHERE CAST(id_dokumentu AS VARCHAR) = ?", p.par("id"));
            if (d == null || obsah == null) return Odpoved.http(404);
            String soubor = (String) d.get("soubor");
            return Odpoved.soubor(obsah, soubor.substring(Math.max(soubor.lastIndexOf('/'), soubor.lastIndexOf('\\')) + 1));
        }
        if (!p.prihlasen()) return Odpoved.chyba(Odpoved.ODHLASEN, "Uživatel není přihlášen");
        return Odpoved.ok(p.tabulka("SELECT id_dokumentu, titulek, popis, registrace, typ, soubor FROM dokumenty "
                + "WHERE UPPER(agenda) = UPPER(?) AND klic = ? ORDER BY registrace DESC, id_dokumentu", p.par("aktualizace"), p.par("klic")));
    }

    /** GET id, v: the newest build of that app in the seed when it is newer than v, else 304. */
    static Odpoved aktualizace(Pozadavek p) throws SQLException {
        String nejnovejsi = null;
        for (Map<String, Object> r : p.radky("SELECT verze FROM aplikace WHERE id = ? AND obsah IS NOT NULL", p.par("id"))) {
            String v = (String) r.get("verze");
            if (porovnatVerze(v, p.par("v")) > 0 && (nejnovejsi == null || porovnatVerze(v, nejnovejsi) > 0))
                nejnovejsi = v;
        }
        if (nejnovejsi == null) return Odpoved.http(304);
        Map<String, Object> r = p.radek("SELECT soubor FROM aplikace WHERE id = ? AND verze = ?", p.par("id"), nejnovejsi);
        return Odpoved.soubor(p.bajty("SELECT obsah FROM aplikace WHERE id = ? AND verze = ?", p.par("id"), nejnovejsi), (String) r.get("soubor"));
    }

    /** Compares dotted versions part by part as numbers ("1.10" > "1.9"); other characters split. */
    static int porovnatVerze(String a, String b) {
        String[] x = a.split("[^0-9]+"), y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long m = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long n = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (m != n) return Long.compare(m, n);
        }
        return 0;
    }
}
