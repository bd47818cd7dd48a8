package com.galdetro.slavepits.screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.game.CombatEngine;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.util.StringList;

import java.util.ArrayList;

/**
 * Combat screen holding both fighters and the stacked layer actors that make up the enemy figure
 * in clientCharacter.
 */
public class CombatScreen extends BaseScreen
{
    public Fighter hostFighter;
    public Fighter clientFighter;

    public long tutorialElapsedTime;

    /**
     * Half-transparent ghost arms, off-hands and weapons added to clientCharacter while stunned in
     * an idle pose.
     */
    public ArrayList<BaseActor> stunParts = new ArrayList<>();

    // boss figure actors
    public BaseActor bossActor1;
    public BaseActor bossActor2;

    public Stack clientCharacter;
    public BaseActor clientSkin;
    public BaseActor clientSkinExtra;
    public BaseActor clientBody;
    public BaseActor clientBodyBuff;
    public BaseActor clientBodyExtra;
    public BaseActor clientHead;
    public ArrayList<BaseActor> clientAccessories;
    public ArrayList<BaseActor> clientWounds;

    public BaseActor clientArms;
    public BaseActor clientArmsArmorSL;
    public BaseActor clientArmsArmorBRL;
    public BaseActor clientArmsArmorBRR;
    public BaseActor clientArmsArmorSPL;
    public BaseActor clientArmsArmorSPR;
    public BaseActor clientBodyArmorT;
    public BaseActor clientBodyArmorL;
    public BaseActor clientBodyArmorTExtra;

    public BaseActor clientWeapon;
    public BaseActor clientOffHand;
    /**
     * True while clientCharacter carries the hit push of clientXinit / 4, so the next draw can
     * undo it.
     */
    public boolean clientHasHit = false;

    /**
     * Side length of the square dog textures.
     */
    public float clientSizeinit = 0f;
    /**
     * Rest X of clientCharacter; the hit push is a quarter of it.
     */
    public float clientXinit = 0f;

