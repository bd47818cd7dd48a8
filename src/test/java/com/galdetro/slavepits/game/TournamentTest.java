/*
 * Drives the tournament game mode end to end through a shared running game, as a free player
 * would. The job tests write slot 4 from the text fixtures, reach it through the main menu, then
 * press keys and click actors, asserting on screens and on the slot read back from disk. The rule
 * tests run on the game thread inside harness.run and call Tournament directly on an in-memory
 * save built by load. One harness and game serve every test; the @BeforeEach reset brings back the
 * main menu and deletes slot 4, so each test starts with no run. The fixtures build on each other
 * by concatenation, and because Properties.load lets a later key replace an earlier one, each
 * appended block overrides the lines it repeats.
 */
package com.galdetro.slavepits.game;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.galdetro.slavepits.GameHarness;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.SelectBoxFontScaling;
import com.galdetro.slavepits.screen.AIMenuScreen;
import com.galdetro.slavepits.screen.CombatScreen;
import com.galdetro.slavepits.screen.EquipmentMenuScreen;
import com.galdetro.slavepits.screen.GameMenuScreen;
import com.galdetro.slavepits.screen.JournalScreen;
import com.galdetro.slavepits.screen.MainMenuScreen;
import com.galdetro.slavepits.screen.MessageScreen;
import com.galdetro.slavepits.screen.ServicesMenuScreen;
import com.galdetro.slavepits.screen.SmithMenuScreen;
import com.galdetro.slavepits.screen.TalentsMenuScreen;
import com.galdetro.slavepits.screen.TournamentEventScreen;
import com.galdetro.slavepits.screen.TournamentGameScreen;
import com.galdetro.slavepits.screen.TournamentSetupScreen;
import com.galdetro.slavepits.screen.TrainerMenuScreen;
import com.galdetro.slavepits.util.PropertiesReader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The tournament (Play › Tournament) as a free player plays it, and the parts behind the licence
 * check from a slot 4 as the game saved it.
 */
class TournamentTest {

    /** Slot 4 as the game saved it at the first event of the fifth day (a trainer), in a free run. */
    static final String DAY5_EVENT = """
            name=1
            position=4
            difficulty=normal
            phase=pits
            step=event
            fight=4
            eventStep=1
            events=master,rest,patron,rest,patron,gamble,trainer
            opponents=trent,emma,boris,diego
            rewards=trainer;1;net:1
            profits=208
            search=dealer:2
            quests=
            lostDays=0
            randomNumber=15
            aftermatch=day
            reputation=200
            talents=1:1,2:1
            behavior=
            fighter=p00,1,1,2,1,1,,D9A066FF,7A5230FF,5E5E5EFF,1.0,1:0.5,,soldier;7492;10000;10000;10000;dagger,wood;dagger,wood;e;e;e;1:1,2:1;26:1;e;
            """;

    /** The same run in camp after the events of that day, before the fight with Adam. */
    static final String DAY5_CAMP = DAY5_EVENT + """
            step=fight
            eventStep=2
            events=master,rest,patron,rest,patron,gamble,trainer,gamble
            opponents=trent,emma,boris,diego,adam
            rewards=gamble;2;net:1
            """;

    /** The same run in camp before its seventh fight, the last before the licence check. */
    static final String DAY7_CAMP = DAY5_CAMP + """
            fight=6
            events=master,rest,patron,rest,patron,gamble,trainer,gamble,trainer,rest,smith,gamble
            opponents=trent,emma,boris,diego,adam,zola,scala
            rewards=gamble;1;net:2;whip:1;shield:0;hammer:0;bracers:0;mace:0;cuirass:0;axe:0;hatchet:0;sword:0;spear:0;helmet:1;longsword:0
            profits=280
            search=smith
            randomNumber=37
            fighter=p00,1,1,2,1,1,,D9A066FF,7A5230FF,5E5E5EFF,1.0,1:0.5,,soldier;7121;10000;10000;10000;dagger,wood;dagger,wood;e;e;e;1:1,2:1;26:1;e;
            """;

    /** A warrior as a run begun with him saves him (the character a finished soldier run unlocks). */
    static final String WARRIOR = "p04,2,1,1,1,1,,C68642FF,6B6B6BFF,5E5E5EFF,1.0,1:0.3,,warrior;11000;11000;10000;9000;dagger,wood;e;e;helmet,wood;e;1:2;3:2;e;\n";

