package com.galdetro.slavepits.screen;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.game.CombatEngine;
import com.galdetro.slavepits.game.Fighter;

public class CombatScreen extends BaseScreen {
    public Fighter hostFighter;

    public Stack hostCharacter;
    public BaseActor useItem, hostBody, hostBodyArmor, hostHeadArmor, hostArmsArmorBR, hostBodyBuff, hostWeapon, hostOffHand;

    /**
     * Rebuilds every layer of the player figure for one pose. Stage names such as "left", "middle"
     * and "hit" select the art files.
     */
    private void drawPCFighter(String animationStage, String direction, float x, float y, boolean animate) {
        String stage = animationStage;
        String weaponType = game.stats.get("weapons").getJSONObject(hostFighter.weapon.id).getString("type");
        // "2h3" weapons use the "2h2" art for middle and hit poses and the "2h1" art otherwise
        if (weaponType.equalsIgnoreCase("2h3")) {
            weaponType = (stage.equalsIgnoreCase("middle") || stage.startsWith("hit") ? "2h2" : "2h1");
        }

        // Reset the flips on every call so a flipped pose from the previous frame does not carry
        // over.
        hostBodyBuff.flip = hostBodyArmor.flip = hostHeadArmor.flip = false;

        // While the host is using an item, the arms use the one-handed art whatever weapon is
        // held.
        if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == hostFighter) {
            hostBody.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarms1h" + stage + ".png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
            hostBodyBuff.flip = hostBodyArmor.flip = hostHeadArmor.flip = stage.equalsIgnoreCase("hit");
        } else {
            hostBody.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarms" + weaponType + stage + ".png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
            if (stage.equalsIgnoreCase("left") || (stage.equalsIgnoreCase("hit") && weaponType.equalsIgnoreCase("1h"))) {
                hostBodyBuff.flip = hostBodyArmor.flip = hostHeadArmor.flip = true;
            }
        }
        // Green scales with remaining life, so the figure moves from yellow to red as it is
        // damaged. For example, life 30 of maxLife 60 gives green 0.5. The body is drawn at half
        // alpha, while the gear layers use full alpha. If maxLife is 0, the float division gives
        // NaN or Infinity.
        hostBody.setColor(1, 1 * ((float) hostFighter.life / hostFighter.maxLife), 0, 0.5f);

        if (hostFighter.arms != null) {
            if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == hostFighter) {
                hostArmsArmorBR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarmorarmsbr1h" + stage + ".png"), Texture.class),
                        Float.valueOf(hostCharacter.getWidth()).intValue(),
                        Float.valueOf(hostCharacter.getHeight()).intValue());
            } else {
                hostArmsArmorBR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarmorarmsbr" + weaponType + stage + ".png"), Texture.class),
                        Float.valueOf(hostCharacter.getWidth()).intValue(),
                        Float.valueOf(hostCharacter.getHeight()).intValue());
            }
            hostArmsArmorBR.setColor(1, 1 * ((float) hostFighter.life / hostFighter.maxLife), 0, 1);
        } else {
            // The empty texture replaces any gear image left from an earlier call.
            hostArmsArmorBR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
        }

        if (hostFighter.head != null) {
            hostHeadArmor.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarmorhead" + game.stats.get("tiers").getJSONObject(hostFighter.head.tier).getString("imageSuffix") + ".png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
            hostHeadArmor.setColor(1, 1 * ((float) hostFighter.life / hostFighter.maxLife), 0, 1);
        } else {
            hostHeadArmor.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
        }
        if (hostFighter.body != null) {
            hostBodyArmor.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarmorbody" + game.stats.get("tiers").getJSONObject(hostFighter.body.tier).getString("imageSuffix") + ".png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
            hostBodyArmor.setColor(1, 1 * ((float) hostFighter.life / hostFighter.maxLife), 0, 1);
        } else {
            hostBodyArmor.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
        }
        if (hostFighter.offHand != null) {
            hostOffHand.setTexture(game.manager.get(game.getOverridenAsset("data/figures/"
                            + hostFighter.offHand.id + "pc" + game.stats.get("tiers").getJSONObject(hostFighter.offHand.tier).getString("imageSuffix") + "oh" + stage
                            + hostFighter.armsType + ".png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
            hostOffHand.setColor(1, 1 * ((float) hostFighter.life / hostFighter.maxLife), 0, 1);
        } else {
            hostOffHand.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
        }

        // Only the weapon texture gets the direction letter on hit poses. The body, armor and
        // off-hand art above must use the bare "hit" name, so this step has to stay after them.
        // When stage is "hit", direction must be non-empty or substring throws.
        if (stage.equalsIgnoreCase("hit")) {
            stage += direction.substring(0, 1);
        }
        hostWeapon.setVisible(true);
        if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == hostFighter) {
            // In the attack stage of a use, the weapon layer shows the thrown item. Powder wins
            // over net, and shard is the default. In other stages the weapon layer is hidden.
            if (CombatEngine.combatState.stage.equalsIgnoreCase("attack")) {
                String asset = "shard";
                if (hostFighter.services.contains("powder")) {
                    asset = "powder";
                } else if (hostFighter.services.contains("net")) {
                    asset = "net";
                }
                hostWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + asset + "pc1hright" + hostFighter.armsType + ".png"), Texture.class),
                        Float.valueOf(hostCharacter.getWidth()).intValue(),
                        Float.valueOf(hostCharacter.getHeight()).intValue());
                useItem.setVisible(false);
            } else {
                hostWeapon.setVisible(false);
            }
        } else {
            hostWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + hostFighter.weapon.id + "pc" + game.stats.get("tiers").getJSONObject(hostFighter.weapon.tier).getString("imageSuffix") + weaponType + stage + hostFighter.armsType + ".png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
        }
        hostWeapon.setColor(1, 1 * ((float) hostFighter.life / hostFighter.maxLife), 0, 1);

        // (0, 0) means "keep the current position", so the figure can never be moved to the origin
        // through this method.
        if (x != 0 || y != 0) {
            hostCharacter.setX(x);
            hostCharacter.setY(y);
        }
        // Clearing first keeps repeated calls from stacking endless pulse loops, and resetting the
        // scale starts each loop from rest. Each half of the pulse lasts 0.5 + timePressure/2
        // seconds, so timePressure 1 gives 1 s and timePressure 0 gives 0.5 s.
        if (animate) {
            hostCharacter.clearActions();
            hostCharacter.setScale(1, 1);
            RepeatAction weaponAnimation = new RepeatAction();
            weaponAnimation.setAction(Actions.sequence(Actions.scaleTo(1, 1.005f, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2)),
                    Actions.scaleTo(1, 1, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2))));
            weaponAnimation.setCount(RepeatAction.FOREVER);
            hostCharacter.addAction(weaponAnimation);
        }
    }

}
