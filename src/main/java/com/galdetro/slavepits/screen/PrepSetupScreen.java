/*
 * Builds a setup screen for the host fighter before the next opponent. The constructor builds
 * hostFighter from the default player fighter, the save game and the campaign fighter, then calls
 * create, which lays out panels, labels, life bars and buttons on the stage. Story.getNextPrepInfo
 * supplies one '$'-separated string whose six fields fill the portraits, texts, opponent name and
 * background. The equipment, talent and services buttons hand the same hostFighter reference to
 * sub-screens, with game.prepSetupScreen as the screen to return to. Continue either opens a
 * confirmation overlay or applies the healed life, stores the fighter on game.campaignFighter,
 * moves on and releases the recorded backgrounds.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Equipment;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.game.Story;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;

public class PrepSetupScreen extends BaseScreen {

    // Actor fields
    public Fighter hostFighter;
    /**
     * Reputation ceiling parsed from the save game's "maxreputation" entry, so that entry must
     * hold a number. The talent highlight and the continue warning both measure
     * hostFighter.reputation against it.
     */
    public int maxReputation;
    /**
     * Life the host ended with, on a scale where 10000 fills the life bar; it sets the width of
     * the current red bar.
     */
    public int finalLife;
    /**
     * Profits passed in, plus 50 when the rewards string holds "profi2". At 100 or more the
     * services frame flashes; above 100, continue shows the warning.
     */
    public int profits;
    public Label reputationLabel, profitsLabel;
    /**
     * Bar previewing life after the healing worked out in calculateFinalLife, which resizes it; it
     * must exist before that method runs.
     */
    public BaseActor hostNewLifeBar;
    /**
     * The next-opponent panel and the actors placed on it are fields because moveNextPane moves
     * them after create has placed them.
     */
    public NinePatchActor nextPanel;
    public Label nextTitle;
    public BaseActor portraitNext, portraitLost, portraitNextFrame;
    public Label nextName;
    /**
     * Scrollable opponent info, shown only when the host has the "info" service.
     */
    public ScrollPane infoPane;
    /**
     * hostAIbehavior is the behavior copied onto the fighter when the AI box is ticked. The
     * constructor replaces this default with any non-empty behavior already stored on the fighter.
     */
    public String hostServices = "", hostAIbehavior =
            "parry:50#attack:stamin:own:more:39;attack:stamin:other:less:20;attack:pressu:any:less:40;attack:debuff:any:any:100#use:life:own:less:50;use:pressu:any:less:40";
    /**
     * AI checkbox; its change listener sets or clears hostFighter.behavior.
     */
    public Button hostAI;
    // Helper actors and fields
    Button continueButton;
    /**
     * Background paths recorded by create, before override resolution; dispose releases each one.
     */
    public ArrayList<String> backgroundImages = new ArrayList<>();
    /**
     * Set by the ignore button so the re-fired continue skips the warning. Nothing clears it, so
     * once confirmed, this screen continues without asking again.
     */
    public boolean forceContinue = false;
    /**
     * These overlay actors start hidden. Continue shows them all together and cancel hides them
     * all together.
     */
    public BaseActor blackBackground;
    public NinePatchActor confirmationBackground;
    public Label warningLabel;
    public Button ignoreButton, cancelButton;

    /**
     * Takes the life left and the profits earned. Every setup step runs before create(), because
     * create reads hostFighter, finalLife, profits and maxReputation.
     */
    public PrepSetupScreen(final SlavePitsGame game, int finalLife, int profits) {

        super(game);

        // Build host fighter from the default Player Fighter...
        hostFighter = Story.getDefaultPlayerFighter(game);
        // ... keeping its stored AI behavior, if any
        if (!hostFighter.behavior.equalsIgnoreCase(""))
            hostAIbehavior = hostFighter.behavior;

        // The maximum Reputation is stored in the savegame
        maxReputation = Integer.parseInt(game.saveGame.get("maxreputation"));

        // Calculate the current Reputation of the host fighter
        hostFighter.reputation = Fighter.calculateCurrentReputation(game, hostFighter);

        // Store the final Life and add the bonus Profits
        this.finalLife = finalLife;
        // Example: 80 profits with the "profi2" reward gives 130. That makes the services frame
        // flash and also triggers the continue warning.
        this.profits = profits + (game.saveGame.get("rewards").contains("profi2") ? 50 : 0);

        // Give wooden armor pieces for those the campaign fighter has equipped
        if (game.campaignFighter != null) {
            // Only slots the campaign fighter has filled are replaced, each with a new wood-tier
            // piece; empty slots keep whatever the default fighter had. Earned rewards are applied
            // after this, so they act on these pieces.
            if (game.campaignFighter.head != null) {
                hostFighter.head = new Equipment();
                hostFighter.head.id = "helmet";
                hostFighter.head.tier = "wood";
            }
            if (game.campaignFighter.arms != null) {
                hostFighter.arms = new Equipment();
                hostFighter.arms.id = "bracers";
                hostFighter.arms.tier = "wood";
            }
            if (game.campaignFighter.body != null) {
                hostFighter.body = new Equipment();
                hostFighter.body.id = "cuirass";
                hostFighter.body.tier = "wood";
            }
        }

        // Apply earned Rewards
        Story.applyEarnedRewards(game, hostFighter);

        // Starting screen building
        create();

    }

    /**
     * Actors are added in drawing order. Backgrounds go first, and the confirmation overlay near
     * the end, so it covers the controls when shown.
     */
    @Override
    public void create() {

        // Stop current song and reset music
        if (game.track != null) {
            // The old Music is disposed before the reference is replaced, so its native resources
            // are released, whether or not it is playing.
            game.track.stop();
            // Disposing before game.track is reassigned matters; once replaced, the old Music has
            // no remaining reference here.
            game.track.dispose();
        }

        game.track = Gdx.audio.newMusic(Gdx.files.internal(game.getOverridenFilename("music/sl04.ogg")));
        game.track.setLooping(true);
        game.track.setVolume(game.musicVolume);
        game.track.play();

        // Fields of prepInfo used below: 0 master portrait region, 1 master text, 2 opponent
        // portrait region, 3 opponent name, 4 background file, 5 opponent info text. The skin
        // color is copied first because Color.mul changes the object in place; mul(0.9f) scales
        // all four channels, including alpha.
        String prepInfo = Story.getNextPrepInfo(game, finalLife, profits, (new Color(game.uiSkin.get("lightiron", Color.class)).mul(0.9f).toString()));

        // Background fitted to the view (portrait mode aware)
        BaseActor background = new BaseActor();
        // The file is loaded through getOverridenFilename, but the unresolved path is what gets
        // recorded. dispose resolves it again with getOverridenAsset.
        UIHelpers.portraitModeFixBackground(game, background, game.getOverridenFilename("data/backgrounds/" + prepInfo.split("\\$")[4]), game.viewWidth, game.viewHeight, 0, 0);
        backgroundImages.add("data/backgrounds/" + prepInfo.split("\\$")[4]);
        stage.addActor(background);

        // Extra Coliseum background layers unlocked by rewards
        if (prepInfo.split("\\$")[4].equalsIgnoreCase("backgroundPrepColiseum.jpg")) {
            if (game.saveGame.get("rewards").contains("suphfo")) {
                BaseActor backgroundext1 = new BaseActor();
                UIHelpers.portraitModeFixBackground(game, backgroundext1, game.getOverridenFilename("data/backgrounds/backgroundPrepColiseumItem.png"), game.viewWidth, game.viewHeight, 0, 0);
                backgroundImages.add("data/backgrounds/backgroundPrepColiseumItem.png");
                stage.addActor(backgroundext1);
            }
            if (game.saveGame.get("rewards").contains("suphir")) {
                BaseActor backgroundext2 = new BaseActor();
                UIHelpers.portraitModeFixBackground(game, backgroundext2, game.getOverridenFilename("data/backgrounds/backgroundPrepColiseumUpgrade.png"), game.viewWidth, game.viewHeight, 0, 0);
                backgroundImages.add("data/backgrounds/backgroundPrepColiseumUpgrade.png");
                stage.addActor(backgroundext2);
            }
            if (game.saveGame.get("rewards").contains("suphfi")) {
                BaseActor backgroundext3 = new BaseActor();
                UIHelpers.portraitModeFixBackground(game, backgroundext3, game.getOverridenFilename("data/backgrounds/backgroundPrepColiseumOther.png"), game.viewWidth, game.viewHeight, 0, 0);
                backgroundImages.add("data/backgrounds/backgroundPrepColiseumOther.png");
                stage.addActor(backgroundext3);
            }
        }

        // Master mission description panel
        NinePatchActor masterPanel = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
        masterPanel.setWidth(UIHelpers.calcWidthProportion(game, 50, 80));
        masterPanel.setHeight(UIHelpers.calcHeightProportion(game, 30, 30));
        masterPanel.setX(UIHelpers.calcWidthProportion(game, 30, 50) - masterPanel.getWidth() / 2);
        masterPanel.setY(UIHelpers.calcHeightProportion(game, 75, 80) - masterPanel.getHeight() / 2);
        stage.addActor(masterPanel);

        TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"), TextureAtlas.class);

        // Master portrait
        BaseActor portraitMaster = new BaseActor();
        portraitMaster.setTexture(portraitsAtlas.findRegion(prepInfo.split("\\$")[0]),
                UIHelpers.calcHeightProportion(game, 20, 15), UIHelpers.calcHeightProportion(game, 20, 15));
        // The portrait starts 5% into the panel and is centered vertically. The frame uses the
        // same size and position, so it sits exactly over it.
        portraitMaster.setX(masterPanel.getX() + masterPanel.getWidth() * 5 / 100);
        portraitMaster.setY(masterPanel.getY() + masterPanel.getHeight() / 2 - portraitMaster.getHeight() / 2);
        stage.addActor(portraitMaster);
        // Master portrait frame
        BaseActor portraitMasterFrame = new BaseActor();
        portraitMasterFrame.setTexture(portraitsAtlas.findRegion("portraitframe"),
                UIHelpers.calcHeightProportion(game, 20, 15), UIHelpers.calcHeightProportion(game, 20, 15));
        portraitMasterFrame.setX(masterPanel.getX() + masterPanel.getWidth() * 5 / 100);
        portraitMasterFrame.setY(masterPanel.getY() + masterPanel.getHeight() / 2 - portraitMasterFrame.getHeight() / 2);
        stage.addActor(portraitMasterFrame);

        // Master mission description label
        Label masterLabel = new Label("", game.uiSkin, "default");
        masterLabel.setColor(game.uiSkin.get("lightiron", Color.class));
        masterLabel.setWrap(true);
        masterLabel.setAlignment(Align.left);

        // Calculate width and scale following view dimensions
        masterLabel.setFontScale(game.viewHeight / game.heightBASE);
        // Scale and layout are set before width and text, so fixLabelFontSize starts from the base
        // scale. Its height limit is 90% of the panel.
        masterLabel.layout();
        // The width leaves room for the portrait and 15% of the panel. For example, a 1000-wide
        // panel with a 150-wide portrait leaves 700.
        masterLabel.setWidth(masterPanel.getWidth()- portraitMasterFrame.getWidth() - masterPanel.getWidth() * 15 / 100);
        masterLabel.setText(prepInfo.split("\\$")[1]);
        // Now auto resize the label
        UIHelpers.fixLabelFontSize(masterLabel, (game.viewHeight / game.heightBASE), 0, masterPanel.getHeight() * 90 / 100);

        // The x position adds an 8% margin to the portrait size, computed with the same
        // calcHeightProportion(20, 15) used for the portrait.
        masterLabel.setX(masterPanel.getX() + masterPanel.getWidth() * 8 / 100 +
                UIHelpers.calcHeightProportion(game, 20, 15));
        // Centered vertically using the height that fixLabelFontSize left on the label.
        masterLabel.setY(masterPanel.getY() + masterPanel.getHeight() / 2 - masterLabel.getHeight() / 2);

        stage.addActor(masterLabel);

        // Advancement panel
        NinePatchActor advancementPanel = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
        advancementPanel.setHeight(UIHelpers.calcHeightProportion(game, 25, 25));
        advancementPanel.setWidth(UIHelpers.calcHeightProportion(game, 40, 40));
        advancementPanel.setX(UIHelpers.calcWidthProportion(game, 30, 50) - advancementPanel.getWidth() / 2);
        advancementPanel.setY(UIHelpers.calcHeightProportion(game, 35, 51.5f) - advancementPanel.getHeight() / 2);
        stage.addActor(advancementPanel);

        // Reputation label
        reputationLabel = new Label(hostFighter.reputation + " / " + maxReputation, game.uiSkin, "default");
        // Text reads as reputation over maximum, for example "380 / 500".
        reputationLabel.setAlignment(Align.center);
        reputationLabel.setColor(Color.RED);
        // Calculate scale following view dimensions
        reputationLabel.setFontScale(game.viewHeight / game.heightBASE);
        // Width is a third of the panel minus 10% of it; a 300-wide panel gives 100 - 30 = 70.
        reputationLabel.setWidth(advancementPanel.getWidth() / 3 - advancementPanel.getWidth() * 10 / 100);
        reputationLabel.setX(advancementPanel.getX() + advancementPanel.getWidth() * 39 / 100);
        // Centered on 75% of the panel height using the preferred height, since no height is set.
        // The profits and AI labels use the same line.
        reputationLabel.setY(advancementPanel.getY() + advancementPanel.getHeight() * 75 / 100 - reputationLabel.getPrefHeight() / 2);
        stage.addActor(reputationLabel);

        // Profits label
        profitsLabel = new Label(profits + "", game.uiSkin, "default");
        profitsLabel.setAlignment(Align.center);
        profitsLabel.setColor(game.uiSkin.get("iron", Color.class));
        // Calculate scale following view dimensions
        profitsLabel.setFontScale(game.viewHeight / game.heightBASE);
        profitsLabel.setWidth(advancementPanel.getWidth() / 4);
        profitsLabel.setX(advancementPanel.getX() + advancementPanel.getWidth() * 68 / 100);
        profitsLabel.setY(advancementPanel.getY() + advancementPanel.getHeight() * 75 / 100 - profitsLabel.getPrefHeight() / 2);
        stage.addActor(profitsLabel);

        // Equipment button highlight
        BaseActor equipmentBorder = new BaseActor();
        // The frame is 10.5 against the button's 10, and sits 0.25 lower and further left. If
        // those map to 105, 100 and 2.5 units, it overhangs the button by 2.5 on every side. The
        // talent and services frames repeat this.
        equipmentBorder.setTexture(game.uiSkin.getRegion("highlightframe"),
                UIHelpers.calcHeightProportion(game, 10.5f, 10.5f), UIHelpers.calcHeightProportion( game, 10.5f, 10.5f));
        equipmentBorder.setX(advancementPanel.getX() + advancementPanel.getWidth() * 8 / 100
                - UIHelpers.calcHeightProportion(game, 0.25f, 0.25f));
        equipmentBorder.setY(advancementPanel.getY() + advancementPanel.getHeight() * 20 / 100
                - UIHelpers.calcHeightProportion(game, 0.25f, 0.25f));
        equipmentBorder.setColor(new Color(1, 0, 0, 1));
        equipmentBorder.setVisible(false);
        stage.addActor(equipmentBorder);
        // Shows the frame, then three times snaps it to white and fades it back to red over one
        // second, then hides it. That gives about three seconds of flashing; the equipment frame
        // always gets it.
        Action highlight = Actions.sequence(
                Actions.show(), Actions.repeat(3,Actions.sequence(Actions.color(new Color(1, 1, 1, 1)),
                        Actions.color(new Color(1, 0, 0, 1), 1))), Actions.hide());
        equipmentBorder.addAction(highlight);

        // Equipment button
        Button equipment = new Button(game.uiSkin, "equipmentmenu");
        // touchDown returns true so the listener also receives the matching touchUp; navigation
        // happens on release. The other buttons and the lexicon label follow the same pattern.
        equipment.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            // A new EquipmentMenuScreen is built on every tap, so nothing is reused between
            // visits.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Instantiate a new equipment Screen
                game.equipmentMenuScreen = new EquipmentMenuScreen(game, game.prepSetupScreen, hostFighter, "host", maxReputation);
                // Go to the equipment Screen
                game.setScreen(game.equipmentMenuScreen);
            }
        });

        equipment.setWidth(UIHelpers.calcHeightProportion(game, 10, 10));
        equipment.setHeight(equipment.getWidth());
        equipment.setX(advancementPanel.getX() + advancementPanel.getWidth() * 8 / 100);
        equipment.setY(advancementPanel.getY() + advancementPanel.getHeight() * 20 / 100);
        stage.addActor(equipment);

        // Talents button highlight
        BaseActor talentBorder = new BaseActor();
        talentBorder.setTexture(game.uiSkin.getRegion("highlightframe"),
                UIHelpers.calcHeightProportion(game, 10.5f, 10.5f), UIHelpers.calcHeightProportion( game, 10.5f, 10.5f));
        talentBorder.setX(advancementPanel.getX() + advancementPanel.getWidth() * 38 / 100
                - UIHelpers.calcHeightProportion(game, 0.25f, 0.25f));
        talentBorder.setY(equipment.getY() - UIHelpers.calcHeightProportion(game, 0.25f, 0.25f));
        talentBorder.setColor(new Color(1, 0, 0, 1));
        talentBorder.setVisible(false);
        stage.addActor(talentBorder);
        // Flashes only when reputation is at least 100 below the maximum: 400 of 500 flashes, 450
        // of 500 does not. A new Action is built because an Action belongs to one actor at a time.
        if (maxReputation - hostFighter.reputation >= 100) {
            highlight = Actions.sequence(
                    Actions.show(), Actions.repeat(3,Actions.sequence(Actions.color(new Color(1, 1, 1, 1)),
                                    Actions.color(new Color(1, 0, 0, 1), 1))), Actions.hide());
            talentBorder.addAction(highlight);
        }

        // Talents button
        Button talent = new Button(game.uiSkin, "talentmenu");
        talent.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Instantiate a new Talents Screen
                game.talentsMenuScreen = new TalentsMenuScreen(game, game.prepSetupScreen, hostFighter, "host", maxReputation, 0, false);
                // Go to Talents Screen
                game.setScreen(game.talentsMenuScreen);
            }
        });

        talent.setWidth(equipment.getWidth());
        talent.setHeight(equipment.getWidth());
        talent.setX(advancementPanel.getX() + advancementPanel.getWidth() * 38 / 100);
        talent.setY(equipment.getY());
        stage.addActor(talent);

        // Services button highlight
        BaseActor servicesBorder = new BaseActor();
        servicesBorder.setTexture(game.uiSkin.getRegion("highlightframe"),
                UIHelpers.calcHeightProportion(game, 10.5f, 10.5f), UIHelpers.calcHeightProportion( game, 10.5f, 10.5f));
        servicesBorder.setX(advancementPanel.getX() + advancementPanel.getWidth() * 68 / 100
                - UIHelpers.calcHeightProportion(game, 0.25f, 0.25f));
        servicesBorder.setY(equipment.getY() - UIHelpers.calcHeightProportion(game, 0.25f, 0.25f));
        servicesBorder.setColor(new Color(1, 0, 0, 1));
        servicesBorder.setVisible(false);
        stage.addActor(servicesBorder);
        // Flashes only when profits are 100 or more.
        if (profits >= 100) {
            highlight = Actions.sequence(
                    Actions.show(), Actions.repeat(3,Actions.sequence(Actions.color(new Color(1, 1, 1, 1)),
                                    Actions.color(new Color(1, 0, 0, 1), 1))), Actions.hide());
            servicesBorder.addAction(highlight);
        }

        // Services button
        Button services = new Button(game.uiSkin, "servicesmenu");
        services.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            // Passes the opponent name, read back from nextName and lowercased, plus the current
            // profits. nextName is only assigned later in create, which works because this code
            // runs on a tap.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Instantiate new Service Screen
                game.servicesMenuScreen = new ServicesMenuScreen(game, game.prepSetupScreen, hostFighter, "host", maxReputation, nextName.getText().toString().toLowerCase(), profits, "");
                // Go to the Service Screen
                game.setScreen(game.servicesMenuScreen);
            }
        });

        services.setWidth(equipment.getWidth());
        services.setHeight(equipment.getWidth());
        services.setX(advancementPanel.getX() + advancementPanel.getWidth() * 68 / 100);
        services.setY(equipment.getY());
        stage.addActor(services);

        // AI label
        Label labelAI = new Label(PropertiesReader.getMessage(game.gameMessages, "game.settings.ai") + ":", game.uiSkin, "default");
        labelAI.setColor(game.uiSkin.get("silver", Color.class));
        labelAI.setAlignment(Align.center);
        // Calculate scale following view dimensions
        labelAI.setFontScale(game.viewHeight / game.heightBASE);
        labelAI.setWidth(advancementPanel.getWidth() / 8);
        labelAI.setX(advancementPanel.getX() + advancementPanel.getWidth() * 4 / 100);
        labelAI.setY(advancementPanel.getY() + advancementPanel.getHeight() * 75 / 100 - labelAI.getPrefHeight() / 2);
        stage.addActor(labelAI);


        // AI toggle button
        hostAI = new Button(game.uiSkin, "check");
        // Ticking copies hostAIbehavior onto the fighter; unticking sets "", which is the value
        // this class checks for "no stored behavior".
        hostAI.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // If Host Fighter is controlled by AI
                if (hostAI.isChecked())
                    hostFighter.behavior = hostAIbehavior;
                else hostFighter.behavior = "";
            }
        });

        // The listener is already attached, and scene2d buttons fire a change event from
        // setChecked by default. The listener therefore writes hostAIbehavior back, which already
        // holds the stored behavior copied in the constructor.
        if (!hostFighter.behavior.equalsIgnoreCase("")) hostAI.setChecked(true);
        hostAI.setWidth(UIHelpers.calcHeightProportion(game, 3, 3));
        hostAI.setHeight(hostAI.getWidth());
        hostAI.setX(advancementPanel.getX() + advancementPanel.getWidth() * 15 / 100);
        hostAI.setY(advancementPanel.getY() + advancementPanel.getHeight() * 75 / 100 - hostAI.getHeight() / 2);
        stage.addActor(hostAI);

        // AI customize button
        Button customAI = new Button(game.uiSkin, "aimenu");
        customAI.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            // Only the behavior string is handed over, not the fighter.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Instantiate a new AI Menu Screen
                game.AIMenuScreen = new AIMenuScreen(game, game.prepSetupScreen, hostAIbehavior);
                // Go to the AI Menu Screen
                game.setScreen(game.AIMenuScreen);
            }
        });

        customAI.setWidth(hostAI.getWidth());
        customAI.setHeight(hostAI.getWidth());
        customAI.setX(advancementPanel.getX() + advancementPanel.getWidth() * 25 / 100);
        customAI.setY(advancementPanel.getY() + advancementPanel.getHeight() * 75 / 100 - customAI.getHeight() / 2);
        stage.addActor(customAI);

        // Next opponent background panel
        nextPanel = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
        // A square panel sized from the view height. In portrait mode it is resized from the view
        // width and moved under the advancement panel: its center sits 2% + 13.5% = 15.5% of the
        // height below that panel's bottom edge.
        nextPanel.setHeight(UIHelpers.calcHeightProportion(game, 30, 30));
        nextPanel.setWidth(nextPanel.getHeight());
        nextPanel.setX(UIHelpers.calcWidthProportion(game, 75, 50) - nextPanel.getWidth() / 2);
        nextPanel.setY(UIHelpers.calcHeightProportion(game, 75, 25) - nextPanel.getHeight() / 2);
        if (game.portraitmode) {
            nextPanel.setHeight(UIHelpers.calcWidthProportion(game, 30, 30));
            nextPanel.setWidth(nextPanel.getHeight());
            nextPanel.setX(UIHelpers.calcWidthProportion(game, 50, 50) - nextPanel.getWidth() / 2);
            nextPanel.setY(advancementPanel.getY() - UIHelpers.calcHeightProportion(game, 2, 2)
                    - UIHelpers.calcHeightProportion(game, 13.5f, 13.5f) - nextPanel.getHeight() / 2);
        }
        stage.addActor(nextPanel);

        // "NEXT" title label
        nextTitle = new Label("", game.uiSkin, "default");
        nextTitle.setColor(game.uiSkin.get("lightiron", Color.class));
        nextTitle.setAlignment(Align.center);
        // Portrait uses heightBASE * 4 / 4 and landscape heightBASE * 3 / 4. When viewHeight
        // equals heightBASE, the scale is 1.0 in portrait and about 1.33 in landscape.
        nextTitle.setFontScale(game.viewHeight / (game.heightBASE * (game.portraitmode ? 4 : 3) / 4));
        nextTitle.layout();
        nextTitle.setWidth(nextPanel.getWidth() * 90 / 100);
        nextTitle.setText(PropertiesReader.getMessage(game.gameMessages, "game.settings.opponent.next"));
        // The text is fitted to 90% of the panel width, the same width the label was given.
        UIHelpers.fixLabelFontSize(nextTitle, (game.viewHeight / game.heightBASE),
                nextPanel.getWidth() * 90 / 100, 0);

        nextTitle.setX(nextPanel.getX() + nextPanel.getWidth() / 2 - nextTitle.getWidth() / 2);
        // The title sits at 90% of the panel height (85% in portrait); the name below uses 10%
        // (15%).
        nextTitle.setY(nextPanel.getY() + nextPanel.getHeight() * (game.portraitmode ? 85 : 90) / 100 - nextTitle.getHeight() / 2);
        stage.addActor(nextTitle);

        // Opponent portrait
        portraitNext = new BaseActor();
        portraitNext.setTexture(portraitsAtlas.findRegion(prepInfo.split("\\$")[2]),
                UIHelpers.calcHeightProportion(game, 20, 13), UIHelpers.calcHeightProportion(game, 20, 13));
        portraitNext.setX(nextPanel.getX() + nextPanel.getWidth() / 2 - portraitNext.getWidth() / 2);
        portraitNext.setY(nextPanel.getY() + nextPanel.getHeight() / 2 - portraitNext.getHeight() / 2);
        stage.addActor(portraitNext);

        // Opponent portrait frame
        portraitNextFrame = new BaseActor();
        portraitNextFrame.setTexture(portraitsAtlas.findRegion("portraitframe"),
                UIHelpers.calcHeightProportion(game, 20, 13), UIHelpers.calcHeightProportion(game, 20, 13));
        // The frame is offset by portraitNext's size; both are created with the same size, so they
        // line up.
        portraitNextFrame.setX(nextPanel.getX() + nextPanel.getWidth() / 2 - portraitNext.getWidth() / 2);
        portraitNextFrame.setY(nextPanel.getY() + nextPanel.getHeight() / 2 - portraitNext.getHeight() / 2);
        stage.addActor(portraitNextFrame);

        TextureAtlas combatButtonsAtlas = game.manager.get(game.getOverridenAsset("data/elements/combatbuttons.atlas"), TextureAtlas.class);

        // Opponent lost cross
        portraitLost = new BaseActor();
        // A small marker placed near the frame's upper-right corner: its top-right sits at 90% of
        // the frame's width and height. It is tinted dark red and turned 180 degrees.
        portraitLost.setTexture(combatButtonsAtlas.findRegion("assaultindex"),
                UIHelpers.calcHeightProportion(game, 2.5f, 2.5f), UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
        portraitLost.setX(portraitNextFrame.getX() + portraitNextFrame.getWidth() * 90 / 100 - portraitLost.getWidth());
        portraitLost.setY(portraitNextFrame.getY() + portraitNextFrame.getHeight() * 90 / 100 - portraitLost.getHeight());
        portraitLost.setColor(new Color(0.7f, 0, 0, 1));
        portraitLost.rotateBy(180);
        portraitLost.setOrigin(portraitLost.getWidth() / 2, portraitLost.getHeight() / 2);
        // Visible only when the save game's "lost" entry parses to more than 0; the entry must be
        // numeric, or parseInt throws.
        portraitLost.setVisible(Integer.parseInt(game.saveGame.get("lost")) > 0 ? true : false);
        stage.addActor(portraitLost);

        // Opponent name
        nextName = new Label("", game.uiSkin, "default");
        nextName.setColor(game.uiSkin.get("lightiron", Color.class));
        nextName.setAlignment(Align.center);
        nextName.setFontScale(game.viewHeight / game.heightBASE);
        nextName.layout();
        nextName.setWidth(nextPanel.getWidth() * 90 / 100);
        // Only the first character is upper-cased. Field 3 must be non-empty, or substring(0,1)
        // throws.
        nextName.setText(prepInfo.split("\\$")[3].substring(0,1).toUpperCase()+prepInfo.split("\\$")[3].substring(1));
        UIHelpers.fixLabelFontSize(nextName, (game.viewHeight / game.heightBASE),
                nextPanel.getWidth() * 90 / 100, 0);

        nextName.setX(nextPanel.getX() + nextPanel.getWidth() / 2 - nextName.getWidth() / 2);
        nextName.setY(nextPanel.getY() + nextPanel.getHeight() * (game.portraitmode ? 15 : 10) / 100 - nextName.getHeight() / 2);
        stage.addActor(nextName);

        // Added to the stage, then handed to the ScrollPane below, which reparents it as its own
        // child.
        Label nextInfoLabel = new Label(prepInfo.split("\\$")[5], game.uiSkin, "default");
        nextInfoLabel.setAlignment(Align.topLeft);
        nextInfoLabel.setColor(game.uiSkin.get("lightiron", Color.class));
        nextInfoLabel.setWrap(true);
        nextInfoLabel.setFontScale(game.viewHeight / game.heightBASE);
        nextInfoLabel.setWidth(UIHelpers.calcWidthProportion(game, 30, 30));
        stage.addActor(nextInfoLabel);

        // Both scroll bars are forced on, drag-flick scrolling is off, and overscroll is allowed
        // only vertically.
        infoPane = new ScrollPane(nextInfoLabel, game.uiSkin, "chat");
        infoPane.setForceScroll(true, true);
        infoPane.setFlickScroll(false);
        infoPane.setOverscroll(false, true);
        infoPane.setWidth(UIHelpers.calcWidthProportion(game, 40, 60));
        infoPane.setHeight(UIHelpers.calcHeightProportion(game, 35, 30));
        infoPane.setX(UIHelpers.calcWidthProportion(game, 55, 50));
        infoPane.setY(UIHelpers.calcHeightProportion(game, 35, 30) - infoPane.getHeight() / 2);
        // In portrait mode the pane's x is 5% of the width plus the panel width. That is the spot
        // just right of the panel once moveNextPane moves the panel to 5%.
        if (game.portraitmode) {
            infoPane.setHeight(UIHelpers.calcHeightProportion(game, 27, 27));
            infoPane.setY(UIHelpers.calcHeightProportion(game, 10, 10));
            infoPane.setX(UIHelpers.calcWidthProportion(game, 5, 5) + nextPanel.getWidth());
        }
        infoPane.getStyle().vScroll.setMinWidth(UIHelpers.calcHeightProportion(game, 2.55f, 2.55f));
        infoPane.getStyle().vScrollKnob.setMinWidth(UIHelpers.calcHeightProportion(game, 2.55f, 2.55f));
        stage.addActor(infoPane);
        infoPane.layout();

        // Only with the "info" service do the pane show and the panel move; otherwise the pane
        // stays hidden and the panel keeps its first position.
        if (hostFighter.services.contains("info")) {
            moveNextPane();
            infoPane.setVisible(true);
        } else infoPane.setVisible(false);


        // Journal button
        Button journalButton = new Button(game.uiSkin, "journal");
        journalButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Instantiate a new journal Screen
                game.journalScreen = new JournalScreen(game, game.prepSetupScreen);
                // Go to the journal Screen
                game.setScreen(game.journalScreen);

            }
        });
        journalButton.setWidth(UIHelpers.calcHeightProportion(game, 8, 8));
        journalButton.setHeight(UIHelpers.calcHeightProportion(game, 8, 8));
        journalButton.setX(UIHelpers.calcHeightProportion(game, 1, 1));
        journalButton.setY(UIHelpers.calcHeightProportion(game, 1, 1));
        stage.addActor(journalButton);

        // Life bar
        TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);

        // HostFighter stat bar base
        BaseActor baseLifeBarHost = new BaseActor();
        // Four bars share one position and are drawn in add order: base, a faint full bar, the
        // projected healed life, then current life on top.
        baseLifeBarHost.setTexture(uiAtlas.findRegion("statbar"),
                UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseLifeBarHost.setX(UIHelpers.calcWidthProportion(game, 50, 50) - baseLifeBarHost.getWidth() / 2);
        baseLifeBarHost.setY(UIHelpers.calcHeightProportion(game, 5, 5) - baseLifeBarHost.getHeight() / 2);
        stage.addActor(baseLifeBarHost);

        // HostFighter max life bar
        BaseActor hostLifeBarMax = new BaseActor();
        hostLifeBarMax.setTexture(uiAtlas.findRegion("statbarfill"),
                UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        // At 40% alpha and full width, this marks where 10000 life would reach.
        hostLifeBarMax.getColor().a = 0.4f;
        hostLifeBarMax.setX(UIHelpers.calcWidthProportion(game, 50, 50) - baseLifeBarHost.getWidth() / 2);
        hostLifeBarMax.setY(UIHelpers.calcHeightProportion(game, 5, 5) - baseLifeBarHost.getHeight() / 2);
        stage.addActor(hostLifeBarMax);


        // HostFighter new life bar
        hostNewLifeBar = new BaseActor();
        // Width is finalLife out of 10000 of the bar, so 5000 gives half. The region width scales
        // the same way on 200: 5000 gives 100.
        hostNewLifeBar.setTexture(uiAtlas.findRegion("statbarfill"),
                UIHelpers.calcHeightProportion(game, 20, 20) * finalLife / 10000,
                UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        // Keep the region width matching the life ratio
        hostNewLifeBar.regionWidth = (int) (200 * finalLife / 10000.0f);
        // Immediately resizes this bar to the projected healed life. With assign set to false,
        // hostFighter.life is left unchanged.
        calculateFinalLife(false);
        hostNewLifeBar.setColor(1, 0.5f, 0.5f, 1);
        hostNewLifeBar.setX(UIHelpers.calcWidthProportion(game, 50, 50) - baseLifeBarHost.getWidth() / 2);
        hostNewLifeBar.setY(UIHelpers.calcHeightProportion(game, 5, 5) - baseLifeBarHost.getHeight() / 2);
        stage.addActor(hostNewLifeBar);

        // HostFighter life bar
        BaseActor hostLifeBar = new BaseActor();
        hostLifeBar.setTexture(uiAtlas.findRegion("statbarfill"),
                UIHelpers.calcHeightProportion(game, 20, 20) * finalLife / 10000,
                UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostLifeBar.regionWidth = (int) (200 * finalLife / 10000.0f);
        // Drawn last, so the red current life covers the start of the pink projected bar. For
        // example, life 4000 healed to 7000 shows red up to 40% and pink up to 70%.
        hostLifeBar.setColor(1, 0, 0, 1);
        hostLifeBar.setX(UIHelpers.calcWidthProportion(game, 50, 50) - baseLifeBarHost.getWidth() / 2);
        hostLifeBar.setY(UIHelpers.calcHeightProportion(game, 5, 5) - baseLifeBarHost.getHeight() / 2);
        stage.addActor(hostLifeBar);

        // Continue button
        continueButton = new Button(game.uiSkin, "next");
        continueButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            // Warns when not yet confirmed and any one of these holds: the weapon id is "dagger",
            // reputation is more than 100 below the maximum, or profits exceed 100. For example,
            // max 500 and reputation 390 gives 390 < 400, so the overlay opens. hostFighter.weapon
            // is read directly, so it must be set.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Show the confirmation overlay unless already confirmed
                if (!forceContinue && (hostFighter.weapon.id.equalsIgnoreCase("dagger")
                        || hostFighter.reputation < maxReputation - 100 || profits > 100)) {

                    blackBackground.setVisible(true);
                    confirmationBackground.setVisible(true);
                    warningLabel.setVisible(true);
                    ignoreButton.setVisible(true);
                    cancelButton.setVisible(true);

                } else {

                    // Healing is written onto the fighter only here, as the screen is left; the
                    // same value was previewed in create.
                    calculateFinalLife(true);

                    // An AI edited while the box is ticked is the one the fight uses
                    if (hostAI.isChecked()) hostFighter.behavior = hostAIbehavior;

                    // Persist Fighter on CampaignFighter
                    game.campaignFighter = hostFighter;

                    // Stored under "aftermatch" before Story.getNextScreen runs, so the save game
                    // already holds it when the next screen is chosen.
                    game.saveGame.put("aftermatch", Story.getNextColiseumRanking(game));

                    // Go to next Screen in path
                    Story.getNextScreen(game, "prep", "");

                    // Safely get rid of active background images
                    dispose();
                }
            }
        });

        continueButton.setWidth(UIHelpers.calcHeightProportion(game, 8, 8));
        continueButton.setHeight(UIHelpers.calcHeightProportion(game, 8, 8));
        // Bottom-right corner with a 1% margin, mirroring the journal button at bottom-left.
        continueButton.setX(game.viewWidth- UIHelpers.calcHeightProportion(game, 1, 1) - continueButton.getWidth());
        continueButton.setY(UIHelpers.calcHeightProportion(game, 1, 1));
        stage.addActor(continueButton);


        // Confirmation overlay
        blackBackground = new BaseActor();
        // A full-view black layer added after the controls, so it covers them when shown. The
        // board, label and two buttons added next sit above it.
        blackBackground.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class),
                game.viewWidth, game.viewHeight);
        blackBackground.setColor(new Color(0,0,0,1));
        blackBackground.setPosition(0, 0);
        blackBackground.setVisible(false);
        stage.addActor(blackBackground);

        confirmationBackground = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
        confirmationBackground.setVisible(false);
        confirmationBackground.setWidth(UIHelpers.calcHeightProportion(game, 60, 50));
        confirmationBackground.setHeight(UIHelpers.calcHeightProportion(game, 50, 40));
        confirmationBackground.setPosition(UIHelpers.calcWidthProportion(game, 50, 50) - confirmationBackground.getWidth() / 2,
                UIHelpers.calcHeightProportion(game, 50, 50) - confirmationBackground.getHeight() / 2);
        stage.addActor(confirmationBackground);

        warningLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "game.stats.warning") +"?", game.uiSkin, "default");
        warningLabel.setColor(game.uiSkin.get("silver", Color.class));
        warningLabel.setWrap(true);
        warningLabel.setAlignment(Align.center);
        warningLabel.setVisible(false);
        // Scale is 4/3 of the usual viewHeight / heightBASE, so the warning reads larger than
        // other labels.
        warningLabel.setFontScale(game.viewHeight / (game.heightBASE * 3 / 4));
        warningLabel.setWidth(confirmationBackground.getWidth() * 80 / 100);
        warningLabel.layout();
        warningLabel.setX(confirmationBackground.getX() + confirmationBackground.getWidth()/2
                - warningLabel.getWidth() / 2);
        warningLabel.setY(confirmationBackground.getY() + confirmationBackground.getHeight() * 65 / 100
                - warningLabel.getHeight() / 2);
        stage.addActor(warningLabel);

        ignoreButton = new Button(game.uiSkin, "ok");

        ignoreButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The flag is set first, so the re-fired touchUp takes the continue branch instead
                // of reopening the overlay. Only the event type is set; InputListener dispatches
                // on that type.
                forceContinue = true;
                InputEvent newEvent = new InputEvent();
                newEvent.setType(InputEvent.Type.touchUp);
                continueButton.fire(newEvent);
            }
        });

        ignoreButton.setVisible(false);
        ignoreButton.setWidth(UIHelpers.calcHeightProportion(game, 8, 8));
        ignoreButton.setHeight(UIHelpers.calcHeightProportion(game, 8, 8));
        ignoreButton.setX(confirmationBackground.getX()+confirmationBackground.getWidth() * 47 / 100 - ignoreButton.getWidth());
        ignoreButton.setY(confirmationBackground.getY()+confirmationBackground.getHeight() * 10 / 100);
        stage.addActor(ignoreButton);

        cancelButton = new Button(game.uiSkin, "cancel");
        cancelButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Only hides the overlay; forceContinue stays false, so the next continue warns
                // again.
                blackBackground.setVisible(false);
                confirmationBackground.setVisible(false);
                warningLabel.setVisible(false);
                ignoreButton.setVisible(false);
                cancelButton.setVisible(false);
            }
        });

        cancelButton.setVisible(false);
        cancelButton.setWidth(UIHelpers.calcHeightProportion(game, 8, 8));
        cancelButton.setHeight(UIHelpers.calcHeightProportion(game, 8, 8));
        cancelButton.setX(confirmationBackground.getX() + confirmationBackground.getWidth() * 53 / 100);
        cancelButton.setY(confirmationBackground.getY() + confirmationBackground.getHeight() * 10 / 100);
        stage.addActor(cancelButton);

        // Lexicon access
        Label lexiconLabel = new Label(game.input.equalsIgnoreCase("keyboard") ? PropertiesReader.getMessage(game.gameMessages, "lexicon.key") : PropertiesReader.getMessage(game.gameMessages, "lexicon.touch"), game.uiSkin, "default");
        // The text depends on game.input: keyboard users get the key hint, matching the F1 case in
        // keyDown, and others the touch hint. Either way the label can be tapped.
        lexiconLabel.setColor(game.uiSkin.get("silver", Color.class));
        lexiconLabel.setFontScale(game.viewHeight / game.heightBASE);
        // Right edge at 99% of the width, top edge at the top of the view, using preferred size
        // since no size is set.
        lexiconLabel.setPosition(UIHelpers.calcWidthProportion(game, 99, 99) - lexiconLabel.getPrefWidth(), game.viewHeight - lexiconLabel.getPrefHeight());
        lexiconLabel.layout();
        lexiconLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // Instantiate a new Lexicon Screen
                game.lexiconScreen = new LexiconScreen(game, game.prepSetupScreen);
                // Go to the Lexicon Screen
                game.setScreen(game.lexiconScreen);
            }
        });
        stage.addActor(lexiconLabel);

        // The on-screen menu button appears only without keyboard input; keyboard users reach the
        // same menu through ESCAPE in keyDown.
        if (!game.input.equalsIgnoreCase("keyboard")) {
            Button menuButton = new Button(game.uiSkin, "menu");
            menuButton.setWidth(UIHelpers.calcHeightProportion(game, 8, 8));
            menuButton.setHeight(menuButton.getWidth());
            menuButton.setX(10);
            menuButton.setY(game.viewHeight - menuButton.getWidth() - 10);
            menuButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Instantiate a new game menu Screen
                    game.gameMenuScreen = new GameMenuScreen(game, game.prepSetupScreen);
                    // Go to the game menu Screen
                    game.setScreen(game.gameMenuScreen);

                }
            });
            menuButton.setVisible(true);
            stage.addActor(menuButton);
        }

    }

    @Override
    public void render(float delta) {
        // Update the AssetManager to load images
        game.manager.update();
        // Act
        stage.act(delta);
        //Clear screen
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Draw
        stage.draw();
    }

    @Override
    public void dispose() {
        // Each recorded path is resolved with getOverridenAsset before the UIHelpers release call.
        for (String currBackground : backgroundImages)
            UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset(currBackground));
    }

    @Override
    public boolean keyDown(int keycode) {
        // BACK, ESCAPE and MENU open the game menu with this screen as the return target; F1 opens
        // the lexicon.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE || keycode == Input.Keys.MENU) {
            // Instantiate a new game menu Screen
            game.gameMenuScreen = new GameMenuScreen(game, this);
            // Go to the game menu Screen
            game.setScreen(game.gameMenuScreen);

        } else if (keycode == Input.Keys.F1) {
            // Instantiate new Lexicon Screen
            game.lexiconScreen = new LexiconScreen(game, game.prepSetupScreen);
            // Go to the Lexicon Screen
            game.setScreen(game.lexiconScreen);
        }  else if (keycode == Input.Keys.valueOf(game.nextkey)) {
            // Proceed to next steps if confirmation elements are shown
            if (ignoreButton != null && ignoreButton.isVisible()) {
                // The ignore button wins while the overlay is shown, so the key confirms.
                // Otherwise the key taps continue, which may open the overlay first. True is
                // returned only when an event was fired.
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                ignoreButton.fire(event);
                return true;
            // Enter the next Screen if this Button is shown
            } else if (continueButton != null && continueButton.isVisible()) {
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                continueButton.fire(event);
                return true;
            }
        }
        // Keys not matched above are reported as not handled.
        return false;
    }

    /**
     * Acts only in portrait mode. It moves the panel to 5% of the width and re-centers each actor
     * on it horizontally. The lost marker's y is recomputed from the frame; the other y values
     * stay. In landscape it does nothing.
     */
    public void moveNextPane() {
        if (game.portraitmode) {
            nextPanel.setX(UIHelpers.calcWidthProportion(game, 5, 5));
            nextTitle.setX(nextPanel.getX() + nextPanel.getWidth() / 2 - nextTitle.getWidth() / 2);
            portraitNext.setX(nextPanel.getX() + nextPanel.getWidth() / 2 - portraitNext.getWidth() / 2);
            portraitNextFrame.setX(nextPanel.getX() + nextPanel.getWidth() / 2 - portraitNext.getWidth() / 2);
            portraitLost.setX(portraitNextFrame.getX() + portraitNextFrame.getWidth() * 90 / 100 - portraitLost.getWidth());
            portraitLost.setY(portraitNextFrame.getY() + portraitNextFrame.getHeight() * 90 / 100 - portraitLost.getHeight());
            nextName.setX(nextPanel.getX() + nextPanel.getWidth() / 2 - nextName.getWidth() / 2);
        }
    }

    /**
     * Works out life after healing for the current phase, capped at maxLife. It resizes
     * hostNewLifeBar to match and writes the value to the fighter only when assign is true.
     */
    public void calculateFinalLife(boolean assign) {
        // Starts at current life, so a phase other than the three below adds nothing.
        Integer calculatedLife = hostFighter.life;

        // Pits: +3000, or +8000 with the "care" service. For example, life 4000 with care and
        // maxLife 10000 gives min(12000, 10000) = 10000.
        if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
            calculatedLife = Math.min((hostFighter.life + 3000 + (hostFighter.services.contains("care") ? 5000 : 0)),
                    hostFighter.maxLife);
        } else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
            // Caravan: +2500, or +6000 with "care".
            calculatedLife = Math.min((hostFighter.life + 2500 + (hostFighter.services.contains("care") ? 3500 : 0)),
                    hostFighter.maxLife);
        } else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
            // Coliseum: as caravan, plus 1000 more with the "healin" reward. For example, 2000 +
            // 2500 + 3500 + 1000 = 9000 if maxLife allows it.
            calculatedLife = Math.min((hostFighter.life + 2500 + (hostFighter.services.contains("care") ? 3500 : 0)
                    + (game.saveGame.get("rewards").contains("healin")?1000:0)), hostFighter.maxLife);
        }

        // Same scaling as in create: 7000 gives 70% of the bar and a region width of 140.
        hostNewLifeBar.setWidth(UIHelpers.calcHeightProportion(game, 20, 20) * calculatedLife / 10000);
        hostNewLifeBar.regionWidth = (int) (200 * calculatedLife / 10000.0f);

        // With false, as in create, only the preview bar changes.
        if (assign) hostFighter.life = calculatedLife;

    }

}
