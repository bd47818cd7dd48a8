/*
 * Drives one computer-controlled fighter during combat. The constructor derives reaction chance,
 * window and time from the timing tables, the reputation phase, the difficulty and story or
 * tournament bonuses. It also splits the fighter's behavior string into defend, attack and item
 * preferences. takeDecision is called with the available time windows and sets action, option,
 * actionTime and deviation for the current combat stage. act is then called every frame to count
 * actionTime down, report when to act, or switch to a surge. The helpers read colon-separated
 * condition strings against both fighters' stats.
 */
package com.galdetro.slavepits.game;

import com.badlogic.gdx.math.MathUtils;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.screen.CombatScreen;
import com.galdetro.slavepits.util.Logger;
import com.galdetro.slavepits.util.StringList;

import java.util.ArrayList;

/**
 * Decision state is shared between takeDecision, reset and act: the current and previous action
 * and option, the countdown and the item cooldown.
 */
public class AI {
  public SlavePitsGame game;
  public Fighter pc;
  public Fighter npc;
  /**
   * Percent-like base chance, click-window width and reaction time, fixed by the constructor;
   * takeDecision only adjusts local copies.
   */
  public int reactionChance = 0;
  public int reactionWindow = 0;
  public int reactionTime = 0;
  public String previousAction = "idle";
  public String previousOption = "left";
  public String action = "idle";
  public String option = "left";
  /**
   * Timing error for the chosen click: a multiple of 10 from 0 to 50, and 0 for items and surges.
   */
  public long deviation = 0;
  /**
   * Counted down in act by delta*1000, so it is in milliseconds when delta is in seconds.
   */
  public long actionTime = 0;
  /**
   * These defaults are replaced by the three '#'-separated parts of npc.behavior in the full
   * constructor.
   */
  public String defendPreference = "dodge:50";
  public String attackPreference = "attack:stamin:own:35";
  public String itemPreference = "life:own:less:50";
  /**
   * Item cooldown: items are considered only at 0 or below, it is set to 4 after an item use, and
   * it drops by one per decision that schedules a positive actionTime.
   */
  public int itemInterval = 0;
  /**
   * Platform input latency, added to reactionTime when the success threshold is scaled.
   */
  public float inputDelay = 0;
  
  
  /**
   * Leaves every field at its declared default, with no game or fighters attached.
   */
  public AI() {
  }

