package com.galdetro.slavepits.game;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;
import java.util.ListIterator;

/**
 * All fields are static, so every call reads and writes the same single combat state.
 */
public class CombatEngine
{
    public static SlavePitsGame game;
    public static CombatState combatState;
    public static CombatState combatStateChanges;

    /**
     * Runs the attacker's (server's) triggered effects, then the defender's (client's), each
     * against its own rewrite of the timing string. A seed of 0 fires every matching effect
     * whatever its chance. Effects are queued as "verb;name:subtype:time" strings and applied only
     * after each fighter's loop ends.
     */
    public static void checkEventPhaseEffects(Fighter server, Fighter client, String timing, int seed, long currentTime, StringBuilder serverLog, StringBuilder clientLog)
    {
        // Attacker side: damage counts as a hit, dodge and parry trigger nothing
        String originalTiming = timing;
        // The attacker's on-hit effects also fire on damage, and its dodge or parry effects never
        // fire on the attacker side.
        timing = timing.replace("event:dam", "event:hit");
        timing = timing.replace("event:dod", "event:nul");
        timing = timing.replace("event:par", "event:nul");

        ArrayList<String> buffs = new ArrayList<String>();
        StringBuilder serverBuffs = new StringBuilder();

        Effect currEffect;
        ListIterator<Effect> ite = server.effects.listIterator();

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

                // With a nonzero seed an effect fires only when its chance is positive and the
                // seed is below it. For example, chance 30 fires for seeds 1 to 29 and not for 30
                // or more.
                if ((seed != 0) && ((chance <= 0) || (seed >= chance)))
                {
                    continue;
                }

                if (currEffect.type.equalsIgnoreCase("cure"))
                {
                    if (currEffect.subtype.equalsIgnoreCase("debuff"))
                    {
                        buffs.add("remdebuff;*");

                        if (server.debuffs.length() > 0)
                        {
                            addLogTrace(serverLog, "b;" + PropertiesReader.getMessage(game.gameMessages, "common.removed") + " " + PropertiesReader.getMessage(game.gameMessages, "common.debuff"));
                            
                            // clientExceptionalEvent is overwritten by each matching branch, so
                            // within one call the last effect processed decides its value.
                            if(server == combatState.clientFighter)
                            {
                               combatState.clientExceptionalEvent = "stoicstance";
                            }
                        }
                    }
                }
                else if (currEffect.type.equalsIgnoreCase("interr"))
                {
                    if (currEffect.subtype.equalsIgnoreCase("buff"))
                    {
                        buffs.add("rembuff;*");

                        if ((client.buffs.length() > 0) && ((client.buffs.length() > 1) || (!client.buffs.toString().contains("surge"))))
                        {
                            addLogTrace(clientLog, "r;" + PropertiesReader.getMessage(game.gameMessages, "common.removed") + " " + PropertiesReader.getMessage(game.gameMessages, "common.buff"));
                            
                            // Set when the attacker's interrupt lands on the host fighter, even
                            // though the flag is named for the client.
                            if(client == combatState.hostFighter)
                            {
                               combatState.clientExceptionalEvent = "safedisengage";
                            }
                        }
                    }
                }
                else if (currEffect.type.equalsIgnoreCase("buff"))
                {
                    // The buff name is the subtype without its last character, e.g. "frenzy2"
                    // gives "frenzy". An empty subtype makes substring throw.
                    String buff = currEffect.subtype.substring(0, currEffect.subtype.length() - 1);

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
                            // The apply loop reads only the first three fields, so the trailing
                            // "1.0" never reaches addBuff.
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
                        // Builds a debuff effect from the weapon's "debuff" stat. The JSON lookups
                        // throw if the weapon id or that key is absent.
                        Effect weapDebuff = Effect.stringToEffect("const;" + game.stats.get("weapons").getJSONObject(server.weapon.id).getString("debuff") + ":debuff");
                        String debuff = weapDebuff.subtype.substring(0, weapDebuff.subtype.length() - 1);
                        buffs.add("adddebuff;" + debuff + ":" + weapDebuff.subtype + ":" + weapDebuff.time);
                    }
                }
            }
        }

        // Looked up on the state's attacker with its own derived roll (offset 113, divided by 10),
        // not with the seed. It is granted at most once per pass, on the first debuff applied, and
        // then cleared.
        Effect opportunisticClient = getEffect(combatState.getAttacker(), "event:debuff", "buff", "", derivedRandomNumber(combatState.randomNumber, 113) / 10);
        
        String buffInfo[];
        for (String currBuff : buffs)
        {
            if (currBuff.startsWith("addbuff"))
            {
                // Buff times must parse as whole numbers here, while debuff times below may carry
                // a fraction.
                buffInfo = currBuff.split(";")[1].split(":");
                addBuff(server, buffInfo[0], buffInfo[1], Long.parseLong(buffInfo[2]), currentTime, serverLog);
                // Names are joined with no separator, so the defender's interrupt below matches
                // them by substring to spare buffs the attacker gained in this same event.
                serverBuffs.append(buffInfo[0]);
            }
            else if (currBuff.startsWith("rembuff"))
            {
                // Only these five buffs are stripped. A surge is never removed, which is why the
                // removal message above is skipped when the buff string holds only a surge.
                removeBuff(client, "adrena");
                removeBuff(client, "charge");
                removeBuff(client, "frenzy");
                removeBuff(client, "rage");
                removeBuff(client, "ready");
            }
            else if (currBuff.startsWith("adddebuff"))
            {
                buffInfo = currBuff.split(";")[1].split(":");
                // Parsed as float so the event modifier can scale it. A modifier of 0 means none.
                // For example, time 3000 with modifier 1.5 gives 4500, and the cast to long
                // truncates fractions.
                float debuffTime = Float.parseFloat(buffInfo[2]);
                float eventDebuffModifier = getEffectValue(server, null, "time", "debuff", seed);
                if(eventDebuffModifier != 0)
                {
                    debuffTime *= eventDebuffModifier;
                }
                
                addDebuff(client, buffInfo[0], buffInfo[1], (long) debuffTime, currentTime, clientLog, false);
                if(opportunisticClient != null)
                {
                    addBuff(server, opportunisticClient.subtype.substring(0, opportunisticClient.subtype.length() - 1), opportunisticClient.subtype, new Long(opportunisticClient.time), currentTime, serverLog);
                    opportunisticClient = null;
                }
            }
            else if (currBuff.startsWith("remdebuff"))
            {
                // A cure removes only these four debuffs.
                removeDebuff(server, "bleed");
                removeDebuff(server, "exhaus");
                removeDebuff(server, "stun");
                removeDebuff(server, "weaken");
            }
        }

        // Defender side: the phase is seen as defending and attack-only events trigger nothing
        buffs.clear();
        // Restarts from the untouched timing, because the attacker rewrite has already turned
        // dodge and parry into "event:nul", and the defender must still see them.
        timing = originalTiming;
        // The defender sees the same event from the other side: a hit counts as damage taken, and
        // attack, riposte, chain and use events are the attacker's alone.
        timing = timing.replace("phase:attack", "phase:defend");
        timing = timing.replace("event:hit", "event:dam");
        timing = timing.replace("event:att", "event:nul");
        timing = timing.replace("event:ris", "event:nul");
        timing = timing.replace("event:cha", "event:nul");
        timing = timing.replace("event:use", "event:nul");
        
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

                        // "overtire" is flagged only for a weaken from the client while the host
                        // attacks, and only when the effect's chance starts with "asra".
                        if((server == combatState.hostFighter) && (currEffect.chance.startsWith("asra")))
                        {
                            combatState.clientExceptionalEvent = "overtire";
                        }                     
                    }
                }
            }
        }
                        
        // Same one-shot lookup for the defender, with a different offset (461) so the two rolls
        // differ.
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
                // A buff is removed only if the attacker did not just gain it in this event.
                // Matching is by substring of the collected names.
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
                float debuffTime = Float.parseFloat(buffInfo[2]);
                float eventDebuffModifier = getEffectValue(client, null, "time", "debuff", seed);
                if(eventDebuffModifier != 0)
                {
                    debuffTime *= eventDebuffModifier;
                }
                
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
     * Dispatches one combat event on the current stage. Surge bypasses the stage machine and
     * records its own last event. An empty stage only rolls the vulnerable direction, and any
     * stage not listed yields "". In every non-surge case lastCombatEvent ends up as the returned
     * string.
     */
    public static String applyCombatEvent(String type, String option, int deviation, Fighter actor, Fighter target, long currentTime)
    {
        String eventResult = "";
        
        System.out.println("CombatEngine.applyCombatEvent state " + combatState.stage + " type " + type + " option " + option + " ishost " + actor.isPlayer);
        if(type.equalsIgnoreCase("surge"))
        {
            return runSurgeStage(type, option, deviation, actor, target, currentTime);
        }
        
        // The boss special is reset before every non-surge event, so it lasts only for the event
        // that sets it.
        if(combatState.clientFighter.name.contains("boss1"))
        {
           combatState.clientBossSpecial = "";
        }
        
        if(combatState.stage.equalsIgnoreCase(""))
        {
            combatState.vulnerableDirection = getVulnerableDirection(derivedRandomNumber(combatState.randomNumber, 827));
            // Every change to combatState is mirrored into combatStateChanges, which collects only
            // what this event altered.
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
        combatState.lastCombatEvent = eventResult;
        combatStateChanges.lastCombatEvent = eventResult;
        return eventResult;
    }
    
    /**
     * The result names the actor's role by reference comparison with the state's attacker.
     * Anything else, including an actor that is neither fighter, reports "defender".
     */
    public static String runSurgeStage(String type, String option, int deviation, Fighter actor, Fighter target, long currentTime)
    {
        applySurge(actor, option, currentTime);
        combatState.lastCombatEvent = "surge";
        combatStateChanges.lastCombatEvent = "surge";
        return "surge:" + (combatState.getAttacker() == actor ? "attacker" : "defender");
    }
}
