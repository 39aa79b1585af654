/*
 * Fills and wires Android form widgets. mapDB walks a view tree and loads values from an SQLRes
 * row into each view whose tag names a column. It also shows or hides tagged groups from
 * FormNastav settings and records every tagged view in the shared maps list as a Map keyed by view
 * id and lowercase tag. The id and tag lookups (getMap, setMapText, setTextColor) only find what
 * an earlier mapDB or mapAdd call put into that list. prevodZkratky turns stored codes into
 * display labels or colour strings, using its fixed table or translation entries held in
 * FormNastav values. The static helpers configure single widgets: input types, read-only state,
 * picker-style click targets, debounced search, keyboard actions, visibility and a number-picker
 * dialog.
 */
package com.hj.commonlib.HJ;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.hj.commonlib.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Instance state is the Context and the maps list; every static method works only on the views and
 * values passed to it.
 */
public class Form {

	/**
	 * Field kinds understood by setType; TYPE_TEXT matches no branch there, so it leaves an
	 * EditText as it is, and for a plain TextView only TYPE_NUMBER has an effect.
	 */
	public static final int TYPE_TEXT = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_PIN = 2;
	/**
	 * TYPE_RFID and TYPE_PASSWORD share one branch in setType: centred text with a password-style
	 * text input type.
	 */
	public static final int TYPE_RFID = 3;
	public static final int TYPE_INT = 4;
	public static final int TYPE_UPPER = 5;
	public static final int TYPE_PASSWORD = 6;

	/**
	 * A name/value setting pair. The value is used three ways: as a boolean through FC.getBool to
	 * show or hide groups in mapDB, as replacement label text for TextViews whose column is not in
	 * the result, and as a list of quoted translation entries read by najitPreklad.
	 */
	public static class FormNastav {
		private String nazev = "";
		private String hodnota = "";

		/**
		 * nazev must be non-null because toLowerCase is called on it; storing it lowercase is what
		 * lets najitHodnotu match names case-insensitively.
		 */
		public FormNastav(String nazev, String hodnota){
			this.nazev = nazev.toLowerCase();
			this.hodnota = hodnota;
		}

		public String getNazev() {
			return nazev;
		}

		public String getHodnota() {
			return hodnota;
		}

		public Boolean povolit(){
			return FC.getBool(hodnota);
		}

		/**
		 * Linear scan where the first match wins, so with duplicate names the earlier entry hides
		 * the later one. A null list or no match gives an empty string, which callers treat as an
		 * unset value; field must be non-null whenever the list is non-null.
		 */
		public static String najitHodnotu(ArrayList<FormNastav> list, String field){
			if(list != null){
				field = field.toLowerCase();
				for (FormNastav item : list){
					if(item.getNazev().equals(field))
						return item.getHodnota();
				}
			}
			return "";
		}

		/**
		 * Combines the lookup with FC.getBool; mapDB uses the result to decide whether a tagged
		 * ViewGroup is shown or hidden.
		 */
		public static Boolean najitPovolit(ArrayList<FormNastav> list, String field){
			return FC.getBool(najitHodnotu(list, field));
		}

		/**
		 * Result holder for najitPreklad: hodnota is the display text, and barva is colour text
		 * that prevodZkratky(TextView, ...) passes through FC.getInt and FC.getColorDelphi to set
		 * a background.
		 */
		public static class FormatPreklad {
			private String hodnota = "";
			private String barva = "";

			public String getHodnota() { return hodnota; }
			public void setHodnota(String hodnota) { this.hodnota = hodnota; }
			public String getBarva() { return barva; }
			public void setBarva(String barva) { this.barva = barva; }
		}

