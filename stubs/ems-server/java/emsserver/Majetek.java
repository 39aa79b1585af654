// Stand-in for the ERP's EMS JSON server (not the real server): the asset inventory. The assets
// and workplaces of the session's database (without a login, of the dbid a confirmed device sends
// as user "inventura"), and the upload of the counts, which the server then holds.
package emsserver;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import static emsserver.Server.Pristup.INVENTURA;

final class Majetek {
    private Majetek() {}

    static void registrovat(Map<String, Server.Cesta> c) {
        c.put("/EMS/majetekinventura", new Server.Cesta(INVENTURA, Majetek::inventura));
    }

    /** aktualizace=MAJETEK|PRACOVISTE downloads (the start date in ISO form, as the app parses it); data=<items><item>… uploads the counts. */
    static Odpoved inventura(Pozadavek p) throws Exception {
        String db = p.db();
        if (db == null || db.isEmpty())
            return Odpoved.chyba(Odpoved.VYBER_DB, "Vyberte databázi");
        if (p.par("aktualizace").equalsIgnoreCase("MAJETEK"))
            return Odpoved.ok(p.tabulka("SELECT m.typ, m.inv_cislo, m.nazev, m.carovy_kod, m.pracoviste, m.odpovedna_osoba, m.puv_stav, "
                    + "m.pocet_inv, m.nove_pracoviste, FORMATDATETIME(z.datum_zahajeni, 'yyyy-MM-dd''T''HH:mm:ss') AS datum_zahajeni, "
                    + "z.typ_zahajeni FROM inv_majetek m "
                    + "LEFT JOIN inv_zahajeni z ON z.db_id = m.db_id WHERE m.db_id = ? ORDER BY m.typ, m.inv_cislo", db));
        if (p.par("aktualizace").equalsIgnoreCase("PRACOVISTE"))
            return Odpoved.ok(p.tabulka("SELECT pracoviste, nazev, identifikace FROM inv_pracoviste WHERE db_id = ? ORDER BY pracoviste", db));
        if (p.par("data").isEmpty())
            return Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Chybí aktualizace nebo data");
        NodeList polozky = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(p.par("data").getBytes(StandardCharsets.UTF_8))).getElementsByTagName("item");
        int ulozeno = 0;
        for (int i = 0; i < polozky.getLength(); i++) {
            Element e = (Element) polozky.item(i);
            ulozeno += p.zmena("UPDATE inv_majetek SET pocet_inv = ?, nove_pracoviste = ? WHERE db_id = ? AND typ = ? AND inv_cislo = ?",
                    Integer.parseInt(prvek(e, "stav").isEmpty() ? "0" : prvek(e, "stav")), prvek(e, "nove_pracoviste"), db,
                    prvek(e, "typ"), Integer.parseInt(prvek(e, "inv_cislo")));
        }
        return Odpoved.ok(Json.mapa("info1", "Uloženo položek: " + ulozeno));
    }

    private static String prvek(Element e, String nazev) {
        NodeList n = e.getElementsByTagName(nazev);
        return n.getLength() == 0 ? "" : n.item(0).getTextContent().trim();
    }
}
