package com.galdetro.slavepits.game;

import com.badlogic.gdx.math.MathUtils;
import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.StringList;

public class CombatEngine {
	public static SlavePitsGame game;
	public static CombatState combatState;
	public static CombatState combatStateChanges;
	public static int attackerDeviation=0;
	public static int damageReceived=0;
	public static String scenario="";
	
	// Starts a combat stage for an attack, use or idle action and returns the parry/dodge times
	public static String runStartStage(final String type,final String option,final int deviation,final Fighter active,final Fighter passive,final long combatTime) {
		String result="";
		damageReceived=0;
		String event="",phase="";
		String combo="";
		final StringBuilder activeLog=active.isHost?combatState.hostLog:combatState.clientLog;
		final StringBuilder passiveLog=active.isHost?combatState.clientLog:combatState.hostLog;
		// A chained stage resets time pressure to its 1.0 baseline before the new action is
		// resolved.
		if(combatState.isChain){
			combatState.isChain=false;
			combatState.timePressure=1.0F;
			combatStateChanges.timePressure=combatState.timePressure;
		}
		if(type.equalsIgnoreCase("attack")){
			event="event:attbas";
			phase="phase:attack";
			// Each derivedRandomNumber call uses its own salt, so the rolls differ while all
			// coming from the same combat random number.
			final int staminaCost=getStaminaCost("attack",active,passive,deviation,event+";"+phase,derivedRandomNumber(combatState.randomNumber,719)/10);
			// Nothing in the attack branch changes state unless the stamina is paid, but event
			// effects below still run.
			if(canPayStamina(active,"attack",staminaCost,0,true,derivedRandomNumber(combatState.randomNumber,593)/10)) {//surplus 0
				combatState.stage="attack";
				combatStateChanges.stage=combatState.stage;
				// Pressure builds only while the same fighter keeps attacking and restarts at 0
				// when the other fighter takes over.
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
				attackerDeviation=deviation;
				addLogTrace(activeLog,"l;Attack "+option+", deviation "+deviation);
				calculateComboStage(combatState.getAttacker(),type,option);
				combo=combatState.getAttacker()==combatState.hostFighter?combatState.hostComboHappenning:combatState.clientComboHappenning;
				if(!combo.equalsIgnoreCase("")) {
					addComboEffect(combatState.getAttacker(),combo,"comatt",combatTime);
				}
				combo="";
				result="parry:"+getParryTime(combatState.getAttacker(),combatState.getDefender(),deviation,event+";"+phase,derivedRandomNumber(combatState.randomNumber,241)/10)+
						";dodge:"+getDodgeTime(combatState.getAttacker(),combatState.getDefender(),deviation,event+";"+phase,derivedRandomNumber(combatState.randomNumber,353)/10);
				if(getEffect(combatState.getAttacker(),null,"surge","",0)==null) {
					final float isSurge=getEffectValue(combatState.getAttacker(),event+";"+phase,"suradd","attdev",derivedRandomNumber(combatState.randomNumber,947)/10);//surge add on attack with deviation
					if(isSurge!=0) {
						// A deviation below 50 adds surge and one above 50 removes it. For
						// example, deviation 10, stamina cost 20 and suradd 0.5 give (50-10)*10 =
						// 400.
						combatState.getAttacker().surge+=(50-attackerDeviation)*Float.valueOf(staminaCost*isSurge).intValue();
						combatState.highlights=StringList.append(combatState.highlights,combatState.getAttacker().isHost?"h:surge:1":"c:surge:1",",");
						combatStateChanges.highlights=combatState.highlights;
					}
					// Surge is capped at 10000, but no lower bound is applied.
					if(combatState.getAttacker().surge>10000) {
						combatState.getAttacker().surge=10000;
					}
					if(combatState.getAttacker().isHost) {
						combatStateChanges.sendhsu=combatState.getAttacker().surge;
					}else {
						combatStateChanges.sendcsu=combatState.getAttacker().surge;
					}
				}
				if(scenario.equalsIgnoreCase("coal") && combatState.getAttacker()==combatState.hostFighter && attackerDeviation>0) {
					final int scenarioModifier=((JSONObject)((JSONObject)game.stats.get("phases").get("scenarios")).get(scenario)).getInt("deviationDamage");
					// Integer division, so modifier 200 at deviation 25 costs 100 life, and a
					// deviation under 50/modifier costs nothing.
					combatState.getAttacker().life-=scenarioModifier*attackerDeviation/50;
					combatStateChanges.sendhli=combatState.getAttacker().life;
					combatState.highlights=StringList.append(combatState.highlights,combatState.getAttacker().isHost?"h:life:-1":"c:life:-1",",");
					combatState.effectsToPlay=StringList.append(combatState.effectsToPlay,"c:scenario",",");
					combatStateChanges.effectsToPlay=new StringBuilder(combatState.effectsToPlay);
				}
				// An attack consumes the attacker's ready buff.
				removeBuff(combatState.getAttacker(),"ready");
				if(combatState.getAttacker()==combatState.clientFighter && combatState.clientBossSpecial.contains("lightcharge")) {
					combatState.clientBossSpecial="lightattack"+option;
				}
			}
		}else if(type.equalsIgnoreCase("use")) {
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
			combatState.getAttacker().comboStage="";
			if(combatState.hostFighter==combatState.getAttacker()) {
				combatStateChanges.sendhcs="";
			}else {
				combatStateChanges.sendccs="";
			}
			String item="shard";
			// Item priority is powder, then net, then shard as the default.
			if(combatState.getAttacker().services.contains("powder")) {item="powder";}
			else if(combatState.getAttacker().services.contains("net")) {item="net";}
			result="parry:"+getUseTime(combatState.getAttacker(),combatState.getDefender(),item,"parry",event+";"+phase,derivedRandomNumber(combatState.randomNumber,683)/10)+
					";dodge:"+getUseTime(combatState.getAttacker(),combatState.getDefender(),item,"dodge",event+";"+phase,derivedRandomNumber(combatState.randomNumber,113)/10);
			combatState.getAttacker().itemUses-=1;
			if(combatState.getAttacker().isHost) {
				combatStateChanges.sendhiu=combatState.getAttacker().itemUses;
			}else {
				combatStateChanges.sendciu=combatState.getAttacker().itemUses;
			}
		}else if(type.equalsIgnoreCase("idle")) {
			active.comboStage="";
			passive.comboStage="";
			combatStateChanges.sendhcs="";
			combatStateChanges.sendccs="";
			final Fighter prevAttacker=combatState.getAttacker();
			// Idle swaps the attacker and defender roles.
			combatState.attacker=combatState.getDefender().isHost?"host":"client";
			combatStateChanges.attacker=combatState.attacker;
			combatState.defender=prevAttacker.isHost?"host":"client";
			combatStateChanges.defender=combatState.defender;
			combatState.vulnerableDirection=getVulnerableDirection(derivedRandomNumber(combatState.randomNumber,827));
			combatStateChanges.vulnerableDirection=combatState.vulnerableDirection;
			if(combatState.getAttacker()==combatState.hostFighter && combatState.clientFighter.name.contains("boss1")) {
				// Below 3000 life the boss always forbids a side, below 6000 it forbids one about
				// half the time, and otherwise it does so only on a roll of 0.
				final int chanceForbidden=combatState.clientFighter.life<3000?100:(combatState.clientFighter.life<6000?50:0);
				combatState.clientBossSpecial=MathUtils.random(99)>chanceForbidden?"":(
						chanceForbidden==50?"left":(MathUtils.random(1)==0?"right":"left"));
			}
		}
		// For idle, event and phase are empty, so this receives ";". The salt 827 is the same one
		// used for the vulnerable direction.
		checkEventPhaseEffects(active,passive,event+";"+phase,derivedRandomNumber(combatState.randomNumber,827)/10,combatTime,activeLog,passiveLog);
		// Item and combo effects are removed only after this stage's event effects have been
		// applied.
		removeItemEffects(active);
		removeComboEffects(active);
		if(type.equalsIgnoreCase("idle")) {
			final Effect surge=getEffect(combatState.getAttacker(),"event:idle","brink","",0);
			if(surge!=null){
				// The brink effect's time must parse as a long, or this throws
				// NumberFormatException.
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

}
