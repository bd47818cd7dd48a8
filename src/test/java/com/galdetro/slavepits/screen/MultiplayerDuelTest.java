/*
 * Hosts a direct duel from a second SlavePitsGame in server mode with its own NetworkPort, while
 * the harness game joins it through the Play › Duel › Join menus. The host's screen records every
 * packet text it receives in hostReceived. The test sends a wrong password and then the right one,
 * answers the input offer, exchanges chat both ways and leaves with Escape. The host port is
 * terminated in finally whatever the outcome.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.galdetro.slavepits.GameHarness;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.NetworkPort;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.galdetro.slavepits.GameHarness.field;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The game joins a direct multiplayer duel hosted by a second game object in the same JVM, over
 * loopback, as a second copy of the game on this machine would host it.
 */
class MultiplayerDuelTest {

    static GameHarness harness;

    @BeforeAll
    static void start() throws Exception {
        harness = GameHarness.start();
    }

    @AfterAll
    static void stop() throws Exception {
        harness.stop();
    }

    @Test
    void joinsADirectGameWithItsPasswordChatsInTheLobbyAndLeaves() throws Exception {
        SlavePitsGame game = harness.game;
        // the host: a second game whose screen records what reaches it
        List<String> hostReceived = new CopyOnWriteArrayList<>();
        SlavePitsGame hostGame = new SlavePitsGame();
        hostGame.gameMode = "server";
        NetworkPort host = harness.call(() -> {
            // The input processor is saved before the host's screen is set and restored after it,
            // so the harness game keeps receiving the simulated input.
            InputProcessor input = Gdx.input.getInputProcessor();
            hostGame.setScreen(new BaseScreen(game) {
                @Override
                public void receivedPacket(String content) {
                    hostReceived.add(content);
                }
            });
            Gdx.input.setInputProcessor(input);
            NetworkPort port = new NetworkPort(hostGame);
            // The host must report 0 from handshake before the guest tries to join; "Sword" is the
            // password the guest has to give.
            assertEquals(0, port.handshake("127.0.0.1", "Sword"));
            return port;
        });
        try {
            // Play › Duel › Join
            harness.menu("mainmenu.play", "mainmenu.duel", "mainmenu.join");
            harness.waitFor(() -> harness.screen() instanceof MultiplayerScreen, 30);

            connect("wrong");
            harness.waitFor(() -> ((Label) field(harness.screen(), "warningLabel")).getText().toString().equals(harness.text("multiplayer.error.connect.host")), 30);
            // A wrong password shows the connect error at the guest, but the host port stays in
            // the connected state, ready for a second try.
            assertEquals("connected", host.state);

            connect("Sword");
            harness.waitFor(() -> harness.screen() instanceof DuelSetupScreen, 30);
            // the host was still on its own screen when the first input offer came: it is offered again
            harness.waitFor(() -> hostReceived.stream().filter(p -> p.startsWith("i_keyboard_")).count() > 3, 30);
            // The host answers that the keyboard is free, and the joining game records keyboard as
            // its multiplayer input.
            host.sendData("i_keyboard_free");
            harness.waitFor(() -> game.multiplayerInput.equals("keyboard"), 30);

            // Packets carry a type prefix: c_ carries chat text, which the guest shows as a Host
            // line.
            host.sendData("c_hi");
            harness.waitFor(() -> chatShows("Host: hi"), 30);
            harness.click((Actor) field(harness.screen(), "message"));
            harness.run(() -> {
                // Characters go straight to the current input processor, and the carriage return
                // sends the message, which reaches the host as c_hello.
                for (char c : "hello\r".toCharArray()) Gdx.input.getInputProcessor().keyTyped(c);
            });
            harness.waitFor(() -> hostReceived.contains("c_hello") && chatShows("Guest: hello"), 30);

            harness.key(Keys.ESCAPE);
            // Escape must both send d_ to the host and take the guest back to the main menu.
            harness.waitFor(() -> hostReceived.contains("d_") && harness.screen() instanceof MainMenuScreen, 30);
        } finally {
            host.terminate();
        }
    }

    private static boolean chatShows(String line) {
        // Each child of the chatText table is taken to be a Label holding one chat line.
        for (Actor row : ((Table) field(harness.screen(), "chatText")).getChildren()) {
            if (((Label) row).getText().toString().equals(line)) return true;
        }
        return false;
    }

    private static void connect(String password) throws Exception {
        // Both fields are set directly through the harness, and then Connect is clicked.
        harness.run(() -> {
            ((TextField) field(harness.screen(), "servername")).setText("127.0.0.1");
            ((TextField) field(harness.screen(), "pass")).setText(password);
        });
        harness.clickText("multiplayer.connect");
    }

}
