package com.galdetro.slavepits.game;

import com.badlogic.gdx.math.MathUtils;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;
import java.util.ListIterator;

public class CombatEngine {
	
	//STATIC MEMBERS
	public static SlavePitsGame game;
	public static CombatState combatState, combatStateChanges;
	// END STATIC MEMBERS
	
	//COMBAT STATE METHODS
	// Debuffs
	public static void addDebuff(Fighter fighter, String debuffType, String debuffSubtype, long debuffTime, long combatTime, StringBuilder log, boolean stack) {
		// Check currently running debuff time
		Effect currDebuff = getEffect(fighter, null, debuffType, "debuff", 0);
		long currDebuffTime = currDebuff == null ? 0 : Long.parseLong(currDebuff.time);
		// Effect times are absolute expiry times, so this compares the remaining time with the new
		// duration. Example: expiry 5000 at combat time 3000 leaves 2000 of a new 3000.
		if(currDebuffTime-combatTime < debuffTime) {
			boolean present = false;
			// A running debuff is never extended, so a debuff is only added when none is active.
			if(currDebuffTime>0) {
				// Debuff is already affecting the fighter: leave it as it is
			} else {
				// Add debuff as current effect
				Effect newDebuff = Effect.stringToEffect(game.stats.get("effects").getString("debuff") + ":debuff");
				newDebuff.type = debuffType;
				// Example: a 3000 debuff at combat time 12000 is stored as "15000".
				newDebuff.time = "" + (debuffTime+combatTime);
				addEffect(fighter, newDebuff);
				// Add each debuff composing effect
				String[] debuffEffects = game.stats.get("effects").getString(debuffSubtype).split("#");
				for(String debuffEffect : debuffEffects) {
					// The debuff name is set as the source so removeDebuff finds these composing
					// effects.
					Effect newDebuffEffect = Effect.stringToEffect(debuffEffect + ":" + debuffType);
					newDebuffEffect.value = "" + (Float.parseFloat(newDebuffEffect.value)*(present ? 2.0 : 1.0));
					newDebuffEffect.time = "" + (debuffTime+combatTime);
					addEffect(fighter, newDebuffEffect);
				}
				//Add the debuff name to the fighter
				fighter.debuffs = StringList.append(fighter.debuffs, debuffType, ",");
				//Mark state changes, for multiplayer synchronization
				if(fighter.isHost) {
					// The list is copied into a new builder, so later changes to the fighter do
					// not alter the pending sync value.
					combatStateChanges.sendhdb = new StringBuilder(fighter.debuffs);
					// The "h:" or "c:" prefix marks which fighter the effect plays on.
					combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "h:" + debuffType, ",");
					combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
				} else {
					combatStateChanges.sendcdb = new StringBuilder(fighter.debuffs);
					combatState.effectsToPlay = StringList.append(combatState.effectsToPlay, "c:" + debuffType, ",");
					combatStateChanges.effectsToPlay = new StringBuilder(combatState.effectsToPlay);
				}
				//Add debuff notice sound
				combatState.soundsToPlay = StringList.append(combatState.soundsToPlay, getEffectSound(debuffType), ",");
				combatStateChanges.soundsToPlay = new StringBuilder(combatState.soundsToPlay);
				//Add log trace
				addLogTrace(log, "r;" + PropertiesReader.getMessage(game.gameMessages, "common.added") + " " + PropertiesReader.getMessage(game.gameMessages, "common.debuff") + ": " + PropertiesReader.getMessage(game.gameMessages, "common.debuff." + debuffType) );
			}
		}
	}
	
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
						combatStateChanges.sendhbu = new StringBuilder(fighter.debuffs);
					} else {
						combatStateChanges.sendcbu = new StringBuilder(fighter.debuffs);
					}
				}
				// Removing through the iterator keeps the loop valid while the list shrinks.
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
	 * Returns null while the outcome is still open, true once every movement of the known combo is
	 * matched and false on the first mismatch. A known combo reads "N-mmdd-mmdd…": N is its
	 * length, and each movement is a two-letter action and a two-letter direction. "xx" matches
	 * anything. A current stage longer than N skips the loop and also returns null.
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
			// Example: known "3-atle-atri-doxx" with stage "atle-atri" stops after two movements
			// with null, while stage "atle-atri-dole" returns true.
			for(int i = 1; i < aComboParts.length; i++) {
				aComboAction = aComboParts[i].substring(0, 2);
				action = currComboParts[i-1].substring(0, 2);
				// Compare actions
				if(aComboAction.equalsIgnoreCase("xx") || aComboAction.equalsIgnoreCase(action)) {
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
						// "sx" accepts any side direction, "so" needs the side opposite the
						// previous movement and "ss" the same side. On the first movement there is
						// no previous direction, so "so" and "ss" fail there.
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
		return matches;
	}
	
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
		// Host and client are told apart here by identity with the host fighter, not by isHost.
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
					// Index 0 of the movement sequence is the length N, so the next movement sits
					// at stage length + 1. Example: stage "atle-atri" picks index 3, the third
					// movement.
					movement.append(fighter.knownCombos.get(i).split(";")[0].split(":")[1].split("-")[fighter.comboStage.split("-").length+1]);
				}
			}
		}
		// MathUtils.random(int) includes its upper bound, so any candidate may be picked. With no
		// candidate this returns "".
		return movement.toString().contains(";") ? movement.toString().split(";")[MathUtils.random(movement.toString().split(";").length-1)] : movement.toString();
	}
	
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
			// The stage is cleared only when no known combo can still match. A full match keeps
			// the stage.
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
	
}
