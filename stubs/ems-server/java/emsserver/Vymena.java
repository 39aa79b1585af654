// Stand-in for the ERP's EMS JSON server (not the real server): one HTTP/1.1 request and its
// answer on a TLS socket. Header names are written as given ("Set-Cookie"), since the JDK's
// HttpURLConnection that the app uses under Robolectric looks them up case-sensitively.
package emsserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Vymena {
    final String metoda, cesta, dotaz;
    final Map<String, List<String>> hlavicky = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    final byte[] telo;
    final List<String[]> odpovedHlavicky = new ArrayList<>();
    private final Socket soket;

    Vymena(Socket soket) throws IOException {
        this.soket = soket;
        InputStream is = soket.getInputStream();
        String[] radek = radek(is).split(" ");
        if (radek.length < 3) throw new IOException("Chybný požadavek");
        metoda = radek[0];
        int q = radek[1].indexOf('?');
        cesta = q < 0 ? radek[1] : radek[1].substring(0, q);
        dotaz = q < 0 ? null : radek[1].substring(q + 1);
        for (String h = radek(is); !h.isEmpty(); h = radek(is)) {
            int i = h.indexOf(':');
            if (i > 0) hlavicky.computeIfAbsent(h.substring(0, i).trim(), k -> new ArrayList<>()).add(h.substring(i + 1).trim());
        }
        telo = is.readNBytes(Integer.parseInt(hlavicka("Content-Length", "0")));
    }

    String hlavicka(String nazev, String vychozi) {
        List<String> h = hlavicky.get(nazev);
        return h == null || h.isEmpty() ? vychozi : h.get(0);
    }

    void pridatHlavicku(String nazev, String hodnota) {
        odpovedHlavicky.add(new String[]{nazev, hodnota});
    }

    /** Status line, headers and body; the connection closes after each answer. */
    void odeslat(int status, byte[] obsah) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Status").append("\r\n");
        for (String[] h : odpovedHlavicky) sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
        sb.append("Content-Length: ").append(obsah.length).append("\r\nConnection: close\r\n\r\n");
        OutputStream os = soket.getOutputStream();
        os.write(sb.toString().getBytes(StandardCharsets.ISO_8859_1));
        os.write(obsah);
        os.flush();
    }

    private static String radek(InputStream is) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = is.read(); c != -1 && c != '\n'; c = is.read())
            if (c != '\r') b.write(c);
        return b.toString(StandardCharsets.ISO_8859_1);
    }
}
