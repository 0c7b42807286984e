// Stand-in for the account (UAC) server at api.example and auth.example, which can't be had here:
// a small HTTPS server on 127.0.0.1:443 that answers every request with JSON echoing its method,
// path, query, Authorization, Content-Type and body (404 outside the account API's paths). The test
// JVM reaches it through a hosts file and a trust store that the build makes with keytool.
package example.api;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class UacServer {
    public static final String KEY_STORE = "target/tls/server.p12";
    private static HttpsServer server;

    // Starts the server once per JVM; later calls do nothing.
    public static synchronized void start() throws Exception {
        if (server != null) return;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEY_STORE)) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", UacServer::answer);
        server.start();
    }

    private static void answer(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        byte[] out;
        try {
            out = new JSONObject()
                    .put("method", ex.getRequestMethod())
                    .put("host", ex.getRequestHeaders().getFirst("Host"))
                    .put("path", path)
                    .put("query", ex.getRequestURI().getQuery())
                    .put("authorization", ex.getRequestHeaders().getFirst("Authorization"))
                    .put("contentType", ex.getRequestHeaders().getFirst("Content-Type"))
                    .put("body", new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (org.json.JSONException e) {
            throw new java.io.IOException(e);
        }
        boolean known = path.startsWith("/minna_igo/api/v1/") || path.startsWith("/oauth/api/v1/");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(known ? 200 : 404, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }
}
