package com.galdetro.slavepits.game;

import com.badlogic.gdx.math.MathUtils;
import com.galdetro.slavepits.GameHarness;
import com.galdetro.slavepits.SlavePitsGame;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The combat rules as CombatEngine and AI compute them, on fighters the game builds from its data
 * (the "tutorial" opponent: a wooden sword, no talents, no services), in a practice duel.
 */
class CombatRulesTest {

    static GameHarness h;
    static SlavePitsGame game;
    static Fighter host, client;

    @BeforeAll
    static void start() throws Exception {
        h = GameHarness.start();
        game = h.game;
    }

    @AfterAll
    static void stop() throws Exception {
        h.stop();
    }

    /**
     * A fresh practice duel in which the host attacks first.
     */
    static void duel() {
        game.gameMode = "practice";
        game.saveGame.clear();
        host = Fighter.createOpponent(game, "tutorial", 0, false);
        client = Fighter.createOpponent(game, "tutorial", 0, false);
        host.isHost = true;
        host.isPlayer = true;
        CombatEngine.initialize(game, host, client, "normal", true, "", "keyboard");
        CombatEngine.initTalentEffects(client);
        CombatEngine.initTalentEffects(host);
    }

    static String event(String type, String option, int deviation, Fighter actor) {
        return CombatEngine.applyCombatEvent(type, option, deviation, actor, actor == host ? client : host, 1000);
    }

    static <T> T onGame(Callable<T> code) throws Exception {
        return h.call(code);
    }

    static float timing(String section, String row, String value) {
        return game.stats.get("timings").getJSONObject(section).getJSONObject(row).getFloat(value);
    }

    @Test
    void anAttackCostsStaminaAndIsParriedDodgedOrHits() throws Exception {
        onGame(() -> {
            // the sword attacks in 850 ms; its parry time factor is 0.85, its dodge time factor 0.90
            float sword = 850f * 0.85f;
            duel();
            // the wooden sword's attack costs its 650 stamina and gives the defender these windows
            assertEquals("parry:" + (long) (sword * timing("attack", "0", "parryTime")) + ";dodge:" + (long) (850f * 0.90f * timing("attack", "0", "dodgeTime")), event("attack", "left", 0, host));
            assertEquals(10000 - 650, host.stamina);
            assertEquals("attack", CombatEngine.combatState.stage);
            // a parry meets a side attack from the mirrored side: a tenth of the damage at best timing
            assertEquals("miss-parry:75;normal:0", event("parry", "right", 0, client));
            assertEquals(10000 - 400, client.stamina);
            assertEquals(10000 - 75, client.life);
            assertEquals(0.9f, CombatEngine.combatState.timePressure, 0.0001f);
            // then the defender ripostes
            assertEquals("risposte:" + (long) (400f * 0.9f * 2f * timing("parry", "0", "risposteTime")), event("idle", "xxx", 0, host));
            assertSame(client, CombatEngine.combatState.getAttacker());

            duel();
            event("attack", "left", 0, host);
            // a parry on the attacked side fails and the blow lands whole
            assertEquals("hit:750;normal:0", event("parry", "left", 0, client));
            assertEquals(10000 - 750, client.life);
            assertEquals(1500, client.surge);
            // the attacker then chains
            assertEquals("chain:" + (long) (400f * 2f * timing("attack", "0", "chainTime")), event("idle", "xxx", 0, host));
            String chained = event("attack", "middle", 10, host);
            assertEquals(10000 - 650 - 650, host.stamina);
            assertEquals(1, (int) CombatEngine.combatState.assaultPressure);
            assertTrue(chained.startsWith("parry:" + (long) (sword * (1 - 0.05f) * timing("attack", "10", "parryTime")) + ";"), chained);

            duel();
            event("attack", "left", 0, host);
            // a dodge goes to the attacked side and costs stamina and balance
            assertEquals("miss-dodge:left", event("dodge", "left", 0, client));
            assertEquals(10000 - 300, client.stamina);
            assertEquals(10000 - (int) (1500 * timing("dodge", "0", "balanceCost")), client.balance);

            // a middle attack can be dodged to either side; this one aims at the vulnerable
            // middle, so the blow lands half again as hard when the dodge fails
            duel();
            event("attack", "middle", 0, host);
            assertEquals("miss-dodge:left", event("dodge", "left", 0, client));
            duel();
            event("attack", "middle", 0, host);
            assertEquals("hit:1125;normal:0", event("idle", "xxx", 0, client));
            // a defence that cannot be paid does not happen
            duel();
            client.balance = 0;
            event("attack", "middle", 0, host);
            assertEquals("", event("dodge", "left", 0, client));
            assertEquals(10000, client.life);
            duel();
            event("attack", "left", 0, host);
            assertEquals("hit:750;normal:0", event("dodge", "right", 0, client));
            duel();
            event("attack", "right", 0, host);
            assertEquals("hit:750;normal:0", event("idle", "xxx", 0, client));
            // an idle attacker hands over the attack
            duel();
            event("idle", "xxx", 0, host);
            assertSame(client, CombatEngine.combatState.getAttacker());
            assertEquals("start", CombatEngine.combatState.stage);
            return null;
        });
    }

