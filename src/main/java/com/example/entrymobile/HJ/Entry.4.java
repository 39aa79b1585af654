/*
 * Handles the server reply to a production placement change, and provides shared helpers that fill
 * selection dialogs, lists and fields from the local SQLite database. The result method reads the
 * SQLRes returned by the server. Depending on it, the method logs the user out, shows a picker of
 * found forms, reports success and copies the returned documents into the offline table
 * offdoklpformy, or starts follow-up dialogs that call vyrobaZmenaUmisteni again with extra
 * answers. The list helpers all read through QMain and pass RecyclerAdapter.DataModel items to a
 * ListDialog, which is given the target EditText and a Runnable to run afterwards. The context,
 * QMain and the permission object are shared by every method.
 */
package com.example.entrymobile.HJ;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import com.example.entrymobile.R;
import com.hj.commonlib.HJ.Alert;
import com.hj.commonlib.HJ.Confirm;
import com.hj.commonlib.HJ.FC;
import com.hj.commonlib.HJ.Form;
import com.hj.commonlib.HJ.JSONKlient;
import com.hj.commonlib.HJ.RecyclerAdapter;
import com.hj.commonlib.HJ.SQL;
import com.hj.commonlib.HJ.SQLRes;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Entry {
  /**
   * This context is cast to Activity when the keyboard is closed after a successful reply, so for
   * that path it has to be an Activity instance or the cast throws.
   */
  private Context context = null; //uchovává kontext aplikace
  private JSONKlient jsKlient = null; //uchovává JSON komunikátor
  private SQL QMain = null; //uchovává SQL pro hlavní SQLite databázi

  public final Prava prava; //práva k položkám menu
  public final Navigace navigace; //navigace v menu
  private String dokumentyDir; //cesta ke složce pro dokumenty

  //------------
  //! - Výroba - změna umístění
  //------------

  //METODA: Výroba - Změna umístění formy - výsledek
  public void vyrobaZmenaUmisteniVysledek(final View v, SQLRes Q, String RegSkupina) {
    // Order matters: a logged-out status and an unreachable server are handled before the
    // permission check, so neither reaches the form views. Anything else without login or the menu
    // right for placement ends in the access-denied alert at the end.
    if (Q.getJSONRes().getStatus().isStatusOdhlasen()) {
      navigace.odhlaseni();
    } else if (Q.getJSONRes().getStatus().isServerNedostupny()) {
      Alert.show(getString(R.string.jsklient_chybne_spojeni));
    } else if (isPrihlasen() && prava.getMenu(R.id.nav_vyroba_stav_umisteni).getZobrazit()) {
      // The view v must contain these placement-screen widgets; they are looked up on every call
      // rather than kept in fields.
      final EditText PUmisteni = (EditText) v.findViewById(R.id.pole_umisteni);
      final EditText PForma = (EditText) v.findViewById(R.id.pole_polozka);
      final TextView PopisNadpis = (TextView) v.findViewById(R.id.popis_nadpis);
      final TextView PopisVysledek = (TextView) v.findViewById(R.id.popis_vysledku);
      final ImageView ImageViewStatus = (ImageView) v.findViewById(R.id.imageViewStatus);

      Form.show(PopisNadpis);
      Form.show(PopisVysledek);
      Form.show(ImageViewStatus);

      //***Kontrola výsledku provedení
      //------------
      if (Q.isOk()) {
        //------------
        //*** Zobrazit vyhledané umístění ***
        if (Q.getGetStatus()==10) {
          final List<RecyclerAdapter.DataModel> objects = new ArrayList<>();

          while(Q.next()) {
            RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel();
            item.setId(Q.getNameStr("prefix","")+Q.getNameStr("kod",""));
            item.setNazev(Q.getNameStr("prefix","")+Q.getNameStr("kod",""));
            item.setPopis(Q.getNameStr("popis",""));
            objects.add(item);
          }

          // With no rows nothing is opened and the labels keep the visibility set above. In the
          // picker the cancel button is hidden, and the back action clears the form field instead.
          if (objects.size()>0) {
            ListDialog dialog = listHodnotDialog(
                    getString(R.string.seznam_vyhledanych_forem),
                    PForma,
                    objects,
                    false,
                    null);

            Form.hide(dialog.getZrusit());
            dialog.setRunZpet(new Runnable(){
              public void run() {
                Form.setText(PForma,"");
              }
            });

            // While the user picks, the header is reset to the neutral placement title in black
            // and the status icon is hidden, with the OK icon preloaded for the next result.
            PopisNadpis.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
            PopisVysledek.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
            Form.setText(PopisNadpis, getString(R.string.vyroba_zmena_umisteni));
            Form.setText(PopisVysledek,"");
            Form.hide(ImageViewStatus);
            ImageViewStatus.setImageResource(R.drawable.ic_ok_24dp);
          }
        } else {
          //*** Výsledek provedení
          Boolean Provedeno = Q.getJSONRes().getDataInfo1().toLowerCase().contains("změna provedena") || Q.getJSONRes().getDataInfo1().toLowerCase().contains("umístění smazáno");

          if (Provedeno) {
            PopisNadpis.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
            PopisVysledek.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
            ImageViewStatus.setImageResource(R.drawable.ic_ok_24dp);
          } else {
            PopisNadpis.setTextColor(ContextCompat.getColor(v.getContext(), R.color.smazat));
            PopisVysledek.setTextColor(ContextCompat.getColor(v.getContext(), R.color.smazat));
            ImageViewStatus.setImageResource(R.drawable.ic_error_24dp);
          }

          PopisNadpis.setText(Q.getJSONRes().getDataInfo1());
          Alert.toast(Q.getJSONRes().getDataInfo1());

          // Newlines in DataInfo2 are turned into <br> before HTML rendering, so multi-line server
          // details keep their line breaks.
          PopisVysledek.setText(FC.HTMLText(Q.getJSONRes().getDataInfo2().replace("\n","<br>")));

          // After success both inputs are cleared and focus returns to the placement field, so the
          // next entry can start at once. The returned rows are then stored offline.
          if (Provedeno) {
            Form.setText(PUmisteni, "");
            Form.setText(PForma, "");
            Form.focus(PUmisteni);

            //Uložit doklad do offline databáze
            vyrobaUmisteniUlozitOffDokladyFormy(Q);

          } else {
            //*** Zobrazit výběr
            if (Q.getJSONRes().getDataInfo1().toLowerCase().contains("výběr požadavku")) {
              new listZmenaFormyVyberPozadavkuDialog(v, Form.getText(PUmisteni), Form.getText(PForma), new Runnable() {
                @Override
                public void run() {
                  PopisNadpis.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
                  PopisVysledek.setTextColor(ContextCompat.getColor(v.getContext(), R.color.black));
                  Form.setText(PopisNadpis, getString(R.string.vyroba_zmena_umisteni));
                  Form.setText(PopisVysledek,"");
                  Form.hide(ImageViewStatus);
                  ImageViewStatus.setImageResource(R.drawable.ic_ok_24dp);
                }
              }).execute();
            } else {
              // *** Dotaz - Ustrojení formy
              if (Q.getJSONRes().getDataInfo1().toLowerCase().contains("dotaz ustrojení")) {
                final Confirm confirm_1 = new Confirm(v.getContext());

                confirm_1.yesClick(view1 -> {
                  vyrobaZmenaUmisteni(v, Form.getText(PUmisteni), Form.getText(PForma), RegSkupina, true, "");
                  confirm_1.close();
                });

                confirm_1.noClick(view1 -> {
                  final Confirm confirm_2 = new Confirm(v.getContext());

                  confirm_2.getForm().setVisibility(View.VISIBLE);
                  confirm_2.getFormPolePopis().setVisibility(View.GONE);
                  // The second dialog reuses Confirm's form field as a two-line free-text input
                  // with its caption hidden.
                  Form.init(confirm_2.getFormPole());
                  confirm_2.getFormPole().setMaxLines(2);

                  confirm_2.yesText(getString(R.string.ulozit));
                  confirm_2.yesClick(view2 -> {
                    //*** Uložit důvod
                    //------------
                    String _Ustrojeno = Form.getText(confirm_2.getFormPole());

                    if (!_Ustrojeno.equals("")) {
                      vyrobaZmenaUmisteni(v, Form.getText(PUmisteni), Form.getText(PForma), RegSkupina, false, _Ustrojeno);

                      confirm_1.close();
                      confirm_2.close();
                    }
                  });

                  confirm_2.noText(getString(R.string.zpet));
                  confirm_2.show(getString(R.string.duvod_proc_neni_forma_ustrojena) + ":", getString(R.string.priprava_formy));
                });

                confirm_1.show(getString(R.string.dotaz_forma_ustrojena), getString(R.string.priprava_formy));
              }
            }
          }
        }

        //***Utlumit klávesnici
        //------------
        FC.zavritKlavesnici((Activity) context);
      } else {
        //*** Chyba provedení
        PopisNadpis.setTextColor(ContextCompat.getColor(v.getContext(), R.color.smazat));
        PopisNadpis.setText(getString(R.string.zmena_umisteni_neprovedena));
        PopisVysledek.setTextColor(ContextCompat.getColor(v.getContext(), R.color.smazat));
        PopisVysledek.setText(Q.getJSONRes().getStatus().getStatuscode() + " - " + Q.getJSONRes().getStatus().getMessage());
        ImageViewStatus.setImageResource(R.drawable.ic_error_24dp);

        Alert.toast(getString(R.string.zmena_umisteni_neprovedena));
      }
    } else {
      Alert.show(getString(R.string.nemate_povoleny_pristup));
    }
  }

  //FUNKCE: Výroba - Změna umístění - uložit doklad do offline SQLite databáze
  // -------------
  public void vyrobaUmisteniUlozitOffDokladyFormy(SQLRes Data) {
    // Nothing is written when the reply failed or has no rows.
    if (Data.isOk() && Data.getCount()>0) {
      String Doklad = "";

      // Entries whose sys_cas is older than 31 days are purged on every save, so the offline table
      // keeps only about a month of documents.
      QMain.queryUpdate("DELETE FROM offdoklpformy WHERE sys_cas<DATETIME('now', '-31 days')");

      // One local row is read only for its column list. The insert is built from the local table's
      // columns, not the reply's, so reply fields without a matching column are dropped and local
      // columns missing from the reply get an empty string.
      SQLRes InsertQ = QMain.query("SELECT * FROM offdoklpformy LIMIT 1");
      InsertQ.next();

      StringBuilder sb_insert_x = new StringBuilder();
      StringBuilder sb_values_x = new StringBuilder();
      String nazev_pole_x = "";

      // Rewinds the reply so every row is copied, wherever the cursor was left before.
      Data.reset();
      // Each loop pass overwrites this flag, so it ends up reflecting only the last row's insert.
      boolean success = false;

      while (Data.next()) {
        Doklad = Data.getNameStr("doklad","");

        //doklad bez čísla nelze uložit
        if (Doklad.equals("")) {
          Alert.snackbar(getString(R.string.zmena_umisteni_chyba_dokladu));
          return;
        }

        // The builders are reused across rows, so they are emptied before each row.
        sb_insert_x.setLength(0);
        sb_values_x.setLength(0);

        // y counts the columns appended so far and decides whether a comma separator is needed;
        // columns with an empty name are skipped and not counted.
        int y = 0;

        for (int p=0; p<InsertQ.getColumnCount(); p++) {
          nazev_pole_x = InsertQ.getColumnName(p);

          if (!nazev_pole_x.equals("")) {
            String sb_insert_txt_x = (y!=0 ? "," : "") + nazev_pole_x;

            // Single quotes are doubled so a value stays within its SQL string literal, e.g.
            // O'Neil becomes O''Neil.
            String data_x = Data.getNameStr(nazev_pole_x,"").replace("'", "''");

            sb_insert_x.append(sb_insert_txt_x);

            int index_pole_x = Data.getColumnIndex(nazev_pole_x);

            // sys_cas is never taken from the reply. It is stamped with the local time of the
            // save, which the 31-day purge above then compares.
            if (nazev_pole_x.equals("sys_cas")) {
              sb_values_x.append((y!=0 ? "," : "") + "datetime('now','localtime')");
            } else if (nazev_pole_x.equals("datum")) {
              sb_values_x.append((y!=0 ? "," : "") + "'" + data_x + "'");
            } else {

              // Numeric reply columns are stored as quoted text with the decimal point replaced by
              // a comma, e.g. 12.5 becomes '12,5'.
              if (Data.isNumber(index_pole_x)) {
                sb_values_x.append((y != 0 ? "," : "") + "'" + data_x.replace(".", ",") + "'");
              } else {
                sb_values_x.append((y != 0 ? "," : "") + "'" + data_x + "'");
              }
            }

            y++;
          }
        }

        // Deleting by the same doklad first means an earlier stored copy of the document is
        // replaced rather than duplicated.
        if (y!=0) {
          QMain.queryUpdate("DELETE FROM offdoklpformy WHERE doklad='" + Doklad.replace("'", "''") + "'");

          // A queryUpdate return value above zero counts as a successful insert.
          success = QMain.queryUpdate("INSERT INTO offdoklpformy (" + sb_insert_x.toString() + ") VALUES(" + sb_values_x.toString() + ")") > 0;
        }
      }

      if (success) {
        Alert.snackbar(getString(R.string.zmena_umisteni_doklad_ulozen));
      } else {
        Alert.snackbar(getString(R.string.zmena_umisteni_chyba_dokladu));
      }
    }
  }

  //FUNKCE: Zavřít aplikaci
  public static void zavritAplikaci(Activity activity){
    // finishAffinity closes this activity and those below it in the same task, then System.exit(0)
    // ends the process. With a null activity the process is still ended, and exceptions are only
    // logged.
    try {
      if (activity!=null) {
        activity.finishAffinity();
      }

      System.exit(0);
    } catch (Exception e) {
      Log.e("zavritAplikaci",e.getMessage());
    }
  }

  ///------------------------------------------------------------------------------------------------


  ///----------------------------------------------------------------------------------
  ///                   Metody
  ///----------------------------------------------------------------------------------

  //METODA - stáhnout dokument
  public void stahnoutDokument(String url, String soubor, View loading) {
    // The folder is created before downloading. The target path is a plain concatenation of
    // dokumentyDir and soubor, so any separator must already be part of dokumentyDir.
    FC.slozkaVytvorit(dokumentyDir);
    jsKlient.stahnoutDokument(url, dokumentyDir+soubor, loading);
  }

  //METODA: Asynchronní DIALOG
  public void listObecnyNacist(final String title, final String sql, final String from, final String column, final String actStepTxt, final String endStepTxt, final Runnable RunAfter) {
    // Every call creates and executes a new listObecnyNacist instance.
    new listObecnyNacist(title,sql,from,column,actStepTxt,endStepTxt,RunAfter).execute();
  }

  public void listObecnyNacist(final String title, final String sql, final String from, final String column, final Runnable RunAfter) {
    // The same load, with empty texts for the current and final step.
    new listObecnyNacist(title,sql,from,column,"","",RunAfter).execute();
  }

  //METODA: Asynchronní PopUp Dialog volby
  public void listFiltrNacist(String type, final PopupMenu popupMenu , Runnable RunAfter) {
    new listFiltrNacist(type, popupMenu, RunAfter).execute();
  }

  //METODA: Seznam připojení
  public void listRegistraceDialog(EditText Obsah, Runnable RunAfter, Runnable ErrorRunAfter) {
    try {
      // Each saved connection in regzar becomes an item titled by nazev. Its second value is
      // server_url with ":port" appended only when the port is positive, e.g. url x with port 8080
      // gives x:8080, and with port 0 just x.
      List<RecyclerAdapter.DataModel> objects = new ArrayList<>();
      String server_url = "";
      int port = 0;

      SQLRes Q_Reg = QMain.query("SELECT * FROM regzar ORDER BY nazev ASC");

      while (Q_Reg.next()) {
        server_url = Q_Reg.getNameStr("server_url","");
        port = Q_Reg.getNameInteger("server_port");

        RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel(Q_Reg.getNameStr("nazev",""),(port>0 ? server_url+":"+port : server_url));
        objects.add(item);
      }

      // The picker opens only when there is more than one connection. Exactly one leaves Obsah
      // untouched and runs neither callback; none runs ErrorRunAfter if it was given.
      if (objects.size()>1){
        ListDialog dialog = new ListDialog(context, getString(R.string.seznam_spojeni), Obsah, RunAfter);
        RecyclerAdapter.setAdapter(dialog.getList(),R.layout.list_item_3,objects);
        Form.hide(dialog.zrusit);
        dialog.zobrazit();
      } else if (objects.size()==0 && ErrorRunAfter != null) {
        ErrorRunAfter.run();
      }
    }catch (Exception e) {
      Log.e("listRegistraceDialog",e.getMessage());
    }
  }

  //METODA: Seznam uživatelů SQLite databáze - v případě přihlášení uživatele do aplikace
  public void listRegistraceUzivateleDialog(EditText Obsah , Runnable RunAfter) {
    try {
      //*** hledání ID registrace
      String Reg = registraceGetID();

      // Users are listed only when a registration id is found. The id is matched against nazev in
      // regzaru with its quotes doubled.
      if (FC.je(Reg)) {
        List<RecyclerAdapter.DataModel> objects = new ArrayList<>();

        SQLRes Q_Reg = QMain.query("SELECT * FROM regzaru WHERE (nazev='"+Reg.replace("'", "''")+"') ORDER BY nazev ASC");

        while (Q_Reg.next()) {
          RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel(Q_Reg.getNameStr("entry_uzivatel",""),"");
          objects.add(item);
        }

        // As with connections, the dialog appears only for two or more users, here with search
        // enabled; a single user leaves the field as it is.
        if (objects.size()>1){
          ListDialog dialog = new ListDialog(context, getString(R.string.uzivatele), Obsah, RunAfter);
          RecyclerAdapter.setAdapter(dialog.getList(),R.layout.list_item_3,objects);
          dialog.nastavitHledani();
          dialog.zobrazit();
        }
      }
    }catch (Exception e) {
      Log.e("listRegUzvDial",e.getMessage());
    }
  }

  //METODA: Výpis hodnot do DIALOGU pro výběr hodnot (např. typpracoviste)
  public ListDialog listHodnotDialog(final String _Title, final EditText _EditTextVysledek, final List<RecyclerAdapter.DataModel> _objektList, final boolean hromadnyVyber, final Runnable RunAfter) {
    // Returns the shown dialog, or null for a null list or any exception.
    try {
      if (_objektList != null){
        String[] hromadnaHodnota = null;

        // In bulk mode the field text is split on commas, and each item whose id equals a part
        // exactly is marked selected. For example "A,C" marks A and C but not B, and "A, C" would
        // not mark C. The marks are set on the caller's item objects.
        if (hromadnyVyber && _EditTextVysledek != null) {
          hromadnaHodnota = Form.getText(_EditTextVysledek).split(Pattern.quote(","));
        }

        // Without a target field the dialog is built on FC.getCurrentInstatnce() instead of the
        // field's context.
        ListDialog dialog = new ListDialog(_EditTextVysledek != null ? _EditTextVysledek.getContext() : FC.getCurrentInstatnce(), _Title, _EditTextVysledek, RunAfter);

        boolean maPopis = false;

        for(RecyclerAdapter.DataModel row : _objektList) {
          if (hromadnyVyber) {
            boolean prvekEksituje = false;

            if (hromadnaHodnota != null) {
              for(String hodnota : hromadnaHodnota) {
                if (hodnota.equals(row.getId())) {
                  prvekEksituje = true;
                  break;
                }
              }
            }

            row.setVyber(prvekEksituje);
          }

          // maPopis becomes true at the first item with a non-empty description. Outside bulk mode
          // the loop can stop there; bulk mode keeps going so that every item gets its selection
          // mark.
          if (!maPopis) {
            maPopis = !row.getPopis().equals("");

            if (maPopis && !hromadnyVyber) {
              break;
            }
          }

        }

        // One description anywhere is enough to pick list_item_1 for the whole list; with none,
        // list_item_3 is used.
        int dataLayout = maPopis ? R.layout.list_item_1 : R.layout.list_item_3;

        RecyclerAdapter adapter = RecyclerAdapter.setAdapter(dialog.getList(), dataLayout, _objektList);
        adapter.setHromadnyVyber(hromadnyVyber);
        // The same comma used to split the field is given to the adapter as its bulk-selection
        // separator.
        adapter.setHromadnyVyberOddelovac(",");
        dialog.nastavitHledani();
        dialog.zobrazit();

        return dialog;
      }
    }catch (Exception e) {
      Log.e("listHodnotDialog",e.getMessage());
    }

    return null;
  }

  //METODA: Výpis hodnot formulářových polí do DIALOGU pro výběr hodnot (např. typpracoviste)
  public ListDialog listFormHodnotDialog(String formular, String nazev_pole, final String _Title, final EditText _EditTextVysledek, final boolean hromadnyVyber, final Runnable RunAfter) {
    try {
      registraceGetID();

      // Without both a form name and a field name nothing is shown and null is returned.
      if (FC.je(formular) && FC.je(nazev_pole)) {
        //označení položek - je relevantní pouze pro hromadný výběr
        String[] hromadnaHodnota = null;

        if (hromadnyVyber && _EditTextVysledek != null) {
          hromadnaHodnota = Form.getText(_EditTextVysledek).split(Pattern.quote(","));
        }

        ListDialog dialog = new ListDialog(context, _Title, _EditTextVysledek, RunAfter);
        List<RecyclerAdapter.DataModel> objects = new ArrayList<>();
        String nazev = "";
        String popis = "";

        // Popis_prazdne stays true only while every description read so far is empty. It stops
        // updating after the first non-empty one, so list_item_3 is chosen only when no value has
        // a description.
        Boolean Popis_prazdne = true;

        // Only rows with a non-empty hodnota_pole are read, sorted by that value.
        SQLRes Q_Reg = QMain.query("SELECT * FROM formhod WHERE (formular='"+formular+"') AND (nazev_pole='"+nazev_pole+"') AND (hodnota_pole<>'') ORDER BY hodnota_pole ASC");

        while (Q_Reg.next()) {
          nazev = Q_Reg.getNameStr("hodnota_pole","");
          popis = Q_Reg.getNameStr("popis_pole","");

          if (Popis_prazdne) {
            Popis_prazdne = popis.equals("");
          }

          RecyclerAdapter.DataModel item = new RecyclerAdapter.DataModel(nazev,popis);

          if (hromadnyVyber) {
            boolean prvekEksituje = false;

            if (hromadnaHodnota != null) {
              for(String hodnota : hromadnaHodnota) {
                if (hodnota.equals(nazev)) {
                  prvekEksituje = true;
                  break;
                }
              }
            }

            item.setVyber(prvekEksituje);
          }

          // For the stat field each value gets a flag image named vlajka_ plus its lowercased
          // code, when such a drawable exists. It also gets a group: T for CZ, "-" for "-", and Z
          // for every other code. The filter below uses these groups.
          if (nazev_pole.equals("stat")){
            int flagDrawable = FC.getDrawableName(context, "vlajka_"+nazev.toLowerCase());
            if (flagDrawable > 0) {
              item.setImage_1(flagDrawable);
            }

            if (nazev.equals("CZ")) {
              item.setIdSkupiny("T");
            } else if (!nazev.equals("-")) {
              item.setIdSkupiny("Z");
            } else {
              item.setIdSkupiny("-");
            }
          }

          objects.add(item);
        }

        final int dataLayout = Popis_prazdne ? R.layout.list_item_3 : R.layout.list_item_1;

        RecyclerAdapter adapter = RecyclerAdapter.setAdapter(dialog.getList(),dataLayout,objects);
        adapter.setHromadnyVyber(hromadnyVyber);
        adapter.setHromadnyVyberOddelovac(",");
        dialog.nastavitHledani();
        dialog.zobrazit();

        if (nazev_pole.equals("stat")){
          // A one-element array lets the anonymous filter and the spinner listener share and
          // change the current group.
          final String[] skupinaHledani = {""};

          // While a group is chosen, items of other groups get setStop(true) and every item gets
          // setFound(false). With no group chosen, the adapter's own matching is left alone.
          adapter.setOnFilter(new RecyclerAdapter.OnItemFilter(){
            @Override
            public void onCompare(RecyclerAdapter.DataModel item, RecyclerAdapter.OnFilterResult result){
              if (!skupinaHledani[0].equals("")) {
                result.setStop(!item.getIdSkupiny().equals(skupinaHledani[0]));
                result.setFound(false);
              }
            }
          });

          dialog.zobrazitVyberFiltr(true);

          // The spinner order is no filter, domestic, foreign. The listener maps the chosen text
          // back to group "", T or Z.
          List<String> filtr = new ArrayList<String>();
          filtr.add(context.getString(R.string.zadny_filtr));
          filtr.add(context.getString(R.string.tuzemsko));
          filtr.add(context.getString(R.string.zahranici));

          Form.setSpinner(dialog.getVyberFiltr(), filtr);
          dialog.updateVyberFiltrPos();

          dialog.getVyberFiltr().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
              // Comparing with the stored position makes re-selecting the active position do
              // nothing; only a real change refilters.
              if (adapter != null && dialog.getVyberFiltrPos()!=position) {
                dialog.setVyberFiltrPos(position);

                String hodnota = Form.getText(dialog.getVyberFiltr());

                if (hodnota.equals(context.getString(R.string.tuzemsko))){
                  skupinaHledani[0] = "T";
                } else if (hodnota.equals(context.getString(R.string.zahranici))){
                  skupinaHledani[0] = "Z";
                } else {
                  skupinaHledani[0] = "";
                }

                if (!skupinaHledani[0].equals("")) {
                  adapter.skupinaVidet(skupinaHledani[0], true, true, true);
                } else {
                  adapter.skupinaVidetVse(true, true);
                }
                // After the visible group changes, the select-all box is ticked and all items are
                // selected.
                dialog.vyber.setChecked(true);
                adapter.setVyberVse(true);
              }
            }

            public void onNothingSelected(AdapterView<?> parent) {
              //*** Nebylo vybráno nic
            }
          });
        }

        return dialog;
      }
    }catch (Exception e1) {
      Log.e("listFormHodnotDialog",e1.getMessage());
    }

    return null;
  }

  //METODA: Varianta bez hromadného výběru
  public ListDialog listFormHodnotDialog(String formular, String nazev_pole, final String _Title, final EditText _EditTextVysledek, final Runnable RunAfter) {
    // Single-choice form of the dialog, with bulk selection off.
    return listFormHodnotDialog(formular, nazev_pole, _Title, _EditTextVysledek, false, RunAfter);
  }

  //METODA: Výpis hodnot formulářových polí do Listu hodnot (např. typpracoviste)
  public List<String> listFormHodnotList(String formular, String nazev_pole, List<String> vyber) {
    // A null list is replaced by a new one. Otherwise values are appended to the caller's list,
    // which is returned even when the query fails.
    if (vyber==null) {
      vyber = new ArrayList<>();
    }

    String nazev = "";

    try {
      if (FC.je(formular) && FC.je(nazev_pole)) {
        SQLRes Q_Reg = QMain.query("SELECT * FROM formhod WHERE (formular='" + formular + "') AND (nazev_pole='" + nazev_pole + "') AND (hodnota_pole<>'') ORDER BY hodnota_pole ASC");

        while (Q_Reg.next()) {
          nazev = Q_Reg.getNameStr("hodnota_pole","");
          vyber.add(nazev);
        }
      }
    }catch (Exception e) {
      Log.e("listFormHodnotList",e.getMessage());
    }

    return vyber;
  }

  //METODA: Varianta volání bez parametru
  public List<String> listFormHodnotList(String formular, String nazev_pole) {
    return listFormHodnotList(formular,nazev_pole,null);
  }

  //METODA: Výpis hodnot formulářových polí do Formuláře typu Pole
  public void listFormHodnotPole(String formular, String nazev_pole, EditText Pole, String oddelovacHodnot) {
    try {
      if (Pole != null && FC.je(formular) && FC.je(nazev_pole)) {
        StringBuilder vyberHodnot = new StringBuilder();

        SQLRes Q_Reg = QMain.query("SELECT * FROM formhod WHERE (formular='" + formular + "') AND (nazev_pole='" + nazev_pole + "') AND (hodnota_pole<>'') ORDER BY hodnota_pole ASC");

        while (Q_Reg.next()) {
          // Every value is followed by the separator, so the trailing one is cut below.
          vyberHodnot.append(Q_Reg.getNameStr("hodnota_pole", "") + oddelovacHodnot);
        }

        String probirHodnoty = vyberHodnot.toString();
        // Cutting at the last separator removes the trailing one, e.g. "A;B;" with ";" gives
        // "A;B". With no rows, lastIndexOf gives -1 and substring throws; the catch only logs it
        // and the field keeps its old text.
        Form.setText(Pole, probirHodnoty.substring(0, probirHodnoty.lastIndexOf(oddelovacHodnot)));
      }
    }catch (Exception e) {
      Log.e("listFormHodnotPole",e.getMessage());
    }
  }
}
