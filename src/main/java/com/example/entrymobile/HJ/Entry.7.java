/*
 * Turns server query results into RecyclerAdapter.DataModel rows for lists of received orders,
 * issued orders and cost and revenue entries, and shows a dialog for signing an issued order. The
 * query helpers put their arguments into a Uri.Builder and pass it to QExt.query with an /EMS
 * path, returning the raw SQLRes. The list builders either run their own query or take such a
 * result, walk it with next(), and map columns into model fields, colors and icons. All of them
 * share context for resolving colors and drawables, QExt for queries and navigace for the logout
 * reaction. A result passed to a rendering method is advanced to its end, so it should be rendered
 * once.
 */
package com.example.entrymobile.HJ;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import androidx.core.content.ContextCompat;

import com.example.entrymobile.R;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.Numeric;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.List;

public class Entry {

    /**
     * Read by every list builder through ContextCompat to resolve color and drawable resources.
     * The signing dialog uses its own context parameter instead.
     */
    private Context context = null;
    /**
     * Every query in this class goes through this object, always with an /EMS endpoint path and a
     * Uri.Builder of parameters.
     */
    private SQL QExt = null;
    /** Interakce s uživatelem */
    public final Navigace navigace;


    /**
     * načtení nevykrytých přijatých objednávek*/
    public List<RecyclerAdapter.DataModel> listManazerNevykryteObjednavky(Uri.Builder uriPolozky) {
        // Runs the manager query with the caller's parameters and maps each row to one model. The
        // list comes back empty when the result is not ok, and an exception only ends the loop, so
        // rows added before it are still returned.
        List<RecyclerAdapter.DataModel> dataModel = new ArrayList<>();

        try {
            // The caller's builder is passed unchanged, so it alone decides the filters sent to
            // the endpoint.
            SQLRes Q = QExt.query("/EMS/manazer/nevykryteobjednavkydosle", uriPolozky);

            if (Q.isOk()) {
                while (Q.next()) {
                    RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();
                    // The id is the document number alone, so two rows of the same document would
                    // share an id.
                    model.setId(Q.getNameStr("doklad", ""));
                    model.setNazev(Q.getNameStr("doklad", "") + " - " + Q.getNameStr("kod_firmy", ""));
                    model.setText_1(Q.getNameStr("datum", ""));
                    Numeric sumaBezDph = Q.getNameNumeric("suma_b");
                    Numeric sumaProSklad = Q.getNameNumeric("suma_s");
                    Numeric castkaMena = Q.getNameNumeric("castka_mena");
                    // Up to three lines separated by <br>: the two sums with the local currency
                    // label, and a third with the foreign amount and kod_meny only when
                    // castkaMena.je() holds.
                    model.setText_2(getString(R.string.popis_bez_dph) + " " + sumaBezDph.numStrFormat() + " " + getString(R.string.mena) + "<br>" + getString(R.string.popis_s_dph) + " " + sumaProSklad.numStrFormat() + " " + getString(R.string.mena) + (castkaMena.je() ? "<br>" + getString(R.string.popis_castka_v_mene) + " " + castkaMena.numStrFormat() + " " + Q.getNameStr("kod_meny", "") : ""));


                    // The company name, the external order number behind a bold label, and the
                    // description are joined in that order with <br> separators.
                    model.setPopis(
                            FC.ifText(Q.getNameStr("nazev_1r", ""), "", "") +
                                    FC.ifText(Q.getNameStr("objednav_externi", ""), "<br><b>" + getString(R.string.popis_obj_externi) + ":</b> ", "") +
                                    FC.ifText(Q.getNameStr("popis", ""), "<br>", "")
                    );



                    int idBarvaZnackyDokumentu = 0;
                    // obdobi "1" picks the zisk color and "2" picks naklady. Any other value,
                    // including the "" default for a missing column, falls to vynosy, so every row
                    // gets a marker color.
                    switch (Q.getNameStr("obdobi", "")) {
                        case "1":  idBarvaZnackyDokumentu = R.color.zisk;     break;
                        case "2":  idBarvaZnackyDokumentu = R.color.naklady;   break;
                        default:   idBarvaZnackyDokumentu = R.color.vynosy;   break;
                    }
                    if (idBarvaZnackyDokumentu != 0) { model.setBarva_znacka_1(ContextCompat.getColor(context, idBarvaZnackyDokumentu));  }



                    // hodnota_1 holds suma_s and hodnota_2 holds suma_b, both labelled with the
                    // local currency below.
                    model.setHodnota_1(sumaProSklad);
                    model.setHodnota_2(sumaBezDph);

                    model.setHodnota_mena_1(getString(R.string.mena));
                    model.setHodnota_mena_2(getString(R.string.mena));

                    dataModel.add(model);
                }
            } else {
                // A failed result triggers navigation only when the server reports a logged-out
                // user. Any other failure yields the empty list silently.
                if (Q.isUserLoggedOut()) { navigace.odhlaseni(); } // pokud by došlo k odhlášení
            }
        } catch (Exception E) {
            E.printStackTrace();
        }
        return dataModel;
    }


