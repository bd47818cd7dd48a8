/*
 * Exercises the options screen as a player uses it, from the main menu and from a practice fight's
 * pause menu. Results are checked in the settings read back by PropertiesReader.loadSettings, in
 * the window size and in the game's fields. Each test starts its own game, and stop() ends it
 * after the test, so saved settings are only read at start-up again after a startAgain inside the
 * same test. The helpers pick select-box items, open options, start a practice fight and press
 * keys in a fight; startPractice is also used by MainMenuScreenTest.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.galdetro.slavepits.GameHarness;
import com.galdetro.slavepits.actor.AnimatedActor;
import com.galdetro.slavepits.actor.SelectBoxFontScaling;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.PropertiesReader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.util.LinkedList;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Options from the main menu and the pause menu, and key bindings, as a player sets them.
 */
class OptionsMenuScreenTest {

    /**
     * Set by each test before anything else, because stop() after every test uses it.
     */
    GameHarness harness;

    @AfterEach
    void stop() throws Exception {
        // Waiting for the program to end lets the next test start a new game.
        harness.stop();
        harness.waitForEnd(30);
    }

    @Test
    void appliedOptionsAreSavedFollowedByTheWindowAndHoldAfterARestart() throws Exception {
        harness = GameHarness.start();
        openOptions();
        OptionsMenuScreen options = (OptionsMenuScreen) harness.screen();
        // Select boxes and sliders are set directly through the harness, and select() first
        // asserts that the item is offered.
        harness.run(() -> {
            // A language item is its translated name joined to its code with a hyphen.
            select(options, "languageSelect", harness.text("options.language.es") + "-es");
            select(options, "resolutionSelect", "1680x1050");
            select(options, "inputSelect", harness.text("options.input.mouse"));
            ((Slider) GameHarness.field(options, "musicSlider")).setValue(0.4f);
            ((Slider) GameHarness.field(options, "soundSlider")).setValue(0.2f);
        });
        // Check buttons are clicked as a player would, each switching from its starting state.
        for (String check : new String[]{"violenceCheck", "debugMode", "retroMode"}) harness.click((Button) GameHarness.field(options, check));
        harness.clickText("common.apply");
        // retro mode reloads the assets through the loading screen
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 60);
        // The window width follows the chosen resolution as soon as the main menu is back.
        assertEquals(1680, Gdx.graphics.getWidth());
        Properties saved = PropertiesReader.loadSettings();
        // portraitmode and fullscreen were not touched yet are still expected in the file, so
        // Apply writes unchanged settings as well as changed ones.
        String[][] expected = {{"language", "es"}, {"resolution", "1680x1050"}, {"input", "mouse"}, {"music", "0.4"}, {"sound", "0.2"},
                {"violencefilter", "true"}, {"debugmode", "true"}, {"retromode", "true"}, {"portraitmode", "false"}, {"fullscreen", "false"}};
        for (String[] setting : expected) assertEquals(setting[1], saved.getProperty(setting[0]), setting[0]);

