/*
 * Checks the main menu's version check and licence re-check against a local HttpServer on a free
 * loopback port. The server records each request URI, answers /sp/version with "9.9.9" and answers
 * any other /sp/ path with a fixed body. Setup writes settings.properties to point updateserver at
 * that server and restarts the game, so the menu makes both requests at start. Tests run in
 * method-name order: the first inspects what the startup requests did, and the second feeds
 * responses straight into receivedHttpResponse on the render thread.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.HttpStatus;
import com.galdetro.slavepits.GameFiles;
import com.galdetro.slavepits.GameHarness;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.PropertiesReader;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The main menu's version check and licence re-check, against a web server this test starts that
 * has another version and refuses every licence. The answers the menu got at start are checked first.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class UpdateCheckTest {

    static GameHarness harness;
    static HttpServer server;
    /**
     * The list is a CopyOnWriteArrayList because the server adds to it on its own threads while
     * the tests read it.
     */
    static final List<String> asked = new CopyOnWriteArrayList<>();

    @BeforeAll
    static void start() throws Exception {
        GameFiles.prepare();
        // Port 0 lets the system pick a free port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sp/", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            byte[] body = (exchange.getRequestURI().getPath().equals("/sp/version") ? "9.9.9" : "knok").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // This overwrites the settings file with only the update server line, pointing at the
        // chosen port.
        Files.writeString(Path.of("settings.properties"), "updateserver=http://127.0.0.1:" + server.getAddress().getPort() + "\n");
        harness = GameHarness.startAgain();
        // Waiting until the checksum is -1 ensures the refusal has been handled before any test
        // reads it.
        harness.waitFor(() -> harness.game.checksum == -1, 30);
    }

    @AfterAll
    static void stop() throws Exception {
        harness.stop();
        server.stop(0);
    }

    @Test
    void anotherVersionShowsTheNoticeAndTheRefusedLicenceIsStored() throws Exception {
        assertTrue(harness.call(() -> ((MainMenuScreen) harness.screen()).gameUpdate.isVisible()));
        // The refusal is also saved to the settings file as "-1".
        assertEquals("-1", PropertiesReader.loadSettings().getProperty("checksum"));
        String fresh = PropertiesReader.getHashedValue("");
        // The list holds exactly two requests, version first, and both checksum parameters are the
        // hash of an empty string.
        assertEquals(List.of("/sp/version", "/sp/checksum?p1=" + fresh + "&p2=" + fresh), asked);
    }

    @Test
    void onlyAnotherVersionShowsTheNoticeAndAnAcceptedLicenceIsStampedNow() throws Exception {
        MainMenuScreen menu = (MainMenuScreen) harness.screen();
        SlavePitsGame game = harness.game;
        harness.run(() -> {
            // The notice is hidden first, so it would only reappear if one of the answers turned
            // it on.
            menu.gameUpdate.setVisible(false);
            // None of these three answers (the current version, a 404 and null) may show the
            // notice or change the checksum.
            menu.receivedHttpResponse(answer(200, PropertiesReader.getVersion()));
            menu.receivedHttpResponse(answer(404, "9.9.9"));
            menu.receivedHttpResponse(null);
        });
        assertFalse(menu.gameUpdate.isVisible());
        assertEquals(-1, game.checksum);

        // A 200 answer with this other body is accepted, and the stored checksum must decode to
        // the current time within 60 seconds.
        harness.run(() -> menu.receivedHttpResponse(answer(200, "kok")));
        assertEquals(System.currentTimeMillis() / 1000, PropertiesReader.getChecksum(game.mail, game.key, game.checksum), 60);
        assertEquals("" + game.checksum, PropertiesReader.loadSettings().getProperty("checksum"));
    }

    /**
     * Builds a minimal response object carrying only a status and a body.
     */
    private static Net.HttpResponse answer(int status, String body) {
        return new Net.HttpResponse() {
            public byte[] getResult() { return body.getBytes(StandardCharsets.UTF_8); }
            public String getResultAsString() { return body; }
            public InputStream getResultAsStream() { return new ByteArrayInputStream(getResult()); }
            public HttpStatus getStatus() { return new HttpStatus(status); }
            public String getHeader(String name) { return null; }
            public Map<String, List<String>> getHeaders() { return Map.of(); }
        };
    }

}