    /**
     * načtení došlých objednávek
     *  */
    public List<RecyclerAdapter.DataModel> listObjednavkyDosle(String kodFirmy, String uplneHledani, String prazdnePolozky) {
        // Sends kod_firmy, hledat and filtr to the received-orders endpoint and builds one model
        // per document.
        List<RecyclerAdapter.DataModel> dataModel = new ArrayList<>();

        try {
            SQLRes Q = QExt.query("/EMS/objednavky/dosle", new Uri.Builder().appendQueryParameter("kod_firmy", kodFirmy)
                                                                            .appendQueryParameter("hledat", uplneHledani)
                                                                            .appendQueryParameter("filtr", prazdnePolozky));

            if (Q.isOk()) {
                while (Q.next()) {
                    RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();
                    model.setId(Q.getNameStr("doklad", ""));
                    model.setNazev(Q.getNameStr("doklad", "") + " - " + Q.getNameStr("kod_firmy", ""));
                    model.setText_1(Q.getNameStr("datum", ""));

                    Numeric sumaBez = Q.getNameNumeric("suma_b");
                    Numeric sumaCizMena = Q.getNameNumeric("castka_mena");

                    // When sumaBez.neni(sumaCizMena) holds, the foreign amount is shown with
                    // kod_meny. Otherwise suma_b is shown with the local currency label. Both
                    // branches read their columns again instead of using the locals.
                    String textSuma = (sumaBez.neni(sumaCizMena) ? Q.getNameNumeric("castka_mena").numStrFormat() + " " + Q.getNameStr("kod_meny", "") : Q.getNameNumeric("suma_b").numStrFormat() + " " + getString(R.string.mena));
                    model.setText_2(textSuma);
                    model.setPopis(
                            FC.ifText(Q.getNameStr("nazev_1r", ""), "", "") +
                                    FC.ifText(Q.getNameStr("objednav_externi", ""), "<br><b>" + getString(R.string.popis_obj_externi) + ":</b> ", "") +
                                    FC.ifText(Q.getNameStr("popis", ""), "<br>", "")
                                   );

                    int idBarvaZnackyDokumentu = 0;
                    // vykryti "C" gives vynosy and "V" gives naklady. Anything else, including an
                    // empty value, gives zisk.
                    switch (Q.getNameStr("vykryti", "")) {
                        case "C":  idBarvaZnackyDokumentu = R.color.vynosy;     break;
                        case "V":  idBarvaZnackyDokumentu = R.color.naklady;    break;
                        default:   idBarvaZnackyDokumentu = R.color.zisk;       break;
                    }
                    if (idBarvaZnackyDokumentu != 0) { model.setBarva_znacka_1(ContextCompat.getColor(context, idBarvaZnackyDokumentu));  }
                    dataModel.add(model);
                }
            } else {
                if (Q.isUserLoggedOut()) { navigace.odhlaseni(); } // pokud by došlo k odhlášení
            }
        } catch (Exception E) { E.printStackTrace(); }
        return dataModel;
    }

