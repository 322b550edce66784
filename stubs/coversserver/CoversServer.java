/*
 * Stand-in for the covers server that R.string.covers_base_url names: a small HTTPS server on
 * 127.0.0.1 (host side, for runs and tests on this machine) that serves covers_config.txt and the
 * cover PNGs from a folder. Its certificate is made at start with the JDK's keytool, and start
 * makes HttpsURLConnection trust that certificate, so the app connects with its own code.
 */
package coversserver;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class CoversServer {
    private static final char[] PASSWORD = "covers".toCharArray();

    private final HttpsServer server;
    private final List<String> requestedPaths = Collections.synchronizedList(new ArrayList<String>());

    private CoversServer(HttpsServer server) {
        this.server = server;
    }

    /**
     * Serves the files of folder on 127.0.0.1 at the port of baseUrl (e.g. "https://127.0.0.1:8443"),
     * by the last segment of the requested path.
     */
    public static CoversServer start(final File folder, String baseUrl) throws IOException, GeneralSecurityException {
        KeyStore keyStore = makeKeyStore();
        SSLContext serverContext = SSLContext.getInstance("TLS");
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        serverContext.init(keys.getKeyManagers(), null, null);

        SSLContext clientContext = SSLContext.getInstance("TLS");
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        clientContext.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        int port = URI.create(baseUrl).getPort();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        final CoversServer coversServer = new CoversServer(https);
        https.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            coversServer.requestedPaths.add(path);
            File file = new File(folder, path.substring(path.lastIndexOf('/') + 1));
            if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                try (InputStream in = new FileInputStream(file); OutputStream out = exchange.getResponseBody()) {
                    in.transferTo(out);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        https.start();
        return coversServer;
    }

    /** Paths asked for so far, decoded, in order. */
    public List<String> requestedPaths() {
        return new ArrayList<>(requestedPaths);
    }

    public void stop() {
        server.stop(0);
    }

    private static KeyStore makeKeyStore() throws IOException, GeneralSecurityException {
        File dir = Files.createTempDirectory("covers-server").toFile();
        File store = new File(dir, "covers.p12");
        String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "covers", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        try {
            process.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (process.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        store.delete();
        dir.delete();
        return keyStore;
    }
}
