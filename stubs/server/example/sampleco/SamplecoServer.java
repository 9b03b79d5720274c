// Stand-in for the sampleco.example web server (the real site can't be had here): a JDK HTTP server
// on 127.0.0.1. A GET answers a small page and remembers its path as the last page of the session
// in the session_id cookie (setting a new one when there is none); POST action=sess replies that
// path, and POST action=rescache replies the reset order the first time a token comes for a session.
package example.sampleco;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SamplecoServer {

    private final HttpServer server;
    private final Map<String, String> lastPages = new HashMap<>();
    private final Set<String> resetTokens = new HashSet<>();

    // port 0 takes a free one
    public SamplecoServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    // the site root, ending with a slash
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String reply;
        if (exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] pair = field.split("=", 2);
                form.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                        pair.length == 2 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
            }
            String session = form.getOrDefault("session", "");
            if ("sess".equals(form.get("action"))) {
                reply = lastPages.getOrDefault(session, "");
            } else if ("rescache".equals(form.get("action"))) {
                reply = resetTokens.add(session + "|" + form.get("token"))
                        ? "0|1|Reset|The site has reset this device: its cache and history are cleared." : "0|0";
            } else {
                reply = "";
            }
        } else {
            String session = cookie(exchange.getRequestHeaders().getFirst("Cookie"));
            if (session == null) {
                session = UUID.randomUUID().toString();
                exchange.getResponseHeaders().add("Set-Cookie", "session_id=" + session + "; Path=/");
            }
            String path = exchange.getRequestURI().getPath();
            lastPages.put(session, path.substring(1));
            reply = "<html><body><h1>sampleco " + path + "</h1></body></html>";
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String cookie(String header) {
        Matcher m = Pattern.compile("(?:^|;\\s*)session_id=([^;]*)").matcher(header == null ? "" : header);
        return m.find() ? m.group(1) : null;
    }
}