    /**
    * Slot 4 as the game saved it in camp before the final fight (fight 21, boss phase), where the
    * camp drew the old pit master (tournamentboss1).
    */
    static final String BEFORE_FINAL = DAY5_CAMP + """
            phase=boss
            fight=21
            events=master,rest,patron,rest,patron,gamble,trainer,gamble,dealer,gamble,trainer,rest,chapter,gamble,patron,rest,master,gamble,smith,rest,dealer,rest,patron,gamble,trainer,rest,master,rest,chapter,gamble,smith,rest,patron,gamble,dealer,rest,master,gamble,patron,rest
            opponents=trent,emma,boris,diego,adam,zola,min,tara,lea,onur,trent,ponte,roe,fenris,boris,ayla,lea,luntian,blaire,sarah,rishi,tournamentboss1,tournamentboss1
            rewards=rest;1;sword:1;shield:1;cuirass:1;helmet:1;bracers:1
            profits=640
            aftermatch=boss
            reputation=1800
            talents=1:3,2:3,3:3,10:-1,25:-1,18:-1
            fighter=p00,1,1,2,1,1,,D9A066FF,7A5230FF,5E5E5EFF,1.0,1:0.5,,soldier;8000;10000;10000;10000;sword,wood;shield,wood;cuirass,wood;helmet,wood;bracers,wood;1:3,2:3,3:3,10:-1,25:-1,18:-1;26:1;e;
            """;

    static GameHarness harness;
    static SlavePitsGame game;

    @BeforeAll
    static void start() throws Exception {
        // game is taken from the harness so the rule tests can call Tournament and
        // PropertiesReader on the same instance the UI tests drive.
        harness = GameHarness.start();
        game = harness.game;
    }

    @AfterAll
    static void stop() throws Exception {
        // Stops the single harness once, after the last test of the class.
        harness.stop();
    }

    @BeforeEach
    void mainMenu() throws Exception {
        // A new MainMenuScreen is set only when the current screen is not one or is not at
        // selection level 1. The instanceof test comes first, so the selectionLevel field is read
        // only from a main menu.
        if (!(harness.screen() instanceof MainMenuScreen) || (int) GameHarness.field(harness.screen(), "selectionLevel") != 1) harness.run(() -> game.setScreen(new MainMenuScreen(game)));
        // Deleting slot 4 before every test leaves Continue blank until a test writes the slot
        // with saveSlot, and keeps a run from one test out of the next.
        harness.run(() -> PropertiesReader.deleteGame(4, game.mail, game.key));
    }

    //##########################################################################
    // JOBS

    @Test
    void newRunStartsWithTheSoldierAtTheFirstEventAndWritesSlot4() throws Exception {
        openTournamentMenu();
        menu("mainmenu.new", 0);
        // Level 0 in menu only waits to leave the main menu, so this extra wait is needed for the
        // character selection itself.
        harness.waitFor(() -> harness.screen() instanceof TournamentGameScreen, 20);
        TournamentGameScreen select = (TournamentGameScreen) harness.screen();
        assertEquals(List.of("soldier", "warrior", "bandit", "slave", "veteran"), select.charactersNames);
        // The click must leave the fighter unchanged; the assertion's message gives the rule.
        harness.click((Actor) GameHarness.field(select, "nextCharacter"));
        assertEquals("soldier", select.fighter.name, "a free player keeps the first character");
        // pick also asserts that the box holds the localized label, so a missing difficulty entry
        // fails here rather than later.
        pick(select.difficulty, harness.text("game.settings.difficulty.hard"));
        harness.click((Actor) GameHarness.field(select, "continueButton"));
        harness.waitFor(() -> harness.screen() instanceof TournamentEventScreen, 20);
        // The story field holds a text key, not the shown text, so every story assertion compares
        // keys.
        assertEquals("tournament.character.soldier.chapter1", GameHarness.field(harness.screen(), "story"));
        HashMap<String, String> slot = slot();
        assertEquals("hard", slot.get("difficulty"));
        assertEquals("0", slot.get("fight"));
        assertEquals("pits", slot.get("phase"));
        // A new run's saved stock starts as none;0 followed by sword:1 and cuirass:1, with 100
        // profits.
        assertEquals("none;0;sword:1;cuirass:1", slot.get("rewards"));
        assertEquals("100", slot.get("profits"));
        assertTrue(slot.get("fighter").startsWith("p00,"), slot.get("fighter"));
        // From an event screen, Escape goes straight back to the main menu; from a camp it opens
        // the game menu instead (see quitToMainMenu).
        harness.key(Input.Keys.ESCAPE);
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
    }

    @Test
    void continueIsBlankWithoutARunAndResumesSlot4AtItsEventOrCamp() throws Exception {
        openTournamentMenu();
        // Index 1 of listButtons is the Continue entry of the tournament menu; with slot 4 deleted
        // its label is empty.
        TextButton blank = menuButton(1);
        assertEquals("", blank.getText().toString());
        harness.click(blank);
        // Waiting for menuBlocked to run down and then finding the main menu still on screen shows
        // that the blank button did nothing.
        harness.waitFor(() -> (float) GameHarness.field(harness.screen(), "menuBlocked") <= 0, 10);
        assertInstanceOf(MainMenuScreen.class, harness.screen());

        // openTournamentMenu clicks Play, so the menu is first brought back to its top level
        // before the next pass.
        menu("mainmenu.mainmenu", 1);
        // DAY5_EVENT has step=event and eventStep=1, so Continue opens the event screen on the
        // last entry of events, trainer.
        saveSlot(DAY5_EVENT);
        openTournamentMenu();
        menu("mainmenu.continue", 0);
        harness.waitFor(() -> harness.screen() instanceof TournamentEventScreen, 20);
        assertEquals("tournament.event.trainer", GameHarness.field(harness.screen(), "story"));
        assertEquals("master,rest,patron,rest,patron,gamble,trainer", slot().get("events"), "the saved event is shown, not drawn again");
        harness.key(Input.Keys.ESCAPE);
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);

