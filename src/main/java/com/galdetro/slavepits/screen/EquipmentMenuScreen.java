/*
 * Lets the player change the equipment and looks of a cloned fighter, then hands the result back
 * to the screen that opened it. The constructor copies the fighter, reads tournament stock and the
 * crafts tier bonus, and calls create, which builds every widget up front with most of them
 * hidden. Tapping a slot icon calls generateItemList to fill the scroll list, and tapping an entry
 * runs itemListener to fill the detail panel. The equip button then writes that choice into the
 * clone. Every edit sets redrawFighter, and render reloads assets and rebuilds the layered figure
 * through drawFighter.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.SelectBoxFontScaling;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Equipment;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.game.Tournament;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class EquipmentMenuScreen extends BaseScreen {
    /**
     * Screen shown again on apply or cancel. The apply button writes results into it according to
     * its concrete type, and receivedPacket forwards packets to it only when it is a
     * DuelSetupScreen.
     */
    private BaseScreen previousScreen;
    /**
     * Working copy of the selected fighter that every equip, aspect and colour edit changes. The
     * caller's fighter stays as it was unless the apply button hands this copy back; for
     * TournamentGameScreen only its appearance fields are copied.
     */
    public Fighter fighter;
    /**
     * Stock count per item id, loaded only in tournament mode and null otherwise. Equipping takes
     * one unit of the new item and returns one for the item it replaces. The apply button saves
     * the map only when going back to TournamentSetupScreen.
     */
    public HashMap<String, Integer> stocksOrig;
    /**
     * Percentage added to the tier part of weapon base damage and armor damage reduction, applied
     * as (100 + tierBonus) / 100. For example, 50 turns a +20 tier bonus into +30.
     */
    public int tierBonus = 0;
    public String fighterType;
    public int maxReputation;
    /**
     * Values from Fighter.getMaxTierNumber for the armor and weapon slots, recomputed after each
     * equip. generateItemList compares their last decimal digit (value % 10) with the upgrade
     * service level to decide which higher tiers to offer.
     */
    public int tierNumberArmor, tierNumberWeapon;

    private NinePatchActor charBackground;
    private NinePatchActor iconListBackground;
    private NinePatchActor itemBackground;
    public NinePatchActor statsBackground;
    private BaseActor charHelmet;
    private BaseActor charBracers;
    private BaseActor charArmor;
    private BaseActor charWeapon;
    private BaseActor charOffHand;
    private Button aspect; // Only for the extra version
    private Label lBodyType;
    private SelectBoxFontScaling<String> bodyType;
    private Label lBodySubType;
    private SelectBoxFontScaling<String> bodySubType;
    private Label lArmsType;
    private SelectBoxFontScaling<String> armsType;
    private Label lAccessories;
    /**
     * Fifteen check buttons. Button i stands for the i-th entry in the current body type's
     * ':'-separated accessoryTypes list and is hidden when that entry is empty.
     */
    private ArrayList<Button> accessoryList;
    private Button skinColor;
    private Button bodyColor;
    private Button accessoryColor;

    /**
     * Layered figure in which each layer is a BaseActor filling the whole Stack. The order of the
     * add calls in create sets the draw order, with later layers drawn on top.
     */
    public Stack fighterCharacter;
    public BaseActor fighterBody;
    public BaseActor fighterBodyExtra;
    public BaseActor fighterBodyArmorL;
    public BaseActor fighterBodyArmorT;
    public BaseActor fighterBodyArmorTExtra;
    public BaseActor fighterSkin;
    public BaseActor fighterSkinExtra;
    public BaseActor fighterHead;
    /**
     * Fifteen accessory layers. drawFighter blanks them all and then fills the first N with the N
     * accessories in the fighter's list.
     */
    public ArrayList<BaseActor> fighterAccessories;
    public BaseActor fighterArms;
    public BaseActor fighterArmsArmorSL;
    public BaseActor fighterArmsArmorBRL;
    public BaseActor fighterArmsArmorBRR;
    public BaseActor fighterArmsArmorSPL;
    public BaseActor fighterArmsArmorSPR;
    public BaseActor fighterWeapon;
    public BaseActor fighterOffHand;
    /**
     * Dirty flag that render consumes once per frame. The aspect listeners also check it, so
     * fighter assets are unloaded only once while a redraw is still pending.
     */
    public boolean redrawFighter = false;

    public WidgetGroup itemList;
    public ScrollPane itemPane;
    public ArrayList<BaseActor> availableItems = new ArrayList<BaseActor>();
    /**
     * For each weapon metric, a two-element list [min, max] taken over every weapon and its
     * caparace and iron variants. It is filled when the weapon list is generated and read by
     * itemListener to scale the stat bars.
     */
    public HashMap<String, ArrayList<Float>> weaponStats = new HashMap<String, ArrayList<Float>>();
    /**
     * Six bars built in create. Index 0 to 5 show base damage, critical chance, stamina cost,
     * attack time, parry time and dodge time.
     */
    public ArrayList<BaseActor> statsBars = new ArrayList<BaseActor>();
    /**
     * Preview of the item tapped in the list. Its params carry the id, type and tier that the
     * equip button reads, which is why the equip button is only shown after an entry has been
     * tapped.
     */
    public BaseActor selectedItem;
    public Label selectedItemName;
    public Label selectedItemTier;
    public Label itemInfo;
    public Button equipItem;
    public NinePatchActor pickColorFrame;
    public BaseActor pickColor;
    public Button exitColorButton;

    private Vector2 touchPos = new Vector2();

    private Button applyButton;
    private Button exitButton;

    /**
     * The screen is fully built when the constructor returns, because create runs as its last
     * step.
     */
    public EquipmentMenuScreen (SlavePitsGame g, BaseScreen s, Fighter selectedFighter, String type, int reputationLimit) {
        super(g);
        previousScreen = s;
        // Edits go to this clone made by Fighter.clone(..., true). Everything below, including the
        // tier numbers and the slot icons, reads from the clone rather than the passed fighter.
        fighter = Fighter.clone(selectedFighter, true);
        // Stock is fetched only in tournament mode. Each later read or write of stocksOrig sits
        // behind a tournament-mode check or inside the TournamentSetupScreen branch of apply.
        if(game.gameMode.equalsIgnoreCase("tournament")) {
            stocksOrig = Tournament.getWeaponsAvailable(game);
        }
        if(game.gameMode.equalsIgnoreCase("tournament")) {
            // The crafts reward stock becomes the tier bonus only in tournament mode and only when
            // the save's rewards entry mentions crafts; in every other case the bonus stays 0.
            tierBonus = (game.saveGame.get("rewards").contains("crafts") ? Tournament.getRewardStock(game, "crafts") : 0);
        } else {
            tierBonus = 0;
        }
        fighterType = type;
        maxReputation = reputationLimit;
        // Initial tier numbers for the upgrade checks in generateItemList. The equip button
        // recomputes both after every change.
        tierNumberArmor = Fighter.getMaxTierNumber(fighter, "armor");
        tierNumberWeapon = Fighter.getMaxTierNumber(fighter, "weapon");
        // Makes the first render load the fighter's assets and build the figure.
        redrawFighter = true;
        create();
    }

    @Override
    public void create () {
        // Base side length for slot icons and list entries. Most sizes and offsets below are
        // fractions of this value or of the character board.
        float iconSize = UIHelpers.calcHeightProportion(game, 10, 8);
        charBackground = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
        itemBackground = new NinePatchActor(game.uiSkin.get("scrollpanel", NinePatch.class));
        // Portrait layout: the character board sits at the top, a horizontal strip of item icons
        // below it, and the item detail panel below the strip.
        if(game.portraitmode) {
            iconListBackground = new NinePatchActor(game.uiSkin.get("scrollpanel", NinePatch.class));
            // Strip height is 160% of an icon, so an iconSize of 80 gives 128. The 100f / 100f
            // factor is 1, as it is throughout this file.
            iconListBackground.setHeight(100f / 100f * iconSize * 160f / 100f);
            // The board is square. Its width is 98% of the screen width, clamped between three
            // strip heights and two thirds of (89% of the screen height minus the strip). This
            // keeps it big enough without pushing the strip and panel off screen.
            charBackground.setWidth(MathUtils.clamp(UIHelpers.calcWidthProportion(game, 98, 98), iconListBackground.getHeight() * 3f, ((UIHelpers.calcHeightProportion(game, 89, 89) - iconListBackground.getHeight()) * 2f / 3f)));
            charBackground.setHeight(charBackground.getWidth());
            charBackground.setX(UIHelpers.calcWidthProportion(game, 50, 50) - charBackground.getWidth() / 2f);
            // The board's top sits at 99% of the screen height. The strip and the detail panel are
            // then stacked downward from it, so the board must be placed first.
            charBackground.setY(UIHelpers.calcHeightProportion(game, 99, 99) - charBackground.getHeight());
            iconListBackground.setWidth(UIHelpers.calcWidthProportion(game, 98, 98));
            iconListBackground.setX(UIHelpers.calcWidthProportion(game, 1, 1));
            iconListBackground.setY(charBackground.getY() - iconListBackground.getHeight());
            itemBackground.setWidth(UIHelpers.calcWidthProportion(game, 98, 98));
            // The detail panel is half the board height in both layouts.
            itemBackground.setHeight(charBackground.getHeight() / 2f);
            itemBackground.setX(UIHelpers.calcWidthProportion(game, 1, 1));
            itemBackground.setY(iconListBackground.getY() - itemBackground.getHeight());
            // Entries run left to right, spaced 10% of an icon apart. The pane takes the list's
            // height and is centred vertically in the strip.
            itemList = new HorizontalGroup();
            ((HorizontalGroup) itemList).space(iconSize * 10 / 100);
            itemList.setHeight(iconSize * 120 / 100);
            itemPane = new ScrollPane(itemList);
            itemPane.setHeight(itemList.getHeight());
            itemPane.setY(iconListBackground.getY() + (iconListBackground.getHeight() / 2f) - itemPane.getHeight() / 2f);
        } else {
            // Landscape layout: a vertical strip sits to the right of the board, and the detail
            // panel runs under both.
            iconListBackground = new NinePatchActor(game.uiSkin.get("scrollpanel-vertical", NinePatch.class));
            iconListBackground.setWidth(100f / 100f * iconSize * 160f / 100f);
            // Board width is 98% of the screen width less the strip, clamped between three strip
            // widths and 53% of the screen height, then made square.
            charBackground.setWidth(MathUtils.clamp(UIHelpers.calcWidthProportion(game, 98, 98) - iconListBackground.getWidth(), iconListBackground.getWidth() * 3f, (UIHelpers.calcHeightProportion(game, 53, 53))));
            charBackground.setHeight(charBackground.getWidth());
            // The board and strip are centred together: the board shifts left by half the strip
            // width, and the strip starts at the board's right edge.
            charBackground.setX(UIHelpers.calcWidthProportion(game, 50, 50) - charBackground.getWidth() / 2f - iconListBackground.getWidth() / 2f);
            charBackground.setY(UIHelpers.calcHeightProportion(game, 95, 95) - charBackground.getHeight());
            iconListBackground.setHeight(charBackground.getHeight());
            iconListBackground.setX(charBackground.getX() + charBackground.getWidth());
            iconListBackground.setY(charBackground.getY());
            // The panel spans the board plus the strip, so it lines up with both.
            itemBackground.setWidth(charBackground.getWidth() + iconListBackground.getWidth());
            itemBackground.setHeight(charBackground.getHeight() / 2f);
            itemBackground.setX(charBackground.getX());
            itemBackground.setY(charBackground.getY() - itemBackground.getHeight());
            // Vertical list with the same 10% spacing, centred horizontally in the strip.
            itemList = new VerticalGroup();
            ((VerticalGroup) itemList).space(iconSize * 10 / 100);
            itemList.setWidth(iconSize * 120 / 100);
            itemPane = new ScrollPane(itemList);
            itemPane.setWidth(itemList.getWidth());
            itemPane.setX(iconListBackground.getX() + iconListBackground.getWidth() / 2f - itemPane.getWidth() / 2f);
        }
        if (game.portraitmode) {
            // Flick scrolling is turned off below, so in portrait this listener turns drag
            // movement into horizontal scrolling. Subtracting the drag delta makes the content
            // follow the finger.
            itemPane.addListener(new DragListener() {
                @Override
                public void drag(InputEvent event, float x, float y, int pointer) {
                    super.drag(event, x, y, pointer);
                    itemPane.setScrollX(itemPane.getScrollX() - (int) getDeltaX());
                }
            });
        } else {
            // In landscape the pane takes scroll focus while the pointer is over it and releases
            // it on exit, so mouse-wheel scrolling moves the list only while the pointer hovers
            // over it.
            itemPane.addListener(new InputListener() {
                @Override
                public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                    stage.setScrollFocus(null);
                }

                @Override
                public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                    stage.setScrollFocus(event.getListenerActor());
                }
            });
        }
        // Forced scrolling and overscroll apply only along the list's axis: x in portrait, y in
        // landscape.
        itemPane.setForceScroll(game.portraitmode, !game.portraitmode);
        itemPane.setFlickScroll(false);
        itemPane.setOverscroll(game.portraitmode, !game.portraitmode);
        // Backgrounds are added first, so every actor added later is drawn over them.
        stage.addActor(charBackground);
        stage.addActor(iconListBackground);
        stage.addActor(itemBackground);
        stage.addActor(itemPane);

        fighterCharacter = new Stack();
        // The Stack starts at size zero, so sizeBy makes it a square of 80% of the board height.
        // It is centred at 45% of the board width and raised 5% from the board's bottom.
        fighterCharacter.sizeBy(100f / 100f * charBackground.getHeight() * 80f / 100f, 100f / 100f * charBackground.getHeight() * 80f / 100f);
        fighterCharacter.setX(charBackground.getX() + 100f / 100f * charBackground.getWidth() * 45f / 100f - fighterCharacter.getWidth() / 2f);
        fighterCharacter.setY(charBackground.getY() + 100f / 100f * charBackground.getHeight() * 5f / 100f);
        fighterSkin = new BaseActor();
        fighterCharacter.add(fighterSkin);
        fighterBody = new BaseActor();
        fighterCharacter.add(fighterBody);
        fighterBodyArmorL = new BaseActor();
        fighterCharacter.add(fighterBodyArmorL);
        fighterBodyArmorT = new BaseActor();
        fighterCharacter.add(fighterBodyArmorT);
        fighterAccessories = new ArrayList<BaseActor>();
        // The fifteen accessory layers start with the empty image at full figure size. In the
        // drawing order they sit between the body armor and the head.
        for(int i = 0; i < 15; i++) {
            BaseActor accessory = new BaseActor();
            accessory.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            fighterAccessories.add(accessory);
            fighterCharacter.add(accessory);
        }
        fighterHead = new BaseActor();
        fighterCharacter.add(fighterHead);
        fighterArms = new BaseActor();
        fighterCharacter.add(fighterArms);
        fighterArmsArmorSL = new BaseActor();
        fighterCharacter.add(fighterArmsArmorSL);
        fighterArmsArmorSPL = new BaseActor();
        fighterCharacter.add(fighterArmsArmorSPL);
        fighterArmsArmorSPR = new BaseActor();
        fighterCharacter.add(fighterArmsArmorSPR);
        fighterArmsArmorBRL = new BaseActor();
        fighterCharacter.add(fighterArmsArmorBRL);
        fighterArmsArmorBRR = new BaseActor();
        fighterCharacter.add(fighterArmsArmorBRR);
        fighterSkinExtra = new BaseActor();
        fighterCharacter.add(fighterSkinExtra);
        fighterBodyExtra = new BaseActor();
        fighterCharacter.add(fighterBodyExtra);
        fighterBodyArmorTExtra = new BaseActor();
        fighterCharacter.add(fighterBodyArmorTExtra);
        fighterWeapon = new BaseActor();
        fighterCharacter.add(fighterWeapon);
        fighterOffHand = new BaseActor();
        fighterCharacter.add(fighterOffHand);
        // A Group applies its scale only when transform is on, so this is needed for the size and
        // idle scaling set by drawFighter to show.
        fighterCharacter.setTransform(true);
        stage.addActor(fighterCharacter);

        // A slot icon's region name is the item's imagePrefix from the armors or weapons stats
        // table followed by its tier's imageSuffix. An empty slot shows the region named empty.
        TextureAtlas equipmentAtlas = game.manager.get(game.getOverridenAsset("data/equipment/equipment.atlas"), TextureAtlas.class);
        charHelmet = new BaseActor();
        if(fighter.head != null) {
            String image = ((JSONObject) game.stats.get("armors").get(fighter.head.id)).getString("imagePrefix") + game.stats.get("tiers").getJSONObject(fighter.head.tier).getString("imageSuffix");
            charHelmet.setTexture(equipmentAtlas.findRegion(image), Float.valueOf(iconSize).intValue(), Float.valueOf(iconSize).intValue());
        } else {
            charHelmet.setTexture(equipmentAtlas.findRegion("empty"), Float.valueOf(iconSize).intValue(), Float.valueOf(iconSize).intValue());
        }
        // Slots are placed by fractions of the board: helmet upper left, bracers and armor on the
        // right, weapon lower left, off-hand lower right.
        charHelmet.setX(charBackground.getX() + 100f / 100f * charBackground.getWidth() * 10f / 100f);
        charHelmet.setY(charBackground.getY() + 100f / 100f * charBackground.getHeight() * 72f / 100f);
        // touchDown returns true so this actor also receives the matching touchUp, which opens the
        // list on release. Every button listener in this screen follows the same pattern.
        charHelmet.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                generateItemList("helmet");
            }
        });
        stage.addActor(charHelmet);
        charBracers = new BaseActor();
        if(fighter.arms != null) {
            String image = ((JSONObject) game.stats.get("armors").get(fighter.arms.id)).getString("imagePrefix") + game.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix");
            charBracers.setTexture(equipmentAtlas.findRegion(image), Float.valueOf(iconSize).intValue(), Float.valueOf(iconSize).intValue());
        } else {
            charBracers.setTexture(equipmentAtlas.findRegion("empty"), Float.valueOf(iconSize).intValue(), Float.valueOf(iconSize).intValue());
        }
        charBracers.setX(charBackground.getX() + 100f / 100f * charBackground.getWidth() * 72f / 100f);
        charBracers.setY(charBackground.getY() + 100f / 100f * charBackground.getHeight() * 60f / 100f);
        charBracers.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                generateItemList("bracers");
            }
        });
        stage.addActor(charBracers);
        // Aspect
        if(PropertiesReader.verifyKey(game.mail, game.key, game.checksum).equalsIgnoreCase("extra")) {
            aspect = new Button(game.uiSkin, "aspect");
            // Half an icon, clamped between 50 and 100; the 50f / 50f factors are 1.
            aspect.setWidth(MathUtils.clamp(iconSize / 2, 50f / 50f * 50, 50f / 50f * 100));
            aspect.setHeight(aspect.getWidth());
            aspect.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    generateAspectMenu();
                }
            });
            // Centred at 55% of the board width and level with the figure's base, 5% above the
            // board's bottom.
            aspect.setX(charBackground.getX() + 100f / 100f * charBackground.getWidth() * 55f / 100f - aspect.getWidth() / 2f);
            aspect.setY(charBackground.getY() + 100f / 100f * charBackground.getHeight() * 5f / 100f);
            if(game.gameMode.equalsIgnoreCase("story")) {
                aspect.setVisible(false);
            }
            stage.addActor(aspect);
        }
        // Rest of the character
        charArmor = new BaseActor();
        if(fighter.body != null) {
            String image = ((JSONObject) game.stats.get("armors").get(fighter.body.id)).getString("imagePrefix") + game.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix");
            charArmor.setTexture(equipmentAtlas.findRegion(image), Float.valueOf(iconSize).intValue(), Float.valueOf(iconSize).intValue());
        } else {
            charArmor.setTexture(equipmentAtlas.findRegion("empty"), Float.valueOf(iconSize).intValue(), Float.valueOf(iconSize).intValue());
        }
        charArmor.setX(charBackground.getX() + 100f / 100f * charBackground.getWidth() * 72f / 100f);
        charArmor.setY(charBackground.getY() + 100f / 100f * charBackground.getHeight() * 35f / 100f);
        charArmor.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                generateItemList("armor");
            }
        });
        stage.addActor(charArmor);
        charWeapon = new BaseActor();
        if(fighter.weapon != null) {
            String image = ((JSONObject) game.stats.get("weapons").get(fighter.weapon.id)).getString("imagePrefix") + game.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix");
            charWeapon.setTexture(equipmentAtlas.findRegion(image), Float.valueOf(iconSize).intValue(), Float.valueOf(iconSize).intValue());
        } else {
            charWeapon.setTexture(equipmentAtlas.findRegion("empty"), Float.valueOf(iconSize).intValue(), Float.valueOf(iconSize).intValue());
        }
        charWeapon.setX(charBackground.getX() + 100f / 100f * charBackground.getWidth() * 10f / 100f);
        charWeapon.setY(charBackground.getY() + 100f / 100f * charBackground.getHeight() * 10f / 100f);
        // Weapons are locked while a bet or certain quests are active
        if(game.saveGame == null || game.saveGame.get("special") == null || !(game.saveGame.get("special").contains("bet-weapon") || game.saveGame.get("special").contains("quest11") || game.saveGame.get("special").contains("quest12"))) {
            // Without this listener the weapon icon is still drawn, but tapping it does nothing.
            charWeapon.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    generateItemList("weapons");
                }
            });
        }
        stage.addActor(charWeapon);
        charOffHand = new BaseActor();
        if(fighter.offHand != null) {
            String image = ((JSONObject) game.stats.get("weapons").get(fighter.offHand.id)).getString("imagePrefix") + game.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix");
            charOffHand.setTexture(equipmentAtlas.findRegion(image), Float.valueOf(iconSize).intValue(), Float.valueOf(iconSize).intValue());
        } else {
            charOffHand.setTexture(equipmentAtlas.findRegion("empty"), Float.valueOf(iconSize).intValue(), Float.valueOf(iconSize).intValue());
        }
        charOffHand.setX(charBackground.getX() + 100f / 100f * charBackground.getWidth() * 72f / 100f);
        charOffHand.setY(charBackground.getY() + 100f / 100f * charBackground.getHeight() * 10f / 100f);
        // Same lock as the weapon slot: the off-hand list cannot be opened while any of those
        // three markers is in the save's special entry.
        if(game.saveGame == null || game.saveGame.get("special") == null || !(game.saveGame.get("special").contains("bet-weapon") || game.saveGame.get("special").contains("quest11") || game.saveGame.get("special").contains("quest12"))) {
            charOffHand.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    generateItemList("offhand");
                }
            });
        }
        stage.addActor(charOffHand);
        selectedItem = new BaseActor();
        // The preview is one icon wide in portrait and 4/5 of an icon in landscape. It stays
        // hidden until an entry is tapped.
        selectedItem.setTexture(equipmentAtlas.findRegion("empty"), Float.valueOf((game.portraitmode ? iconSize : iconSize * 4f / 5f)).intValue(), Float.valueOf((game.portraitmode ? iconSize : iconSize * 4f / 5f)).intValue());
        selectedItem.setX(itemBackground.getX() + UIHelpers.calcHeightProportion(game, 6f, 6f));
        selectedItem.setY(itemBackground.getY() + itemBackground.getHeight() - selectedItem.getHeight() - UIHelpers.calcHeightProportion(game, 4f, 4f));
        selectedItem.setVisible(false);
        stage.addActor(selectedItem);
        selectedItemName = new Label("Weapon", game.uiSkin, "default");
        // Alignment 1 is Align.center.
        selectedItemName.setAlignment(1);
        selectedItemName.setColor(game.uiSkin.get("lightiron", Color.class));
        selectedItemName.setVisible(false);
        selectedItemName.setWidth(selectedItem.getWidth() + UIHelpers.calcHeightProportion(game, 3f, 4f));
        // Text scales by the ratio of the view height to the base height, the same factor the
        // other labels on this screen use.
        selectedItemName.setFontScale(game.viewHeight / game.heightBASE);
        selectedItemName.setX(selectedItem.getX() - UIHelpers.calcHeightProportion(game, 1.5f, 2f));
        // The name label sits under the preview and the tier label under that, each moved down by
        // its own preferred height plus a gap.
        selectedItemName.setY(selectedItem.getY() - UIHelpers.calcHeightProportion(game, 1.5f, 1.5f) - selectedItemName.getPrefHeight());
        stage.addActor(selectedItemName);
        selectedItemTier = new Label("Tier: wood", game.uiSkin, "default");
        selectedItemTier.setAlignment(1);
        selectedItemTier.setColor(game.uiSkin.get("lightiron", Color.class));
        selectedItemTier.setVisible(false);
        selectedItemTier.setWidth(selectedItem.getWidth() + UIHelpers.calcHeightProportion(game, 3f, 4f));
        selectedItemTier.setFontScale(game.viewHeight / game.heightBASE);
        selectedItemTier.setX(selectedItem.getX() - UIHelpers.calcHeightProportion(game, 1.5f, 2f));
        selectedItemTier.setY(selectedItemName.getY() - UIHelpers.calcHeightProportion(game, 1.5f, 1.5f) - selectedItemTier.getPrefHeight());
        stage.addActor(selectedItemTier);
        itemInfo = new Label("", game.uiSkin, "default");
        // The divisor is heightBASE × 5/4, so the info text is drawn at 4/5 of the other labels'
        // scale.
        itemInfo.setFontScale(game.viewHeight / (game.heightBASE * 5f / 4f));
        itemInfo.setAlignment(Align.topLeft);
        itemInfo.setColor(game.uiSkin.get("lightiron", Color.class));
        itemInfo.setWrap(true);
        itemInfo.setWidth(itemBackground.getWidth() - UIHelpers.calcHeightProportion(game, 22f, 22f));
        // The info text starts at the end of the name label, but no nearer than the preview's
        // right edge plus a gap and no further than the panel's right edge.
        itemInfo.setX(MathUtils.clamp(selectedItemName.getX() + selectedItemName.getPrefWidth(), selectedItem.getX() + selectedItem.getWidth() + UIHelpers.calcHeightProportion(game, 4f, 4f), itemBackground.getX() + itemBackground.getWidth()));
        itemInfo.setVisible(false);
        stage.addActor(itemInfo);
        statsBackground = new NinePatchActor(game.uiSkin.get("statspane", NinePatch.class));
        statsBackground.setVisible(false);
        stage.addActor(statsBackground);
        TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
        // Stat bars start at 10 by 10. itemListener resizes and places them each time a weapon is
        // tapped.
        for(int i = 0; i < 6; i++) {
            BaseActor newBar = new BaseActor();
            newBar.setTexture(uiAtlas.findRegion("stat"), 10f, 10f);
            newBar.setVisible(false);
            stage.addActor(newBar);
            statsBars.add(newBar);
        }
        equipItem = new Button(game.uiSkin, "equipmentmenu");
        equipItem.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Current assets are unloaded before the equipment changes. The redraw flag set at
                // the end makes render load the new set.
                Fighter.unloadFighterAssets(game, fighter, true, true);
                TextureAtlas equipmentAtlas = game.manager.get(game.getOverridenAsset("data/equipment/equipment.atlas"), TextureAtlas.class);
                // Equip reads what itemListener stored in selectedItem.params. The type is one of
                // helmet, bracers, armor, weapons or offhand.
                String itemId = (String) selectedItem.params.get("id");
                String itemType = (String) selectedItem.params.get("type");
                String itemTier = (String) selectedItem.params.get("tier");
                if(game.gameMode.equalsIgnoreCase("tournament")) {
                    // One unit of the new item leaves stock, except for the empty choice and for
                    // off-hand items other than shield, whose stock this screen never changes.
                    if (!(itemId.equalsIgnoreCase("empty") || (itemType.equalsIgnoreCase("offhand") && !itemId.equalsIgnoreCase("shield")))) {
                        stocksOrig.put(itemId, stocksOrig.get(itemId) - 1);
                    }
                }
                // When the off-hand is replaced, a shield goes back to stock; other off-hand items
                // do not.
                if(itemType.equalsIgnoreCase("offhand")) {
                    if(game.gameMode.equalsIgnoreCase("tournament")) {
                        if (fighter.offHand != null && fighter.offHand.id.equalsIgnoreCase("shield")) {
                            stocksOrig.put(fighter.offHand.id, stocksOrig.get(fighter.offHand.id) + 1);
                        }
                    }
                    // Each slot branch sets the fighter field to null for the empty choice, or
                    // otherwise to a new Equipment with the chosen id and tier. It then sets the
                    // slot icon to match, at the icon's current size.
                    if(itemId.equalsIgnoreCase("empty")) {
                        fighter.offHand = null;
                        charOffHand.setTexture(equipmentAtlas.findRegion("empty"), charOffHand.getWidth(), charOffHand.getHeight());
                    } else {
                        fighter.offHand = new Equipment();
                        fighter.offHand.id = itemId;
                        fighter.offHand.tier = itemTier;
                        String image = ((JSONObject) game.stats.get("weapons").get(fighter.offHand.id)).getString("imagePrefix") + game.stats.get("tiers").getJSONObject(itemTier).getString("imageSuffix");
                        charOffHand.setTexture(equipmentAtlas.findRegion(image), charOffHand.getWidth(), charOffHand.getHeight());
                    }
                } else if(itemType.equalsIgnoreCase("weapons")) {
                    if (game.gameMode.equalsIgnoreCase("tournament")) {
                        // The old weapon goes back to stock. Inside that same check, a worn shield
                        // also goes back when the new weapon's type starts with 2h, because the
                        // step below clears the off-hand for any type other than 1h.
                        if (fighter.weapon != null && !fighter.weapon.id.equalsIgnoreCase("")) {
                            stocksOrig.put(fighter.weapon.id, stocksOrig.get(fighter.weapon.id) + 1);
                            if (fighter.offHand != null && fighter.offHand.id.equalsIgnoreCase("shield") && ((JSONObject) game.stats.get("weapons").get(itemId)).getString("type").startsWith("2h")) {
                                stocksOrig.put(fighter.offHand.id, stocksOrig.get(fighter.offHand.id) + 1);
                            }
                        }
                    }
                    // The weapon list has no empty entry, so this branch always stores a weapon.
                    fighter.weapon = new Equipment();
                    fighter.weapon.id = itemId;
                    fighter.weapon.tier = itemTier;
                    String image = ((JSONObject) game.stats.get("weapons").get(fighter.weapon.id)).getString("imagePrefix") + game.stats.get("tiers").getJSONObject(itemTier).getString("imageSuffix");
                    charWeapon.setTexture(equipmentAtlas.findRegion(image), charWeapon.getWidth(), charWeapon.getHeight());
                    String weaponType = ((JSONObject) game.stats.get("weapons").get(fighter.weapon.id)).getString("type");
                    // Any weapon type other than exactly 1h (ignoring case) clears the off-hand
                    // field and its icon.
                    if(!weaponType.equalsIgnoreCase("1h")) {
                        // Remove offhand
                        fighter.offHand = null;
                        charOffHand.setTexture(equipmentAtlas.findRegion("empty"), charOffHand.getWidth(), charOffHand.getHeight());
                    }
                } else if(itemType.equalsIgnoreCase("armor")) {
                    if (game.gameMode.equalsIgnoreCase("tournament")) {
                        // The old armor piece returns to stock when there was one with a non-empty
                        // id. Bracers and helmet follow the same pattern with their own slots.
                        if (fighter.body != null && !fighter.body.id.equalsIgnoreCase("")) {
                            stocksOrig.put(fighter.body.id, stocksOrig.get(fighter.body.id) + 1);
                        }
                    }
                    if(itemId.equalsIgnoreCase("empty")) {
                        fighter.body = null;
                        charArmor.setTexture(equipmentAtlas.findRegion("empty"), charArmor.getWidth(), charArmor.getHeight());
                    } else {
                        fighter.body = new Equipment();
                        fighter.body.id = itemId;
                        fighter.body.tier = itemTier;
                        String image = ((JSONObject) game.stats.get("armors").get(fighter.body.id)).getString("imagePrefix") + game.stats.get("tiers").getJSONObject(itemTier).getString("imageSuffix");
                        charArmor.setTexture(equipmentAtlas.findRegion(image), charArmor.getWidth(), charArmor.getHeight());
                    }
                } else if(itemType.equalsIgnoreCase("bracers")) {
                    if (game.gameMode.equalsIgnoreCase("tournament")) {
                        if (fighter.arms != null && !fighter.arms.id.equalsIgnoreCase("")) {
                            stocksOrig.put(fighter.arms.id, stocksOrig.get(fighter.arms.id) + 1);
                        }
                    }
                    if(itemId.equalsIgnoreCase("empty")) {
                        fighter.arms = null;
                        charBracers.setTexture(equipmentAtlas.findRegion("empty"), charBracers.getWidth(), charBracers.getHeight());
                    } else {
                        fighter.arms = new Equipment();
                        fighter.arms.id = itemId;
                        fighter.arms.tier = itemTier;
                        String image = ((JSONObject) game.stats.get("armors").get(fighter.arms.id)).getString("imagePrefix") + game.stats.get("tiers").getJSONObject(itemTier).getString("imageSuffix");
                        charBracers.setTexture(equipmentAtlas.findRegion(image), charBracers.getWidth(), charBracers.getHeight());
                    }
                } else if(itemType.equalsIgnoreCase("helmet")) {
                    if (game.gameMode.equalsIgnoreCase("tournament")) {
                        if (fighter.head != null && !fighter.head.id.equalsIgnoreCase("")) {
                            stocksOrig.put(fighter.head.id, stocksOrig.get(fighter.head.id) + 1);
                        }
                    }
                    if(itemId.equalsIgnoreCase("empty")) {
                        fighter.head = null;
                        charHelmet.setTexture(equipmentAtlas.findRegion("empty"), charHelmet.getWidth(), charHelmet.getHeight());
                    } else {
                        fighter.head = new Equipment();
                        fighter.head.id = itemId;
                        fighter.head.tier = itemTier;
                        String image = ((JSONObject) game.stats.get("armors").get(fighter.head.id)).getString("imagePrefix") + game.stats.get("tiers").getJSONObject(itemTier).getString("imageSuffix");
                        charHelmet.setTexture(equipmentAtlas.findRegion(image), charHelmet.getWidth(), charHelmet.getHeight());
                    }
                }
                // The equip sound plays at the game's sound volume.
                game.manager.get(game.getOverridenAsset("sound/equip.ogg"), Sound.class).play(game.soundVolume);
                // Tier numbers are recomputed before the list is rebuilt, so the rebuilt list's
                // upgrade checks see the new equipment.
                tierNumberArmor = Fighter.getMaxTierNumber(fighter, "armor");
                tierNumberWeapon = Fighter.getMaxTierNumber(fighter, "weapon");
                // The detail panel is cleared, so another list entry must be tapped before
                // equipping again.
                selectedItem.setVisible(false);
                selectedItemName.setVisible(false);
                selectedItemTier.setVisible(false);
                itemInfo.setVisible(false);
                statsBackground.setVisible(false);
                for(BaseActor currBar : statsBars) {
                    currBar.setVisible(false);
                }
                // In tournament mode the list is rebuilt, so stock labels show the new counts and
                // items with no stock left drop out. In other modes the old entries stay.
                if(game.gameMode.equalsIgnoreCase("tournament")) {
                    generateItemList(itemType);
                }
                equipItem.setVisible(false);
                redrawFighter = true;
            }
        });
        equipItem.setVisible(false);
        equipItem.setWidth(UIHelpers.calcHeightProportion(game, 6f, 6f));
        equipItem.setHeight(equipItem.getWidth());
        equipItem.setX(itemBackground.getX() + itemBackground.getWidth() - equipItem.getWidth() - UIHelpers.calcHeightProportion(game, 4f, 4f));
        equipItem.setY(itemBackground.getY() + UIHelpers.calcHeightProportion(game, 2f, 2f));
        stage.addActor(equipItem);

        // Aspect menu
        bodyType = UIHelpers.createSelectBox(game, UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
        // Body type choices are the keys of parts.bodyTypes, sorted.
        ArrayList<String> availableBodyTypes = new ArrayList<String>(game.stats.get("parts").getJSONObject("bodyTypes").keySet());
        Collections.sort(availableBodyTypes);
        String[] availableBodyTypesArr = new String[availableBodyTypes.size()];
        availableBodyTypesArr = availableBodyTypes.toArray(availableBodyTypesArr);
        bodyType.setItems(availableBodyTypesArr);
        // Preselects the fighter's current body type. The sub-type and arms type lists built below
        // depend on this selection.
        bodyType.setSelected(fighter.bodyType);
        bodyType.addListener(new ChangeListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                // A body type change unloads the current assets and flags a redraw before the
                // fighter's fields change.
                Fighter.unloadFighterAssets(game, fighter, true, true);
                redrawFighter = true;
                // Sub-types and arms types come from comma-separated strings on the body type
                // entry, so "a,b" gives two choices. Each box then falls back to its first item.
                String availableBodySubTypes = game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(bodyType.getSelected()).getString("subTypes");
                bodySubType.setItems(availableBodySubTypes.split(","));
                bodySubType.setSelected(bodySubType.getItems().first());
                String availableArmsTypes = game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(bodyType.getSelected()).getString("armsTypes");
                armsType.setItems(availableArmsTypes.split(","));
                armsType.setSelected(armsType.getItems().first());
                StringBuilder accessoriesAvailable = StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(bodyType.getSelected()).getString("accessoryTypes"), ":");
                // Checkbox i is visible only when the new body type has an i-th accessory, and
                // every box is unchecked.
                for(int i = 0; i < 15; i++) {
                    String currAvailableAccessory = StringList.get(accessoriesAvailable, i, ":");
                    if(!currAvailableAccessory.equalsIgnoreCase("")) {
                        accessoryList.get(i).setVisible(true);
                    } else {
                        accessoryList.get(i).setVisible(false);
                    }
                    accessoryList.get(i).setChecked(false);
                }
                fighter.bodyType = bodyType.getSelected();
                fighter.bodySubType = bodySubType.getSelected();
                fighter.skinType = game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinType");
                fighter.armsType = armsType.getSelected();
                // Cleared after the checkbox loop, so the accessory list ends up empty whatever
                // the checkbox listeners did while the boxes were being unchecked.
                fighter.accessoryTypes = "";
                // Skin type and head types are not chosen by the player. Both are copied from the
                // body type entry.
                fighter.headType = game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(bodyType.getSelected()).getString("headTypes");
                // The fighter returned by Fighter.updateSpecials replaces the clone. Its flag
                // argument is true only for a tournament with an empty save.
                fighter = Fighter.updateSpecials(game, fighter, (game.saveGame.isEmpty() && game.gameMode.equalsIgnoreCase("tournament")));
            }
        });
        bodyType.setVisible(false);
        bodyType.setWidth(bodyType.getPrefWidth());
        bodyType.setX(itemBackground.getX() + itemBackground.getWidth() * 45f / 100f);
        // Rows in the panel sit at 72% of its height for body type and sub-type, 47% for arms type
        // and 22% for accessories. The three colour buttons use the same rows.
        bodyType.setY(itemBackground.getY() + itemBackground.getHeight() * 72f / 100f - bodyType.getHeight() / 2f);
        stage.addActor(bodyType);
        lBodyType = new Label(PropertiesReader.getMessage(game.gameMessages, "game.stats.aspect.bodytype") + ": ", game.uiSkin, "default");
        lBodyType.setColor(game.uiSkin.get("lightiron", Color.class));
        lBodyType.setAlignment(Align.right);
        lBodyType.setVisible(false);
        lBodyType.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(lBodyType, game.viewHeight / game.heightBASE, itemBackground.getWidth() * 25f / 100f, 0f);
        // Right-aligned labels end a small gap left of their selector, which starts at 45% of the
        // panel width, or 85% for the sub-type.
        lBodyType.setX(itemBackground.getX() + itemBackground.getWidth() * 45f / 100f - lBodyType.getWidth() - UIHelpers.calcHeightProportion(game, 1f, 1f));
        lBodyType.setY(itemBackground.getY() + itemBackground.getHeight() * 72f / 100f - lBodyType.getPrefHeight() / 2f);
        stage.addActor(lBodyType);
        bodySubType = UIHelpers.createSelectBox(game, UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
        // Sub-type choices depend on the body type selected above, so this must come after
        // bodyType.setSelected.
        String availableBodySubTypes = game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(bodyType.getSelected()).getString("subTypes");
        bodySubType.setItems(availableBodySubTypes.split(","));
        bodySubType.setSelected(fighter.bodySubType);
        // The guard keeps assets from being unloaded twice when a body type change has already set
        // the redraw flag.
        bodySubType.addListener(new ChangeListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                if(!redrawFighter) {
                    Fighter.unloadFighterAssets(game, fighter, true, true);
                    redrawFighter = true;
                }
                fighter.bodySubType = bodySubType.getSelected();
            }
        });
        bodySubType.setVisible(false);
        bodySubType.setWidth(bodySubType.getPrefWidth());
        bodySubType.setX(itemBackground.getX() + itemBackground.getWidth() * 85f / 100f);
        bodySubType.setY(itemBackground.getY() + itemBackground.getHeight() * 72f / 100f - bodySubType.getHeight() / 2f);
        stage.addActor(bodySubType);
        lBodySubType = new Label(PropertiesReader.getMessage(game.gameMessages, "game.stats.aspect.bodysubtype") + ": ", game.uiSkin, "default");
        lBodySubType.setColor(game.uiSkin.get("lightiron", Color.class));
        lBodySubType.setAlignment(Align.right);
        lBodySubType.setVisible(false);
        lBodySubType.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(lBodySubType, game.viewHeight / game.heightBASE, itemBackground.getWidth() * 25f / 100f, 0f);
        lBodySubType.setX(itemBackground.getX() + itemBackground.getWidth() * 85f / 100f - lBodySubType.getWidth() - UIHelpers.calcHeightProportion(game, 1f, 1f));
        lBodySubType.setY(itemBackground.getY() + itemBackground.getHeight() * 72f / 100f - lBodySubType.getPrefHeight() / 2f);
        stage.addActor(lBodySubType);
        armsType = UIHelpers.createSelectBox(game, UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
        String availableArmsTypes = game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(bodyType.getSelected()).getString("armsTypes");
        armsType.setItems(availableArmsTypes.split(","));
        armsType.setSelected(fighter.armsType);
        armsType.addListener(new ChangeListener() {
            public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                if(!redrawFighter) {
                    Fighter.unloadFighterAssets(game, fighter, true, true);
                    redrawFighter = true;
                }
                fighter.armsType = armsType.getSelected();
            }
        });
        armsType.setVisible(false);
        armsType.setWidth(armsType.getPrefWidth());
        armsType.setX(itemBackground.getX() + itemBackground.getWidth() * 45f / 100f);
        armsType.setY(itemBackground.getY() + itemBackground.getHeight() * 47f / 100f - armsType.getHeight() / 2f);
        stage.addActor(armsType);
        lArmsType = new Label(PropertiesReader.getMessage(game.gameMessages, "game.stats.aspect.armstype") + ": ", game.uiSkin, "default");
        lArmsType.setColor(game.uiSkin.get("lightiron", Color.class));
        lArmsType.setAlignment(Align.right);
        lArmsType.setVisible(false);
        lArmsType.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(lArmsType, game.viewHeight / game.heightBASE, itemBackground.getWidth() * 25f / 100f, 0f);
        lArmsType.setX(itemBackground.getX() + itemBackground.getWidth() * 45f / 100f - lArmsType.getWidth() - UIHelpers.calcHeightProportion(game, 1f, 1f));
        lArmsType.setY(itemBackground.getY() + itemBackground.getHeight() * 47f / 100f - lArmsType.getPrefHeight() / 2f);
        stage.addActor(lArmsType);
        lAccessories = new Label(PropertiesReader.getMessage(game.gameMessages, "game.stats.aspect.accessories") + ": ", game.uiSkin, "default");
        lAccessories.setColor(game.uiSkin.get("lightiron", Color.class));
        lAccessories.setAlignment(Align.right);
        lAccessories.setVisible(false);
        lAccessories.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(lAccessories, game.viewHeight / game.heightBASE, itemBackground.getWidth() * 25f / 100f, 0f);
        lAccessories.setX(itemBackground.getX() + itemBackground.getWidth() * 45f / 100f - lAccessories.getWidth() - UIHelpers.calcHeightProportion(game, 1f, 1f));
        lAccessories.setY(itemBackground.getY() + itemBackground.getHeight() * 22f / 100f - lAccessories.getPrefHeight() / 2f);
        stage.addActor(lAccessories);
        accessoryList = new ArrayList<Button>();
        // Accessories available for the selected body type, as a ':'-separated StringList that the
        // loop reads by index.
        StringBuilder accessoriesAvailable = StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(bodyType.getSelected()).getString("accessoryTypes"), ":");
        for (int i = 0; i < 15; i++) {
            Button accessory = new Button(game.uiSkin, "check");
            accessory.addListener(new ChangeListener() {
                // The listener finds its own button's index j, then adds or removes the j-th
                // available accessory in the fighter's ':'-separated list, depending on the new
                // checked state.
                public void changed (ChangeListener.ChangeEvent event, Actor actor) {
                    if(!redrawFighter) {
                        Fighter.unloadFighterAssets(game, fighter, true, true);
                        redrawFighter = true;
                    }
                    StringBuilder accessoriesAvailable = StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(bodyType.getSelected()).getString("accessoryTypes"), ":");
                    StringBuilder currAccessories = StringList.create(fighter.accessoryTypes, ":");
                    for(int j = 0; j < accessoryList.size(); j++) {
                        if(accessoryList.get(j) == event.getListenerActor()) {
                            if (accessoryList.get(j).isChecked()) {
                                fighter.accessoryTypes = StringList.append(currAccessories, StringList.get(accessoriesAvailable, j, ":"), ":").toString();
                            } else {
                                // Removal is by position: StringList.getPosition looks up where
                                // that accessory sits in the fighter's list.
                                fighter.accessoryTypes = StringList.remove(currAccessories, StringList.getPosition(currAccessories, StringList.get(accessoriesAvailable, j, ":"), ":"), ":").toString();
                            }
                            break;
                        }
                    }
                }
            });
            String currAvailableAccessory = StringList.get(accessoriesAvailable, i, ":");
            if(!currAvailableAccessory.equalsIgnoreCase("")) {
                // A box starts checked when the fighter's accessory string contains that
                // accessory's name; boxes with no accessory stay unchecked.
                if (fighter.accessoryTypes.contains(currAvailableAccessory)) {
                    accessory.setChecked(true);
                }
            } else {
                accessory.setChecked(false);
            }
            accessory.setVisible(false);
            accessory.setWidth(UIHelpers.calcHeightProportion(game, 3.5f, 3.5f));
            accessory.setHeight(accessory.getWidth());
            // Eight boxes per row. Column i % 8 adds 6% of the panel width, starting from 45%, and
            // row i / 8 moves down by 110% of a box height. For i = 9 that puts the box at 51% on
            // the second row.
            accessory.setX(itemBackground.getX() + itemBackground.getWidth() * (45 + i % 8 * 6) / 100f);
            accessory.setY(itemBackground.getY() + itemBackground.getHeight() * 22f / 100f - (i / 8) * (accessory.getHeight() * 110f / 100f));
            accessoryList.add(accessory);
            stage.addActor(accessory);
        }
        skinColor = new Button(game.uiSkin, "colorpicker");
        skinColor.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // All three colour buttons open the same picker and pass the kind of colour to
                // set.
                showColorPicker("skin");
            }
        });
        skinColor.setVisible(false);
        skinColor.setWidth(iconSize / 2f);
        skinColor.setHeight(iconSize / 2f);
        skinColor.setX(itemBackground.getX() + itemBackground.getWidth() * 8f / 100f);
        skinColor.setY(itemBackground.getY() + itemBackground.getHeight() * 47f / 100f - skinColor.getHeight() / 2f);
        stage.addActor(skinColor);
        bodyColor = new Button(game.uiSkin, "colorpicker");
        bodyColor.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                showColorPicker("body");
            }
        });
        bodyColor.setVisible(false);
        bodyColor.setWidth(iconSize / 2f);
        bodyColor.setHeight(iconSize / 2f);
        bodyColor.setX(itemBackground.getX() + itemBackground.getWidth() * 8f / 100f);
        bodyColor.setY(itemBackground.getY() + itemBackground.getHeight() * 72f / 100f - bodyColor.getHeight() / 2f);
        stage.addActor(bodyColor);
        accessoryColor = new Button(game.uiSkin, "colorpicker");
        accessoryColor.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                showColorPicker("accessory");
            }
        });
        accessoryColor.setVisible(false);
        accessoryColor.setWidth(iconSize / 2f);
        accessoryColor.setHeight(iconSize / 2f);
        accessoryColor.setX(itemBackground.getX() + itemBackground.getWidth() * 8f / 100f);
        accessoryColor.setY(itemBackground.getY() + itemBackground.getHeight() * 22f / 100f - accessoryColor.getHeight() / 2f);
        stage.addActor(accessoryColor);
        pickColor = new BaseActor();
        // The palette image is 600 by 388. It is centred horizontally and its bottom is level with
        // the detail panel.
        pickColor.setTexture(game.uiSkin.get("colors", TextureRegion.class), 600f, 388f);
        pickColor.setVisible(false);
        pickColor.setX((game.viewWidth - pickColor.getWidth()) / 2f);
        pickColor.setY(itemBackground.getY());
        stage.addActor(pickColor);
        pickColorFrame = new NinePatchActor(game.uiSkin.get("iconframe", NinePatch.class));
        pickColorFrame.setVisible(false);
        // The frame is drawn above the palette; turning off its touch lets taps reach the palette
        // underneath.
        pickColorFrame.setTouchable(Touchable.disabled);
        // The frame is the palette plus 7 on every side: 600 + 2 × 7 = 614 and 388 + 2 × 7 = 402.
        pickColorFrame.setWidth(100f / 100f * 614f);
        pickColorFrame.setHeight(100f / 100f * 402f);
        pickColorFrame.setX(pickColor.getX() - (100f / 100f) * 7f);
        pickColorFrame.setY(pickColor.getY() - (100f / 100f) * 7f);
        stage.addActor(pickColorFrame);
        exitColorButton = new Button(game.uiSkin, "ok");
        exitColorButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Closing hides only the picker; colours already picked stay on the fighter.
                pickColorFrame.setVisible(false);
                pickColor.setVisible(false);
                exitColorButton.setVisible(false);
            }
        });
        exitColorButton.setVisible(false);
        exitColorButton.setWidth(UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
        exitColorButton.setHeight(UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
        // The OK button sits just outside the frame's top-right corner.
        exitColorButton.setX(pickColorFrame.getX() + pickColorFrame.getWidth());
        exitColorButton.setY(pickColorFrame.getY() + pickColorFrame.getHeight() - exitColorButton.getHeight());
        stage.addActor(exitColorButton);

        applyButton = new Button(game.uiSkin, "ok");
        applyButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Apply hands the clone back according to the previous screen's type. For a type
                // not listed here nothing is written, and the screen still switches back.
                if(previousScreen instanceof DuelSetupScreen) {
                    // Any fighterType other than host (ignoring case) is stored as the client
                    // fighter. The duel screen is then sent a change message.
                    if (fighterType.equalsIgnoreCase("host")) {
                        ((DuelSetupScreen) previousScreen).hostFighter = fighter;
                    } else {
                        ((DuelSetupScreen) previousScreen).clientFighter = fighter;
                    }
                    ((DuelSetupScreen) previousScreen).sendMessage("change", "");
                } else if(previousScreen instanceof PrepSetupScreen) {
                    ((PrepSetupScreen) previousScreen).hostFighter = fighter;
                } else if(previousScreen instanceof TournamentGameScreen) {
                    ((TournamentGameScreen) previousScreen).fighter.accessoryColor = fighter.accessoryColor;
                    ((TournamentGameScreen) previousScreen).fighter.accessoryTypes = fighter.accessoryTypes;
                    ((TournamentGameScreen) previousScreen).fighter.armsType = fighter.armsType;
                    ((TournamentGameScreen) previousScreen).fighter.bodyColor = fighter.bodyColor;
                    ((TournamentGameScreen) previousScreen).fighter.bodySubType = fighter.bodySubType;
                    ((TournamentGameScreen) previousScreen).fighter.bodyType = fighter.bodyType;
                    ((TournamentGameScreen) previousScreen).fighter.skinColor = fighter.skinColor;
                    ((TournamentGameScreen) previousScreen).fighter.skinType = fighter.skinType;
                } else if(previousScreen instanceof TournamentSetupScreen) {
                    ((TournamentSetupScreen) previousScreen).hostFighter = fighter;
                    // Tournament setup also saves the stock counts changed on this screen, through
                    // Tournament.setWeaponsAvailable.
                    Tournament.setWeaponsAvailable(game, stocksOrig);
                }
                // The screen switches back before this one is disposed.
                game.setScreen(previousScreen);
                dispose();
            }
        });
        applyButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
        applyButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
        // Apply sits just left of centre at 49.65% of the width, and cancel just right of it at
        // 50.35%.
        applyButton.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - (applyButton.getWidth()));
        applyButton.setY(UIHelpers.calcHeightProportion(game, 5f, 1f));
        stage.addActor(applyButton);
        exitButton = new Button(game.uiSkin, "cancel");
        exitButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Cancel writes nothing into the previous screen and does not call
                // Tournament.setWeaponsAvailable; the clone goes away with this screen.
                game.setScreen(previousScreen);
                dispose();
            }
        });
        exitButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
        exitButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
        exitButton.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
        exitButton.setY(UIHelpers.calcHeightProportion(game, 5f, 1f));
        stage.addActor(exitButton);
    }

    @Override
    public void render (float delta) {
        // The asset manager keeps working through queued loads each frame.
        game.manager.update();
        stage.act(delta);
        // Redraws happen here instead of in the listeners. Assets are loaded first, then
        // drawFighter fetches them by path, then the flag is cleared, so several edits within one
        // frame cost one redraw.
        if(redrawFighter) {
            Fighter.loadFighterAssets(game, fighter, true, true);
            // This screen always shows the idle pose with no direction.
            drawFighter("idle", "");
            redrawFighter = false;
        }
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    @Override
    public void receivedPacket (String content) {
        // Packets are forwarded only to a DuelSetupScreen; for any other previous screen they are
        // dropped.
        if(previousScreen instanceof DuelSetupScreen) {
            previousScreen.receivedPacket(content);
        }
    }

    /**
     * Rebuilds the item strip for one slot type: helmet, bracers, armor, weapons or offhand. It
     * lists an empty entry (except for weapons), the wood tier, and any caparace or iron upgrades
     * the fighter may take, then sizes the scroll pane to fit. Each entry is a Stack holding the
     * item image and, in tournament mode, a stock label, with a new itemListener attached.
     */
    private void generateItemList(String type) {
        bodyType.setVisible(false);
        lBodyType.setVisible(false);
        bodySubType.setVisible(false);
        lBodySubType.setVisible(false);
        armsType.setVisible(false);
        for(int i = 0; i < accessoryList.size(); i++) {
            accessoryList.get(i).setVisible(false);
        }
        lArmsType.setVisible(false);
        lAccessories.setVisible(false);
        skinColor.setVisible(false);
        bodyColor.setVisible(false);
        accessoryColor.setVisible(false);
        TextureAtlas equipmentAtlas = game.manager.get(game.getOverridenAsset("data/equipment/equipment.atlas"), TextureAtlas.class);
        // Previous entries are removed from the stage and the list emptied before the new ones are
        // added.
        for(BaseActor currItem : availableItems) {
            currItem.remove();
        }
        availableItems = new ArrayList<BaseActor>();
        itemList.clearChildren();
        selectedItem.setVisible(false);
        selectedItemName.setVisible(false);
        selectedItemTier.setVisible(false);
        itemInfo.setVisible(false);
        statsBackground.setVisible(false);
        for(BaseActor currBar : statsBars) {
            currBar.setVisible(false);
        }
        equipItem.setVisible(false);
        int currArmorMultiplier = 0;
        // The armor upgrade level is a single character parsed as a number, so only levels 0 to 9
        // fit, and a non-digit at that spot makes parseInt throw.
        if(fighter.services.contains("upgradearmor")) {
            // Upgrade level is the digit right after the service name
            int serviceMultiplierPosition = fighter.services.indexOf("upgradearmor") + 13;
            currArmorMultiplier = Integer.parseInt(fighter.services.substring(serviceMultiplierPosition, serviceMultiplierPosition + 1));
        }
        int currWeaponMultiplier = 0;
        if(fighter.services.contains("upgradeweapon")) {
            // Upgrade level is the digit right after the service name
            int serviceMultiplierPosition = fighter.services.indexOf("upgradeweapon") + 14;
            currWeaponMultiplier = Integer.parseInt(fighter.services.substring(serviceMultiplierPosition, serviceMultiplierPosition + 1));
        }
        int numItems = 0;
        // The empty entry comes first, tagged with tier wood, and picking it clears the slot.
        if(type.equalsIgnoreCase("helmet")) {
            BaseActor empty = new BaseActor();
            empty.setTexture(equipmentAtlas.findRegion("empty"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
            empty.params.put("id", "empty");
            empty.params.put("type", "helmet");
            empty.params.put("tier", "wood");
            Stack sEmpty = new Stack();
            sEmpty.add(empty);
            sEmpty.addListener(itemListener());
            itemList.addActor(sEmpty);
            numItems++;
            // Outside tournament mode the wood helmet is always offered; in tournament mode only
            // while its stock is above zero. The upgraded tiers are nested inside this check, so
            // they also need wood stock.
            if(!game.gameMode.equalsIgnoreCase("tournament") || stocksOrig.get("helmet") != null && stocksOrig.get("helmet") > 0) {
                BaseActor helmetw = new BaseActor();
                helmetw.setTexture(equipmentAtlas.findRegion("ahelmetw"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                helmetw.params.put("id", "helmet");
                helmetw.params.put("type", "helmet");
                helmetw.params.put("tier", "wood");
                Stack sHelmetw = new Stack();
                sHelmetw.add(helmetw);
                // The stock label is stacked over the image at the bottom right, as wide as a slot
                // icon.
                if(game.gameMode.equalsIgnoreCase("tournament")) {
                    int numStock = stocksOrig.get("helmet");
                    Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                    stock.setAlignment(Align.bottomRight);
                    stock.setColor(game.uiSkin.get("lightiron", Color.class));
                    stock.setFontScale(game.viewHeight / game.heightBASE);
                    stock.setWidth(charHelmet.getWidth());
                    stock.layout();
                    sHelmetw.add(stock);
                }
                sHelmetw.addListener(itemListener());
                itemList.addActor(sHelmetw);
                numItems++;
                // Caparace needs the upgradearmor service and one of two conditions. Either this
                // slot already wears caparace, or the last digit of tierNumberArmor is below the
                // upgrade level and getDiffTierNumber for caparace on this slot fits the
                // remainder. For example, level 2 with tierNumberArmor % 10 = 1 leaves 1.
                if(fighter.services.contains("upgradearmor") && (((tierNumberArmor % 10 < currArmorMultiplier) && Fighter.getDiffTierNumber(fighter, "head", "caparace", Equipment.tierLevel("wood")) <= currArmorMultiplier - tierNumberArmor % 10) || (fighter.head != null && fighter.head.tier.equalsIgnoreCase("caparace")))) {
                    BaseActor helmetc = new BaseActor();
                    helmetc.setTexture(equipmentAtlas.findRegion("ahelmetc"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                    helmetc.params.put("id", "helmet");
                    helmetc.params.put("type", "helmet");
                    helmetc.params.put("tier", "caparace");
                    Stack sHelmetc = new Stack();
                    sHelmetc.add(helmetc);
                    if (game.gameMode.equalsIgnoreCase("tournament")) {
                        // Every tier of an item shares one stock count, keyed by the item id.
                        int numStock = stocksOrig.get("helmet");
                        Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                        stock.setAlignment(Align.bottomRight);
                        stock.setColor(game.uiSkin.get("lightiron", Color.class));
                        stock.setFontScale(game.viewHeight / game.heightBASE);
                        stock.setWidth(charHelmet.getWidth());
                        stock.layout();
                        sHelmetc.add(stock);
                    }
                    sHelmetc.addListener(itemListener());
                    itemList.addActor(sHelmetc);
                    numItems++;
                }
                // Iron uses the same test, and its budget path also needs equipmentLimit() == 2. A
                // fighter already wearing iron on this slot sees it regardless.
                if(fighter.services.contains("upgradearmor") && (((equipmentLimit() == 2 && tierNumberArmor % 10 < currArmorMultiplier) && Fighter.getDiffTierNumber(fighter, "head", "iron", Equipment.tierLevel("wood")) <= currArmorMultiplier - tierNumberArmor % 10) || (fighter.head != null && fighter.head.tier.equalsIgnoreCase("iron")))) {
                    BaseActor helmeti = new BaseActor();
                    helmeti.setTexture(equipmentAtlas.findRegion("ahelmeti"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                    helmeti.params.put("id", "helmet");
                    helmeti.params.put("type", "helmet");
                    helmeti.params.put("tier", "iron");
                    Stack sHelmeti = new Stack();
                    sHelmeti.add(helmeti);
                    if(game.gameMode.equalsIgnoreCase("tournament")) {
                        int numStock = stocksOrig.get("helmet");
                        Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                        stock.setAlignment(Align.bottomRight);
                        stock.setColor(game.uiSkin.get("lightiron", Color.class));
                        stock.setFontScale(game.viewHeight / game.heightBASE);
                        stock.setWidth(charHelmet.getWidth());
                        stock.layout();
                        sHelmeti.add(stock);
                    }
                    sHelmeti.addListener(itemListener());
                    itemList.addActor(sHelmeti);
                    numItems++;
                }
            }
        } else if(type.equalsIgnoreCase("bracers")) {
            // Bracers repeat the helmet pattern with the bracers id and stock key, checked against
            // the arms slot.
            BaseActor empty = new BaseActor();
            empty.setTexture(equipmentAtlas.findRegion("empty"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
            empty.params.put("id", "empty");
            empty.params.put("type", "bracers");
            empty.params.put("tier", "wood");
            Stack sEmpty = new Stack();
            sEmpty.add(empty);
            sEmpty.addListener(itemListener());
            itemList.addActor(sEmpty);
            numItems++;
            if(!game.gameMode.equalsIgnoreCase("tournament") || stocksOrig.get("bracers") != null && stocksOrig.get("bracers") > 0) {
                BaseActor bracersw = new BaseActor();
                bracersw.setTexture(equipmentAtlas.findRegion("abracersw"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                bracersw.params.put("id", "bracers");
                bracersw.params.put("type", "bracers");
                bracersw.params.put("tier", "wood");
                Stack sBracersw = new Stack();
                sBracersw.add(bracersw);
                if(game.gameMode.equalsIgnoreCase("tournament")) {
                    int numStock = stocksOrig.get("bracers");
                    Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                    stock.setAlignment(Align.bottomRight);
                    stock.setColor(game.uiSkin.get("lightiron", Color.class));
                    stock.setFontScale(game.viewHeight / game.heightBASE);
                    stock.setWidth(charHelmet.getWidth());
                    stock.layout();
                    sBracersw.add(stock);
                }
                sBracersw.addListener(itemListener());
                itemList.addActor(sBracersw);
                numItems++;
                if(fighter.services.contains("upgradearmor") && (((tierNumberArmor % 10 < currArmorMultiplier) && Fighter.getDiffTierNumber(fighter, "arms", "caparace", Equipment.tierLevel("wood")) <= currArmorMultiplier - tierNumberArmor % 10) || (fighter.arms != null && fighter.arms.tier.equalsIgnoreCase("caparace")))) {
                    BaseActor bracersc = new BaseActor();
                    bracersc.setTexture(equipmentAtlas.findRegion("abracersc"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                    bracersc.params.put("id", "bracers");
                    bracersc.params.put("type", "bracers");
                    bracersc.params.put("tier", "caparace");
                    Stack sBracersc = new Stack();
                    sBracersc.add(bracersc);
                    if(game.gameMode.equalsIgnoreCase("tournament")) {
                        int numStock = stocksOrig.get("bracers");
                        Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                        stock.setAlignment(Align.bottomRight);
                        stock.setColor(game.uiSkin.get("lightiron", Color.class));
                        stock.setFontScale(game.viewHeight / game.heightBASE);
                        stock.setWidth(charHelmet.getWidth());
                        stock.layout();
                        sBracersc.add(stock);
                    }
                    sBracersc.addListener(itemListener());
                    itemList.addActor(sBracersc);
                    numItems++;
                }
                if(fighter.services.contains("upgradearmor") && (((equipmentLimit() == 2 && tierNumberArmor % 10 < currArmorMultiplier) && Fighter.getDiffTierNumber(fighter, "arms", "iron", Equipment.tierLevel("wood")) <= currArmorMultiplier - tierNumberArmor % 10) || (fighter.arms != null && fighter.arms.tier.equalsIgnoreCase("iron")))) {
                    BaseActor bracersi = new BaseActor();
                    bracersi.setTexture(equipmentAtlas.findRegion("abracersi"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                    bracersi.params.put("id", "bracers");
                    bracersi.params.put("type", "bracers");
                    bracersi.params.put("tier", "iron");
                    Stack sBracersi = new Stack();
                    sBracersi.add(bracersi);
                    if(game.gameMode.equalsIgnoreCase("tournament")) {
                        int numStock = stocksOrig.get("bracers");
                        Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                        stock.setAlignment(Align.bottomRight);
                        stock.setColor(game.uiSkin.get("lightiron", Color.class));
                        stock.setFontScale(game.viewHeight / game.heightBASE);
                        stock.setWidth(charHelmet.getWidth());
                        stock.layout();
                        sBracersi.add(stock);
                    }
                    sBracersi.addListener(itemListener());
                    itemList.addActor(sBracersi);
                    numItems++;
                }
            }
        } else if(type.equalsIgnoreCase("armor")) {
            // Body armor repeats the pattern with cuirass as id and stock key, checked against the
            // body slot.
            BaseActor empty = new BaseActor();
            empty.setTexture(equipmentAtlas.findRegion("empty"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
            empty.params.put("id", "empty");
            empty.params.put("type", "armor");
            empty.params.put("tier", "wood");
            Stack sEmpty = new Stack();
            sEmpty.add(empty);
            sEmpty.addListener(itemListener());
            itemList.addActor(sEmpty);
            numItems++;
            if(!game.gameMode.equalsIgnoreCase("tournament") || stocksOrig.get("cuirass") != null && stocksOrig.get("cuirass") > 0) {
                BaseActor armorw = new BaseActor();
                armorw.setTexture(equipmentAtlas.findRegion("acuirassw"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                armorw.params.put("id", "cuirass");
                armorw.params.put("type", "armor");
                armorw.params.put("tier", "wood");
                Stack sArmorw = new Stack();
                sArmorw.add(armorw);
                if(game.gameMode.equalsIgnoreCase("tournament")) {
                    int numStock = stocksOrig.get("cuirass");
                    Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                    stock.setAlignment(Align.bottomRight);
                    stock.setColor(game.uiSkin.get("lightiron", Color.class));
                    stock.setFontScale(game.viewHeight / game.heightBASE);
                    stock.setWidth(charHelmet.getWidth());
                    stock.layout();
                    sArmorw.add(stock);
                }
                sArmorw.addListener(itemListener());
                itemList.addActor(sArmorw);
                numItems++;
                if(fighter.services.contains("upgradearmor") && (((tierNumberArmor % 10 < currArmorMultiplier) && Fighter.getDiffTierNumber(fighter, "body", "caparace", Equipment.tierLevel("wood")) <= currArmorMultiplier - tierNumberArmor % 10) || (fighter.body != null && fighter.body.tier.equalsIgnoreCase("caparace")))) {
                    BaseActor armorc = new BaseActor();
                    armorc.setTexture(equipmentAtlas.findRegion("acuirassc"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                    armorc.params.put("id", "cuirass");
                    armorc.params.put("type", "armor");
                    armorc.params.put("tier", "caparace");
                    Stack sArmorc = new Stack();
                    sArmorc.add(armorc);
                    if (game.gameMode.equalsIgnoreCase("tournament")) {
                        int numStock = stocksOrig.get("cuirass");
                        Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                        stock.setAlignment(Align.bottomRight);
                        stock.setColor(game.uiSkin.get("lightiron", Color.class));
                        stock.setFontScale(game.viewHeight / game.heightBASE);
                        stock.setWidth(charHelmet.getWidth());
                        stock.layout();
                        sArmorc.add(stock);
                    }
                    sArmorc.addListener(itemListener());
                    itemList.addActor(sArmorc);
                    numItems++;
                }
                if(fighter.services.contains("upgradearmor") && (((equipmentLimit() == 2 && tierNumberArmor % 10 < currArmorMultiplier) && Fighter.getDiffTierNumber(fighter, "body", "iron", Equipment.tierLevel("wood")) <= currArmorMultiplier - tierNumberArmor % 10) || (fighter.body != null && fighter.body.tier.equalsIgnoreCase("iron")))) {
                    BaseActor armori = new BaseActor();
                    armori.setTexture(equipmentAtlas.findRegion("acuirassi"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                    armori.params.put("id", "cuirass");
                    armori.params.put("type", "armor");
                    armori.params.put("tier", "iron");
                    Stack sArmorci = new Stack();
                    sArmorci.add(armori);
                    if(game.gameMode.equalsIgnoreCase("tournament")) {
                        int numStock = stocksOrig.get("cuirass");
                        Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                        stock.setAlignment(Align.bottomRight);
                        stock.setColor(game.uiSkin.get("lightiron", Color.class));
                        stock.setFontScale(game.viewHeight / game.heightBASE);
                        stock.setWidth(charHelmet.getWidth());
                        stock.layout();
                        sArmorci.add(stock);
                    }
                    sArmorci.addListener(itemListener());
                    itemList.addActor(sArmorci);
                    numItems++;
                }
            }
        } else if(type.equalsIgnoreCase("weapons")) {
            // Gathers every weapon's numbers (its own plus caparace and iron variants) to find the
            // range each stat bar spans. The whole catalogue is scanned, not only the weapons
            // offered.
            HashMap<String, ArrayList<Float>> weaponNumbers = new HashMap<String, ArrayList<Float>>();
            weaponNumbers.put("baseDamage", new ArrayList<Float>());
            weaponNumbers.put("criticalChance", new ArrayList<Float>());
            weaponNumbers.put("attackTime", new ArrayList<Float>());
            weaponNumbers.put("staminaCost", new ArrayList<Float>());
            weaponNumbers.put("parryTime", new ArrayList<Float>());
            weaponNumbers.put("dodgeTime", new ArrayList<Float>());
            for(String currWeapon : game.stats.get("weapons").keySet()) {
                JSONObject currWeaponObject = game.stats.get("weapons").getJSONObject(currWeapon);
                // Entries with an empty baseDamage are neither measured nor offered here.
                if(currWeaponObject.getString("baseDamage") != null && !currWeaponObject.getString("baseDamage").equalsIgnoreCase("")) {
                    weaponNumbers.get("baseDamage").add(currWeaponObject.getFloat("baseDamage"));
                    weaponNumbers.get("criticalChance").add(currWeaponObject.getFloat("criticalChance"));
                    weaponNumbers.get("attackTime").add(currWeaponObject.getFloat("attackTime"));
                    // Dagger parry and dodge become 0.75 with an empty save, or with the
                    // dagger-fighting reward in tournament or story mode.
                    if(currWeapon.equalsIgnoreCase("dagger") && (game.saveGame.isEmpty() || (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("dagger-fighting")) || (game.gameMode.equalsIgnoreCase("story") && game.saveGame.get("rewards").contains("dagger-fighting")))) {
                        weaponNumbers.get("parryTime").add(0.75f);
                        weaponNumbers.get("dodgeTime").add(0.75f);
                    } else {
                        weaponNumbers.get("parryTime").add(currWeaponObject.getFloat("parryTime"));
                        weaponNumbers.get("dodgeTime").add(currWeaponObject.getFloat("dodgeTime"));
                    }
                    weaponNumbers.get("staminaCost").add(currWeaponObject.getFloat("staminaCost"));
                    // Tier variants for damage add the tier percentage scaled by tierBonus in
                    // integer maths. For example, weaponBaseDamage 15 with tierBonus 50 gives 15 ×
                    // 150 / 100 = 22, so a base of 100 becomes 122. Parry and dodge get no tier
                    // variants.
                    JSONObject baseTier = (JSONObject) game.stats.get("tiers").get("caparace");
                    weaponNumbers.get("baseDamage").add(currWeaponObject.getFloat("baseDamage") * (100 + baseTier.getInt("weaponBaseDamage") * (100 + tierBonus) / 100) / 100f);
                    weaponNumbers.get("criticalChance").add(currWeaponObject.getFloat("criticalChance") * (100 + baseTier.getInt("weaponCriticalChance")) / 100f);
                    weaponNumbers.get("attackTime").add(currWeaponObject.getFloat("attackTime") * (100 + baseTier.getInt("weaponAttackTime")) / 100f);
                    weaponNumbers.get("staminaCost").add(currWeaponObject.getFloat("staminaCost") * (100 + baseTier.getInt("weaponStaminaCost")) / 100f);
                    baseTier = (JSONObject) game.stats.get("tiers").get("iron");
                    weaponNumbers.get("baseDamage").add(currWeaponObject.getFloat("baseDamage") * (100 + baseTier.getInt("weaponBaseDamage") * (100 + tierBonus) / 100) / 100f);
                    weaponNumbers.get("criticalChance").add(currWeaponObject.getFloat("criticalChance") * (100 + baseTier.getInt("weaponCriticalChance")) / 100f);
                    weaponNumbers.get("attackTime").add(currWeaponObject.getFloat("attackTime") * (100 + baseTier.getInt("weaponAttackTime")) / 100f);
                    weaponNumbers.get("staminaCost").add(currWeaponObject.getFloat("staminaCost") * (100 + baseTier.getInt("weaponStaminaCost")) / 100f);
                    // Weapon must be available, and the whip and longsword are further restricted by story progress
                    if((game.saveGame.isEmpty() || fighter.services.contains("choice") || (game.gameMode.equalsIgnoreCase("story") && StringList.indexOf(StringList.create(game.saveGame.get("availableWeapons"), ";"), currWeapon + ":1", 0, ";") >= 0) || (game.gameMode.equalsIgnoreCase("tournament") && stocksOrig.get(currWeapon) != null && stocksOrig.get(currWeapon) > 0)) && !(!game.saveGame.isEmpty() && !game.gameMode.equalsIgnoreCase("tournament") && (currWeapon.equalsIgnoreCase("whip") || currWeapon.equalsIgnoreCase("longsword")) && (!currWeapon.equalsIgnoreCase("whip") || game.saveGame.get("phase").equalsIgnoreCase("pits")) && (!currWeapon.equalsIgnoreCase("longsword") || (!game.saveGame.get("phase").equalsIgnoreCase("coliseum") && !game.saveGame.get("rewards").contains("lonswo"))))) {
                        // A weapon is offered with no save, with the choice service, in story mode
                        // when availableWeapons lists id:1, or in tournament mode with stock. With
                        // a save and outside tournament mode, the whip is withheld in the pits
                        // phase, and the longsword is withheld outside the coliseum phase unless
                        // the rewards contain lonswo.
                        BaseActor weaponw = new BaseActor();
                        weaponw.setTexture(equipmentAtlas.findRegion(currWeaponObject.getString("imagePrefix") + "w"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                        weaponw.params.put("id", currWeapon);
                        weaponw.params.put("type", "weapons");
                        weaponw.params.put("tier", "wood");
                        Stack sWeaponw = new Stack();
                        sWeaponw.add(weaponw);
                        if(game.gameMode.equalsIgnoreCase("tournament")) {
                            int numStock = stocksOrig.get(currWeapon);
                            Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                            stock.setAlignment(Align.bottomRight);
                            stock.setColor(game.uiSkin.get("lightiron", Color.class));
                            stock.setFontScale(game.viewHeight / game.heightBASE);
                            stock.setWidth(charHelmet.getWidth());
                            stock.layout();
                            sWeaponw.add(stock);
                        }
                        sWeaponw.addListener(itemListener());
                        itemList.addActor(sWeaponw);
                        numItems++;
                        // Same upgrade test as for armor, but against tierNumberWeapon.
                        // fighter.weapon is read without a null check, so the fighter must hold a
                        // weapon whenever this list is built.
                        if(fighter.services.contains("upgradeweapon") && (((tierNumberWeapon % 10 < currWeaponMultiplier) && Fighter.getDiffTierNumber(fighter, "weapon", "caparace", Equipment.tierLevel("wood")) <= currWeaponMultiplier - tierNumberWeapon % 10) || fighter.weapon.tier.equalsIgnoreCase("caparace"))) {
                            BaseActor weaponc = new BaseActor();
                            weaponc.setTexture(equipmentAtlas.findRegion(currWeaponObject.getString("imagePrefix") + "c"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                            weaponc.params.put("id", currWeapon);
                            weaponc.params.put("type", "weapons");
                            weaponc.params.put("tier", "caparace");
                            Stack sWeaponc = new Stack();
                            sWeaponc.add(weaponc);
                            if(game.gameMode.equalsIgnoreCase("tournament")) {
                                int numStock = stocksOrig.get(currWeapon);
                                Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                                stock.setAlignment(Align.bottomRight);
                                stock.setColor(game.uiSkin.get("lightiron", Color.class));
                                stock.setFontScale(game.viewHeight / game.heightBASE);
                                stock.setWidth(charHelmet.getWidth());
                                stock.layout();
                                sWeaponc.add(stock);
                            }
                            sWeaponc.addListener(itemListener());
                            itemList.addActor(sWeaponc);
                            numItems++;
                        }
                        // Unlike armor, iron weapons need equipmentLimit() == 2 even when the
                        // fighter already wields iron.
                        if(equipmentLimit() == 2 && fighter.services.contains("upgradeweapon") && (((tierNumberWeapon % 10 < currWeaponMultiplier) && Fighter.getDiffTierNumber(fighter, "weapon", "iron", Equipment.tierLevel("wood")) <= currWeaponMultiplier - tierNumberWeapon % 10) || fighter.weapon.tier.equalsIgnoreCase("iron"))) {
                            BaseActor weaponi = new BaseActor();
                            weaponi.setTexture(equipmentAtlas.findRegion(currWeaponObject.getString("imagePrefix") + "i"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                            weaponi.params.put("id", currWeapon);
                            weaponi.params.put("type", "weapons");
                            weaponi.params.put("tier", "iron");
                            Stack sWeaponi = new Stack();
                            sWeaponi.add(weaponi);
                            if(game.gameMode.equalsIgnoreCase("tournament")) {
                                int numStock = stocksOrig.get(currWeapon);
                                Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                                stock.setAlignment(Align.bottomRight);
                                stock.setColor(game.uiSkin.get("lightiron", Color.class));
                                stock.setFontScale(game.viewHeight / game.heightBASE);
                                stock.setWidth(charHelmet.getWidth());
                                stock.layout();
                                sWeaponi.add(stock);
                            }
                            sWeaponi.addListener(itemListener());
                            itemList.addActor(sWeaponi);
                            numItems++;
                        }
                    }
                }
            }
            // Min and max of each weapon metric, used to scale the stat bars
            for(String metric : weaponNumbers.keySet()) {
                ArrayList<Float> metricValues = new ArrayList<Float>();
                // Seeds of 10000 for the minimum and 0 for the maximum assume every metric lies
                // within that range.
                metricValues.add(10000f);
                metricValues.add(0f);
                for(float currNumber : weaponNumbers.get(metric)) {
                    if(metricValues.get(0) > currNumber) {
                        metricValues.set(0, currNumber);
                    }
                    if(metricValues.get(1) < currNumber) {
                        metricValues.set(1, currNumber);
                    }
                }
                // Replaces the previous range for each metric. The map keeps these values until
                // the weapon list is generated again.
                weaponStats.put(metric, metricValues);
            }
        } else if(type.equalsIgnoreCase("offhand")) {
            // The off-hand list always starts with an empty entry, even when no items follow it.
            BaseActor empty = new BaseActor();
            empty.setTexture(equipmentAtlas.findRegion("empty"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
            empty.params.put("id", "empty");
            empty.params.put("type", "offhand");
            empty.params.put("tier", "wood");
            Stack sEmpty = new Stack();
            sEmpty.add(empty);
            sEmpty.addListener(itemListener());
            itemList.addActor(sEmpty);
            numItems++;
            // Offhand items are only offered with a one-handed weapon
            if(game.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type").equalsIgnoreCase("1h")) {
                // Off-hand items are the weapon entries with a non-empty offHandBonus. They are
                // offered under the same availability rules as weapons, without the whip and
                // longsword limits.
                for(String currOffhand : game.stats.get("weapons").keySet()) {
                    JSONObject currOffhandObject = game.stats.get("weapons").getJSONObject(currOffhand);
                    if (currOffhandObject.getString("offHandBonus") != null && !currOffhandObject.getString("offHandBonus").equalsIgnoreCase("")) {
                        if ((game.saveGame.isEmpty() || fighter.services.contains("choice") || (game.gameMode.equalsIgnoreCase("story") && StringList.indexOf(StringList.create(game.saveGame.get("availableWeapons"), ";"), currOffhand + ":1", 0, ";") >= 0) || (game.gameMode.equalsIgnoreCase("tournament") && stocksOrig.get(currOffhand) != null && stocksOrig.get(currOffhand) > 0))) {
                            BaseActor offhandw = new BaseActor();
                            offhandw.setTexture(equipmentAtlas.findRegion(currOffhandObject.getString("imagePrefix") + "w"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                            offhandw.params.put("id", currOffhand);
                            offhandw.params.put("type", "offhand");
                            offhandw.params.put("tier", "wood");
                            Stack sOffhandw = new Stack();
                            sOffhandw.add(offhandw);
                            if(game.gameMode.equalsIgnoreCase("tournament")) {
                                int numStock = stocksOrig.get(currOffhand);
                                Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                                stock.setAlignment(Align.bottomRight);
                                stock.setColor(game.uiSkin.get("lightiron", Color.class));
                                stock.setFontScale(game.viewHeight / game.heightBASE);
                                stock.setWidth(charHelmet.getWidth());
                                stock.layout();
                                sOffhandw.add(stock);
                            }
                            sOffhandw.addListener(itemListener());
                            itemList.addActor(sOffhandw);
                            numItems++;
                            // Off-hand upgrades depend only on the weapon upgrade level: caparace
                            // from level 1, and iron from level 2 when equipmentLimit() is 2.
                            // There is no tier-number budget check here.
                            if(currWeaponMultiplier > 0) {
                                BaseActor offhandc = new BaseActor();
                                offhandc.setTexture(equipmentAtlas.findRegion(currOffhandObject.getString("imagePrefix") + "c"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                                offhandc.params.put("id", currOffhand);
                                offhandc.params.put("type", "offhand");
                                offhandc.params.put("tier", "caparace");
                                Stack sOffhandc = new Stack();
                                sOffhandc.add(offhandc);
                                if(game.gameMode.equalsIgnoreCase("tournament")) {
                                    int numStock = stocksOrig.get(currOffhand);
                                    Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                                    stock.setAlignment(Align.bottomRight);
                                    stock.setColor(game.uiSkin.get("lightiron", Color.class));
                                    stock.setFontScale(game.viewHeight / game.heightBASE);
                                    stock.setWidth(charHelmet.getWidth());
                                    stock.layout();
                                    sOffhandc.add(stock);
                                }
                                sOffhandc.addListener(itemListener());
                                itemList.addActor(sOffhandc);
                                numItems++;
                            }
                            if(equipmentLimit() == 2 && currWeaponMultiplier > 1) {
                                BaseActor offhandi = new BaseActor();
                                offhandi.setTexture(equipmentAtlas.findRegion(currOffhandObject.getString("imagePrefix") + "i"), Float.valueOf(charHelmet.getWidth()).intValue(), Float.valueOf(charHelmet.getWidth()).intValue());
                                offhandi.params.put("id", currOffhand);
                                offhandi.params.put("type", "offhand");
                                offhandi.params.put("tier", "iron");
                                Stack sOffhandi = new Stack();
                                sOffhandi.add(offhandi);
                                if(game.gameMode.equalsIgnoreCase("tournament")) {
                                    int numStock = stocksOrig.get(currOffhand);
                                    Label stock = new Label("x" + numStock + " ", game.uiSkin, "default");
                                    stock.setAlignment(Align.bottomRight);
                                    stock.setColor(game.uiSkin.get("lightiron", Color.class));
                                    stock.setFontScale(game.viewHeight / game.heightBASE);
                                    stock.setWidth(charHelmet.getWidth());
                                    stock.layout();
                                    sOffhandi.add(stock);
                                }
                                sOffhandi.addListener(itemListener());
                                itemList.addActor(sOffhandi);
                                numItems++;
                            }
                        }
                    }
                }
            }
        }
        // The list length is one icon span per entry plus one gap more than the count, so 3
        // entries take 3 icons and 4 gaps. The pane is clamped to the strip length less an 80
        // margin.
        if(game.portraitmode) {
            itemList.setWidth(numItems * UIHelpers.calcHeightProportion(game, 10f, 8f) + (numItems + 1) * UIHelpers.calcHeightProportion(game, 1f, 0.8f));
            itemPane.setWidth(MathUtils.clamp(itemList.getWidth(), 0, iconListBackground.getWidth() - 80f));
            itemPane.layout();
            // The pane is aligned to the strip's right end in portrait (top end in landscape), 40
            // in from it, and scrolled back to its first entry.
            itemPane.setX(iconListBackground.getX() + iconListBackground.getWidth() - itemPane.getWidth() - 80f / 2f);
            itemPane.setScrollX(0);
        } else {
            itemList.setHeight(numItems * UIHelpers.calcHeightProportion(game, 10f, 8f) + (numItems + 1) * UIHelpers.calcHeightProportion(game, 1f, 0.8f));
            itemPane.setHeight(MathUtils.clamp(itemList.getHeight(), 0, iconListBackground.getHeight() - 80f));
            itemPane.layout();
            itemPane.setY(iconListBackground.getY() + iconListBackground.getHeight() - itemPane.getHeight() - 80f / 2f);
            itemPane.setScrollY(0);
        }
    }

    /**
     * Switches the detail panel to the aspect editor. It clears the item details and the equip
     * button, shows the body, arms and accessory selectors and the three colour buttons, and
     * re-syncs the accessory checkboxes with the current body type.
     */
    private void generateAspectMenu() {
        selectedItem.setVisible(false);
        selectedItemName.setVisible(false);
        selectedItemTier.setVisible(false);
        itemInfo.setVisible(false);
        statsBackground.setVisible(false);
        for(BaseActor currBar : statsBars) {
            currBar.setVisible(false);
        }
        equipItem.setVisible(false);
        bodyType.setVisible(true);
        lBodyType.setVisible(true);
        bodySubType.setVisible(true);
        lBodySubType.setVisible(true);
        armsType.setVisible(true);
        StringBuilder accessoriesAvailable = StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(bodyType.getSelected()).getString("accessoryTypes"), ":");
        // Boxes for existing accessories are shown, and checked when the fighter's string contains
        // that name. Boxes past the end of the list are hidden and unchecked.
        for(int i = 0; i < 15; i++) {
            String currAvailableAccessory = StringList.get(accessoriesAvailable, i, ":");
            if(!currAvailableAccessory.equalsIgnoreCase("")) {
                accessoryList.get(i).setVisible(true);
                if (fighter.accessoryTypes.contains(currAvailableAccessory)) {
                    accessoryList.get(i).setChecked(true);
                }
            } else {
                accessoryList.get(i).setVisible(false);
                accessoryList.get(i).setChecked(false);
            }
        }
        lArmsType.setVisible(true);
        lAccessories.setVisible(true);
        skinColor.setVisible(true);
        bodyColor.setVisible(true);
        accessoryColor.setVisible(true);
    }

    /**
     * Opens the palette for one kind of colour: skin, body, or any other value, which means
     * accessory.
     */
    private void showColorPicker(String type) {
        pickColorFrame.setVisible(true);
        pickColor.setVisible(true);
        exitColorButton.setVisible(true);
        // The kind is stored on the palette actor, and the listener reads it back from there on
        // every tap.
        pickColor.params.put("type", type);
        // Listeners from an earlier opening are removed, so only one handler is on the palette.
        for(EventListener currListener : pickColor.getListeners()) {
            pickColor.removeListener(currListener);
        }
        pickColor.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The colour is read from the texture's pixel data: the data is prepared if
                // needed, the pixmap taken, the pixel read, and the pixmap disposed only when the
                // texture data says it should be.
                Texture texture = pickColor.region.getTexture();
                if (!texture.getTextureData().isPrepared()) {
                    texture.getTextureData().prepare();
                }
                Pixmap pixmap = texture.getTextureData().consumePixmap();
                // Actor y counts up from the bottom while pixmap rows count down from the top, so
                // y is flipped within the region. A tap at y = 0 reads row regionY + regionHeight.
                int colorInt = pixmap.getPixel(Float.valueOf(pickColor.region.getRegionX() + x).intValue(), Float.valueOf(pickColor.region.getRegionY() + (pickColor.region.getRegionHeight() - y)).intValue());
                if (texture.getTextureData().disposePixmap()) {
                    pixmap.dispose();
                }
                Color newColor = new Color();
                Color.rgba8888ToColor(newColor, colorInt);
                // Color.toString gives the RRGGBBAA hex string, so a fully transparent black pixel
                // is ignored and the fighter keeps its colour.
                if(!newColor.toString().equalsIgnoreCase("00000000")) {
                    String type = (String) ((BaseActor) event.getListenerActor()).params.get("type");
                    System.out.println("color:" + newColor.toString().toUpperCase());
                    // body and skin set their own colours, and any other kind sets the accessory
                    // colour. The hex string is parsed again by drawFighter with Color.valueOf.
                    if(type.equalsIgnoreCase("body")) {
                        fighter.bodyColor = newColor.toString();
                    } else if(type.equalsIgnoreCase("skin")) {
                        fighter.skinColor = newColor.toString();
                    } else {
                        fighter.accessoryColor = newColor.toString();
                    }
                    redrawFighter = true;
                }
            }
        });
    }

    /**
     * Builds a fresh listener for each list entry. On release it hides the aspect editor, copies
     * the entry's id, type and tier into selectedItem, and fills the name, tier, info text and,
     * for weapons, the stat bars.
     */
    private InputListener itemListener() {
        return new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                bodyType.setVisible(false);
                lBodyType.setVisible(false);
                bodySubType.setVisible(false);
                lBodySubType.setVisible(false);
                armsType.setVisible(false);
                for(int i = 0; i < accessoryList.size(); i++) {
                    accessoryList.get(i).setVisible(false);
                }
                lArmsType.setVisible(false);
                lAccessories.setVisible(false);
                skinColor.setVisible(false);
                bodyColor.setVisible(false);
                accessoryColor.setVisible(false);
                Stack evStack = (Stack) event.getListenerActor();
                BaseActor evActor = null;
                // An entry Stack holds the image BaseActor and possibly a stock Label; the first
                // BaseActor child is the image.
                for(Actor currActor : evStack.getChildren()) {
                    if(currActor instanceof BaseActor) {
                        evActor = (BaseActor) currActor;
                        break;
                    }
                }
                selectedItem.setVisible(true);
                // The preview uses the slot icon size in portrait and 4/5 of it in landscape,
                // matching its size in create.
                selectedItem.setTexture(evActor.region, Float.valueOf((game.portraitmode ? charHelmet.getWidth() : charHelmet.getWidth() * 4f / 5f)).intValue(), Float.valueOf((game.portraitmode ? charHelmet.getWidth() : charHelmet.getWidth() * 4f / 5f)).intValue());
                String itemId = (String) evActor.params.get("id");
                String itemType = (String) evActor.params.get("type");
                // Picks the stats table: weapons and off-hand items are in weapons, everything
                // else in armors.
                String realItemType = "armors";
                if(itemType.equalsIgnoreCase("weapons") || itemType.equalsIgnoreCase("offhand")) {
                    realItemType = "weapons";
                }
                String itemTier = (String) evActor.params.get("tier");
                selectedItem.params.put("id", itemId);
                selectedItem.params.put("type", itemType);
                selectedItem.params.put("tier", itemTier);
                selectedItemName.setVisible(true);
                selectedItemTier.setVisible(true);
                equipItem.setVisible(true);
                // The empty choice shows the empty message as both name and tier, with no info
                // text or bars.
                if (itemId.equalsIgnoreCase("empty")) {
                    selectedItemName.setText(PropertiesReader.getMessage(game.gameMessages, "game.combat.empty"));
                    selectedItemTier.setText(PropertiesReader.getMessage(game.gameMessages, "game.combat.empty"));
                    itemInfo.setVisible(false);
                    statsBackground.setVisible(false);
                    for (BaseActor currBar : statsBars) {
                        currBar.setVisible(false);
                    }
                } else {
                    // The name comes from the message key game.stats.items plus the table name and
                    // item id.
                    selectedItemName.setText(PropertiesReader.getMessage(game.gameMessages, "game.stats.items." + realItemType + ".name." + itemId));
                    UIHelpers.fixLabelFontSize(selectedItemName, game.viewHeight / game.heightBASE, selectedItem.getWidth() + UIHelpers.calcHeightProportion(game, 4f, 4f), 0f);
                    StringBuilder tierInfo = new StringBuilder();
                    // Colour markup puts each heading in a light grey and its value in a darker
                    // grey.
                    tierInfo.append("[#D4D4D4]");
                    tierInfo.append(PropertiesReader.getMessage(game.gameMessages, "common.tier"));
                    tierInfo.append(": ");
                    tierInfo.append("[#A8A8A8]");
                    tierInfo.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.items.tiers.name." + itemTier));
                    selectedItemTier.setText(tierInfo.toString());
                    UIHelpers.fixLabelFontSize(selectedItemTier, game.viewHeight / game.heightBASE, selectedItem.getWidth() + UIHelpers.calcHeightProportion(game, 4f, 4f), 0f);
                    itemInfo.setVisible(true);
                    StringBuilder info = new StringBuilder();
                    JSONObject baseItem = (JSONObject) game.stats.get(realItemType).get(itemId);
                    JSONObject baseTier = (JSONObject) game.stats.get("tiers").get(itemTier);
                    if (realItemType.equalsIgnoreCase("armors")) {
                        info.append("[#D4D4D4]");
                        info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.combat.damage.reduction"));
                        info.append(": ");
                        info.append("[#A8A8A8]");
                        // Armor reduction in integer maths: damageReduction + armor × (2 for
                        // cuirass) × (100 + tierBonus) / 100. For example, 5 + 3 × 2 × 150 / 100 =
                        // 14%.
                        info.append(baseItem.getInt("damageReduction") + baseTier.getInt("armor") * (itemId.equalsIgnoreCase("cuirass") ? 2 : 1) * (100 + tierBonus) / 100);
                        info.append("%");
                        info.append("\n");
                        info.append("[#D4D4D4]");
                        info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.combat.stamina.cost"));
                        info.append(": ");
                        info.append("[#A8A8A8]");
                        // The stamina shown is staminaCost / 10 plus the tier armor value, doubled
                        // for cuirass, so 40 / 10 + 3 × 2 = 10.
                        info.append(Integer.parseInt(baseItem.getString("staminaCost")) / 10 + baseTier.getInt("armor") * (itemId.equalsIgnoreCase("cuirass") ? 2 : 1));
                        info.append("\n");
                        if(baseItem.has("attackTime")) {
                            info.append("[#D4D4D4]");
                            info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.combat.time.attack"));
                            info.append(": ");
                            info.append("[#A8A8A8]");
                            info.append("x");
                            // The attack factor goes up and the dodge factor down by armor / 100.
                            // With bases of 1.00 and armor 3, that shows x1.03 and x0.97.
                            info.append(String.format("%.2f", baseItem.getFloat("attackTime") + baseTier.getFloat("armor") / 100f));
                            info.append("\n");
                        }
                        if(baseItem.has("dodgeTime")) {
                            info.append("[#D4D4D4]");
                            info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.combat.time.dodge"));
                            info.append(": ");
                            info.append("[#A8A8A8]");
                            info.append("x");
                            info.append(String.format("%.2f", baseItem.getFloat("dodgeTime") - baseTier.getFloat("armor") / 100f));
                        }
                    } else if (itemType.equalsIgnoreCase("weapons")) {
                        info.append("[#D4D4D4]");
                        info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.combat.damage.base"));
                        info.append(": ");
                        info.append("[#A8A8A8]");
                        // Base damage in integer maths, divided by 1000. For example, 120 with
                        // weaponBaseDamage 20 and tierBonus 0 gives 120 × 120 / 1000 = 14.
                        info.append(Integer.parseInt(baseItem.getString("baseDamage")) * (100 + baseTier.getInt("weaponBaseDamage") * (100 + tierBonus) / 100) / (100 * 10));
                        info.append("\n");
                        info.append("[#D4D4D4]");
                        info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.combat.critical.chance"));
                        info.append(": ");
                        info.append("[#A8A8A8]");
                        // Critical chance scaled by the tier percentage, so 10 with +20 shows 12%.
                        info.append(Integer.parseInt(baseItem.getString("criticalChance")) * (100 + baseTier.getInt("weaponCriticalChance")) / 100);
                        info.append("%");
                        info.append("\n");
                        info.append("[#D4D4D4]");
                        info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.combat.stamina.cost"));
                        info.append(": ");
                        info.append("[#A8A8A8]");
                        // Stamina cost gets its tier percentage and, like damage, is divided by
                        // 1000 in integer maths.
                        info.append(Integer.parseInt(baseItem.getString("staminaCost")) * (100 + baseTier.getInt("weaponStaminaCost")) / (100 * 10));
                        info.append("\n");
                        info.append("[#D4D4D4]");
                        info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.combat.time.attack"));
                        info.append(": ");
                        info.append("[#A8A8A8]");
                        // Attack time is stored in milliseconds and shown in seconds, so 800 with
                        // weaponAttackTime -10 gives 720 / 1000 = 0.720s.
                        info.append(String.format("%.3f", (Float.parseFloat(baseItem.getString("attackTime")) * (100f + baseTier.getInt("weaponAttackTime")) / 100f) / 1000f));
                        info.append("s");
                        info.append("\n");
                        info.append("[#D4D4D4]");
                        info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.combat.time.parry"));
                        info.append(": ");
                        info.append("[#A8A8A8]");
                        info.append("x");
                        // The dagger shows 0.75 for parry and dodge under the same save and reward
                        // conditions used when the list was built.
                        info.append((itemId.equalsIgnoreCase("dagger") && (game.saveGame.isEmpty() || (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("dagger-fighting")) || (game.gameMode.equalsIgnoreCase("story") && game.saveGame.get("rewards").contains("dagger-fighting")))) ? "0.75" : baseItem.getString("parryTime"));
                        info.append("\n");
                        info.append("[#D4D4D4]");
                        info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.combat.time.dodge"));
                        info.append(": ");
                        info.append("[#A8A8A8]");
                        info.append("x");
                        info.append((itemId.equalsIgnoreCase("dagger") && (game.saveGame.isEmpty() || (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("dagger-fighting")) || (game.gameMode.equalsIgnoreCase("story") && game.saveGame.get("rewards").contains("dagger-fighting")))) ? "0.75" : baseItem.getString("dodgeTime"));
                    } else if (itemType.equalsIgnoreCase("offhand")) {
                        info.append("[#D4D4D4]");
                        info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.combat.offhand.bonus"));
                        info.append(": ");
                        info.append("[#A8A8A8]");
                        // The off-hand bonus is plain text from the messages, keyed by item id.
                        info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.items.weapons.offhand.bonus." + itemId));
                    }
                    itemInfo.setText(info.toString());
                    // The label is laid out before its preferred height is used to size the stats
                    // panel.
                    itemInfo.layout();
                    if (itemType.equalsIgnoreCase("weapons")) {
                        float prefHeightSafeguard = itemInfo.getPrefHeight();
                        float ySafeguard = itemBackground.getY() + itemBackground.getHeight() - UIHelpers.calcHeightProportion(game, 3f, 3f);
                        // The stats panel is a square whose side is the info text height plus a
                        // margin, placed by the same clamp rule as the info text.
                        statsBackground.setHeight(prefHeightSafeguard + UIHelpers.calcHeightProportion(game, 2f, 2f));
                        statsBackground.setWidth(statsBackground.getHeight());
                        statsBackground.setX(MathUtils.clamp(selectedItemName.getX() + selectedItemName.getPrefWidth(), selectedItem.getX() + selectedItem.getWidth() + UIHelpers.calcHeightProportion(game, 2.5f, 3f), itemBackground.getX() + itemBackground.getWidth()));
                        statsBackground.setY(ySafeguard - prefHeightSafeguard - UIHelpers.calcHeightProportion(game, 3f, 3f));
                        statsBackground.setVisible(true);
                        // Each bar's length is the value's position between the min and max in
                        // weaponStats, times the inner width (panel width less a margin). For
                        // example, min 50, max 150 and value 100 give half the width. Values use
                        // the same tier formulas as generateItemList, in float maths.
                        float baseDamage = baseItem.getFloat("baseDamage") * (100f + baseTier.getFloat("weaponBaseDamage") * (100f + tierBonus) / 100f) / 100f;
                        statsBars.get(0).setWidth((baseDamage - weaponStats.get("baseDamage").get(0)) / (weaponStats.get("baseDamage").get(1) - weaponStats.get("baseDamage").get(0)) * (statsBackground.getWidth() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)));
                        // A zero length becomes 1% of the inner width, so the bar stays visible.
                        if (statsBars.get(0).getWidth() == 0) {
                            statsBars.get(0).setWidth((statsBackground.getWidth() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)) / 100f);
                        }
                        // Bars are 7.7% of the panel's inner height. The six rows sit at 83.5,
                        // 68.5, 53.5, 38.5, 24 and 9.5% of the panel height, top to bottom.
                        statsBars.get(0).setHeight(100f / 100f * ((statsBackground.getHeight() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)) * 7.7f) / 100f);
                        statsBars.get(0).setX(statsBackground.getX() + UIHelpers.calcHeightProportion(game, 100f / 100f, 100f / 100f));
                        statsBars.get(0).setY(statsBackground.getY() + statsBackground.getHeight() * 83.5f / 100f);
                        statsBars.get(0).setVisible(true);
                        float criticalChance = baseItem.getFloat("criticalChance") * (100 + baseTier.getInt("weaponCriticalChance")) / 100f;
                        statsBars.get(1).setWidth((criticalChance - weaponStats.get("criticalChance").get(0)) / (weaponStats.get("criticalChance").get(1) - weaponStats.get("criticalChance").get(0)) * (statsBackground.getWidth() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)));
                        if (statsBars.get(1).getWidth() == 0) {
                            statsBars.get(1).setWidth((statsBackground.getWidth() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)) / 100f);
                        }
                        statsBars.get(1).setHeight(100f / 100f * ((statsBackground.getHeight() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)) * 7.7f) / 100f);
                        statsBars.get(1).setX(statsBackground.getX() + UIHelpers.calcHeightProportion(game, 100f / 100f, 100f / 100f));
                        statsBars.get(1).setY(statsBackground.getY() + statsBackground.getHeight() * 68.5f / 100f);
                        statsBars.get(1).setVisible(true);
                        float staminaCost = baseItem.getFloat("staminaCost") * (100 + baseTier.getInt("weaponStaminaCost")) / 100f;
                        // The stamina, attack, parry and dodge bars are inverted (1 minus the
                        // fraction), so the lowest value in the catalogue gets the full length.
                        statsBars.get(2).setWidth((1 - (staminaCost - weaponStats.get("staminaCost").get(0)) / (weaponStats.get("staminaCost").get(1) - weaponStats.get("staminaCost").get(0))) * (statsBackground.getWidth() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)));
                        if (statsBars.get(2).getWidth() == 0) {
                            statsBars.get(2).setWidth((statsBackground.getWidth() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)) / 100f);
                        }
                        statsBars.get(2).setHeight(100f / 100f * ((statsBackground.getHeight() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)) * 7.7f) / 100f);
                        statsBars.get(2).setX(statsBackground.getX() + UIHelpers.calcHeightProportion(game, 100f / 100f, 100f / 100f));
                        statsBars.get(2).setY(statsBackground.getY() + statsBackground.getHeight() * 53.5f / 100f);
                        statsBars.get(2).setVisible(true);
                        float attackTime = baseItem.getFloat("attackTime") * (100 + baseTier.getInt("weaponAttackTime")) / 100f;
                        statsBars.get(3).setWidth((1 - (attackTime - weaponStats.get("attackTime").get(0)) / (weaponStats.get("attackTime").get(1) - weaponStats.get("attackTime").get(0))) * (statsBackground.getWidth() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)));
                        if (statsBars.get(3).getWidth() == 0) {
                            statsBars.get(3).setWidth((statsBackground.getWidth() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)) / 100f);
                        }
                        statsBars.get(3).setHeight(100f / 100f * ((statsBackground.getHeight() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)) * 7.7f) / 100f);
                        statsBars.get(3).setX(statsBackground.getX() + UIHelpers.calcHeightProportion(game, 100f / 100f, 100f / 100f));
                        statsBars.get(3).setY(statsBackground.getY() + statsBackground.getHeight() * 38.5f / 100f);
                        statsBars.get(3).setVisible(true);
                        float parryTime = baseItem.getFloat("parryTime");
                        // Dagger parry and dodge are set to 0.75 here with an empty save or the
                        // dagger-fighting reward.
                        if(itemId.equalsIgnoreCase("dagger") && (game.saveGame.isEmpty() || game.saveGame.get("rewards").contains("dagger-fighting"))) {
                            parryTime = 0.75f;
                        }
                        statsBars.get(4).setWidth((1 - (parryTime - weaponStats.get("parryTime").get(0)) / (weaponStats.get("parryTime").get(1) - weaponStats.get("parryTime").get(0))) * (statsBackground.getWidth() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)));
                        if (statsBars.get(4).getWidth() == 0) {
                            statsBars.get(4).setWidth((statsBackground.getWidth() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)) / 100f);
                        }
                        statsBars.get(4).setHeight(100f / 100f * ((statsBackground.getHeight() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)) * 7.7f) / 100f);
                        statsBars.get(4).setX(statsBackground.getX() + UIHelpers.calcHeightProportion(game, 100f / 100f, 100f / 100f));
                        statsBars.get(4).setY(statsBackground.getY() + statsBackground.getHeight() * 24f / 100f);
                        statsBars.get(4).setVisible(true);
                        float dodgeTime = baseItem.getFloat("dodgeTime");
                        if(itemId.equalsIgnoreCase("dagger") && (game.saveGame.isEmpty() || game.saveGame.get("rewards").contains("dagger-fighting"))) {
                            dodgeTime = 0.75f;
                        }
                        statsBars.get(5).setWidth((1 - (dodgeTime - weaponStats.get("dodgeTime").get(0)) / (weaponStats.get("dodgeTime").get(1) - weaponStats.get("dodgeTime").get(0))) * (statsBackground.getWidth() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)));
                        if (statsBars.get(5).getWidth() == 0) {
                            statsBars.get(5).setWidth((statsBackground.getWidth() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)) / 100f);
                        }
                        statsBars.get(5).setHeight(100f / 100f * ((statsBackground.getHeight() - UIHelpers.calcHeightProportion(game, 100f / 50f, 100f / 50f)) * 7.7f) / 100f);
                        statsBars.get(5).setX(statsBackground.getX() + UIHelpers.calcHeightProportion(game, 100f / 100f, 100f / 100f));
                        statsBars.get(5).setY(statsBackground.getY() + statsBackground.getHeight() * 9.5f / 100f);
                        statsBars.get(5).setVisible(true);
                        // For weapons, the info text moves to the right of the stats panel.
                        itemInfo.setX(statsBackground.getX() + statsBackground.getWidth() + UIHelpers.calcHeightProportion(game, 1.5f, 2f));
                        itemInfo.setY(itemBackground.getY() + itemBackground.getHeight() - UIHelpers.calcHeightProportion(game, 4.75f, 4.75f));
                    } else {
                        statsBackground.setVisible(false);
                        for (BaseActor currBar : statsBars) {
                            currBar.setVisible(false);
                        }
                        // Without bars, the info text goes back next to the name label.
                        itemInfo.setX(MathUtils.clamp(selectedItemName.getX() + selectedItemName.getPrefWidth(), selectedItem.getX() + selectedItem.getWidth() + UIHelpers.calcHeightProportion(game, 2f, 2f), itemBackground.getX() + itemBackground.getWidth()));
                        itemInfo.setY(itemBackground.getY() + itemBackground.getHeight() - UIHelpers.calcHeightProportion(game, 4f, 4f));
                    }
                    // Scroll focus returns to the item list after the tap.
                    stage.setScrollFocus(itemPane);
                    if(game.portraitmode) {
                        itemPane.setScrollX(itemPane.getScrollX());
                    } else {
                        itemPane.setScrollY(itemPane.getScrollY());
                    }
                }
            }
        };
    }

    /**
     * Tier depth the fighter may reach: 1 in story mode during the pits phase, 2 otherwise. Only 2
     * lets iron tiers be offered.
     */
    private int equipmentLimit() {
        if(game.gameMode.equalsIgnoreCase("story") && game.saveGame.get("phase").equalsIgnoreCase("pits")){
            return 1;
        }
        return 2;
    }

    /**
     * Rebuilds every figure layer from the fighter's fields by building asset paths under
     * data/figures, and each named file must already be loaded in the asset manager. status picks
     * the pose. direction matters only for hit, where its first letter is added to the weapon
     * image.
     */
    private void drawFighter(String status, String direction) {
        String suffix = status;
        // fighter.weapon must be set, because its type is part of most arm, skin-extra and weapon
        // paths.
        String weaponType = game.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");
        // 2h3 weapons use the 2h2 images for the middle and hit poses and the 2h1 images for all
        // other poses, including idle.
        if(weaponType.equalsIgnoreCase("2h3")) {
            if(suffix.equalsIgnoreCase("middle") || suffix.startsWith("hit")) {
                weaponType = "2h2";
            } else {
                weaponType = "2h1";
            }
        }

        // Skin and body paths join fixed words with the fighter's types, and the layer colours are
        // parsed from the fighter's hex strings.
        fighterSkin.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + fighter.skinType + fighter.bodySubType + "skin.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
        fighterSkin.setColor(Color.valueOf(fighter.skinColor));
        fighterBody.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + fighter.bodyType + fighter.bodySubType + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
        fighterBody.setColor(Color.valueOf(fighter.bodyColor));
        // All accessory layers are blanked first so dropped accessories disappear. Layer i then
        // gets accessory i, so the fighter's list may hold at most fifteen, the number of layers.
        for(int i = 0; i < fighterAccessories.size(); i++) {
            fighterAccessories.get(i).setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
        }
        StringBuilder chosenAccessories = StringList.create(fighter.accessoryTypes, ":");
        for(int i = 0; i < StringList.size(chosenAccessories, ":"); i++) {
            fighterAccessories.get(i).setTexture(game.manager.get(game.getOverridenAsset("data/figures/bodycomp" + fighter.bodyType + "" + fighter.bodySubType + StringList.get(chosenAccessories, i, ":") + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            fighterAccessories.get(i).setColor(Color.valueOf(fighter.accessoryColor));
        }
        // With no helmet, or with nohel in specials, the bare head image is used; otherwise the
        // helmet's tier suffix selects the helmeted head.
        if(fighter.head == null || fighter.special.contains("nohel")) {
            fighterHead.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + fighter.headType + fighter.portrait + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
        } else {
            fighterHead.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + fighter.headType + fighter.portrait + game.stats.get("tiers").getJSONObject(fighter.head.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
        }
        fighterArms.setTexture(game.manager.get(game.getOverridenAsset("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
        fighterArms.setColor(Color.valueOf(fighter.skinColor));
        // Arm armor: noarmsarmor or no bracers blanks all five pieces. noaasl blanks SL; noaabra
        // blanks both BR pieces and noaabrl or noaabrr one each; noaaspa blanks both SP pieces and
        // noaaspl or noaaspr one each.
        if(fighter.arms != null && !fighter.special.contains("noarmsarmor")) {
            if(!fighter.special.contains("noaasl")) {
                fighterArmsArmorSL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + game.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            } else {
                fighterArmsArmorSL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            }
            if(fighter.special.contains("noaabra") || fighter.special.contains("noaabrl")) {
                fighterArmsArmorBRL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            } else {
                fighterArmsArmorBRL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + game.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            }
            if(fighter.special.contains("noaabra") || fighter.special.contains("noaabrr")) {
                fighterArmsArmorBRR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            } else {
                fighterArmsArmorBRR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + game.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            }
            if(fighter.special.contains("noaaspa") || fighter.special.contains("noaaspl")) {
                fighterArmsArmorSPL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            } else {
                fighterArmsArmorSPL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + game.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            }
            if(fighter.special.contains("noaaspa") || fighter.special.contains("noaaspr")) {
                fighterArmsArmorSPR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            } else {
                fighterArmsArmorSPR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + game.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            }
        } else {
            fighterArmsArmorSL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            fighterArmsArmorBRL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            fighterArmsArmorBRR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            fighterArmsArmorSPL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            fighterArmsArmorSPR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
        }
        // Body armor: nocut blanks the T layer and nocul the L layer, and no body armor blanks
        // both.
        if(fighter.body != null) {
            if(!fighter.special.contains("nocut")) {
                fighterBodyArmorT.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + fighter.bodySubType + game.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            } else {
                fighterBodyArmorT.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            }
            if(!fighter.special.contains("nocul")) {
                fighterBodyArmorL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyl" + fighter.bodyType + fighter.bodySubType + game.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            } else {
                fighterBodyArmorL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            }
        } else {
            fighterBodyArmorT.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            fighterBodyArmorL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
        }
        // skinExtra is a ':'-separated list of pose names that need an extra skin layer. The name
        // matched is body + bodyType + subType + skin + weaponType + suffix.
        boolean hasSkinExtra = StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0;
        if(hasSkinExtra) {
            fighterSkinExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            fighterSkinExtra.setColor(Color.valueOf(fighter.skinColor));
            // The T-extra armor layer is set here and may be set again by the bodyExtra step
            // below.
            if (fighter.body != null && !fighter.special.contains("nocut")) {
                fighterBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + game.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            } else {
                fighterBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            }
        } else {
            fighterSkinExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            fighterBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
        }
        // bodyExtra works the same way with the name body + bodyType + weaponType + suffix. When
        // that does not match, the T-extra layer is blanked only if the skin step did not already
        // set it.
        if(StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
            fighterBodyExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            fighterBodyExtra.setColor(Color.valueOf(fighter.bodyColor));
            if (fighter.body != null && !fighter.special.contains("nocut")) {
                fighterBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + game.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            } else {
                fighterBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            }
        } else {
            fighterBodyExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            if (!hasSkinExtra) {
                fighterBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
            }
        }
        // The off-hand path joins the id, the tier suffix, oh, the pose and the arms type.
        if(fighter.offHand != null) {
            fighterOffHand.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + fighter.offHand.id + game.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
        } else {
            fighterOffHand.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
        }
        // hit gets the direction's first letter only after the off-hand path is built, so only the
        // weapon image uses it. direction must not be empty for hit, or substring throws.
        if(suffix.equalsIgnoreCase("hit")) {
            suffix = suffix + direction.substring(0,1);
        }
        fighterWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + fighter.weapon.id + game.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
        // Old actions are cleared so each redraw leaves exactly one idle loop running.
        fighterCharacter.clearActions();
        // fighter.size is a numeric string used as the base scale. The loop stretches the height
        // by 0.005 over 1.5 s and back over 1.5 s, so size 1.0 moves between 1.0 and 1.005.
        fighterCharacter.setScale(Float.parseFloat(fighter.size), Float.parseFloat(fighter.size));
        RepeatAction idleMotion = new RepeatAction();
        idleMotion.setAction(Actions.sequence(Actions.scaleTo(Float.parseFloat(fighter.size), Float.parseFloat(fighter.size) + 0.005f, 1.5f), Actions.scaleTo(Float.parseFloat(fighter.size), Float.parseFloat(fighter.size), 1.5f)));
        idleMotion.setCount(RepeatAction.FOREVER);
        fighterCharacter.addAction(idleMotion);
    }
}
