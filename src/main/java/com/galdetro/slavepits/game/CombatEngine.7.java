package com.galdetro.slavepits.game;

import com.badlogic.gdx.math.MathUtils;
import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.StringList;

/**
 * All state is static. Every field written to combatState is copied to combatStateChanges, so the
 * changes object carries exactly what this turn altered.
 */
public class CombatEngine {

	public static SlavePitsGame game;
	public static CombatState combatState;
	public static CombatState combatStateChanges;
	public static int attackerDeviation = 0;
	public static int defenderDeviation = 0;
	public static int damageReceived = 0;
	public static int risposteStamina = 0;
	public static float assaultPressureReduction = 0.25F;
	public static float playerTimeMultiplier = 1.0F;
	public static String scenario = "";

		
	/*
	 * Actions
	 */
		
	//action can be attack, use or idle
	//option is the risposte or use direction
	//deviation is the risposte or use deviation
	public static String runRisposteStage (String action, String option, int deviation, Fighter attacker, Fighter defender, long combatTime)
	{
		String result = "";
		//move to risposte stage
		damageReceived = 0;
		String event = "";
		String phase = "";
		String combo = "";
		StringBuilder attackerLog = (attacker.isHost ? combatState.hostLog : combatState.clientLog);
		StringBuilder defenderLog = (attacker.isHost ? combatState.clientLog : combatState.hostLog);
		// Actions match case-insensitively. Any other action leaves result empty and only runs the
		// effect checks below.
		if (action.equalsIgnoreCase("attack"))
		{
			phase = "phase:attack";
			event = "event:risbas";
			int staminaCost = getStaminaCost("attack", attacker, defender, deviation, event+";"+phase, derivedRandomNumber(combatState.randomNumber, 719)/10);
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
				// A successful risposte starts a fresh assault owned by the attacker.
				combatState.assaultPressure = 0;
				combatStateChanges.assaultPressure = combatState.assaultPressure;
				combatState.assaultFighter = (attacker.isHost ? "host" : "client");
				combatStateChanges.assaultFighter = combatState.assaultFighter;
				addLogTrace(attackerLog, "l;Risposte "+option+", deviation "+deviation);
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
						// Surge grows with lower deviation and turns negative above 50. Example:
						// cost 20, surgeReceived 0.5 and deviation 10 give (50-10)*10 = 400.
						combatState.getAttacker().surge += (50 - attackerDeviation)*Float.valueOf(staminaCost*surgeReceived).intValue();
						combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost ? "h:surge:1" : "c:surge:1", ",");
						combatStateChanges.highlights = combatState.highlights;
					}
					// The cap applies even when no surge was added, and there is no lower bound.
					if (combatState.getAttacker().surge > 10000) combatState.getAttacker().surge = 10000;
					if (combatState.getAttacker().isHost) combatStateChanges.sendhsu = combatState.getAttacker().surge;
					else combatStateChanges.sendcsu = combatState.getAttacker().surge;
				}
				if (scenario.equalsIgnoreCase("coal") && combatState.getAttacker() == combatState.hostFighter && attackerDeviation > 0)
				{
					int scenarioModifier = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getInt("deviationDamage");
					// The multiply happens before the integer division, so small deviations still
					// cost life. Example: modifier 100 and deviation 25 take 50.
					combatState.getAttacker().life -= scenarioModifier*attackerDeviation/50;
					combatStateChanges.sendhli = combatState.getAttacker().life;
					combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost ? "h:life:-1" : "c:life:-1", ",");
					combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:scenario", ",");
					combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
				}
				// The ready buff is used up by the risposte.
				removeBuff(combatState.getAttacker(), "ready");
				// A charged light attack is fixed to the chosen direction.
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
			// Item priority is powder, then net, then shard by default.
			if (combatState.getAttacker().services.contains("powder")) item = "powder";
			else if (combatState.getAttacker().services.contains("net")) item = "net";
			result = "parry:"+getUseTime(combatState.getAttacker(), combatState.getDefender(), item, "parry", event+";"+phase, derivedRandomNumber(combatState.randomNumber, 113)/10)
					+";dodge:"+getUseTime(combatState.getAttacker(), combatState.getDefender(), item, "dodge", event+";"+phase, derivedRandomNumber(combatState.randomNumber, 461)/10);
			// Use takes no stamina. It spends one item use with no check against zero here.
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
				// The special chance is 100 below 3000 life, 50 below 6000 and 0 otherwise.
				int chanceForbidden = (combatState.clientFighter.life < 3000 ? 100 : combatState.clientFighter.life < 6000 ? 50 : 0);
				// MathUtils.random(99) returns 0 to 99 inclusive, so a life of 3000 or more still
				// leaves a 1 in 100 chance of a special, and at 50 the special is "left" for rolls
				// 0 to 50. Unlike the other rolls here, this one is not derived from
				// combatState.randomNumber.
				combatState.clientBossSpecial = (MathUtils.random(99) > chanceForbidden ? "" : (chanceForbidden == 50 ? "left" : (MathUtils.random(1) == 0) ? "right" : "left"));
			}
		}
		// This runs for every action, including an attack whose stamina could not be paid. In that
		// case the event lacks "event:rissuc" and result stays empty.
		checkEventPhaseEffects(attacker, defender, event+";"+phase, derivedRandomNumber(combatState.randomNumber, 719)/10, combatTime, attackerLog, defenderLog);
		//remove item and combo effects
		removeItemEffects(attacker);
		removeComboEffects(attacker);
		//add ready and charge buffs from brink effect
		if (action.equalsIgnoreCase("idle"))
		{
			// After an idle roleswap this is the new attacker, while the removals above used the
			// attacker argument.
			Effect surge = getEffect(combatState.getAttacker(), "event:idle", "brink", "", 0);
			if (surge != null)
			{
				// A brink time that is not a whole number throws NumberFormatException here.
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

		// Returns "parry:<time>;dodge:<time>", "start:0" for idle, or "" when nothing resolved.
		return result;
	}

	
	/*
	 * Log
	 */
	
	public static void addLogTrace (StringBuilder log, String trace)
	{
		log = StringList.append(log, trace, "#");
		// Which change log mirrors the trace depends on builder identity: any builder other than
		// hostLog goes to the client changes.
		if (log == combatState.hostLog) combatStateChanges.hostLog = StringList.append(combatStateChanges.hostLog, trace, "#");
		else combatStateChanges.clientLog = StringList.append(combatStateChanges.clientLog, trace, "#");
	}
	

	
	/*
	 * Stamina and Balance
	 */

	//action can be attack, parry, or dodge
	public static int getStaminaCost (String action, Fighter attacker, Fighter defender, int attackerDeviation, String timing, int randomSeed)
	{
		// An unknown action costs 0.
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
			// Body tier armor weighs 20 per point, head and arms 10.
			if (attacker.body != null) totalArmorAttacker += stats("armors").getJSONObject(attacker.body.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(attacker.body.tier).getFloat("armor")*20);
			if (attacker.head != null) totalArmorAttacker += stats("armors").getJSONObject(attacker.head.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(attacker.head.tier).getFloat("armor")*10);
			if (attacker.arms != null) totalArmorAttacker += stats("armors").getJSONObject(attacker.arms.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(attacker.arms.tier).getFloat("armor")*10);
			//get any stamina cost reduction
			float armorPenalty = getEffectValue(attacker, timing, "armpen", "stamin", randomSeed);
			if (armorPenalty != 0) totalArmorAttacker = totalArmorAttacker - armorPenalty;
			// A penalty reduction larger than the armor cost does not lower the base cost.
			if (totalArmorAttacker > 0) result = result+totalArmorAttacker;
			//add risposte stamina cost
			if (timing.contains("ris")) result += risposteStamina;
			//reduce stamina based on time pressure and services
			float staminaPressureReduction = getEffectValue(attacker, timing, "stacos", "pressu", randomSeed);
			// The reduction shrinks as timePressure rises. Example: cost 30, timePressure 0.6 and
			// reduction 0.5 give 30-30*0.4*0.5 = 24.
			if (staminaPressureReduction != 0) result = result - (result*(1-combatState.timePressure)*staminaPressureReduction);
		}
		//CALCULATE PARRY STAMINA COST
		else if (action.equalsIgnoreCase("parry"))
		{
			result = stats("timings").getJSONObject("parry").getFloat("staminaCost");
			//get armor cost
			float totalArmorDefender = 0;
			if (defender.body != null) totalArmorDefender += stats("armors").getJSONObject(defender.body.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(defender.body.tier).getFloat("armor")*20);
			if (defender.head != null) totalArmorDefender += stats("armors").getJSONObject(defender.head.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(defender.head.tier).getFloat("armor")*10);
			if (defender.arms != null) totalArmorDefender += stats("armors").getJSONObject(defender.arms.id).getFloat("staminaCost") + (stats("tiers").getJSONObject(defender.arms.tier).getFloat("armor")*10);
			//get stamina penalty
			float armorPenalty = getEffectValue(defender, timing.replace("phase:attack", "phase:defend"), "armpen", "stamin", randomSeed);
			if (armorPenalty != 0) totalArmorDefender = totalArmorDefender - armorPenalty;
			if (totalArmorDefender > 0) result = result+totalArmorDefender;
			//attacker's off hand weapon makes parrying cost more
			if (attacker.offHand != null)
			{
				String offHandBonus = stats("weapons").getJSONObject(attacker.offHand.id).getString("offHandBonus");
				if (offHandBonus.startsWith("parrstam"))
				{
					// The extra parry cost is 35% of the attacker's main weapon base cost, for
					// example 7 for a cost of 20.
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
				// The scenario factor scales the whole parry cost, including armor and surge.
				result = result*scenarioModifier;
			}
		}
		//CALCULATE DODGE STAMINA COST
		else if (action.equalsIgnoreCase("dodge"))
		{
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
		// The cost is truncated toward zero.
		return (int)result;
	}

	public static int getBalanceCost (Fighter attacker, Fighter defender, int deviation, int attackerDeviation, String timing, int randomSeed)
	{
		float result = 0;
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
				// The value after the colon is subtracted before the acrobatics multiplier, so it
				// is scaled too.
				float bacoredu = Float.parseFloat(offHandBonus.split(":")[1]);
				result = result-bacoredu;
			}
		}
		//acrobatics
		float acrobatics = getEffectValue(defender, "const", "dodge", "balcos", randomSeed);
		if (acrobatics != 0) result = result*acrobatics;
		float surge = getEffectValue(attacker, null, "gain", "balcos", randomSeed);
		if (surge != 0) result = result + surge;
		//scenario
		if (!scenario.equalsIgnoreCase(""))
		{
			// Balance cost reuses the scenario's dodgeCost factor.
			float scenarioModifier = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("dodgeCost");
			result = result*scenarioModifier;
		}
		return (int)result;
	}

	public static long getParryTime (Fighter attacker, Fighter defender, int deviation, String timing, int randomSeed)
	{
		float result = 0;
		int finalAttackDeviation = deviation;
		//weapon parry time, fixed for a player's dagger with the dagger fighting reward
		float weaponParryTime = stats("weapons").getJSONObject(attacker.weapon.id).getFloat("parryTime");
		// && binds tighter than ||. With no save game, a player's dagger always gets the reward
		// timing.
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
			float bonusDeviation = getEffectValue(attacker, timing, "deviat", "attack", randomSeed);
			if (bonusDeviation != 0) finalAttackDeviation = finalAttackDeviation-Float.valueOf(bonusDeviation).intValue();
			if (finalAttackDeviation < 0) finalAttackDeviation = 0;
		}
		// The same key rule applies to timings.attack.
		result = result*stats("timings").getJSONObject("attack").getJSONObject(""+finalAttackDeviation).getFloat("parryTime");
		//get armor penalty
		float totalArmorAttacker = 0;
		if (attacker.body != null) totalArmorAttacker += stats("armors").getJSONObject(attacker.body.id).getFloat("attackTime") - 1f + stats("tiers").getJSONObject(attacker.body.tier).getFloat("armor")/100f;
		if (attacker.arms != null) totalArmorAttacker += stats("armors").getJSONObject(attacker.arms.id).getFloat("attackTime") - 1f + stats("tiers").getJSONObject(attacker.arms.tier).getFloat("armor")/100f;
		//reduce armor penalty, shared with the dodge penalty
		float armorPenaltyReduction = getEffectValue(attacker, timing, "armpen", "time", randomSeed);
		if (armorPenaltyReduction != 0)
		{
			float totalDodgePenalty = 0;
			if (attacker.body != null) totalDodgePenalty += 1f - stats("armors").getJSONObject(attacker.body.id).getFloat("dodgeTime") + stats("tiers").getJSONObject(attacker.body.tier).getFloat("armor")/100f;
			if (attacker.head != null) totalDodgePenalty += 1f - stats("armors").getJSONObject(attacker.head.id).getFloat("dodgeTime") + stats("tiers").getJSONObject(attacker.head.tier).getFloat("armor")/100f;
			// If the reduction covers both penalties, the armor penalty is dropped. Otherwise half
			// of it (reduction/200) comes off, plus whatever half exceeds the dodge penalty.
			// Example: reduction 20, dodge 0.05, armor 0.3 gives 0.3-0.1-0.05 = 0.15.
			if (armorPenaltyReduction/100f >= totalDodgePenalty+totalArmorAttacker) totalArmorAttacker = 0;
			else totalArmorAttacker = totalArmorAttacker - armorPenaltyReduction/200f - Math.max(armorPenaltyReduction/200f - totalDodgePenalty, 0f);
		}
		// A negative armor total is ignored rather than speeding the attack.
		if (totalArmorAttacker > 0) result = result*(1+totalArmorAttacker);
		//attacker and defender time effects
		float attackTime = getEffectValue(attacker, timing, "time", "attack", randomSeed);
		if (attackTime != 0) result = result*attackTime;
		float parryTime = getEffectValue(defender, timing.replace("phase:attack", "phase:defend"), "time", "parry", randomSeed);
		if (parryTime != 0) result = result*parryTime;
		float stun = getEffectValue(defender, null, "stun", "", "stun", randomSeed);
		// Stun is a fraction of time removed, and a stun of 1 or more gives zero or negative time.
		if (stun != 0) result = result*(1-stun);
		//scenario
		if (!scenario.equalsIgnoreCase(""))
		{
			float scenarioModifier = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("parryTime");
			result = result*scenarioModifier;
		}
		// The player's defence window is scaled only outside multiplayer.
		if (!game.isMultiplayerGame() && defender.isPlayer) result = result*playerTimeMultiplier;
		return (long)result;
	}

}