        harness.stop();
        harness.waitForEnd(30);
        // A restarted game must come up with the values just saved: window width, input mode,
        // volumes and switches.
        harness = GameHarness.startAgain();
        SlavePitsGame game = harness.game;
        assertEquals(1680, Gdx.graphics.getWidth());
        assertEquals("mouse", game.input);
        // musicVolume is expected to hold 0.2, the sound slider's value, not the music slider's
        // 0.4.
        assertEquals(0.2f, game.musicVolume, 1e-6);
        assertTrue(game.violenceFilter && game.debugMode && game.retroMode);
        // With input set to mouse, the main menu shows the lexicon.touch text.
        assertTrue(harness.call(() -> harness.shows("lexicon.touch")));
        openOptions();
        assertEquals("1680x1050", harness.call(() -> ((SelectBox<?>) GameHarness.field(harness.screen(), "resolutionSelect")).getSelected()));
        assertTrue(harness.call(() -> ((Button) GameHarness.field(harness.screen(), "retroMode")).isChecked()));
    }

    @Test
    void exitKeepsTheSettingsAndThePauseMenuAppliesWithoutDebugAndRetro() throws Exception {
        harness = GameHarness.start();
        openOptions();
        harness.click((Button) GameHarness.field(harness.screen(), "violenceCheck"));
        harness.clickText("common.exit");
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
        // Exit leaves the clicked filter unapplied, and settings.properties still holds only its
        // one starting line.
        assertFalse(harness.game.violenceFilter);
        assertEquals("updateserver=http://127.0.0.1:9", Gdx.files.local("settings.properties").readString().trim());

        openOptions();
        harness.click((Button) GameHarness.field(harness.screen(), "portraitMode"));
        harness.key(Input.Keys.ESCAPE);
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
        // Escape also leaves without applying, so portrait mode is dropped and the width stays
        // 1440.
        assertEquals(1440, Gdx.graphics.getWidth());

        startPractice(harness);
        harness.key(Input.Keys.ESCAPE);
        harness.waitFor(() -> harness.screen() instanceof GameMenuScreen, 10);
        GameMenuScreen pause = (GameMenuScreen) harness.screen();
        harness.clickText("mainmenu.options");
        harness.waitFor(() -> harness.screen() instanceof OptionsMenuScreen, 10);
        OptionsMenuScreen options = (OptionsMenuScreen) harness.screen();
        // From the pause menu the debug and retro toggles are hidden, so they cannot be changed
        // mid-fight.
        assertFalse(harness.call(() -> ((Button) GameHarness.field(options, "debugMode")).isVisible() || ((Button) GameHarness.field(options, "retroMode")).isVisible()));
        harness.click((Button) GameHarness.field(options, "portraitMode"));
        harness.clickText("common.apply");
        harness.waitFor(() -> harness.screen() == pause, 10);
        // portrait swaps the resolution's sides and narrows the view to 3:4
        harness.waitFor(() -> Gdx.graphics.getWidth() == 1080 && Gdx.graphics.getHeight() == 1440, 10);
        // The expected view width of 810 is 3/4 of the 1080 window width.
        assertEquals(810f, harness.game.viewWidth, 0.01);
        assertEquals("true", PropertiesReader.loadSettings().getProperty("portraitmode"));
        harness.clickText("gamemenu.resume");
        // Resume must still reach a combat screen after the window changed shape.
        harness.waitFor(() -> harness.screen() instanceof CombatScreen, 10);

        harness.key(Input.Keys.ESCAPE);
        harness.waitFor(() -> harness.screen() instanceof GameMenuScreen, 10);
        harness.clickText("mainmenu.options");
        harness.waitFor(() -> harness.screen() instanceof OptionsMenuScreen, 10);
        harness.click((Button) GameHarness.field(harness.screen(), "fullscreenCheck"));
        harness.clickText("common.apply");
        harness.waitFor(() -> harness.screen() instanceof GameMenuScreen, 10);
        // Fullscreen is polled rather than checked once, after the pause menu is already back.
        harness.waitFor(() -> Gdx.graphics.isFullscreen(), 10);
        assertEquals("true", PropertiesReader.loadSettings().getProperty("fullscreen"));
    }

    @Test
    void nextKeyWorksByDefaultAndAReboundKeyIsStoredAndMovesTheFighter() throws Exception {
        harness = GameHarness.start();
        harness.key(Input.Keys.F1);
        harness.waitFor(() -> harness.screen() instanceof LexiconScreen, 10);
        // Space leaves the lexicon with no binding changed yet.
        harness.key(Input.Keys.SPACE);
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);

        openOptions();
        OptionsMenuScreen options = (OptionsMenuScreen) harness.screen();
        Label upMiddle = (Label) GameHarness.field(options, "upmiddlekey");
        // Clicking a key label makes it wait, showing the press prompt; the next key pressed
        // becomes the binding, and its name replaces the prompt.
        harness.click(upMiddle);
        assertEquals(harness.text("options.keys.press"), harness.call(() -> upMiddle.getText().toString()));
        harness.key(Input.Keys.Q);
        assertEquals("Q", harness.call(() -> upMiddle.getText().toString()));
        harness.clickText("common.apply");
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
        // Apply stores the new key under key.upmiddle, so it holds after a restart.
        assertEquals("Q", PropertiesReader.loadSettings().getProperty("key.upmiddle"));

        startPractice(harness);
        CombatScreen combat = (CombatScreen) harness.screen();
        // both keys are pressed in one frame, in the middle of an attack or parry window
        String[] moves = new String[2];
        // Polls until the upper middle attack or parry button is visible, the fight is not waiting
        // on a host, and 30% to 70% of its visible time has passed; only then are both keys
        // pressed in the same call. For example, elapsedTime 1.5, delayTime 0.5 and visibleTime 2
        // give (1.5 - 0.5) / 2 = 0.5, which is inside the window.
        harness.waitFor(() -> {
            AnimatedActor button = combat.upMiddleAttack.isVisible() ? combat.upMiddleAttack : combat.upMiddleParry;
            float window = (button.elapsedTime - button.delayTime) / button.visibleTime;
            if (!button.isVisible() || combat.hostWait || window < 0.3f || window > 0.7f) return false;
            moves[0] = pressAndQueued(combat, Input.Keys.W);
            moves[1] = pressAndQueued(combat, Input.Keys.Q);
            return true;
        }, 60);
        // W queues nothing, and Q queues a middle attack or parry message that begins with player
        // 0.
        assertEquals("", moves[0]);
        assertTrue(moves[1].matches("0_(attack|parry)_middle_.*"), moves[1]);
    }

    @Test
    @SuppressWarnings("unchecked")
    void spanishThenCatalanShowOnTheMainMenuWithEveryEnglishKey() throws Exception {
        harness = GameHarness.start();
        // English is the reference: every English key must also exist in Spanish and in Catalan.
        Properties english = PropertiesReader.loadLanguage(new Properties(), "en");
        for (String language : new String[]{"es", "cat"}) {
            Properties texts = PropertiesReader.loadLanguage(new Properties(), language);
            for (String key : english.stringPropertyNames()) assertTrue(texts.containsKey(key), language + " lacks " + key);
            openOptions();
            SelectBoxFontScaling<String> languages = (SelectBoxFontScaling<String>) GameHarness.field(harness.screen(), "languageSelect");
            harness.choose(languages, harness.text("options.language." + language) + "-" + language);
            harness.clickText("common.apply");
            harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
            // The translation must differ from the English text, so a language file with copied
            // English texts fails on this key.
            assertNotEquals(english.getProperty("mainmenu.options"), texts.getProperty("mainmenu.options"));
            assertEquals(texts.getProperty("mainmenu.options"), harness.text("mainmenu.options"));
            assertTrue(harness.call(() -> harness.shows("mainmenu.options")), language);
        }
    }

    /** Press a key in the fight and return the move it queued, on the render thread. */
    static String pressAndQueued(CombatScreen combat, int keycode) {
        // The list is locked while it is cleared, pressed into and read, so code that synchronises
        // on it cannot add or take messages in between.
        LinkedList<StringBuilder> queue = combat.messagesToExecute;
        synchronized (queue) {
            queue.clear();
            Gdx.input.getInputProcessor().keyDown(keycode);
            // Returns the last message the key queued, or "" if it queued none.
            return queue.isEmpty() ? "" : queue.getLast().toString();
        }
    }

    @SuppressWarnings("unchecked")
    static void select(Object screen, String name, String item) {
        SelectBox<String> box = (SelectBox<String>) GameHarness.field(screen, name);
        // contains(item, false) compares with equals rather than identity, so an equal string
        // built elsewhere matches.
        assertTrue(box.getItems().contains(item, false), item);
        box.setSelected(item);
    }

    void openOptions() throws Exception {
        harness.clickText("mainmenu.options");
        harness.waitFor(() -> harness.screen() instanceof OptionsMenuScreen, 10);
    }

    /** Play › Duel › Practice › Start: a practice fight against the computer. */
    static void startPractice(GameHarness harness) throws Exception {
        harness.menu("mainmenu.play", "mainmenu.duel", "mainmenu.practice");
        harness.waitFor(() -> harness.screen() instanceof DuelSetupScreen, 10);
        // Starting from duel setup launches the fight, which may take up to 20 seconds to appear.
        harness.clickText("game.settings.start");
        harness.waitFor(() -> harness.screen() instanceof CombatScreen, 20);
    }

}