    @Test
    void pressureStaminaAndBalanceTiredFightersAndTheirRecovery() throws Exception {
        onGame(() -> {
            duel();
            // without the stamina for it a fighter can neither attack nor parry
            host.stamina = 649;
            assertFalse(CombatEngine.canPayActionCost("attack", "left", 0, host, client, 0));
            assertEquals("", event("attack", "left", 0, host));
            assertEquals(649, host.stamina);
            host.stamina = 10000;
            event("attack", "left", 0, host);
            client.stamina = 399;
            assertFalse(CombatEngine.canPayActionCost("parry", "right", 0, client, host, 0));
            client.balance = 749;
            assertFalse(CombatEngine.canPayActionCost("dodge", "left", 0, client, host, 0));
            client.balance = 1500;
            assertTrue(CombatEngine.canPayActionCost("dodge", "left", 0, client, host, 0));

            // each successful defence shortens the next windows, each renewed attack too
            duel();
            event("attack", "left", 0, host);
            event("dodge", "left", 0, client);
            assertEquals(0.9f, CombatEngine.combatState.timePressure, 0.0001f);
            event("idle", "xxx", 0, host);
            event("idle", "xxx", 0, client);
            event("attack", "left", 0, host);
            event("dodge", "left", 0, client);
            assertEquals(0.81f, CombatEngine.combatState.timePressure, 0.0001f);

            // stamina and balance come back in steps of 100 ms, at 40 a step, while both wait
            duel();
            host.stamina = 5000;
            client.balance = 5000;
            CombatEngine.recoverCounter = 0;
            CombatEngine.checkFightersRecover(host, client, 0.25f);
            assertEquals(5100, host.stamina);
            assertEquals(5100, client.balance);
            // the attacker does not recover while its attack is in the air
            event("attack", "left", 0, host);
            host.stamina = 5000;
            client.stamina = 5000;
            CombatEngine.recoverCounter = 0;
            CombatEngine.checkFightersRecover(host, client, 0.15f);
            assertEquals(5000, host.stamina);
            assertEquals(5060, client.stamina);
            return null;
        });
    }

    @Test
    void talentsChangeDamageWindowsCriticalsAndRecovery() throws Exception {
        onGame(() -> {
            duel();
            host.talents.put("1", 3);
            host.talents.put("26", -1);
            host.talents.put("18", -1);
            client.talents.put("2", 3);
            client.talents.put("10", -1);
            CombatEngine.initTalentEffects(host);
            CombatEngine.initTalentEffects(client);
            // Endurance recovers a fifth faster
            client.stamina = 5000;
            host.stamina = 5000;
            CombatEngine.recoverCounter = 0;
            CombatEngine.checkFightersRecover(host, client, 0.101f);
            assertEquals(5040, host.stamina);
            assertEquals(5048, client.stamina);
            host.stamina = 10000;
            // Parry III lengthens the parry window, Clean strikes take 10 off the attacker's deviation
            assertEquals("parry:" + (long) (850f * 0.85f * timing("attack", "10", "parryTime") * 1.15f) + ";dodge:" + (long) (850f * 0.90f * timing("attack", "10", "dodgeTime")), event("attack", "left", 20, host));
            // Strength III adds 15% damage
            assertEquals("hit:862;normal:0", event("idle", "xxx", 0, client));
            // critical chance: 10% for the sword, twice that at best timing, a quarter more with Precision
            assertEquals(25, CombatEngine.getCriticalChance(host, 0, "const", 0));
            return null;
        });
    }

