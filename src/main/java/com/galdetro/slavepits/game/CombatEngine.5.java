package com.galdetro.slavepits.game;

import com.badlogic.gdx.math.MathUtils;
import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;

/**
 * Static combat rules engine. Every change to combatState is copied into the same field of
 * combatStateChanges, or into one of its send* fields, and a change made without that copy stays
 * only in combatState.
 */
public class CombatEngine {

	public static SlavePitsGame game;
	public static CombatState combatState;
	public static CombatState combatStateChanges;
	public static int attackerDeviation = 0;
	public static int defenderDeviation = 0;
	public static int damageReceived = 0;
	public static int risposteStamina = 0;
	/**
	 * Each successful parry or dodge multiplies time pressure by this factor.
	 */
	public static float timePressureReduction = 0.75f;
	/**
	 * Applies only to damage dealt to player fighters.
	 */
	public static float damageMultiplier = 1;
	/**
	 * Scenario-specific damage is applied only for the names "barricades" and "coal".
	 */
	public static String scenario = "";

	/**
	 * Resolves the defender's response ("parry", "dodge" or "idle") to the current attack, and
	 * changes both fighters and combatState. The result has the form
	 * "miss-parry:<damage>;<kind>:0", "miss-dodge:<direction>" or "hit:<damage>;<kind>:0". It is
	 * empty when a parry or dodge matched the direction but could not be paid, or when the
	 * selection is none of the three.
	 */
	public static String runAttackStage(String attackSelection, String attackEffect, int deviation, Fighter attacker, Fighter defender, long turnTime) {
		String result = "";
		// These values are reset here so nothing from the previous call is reported for this one.
		damageReceived = 0;
		String eventList = "";
		String situationList = "";
		String defenderCombo = "";
		StringBuilder attackerLog = attacker.isHost ? combatState.hostLog : combatState.clientLog;
		StringBuilder defenderLog = attacker.isHost ? combatState.clientLog : combatState.hostLog;
		situationList = "phase:attack";
		boolean failed = false;
		risposteStamina = 0;

		// A chain restarts time pressure at 1 before a successful parry or dodge lowers it again.
		if(combatState.isChain){
			combatState.isChain = false;
			combatState.timePressure = 1f;
			combatStateChanges.timePressure = combatState.timePressure;
		}

		if(attackSelection.equalsIgnoreCase("parry")){
			eventList = "event:parbas";
			// A middle parry only meets a middle attack, while side parries are mirrored: "right"
			// meets a "left" attack and "left" meets a "right" attack.
			if((attackEffect.equalsIgnoreCase("middle") && attackEffect.equalsIgnoreCase(combatState.direction))
					|| (attackEffect.equalsIgnoreCase("right") && combatState.direction.equalsIgnoreCase("left"))
					|| (attackEffect.equalsIgnoreCase("left") && combatState.direction.equalsIgnoreCase("right"))){
				defenderDeviation = deviation;
				// The cost uses the stored attackerDeviation, not the deviation passed to this
				// call.
				int staminaLoss = getStaminaCost("parry", combatState.getAttacker(), combatState.getDefender(), attackerDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 719)/10);
				// If the stamina cannot be paid, only "event:parfai" is added and failed stays
				// false. No hit is applied and the method returns an empty result.
				if(canPayStamina(combatState.getDefender(), "parry", staminaLoss, 0, true, derivedRandomNumber(combatState.randomNumber, 593)/10)){
					addLogTrace(attackerLog, "l;Parry "+attackEffect+", deviation "+deviation);
					eventList += "&event:parsuc";
					combatState.stage = "miss-parry";
					combatStateChanges.stage = combatState.stage;
					// Each successful defence multiplies time pressure by timePressureReduction
					// and keeps it within 0.05 to 1. Example: 1 becomes 0.75, then 0.5625.
					combatState.timePressure = MathUtils.clamp(combatState.timePressure * timePressureReduction, 0.05f, 1f);
					combatStateChanges.timePressure = combatState.timePressure;
					calculateComboStage(combatState.getDefender(), attackSelection, attackEffect);
					defenderCombo = combatState.getDefender() == combatState.hostFighter? combatState.hostComboHappenning : combatState.clientComboHappenning;
					defenderCombo = combatState.getAttacker() == combatState.hostFighter? combatState.hostComboHappenning : combatState.clientComboHappenning;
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
								// The combo stamina value is scaled by 100 and capped at
								// maxStamina. Example: 0.5 gives 50.
								combatState.getAttacker().stamina += (int)(effectValue*100);
								combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:stamin:1" : "c:stamin:1", ",");
								combatStateChanges.highlights = combatState.highlights;
								if(combatState.getAttacker().stamina > combatState.getAttacker().maxStamina) combatState.getAttacker().stamina = combatState.getAttacker().maxStamina;
								if(combatState.getAttacker().isHost) combatStateChanges.sendhst = combatState.getAttacker().stamina;
								else combatStateChanges.sendcst = combatState.getAttacker().stamina;
							}
						}
					}
					// The attacker's combo stage is cleared after a parry whether or not a combo
					// fired.
					combatState.getAttacker().comboStage = "";
					if(combatState.hostFighter == combatState.getAttacker()) combatStateChanges.sendhcs = "";
					else combatStateChanges.sendccs = "";
					
