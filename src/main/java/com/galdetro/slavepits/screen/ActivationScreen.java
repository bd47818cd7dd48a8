/*
 * Builds a scene2d form where the player enters a mail address and a key, checks them when the
 * apply button is pressed and, on success, saves the pair before returning to the main menu.
 * create runs from the constructor after BaseScreen has set up the stage, so each actor is placed
 * once from the game's view size. Clicking either field shows its hint in the shared infoLabel,
 * which the apply handler also uses for red error text. The apply, exit and back/escape paths each
 * build a new MainMenuScreen, switch to it and dispose this screen's stage.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.TextFieldFontScaling;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.util.PropertiesReader;

public class ActivationScreen extends BaseScreen {

    private Label infoLabel;
    private TextFieldFontScaling emailInput;
    private TextFieldFontScaling keyInput;

    /**
     * Vertical layout offsets passed to calcHeightProportion: rows sit at 100 - tsp - sp*n, so
     * with 40 and 5 the email row is at 60, the key row at 55, the info line at 45 and the buttons
     * at 35.
     */
    public float tsp = 40;//top space
    public float sp = 5;//space

    public ActivationScreen(SlavePitsGame g) {
        super(g);
        create();
    }

    public void create(){

        // Email label & input
        Label emailLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "system.mail") + ":", game.uiSkin, "default");
        // Scales text by the ratio of actual to base view height, so a view twice the base height
        // draws the label at scale 2.
        emailLabel.setFontScale(game.viewHeight/game.heightBASE);
        // Right-aligns the label so it ends at 44.65 across, leaving a 0.7 gap before the input's
        // left edge at 45.35.
        emailLabel.setX(UIHelpers.calcWidthProportion(game, 44.65f, 44.65f) - emailLabel.getPrefWidth());
        emailLabel.setY(UIHelpers.calcHeightProportion(game, 100f - tsp, 100f - tsp) - emailLabel.getHeight() / 2);
        stage.addActor(emailLabel);
        emailInput = UIHelpers.createTextField(game,
                UIHelpers.calcHeightProportion(game, 32f, 32f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
        // infoLabel is still null at this point, but it is only read when a click arrives, and by
        // then create has assigned it.
        emailInput.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                infoLabel.setText(PropertiesReader.getMessage(game.gameMessages, "system.mail.description"));
                infoLabel.setColor(game.uiSkin.get("iron", Color.class));
                // Recentres after setText because the preferred width changes with the new text.
                infoLabel.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - infoLabel.getPrefWidth()/2);
                infoLabel.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - sp*3, 100f - tsp - sp*3) - infoLabel.getHeight()/2);
            }
        });
        emailInput.setWidth(emailInput.getPrefWidth());
        emailInput.setX(UIHelpers.calcWidthProportion(game, 45.35f, 45.35f));
        emailInput.setY(UIHelpers.calcHeightProportion(game, 100f - tsp, 100f - tsp) - emailInput.getHeight() / 2);
        stage.addActor(emailInput);

        // Gives the email field keyboard focus so typing goes there as soon as the screen shows.
        stage.setKeyboardFocus(emailInput);

        // Key label & input
        Label keyLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "system.key") + ":", game.uiSkin, "default");
        keyLabel.setFontScale(game.viewHeight/game.heightBASE);
        keyLabel.setX(UIHelpers.calcWidthProportion(game, 44.65f, 44.65f) - keyLabel.getPrefWidth());
        keyLabel.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - sp, 100f - tsp - sp) - keyLabel.getHeight() / 2);
        stage.addActor(keyLabel);
        keyInput = UIHelpers.createTextField(game,
                UIHelpers.calcHeightProportion(game, 32f, 32f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
        keyInput.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                infoLabel.setText(PropertiesReader.getMessage(game.gameMessages, "system.key.description"));
                infoLabel.setColor(game.uiSkin.get("iron", Color.class));
                infoLabel.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - infoLabel.getPrefWidth()/2);
                infoLabel.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - sp*3, 100f - tsp - sp*3) - infoLabel.getHeight()/2);

            }
        });
        keyInput.setWidth(keyInput.getPrefWidth());
        keyInput.setX(UIHelpers.calcWidthProportion(game, 45.35f, 45.35f));
        keyInput.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - sp, 100f - tsp - sp) - keyInput.getHeight() / 2);
        stage.addActor(keyInput);

        // Info label
        infoLabel = new Label("", game.uiSkin, "default");
        infoLabel.setFontScale(game.viewHeight/game.heightBASE);
        infoLabel.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - infoLabel.getPrefWidth()/2);
        infoLabel.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - sp*3, 100f - tsp - sp*3) - infoLabel.getHeight()/2);
        stage.addActor(infoLabel);


        TextButton applyButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "system.validate"),
                game.uiSkin, "base");
        applyButton.addListener(new InputListener() {
            // Returning true from touchDown is what makes scene2d deliver the matching touchUp to
            // this listener, where the work is done.
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;//touch here will stop this to be sent to other places
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                String mailFormatted = emailInput.getText().trim();
                String keyFormmated = keyInput.getText().trim();
                boolean error = false;
                // An empty key, or a key for which verifyKey with the trimmed mail and 0L returns
                // "free" in any letter case, counts as a key error.
                if ((keyFormmated.equalsIgnoreCase(""))
                        || (PropertiesReader.verifyKey(mailFormatted, keyFormmated, 0L).equalsIgnoreCase("free"))){
                    infoLabel.setText(PropertiesReader.getMessage(game.gameMessages, "system.key.error"));
                    error = true;
                }
                // Checked after the key, so when both fail the mail error text replaces the key
                // error and is the one shown.
                if (mailFormatted.equalsIgnoreCase("") || !PropertiesReader.verifyMail(mailFormatted)){
                    infoLabel.setText(PropertiesReader.getMessage(game.gameMessages, "system.mail.error"));
                    error = true;
                }
                infoLabel.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - infoLabel.getPrefWidth()/2);
                if (error){
                    infoLabel.setColor(Color.RED);
                    infoLabel.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - infoLabel.getPrefWidth()/2);
                    infoLabel.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - sp*3, 100f - tsp - sp*3) - infoLabel.getHeight()/2);
                } else {
                    //overwrite properties
                    String saveData = PropertiesReader.readSaveDataRaw(game.key, game.mail,false);
                    // The save data is read with the current game.key and game.mail before they
                    // are replaced, then written back under the new pair; reversing the order
                    // would read with the new pair.
                    PropertiesReader.writeSaveDataRaw(mailFormatted, keyFormmated, saveData, false);
                    PropertiesReader.setMailKeyPair(mailFormatted, keyFormmated);
                    //overwrite game settings
                    game.key = keyFormmated;
                    game.mail = mailFormatted;
                    // The checksum is computed from the newly assigned mail and key, so it must
                    // follow the two assignments above.
                    game.settings.setProperty("checksum", "" + PropertiesReader.calculateChecksum(game.mail, game.key));
                    PropertiesReader.saveSettings(game.settings);

                    game.mainMenuScreen = new MainMenuScreen(game);
                    game.setScreen(game.mainMenuScreen);
                    // Frees this screen's stage once the game has switched to the new main menu.
                    dispose();
                }
            }
        });
        // Button text is scaled to 4/3 of the labels' scale, because dividing by three quarters of
        // the base height multiplies the ratio by 4/3.
        applyButton.getLabel().setFontScale(game.viewHeight/(game.heightBASE*3/4));
        // Horizontal padding is ten times the view-to-base height ratio, e.g. 10 when the view
        // matches the base height.
        applyButton.getLabelCell().padLeft(game.viewHeight / (game.heightBASE / 10f)).padRight(game.viewHeight / (game.heightBASE / 10f));
        // MathUtils.clamp keeps the width no smaller than the preferred width and no larger than
        // the view height, with the 8 height proportion as the value being clamped.
        applyButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game, 8f, 8f), applyButton.getPrefWidth(), game.viewHeight));
        applyButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
        // Right edge at 49.65 across, mirroring the exit button's left edge at 50.35 so the pair
        // straddles the centre with a 0.7 gap.
        applyButton.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - applyButton.getWidth());
        applyButton.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - sp*5, 100f - tsp - sp*5) - applyButton.getPrefHeight()/2);
        stage.addActor(applyButton);

        TextButton exitButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "common.exit"),
                game.uiSkin, "base");
        exitButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;//touch here will stop this to be sent to other places
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                game.mainMenuScreen = new MainMenuScreen(game);
                game.setScreen(game.mainMenuScreen);
                dispose();
            }
        });
        exitButton.getLabel().setFontScale(game.viewHeight/(game.heightBASE*3/4));
        exitButton.getLabelCell().padLeft(game.viewHeight / (game.heightBASE / 10f)).padRight(game.viewHeight / (game.heightBASE / 10f));
        exitButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game, 8f, 8f), exitButton.getPrefWidth(), game.viewHeight));
        exitButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
        exitButton.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
        exitButton.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - sp*5, 100f - tsp - sp*5) - exitButton.getPrefHeight()/2);
        stage.addActor(exitButton);

    }


    @Override
    public void render(float delta){

        // draw graphics
        stage.act(delta);
        // Clears to opaque black after act and before draw so each frame starts from an empty
        // buffer.
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    @Override
    public boolean keyDown(int keyCode){
        // Menu, back and escape all leave the screen the same way the exit button does.
        if(keyCode == Input.Keys.MENU || keyCode == Input.Keys.BACK
                || keyCode == Input.Keys.ESCAPE) {
            game.mainMenuScreen = new MainMenuScreen(game);
            game.setScreen(game.mainMenuScreen);
            dispose();
        }
        // Returns false even after switching screens, so the multiplexer still passes the key on
        // to the stage.
        return false;
    }

}
