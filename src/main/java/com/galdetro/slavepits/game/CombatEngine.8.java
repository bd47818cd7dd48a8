package com.galdetro.slavepits.game;

import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;

/**
 * All state is static and shared by every call, so game and combatState must be set before any
 * method runs.
 */
public class CombatEngine {

  public static SlavePitsGame game;
  public static CombatState combatState;
  public static int attackerDeviation = 0;
  public static float timePressureReduction = 0.75f;
  public static float assaultPressureReduction = 0.25f;
  public static float playerTimeMultiplier = 1.0f;
  public static String selectedInput = "";
  public static String scenario = "";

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

    // Example: attackTime 1000, tier +10, dodgeTime 0.75, time pressure 1 and assault pressure 0
    // give 1000 * 1.1 * 0.75 = 825.
    result = stats("weapons").getJSONObject(attacker.weapon.id).getFloat("attackTime") *
              (1 + stats("tiers").getJSONObject(attacker.weapon.tier).getFloat("weaponAttackTime") / 100) *
              weaponDodgeTime *
              combatState.timePressure *
              (1.0f - combatState.assaultPressure * assaultPressureReduction);

    // A negative deviation skips effect bonuses and is looked up as it stands. Clamping to zero
    // happens only on this path. For example, deviation 3 with a bonus of 5 becomes 0.
    if(finalAttackDeviation >= 0) {
      float bonusDeviation = getEffectValue(attacker, timing, "deviat", "attack", randomSeed);
      if(bonusDeviation != 0)
        finalAttackDeviation -= Float.valueOf(bonusDeviation).intValue();
      if(finalAttackDeviation < 0)
        finalAttackDeviation = 0;
    }
    result *= stats("timings").getJSONObject("attack").getJSONObject(""+finalAttackDeviation).getFloat("dodgeTime");

    float totalArmorAttacker = 0.0f;
    // The armor attackTime is stored as a multiplier, so subtracting 1 leaves the penalty
    // fraction, and tier armor adds its percent.
    if(attacker.body != null) totalArmorAttacker += (stats("armors").getJSONObject(attacker.body.id).getFloat("attackTime") - 1.0f) + (stats("tiers").getJSONObject(attacker.body.tier).getFloat("armor") / 100f);
    if(attacker.arms != null) totalArmorAttacker += (stats("armors").getJSONObject(attacker.arms.id).getFloat("attackTime") - 1.0f) + (stats("tiers").getJSONObject(attacker.arms.tier).getFloat("armor") / 100f);

    float armorPenaltyReduction = getEffectValue(attacker, timing, "armpen", "time", randomSeed);
    if(armorPenaltyReduction != 0) {
      float totalDodgePenalty = 0.0f;
      if(attacker.body != null) totalDodgePenalty += (1.0f - stats("armors").getJSONObject(attacker.body.id).getFloat("dodgeTime")) + (stats("tiers").getJSONObject(attacker.body.tier).getFloat("armor") / 100f);
      if(attacker.head != null) totalDodgePenalty += (1.0f - stats("armors").getJSONObject(attacker.head.id).getFloat("dodgeTime")) + (stats("tiers").getJSONObject(attacker.head.tier).getFloat("armor") / 100f);
      // Half of the reduction always comes off the attack penalty. The other half first absorbs
      // the dodge penalty, and any leftover also comes off the attack penalty. With a reduction of
      // 20, a dodge penalty of 0.05 and an attack penalty of 0.3, the result is 0.3 - 0.1 - 0.05 =
      // 0.15. If the reduction covers both penalties together, the attack penalty becomes zero.
      if(armorPenaltyReduction / 100f >= (totalDodgePenalty + totalArmorAttacker))
        totalArmorAttacker = 0.0f;
      else
        totalArmorAttacker = totalArmorAttacker - (armorPenaltyReduction / 2 / 100f) - Math.max((armorPenaltyReduction / 2 / 100f) - totalDodgePenalty, 0.0f);
    }
    // Only a positive penalty lengthens the window, so a negative one after the reduction has no
    // effect.
    if(totalArmorAttacker > 0)
      result *= 1 + totalArmorAttacker;