    /**
     * načtení položek z došlé objednávky */
    public SQLRes listObjednavkyDoslePolozky(String polozkyParametry) {
        // Wraps one string as the polozky parameter. The raw result is meant for
        // listObjednavkyDoslePolozky(SQLRes, Boolean), which renders it.
        return listObjednavkyDoslePolozky(new Uri.Builder().appendQueryParameter("polozky", polozkyParametry));
    }
    /**
     * načtení položek z došlých objednávek podle zadaných parametrů */
    public SQLRes listObjednavkyDoslePolozky(Uri.Builder polozkyParametry) {
        // Uses the same endpoint as the received-orders list; only the parameters in the builder
        // decide whether lines or documents come back.
        return QExt.query("/EMS/objednavky/dosle", polozkyParametry);
    }

    /**
     * načtení položek došlých objednávek podle skladu a materiálu */
    public SQLRes listObjednavkyDoslePolozky(String sklad, String cmat) {
        // Filters received-order lines by warehouse and material code.
        return QExt.query("/EMS/objednavky/dosle", new Uri.Builder().appendQueryParameter("sklad", sklad)
                                                                    .appendQueryParameter("cmat", cmat));
    }

    /**
     * načtení položek došlých objednávek k uvedenému číslu zakázky */
    public SQLRes listObjednavkyDoslePolozkyZakazka(String polozkyParametry) {
        // Filters received-order lines by the given order number, sent as zakazka.
        return QExt.query("/EMS/objednavky/dosle", new Uri.Builder().appendQueryParameter("zakazka", polozkyParametry));
    }

