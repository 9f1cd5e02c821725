/*
 * Stand-in for the events web site (www.events-site.example), which can't be had here: a small
 * HTTP file server over a folder of event files (stubs/events-site). The app reaches it through
 * the JVM's proxy setting (http.proxyHost/http.proxyPort = this machine), so a request for
 * http://www.events-site.example/PATH is answered with the file PATH of the folder, or 404.
 * Run alone: java stubs/EventsSite.java PORT stubs/events-site
 */
package org.veltelix.barber;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class EventsSite {
    private final HttpServer server;

    /** Serves folder on the loopback address at port (0 picks a free one). */
    public EventsSite(int port, String folder) throws IOException {
        final Path root = Paths.get(folder).toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's HTTP proxy setting at this server. */
    public EventsSite useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        EventsSite site = new EventsSite(Integer.parseInt(args[0]), args[1]);
        System.out.println("Events site stand-in on 127.0.0.1:" + site.getPort());
    }
}
