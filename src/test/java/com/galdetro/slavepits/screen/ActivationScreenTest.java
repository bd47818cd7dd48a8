/*
 * Drives the activation screen as a player would and checks which error it reports for bad input.
 * Each test starts from a fresh main menu through open(), types into the mail and key fields with
 * fill(), and reads the result with validate(), which maps the red info label back to its text
 * key. A malformed mail is reported before any key error. A refused key writes no mailkey.txt file
 * and leaves the game's mail and key empty. Exit and Escape both return to the main menu.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.galdetro.slavepits.GameHarness;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Main menu › Activate: a free player types a mail and a key.
 */
class ActivationScreenTest {

    /**
     * Shared by both tests: it is started once before them and stopped once after them.
     */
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
    void aMalformedMailAndATypedKeyAreRefusedAndExitReturnsToTheMainMenu() throws Exception {
        open();
        // Typed straight after opening, so it goes to whichever field has keyboard focus; "bob"
        // has no @ and must be refused as a mail.
        harness.type("bob");
        assertEquals("system.mail.error", validate());
        fill("bob@example.com", "ABCD-1234-EFGH-5678");
        assertEquals("system.key.error", validate());
        harness.clickText("common.exit");
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
        assertTrue(harness.call(() -> harness.shows("system.validate")));
        // A refused activation must leave no mailkey.txt file behind.
        assertFalse(Gdx.files.local("mailkey.txt").exists());
        // Joining the two strings checks both fields at once, because the result is empty only
        // when the mail and the key are both empty.
        assertEquals("", harness.game.mail + harness.game.key);
    }

    @Test
    void theMailErrorWinsOverTheKeyErrorAndEscapeLeaves() throws Exception {
        open();
        // With both fields still empty, only the mail error is shown.
        assertEquals("system.mail.error", validate());
        fill("", "ABCD-1234");
        assertEquals("system.mail.error", validate());
        fill("bob@example.com", "");
        assertEquals("system.key.error", validate());
        // A mail with nothing after the domain's first part is still refused, even when a key is
        // given.
        fill("bob@example", "ABCD-1234");
        assertEquals("system.mail.error", validate());
        harness.key(Input.Keys.ESCAPE);
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
        assertFalse(Gdx.files.local("mailkey.txt").exists());
    }

    static void open() throws Exception {
        // A new MainMenuScreen is built and stored as the game's main menu each time, so every
        // test starts from the same menu whatever screen the last test left.
        harness.run(() -> harness.game.setScreen(harness.game.mainMenuScreen = new MainMenuScreen(harness.game)));
        harness.clickText("system.validate");
        harness.waitFor(() -> harness.screen() instanceof ActivationScreen, 10);
    }

    /** Replace the text of both fields by typing, as a player would. */
    static void fill(String mail, String key) throws Exception {
        // Each pair names a screen field and the text it should end up with; the mail is filled
        // before the key.
        for (String[] field : new String[][]{{"emailInput", mail}, {"keyInput", key}}) {
            TextField input = (TextField) GameHarness.field(harness.screen(), field[0]);
            harness.click(input);
            // Selecting all and then typing a backspace erases the old text, so the value replaces
            // it instead of being added to it; an empty value leaves the field empty.
            harness.run(input::selectAll);
            harness.type("\b" + field[1]);
        }
    }

    /** Click Validate; return the key of the red message shown, or "" if none. */
    static String validate() throws Exception {
        harness.clickText("system.validate");
        Label info = (Label) GameHarness.field(harness.screen(), "infoLabel");
        return harness.call(() -> {
            // Only a red label counts as an error; any other colour means no message, and "" is
            // returned.
            if (!info.getColor().equals(Color.RED)) return "";
            for (String key : new String[]{"system.mail.error", "system.key.error"}) if (info.getText().toString().equals(harness.text(key))) return key;
            // A red text that matches neither error key is returned as it stands, so a failed
            // assertion shows the message that was actually on screen.
            return info.getText().toString();
        });
    }

}
