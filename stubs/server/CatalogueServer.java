/*
 * Stand-in for the catalogue and image server: serves the files of a folder over HTTP on
 * 127.0.0.1, and appends each POSTed body (the appeals) as a line to a store file.
 * Every request is logged with its path.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class CatalogueServer {
    /** port 0 takes a free one: getAddress().getPort() tells which */
    public static HttpServer start(final File root, int port, final File store) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body;
            int code = 200;
            if ("POST".equals(exchange.getRequestMethod())) {
                String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (store) {
                    Files.write(store.toPath(), (posted + "\n").getBytes(StandardCharsets.UTF_8),
                            StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                }
                System.out.println("server: POST " + path + " " + posted + " -> " + store);
                body = "{}".getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(root, path);
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                } else {
                    code = 404;
                    body = "<html><body>404 Not Found</body></html>".getBytes(StandardCharsets.UTF_8);
                }
                System.out.println("server: GET " + path + " " + code);
            }
            exchange.sendResponseHeaders(code, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
