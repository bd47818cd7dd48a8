/*
 * Tests what Story does after a fight, on saves a real run recorded. Each scenario loads a save
 * into slot 1 and calls Story.advancePlayer with the fight's outcome. It then checks game.saveGame
 * in memory, the slot as read back from storage, and sometimes the screen Story.getNextScreen
 * shows next. Because advancePlayer writes slot 1, every scenario reloads its save first so that
 * none starts from another's results.
 */
package com.galdetro.slavepits.game;

import com.galdetro.slavepits.GameHarness;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.StoryTest;
import com.galdetro.slavepits.screen.LoreScreen;
import com.galdetro.slavepits.screen.MessageScreen;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The story's rules after a fight: the day and fight advance, reputation, rewards and game over,
 * on saves a real run wrote.
 */
class StoryRulesTest {

    static GameHarness harness;
    static SlavePitsGame game;

    @BeforeAll
    static void start() throws Exception {
        harness = GameHarness.start();
        game = harness.game;
    }

    @AfterAll
    static void stop() throws Exception {
        harness.stop();
    }

    /** Load a saved game into slot 1 as the save screen does, with the camp's fighter. */
    static void load(String name) throws Exception {
        HashMap<String, String> save = StoryTest.saved(name, 1);
        // The map is written and read back through PropertiesReader, so game.saveGame holds what
        // the loader produces rather than the map itself.
        PropertiesReader.saveGame(save, 1, game.mail, game.key, game.debugMode);
        game.saveGame = PropertiesReader.loadGame(1, game.mail, game.key, game.debugMode);
        // Done after saveGame is replaced, since the fighter comes from the game whose save was
        // just loaded.
        game.campaignFighter = Story.getDefaultPlayerFighter(game);
    }

    static HashMap<String, String> slot() {
        // Reads storage, not memory, so checks through slot() see only what was actually saved.
        return PropertiesReader.loadGame(1, game.mail, game.key, game.debugMode);
    }

    /** The end-of-fight options of the game over message: whether "try again" is offered. */
    static boolean tryAgainOffered() {
        // Shows the next screen as a side effect and asserts it is the game over message, so any
        // caller must first have lost the fight.
        Story.getNextScreen(game, "fight", "");
        MessageScreen message = (MessageScreen) game.getScreen();
        assertEquals(PropertiesReader.getMessage(game.gameMessages, "game.settings.gameover"), GameHarness.field(message, "message"));
        return ((String) GameHarness.field(message, "option")).contains("restart");
    }

