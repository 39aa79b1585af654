// Stand-in for the ERP's EMS JSON server (not the real server): one request (its parameters and
// session) and the SQL helpers a handler uses; every value from the request goes in as a JDBC
// parameter.
package emsserver;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Pozadavek {
    final String metoda;
    final String cesta;
    private final Map<String, List<String>> parametry;
    private final Server server;
    private Server.Relace relace;
    private Connection spojeni;

    Pozadavek(Server server, String metoda, String cesta, Map<String, List<String>> parametry, Server.Relace relace) {
        this.server = server;
        this.metoda = metoda;
        this.cesta = cesta;
        this.parametry = parametry;
        this.relace = relace;
    }

    // --- parametry -------------------------------------------------------------------------

    /** The parameter's last value (a repeated parameter counts by its last occurrence), or "". */
    String par(String nazev) {
        List<String> h = parametry.get(nazev);
        return (h == null || h.isEmpty()) ? "" : h.get(h.size() - 1).trim();
    }

    // --- relace ----------------------------------------------------------------------------

    /** The session the request's cookie names; with zalozit, a new one (sent as Set-Cookie). */
    Server.Relace relace(boolean zalozit) {
        if (relace == null && zalozit)
            relace = server.novaRelace();
        return relace;
    }

    Server.Relace getRelace() {
        return relace;
    }

    boolean prihlasen() {
        return relace != null && relace.uzivatel != null;
    }

    /** The logged-in user, or "" */
    String uzivatel() {
        return prihlasen() ? relace.uzivatel : "";
    }

    /** The session's database; without a login (inventory by device) the dbid sent. */
    String db() {
        return prihlasen() ? relace.db : par("dbid");
    }

    /** True for a registered device whose registration was confirmed. */
    boolean zarizeniPotvrzene(String dvc) throws SQLException {
        return !dvc.isEmpty() && radek("SELECT id FROM zarizeni WHERE id = ? AND potvrzeno = 'A'", dvc) != null;
    }

    // --- SQL -------------------------------------------------------------------------------

    Connection spojeni() throws SQLException {
        if (spojeni == null)
            spojeni = server.spojeni();
        return spojeni;
    }

    void zavrit() {
        try {
            if (spojeni != null) spojeni.close();
        } catch (SQLException ignored) {
        }
    }

    private PreparedStatement pripravit(String sql, Object... par) throws SQLException {
        PreparedStatement ps = spojeni().prepareStatement(sql);
        for (int i = 0; i < par.length; i++)
            ps.setObject(i + 1, par[i]);
        return ps;
    }

    /** The app's table data: {records: [row, ...], structures: [{column: type}]}. */
    Map<String, Object> tabulka(String sql, Object... par) throws SQLException {
        try (PreparedStatement ps = pripravit(sql, par); ResultSet rs = ps.executeQuery()) {
            return tabulka(rs);
        }
    }

    /** Rows only, with the same keys and values as tabulka. */
    @SuppressWarnings("unchecked")
    List<Map<String, Object>> radky(String sql, Object... par) throws SQLException {
        return (List<Map<String, Object>>) tabulka(sql, par).get("records");
    }

    /** The first row, or null. */
    Map<String, Object> radek(String sql, Object... par) throws SQLException {
        List<Map<String, Object>> r = radky(sql, par);
        return r.isEmpty() ? null : r.get(0);
    }

    /** The bytes of the first column of the first row, or null. */
    byte[] bajty(String sql, Object... par) throws SQLException {
        try (PreparedStatement ps = pripravit(sql, par); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getBytes(1) : null;
        }
    }

    /** INSERT/UPDATE/DELETE; returns the number of rows changed. */
    int zmena(String sql, Object... par) throws SQLException {
        try (PreparedStatement ps = pripravit(sql, par)) {
            return ps.executeUpdate();
        }
    }

    /** ResultSet → records (lower-case column labels) and structures (column → SQL type text). */
    static Map<String, Object> tabulka(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        String[] nazvy = new String[n + 1];
        Map<String, Object> struktura = new LinkedHashMap<>();
        for (int i = 1; i <= n; i++) {
            nazvy[i] = md.getColumnLabel(i).toLowerCase(Locale.ROOT);
            struktura.put(nazvy[i], typ(md, i));
        }
        List<Map<String, Object>> zaznamy = new ArrayList<>();
        while (rs.next()) {
            Map<String, Object> r = new LinkedHashMap<>();
            for (int i = 1; i <= n; i++)
                r.put(nazvy[i], hodnota(rs, i, md.getColumnType(i)));
            zaznamy.add(r);
        }
        return Json.mapa("records", zaznamy, "structures", List.of(struktura));
    }

    /** Type text as the app's DbQueryRes.getColumnType/getColumnSize read it. */
    private static String typ(ResultSetMetaData md, int i) throws SQLException {
        switch (md.getColumnType(i)) {
            case Types.CHAR: case Types.VARCHAR: case Types.NCHAR: case Types.NVARCHAR: case Types.LONGVARCHAR:
                int p = md.getPrecision(i);
                return p > 0 && p <= 8000 ? "varchar(" + p + ")" : "varchar";
            case Types.NUMERIC: case Types.DECIMAL:
                return "numeric(" + md.getPrecision(i) + "," + md.getScale(i) + ")";
            case Types.INTEGER: return "integer";
            case Types.BIGINT: return "bigint";
            case Types.SMALLINT: return "smallint";
            case Types.TINYINT: return "tinyint";
            case Types.FLOAT: case Types.REAL: case Types.DOUBLE: return "float";
            case Types.DATE: return "date";
            case Types.TIME: return "time";
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE: return "timestamp";
            case Types.BOOLEAN: case Types.BIT: return "boolean";
            case Types.BLOB: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY: return "varbinary";
            default: return md.getColumnTypeName(i).toLowerCase(Locale.ROOT);
        }
    }

    /** Whole numbers as numbers; decimals, dates and the rest as text; binary data left out. */
    private static Object hodnota(ResultSet rs, int i, int typ) throws SQLException {
        Object v;
        switch (typ) {
            case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
                v = rs.getLong(i);
                break;
            case Types.NUMERIC: case Types.DECIMAL:
                BigDecimal b = rs.getBigDecimal(i);
                v = b == null ? null : b.toPlainString();
                break;
            case Types.FLOAT: case Types.REAL: case Types.DOUBLE:
                double d = rs.getDouble(i);
                v = BigDecimal.valueOf(d).toPlainString();
                break;
            case Types.DATE:
                java.sql.Date dt = rs.getDate(i);
                v = dt == null ? null : dt.toLocalDate().toString();
                break;
            case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
                Timestamp t = rs.getTimestamp(i);
                v = t == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(t);
                break;
            case Types.BOOLEAN: case Types.BIT:
                v = rs.getBoolean(i) ? "A" : "N";
                break;
            case Types.BLOB: case Types.BINARY: case Types.VARBINARY: case Types.LONGVARBINARY:
                return null;
            default:
                v = rs.getString(i);
        }
        return rs.wasNull() ? null : v;
    }
}