  public AI(SlavePitsGame game, Fighter npc, Fighter pc, int currentReputation, String difficulty) {
    this.game = game;
    this.npc = npc;
    this.pc = pc;
    // init stats
    inputDelay = ((JSONObject) this.game.stats.get("timings").get("platform")).getFloat(this.game.input);
    reactionChance = Integer.parseInt(((JSONObject) this.game.stats.get("timings").get("ai")).getString("baseReactionChance"));
    reactionWindow = Integer.parseInt(((JSONObject) this.game.stats.get("timings").get("ai")).getString("baseReactionWindow"));
    reactionTime = Integer.parseInt(((JSONObject) this.game.stats.get("timings").get("ai")).getString("baseReactionTime"));
    int aiModifierChance = 0;
    int aiModifierWindow = 0;
    int aiModifierTime = 0;
    String aiModifier = "pits";
    // The highest band is checked first. Reputation above the caravan maximum gives coliseum,
    // above the pits maximum gives caravan, and anything else stays pits.
    if (currentReputation > Integer.parseInt(((JSONObject) ((JSONObject) this.game.stats.get("phases").get("limits")).get("caravan")).getString("maxReputation"))) {
      aiModifier = "coliseum";
    } else if (currentReputation > Integer.parseInt(((JSONObject) ((JSONObject) this.game.stats.get("phases").get("limits")).get("pits")).getString("maxReputation"))) {
      aiModifier = "caravan";
    }
    // The phase entry is a colon-separated string whose fields 0, 1 and 3 are read. Example: base
    // 60/40/500 with "10:5:0:100" gives chance 70, window 35, time 400.
    aiModifier = ((JSONObject) ((JSONObject) game.stats.get("timings").get("ai")).get("phaseThreshold")).getString(aiModifier);
    aiModifierChance = Integer.parseInt(aiModifier.split(":")[0]);
    aiModifierWindow = Integer.parseInt(aiModifier.split(":")[1]);
    aiModifierTime = Integer.parseInt(aiModifier.split(":")[3]);
    reactionChance = reactionChance + aiModifierChance;
    reactionWindow = reactionWindow - aiModifierWindow;
    reactionTime = reactionTime - aiModifierTime;
    // raw difficulty
    aiModifier = ((JSONObject) ((JSONObject) this.game.stats.get("timings").get("ai")).get("difficultyThreshold")).getString(difficulty);
    aiModifierChance = Integer.parseInt(aiModifier.split(":")[0]);
    aiModifierWindow = Integer.parseInt(aiModifier.split(":")[1]);
    aiModifierTime = Integer.parseInt(aiModifier.split(":")[3]);
    reactionChance = reactionChance + aiModifierChance;
    reactionWindow = reactionWindow - aiModifierWindow;
    reactionTime = reactionTime - aiModifierTime;
    // story and tournament bonuses
    if (this.game.gameMode.equalsIgnoreCase("story") || this.game.gameMode.equalsIgnoreCase("tournament")) {
      StringBuilder currRewards = StringList.create(this.game.saveGame.get("rewards"), ";");
      // The 10% cut is applied at most once, even if both boss info and the info service apply.
      // Integer math makes 75 become 67.
      if ((npc.name.contains("boss1") && StringList.indexOf(currRewards, "fambo1", 0, ";") > 0) 
      || (npc.name.contains("boss2") && StringList.indexOf(currRewards, "fambo2", 0, ";") > 0) 
      || (npc.name.contains("boss3") && StringList.indexOf(currRewards, "fambo3", 0, ";") > 0) 
      || Tournament.getRewardStock(this.game, "infbos") > 0) {
        reactionChance = reactionChance * 9 / 10;
      } else if (pc.services.contains("info")) {
        reactionChance = reactionChance * 9 / 10;
      }
      // Each story loss lowers chance by 5 and widens the window by 5, with a floor of 50 on
      // chance and a ceiling of 50 on window. Example: 3 losses turn 80/40 into 65/50.
      if (this.game.gameMode.equalsIgnoreCase("story") && Integer.parseInt(this.game.saveGame.get("lost")) > 0) {
        reactionChance = reactionChance - (Integer.parseInt(this.game.saveGame.get("lost")) * 5);
        reactionWindow = reactionWindow + (Integer.parseInt(this.game.saveGame.get("lost")) * 5);
        if (reactionChance < 50) reactionChance = 50;
        if (reactionWindow > 50) reactionWindow = 50;
      }
      // boss exclusives
      if (npc.name.contains("boss2")) {
        // boss2 must schedule six actions before its first item use becomes possible.
        itemInterval = 6;
      }
    }
    // set behavior
    defendPreference = npc.behavior.split("#")[0];
    attackPreference = npc.behavior.split("#")[1];
    itemPreference = npc.behavior.split("#")[2];
    Logger.write(Logger.DEBUG,"AI.initialize: reactionChance "+reactionChance
            +", reactionWindow "+reactionWindow
            +", reactionTime "+reactionTime
            +", defendPreference "+defendPreference
            +", attackPreference "+attackPreference+", itemPreference "+itemPreference);
  }
  
