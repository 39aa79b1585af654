/*
 * Each list method sends one query through QExt to an "/EMS/..." path, with filters as URI query
 * parameters, then walks the SQLRes rows forward with next() and turns each row into a
 * RecyclerAdapter.DataModel. If the result is not ok and reports a logged-out user,
 * navigace.odhlaseni() is called and an empty list is returned. Any exception is printed, and the
 * rows built up to that point are returned. context resolves colours, strings and resources by
 * name, so it and QExt must both be set before any method runs. The running-results method builds
 * a two-level list: header rows, plus hidden account rows linked to them through idSkupiny, with
 * each group total written back into its header once its rows are summed.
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

// Builds the lists and row models for the production and manager screens, and maps status codes
// to labels and colours.
public class Entry
{
    
	/**
	 * Called whenever a query result reports the user as logged out; every list method relies on
	 * it.
	 */
	public final Navigace navigace;
	
	/**
	 * Every method reads colours or resource names through this; it stays null unless assigned,
	 * and a null here makes colour lookups throw.
	 */
	private Context context = null;
	/**
	 * Runs the server queries; each call returns an SQLRes that is read row by row with next().
	 */
	private SQL QExt = null;
	
	
	
	
	
	//položky výroby - požadavky - obaly
	public RecyclerAdapter.DataModel vyrPozadavkyObalyStatus(RecyclerAdapter.DataModel data, String status)
	{
		// Uppercasing lets "v", "d" and "p" match as well; a null status throws here, outside any
		// try block.
		status = status.toUpperCase();
		
		// The default label and status1 colour apply to every code other than V, D or P, including
		// an empty one.
		String popis = getString(R.string.popis_otevreno);
		int barva = R.color.status1;
		
		// Example: "p" becomes "P", which matches the second branch and gives popis_prevzato with
		// status2.
		if(status.equals("V"))
		{
			popis = getString(R.string.popis_vyrizuje_se);
			barva = R.color.status2;
		}
		else if(status.equals("D") || status.equals("P"))
		{
			popis = getString(R.string.popis_prevzato);
			barva = R.color.status2;
		}
		
		// The passed-in object itself is modified and returned, with the uppercased code kept in
		// text_5, so callers can chain the call.
		data.setBarva_znacka_1(ContextCompat.getColor(context, barva));
		data.setText_4(popis);
		data.setText_5(status);
		
		return data;
	}
	
	
	
	
	
	/**
	 * stud is sent as the typ parameter in decimal form, and each returned row becomes one item.
	 */
	public List<RecyclerAdapter.DataModel> listVyrPozadavkyPomoc(int stud)
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/vyroba/pozadavky", new Uri.Builder()
					.appendQueryParameter("pozadavek", "pomoc")
					.appendQueryParameter("typ", stud + "")
			);
			
			if(res.isOk())
			{
				while(res.next())
				{
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					
					data.setId(res.getNameStr("sys_klic", ""));
					// The title's second half comes from a string resource whose name is built
					// from pomoc_typ, with R.string.pozadavek_pomoc as the default. Example:
					// pomoc_typ "2" gives the name "nastav_oznameni_120".
					data.setNazev(getString(R.string.popis_stroj) + ": " + res.getNameStr("stroj", "") + " - " + FC.getStringName(context, "nastav_oznameni_1" + res.getNameStr("pomoc_typ", "") + "0", getString(R.string.pozadavek_pomoc)));
					// popis is HTML: each non-empty field adds a label and a bold value, and every
					// field after the first starts with <br>.
					data.setPopis(
							FC.ifText(res.getNameStr("osoba", ""), getString(R.string.popis_osoba) + ":\t<b>", "</b>", false) +
							FC.ifText(res.getNameStr("zakazka", ""), "<br>" + getString(R.string.popis_zakazka) + ":\t<b>", "</b>", false) +
							FC.ifText(res.getNameStr("operace", ""), "<br>" + getString(R.string.popis_operace) + ":\t<b>", "</b>", false) +
							FC.ifText(res.getNameStr("cas_start", ""), "<br>" + getString(R.string.popis_cas) + ":\t\t<b>", "</b>", false)
					);
					
					list.add(data);
				}
			}
			else if(res.isUserLoggedOut())
			{
				// After logging out, the method returns the empty list built above.
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	
	//položky výroby - vzhledová kontrola
	public List<RecyclerAdapter.DataModel> listVyrVzhledovaKontrola(String poziceutrid, String zavod)
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/vyroba/vzhledkontrola", new Uri.Builder()
					.appendQueryParameter("pozice", poziceutrid)
					.appendQueryParameter("zavod", zavod)
			);
			
			if(res.isOk())
			{
				// Ensures at most one position header per call.
				boolean nazevpozice = false;
				
				while(res.next())
				{
					//název pozice
					if(!nazevpozice && !res.getNameBoolean("vypocet"))
					{
						nazevpozice = true;
						
						RecyclerAdapter.DataModel dataPozice = new RecyclerAdapter.DataModel();
						dataPozice.setId("");
						dataPozice.setText_8(res.getNameStr("pozice", ""));
						dataPozice.setResourceItemLayout(R.layout.list_item_line);
						list.add(dataPozice);
					}
					
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					
					data.setId(res.getNameStr("stroj", ""));
					// The name is "poradi.) stroj", followed by " - popis_stroje" only when that
					// field is not empty.
					data.setNazev(res.getNameStr("poradi", "") + ".) " + res.getNameStr("stroj", "") + FC.ifText(res.getNameStr("popis_stroje", ""), " - ", "") );
					data.setPopis(
							FC.ifText(res.getNameStr("zakazka", ""), getString(R.string.popis_zakazka) + ": <b>", "</b>" ) +
							FC.ifText(res.getNameStr("vyrobek", ""), ", " + getString(R.string.popis_vyrobek) + ": <b>", "</b>" ) +
							(res.getNameBoolean("vypocet") ? "<br>" + getString(R.string.popis_cesta) + ": <b>"  + res.getNameStr("stroj_od", "")  + " > " + FC.ifText(res.getNameStr("pres_stroje", ""), "", "") + res.getNameStr("stroj_do", "")  + " " + getString(R.string.popis_za) + " " + res.getNameStr("cas", "") + "s</b>" : "")
					);
					data.setText_1(res.getNameStr("cas_prichodu", ""));
					data.setText_2(res.getNameStr("vzhledova_kontrola_nasled", ""));
					// The follow-up check text turns the po_splatnosti colour only when the check
					// is flagged as not met.
					if(res.getNameBoolean("vzhledova_kontrola_nesplnena")) data.setBarva_text_2(context.getColor(R.color.po_splatnosti));
					data.setText_8(res.getNameStr("pozice", ""));//id pozice pro roztřídění do správných výsledků
					
					list.add(data);
				}
			}
			else if(res.isUserLoggedOut())
			{
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	
	
	
	/**
	 * Rows must arrive sorted by skupina_id, because a new header is opened each time the id
	 * differs from the previous row's id.
	 */
	public List<RecyclerAdapter.DataModel> listManazerPrubezVysledky()
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/manazer/prubeznevysledky", null);
			
			if(res.isOk())
			{
				// An empty pgLastID means no group has been opened yet. sumaSkupiny holds the
				// total of the current group, and sumaSkupinyPenize holds the total of all rows in
				// groups 10, 20 and 30 together.
				String pgLastID = "";
				boolean penizeJsou = false;
				Boolean pg;
				
				Numeric sumaSkupiny = Numeric.NULA;
				Numeric sumaSkupinyPenize = Numeric.NULA;
				
				while(res.next())
				{
					String sID = res.getNameStr("skupina_id", "");
					
					// Groups 10, 20 and 30 are nested under one extra "penize" header instead of
					// standing alone.
					pg = (sID.equals("10") || sID.equals("20") || sID.equals("30"));
					
					
					//skupina peníze
					if(!penizeJsou && pg)
					{
						penizeJsou = true;
						sumaSkupinyPenize = Numeric.NULA;
						
						RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
						data.setResourceItemLayout(R.layout.list_item_prubezne_vysledky_skupina);
						
						data.setId("penize");
						data.setNazev(getString(R.string.penize));
						data = manazerPrubezneVysledkyIkonaSkupiny(data, "penize");//získej ikonu
						
						list.add(data);
					}
					
					// On a group change, the previous group's total is written into its header,
					// which is found in the list by id, and then the new header is appended.
					if(!pgLastID.equals(sID))
					{
						if(!pgLastID.equals(""))//uložit součet předchozí skupiny
						{
							RecyclerAdapter.DataModel dataPg = RecyclerAdapter.getDataID(list, pgLastID);
							if(dataPg != null) dataPg.setText_1(sumaSkupiny.numStrFormat() + " " + getString(R.string.mena));
							
							// A negative group total is coloured, except for group 30.
							if(sumaSkupiny.mensi(Numeric.NULA) && !pgLastID.equals("30")) dataPg.setBarva_text_1(context.getResources().getColor(R.color.po_splatnosti));
						}
						
						pgLastID = sID;
						sumaSkupiny = Numeric.NULA;
						
						RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
						// Headers of groups 10, 20 and 30 use the skupina2 layout and are hidden
						// and tied to the penize header through idSkupiny.
						data.setResourceItemLayout( (pg?R.layout.list_item_prubezne_vysledky_skupina2:R.layout.list_item_prubezne_vysledky_skupina) );
						
						data.setId(sID);
						data.setNazev(res.getNameStr("skupina_popis", ""));
						if(pg)
						{
							data.setSkryt(true);
							data.setIdSkupiny("penize");
						}
						data = manazerPrubezneVysledkyIkonaSkupiny(data, res.getNameStr("skupina_id", ""));//získej ikonu
						
						list.add(data);
					}
					
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					
					data.setId(res.getNameStr("ucet", ""));
					data.setNazev(res.getNameStr("ucet", ""));
					data.setPopis(res.getNameStr("nazev", ""));
					
					//nejdříve sečíst - ovlivňuje přidávání do skupiny - následně to zformátovat
					Numeric celkem = res.getNameNumeric("kon_stav_md").minus(res.getNameNumeric("kon_stav_dal"));
					
					sumaSkupiny = sumaSkupiny.plus(celkem);
					if(pg) sumaSkupinyPenize = sumaSkupinyPenize.plus(celkem);
					
					data.setText_1(celkem.numStrFormat() + " " + getString(R.string.mena));
					if(celkem.mensi(Numeric.NULA) && !sID.equals("30")) {
						data.setBarva_text_1(context.getResources().getColor(R.color.po_splatnosti));
						data.setBarva_text_2(context.getResources().getColor(R.color.po_splatnosti));
					}
					
					// The foreign-currency balance goes into text_2 only when it is not zero,
					// followed by kod_meny.
					celkem = res.getNameNumeric("kon_stav_md_mena").minus(res.getNameNumeric("kon_stav_dal_mena"));
					if(celkem.neni(Numeric.NULA)) data.setText_2(celkem.numStrFormat() + " " + res.getNameStr("kod_meny", ""));
					
					// Account rows in groups 10, 20 and 30 are linked to "penize" rather than to
					// their own group header; all other account rows link to their own group.
					if(pg) data.setIdSkupiny("penize");
					else data.setIdSkupiny(sID);
					
					data.setSkryt(true);
					data = manazerPrubezneVysledkyIkonaSkupiny(data, res.getNameStr("skupina_id", ""));//získej ikonu
					
					list.add(data);
				}
				
				//posledná skupina účtů - konec
				if(!pgLastID.equals(""))//uložit součet poslední skupiny
				{
					RecyclerAdapter.DataModel data = RecyclerAdapter.getDataID(list, pgLastID);
					if(data != null) {
						data.setText_1(sumaSkupiny.numStrFormat() + " " + getString(R.string.mena));
						if(sumaSkupiny.mensi(Numeric.NULA) && !pgLastID.equals("30")) data.setBarva_text_1(context.getResources().getColor(R.color.po_splatnosti));
					}
				}
				
				//penize - součet
				if(penizeJsou)
				{
					RecyclerAdapter.DataModel dataPg = RecyclerAdapter.getDataID(list, "penize");
					if(dataPg != null) {
						dataPg.setText_1(sumaSkupinyPenize.numStrFormat() + " " + getString(R.string.mena));
						if(sumaSkupinyPenize.mensi(Numeric.NULA)) dataPg.setBarva_text_1(context.getResources().getColor(R.color.po_splatnosti));
					}
				}
			}
			else if(res.isUserLoggedOut())
			{
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	/**
	 * Sets image_1 by group id, or by "penize". Any other id leaves the item unchanged, and the
	 * same object is returned.
	 */
	public RecyclerAdapter.DataModel manazerPrubezneVysledkyIkonaSkupiny(RecyclerAdapter.DataModel data, String sID)
	{
		if(sID.equals("10")) {
			data.setImage_1(R.drawable.ic_banka);
		}
		else if(sID.equals("20")) {
			data.setImage_1(R.drawable.ic_pokladna);
		}
		else if(sID.equals("30")) {
			data.setImage_1(R.drawable.ic_penize_na_ceste);
		}
		else if(sID.equals("40")) {
			data.setImage_1(R.drawable.ic_pohledavky);
		}
		else if(sID.equals("50")) {
			data.setImage_1(R.drawable.ic_zavazky);
		}
		else if(sID.equals("penize")) {
			data.setImage_1(R.drawable.ic_penize);
		}
		
		return data;
	}
	
	
	
	/**
	 * Both short overloads fill their unused parameters with "" and vse with false, then delegate
	 * to the nine-argument version.
	 */
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctu(String ucet, String skupina, String mena, String fir)
	{
		return manazerPrubezneVysledkyVypisUctu(ucet, skupina, mena, fir, "", "", false, "", "");
	}
	
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctu(String skupina, String kodfirmy, String typfak, boolean vse, String datumod, String datumdo)
	{
		return manazerPrubezneVysledkyVypisUctu("", skupina, "", "", kodfirmy, typfak, vse, datumod, datumdo);
	}
	
	/**
	 * mena is sent as hledat and fir as filtr; vse is sent as "A" or as an empty value.
	 */
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctu(String ucet, String skupina, String mena, String fir, String kodfirmy, String typfak, boolean vse, String datumOd, String datumDo)
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/manazer/prubeznevysledky", new Uri.Builder()
					.appendQueryParameter("ucet", ucet)
					.appendQueryParameter("skupina", skupina)
					.appendQueryParameter("hledat", mena)
					.appendQueryParameter("filtr", fir)
					.appendQueryParameter("kodfirmy", kodfirmy)
					.appendQueryParameter("typfak", typfak)
					.appendQueryParameter("vse", vse?"A":"")
					.appendQueryParameter("datumod", datumOd)
					.appendQueryParameter("datumdo", datumDo));
			
			if(res.isOk())
			{
				while(res.next())
				{
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					
					data.setId(res.getNameStr("doklad", ""));
					// Each row is one document. The three amounts appear as formatted text in
					// text_3 to text_5 and as raw values in hodnota_1 to hodnota_3, all with the
					// R.string.mena label.
					data.setNazev(res.getNameStr("doklad", "") + " VS: " + res.getNameStr("var_symb", ""));
					data.setText_1(res.getNameStr("datum_vystaveni", ""));
					// The due-date text gets its label only when a due date exists; otherwise it
					// stays empty.
					data.setText_2(FC.ifText(res.getNameStr("datum_splatnosti", ""), getString(R.string.popis_splatnost) + ": ", ""));
					
					data.setText_3(getString(R.string.popis_bez_dph) + " " + res.getNameNumeric("suma_b").numStrFormat() + " " + getString(R.string.mena));
					data.setText_4(getString(R.string.popis_s_dph) + " " + res.getNameNumeric("suma_s").numStrFormat() + " " + getString(R.string.mena));
					data.setText_5(getString(R.string.popis_dluh) + " " + res.getNameNumeric("dluh").numStrFormat() + " " + getString(R.string.mena));
					
					data.setHodnota_1(res.getNameNumeric("suma_b"));
					data.setHodnota_2(res.getNameNumeric("suma_s"));
					data.setHodnota_3(res.getNameNumeric("dluh"));
					data.setHodnota_mena_1(getString(R.string.mena));
					data.setHodnota_mena_2(getString(R.string.mena));
					data.setHodnota_mena_3(getString(R.string.mena));
					
					// popis is HTML: payment method, then the description followed by a blank
					// line, the name in bold, the street, and the city after a comma.
					data.setPopis(
							FC.ifText(res.getNameStr("zpusob_platby", ""), "", "<br>" ) +
							FC.ifText(res.getNameStr("popis", ""), "", "<br><br>" ) +
							FC.ifText(res.getNameStr("nazev_1r", ""), "<b>", "</b>" ) +
							FC.ifText(res.getNameStr("ulice", ""), "<br>", "" ) +
							FC.ifText(res.getNameStr("mesto", ""), ", ", "" )
					);
					// A flagged row colours its due-date text.
					if(res.getNameBoolean("po_splatnosti")) data.setBarva_text_2(context.getResources().getColor(R.color.po_splatnosti));
					
					list.add(data);
				}
			}
			else if(res.isUserLoggedOut())
			{
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	
	
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctuSteriska(String ucet, String skupina, String mena, String fir)
	{
		return manazerPrubezneVysledkyVypisUctuSteriska(ucet, skupina, mena, fir, "");
	}
	
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctuSteriska(String skupina, String kodfirmy)
	{
		return manazerPrubezneVysledkyVypisUctuSteriska("", skupina, "", "", kodfirmy);
	}
	
	/**
	 * The same endpoint with dlestrediska=A returns one row per stredisko, carrying the same three
	 * amounts as the document list.
	 */
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctuSteriska(String ucet, String skupina, String mena, String fir, String kodfirmy)
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/manazer/prubeznevysledky", new Uri.Builder()
					.appendQueryParameter("dlestrediska", "A")
					.appendQueryParameter("ucet", ucet)
					.appendQueryParameter("skupina", skupina)
					.appendQueryParameter("hledat", mena)
					.appendQueryParameter("filtr", fir)
					.appendQueryParameter("kodfirmy", kodfirmy));
			
			if(res.isOk())
			{
				while(res.next())
				{
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					
					data.setId(res.getNameStr("stredisko", ""));
					data.setNazev(res.getNameStr("stredisko", ""));
					data.setText_1(getString(R.string.popis_bez_dph) + " " + res.getNameNumeric("suma_b").numStrFormat() + " " + getString(R.string.mena));
					data.setText_2(getString(R.string.popis_s_dph) + " " + res.getNameNumeric("suma_s").numStrFormat() + " " + getString(R.string.mena));
					data.setText_3(getString(R.string.popis_dluh) + " " + res.getNameNumeric("dluh").numStrFormat() + " " + getString(R.string.mena));
					
					data.setHodnota_1(res.getNameNumeric("suma_b"));
					data.setHodnota_2(res.getNameNumeric("suma_s"));
					data.setHodnota_3(res.getNameNumeric("dluh"));
					data.setHodnota_mena_1(getString(R.string.mena));
					data.setHodnota_mena_2(getString(R.string.mena));
					data.setHodnota_mena_3(getString(R.string.mena));
					
					data.setPopis(res.getNameStr("nazev", ""));
					
					list.add(data);
				}
			}
			else if(res.isUserLoggedOut())
			{
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	
	
	
	/**
	 * The pohledzavaz=A query returns typed rows. Type "P" gets the pohledavky label and any other
	 * type gets zavazky. text_1 shows suma_s as received, while the hodnota values of non-P rows
	 * pass through otocit().
	 */
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctuPohledZavaz(String ucet, String mena, String firma, String kodfirmy)
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/manazer/prubeznevysledky", new Uri.Builder()
					.appendQueryParameter("pohledzavaz", "A")
					.appendQueryParameter("ucet", ucet)
					.appendQueryParameter("hledat", mena)
					.appendQueryParameter("filtr", firma)
					.appendQueryParameter("kodfirmy", kodfirmy));
			
			if(res.isOk())
			{
				while(res.next())
				{
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					boolean pohl = res.getNameStr("typ", "").equals("P");
					
					data.setId(res.getNameStr("typ", ""));
					data.setNazev(getString(pohl ? R.string.pohledavky : R.string.zavazky));
					data.setText_1(res.getNameNumeric("suma_s").numStrFormat() + " " + getString(R.string.mena));
					
					if(pohl)
					{
						data.setHodnota_1(res.getNameNumeric("suma_b"));
						data.setHodnota_2(res.getNameNumeric("suma_s"));
						data.setHodnota_3(res.getNameNumeric("dluh"));
					}
					else
					{
						data.setHodnota_1(res.getNameNumeric("suma_b").otocit());
						data.setHodnota_2(res.getNameNumeric("suma_s").otocit());
						data.setHodnota_3(res.getNameNumeric("dluh").otocit());
					}
					
					
					data.setHodnota_mena_1(getString(R.string.mena));
					data.setHodnota_mena_2(getString(R.string.mena));
					data.setHodnota_mena_3(getString(R.string.mena));
					
					data.setPopis("");
					
					
					list.add(data);
				}
			}
			else if(res.isUserLoggedOut())
			{
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctuPohledZavaz(String ucet, String mena, String firma)
	{
		return manazerPrubezneVysledkyVypisUctuPohledZavaz(ucet, mena, firma, "");
	}
	
	public List<RecyclerAdapter.DataModel> manazerPrubezneVysledkyVypisUctuPohledZavaz(String kodfirmy)
	{
		return manazerPrubezneVysledkyVypisUctuPohledZavaz("", "", "", kodfirmy);
	}
	
	
	
	
	
	/**
	 * Each row is one currency from the kurzovnilistek endpoint, keyed by its code.
	 */
	public List<RecyclerAdapter.DataModel> listManazerKurzovniListek()
	{
		List<RecyclerAdapter.DataModel> list = new ArrayList<>();
		
		try
		{
			SQLRes res = QExt.query("/EMS/manazer/kurzovnilistek", null);
			
			if(res.isOk())
			{
				while(res.next())
				{
					RecyclerAdapter.DataModel data = new RecyclerAdapter.DataModel();
					
					String kodmeny = res.getNameStr("kod_meny", "");
					
					data.setId(kodmeny);
					data.setNazev(kodmeny);
					data.setPopis(res.getNameStr("nazev_meny", ""));
					
					Numeric mnozstvi = res.getNameNumeric("mnozstvi_kurz");
					
					// The multiplier prefix appears only when mnozstvi is neither 1 nor 0.
					// Example: mnozstvi 100 gives "100 x" followed by the bold rate, while
					// mnozstvi 1 gives the bold rate alone.
					data.setText_1((mnozstvi.neni(Numeric.JEDNA) && mnozstvi.neni(Numeric.NULA) ? mnozstvi.numStrFormat() + " x &nbsp;&nbsp;&nbsp;" : "") + "<b>" + res.getNameNumeric("kurz").numStrFormat() + " " + getString(R.string.mena) + "</b>");
					data.setText_2(res.getNameStr("datum_platnosti_od", ""));
					// Dates of rates that are not current are shown in the status1 colour.
					if( !res.getNameBoolean("aktualni") ) data.setBarva_text_2(context.getResources().getColor(R.color.status1));
					
					//načti vlajku - pokud existuje v resurcs
					int vlajkaID = FC.getDrawableName(context, "vlajka_"+ res.getNameStr("kod_meny", "").toLowerCase() );
					if( vlajkaID > 0 ) data.setImage_1(vlajkaID);
					
					list.add(data);
				}
			}
			else if(res.isUserLoggedOut())
			{
				navigace.odhlaseni();
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		return list;
	}
	
	
	public List<RecyclerAdapter.DataModel> listManazerNevykryteObjednavky(String kodfirmy, String kodrady, String nazevobdobi, String textskr, String firma)
	{
		// The shown period title is mapped back to a code: menu_nevykryte gives "1",
		// menu_castecne_vykryte gives "2", menu_pred_dodanim gives "3", and any other text gives
		// "0". nazevobdobi must exactly match one of these localized strings to get a non-zero
		// code.
		String obdobi = nazevobdobi.equals(getString(R.string.menu_nevykryte)) ? "1" : nazevobdobi.equals(getString(R.string.menu_castecne_vykryte)) ? "2" : nazevobdobi.equals(getString(R.string.menu_pred_dodanim)) ? "3" : "0";
		
		// The built parameters are handed to the overload that takes a Uri.Builder.
		return listManazerNevykryteObjednavky(new Uri.Builder()
				.appendQueryParameter("kodfirmy", kodfirmy)
				.appendQueryParameter("kodrady", kodrady)
				.appendQueryParameter("obdobi", obdobi)
				.appendQueryParameter("hledat", textskr)
				.appendQueryParameter("filtr", firma) );
	}
}
