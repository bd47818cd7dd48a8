package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.actor.AnimatedActor;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.ParticleEffectActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.CombatEngine;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.util.Logger;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;

/**
 * Combat screen. The host fighter is drawn on the left and the client fighter on the right. Nearly
 * every widget is a public field so that other code can show, hide and animate it.
 */
public class CombatScreen extends BaseScreen {

    public Boolean paused = false;
    public Fighter hostFighter, clientFighter;
    public String arena, music, scenario;
    /**
     * Id of the looping crowd sound instance returned by Sound.loop.
     */
    public long crowdSound;

    public Boolean tutorialPause;
    public BaseActor overlayTutorial;
    public long tutorialElapsedTime;

    /**
     * All times are in milliseconds; the time limit is shown divided by 1000.
     */
    public long combatTime, timeLimitTime, lastStatusTime;
    public BaseActor timeLimitIndex;
    public long elapsedTime = 0;
    public long labelTime;

    public BaseActor overlay, combatHitClient, combatHitHost, combatSurge;
    public AnimatedActor combatParry, combatDodgeLeft, combatDodgeRight, comboHitParry, comboHitDodge;

    public BaseActor combatShardEffect, combatPowderEffect, combatNetEffect;
    public BaseActor pressureBar;
    /**
     * Five indicators per side.
     */
    public ArrayList<BaseActor> assaultClientBar, assaultHostBar;

    public Label timeLimitLabel;
    public Label combatLabel;

    public BaseActor stunScreen, bleedScreen, fireScreen, lightningScreen, endSplash;
    public Label endLabel;
    public TextButton replayButton;
    public NinePatchActor rewardBackground;
    public Label rewardLabel;
    public Button rewardButton;

    public BaseActor scenarioFront, scenarioBack;
    public long talkTime;
    public BaseActor talkBackground, talkDirection;
    public Label talkSentence;

    public AnimatedActor upMiddleAttack, centerLeftAttack, centerRightAttack, upMiddleParry, centerLeftParry, centerRightParry, downLeft, downRight;
    public BaseActor upMiddleAttackb, centerLeftAttackb, centerRightAttackb, upMiddleParryb, centerLeftParryb, centerRightParryb, downLeftb, downRightb;
    public BaseActor surge;
    public int surgeRegionYinit = 0;
    public BaseActor useItem;

    public BaseActor bossActor1, bossActor2;
    public Label bossActor3;

    public BaseActor claim1;
    public Container<Label> claim1label;
    public BaseActor claim2;
    public Container<Label> claim2label;
    public BaseActor claim3;
    public Container<Label> claim3label;
    public BaseActor claim4;
    public Container<Label> claim4label;

    public BaseActor hostPortrait, hostLifeBar, hostLifeBarShadow, hostStaminaBar, hostStaminaBarShadow, hostBalanceBar, hostBalanceBarShadow;
    public ArrayList<BaseActor> hostIconBar;
    public Stack hostCharacter;
    public BaseActor hostBody, hostBodyArmor, hostHeadArmor, hostArmsArmorBR, hostBodyBuff, hostWeapon, hostOffHand;
    public BaseActor baseEventBar, surgeEventBar;

    public BaseActor clientPortrait, clientLifeBar, clientLifeBarShadow, clientStaminaBar, clientStaminaBarShadow, clientBalanceBar, clientBalanceBarShadow;
    public ArrayList<BaseActor> clientIconBar;
    public Stack clientCharacter;
    public BaseActor clientSkin, clientSkinExtra, clientBody, clientBodyBuff, clientBodyExtra, clientHead;
    /**
     * Five accessory slots and three wound slots, stacked on the client figure.
     */
    public ArrayList<BaseActor> clientAccessories, clientWounds;
    public BaseActor clientArms, clientArmsArmorSL, clientArmsArmorBRL, clientArmsArmorBRR, clientArmsArmorSPL, clientArmsArmorSPR;
    public BaseActor clientBodyArmorT, clientBodyArmorL, clientBodyArmorTExtra;
    public BaseActor clientWeapon, clientOffHand, clientKneel, clientCorpse;

    /**
     * Starting size and X of the client figure; the host's starting values are computed from
     * these.
     */
    public float clientSizeinit = 0;
    public float clientXinit = 0;

    /**
     * Builds the whole combat stage. arena, music, scenario, hostFighter, clientFighter and
     * timeLimitTime must be set before it is called. scenario must not be null; an empty string
     * means no scenario. The stage draws actors in the order they are added, so every addActor
     * call below also fixes what covers what.
     */
    public void create() {


        // Music and sound
        if (game.track != null && game.track.isPlaying()) {
            // The previous screen's track is stopped and released before game.track is replaced,
            // so two music streams never play at once.
            game.track.stop();
            game.track.dispose();
        }

        // One music stream per combat, looping at the current music volume.
        game.track = Gdx.audio.newMusic(Gdx.files.internal(game.getOverridenFilename("music/" + music + ".ogg")));
        game.track.setLooping(true);
        game.track.setVolume(game.musicVolume);
        game.track.play();

        // Sound.loop returns the id of the playing instance. It is kept in crowdSound so that one
        // instance can be addressed later. The crowd sound file name comes from the arena's
        // "crowd" entry.
        crowdSound = ((Sound) game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class)).loop(game.soundVolume);