    /**
     * Zobrazení položek přijatých objednávek
     * */
    public List<RecyclerAdapter.DataModel> listObjednavkyDoslePolozky(SQLRes Q, Boolean zobrazitObjednavku) {
        // Renders line rows from a result obtained with one of the query overloads above.
        List<RecyclerAdapter.DataModel> dataModel = new ArrayList<>();
        // A null result returns the empty list without any logout check.
        if (Q != null) {
            try {
                if (Q.isOk()) {
                    while (Q.next()) {
                        RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();

                        Numeric mnozstvi = Q.getNameNumeric("mnozstvi"); // celkem objednáno
                        Numeric mnozstviVykryte = Q.getNameNumeric("mnozstvi_vykryte"); // vykryto

                        // With the flag set, each row is headed by its document and company, and
                        // the id adds cmat. For example, doklad "D1", poradi "2" and cmat "A7"
                        // give "D1-2-A7". Without the flag, the id is "D1-2" and the material code
                        // becomes the title.
                        if (zobrazitObjednavku) {
                            model.setId(Q.getNameStr("doklad", "") + "-" + Q.getNameStr("poradi", "") + "-" + Q.getNameStr("cmat", ""));
                            model.setNazev(Q.getNameStr("doklad", "") + " - " + Q.getNameStr("kod_firmy", ""));
                            model.setPopis(
                                            FC.ifText(Q.getNameStr("nazev_1r", ""), "", "") +
                                            FC.ifText(Q.getNameStr("objednav_externi", ""), "<br><b>" + getString(R.string.popis_obj_externi) + ":</b> ", "") +
                                            FC.ifText(Q.getNameStr("popis", ""), "<br>", "")
                                           );
                        } else {
                            model.setId(Q.getNameStr("doklad", "") + "-" + Q.getNameStr("poradi", ""));
                            model.setNazev(Q.getNameStr("cmat", ""));
                            // specifikace is appended only when it differs from nazev, so an
                            // identical text is not shown twice. The warehouse follows behind a
                            // bold label.
                            model.setPopis(Q.getNameStr("nazev", "") +
                                    (!Q.getNameStr("specifikace", "").equals(Q.getNameStr("nazev", "")) ? FC.ifText(Q.getNameStr("specifikace", ""), "<br>", "")  : "") +
                                    FC.ifText(Q.getNameStr("sklad", ""), "<br><b>" + getString(R.string.popis_sklad) + ":</b> ", ""));
                        }
                        // Quantities are formatted with the unit from mj passed to numStrFormat.
                        model.setText_1(getString(R.string.popis_mnozstvi) + ": " + mnozstvi.numStrFormat(Q.getNameStr("mj", "")));
                        model.setText_2(getString(R.string.popis_vykryte)  + ": " + mnozstviVykryte.numStrFormat(Q.getNameStr("mj", "")));
                        // Every "MJ" in the unit-price label is replaced by the row's unit, so a
                        // unit of "ks" puts "ks" where "MJ" stood. The price is formatted with
                        // kod_meny.
                        model.setText_3(getString(R.string.popis_cena_mj_b).replace("MJ", Q.getNameStr("mj", "")) + ": " + Q.getNameNumeric("cenamj_b").numStrFormat(Q.getNameStr("kod_meny", "")));
                        model.setText_4(getString(R.string.popis_celk_bez_dph) + ": " + Q.getNameNumeric("cenacel_zakl_b").numStrFormat() + " " + getString(R.string.mena));
                        model.setText_5(Q.getNameStr("datum_dodani", ""));
                        // The covered-quantity text is colored only when
                        // mnozstvi.vetsi(mnozstviVykryte) holds.
                        if (mnozstvi.vetsi(mnozstviVykryte)) { model.setBarva_text_2(ContextCompat.getColor(context, R.color.zisk)); }

                        // The waiting icon is the default. The partial icon needs all three vetsi
                        // checks to hold. Failing that, the delivered icon is chosen only when
                        // mensiRovno holds, so a line matching neither keeps the waiting icon.
                        int idImage = R.drawable.ic_obj_ocekavani;
                        if (mnozstvi.vetsi(mnozstviVykryte) && (mnozstvi.vetsi(Numeric.NULA) && mnozstviVykryte.vetsi(Numeric.NULA))) {
                            idImage = R.drawable.ic_obj_castecne;
                        } else {
                            if (mnozstvi.mensiRovno(mnozstviVykryte)) { idImage = R.drawable.ic_obj_dodano; }
                        }
                        model.setImage_1(idImage);

                        // hodnota_1 and hodnota_2 carry the totals and hodnota_3 is zero. Unlike
                        // the document lists, no currency label is set on the values here.
                        model.setHodnota_1(Q.getNameNumeric("cenacel_zakl_s"));
                        model.setHodnota_2(Q.getNameNumeric("cenacel_zakl_b"));
                        model.setHodnota_3(Numeric.NULA);


                        dataModel.add(model);
                    }
                } else {
                    if (Q.isUserLoggedOut()) { navigace.odhlaseni(); } // pokud by došlo k odhlášení
                }
            } catch (Exception E) { E.printStackTrace(); }
        }
        return dataModel;
    }



