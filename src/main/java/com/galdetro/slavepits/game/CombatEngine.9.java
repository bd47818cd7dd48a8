package com.galdetro.slavepits.game;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.StringList;

public class CombatEngine {
    public static SlavePitsGame game;
    
    public static CombatState combatState;
    /**
     * This holds only values changed since it was last read, alongside the full combatState.
     */
    public static CombatState combatStateChanges;
    
    /**
     * These are milliseconds accumulated toward the next 100 ms recovery tick, carried across
     * calls.
     */
    public static long recoverCounter = 0;
    public static float recoverMultiplier = 1.0f;
    
    // check both that sufficient stamina to pay the cost, and if so subtract the cost (if in fact apply is set to true)
    public static boolean canPayStamina(Fighter fighter, String action, int cost, int balanceCushion,boolean apply,int randomNumber) {
        float staminaBalanceRatio = CombatEngine.getEffectValue(fighter, "const", "parry", "stabal", randomNumber);
        // A parry with a non-zero stabal effect is paid entirely from balance, and stamina is
        // untouched. The check compares against the float product, but the deduction truncates it.
        // With ratio 1.5 and cost 5, balance must be at least 7.5, and 7 is deducted.
        if ( action.equalsIgnoreCase("parry") && staminaBalanceRatio != 0.0f && fighter.balance >= staminaBalanceRatio*cost ) {
            if (apply) {
                fighter.balance -= (int)(staminaBalanceRatio*cost);
                if (fighter.isHost) combatStateChanges.sendhba = fighter.balance;
                else combatStateChanges.sendcba = fighter.balance;
                // Every deduction appends a highlight to combatState and mirrors the whole list
                // into combatStateChanges, so the two lists stay identical.
                combatState.highlights = StringList.append(combatState.highlights,( (fighter.isHost) ? "h:balanc:-1" : "c:balanc:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
            }
            return true;
        } else {    
            float ratio = CombatEngine.getEffectValue(fighter, "const", "stamin", "balanc", randomNumber/10);
            if (ratio != 0) {
                if (fighter.stamina >= cost) {
                    if (apply) {
                        fighter.stamina -= cost;
                        if (fighter.isHost) combatStateChanges.sendhst = fighter.stamina;
                        else combatStateChanges.sendcst = fighter.stamina;
                        combatState.highlights = StringList.append(combatState.highlights,( (fighter.isHost) ? "h:stamin:-1" : "c:stamin:-1" ) ,",");
                        combatStateChanges.highlights = combatState.highlights;
                    }
                    return true;
                }
                else if (fighter.balance >= (cost-fighter.stamina)*ratio + balanceCushion) {
                    if (apply) {
                        // This uses fighter.stamina before it is zeroed below. If stamina were
                        // reset first, the deduction would become cost*ratio instead of only the
                        // shortfall.
                        fighter.balance -= Float.valueOf((cost-fighter.stamina)*ratio).intValue();
                        if (fighter.isHost) combatStateChanges.sendhba = fighter.balance;
                        else combatStateChanges.sendcba = fighter.balance;
                        combatState.highlights = StringList.append(combatState.highlights,( (fighter.isHost) ? "h:balanc:-1" : "c:balanc:-1" ) ,",");
                        combatStateChanges.highlights = combatState.highlights;
                        fighter.stamina = 0;
                        if (fighter.isHost) combatStateChanges.sendhst = fighter.stamina;
                        else combatStateChanges.sendcst = fighter.stamina;
                        combatState.highlights = StringList.append(combatState.highlights,( (fighter.isHost) ? "h:stamin:-1" : "c:stamin:-1" ) ,",");
                        combatStateChanges.highlights = combatState.highlights;
                    }
                    return true;
                }
            }
            else {
                // With no stamin/balanc ratio there is no balance fallback, so only stamina can
                // pay.
                if (fighter.stamina >= cost) {
                    if (apply) {
                        fighter.stamina -= cost;
                        if (fighter.isHost) combatStateChanges.sendhst = fighter.stamina;
                        else combatStateChanges.sendcst = fighter.stamina;
                        combatState.highlights = StringList.append(combatState.highlights,( (fighter.isHost) ? "h:stamin:-1" : "c:stamin:-1" ) ,",");
                        combatStateChanges.highlights = combatState.highlights;
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    // Once more than 100 ms have accumulated: regenerates stamina and balance, applies damage over time and drains active surges
    public static void checkFightersRecover(Fighter f1, Fighter f2, float delta) {
        boolean f1RecoverStamina = false;
        boolean f1RecoverBalance = false;
        boolean f2RecoverStamina = false;
        boolean f2RecoverBalance = false;
        // The fractional milliseconds are truncated, so a delta of 0.0166 s adds 16.
        recoverCounter += Float.valueOf(delta*1000.0f).longValue();
        float finalRecoverMultiplier = recoverMultiplier;
        // The stimulant bonus applies only outside tournament mode. A stock of 20 makes the
        // multiplier 1.2 times recoverMultiplier.
        if (!game.gameMode.equalsIgnoreCase("tournament") && Tournament.getRewardStock(game,"stimulant") > 0) {
            finalRecoverMultiplier = finalRecoverMultiplier * (100.0f + Tournament.getRewardStock(game,"stimulant")) / 100.0f;
        }
        // The check is strictly greater than 100, so exactly 100 ms accumulated waits for the next
        // frame. Gains scale with the whole amount, so 250 ms gives 2.5 times the base gain.
        if (recoverCounter > 100) {
            int origf1life = f1.life;
            int origf1stamina = f1.stamina;
            int origf1balance = f1.balance;
            float origf1staminaGain = 1;
            float origf1balanceGain = 1;
            int origf1surge = f1.surge;
            int origf2life = f2.life;
            int origf2stamina = f2.stamina;
            int origf2balance = f2.balance;
            float origf2staminaGain = 1;
            float origf2balanceGain = 1;
            int origf2surge = f2.surge;
            if (combatState.stage.equalsIgnoreCase("start") || combatState.stage.equalsIgnoreCase("chain") || combatState.stage.equalsIgnoreCase("risposte")) {
                f1RecoverStamina = true;
                f1RecoverBalance = true;
                f2RecoverStamina = true;
                f2RecoverBalance = true;
            } else if (combatState.stage.equalsIgnoreCase("attack")) {
                if (f1 == combatState.getAttacker()) {
                    f2RecoverStamina = true;
                    f2RecoverBalance = true;
                    float allowRecovery = CombatEngine.getEffectValue(f1, "phase:attack", "allrec", "stamin", derivedRandomNumber(combatState.randomNumber,593)/10);
                    if (allowRecovery != 0) {
                        f1RecoverStamina = true;
                        origf1staminaGain = allowRecovery;
                    }
                    allowRecovery = CombatEngine.getEffectValue(f1, "phase:attack", "allrec", "balanc", derivedRandomNumber(combatState.randomNumber,241)/10);
                    if (allowRecovery != 0) {
                        f1RecoverBalance = true;
                        origf1balanceGain = allowRecovery;
                    }
                } else {
                    f1RecoverStamina = true;
                    f1RecoverBalance = true;
                    float allowRecovery = CombatEngine.getEffectValue(f2, "phase:attack", "allrec", "stamin", derivedRandomNumber(combatState.randomNumber,353)/10);
                    if (allowRecovery != 0) {
                        f2RecoverStamina = true;
                        origf2staminaGain = allowRecovery;
                    }
                    allowRecovery = CombatEngine.getEffectValue(f2, "phase:attack", "allrec", "balanc", derivedRandomNumber(combatState.randomNumber,947)/10);
                    if (allowRecovery != 0) {
                        f2RecoverBalance = true;
                        origf2balanceGain = allowRecovery;
                    }
                }
            }

            // The exhaustion effect scales recovery down. An exhaus of 0.25 keeps 75% of the gain,
            // and an exhaus of 1 or more yields no gain or a loss that the clamps below floor at
            // 0.
            float f1exhausted = 1.0f - CombatEngine.getEffectValue(f1, null, "exhaus", "", "exhaus", derivedRandomNumber(combatState.randomNumber,683)/10);
            // Gain is only computed while below maximum. Any overshoot from a large tick is cut
            // back by the clamps that follow.
            if (f1RecoverStamina && (f1.stamina < f1.maxStamina)) {
                float staminaGain = (recoverCounter/100.0f)*finalRecoverMultiplier*origf1staminaGain;
                float recoverStamina = CombatEngine.getEffectValue(f1, "const", "recove", "stamin", derivedRandomNumber(combatState.randomNumber,113)/10);
                // For the attacker, the phase:attack recove value replaces the const one instead
                // of stacking with it.
                if (combatState.stage.equalsIgnoreCase("attack") && f1 == combatState.getAttacker()) {
                    recoverStamina = CombatEngine.getEffectValue(f1, "phase:attack", "recove", "stamin", derivedRandomNumber(combatState.randomNumber,461)/10);
                }
                // A zero recove value means the gain is left unmodified, not cancelled.
                if (recoverStamina != 0) staminaGain *= recoverStamina;
                f1.stamina += Float.valueOf(staminaGain*f1exhausted).intValue();
            }                
            if (f1RecoverBalance && (f1.balance < f1.maxBalance)) {
                float balanceGain = (recoverCounter/100.0f)*finalRecoverMultiplier*origf1balanceGain;
                float recoverBalance = CombatEngine.getEffectValue(f1, "const", "recove", "balanc", derivedRandomNumber(combatState.randomNumber,827)/10);
                if (combatState.stage.equalsIgnoreCase("attack") && f1 == combatState.getAttacker()) {
                    recoverBalance = CombatEngine.getEffectValue(f1, "phase:attack", "recove", "balanc", derivedRandomNumber(combatState.randomNumber,719)/10);
                }
                if (recoverBalance != 0) balanceGain *= recoverBalance;
                f1.balance += Float.valueOf(balanceGain*f1exhausted).intValue();
            }
            float f2exhausted = 1.0f - CombatEngine.getEffectValue(f2, null, "exhaus", "", "exhaus", derivedRandomNumber(combatState.randomNumber,593)/10);
            if (f2RecoverStamina && (f2.stamina < f2.maxStamina)) {
                float staminaGain = (recoverCounter/100.0f)*finalRecoverMultiplier*origf2staminaGain;
                float recoverStamina = CombatEngine.getEffectValue(f2, "const", "recove", "stamin", derivedRandomNumber(combatState.randomNumber,241)/10);
                if (combatState.stage.equalsIgnoreCase("attack") && f2 == combatState.getAttacker()) {
                    recoverStamina = CombatEngine.getEffectValue(f2, "phase:attack", "recove", "stamin", derivedRandomNumber(combatState.randomNumber,353)/10);
                }
                if (recoverStamina != 0) staminaGain *= recoverStamina;
                f2.stamina += Float.valueOf(staminaGain*f2exhausted).intValue();
            }                
            if (f2RecoverBalance && (f2.balance < f2.maxBalance)) {
                float balanceGain = (recoverCounter/100.0f)*finalRecoverMultiplier*origf2balanceGain;
                float recoverBalance = CombatEngine.getEffectValue(f2, "const", "recove", "balanc", derivedRandomNumber(combatState.randomNumber,947)/10);
                if (combatState.stage.equalsIgnoreCase("attack") && f2 == combatState.getAttacker()) {
                    recoverBalance = CombatEngine.getEffectValue(f2, "phase:attack", "recove", "balanc", derivedRandomNumber(combatState.randomNumber,683)/10);
                }
                if (recoverBalance != 0) balanceGain *= recoverBalance;
                f2.balance += Float.valueOf(balanceGain*f2exhausted).intValue();
            }
            // The clamps run before damage over time, which changes only life and surge. That
            // keeps stamina and balance within 0 to max.
            if (f1.stamina > f1.maxStamina) f1.stamina = f1.maxStamina;
            else if (f1.stamina < 0) f1.stamina = 0;
            if (f1.balance > f1.maxBalance) f1.balance = f1.maxBalance;
            else if (f1.balance < 0) f1.balance = 0;
            if (f2.stamina > f2.maxStamina) f2.stamina = f2.maxStamina;
            else if (f2.stamina < 0) f2.stamina = 0;
            if (f2.balance > f2.maxBalance) f2.balance = f2.maxBalance;
            else if (f2.balance < 0) f2.balance = 0;
            
            // Bleed, laceration and poison are each given in thousandths of maxLife per 100 ms
            // step. For example, maxLife 500 with value 4 gives 2 per step, and 250 ms accumulated
            // gives 2 steps, so 4 life is lost. The per-step value is truncated to int before
            // multiplying, so 2.9 becomes 2. The loss is never below 1 while the effect is
            // present. A non-numeric value makes Float.parseFloat throw NumberFormatException.
            Effect bleed = getEffect(f1, null, "bleed", "", "bleed", derivedRandomNumber(combatState.randomNumber,113)/10);
            if (bleed != null) {
                float bleedValue = Float.parseFloat(bleed.value);
                bleedValue = f1.maxLife*bleedValue/1000.0f;
                int lifeLoss = Long.valueOf(Float.valueOf(bleedValue).intValue()*(recoverCounter/100)).intValue();
                if (lifeLoss <= 0) lifeLoss = 1;
                f1.life -= lifeLoss;
                combatState.highlights = StringList.append(combatState.highlights,( (f1.isHost) ? "h:life:-1" : "c:life:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
                if (f1.life < 0) f1.life = 0;
                // Lost life feeds surge at twice the loss, capped at 10000.
                f1.surge += lifeLoss*2;
                if (f1.surge > 10000) f1.surge = 10000;            
            }
            bleed = getEffect(f2, null, "bleed", "", "bleed", derivedRandomNumber(combatState.randomNumber,461)/10);
            if (bleed != null) {
                float bleedValue = Float.parseFloat(bleed.value);
                bleedValue = f2.maxLife*bleedValue/1000.0f;
                int lifeLoss = Long.valueOf(Float.valueOf(bleedValue).intValue()*(recoverCounter/100)).intValue();
                if (lifeLoss <= 0) lifeLoss = 1;
                f2.life -= lifeLoss;
                combatState.highlights = StringList.append(combatState.highlights,( (f2.isHost) ? "h:life:-1" : "c:life:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
                if (f2.life < 0) f2.life = 0;
                f2.surge += lifeLoss*2;
                if (f2.surge > 10000) f2.surge = 10000;            
            }
            Effect laceration = getEffect(f1, null, "laceration", "", "laceration", derivedRandomNumber(combatState.randomNumber,827)/10);
            if (laceration != null) {
                float lacerationValue = Float.parseFloat(laceration.value);
                lacerationValue = f1.maxLife*lacerationValue/1000.0f;
                int lifeLoss = Long.valueOf(Float.valueOf(lacerationValue).intValue()*(recoverCounter/100)).intValue();
                if (lifeLoss <= 0) lifeLoss = 1;
                f1.life -= lifeLoss;
                combatState.highlights = StringList.append(combatState.highlights,( (f1.isHost) ? "h:life:-1" : "c:life:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
                if (f1.life < 0) f1.life = 0;
                f1.surge += lifeLoss*2;
                if (f1.surge > 10000) f1.surge = 10000;            
            }
            laceration = getEffect(f2, null, "laceration", "", "laceration", derivedRandomNumber(combatState.randomNumber,719)/10);
            if (laceration != null) {
                float lacerationValue = Float.parseFloat(laceration.value);
                lacerationValue = f2.maxLife*lacerationValue/1000.0f;
                int lifeLoss = Long.valueOf(Float.valueOf(lacerationValue).intValue()*(recoverCounter/100)).intValue();
                if (lifeLoss <= 0) lifeLoss = 1;
                f2.life -= lifeLoss;
                combatState.highlights = StringList.append(combatState.highlights,( (f2.isHost) ? "h:life:-1" : "c:life:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
                if (f2.life < 0) f2.life = 0;
                f2.surge += lifeLoss*2;
                if (f2.surge > 10000) f2.surge = 10000;            
            }
            Effect poison = getEffect(f1, null, "poison", "", "poison", derivedRandomNumber(combatState.randomNumber,593)/10);
            if (poison != null) {
                float poisonValue = Float.parseFloat(poison.value);
                poisonValue = f1.maxLife*poisonValue/1000.0f;
                int lifeLoss = Long.valueOf(Float.valueOf(poisonValue).intValue()*(recoverCounter/100)).intValue();
                if (lifeLoss <= 0) lifeLoss = 1;
                f1.life -= lifeLoss;
                combatState.highlights = StringList.append(combatState.highlights,( (f1.isHost) ? "h:life:-1" : "c:life:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
                if (f1.life < 0) f1.life = 0;
                f1.surge += lifeLoss*2;
                if (f1.surge > 10000) f1.surge = 10000;            
            }
            poison = getEffect(f2, null, "poison", "", "poison", derivedRandomNumber(combatState.randomNumber,241)/10);
            if (poison != null) {
                float poisonValue = Float.parseFloat(poison.value);
                poisonValue = f2.maxLife*poisonValue/1000.0f;
                int lifeLoss = Long.valueOf(Float.valueOf(poisonValue).intValue()*(recoverCounter/100)).intValue();
                if (lifeLoss <= 0) lifeLoss = 1;
                f2.life -= lifeLoss;
                combatState.highlights = StringList.append(combatState.highlights,( (f2.isHost) ? "h:life:-1" : "c:life:-1" ) ,",");
                combatStateChanges.highlights = combatState.highlights;
                if (f2.life < 0) f2.life = 0;
                f2.surge += lifeLoss*2;
                if (f2.surge > 10000) f2.surge = 10000;            
            }
            
            // The surge type is chosen by host or client side, not by f1 or f2 position. Draining
            // happens only for a positive suract value.
            String surgeType = (f1.isHost) ? combatState.hostSurgeType : combatState.clientSurgeType;
            if (surgeType != null && !surgeType.equalsIgnoreCase("")) {
                float surge = CombatEngine.getEffectValue(f1, null, "suract", surgeType, derivedRandomNumber(combatState.randomNumber,353)/10);
                if (surge > 0) {
                    f1.surge -= (int)surge;
                    combatState.highlights = StringList.append(combatState.highlights,( (f1.isHost) ? "h:surge:-1" : "c:surge:-1" ) ,",");
                    combatStateChanges.highlights = combatState.highlights;
                    // Once surge is exhausted, the surge buff and every effect sourced from it are
                    // removed, and surge is held at 0 instead of going negative.
                    if (f1.surge <= 0) {
                        removeBuff(f1, "surge");
                        removeEffectBySource(f1, "surge");
                        f1.surge = 0;
                    }
                }
            }            
            surgeType = (f2.isHost) ? combatState.hostSurgeType : combatState.clientSurgeType;
            if (surgeType != null && !surgeType.equalsIgnoreCase("")) {
                float surge = CombatEngine.getEffectValue(f2, null, "suract", surgeType, derivedRandomNumber(combatState.randomNumber,947)/10);
                if (surge > 0) {
                    f2.surge -= (int)surge;
                    combatState.highlights = StringList.append(combatState.highlights,( (f2.isHost) ? "h:surge:-1" : "c:surge:-1" ) ,",");
                    combatStateChanges.highlights = combatState.highlights;
                    if (f2.surge <= 0) {
                        removeBuff(f2, "surge");
                        removeEffectBySource(f2, "surge");
                        f2.surge = 0;
                    }
                }
            }            
            // Only values that changed this tick are written to combatStateChanges. The h or c
            // fields are picked from f1.isHost, with f2 taken as the opposite side.
            if (f1.isHost) {
                if (f1.life != origf1life) combatStateChanges.sendhli = f1.life;
                if (f1.stamina != origf1stamina) combatStateChanges.sendhst = f1.stamina;
                if (f1.balance != origf1balance) combatStateChanges.sendhba = f1.balance;
                if (f1.surge != origf1surge) combatStateChanges.sendhsu = f1.surge;
                if (f2.life != origf2life) combatStateChanges.sendcli = f2.life;
                if (f2.stamina != origf2stamina) combatStateChanges.sendcst = f2.stamina;
                if (f2.balance != origf2balance) combatStateChanges.sendcba = f2.balance;
                if (f2.surge != origf2surge) combatStateChanges.sendcsu = f2.surge;                      
            } else {
                if (f1.life != origf1life) combatStateChanges.sendcli = f1.life;
                if (f1.stamina != origf1stamina) combatStateChanges.sendcst = f1.stamina;
                if (f1.balance != origf1balance) combatStateChanges.sendcba = f1.balance;
                if (f1.surge != origf1surge) combatStateChanges.sendcsu = f1.surge;
                if (f2.life != origf2life) combatStateChanges.sendhli = f2.life;
                if (f2.stamina != origf2stamina) combatStateChanges.sendhst = f2.stamina;
                if (f2.balance != origf2balance) combatStateChanges.sendhba = f2.balance;
                if (f2.surge != origf2surge) combatStateChanges.sendhsu = f2.surge;                      
            }
            // The sub-100 ms remainder is kept, so 250 ms leaves 50 ms toward the next tick.
            // Damage over time uses only whole 100 ms steps of the counter, and the fraction is
            // dropped there.
            recoverCounter %= 100;
        }
    }
    
    /**
     * This returns the first surge action the current stage allows, or "default", and never the
     * empty string. In the hit stage pierce is tested before barrie, so a fighter holding both
     * gets pierce.
     */
    public static String useSurge(Fighter fighter) {
        String result = "";
        if ((combatState.stage.equalsIgnoreCase("start") || combatState.stage.equalsIgnoreCase("chain") || combatState.stage.equalsIgnoreCase("risposte")) && CombatEngine.getEffectValue(fighter, "surge:attack", "suract", "strain", derivedRandomNumber(combatState.randomNumber,683)/10) != 0) result = "strain";
        else if (combatState.stage.equalsIgnoreCase("hit") && CombatEngine.getEffectValue(fighter, "surge:hit", "suract", "pierce", derivedRandomNumber(combatState.randomNumber,113)/10) != 0) result = "pierce";
        else if (combatState.stage.equalsIgnoreCase("miss-dodge") && CombatEngine.getEffectValue(fighter, "surge:dodge", "suract", "press", derivedRandomNumber(combatState.randomNumber,461)/10) != 0) result = "press";
        else if (combatState.stage.equalsIgnoreCase("miss-parry") && CombatEngine.getEffectValue(fighter, "surge:parry", "suract", "brink", derivedRandomNumber(combatState.randomNumber,827)/10) != 0) result = "brink";
        else if (combatState.stage.equalsIgnoreCase("hit") && CombatEngine.getEffectValue(fighter, "surge:damage", "suract", "barrie", derivedRandomNumber(combatState.randomNumber,719)/10) != 0) result = "barrie";
        else result = "default";
        
        return result;
    }

}
