/*
 * Turns rows from the server's list endpoints (companies, their bank accounts, branches, groups,
 * people, categories and deal discounts, plus offers, issue notes and receipt notes) into
 * RecyclerAdapter.DataModel lists ready for display. Most lists come in two steps: a query method
 * sends a path and Uri.Builder parameters through QExt and returns the raw SQLRes, then an
 * overload taking that SQLRes walks the rows and fills models. The other lists query and convert
 * in one call. Every converter shares one contract: on a failed result that reports a logged-out
 * user it calls navigace.odhlaseni(), and any exception is printed and the partly filled list is
 * still returned. Display text is built as small HTML fragments with tags such as <br> and <b>.
 */
package com.example.entrymobile.HJ;
import android.content.Context;
import android.net.Uri;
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

/**
 * Holds no per-call state beyond its three fields, so the same instance can serve every list
 * below; each call builds a fresh ArrayList.
 */
public class Entry {
    /**
     * Used to resolve color resources and passed to Form.prevodZkratky; it must be set before any
     * converter that colors rows runs, or ContextCompat.getColor fails and the row loop stops
     * inside the catch.
     */
    private Context context = null;
    /**
     * The query client behind every endpoint call in this class; all request paths start with
     * /EMS/.
     */
    private SQL QExt = null;
    /**
     * Receives the odhlaseni() call whenever a result reports that the user is logged out, so
     * every list screen leads to the same logout handling.
     */
    public final Navigace navigace;

    /**
     * Sends the fakvydane value as the only parameter to /EMS/crm/prilezitosti and hands back the
     * raw result; pair it with the SQLRes overload below to get display rows.
     */
    public SQLRes listFakturyVydane(String fakvydane) {
        return QExt.query("/EMS/crm/prilezitosti", new Uri.Builder().appendQueryParameter("fakvydane", fakvydane));
    }