    /**
     * načtení vydaných dokladů */
    public List<RecyclerAdapter.DataModel> listObjednavkyVydane(String uplneHledani, String prazdnePolozky, String kodFirmy, String obdobiOd, String obdobiDo) {
        // Builds the builder for the issued-orders endpoint. This endpoint expects the names
        // kodfirmy, obdobiod and obdobido, which differ from those used for received orders.
        return listObjednavkyVydane(new Uri.Builder().appendQueryParameter("kodfirmy", kodFirmy)
                                                     .appendQueryParameter("hledat", uplneHledani)
                                                     .appendQueryParameter("filtr", prazdnePolozky)
                                                     .appendQueryParameter("obdobiod", obdobiOd)
                                                     .appendQueryParameter("obdobido", obdobiDo)
                                   );
    }
    /**
     * načtení vydaných dokladů*/
    public List<RecyclerAdapter.DataModel> listObjednavkyVydane(Uri.Builder parametry) {
        List<RecyclerAdapter.DataModel> dataModel = new ArrayList<>();
        try {
            SQLRes Q = QExt.query("/EMS/objednavky/vydane", parametry);
            if (Q.isOk()) {
                // mena is shared across all rows. It starts as the local label and is cleared once
                // two rows disagree on currency.
                String mena = getString(R.string.mena);
                while (Q.next()) {
                    RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();
                    model.setId(Q.getNameStr("doklad", ""));
                    model.setNazev(Q.getNameStr("doklad", ""));
                    model.setText_1(Q.getNameStr("datum", ""));

                    Numeric bezDph = Q.getNameNumeric("suma");
                    Numeric celkem = Q.getNameNumeric("suma_predpokl");
                    // kod_meny is normalized per row: an empty value or "kč" in any letter case
                    // becomes the local label, so it compares equal to mena.
                    String meza = Q.getNameStr("kod_meny", getString(R.string.mena));
                    if (meza.equals("") || meza.toLowerCase().equals("kč")) { meza = getString(R.string.mena);   }  // převod tvaru Kč na tvar výstupní, kvůli shodě měny

                    // Trace: the first row has "Kč", which is normalized, so mena is kept. A later
                    // row has "EUR", so mena becomes "". From then on the non-empty check keeps it
                    // "" for every following row.
                    if (!mena.equals("") && !mena.equals(meza)) { mena = ""; } // neshoda dvou měn

                    // Each row's amounts are labelled with its own normalized currency, meza,
                    // independent of the shared mena.
                    model.setText_2(getString(R.string.popis_bez_dph) + " " + bezDph.numStrFormat() + " " + meza + "<br>" +
                                    getString(R.string.popis_cena)    + " " + celkem.numStrFormat() + " " + meza + "<br>" +
                                    getString(R.string.popis_predpoklad) + " " + celkem.numStrFormat() + " " + meza);



                    String podepsano = "";
                    // "A" shows the signer behind the signed label and "Z" behind the rejected
                    // label. These are the codes the signing dialog sends. Other values leave
                    // podepsano empty.
                    switch (Q.getNameStr("podepsano", "")) {
                        case "A":   podepsano = "<b>" + getString(R.string.popis_podepepsal) + ":</b> " + Q.getNameStr("podepsal", "");    break;
                        case "Z":   podepsano = "<b>" + getString(R.string.popis_zamitnul) + ":</b> "   + Q.getNameStr("podepsal", "");    break;
                    }
                    model.setPopis(FC.ifText(Q.getNameStr("nazev_1r", ""), "", "") +
                                   FC.ifText(Q.getNameStr("ulice", ""), "<br>", "") +
                                   FC.ifText(Q.getNameStr("mesto", ""), "<br>", "") +
                                   FC.ifText(podepsano, "<br>", "")
                                   );


                    int idBarvaZnackyDokumentu = 0;
                    // status "U" gives status4 and "O" gives status3. Every other value gives
                    // status2.
                    switch (Q.getNameStr("status", "")) {
                        case "U":  idBarvaZnackyDokumentu = R.color.status4; break;
                        case "O":  idBarvaZnackyDokumentu = R.color.status3; break;
                        default:   idBarvaZnackyDokumentu = R.color.status2; break;
                    }
                    if (idBarvaZnackyDokumentu != 0) { model.setBarva_znacka_1(ContextCompat.getColor(context, idBarvaZnackyDokumentu));  }


                    // The signature state is stored in text_8 and read back to choose the icon, so
                    // it stays available on the model after the list is built.
                    model.setText_8(Q.getNameStr("stav_podepsani", ""));

                    // "PU" and "PO" get the two sign icons, "SUA" and "SOA" the signed icon, and
                    // "SUZ" and "SOZ" the rejected icon. Any other state clears the image to null.
                    if (model.getText_8().equals("PU")) {
                        model.setImage_1(ContextCompat.getDrawable(context, R.drawable.ic_podepsat_24dp));
                    } else {
                        if (model.getText_8().equals("PO")) {
                            model.setImage_1(ContextCompat.getDrawable(context, R.drawable.ic_podepsat_jiny_24dp));
                        } else {
                            if (model.getText_8().equals("SUA") || model.getText_8().equals("SOA")) {
                                model.setImage_1(ContextCompat.getDrawable(context, R.drawable.ic_podepsano_24dp));
                            } else {
                                if (model.getText_8().equals("SUZ") || model.getText_8().equals("SOZ")) {
                                    model.setImage_1(ContextCompat.getDrawable(context, R.drawable.ic_podepsano_zamitnuto_24dp));
                                } else {
                                    model.setImage_1(null);
                                }
                            }
                        }
                    }

                    model.setHodnota_1(celkem);

                    model.setHodnota_2(bezDph);

                    // Each row takes mena as it stands when that row is built. Rows before the
                    // first currency mismatch keep the label, and rows from the mismatch on get
                    // "".
                    model.setHodnota_mena_1(mena);

                    model.setHodnota_mena_2(mena);


                    dataModel.add(model);
                }
            } else {
                if (Q.isUserLoggedOut()) { navigace.odhlaseni(); } // pokud by došlo k odhlášení
            }
        }
        catch (Exception E) { E.printStackTrace(); }
        return dataModel;
    }

