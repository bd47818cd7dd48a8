/*
 * Runs the preparation screen shown before the next tournament fight. The constructor clones the
 * campaign fighter into hostFighter, refills its stamina and balance, and rearms it according to
 * the save game's special flag. It then fetches a '$'-separated prepInfo string and calls
 * create(). create() builds the stage from prepInfo and wires buttons to sub-screens, each of
 * which returns to game.tournamentSetupScreen. The profits and selectedStore fields are shared by
 * the store drop-down and the continue button. Continue either shows a warning overlay or commits
 * life, sickness, fighter and profits before asking Tournament for the next screen.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.SelectBoxFontScaling;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Equipment;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.game.Tournament;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;

/**
 * Screen state lives in public fields so that the anonymous listeners built in create(), and the
 * helper methods at the end of the class, can read and update it long after create() has returned.
 */
public class TournamentSetupScreen extends BaseScreen {
    /**
     * Working copy of the campaign fighter; the sub-screens opened from here receive it and edit
     * it in place, and it is written back to game.campaignFighter only by the continue button.
     */
    public Fighter hostFighter;
    /**
     * Reputation computed once in the constructor and handed to the equipment, talent and services
     * screens, while hostFighter.reputation itself is shown in reputationLabel.
     */
    public int maxReputation;
    /**
     * Life at entry. It is not changed after construction and drives the prep info life fraction
     * and the red current-life bar, while the projected life after rest is computed separately by
     * calculateFinalLife.
     */
    public int finalLife;
    /**
     * Working balance: it starts from the save game's "profits" entry, is lowered by a store
     * search chosen in the drop-down, and is saved back only when continue succeeds.
     */
    public int profits;
    /**
     * Fields read by index in create(): 0 master portrait region, 1 master text, 2 next opponent
     * portrait region, 3 next opponent name, 4 background file name, 5 next opponent info; at
     * least six fields are needed.
     */
    public String prepInfo;
    public Label reputationLabel;
    public Label profitsLabel;
    /**
     * Pink bar showing projected life after rest; calculateFinalLife resizes it, so it must exist
     * before that method is first called.
     */
    public BaseActor hostNewLifeBar;
    public NinePatchActor nextPanel;
    public Label nextTitle;
    public BaseActor portraitNext;
    public BaseActor portraitNextFrame;
    public Label nextName;
    public ScrollPane infoPane;
    public Button continueButton;
    public String hostServices = "";
    public Button hostAI;
    /**
     * Default behavior string, replaced in the constructor by the fighter's own behavior when that
     * is non-empty; it is copied into hostFighter.behavior whenever the AI check box is ticked.
     */
    public String hostAIbehavior = "parry:50#"
            + "attack:stamin:own:more:39;attack:stamin:other:less:20;attack:pressu:any:less:40;attack:debuff:any:any:100#"
            + "use:life:own:less:50;use:pressu:any:less:40";
    public SelectBoxFontScaling<String> store;
    /**
     * Canonical store id ("none", "any", "trainer", "master", "smith" or "dealer") chosen in the
     * drop-down; it tells the store listener how much to refund and is passed to
     * Tournament.getNextScreen.
     */
    public String selectedStore = "none";
    /**
     * Paths of every background layer loaded in create(), one entry or four, kept so dispose() can
     * release each of them.
     */
    public ArrayList<String> backgroundImages = new ArrayList<String>();
    /**
     * Set from Tournament.rearmPlayer in the constructor; while true, continue shows the warning
     * overlay instead of leaving. The equipment button and the ignore button both clear it.
     */
    public boolean equipmentModified;
    /**
     * These five actors form the modified-equipment confirmation overlay; they start hidden and
     * continue and cancel toggle them together.
     */
    public BaseActor blackBackground;
    public NinePatchActor confirmationBackground;
    public Label warningLabel;
    public Button ignoreButton;
    public Button cancelButton;

    /**
     * The constructor has to set hostFighter, finalLife, profits and prepInfo before its final
     * create() call, since create() reads all of them.
     */
    public TournamentSetupScreen (SlavePitsGame g) {
        super(g);
        // The clone is passed false; life is then copied explicitly, and stamina and balance are
        // refilled to their maximums for the new fight.
        hostFighter = Fighter.clone(game.campaignFighter, false);
        hostFighter.life = game.campaignFighter.life;
        hostFighter.stamina = hostFighter.maxStamina;
        hostFighter.balance = hostFighter.maxBalance;
        finalLife = hostFighter.life;
        // An existing behavior on the fighter overrides the default string, so the AI menu and the
        // check box start from the player's last choice.
        if (!hostFighter.behavior.equalsIgnoreCase("")) hostAIbehavior = hostFighter.behavior;
        profits = Integer.parseInt(game.saveGame.get("profits"));
        // Reputation is recomputed from the game state here rather than taken from the clone, and
        // the same value becomes maxReputation for the sub-screens.
        hostFighter.reputation = Fighter.calculateCurrentReputation(game, hostFighter);
        maxReputation = hostFighter.reputation;
        // The life fraction is a float division, e.g. life 6000 of maxLife 10000 gives 0.6. The
        // colour is lightiron with Color.mul(0.9f), which scales all four channels including
        // alpha, passed as its hex string.
        prepInfo = Tournament.getNextPrepInfo(
                game,
                (float)finalLife/hostFighter.maxLife,
                profits,
                new Color(game.uiSkin.get("lightiron",Color.class)).mul(0.9f).toString()
        );
        // If betting weapons, replace host's weapons with new random ones
        if (game.saveGame.get("special") != null) {
            // Replace weapon if requested
            if (game.saveGame.get("special").contains("bet-weapon")) {
                // Betting weapons: the player is rearmed with the "noweapon" option, then a random
                // main weapon id is drawn, and the result of rearmPlayer decides whether the
                // warning overlay appears.
                equipmentModified = Tournament.rearmPlayer(game, hostFighter, "noweapon");
                hostFighter.weapon.id = Tournament.getRandomWeapon("");
                // When the drawn weapon's "type" in the weapons stats does not start with "2", a
                // random "oh" weapon at tier "wood" fills the off-hand; otherwise the off-hand is
                // set to null.
                if (!game.stats.get("weapons").getJSONObject(hostFighter.weapon.id)
                        .getString("type").startsWith("2")) {
                    hostFighter.offHand = new Equipment();
                    hostFighter.offHand.id = Tournament.getRandomWeapon("oh");
                    hostFighter.offHand.tier = "wood";
                }
                else {
                    hostFighter.offHand = null;
                }
            }
            else if (game.saveGame.get("special").contains("quest11") ||
                    game.saveGame.get("special").contains("quest12")) {
                // For these two quests the fighter gets a dagger and no off-hand; rearmPlayer is
                // not called, so equipmentModified keeps its default of false and no warning is
                // shown.
                hostFighter.weapon.id = "dagger";
                hostFighter.offHand = null;
            }
            else {
                equipmentModified = Tournament.rearmPlayer(game, hostFighter, "");
            }
        }
        else {
            equipmentModified = Tournament.rearmPlayer(game, hostFighter, "");
        }
        // Earned rewards are applied after rearming, so they act on the final equipment rather
        // than on the cloned one.
        Tournament.applyEarnedRewards(g, hostFighter);
        // create() is called from here, so it runs once per screen instance, when the screen is
        // constructed.
        create();
    }

