/*
 * Turns server responses about workers, their roles, OOPP items, OOPP requests and drawer stock
 * into RecyclerAdapter.DataModel rows for list screens. Most lists come in pairs: a query method
 * puts parameters on a Uri.Builder and sends them through QExt.query to an /EMS endpoint,
 * returning the raw SQLRes, and a mapper of the same name walks that SQLRes row by row, filling
 * one DataModel per row with an id, a title, an HTML description and extra text, number, colour
 * and icon slots. Every mapper handles failure the same way: when res.isOk() is false and
 * res.isUserLoggedOut() is true it calls navigace.odhlaseni(), and any exception is printed and
 * swallowed. Callers therefore always get a list back, which may be empty or only partly filled.
 * Only listPracovnici queries and maps in a single call.
 */
package com.example.entrymobile.HJ;
import android.content.Context;
import android.net.Uri;
import androidx.core.content.ContextCompat;

import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.List;

public class Entry {
    /**
     * Source for colour and resource lookups in the mappers; it must be non-null before any mapper
     * that colours rows runs, because ContextCompat.getColor and getResources are called on it.
     */
    private Context context = null;
    /**
     * Every query in this class goes through this object, so it must be set before any query
     * method or listPracovnici is called.
     */
    private SQL QExt = null;

    /**
     * Receives odhlaseni() from every mapper when a failed result reports that the user is logged
     * out.
     */
    public final Navigace navigace;



