/*
 * Wraps one query result behind a single row-navigation and column-reading API that dispatches on
 * Link.getModel(): model 1 reads a JDBC ResultSet, model 2 an Android Cursor and model 9 a
 * JSONKlient.DbQueryRes. The matching holder must be filled through its setModel_ method before
 * any navigation or read, because every method reads only the holder for the current model. On top
 * of the current row it builds SQL fragments (WHERE clauses, assignments, insert values) by
 * reading column types to decide between date formatting, number cleanup and string escaping. The
 * nested SQLDataModel list plus the static getSQLColDef turn name/value pairs into column, value,
 * assignment and AND-joined condition strings, optionally filtered by a TabStruktModel list.
 */
package com.hj.commonlib.HJ;

import android.content.Context;
import android.database.Cursor;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SQLRes {

	/**
	 * Category codes returned by getTypeVar; any column type not mapped to int, number or bool
	 * falls back to typeVarStr.
	 */
	public static final int typeVarStr=1,
							typeVarInt=2,
							typeVarNum=3,
							typeVarBool=4;

	/**
	 * Only the holder that matches Link.getModel() is read; the other two are ignored even when
	 * set.
	 */
	private ResultSet result=null;
	private Cursor SQLiteResult=null;
	private JSONKlient.DbQueryRes JSONdbQueryRes=null;
	private final SQL Link;
	/**
	 * Query text is captured once in the constructor, so getQuerySQL returns the text the link
	 * held at construction time.
	 */
	private final String QuerySQL;

	/**
	 * Only sloupec is read in this class: getSQLColDef and genSQLResCol compare it
	 * case-insensitively with column names to decide which columns to keep.
	 */
	public static class TabStruktModel {
		private String sloupec, tabulka, alias, hodnota;
		private int typ, SQLTyp, velikost;
	}

	public SQLRes(SQL link) {
		Link=link;
		QuerySQL=link.getQuerySQL();
	}

	public SQL getLink() { return Link; }

	public ResultSet getModel_1() {
		return result;
	}

	public Cursor getModel_2() {
		return SQLiteResult;
	}

	public JSONKlient.DbQueryRes getModel_9() {
		return JSONdbQueryRes;
	}

	public void setModel_1(ResultSet r) {
		result=r;
	}

	public void setModel_2(Cursor c) {
		SQLiteResult=c;
	}

	public void setModel_9(JSONKlient.DbQueryRes r) {
		JSONdbQueryRes=r;
	}

	/**
	 * Returns null for models 1 and 2 even if a JSON result was set with setModel_9.
	 */
	public JSONKlient.DbQueryRes getJSONRes() {
		if (Link.getModel()==9) {
			return JSONdbQueryRes;
		} else {
			return null;
		}
	}

	/**
	 * For model 9 it yields the JSON status code, or -1 when there is no result or no status
	 * object; every other model reports 0, and so does a thrown exception.
	 */
	public int getGetStatus() {
		try {
			if (Link.getModel() == 9) {
				if (JSONdbQueryRes!=null) {
					JSONKlient.JSONStatus s = JSONdbQueryRes.getStatus();
					if (s!=null) {
						return s.getStatuscode();
					}
				}
				return -1;
			}
		} catch (Exception ex) { ex.printStackTrace(); return 0; }
		return 0;
	}


	/**
	 * Non-JSON models, and any exception, count as success; for model 9 a missing result counts as
	 * failure.
	 */
	public Boolean isOk() {
		try {
			if (Link.getModel() == 9) {
				if (JSONdbQueryRes!=null) {
					return JSONdbQueryRes.isOk();
				}
				return false;
			}
		} catch (Exception ex) { ex.printStackTrace(); return true; }
		return true;
	}

	/**
	 * For model 9 a missing result or missing status is treated as logged out (true); other models
	 * always return false.
	 */
	public Boolean isUserLoggedOut() {
		if (Link.getModel()==9) {
			if (JSONdbQueryRes!=null) {
				JSONKlient.JSONStatus s = JSONdbQueryRes.getStatus();
				if (s!=null) {
					return s.isStatusOdhlasen();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Formats as "<code> - <message>", for example status 401 with message "denied" gives "401 -
	 * denied"; empty for non-JSON models or when no status exists.
	 */
	public String getMessage() {
		try {
			if (Link.getModel() == 9) {
				String mess="";
				if (JSONdbQueryRes!=null) {
					JSONKlient.JSONStatus s = JSONdbQueryRes.getStatus();
					if (s!=null) {
						mess=s.getStatuscode()+" - "+s.getMessage();
					}
				}
				return mess;
			}
		} catch (Exception ex) { ex.printStackTrace(); return ""; }
		return "";
	}

	public String getOnlyMessage() {
		try {
			if (Link.getModel() == 9) {
				String mess = "";
				if (JSONdbQueryRes != null) {
					JSONKlient.JSONStatus s = JSONdbQueryRes.getStatus();
					if (s != null) {
						mess = s.getMessage();
					}
				}
				return mess;
			}
		} catch (Exception ex) { ex.printStackTrace(); }
		return "";
	}

	/**
	 * With inc_ok true a status of 0 suppresses the alert; with inc_ok false the message is always
	 * taken and passed through FC.je before Alert.show.
	 */
	public void getMessageAlert(Context con, Boolean inc_ok) {
		Boolean ok=(inc_ok&&(getGetStatus()==0));
		if (!ok) {
			String mes=getMessage();
			if (FC.je(mes)) Alert.show(mes);
		}
	}

	public String getQuerySQL() { return QuerySQL; }

	/**
	 * Clears the references to all three result holders; navigation and reads need a setter call
	 * again afterwards.
	 */
	public void free() {
		result=null;
		SQLiteResult=null;
		JSONdbQueryRes=null;
	}

	/**
	 * For model 1 this advances a single row with next(), so it reaches the first row only when
	 * the ResultSet is still before its first row.
	 */
	public boolean first() {
		try {
			if (Link.getModel()==1) { return result.next(); }
			else if (Link.getModel()==2) {	return SQLiteResult.moveToFirst(); }
			else if (Link.getModel()==9) { return JSONdbQueryRes.setFirst(); }
		} catch (SQLException e) { Link.log(e.getMessage(), "e"); }
		return false;
	}

	public boolean last() {
		try {
			if (Link.getModel()==1) { return result.last(); }
			else if (Link.getModel()==2) { return SQLiteResult.moveToLast(); }
			else if (Link.getModel()==9) { return JSONdbQueryRes.setLast(); }
		} catch (SQLException e) { Link.log(e.getMessage(), "e"); }
		return false;
	}

	public boolean next() {
		try {
			if (Link.getModel()==1) { return result.next(); }
			else if (Link.getModel()==2) { return SQLiteResult.moveToNext(); }
			else if (Link.getModel()==9) { return JSONdbQueryRes.setNext(); }
		} catch (SQLException e) { Link.log(e.getMessage(), "e"); }
		return false;
	}

	/**
	 * Positions differ by model: JDBC getRow is 1-based while Cursor and the JSON result are
	 * 0-based, so model 1 is shifted down by one first.
	 */
	public boolean prev() {
		int pos=getPosition();
		if (Link.getModel()==1) { pos--; }
		// A negative position means no current row, so stepping back wraps to the last row;
		// position 0 is already the first row and returns false. Example: Cursor at 3 moves to 2;
		// ResultSet at row 3 gives pos 2 and absolute(2), i.e. row 2.
		if (pos < 0) {
			return last();
		} else if (pos>0) {
			return position(Link.getModel()==1 ? pos : pos-1);
		}
		return false;
	}

	/**
	 * Puts the result before its first row: absolute(0) for JDBC, -1 for Cursor and JSON, so a
	 * following next() lands on the first row.
	 */
	public void reset() {
		position(Link.getModel()==1 ? 0 : -1);
	}

	public boolean position(int pos) {
		try {
			if (Link.getModel()==1) { return result.absolute(pos); }
			else if (Link.getModel()==2) { return SQLiteResult.moveToPosition(pos); }
			else if (Link.getModel()==9) { return JSONdbQueryRes.setCursor(pos); }
		} catch (SQLException e) { Link.log(e.getMessage(), "e"); }
		return false;
	}

	public int getPosition() {
		try {
			if (Link.getModel()==1) { return result.getRow(); }
			else if (Link.getModel()==2) { return SQLiteResult.getPosition(); }
			else if (Link.getModel()==9) { return JSONdbQueryRes.getCursor(); }
		} catch (SQLException e) { Link.log(e.getMessage(), "e"); }
		return -1;
	}

	/**
	 * Counts by jumping to the last row and reading its row number (model 1) or the count (models
	 * 2 and 9), then restores the saved position so callers keep their place.
	 */
	public int getCount() {
		int res=0;
		try {
			int posNow=getPosition();
			last();
			if (Link.getModel()==1) { res=result.getRow(); }
			else if (Link.getModel()==2) { res=SQLiteResult.getCount(); }
			else if (Link.getModel()==9) { res=JSONdbQueryRes.getCount(); }
			position(posNow);
		} catch (SQLException e) { Link.log(e.getMessage(), "e"); }
		return res;
	}

	public int getColumnCount() {
		try {
			if (Link.getModel()==1) { return result.getMetaData().getColumnCount(); }
			else if (Link.getModel()==2) { return SQLiteResult.getColumnCount(); }
			else if (Link.getModel()==9) { return JSONdbQueryRes.getColumnCount(); }
		} catch (SQLException e) { Link.log(e.getMessage(), "e"); }
		return 0;
	}

	/**
	 * JDBC findColumn is 1-based, so one is subtracted to match the 0-based indexes the other
	 * models and the int overloads use; a failed lookup stays at -1, which exists() relies on.
	 */
	public int getColumnIndex(final String column_name) {
		int res=-1;
		try {
			if (Link.getModel() == 1) {
				res=result.findColumn(column_name)-1;
			} else if (Link.getModel() == 2) {
				res=SQLiteResult.getColumnIndex(column_name);
			} else if (Link.getModel() == 9) {
				res=JSONdbQueryRes.getColumnIndex(column_name);
			}
		} catch (SQLException e) {
		}
		return res;
	}

	public Boolean exists(final String column_name) {
		return getColumnIndex(column_name)>-1;
	}

	/**
	 * Column positions are 0-based for callers; model 1 adds one for JDBC metadata.
	 */
	public String getColumnName(final int pos) {
		try {
			if (Link.getModel()==1) { return result.getMetaData().getColumnName(pos+1); }
			else if (Link.getModel()==2) { return SQLiteResult.getColumnName(pos); }
			else if (Link.getModel()==9) { return JSONdbQueryRes.getColumnName(pos); }
		} catch (SQLException e) { Link.log("getcolumnname: " + e.getMessage(), "e"); }
		return null;
	}

	public Double getNameDouble(final String atr) {
		return FC.getDouble(getNameStr(atr));
	}

	/**
	 * The second Numeric argument is true for models 2 and 9 only; a null column reads as "0".
	 */
	public Numeric getNameNumeric(final String atr) { return new Numeric(getNameStr(atr, "0"), (Link.getModel()==2||Link.getModel()==9)); }

	public Numeric getNameNumeric(final int pos) { return new Numeric(getNameStr(pos, "0"), (Link.getModel()==2||Link.getModel()==9)); }

	public float getNameFloat(final String atr) { return FC.getFloat(getNameStr(atr, "0")); }

	public float getNameFloat(final int pos) { return FC.getFloat(getNameStr(pos, "0")); }

	public int getNameInteger(final String atr) {
		return FC.getInt(getNameStr(atr));
	}

	public Boolean getNameBoolean(final String atr) {
		return FC.getBool(getNameStr(atr));
	}

	/**
	 * Reads by 0-based position; a SQLException is swallowed and reported as null, so null means
	 * either SQL NULL or a read error.
	 */
	public String getNameStr(final int pos) {
		try {
			if (Link.getModel()==1) { return result.getString(pos+1); }
			else if (Link.getModel()==2) { return SQLiteResult.getString(pos); }
			else if (Link.getModel()==9) { return JSONdbQueryRes.getString(pos); }
		} catch (SQLException e) { }
		return null;
	}

	public String getNameStr(final int pos, final String edef) {
		String ret=getNameStr(pos);
		if (ret!=null) {
			return ret;
		}
		return edef;
	}

	/**
	 * Model 2 resolves the name through getColumnIndex first; every exception, including an
	 * unknown column, yields null.
	 */
	public String getNameStr(final String column_name) {
		try {
			if (Link.getModel()==1) { return result.getString(column_name); }
			else if (Link.getModel()==2) { return SQLiteResult.getString(this.getColumnIndex(column_name)); }
			else if (Link.getModel()==9) { return JSONdbQueryRes.getString(column_name); }
		} catch (Exception e) { }
		return null;
	}

	public String getNameStr(final String column_name, final String edef) {
		String ret=getNameStr(column_name);
		if (ret!=null) {
			return ret;
		}
		return edef;
	}

	/**
	 * Only models 1 and 2 are handled; model 9 always returns null.
	 */
	public byte[] getBytes(final String column_name) {
		try {
			if (Link.getModel() == 1) {
				return result.getBytes(column_name);
			} else if (Link.getModel() == 2) {
				return SQLiteResult.getBlob(this.getColumnIndex(column_name));
			}
		} catch (SQLException e) {
			Link.log(e.getMessage(), "e");
		}
		return null;
	}

	/**
	 * Re-formats with the same pattern it parses with; parse(String) may stop before the end, so
	 * trailing text such as fractional seconds is dropped. On a parse failure the input is logged
	 * and returned unchanged.
	 */
	public String getDateFormat(final String ords) {
		if (ords!=null) {
			try {
				final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				return fmt.format(fmt.parse(ords));
			} catch (Exception e) { Link.log(e.getMessage(), "e"); }
		}
		return ords;
	}

	/**
	 * Returns a java.sql.Types code for every model so callers such as isDate and isNumber can
	 * test one set of constants; -1 when the model is not handled.
	 */
	public int getType(final Integer pos) {
		try {
			if (Link.getModel()==1) { return result.getMetaData().getColumnType(pos+1); }
			else if (Link.getModel()==2) {
				// map SQLite cursor field types onto java.sql.Types
				int ret=SQLiteResult.getType(pos);
				// SQLite cursors report a storage class per value, so STRING and any other class
				// fall through to VARCHAR.
				if (ret==Cursor.FIELD_TYPE_INTEGER) { return Types.INTEGER; }
				else if (ret==Cursor.FIELD_TYPE_BLOB) { return Types.BLOB; }
				else if (ret==Cursor.FIELD_TYPE_FLOAT) { return Types.FLOAT; }
				else if (ret==Cursor.FIELD_TYPE_NULL) { return Types.NULL; }
				else { return Types.VARCHAR;  }
			}
			else if (Link.getModel()==9) { return JSONdbQueryRes.getColumnType(pos); }
		} catch (SQLException e) { Link.log("gettype: " + e.getMessage(), "e"); }
		return -1;
	}

	/**
	 * Types.INTEGER is the only code mapped to typeVarInt; BIGINT, SMALLINT and similar become
	 * typeVarStr here even though isNumber accepts them.
	 */
	public int getTypeVar(final Integer col) {
		int tit=this.getType(col);
		if (Types.INTEGER==tit) {
			return typeVarInt;
		} else if (Types.FLOAT==tit || Types.DECIMAL==tit || Types.NUMERIC==tit || Types.DOUBLE==tit) {
			return typeVarNum;
		} else if (Types.BOOLEAN==tit) {
			return typeVarBool;
		}
		return typeVarStr;
	}

	/**
	 * Model 2 has no size information and always reports 0.
	 */
	public int getSize(Integer pos) {
		try {
			if (Link.getModel()==1) { return result.getMetaData().getColumnDisplaySize(pos+1); }
			else if (Link.getModel()==9) { return JSONdbQueryRes.getColumnSize(pos); }
		} catch (SQLException e) { Link.log("gettype: " + e.getMessage(), "e"); }
		return 0;
	}

	/**
	 * A velikost of 0 or below skips the size check, e.g. isType(2, Types.VARCHAR) matches any
	 * VARCHAR column, while isType(2, Types.VARCHAR, 10) also needs getSize(2)==10.
	 */
	public Boolean isType(final Integer pos, final int type, final int velikost) {
		int titem=this.getType(pos);
		if (titem==type) {
			if (velikost<=0||this.getSize(pos)==velikost) {
				return true;
			}
		}
		return false;
	}

	public Boolean isType(Integer pos, int type) {
		return isType(pos, type, 0);
	}

	public Boolean isDate(Integer pos) {
		try {
			int tit=this.getType(pos);
			if (tit==Types.DATE||tit==Types.TIME||tit==Types.TIMESTAMP) {
				return true;
			}
		} catch (Exception e) { Link.log("isnull: " + e.getMessage(), "e"); }
		return false;
	}

	public Boolean isNumber(Integer pos) {
		try {
			int tit=this.getType(pos);
			if ((tit==Types.BIGINT)||(tit==Types.NUMERIC)||(tit==Types.DECIMAL)||(tit==Types.DOUBLE)||(tit==Types.FLOAT)||(tit==Types.INTEGER)||(tit==Types.REAL)||(tit==Types.SMALLINT)||(tit==Types.TINYINT)) {
				return true;
			}
		} catch (Exception e) { Link.log(e.getMessage(), "e"); }
		return false;
	}

	public Boolean isString(Integer pos) {
		return !(isNumber(pos));
	}

	public String getSQLSyntQu() { return Link.getSQLSyntQu(); }

	public String setSQLQu(String str) { return Link.setSQLQu(str); }

	public String getSQLSyntTabQu() {
		return Link.getSQLSyntTabQu();
	}

	public String getSQLSyntTabQuEnd() {
		return Link.getSQLSyntTabQuEnd();
	}

	public String setSQLTabQu(String str) { return Link.setSQLTabQu(str); }

	/**
	 * With setTabQu true each name is wrapped by Link.setSQLTabQu; an exception stops the loop and
	 * returns the names collected so far.
	 */
	public ArrayList<String> getColumnsList(Boolean setTabQu) {
		ArrayList<String> az=new ArrayList<String>();
		try {
			int kAz=getColumnCount();
			for (int ka=0; ka<kAz; ka++) {
				az.add((setTabQu?setSQLTabQu(getColumnName(ka)):getColumnName(ka)));
			}
		} catch (Exception ex) { Link.log(ex.getMessage(), "e"); }
		return az;
	}

	public ArrayList<String> getColumnsList() {
		return getColumnsList(false);
	}

	/**
	 * A null val is written as a bare NULL after op; otherwise val is wrapped in the link's value
	 * quote. Example with empty quote strings: col "id", op "=", val "5", pred "" gives id=5.
	 */
	public String setQWhere(String col, String val, String op, String pred) {
		if (val==null) {
			return (pred+getSQLSyntTabQu()+col+getSQLSyntTabQuEnd()+op+"NULL");
		} else {
			return (pred+getSQLSyntTabQu()+col+getSQLSyntTabQuEnd()+op+getSQLSyntQu()+val+getSQLSyntQu());
		}
	}

	/**
	 * Takes the value of column pos in the current row and formats it by column type before
	 * building the clause.
	 */
	public String setQWhere(int pos, final String op, final String pred) {
		String val=this.getNameStr(pos);
		String op_long=op;
		// A SQL NULL can't be compared with "=", so "=" becomes " IS " and any other operator " IS
		// NOT ", giving for example col IS NULL.
		if (val==null) {
			if (op.equals("=")) {
				op_long=" IS ";
			} else {
				op_long=" IS NOT ";
			}
		} else if (isDate(pos)) {
			val=getDateFormat(val);
		} else if (this.isNumber(pos)) {
			val=FC.getStrNum(val, "");
		} else { val=SQL.sqlEscapeString(val); }
		return setQWhere(getColumnName(pos), val, op_long, pred);
	}

	public String setQWhere(int pos) {
		return setQWhere(pos, "=", "");
	}

	public String setQWhere(String col) {
		return setQWhere(this.getColumnIndex(col));
	}

	// only the size of poz is used: columns 0..size-1 are joined
	public String setAWhere(final ArrayList poz, final String pred, final String op) {
		// Each clause is parenthesised and joined with AND, e.g. a size of 2 gives (clause for
		// column 0) AND (clause for column 1); an empty list gives an empty string.
		String ret="";
		if (poz.size()>0) {
			StringBuilder strb=new StringBuilder();
			strb.append("("+setQWhere(0, op, pred)+")");
			for (int ka=1; ka<poz.size(); ka++) {
				strb.append(" AND ");
				strb.append("("+setQWhere(ka, op, pred)+")");
			}
			ret=strb.toString();
		}
		return ret;
	}

	public String setAWhere(final ArrayList poz, final String pred) {
		return setAWhere(poz, pred, "=");
	}

	public String setAWhere(final ArrayList poz) {
		return setAWhere(poz, "");
	}

	public String setQCol(String col, String val, String op) {
		return setQWhere(col, val, op, "");
	}

	/**
	 * Same value formatting as setQWhere(int, ...), but with no prefix and "=" kept even for null,
	 * which yields col=NULL for an assignment.
	 */
	public String setQCol(final int pos) {
		String val=getNameStr(pos);
		if (val!=null) {
			if (isDate(pos)) {
				val=getDateFormat(val);
			} else if (this.isNumber(pos)) {
				val=FC.getStrNum(val, "");
			} else { val=SQL.sqlEscapeString(val); }
		}
		return setQCol(getColumnName(pos), val, "=");
	}

	public String setQCol(String col) {
		return setQCol(getColumnIndex(col));
	}

	/**
	 * A null value returns an unquoted NULL; any other value is formatted by type and wrapped in
	 * the link's value quote.
	 */
	public String setQColInsert(final int pos) {
		String ret=getNameStr(pos);
		if (ret==null) { return "NULL"; }
		if (this.isDate(pos)) {
			ret=getDateFormat(ret);
		} else if (this.isNumber(pos)) {
			ret=FC.getStrNum(ret, "");
		} else { ret=SQL.sqlEscapeString(ret); }
		return getSQLSyntQu()+ret+getSQLSyntQu();
	}

	// only the size of poz is used: values of columns 0..size-1 are joined
	public String setACol(final ArrayList poz, final String zn) {
		// Values are appended raw; StringBuilder.append writes a null value as the text "null".
		String ret="";
		if (poz.size()>0) {
			StringBuilder strb=new StringBuilder();
			strb.append(getNameStr(0));
			for (int ka=1; ka<poz.size(); ka++) {
				strb.append(zn);
				strb.append(getNameStr(ka));
			}
			ret=strb.toString();
		}
		return ret;
	}

	/**
	 * Holds one column name (always lower-cased) and its value; func marks values to emit without
	 * quotes or escaping, which the Numeric, Double and Integer constructors set.
	 */
	public static class SQLDataModel {
		private final String name;
		private final String value;
		private Boolean func=false;

		public SQLDataModel(final String n, final AutoCompleteTextView ed) {
			name=n.toLowerCase();
			value=ed.getText().toString().trim();
		}

		public SQLDataModel(final String n, final EditText ed) {
			name=n.toLowerCase();
			value=ed.getText().toString().trim();
		}

		public SQLDataModel(final String n, final Numeric ed) {
			name=n.toLowerCase();
			value=ed.toString();
			func=true;
		}

		public SQLDataModel(final String n, final Double ed) {
			name=n.toLowerCase();
			value=ed.toString();
			func=true;
		}

		public SQLDataModel(final String n, final Integer ed) {
			name=n.toLowerCase();
			value=ed.toString();
			func=true;
		}

		public SQLDataModel(final String n, final String val) {
			name=n.toLowerCase();
			value=val;
		}

		public SQLDataModel(final String n, final String val, final Boolean f) {
			name=n.toLowerCase();
			value=val;
			func=f;
		}

		/**
		 * Replaces the first entry with the same lower-cased name, otherwise appends, so a list
		 * keeps at most one entry per name when built only through set.
		 */
		public static void set(ArrayList<SQLDataModel> list, SQLDataModel obj) {
			boolean ok=false;
			for (int ka=0; ka<list.size(); ka++) {
				if (list.get(ka).name.equals(obj.name)) {
					list.set(ka, obj);
					ok=true;
					break;
				}
			}
			if (!ok) {
				list.add(obj);
			}
		}

		/**
		 * The name is lower-cased before comparing, matching the lower-cased names the
		 * constructors store; only the first match is removed.
		 */
		public static void del(ArrayList<SQLDataModel> list, String name) {
			for (int ka=0; ka<list.size(); ka++) {
				if (list.get(ka).name.equals(name.toLowerCase())) {
					list.remove(ka);
					break;
				}
			}
		}
	}

	/**
	 * Returns four strings: [0] column list, [1] value list, [2] col=value assignments joined by
	 * commas, [3] col=value conditions joined by AND. Example with enclosing "" and entries a="x"
	 * (func false) and b="5" (func true): "a, b", "'x', 5", "a='x', b=5", "a='x' AND b=5".
	 */
	public static String[] getSQLColDef(ArrayList<SQLDataModel> list, ArrayList<TabStruktModel> struktura, String enclosing) {
		StringBuilder sql1=new StringBuilder("");
		StringBuilder sql2=new StringBuilder("");
		StringBuilder sql3=new StringBuilder("");
		StringBuilder sql4=new StringBuilder("");
		boolean fkom=false, fcont;
		for (int ka=0; ka<list.size(); ka++) {
			SQLDataModel obj=list.get(ka);
			// without a structure every column is taken
			fcont=(struktura==null);
			// A column is kept only if some structure entry's sloupec equals its name ignoring
			// case; null entries are skipped.
			if (struktura!=null) {
				for (int kb=0; kb<struktura.size(); kb++) {
					TabStruktModel obj2 = struktura.get(kb);
					if (obj2!=null&&obj2.sloupec.equalsIgnoreCase(obj.name.toLowerCase())) {
						fcont = true;
						break;
					}
				}
			}
			if (!fcont) continue;
			// fkom turns true only after the first kept column, so separators go between entries
			// and never lead.
			if (fkom) {
				sql1.append(", ");
				sql2.append(", ");
				sql3.append(", ");
				sql4.append(" AND ");
			} else {
				fkom = true;
			}
			sql1.append(enclosing+obj.name+enclosing);
			// Function values and nulls go in unquoted; a null value becomes the literal NULL.
			if (obj.func||obj.value==null) {
				sql2.append(obj.value!=null?obj.value:"NULL");
				sql3.append(enclosing+obj.name+enclosing+"="+(obj.value!=null?obj.value:"NULL"));
				sql4.append(enclosing+obj.name+enclosing+"="+(obj.value!=null?obj.value:"NULL"));
			} else {
				// Plain text values are escaped and wrapped in single quotes, independent of the
				// enclosing string used for names.
				String obj_value = SQL.sqlEscapeString(obj.value);
				sql2.append("'" + obj_value + "'");
				sql3.append(enclosing+obj.name+enclosing+"='" + obj_value + "'");
				sql4.append(enclosing+obj.name+enclosing+"='" + obj_value + "'");
			}
		}
		return new String[]{sql1.toString(), sql2.toString(), sql3.toString(), sql4.toString()};
	}

	/**
	 * Expects the array from getSQLColDef, e.g. "(a, b) values ('x', 5)".
	 */
	public static String getSQLColInsert(String[] arr) {
		return "("+arr[0]+") values ("+arr[1]+")";
	}

	public static String getSQLColUpdate(String[] arr) {
		return arr[2];
	}

	public static String[] getSQLColDef(ArrayList<SQLDataModel> list) {
		return getSQLColDef(list, null, "");
	}

	public static String[] getSQLColDef(ArrayList<SQLDataModel> list, String enclosing) {
		return getSQLColDef(list, null, enclosing);
	}

	/**
	 * Copies every column of the current row into list by name, merging through SQLDataModel.set
	 * so existing entries with the same name are overwritten.
	 */
	public void genSQLResCol(ArrayList<SQLDataModel> list, ArrayList<TabStruktModel> struktura) {
		boolean fcont;
		for (int ka=0; ka<this.getColumnCount(); ka++) {
			String keycol=this.getColumnName(ka);
			String keyval=this.getNameStr(ka);
			// without a structure every column is taken
			fcont=(struktura==null);
			if (struktura!=null) {
				for (int kb = 0; kb < struktura.size(); kb++) {
					TabStruktModel obj2 = struktura.get(kb);
					if (obj2 != null && obj2.sloupec.equalsIgnoreCase(keycol.toLowerCase())) {
						fcont = true;
						break;
					}
				}
			}
			if (!fcont) continue;
			// A SQL NULL is stored as the text "NULL" with func true, so getSQLColDef emits it
			// unquoted; other values get func false and are quoted and escaped there.
			SQLDataModel.set(list, new SQLDataModel(keycol, keyval != null ? keyval : "NULL", keyval==null));
		}
	}

	public void genSQLResCol(ArrayList<SQLDataModel> list) {
		genSQLResCol(list, null);
	}

}
