// Stand-in for the ERP's EMS JSON server (not the real server): a minimal JSON writer.
package emsserver;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Writes maps (objects, in key order), collections (arrays), texts, numbers, booleans and null. */
final class Json {
    private Json() {}

    /** Object from pairs of key and value, in the given order. */
    static Map<String, Object> mapa(Object... klicHodnota) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < klicHodnota.length; i += 2)
            m.put((String) klicHodnota[i], klicHodnota[i + 1]);
        return m;
    }

    static String zapsat(Object o) {
        StringBuilder sb = new StringBuilder();
        hodnota(sb, o);
        return sb.toString();
    }

    private static void hodnota(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map<?, ?> m) {
            sb.append('{');
            boolean prvni = true;
            for (Map.Entry<?, ?> e : m.entrySet()) {
                if (!prvni) sb.append(',');
                prvni = false;
                text(sb, String.valueOf(e.getKey()));
                sb.append(':');
                hodnota(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection<?> c) {
            sb.append('[');
            boolean prvni = true;
            for (Object x : c) {
                if (!prvni) sb.append(',');
                prvni = false;
                hodnota(sb, x);
            }
            sb.append(']');
        } else if (o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            sb.append(o);
        } else if (o instanceof BigDecimal b) {
            sb.append(b.toPlainString());
        } else if (o instanceof Number n) {
            double d = n.doubleValue();
            if (Double.isFinite(d)) sb.append(BigDecimal.valueOf(d).toPlainString());
            else sb.append("null");
        } else {
            text(sb, o.toString());
        }
    }

    /** Quoted text; everything outside printable ASCII is escaped, so the output is plain ASCII. */
    private static void text(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                    else sb.append(c);
            }
        }
        sb.append('"');
    }
}
