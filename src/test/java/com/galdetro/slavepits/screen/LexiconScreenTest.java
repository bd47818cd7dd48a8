/*
 * Checks what the lexicon shows and where it can be opened from. Before the game starts, the setup
 * marks five opponents as fought and restarts the harness so the new game reads that store. One
 * test walks every category and term, clicking each one; every description must be non-empty,
 * differ from the term's name and differ from all earlier descriptions. It also checks that the
 * last category lists only the fought opponents that have entries. The other test opens the
 * lexicon from the main menu, the camp, the pause menu and duel setup, with F1 or the lexicon.key
 * text, and requires the leave key to return to the exact screen that opened it.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.galdetro.slavepits.GameFiles;
import com.galdetro.slavepits.GameHarness;
import com.galdetro.slavepits.util.PropertiesReader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The lexicon: where it opens, and what each entry shows.
 */
class LexiconScreenTest {

    static GameHarness harness;

    @BeforeAll
    static void start() throws Exception {
        // The files are prepared first and the achievements written next; only then is the game
        // started, so it sees them.
        GameFiles.prepare();
        // a player who has fought these opponents (zola has no lexicon entry)
        HashMap<String, String> fought = new HashMap<>();
        for (String opponent : new String[]{"min", "zola", "luntian", "rishi", "bastien"}) fought.put(opponent, "1");
        // Stored under an empty mail and key pair.
        PropertiesReader.saveAchievements(fought, "", "", false);
        harness = GameHarness.startAgain();
    }

    @AfterAll
    static void stop() throws Exception {
        harness.stop();
    }

    @Test
    void everyTermShowsItsDescriptionAndTheOpponentsAreThoseFought() throws Exception {
        harness.key(Input.Keys.F1);
        harness.waitFor(() -> harness.screen() instanceof LexiconScreen, 10);
        LexiconScreen lexicon = (LexiconScreen) harness.screen();
        SelectBox<String> categories = (SelectBox<String>) GameHarness.field(lexicon, "categories");
        VerticalGroup terms = (VerticalGroup) GameHarness.field(lexicon, "termList");
        Label description = (Label) GameHarness.field(lexicon, "termDescription");
        List<String> shown = new ArrayList<>();
        for (String category : harness.call(() -> categories.getItems().toArray(String.class))) {
            harness.run(() -> categories.setSelected(category));
            // Selecting a category rebuilds the term list, so the loop waits until it has children
            // again before reading it.
            harness.waitFor(terms::hasChildren, 10);
            // The terms are copied to an array first, so clicking them does not iterate the live
            // child list.
            for (Actor term : harness.call(() -> terms.getChildren().toArray(Actor.class))) {
                String name = ((Label) term).getText().toString();
                harness.click(term);
                String text = harness.call(() -> description.getText().toString());
                // Any repeated description fails, so no two terms in any category may share a
                // text; the message names the category, the term and the text.
                assertFalse(text.isEmpty() || text.equals(name) || shown.contains(text), category + " › " + name + ": " + text);
                shown.add(text);
            }
        }
        // the opponents category is the last one
        assertEquals(List.of("Bastien", "Luntian", "Min", "Rishi"), harness.call(() -> {
            List<String> names = new ArrayList<>();
            for (Actor term : terms.getChildren()) names.add(((Label) term).getText().toString());
            return names;
        }));
        // An opponent's description is its talk info text, as shown by the luntian entry.
        assertTrue(shown.contains(harness.text("talk.luntian.info")));
        harness.clickText("common.exit");
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
    }

    @Test
    void opensFromTheMainMenuPauseMenuCampAndDuelSetupAndReturnsThere() throws Exception {
        harness.run(() -> harness.game.setScreen(harness.game.mainMenuScreen = new MainMenuScreen(harness.game)));
        BaseScreen menu = (BaseScreen) harness.screen();
        // In the main menu the lexicon is left with Space, not Escape.
        openAndLeave(menu, () -> harness.clickText("lexicon.key"), Input.Keys.SPACE);

        PrepSetupScreen camp = JournalScreenTest.openCamp(harness);
        openAndLeave(camp, () -> harness.key(Input.Keys.F1), Input.Keys.ESCAPE);
        openAndLeave(camp, () -> harness.clickText("lexicon.key"), Input.Keys.ESCAPE);
        // Escape on the camp itself, with no lexicon open, brings up the pause menu.
        harness.key(Input.Keys.ESCAPE);
        harness.waitFor(() -> harness.screen() instanceof GameMenuScreen, 10);
        BaseScreen pause = (BaseScreen) harness.screen();
        openAndLeave(pause, () -> harness.key(Input.Keys.F1), Input.Keys.ESCAPE);
        openAndLeave(pause, () -> harness.clickText("lexicon.key"), Input.Keys.ESCAPE);
        // Leaving through the pause menu's main menu entry sets up the duel-setup case from the
        // main menu.
        harness.clickText("mainmenu.mainmenu");
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);

        harness.menu("mainmenu.play", "mainmenu.duel", "mainmenu.practice");
        harness.waitFor(() -> harness.screen() instanceof DuelSetupScreen, 10);
        openAndLeave((BaseScreen) harness.screen(), () -> harness.key(Input.Keys.F1), Input.Keys.ESCAPE);
    }

    /**
     * Unlike Runnable, this lets an opening action throw checked exceptions such as those from the
     * harness's click and key calls.
     */
    interface Step {
        void run() throws Exception;
    }

    /** Open the lexicon from a screen, and leave it with a key back to that screen. */
    static void openAndLeave(BaseScreen caller, Step open, int leave) throws Exception {
        // Waiting for the caller first makes sure the previous return has finished before the
        // lexicon is opened again.
        harness.waitFor(() -> harness.screen() == caller, 10);
        open.run();
        harness.waitFor(() -> harness.screen() instanceof LexiconScreen, 10);
        harness.key(leave);
        // Identity, not type, is checked: the lexicon must go back to the very screen object that
        // opened it.
        harness.waitFor(() -> harness.screen() == caller, 10);
    }

}