    /**
     * Builds every actor on the stage in draw order: backgrounds, master panel, stats panel,
     * opponent panel, info pane, life bars, continue button, the hidden confirmation overlay, then
     * the lexicon and menu controls on top.
     */
    @Override
    public void create() {

        // Music

        if (game.track != null) {
            game.track.stop();
            game.track.dispose();
        }
        game.track = Gdx.audio.newMusic(Gdx.files.internal(game.getOverridenFilename("music/sl04.ogg")));
        game.track.setLooping(true);
        game.track.setVolume(game.musicVolume);
        game.track.play();

        // Background

        BaseActor background = new BaseActor();
        // Field 4 of prepInfo names the background file; the same path is added to
        // backgroundImages so dispose() can release it later.
        UIHelpers.portraitModeFixBackground(
                game,
                background,
                game.getOverridenFilename("data/backgrounds/" + prepInfo.split("\\$")[4]),
                game.viewWidth,
                game.viewHeight,
                0,
                0
        );
        backgroundImages.add("data/backgrounds/" + prepInfo.split("\\$")[4]);
        stage.addActor(background);

        // The coliseum background gets three shop overlay layers stacked on top of it, each also
        // recorded in backgroundImages, so that list holds four paths in this case.
        if (prepInfo.split("\\$")[4].equalsIgnoreCase("backgroundPrepColiseum.jpg")) {
            // Item shop
            BaseActor backgroundext1 = new BaseActor();
            UIHelpers.portraitModeFixBackground(
                    game,
                    backgroundext1,
                    game.getOverridenFilename("data/backgrounds/backgroundPrepColiseumItem.png"),
                    game.viewWidth,
                    game.viewHeight,
                    0,
                    0
            );
            backgroundImages.add("data/backgrounds/backgroundPrepColiseumItem.png");
            stage.addActor(backgroundext1);
            // Upgrade shop
            BaseActor backgroundext2 = new BaseActor();
            UIHelpers.portraitModeFixBackground(
                    game,
                    backgroundext2,
                    game.getOverridenFilename("data/backgrounds/backgroundPrepColiseumUpgrade.png"),
                    game.viewWidth,
                    game.viewHeight,
                    0,
                    0
            );
            backgroundImages.add("data/backgrounds/backgroundPrepColiseumUpgrade.png");
            stage.addActor(backgroundext2);
            // Other shop
            BaseActor backgroundext3 = new BaseActor();
            UIHelpers.portraitModeFixBackground(
                    game,
                    backgroundext3,
                    game.getOverridenFilename("data/backgrounds/backgroundPrepColiseumOther.png"),
                    game.viewWidth,
                    game.viewHeight,
                    0,
                    0
            );
            backgroundImages.add("data/backgrounds/backgroundPrepColiseumOther.png");
            stage.addActor(backgroundext3);
        }

        // Popup

        NinePatchActor masterPanel = new NinePatchActor(game.uiSkin.get("bigboard",NinePatch.class));
        // The master panel sits in the upper part of the screen; X and Y subtract half its size,
        // so the proportions given name its centre.
        masterPanel.setWidth(UIHelpers.calcWidthProportion(game,50f,80f));
        masterPanel.setHeight(UIHelpers.calcHeightProportion(game,30f,30f));
        masterPanel.setX(UIHelpers.calcWidthProportion(game,30f,50f) - masterPanel.getWidth()/2);
        masterPanel.setY(UIHelpers.calcHeightProportion(game,75f,80f) - masterPanel.getHeight()/2);
        stage.addActor(masterPanel);

        // Portrait

        TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"), TextureAtlas.class);
        // Field 0 of prepInfo is the master's portrait region, sized as a square and set 5% of the
        // panel width from its left edge, vertically centred.
        BaseActor portraitMaster = new BaseActor();
        portraitMaster.setTexture(
                portraitsAtlas.findRegion(prepInfo.split("\\$")[0]),
                UIHelpers.calcHeightProportion(game,20f,15f),
                UIHelpers.calcHeightProportion(game,20f,15f)
        );
        portraitMaster.setX(masterPanel.getX() + 5*masterPanel.getWidth()/100);
        portraitMaster.setY(masterPanel.getY() + masterPanel.getHeight()/2 - portraitMaster.getHeight()/2);
        stage.addActor(portraitMaster);
        // The frame uses the same size and position as the portrait and is added after it, so it
        // is drawn over the portrait.
        BaseActor portraitMasterFrame = new BaseActor();
        portraitMasterFrame.setTexture(
                portraitsAtlas.findRegion("portraitframe"),
                UIHelpers.calcHeightProportion(game,20f,15f),
                UIHelpers.calcHeightProportion(game,20f,15f)
        );
        portraitMasterFrame.setX(masterPanel.getX() + 5*masterPanel.getWidth()/100);
        portraitMasterFrame.setY(masterPanel.getY() + masterPanel.getHeight()/2 - portraitMasterFrame.getHeight()/2);
        stage.addActor(portraitMasterFrame);

        // Label

        Label masterLabel = new Label("",game.uiSkin,"default");
        masterLabel.setColor(game.uiSkin.get("lightiron",Color.class));
        BitmapFont font = game.uiSkin.get("text-font", BitmapFont.class);
        masterLabel.setWrap(true);
        masterLabel.setAlignment(Align.left);
        masterLabel.setFontScale(game.viewHeight/game.heightBASE);
        // The text column is the panel width minus the frame width minus 10% of the panel, leaving
        // the area to the right of the portrait.
        masterLabel.setWidth(masterPanel.getWidth() - portraitMasterFrame.getWidth() - masterPanel.getWidth()*10/100);
        // The master text from field 1 is blanked when the special flag contains "combat".
        masterLabel.setText(
                (game.saveGame.get("special") != null && game.saveGame.get("special").contains("combat")) ?
                        "" : prepInfo.split("\\$")[1]
        );
        // The label is fitted with 90% of the panel height as its limit before being placed, so
        // its final height is known when it is centred vertically below.
        UIHelpers.fixLabelFontSize(
                masterLabel,
                game.viewHeight/game.heightBASE,
                0f,
                masterPanel.getHeight()*90/100);
        // X is 8% of the panel width plus the portrait size, i.e. 3% to the right of the portrait,
        // which starts at 5%.
        masterLabel.setX(masterPanel.getX() +
                masterPanel.getWidth()*8/100 +
                UIHelpers.calcHeightProportion(game,20f,15f)
        );
        masterLabel.setY(masterPanel.getY() + masterPanel.getHeight()/2 - masterLabel.getHeight()/2);
        stage.addActor(masterLabel);

        // Stats bar panel

        NinePatchActor advancementPanel = new NinePatchActor(game.uiSkin.get("bigboard",NinePatch.class));
        advancementPanel.setHeight(UIHelpers.calcHeightProportion(game,25f,25f));
        // Both sides of this panel use calcHeightProportion, so its width follows the screen
        // height rather than its width.
        advancementPanel.setWidth(UIHelpers.calcHeightProportion(game,40f,40f));
        advancementPanel.setX(
                UIHelpers.calcWidthProportion(game,30f,50f) - advancementPanel.getWidth()/2
        );
        advancementPanel.setY(
                UIHelpers.calcHeightProportion(game,35f,51.5f) - advancementPanel.getHeight()/2);
        stage.addActor(advancementPanel);

        // Reputation
        reputationLabel = new Label(""+hostFighter.reputation,game.uiSkin,"default");
        reputationLabel.setAlignment(Align.center);
        reputationLabel.setColor(Color.RED);
        reputationLabel.setFontScale(game.viewHeight/game.heightBASE);
        reputationLabel.setWidth(advancementPanel.getWidth()/3 - advancementPanel.getWidth()*10/100);
        reputationLabel.setX(
                advancementPanel.getX() +
                        advancementPanel.getWidth()*39/100
        );
        reputationLabel.setY(
                advancementPanel.getY() +
                        advancementPanel.getHeight()*85/100 - reputationLabel.getPrefHeight()/2
        );
        stage.addActor(reputationLabel);

        // Profits

        profitsLabel = new Label(""+profits,game.uiSkin,"default");
        profitsLabel.setAlignment(Align.center);
        profitsLabel.setColor(game.uiSkin.get("iron", Color.class));
        profitsLabel.setFontScale(game.viewHeight/game.heightBASE);
        profitsLabel.setWidth(advancementPanel.getWidth()/4);
        profitsLabel.setX(
                advancementPanel.getX() +
                        advancementPanel.getWidth()*68/100
        );
        profitsLabel.setY(
                advancementPanel.getY() +
                        advancementPanel.getHeight()*85/100 - profitsLabel.getPrefHeight()/2
        );
        stage.addActor(profitsLabel);

        // Host equipment button

        Button equipment = new Button(game.uiSkin, "equipmentmenu");
        equipment.addListener(new InputListener() {
            // touchDown must return true for libGDX to deliver touchUp to this listener, so each
            // button acts on release.
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // Opening the equipment menu clears the warning flag, so after visiting it
                // continue proceeds without the confirmation overlay.
                equipmentModified = false;
                game.equipmentMenuScreen = new EquipmentMenuScreen(
                        game,
                        game.tournamentSetupScreen,
                        hostFighter,
                        "host",
                        maxReputation
                );
                game.setScreen(game.equipmentMenuScreen);
            }
        });
        equipment.setWidth(UIHelpers.calcHeightProportion(game,10f,10f));
        equipment.setHeight(equipment.getWidth());
        equipment.setX(advancementPanel.getX() + advancementPanel.getWidth()*8/100);
        equipment.setY(advancementPanel.getY() + advancementPanel.getHeight()*30/100);
        stage.addActor(equipment);

