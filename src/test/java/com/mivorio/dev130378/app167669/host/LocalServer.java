package com.mivorio.dev130378.app167669.host;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

/**
 * The local server of the README: serves stubs/www on localhost, as
 * {@code python3 -m http.server 8765 -d stubs/www} does for a try by hand.
 */
public final class LocalServer implements AutoCloseable {
    /** The port that the app's resources name. */
    public static final int PORT = 8765;

    private final HttpServer server;

    private LocalServer(HttpServer server) {
        this.server = server;
    }

    /**
     * Serves stubs/www on the given port (0 for any free one). Where a server of stubs/www already
     * runs on that port, as the README's does, the tests use that one.
     */
    public static LocalServer start(int port) throws IOException {
        Path root = Paths.get("stubs/www").toAbsolutePath().normalize();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            if (port == 0 || !serves(root, port)) {
                throw e;
            }
            return new LocalServer(null);
        }
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (!file.startsWith(root) || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                byte[] body = Files.readAllBytes(file);
                String type = Files.probeContentType(file);
                exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
                boolean head = "HEAD".equals(exchange.getRequestMethod());
                exchange.sendResponseHeaders(200, head ? -1 : body.length);
                if (!head) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
            }
            exchange.close();
        });
        server.start();
        return new LocalServer(server);
    }

    private static boolean serves(Path root, int port) {
        try (InputStream in = new URL("http://localhost:" + port + "/7.html").openStream()) {
            return Arrays.equals(in.readAllBytes(), Files.readAllBytes(root.resolve("7.html")));
        } catch (IOException e) {
            return false;
        }
    }

    public int port() {
        return server != null ? server.getAddress().getPort() : PORT;
    }

    /** A URL on this server for a path under stubs/www, e.g. url("feeds/rss.xml"). */
    public String url(String path) {
        return "http://localhost:" + port() + "/" + path;
    }

    @Override
    public void close() {
        if (server != null) {
            server.stop(0);
        }
    }
}
