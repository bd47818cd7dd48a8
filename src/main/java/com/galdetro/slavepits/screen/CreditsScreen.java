/*
 * Plays a scripted, self-running credits roll on a scene2d stage and then hands control back to
 * the main menu. create() swaps the music track, queues and synchronously loads every texture,
 * then builds each image and label, places it on or below the screen and attaches a timed Action,
 * so the stage's own action system drives the whole roll from then on. render() advances those
 * actions, adds up elapsed time and replaces the screen once 190 seconds have passed, while
 * keyDown() lets Escape or Back leave at once. The backgroundImages list, filled in create(), is
 * what dispose() walks to unload the textures. The end flag selects either the lore images with
 * lore captions or the credit images with empty captions.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;

/**
 * Uses the inherited stage, the game reference and addFadeOverlay, none of which are declared
 * here; its own state is the three public fields below.
 */
public class CreditsScreen extends BaseScreen {

    /**
     * Read only inside create(), so it has to be set before create() runs; changing it later
     * leaves the actors already built and the textures already loaded as they are. True selects
     * the storyLore images and lore captions, false the storyCred images with empty captions.
     */
    public boolean end = false;

    /**
     * Holds the unresolved asset path of each texture create() loads; dispose() passes each one
     * through getOverridenAsset again to unload it. Each distinct texture appears once, so the
     * frame texture shared by ten actors is listed a single time, and in lore mode both variants
     * of the ninth image are listed because both were loaded.
     */
    public ArrayList<String> backgroundImages;

    /**
     * Seconds added up from the render() deltas; render() leaves the screen once this passes 190,
     * about 9.5 seconds after the last scroll movement ends at 180.5.
     */
    public float elapsedTime;

    // Story version (true) or credits only (false)
    public CreditsScreen(SlavePitsGame game, boolean end) {
        super(game);
        elapsedTime = 0;
        // Stored before create() is called below, because create() reads this.end to choose which
        // textures to queue and which captions to build.
        this.end = end;
        // Allocated before create() because create() appends a path for each texture it loads; a
        // null list at that point would make the first add throw.
        backgroundImages = new ArrayList<>();
        // The whole scene, music and synchronous texture loading included, is built during
        // construction, so creating this screen blocks until all of its textures are in memory,
        // before it is ever shown.
        create();
    }

    /**
     * Runs once, from the constructor, and its order matters: music, then queue the loads, then
     * block until they finish, then build the actors, since AssetManager.get throws for an asset
     * that has not finished loading. Credit rows are placed in steps of half a view height below
     * the screen, and every actor except the fog rises by the same six view heights, so the stage
     * behaves like one tall page scrolled past the view.
     */
    @Override
    public void create()
    {
        // B.S.O.
        if (game.track!=null){
            // The old track is released whether or not it is playing. The reference is then
            // replaced by the new track below.
            game.track.stop();
            game.track.dispose();
        }

        // The new Music object is stored on the shared game object rather than on this screen, and
        // this class's dispose() does not touch it, so the track goes on playing after the screen
        // is left.
        game.track = Gdx.audio.newMusic(Gdx.files.internal(game.getOverridenFilename("music/sl16.ogg")));
        // The volume is applied before play() so playback starts at game.musicVolume.
        game.track.setVolume(game.musicVolume);
        game.track.play();

        // load() only queues; nothing is read until manager.update() runs below. These four
        // textures are used in both modes.
        game.manager.load(game.getOverridenFilename("data/backgrounds/title.png"), Texture.class);
        game.manager.load(game.getOverridenFilename("data/backgrounds/galdetro.png"), Texture.class);
        game.manager.load(game.getOverridenFilename("data/backgrounds/fog.jpg"), Texture.class);
        game.manager.load(game.getOverridenFilename("data/backgrounds/storyFrame.png"), Texture.class);

        // Credits mode queues ten storyCred images; lore mode queues eleven, because the ninth
        // lore slot has two variants and both are loaded so that game.violenceFilter can pick one
        // when image 9 is built.
        if (!this.end) {
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyCred1.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyCred2.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyCred3.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyCred4.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyCred5.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyCred6.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyCred7.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyCred8.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyCred9.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyCred10.jpg"), Texture.class);
        }
        else {
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyLore1.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyLore2.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyLore3.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyLore4.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyLore5.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyLore6.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyLore7.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyLore8.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyLore9nv.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyLore9.jpg"), Texture.class);
            game.manager.load(game.getOverridenFilename("data/backgrounds/storyLore10.jpg"), Texture.class);
        }

        // Busy-waits on the calling thread, calling update() until it reports that every queued
        // asset has loaded; each manager.get call below depends on this, since get throws for an
        // asset that is still pending.
        while (!game.manager.update()){}

        // FOG
        BaseActor fogImage = new BaseActor();
        // Sized to 100 by 100 percent and placed at 0,0 percent, so the fog covers the whole view;
        // as the first actor added it is drawn beneath everything added after it.
        fogImage.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/fog.jpg"), Texture.class),
                UIHelpers.calcWidthProportion(game,100,100),
                UIHelpers.calcHeightProportion(game,100,100) );
        // Recorded so dispose() unloads fog.jpg; any texture loaded above that never reaches this
        // list stays in the manager after the screen is gone.
        backgroundImages.add("data/backgrounds/fog.jpg");
        fogImage.setX(UIHelpers.calcWidthProportion(game,0,0));
        fogImage.setY(UIHelpers.calcHeightProportion(game,0,0));
        // Starts fully transparent; only the fadeIn in the action below makes it visible.
        fogImage.getColor().a = 0;
        stage.addActor(fogImage);

        // Fog timeline: 3 s fading in, then 3 s in which it fades out while drifting left and down
        // by 10 width-percent and growing to 1.2 times its size, then hidden. The intro therefore
        // ends at 6 s, half a second before the title starts to fade in at 6.5 s.
        Action fogAction = Actions.sequence(
                Actions.fadeIn(3.0f),
                Actions.parallel(
                        Actions.fadeOut(3.0f),
                        Actions.moveBy(-UIHelpers.calcWidthProportion(game, 10,10),
                                -UIHelpers.calcWidthProportion(game, 10,10), 3.0f),
                        Actions.scaleTo(1.2f,1.2f,3.0f)),
                Actions.hide() );
        // Actions advance only inside stage.act(), which render() calls each frame, so all these
        // timings count from the first rendered frame, not from construction.
        fogImage.addAction(fogAction);

        // TITLE

