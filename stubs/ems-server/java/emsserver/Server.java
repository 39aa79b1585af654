// Stand-in for the ERP's EMS JSON server (not the real server): HTTPS on 127.0.0.1 (a TLS server
// socket, one request per connection, see Vymena) with a self-signed certificate made at start, an in-memory H2 database loaded from seed.sql, Basic
// authentication when a request carries it, sessions in a cookie, and a map path → handler.
package emsserver;

import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.RunScript;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class Server {
    /** Who may call a path: anyone, a logged-in session, or also a known device as "inventura". */
    enum Pristup { VOLNY, PRIHLASENI, INVENTURA }

    interface Obsluha {
        Odpoved zpracovat(Pozadavek p) throws Exception;
    }

    record Cesta(Pristup pristup, Obsluha obsluha) {}

    /** A login kept under the session cookie. */
    static final class Relace {
        final String id;
        volatile String uzivatel, db, dvc;   // set after a successful login
        volatile String cekaNaDb;            // user checked by /EMS/login, waiting for a database (825)

        Relace(String id) {
            this.id = id;
        }
    }

    static final int VYCHOZI_PORT = 8081;
    static final String COOKIE = "EMSSESSION";
    private static final String HESLO_KLICU = "ems-stand-in";
    private static final AtomicInteger CISLO_DB = new AtomicInteger();
    private static SSLContext ssl;

    /** Paths of all modules; each module registers its own (one file per module). */
    private static final Map<String, Cesta> CESTY = new HashMap<>();
    static {
        Zaklad.registrovat(CESTY);
        Majetek.registrovat(CESTY);
        Adresar.registrovat(CESTY);
        Pracovnici.registrovat(CESTY);
        Sklad.registrovat(CESTY);
        Crm.registrovat(CESTY);
        Manazer.registrovat(CESTY);
        Objednavky.registrovat(CESTY);
        Vyroba.registrovat(CESTY);
    }

    private final ServerSocket soket;
    private final ExecutorService vlakna;
    private final JdbcDataSource zdroj;
    private final Connection drzak;                      // keeps the in-memory database alive
    private final Map<String, Relace> relace = new ConcurrentHashMap<>();
    private final java.util.Set<Socket> otevrena = ConcurrentHashMap.newKeySet();   // open connections, closed by stop()
    private final SecureRandom nahoda = new SecureRandom();

    private Server(int port, Path seed) throws Exception {
        zdroj = new JdbcDataSource();
        zdroj.setURL("jdbc:h2:mem:ems" + CISLO_DB.incrementAndGet());
        drzak = zdroj.getConnection();
        try (Reader r = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            RunScript.execute(drzak, r);
        }
        soket = ssl().getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        vlakna = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ems-server");
            t.setDaemon(true);
            return t;
        });
        vlakna.execute(() -> {
            while (!soket.isClosed()) {
                try {
                    Socket s = soket.accept();
                    otevrena.add(s);
                    vlakna.execute(() -> obsluha(s));
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        });
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with the seed from seedPath(). */
    public static Server start(int port) throws Exception {
        return start(port, seedPath());
    }

    public static Server start(int port, Path seed) throws Exception {
        return new Server(port, seed);
    }

    public int port() {
        return soket.getLocalPort();
    }

    public void stop() {
        try {
            soket.close();
            for (Socket s : otevrena) s.close();   // a client waiting for an answer gets an error, not a hang
        } catch (IOException ignored) {
        }
        vlakna.shutdownNow();
        try {
            drzak.close();
        } catch (SQLException ignored) {
        }
    }

    /** Setting ems.seed, else stubs/ems-server/seed.sql under the working directory, else ./seed.sql. */
    static Path seedPath() {
        String s = System.getProperty("ems.seed");
        if (s != null) return Paths.get(s);
        Path p = Paths.get("stubs", "ems-server", "seed.sql");
        return Files.exists(p) ? p : Paths.get("seed.sql");
    }

    /** Port: first argument, else setting ems.port, else 8081. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("ems.port", VYCHOZI_PORT);
        Server s = start(port);
        System.out.println("EMS stand-in server listens on https://127.0.0.1:" + s.port());
        Thread.currentThread().join();   // the server's threads are daemons
    }

    Connection spojeni() throws SQLException {
        return zdroj.getConnection();
    }

    Relace novaRelace() {
        byte[] b = new byte[18];
        nahoda.nextBytes(b);
        Relace r = new Relace(Base64.getUrlEncoder().withoutPadding().encodeToString(b));
        relace.put(r.id, r);
        return r;
    }

    void zrusitRelaci(Relace r) {
        if (r != null) relace.remove(r.id);
    }

    // --- HTTP ------------------------------------------------------------------------------

    private void obsluha(Socket s) {
        try (s) {
            Vymena ex = new Vymena(s);
            if (!basicOk(ex)) {
                ex.pridatHlavicku("WWW-Authenticate", "Basic realm=\"EMS\"");
                Odpoved.http(401).odeslat(ex);
                return;
            }
            String cesta = URLDecoder.decode(ex.cesta, StandardCharsets.UTF_8);
            if (cesta.length() > 1 && cesta.endsWith("/")) cesta = cesta.substring(0, cesta.length() - 1);
            Cesta c = CESTY.get(cesta);
            if (c == null) {
                Odpoved.http(404).odeslat(ex);
                return;
            }
            Relace puvodni = relace(ex);
            Odpoved o;
            Pozadavek p = null;
            try {
                p = new Pozadavek(this, ex.metoda, cesta, parametry(ex), puvodni);
                if (povoleno(c.pristup(), p))
                    o = c.obsluha().zpracovat(p);
                else
                    o = Odpoved.chyba(Odpoved.ODHLASEN, "Uživatel není přihlášen");
            } catch (IllegalArgumentException e) {
                o = Odpoved.chyba(Odpoved.CHYBA_PARAMETRU, "Chybný parametr", String.valueOf(e.getMessage()));
            } catch (Exception e) {
                System.err.println("EMS stand-in " + cesta + ": " + e);
                o = Odpoved.chyba(Odpoved.CHYBA_SERVERU, "Chyba serveru", String.valueOf(e.getMessage()));
            } finally {
                if (p != null) p.zavrit();
            }
            if (p != null && p.getRelace() != null && p.getRelace() != puvodni)
                ex.pridatHlavicku("Set-Cookie", COOKIE + "=" + p.getRelace().id + "; Path=/; HttpOnly");
            o.odeslat(ex);
        } catch (Exception e) {
            System.err.println("EMS stand-in: " + e);
        } finally {
            otevrena.remove(s);
        }
    }

    private boolean povoleno(Pristup pristup, Pozadavek p) throws SQLException {
        switch (pristup) {
            case PRIHLASENI:
                return p.prihlasen();
            case INVENTURA:
                return p.prihlasen() || (p.par("usr").equals("inventura") && p.zarizeniPotvrzene(p.par("dvc")));
            default:
                return true;
        }
    }

    /** No Authorization header passes; one that is there must name a server account of the seed. */
    private boolean basicOk(Vymena ex) throws SQLException {
        String h = ex.hlavicka("Authorization", null);
        if (h == null) return true;
        h = h.trim();
        if (!h.regionMatches(true, 0, "Basic ", 0, 6)) return false;
        String ucet;
        try {
            ucet = new String(Base64.getMimeDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        int i = ucet.indexOf(':');
        if (i < 0) return false;
        Pozadavek p = new Pozadavek(this, "", "", Map.of(), null);
        try {
            return p.radek("SELECT uzivatel FROM server_ucty WHERE uzivatel = ? AND heslo = ?",
                    ucet.substring(0, i), ucet.substring(i + 1)) != null;
        } finally {
            p.zavrit();
        }
    }

    private Relace relace(Vymena ex) {
        for (String h : ex.hlavicky.getOrDefault("Cookie", List.of()))
            for (String c : h.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE) && relace.containsKey(kv[1]))
                    return relace.get(kv[1]);
            }
        return null;
    }

    /** Query string and, for POST, the URL-encoded body; a repeated name keeps all its values. */
    private static Map<String, List<String>> parametry(Vymena ex) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        pridat(m, ex.dotaz);
        if (ex.metoda.equalsIgnoreCase("POST"))
            pridat(m, new String(ex.telo, StandardCharsets.UTF_8));
        return m;
    }

    private static void pridat(Map<String, List<String>> m, String dotaz) {
        if (dotaz == null || dotaz.isEmpty()) return;
        for (String cast : dotaz.split("&")) {
            if (cast.isEmpty()) continue;
            String[] kv = cast.split("=", 2);
            m.computeIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    /** One self-signed certificate per JVM, made with the JDK's keytool into a temp keystore. */
    private static synchronized SSLContext ssl() throws Exception {
        if (ssl != null) return ssl;
        Path dir = Files.createTempDirectory("ems-server");
        Path ks = dir.resolve("ems.p12");
        Process pr = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "ems", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
                "-storetype", "PKCS12", "-keystore", ks.toString(),
                "-storepass", HESLO_KLICU, "-keypass", HESLO_KLICU)
                .redirectErrorStream(true).start();
        String vystup = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (pr.waitFor() != 0) throw new IOException("keytool: " + vystup);
        KeyStore k = KeyStore.getInstance("PKCS12");
        try (InputStream is = Files.newInputStream(ks)) {
            k.load(is, HESLO_KLICU.toCharArray());
        }
        Files.delete(ks);
        Files.delete(dir);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(k, HESLO_KLICU.toCharArray());
        SSLContext c = SSLContext.getInstance("TLS");
        c.init(kmf.getKeyManagers(), null, null);
        ssl = c;
        return c;
    }
}