    @Test
    void aWonPitsFightAdvancesTheDayAndSavesWhileALossIsGameOver() throws Exception {
        harness.run(() -> {
            // harness.run takes code that cannot throw checked exceptions, so each scenario wraps
            // them in a RuntimeException.
            try {
                load("pits1");
                Story.advancePlayer(game, 6000, 10000, 0, 250, "zola");
                assertEquals("day", game.saveGame.get("aftermatch"));
                // 50 + 6000 / 100 / 2 = 80 on top of the 86 saved
                assertEquals("166", slot().get("maxreputation"));
                assertEquals("2", slot().get("fight"));
                assertEquals("6000", slot().get("life"));
                assertEquals("250", slot().get("profits"));
                // The achievements store records the beaten opponent's name separately from the
                // save slot.
                assertEquals("1", PropertiesReader.loadAchievements(game.mail, game.key, game.debugMode).get("zola"));
                Story.getNextScreen(game, "fight", "");
                assertInstanceOf(MessageScreen.class, game.getScreen());
                assertEquals(PropertiesReader.getMessage(game.gameMessages, "game.settings.day") + " 3", GameHarness.field(game.getScreen(), "message"));

                load("pits1");
                Story.advancePlayer(game, 0, 10000, 0, 0, "zola");
                // With 0 life the fight is lost; the slot keeps fight 1, so the day does not
                // advance.
                assertEquals("gameover", game.saveGame.get("aftermatch"));
                assertEquals("1", game.saveGame.get("lost"));
                assertEquals("1", slot().get("fight"));
                assertTrue(tryAgainOffered());

                load("pits1");
                // The legendary flag is what removes the restart option from the game over
                // message.
                game.saveGame.put("legendary", "true");
                Story.advancePlayer(game, 0, 10000, 0, 0, "zola");
                assertFalse(tryAgainOffered());

                // the tutorial: a win leads to lore.3 and fight 0, a loss ends the game for good
                load("pits1");
                // Fight -1 is the tutorial; a win moves it to fight 0.
                game.saveGame.put("fight", "-1");
                Story.advancePlayer(game, 100, 10000, 0, 0, "tutorial");
                assertEquals("0", game.saveGame.get("fight"));
                assertEquals("lore.3", game.saveGame.get("aftermatch"));
                game.saveGame.put("fight", "-1");
                Story.advancePlayer(game, 0, 10000, 0, 0, "tutorial");
                assertFalse(tryAgainOffered());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    void reputationIsCappedAndTheLastPitsFightLeadsToTheFirstBossAndTheCaravan() throws Exception {
        harness.run(() -> {
            try {
                load("pits8");
                game.saveGame.put("fight", "3");
                // 880 + 50 + 10000 / 100 / 2 would give 980, so 900 shows the cap.
                game.saveGame.put("maxreputation", "880");
                Story.advancePlayer(game, 10000, 10000, 0, 0, "ayla");
                assertEquals("900", slot().get("maxreputation"));

                load("pits8");
                Story.advancePlayer(game, 5000, 10000, 0, 0, "min");
                assertEquals("lore.5", game.saveGame.get("aftermatch"));
                assertEquals("8", game.saveGame.get("fight"));
                // 716 + 50 + 25, kept on the fighter until the boss is beaten
                assertEquals(791, game.campaignFighter.reputation);
                Story.getNextScreen(game, "fight", "");
                assertEquals("lore.5", ((LoreScreen) game.getScreen()).story);

                // 866 is the 791 held on the fighter plus another 50 + 5000 / 100 / 2.
                Story.advancePlayer(game, 5000, 10000, 0, 0, "boss1");
                assertEquals("lore.6", game.saveGame.get("aftermatch"));
                HashMap<String, String> saved = slot();
                assertEquals("caravan", saved.get("phase"));
                assertEquals("10", saved.get("fight"));
                assertEquals("866", saved.get("maxreputation"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    void theEventChoiceGivesItsRewardAfterAWonFight() throws Exception {
        harness.run(() -> {
            try {
                // "mend your gear": facwor -10 and an upgrade, shown on the reward panel
                load("pits1");
                // The rewards entry holds an event, the chosen option and its faction values;
                // option 2 is the one with the upgrade.
                game.saveGame.put("rewards", "event.pits.alone1;2;facwor:0;facjus:0");
                assertEquals("- " + PropertiesReader.getMessage(game.gameMessages, "journal.reward.upgrad") + "\n", Story.checkRewardText(game, 0.8f, 0));
                Story.advancePlayer(game, 8000, 10000, 0, 0, "zola");
                // Once the fight is won, the event becomes none with option 0, and its faction
                // change and upgrade stay in the entry.
                assertEquals("none;0;facwor:-10;facjus:0;upgrad", slot().get("rewards"));

                // "pray": only the faction moves, nothing to show
                load("pits1");
                game.saveGame.put("rewards", "event.pits.alone1;1;facwor:0;facjus:0");
                assertEquals("", Story.checkRewardText(game, 0.8f, 0));
                Story.advancePlayer(game, 8000, 10000, 0, 0, "zola");
                assertEquals("none;0;facwor:10;facjus:0", slot().get("rewards"));
                // The faction value is read back from the updated rewards entry.
                assertEquals(10, Story.getFactionValue(game, "facwor"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    void skippingTheAssassinsFightShowsTheNextDay() throws Exception {
        harness.run(() -> {
            try {
                // the caravan's fight 15 follows the assassin's offer; its second option skips the fight
                load("caravan15");
                // Index 14 of the comma list is fight 15's event, so the assassin's offer is
                // placed where fight 15 reads it.
                game.saveGame.put("events", StringList.set(StringList.create(game.saveGame.get("events"), ","), 14, "assassin1", ",").toString());
                Story.getNextScreen(game, "event", "2");
                assertEquals("16", slot().get("fight"));
                assertInstanceOf(MessageScreen.class, game.getScreen());
                assertEquals(PropertiesReader.getMessage(game.gameMessages, "game.settings.day") + " 29", GameHarness.field(game.getScreen(), "message"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    void theColiseumHasThreeCullingOpponentsTheFirstDrawnFromTheFirstHouses() throws Exception {
        harness.run(() -> {
            try {
                boolean reordered = false;
                // The draw is random, so it runs 40 times: each draw must keep the rules, and the
                // reorder must show up in at least one of them.
                for (int i = 0; i < 40; i++) {
                    load("caravan15");
                    game.saveGame.put("phase", "coliseum");
                    Story.generateChapter(game);
                    // A limit of -1 keeps trailing empty pieces, so an extra '#' would change the
                    // count that is checked below.
                    String[] culling = game.saveGame.get("culling").split("#", -1);
                    assertEquals(3, culling.length, game.saveGame.get("culling"));
                    assertTrue(List.of("tara", "boris", "scala").contains(culling[0]), culling[0]);
                    assertEquals(3, new HashSet<>(List.of(culling)).size(), game.saveGame.get("culling"));
                    // the second culling opponent comes from houses 4-5 unless the order was changed
                    reordered |= List.of("ayla", "min", "lea").contains(culling[1]);
                }
                assertTrue(reordered);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

}