  /**
   * The list is expected to hold the attack or parry window at index 0 and the dodge window at
   * index 1. It is shortened in place, so the caller sees the reduced values.
   */
  public void takeDecision(ArrayList<Long> availableTime) {
    // adjust available time
    for (int i = 0; i < availableTime.size(); i++) {
      // Each window loses PHASE_TIME. This is added back to a scheduled actionTime at the end.
      availableTime.set(i, availableTime.get(i) - (long)CombatScreen.PHASE_TIME);
    }
    // calculate auxiliary chance modifiers
    int currReactionChance = reactionChance;
    int currReactionWindow = reactionWindow;
    int currReactionTime = reactionTime;
    // A stun lowers chance and widens the window for this decision only; the stored fields stay
    // unchanged.
    int stunned = Float.valueOf((float)CombatEngine.getEffectValue(npc, null, "stun", "stun", 0)).intValue();
    if (stunned > 0) {
      currReactionChance = currReactionChance - stunned;
      currReactionWindow = currReactionWindow + stunned;
    }
    // reset the decision state
    previousAction = action;
    previousOption = option;
    action = "idle";
    actionTime = 0;
    long chosenAvailableTime = 0;
    
    // Only three situations produce an action: npc attacking at start, npc attacking at chain or
    // risposte, and npc defending at attack. Any other stage leaves idle with actionTime 0.
    if (CombatEngine.combatState.getAttacker() == npc && CombatEngine.combatState.stage.equalsIgnoreCase("start")) {
      chosenAvailableTime = availableTime.get(0);
      // check if using item
        if (npc.itemUses > 0 && checkItemUsage()) {
          action = "use";
          option = "right";
          actionTime = availableTime.get(0) / 2;
          deviation = 0;
          itemInterval = 4;
        // start attack
        } else {
            // The window argument is the window rounded down to tens and clamped to 0..50. For
            // example, 37 gives 30, 70 gives 50, and a negative window gives 0.
            if (CombatEngine.canPayActionCost("attack", "middle", MathUtils.clamp(currReactionWindow / 10, 0, 5) * 10, npc, pc, CombatEngine.combatState.randomNumber) 
                    && checkAttack("start")) {
              action = "attack";
              option = getAttackDirection();
              int rolledChance = MathUtils.random(99);
              // The threshold is chance times (window/(reactionTime+delay))^1.5. With chance 60
              // and time plus delay 400, a window of 400 gives 60, a window of 1000 gives about
              // 237, and a window of 100 gives 7.
              int thresholdChance = Float.valueOf((float) currReactionChance * Double.valueOf(
                      Math.pow(Math.sqrt(Float.valueOf((float) availableTime.get(0)) / (currReactionTime + inputDelay)), 3)).floatValue()).intValue();
              // Add log trace
              CombatEngine.addLogTrace((npc == CombatEngine.combatState.hostFighter?CombatEngine.combatState.hostLog:CombatEngine.combatState.clientLog), 
                      "l;Reaction chance: " + thresholdChance + ", Pressure: " + String.format("%.2f", CombatEngine.combatState.timePressure));
              // clicking init
              if (rolledChance > 0 && rolledChance <= thresholdChance) {
                rolledChance = 50 + Float.valueOf((float)currReactionWindow * ((float)rolledChance / thresholdChance)).intValue();
              // else no action
              } else {
                // After a failed roll, actionTime is still computed from the raw roll. The action
                // stays idle, so act never fires it, but a nonzero roll still counts down
                // itemInterval.
                action = "idle";
                option = "xxx";
              }
              // decide in which sector of the time to click
              actionTime = availableTime.get(0) * rolledChance / 100;
              // add time deviation initial reaction time
              deviation = (int)(Math.abs((actionTime - (availableTime.get(0)/2.0f)) / (availableTime.get(0)/2.0f)) * 55f) / 10 * 10;
              if (deviation > 50) deviation = 50;
            }
        }
    // chain and answer reaction
    } else if (CombatEngine.combatState.getAttacker() == npc && 
            (CombatEngine.combatState.stage.equalsIgnoreCase("chain") || CombatEngine.combatState.stage.equalsIgnoreCase("risposte"))) {
      // This branch mirrors the start branch, but it first checks eligibility and passes the
      // actual stage to checkAttack.
      chosenAvailableTime = availableTime.get(0);
        // eligibility
        if ((npc.talents.get("10") == null || npc.debuffs.length() <= 0
                || !CombatEngine.combatState.stage.equalsIgnoreCase("risposte")
                || !npc.debuffs.toString().contains("stun")
                    && !(npc.debuffs.toString().contains("exhaus") && npc.stamina < 5000)
                    && !(npc.debuffs.toString().contains("bleed") && npc.life < 5000)
              ) && (npc.talents.get("18") == null || pc.buffs.length() <= 0
                    || pc.buffs.toString().split(",").length <= 1 && pc.buffs.toString().contains("surge")
                    || !CombatEngine.combatState.stage.equalsIgnoreCase("chain"))) {
          // check if using item
            if (npc.itemUses > 0 && checkItemUsage()) {
              action = "use";
              option = "right";
              actionTime = availableTime.get(0) / 2;
              deviation = 0;
              itemInterval = 4;
            // chain com or response action
            } else {
                if (CombatEngine.canPayActionCost("attack", "middle", MathUtils.clamp(currReactionWindow / 10, 0, 5) * 10, npc, pc, CombatEngine.combatState.randomNumber) 
                        && checkAttack(CombatEngine.combatState.stage)) {
                  action = "attack";
                  option = getAttackDirection();
                  int rolledChance = MathUtils.random(99);
                  int thresholdChance = Float.valueOf((float) currReactionChance * Double.valueOf(
                          Math.pow(Math.sqrt(Float.valueOf((float) availableTime.get(0)) / (currReactionTime + inputDelay)), 3)).floatValue()).intValue();
                  // Add log trace
                  CombatEngine.addLogTrace((npc == CombatEngine.combatState.hostFighter?CombatEngine.combatState.hostLog:CombatEngine.combatState.clientLog), 
                          "l;Reaction chance: " + thresholdChance + ", Pressure: " + String.format("%.2f", CombatEngine.combatState.timePressure));
                  // clicking init
                  if (rolledChance > 0 && rolledChance <= thresholdChance) {
                    rolledChance = 50 + Float.valueOf((float)currReactionWindow * ((float)rolledChance / thresholdChance)).intValue();
                  // else no action
                  } else {
                    action = "idle";
                    option = "xxx";
                  }
                  // decide in which sector of the time to click
                  actionTime = availableTime.get(0) * rolledChance / 100;
                  // add time deviation initial reaction time
                  deviation = (int)(Math.abs((actionTime - (availableTime.get(0)/2.0f)) / (availableTime.get(0)/2.0f)) * 55f) / 10 * 10;
                  if (deviation > 50) deviation = 50;
                }
          }
        }
    // defense
    } else if (CombatEngine.combatState.getDefender() == npc && CombatEngine.combatState.stage.equalsIgnoreCase("attack")) {
      chosenAvailableTime = availableTime.get(0);
      int betterTime = -1;
      // A parry mirrors the side: a left attack gets a right parry, and middle stays middle. A
      // dodge keeps the attack side, and middle becomes right.
      String parryOption = CombatEngine.combatState.direction.equalsIgnoreCase("middle")?"middle":(CombatEngine.combatState.direction.equalsIgnoreCase("left")?"right":"left");
      String dodgeOption = CombatEngine.combatState.direction.equalsIgnoreCase("middle")?"right":(CombatEngine.combatState.direction.equalsIgnoreCase("left")?"left":"right");
      // If both parry and dodge are affordable, checkDefense chooses between them. If only one is
      // affordable, it is taken. If neither is, betterTime stays -1 and npc stays idle.
      if (CombatEngine.canPayActionCost("parry", parryOption, MathUtils.clamp(currReactionWindow / 10, 0, 5) * 10, npc, pc, CombatEngine.combatState.randomNumber)) {
        if (CombatEngine.canPayActionCost("dodge", dodgeOption, MathUtils.clamp(currReactionWindow / 10, 0, 5) * 10, npc, pc, CombatEngine.combatState.randomNumber)) {
          // availableTime.get(1) is read only here and in the dodge path, so a one-entry list
          // works as long as dodge is unaffordable.
          betterTime = checkDefense(availableTime.get(0), availableTime.get(1)).equalsIgnoreCase("parry")?0:1; 
        } else {
          betterTime = 0;
        }
      } else if (CombatEngine.canPayActionCost("dodge", dodgeOption, MathUtils.clamp(currReactionWindow / 10, 0, 5) * 10, npc, pc, CombatEngine.combatState.randomNumber)) {
        betterTime = 1;
      }
      if (betterTime >= 0) {
        chosenAvailableTime = availableTime.get(betterTime);
        if (betterTime == 0) {
          action = "parry";
          option = parryOption;
        } else {
          action = "dodge";
          option = dodgeOption;
        }
        int rolledChance = MathUtils.random(99);
        // The threshold uses the chosen defense's own window, so a longer dodge window raises the
        // dodge success chance.
        int thresholdChance = Float.valueOf((float) currReactionChance * Double.valueOf(Math.pow(
                Math.sqrt(Float.valueOf((float) availableTime.get(betterTime)) / (currReactionTime + inputDelay)), 3)).floatValue()).intValue();
        // Add log trace
        CombatEngine.addLogTrace((npc == CombatEngine.combatState.hostFighter?CombatEngine.combatState.hostLog:CombatEngine.combatState.clientLog), 
                "l;Reaction chance: " + thresholdChance + ", Pressure: " + String.format("%.2f", CombatEngine.combatState.timePressure));
        // clicking init
        if (rolledChance > 0 && rolledChance <= thresholdChance) {
          rolledChance = 50 + Float.valueOf((float)currReactionWindow * ((float)rolledChance / thresholdChance)).intValue();
        // else no action
        } else {
          action = "idle";
          option = "xxx";
        }
        // decide in which sector of the time to click
        actionTime = availableTime.get(betterTime) * rolledChance / 100;
        // add time deviation initial reaction time
        deviation = (int)(Math.abs((actionTime - (availableTime.get(betterTime)/2.0f)) / (availableTime.get(betterTime)/2.0f)) * 55f) / 10 * 10;
        if (deviation > 50) deviation = 50;
      }
    }
    // actionTime was measured on the shortened window, so PHASE_TIME is restored. The cooldown
    // ticks for items, successful clicks and failed rolls above 0 alike.
    if (actionTime > 0) {
      actionTime = actionTime + (long)CombatScreen.PHASE_TIME;
      itemInterval--;
    }
    Logger.write(Logger.DEBUG,"AI.takeDecision "+" name "+(npc.name)+", action "+action+", actionTime "+actionTime+", chosenAvailableTime "+chosenAvailableTime+", option "+option+", deviation "+deviation
            +", stage "+CombatEngine.combatState.stage+", attacker "+(CombatEngine.combatState.getAttacker() == npc));
  }

