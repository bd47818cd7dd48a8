/*
 * Plays the story campaign end to end through the real UI, with one GameHarness and game for the
 * whole class, and each test starting at the main menu. Steps click buttons found by reflected
 * field name, press keys through the input processor, and wait for the next screen. seed writes
 * save slots from property resources so a test can start mid-campaign. play reposts itself on the
 * render thread each frame as a keyboard player and records its moves in the shared used set.
 * Slots, achievements and used carry over between tests, so tests reset what they rely on first.
 */
package com.galdetro.slavepits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.galdetro.slavepits.actor.AnimatedActor;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.game.CombatEngine;
import com.galdetro.slavepits.screen.*;
import com.galdetro.slavepits.util.PropertiesReader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The story campaign, played from Play › Story as a player would.
 */
public class StoryTest {

    /**
     * Shared by every test and started once, so saved slots and achievements persist from one test
     * to the next.
     */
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

    @BeforeEach
    void toMainMenu() throws Exception {
        // Runs before each test, whatever screen the last one stopped on; a fresh MainMenuScreen
        // is built only when another screen is shown.
        harness.run(() -> {
            if (!(game.getScreen() instanceof MainMenuScreen)) game.setScreen(new MainMenuScreen(game));
        });
    }

    @Test
    void newCampaignRefusesAnEmptyNameAndOpensTheLore() throws Exception {
        // Slot 1 is emptied first so its button opens the new game dialog instead of loading a
        // save.
        harness.run(() -> PropertiesReader.deleteGame(1, game.mail, game.key));
        openStory();
        harness.click((Button) GameHarness.field(harness.screen(), "save1Button"));
        Object dialog = harness.screen();
        // Pressed with no name typed: the dialog must stay the current screen.
        harness.click((Button) GameHarness.field(dialog, "newButton"));
        assertSame(dialog, harness.screen());
        harness.type("Spartak");
        // The select box holds shown text, so the hard entry is looked up by its text key rather
        // than given as the stored value.
        harness.run(() -> ((SelectBox<String>) GameHarness.field(dialog, "difficulty")).setSelected(harness.text("game.settings.difficulty.hard")));
        harness.click((Button) GameHarness.field(dialog, "legendary"));
        harness.click((Button) GameHarness.field(dialog, "newButton"));
        assertLore("start.1");
        // The new slot stores every choice as a string: difficulty as its key, legendary as true,
        // the slot number as position, and fight -1 before the tutorial.
        assertEquals("Spartak", game.saveGame.get("name"));
        assertEquals("hard", game.saveGame.get("difficulty"));
        assertEquals("true", game.saveGame.get("legendary"));
        assertEquals("1", game.saveGame.get("position"));
        assertEquals("-1", game.saveGame.get("fight"));
    }

    @Test
    void skipTheTutorialToTheFirstPitsFight() throws Exception {
        newCampaign(2, "Crixus");
        // From the opening lore, Next leads to a message screen and then to lore.1.
        next();
        harness.waitFor(() -> game.getScreen() instanceof MessageScreen, 10);
        next();
        assertLore("lore.1");
        harness.click((Button) GameHarness.field(harness.screen(), "skipButton"));
        // the first press ends the delays, the second the scrolling
        harness.click((Button) GameHarness.field(harness.screen(), "skipButton"));
        // Skipping the tutorial goes through a message and lore.4 straight to the first pits
        // fight, saved as fight 0.
        harness.clickText("game.settings.skiptutorial");
        harness.waitFor(() -> game.getScreen() instanceof MessageScreen, 10);
        next();
        assertLore("lore.4");
        next();
        harness.waitFor(() -> game.getScreen() instanceof CombatScreen, 10);
        assertEquals("0", game.saveGame.get("fight"));
    }

    @Test
    void tutorialFightWonLeadsToChapterOne() throws Exception {
        CombatScreen combat = newCampaignToTheTutorialFight();
        // Set if the tutorial overlay is seen visible at any poll, every 50 ms, while the fight is
        // shown.
        boolean overlay = false;
        playEveryFrame(combat);
        while (harness.screen() == combat) {
            overlay |= harness.call(() -> combat.overlayTutorial.isVisible());
            Thread.sleep(50);
        }
        assertTrue(overlay);
        // A won tutorial goes on to lore.3 with fight still 0, then Next leads to a message
        // screen.
        assertLore("lore.3");
        assertEquals("0", game.saveGame.get("fight"));
        next();
        harness.waitFor(() -> game.getScreen() instanceof MessageScreen, 10);
    }