        // DAY5_CAMP overrides step to fight, so Continue opens the camp, whose next name is the
        // last entry of opponents.
        saveSlot(DAY5_CAMP);
        openTournamentMenu();
        menu("mainmenu.continue", 0);
        harness.waitFor(() -> harness.screen() instanceof TournamentSetupScreen, 20);
        assertEquals("Adam", ((TournamentSetupScreen) harness.screen()).nextName.getText().toString());
        // The camp answers Escape with the game menu, so the two-step quit is used here.
        quitToMainMenu();
    }

    @Test
    void campOpensItsMenusChargesTheSearchAndStartsTheFight() throws Exception {
        saveSlot(DAY5_CAMP);
        continueRun();
        TournamentSetupScreen camp = (TournamentSetupScreen) harness.screen();
        // The label shows the saved profits=208 unchanged on entry.
        assertEquals("208", camp.profitsLabel.getText().toString());
        // openAndClose compares identity, so each menu must return to this same camp object rather
        // than build a new one.
        openAndClose("equipmentmenu", EquipmentMenuScreen.class, "cancel");
        openAndClose("servicesmenu", ServicesMenuScreen.class, "cancel");
        openAndClose("aimenu", AIMenuScreen.class, "cancel");
        harness.clickStyle("talentmenu");
        harness.waitFor(() -> harness.screen() instanceof TalentsMenuScreen, 10);
        // No actor may carry the skin's "ok" button style while the talents are opened from camp.
        assertNull(harness.call(() -> harness.find(a -> a instanceof Button && ((Button) a).getStyle() == game.uiSkin.get("ok", Button.ButtonStyle.class))), "the talents are only viewed in camp");
        harness.clickStyle("cancel");
        // Identity again: the camp instance survives the trip through the talents and journal
        // screens.
        harness.waitFor(() -> harness.screen() == camp, 10);
        harness.clickStyle("journal");
        harness.waitFor(() -> harness.screen() instanceof JournalScreen, 10);
        harness.clickText("common.exit");
        harness.waitFor(() -> harness.screen() == camp, 10);

        // Worked numbers: 208 becomes 188 with the smith search and 198 with any. Each search is
        // charged against the camp's starting 208 at its own price (20, then 10), and a new choice
        // replaces the earlier charge instead of adding to it.
        pick(camp.store, harness.text("tournament.search.smith"));
        assertEquals("188", camp.profitsLabel.getText().toString());
        pick(camp.store, harness.text("tournament.search.any"));
        assertEquals("198", camp.profitsLabel.getText().toString());
        // With the host AI unchecked, the slot read during combat already holds the chosen search,
        // the charged 198 and delete=true.
        fight(false);
        HashMap<String, String> slot = slot();
        assertEquals("any", slot.get("search"));
        assertEquals("198", slot.get("profits"));
        assertEquals("true", slot.get("delete"));
        // The client fighter is the next saved opponent.
        assertEquals("adam", ((CombatScreen) harness.screen()).clientFighter.name);
        quitToMainMenu();
    }

    @Test
    void eventOptionsByDigitAndClickLeadToTheRewardThenToTheCamp() throws Exception {
        saveSlot(DAY5_EVENT);
        continueRun();
        // NUM_2 takes the trainer event's second option. The screen stays a TournamentEventScreen,
        // so the wait is on the story key changing.
        harness.key(Input.Keys.NUM_2);
        harness.waitFor(() -> !"tournament.event.trainer".equals(GameHarness.field(harness.screen(), "story")), 10);
        String second = (String) GameHarness.field(harness.screen(), "story");
        // The event drawn at step 2 is random, but only rest or gamble may come up (see the draw
        // test below).
        assertTrue(second.equals("tournament.event.rest") || second.equals("tournament.event.gamble"), second);
        assertEquals("2", slot().get("eventStep"));
        TournamentEventScreen event = (TournamentEventScreen) harness.screen();
        // Clicking the second option shows the reward button and a label that begins with the
        // localized reward word and a colon.
        harness.click(event.availableOptions.get(1));
        assertTrue(event.rewardButton.isVisible());
        assertTrue(event.rewardLabel.getText().toString().startsWith(harness.text("common.reward") + ":"), event.rewardLabel.getText().toString());
        // Space takes the reward and moves on; the saved step is then fight and the camp shows.
        harness.key(Input.Keys.SPACE);
        harness.waitFor(() -> harness.screen() instanceof TournamentSetupScreen, 10);
        assertEquals("fight", slot().get("step"));
        quitToMainMenu();
    }

    @Test
    void shopsTradeProfitsForStockAndFighter() throws Exception {
        // Worked numbers: the shard costs 15, so 208 becomes 193, and the bought item is added to
        // the saved stock as ;shard:1.
        shop("dealer", "", () -> {
            ServicesMenuScreen dealer = (ServicesMenuScreen) harness.screen();
            harness.click(dealer.shard);
            harness.click(dealer.buyService);
            assertEquals(208 - 15, dealer.profits);
        });
        HashMap<String, String> slot = slot();
        assertEquals("193", slot.get("profits"));
        assertTrue(slot.get("rewards").contains(";shard:1"), slot.get("rewards"));

        shop("smith", "", () -> {
            SmithMenuScreen smith = (SmithMenuScreen) harness.screen();
            // param finds the helmet's actor by its params map rather than by text.
            harness.click(param("id", "helmet"));
            harness.click(smith.addItem);
            // The helmet costs 50: 208 becomes 158 on screen and in the slot.
            assertEquals(208 - 50, smith.profits);
        });
        slot = slot();
        assertEquals("158", slot.get("profits"));
        assertTrue(slot.get("rewards").contains(";helmet:1"), slot.get("rewards"));

        // The master's rewards line comes after the one shop writes, so it replaces it.
        shop("master", "rewards=master;1;net:1;legkil:25\n", () -> {
            TalentsMenuScreen master = (TalentsMenuScreen) harness.screen();
            int before = master.profits;
            int reputation = master.fighter.reputation;
            // a talent bought at the discount and dropped again gives back what it cost
            harness.click(param("talent", "10"));
            harness.click(param("talent", "10"));
            assertEquals(before, master.profits);
            assertEquals(reputation, master.fighter.reputation);
            // Talent 3:1 costs 75 here.
            harness.click(param("talent", "3:1"));
            assertEquals(before - 75, master.profits);
        });
        // The pattern finds 3:1 in the saved fighter either right after a semicolon and followed
        // by a comma, or after a comma and followed by a comma or semicolon.
        assertTrue(slot().get("fighter").matches(".*;(3:1,|.*,3:1[,;]).*"), slot().get("fighter"));

        // The fighter line after DAY5_EVENT's replaces the soldier with the warrior fixture.
        shop("trainer", "fighter=" + WARRIOR, () -> {
            TrainerMenuScreen trainer = (TrainerMenuScreen) harness.screen();
            int before = trainer.profits;
            harness.click(trainer.buyBalance);
            assertEquals(before - 50, trainer.profits);
        });
        // One purchase turns the 9000 that follows 11000;10000 in the warrior fixture into 9500,
        // so one step is worth 500.
        assertTrue(slot().get("fighter").contains(";11000;10000;9500;"), slot().get("fighter"));
    }

    @Test
    void aLostFightEndsTheRun() throws Exception {
        saveSlot(DAY5_CAMP);
        continueRun();
        // With the host AI off, this test expects the host side to lose; the 600 wait gives the
        // fight time to end.
        fight(false);
        CombatScreen combat = (CombatScreen) harness.screen();
        harness.waitFor(() -> combat.end, 600);
        assertTrue(combat.hostFighter.life <= 0);
        leaveArena();
        harness.waitFor(() -> harness.screen() instanceof MessageScreen, 20);
        // A lost fight ends on the game-over message and not on the camp.
        assertEquals(harness.text("game.settings.gameover"), GameHarness.field(harness.screen(), "message"));
        harness.clickText("mainmenu.mainmenu");
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
        openTournamentMenu();
        assertEquals("", menuButton(1).getText().toString(), "no run to continue");
        // After the game over, the slot's name is 0 where DAY5 saved 1, and Continue is blank.
        assertEquals("0", slot().get("name"));
        menu("mainmenu.mainmenu", 1);
    }

    @Test
    void aFreePlayersRunStopsAfterTheSeventhFight() throws Exception {
        // DAY7_CAMP has fight=6, so this is the seventh fight; the AI is turned on to win it.
        saveSlot(DAY7_CAMP);
        continueRun();
        fight(true);
        CombatScreen combat = (CombatScreen) harness.screen();
        harness.waitFor(() -> combat.end, 600);
        assertTrue(combat.hostFighter.life > 0, "the seventh fight was lost");
        // The reward is shown only after the end, so the test waits for its button before leaving.
        harness.waitFor(() -> combat.rewardButton.isVisible(), 10);
        leaveArena();
        harness.waitFor(() -> harness.screen() instanceof MessageScreen, 20);
        assertEquals(harness.text("game.settings.endfree"), GameHarness.field(harness.screen(), "message"));
        HashMap<String, String> slot = slot();
        // Worked numbers: fight goes from 6 to 7 and the phase stays pits. aftermatch becomes
        // endfree, and profits above the fixture's 280 show that the reward was paid.
        assertEquals("7", slot.get("fight"));
        assertEquals("pits", slot.get("phase"));
        assertEquals("endfree", slot.get("aftermatch"));
        assertTrue(Integer.parseInt(slot.get("profits")) > 280, "the reward was paid: " + slot.get("profits"));
        // The achievement is kept under the beaten opponent's name, the last entry of opponents.
        assertEquals("1", game.achievements.get("scala"));
        harness.clickText("mainmenu.mainmenu");
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
        openTournamentMenu();
        assertEquals("", menuButton(1).getText().toString(), "no run to continue past the stop");
        menu("mainmenu.mainmenu", 1);
    }

    @Test
    void winningTheFinalFightEndsTheRunAndUnlocksTheWarrior() throws Exception {
        // BEFORE_FINAL is in the boss phase at fight 21, with the pit master as the last opponent.
        saveSlot(BEFORE_FINAL);
        continueRun();
        // The pit master's trap fails dodges, so the player sets the AI to parry only.
        harness.clickStyle("aimenu");
        harness.waitFor(() -> harness.screen() instanceof AIMenuScreen, 10);
        // Typing 100 into the defence selector is stored as a behaviour string that begins
        // parry:100#.
        harness.type((Actor) GameHarness.field(harness.screen(), "defenseValueSelect"), "100");
        harness.clickStyle("ok");
        harness.waitFor(() -> harness.screen() instanceof TournamentSetupScreen, 10);
        assertTrue(((TournamentSetupScreen) harness.screen()).hostAIbehavior.startsWith("parry:100#"));
        fight(true);
        CombatScreen combat = (CombatScreen) harness.screen();
        harness.waitFor(() -> combat.end, 600);
        // The saved opponent tournamentboss1 appears in combat under the name boss1.
        assertEquals("boss1", combat.clientFighter.name);
        assertTrue(combat.hostFighter.life > 0, "the final fight was lost");
        leaveArena();
        harness.waitFor(() -> harness.screen() instanceof TournamentEventScreen, 20);
        assertEquals("tournament.character.soldier.end", GameHarness.field(harness.screen(), "story"));
        Actor next = (Actor) GameHarness.field(harness.screen(), "nextButton");
        // The next button shows only after a delay, so the test waits for it to become visible
        // before clicking.
        harness.waitFor(next::isVisible, 10);
        harness.click(next);
        harness.waitFor(() -> harness.screen() instanceof MessageScreen, 10);
        assertEquals(harness.text("game.settings.endfree"), GameHarness.field(harness.screen(), "message"));
        // The achievements are read back from disk, not from game.achievements, so the unlock must
        // have been saved.
        assertEquals("unlocked", PropertiesReader.loadAchievements(game.mail, game.key, game.debugMode).get("tournament.warrior"));
        assertEquals("true", slot().get("delete"));
        harness.clickText("mainmenu.mainmenu");
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
    }

    //##########################################################################
    // RULES

    @Test
    void eventsAreDrawnByStepAndSearchAndASavedOneIsShownAgain() throws Exception {
        // Runs on the game thread; every call inside touches the game's state directly.
        harness.run(() -> {
            load(DAY5_CAMP);
            // Seeding MathUtils.random fixes the sequence the following draws use.
            MathUtils.random.setSeed(8);
            HashMap<String, Integer> first = draws("1", "none");
            HashMap<String, Integer> second = draws("2", "none");
            // The same step as the first batch, but with a dealer search saved.
            HashMap<String, Integer> dealer = draws("1", "dealer:2");
            assertTrue(Set.of("dealer", "smith", "master", "trainer", "patron").containsAll(first.keySet()), first.toString());
            assertTrue(Set.of("rest", "gamble").containsAll(second.keySet()), second.toString());
            // Out of 20 draws, the dealer search must yield more than four dealers above the plain
            // batch.
            assertTrue(dealer.getOrDefault("dealer", 0) > first.getOrDefault("dealer", 0) + 4, "a search for a dealer finds one more often: " + first + " " + dealer);
            // Worked case: draws at step 1 start from six entries and get a seventh. Given seven
            // entries at step 1, getNextEvent instead shows the seventh again and leaves the list
            // as it is.
            game.saveGame.put("events", "master,rest,patron,rest,patron,gamble,trainer");
            game.saveGame.put("eventStep", "1");
            Tournament.getNextEvent(game);
            assertEquals("master,rest,patron,rest,patron,gamble,trainer", game.saveGame.get("events"));
            assertEquals("tournament.event.trainer", GameHarness.field(game.getScreen(), "story"));
        });
    }

    @Test
    void fightsAndEventsPayTheirRewards() throws Exception {
        harness.run(() -> {
            load(DAY5_CAMP);
            // Worked numbers: with 10 of maintenance in stock, the gain must lie between 30 and 70
            // coins, and the reward text must begin with a coin line for exactly that amount.
            Tournament.setRewardStock(game, "maintenance", 10);
            int profits = Integer.parseInt(game.saveGame.get("profits"));
            String text = Tournament.addCombatReward(game, 5000, 10000, 0);
            int gain = Integer.parseInt(game.saveGame.get("profits")) - profits;
            assertTrue(gain >= 40 - 10 && gain <= 80 - 10 && text.startsWith("- " + harness.text("journal.tournament.reward.coin") + " x" + gain + "\n"), gain + " " + text);
            // With 200 bet, the range doubles to 70 to 150 after the same maintenance, and the bet
            // stock is spent to 0.
            Tournament.setRewardStock(game, "bet", 200);
            profits += gain;
            Tournament.addCombatReward(game, 5000, 10000, 0);
            gain = Integer.parseInt(game.saveGame.get("profits")) - profits;
            assertTrue(gain >= 80 - 10 && gain <= 160 - 10, "a bet of 200 doubles the coins: " + gain);
            assertEquals(0, Tournament.getRewardStock(game, "bet"));
            // At fight 21, addCombatReward returns empty text.
            game.saveGame.put("fight", "21");
            assertEquals("", Tournament.addCombatReward(game, 5000, 10000, 0), "nothing after the final fight");

            // The lines after DAY5_CAMP set the last event to rest and the step back to event.
            load(DAY5_CAMP + "events=master,rest,patron,rest,patron,gamble,trainer,rest\nrewards=rest;1\nstep=event\n");
            game.campaignFighter.life = 7000;
            Tournament.getNextEvent(game);
            // Option 1 of rest returns false from getNextScreen while the reward is shown on the
            // event screen.
            assertFalse(Tournament.getNextScreen(game, "event", "1"));
            assertTrue(game.campaignFighter.life >= 7000 + 1500 && game.campaignFighter.life <= 10000, "rest heals 30-60% above 5000: " + game.campaignFighter.life);
            assertTrue(game.tournamentEventScreen.rewardButton.isVisible());
            // Worked case: 9900 plus any heal is capped to 10000.
            game.campaignFighter.life = 9900;
            Tournament.getNextScreen(game, "event", "1");
            assertEquals(10000, game.campaignFighter.life, "not above the maximum");
        });
    }

    @Test
    void shopsSellBackBoughtItemsAtTheirPriceAndOwnedOnesForTwoThirds() throws Exception {
        // The saved stock already holds one helmet, so a second removal sells an owned one.
        shop("smith", "rewards=smith;1;helmet:1\n", () -> {
            SmithMenuScreen smith = (SmithMenuScreen) harness.screen();
            harness.click(param("id", "helmet"));
            harness.click(smith.addItem);
            assertEquals(208 - 50, smith.profits);
            harness.click(smith.removeItem);
            assertEquals(208, smith.profits, "a bought helmet goes back at its price");
            harness.click(smith.removeItem);
            // Worked numbers: 50 * 2 / 3 is 33 in integer arithmetic, so the profits go to 241;
            // buying the helmet back costs those same 33.
            assertEquals(208 + 50 * 2 / 3, smith.profits, "an owned helmet sells for two thirds");
            harness.click(smith.addItem);
            assertEquals(208, smith.profits, "and is bought back at that price");
        });
        // The warrior fixture has life and stamina at their maximum, so only the balance buttons
        // are used here.
        shop("trainer", "fighter=" + WARRIOR, () -> {
            TrainerMenuScreen trainer = (TrainerMenuScreen) harness.screen();
            int before = trainer.profits;
            assertFalse(trainer.buyLife.isVisible() || trainer.buyStamina.isVisible(), "the warrior's life and stamina are at the maximum");
            harness.click(trainer.buyBalance);
            harness.click(trainer.buyBalance);
            // Two purchases cost 2 * 50, and cancelling refunds one step of 50.
            assertEquals(before - 2 * 50, trainer.profits);
            assertFalse(trainer.buyBalance.isVisible(), "balance reached the maximum");
            harness.click(trainer.cancelBalance);
            assertEquals(before - 50, trainer.profits);
        });
    }

    @Test
    void finishingARunUnlocksTheNextCharacterAndFightsMoveThePhases() throws Exception {
        harness.run(() -> {
            load(DAY5_CAMP);
            // characterOrder in the tournament stats is a semicolon-separated list of character
            // names.
            String[] order = game.stats.get("tournament").getString("characterOrder").split(";");
            for (int i = 0; i < order.length; i++) {
                // Each character in turn becomes the campaign fighter. Finishing a run with it
                // must unlock only the next name in the order, and finishing with the last must
                // unlock nothing.
                game.campaignFighter = Fighter.createOpponent(game, order[i], 1000, true);
                game.achievements.clear();
                Tournament.getNextScreen(game, "end", "");
                assertEquals(i + 1 < order.length ? Set.of("tournament." + order[i + 1]) : Set.of(), game.achievements.keySet(), order[i]);
            }
            game.achievements.clear();
            // Saving the cleared map removes these unlocks from disk as well as from memory.
            PropertiesReader.saveAchievements(game.achievements, game.mail, game.key, game.debugMode);

            // Worked case: winning at fight 13 moves the phase to coliseum with a day aftermatch.
            // Winning at fight 20 moves it to boss and saves fight 21 to disk.
            load(DAY5_CAMP + "fight=13\n");
            Tournament.advancePlayer(game, 5000, 10000, "roe");
            assertEquals("coliseum", game.saveGame.get("phase"));
            assertEquals("day", game.saveGame.get("aftermatch"));
            game.saveGame.put("fight", "20");
            Tournament.advancePlayer(game, 5000, 10000, "rishi");
            assertEquals("boss", game.saveGame.get("phase"));
            assertEquals("boss", game.saveGame.get("aftermatch"));
            assertEquals("21", PropertiesReader.loadGame(4, game.mail, game.key, game.debugMode).get("fight"));
            // A zero first value against 10000 counts as a loss: the aftermatch becomes gameover.
            Tournament.advancePlayer(game, 0, 10000, "tournamentboss1");
            assertEquals("gameover", game.saveGame.get("aftermatch"));
            assertEquals("21", game.saveGame.get("fight"), "a lost fight does not advance the run");
            // Clears the in-memory achievements so later tests do not see them.
            game.achievements.clear();
        });
    }

    /** Set a run as the game holds it after loading slot 4. */
    private static void load(String text) {
        // Properties.load lets a later duplicate key replace an earlier one, which the
        // concatenated fixtures rely on.
        Properties values = new Properties();
        try {
            values.load(new StringReader(text));
        } catch (java.io.IOException e) {
            // Reading from a StringReader is not expected to fail, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // Only memory is set: gameMode, a new saveGame map and campaignFighter parsed from the
        // fighter line. Slot 4 on disk is not touched.
        game.gameMode = "tournament";
        game.saveGame = new HashMap<>();
        for (String name : values.stringPropertyNames()) game.saveGame.put(name, values.getProperty(name));
        game.campaignFighter = Fighter.stringToFighter(game.saveGame.get("fighter"));
    }

    /** Draw twenty events at this step and search, and count them by name. */
    private static HashMap<String, Integer> draws(String step, String search) {
        HashMap<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < 20; i++) {
            // Each draw is reset to the same list, step and search, because getNextEvent appends
            // to events; the list is one entry longer at step 2.
            game.saveGame.put("events", "master,rest,patron,rest,patron,gamble" + (step.equals("2") ? ",trainer" : ""));
            game.saveGame.put("eventStep", step);
            game.saveGame.put("search", search);
            Tournament.getNextEvent(game);
            String[] events = game.saveGame.get("events").split(",");
            // Only the newly appended last entry is counted.
            counts.merge(events[events.length - 1], 1, Integer::sum);
        }
        return counts;
    }

    //##########################################################################
    // HELPERS

    /** Write slot 4 as the game wrote it; later lines of the text override earlier ones. */
    private static void saveSlot(String text) throws Exception {
        Properties values = new Properties();
        values.load(new StringReader(text));
        HashMap<String, String> save = new HashMap<>();
        for (String name : values.stringPropertyNames()) save.put(name, values.getProperty(name));
        // The slot is written on the game thread through PropertiesReader, as the game itself
        // would write it.
        harness.run(() -> PropertiesReader.saveGame(save, 4, game.mail, game.key, game.debugMode));
    }

    private static HashMap<String, String> slot() throws Exception {
        // harness.call runs the load on the game thread and hands the resulting map back to the
        // test.
        return harness.call(() -> PropertiesReader.loadGame(4, game.mail, game.key, game.debugMode));
    }

    /** Play › Tournament from the main menu, until the tournament menu shows. */
    private static void openTournamentMenu() throws Exception {
        // The levels are the main menu's selectionLevel values expected after each click.
        menu("mainmenu.play", 11);
        menu("mainmenu.custom", 112);
    }

    /** Play › Tournament › Continue, until the run shows. */
    private static void continueRun() throws Exception {
        openTournamentMenu();
        menu("mainmenu.continue", 0);
        // Returns as soon as the main menu is gone, so callers check which screen followed.
        harness.waitFor(() -> !(harness.screen() instanceof MainMenuScreen), 20);
    }

    /** Click a main-menu button and wait until the menu took it (level 0: another screen shows). */
    private static void menu(String key, int level) throws Exception {
        // The click is sent only after menuBlocked has run down to zero.
        harness.waitFor(() -> (float) GameHarness.field(harness.screen(), "menuBlocked") <= 0, 10);
        harness.clickText(key);
        // For a level other than 0, the menu must reach that selectionLevel and be unblocked again
        // before the next click.
        harness.waitFor(() -> level == 0 ? !(harness.screen() instanceof MainMenuScreen) : (int) GameHarness.field(harness.screen(), "selectionLevel") == level && (float) GameHarness.field(harness.screen(), "menuBlocked") <= 0, 20);
    }

    @SuppressWarnings("unchecked")
    private static TextButton menuButton(int index) {
        // The unchecked cast reads the menu's private button list by reflection.
        return ((List<TextButton>) GameHarness.field(harness.screen(), "listButtons")).get(index);
    }

    /**
    * From the saved event of the fifth day drawn as this shop (and these other values): take the
    * first option, trade, OK, then move on.
    */
    private static void shop(String name, String changes, Step trade) throws Exception {
        // The shop's name becomes the seventh event and the reward type, and changes goes last so
        // its lines override both.
        saveSlot(DAY5_EVENT + "events=master,rest,patron,rest,patron,gamble," + name + "\nrewards=" + name + ";1;net:1\n" + changes);
        continueRun();
        // NUM_1 takes the first option, which opens the shop screen.
        harness.key(Input.Keys.NUM_1);
        harness.waitFor(() -> !(harness.screen() instanceof TournamentEventScreen), 10);
        trade.run();
        harness.clickStyle("ok");
        harness.waitFor(() -> harness.screen() instanceof TournamentEventScreen, 10);
        // After the shop's OK, NUM_2 moves on, and the wait holds until eventStep 2 is in memory,
        // so the slot read afterwards is current.
        harness.key(Input.Keys.NUM_2);
        harness.waitFor(() -> "2".equals(game.saveGame.get("eventStep")), 10);
        harness.key(Input.Keys.ESCAPE);
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
    }

    /**
     * Unlike Runnable, this lets the trade lambdas throw the harness's checked exceptions.
     */
    interface Step {
        void run() throws Exception;
    }


    /** The visible actor of the current screen with this parameter. */
    private static BaseActor param(String key, String value) throws Exception {
        // Matches on the actor's params map and runs on the game thread through harness.call.
        return (BaseActor) harness.call(() -> harness.find(a -> a instanceof BaseActor && value.equals(((BaseActor) a).params.get(key))));
    }

    /** From the current screen, open a menu by its button, then leave it by another. */
    private static void openAndClose(String style, Class<?> menu, String exit) throws Exception {
        // The screen is kept by reference so the return can be checked by identity.
        Object back = harness.screen();
        harness.clickStyle(style);
        harness.waitFor(() -> menu.isInstance(harness.screen()), 10);
        harness.clickStyle(exit);
        harness.waitFor(() -> harness.screen() == back, 10);
    }

    /** Open a select box and choose an item, then check that the box took it. */
    private static void pick(SelectBoxFontScaling<String> box, String item) throws Exception {
        harness.choose(box, item);
        // Fails if the box did not take the item, for example when the label is not one of its
        // entries.
        assertEquals(item, box.getSelected());
    }

    /** In camp: set the AI as asked and press Continue, confirming the equipment warning, until the fight starts. */
    private static void fight(boolean ai) throws Exception {
        TournamentSetupScreen camp = (TournamentSetupScreen) harness.screen();
        // Clicks only when the checkbox differs from the state asked for, so calling twice does
        // not toggle it back.
        if (camp.hostAI.isChecked() != ai) harness.click(camp.hostAI);
        harness.click(camp.continueButton);
        // The equipment warning appears only in some cases, so Ignore is clicked only when it is
        // visible.
        if (camp.ignoreButton.isVisible()) harness.click(camp.ignoreButton);
        harness.waitFor(() -> harness.screen() instanceof CombatScreen, 20);
    }

    /** After the end of a fight: close the reward and leave the arena. */
    private static void leaveArena() throws Exception {
        CombatScreen combat = (CombatScreen) harness.screen();
        // The replay button marks the end screen; an open reward is closed first, then replay
        // leaves the arena.
        harness.waitFor(() -> combat.replayButton.isVisible(), 10);
        if (combat.rewardButton.isVisible()) harness.click(combat.rewardButton);
        harness.click(combat.replayButton);
    }

    /** From a camp or a fight: Escape, then the game menu's main menu. */
    private static void quitToMainMenu() throws Exception {
        // Escape from a camp or a fight opens the game menu, whose main-menu entry returns to the
        // main menu.
        harness.key(Input.Keys.ESCAPE);
        harness.waitFor(() -> harness.screen() instanceof GameMenuScreen, 10);
        harness.clickText("mainmenu.mainmenu");
        harness.waitFor(() -> harness.screen() instanceof MainMenuScreen, 10);
    }

}