    /**
     * Sends hledat and filtr to /EMS/pracovnici and maps each worker row in the same call, so the
     * caller never sees the SQLRes.
     */
    public List<RecyclerAdapter.DataModel> listPracovnici(String hledat, String filtr) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {
            // The query runs inside the try, so an exception from QExt.query ends up in the catch
            // below and yields an empty list. In the separate query methods further down it
            // reaches the caller instead.
            SQLRes res = QExt.query("/EMS/pracovnici",
                    new Uri.Builder()
                            .appendQueryParameter("hledat", hledat)
                            .appendQueryParameter("filtr", filtr));

            if (res.isOk()) {

                // Each next() moves to the following row; the loop ends when next() returns false,
                // leaving res at its end.
                while (res.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                    // The personal number becomes the row id; a missing column gives an empty id
                    // rather than null.
                    dataModel.setId(res.getNameStr("osobni_cislo", ""));

                    // Title is surname, a space, then first name; with both columns missing the
                    // title is a single space.
                    dataModel.setNazev(res.getNameStr("prijmeni", "") + " " +
                            res.getNameStr("jmeno", ""));

                    // Description is HTML assembled from FC.ifText pieces, each given a column
                    // value with the label markup around it. From the second piece on, the
                    // separators ", " and "<br>" sit inside the prefixes, so they travel with
                    // their own value.
                    dataModel.setPopis(FC.ifText(res.getNameStr("osobni_cislo", ""),
                            getString(R.string.popis_osobni_cislo) + ":&nbsp;", "") +
                            FC.ifText(res.getNameStr("zavod", ""),
                                    ", " + getString(R.string.popis_zavod) +
                                            ":&nbsp;", "") +
                            FC.ifText(res.getNameStr("stredisko", ""),
                                    ", " + getString(R.string.popis_stredisko) +
                                            ":&nbsp;", "") +
                            FC.ifText(res.getNameStr("oddeleni", ""),
                                    ", " + getString(R.string.popis_stredisko) +
                                            ":&nbsp;", "") +
                            FC.ifText(res.getNameStr("telefon", ""),
                                    "<br>telefon: <b>","</b>") +
                            FC.ifText(res.getNameStr("email", ""),
                                    "<br>e-mail: <b>","</b>")
                    );

                    String text;
                    int barva;

                    // A finished worker gets the ukonceno label and the status1 colour; an active
                    // worker gets empty text and status3.
                    if (res.getNameBoolean("ukonceno")) {
                        text = getString(R.string.popis_ukonceno);
                        barva = R.color.status1;
                    } else {
                        text = "";
                        barva = R.color.status3;
                    }

                    // barva holds a colour resource id, which is resolved through context to an
                    // actual colour int before being stored.
                    dataModel.setBarva_znacka_1(
                            ContextCompat.getColor(context, barva));
                    dataModel.setText_1(text);

                    // A missing typ_zaznamu defaults to "O", which falls to the default icon. Only
                    // "K" and "S" select other drawables.
                    switch (res.getNameStr("typ_zaznamu","O")) {
                        case "K":
                            dataModel.setImage_1(R.drawable.ic_schuzka);
                            break;
                        case "S":
                            dataModel.setImage_1(R.drawable.ic_suplik);
                            break;
                        default:
                            dataModel.setImage_1(R.drawable.ic_uzivatel_24dp);
                            break;
                    }

                    dataModelList.add(dataModel);
                }
            } else {
                // A failed result that is not a logout is dropped silently, and the empty list is
                // returned.
                if (res.isUserLoggedOut())
                    navigace.odhlaseni();
            }

        } catch (Exception e) {

            // Any rows added before the exception stay in the list, so the caller can receive a
            // partial result.
            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Requests the roles of one worker with akce=role. There is no try here, so an exception from
     * the query reaches the caller.
     */
    public SQLRes listPracovniciRole(String osobniCislo) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "role")
                        .appendQueryParameter("osobnicislo", osobniCislo));
    }

    /**
     * A null res is tolerated and gives an empty list; failures are handled as in listPracovnici.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciRole(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        // The id joins personal number and role code with a hyphen, for example
                        // "123" and "ADM" give "123-ADM". This keeps ids distinct when the result
                        // holds rows of several workers.
                        dataModel.setId(res.getNameStr("osobni_cislo", "")
                                + "-"
                                + res.getNameStr("kod_role", ""));

                        dataModel.setNazev(res.getNameStr("popis_role", ""));

                        // Only the role code appears in the description, labelled with
                        // popis_kod_role.
                        dataModel.setPopis(FC.ifText(res.getNameStr("kod_role", ""),
                                getString(R.string.popis_kod_role) + ":&nbsp;", ""));

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Catalogue request (akce=katalog) for one worker, filtered by hledat.
     */
    public SQLRes listPracovniciKatalog(String osobniCislo, String hledat) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "katalog")
                        .appendQueryParameter("osobnicislo", osobniCislo)
                        .appendQueryParameter("hledat", hledat));
    }

    /**
     * Maps catalogue rows. Items are keyed by cmat, and the row is put in group RM or OOPP
     * according to its rezijni_material flag.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciKatalog(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(res.getNameStr("cmat", ""));

                        dataModel.setNazev(res.getNameStr("nazev", ""));

                        // The entitlement type, defaulting to "J", is passed through
                        // pracovniciTypNarokuPreklad with true and always shown in bold. A line
                        // break then comes before specification, group and, when the boolean is
                        // set, the rezijni_material label.
                        dataModel.setPopis(
                                FC.ifText(res.getNameStr("cmat", ""),
                                        getString(R.string.popis_polozka) + ":&nbsp;<b>", "</b>") +
                                        ", " +
                                        "<b>" +
                                        pracovniciTypNarokuPreklad(res.getNameStr("typ_naroku", "J"), true) +
                                        "</b><br>" +
                                        FC.ifText(res.getNameStr("specifikace", ""),
                                                getString(R.string.popis_specifikace) + ":&nbsp;", ", ") +
                                        FC.ifText(res.getNameStr("skupina", ""),
                                                getString(R.string.popis_skupina) + ":&nbsp;", "") +
                                        FC.ifText(res.getNameBoolean("rezijni_material"),
                                                getString(R.string.popis_rezijni_material), "<br><b>","</b> ")

                        );

                        // A fixed "K" in text_1 tells these rows apart from
                        // listPracovniciCiselnikOOPP rows, which carry "O".
                        dataModel.setText_1("K");

                        dataModel.setText_2(res.getNameStr("mj", ""));

                        // zapujceni is kept as its raw string, and a missing column gives "N".
                        dataModel.setText_3(res.getNameStr("zapujceni", "N"));

                        // text_7 keeps the raw rezijni_material string (default "N") so the group
                        // decision below can read it back from the model.
                        dataModel.setText_7(res.getNameStr("rezijni_material", "N"));

                        dataModel.setText_4(res.getNameStr("typ_velikosti", ""));

                        dataModel.setText_5(res.getNameStr("velikost", ""));

                        // kod holds the raw entitlement type, with "J" as the default, matching
                        // the value translated in the description.
                        dataModel.setKod(res.getNameStr("typ_naroku", "J"));

                        // Only the exact string "A" selects group RM. "N", an empty string or any
                        // other value selects OOPP.
                        if (dataModel.getText_7().equals("A"))
                            dataModel.setIdSkupiny("RM");
                        else
                            dataModel.setIdSkupiny("OOPP");

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Codebook request (akce=ciselnikoopp) filtered only by hledat, with no worker number.
     */
    public SQLRes listPracovniciCiselnikOOPP(String hledat) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "ciselnikoopp")
                        .appendQueryParameter("hledat", hledat));
    }

    /**
     * Maps codebook rows keyed by kod_oopp. It follows the catalogue mapper, but without velikost
     * and with the actual price added.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciCiselnikOOPP(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(res.getNameStr("kod_oopp", ""));

                        dataModel.setNazev(res.getNameStr("nazev", ""));

                        // Unlike the catalogue, the size-type line here carries its own "<br>" in
                        // the prefix, so nothing follows the bold entitlement type when
                        // typ_velikosti is missing.
                        dataModel.setPopis(
                                FC.ifText(res.getNameStr("kod_oopp", ""),
                                        getString(R.string.popis_polozka) + ":&nbsp;<b>", "</b>") +
                                        ", " +
                                        "<b>" +
                                        pracovniciTypNarokuPreklad(res.getNameStr("typ_naroku", "J"), true) +
                                        "</b>" +
                                        FC.ifText(res.getNameStr("typ_velikosti", ""),
                                                "<br>" + getString(R.string.popis_typ_velikosti) + ":&nbsp;", "") +
                                        FC.ifText(res.getNameBoolean("rezijni_material"),
                                                getString(R.string.popis_rezijni_material), "<br><b>","</b> ")
                        );

                        dataModel.setText_1("O");

                        dataModel.setText_2(res.getNameStr("mj", ""));

                        dataModel.setText_3(res.getNameStr("zapujceni", "N"));

                        dataModel.setText_7(res.getNameStr("rezijni_material", "N"));

                        dataModel.setText_4(res.getNameStr("typ_velikosti", ""));

                        dataModel.setKod(res.getNameStr("typ_naroku", ""));

                        // hodnota_3 carries cena_skut as a Numeric, so the caller can compute with
                        // it.
                        dataModel.setHodnota_3(res.getNameNumeric("cena_skut"));

                        // Same rule as the catalogue: "A" gives RM, anything else gives OOPP.
                        if (dataModel.getText_7().equals("A"))
                            dataModel.setIdSkupiny("RM");
                        else
                            dataModel.setIdSkupiny("OOPP");

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Request-list query (akce=pozadavkyoopp) for one worker, filtered by hledat.
     */
    public SQLRes listPracovniciPozadavkyOOPP(String osobniCislo, String hledat) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "pozadavkyoopp")
                        .appendQueryParameter("osobnicislo", osobniCislo)
                        .appendQueryParameter("hledat", hledat));
    }

    /**
     * Maps request rows keyed by polozka. Unlike the catalogue and codebook mappers, no group id
     * is set here.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciPozadavkyOOPP(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(res.getNameStr("polozka", ""));

                        dataModel.setNazev(res.getNameStr("nazev", ""));

                        dataModel.setPopis(
                                FC.ifText(res.getNameStr("polozka", ""),
                                        getString(R.string.popis_polozka) + ":&nbsp;<b>", "</b>") +
                                        ", " +
                                        "<b>" +
                                        pracovniciTypNarokuPreklad(res.getNameStr("typ_naroku", "J"), true) +
                                        "</b>" +
                                        FC.ifText(res.getNameStr("typ_velikosti", ""),
                                                "<br>" + getString(R.string.popis_typ_velikosti) + ":&nbsp;", "")
                        );

                        // text_1 carries the agenda column as it arrives, rather than a fixed
                        // marker.
                        dataModel.setText_1(res.getNameStr("agenda", ""));

                        // The requested count goes into hodnota_1 as a Numeric.
                        dataModel.setHodnota_1(res.getNameNumeric("pocet"));

                        dataModel.setText_2(res.getNameStr("mj", ""));

                        dataModel.setText_3(res.getNameStr("zapujceni", "N"));

                        dataModel.setText_7(res.getNameStr("rezijni_material", "N"));

                        dataModel.setText_4(res.getNameStr("typ_velikosti", ""));

                        // text_8 keeps id_pozadavku, because the row id here is the item code
                        // rather than the request id.
                        dataModel.setText_8(res.getNameStr("id_pozadavku", ""));

                        dataModel.setKod(res.getNameStr("typ_naroku", ""));

                        dataModel.setHodnota_3(res.getNameNumeric("cena_skut"));

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Selection query (akce=vyberoopp). All six arguments are sent as query parameters unchanged.
     */
    public SQLRes listPracovniciVyberOOPP(String osobniCislo, String typVyberu,
                                          String typNaroku, String zapujceni, String zapujceniNe,
                                          String datExpirace) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "vyberoopp")
                        .appendQueryParameter("osobnicislo", osobniCislo)
                        .appendQueryParameter("typvyberu", typVyberu)
                        .appendQueryParameter("typnaroku", typNaroku)
                        .appendQueryParameter("zapujceni", zapujceni)
                        .appendQueryParameter("zapujcenine", zapujceniNe)
                        .appendQueryParameter("datexpirace", datExpirace));
    }

    /**
     * Maps selection rows. It fills the widest set of slots: text_1 to text_7 except text_3's
     * neighbour text_8, plus hodnota_1 to hodnota_4 for count, price limit, actual price and
     * zivotnost.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciVyberOOPP(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(res.getNameStr("polozka", ""));

                        dataModel.setNazev(res.getNameStr("nazev", ""));

                        dataModel.setPopis(
                                FC.ifText(res.getNameStr("polozka", ""),
                                        getString(R.string.popis_polozka) + ":&nbsp;<b>", "</b>") +
                                        ", " +
                                        "<b>" +
                                        pracovniciTypNarokuPreklad(res.getNameStr("typ_naroku", "J"), true) +
                                        "</b>" +
                                        FC.ifText(res.getNameStr("typ_velikosti", ""),
                                                "<br>" + getString(R.string.popis_typ_velikosti) + ":&nbsp;", "")
                        );

                        dataModel.setText_1(res.getNameStr("agenda", ""));

                        dataModel.setText_2(res.getNameStr("mj", ""));

                        dataModel.setText_3(res.getNameStr("zapujceni", "N"));

                        dataModel.setText_7(res.getNameStr("rezijni_material", "N"));

                        dataModel.setText_4(res.getNameStr("typ_velikosti", ""));

                        dataModel.setText_5(res.getNameStr("velikost", ""));

                        // The expiry date stays a string exactly as the server sent it, with no
                        // parsing.
                        dataModel.setText_6(res.getNameStr("datum_expirace", ""));

                        dataModel.setKod(res.getNameStr("typ_naroku", ""));

                        // The four Numeric slots map as follows: hodnota_1 pocet, hodnota_2
                        // cena_limit, hodnota_3 cena_skut, hodnota_4 zivotnost.
                        dataModel.setHodnota_1(res.getNameNumeric("pocet"));

                        dataModel.setHodnota_2(res.getNameNumeric("cena_limit"));

                        dataModel.setHodnota_3(res.getNameNumeric("cena_skut"));

                        dataModel.setHodnota_4(res.getNameNumeric("zivotnost"));

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Size-settings query (akce=ooppvelikosti) for one worker.
     */
    public SQLRes listPracovniciOOPPVelikosti(String osobniCislo) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "ooppvelikosti")
                        .appendQueryParameter("osobnicislo", osobniCislo));
    }

    /**
     * zobrazitVse true skips the greying step, so every row keeps its default colours.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciOOPPVelikosti(SQLRes res,boolean zobrazitVse) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        // The size code serves as both id and title; popis is plain text with no
                        // added markup.
                        dataModel.setId(res.getNameStr("kod", ""));

                        dataModel.setNazev(res.getNameStr("kod", ""));

                        dataModel.setPopis(
                                res.getNameStr("popis", "")
                        );

                        dataModel.setText_1(res.getNameStr("velikost", ""));

                        // text_5 carries seznam_velikosti as it arrives, next to the current size
                        // in text_1.
                        dataModel.setText_5(res.getNameStr("seznam_velikosti", ""));

                        // Without a size set, the row is greyed out unless all rows are shown
                        if (!zobrazitVse) {
                            // The check is for an exact empty string, which is also what a missing
                            // velikost column yields.
                            if (dataModel.getText_1().equals("")) {
                                // One grey colour is applied to both the title and the
                                // description.
                                int seda = context.getResources().getColor(R.color.seda);
                                dataModel.setBarva_nazev(seda);
                                dataModel.setBarva_popis(seda);
                            }
                        }

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Convenience overload that always greys out rows without a size.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciOOPPVelikosti(SQLRes res) {
        return listPracovniciOOPPVelikosti(res,false);
    }

    /**
     * Issued-items query (akce=oopp) for one worker, with pohyb passed through.
     */
    public SQLRes listPracovniciOOPP(String osobniCislo, String pohyb) {
        return QExt.query("/EMS/pracovnici",
                new Uri.Builder()
                        .appendQueryParameter("akce", "oopp")
                        .appendQueryParameter("osobnicislo", osobniCislo)
                        .appendQueryParameter("pohyb", pohyb));
    }

    /**
     * Maps issued-item rows into the richest description: item, entitlement type, size type, size,
     * expiry, flags and date, plus a status colour.
     */
    public List<RecyclerAdapter.DataModel> listPracovniciOOPP(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res != null) {
                if (res.isOk()) {
                    while (res.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        // The id joins doklad and poradi with a hyphen, for example "D1" and "2"
                        // give "D1-2", so that several lines of one document stay distinct.
                        dataModel.setId(res.getNameStr("doklad", "") + "-"
                                + res.getNameStr("poradi", ""));

                        dataModel.setNazev(res.getNameStr("nazev", ""));

                        // Each middle piece ends with "</b>, " in its suffix, so the comma appears
                        // only after pieces that FC.ifText emits. The boolean pieces use the
                        // overload that takes popis_ano as the text to show.
                        dataModel.setPopis(
                                FC.ifText(res.getNameStr("polozka", ""),
                                        getString(R.string.popis_polozka) + ":&nbsp;<b>", "</b>") +
                                        ", " +
                                        "<b>" +
                                        pracovniciTypNarokuPreklad(res.getNameStr("typ_naroku", "J"), true) +
                                        "</b><br>" +
                                        FC.ifText(res.getNameStr("typ_velikosti", ""),
                                                getString(R.string.popis_typ_velikosti) + ":&nbsp;<b>", "</b>, ") +
                                        FC.ifText(res.getNameStr("velikost", ""),
                                                getString(R.string.popis_velikost) + ":&nbsp;<b>", "</b>, ") +
                                        FC.ifText(res.getNameStr("datum_expirace", ""),
                                                getString(R.string.popis_datum_expirace) + ":&nbsp;<b>", "</b>, ") +
                                        FC.ifText(res.getNameBoolean("zapujceni"),
                                                getString(R.string.popis_ano),
                                                getString(R.string.popis_zapujceni) + ":&nbsp;<b>", "</b> ") +
                                        FC.ifText(res.getNameBoolean("rezijni_material"),
                                                getString(R.string.popis_ano),
                                                getString(R.string.popis_rezijni_material) + ":&nbsp;<b>", "</b> ") +
                                        FC.ifText(res.getNameStr("datum", ""),
                                                "<br>" + getString(R.string.popis_datum) + ":&nbsp;<b>", "</b>")

                        );

                        // The count is formatted through Numeric.numStrFormat together with the mj
                        // unit string, and the result is stored as display text.
                        dataModel.setText_1(res.getNameNumeric("pocet").numStrFormat((res.getNameStr("mj", ""))));

                        // The raw potvrzeno string is kept in text_5, while the colour logic below
                        // reads it as a boolean.
                        dataModel.setText_5(res.getNameStr("potvrzeno", ""));

                        int barva;

                        // Confirmation is checked first. An unconfirmed row is status2 even if it
                        // is also past expiry; a confirmed row is status1 when po_expiraci is set
                        // and status3 otherwise.
                        if (!res.getNameBoolean("potvrzeno"))
                            barva = R.color.status2;
                        else if (res.getNameBoolean("po_expiraci"))
                            barva = R.color.status1;
                        else
                            barva = R.color.status3;

                        dataModel.setBarva_znacka_1(
                                ContextCompat.getColor(context, barva));

                        dataModelList.add(dataModel);
                    }
                } else {
                    if (res.isUserLoggedOut())
                        navigace.odhlaseni();
                }
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Lists requests from /EMS/oopppozdavky using hledat and filtr.
     */
    public SQLRes listOOPPPozadavky(String hledat, String filtr) {
        return QExt.query("/EMS/oopppozdavky",
                new Uri.Builder()
                        .appendQueryParameter("hledat", hledat)
                        .appendQueryParameter("filtr", filtr));
    }

    /**
     * Sends the same hledat and filtr as listOOPPPozadavky, plus akce=zmenastavu with the request
     * id and the target stav.
     */
    public SQLRes listOOPPPozadavkyZmenaStavu(String hledat, String filtr,
                                              String id, String stav) {
        return QExt.query("/EMS/oopppozdavky",
                new Uri.Builder()
                        .appendQueryParameter("hledat", hledat)
                        .appendQueryParameter("filtr", filtr)
                        .appendQueryParameter("akce", "zmenastavu")
                        .appendQueryParameter("id", id)
                        .appendQueryParameter("stav", stav));
    }

    /**
     * res is not null-checked here. A null argument makes isOk() throw NullPointerException, which
     * the catch turns into an empty list.
     */
    public List<RecyclerAdapter.DataModel> listOOPPPozadavky(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res.isOk()) {

                while (res.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                    dataModel.setId(res.getNameStr("id_pozadavku", ""));

                    dataModel.setNazev(res.getNameStr("nazev", ""));

                    // The description shows item, recipient and, conditionally, the issued
                    // quantity followed by the mj unit inside the bold tag.
                    dataModel.setPopis(
                            FC.ifText(res.getNameStr("polozka", ""),
                                    getString(R.string.popis_polozka) + ":&nbsp;<b>","</b>") +
                                    FC.ifText(res.getNameStr("prijemce_jmeno", ""),
                                            "<br>" + getString(R.string.popis_prijemce) + ":&nbsp;<b>","</b>") +
                                    FC.ifText(res.getNameNumeric("pocet_vydano").neni(Numeric.NULA),
                                            res.getNameStr("pocet_vydano",""),
                                            "<br>" + getString(R.string.popis_vydano) + ":&nbsp;<b>",res.getNameStr("mj", "") + "</b>")
                    );

                    String text;
                    int barva;

                    // A missing stav defaults to "C", which no branch matches, so such rows fall
                    // to the awaiting-approval case.
                    String stav = res.getNameStr("stav", "C");

                    // Each state code maps to a label and a colour: V and T give status4, S and P
                    // give status3, Z gives status2, and any other code gives status1. For example
                    // "X" shows popis_ceka_na_schvaleni in status1.
                    if (stav.equals("V")) {
                        text = getString(R.string.popis_vydano);
                        barva = R.color.status4;
                    } else if (stav.equals("S")) {
                        text = getString(R.string.popis_schvaleno);
                        barva = R.color.status3;
                    } else if (stav.equals("Z")) {
                        text = getString(R.string.popis_zamitnuto);
                        barva = R.color.status2;
                    } else if (stav.equals("P")) {
                            text = getString(R.string.popis_pripraveno_k_prevzeti);
                        barva = R.color.status3;
                    } else if (stav.equals("T")) {
                        text = getString(R.string.popis_castecne_vydano);
                        barva = R.color.status4;
                    } else {
                        text = getString(R.string.popis_ceka_na_schvaleni);
                        barva = R.color.status1;
                    }

                    dataModel.setBarva_znacka_1(
                            ContextCompat.getColor(context, barva));

                    dataModel.setText_1(text);

                    // Display text joins count and unit with a non-breaking space, for example "3"
                    // and "ks" give "3&nbsp;ks".
                    dataModel.setText_2(res.getNameStr("pocet", "") +
                            "&nbsp;" +
                        res.getNameStr("mj", ""));

                    dataModel.setText_3(res.getNameStr("mj", ""));

                    // text_4 keeps the raw state code, defaulting to "C", alongside the translated
                    // label in text_1.
                    dataModel.setText_4(res.getNameStr("stav", "C"));

                    // Same icon rule as listPracovnici: K and S select specific drawables, and
                    // everything else, including a missing value, gets the user icon.
                    switch (res.getNameStr("typ_zaznamu","O")) {
                        case "K":
                            dataModel.setImage_1(R.drawable.ic_schuzka);
                            break;
                        case "S":
                            dataModel.setImage_1(R.drawable.ic_suplik);
                            break;
                        default:
                            dataModel.setImage_1(R.drawable.ic_uzivatel_24dp);
                            break;
                    }

                    dataModelList.add(dataModel);
                }
            } else {
                if (res.isUserLoggedOut())
                    navigace.odhlaseni();
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

    /**
     * Lists drawer contents from /EMS/ooppsuplik using hledat and filtr.
     */
    public SQLRes listOOPPSuplik(String hledat, String filtr) {
        return QExt.query("/EMS/ooppsuplik",
                new Uri.Builder()
                        .appendQueryParameter("hledat", hledat)
                        .appendQueryParameter("filtr", filtr));
    }

    /**
     * Transfer request (akce=prevod) carrying id, count, pin and rfid. pocet.getStr() is called
     * before sending, so a null pocet throws here, uncaught, before any request is made.
     */
    public SQLRes listOOPPSuplikPrevod(String hledat, String filtr, String id,
                                       Numeric pocet, String pin, String rfid) {
        return QExt.query("/EMS/ooppsuplik",
                new Uri.Builder()
                        .appendQueryParameter("hledat", hledat)
                        .appendQueryParameter("filtr", filtr)
                        .appendQueryParameter("akce", "prevod")
                        .appendQueryParameter("id", id)
                        .appendQueryParameter("pocet", pocet.getStr())
                        .appendQueryParameter("pin", pin)
                        .appendQueryParameter("rfid", rfid));
    }

    /**
     * Like listOOPPPozadavky, a null res leads to an empty list through the catch, not through an
     * explicit check.
     */
    public List<RecyclerAdapter.DataModel> listOOPPSuplik(SQLRes res) {
        List<RecyclerAdapter.DataModel> dataModelList = new ArrayList<>();

        try {

            if (res.isOk()) {

                while (res.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                    dataModel.setId(res.getNameStr("id", ""));

                    dataModel.setNazev(res.getNameStr("nazev", ""));

                    dataModel.setPopis(
                            FC.ifText(res.getNameStr("polozka", ""),
                                    getString(R.string.popis_polozka) + ":&nbsp;<b>","</b>") +
                            FC.ifText(res.getNameStr("prijemce_jmeno", ""),
                                        "<br>" + getString(R.string.popis_prijemce) + ":&nbsp;<b>","</b>")
                    );

                    // The count is stored twice: as a Numeric in hodnota_1 for calculation, and as
                    // "count&nbsp;unit" text in text_1 for display.
                    dataModel.setHodnota_1(res.getNameNumeric("pocet"));

                    dataModel.setText_1(res.getNameStr("pocet", "") +
                            "&nbsp;" +
                            res.getNameStr("mj", ""));

                    // text_2 repeats the bare unit, so the caller can label a changed count
                    // without parsing text_1.
                    dataModel.setText_2(res.getNameStr("mj", ""));

                    dataModelList.add(dataModel);
                }
            } else {
                if (res.isUserLoggedOut())
                    navigace.odhlaseni();
            }

        } catch (Exception e) {

            e.printStackTrace();

        }

        return dataModelList;
    }

}