        // Background
        BaseActor background = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, background, game.getOverridenFilename("data/backgrounds/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("background")), game.viewWidth, game.viewHeight, 0, 0);
        stage.addActor(background);
    
        // Only the story-mode boss3 gets the extra soldiers layer, drawn over the arena
        // background.
        if((game.gameMode.equalsIgnoreCase("story") && clientFighter.name.equalsIgnoreCase("boss3"))){
            BaseActor backgroundSoldiers = new BaseActor();
            UIHelpers.portraitModeFixBackground(game, backgroundSoldiers, game.getOverridenFilename("data/backgrounds/backgroundsoldiers.png"), game.viewWidth, game.viewHeight, 0,0);
            stage.addActor(backgroundSoldiers);
        }

        // Torch positions are given in thousandths of the view. Example: on a 1000×600 view,
        // 310/1000 and 555/1000 place a torch at (310, 333). Landscape has five torches, two of
        // them on the left and right edges. Portrait has three, pulled inward toward the centre.
        if (arena.equalsIgnoreCase("boss3")) {
            if (!game.portraitmode)
            {
                TextureAtlas misceffectsAtlas = game.manager.get(game.getOverridenAsset("data/elements/misceffects.atlas"), TextureAtlas.class);

                ParticleEffectActor t1 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 310 / 1000), (game.viewHeight * 555 / 1000), true);
                stage.addActor(t1);
                ParticleEffectActor t2 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 715 / 1000), (game.viewHeight * 555 / 1000), true);
                stage.addActor(t2);
                ParticleEffectActor t3 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 509 / 1000), (game.viewHeight * 610 / 1000), true);
                stage.addActor(t3);
                ParticleEffectActor t4 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 0 / 1000), (game.viewHeight * 400 / 1000), true);
                stage.addActor(t4);
                ParticleEffectActor t5 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 1000 / 1000), (game.viewHeight * 400 / 1000), true);
                stage.addActor(t5);
            }
            else{
                TextureAtlas misceffectsAtlas = game.manager.get(game.getOverridenAsset("data/elements/misceffects.atlas"), TextureAtlas.class);

                ParticleEffectActor t1 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 160 / 1000), (game.viewHeight * 555 / 1000), true);
                stage.addActor(t1);
                ParticleEffectActor t2 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 875 / 1000), (game.viewHeight * 555 / 1000), true);
                stage.addActor(t2);
                ParticleEffectActor t3 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 509 / 1000), (game.viewHeight * 610 / 1000), true);
                stage.addActor(t3);
            }
        }
        // The scenario's "back" image goes in before the overlay and the figures, so it is drawn
        // behind everything but the arena background. An empty image name skips it.
        if (!scenario.equalsIgnoreCase("")) {
            String scenarioBackImage = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getString("back");
            if (!scenarioBackImage.equalsIgnoreCase("")) {
                scenarioBack = new BaseActor();
                UIHelpers.portraitModeFixBackground(game, scenarioBack, game.getOverridenFilename("data/backgrounds/" + scenarioBackImage), game.viewWidth, game.viewHeight, 0, 0);
                stage.addActor(scenarioBack);
            }
        }

        // Overlay (input and background effects)
        overlay = new BaseActor();
        overlay.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class), game.viewWidth, game.viewHeight);
        // Fully transparent. It is only there to catch touches.
        overlay.setColor(0f, 0f, 0f, 0f);
        overlay.setPosition(0, 0);
        // Catch-all touch zones for touches that land on the overlay instead of on a button. The
        // overlay sits at (0,0) and spans the whole view, so the x and y it receives are view
        // coordinates and can be compared directly with the buttons' positions. The up, center and
        // down checks are separate ifs, not an else-if chain. One touch can therefore reach more
        // than one button.
        overlay.addListener(new InputListener() {
            // Attack is checked first; parry is used when the attack button is hidden
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                // Up Middle Zone
                if ((y >= upMiddleAttack.getY()) && ((x >= upMiddleAttack.getX() && x <= upMiddleAttack.getX() + upMiddleAttack.getWidth()) || (x < upMiddleAttack.getX() && Math.pow(x, 2) + Math.pow(y, 2) >= Math.pow(upMiddleAttack.getX(), 2) + Math.pow(upMiddleAttack.getY(), 2)) || (x > upMiddleAttack.getX() + upMiddleAttack.getWidth() && Math.pow(game.widthBASE - x, 2) + Math.pow(y, 2) >= Math.pow(upMiddleAttack.getX() + upMiddleAttack.getWidth(), 2) + Math.pow(upMiddleAttack.getY(), 2)))) {
                    // Up zone: the touch must be at or above the middle button's bottom edge. It
                    // must also be inside the button's horizontal span, or, off to either side, at
                    // least as far from the bottom corner on that side as the button's own bottom
                    // corner is. This widens the zone outward as the touch goes higher.
                    if (upMiddleAttack.isVisible()) {
                        checkCombatIntput(upMiddleAttack, "attack", "middle");
                    } else if (upMiddleParry.isVisible()) {
                        checkCombatIntput(upMiddleParry, "parry", "middle");
                    }
                }
                // Vertical Center Zone
                if (y >= centerLeftAttack.getY()) {
                    // Left zone: at or left of the left button's right edge, and no farther from
                    // the origin than that button's top-right corner. Example: a corner at (300,
                    // 500) gives a radius of about 583, so a touch at (100, 400), about 412 away,
                    // counts.
                    if (x <= centerLeftAttack.getX() + centerLeftAttack.getWidth() && Math.pow(x, 2) + Math.pow(y, 2) <= Math.pow(centerLeftAttack.getX() + centerLeftAttack.getWidth(), 2) + Math.pow(centerLeftAttack.getY() + centerLeftAttack.getHeight(), 2)) {
                        if (centerLeftAttack.isVisible()) {
                            checkCombatIntput(centerLeftAttack, "attack", "left");
                        } else if (centerLeftParry.isVisible()) {
                            checkCombatIntput(centerLeftParry, "parry", "left");
                        }
                    }
                    // Right zone: at or right of the right button's left edge, and at least as far
                    // from the origin as that button's top-left corner.
                    if (x >= centerRightAttack.getX() && Math.pow(x, 2) + Math.pow(y, 2) >= Math.pow(centerRightAttack.getX(), 2) + Math.pow(centerRightAttack.getY() + centerRightAttack.getHeight(), 2)) {
                        if (centerRightAttack.isVisible()) {
                            checkCombatIntput(centerRightAttack, "attack", "right");
                        } else if (centerRightParry.isVisible()) {
                            checkCombatIntput(centerRightParry, "parry", "right");
                        }
                    }
                }
                // Vertical Down Zone
                if (y <= downLeft.getY() + downLeft.getHeight()) {
                    // Dodge only. Unlike the upper zones there is no parry fallback. The left test
                    // wins over the right one because of the else-if.
                    if (x <= downLeft.getX() + downLeft.getWidth() && downLeft.isVisible()) {
                        checkCombatIntput(downLeft, "dodge", "left");
                    } else if (x >= downRight.getX() && downRight.isVisible()) {
                        checkCombatIntput(downRight, "dodge", "right");
                    }
                }
                return true;
            }
        });
        stage.addActor(overlay);


        // Hit and Surge animations
        TextureAtlas combatElementsAtlas = game.manager.get(game.getOverridenAsset("data/elements/combateffects.atlas"), TextureAtlas.class);

        combatSurge = new BaseActor();
        combatSurge.setTexture(combatElementsAtlas.findRegion("surge"), UIHelpers.calcHeightProportion(game, 65, 50), UIHelpers.calcHeightProportion(game, 65, 50));
        combatSurge.setX(UIHelpers.calcWidthProportion(game, 55, 55) - combatSurge.getWidth() / 2);
        combatSurge.setY(UIHelpers.calcHeightProportion(game, 16.5f, 25));
        combatSurge.setOrigin(Align.center);
        combatSurge.setVisible(false);
        stage.addActor(combatSurge);


        comboHitParry = new AnimatedActor(game, game.getOverridenAsset("data/elements/combateffects.atlas"), "comboHit", 15, game.viewWidth, game.viewHeight, false);
        comboHitParry.setPosition(0, 0);
        comboHitParry.setVisible(false);
        comboHitParry.setTouchable(Touchable.disabled);
        stage.addActor(comboHitParry);

        comboHitDodge = new AnimatedActor(game, game.getOverridenAsset("data/elements/combateffects.atlas"), "comboHit", 15, game.viewWidth, game.viewHeight, true);
        comboHitDodge.setPosition(0, 0);
        comboHitDodge.setVisible(false);
        comboHitDodge.setTouchable(Touchable.disabled);
        stage.addActor(comboHitDodge);

        // Client == Right side on screen
        // Host == Left side on screen
        combatHitClient = new BaseActor();
        combatHitClient.setTexture(combatElementsAtlas.findRegion(game.violenceFilter ? "damagenonviolent" : "damage"), UIHelpers.calcHeightProportion(game, 50, 40), UIHelpers.calcHeightProportion(game, 37.5f, 30));
        combatHitClient.setVisible(false);
        combatHitClient.setX(UIHelpers.calcWidthProportion(game, 50, 50));
        combatHitClient.setY(UIHelpers.calcHeightProportion(game, 50, 60));
        stage.addActor(combatHitClient);

        // Base client figure size and position; the host figure is derived from it
        clientSizeinit = UIHelpers.calcHeightProportion(game, 85, 85);
        clientXinit = UIHelpers.calcWidthProportion(game, 18, -6.65f);
        clientYinit = UIHelpers.calcHeightProportion(game, 12.25f, 12.25f);

        clientMoveinit = UIHelpers.calcWidthProportion(game, 18, 18);
        // Host figure geometry is derived from the client's, so changing the client values moves
        // both. Example: clientSizeinit 500 gives a host size of 770. The host is shifted 135 left
        // (500 × 0.27) and 270 down (500 × 0.54) from the client's position. A clientMoveinit of
        // 200 gives hostMoveinit 254.
        hostSizeinit = clientSizeinit * 1.54f;
        hostXinit = clientXinit - clientSizeinit * 0.27f;
        hostYinit = clientYinit - clientSizeinit * 0.54f;
        hostMoveinit = clientMoveinit * 1.27f;

        // Both boss actors are always created, so they are never null after create(). They are
        // added to the stage only for boss1, boss2 or the story-mode boss3, and each case gives
        // them its own textures and params. Their stage position differs by boss. For boss1 they
        // go in before the client figure, so they are drawn behind it. For boss2 they go in after
        // the client figure and scenario front. For boss3 they go in after the host figure, so
        // they are drawn above both fighters.
        bossActor1 = new BaseActor();
        bossActor2 = new BaseActor();

        // Boss1 companions: empty-texture placeholders the size of the client figure, tagged
        // "dogempty" and with no border.
        if (clientFighter.name.equalsIgnoreCase("boss1"))
        {
            bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), clientSizeinit, clientSizeinit);
            bossActor1.params.put("type", "dogempty");
            bossActor1.params.put("border", "false");
            bossActor1.setVisible(false);

            stage.addActor(bossActor1);

            bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), clientSizeinit, clientSizeinit);
            bossActor2.params.put("type", "dogempty");
            bossActor2.params.put("border", "false");
            bossActor2.setVisible(false);

            stage.addActor(bossActor2);
        }

        TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);

        // Shout bubbles
        claim1 = new BaseActor();
        // All four shout bubbles share one background and the "zone.claim" text and differ only in
        // position. Their sizes are computed from the width even though one value is a height.
        claim1.setTexture(uiAtlas.findRegion("shoutbackground"), UIHelpers.calcWidthProportion(game, 20f, 30), UIHelpers.calcWidthProportion(game, 15f, 20));
        claim1.setX(UIHelpers.calcWidthProportion(game, 10f, 2));
        claim1.setY(UIHelpers.calcHeightProportion(game, 82f, 85));
        claim1.setVisible(false);
        stage.addActor(claim1);

        Label claimLabel1 = new Label(PropertiesReader.getMessage(game.gameMessages, "zone.claim"), game.uiSkin, "default");
        claimLabel1.setAlignment(Align.center);
        claimLabel1.setColor(game.uiSkin.get("lightiron", Color.class));
        claimLabel1.setWrap(true);
        // Font scale = viewHeight / (heightBASE × k / 4), with k = 4 in portrait and 3 otherwise.
        // Example: heightBASE 800 and viewHeight 1200 give 1.5 in portrait and 2 otherwise.
        claimLabel1.setFontScale(game.viewHeight / (game.heightBASE * (game.portraitmode?4:3) / 4));
        claimLabel1.setWidth(claim1.getWidth());
        claimLabel1.setX(claim1.getX());
        // Centres the text vertically in the bubble using its preferred height.
        claimLabel1.setY(claim1.getY() + (claim1.getHeight() / 2) - (claimLabel1.getPrefHeight() / 2));

        claim1label = new Container<Label>(claimLabel1);
        claim1label.setWidth(claim1.getWidth());
        claim1label.setX(claim1.getX());
        claim1label.setY(claim1.getY() + (claim1.getHeight() / 2) - (claim1label.getHeight() / 2));
        claim1label.setVisible(false);
        // Transform is enabled so scale or rotation actions on the container are drawn.
        claim1label.setTransform(true);
        stage.addActor(claim1label);

        claim2 = new BaseActor();
        claim2.setTexture(uiAtlas.findRegion("shoutbackground"), UIHelpers.calcWidthProportion(game, 20f, 30), UIHelpers.calcWidthProportion(game, 15f, 20));
        claim2.setX(UIHelpers.calcWidthProportion(game, 55f, 28));
        claim2.setY(UIHelpers.calcHeightProportion(game, 82f, 85));
        claim2.setVisible(false);
        stage.addActor(claim2);

        Label claimLabel2 = new Label(PropertiesReader.getMessage(game.gameMessages, "zone.claim"), game.uiSkin, "default");
        claimLabel2.setAlignment(Align.center);
        claimLabel2.setColor(game.uiSkin.get("lightiron", Color.class));
        claimLabel2.setWrap(true);
        claimLabel2.setFontScale(game.viewHeight / (game.heightBASE * (game.portraitmode?4:3) / 4));
        claimLabel2.setWidth(claim2.getWidth());
        claimLabel2.setX(claim2.getX());
        claimLabel2.setY(claim2.getY() + (claim2.getHeight() / 2) - (claimLabel2.getPrefHeight() / 2));

        claim2label = new Container<Label>(claimLabel2);
        claim2label.setWidth(claim2.getWidth());
        claim2label.setX(claim2.getX());
        claim2label.setY(claim2.getY() + (claim2.getHeight() / 2) - (claim2label.getHeight() / 2));
        claim2label.setVisible(false);
        claim2label.setTransform(true);
        stage.addActor(claim2label);

        claim3 = new BaseActor();
        claim3.setTexture(uiAtlas.findRegion("shoutbackground"), UIHelpers.calcWidthProportion(game, 20f, 30), UIHelpers.calcWidthProportion(game, 15f, 20));
        claim3.setX(UIHelpers.calcWidthProportion(game, 0f, -3));
        claim3.setY(UIHelpers.calcHeightProportion(game, 67f, 70));
        claim3.setVisible(false);
        stage.addActor(claim3);

        Label claimLabel3 = new Label(PropertiesReader.getMessage(game.gameMessages, "zone.claim"), game.uiSkin, "default");
        claimLabel3.setAlignment(Align.center);
        claimLabel3.setColor(game.uiSkin.get("lightiron", Color.class));
        claimLabel3.setWrap(true);
        claimLabel3.setFontScale(game.viewHeight / (game.heightBASE * (game.portraitmode?4:3) / 4));
        claimLabel3.setWidth(claim3.getWidth());
        claimLabel3.setX(claim3.getX());

        claim3label = new Container<Label>(claimLabel3);
        claim3label.setWidth(claim3.getWidth());
        claim3label.setX(claim3.getX());
        claim3label.setY(claim3.getY() + (claim3.getHeight() / 2) - (claim3label.getHeight() / 2));
        claim3label.setVisible(false);
        claim3label.setTransform(true);
        stage.addActor(claim3label);

        claim4 = new BaseActor();
        claim4.setTexture(uiAtlas.findRegion("shoutbackground"), UIHelpers.calcWidthProportion(game, 20f, 30), UIHelpers.calcWidthProportion(game, 15f, 20));
        claim4.setX(UIHelpers.calcWidthProportion(game, 80f, 70));
        claim4.setY(UIHelpers.calcHeightProportion(game, 67f, 70));
        claim4.setVisible(false);
        stage.addActor(claim4);

        Label claimLabel4 = new Label(PropertiesReader.getMessage(game.gameMessages, "zone.claim"), game.uiSkin, "default");
        claimLabel4.setAlignment(Align.center);
        claimLabel4.setColor(game.uiSkin.get("lightiron", Color.class));
        claimLabel4.setWrap(true);
        claimLabel4.setFontScale(game.viewHeight / (game.heightBASE * (game.portraitmode?4:3) / 4));
        claimLabel4.setWidth(claim4.getWidth());
        claimLabel4.setX(claim4.getX());
        claimLabel4.setY(claim4.getY() + (claim4.getHeight() / 2) - (claimLabel4.getPrefHeight() / 2));

        claim4label = new Container<Label>(claimLabel4);
        claim4label.setWidth(claim4.getWidth());
        claim4label.setX(claim4.getX());
        claim4label.setY(claim4.getY() + (claim4.getHeight() / 2) - (claim4label.getHeight() / 2));
        claim4label.setVisible(false);
        claim4label.setTransform(true);
        stage.addActor(claim4label);

        // A Stack layers its children in the order they are added, first at the bottom. The order
        // below fixes which body part covers which.
        clientCharacter = new Stack();

        clientSkin = new BaseActor();
        clientCharacter.add(clientSkin);
        clientBody = new BaseActor();
        clientCharacter.add(clientBody);
        clientBodyArmorL = new BaseActor();
        clientCharacter.add(clientBodyArmorL);
        clientBodyArmorT = new BaseActor();
        clientCharacter.add(clientBodyArmorT);

        clientAccessories = new ArrayList<BaseActor>();
        for (int i = 0; i < 5; i++) {
            BaseActor accessory = new BaseActor();
            accessory.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientAccessories.add(accessory);
            clientCharacter.add(accessory);
        }

        clientHead = new BaseActor();
        clientCharacter.add(clientHead);
        clientWounds = new ArrayList<BaseActor>();
        ArrayList<Integer> takenWounds = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++) {
            BaseActor wound = new BaseActor();
            wound.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            // Pick a wound type not used yet
            int woundType;
            // Draws wound types from 1 to 6 (MathUtils.random(5) returns 0 to 5 inclusive) and
            // retries until it finds one not in takenWounds. The three wounds therefore always
            // have distinct types. The loop only ends because three is below six. If the outer
            // loop ever asked for more than six wounds, this retry would never end.
            for (woundType = MathUtils.random(5) + 1; takenWounds.contains(woundType); woundType = MathUtils.random(5) + 1) {
                ;
            }
            wound.params.put("type", woundType);
            takenWounds.add(woundType);
            clientWounds.add(wound);
            clientCharacter.add(wound);
        }

        clientArms = new BaseActor();
        clientCharacter.add(clientArms);

        clientSkinExtra = new BaseActor();
        clientCharacter.add(clientSkinExtra);
        clientBodyExtra = new BaseActor();
        clientCharacter.add(clientBodyExtra);
        clientBodyArmorTExtra = new BaseActor();
        clientCharacter.add(clientBodyArmorTExtra);

        clientArmsArmorSL = new BaseActor();
        clientCharacter.add(clientArmsArmorSL);
        clientArmsArmorSPL = new BaseActor();
        clientCharacter.add(clientArmsArmorSPL);
        clientArmsArmorSPR = new BaseActor();
        clientCharacter.add(clientArmsArmorSPR);
        clientArmsArmorBRL = new BaseActor();
        clientCharacter.add(clientArmsArmorBRL);
        clientArmsArmorBRR = new BaseActor();
        clientCharacter.add(clientArmsArmorBRR);

        clientBodyBuff = new BaseActor();
        clientBodyBuff.setVisible(false);
        clientCharacter.add(clientBodyBuff);

        clientWeapon = new BaseActor();
        clientCharacter.add(clientWeapon);
        clientOffHand = new BaseActor();
        clientCharacter.add(clientOffHand);

        // Transform must be on for scale and rotation actions on the group to have any effect.
        clientCharacter.setTransform(true);
        clientCharacter.setSize(clientSizeinit, clientSizeinit);
        // Textured after setSize so the buff overlay matches the final figure size.
        clientBodyBuff.setTexture(game.manager.get(game.getOverridenAsset("data/figures/bodybuff.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

        stage.addActor(clientCharacter);
        drawEnemyFighter("idle", "", clientXinit, clientYinit, true);

        clientCorpse = new BaseActor();
        clientCorpse.setTexture(game.manager.get(game.getOverridenAsset("data/figures/bodyfloor.png"), Texture.class), UIHelpers.calcHeightProportion(game, 66.66f, 66.66f), UIHelpers.calcHeightProportion(game, 66.66f, 66.66f));
        clientCorpse.setPosition(clientXinit, clientYinit);
        clientCorpse.setVisible(false);
        stage.addActor(clientCorpse);

        clientKneel = new BaseActor();
        clientKneel.setTexture(game.manager.get(game.getOverridenAsset("data/figures/bodykneel.png"), Texture.class), clientSizeinit, clientSizeinit);
        // The kneeling pose sits at 60% of the client's starting coordinates. Example: (200, 100)
        // becomes (120, 60).
        clientKneel.setPosition((clientXinit * 60) / 100, (clientYinit * 60) / 100);
        clientKneel.setVisible(false);
        stage.addActor(clientKneel);

        // Scenario foreground (drawn above the client figure)
        if (!scenario.equalsIgnoreCase("")) {
            String scenarioFrontImage = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getString("front");
            if (!scenarioFrontImage.equalsIgnoreCase("")) {
                scenarioFront = new BaseActor();
                UIHelpers.portraitModeFixBackground(game, scenarioFront, game.getOverridenFilename("data/backgrounds/" + scenarioFrontImage), game.viewWidth, game.viewHeight, 0, 0);
                stage.addActor(scenarioFront);
            }
        }

        // Boss 2 light cloud and light bolt effects
        if (clientFighter.name.equalsIgnoreCase("boss2")) {
            // Boss2 effects cover the whole view and are added above the client figure but below
            // the host figure.
            bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/esplightcloud.png"), Texture.class), game.viewWidth, game.viewHeight);
            bossActor1.setX(0);
            bossActor1.setY(0);
            bossActor1.params.put("type", "lightcloud");
            bossActor1.setVisible(false);

            stage.addActor(bossActor1);

            bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/esplightbolt.png"), Texture.class), game.viewWidth, game.viewHeight);
            bossActor2.params.put("type", "lightbolt");
            bossActor2.setVisible(false);

            stage.addActor(bossActor2);
        }

        hostCharacter = new Stack();

        hostBodyArmor = new BaseActor();
        hostCharacter.add(hostBodyArmor);
        hostHeadArmor = new BaseActor();
        hostCharacter.add(hostHeadArmor);
        hostArmsArmorBR = new BaseActor();
        hostCharacter.add(hostArmsArmorBR);
        hostBodyBuff = new BaseActor();
        hostBodyBuff.setVisible(false);
        hostCharacter.add(hostBodyBuff);
        hostWeapon = new BaseActor();
        hostCharacter.add(hostWeapon);
        hostOffHand = new BaseActor();
        hostCharacter.add(hostOffHand);
        // The host body is added last, so it is drawn over its armour, weapon and off-hand layers.
        hostBody = new BaseActor();
        hostCharacter.add(hostBody);

        hostCharacter.setTransform(true);
        hostCharacter.setSize(hostSizeinit, hostSizeinit);

        // As with the client, the buff texture is sized after setSize.
        hostBodyBuff.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarmsbuff.png"), Texture.class), Float.valueOf(hostCharacter.getWidth()).intValue(), Float.valueOf(hostCharacter.getHeight()).intValue());
        stage.addActor(hostCharacter);
        drawPCFighter("idle", "", hostXinit, hostYinit, true);

        // Story boss 3 smoke and spear effects
        if((game.gameMode.equalsIgnoreCase("story") && clientFighter.name.equalsIgnoreCase("boss3")))
        {
            // Story boss3 effects cover the whole view and are added after the host figure. The
            // smoke's type param is "2" when the saved rewards contain "warbos" and "1" otherwise,
            // and its stage param starts at "0".
            bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espsmoke.png"), Texture.class), game.viewWidth, game.viewHeight);
            bossActor1.setVisible(false);
            bossActor1.params.put("type", game.saveGame.get("rewards").contains("warbos")? "2" : "1");
            bossActor1.params.put("stage", "0");

            stage.addActor(bossActor1);

            bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espspearback.png"), Texture.class), game.viewWidth, game.viewHeight);
            bossActor2.setVisible(false);

            stage.addActor(bossActor2);
        }

        combatHitHost = new BaseActor();
        combatHitHost.setTexture(combatElementsAtlas.findRegion(game.violenceFilter ? "damagenonviolent" : "damage"), UIHelpers.calcHeightProportion(game, 50, 40), UIHelpers.calcHeightProportion(game, 37.5f, 30));
        combatHitHost.setVisible(false);
        combatHitHost.setX(UIHelpers.calcWidthProportion(game, 50, 50));
        combatHitHost.setY(UIHelpers.calcHeightProportion(game, 40, 50));
        stage.addActor(combatHitHost);

        TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"), TextureAtlas.class);

        stunScreen = new BaseActor();
        // Oversized so the effect overhangs every edge. The first pair covers -20% to 120% of the
        // width; the second covers -40% to 140%. The height always covers -20% to 120%.
        stunScreen.setTexture(combatElementsAtlas.findRegion("stunscreen"), UIHelpers.calcWidthProportion(game, (float) 140, (float) 180), UIHelpers.calcHeightProportion(game, (float) 140, (float) 140));
        stunScreen.setPosition(-UIHelpers.calcWidthProportion(game, 20f, 40.0f), -UIHelpers.calcHeightProportion(game, 20.0f, 20.0f));
        stunScreen.setVisible(false);
        stage.addActor(stunScreen);

        bleedScreen = new BaseActor();
        // 110% wide and high at -5%, so it spans -5% to 105% of the height. With the second pair
        // it spans -20% to 120% of the width.
        bleedScreen.setTexture(combatElementsAtlas.findRegion("bleedscreen"), UIHelpers.calcWidthProportion(game, (float) 110, (float) 140), UIHelpers.calcHeightProportion(game, (float) 110, (float) 110));
        bleedScreen.setPosition(-UIHelpers.calcWidthProportion(game, 5f, 20.0f), -UIHelpers.calcHeightProportion(game, 5.0f, 5.0f));
        bleedScreen.setVisible(false);
        stage.addActor(bleedScreen);

        fireScreen = new BaseActor();
        fireScreen.setTexture(combatElementsAtlas.findRegion("fire"), UIHelpers.calcWidthProportion(game, (float) 100, (float) 100), UIHelpers.calcHeightProportion(game, (float) 10, (float) 10));
        fireScreen.setPosition(0, 0);
        fireScreen.setVisible(false);
        stage.addActor(fireScreen);

        lightningScreen = new BaseActor();
        lightningScreen.setTexture(combatElementsAtlas.findRegion("lightning"), UIHelpers.calcWidthProportion(game, (float) 110, (float) 140), UIHelpers.calcHeightProportion(game, (float) 110, (float) 110));
        lightningScreen.setPosition(-UIHelpers.calcWidthProportion(game, 5f, 20.0f), -UIHelpers.calcHeightProportion(game, 5.0f, 5.0f));
        lightningScreen.setVisible(false);
        stage.addActor(lightningScreen);

        BaseActor clientPanel = new BaseActor();
        clientPanel.setTexture(uiAtlas.findRegion("panel"), UIHelpers.calcHeightProportion(game, 32, 32), UIHelpers.calcHeightProportion(game, 12, 12));
        // Anchored to the top-right corner with a 1% margin: x = view width − margin − panel
        // width.
        clientPanel.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 1f, 1f) - clientPanel.getWidth());
        clientPanel.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 1f, 1f) - clientPanel.getHeight());
        stage.addActor(clientPanel);
        Stack portraitP1 = new Stack();
        portraitP1.setWidth(UIHelpers.calcHeightProportion(game, 10, 10));
        portraitP1.setHeight(UIHelpers.calcHeightProportion(game, 10, 10));
        clientPortrait = new BaseActor();
        clientPortrait.setTexture(portraitsAtlas.findRegion(clientFighter.portrait), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
        portraitP1.add(clientPortrait);
        BaseActor portraitFrameP1 = new BaseActor();
        portraitFrameP1.setTexture(portraitsAtlas.findRegion("portraitframe"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
        portraitP1.add(portraitFrameP1);
        portraitP1.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 22f, 22f) - portraitP1.getWidth());
        portraitP1.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 2f, 2f) - portraitP1.getHeight());
        stage.addActor(portraitP1);

        BaseActor baseLifeBarClient = new BaseActor();
        baseLifeBarClient.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseLifeBarClient.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - baseLifeBarClient.getWidth());
        baseLifeBarClient.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 2f, 2f) - baseLifeBarClient.getHeight());
        stage.addActor(baseLifeBarClient);

        // Life bar width scales linearly, with 10000 life filling the whole frame. The client's
        // life is capped at 10000, so larger values still give a full-width bar. Example: maxLife
        // 6000 gives 60% of the frame width.
        float barWidth = (UIHelpers.calcHeightProportion(game, 20, 20) * (Math.min(clientFighter.maxLife, 10000)) / 10000f);
        BaseActor clientLifeBarMax = new BaseActor();
        clientLifeBarMax.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        // Each stat has four layers drawn in this order: the empty frame, the maximum at 40%
        // alpha, a dark shadow, then the bright current bar on top. The shadow and the bar both
        // start at the current value.
        clientLifeBarMax.getColor().a = 0.4f;
        clientLifeBarMax.setWidth(barWidth);
        // regionWidth uses a 0–200 scale for 0–10000 points, one unit per 50 points. Example: 6000
        // gives 120 and 4500 gives 90. Float.intValue truncates, so 4549 also gives 90.
        clientLifeBarMax.regionWidth = Float.valueOf((200 * Math.min(clientFighter.maxLife, 10000)) / 10000f).intValue();
        clientLifeBarMax.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientLifeBarMax.getWidth());
        clientLifeBarMax.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientLifeBarMax.getHeight());
        stage.addActor(clientLifeBarMax);

        clientLifeBarShadow = new BaseActor();
        clientLifeBarShadow.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientLifeBarShadow.setWidth(barWidth);
        clientLifeBarShadow.regionWidth = Float.valueOf((200 * Math.min(clientFighter.life, 10000)) / 10000f).intValue();
        clientLifeBarShadow.setColor(0.2f, 0f, 0f, 1f);
        clientLifeBarShadow.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientLifeBarShadow.getWidth());
        clientLifeBarShadow.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientLifeBarShadow.getHeight());
        stage.addActor(clientLifeBarShadow);

        clientLifeBar = new BaseActor();
        clientLifeBar.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientLifeBar.setWidth(barWidth);
        clientLifeBar.regionWidth = Float.valueOf((200 * Math.min(clientFighter.life, 10000)) / 10000f).intValue();
        clientLifeBar.setColor(1f, 0f, 0f, 1f);
        clientLifeBar.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientLifeBar.getWidth());
        clientLifeBar.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientLifeBar.getHeight());
        stage.addActor(clientLifeBar);

        BaseActor baseStaminaBarClient = new BaseActor();
        baseStaminaBarClient.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseStaminaBarClient.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - baseStaminaBarClient.getWidth());
        // Client bars stack downward from the top edge in steps of 3.35%, which is exactly one bar
        // height. Life starts 2% from the top, stamina at 5.35% (2 + 3.35) and balance at 8.7%
        // (5.35 + 3.35), so the bars touch with no gap.
        baseStaminaBarClient.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 5.35f, 5.35f) - baseStaminaBarClient.getHeight());
        stage.addActor(baseStaminaBarClient);

        barWidth = (UIHelpers.calcHeightProportion(game, 20, 20) * (clientFighter.maxStamina) / 10000f);
        BaseActor clientStaminaBarMax = new BaseActor();
        clientStaminaBarMax.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientStaminaBarMax.getColor().a = 0.4f;
        clientStaminaBarMax.setWidth(barWidth);
        clientStaminaBarMax.regionWidth = Float.valueOf((200 * clientFighter.maxStamina) / 10000f).intValue();
        clientStaminaBarMax.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientStaminaBarMax.getWidth());
        clientStaminaBarMax.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 5.35f, 5.35f) - clientStaminaBarMax.getHeight());
        stage.addActor(clientStaminaBarMax);

        clientStaminaBarShadow = new BaseActor();
        clientStaminaBarShadow.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientStaminaBarShadow.setWidth(barWidth);
        clientStaminaBarShadow.regionWidth = Float.valueOf((200 * clientFighter.stamina) / 10000f).intValue();
        clientStaminaBarShadow.setColor(0.2f, 0.2f, 0f, 1f);
        clientStaminaBarShadow.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientStaminaBarShadow.getWidth());
        clientStaminaBarShadow.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 5.35f, 5.35f) - clientStaminaBarShadow.getHeight());
        stage.addActor(clientStaminaBarShadow);

        clientStaminaBar = new BaseActor();
        clientStaminaBar.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientStaminaBar.setWidth(barWidth);
        clientStaminaBar.regionWidth = Float.valueOf((200 * clientFighter.stamina) / 10000f).intValue();
        clientStaminaBar.setColor(1f, 1f, 0f, 1f);
        clientStaminaBar.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientStaminaBar.getWidth());
        clientStaminaBar.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 5.35f, 5.35f) - clientStaminaBar.getHeight());
        stage.addActor(clientStaminaBar);

        BaseActor baseBalanceBarClient = new BaseActor();
        baseBalanceBarClient.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseBalanceBarClient.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - baseBalanceBarClient.getWidth());
        baseBalanceBarClient.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 8.7f, 8.7f) - baseBalanceBarClient.getHeight());
        stage.addActor(baseBalanceBarClient);

        barWidth = (UIHelpers.calcHeightProportion(game, 20, 20) * (clientFighter.maxBalance) / 10000f);
        BaseActor clientBalanceBarMax = new BaseActor();
        clientBalanceBarMax.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientBalanceBarMax.getColor().a = 0.4f;
        clientBalanceBarMax.setWidth(barWidth);
        clientBalanceBarMax.regionWidth = Float.valueOf((200 * clientFighter.maxBalance) / 10000f).intValue();
        clientBalanceBarMax.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientBalanceBarMax.getWidth());
        clientBalanceBarMax.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 8.7f, 8.7f) - clientBalanceBarMax.getHeight());
        stage.addActor(clientBalanceBarMax);

        clientBalanceBarShadow = new BaseActor();
        clientBalanceBarShadow.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientBalanceBarShadow.setWidth(barWidth);
        clientBalanceBarShadow.regionWidth = Float.valueOf((200 * clientFighter.balance) / 10000f).intValue();
        clientBalanceBarShadow.setColor(0f, 0.2f, 0f, 1f);
        clientBalanceBarShadow.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientBalanceBarShadow.getWidth());
        clientBalanceBarShadow.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 8.7f, 8.7f) - clientBalanceBarShadow.getHeight());
        stage.addActor(clientBalanceBarShadow);

        clientBalanceBar = new BaseActor();
        clientBalanceBar.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientBalanceBar.setWidth(barWidth);
        clientBalanceBar.regionWidth = Float.valueOf((200 * clientFighter.balance) / 10000f).intValue();
        clientBalanceBar.setColor(0f, 1f, 0f, 1f);
        clientBalanceBar.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientBalanceBar.getWidth());
        clientBalanceBar.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 8.7f, 8.7f) - clientBalanceBar.getHeight());
        stage.addActor(clientBalanceBar);

        clientIconBar = new ArrayList<BaseActor>();
        for (int i = 0; i < 8; i++) {
            BaseActor effectActor = new BaseActor();
            // Client status icons grow leftward from the panel, 5.5% per slot. Example: slot 0
            // ends up 5.5% left of the panel's left edge.
            effectActor.setX(clientPanel.getX() - UIHelpers.calcHeightProportion(game, 5.5f, 5.5f) * (i + 1));
            // Centres a 5%-high icon on the panel's middle line.
            effectActor.setY(clientPanel.getY() + (clientPanel.getHeight() / 2) - UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
            effectActor.setVisible(false);
            stage.addActor(effectActor);
            clientIconBar.add(effectActor);
        }

        // "++" marker for boss 3 in tournament mode
        if (game.gameMode.equalsIgnoreCase("tournament") && clientFighter.name.equalsIgnoreCase("boss3")) {
            bossActor3 = new Label("", game.uiSkin, "default");
            bossActor3.setFontScale(game.viewHeight / (game.heightBASE / 2));
            bossActor3.setColor(1f, 0.5f, 0f, 1f);
            bossActor3.setText("++");
            bossActor3.setAlignment(Align.right);
            bossActor3.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
            bossActor3.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 3.75f, 3.75f));
            bossActor3.setVisible(true);

            stage.addActor(bossActor3);
        }

        BaseActor hostPanel = new BaseActor();
        hostPanel.setTexture(uiAtlas.findRegion("panel"), UIHelpers.calcHeightProportion(game, 32, 32), UIHelpers.calcHeightProportion(game, 12, 12));
        hostPanel.setX(UIHelpers.calcHeightProportion(game, 1f, 1f));
        hostPanel.setY(UIHelpers.calcHeightProportion(game, 1f, 1f));
        stage.addActor(hostPanel);
        Stack portraitP2 = new Stack();
        portraitP2.setWidth(UIHelpers.calcHeightProportion(game, 10, 10));
        portraitP2.setHeight(UIHelpers.calcHeightProportion(game, 10, 10));
        hostPortrait = new BaseActor();
        hostPortrait.setTexture(portraitsAtlas.findRegion(hostFighter.portrait), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
        portraitP2.add(hostPortrait);
        BaseActor portraitFrameP2 = new BaseActor();
        portraitFrameP2.setTexture(portraitsAtlas.findRegion("portraitframe"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
        portraitP2.add(portraitFrameP2);
        portraitP2.setX(UIHelpers.calcHeightProportion(game, 2f, 2f));
        portraitP2.setY(UIHelpers.calcHeightProportion(game, 2f, 2f));
        stage.addActor(portraitP2);

        BaseActor baseLifeBarHost = new BaseActor();
        baseLifeBarHost.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseLifeBarHost.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        // The host bars mirror the client bars from the bottom edge, in reverse order: balance at
        // 2%, stamina at 5.35%, life at 8.7%.
        baseLifeBarHost.setY(UIHelpers.calcHeightProportion(game, 8.7f, 8.7f));
        stage.addActor(baseLifeBarHost);

        barWidth = (UIHelpers.calcHeightProportion(game, 20, 20) * (hostFighter.maxLife) / 10000f);
        BaseActor hostLifeBarMax = new BaseActor();
        hostLifeBarMax.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostLifeBarMax.getColor().a = 0.4f;
        hostLifeBarMax.setWidth(barWidth);
        hostLifeBarMax.regionWidth = Float.valueOf((200 * hostFighter.maxLife) / 10000f).intValue();
        hostLifeBarMax.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostLifeBarMax.setY(UIHelpers.calcHeightProportion(game, 8.7f, 8.7f));
        stage.addActor(hostLifeBarMax);

        hostLifeBarShadow = new BaseActor();
        hostLifeBarShadow.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostLifeBarShadow.setWidth(barWidth);
        hostLifeBarShadow.regionWidth = Float.valueOf((200 * hostFighter.life) / 10000f).intValue();
        hostLifeBarShadow.setColor(0.2f, 0f, 0f, 1f);
        hostLifeBarShadow.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostLifeBarShadow.setY(UIHelpers.calcHeightProportion(game, 8.7f, 8.7f));

        stage.addActor(hostLifeBarShadow);

        hostLifeBar = new BaseActor();
        hostLifeBar.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostLifeBar.setWidth(barWidth);
        hostLifeBar.regionWidth = Float.valueOf((200 * hostFighter.life) / 10000f).intValue();
        hostLifeBar.setColor(1f, 0f, 0f, 1f);
        hostLifeBar.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostLifeBar.setY(UIHelpers.calcHeightProportion(game, 8.7f, 8.7f));
        stage.addActor(hostLifeBar);

        BaseActor baseStaminaBarHost = new BaseActor();
        baseStaminaBarHost.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseStaminaBarHost.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        baseStaminaBarHost.setY(UIHelpers.calcHeightProportion(game, 5.35f, 5.35f));
        stage.addActor(baseStaminaBarHost);

        barWidth = (UIHelpers.calcHeightProportion(game, 20, 20) * (hostFighter.maxStamina) / 10000f);
        BaseActor hostStaminaBarMax = new BaseActor();
        hostStaminaBarMax.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostStaminaBarMax.getColor().a = 0.4f;
        hostStaminaBarMax.setWidth(barWidth);
        hostStaminaBarMax.regionWidth = Float.valueOf((200 * hostFighter.maxStamina) / 10000f).intValue();
        hostStaminaBarMax.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostStaminaBarMax.setY(UIHelpers.calcHeightProportion(game, 5.35f, 5.35f));
        stage.addActor(hostStaminaBarMax);

        hostStaminaBarShadow = new BaseActor();
        hostStaminaBarShadow.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostStaminaBarShadow.setWidth(barWidth);
        hostStaminaBarShadow.regionWidth = Float.valueOf((200 * hostFighter.stamina) / 10000f).intValue();
        hostStaminaBarShadow.setColor(0.2f, 0.2f, 0f, 1f);
        hostStaminaBarShadow.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostStaminaBarShadow.setY(UIHelpers.calcHeightProportion(game, 5.35f, 5.35f));
        stage.addActor(hostStaminaBarShadow);

        hostStaminaBar = new BaseActor();
        hostStaminaBar.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostStaminaBar.setWidth(barWidth);
        hostStaminaBar.regionWidth = Float.valueOf((200 * hostFighter.stamina) / 10000f).intValue();
        hostStaminaBar.setColor(1f, 1f, 0f, 1f);
        hostStaminaBar.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostStaminaBar.setY(UIHelpers.calcHeightProportion(game, 5.35f, 5.35f));
        stage.addActor(hostStaminaBar);

        BaseActor baseBalanceBarHost = new BaseActor();
        baseBalanceBarHost.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseBalanceBarHost.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        baseBalanceBarHost.setY(UIHelpers.calcHeightProportion(game, 2f, 2f));
        stage.addActor(baseBalanceBarHost);

        barWidth = (UIHelpers.calcHeightProportion(game, 20, 20) * (hostFighter.maxBalance) / 10000f);
        BaseActor hostBalanceBarMax = new BaseActor();
        hostBalanceBarMax.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostBalanceBarMax.getColor().a = 0.4f;
        hostBalanceBarMax.setWidth(barWidth);
        hostBalanceBarMax.regionWidth = Float.valueOf((200 * hostFighter.maxBalance) / 10000f).intValue();
        hostBalanceBarMax.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostBalanceBarMax.setY(UIHelpers.calcHeightProportion(game, 2f, 2f));
        stage.addActor(hostBalanceBarMax);

        hostBalanceBarShadow = new BaseActor();
        hostBalanceBarShadow.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.0f, 3.0f));
        hostBalanceBarShadow.setWidth(barWidth);
        hostBalanceBarShadow.regionWidth = Float.valueOf((200 * hostFighter.balance) / 10000f).intValue();
        hostBalanceBarShadow.setColor(0f, 0.2f, 0f, 1f);
        hostBalanceBarShadow.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostBalanceBarShadow.setY(UIHelpers.calcHeightProportion(game, 2f, 2f));

        stage.addActor(hostBalanceBarShadow);

        hostBalanceBar = new BaseActor();
        hostBalanceBar.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.0f, 3.0f));
        hostBalanceBar.setWidth(barWidth);
        hostBalanceBar.regionWidth = Float.valueOf((200 * hostFighter.balance) / 10000f).intValue();
        hostBalanceBar.setColor(0f, 1f, 0f, 1f);
        hostBalanceBar.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostBalanceBar.setY(UIHelpers.calcHeightProportion(game, 2f, 2f));
        stage.addActor(hostBalanceBar);

        hostIconBar = new ArrayList<BaseActor>();
        for (int i = 0; i < 8; i++) {
            BaseActor effectActor = new BaseActor();
            // Host icons grow rightward, starting 0.5% past the panel's right edge, with the same
            // 5.5% step.
            effectActor.setX(hostPanel.getX() + hostPanel.getWidth() + UIHelpers.calcHeightProportion(game, 0.5f, 0.5f) + UIHelpers.calcHeightProportion(game, 5.5f, 5.5f) * (i));
            effectActor.setY(hostPanel.getY() + (hostPanel.getHeight() / 2) - UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
            effectActor.setVisible(false);
            stage.addActor(effectActor);
            hostIconBar.add(effectActor);
        }

        talkDirection = new BaseActor();
        talkDirection.setTexture(uiAtlas.findRegion("talkdirection"), UIHelpers.calcHeightProportion(game, 12.5f, 10.5f), UIHelpers.calcHeightProportion(game, 5f, 5f));
        talkDirection.setVisible(false);
        talkDirection.setX(UIHelpers.calcHeightProportion(game, 80f, 47f));
        talkDirection.setY(UIHelpers.calcHeightProportion(game, 74f, 69f));
        stage.addActor(talkDirection);

        talkBackground = new BaseActor();
        talkBackground.setTexture(uiAtlas.findRegion("talkbackground"), UIHelpers.calcHeightProportion(game, 25f, 21f), UIHelpers.calcHeightProportion(game, 5f, 10f));
        talkBackground.setVisible(false);
        talkBackground.setX(UIHelpers.calcHeightProportion(game, 87f, 50f));
        talkBackground.setY(UIHelpers.calcHeightProportion(game, 80f, 75f) - talkBackground.getHeight());
        stage.addActor(talkBackground);

        talkSentence = new Label("", game.uiSkin, "default");
        talkSentence.setAlignment(Align.topLeft);
        talkSentence.setColor(game.uiSkin.get("lightgrey", Color.class));
        talkSentence.setWrap(true);
        talkSentence.setVisible(false);
        talkSentence.setFontScale(game.viewHeight / (game.heightBASE));
        talkSentence.setWidth(UIHelpers.calcHeightProportion(game, 22f, 19f));
        talkSentence.setX(UIHelpers.calcHeightProportion(game, 89f, 51f));
        talkSentence.setY(UIHelpers.calcHeightProportion(game, 79f, 74f));
        stage.addActor(talkSentence);


        TextureAtlas combatButtonsAtlas = game.manager.get(game.getOverridenAsset("data/elements/combatbuttons.atlas"), TextureAtlas.class);

        // The label shows whole seconds. Example: 90500 ms shows "90". With no limit (0 or less)
        // it starts empty and hidden.
        timeLimitLabel = new Label(timeLimitTime > 0 ? "" + timeLimitTime / 1000 : "", game.uiSkin, "combat");
        timeLimitLabel.setColor(game.uiSkin.get("darkgrey", Color.class));
        timeLimitLabel.setAlignment(Align.center);
        timeLimitLabel.setFontScale(game.viewHeight / (game.heightBASE / 2));
        timeLimitLabel.setWidth(UIHelpers.calcWidthProportion(game, (float) 5, (float) 10));
        timeLimitLabel.setHeight(timeLimitLabel.getPrefHeight());
        timeLimitLabel.setX(UIHelpers.calcWidthProportion(game, (float) 50.0, (float) 50.0) - timeLimitLabel.getWidth() / 2);
        timeLimitLabel.setY(UIHelpers.calcHeightProportion(game, (float) 92.0, (float) 87.0));
        timeLimitLabel.setVisible(timeLimitTime > 0);
        stage.addActor(timeLimitLabel);

        timeLimitIndex = new BaseActor();
        timeLimitIndex.setTexture(combatButtonsAtlas.findRegion("assaultindex"), UIHelpers.calcHeightProportion(game, 5, 5), UIHelpers.calcHeightProportion(game, 5, 5));
        timeLimitIndex.setColor(new Color(0f, 0.7f, 0.7f, 1f));
        // Placed just left of the time label, ending at 49% of the width minus half the label's
        // width.
        timeLimitIndex.setX(UIHelpers.calcWidthProportion(game, 49.0f, 49.0f) - timeLimitIndex.getWidth() - timeLimitLabel.getWidth() / 2);
        timeLimitIndex.setY(timeLimitLabel.getY() + timeLimitLabel.getPrefHeight() / 2 - timeLimitIndex.getHeight() / 2);
        // Rotated half a turn about its centre. The origin is read at draw time, so setting it
        // after rotateBy still works.
        timeLimitIndex.rotateBy(180);
        timeLimitIndex.setOrigin(timeLimitIndex.getWidth() / 2, timeLimitIndex.getHeight() / 2);
        timeLimitIndex.setVisible(false);
        stage.addActor(timeLimitIndex);

        // Start text with an initial countdown of 5 on a second line.
        combatLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "game.combat.start") + "\n5", game.uiSkin, "combat");
        combatLabel.setColor(game.uiSkin.get("darkgrey", Color.class));
        combatLabel.setAlignment(Align.center);
        combatLabel.setFontScale(game.viewHeight / (game.heightBASE / 2));
        combatLabel.setWidth(UIHelpers.calcWidthProportion(game, (float) 65.0, (float) 75.0));
        combatLabel.setHeight(UIHelpers.calcHeightProportion(game, (float) 10.0, (float) 10.0));
        combatLabel.setX(UIHelpers.calcWidthProportion(game, (float) 50.0, (float) 50.0) - combatLabel.getWidth() / 2);
        combatLabel.setY(UIHelpers.calcHeightProportion(game, (float) 80.0, (float) 75.0));
        stage.addActor(combatLabel);


        combatParry = new AnimatedActor(game, game.getOverridenAsset("data/elements/combateffects.atlas"), "parry", 13, UIHelpers.calcHeightProportion(game, 65, 50), UIHelpers.calcHeightProportion(game, 65, 50), false);
        combatParry.setWidth(UIHelpers.calcHeightProportion(game, (float) 65.0, (float) 50.0));
        combatParry.setHeight(UIHelpers.calcHeightProportion(game, (float) 65.0, (float) 50.0));
        combatParry.setX(UIHelpers.calcWidthProportion(game, (float) 50.0, (float) 50.0) - combatParry.getWidth() / 2);
        combatParry.setY(UIHelpers.calcHeightProportion(game, (float) 16.5, (float) 25.0));
        stage.addActor(combatParry);

        combatDodgeLeft = new AnimatedActor(game, game.getOverridenAsset("data/elements/combateffects.atlas"), "dodgeleft", 4, UIHelpers.calcHeightProportion(game, 65, 50), UIHelpers.calcHeightProportion(game, 65, 50), false);
        combatDodgeLeft.setWidth(UIHelpers.calcHeightProportion(game, (float) 65.0, (float) 50.0));
        combatDodgeLeft.setHeight(UIHelpers.calcHeightProportion(game, (float) 65.0, (float) 50.0));
        combatDodgeLeft.setX(UIHelpers.calcWidthProportion(game, (float) 50.0, (float) 50.0) - combatDodgeLeft.getWidth() / 2);
        combatDodgeLeft.setY(UIHelpers.calcHeightProportion(game, (float) 16.5, (float) 25.0));
        stage.addActor(combatDodgeLeft);

        combatDodgeRight = new AnimatedActor(game, game.getOverridenAsset("data/elements/combateffects.atlas"), "dodgeright", 4, UIHelpers.calcHeightProportion(game, 65, 50), UIHelpers.calcHeightProportion(game, 65, 50), false);
        combatDodgeRight.setWidth(UIHelpers.calcHeightProportion(game, (float) 65.0, (float) 50.0));
        combatDodgeRight.setHeight(UIHelpers.calcHeightProportion(game, (float) 65.0, (float) 50.0));
        combatDodgeRight.setX(UIHelpers.calcWidthProportion(game, (float) 50.0, (float) 50.0) - combatDodgeRight.getWidth() / 2);
        combatDodgeRight.setY(UIHelpers.calcHeightProportion(game, (float) 16.5, (float) 25.0));
        stage.addActor(combatDodgeRight);

        combatShardEffect = new BaseActor();
        combatShardEffect.setTexture(combatElementsAtlas.findRegion("shardeffect"), UIHelpers.calcHeightProportion(game, 16.5f, 12.5f), UIHelpers.calcHeightProportion(game, 16.5f, 12.5f));
        combatShardEffect.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - combatShardEffect.getWidth() / 2);
        combatShardEffect.setY(UIHelpers.calcHeightProportion(game, 50f, 50f) - combatShardEffect.getHeight() / 2);
        combatShardEffect.setVisible(false);
        stage.addActor(combatShardEffect);

        combatPowderEffect = new BaseActor();
        combatPowderEffect.setTexture(combatElementsAtlas.findRegion("powdereffect"), UIHelpers.calcHeightProportion(game, 33f, 25f), UIHelpers.calcHeightProportion(game, 33f, 25f));
        combatPowderEffect.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - combatPowderEffect.getWidth() / 2);
        combatPowderEffect.setY(UIHelpers.calcHeightProportion(game, 50f, 50f) - combatPowderEffect.getHeight() / 2);
        combatPowderEffect.setVisible(false);
        stage.addActor(combatPowderEffect);

        combatNetEffect = new BaseActor();
        combatNetEffect.setTexture(combatElementsAtlas.findRegion("neteffect"), UIHelpers.calcHeightProportion(game, 33f, 25f), UIHelpers.calcHeightProportion(game, 33f, 25f));
        // Offset by two thirds instead of half, so the net's centre sits a sixth of its size left
        // of and below the view centre. Example: size 300 puts the centre 50 left and 50 below.
        combatNetEffect.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - combatNetEffect.getWidth() * 2 / 3);
        combatNetEffect.setY(UIHelpers.calcHeightProportion(game, 50f, 50f) - combatNetEffect.getHeight() * 2 / 3);
        combatNetEffect.setVisible(false);
        stage.addActor(combatNetEffect);

        baseEventBar = new BaseActor();
        baseEventBar.setTexture(uiAtlas.findRegion("eventbar"), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f), UIHelpers.calcHeightProportion(game, 20, 20));
        baseEventBar.setX(UIHelpers.calcHeightProportion(game, 4.35f, 4.35f));
        baseEventBar.setY(UIHelpers.calcHeightProportion(game, 40, 40));
        stage.addActor(baseEventBar);

        surgeEventBar = new BaseActor();
        // Built on a copy of the atlas region, so changes to this bar's region leave the region
        // used by baseEventBar untouched.
        surgeEventBar.setTexture(new TextureRegion(uiAtlas.findRegion("eventbarfill")), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f), UIHelpers.calcHeightProportion(game, 20, 20));
        surgeEventBar.setColor(0.976f, 0.564f, 0f, 1f);
        surgeEventBar.setX(UIHelpers.calcHeightProportion(game, 4.35f, 4.35f));
        surgeEventBar.setY(UIHelpers.calcHeightProportion(game, 40, 40));
        // Keeps the starting regionY so later changes to the fill can be measured from it or reset
        // to it.
        surgeRegionYinit = surgeEventBar.regionY;
        stage.addActor(surgeEventBar);


        pressureBar = new BaseActor();
        pressureBar.setTexture(uiAtlas.findRegion("pressure"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
        pressureBar.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 11f, 11f));
        pressureBar.setY(game.viewHeight / 2 - UIHelpers.calcHeightProportion(game, 5f, 5f));
        stage.addActor(pressureBar);

        RepeatAction beat = new RepeatAction();
        // Pulses to 105% over one second and back over one second, endlessly: a two-second cycle.
        beat.setAction(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 1f), Actions.scaleTo(1f, 1f, 1f)));
        beat.setCount(RepeatAction.FOREVER);
        pressureBar.addAction(beat);

        assaultClientBar = new ArrayList<BaseActor>();
        for (int i = 0; i < 5; i++) {
            BaseActor assaultIndex = new BaseActor();
            assaultIndex.setTexture(combatButtonsAtlas.findRegion("assaultindex"), UIHelpers.calcHeightProportion(game, 2.5f, 2.5f), UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
            assaultIndex.setColor(new Color(0.7f, 0f, 0f, 1f));
            // Both rows run leftward from the right edge in steps of 2.5%, one indicator width, so
            // neighbours touch.
            assaultIndex.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 3.5f, 3.5f) - UIHelpers.calcHeightProportion(game, 2.5f, 2.5f) * i);
            assaultIndex.setY(game.viewHeight / 2 + UIHelpers.calcHeightProportion(game, 10f, 10f));
            // The client row sits 10% above the view's middle and is turned half a turn. The host
            // row sits 10% below the middle and stays upright.
            assaultIndex.rotateBy(180);
            assaultIndex.setOrigin(assaultIndex.getWidth() / 2, assaultIndex.getHeight() / 2);
            assaultIndex.setVisible(false);
            assaultClientBar.add(assaultIndex);
            stage.addActor(assaultIndex);
        }

        assaultHostBar = new ArrayList<BaseActor>();
        for (int i = 0; i < 5; i++) {
            BaseActor assaultIndex = new BaseActor();
            assaultIndex.setTexture(combatButtonsAtlas.findRegion("assaultindex"), UIHelpers.calcHeightProportion(game, 2.5f, 2.5f), UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
            assaultIndex.setColor(new Color(0f, 0.3f, 0.7f, 1f));
            assaultIndex.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 3.5f, 3.5f) - UIHelpers.calcHeightProportion(game, 2.5f, 2.5f) * i);
            assaultIndex.setY(game.viewHeight / 2 - UIHelpers.calcHeightProportion(game, 10f, 10f) - UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
            assaultIndex.setVisible(false);
            assaultHostBar.add(assaultIndex);
            stage.addActor(assaultIndex);
        }

        upMiddleAttack = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttonattack", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        upMiddleAttack.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(upMiddleAttack, "attack", "middle");
                return true;
            }
        });
        // Button layout: attack and parry share each upper spot, with the top one at (50%, 80%)
        // and the side ones at 25% and 75% of the width, 60% of the height. Dodges sit at 25% and
        // 75%, 40% of the height. Which of each pair is visible decides what the catch-all zones
        // trigger.
        upMiddleAttack.setX(UIHelpers.calcWidthProportion(game, 50, 50) - upMiddleAttack.getWidth() / 2);
        upMiddleAttack.setY(UIHelpers.calcHeightProportion(game, 80, 80) - upMiddleAttack.getHeight() / 2);
        stage.addActor(upMiddleAttack);
        upMiddleAttackb = new BaseActor();
        // The border is 2 units larger than the button and shifted by -1, so it frames it by one
        // unit on each side. Example: a 40.7-wide button gives 40 + 2 = 42, because intValue
        // truncates.
        upMiddleAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(upMiddleAttack.getWidth()).intValue() + 2, Float.valueOf(upMiddleAttack.getHeight()).intValue() + 2);
        upMiddleAttackb.setX(upMiddleAttack.getX() - 1);
        upMiddleAttackb.setY(upMiddleAttack.getY() - 1);
        upMiddleAttackb.setVisible(false);
        // Not touchable, so a touch on the border passes down to the button below it.
        upMiddleAttackb.setTouchable(Touchable.disabled);
        stage.addActor(upMiddleAttackb);
        upMiddleParry = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttonparry", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        // Each border below is rotated by the same angle as its button so the two stay aligned.
        upMiddleParry.rotateBy(270);
        upMiddleParry.setOrigin(upMiddleParry.getWidth() / 2, upMiddleParry.getHeight() / 2);
        upMiddleParry.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(upMiddleParry, "parry", "middle");
                return true;
            }
        });
        upMiddleParry.setX(UIHelpers.calcWidthProportion(game, 50, 50) - upMiddleParry.getWidth() / 2);
        upMiddleParry.setY(UIHelpers.calcHeightProportion(game, 80, 80) - upMiddleParry.getHeight() / 2);
        stage.addActor(upMiddleParry);
        upMiddleParryb = new BaseActor();
        upMiddleParryb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(upMiddleParry.getWidth()).intValue() + 2, Float.valueOf(upMiddleParry.getHeight()).intValue() + 2);
        upMiddleParryb.rotateBy(270);
        upMiddleParryb.setOrigin(upMiddleParryb.getWidth() / 2, upMiddleParryb.getHeight() / 2);
        upMiddleParryb.setX(upMiddleParry.getX() - 1);
        upMiddleParryb.setY(upMiddleParry.getY() - 1);
        upMiddleParryb.setVisible(false);
        upMiddleParryb.setTouchable(Touchable.disabled);
        // A parryTime below 1 in the scenario tints this border red. The scenario lookup runs only
        // when a scenario is set, because && stops at an empty name.
        if (!scenario.equalsIgnoreCase("") && ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("parryTime") < 1) {
            upMiddleParryb.setColor(Color.valueOf("FF0000FF"));
        }
        stage.addActor(upMiddleParryb);

        centerLeftAttack = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttonattack", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        centerLeftAttack.rotateBy(+45);
        centerLeftAttack.setOrigin(centerLeftAttack.getWidth() / 2, centerLeftAttack.getHeight() / 2);
        centerLeftAttack.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(centerLeftAttack, "attack", "left");
                return true;
            }
        });
        centerLeftAttack.setX(UIHelpers.calcWidthProportion(game, 25, 25) - centerLeftAttack.getWidth() / 2);
        centerLeftAttack.setY(UIHelpers.calcHeightProportion(game, 60, 60) - centerLeftAttack.getHeight() / 2);
        stage.addActor(centerLeftAttack);
        centerLeftAttackb = new BaseActor();
        centerLeftAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(centerLeftAttack.getWidth()).intValue() + 2, Float.valueOf(centerLeftAttack.getHeight()).intValue() + 2);
        centerLeftAttackb.rotateBy(+45);
        centerLeftAttackb.setOrigin(centerLeftAttackb.getWidth() / 2, centerLeftAttackb.getHeight() / 2);
        centerLeftAttackb.setX(centerLeftAttack.getX() - 1);
        centerLeftAttackb.setY(centerLeftAttack.getY() - 1);
        centerLeftAttackb.setVisible(false);
        centerLeftAttackb.setTouchable(Touchable.disabled);
        stage.addActor(centerLeftAttackb);
        centerLeftParry = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttonparry", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        centerLeftParry.rotateBy(+315);
        centerLeftParry.setOrigin(centerLeftParry.getWidth() / 2, centerLeftParry.getHeight() / 2);
        centerLeftParry.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(centerLeftParry, "parry", "left");
                return true;
            }
        });
        centerLeftParry.setX(UIHelpers.calcWidthProportion(game, 25, 25) - centerLeftParry.getWidth() / 2);
        centerLeftParry.setY(UIHelpers.calcHeightProportion(game, 60, 60) - centerLeftParry.getHeight() / 2);
        stage.addActor(centerLeftParry);
        centerLeftParryb = new BaseActor();
        centerLeftParryb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(centerLeftParry.getWidth()).intValue() + 2, Float.valueOf(centerLeftParry.getHeight()).intValue() + 2);
        centerLeftParryb.rotateBy(+315);
        centerLeftParryb.setOrigin(centerLeftParryb.getWidth() / 2, centerLeftParryb.getHeight() / 2);
        centerLeftParryb.setX(centerLeftParry.getX() - 1);
        centerLeftParryb.setY(centerLeftParry.getY() - 1);
        centerLeftParryb.setVisible(false);
        centerLeftParryb.setTouchable(Touchable.disabled);
        if (!scenario.equalsIgnoreCase("") && ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("parryTime") < 1) {
            centerLeftParryb.setColor(Color.valueOf("FF0000FF"));
        }
        stage.addActor(centerLeftParryb);
        centerRightAttack = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttonattack", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        centerRightAttack.rotateBy(+315);
        centerRightAttack.setOrigin(centerRightAttack.getWidth() / 2, centerRightAttack.getHeight() / 2);
        centerRightAttack.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(centerRightAttack, "attack", "right");
                return true;
            }
        });
        centerRightAttack.setX(UIHelpers.calcWidthProportion(game, 75, 75) - centerRightAttack.getWidth() / 2);
        centerRightAttack.setY(UIHelpers.calcHeightProportion(game, 60, 60) - centerRightAttack.getHeight() / 2);
        stage.addActor(centerRightAttack);
        centerRightAttackb = new BaseActor();
        centerRightAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(centerRightAttack.getWidth()).intValue() + 2, Float.valueOf(centerRightAttack.getHeight()).intValue() + 2);
        centerRightAttackb.rotateBy(+315);
        centerRightAttackb.setOrigin(centerRightAttackb.getWidth() / 2, centerRightAttackb.getHeight() / 2);
        centerRightAttackb.setX(centerRightAttack.getX() - 1);
        centerRightAttackb.setY(centerRightAttack.getY() - 1);
        centerRightAttackb.setVisible(false);
        centerRightAttackb.setTouchable(Touchable.disabled);
        stage.addActor(centerRightAttackb);
        centerRightParry = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttonparry", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        centerRightParry.rotateBy(+225);
        centerRightParry.setOrigin(centerRightParry.getWidth() / 2, centerRightParry.getHeight() / 2);
        centerRightParry.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(centerRightParry, "parry", "right");
                return true;
            }
        });
        centerRightParry.setX(UIHelpers.calcWidthProportion(game, 75, 75) - centerRightParry.getWidth() / 2);
        centerRightParry.setY(UIHelpers.calcHeightProportion(game, 60, 60) - centerRightParry.getHeight() / 2);
        stage.addActor(centerRightParry);
        centerRightParryb = new BaseActor();
        centerRightParryb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(centerRightParry.getWidth()).intValue() + 2, Float.valueOf(centerRightParry.getHeight()).intValue() + 2);
        centerRightParryb.rotateBy(+225);
        centerRightParryb.setOrigin(centerRightParryb.getWidth() / 2, centerRightParryb.getHeight() / 2);
        centerRightParryb.setX(centerRightParry.getX() - 1);
        centerRightParryb.setY(centerRightParry.getY() - 1);
        centerRightParryb.setVisible(false);
        centerRightParryb.setTouchable(Touchable.disabled);
        
        if (!scenario.equalsIgnoreCase("") && ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("parryTime") < 1) {
            centerRightParryb.setColor(Color.valueOf("FF0000FF"));
        }
        stage.addActor(centerRightParryb);

        downLeft = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttondodge", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        downLeft.rotateBy(+180);
        downLeft.setOrigin(downLeft.getWidth() / 2, downLeft.getHeight() / 2);
        downLeft.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(centerRightParry, "dodge", "left");
                return true;
            }
        });
        downLeft.setX(UIHelpers.calcWidthProportion(game, 25, 25) - downLeft.getWidth() / 2);
        downLeft.setY(UIHelpers.calcHeightProportion(game, 40, 40) - downLeft.getHeight() / 2);
        stage.addActor(downLeft);
        downLeftb = new BaseActor();
        downLeftb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(downLeft.getWidth()).intValue() + 2, Float.valueOf(downLeft.getHeight()).intValue() + 2);
        downLeftb.rotateBy(+180);
        downLeftb.setOrigin(downLeftb.getWidth() / 2, downLeftb.getHeight() / 2);
        downLeftb.setX(downLeft.getX() - 1);
        downLeftb.setY(downLeft.getY() - 1);
        downLeftb.setVisible(false);
        downLeftb.setTouchable(Touchable.disabled);
        if (!scenario.equalsIgnoreCase("") && ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("dodgeTime") < 1) {
            downLeftb.setColor(Color.valueOf("FF0000FF"));
        }
        stage.addActor(downLeftb);
        downRight = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttondodge", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        downRight.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(centerRightParry, "dodge", "right");
                return true;
            }
        });
        downRight.setX(UIHelpers.calcWidthProportion(game, 75, 75) - downRight.getWidth() / 2);
        downRight.setY(UIHelpers.calcHeightProportion(game, 40, 40) - downRight.getHeight() / 2);
        stage.addActor(downRight);
        downRightb = new BaseActor();
        downRightb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(downRight.getWidth()).intValue() + 2, Float.valueOf(downRight.getHeight()).intValue() + 2);
        downRightb.setX(downRight.getX() - 1);
        downRightb.setY(downRight.getY() - 1);
        downRightb.setVisible(false);
        downRightb.setTouchable(Touchable.disabled);
        if (!scenario.equalsIgnoreCase("") && ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("dodgeTime") < 1) {
            downRightb.setColor(Color.valueOf("FF0000FF"));
        }
        stage.addActor(downRightb);
        // Full-view touch layer with a zero-alpha texture: invisible, yet still a sized, touchable
        // actor. It is added after the combat buttons, so it lies above them in the stage order.
        // Only the actors added after it stay above it: surge, useItem, the end and reward
        // widgets, the menu button and the FPS label.
        BaseActor touchScreen = new BaseActor();
        touchScreen.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), game.viewWidth , game.viewHeight);
        touchScreen.setColor(0f, 0f, 0f, 0f);
        touchScreen.setPosition(0, 0);
        // Enlarged rectangular hit areas, three times each button's size and centred on it.
        // Example: a 40-wide button at x=100 accepts x from 60 to 180. The zones are tried in a
        // fixed order: up, left, right, down-left, down-right. Only the first matching zone fires,
        // so where zones overlap the earlier one wins. The bounds come from getX, getY, getWidth
        // and getHeight, which ignore the buttons' rotation.
        touchScreen.addListener(new InputListener() {
            // Enlarged hit areas around each button
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Up Middle Zone
                if (x >= upMiddleAttack.getX() - upMiddleAttack.getWidth() && x <= upMiddleAttack.getX() + upMiddleAttack.getWidth() * 2 && y >= upMiddleAttack.getY() - upMiddleAttack.getHeight() && y <= upMiddleAttack.getY() + upMiddleAttack.getHeight() * 2) {
                    // Attack takes priority. The parry that shares the same spot is used only when
                    // the attack button is hidden.
                    if (upMiddleAttack.isVisible()) {
                        checkCombatIntput(upMiddleAttack, "attack", "middle");
                    } else if (upMiddleParry.isVisible()) {
                        checkCombatIntput(upMiddleParry, "parry", "middle");
                    }
                }
                // Vertical Center Zone
                else if (x >= centerLeftAttack.getX() - centerLeftAttack.getWidth() && x <= centerLeftAttack.getX() + centerLeftAttack.getWidth() * 2 && y >= centerLeftAttack.getY() - centerLeftAttack.getHeight() && y <= centerLeftAttack.getY() + centerLeftAttack.getHeight() * 2) {
                    if (centerLeftAttack.isVisible()) {
                        checkCombatIntput(centerLeftAttack, "attack", "left");
                    } else if (centerLeftParry.isVisible()) {
                        checkCombatIntput(centerLeftParry, "parry", "left");
                    }
                } else if (x >= centerRightAttack.getX() - centerRightAttack.getWidth() && x <= centerRightAttack.getX() + centerRightAttack.getWidth() * 2 && y >= centerRightAttack.getY() - centerRightAttack.getHeight() && y <= centerRightAttack.getY() + centerRightAttack.getHeight() * 2) {
                    if (centerRightAttack.isVisible()) {
                        checkCombatIntput(centerRightAttack, "attack", "right");
                    } else if (centerRightParry.isVisible()) {
                        checkCombatIntput(centerRightParry, "parry", "right");
                    }
                }
                // Vertical Down Zone
                else if (x >= downLeft.getX() - downLeft.getWidth() && x <= downLeft.getX() + downLeft.getWidth() * 2 && y >= downLeft.getY() - downLeft.getHeight() && y <= downLeft.getY() + downLeft.getHeight() * 2) {
                    if (downLeft.isVisible()) {
                        checkCombatIntput(downLeft, "dodge", "left");
                    }
                } else if (x >= downRight.getX() - downRight.getWidth() && x <= downRight.getX() + downRight.getWidth() * 2 && y >= downRight.getY() - downRight.getHeight() && y <= downRight.getY() + downRight.getHeight() * 2) {
                    if (downRight.isVisible()) {
                        checkCombatIntput(downRight, "dodge", "right");
                    }
                }
                return true;
            }
        });
        stage.addActor(touchScreen);

        // Hidden until shown elsewhere; the capture listener fires only on a direct touch.
        surge = new BaseActor();
        surge.setTexture(combatButtonsAtlas.findRegion("buttonsurge"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
        surge.setX(UIHelpers.calcWidthProportion(game, 1, 1));
        surge.setY(UIHelpers.calcHeightProportion(game, 29, 29));
        surge.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(surge, "surge", "right");
                return true;
            }
        });
        surge.setVisible(false);
        stage.addActor(surge);

        TextureAtlas servicesAtlas = game.manager.get(game.getOverridenAsset("data/equipment/services.atlas"), TextureAtlas.class);

        // The item button exists only if the host has shard, powder or net; otherwise useItem
        // stays null. The icon starts as shard and is overwritten, so powder beats net and net
        // beats shard when several are present.
        if (hostFighter.services.contains("shard") || hostFighter.services.contains("powder") || hostFighter.services.contains("net")) {
            useItem = new BaseActor();
            useItem.setTexture(servicesAtlas.findRegion("sershard"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
            if (hostFighter.services.contains("powder")) {
                useItem.setTexture(servicesAtlas.findRegion("serpowder"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
            } else if (hostFighter.services.contains("net")) {
                useItem.setTexture(servicesAtlas.findRegion("sernet"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
            }
            useItem.setX(UIHelpers.calcWidthProportion(game, 50, 50) - useItem.getWidth() / 2);
            useItem.setY(UIHelpers.calcHeightProportion(game, 20, 20) - useItem.getHeight() / 2);
            useItem.addCaptureListener(new InputListener() {
                public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                    checkCombatIntput(useItem, "useItem", "right");
                    return true;
                }
            });
            useItem.setVisible(false);
            stage.addActor(useItem);
        }

        endSplash = new BaseActor();
        endSplash.setTexture(uiAtlas.findRegion("splash"), UIHelpers.calcHeightProportion(game, 53, 53), UIHelpers.calcHeightProportion(game, 32, 32));
        endSplash.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - endSplash.getWidth() / 2);
        endSplash.setY(UIHelpers.calcHeightProportion(game, 50f, 50f) - endSplash.getHeight() / 2);
        endSplash.setVisible(false);
        stage.addActor(endSplash);

        // Victory text by default; the color is a fixed yellow.
        endLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "game.combat.victory") + "!", game.uiSkin, "combat");
        endLabel.setAlignment(Align.center);
        endLabel.setFontScale(game.viewHeight / (game.heightBASE / 2));
        endLabel.setColor(new Color(0.9f, 0.9f, 0f, 1f));
        endLabel.setWidth(UIHelpers.calcWidthProportion(game, (float) 65.0, (float) 75.0));
        endLabel.setHeight(UIHelpers.calcHeightProportion(game, (float) 10.0, (float) 10.0));
        // Uses combatLabel's width, which is the same 65/75 proportion, so endLabel is centred as
        // well.
        endLabel.setX(UIHelpers.calcWidthProportion(game, (float) 50.0, (float) 50.0) - combatLabel.getWidth() / 2);
        endLabel.setY(UIHelpers.calcHeightProportion(game, (float) 48.75, (float) 48.75));
        endLabel.setVisible(false);
        stage.addActor(endLabel);

        replayButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "game.combat.anotherround") + "?", game.uiSkin, "base");
        // A client-mode player gets no working replay button. It is disabled, hidden and given no
        // listener.
        if (game.gameMode.equalsIgnoreCase("client")) {
            replayButton.setDisabled(true);
            replayButton.setVisible(false);
        } else {
            // touchDown must return true, or scene2d never delivers the matching touchUp where the
            // action runs. The same holds for the reward and menu buttons.
            replayButton.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Acts only while elapsedTime is 0, so a second tap during the fade does
                    // nothing. The time stamp is the moment the 2-second fade ends, in
                    // milliseconds. Example: combatTime 45000 gives 47000.
                    if (elapsedTime == 0) {
                        doFade("out", 2);
                        elapsedTime = combatTime + (2 * 1000);
                    }
                }
            });
        }
        // Hidden in every mode at first, including the listener branch.
        replayButton.setVisible(false);
        replayButton.getLabel().setFontScale(game.viewHeight / (game.heightBASE * 3 / 4));
        replayButton.getLabelCell().padLeft(game.viewHeight / (game.heightBASE / 10)).padRight(game.viewHeight / (game.heightBASE / 10));
        // MathUtils.clamp(value, min, max) keeps the width between the label's preferred width and
        // the view height. Example: an 8% value of 64 with a prefWidth of 300 gives 300, so the
        // text is never cut.
        replayButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f), replayButton.getPrefWidth(), game.viewHeight));
        replayButton.setHeight(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
        replayButton.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - replayButton.getWidth() / 2);
        replayButton.setY(UIHelpers.calcHeightProportion(game, 46.25f, 46.25f) - replayButton.getHeight() / 2);

        stage.addActor(replayButton);

        rewardBackground = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
        rewardBackground.setVisible(false);
        rewardBackground.setWidth(UIHelpers.calcHeightProportion(game, 60f, 50f));
        rewardBackground.setHeight(UIHelpers.calcHeightProportion(game, 50f, 40f));
        rewardBackground.setPosition(UIHelpers.calcWidthProportion(game, 50f, 50f) - rewardBackground.getWidth() / 2, UIHelpers.calcHeightProportion(game, 50f, 50f) - rewardBackground.getHeight() / 2);

        stage.addActor(rewardBackground);

        rewardLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "common.reward") + ":\n\n", game.uiSkin, "default");
        rewardLabel.setColor(game.uiSkin.get("silver", Color.class));
        rewardLabel.setWrap(true);
        rewardLabel.setAlignment(Align.center);
        rewardLabel.setVisible(false);
        rewardLabel.setFontScale(game.viewHeight / (game.heightBASE * 3 / 4));
        rewardLabel.setWidth(rewardBackground.getWidth() * 80 / 100);
        rewardLabel.layout();
        rewardLabel.setX(rewardBackground.getX() + rewardBackground.getWidth() / 2 - rewardLabel.getWidth() / 2);
        // Puts the label's top at 90% of the board's height.
        rewardLabel.setY(rewardBackground.getY() + (rewardBackground.getHeight() * 90 / 100) - rewardLabel.getHeight());
        stage.addActor(rewardLabel);

        rewardButton = new Button(game.uiSkin, "ok");
        rewardButton.addListener(new InputListener() {

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            // Closing hides only the board, label and button; nothing else is reset.
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                rewardBackground.setVisible(false);
                rewardLabel.setVisible(false);
                rewardButton.setVisible(false);
            }
        });
        rewardButton.setVisible(false);
        rewardButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
        rewardButton.setHeight(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
        rewardButton.setX(rewardBackground.getX() + rewardBackground.getWidth() / 2 - rewardButton.getWidth() / 2);
        // The OK button sits 4% of the board's height above its bottom edge.
        rewardButton.setY(rewardBackground.getY() + rewardBackground.getHeight() * 4 / 100);
        stage.addActor(rewardButton);
        // Each create() builds new shader programs. They are GL resources and need dispose() when
        // the screen is released.
        greyscaleShader = new ShaderProgram(Gdx.files.internal(game.getOverridenAsset("data/shaders/v_greyscale.glsl")), Gdx.files.internal(game.getOverridenAsset("data/shaders/f_greyscale.glsl")));
        borderShader = new ShaderProgram(Gdx.files.internal(game.getOverridenAsset("data/shaders/v_border.glsl")), Gdx.files.internal(game.getOverridenAsset("data/shaders/f_border.glsl")));

        /*
         * Starter fade
         */
        addFadeOverlay(0f);
        doFade("in", 0.1f);

        // The on-screen menu button exists only when the input is not the keyboard.
        if (!CombatEngine.selectedInput.equalsIgnoreCase("keyboard")) {
            Button menuButton = new Button(game.uiSkin, "menu");
            menuButton.setWidth(UIHelpers.calcHeightProportion(game, 8, 8));
            menuButton.setHeight(menuButton.getWidth());
            menuButton.setX(10);
            menuButton.setY(game.viewHeight - menuButton.getWidth() - 10);
            menuButton.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // In single player the combat is paused and the crowd loop is stopped before
                    // the game menu is opened. The menu is given game.combatScreen to return to.
                    if (!game.isMultiplayerGame()) {
                        paused = true;
                        // Sound.stop() without an id stops every playing instance of this crowd
                        // sound, not only the one in crowdSound.
                        game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class).stop();

                        game.gameMenuScreen = new GameMenuScreen(game, game.combatScreen);
                        game.setScreen(game.gameMenuScreen);
                    } else {
                        // In a multiplayer game a message is sent and the connection is closed,
                        // then networkPort is set to null so nothing later sends through a closed
                        // port. The guard skips all of this when no port is open.
                        if (game.networkPort != null) {
                            game.networkPort.sendData("0_d_h");
                            game.networkPort.terminate();
                            game.networkPort = null;
                        }
                        game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class).stop();

                        game.mainMenuScreen = new MainMenuScreen(game);
                        game.setScreen(game.mainMenuScreen);
                        // The screen is switched first and disposed afterwards, so the game no
                        // longer points at this screen once its resources are freed.
                        dispose();
                    }
                }
            });
            menuButton.setVisible(true);
            stage.addActor(menuButton);
        }
        
        fpsCounter = new Label("", game.uiSkin, "default");
        fpsCounter.setFontScale(game.viewHeight / (game.heightBASE));
        fpsCounter.setPosition(UIHelpers.calcWidthProportion(game, .5f, .5f), UIHelpers.calcHeightProportion(game, 99f, 99f));
        stage.addActor(fpsCounter);
        // Filled once here, with the color markup prefix.
        fpsCounter.setText("[#BFBFBF]FPS: " + Gdx.graphics.getFramesPerSecond());
        if (!CombatEngine.selectedInput.equalsIgnoreCase("keyboard")) {
            // Moved to the right of the menu button, which is 8% wide plus a 10-unit margin.
            fpsCounter.setX(10 + UIHelpers.calcHeightProportion(game, 8.5f, 8.5f));
            fpsCounter.setY(game.viewHeight - (game.viewWidth / 40) - 10 - fpsCounter.getHeight() / 2);
        }
        // Visible only in debug mode.
        if (Logger.debugLevel == false) {
            fpsCounter.setVisible(false);
        }

        tutorialPause = false;
        // Any story fighter whose name contains "tutorial" starts the tutorial.
        if (game.gameMode.equalsIgnoreCase("story") && clientFighter.name.contains("tutorial")) {
            initTutorial();
        } else {
            // Outside tutorials an invisible overlay is still created, so overlayTutorial is set
            // either way.
            overlayTutorial = new BaseActor();
            overlayTutorial.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class), game.viewWidth, game.viewHeight);
            overlayTutorial.setColor(0f, 0f, 0f, 0f);
            overlayTutorial.setPosition(0, 0);
            overlayTutorial.setVisible(false);
            stage.addActor(overlayTutorial);

            tutorialElapsedTime = 0;
        }

        // Starts at -1000 instead of 0, unlike the other timers.
        talkTime = -1000;

        // Label, combat and status timers restart from zero on every create().
        labelTime = 0;
        combatTime = 0;
        lastStatusTime = 0;
    }

}
