package com.galdetro.slavepits.game;

import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;

public class CombatEngine {
    public static SlavePitsGame game;

    // Current state of the combat.
    public static CombatState combatState;

    // Values of the combat state that were changed and are to be sent on.
    public static CombatState combatStateChanges;

    /**
     * This method handles the addition of surge. Non-default surges are added as a buff whose time depends on
     * the surge type.
     *
     * @param fighter    The fighter gaining surge.
     * @param surgeType  The type of surge; "default" restores stamina and balance.
     * @param combatTime The current combat time.
     */
    public static void applySurge(Fighter fighter, String surgeType, long combatTime) {
        StringBuilder log = fighter.isHost ? combatState.hostLog : combatState.clientLog;
        if (surgeType.equalsIgnoreCase("default")) {
            // The default surge restores some stamina and balance
            fighter.stamina += 5000;
            // The change record takes the whole accumulated highlight list, not just this entry.
            combatState.highlights = StringList.append(combatState.highlights, fighter.isHost ? "h:stamin:1" : "c:stamin:1", ",");
            combatStateChanges.highlights = combatState.highlights;
            // Clamping comes after the +5000 and before the value is recorded, so the value sent
            // on never exceeds maxStamina.
            if (fighter.stamina > fighter.maxStamina) fighter.stamina = fighter.maxStamina;
            if (fighter.isHost) combatStateChanges.sendhst = fighter.stamina; else combatStateChanges.sendcst = fighter.stamina;

            fighter.balance += 5000;
            combatState.highlights = StringList.append(combatState.highlights, fighter.isHost ? "h:balanc:1" : "c:balanc:1", ",");
            combatStateChanges.highlights = combatState.highlights;
            // Same order as stamina: clamp first, then record the capped balance.
            if (fighter.balance > fighter.maxBalance) fighter.balance = fighter.maxBalance;
            if (fighter.isHost) combatStateChanges.sendhba = fighter.balance; else combatStateChanges.sendcba = fighter.balance;

            // Surge is reset here, not added to: 2500 with the potion service, plus half the
            // concoction stock for a player in tournament mode. For example, potion and a stock of
            // 7 give 2500 + 3 = 2503 under integer division.
            fighter.surge = (fighter.services.contains("potion") ? 2500 : 0)
                    + (fighter.isPlayer && game.gameMode.equalsIgnoreCase("tournament") && Tournament.getRewardStock(game, "concoction") > 0 ? Tournament.getRewardStock(game, "concoction") / 2 : 0);
            combatState.highlights = StringList.append(combatState.highlights, fighter.isHost ? "h:surge:-1" : "c:surge:-1", ",");
            combatStateChanges.highlights = combatState.highlights;
        } else {
            Effect surgeProperties = getEffect(fighter, null, "suract", surgeType, 0);
            // The buff length comes from the effect's time text. A non-numeric value throws
            // NumberFormatException before surge or surge type is updated.
            addBuff(fighter, "surge", surgeType, Long.parseLong(surgeProperties.time), combatTime, log);
            fighter.surge = 9999;
        }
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
        // Both branches log the same "added surge" line to the fighter's own side log.
        addLogTrace(log, "b;" + PropertiesReader.getMessage(game.gameMessages, "common.added") + " " + PropertiesReader.getMessage(game.gameMessages, "common.surge"));
    }

    /**
     * This method picks one of three directions from a random number.
     *
     * @param rand The random number, from 0 to 999.
     * @return The derived direction, as a String.
     */
    public static String getVulnerableDirection(int rand) {
        // 0–332 gives middle and 333–665 gives right (333 values each), while 666–999 gives left
        // (334 values). Negative input falls to middle and 1000 or more falls to left.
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
        // Any event not handled below, including a use-hit with none of the listed services, keeps
        // this default.
        String retString = "dodnorm";
        if (combatEvent.startsWith("hit")) {
            if (combatState.isUse) {
                // When the attacker has several services, powder takes precedence over shard, then
                // net.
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
                // This runs after the tier substitution, so "-tier" on a non-iron weapon becomes
                // "nor" and then "cri". An iron weapon's "met" stays unchanged on a critical.
                // Every "nor" in the name is replaced.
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
            // An off-hand item's parry sound overrides the main weapon's.
            if (combatState.getDefender().offHand != null) {
                retString = stats("weapons").getJSONObject(combatState.getDefender().offHand.id).getString("soundParry");
            }
            if (retString.contains("-tier")) {
                // The tier check still reads the main weapon, even when the sound came from the
                // off-hand.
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
        return game.stats.get(statsSet);
    }

    // Combines a random number with a seed, keeping the result below 1000.
    private static int derivedRandomNumber(int baseRand, int turnCount) {
        // For example, (998 + 5) % 1000 = 3. A negative sum gives a negative result.
        return (baseRand + turnCount) % 1000;
    }
}
