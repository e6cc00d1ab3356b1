/*
 * Stand-in for the maker's config server, which can't be had: a small HTTP server on this
 * machine's loopback that answers IAdRequestService's two calls from files,
 * <root>/<productionId>/ad.json and <root>/<productionId>/uac.json, each holding the server's
 * whole answer ({"data": {...}}). A missing file answers 404.
 */
package com.minovex.configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class ConfigServer {
    private final HttpServer mServer;
    private final File mRoot;

    /**
     * Serves the files under root on 127.0.0.1 at port, or at a free port for 0.
     */
    public ConfigServer(File root, int port) throws IOException {
        mRoot = root;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mServer.createContext("/config/", this::answer);
        mServer.start();
    }

    /** The base URL to give InitParameter. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        // /config/<productionId>/<ad|uac>
        String[] parts = exchange.getRequestURI().getPath().split("/");
        File file = parts.length == 4 ? new File(new File(mRoot, parts[2]), parts[3] + ".json") : null;
        byte[] body = file != null && file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
