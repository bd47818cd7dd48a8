package com.galdetro.slavepits.game;

import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;
import java.util.ListIterator;

/**
 * Holds the state of one combat in static fields. initialize must run before any other method,
 * since every method reads combatState, combatStateChanges or game.
 */
public class CombatEngine {
    public static SlavePitsGame game;
    public static CombatState combatState;
    public static CombatState combatStateChanges;
    public static int attackerDeviation = 0;
    public static int defenderDeviation = 0;
    public static int damageReceived = 0;
    public static int risposteStamina = 0;
    public static float timePressureReduction = 0.75f;
    public static float assaultPressureReduction = 0.25f;

    public static float playerTimeMultiplier = 1.0f;
    public static String selectedInput = "";
    public static long recoverCounter = 0L;
    public static float recoverMultiplier = 1.0f;
    public static float damageMultiplier = 1.0f;

    public static String scenario = "";
    public static int scenarioLife = 0;

    /**
     * The starting player is always the first attacker. startingHost only decides whether that
     * fighter is stored as host or client.
     */
    public static void initialize(SlavePitsGame g, Fighter startingPlayer, Fighter replyingPlayer, String difficulty, boolean startingHost, String selScenario, String input) {
        game = g;
        combatState = new CombatState();
        combatState.init();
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
        combatState.vulnerableDirection = "middle";
        combatStateChanges = new CombatState();
        attackerDeviation = 0;
        defenderDeviation = 0;
        damageReceived = 0;
        timePressureReduction = stats("timings").getJSONObject("pressure").getFloat("timeReduction");
        assaultPressureReduction = stats("timings").getJSONObject("pressure").getFloat("assaultReduction");
        recoverMultiplier = stats("timings").getJSONObject("recover").getFloat("multiplier");

        if (!game.isMultiplayerGame()) {
            // Only single-player games read the AI tuning. The difficulty entry is colon-separated
            // and needs at least five fields: field 2 is added to the damage multiplier and field
            // 4 to the player time multiplier.
            damageMultiplier = Float.parseFloat(((JSONObject) game.stats.get("timings").get("ai")).getString("baseDamageMultiplier"));
            String aiModifiers = ((JSONObject) ((JSONObject) game.stats.get("timings").get("ai")).get("difficultyThreshold")).getString(difficulty);
            damageMultiplier += Float.parseFloat(aiModifiers.split(":")[2]);
            playerTimeMultiplier = Float.parseFloat(((JSONObject) game.stats.get("timings").get("ai")).getString("playerTimeMultiplier"));
            playerTimeMultiplier += Float.parseFloat(aiModifiers.split(":")[4]);
        }
        selectedInput = input;
        scenario = selScenario;
        // An empty scenario skips the life lookup. A null scenario would throw here.
        if (!scenario.equalsIgnoreCase("")) {
            combatState.scenarioLife = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getInt("life");
        }
    }

    /**
     * Every change to the effect list must refresh the cached critical chance and armor reduction,
     * because "critic" and "damred" chances and "percen" values read only the cache.
     */
    public static void addEffect(Fighter fighter, Effect effect) {
        fighter.effects.add(effect);
        fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
        fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
    }

    /**
     * Reads the effect's chance code. "critic" and "damred" use the attacker's cached values,
     * whichever fighter owns the effect. "didd20" gives 20 + attackerDeviation -
     * defenderDeviation, which is 25 for deviations 10 and 5. "asra5" gives 5 times the assault
     * pressure, which is 15 at pressure 3. Any other code must be a plain integer or parseInt
     * throws. A null effect gives 0.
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

    public static Effect getEffect(Fighter fighter, String timing, String effectType, String effectSubtype, int randomSeed) {
        return getEffect(fighter, timing, effectType, effectSubtype, "", randomSeed);
    }

    /**
     * Returns the first match in list order. An empty subtype or source matches any value. A
     * randomSeed of 0 skips the chance roll. Otherwise the effect fires only when chance > 0 and
     * seed < chance, so chance 30 fires for seeds below 30. A null timing matches every trigger,
     * "const" triggers always match, and other triggers are found by substring within timing, so
     * one timing string can name several triggers.
     */
    public static Effect getEffect(Fighter fighter, String timing, String effectType, String effectSubtype, String effectSource, int randomSeed) {
        for (Effect currEffect : fighter.effects) {
            if (currEffect.type.equalsIgnoreCase(effectType) && (effectSubtype.equalsIgnoreCase("") || currEffect.subtype.equalsIgnoreCase(effectSubtype)) && (effectSource.equalsIgnoreCase("") || currEffect.source.equalsIgnoreCase(effectSource))) {
                int chance = 0;
                if (randomSeed != 0) {
                    chance = getEffectChance(currEffect);
                }
                if ((randomSeed == 0 || (chance > 0 && randomSeed < chance)) && (timing == null || currEffect.trigger.equalsIgnoreCase("const") || timing.contains(currEffect.trigger))) {
                    return currEffect;
                }
            }
        }
        return null;
    }

