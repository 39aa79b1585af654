/*
 * Turns server query results for CRM opportunities, their journals and line items, sales, sale
 * documents and receipts, company debts and documents into lists of RecyclerAdapter.DataModel
 * rows. Most lists come in two steps: a method that takes a key or Uri.Builder and returns the raw
 * SQLRes from QExt.query, and an overload that takes that SQLRes and walks it row by row. Each row
 * becomes one DataModel with its id, title, HTML description, text slots, colours, icons or
 * numeric values filled in. Every converter shares one failure path. A result that is not ok and
 * reports a logged-out user calls navigace.odhlaseni(). Any exception is printed, and the rows
 * built so far are returned.
 */
package com.example.entrymobile.HJ;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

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
     * Used only by Form.prevodZkratky to resolve status and colour codes; it must be set before
     * listCrmPrilezitosti runs.
     */
    private Context context = null;
    /**
     * Every query in this class goes through this object, so it must be set before any list or
     * query method is called.
     */
    private SQL QExt = null;
    /**
     * Receives the odhlaseni() call whenever a query reports the user as logged out.
     */
    public final Navigace navigace;

    /**
     * Builds the opportunity list. The five filters go to the server as query parameters, and the
     * date range is passed as plain strings.
     */
    public List<RecyclerAdapter.DataModel> listCrmPrilezitosti(String hledat, String filtr, String firma, String obdobiod, String obdobido) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            // Uri.Builder is used only to collect the query parameters; the endpoint path is given
            // separately to QExt.query.
            Uri.Builder uri = new Uri.Builder()
                    .appendQueryParameter("hledat", hledat)
                    .appendQueryParameter("filtr", filtr)
                    .appendQueryParameter("firma", firma)
                    .appendQueryParameter("obdobiod", obdobiod)
                    .appendQueryParameter("obdobido", obdobido);

            // The same endpoint also serves categories, journal and items, chosen by which
            // parameters are sent. If the query returns null, the NullPointerException on isOk()
            // is caught below and an empty list comes back.
            SQLRes sql = QExt.query("/EMS/crm/prilezitosti", uri);
            if (sql.isOk()) {
                while (sql.next()) {
                    RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                    d.setId(sql.getNameStr("sys_klic", ""));
                    d.setNazev(sql.getNameStr("nazev", ""));
                    d.setText_1(sql.getNameStr("doklad", ""));
                    d.setText_2(sql.getNameStr("datum_zadani", ""));
                    d.setText_3(sql.getNameStr("datum_ukonceni", ""));
                    // Assembles an HTML block of company name, street, city, person, phone and
                    // e-mail, each wrapped by FC.ifText with its own opening and closing
                    // fragments.
                    d.setPopis(
                            FC.ifText(sql.getNameStr("nazev_1r", ""), "<b>", "</b>") +
                            FC.ifText(sql.getNameStr("ulice", ""), "<br>", "") +
                            FC.ifText(sql.getNameStr("mesto", ""), ", ", "") +
                            FC.ifText(sql.getNameStr("osoba", ""), "<br>", "") +
                            FC.ifText(sql.getNameStr("telefon", ""), "<br>tel:<b>", "</b>") +
                            FC.ifText(sql.getNameStr("e_mail", ""), "<br>e-mail:<b>", "</b>")
                    );
                    // The sum is formatted by Numeric and followed by a space and the currency
                    // code. An empty code leaves a trailing space.
                    d.setText_4(sql.getNameNumeric("suma_zakl").numStrFormat() + " " + sql.getNameStr("oceneni_mena", ""));
                    String status = sql.getNameStr("status", "");
                    // Form.prevodZkratky is called with false here for the shown label and with
                    // true on the next call for a colour string. prevodZkratkyHodnota then
                    // post-processes the label.
                    d.setText_5(Form.prevodZkratkyHodnota(Form.prevodZkratky(context, "status", status, false)));
                    // A colour is applied only when FC.je accepts the string. Color.parseColor
                    // throws on a malformed value, and that exception ends the whole loop through
                    // the catch below.
                    String stringBarvy = Form.prevodZkratky(context, "status", sql.getNameStr("status", ""), true);
                    if (FC.je(stringBarvy))
                        d.setBarva_text_5(Color.parseColor(stringBarvy));

                    // The same lookup with the kod_barvy table drives the small marker colour,
                    // separately from the status text colour.
                    stringBarvy = Form.prevodZkratky(context, "kod_barvy", sql.getNameStr("kod_barvy", ""), true);
                    if (FC.je(stringBarvy))
                        d.setBarva_znacka_1(Color.parseColor(stringBarvy));

                    // Row background by status code. R and T share one tint, and any other status,
                    // including empty, leaves the background unset. The comparison is
                    // case-sensitive, so "h" gets no colour.
                    if (status.equals("H")) d.setBarva_item(Color.parseColor("#7bff7a"));
                    else
                    if (status.equals("C")) d.setBarva_item(Color.parseColor("#B7FFB7"));
                    else
                    if (status.equals("O")) d.setBarva_item(Color.parseColor("#5fb5af"));
                    else
                    if (status.equals("N")) d.setBarva_item(Color.parseColor("#ffcccb"));
                    else
                    if (status.equals("R") || status.equals("T")) d.setBarva_item(Color.parseColor("#cccce7"));
                    else
                    if (status.equals("V")) d.setBarva_item(Color.parseColor("#C6FFFC"));

                    data.add(d);
                }
            }
            else if (sql.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Convenience overload that sends empty strings for firma and both dates, not nulls, so all
     * five parameters are always present.
     */
    public List<RecyclerAdapter.DataModel> listCrmPrilezitosti(String hledat, String filtr) {
        return listCrmPrilezitosti(hledat, filtr, "", "", "");
    }

    /**
     * Lists opportunity categories. Only the kategorie parameter is sent, and the category code
     * becomes the title.
     */
    public List<RecyclerAdapter.DataModel> listCrmPrilezitostiKategorie(String kategorie) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            Uri.Builder uri = new Uri.Builder()
                    .appendQueryParameter("kategorie", kategorie);

            SQLRes sql = QExt.query("/EMS/crm/prilezitosti", uri);
            if (sql.isOk()) {
                while (sql.next()) {
                    RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                    d.setId(sql.getNameStr("sys_klic", ""));
                    d.setNazev(sql.getNameStr("kod_kategorie", ""));
                    d.setPopis(sql.getNameStr("popis", ""));
                    data.add(d);
                }
            }
            else if (sql.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Runs the journal query for one opportunity key and returns the raw result. The caller passes
     * it to the SQLRes overload below.
     */
    public SQLRes listCrmPrilezitostiDenik(String klic) {
        Uri.Builder uri = new Uri.Builder()
                .appendQueryParameter("denik", klic);
        return QExt.query("/EMS/crm/prilezitosti", uri);
    }

    /**
     * Converts a journal result into rows. A null result simply gives an empty list without
     * triggering logout.
     */
    public List<RecyclerAdapter.DataModel> listCrmPrilezitostiDenik(SQLRes sql) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            if (sql != null)
                if (sql.isOk()) {
                    while (sql.next()) {
                        RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                        d.setId(sql.getNameStr("sys_klic", ""));
                        // The title falls back to kod_popis when predmet is empty. For example,
                        // predmet "" and kod_popis "Call" give the title "Call".
                        d.setNazev(!sql.getNameStr("predmet", "").equals( "") ? sql.getNameStr("predmet", "") : sql.getNameStr("kod_popis", ""));
                        String text = sql.getNameStr("popis", "");
                        // RTF-formatted notes are converted to plain text before shortening for
                        // the description. The unconverted popis is still stored in text_3 below.
                        if (FC.jeRTF(text)) text = FC.rtfToText(text);
                        d.setPopis(FC.maxText(text));
                        d.setText_1(sql.getNameStr("okamzik", ""));
                        d.setText_2(sql.getNameStr("os_jmeno","") + " " + sql.getNameStr("os_prijmeni",""));
                        d.setText_3(sql.getNameStr("popis",""));

                        // ikonka
                        int ikonka;
                        // The code is upper-cased first, so "t" and "T" both select the telephone
                        // icon.
                        String urceni = sql.getNameStr("kod_urceni", "").toUpperCase();
                        if (FC.je(urceni)) {
                                    // Each known entry type maps to its own drawable; unknown
                                    // codes fall to the generic record icon.
                                    if (urceni.equals("T")) ikonka = R.drawable.ic_telefon;
                               else if (urceni.equals("E")) ikonka = R.drawable.ic_email;
                               else if (urceni.equals("J")) ikonka = R.drawable.ic_schuzka;
                               else if (urceni.equals("P")) ikonka = R.drawable.ic_poznamka;
                               else if (urceni.equals("V")) ikonka = R.drawable.ic_vyjadreni_zakaznika;
                               else if (urceni.equals("Z")) ikonka = R.drawable.ic_nova_zmena;
                               else                         ikonka = R.drawable.ic_jiny_zaznam;
                        } else {
                                     // An empty type code gets the same generic icon as an unknown
                                     // one.
                                     ikonka = R.drawable.ic_jiny_zaznam;
                        }
                        d.setImage_1(ikonka);
                        data.add(d);
                    }
                } else if (sql.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Runs the line-items query for one opportunity key; the result goes to the overload below.
     */
    public SQLRes listCrmPrilezitostiPolozky(String klic) {
        Uri.Builder uri = new Uri.Builder()
                .appendQueryParameter("polozky", klic);
        return QExt.query("/EMS/crm/prilezitosti", uri);
    }

    /**
     * Converts line items into rows keyed by sys_klic, with the material code as the title.
     */
    public List<RecyclerAdapter.DataModel> listCrmPrilezitostiPolozky(SQLRes sql) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            if (sql != null) {
                if (sql.isOk()) {
                    while (sql.next()) {
                        RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                        d.setId(sql.getNameStr("sys_klic", ""));
                        d.setNazev(sql.getNameStr("cmat", ""));
                        // The name and an optional specification on a new line are joined first
                        // and then shortened as one text by FC.maxText.
                        d.setPopis(FC.maxText(sql.getNameStr("nazev", "") + FC.ifText(sql.getNameStr("specifikace", ""), "<br>", "")));
                        d.setText_1(sql.getNameNumeric("mnozstvi").numStrFormat() + " " + sql.getNameStr("mj", ""));
                        d.setText_2(sql.getNameNumeric("cena_mena").numStrFormat() + " " + sql.getNameStr("kod_meny",""));
                        d.setText_3(sql.getNameStr("datum_dodani",""));
                        // text_5 carries the row's ID column as text. hodnota_1 keeps the raw
                        // currency price as a Numeric rather than a formatted string.
                        d.setText_5(sql.getNameStr("ID",""));
                        d.setHodnota_1(sql.getNameNumeric("cena_mena"));
                        data.add(d);
                    }
                } else if (sql.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Sales realisation query. The caller builds all parameters in the Uri.Builder and passes the
     * result to the overload below.
     */
    public SQLRes listCrmRealizaceProdeju(Uri.Builder uri) {
        return QExt.query("/EMS/crm/realizaceprodeju", uri);
    }

    /**
     * One row per material. cmat serves as both id and title, so duplicate material codes give
     * duplicate ids.
     */
    public List<RecyclerAdapter.DataModel> listCrmRealizaceProdeju(SQLRes sql) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            if (sql != null) {
                if (sql.isOk()) {
                    // The home-currency label is read once before the loop and reused for every
                    // row.
                    String mena = getString(R.string.mena);
                    while (sql.next()) {
                        RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                        d.setId(sql.getNameStr("cmat", ""));
                        d.setNazev(sql.getNameStr("cmat", ""));
                        d.setPopis(sql.getNameStr("nazev", ""));
                        d.setText_1( "x " + sql.getNameNumeric("mnozstvi").numStrFormat());

                        Numeric cenaS = sql.getNameNumeric("cena_zakl_s");
                        Numeric cenaM = sql.getNameNumeric("cena_mena");
                        String kod_meny = sql.getNameStr("kod_meny", "");

                        // The home-currency price is always shown. The foreign-currency price
                        // follows on a second line only when Numeric.neni reports the two values
                        // as different, such as 100 against 4.
                        d.setText_2(cenaS.numStrFormat(mena) +
                               (cenaS.neni(cenaM) ? "<br>" + cenaM.numStrFormat(kod_meny) : "" ) );
                        // The VAT-inclusive price goes into value slot 1 and the base price
                        // cenа_zakl_b into slot 2, both tagged with the home currency.
                        d.setHodnota_1(cenaS, mena);
                        d.setHodnota_2(sql.getNameNumeric("cena_zakl_b"), mena);
                        data.add(d);
                    }
                } else if (sql.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Sale documents query on the same endpoint as listCrmRealizaceProdeju; only the caller's
     * parameters differ.
     */
    public SQLRes listCrmRealizaceProdejuDoklady(Uri.Builder uri) {
        return QExt.query("/EMS/crm/realizaceprodeju", uri);
    }

    /**
     * One row per sale document, drawn with its own item layout and keyed by document number.
     */
    public List<RecyclerAdapter.DataModel> listCrmRealizaceProdejuDoklady(SQLRes sql) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            if (sql != null) {
                if (sql.isOk()) {
                    String mena = getString(R.string.mena);
                    while (sql.next()) {
                        RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                        d.setResourceItemLayout(R.layout.list_item_prodejky_doklady);
                        d.setId(sql.getNameStr("doklad", ""));
                        d.setNazev(sql.getNameStr("doklad", "") + FC.ifText(sql.getNameStr("zpusob_platby", ""), " - ", ""));
                        d.setText_1(sql.getNameStr("datum", ""));
                        Numeric   sumaB = sql.getNameNumeric("suma_b");
                        Numeric   sumaS = sql.getNameNumeric("suma_s");
                        Numeric   castka_mena = sql.getNameNumeric("castka_mena");
                        String    kod_meny = sql.getNameStr("kod_meny", "");
                        d.setText_2( getString(R.string.popis_bez_dph) + " " + sumaB.numStrFormat(mena) );
                        // The line with VAT gains a foreign-currency amount line only when
                        // castka_mena is not zero, so home-currency documents show two amount
                        // lines in total.
                        d.setText_3( getString(R.string.popis_s_dph)   + " " + sumaS.numStrFormat(mena) +
                                     (castka_mena.neni(Numeric.NULA) ? "<br>" + getString(R.string.popis_castka_v_mene)  + " " + castka_mena.numStrFormat(kod_meny) : "" ));
                        d.setPopis( FC.ifText(sql.getNameStr("nazev_1r", ""), "<b>", "</b>") +
                                    FC.ifText(sql.getNameStr("prijemce", ""), "<br><b>" + getString(R.string.popis_prijemce) +":</b> ", "") +
                                    FC.ifText(sql.getNameStr("doklad_ucetni", ""), "<br><b>" + getString(R.string.popis_ucetni_doklad)+":</b> ", "") +
                                    FC.ifText(sql.getNameStr("popis", ""), "<br>", "") );
                        // Slot 1 holds the sum with VAT and slot 2 the sum without, the reverse of
                        // the text order above.
                        d.setHodnota_1(sumaS, mena);
                        d.setHodnota_2(sumaB, mena);
                        data.add(d);
                    }
                } else if (sql.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    /**
     * Receipts query on the same endpoint, returning document headers joined with their items.
     */
    public SQLRes listCrmRealizaceProdejuProdejky(Uri.Builder uri) {
        return QExt.query("/EMS/crm/realizaceprodeju", uri);
    }

    /**
     * Flattens header and item rows into one list. A header row is inserted each time the document
     * number changes, then one item row is added for every result row.
     */
    public List<RecyclerAdapter.DataModel> listCrmRealizaceProdejuProdejky(SQLRes sql) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            if (sql != null) {
                if (sql.isOk()) {
                    String mena = getString(R.string.mena);
                    // doklad remembers the last header's document number. It starts as null, so
                    // the first row is compared against null.
                    String doklad_,doklad = null;
                    while (sql.next()) {
                        doklad_ = sql.getNameStr("doklad", "");
                        // Grouping relies on the server returning rows ordered by document. Rows
                        // A, A, B, A would yield headers A, B, A, that is four item rows under
                        // three headers.
                        if (!FC.porovnat(doklad, doklad_)) {
                            doklad = doklad_;
                            RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                            // Header rows use a separate layout and are flagged with
                            // setHlavicka(true) so the adapter can tell them from items.
                            d.setResourceItemLayout(R.layout.list_item_prodejky_hlavicka);
                            d.setHlavicka(true);
                            d.setId(sql.getNameStr("doklad", ""));
                            d.setNazev(sql.getNameStr("doklad", "") + FC.ifText(sql.getNameStr("zpusob_platby", ""), " - ", ""));
                            d.setText_1(sql.getNameStr("datum", ""));
                            Numeric castka_mena = sql.getNameNumeric("castka_mena");
                            d.setText_2( getString(R.string.popis_bez_dph) + " " + sql.getNameNumeric("suma_b").numStrFormat(mena) );
                            d.setText_3( getString(R.string.popis_s_dph) + " " + sql.getNameNumeric("suma_s").numStrFormat(mena) +
                                         (castka_mena.neni(Numeric.NULA) ? "<br>" + getString(R.string.popis_castka_v_mene)  + " " + castka_mena.numStrFormat(sql.getNameStr("kod_meny", "")) : "" ));
                            d.setPopis( FC.ifText(sql.getNameStr("nazev_1r", ""), "<b>", "</b>") +
                                        FC.ifText(sql.getNameStr("prijemce", ""), "<br><b>" + getString(R.string.popis_prijemce) +":</b> ", "") +
                                        FC.ifText(sql.getNameStr("doklad_ucetni", ""), "<br><b>" + getString(R.string.popis_ucetni_doklad)+":</b> ", "") +
                                        FC.ifText(sql.getNameStr("popis", ""), "<br>", "") );
                            data.add(d);
                        }
                        // The item row is built for every result row, including the one that just
                        // produced a header.
                        RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                        d.setResourceItemLayout(R.layout.list_item_prodejky);
                        // The item id joins document and material, such as "D1-M5", so the same
                        // material on two documents stays distinct.
                        d.setId(sql.getNameStr("doklad", "") + "-" + sql.getNameStr("cmat", ""));
                        d.setNazev(sql.getNameStr("cmat", "") + " / " + sql.getNameStr("sklad","") );
                        Numeric rabat_proc = sql.getNameNumeric("rabat_proc");
                        d.setPopis( sql.getNameStr("nazev", "") +
                                    (rabat_proc.neni(Numeric.NULA) ? "<br><b>" + getString(R.string.popis_dealer_sleva) + ":</b> " + rabat_proc.numStrFormat("%") : "") );
                        d.setText_1(sql.getNameStr("datum_p", ""));
                        d.setText_2( "x " + sql.getNameNumeric("mnozstvi").numStrFormat(sql.getNameStr("mj", "")));
                        String kod_meny = sql.getNameStr("kod_meny", "");
                        d.setText_3( getString(R.string.popis_cena_mj_b) + ": " + sql.getNameNumeric("cenamj_b").numStrFormat(kod_meny));

                        Numeric cena_bez_dph = sql.getNameNumeric("cenacel_zakl_b");
                        Numeric cena_s_dph = sql.getNameNumeric("cenacel_zakl_s");
                        Numeric castka_v_mene = sql.getNameNumeric("cenacel_rab_b");
                        d.setText_4( getString(R.string.popis_bez_dph) + ": " + cena_bez_dph.numStrFormat(mena));
                        // Shows the total with VAT, with the VAT rate in brackets. A
                        // foreign-amount line is added only when cenacel_rab_b differs from the
                        // base total without VAT.
                        d.setText_5( getString(R.string.popis_s_dph) + "(" + sql.getNameNumeric("sazba_dph").numStrFormat("%") + "): " + sql.getNameNumeric("cenacel_zakl_s").numStrFormat(getString(R.string.mena)) +
                            (cena_bez_dph.neni(castka_v_mene) ? "<br>" + getString(R.string.popis_castka_v_mene)  + " " + castka_v_mene.numStrFormat(kod_meny) : "" ) );
                        // As with documents, slot 1 holds the VAT-inclusive total and slot 2 the
                        // base total.
                        d.setHodnota_1(cena_s_dph, mena);
                        d.setHodnota_2(cena_bez_dph, mena);
                        data.add(d);
                    }
                } else if (sql.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Queries the receivables and payables view by company; the caller supplies the parameters.
     */
    public SQLRes listPohledZavazFirmy(Uri.Builder uri) {
        return QExt.query("/EMS/manazer/pohledzavazsplat", uri);
    }

    /**
     * One row per company, keyed and titled by company code, with the company name as the
     * description.
     */
    public List<RecyclerAdapter.DataModel> listPohledZavazFirmy(SQLRes sql) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            if (sql != null) {
                if (sql.isOk()) {
                    String mena = getString(R.string.mena);
                    // The debt label is read once and put into every row's text_1.
                    String dluh = getString(R.string.popis_dluh);
                    while (sql.next()) {
                        RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                        d.setId(sql.getNameStr("kod_firmy", ""));
                        d.setNazev(sql.getNameStr("kod_firmy", ""));
                        d.setPopis(sql.getNameStr("nazev_firmy", ""));
                        d.setText_1(dluh);
                        d.setText_2(sql.getNameNumeric("dluh").numStrFormat(mena));
                        // The debt is kept both as formatted text and as a raw Numeric in slot 1
                        // for the adapter.
                        d.setHodnota_1(sql.getNameNumeric("dluh"), mena);
                        data.add(d);
                    }
                } else if (sql.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Lists the documents attached to a record key. aktualizace is sent alongside, and the query
     * runs directly, as in listCrmPrilezitosti.
     */
    public List<RecyclerAdapter.DataModel> listDokumenty(String klic, String aktualizace) {
        List<RecyclerAdapter.DataModel> data = new ArrayList<>();
        try {
            Uri.Builder uri = new Uri.Builder()
                    .appendQueryParameter("aktualizace", aktualizace)
                    .appendQueryParameter("klic", klic);

            SQLRes sql = QExt.query("/EMS/dokumenty", uri);
            if (sql.isOk()) {
                while (sql.next()) {
                    RecyclerAdapter.DataModel d = new RecyclerAdapter.DataModel();
                    String soubor = sql.getNameStr("soubor", "");
                    d.setId(sql.getNameStr("id_dokumentu", ""));
                    d.setNazev(sql.getNameStr("titulek", ""));
                    d.setPopis(sql.getNameStr("popis", "") + ((soubor.indexOf("http") == 0) || (soubor.indexOf("www.") == 0) ? (FC.je(sql.getNameStr("popis", "")) ? "<br>" : "") + soubor : ""));
                    d.setText_1(sql.getNameStr("registrace", ""));
                    d.setText_2(sql.getNameStr("typ", ""));
                    d.setText_3(soubor);

                    int ikonka;
                    // The type is lower-cased so "PDF" and "pdf" match alike.
                    String typ = sql.getNameStr("typ", "").toLowerCase();
                    // File type is checked before the link test, so a link whose typ is "pdf"
                    // still gets the PDF icon. The web icon applies only to unrecognised types.
                    if ((typ.equals("doc") || typ.equals("docx")))
                        ikonka = R.drawable.ic_word;
                    else
                    if ((typ.equals("xls") || typ.equals("xlsx")))
                        ikonka = R.drawable.ic_excel;
                    else
                    if ((typ.equals("ppt") || typ.equals("pptx") || typ.equals("pps") || typ.equals("ppsx")))
                        ikonka = R.drawable.ic_excel;
                    else
                    if ((typ.equals("pdf")))
                        ikonka = R.drawable.ic_pdf;
                    else
                    if ((typ.equals("zip") || typ.equals("rar") || typ.equals("7z") || typ.equals("7zip") || typ.equals("gzip") || typ.equals("gz")))
                        ikonka = R.drawable.ic_zip;
                    else
                    if ((soubor.indexOf("http") == 0) || (soubor.indexOf("www.") == 0))
                        ikonka = R.drawable.ic_web;
                    else
                        ikonka = R.drawable.ic_file_black_24dp;
                    // Anything neither a known type nor a link gets the generic file icon.
                    d.setImage_1(ikonka);
                    data.add(d);
                }
            } else if (sql.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


}
