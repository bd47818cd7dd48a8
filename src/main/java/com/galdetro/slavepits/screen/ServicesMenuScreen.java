/*
 * Lets the player add and remove paid services on a fighter before a fight, in story, tournament
 * or duel setup, and hands the result back to the screen that opened it. The constructor clones
 * the fighter and, in tournament mode, loads the stock and store maps; create() then builds the
 * icons, the detail panel and the four buttons. Tapping an icon calls showService, which stores
 * the chosen id and cost on selectedService and decides which of buy and cancel to show. The buy
 * and cancel listeners read that id and cost to edit the colon-separated services string, profits,
 * reputation and stocks. The apply button writes everything back to the previous screen; exit
 * leaves without writing.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.game.Story;
import com.galdetro.slavepits.game.Tournament;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.HashMap;

/**
 * This is the screen to configure the services of a fighter.
 */
public class ServicesMenuScreen extends BaseScreen {
    /**
     * Screen that opened this one; it gets the edited fighter on apply, is shown again on apply or
     * exit, and its runtime type picks what apply writes back.
     */
    private BaseScreen previousScreen;

    /**
     * Edited in place by the buy and cancel listeners. Services are kept as one string of entries
     * joined by ":", with upgrades written as type, a dash and a single digit level, for example
     * "shard:upgradearmor-2".
     */
    public Fighter fighter;
    /**
     * showService reads this to stop non-upgrade services that were already owned at open from
     * being cancelled in story mode and tournament setup.
     */
    public String servicesOrig; //services the fighter already had when this screen was opened
    /**
     * Tournament only: how many of each service the player holds, keyed by service id. The buy
     * path lowers a count and the cancel path raises it, and resetStockCounters shows the counts.
     */
    public HashMap<String, Integer> stocksOrig;
    /**
     * Tournament only: store counts as loaded at open, never changed here; comparing storeAfter
     * against it tells whether a store trade is a first sale or purchase, or the reversal of one
     * made earlier on this screen.
     */
    public HashMap<String, Integer> storeOrig;
    /**
     * Tournament only: store counts as they stand after this screen's trades. When it is non-null
     * and non-empty, buy and cancel act as store purchase and sale instead of editing the fighter.
     */
    public HashMap<String, Integer> storeAfter;
    public String fighterType;
    public String opponent;
    /**
     * Reputation cap for duel setup; 0 means no cap and is shown as "-".
     */
    public int maxReputation;
    /**
     * Money left to spend in story and tournament; buy and cancel lower and raise it, and apply
     * passes it back.
     */
    public int profits;
    /**
     * Only set in tournament mode, so it stays null elsewhere; when non-null it switches every
     * icon to store prices, and the values "smuggler", "surplus" and "sell" change prices and
     * rates.
     */
    public String storeOption;

    private NinePatchActor iconsBackground;
    private NinePatchActor serviceBackground;

    /**
     * Shows profits in story and tournament, or "reputation / cap" in duel; its colour and text
     * are chosen in create().
     */
    public Label reputationLabel;

    public BaseActor shard;
    public BaseActor shardOutline;
    public Label shardStock;
    public Label shardstoremultiplier;
    public BaseActor powder;
    public BaseActor powderOutline;
    public Label powderStock;
    public Label powderstoremultiplier;
    public BaseActor net;
    public BaseActor netOutline;
    public Label netStock;
    public Label netstoremultiplier;
    public BaseActor upgradearmor;
    public BaseActor upgradearmorOutline;
    public Label upgradearmorStock;
    public Label upgradearmormultiplier;
    public Label upgradearmorstoremultiplier;
    public BaseActor upgradeweapon;
    public BaseActor upgradeweaponOutline;
    public Label upgradeweaponStock;
    public Label upgradeweaponmultiplier;
    public Label upgradeweaponstoremultiplier;
    public BaseActor choice;
    public BaseActor choiceOutline;
    public BaseActor care;
    public BaseActor careOutline;
    public Label careStock;
    public Label carestoremultiplier;
    public BaseActor info;
    public BaseActor infoOutline;
    public Label infoStock;
    public Label infostoremultiplier;
    public BaseActor potion;
    public BaseActor potionOutline;
    public Label potionStock;
    public Label potionstoremultiplier;

    /**
     * Detail icon for the last tapped service; its params hold "id" and "cost", which the buy and
     * cancel listeners read, so showService must run before either button can be pressed.
     */
    public BaseActor selectedService;
    public Label selectedServiceName;
    public Label serviceInfo;
    /**
     * Buy and cancel share one anchor spot; when both are shown, buy is moved left by its own
     * width plus 5 so they sit side by side.
     */
    public Button buyService;
    public Button cancelService;

    private Button applyButton;
    private Button exitButton;

    /**
     * type is "host" or another value for the duel client, reputationLimit is the duel cap,
     * opponentName hides the info service for boss fights and storeType becomes storeOption in
     * tournament mode.
     */
    public ServicesMenuScreen(SlavePitsGame game, BaseScreen previous, Fighter selectedFighter, String type,
                              int reputationLimit, String opponentName, int leftProfits, String storeType) {
        super(game);

        previousScreen = previous;
        // Every edit on this screen goes to this copy, so the caller's fighter stays as it was
        // until apply hands the copy back.
        fighter = Fighter.clone(selectedFighter, true);
        servicesOrig = fighter.services;
        // Outside tournament mode the three maps and storeOption stay null, which the rest of the
        // screen uses to tell tournament store trading apart from plain service editing.
        if (game.gameMode.equalsIgnoreCase("tournament")) {
            stocksOrig = Tournament.getServicesAvailable(game);
            storeOrig = Tournament.getServicesStore(game, "");
            storeAfter = Tournament.getServicesStore(game, "");
            storeOption = storeType;
        }
        fighterType = type;
        opponent = opponentName;
        maxReputation = reputationLimit;
        profits = leftProfits;

        // Runs last so create() can read the mode, stocks, store, profits and opponent set above.
        create();
    }

    /**
     * Builds the whole screen in stage order: two backgrounds, the money label, three rows of
     * service icons with their outlines and counters, the detail panel, and the buy, cancel, apply
     * and exit buttons. Icons added later draw over earlier ones, so each outline is added before
     * its icon.
     */
    public void create() {
        // Base icon edge; outlines use iconSize + 2 and are offset by -1 so they frame the icon by
        // one unit on each side.
        final float iconSize = UIHelpers.calcHeightProportion(game,10f, 8f); //base icon size

        //background layers
        iconsBackground = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
        iconsBackground.setWidth(UIHelpers.calcWidthProportion(game,80f, 98f));
        iconsBackground.setHeight(UIHelpers.calcHeightProportion(game,53f, 59f));
        iconsBackground.setX(UIHelpers.calcWidthProportion(game,10f, 1f));
        iconsBackground.setY(UIHelpers.calcHeightProportion(game,42f, 40f));
        stage.addActor(iconsBackground);
        // Detail panel sits directly under the icon board, at the same width and half its height,
        // holding the selected icon, its name, its description and the buy and cancel buttons.
        serviceBackground = new NinePatchActor(game.uiSkin.get("scrollpanel", NinePatch.class));
        serviceBackground.setWidth(iconsBackground.getWidth());
        serviceBackground.setHeight(iconsBackground.getHeight() / 2);
        serviceBackground.setX(iconsBackground.getX());
        serviceBackground.setY(iconsBackground.getY() - serviceBackground.getHeight());
        stage.addActor(serviceBackground);

        // Story shows plain profits; tournament shows profits unless the store map is null or no
        // stock exists, in which case the label stays empty in red; any other mode is duel and
        // shows reputation against the cap.
        if (game.gameMode.equalsIgnoreCase("story")) {
            reputationLabel = new Label("" + profits, game.uiSkin, "default");
            reputationLabel.setColor(game.uiSkin.get("iron", Color.class));
        } else if (game.gameMode.equalsIgnoreCase("tournament")) {
            if (storeAfter == null || stocksOrig.isEmpty()) {
                reputationLabel = new Label("", game.uiSkin, "default");
                reputationLabel.setColor(Color.RED);
            } else {
                reputationLabel = new Label("" + profits, game.uiSkin, "default");
                reputationLabel.setColor(game.uiSkin.get("iron", Color.class));
            }
        } else {
            // Example: reputation 120 with a cap of 0 prints "120 / -", with a cap of 300 prints
            // "120 / 300".
            reputationLabel = new Label(fighter.reputation + " / " + (maxReputation == 0 ? "-" : maxReputation), game.uiSkin, "default");
            reputationLabel.setColor(Color.RED);
        }
        reputationLabel.setAlignment(Align.center);
        reputationLabel.setWidth(UIHelpers.calcWidthProportion(game, 25f, 25f));
        reputationLabel.setFontScale(game.viewHeight / game.heightBASE);
        reputationLabel.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - reputationLabel.getWidth() / 2);
        // Puts the label's top edge at 95% of the board height, subtracting its preferred height
        // so the text hangs down from that line.
        reputationLabel.setY(iconsBackground.getY()+ iconsBackground.getHeight() * 95 / 100 - reputationLabel.getPrefHeight());
        stage.addActor(reputationLabel);

        // All service icons and both outline images come from this one atlas; getOverridenAsset
        // picks the path passed to the asset manager.
        final TextureAtlas servicesAtlas = (game.manager.get(game.getOverridenAsset("data/equipment/services.atlas"), TextureAtlas.class));
        Label usage = new Label(PropertiesReader.getMessage(game.gameMessages,"game.stats.services.category.usage") + ": ", game.uiSkin, "default");
        usage.setAlignment(Align.topLeft);
        usage.setColor(game.uiSkin.get("lightiron", Color.class));
        usage.setFontScale(game.viewHeight / (game.heightBASE * 3 / 4));
        // In portrait the category title is centred above the row; otherwise it sits at the left
        // edge of the board, next to the row of icons.
        if (game.portraitmode) {
            usage.setX(iconsBackground.getX() + iconsBackground.getWidth() / 2 - usage.getPrefWidth() / 2);
            usage.setY(iconsBackground.getY() + iconsBackground.getHeight() * 81 / 100);
        } else {
            usage.setX(iconsBackground.getX() + iconsBackground.getWidth() * 5 / 100);
            usage.setY(iconsBackground.getY() + iconsBackground.getHeight() * 70 / 100);
        }
        stage.addActor(usage);