    // Defense action
    float totalArmorDefender = 0.0f;
    // Defender armor shrinks the dodge window through 1 - total at the multiplication below.
    if(defender.body != null) totalArmorDefender += (1.0f - stats("armors").getJSONObject(defender.body.id).getFloat("dodgeTime")) + (stats("tiers").getJSONObject(defender.body.tier).getFloat("armor") / 100f);
    if(defender.head != null) totalArmorDefender += (1.0f - stats("armors").getJSONObject(defender.head.id).getFloat("dodgeTime")) + (stats("tiers").getJSONObject(defender.head.tier).getFloat("armor") / 100f);

    // Defender effects are looked up in the defend phase of the same event.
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
    // A total of 1 or more makes the window zero or negative.
    if(totalArmorDefender > 0)
      result *= 1 - totalArmorDefender;

    // A zero from getEffectValue means no effect, so every multiplier here applies only when it is
    // nonzero.
    float attackTime = getEffectValue(attacker, timing, "time", "attack", randomSeed);
    if(attackTime != 0)
      result *= attackTime;

    float dodgeTime = getEffectValue(defender, timing.replace("phase:attack", "phase:defend"), "time", "dodge", randomSeed);
    if(dodgeTime != 0)
      result *= dodgeTime;

    float stun = getEffectValue(defender, null, "stun", "", "stun", randomSeed);
    if(stun != 0)
      result *= 1 - stun;

    if(!scenario.equalsIgnoreCase("")) {
      // The modifier comes from phases.scenarios, keyed by the static scenario name. An empty name
      // skips it.
      float scenarioModifier = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("dodgeTime");
      result *= scenarioModifier;
    }

    // Single-player effects
    if(!game.isMultiplayerGame() && defender.isPlayer)
      result *= playerTimeMultiplier;

