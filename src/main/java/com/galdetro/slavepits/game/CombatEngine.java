/*
 * Runs a fight between a host and a client fighter in static state: combatState holds the live
 * fight and combatStateChanges collects each value written, for syncing the other side. After
 * initialize, applyCombatEvent passes each action to the method for the current stage, which moves
 * the stage on, returns a reaction window in ms or a damage result, and calls
 * checkEventPhaseEffects to turn triggered effects into buffs and debuffs. Effects are read
 * through getEffect and getEffectValue, filtered by type, subtype, source, trigger text and a
 * seeded chance roll. checkFightersRecover, driven by frame time, regenerates stamina and balance,
 * applies damage over time and drains surges.
 */
package com.galdetro.slavepits.game;

import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;
import java.util.ListIterator;
import com.badlogic.gdx.math.MathUtils;
import java.util.ArrayList;

public class CombatEngine {
    /**
     * Game object that supplies the stats tables read through stats(), the message catalogue, the
     * save data and the game mode. Nearly every method below reads it, so initialize has to run
     * before any of them.
     */
    public static SlavePitsGame game;
    /**
     * Live state of the current fight. The attacker and defender roles are stored as the strings
     * "host" or "client" and resolved to fighters through getAttacker and getDefender, so a role
     * swap only rewrites those two strings.
     */
    public static CombatState combatState;
    /**
     * Second CombatState that only receives values as they change: writes to combatState are
     * copied here, together with the send* fields that carry each fighter's life, stamina,
     * balance, surge, buffs, debuffs, combo stage and item uses. initialize replaces it with a
     * fresh instance.
     */
    public static CombatState combatStateChanges;
    /**
     * Deviation of the attack in progress, set when an attack, chain, risposte or use begins and
     * reset to 0 by initialize and by idle chains or risposte. Later code reads it for parry and
     * dodge costs, critical chance, surge gains and the "didd" and "atadev" effect forms.
     */
    public static int attackerDeviation = 0;
    /**
     * Deviation of the defender's parry or dodge, set in runAttackStage and then read by the miss
     * stages for the risposte window and by the defender's surge formulas.
     */
    public static int defenderDeviation = 0;
    /**
     * Damage applied to the defender in the last attack stage; each stage method sets it back to 0
     * first, so it only holds a value right after a hit or a parried hit.
     */
    public static int damageReceived = 0;
    /**
     * Extra stamina from getRisposteStamina after a successful defense; runAttackStage resets it
     * to 0 and getStaminaCost adds it to any attack whose timing contains "ris".
     */
    public static int risposteStamina = 0;
    /**
     * Factor applied to timePressure on each successful parry or dodge, clamped to 0.05..1; with
     * 0.75 the pressure goes 1.0, 0.75, 0.5625. initialize overwrites this default from
     * timings.pressure.timeReduction.
     */
    public static float timePressureReduction = 0.75f;
    /**
     * Fraction each point of assault pressure removes from parry and dodge windows: with 0.25 and
     * pressure 2 the window factor is 1 - 2 * 0.25 = 0.5. Loaded by initialize from
     * timings.pressure.assaultReduction.
     */
    public static float assaultPressureReduction = 0.25f;

    /**
     * Window multiplier for the player side in single-player games, applied to parry, dodge and
     * use windows when the defender is the player and to chain and risposte windows when the
     * attacker is.
     */
    public static float playerTimeMultiplier = 1.0f;
    /**
     * Input method key; the time stored under this key in timings.platform is added to chain,
     * risposte and use windows.
     */
    public static String selectedInput = "";
    /**
     * Milliseconds accumulated by checkFightersRecover; once above 100 they are spent as whole 100
     * ms ticks and only the remainder is kept.
     */
    public static long recoverCounter = 0L;
    /**
     * Base regeneration per 100 ms, read by initialize from timings.recover.multiplier.
     */
    public static float recoverMultiplier = 1.0f;
    /**
     * Multiplier for damage taken by a player fighter. initialize sets it only in single-player
     * games, from the "ai" base value plus the difficulty offset.
     */
    public static float damageMultiplier = 1.0f;

    /**
     * Scenario key in phases.scenarios, or empty for none; a non-empty value turns on the cost and
     * window modifiers and the "coal" and "barricades" rules.
     */
    public static String scenario = "";
    public static int scenarioLife = 0;

    /**
     * Resets the engine for a new fight. When startingHost is true startingPlayer becomes
     * hostFighter and the host attacks first; otherwise startingPlayer becomes clientFighter and
     * the client attacks first. In single-player games the difficulty entry is split on ':' and
     * field 2 is added to the base damage multiplier and field 4 to the player time multiplier, so
     * it needs at least five fields; base 1.0 with field 2 at 0.2 gives 1.2.
     */
    public static void initialize(SlavePitsGame g, Fighter startingPlayer, Fighter replyingPlayer, String difficulty, boolean startingHost, String selScenario, String input) {
        game = g;
        combatState = new CombatState();
        combatState.init();
        // The first event of a fight is handled by runStartStage.
        combatState.stage = "start";
        if (startingHost) {
            combatState.hostFighter = startingPlayer;
            combatState.clientFighter = replyingPlayer;
            combatState.attacker = "host";
            combatState.defender = "client";
        } else {
            combatState.hostFighter = replyingPlayer;
            combatState.clientFighter = startingPlayer;
            combatState.attacker = "client";
            combatState.defender = "host";
        }
        // The vulnerable direction begins at middle and is rerolled by later stages through
        // getVulnerableDirection.
        combatState.vulnerableDirection = "middle";
        combatStateChanges = new CombatState();
        attackerDeviation = 0;
        defenderDeviation = 0;
        damageReceived = 0;
        // The pressure and recovery factors are re-read from the timings table on every
        // initialize, replacing the field defaults.
        timePressureReduction = stats("timings").getJSONObject("pressure").getFloat("timeReduction");
        assaultPressureReduction = stats("timings").getJSONObject("pressure").getFloat("assaultReduction");
        recoverMultiplier = stats("timings").getJSONObject("recover").getFloat("multiplier");

        // Multiplayer games keep damageMultiplier and playerTimeMultiplier at whatever they held
        // before this call.
        if (!game.isMultiplayerGame()) {
            // The "ai" section stores its numbers as text, so they are parsed here.
            damageMultiplier = Float.parseFloat(((JSONObject) game.stats.get("timings").get("ai")).getString("baseDamageMultiplier"));
            String aiModifiers = ((JSONObject) ((JSONObject) game.stats.get("timings").get("ai")).get("difficultyThreshold")).getString(difficulty);
            damageMultiplier += Float.parseFloat(aiModifiers.split(":")[2]);
            playerTimeMultiplier = Float.parseFloat(((JSONObject) game.stats.get("timings").get("ai")).getString("playerTimeMultiplier"));
            playerTimeMultiplier += Float.parseFloat(aiModifiers.split(":")[4]);
        }
        // Input key and scenario are stored before the scenario life lookup below, which reads
        // scenario.
        selectedInput = input;
        scenario = selScenario;
        // The barricade life used by runAttackStage is only loaded when a scenario is chosen, and
        // it goes into combatState.scenarioLife.
        if (!scenario.equalsIgnoreCase("")) {
            combatState.scenarioLife = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getInt("life");
        }
    }

    /**
     * Appends without checking for duplicates, then refreshes the cached critical chance
     * (deviation 50, "const" timing, no roll) and armor reduction so that "critic" and "damred"
     * chances and percentage values see the new effect.
     */
    public static void addEffect(Fighter fighter, Effect effect) {
        fighter.effects.add(effect);
        fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
        fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
    }

    /**
     * Turns an effect's chance text into a number that callers compare against a 0..99 seed.
     * "critic" and "damred" read the current attacker's cached values, whichever fighter owns the
     * effect; "didd30" with attacker deviation 10 and defender deviation 5 gives 30 + 10 - 5 = 35;
     * "asra20" at assault pressure 3 gives 60; any other text must parse as an integer. A null
     * effect gives 0.
     */
    public static int getEffectChance(Effect effect) {
        if (effect != null) {
            if (effect.chance.equalsIgnoreCase("critic")) {
                return combatState.getAttacker().preCalculatedCriticalChance;
            } else if (effect.chance.equalsIgnoreCase("damred")) {
                return combatState.getAttacker().preCalculatedDamageReduction;
            } else if (effect.chance.startsWith("didd")) {
                return Integer.parseInt(effect.chance.substring(4)) + attackerDeviation - defenderDeviation;
            } else if (effect.chance.startsWith("asra")) {
                return Integer.parseInt(effect.chance.substring(4)) * combatState.assaultPressure.intValue();
            } else {
                return Integer.parseInt(effect.chance);
            }
        } else {
            return 0;
        }
    }

    /**
     * Overload that accepts any source.
     */
    public static Effect getEffect(Fighter fighter, String timing, String effectType, String effectSubtype, int randomSeed) {
        return getEffect(fighter, timing, effectType, effectSubtype, "", randomSeed);
    }

    /**
     * Returns the first effect in list order that matches, or null. An empty subtype or source
     * matches any; a null timing matches any trigger, a "const" trigger matches every timing, and
     * otherwise the trigger must be a substring of the timing, so trigger "event:hit" matches
     * "event:hitbas&event:hitnor;phase:attack".
     */
    public static Effect getEffect(Fighter fighter, String timing, String effectType, String effectSubtype, String effectSource, int randomSeed) {
        for (Effect currEffect : fighter.effects) {
            if (currEffect.type.equalsIgnoreCase(effectType) && (effectSubtype.equalsIgnoreCase("") || currEffect.subtype.equalsIgnoreCase(effectSubtype)) && (effectSource.equalsIgnoreCase("") || currEffect.source.equalsIgnoreCase(effectSource))) {
                int chance = 0;
                // A seed of 0 skips the roll entirely, so any matching effect qualifies; this
                // includes a derived seed that happens to be 0.
                if (randomSeed != 0) {
                    chance = getEffectChance(currEffect);
                }
                // With a roll, the effect qualifies only when its chance is positive and the seed
                // is below it: chance 35 accepts seeds 0..34.
                if ((randomSeed == 0 || (chance > 0 && randomSeed < chance)) && (timing == null || currEffect.trigger.equalsIgnoreCase("const") || timing.contains(currEffect.trigger))) {
                    return currEffect;
                }
            }
        }
        return null;
    }

    /**
     * Overload that accepts any source.
     */
    public static float getEffectValue(Fighter fighter, String timing, String effectType, String effectSubtype, int randomSeed) {
        return getEffectValue(fighter, timing, effectType, effectSubtype, "", randomSeed);
    }

    /**
     * Folds every matching effect, using the same filter and roll as getEffect. "add" values are
     * summed, "mul" values multiplied, and "percen" scales the product by (100 + cached critical
     * chance or armor reduction) / 100. A non-zero sum wins over the product; otherwise a product
     * other than 1 is returned, else 0. Callers therefore read 0 as no effect before using the
     * value as a multiplier, and a product of exactly 1 also reads as 0.
     */
    public static float getEffectValue(Fighter fighter, String timing, String effectType, String effectSubtype, String effectSource, int randomSeed) {
        float add = 0.0f;
        float mul = 1.0f;
        for (Effect currEffect : fighter.effects) {
            if (currEffect.type.equalsIgnoreCase(effectType) && (effectSubtype.equalsIgnoreCase("") || currEffect.subtype.equalsIgnoreCase(effectSubtype)) && (effectSource.equalsIgnoreCase("") || currEffect.source.equalsIgnoreCase(effectSource))) {
                int chance = 0;
                if (randomSeed != 0) {
                    chance = getEffectChance(currEffect);
                }
                if ((randomSeed == 0 || (chance > 0 && randomSeed < chance)) && (timing == null || currEffect.trigger.equalsIgnoreCase("const") || timing.contains(currEffect.trigger))) {
                    if (currEffect.operation.equalsIgnoreCase("add")) {
                        if (currEffect.value.equalsIgnoreCase("atadev")) {
                            // "atadev" adds (50 - attackerDeviation) percent of the current
                            // attacker's weapon stamina cost: deviation 20 and cost 1000 give 30 *
                            // 1000 * 0.01 = 300.
                            add += ((50 - attackerDeviation) * stats("weapons").getJSONObject(combatState.getAttacker().weapon.id).getFloat("staminaCost") * 0.01f);
                        } else {
                            add += Float.parseFloat(currEffect.value);
                        }
                    } else if (currEffect.operation.equalsIgnoreCase("mul")) {
                        // Two "mul" effects of 1.2 and 0.5 give 0.6.
                        mul *= Float.parseFloat(currEffect.value);
                    } else if (currEffect.operation.equalsIgnoreCase("percen")) {
                        if (currEffect.value.equalsIgnoreCase("critic")) {
                            // A cached critical chance of 20 turns a product of 1.0 into 1.2.
                            mul = mul * (100 + fighter.preCalculatedCriticalChance) / 100;
                        } else if (currEffect.value.equalsIgnoreCase("damred")) {
                            mul = mul * (100 + fighter.preCalculatedDamageReduction) / 100;
                        }
                    }
                }
            }
        }
        // An add of 3 together with a mul of 1.5 returns 3; the product is discarded whenever the
        // sum is non-zero.
        if (add != 0.0) {
            return add;
        } else if (mul != 1.0) {
            return mul;
        } else {
            return 0.0f;
        }
    }

