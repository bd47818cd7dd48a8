/*
 * Checks three main-menu paths, each on a freshly started game: credits that Escape skips, Exit
 * from the main menu or the pause menu ending the program, and F10 or the debug option rewriting
 * the store file in a readable form. bindStore writes an achievement and slot 2 under the empty
 * mail and key pair. readableStore parses the store file as Properties text, so each rewrite is
 * checked by the keys it holds. The debug log is checked too: after F10 it has no DEBUG lines, and
 * after debug mode is switched on it has some.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.galdetro.slavepits.GameFiles;
import com.galdetro.slavepits.GameHarness;
import com.galdetro.slavepits.util.PropertiesReader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Credits, quitting and the debug re-save, from the main menu.
 */
class MainMenuScreenTest {

    GameHarness harness;

    @AfterEach
    void stop() throws Exception {
        // Returns early when Gdx.app is null, so a test whose game has already ended is not
        // stopped a second time.
        if (Gdx.app == null) return;
        harness.stop();
        harness.waitForEnd(30);
    }

    @Test
    void creditsRollAndEscapeSkipsToTheMainMenu() throws Exception {
        harness = GameHarness.start();
        harness.clickText("mainmenu.credits");
        harness.waitFor(() -> harness.screen() instanceof CreditsScreen, 10);
        assertTrue(harness.call(() -> harness.shows("game.credits.thanks")));
        harness.key(Input.Keys.ESCAPE);
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
    }

    @Test
    void exitInTheMainMenuOrThePauseMenuEndsTheProgram() throws Exception {
        harness = GameHarness.start();
        harness.clickText("mainmenu.exit");
        harness.waitForEnd(30);

        // The first game has ended, so a new one is started before the pause-menu case.
        harness = GameHarness.startAgain();
        OptionsMenuScreenTest.startPractice(harness);
        harness.key(Input.Keys.ESCAPE);
        harness.waitFor(() -> harness.screen() instanceof GameMenuScreen, 10);
        harness.clickText("mainmenu.exit");
        harness.waitForEnd(30);
    }

    @Test
    void f10OrDebugSwitchedOnResavesEverythingReadable() throws Exception {
        GameFiles.prepare();
        // The store is written before the game starts, so the game reads it at start-up.
        bindStore("zola");
        harness = GameHarness.startAgain();
        harness.key(Input.Keys.F10);
        Properties store = readableStore();
        assertEquals("1", store.getProperty("achievement.zola"));
        assertEquals("Ann", store.getProperty("slot2.name"));
        // Slot 1 was never written in this test, yet the rewritten store holds a name of "0" for
        // it.
        assertEquals("0", store.getProperty("slot1.name"));
        // F10 rewrites the store without switching on debug logging, unlike the options toggle
        // below.
        assertFalse(Gdx.files.local("log.txt").readString().contains(" DEBUG "));

        // A different opponent is stored now, so the second rewrite is told apart from the first
        // by achievement.min.
        bindStore("min");
        harness.clickText("mainmenu.options");
        harness.waitFor(() -> harness.screen() instanceof OptionsMenuScreen, 10);
        harness.click((Button) GameHarness.field(harness.screen(), "debugMode"));
        harness.clickText("common.apply");
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
        store = readableStore();
        assertEquals("1", store.getProperty("achievement.min"));
        assertEquals("Ann", store.getProperty("slot2.name"));
        assertTrue(Gdx.files.local("log.txt").readString().contains(" DEBUG "));
    }

    /** Store an achievement and slot 2 bound to the free player's (empty) licence pair. */
    static void bindStore(String opponent) {
        HashMap<String, String> achievements = new HashMap<>();
        achievements.put(opponent, "1");
        PropertiesReader.saveAchievements(achievements, "", "", false);
        HashMap<String, String> slot = new HashMap<>();
        slot.put("name", "Ann");
        PropertiesReader.saveGame(slot, 2, "", "", false);
        // As written by saveGame, the store starts with the prefix SP1:, which is the form the
        // rewrite must replace.
        assertTrue(Gdx.files.local("savedata.dat").readString().startsWith("SP1:"));
    }

    /** The store file read as plain Properties text, as nothing but the readable form can be. */
    static Properties readableStore() throws Exception {
        Properties store = new Properties();
        store.load(new StringReader(Gdx.files.local("savedata.dat").readString("UTF-8")));
        // These tests never write slot 4, so its name being present shows that the rewrite wrote
        // that key; a file that is not in the readable form fails with "not readable".
        assertTrue(store.getProperty("slot4.name") != null, "not readable");
        return store;
    }

}
