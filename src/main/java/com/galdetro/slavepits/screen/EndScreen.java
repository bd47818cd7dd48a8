/*
 * Plays the end-of-game cutscene for the weapon it is given, then hands over to the credits
 * screen, or to the main menu on any key. create() builds every actor up front. Each actor starts
 * hidden and carries a scene2d action sequence whose delays count from the first stage.act call,
 * so the whole timeline is fixed at construction: a speech bubble, a burst of images between 1 and
 * 6.3 seconds, then two scenes that alternate with four-line captions from 8 to about 153 seconds.
 * render() advances those actions and, from the same delta, a timeElapsed counter that moves the
 * endStage string through its phases, switches music at 8 seconds and leaves for the credits after
 * 159. Every background path is recorded in backgroundImages so dispose() can release it.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.MoveToAction;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;

public class EndScreen extends BaseScreen {

    public String musicTrack;
    /**
     * Paths of the backgrounds handed to UIHelpers.portraitModeFixBackground in create(), in load
     * order. dispose() walks this list to release them, so a new background loaded that way must
     * also be added here or dispose() will not release it.
     */
    public ArrayList<String> backgroundImages;
    public String weapon;
    public String story;
    /**
     * Current cutscene phase, compared case-insensitively in render(). It only moves forward, from
     * shoutBoss to fieryEyes to attack to arena.
     */
    public String endStage;
    /**
     * Seconds since the first render, summed from the same delta passed to stage.act, so the phase
     * changes stay in step with the action delays set up in create().
     */
    public float timeElapsed;
    private ArrayList<FrameBuffer>          listFrameBuffer;
    /**
     * X position that portraitModeFixBackground gave backgroundDeadShout. It is kept so the
     * per-frame shake in render() offsets from a fixed base instead of drifting further each
     * frame.
     */
    public float backgroundDeadShoutX;
    /**
     * Kept as a field, unlike the other actors, because render() moves it every frame during the
     * attack phase.
     */
    public BaseActor backgroundDeadShout;

    /**
     * Takes the weapon name that selects the dead<Weapon>.png image. It must be non-null and at
     * least one character long, because create() upper-cases its first letter with substring(0, 1)
     * and would throw otherwise.
     */
    public EndScreen(SlavePitsGame g, String _weapon) {

        super(g);
        musicTrack = "";
        backgroundImages = new ArrayList<String>();
        weapon = "";
        story = "";
        endStage = "shoutBoss";
        timeElapsed = 0;
        listFrameBuffer = new ArrayList<FrameBuffer>();
        backgroundDeadShoutX = 0f;

        timeElapsed = 0;
        weapon = _weapon;
        // weapon has to be assigned before this call, since create() builds an image file name
        // from it.
        create();
    }

    /**
     * Starts the first music track and builds all cutscene actors at once. The order of the
     * addActor calls fixes drawing order, with later actors drawn on top, and the delays in each
     * sequence fix when each actor appears. Nothing here reads timeElapsed; the visual timeline
     * and the phase changes in render() agree only because both advance by the same delta.
     */
    @Override
    public void create() {

        // Move to the next music track
        if (game.track != null) {
            // The track left by the previous screen is stopped and then disposed before the field
            // is replaced, so only one Music instance is held at a time.
            game.track.stop();
            game.track.dispose();
        }
        // Not looped, because render() replaces this track at the 8 second mark.
        game.track = Gdx.audio.newMusic(Gdx.files.internal(game.getOverridenFilename("music/sl14e.ogg")));
        game.track.setLooping(false);
        game.track.setVolume(game.musicVolume);
        game.track.play();

        // Set up the UI
        TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);

        // The first three actors form a speech bubble: a pointer, a background and its text, all
        // on the same schedule. Each is shown at alpha 0, waits 0.1 s, fades in over 0.1 s, holds
        // 0.6 s and hides at 0.8 s, before the first image appears at 1 s.
        BaseActor talkDirection = new BaseActor();
        talkDirection.setTexture(uiAtlas.findRegion("talkdirection"), UIHelpers.calcHeightProportion(game, 12.5f,10.5f), UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
        talkDirection.setVisible(false);
        talkDirection.setX(UIHelpers.calcHeightProportion(game, 80f, 47f));
        talkDirection.setY(UIHelpers.calcHeightProportion(game, 75f, 70f));
        talkDirection.setVisible(false);
        stage.addActor(talkDirection);
        // Actions.alpha(0) runs before show(), so the actor is transparent at the moment it
        // becomes visible and fades in instead of popping up for one frame.
        Action action1= Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(0.1f), Actions.alpha(1, 0.1f),
                Actions.delay(0.6f),
                Actions.hide());
        talkDirection.addAction(action1);

        BaseActor talkBackground = new BaseActor();
        // The height given here is provisional; it is replaced with a height derived from the
        // laid-out sentence below.
        talkBackground.setTexture(uiAtlas.findRegion("talkbackground"), UIHelpers.calcHeightProportion(game, 25f, 21f), UIHelpers.calcHeightProportion(game, 5f,10f));
        talkBackground.setVisible(false);
        talkBackground.setX(UIHelpers.calcHeightProportion(game, 87f, 50f));
        // Provisional Y. It is set again once the height is known.
        talkBackground.setY(UIHelpers.calcHeightProportion(game, 80f, 75f) - talkBackground.getHeight());
        talkBackground.setVisible(false);
        stage.addActor(talkBackground);
        Action action2= Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(0.1f), Actions.alpha(1, 0.1f),
                Actions.delay(0.6f),
                Actions.hide());
        talkBackground.addAction(action2);

        // The text comes from the zone.lore.12 message. Wrapping within a fixed width lets a
        // longer message take more lines, and the background then grows to fit them.
        Label talkSentence = new Label("", game.uiSkin, "default");
        talkSentence.setAlignment(Align.topLeft);
        talkSentence.setColor(game.uiSkin.get("lightgrey", Color.class));
        talkSentence.setWrap(true);
        talkSentence.setVisible(false);
        // Scales the font by the ratio of the current view height to game.heightBASE, the same
        // factor every caption label uses.
        talkSentence.setFontScale(game.viewHeight / game.heightBASE);
        talkSentence.setWidth(UIHelpers.calcHeightProportion(game, 22f, 19f));
        talkSentence.setX(UIHelpers.calcHeightProportion(game, 89f, 51f));
        talkSentence.setText(PropertiesReader.getMessage(game.gameMessages, "zone.lore.12"));
        // layout() runs here so that getPrefHeight() reflects the wrapped text before the
        // background is sized from it.
        talkSentence.layout();
        // The background height is the text's preferred height plus a padding from
        // calcHeightProportion.
        talkBackground.setHeight(talkSentence.getPrefHeight() + UIHelpers.calcHeightProportion(game, 2f, 2f));
        // Recomputed because the bubble keeps its top edge fixed and places its bottom at top
        // minus height. With the old height, the resized background would no longer line up with
        // the sentence positioned next.
        talkBackground.setY(UIHelpers.calcHeightProportion(game, 80f, 75f) - talkBackground.getHeight());
        talkSentence.setY(UIHelpers.calcHeightProportion(game, 79f, 74f));
        stage.addActor(talkSentence);
        Action action3= Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(0.1f), Actions.alpha(1, 0.1f),
                Actions.delay(0.6f),
                Actions.hide());
        talkSentence.addAction(action3);

        // Each path is added to backgroundImages right before the same path is loaded, and
        // dispose() relies on that pairing.
        backgroundImages.add("data/backgrounds/fieryEyes.jpg");
        BaseActor backgroundEyes = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundEyes, game.getOverridenFilename("data/backgrounds/fieryEyes.jpg"),
                game.viewWidth, game.viewHeight, 0, 0);
        backgroundEyes.setVisible(false);
        stage.addActor(backgroundEyes);
        // Eyes: shown from 1 s, faded in over 0.3 s, held 1.2 s and hidden at 2.5 s (1 + 0.3 +
        // 1.2).
        Action action4 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(1),
                Actions.alpha(1, 0.3f),
                Actions.delay(1.2f),
                Actions.hide());
        backgroundEyes.addAction(action4);

        backgroundImages.add("data/backgrounds/fieryTeeth.png");
        BaseActor backgroundTeeth = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundTeeth, game.getOverridenFilename("data/backgrounds/fieryTeeth.png"),
                game.viewWidth, game.viewHeight, 0, 0);
        backgroundTeeth.setVisible(false);
        stage.addActor(backgroundTeeth);
        // Teeth: drawn over the eyes because it is added later. It appears at 1.7 s, reaches full
        // alpha at 2.0 s and also hides at 2.5 s (1.7 + 0.3 + 0.5), the moment the red flash and
        // the shout image take over.
        Action action5 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(1.7f),
                Actions.alpha(1, 0.3f),
                Actions.delay(0.5f),
                Actions.hide());
        backgroundTeeth.addAction(action5);

        // Full-screen tint layer. It is built from a white texture in the asset manager rather
        // than through portraitModeFixBackground, so its path is not in backgroundImages.
        BaseActor redBackground = new BaseActor();
        redBackground.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/white.png"), Texture.class), game.viewWidth, game.viewHeight);
        // Tinting the white texture with (1, 0.25, 0.25) gives a red layer; the color action later
        // turns it black.
        redBackground.setColor(1f, 0.25f, 0.25f, 1.0f);
        redBackground.setPosition(0, 0);
        redBackground.setVisible(false);
        stage.addActor(redBackground);
        // The red layer snaps to full alpha at 2.5 s with no fade and holds until 4.5 s. It then
        // shifts to black over 1 s (to 5.5 s) and fades out over 0.3 s (to 5.8 s). Actions.color
        // also targets alpha 1, so the layer stays opaque while its color changes.
        Action action60 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(2.5f),
                Actions.alpha(1),
                Actions.delay(2),
                Actions.color(new Color(0, 0, 0, 1), 1),
                Actions.alpha(0, 0.3f));
        redBackground.addAction(action60);

        backgroundImages.add("data/backgrounds/deadShout.png");
        backgroundDeadShout = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundDeadShout, game.getOverridenFilename("data/backgrounds/deadShout.png"),
                game.viewWidth, game.viewHeight, 0, 0);
        // Read after portraitModeFixBackground has placed the actor, so the shake base includes
        // whatever position that call applied.
        backgroundDeadShoutX = backgroundDeadShout.getX();
        backgroundDeadShout.setVisible(false);
        stage.addActor(backgroundDeadShout);
        // Shout: fades in from 2.5 to 2.8 s, holds to 4.8 s, darkens to black by 5.8 s and is gone
        // by 6.1 s. render() shakes it only during the attack phase, which runs from 2.5 s to 8 s.
        Action action6 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(2.5f),
                Actions.alpha(1, 0.3f),
                Actions.delay(2),
                Actions.color(new Color(0, 0, 0, 1), 1),
                Actions.alpha(0, 0.3f));
        backgroundDeadShout.addAction(action6);

        backgroundImages.add("data/backgrounds/deadTarget.png");
        BaseActor backgroundDeadTarget = new BaseActor();
        // Placed one tenth of the view width to the left and one twentieth of the view height
        // down, so the jump below can move it right and up by those same amounts.
        UIHelpers.portraitModeFixBackground(game, backgroundDeadTarget, game.getOverridenFilename("data/backgrounds/deadTarget.png"),
                game.viewWidth, game.viewHeight, -game.viewWidth / 10, -game.viewHeight / 20);
        backgroundDeadTarget.setVisible(false);
        stage.addActor(backgroundDeadTarget);
        // The MoveToAction is built directly so it can take a circleOut interpolation. Its target
        // is computed now from the starting position, so the actor ends viewWidth/10 right and
        // viewHeight/20 up from where it started, for example 128 px right and 36 px up on a
        // 1280×720 view.
        MoveToAction jumpAction1 = Actions.action(MoveToAction.class);
        jumpAction1.setPosition(backgroundDeadTarget.getX() + (game.viewWidth / 10), backgroundDeadTarget.getY() + (game.viewHeight / 20));
        jumpAction1.setDuration(0.5f);
        jumpAction1.setInterpolation(Interpolation.circleOut);
        // The fade (0.3 s) and the jump (0.5 s) run in parallel, so this step ends at 3.0 s. The
        // image then holds to 5.0 s, darkens to black by 6.0 s and fades out by 6.3 s.
        Action action7 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(2.5f),
                Actions.parallel(Actions.alpha(1, 0.3f), jumpAction1),
                Actions.delay(2),
                Actions.color(new Color(0, 0, 0, 1), 1),
                Actions.alpha(0, 0.3f));
        backgroundDeadTarget.addAction(action7);

        backgroundImages.add("data/backgrounds/deadAttack.png");
        BaseActor backgroundDeadAttack = new BaseActor();
        // Starts a fifth of the view width to the left, twice the offset of the target image, so
        // its jump covers a longer distance in the same 0.5 s.
        UIHelpers.portraitModeFixBackground(game, backgroundDeadAttack, game.getOverridenFilename("data/backgrounds/deadAttack.png"),
                game.viewWidth, game.viewHeight, -game.viewWidth / 5, -game.viewHeight / 20);
        backgroundDeadAttack.setVisible(false);
        stage.addActor(backgroundDeadAttack);
        MoveToAction jumpAction2 = Actions.action(MoveToAction.class);
        jumpAction2.setPosition(backgroundDeadAttack.getX() + (game.viewWidth / 5), backgroundDeadTarget.getY() + (game.viewHeight / 20));
        jumpAction2.setDuration(0.5f);
        jumpAction2.setInterpolation(Interpolation.circleOut);
        // Same entrance as the target image, but it holds 3 s after the parallel step ends (to 6.0
        // s) and then fades out by 6.3 s with no darkening step.
        Action action8 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(2.5f),
                Actions.parallel(Actions.alpha(1, 0.3f), jumpAction2),
                Actions.delay(3),
                Actions.alpha(0, 0.3f));
        backgroundDeadAttack.addAction(action8);

        // The file name is "dead" followed by the weapon with its first letter upper-cased; for
        // example, weapon sword gives data/backgrounds/deadSword.png. The same expression is used
        // again when loading, so the recorded path and the loaded path match.
        backgroundImages.add("data/backgrounds/dead" + weapon.substring(0, 1).toUpperCase() + weapon.substring(1) + ".png");
        BaseActor backgroundDeadWeapon = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundDeadWeapon, game.getOverridenFilename("data/backgrounds/dead" + weapon.substring(0, 1).toUpperCase() + weapon.substring(1) + ".png"),
                game.viewWidth, game.viewHeight, -game.viewWidth / 5, -game.viewHeight / 20);
        backgroundDeadWeapon.setVisible(false);
        // Added after the attack image with the same schedule, so the weapon image is drawn on top
        // of it for the whole 2.5 to 6.3 s window.
        stage.addActor(backgroundDeadWeapon);
        MoveToAction jumpAction3 = Actions.action(MoveToAction.class);
        // As with the attack image, only the x offset is undone here, moving the image a fifth of
        // the view width to the right while it fades in.
        jumpAction3.setPosition(backgroundDeadWeapon.getX() + (game.viewWidth / 5), backgroundDeadTarget.getY() + (game.viewHeight / 20));
        jumpAction3.setDuration(0.5f);
        jumpAction3.setInterpolation(Interpolation.circleOut);
        Action action9 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(2.5f),
                Actions.parallel(Actions.alpha(1, 0.3f), jumpAction3),
                Actions.delay(3),
                Actions.alpha(0, 0.3f));
        backgroundDeadWeapon.addAction(action9);

        backgroundImages.add("data/backgrounds/backgroundLore9.jpg");
        BaseActor backgroundLore9 = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundLore9, game.getOverridenFilename("data/backgrounds/backgroundLore9.jpg"), game.viewWidth, game.viewHeight, 0, 0);
        backgroundLore9.setVisible(false);
        stage.addActor(backgroundLore9);
        // Scene A: fades in from 8 to 9 s, holds to 59 s and fades out by 59.5 s. It returns from
        // 85.5 to 86 s, holds to 123.5 s and is gone at 124 s. Scene B, the Lore10 images, fills
        // the gap between 60 and 85 s and follows from 124 s.
        Action action10 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(8),
                Actions.alpha(1, 1),
                Actions.delay(50),
                Actions.alpha(0, 0.5f),
                Actions.delay(26f),
                Actions.alpha(1, 0.5f),
                Actions.delay(37.5f),
                Actions.alpha(0, 0.5f));
        backgroundLore9.addAction(action10);

        // The blood layer is built only when the violence filter is off, and only then is its path
        // added to backgroundImages, so dispose() releases it only when it was loaded.
        if (!game.violenceFilter) {
            backgroundImages.add("data/backgrounds/backgroundLore9blood.png");
            BaseActor backgroundLore9blood = new BaseActor();
            // Starts at a third of the view size, a sixth of the view height above the bottom, at
            // an x taken from calcWidthProportion.
            UIHelpers.portraitModeFixBackground(game, backgroundLore9blood, game.getOverridenFilename("data/backgrounds/backgroundLore9blood.png"),
                    game.viewWidth / 3, game.viewHeight / 3, UIHelpers.calcWidthProportion(game, 21, -21), game.viewHeight / 6);
            backgroundLore9blood.setVisible(false);
            stage.addActor(backgroundLore9blood);
            // After fading in from 8 to 9 s, it grows for 50 s to 1440 wide and the full view
            // height while moving to the origin. In portrait mode the x target is -(1440 -
            // viewWidth) / 2, which centres the 1440-wide image; for example, a 720-wide view
            // gives -360. That step ends at 59 s, matching the other scene A layers, and the rest
            // of its schedule is theirs.
            Action action11 = Actions.sequence(Actions.alpha(0), Actions.show(),
                    Actions.delay(8),
                    Actions.alpha(1, 1),
                    Actions.parallel(Actions.sizeTo(1440, game.viewHeight, 50), game.portraitmode ? Actions.moveTo(-((1440 - game.viewWidth) / 2), 0, 50) : Actions.moveTo(0, 0, 50)),
                    Actions.alpha(0, 0.5f),
                    Actions.delay(26f),
                    Actions.alpha(1, 0.5f),
                    Actions.delay(37.5f),
                    Actions.alpha(0, 0.5f));
            backgroundLore9blood.addAction(action11);
        }

        backgroundImages.add("data/backgrounds/backgroundLore9dead.png");
        BaseActor backgroundLore9dead = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundLore9dead, game.getOverridenFilename("data/backgrounds/backgroundLore9dead.png"), game.viewWidth, game.viewHeight, 0, 0);
        backgroundLore9dead.setVisible(false);
        stage.addActor(backgroundLore9dead);
        // Same timing as backgroundLore9, so this layer appears and vanishes with the rest of
        // scene A.
        Action action12 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(8),
                Actions.alpha(1, 1),
                Actions.delay(50),
                Actions.alpha(0, 0.5f),
                Actions.delay(26f),
                Actions.alpha(1, 0.5f),
                Actions.delay(37.5f),
                Actions.alpha(0, 0.5f));
        backgroundLore9dead.addAction(action12);

        backgroundImages.add("data/backgrounds/backgroundLore9floor.png");
        BaseActor backgroundLore9floor = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundLore9floor, game.getOverridenFilename("data/backgrounds/backgroundLore9floor.png"), game.viewWidth, game.viewHeight, 0, 0);
        backgroundLore9floor.setVisible(false);
        stage.addActor(backgroundLore9floor);
        // Floor: hidden until 111.5 s, fully shown by 112 s, held to 122.5 s and gone by 123 s.
        // This is the window in which the kneeling layer is faded out.
        Action action14 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(111.5f),
                Actions.alpha(1, 0.5f),
                Actions.delay(10.5f),
                Actions.alpha(0, 0.5f));
        backgroundLore9floor.addAction(action14);

        backgroundImages.add("data/backgrounds/backgroundLore9dust.png");
        BaseActor backgroundLore9dust = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundLore9dust, game.getOverridenFilename("data/backgrounds/backgroundLore9dust.png"), game.viewWidth, game.viewHeight, 0, 0);
        backgroundLore9dust.setVisible(false);
        stage.addActor(backgroundLore9dust);
        // Dust rises to half alpha between 111.5 and 112.5 s and then fades straight out by 113 s,
        // a brief puff at the start of the floor shot.
        Action action30 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(111.5f),
                Actions.alpha(0.5f, 1),
                Actions.alpha(0, 0.5f));
        backgroundLore9dust.addAction(action30);

        backgroundImages.add("data/backgrounds/backgroundLore9kneel.png");
        BaseActor backgroundLore9kneel = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundLore9kneel, game.getOverridenFilename("data/backgrounds/backgroundLore9kneel.png"), game.viewWidth, game.viewHeight, 0, 0);
        backgroundLore9kneel.setVisible(false);
        stage.addActor(backgroundLore9kneel);
        // Kneeling figure: follows scene A until 111.5 s, then fades out by 112 s while the floor
        // appears. It waits 10.5 s, fades back in between 122.5 and 123 s, holds 0.5 s and fades
        // out by 124.5 s, half a second after the rest of scene A.
        Action action13 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(8),
                Actions.alpha(1, 1),
                Actions.delay(50),
                Actions.alpha(0, 0.5f),
                Actions.delay(26f),
                Actions.alpha(1, 0.5f),
                Actions.delay(25.5f),
                Actions.alpha(0, 0.5f),
                Actions.delay(10.5f),
                Actions.alpha(1, 0.5f),
                Actions.delay(0.5f),
                Actions.alpha(0, 1));
        backgroundLore9kneel.addAction(action13);

        // Story text
        String story = PropertiesReader.getMessage(game.gameMessages, "zone.lore.11", game.violenceFilter);

        // The caption text comes from zone.lore.11, chosen according to the violence filter and
        // held in a local that shadows the story field. Each caption gets an overlay panel, added
        // to the stage just before its label so the panel draws behind the text.
        NinePatchActor textOverlay1 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay1);

        Label storyLabel1 = new Label("", game.uiSkin, "default");
        storyLabel1.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel1.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel1.setAlignment(Align.topLeft);
        storyLabel1.setWrap(true);
        // Every caption is a wrapped label of the same width, so a long line breaks onto several
        // rows instead of running off screen.
        storyLabel1.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel1.setText(story.split("\n\n")[0].split("\n")[0]);
        // Within a paragraph the captions step down and to the right. Paragraph 0 passes x
        // proportions of 10, 20, 50 and 60 and y proportions of 85, 70, 35 and 20 to UIHelpers.
        storyLabel1.setX(UIHelpers.calcWidthProportion(game, 10f, 10f));
        storyLabel1.setY(UIHelpers.calcHeightProportion(game, 85f, 85f));
        // fixLabelFontSize is called after the text is set and before the overlay reads
        // getPrefHeight, so any change it makes is reflected in the overlay's size.
        UIHelpers.fixLabelFontSize(storyLabel1, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);

        storyLabel1.setVisible(false);
        stage.addActor(storyLabel1);
        // Paragraph 0 captions enter 10 s apart (at 13, 23, 33 and 43 s), each fading in over 1 s.
        // Each hold is chosen so all four end at 59 s: 13 + 1 + 45 = 59 and 43 + 1 + 15 = 59. They
        // then fade out by 59.5 s, together with scene A.
        Action action21 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(13),
                Actions.alpha(1, 1),
                Actions.delay(45),
                Actions.alpha(0, 0.5f));
        storyLabel1.addAction(action21);

        textOverlay1.getColor().a = 0.75f;
        // The overlay is 108% of the label's width and preferred height. The 4% shift to the left
        // below leaves a 4% margin on each side; for example, a 400 px label gives a 432 px panel
        // starting 16 px to its left.
        textOverlay1.setWidth(storyLabel1.getWidth() * 108 / 100);
        textOverlay1.setHeight(storyLabel1.getPrefHeight() * 108 / 100);
        textOverlay1.setX(storyLabel1.getX() - (storyLabel1.getWidth() * 4 / 100));
        // The bottom edge sits 104% of the preferred height below the label's Y, so with a height
        // of 108% the panel's top is 4% above that Y. For example, with label Y 600 and preferred
        // height 100, the panel spans 496 to 604.
        textOverlay1.setY(storyLabel1.getY() - storyLabel1.getPrefHeight() - (storyLabel1.getPrefHeight() * 4 / 100));
        textOverlay1.setVisible(false);
        // The overlay repeats its label's schedule exactly, so panel and text appear and vanish
        // together. Changing one timing means changing both sequences, here and for every other
        // caption pair.
        Action action211 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(13),
                Actions.alpha(1, 1),
                Actions.delay(45),
                Actions.alpha(0, 0.5f));
        textOverlay1.addAction(action211);

        NinePatchActor textOverlay2 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay2);

        Label storyLabel2 = new Label("", game.uiSkin, "default");
        storyLabel2.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel2.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel2.setAlignment(Align.topLeft);
        storyLabel2.setWrap(true);
        storyLabel2.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel2.setText(story.split("\n\n")[0].split("\n")[1]);
        storyLabel2.setX(UIHelpers.calcWidthProportion(game, 20f, 20f));
        storyLabel2.setY(UIHelpers.calcHeightProportion(game, 70f, 70f));
        UIHelpers.fixLabelFontSize(storyLabel2, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel2.setVisible(false);
        stage.addActor(storyLabel2);
        Action action22 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(23),
                Actions.alpha(1, 1),
                Actions.delay(35),
                Actions.alpha(0, 0.5f));
        storyLabel2.addAction(action22);

        textOverlay2.getColor().a = 0.75f;
        textOverlay2.setWidth(storyLabel2.getWidth() * 108 / 100);
        textOverlay2.setHeight(storyLabel2.getPrefHeight() * 108 / 100);
        textOverlay2.setX(storyLabel2.getX() - (storyLabel2.getWidth() * 4 / 100));
        textOverlay2.setY(storyLabel2.getY() - storyLabel2.getPrefHeight() - (storyLabel2.getPrefHeight() * 4 / 100));
        textOverlay2.setVisible(false);
        Action action221 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(23),
                Actions.alpha(1, 1),
                Actions.delay(35),
                Actions.alpha(0, 0.5f));
        textOverlay2.addAction(action221);

        NinePatchActor textOverlay3 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay3);

        Label storyLabel3 = new Label("", game.uiSkin, "default");
        storyLabel3.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel3.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel3.setAlignment(Align.topLeft);
        storyLabel3.setWrap(true);
        storyLabel3.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel3.setText(story.split("\n\n")[0].split("\n")[2]);
        storyLabel3.setX(UIHelpers.calcWidthProportion(game, 50f, 50f));
        storyLabel3.setY(UIHelpers.calcHeightProportion(game, 35f, 35f));
        UIHelpers.fixLabelFontSize(storyLabel3, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel3.setVisible(false);
        stage.addActor(storyLabel3);
        Action action23 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(33),
                Actions.alpha(1, 1),
                Actions.delay(25),
                Actions.alpha(0, 0.5f));
        storyLabel3.addAction(action23);

        textOverlay3.getColor().a = 0.75f;
        textOverlay3.setWidth(storyLabel3.getWidth() * 108 / 100);
        textOverlay3.setHeight(storyLabel3.getPrefHeight() * 108 / 100);
        textOverlay3.setX(storyLabel3.getX() - (storyLabel3.getWidth() * 4 / 100));
        textOverlay3.setY(storyLabel3.getY() - storyLabel3.getPrefHeight() - (storyLabel3.getPrefHeight() * 4 / 100));
        textOverlay3.setVisible(false);
        Action action231 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(33),
                Actions.alpha(1, 1),
                Actions.delay(25),
                Actions.alpha(0, 0.5f));
        textOverlay3.addAction(action231);

        NinePatchActor textOverlay4 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay4);

        Label storyLabel4 = new Label("", game.uiSkin, "default");
        storyLabel4.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel4.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel4.setAlignment(Align.topLeft);
        storyLabel4.setWrap(true);
        storyLabel4.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel4.setText(story.split("\n\n")[0].split("\n")[3]);
        storyLabel4.setX(UIHelpers.calcWidthProportion(game, 60f, 60f));
        storyLabel4.setY(UIHelpers.calcHeightProportion(game, 20f, 20f));
        UIHelpers.fixLabelFontSize(storyLabel4, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel4.setVisible(false);
        stage.addActor(storyLabel4);
        Action action24 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(43),
                Actions.alpha(1, 1),
                Actions.delay(15),
                Actions.alpha(0, 0.5f));
        storyLabel4.addAction(action24);

        textOverlay4.getColor().a = 0.75f;
        textOverlay4.setWidth(storyLabel4.getWidth() * 108 / 100);
        textOverlay4.setHeight(storyLabel4.getPrefHeight() * 108 / 100);
        textOverlay4.setX(storyLabel4.getX() - (storyLabel4.getWidth() * 4 / 100));
        textOverlay4.setY(storyLabel4.getY() - storyLabel4.getPrefHeight() - (storyLabel4.getPrefHeight() * 4 / 100));
        textOverlay4.setVisible(false);
        Action action241 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(43),
                Actions.alpha(1, 1),
                Actions.delay(15),
                Actions.alpha(0, 0.5f));
        textOverlay4.addAction(action241);

        NinePatchActor textOverlay9 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay9);

        Label storyLabel9 = new Label("", game.uiSkin, "default");
        storyLabel9.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel9.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel9.setAlignment(Align.topLeft);
        storyLabel9.setWrap(true);
        storyLabel9.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        // Paragraph 2 captions reuse the layout of paragraph 0 but play during scene A's return.
        // They enter at 88, 96, 104 and 112 s, all hold until 124 s (for example, 88 + 1 + 35) and
        // fade out by 124.5 s.
        storyLabel9.setText(story.split("\n\n")[2].split("\n")[0]);
        storyLabel9.setX(UIHelpers.calcWidthProportion(game, 10f, 10f));
        storyLabel9.setY(UIHelpers.calcHeightProportion(game, 85f, 85f));
        UIHelpers.fixLabelFontSize(storyLabel9, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel9.setVisible(false);
        stage.addActor(storyLabel9);
        // The entry times are 8 s apart here instead of 10 s, and each hold is shortened to match
        // so the four captions still end together.
        Action action91 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(88),
                Actions.alpha(1, 1),
                Actions.delay(35),
                Actions.alpha(0, 0.5f));
        storyLabel9.addAction(action91);

        textOverlay9.getColor().a = 0.75f;
        textOverlay9.setWidth(storyLabel9.getWidth() * 108 / 100);
        textOverlay9.setHeight(storyLabel9.getPrefHeight() * 108 / 100);
        textOverlay9.setX(storyLabel9.getX() - (storyLabel9.getWidth() * 4 / 100));
        textOverlay9.setY(storyLabel9.getY() - storyLabel9.getPrefHeight() - (storyLabel9.getPrefHeight() * 4 / 100));
        textOverlay9.setVisible(false);
        Action action291 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(88),
                Actions.alpha(1, 1),
                Actions.delay(35),
                Actions.alpha(0, 0.5f));
        textOverlay9.addAction(action291);

        NinePatchActor textOverlay10 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay10);

        Label storyLabel10 = new Label("", game.uiSkin, "default");
        storyLabel10.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel10.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel10.setAlignment(Align.topLeft);
        storyLabel10.setWrap(true);
        storyLabel10.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel10.setText(story.split("\n\n")[2].split("\n")[1]);
        storyLabel10.setX(UIHelpers.calcWidthProportion(game, 20f, 20f));
        storyLabel10.setY(UIHelpers.calcHeightProportion(game, 70f, 70f));
        UIHelpers.fixLabelFontSize(storyLabel10, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel10.setVisible(false);
        stage.addActor(storyLabel10);
        Action action2100 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(96),
                Actions.alpha(1, 1),
                Actions.delay(27),
                Actions.alpha(0, 0.5f));
        storyLabel10.addAction(action2100);

        textOverlay10.getColor().a = 0.75f;
        textOverlay10.setWidth(storyLabel10.getWidth() * 108 / 100);
        textOverlay10.setHeight(storyLabel10.getPrefHeight() * 108 / 100);
        textOverlay10.setX(storyLabel10.getX() - (storyLabel10.getWidth() * 4 / 100));
        textOverlay10.setY(storyLabel10.getY() - storyLabel10.getPrefHeight() - (storyLabel10.getPrefHeight() * 4 / 100));
        textOverlay10.setVisible(false);
        Action action2101 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(96),
                Actions.alpha(1, 1),
                Actions.delay(27),
                Actions.alpha(0, 0.5f));
        textOverlay10.addAction(action2101);

        NinePatchActor textOverlay11 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay11);

        Label storyLabel11 = new Label("", game.uiSkin, "default");
        storyLabel11.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel11.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel11.setAlignment(Align.topLeft);
        storyLabel11.setWrap(true);
        storyLabel11.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel11.setText(story.split("\n\n")[2].split("\n")[2]);
        storyLabel11.setX(UIHelpers.calcWidthProportion(game, 50f, 50f));
        storyLabel11.setY(UIHelpers.calcHeightProportion(game, 35f, 35f));
        UIHelpers.fixLabelFontSize(storyLabel11, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel11.setVisible(false);
        stage.addActor(storyLabel11);
        Action action2110 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(104),
                Actions.alpha(1, 1),
                Actions.delay(19),
                Actions.alpha(0, 0.5f));
        storyLabel11.addAction(action2110);

        textOverlay11.getColor().a = 0.75f;
        textOverlay11.setWidth(storyLabel11.getWidth() * 108 / 100);
        textOverlay11.setHeight(storyLabel11.getPrefHeight() * 108 / 100);
        textOverlay11.setX(storyLabel11.getX() - (storyLabel11.getWidth() * 4 / 100));
        textOverlay11.setY(storyLabel11.getY() - storyLabel11.getPrefHeight() - (storyLabel11.getPrefHeight() * 4 / 100));
        textOverlay11.setVisible(false);
        Action action2111 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(104),
                Actions.alpha(1, 1),
                Actions.delay(19),
                Actions.alpha(0, 0.5f));
        textOverlay11.addAction(action2111);

        NinePatchActor textOverlay12 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay12);

        Label storyLabel12 = new Label("", game.uiSkin, "default");
        storyLabel12.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel12.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel12.setAlignment(Align.topLeft);
        storyLabel12.setWrap(true);
        storyLabel12.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel12.setText(story.split("\n\n")[2].split("\n")[3]);
        storyLabel12.setX(UIHelpers.calcWidthProportion(game, 60f, 60f));
        // This caption's y proportions are 20 and 25, unlike the 20 and 20 of the last caption of
        // paragraph 0.
        storyLabel12.setY(UIHelpers.calcHeightProportion(game, 20f, 25f));
        UIHelpers.fixLabelFontSize(storyLabel12, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel12.setVisible(false);
        stage.addActor(storyLabel12);
        Action action2120 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(112),
                Actions.alpha(1, 1),
                Actions.delay(11),
                Actions.alpha(0, 0.5f));
        storyLabel12.addAction(action2120);

        textOverlay12.getColor().a = 0.75f;
        textOverlay12.setWidth(storyLabel12.getWidth() * 108 / 100);
        textOverlay12.setHeight(storyLabel12.getPrefHeight() * 108 / 100);
        textOverlay12.setX(storyLabel12.getX() - (storyLabel12.getWidth() * 4 / 100));
        textOverlay12.setY(storyLabel12.getY() - storyLabel12.getPrefHeight() - (storyLabel12.getPrefHeight() * 4 / 100));
        textOverlay12.setVisible(false);
        Action action2121 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(112),
                Actions.alpha(1, 1),
                Actions.delay(11),
                Actions.alpha(0, 0.5f));
        textOverlay12.addAction(action2121);

        // Full-screen panel over the start of the arena. It is set to alpha 1 at once but stays
        // hidden until 7.5 s, covering the last of the opening images. After 0.5 s it fades out
        // over 5 s, ending at 13 s as the first caption starts.
        NinePatchActor entryOverlay = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        entryOverlay.setWidth(game.viewWidth);
        entryOverlay.setHeight(game.viewHeight);
        entryOverlay.setX(0);
        entryOverlay.setY(0);
        entryOverlay.setVisible(false);
        Action action20 = Actions.sequence(Actions.alpha(1),
                Actions.delay(7.5f),
                Actions.show(),
                Actions.delay(0.5f),
                Actions.alpha(0, 5));
        entryOverlay.addAction(action20);
        // Added after scene A and the paragraph 0 and 2 captions, so it draws over them. The scene
        // B images added next draw above it, but they stay transparent until 60 s.
        stage.addActor(entryOverlay);

        backgroundImages.add("data/backgrounds/backgroundLore10.jpg");
        BaseActor backgroundLore10 = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundLore10, game.getOverridenFilename("data/backgrounds/backgroundLore10.jpg"), game.viewWidth, game.viewHeight, 0, 0);
        backgroundLore10.setVisible(false);
        stage.addActor(backgroundLore10);
        // Scene B: fades in from 60 to 60.5 s, holds to 84.5 s and fades out by 85 s. It returns
        // from 124 to 124.5 s, holds to 152 s and fades out by 153 s.
        Action action15 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(60),
                Actions.alpha(1, 0.5f),
                Actions.delay(24),
                Actions.alpha(0, 0.5f),
                Actions.delay(39),
                Actions.alpha(1, 0.5f),
                Actions.delay(27.5f),
                Actions.alpha(0, 1));
        backgroundLore10.addAction(action15);

        backgroundImages.add("data/backgrounds/backgroundLore10kneel.png");
        BaseActor backgroundLore10kneel = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundLore10kneel, game.getOverridenFilename("data/backgrounds/backgroundLore10kneel.png"), game.viewWidth, game.viewHeight, 0, 0);
        backgroundLore10kneel.setVisible(false);
        stage.addActor(backgroundLore10kneel);
        // Same timing as backgroundLore10, so the kneeling figure stays with scene B in both of
        // its showings.
        Action action16 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(60),
                Actions.alpha(1, 0.5f),
                Actions.delay(24),
                Actions.alpha(0, 0.5f),
                Actions.delay(39),
                Actions.alpha(1, 0.5f),
                Actions.delay(27.5f),
                Actions.alpha(0, 1));
        backgroundLore10kneel.addAction(action16);

        backgroundImages.add("data/backgrounds/backgroundLore10sadeyes0.png");
        BaseActor backgroundLore10sadeyes0 = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundLore10sadeyes0, game.getOverridenFilename("data/backgrounds/backgroundLore10sadeyes0.png"), game.viewWidth, game.viewHeight, 0, 0);
        backgroundLore10sadeyes0.setVisible(false);
        stage.addActor(backgroundLore10sadeyes0);
        // Sad eyes: visible from 60 to 81 s (fade in 0.5 s, hold 20 s, fade out 0.5 s),
        // overlapping the closing-eyes image that starts at 80 s.
        Action action17 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(60),
                Actions.alpha(1, 0.5f),
                Actions.delay(20),
                Actions.alpha(0, 0.5f));
        backgroundLore10sadeyes0.addAction(action17);

        backgroundImages.add("data/backgrounds/backgroundLore10sadeyesclosing.png");
        BaseActor backgroundLore10sadeyesclosing = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundLore10sadeyesclosing, game.getOverridenFilename("data/backgrounds/backgroundLore10sadeyesclosing.png"), game.viewWidth, game.viewHeight, 0, 0);
        backgroundLore10sadeyesclosing.setVisible(false);
        stage.addActor(backgroundLore10sadeyesclosing);
        // Closing eyes: fades in from 80 to 80.5 s, holds to 83 s and is out by 83.5 s. After
        // waiting until 108 s it runs a 1 s fade to 0 while already transparent, so nothing shows
        // until it fades in again from 147 to 148 s, holds to 150 s and fades out by 151 s.
        Action action18 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(80),
                Actions.alpha(1, 0.5f),
                Actions.delay(2.5f),
                Actions.alpha(0, 0.5f),
                Actions.delay(24.5f),
                Actions.alpha(0, 1),
                Actions.delay(38),
                Actions.alpha(1, 1),
                Actions.delay(2),
                Actions.alpha(0, 1));
        backgroundLore10sadeyesclosing.addAction(action18);

        backgroundImages.add("data/backgrounds/backgroundLore10eyescontent.png");
        BaseActor backgroundLore10eyescontent = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, backgroundLore10eyescontent, game.getOverridenFilename("data/backgrounds/backgroundLore10eyescontent.png"), game.viewWidth, game.viewHeight, 0, 0);
        backgroundLore10eyescontent.setVisible(false);
        stage.addActor(backgroundLore10eyescontent);
        // Content eyes: fade in from 126 to 126.5 s, hold to 148 s and fade out by 149 s. This
        // image is drawn above the closing-eyes image, which fades in beneath it between 147 and
        // 148 s and is revealed as this one fades out.
        Action action19 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(126),
                Actions.alpha(1, 0.5f),
                Actions.delay(21.5f),
                Actions.alpha(0, 1));
        backgroundLore10eyescontent.addAction(action19);

        NinePatchActor textOverlay5 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay5);

        Label storyLabel5 = new Label("", game.uiSkin, "default");
        storyLabel5.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel5.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel5.setAlignment(Align.topLeft);
        storyLabel5.setWrap(true);
        storyLabel5.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        // Paragraph 1 captions belong to scene B's first showing. They enter at 60, 64, 68 and 72
        // s, all hold until 84.5 s (60 + 1 + 23.5) and fade out by 85 s with scene B. These are
        // added after entryOverlay, so they draw above it.
        storyLabel5.setText(story.split("\n\n")[1].split("\n")[0]);
        // Scene B captions use x proportions of 45, 50, 55 and 60 and start their column further
        // right than the scene A captions.
        storyLabel5.setX(UIHelpers.calcWidthProportion(game, 45f, 45f));
        storyLabel5.setY(UIHelpers.calcHeightProportion(game, 85f, 85f));
        UIHelpers.fixLabelFontSize(storyLabel5, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel5.setVisible(false);
        stage.addActor(storyLabel5);
        Action action25 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(60),
                Actions.alpha(1, 1),
                Actions.delay(23.5f),
                Actions.alpha(0, 0.5f));
        storyLabel5.addAction(action25);

        textOverlay5.getColor().a = 0.75f;
        textOverlay5.setWidth(storyLabel5.getWidth() * 108 / 100);
        textOverlay5.setHeight(storyLabel5.getPrefHeight() * 108 / 100);
        textOverlay5.setX(storyLabel5.getX() - (storyLabel5.getWidth() * 4 / 100));
        textOverlay5.setY(storyLabel5.getY() - storyLabel5.getPrefHeight() - (storyLabel5.getPrefHeight() * 4 / 100));
        textOverlay5.setVisible(false);
        Action action251 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(60),
                Actions.alpha(1, 1),
                Actions.delay(23.5f),
                Actions.alpha(0, 0.5f));
        textOverlay5.addAction(action251);

        NinePatchActor textOverlay6 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay6);

        Label storyLabel6 = new Label("", game.uiSkin, "default");
        storyLabel6.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel6.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel6.setAlignment(Align.topLeft);
        storyLabel6.setWrap(true);
        storyLabel6.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel6.setText(story.split("\n\n")[1].split("\n")[1]);
        storyLabel6.setX(UIHelpers.calcWidthProportion(game, 50f, 50f));
        storyLabel6.setY(UIHelpers.calcHeightProportion(game, 65f, 65f));
        UIHelpers.fixLabelFontSize(storyLabel6, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel6.setVisible(false);
        stage.addActor(storyLabel6);
        Action action26 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(64),
                Actions.alpha(1, 1),
                Actions.delay(19.5f),
                Actions.alpha(0, 0.5f));
        storyLabel6.addAction(action26);

        textOverlay6.getColor().a = 0.75f;
        textOverlay6.setWidth(storyLabel6.getWidth() * 108 / 100);
        textOverlay6.setHeight(storyLabel6.getPrefHeight() * 108 / 100);
        textOverlay6.setX(storyLabel6.getX() - (storyLabel6.getWidth() * 4 / 100));
        textOverlay6.setY(storyLabel6.getY() - storyLabel6.getPrefHeight() - (storyLabel6.getPrefHeight() * 4 / 100));
        textOverlay6.setVisible(false);
        Action action261 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(64),
                Actions.alpha(1, 1),
                Actions.delay(19.5f),
                Actions.alpha(0, 0.5f));
        textOverlay6.addAction(action261);

        NinePatchActor textOverlay7 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay7);

        Label storyLabel7 = new Label("", game.uiSkin, "default");
        storyLabel7.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel7.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel7.setAlignment(Align.topLeft);
        storyLabel7.setWrap(true);
        storyLabel7.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel7.setText(story.split("\n\n")[1].split("\n")[2]);
        storyLabel7.setX(UIHelpers.calcWidthProportion(game, 55f, 55f));
        storyLabel7.setY(UIHelpers.calcHeightProportion(game, 40f, 45f));
        UIHelpers.fixLabelFontSize(storyLabel7, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel7.setVisible(false);
        stage.addActor(storyLabel7);
        Action action27 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(68),
                Actions.alpha(1, 1),
                Actions.delay(15.5f),
                Actions.alpha(0, 0.5f));
        storyLabel7.addAction(action27);

        textOverlay7.getColor().a = 0.75f;
        textOverlay7.setWidth(storyLabel7.getWidth() * 108 / 100);
        textOverlay7.setHeight(storyLabel7.getPrefHeight() * 108 / 100);
        textOverlay7.setX(storyLabel7.getX() - (storyLabel7.getWidth() * 4 / 100));
        textOverlay7.setY(storyLabel7.getY() - storyLabel7.getPrefHeight() - (storyLabel7.getPrefHeight() * 4 / 100));
        textOverlay7.setVisible(false);
        Action action271 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(68),
                Actions.alpha(1, 1),
                Actions.delay(15.5f),
                Actions.alpha(0, 0.5f));
        textOverlay7.addAction(action271);

        NinePatchActor textOverlay8 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay8);

        Label storyLabel8 = new Label("", game.uiSkin, "default");
        storyLabel8.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel8.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel8.setAlignment(Align.topLeft);
        storyLabel8.setWrap(true);
        storyLabel8.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel8.setText(story.split("\n\n")[1].split("\n")[3]);
        storyLabel8.setX(UIHelpers.calcWidthProportion(game, 60f, 60f));
        storyLabel8.setY(UIHelpers.calcHeightProportion(game, 20f, 25f));
        UIHelpers.fixLabelFontSize(storyLabel8, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel8.setVisible(false);
        stage.addActor(storyLabel8);
        Action action28 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(72),
                Actions.alpha(1, 1),
                Actions.delay(11.5f),
                Actions.alpha(0, 0.5f));
        storyLabel8.addAction(action28);

        textOverlay8.getColor().a = 0.75f;
        textOverlay8.setWidth(storyLabel8.getWidth() * 108 / 100);
        textOverlay8.setHeight(storyLabel8.getPrefHeight() * 108 / 100);
        textOverlay8.setX(storyLabel8.getX() - (storyLabel8.getWidth() * 4 / 100));
        textOverlay8.setY(storyLabel8.getY() - storyLabel8.getPrefHeight() - (storyLabel8.getPrefHeight() * 4 / 100));
        textOverlay8.setVisible(false);
        Action action281 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(72),
                Actions.alpha(1, 1),
                Actions.delay(11.5f),
                Actions.alpha(0, 0.5f));
        textOverlay8.addAction(action281);

        NinePatchActor textOverlay13 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay13);

        Label storyLabel13 = new Label("", game.uiSkin, "default");
        storyLabel13.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel13.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel13.setAlignment(Align.topLeft);
        storyLabel13.setWrap(true);
        storyLabel13.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        // Paragraph 3 captions accompany scene B's return. They enter at 126, 132, 138 and 144 s,
        // all hold until 152.5 s (126 + 1 + 25.5) and are gone by 153 s, as scene B finishes
        // fading out.
        storyLabel13.setText(story.split("\n\n")[3].split("\n")[0]);
        storyLabel13.setX(UIHelpers.calcWidthProportion(game, 45f, 45f));
        storyLabel13.setY(UIHelpers.calcHeightProportion(game, 85f, 85f));
        UIHelpers.fixLabelFontSize(storyLabel13, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel13.setVisible(false);
        stage.addActor(storyLabel13);
        Action action2130 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(126),
                Actions.alpha(1, 1),
                Actions.delay(25.5f),
                Actions.alpha(0, 0.5f));
        storyLabel13.addAction(action2130);

        textOverlay13.getColor().a = 0.75f;
        textOverlay13.setWidth(storyLabel13.getWidth() * 108 / 100);
        textOverlay13.setHeight(storyLabel13.getPrefHeight() * 108 / 100);
        textOverlay13.setX(storyLabel13.getX() - (storyLabel13.getWidth() * 4 / 100));
        textOverlay13.setY(storyLabel13.getY() - storyLabel13.getPrefHeight() - (storyLabel13.getPrefHeight() * 4 / 100));
        textOverlay13.setVisible(false);
        Action action2131 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(126),
                Actions.alpha(1, 1),
                Actions.delay(25.5f),
                Actions.alpha(0, 0.5f));
        textOverlay13.addAction(action2131);

        NinePatchActor textOverlay14 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay14);

        Label storyLabel14 = new Label("", game.uiSkin, "default");
        storyLabel14.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel14.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel14.setAlignment(Align.topLeft);
        storyLabel14.setWrap(true);
        storyLabel14.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel14.setText(story.split("\n\n")[3].split("\n")[1]);
        storyLabel14.setX(UIHelpers.calcWidthProportion(game, 50f, 50f));
        storyLabel14.setY(UIHelpers.calcHeightProportion(game, 65f, 65f));
        UIHelpers.fixLabelFontSize(storyLabel14, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel14.setVisible(false);
        stage.addActor(storyLabel14);
        Action action2140 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(132),
                Actions.alpha(1, 1),
                Actions.delay(19.5f),
                Actions.alpha(0, 0.5f));
        storyLabel14.addAction(action2140);

        textOverlay14.getColor().a = 0.75f;
        textOverlay14.setWidth(storyLabel14.getWidth() * 108 / 100);
        textOverlay14.setHeight(storyLabel14.getPrefHeight() * 108 / 100);
        textOverlay14.setX(storyLabel14.getX() - (storyLabel14.getWidth() * 4 / 100));
        textOverlay14.setY(storyLabel14.getY() - storyLabel14.getPrefHeight() - (storyLabel14.getPrefHeight() * 4 / 100));
        textOverlay14.setVisible(false);
        Action action2141 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(132),
                Actions.alpha(1, 1),
                Actions.delay(19.5f),
                Actions.alpha(0, 0.5f));
        textOverlay14.addAction(action2141);

        NinePatchActor textOverlay15 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay15);

        Label storyLabel15 = new Label("", game.uiSkin, "default");
        storyLabel15.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel15.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel15.setAlignment(Align.topLeft);
        storyLabel15.setWrap(true);
        storyLabel15.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel15.setText(story.split("\n\n")[3].split("\n")[2]);
        storyLabel15.setX(UIHelpers.calcWidthProportion(game, 55f, 55f));
        storyLabel15.setY(UIHelpers.calcHeightProportion(game, 40f, 45f));
        UIHelpers.fixLabelFontSize(storyLabel15, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel15.setVisible(false);
        stage.addActor(storyLabel15);
        Action action2150 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(138),
                Actions.alpha(1, 1),
                Actions.delay(13.5f),
                Actions.alpha(0, 0.5f));
        storyLabel15.addAction(action2150);

        textOverlay15.getColor().a = 0.75f;
        textOverlay15.setWidth(storyLabel15.getWidth() * 108 / 100);
        textOverlay15.setHeight(storyLabel15.getPrefHeight() * 108 / 100);
        textOverlay15.setX(storyLabel15.getX() - (storyLabel15.getWidth() * 4 / 100));
        textOverlay15.setY(storyLabel15.getY() - storyLabel15.getPrefHeight() - (storyLabel15.getPrefHeight() * 4 / 100));
        textOverlay15.setVisible(false);
        Action action2151 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(138),
                Actions.alpha(1, 1),
                Actions.delay(13.5f),
                Actions.alpha(0, 0.5f));
        textOverlay15.addAction(action2151);

        NinePatchActor textOverlay16 = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
        stage.addActor(textOverlay16);

        Label storyLabel16 = new Label("", game.uiSkin, "default");
        storyLabel16.setFontScale(game.viewHeight / game.heightBASE);
        storyLabel16.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel16.setAlignment(Align.topLeft);
        storyLabel16.setWrap(true);
        storyLabel16.setWidth(UIHelpers.calcWidthProportion(game, 30f, 30f));
        storyLabel16.setText(story.split("\n\n")[3].split("\n")[3]);
        storyLabel16.setX(UIHelpers.calcWidthProportion(game, 60f, 60f));
        storyLabel16.setY(UIHelpers.calcHeightProportion(game, 20f, 25f));
        UIHelpers.fixLabelFontSize(storyLabel16, game.viewHeight / game.heightBASE, 0, (game.viewHeight * 15f) / 100f);
        storyLabel16.setVisible(false);
        stage.addActor(storyLabel16);
        Action action2160 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(144),
                Actions.alpha(1, 1),
                Actions.delay(7.5f),
                Actions.alpha(0, 0.5f));
        storyLabel16.addAction(action2160);

        textOverlay16.getColor().a = 0.75f;
        textOverlay16.setWidth(storyLabel16.getWidth() * 108 / 100);
        textOverlay16.setHeight(storyLabel16.getPrefHeight() * 108 / 100);
        textOverlay16.setX(storyLabel16.getX() - (storyLabel16.getWidth() * 4 / 100));
        textOverlay16.setY(storyLabel16.getY() - storyLabel16.getPrefHeight() - (storyLabel16.getPrefHeight() * 4 / 100));
        textOverlay16.setVisible(false);
        Action action2161 = Actions.sequence(Actions.alpha(0), Actions.show(),
                Actions.delay(144),
                Actions.alpha(1, 1),
                Actions.delay(7.5f),
                Actions.alpha(0, 0.5f));
        textOverlay16.addAction(action2161);

        // Runs last, after all cutscene actors are on the stage.
        addFadeOverlay(0.1f);
    }

    /**
     * Advances the stage actions, then the phase machine, then the shake, and finally clears to
     * black and draws. The else-if chain allows at most one phase change per call, so even a very
     * large delta moves endStage only one step per frame.
     */
    @Override
    public void render(float delta) {
        stage.act(delta);

        // Accumulated with the same delta as stage.act, so the thresholds below (1, 2.5, 8 and 159
        // s) line up with the delays in create(). At 2.5 s the shout image appears, and at 8 s
        // scene A starts fading in.
        timeElapsed += delta;
        // Each test also checks the current phase, so a phase can only be entered from the one
        // before it. shoutBoss and fieryEyes only mark time, since nothing in this class branches
        // on them except these tests.
        if (timeElapsed > 1f && endStage.equalsIgnoreCase("shoutBoss")) {
            endStage = "fieryEyes";
        } else if (timeElapsed > 2.5 && endStage.equalsIgnoreCase("fieryEyes")) {
            endStage = "attack";
        } else if (timeElapsed > 8 && endStage.equalsIgnoreCase("attack")) {
            endStage = "arena";

            // Move to the next music track
            if (game.track != null) {
                game.track.stop();
                game.track.dispose();
            }
            // At 8 s the first track is stopped and disposed, and the arena track starts without
            // looping, using the same stop-then-dispose order as create().
            game.track = Gdx.audio.newMusic(Gdx.files.internal(game.getOverridenFilename("music/sl15.ogg")));
            game.track.setLooping(false);
            game.track.setVolume(game.musicVolume);
            game.track.play();

        } else if (timeElapsed > 159 && endStage.equalsIgnoreCase("arena")) {
            // At 159 s, about six seconds after the last actor has faded out at 153 s, control
            // passes to a new credits screen, which is also stored on the game.
            game.creditsScreen = new CreditsScreen(game, true);
            game.setScreen(game.creditsScreen);
        }

        // Shake the shout image during the attack stage
        if (endStage.equalsIgnoreCase("attack")) {
            // During the attack phase the image is placed each frame at its base X plus a random 0
            // to viewWidth/200, with a Y of 0 to viewWidth/200; on a 1280-wide view that is up to
            // 6.4 px. Outside this phase it keeps whatever offset it last received.
            backgroundDeadShout.setX(backgroundDeadShoutX + (MathUtils.random( (float) game.viewWidth/(float)200) ));
            backgroundDeadShout.setY((MathUtils.random( (float) game.viewWidth/(float)200) ));
        }

        // Cleared to black, so transparent parts of the stage, such as the moments between scenes,
        // show black.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Draws in the order actors were added in create(), which is what layers panels under
        // captions and the weapon image over the attack image.
        stage.draw();

    }

    /**
     * Releases each background path recorded in backgroundImages through UIHelpers, passing each
     * path through game.getOverridenAsset first.
     */
    @Override
    public void dispose() {
        for (String currBackground : backgroundImages) {
            UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset(currBackground));
        }
    }

    /**
     * Any key ends the cutscene at once and opens a new main menu screen, which is also stored on
     * the game. Returning true marks the key event as handled.
     */
    @Override
    public boolean keyDown(int keycode) {
        game.mainMenuScreen = new MainMenuScreen(game);
        game.setScreen(game.mainMenuScreen);
        return true;
    }

}