  /**
   * Clears the pending action without scheduling another one. option stays as it was.
   */
  public void reset() {
    previousAction = action;
    previousOption = option;
    action = "idle";
    actionTime = 0;
  }

  /**
   * act keeps returning true every frame while a non-idle action has run out of time, until
   * takeDecision or reset changes it.
   */
  public boolean act(float delta) { // returns if should act this animation frame, should be called once every frame
    actionTime = actionTime - Float.valueOf((delta * 1000)).longValue();
    // Once the surge meter drops below full, the action that the surge interrupted is restored.
    if (action.equalsIgnoreCase("surge") && npc.surge < 10000) {
      action = previousAction;
      option = previousOption;
    }
    if (!action.equalsIgnoreCase("idle") && actionTime <= 0) {
      return true;
    } else {
      // While waiting or idle, a full surge meter can interrupt at any frame. It fires at once
      // with deviation 0 and remembers the interrupted action.
      if (!action.equalsIgnoreCase("surge")) {
        String surgeOption = checkSurge();
        if (!surgeOption.equalsIgnoreCase("")) {
          previousAction = action;
          previousOption = option;
          action = "surge";
          option = surgeOption;
          deviation = 0;
          return true;
        }
      }
      return false;
    }
  }

  /**
   * Returns a direction for the next combo step, or "" when there is no candidate. The candidate
   * is followed when MathUtils.random(100), which is 0..100 inclusive, is at most 70, so 71
   * chances in 101.
   */
  private String possibleCombo() {
    String comboMovement = CombatEngine.nextComboMovementCandidate(npc);
    if (!comboMovement.equalsIgnoreCase("") && MathUtils.random(100) <= 70) { // randomness enabled
      // Characters 2-3 of the movement code select the direction rule. Codes the checks below
      // don't name fall through to "left".
      String aComboDirection = comboMovement.substring(2, 4);
      if (aComboDirection.equalsIgnoreCase("xx")) {
        // One third middle. Otherwise a half-and-half split, so right and left each get one third.
        if (MathUtils.random(2) == 0) {
          return "middle";
        } else if (MathUtils.random(1) == 0) {
          return "right";
        } else {
          return "left";
        }
      } else if (aComboDirection.equalsIgnoreCase("sx")) {
        if (MathUtils.random(1) == 0) {
          return "right";
        } else {
          return "left";
        }
      } else if (aComboDirection.equalsIgnoreCase("so")) { // followup has opposite of lastmove
        // Characters 2-3 of the last '-'-separated entry of comboStage give the previous side.
        // Only "le" counts as left; anything else is treated as right.
        String previousDirection = npc.comboStage.split("-")[npc.comboStage.split("-").length - 1].substring(2, 4);
        if (previousDirection.equalsIgnoreCase("le")) {
          return "right";
        } else {
          return "left";
        }
      } else if (aComboDirection.equalsIgnoreCase("ss")) { // followup has same of lastmove
        String previousDirection = npc.comboStage.split("-")[npc.comboStage.split("-").length - 1].substring(2, 4);
        if (previousDirection.equalsIgnoreCase("le")) {
          return "left";
        } else {
          return "right";
        }
      } else if (aComboDirection.equalsIgnoreCase("mi")) {
        return "middle";
      } else if (aComboDirection.equalsIgnoreCase("ri")) {
        return "right";
      } else {
        return "left";
      }
    } else {
      return "";
    }
  }