    // The cast drops the fractional milliseconds.
    return (long) result;
  }

  public static long getChainTime(Fighter attacker, Fighter defender, int deviation,  String timing, int randomSeed) {
    float result = 0.0f;
    int finalAttackDeviation = deviation;

    // The base chain time plus the platform entry for selectedInput, doubled and scaled by time
    // pressure.
    result = (stats("timings").getJSONObject("chain").getFloat("time") +
        stats("timings").getJSONObject("platform").getFloat(selectedInput)) *
        combatState.timePressure *
        2.0f;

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
    // The row is chosen by type, not the fixed attack table used for chains.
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
   * The raw deviation is used with no clamping or effect bonus.
   */
  public static long getRisposteStamina(String type, Fighter defender, Fighter attacker, int deviation, String timing, int randomSeed) {
    float result = 0.0f;
    result = stats("timings").getJSONObject(type).getJSONObject(""+deviation).getFloat("risposteStamina");

    return (long) result;
  }

  /**
   * Shard shortens only parry, powder only dodge, and net always. Time pressure applies only to
   * these three items.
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

    float useTime = getEffectValue(attacker, timing, "useite", "time", randomSeed);
    if(useTime != 0)
      result *= useTime;

    // Single-player effects
    if(!game.isMultiplayerGame() && defender.isPlayer)
      result *= playerTimeMultiplier;

    return (long) result;
  }

  public static int getCriticalChance(Fighter attacker,int deviation, String timing, int randomSeed) {
    float result = 0;

    // Attack action
    result = stats("weapons").getJSONObject(attacker.weapon.id).getFloat("criticalChance") *
              stats("timings").getJSONObject("attack").getJSONObject(""+deviation).getFloat("criticalChance");
    // The tier bonus is a percent: 20 with tier 10 gives 22.
    result = result * (100 + stats("tiers").getJSONObject(attacker.weapon.tier).getFloat("weaponCriticalChance")) / 100;

    // Attacker effects
    float criticalChance = getEffectValue(attacker, timing, "critic", "chance", randomSeed);
    if(criticalChance != 0)
      result *= criticalChance;

    return (int) result;
  }

  public static int getArmorReduction(Fighter fighter) {
    float result = 0.0f;
    // The body's tier armor counts double. The crafts reward raises tier armor by its stock as a
    // percent: tier 5 with stock 20 gives 5 * 2 * 120 / 100 = 12 on the body. The total is a
    // percentage that getArmorDamageReduction applies.
    if(fighter.body != null) result += stats("armors").getJSONObject(fighter.body.id).getFloat("damageReduction") + stats("tiers").getJSONObject(fighter.body.tier).getFloat("armor") * 2 * (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("crafts") ? 100 + Float.valueOf(Tournament.getRewardStock(game, "crafts")) : 100) / 100;
    if(fighter.head != null) result += stats("armors").getJSONObject(fighter.head.id).getFloat("damageReduction") + stats("tiers").getJSONObject(fighter.head.tier).getFloat("armor") * (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("crafts") ? 100 + Float.valueOf(Tournament.getRewardStock(game, "crafts")) : 100) / 100;
    if(fighter.arms != null) result += stats("armors").getJSONObject(fighter.arms.id).getFloat("damageReduction") + stats("tiers").getJSONObject(fighter.arms.tier).getFloat("armor") * (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("crafts") ? 100 + Float.valueOf(Tournament.getRewardStock(game, "crafts")) : 100) / 100;

    // boss3 gets a flat +10 armor in tournament mode.
    if(game.gameMode.equalsIgnoreCase("tournament") && fighter.name.equalsIgnoreCase("boss3"))
      result += 10.0f;

    return (int) result;
  }

  /**
   * Tier base damage is a percent, further scaled by the crafts stock percent, which is why it is
   * divided by 100 twice. With base 100, tier 10 and no crafts, the damage is 100 * 1.1 = 110.
   */
  public static int getDamageDealt(Fighter attacker, Fighter defender, int parryDeviation, String timing, int randomSeed, boolean isVulnerable) {
    float result = 0.0f;
    int finalParryDeviation = parryDeviation;

    // Attack action
    result = stats("weapons").getJSONObject(attacker.weapon.id).getFloat("baseDamage") *
              (1 + stats("tiers").getJSONObject(attacker.weapon.tier).getFloat("weaponBaseDamage") * (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("crafts") ? 100 + Float.valueOf(Tournament.getRewardStock(game, "crafts")) : 100) / 100 / 100);

    // Off-hand
    float darepena = 0.0f;
    if(attacker.offHand != null) {
      String offHandBonus = stats("weapons").getJSONObject(attacker.offHand.id).getString("offHandBonus");
      if(offHandBonus.startsWith("darepena")) {
        // offHandBonus has the form name:value, and the part after the colon is parsed as a float.
        darepena = Float.parseFloat(offHandBonus.split(":")[1]);
      }
    }

    boolean barrier = false;

    // Attacker effects
    float surge = getEffectValue(attacker, null, "gain", "damsur", randomSeed);
    // Any damsur gain sets barrier, and barrier suppresses the whole vulnerable bonus.
    if(surge != 0)
      barrier = true;

    if(isVulnerable && !barrier) {
      // The table stores a multiplier, so subtracting 1 leaves only the bonus for the effects
      // below to scale. For example, 1.5 gives 0.5, and a dambas effect of 2 turns that into 1.0,
      // which doubles the damage.
      float vulnerableDamageBonus = stats("timings").getJSONObject("vulnerable").getFloat("baseDamage") - 1;

      float vulnerableExtraBonus = getEffectValue(attacker, timing, "vulspo", "dambas", randomSeed);
      if(vulnerableExtraBonus != 0)
        vulnerableDamageBonus *= vulnerableExtraBonus;

      vulnerableExtraBonus = getEffectValue(attacker, timing, "vulspo", "pressu", randomSeed);
      // This bonus grows as the effective time pressure falls below 1. It adds nothing when the
      // pressure is 1 and assault pressure is 0.
      if(vulnerableExtraBonus != 0)
        vulnerableDamageBonus += vulnerableExtraBonus * (1.0f - combatState.timePressure * (1.0f - combatState.assaultPressure * assaultPressureReduction));

      result *= 1 + vulnerableDamageBonus;
    }

    // Parry action
    if(finalParryDeviation >= 0) {
        // Off-hand
        if(defender.offHand != null) {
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

      // darepena also raises the parry damage multiplier.
      result *= stats("timings").getJSONObject("parry").getJSONObject(""+finalParryDeviation).getFloat("damageReduction") * (1.0f + darepena);

      // Attacker effects
      float damageParry = getEffectValue(attacker, timing, "damage", "parry", randomSeed);
      if(damageParry != 0)
        result *= damageParry;
    }

    // Base damage, debuffs and buffs
    float damageModifier = getEffectValue(attacker, timing, "damage", "base", randomSeed);
    if(damageModifier != 0)
      result *= damageModifier;
    damageModifier = getEffectValue(attacker, timing, "damage", "debuff", randomSeed);
    // These conditions read the fighters held by combatState, not the attacker and defender
    // arguments.
    if(damageModifier != 0 && combatState.getDefender().debuffs.length() > 0)
      result *= damageModifier;
    damageModifier = getEffectValue(attacker, timing, "damage", "buff", randomSeed);
    if(damageModifier != 0 && combatState.getAttacker().buffs.length() > 0)
      result *= damageModifier;

    // Attacker weakened
    damageModifier = getEffectValue(attacker, timing, "weaken", "", "weaken", randomSeed);
    if(damageModifier != 0)
      result *= 1 - damageModifier;

    return (int) result;
  }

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
    // The cap keeps (1 - darepena) at zero or above, so armor can never add damage.
    if(darepena > 1.0f)
      darepena = 1.0f;

    // Defender armor
    float finalDamageReduction = getArmorReduction(defender) * (1.0f - darepena);
    // Armor 30 with darepena 0.5 cuts 15 percent, so 100 damage becomes 85.
    result = result * (100 - finalDamageReduction) / 100;

    return (int) result;
  }

  public static int getCriticalDamage(int baseDamage, Fighter attacker, String timing, int randomSeed) {
    // A critical hit starts at 1.5 times the base damage.
    float result = baseDamage * 1.5f;

    // Attacker effects
    float critMultip = getEffectValue(attacker, timing, "critic", "multip", randomSeed);
    if(critMultip != 0)
      result *= critMultip;

    return (int) result;
  }

  public static boolean bossSpecialCondition(String type, String option)  {
    // These rules apply only in single-player games and only to the client fighter named boss1.
    // Below 3000 life, every dodge qualifies.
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
      // The cost helpers receive randomSeed / 10, while the acrobatics lookups receive the full
      // seed.
      int staminaCost = getStaminaCost("attack", actingFighter, passiveFighter, deviation, event + ";" + phase, randomSeed / 10);
      return canPayStamina(actingFighter, "attack", staminaCost, 0, false, randomSeed / 10);
    } else if(type.equalsIgnoreCase("parry")) {
      phase = "phase:defend";
      event = "event:parbas";
      // Parry and dodge costs take the passive fighter as attacker and use the static
      // attackerDeviation, not the deviation argument.
      int staminaCost = getStaminaCost("parry", passiveFighter, actingFighter, attackerDeviation, event + ";" + phase, randomSeed / 10);
      return canPayStamina(actingFighter, "parry", staminaCost, 0, false, randomSeed / 10);
    } else if(type.equalsIgnoreCase("dodge")) {
      phase = "phase:defend";
      event = "event:dodbas";
      float ignoreBalanceCheck = getEffectValue(actingFighter, event + ";" + phase, "ignore", "chebal", randomSeed / 10);
      int staminaCost = getStaminaCost("dodge", passiveFighter, actingFighter, attackerDeviation, event + ";" + phase, randomSeed / 10);
      // The actor's own deviation counts only when an ignore-balance-check effect is present.
      // Otherwise the fixed value 50 is passed.
      int balanceCost = getBalanceCost(passiveFighter, actingFighter, ignoreBalanceCheck != 0 ? deviation : 50, attackerDeviation, event + ";" + phase, randomSeed / 10);
      // Acrobatics
      float acrobatics = getEffectValue(passiveFighter, "const", "dodge", "stabal", randomSeed);
      if(acrobatics != 0) {
        float acrobaticsReduction = getEffectValue(passiveFighter, "const", "dodge", "balcos", randomSeed);
        // Acrobatics moves the stamina cost into balance. With a stamina cost of 20, stabal 1 and
        // balcos 0.5, balance rises by 10 and stamina becomes 0.
        balanceCost += (int) ((float) staminaCost * acrobatics * acrobaticsReduction);
        staminaCost = 0;
      }
      // if balance or stamina are insufficient, the test fails
      return canPayStamina(actingFighter, "dodge", staminaCost, balanceCost, false, randomSeed / 10) && actingFighter.balance >= balanceCost;
    } else if(type.equalsIgnoreCase("idle") || type.equalsIgnoreCase("use") || type.equalsIgnoreCase("surge")) {
      // Idle, use and surge cost nothing. Any other unknown type fails.
      return true;
    }
    return false;
  }
}