    @Test
    void aMiddleParryAgainstTheFourthLessonsRightAttackRestartsTheLesson() throws Exception {
        CombatScreen combat = newCampaignToTheTutorialFight();
        // Standard error is captured so an exception that is only printed, not thrown into the
        // test, still fails it; finally restores it even if the wait times out.
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            // lessons 1 to 3 as asked, then W (the middle parry) in the window of lesson 4's first attack
            Runnable[] frame = new Runnable[1];
            // Runs on the render thread: at step check_defense_right_4, once the middle parry cue
            // is visible, W is pressed and the chain ends by not posting itself again; every
            // earlier frame is played normally.
            frame[0] = () -> {
                if (combat.getTutorialStep(false, 0).equals("check_defense_right_4") && combat.upMiddleParry.isVisible()) {
                    Gdx.input.getInputProcessor().keyDown(Input.Keys.W);
                    return;
                }
                play(combat);
                Gdx.app.postRunnable(frame[0]);
            };
            Gdx.app.postRunnable(frame[0]);
            // The fail notice must appear and the step counter stay at 4, so the lesson restarts
            // instead of moving on.
            harness.waitFor(() -> combat.tutorialMasterFail.isVisible(), 120);
            assertEquals(4, combat.currTutorialStep);
        } finally {
            System.setErr(stderr);
        }
        assertFalse(err.toString().contains("Exception"), err.toString());
    }

    @Test
    void usedSlotsLoadWhereTheyWereSavedAndDeleteAfterConfirmation() throws Exception {
        // Three seeded slots at different points: the pits, a caravan event and the coliseum.
        seed(1, "pits1");
        seed(2, "caravan15");
        seed(3, "coliseum20");
        openStory();
        // Slot 1 loads to the camp, slot 2 straight into a caravan event and slot 3 into lore.10.
        harness.click((Button) GameHarness.field(harness.screen(), "save1Button"));
        harness.waitFor(() -> game.getScreen() instanceof PrepSetupScreen, 10);
        toMainMenu();
        openStory();
        harness.click((Button) GameHarness.field(harness.screen(), "save2Button"));
        harness.waitFor(() -> game.getScreen() instanceof LoreScreen, 10);
        assertTrue(((LoreScreen) harness.screen()).story.startsWith("event.caravan."));
        toMainMenu();
        openStory();
        harness.click((Button) GameHarness.field(harness.screen(), "save3Button"));
        assertLore("lore.10");
        toMainMenu();
        openStory();
        Object screen = harness.screen();
        // Deleting asks first: the confirm button is waited for after the slot's delete icon is
        // pressed.
        harness.click((Button) GameHarness.field(screen, "delete1Button"));
        harness.waitFor(() -> ((Button) GameHarness.field(screen, "deleteButton")).isVisible(), 5);
        harness.click((Button) GameHarness.field(screen, "deleteButton"));
        // After deletion the slot button shows the new-game text and the stored slot reads name 0.
        assertEquals(harness.text("common.new"), harness.call(() -> ((TextButton) GameHarness.field(screen, "save1Button")).getText().toString()));
        assertEquals("0", harness.call(() -> PropertiesReader.loadGame(1, game.mail, game.key, game.debugMode)).get("name"));
    }

    @Test
    void campMenusKeepTheirChangesOnTheFighterAndContinueToTheEvent() throws Exception {
        seed(1, "pits8");
        openStory();
        harness.click((Button) GameHarness.field(harness.screen(), "save1Button"));
        harness.waitFor(() -> game.getScreen() instanceof PrepSetupScreen, 10);
        PrepSetupScreen camp = (PrepSetupScreen) harness.screen();

        // Each camp menu is opened by its button style and must return to the same camp object, so
        // its changes land on camp.hostFighter.
        harness.clickStyle("equipmentmenu");
        harness.waitFor(() -> game.getScreen() instanceof EquipmentMenuScreen, 10);
        Object menu = harness.screen();
        harness.click((Actor) GameHarness.field(menu, "charWeapon"));
        // Picks the first item cell whose item id is not dagger, so equipping it must change the
        // weapon.
        harness.click(harness.call(() -> harness.find(a -> a instanceof Stack && !"dagger".equals(((BaseActor) ((Stack) a).getChildren().get(0)).params.get("id")))));
        harness.click((Button) GameHarness.field(menu, "equipItem"));
        harness.click((Button) GameHarness.field(menu, "applyButton"));
        harness.waitFor(() -> game.getScreen() == camp, 10);
        assertNotEquals("dagger", camp.hostFighter.weapon.id);

        harness.clickStyle("talentmenu");
        harness.waitFor(() -> game.getScreen() instanceof TalentsMenuScreen, 10);
        menu = harness.screen();
        // Any talent whose requisites are met; after apply the saved talents entry must no longer
        // be empty.
        harness.click(harness.call(() -> harness.find(a -> a instanceof BaseActor && ((BaseActor) a).params.get("talent") != null && Boolean.TRUE.equals(((BaseActor) a).params.get("hasRequisites")))));
        harness.click((Button) GameHarness.field(menu, "applyButton"));
        harness.waitFor(() -> game.getScreen() == camp, 10);
        assertNotEquals("", game.saveGame.get("talents"));

        buyService(camp, "shard");
        assertTrue(camp.hostFighter.services.contains("shard"));

        // Ticking the AI box makes the host fighter take the camp's AI behavior string.
        harness.click(camp.hostAI);
        assertEquals(camp.hostAIbehavior, camp.hostFighter.behavior);
        harness.clickStyle("aimenu");
        harness.waitFor(() -> game.getScreen() instanceof AIMenuScreen, 10);
        // with the box ticked, the parry share goes from 50 to 70
        harness.type((Actor) GameHarness.field(harness.screen(), "defenseValueSelect"), "70");
        // ok closes the AI menu back to the same camp.
        harness.clickStyle("ok");
        harness.waitFor(() -> game.getScreen() == camp, 10);

        harness.clickStyle("journal");
        harness.waitFor(() -> game.getScreen() instanceof JournalScreen, 10);
        harness.clickText("common.exit");
        harness.waitFor(() -> game.getScreen() == camp, 10);

        harness.click((Button) GameHarness.field(camp, "continueButton"));
        // A warning may show when leaving the camp; Space answers it so the event can open.
        if (harness.call(() -> camp.warningLabel.isVisible())) harness.key(Input.Keys.SPACE);
        harness.waitFor(() -> game.getScreen() instanceof LoreScreen, 10);
        assertTrue(((LoreScreen) harness.screen()).story.startsWith("event.pits."));
        // The fighter handed to the fight keeps the bought service, the edited parry share and the
        // equipped weapon.
        assertTrue(game.campaignFighter.services.contains("shard"));
        // the fight's fighter, with the AI as edited
        assertTrue(game.campaignFighter.behavior.startsWith("parry:70#"), game.campaignFighter.behavior);
        assertNotEquals("dagger", game.campaignFighter.weapon.id);
    }

    @Test
    void freeUpgradesRaisedOrDroppedInTheCampCostNothingAndKeepEachOther() throws Exception {
        HashMap<String, String> save = saved("pits1", 1);
        // "mend your gear" was chosen: both first upgrades are free, a second armor level costs 50
        save.put("rewards", "none;0;facwor:0;facjus:0;upgrad");
        // With 300 profits, the paid second armor level brings the menu to 300 - 50 = 250, and
        // cancelling restores 300.
        save.put("profits", "300");
        harness.run(() -> PropertiesReader.saveGame(save, 1, game.mail, game.key, game.debugMode));
        PrepSetupScreen camp = loadCamp();
        harness.clickStyle("servicesmenu");
        harness.waitFor(() -> game.getScreen() instanceof ServicesMenuScreen, 10);
        ServicesMenuScreen menu = (ServicesMenuScreen) harness.screen();
        harness.click((Actor) GameHarness.field(menu, "upgradearmor"));
        harness.click((Button) GameHarness.field(menu, "buyService"));
        assertEquals(250, menu.profits);
        harness.click((Button) GameHarness.field(menu, "cancelService"));
        assertEquals(300, menu.profits);
        // dropping the free weapon upgrade leaves the armor one
        harness.click((Actor) GameHarness.field(menu, "upgradeweapon"));
        harness.click((Button) GameHarness.field(menu, "cancelService"));
        // After apply only the armor upgrade remains, at level 1, and the free upgrade left the
        // camp's profits at 300.
        harness.click((Button) GameHarness.field(menu, "applyButton"));
        harness.waitFor(() -> game.getScreen() == camp, 10);
        assertEquals(300, camp.profits);
        assertEquals("upgradearmor-1", camp.hostFighter.services);
    }

    @Test
    void eventChoiceByClickAndByDigitKeySetsUpTheNextFight() throws Exception {
        // Two rounds on a freshly seeded slot 1: option 1 chosen by click, option 2 by its digit
        // key.
        for (int option = 1; option <= 2; option++) {
            toMainMenu();
            seed(1, "pits1");
            LoreScreen event = campToEvent();
            if (option == 1) {
                harness.click(event.availableOptions.get(1));
            } else {
                harness.key(Input.Keys.NUM_2);
            }
            harness.waitFor(() -> game.getScreen() instanceof CombatScreen, 10);
            // The second field of the saved rewards entry records the chosen option; both choices
            // lead to a fight against zola.
            assertEquals("" + option, game.saveGame.get("rewards").split(";")[1]);
            assertEquals("zola", ((CombatScreen) harness.screen()).clientFighter.name);
        }
    }

    @Test
    void storyFightEndsWithRewardsTheNextDayOrGameOverAndSavesTheSlot() throws Exception {
        seed(1, "pits1");
        PrepSetupScreen camp = loadCamp();
        // Bought before the event; the fight below must record useItem among the moves used.
        buyService(camp, "shard");
        continueToEvent(camp);
        // mend your gear: an upgrade, shown on the reward panel after a win
        harness.key(Input.Keys.NUM_2);
        harness.waitFor(() -> game.getScreen() instanceof CombatScreen, 10);
        CombatScreen combat = (CombatScreen) harness.screen();
        // used is shared across tests, so it is cleared before this fight's moves are recorded.
        used.clear();
        playEveryFrame(combat);
        // The whole fight is played by playEveryFrame on the render thread within this limit of
        // 400.
        harness.waitFor(() -> game.getScreen() != combat, 400);
        assertTrue(used.containsAll(List.of("attack", "dodge", "useItem")), used.toString());
        // The opponent's achievement is counted both in memory and in the stored achievements.
        assertEquals("1", game.achievements.get("zola"));
        assertEquals("1", harness.call(() -> PropertiesReader.loadAchievements(game.mail, game.key, game.debugMode)).get("zola"));
        HashMap<String, String> slot = harness.call(() -> PropertiesReader.loadGame(1, game.mail, game.key, game.debugMode));
        // The outcome depends on the played fight: a win passes the reward panel, saves fight 2
        // and shows day 3 before the camp; a loss keeps fight 1 and shows game over with try
        // again.
        if (combat.hostFighter.life > 0) {
            assertTrue(used.contains("reward"));
            assertEquals("2", slot.get("fight"));
            String day = harness.text("game.settings.day") + " 3";
            assertNotNull(harness.call(() -> harness.find(a -> a instanceof Label && ((Label) a).getText().toString().equals(day))));
            harness.waitFor(() -> game.getScreen() instanceof PrepSetupScreen, 20);
        } else {
            assertEquals("1", slot.get("fight"));
            assertTrue(harness.call(() -> harness.shows("game.settings.gameover") && harness.shows("common.tryagain")));
        }
    }

    @Test
    void tryAgainAfterAGameOverReloadsTheSlot() throws Exception {
        seed(1, "pits1");
        campToEvent();
        harness.key(Input.Keys.NUM_1);
        harness.waitFor(() -> game.getScreen() instanceof CombatScreen, 10);
        CombatScreen combat = (CombatScreen) harness.screen();
        // a player who only stands there
        waitForTheEnd(combat);
        harness.waitFor(() -> harness.shows("common.tryagain"), 10);
        // The loss is held as aftermatch gameover until try again reloads the slot, which clears
        // it and restores fight 1 and the saved life.
        assertEquals("gameover", game.saveGame.get("aftermatch"));
        harness.clickText("common.tryagain");
        harness.waitFor(() -> game.getScreen() instanceof PrepSetupScreen, 10);
        assertEquals("1", game.saveGame.get("fight"));
        assertEquals("7376", game.saveGame.get("life"));
        assertNull(game.saveGame.get("aftermatch"));
    }

    @Test
    void aFreePlayerIsStoppedAtTheLicenceCheckBeforeTheFirstBoss() throws Exception {
        seed(1, "pits8");
        PrepSetupScreen camp = loadCamp();
        // No bound in the loop header: it ends on reaching the next lore, and the assertion below
        // fails the test on the fourth lost fight.
        for (int tries = 1; ; tries++) {
            // Each camp, including the one shown after try again, gets its AI box ticked.
            harness.click(camp.hostAI);
            LoreScreen event = continueToEvent(camp);
            // An event without options is passed with Space; otherwise option 1 is chosen.
            harness.key(event.availableOptions.isEmpty() ? Input.Keys.SPACE : Input.Keys.NUM_1);
            harness.waitFor(() -> game.getScreen() instanceof CombatScreen, 10);
            // the game's AI plays the player, as ticked in the camp
            waitForTheEnd((CombatScreen) harness.screen());
            harness.waitFor(() -> game.getScreen() instanceof LoreScreen || harness.shows("common.tryagain"), 10);
            if (game.getScreen() instanceof LoreScreen) break;
            // a lost fight: try again, as a player would, a few times
            assertTrue(tries < 4, "the fight was lost four times");
            harness.clickText("common.tryagain");
            harness.waitFor(() -> game.getScreen() instanceof PrepSetupScreen, 10);
            camp = (PrepSetupScreen) harness.screen();
        }
        assertLore("lore.5");
        next();
        // The free-play stop is shown after lore.5, with the slot at fight 8 in the pits phase.
        harness.waitFor(() -> harness.shows("game.settings.endfree"), 10);
        assertEquals("8", game.saveGame.get("fight"));
        assertEquals("pits", game.saveGame.get("phase"));
        harness.clickText("mainmenu.mainmenu");
        harness.waitFor(() -> game.getScreen() instanceof MainMenuScreen, 10);
    }

    @Test
    void theLastChapterEndsWithTheFilmTheCreditsAndTheMainMenu() throws Exception {
        seed(1, "coliseum30");
        openStory();
        harness.click((Button) GameHarness.field(harness.screen(), "save1Button"));
        List<String> seen = new ArrayList<>();
        int tries = 0;
        // A limit of 1,500,000 ms, 25 minutes, for the whole rest of the campaign.
        long end = System.currentTimeMillis() + 1_500_000;
        while (!(harness.screen() instanceof EndScreen) && System.currentTimeMillis() < end) {
            Object screen = harness.screen();
            // Records each visit: a lore's story key or else the screen's class name; a combat
            // visit also adds the opponent's name after it.
            seen.add(screen instanceof LoreScreen ? ((LoreScreen) screen).story : screen.getClass().getSimpleName());
            if (screen instanceof LoreScreen) {
                LoreScreen lore = (LoreScreen) screen;
                // Two presses end the delays and the scrolling so the options or Next become
                // available.
                harness.click(lore.skipButton);
                harness.click(lore.skipButton);
                if (lore.availableOptions.isEmpty()) next(); else harness.key(Input.Keys.NUM_1);
            } else if (screen instanceof PrepSetupScreen) {
                PrepSetupScreen camp = (PrepSetupScreen) screen;
                // Each camp spends the reputation on talents and buys care, which buyService
                // passes over when it is not offered.
                spendReputation(camp);
                buyService(camp, "care");
                harness.click((Button) GameHarness.field(camp, "continueButton"));
                if (harness.call(() -> camp.warningLabel.isVisible())) harness.key(Input.Keys.SPACE);
            } else if (screen instanceof CombatScreen) {
                CombatScreen combat = (CombatScreen) screen;
                seen.add(combat.clientFighter.name);
                // a keyboard player, as in the tutorial fight
                playEveryFrame(combat);
                harness.waitFor(() -> game.getScreen() != combat, 400);
            } else if (screen instanceof MessageScreen && harness.call(() -> harness.shows("common.tryagain"))) {
                // a lost fight: try again, as a player would, a few times
                assertTrue(++tries <= 5, seen.toString());
                harness.clickText("common.tryagain");
            } else if (screen instanceof MessageScreen || screen instanceof ColiseumScreen) {
                // Only screens with a nextButton field set are advanced; otherwise the loop just
                // waits for the screen to change.
                if (GameHarness.field(screen, "nextButton") != null) next();
            }
            // Each round waits for a new screen, so a screen is handled once per visit.
            harness.waitFor(() -> game.getScreen() != screen, 30);
        }
        // the ranking before fight 30; after the last event chapter 4, the camp and the last boss
        assertEquals(List.of("event.coliseum.merc.headven", "PrepSetupScreen", "ColiseumScreen", "CombatScreen"), seen.subList(0, 4));
        // The entry five from the end must be a coliseum event, just before the last four.
        assertTrue(seen.get(seen.size() - 5).startsWith("event.coliseum."), seen.toString());
        assertEquals(List.of("MessageScreen", "PrepSetupScreen", "CombatScreen", "boss3"), seen.subList(seen.size() - 4, seen.size()));
        // boss 3's death opens one EndScreen, which loads its backgrounds once
        assertEquals(1, (int) harness.call(() -> game.manager.getReferenceCount("data/backgrounds/deadShout.png")));
        // The credits follow the EndScreen, and Escape leaves them for the main menu.
        harness.waitFor(() -> game.getScreen() instanceof CreditsScreen, 200);
        harness.key(Input.Keys.ESCAPE);
        harness.waitFor(() -> game.getScreen() instanceof MainMenuScreen, 10);
    }

    // ---- helpers

    /** Wait for the end of the fight, pressing Next for the reward panel and the end button. */
    static void waitForTheEnd(CombatScreen combat) throws Exception {
        // Each poll presses Space while the replay or reward button shows, so the end panels pass
        // without a player; true once another screen is shown, within 400.
        harness.waitFor(() -> {
            if (combat.replayButton.isVisible() || combat.rewardButton.isVisible()) Gdx.input.getInputProcessor().keyDown(Input.Keys.SPACE);
            return game.getScreen() != combat;
        }, 400);
    }

    /** In the camp's Services menu, buy a service where it is offered (care only to a hurt fighter). */
    static void buyService(PrepSetupScreen camp, String service) throws Exception {
        harness.clickStyle("servicesmenu");
        harness.waitFor(() -> game.getScreen() instanceof ServicesMenuScreen, 10);
        Object menu = harness.screen();
        // The service icon is read from the menu field of the same name; a null field means it is
        // not offered, and the menu is applied unchanged.
        Actor icon = (Actor) GameHarness.field(menu, service);
        if (icon != null) {
            harness.click(icon);
            harness.click((Button) GameHarness.field(menu, "buyService"));
        }
        harness.click((Button) GameHarness.field(menu, "applyButton"));
        harness.waitFor(() -> game.getScreen() == camp, 10);
    }

    /** In the camp's Talents menu, buy every talent the reputation pays for. */
    static void spendReputation(PrepSetupScreen camp) throws Exception {
        harness.clickStyle("talentmenu");
        harness.waitFor(() -> game.getScreen() instanceof TalentsMenuScreen, 10);
        Object menu = harness.screen();
        // Talent ids already clicked; excluding them ends the loop even if a clicked talent still
        // reports its requisites met.
        Set<Object> clicked = new HashSet<>();
        for (Actor talent; (talent = harness.call(() -> harness.find(a -> a instanceof BaseActor && !clicked.contains(((BaseActor) a).params.get("talent")) && Boolean.TRUE.equals(((BaseActor) a).params.get("hasRequisites"))))) != null; ) {
            clicked.add(((BaseActor) talent).params.get("talent"));
            harness.click(talent);
        }
        harness.click((Button) GameHarness.field(menu, "applyButton"));
        harness.waitFor(() -> game.getScreen() == camp, 10);
    }

    /** Load slot 1 into the camp. */
    static PrepSetupScreen loadCamp() throws Exception {
        openStory();
        harness.click((Button) GameHarness.field(harness.screen(), "save1Button"));
        harness.waitFor(() -> game.getScreen() instanceof PrepSetupScreen, 10);
        return (PrepSetupScreen) harness.screen();
    }

    /** Load slot 1 into the camp and continue to the event, its options shown. */
    static LoreScreen campToEvent() throws Exception {
        return continueToEvent(loadCamp());
    }

    /** Continue from the camp to the event, its options shown. */
    static LoreScreen continueToEvent(PrepSetupScreen camp) throws Exception {
        harness.click((Button) GameHarness.field(camp, "continueButton"));
        // The warning that can appear on leaving the camp is answered with Space.
        if (harness.call(() -> camp.warningLabel.isVisible())) harness.key(Input.Keys.SPACE);
        harness.waitFor(() -> game.getScreen() instanceof LoreScreen, 10);
        LoreScreen event = (LoreScreen) harness.screen();
        // The first press ends the delays, the second the scrolling, so the options are shown.
        harness.click(event.skipButton);
        harness.click(event.skipButton);
        return event;
    }

    /** Write a slot with the contents a real run saved (test resource NAME.properties). */
    static void seed(int slot, String name) throws Exception {
        HashMap<String, String> save = saved(name, slot);
        harness.run(() -> PropertiesReader.saveGame(save, slot, game.mail, game.key, game.debugMode));
    }

    /** The contents a real run saved (test resource NAME.properties), for this slot. */
    public static HashMap<String, String> saved(String name, int slot) throws IOException {
        Properties saved = new Properties();
        // The path is relative to this class's package; a missing resource gives a null stream,
        // and Properties.load throws a NullPointerException on it.
        try (InputStream in = StoryTest.class.getResourceAsStream(name + ".properties")) {
            saved.load(in);
        }
        HashMap<String, String> save = new HashMap<>();
        for (String key : saved.stringPropertyNames()) save.put(key, saved.getProperty(key));
        // position is overwritten with the target slot, so one resource can seed any slot:
        // saved("pits1", 2) gives position 2.
        save.put("position", "" + slot);
        return save;
    }

    /** The moves and panels the player used in the last fight. */
    static final Set<String> used = ConcurrentHashMap.newKeySet();

    /** Play the fight on every frame of the render thread while it is shown. */
    static void playEveryFrame(CombatScreen combat) {
        Runnable[] frame = new Runnable[1];
        // Reposts itself after each play, so at most one key is pressed per frame; the chain stops
        // on the first frame the combat screen is no longer shown.
        frame[0] = () -> {
            if (game.getScreen() != combat) return;
            play(combat);
            Gdx.app.postRunnable(frame[0]);
        };
        Gdx.app.postRunnable(frame[0]);
    }

    /**
    * One look at the combat screen, as a keyboard player: Next on the tutorial pages and the
    * reward panel, then the move the tutorial asks for (or any attack and parry in a normal
    * fight), pressed in the middle of its window; surge when full.
    */
    static void play(CombatScreen c) {
        InputProcessor input = Gdx.input.getInputProcessor();
        // Panels come first: Next on tutorial pages, the reward panel or the replay button each
        // take Space, and the reward panel is recorded.
        if ((c.nextButton != null && c.nextButton.isVisible()) || c.rewardButton.isVisible() || (c.replayButton != null && c.replayButton.isVisible())) {
            if (c.rewardButton.isVisible()) used.add("reward");
            input.keyDown(Input.Keys.SPACE);
            return;
        }
        // Surge only when the host's surge meter is exactly 10000.
        if (c.surge.isVisible() && c.hostFighter.surge == 10000) {
            used.add("surge");
            input.keyDown(Input.Keys.R);
            return;
        }
        // The item is pressed only while useItem is not yet in used, so once per recorded run, and
        // never while the private hostWait flag is set.
        if (c.useItem != null && c.useItem.isVisible() && c.hostFighter.itemUses > 0 && !used.contains("useItem") && !(boolean) GameHarness.field(c, "hostWait")) {
            used.add("useItem");
            input.keyDown(Input.Keys.F);
            return;
        }
        // Tutorial opponents are driven by the current step name; any other fight uses the step
        // play.
        String step = c.clientFighter.name.contains("tutorial") ? c.getTutorialStep(false, 0) : "play";
        // Split on underscores: check_defense_right_4 gives check, defense, right and 4.
        String[] move = step.split("_");
        // Each row holds a move type, a side, the on-screen cue actor and its key; rows are tried
        // in order, attacks first.
        Object[][] keys = {
            {"attack", "middle", c.upMiddleAttack, Input.Keys.W}, {"attack", "left", c.centerLeftAttack, Input.Keys.A}, {"attack", "right", c.centerRightAttack, Input.Keys.D},
            {"parry", "middle", c.upMiddleParry, Input.Keys.W}, {"parry", "left", c.centerLeftParry, Input.Keys.A}, {"parry", "right", c.centerRightParry, Input.Keys.D},
            {"dodge", "left", c.downLeft, Input.Keys.Z}, {"dodge", "right", c.downRight, Input.Keys.C}};
        for (Object[] key : keys) {
            AnimatedActor actor = (AnimatedActor) key[2];
            boolean wanted;
            if (move[0].equals("check")) {
                // A good prefix is dropped, so goodX is matched as X. For check_defense_right_4
                // the type defense matches no attack or parry row, but the dodge right row (C) is
                // wanted; a middle side allows both dodges.
                String type = move[1].replace("good", "");
                // An attack step accepts any attack row, while a parry step also needs the side to
                // match.
                wanted = type.equals(key[0]) && (type.equals("attack") || move[2].equals(key[1]))
                        || type.equals("defense") && key[0].equals("dodge") && (move[2].equals(key[1]) || move[2].equals("middle"));
            } else {
                // In a normal fight every attack row is wanted, plus dodges on the side of the
                // current combat direction (both for middle), except at step end; parries are
                // never chosen here.
                String side = CombatEngine.combatState.direction;
                wanted = key[0].equals("attack") || !move[0].equals("end") && key[0].equals("dodge") && (side.equals(key[1]) || side.equals("middle"));
            }
            // Pressed from 35% into the cue's visible window: with delayTime 0.2 and visibleTime
            // 1.0, once elapsedTime reaches 0.55; a row with visibleTime 0 is skipped.
            if (wanted && actor.isVisible() && actor.visibleTime > 0 && (actor.elapsedTime - actor.delayTime) / actor.visibleTime >= 0.35f) {
                used.add((String) key[0]);
                input.keyDown((Integer) key[3]);
                return;
            }
        }
    }

    /** A new campaign in slot 3, Next through the opening and its lore to the tutorial fight. */
    static CombatScreen newCampaignToTheTutorialFight() throws Exception {
        // Slot 3 is deleted and started afresh on each call.
        newCampaign(3, "Varro");
        next();
        harness.waitFor(() -> game.getScreen() instanceof MessageScreen, 10);
        next();
        assertLore("lore.1");
        // one press of skip ends the wait and the whole scroll of the text
        LoreScreen lore = (LoreScreen) harness.screen();
        harness.click(lore.skipButton);
        // Waits up to 2 for the story pane to finish its actions after the single skip press.
        harness.waitFor(() -> !lore.storyPane.hasActions(), 2);
        next();
        assertLore("lore.2");
        next();
        harness.waitFor(() -> game.getScreen() instanceof CombatScreen, 10);
        CombatScreen combat = (CombatScreen) harness.screen();
        return combat;
    }

    /** Play › Story: the save game screen. */
    static void openStory() throws Exception {
        // Story sits two menu levels below Play.
        harness.waitFor(() -> game.getScreen() instanceof MainMenuScreen, 10);
        harness.menu("mainmenu.play", "mainmenu.story");
        harness.waitFor(() -> game.getScreen() instanceof SaveGameScreen, 10);
    }

    /** A new normal campaign in an empty slot, at the opening lore. */
    static void newCampaign(int slot, String name) throws Exception {
        // The slot is deleted first so its button opens the new game dialog; difficulty and
        // legendary are left as the dialog shows them.
        harness.run(() -> PropertiesReader.deleteGame(slot, game.mail, game.key));
        openStory();
        harness.click((Button) GameHarness.field(harness.screen(), "save" + slot + "Button"));
        harness.type(name);
        harness.click((Button) GameHarness.field(harness.screen(), "newButton"));
        assertLore("start.1");
    }

    static void assertLore(String story) throws Exception {
        // Matches the exact story key, so a LoreScreen with another key keeps the wait going until
        // its limit.
        harness.waitFor(() -> game.getScreen() instanceof LoreScreen && ((LoreScreen) game.getScreen()).story.equals(story), 10);
    }

    /** Wait for the Next button of the current screen and press the Next key. */
    static void next() throws Exception {
        // Captured before the key press so the last wait can tell when the screen is replaced;
        // this lets callers chain next() calls across screens.
        Object screen = harness.screen();
        harness.waitFor(() -> ((Button) GameHarness.field(screen, "nextButton")).isVisible(), 20);
        harness.key(Input.Keys.SPACE);
        harness.waitFor(() -> game.getScreen() != screen, 10);
    }

}