					int damage = 0;
					int armorDamage = 0;
					boolean useSurge = false;
					
					// With an item use, no damage is computed and the result reports 0.
					if(!combatState.isUse){
						damage = getDamageDealt(combatState.getAttacker(), combatState.getDefender(), defenderDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 947)/10, combatState.vulnerableDirection.equalsIgnoreCase(combatState.direction));
						// The barricade absorbs hits only when the client fighter defends and
						// scenarioLife is positive. If the barrier has less life than damage *
						// damageReduction, damage drops by the whole remaining barrier life and
						// the barrier breaks. Otherwise damage becomes the scaled amount and the
						// barrier loses that much. Example with rate 0.5 and damage 400: life 150
						// gives damage 250 and life 0; life 300 gives damage 200 and life 100.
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
						// getArmorDamageReduction's return value becomes the damage that lands,
						// and armorDamage is the part armor removed. Example: 500 in, 350
						// returned, so armorDamage is 150 and damage is 350. armorDamage later
						// feeds the "damred" surge bonus, so keep it computed before damage is
						// reduced.
						armorDamage = damage - getArmorDamageReduction(damage, combatState.getAttacker(), combatState.getDefender(), derivedRandomNumber(combatState.randomNumber, 683)/10);
						damage -= armorDamage;
						// This special adds a flat 1000 after armor and weakens the defender.
						if(combatState.getAttacker() == combatState.clientFighter && combatState.clientBossSpecial.contains("lightattack")){
							damage += 1000;
							addDebuff(combatState.getDefender(), "weaken", "weaken1", 20000, turnTime, attackerLog, false);
						}
						// A "damsur" effect on the defender rules out a critical in this exchange.
						Effect effect = getEffect(combatState.getDefender(), null, "gain", "damsur", derivedRandomNumber(combatState.randomNumber, 113)/10);
						if(effect != null) useSurge = true;
						if(!useSurge && derivedRandomNumber(combatState.randomNumber, 241)/10 < getCriticalChance(combatState.getAttacker(), attackerDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 461)/10)){
							// damageMultiplier applies only when the defender is a player.
							damage = (int)(getCriticalDamage(damage, combatState.getAttacker(), eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 827)/10) * (combatState.getDefender().isPlayer? damageMultiplier : 1));
							result = "miss-parry:"+damage+";critical:0";
							// Logs show damage divided by 10.
							addLogTrace(attackerLog, "l;Parry critical, damage "+(damage/10));
							if(getEffect(combatState.getAttacker(), null, "surge", "", derivedRandomNumber(combatState.randomNumber, 719)/10) == null){
								float effectValue = getEffectValue(combatState.getAttacker(), eventList+";"+situationList, "suradd", "damage", derivedRandomNumber(combatState.randomNumber, 593)/10);
								if(effectValue != 0){
									// Crits give 1.5 times the surge of a normal hit. Surge is
									// capped at 10000.
									combatState.getAttacker().surge = combatState.getAttacker().surge + (int)(damage * effectValue * 1.5f);
									if(combatState.getAttacker().surge > 10000) combatState.getAttacker().surge = 10000;
									if(combatState.getAttacker().isHost) combatStateChanges.sendhsu = combatState.getAttacker().surge;
									else combatStateChanges.sendcsu = combatState.getAttacker().surge;
									combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:surge:1" : "c:surge:1", ",");
									combatStateChanges.highlights = combatState.highlights;
								}
							}
						}else{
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
						result = "miss-parry:"+damage+";normal:0";
						addLogTrace(attackerLog, "l;Parry normal, damage "+(damage/10));
					}
					// The riposte roll takes derivedRandomNumber without the division by 10 used
					// for the other rolls.
					risposteStamina = (int)getRisposteStamina(attackSelection, combatState.getDefender(), combatState.getAttacker(), defenderDeviation, eventList, derivedRandomNumber(combatState.randomNumber, 947));
					// Coal adds deviationDamage * defenderDeviation / 50 in integer arithmetic,
					// for example 200 * 25 / 50 = 100. The result string was already built, so it
					// reports the damage without this extra.
					if(scenario.equalsIgnoreCase("coal") && combatState.getDefender() == combatState.hostFighter && defenderDeviation > 0){
						int deviationDamage = ((JSONObject)((JSONObject)game.stats.get("phases").get("scenarios")).get(scenario)).getInt("deviationDamage");
						damage += deviationDamage * defenderDeviation / 50;
						combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:scenario", ",");
						combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
					}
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
					// "stapar" takes a flat amount from the attacker's stamina, floored at 0.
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
						Effect effect = getEffect(combatState.getDefender(), eventList+";"+situationList, "gain", "dameff", derivedRandomNumber(combatState.randomNumber, 461)/10);
						if(effect != null && derivedRandomNumber(combatState.randomNumber, 827)/10 < getEffectChance(effect)){
							// Self-damage is the effect value times the attacker's debuff count
							// plus the defender's buff count. An empty list still counts as 1,
							// because splitting an empty string yields one element. Example: value
							// 20, two debuffs, empty buffs gives 20 * (2 + 1) = 60.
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
						// With a "damsur" gain effect, the defender's surge absorbs damage first.
						// If surge covers it, only surge drops. Otherwise life loses the rest and
						// surge goes to 0. Example: surge 300 and damage 500 take 200 life.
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
					
					// damageReceived holds the full damage, including any part paid from surge.
					damageReceived = damage;
					if(combatState.getDefender().life < 0) combatState.getDefender().life = 0;
					if(combatState.getDefender().isHost) combatStateChanges.sendhli = combatState.getDefender().life;
					else combatStateChanges.sendcli = combatState.getDefender().life;

					// The defender gains surge only when no "surge" effect applies to it. The base
					// gain is twice the damage actually dealt, and the result is capped at 10000
					// after all bonuses are added.
					if(getEffect(combatState.getDefender(), null, "surge", "", derivedRandomNumber(combatState.randomNumber, 241)/10) == null){
						combatState.getDefender().surge = combatState.getDefender().surge + damage*2;
						combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:surge:1" : "c:surge:1", ",");
						combatStateChanges.highlights = combatState.highlights;
						effectValue = getEffectValue(combatState.getDefender(), eventList+";"+situationList, "suradd", "pardev", derivedRandomNumber(combatState.randomNumber, 353)/10);
						if(effectValue != 0) {
							// The bonus is (50 - defenderDeviation) times an int-cast factor, so
							// the cast truncates only the pressure term. Example: deviation 10,
							// timePressure 0.75, effectValue 2 gives 40 * (int)(25 * 2) = 2000. A
							// deviation above 50 makes the bonus negative.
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
					combatState.soundsToPlay = StringList.append(combatState.soundsToPlay, getCombatSound("parry"), ",");
					combatStateChanges.soundsToPlay = new StringBuilder(combatState.soundsToPlay);
				}else{
					eventList += "&event:parfai";
				}
			}else{
				eventList += "&event:parfai";
				failed = true;
			}
		}else if(attackSelection.equalsIgnoreCase("dodge")){
			eventList = "event:dodbas";
			// Unlike parry, a side dodge must name the same side as the attack, and a middle
			// attack can be dodged in any direction.
			if(combatState.direction.equalsIgnoreCase("middle") || attackEffect.equalsIgnoreCase(combatState.direction)){
				// The boss special condition forces a dodge failure except when the client fighter
				// defends.
				if(bossSpecialCondition(attackSelection, attackEffect) && combatState.getDefender() != combatState.clientFighter){
					eventList += "&event:dodfai";
					failed = true;
				}else{
					defenderDeviation = deviation;
					int staminaLoss = getStaminaCost("dodge", combatState.getAttacker(), combatState.getDefender(), attackerDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 683)/10);
					int balanceLoss = getBalanceCost(combatState.getAttacker(), combatState.getDefender(), deviation, attackerDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 113)/10);

					// With "stabal", the dodge's stamina cost is moved into balance, scaled by the
					// "balcos" value, and stamina is then free. Example: stamina cost 40, values
					// 1.0 and 0.5 add 20 balance cost.
					float effectValue = getEffectValue(combatState.getDefender(), "const", "dodge", "stabal", derivedRandomNumber(combatState.randomNumber, 461)/10);
					if(effectValue != 0){
						float effectValue2 = getEffectValue(combatState.getDefender(), "const", "dodge", "balcos", derivedRandomNumber(combatState.randomNumber, 827)/10);
						balanceLoss += (int)(staminaLoss * effectValue * effectValue2);
						staminaLoss = 0;
					}

					// Balance is checked first, so canPayStamina is not called when balance is
					// short.
					if(balanceLoss <= combatState.getDefender().balance && canPayStamina(combatState.getDefender(), "dodge", staminaLoss, balanceLoss, true, derivedRandomNumber(combatState.randomNumber, 719)/10)){
						addLogTrace(attackerLog, "l;Dodge "+attackEffect+", deviation "+deviation);
						eventList += "&event:dodsuc";
						Effect effect = getEffect(combatState.getDefender(), null, "gain", "dambal", derivedRandomNumber(combatState.randomNumber, 593)/10);
						if(effect != null){
							// "dambal" replaces the balance cost with a fraction of the defender's
							// current balance. A quarter of it then hurts the attacker, through
							// the attacker's surge first if a "damsur" effect applies to the
							// attacker. Example: balance 800 and value 0.5 cost 400 balance and
							// deal 100.
							balanceLoss = (int)(combatState.getDefender().balance * Float.parseFloat(effect.value));
							Effect effect2 = getEffect(combatState.getAttacker(), null, "gain", "damsur", derivedRandomNumber(combatState.randomNumber, 241)/10);
							if(effect2 != null){
								combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost? "h:surge:-1" : "c:surge:-1", ",");
								combatStateChanges.highlights = combatState.highlights;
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
						combatState.getDefender().balance = combatState.getDefender().balance - balanceLoss;
						if(combatState.getDefender().isHost) combatStateChanges.sendhba = combatState.getDefender().balance;
						else combatStateChanges.sendcba = combatState.getDefender().balance;
						combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:balanc:-1" : "c:balanc:-1", ",");
						combatStateChanges.highlights = combatState.highlights;

						combatState.stage = "miss-dodge";
						combatStateChanges.stage = combatState.stage;
						combatState.timePressure = MathUtils.clamp(combatState.timePressure * timePressureReduction, 0.05f, 1f);
						combatStateChanges.timePressure = combatState.timePressure;
						calculateComboStage(combatState.getDefender(), attackSelection, attackEffect);
						defenderCombo = combatState.getDefender() == combatState.hostFighter? combatState.hostComboHappenning : combatState.clientComboHappenning;
						// The riposte cost for a dodge is computed as a "parry".
						risposteStamina = (int)getRisposteStamina("parry", combatState.getDefender(), combatState.getAttacker(), defenderDeviation, eventList, derivedRandomNumber(combatState.randomNumber, 353));
						
						// On a dodge the coal damage goes straight to life. The defender is the
						// host here, so sendhli is the field to update.
						if(scenario.equalsIgnoreCase("coal") && combatState.getDefender() == combatState.hostFighter && defenderDeviation > 0){
							int deviationDamage = ((JSONObject)((JSONObject)game.stats.get("phases").get("scenarios")).get(scenario)).getInt("deviationDamage");
							combatState.getDefender().life = combatState.getDefender().life - (deviationDamage * defenderDeviation / 50);
							combatStateChanges.sendhli = combatState.getDefender().life;
							combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:life:-1" : "c:life:-1", ",");
							combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:scenario", ",");
							combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
						}
						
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
						result = "miss-dodge:"+attackEffect;
						if(getEffect(combatState.getDefender(), null, "surge", "", derivedRandomNumber(combatState.randomNumber, 113)/10) == null){
							effectValue = getEffectValue(combatState.getDefender(), eventList+";"+situationList, "suradd", "doddev", derivedRandomNumber(combatState.randomNumber, 461)/10);
							if(effectValue != 0) {
								int attackerCritChance = getCriticalChance(combatState.getAttacker(), attackerDeviation, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 827)/10);
								// The dodge surge bonus is (50 - deviation) times the truncated
								// product of the attacker's crit chance and the effect value.
								combatState.getDefender().surge = combatState.getDefender().surge + (50-defenderDeviation) * (int)(attackerCritChance*effectValue);
								combatState.highlights = StringList.append(combatState.highlights, combatState.getDefender().isHost? "h:surge:1" : "c:surge:1", ",");
								combatStateChanges.highlights = combatState.highlights;
							}
							if(combatState.getDefender().surge > 10000) combatState.getDefender().surge = 10000;
							if(combatState.getDefender().isHost) combatStateChanges.sendhsu = combatState.getDefender().surge;
							else combatStateChanges.sendcsu = combatState.getDefender().surge;
						}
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
			// Idle counts as both a failed parry and a failed dodge.
			eventList = "event:parfai&event:dodfai";
			failed = true;
		}

		if(failed){
			if(combatState.isUse){
				eventList += "&event:useite";
				combatState.stage = "hit";
				combatStateChanges.stage = combatState.stage;
				result = "hit:0;normal:0";
			}else{
				eventList += "&event:hitbas";
				combatState.stage = "hit";
				combatStateChanges.stage = combatState.stage;
				defenderCombo = combatState.getAttacker() == combatState.hostFighter? combatState.hostComboHappenning : combatState.clientComboHappenning;
				if(!defenderCombo.equalsIgnoreCase("")){
					addComboEffect(combatState.getAttacker(), defenderCombo, "comhit", turnTime);
					Effect effect = getEffect(combatState.getAttacker(), "event:comsuc", "debuff", "", derivedRandomNumber(combatState.randomNumber, 719)/10);
					if(effect != null){
						float time = Float.parseFloat(effect.time);
						float effectValue = getEffectValue(combatState.getAttacker(), null, "time", "debuff", derivedRandomNumber(combatState.randomNumber, 593)/10);
						if(effectValue != 0) time *= effectValue;
						// The debuff type is the subtype minus its last character, for example
						// "weaken1" gives "weaken". The duration is scaled by the attacker's
						// "time"/"debuff" value when that value is non-zero.
						addDebuff(combatState.getDefender(), effect.subtype.substring(0, effect.subtype.length()-1), effect.subtype, (long)time, turnTime, attackerLog, false);
					}
					// The talent name key uses the combo text after its last "$".
					addLogTrace(defenderLog, "g;Combo: "+PropertiesReader.getMessage(game.gameMessages, "game.stats.talents.name."+defenderCombo.substring(defenderCombo.lastIndexOf("$")+1, defenderCombo.length())));
				}

				int damage = 0;
				int armorDamage = 0;
				boolean useSurge = false;

				// A hit passes deviation -1 to getDamageDealt.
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
					eventList += "&event:hitcri";
					damage = (int)(getCriticalDamage(damage, combatState.getAttacker(), eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 461)/10) * (combatState.getDefender().isPlayer? damageMultiplier : 1));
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
			// Any failed defence, including an item use, resets assaultPressure to 0 before the
			// combo bonus is added back.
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
			// The hit sound is "hitcri" or "hitnor", picked from the result string.
			combatState.soundsToPlay = StringList.append(combatState.soundsToPlay, getCombatSound("hit"+(result.contains("critical")? "cri" : "nor")), ",");
			combatStateChanges.soundsToPlay = new StringBuilder(combatState.soundsToPlay);
		}
		// Runs on every call, whatever the outcome. It uses the attacker and defender parameters,
		// not combatState.getAttacker() and getDefender().
		removeBuff(combatState.getAttacker(), "charge");
		checkEventPhaseEffects(defender, attacker, eventList+";"+situationList, derivedRandomNumber(combatState.randomNumber, 827)/10, turnTime, defenderLog, attackerLog);
		removeItemEffects(defender);
		removeComboEffects(defender);
		// The defender's combo stage is cleared only when a combo was recorded in this call.
		if(!defenderCombo.equalsIgnoreCase("")){
			defender.comboStage = "";
			if(combatState.hostFighter == defender) combatStateChanges.sendhcs = "";
			else combatStateChanges.sendccs = "";
		}
		return result;
	}

}
