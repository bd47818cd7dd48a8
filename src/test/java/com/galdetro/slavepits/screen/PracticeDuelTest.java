/*
 * Drives the running game through one shared GameHarness. Each test opens the practice duel setup
 * from a fresh main menu, works a fighter menu (equipment, talents, services, AI rules, portraits)
 * or a fight by simulated clicks and keys, and checks what reaches the setup screen or the
 * CombatScreen. The harness and game are started once for the whole class, so saved achievements
 * and the chosen input mode carry over between tests. Stage lookups and game-state changes are
 * wrapped in h.run or h.call. Only the game-menu test has an @Order, and its Integer.MAX_VALUE
 * places it after every other test because it ends with the game thread exiting.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.galdetro.slavepits.GameHarness;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.SelectBoxFontScaling;
import com.galdetro.slavepits.game.AI;
import com.galdetro.slavepits.game.CombatEngine;
import com.galdetro.slavepits.util.PropertiesReader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The practice duel and the fighter menus, played from the main menu by a free player.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PracticeDuelTest {

    /**
     * One harness and its game serve every test; nothing resets them between tests.
     */
    static GameHarness h;
    static SlavePitsGame game;

    @BeforeAll
    static void start() throws Exception {
        // Started once in @BeforeAll, so every test below runs against the same game instance.
        h = GameHarness.start();
        game = h.game;
    }

    @AfterAll
    static void stop() throws Exception {
        h.stop();
    }

    @Test
    void practiceDuelIsSetUpFoughtToItsEndAndAnotherRoundReturnsToTheSetup() throws Exception {
        // an opponent beaten in the story is unlocked, as Story.advancePlayer saves it
        h.run(() -> {
            // Both the in-memory map and the saved achievements carry the opponent, so the setup
            // screen that openPractice builds next can offer it.
            game.achievements.put("zola", "1");
            PropertiesReader.saveAchievements(game.achievements, game.mail, game.key, game.debugMode);
        });
        DuelSetupScreen setup = openPractice();
        // These first choices are within a free licence and are expected to stick.
        h.choose(box(setup, "opponent"), "zola");
        assertEquals("zola", setup.clientFighter.name);
        h.choose(box(setup, "arena"), h.text("game.settings.arena.pits2"));
        h.choose(box(setup, "music"), "7");
        h.choose(box(setup, "difficulty"), h.text("game.settings.difficulty.hard"));
        // what a free licence does not allow is refused and put back
        h.choose(box(setup, "arena"), h.text("game.settings.arena.caravan1"));
        h.choose(box(setup, "music"), "12");
        h.choose(box(setup, "phase"), h.text("game.settings.phase.caravan"));
        assertEquals(h.text("game.settings.arena.tutorial"), box(setup, "arena").getSelected());
        assertEquals("9", box(setup, "music").getSelected());
        assertEquals(h.text("game.settings.phase.pits"), box(setup, "phase").getSelected());
        // The free-licence notice must be on screen after the refusals.
        assertTrue(h.call(() -> h.shows("game.settings.free")));
        // The allowed arena and music are chosen again, because the refusals replaced them.
        h.choose(box(setup, "arena"), h.text("game.settings.arena.pits2"));
        h.choose(box(setup, "music"), "7");
        h.choose(box(setup, "opponent"), "custom");
        // the player presses no key and the opponent fights it out
        CombatScreen combat = startFight(setup);
        // The screen turns the labels into ids: music "7" becomes "sl07", and the hard label
        // becomes "hard".
        assertEquals("pits2", combat.arena);
        assertEquals("sl07", combat.music);
        // The difficulty field is read by reflection because the test has no direct access to it.
        assertEquals("hard", GameHarness.field(combat, "difficulty"));
        assertSame(game.combatScreen, combat);
        // This is the longest wait in the class, because the idle player's fighter has to be worn
        // down before the replay button appears.
        h.waitFor(() -> combat.replayButton.isVisible(), 300);
        // The host is the player's fighter, so a life of zero or less means the player lost.
        assertTrue(combat.hostFighter.life <= 0);
        h.click(combat.replayButton);
        h.waitFor(() -> h.screen() instanceof DuelSetupScreen, 10);
        DuelSetupScreen again = (DuelSetupScreen) h.screen();
        // The replayed setup keeps the custom opponent, the hard difficulty and that opponent's
        // sword.
        assertEquals("custom", again.clientFighter.name);
        assertEquals(h.text("game.settings.difficulty.hard"), box(again, "difficulty").getSelected());
        assertEquals("sword", again.clientFighter.weapon.id);
        // the opponent is still the computer's fighter, as in the first round
        assertFalse(combat.clientFighter.isPlayer);
        assertFalse(again.clientFighter.isPlayer);
    }

    @Test
    void equipmentOkKeepsTheChangeAndCancelDropsIt() throws Exception {
        DuelSetupScreen setup = openPractice();
        h.click(menuButton(setup, "equipmentmenu", 0));
        h.waitFor(() -> h.screen() instanceof EquipmentMenuScreen, 10);
        EquipmentMenuScreen equipment = (EquipmentMenuScreen) h.screen();
        // a free player gets no looks editor
        assertNull(GameHarness.field(equipment, "aspect"));
        // The equip helper always picks the wood-tier copy of each item.
        equip(equipment, "charWeapon", "hatchet");
        equip(equipment, "charOffHand", "shield");
        equip(equipment, "charArmor", "cuirass");
        // The OK button is reached by reflection.
        h.click((Actor) GameHarness.field(equipment, "applyButton"));
        h.waitFor(() -> h.screen() == setup, 10);
        // Setup stores the armour slot as body, not as armor.
        assertEquals("hatchet", setup.hostFighter.weapon.id);
        assertEquals("shield", setup.hostFighter.offHand.id);
        assertEquals("cuirass", setup.hostFighter.body.id);

        h.click(menuButton(setup, "equipmentmenu", 0));
        h.waitFor(() -> h.screen() instanceof EquipmentMenuScreen, 10);
        EquipmentMenuScreen cancelled = (EquipmentMenuScreen) h.screen();
        // a two-handed weapon takes the off-hand away
        equip(cancelled, "charWeapon", "spear");
        // The menu's working fighter has lost its off-hand as soon as the spear is equipped.
        assertNull(cancelled.fighter.offHand);
        h.click((Actor) GameHarness.field(cancelled, "exitButton"));
        h.waitFor(() -> h.screen() == setup, 10);
        // After Exit the setup fighter still has the equipment applied in the first round, so the
        // spear change was dropped.
        assertEquals("hatchet", setup.hostFighter.weapon.id);
        assertEquals("shield", setup.hostFighter.offHand.id);
    }

    @Test
    void talentsAreBoughtWithinTheReputationLimitAndTheirRequisites() throws Exception {
        DuelSetupScreen setup = openPractice();
        h.click(menuButton(setup, "talentmenu", 0));
        h.waitFor(() -> h.screen() instanceof TalentsMenuScreen, 10);
        TalentsMenuScreen talents = (TalentsMenuScreen) h.screen();
        // talent 10 needs Strength I first
        h.click(talent("10"));
        // Clicking talent 10 without its requisite buys nothing.
        assertTrue(talents.fighter.talents.isEmpty());
        // "1:1" comes before "10", so the requisite is met; the talents map ends with "1" at 3,
        // "2" at 2 and "10".
        for (String talent : new String[] {"1:1", "10", "1:2", "1:3", "2:1", "2:2"}) {
            h.click(talent(talent));
        }
        assertEquals(850, talents.fighter.reputation);
        // On the talents screen the sum is shown in red, while the setup label further down has no
        // colour markup.
        assertEquals("[#FF0000]850 / 900", talents.reputationLabel.getText().toString());
        // beyond the limit
        h.click(talent("3:1"));
        assertEquals(850, talents.fighter.reputation);
        assertNull(talents.fighter.talents.get("3"));
        h.click((Actor) GameHarness.field(talents, "applyButton"));
        h.waitFor(() -> h.screen() == setup, 10);
        // The three entries are "1", "2" and "10".
        assertEquals(3, setup.hostFighter.talents.size());
        assertEquals(3, (int) setup.hostFighter.talents.get("1"));
        assertEquals(2, (int) setup.hostFighter.talents.get("2"));
        assertEquals("850 / 900", setup.reputationP1.getText().toString());
        // the screen left releases its light mask
        assertEquals(0, ((FrameBuffer) GameHarness.field(talents, "frameBufferLights")).getColorBufferTexture().getTextureObjectHandle());
    }

    @Test
    void anItemServiceGivesTheUseButtonInTheFightAndUsingItAppliesItsEffect() throws Exception {
        DuelSetupScreen setup = openPractice();
        h.click(menuButton(setup, "servicesmenu", 0));
        h.waitFor(() -> h.screen() instanceof ServicesMenuScreen, 10);
        ServicesMenuScreen services = (ServicesMenuScreen) h.screen();
        // Selecting the shard and buying it costs 50 reputation, and Cancel refunds it to 0.
        h.click(services.shard);
        h.click(services.buyService);
        assertEquals("shard", services.fighter.services);
        assertEquals(50, services.fighter.reputation);
        h.click(services.cancelService);
        assertEquals("", services.fighter.services);
        assertEquals(0, services.fighter.reputation);
        h.click(services.shard);
        h.click(services.buyService);
        h.click((Actor) GameHarness.field(services, "applyButton"));
        h.waitFor(() -> h.screen() == setup, 10);
        assertEquals("shard", setup.hostFighter.services);
        assertEquals("50 / 900", setup.reputationP1.getText().toString());

        // the player begins the fight: the start roll is the first draw of a seed that gives 0
        Actor start = h.call(() -> h.find(a -> a instanceof TextButton && ((TextButton) a).getText().toString().equals(h.text("game.settings.start"))));
        // This finds the smallest seed from 1 up whose first RandomXS128 nextInt(2) draw is 0.
        long seed = 1;
        while (new RandomXS128(seed).nextInt(2) != 0) seed++;
        long playerBegins = seed;
        // Seeding and the touch run in one render-thread block, so no other draw can come between
        // them and the start roll.
        h.run(() -> {
            MathUtils.random.setSeed(playerBegins);
            touch(start);
        });
        h.waitFor(() -> h.screen() instanceof CombatScreen, 10);
        CombatScreen combat = (CombatScreen) h.screen();
        // Buying the shard gave the fighter one item use.
        assertEquals(1, combat.hostFighter.itemUses);
        // the player throws the shard as soon as the use button shows, and the opponent does not
        // react to it: with the game's random source at zero its reaction roll fails
        h.waitFor(() -> {
            // The key is only sent when the use button shows and the player is not in a wait
            // state, so the press is accepted at the first chance.
            if (!combat.useItem.isVisible() || combat.hostWait) return false;
            ((RandomXS128) MathUtils.random).setState(0, 0);
            Gdx.input.getInputProcessor().keyDown(Input.Keys.F);
            return true;
        }, 20);
        // The generator is reseeded from the clock, so the rest of the run does not repeat fixed
        // draws.
        h.run(() -> MathUtils.random.setSeed(System.nanoTime()));
        // All three values are read in a single h.call, so they come from the same moment: uses
        // spent down to 0, the combat state flagged as using, and the opponent AI idle.
        assertEquals("0 true idle", h.call(() -> combat.hostFighter.itemUses + " " + CombatEngine.combatState.isUse + " " + ((AI) GameHarness.field(combat, "clientAI")).action));
        // The shard's effect shows up as a bleed debuff on the opponent.
        h.waitFor(() -> combat.clientFighter.debuffs.toString().contains("bleed"), 10);
        // Escape leaves the fight for the game menu.
        h.key(Input.Keys.ESCAPE);
        h.waitFor(() -> h.screen() instanceof GameMenuScreen, 10);
    }

    @Test
    void editedAiRulesMakeTheFighterFightByItself() throws Exception {
        DuelSetupScreen setup = openPractice();
        // Index 0 is the player's AI menu button.
        Button aiMenu = menuButton(setup, "aimenu", 0);
        h.click(aiMenu);
        h.waitFor(() -> h.screen() instanceof AIMenuScreen, 10);
        // defend by dodging, drop the first attack rule, add "attack while own stamina is below 100%"
        // and "attack while the other bleeds"
        AIMenuScreen ai = (AIMenuScreen) h.screen();
        h.choose(box(ai, "defenseParam1Select"), h.text("common.dodge"));
        // The remove button drops the first attack rule, and each add appends the current attack
        // parameters as a new rule.
        h.clickStyle("remove");
        h.clickStyle("add");
        h.choose(box(ai, "attackParam1Select"), h.text("common.debuff"));
        h.choose(box(ai, "attackParam2Select"), h.text("common.debuff.bleed"));
        h.clickStyle("add");
        h.clickStyle("ok");
        h.waitFor(() -> h.screen() == setup, 10);
        // '#' separates the defence choice, the attack rules and the use rules, and ';' separates
        // the rules within a section; the last two attack rules are the added ones.
        assertEquals("dodge:50#attack:stamin:other:less:20;attack:pressu:any:less:40;attack:debuff:any:any:100;attack:stamin:own:less:100;attack:debuff:bleed:any:100#use:life:own:less:50;use:pressu:any:less:40", setup.hostAIbehavior);
        // Toggling hostAI puts the player's fighter under AI control for the fight.
        h.click(setup.hostAI);
        CombatScreen combat = startFight(setup);
        AI hostAI = (AI) GameHarness.field(combat, "hostAI");
        assertNotNull(hostAI);
        assertEquals(setup.hostAIbehavior, combat.hostFighter.behavior);
        // The defence preference is the first '#' section of the behaviour string.
        assertEquals("dodge:50", hostAI.defendPreference);
        // nobody presses a key, yet the player's fighter attacks, parries or dodges
        h.waitFor(() -> combat.hostFighter.stamina < combat.hostFighter.maxStamina, 60);
        h.key(Input.Keys.ESCAPE);
        h.waitFor(() -> h.screen() instanceof GameMenuScreen, 10);
    }

    @Test
    void aPickedPortraitChangesTheFightersPortraitAndLooks() throws Exception {
        DuelSetupScreen setup = openPractice();
        h.click(setup.portraitImageP1);
        h.waitFor(() -> h.screen() instanceof PortraitsMenuScreen, 10);
        // a free player sees twelve portraits
        int[] shown = new int[1];
        // Only portrait actors carry a name parameter, so counting them gives the number of
        // portraits shown.
        h.run(() -> h.stage().getActors().forEach(a -> { if (a instanceof BaseActor && ((BaseActor) a).params.get("name") != null) shown[0]++; }));
        assertEquals(12, shown[0]);
        h.click(h.call(() -> h.find(a -> a instanceof BaseActor && "p15".equals(((BaseActor) a).params.get("name")))));
        h.waitFor(() -> h.screen() == setup, 10);
        // The expected skin colour is read from the game's stats data for portrait p15.
        String skin = game.stats.get("parts").getJSONObject("portraits").getJSONObject("p15").getString("skinColor");
        assertEquals("p15", setup.hostFighter.portrait);
        assertEquals(skin, setup.hostFighter.skinColor);
        assertEquals("p15", setup.portraitImageP1.params.get("name"));
    }

    /**
     * This test runs last because it exits the game, which every other test needs.
     */
    @Test
    @Order(Integer.MAX_VALUE)
    void theGameMenuPausesTheFightAndEachChoiceDoesWhatItSays() throws Exception {
        CombatScreen combat = startFight(openPractice());
        // The fight is allowed to run past 1000 of combat time, so there is a nonzero time to
        // compare after the pause.
        h.waitFor(() -> combat.combatTime > 1000, 20);
        h.key(Input.Keys.ESCAPE);
        h.waitFor(() -> h.screen() instanceof GameMenuScreen, 10);
        // The time is read while paused, and resuming must advance it past this value.
        long pausedAt = h.call(() -> combat.combatTime);
        assertTrue(combat.paused);
        h.clickText("gamemenu.resume");
        h.waitFor(() -> h.screen() == combat && combat.combatTime > pausedAt, 10);
        assertFalse(combat.paused);

        // Options in a fight, switched to mouse input, gives back the game menu
        h.key(Input.Keys.ESCAPE);
        h.waitFor(() -> h.screen() instanceof GameMenuScreen, 10);
        h.clickText("mainmenu.options");
        h.waitFor(() -> h.screen() instanceof OptionsMenuScreen, 10);
        h.choose(box(h.screen(), "inputSelect"), h.text("options.input.mouse"));
        h.clickText("common.apply");
        // Apply returns to the same game menu instance that opened Options.
        h.waitFor(() -> h.screen() == game.gameMenuScreen, 10);
        // The input mode stays mouse for the rest of the game run.
        assertEquals("mouse", game.input);
        h.clickText("mainmenu.mainmenu");
        h.waitFor(() -> h.screen() instanceof MainMenuScreen, 10);

        // with the mouse a fight has a menu button, and Exit leaves the game
        CombatScreen next = startFight(openPractice());
        // In mouse mode the fight shows a menu button with the "menu" style.
        h.clickStyle("menu");
        h.waitFor(() -> h.screen() instanceof GameMenuScreen, 10);
        assertTrue(next.paused);
        h.clickText("mainmenu.exit");
        // Polls for up to 20 seconds for the thread named "game" to end.
        long end = System.currentTimeMillis() + 20000;
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("game")) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertFalse(Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("game")));
    }

    /**
     * Main menu › Play › Duel › Practice.
     */
    private static DuelSetupScreen openPractice() throws Exception {
        // A new MainMenuScreen is built each time, so every test starts from a fresh menu whatever
        // the previous test left behind.
        h.run(() -> {
            game.mainMenuScreen = new MainMenuScreen(game);
            game.setScreen(game.mainMenuScreen);
        });
        // Each menu step waits until its text is on screen before clicking it.
        for (String key : new String[] {"mainmenu.play", "mainmenu.duel", "mainmenu.practice"}) {
            h.waitFor(() -> h.shows(key), 10);
            h.clickText(key);
        }
        h.waitFor(() -> h.screen() instanceof DuelSetupScreen, 10);
        return (DuelSetupScreen) h.screen();
    }

    private static CombatScreen startFight(DuelSetupScreen setup) throws Exception {
        // Start is clicked by its text key, and the method returns once the screen is a
        // CombatScreen.
        h.clickText("game.settings.start");
        h.waitFor(() -> h.screen() instanceof CombatScreen, 10);
        return (CombatScreen) h.screen();
    }

    @SuppressWarnings("unchecked")
    private static SelectBoxFontScaling<String> box(Object screen, String name) {
        // This is an unchecked cast of a field read by reflection, and it assumes every named box
        // holds strings.
        return (SelectBoxFontScaling<String>) GameHarness.field(screen, name);
    }

    /**
     * The n-th button of this style on the setup screen: 0 is the player's, 1 the opponent's.
     */
    private static Button menuButton(DuelSetupScreen setup, String style, int n) throws Exception {
        return h.call(() -> {
            ArrayList<Button> found = new ArrayList<>();
            // Buttons are matched to the skin's style object by identity, in the stage's actor
            // order.
            Button.ButtonStyle buttonStyle = game.uiSkin.get(style, Button.ButtonStyle.class);
            h.stage().getActors().forEach(a -> { if (a instanceof Button && ((Button) a).getStyle() == buttonStyle) found.add((Button) a); });
            // get throws IndexOutOfBoundsException if fewer than n+1 buttons use the style.
            return found.get(n);
        });
    }

    /**
     * Open a slot's item list, click the item and equip it.
     */
    private static void equip(EquipmentMenuScreen equipment, String slot, String id) throws Exception {
        // Clicking the slot opens the list of items for that slot.
        h.click((Actor) GameHarness.field(equipment, slot));
        Actor item = h.call(() -> {
            Actor icon = h.find(a -> a instanceof BaseActor && id.equals(((BaseActor) a).params.get("id")) && "wood".equals(((BaseActor) a).params.get("tier")));
            // The item pane is scrolled to the icon's row, and updateVisualScroll jumps there at
            // once instead of animating, so the click lands on the icon.
            equipment.itemPane.scrollTo(0, icon.getParent().getY(), 1, icon.getParent().getHeight());
            equipment.itemPane.updateVisualScroll();
            return icon;
        });
        // The item is selected first and only then equipped.
        h.click(item);
        h.click(equipment.equipItem);
    }

    /**
     * A touch down and up at the centre of the actor; call it on the render thread.
     */
    private static void touch(Actor actor) {
        // The centre of the actor is converted to stage coordinates.
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        // The stage coordinates are then converted to screen coordinates, which the input
        // processor expects.
        actor.getStage().stageToScreenCoordinates(point);
        // The touch goes straight to the input processor as pointer 0 with the left button (0),
        // without going through the harness.
        Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
        Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
    }

    /**
     * The visible frame of a talent on the talents screen.
     */
    private static Actor talent(String talent) throws Exception {
        // Talent frames are matched by their talent parameter, such as "1:2" or "10".
        return h.call(() -> h.find(a -> a instanceof BaseActor && talent.equals(((BaseActor) a).params.get("talent"))));
    }

}