        BaseActor titleImage = new BaseActor();
        // Both width and height come from calcWidthProportion, 75 and 25, so the title keeps a 3:1
        // aspect ratio whatever the screen's height.
        titleImage.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/title.png"), Texture.class),
                UIHelpers.calcWidthProportion(game,75,75),
                UIHelpers.calcWidthProportion(game,25,25) );
        backgroundImages.add("data/backgrounds/title.png");
        // 12.5 is (100 - 75) / 2, which centres the 75-percent-wide title horizontally.
        titleImage.setX(UIHelpers.calcWidthProportion(game,12.5f,12.5f));
        // Bottom edge at the 60 percent line, above the label and the image that are placed lower.
        titleImage.setY(UIHelpers.calcHeightProportion(game,60,60));
        // Hidden until the fadeIn in titleAction.
        titleImage.getColor().a = 0;
        stage.addActor(titleImage);

        // Title timeline: waits 6.5 s for the fog, fades in over 2 s, holds 2 s, then rises six
        // view heights over 170 s. The rise starts at 10.5 s and ends at 180.5 s, which carries
        // the title far above the top edge.
        Action titleAction = Actions.sequence(
                Actions.delay(6.5f),
                Actions.fadeIn(2.0f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        titleImage.addAction(titleAction);

        // BY

        Label by = new Label(PropertiesReader.getMessage(game.gameMessages, "game.credits.by"), game.uiSkin, "default");
        by.setAlignment(Align.center);
        by.setColor(game.uiSkin.get("silver", Color.class));
        by.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(by, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,50,50), 0);
        by.setX(UIHelpers.calcWidthProportion(game, 50,50) - by.getWidth()/2 );
        by.setY(UIHelpers.calcHeightProportion(game, 50,50) - by.getPrefHeight() );
        by.getColor().a = 0;
        // The "by" label is centred horizontally and hangs just below the middle of the view,
        // between the title and the galdetro logo.
        stage.addActor(by);

        // Identical to titleAction, so the title, this label and the image below fade in together
        // and then travel as one group with the rest of the page.
        Action byAction = Actions.sequence(
                Actions.delay(6.5f),
                Actions.fadeIn(2.0f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        by.addAction(byAction);

        // GALDETRO

        BaseActor calimaImage = new BaseActor();
        // Width 50 and height 8.5, both as width percentages, fix the aspect ratio at about 5.9:1
        // regardless of screen height.
        calimaImage.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/galdetro.png"), Texture.class),
                UIHelpers.calcWidthProportion(game,50,50),
                UIHelpers.calcWidthProportion(game,8.5f,8.5f) );
        backgroundImages.add("data/backgrounds/galdetro.png");
        // Subtracting half the actor's width from the 50 percent point centres it; the same
        // centring step is used for every actor further down.
        calimaImage.setX(UIHelpers.calcWidthProportion(game,50,50) - calimaImage.getWidth()/2);
        // Subtracting its own height makes the image hang down from the 40 percent line, so its
        // top edge sits there.
        calimaImage.setY(UIHelpers.calcHeightProportion(game,40,40) - calimaImage.getHeight());
        calimaImage.getColor().a = 0;
        stage.addActor(calimaImage);

        // The same 6.5 + 2 + 2 second lead-in as the title, so all three intro actors start rising
        // together at 10.5 s.
        Action calimaAction = Actions.sequence(
                Actions.delay(6.5f),
                Actions.fadeIn(2.0f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        calimaImage.addAction(calimaAction);


        // DESIGN

        Label design = new Label(PropertiesReader.getMessage(game.gameMessages, "game.credits.design"), game.uiSkin, "combat");
        // Center alignment places the text inside the label's bounds; the X set below then centres
        // those bounds on their column.
        design.setAlignment(Align.center);
        design.setColor(game.uiSkin.get("lightiron", Color.class));
        // viewHeight / heightBASE gives a scale in proportion to the actual view height, for
        // example 0.5 on a view half the base height; this is the starting scale, and the same
        // ratio is handed to fixLabelFontSize next.
        design.setFontScale(game.viewHeight / game.heightBASE);
        // Headings pass the width percentage (60) as the third argument and 0 as the fourth; the
        // lore captions further down do the reverse.
        UIHelpers.fixLabelFontSize(design, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,60,60), 0);
        // Two percentages are given for X, 75 and 50. Across the rows the first alternates between
        // 25 and 75 while the second is 50 throughout, so where the second is the one used, every
        // heading, image and caption is centred on the same line.
        design.setX(UIHelpers.calcWidthProportion(game, 75,50) - design.getWidth()/2 );
        // Top edge at 92.5 percent, then pushed one full view height down, so the heading starts
        // about a screen below its visible spot; at six view heights per 170 s it reaches that
        // spot about 28.3 s after the scroll begins.
        design.setY(UIHelpers.calcHeightProportion(game, 92.5f,92.5f) - design.getPrefHeight() - game.viewHeight);
        // No alpha is zeroed here: the label starts off screen and appears by scrolling in, not by
        // fading.
        stage.addActor(design);

        // The two delays add up to 10.5 s, the same moment the title group starts to move, so the
        // whole page, intro included, rises at one speed of about one view height every 28.3 s.
        Action designAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        design.addAction(designAction);

        // NAMES

        Label designNames = new Label("Kestrel\nTomas Ruiz Lindqvist", game.uiSkin, "default");
        // Multiline text; center alignment centres each line on its own.
        designNames.setAlignment(Align.center);
        designNames.setColor(game.uiSkin.get("silver", Color.class));
        // Names start at half the heading's scale before the same fitting call, so they read as a
        // smaller line under the heading.
        designNames.setFontScale(game.viewHeight / game.heightBASE / 2f);
        UIHelpers.fixLabelFontSize(designNames, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,80,80), 0);
        designNames.setX(UIHelpers.calcWidthProportion(game, 75,50) - designNames.getWidth()/2 );
        // Top at 87.5 percent, five points under the heading, with the same one-view-height offset
        // so heading and names stay together while scrolling. Longer name lists start higher:
        // single names sit at 90/85, two lines at 92.5/87.5, three at 95/90 and four at 97.5/92.5.
        designNames.setY(UIHelpers.calcHeightProportion(game, 87.5f,87.5f) - designNames.getPrefHeight() - game.viewHeight);
        stage.addActor(designNames);

        Action designNamesAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        designNames.addAction(designNamesAction);


        // STORY IMAGE 1
        BaseActor storyImage1 = new BaseActor();
        // The ternary picks the credits or lore texture for slot 1; the path chosen here must
        // match the one added to backgroundImages right after, or the texture actually in use is
        // never unloaded. The 38 by 19 size, both as width percentages, keeps the image at 2:1.
        storyImage1.setTexture(game.manager.get(
                !this.end ? game.getOverridenAsset("data/backgrounds/storyCred1.jpg")
                        : game.getOverridenAsset("data/backgrounds/storyLore1.jpg"),
                Texture.class),
                UIHelpers.calcWidthProportion(game,38,38),
                UIHelpers.calcWidthProportion(game,19,19) );
        // Mirrors the ternary above so dispose() unloads exactly the texture this slot loaded.
        backgroundImages.add( !this.end ? "data/backgrounds/storyCred1.jpg"
                : "data/backgrounds/storyLore1.jpg" );
        // Image 1 sits in the left column at 25, opposite the design heading at 75, and shares its
        // one-view-height offset so both form one row.
        storyImage1.setX(UIHelpers.calcWidthProportion(game,25,50) - storyImage1.getWidth()/2);
        // Top at 99.5 percent against the frame's 100, so the picture's top edge sits half a point
        // below the frame's; its width of 38 against the frame's 40 leaves one point of frame on
        // each side.
        storyImage1.setY(UIHelpers.calcHeightProportion(game,99.5f, 74.5f) - storyImage1.getHeight() - game.viewHeight);
        stage.addActor(storyImage1);

        // Same 10.5 s lead-in and six-view-height rise as the heading, so the image keeps its
        // place in the row for the whole scroll.
        Action storyImage1Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyImage1.addAction(storyImage1Action);

        // STORY FRAME 1
        BaseActor storyFrame1 = new BaseActor();
        // The frame is 40 by 20, two width points wider and one taller than the 38 by 19 picture,
        // and all ten frames draw the one texture loaded for storyFrame.png.
        storyFrame1.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/storyFrame.png"), Texture.class),
                UIHelpers.calcWidthProportion(game,40,40),
                UIHelpers.calcWidthProportion(game,20,20) );
        // Listed only at this first use; frames 2 to 10 reuse the same texture and add nothing, so
        // dispose() unloads it once.
        backgroundImages.add("data/backgrounds/storyFrame.png");
        storyFrame1.setX(UIHelpers.calcWidthProportion(game,25,50) - storyFrame1.getWidth()/2);
        storyFrame1.setY(UIHelpers.calcHeightProportion(game,100, 75) - storyFrame1.getHeight() - game.viewHeight);
        // Added after the picture, and a stage draws its children in the order they were added, so
        // the frame is drawn over the image; swapping these two addActor calls would put the frame
        // behind the picture.
        stage.addActor(storyFrame1);

        Action storyFrame1Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyFrame1.addAction(storyFrame1Action);

        // STORY LORE 1
        Label storyLore1 = new Label (
                !this.end ? "" : PropertiesReader.getMessage(game.gameMessages, "game.credits.lore1"),
                game.uiSkin, "default");
        // Top alignment keeps the first line of text at the label's top edge when the label is
        // taller than its text.
        storyLore1.setAlignment(Align.top);
        // Wrapping breaks lines against the label's width, which is why an explicit width is set
        // on the next line.
        storyLore1.setWrap(true);
        // Set before centring, so the getWidth() used for X below is this fixed width.
        storyLore1.setWidth(UIHelpers.calcWidthProportion(game,36,56));
        storyLore1.setColor(game.uiSkin.get("silver", Color.class));
        storyLore1.setFontScale(game.viewHeight / game.heightBASE);
        // Lore captions pass 0 as the third argument and a percentage pair, 20 and 12, as the
        // fourth, the reverse of the headings. In credits mode the text is empty, so the label
        // still takes part in the scroll but draws nothing.
        UIHelpers.fixLabelFontSize(storyLore1, game.viewHeight/game.heightBASE, 0, UIHelpers.calcWidthProportion(game,20,12));
        storyLore1.setX(UIHelpers.calcWidthProportion(game, 25,50) - storyLore1.getWidth()/2 );
        // Placed from the frame's own Y instead of a row offset: the caption's top lands 2 or 1
        // percent below the frame's bottom edge, so it follows the frame if the frame's position
        // changes.
        storyLore1.setY(storyFrame1.getY() - UIHelpers.calcHeightProportion(game,2,1) - storyLore1.getHeight());
        stage.addActor(storyLore1);

        Action storyLore1Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyLore1.addAction(storyLore1Action);


        // STORY
        Label story = new Label(PropertiesReader.getMessage(game.gameMessages, "game.credits.story"), game.uiSkin, "combat");
        // Second row: the story heading, in the left column, half a view height below the first
        // row, facing image 2 on the right.
        story.setAlignment(Align.center);
        story.setColor(game.uiSkin.get("lightiron", Color.class));
        story.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(story, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,60,60), 0);
        story.setX(UIHelpers.calcWidthProportion(game, 25,50) - story.getWidth()/2 );
        // 3/2 view heights down instead of 1; rows are spaced half a view height apart, so at the
        // scroll speed above a new row enters about every 14.2 s.
        story.setY(UIHelpers.calcHeightProportion(game, 90f,90f) - story.getPrefHeight() - game.viewHeight*3/2);
        stage.addActor(story);

        Action storyAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        story.addAction(storyAction);

        // NAMES

        Label storyNames = new Label("Kestrel", game.uiSkin, "default");
        storyNames.setAlignment(Align.center);
        storyNames.setColor(game.uiSkin.get("silver", Color.class));
        storyNames.setFontScale(game.viewHeight / game.heightBASE / 2f);
        UIHelpers.fixLabelFontSize(storyNames, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,80,80), 0);
        storyNames.setX(UIHelpers.calcWidthProportion(game, 25,50) - storyNames.getWidth()/2 );
        // Same 1.5-view-height offset as the story heading, five points lower.
        storyNames.setY(UIHelpers.calcHeightProportion(game, 85,85) - storyNames.getPrefHeight() - game.viewHeight*3/2);
        stage.addActor(storyNames);

        Action storyNamesAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyNames.addAction(storyNamesAction);

        // STORY IMAGE 2
        BaseActor storyImage2 = new BaseActor();
        // Slot 2 moves to the right column, so the rows zigzag: odd-numbered images at 25,
        // even-numbered images at 75, each opposite a heading.
        storyImage2.setTexture(game.manager.get(
                !this.end ? game.getOverridenAsset("data/backgrounds/storyCred2.jpg")
                        : game.getOverridenAsset("data/backgrounds/storyLore2.jpg"),
                Texture.class),
                UIHelpers.calcWidthProportion(game,38,38),
                UIHelpers.calcWidthProportion(game,19,19) );
        backgroundImages.add( !this.end ? "data/backgrounds/storyCred2.jpg"
                : "data/backgrounds/storyLore2.jpg" );
        // Right column, facing the story heading on the left.
        storyImage2.setX(UIHelpers.calcWidthProportion(game,75,50) - storyImage2.getWidth()/2);
        // Same 1.5-view-height offset as the story heading and names, so they scroll as one row.
        storyImage2.setY(UIHelpers.calcHeightProportion(game,99.5f, 74.5f) - storyImage2.getHeight() - game.viewHeight*3/2);
        stage.addActor(storyImage2);

        Action storyImage2Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyImage2.addAction(storyImage2Action);

        // STORY FRAME 2
        BaseActor storyFrame2 = new BaseActor();
        storyFrame2.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/storyFrame.png"), Texture.class),
                UIHelpers.calcWidthProportion(game,40,40),
                UIHelpers.calcWidthProportion(game,20,20) );
        // Frame 2 draws the frame texture already listed for unloading, so no backgroundImages
        // entry is added for it.
        storyFrame2.setX(UIHelpers.calcWidthProportion(game,75,50) - storyFrame2.getWidth()/2);
        storyFrame2.setY(UIHelpers.calcHeightProportion(game,100, 75) - storyFrame2.getHeight() - game.viewHeight*3/2);
        stage.addActor(storyFrame2);

        Action storyFrame2Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyFrame2.addAction(storyFrame2Action);

        // STORY LORE 2
        Label storyLore2 = new Label (
                !this.end ? "" : PropertiesReader.getMessage(game.gameMessages, "game.credits.lore2"),
                game.uiSkin, "default");
        storyLore2.setAlignment(Align.top);
        storyLore2.setWrap(true);
        storyLore2.setWidth(UIHelpers.calcWidthProportion(game,36,56));
        storyLore2.setColor(game.uiSkin.get("silver", Color.class));
        storyLore2.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(storyLore2, game.viewHeight/game.heightBASE, 0, UIHelpers.calcWidthProportion(game,20,12));
        storyLore2.setX(UIHelpers.calcWidthProportion(game, 75,50) - storyLore2.getWidth()/2 );
        // Hangs from frame 2 with the same gap as caption 1 under frame 1.
        storyLore2.setY(storyFrame2.getY() - UIHelpers.calcHeightProportion(game,2,1) - storyLore2.getHeight());
        stage.addActor(storyLore2);

        Action storyLore2Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyLore2.addAction(storyLore2Action);


        // PROGRAMMING
        Label programming = new Label(PropertiesReader.getMessage(game.gameMessages, "game.credits.programming"), game.uiSkin, "combat");
        programming.setAlignment(Align.center);
        programming.setColor(game.uiSkin.get("lightiron", Color.class));
        programming.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(programming, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,60,60), 0);
        // Third row: the programming heading goes to the right column, opposite image 3 on the
        // left.
        programming.setX(UIHelpers.calcWidthProportion(game, 75,50) - programming.getWidth()/2 );
        // Two view heights down, half a view height below the story row; single name line, so the
        // heading sits at 90 percent.
        programming.setY(UIHelpers.calcHeightProportion(game, 90f,90f) - programming.getPrefHeight() - game.viewHeight*2);
        stage.addActor(programming);

        Action programmingAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        programming.addAction(programmingAction);

        // NAMES

        Label programmingNames = new Label("Kestrel", game.uiSkin, "default");
        programmingNames.setAlignment(Align.center);
        programmingNames.setColor(game.uiSkin.get("silver", Color.class));
        programmingNames.setFontScale(game.viewHeight / game.heightBASE / 2f);
        UIHelpers.fixLabelFontSize(programmingNames, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,80,80), 0);
        programmingNames.setX(UIHelpers.calcWidthProportion(game, 75,50) - programmingNames.getWidth()/2 );
        // Keeps the two-view-height offset of its heading, five points lower.
        programmingNames.setY(UIHelpers.calcHeightProportion(game, 85,85) - programmingNames.getPrefHeight() - game.viewHeight*2);
        stage.addActor(programmingNames);

        Action programmingNamesAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        programmingNames.addAction(programmingNamesAction);


        // STORY IMAGE 3
        BaseActor storyImage3 = new BaseActor();
        storyImage3.setTexture(game.manager.get(
                !this.end ? game.getOverridenAsset("data/backgrounds/storyCred3.jpg")
                        : game.getOverridenAsset("data/backgrounds/storyLore3.jpg"),
                Texture.class),
                UIHelpers.calcWidthProportion(game,38,38),
                UIHelpers.calcWidthProportion(game,19,19) );
        backgroundImages.add( !this.end ? "data/backgrounds/storyCred3.jpg"
                : "data/backgrounds/storyLore3.jpg" );
        // Image 3 in the left column, in the same two-view-height row as the programming heading.
        storyImage3.setX(UIHelpers.calcWidthProportion(game,25,50) - storyImage3.getWidth()/2);
        // The 99.5 top keeps the same half-point inset inside frame 3 as in the earlier rows.
        storyImage3.setY(UIHelpers.calcHeightProportion(game,99.5f, 74.5f) - storyImage3.getHeight() - game.viewHeight*2);
        stage.addActor(storyImage3);

        Action storyImage3Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyImage3.addAction(storyImage3Action);

        // STORY FRAME 3
        BaseActor storyFrame3 = new BaseActor();
        storyFrame3.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/storyFrame.png"), Texture.class),
                UIHelpers.calcWidthProportion(game,40,40),
                UIHelpers.calcWidthProportion(game,20,20) );
        storyFrame3.setX(UIHelpers.calcWidthProportion(game,25,50) - storyFrame3.getWidth()/2);
        storyFrame3.setY(UIHelpers.calcHeightProportion(game,100, 75) - storyFrame3.getHeight() - game.viewHeight*2);
        stage.addActor(storyFrame3);

        Action storyFrame3Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyFrame3.addAction(storyFrame3Action);

        // STORY LORE 3
        Label storyLore3 = new Label (
                !this.end ? "" : PropertiesReader.getMessage(game.gameMessages, "game.credits.lore3"),
                game.uiSkin, "default");
        storyLore3.setAlignment(Align.top);
        storyLore3.setWrap(true);
        storyLore3.setWidth(UIHelpers.calcWidthProportion(game,36,56));
        storyLore3.setColor(game.uiSkin.get("silver", Color.class));
        storyLore3.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(storyLore3, game.viewHeight/game.heightBASE, 0, UIHelpers.calcWidthProportion(game,20,12));
        storyLore3.setX(UIHelpers.calcWidthProportion(game, 25,50) - storyLore3.getWidth()/2 );
        // Tied to frame 3's Y, like the other captions.
        storyLore3.setY(storyFrame3.getY() - UIHelpers.calcHeightProportion(game,2,1) - storyLore3.getHeight());
        stage.addActor(storyLore3);

        Action storyLore3Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyLore3.addAction(storyLore3Action);


        // GRAPHICS AND SOUND
        Label graphics = new Label(PropertiesReader.getMessage(game.gameMessages, "game.credits.graphicssound"), game.uiSkin, "combat");
        graphics.setAlignment(Align.center);
        graphics.setColor(game.uiSkin.get("lightiron", Color.class));
        graphics.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(graphics, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,60,60), 0);
        // Fourth row: the graphics-and-sound heading in the left column, opposite image 4.
        graphics.setX(UIHelpers.calcWidthProportion(game, 25,50) - graphics.getWidth()/2 );
        // 5/2 view heights down, half a view height below the programming row.
        graphics.setY(UIHelpers.calcHeightProportion(game, 90f,90f) - graphics.getPrefHeight() - game.viewHeight*5/2);
        stage.addActor(graphics);

        Action graphicsAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        graphics.addAction(graphicsAction);

        // NAMES

        Label graphicsNames = new Label("Kestrel", game.uiSkin, "default");
        graphicsNames.setAlignment(Align.center);
        graphicsNames.setColor(game.uiSkin.get("silver", Color.class));
        graphicsNames.setFontScale(game.viewHeight / game.heightBASE / 2f);
        UIHelpers.fixLabelFontSize(graphicsNames, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,80,80), 0);
        graphicsNames.setX(UIHelpers.calcWidthProportion(game, 25,50) - graphicsNames.getWidth()/2 );
        // Follows the heading's 2.5-view-height offset.
        graphicsNames.setY(UIHelpers.calcHeightProportion(game, 85,85) - graphicsNames.getPrefHeight() - game.viewHeight*5/2);
        stage.addActor(graphicsNames);

        Action graphicsNamesAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        graphicsNames.addAction(graphicsNamesAction);


        // STORY IMAGE 4
        BaseActor storyImage4 = new BaseActor();
        storyImage4.setTexture(game.manager.get(
                !this.end ? game.getOverridenAsset("data/backgrounds/storyCred4.jpg")
                        : game.getOverridenAsset("data/backgrounds/storyLore4.jpg"),
                Texture.class),
                UIHelpers.calcWidthProportion(game,38,38),
                UIHelpers.calcWidthProportion(game,19,19) );
        backgroundImages.add( !this.end ? "data/backgrounds/storyCred4.jpg"
                : "data/backgrounds/storyLore4.jpg" );
        // Image 4 in the right column, in the 2.5-view-height row.
        storyImage4.setX(UIHelpers.calcWidthProportion(game,75,50) - storyImage4.getWidth()/2);
        // Same 5/2 offset as the graphics heading, so they scroll side by side.
        storyImage4.setY(UIHelpers.calcHeightProportion(game,99.5f, 74.5f) - storyImage4.getHeight() - game.viewHeight*5/2);
        stage.addActor(storyImage4);

        Action storyImage4Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyImage4.addAction(storyImage4Action);

        // STORY FRAME 4
        BaseActor storyFrame4 = new BaseActor();
        storyFrame4.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/storyFrame.png"), Texture.class),
                UIHelpers.calcWidthProportion(game,40,40),
                UIHelpers.calcWidthProportion(game,20,20) );
        storyFrame4.setX(UIHelpers.calcWidthProportion(game,75,50) - storyFrame4.getWidth()/2);
        storyFrame4.setY(UIHelpers.calcHeightProportion(game,100, 75) - storyFrame4.getHeight() - game.viewHeight*5/2);
        stage.addActor(storyFrame4);

        Action storyFrame4Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyFrame4.addAction(storyFrame4Action);

        // STORY LORE 4
        Label storyLore4 = new Label (
                !this.end ? "" : PropertiesReader.getMessage(game.gameMessages, "game.credits.lore4"),
                game.uiSkin, "default");
        storyLore4.setAlignment(Align.top);
        storyLore4.setWrap(true);
        storyLore4.setWidth(UIHelpers.calcWidthProportion(game,36,56));
        storyLore4.setColor(game.uiSkin.get("silver", Color.class));
        storyLore4.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(storyLore4, game.viewHeight/game.heightBASE, 0, UIHelpers.calcWidthProportion(game,20,12));
        storyLore4.setX(UIHelpers.calcWidthProportion(game, 75,50) - storyLore4.getWidth()/2 );
        // Hangs under frame 4 by the same 2 or 1 percent gap.
        storyLore4.setY(storyFrame4.getY() - UIHelpers.calcHeightProportion(game,2,1) - storyLore4.getHeight());
        stage.addActor(storyLore4);

        Action storyLore4Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyLore4.addAction(storyLore4Action);


        // CHARACTER
        Label character = new Label(PropertiesReader.getMessage(game.gameMessages, "game.credits.character"), game.uiSkin, "combat");
        character.setAlignment(Align.center);
        character.setColor(game.uiSkin.get("lightiron", Color.class));
        character.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(character, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,60,60), 0);
        // Fifth row: the character heading returns to the right column, opposite image 5.
        character.setX(UIHelpers.calcWidthProportion(game, 75,50) - character.getWidth()/2 );
        // Three view heights down; two name lines, so the heading starts at 92.5 instead of 90 to
        // make room.
        character.setY(UIHelpers.calcHeightProportion(game, 92.5f,92.5f) - character.getPrefHeight() - game.viewHeight*3);
        stage.addActor(character);

        Action characterAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        character.addAction(characterAction);

        // NAMES
        Label characterNames = new Label("Marten Voss\nKestrel", game.uiSkin, "default");
        characterNames.setAlignment(Align.center);
        characterNames.setColor(game.uiSkin.get("silver", Color.class));
        characterNames.setFontScale(game.viewHeight / game.heightBASE / 2f);
        UIHelpers.fixLabelFontSize(characterNames, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,80,80), 0);
        characterNames.setX(UIHelpers.calcWidthProportion(game, 75,50) - characterNames.getWidth()/2 );
        // Five points below the heading, on the same three-view-height offset.
        characterNames.setY(UIHelpers.calcHeightProportion(game, 87.5f,87.5f) - characterNames.getPrefHeight() - game.viewHeight*3);
        stage.addActor(characterNames);

        Action characterNamesAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        characterNames.addAction(characterNamesAction);


        // STORY IMAGE 5
        BaseActor storyImage5 = new BaseActor();
        storyImage5.setTexture(game.manager.get(
                !this.end ? game.getOverridenAsset("data/backgrounds/storyCred5.jpg")
                        : game.getOverridenAsset("data/backgrounds/storyLore5.jpg"),
                Texture.class),
                UIHelpers.calcWidthProportion(game,38,38),
                UIHelpers.calcWidthProportion(game,19,19) );
        backgroundImages.add( !this.end ? "data/backgrounds/storyCred5.jpg"
                : "data/backgrounds/storyLore5.jpg" );
        storyImage5.setX(UIHelpers.calcWidthProportion(game,25,50) - storyImage5.getWidth()/2);
        // Image 5 in the left column, in the three-view-height row.
        storyImage5.setY(UIHelpers.calcHeightProportion(game,99.5f, 74.5f) - storyImage5.getHeight() - game.viewHeight*3);
        stage.addActor(storyImage5);

        Action storyImage5Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyImage5.addAction(storyImage5Action);

        // STORY FRAME 5
        BaseActor storyFrame5 = new BaseActor();
        storyFrame5.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/storyFrame.png"), Texture.class),
                UIHelpers.calcWidthProportion(game,40,40),
                UIHelpers.calcWidthProportion(game,20,20) );
        storyFrame5.setX(UIHelpers.calcWidthProportion(game,25,50) - storyFrame5.getWidth()/2);
        storyFrame5.setY(UIHelpers.calcHeightProportion(game,100, 75) - storyFrame5.getHeight() - game.viewHeight*3);
        stage.addActor(storyFrame5);

        Action storyFrame5Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyFrame5.addAction(storyFrame5Action);

        // STORY LORE 5
        Label storyLore5 = new Label (
                !this.end ? "" : PropertiesReader.getMessage(game.gameMessages, "game.credits.lore5"),
                game.uiSkin, "default");
        storyLore5.setAlignment(Align.top);
        storyLore5.setWrap(true);
        storyLore5.setWidth(UIHelpers.calcWidthProportion(game,36,56));
        storyLore5.setColor(game.uiSkin.get("silver", Color.class));
        storyLore5.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(storyLore5, game.viewHeight/game.heightBASE, 0, UIHelpers.calcWidthProportion(game,20,12));
        storyLore5.setX(UIHelpers.calcWidthProportion(game, 25,50) - storyLore5.getWidth()/2 );
        // Placed under frame 5 in the same way as the earlier captions.
        storyLore5.setY(storyFrame5.getY() - UIHelpers.calcHeightProportion(game,2,1) - storyLore5.getHeight());
        stage.addActor(storyLore5);

        Action storyLore5Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyLore5.addAction(storyLore5Action);


        // MUSIC
        Label music = new Label(PropertiesReader.getMessage(game.gameMessages, "game.credits.music"), game.uiSkin, "combat");
        music.setAlignment(Align.center);
        music.setColor(game.uiSkin.get("lightiron", Color.class));
        music.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(music, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,60,60), 0);
        // Sixth row: the music heading in the left column, opposite image 6.
        music.setX(UIHelpers.calcWidthProportion(game, 25,50) - music.getWidth()/2 );
        // 7/2 view heights down; two name lines, so 92.5 percent like the design and character
        // headings.
        music.setY(UIHelpers.calcHeightProportion(game, 92.5f,92.5f) - music.getPrefHeight() - game.viewHeight*7/2);
        stage.addActor(music);

        Action musicAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        music.addAction(musicAction);

        // NAMES
        Label musicNames = new Label("Lucas Ferrant\nIvo Stenberg", game.uiSkin, "default");
        musicNames.setAlignment(Align.center);
        musicNames.setColor(game.uiSkin.get("silver", Color.class));
        musicNames.setFontScale(game.viewHeight / game.heightBASE / 2f);
        UIHelpers.fixLabelFontSize(musicNames, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,80,80), 0);
        musicNames.setX(UIHelpers.calcWidthProportion(game, 25,50) - musicNames.getWidth()/2 );
        // Follows the 3.5-view-height offset of its heading.
        musicNames.setY(UIHelpers.calcHeightProportion(game, 87.5f,87.5f) - musicNames.getPrefHeight() - game.viewHeight*7/2);
        stage.addActor(musicNames);

        Action musicNamesAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        musicNames.addAction(musicNamesAction);


        // STORY IMAGE 6
        BaseActor storyImage6 = new BaseActor();
        storyImage6.setTexture(game.manager.get(
                !this.end ? game.getOverridenAsset("data/backgrounds/storyCred6.jpg")
                        : game.getOverridenAsset("data/backgrounds/storyLore6.jpg"),
                Texture.class),
                UIHelpers.calcWidthProportion(game,38,38),
                UIHelpers.calcWidthProportion(game,19,19) );
        backgroundImages.add( !this.end ? "data/backgrounds/storyCred6.jpg"
                : "data/backgrounds/storyLore6.jpg" );
        storyImage6.setX(UIHelpers.calcWidthProportion(game,75,50) - storyImage6.getWidth()/2);
        // Image 6 in the right column, in the 3.5-view-height row.
        storyImage6.setY(UIHelpers.calcHeightProportion(game,99.5f, 74.5f) - storyImage6.getHeight() - game.viewHeight*7/2);
        stage.addActor(storyImage6);

        Action storyImage6Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyImage6.addAction(storyImage6Action);

        // STORY FRAME 6
        BaseActor storyFrame6 = new BaseActor();
        storyFrame6.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/storyFrame.png"), Texture.class),
                UIHelpers.calcWidthProportion(game,40,40),
                UIHelpers.calcWidthProportion(game,20,20) );
        storyFrame6.setX(UIHelpers.calcWidthProportion(game,75,50) - storyFrame6.getWidth()/2);
        storyFrame6.setY(UIHelpers.calcHeightProportion(game,100, 75) - storyFrame6.getHeight() - game.viewHeight*7/2);
        stage.addActor(storyFrame6);

        Action storyFrame6Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyFrame6.addAction(storyFrame6Action);

        // STORY LORE 6
        Label storyLore6 = new Label (
                !this.end ? "" : PropertiesReader.getMessage(game.gameMessages, "game.credits.lore6"),
                game.uiSkin, "default");
        storyLore6.setAlignment(Align.top);
        storyLore6.setWrap(true);
        storyLore6.setWidth(UIHelpers.calcWidthProportion(game,36,56));
        storyLore6.setColor(game.uiSkin.get("silver", Color.class));
        storyLore6.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(storyLore6, game.viewHeight/game.heightBASE, 0, UIHelpers.calcWidthProportion(game,20,12));
        storyLore6.setX(UIHelpers.calcWidthProportion(game, 75,50) - storyLore6.getWidth()/2 );
        // Hangs under frame 6 like the other captions.
        storyLore6.setY(storyFrame6.getY() - UIHelpers.calcHeightProportion(game,2,1) - storyLore6.getHeight());
        stage.addActor(storyLore6);

        Action storyLore6Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyLore6.addAction(storyLore6Action);


        // SOUND
        Label sound = new Label(PropertiesReader.getMessage(game.gameMessages, "game.credits.sound"), game.uiSkin, "combat");
        sound.setAlignment(Align.center);
        sound.setColor(game.uiSkin.get("lightiron", Color.class));
        sound.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(sound, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,60,60), 0);
        // Seventh row: the sound heading in the right column, opposite image 7.
        sound.setX(UIHelpers.calcWidthProportion(game, 75,50) - sound.getWidth()/2 );
        // Four view heights down; single name line, so the heading sits at 90 percent.
        sound.setY(UIHelpers.calcHeightProportion(game, 90f,90f) - sound.getPrefHeight() - game.viewHeight*4);
        stage.addActor(sound);

        Action soundAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        sound.addAction(soundAction);

        // NAMES

        Label soundNames = new Label("Kestrel", game.uiSkin, "default");
        soundNames.setAlignment(Align.center);
        soundNames.setColor(game.uiSkin.get("silver", Color.class));
        soundNames.setFontScale(game.viewHeight / game.heightBASE / 2f);
        UIHelpers.fixLabelFontSize(soundNames, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,80,80), 0);
        soundNames.setX(UIHelpers.calcWidthProportion(game, 75,50) - soundNames.getWidth()/2 );
        // Same four-view-height offset as the sound heading.
        soundNames.setY(UIHelpers.calcHeightProportion(game, 85,85) - soundNames.getPrefHeight() - game.viewHeight*4);
        stage.addActor(soundNames);

        Action soundNamesAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        soundNames.addAction(soundNamesAction);


        // STORY IMAGE 7
        BaseActor storyImage7 = new BaseActor();
        storyImage7.setTexture(game.manager.get(
                !this.end ? game.getOverridenAsset("data/backgrounds/storyCred7.jpg")
                        : game.getOverridenAsset("data/backgrounds/storyLore7.jpg"),
                Texture.class),
                UIHelpers.calcWidthProportion(game,38,38),
                UIHelpers.calcWidthProportion(game,19,19) );
        backgroundImages.add( !this.end ? "data/backgrounds/storyCred7.jpg"
                : "data/backgrounds/storyLore7.jpg" );
        storyImage7.setX(UIHelpers.calcWidthProportion(game,25,50) - storyImage7.getWidth()/2);
        // Image 7 in the left column, in the four-view-height row.
        storyImage7.setY(UIHelpers.calcHeightProportion(game,99.5f, 74.5f) - storyImage7.getHeight() - game.viewHeight*4);
        stage.addActor(storyImage7);

        Action storyImage7Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyImage7.addAction(storyImage7Action);

        // STORY FRAME 7
        BaseActor storyFrame7 = new BaseActor();
        storyFrame7.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/storyFrame.png"), Texture.class),
                UIHelpers.calcWidthProportion(game,40,40),
                UIHelpers.calcWidthProportion(game,20,20) );
        storyFrame7.setX(UIHelpers.calcWidthProportion(game,25,50) - storyFrame7.getWidth()/2);
        storyFrame7.setY(UIHelpers.calcHeightProportion(game,100, 75) - storyFrame7.getHeight() - game.viewHeight*4);
        stage.addActor(storyFrame7);

        Action storyFrame7Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyFrame7.addAction(storyFrame7Action);

        // STORY LORE 7
        Label storyLore7 = new Label (
                !this.end ? "" : PropertiesReader.getMessage(game.gameMessages, "game.credits.lore7"),
                game.uiSkin, "default");
        storyLore7.setAlignment(Align.top);
        storyLore7.setWrap(true);
        storyLore7.setWidth(UIHelpers.calcWidthProportion(game,36,56));
        storyLore7.setColor(game.uiSkin.get("silver", Color.class));
        storyLore7.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(storyLore7, game.viewHeight/game.heightBASE, 0, UIHelpers.calcWidthProportion(game,20,12));
        storyLore7.setX(UIHelpers.calcWidthProportion(game, 25,50) - storyLore7.getWidth()/2 );
        // Hangs under frame 7 like the other captions.
        storyLore7.setY(storyFrame7.getY() - UIHelpers.calcHeightProportion(game,2,1) - storyLore7.getHeight());
        stage.addActor(storyLore7);

        Action storyLore7Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyLore7.addAction(storyLore7Action);


        // TESTING
        Label testing = new Label(PropertiesReader.getMessage(game.gameMessages, "game.credits.testing"), game.uiSkin, "combat");
        testing.setAlignment(Align.center);
        testing.setColor(game.uiSkin.get("lightiron", Color.class));
        testing.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(testing, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,60,60), 0);
        // Eighth row: the testing heading in the left column, opposite image 8.
        testing.setX(UIHelpers.calcWidthProportion(game, 25,50) - testing.getWidth()/2 );
        // 9/2 view heights down; three name lines, so the heading starts higher, at 95 percent.
        testing.setY(UIHelpers.calcHeightProportion(game, 95f,95f) - testing.getPrefHeight() - game.viewHeight*9/2);
        stage.addActor(testing);

        Action testingAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        testing.addAction(testingAction);

        // NAMES

        Label testingNames = new Label("Kestrel\nTomas Ruiz Lindqvist\nClara Benet Orriols", game.uiSkin, "default");
        testingNames.setAlignment(Align.center);
        testingNames.setColor(game.uiSkin.get("silver", Color.class));
        testingNames.setFontScale(game.viewHeight / game.heightBASE / 2f);
        UIHelpers.fixLabelFontSize(testingNames, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,80,80), 0);
        testingNames.setX(UIHelpers.calcWidthProportion(game, 25,50) - testingNames.getWidth()/2 );
        // Starts at 90 percent, five points below its heading, with room for three lines.
        testingNames.setY(UIHelpers.calcHeightProportion(game, 90,90) - testingNames.getPrefHeight() - game.viewHeight*9/2);
        stage.addActor(testingNames);

        Action testingNamesAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        testingNames.addAction(testingNamesAction);


        // STORY IMAGE 8
        BaseActor storyImage8 = new BaseActor();
        storyImage8.setTexture(game.manager.get(
                !this.end ? game.getOverridenAsset("data/backgrounds/storyCred8.jpg")
                        : game.getOverridenAsset("data/backgrounds/storyLore8.jpg"),
                Texture.class),
                UIHelpers.calcWidthProportion(game,38,38),
                UIHelpers.calcWidthProportion(game,19,19) );
        backgroundImages.add( !this.end ? "data/backgrounds/storyCred8.jpg"
                : "data/backgrounds/storyLore8.jpg" );
        storyImage8.setX(UIHelpers.calcWidthProportion(game,75,50) - storyImage8.getWidth()/2);
        // Image 8 in the right column, in the 4.5-view-height row.
        storyImage8.setY(UIHelpers.calcHeightProportion(game,99.5f, 74.5f) - storyImage8.getHeight() - game.viewHeight*9/2);
        stage.addActor(storyImage8);

        Action storyImage8Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyImage8.addAction(storyImage8Action);

        // STORY FRAME 8
        BaseActor storyFrame8 = new BaseActor();
        storyFrame8.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/storyFrame.png"), Texture.class),
                UIHelpers.calcWidthProportion(game,40,40),
                UIHelpers.calcWidthProportion(game,20,20) );
        storyFrame8.setX(UIHelpers.calcWidthProportion(game,75,50) - storyFrame8.getWidth()/2);
        storyFrame8.setY(UIHelpers.calcHeightProportion(game,100, 75) - storyFrame8.getHeight() - game.viewHeight*9/2);
        stage.addActor(storyFrame8);

        Action storyFrame8Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyFrame8.addAction(storyFrame8Action);

        // STORY LORE 8
        Label storyLore8 = new Label (
                !this.end ? "" : PropertiesReader.getMessage(game.gameMessages, "game.credits.lore8"),
                game.uiSkin, "default");
        storyLore8.setAlignment(Align.top);
        storyLore8.setWrap(true);
        storyLore8.setWidth(UIHelpers.calcWidthProportion(game,36,56));
        storyLore8.setColor(game.uiSkin.get("silver", Color.class));
        storyLore8.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(storyLore8, game.viewHeight/game.heightBASE, 0, UIHelpers.calcWidthProportion(game,20,12));
        storyLore8.setX(UIHelpers.calcWidthProportion(game, 75,50) - storyLore8.getWidth()/2 );
        // Hangs under frame 8 like the other captions.
        storyLore8.setY(storyFrame8.getY() - UIHelpers.calcHeightProportion(game,2,1) - storyLore8.getHeight());
        stage.addActor(storyLore8);

        Action storyLore8Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyLore8.addAction(storyLore8Action);


        // SPECIAL THANKS
        Label special = new Label(PropertiesReader.getMessage(game.gameMessages, "game.credits.special"), game.uiSkin, "combat");
        special.setAlignment(Align.center);
        special.setColor(game.uiSkin.get("lightiron", Color.class));
        special.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(special, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,60,60), 0);
        // Ninth row: the special-thanks heading in the right column, opposite image 9.
        special.setX(UIHelpers.calcWidthProportion(game, 75,50) - special.getWidth()/2 );
        // Five view heights down; four name lines, the longest list, so the heading starts
        // highest, at 97.5 percent.
        special.setY(UIHelpers.calcHeightProportion(game, 97.5f,97.5f) - special.getPrefHeight() - game.viewHeight*5);
        stage.addActor(special);

        Action specialAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        special.addAction(specialAction);

        // NAMES

        Label specialNames = new Label("Clara Benet Orriols\nPau Serrat Vidal\nHugo Prats Moreno\nLaia Font Soler", game.uiSkin, "default");
        specialNames.setAlignment(Align.center);
        specialNames.setColor(game.uiSkin.get("silver", Color.class));
        specialNames.setFontScale(game.viewHeight / game.heightBASE / 2f);
        UIHelpers.fixLabelFontSize(specialNames, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,80,80), 0);
        specialNames.setX(UIHelpers.calcWidthProportion(game, 75,50) - specialNames.getWidth()/2 );
        // Five points below the heading at 92.5, on the same five-view-height offset.
        specialNames.setY(UIHelpers.calcHeightProportion(game, 92.5f,92.5f) - specialNames.getPrefHeight() - game.viewHeight*5);
        stage.addActor(specialNames);

        Action specialNamesAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        specialNames.addAction(specialNamesAction);


        // STORY IMAGE 9
        BaseActor storyImage9 = new BaseActor();
        // In lore mode game.violenceFilter picks one of the two preloaded ninth lore images; in
        // credits mode the flag is not read. It is read only here, during create(), so changing it
        // while the roll runs has no effect on this screen.
        storyImage9.setTexture(game.manager.get(
                !this.end ? game.getOverridenAsset("data/backgrounds/storyCred9.jpg") :
                        game.violenceFilter ? game.getOverridenAsset("data/backgrounds/storyLore9nv.jpg") :
                                game.getOverridenAsset("data/backgrounds/storyLore9.jpg"),
                Texture.class),
                UIHelpers.calcWidthProportion(game,38,38),
                UIHelpers.calcWidthProportion(game,19,19) );
        // Lore mode lists both variants because both were queued above regardless of the filter,
        // and each needs to be unloaded.
        if (!this.end) {
            backgroundImages.add( "data/backgrounds/storyCred9.jpg");
        }
        else {
            backgroundImages.add( "data/backgrounds/storyLore9.jpg");
            backgroundImages.add( "data/backgrounds/storyLore9nv.jpg");
        }
        storyImage9.setX(UIHelpers.calcWidthProportion(game,25,50) - storyImage9.getWidth()/2);
        // Image 9 in the left column, in the five-view-height row.
        storyImage9.setY(UIHelpers.calcHeightProportion(game,99.5f, 74.5f) - storyImage9.getHeight() - game.viewHeight*5);
        stage.addActor(storyImage9);

        Action storyImage9Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyImage9.addAction(storyImage9Action);

        // STORY FRAME 9
        BaseActor storyFrame9 = new BaseActor();
        storyFrame9.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/storyFrame.png"), Texture.class),
                UIHelpers.calcWidthProportion(game,40,40),
                UIHelpers.calcWidthProportion(game,20,20) );
        storyFrame9.setX(UIHelpers.calcWidthProportion(game,25,50) - storyFrame9.getWidth()/2);
        storyFrame9.setY(UIHelpers.calcHeightProportion(game,100, 75) - storyFrame9.getHeight() - game.viewHeight*5);
        stage.addActor(storyFrame9);

        Action storyFrame9Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyFrame9.addAction(storyFrame9Action);

        // STORY LORE 9
        Label storyLore9 = new Label (
                !this.end ? "" : PropertiesReader.getMessage(game.gameMessages, "game.credits.lore9"),
                game.uiSkin, "default");
        storyLore9.setAlignment(Align.top);
        storyLore9.setWrap(true);
        storyLore9.setWidth(UIHelpers.calcWidthProportion(game,36,56));
        storyLore9.setColor(game.uiSkin.get("silver", Color.class));
        storyLore9.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(storyLore9, game.viewHeight/game.heightBASE, 0, UIHelpers.calcWidthProportion(game,20,12));
        storyLore9.setX(UIHelpers.calcWidthProportion(game, 25,50) - storyLore9.getWidth()/2 );
        // Hangs under frame 9 like the other captions.
        storyLore9.setY(storyFrame9.getY() - UIHelpers.calcHeightProportion(game,2,1) - storyLore9.getHeight());
        stage.addActor(storyLore9);

        Action storyLore9Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyLore9.addAction(storyLore9Action);


        // ACKNOWLEDGEMENTS
        Label acknowledgements = new Label(PropertiesReader.getMessage(game.gameMessages, "game.credits.acknowledgments"), game.uiSkin, "combat");
        acknowledgements.setAlignment(Align.center);
        acknowledgements.setColor(game.uiSkin.get("lightiron", Color.class));
        acknowledgements.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(acknowledgements, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,60,60), 0);
        // Tenth row: the acknowledgements heading in the left column, opposite image 10.
        acknowledgements.setX(UIHelpers.calcWidthProportion(game, 25,50) - acknowledgements.getWidth()/2 );
        // 11/2 view heights down, half a view height below the special-thanks row.
        acknowledgements.setY(UIHelpers.calcHeightProportion(game, 90f,90f) - acknowledgements.getPrefHeight() - game.viewHeight*11/2);
        stage.addActor(acknowledgements);

        Action acknowledgementsAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        acknowledgements.addAction(acknowledgementsAction);

        // NAMES
        Label acknowledgementsNames = new Label("LibGDX framework", game.uiSkin, "default");
        // Only this names label wraps, and it is fitted against 60 percent of the width instead of
        // the 80 the other names use.
        acknowledgementsNames.setWrap(true);
        acknowledgementsNames.setAlignment(Align.center);
        acknowledgementsNames.setColor(game.uiSkin.get("silver", Color.class));
        acknowledgementsNames.setFontScale(game.viewHeight / game.heightBASE / 2f);
        UIHelpers.fixLabelFontSize(acknowledgementsNames, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,60,60), 0);
        acknowledgementsNames.setX(UIHelpers.calcWidthProportion(game, 25,50) - acknowledgementsNames.getWidth()/2 );
        // Follows the 5.5-view-height offset of its heading.
        acknowledgementsNames.setY(UIHelpers.calcHeightProportion(game, 85f,85f) - acknowledgementsNames.getPrefHeight() - game.viewHeight*11/2);
        stage.addActor(acknowledgementsNames);

        Action acknowledgementsNamesAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        acknowledgementsNames.addAction(acknowledgementsNamesAction);


        // STORY IMAGE 10
        BaseActor storyImage10 = new BaseActor();
        storyImage10.setTexture(game.manager.get(
                !this.end ? game.getOverridenAsset("data/backgrounds/storyCred10.jpg")
                        : game.getOverridenAsset("data/backgrounds/storyLore10.jpg"),
                Texture.class),
                UIHelpers.calcWidthProportion(game,38,38),
                UIHelpers.calcWidthProportion(game,19,19) );
        backgroundImages.add( !this.end ? "data/backgrounds/storyCred10.jpg"
                : "data/backgrounds/storyLore10.jpg" );
        storyImage10.setX(UIHelpers.calcWidthProportion(game,75,50) - storyImage10.getWidth()/2);
        // Image 10 in the right column, in the last image row at 5.5 view heights.
        storyImage10.setY(UIHelpers.calcHeightProportion(game,99.5f, 74.5f) - storyImage10.getHeight() - game.viewHeight*11/2);
        stage.addActor(storyImage10);

        Action storyImage10Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyImage10.addAction(storyImage10Action);

        // STORY FRAME 10
        BaseActor storyFrame10 = new BaseActor();
        storyFrame10.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/storyFrame.png"), Texture.class),
                UIHelpers.calcWidthProportion(game,40,40),
                UIHelpers.calcWidthProportion(game,20,20) );
        storyFrame10.setX(UIHelpers.calcWidthProportion(game,75,50) - storyFrame10.getWidth()/2);
        // Last frame, sharing the same texture and offset as image 10.
        storyFrame10.setY(UIHelpers.calcHeightProportion(game,100, 75) - storyFrame10.getHeight() - game.viewHeight*11/2);
        stage.addActor(storyFrame10);

        Action storyFrame10Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyFrame10.addAction(storyFrame10Action);

        // STORY LORE 10
        Label storyLore10 = new Label (
                !this.end ? "" : PropertiesReader.getMessage(game.gameMessages, "game.credits.lore10"),
                game.uiSkin, "default");
        storyLore10.setAlignment(Align.top);
        storyLore10.setWrap(true);
        storyLore10.setWidth(UIHelpers.calcWidthProportion(game,36,56));
        storyLore10.setColor(game.uiSkin.get("silver", Color.class));
        storyLore10.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(storyLore10, game.viewHeight/game.heightBASE, 0, UIHelpers.calcWidthProportion(game,20,12));
        storyLore10.setX(UIHelpers.calcWidthProportion(game, 75,50) - storyLore10.getWidth()/2 );
        // Hangs under frame 10 like the other captions.
        storyLore10.setY(storyFrame10.getY() - UIHelpers.calcHeightProportion(game,2,1) - storyLore10.getHeight());
        stage.addActor(storyLore10);

        Action storyLore10Action = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        storyLore10.addAction(storyLore10Action);

        // THANK YOU

        Label thanks = new Label(PropertiesReader.getMessage(game.gameMessages, "game.credits.thanks"), game.uiSkin, "combat");
        thanks.setAlignment(Align.center);
        thanks.setColor(game.uiSkin.get("lightiron", Color.class));
        thanks.setFontScale(game.viewHeight / game.heightBASE);
        UIHelpers.fixLabelFontSize(thanks, game.viewHeight/game.heightBASE, UIHelpers.calcWidthProportion(game,60f,60f), 0);
        // Centred on 50 in both percentages, outside the two-column zigzag of the rows above.
        thanks.setX(UIHelpers.calcWidthProportion(game, 50,50) - thanks.getWidth()/2 );
        // Placed exactly six view heights down, the distance each actor rises, so when the scroll
        // ends at 180.5 s its top edge rests on the 60 percent line where the title's bottom edge
        // began, and it stays there until render() leaves at 190 s.
        thanks.setY(UIHelpers.calcHeightProportion(game, 60,60) - thanks.getPrefHeight() - game.viewHeight*6);
        stage.addActor(thanks);

        // The same 10.5 s lead-in and 170 s rise as every other row, which is what brings the
        // label to rest in place.
        Action thanksAction = Actions.sequence(
                Actions.delay(8.5f),
                Actions.delay(2.0f),
                Actions.moveBy(0f,game.viewHeight*6.0f,170.0f)
        );
        thanks.addAction(thanksAction);


        // FADE OVERLAY
        addFadeOverlay(1.0f);

    }

    /**
     * Each frame: advance the actions, count time, then either switch to the main menu or clear
     * and draw the stage.
     */
    @Override
    public void render(float delta) {
        // Runs every attached action, the fades and the scroll, for this frame's delta; the
        // scroll's position depends only on the summed deltas, not on the frame rate.
        stage.act(delta);
        // Summed after act(), so the time check below sees the total that includes this frame.
        elapsedTime += delta;

        // 190 s leaves about 9.5 s after the last movement ends at 10.5 + 170 = 180.5 s, time for
        // the thanks label to rest on screen.
        if (elapsedTime > 190.0f) {
            // If credits end, return to main menu
            game.mainMenuScreen = new MainMenuScreen(game);
            // A fresh MainMenuScreen is built and stored on game.mainMenuScreen before switching
            // to it.
            game.setScreen(game.mainMenuScreen);
            // Unloads every texture this screen recorded; the music started in create() is left
            // playing.
            dispose();
            // Returning skips the clear and stage.draw() below, which would otherwise draw actors
            // whose textures were just unloaded.
            return;
        }

        // Clears to opaque black each frame, so transparent actors and any area the actors do not
        // cover show black instead of the previous frame.
        Gdx.gl.glClearColor( Color.BLACK.r, Color.BLACK.g, Color.BLACK.b, Color.BLACK.a );
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Draws actors in the order they were added: fog first, then each picture under its frame,
        // and the rest in creation order.
        stage.draw();
    }

    /**
     * Releases the textures create() loaded, by walking the recorded paths.
     */
    @Override
    public void dispose() {
        for (String currImage : backgroundImages) {
            // Each path goes through getOverridenAsset, the same call used with manager.get in
            // create(), so the name unloaded matches the name fetched.
            game.manager.unload(game.getOverridenAsset(currImage));
        }
    }

    /**
     * Lets the player skip the roll with Escape or the Android Back key.
     */
    @Override
    public boolean keyDown(int keycode) {
        // Any other key is ignored and the roll continues.
        if ( keycode == Keys.ESCAPE || keycode == Keys.BACK ) {
            // Skip the credits and return to main menu
            game.mainMenuScreen = new MainMenuScreen(game);
            game.setScreen(game.mainMenuScreen);
            // The same switch-and-unload steps as the timeout in render().
            dispose();
        }

        // Returns false even after the switch, reporting the key as not handled, so other input
        // processors in the chain still receive it.
        return false;
    }
}