    /**
     * Builds one row per record: the document number as id, "document - company code" as the
     * title, the rab_b total formatted with the currency string, and the date. A null result is
     * accepted and yields an empty list.
     */
    public List<RecyclerAdapter.DataModel> listFakturyVydane(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(sqlRes.getNameStr("doklad", ""));
                        dataModel.setNazev(sqlRes.getNameStr("doklad", "") + " - " + sqlRes.getNameStr("kod_firmy", ""));
                        dataModel.setText_1(sqlRes.getNameNumeric("cenacel_rab_b").numStrFormat(getString(R.string.mena)));
                        dataModel.setText_2(sqlRes.getNameStr("datum", ""));

                        String popis = FC.ifText(sqlRes.getNameStr("nazev_1r", ""), "", "");
                        // The description is the first-line name followed, when cmat is present,
                        // by a line with the bold cmat value and then " - " plus nazev.
                        dataModel.setPopis(popis + FC.ifText(sqlRes.getNameStr("cmat", ""), "<br><b>", "</b> - " + sqlRes.getNameStr("nazev", "")));

                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Queries /EMS/adresar/firmy and converts in one call, so it never sees a null result from the
     * caller; all three filters are always sent, even when empty, and the endpoint decides how
     * empty values match.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmy(String cislo, String nazev, String osobniCislo) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            SQLRes sqlRes = QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                    .appendQueryParameter("hledat", cislo)
                    .appendQueryParameter("filtr", nazev)
                    .appendQueryParameter("osobnicislo", osobniCislo));
            // If QExt.query itself returns null, this call throws and the catch below returns the
            // empty list, which makes a null result look the same as no rows.
            if (sqlRes.isOk()) {
                while (sqlRes.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                    // The company code is used both as the row id and as its visible title, so
                    // callers that look a row up by id get the same code the user sees.
                    dataModel.setId(sqlRes.getNameStr("kod_firmy", ""));
                    dataModel.setNazev(sqlRes.getNameStr("kod_firmy", ""));

                    // The description collects name, IČO, DIČ, street and city on one line,
                    // contact, phone and e-mail; each piece goes through FC.ifText with its own
                    // HTML prefix and suffix, in the order they appear.
                    String popis = FC.ifText(sqlRes.getNameStr("nazev_1r", ""), "<b>", "</b>");
                    popis += FC.ifText(sqlRes.getNameStr("ico", ""), "<br>" + getString(R.string.popis_ico) + ": ", "");
                    popis += FC.ifText(sqlRes.getNameStr("dic", ""), "<br>" + getString(R.string.popis_dic) + ": ", "");
                    popis += FC.ifText(sqlRes.getNameStr("ulice", ""), "<br>", "");
                    popis += FC.ifText(sqlRes.getNameStr("mesto", ""), ", ", "");
                    popis += FC.ifText(sqlRes.getNameStr("kontakt", ""), "<br>", "");
                    popis += FC.ifText(sqlRes.getNameStr("telefon_1", ""), "<br>tel: <b>", "</b>");
                    popis += FC.ifText(sqlRes.getNameStr("e_mail", ""), "<br>e-mail: <b>", "</b>");
                    dataModel.setPopis(popis);

                    // Defaults for the marker: status1 with no text; the branches below replace
                    // them depending on the retired flag and the credit-check status.
                    String barva_znacka_text = "";
                    int barva_znacka_barva = R.color.status1;
                    // A retired company keeps the status1 color and shows only the retired label;
                    // its credit-check status is then never read.
                    if (sqlRes.getNameBoolean("vyrazena")) {
                        barva_znacka_text = getString(R.string.popis_vyrazena);
                    } else {
                        String creditc_status = sqlRes.getNameStr("creditc_status", "");
                        // Credit-check codes are compared as strings: "2" gets status2 and the
                        // labelled, translated code; "3" or "4" get the same text but keep
                        // status1; any other value, including an empty one, gets status3 with no
                        // text. For example, code "4" shows the credit-check label, a line break
                        // and Form.prevodZkratky's text for "4" on a status1 marker.
                        if (creditc_status.equals("2")) {
                            barva_znacka_text = getString(R.string.popis_creditcheck) + ":<br>" + Form.prevodZkratky(context, "creditc_status", creditc_status, false);
                            barva_znacka_barva = R.color.status2;
                        } else if (creditc_status.equals("3") || creditc_status.equals("4")) {
                            barva_znacka_text = getString(R.string.popis_creditcheck) + ":<br>" + Form.prevodZkratky(context, "creditc_status", creditc_status, false);
                        } else {
                            barva_znacka_barva = R.color.status3;
                        }
                    }
                    // The color is resolved to an actual color value here, once per row, so
                    // DataModel holds the color itself rather than the resource id.
                    dataModel.setBarva_znacka_1(ContextCompat.getColor(context, barva_znacka_barva));
                    dataModel.setText_1(barva_znacka_text);

                    seznam.add(dataModel);
                }
            } else if (sqlRes.isUserLoggedOut()) {
                navigace.odhlaseni();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Searches by number and name only; the personal number is sent as an empty string.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmy(String cislo, String nazev) {
        return listAdresarFirmy(cislo, nazev, "");
    }

    /**
     * Lists the companies for one personal number; the number and name filters are sent empty.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmy(String osobniCislo) {
        return listAdresarFirmy("", "", osobniCislo);
    }

    /**
     * Same endpoint as the company list, but akce=bankucty with a single company code switches it
     * to that company's bank accounts.
     */
    public SQLRes listAdresarFirmyBankUcty(String kodFirmy) {
        return QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                .appendQueryParameter("akce", "bankucty")
                .appendQueryParameter("kodfirmy", kodFirmy));

    }

