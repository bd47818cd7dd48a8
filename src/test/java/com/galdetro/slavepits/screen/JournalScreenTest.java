/*
 * Checks the journal's reward list and faction bars for a story run, and its income and upkeep
 * list for a tournament run. The first test writes the CAMP save to slot 1 and loads it into the
 * camp screen through openCamp. It then opens the journal with the button that uses the journal
 * style and exits back to that same camp. The second test builds JournalScreen directly over the
 * current screen after putting a rewards string into the game's save. find() picks out the bars as
 * visible BaseActors of height 10, and their sizes and positions are measured against the board
 * actor named background.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.galdetro.slavepits.GameHarness;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.util.PropertiesReader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The journal of a story run, opened from the camp.
 */
class JournalScreenTest {

    /**
    * Slot 1 as a real run saved it at the camp before fight 1 (pits), with the rewards of two
    * won event choices: scala's "facwor:10;upgrad" and min's "facjus:-10;item".
    */
    static final String CAMP = "name=Spartak|position=1|time=2026-12-17 06:44:17|difficulty=normal|legendary=false|phase=pits|fight=1"
            + "|maxreputation=88|profits=156|life=7615|lost=0|lostDays=0|behavior=|talents=|opponents=diego,emma,trent,min,zola,ayla,onur,scala,boris"
            + "|availableWeapons=dagger:1;hatchet:0;mace:0;sword:0;axe:0;hammer:0;spear:1;shield:0"
            + "|events=alone1,ayla.combo.2,scala.combo.1,adam.plot1,trent.combo.2,x,min.combo.1,adam.plot2|rewards=none;0;facwor:10;upgrad;facjus:-10;item";

    /**
     * Shared by both tests and by LexiconScreenTest through openCamp, which takes the harness as a
     * parameter.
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
    void campJournalShowsTheFactionBarsAndTheRewardsOfTheRun() throws Exception {
        PrepSetupScreen camp = openCamp(harness);
        // The journal button is recognised only because its style is the same instance as the
        // skin's "journal" ButtonStyle.
        harness.click(find(Button.class, b -> b.getStyle() == harness.game.uiSkin.get("journal", Button.ButtonStyle.class)).get(0));
        harness.waitFor(() -> harness.screen() instanceof JournalScreen, 10);
        String rewards = harness.call(() -> ((Label) GameHarness.field(harness.screen(), "description")).getText().toString());
        // Only upgrad and item become lines, each ending in a newline; the none and 0 entries and
        // the facwor and facjus rewards are not listed.
        assertEquals("- " + harness.text("journal.reward.upgrad") + "\n- " + harness.text("journal.reward.item") + "\n", rewards);
        // worshippers +10 of 45 grows left of the centre, justice -10 right of it
        List<BaseActor> bars = harness.call(() -> find(BaseActor.class, a -> a.getHeight() == 10f));
        float centre = harness.call(() -> { Actor board = (Actor) GameHarness.field(harness.screen(), "background"); return board.getX() + board.getWidth() / 2; });
        // Four actors of height 10 are expected. Bars 0 and 2 are the faction bars measured here:
        // bar 0 ends at the board's centre and bar 2 starts there, each within half a pixel.
        assertEquals(4, bars.size());
        assertEquals(centre, bars.get(0).getX() + bars.get(0).getWidth(), 0.5f);
        assertEquals(centre, bars.get(2).getX(), 0.5f);
        // The widths must match because +10 and -10 have the same size.
        assertTrue(bars.get(0).getWidth() > 0 && bars.get(2).getWidth() == bars.get(0).getWidth());
        harness.clickText("common.exit");
        harness.waitFor(() -> harness.screen() == camp, 10);
    }

    @Test
    void factionsAreCappedAndTournamentListsIncomeAndUpkeep() throws Exception {
        String story = harness.call(() -> {
            harness.game.gameMode = "story";
            // facwor adds up to 60 + 10 = 70 and facjus to -50, both beyond what the full bar
            // shows.
            harness.game.saveGame.put("rewards", "none;0;facwor:60;facwor:10;facjus:-50;reppen:0.5;gossip;nothing");
            harness.game.setScreen(new JournalScreen(harness.game, (BaseScreen) harness.screen()));
            return ((Label) GameHarness.field(harness.screen(), "description")).getText().toString();
        });
        // The list is not in save order, since gossip comes before reppen, and reppen's 0.5 is not
        // printed; the nothing and faction entries add no line.
        assertEquals("- " + harness.text("journal.reward.gossip") + "\n- " + harness.text("journal.reward.reppen") + "\n", story);
        List<BaseActor> bars = harness.call(() -> find(BaseActor.class, a -> a.getHeight() == 10f));
        // 70 and -50 are both held at the full bar, 15% of the board
        float full = harness.call(() -> ((Actor) GameHarness.field(harness.screen(), "background")).getWidth() * 15 / 100);
        assertEquals(full, bars.get(0).getWidth(), 0.5f);
        assertEquals(full, bars.get(2).getWidth(), 0.5f);

        String tournament = harness.call(() -> {
            harness.game.gameMode = "tournament";
            // maintenance 30 is listed as income, -20 as pay with its size (20), and the entry of
            // 0 adds no line.
            harness.game.saveGame.put("rewards", "none;0;maintenance:30;maintenance:-20;maintenance:0");
            harness.game.setScreen(new JournalScreen(harness.game, (BaseScreen) harness.screen()));
            return ((Label) GameHarness.field(harness.screen(), "description")).getText().toString();
        });
        assertEquals("- " + harness.text("journal.reward.maintenance") + ": 30\n- " + harness.text("journal.reward.pay") + ": 20\n", tournament);
    }

    /** Write the camp save into slot 1 and load it: Play › Story › slot 1. */
    static PrepSetupScreen openCamp(GameHarness harness) throws Exception {
        HashMap<String, String> save = new HashMap<>();
        // Each entry is split at its first '=', so a value may itself contain '='; an entry with
        // no '=' would make substring throw.
        for (String entry : CAMP.split("\\|")) save.put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
        // The slot is written under the game's current mail and key before the menus open, so the
        // save screen finds it when slot 1 is clicked.
        PropertiesReader.saveGame(save, 1, harness.game.mail, harness.game.key, false);
        harness.run(() -> harness.game.setScreen(harness.game.mainMenuScreen = new MainMenuScreen(harness.game)));
        harness.menu("mainmenu.play", "mainmenu.story");
        harness.waitFor(() -> harness.screen() instanceof SaveGameScreen, 10);
        // Clicking slot 1 loads the run, which must land on the camp screen.
        harness.click((Button) GameHarness.field(harness.screen(), "save1Button"));
        harness.waitFor(() -> harness.screen() instanceof PrepSetupScreen, 10);
        return (PrepSetupScreen) harness.screen();
    }

    /** The visible actors of the current screen of a type that pass the test, in stage order. */
    static <T extends Actor> List<T> find(Class<T> type, java.util.function.Predicate<T> test) {
        List<T> found = new ArrayList<>();
        // Only direct children of the stage root are searched, so actors nested inside groups or
        // tables are never returned.
        for (Actor actor : harness.stage().getRoot().getChildren()) {
            // The instance check comes before both casts, so actors of other types are skipped
            // instead of failing the cast.
            if (type.isInstance(actor) && actor.isVisible() && test.test(type.cast(actor))) found.add(type.cast(actor));
        }
        return found;
    }

}