    @Test
    void itemsPutDebuffsThatHurtAndWearOff() throws Exception {
        onGame(() -> {
            duel();
            host.services = "shard";
            CombatEngine.initTalentEffects(host);
            assertEquals(1, host.itemUses);
            // the shard flies faster than a parry can follow
            assertEquals("parry:400;dodge:500", event("use", "right", 0, host));
            assertEquals(0, host.itemUses);
            assertEquals("hit:0;normal:0", event("idle", "xxx", 0, client));
            assertEquals("bleed", client.debuffs.toString());
            // bleeding takes a thousandth of life for each 100 ms
            CombatEngine.recoverCounter = 0;
            CombatEngine.checkFightersRecover(host, client, 0.2f);
            assertEquals(10000 - 20, client.life);
            CombatEngine.removeEffectsByTime(client, 1000 + 6000);
            assertEquals("bleed", client.debuffs.toString());
            CombatEngine.removeEffectsByTime(client, 1000 + 6001);
            assertEquals("", client.debuffs.toString());
            CombatEngine.checkFightersRecover(host, client, 0.2f);
            assertEquals(10000 - 20, client.life);

            // a parried throw does nothing
            duel();
            host.services = "shard";
            CombatEngine.initTalentEffects(host);
            event("use", "right", 0, host);
            assertTrue(event("parry", "left", 0, client).startsWith("miss-parry:0;"));
            assertEquals("", client.debuffs.toString());

            // powder stuns: the windows shrink by 30%; the game's opponent has two uses
            duel();
            client.services = "powder";
            CombatEngine.initTalentEffects(client);
            assertEquals(2, client.itemUses);
            event("idle", "xxx", 0, host);
            event("use", "right", 0, client);
            event("idle", "xxx", 0, host);
            assertEquals("stun", host.debuffs.toString());
            assertEquals((long) (850f * 0.85f * timing("attack", "0", "parryTime") * (1f - 0.3f)), CombatEngine.getParryTime(client, host, 0, "event:attbas;phase:attack", 0));
            assertEquals((long) (850f * 0.90f * timing("attack", "0", "dodgeTime") * (1f - 0.3f)), CombatEngine.getDodgeTime(client, host, 0, "event:attbas;phase:attack", 0));

            // the net exhausts: recovery is halved
            duel();
            host.services = "net";
            CombatEngine.initTalentEffects(host);
            event("use", "right", 0, host);
            event("idle", "xxx", 0, client);
            assertEquals("exhaus", client.debuffs.toString());
            event("idle", "xxx", 0, host);
            client.stamina = 5000;
            CombatEngine.recoverCounter = 0;
            CombatEngine.checkFightersRecover(host, client, 0.101f);
            assertEquals(5020, client.stamina);
            return null;
        });
    }

    @Test
    void buffsLastTheirTimeAndAFullSurgeRefreshes() throws Exception {
        onGame(() -> {
            duel();
            // a longer buff replaces a shorter one, a shorter one is ignored, and it expires
            CombatEngine.addBuff(host, "frenzy", "weaken1", 3000, 1000, CombatEngine.combatState.hostLog);
            CombatEngine.addBuff(host, "frenzy", "weaken1", 1000, 1500, CombatEngine.combatState.hostLog);
            assertEquals("4000", CombatEngine.getEffect(host, null, "frenzy", "buff", 0).time);
            CombatEngine.addBuff(host, "frenzy", "weaken1", 5000, 1500, CombatEngine.combatState.hostLog);
            assertEquals("6500", CombatEngine.getEffect(host, null, "frenzy", "buff", 0).time);
            assertEquals("frenzy", host.buffs.toString());
            CombatEngine.removeEffectsByTime(host, 6501);
            assertEquals("", host.buffs.toString());
            assertTrue(host.effects.isEmpty());

            // a landed blow fills the defender's surge at twice the damage; a full surge is spent
            // on stamina and balance
            event("attack", "left", 0, host);
            event("idle", "xxx", 0, client);
            assertEquals(1500, client.surge);
            client.surge = 10000;
            client.stamina = 1000;
            client.balance = 9000;
            assertEquals("default", CombatEngine.useSurge(client));
            assertEquals("surge:defender", event("surge", "default", 0, client));
            assertEquals(6000, client.stamina);
            assertEquals(10000, client.balance);
            assertEquals(0, client.surge);
            return null;
        });
    }