    //Redraw the enemy fighter's figure for the given pose and hit direction
    //If occasional is set, restart the idle breathing motion
    private void drawEnemyFighter(String status, String direction, float clientX, float clientY, boolean occasional)
    {
        // Status is "left", "right", "middle" or starts with "hit". For hit poses, direction must
        // be non-empty. A clientX and clientY of 0 both keep the figure at its rest position.
        Fighter client = clientFighter;
        String suffix = status;

        //Pick the arm pose set from the weapon type
        String weaponType = game.stats.get("weapons").getJSONObject(client.weapon.id).getString("type");
        // Every later path built from weaponType sees the remapped value. This covers arms, arm
        // armor, skin and body extras, and the weapon.
        if (weaponType.equalsIgnoreCase("2h3")) //2h3 weapons use the 2h2 images in middle and hit poses, 2h1 otherwise
        {
            if (suffix.equalsIgnoreCase("middle") || suffix.startsWith("hit"))
                weaponType = "2h2";
            else
                weaponType = "2h1";
        }
        // Compose the available parts in that order
        clientSkin.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.skinType + client.bodySubType + "skin.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        clientSkin.setColor(Color.valueOf(client.skinColor));
        clientBody.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.bodyType + client.bodySubType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        clientBody.setColor(Color.valueOf(client.bodyColor));

        // accessoryTypes is colon-separated. clientAccessories needs an actor for each entry or
        // get(i) throws.
        StringBuilder accessoryList = StringList.create(client.accessoryTypes, ":");
        for (int i = 0; i < StringList.size(accessoryList, ":"); i++)
        {
            clientAccessories.get(i).setTexture(game.manager.get(game.getOverridenAsset("data/figures/bodycomp" + client.bodyType + "" + client.bodySubType + StringList.get(accessoryList, i, ":") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientAccessories.get(i).setColor(Color.valueOf(client.accessoryColor));
        }
        // The bare head image is used when there is no head armor or with "nohel". Otherwise the
        // head armor tier's imageSuffix is appended.
        if (client.head==null || client.special.contains("nohel"))
            clientHead.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.headType + client.portrait + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        else
          clientHead.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.headType + client.portrait + game.stats.get("tiers").getJSONObject(client.head.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

        if (!game.violenceFilter)
        {
            // Wound count is (11000 - life) / 3000 with integer division. Life of 11000 or more
            // gives 0, 8000 gives 1, 5000 gives 2, and both 2000 and 0 give 3. A life of -1000
            // reaches 4. clientWounds must hold that many actors or get(i) throws. The wound set
            // follows hostFighter's weapon, not the client's. The same formula is repeated in the
            // three flip loops below and must stay identical.
            for (int i = 0; i < (11000 - client.life) / 3000; i++)
        {
            //Mace and hammer use the "b" wound set, other weapons the "c" set
            clientWounds.get(i).setTexture(game.manager.get(game.getOverridenAsset("data/figures/wound" + (!hostFighter.weapon.id.equalsIgnoreCase("mace") && !hostFighter.weapon.id.equalsIgnoreCase("hammer") ? "c" : "b") + clientWounds.get(i).params.get("type") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        }
        }
        if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == client) //If client uses an item
        {
            // Item use always shows the 1h arms for the current pose, whatever weapon type is
            // held.
            clientArms.setTexture(game.manager.get(game.getOverridenAsset("data/figures/arms1h" + suffix + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientArms.setColor(Color.valueOf(client.skinColor));
        } else
        {
            clientArms.setTexture(game.manager.get(game.getOverridenAsset("data/figures/arms" + weaponType + suffix + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientArms.setColor(Color.valueOf(client.skinColor));
        }

        // Every layer gets a texture on each call, empty.png when the part is absent or
        // suppressed, so nothing from the previous pose stays visible. "nocut" hides the T layer
        // and "nocul" the L layer.
        if (client.body != null)
        {
            if (!client.special.contains("nocut"))
                clientBodyArmorT.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + client.bodyType + client.bodySubType + game.stats.get("tiers").getJSONObject(client.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientBodyArmorT.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            if (!client.special.contains("nocul"))
                clientBodyArmorL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyl" + client.bodyType + client.bodySubType + game.stats.get("tiers").getJSONObject(client.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientBodyArmorL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        } else
        {
            clientBodyArmorT.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientBodyArmorL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        }

        if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == client) //If client uses an item
        {
            // skinExtra is a colon-separated list of image names for this body type. The extra
            // skin layer is loaded only when the composed name is in that list, otherwise
            // empty.png. Item use looks up the 1h variant for the current pose.
            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("skinExtra"), ":"), "body" + client.bodyType + client.bodySubType + "skin1h" + suffix, 0, ":") >= 0)
            {
                clientSkinExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.bodyType + client.bodySubType + "skin1h" + suffix + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                clientSkinExtra.setColor(Color.valueOf(client.skinColor));
            } else
            {
                clientSkinExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            }
            // The body extra name has no bodySubType, unlike the skin extra name.
            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("bodyExtra"), ":"), "body" + client.bodyType + "1h" + suffix, 0, ":") >= 0)
            {
                clientBodyExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.bodyType + "1h" + suffix + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                clientBodyExtra.setColor(Color.valueOf(client.bodyColor));
            } else
                clientBodyExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        } else
        {
            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("skinExtra"), ":"), "body" + client.bodyType + client.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0)
            {
                clientSkinExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.bodyType + client.bodySubType + "skin" + weaponType + suffix + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                clientSkinExtra.setColor(Color.valueOf(client.skinColor));
            } else
                clientSkinExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("bodyExtra"), ":"), "body" + client.bodyType + weaponType + suffix, 0, ":") >= 0)
            {
                clientBodyExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.bodyType + weaponType + suffix + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                clientBodyExtra.setColor(Color.valueOf(client.bodyColor));
            } else
                clientBodyExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        }

        // "noarmsarmor" clears all five arm armor layers, the same as having no arm armor.
        if (client.arms != null && !client.special.contains("noarmsarmor"))
        {
            if (!client.special.contains("noaasl"))
                clientArmsArmorSL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmssl" + weaponType + suffix + client.armsType + game.stats.get("tiers").getJSONObject(client.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientArmsArmorSL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

            // "noaabra" hides both BRL and BRR; "noaabrl" hides only this one.
            if (!client.special.contains("noaabra") && !client.special.contains("noaabrl"))
                clientArmsArmorBRL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsbrl" + weaponType + suffix + client.armsType + game.stats.get("tiers").getJSONObject(client.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientArmsArmorBRL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

            // "noaabra" hides both BRL and BRR; "noaabrr" hides only this one.
            if (!client.special.contains("noaabra") && !client.special.contains("noaabrr"))
                clientArmsArmorBRR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsbrr" + weaponType + suffix + client.armsType + game.stats.get("tiers").getJSONObject(client.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientArmsArmorBRR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

            // "noaaspa" hides both SPL and SPR; "noaaspl" hides only this one.
            if (!client.special.contains("noaaspa") && !client.special.contains("noaaspl"))
                clientArmsArmorSPL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsspl" + weaponType + suffix + client.armsType + game.stats.get("tiers").getJSONObject(client.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientArmsArmorSPL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

            // "noaaspa" hides both SPL and SPR; "noaaspr" hides only this one.
            if (!client.special.contains("noaaspa") && !client.special.contains("noaaspr"))
                clientArmsArmorSPR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsspr" + weaponType + suffix + client.armsType + game.stats.get("tiers").getJSONObject(client.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientArmsArmorSPR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

        } else
        {
            clientArmsArmorSL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientArmsArmorBRL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientArmsArmorBRR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientArmsArmorSPL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientArmsArmorSPR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        }
        if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == client) //If client uses an item
        {
            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("bodyExtra"), ":"), "body" + client.bodyType + "1h" + suffix, 0, ":") >= 0)
            {
                if (client.body != null && !client.special.contains("nocut"))
                    clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + client.bodyType + weaponType + suffix + game.stats.get("tiers").getJSONObject(client.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                else
                    clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            } else
                clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        } else
        {
            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("skinExtra"), ":"), "body" + client.bodyType + client.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0)
            {
                if (client.body != null && !client.special.contains("nocut"))
                    clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + client.bodyType + weaponType + suffix + game.stats.get("tiers").getJSONObject(client.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                else
                    clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            } else
                clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("bodyExtra"), ":"), "body" + client.bodyType + weaponType + suffix, 0, ":") >= 0)
            {
                if (client.body != null && !client.special.contains("nocut"))
                    clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + client.bodyType + weaponType + suffix + game.stats.get("tiers").getJSONObject(client.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                else
                    clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            } else
                clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        }
        // The off-hand image is built from its id, tier imageSuffix, "oh", the pose and armsType.
        if (client.offHand != null)
            clientOffHand.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.offHand.id + game.stats.get("tiers").getJSONObject(client.offHand.tier).getString("imageSuffix") + "oh" + suffix + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        else
            clientOffHand.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

        //Flip them all back to normal
        clientBody.flip = false;
        clientSkin.flip = false;
        clientHead.flip = false;
        clientSkinExtra.flip = false;
        clientBodyExtra.flip = false;
        clientBodyBuff.flip = false;
        clientBodyArmorT.flip = false;
        clientBodyArmorL.flip = false;
        clientBodyArmorTExtra.flip = false;
        for (int i = 0; i < StringList.size(accessoryList, ":"); i++)
            clientAccessories.get(i).flip = false;
        if (!game.violenceFilter)
        {
            for (int i = 0; i < (11000 - client.life) / 3000; i++)
            clientWounds.get(i).flip = false;
        }
        // Take back the previous hit push: clientX loses the distance the figure currently sits
        // from clientXinit. For example, X 250 with clientXinit 200 turns a clientX of 300 into
        // 250. A clientX of 0 is left alone, because 0 means keep the rest position.
        if (clientHasHit)
        {
            if (clientX != 0)
                clientX -= clientCharacter.getX() - clientXinit;
            clientHasHit = false;
        }
        // The figure returns to clientXinit here; any hit push and caller position are applied
        // further down.
        clientCharacter.setX(clientXinit);

        clientHasHit = false;
        //Flip images for client if needed
        if (suffix.equalsIgnoreCase("left"))
        {
            clientBody.flip = true;
            clientSkin.flip = true;
            clientHead.flip = true;
            clientSkinExtra.flip = true;
            clientBodyExtra.flip = true;
            clientBodyBuff.flip = true;
            clientBodyArmorT.flip = true;
            clientBodyArmorL.flip = true;
            clientBodyArmorTExtra.flip = true;
            for (int i = 0; i < StringList.size(accessoryList, ":"); i++)
                clientAccessories.get(i).flip = true;
            if (!game.violenceFilter)
            {
                for (int i = 0; i < (11000 - client.life) / 3000; i++)
            clientWounds.get(i).flip = true;
            }
        } else if (suffix.startsWith("hit"))
        {
            // Hit image names carry only the first letter of direction, so "hit" with "right"
            // becomes "hitr". Direction must be non-empty here or substring throws. The arms,
            // armor, extras and off-hand above were already loaded with plain "hit". Only the
            // weapon texture below uses the lettered suffix. The idle-pose check further down no
            // longer matches.
            suffix += direction.substring(0, 1);
            if (weaponType.equalsIgnoreCase("1h") || direction.substring(0, 1).equalsIgnoreCase("left") || (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == client))
            {
                //flip client
                clientBody.flip = true;
                clientSkin.flip = true;
                clientHead.flip = true;
                clientSkinExtra.flip = true;
                clientBodyExtra.flip = true;
                clientBodyBuff.flip = true;
                clientBodyArmorT.flip = true;
                clientBodyArmorL.flip = true;
                clientBodyArmorTExtra.flip = true;
                for (int i = 0; i < StringList.size(accessoryList, ":"); i++)
                    clientAccessories.get(i).flip = true;
                if (!game.violenceFilter)
                {
                    for (int i = 0; i < (11000 - client.life) / 3000; i++)
                clientWounds.get(i).flip = true;
                }
                // For example, clientXinit 200 moves the figure to 250 and raises clientX by 50,
                // so a position given by the caller gets the same push. clientHasHit lets the next
                // call undo it.
                clientCharacter.setX(clientXinit + clientXinit / 4);
                clientX += clientXinit / 4;
                clientHasHit = true;
            }
        }
        //Weapon management
        clientWeapon.setVisible(true); //Restore visibility for next weapon
        if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == client) //If client uses an item
        {
            // Only the attack stage shows the used item, always with its 1h right image.
            if (CombatEngine.combatState.stage.equalsIgnoreCase("attack"))
            {
                // "shard" is the default; "powder" wins over "net" when both services are present.
                String specAbility = "shard";
                if (client.services.contains("powder"))
                    specAbility = "powder";
                else if (client.services.contains("net"))
                    specAbility = "net";
                clientWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + specAbility + "1hright" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            } else //No weapon images at this stage
                clientWeapon.setVisible(false);
        } else //Regular weapon
            clientWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.weapon.id + game.stats.get("tiers").getJSONObject(client.weapon.tier).getString("imageSuffix") + weaponType + suffix + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        // Zero in both means stay at clientXinit and the current Y. If only one is nonzero, both
        // are applied, so the other zero is taken as a real coordinate.
        if (clientX != 0 || clientY != 0)
        {
            clientCharacter.setX(clientX);
            clientCharacter.setY(clientY);
        }
        if (suffix.equalsIgnoreCase("left")
                || suffix.equalsIgnoreCase("right")
                || suffix.equalsIgnoreCase("middle"))
        {
            // Ghost images depend on stun in hostFighter's comma-separated debuffs. For the
            // current pose, the other two poses are added as half-transparent arms, off-hand and
            // weapon at clientArms' position.
            if (StringList.getPosition(hostFighter.debuffs, "stun", ",") >= 0) //Add ghost images if stunned (do it only if needed)
            {
                // Ghosts are added on every stunned call in these poses. They leave the figure
                // only when a pose outside left, right and middle comes in, so repeated calls
                // stack more of them.
                if (!suffix.equalsIgnoreCase("left"))
                {
                    BaseActor moreArms = new BaseActor();
                    moreArms.setTexture(game.manager.get(game.getOverridenAsset("data/figures/arms" + weaponType + "left" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                    moreArms.setPosition(clientArms.getX(), clientArms.getY());
                    moreArms.getColor().a = 0.5f;
                    moreArms.setVisible(true);
                    stunParts.add(moreArms);
                    clientCharacter.add(moreArms);
                    if (client.offHand != null)
                    {
                        BaseActor moreOffHands = new BaseActor();
                        moreOffHands.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.offHand.id + game.stats.get("tiers").getJSONObject(client.offHand.tier).getString("imageSuffix") + "ohleft" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                        moreOffHands.setPosition(clientArms.getX(), clientArms.getY());
                        moreOffHands.getColor().a = 0.5f;
                        moreOffHands.setVisible(true);
                        stunParts.add(moreOffHands);
                        clientCharacter.add(moreOffHands);
                    }
                    BaseActor moreWeapon = new BaseActor();
                    String moreWeaponType = game.stats.get("weapons").getJSONObject(client.weapon.id).getString("type");
                    if (moreWeaponType.equalsIgnoreCase("2h3")) //2h3 weapons use the 2h1 images for side poses
                        moreWeaponType = "2h1";
                    moreWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.weapon.id + game.stats.get("tiers").getJSONObject(client.weapon.tier).getString("imageSuffix") + moreWeaponType + "left" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                    moreWeapon.setPosition(clientArms.getX(), clientArms.getY());
                    moreWeapon.getColor().a = 0.5f;
                    moreWeapon.setVisible(true);
                    stunParts.add(moreWeapon);
                    clientCharacter.add(moreWeapon);
                }
                if (!suffix.equalsIgnoreCase("right"))
                {
                    BaseActor moreArms = new BaseActor();
                    moreArms.setTexture(game.manager.get(game.getOverridenAsset("data/figures/arms" + weaponType + "right" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                    moreArms.setPosition(clientArms.getX(), clientArms.getY());
                    moreArms.getColor().a = 0.5f;
                    moreArms.setVisible(true);
                    stunParts.add(moreArms);
                    clientCharacter.add(moreArms);
                    if (client.offHand != null)
                    {
                        BaseActor moreOffHands = new BaseActor();
                        moreOffHands.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.offHand.id + game.stats.get("tiers").getJSONObject(client.offHand.tier).getString("imageSuffix") + "ohright" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                        moreOffHands.setPosition(clientArms.getX(), clientArms.getY());
                        moreOffHands.getColor().a = 0.5f;
                        moreOffHands.setVisible(true);
                        stunParts.add(moreOffHands);
                        clientCharacter.add(moreOffHands);
                    }
                    BaseActor moreWeapon = new BaseActor();
                    String moreWeaponType = game.stats.get("weapons").getJSONObject(client.weapon.id).getString("type");
                    if (moreWeaponType.equalsIgnoreCase("2h3")) //2h3 weapons use the 2h1 images for side poses
                        moreWeaponType = "2h1";
                    moreWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.weapon.id + game.stats.get("tiers").getJSONObject(client.weapon.tier).getString("imageSuffix") + moreWeaponType + "right" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                    moreWeapon.setPosition(clientArms.getX(), clientArms.getY());
                    moreWeapon.getColor().a = 0.5f;
                    moreWeapon.setVisible(true);
                    stunParts.add(moreWeapon);
                    clientCharacter.add(moreWeapon);
                }
                if (!suffix.equalsIgnoreCase("middle"))
                {
                    BaseActor moreArms = new BaseActor();
                    String moreWeaponType = game.stats.get("weapons").getJSONObject(client.weapon.id).getString("type");
                    if (moreWeaponType.equalsIgnoreCase("2h3")) //2h3 weapons use the 2h2 images for the middle pose
                        moreWeaponType = "2h2";
                    moreArms.setTexture(game.manager.get(game.getOverridenAsset("data/figures/arms" + moreWeaponType + "middle" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                    moreArms.setPosition(clientArms.getX(), clientArms.getY());
                    moreArms.getColor().a = 0.5f;
                    moreArms.setVisible(true);
                    stunParts.add(moreArms);
                    clientCharacter.add(moreArms);
                    if (client.offHand != null)
                    {
                        BaseActor moreOffHands = new BaseActor();
                        moreOffHands.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.offHand.id + game.stats.get("tiers").getJSONObject(client.offHand.tier).getString("imageSuffix") + "ohmiddle" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                        moreOffHands.setPosition(clientArms.getX(), clientArms.getY());
                        moreOffHands.getColor().a = 0.5f;
                        moreOffHands.setVisible(true);
                        stunParts.add(moreOffHands);
                        clientCharacter.add(moreOffHands);
                    }
                    BaseActor moreWeapon = new BaseActor();
                    moreWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.weapon.id + game.stats.get("tiers").getJSONObject(client.weapon.tier).getString("imageSuffix") + moreWeaponType + "middle" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                    moreWeapon.setPosition(clientArms.getX(), clientArms.getY());
                    moreWeapon.getColor().a = 0.5f;
                    moreWeapon.setVisible(true);
                    stunParts.add(moreWeapon);
                    clientCharacter.add(moreWeapon);
                }
            }
        } else
        {
            // Any other pose, including the lettered hit poses, takes every ghost actor off the
            // figure.
            for (BaseActor currStunPart : stunParts)
            {
                clientCharacter.removeActor(currStunPart);
                currStunPart.remove();
            }
        }
        if (occasional)
        {
            // Clearing first keeps a single breathing loop; otherwise every call would add another
            // endless RepeatAction. The scale is set back so an interrupted loop leaves no
            // stretch.
            clientCharacter.clearActions();
            clientCharacter.setScale(Float.parseFloat(client.size), Float.parseFloat(client.size));
            RepeatAction repeatAction = new RepeatAction();
            // Each half of the breath lasts 0.5 + timePressure / 2 seconds: timePressure 0 gives
            // 0.5 s and 1 gives 1 s. Y grows by 0.005 over size. Size is a numeric string, and
            // parseFloat throws on anything else.
            repeatAction.setAction(Actions.sequence(Actions.scaleTo(Float.parseFloat(client.size), Float.parseFloat(client.size) + 0.005f, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2)), Actions.scaleTo(Float.parseFloat(client.size), Float.parseFloat(client.size), 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2))));
            repeatAction.setCount(RepeatAction.FOREVER);
            clientCharacter.addAction(repeatAction);
        }
        if ((client).name.equalsIgnoreCase("boss1")) //Dog actors
        {
            // Dog poses refresh only while the dog is visible and tutorialElapsedTime is 0.
            // clearActions and setScale(1, 1) drop any running breath before a new one starts.
            if (bossActor1.isVisible() && tutorialElapsedTime == 0) //Refresh the dog's pose
            {
                bossActor1.clearActions();
                bossActor1.setScale(1, 1);
                // Uses status and the full direction rather than suffix, because suffix may
                // already carry the hit letter. bossActor1 shows espdogright when the pose or
                // clientBossSpecial is "left".
                if (status.equalsIgnoreCase("left") || CombatEngine.combatState.clientBossSpecial.equalsIgnoreCase("left"))
                {
                    // Dog textures are square, sized clientSizeinit on both sides.
                    bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdogright.png"), Texture.class), clientSizeinit, clientSizeinit);
                    // Each branch sets both type and border, so no value from the previous pose
                    // remains.
                    bossActor1.params.put("type", "dogright");
                    bossActor1.params.put("border", "true");
                } else if (status.equalsIgnoreCase("hit") && direction.equalsIgnoreCase("left"))
                {
                    bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdoghit.png"), Texture.class), clientSizeinit, clientSizeinit);
                    bossActor1.params.put("type", "doghit");
                    bossActor1.params.put("border", "true");
                } else
                {
                    bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdogidle.png"), Texture.class), clientSizeinit, clientSizeinit);
                    bossActor1.params.put("type", "dogidle");
                    bossActor1.params.put("border", "false");
                }

                if (occasional)
                {
                    RepeatAction repeatActionb1 = new RepeatAction();
                    // Dogs breathe from scale 1 to 1.005 in Y with the same timing as the figure,
                    // and only when occasional is set.
                    repeatActionb1.setAction(Actions.sequence(Actions.scaleTo(1, 1.005f, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2)), Actions.scaleTo(1, 1, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2))));
                    repeatActionb1.setCount(RepeatAction.FOREVER);
                    bossActor1.addAction(repeatActionb1);
                }
            }
            if (bossActor2.isVisible() && tutorialElapsedTime == 0) //Refresh the dog's pose
            {
                bossActor2.clearActions();
                bossActor2.setScale(1, 1);
                // This mirrors the first dog: bossActor2 reacts to "right" in the same way.
                if (status.equalsIgnoreCase("right") || CombatEngine.combatState.clientBossSpecial.equalsIgnoreCase("right"))
                {
                    bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdogright.png"), Texture.class), clientSizeinit, clientSizeinit);
                    bossActor2.params.put("type", "dogright");
                    bossActor2.params.put("border", "true");
                } else if (status.equalsIgnoreCase("hit") && direction.equalsIgnoreCase("right"))
                {
                    bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdoghit.png"), Texture.class), clientSizeinit, clientSizeinit);
                    bossActor2.params.put("type", "doghit");
                    bossActor2.params.put("border", "true");
                } else
                {
                    bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdogidle.png"), Texture.class), clientSizeinit, clientSizeinit);
                    bossActor2.params.put("type", "dogidle");
                    bossActor2.params.put("border", "false");
                }
                if (occasional)
                {
                    RepeatAction repeatActionb2 = new RepeatAction();
                    repeatActionb2.setAction(Actions.sequence(Actions.scaleTo(1, 1.005f, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2)), Actions.scaleTo(1, 1, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2))));
                    repeatActionb2.setCount(RepeatAction.FOREVER);
                    bossActor2.addAction(repeatActionb2);
                }
            }
        }
    }

}
