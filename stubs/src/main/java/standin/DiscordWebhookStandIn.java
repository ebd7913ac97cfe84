package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for a Discord webhook: HTTPS on 127.0.0.1 with a self-signed localhost keystore, made with the
 * JDK's keytool when absent. It prints each POST body and answers 204.
 * Run: java -cp stubs-server.jar standin.DiscordWebhookStandIn PORT [KEYSTORE, default webhook.p12]
 */
public final class DiscordWebhookStandIn {

    public static final String PASSWORD = "changeit";

    private DiscordWebhookStandIn() {
    }

    public static void main(String[] args) throws Exception {
        HttpsServer server = start(Integer.parseInt(args[0]), new File(args.length > 1 ? args[1] : "webhook.p12"), System.out);
        System.out.println("Webhook stand-in on https://localhost:" + server.getAddress().getPort() + "/");
    }

    public static HttpsServer start(int port, File keystore, PrintStream out) throws Exception {
        if (!keystore.exists()) {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-dname", "CN=localhost",
                    "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IllegalStateException("keytool could not make " + keystore);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        // Bound to the loopback address only, so other hosts cannot reach it.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                out.println(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            }
            // Every method and path gets 204 with no body, while Discord answers a POST with
            // ?wait=true with 200 and the message JSON.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}