    /**
     * Removes every effect matching type, subtype and timing; source is not checked. For effects
     * sourced "buff" or "debuff" it also drops the type name from the fighter's buff or debuff
     * list and queues the new list for sync. Cached values are only refreshed when something was
     * removed.
     */
    public static void removeEffect(Fighter fighter, String timing, String effectType, String effectSubtype) {
        boolean changed = false;
        for (ListIterator<Effect> it = fighter.effects.listIterator(); it.hasNext();) {
            Effect currEffect = it.next();
            if (currEffect.type.equalsIgnoreCase(effectType) && (effectSubtype.equalsIgnoreCase("") || currEffect.subtype.equalsIgnoreCase(effectSubtype)) && (timing == null || currEffect.trigger.equalsIgnoreCase("const") || timing.contains(currEffect.trigger))) {
                if (currEffect.source.equalsIgnoreCase("buff")) {
                    int position = StringList.getPosition(fighter.buffs, currEffect.type, ",");
                    if (position >= 0) {
                        if (currEffect.type.equalsIgnoreCase("surge")) {
                            // Ending a surge buff resets the meter to 2500 with the potion
                            // service, plus half the concoction stock for a player in tournament
                            // mode, so potion and a stock of 1000 give 3000.
                            fighter.surge = (fighter.services.contains("potion") ? 2500 : 0) + ((!fighter.isPlayer || !game.gameMode.equalsIgnoreCase("tournament") || Tournament.getRewardStock(game, "concoction") <= 0) ? 0 : Tournament.getRewardStock(game, "concoction") / 2);
                            if (fighter.isHost) {
                                combatStateChanges.sendhsu = fighter.surge;
                            } else {
                                combatStateChanges.sendcsu = fighter.surge;
                            }
                        }
                        // StringList.remove drops the entry at the position found above, and the
                        // whole new list is copied into the changes.
                        fighter.buffs = StringList.remove(fighter.buffs, position, ",");
                        if (fighter.isHost) {
                            combatStateChanges.sendhbu = new StringBuilder(fighter.buffs);
                        } else {
                            combatStateChanges.sendcbu = new StringBuilder(fighter.buffs);
                        }
                    }
                } else if (currEffect.source.equalsIgnoreCase("debuff")) {
                    int position = StringList.getPosition(fighter.debuffs, currEffect.type, ",");
                    if (position >= 0) {
                        fighter.debuffs = StringList.remove(fighter.debuffs, position, ",");
                        if (fighter.isHost) {
                            combatStateChanges.sendhdb = new StringBuilder(fighter.debuffs);
                        } else {
                            combatStateChanges.sendcdb = new StringBuilder(fighter.debuffs);
                        }
                    }
                }
                // Removing through the iterator keeps the loop valid while the list shrinks.
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
            fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
        }
    }

    /**
     * Expires effects whose end time lies before combatTime. The end time is an absolute combat
     * time stored as text, so a buff added at 4000 for 3000 holds "7000" and goes on the first
     * call with 7001 or later. Talent effects and time "x" are never expired here; buff, debuff
     * and surge bookkeeping follows removeEffect.
     */
    public static void removeEffectsByTime(Fighter fighter, long combatTime) {
        boolean changed = false;
        for (ListIterator<Effect> it = fighter.effects.listIterator(); it.hasNext();) {
            Effect currEffect = it.next();
            // Any time text other than "x" must parse as a long.
            if (!currEffect.source.equalsIgnoreCase("talent") && !currEffect.time.equalsIgnoreCase("x") && Long.parseLong(currEffect.time) < combatTime) {
                if (currEffect.source.equalsIgnoreCase("buff")) {
                    int position = StringList.getPosition(fighter.buffs, currEffect.type, ",");
                    if (position >= 0) {
                        if (currEffect.type.equalsIgnoreCase("surge")) {
                            fighter.surge = (fighter.services.contains("potion") ? 2500 : 0) + ((!fighter.isPlayer || !game.gameMode.equalsIgnoreCase("tournament") || Tournament.getRewardStock(game, "concoction") <= 0) ? 0 : Tournament.getRewardStock(game, "concoction") / 2);
                            if (fighter.isHost) {
                                combatStateChanges.sendhsu = fighter.surge;
                            } else {
                                combatStateChanges.sendcsu = fighter.surge;
                            }
                        }
                        fighter.buffs = StringList.remove(fighter.buffs, position, ",");
                        if (fighter.isHost) {
                            combatStateChanges.sendhbu = new StringBuilder(fighter.buffs);
                        } else {
                            combatStateChanges.sendcbu = new StringBuilder(fighter.buffs);
                        }
                    }
                } else if (currEffect.source.equalsIgnoreCase("debuff")) {
                    int position = StringList.getPosition(fighter.debuffs, currEffect.type, ",");
                    if (position >= 0) {
                        fighter.debuffs = StringList.remove(fighter.debuffs, position, ",");
                        if (fighter.isHost) {
                            combatStateChanges.sendhdb = new StringBuilder(fighter.debuffs);
                        } else {
                            combatStateChanges.sendcdb = new StringBuilder(fighter.debuffs);
                        }
                    }
                }
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
            fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
        }
    }

    /**
     * Removes every effect whose source equals source, with the same buff, debuff and surge
     * bookkeeping as removeEffect; the buff and debuff lists are only touched when source itself
     * is "buff" or "debuff". checkFightersRecover calls it with "surge" once a surge meter runs
     * out.
     */
    public static void removeEffectBySource(Fighter fighter, String source) {
        boolean changed = false;
        for (ListIterator<Effect> it = fighter.effects.listIterator(); it.hasNext();) {
            Effect currEffect = it.next();
            if (currEffect.source.equalsIgnoreCase(source)) {
                if (currEffect.source.equalsIgnoreCase("buff")) {
                    int position = StringList.getPosition(fighter.buffs, currEffect.type, ",");
                    if (position >= 0) {
                        if (currEffect.type.equalsIgnoreCase("surge")) {
                            fighter.surge = (fighter.services.contains("potion") ? 2500 : 0) + ((!fighter.isPlayer || !game.gameMode.equalsIgnoreCase("tournament") || Tournament.getRewardStock(game, "concoction") <= 0) ? 0 : Tournament.getRewardStock(game, "concoction") / 2);
                            if (fighter.isHost) {
                                combatStateChanges.sendhsu = fighter.surge;
                            } else {
                                combatStateChanges.sendcsu = fighter.surge;
                            }
                        }
                        fighter.buffs = StringList.remove(fighter.buffs, position, ",");
                        if (fighter.isHost) {
                            combatStateChanges.sendhbu = new StringBuilder(fighter.buffs);
                        } else {
                            combatStateChanges.sendcbu = new StringBuilder(fighter.buffs);
                        }
                    }
                } else if (currEffect.source.equalsIgnoreCase("debuff")) {
                    int position = StringList.getPosition(fighter.debuffs, currEffect.type, ",");
                    if (position >= 0) {
                        fighter.debuffs = StringList.remove(fighter.debuffs, position, ",");
                        if (fighter.isHost) {
                            combatStateChanges.sendhdb = new StringBuilder(fighter.debuffs);
                        } else {
                            combatStateChanges.sendcdb = new StringBuilder(fighter.debuffs);
                        }
                    }
                }
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
            fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
        }
    }

    /**
     * Adds at most one item effect, checking shard, then powder, then net. The effect is built
     * from that item's effects table entry with ":talent" appended, the same way talent effects
     * are built.
     */
    public static void addItemEffect(Fighter fighter) {
        if (fighter.services.contains("shard")) {
            Effect newEffect = Effect.stringToEffect(stats("effects").getString("shard") + ":" + "talent");
            addEffect(fighter, newEffect);
        } else if (fighter.services.contains("powder")) {
            Effect newEffect = Effect.stringToEffect(stats("effects").getString("powder") + ":" + "talent");
            addEffect(fighter, newEffect);
        } else if (fighter.services.contains("net")) {
            Effect newEffect = Effect.stringToEffect(stats("effects").getString("net") + ":" + "talent");
            addEffect(fighter, newEffect);
        }
    }

    /**
     * Drops effects sourced "item"; null sources are skipped. Unlike the other removal methods it
     * does not refresh the cached values. Each stage method calls it after the action.
     */
    public static void removeItemEffects(Fighter fighter) {
        ListIterator<Effect> ite = fighter.effects.listIterator();
        while (ite.hasNext()) {
            Effect currEffect = ite.next();
            if (currEffect.source != null && currEffect.source.equalsIgnoreCase("item")) ite.remove();
        }
    }

    /**
     * Rebuilds a fighter's effects and known combos from its talents, then sets item uses and the
     * starting surge meter. Both lists are cleared first, so a second call does not duplicate
     * entries. Each talent is looked up as its name, or as name:level when the level is above 0,
     * and its type text is split on '#'.
     */
    public static void initTalentEffects(Fighter fighter) {
        fighter.effects.clear();
        fighter.knownCombos.clear();
        if (!fighter.talents.isEmpty()) {
            for (String currTalent : fighter.talents.keySet()) {
                String realTalent = currTalent;
                if (fighter.talents.get(currTalent) > 0) {
                    realTalent += (":" + fighter.talents.get(currTalent));
                }
                String type = game.stats.get("talents").getJSONObject(realTalent).getString("type");
                String[] talentEffects = type.split("#");
                for (String currEffect : talentEffects) {
                    // Parts that contain "combo" become known combos with '$' and the talent name
                    // appended; that suffix names the talent in the combo log and is cut off again
                    // by addComboEffect. All other parts become effects.
                    if (currEffect.contains("combo")) {
                        fighter.knownCombos.add(currEffect + "$" + currTalent);
                    } else {
                        fighter.effects.add(Effect.stringToEffect(currEffect + ":" + "talent"));
                    }
                }
            }
            // Caches are only refreshed when there were talents; with none they keep their
            // previous values.
            fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
            fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
        }
        float useCharges = getEffectValue(fighter, "const", "useite", "charge", 0);
        if (useCharges != 0) {
            // A "useite"/"charge" value sets item uses and doubles them for non-player fighters: 3
            // charges give a player 3 uses and any other fighter 6.
            fighter.itemUses = (Float.valueOf(useCharges)).intValue() * (!fighter.isPlayer ? 2 : 1);
            addItemEffect(fighter);
        }else if (fighter.services.contains("shard") || fighter.services.contains("powder") || fighter.services.contains("net")) {
            if (fighter.itemUses == 0) fighter.itemUses = (!fighter.isPlayer ? 2 : 1);
            addItemEffect(fighter);
        }
        // Starting surge is 5000 with the potion service plus the full concoction stock for a
        // tournament player; the resets after a surge ends use half of each.
        fighter.surge = 0;
        if (fighter.services.contains("potion")) fighter.surge += 5000;
        if (fighter.isPlayer && game.gameMode.equalsIgnoreCase("tournament") && Tournament.getRewardStock(game, "concoction") > 0) {
            fighter.surge += Tournament.getRewardStock(game, "concoction");
        }
    }

    /**
     * Adds or refreshes a timed buff only when the new duration outlasts what remains: a buff
     * ending at 9000 at combatTime 8000 has 1000 left, so buffTime 3000 replaces it with one
     * ending at 11000, while 500 leaves it. The old buff is removed first, then a marker typed
     * buffType is added with every effect of the buffSubtype entry, each sourced buffType so
     * removeBuff finds them.
     */
    public static void addBuff(Fighter fighter, String buffType, String buffSubtype, long buffTime, long combatTime, StringBuilder log) {
        // The marker is the effect of type buffType with subtype "buff"; no roll is made, and its
        // time counts as 0 when absent.
        Effect currBuff = getEffect(fighter, null, buffType, "buff", 0);
        long currBuffTime = (currBuff == null) ? 0 : Long.parseLong(currBuff.time);
        if ((currBuffTime - combatTime) < buffTime) {
            if (currBuffTime > 0) removeBuff(fighter, buffType);
            Effect newBuff = Effect.stringToEffect(game.stats.get("effects").getString("buff") + ":" + "buff");
            newBuff.type = buffType;
            newBuff.time = "" + (buffTime + combatTime);
            addEffect(fighter, newBuff);

            // buffSubtype names an effects table entry whose '#'-separated parts are the buff's
            // effects, all ending at the marker's combat time.
            String[] buffEffects = game.stats.get("effects").getString(buffSubtype).split("#");
            for (String buffEffect : buffEffects) {
                Effect newBuffEffect = Effect.stringToEffect(buffEffect + ":" + buffType);
                newBuffEffect.time = "" + (buffTime + combatTime);
                addEffect(fighter, newBuffEffect);
            }
            // A refresh has already dropped the old name in removeBuff, so this append does not
            // repeat it.
            fighter.buffs = StringList.append(fighter.buffs, buffType, ",");
            // Surge buffs are shown and logged by their surge subtype, other buffs by their own
            // name.
            String buffText = (buffType.equalsIgnoreCase("surge")) ? buffSubtype : buffType;
            if (fighter.isHost) {
                combatStateChanges.sendhbu = new StringBuilder(fighter.buffs);
                combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "h:" + buffText, ",");
                combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);

            } else {
                combatStateChanges.sendcbu = new StringBuilder(fighter.buffs);
                combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:" + buffText, ",");
                combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
            }
            addLogTrace(log, "b;" + PropertiesReader.getMessage(game.gameMessages, "common.added") + " " + PropertiesReader.getMessage(game.gameMessages, "common.buff") + ": " + PropertiesReader.getMessage(game.gameMessages, "common.buff." + buffText));
        }
        // Cached values are refreshed even when nothing was added.
        fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
        fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
    }

    /**
     * Removes the buff's marker and every effect typed or sourced buffType. The name leaves the
     * buff list on the first match; later matches find no position and only remove the effect.
     * Ending "surge" also resets the meter as in removeEffect and clears the side's surge type,
     * which stops checkFightersRecover from draining it.
     */
    public static void removeBuff(Fighter fighter, String buffType) {
        boolean changed = false;
        for (ListIterator<Effect> it = fighter.effects.listIterator(); it.hasNext();) {
            Effect currEffect = it.next();
            if (currEffect.type.equalsIgnoreCase(buffType) || currEffect.source.equalsIgnoreCase(buffType)) {
                int position = StringList.getPosition(fighter.buffs, buffType, ",");
                if (position >= 0) {
                    if (currEffect.type.equalsIgnoreCase("surge")) {
                        fighter.surge = (fighter.services.contains("potion") ? 2500 : 0) + ((!fighter.isPlayer || !game.gameMode.equalsIgnoreCase("tournament") || Tournament.getRewardStock(game, "concoction") <= 0) ? 0 : Tournament.getRewardStock(game, "concoction") / 2);
                        if (fighter.isHost) {
                            combatStateChanges.sendhsu = fighter.surge;
                        } else {
                            combatStateChanges.sendcsu = fighter.surge;
                        }
                    }
                    fighter.buffs = StringList.remove(fighter.buffs, position, ",");
                    if (fighter.isHost) {
                        combatStateChanges.sendhbu = new StringBuilder(fighter.buffs);
                        if (buffType.equalsIgnoreCase("surge")) {
                            combatState.hostSurgeType = "";
                            combatStateChanges.hostSurgeType = "";
                        }
                    } else {
                        combatStateChanges.sendcbu = new StringBuilder(fighter.buffs);
                        if (buffType.equalsIgnoreCase("surge")) {
                            combatState.clientSurgeType = "";
                            combatStateChanges.clientSurgeType = "";
                        }
                    }
                }
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
            fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
        }
    }

	// END STATIC MEMBERS
	
	//COMBAT STATE METHODS
	// Debuffs
	public static void addDebuff(Fighter fighter, String debuffType, String debuffSubtype, long debuffTime, long combatTime, StringBuilder log, boolean stack) {
		// Check currently running debuff time
		Effect currDebuff = getEffect(fighter, null, debuffType, "debuff", 0);
		// Expiry time of the current debuff marker, 0 when there is none.
		long currDebuffTime = currDebuff == null ? 0 : Long.parseLong(currDebuff.time);
		// Unlike addBuff, a debuff already present is left as it is, so a running debuff is never
		// lengthened and one is only added when absent; for an absent one the check passes for any
		// positive debuffTime.
		if(currDebuffTime-combatTime < debuffTime) {
			boolean present = false;
			if(currDebuffTime>0) {
				// Debuff is already affecting the fighter: leave it as it is
			} else {
				// Add debuff as current effect
				Effect newDebuff = Effect.stringToEffect(game.stats.get("effects").getString("debuff") + ":debuff");
				// The marker carries the debuff name as type, so getEffect(fighter, null,
				// debuffType, "debuff", 0) finds it on the next call.
				newDebuff.type = debuffType;
				newDebuff.time = "" + (debuffTime+combatTime);
				addEffect(fighter, newDebuff);
				// Add each debuff composing effect
				String[] debuffEffects = game.stats.get("effects").getString(debuffSubtype).split("#");
				// Each component is sourced with the debuff name, so removeDebuff can find it, and
				// ends at the marker's time.
				for(String debuffEffect : debuffEffects) {
					Effect newDebuffEffect = Effect.stringToEffect(debuffEffect + ":" + debuffType);
					newDebuffEffect.value = "" + (Float.parseFloat(newDebuffEffect.value)*(present ? 2.0 : 1.0));
					newDebuffEffect.time = "" + (debuffTime+combatTime);
					addEffect(fighter, newDebuffEffect);
				}
				//Add the debuff name to the fighter
				fighter.debuffs = StringList.append(fighter.debuffs, debuffType, ",");
				//Mark state changes, for multiplayer synchronization
				if(fighter.isHost) {
					// Besides the list sync, an "h:" or "c:" entry queues the debuff animation for
					// the affected side.
					combatStateChanges.sendhdb = new StringBuilder(fighter.debuffs);
					combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "h:" + debuffType, ",");
					combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
				} else {
					combatStateChanges.sendcdb = new StringBuilder(fighter.debuffs);
					combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:" + debuffType, ",");
					combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
				}
				//Add debuff notice sound, if the debuff has one
				if (!getEffectSound(debuffType).equals("")) combatState.soundsToPlay = StringList.append(combatState.soundsToPlay, getEffectSound(debuffType), ",");
				// The sound list is copied into the changes even when this debuff has no sound.
				combatStateChanges.soundsToPlay = new StringBuilder(combatState.soundsToPlay);
				//Add log trace
				addLogTrace(log, "r;" + PropertiesReader.getMessage(game.gameMessages, "common.added") + " " + PropertiesReader.getMessage(game.gameMessages, "common.debuff") + ": " + PropertiesReader.getMessage(game.gameMessages, "common.debuff." + debuffType) );
			}
		}
	}
	
	/**
	 * Mirror of removeBuff for debuffs, without surge handling: removes the marker and every
	 * effect typed or sourced with the debuff name, and drops the name from the debuff list on the
	 * first match.
	 */
	public static void removeDebuff(Fighter fighter, String debuffType) {
		boolean changed = false;
		//Remove all debuff effects
		ListIterator<Effect> it = fighter.effects.listIterator();
		Effect currEffect;
		while(it.hasNext()) {
			currEffect = it.next();
			if(currEffect.type.equalsIgnoreCase(debuffType) || currEffect.source.equalsIgnoreCase(debuffType)) {
				// Remove each effect that has the debuff name as type or source 
				int position = StringList.getPosition(fighter.debuffs, debuffType, ",");
				if(position>=0) {
					fighter.debuffs = StringList.remove(fighter.debuffs, position, ",");
					if(fighter.isHost) {
						combatStateChanges.sendhdb = new StringBuilder(fighter.debuffs);
					} else {
						combatStateChanges.sendcdb = new StringBuilder(fighter.debuffs);
					}
				}
				it.remove();
				changed = true;
			}
		}
		//Update critical chance and damage reduction values
		if(changed) {
			fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
			fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
		}
	}
	
	// Combos
	public static boolean addComboEffect(Fighter fighter, String combo, String trigger, long combatTime) {
		// Activates parts of a matched combo for the next attack. combo holds '#'-joined known
		// combo strings; each part containing trigger ("comatt", "commip", "commid" or "comhit")
		// has everything before its first ';' replaced by "phase:attack" and everything from '$'
		// cut off, then becomes an effect sourced "combo", which removeComboEffects clears after
		// the action. Returns whether any part was added.
		boolean changed = false;
		//Look for combo effects matching the trigger
		String[] comboParts = combo.split("#");
		for(String comboPart : comboParts) {
			String comboEffect = comboPart;
			if(comboEffect.contains(trigger)) {
				//Modify duration to apply just for the first attack
				comboEffect = "phase:attack"+comboEffect.substring(comboEffect.indexOf(";"));
				comboEffect = comboEffect.substring(0, comboEffect.indexOf("$"));
				//Add combo effect as current effect
				Effect newEffect = Effect.stringToEffect(comboEffect + ":combo");
				addEffect(fighter, newEffect);
				changed = true;
			}
		}
		//Update critical chance and damage reduction values
		if(changed) {
			fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
			fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
		}
		return changed;
	}
	
	/**
	 * Drops every effect sourced "combo" and refreshes the cached values even when nothing was
	 * removed.
	 */
	public static void removeComboEffects(Fighter fighter) {
		//Remove each effect that has combo as source
		ListIterator<Effect> ite = fighter.effects.listIterator();
		Effect currEffect;
		while(ite.hasNext()) {
			currEffect = ite.next();
			if(currEffect.source != null && currEffect.source.equalsIgnoreCase("combo")) {
				ite.remove();
			}
		}
		//Update critical chance and damage reduction values
		fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
		fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
	}
	
	/**
	 * Compares a move history with a known combo pattern: a count, then 4-character moves of
	 * two-letter action and two-letter direction, where "xx" matches anything and a direction
	 * starting with 's' is relative to the previous move. Returns true when all moves match, false
	 * on a mismatch, null while the pattern may still complete. For "2-atle-pari": "atle" gives
	 * null, "atle-pari" true, "atle-pale" false. A history longer than the count skips comparison
	 * and also returns null.
	 */
	public static Boolean matchCombo(String aCombo, String currCombo) {
		Boolean matches = null;
		//Split combo from it's movements
		String[] aComboParts = aCombo.split("-");
		String[] currComboParts = currCombo.split("-");
		//Perform comparision
		if(Integer.parseInt(currComboParts.length+"")<=Integer.parseInt(aComboParts[0])) {
			//Current combo length is <= than known combo length
			String action, previous = "", aComboAction, aComboDirection, currComboDirection, previousDirection;
			// Pattern move i lines up with history move i-1, because index 0 of the pattern holds
			// the count.
			for(int i = 1; i < aComboParts.length; i++) {
				aComboAction = aComboParts[i].substring(0, 2);
				action = currComboParts[i-1].substring(0, 2);
				// Compare actions
				if(aComboAction.equalsIgnoreCase("xx") || aComboAction.equalsIgnoreCase(action)) {
					// Directions are only checked once the action matched; an "xx" action accepts
					// any action.
					aComboDirection = aComboParts[i].substring(2, 4);
					currComboDirection = currComboParts[i-1].substring(2, 4);
					// Compare directions
					if(aComboDirection.equalsIgnoreCase("xx")) {
						//Known combo has any direction on this movement
						previous = currComboParts[i-1];
					} else if(aComboDirection.equalsIgnoreCase(currComboDirection)) {
						//Known combo has the same direction on this movement
						previous = currComboParts[i-1];
					} else if(aComboDirection.charAt(0) == 's' && !currComboDirection.equalsIgnoreCase("mi")) {
						//Same and Opposite directions
						previousDirection = previous.equalsIgnoreCase("") ? "" : previous.substring(2, 4);
						// "sx" accepts any direction except middle, "so" the opposite of the
						// previous matched move (left after right or right after left), "ss" the
						// same as the previous move. With no previous move the previous direction
						// is empty, so "so" and "ss" fail.
						if(aComboDirection.charAt(1) == 'x') {
							previous = currComboParts[i-1];
						} else if(aComboDirection.charAt(1) == 'o' && 
								(
									( currComboDirection.equalsIgnoreCase("le") && previousDirection.equalsIgnoreCase("ri") ) ||
									( currComboDirection.equalsIgnoreCase("ri") && previousDirection.equalsIgnoreCase("le") )
								) ) {
							previous = currComboParts[i-1];
						} else if(aComboDirection.charAt(1) == 's' && currComboDirection.equalsIgnoreCase(previousDirection) ) {
							previous = currComboParts[i-1];
						} else {
							// Combo condition is not matched
							matches = false;
						}
					} else {
						// Combo condition is not matched
						matches = false;
					}
				} else {
					// Combo condition is not matched
					matches = false;
				}
				//Evaluate if combo has been matched, not matched or continues
				if(matches != null) {
					//Combo has been matched or not matched
					break;
				} else if(i == aComboParts.length-1) {
					//Combo matched
					matches = true;
				} else if(i == currComboParts.length) {
					//Onto next combo
					i = aComboParts.length;
				}
			}
		}
		// Null is a real answer here: callers treat it as still possible, not as a failure.
		return matches;
	}
	
	/**
	 * Appends the current move to the fighter's combo stage: the action becomes "at", "pa" or "do"
	 * and the direction comes from combatState.direction as "le", "ri" or "mi", joined by '-', so
	 * "atle" followed by a parry of an attack from the right becomes "atle-pari". It then
	 * recomputes which combos the stage completes and stores the result for the fighter's side.
	 */
	public static void calculateComboStage(Fighter fighter, String action, String direction) {
		String currAction = "";
		if(action.equalsIgnoreCase("attack")) {
			currAction = "at";
		} else if(action.equalsIgnoreCase("parry")) {
			currAction = "pa";
		} else if(action.equalsIgnoreCase("dodge")) {
			currAction = "do";
		}
		if(combatState.direction.equalsIgnoreCase("left")) {
			currAction += "le";
		} else if(combatState.direction.equalsIgnoreCase("right")) {
			currAction += "ri";
		} else if(combatState.direction.equalsIgnoreCase("middle")) {
			currAction += "mi";
		}
		if(!fighter.comboStage.equalsIgnoreCase("")) {
			fighter.comboStage += "-";
		}
		fighter.comboStage += currAction;
		// The side is picked by identity; comboHappenning may also empty the stage when nothing
		// can match anymore, which is why the stage is synced after it.
		if(combatState.hostFighter == fighter) {
			combatState.hostComboHappenning = comboHappenning(fighter);
			combatStateChanges.hostComboHappenning = combatState.hostComboHappenning;
			combatStateChanges.sendhcs = fighter.comboStage;
		} else {
			combatState.clientComboHappenning = comboHappenning(fighter);
			combatStateChanges.clientComboHappenning = combatState.clientComboHappenning;
			combatStateChanges.sendccs = fighter.comboStage;
		}
	}
	
	/**
	 * Suggests a next move that keeps some known combo alive. With an empty stage it offers the
	 * first move of each combo that opens with an attack; otherwise the next move of each combo
	 * whose match is still null. The pattern is the second ':'-field of the text before the first
	 * ';' of each known combo. One candidate is picked at random, and "" is returned when there is
	 * none.
	 */
	public static String nextComboMovementCandidate(Fighter fighter) {
		StringBuilder movement = new StringBuilder();
		for(int i = 0; i < fighter.knownCombos.size(); i++) {
			if(fighter.comboStage.equalsIgnoreCase("")) {
				//Combo stage is empty and a next possible attack is generated
				if(fighter.knownCombos.get(i).split(";")[0].split(":")[1].split("-")[1].startsWith("at")) {
					if(movement.length()!=0) movement.append(";");
					movement.append(fighter.knownCombos.get(i).split(";")[0].split(":")[1].split("-")[1]);
				}
			} else if(!fighter.comboStage.equalsIgnoreCase("")) {
				Boolean matches = matchCombo(fighter.knownCombos.get(i).split(";")[0].split(":")[1], fighter.comboStage);
				if(matches == null) {
					//Matching is still a possibility, generate next move candidate
					if(movement.length()!=0) movement.append(";");
					// Index stage length + 1 skips the count: with stage "atle", one move, it
					// takes pattern field 2, the second move.
					movement.append(fighter.knownCombos.get(i).split(";")[0].split(":")[1].split("-")[fighter.comboStage.split("-").length+1]);
				}
			}
		}
		// MathUtils.random(n) returns 0..n inclusive, so with three candidates it picks index 0, 1
		// or 2.
		return movement.toString().contains(";") ? movement.toString().split(";")[MathUtils.random(movement.toString().split(";").length-1)] : movement.toString();
	}
	
	/**
	 * Returns the full known-combo strings, '#'-joined, whose patterns the fighter's stage
	 * completes. When none completes and none is still possible the stage is cleared so a new
	 * sequence can start; a completed combo leaves the stage for the caller to clear.
	 */
	public static String comboHappenning(Fighter fighter) {
		StringBuilder combo = new StringBuilder();
		Boolean matches;
		boolean comboMaybe = false;
		if(!fighter.comboStage.equalsIgnoreCase("")) {
			for(int i = 0; i < fighter.knownCombos.size(); i++) {
				matches = matchCombo(fighter.knownCombos.get(i).split(";")[0].split(":")[1], fighter.comboStage);
				if(matches != null) {
					if(matches) {
						//Combo matched, add effects
						if(combo.length()!=0) combo.append("#");
						combo.append(fighter.knownCombos.get(i));
					}
				} else {
					comboMaybe = true;
				}
			}
			if(combo.length()==0 && !comboMaybe) {
				//No combo will be matched with the accumulated combo stage
				fighter.comboStage = "";
				//Mark changes for multiplayer sync
				if(combatState.hostFighter == fighter) {
					combatStateChanges.sendhcs = fighter.comboStage;
				} else {
					combatStateChanges.sendccs = fighter.comboStage;
				}
			}
		}
		return combo.toString();
	}
	// END COMBAT STATE METHODS


    public static void checkEventPhaseEffects(Fighter server, Fighter client, String timing, int seed, long currentTime, StringBuilder serverLog, StringBuilder clientLog)
    {
        // Attacker side: damage counts as a hit, dodge and parry trigger nothing
        String originalTiming = timing;
        // First pass, server as attacker side. Damage events read as hits and dodge or parry
        // events are neutralised, so "event:parbas&event:parsuc;phase:attack" becomes
        // "event:nulbas&event:nulsuc;phase:attack" and server's parry-triggered effects do not
        // fire.
        timing = timing.replace("event:dam", "event:hit");
        timing = timing.replace("event:dod", "event:nul");
        timing = timing.replace("event:par", "event:nul");

        // Actions are queued as text first ("addbuff;name:subtype:time", "rembuff;*",
        // "adddebuff;name:subtype:time", "remdebuff;*") and applied after the loop, because
        // applying them changes the effect lists being iterated.
        ArrayList<String> buffs = new ArrayList<String>();
        // Names of buffs server gains in this call; the second pass checks it so that an interrupt
        // by client does not strip buffs server just gained.
        StringBuilder serverBuffs = new StringBuilder();

        Effect currEffect;
        ListIterator<Effect> ite = server.effects.listIterator();

        while (ite.hasNext())
        {
            currEffect = ite.next();
            // Plain substring matching here: unlike getEffect, a "const" trigger only fires if the
            // timing itself contains it.
            if (timing.contains(currEffect.trigger))
            {
                int chance = 0;
                if (seed != 0)
                {
                    chance = getEffectChance(currEffect);
                }

                // Same roll as getEffect: skip unless the chance is positive and the seed is below
                // it; seed 0 lets every matching effect through.
                if ((seed != 0) && ((chance <= 0) || (seed >= chance)))
                {
                    continue;
                }

                // A cure queues removal of all four debuffs from server; the log line, and for the
                // client fighter its exceptional event, only appear when server has a debuff.
                if (currEffect.type.equalsIgnoreCase("cure"))
                {
                    if (currEffect.subtype.equalsIgnoreCase("debuff"))
                    {
                        buffs.add("remdebuff;*");

                        if (server.debuffs.length() > 0)
                        {
                            addLogTrace(serverLog, "b;" + PropertiesReader.getMessage(game.gameMessages, "common.removed") + " " + PropertiesReader.getMessage(game.gameMessages, "common.debuff"));
                            
                            if(server == combatState.clientFighter)
                            {
                               combatState.clientExceptionalEvent = "stoicstance";
                            }
                        }
                    }
                }
                else if (currEffect.type.equalsIgnoreCase("interr"))
                {
                    // An interrupt queues removal of client's buffs.
                    if (currEffect.subtype.equalsIgnoreCase("buff"))
                    {
                        buffs.add("rembuff;*");

                        if ((client.buffs.length() > 0) && ((client.buffs.length() > 1) || (!client.buffs.toString().contains("surge"))))
                        {
                            addLogTrace(clientLog, "r;" + PropertiesReader.getMessage(game.gameMessages, "common.removed") + " " + PropertiesReader.getMessage(game.gameMessages, "common.buff"));
                            
                            // The exceptional event is recorded when the interrupted fighter is
                            // the host.
                            if(client == combatState.hostFighter)
                            {
                               combatState.clientExceptionalEvent = "safedisengage";
                            }
                        }
                    }
                }
                else if (currEffect.type.equalsIgnoreCase("buff"))
                {
                    // The buff name is the subtype minus its last character, so subtype "ready1"
                    // gives "ready"; the full subtype stays as the effects table key for addBuff.
                    String buff = currEffect.subtype.substring(0, currEffect.subtype.length() - 1);

                    // Only ready, charge, adrena, frenzy and rage are queued; a buff subtype with
                    // any other name is ignored.
                    if(buff.equalsIgnoreCase("ready"))
                    {
                        buffs.add("addbuff;" + buff + ":" + currEffect.subtype + ":" + currEffect.time);
                        
                        if(server == combatState.clientFighter)
                        {
                           combatState.clientExceptionalEvent = "ready";
                        }
                    }
                    else if(buff.equalsIgnoreCase("charge"))
                    {
                        buffs.add("addbuff;" + buff + ":" + currEffect.subtype + ":" + currEffect.time);
                        
                        if(server == combatState.clientFighter)
                        {
                           combatState.clientExceptionalEvent = "charged";
                        }
                    }
                    else if(buff.equalsIgnoreCase("adrena"))
                    {
                        buffs.add("addbuff;" + buff + ":" + currEffect.subtype + ":" + currEffect.time);
                    }
                    else if(buff.equalsIgnoreCase("frenzy"))
                    {
                        buffs.add("addbuff;" + buff + ":" + currEffect.subtype + ":" + currEffect.time);
                        // Gaining frenzy may chain into rage: a rolled "gbufre" effect on server
                        // adds rage with that effect's subtype and time.
                        Effect gainBuff = getEffect(server, null, "gbufre", "", seed);
                        if(gainBuff != null)
                        {
                            buffs.add("addbuff;rage:" + gainBuff.subtype + ":" + gainBuff.time);
                            if(server == combatState.clientFighter)
                            {
                               combatState.clientExceptionalEvent = "rage";
                            }
                        }
                    }
                    else if(buff.equalsIgnoreCase("rage"))
                    {
                        buffs.add("addbuff;" + buff + ":" + currEffect.subtype + ":" + currEffect.time);
                        Effect gainBuff = getEffect(server, null, "gburag", "", seed);
                        if(gainBuff != null)
                        {
                            // The trailing ":1.0" field is not read when the entry is applied,
                            // which only uses fields 0 to 2.
                            buffs.add("addbuff;frenzy:" + gainBuff.subtype + ":" + gainBuff.time + ":1.0");
                            if(server == combatState.clientFighter)
                            {
                               combatState.clientExceptionalEvent = "rage";
                            }
                        }
                    }
                }
                else if (currEffect.type.equalsIgnoreCase("debuff"))
                {
                    // Debuffs go to the other fighter, client; only stun, bleed, exhaus and weaken
                    // are queued.
                    String debuff = currEffect.subtype.substring(0, currEffect.subtype.length() - 1);

                    if(debuff.equalsIgnoreCase("stun"))
                    {
                        buffs.add("adddebuff;" + debuff + ":" + currEffect.subtype + ":" + currEffect.time);
                    }
                    else if(debuff.equalsIgnoreCase("bleed"))
                    {
                        buffs.add("adddebuff;" + debuff + ":" + currEffect.subtype + ":" + currEffect.time);
                    }
                    else if(debuff.equalsIgnoreCase("exhaus"))
                    {
                        buffs.add("adddebuff;" + debuff + ":" + currEffect.subtype + ":" + currEffect.time);
                    }
                    else if(debuff.equalsIgnoreCase("weaken"))
                    {
                        buffs.add("adddebuff;" + debuff + ":" + currEffect.subtype + ":" + currEffect.time);
                    }
                }
                else if (currEffect.type.equalsIgnoreCase("critic"))
                {
                    if (currEffect.subtype.equalsIgnoreCase("weadeb"))
                    {
                        // The weapon's debuff text is wrapped with "const;" and ":debuff" so
                        // Effect.stringToEffect can parse it; its subtype and time are then queued
                        // like any other debuff.
                        Effect weapDebuff = Effect.stringToEffect("const;" + game.stats.get("weapons").getJSONObject(server.weapon.id).getString("debuff") + ":debuff");
                        String debuff = weapDebuff.subtype.substring(0, weapDebuff.subtype.length() - 1);
                        buffs.add("adddebuff;" + debuff + ":" + weapDebuff.subtype + ":" + weapDebuff.time);
                    }
                }
            }
        }

        // One opportunistic buff per pass: an "event:debuff" buff effect of the current attacker,
        // rolled once here, is granted to server with the first debuff applied and then cleared.
        Effect opportunisticClient = getEffect(combatState.getAttacker(), "event:debuff", "buff", "", derivedRandomNumber(combatState.randomNumber, 113) / 10);
        
        String buffInfo[];
        for (String currBuff : buffs)
        {
            if (currBuff.startsWith("addbuff"))
            {
                buffInfo = currBuff.split(";")[1].split(":");
                // Buff time is relative; addBuff adds currentTime to get the end time.
                addBuff(server, buffInfo[0], buffInfo[1], Long.parseLong(buffInfo[2]), currentTime, serverLog);
                serverBuffs.append(buffInfo[0]);
            }
            else if (currBuff.startsWith("rembuff"))
            {
                // Interrupt removes the five named buffs from client; an active surge buff is not
                // among them.
                removeBuff(client, "adrena");
                removeBuff(client, "charge");
                removeBuff(client, "frenzy");
                removeBuff(client, "rage");
                removeBuff(client, "ready");
            }
            else if (currBuff.startsWith("adddebuff"))
            {
                buffInfo = currBuff.split(";")[1].split(":");
                // Debuff duration is scaled by server's "time"/"debuff" value when present: 4000
                // at 1.5 gives 6000.
                float debuffTime = Float.parseFloat(buffInfo[2]);
                float eventDebuffModifier = getEffectValue(server, null, "time", "debuff", seed);
                if(eventDebuffModifier != 0)
                {
                    debuffTime *= eventDebuffModifier;
                }
                
                // addDebuff skips a debuff client already has, so a repeated trigger does not
                // extend it.
                addDebuff(client, buffInfo[0], buffInfo[1], (long) debuffTime, currentTime, clientLog, false);
                if(opportunisticClient != null)
                {
                    addBuff(server, opportunisticClient.subtype.substring(0, opportunisticClient.subtype.length() - 1), opportunisticClient.subtype, new Long(opportunisticClient.time), currentTime, serverLog);
                    opportunisticClient = null;
                }
            }
            else if (currBuff.startsWith("remdebuff"))
            {
                removeDebuff(server, "bleed");
                removeDebuff(server, "exhaus");
                removeDebuff(server, "stun");
                removeDebuff(server, "weaken");
            }
        }

        // Defender side: the phase is seen as defending and attack-only events trigger nothing
        buffs.clear();
        // Second pass, client as defender. The original timing is reused with the phase switched
        // to defend, hits reading as damage and attack, risposte, chain and use events
        // neutralised, so "event:hitbas&event:hitnor;phase:attack" becomes
        // "event:dambas&event:damnor;phase:defend".
        timing = originalTiming;
        timing = timing.replace("phase:attack", "phase:defend");
        timing = timing.replace("event:hit", "event:dam");
        timing = timing.replace("event:att", "event:nul");
        timing = timing.replace("event:ris", "event:nul");
        timing = timing.replace("event:cha", "event:nul");
        timing = timing.replace("event:use", "event:nul");
        
        // Same classification as the first pass over client's effects with roles reversed: cures
        // clean client, interrupts and debuffs hit server.
        ite = client.effects.listIterator();
        while (ite.hasNext())
        {
            currEffect = ite.next();
            if (timing.contains(currEffect.trigger))
            {
                int chance = 0;
                if (seed != 0)
                {
                    chance = getEffectChance(currEffect);
                }

                if ((seed != 0) && ((chance <= 0) || (seed >= chance)))
                {
                    continue;
                }
                
                if (currEffect.type.equalsIgnoreCase("cure"))
                {
                    if (currEffect.subtype.equalsIgnoreCase("debuff"))
                    {
                        buffs.add("remdebuff;*");

                        if (client.debuffs.length() > 0)
                        {
                            addLogTrace(clientLog, "b;" + PropertiesReader.getMessage(game.gameMessages, "common.removed") + " " + PropertiesReader.getMessage(game.gameMessages, "common.debuff"));
                        }
                    }
                }
                else if (currEffect.type.equalsIgnoreCase("interr"))
                {
                    if (currEffect.subtype.equalsIgnoreCase("buff"))
                    {
                        buffs.add("rembuff;*");

                        if ((server.buffs.length() > 0) && ((server.buffs.length() > 1) || (!server.buffs.toString().contains("surge"))))
                        {
                            addLogTrace(serverLog, "r;" + PropertiesReader.getMessage(game.gameMessages, "common.removed") + " " + PropertiesReader.getMessage(game.gameMessages, "common.buff"));
                        }
                    }
                }
                else if (currEffect.type.equalsIgnoreCase("buff"))
                {
                    String buff = currEffect.subtype.substring(0, currEffect.subtype.length() - 1);
                    if(buff.equalsIgnoreCase("ready"))
                    {
                        buffs.add("addbuff;" + buff + ":" + currEffect.subtype + ":" + currEffect.time);
                        
                        if(client == combatState.clientFighter)
                        {
                           combatState.clientExceptionalEvent = "ready";
                        }
                    }
                    else if (buff.equalsIgnoreCase("charge"))
                    {
                        buffs.add("addbuff;" + buff + ":" + currEffect.subtype + ":" + currEffect.time);
                        
                        if(client == combatState.clientFighter)
                        {
                           combatState.clientExceptionalEvent = "charged";
                        }
                    }
                    else if (buff.equalsIgnoreCase("adrena"))
                    {
                        buffs.add("addbuff;" + buff + ":" + currEffect.subtype + ":" + currEffect.time);
                    }
                    else if (buff.equalsIgnoreCase("frenzy"))
                    {
                        buffs.add("addbuff;" + buff + ":" + currEffect.subtype + ":" + currEffect.time);
                        Effect gainBuff = getEffect(client, null, "gbufre", "", seed);
                        if (gainBuff != null)
                        {
                            buffs.add("addbuff;rage:" + gainBuff.subtype + ":" + gainBuff.time);
                           
                            if(client == combatState.clientFighter)
                            {
                               combatState.clientExceptionalEvent = "rage";
                            }
                        }
                    }
                    else if (buff.equalsIgnoreCase("rage"))
                    {
                        buffs.add("addbuff;" + buff + ":" + currEffect.subtype + ":" + currEffect.time);
                        Effect gainBuff = getEffect(client, null, "gburag", "", seed);
                        if (gainBuff != null)
                        {
                            buffs.add("addbuff;frenzy:" + gainBuff.subtype + ":" + gainBuff.time + ":1.0");
                            
                            if(client == combatState.clientFighter)
                            {
                               combatState.clientExceptionalEvent = "rage";
                            }
                        }
                    }
                }
                else if(currEffect.type.equalsIgnoreCase("debuff"))
                {
                    String debuff = currEffect.subtype.substring(0, currEffect.subtype.length() - 1);

                    if (debuff.equalsIgnoreCase("stun"))
                    {
                        buffs.add("adddebuff;" + debuff + ":" + currEffect.subtype + ":" + currEffect.time);
                    }
                    else if (debuff.equalsIgnoreCase("bleed"))
                    {
                        buffs.add("adddebuff;" + debuff + ":" + currEffect.subtype + ":" + currEffect.time);
                    }
                    else if (debuff.equalsIgnoreCase("exhaus"))
                    {
                        buffs.add("adddebuff;" + debuff + ":" + currEffect.subtype + ":" + currEffect.time);
                    }
                    else if (debuff.equalsIgnoreCase("weaken"))
                    {
                        buffs.add("adddebuff;" + debuff + ":" + currEffect.subtype + ":" + currEffect.time);

                        // A weaken queued through an "asra" chance, while server is the host,
                        // records "overtire".
                        if((server == combatState.hostFighter) && (currEffect.chance.startsWith("asra")))
                        {
                            combatState.clientExceptionalEvent = "overtire";
                        }                     
                    }
                }
            }
        }
                        
        // The defender's opportunistic buff, granted to client with the first debuff applied to
        // server.
        opportunisticClient = getEffect(combatState.getDefender(), "event:debuff", "buff", "", derivedRandomNumber(combatState.randomNumber, 461) / 10);
        
        int bufferPos;
        for (String currBuff : buffs)
        {
            if (currBuff.startsWith("addbuff"))
            {
                buffInfo = currBuff.split(";")[1].split(":");
                addBuff(client, buffInfo[0], buffInfo[1], Long.parseLong(buffInfo[2]), currentTime, clientLog);
            }
            else if (currBuff.startsWith("rembuff"))
            {
                // Buffs the attacker just gained in this event are kept
                bufferPos = serverBuffs.indexOf("adrena");
                // Buffs server gained in the first pass are kept; indexOf on the concatenated
                // names decides, so serverBuffs "chargerage" protects charge and rage.
                if(bufferPos < 0)
                    removeBuff(server, "adrena");
                    
                bufferPos = serverBuffs.indexOf("charge");
                if(bufferPos < 0)
                    removeBuff(server, "charge");
                    
                bufferPos = serverBuffs.indexOf("frenzy");
                if(bufferPos < 0)
                    removeBuff(server, "frenzy");
                    
                bufferPos = serverBuffs.indexOf("rage");
                if(bufferPos < 0)
                    removeBuff(server, "rage");
                    
                bufferPos = serverBuffs.indexOf("ready");
                if(bufferPos < 0)
                    removeBuff(server, "ready");
            }
            else if (currBuff.startsWith("adddebuff"))
            {
                buffInfo = currBuff.split(";")[1].split(":");
                // Scaled by client's "time"/"debuff" value, as in the first pass.
                float debuffTime = Float.parseFloat(buffInfo[2]);
                float eventDebuffModifier = getEffectValue(client, null, "time", "debuff", seed);
                if(eventDebuffModifier != 0)
                {
                    debuffTime *= eventDebuffModifier;
                }
                
                // The debuff lands on server, the attacker side.
                addDebuff(server, buffInfo[0], buffInfo[1], (long) debuffTime, currentTime, serverLog, false);
                if(opportunisticClient != null)
                {
                    addBuff(client, opportunisticClient.subtype.substring(0, opportunisticClient.subtype.length() - 1), opportunisticClient.subtype, new Long(opportunisticClient.time), currentTime, clientLog);
                    opportunisticClient = null;
                }
            }
            else if (currBuff.startsWith("remdebuff"))
            {
                removeDebuff(client, "bleed");
                removeDebuff(client, "exhaus");
                removeDebuff(client, "stun");
                removeDebuff(client, "weaken");
            }
        }
    }

    /**
     * Entry point for each player action. Surge actions bypass the stage machine; any other action
     * goes to the method for combatState.stage, and the returned text (windows, a damage result or
     * the next stage) is also stored as lastCombatEvent. An empty stage only rerolls the
     * vulnerable direction; both an empty and an unknown stage return "".
     */
    public static String applyCombatEvent(String type, String option, int deviation, Fighter actor, Fighter target, long currentTime)
    {
        String eventResult = "";
        
        // Prints a trace of each event to standard output.
        System.out.println("CombatEngine.applyCombatEvent state " + combatState.stage + " type " + type + " option " + option + " ishost " + actor.isPlayer);
        if(type.equalsIgnoreCase("surge"))
        {
            return runSurgeStage(type, option, deviation, actor, target, currentTime);
        }
        
        // For a boss1 client, every non-surge event starts by clearing the boss special; stage
        // methods may set it again.
        if(combatState.clientFighter.name.contains("boss1"))
        {
           combatState.clientBossSpecial = "";
        }
        
        if(combatState.stage.equalsIgnoreCase(""))
        {
            // The random number spans 0..999 and is split into thirds by getVulnerableDirection.
            combatState.vulnerableDirection = getVulnerableDirection(derivedRandomNumber(combatState.randomNumber, 827));
            combatStateChanges.vulnerableDirection = combatState.vulnerableDirection;
        }
        else if(combatState.stage.equalsIgnoreCase("start"))
        {
            eventResult = runStartStage(type, option, deviation, actor, target, currentTime);
        }
        else if(combatState.stage.equalsIgnoreCase("attack"))
        {
            eventResult = runAttackStage(type, option, deviation, actor, target, currentTime);
        }
        else if(combatState.stage.equalsIgnoreCase("hit"))
        {
            eventResult = runHitStage(type, option, deviation, actor, target, currentTime);
        }
        else if(combatState.stage.equalsIgnoreCase("miss-parry"))
        {
            eventResult = runMissParryStage(type, option, deviation, actor, target, currentTime);
        }
        else if(combatState.stage.equalsIgnoreCase("miss-dodge"))
        {
            eventResult = runMissDodgeStage(type, option, deviation, actor, target, currentTime);
        }
        else if(combatState.stage.equalsIgnoreCase("chain"))
        {
            eventResult = runChainStage(type, option, deviation, actor, target, currentTime);
        }
        else if(combatState.stage.equalsIgnoreCase("risposte"))
        {
            eventResult = runRisposteStage(type, option, deviation, actor, target, currentTime);
        }
        
        System.out.println("CombatEngine.applyCombatEvent result " + eventResult);
        // Stored in both the live state and the changes, so the other side sees the same outcome.
        combatState.lastCombatEvent = eventResult;
        combatStateChanges.lastCombatEvent = eventResult;
        return eventResult;
    }
    
    /**
     * option is the surge type handed to applySurge; the result tells whether the actor is the
     * current attacker or defender.
     */
    public static String runSurgeStage(String type, String option, int deviation, Fighter actor, Fighter target, long currentTime)
    {
        applySurge(actor, option, currentTime);
        combatState.lastCombatEvent = "surge";
        combatStateChanges.lastCombatEvent = "surge";
        return "surge:" + (combatState.getAttacker() == actor ? "attacker" : "defender");
    }
	
	// Starts a combat stage for an attack, use or idle action and returns the parry/dodge times
	public static String runStartStage(final String type,final String option,final int deviation,final Fighter active,final Fighter passive,final long combatTime) {
		String result="";
		// Each stage starts from zero received damage.
		damageReceived=0;
		String event="",phase="";
		String combo="";
		// Logs follow the acting fighter's side: host actions go to the host log.
		final StringBuilder activeLog=active.isHost?combatState.hostLog:combatState.clientLog;
		final StringBuilder passiveLog=active.isHost?combatState.clientLog:combatState.hostLog;
		// A start that follows a chain restores the full time window before anything else is
		// computed.
		if(combatState.isChain){
			combatState.isChain=false;
			combatState.timePressure=1.0F;
			combatStateChanges.timePressure=combatState.timePressure;
		}
		if(type.equalsIgnoreCase("attack")){
			event="event:attbas";
			phase="phase:attack";
			// Every roll seed comes from derivedRandomNumber with its own fixed offset, divided by
			// 10 to give 0..99, so a given combatState.randomNumber always yields the same rolls.
			final int staminaCost=getStaminaCost("attack",active,passive,deviation,event+";"+phase,derivedRandomNumber(combatState.randomNumber,719)/10);
			// With apply set, the cost is deducted here. When it cannot be paid the stage and
			// roles stay unchanged, the result stays "" and only the event effects and cleanups
			// below run.
			if(canPayStamina(active,"attack",staminaCost,0,true,derivedRandomNumber(combatState.randomNumber,593)/10)) {//surplus 0
				combatState.stage="attack";
				combatStateChanges.stage=combatState.stage;
				// Repeated attacks by the same fighter add a point of assault pressure, shrinking
				// the opponent's windows; an attack by the other fighter makes it the assault
				// fighter at pressure 0.
				if(combatState.getAssaultFighter()==active) {
					combatState.assaultPressure+=1;
					combatStateChanges.assaultPressure=combatState.assaultPressure;
				}else {
					combatState.assaultFighter=active.isHost?"host":"client";
					combatStateChanges.assaultFighter=combatState.assaultFighter;
					combatState.assaultPressure=0;
					combatStateChanges.assaultPressure=combatState.assaultPressure;
				}
				combatState.attacker=active.isHost?"host":"client";
				combatStateChanges.attacker=combatState.attacker;
				combatState.defender=passive.isHost?"host":"client";
				combatStateChanges.defender=combatState.defender;
				combatState.direction=option;
				combatStateChanges.direction=combatState.direction;
				// Kept in the static field because later stages and effect chances read the attack
				// deviation.
				attackerDeviation=deviation;
				addLogTrace(activeLog,"l;Attack "+option+", deviation "+deviation);
				// The attack joins the attacker's combo stage first, so a combo it completes
				// grants its "comatt" parts before the windows below are computed.
				calculateComboStage(combatState.getAttacker(),type,option);
				combo=combatState.getAttacker()==combatState.hostFighter?combatState.hostComboHappenning:combatState.clientComboHappenning;
				if(!combo.equalsIgnoreCase("")) {
					addComboEffect(combatState.getAttacker(),combo,"comatt",combatTime);
				}
				combo="";
				// Result format "parry:<ms>;dodge:<ms>", the two windows the defender gets.
				result="parry:"+getParryTime(combatState.getAttacker(),combatState.getDefender(),deviation,event+";"+phase,derivedRandomNumber(combatState.randomNumber,241)/10)+
						";dodge:"+getDodgeTime(combatState.getAttacker(),combatState.getDefender(),deviation,event+";"+phase,derivedRandomNumber(combatState.randomNumber,353)/10);
				// Surge only builds while no surge effect is active on the attacker.
				if(getEffect(combatState.getAttacker(),null,"surge","",0)==null) {
					final float isSurge=getEffectValue(combatState.getAttacker(),event+";"+phase,"suradd","attdev",derivedRandomNumber(combatState.randomNumber,947)/10);//surge add on attack with deviation
					if(isSurge!=0) {
						// Gain is (50 - deviation) * int(staminaCost * value): deviation 10, cost
						// 800 and value 0.05 give 40 * 40 = 1600, then the meter is capped at
						// 10000.
						combatState.getAttacker().surge+=(50-attackerDeviation)*Float.valueOf(staminaCost*isSurge).intValue();
						combatState.highlights=StringList.append(combatState.highlights,combatState.getAttacker().isHost?"h:surge:1":"c:surge:1",",");
						combatStateChanges.highlights=combatState.highlights;
					}
					if(combatState.getAttacker().surge>10000) {
						combatState.getAttacker().surge=10000;
					}
					if(combatState.getAttacker().isHost) {
						combatStateChanges.sendhsu=combatState.getAttacker().surge;
					}else {
						combatStateChanges.sendcsu=combatState.getAttacker().surge;
					}
				}
				// Coal scenario: a host attacker loses deviationDamage * deviation / 50 life, so
				// deviationDamage 400 at deviation 25 costs 200.
				if(scenario.equalsIgnoreCase("coal") && combatState.getAttacker()==combatState.hostFighter && attackerDeviation>0) {
					final int scenarioModifier=((JSONObject)((JSONObject)game.stats.get("phases").get("scenarios")).get(scenario)).getInt("deviationDamage");
					combatState.getAttacker().life-=scenarioModifier*attackerDeviation/50;
					combatStateChanges.sendhli=combatState.getAttacker().life;
					combatState.highlights=StringList.append(combatState.highlights,combatState.getAttacker().isHost?"h:life:-1":"c:life:-1",",");
					combatState.effectsToPlay=StringList.append(combatState.effectsToPlay,"c:scenario",",");
					combatStateChanges.effectsToPlay=new StringBuilder(combatState.effectsToPlay);
				}
				// Attacking spends the ready buff.
				removeBuff(combatState.getAttacker(),"ready");
				// A boss holding "lightcharge" turns it into "lightattack" plus the direction;
				// runAttackStage adds 1000 damage and a weaken when it sees "lightattack".
				if(combatState.getAttacker()==combatState.clientFighter && combatState.clientBossSpecial.contains("lightcharge")) {
					combatState.clientBossSpecial="lightattack"+option;
				}
			}
		}else if(type.equalsIgnoreCase("use")) {
			// A use spends no stamina and leaves assault pressure alone; it sets isUse, which
			// runAttackStage reads for damage and results.
			event="event:use";
			phase="phase:attack";
			combatState.stage="attack";
			combatStateChanges.stage=combatState.stage;
			combatState.attacker=active.isHost?"host":"client";
			combatStateChanges.attacker=combatState.attacker;
			combatState.defender=passive.isHost?"host":"client";
			combatStateChanges.defender=combatState.defender;
			combatState.isUse=true;
			combatStateChanges.isUse=combatState.isUse;
			combatState.direction=option;
			combatStateChanges.direction=combatState.direction;
			attackerDeviation=deviation;
			addLogTrace(activeLog,"l;Use "+option+", deviation "+deviation);
			// Using an item ends any combo in progress.
			combatState.getAttacker().comboStage="";
			if(combatState.hostFighter==combatState.getAttacker()) {
				combatStateChanges.sendhcs="";
			}else {
				combatStateChanges.sendccs="";
			}
			// Item choice here checks powder, then net, and falls back to shard.
			String item="shard";
			if(combatState.getAttacker().services.contains("powder")) {item="powder";}
			else if(combatState.getAttacker().services.contains("net")) {item="net";}
			result="parry:"+getUseTime(combatState.getAttacker(),combatState.getDefender(),item,"parry",event+";"+phase,derivedRandomNumber(combatState.randomNumber,683)/10)+
					";dodge:"+getUseTime(combatState.getAttacker(),combatState.getDefender(),item,"dodge",event+";"+phase,derivedRandomNumber(combatState.randomNumber,113)/10);
			// Each use spends one item charge.
			combatState.getAttacker().itemUses-=1;
			if(combatState.getAttacker().isHost) {
				combatStateChanges.sendhiu=combatState.getAttacker().itemUses;
			}else {
				combatStateChanges.sendciu=combatState.getAttacker().itemUses;
			}
		}else if(type.equalsIgnoreCase("idle")) {
			// Idle passes the initiative: both combo stages are cleared, attacker and defender
			// swap and the vulnerable direction is rerolled.
			active.comboStage="";
			passive.comboStage="";
			combatStateChanges.sendhcs="";
			combatStateChanges.sendccs="";
			final Fighter prevAttacker=combatState.getAttacker();
			combatState.attacker=combatState.getDefender().isHost?"host":"client";
			combatStateChanges.attacker=combatState.attacker;
			combatState.defender=prevAttacker.isHost?"host":"client";
			combatStateChanges.defender=combatState.defender;
			combatState.vulnerableDirection=getVulnerableDirection(derivedRandomNumber(combatState.randomNumber,827));
			combatStateChanges.vulnerableDirection=combatState.vulnerableDirection;
			// When the host takes the initiative against a boss1 client the boss may pick a
			// special direction. MathUtils.random(99) gives 0..99: below 3000 life it is never
			// above 100, so a special is always chosen, left or right; below 6000 life it exceeds
			// 50 in 49 of 100 cases, so "left" comes 51 times in 100; otherwise only a roll of 0
			// picks one, left or right.
			if(combatState.getAttacker()==combatState.hostFighter && combatState.clientFighter.name.contains("boss1")) {
				final int chanceForbidden=combatState.clientFighter.life<3000?100:(combatState.clientFighter.life<6000?50:0);
				combatState.clientBossSpecial=MathUtils.random(99)>chanceForbidden?"":(
						chanceForbidden==50?"left":(MathUtils.random(1)==0?"right":"left"));
			}
		}
		// Triggered effects run after the action is settled. For idle, event and phase stay empty,
		// so the timing passed is just ";".
		checkEventPhaseEffects(active,passive,event+";"+phase,derivedRandomNumber(combatState.randomNumber,827)/10,combatTime,activeLog,passiveLog);
		// Item and combo effects last for one action only.
		removeItemEffects(active);
		removeComboEffects(active);
		if(type.equalsIgnoreCase("idle")) {
			// A "brink" effect on the new attacker, checked without a roll, grants ready and
			// charge buffs with its subtype appended to each name and its time as duration.
			final Effect surge=getEffect(combatState.getAttacker(),"event:idle","brink","",0);
			if(surge!=null){
				addBuff(combatState.getAttacker(),"ready","ready"+surge.subtype,Long.parseLong(surge.time),combatTime,passiveLog);
				addBuff(combatState.getAttacker(),"charge","charge"+surge.subtype,Long.parseLong(surge.time),combatTime,passiveLog);
				
			}
		}
		if(!combo.equalsIgnoreCase("")) {
			active.comboStage="";
			if(combatState.hostFighter==active){
				combatStateChanges.sendhcs="";
			}else{
				combatStateChanges.sendccs="";
			}
		}
		return result;
	}

	/**
	 * Resolves the answer to an attack: attackSelection is parry, dodge or idle and attackEffect
	 * its direction. A successful parry moves to "miss-parry" and still deals reduced damage, a
	 * successful dodge moves to "miss-dodge", and a wrong direction, a forced boss failure or idle
	 * moves to "hit" with full damage. attackerLog is chosen from the attacker parameter and
	 * receives the Parry and Dodge traces.
	 */
	public static String runAttackStage(String attackSelection, String attackEffect, int deviation, Fighter attacker, Fighter defender, long turnTime) {
		String result = "";
		damageReceived = 0;
		String eventList = "";
		String situationList = "";
		String defenderCombo = "";
		StringBuilder attackerLog = attacker.isHost ? combatState.hostLog : combatState.clientLog;
		StringBuilder defenderLog = attacker.isHost ? combatState.clientLog : combatState.hostLog;
		situationList = "phase:attack";
		boolean failed = false;
		// Reset before each defense so a failed one leaves no risposte cost.
		risposteStamina = 0;

		// As in runStartStage, the window is restored after a chain.
		if(combatState.isChain){
			combatState.isChain = false;
			combatState.timePressure = 1f;
			combatStateChanges.timePressure = combatState.timePressure;
		}

		if(attackSelection.equalsIgnoreCase("parry")){
			eventList = "event:parbas";
			// A parry must face the attack: a middle attack is parried middle, a left attack right
			// and a right attack left.
			if((attackEffect.equalsIgnoreCase("middle") && attackEffect.equalsIgnoreCase(combatState.direction))
					|| (attackEffect.equalsIgnoreCase("right") && combatState.direction.equalsIgnoreCase("left"))
					|| (attackEffect.equalsIgnoreCase("left") && combatState.direction.equalsIgnoreCase("right"))){
				// The defender's deviation is recorded before paying, and it stays even when the
				// parry cannot be paid.
				defenderDeviation = deviation;
				// Parry cost is computed from the attacker's deviation, not the parry's.
				int staminaLoss = getStaminaCost("parry", combatState.getAttacker(), combatState.getDefender(), attackerDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 719)/10);
				if(canPayStamina(combatState.getDefender(), "parry", staminaLoss, 0, true, derivedRandomNumber(combatState.randomNumber, 593)/10)){
					addLogTrace(attackerLog, "l;Parry "+attackEffect+", deviation "+deviation);
					eventList += "&event:parsuc";
					combatState.stage = "miss-parry";
					combatStateChanges.stage = combatState.stage;
					// Each successful defense shrinks the next windows: with reduction 0.75,
					// pressure 1.0 becomes 0.75, then 0.5625, never below 0.05.
					combatState.timePressure = MathUtils.clamp(combatState.timePressure * timePressureReduction, 0.05f, 1f);
					combatStateChanges.timePressure = combatState.timePressure;
					// The parry joins the defender's combo stage.
					calculateComboStage(combatState.getDefender(), attackSelection, attackEffect);
					defenderCombo = combatState.getDefender() == combatState.hostFighter? combatState.hostComboHappenning : combatState.clientComboHappenning;
					defenderCombo = combatState.getAttacker() == combatState.hostFighter? combatState.hostComboHappenning : combatState.clientComboHappenning;
					// The combo checked here is the attacker's; its "commip" parts become effects,
					// and when any were added the attacker's "comsuc" values may raise assault
					// pressure and restore stamina.
					if(!defenderCombo.equalsIgnoreCase("")){
						boolean itemComShoot = addComboEffect(combatState.getAttacker(), defenderCombo, "commip", turnTime);
						if(itemComShoot){
							float effectValue = getEffectValue(combatState.getAttacker(), eventList+";"+situationList, "assaul", "comsuc", derivedRandomNumber(combatState.randomNumber, 241)/10);
							if(effectValue != 0){
								combatState.assaultPressure += (int)effectValue;
								combatStateChanges.assaultPressure = combatState.assaultPressure;
								combatState.clientExceptionalEvent = "impulse";
							}
							effectValue = getEffectValue(combatState.getAttacker(), eventList+";"+situationList, "stamin", "comsuc", derivedRandomNumber(combatState.randomNumber, 353)/10);
							if(effectValue != 0){
								// The stamina value is scaled by 100: 0.5 restores 50, capped at
								// maximum stamina.
								combatState.getAttacker().stamina += (int)(effectValue*100);
								combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:stamin:1" : "c:stamin:1", ",");
								combatStateChanges.highlights = combatState.highlights;
								if(combatState.getAttacker().stamina > combatState.getAttacker().maxStamina) combatState.getAttacker().stamina = combatState.getAttacker().maxStamina;
								if(combatState.getAttacker().isHost) combatStateChanges.sendhst = combatState.getAttacker().stamina;
								else combatStateChanges.sendcst = combatState.getAttacker().stamina;
							}
						}
					}
					// A parried attack ends the attacker's combo sequence.
					combatState.getAttacker().comboStage = "";
					if(combatState.hostFighter == combatState.getAttacker()) combatStateChanges.sendhcs = "";
					else combatStateChanges.sendccs = "";
					
					int damage = 0;
					int armorDamage = 0;
					boolean useSurge = false;
					
					// A parried attack still deals damage unless it was a use; passing the parry
					// deviation applies the parry damage reduction table.
					if(!combatState.isUse){
						damage = getDamageDealt(combatState.getAttacker(), combatState.getDefender(), defenderDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 947)/10, combatState.vulnerableDirection.equalsIgnoreCase(combatState.direction));
						// Barricades: while the client defends and the barricade has life, it
						// reduces damage. Damage 1000 at rate 0.5 with 800 barricade life leaves
						// 300 life and deals 500; with 300 life the barricade breaks and 700 is
						// dealt.
						if(combatState.getDefender() == combatState.clientFighter && scenario.equalsIgnoreCase("barricades") && combatState.scenarioLife > 0){
							float dmgRate = ((JSONObject)((JSONObject)game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("damageReduction");
							if(combatState.scenarioLife < (int)(damage * dmgRate)){
								damage -= combatState.scenarioLife;
								combatState.scenarioLife = 0;
								combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:scenario", ",");
								combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
							}else{
								combatState.scenarioLife -= (int)(damage * dmgRate);
								damage = (int)(damage * dmgRate);
							}
						}
						// getArmorDamageReduction returns the damage left after armor, so
						// armorDamage is the absorbed part: 1000 at 20% armor leaves 800 and
						// armorDamage 200.
						armorDamage = damage - getArmorDamageReduction(damage, combatState.getAttacker(), combatState.getDefender(), derivedRandomNumber(combatState.randomNumber, 683)/10);
						damage -= armorDamage;
						// The boss's light attack adds 1000 damage and a 20000 ms weaken to the
						// target.
						if(combatState.getAttacker() == combatState.clientFighter && combatState.clientBossSpecial.contains("lightattack")){
							damage += 1000;
							addDebuff(combatState.getDefender(), "weaken", "weaken1", 20000, turnTime, attackerLog, false);
						}
						// A "gain"/"damsur" effect on the defender makes damage come out of its
						// surge meter first and rules out a critical.
						Effect effect = getEffect(combatState.getDefender(), null, "gain", "damsur", derivedRandomNumber(combatState.randomNumber, 113)/10);
						if(effect != null) useSurge = true;
						// Critical roll: a 0..99 seed below the attacker's critical chance.
						if(!useSurge && derivedRandomNumber(combatState.randomNumber, 241)/10 < getCriticalChance(combatState.getAttacker(), attackerDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 461)/10)){
							// Critical damage is 1.5 times the damage, more with
							// "critic"/"multip", then scaled by damageMultiplier only when the
							// defender is a player.
							damage = (int)(getCriticalDamage(damage, combatState.getAttacker(), eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 827)/10) * (combatState.getDefender().isPlayer? damageMultiplier : 1));
							result = "miss-parry:"+damage+";critical:0";
							addLogTrace(attackerLog, "l;Parry critical, damage "+(damage/10));
							if(getEffect(combatState.getAttacker(), null, "surge", "", derivedRandomNumber(combatState.randomNumber, 719)/10) == null){
								float effectValue = getEffectValue(combatState.getAttacker(), eventList+";"+situationList, "suradd", "damage", derivedRandomNumber(combatState.randomNumber, 593)/10);
								if(effectValue != 0){
									// Critical parried hits feed 1.5 times as much surge: damage
									// 400 at value 0.5 gives 300.
									combatState.getAttacker().surge = combatState.getAttacker().surge + (int)(damage * effectValue * 1.5f);
									if(combatState.getAttacker().surge > 10000) combatState.getAttacker().surge = 10000;
									if(combatState.getAttacker().isHost) combatStateChanges.sendhsu = combatState.getAttacker().surge;
									else combatStateChanges.sendcsu = combatState.getAttacker().surge;
									combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:surge:1" : "c:surge:1", ",");
									combatStateChanges.highlights = combatState.highlights;
								}
							}
						}else{
							// A normal parried hit is only scaled by the player damage multiplier.
							damage = (int)(damage * (combatState.getDefender().isPlayer? damageMultiplier : 1));
							result = "miss-parry:"+damage+";normal:0";
							addLogTrace(attackerLog, "l;Parry normal, damage "+(damage/10));
							if(getEffect(combatState.getAttacker(), null, "surge", "", derivedRandomNumber(combatState.randomNumber, 241)/10) == null){
								float effectValue = getEffectValue(combatState.getAttacker(), eventList+";"+situationList, "suradd", "damage", derivedRandomNumber(combatState.randomNumber, 353)/10);
								if(effectValue != 0) {
									combatState.getAttacker().surge = combatState.getAttacker().surge + (int)(damage * effectValue);
									if(combatState.getAttacker().surge > 10000) combatState.getAttacker().surge = 10000;
									if(combatState.getAttacker().isHost) combatStateChanges.sendhsu = combatState.getAttacker().surge;
									else combatStateChanges.sendcsu = combatState.getAttacker().surge;
									combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:surge:1" : "c:surge:1", ",");
									combatStateChanges.highlights = combatState.highlights;
								}
							}
						}
					}else{
						// A parried use deals no damage.
						result = "miss-parry:"+damage+";normal:0";
						addLogTrace(attackerLog, "l;Parry normal, damage "+(damage/10));
					}
					// The next risposte costs extra stamina read from the parry table for the
					// defender's deviation.
					risposteStamina = (int)getRisposteStamina(attackSelection, combatState.getDefender(), combatState.getAttacker(), defenderDeviation, eventList, derivedRandomNumber(combatState.randomNumber, 947));
					// Coal scenario: a host defender's deviation adds deviationDamage * deviation
					// / 50 to the damage taken.
					if(scenario.equalsIgnoreCase("coal") && combatState.getDefender() == combatState.hostFighter && defenderDeviation > 0){
						int deviationDamage = ((JSONObject)((JSONObject)game.stats.get("phases").get("scenarios")).get(scenario)).getInt("deviationDamage");
						damage += deviationDamage * defenderDeviation / 50;
						combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:scenario", ",");
						combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
					}
					// "gain"/"damsta" turns damage taken into defender stamina: 500 at 0.4 gives
					// 200, capped at maximum.
					float effectValue = getEffectValue(combatState.getDefender(), null, "gain", "damsta", derivedRandomNumber(combatState.randomNumber, 683)/10);
					if(effectValue != 0) {
						combatState.getDefender().stamina = combatState.getDefender().stamina + (int)(damage * effectValue);
						combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:stamin:1" : "c:stamin:1", ",");
						combatStateChanges.highlights = combatState.highlights;
						if(combatState.getDefender().stamina > combatState.getDefender().maxStamina) combatState.getDefender().stamina = combatState.getDefender().maxStamina;
						if(combatState.getDefender().isHost) combatStateChanges.sendhst = combatState.getDefender().stamina;
						else combatStateChanges.sendcst = combatState.getDefender().stamina;
						addLogTrace(defenderLog, "l;Gain stamina: "+((int)(damage * effectValue)/10));
					}
					// "gain"/"stapar" takes a flat amount of stamina from the attacker, floored at
					// 0.
					effectValue = getEffectValue(combatState.getDefender(), null, "gain", "stapar", derivedRandomNumber(combatState.randomNumber, 113)/10);
					if(effectValue != 0) {
						combatState.getAttacker().stamina = combatState.getAttacker().stamina - (int)effectValue;
						combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:stamin:-1" : "c:stamin:-1", ",");
						combatStateChanges.highlights = combatState.highlights;
						if(combatState.getAttacker().stamina < 0) combatState.getAttacker().stamina = 0;
						if(combatState.getAttacker().isHost) combatStateChanges.sendhst = combatState.getAttacker().stamina;
						else combatStateChanges.sendcst = combatState.getAttacker().stamina;
						addLogTrace(attackerLog, "l;Lose stamina: "+((int)effectValue/10));
					}
					if(!useSurge){
						// "gain"/"dameff" reflects damage to the attacker when a second roll beats
						// its chance.
						Effect effect = getEffect(combatState.getDefender(), eventList+";"+situationList, "gain", "dameff", derivedRandomNumber(combatState.randomNumber, 461)/10);
						if(effect != null && derivedRandomNumber(combatState.randomNumber, 827)/10 < getEffectChance(effect)){
							// Reflected damage is the value times the attacker's debuff count plus
							// the defender's buff count. An empty list splits into one element, so
							// with no debuffs and one buff a value of 100 deals 200.
							int selfDamage = (int)(Float.parseFloat(effect.value) * (combatState.getAttacker().debuffs.toString().split(",").length +
									combatState.getDefender().buffs.toString().split(",").length));
							combatState.getAttacker().life = combatState.getAttacker().life - selfDamage;
							combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:life:-1" : "c:life:-1", ",");
							combatStateChanges.highlights = combatState.highlights;
							if(combatState.getAttacker().life < 0) combatState.getAttacker().life = 0;
							if(combatState.getAttacker().isHost) combatStateChanges.sendhli = combatState.getAttacker().life;
							else combatStateChanges.sendcli = combatState.getAttacker().life;
						}
						
						combatState.getDefender().life = combatState.getDefender().life - damage;
						combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:life:-1" : "c:life:-1", ",");
						combatStateChanges.highlights = combatState.highlights;
					}else{
						// Surge absorbs first: with surge 300 and damage 500 the defender loses
						// 200 life and surge drops to 0; with surge 600 it loses 500 surge and no
						// life.
						if(combatState.getDefender().surge >= damage){
							combatState.getDefender().surge = combatState.getDefender().surge - damage;
							if(combatState.getDefender().surge < 0) combatState.getDefender().surge = 0;
						}else{
							Effect effect = getEffect(combatState.getDefender(), eventList+";"+situationList, "gain", "dameff", derivedRandomNumber(combatState.randomNumber, 719)/10);
							if(effect != null && derivedRandomNumber(combatState.randomNumber, 593)/10 < getEffectChance(effect)){
								int selfDamage = (int)(Float.parseFloat(effect.value) * (combatState.getAttacker().debuffs.toString().split(",").length +
										combatState.getDefender().buffs.toString().split(",").length));
								combatState.getAttacker().life = combatState.getAttacker().life - selfDamage;
								combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:life:-1" : "c:life:-1", ",");
								combatStateChanges.highlights = combatState.highlights;
								if(combatState.getAttacker().life < 0) combatState.getAttacker().life = 0;
								if(combatState.getAttacker().isHost) combatStateChanges.sendhli = combatState.getAttacker().life;
								else combatStateChanges.sendcli = combatState.getAttacker().life;
							}
							combatState.getDefender().life = combatState.getDefender().life - (damage - combatState.getDefender().surge);
							combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:life:-1" : "c:life:-1", ",");
							combatStateChanges.highlights = combatState.highlights;
							combatState.getDefender().surge = 0;
						}
						if(combatState.getDefender().isHost) combatStateChanges.sendhsu = combatState.getDefender().surge;
						else combatStateChanges.sendcsu = combatState.getDefender().surge;
						combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:surge:-1" : "c:surge:-1", ",");
						combatStateChanges.highlights = combatState.highlights;
					}
					
					// damageReceived keeps the full damage even when surge absorbed part of it.
					damageReceived = damage;
					// Life is floored at 0 before it is synced.
					if(combatState.getDefender().life < 0) combatState.getDefender().life = 0;
					if(combatState.getDefender().isHost) combatStateChanges.sendhli = combatState.getDefender().life;
					else combatStateChanges.sendcli = combatState.getDefender().life;

					// Without an active surge the defender builds surge: twice the damage taken,
					// plus "pardev" as (50 - deviation) * int((100 - pressure * 100) * value),
					// plus "damred" as armorDamage * value. Pressure 0.75, value 0.1 and deviation
					// 10 give 40 * int(2.5) = 80 extra; the meter is capped at 10000.
					if(getEffect(combatState.getDefender(), null, "surge", "", derivedRandomNumber(combatState.randomNumber, 241)/10) == null){
						combatState.getDefender().surge = combatState.getDefender().surge + damage*2;
						combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:surge:1" : "c:surge:1", ",");
						combatStateChanges.highlights = combatState.highlights;
						effectValue = getEffectValue(combatState.getDefender(), eventList+";"+situationList, "suradd", "pardev", derivedRandomNumber(combatState.randomNumber, 353)/10);
						if(effectValue != 0) {
							combatState.getDefender().surge = combatState.getDefender().surge + (50-defenderDeviation) * (int)((100-(combatState.timePressure*100))*effectValue);
						}
						effectValue = getEffectValue(combatState.getDefender(), eventList+";"+situationList, "suradd", "damred", derivedRandomNumber(combatState.randomNumber, 947)/10);
						if(effectValue != 0) {
							combatState.getDefender().surge = combatState.getDefender().surge + (int)(armorDamage*effectValue);
						}
						if(combatState.getDefender().surge > 10000) combatState.getDefender().surge = 10000;
						if(combatState.getDefender().isHost) combatStateChanges.sendhsu = combatState.getDefender().surge;
						else combatStateChanges.sendcsu = combatState.getDefender().surge;
					}
					// The parry sound is queued for playback.
					combatState.soundsToPlay = StringList.append(combatState.soundsToPlay, getCombatSound("parry"), ",");
					combatStateChanges.soundsToPlay = new StringBuilder(combatState.soundsToPlay);
				}else{
					// An unaffordable parry only adds the fail event: failed stays false, so no
					// hit is resolved here, the result stays "" and the stage is unchanged.
					eventList += "&event:parfai";
				}
			}else{
				// A wrong parry direction falls through to the hit branch below.
				eventList += "&event:parfai";
				failed = true;
			}
		}else if(attackSelection.equalsIgnoreCase("dodge")){
			eventList = "event:dodbas";
			// Any dodge direction beats a middle attack; otherwise the dodge must go the same way
			// as the attack.
			if(combatState.direction.equalsIgnoreCase("middle") || attackEffect.equalsIgnoreCase(combatState.direction)){
				// bossSpecialCondition can force the dodge to fail while the defender is not the
				// client fighter.
				if(bossSpecialCondition(attackSelection, attackEffect) && combatState.getDefender() != combatState.clientFighter){
					eventList += "&event:dodfai";
					failed = true;
				}else{
					defenderDeviation = deviation;
					int staminaLoss = getStaminaCost("dodge", combatState.getAttacker(), combatState.getDefender(), attackerDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 683)/10);
					// Balance cost uses the dodge's own deviation.
					int balanceLoss = getBalanceCost(combatState.getAttacker(), combatState.getDefender(), deviation, attackerDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 113)/10);

					// Acrobatics: "dodge"/"stabal" moves the stamina cost onto balance, scaled by
					// stabal times "balcos": stamina 600, stabal 0.5 and balcos 1.0 add 300
					// balance and cost no stamina.
					float effectValue = getEffectValue(combatState.getDefender(), "const", "dodge", "stabal", derivedRandomNumber(combatState.randomNumber, 461)/10);
					if(effectValue != 0){
						float effectValue2 = getEffectValue(combatState.getDefender(), "const", "dodge", "balcos", derivedRandomNumber(combatState.randomNumber, 827)/10);
						balanceLoss += (int)(staminaLoss * effectValue * effectValue2);
						staminaLoss = 0;
					}

					// Balance must cover the cost and stamina must be paid; balanceLoss is passed
					// as cushion, so a stamina shortfall paid with balance must leave room for it.
					if(balanceLoss <= combatState.getDefender().balance && canPayStamina(combatState.getDefender(), "dodge", staminaLoss, balanceLoss, true, derivedRandomNumber(combatState.randomNumber, 719)/10)){
						addLogTrace(attackerLog, "l;Dodge "+attackEffect+", deviation "+deviation);
						eventList += "&event:dodsuc";
						// "gain"/"dambal" changes the balance loss to a share of the defender's
						// balance and hits the attacker with a quarter of it: balance 4000 at 0.25
						// gives a loss of 1000 and 250 damage.
						Effect effect = getEffect(combatState.getDefender(), null, "gain", "dambal", derivedRandomNumber(combatState.randomNumber, 593)/10);
						if(effect != null){
							balanceLoss = (int)(combatState.getDefender().balance * Float.parseFloat(effect.value));
							Effect effect2 = getEffect(combatState.getAttacker(), null, "gain", "damsur", derivedRandomNumber(combatState.randomNumber, 241)/10);
							if(effect2 != null){
								combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:surge:-1" : "c:surge:-1", ",");
								combatStateChanges.highlights = combatState.highlights;
								// An attacker with "damsur" takes that quarter from surge first
								// and only the excess from life.
								if(combatState.getAttacker().surge >= balanceLoss/4){
									combatState.getAttacker().surge = combatState.getAttacker().surge - balanceLoss/4;
									if(combatState.getAttacker().surge < 0) combatState.getAttacker().surge = 0;
								}else{
									combatState.getAttacker().life = combatState.getAttacker().life - (balanceLoss/4 - combatState.getAttacker().surge);
									combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:life:-1" : "c:life:-1", ",");
									combatStateChanges.highlights = combatState.highlights;
									combatState.getAttacker().surge = 0;
									if(combatState.getAttacker().isHost) combatStateChanges.sendhli = combatState.getAttacker().life;
									else combatStateChanges.sendcli = combatState.getAttacker().life;
								}
								if(combatState.getAttacker().isHost) combatStateChanges.sendhsu = combatState.getAttacker().surge;
								else combatStateChanges.sendcsu = combatState.getAttacker().surge;
							}else{
								combatState.getAttacker().life = combatState.getAttacker().life - (balanceLoss/4);
								combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:life:-1" : "c:life:-1", ",");
								combatStateChanges.highlights = combatState.highlights;
								if(combatState.getAttacker().life < 0) combatState.getAttacker().life = 0;
								if(combatState.getAttacker().isHost) combatStateChanges.sendhli = combatState.getAttacker().life;
								else combatStateChanges.sendcli = combatState.getAttacker().life;
							}
						}
						// The defender's balance then pays the loss, possibly changed by "dambal"
						// above.
						combatState.getDefender().balance = combatState.getDefender().balance - balanceLoss;
						if(combatState.getDefender().isHost) combatStateChanges.sendhba = combatState.getDefender().balance;
						else combatStateChanges.sendcba = combatState.getDefender().balance;
						combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:balanc:-1" : "c:balanc:-1", ",");
						combatStateChanges.highlights = combatState.highlights;

						// A dodge moves to "miss-dodge" and shrinks the next windows as a parry
						// does.
						combatState.stage = "miss-dodge";
						combatStateChanges.stage = combatState.stage;
						combatState.timePressure = MathUtils.clamp(combatState.timePressure * timePressureReduction, 0.05f, 1f);
						combatStateChanges.timePressure = combatState.timePressure;
						// The dodge joins the defender's combo stage.
						calculateComboStage(combatState.getDefender(), attackSelection, attackEffect);
						defenderCombo = combatState.getDefender() == combatState.hostFighter? combatState.hostComboHappenning : combatState.clientComboHappenning;
						risposteStamina = (int)getRisposteStamina("parry", combatState.getDefender(), combatState.getAttacker(), defenderDeviation, eventList, derivedRandomNumber(combatState.randomNumber, 353));
						
						// Coal scenario: a host defender's dodge deviation costs life directly,
						// deviationDamage * deviation / 50.
						if(scenario.equalsIgnoreCase("coal") && combatState.getDefender() == combatState.hostFighter && defenderDeviation > 0){
							int deviationDamage = ((JSONObject)((JSONObject)game.stats.get("phases").get("scenarios")).get(scenario)).getInt("deviationDamage");
							combatState.getDefender().life = combatState.getDefender().life - (deviationDamage * defenderDeviation / 50);
							combatStateChanges.sendhli = combatState.getDefender().life;
							combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:life:-1" : "c:life:-1", ",");
							combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:scenario", ",");
							combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
						}
						
						// The attacker's happening combo drives its "commid" parts, with the same
						// assault and stamina bonuses as after a parry.
						defenderCombo = combatState.getAttacker() == combatState.hostFighter? combatState.hostComboHappenning : combatState.clientComboHappenning;
						if(!defenderCombo.equalsIgnoreCase("")){
							boolean itemComShoot = addComboEffect(combatState.getAttacker(), defenderCombo, "commid", turnTime);
							if(itemComShoot){
								effectValue = getEffectValue(combatState.getAttacker(), eventList+";"+situationList, "assaul", "comsuc", derivedRandomNumber(combatState.randomNumber, 947)/10);
								if(effectValue != 0){
									combatState.assaultPressure += (int)effectValue;
									combatStateChanges.assaultPressure = combatState.assaultPressure;
								}
								effectValue = getEffectValue(combatState.getAttacker(), eventList+";"+situationList, "stamin", "comsuc", derivedRandomNumber(combatState.randomNumber, 683)/10);
								if(effectValue != 0){
									combatState.getAttacker().stamina += (int)(effectValue*100);
									combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:stamin:1" : "c:stamin:1", ",");
									combatStateChanges.highlights = combatState.highlights;
									if(combatState.getAttacker().stamina > combatState.getAttacker().maxStamina) combatState.getAttacker().stamina = combatState.getAttacker().maxStamina;
									if(combatState.getAttacker().isHost) combatStateChanges.sendhst = combatState.getAttacker().stamina;
									else combatStateChanges.sendcst = combatState.getAttacker().stamina;
								}
							}
						}
						combatState.getAttacker().comboStage = "";
						if(combatState.hostFighter == combatState.getAttacker()) combatStateChanges.sendhcs = "";
						else combatStateChanges.sendccs = "";
						// The result names the direction dodged, for example "miss-dodge:left".
						result = "miss-dodge:"+attackEffect;
						// Without an active surge, "doddev" gives the defender (50 - deviation) *
						// int(attacker critical chance * value): deviation 10, chance 20 and value
						// 0.5 give 40 * 10 = 400.
						if(getEffect(combatState.getDefender(), null, "surge", "", derivedRandomNumber(combatState.randomNumber, 113)/10) == null){
							effectValue = getEffectValue(combatState.getDefender(), eventList+";"+situationList, "suradd", "doddev", derivedRandomNumber(combatState.randomNumber, 461)/10);
							if(effectValue != 0) {
								int attackerCritChance = getCriticalChance(combatState.getAttacker(), attackerDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 827)/10);
								combatState.getDefender().surge = combatState.getDefender().surge + (50-defenderDeviation) * (int)(attackerCritChance*effectValue);
								combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:surge:1" : "c:surge:1", ",");
								combatStateChanges.highlights = combatState.highlights;
							}
							if(combatState.getDefender().surge > 10000) combatState.getDefender().surge = 10000;
							if(combatState.getDefender().isHost) combatStateChanges.sendhsu = combatState.getDefender().surge;
							else combatStateChanges.sendcsu = combatState.getDefender().surge;
						}
						// Both the dodge sound and the attacker's miss sound are queued.
						combatState.soundsToPlay = StringList.append(combatState.soundsToPlay, getCombatSound("dodge"), ",");
						combatState.soundsToPlay = StringList.append(combatState.soundsToPlay, getCombatSound("miss"), ",");
						combatStateChanges.soundsToPlay = new StringBuilder(combatState.soundsToPlay);
					}else{
						eventList += "&event:dodfai";
					}
				}
			}else{
				eventList += "&event:dodfai";
				failed = true;
			}
		}else if(attackSelection.equalsIgnoreCase("idle")){
			// An idle answer fails both defenses and is hit.
			eventList = "event:parfai&event:dodfai";
			failed = true;
		}

		// Every failure ends in the "hit" stage.
		if(failed){
			// A use that lands reports 0 damage and changes no life here.
			if(combatState.isUse){
				eventList += "&event:useite";
				combatState.stage = "hit";
				combatStateChanges.stage = combatState.stage;
				result = "hit:0;normal:0";
			}else{
				eventList += "&event:hitbas";
				combatState.stage = "hit";
				combatStateChanges.stage = combatState.stage;
				// An attacker's completed combo adds its "comhit" parts, may put a rolled
				// "event:comsuc" debuff on the defender, and is logged under the talent name after
				// '$'.
				defenderCombo = combatState.getAttacker() == combatState.hostFighter? combatState.hostComboHappenning : combatState.clientComboHappenning;
				if(!defenderCombo.equalsIgnoreCase("")){
					addComboEffect(combatState.getAttacker(), defenderCombo, "comhit", turnTime);
					Effect effect = getEffect(combatState.getAttacker(), "event:comsuc", "debuff", "", derivedRandomNumber(combatState.randomNumber, 719)/10);
					if(effect != null){
						float time = Float.parseFloat(effect.time);
						float effectValue = getEffectValue(combatState.getAttacker(), null, "time", "debuff", derivedRandomNumber(combatState.randomNumber, 593)/10);
						if(effectValue != 0) time *= effectValue;
						// The debuff name is its subtype minus the last character; its time may be
						// scaled by the attacker's "time"/"debuff" value.
						addDebuff(combatState.getDefender(), effect.subtype.substring(0, effect.subtype.length()-1), effect.subtype, (long)time, turnTime, attackerLog, false);
					}
					addLogTrace(defenderLog, "g;Combo: "+PropertiesReader.getMessage(game.gameMessages, "game.stats.talents.name."+defenderCombo.substring(defenderCombo.lastIndexOf("$")+1, defenderCombo.length())));
				}

				int damage = 0;
				int armorDamage = 0;
				boolean useSurge = false;

				// A deviation of -1 skips the parry reduction, so a hit deals full damage.
				damage = getDamageDealt(combatState.getAttacker(), combatState.getDefender(), -1, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 241)/10, combatState.vulnerableDirection.equalsIgnoreCase(combatState.direction));
				if(combatState.getDefender() == combatState.clientFighter && scenario.equalsIgnoreCase("barricades") && combatState.scenarioLife > 0){
					float dmgRate = ((JSONObject)((JSONObject)game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("damageReduction");
					if(combatState.scenarioLife < (int)(damage * dmgRate)){
						damage -= combatState.scenarioLife;
						combatState.scenarioLife = 0;
						combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:scenario", ",");
						combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
					}else{
						combatState.scenarioLife -= (int)(damage * dmgRate);
						damage = (int)(damage * dmgRate);
					}
				}
				armorDamage = damage - getArmorDamageReduction(damage, combatState.getAttacker(), combatState.getDefender(), derivedRandomNumber(combatState.randomNumber, 353)/10);
				damage -= armorDamage;
				if(combatState.getAttacker() == combatState.clientFighter && combatState.clientBossSpecial.contains("lightattack")){
					damage += 1000;
					addDebuff(combatState.getDefender(), "weaken", "weaken1", 20000, turnTime, attackerLog, false);
				}
				Effect effect = getEffect(combatState.getDefender(), null, "gain", "damsur", derivedRandomNumber(combatState.randomNumber, 947)/10);
				if(effect != null) useSurge = true;
				if(!useSurge && derivedRandomNumber(combatState.randomNumber, 683)/10 < getCriticalChance(combatState.getAttacker(), attackerDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 113)/10)){
					// The critical event is appended before critical damage is computed, so
					// effects timed on it apply.
					eventList += "&event:hitcri";
					damage = (int)(getCriticalDamage(damage, combatState.getAttacker(), eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 461)/10) * (combatState.getDefender().isPlayer? damageMultiplier : 1));
					// Result format "hit:<damage>;critical:0" or "hit:<damage>;normal:0".
					result = "hit:"+(damage+(combatState.isUse? 1000 : 0))+";critical:0";
					addLogTrace(defenderLog, "l;Hit critical, damage "+(damage/10));
					if(getEffect(combatState.getAttacker(), null, "surge", "", derivedRandomNumber(combatState.randomNumber, 827)/10) == null){
						float effectValue = getEffectValue(combatState.getAttacker(), eventList+";"+situationList, "suradd", "damage", derivedRandomNumber(combatState.randomNumber, 719)/10);
						if(effectValue != 0) {
							combatState.getAttacker().surge = combatState.getAttacker().surge + (int)(damage * effectValue * 1.5f);
							if(combatState.getAttacker().surge > 10000) combatState.getAttacker().surge = 10000;
							if(combatState.getAttacker().isHost) combatStateChanges.sendhsu = combatState.getAttacker().surge;
							else combatStateChanges.sendcsu = combatState.getAttacker().surge;
							combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:surge:1" : "c:surge:1", ",");
							combatStateChanges.highlights = combatState.highlights;
						}
					}
				}else{
					eventList += "&event:hitnor";
					damage = (int)(damage * (combatState.getDefender().isPlayer? damageMultiplier : 1));
					result = "hit:"+(damage+(combatState.isUse? 1000 : 0))+";normal:0";
					addLogTrace(defenderLog, "l;Hit normal, damage "+(damage/10));
					if(getEffect(combatState.getAttacker(), null, "surge", "", derivedRandomNumber(combatState.randomNumber, 593)/10) == null){
						float effectValue = getEffectValue(combatState.getAttacker(), eventList+";"+situationList, "suradd", "damage", derivedRandomNumber(combatState.randomNumber, 241)/10);
						if(effectValue != 0){
							combatState.getAttacker().surge = combatState.getAttacker().surge + (int)(damage * effectValue);
							if(combatState.getAttacker().surge > 10000) combatState.getAttacker().surge = 10000;
							if(combatState.getAttacker().isHost) combatStateChanges.sendhsu = combatState.getAttacker().surge;
							else combatStateChanges.sendcsu = combatState.getAttacker().surge;
							combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:surge:1" : "c:surge:1", ",");
							combatStateChanges.highlights = combatState.highlights;
						}
					}
				}
				// "gain"/"damsta" converts damage taken into defender stamina, as in the parry
				// branch.
				float effectValue = getEffectValue(combatState.getDefender(), null, "gain", "damsta", derivedRandomNumber(combatState.randomNumber, 353)/10);
				if(effectValue != 0) {
					combatState.getDefender().stamina = combatState.getDefender().stamina + (int)(damage * effectValue);
					combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:stamin:1" : "c:stamin:1", ",");
					combatStateChanges.highlights = combatState.highlights;
					if(combatState.getDefender().stamina > combatState.getDefender().maxStamina) combatState.getDefender().stamina = combatState.getDefender().maxStamina;
					if(combatState.getDefender().isHost) combatStateChanges.sendhst = combatState.getDefender().stamina;
					else combatStateChanges.sendcst = combatState.getDefender().stamina;
					addLogTrace(defenderLog, "l;Gain stamina: "+((int)(damage * effectValue)/10));
				}
				// Without "damsur" the defender loses the whole damage; with it surge absorbs
				// first as in the parry branch.
				if(!useSurge){
					combatState.getDefender().life = combatState.getDefender().life - damage;
					combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:life:-1" : "c:life:-1", ",");
					combatStateChanges.highlights = combatState.highlights;
				}else{
					if(combatState.getDefender().surge >= damage){
						combatState.getDefender().surge = combatState.getDefender().surge - damage;
						if(combatState.getDefender().surge < 0) combatState.getDefender().surge = 0;
					}else{
						combatState.getDefender().life = combatState.getDefender().life - (damage - combatState.getDefender().surge);
						combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:life:-1" : "c:life:-1", ",");
						combatStateChanges.highlights = combatState.highlights;
						combatState.getDefender().surge = 0;
					}
					if(combatState.getDefender().isHost) combatStateChanges.sendhsu = combatState.getDefender().surge;
					else combatStateChanges.sendcsu = combatState.getDefender().surge;
					combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:surge:-1" : "c:surge:-1", ",");
					combatStateChanges.highlights = combatState.highlights;
				}
				
				damageReceived = damage;
				if(combatState.getDefender().life < 0) combatState.getDefender().life = 0;
				if(combatState.getDefender().isHost) combatStateChanges.sendhli = combatState.getDefender().life;
				else combatStateChanges.sendcli = combatState.getDefender().life;
				
				// A clean hit builds defender surge as twice the damage plus the "damred" share of
				// armor-absorbed damage; there is no deviation term, as there was no defense.
				if(getEffect(combatState.getDefender(), null, "surge", "", derivedRandomNumber(combatState.randomNumber, 947)/10) == null){
					combatState.getDefender().surge = combatState.getDefender().surge + (int)(damage*2);
					effectValue = getEffectValue(combatState.getDefender(), eventList+";"+situationList, "suradd", "damred", derivedRandomNumber(combatState.randomNumber, 683)/10);
					if(effectValue != 0) {
						combatState.getDefender().surge = combatState.getDefender().surge + (int)(armorDamage*effectValue);
					}
					if(combatState.getDefender().surge > 10000) combatState.getDefender().surge = 10000;
					if(combatState.getDefender().isHost) combatStateChanges.sendhsu = combatState.getDefender().surge;
					else combatStateChanges.sendcsu = combatState.getDefender().surge;
					combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:surge:1" : "c:surge:1", ",");
					combatStateChanges.highlights = combatState.highlights;
				}
			}
			// Any failed defense resets assault pressure to 0; a completed combo may then raise it
			// again.
			combatState.assaultPressure = 0;
			combatStateChanges.assaultPressure = combatState.assaultPressure;
			if(!defenderCombo.equalsIgnoreCase("")){
				float effectValue = getEffectValue(combatState.getAttacker(), eventList+";"+situationList, "assaul", "comsuc", derivedRandomNumber(combatState.randomNumber, 113)/10);
				if(effectValue != 0){
					combatState.assaultPressure += (int)effectValue;
					combatStateChanges.assaultPressure = combatState.assaultPressure;
				}
				effectValue = getEffectValue(combatState.getAttacker(), eventList+";"+situationList, "stamin", "comsuc", derivedRandomNumber(combatState.randomNumber, 461)/10);
				if(effectValue != 0){
					combatState.getAttacker().stamina += (int)(effectValue*100);
					combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:stamin:1" : "c:stamin:1", ",");
					combatStateChanges.highlights = combatState.highlights;
					if(combatState.getAttacker().stamina > combatState.getAttacker().maxStamina) combatState.getAttacker().stamina = combatState.getAttacker().maxStamina;
					if(combatState.getAttacker().isHost) combatStateChanges.sendhst = combatState.getAttacker().stamina;
					else combatStateChanges.sendcst = combatState.getAttacker().stamina;
				}
			}
			// Sound key "hitcri" or "hitnor" depending on the result.
			combatState.soundsToPlay = StringList.append(combatState.soundsToPlay, getCombatSound("hit"+(result.contains("critical")? "cri" : "nor")), ",");
			combatStateChanges.soundsToPlay = new StringBuilder(combatState.soundsToPlay);
		}
		// The attacker's charge buff is spent at the end of every attack stage, whatever the
		// outcome.
		removeBuff(combatState.getAttacker(), "charge");
		// The defender parameter goes first, as the attacker side of the event, and the attacker
		// parameter second, the reverse order of the other stage methods.
		checkEventPhaseEffects(defender, attacker, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 827)/10, turnTime, defenderLog, attackerLog);
		// Item and combo effects of the defender parameter end with this action.
		removeItemEffects(defender);
		removeComboEffects(defender);
		// When a combo was in play, the defender parameter's combo stage is cleared as well.
		if(!defenderCombo.equalsIgnoreCase("")){
			defender.comboStage = "";
			if(combatState.hostFighter == defender) combatStateChanges.sendhcs = "";
			else combatStateChanges.sendccs = "";
		}
		return result;
	}

	/**
	 * Opens the chain window after a hit: the stage becomes "chain" and the result is "chain:<ms>"
	 * from getChainTime, with a new vulnerable direction and relaxed time pressure.
	 */
	public static String runHitStage(String chain1, String chain2, int deviation1, Fighter attacker, Fighter defender, long combatTime){
		String result = "";
		damageReceived = 0;
		String effectsToCheck = "";
		String event = "";
		String phase = "";
		
		StringBuilder attackerLog = attacker.isHost ? combatState.hostLog : combatState.clientLog;
		StringBuilder defenderLog = attacker.isHost ? combatState.clientLog : combatState.hostLog;

		
		event = "event:chabas";
		
		phase = "phase:attack";
		
		combatState.stage = "chain";
		combatStateChanges.stage = combatState.stage;
		
		// The window is computed from the attack deviation before time pressure is relaxed below.
		result = "chain:" + getChainTime(combatState.getAttacker(), combatState.getDefender(), attackerDeviation, event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 719)/10); 

		combatState.vulnerableDirection = getVulnerableDirection(CombatEngine.derivedRandomNumber(combatState.randomNumber, 827));
		combatStateChanges.vulnerableDirection = combatState.vulnerableDirection;
		
		//Reduce time pressure;
		float pressureLost = (1 - combatState.timePressure)/2;
		
		// Time pressure becomes 1 - (1 - pressure) * share, with share 0.5 by default: pressure
		// 0.5 becomes 0.75. An attacker's off-hand bonus "chaipres:0.8" sets the share to 0.8,
		// giving 0.6.
		if(combatState.getAttacker().offHand != null){
			//off-hand weapon bonus can change the pressure lost
			String nbonus = stats("weapons").getJSONObject(combatState.getAttacker().offHand.id).getString("offHandBonus");
			if(nbonus.startsWith("chaipres")){
			    pressureLost = 
			    	(1 - combatState.timePressure)*Float.parseFloat(nbonus.split(":")[1]);
			}
			
		}
		
		//after a use action, effects can change the pressure lost
		if(combatState.isUse){
		    // After a use, a "pressu" effect timed on "event:hitite" sets the share in the same
		    // way.
		    float marFail = getEffectValue(combatState.getAttacker(), "event:hitite;" + phase, "pressu", "", CombatEngine.derivedRandomNumber(combatState.randomNumber, 113)/10); 
		    if(marFail != 0){
			    pressureLost = (1 - combatState.timePressure)*marFail;
		    }
			
		}

		// The use flag ends here, so it only covers the attack and hit of one use.
		combatState.isUse = false;
		combatStateChanges.isUse = combatState.isUse;
		
		combatState.timePressure = 1 - pressureLost;
		combatStateChanges.timePressure = combatState.timePressure;
		
		// Effects for the chain event run with the attacker parameter as attacker side.
		checkEventPhaseEffects(attacker, defender, event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 241)/10, combatTime, attackerLog, defenderLog);
		
		//remove item effects disabled by action
		removeItemEffects(attacker);
		
		//remove combo effects by action
		removeComboEffects(attacker);

		
		if(!effectsToCheck.equalsIgnoreCase("")){
			attacker.comboStage = "";
			if(combatState.hostFighter == attacker){
				combatStateChanges.sendhcs = "";
			} else {
				combatStateChanges.sendccs = "";
			}
		}
		
		//boss attack calculation
		if(combatState.getAttacker() == combatState.hostFighter && combatState.clientFighter.name.contains("boss1")){
			// Same boss roll as in runStartStage while the host is attacking.
			int rand = combatState.clientFighter.life < 3000 ? 100 : combatState.clientFighter.life < 6000 ? 50 : 0;
			combatState.clientBossSpecial = MathUtils.random(99) > rand ? "" : rand == 50 ? "left" : MathUtils.random(1) == 0 ? "right" : "left";  
		}
		
		return result;
		
	}

	/**
	 * 
	 * Parried a Hit action (aka Risposte): attacker and defender switch roles.
	 * 
	 */
	public static String runMissParryStage(String chain1, String chain2, int deviation1, Fighter attacker, Fighter defender, long combatTime){
		// A parried attack turns into a risposte chance: roles swap, the stage becomes "risposte"
		// and the result is "risposte:<ms>", timed from the parry table and the defender's parry
		// deviation.
		String result = "";
		damageReceived = 0;
		String effectsToCheck = "";
		String event = "";
		String phase = "";
		
		StringBuilder attackerLog = attacker.isHost ? combatState.hostLog : combatState.clientLog;
		StringBuilder defenderLog = attacker.isHost ? combatState.clientLog : combatState.hostLog;
		
		// The event text carries both the basic and the parry-specific risposte events.
		event = "event:risbas&event:rispar";
		
		phase = "phase:attack";
		
		combatState.stage = "risposte";
		combatStateChanges.stage = combatState.stage;

		
		//switch attacker and defender
		Fighter aux = combatState.getDefender();
		// aux holds the old defender before the strings are rewritten, so afterwards getAttacker()
		// returns the fighter who parried.
		combatState.defender = combatState.getAttacker().isHost ? "host" : "client";
		combatStateChanges.defender = combatState.defender;
		combatState.attacker = aux.isHost ? "host" : "client";
		combatStateChanges.attacker = combatState.attacker;		
		result = "risposte:" + getRisposteTime("parry", combatState.getAttacker(), combatState.getDefender(), defenderDeviation, event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 353)/10); 

		combatState.vulnerableDirection = getVulnerableDirection(CombatEngine.derivedRandomNumber(combatState.randomNumber, 827));
		combatStateChanges.vulnerableDirection = combatState.vulnerableDirection;
		

		combatState.isUse = false;
		combatStateChanges.isUse = combatState.isUse;
		
		checkEventPhaseEffects(attacker, defender, event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 683)/10, combatTime, attackerLog, defenderLog);
		
		//remove item effects disabled by action
		removeItemEffects(attacker);
		
		//remove combo effects by action
		removeComboEffects(attacker);

		
		if(!effectsToCheck.equalsIgnoreCase("")){
			attacker.comboStage = "";
			if(combatState.hostFighter == attacker){
				combatStateChanges.sendhcs = "";
			} else {
				combatStateChanges.sendccs = "";
			}
		}
		
		//boss attack calculation
		if(combatState.getAttacker() == combatState.hostFighter && combatState.clientFighter.name.contains("boss1")){
			int rand = combatState.clientFighter.life < 3000 ? 100 : combatState.clientFighter.life < 6000 ? 50 : 0;
			combatState.clientBossSpecial = MathUtils.random(99) > rand ? "" : rand == 50 ? "left" : MathUtils.random(1) == 0 ? "right" : "left";  
		}
		
		return result;
		
	}

	/**
	 * 
	 * Dodged a Hit action (aka Risposte): attacker and defender switch roles.
	 * 
	 */
	public static String runMissDodgeStage(String chain1, String chain2, int deviation1, Fighter attacker, Fighter defender, long combatTime){
		// Same as runMissParryStage after a dodge: roles swap and the risposte window comes from
		// the dodge table.
		String result = "";
		damageReceived = 0;
		String effectsToCheck = "";
		String event = "";
		String phase = "";
		
		StringBuilder attackerLog = attacker.isHost ? combatState.hostLog : combatState.clientLog;
		StringBuilder defenderLog = attacker.isHost ? combatState.clientLog : combatState.hostLog;

		event = "event:risbas&event:risdod";
		
		phase = "phase:attack";
		
		combatState.stage = "risposte";
		combatStateChanges.stage = combatState.stage;

		//switch attacker and defender
		Fighter aux = combatState.getDefender();
		combatState.defender = combatState.getAttacker().isHost ? "host" : "client";
		combatStateChanges.defender = combatState.defender;
		combatState.attacker = aux.isHost ? "host" : "client";
		combatStateChanges.attacker = combatState.attacker;		
		// Timed with the defender's dodge deviation.
		result = "risposte:" + getRisposteTime("dodge", combatState.getAttacker(), combatState.getDefender(), defenderDeviation, event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 113)/10); 

		combatState.vulnerableDirection = getVulnerableDirection(CombatEngine.derivedRandomNumber(combatState.randomNumber, 827));
		combatStateChanges.vulnerableDirection = combatState.vulnerableDirection;
		

		combatState.isUse = false;
		combatStateChanges.isUse = combatState.isUse;
		
		checkEventPhaseEffects(attacker, defender, event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 827)/10, combatTime, attackerLog, defenderLog);
		
		//remove item effects disabled by action
		removeItemEffects(attacker);
		
		//remove combo effects by action
		removeComboEffects(attacker);

		
		if(!effectsToCheck.equalsIgnoreCase("")){
			attacker.comboStage = "";
			if(combatState.hostFighter == attacker){
				combatStateChanges.sendhcs = "";
			} else {
				combatStateChanges.sendccs = "";
			}
		}
		
		//boss attack calculation
		if(combatState.getAttacker() == combatState.hostFighter && combatState.clientFighter.name.contains("boss1")){
			int rand = combatState.clientFighter.life < 3000 ? 100 : combatState.clientFighter.life < 6000 ? 50 : 0;
			combatState.clientBossSpecial = MathUtils.random(99) > rand ? "" : rand == 50 ? "left" : MathUtils.random(1) == 0 ? "right" : "left";  
		}
		
		return result;
		
	}

	/**
	 * 
	 * This is the Chain action: an attack, a use or an idle move.
	 * (Attacker)
	 *
	 */
	public static String runChainStage(String chain1, String chain2, 
			int deviation1, Fighter attacker, Fighter defender, long combatTime){
		// Handles the attacker's choice in the chain window: attack, paid with stamina, or use
		// both lead to "attack"; idle returns to "start" with roles swapped and result "start".
		String result = "";
		damageReceived = 0;
		String effectsToCheck = "";
		String event = "";
		String phase = "";
		
		StringBuilder attackerLog = attacker.isHost ? combatState.hostLog : combatState.clientLog;
		StringBuilder defenderLog = attacker.isHost ? combatState.clientLog : combatState.hostLog;
		
		if(chain1.equalsIgnoreCase("attack")){
			
			phase = "phase:attack";
			
			event = "event:chabas";
			
			// Chain attacks pay the attack cost with event "event:chabas".
			int staminaCost = getStaminaCost("attack", attacker, defender, deviation1, event + ";" + phase, CombatEngine.derivedRandomNumber(combatState.randomNumber, 719)/10);
			if(canPayStamina(attacker, "attack", staminaCost, 0, true, CombatEngine.derivedRandomNumber(combatState.randomNumber, 593)/10)){
				event = event + "&event:chasuc";
				combatState.stage = "attack";
				combatStateChanges.stage = combatState.stage;

				// A chain attack always adds a point of assault pressure and claims the assault
				// for this fighter.
				combatState.assaultPressure = combatState.assaultPressure + 1;
				combatStateChanges.assaultPressure = combatState.assaultPressure;

				combatState.assaultFighter = attacker.isHost ? "host" : "client";
				combatStateChanges.assaultFighter = combatState.assaultFighter;
				
				combatState.attacker = attacker.isHost ? "host" : "client";
				combatStateChanges.attacker = combatState.attacker;
				
				combatState.defender = defender.isHost ? "host" : "client";
				combatStateChanges.defender = combatState.defender;
				
				combatState.direction = chain2;
				combatStateChanges.direction = combatState.direction;
				
				attackerDeviation = deviation1;

				addLogTrace(attackerLog, "l;Chain " + chain2 + ", deviation " + deviation1);
				
				//calculate combo stage and add the effect of a happening combo
				calculateComboStage(combatState.getAttacker(), chain1, chain2);
				// As in runStartStage, a completed combo grants its "comatt" parts.
				effectsToCheck = combatState.getAttacker() == combatState.hostFighter ? combatState.hostComboHappenning : combatState.clientComboHappenning;
				if(!effectsToCheck.equalsIgnoreCase("")){					
					addComboEffect(combatState.getAttacker(), effectsToCheck, "comatt", combatTime);
				}
				effectsToCheck = "";
				
				result = "parry:" + getParryTime(combatState.getAttacker(), combatState.getDefender(), deviation1, event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 241)/10) + ";dodge:" + getDodgeTime(combatState.getAttacker(), combatState.getDefender(), deviation1, event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 353)/10); 
				
				//without an active surge effect, effects can add surge to the attacker
				Effect sur = getEffect(combatState.getAttacker(), null, "surge", "", derivedRandomNumber(combatState.randomNumber, 947)/10);
				if(sur == null){
					//check if any effect can add surge at chain amount, successful, chain deviation
					float surge = getEffectValue(combatState.getAttacker(), event + ";" + phase, "suradd", "attdev", derivedRandomNumber(combatState.randomNumber, 683)/10);
					if(surge != 0){
						// Surge gain uses the same formula as runStartStage: (50 - deviation) *
						// int(cost * value), capped at 10000.
						combatState.getAttacker().surge = combatState.getAttacker().surge + (50 - attackerDeviation) * Float.valueOf(staminaCost * surge).intValue();
						combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost ? "h:surge:1" : "c:surge:1", ",");
						combatStateChanges.highlights = combatState.highlights;
					}
					if(combatState.getAttacker().surge > 10000){
						combatState.getAttacker().surge = 10000;
					}
					
					//send surge info
					if(combatState.getAttacker().isHost){
						combatStateChanges.sendhsu = combatState.getAttacker().surge;
					} else {
						combatStateChanges.sendcsu = combatState.getAttacker().surge;
					}
				}
				
				//coal scenario: chain deviation damages the host attacker
				if(scenario.equalsIgnoreCase("coal") && combatState.getAttacker() == combatState.hostFighter && attackerDeviation > 0){
					int damage = ((JSONObject)((JSONObject)game.stats.get("phases").get("scenarios")).get(scenario)).getInt("deviationDamage");
	
					// Coal: deviationDamage * deviation / 50, so 400 at deviation 25 costs 200
					// life.
					combatState.getAttacker().life = combatState.getAttacker().life - ((damage * attackerDeviation)/50);
					combatStateChanges.sendhli = combatState.getAttacker().life;
					combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost ? "h:life:-1" : "c:life:-1", ",");
					combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:scenario", ",");
					combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
				}
				
				//remove attacker ready
				removeBuff(combatState.getAttacker(), "ready");
				
				//calculate boss special
				if(combatState.getAttacker() == combatState.clientFighter && combatState.clientBossSpecial.contains("lightcharge")){
					combatState.clientBossSpecial = "lightattack" + chain2;
				}
				
			}
		} else if(chain1.equalsIgnoreCase("use")){
			event = "event:use";
			phase = "phase:attack";
			
			combatState.stage = "attack";
			combatStateChanges.stage = combatState.stage;

			// A chain use adds a point of assault pressure without changing the assault fighter.
			combatState.assaultPressure = combatState.assaultPressure + 1;
			combatStateChanges.assaultPressure = combatState.assaultPressure;
			
			combatState.attacker = attacker.isHost ? "host" : "client";
			combatStateChanges.attacker = combatState.attacker;

			combatState.defender = defender.isHost ? "host" : "client";
			combatStateChanges.defender = combatState.defender;

			combatState.isUse = true;
			combatStateChanges.isUse = combatState.isUse;

			combatState.direction = chain2;
			combatStateChanges.direction = combatState.direction;

			attackerDeviation = deviation1;

			addLogTrace(attackerLog, "l;Use " + chain2 + ", deviation " + deviation1);
			
			//remove combo info
			combatState.getAttacker().comboStage = "";
			if(combatState.hostFighter == combatState.getAttacker()){
				combatStateChanges.sendhcs = "";
			} else {
				combatStateChanges.sendccs = "";
			}
			
			effectsToCheck = "";
			
			//declare item type
			String usedItem = "shard";
			// Item choice: powder, then net, else shard.
			if(combatState.getAttacker().services.contains("powder")){
				usedItem = "powder";
			} else if(combatState.getAttacker().services.contains("net")){
				usedItem = "net";
			}
				
			result = "parry:" + getUseTime(combatState.getAttacker(), combatState.getDefender(), usedItem, "parry", event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 113)/10) + ";dodge:" + getUseTime(combatState.getAttacker(), combatState.getDefender(), usedItem, "dodge", event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 461)/10);
			
			//decrease item use count
			combatState.getAttacker().itemUses = combatState.getAttacker().itemUses - 1;
			
			//send item use info
			if(combatState.getAttacker().isHost){
				combatStateChanges.sendhiu = combatState.getAttacker().itemUses;
			} else {
				combatStateChanges.sendciu = combatState.getAttacker().itemUses;
			}
			
		} else if(chain1.equalsIgnoreCase("idle")){
			
			phase = "phase:idle";
			
			event = "event:chafor";
			
			// An idle chain gives up the initiative: back to start with roles swapped and both
			// deviations cleared.
			combatState.stage = "start";
			combatStateChanges.stage = combatState.stage;
			
			combatState.getAttacker().comboStage = "";
			combatState.getDefender().comboStage = "";
			combatStateChanges.sendhcs = "";
			combatStateChanges.sendccs = "";
			
			Fighter aux = combatState.getAttacker();
			combatState.attacker = combatState.getDefender().isHost ? "host" : "client";
			combatStateChanges.attacker = combatState.attacker;
			combatState.defender = aux.isHost ? "host" : "client";
			combatStateChanges.defender = combatState.defender;
			
			attackerDeviation = 0;
			defenderDeviation = 0;
			
			result = "start";
			
			combatState.vulnerableDirection = getVulnerableDirection(derivedRandomNumber(combatState.randomNumber, 827));
			combatStateChanges.vulnerableDirection = combatState.vulnerableDirection;
			
			//boss attack calculation
			if(combatState.getAttacker() == combatState.hostFighter && combatState.clientFighter.name.contains("boss1")){
				int rand = combatState.clientFighter.life < 3000 ? 100 : combatState.clientFighter.life < 6000 ? 50 : 0;
				combatState.clientBossSpecial = MathUtils.random(99) > rand ? "" : rand == 50 ? "left" : MathUtils.random(1) == 0 ? "right" : "left";  
			}
		} 
		
		// Set in every branch, including an attack that could not be paid; the next start or
		// attack stage resets time pressure to 1 when it sees it.
		combatState.isChain = true;
		
		// When a chain attack could not be paid the stage stays "chain" and the result is "", but
		// the chain event effects still run.
		checkEventPhaseEffects(attacker, defender, event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 719)/10, combatTime, attackerLog, defenderLog);
		
		removeItemEffects(attacker);
		
		removeComboEffects(attacker);
		
		if(chain1.equalsIgnoreCase("idle")){
			//brink
	 		Effect e = getEffect(combatState.getAttacker(), "event:idle", "brink", "", 0);
	 		// A brink effect on idle grants ready and charge buffs as in runStartStage.
	 		if(e != null){
	 			addBuff(combatState.getAttacker(), "ready", "ready" + e.subtype, Long.parseLong(e.time), combatTime, defenderLog);
	 			addBuff(combatState.getAttacker(), "charge", "charge" + e.subtype, Long.parseLong(e.time), combatTime, defenderLog);
	 			
	 		}	
		}
		
		if(!effectsToCheck.equalsIgnoreCase("")){
			attacker.comboStage = "";
			if(combatState.hostFighter == attacker){
				combatStateChanges.sendhcs = "";
			} else {
				combatStateChanges.sendccs = "";
			}
		}
		
		return result;
	}

		
	/*
	 * Actions
	 */
		
	//action can be attack, use or idle
	//option is the risposte or use direction
	//deviation is the risposte or use deviation
	public static String runRisposteStage (String action, String option, int deviation, Fighter attacker, Fighter defender, long combatTime)
	{
		// Handles the risposte window with the same three choices as runChainStage. A risposte
		// attack uses the "event:risbas" events, so getStaminaCost adds risposteStamina, and it
		// starts a fresh assault for the new attacker. An idle risposte returns "start:0", where
		// runChainStage returns "start".
		String result = "";
		//move to risposte stage
		damageReceived = 0;
		String event = "";
		String phase = "";
		String combo = "";
		StringBuilder attackerLog = (attacker.isHost ? combatState.hostLog : combatState.clientLog);
		StringBuilder defenderLog = (attacker.isHost ? combatState.clientLog : combatState.hostLog);
		if (action.equalsIgnoreCase("attack"))
		{
			phase = "phase:attack";
			event = "event:risbas";
			int staminaCost = getStaminaCost("attack", attacker, defender, deviation, event+";"+phase, derivedRandomNumber(combatState.randomNumber, 719)/10);
			// When the cost cannot be paid, stage and roles are left unchanged and the result is
			// "".
			if (canPayStamina(attacker, "attack", staminaCost, 0, true, derivedRandomNumber(combatState.randomNumber, 593)/10))
			{
				event = event+"&event:rissuc";
				combatState.stage = "attack";
				combatStateChanges.stage = combatState.stage;
				combatState.attacker = (attacker.isHost ? "host" : "client");
				combatStateChanges.attacker = combatState.attacker;
				combatState.defender = (defender.isHost ? "host" : "client");
				combatStateChanges.defender = combatState.defender;
				combatState.direction = option;
				combatStateChanges.direction = combatState.direction;
				//set attacker deviation for effects.
				attackerDeviation = deviation;
				// The counterattacker starts its assault at pressure 0.
				combatState.assaultPressure = 0;
				combatStateChanges.assaultPressure = combatState.assaultPressure;
				combatState.assaultFighter = (attacker.isHost ? "host" : "client");
				combatStateChanges.assaultFighter = combatState.assaultFighter;
				addLogTrace(attackerLog, "l;Risposte "+option+", deviation "+deviation);
				// The risposte attack joins the combo stage, and a completed combo grants its
				// "comatt" parts.
				calculateComboStage(combatState.getAttacker(), action, option);
				combo = (combatState.getAttacker() == combatState.hostFighter ? combatState.hostComboHappenning : combatState.clientComboHappenning);
				if (!combo.equalsIgnoreCase("")) addComboEffect(combatState.getAttacker(), combo, "comatt", combatTime);
				combo = "";
				result = "parry:"+getParryTime(combatState.getAttacker(), combatState.getDefender(), deviation, event+";"+phase, derivedRandomNumber(combatState.randomNumber, 241)/10)
					+";dodge:"+getDodgeTime(combatState.getAttacker(), combatState.getDefender(), deviation, event+";"+phase, derivedRandomNumber(combatState.randomNumber, 353)/10);
				//surge
				Effect isSurge = getEffect(combatState.getAttacker(), null, "surge", "", derivedRandomNumber(combatState.randomNumber, 947)/10);
				if (isSurge == null)
				{
					float surgeReceived = getEffectValue(combatState.getAttacker(), event+";"+phase, "suradd", "attdev", derivedRandomNumber(combatState.randomNumber, 683)/10);
					if (surgeReceived != 0)
					{
						// Surge gain: (50 - deviation) * int(cost * value), capped at 10000.
						combatState.getAttacker().surge += (50 - attackerDeviation)*Float.valueOf(staminaCost*surgeReceived).intValue();
						combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost ? "h:surge:1" : "c:surge:1", ",");
						combatStateChanges.highlights = combatState.highlights;
					}
					if (combatState.getAttacker().surge > 10000) combatState.getAttacker().surge = 10000;
					if (combatState.getAttacker().isHost) combatStateChanges.sendhsu = combatState.getAttacker().surge;
					else combatStateChanges.sendcsu = combatState.getAttacker().surge;
				}
				if (scenario.equalsIgnoreCase("coal") && combatState.getAttacker() == combatState.hostFighter && attackerDeviation > 0)
				{
					int scenarioModifier = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getInt("deviationDamage");
					combatState.getAttacker().life -= scenarioModifier*attackerDeviation/50;
					combatStateChanges.sendhli = combatState.getAttacker().life;
					combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost ? "h:life:-1" : "c:life:-1", ",");
					combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:scenario", ",");
					combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
				}
				// Attacking spends the ready buff.
				removeBuff(combatState.getAttacker(), "ready");
				if (combatState.getAttacker() == combatState.clientFighter && combatState.clientBossSpecial.contains("lightcharge"))
				{
					combatState.clientBossSpecial = "lightattack"+option;
				}
			}
		}
		else if (action.equalsIgnoreCase("use"))
		{
			event = "event:use";
			phase = "phase:attack";
			combatState.stage = "attack";
			combatStateChanges.stage = combatState.stage;
			combatState.attacker = (attacker.isHost ? "host" : "client");
			combatStateChanges.attacker = combatState.attacker;
			combatState.defender = (defender.isHost ? "host" : "client");
			combatStateChanges.defender = combatState.defender;
			// A risposte use neither changes assault pressure nor spends stamina.
			combatState.isUse = true; //turn on use flag
			combatStateChanges.isUse = combatState.isUse;
			combatState.direction = option;
			combatStateChanges.direction = combatState.direction;
			//set attacker deviation for effects.
			attackerDeviation = deviation;
			addLogTrace(attackerLog, "l;Use "+option+", deviation "+deviation);
			combatState.getAttacker().comboStage = "";
			if (combatState.hostFighter == combatState.getAttacker())
			{
				combatStateChanges.sendhcs = "";
			}
			else combatStateChanges.sendccs = "";
			combo = "";
			String item = "shard";
			if (combatState.getAttacker().services.contains("powder")) item = "powder";
			else if (combatState.getAttacker().services.contains("net")) item = "net";
			result = "parry:"+getUseTime(combatState.getAttacker(), combatState.getDefender(), item, "parry", event+";"+phase, derivedRandomNumber(combatState.randomNumber, 113)/10)
					+";dodge:"+getUseTime(combatState.getAttacker(), combatState.getDefender(), item, "dodge", event+";"+phase, derivedRandomNumber(combatState.randomNumber, 461)/10);
			// Each use spends one item charge.
			combatState.getAttacker().itemUses -= 1;
			if (combatState.getAttacker().isHost) combatStateChanges.sendhiu = combatState.getAttacker().itemUses;
			else combatStateChanges.sendciu = combatState.getAttacker().itemUses;
		}
		else if (action.equalsIgnoreCase("idle"))
		{
			//update phase
			phase = "phase:idle";
			event = "event:risfor";
			combatState.stage = "start";
			combatStateChanges.stage = combatState.stage;
			combatState.getAttacker().comboStage = "";
			combatState.getDefender().comboStage = "";
			combatStateChanges.sendhcs = "";
			combatStateChanges.sendccs = "";
			//roleswap
			Fighter auxFighter = combatState.getAttacker();
			// Idle swaps the roles back and clears both deviations.
			combatState.attacker = (combatState.getDefender().isHost ? "host" : "client");
			combatStateChanges.attacker = combatState.attacker;
			combatState.defender = (auxFighter.isHost ? "host" : "client");
			combatStateChanges.defender = combatState.defender;
			attackerDeviation = 0;
			defenderDeviation = 0;
			result = "start:0";
			combatState.vulnerableDirection = getVulnerableDirection(derivedRandomNumber(combatState.randomNumber, 827));
			combatStateChanges.vulnerableDirection = combatState.vulnerableDirection;
			if (combatState.getAttacker() == combatState.hostFighter && combatState.clientFighter.name.contains("boss1"))
			{
				int chanceForbidden = (combatState.clientFighter.life < 3000 ? 100 : combatState.clientFighter.life < 6000 ? 50 : 0);
				combatState.clientBossSpecial = (MathUtils.random(99) > chanceForbidden ? "" : (chanceForbidden == 50 ? "left" : (MathUtils.random(1) == 0) ? "right" : "left"));
			}
		}
		// Risposte event effects run with the attacker parameter as attacker side.
		checkEventPhaseEffects(attacker, defender, event+";"+phase, derivedRandomNumber(combatState.randomNumber, 719)/10, combatTime, attackerLog, defenderLog);
		//remove item and combo effects
		removeItemEffects(attacker);
		removeComboEffects(attacker);
		//add ready and charge buffs from brink effect
		if (action.equalsIgnoreCase("idle"))
		{
			// A brink effect on the new attacker grants ready and charge buffs.
			Effect surge = getEffect(combatState.getAttacker(), "event:idle", "brink", "", 0);
			if (surge != null)
			{
				addBuff(combatState.getAttacker(), "ready", "ready"+surge.subtype, Long.parseLong(surge.time), combatTime, defenderLog);
				addBuff(combatState.getAttacker(), "charge", "charge"+surge.subtype, Long.parseLong(surge.time), combatTime, defenderLog);
			}
		}
		//clear combo stage
		if (!combo.equalsIgnoreCase(""))
		{
			attacker.comboStage = "";
			if (combatState.hostFighter == attacker)
			{
				combatStateChanges.sendhcs = "";
			}
			else combatStateChanges.sendccs = "";
		}

		return result;
	}

	
	/*
	 * Log
	 */
	
	public static void addLogTrace (StringBuilder log, String trace)
	{
		// Appends a trace to a log with '#' as separator and copies it into the change log of the
		// matching side. The side is chosen by identity with combatState.hostLog; any other log
		// counts as the client's. Traces start with a letter code and ';', such as "l;", "b;",
		// "r;" or "g;".
		log = StringList.append(log, trace, "#");
		if (log == combatState.hostLog) combatStateChanges.hostLog = StringList.append(combatStateChanges.hostLog, trace, "#");
		else combatStateChanges.clientLog = StringList.append(combatStateChanges.clientLog, trace, "#");
	}
	

	
	/*
	 * Stamina and Balance
	 */

	//action can be attack, parry, or dodge
	public static int getStaminaCost (String action, Fighter attacker, Fighter defender, int attackerDeviation, String timing, int randomSeed)
	{
		// Returns an action's stamina cost, truncated to int. attack: weapon cost scaled by tier,
		// plus armor minus an "armpen" reduction, plus risposteStamina for risposte timings, minus
		// the "stacos"/"pressu" share of (1 - time pressure). Weapon 1000 at tier +10 gives 1100,
		// armor 200 makes 1300, and pressure 0.75 with value 0.4 takes off 1300 * 0.25 * 0.4 =
		// 130, giving 1170.
		float result = 0;
		//CALCULATE ATTACK STAMINA COST
		if (action.equalsIgnoreCase("attack"))
		{
			//get weapon base cost
			result = stats("weapons").getJSONObject(attacker.weapon.id).getFloat("staminaCost");
			//get tier weapon bonus
			result = result * (100+stats("tiers").getJSONObject(attacker.weapon.tier).getFloat("weaponStaminaCost"))/100;
			//get armor cost
			float totalArmorAttacker = 0;
			// Each armor piece adds its cost plus a tier term: body tier armor times 20, head and
			// arms times 10.
			if (attacker.body != null) totalArmorAttacker += stats("armors").getJSONObject(attacker.body.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(attacker.body.tier).getFloat("armor")*20);
			if (attacker.head != null) totalArmorAttacker += stats("armors").getJSONObject(attacker.head.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(attacker.head.tier).getFloat("armor")*10);
			if (attacker.arms != null) totalArmorAttacker += stats("armors").getJSONObject(attacker.arms.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(attacker.arms.tier).getFloat("armor")*10);
			//get any stamina cost reduction
			float armorPenalty = getEffectValue(attacker, timing, "armpen", "stamin", randomSeed);
			if (armorPenalty != 0) totalArmorAttacker = totalArmorAttacker - armorPenalty;
			// Armor only adds while still positive after the reduction, so a large reduction never
			// lowers the weapon cost.
			if (totalArmorAttacker > 0) result = result+totalArmorAttacker;
			//add risposte stamina cost
			if (timing.contains("ris")) result += risposteStamina;
			//reduce stamina based on time pressure and services
			float staminaPressureReduction = getEffectValue(attacker, timing, "stacos", "pressu", randomSeed);
			// Less remaining time pressure makes attacks cheaper through this effect.
			if (staminaPressureReduction != 0) result = result - (result*(1-combatState.timePressure)*staminaPressureReduction);
		}
		//CALCULATE PARRY STAMINA COST
		else if (action.equalsIgnoreCase("parry"))
		{
			// parry: base parry cost plus the defender's armor, plus 35% of the attacker's weapon
			// cost when the attacker's off-hand bonus starts "parrstam", plus the attacker's
			// "gain"/"stacos" value, then times the scenario's parryCost.
			result = stats("timings").getJSONObject("parry").getFloat("staminaCost");
			//get armor cost
			float totalArmorDefender = 0;
			if (defender.body != null) totalArmorDefender += stats("armors").getJSONObject(defender.body.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(defender.body.tier).getFloat("armor")*20);
			if (defender.head != null) totalArmorDefender += stats("armors").getJSONObject(defender.head.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(defender.head.tier).getFloat("armor")*10);
			if (defender.arms != null) totalArmorDefender += stats("armors").getJSONObject(defender.arms.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(defender.arms.tier).getFloat("armor")*10);
			//get stamina penalty
			float armorPenalty = getEffectValue(defender, timing.replace("phase:attack", "phase:defend"), "armpen", "stamin", randomSeed);
			// The reduction was looked up with the phase switched to defend, matching how defender
			// effects are timed.
			if (armorPenalty != 0) totalArmorDefender = totalArmorDefender - armorPenalty;
			if (totalArmorDefender > 0) result = result+totalArmorDefender;
			//attacker's off hand weapon makes parrying cost more
			if (attacker.offHand != null)
			{
				String offHandBonus = stats("weapons").getJSONObject(attacker.offHand.id).getString("offHandBonus");
				if (offHandBonus.startsWith("parrstam"))
				{
					float parrstam = 0.35f*Float.parseFloat(stats("weapons").getJSONObject(attacker.weapon.id).getString("staminaCost"));
					result = result+parrstam;
				}
			}
			float surge = getEffectValue(attacker, null, "gain", "stacos", randomSeed);
			if (surge != 0) result = result + surge;
			//scenario
			if (!scenario.equalsIgnoreCase(""))
			{
				float scenarioModifier = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("parryCost");
				result = result*scenarioModifier;
			}
		}
		//CALCULATE DODGE STAMINA COST
		else if (action.equalsIgnoreCase("dodge"))
		{
			// dodge: base dodge cost plus the defender's armor, times the scenario's dodgeCost.
			result = stats("timings").getJSONObject("dodge").getFloat("staminaCost");
			//get armor cost
			float totalArmorDefender = 0;
			if (defender.body != null) totalArmorDefender += stats("armors").getJSONObject(defender.body.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(defender.body.tier).getFloat("armor")*20);
			if (defender.head != null) totalArmorDefender += stats("armors").getJSONObject(defender.head.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(defender.head.tier).getFloat("armor")*10);
			if (defender.arms != null) totalArmorDefender += stats("armors").getJSONObject(defender.arms.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(defender.arms.tier).getFloat("armor")*10);
			//get stamina penalty
			float armorPenalty = getEffectValue(defender, timing.replace("phase:attack", "phase:defend"), "armpen", "stamin", randomSeed);
			if (armorPenalty != 0) totalArmorDefender = totalArmorDefender - armorPenalty;
			if (totalArmorDefender > 0) result = result+totalArmorDefender;
			//scenario
			if (!scenario.equalsIgnoreCase(""))
			{
				float scenarioModifier = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("dodgeCost");
				result = result*scenarioModifier;
			}
		}
		// Truncation: 1170.9 becomes 1170.
		return (int)result;
	}

	public static int getBalanceCost (Fighter attacker, Fighter defender, int deviation, int attackerDeviation, String timing, int randomSeed)
	{
		// Returns the balance a dodge costs: the base dodge balance cost times the dodge table
		// factor for the deviation, minus an off-hand "bacoredu" amount, times "dodge"/"balcos",
		// plus the attacker's "gain"/"balcos", times the scenario's dodgeCost. Base 1000 at factor
		// 1.2 with bacoredu 100 gives 1100 before the later modifiers.
		float result = 0;
		// A non-negative deviation is first lowered by the defender's "deviat"/"dodge" value,
		// floored at 0: deviation 20 with a bonus of 25 becomes 0.
		int finalDodgeDeviation = deviation;
		//CALCULATE DODGE BALANCE COST
		//get base cost of action
		result = stats("timings").getJSONObject("dodge").getFloat("balanceCost");
		//adjust deviation based on services
		if (finalDodgeDeviation >= 0) //a negative deviation skips the effect
		{
			float bonusDeviation = getEffectValue(defender, timing, "deviat", "dodge", randomSeed);
			if (bonusDeviation != 0) finalDodgeDeviation = finalDodgeDeviation-Float.valueOf(bonusDeviation).intValue();
			if (finalDodgeDeviation < 0) finalDodgeDeviation = 0;
		}
		//scale by the balance cost of the deviation
		result = result*stats("timings").getJSONObject("dodge").getJSONObject(""+finalDodgeDeviation).getFloat("balanceCost");
		if (defender.offHand != null)
		{
			String offHandBonus = stats("weapons").getJSONObject(defender.offHand.id).getString("offHandBonus");
			if (offHandBonus.startsWith("bacoredu"))
			{
				// The bonus text has the form "bacoredu:<amount>".
				float bacoredu = Float.parseFloat(offHandBonus.split(":")[1]);
				result = result-bacoredu;
			}
		}
		//acrobatics
		float acrobatics = getEffectValue(defender, "const", "dodge", "balcos", randomSeed);
		// Acrobatics multiplies the whole cost.
		if (acrobatics != 0) result = result*acrobatics;
		float surge = getEffectValue(attacker, null, "gain", "balcos", randomSeed);
		if (surge != 0) result = result + surge;
		//scenario
		if (!scenario.equalsIgnoreCase(""))
		{
			float scenarioModifier = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("dodgeCost");
			result = result*scenarioModifier;
		}
		return (int)result;
	}

	public static long getParryTime (Fighter attacker, Fighter defender, int deviation, String timing, int randomSeed)
	{
		// Returns the parry window in ms: weapon attack time * (1 + tier bonus / 100) * parry
		// factor * time pressure * (1 - assault * assaultPressureReduction), then the deviation
		// factor, the attacker's armor penalty, time effects of both fighters, (1 - stun) for a
		// stunned defender, the scenario and the single-player multiplier. Attack time 1000,
		// factor 0.8, pressure 0.75 and one assault point at 0.25 give 450.
		float result = 0;
		int finalAttackDeviation = deviation;
		//weapon parry time, fixed for a player's dagger with the dagger fighting reward
		float weaponParryTime = stats("weapons").getJSONObject(attacker.weapon.id).getFloat("parryTime");
		// A player's dagger gets parry factor 0.75 when there is no save yet, or when the save's
		// rewards contain "dagger-fighting" in tournament or story mode.
		if (attacker.isPlayer && attacker.weapon.id.equalsIgnoreCase("dagger") && (game.saveGame.isEmpty()
				|| game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("dagger-fighting")
				|| game.gameMode.equalsIgnoreCase("story") && game.saveGame.get("rewards").contains("dagger-fighting")))
		{
			weaponParryTime = 0.75f;
		}
		//base time from weapon, tier, time pressure and assault pressure
		result = stats("weapons").getJSONObject(attacker.weapon.id).getFloat("attackTime")
				* (1+stats("tiers").getJSONObject(attacker.weapon.tier).getFloat("weaponAttackTime")/100f)
				* weaponParryTime * combatState.timePressure
				* (1-combatState.assaultPressure.intValue()*assaultPressureReduction);
		//adjust deviation based on services
		if (finalAttackDeviation >= 0) //a negative deviation skips the effect
		{
			// A non-negative deviation is lowered by the attacker's "deviat"/"attack" value,
			// floored at 0, before the table lookup.
			float bonusDeviation = getEffectValue(attacker, timing, "deviat", "attack", randomSeed);
			if (bonusDeviation != 0) finalAttackDeviation = finalAttackDeviation-Float.valueOf(bonusDeviation).intValue();
			if (finalAttackDeviation < 0) finalAttackDeviation = 0;
		}
		result = result*stats("timings").getJSONObject("attack").getJSONObject(""+finalAttackDeviation).getFloat("parryTime");
		//get armor penalty
		float totalArmorAttacker = 0;
		// Body and arm pieces slow the attack by (attackTime - 1) plus tier armor / 100 each.
		if (attacker.body != null) totalArmorAttacker += stats("armors").getJSONObject(attacker.body.id).getFloat("attackTime") - 1f + stats("tiers").getJSONObject(attacker.body.tier).getFloat("armor")/100f;
		if (attacker.arms != null) totalArmorAttacker += stats("armors").getJSONObject(attacker.arms.id).getFloat("attackTime") - 1f + stats("tiers").getJSONObject(attacker.arms.tier).getFloat("armor")/100f;
		//reduce armor penalty, shared with the dodge penalty
		float armorPenaltyReduction = getEffectValue(attacker, timing, "armpen", "time", randomSeed);
		// "armpen"/"time" r reduces the penalty: when r / 100 covers attack and dodge penalties
		// together the attack penalty is cleared; otherwise r / 200 comes off, plus any part of r
		// / 200 beyond the dodge penalty. Attack penalty 0.15 and dodge penalty 0.05: r = 20
		// clears it, r = 10 leaves 0.15 - 0.05 - 0 = 0.10.
		if (armorPenaltyReduction != 0)
		{
			float totalDodgePenalty = 0;
			if (attacker.body != null) totalDodgePenalty += 1f - stats("armors").getJSONObject(attacker.body.id).getFloat("dodgeTime") + stats("tiers").getJSONObject(attacker.body.tier).getFloat("armor")/100f;
			if (attacker.head != null) totalDodgePenalty += 1f - stats("armors").getJSONObject(attacker.head.id).getFloat("dodgeTime") + stats("tiers").getJSONObject(attacker.head.tier).getFloat("armor")/100f;
			if (armorPenaltyReduction/100f >= totalDodgePenalty+totalArmorAttacker) totalArmorAttacker = 0;
			else totalArmorAttacker = totalArmorAttacker - armorPenaltyReduction/200f - Math.max(armorPenaltyReduction/200f - totalDodgePenalty, 0f);
		}
		// A positive penalty lengthens the window: 0.10 makes it 1.1 times as long.
		if (totalArmorAttacker > 0) result = result*(1+totalArmorAttacker);
		//attacker and defender time effects
		float attackTime = getEffectValue(attacker, timing, "time", "attack", randomSeed);
		if (attackTime != 0) result = result*attackTime;
		// The defender's parry time effects are matched with the phase switched to defend.
		float parryTime = getEffectValue(defender, timing.replace("phase:attack", "phase:defend"), "time", "parry", randomSeed);
		if (parryTime != 0) result = result*parryTime;
		// A stunned defender gets a shorter window: stun 0.3 leaves 70%.
		float stun = getEffectValue(defender, null, "stun", "", "stun", randomSeed);
		if (stun != 0) result = result*(1-stun);
		//scenario
		if (!scenario.equalsIgnoreCase(""))
		{
			float scenarioModifier = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("parryTime");
			result = result*scenarioModifier;
		}
		// In single-player games a player defender's window is scaled by playerTimeMultiplier.
		if (!game.isMultiplayerGame() && defender.isPlayer) result = result*playerTimeMultiplier;
		return (long)result;
	}

  /**
   * Dodge window in ms, built like getParryTime with the weapon's dodge factor and the dodge
   * column of the deviation table. The defender's body and head armor also shorten it by (1 -
   * dodgeTime) + tier armor / 100 per piece, with the defender's "armpen"/"time" reducing that
   * penalty by the same rule, attack and dodge penalties swapped.
   */
  public static long getDodgeTime(Fighter attacker, Fighter defender, int deviation, String timing, int randomSeed) {
    float result = 0.0f;
    int finalAttackDeviation = deviation;

    // Attack action
    float weaponDodgeTime = stats("weapons").getJSONObject(attacker.weapon.id).getFloat("dodgeTime");

    // Training bonus
    if(attacker.isPlayer && attacker.weapon.id.equalsIgnoreCase("dagger")
        &&
        (game.saveGame.isEmpty()
        || (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("dagger-fighting"))
        || (game.gameMode.equalsIgnoreCase("story") && game.saveGame.get("rewards").contains("dagger-fighting"))))
      weaponDodgeTime = 0.75f;

    result = stats("weapons").getJSONObject(attacker.weapon.id).getFloat("attackTime") *
              (1 + stats("tiers").getJSONObject(attacker.weapon.tier).getFloat("weaponAttackTime") / 100) *
              weaponDodgeTime *
              combatState.timePressure *
              (1.0f - combatState.assaultPressure * assaultPressureReduction);

    // A non-negative deviation is lowered by "deviat"/"attack", floored at 0.
    if(finalAttackDeviation >= 0) {
      float bonusDeviation = getEffectValue(attacker, timing, "deviat", "attack", randomSeed);
      if(bonusDeviation != 0)
        finalAttackDeviation -= Float.valueOf(bonusDeviation).intValue();
      if(finalAttackDeviation < 0)
        finalAttackDeviation = 0;
    }
    result *= stats("timings").getJSONObject("attack").getJSONObject(""+finalAttackDeviation).getFloat("dodgeTime");

    float totalArmorAttacker = 0.0f;
    if(attacker.body != null) totalArmorAttacker += (stats("armors").getJSONObject(attacker.body.id).getFloat("attackTime") - 1.0f) + (stats("tiers").getJSONObject(attacker.body.tier).getFloat("armor") / 100f);
    if(attacker.arms != null) totalArmorAttacker += (stats("armors").getJSONObject(attacker.arms.id).getFloat("attackTime") - 1.0f) + (stats("tiers").getJSONObject(attacker.arms.tier).getFloat("armor") / 100f);

    float armorPenaltyReduction = getEffectValue(attacker, timing, "armpen", "time", randomSeed);
    if(armorPenaltyReduction != 0) {
      float totalDodgePenalty = 0.0f;
      if(attacker.body != null) totalDodgePenalty += (1.0f - stats("armors").getJSONObject(attacker.body.id).getFloat("dodgeTime")) + (stats("tiers").getJSONObject(attacker.body.tier).getFloat("armor") / 100f);
      if(attacker.head != null) totalDodgePenalty += (1.0f - stats("armors").getJSONObject(attacker.head.id).getFloat("dodgeTime")) + (stats("tiers").getJSONObject(attacker.head.tier).getFloat("armor") / 100f);
      if(armorPenaltyReduction / 100f >= (totalDodgePenalty + totalArmorAttacker))
        totalArmorAttacker = 0.0f;
      else
        totalArmorAttacker = totalArmorAttacker - (armorPenaltyReduction / 2 / 100f) - Math.max((armorPenaltyReduction / 2 / 100f) - totalDodgePenalty, 0.0f);
    }
    if(totalArmorAttacker > 0)
      result *= 1 + totalArmorAttacker;

    // Defense action
    float totalArmorDefender = 0.0f;
    // Defender armor penalty for dodging, from body and head pieces.
    if(defender.body != null) totalArmorDefender += (1.0f - stats("armors").getJSONObject(defender.body.id).getFloat("dodgeTime")) + (stats("tiers").getJSONObject(defender.body.tier).getFloat("armor") / 100f);
    if(defender.head != null) totalArmorDefender += (1.0f - stats("armors").getJSONObject(defender.head.id).getFloat("dodgeTime")) + (stats("tiers").getJSONObject(defender.head.tier).getFloat("armor") / 100f);

    armorPenaltyReduction = getEffectValue(defender, timing.replace("phase:attack", "phase:defend"), "armpen", "time", randomSeed);
    if(armorPenaltyReduction != 0) {
      float totalAttackPenalty = 0.0f;
      if(defender.body != null) totalAttackPenalty += (stats("armors").getJSONObject(defender.body.id).getFloat("attackTime") - 1.0f) + (stats("tiers").getJSONObject(defender.body.tier).getFloat("armor") / 100f);
      if(defender.arms != null) totalAttackPenalty += (stats("armors").getJSONObject(defender.arms.id).getFloat("attackTime") - 1.0f) + (stats("tiers").getJSONObject(defender.arms.tier).getFloat("armor") / 100f);
      if(armorPenaltyReduction / 100f >= (totalAttackPenalty + totalArmorDefender))
        totalArmorDefender = 0.0f;
      else
        totalArmorDefender = totalArmorDefender - (armorPenaltyReduction / 2 / 100f) - Math.max((armorPenaltyReduction / 2 / 100f) - totalAttackPenalty, 0.0f);
    }
    // The window shrinks by the penalty: 0.2 leaves 80%.
    if(totalArmorDefender > 0)
      result *= 1 - totalArmorDefender;

    float attackTime = getEffectValue(attacker, timing, "time", "attack", randomSeed);
    if(attackTime != 0)
      result *= attackTime;

    // The defender's "time"/"dodge" effect is matched with defend timing.
    float dodgeTime = getEffectValue(defender, timing.replace("phase:attack", "phase:defend"), "time", "dodge", randomSeed);
    if(dodgeTime != 0)
      result *= dodgeTime;

    // A stunned defender gets a shorter window: stun 0.3 leaves 70%.
    float stun = getEffectValue(defender, null, "stun", "", "stun", randomSeed);
    if(stun != 0)
      result *= 1 - stun;

    if(!scenario.equalsIgnoreCase("")) {
      float scenarioModifier = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("dodgeTime");
      result *= scenarioModifier;
    }

    // Single-player effects
    if(!game.isMultiplayerGame() && defender.isPlayer)
      result *= playerTimeMultiplier;

    return (long) result;
  }

  /**
   * Chain window in ms: (chain time + platform time) * time pressure * 2, then the deviation
   * table's chainTime factor, the attacker's "time"/"chain" value, (1 - stun) for a stunned
   * attacker and the single-player multiplier for a player attacker. Chain 500 with platform 100
   * at pressure 0.75 gives 900 before the factors.
   */
  public static long getChainTime(Fighter attacker, Fighter defender, int deviation,  String timing, int randomSeed) {
    float result = 0.0f;
    int finalAttackDeviation = deviation;

    result = (stats("timings").getJSONObject("chain").getFloat("time") +
        stats("timings").getJSONObject("platform").getFloat(selectedInput)) *
        combatState.timePressure *
        2.0f;

    // A non-negative deviation is lowered by "deviat"/"chain", floored at 0.
    if(finalAttackDeviation >= 0) {
      float bonusDeviation = getEffectValue(attacker, timing, "deviat", "chain", randomSeed);
      if(bonusDeviation != 0)
        finalAttackDeviation -= Float.valueOf(bonusDeviation).intValue();
      if(finalAttackDeviation < 0)
        finalAttackDeviation = 0;
    }
    result *= stats("timings").getJSONObject("attack").getJSONObject(""+finalAttackDeviation).getFloat("chainTime");

    float chainTime = getEffectValue(attacker, timing, "time", "chain", randomSeed);
    if(chainTime != 0)
      result *= chainTime;

    float stun = getEffectValue(attacker, null, "stun", "", "stun", randomSeed);
    if(stun != 0)
      result *= 1 - stun;

    // Single-player effects
    if(!game.isMultiplayerGame() && attacker.isPlayer)
      result *= playerTimeMultiplier;

    return (long) result;
  }

  /**
   * Risposte window in ms, built like getChainTime from the risposte time and the risposteTime
   * column of the parry or dodge table named by type. A "time"/"rispre" effect multiplies the
   * window by (2 - timePressureReduction) whatever its value: 1.25 with the default 0.75.
   */
  public static long getRisposteTime(String type, Fighter attacker, Fighter defender, int deviation, String timing, int randomSeed) {
    float result = 0.0f;
    int finalAttackDeviation = deviation;

    result = (stats("timings").getJSONObject("risposte").getFloat("time") +
        stats("timings").getJSONObject("platform").getFloat(selectedInput)) *
        combatState.timePressure *
        2.0f;

    if(finalAttackDeviation >= 0) {
      float bonusDeviation = getEffectValue(attacker, timing, "deviat", "rispos", randomSeed);
      if(bonusDeviation != 0)
        finalAttackDeviation -= Float.valueOf(bonusDeviation).intValue();
      if(finalAttackDeviation < 0)
        finalAttackDeviation = 0;
    }
    result *= stats("timings").getJSONObject(type).getJSONObject(""+finalAttackDeviation).getFloat("risposteTime");

    float riposteTime = getEffectValue(attacker, timing, "time", "rispre", randomSeed);
    if(riposteTime != 0)
      result *= 2 - timePressureReduction;

    float stun = getEffectValue(attacker, null, "stun", "", "stun", randomSeed);
    if(stun != 0)
      result *= 1 - stun;

    // Single-player effects
    if(!game.isMultiplayerGame() && attacker.isPlayer)
      result *= playerTimeMultiplier;

    return (long) result;
  }

  /**
   * Extra stamina for the next risposte, read from the type table under the given deviation and
   * truncated to a long.
   */
  public static long getRisposteStamina(String type, Fighter defender, Fighter attacker, int deviation, String timing, int randomSeed) {
    float result = 0.0f;
    result = stats("timings").getJSONObject(type).getJSONObject(""+deviation).getFloat("risposteStamina");

    return (long) result;
  }

  /**
   * Use window in ms from base use time plus platform time. A shard shortens only the parry
   * window, a powder only the dodge window and a net both, by the item's time, before time
   * pressure scales the result; "useite"/"time" and the multiplier for a player defender come
   * after. Use 1200, platform 100 and shard 300 give a parry window of 1000 at pressure 1 and a
   * dodge window of 1300.
   */
  public static long getUseTime(Fighter attacker, Fighter defender, String item, String type, String timing, int randomSeed) {
    float result = 0.0f;
    result = stats("timings").getJSONObject("use").getFloat("time") +
              stats("timings").getJSONObject("platform").getFloat(selectedInput);

    // Items
    if(item.equalsIgnoreCase("shard"))
      result = (result - (type.equalsIgnoreCase("parry") ? stats("timings").getJSONObject("item").getFloat("shard") : 0)) * combatState.timePressure;
    else if(item.equalsIgnoreCase("powder"))
      result = (result - (type.equalsIgnoreCase("dodge") ? stats("timings").getJSONObject("item").getFloat("powder") : 0)) * combatState.timePressure;
    else if(item.equalsIgnoreCase("net"))
      result = (result - stats("timings").getJSONObject("item").getFloat("net")) * combatState.timePressure;

    // A "useite"/"time" value multiplies the window when present.
    float useTime = getEffectValue(attacker, timing, "useite", "time", randomSeed);
    if(useTime != 0)
      result *= useTime;

    // Single-player effects
    if(!game.isMultiplayerGame() && defender.isPlayer)
      result *= playerTimeMultiplier;

    return (long) result;
  }

  /**
   * Critical chance in percent points, compared against a 0..99 seed: weapon chance * deviation
   * factor * (100 + tier bonus) / 100 * "critic"/"chance", truncated. Weapon 10, factor 1.5 and
   * tier 10 give 16.5, so 16. The cached value uses deviation 50 and timing "const".
   */
  public static int getCriticalChance(Fighter attacker,int deviation, String timing, int randomSeed) {
    float result = 0;

    // Attack action
    result = stats("weapons").getJSONObject(attacker.weapon.id).getFloat("criticalChance") *
              stats("timings").getJSONObject("attack").getJSONObject(""+deviation).getFloat("criticalChance");
    result = result * (100 + stats("tiers").getJSONObject(attacker.weapon.tier).getFloat("weaponCriticalChance")) / 100;

    // Attacker effects
    float criticalChance = getEffectValue(attacker, timing, "critic", "chance", randomSeed);
    if(criticalChance != 0)
      result *= criticalChance;

    return (int) result;
  }

  /**
   * Armor reduction in percent: each piece's damageReduction plus its tier armor, doubled for the
   * body. In tournament mode with the "crafts" reward only the tier part is scaled by (100 +
   * crafts stock) / 100, by operator order. Body 10 with tier armor 5 and no crafts gives 10 + 5 *
   * 2 = 20.
   */
  public static int getArmorReduction(Fighter fighter) {
    float result = 0.0f;
    if(fighter.body != null) result += stats("armors").getJSONObject(fighter.body.id).getFloat("damageReduction") + stats("tiers").getJSONObject(fighter.body.tier).getFloat("armor") * 2 * (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("crafts") ? 100 + Float.valueOf(Tournament.getRewardStock(game, "crafts")) : 100) / 100;
    if(fighter.head != null) result += stats("armors").getJSONObject(fighter.head.id).getFloat("damageReduction") + stats("tiers").getJSONObject(fighter.head.tier).getFloat("armor") * (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("crafts") ? 100 + Float.valueOf(Tournament.getRewardStock(game, "crafts")) : 100) / 100;
    if(fighter.arms != null) result += stats("armors").getJSONObject(fighter.arms.id).getFloat("damageReduction") + stats("tiers").getJSONObject(fighter.arms.tier).getFloat("armor") * (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("crafts") ? 100 + Float.valueOf(Tournament.getRewardStock(game, "crafts")) : 100) / 100;

    // A boss3 in tournament mode gets 10 more points.
    if(game.gameMode.equalsIgnoreCase("tournament") && fighter.name.equalsIgnoreCase("boss3"))
      result += 10.0f;

    return (int) result;
  }

  /**
   * Damage from the attacker's weapon before armor. Base damage is scaled by (1 + tier bonus *
   * crafts scale / 100 / 100), so tier 10 without crafts gives 1.1. Then come the vulnerable
   * bonus, the parry reduction when parryDeviation is not negative, the "damage" effects for base,
   * debuffed defenders and buffed attackers, and (1 - weaken).
   */
  public static int getDamageDealt(Fighter attacker, Fighter defender, int parryDeviation, String timing, int randomSeed, boolean isVulnerable) {
    float result = 0.0f;
    int finalParryDeviation = parryDeviation;

    // Attack action
    result = stats("weapons").getJSONObject(attacker.weapon.id).getFloat("baseDamage") *
              (1 + stats("tiers").getJSONObject(attacker.weapon.tier).getFloat("weaponBaseDamage") * (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("crafts") ? 100 + Float.valueOf(Tournament.getRewardStock(game, "crafts")) : 100) / 100 / 100);

    // Off-hand
    float darepena = 0.0f;
    // The attacker's off-hand "darepena:<x>" raises parried damage by (1 + x) here and also cuts
    // the defender's armor in getArmorDamageReduction.
    if(attacker.offHand != null) {
      String offHandBonus = stats("weapons").getJSONObject(attacker.offHand.id).getString("offHandBonus");
      if(offHandBonus.startsWith("darepena")) {
        darepena = Float.parseFloat(offHandBonus.split(":")[1]);
      }
    }

    boolean barrier = false;

    // Attacker effects
    float surge = getEffectValue(attacker, null, "gain", "damsur", randomSeed);
    // A "gain"/"damsur" effect on the attacker cancels the vulnerable bonus.
    if(surge != 0)
      barrier = true;

    if(isVulnerable && !barrier) {
      // Vulnerable bonus: the table value minus 1, times "vulspo"/"dambas", plus "vulspo"/"pressu"
      // * (1 - pressure * (1 - assault * reduction)). A table value of 1.5 alone gives +0.5, so
      // damage * 1.5.
      float vulnerableDamageBonus = stats("timings").getJSONObject("vulnerable").getFloat("baseDamage") - 1;

      float vulnerableExtraBonus = getEffectValue(attacker, timing, "vulspo", "dambas", randomSeed);
      if(vulnerableExtraBonus != 0)
        vulnerableDamageBonus *= vulnerableExtraBonus;

      vulnerableExtraBonus = getEffectValue(attacker, timing, "vulspo", "pressu", randomSeed);
      if(vulnerableExtraBonus != 0)
        vulnerableDamageBonus += vulnerableExtraBonus * (1.0f - combatState.timePressure * (1.0f - combatState.assaultPressure * assaultPressureReduction));

      result *= 1 + vulnerableDamageBonus;
    }

    // Parry action
    if(finalParryDeviation >= 0) {
        // Off-hand
        if(defender.offHand != null) {
          // The defender's off-hand "parrdevi:<x>" and its "deviat"/"parry" value lower the parry
          // deviation, floored at 0, before the table lookup.
          String offHandBonus = stats("weapons").getJSONObject(defender.offHand.id).getString("offHandBonus");
          if(offHandBonus.startsWith("parrdevi")) {
            float parrdevi = Float.parseFloat(offHandBonus.split(":")[1]);
            finalParryDeviation -= Float.valueOf(parrdevi).intValue();
          }
        }

      // Defender effects
      float bonusDeviation = getEffectValue(defender, timing.replace("phase:attack", "phase:defend"), "deviat", "parry", randomSeed);
      if(bonusDeviation != 0)
        finalParryDeviation -= Float.valueOf(bonusDeviation).intValue();
      if(finalParryDeviation < 0)
        finalParryDeviation = 0;

      result *= stats("timings").getJSONObject("parry").getJSONObject(""+finalParryDeviation).getFloat("damageReduction") * (1.0f + darepena);

      // Attacker effects
      float damageParry = getEffectValue(attacker, timing, "damage", "parry", randomSeed);
      if(damageParry != 0)
        result *= damageParry;
    }

    // Base damage, debuffs and buffs
    float damageModifier = getEffectValue(attacker, timing, "damage", "base", randomSeed);
    // Each "damage" modifier multiplies when non-zero; the debuff one needs the defender to have
    // debuffs and the buff one the attacker to have buffs.
    if(damageModifier != 0)
      result *= damageModifier;
    damageModifier = getEffectValue(attacker, timing, "damage", "debuff", randomSeed);
    if(damageModifier != 0 && combatState.getDefender().debuffs.length() > 0)
      result *= damageModifier;
    damageModifier = getEffectValue(attacker, timing, "damage", "buff", randomSeed);
    if(damageModifier != 0 && combatState.getAttacker().buffs.length() > 0)
      result *= damageModifier;

    // Attacker weakened
    damageModifier = getEffectValue(attacker, timing, "weaken", "", "weaken", randomSeed);
    // Weaken 0.25 leaves 75% of the damage.
    if(damageModifier != 0)
      result *= 1 - damageModifier;

    return (int) result;
  }

  /**
   * Returns the damage left after armor. Penetration is the off-hand darepena plus
   * "ignore"/"damred", capped at 1, and the defender's armor percent is multiplied by (1 -
   * penetration). 1000 damage, 30% armor and penetration 0.5 give 15%, leaving 850.
   */
  public static int getArmorDamageReduction(int baseDamage, Fighter attacker, Fighter defender, int randomSeed) {
    float result = baseDamage;

    // Off-hand
    float darepena = 0.0f;
    if(attacker.offHand != null) {
      String offHandBonus = stats("weapons").getJSONObject(attacker.offHand.id).getString("offHandBonus");
      if(offHandBonus.startsWith("darepena")) {
        darepena = Float.parseFloat(offHandBonus.split(":")[1]);
      }
    }

    // Attacker effects
    float surge = getEffectValue(attacker, null, "ignore", "damred", randomSeed);
    if(surge != 0)
      darepena += surge;
    if(darepena > 1.0f)
      darepena = 1.0f;

    // Defender armor
    float finalDamageReduction = getArmorReduction(defender) * (1.0f - darepena);
    result = result * (100 - finalDamageReduction) / 100;

    return (int) result;
  }

  /**
   * 1.5 times the damage, times "critic"/"multip" when present, truncated: 800 gives 1200.
   */
  public static int getCriticalDamage(int baseDamage, Fighter attacker, String timing, int randomSeed) {
    float result = baseDamage * 1.5f;

    // Attacker effects
    float critMultip = getEffectValue(attacker, timing, "critic", "multip", randomSeed);
    if(critMultip != 0)
      result *= critMultip;

    return (int) result;
  }

  /**
   * True when the boss1 client in a single-player game blocks the action: an attack toward the
   * boss's special direction, any dodge below 3000 boss life, or a left dodge below 6000.
   */
  public static boolean bossSpecialCondition(String type, String option)  {
    if(!game.isMultiplayerGame() && combatState.clientFighter.name.equalsIgnoreCase("boss1")) {
      if(type.equalsIgnoreCase("attack") && combatState.clientBossSpecial.equalsIgnoreCase(option))
        return true;
      if(combatState.clientFighter.life < 3000 && type.equalsIgnoreCase("dodge"))
        return true;
      if(combatState.clientFighter.life < 6000 && type.equalsIgnoreCase("dodge") && option.equalsIgnoreCase("left"))
        return true;
    }
    return false;
  }

  /**
   * Checks whether an action could be paid without deducting anything. The attack event follows
   * the stage so risposte attacks include the risposte cost; parry and dodge costs use the current
   * attack deviation, with the acting fighter passed as defender. idle, use and surge are always
   * allowed; other types are refused.
   */
  public static boolean canPayActionCost(String type, String option, int deviation, Fighter actingFighter, Fighter passiveFighter, int randomSeed) {
    String phase = "phase:attack";
    String event = "";
    if(type.equalsIgnoreCase("attack")) {
      event = "event:attbas";
      if(combatState.stage.equalsIgnoreCase("chain")) {
        event = "event:chabas";
      } else if(combatState.stage.equalsIgnoreCase("risposte")) {
        event = "event:risbas";
      }
      int staminaCost = getStaminaCost("attack", actingFighter, passiveFighter, deviation, event + ";" + phase, randomSeed / 10);
      // apply is false, so only the check is made.
      return canPayStamina(actingFighter, "attack", staminaCost, 0, false, randomSeed / 10);
    } else if(type.equalsIgnoreCase("parry")) {
      phase = "phase:defend";
      event = "event:parbas";
      int staminaCost = getStaminaCost("parry", passiveFighter, actingFighter, attackerDeviation, event + ";" + phase, randomSeed / 10);
      return canPayStamina(actingFighter, "parry", staminaCost, 0, false, randomSeed / 10);
    } else if(type.equalsIgnoreCase("dodge")) {
      phase = "phase:defend";
      event = "event:dodbas";
      float ignoreBalanceCheck = getEffectValue(actingFighter, event + ";" + phase, "ignore", "chebal", randomSeed / 10);
      int staminaCost = getStaminaCost("dodge", passiveFighter, actingFighter, attackerDeviation, event + ";" + phase, randomSeed / 10);
      // Without an "ignore"/"chebal" effect the balance cost is checked at deviation 50; with one,
      // at the given deviation.
      int balanceCost = getBalanceCost(passiveFighter, actingFighter, ignoreBalanceCheck != 0 ? deviation : 50, attackerDeviation, event + ";" + phase, randomSeed / 10);
      // Acrobatics
      float acrobatics = getEffectValue(passiveFighter, "const", "dodge", "stabal", randomSeed);
      // Acrobatics moves the stamina cost onto balance, as in runAttackStage.
      if(acrobatics != 0) {
        float acrobaticsReduction = getEffectValue(passiveFighter, "const", "dodge", "balcos", randomSeed);
        balanceCost += (int) ((float) staminaCost * acrobatics * acrobaticsReduction);
        staminaCost = 0;
      }
      // if balance or stamina are insufficient, the test fails
      return canPayStamina(actingFighter, "dodge", staminaCost, balanceCost, false, randomSeed / 10) && actingFighter.balance >= balanceCost;
    } else if(type.equalsIgnoreCase("idle") || type.equalsIgnoreCase("use") || type.equalsIgnoreCase("surge")) {
      return true;
    }
    return false;
  }
    
    // check both that sufficient stamina to pay the cost, and if so subtract the cost (if in fact apply is set to true)
    public static boolean canPayStamina(Fighter fighter, String action, int cost, int balanceCushion,boolean apply,int randomNumber) {
        // Checks and optionally pays a cost. A parry with "parry"/"stabal" r is paid from balance
        // as r * cost when balance allows. Otherwise, with "stamin"/"balanc" ratio q, stamina pays
        // if it suffices, else the shortfall times q comes from balance and stamina drops to 0,
        // provided balance covers that plus balanceCushion. Without q only stamina pays. Cost 800,
        // stamina 500, q 2 and cushion 300 need balance 900 and take 600.
        float staminaBalanceRatio = CombatEngine.getEffectValue(fighter, "const", "parry", "stabal", randomNumber);
        if ( action.equalsIgnoreCase("parry") && staminaBalanceRatio != 0.0f && fighter.balance >= staminaBalanceRatio*cost ) {
            if (apply) {
                fighter.balance -= (int)(staminaBalanceRatio*cost);
                if (fighter.isHost) combatStateChanges.sendhba = fighter.balance;
                else combatStateChanges.sendcba = fighter.balance;
                combatState.highlights = StringList.append(combatState.highlights,( (fighter.isHost) ? "h:balanc:-1" : "c:balanc:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
            }
            return true;
        } else {    
            float ratio = CombatEngine.getEffectValue(fighter, "const", "stamin", "balanc", randomNumber/10);
            if (ratio != 0) {
                if (fighter.stamina >= cost) {
                    if (apply) {
                        fighter.stamina -= cost;
                        if (fighter.isHost) combatStateChanges.sendhst = fighter.stamina;
                        else combatStateChanges.sendcst = fighter.stamina;
                        combatState.highlights = StringList.append(combatState.highlights,( (fighter.isHost) ? "h:stamin:-1" : "c:stamin:-1" ) ,",");
                        combatStateChanges.highlights = combatState.highlights;
                    }
                    return true;
                }
                else if (fighter.balance >= (cost-fighter.stamina)*ratio + balanceCushion) {
                    if (apply) {
                        fighter.balance -= Float.valueOf((cost-fighter.stamina)*ratio).intValue();
                        if (fighter.isHost) combatStateChanges.sendhba = fighter.balance;
                        else combatStateChanges.sendcba = fighter.balance;
                        combatState.highlights = StringList.append(combatState.highlights,( (fighter.isHost) ? "h:balanc:-1" : "c:balanc:-1" ) ,",");
                        combatStateChanges.highlights = combatState.highlights;
                        fighter.stamina = 0;
                        if (fighter.isHost) combatStateChanges.sendhst = fighter.stamina;
                        else combatStateChanges.sendcst = fighter.stamina;
                        combatState.highlights = StringList.append(combatState.highlights,( (fighter.isHost) ? "h:stamin:-1" : "c:stamin:-1" ) ,",");
                        combatStateChanges.highlights = combatState.highlights;
                    }
                    return true;
                }
            }
            else {
                if (fighter.stamina >= cost) {
                    if (apply) {
                        fighter.stamina -= cost;
                        if (fighter.isHost) combatStateChanges.sendhst = fighter.stamina;
                        else combatStateChanges.sendcst = fighter.stamina;
                        combatState.highlights = StringList.append(combatState.highlights,( (fighter.isHost) ? "h:stamin:-1" : "c:stamin:-1" ) ,",");
                        combatStateChanges.highlights = combatState.highlights;
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    // Once more than 100 ms have accumulated: regenerates stamina and balance, applies damage over time and drains active surges
    public static void checkFightersRecover(Fighter f1, Fighter f2, float delta) {
        // Per-frame upkeep for both fighters, with delta in seconds. In start, chain and risposte
        // both regenerate; in attack the defender regenerates and the attacker only through
        // "allrec" effects, whose value scales its gain; in hit and the miss stages nobody
        // regenerates. Damage over time and surge drain run in every stage, and changed values are
        // synced by side at the end.
        boolean f1RecoverStamina = false;
        boolean f1RecoverBalance = false;
        boolean f2RecoverStamina = false;
        boolean f2RecoverBalance = false;
        // A delta of 0.016 adds 16 ms.
        recoverCounter += Float.valueOf(delta*1000.0f).longValue();
        float finalRecoverMultiplier = recoverMultiplier;
        // The stimulant stock raises regeneration outside tournament mode: stock 20 gives 1.2
        // times.
        if (!game.gameMode.equalsIgnoreCase("tournament") && Tournament.getRewardStock(game,"stimulant") > 0) {
            finalRecoverMultiplier = finalRecoverMultiplier * (100.0f + Tournament.getRewardStock(game,"stimulant")) / 100.0f;
        }
        // Work is done only once more than 100 ms have built up; exactly 100 waits for the next
        // frame.
        if (recoverCounter > 100) {
            int origf1life = f1.life;
            int origf1stamina = f1.stamina;
            int origf1balance = f1.balance;
            // Gain factors default to 1 and are replaced by "allrec" values for an attacker.
            float origf1staminaGain = 1;
            float origf1balanceGain = 1;
            int origf1surge = f1.surge;
            int origf2life = f2.life;
            int origf2stamina = f2.stamina;
            int origf2balance = f2.balance;
            float origf2staminaGain = 1;
            float origf2balanceGain = 1;
            int origf2surge = f2.surge;
            if (combatState.stage.equalsIgnoreCase("start") || combatState.stage.equalsIgnoreCase("chain") || combatState.stage.equalsIgnoreCase("risposte")) {
                f1RecoverStamina = true;
                f1RecoverBalance = true;
                f2RecoverStamina = true;
                f2RecoverBalance = true;
            } else if (combatState.stage.equalsIgnoreCase("attack")) {
                if (f1 == combatState.getAttacker()) {
                    f2RecoverStamina = true;
                    f2RecoverBalance = true;
                    float allowRecovery = CombatEngine.getEffectValue(f1, "phase:attack", "allrec", "stamin", derivedRandomNumber(combatState.randomNumber,593)/10);
                    if (allowRecovery != 0) {
                        f1RecoverStamina = true;
                        origf1staminaGain = allowRecovery;
                    }
                    allowRecovery = CombatEngine.getEffectValue(f1, "phase:attack", "allrec", "balanc", derivedRandomNumber(combatState.randomNumber,241)/10);
                    if (allowRecovery != 0) {
                        f1RecoverBalance = true;
                        origf1balanceGain = allowRecovery;
                    }
                } else {
                    f1RecoverStamina = true;
                    f1RecoverBalance = true;
                    float allowRecovery = CombatEngine.getEffectValue(f2, "phase:attack", "allrec", "stamin", derivedRandomNumber(combatState.randomNumber,353)/10);
                    if (allowRecovery != 0) {
                        f2RecoverStamina = true;
                        origf2staminaGain = allowRecovery;
                    }
                    allowRecovery = CombatEngine.getEffectValue(f2, "phase:attack", "allrec", "balanc", derivedRandomNumber(combatState.randomNumber,947)/10);
                    if (allowRecovery != 0) {
                        f2RecoverBalance = true;
                        origf2balanceGain = allowRecovery;
                    }
                }
            }

            // "exhaus" cuts regeneration: 0.5 halves it.
            float f1exhausted = 1.0f - CombatEngine.getEffectValue(f1, null, "exhaus", "", "exhaus", derivedRandomNumber(combatState.randomNumber,683)/10);
            if (f1RecoverStamina && (f1.stamina < f1.maxStamina)) {
                // Gain = (ms / 100) * multiplier * allrec factor * "recove" value: 250 ms at
                // multiplier 10 gives 25 before recove and exhaustion.
                float staminaGain = (recoverCounter/100.0f)*finalRecoverMultiplier*origf1staminaGain;
                float recoverStamina = CombatEngine.getEffectValue(f1, "const", "recove", "stamin", derivedRandomNumber(combatState.randomNumber,113)/10);
                // The attacker in the attack stage reads recovery effects with attack timing
                // instead of "const".
                if (combatState.stage.equalsIgnoreCase("attack") && f1 == combatState.getAttacker()) {
                    recoverStamina = CombatEngine.getEffectValue(f1, "phase:attack", "recove", "stamin", derivedRandomNumber(combatState.randomNumber,461)/10);
                }
                if (recoverStamina != 0) staminaGain *= recoverStamina;
                f1.stamina += Float.valueOf(staminaGain*f1exhausted).intValue();
            }                
            if (f1RecoverBalance && (f1.balance < f1.maxBalance)) {
                float balanceGain = (recoverCounter/100.0f)*finalRecoverMultiplier*origf1balanceGain;
                float recoverBalance = CombatEngine.getEffectValue(f1, "const", "recove", "balanc", derivedRandomNumber(combatState.randomNumber,827)/10);
                if (combatState.stage.equalsIgnoreCase("attack") && f1 == combatState.getAttacker()) {
                    recoverBalance = CombatEngine.getEffectValue(f1, "phase:attack", "recove", "balanc", derivedRandomNumber(combatState.randomNumber,719)/10);
                }
                if (recoverBalance != 0) balanceGain *= recoverBalance;
                f1.balance += Float.valueOf(balanceGain*f1exhausted).intValue();
            }
            float f2exhausted = 1.0f - CombatEngine.getEffectValue(f2, null, "exhaus", "", "exhaus", derivedRandomNumber(combatState.randomNumber,593)/10);
            if (f2RecoverStamina && (f2.stamina < f2.maxStamina)) {
                float staminaGain = (recoverCounter/100.0f)*finalRecoverMultiplier*origf2staminaGain;
                float recoverStamina = CombatEngine.getEffectValue(f2, "const", "recove", "stamin", derivedRandomNumber(combatState.randomNumber,241)/10);
                if (combatState.stage.equalsIgnoreCase("attack") && f2 == combatState.getAttacker()) {
                    recoverStamina = CombatEngine.getEffectValue(f2, "phase:attack", "recove", "stamin", derivedRandomNumber(combatState.randomNumber,353)/10);
                }
                if (recoverStamina != 0) staminaGain *= recoverStamina;
                f2.stamina += Float.valueOf(staminaGain*f2exhausted).intValue();
            }                
            if (f2RecoverBalance && (f2.balance < f2.maxBalance)) {
                float balanceGain = (recoverCounter/100.0f)*finalRecoverMultiplier*origf2balanceGain;
                float recoverBalance = CombatEngine.getEffectValue(f2, "const", "recove", "balanc", derivedRandomNumber(combatState.randomNumber,947)/10);
                if (combatState.stage.equalsIgnoreCase("attack") && f2 == combatState.getAttacker()) {
                    recoverBalance = CombatEngine.getEffectValue(f2, "phase:attack", "recove", "balanc", derivedRandomNumber(combatState.randomNumber,683)/10);
                }
                if (recoverBalance != 0) balanceGain *= recoverBalance;
                f2.balance += Float.valueOf(balanceGain*f2exhausted).intValue();
            }
            // Stamina and balance are clamped to 0..max after the gains.
            if (f1.stamina > f1.maxStamina) f1.stamina = f1.maxStamina;
            else if (f1.stamina < 0) f1.stamina = 0;
            if (f1.balance > f1.maxBalance) f1.balance = f1.maxBalance;
            else if (f1.balance < 0) f1.balance = 0;
            if (f2.stamina > f2.maxStamina) f2.stamina = f2.maxStamina;
            else if (f2.stamina < 0) f2.stamina = 0;
            if (f2.balance > f2.maxBalance) f2.balance = f2.maxBalance;
            else if (f2.balance < 0) f2.balance = 0;
            
            // Damage over time: bleed, laceration and poison, when present and their roll passes,
            // each take maxLife * value / 1000 per 100 ms, truncated, times whole ticks, at least
            // 1. maxLife 10000 at value 5 gives 50 per tick, so 250 ms costs 100 life. Twice the
            // loss is added to surge, capped at 10000.
            Effect bleed = getEffect(f1, null, "bleed", "", "bleed", derivedRandomNumber(combatState.randomNumber,113)/10);
            if (bleed != null) {
                float bleedValue = Float.parseFloat(bleed.value);
                bleedValue = f1.maxLife*bleedValue/1000.0f;
                // recoverCounter / 100 is integer division, so only whole ticks count.
                int lifeLoss = Long.valueOf(Float.valueOf(bleedValue).intValue()*(recoverCounter/100)).intValue();
                if (lifeLoss <= 0) lifeLoss = 1;
                f1.life -= lifeLoss;
                combatState.highlights = StringList.append(combatState.highlights,( (f1.isHost) ? "h:life:-1" : "c:life:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
                if (f1.life < 0) f1.life = 0;
                f1.surge += lifeLoss*2;
                if (f1.surge > 10000) f1.surge = 10000;            
            }
            bleed = getEffect(f2, null, "bleed", "", "bleed", derivedRandomNumber(combatState.randomNumber,461)/10);
            if (bleed != null) {
                float bleedValue = Float.parseFloat(bleed.value);
                bleedValue = f2.maxLife*bleedValue/1000.0f;
                int lifeLoss = Long.valueOf(Float.valueOf(bleedValue).intValue()*(recoverCounter/100)).intValue();
                if (lifeLoss <= 0) lifeLoss = 1;
                f2.life -= lifeLoss;
                combatState.highlights = StringList.append(combatState.highlights,( (f2.isHost) ? "h:life:-1" : "c:life:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
                if (f2.life < 0) f2.life = 0;
                f2.surge += lifeLoss*2;
                if (f2.surge > 10000) f2.surge = 10000;            
            }
            Effect laceration = getEffect(f1, null, "laceration", "", "laceration", derivedRandomNumber(combatState.randomNumber,827)/10);
            if (laceration != null) {
                float lacerationValue = Float.parseFloat(laceration.value);
                lacerationValue = f1.maxLife*lacerationValue/1000.0f;
                int lifeLoss = Long.valueOf(Float.valueOf(lacerationValue).intValue()*(recoverCounter/100)).intValue();
                if (lifeLoss <= 0) lifeLoss = 1;
                f1.life -= lifeLoss;
                combatState.highlights = StringList.append(combatState.highlights,( (f1.isHost) ? "h:life:-1" : "c:life:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
                if (f1.life < 0) f1.life = 0;
                f1.surge += lifeLoss*2;
                if (f1.surge > 10000) f1.surge = 10000;            
            }
            laceration = getEffect(f2, null, "laceration", "", "laceration", derivedRandomNumber(combatState.randomNumber,719)/10);
            if (laceration != null) {
                float lacerationValue = Float.parseFloat(laceration.value);
                lacerationValue = f2.maxLife*lacerationValue/1000.0f;
                int lifeLoss = Long.valueOf(Float.valueOf(lacerationValue).intValue()*(recoverCounter/100)).intValue();
                if (lifeLoss <= 0) lifeLoss = 1;
                f2.life -= lifeLoss;
                combatState.highlights = StringList.append(combatState.highlights,( (f2.isHost) ? "h:life:-1" : "c:life:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
                if (f2.life < 0) f2.life = 0;
                f2.surge += lifeLoss*2;
                if (f2.surge > 10000) f2.surge = 10000;            
            }
            Effect poison = getEffect(f1, null, "poison", "", "poison", derivedRandomNumber(combatState.randomNumber,593)/10);
            if (poison != null) {
                float poisonValue = Float.parseFloat(poison.value);
                poisonValue = f1.maxLife*poisonValue/1000.0f;
                int lifeLoss = Long.valueOf(Float.valueOf(poisonValue).intValue()*(recoverCounter/100)).intValue();
                if (lifeLoss <= 0) lifeLoss = 1;
                f1.life -= lifeLoss;
                combatState.highlights = StringList.append(combatState.highlights,( (f1.isHost) ? "h:life:-1" : "c:life:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
                if (f1.life < 0) f1.life = 0;
                f1.surge += lifeLoss*2;
                if (f1.surge > 10000) f1.surge = 10000;            
            }
            poison = getEffect(f2, null, "poison", "", "poison", derivedRandomNumber(combatState.randomNumber,241)/10);
            if (poison != null) {
                float poisonValue = Float.parseFloat(poison.value);
                poisonValue = f2.maxLife*poisonValue/1000.0f;
                int lifeLoss = Long.valueOf(Float.valueOf(poisonValue).intValue()*(recoverCounter/100)).intValue();
                if (lifeLoss <= 0) lifeLoss = 1;
                f2.life -= lifeLoss;
                combatState.highlights = StringList.append(combatState.highlights,( (f2.isHost) ? "h:life:-1" : "c:life:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
                if (f2.life < 0) f2.life = 0;
                f2.surge += lifeLoss*2;
                if (f2.surge > 10000) f2.surge = 10000;            
            }
            
            // An active surge drains each update by its "suract" value; at 0 the surge buff and
            // all surge-sourced effects are removed and the meter set to 0.
            String surgeType = (f1.isHost) ? combatState.hostSurgeType : combatState.clientSurgeType;
            if (surgeType != null && !surgeType.equalsIgnoreCase("")) {
                float surge = CombatEngine.getEffectValue(f1, null, "suract", surgeType, derivedRandomNumber(combatState.randomNumber,353)/10);
                if (surge > 0) {
                    f1.surge -= (int)surge;
                    combatState.highlights = StringList.append(combatState.highlights,( (f1.isHost) ? "h:surge:-1" : "c:surge:-1" ) ,",");
                    combatStateChanges.highlights = combatState.highlights;
                    if (f1.surge <= 0) {
                        removeBuff(f1, "surge");
                        removeEffectBySource(f1, "surge");
                        f1.surge = 0;
                    }
                }
            }            
            surgeType = (f2.isHost) ? combatState.hostSurgeType : combatState.clientSurgeType;
            if (surgeType != null && !surgeType.equalsIgnoreCase("")) {
                float surge = CombatEngine.getEffectValue(f2, null, "suract", surgeType, derivedRandomNumber(combatState.randomNumber,947)/10);
                if (surge > 0) {
                    f2.surge -= (int)surge;
                    combatState.highlights = StringList.append(combatState.highlights,( (f2.isHost) ? "h:surge:-1" : "c:surge:-1" ) ,",");
                    combatStateChanges.highlights = combatState.highlights;
                    if (f2.surge <= 0) {
                        removeBuff(f2, "surge");
                        removeEffectBySource(f2, "surge");
                        f2.surge = 0;
                    }
                }
            }            
            // Only values that changed are put into the changes, on the side each fighter belongs
            // to.
            if (f1.isHost) {
                if (f1.life != origf1life) combatStateChanges.sendhli = f1.life;
                if (f1.stamina != origf1stamina) combatStateChanges.sendhst = f1.stamina;
                if (f1.balance != origf1balance) combatStateChanges.sendhba = f1.balance;
                if (f1.surge != origf1surge) combatStateChanges.sendhsu = f1.surge;
                if (f2.life != origf2life) combatStateChanges.sendcli = f2.life;
                if (f2.stamina != origf2stamina) combatStateChanges.sendcst = f2.stamina;
                if (f2.balance != origf2balance) combatStateChanges.sendcba = f2.balance;
                if (f2.surge != origf2surge) combatStateChanges.sendcsu = f2.surge;                      
            } else {
                if (f1.life != origf1life) combatStateChanges.sendcli = f1.life;
                if (f1.stamina != origf1stamina) combatStateChanges.sendcst = f1.stamina;
                if (f1.balance != origf1balance) combatStateChanges.sendcba = f1.balance;
                if (f1.surge != origf1surge) combatStateChanges.sendcsu = f1.surge;
                if (f2.life != origf2life) combatStateChanges.sendhli = f2.life;
                if (f2.stamina != origf2stamina) combatStateChanges.sendhst = f2.stamina;
                if (f2.balance != origf2balance) combatStateChanges.sendhba = f2.balance;
                if (f2.surge != origf2surge) combatStateChanges.sendhsu = f2.surge;                      
            }
            // The remainder carries over: 250 ms leaves 50.
            recoverCounter %= 100;
        }
    }
    
    /**
     * Picks the surge type the fighter can use now, by stage and by which "suract" effect it has:
     * strain from start, chain or risposte, pierce or barrie in hit with pierce checked first,
     * press after a dodge, brink after a parry; otherwise "default".
     */
    public static String useSurge(Fighter fighter) {
        String result = "";
        if ((combatState.stage.equalsIgnoreCase("start") || combatState.stage.equalsIgnoreCase("chain") || combatState.stage.equalsIgnoreCase("risposte")) && CombatEngine.getEffectValue(fighter, "surge:attack", "suract", "strain", derivedRandomNumber(combatState.randomNumber,683)/10) != 0) result = "strain";
        else if (combatState.stage.equalsIgnoreCase("hit") && CombatEngine.getEffectValue(fighter, "surge:hit", "suract", "pierce", derivedRandomNumber(combatState.randomNumber,113)/10) != 0) result = "pierce";
        else if (combatState.stage.equalsIgnoreCase("miss-dodge") && CombatEngine.getEffectValue(fighter, "surge:dodge", "suract", "press", derivedRandomNumber(combatState.randomNumber,461)/10) != 0) result = "press";
        else if (combatState.stage.equalsIgnoreCase("miss-parry") && CombatEngine.getEffectValue(fighter, "surge:parry", "suract", "brink", derivedRandomNumber(combatState.randomNumber,827)/10) != 0) result = "brink";
        else if (combatState.stage.equalsIgnoreCase("hit") && CombatEngine.getEffectValue(fighter, "surge:damage", "suract", "barrie", derivedRandomNumber(combatState.randomNumber,719)/10) != 0) result = "barrie";
        else result = "default";
        
        return result;
    }

    /**
     * This method handles the addition of surge. Non-default surges are added as a buff whose time depends on
     * the surge type.
     *
     * @param fighter    The fighter gaining surge.
     * @param surgeType  The type of surge; "default" restores stamina and balance.
     * @param combatTime The current combat time.
     */
    public static void applySurge(Fighter fighter, String surgeType, long combatTime) {
        // Logs go to the surging fighter's side.
        StringBuilder log = fighter.isHost ? combatState.hostLog : combatState.clientLog;
        // Default surge: +5000 stamina and balance, each capped, and the meter reset as when a
        // surge buff ends.
        if (surgeType.equalsIgnoreCase("default")) {
            // The default surge restores some stamina and balance
            fighter.stamina += 5000;
            combatState.highlights = StringList.append(combatState.highlights, fighter.isHost ? "h:stamin:1" : "c:stamin:1", ",");
            combatStateChanges.highlights = combatState.highlights;
            if (fighter.stamina > fighter.maxStamina) fighter.stamina = fighter.maxStamina;
            if (fighter.isHost) combatStateChanges.sendhst = fighter.stamina; else combatStateChanges.sendcst = fighter.stamina;

            fighter.balance += 5000;
            combatState.highlights = StringList.append(combatState.highlights, fighter.isHost ? "h:balanc:1" : "c:balanc:1", ",");
            combatStateChanges.highlights = combatState.highlights;
            if (fighter.balance > fighter.maxBalance) fighter.balance = fighter.maxBalance;
            if (fighter.isHost) combatStateChanges.sendhba = fighter.balance; else combatStateChanges.sendcba = fighter.balance;

            fighter.surge = (fighter.services.contains("potion") ? 2500 : 0)
                    + (fighter.isPlayer && game.gameMode.equalsIgnoreCase("tournament") && Tournament.getRewardStock(game, "concoction") > 0 ? Tournament.getRewardStock(game, "concoction") / 2 : 0);
            combatState.highlights = StringList.append(combatState.highlights, fighter.isHost ? "h:surge:-1" : "c:surge:-1", ",");
            combatStateChanges.highlights = combatState.highlights;
        } else {
            // Other types become a surge buff lasting the "suract" effect's time; getEffect
            // returns null when the fighter has no such effect, so the type must be one it has, as
            // useSurge picks. The meter is set to 9999 and drained by checkFightersRecover.
            Effect surgeProperties = getEffect(fighter, null, "suract", surgeType, 0);
            addBuff(fighter, "surge", surgeType, Long.parseLong(surgeProperties.time), combatTime, log);
            fighter.surge = 9999;
        }
        // The surge type is stored per side; a client surge also becomes the client's exceptional
        // event.
        if (fighter.isHost) {
            combatStateChanges.sendhsu = fighter.surge;
            combatState.hostSurgeType = surgeType;
            combatStateChanges.hostSurgeType = surgeType;
        } else {
            combatStateChanges.sendcsu = fighter.surge;
            combatState.clientSurgeType = surgeType;
            combatStateChanges.clientSurgeType = surgeType;
            combatState.clientExceptionalEvent = surgeType;
        }
        addLogTrace(log, "b;" + PropertiesReader.getMessage(game.gameMessages, "common.added") + " " + PropertiesReader.getMessage(game.gameMessages, "common.surge"));
    }

    /**
     * This method picks one of three directions from a random number.
     *
     * @param rand The random number, from 0 to 999.
     * @return The derived direction, as a String.
     */
    public static String getVulnerableDirection(int rand) {
        // Thirds of 0..999: 200 gives middle, 500 right, 800 left.
        if (rand < 333) return "middle";
        else if (rand < 666) return "right"; else return "left";
    }

    /**
     * This method gets the sounds triggered specific to certain combat events.
     *
     * @param combatEvent The combat event type.
     * @return The name of the sound to be played.
     */
    public static String getCombatSound(String combatEvent) {
        // Picks a sound key for an event. Item hits use the item's sound; weapon hits, misses and
        // parries read the weapon's sound, replacing "-tier" with "met" for iron tier and "nor"
        // otherwise, and a critical hit replaces "nor" with "cri". Other events, or a use without
        // an item service, give "dodnorm".
        String retString = "dodnorm";
        if (combatEvent.startsWith("hit")) {
            if (combatState.isUse) {
                if (combatState.getAttacker().services.contains("powder")) {
                    retString = "powderhit";
                } else if (combatState.getAttacker().services.contains("shard")) {
                    retString = "shardhit";
                } else if (combatState.getAttacker().services.contains("net")) {
                    retString = "nethit";
                }
            } else {
                retString = stats("weapons").getJSONObject(combatState.getAttacker().weapon.id).getString("soundHit");
                if (retString.contains("-tier")) {
                    if (combatState.getAttacker().weapon.tier.equalsIgnoreCase("iron"))
                        retString = retString.replace("-tier", "met");
                    else retString = retString.replace("-tier", "nor");
                }
                if (combatEvent.equalsIgnoreCase("hitcri")) retString = retString.replace("nor", "cri");
            }
        } else if (combatEvent.equalsIgnoreCase("miss")) {
            retString = stats("weapons").getJSONObject(combatState.getAttacker().weapon.id).getString("soundMiss");
            if (retString.contains("-tier")) {
                if (combatState.getAttacker().weapon.tier.equalsIgnoreCase("iron"))
                    retString = retString.replace("-tier", "met");
                else retString = retString.replace("-tier", "nor");
            }
        } else if (combatEvent.equalsIgnoreCase("parry")) {
            retString = stats("weapons").getJSONObject(combatState.getDefender().weapon.id).getString("soundParry");
            if (combatState.getDefender().offHand != null) {
                // A defender's off-hand sound replaces the main weapon's, but the tier check still
                // reads the main weapon.
                retString = stats("weapons").getJSONObject(combatState.getDefender().offHand.id).getString("soundParry");
            }
            if (retString.contains("-tier")) {
                if (combatState.getDefender().weapon.tier.equalsIgnoreCase("iron"))
                    retString = retString.replace("-tier", "met");
                else retString = retString.replace("-tier", "nor");
            }
        }
        return retString;
    }

    /**
     * This method gets the sounds of any effect type.
     *
     * @param combatEvent The effect type.
     * @return The name of the sound to be played, or an empty string if there is none.
     */
    public static String getEffectSound(String combatEvent) {
        // The four debuff names map to sound keys of the same name; any other type gives "".
        String retString = "";
        if (combatEvent.equalsIgnoreCase("exhaus")) retString = "exhaus";
        else if (combatEvent.equalsIgnoreCase("bleed")) retString = "bleed";
        else if (combatEvent.equalsIgnoreCase("stun")) retString = "stun";
        else if (combatEvent.equalsIgnoreCase("weaken")) retString = "weaken";
        return retString;
    }

    /**
     * This method queries a set of stats provided as a string shorthand.
     *
     * @param statsSet The name of the stats set.
     * @return The JSONObject containing that set.
     */
    private static JSONObject stats(String statsSet) {
        // Shorthand for a named stats table.
        return game.stats.get(statsSet);
    }

    // Combines a random number with a seed, keeping the result below 1000.
    private static int derivedRandomNumber(int baseRand, int turnCount) {
        // Offsets the shared random number and keeps it below 1000: 950 + 113 = 1063 becomes 63,
        // and callers dividing by 10 get a seed of 6.
        return (baseRand + turnCount) % 1000;
    }

}
