package com.galdetro.slavepits.game;

import com.badlogic.gdx.math.MathUtils;
import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.StringList;

/**
 * All state is static, so one combat runs at a time and combatState and combatStateChanges must be
 * set before any stage runs. Every field written to combatState is copied to combatStateChanges
 * right away; skipping that copy leaves the other side out of sync.
 */
public class CombatEngine {

	public static SlavePitsGame game;
	
	public static int attackerDeviation = 0;
	public static int defenderDeviation = 0;
	public static int damageReceived = 0;
	
	public static String scenario = "";
	
	public static CombatState combatState;
	public static CombatState combatStateChanges;

	/**
	 * Resolves the hit stage after a chain. It reads the static attackerDeviation, which
	 * runChainStage set, not the deviation1 argument.
	 */
	public static String runHitStage(String chain1, String chain2, int deviation1, Fighter attacker, Fighter defender, long combatTime){
		String result = "";
		damageReceived = 0;
		String effectsToCheck = "";
		String event = "";
		String phase = "";
		
		// Logs are chosen from the attacker passed in, not from combatState.getAttacker().
		StringBuilder attackerLog = attacker.isHost ? combatState.hostLog : combatState.clientLog;
		StringBuilder defenderLog = attacker.isHost ? combatState.clientLog : combatState.hostLog;

		
		event = "event:chabas";
		
		phase = "phase:attack";
		
		combatState.stage = "chain";
		combatStateChanges.stage = combatState.stage;
		
		result = "chain:" + getChainTime(combatState.getAttacker(), combatState.getDefender(), attackerDeviation, event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 719)/10); 

		combatState.vulnerableDirection = getVulnerableDirection(CombatEngine.derivedRandomNumber(combatState.randomNumber, 827));
		combatStateChanges.vulnerableDirection = combatState.vulnerableDirection;
		
		//Reduce time pressure;
		float pressureLost = (1 - combatState.timePressure)/2;
		
		if(combatState.getAttacker().offHand != null){
			//off-hand weapon bonus can change the pressure lost
			String nbonus = stats("weapons").getJSONObject(combatState.getAttacker().offHand.id).getString("offHandBonus");
			// The bonus must have the form "chaipres:<float>". Without the colon, split(":")[1]
			// throws. With 0.25 and pressure 0.4, 0.6 * 0.25 = 0.15 is lost, giving 0.85.
			if(nbonus.startsWith("chaipres")){
			    pressureLost = 
			    	(1 - combatState.timePressure)*Float.parseFloat(nbonus.split(":")[1]);
			}
			
		}
		
		//after a use action, effects can change the pressure lost
		if(combatState.isUse){
		    // This check runs after the off-hand one, so a nonzero use effect replaces the
		    // off-hand result. A zero value keeps it.
		    float marFail = getEffectValue(combatState.getAttacker(), "event:hitite;" + phase, "pressu", "", CombatEngine.derivedRandomNumber(combatState.randomNumber, 113)/10); 
		    if(marFail != 0){
			    pressureLost = (1 - combatState.timePressure)*marFail;
		    }
			
		}

		// isUse is cleared only after the use check above has read it.
		combatState.isUse = false;
		combatStateChanges.isUse = combatState.isUse;
		
		combatState.timePressure = 1 - pressureLost;
		combatStateChanges.timePressure = combatState.timePressure;
		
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
			// Boss special chance by client life: below 3000 it always triggers, with left or
			// right at 50/50. From 3000 to 5999, random(99) is 0 to 99, so 51 of 100 rolls give
			// "left". At 6000 or more, only a roll of 0 triggers, picking left or right.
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
		String result = "";
		damageReceived = 0;
		String effectsToCheck = "";
		String event = "";
		String phase = "";
		
		StringBuilder attackerLog = attacker.isHost ? combatState.hostLog : combatState.clientLog;
		StringBuilder defenderLog = attacker.isHost ? combatState.clientLog : combatState.hostLog;
		
		event = "event:risbas&event:rispar";
		
		phase = "phase:attack";
		
		combatState.stage = "risposte";
		combatStateChanges.stage = combatState.stage;

		
		//switch attacker and defender
		Fighter aux = combatState.getDefender();
		combatState.defender = combatState.getAttacker().isHost ? "host" : "client";
		combatStateChanges.defender = combatState.defender;
		combatState.attacker = aux.isHost ? "host" : "client";
		combatStateChanges.attacker = combatState.attacker;		
		// This is computed after the swap, so the riposting fighter is the attacker here and uses
		// the static defenderDeviation.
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
		// Stamina, combo, surge and scenario steps run only for a paid attack. For an unpaid
		// attack or an unknown chain1, result stays "" and only the shared steps below run.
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
			
			int staminaCost = getStaminaCost("attack", attacker, defender, deviation1, event + ";" + phase, CombatEngine.derivedRandomNumber(combatState.randomNumber, 719)/10);
			// If stamina can't be paid, the attack branch does nothing. Effects are then checked
			// with "event:chabas" alone, without "event:chasuc".
			if(canPayStamina(attacker, "attack", staminaCost, 0, true, CombatEngine.derivedRandomNumber(combatState.randomNumber, 593)/10)){
				event = event + "&event:chasuc";
				combatState.stage = "attack";
				combatStateChanges.stage = combatState.stage;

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
				// The combo-happening string is read after calculateComboStage updates it, then
				// cleared so the check at the end doesn't reset the combo stage.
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
						// Surge gain is (50 - deviation) * (int)(staminaCost * factor). For
						// example, deviation 10, cost 20 and factor 0.5 give 40 * 10 = 400. The
						// product is truncated before multiplying, and a deviation above 50 lowers
						// surge.
						combatState.getAttacker().surge = combatState.getAttacker().surge + (50 - attackerDeviation) * Float.valueOf(staminaCost * surge).intValue();
						combatState.highlights = StringList.append(combatState.highlights, combatState.getAttacker().isHost ? "h:surge:1" : "c:surge:1", ",");
						combatStateChanges.highlights = combatState.highlights;
					}
					// Surge is capped at 10000 whether or not any was added.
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
	
					// Integer division. With deviationDamage 100 and deviation 25, 100 * 25 / 50 =
					// 50 life is lost.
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
			
			combatState.stage = "start";
			combatStateChanges.stage = combatState.stage;
			
			// An idle move clears both combo stages and swaps roles, so after this getAttacker()
			// is the former defender.
			combatState.getAttacker().comboStage = "";
			combatState.getDefender().comboStage = "";
			combatStateChanges.sendhcs = "";
			combatStateChanges.sendccs = "";
			
			Fighter aux = combatState.getAttacker();
			combatState.attacker = combatState.getDefender().isHost ? "host" : "client";
			combatStateChanges.attacker = combatState.attacker;
			combatState.defender = aux.isHost ? "host" : "client";
			combatStateChanges.defender = combatState.defender;
			
			// Both deviations reset, so the next hit or risposte stage starts from 0.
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
		
		// isChain is set for every chain1 value, including unknown ones. Those pass ";" as the
		// event and phase to checkEventPhaseEffects.
		combatState.isChain = true;
		
		checkEventPhaseEffects(attacker, defender, event + ";" + phase, derivedRandomNumber(combatState.randomNumber, 719)/10, combatTime, attackerLog, defenderLog);
		
		removeItemEffects(attacker);
		
		removeComboEffects(attacker);
		
		if(chain1.equalsIgnoreCase("idle")){
			//brink
	 		Effect e = getEffect(combatState.getAttacker(), "event:idle", "brink", "", 0);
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

}