  private String getAttackDirection() {
    // possibleCombo rolls independently of the call made in checkAttack, so an attack approved by
    // a combo may still get a non-combo direction here.
    String comboMovement = possibleCombo();
    if (!comboMovement.equalsIgnoreCase("")) return comboMovement;
    // Uses the stored reactionChance, not the stun-adjusted copy. Example: chance 70 with both
    // talents gives 35+20+20=75, so 75 of the 100 rolls aim at the vulnerable side.
    if (MathUtils.random(99) < (reactionChance / 2) + (npc.talents.get("26")!=null?20:0) + (npc.talents.get("25")!=null?20:0)) { // aim vulnerable part
      return CombatEngine.combatState.vulnerableDirection;
    }
    // rest of the cases
    if (MathUtils.random(2) == 0) {
      return "middle";
    } else if (MathUtils.random(1) == 0) {
      return "right";
    } else {
      return "left";
    }
  }

  /**
   * The preferred kind wins with chance percent times min(its window / the other window, 1).
   * Example: "parry:60" with parry 300 and dodge 600 gives a threshold of 30, so 31 of the 101
   * values of MathUtils.random(100).
   */
  private String checkDefense(Long parryTime, Long dodgeTime) {
    if (defendPreference.split(":")[0].equalsIgnoreCase("parry")) {
      if (MathUtils.random(100) <= Integer.parseInt(defendPreference.split(":")[1]) * 
              Math.min((float)parryTime / (float)dodgeTime, 1.0f)) {
        return "parry";
      } else {
        return "dodge";
      }
    } else if (MathUtils.random(100) <= Integer.parseInt(defendPreference.split(":")[1]) * 
            Math.min((float)dodgeTime / (float)parryTime, 1.0f)) {
      return "dodge";
    } else {
      return "parry";
    }
  }