    /**
     * načtení položek vydaných objednávek podle skladu a materiálu */
    public SQLRes listObjednavkyVydanePolozky(String sklad, String cmat) {
        // Filters issued-order lines by warehouse and material code.
        return QExt.query("/EMS/objednavky/vydane", new Uri.Builder().appendQueryParameter("sklad", sklad)
                                                                     .appendQueryParameter("cmat", cmat));
    }
    /** načtení vydané objednávky s položkami */
    public SQLRes listObjednavkyVydanePolozky(String cisloDokladu) {
        // Asks for one document with polozky set to "1", so its lines are returned for
        // listObjednavkyVydanePolozky(SQLRes, Boolean).
        return QExt.query("/EMS/objednavky/vydane", new Uri.Builder().appendQueryParameter("doklad", cisloDokladu)
                                                                     .appendQueryParameter("polozky", "1"));
    }

    /**
     * Zobrazení položek vydané objednávky
     * "zobrazitObjednavku" = TRUE zobrazí u položky údaje objednávky
     * */
    public List<RecyclerAdapter.DataModel> listObjednavkyVydanePolozky(SQLRes Q, Boolean zobrazitObjednavku) {
        // Renders issued-order lines in the same layout as the received-order lines. Progress is
        // measured by the received quantity, and prices use the row's normalized currency.
        List<RecyclerAdapter.DataModel> dataModel = new ArrayList<>();
        if (Q != null) {
            try {
                if (Q.isOk()) {
                    while (Q.next()) {
                        RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();

                        Numeric mnozstviCelkem = Q.getNameNumeric("mnozstvi"); // objednáno
                        Numeric mnozstviPrijate = Q.getNameNumeric("mnozstvi_prijate"); // přijato

                        // Normalized per row as in the issued-orders list, so an empty value or
                        // "kč" prints the local label.
                        String mena = Q.getNameStr("kod_meny", getString(R.string.mena));
                        if (mena.equals("") || mena.toLowerCase().equals("kč")) { mena = getString(R.string.mena); }

                        // The flag chooses the header and id format exactly as in
                        // listObjednavkyDoslePolozky.
                        if (zobrazitObjednavku) {
                            model.setId(Q.getNameStr("doklad", "") + "-" + Q.getNameStr("poradi", "") + "-" + Q.getNameStr("cmat", ""));
                            model.setNazev(Q.getNameStr("doklad", "") + " - " + Q.getNameStr("kod_firmy", ""));
                            model.setPopis(
                                    FC.ifText(Q.getNameStr("nazev_1r", ""), "", "") +
                                            FC.ifText(Q.getNameStr("objednav_externi", ""), "<br><b>" + getString(R.string.popis_obj_externi) + ":</b> ", "") +
                                            FC.ifText(Q.getNameStr("popis", ""), "<br>", "")
                            );
                        } else {
                            model.setId(Q.getNameStr("doklad", "") + "-" + Q.getNameStr("poradi", ""));
                            model.setNazev(Q.getNameStr("cmat", ""));
                            model.setPopis(Q.getNameStr("nazev", "") +
                                    (!Q.getNameStr("specifikace", "").equals(Q.getNameStr("nazev", "")) ? FC.ifText(Q.getNameStr("specifikace", ""), "<br>", "")  : "") +
                                    FC.ifText(Q.getNameStr("sklad", ""), "<br><b>" + getString(R.string.popis_sklad) + ":</b> ", ""));
                        }
                        model.setText_1(getString(R.string.popis_mnozstvi) + ": " + mnozstviCelkem.numStrFormat(Q.getNameStr("mj", "")));
                        model.setText_2(getString(R.string.popis_prijate) + ": "  + mnozstviPrijate.numStrFormat(Q.getNameStr("mj", "")));
                        model.setText_3(getString(R.string.popis_cena_mj) + ": "  + Q.getNameNumeric("cena_mj").numStrFormat(mena));
                        // The total is shown with no label in front, only the amount and currency.
                        model.setText_4(Q.getNameNumeric("cena_celkem").numStrFormat(mena));
                        model.setText_5(Q.getNameStr("datum", ""));
                        if (mnozstviCelkem.vetsi(mnozstviPrijate)) { model.setBarva_text_2(ContextCompat.getColor(context, R.color.zisk)); } // položka není celá přijata

                        // Same icon rules as for received lines, applied to ordered against
                        // received quantity.
                        int idImage = R.drawable.ic_obj_ocekavani;
                        if (mnozstviCelkem.vetsi(mnozstviPrijate) && (mnozstviCelkem.vetsi(Numeric.NULA) && mnozstviPrijate.vetsi(Numeric.NULA))) {
                            idImage = R.drawable.ic_obj_castecne;
                        } else {
                            if (mnozstviCelkem.mensiRovno(mnozstviPrijate)) { idImage = R.drawable.ic_obj_dodano; }
                        }
                        model.setImage_1(idImage);

                        // No hodnota values are set on these rows.
                        dataModel.add(model);
                    }
                } else {
                    if (Q.isUserLoggedOut()) { navigace.odhlaseni(); } // pokud by došlo k odhlášení
                }
            } catch (Exception E) { E.printStackTrace(); }
        }
        return dataModel;
    }

