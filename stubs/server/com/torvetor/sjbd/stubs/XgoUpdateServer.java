/* Stand-in for the update service, tests and start only (see README). */
package com.torvetor.sjbd.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.util.*;

/**
 * Answers version queries from catalogue.properties and serves files under its folder on a random
 * loopback port, naming that port as the JVM's HTTP proxy so that clients honouring those
 * properties reach it for any host.
 */
public class XgoUpdateServer {
    private static final String FOLDER = "stubs/server/";
    public final Properties catalogue = new Properties();
    private final HttpServer server;
    public volatile String lastQuery;

    public XgoUpdateServer() throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(FOLDER + "catalogue.properties"), "UTF-8")) {
            catalogue.load(in);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = exchange.getRequestHeaders().getFirst("Host");
        File file = new File(FOLDER + uri.getPath());
        byte[] body = null;
        if ((host + uri.getPath()).equals("service.videoapp.example/webapp/v1/version/android/")) {
            lastQuery = uri.getRawQuery();
            String app = URLDecoder.decode(lastQuery.replaceAll(".*AppName=([^&]*).*", "$1"), "UTF-8") + ".";
            Map<String, Object> reply = new HashMap<>();
            reply.put("code", 1);  // error body: unknown AppName
            if (catalogue.getProperty(app + "Version") != null) {
                Map<String, String> data = new HashMap<>();
                data.put("Version", catalogue.getProperty(app + "Version"));
                data.put("WhatsNew", catalogue.getProperty(app + "WhatsNew"));
                data.put("Package", "http://" + host + "/" + catalogue.getProperty(app + "Package"));
                reply.put("code", 0);
                reply.put("entity", Collections.singletonMap("data", data));
            }
            body = new Gson().toJson(reply).getBytes("UTF-8");
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
