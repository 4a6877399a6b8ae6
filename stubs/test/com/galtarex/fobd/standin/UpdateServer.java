/*
 * Stand-in for the app's update server (test and start code only), on 127.0.0.1: it answers the
 * app's version query from the APK files in its folder (named <name>_<version>.apk, the newest
 * wins) and serves their download.
 */
package com.galtarex.fobd.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {
    public static final String QUERY_PATH = "/file/downfile/getFobdApk";

    private final File apkDir;
    private final HttpServer server;
    public volatile boolean answerSuccess = true;
    public volatile int queries;

    public UpdateServer(File apkDir) throws IOException {
        this.apkDir = apkDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(QUERY_PATH, this::query);
        server.createContext("/apk/", this::download);
        server.start();
    }

    public String queryUrl() {
        return base() + QUERY_PATH;
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void query(HttpExchange exchange) throws IOException {
        queries++;
        File newest = null;
        File[] files = apkDir.listFiles((dir, name) -> name.endsWith(".apk"));
        for (File f : files == null ? new File[0] : files) {
            if (newest == null || compare(version(f), version(newest)) > 0) newest = f;
        }
        String body;
        if (!answerSuccess || newest == null) {
            body = "{\"success\":false}";
        } else {
            String version = version(newest);
            body = "{\"success\":true,\"data\":{\"version\":\"" + version + "\",\"ossPath\":\"" + base() + "/apk/"
                    + newest.getName() + "\",\"verDesc\":\"V" + version + "\"}}";
        }
        reply(exchange, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        File file = new File(apkDir, exchange.getRequestURI().getPath().substring("/apk/".length()));
        if (!file.isFile() || !file.getParentFile().equals(apkDir)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        reply(exchange, "application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
    }

    private static void reply(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** "fobd_1.0.2.apk" gives "1.0.2". */
    private static String version(File apk) {
        String name = apk.getName();
        return name.substring(name.lastIndexOf('_') + 1, name.length() - ".apk".length());
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