    /**
     * Podepsat objednávku vydanou
     * */
    public void obednavkuVydanouPodepsatDilog(Context context, final String doklad, final Runnable runOk) {

        // Built on the context argument, not on the field, so it can be attached to the calling
        // screen.
        final Dialog dialog = new Dialog(context, R.style.CustomDialog);
        dialog.setTitle(getString(R.string.popis_podepsat) + ": " + doklad);
        // Not cancelable, so only the two buttons close it.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.podepsat_objednavku);
        final EditText edStav       =         (EditText) dialog.findViewById(R.id.stav_podepsani);
        // The choices are approve, reject and unsigned. The selection is later compared by its
        // label text, so labels and codes must stay paired.
        List<String> stavy = new ArrayList<>();
        stavy.add(context.getString(R.string.popis_schvaleno));
        stavy.add(context.getString(R.string.popis_zamitnuto));
        stavy.add(context.getString(R.string.popis_nepodepsano));
        Form.setSpinner(edStav, stavy);

        final EditText edPoznamka   =         (EditText) dialog.findViewById(R.id.poznamka_podepsani);

        Button   buttonPotvrdit         = (Button)   dialog.findViewById(R.id.button_potvrdit);
        Button   buttonZpet             = (Button)   dialog.findViewById(R.id.button_zpet);


        buttonPotvrdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected label maps to "A" for approved and "Z" for rejected. Any other
                // text, including the unsigned label or an empty field, maps to "N".
                String stav = Form.getText(edStav);
                String valueStavPodpisuObj = stav.equals(getString(R.string.popis_schvaleno)) ? "A" : stav.equals(getString(R.string.popis_zamitnuto)) ? "Z" : "N";
                // The request gets the document, the code, the note, an empty fifth argument and
                // runOk, and is started with execute. dismiss runs right after execute returns.
                new objednavkuVydanouPodepsat(context, doklad, valueStavPodpisuObj, Form.getText(edPoznamka), "", runOk).execute();
                dialog.dismiss();
            }
        });
        buttonZpet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without sending anything, and runOk is not passed on.
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Načtení nákladů z evidence příležitostí */
    public SQLRes listNaklady(String cisloPrilezitosti) {
        // Reads the costs of one opportunity. The number goes in the naklady parameter of the
        // opportunities endpoint.
        return QExt.query("/EMS/crm/prilezitosti", new Uri.Builder().appendQueryParameter("naklady", cisloPrilezitosti));
    }

    /**
     * Načtení výnosů z evidence příležitostí */
    public SQLRes listVynosy(String cisloPrilezitosti) {
        // Reads the revenues of one opportunity through the vynosy parameter of the same endpoint.
        return QExt.query("/EMS/crm/prilezitosti", new Uri.Builder().appendQueryParameter("vynosy", cisloPrilezitosti));
    }

    /**
     * Načtení výnosů a nákladů firmy za období */
    public SQLRes listNakladyVynosy(String firma, String obdobi_od, String obdobi_do) {
        // vynosy is set to "*" together with a company and a period, which selects entries by firm
        // and dates rather than by one opportunity.
        return QExt.query("/EMS/crm/prilezitosti", new Uri.Builder().appendQueryParameter("vynosy", "*")
                                                                    .appendQueryParameter("firma", firma)
                                                                    .appendQueryParameter("obdobiod", obdobi_od)
                                                                    .appendQueryParameter("obdobido", obdobi_do));
    }


    /**
     * Zobrazení položek výnosů a nákladů */
    public List<RecyclerAdapter.DataModel> listNakladyVynosy(SQLRes sql) {
        // Renders cost and revenue rows from a result returned by one of the three queries above.
        // A null result gives the empty list.
        List<RecyclerAdapter.DataModel> dataModel = new ArrayList<>();
        if (sql != null) {
            try {
                if (sql.isOk()) {
                    while (sql.next()) {
                        RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();

                        // The id joins the document and its row, so doklad "D1" and radek "5" give
                        // "D1-5".
                        model.setId(sql.getNameStr("doklad", "") + "-" + sql.getNameStr("radek", ""));
                        model.setNazev(sql.getNameStr("text", ""));
                        // Shows the document and row behind a bold label, then the debit and
                        // credit accounts, each with its own bold label.
                        model.setPopis("<b>" + getString(R.string.popis_doklad) + ":</b> " + sql.getNameStr("doklad", "") + " / " + sql.getNameStr("radek", "") +
                                FC.ifText(sql.getNameStr("ucet_md", ""), "<br><b>" + getString(R.string.popis_ucet_md) + ":</b> ", "") +
                                FC.ifText(sql.getNameStr("ucet_dal", ""), "<br><b>" + getString(R.string.popis_ucet_dal) + ":</b> ", "")
                        );
                        // The amount label includes typ_castky in parentheses before the value,
                        // which is formatted with the local currency.
                        model.setText_1(getString(R.string.popis_castka) + " (" + sql.getNameStr("typ_castky", "") + "): " + sql.getNameNumeric("castka").numStrFormat(getString(R.string.mena)));
                        model.setText_2(getString(R.string.popis_zaklad_dph) + ": " + sql.getNameNumeric("zaklad_dph").numStrFormat(getString(R.string.mena)));
                        model.setText_3(sql.getNameStr("datum_ucetni", ""));

                        // hodnota_1 holds castka and hodnota_2 holds zaklad_dph, both labelled
                        // with the local currency below.
                        model.setHodnota_1(sql.getNameNumeric("castka"));
                        model.setHodnota_2(sql.getNameNumeric("zaklad_dph"));

                        model.setHodnota_mena_1(getString(R.string.mena));
                        model.setHodnota_mena_2(getString(R.string.mena));

                        dataModel.add(model);
                    }
                } else {
                    // Logout is triggered only when the result is not ok and reports a logged-out
                    // user. Other failures return the empty list.
                    if (sql.isUserLoggedOut()) { navigace.odhlaseni(); } // pokud by došlo k odhlášení
                }
            } catch (Exception E) { E.printStackTrace(); }
        }
        return dataModel;
    }
}
