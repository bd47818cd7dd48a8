/*
 * Shows one text message on a black screen, with optional background, buttons, line-by-line lore
 * text, sound and a fade effect, all chosen by an option string. The constructor parses keys of
 * the form "key:value;" from the option and sound strings into fields, then calls create to build
 * the stage. render then uses the time accumulated in elapsedTime to auto-advance after a fight
 * timer, reveal lore lines one by one and start the sound once after its delay. keyDown maps back,
 * escape and menu to the main menu and the configured next key to the next button.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Story;
import com.galdetro.slavepits.game.Tournament;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;

public class MessageScreen extends BaseScreen {

    /**
     * Percent offsets from the top of the view: the message sits at 100 - 35 = 65% of the height,
     * the main-menu button sp lower at 45%, and the restart button 1.5 * sp lower at 35%.
     */
    public float tsp = 35;
    public float sp = 20;

    public String message = "";
    /**
     * Hex RGBA string read by Color.valueOf; lore lines replace its last two digits with "00" so
     * they start fully transparent.
     */
    public String color = "FFFFFFFF";
    public float size = 1.0f;
    public String option = "";
    public String sound = "";
    public float soundDelay = 0f;

    /**
     * Seconds since the screen started, summed in render; drives the fight timer, the lore reveal
     * and the sound delay.
     */
    public float elapsedTime = 0f;

    /**
     * Seconds before the screen moves on by itself; zero, the default when the option lacks
     * "fighttimer:", turns it off.
     */
    private float fightTimer = 0f;
    /**
     * Seconds between revealed lore lines; each line also fades in over half of it. Zero turns the
     * reveal off.
     */
    private float loreTimer = 0f;

    public String selectedEvent = "";
    public String selectedPrep = "";
    public String selectedBackground = "";

    public ArrayList<Label> multiLabel;
    public Button nextButton;

    public BaseActor baseLoadingBar;
    public BaseActor loadingBar;

    public MessageScreen(SlavePitsGame game,
                         String selectedMessage, String selectedColor, float selectedSize,
                         String selectedOption, String selectedSound) {
        super(game);
        this.message = selectedMessage;
        this.color = selectedColor;
        // Portrait mode draws text at 70% of the requested scale.
        this.size = selectedSize * (game.portraitmode ? 0.7f : 1.0f) ;
        this.option = selectedOption;
        // Each keyed value must end with ';': the end index is the first ';' after the key, and
        // without one indexOf gives -1 and substring throws. Example: "fighttimer:3.5;" cuts out
        // "fighttimer:3.5", and dropping the prefix leaves 3.5.
        if (this.option.contains("fighttimer:")) {
            String sTimer = this.option.substring(this.option.indexOf("fighttimer:"), this.option.indexOf(";", this.option.indexOf("fighttimer:")));
            this.fightTimer = Float.parseFloat(sTimer.substring("fighttimer:".length()));
        }
        if (this.option.contains("loretimer:")) {
            String sTimer = this.option.substring(this.option.indexOf("loretimer:"), this.option.indexOf(";", this.option.indexOf("loretimer:")));
            this.loreTimer = Float.parseFloat(sTimer.substring("loretimer:".length()));
        }
        if (this.option.contains("event:")) {
            this.selectedEvent = this.option.substring(this.option.indexOf("event:"), this.option.indexOf(";", this.option.indexOf("event:"))).substring("event:".length());
        }
        // Any occurrence of "prep" in the option counts, with or without a value.
        if (this.option.contains("prep")) {
            this.selectedPrep = "prep";
        }
        if (this.option.contains("background:")) {
            String sBack = this.option.substring(this.option.indexOf("background:"), this.option.indexOf(";", this.option.indexOf("background:"))).substring("background:".length());
            this.selectedBackground = sBack;
        }

        this.sound = selectedSound;
        // A sound given as "name:delay" is split so that "abc:2.5" plays "abc" once 2.5 seconds
        // have passed; without ':' it plays at once.
        if (selectedSound.contains(":")) {
            this.sound = selectedSound.substring(0, selectedSound.indexOf(":"));
            this.soundDelay = Float.parseFloat(selectedSound.substring(selectedSound.indexOf(":") + 1));
        }

        create();
    }

    @Override
    public void create() {

        // The running music is stopped and disposed unless the sound is "continue", which keeps
        // the previous screen's track playing.
        if (this.game.track != null && !this.sound.equalsIgnoreCase("continue")) {
            this.game.track.stop();
            this.game.track.dispose();
        }

        //BACKGROUND
        if (!this.selectedBackground.equalsIgnoreCase("")) {
            BaseActor background = new BaseActor();
            UIHelpers.portraitModeFixBackground(this.game, background, this.selectedBackground, this.game.viewWidth, this.game.viewHeight, 0f, 0f);
            this.stage.addActor(background);
        }

        //TEXT
        final Label messageLabel = new Label(this.message, this.game.uiSkin, "combat");
        messageLabel.setFontScale(this.size);
        messageLabel.setColor(Color.valueOf(this.color));
        // Centred horizontally by preferred width and vertically on the 65% line by half its
        // height.
        messageLabel.setX(UIHelpers.calcWidthProportion(this.game, 50f, 50f) - messageLabel.getPrefWidth() / 2f);
        messageLabel.setY(UIHelpers.calcHeightProportion(this.game, 100f - this.tsp, 100f - this.tsp) - messageLabel.getHeight() / 2f);
        this.stage.addActor(messageLabel);

        //BUTTONS
        if (this.option.contains("mainmenu")) {
            TextButton exitButton = new TextButton(PropertiesReader.getMessage(this.game.gameMessages, "mainmenu.mainmenu"), this.game.uiSkin, "bigmenu");
            exitButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    game.mainMenuScreen = new MainMenuScreen(game);
                    game.setScreen(game.mainMenuScreen);
                }
            });
            // Font scale and side padding follow the ratio of the view height to heightBASE; the
            // width is 35% of the view height, raised to the preferred width if that is larger and
            // capped at the view height.
            exitButton.getLabel().setFontScale(this.game.viewHeight / (this.game.heightBASE * 3 / 4f));
            exitButton.getLabelCell().padLeft(this.game.viewHeight / (this.game.heightBASE / 10)).padRight(this.game.viewHeight / (this.game.heightBASE / 10));
            exitButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(this.game, 35f, 35f), exitButton.getPrefWidth(), game.viewHeight));
            exitButton.setHeight(UIHelpers.calcHeightProportion(this.game, 12.5f, 12.5f));
            exitButton.setX(UIHelpers.calcWidthProportion(this.game, 50f, 50f) - exitButton.getWidth() / 2f);
            exitButton.setY(UIHelpers.calcHeightProportion(this.game, 100f - this.tsp - this.sp, 100f - this.tsp - this.sp) - exitButton.getPrefHeight() / 2f);
            this.stage.addActor(exitButton);
        }
        if (this.option.contains("restart")) {
            TextButton restartButton = new TextButton(PropertiesReader.getMessage(this.game.gameMessages, "common.tryagain"), this.game.uiSkin, "bigmenu");
            restartButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Reads the save slot number from the in-memory save, clears it, reloads that
                    // slot from storage and lets Story resume from the reloaded state.
                    int position = Integer.parseInt(game.saveGame.get("position"));
                    game.saveGame.clear();
                    game.saveGame = PropertiesReader.loadGame(position, game.mail, game.key, game.debugMode);
                    Story.loadState(game);
                }
            });
            restartButton.getLabel().setFontScale(this.game.viewHeight / (this.game.heightBASE * 3 / 4f));
            restartButton.getLabelCell().padLeft(this.game.viewHeight / (this.game.heightBASE / 10)).padRight(this.game.viewHeight / (this.game.heightBASE / 10));
            restartButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(this.game, 35f, 35f), restartButton.getPrefWidth(), game.viewHeight));
            restartButton.setHeight(UIHelpers.calcHeightProportion(this.game, 12.5f, 12.5f));
            restartButton.setX(UIHelpers.calcWidthProportion(this.game, 50f, 50f) - restartButton.getWidth() / 2f);
            restartButton.setY(UIHelpers.calcHeightProportion(this.game, 100f - this.tsp - this.sp * 3 / 2f, 100f - this.tsp - this.sp * 3 / 2f) - restartButton.getPrefHeight() / 2f);
            this.stage.addActor(restartButton);
        }
        // Lore mode hides the single label and shows the message as separate lines split on the
        // system line separator.
        if (this.option.contains("loretimer")) {
            messageLabel.setVisible(false);
            Label nextMessageLabel;
            multiLabel = new ArrayList<Label>();
            String messages[] = message.split(System.getProperty("line.separator"));

            float sizeControl = 1;
            for (int i = 0; i < messages.length; i++) {

                nextMessageLabel = new Label(messages[i], this.game.uiSkin, "combat");
                nextMessageLabel.setFontScale(this.size);
                nextMessageLabel.setAlignment(Align.center);
                // Alpha zero here lets the fadeIn added in render raise each line to full opacity.
                nextMessageLabel.setColor(Color.valueOf(this.color.substring(0, this.color.length() - 2) + "00"));
                nextMessageLabel.setText(messages[i]);
                nextMessageLabel.layout();

                nextMessageLabel.setX(UIHelpers.calcWidthProportion(this.game, 50f, 50f) - nextMessageLabel.getPrefWidth() / 2f);
                nextMessageLabel.setY(UIHelpers.calcHeightProportion(this.game, 50f, 50f) - (i - 1 - messages.length / 2) * nextMessageLabel.getPrefHeight() * 1.5f - nextMessageLabel.getPrefHeight() / 2f);
                nextMessageLabel.setVisible(false);

                // Shrink the common scale until every line fits in 90% of the view width
                while (nextMessageLabel.getPrefWidth() * sizeControl >= this.game.viewWidth * 0.9f) {
                    // sizeControl is shared by all lines and only goes down in steps of 0.05, so
                    // after the loop it fits the widest line.
                    sizeControl = (float) (sizeControl - 0.05f);
                }

                this.stage.addActor(nextMessageLabel);
                multiLabel.add(nextMessageLabel);
            }

            // Second pass applies the common scale to every line and centres each again, since its
            // width changed with the scale.
            for (Actor currLabel : this.multiLabel) {
                ((Label) currLabel).setFontScale(this.size * sizeControl);
                ((Label) currLabel).layout();
                currLabel.setX(UIHelpers.calcWidthProportion(this.game, 50f, 50f) - currLabel.getWidth() / 2f);

            }

            // Square button, 8% of the view height per side, 10 pixels from the bottom-right
            // corner; it stays hidden for 5 seconds and then appears through its action.
            nextButton = new Button(this.game.uiSkin, "next");
            nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
            nextButton.setHeight(nextButton.getWidth());
            nextButton.setX(game.viewWidth - nextButton.getWidth() - 10f);
            nextButton.setY(10f);
            nextButton.addListener(new InputListener() {
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Story mode goes to the preparation screen when "prep" was in the option,
                    // passing life and profits from the save, and otherwise asks Story for the
                    // screen after the selected event; tournament mode asks Tournament.
                    if (game.gameMode.equalsIgnoreCase("story")) {
                        if (!selectedPrep.equalsIgnoreCase("")) {
                            game.prepSetupScreen = new PrepSetupScreen(game, Integer.parseInt(game.saveGame.get("life")), Integer.parseInt(game.saveGame.get("profits")));
                            game.setScreen(game.prepSetupScreen);
                        } else {
                            Story.getNextScreen(game, selectedEvent, "");
                        }
                    } else if (game.gameMode.equalsIgnoreCase("tournament")) {
                        Tournament.getNextScreen(game, selectedEvent, "");
                    }
                }
            });
            nextButton.setVisible(false);
            Action showDelayed = Actions.sequence(Actions.delay(5f), Actions.show());
            nextButton.addAction(showDelayed);
            this.stage.addActor(nextButton);
        }

        //EFFECTS
        if (this.option.contains("fadein")) {
            addFadeOverlay(1f);

            // When three or more parts follow "fadein:", the first three are joined and must all
            // be numbers, even if they belong to later keys; with fewer, only the first is used.
            String[] fadeParts = this.option.substring(this.option.indexOf("fadein:") + "fadein:".length()).split(";");
            String sFadein = fadeParts.length >= 3 ? fadeParts[0] + ";" + fadeParts[1] + ";" + fadeParts[2] : fadeParts[0];

            Action fading;
            if (sFadein.contains(";")) {
                // The overlay starts opaque black, so fading it out reveals the screen. With
                // "1;2;0.5" it clears over 1 s, holds 2 s, turns black again over 0.5 s and is
                // hidden 0.1 s later.
                fadeOverlay.setColor(0f, 0f, 0f, 1f);
                fading = Actions.sequence(Actions.show(),
                        Actions.fadeOut(new Float(sFadein.split(";")[0])),
                        Actions.delay(new Float(sFadein.split(";")[1])),
                        Actions.fadeIn(new Float(sFadein.split(";")[2])),
                        Actions.delay(0.1f),
                        Actions.hide());

            } else {
                fadeOverlay.setColor(0f, 0f, 0f, 1f);
                fading = Actions.sequence(Actions.show(),
                        Actions.fadeOut(new Float(sFadein.split(";")[0])),
                        Actions.delay(0.1f),
                        Actions.hide());
            }
            fadeOverlay.addAction(fading);


        }

    }

    @Override
    public void render(float delta) {
        // Acting first advances the fades, lore fade-ins and the delayed showing of the next
        // button before they are drawn.
        stage.act(delta);

        this.elapsedTime += delta;

        // Once the fight timer passes, the next screen is requested with the "day" event in the
        // current game mode.
        if (fightTimer > 0 && this.elapsedTime > fightTimer) {
            if (this.game.gameMode.equalsIgnoreCase("story")) {
                Story.getNextScreen(this.game, "day", "");
            } else if (this.game.gameMode.equalsIgnoreCase("tournament")) {
                Tournament.getNextScreen(this.game, "day", "");
            }

        }

        if (loreTimer > 0) {
            // Lines to show equal elapsed time divided by loreTimer, rounded down and capped at
            // the line count. Example: loreTimer 2 and 5.1 s elapsed show two lines. The
            // visibility check adds each fade only once.
            for (int i = 0; i < Float.valueOf((this.elapsedTime / this.loreTimer)).intValue() && i < this.multiLabel.size(); i++) {
                if (!this.multiLabel.get(i).isVisible()) {
                    this.multiLabel.get(i).setVisible(true);
                    this.multiLabel.get(i).addAction(Actions.fadeIn(this.loreTimer / 2f));
                }

            }
        }

        // Starts the sound once its delay has passed, then clears the field so it never plays
        // again. Names starting with "sl" are streamed as looping music into game.track; others
        // are played as preloaded sounds from the asset manager.
        if (!this.sound.equalsIgnoreCase("") && !this.sound.equalsIgnoreCase("continue") && this.elapsedTime > this.soundDelay) {
            if (this.sound.startsWith("sl")) {//music

                this.game.track = Gdx.audio.newMusic(Gdx.files.internal(this.game.getOverridenFilename("music/" + this.sound + ".ogg")));
                this.game.track.setLooping(true);
                this.game.track.setVolume(this.game.musicVolume);
                this.game.track.play();
            } else {//sound

                this.game.manager.get("sound/" + this.sound + ".ogg", Sound.class).play(this.game.soundVolume);
            }
            this.sound = "";
        }

        // Clear screen
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();
    }

    @Override
    public boolean keyDown(int keycode) {

        // Leaving for the main menu first ends and drops any network connection.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE || keycode == Input.Keys.MENU) {
            if (this.game.networkPort != null) {
                this.game.networkPort.terminate();
                this.game.networkPort = null;
            }

            this.game.mainMenuScreen = new MainMenuScreen(this.game);
            this.game.setScreen(this.game.mainMenuScreen);
            return false;
        } else if (keycode == Input.Keys.valueOf(this.game.nextkey) && nextButton != null && nextButton.isVisible()) {

            // A bare touchUp event fired at the button reaches its InputListener's touchUp, so the
            // key reuses the button's navigation logic.
            InputEvent event = new InputEvent();
            event.setType(InputEvent.Type.touchUp);
            nextButton.fire(event);

            return true;
        }

        return false;
    }

}