    @Test
    void combosFollowTheirMovements() throws Exception {
        onGame(() -> {
            assertEquals(Boolean.TRUE, CombatEngine.matchCombo("3-atle-atri-doxx", "atle-atri-domi"));
            assertNull(CombatEngine.matchCombo("3-atle-atri-doxx", "atle-atri"));
            assertEquals(Boolean.FALSE, CombatEngine.matchCombo("3-atle-atri-doxx", "atle-atle"));
            assertEquals(Boolean.FALSE, CombatEngine.matchCombo("3-atle-atri-doxx", "pale"));
            // "so" is the side opposite the last movement, "ss" the same side, "sx" any side
            assertEquals(Boolean.TRUE, CombatEngine.matchCombo("2-atsx-atso", "atle-atri"));
            assertEquals(Boolean.FALSE, CombatEngine.matchCombo("2-atsx-atso", "atle-atle"));
            assertEquals(Boolean.TRUE, CombatEngine.matchCombo("2-atsx-atss", "atri-atri"));
            assertEquals(Boolean.FALSE, CombatEngine.matchCombo("2-atsx-atss", "atmi-atmi"));

            // a fighter who knows a combo is offered its next movement, and completing it
            // gives the combo's effect when it lands: here half again the damage
            duel();
            host.knownCombos.add("comhit:3-atle-atri-atmi;damage:base:0:mul:1.5:100$25");
            assertEquals("atle", CombatEngine.nextComboMovementCandidate(host));
            event("attack", "left", 0, host);
            assertEquals("atle", host.comboStage);
            assertEquals("atri", CombatEngine.nextComboMovementCandidate(host));
            assertEquals("hit:750;normal:0", event("idle", "xxx", 0, client));
            event("idle", "xxx", 0, host);
            event("attack", "right", 0, host);
            assertEquals("hit:750;normal:0", event("idle", "xxx", 0, client));
            event("idle", "xxx", 0, host);
            event("attack", "middle", 0, host);
            assertEquals("hit:1125;normal:0", event("idle", "xxx", 0, client));
            return null;
        });
    }

    @Test
    void theAiDefendsAttacksUsesItemsAndSurgesByItsRules() throws Exception {
        onGame(() -> {
            MathUtils.random.setSeed(9);
            duel();
            event("attack", "left", 0, host);
            // a parry comes from the mirrored side, a dodge goes to the attacked side
            client.behavior = "parry:100#attack:stamin:own:more:39#use:life:own:less:50";
            AI ai = new AI(game, client, host, 0, "normal");
            ai.takeDecision(new ArrayList<>(Arrays.asList(1000L, 1000L)));
            assertEquals("parry right", ai.action + " " + ai.option);
            client.behavior = "dodge:100#attack:stamin:own:more:39#use:life:own:less:50";
            ai = new AI(game, client, host, 0, "normal");
            ai.takeDecision(new ArrayList<>(Arrays.asList(1000L, 1000L)));
            assertEquals("dodge left", ai.action + " " + ai.option);
            // too tired to parry, it dodges; too tired for both, it stays idle
            client.behavior = "parry:100#attack:stamin:own:more:39#use:life:own:less:50";
            client.stamina = 399;
            ai = new AI(game, client, host, 0, "normal");
            ai.takeDecision(new ArrayList<>(Arrays.asList(1000L, 1000L)));
            assertEquals("dodge", ai.action);
            client.balance = 0;
            ai.takeDecision(new ArrayList<>(Arrays.asList(1000L, 1000L)));
            assertEquals("idle", ai.action);

            // attacking: its attack rules, then its item rules, decide
            duel();
            event("idle", "xxx", 0, host);
            client.services = "shard";
            CombatEngine.initTalentEffects(client);
            client.behavior = "parry:50#attack:stamin:own:more:39#use:life:own:less:50";
            ai = new AI(game, client, host, 0, "normal");
            ai.takeDecision(new ArrayList<>(Arrays.asList(1000L, 1000L)));
            assertEquals("attack", ai.action);
            client.stamina = 3900;
            ai.takeDecision(new ArrayList<>(Arrays.asList(1000L, 1000L)));
            assertEquals("idle", ai.action);
            client.life = 4900;
            ai.takeDecision(new ArrayList<>(Arrays.asList(1000L, 1000L)));
            assertEquals("use", ai.action);
            // not twice in a row, and not on a fighter that already bleeds
            ai.takeDecision(new ArrayList<>(Arrays.asList(1000L, 1000L)));
            assertEquals("idle", ai.action);
            ai.itemInterval = 0;
            host.debuffs.append("bleed");
            ai.takeDecision(new ArrayList<>(Arrays.asList(1000L, 1000L)));
            assertEquals("idle", ai.action);

            // a full surge is spent at once when short of stamina for an attack
            client.surge = 10000;
            client.stamina = 600;
            assertTrue(ai.act(0.016f));
            assertEquals("surge default", ai.action + " " + ai.option);

            // in a tournament, the boss information a quest gave slows it by a tenth, wherever
            // its stock stands among the rewards
            int chance = new AI(game, client, host, 0, "normal").reactionChance;
            game.gameMode = "tournament";
            game.saveGame.put("rewards", "trainer;1;infbos:5;net:1");
            assertEquals(chance * 9 / 10, new AI(game, client, host, 0, "normal").reactionChance);
            return null;
        });
    }

}