  private boolean checkItemUsage() {
    // Requires the cooldown to be over and an owned shard, powder or net whose debuff pc doesn't
    // already have. Then any one ';'-separated item condition is enough.
    if (itemInterval <= 0 && (npc.services.contains("shard") && !pc.debuffs.toString().contains("bleed")
                        || npc.services.contains("powder") && !pc.debuffs.toString().contains("stun")
                        || npc.services.contains("net") && !pc.debuffs.toString().contains("exhaus"))) {
      for (String currCondition : itemPreference.split(";")) {
        if (checkValue(currCondition)) return true;
      }
    }
    return false;
  }

  private boolean checkAttack(String phase) {
    // An available combo alone approves the attack, skipping the preference conditions.
    String comboMovement = possibleCombo();
    if (!comboMovement.equalsIgnoreCase("")) return true;
    // Only the first risposte or chain condition is tested. If it fails, control falls through to
    // the general "attack" conditions below.
    if (phase.equalsIgnoreCase("risposte") && attackPreference.contains("rispos:")) { // check risposte
      String condition = "";
      for (String currCondition : attackPreference.split(";")) {
        if (currCondition.startsWith("rispos")) {
          condition = currCondition;
          break;
        }
      }
      if (checkValue(condition)) return true;
    } else if (phase.equalsIgnoreCase("chain") && attackPreference.contains("chain:")) { // check chain
      String condition = "";
      for (String currCondition : attackPreference.split(";")) {
        if (currCondition.startsWith("chain")) {
          condition = currCondition;
          break;
        }
      }
      if (checkValue(condition)) return true;
    }
    // Any one "attack"-prefixed condition being true approves the attack; if none is, there is no
    // attack.
    for (String currCondition : attackPreference.split(";")) {
        if (currCondition.startsWith("attack")) {
          if (checkValue(currCondition)) return true;
        }
      }
    return false;
  }