    public static float getEffectValue(Fighter fighter, String timing, String effectType, String effectSubtype, int randomSeed) {
        return getEffectValue(fighter, timing, effectType, effectSubtype, "", randomSeed);
    }

    /**
     * Sums every matching "add" value and multiplies every matching "mul" or "percen" factor, but
     * never combines the two. A non-zero sum wins and the product is dropped: add 5 with mul 2
     * gives 5, while mul 1.5 with mul 2 alone gives 3.0. With no match the result is 0, not 1, so
     * callers must read 0 as "no effect".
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
                            // For "atadev" the add is (50 - attackerDeviation) times the
                            // attacker's weapon staminaCost, divided by 100. With deviation 10 and
                            // staminaCost 20 that is 40 * 20 * 0.01 = 8.
                            add += ((50 - attackerDeviation) * stats("weapons").getJSONObject(combatState.getAttacker().weapon.id).getFloat("staminaCost") * 0.01f);
                        } else {
                            add += Float.parseFloat(currEffect.value);
                        }
                    } else if (currEffect.operation.equalsIgnoreCase("mul")) {
                        mul *= Float.parseFloat(currEffect.value);
                    } else if (currEffect.operation.equalsIgnoreCase("percen")) {
                        if (currEffect.value.equalsIgnoreCase("critic")) {
                            // Scales the product by (100 + cached value) / 100, so a cached
                            // critical chance of 20 multiplies by 1.2.
                            mul = mul * (100 + fighter.preCalculatedCriticalChance) / 100;
                        } else if (currEffect.value.equalsIgnoreCase("damred")) {
                            mul = mul * (100 + fighter.preCalculatedDamageReduction) / 100;
                        }
                    }
                }
            }
        }
        // Adds that cancel out to exactly 0, such as +3 and -3, fall through to the product as if
        // no add effect matched.
        if (add != 0.0) {
            return add;
        } else if (mul != 1.0) {
            return mul;
        } else {
            return 0.0f;
        }
    }

    /**
     * Removes every matching effect, not only the first. For buffs and debuffs it also drops the
     * name from the fighter's list and queues the new list for the host or client side. Removal
     * goes through the iterator because the list is modified while it is walked.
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
                            // A surge is reset to 2500 with a potion, plus half the concoction
                            // stock for a tournament player (stock 5 adds 2). That is half of what
                            // initTalentEffects grants.
                            fighter.surge = (fighter.services.contains("potion") ? 2500 : 0) + ((!fighter.isPlayer || !game.gameMode.equalsIgnoreCase("tournament") || Tournament.getRewardStock(game, "concoction") <= 0) ? 0 : Tournament.getRewardStock(game, "concoction") / 2);
                            if (combatState.getAttacker() == fighter) {
                                combatStateChanges.sendhsu = combatState.getAttacker().surge;
                            } else {
                                combatStateChanges.sendcsu = combatState.getAttacker().surge;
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
                // The effect is removed even when its name was not in the buff or debuff list.
                it.remove();
                changed = true;
            }
        }
        if (changed) {
            fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
            fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
        }
    }

    public static void removeEffectsByTime(Fighter fighter, long combatTime) {
        boolean changed = false;
        for (ListIterator<Effect> it = fighter.effects.listIterator(); it.hasNext();) {
            Effect currEffect = it.next();
            // Talent effects and effects timed "x" never expire here. Other times are absolute and
            // must be numeric. The check is strict, so an effect is still active at the exact
            // combat time it expires.
            if (!currEffect.source.equalsIgnoreCase("talent") && !currEffect.time.equalsIgnoreCase("x") && Long.parseLong(currEffect.time) < combatTime) {
                if (currEffect.source.equalsIgnoreCase("buff")) {
                    int position = StringList.getPosition(fighter.buffs, currEffect.type, ",");
                    if (position >= 0) {
                        if (currEffect.type.equalsIgnoreCase("surge")) {
                            fighter.surge = (fighter.services.contains("potion") ? 2500 : 0) + ((!fighter.isPlayer || !game.gameMode.equalsIgnoreCase("tournament") || Tournament.getRewardStock(game, "concoction") <= 0) ? 0 : Tournament.getRewardStock(game, "concoction") / 2);
                            if (combatState.getAttacker() == fighter) {
                                combatStateChanges.sendhsu = combatState.getAttacker().surge;
                            } else {
                                combatStateChanges.sendcsu = combatState.getAttacker().surge;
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
                            if (combatState.getAttacker() == fighter) {
                                combatStateChanges.sendhsu = combatState.getAttacker().surge;
                            } else {
                                combatStateChanges.sendcsu = combatState.getAttacker().surge;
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
     * Only the first of shard, powder or net is applied, in that order. The effect is tagged
     * "talent", so removeEffectsByTime never expires it.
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

    public static void removeItemEffects(Fighter fighter) {
        ListIterator<Effect> ite = fighter.effects.listIterator();
        while (ite.hasNext()) {
            Effect currEffect = ite.next();
            if (currEffect.source != null && currEffect.source.equalsIgnoreCase("item")) ite.remove();
        }
    }

    /**
     * Clears all effects and known combos, so this must run before any buff or item effect is
     * added. A talent with a level above 0 is looked up as "name:level". Its type is split on '#'.
     * Parts naming a combo are stored with "$" and the bare talent name, and the rest become
     * talent effects.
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
                    if (currEffect.contains("combo")) {
                        fighter.knownCombos.add(currEffect + "$" + currTalent);
                    } else {
                        fighter.effects.add(Effect.stringToEffect(currEffect + ":" + "talent"));
                    }
                }
            }
            fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
            fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
        }
        // Item uses equal the truncated charge value, doubled for non-players: charge 3 gives 3 to
        // a player and 6 to the AI. Without charges, an existing non-zero use count is kept.
        float useCharges = getEffectValue(fighter, "const", "useite", "charge", 0);
        if (useCharges != 0) {
            fighter.itemUses = (Float.valueOf(useCharges)).intValue() * (!fighter.isPlayer ? 2 : 1);
            addItemEffect(fighter);
        }else if (fighter.services.contains("shard") || fighter.services.contains("powder") || fighter.services.contains("net")) {
            if (fighter.itemUses == 0) fighter.itemUses = (!fighter.isPlayer ? 2 : 1);
            addItemEffect(fighter);
        }
        // The full surge is 5000 with a potion, plus the whole concoction stock for a tournament
        // player.
        fighter.surge = 0;
        if (fighter.services.contains("potion")) fighter.surge += 5000;
        if (fighter.isPlayer && game.gameMode.equalsIgnoreCase("tournament") && Tournament.getRewardStock(game, "concoction") > 0) {
            fighter.surge += Tournament.getRewardStock(game, "concoction");
        }
    }

    /**
     * Replaces the buff only when the new duration outlasts what remains of the current one. If
     * the current buff expires at 8000 and combat time is 5000, 3000 remains: a 2000 buff is
     * ignored and a 4000 buff replaces it. The cached values are recomputed either way.
     */
    public static void addBuff(Fighter fighter, String buffType, String buffSubtype, long buffTime, long combatTime, StringBuilder log) {
        Effect currBuff = getEffect(fighter, null, buffType, "buff", 0);
        long currBuffTime = (currBuff == null) ? 0 : Long.parseLong(currBuff.time);
        if ((currBuffTime - combatTime) < buffTime) {
            if (currBuffTime > 0) removeBuff(fighter, buffType);
            // The marker effect carries source "buff" and type buffType, which is the effect
            // getEffect finds above by the subtype "buff". Its expiry is absolute combat time.
            Effect newBuff = Effect.stringToEffect(game.stats.get("effects").getString("buff") + ":" + "buff");
            newBuff.type = buffType;
            newBuff.time = "" + (buffTime + combatTime);
            addEffect(fighter, newBuff);

            String[] buffEffects = game.stats.get("effects").getString(buffSubtype).split("#");
            for (String buffEffect : buffEffects) {
                // Sub-effects take buffType as their source so removeBuff can find them by source.
                Effect newBuffEffect = Effect.stringToEffect(buffEffect + ":" + buffType);
                newBuffEffect.time = "" + (buffTime + combatTime);
                addEffect(fighter, newBuffEffect);
            }
            fighter.buffs = StringList.append(fighter.buffs, buffType, ",");
            // A surge is shown and logged under its subtype, every other buff under its type.
            String buffText = (buffType.equalsIgnoreCase("surge")) ? buffSubtype : buffType;
            if (fighter.isHost) {
                combatStateChanges.sendhbu = new StringBuilder(fighter.buffs);
                // Queued as "h:" or "c:" so the client can tell which side plays the effect.
                combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "h:" + buffText, ",");
                combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);

            } else {
                combatStateChanges.sendcbu = new StringBuilder(fighter.buffs);
                combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:" + buffText, ",");
                combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
            }
            addLogTrace(log, "b;" + PropertiesReader.getMessage(game.gameMessages, "common.added") + " " + PropertiesReader.getMessage(game.gameMessages, "common.buff") + ": " + PropertiesReader.getMessage(game.gameMessages, "common.buff." + buffText));
        }
        fighter.preCalculatedCriticalChance = getCriticalChance(fighter, 50, "const", 0);
        fighter.preCalculatedDamageReduction = getArmorReduction(fighter);
    }

    /**
     * Removes the marker, whose type matches, and every sub-effect, whose source matches. Only the
     * first match finds the name in the buff list. Later matches get position -1 and are just
     * dropped from the effects.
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
                        if (combatState.getAttacker() == fighter) {
                            combatStateChanges.sendhsu = combatState.getAttacker().surge;
                        } else {
                            combatStateChanges.sendcsu = combatState.getAttacker().surge;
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


}
