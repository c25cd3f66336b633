// Stand-in for the maker's web server: HTTPS on 127.0.0.1:8443 serving the privacy-policy page that
// PrivacyPolicyActivity loads and the demo channel list behind R.string.demo_channels_url. The
// .example host names reach it through the hosts file next to this file (-Djdk.net.hosts.file);
// its certificate is made with keytool when none exists yet and is trusted through the trust store
// it exports (-Djavax.net.ssl.trustStore).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLContextSpi;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public final class WebServer {

    public static final String HOST = "127.0.0.1";
    public static final int PORT = 8443;
    public static final String PRIVACY_PATH = "/privacypolicy/remote/app-tr.html";
    public static final String CHANNELS_PATH = "/demo/channellist.xml";
    public static final String PASSWORD = "changeit";
    public static final String PAGE_HEADER = "Gizlilik Politikası";
    public static final String[] PAGE_PARAGRAPHS = {
            "Bu sayfa, uygulamanın denemelerde okuduğu yerel bir gizlilik politikası örneğidir.",
            "Uygulama, televizyonunuzu yerel ağda bulmak ve kumanda komutlarını ona göndermek için ağ bağlantısını kullanır.",
            "Uygulama kişisel veri toplamaz, saklamaz ve üçüncü kişilerle paylaşmaz.",
    };
    public static final String DEMO_CHANNELS = "<channel_list><channel rsn='1' channel_name='TRT 1'/>"
            + "<channel rsn='2' channel_name='Show TV'/><channel rsn='3' channel_name='Star TV'/>"
            + "<channel rsn='4' channel_name='ATV'/></channel_list>";

    /** Whether the privacy page's h3 header holds its text in a b element, as the served page does. */
    public volatile boolean boldHeader = true;

    private final Path dir;
    private HttpsServer server;
    private ExecutorService pool;

    /** Keys in {@link #defaultDir()}. */
    public WebServer() {
        this(defaultDir());
    }

    public WebServer(Path dir) {
        this.dir = dir.toAbsolutePath();
    }

    /** System property standin.dir, else target/standin under the working directory. */
    public static Path defaultDir() {
        return Paths.get(System.getProperty("standin.dir", "target/standin")).toAbsolutePath();
    }

    /** The trust store (PKCS12, password {@link #PASSWORD}) holding the server certificate. */
    public Path trustStore() {
        return dir.resolve("truststore.p12");
    }

    public Path keyStore() {
        return dir.resolve("server.p12");
    }

    /** The committed hosts file for -Djdk.net.hosts.file, relative to the project root. */
    public static Path hostsFile() {
        return Paths.get("stubs/standin/hosts").toAbsolutePath();
    }

    /**
     * Makes the key pair and trust store with keytool unless both exist; returns the trust store.
     * Call it before the JVM's first TLS use when the trust store property points at it.
     */
    public synchronized Path ensureKeys() throws IOException {
        if (Files.isRegularFile(keyStore()) && Files.isRegularFile(trustStore())) return trustStore();
        Files.createDirectories(dir);
        Path cert = dir.resolve("server.cer");
        for (Path p : new Path[] {keyStore(), trustStore(), cert}) Files.deleteIfExists(p);
        keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=policy.example, O=Stand-in", "-ext", "SAN=dns:policy.example,dns:channels.example,ip:127.0.0.1",
                "-keystore", keyStore().toString(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
        keytool("-exportcert", "-alias", "standin", "-keystore", keyStore().toString(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-rfc", "-file", cert.toString());
        // Certificates left unencrypted and no MAC, so the trust store also loads without a password.
        keytool("-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-J-Dkeystore.pkcs12.macAlgorithm=NONE",
                "-importcert", "-noprompt", "-alias", "standin", "-file", cert.toString(),
                "-keystore", trustStore().toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        log("made " + keyStore() + " and " + trustStore());
        return trustStore();
    }

    private static void keytool(String... args) throws IOException {
        String exe = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        if (!new File(exe).canExecute()) exe = "keytool";
        List<String> cmd = new ArrayList<>();
        cmd.add(exe);
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out;
        try (InputStream in = p.getInputStream()) {
            out = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        try {
            if (p.waitFor() != 0) throw new IOException("keytool failed: " + String.join(" ", cmd) + "\n" + out);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
    }

    public synchronized void start() throws IOException {
        if (server != null) return;
        ensureKeys();
        SSLContext ssl;
        try (InputStream in = Files.newInputStream(keyStore())) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            ssl = new FirstProviderContext(kmf.getKeyManagers());
            ssl.createSSLEngine(); // loads the TLS tables now, while the JDK's providers come first
        } catch (GeneralSecurityException e) {
            throw new IOException("key store " + keyStore() + ": " + e, e);
        }
        HttpsServer s = HttpsServer.create(new InetSocketAddress(HOST, PORT), 50);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", this::handle);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-web");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(pool);
        s.start();
        server = s;
        log("https://" + HOST + ":" + PORT + " (policy.example, channels.example); trust store " + trustStore());
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
        pool.shutdownNow();
        pool = null;
        log("stopped");
    }

    /**
     * Takes each server engine from the TLS provider that is first at that moment. In one JVM with
     * Robolectric, Conscrypt is installed ahead of the JDK's providers, and the JDK's own TLS engine
     * then fails (it draws its key agreement from Conscrypt), so the engine must come from Conscrypt.
     */
    private static final class FirstProviderContext extends SSLContext {
        FirstProviderContext(KeyManager[] keys) {
            super(new Spi(keys), Security.getProvider("SunJSSE"), "TLS");
        }

        private static final class Spi extends SSLContextSpi {
            private final KeyManager[] keys;
            private final Map<Provider, SSLContext> contexts = new ConcurrentHashMap<>();

            Spi(KeyManager[] keys) {
                this.keys = keys;
            }

            private SSLContext current() {
                try {
                    Provider first = SSLContext.getInstance("TLS").getProvider();
                    SSLContext c = contexts.get(first);
                    if (c == null) {
                        c = SSLContext.getInstance("TLS", first);
                        c.init(keys, null, null);
                        contexts.put(first, c);
                    }
                    return c;
                } catch (GeneralSecurityException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override protected void engineInit(KeyManager[] km, TrustManager[] tm, SecureRandom sr) { }
            @Override protected SSLSocketFactory engineGetSocketFactory() { return current().getSocketFactory(); }
            @Override protected SSLServerSocketFactory engineGetServerSocketFactory() { return current().getServerSocketFactory(); }
            @Override protected SSLEngine engineCreateSSLEngine() { return current().createSSLEngine(); }
            @Override protected SSLEngine engineCreateSSLEngine(String host, int port) { return current().createSSLEngine(host, port); }
            @Override protected SSLSessionContext engineGetServerSessionContext() { return current().getServerSessionContext(); }
            @Override protected SSLSessionContext engineGetClientSessionContext() { return current().getClientSessionContext(); }
            @Override protected SSLParameters engineGetDefaultSSLParameters() { return current().getDefaultSSLParameters(); }
            @Override protected SSLParameters engineGetSupportedSSLParameters() { return current().getSupportedSSLParameters(); }
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        String type = null, body = null;
        if (method.equals("GET") || method.equals("HEAD")) {
            if (path.equals(PRIVACY_PATH)) {
                type = "text/html; charset=utf-8";
                StringBuilder sb = new StringBuilder("<!DOCTYPE html>\n<html lang=\"tr\"><head><meta charset=\"utf-8\"><title>")
                        .append(PAGE_HEADER).append("</title></head><body>\n<h3>").append(boldHeader ? "<b>" + PAGE_HEADER + "</b>" : PAGE_HEADER).append("</h3>\n");
                for (String p : PAGE_PARAGRAPHS) sb.append("<p>").append(p).append("</p>\n");
                body = sb.append("</body></html>\n").toString();
            } else if (path.equals(CHANNELS_PATH)) {
                type = "application/xml; charset=utf-8";
                body = DEMO_CHANNELS;
            }
        }
        int status = body == null ? 404 : 200;
        if (body == null) {
            type = "text/plain; charset=utf-8";
            body = "not found";
        }
        log(method + " " + ex.getRequestHeaders().getFirst("Host") + path + " from " + ex.getRemoteAddress() + " -> " + status);
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(status, method.equals("HEAD") ? -1 : b.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!method.equals("HEAD")) os.write(b);
        }
    }

    private static void log(String text) {
        System.out.println("[stand-in web] " + text);
    }
}