  /**
   * Given a type, target, sign and value to compare it returns if the
   * condition is met
   *
   * @param condition colon separated condition: prefix, type, target, sign and value
   * @return if the condition is met or not
   */
  private boolean checkValue(String condition) {
    // Field 0 is the prefix and is not read here. The condition needs five fields, or indexing
    // throws.
    String type = condition.split(":")[1];
    String target = condition.split(":")[2];
    String sign = condition.split(":")[3];
    String value = condition.split(":")[4];
    if (type.equalsIgnoreCase("life")) {
      if (target.equalsIgnoreCase("own")) {
        if (sign.equalsIgnoreCase("more")) {
          // Stats are divided by 100 with integer truncation before comparing. Example:
          // "attack:stamin:own:less:35" with stamina 3450 gives 34 < 35, which is true. Any sign
          // other than "more" means less-than, and any target other than "own" means pc.
          return (npc.life/100 > Integer.parseInt(value));
        } else {
          return (npc.life/100 < Integer.parseInt(value));
        }
      } else {
        if (sign.equalsIgnoreCase("more")) {
          return (pc.life/100 > Integer.parseInt(value));
        } else {
          return (pc.life/100 < Integer.parseInt(value));
        }
      }
    } else if (type.equalsIgnoreCase("stamin")) {
      if (target.equalsIgnoreCase("own")) {
        if (sign.equalsIgnoreCase("more")) {
          return (npc.stamina/100 > Integer.parseInt(value));
        } else {
          return (npc.stamina/100 < Integer.parseInt(value));
        }
      } else {
        if (sign.equalsIgnoreCase("more")) {
          return (pc.stamina/100 > Integer.parseInt(value));
        } else {
          return (pc.stamina/100 < Integer.parseInt(value));
        }
      }
    } else if (type.equalsIgnoreCase("balanc")) {
      if (target.equalsIgnoreCase("own")) {
        if (sign.equalsIgnoreCase("more")) {
          return (npc.balance/100 > Integer.parseInt(value));
        } else {
          return (npc.balance/100 < Integer.parseInt(value));
        }
      } else {
        if (sign.equalsIgnoreCase("more")) {
          return (pc.balance/100 > Integer.parseInt(value));
        } else {
          return (pc.balance/100 < Integer.parseInt(value));
        }
      }
    } else if (type.equalsIgnoreCase("pressu")) {
      if (sign.equalsIgnoreCase("more")) {
        // The target field is ignored here. Pressure 0.456 becomes 45 before comparing.
        return (Float.valueOf(CombatEngine.combatState.timePressure * 100f).intValue() > Integer.parseInt(value));
      } else {
        return (Float.valueOf(CombatEngine.combatState.timePressure * 100f).intValue() < Integer.parseInt(value));
      }
    } else if (type.equalsIgnoreCase("buff")) {
        // buff checks npc's own buffs; debuff below checks pc's debuffs. The "any" target is true
        // whenever that list is non-empty.
        return (target.equalsIgnoreCase("any") && npc.buffs.length() > 0 
                || StringList.indexOf(npc.buffs, target, 0, ",") >= 0
                  && Math.abs(100) <= Integer.parseInt(value));
    } else if (type.equalsIgnoreCase("debuff")) {
      return (target.equalsIgnoreCase("any") && pc.debuffs.length() > 0 
                || StringList.indexOf(pc.debuffs, target, 0, ",") >= 0
                  && Math.abs(100) <= Integer.parseInt(value));
    } else {
      // An unknown type never approves anything.
      return false;
    }
  }

  private String checkSurge() {
    String surge = "";
    // Surges are considered only when the meter is exactly 10000.
    if (npc.surge == 10000) {
      String surgeOption = CombatEngine.useSurge(npc);
      // The base stamina cost of npc's weapon is the cutoff for accepting the offered surge.
      int basicStaminaCheck = game.stats.get("weapons").getJSONObject(npc.weapon.id).getInt("staminaCost");
      // strain and pierce are accepted only if stamina covers the weapon cost, and default only if
      // it doesn't. press, brink and barrie are always accepted. Anything else returns "", so act
      // doesn't switch.
      if (npc.stamina >= basicStaminaCheck && (surgeOption.equalsIgnoreCase("strain") || surgeOption.equalsIgnoreCase("pierce")) ||
          surgeOption.equalsIgnoreCase("press") ||
          surgeOption.equalsIgnoreCase("brink") ||
          surgeOption.equalsIgnoreCase("barrie") ||
          surgeOption.equalsIgnoreCase("default") && npc.stamina < basicStaminaCheck) surge = surgeOption;
    }
    return surge;
  }
}