		/**
		 * Reads one entry of the form "code=text<TAB>colour" from the setting named field.
		 * Example: setting value "A=Alpha\t255" "B=Beta" and hodnota "a" finds the "A= part, cuts
		 * the rest at the next double quote to get Alpha<TAB>255, and returns hodnota "Alpha" with
		 * barva "255".
		 */
		public static FormatPreklad najitPreklad(ArrayList<FormNastav> list, String field, String hodnota){
			try{
				FormatPreklad preklad = new FormatPreklad();
				String nHodnota = najitHodnotu(list, field);
				if(FC.je(nHodnota)){
					// The code must follow a double quote directly, and both the setting text and
					// the search key are lowercased, so matching ignores case.
					String buff = "\"" + hodnota + "=";
					int p = nHodnota.toLowerCase().indexOf(buff.toLowerCase());
					if(p >= 0){
						nHodnota = nHodnota.substring(p + buff.length());
						// If no closing quote follows, p is -1 and substring throws; the catch
						// below then prints the trace and the method returns null.
						p = nHodnota.indexOf("\"");
						nHodnota = nHodnota.substring(0, p);
						// The first tab-separated field is the text and the second the colour; an
						// entry with no tab gives an empty colour.
						String[] items = nHodnota.split("\t");
						for (int i = 0; i < items.length; i++){
							switch (i){
								case 0 : preklad.setHodnota(items[i].trim()); break;
								case 1 : preklad.setBarva(items[i].trim()); break;
								// A third field or more ends the loop early, with the same result
								// as finishing it.
								default: return preklad;
							}
						}
						return preklad;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null stands for no setting, no matching entry or a parse failure;
			// prevodZkratky(TextView, ...) then leaves the view's text as it is.
			return null;
		}
	}

	/**
	 * Splits a view tag of the form "prefix.column/unit". Example "a.b/c" gives tag "b", prevod
	 * "a_b", prevodNazev "a" and jednotka "c"; a plain "b" gives tag and prevod "b" and empty
	 * prevodNazev and jednotka. It is an inner class, so it is created from Form instance methods.
	 */
	public class ParseTag{
		private String tag;
		private String prevod;
		private String prevodNazev = "";
		private String jednotka = "";

		public ParseTag(String tag){
			this.tag = tag;
			this.prevod = tag;
			// Pattern.quote is needed because split takes a regular expression, in which an
			// unquoted "." would match any character.
			String[] items = this.tag.split(Pattern.quote("/"));
			// Only the first two slash parts are used; anything after a second slash is dropped.
			// Without a slash the tag is kept untrimmed.
			if(items.length > 1){
				this.tag = items[0].trim();
				this.prevod = this.tag;
				this.jednotka = items[1].trim();
			}
			// The dot split works on the part before the slash, so a dot inside the unit is
			// ignored; with more than two dot parts only the first two count.
			items = this.prevod.split(Pattern.quote("."));
			if(items.length > 1){
				this.tag = items[1].trim();
				// prevod is the key used against the prevodZkratky table, while prevodNazev is the
				// setting name that najitPreklad searches.
				this.prevod = items[0].trim() + "_" + this.tag;
				this.prevodNazev = items[0].trim();
			}
		}

		public String getTag() { return this.tag; }

		public String getPrevodNazev() { return this.prevodNazev; }

		public String getPrevod() { return this.prevod; }

		public String getJednotka() { return this.jednotka; }
		public Boolean isJednotka() { return FC.je(this.jednotka); }

	}

	/**
	 * Binds a view id and lowercase tag to exactly one view. The constructor picked by the
	 * argument's compile-time type decides which field is filled, so a CheckBox or
	 * AutoCompleteTextView passed as a plain TextView lands in pole_textView.
	 */
	public static class Map {
		private int id = -1;
		private String tag = null;
		private AutoCompleteTextView pole = null;
		private CheckBox pole_checkBox = null;
		private TextView pole_textView = null;
		private WebView pole_webView = null;

		/**
		 * Empty Map with id -1 and no view, returned by getMap(..., false) so callers can call
		 * setText or setTextColor on it without a null check; both then do nothing.
		 */
		public Map(){
			this.id = -1;
			this.tag = null;
		}

		public Map(int id, String tag, AutoCompleteTextView pole){
			this.id = id;
			// tag must be non-null here and in the other view constructors, since each lowercases
			// it.
			this.tag = tag.toLowerCase();
			this.pole = pole;
		}

		public Map(int id, String tag, CheckBox pole_checkBox){
			this.id = id;
			this.tag = tag.toLowerCase();
			this.pole_checkBox = pole_checkBox;
		}

		public Map(int id, String tag, TextView textView){
			this.id = id;
			this.tag = tag.toLowerCase();
			this.pole_textView = textView;
		}

		public Map(int id, String tag, WebView webView){
			this.id = id;
			this.tag = tag.toLowerCase();
			this.pole_webView = webView;
		}

		public int getId(){ return this.id; }
		public String getTag(){ return this.tag; }
		public AutoCompleteTextView getPole(){ return this.pole; }
		public CheckBox getPoleCheckBox() { return pole_checkBox; }
		public TextView getPoleTextView() { return pole_textView; }
		public WebView getPole_webView() { return pole_webView; }

		/**
		 * null is written as an empty string. A CheckBox is not touched, and a WebView receives
		 * the text as UTF-8 HTML with an empty base URL.
		 */
		public void setText(String text){
			if(text == null) text = "";
			if(pole != null) pole.setText(text);
			if(pole_textView != null) pole_textView.setText(text);
			if(pole_webView != null) pole_webView.loadDataWithBaseURL("", text, "text/html", "UTF-8", "");
		}

		/**
		 * A null Numeric clears the view; otherwise its numStrFormat text is written.
		 */
		public void setText(Numeric num){
			setText(num == null ? "" : num.numStrFormat());
		}

		/**
		 * color is a colour resource id, resolved by the static helpers; WebView and CheckBox maps
		 * ignore it.
		 */
		public void setTextColor(int color){
			if(pole != null) Form.setTextColor(pole, color);
			if(pole_textView != null) Form.setTextColor(pole_textView, color);
		}
	}

	/**
	 * Used by getString and by the instance form of prevodZkratky, so it must be non-null for
	 * those.
	 */
	private Context context = null;
	/**
	 * Filled by mapDB through mapAdd and searched by getMap. Nothing in this class removes
	 * entries, so running mapDB again on the same layout adds another Map for each view.
	 */
	private ArrayList<Map> maps = new ArrayList<>();

	public Form(Context context){
		this.context = context;
	}

	public String getString(int R_string){
		return context.getString(R_string);
	}

	/**
	 * Returns true when it starts a new list or when the id is already present; a map with a new
	 * id is appended and false is returned. A null map adds nothing.
	 */
	public Boolean mapAdd(Map map){
		if(maps == null) {
			maps = new ArrayList<Map>();
			if(map != null){
				maps.add(map);
				return true;
			}
		}
		if(map != null){
			int index = 0;
			for (Map item : maps) {
				// A repeated id is inserted at the position of the first existing entry, ahead of
				// it. Example: list [A(id 5)] plus B(id 5) becomes [B, A], and getMap(5) scans
				// from the start, so it returns B.
				if(item.getId() == map.getId()){
					maps.add(index, map);
					return true;
				}
				index++;
			}
			maps.add(map);
		}
		return false;
	}

	/**
	 * Returns the first Map with this id; jeNull chooses between null and an empty Map when none
	 * matches.
	 */
	public Map getMap(int id, Boolean jeNull){
		if(maps != null){
			for (Map item : maps) {
				if(item.getId() == id) return item;
			}
		}
		if(jeNull) return null; else return new Map();
	}

	public Map getMap(int id){
		return getMap(id, true);
	}

	/**
	 * The tag is lowercased like stored tags. TextViews are stored under their ParseTag column
	 * part, so a view tagged "a.b/c" is found with "b", not with the whole tag.
	 */
	public Map getMap(String tag, Boolean jeNull){
		if(maps != null){
			tag = tag.toLowerCase();
			for (Map item : maps) {
				if(item.getTag().equals(tag)) return item;
			}
		}
		if(jeNull) return null; else return new Map();
	}

	public Map getMap(String tag){
		return getMap(tag, true);
	}

	/**
	 * True means a Map existed and received the text; false means no Map is registered for the id.
	 */
	public Boolean setMapText(int id, String text){
		Map map = getMap(id);
		if(map != null){
			map.setText(text);
			return true;
		}
		return false;
	}

	public Boolean setMapText(String tag, String text){
		Map map = getMap(tag);
		if(map != null){
			map.setText(text);
			return true;
		}
		return false;
	}

	/**
	 * color is a colour resource id, passed on to Map.setTextColor.
	 */
	public Boolean setTextColor(int id, int color){
		Map map = getMap(id);
		if(map != null){
			map.setTextColor(color);
			return true;
		}
		return false;
	}

	public Boolean setTextColor(String tag, int color){
		Map map = getMap(tag);
		if(map != null){
			map.setTextColor(color);
			return true;
		}
		return false;
	}

	// Projde pole formuláře, naplní je z výsledku SQL a propojí TAG s ID
	public ArrayList<Map> mapDB(ViewGroup v, SQLRes rs, ArrayList<FormNastav> nastav, Boolean loadData, Boolean Readonly){
		// An exception anywhere stops the rest of the walk at this level; views handled before it
		// stay filled and registered.
		try{
			if(v != null){
				int childCount = v.getChildCount();
				for (int i = 0; i < childCount; i++) {
					View h = v.getChildAt(i);
					// WebView is itself a ViewGroup, so it has to be tested before the ViewGroup
					// branch, or its tag would be read as a group setting and its column never
					// loaded.
					if(h instanceof WebView){
						WebView w = (WebView)h;
						if(w.getTag() != null){
							String tag = w.getTag().toString().toLowerCase();
							if(FC.je(tag)){
								if(rs != null && loadData){
									int index = rs.getColumnIndex(tag);
									if(index > -1){
										String data = rs.getNameStr(index, "");
										// RTF text is converted to HTML; any other text goes
										// through FC.HTMLVytvorit before loading.
										if(FC.jeRTF(data)){
											data = FC.rtfToHTML(data);
										} else {
											data = FC.HTMLVytvorit(data);
										}
										// JavaScript is switched on before the HTML is loaded.
										w.getSettings().setJavaScriptEnabled(true);
										w.loadDataWithBaseURL("", data, "text/html", "UTF-8", "");
									}
								}
								mapAdd(new Map(w.getId(), tag, w));
							}
						}
					} else {
						// A group is not registered as a Map; its tag only controls visibility,
						// and then its children are walked.
						if(h instanceof ViewGroup){
							// Vnotřní elementy
							if(nastav != null){
								if(h.getTag() != null){
									String tag = h.getTag().toString().toLowerCase();
									if(FC.je(tag)){
										// The group is shown only when the setting with the same
										// name converts to true, so a group whose name has no
										// setting goes through najitPovolit with an empty value.
										if(FormNastav.najitPovolit(nastav, tag))
											show(h);
										else
											hide(h);
									}
								}
							}
							// The returned list is ignored because the recursive call adds to the
							// same maps field.
							mapDB((ViewGroup) h, rs, nastav, loadData, Readonly);
						} else {
							// CheckBox is a TextView subclass, so this test must come before the
							// TextView branch or a checkbox would be handled as a label.
							if(h instanceof CheckBox){
								CheckBox c = (CheckBox)h;
								if(c.getTag() != null){
									String tag = c.getTag().toString().toLowerCase();
									if(FC.je(tag)){
										if(Readonly) readOnly(c);
										// The checked state is read by the tag as column name.
										if(rs != null && loadData) c.setChecked(rs.getNameBoolean(tag));
										mapAdd(new Map(c.getId(), tag, c));
									}
								}
							} else {
								// AutoCompleteTextView is also a TextView, hence this order; a
								// plain EditText that is not an AutoCompleteTextView falls through
								// to the TextView branch.
								if(h instanceof AutoCompleteTextView){
									AutoCompleteTextView e = (AutoCompleteTextView) h;
									if(e.getTag() != null){
										String tag = e.getTag().toString().toLowerCase();
										if(FC.je(tag)){
											init(e);
											if(Readonly) readOnly(e);
											if(rs != null && loadData){
												int index = rs.getColumnIndex(tag);
												// The text is written before the index check; the
												// input type is adjusted only when the column
												// exists, and TYPE_NUMBER also reformats the text
												// just written.
												setText(e, rs.getNameStr(index, ""));
												if(index > -1){
													if(rs.getTypeVar(index) == SQLRes.typeVarNum)
														setType(Form.TYPE_NUMBER, e);
													else
														setType(Form.TYPE_TEXT, e);
												}
											}
											mapAdd(new Map(e.getId(), tag, e));
										}
									}
								} else {
									if(h instanceof TextView){
										TextView t = (TextView) h;
										// Starts true, so an untagged TextView with text also gets
										// a trailing colon below.
										Boolean addDvojtecka = true;
										if(t.getTag() != null){
											String tag = t.getTag().toString().toLowerCase();
											if(FC.je(tag)){
												ParseTag ptag = new ParseTag(tag);
												int typ = 0;
												Boolean find = false;
												if(rs != null && loadData){
													// The column is looked up by the ParseTag column
													// part, without prefix or unit.
													int index = rs.getColumnIndex(ptag.getTag());
													if(index > -1){
														find = true;
														String data = rs.getNameStr(index, "");
														// RTF is converted and HTML rendered as is; only
														// plain text goes through code translation, numeric
														// formatting and the unit suffix.
														if(FC.jeRTF(data))
															FC.HTMLText(t, FC.rtfToHTML(data));
														else{
															if(FC.jeHTML(data))
																FC.HTMLText(t, data);
															else {
																setText(t, data);
																// Reads the view's tag and the text just set, and
																// may replace the text with a label and colour it.
																prevodZkratky(t, nastav);
																// typ stays TYPE_TEXT for non-numeric columns, and
																// the TextView overload of setType acts only on
																// TYPE_NUMBER.
																if(rs.getTypeVar(index) == SQLRes.typeVarNum) typ = Form.TYPE_NUMBER;
																setType(typ, t);

																// Přidání jednotky
																if(ptag.isJednotka()){
																	// The unit names another column of the same row; its
																	// value is translated with the unit name as table
																	// key, reduced to the label by prevodZkratkyHodnota
																	// and appended after a space. Example: unit
																	// "hmotnost_jednotka" with value "k" gives
																	// "K=label", and only the label part is appended.
																	setTextAdd(t, " " + prevodZkratkyHodnota(prevodZkratky(ptag.getJednotka(), rs.getNameStr(ptag.getJednotka(), ""), false)));
																}

																// An empty value loses its left and right padding so
																// it leaves no horizontal gap; top and bottom
																// padding are kept.
																if(getText(t).equals(""))
																	t.setPadding(0, t.getPaddingTop(), 0, t.getPaddingBottom());
															}
														}
													}
												}
												// Only views filled from a found column skip the
												// colon; views with no matching column are treated
												// as labels.
												addDvojtecka = !find;
												// Obnovení nastavení
												if(!find){
													if(nastav != null) {
														// For a label, a setting with the same name as the
														// column part replaces its text.
														String nHod = FormNastav.najitHodnotu(nastav, ptag.getTag());
														if(FC.je(nHod))
															Form.setText(t, nHod);
													}
												}
												// Registered under the ParseTag column part, so
												// getMap("b") finds a view tagged "a.b/c".
												mapAdd(new Map(t.getId(), ptag.getTag(), t));

											}
										}
										// Přidání dvojtečky za proměnou
										if(addDvojtecka){
											// A colon is appended only to non-empty text that does
											// not already end with one: "Name" becomes "Name:",
											// "Name:" stays, so repeated walks do not double it.
											String sText = getText(t);
											if(FC.je(sText))
												if(sText.lastIndexOf(":") != sText.length() - 1)
													setText(t, sText + ":");
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return maps;
	}

	/**
	 * Maps a field name and stored code to display text (barva false) or a colour string such as
	 * "#RRGGBB" or "" (barva true). nazev is compared lowercased and hodnota uppercased, so both
	 * must be non-null. Example: "Typ_Radku" with "k" and barva false returns "K=" followed by the
	 * string resource text.
	 */
	public static String prevodZkratky(Context context, String nazev, String hodnota, Boolean barva){
		// Keeps the caller's original casing for the fallback return at the end.
		String sT = hodnota;
		nazev = nazev.toLowerCase();
		hodnota = hodnota.toUpperCase();

		// Blocks guarded by !barva only give labels; in colour mode they fall through to the final
		// empty string.
		if(nazev.equals("typ_radku") && !barva){
			if(hodnota.equals("K")) return hodnota + "=" + context.getString(R.string.zkratka_typ_radku_k);
			if(hodnota.equals("S")) return hodnota + "=" + context.getString(R.string.zkratka_typ_radku_s);
			if(hodnota.equals("O")) return hodnota + "=" + context.getString(R.string.zkratka_typ_radku_o);
			if(hodnota.equals("T")) return hodnota + "=" + context.getString(R.string.zkratka_typ_radku_t);
		}
		if(nazev.equals("typ_dok") && !barva){
			// typ_dok returns the label alone, without the "CODE=" prefix most other blocks use;
			// unknown codes fall through.
			if(hodnota.equals("MANPRJ")) return context.getString(R.string.zkratka_typ_dok_manprj);
			if(hodnota.equals("MANVDJ")) return context.getString(R.string.zkratka_typ_dok_manvdj);
			if(hodnota.equals("PRIJEM")) return context.getString(R.string.zkratka_typ_dok_prijem);
			if(hodnota.equals("PRODEJ")) return context.getString(R.string.zkratka_typ_dok_prodej);
			if(hodnota.equals("VYDEJ"))  return context.getString(R.string.zkratka_typ_dok_vydej);
			if(hodnota.equals("FAKT_V")) return context.getString(R.string.zkratka_typ_dok_fakt_v);
			if(hodnota.equals("FAKT_D")) return context.getString(R.string.zkratka_typ_dok_fakt_d);
			if(hodnota.equals("FAKZAL")) return context.getString(R.string.zkratka_typ_dok_fakzal);
			if(hodnota.equals("OBJDOS")) return context.getString(R.string.zkratka_typ_dok_objdos);
			if(hodnota.equals("OBJVYD")) return context.getString(R.string.zkratka_typ_dok_objvyd);
			if(hodnota.equals("INV_P"))  return context.getString(R.string.zkratka_typ_dok_inv_p);
			if(hodnota.equals("INV_V"))  return context.getString(R.string.zkratka_typ_dok_inv_v);
			if(hodnota.equals("PRV_O"))  return context.getString(R.string.zkratka_typ_dok_prv_o);
			if(hodnota.equals("PRV_V"))  return context.getString(R.string.zkratka_typ_dok_prv_v);
			if(hodnota.equals("PRV_P"))  return context.getString(R.string.zkratka_typ_dok_prv_p);
			if(hodnota.equals("PRUB"))   return context.getString(R.string.zkratka_typ_dok_prub);
			if(hodnota.equals("PRUBV"))  return context.getString(R.string.zkratka_typ_dok_prubv);
			if(hodnota.equals("PRUBP"))  return context.getString(R.string.zkratka_typ_dok_prubp);
			if(hodnota.equals("ODLOZP")) return context.getString(R.string.zkratka_typ_dok_odlozp);
			if(hodnota.equals("NABL"))   return context.getString(R.string.zkratka_typ_dok_nabl);
			if(hodnota.equals("PREJ"))   return context.getString(R.string.zkratka_typ_dok_prej);
		}
		if(nazev.equals("typ_katagorie") && !barva){
			if(hodnota.equals("P")) return hodnota + "=" + context.getString(R.string.zkratka_katagorie_p);
			if(hodnota.equals("S")) return hodnota + "=" + context.getString(R.string.zkratka_katagorie_s);
			if(hodnota.equals("Z")) return hodnota + "=" + context.getString(R.string.zkratka_katagorie_z);
			if(hodnota.equals("V")) return hodnota + "=" + context.getString(R.string.zkratka_katagorie_v);
			if(hodnota.equals("D")) return hodnota + "=" + context.getString(R.string.zkratka_katagorie_d);
			if(hodnota.equals("O")) return hodnota + "=" + context.getString(R.string.zkratka_katagorie_o);
		}
		if(nazev.equals("typ_sluzby") && !barva){
			if(hodnota.equals("P")) return hodnota + "=" + context.getString(R.string.zkratka_sluzby_p);
			if(hodnota.equals("D")) return hodnota + "=" + context.getString(R.string.zkratka_sluzby_d);
		}
		if(nazev.equals("typ_urceni") && !barva){
			if(hodnota.equals("T")) return hodnota + "=" + context.getString(R.string.zkratka_urceni_t);
			if(hodnota.equals("E")) return hodnota + "=" + context.getString(R.string.zkratka_urceni_e);
			if(hodnota.equals("P")) return hodnota + "=" + context.getString(R.string.zkratka_urceni_p);
			if(hodnota.equals("J")) return hodnota + "=" + context.getString(R.string.zkratka_urceni_j);
			if(hodnota.equals("V")) return hodnota + "=" + context.getString(R.string.zkratka_urceni_v);
			if(hodnota.equals("Z")) return hodnota + "=" + context.getString(R.string.zkratka_urceni_z);
			if(hodnota.equals("O")) return hodnota + "=" + context.getString(R.string.zkratka_urceni_o);
		}
		if(nazev.equals("typ_spojeni") && !barva){
			if(hodnota.equals("D")) return hodnota + "=" + context.getString(R.string.zkratka_spojeni_prilez_d);
			if(hodnota.equals("N")) return hodnota + "=" + context.getString(R.string.zkratka_spojeni_prilez_n);
		}
		if(nazev.equals("hmotnost_jednotka") && !barva){
			if(hodnota.equals("G")) return hodnota + "=" + context.getString(R.string.zkratka_hmot_jednot_g);
			if(hodnota.equals("K")) return hodnota + "=" + context.getString(R.string.zkratka_hmot_jednot_k);
			if(hodnota.equals("T")) return hodnota + "=" + context.getString(R.string.zkratka_hmot_jednot_t);
		}
		if(nazev.equals("objem_jednotka") && !barva){
			if(hodnota.equals("C")) return hodnota + "=" + context.getString(R.string.zkratka_obj_jednot_c);
			if(hodnota.equals("D")) return hodnota + "=" + context.getString(R.string.zkratka_obj_jednot_d);
			if(hodnota.equals("M")) return hodnota + "=" + context.getString(R.string.zkratka_obj_jednot_m);
		}
		if(nazev.equals("plocha_jednotka") && !barva){
			if(hodnota.equals("C")) return hodnota + "=" + context.getString(R.string.zkratka_plocha_jednot_c);
			if(hodnota.equals("D")) return hodnota + "=" + context.getString(R.string.zkratka_plocha_jednot_d);
			if(hodnota.equals("M")) return hodnota + "=" + context.getString(R.string.zkratka_obj_plocha_jednot_m);
		}

		// kod_barvy and status answer both modes; code 1 and status Z give an empty colour, which
		// prevodZkratky(TextView, ...) treats as no colour.
		if(nazev.equals("kod_barvy")){
			if(hodnota.equals("1")) 
				return barva ? "" : hodnota + "=" + context.getString(R.string.zkratka_barva_prilez_1);
			if(hodnota.equals("2")) 
				return barva ? "#7EDF71" : hodnota + "=" + context.getString(R.string.zkratka_barva_prilez_2);
			if(hodnota.equals("3")) 
				return barva ? "#E8E7B3" : hodnota + "=" + context.getString(R.string.zkratka_barva_prilez_3);
			if(hodnota.equals("4")) 
				return barva ? "#FCD2C1" : hodnota + "=" + context.getString(R.string.zkratka_barva_prilez_4);
			if(hodnota.equals("5")) 
				return barva ? "#FDBDC4" : hodnota + "=" + context.getString(R.string.zkratka_barva_prilez_5);
			if(hodnota.equals("6")) 
				return barva ? "#C7C8F5" : hodnota + "=" + context.getString(R.string.zkratka_barva_prilez_6);
			if(hodnota.equals("7")) 
				return barva ? "#FCC5FB" : hodnota + "=" + context.getString(R.string.zkratka_barva_prilez_7);
		}

		if(nazev.equals("status")){
			if(hodnota.equals("Z"))
				return barva ? ""        : hodnota + "=" + context.getString(R.string.zkratka_barva_stav_prilez_z);
			if(hodnota.equals("S"))
				return barva ? "#008000" : hodnota + "=" + context.getString(R.string.zkratka_barva_stav_prilez_s);
			if(hodnota.equals("P"))
				return barva ? "#BBBBBB" : hodnota + "=" + context.getString(R.string.zkratka_barva_stav_prilez_p);
			if(hodnota.equals("R"))
				return barva ? "#0000FF" : hodnota + "=" + context.getString(R.string.zkratka_barva_stav_prilez_r);
			if(hodnota.equals("T"))
				return barva ? "#0000FF" : hodnota + "=" + context.getString(R.string.zkratka_barva_stav_prilez_t);
			if(hodnota.equals("V"))
				return barva ? "#0000FF" : hodnota + "=" + context.getString(R.string.zkratka_barva_stav_prilez_v);
			if(hodnota.equals("C"))
				return barva ? "#808080" : hodnota + "=" + context.getString(R.string.zkratka_barva_stav_prilez_c);
			if(hodnota.equals("H"))
				return barva ? "#808080" : hodnota + "=" + context.getString(R.string.zkratka_barva_stav_prilez_h);
			if(hodnota.equals("O"))
				return barva ? "#808080" : hodnota + "=" + context.getString(R.string.zkratka_barva_stav_prilez_o);
			if(hodnota.equals("N"))
				return barva ? "#C2C5E2" : hodnota + "=" + context.getString(R.string.zkratka_barva_stav_prilez_n);
		}

		if(nazev.equals("odpoved_status") && !barva){
			if(hodnota.equals("B")) return hodnota + "=" + context.getString(R.string.zkratka_bez_potvrzovani);
			if(hodnota.equals("N")) return hodnota + "=" + context.getString(R.string.zkratka_nepotvrzena);
			if(hodnota.equals("A")) return hodnota + "=" + context.getString(R.string.zkratka_potvrzena);
			if(hodnota.equals("P")) return hodnota + "=" + context.getString(R.string.zkratka_potvrzena_se_zmenou);
			if(hodnota.equals("Z")) return hodnota + "=" + context.getString(R.string.zkratka_zamitnuta);
		}

		if(nazev.equals("objdos_status") && !barva){
			if(hodnota.equals("O")) return hodnota + "=" + context.getString(R.string.zkratka_otevrena);
			if(hodnota.equals("U")) return hodnota + "=" + context.getString(R.string.zkratka_uzavrena);
			if(hodnota.equals("S")) return hodnota + "=" + context.getString(R.string.zkratka_stornovana);
		}

		if(nazev.equals("vykryti")){
			if(hodnota.equals("N")) return barva ? "#F44336" : hodnota + "=" + context.getString(R.string.zkratka_nevykryto);
			if(hodnota.equals("C")) return barva ? "#4CAF50" : hodnota + "=" + context.getString(R.string.zkratka_castecne);
			if(hodnota.equals("V")) return barva ? "#2196F3" : hodnota + "=" + context.getString(R.string.zkratka_vykryto);
		}

		if(nazev.equals("podepsano")){
			if(hodnota.equals("A")) return barva ? "#2196F3" : hodnota + "=" + context.getString(R.string.zkratka_podepsano);
			if(hodnota.equals("N")) return barva ? "#F44336" : hodnota + "=" + context.getString(R.string.zkratka_nepodepsano);
			if(hodnota.equals("Z")) return barva ? "#F44336" : hodnota + "=" + context.getString(R.string.zkratka_zamitnuto);
		}

		if(nazev.equals("zavaznost") && !barva){
			if(hodnota.equals("Z")) return hodnota + "=" + context.getString(R.string.zkratka_zavazna);
			if(hodnota.equals("N")) return hodnota + "=" + context.getString(R.string.zkratka_nezavazna);
		}

		if(nazev.equals("priorita") && !barva){
			if(hodnota.equals("N")) return hodnota + "=" + context.getString(R.string.zkratka_nizka);
			if(hodnota.equals("S")) return hodnota + "=" + context.getString(R.string.zkratka_stredni);
			if(hodnota.equals("V")) return hodnota + "=" + context.getString(R.string.zkratka_vysoka);
		}

		// Every path in this block returns, so any code other than 1 to 4, including an empty one,
		// gets the _0 label and no colour.
		if(nazev.equals("creditc_status")){
			if(hodnota.equals("1")) return barva ? "#009900" : context.getString(R.string.zkratka_creditc_status_1);
			if(hodnota.equals("2")) return barva ? "#FF9900" : context.getString(R.string.zkratka_creditc_status_2);
			if(hodnota.equals("3")) return barva ? "#FF3300" : context.getString(R.string.zkratka_creditc_status_3);
			if(hodnota.equals("4")) return barva ? "#FF3300" : context.getString(R.string.zkratka_creditc_status_4);
			return barva ? ""        : context.getString(R.string.zkratka_creditc_status_0);
		}

		// N gives the first label; any other non-empty code gives the second label followed by the
		// uppercased code; an empty code gives the third label.
		if(nazev.equals("isir_status")){
			if(hodnota.equals("N")) return barva ? "#009900" : context.getString(R.string.zkratka_isir_status_1);
			if(!hodnota.equals(""))   return barva ? "#FF3300" : context.getString(R.string.zkratka_isir_status_2) + " " + hodnota;
			return barva ? "" : context.getString(R.string.zkratka_isir_status_0);
		}

		// In these three blocks colour mode always gives ""; Z and 0 or empty have labels, and any
		// other code is shown as a letter plus the uppercased code, for example "3" as "C3".
		if(nazev.equals("kod_ceny")){
			if(barva) return "";
			if(hodnota.equals("Z")) return context.getString(R.string.zkratka_kod_ceny_z);
			if(hodnota.equals("0") || hodnota.equals("")) return context.getString(R.string.zkratka_kod_ceny_0);
			return "C" + hodnota;
		}

		if(nazev.equals("kod_dealera")){
			if(barva) return "";
			if(hodnota.equals("Z")) return context.getString(R.string.zkratka_kod_dealera_z);
			if(hodnota.equals("0") || hodnota.equals("")) return context.getString(R.string.zkratka_kod_dealera_0);
			return "D" + hodnota;
		}

		if(nazev.equals("kod_dokl_slevy")){
			if(barva) return "";
			if(hodnota.equals("Z")) return context.getString(R.string.zkratka_kod_dokl_slevy_z);
			if(hodnota.equals("0") || hodnota.equals("")) return context.getString(R.string.zkratka_kod_dokl_slevy_0);
			return "S" + hodnota;
		}

		// These blocks return "" at once in colour mode; a label-mode code that matches nothing
		// falls through to the final return of the original text.
		if(nazev.equals("fakt_konec_mesice")){
			if(barva) return "";
			if(hodnota.equals("N")) return context.getString(R.string.zkratka_fakt_konec_mesice_n);
			if(hodnota.equals("A")) return context.getString(R.string.zkratka_fakt_konec_mesice_a);
			if(hodnota.equals("B")) return context.getString(R.string.zkratka_fakt_konec_mesice_b);
			if(hodnota.equals("C")) return context.getString(R.string.zkratka_fakt_konec_mesice_c);
			if(hodnota.equals("D")) return context.getString(R.string.zkratka_fakt_konec_mesice_d);
			if(hodnota.equals("E")) return context.getString(R.string.zkratka_fakt_konec_mesice_e);
		}

		if(nazev.equals("priorita_vsm")){
			if(barva) return "";
			if(hodnota.equals("O")) return context.getString(R.string.zkratka_priorita_vsm_o);
			if(hodnota.equals("P")) return context.getString(R.string.zkratka_priorita_vsm_p);
		}

		if(nazev.equals("smer_prodeje")){
			if(barva) return "";
			if(hodnota.equals("T")) return context.getString(R.string.zkratka_smer_prodeje_t);
			if(hodnota.equals("V")) return context.getString(R.string.zkratka_smer_prodeje_v);
			if(hodnota.equals("E")) return context.getString(R.string.zkratka_smer_prodeje_e);
			if(hodnota.equals("N")) return context.getString(R.string.zkratka_smer_prodeje_n);
			if(hodnota.equals("L")) return context.getString(R.string.zkratka_smer_prodeje_l);
			if(hodnota.equals("S")) return context.getString(R.string.zkratka_smer_prodeje_s);
			if(hodnota.equals("I")) return context.getString(R.string.zkratka_smer_prodeje_i);
		}

		if(nazev.equals("zakaz_vyst_faktur")){
			if(barva) return "";
			if(hodnota.equals("N")) return context.getString(R.string.zkratka_zakaz_vyst_faktur_n);
			if(hodnota.equals("A")) return context.getString(R.string.zkratka_zakaz_vyst_faktur_a);
			if(hodnota.equals("B")) return context.getString(R.string.zkratka_zakaz_vyst_faktur_b);
			if(hodnota.equals("C")) return context.getString(R.string.zkratka_zakaz_vyst_faktur_c);
			if(hodnota.equals("D")) return context.getString(R.string.zkratka_zakaz_vyst_faktur_d);
			if(hodnota.equals("E")) return context.getString(R.string.zkratka_zakaz_vyst_faktur_e);
			if(hodnota.equals("F")) return context.getString(R.string.zkratka_zakaz_vyst_faktur_f);
		}

		if(nazev.equals("platce_poplatku")){
			if(barva) return "";
			if(hodnota.equals("S")) return context.getString(R.string.zkratka_platce_poplatku_s);
			if(hodnota.equals("O")) return context.getString(R.string.zkratka_platce_poplatku_o);
			if(hodnota.equals("B")) return context.getString(R.string.zkratka_platce_poplatku_b);
			if(hodnota.equals("E")) return context.getString(R.string.zkratka_platce_poplatku_e);
		}

		// Fallback for unknown names or codes: no colour, or the input text unchanged in its
		// original casing.
		if(barva) return "";
		return sT;
	}

	/**
	 * Instance shortcut that supplies the Form's context, which must be non-null.
	 */
	public String prevodZkratky(String nazev, String hodnota, Boolean barva){
		return prevodZkratky(context, nazev, hodnota, barva);
	}

	/**
	 * Keeps the part after the last "=": "K=Kus" becomes "Kus" and "a=b=c" becomes "c". Text with
	 * no "=", with "=" first ("=abc") or with "=" last ("abc=") comes back unchanged.
	 */
	public static String prevodZkratkyHodnota(String hodnota){
		int p = hodnota.lastIndexOf("=");
		if(p > 0 && p < hodnota.length() - 1)
			return hodnota.substring(p + 1);
		return hodnota;
	}

	/**
	 * Translates the code shown in a TextView into a label, and colours the view from the fixed
	 * table or from a FormNastav translation entry.
	 */
	public void prevodZkratky(TextView t, ArrayList<FormNastav> nastav){
		if(t != null){
			// A view without a tag gives an empty tag string, so both lookup names are empty.
			ParseTag ptag = new ParseTag(this.getTag(t));
			String inText = this.getText(t);
			// The table is asked under the prevod name, for example "a_b" for a tag "a.b", or
			// "status" for a plain "status".
			String hodnota = prevodZkratky(ptag.getPrevod(), inText, false);
			String barva = "";

			// Unchanged text means the table has no entry, so the FormNastav translation under the
			// tag's prefix is tried next; with no dot in the tag that prefix is empty.
			if(hodnota.equals(inText) && nastav != null){
				FormNastav.FormatPreklad preklad = FormNastav.najitPreklad(nastav, ptag.getPrevodNazev(), inText);
				if(preklad != null){
					this.setText(t, inText + "=" + preklad.getHodnota());
					// The entry's colour text goes through FC.getInt and FC.getColorDelphi into a
					// background colour, and setAutoTextColor then picks black or white text for
					// it.
					this.setBackgColorParse(t, FC.getColorDelphi(FC.getInt(preklad.getBarva())));
					this.setAutoTextColor(t);
					return;
				}
			} else {
				// Reached when the table gave a label or when nastav is null; in the latter case
				// the same text may be written back, and the colour is then asked for in colour
				// mode.
				this.setText(t, hodnota);
				barva = prevodZkratky(ptag.getPrevod(), inText, true);
			}
			if(FC.je(barva)){
				// For kod_barvy the colour fills the background with contrasting text; for every
				// other name it colours the text itself.
				if(ptag.getPrevod().equals("kod_barvy")){
					this.setBackgColorParse(t, Color.parseColor(barva));
					this.setAutoTextColor(t);
				} else {
					this.setTextColorParse(t, Color.parseColor(barva));
				}
			}
		}
	}

	/**
	 * On focus the cursor moves to the end of the text. This replaces any focus listener already
	 * set, and setKeyboard sets one too, so whichever is called last on a field takes effect.
	 */
	public static void init(EditText... e){
		if(e != null)
			for (final EditText obj : e) {
				obj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(hasFocus)
							obj.setSelection(obj.getText().length());
					}
				});
			}
	}

	/**
	 * Shows the soft keyboard when the field gains focus and closes it when focus leaves, through
	 * the FC helpers.
	 */
	public static void setKeyboard(EditText... e){
		if(e != null)
			for (final EditText obj : e) {
				obj.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if(!hasFocus)
							FC.zavritKlavesnici(obj.getContext());
						else
							FC.zobrazitKlavesnici(obj);
					}
				});
			}
	}

	/**
	 * Adds a clear icon on the right that appears only while the field holds text; tapping it
	 * empties the field.
	 */
	public static void setAddClearText(EditText... e){
		if(e != null)
			for (final EditText obj : e) {
				setOnClickRight(obj, R.drawable.ic_vymazat_24dp, true, new Runnable(){
					@Override
					public void run() {
						obj.setText("");
					}
				});
			}
	}

	/**
	 * With xml true the field stays editable and only a tap on the right arrow icon runs runAkce.
	 * Otherwise the field is made read-only and a tap anywhere on it runs runAkce.
	 */
	public static void setComboBox(EditText pole, Boolean xml, boolean autoHide, Runnable runAkce){
		if(pole != null){
			if(xml) // ikona vpravo s reakcí na dotek
				setOnClickRight(pole, R.drawable.ic_sipka_dolu_24dp, false, runAkce);
			else{
				// A non-focusable field passes its first tap straight to the click listener
				// instead of using it to take focus.
				readOnly(pole);
				// With autoHide true the arrow is drawn using its intrinsic bounds; in this branch
				// it is only a visual cue, because the whole field takes the click.
				if(autoHide)
					pole.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_sipka_dolu_24dp, 0);
				pole.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// runAkce must be non-null in this branch, whereas setOnClickRight quietly
						// does nothing when it is null.
						runAkce.run();
					}
				});
			}
		}
	}

	/**
	 * Same as the four-argument form with autoHide true.
	 */
	public static void setComboBox(EditText pole, Boolean xml, Runnable runAkce){
		setComboBox(pole, xml, true, runAkce);
	}

	/**
	 * Same pattern as setComboBox, with a calendar icon; the action calls DateBox.date for the
	 * field, and result may be null, as the shorter overloads pass.
	 */
	public static void setDateBox(EditText pole, boolean xml, boolean autoHide, DateBox.OnSelectListener result){
		if(pole != null){
			Runnable runAkce = new Runnable(){
				@Override
				public void run() {
					DateBox.date(pole, result);
				}
			};

			if(xml) // ikona vpravo s reakcí na dotek
				setOnClickRight(pole, R.drawable.ic_kalendar, false, runAkce);
			else{
				readOnly(pole);
				if(autoHide)
					pole.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_kalendar, 0);
				pole.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						runAkce.run();
					}
				});
			}
		}
	}
	public static void setDateBox(EditText pole, boolean xml, boolean autoHide){
		setDateBox(pole, xml, autoHide, null);
	}
	public static void setDateBox(EditText pole, boolean xml){
		setDateBox(pole, xml, true, null);
	}

	public static void setDateBox(EditText pole, boolean xml, DateBox.OnSelectListener result){
		setDateBox(pole, xml, true, result);
	}

	/**
	 * As setDateBox, but the action calls DateBox.month.
	 */
	public static void setMonthBox(EditText pole, Boolean xml, boolean autoHide, DateBox.OnSelectListener result){
		if(pole != null){
			Runnable runAkce = new Runnable(){
				@Override
				public void run() {
					DateBox.month(pole, result);
				}
			};

			if(xml) // ikona vpravo s reakcí na dotek
				setOnClickRight(pole, R.drawable.ic_kalendar, false, runAkce);
			else{
				readOnly(pole);
				if(autoHide)
					pole.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_kalendar, 0);
				pole.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						runAkce.run();
					}
				});
			}
		}
	}
	public static void setMonthBox(EditText pole, Boolean xml, DateBox.OnSelectListener result){
		setMonthBox(pole, xml, true, result);
	}

	/**
	 * As setDateBox, but the action calls DateBox.week.
	 */
	public static void setWeekBox(EditText pole, Boolean xml, boolean autoHide, DateBox.OnSelectListener result){
		if(pole != null){
			Runnable runAkce = new Runnable(){
				@Override
				public void run() {
					DateBox.week(pole, result);
				}
			};

			if(xml) // ikona vpravo s reakcí na dotek
				setOnClickRight(pole, R.drawable.ic_kalendar, false, runAkce);
			else{
				readOnly(pole);
				if(autoHide)
					pole.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_kalendar, 0);
				pole.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						runAkce.run();
					}
				});
			}
		}
	}
	public static void setWeekBox(EditText pole, Boolean xml, DateBox.OnSelectListener result){
		setWeekBox(pole, xml, true, result);
	}

	/**
	 * As setDateBox, but the action calls DateBox.year.
	 */
	public static void setYearBox(EditText pole, Boolean xml, boolean autoHide, DateBox.OnSelectListener result){
		if(pole != null){
			Runnable runAkce = new Runnable(){
				@Override
				public void run() {
					DateBox.year(pole, result);
				}
			};

			if(xml) // ikona vpravo s reakcí na dotek
				setOnClickRight(pole, R.drawable.ic_kalendar, false, runAkce);
			else{
				readOnly(pole);
				if(autoHide)
					pole.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_kalendar, 0);
				pole.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						runAkce.run();
					}
				});
			}
		}
	}
	public static void setYearBox(EditText pole, Boolean xml, DateBox.OnSelectListener result){
		setYearBox(pole, xml, true, result);
	}

	/**
	 * Removes click listeners; each view passed must be non-null.
	 */
	public static void clearClick(View... obj){
		for(View v : obj)
			v.setOnClickListener(null);
	}

	/**
	 * Puts an icon at the right of the field and runs runAkce when a touch ends over it. With
	 * icAuto true the icon follows whether the field holds text; otherwise it stays from the first
	 * text change on. The icon is placed from afterTextChanged, so it appears at the first text
	 * change, not at registration.
	 */
	public static void setOnClickRight(final EditText pole, int iconRes, final Boolean icAuto, final Runnable runAkce){
		if(pole != null && iconRes > 0 && runAkce != null){
			// obrázky
			final Drawable[] drawables = pole.getCompoundDrawables();
			final Drawable DRAWABLE_LEFT = drawables[0];
			final Drawable DRAWABLE_TOP = drawables[1];
			final Drawable DRAWABLE_RIGHT = ContextCompat.getDrawable(pole.getContext(), iconRes);
			// setCompoundDrawables uses the bounds as given, so they must be set here; onTouch
			// also measures the icon by these bounds.
			DRAWABLE_RIGHT.setBounds(0, 0, DRAWABLE_RIGHT.getIntrinsicWidth(), DRAWABLE_RIGHT.getIntrinsicHeight());
			final Drawable DRAWABLE_BOTTOM = drawables[3];

			// řešení zobrazení obrázku
			final Boolean[] zobrazeno = {false};
			pole.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) { }
				@Override
				public void afterTextChanged(Editable s) {
					try{
						if(icAuto){
							if(s.length() > 0){
								if(!zobrazeno[0]){
									pole.setCompoundDrawables(DRAWABLE_LEFT, DRAWABLE_TOP, DRAWABLE_RIGHT, DRAWABLE_BOTTOM);
									zobrazeno[0] = true;
								}
							} else {
								if(zobrazeno[0]){
									pole.setCompoundDrawables(DRAWABLE_LEFT, DRAWABLE_TOP, null, DRAWABLE_BOTTOM);
									zobrazeno[0] = false;
								}
							}
						} else {
							if(!zobrazeno[0]){
								pole.setCompoundDrawables(DRAWABLE_LEFT, DRAWABLE_TOP, DRAWABLE_RIGHT, DRAWABLE_BOTTOM);
								zobrazeno[0] = true;
							}
						}
					} catch (Exception e){ e.printStackTrace(); }
				}
			});

			// řešení reakce na dotek
			pole.setOnTouchListener(new View.OnTouchListener() {
				// The listener returns true only for an ACTION_UP over the icon; it replaces any
				// touch listener already set on the field.
				@Override public boolean onTouch(View v, MotionEvent event) {
					final int DRAWABLE_RIGHT_POSITION = 2;
					if(event.getAction() == MotionEvent.ACTION_UP) {
						try{
							Drawable[] com = pole.getCompoundDrawables();
							if(com != null){
								Drawable img = com[DRAWABLE_RIGHT_POSITION];
								if(img != null){
									Rect rect = img.getBounds();
									if(rect != null){
										final int drawableWidth = rect.width();
										if(drawableWidth > 0){
											int clickX = (int) event.getX();
											int rightX = pole.getWidth();
											// The icon is taken to fill the rightmost width of the
											// view, ignoring padding. Example: a field 400 px wide
											// with a 48 px icon reacts to touches at x of 352 or
											// more.
											int rightBorderX = rightX - drawableWidth;
											if(clickX >= rightBorderX){
												runAkce.run();
												return true;
											}
										}
									}
								}
							}
						} catch (Exception e){ e.printStackTrace(); }
					}
					// Returning false leaves other touches to the EditText's own handling, so
					// typing and cursor placement keep working.
					return false;
				}
			});
		}
	}

	/**
	 * Filters the RecyclerView's adapter with the field text, 500 ms after the last edit, and adds
	 * the clear icon.
	 */
	public static void setHledatPole(EditText pole, RecyclerView list){
		if(pole != null && list != null){
			pole.setImeOptions(EditorInfo.IME_ACTION_DONE);

			// The Handler binds to the calling thread's Looper, so this must be called on a thread
			// that has one, normally the main thread, where the filter then runs.
			Handler handler = new Handler();
			Runnable worker = new Runnable(){
				@Override
				public void run() {
					if(list != null){
						// The adapter must be a RecyclerAdapter; the search text is the trimmed
						// field text.
						RecyclerAdapter adapter = (RecyclerAdapter) list.getAdapter();
						if(adapter != null){
							String search = getText(pole);
							adapter.getFilter().filter(search);
        				}
					}
				}
			};
			setAddClearText(pole);

			TextWatcher watcher = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count)  { }
				public void beforeTextChanged(CharSequence s, int start, int count, int after){ }
				public void afterTextChanged (Editable s) {
					// Removing the pending run before posting a new one means quick typing of
					// "abc" gives a single filter 500 ms after the "c".
					handler.removeCallbacks(worker); 
					handler.postDelayed(worker, 500);
				}
			};

			pole.removeTextChangedListener(watcher);
			pole.addTextChangedListener(watcher);
		}
	}

	/**
	 * Sets the IME action to Done and, when runnable is non-null, runs it on IME Next, Done or
	 * Previous and on a hardware Enter key.
	 */
	public static void setDone(EditText pole, final Runnable runnable){
		if(pole != null){
			pole.setImeOptions(EditorInfo.IME_ACTION_DONE);

			if(runnable != null){
				// reakce na akci klávesnice
				pole.setOnEditorActionListener(new EditText.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						if(actionId == EditorInfo.IME_ACTION_NEXT
								|| actionId == EditorInfo.IME_ACTION_DONE
								|| actionId == EditorInfo.IME_ACTION_PREVIOUS)
						{
							runnable.run();
							return true;
						}
						return false;
					}
				});

				// reakce na klávesu Enter
				pole.setOnKeyListener(new EditText.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Reacting only to ACTION_DOWN runs the runnable once per Enter press
						// instead of on both down and up.
						if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
							runnable.run();
							return true;
						}
						return false;
					}
				});
			}
		}
	}

	/**
	 * Only sets the Done IME action; no listener is added.
	 */
	public static void setDone(EditText pole){
		setDone(pole, null);
	}

	/**
	 * Applies one TYPE_ constant to each field; null varargs are skipped, and an unknown type
	 * leaves the field as it is.
	 */
	public static void setType(int type, EditText... v){
		if(v != null)
			for(EditText e : v){
				if(type == Form.TYPE_NUMBER){
					e.setGravity(Gravity.RIGHT);
					// The current text is reformatted through FC.getNumeric before the key
					// listener restricts what can be typed.
					e.setText(FC.getNumeric(getText(e)).numStrFormat());
					e.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
					// Accepts digits, both decimal separators, signs, the characters =, *, / and
					// parentheses, and space.
					e.setKeyListener(DigitsKeyListener.getInstance("0123456789.,-+= */()"));
				} else if(type == Form.TYPE_PIN){
					e.setGravity(Gravity.CENTER);
					// Digits only, centred, shown as a numeric password.
					e.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
					e.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				} else if(type == Form.TYPE_RFID || type == Form.TYPE_PASSWORD){
					e.setGravity(Gravity.CENTER);
					e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else if(type == Form.TYPE_INT){
					e.setGravity(Gravity.RIGHT);
					// Same as TYPE_NUMBER except that the key listener accepts digits alone.
					e.setText(FC.getNumeric(getText(e)).numStrFormat());
					e.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
					e.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
				} else if(type == Form.TYPE_UPPER){
					// The existing text is uppercased, and the flag asks the keyboard for capital
					// letters from then on.
					e.setText(getText(e).toUpperCase());
					e.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
				}
			}
	}

	/**
	 * For plain TextViews only TYPE_NUMBER has an effect: the text is reformatted through
	 * FC.getNumeric.
	 */
	public static void setType(int type, TextView... v){
		if(v != null)
			for(TextView e : v){
				if(type == Form.TYPE_NUMBER){
					e.setText(FC.getNumeric(getText(e)).numStrFormat());
				}
			}
	}

	/**
	 * Returns the raw input type bits, or -1 for a null field.
	 */
	public static int getType(EditText pole){
		if(pole != null) return pole.getInputType();
		return -1;
	}

	/**
	 * Returns false for a null field or when setText throws; the failure is logged.
	 */
	public static Boolean setText(EditText pole, String text){
		if(pole != null){
			try{
				pole.setText(text);
				return true;
			} catch (Exception e){
				Log.e("setText", e.getMessage()); 
				return false;
			}
		}
		return false;
	}

	/**
	 * Writes only when the untrimmed current text differs, so TextWatchers fire only on a real
	 * change; true means the text changed.
	 */
	public static Boolean setTextIf(EditText pole, String text){
		try{
			if(pole != null){ 
				if(!pole.getText().toString().equals(text)){
					setText(pole, text);
					return true;
				}
			}
		} catch (Exception e){
			Log.e("setTextIf", e.getMessage());
			return false;
		}
		return false;
	}

	/**
	 * Selects the first adapter item equal to text. The adapter must be an ArrayAdapter of
	 * Strings; a cast failure returns false and no match also returns false.
	 */
	public static Boolean setText(Spinner pole, String text){
		if(pole != null){
			try{
				ArrayAdapter list = (ArrayAdapter) pole.getAdapter();
				if(list != null)
					for (int n = 0; n < list.getCount(); n++){
						if(((String) list.getItem(n)).equals(text)){
							pole.setSelection(n);
							return true;
						}
					}
			} catch (Exception e){
				Log.e("setText", e.getMessage()); 
				return false;
			}
		}
		return false;
	}

	/**
	 * Appends text to the current content; false for a null field or a failure.
	 */
	public static Boolean setTextAdd(EditText pole, String text){
		if(pole != null){
			try{
				text = pole.getText().toString() + text;
				pole.setText(text);
				return true;
			} catch (Exception e){
				Log.e("setTextAdd", e.getMessage()); 
				return false;
			}
		}
		return false;
	}

	/**
	 * Returns its input unchanged; the TextView setters pass their text through it.
	 */
	public static String textBreak(String text){
		return text;
	}

	public static Boolean setText(TextView pole, String text){
		if(pole != null){
			try{
				pole.setText(textBreak(text));
				return true;
			} catch (Exception e){
				Log.e("setText", e.getMessage()); 
				return false;
			}
		}
		return false;
	}

	/**
	 * Appends to the current text, passing the addition through textBreak first.
	 */
	public static Boolean setTextAdd(TextView pole, String text){
		if(pole != null){
			try{
				text = pole.getText().toString() + textBreak(text);
				pole.setText(text);
				return true;
			} catch (Exception e){
				Log.e("setTextAdd", e.getMessage()); 
				return false;
			}
		}
		return false;
	}

	public static Boolean setTag(View pole, String tag){
		if(pole != null){
			try{
				pole.setTag(tag);
				return true;
			} catch (Exception e){
				return false; }
		}
		return false;
	}

	public static Boolean setHint(EditText pole, String hint){
		if(pole != null){
			try{
				pole.setHint(hint);
				return true;
			} catch (Exception e){
				return false; }
		}
		return false;
	}

	/**
	 * context must be an Activity and id must name an EditText; any failure, such as a failed
	 * cast, gives an empty string.
	 */
	public static String getText(Context context, int id){
		if(context != null){
			try{
				EditText pole = (EditText) ((Activity) context).findViewById(id);
				return getText(pole);
			} catch (Exception e){
				return ""; }
		}
		return "";
	}

	/**
	 * Returns trimmed text, or an empty string for null or on failure.
	 */
	public static String getText(EditText pole){
		if(pole != null){
			try{
				return pole.getText().toString().trim();
			} catch (Exception e){
				return ""; }
		}
		return "";
	}

	public static String getText(TextView pole){
		if(pole != null){
			try{
				return pole.getText().toString().trim();
			} catch (Exception e){
				return ""; }
		}
		return "";
	}

	/**
	 * Returns the selected item's toString; with no selection the call throws and an empty string
	 * comes back.
	 */
	public static String getText(Spinner pole){
		if(pole != null){
			try{
				return pole.getSelectedItem().toString();
			} catch (Exception e){
				return ""; }
		}
		return "";
	}

	public static String getText(Button pole){
		if(pole != null){
			try{
				return pole.getText().toString().trim();
			} catch (Exception e){
				return ""; }
		}
		return "";
	}

	/**
	 * Returns the picker value as a decimal string.
	 */
	public static String getText(NumberPicker pole){
		if(pole != null){
			try{
				return pole.getValue() + "";
			} catch (Exception e){
				return ""; }
		}
		return "";
	}

	/**
	 * Parses the trimmed text through FC.getInt; a null field or a failure gives 0.
	 */
	public static int getInt(EditText pole){
		if(pole != null){
			try{
				return FC.getInt(pole.getText().toString().trim());
			} catch (Exception e){
				return 0; }
		}
		return 0;
	}

	public static int getInt(NumberPicker pole){
		if(pole != null){
			try{
				return pole.getValue();
			} catch (Exception e){
				return 0; }
		}
		return 0;
	}

	/**
	 * A view without a tag throws on toString, which is caught, giving an empty string.
	 */
	public static String getTag(View pole){
		if(pole != null){
			try{
				return pole.getTag().toString();
			} catch (Exception e){
				return ""; 
			}
		}
		return "";
	}

	/**
	 * Reads the hint from an EditText or other TextView, or from a TextInputLayout passed
	 * directly. If none is found it falls back to a parent TextInputLayout, which holds the hint
	 * for fields wrapped in one.
	 */
	public static String getHint(View pole){
		if(pole != null){
			try{
				CharSequence textView = null;
				if(pole instanceof EditText){
					EditText view = (EditText) pole;
					textView = view.getHint();
				} else {
					if(pole instanceof AutoCompleteTextView){
						AutoCompleteTextView view = (AutoCompleteTextView) pole;
						textView = view.getHint();
					} else {
						if(pole instanceof TextView){
							TextView view = (TextView) pole;
							textView = view.getHint();
						} else {
							if(pole instanceof TextInputLayout){
								TextInputLayout view = (TextInputLayout) pole;
								textView = view.getHint();
							}
						}
					}
				}
				if(textView == null){
					ViewParent par = pole.getParent();
					if(par instanceof TextInputLayout){
						TextInputLayout view = (TextInputLayout) par;
						textView = view.getHint();
					}
				}
				if(textView != null)
					return textView.toString();
			} catch (Exception e){ }
		}
		// Null views, views with no hint and any failure all give an empty string.
		return "";
	}

	public static void focus(View pole){
		if(pole != null){
			pole.requestFocus();
		}
	}

	/**
	 * Not focusable and TYPE_NULL input, so no cursor or keyboard appears, while click listeners
	 * still fire.
	 */
	public static void readOnly(EditText pole){
		if(pole != null){
			pole.setFocusable(false);
			pole.setFocusableInTouchMode(false);
			pole.setInputType(InputType.TYPE_NULL);
		}
	}

	/**
	 * The checkbox stops toggling on tap; its checked state can still be set in code, as mapDB
	 * does.
	 */
	public static void readOnly(CheckBox pole){
		if(pole != null){
			pole.setClickable(false);
		}
	}

	/**
	 * Replaces all existing input filters with a single length limit; the field must be non-null.
	 */
	public static void maxLength(AutoCompleteTextView pole, int max){
		pole.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)});
	}

	public static void maxLength(EditText pole, int max){
		pole.setFilters(new InputFilter[] {new InputFilter.LengthFilter(max)});
	}

	public static boolean isChecked(CheckBox pole){
		if(pole != null) return pole.isChecked();
		return false;
	}

	/**
	 * color is a colour resource id, resolved through the view's resources.
	 */
	public static void setTextColor(EditText pole, int color){
		if(pole != null){
			pole.setTextColor(pole.getContext().getResources().getColor(color));
		}
	}

	/**
	 * color is a ready ARGB value, such as one from Color.parseColor.
	 */
	public static void setTextColorParse(EditText pole, int color){
		if(pole != null){
			pole.setTextColor(color);
		}
	}

	public static void setTextColor(TextView pole, int color){
		if(pole != null){
			pole.setTextColor(pole.getContext().getResources().getColor(color));
		}
	}

	public static void setTextColorParse(TextView pole, int color){
		if(pole != null){
			pole.setTextColor(color);
		}
	}

	/**
	 * Sets a plain background colour, which is the ColorDrawable that setAutoTextColor expects.
	 */
	public static void setBackgColorParse(TextView pole, int color){
		if(pole != null){
			pole.setBackgroundColor(color);
		}
	}

	/**
	 * The background must be a GradientDrawable, such as a shape; only its fill colour changes.
	 * Other backgrounds throw on the cast, and the trace is printed.
	 */
	public static void setBackgColorStyle(View pole, int color){
		if(pole != null){
			try{
				GradientDrawable gradientDrawable = (GradientDrawable) pole.getBackground();
				if(gradientDrawable != null)
					gradientDrawable.setColor(color);
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * The background must be a ColorDrawable. Text becomes black when red + green + blue exceeds
	 * 500, otherwise white. Example: a background of red 200, green 200, blue 150 sums to 550 and
	 * gets black text.
	 */
	public static void setAutoTextColor(TextView pole){
		if(pole != null){
			try{
				final int color = ((ColorDrawable)pole.getBackground()).getColor();
				final int sumRGB = Color.red(color) + Color.green(color) + Color.blue(color);
				if(sumRGB > 500){
					pole.setTextColor(ContextCompat.getColor(pole.getContext(), R.color.black));
				} else {
					pole.setTextColor(ContextCompat.getColor(pole.getContext(), R.color.white));
				}
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hides with GONE, so the view gives up its layout space; a view already not visible, or a
	 * null view, is left as it is.
	 */
	public static void hide(View pole){
		if(isShow(pole))
			pole.setVisibility(View.GONE);
	}

	public static void hide(View pole, boolean hide){
		if(hide) hide(pole); else show(pole);
	}

	/**
	 * INVISIBLE and GONE both count as hidden; null gives false, so show(null) does nothing.
	 */
	public static Boolean isHide(View pole){
		if(pole != null) 
			return !(pole.getVisibility() == View.VISIBLE);
		return false;
	}

	public static void show(View pole){
		if(isHide(pole))
			pole.setVisibility(View.VISIBLE);
	}

	public static void show(View pole, boolean show){
		if(show) show(pole); else hide(pole);
	}

	public static Boolean isShow(View pole){
		if(pole != null) 
			return pole.getVisibility() == View.VISIBLE;
		return false;
	}

	/**
	 * Sets clickable along with enabled, so click listeners follow the enabled state.
	 */
	public static void setEnabled(View pole, boolean enabled) {
		if(pole != null){
			pole.setEnabled(enabled);
			pole.setClickable(enabled);
		}
	}

	/**
	 * Builds a SpinnerAdapter with separate layouts for the closed item and the drop-down rows;
	 * true when the adapter was set.
	 */
	public static boolean setSpinner(Spinner pole, List<String> items){

		if(pole != null && items != null){
			try{
				SpinnerAdapter adapter = new SpinnerAdapter<>(pole.getContext(), R.layout.spinner_item_1, items);
				adapter.setDropDownViewResource(R.layout.spinner_item_2);
				pole.setAdapter(adapter);
				return true;
			} catch (Exception e){
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Turns a read-only EditText into a drop-down: a tap opens a PopupMenu of the items, and
	 * choosing one writes its title into the field.
	 */
	public static boolean setSpinner(final EditText pole, List<String> items){
		final PopupMenu popupMenu;
		if(pole != null && items != null){
			try{
				readOnly(pole);
				popupMenu = new PopupMenu(pole.getContext(), pole);
				// An empty field is preset to the first item, so it never starts blank when items
				// exist.
				if(items.size() > 0 && getText(pole).equals(""))
					setText(pole, items.get(0));
				for (String item : items)
					popupMenu.getMenu().add(item);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						setText(pole, item.getTitle().toString());
						return false;
					}
				});
				pole.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupMenu.show();
					}
				});
				return true;
			} catch (Exception e){
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Makes the field read-only and opens the number picker dialog on tap, with the field as both
	 * source and target of the value.
	 */
	public static boolean setNumberPickerDialog(EditText pole, String title, String tip, int minValue, int maxValue){
		if(pole != null){
			try{
				readOnly(pole);
				pole.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showNumberPickerDialog(pole, title, tip, minValue, maxValue);
					}
				});
				return true;
			} catch (Exception e){
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Either pole or pomValue carries the value: with pole non-null the value is read from and
	 * written to its text, otherwise pomValue[0] is used, which must then have at least one
	 * element. Returns false if building or showing the dialog throws.
	 */
	public static boolean showNumberPickerDialog(Context context
			, EditText pole
			, String title
			, String tip
			, final int[] pomValue
			, final int minValue
			, final int maxValue
			, NumberPicker.Formatter formatter
			, final Runnable runnable)
	{
		try{
			final Dialog dialog = new Dialog(context, R.style.CustomDialog);
			// An empty title falls back to the field's hint, then to a string resource.
			if(FC.neni(title) && pole != null) title = Form.getHint(pole);
			dialog.setTitle(FC.je(title) ? title : context.getString(R.string.vyber_hodnoty));
			dialog.setContentView(R.layout.number_picker_dialog);

			// tip must be non-null, since equals is called on it; an empty tip hides its view.
			TextView      tipView     = dialog.findViewById(R.id.popis_number_picker); setText(tipView, tip); show(tipView, !tip.equals(""));
			Button        buttonLeft  = dialog.findViewById(R.id.button_left);
			Button        buttonRight = dialog.findViewById(R.id.button_right);
			Button        buttonOk    = dialog.findViewById(R.id.button_ok);
			Button        buttonBack  = dialog.findViewById(R.id.button_zpet);
			final NumberPicker picker = dialog.findViewById(R.id.pole_number_picker);
			if(formatter != null)
				picker.setFormatter(formatter);
			picker.setMinValue(minValue);
			picker.setMaxValue(maxValue);
			if(pole != null){
				int value = getInt(pole);
				// Values below minValue are raised to it, so an empty or unreadable field, which
				// getInt turns into 0, starts at minValue when that is higher.
				value = value >= minValue ? value : minValue;
				picker.setValue(value);
			} else {
				picker.setValue(pomValue[0]);
			}
			picker.setWrapSelectorWheel(true);
			if(buttonLeft != null){
				// The step buttons work only when maxValue is above zero; otherwise they are
				// hidden.
				if(maxValue > 0){
					buttonLeft.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Steps down by one only while the result stays in range: at value 1
							// with minValue 1 the press does nothing.
							int book = picker.getValue() - 1;
							if(book >= minValue && book <= maxValue)
								picker.setValue(book);
						}
					});
				}
				else hide(buttonLeft);
			}
			if(buttonRight != null){
				if(maxValue > 0){
					buttonRight.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							int book = picker.getValue() + 1;
							if(book >= minValue && book <= maxValue)
								picker.setValue(book);
						}
					});
				}
				else hide(buttonRight);
			}
			// OK writes the value back, runs the optional callback, then closes; the back button
			// only closes, leaving the value unchanged.
			buttonOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(pole != null) setText(pole, picker.getValue() + "");
					else pomValue[0] = picker.getValue();
					if(runnable != null) runnable.run();
					dialog.dismiss();
				}
			});
			buttonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
				}
			});
			dialog.show();
			return true;
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * pole must be non-null, since its context is used for the dialog.
	 */
	public static boolean showNumberPickerDialog(EditText pole
			, String title
			, String tip
			, int minValue
			, int maxValue)
	{
		return showNumberPickerDialog(pole.getContext(), pole, title, tip, null, minValue, maxValue, null, null);
	}

	/**
	 * Picker without a field: the value is read from and written to pomValue[0], and runnable runs
	 * after OK.
	 */
	public static boolean showNumberPickerDialog(Context context
			, final int[] pomValue
			, String title
			, String tip
			, int minValue
			, int maxValue
			, NumberPicker.Formatter formatter
			, final Runnable runnable)
	{
		return showNumberPickerDialog(context, null, title, tip, pomValue, minValue, maxValue, formatter, runnable);
	}

}
