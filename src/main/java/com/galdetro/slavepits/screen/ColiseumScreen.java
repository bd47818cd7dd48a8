/*
 * Lays out every saved house as a portrait grid of up to three columns, highlights the fighters,
 * and then hands off to the ranking screen. The constructor stores the enemy, player and promotion
 * slot numbers as text and calls create. create stops the running music, reorders the saved house
 * list, and adds a portrait, frame, red border and connecting lines for each house to the stage.
 * On the first render frame the crowd loop starts, and if a promotion slot is given, the player's
 * three actors trade places with that slot's three actors. The next button appears after three
 * seconds and can also be fired with the configured next key; it stops the crowd sound and asks
 * the story for the ranking screen.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.util.StringList;

import java.util.ArrayList;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;
import static com.galdetro.slavepits.actor.UIHelpers.calcHeightProportion;
import static com.galdetro.slavepits.actor.UIHelpers.calcWidthProportion;
import static com.galdetro.slavepits.actor.UIHelpers.portraitModeFixBackground;
import static com.galdetro.slavepits.actor.UIHelpers.portraitModeFixBackgroundDispose;
import static com.galdetro.slavepits.game.Story.getNextScreen;

/**
 * Displays the fights that were scheduled for this turn.
 */
public class ColiseumScreen extends BaseScreen {

    /**
     * Acts as a first-frame flag: render starts the crowd loop and the promotion swap only while
     * this is still 0, then adds each frame's delta to it.
     */
    public Float elapsedTime = 0f;

    public Button nextButton;

    /**
     * '#'-separated list of opponent keys read from the save game. A house's index in this list is
     * the grid slot that player, enemies and promotion refer to.
     */
    StringBuilder houses = new StringBuilder();
    /**
     * These three lists run in parallel by slot: the portrait, frame and border of one house share
     * an index, and render's swap relies on that.
     */
    ArrayList <BaseActor> portraits = new ArrayList<>();
    ArrayList <BaseActor> portraitsFrame = new ArrayList<>();
    ArrayList <BaseActor> portraitsBorder = new ArrayList<>();

    /**
     * enemies holds comma-separated slot numbers. player and promotion each hold one slot number
     * as text, and promotion is empty when no swap happens.
     */
    String enemies = "";
    String player = "";
    String promotion = "";

    /**
     * Field initializers run after super(g) returns, so game is read after the base constructor.
     * The border is this much larger on each axis and is shifted back by half so it stays centred
     * on its portrait.
     */
    float borderSpace = calcHeightProportion(game, 0.8f, 0.8f);

    public ColiseumScreen(SlavePitsGame g, String selectedEnemies, String selectedPlayer, String
            selectedPromotion) {
        super(g);
        this.enemies = selectedEnemies;
        this.player = selectedPlayer;
        this.promotion = selectedPromotion;
        create();
    }

    public void create() {
        // The previous track is stopped and disposed only if it is currently playing.
        if (game.track != null && game.track.isPlaying()) {
            game.track.stop();
            game.track.dispose();
        }

        BaseActor background = new BaseActor();
        portraitModeFixBackground(game, background, game.getOverridenFilename
                ("data/backgrounds/backgroundColiseum.jpg"), game.viewWidth,game.viewHeight, 0f, 0f);
        stage.addActor(background);

        TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset
                ("data/portraits/portraits.atlas"), TextureAtlas.class);

        TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);

        houses = new StringBuilder(game.saveGame.get("houses"));
        //reorder houses for grid order (houses initialize in the order the fight)
        int fixPositions = Integer.parseInt(player)%4;
        // For player 6, fixPositions is 2: the first pass sets slot 4 from the entry at slot 5,
        // and the second sets slot 5 from slot 6. The loop walks from the start of the player's
        // group of four up to the slot before the player. A player slot that is a multiple of four
        // skips the loop.
        if (fixPositions>0) {
            for(int i=0;i<fixPositions;i++) {
                houses = StringList.set(houses, Integer.parseInt(player)-(fixPositions-i), StringList.get(houses, Integer.parseInt(player)-
                        (fixPositions-i)+1, "#"), "#");
            }
        }

        // Every slot, including the player's, looks up its house key in the opponents stats, so
        // each key in houses must exist there.
        for(int i=0;i<StringList.size(houses,"#");i++) {
            String currOpponent = StringList.get(houses,i,"#");
            JSONObject opponentData = (JSONObject) game.stats.get("opponents").get(currOpponent);
            String portrait = opponentData.getString("portrait");
            // The player's slot always shows portrait p00, whatever the opponent data says.
            if (Integer.parseInt(player)==i) {
                portrait = "p00";
            }
            BaseActor newPortrait = new BaseActor();
            newPortrait.setTexture(portraitsAtlas.findRegion(portrait),
                    calcHeightProportion(game, 15f, 15f), calcHeightProportion(game, 15f,
                            15f));
            portraits.add(newPortrait);
            BaseActor newPortraitFrame = new BaseActor();
            newPortraitFrame.setTexture(portraitsAtlas.findRegion("portraitframe"),
                    calcHeightProportion(game, 15f, 15f), calcHeightProportion(game, 15f,
                            15f));
            portraitsFrame.add(newPortraitFrame);
            BaseActor newPortraitBorder = new BaseActor();
            newPortraitBorder.setTexture(game.uiSkin.getRegion("highlightframe"),
                    calcHeightProportion(game, 15f, 15f)+borderSpace, calcHeightProportion(game,
                            15f, 15f)+borderSpace);
            newPortraitBorder.setColor(new Color(1,0,0,1));
            newPortraitBorder.setVisible(false);
            portraitsBorder.add(newPortraitBorder);
            // Wrapping both sides in commas forces whole-number matches. For enemies "1,11", the
            // text ",1,11," contains ",1," and ",11," but not ",2,", so slots 1 and 11 are
            // highlighted and slot 2 is not. The player's slot is always highlighted.
            if ((","+enemies+",").contains(","+i+",")||
                    player.equalsIgnoreCase(""+i)) {
                newPortraitBorder.setVisible(true);
            }

            // Slots 0 to 3 form the left column at 10% of the width. They stack up from 15% of the
            // height in 20% steps, and each 15%-high portrait leaves a 5% gap above it.
            if (i<4) {
                newPortraitBorder.setPosition(calcWidthProportion(game,
                        10f, 10f)-borderSpace/2f,calcHeightProportion(game, 15f,
                        15f)+i*calcHeightProportion(game, 20f,
                        20f)-borderSpace/2f);
                newPortrait.setPosition(calcWidthProportion(game,
                        10f, 10f),calcHeightProportion(game, 15f,
                        15f)+i*calcHeightProportion(game, 20f,
                        20f));
                newPortraitFrame.setPosition(calcWidthProportion(game,
                        10f, 10f),calcHeightProportion(game, 15f,
                        15f)+i*calcHeightProportion(game, 20f,
                        20f));
                // A connector joins each slot to the next one in the same column, so slot 3 gets
                // none. It sits half a portrait width (7.5%) in from the column's x. It starts at
                // the portrait's top edge (15% + 15% = 30%), and its 5% height fills the gap.
                if (i<3) {
                    BaseActor newLine = new BaseActor();
                    newLine.setTexture(uiAtlas.findRegion("white"),
                            calcHeightProportion(game, 0.5f,
                                    0.5f), calcHeightProportion(game, 5f, 5f));
                    newLine.setColor(new Color(0,0,0,1));
                    newLine.setPosition(calcWidthProportion(game,
                            10f, 10f)+calcHeightProportion(game, 7.5f,
                            7.5f),calcHeightProportion(game, 30f,
                            30f)+i*calcHeightProportion(game, 20f,
                            20f));
                    stage.addActor(newLine);
                }
            } else if (i<8) {
                newPortraitBorder.setPosition(calcWidthProportion(game,
                        75f, 75f)-borderSpace/2f,calcHeightProportion(game, 15f,
                        15f)+(i-4)*calcHeightProportion(game, 20f,
                        20f)-borderSpace/2f);
                newPortrait.setPosition(calcWidthProportion(game,
                        75f, 75f),calcHeightProportion(game, 15f,
                        15f)+(i-4)*calcHeightProportion(game, 20f,
                        20f));
                newPortraitFrame.setPosition(calcWidthProportion(game,
                        75f, 75f),calcHeightProportion(game, 15f,
                        15f)+(i-4)*calcHeightProportion(game, 20f,
                        20f));
                if (i<7) {
                    BaseActor newLine = new BaseActor();
                    newLine.setTexture(uiAtlas.findRegion("white"),
                            calcHeightProportion(game, 0.5f,
                                    0.5f), calcHeightProportion(game, 5f, 5f));
                    newLine.setColor(new Color(0,0,0,1));
                    newLine.setPosition(calcWidthProportion(game,
                            75f, 75f)+calcHeightProportion(game, 7.5f,
                            7.5f),calcHeightProportion(game, 30f,
                            30f)+(i-4)*calcHeightProportion(game, 20f,
                            20f));
                    stage.addActor(newLine);
                }
            } else {
                newPortraitBorder.setPosition(calcWidthProportion(game,
                        42.5f, 42.5f)-borderSpace/2f,calcHeightProportion(game,
                        20f, 20f)+(i-8)*calcHeightProportion(game,
                        20f, 20f)-borderSpace/2f);
                newPortrait.setPosition(calcWidthProportion(game,
                        42.5f, 42.5f),calcHeightProportion(game,
                        20f, 20f)+(i-8)*calcHeightProportion(game,
                        20f, 20f));
                newPortraitFrame.setPosition(calcWidthProportion(game,
                        42.5f, 42.5f),calcHeightProportion(game,
                        20f, 20f)+(i-8)*calcHeightProportion(game,
                        20f, 20f));

                if (i<11) {
                    BaseActor newLine = new BaseActor();
                    newLine.setTexture(uiAtlas.findRegion("white"),
                            calcHeightProportion(game, 0.5f,
                                    0.5f), calcHeightProportion(game, 5f, 5f));
                    newLine.setColor(new Color(0,0,0,1));
                    // The centre column's connector starts at 35%, which is its 20% base plus the
                    // 15% portrait height.
                    newLine.setPosition(calcWidthProportion(game,
                            42.5f, 42.5f)+calcHeightProportion(game, 7.5f,
                            7.5f),calcHeightProportion(game, 35f,
                            35f)+(i-8)*calcHeightProportion(game, 20f,
                            20f));
                    stage.addActor(newLine);
                }
            }
            // Add order sets draw order: the border is drawn behind the portrait, and the frame on
            // top of it.
            stage.addActor(newPortraitBorder);
            stage.addActor(newPortrait);
            stage.addActor(newPortraitFrame);
        }

        nextButton = new Button(game.uiSkin, "next");
        nextButton.setWidth(calcHeightProportion(game, 8f, 8f));
        nextButton.setHeight(nextButton.getWidth());
        nextButton.setX(game.viewWidth - nextButton.getWidth() - 10f);
        nextButton.setY(10f);
        nextButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true from touchDown is what makes scene2d deliver the matching touchUp
                // to this listener.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // The looping crowd sound is stopped before leaving, because render started it
                // with loop.
                game.manager.get(game.getOverridenAsset("sound/ambientcoliseumCrowd.ogg"),
                        Sound.class).stop();
                getNextScreen(game,"ranking","");
            }

        });
        // The button starts hidden and is revealed by an action after 3 seconds. That delay also
        // gates the keyboard shortcut in keyDown.
        nextButton.setVisible(false);
        Action showDelayed = sequence(delay(3f), Actions.show());
        nextButton.addAction(showDelayed);
        stage.addActor(nextButton);

        addFadeOverlay(1f);
    }

    public void render(float delta) {
        // Actions advance before the first-frame check, so moves added below begin on the next
        // frame's act.
        stage.act(delta);


        if (elapsedTime==0) {
            game.manager.get(game.getOverridenAsset("sound/ambientcoliseumCrowd.ogg"),
                    Sound.class).loop(game.soundVolume);
            // Example with player "6" and promotion "2": slot 6's portrait, frame and border move
            // to slot 2's positions, while slot 2's actors move to slot 6's. Each move waits 0.5 s
            // and then takes 2 s. All target positions are read here before either side moves, so
            // each target is the other side's starting point.
            if (!promotion.equalsIgnoreCase("")) {
                Action movePortrait1 = sequence(delay(0.5f), moveTo(portraits.get(Integer.parseInt(promotion)).getX(), portraits.get(Integer.parseInt(promotion)).getY(), 2f));
                portraits.get(Integer.parseInt(player)).addAction(movePortrait1);
                Action movePortrait2 = sequence(delay(0.5f), moveTo(portraitsFrame.get(Integer.parseInt(promotion)).getX(), portraitsFrame.get(Integer.parseInt(promotion)).getY(), 2f));
                portraitsFrame.get(Integer.parseInt(player)).addAction(movePortrait2);
                Action movePortrait3 = sequence(delay(0.5f), moveTo(portraitsBorder.get(Integer.parseInt(promotion)).getX(), portraitsBorder.get(Integer.parseInt(promotion)).getY(), 2f));
                portraitsBorder.get(Integer.parseInt(player)).addAction(movePortrait3);

                Action movePortrait4 = sequence(delay(0.5f), moveTo(portraits.get(Integer.parseInt(player)).getX(), portraits.get(Integer.parseInt(player)).getY(), 2f));
                portraits.get(Integer.parseInt(promotion)).addAction(movePortrait4);
                Action movePortrait5 = sequence(delay(0.5f), moveTo(portraitsFrame.get(Integer.parseInt(player)).getX(), portraitsFrame.get(Integer.parseInt(player)).getY(), 2f));
                portraitsFrame.get(Integer.parseInt(promotion)).addAction(movePortrait5);
                Action movePortrait6 = sequence(delay(0.5f), moveTo(portraitsBorder.get(Integer.parseInt(player)).getX(), portraitsBorder.get(Integer.parseInt(player)).getY(), 2f));
                portraitsBorder.get(Integer.parseInt(promotion)).addAction(movePortrait6);
            }
        }

        // Added after the first-frame block, so that block runs only while no time has yet been
        // counted.
        elapsedTime = elapsedTime + delta;

        // The screen is cleared to opaque black each frame before the stage draws over it.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();
    }

    /**
     * Stops the crowd loop and releases the background through its helper. The sound asset itself
     * stays in the asset manager.
     */
    public void dispose() {
        game.manager.get(game.getOverridenAsset("sound/ambientcoliseumCrowd.ogg"),
                Sound.class).stop();
        portraitModeFixBackgroundDispose(game, game.getOverridenAsset
                ("data/backgrounds/backgroundColiseum.jpg"));
    }

    public boolean keyDown(int keycode) {
        // Escape or Back stops the crowd sound and builds a fresh main menu screen instead of
        // reusing an earlier one.
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
            game.manager.get(game.getOverridenAsset("sound/ambientcoliseumCrowd.ogg"),
                    Sound.class).stop();
            game.mainMenuScreen = new MainMenuScreen(game);
            game.setScreen(game.mainMenuScreen);
        } else if (keycode == Input.Keys.valueOf(game.nextkey)) {
            // Fires a synthetic touchUp so the keyboard runs the same listener code as a click. It
            // is ignored until the delayed action has made the button visible.
            if (nextButton!=null && nextButton.isVisible()) {
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                nextButton.fire(event);
                return true;
            }
        }
        return false;
    }

}