        // Column counter for the current row: x is (5 + numService * 20)% of board width, so
        // columns 1 to 4 sit at 25%, 45%, 65% and 85%.
        int numService = 1;
        shard = new BaseActor();
        shard.setTexture(servicesAtlas.findRegion("sershard"), iconSize, iconSize);
        // touchDown must return true so that scene2d delivers the matching touchUp, where the
        // service is shown; the same pattern is used on every icon and button.
        shard.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                showService(shard, "shard");
            }
        });
        // Cost is kept as a string in params and parsed with Integer.parseInt when shown or
        // bought; 50 is the story and duel price.
        shard.params.put("cost", "50");
        if (storeOption != null) {
            // MathUtils.random(15) returns 0 to 15 inclusive, so a smuggler price lands in 10..25
            // and is rolled once per screen; any other store type pays a fixed 15.
            shard.params.put("cost", "" + (storeOption.equalsIgnoreCase("smuggler") ? (10 + MathUtils.random(15)) : 15));
        }
        // Example: as the first column, numService is 1, giving x = board x + 25% of board width.
        shard.setX(iconsBackground.getX() + iconsBackground.getWidth() * ((5 + numService * 20)) / 100);
        shard.setY(iconsBackground.getY() + iconsBackground.getHeight() * 65 / 100);
        shardOutline = new BaseActor();
        // Every outline starts with the owned image and is hidden; it is shown only while the
        // fighter's services string contains the id.
        shardOutline.setTexture(servicesAtlas.findRegion("outlineOwned"), iconSize + 2, iconSize + 2);
        // In story mode a service that Story marks as free gets a different outline image so the
        // player can tell it apart from a paid one.
        if (game.gameMode.equalsIgnoreCase("story") && Story.isServiceFree(game, "shard")) {
            shardOutline.setTexture(servicesAtlas.findRegion("outlineFree"), iconSize + 2, iconSize + 2);
        }
        shardOutline.setVisible(false);
        // The test is a substring match on the services string, so the outline reflects whatever
        // the cloned fighter held at open.
        if (fighter.services.contains("shard")) {
            shardOutline.setVisible(true);
        }
        shardOutline.setX(shard.getX() - 1);
        shardOutline.setY(shard.getY() - 1);
        stage.addActor(shardOutline);
        stage.addActor(shard);
        // In tournament mode a green or red "xN" label at the icon's upper right shows how many
        // are held; red means none.
        if (game.gameMode.equalsIgnoreCase("tournament")) {
            int numStock = stocksOrig.get("shard");
            shardStock = new Label("x" + numStock, game.uiSkin, "default");
            shardStock.setAlignment(Align.topLeft);
            shardStock.setColor(game.uiSkin.get(numStock == 0 ? "red" : "green", Color.class));
            shardStock.setFontScale(game.viewHeight / game.heightBASE);
            shardStock.setWidth(iconSize / 2);
            shardStock.setX(shard.getX() + shard.getWidth() + 3);
            shardStock.setY(shard.getY() + shard.getHeight() - shardStock.getPrefHeight());
            shardStock.layout();
            stage.addActor(shardStock);
            // The store count label sits to the right of the outline, vertically centred on it,
            // and is created only when a non-empty store map was loaded.
            if (storeAfter != null && !storeAfter.isEmpty()) {
                shardstoremultiplier = new Label("x" + storeAfter.get("shard"), game.uiSkin, "default");
                shardstoremultiplier.setAlignment(Align.topLeft);
                shardstoremultiplier.setColor(game.uiSkin.get("lightiron", Color.class));
                shardstoremultiplier.setFontScale(game.viewHeight / game.heightBASE);
                shardstoremultiplier.setX(shardOutline.getX() + shardOutline.getWidth() + 3);
                shardstoremultiplier.setY(shardOutline.getY() + shardOutline.getHeight() / 2 - shardstoremultiplier.getPrefHeight() / 2);
                shardstoremultiplier.setVisible(true);
                stage.addActor(shardstoremultiplier);
            }
        }

        numService++;
        powder = new BaseActor();
        powder.setTexture(servicesAtlas.findRegion("serpowder"), iconSize, iconSize);
        powder.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                showService(powder, "powder");
            }
        });
        powder.params.put("cost", "50");
        if (storeOption != null) {
            powder.params.put("cost", "" + (storeOption.equalsIgnoreCase("smuggler") ? (10 + MathUtils.random(15)) : 15));
        }
        powder.setX(iconsBackground.getX() + iconsBackground.getWidth() * ((5 + numService * 20)) / 100);
        powder.setY(iconsBackground.getY() + iconsBackground.getHeight() * 65 / 100);
        powderOutline = new BaseActor();
        powderOutline.setTexture(servicesAtlas.findRegion("outlineOwned"), iconSize + 2, iconSize + 2);
        if (game.gameMode.equalsIgnoreCase("story") && Story.isServiceFree(game, "powder")) {
            powderOutline.setTexture(servicesAtlas.findRegion("outlineFree"), iconSize + 2, iconSize + 2);
        }
        powderOutline.setVisible(false);
        if (fighter.services.contains("powder")) {
            powderOutline.setVisible(true);
        }
        powderOutline.setX(powder.getX() - 1);
        powderOutline.setY(powder.getY() - 1);
        stage.addActor(powderOutline);
        stage.addActor(powder);
        if (game.gameMode.equalsIgnoreCase("tournament")) {
            int numStock = stocksOrig.get("powder");
            powderStock = new Label("x" + numStock, game.uiSkin, "default");
            powderStock.setAlignment(Align.topLeft);
            powderStock.setColor(game.uiSkin.get(numStock == 0 ? "red" : "green", Color.class));
            powderStock.setFontScale(game.viewHeight / game.heightBASE);
            powderStock.setWidth(iconSize / 2);
            powderStock.setX(powder.getX() + powder.getWidth() + 3);
            powderStock.setY(powder.getY() + powder.getHeight() - powderStock.getPrefHeight());
            stage.addActor(powderStock);
            if (storeAfter != null && !storeAfter.isEmpty()) {
                powderstoremultiplier = new Label("x" + storeAfter.get("powder"), game.uiSkin, "default");
                powderstoremultiplier.setAlignment(Align.topLeft);
                powderstoremultiplier.setColor(game.uiSkin.get("lightiron", Color.class));
                powderstoremultiplier.setFontScale(game.viewHeight / game.heightBASE);
                powderstoremultiplier.setX(powderOutline.getX() + powderOutline.getWidth() + 3);
                powderstoremultiplier.setY(powderOutline.getY() + powderOutline.getHeight() / 2 - powderstoremultiplier.getPrefHeight() / 2);
                powderstoremultiplier.setVisible(true);
                stage.addActor(powderstoremultiplier);
            }
        }

        numService++;
        net = new BaseActor();
        net.setTexture(servicesAtlas.findRegion("sernet"), iconSize, iconSize);
        net.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                showService(net, "net");
            }
        });
        net.params.put("cost", "50");
        if (storeOption != null) {
            net.params.put("cost", "" + (storeOption.equalsIgnoreCase("smuggler") ? (10 + MathUtils.random(15)) : 15));
        }
        net.setX(iconsBackground.getX() + iconsBackground.getWidth() * ((5 + numService * 20)) / 100);
        net.setY(iconsBackground.getY() + iconsBackground.getHeight() * 65 / 100);
        netOutline = new BaseActor();
        netOutline.setTexture(servicesAtlas.findRegion("outlineOwned"), iconSize + 2, iconSize + 2);
        if (game.gameMode.equalsIgnoreCase("story") && Story.isServiceFree(game, "net")) {
            netOutline.setTexture(servicesAtlas.findRegion("outlineFree"), iconSize + 2, iconSize + 2);
        }
        netOutline.setVisible(false);
        if (fighter.services.contains("net")) {
            netOutline.setVisible(true);
        }
        netOutline.setX(net.getX() - 1);
        netOutline.setY(net.getY() - 1);
        // In the story pits phase net and potion stay on the stage but hidden, so they cannot be
        // tapped; serviceLimit also lowers the upgrade caps in that phase.
        if (game.gameMode.equalsIgnoreCase("story") && game.saveGame.get("phase")
                .equalsIgnoreCase("pits")) {
            net.setVisible(false);
            netOutline.setVisible(false);
        }
        stage.addActor(netOutline);
        stage.addActor(net);
        if (game.gameMode.equalsIgnoreCase("tournament")) {
            int numStock = stocksOrig.get("net");
            netStock = new Label("x" + numStock, game.uiSkin, "default");
            netStock.setAlignment(Align.topLeft);
            netStock.setColor(game.uiSkin.get(numStock == 0 ? "red" : "green", Color.class));
            netStock.setFontScale(game.viewHeight / game.heightBASE);
            netStock.setWidth(iconSize / 2);
            netStock.setX(net.getX() + net.getWidth() + 3);
            netStock.setY(net.getY() + net.getHeight() - netStock.getPrefHeight());
            stage.addActor(netStock);
            if (storeAfter != null && !storeAfter.isEmpty()) {
                netstoremultiplier = new Label("x" + storeAfter.get("net"), game.uiSkin, "default");
                netstoremultiplier.setAlignment(Align.topLeft);
                netstoremultiplier.setColor(game.uiSkin.get("lightiron", Color.class));
                netstoremultiplier.setFontScale(game.viewHeight / game.heightBASE);
                netstoremultiplier.setX(netOutline.getX() + netOutline.getWidth() + 3);
                netstoremultiplier.setY(netOutline.getY() + netOutline.getHeight() / 2 - netstoremultiplier.getPrefHeight() / 2);
                netstoremultiplier.setVisible(true);
                stage.addActor(netstoremultiplier);
            }
        }

        Label equipment = new Label(PropertiesReader.getMessage(game.gameMessages,"game.stats.services.category.equipment") + ": ", game.uiSkin, "default");
        equipment.setAlignment(Align.topLeft);
        equipment.setColor(game.uiSkin.get("lightiron", Color.class));
        equipment.setFontScale(game.viewHeight / (game.heightBASE * 3 / 4));
        if (game.portraitmode) {
            equipment.setX(iconsBackground.getX() + iconsBackground.getWidth() / 2 - equipment.getPrefWidth() / 2);
            equipment.setY(iconsBackground.getY() + iconsBackground.getHeight() * 56 / 100);
        } else {
            equipment.setX(iconsBackground.getX() + iconsBackground.getWidth() * 5 / 100);
            equipment.setY(iconsBackground.getY() + iconsBackground.getHeight() * 45 / 100);
        }
        stage.addActor(equipment);

        // Second row restarts at column 1; with choice present in story mode it fills three
        // columns.
        numService = 1;
        upgradearmor = new BaseActor();
        upgradearmor.setTexture(servicesAtlas.findRegion("serupgradearmor"), iconSize, iconSize);
        upgradearmor.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                showService(upgradearmor, "upgradearmor");
            }
        });
        upgradearmor.params.put("cost", "50");
        if (storeOption != null) {
            // Armor upgrades are cheaper per step: a smuggler rolls 4..10, other stores charge 6.
            upgradearmor.params.put("cost", "" + (storeOption.equalsIgnoreCase("smuggler") ? (4 + MathUtils.random(6)) : 6));
        }
        upgradearmor.setX(iconsBackground.getX() + iconsBackground.getWidth() * ((5 + numService * 20)) / 100);
        upgradearmor.setY(iconsBackground.getY() + iconsBackground.getHeight() * 40 / 100);
        upgradearmorOutline = new BaseActor();
        upgradearmorOutline.setTexture(servicesAtlas.findRegion("outlineOwned"), iconSize + 2, iconSize + 2);
        if (game.gameMode.equalsIgnoreCase("story") && Story.isServiceFree(game, "upgradearmor")) {
            upgradearmorOutline.setTexture(servicesAtlas.findRegion("outlineFree"), iconSize + 2, iconSize + 2);
        }
        upgradearmorOutline.setVisible(false);
        upgradearmorOutline.setX(upgradearmor.getX() - 1);
        upgradearmorOutline.setY(upgradearmor.getY() - 1);
        stage.addActor(upgradearmorOutline);
        stage.addActor(upgradearmor);
        // Level label for the upgrade, starting hidden at "x0"; the buy and cancel listeners
        // rewrite it as the level changes.
        upgradearmormultiplier = new Label("x0", game.uiSkin, "default");
        upgradearmormultiplier.setAlignment(Align.topLeft);
        upgradearmormultiplier.setColor(game.uiSkin.get("lightiron", Color.class));
        upgradearmormultiplier.setFontScale(game.viewHeight / game.heightBASE);
        upgradearmormultiplier.setX(upgradearmorOutline.getX() + upgradearmorOutline.getWidth() + 3);
        upgradearmormultiplier.setY(upgradearmorOutline.getY() + upgradearmorOutline.getHeight() / 2 - upgradearmormultiplier.getPrefHeight() / 2);
        upgradearmormultiplier.setVisible(false);
        stage.addActor(upgradearmormultiplier);
        if (fighter.services.contains("upgradearmor")) {
            // The level digit follows the id and a dash. Example: in "care:upgradearmor-3" the id
            // starts at 5, 5 + 12 + 1 = 18, and the character at 18 is "3". Only one digit is
            // read, which holds because serviceLimit never goes above 6.
            int serviceMultiplierPosition = fighter.services.indexOf("upgradearmor") + "upgradearmor".length() + 1;
            int currArmorMultiplier = Integer.parseInt(fighter.services.substring(serviceMultiplierPosition, serviceMultiplierPosition + 1));
            upgradearmormultiplier.setText("x" + currArmorMultiplier);
            upgradearmormultiplier.setVisible(true);
            upgradearmorOutline.setVisible(true);
        }
        if (game.gameMode.equalsIgnoreCase("tournament")) {
            int numStock = stocksOrig.get("upgradearmor");
            upgradearmorStock = new Label("x" + numStock, game.uiSkin, "default");
            upgradearmorStock.setAlignment(Align.topLeft);
            upgradearmorStock.setColor(game.uiSkin.get(numStock == 0 ? "red" : "green", Color.class));
            upgradearmorStock.setFontScale(game.viewHeight / game.heightBASE);
            upgradearmorStock.setWidth(iconSize / 2);
            upgradearmorStock.setX(upgradearmor.getX() + upgradearmor.getWidth() + 3);
            upgradearmorStock.setY(upgradearmor.getY() + upgradearmor.getHeight() - upgradearmorStock.getPrefHeight());
            stage.addActor(upgradearmorStock);
            if (storeAfter != null && !storeAfter.isEmpty()) {
                upgradearmorstoremultiplier = new Label("x" + storeAfter.get("upgradearmor"), game.uiSkin, "default");
                upgradearmorstoremultiplier.setAlignment(Align.topLeft);
                upgradearmorstoremultiplier.setColor(game.uiSkin.get("lightiron", Color.class));
                upgradearmorstoremultiplier.setFontScale(game.viewHeight / game.heightBASE);
                upgradearmorstoremultiplier.setX(upgradearmorOutline.getX() + upgradearmorOutline.getWidth() + 3);
                upgradearmorstoremultiplier.setY(upgradearmorOutline.getY() + upgradearmorOutline.getHeight() / 2 - upgradearmorstoremultiplier.getPrefHeight() / 2);
                upgradearmorstoremultiplier.setVisible(true);
                stage.addActor(upgradearmorstoremultiplier);
            }
        }

        numService++;
        upgradeweapon = new BaseActor();
        upgradeweapon.setTexture(servicesAtlas.findRegion("serupgradeweapon"), iconSize, iconSize);
        upgradeweapon.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                showService(upgradeweapon, "upgradeweapon");
            }
        });
        upgradeweapon.params.put("cost", "100");
        if (storeOption != null) {
            // Smuggler prices for a weapon upgrade are 11..27, other stores 16; the non-store
            // price is 100.
            upgradeweapon.params.put("cost", "" + (storeOption.equalsIgnoreCase("smuggler") ? (11 + MathUtils.random(16)) : 16));
        }
        upgradeweapon.setX(iconsBackground.getX() + iconsBackground.getWidth() * ((5 + numService * 20)) / 100);
        upgradeweapon.setY(iconsBackground.getY() + iconsBackground.getHeight() * 40 / 100);
        upgradeweaponOutline = new BaseActor();
        upgradeweaponOutline.setTexture(servicesAtlas.findRegion("outlineOwned"), iconSize + 2, iconSize + 2);
        if (game.gameMode.equalsIgnoreCase("story") && Story.isServiceFree(game, "upgradeweapon")) {
            upgradeweaponOutline.setTexture(servicesAtlas.findRegion("outlineFree"), iconSize + 2, iconSize + 2);
        }
        upgradeweaponOutline.setVisible(false);
        upgradeweaponOutline.setX(upgradeweapon.getX() - 1);
        upgradeweaponOutline.setY(upgradeweapon.getY() - 1);
        stage.addActor(upgradeweaponOutline);
        stage.addActor(upgradeweapon);
        upgradeweaponmultiplier = new Label("x0", game.uiSkin, "default");
        upgradeweaponmultiplier.setAlignment(Align.topLeft);
        upgradeweaponmultiplier.setColor(game.uiSkin.get("lightiron", Color.class));
        upgradeweaponmultiplier.setFontScale(game.viewHeight / game.heightBASE);
        upgradeweaponmultiplier.setX(upgradeweaponOutline.getX() + upgradeweaponOutline.getWidth() + 3);
        upgradeweaponmultiplier.setY(upgradeweaponOutline.getY() + upgradeweaponOutline.getHeight() / 2 - upgradeweaponmultiplier.getPrefHeight() / 2);
        upgradeweaponmultiplier.setVisible(false);
        stage.addActor(upgradeweaponmultiplier);
        if (fighter.services.contains("upgradeweapon")) {
            int serviceMultiplierPosition = fighter.services.indexOf("upgradeweapon") + "upgradeweapon".length() + 1;
            int currWeaponMultiplier = Integer.parseInt(fighter.services.substring(serviceMultiplierPosition, serviceMultiplierPosition + 1));
            upgradeweaponmultiplier.setText("x" + currWeaponMultiplier);
            upgradeweaponmultiplier.setVisible(true);
            upgradeweaponOutline.setVisible(true);
        }
        if (game.gameMode.equalsIgnoreCase("tournament")) {
            int numStock = stocksOrig.get("upgradeweapon");
            upgradeweaponStock = new Label("x" + numStock, game.uiSkin, "default");
            upgradeweaponStock.setAlignment(Align.topLeft);
            upgradeweaponStock.setColor(game.uiSkin.get(numStock == 0 ? "red" : "green", Color.class));
            upgradeweaponStock.setFontScale(game.viewHeight / game.heightBASE);
            upgradeweaponStock.setWidth(iconSize / 2);
            upgradeweaponStock.setX(upgradeweapon.getX() + upgradeweapon.getWidth() + 3);
            upgradeweaponStock.setY(upgradeweapon.getY() + upgradeweapon.getHeight() - upgradeweaponStock.getPrefHeight());
            stage.addActor(upgradeweaponStock);
            if (storeAfter != null && !storeAfter.isEmpty()) {
                upgradeweaponstoremultiplier = new Label("x" + storeAfter.get("upgradeweapon"), game.uiSkin, "default");
                upgradeweaponstoremultiplier.setAlignment(Align.topLeft);
                upgradeweaponstoremultiplier.setColor(game.uiSkin.get("lightiron", Color.class));
                upgradeweaponstoremultiplier.setFontScale(game.viewHeight / game.heightBASE);
                upgradeweaponstoremultiplier.setX(upgradeweaponOutline.getX() + upgradeweaponOutline.getWidth() + 3);
                upgradeweaponstoremultiplier.setY(upgradeweaponOutline.getY() + upgradeweaponOutline.getHeight() / 2 - upgradeweaponstoremultiplier.getPrefHeight() / 2);
                upgradeweaponstoremultiplier.setVisible(true);
                stage.addActor(upgradeweaponstoremultiplier);
            }
        }

        numService++;
        // Choice exists only in story mode, so in other modes the row has two icons and choice,
        // choiceOutline stay null.
        if (game.gameMode.equalsIgnoreCase("story")) {
            choice = new BaseActor();
            choice.setTexture(servicesAtlas.findRegion("serchoice"), iconSize, iconSize);
            choice.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    showService(choice, "choice");
                }
            });
            choice.params.put("cost", "100");
            choice.setX(iconsBackground.getX() + iconsBackground.getWidth() * ((5 + numService * 20)) / 100);
            choice.setY(iconsBackground.getY() + iconsBackground.getHeight() * 40 / 100);
            choiceOutline = new BaseActor();
            choiceOutline.setTexture(servicesAtlas.findRegion("outlineOwned"), iconSize + 2, iconSize + 2);
            if (game.gameMode.equalsIgnoreCase("story") && Story.isServiceFree(game, "choice")) {
                choiceOutline.setTexture(servicesAtlas.findRegion("outlineFree"), iconSize + 2, iconSize + 2);
            }
            choiceOutline.setVisible(false);
            if (fighter.services.contains("choice")) {
                choiceOutline.setVisible(true);
            }
            choiceOutline.setX(choice.getX() - 1);
            choiceOutline.setY(choice.getY() - 1);
            stage.addActor(choiceOutline);
            stage.addActor(choice);
            numService++;
        }

        Label other = new Label(PropertiesReader.getMessage(game.gameMessages,"game.stats.services.category.other") + ": ", game.uiSkin, "default");
        other.setAlignment(Align.topLeft);
        other.setColor(game.uiSkin.get("lightiron", Color.class));
        other.setFontScale(game.viewHeight / (game.heightBASE * 3 / 4));
        if (game.portraitmode) {
            other.setX(iconsBackground.getX() + iconsBackground.getWidth() / 2 - other.getPrefWidth() / 2);
            other.setY(iconsBackground.getY() + iconsBackground.getHeight() * 31 / 100);
        } else {
            other.setX(iconsBackground.getX() + iconsBackground.getWidth() * 5 / 100);
            other.setY(iconsBackground.getY() + iconsBackground.getHeight() * 20 / 100);
        }
        stage.addActor(other);

        // Third row; care and info take a column only when created, so potion slides left when
        // they are absent.
        numService = 1;
        // In tournament, care and info are dropped when the "special" save entry mentions
        // "combat"; a missing entry counts as no special.
        if (game.gameMode.equalsIgnoreCase("story") ||
                (game.gameMode.equalsIgnoreCase("tournament") && (game.saveGame.get("special") == null
                || !game.saveGame.get("special").contains("combat")))) {
            // Care appears whenever a store map exists or the fighter's life is under 10000.
            if (storeAfter != null || fighter.life < 10000) {
                care = new BaseActor();
                care.setTexture(servicesAtlas.findRegion("sercare"), iconSize, iconSize);
                care.addListener(new InputListener() {
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        return true;
                    }

                    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                        showService(care, "care");
                    }
                });
                care.params.put("cost", "100");
                if (storeOption != null) {
                    // Care is the priciest store item: a smuggler rolls 30..70, others charge 40.
                    care.params.put("cost", "" + (storeOption.equalsIgnoreCase("smuggler") ? (30 + MathUtils.random(40)) : 40));
                }
                care.setX(iconsBackground.getX() + iconsBackground.getWidth() * ((5 + numService * 20)) / 100);
                care.setY(iconsBackground.getY() + iconsBackground.getHeight() * 15 / 100);
                careOutline = new BaseActor();
                careOutline.setTexture(servicesAtlas.findRegion("outlineOwned"), iconSize + 2, iconSize + 2);
                if (game.gameMode.equalsIgnoreCase("story") && Story.isServiceFree(game, "care")) {
                    careOutline.setTexture(servicesAtlas.findRegion("outlineFree"), iconSize + 2, iconSize + 2);
                }
                careOutline.setVisible(false);
                if (fighter.services.contains("care")) {
                    careOutline.setVisible(true);
                }
                careOutline.setX(care.getX() - 1);
                careOutline.setY(care.getY() - 1);
                stage.addActor(careOutline);
                stage.addActor(care);
                if (game.gameMode.equalsIgnoreCase("tournament")) {
                    int numStock = stocksOrig.get("care");
                    careStock = new Label("x" + numStock, game.uiSkin, "default");
                    careStock.setAlignment(Align.topLeft);
                    careStock.setColor(game.uiSkin.get(numStock == 0 ? "red" : "green", Color.class));
                    careStock.setFontScale(game.viewHeight / game.heightBASE);
                    careStock.setWidth(iconSize / 2);
                    careStock.setX(care.getX() + care.getWidth() + 3);
                    careStock.setY(care.getY() + care.getHeight() - careStock.getPrefHeight());
                    stage.addActor(careStock);
                    if (storeAfter != null && !storeAfter.isEmpty()) {
                        carestoremultiplier = new Label("x" + storeAfter.get("care"), game.uiSkin, "default");
                        carestoremultiplier.setAlignment(Align.topLeft);
                        carestoremultiplier.setColor(game.uiSkin.get("lightiron", Color.class));
                        carestoremultiplier.setFontScale(game.viewHeight / game.heightBASE);
                        carestoremultiplier.setX(careOutline.getX() + careOutline.getWidth() + 3);
                        carestoremultiplier.setY(careOutline.getY() + careOutline.getHeight() / 2 - carestoremultiplier.getPrefHeight() / 2);
                        carestoremultiplier.setVisible(true);
                        stage.addActor(carestoremultiplier);
                    }
                }
                numService++;
            }

            info = new BaseActor();
            info.setTexture(servicesAtlas.findRegion("serinfo"), iconSize, iconSize);
            info.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    showService(info, "info");
                }
            });
            info.params.put("cost", "100");
            if (storeOption != null) {
                info.params.put("cost", "" + (storeOption.equalsIgnoreCase("smuggler") ? (20 + MathUtils.random(30)) : 30));
            }
            info.setX(iconsBackground.getX() + iconsBackground.getWidth() * ((5 + numService * 20)) / 100);
            info.setY(iconsBackground.getY() + iconsBackground.getHeight() * 15 / 100);
            infoOutline = new BaseActor();
            infoOutline.setTexture(servicesAtlas.findRegion("outlineOwned"), iconSize + 2, iconSize + 2);
            if (game.gameMode.equalsIgnoreCase("story") && Story.isServiceFree(game, "info")) {
                infoOutline.setTexture(servicesAtlas.findRegion("outlineFree"), iconSize + 2, iconSize + 2);
            }
            infoOutline.setVisible(false);
            if (fighter.services.contains("info")) {
                infoOutline.setVisible(true);
            }
            infoOutline.setX(info.getX() - 1);
            infoOutline.setY(info.getY() - 1);
            stage.addActor(infoOutline);
            stage.addActor(info);
            if (game.gameMode.equalsIgnoreCase("tournament")) {
                int numStock = stocksOrig.get("info");
                infoStock = new Label("x" + numStock, game.uiSkin, "default");
                infoStock.setAlignment(Align.topLeft);
                infoStock.setColor(game.uiSkin.get(numStock == 0 ? "red" : "green", Color.class));
                infoStock.setFontScale(game.viewHeight / game.heightBASE);
                infoStock.setWidth(iconSize / 2);
                infoStock.setX(info.getX() + info.getWidth() + 3);
                infoStock.setY(info.getY() + info.getHeight() - infoStock.getPrefHeight());
                stage.addActor(infoStock);
                if (storeAfter != null && !storeAfter.isEmpty()) {
                    infostoremultiplier = new Label("x" + storeAfter.get("info"), game.uiSkin, "default");
                    infostoremultiplier.setAlignment(Align.topLeft);
                    infostoremultiplier.setColor(game.uiSkin.get("lightiron", Color.class));
                    infostoremultiplier.setFontScale(game.viewHeight / game.heightBASE);
                    infostoremultiplier.setX(infoOutline.getX() + infoOutline.getWidth() + 3);
                    infostoremultiplier.setY(infoOutline.getY() + infoOutline.getHeight() / 2 - infostoremultiplier.getPrefHeight() / 2);
                    infostoremultiplier.setVisible(true);
                    stage.addActor(infostoremultiplier);
                }
            }
            // Info is hidden when the opponent's name matches any of the six localized boss names;
            // an empty opponent name never matches. Its stock and store labels are hidden too, and
            // each is null-checked because it may not have been created.
            if (!opponent.equalsIgnoreCase("") && (opponent.equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"talk.boss1.name"))
                    || opponent.equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"talk.boss2.name")) || opponent.equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"talk.boss3.name"))
                    || opponent.equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"talk.tournamentboss1.name")) || opponent.equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"talk.tournamentboss2.name"))
                    || opponent.equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"talk.tournamentboss3.name")))) {
                //hide this option on boss matches
                info.setVisible(false);
                infoOutline.setVisible(false);
                if (game.gameMode.equalsIgnoreCase("tournament")) {
                    if (infoStock != null) {
                        infoStock.setVisible(false);
                    }
                    if (infostoremultiplier != null) {
                        infostoremultiplier.setVisible(false);
                    }
                }
            }
            numService++;
        }

        // Example: in tournament mode with a "combat" special neither care nor info exist,
        // numService is still 1, and potion lands at 25%; with both present it sits at 65%.
        potion = new BaseActor();
        potion.setTexture(servicesAtlas.findRegion("serpotion"), iconSize, iconSize);
        potion.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                showService(potion, "potion");
            }
        });
        potion.params.put("cost", "100");
        if (storeOption != null) {
            // Smuggler prices 20..50, other stores 30, matching info.
            potion.params.put("cost", "" + (storeOption.equalsIgnoreCase("smuggler") ? (20 + MathUtils.random(30)) : 30));
        }
        potion.setX(iconsBackground.getX() + iconsBackground.getWidth() * ((5 + numService * 20)) / 100);
        potion.setY(iconsBackground.getY() + iconsBackground.getHeight() * 15 / 100);
        potionOutline = new BaseActor();
        potionOutline.setTexture(servicesAtlas.findRegion("outlineOwned"), iconSize + 2, iconSize + 2);
        if (game.gameMode.equalsIgnoreCase("story") && Story.isServiceFree(game, "potion")) {
            potionOutline.setTexture(servicesAtlas.findRegion("outlineFree"), iconSize + 2, iconSize + 2);
        }
        potionOutline.setVisible(false);
        if (fighter.services.contains("potion")) {
            potionOutline.setVisible(true);
        }
        potionOutline.setX(potion.getX() - 1);
        potionOutline.setY(potion.getY() - 1);
        if (game.gameMode.equalsIgnoreCase("story") && game.saveGame.get("phase")
                .equalsIgnoreCase("pits")) {
            potion.setVisible(false);
            potionOutline.setVisible(false);
        }
        stage.addActor(potionOutline);
        stage.addActor(potion);
        if (game.gameMode.equalsIgnoreCase("tournament")) {
            int numStock = stocksOrig.get("potion");
            potionStock = new Label("x" + numStock, game.uiSkin, "default");
            potionStock.setAlignment(Align.topLeft);
            potionStock.setColor(game.uiSkin.get(numStock == 0 ? "red" : "green", Color.class));
            potionStock.setFontScale(game.viewHeight / game.heightBASE);
            potionStock.setWidth(iconSize / 2);
            potionStock.setX(potion.getX() + potion.getWidth() + 3);
            potionStock.setY(potion.getY() + potion.getHeight() - potionStock.getPrefHeight());
            stage.addActor(potionStock);
            if (storeAfter != null && !storeAfter.isEmpty()) {
                potionstoremultiplier = new Label("x" + storeAfter.get("potion"), game.uiSkin, "default");
                potionstoremultiplier.setAlignment(Align.topLeft);
                potionstoremultiplier.setColor(game.uiSkin.get("lightiron", Color.class));
                potionstoremultiplier.setFontScale(game.viewHeight / game.heightBASE);
                potionstoremultiplier.setX(potionOutline.getX() + potionOutline.getWidth() + 3);
                potionstoremultiplier.setY(potionOutline.getY() + potionOutline.getHeight() / 2 - potionstoremultiplier.getPrefHeight() / 2);
                potionstoremultiplier.setVisible(true);
                stage.addActor(potionstoremultiplier);
            }
        }

        // Placeholder texture only; showService swaps in the tapped icon's region before making it
        // visible.
        selectedService = new BaseActor();
        // setTexture is given integer sizes here, so the float icon size is truncated.
        selectedService.setTexture(servicesAtlas.findRegion("serinfo"), Float.valueOf(iconSize).intValue(), Float.valueOf(iconSize).intValue());
        selectedService.setVisible(false);
        selectedService.setX(serviceBackground.getX() + UIHelpers.calcHeightProportion(game,6f, 6f));
        selectedService.setY(serviceBackground.getY() + serviceBackground.getHeight() - selectedService.getHeight() - UIHelpers.calcHeightProportion(game,5f, 5f));
        stage.addActor(selectedService);

        selectedServiceName = new Label("", game.uiSkin, "default");
        selectedServiceName.setAlignment(Align.center);
        selectedServiceName.setWrap(true);
        selectedServiceName.setColor(game.uiSkin.get("lightiron", Color.class));
        selectedServiceName.setVisible(false);
        selectedServiceName.setWidth(selectedService.getWidth() + UIHelpers.calcHeightProportion(game,4f, 4f));
        selectedServiceName.setFontScale(game.viewHeight / game.heightBASE);
        selectedServiceName.setX(selectedService.getX() - UIHelpers.calcHeightProportion(game,2f, 2f));
        selectedServiceName.setY(selectedService.getY() - UIHelpers.calcHeightProportion(game,1.5f, 1.5f) - selectedServiceName.getPrefHeight());
        stage.addActor(selectedServiceName);
        
        serviceInfo = new Label("", game.uiSkin, "default");
        serviceInfo.setFontScale(game.viewHeight / game.heightBASE);
        serviceInfo.setAlignment(Align.topLeft);
        serviceInfo.setColor(game.uiSkin.get("lightiron", Color.class));
        serviceInfo.setWrap(true);
        serviceInfo.setWidth(serviceBackground.getWidth() - selectedService.getWidth() - UIHelpers.calcHeightProportion(game,13f, 13f));
        // Keeps the description to the right of the name label but never left of the icon plus a
        // margin nor past the panel's right edge; showService repeats this after the name changes.
        serviceInfo.setX(MathUtils.clamp(selectedServiceName.getX() + selectedServiceName.getPrefWidth(), selectedService.getX() + selectedService.getWidth() + UIHelpers.calcHeightProportion(game,4f, 4f), serviceBackground.getX() + serviceBackground.getWidth()));
        serviceInfo.setVisible(false);
        stage.addActor(serviceInfo);

        // Tournament uses "add" and "remove" skins for buy and cancel; other modes use
        // "servicesmenu" and "cancel".
        if (game.gameMode.equalsIgnoreCase("tournament")) {
            buyService = new Button(game.uiSkin, "add");
        } else {
            buyService = new Button(game.uiSkin, "servicesmenu");
        }
        buyService.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Both values come from showService; cost is the per-screen price string of the
                // tapped icon.
                String type = (String) selectedService.params.get("id");
                int cost = Integer.parseInt((String) selectedService.params.get("cost"));
                // Store trading path: no change to the fighter, only stock, store counts and
                // profits, then an early return.
                if (storeAfter != null && !storeAfter.isEmpty()) {
                    stocksOrig.put(type, stocksOrig.get(type) + 1);
                    storeAfter.put(type, storeAfter.get(type) - 1);
                    // If the store now holds at least its opening count, this purchase undoes an
                    // earlier sale here and is priced at the sale rate, two thirds of cost, or
                    // full cost with the "sell" store. Example: cost 15 gives 15*2/3 = 10.
                    if (storeAfter.get(type) >= storeOrig.get(type)) {
                        profits -= cost * (2 + (storeOption != null
                                && storeOption.equalsIgnoreCase("sell") ? 1 : 0)) / 3;
                    } else {
                        // First-time purchase at full price, two thirds with "surplus", then cut
                        // by the legkil reward stock as a percentage. Example: cost 15, no
                        // surplus, legkil stock 20 gives 15*3/3 = 15, then 15*80/100 = 12. Integer
                        // division runs left to right, so each step truncates.
                        profits -= cost * (storeOption.equalsIgnoreCase("surplus") ? 2 : 3) / 3 * (game.saveGame.get("rewards")
                                .contains("legkil") ? (100 - Tournament.getRewardStock(game, "legkil")) : 100) / 100;
                    }
                    reputationLabel.setText("" + profits);
                    resetStockCounters();

                    buyService.setVisible(false);
                    // Buy is offered again only if the store still has stock and profits cover
                    // cost with the surplus rate; this check leaves out the legkil cut.
                    if (storeAfter.get(type) > 0
                            && profits >= cost * (storeOption.equalsIgnoreCase("surplus") ? 2 : 3) / 3) {
                        buyService.setVisible(true);
                        if (buyService.getX() != cancelService.getX()) {
                            buyService.setX(cancelService.getX());
                        }
                    }
                    cancelService.setVisible(false);
                    // Cancel means sell back, so it shows only while at least one is held; buy
                    // then steps left to make room.
                    if (stocksOrig.get(type) > 0) {
                        cancelService.setVisible(true);
                        if (buyService.getX() == cancelService.getX()) {
                            buyService.setX(buyService.getX() - buyService.getWidth() - 5);
                        }
                    }
                    game.manager.get("sound/buyOption.ogg", Sound.class).play(game.soundVolume);
                    return;
                }

                // Non-store path for story, duel and tournament setup; currMultiplier ends as the
                // new upgrade level and stays 1 for a first upgrade.
                int currMultiplier = 1;
                boolean isReplacement = false;
                if (type.startsWith("upgrade")) {
                    if (fighter.services.contains(type)) {
                        // Raises the level digit in place. Example: "upgradeweapon-1" becomes
                        // "upgradeweapon-2" and currMultiplier is 2.
                        int serviceMultiplierPosition = fighter.services.indexOf(type) + type.length() + 1;
                        currMultiplier = Integer.parseInt(fighter.services.substring(serviceMultiplierPosition,
                                serviceMultiplierPosition + 1)) + 1;
                        fighter.services = fighter.services.substring(0, serviceMultiplierPosition) + currMultiplier +
                                fighter.services.substring(serviceMultiplierPosition + 1);
                    } else {
                        // A separator is added only when something is already in the string, so a
                        // lone entry has no leading colon.
                        if (!fighter.services.equalsIgnoreCase("")) {
                            fighter.services += ":";
                        }
                        fighter.services += type + "-1";
                    }
                    if (type.equalsIgnoreCase("upgradearmor")) {
                        upgradearmormultiplier.setText("x" + currMultiplier);
                        upgradearmormultiplier.setVisible(true);
                    } else {
                        upgradeweaponmultiplier.setText("x" + currMultiplier);
                        upgradeweaponmultiplier.setVisible(true);
                    }
                    // Another level is offered only below the limit. Story mode needs profits of
                    // at least twice the cost, or once the cost if discounted. Tournament mode needs more
                    // than one unit in stock, because the stock is lowered only further down. Duel
                    // mode needs room for 2*cost under the cap, and a cap of 0 always allows it.
                    buyService.setVisible(serviceLimit(type) > currMultiplier
                            && ((game.gameMode.equalsIgnoreCase("story") && profits
                            >= (cost * (2 - (Story.isServiceDiscounted(game, type) ? 1 : 0))))
                            || (game.gameMode.equalsIgnoreCase("tournament")
                            && stocksOrig.get(type) > 1)
                            || game.saveGame.isEmpty() && maxReputation - fighter.reputation >= 2 * cost
                            || maxReputation == 0));
                    // Buy is always moved left here, since cancel is shown for most purchases
                    // below.
                    if (buyService.getX() == cancelService.getX()) {
                        buyService.setX(buyService.getX() - buyService.getWidth() - 5);
                    }
                    // Cancel appears for duel, for any level above 1, in tournament, and for a
                    // story service that is not free; a free first level in story cannot be
                    // cancelled.
                    if (game.saveGame.isEmpty() || currMultiplier > 1 ||
                            (game.gameMode.equalsIgnoreCase("tournament"))
                            || (game.gameMode.equalsIgnoreCase("story") && !Story.isServiceFree(game, type))) {
                        cancelService.setVisible(true);
                    }
                } else {
                    // Non-upgrade services have no level; once bought, buy is hidden because
                    // serviceLimit is 1 for them.
                    if (!fighter.services.equalsIgnoreCase("")) {
                        fighter.services += ":";
                    }
                    fighter.services += type;
                    buyService.setVisible(false);
                    if (game.saveGame.isEmpty() ||
                            (game.gameMode.equalsIgnoreCase("tournament"))
                            || (game.gameMode.equalsIgnoreCase("story") && !Story.isServiceFree(game, type))) {
                        cancelService.setVisible(true);
                    }
                }

                //shard, powder and net exclude each other: buying one gives back the other
                if (type.equalsIgnoreCase("care")) {
                    careOutline.setVisible(true);
                } else if (type.equalsIgnoreCase("info")) {
                    infoOutline.setVisible(true);
                } else if (type.equalsIgnoreCase("potion")) {
                    potionOutline.setVisible(true);
                } else if (type.equalsIgnoreCase("shard")) {
                    shardOutline.setVisible(true);
                    if (powderOutline.isVisible()) {
                        powderOutline.setVisible(false);
                        // Removal runs in three steps so the entry goes whether it is first, after
                        // others, or alone: "powder:", then ":powder", then "powder". In
                        // tournament the swapped-out item goes back into stock.
                        fighter.services = fighter.services.replace("powder" + ":", "").replace(":" + "powder", "").replace("powder", "");
                        isReplacement = true;
                        if (game.gameMode.equalsIgnoreCase("tournament")) {
                            stocksOrig.put("powder", stocksOrig.get("powder") + 1);
                        }
                    }
                    if (netOutline.isVisible()) {
                        netOutline.setVisible(false);
                        fighter.services = fighter.services.replace("net" + ":", "").replace(":" + "net", "").replace("net", "");
                        isReplacement = true;
                        if (game.gameMode.equalsIgnoreCase("tournament")) {
                            stocksOrig.put("net", stocksOrig.get("net") + 1);
                        }
                    }
                } else if (type.equalsIgnoreCase("powder")) {
                    powderOutline.setVisible(true);
                    if (shardOutline.isVisible()) {
                        shardOutline.setVisible(false);
                        fighter.services = fighter.services.replace("shard" + ":", "").replace(":" + "shard", "").replace("shard", "");
                        isReplacement = true;
                        if (game.gameMode.equalsIgnoreCase("tournament")) {
                            stocksOrig.put("shard", stocksOrig.get("shard") + 1);
                        }
                    }
                    if (netOutline.isVisible()) {
                        netOutline.setVisible(false);
                        fighter.services = fighter.services.replace("net" + ":", "").replace(":" + "net", "").replace("net", "");
                        isReplacement = true;
                        if (game.gameMode.equalsIgnoreCase("tournament")) {
                            stocksOrig.put("net", stocksOrig.get("net") + 1);
                        }
                    }
                } else if (type.equalsIgnoreCase("net")) {
                    netOutline.setVisible(true);
                    if (shardOutline.isVisible()) {
                        shardOutline.setVisible(false);
                        fighter.services = fighter.services.replace("shard" + ":", "").replace(":" + "shard", "").replace("shard", "");
                        isReplacement = true;
                        if (game.gameMode.equalsIgnoreCase("tournament")) {
                            stocksOrig.put("shard", stocksOrig.get("shard") + 1);
                        }
                    }
                    if (powderOutline.isVisible()) {
                        powderOutline.setVisible(false);
                        fighter.services = fighter.services.replace("powder" + ":", "").replace(":" + "powder", "").replace("powder", "");
                        isReplacement = true;
                        if (game.gameMode.equalsIgnoreCase("tournament")) {
                            stocksOrig.put("powder", stocksOrig.get("powder") + 1);
                        }
                    }
                } else if (type.equalsIgnoreCase("choice")) {
                    choiceOutline.setVisible(true);
                } else if (type.equalsIgnoreCase("upgradearmor")) {
                    upgradearmorOutline.setVisible(true);
                } else if (type.equalsIgnoreCase("upgradeweapon")) {
                    upgradeweaponOutline.setVisible(true);
                }

                // A swap among shard, powder and net is not charged again, and the service bought
                // is still taken from stock below.
                if (!isReplacement) {
                    // An empty save marks duel mode, where services add to reputation instead of
                    // using money.
                    if (game.saveGame.isEmpty()) {
                        fighter.reputation += cost;
                        reputationLabel.setText(fighter.reputation + " / " + (maxReputation == 0 ? "-" : maxReputation));
                    } else if (game.gameMode.equalsIgnoreCase("story")) {
                        // Story charges unless the service is free and this is its first level;
                        // discounted services cost half. Example: cost 100 discounted charges 100
                        // - 50 = 50.
                        if ((currMultiplier > 1) || (game.gameMode.equalsIgnoreCase("story")
                                && !Story.isServiceFree(game, type))) {
                            profits -= cost - (Story.isServiceDiscounted(game, type) ? (cost / 2) : 0);
                            reputationLabel.setText("" + profits);
                        }
                    }
                }
                // Every tournament purchase takes one from stock, even a swap, so held counts stay
                // in step with what the fighter carries.
                if (game.gameMode.equalsIgnoreCase("tournament")) {
                    stocksOrig.put(type, stocksOrig.get(type) - 1);
                    resetStockCounters();
                }
                game.manager.get("sound/buyOption.ogg", Sound.class).play(game.soundVolume);
            }
        });
        // Hidden until showService decides the icon can be bought.
        buyService.setVisible(false);
        buyService.setWidth(UIHelpers.calcHeightProportion(game,6f, 6f));
        buyService.setHeight(buyService.getWidth());
        // Anchored near the panel's lower right corner; cancel uses the same anchor, and the
        // listeners move buy left from there when both show.
        buyService.setX(serviceBackground.getX() + serviceBackground.getWidth() - buyService.getWidth() - UIHelpers.calcHeightProportion(game,5f, 5f));
        buyService.setY(serviceBackground.getY() + UIHelpers.calcHeightProportion(game,3f, 3f));
        stage.addActor(buyService);

        if (game.gameMode.equalsIgnoreCase("tournament")) {
            cancelService = new Button(game.uiSkin, "remove");
        } else {
            cancelService = new Button(game.uiSkin, "cancel");
        }
        cancelService.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                String type = (String) selectedService.params.get("id");
                int cost = Integer.parseInt((String) selectedService.params.get("cost"));
                // Store selling path, mirroring the buy path: one fewer held, one more in the
                // store, then an early return.
                if (storeAfter != null && !storeAfter.isEmpty()) {
                    stocksOrig.put(type, stocksOrig.get(type) - 1);
                    storeAfter.put(type, storeAfter.get(type) + 1);
                    // If the store is back at or below its opening count, this undoes a purchase
                    // made here and refunds the full purchase price; otherwise it is a new sale at
                    // the sale rate. Example: opening count 3, buy leaves 2 at full price, cancel
                    // restores 3 and refunds full price, a second cancel makes 4 and pays two
                    // thirds.
                    if (storeAfter.get(type) <= storeOrig.get(type)) {
                        profits += cost * (storeOption.equalsIgnoreCase("surplus") ? 2 : 3) / 3 * (game.saveGame.get("rewards")
                                .contains("legkil") ? (100 - Tournament.getRewardStock(game, "legkil")) : 100) / 100;
                    } else {
                        profits += cost * (2 + (storeOption != null
                                && storeOption.equalsIgnoreCase("sell") ? 1 : 0)) / 3;
                    }
                    reputationLabel.setText("" + profits);
                    resetStockCounters();

                    buyService.setVisible(false);
                    if (storeAfter.get(type) > 0
                            && profits >= cost * (storeOption.equalsIgnoreCase("surplus") ? 2 : 3) / 3) {
                        buyService.setVisible(true);
                        if (buyService.getX() != cancelService.getX()) {
                            buyService.setX(cancelService.getX());
                        }
                    }
                    cancelService.setVisible(false);
                    if (stocksOrig.get(type) > 0) {
                        cancelService.setVisible(true);
                        if (buyService.getX() == cancelService.getX()) {
                            buyService.setX(buyService.getX() - buyService.getWidth() - 5);
                        }
                    }
                    game.manager.get("sound/buyOption.ogg", Sound.class).play(game.soundVolume);
                    return;
                }

                // Starts at 0 so that removing a level-1 upgrade leaves the level at 0.
                int currMultiplier = 0;
                if (type.startsWith("upgrade")) {
                    // A level-1 entry is removed entirely; when no ":" is present it is the only
                    // entry, so the string becomes empty.
                    if (fighter.services.contains(type + "-1")) {
                        if (fighter.services.contains(":")) {
                            fighter.services = fighter.services.replace(type + "-1" + ":", "").replace(":" + type + "-1", "").replace(type + "-1", "");
                        } else {
                            fighter.services = "";
                        }
                    } else {
                        // Higher levels are lowered in place. Example: "upgradearmor-3" becomes
                        // "upgradearmor-2" and currMultiplier is 2.
                        int serviceMultiplierPosition = fighter.services.indexOf(type) + type.length() + 1;
                        currMultiplier = Integer.parseInt(fighter.services.substring(serviceMultiplierPosition,
                                serviceMultiplierPosition + 1)) - 1;
                        fighter.services = fighter.services.substring(0, serviceMultiplierPosition) + currMultiplier +
                                fighter.services.substring(serviceMultiplierPosition + 1);
                    }
                    if (type.equalsIgnoreCase("upgradearmor")) {
                        upgradearmormultiplier.setText("x" + currMultiplier);
                        // At level 0 the outline, level label and cancel are hidden, and buy
                        // returns to the shared anchor.
                        if (currMultiplier == 0) {
                            upgradearmorOutline.setVisible(false);
                            upgradearmormultiplier.setVisible(false);

                            cancelService.setVisible(false);
                            if (buyService.getX() != cancelService.getX()) {
                                buyService.setX(cancelService.getX());
                            }
                        } else {
                            if (buyService.getX() == cancelService.getX()) {
                                buyService.setX(buyService.getX() - buyService.getWidth() - 5);
                            }
                        }
                    } else {
                        upgradeweaponmultiplier.setText("x" + currMultiplier);
                        if (currMultiplier == 0) {
                            upgradeweaponOutline.setVisible(false);
                            upgradeweaponmultiplier.setVisible(false);

                            cancelService.setVisible(false);
                            if (buyService.getX() != cancelService.getX()) {
                                buyService.setX(cancelService.getX());
                            }
                        } else {
                            if (buyService.getX() == cancelService.getX()) {
                                buyService.setX(buyService.getX() - buyService.getWidth() - 5);
                            }
                            // In tournament mode, with a positive tinkerer reward stock, the first
                            // weapon level cannot be removed, so cancel hides once the weapon is
                            // back at level 1.
                            if (game.gameMode.equalsIgnoreCase("tournament") && currMultiplier == 1 && Tournament
                                    .getRewardStock(game, "tinkerer") > 0) {
                                cancelService.setVisible(false);
                            }
                        }
                    }
                    // After any lowering another level can be bought, so buy is shown without a
                    // further check.
                    buyService.setVisible(true);
                } else {
                    // Same three-step removal as in the buy path, or a full clear when the entry
                    // is the only one.
                    if (fighter.services.contains(":")) {
                        fighter.services = fighter.services.replace(type + ":", "").replace(":" + type, "").replace(type, "");
                    } else {
                        fighter.services = "";
                    }
                    cancelService.setVisible(false);
                    buyService.setVisible(true);
                }

                if (type.equalsIgnoreCase("care")) {
                    careOutline.setVisible(false);
                } else if (type.equalsIgnoreCase("info")) {
                    infoOutline.setVisible(false);
                } else if (type.equalsIgnoreCase("potion")) {
                    potionOutline.setVisible(false);
                } else if (type.equalsIgnoreCase("shard")) {
                    // Shard, powder and net are exclusive, so at most one outline is lit; hiding
                    // all three clears whichever it was.
                    powderOutline.setVisible(false);
                    shardOutline.setVisible(false);
                    netOutline.setVisible(false);
                } else if (type.equalsIgnoreCase("powder")) {
                    powderOutline.setVisible(false);
                    shardOutline.setVisible(false);
                    netOutline.setVisible(false);
                } else if (type.equalsIgnoreCase("net")) {
                    powderOutline.setVisible(false);
                    shardOutline.setVisible(false);
                    netOutline.setVisible(false);
                } else if (type.equalsIgnoreCase("choice")) {
                    choiceOutline.setVisible(false);
                } else if (type.equalsIgnoreCase("upgradearmor")) {
                    // In tournament mode each armor piece the fighter wears goes back to the
                    // reward stock under cuirass, helmet or bracers; this runs at once, not on
                    // apply, so exit does not undo it.
                    if (game.gameMode.equalsIgnoreCase("tournament")) {
                        if (fighter.body != null) {
                            Tournament.setRewardStock(game, "cuirass", Tournament.getRewardStock(game, "cuirass") + 1);
                        }
                        if (fighter.head != null) {
                            Tournament.setRewardStock(game, "helmet", Tournament.getRewardStock(game, "helmet") + 1);
                        }
                        if (fighter.arms != null) {
                            Tournament.setRewardStock(game, "bracers", Tournament.getRewardStock(game, "bracers") + 1);
                        }
                    }
                    // Any lowering of the armor upgrade removes all three armor slots, whatever
                    // level remains.
                    fighter.body = null;
                    fighter.head = null;
                    fighter.arms = null;
                } else if (type.equalsIgnoreCase("upgradeweapon")) {
                    // With the weapon cap at 2, a lowering leaves level 1 or 0; level 1 sets the
                    // tier name "caparace" and level 0 sets "wood", on the main weapon and any
                    // off-hand.
                    if (currMultiplier == 1) {
                        fighter.weapon.tier = "caparace";
                        if (fighter.offHand != null) {
                            fighter.offHand.tier = "caparace";
                        }
                    } else {
                        fighter.weapon.tier = "wood";
                        if (fighter.offHand != null) {
                            fighter.offHand.tier = "wood";
                        }
                    }
                }

                // Duel refunds the cost to reputation and refreshes the "reputation / cap" text.
                if (game.saveGame.isEmpty()) {
                    fighter.reputation -= cost;
                    reputationLabel.setText(fighter.reputation + " / " + (maxReputation == 0 ? "-" : maxReputation));
                } else if (game.gameMode.equalsIgnoreCase("story")) {
                    // Story refunds the same amount it charged: nothing for a free first level,
                    // half for a discounted service. Example: cost 50 discounted refunds 25.
                    if ((currMultiplier > 0) || (game.gameMode.equalsIgnoreCase("story")
                            && !Story.isServiceFree(game, type))) {
                        profits += cost - (Story.isServiceDiscounted(game, type) ? (cost / 2) : 0);
                        reputationLabel.setText("" + profits);
                    }
                } else if (game.gameMode.equalsIgnoreCase("tournament")) {
                    // Tournament puts the removed service back into stock.
                    stocksOrig.put(type, stocksOrig.get(type) + 1);
                    resetStockCounters();
                }
                game.manager.get("sound/toggle.ogg", Sound.class).play(game.soundVolume);
            }
        });
        cancelService.setVisible(false);
        cancelService.setWidth(UIHelpers.calcHeightProportion(game,6f, 6f));
        // Cancel and buy both use calcHeightProportion(6, 6) for their size, so reading buy's
        // width gives the same square.
        cancelService.setHeight(buyService.getWidth());
        cancelService.setX(serviceBackground.getX() + serviceBackground.getWidth() - cancelService.getWidth() - UIHelpers.calcHeightProportion(game,5f, 5f));
        cancelService.setY(serviceBackground.getY() + UIHelpers.calcHeightProportion(game,3f, 3f));
        stage.addActor(cancelService);

        applyButton = new Button(game.uiSkin, "ok");
        applyButton.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            // Hands the cloned fighter and, where the previous screen uses them, profits, stocks
            // and store counts back before returning to it.
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (previousScreen instanceof DuelSetupScreen) {
                    // Duel setup tracks host and client separately; the change message tells the
                    // other side the fighter changed.
                    if (fighterType.equalsIgnoreCase("host")) {
                        ((DuelSetupScreen) previousScreen).hostFighter = fighter;
                        ((DuelSetupScreen) previousScreen).reputationP1.setText(fighter.reputation + " / "
                                + (maxReputation == 0 ? "-" : maxReputation));
                    } else {
                        ((DuelSetupScreen) previousScreen).clientFighter = fighter;
                        ((DuelSetupScreen) previousScreen).reputationP2.setText(fighter.reputation + " / "
                                + (maxReputation == 0 ? "-" : maxReputation));
                    }
                    ((DuelSetupScreen) previousScreen).sendMessage("change", "");
                } else if (previousScreen instanceof PrepSetupScreen) {
                    ((PrepSetupScreen) previousScreen).hostFighter = fighter;
                    ((PrepSetupScreen) previousScreen).profits = profits;
                    ((PrepSetupScreen) previousScreen).profitsLabel.setText("" + profits);
                    // Buying info makes the prep screen move on and show its info pane;
                    // calculateFinalLife then recomputes life with the new services.
                    if (fighter.services.contains("info")) {
                        ((PrepSetupScreen) previousScreen).moveNextPane();
                        ((PrepSetupScreen) previousScreen).infoPane.setVisible(true);
                    }
                    ((PrepSetupScreen) previousScreen).calculateFinalLife(false);
                } else if (previousScreen instanceof TournamentSetupScreen) {
                    ((TournamentSetupScreen) previousScreen).hostFighter = fighter;
                    if (fighter.services.contains("info")) {
                        ((TournamentSetupScreen) previousScreen).moveNextPane();
                        ((TournamentSetupScreen) previousScreen).infoPane.setVisible(true);
                    }
                    ((TournamentSetupScreen) previousScreen).calculateFinalLife(false);
                    // Tournament setup saves held stock so later screens see what this screen
                    // used.
                    Tournament.setServicesAvailable(game, stocksOrig);
                } else if (previousScreen instanceof TournamentEventScreen) {
                    // From a tournament event, the store trades are saved: held stock, store
                    // counts and profits, the last stored as a string in the save.
                    Tournament.setServicesAvailable(game, stocksOrig);
                    Tournament.setServicesStore(game, storeAfter);
                    game.saveGame.put("profits", profits +"");
                }
                // Returns to the same screen object that opened this one.
                game.setScreen(previousScreen);
            }
        });
        applyButton.setWidth(UIHelpers.calcHeightProportion(game,8f, 8f));
        applyButton.setHeight(UIHelpers.calcHeightProportion(game,8f, 8f));
        applyButton.setX(UIHelpers.calcWidthProportion(game,49.65f, 49.65f) - applyButton.getWidth());
        applyButton.setY(UIHelpers.calcHeightProportion(game,5f, 1f));
        stage.addActor(applyButton);

        exitButton = new Button(game.uiSkin, "cancel");
        exitButton.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            // Goes back without writing anything, so the fighter clone, profits and map edits are
            // dropped; changes already made to Tournament reward stock stay.
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                game.setScreen(previousScreen);
            }
        });
        exitButton.setWidth(UIHelpers.calcHeightProportion(game,8f, 8f));
        exitButton.setHeight(UIHelpers.calcHeightProportion(game,8f, 8f));
        exitButton.setX(UIHelpers.calcWidthProportion(game,50.35f, 50.35f));
        exitButton.setY(UIHelpers.calcHeightProportion(game,5f, 1f));
        stage.addActor(exitButton);
    }

    /**
     * Each frame advances asset loading, runs actor actions, clears to black and draws the stage.
     */
    public void render(float delta) {
        // Lets the asset manager continue any queued loads while this screen is shown.
        game.manager.update();

        stage.act(delta);

        // Clear the screen
        Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // draw stage
        stage.draw();
    }

    /**
     * Passes network packets on to the duel setup screen so the session keeps being handled while
     * this screen is in front.
     */
    @Override
    public void receivedPacket(String content) {
        //only the duel setup screen handles packets
        if (previousScreen instanceof DuelSetupScreen) {
            previousScreen.receivedPacket(content);
        }
    }

    /**
     * Shows the tapped service in the detail panel and sets which of buy and cancel appear; it
     * also records the id and cost that the buy and cancel listeners read, so it must run before
     * either is pressed.
     */
    private void showService(BaseActor currActor, String type) {
        selectedService.setVisible(true);
        // Copies the tapped icon's region and uses its width for both sides, since the icons are
        // square.
        selectedService.setTexture(currActor.region, Float.valueOf(currActor.getWidth()).intValue(), Float.valueOf(currActor.getWidth()).intValue());
        selectedService.params.put("id", type);
        // The cost comes from the icon's own params, so a smuggler price rolled in create() stays
        // fixed for the life of the screen.
        selectedService.params.put("cost", currActor.params.get("cost"));
        int cost = Integer.parseInt((String) selectedService.params.get("cost"));

        // Name text comes from the message bundle under game.stats.services.<type>.name, then its
        // font is scaled to fit the width left beside the icon.
        selectedServiceName.setText(PropertiesReader.getMessage(game.gameMessages,"game.stats.services." + type + ".name"));
        UIHelpers.fixLabelFontSize(selectedServiceName, game.viewHeight / game.heightBASE,
                serviceBackground.getWidth() - selectedService.getWidth() - UIHelpers.calcHeightProportion(game, 13f, 13f), 0);
        selectedServiceName.setVisible(true);

        serviceInfo.setVisible(true);
        StringBuilder serviceDescription = new StringBuilder();
        // The violence filter is passed so the description can use a filtered text; the bracketed
        // hex codes that follow are colour markup for the cost line.
        serviceDescription.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.services." + type + ".description", game.violenceFilter));
        serviceDescription.append("\n[#D4D4D4]");
        serviceDescription.append(PropertiesReader.getMessage(game.gameMessages,"common.cost"));
        serviceDescription.append(": ");
        serviceDescription.append("[#A8A8A8]");
        // Store prices show the purchase price with surplus and legkil applied, then the sale
        // price in brackets. Example: cost 15, no surplus, no legkil gives "15(10)"; with "sell"
        // it gives "15(15)". This reads the "rewards" save entry, so that entry must exist.
        if (storeOption != null) {
            serviceDescription.append((cost * (storeOption.equalsIgnoreCase("surplus") ? 2 : 3) / 3) * (game
                    .saveGame.get("rewards").contains("legkil") ? (100 - Tournament.getRewardStock(game, "legkil"))
                    : 100) / 100);
            serviceDescription.append("(");
            serviceDescription.append(cost * (2 + (storeOption.equalsIgnoreCase("sell") ? 1 : 0)) / 3);
            serviceDescription.append(")");
        } else if (game.saveGame.isEmpty()) {
            serviceDescription.append("[#FF0000]");
            serviceDescription.append((String) selectedService.params.get("cost"));
        } else {
            // Story shows the actual charge, half the cost for a discounted service.
            serviceDescription.append(cost - (Story.isServiceDiscounted(game, type) ? (cost / 2) : 0));
        }
        serviceInfo.setText(serviceDescription);
        serviceInfo.layout();
        serviceInfo.setX(MathUtils.clamp(selectedServiceName.getX() + selectedServiceName.getPrefWidth(), selectedService.getX() + selectedService.getWidth() + UIHelpers.calcHeightProportion(game, 2f, 2f), serviceBackground.getX() + serviceBackground.getWidth()));
        serviceInfo.setY(serviceBackground.getY() + serviceBackground.getHeight() - UIHelpers.calcHeightProportion(game, 3f, 3f));

        // Resets both buttons: buy hidden at cancel's anchor, cancel hidden; each mode branch then
        // shows what applies.
        buyService.setVisible(false);
        buyService.setX(cancelService.getX());
        cancelService.setVisible(false);
        // Duel: an owned service can be cancelled, and an owned upgrade below its cap can also be
        // raised.
        if (game.saveGame.isEmpty()) {
            if (fighter.services.contains(type)) {
                cancelService.setVisible(true);

                if (type.startsWith("upgrade")) {
                    int serviceMultiplierPosition = fighter.services.indexOf(type) + type.length() + 1;
                    int currMultiplier = Integer.parseInt(fighter.services.substring(serviceMultiplierPosition,
                            serviceMultiplierPosition + 1));
                    if (serviceLimit(type) > currMultiplier) {
                        buyService.setX(buyService.getX() - buyService.getWidth() - 5);
                        buyService.setVisible(true);
                    }
                }
            } else if (maxReputation == 0 || (fighter.reputation <= maxReputation - cost)) {
                // Buying is allowed if there is no cap or reputation plus cost stays within it.
                // Example: cap 300, reputation 250, cost 50 gives 250 <= 250, so buy shows.
                buyService.setVisible(true);
                cancelService.setVisible(false);
            }
        } else if (game.gameMode.equalsIgnoreCase("story")) {
            if (fighter.services.contains(type)) {
                // Story locks a non-upgrade service owned at open, and locks shard, powder and net
                // whenever shard is free; that one check on shard covers all three.
                if (((servicesOrig.contains(type) && !type.startsWith("upgrade"))
                        || ((type.equalsIgnoreCase("shard")
                        || type.equalsIgnoreCase("powder") || type.equalsIgnoreCase("net"))
                        && (game.gameMode.equalsIgnoreCase("story") && Story.isServiceFree(game, "shard"))))) {
                    //no action
                } else {
                    cancelService.setVisible(true);
                    if (type.startsWith("upgrade")) {
                        int serviceMultiplierPosition = fighter.services.indexOf(type) + type.length() + 1;
                        int currMultiplier = Integer.parseInt(fighter.services.substring(serviceMultiplierPosition,
                                serviceMultiplierPosition + 1));
                        if (serviceLimit(type) > currMultiplier
                                && profits >= (cost - (Story.isServiceDiscounted(game, type) ? (cost / 2) : 0))) {
                            buyService.setX(buyService.getX() - buyService.getWidth() - 5);
                            buyService.setVisible(true);
                        }
                    }
                }
            } else if (profits >= (cost - (Story.isServiceDiscounted(game, type) ? (cost / 2) : 0))
                    || ((type.equalsIgnoreCase("shard")
                    || type.equalsIgnoreCase("powder") || type.equalsIgnoreCase("net"))
                    && (game.gameMode.equalsIgnoreCase("story") && Story.isServiceFree(game, "shard")))) {
                // Buy shows when profits cover the discounted price, or for shard, powder and net
                // while shard is free, even with no money.
                buyService.setVisible(true);
                cancelService.setVisible(false);
            }
        } else if (game.gameMode.equalsIgnoreCase("tournament") && previousScreen == game.tournamentSetupScreen) {
            // Tournament setup: shard, powder and net are always locked once owned and can only be
            // swapped by buying another of the three; other owned services follow the story rules,
            // with stock in place of money.
            if (fighter.services.contains(type)) {
                if (((servicesOrig.contains(type) && !type.startsWith("upgrade"))
                        || (type.equalsIgnoreCase("shard")
                        || type.equalsIgnoreCase("powder") || type.equalsIgnoreCase("net")))) {
                    //no action
                } else {
                    cancelService.setVisible(true);
                    if (type.startsWith("upgrade")) {
                        int serviceMultiplierPosition = fighter.services.indexOf(type) + type.length() + 1;
                        int currMultiplier = Integer.parseInt(fighter.services.substring(serviceMultiplierPosition,
                                serviceMultiplierPosition + 1));
                        // Another upgrade level needs a held unit as well as room under the cap.
                        if (serviceLimit(type) > currMultiplier && stocksOrig.get(type) > 0) {
                            buyService.setX(buyService.getX() - buyService.getWidth() - 5);
                            buyService.setVisible(true);
                        }
                        if (type.startsWith("upgradeweapon") && currMultiplier == 1
                                && Tournament.getRewardStock(game, "tinkerer") > 0) {
                            cancelService.setVisible(false);
                        }
                    }
                }
            } else {
                // An unowned service can be added only while at least one is held.
                if (stocksOrig.get(type) > 0) {
                    cancelService.setVisible(false);
                    buyService.setVisible(true);
                }
            }
        } else if (game.gameMode.equalsIgnoreCase("tournament") && previousScreen == game.tournamentEventScreen) {
            // From a tournament event this is store trading: buy needs store stock and profits of
            // at least the listed cost, and cancel needs a held unit to sell.
            if (storeAfter.get(type) > 0 && profits >= cost) {
                buyService.setVisible(true);
            }
            if (stocksOrig.get(type) > 0) {
                cancelService.setVisible(true);
                buyService.setX(buyService.getX() - buyService.getWidth() - 5);
            }
        }
    }

    /**
     * Highest level allowed per upgrade: armor 6 and weapon 2, reduced to 3 and 1 in the story
     * pits phase; every other service counts as capped at 1, which the buy path uses to hide buy
     * after a single purchase.
     */
    private int serviceLimit(String type) {
        if (type.equalsIgnoreCase("upgradearmor")) {
            if (game.gameMode.equalsIgnoreCase("story") && game.saveGame
                    .get("phase").equalsIgnoreCase("pits")) {
                return 3;
            } else {
                return 6;
            }
        } else if (type.equalsIgnoreCase("upgradeweapon")) {
            if (game.gameMode.equalsIgnoreCase("story") && game.saveGame
                    .get("phase").equalsIgnoreCase("pits")) {
                return 1;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    /**
     * Refreshes every tournament counter from stocksOrig and storeAfter after a trade. Only
     * tournament paths call it, since the stock labels exist only in that mode; care and info are
     * null-checked because they may have been skipped.
     */
    private void resetStockCounters() {
        shardStock.setText("x" + stocksOrig.get("shard"));
        shardStock.setColor(game.uiSkin.get(stocksOrig.get("shard") == 0 ? "red" : "green", Color.class));
        shardStock.layout();
        powderStock.setText("x" + stocksOrig.get("powder"));
        powderStock.setColor(game.uiSkin.get(stocksOrig.get("powder") == 0 ? "red" : "green", Color.class));
        powderStock.layout();
        netStock.setText("x" + stocksOrig.get("net"));
        netStock.setColor(game.uiSkin.get(stocksOrig.get("net") == 0 ? "red" : "green", Color.class));
        netStock.layout();
        upgradearmorStock.setText("x" + stocksOrig.get("upgradearmor"));
        upgradearmorStock.setColor(game.uiSkin.get(stocksOrig.get("upgradearmor") == 0 ? "red" : "green", Color.class));
        upgradearmorStock.layout();
        upgradeweaponStock.setText("x" + stocksOrig.get("upgradeweapon"));
        upgradeweaponStock.setColor(game.uiSkin.get(stocksOrig.get("upgradeweapon") == 0 ? "red" : "green", Color.class));
        upgradeweaponStock.layout();
        // Care is not created when the "combat" special applies or when no store map exists and
        // life is 10000 or more.
        if (careStock != null) {
            careStock.setText("x" + stocksOrig.get("care"));
            careStock.setColor(game.uiSkin.get(stocksOrig.get("care") == 0 ? "red" : "green", Color.class));
            careStock.layout();
        }
        if (infoStock != null) {
            infoStock.setText("x" + stocksOrig.get("info"));
            infoStock.setColor(game.uiSkin.get(stocksOrig.get("info") == 0 ? "red" : "green", Color.class));
            infoStock.layout();
        }
        potionStock.setText("x" + stocksOrig.get("potion"));
        potionStock.setColor(game.uiSkin.get(stocksOrig.get("potion") == 0 ? "red" : "green", Color.class));
        potionStock.layout();
        // Store counters and the profits text are refreshed only when store labels were created,
        // that is when the store map was non-empty at open.
        if (storeAfter != null && !storeAfter.isEmpty()) {
            shardstoremultiplier.setText("x" + storeAfter.get("shard"));
            shardstoremultiplier.layout();
            powderstoremultiplier.setText("x" + storeAfter.get("powder"));
            powderstoremultiplier.layout();
            netstoremultiplier.setText("x" + storeAfter.get("net"));
            netstoremultiplier.layout();
            upgradearmorstoremultiplier.setText("x" + storeAfter.get("upgradearmor"));
            upgradearmorstoremultiplier.layout();
            upgradeweaponstoremultiplier.setText("x" + storeAfter.get("upgradeweapon"));
            upgradeweaponstoremultiplier.layout();
            if (carestoremultiplier != null) {
                carestoremultiplier.setText("x" + storeAfter.get("care"));
                carestoremultiplier.layout();
            }
            if (infostoremultiplier != null) {
                infostoremultiplier.setText("x" + storeAfter.get("info"));
                infostoremultiplier.layout();
            }
            potionstoremultiplier.setText("x" + storeAfter.get("potion"));
            potionstoremultiplier.layout();

            reputationLabel.setText("" + profits);
        }
    }
}