        // Host talents button

        Button talent = new Button(game.uiSkin, "talentmenu");
        talent.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                game.talentsMenuScreen = new TalentsMenuScreen(
                        game,
                        game.tournamentSetupScreen,
                        hostFighter,
                        "host",
                        maxReputation,
                        profits,
                        false
                );
                game.setScreen(game.talentsMenuScreen);
            }
        });
        talent.setWidth(equipment.getWidth());
        talent.setHeight(equipment.getWidth());
        talent.setX(advancementPanel.getX() + advancementPanel.getWidth()*38/100);
        talent.setY(equipment.getY());
        stage.addActor(talent);

        // Host services button

        Button services = new Button(game.uiSkin, "servicesmenu");
        services.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // The next opponent's displayed name is passed along, read from nextName at press
                // time; the label is created later in create(), but before any touch can arrive.
                game.servicesMenuScreen = new ServicesMenuScreen(
                        game,
                        game.tournamentSetupScreen,
                        hostFighter,
                        "host",
                        maxReputation,
                        nextName.getText().toString(),
                        profits,
                        ""
                );
                game.setScreen(game.servicesMenuScreen);
            }
        });
        services.setWidth(equipment.getWidth());
        services.setHeight(equipment.getWidth());
        services.setX(advancementPanel.getX() + advancementPanel.getWidth()*68/100);
        services.setY(equipment.getY());
        stage.addActor(services);

        // Host AI options

        Label labelAI = new Label(PropertiesReader.getMessage(game.gameMessages, "game.settings.ai") + ":",
                game.uiSkin,"default");
        labelAI.setColor(game.uiSkin.get("silver",Color.class));
        labelAI.setAlignment(Align.center);
        labelAI.setFontScale(game.viewHeight/game.heightBASE);
        labelAI.setWidth(advancementPanel.getWidth()/8);
        labelAI.setX(
                advancementPanel.getX() +
                        advancementPanel.getWidth()*4/100
        );
        labelAI.setY(
                advancementPanel.getY() +
                        advancementPanel.getHeight()*85/100 - labelAI.getPrefHeight()/2
        );
        stage.addActor(labelAI);

        // The check box switches the fighter between the stored AI behavior and an empty behavior
        // string.
        hostAI = new Button(game.uiSkin, "check");
        hostAI.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                if (hostAI.isChecked()) {
                    hostFighter.behavior = hostAIbehavior;
                }
                else {
                    hostFighter.behavior = "";
                }
            }
        });
        // setChecked comes after the listener is added, so it fires the listener and copies
        // hostAIbehavior into hostFighter.behavior, the same value the constructor read from it.
        if (!hostFighter.behavior.equalsIgnoreCase("")) {
            hostAI.setChecked(true);
        }
        hostAI.setWidth(UIHelpers.calcHeightProportion(game,3f,3f));
        hostAI.setHeight(hostAI.getWidth());
        hostAI.setX(advancementPanel.getX() + advancementPanel.getWidth()*15/100);
        hostAI.setY(advancementPanel.getY() + advancementPanel.getHeight()*85/100 - hostAI.getHeight()/2);
        stage.addActor(hostAI);

        // The AI menu receives the current hostAIbehavior string together with this screen as the
        // one to return to.
        Button customAI = new Button(game.uiSkin, "aimenu");
        customAI.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                game.AIMenuScreen = new AIMenuScreen(
                        game,
                        game.tournamentSetupScreen,
                        hostAIbehavior
                );
                game.setScreen(game.AIMenuScreen);
            }
        });
        customAI.setWidth(hostAI.getWidth());
        customAI.setHeight(hostAI.getWidth());
        customAI.setX(advancementPanel.getX() + advancementPanel.getWidth()*25/100);
        customAI.setY(advancementPanel.getY() + advancementPanel.getHeight()*85/100 - customAI.getHeight()/2);
        stage.addActor(customAI);

        // Store lookup menu

        Label labelSearch = new Label(
                PropertiesReader.getMessage(game.gameMessages, "tournament.search")+": ",
                game.uiSkin,"default");
        labelSearch.setColor(game.uiSkin.get("silver",Color.class));
        labelSearch.setAlignment(Align.right);
        labelSearch.setFontScale(game.viewHeight/game.heightBASE);
        labelSearch.setWidth(advancementPanel.getWidth()/2);
        labelSearch.setX(
                advancementPanel.getX()
        );
        labelSearch.setY(
                advancementPanel.getY() +
                        advancementPanel.getHeight()*17/100 - labelAI.getPrefHeight()/2
        );
        stage.addActor(labelSearch);

        // The drop-down lists store searches; choosing one charges profits at once in its
        // listener, and the choice is carried to the next screen through selectedStore.
        store = UIHelpers.createSelectBox(
                game,
                UIHelpers.calcHeightProportion(game,22.75f,22.75f),
                UIHelpers.calcHeightProportion(game,4.55f,4.55f),
                "default",
                1f
        );
        // No access to stores before fights 7, 14 and 21
        ArrayList<String> listStores = new ArrayList<String>();
        listStores.add(PropertiesReader.getMessage(game.gameMessages, "tournament.search.none"));
        // The save keeps the current fight count, so the next fight is fight + 1; e.g. fight 6
        // gives 7 and the list keeps only the "none" entry.
        int fight = Integer.parseInt(game.saveGame.get("fight"));
        if (!(fight + 1 == 7 || fight + 1 == 14 || fight + 1 == 21)) {
            // Examples: profits 15 adds only "any"; profits 20 or more adds "any" plus the four
            // specific stores; profits 9 leaves only "none".
            if (profits >= 10) {
                // Enough profits for a search in any store
                listStores.add(PropertiesReader.getMessage(game.gameMessages, "tournament.search.any"));
            }
            if (profits >= 20) {
                // Enough profits for a search in a specific store
                listStores.add(PropertiesReader.getMessage(game.gameMessages, "tournament.search.trainer"));
                listStores.add(PropertiesReader.getMessage(game.gameMessages, "tournament.search.master"));
                listStores.add(PropertiesReader.getMessage(game.gameMessages, "tournament.search.smith"));
                listStores.add(PropertiesReader.getMessage(game.gameMessages, "tournament.search.dealer"));
            }
        }
        // The "none" entry is always added first, so the array is never empty and index 0 is a
        // safe default.
        String[] availableStores = listStores.toArray(new String[0]);
        store.setItems(availableStores);
        store.setSelected(availableStores[0]);
        // The listener is attached after setSelected, so the initial "none" selection charges
        // nothing. Items are matched by their localized text and mapped to the canonical ids.
        store.addListener(new ChangeListener() {
            public void changed (ChangeEvent event, Actor actor) {
                // Check last store and increase profits to get back to baseline
                if (selectedStore.equalsIgnoreCase("any")) {
                    profits = profits + 10;
                }
                else if (!selectedStore.equalsIgnoreCase("none")) {
                    profits = profits + 20;
                }
                // Select new store and decrease profits
                selectedStore = "none";
                if (store.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,
                        "tournament.search.any"))) {
                    selectedStore = "any";
                    profits = profits - 10;
                }
                else if (store.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,
                        "tournament.search.trainer"))) {
                    selectedStore = "trainer";
                    profits = profits - 20;
                }
                else if (store.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,
                        "tournament.search.master"))) {
                    selectedStore = "master";
                    profits = profits - 20;
                }
                else if (store.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,
                        "tournament.search.smith"))) {
                    selectedStore = "smith";
                    profits = profits - 20;
                }
                else if (store.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,
                        "tournament.search.dealer"))) {
                    selectedStore = "dealer";
                    profits = profits - 20;
                }
                // Update profit showed label
                profitsLabel.setText(""+profits);
            }
        });

        store.setWidth(store.getPrefWidth());
        store.setX(advancementPanel.getX() +
                advancementPanel.getWidth()*50/100);
        store.setY(advancementPanel.getY() +
                advancementPanel.getHeight()*17/100 - store.getHeight()/2);
        // In combat specials the drop-down is still created but hidden, so selectedStore stays
        // "none".
        if (game.saveGame.get("special") != null && game.saveGame.get("special").contains("combat:")) {
            store.setVisible(false);
        }
        stage.addActor(store);

        // Next opponent panel

        nextPanel = new NinePatchActor(game.uiSkin.get("bigboard",NinePatch.class));
        nextPanel.setHeight(UIHelpers.calcHeightProportion(game,30f,30f));
        nextPanel.setWidth(nextPanel.getHeight());
        nextPanel.setX(
                UIHelpers.calcWidthProportion(game,75f,50f) - nextPanel.getWidth()/2
        );
        nextPanel.setY(
                UIHelpers.calcHeightProportion(game,75f,25f) - nextPanel.getHeight()/2);
        // In portrait the 27% panel is centred at 2% + 13.5% below the stats panel's bottom edge,
        // and 13.5% is half its height, so its top sits 2% below that panel.
        if (game.portraitmode) {
            nextPanel.setHeight(UIHelpers.calcHeightProportion(game,27.0f,27.0f));
            nextPanel.setWidth(nextPanel.getHeight());
            nextPanel.setX(
                    UIHelpers.calcWidthProportion(game,50f,50f) - nextPanel.getWidth()/2
            );
            nextPanel.setY(
                    advancementPanel.getY() -
                            UIHelpers.calcHeightProportion(game,2.0f,2.0f) -
                            UIHelpers.calcHeightProportion(game,13.5f,13.5f)- nextPanel.getHeight()/2);
        }
        stage.addActor(nextPanel);

        // Next opponent text
        nextTitle = new Label("",game.uiSkin,"default");
        nextTitle.setColor(game.uiSkin.get("lightiron",Color.class));
        font = game.uiSkin.get("text-font", BitmapFont.class);
        nextTitle.setAlignment(Align.center);
        nextTitle.setFontScale(game.viewHeight/game.heightBASE);
        nextTitle.layout();
        // Width is set after layout() and before the text, so the fitting call below uses 90% of
        // the panel width as its limit.
        nextTitle.setWidth(nextPanel.getWidth()*90/100);
        nextTitle.setText(PropertiesReader.getMessage(game.gameMessages, "game.settings.opponent.next"));
        UIHelpers.fixLabelFontSize(
                nextTitle,
                game.viewHeight/game.heightBASE,
                nextPanel.getWidth()*90/100,
                0f);
        nextTitle.setX(nextPanel.getX() + nextPanel.getWidth()/2 - nextTitle.getWidth()/2);
        nextTitle.setY(nextPanel.getY() + nextPanel.getHeight()*90/100 - nextTitle.getHeight()/2);
        stage.addActor(nextTitle);
        // Next opponent image
        portraitNext = new BaseActor();
        portraitNext.setTexture(
                portraitsAtlas.findRegion(prepInfo.split("\\$")[2]),
                UIHelpers.calcHeightProportion(game,20f,17f),
                UIHelpers.calcHeightProportion(game,20f,17f)
        );
        portraitNext.setX(nextPanel.getX() + nextPanel.getWidth()/2 - portraitNext.getWidth()/2);
        portraitNext.setY(nextPanel.getY() + nextPanel.getHeight()/2 - portraitNext.getHeight()/2);
        stage.addActor(portraitNext);
        portraitNextFrame = new BaseActor();
        portraitNextFrame.setTexture(
                portraitsAtlas.findRegion("portraitframe"),
                UIHelpers.calcHeightProportion(game,20f,17f),
                UIHelpers.calcHeightProportion(game,20f,17f)
        );
        portraitNextFrame.setX(nextPanel.getX() + nextPanel.getWidth()/2 - portraitNext.getWidth()/2);
        portraitNextFrame.setY(nextPanel.getY() + nextPanel.getHeight()/2 - portraitNext.getHeight()/2);
        stage.addActor(portraitNextFrame);
        // Next opponent label
        nextName = new Label("",game.uiSkin,"default");
        nextName.setColor(game.uiSkin.get("lightiron",Color.class));
        nextName.setAlignment(Align.center);
        nextName.setFontScale(game.viewHeight/game.heightBASE);
        nextName.layout();
        nextName.setWidth(nextPanel.getWidth()*90/100);
        // Field 3 is shown with its first letter upper-cased, e.g. "ratcatcher" becomes
        // "Ratcatcher"; the field needs at least one character for substring(0,1).
        nextName.setText(
                prepInfo.split("\\$")[3].substring(0,1).toUpperCase() +
                prepInfo.split("\\$")[3].substring(1)
        );
        UIHelpers.fixLabelFontSize(
                nextName,
                game.viewHeight/game.heightBASE,
                nextPanel.getWidth()*90/100,
                0f);
        nextName.setX(nextPanel.getX() + nextPanel.getWidth()/2 - nextName.getWidth()/2);
        nextName.setY(nextPanel.getY() + nextPanel.getHeight()*10/100 - nextName.getHeight()/2);
        stage.addActor(nextName);

        // Next opponent basic info
        Label nextInfoLabel = new Label(prepInfo.split("\\$")[5],game.uiSkin,"default");
        nextInfoLabel.setAlignment(Align.topLeft | Align.left);
        nextInfoLabel.setColor(game.uiSkin.get("lightiron",Color.class));
        nextInfoLabel.setWrap(true);
        nextInfoLabel.setFontScale(game.viewHeight/game.heightBASE);
        nextInfoLabel.setWidth(
                UIHelpers.calcWidthProportion(game,30f,30f)
        );
        stage.addActor(nextInfoLabel);

        // Both scroll bars are forced, flick scrolling is off and only vertical overscroll is
        // allowed, so the pane moves by its bars or by scrolling.
        infoPane = new ScrollPane(nextInfoLabel, game.uiSkin, "chat");
        infoPane.setForceScroll(true,true);
        infoPane.setFlickScroll(false);
        infoPane.setOverscroll(false,true);
        infoPane.setWidth(UIHelpers.calcWidthProportion(game,40,50));
        infoPane.setHeight(UIHelpers.calcHeightProportion(game,35,30));
        infoPane.setX(
                UIHelpers.calcWidthProportion(game,55f,50f)
        );
        infoPane.setY(
                UIHelpers.calcHeightProportion(game,35,30) - infoPane.getHeight()/2
        );
        // In portrait mode the pane sits to the right of the opponent panel, starting at 9% of the
        // width plus the panel width, which matches moveNextPane placing that panel at 5%.
        if (game.portraitmode) {
            infoPane.setHeight(UIHelpers.calcHeightProportion(game,27f,27f));
            infoPane.setY(
                    UIHelpers.calcHeightProportion(game,10f,10f)
            );
            infoPane.setX(
                    UIHelpers.calcWidthProportion(game,9.0f,9.0f)+
                            nextPanel.getWidth()
            );
        }
        // getStyle returns the skin's "chat" style object, so these minimum widths change the
        // drawables shared by every pane using that style.
        infoPane.getStyle().vScroll.setMinWidth(
                UIHelpers.calcHeightProportion(game,2.55f,2.55f)
        );
        infoPane.getStyle().vScrollKnob.setMinWidth(
                UIHelpers.calcHeightProportion(game,2.55f,2.55f)
        );
        stage.addActor(infoPane);
        infoPane.layout();

        // Hide next opponent skill description if no available service
        // or the next opponent is a tournament boss
        if (hostFighter.services.contains("info") &&
                !nextName.getText().toString().equalsIgnoreCase(
                        PropertiesReader.getMessage(game.gameMessages, "talk.tournamentboss1.name")) &&
                !nextName.getText().toString().equalsIgnoreCase(
                        PropertiesReader.getMessage(game.gameMessages, "talk.tournamentboss2.name")) &&
                !nextName.getText().toString().equalsIgnoreCase(
                        PropertiesReader.getMessage(game.gameMessages, "talk.tournamentboss3.name"))) {
            // The opponent panel is moved only when the pane is shown, and moveNextPane only acts
            // in portrait mode.
            moveNextPane();
            infoPane.setVisible(true);
        }
        else {
            infoPane.setVisible(false);
        }

        // Journal button

        Button journalButton = new Button(game.uiSkin, "journal");
        // The journal screen receives this screen as its return target, like the other sub-menus.
        journalButton.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                game.journalScreen = new JournalScreen(game,game.tournamentSetupScreen);
                game.setScreen(game.journalScreen);
            }
        });
        journalButton.setWidth(UIHelpers.calcHeightProportion(game,8f,8f));
        journalButton.setHeight(UIHelpers.calcHeightProportion(game,8f,8f));
        journalButton.setX(UIHelpers.calcHeightProportion(game,1f,1f));
        journalButton.setY(UIHelpers.calcHeightProportion(game,1f,1f));
        stage.addActor(journalButton);

        // Stat bar (bottom)

        TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);

        // Three fill bars sit over the frame at the same spot. 10000 life equals the full bar
        // width, and regionWidth crops the fill region to the same fraction, with 10000 life
        // matching 200 region units.
        BaseActor baseLifeBarHost = new BaseActor();
        baseLifeBarHost.setTexture(
                uiAtlas.findRegion("statbar"),
                UIHelpers.calcHeightProportion(game,20f,20f),
                UIHelpers.calcHeightProportion(game,3.35f,3.35f)
        );
        baseLifeBarHost.setX(UIHelpers.calcWidthProportion(game,50f,50f) - baseLifeBarHost.getWidth()/2);
        baseLifeBarHost.setY(UIHelpers.calcHeightProportion(game,5f,5f) - baseLifeBarHost.getHeight()/2);
        stage.addActor(baseLifeBarHost);

        // Translucent bar for maxLife: maxLife 8000 gives 80% of the frame width and a regionWidth
        // of 160.
        BaseActor hostLifeBarMax = new BaseActor();
        hostLifeBarMax.setTexture(
                uiAtlas.findRegion("statbarfill"),
                UIHelpers.calcHeightProportion(game,20f,20f)*hostFighter.maxLife/10000,
                UIHelpers.calcHeightProportion(game,3.35f,3.35f)
        );
        hostLifeBarMax.getColor().a = 0.4f;
        hostLifeBarMax.regionWidth = Float.valueOf(200*hostFighter.maxLife/10000f).intValue();
        hostLifeBarMax.setX(UIHelpers.calcWidthProportion(game,50f,50f) - baseLifeBarHost.getWidth()/2);
        hostLifeBarMax.setY(UIHelpers.calcHeightProportion(game,5f,5f) - baseLifeBarHost.getHeight()/2);
        stage.addActor(hostLifeBarMax);
        // The initial width and regionWidth come from finalLife, but the calculateFinalLife(false)
        // call below at once replaces both with the projected value.
        hostNewLifeBar = new BaseActor();
        hostNewLifeBar.setTexture(
                uiAtlas.findRegion("statbarfill"),
                UIHelpers.calcHeightProportion(game,20f,20f)*finalLife/10000,
                UIHelpers.calcHeightProportion(game,3.35f,3.35f)
        );
        hostNewLifeBar.regionWidth = Float.valueOf(200*finalLife/10000f).intValue();
        // false means only the bar is resized; the fighter's life is written only from the
        // continue button.
        calculateFinalLife(false);
        hostNewLifeBar.setColor(1f,0.5f,0.5f,1f);
        hostNewLifeBar.setX(UIHelpers.calcWidthProportion(game,50f,50f) - baseLifeBarHost.getWidth()/2);
        hostNewLifeBar.setY(UIHelpers.calcHeightProportion(game,5f,5f) - baseLifeBarHost.getHeight()/2);
        stage.addActor(hostNewLifeBar);
        // The solid red bar for current life is added last of the three, so it covers the lower
        // part of the pink projected bar.
        BaseActor hostLifeBar = new BaseActor();
        hostLifeBar.setTexture(
                uiAtlas.findRegion("statbarfill"),
                UIHelpers.calcHeightProportion(game,20f,20f)*finalLife/10000,
                UIHelpers.calcHeightProportion(game,3.35f,3.35f)
        );
        hostLifeBar.regionWidth = Float.valueOf(200*finalLife/10000f).intValue();
        hostLifeBar.setColor(1f,0f,0f,1f);
        hostLifeBar.setX(UIHelpers.calcWidthProportion(game,50f,50f) - baseLifeBarHost.getWidth()/2);
        hostLifeBar.setY(UIHelpers.calcHeightProportion(game,5f,5f) - baseLifeBarHost.getHeight()/2);
        stage.addActor(hostLifeBar);

        // Continue button

        continueButton = new Button(game.uiSkin, "next");
        // The same handler serves a tap, the next key in keyDown and the synthetic event from the
        // ignore button.
        continueButton.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // With modified equipment, the first press only reveals the overlay; nothing is
                // committed until ignore clears the flag and re-fires this handler.
                if (equipmentModified) {
                    blackBackground.setVisible(true);
                    confirmationBackground.setVisible(true);
                    warningLabel.setVisible(true);
                    ignoreButton.setVisible(true);
                    cancelButton.setVisible(true);
                }
                else {
                    // The projected life is committed first, so sickness below reduces only
                    // stamina and balance maximums, not life.
                    calculateFinalLife(true);
                    // See if tournament starts when character is ill
                    if (game.saveGame.get("special")!=null && game.saveGame.get("special").startsWith("sick")) {
                        // The special value has the form "sick:N", and both maximums are cut by N
                        // percent in integer arithmetic; e.g. N 25 and maxStamina 200 give
                        // 200*75/100 = 150.
                        hostFighter.maxStamina = hostFighter.maxStamina * (100-Integer.parseInt(game.saveGame.get("special")
                                .split(":")[1]))/100;
                        hostFighter.maxBalance = hostFighter.maxBalance * (100-Integer.parseInt(game.saveGame.get("special")
                                .split(":")[1]))/100;
                    }
                    // An AI edited while the box is ticked is the one the fight uses.
                    if (hostAI.isChecked()) hostFighter.behavior = hostAIbehavior;
                    // The fighter and profits are stored in the game before getNextScreen, which
                    // also receives selectedStore; dispose() then releases this screen's
                    // backgrounds.
                    game.campaignFighter = hostFighter;
                    game.saveGame.put("profits",profits+"");
                    Tournament.getNextScreen(game,"prep",selectedStore);
                    dispose();
                }
            }
        });
        continueButton.setWidth(UIHelpers.calcHeightProportion(game,8f,8f));
        continueButton.setHeight(UIHelpers.calcHeightProportion(game,8f,8f));
        continueButton.setX(game.viewWidth - UIHelpers.calcHeightProportion(game,1f,1f) - continueButton.getWidth());
        continueButton.setY(UIHelpers.calcHeightProportion(game,1f,1f));
        stage.addActor(continueButton);

        // Modified equipment confirmation window

        // Background
        blackBackground = new BaseActor();
        blackBackground.setTexture(
                game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class),
                game.viewWidth, game.viewHeight);
        blackBackground.setColor(new Color(0,0,0,1));
        blackBackground.setPosition(0,0);
        blackBackground.setVisible(false);
        stage.addActor(blackBackground);
        // Foreground
        confirmationBackground = new NinePatchActor(game.uiSkin.get("bigboard",NinePatch.class));
        confirmationBackground.setVisible(false);
        confirmationBackground.setWidth(UIHelpers.calcHeightProportion(game,60f,50f));
        confirmationBackground.setHeight(UIHelpers.calcHeightProportion(game,50f,40f));
        confirmationBackground.setPosition(
                UIHelpers.calcWidthProportion(game,50f,50f) - confirmationBackground.getWidth()/2,
                UIHelpers.calcHeightProportion(game,50f,50f) - confirmationBackground.getHeight()/2
        );
        stage.addActor(confirmationBackground);
        // Warning label
        warningLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "tournament.equipment.warning") + "?",
                game.uiSkin, "default");
        warningLabel.setColor(game.uiSkin.get("silver", Color.class));
        warningLabel.setWrap(true);
        warningLabel.setAlignment(Align.center);
        warningLabel.setVisible(false);
        // Dividing by three quarters of heightBASE makes the warning 4/3 of the normal text scale,
        // e.g. 1.33 when viewHeight equals heightBASE.
        warningLabel.setFontScale(game.viewHeight/(game.heightBASE*3/4));
        warningLabel.setWidth(confirmationBackground.getWidth()*80/100);
        warningLabel.layout();
        warningLabel.setX(confirmationBackground.getX() +
                confirmationBackground.getWidth()/2 - warningLabel.getWidth()/2);
        warningLabel.setY(confirmationBackground.getY() +
                confirmationBackground.getHeight()*65/100 - warningLabel.getHeight()/2);
        stage.addActor(warningLabel);
        // Ignore button
        ignoreButton = new Button(game.uiSkin, "ok");
        ignoreButton.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                // The flag is cleared first, so the re-fired continue handler takes its commit
                // branch rather than showing the overlay again.
                equipmentModified = false;
                InputEvent newEvent = new InputEvent();
                newEvent.setType(InputEvent.Type.touchUp);
                continueButton.fire(newEvent);
            }
        });
        ignoreButton.setVisible(false);
        ignoreButton.setWidth(UIHelpers.calcHeightProportion(game,8f,8f));
        ignoreButton.setHeight(UIHelpers.calcHeightProportion(game,8f,8f));
        // The ignore button's right edge sits at 47% of the window and the cancel button's left
        // edge at 53%, leaving a centred 6% gap.
        ignoreButton.setX(confirmationBackground.getX() +
                confirmationBackground.getWidth()*47/100 - ignoreButton.getWidth());
        ignoreButton.setY(confirmationBackground.getY() + confirmationBackground.getHeight()*10/100);
        stage.addActor(ignoreButton);
        // Cancel button
        cancelButton = new Button(game.uiSkin, "cancel");
        cancelButton.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            // Cancel only hides the overlay; equipmentModified stays true, so the next continue
            // shows the warning again.
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                blackBackground.setVisible(false);
                confirmationBackground.setVisible(false);
                warningLabel.setVisible(false);
                ignoreButton.setVisible(false);
                cancelButton.setVisible(false);
            }
        });
        cancelButton.setVisible(false);
        cancelButton.setWidth(UIHelpers.calcHeightProportion(game,8f,8f));
        cancelButton.setHeight(UIHelpers.calcHeightProportion(game,8f,8f));
        cancelButton.setX(confirmationBackground.getX() + confirmationBackground.getWidth()*53/100);
        cancelButton.setY(confirmationBackground.getY() + confirmationBackground.getHeight()*10/100);
        stage.addActor(cancelButton);

        // See manual button
        Label lexiconLabel = new Label(game.input.equalsIgnoreCase("keyboard") ?
                PropertiesReader.getMessage(game.gameMessages, "lexicon.key") :
                PropertiesReader.getMessage(game.gameMessages, "lexicon.touch"),game.uiSkin,"default");
        lexiconLabel.setColor(game.uiSkin.get("silver",Color.class));
        lexiconLabel.setFontScale(game.viewHeight/game.heightBASE);
        lexiconLabel.setPosition(UIHelpers.calcWidthProportion(game,99f,99f)-lexiconLabel.getPrefWidth(),
                game.viewHeight-lexiconLabel.getPrefHeight());
        lexiconLabel.layout();
        lexiconLabel.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }
            public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
                game.lexiconScreen = new LexiconScreen(
                        game,
                        game.tournamentSetupScreen
                );
                game.setScreen(game.lexiconScreen);
            }
        });
        stage.addActor(lexiconLabel);

        // Enable menu button for touch screens
        if (!game.input.equalsIgnoreCase("keyboard")) {
            Button menuButton = new Button(game.uiSkin, "menu");
            menuButton.setWidth(UIHelpers.calcHeightProportion(game,8f,8f));
            menuButton.setHeight(menuButton.getWidth());
            menuButton.setX(10);
            menuButton.setY(game.viewHeight - menuButton.getWidth() - 10);
            menuButton.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    game.gameMenuScreen = new GameMenuScreen(
                            game,
                            game.tournamentSetupScreen
                    );
                    game.setScreen(game.gameMenuScreen);
                }
            });
            menuButton.setVisible(true);
            stage.addActor(menuButton);
        }
    }

    /**
     * Updating the asset manager each frame lets queued assets continue loading while this screen
     * is shown.
     */
    @Override
    public void render(float delta) {
        game.manager.update();
        stage.act(delta);
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    /**
     * Each recorded background path, with any override applied, is passed to the helper that
     * releases portrait-mode backgrounds.
     */
    @Override
    public void dispose() {
        for (String currBackground : backgroundImages) {
            UIHelpers.portraitModeFixBackgroundDispose(
                    game,
                    game.getOverridenAsset(currBackground)
            );
        }
    }

    /**
     * Any of BACK, ESCAPE or MENU opens the game menu and F1 the lexicon. Only the next key
     * reports the event as handled by returning true.
     */
    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK | keycode == Input.Keys.ESCAPE | keycode == Input.Keys.MENU) {
            game.gameMenuScreen = new GameMenuScreen(
                    game,
                    this
            );
            game.setScreen(game.gameMenuScreen);
        }
        else if (keycode == Input.Keys.F1) {
            game.lexiconScreen = new LexiconScreen(
                    game,
                    game.tournamentSetupScreen
            );
            game.setScreen(game.lexiconScreen);
        }
        else if (keycode == Input.Keys.valueOf(game.nextkey) && continueButton != null && continueButton.isVisible()) {
            InputEvent event = new InputEvent();
            event.setType(InputEvent.Type.touchUp);
            continueButton.fire(event);
            return true;
        }
        return false;
    }

    /**
     * Portrait mode only: shifts the opponent panel to 5% of the width and re-centres its title,
     * portrait, frame and name on it, so they keep up with the panel. It must run after all of
     * those actors exist.
     */
    public void moveNextPane() {
        if (game.portraitmode) {
            nextPanel.setX(UIHelpers.calcWidthProportion(game,5f,5f));
            nextTitle.setX(
                    nextPanel.getX() + nextPanel.getWidth()/2 - nextTitle.getWidth()/2
            );
            portraitNext.setX(
                    nextPanel.getX() + nextPanel.getWidth()/2 - portraitNext.getWidth()/2
            );
            portraitNextFrame.setX(
                    nextPanel.getX() + nextPanel.getWidth()/2 - portraitNext.getWidth()/2
            );
            nextName.setX(
                    nextPanel.getX() + nextPanel.getWidth()/2 - nextName.getWidth()/2
            );
        }
    }

    /**
     * Projected life = current life plus rest recovery, capped at maxLife. With assign false only
     * the pink bar changes; with true the result also becomes hostFighter.life.
     */
    public void calculateFinalLife(boolean assign) {
        // Outside combat specials rest adds (maxLife - 5000)*2/5 plus attendant stock percent of
        // (maxLife - 5000); the "care" service adds half of it. Example: maxLife 10000, life 6000,
        // stock 3: 6000 + 2000 + 150 = 8150; with care 10650, capped at 10000.
        Integer calculatedLife = Math.min(hostFighter.life +
                        (
                                (game.saveGame.get("special") != null && game.saveGame.get("special").contains("combat:")) ?
                                        0 :
                                        ((hostFighter.maxLife - 5000) * 2 / 5) +
                                                Tournament.getRewardStock(game, "attendant") *
                                                        (hostFighter.maxLife - 5000) / 100
                        ) +
                        (hostFighter.services.contains("care") ? (hostFighter.maxLife - 5000)/2 : 0),
                hostFighter.maxLife);
        // Width and region crop follow the same 10000 scale as the other bars; e.g. 8150 life
        // gives 81.5% of the frame width and a regionWidth of 163.
        hostNewLifeBar.setWidth(
                UIHelpers.calcHeightProportion(game,20f,20f)*calculatedLife/10000
        );
        hostNewLifeBar.regionWidth = Float.valueOf(200*calculatedLife/10000f).intValue();
        if (assign) hostFighter.life = calculatedLife;
    }

}