    /**
     * Converts bank-account rows; the id joins company code and "poradi" with a dash, so two
     * accounts of one company stay distinct only while their poradi values differ.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmyBankUcty(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(sqlRes.getNameStr("kod_firmy", "")+"-"+sqlRes.getNameStr("poradi", ""));

                        String bank_ucet = sqlRes.getNameStr("bank_ucet", "");
                        // An account number without a slash gets "/" and the bank code appended:
                        // "123456789" with bank code "0100" becomes "123456789/0100". With an
                        // empty bank code it still gains a trailing "/".
                        if (FC.je(bank_ucet) && bank_ucet.indexOf("/") < 0) {
                            bank_ucet += "/" + sqlRes.getNameStr("bank_kod", "");
                        }
                        // This test can only succeed when FC.je rejected the original account
                        // number, because the append above only runs after FC.je accepted it; in
                        // that case the IBAN becomes the title.
                        if (!FC.je(bank_ucet)) {
                            bank_ucet = sqlRes.getNameStr("iban", "");
                        }

                        dataModel.setNazev(bank_ucet);

                        // The description starts with the bank code, adds " - " and the bank name,
                        // then branch and IBAN on their own labelled lines, so the IBAN can appear
                        // both here and as the title.
                        String popis = FC.ifText(sqlRes.getNameStr("bank_kod", ""), "", "");
                        popis += FC.ifText(sqlRes.getNameStr("nazev", ""), " - ", "");
                        popis += FC.ifText(sqlRes.getNameStr("bank_pobocka", ""), "<br>" + getString(R.string.popis_bank_pobocka) + ": ", "");
                        popis += FC.ifText(sqlRes.getNameStr("iban", ""), "<br>" + getString(R.string.popis_iban) + ": ", "");
                        dataModel.setPopis(popis);

                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Uses akce=pobocky on the company endpoint to fetch the branches of one company.
     */
    public SQLRes listAdresarFirmyPobocky(String kodFirmy) {
        return QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                .appendQueryParameter("akce", "pobocky")
                .appendQueryParameter("kodfirmy", kodFirmy));
    }

    /**
     * Converts branch rows; the id joins company code and branch code, and the title shows the
     * branch's first-line name with the branch code in parentheses.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmyPobocky(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                        dataModel.setId(sqlRes.getNameStr("kod_firmy", "") + "-" + sqlRes.getNameStr("kod_pobocky", ""));
                        dataModel.setNazev(sqlRes.getNameStr("nazev_1r", "") + " (" + sqlRes.getNameStr("kod_pobocky", "") + ")");

                        String popis = FC.ifText(sqlRes.getNameStr("ulice", ""), "", "");
                        popis += FC.ifText(sqlRes.getNameStr("mesto", ""), ", ", "");
                        popis += FC.ifText(sqlRes.getNameStr("kontakt", ""), "<br>", "");
                        popis += FC.ifText(sqlRes.getNameStr("telefon_1", ""), "<br>tel: <b>", "</b>");
                        popis += FC.ifText(sqlRes.getNameStr("telefon_2", ""), "<br>tel 2: <b>", "</b>");
                        popis += FC.ifText(sqlRes.getNameStr("e_mail", ""), "<br>e-mail: <b>", "</b>");
                        // Uses the boolean form of FC.ifText: the region flag read as a Boolean
                        // decides on the bold region label rather than a text value.
                        popis += FC.ifText(sqlRes.getNameBoolean("region").booleanValue(), getString(R.string.popis_region), "<br><b>", "</b>");
                        dataModel.setPopis(popis);

                        // Branches use a simpler marker than companies: a retired branch gets
                        // status1 with the retired label, every other branch status3 with no text;
                        // there is no credit-check step.
                        String barva_znacka_text = "";
                        int barva_znacka_barva = R.color.status1;
                        if (sqlRes.getNameBoolean("vyrazena")) {
                            barva_znacka_text = getString(R.string.popis_vyrazena);
                        } else {
                            barva_znacka_barva = R.color.status3;
                        }
                        dataModel.setBarva_znacka_1(ContextCompat.getColor(context, barva_znacka_barva));
                        dataModel.setText_1(barva_znacka_text);

                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Uses akce=skupiny on the company endpoint to fetch the groups one company belongs to.
     */
    public SQLRes listAdresarFirmySkupiny(String kodFirmy) {
        return QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                .appendQueryParameter("akce", "skupiny")
                .appendQueryParameter("kodfirmy", kodFirmy));

    }

    /**
     * Converts group rows; the id joins company code and group so each group appears once per
     * company, and the group itself is the title.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmySkupiny(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                        dataModel.setId(sqlRes.getNameStr("kod_firmy", "")+"-"+sqlRes.getNameStr("skupina", ""));
                        dataModel.setNazev(sqlRes.getNameStr("skupina", ""));
                        // The group name comes first; the branch code field is passed to FC.ifText
                        // together with the branch-code label on a new line.
                        dataModel.setPopis(sqlRes.getNameStr("nazev", "") + FC.ifText(sqlRes.getNameStr("kod_pobocky", ""), "<br>"+getString(R.string.popis_kod_pobocky) + "", ""));
                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Uses akce=osoby on the company endpoint to fetch the contact people of one company.
     */
    public SQLRes listAdresarFirmyOsoby(String kodFirmy) {
        return QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                .appendQueryParameter("akce", "osoby")
                .appendQueryParameter("kodfirmy", kodFirmy));

    }

    /**
     * Converts people rows; unlike the other sub-lists the id is id_osoby alone, with no company
     * code prefix.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmyOsoby(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();

                        dataModel.setId(sqlRes.getNameStr("id_osoby", ""));
                        // The title is the optional title followed by a space, then first name and
                        // surname joined by a space; a person with no first name starts with a
                        // space before the surname.
                        dataModel.setNazev(FC.ifText(sqlRes.getNameStr("titul", ""), "", " ")
                                + sqlRes.getNameStr("jmeno", "") + " " + sqlRes.getNameStr("prijmeni", ""));

                        String popis = FC.ifText(sqlRes.getNameStr("funkce", ""), "", "");
                        popis += FC.ifText(sqlRes.getNameStr("ulice", ""), "<br>", "");
                        popis += FC.ifText(sqlRes.getNameStr("mesto", ""), ", ", "");
                        popis += FC.ifText(sqlRes.getNameStr("stat", ""), "<br>", "");
                        popis += FC.ifText(sqlRes.getNameStr("telefon_1", ""), "<br>tel: <b>", "</b>");
                        popis += FC.ifText(sqlRes.getNameStr("telefon_2", ""), "<br>tel 2: <b>", "</b>");
                        popis += FC.ifText(sqlRes.getNameStr("e_mail", ""), "<br>e-mail: <b>", "</b>");
                        // The branch-code field is read as a Boolean here, so only the branch-code
                        // label is added, never the code itself.
                        popis += FC.ifText(sqlRes.getNameBoolean("kod_pobocky").booleanValue(), getString(R.string.popis_kod_pobocky), "<br>", "");
                        // The note is first shortened by FC.maxText to 300, so long notes cannot
                        // stretch the list item, and only then labelled.
                        popis += FC.ifText(FC.maxText(sqlRes.getNameStr("poznamka", ""), 300), "<br>"+getString(R.string.popis_poznamka) + ":", "");
                        dataModel.setPopis(popis);

                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Uses akce=kategorie on the company endpoint to fetch the supplier categories of one company.
     */
    public SQLRes listAdresarFirmyKategorie(String kodFirmy) {
        return QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                .appendQueryParameter("akce", "kategorie")
                .appendQueryParameter("kodfirmy", kodFirmy));

    }

    /**
     * Converts category rows; the id joins company code and categorisation date, so two categories
     * with the same date for one company get the same id. The category is the title and the date
     * alone is the description.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmyKategorie(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                        dataModel.setId(sqlRes.getNameStr("kod_firmy", "")+"-"+sqlRes.getNameStr("datum_kateg", ""));
                        dataModel.setNazev(sqlRes.getNameStr("kategorie_dod", ""));
                        dataModel.setPopis(sqlRes.getNameStr("datum_kateg", ""));
                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Uses akce=dealslevy on the company endpoint to fetch the deal discounts of one company.
     */
    public SQLRes listAdresarFirmyDealSlevy(String kodFirmy) {
        return QExt.query("/EMS/adresar/firmy", new Uri.Builder()
                .appendQueryParameter("akce", "dealslevy")
                .appendQueryParameter("kodfirmy", kodFirmy));

    }

    /**
     * Converts discount rows; the id joins company, price group, dealer code and from-quantity,
     * because one price group can have several quantity tiers and dealers.
     */
    public List<RecyclerAdapter.DataModel> listAdresarFirmyDealSlevy(SQLRes sqlRes) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            if (sqlRes != null) {
                if (sqlRes.isOk()) {
                    while (sqlRes.next()) {
                        RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                        dataModel.setId(sqlRes.getNameStr("kod_firmy", "")+"-"+sqlRes.getNameStr("cenova_skupina", "")+"-"+sqlRes.getNameStr("kod_dealera", "")+"-"+sqlRes.getNameStr("od_mnozstvi", ""));
                        dataModel.setNazev(sqlRes.getNameStr("cenova_skupina", "") + " (" + sqlRes.getNameStr("typ_skupiny", "") + ")");
                        dataModel.setPopis(sqlRes.getNameStr("nazev", ""));

                        // The from-quantity is formatted without a unit and the percentage with
                        // "%", each behind its own label, so one row reads like "from quantity:
                        // 10" and "discount: 5 %".
                        dataModel.setText_1(getString(R.string.popis_od_mnozstvi) + ": " + sqlRes.getNameNumeric("od_mnozstvi").numStrFormat());
                        dataModel.setText_2(getString(R.string.popis_sleva) + ": " + sqlRes.getNameNumeric("procento").numStrFormat("%"));

                        seznam.add(dataModel);
                    }
                } else if (sqlRes.isUserLoggedOut()) {
                    navigace.odhlaseni();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Builds the offer query: company code and period bounds go out as kodfirmy, obdobiod and
     * obdobido, while hledat and filtr are always sent empty, and the result goes to the
     * Uri.Builder overload.
     */
    public List<RecyclerAdapter.DataModel> listNabidky(String prenastavOd, String prenastavDo, String kodFirmy, String obdobiOd, String obdobiDo) {
        return listNabidky(new Uri.Builder()
                .appendQueryParameter("kodfirmy", kodFirmy)
                .appendQueryParameter("obdobiod", obdobiOd)
                .appendQueryParameter("obdobido", obdobiDo)
                .appendQueryParameter("hledat", "")
                .appendQueryParameter("filtr", "")
                );
    }

    /**
     * Accepts any prepared Uri.Builder, so callers can send their own search or filter values to
     * /EMS/nabidky; the same conversion applies to every result.
     */
    public List<RecyclerAdapter.DataModel> listNabidky(Uri.Builder uri) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            SQLRes sqlRes = QExt.query("/EMS/nabidky", uri);
            if (sqlRes.isOk()) {
                while (sqlRes.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                    dataModel.setId(sqlRes.getNameStr("doklad", ""));
                    dataModel.setNazev(sqlRes.getNameStr("doklad", ""));
                    dataModel.setText_1(sqlRes.getNameStr("datum_vystaveni", ""));
                    Numeric suma_bez_dph = sqlRes.getNameNumeric("cena_celkem");
                    Numeric suma_s_dph = sqlRes.getNameNumeric("cena_cel_s");
                    Numeric castka_v_mene = sqlRes.getNameNumeric("castka_mena");
                    // Text_2 holds up to three lines: total without VAT and total with VAT, both
                    // with the local currency string, and a third line with the foreign-currency
                    // amount and its currency code only when castka_v_mene.je() accepts that
                    // amount.
                    dataModel.setText_2(getString(R.string.popis_bez_dph) + " " + suma_bez_dph.numStrFormat() + " " + getString(R.string.mena) + "<br>" + getString(R.string.popis_s_dph) + " " + suma_s_dph.numStrFormat() + " " + getString(R.string.mena) + "" + (castka_v_mene.je() ? ("<br>"+getString(R.string.popis_castka_v_mene)+" " + castka_v_mene.numStrFormat() + " " + sqlRes.getNameStr("kod_meny", "")) : ""));
                    String popis = FC.ifText(sqlRes.getNameStr("nazev_1r", ""), "", "");
                    popis += FC.ifText(sqlRes.getNameStr("kontakt", ""), "<br><b>" + getString(R.string.popis_kontakt) + ":</b> ", "");
                    popis += FC.ifText(sqlRes.getNameStr("ulice", ""), "<br>", "");
                    popis += FC.ifText(sqlRes.getNameStr("mesto", ""), "<br>", "");
                    dataModel.setPopis(popis);
                    // Maps the one-letter status to a marker color: R gives status4, P status3, Z
                    // status1, and any other value, including empty, status2.
                    String status = sqlRes.getNameStr("status", "");
                    int barva = 0;
                    if (status.equals("R")) {
                        barva = R.color.status4;
                    } else {
                        if (status.equals("P")) {
                            barva = R.color.status3;
                        } else {
                            if (status.equals("Z")) {
                                barva = R.color.status1;
                            } else {
                                barva = R.color.status2;
                            }
                        }
                    }
                    if (barva != 0) {
                        dataModel.setBarva_znacka_1(ContextCompat.getColor(context, barva));
                    }

                    // The numeric slots are filled in the opposite order from the text: Hodnota_1
                    // gets the total with VAT and Hodnota_2 the total without; both carry the
                    // local currency string.
                    dataModel.setHodnota_1(suma_s_dph);
                    dataModel.setHodnota_2(suma_bez_dph);

                    dataModel.setHodnota_mena_1(getString(R.string.mena));
                    dataModel.setHodnota_mena_2(getString(R.string.mena));

                    seznam.add(dataModel);
                }
            } else if (sqlRes.isUserLoggedOut()) {
                navigace.odhlaseni();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Builds the issue-note query with company code, empty hledat and filtr, and the period bounds
     * under the keys obdobiOd and obdobiDo, then delegates to the Uri.Builder overload.
     */
    public List<RecyclerAdapter.DataModel> listVydejky(String prenastavOd, String prenastavDo, String kodFirmy, String obdobiOd, String obdobiDo) {
        return listVydejky(new Uri.Builder()
                .appendQueryParameter("kodfirmy", kodFirmy)
                .appendQueryParameter("hledat", "")
                .appendQueryParameter("filtr", "")
                .appendQueryParameter("obdobiOd", obdobiOd)
                .appendQueryParameter("obdobiDo", obdobiDo));
    }

    /**
     * Queries /EMS/vydejky and builds rows like the offers: document number as id and title, date,
     * two totals with and without VAT, and name, street and city as the description. It sets no
     * status color and shows no foreign-currency line.
     */
    public List<RecyclerAdapter.DataModel> listVydejky(Uri.Builder uri) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            SQLRes sqlRes = QExt.query("/EMS/vydejky", uri);
            if (sqlRes.isOk()) {
                while (sqlRes.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                    dataModel.setId(sqlRes.getNameStr("doklad", ""));
                    dataModel.setNazev(sqlRes.getNameStr("doklad", ""));
                    dataModel.setText_1(sqlRes.getNameStr("datum", ""));
                    Numeric suma_bez_dph = sqlRes.getNameNumeric("suma_b");
                    Numeric suma_s_dph = sqlRes.getNameNumeric("suma_s");
                    dataModel.setText_2(getString(R.string.popis_bez_dph) + " " + suma_bez_dph.numStrFormat() + " " + getString(R.string.mena) + "<br>" + getString(R.string.popis_s_dph) + " " + suma_s_dph.numStrFormat() + " " + getString(R.string.mena));
                    String popis = FC.ifText(sqlRes.getNameStr("nazev_1r", ""), "", "");
                    popis += FC.ifText(sqlRes.getNameStr("ulice", ""), "<br>", "");
                    popis += FC.ifText(sqlRes.getNameStr("mesto", ""), "<br>", "");
                    dataModel.setPopis(popis);

                    // As with offers, Hodnota_1 holds the total with VAT and Hodnota_2 the total
                    // without it.
                    dataModel.setHodnota_1(suma_s_dph);
                    dataModel.setHodnota_2(suma_bez_dph);

                    dataModel.setHodnota_mena_1(getString(R.string.mena));
                    dataModel.setHodnota_mena_2(getString(R.string.mena));


                    seznam.add(dataModel);
                }
            } else if (sqlRes.isUserLoggedOut()) {
                navigace.odhlaseni();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Builds the receipt-note query with the same keys as the issue notes, then delegates to the
     * Uri.Builder overload.
     */
    public List<RecyclerAdapter.DataModel> listPrijemky(String prenastavOd, String prenastavDo, String kodFirmy, String obdobiOd, String obdobiDo) {
        return listPrijemky(new Uri.Builder()
                .appendQueryParameter("kodfirmy", kodFirmy)
                .appendQueryParameter("hledat", "")
                .appendQueryParameter("filtr", "")
                .appendQueryParameter("obdobiOd", obdobiOd)
                .appendQueryParameter("obdobiDo", obdobiDo));
    }

    /**
     * Queries /EMS/prijemky; receipts carry a single total, without VAT, plus an optional
     * foreign-currency amount, so only the first numeric slot is filled.
     */
    public List<RecyclerAdapter.DataModel> listPrijemky(Uri.Builder uri) {
        List<RecyclerAdapter.DataModel> seznam = new ArrayList<>();
        try {
            SQLRes sqlRes = QExt.query("/EMS/prijemky", uri);
            if (sqlRes.isOk()) {
                while (sqlRes.next()) {
                    RecyclerAdapter.DataModel dataModel = new RecyclerAdapter.DataModel();
                    dataModel.setId(sqlRes.getNameStr("doklad", ""));
                    dataModel.setNazev(sqlRes.getNameStr("doklad", ""));
                    dataModel.setText_1(sqlRes.getNameStr("datum", ""));
                    Numeric suma_bez_dph = sqlRes.getNameNumeric("suma");
                    Numeric castka_v_mene = sqlRes.getNameNumeric("suma_mena");
                    // The foreign-currency line is added only when castka_v_mene.je() accepts the
                    // amount; its currency code comes from kod_meny on the same row.
                    dataModel.setText_2(getString(R.string.popis_bez_dph) + " " + suma_bez_dph.numStrFormat() + " " + getString(R.string.mena) + (castka_v_mene.je() ? ("<br>" + getString(R.string.popis_castka_v_mene) + " " + castka_v_mene.numStrFormat() + " " + sqlRes.getNameStr("kod_meny", "")) : ""));
                    String popis = FC.ifText(sqlRes.getNameStr("nazev_1r", ""), "", "");
                    popis += FC.ifText(sqlRes.getNameStr("ulice", ""), "<br>", "");
                    popis += FC.ifText(sqlRes.getNameStr("mesto", ""), "<br>", "");
                    dataModel.setPopis(popis);

                    dataModel.setHodnota_1(suma_bez_dph);

                    dataModel.setHodnota_mena_1(getString(R.string.mena));


                    seznam.add(dataModel);
                }
            } else if (sqlRes.isUserLoggedOut()) {
                navigace.odhlaseni();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return seznam;
    }

    /**
     * Translates in both directions between the one-letter claim type codes J, O and P and their
     * display strings; the flag chooses the direction. The starting "P" is always replaced,
     * because every branch below assigns the result.
     */
    public String pracovniciTypNarokuPreklad(String narok, boolean prevod_na_text) {
        String vysledek = "P";
        if (prevod_na_text) {
            // Code to text: J, O and P map to the one-time, repeated and as-needed strings; any
            // other code, including an empty one, gives an empty string. A null narok throws
            // NullPointerException here, since nothing in this method catches it.
            if (narok.equals("J")) {
                vysledek = getString(R.string.popis_jednorazovy);
            } else if (narok.equals("O")) {
                vysledek = getString(R.string.popis_opakovany);
            } else if (narok.equals("P")) {
                vysledek = getString(R.string.popis_dle_potreby);
            } else {
                vysledek = "";
            }
        } else {
            // Text to code: the input must match the resource string exactly, so the match depends
            // on the current language; for example, the as-needed string in the active locale
            // gives "P".
            if (narok.equals(getString(R.string.popis_jednorazovy))) {
                vysledek = "J";
            } else if (narok.equals(getString(R.string.popis_opakovany))) {
                vysledek = "O";
            } else if (narok.equals(getString(R.string.popis_dle_potreby))) {
                vysledek = "P";
            } else {
                // unknown text falls back to one-time
                vysledek = "J";
            }
        }
        return vysledek;
    }
}
