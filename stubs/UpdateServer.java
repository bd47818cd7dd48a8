/*
 * Stand-in for the game's update and licence web server (https://updates.example), for runs on
 * this machine. Not the real server: it listens on loopback only.
 *   GET /sp/version   answers the version it was started with.
 *   GET /sp/checksum  is the licence re-check; this stand-in always refuses it ("knok").
 * Start: java stubs/UpdateServer.java <port> <version>
 * and point the game's "updateserver" setting at http://127.0.0.1:<port>.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class UpdateServer {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String version = args[1];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/sp/version", exchange -> answer(exchange, 200, version));
        server.createContext("/sp/checksum", exchange -> answer(exchange, 200, "knok"));
        server.createContext("/", exchange -> answer(exchange, 404, ""));
        server.start();
        System.out.println("UpdateServer on 127.0.0.1:" + port + ", version " + version);
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

}
