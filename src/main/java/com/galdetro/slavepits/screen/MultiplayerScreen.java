/*
 * Builds a libGDX screen where the player enters a server name and a password, then connects
 * through a NetworkPort kept on the shared game object. create() lays out the labels, two text
 * fields, an info line, a hidden warning label and the Connect and Exit buttons, placing rows
 * downward from tsp percent of height in steps of sp. The Connect handler checks the input for the
 * current game mode, replaces any earlier NetworkPort, calls handshake and starts a five-second
 * countdown. render() counts that down, reports timeouts or keeps a server alive, and moves to
 * DuelSetupScreen once the port state reads "setup". Exit, Escape, Back and Menu all end the port
 * and return to a new MainMenuScreen.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.TextFieldFontScaling;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.util.NetworkPort;
import com.galdetro.slavepits.util.PropertiesReader;

/**
 * The multiplayer screen.
 */
public class MultiplayerScreen extends BaseScreen {

    /**
     * Title vertical proportion.
     */
    public float tsp = 30f;

    /**
     * Distance between components vertical proportion.
     */
    public float sp = 5f;

    /**
     * The server name text field.
     */
    private TextFieldFontScaling servername;

    /**
     * The password text field.
     */
    private TextFieldFontScaling pass;

    /**
     * The warning label where any warnings or error messages are shown.
     */
    private Label warningLabel;

    /**
     * The timeout delay, if > 0 and <=0.5 connection is considered incomplete: either not correctly configured or gameserver not accepting connections.
     */
    private float connectionTimeout = 0f;

    /**
     * Creates the multiplayer screen.
     *
     * @param g reference to the main game
     */
    public MultiplayerScreen(SlavePitsGame g) {
        // The superclass must be set up first because create() adds every widget to the stage and
        // reads the game reference.
        super(g);
        this.create();
    }

    /**
     * Create the screen elements.
     */
    @Override
    public void create() {
        //server name widgets
        int numRows = 1;
        // The mode check ignores case. If the mode is neither "server" nor "client", no text
        // fields are built, servername and pass stay null, and numRows stays 1, so the info label
        // sits one row below the title line.
        if (game.gameMode.equalsIgnoreCase("server")) {
            //create server name widget
            Label ipLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "multiplayer.name") + ":", game.uiSkin, "default");
            ipLabel.setColor(game.uiSkin.get("silver", Color.class));
            // Labels scale with the view as viewHeight / heightBASE. For example, a view 1.5 times
            // the base height gives a font scale of 1.5.
            ipLabel.setFontScale(game.viewHeight / (float) game.heightBASE);
            // Subtracting the preferred width right-aligns the label so it ends at 44.65% of
            // screen width. The field starts at 45.35%, which leaves a gap of 0.7% between them.
            ipLabel.setX(UIHelpers.calcWidthProportion(game, 40f + 4.65f, 40f + 4.65f) - ipLabel.getPrefWidth());
            // The row line is 100 - tsp = 70% of height. Subtracting half the label height centres
            // the label on that line.
            ipLabel.setY(UIHelpers.calcHeightProportion(game, (100f - tsp), (100f - tsp)) - (ipLabel.getHeight() / 2f));
            stage.addActor(ipLabel);
            // Both fields are created with the same arguments, so the name and password boxes
            // match in size.
            servername = UIHelpers.createTextField(game, UIHelpers.calcHeightProportion(game, 32, 32),
                    UIHelpers.calcHeightProportion(game, 5 - 0.45f, 5 - 0.45f),
                    "default", 1f);
            servername.setWidth(servername.getPrefWidth());
            servername.setX(UIHelpers.calcWidthProportion(game, 45f + 0.35f, 45f + 0.35f));
            // The field uses the same row line as its label, so the two share a centre.
            servername.setY(UIHelpers.calcHeightProportion(game, (100f - tsp), (100f - tsp)) - (servername.getHeight() / 2f));
            stage.addActor(servername);
            //give keyboard focus to the server name field
            stage.setKeyboardFocus(servername);
            //create password widget
            Label passLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "multiplayer.pass") + ":", game.uiSkin, "default");
            passLabel.setColor(game.uiSkin.get("silver", Color.class));
            passLabel.setFontScale(game.viewHeight / (float) game.heightBASE);
            passLabel.setX(UIHelpers.calcWidthProportion(game, 40f + 4.65f, 40f + 4.65f) - passLabel.getPrefWidth());
            // The second row sits one sp step lower, at 100 - (30 + 5) = 65% of height.
            passLabel.setY(UIHelpers.calcHeightProportion(game, (100f - (tsp + sp)), (100f - (tsp + sp))) - (passLabel.getHeight() / 2f));
            stage.addActor(passLabel);
            pass = UIHelpers.createTextField(game, UIHelpers.calcHeightProportion(game, 32, 32),
                    UIHelpers.calcHeightProportion(game, 5 - 0.45f, 5 - 0.45f),
                    "default", 1f);
            pass.setWidth(pass.getPrefWidth());
            pass.setX(UIHelpers.calcWidthProportion(game, 45f + 0.35f, 45f + 0.35f));
            pass.setY(UIHelpers.calcHeightProportion(game, (100f - (tsp + sp)), (100f - (tsp + sp))) - (pass.getHeight() / 2f));
            stage.addActor(pass);
            // With numRows at 3, the info label lands at 100 - (30 + 5 * 3) = 55%. This leaves one
            // empty row under the password field.
            numRows = 3;
        } else if (game.gameMode.equalsIgnoreCase("client")) {
            //create ip / server name widget
            Label ipLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "multiplayer.ip") + " / " + PropertiesReader.getMessage(game.gameMessages, "multiplayer.name") + ":", game.uiSkin, "default");
            ipLabel.setColor(game.uiSkin.get("silver", Color.class));
            ipLabel.setFontScale(game.viewHeight / (float) game.heightBASE);
            ipLabel.setX(UIHelpers.calcWidthProportion(game, 40f + 4.65f, 40f + 4.65f) - ipLabel.getPrefWidth());
            ipLabel.setY(UIHelpers.calcHeightProportion(game, (100f - tsp), (100f - tsp)) - (ipLabel.getHeight() / 2f));
            stage.addActor(ipLabel);
            servername = UIHelpers.createTextField(game, UIHelpers.calcHeightProportion(game, 32, 32),
                    UIHelpers.calcHeightProportion(game, 5 - 0.45f, 5 - 0.45f),
                    "default", 1f);
            servername.setWidth(servername.getPrefWidth());
            servername.setX(UIHelpers.calcWidthProportion(game, 45f + 0.35f, 45f + 0.35f));
            servername.setY(UIHelpers.calcHeightProportion(game, (100f - tsp), (100f - tsp)) - (servername.getHeight() / 2f));
            stage.addActor(servername);
            //give keyboard focus to the ip field
            stage.setKeyboardFocus(servername);
            //create password widget
            Label passLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "multiplayer.pass") + ":", game.uiSkin, "default");
            passLabel.setColor(game.uiSkin.get("silver", Color.class));
            passLabel.setFontScale(game.viewHeight / (float) game.heightBASE);
            passLabel.setX(UIHelpers.calcWidthProportion(game, 40f + 4.65f, 40f + 4.65f) - passLabel.getPrefWidth());
            passLabel.setY(UIHelpers.calcHeightProportion(game, (100f - (tsp + sp)), (100f - (tsp + sp))) - (passLabel.getHeight() / 2f));
            stage.addActor(passLabel);
            pass = UIHelpers.createTextField(game, UIHelpers.calcHeightProportion(game, 32, 32),
                    UIHelpers.calcHeightProportion(game, 5 - 0.45f, 5 - 0.45f),
                    "default", 1f);
            pass.setWidth(pass.getPrefWidth());
            pass.setX(UIHelpers.calcWidthProportion(game, 45f + 0.35f, 45f + 0.35f));
            pass.setY(UIHelpers.calcHeightProportion(game, (100f - (tsp + sp)), (100f - (tsp + sp))) - (pass.getHeight() / 2f));
            stage.addActor(pass);
            numRows = 3;
        }
        //screen info
        Label infoLabel = new Label("", game.uiSkin, "default");
        infoLabel.setColor(game.uiSkin.get("silver", Color.class));
        infoLabel.setFontScale(game.viewHeight / (float) game.heightBASE);
        infoLabel.setAlignment(Align.center);
        // The label is narrowed to 90% of its current width before the text is set.
        // fixLabelFontSize then gets 90% of the screen width as its limit, together with the base
        // scale.
        infoLabel.setWidth(infoLabel.getWidth() * 90f / 100f);
        if (game.gameMode.equalsIgnoreCase("server")) {
            //create screen information in menu
            infoLabel.setText(PropertiesReader.getMessage(game.gameMessages, "multiplayer.info.server"));
        } else {
            //create screen information in menu
            infoLabel.setText(PropertiesReader.getMessage(game.gameMessages, "multiplayer.info.client"));
        }
        UIHelpers.fixLabelFontSize(infoLabel, game.viewHeight / (float) game.heightBASE, UIHelpers.calcWidthProportion(game, 90f, 90f), 0f);
        // Subtracting half the width centres the label horizontally on 50% of screen width.
        infoLabel.setX(UIHelpers.calcWidthProportion(game, 40f + 10f, 40f + 10f) - infoLabel.getWidth() / 2f);
        // With numRows at 3 the info line is at 55% of height. In the fallback case, where numRows
        // is 1, it is at 65%.
        infoLabel.setY(UIHelpers.calcHeightProportion(game, (100f - (tsp + sp * numRows)), (100f - (tsp + sp * numRows))) - (infoLabel.getHeight() / 2f));
        stage.addActor(infoLabel);
        // After this increment the warning row is 100 - (30 + 5 * 4) = 50% of height.
        numRows = numRows + 1;
        //Warning label where any warnings or error messages are shown
        warningLabel = new Label("", game.uiSkin, "default");
        warningLabel.setColor(game.uiSkin.get("silver", Color.class));
        warningLabel.setFontScale(game.viewHeight / (float) game.heightBASE);
        // The label stays hidden until Connect is pressed. Its text, colour and x position are all
        // reset each time it is shown.
        warningLabel.setVisible(false);
        // This x uses the preferred width of an empty string. Every later setText recentres the
        // label using the new preferred width.
        warningLabel.setX(UIHelpers.calcWidthProportion(game, 40f + 10f, 40f + 10f) - (warningLabel.getPrefWidth() / 2f));
        warningLabel.setY(UIHelpers.calcHeightProportion(game, (100f - (tsp + sp * numRows)), (100f - (tsp + sp * numRows))) - (warningLabel.getHeight() / 2f));
        stage.addActor(warningLabel);
        numRows = numRows + 1;
        // The second increment leaves a blank row, so both buttons sit at 100 - (30 + 5 * 6) = 40%
        // of height.
        numRows = numRows + 1;
        //Connect BUTTON
        TextButton connectButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "multiplayer.connect"), game.uiSkin, "base");
        connectButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Returning true claims the touch so that scene2d then sends touchUp to this
                // listener. Without it the click would never act.
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                //Validate server and password names
                //Show error in warning label and return if there is an error
                boolean error = false;
                //Terminate previous connection
                if (game.networkPort != null) {
                    game.networkPort.terminate();
                    game.networkPort = null;
                }
                // A server needs a non-empty name of at most 20 characters with no '#'. A client
                // may leave the name empty.
                if (game.gameMode.equalsIgnoreCase("server")) {
                    //server
                    if (servername.getText().equalsIgnoreCase("") || servername.getText().length() > 20 ||
                            servername.getText().contains("#")) {
                        //if empty or other error condition show error
                        warningLabel.setText(PropertiesReader.getMessage(game.gameMessages, "multiplayer.error.servername"));
                        error = true;
                    }
                    // An empty password is accepted. If both fields are invalid, this later
                    // setText wins, so only the password message is shown.
                    if (pass.getText().length() > 20 || pass.getText().contains("#")) {
                        //if password other error condition show error
                        warningLabel.setText(PropertiesReader.getMessage(game.gameMessages, "multiplayer.error.password"));
                        error = true;
                    }
                } else if (game.gameMode.equalsIgnoreCase("client")) {
                    //client
                    if (servername.getText().length() > 20 || servername.getText().contains("#")) {
                        //if other error condition show error
                        warningLabel.setText(PropertiesReader.getMessage(game.gameMessages, "multiplayer.error.servername"));
                        error = true;
                    }
                    if (pass.getText().length() > 20 || pass.getText().contains("#")) {
                        //if other error condition show error
                        warningLabel.setText(PropertiesReader.getMessage(game.gameMessages, "multiplayer.error.password"));
                        error = true;
                    }
                }
                // layout() refreshes the preferred width for the new text before the label is
                // recentred on 50% of width.
                if (error) {
                    //show error message
                    warningLabel.layout();
                    warningLabel.setX(UIHelpers.calcWidthProportion(game, 40f + 10f, 40f + 10f) - warningLabel.getPrefWidth() / 2f);
                    warningLabel.setVisible(true);
                    warningLabel.setColor(Color.RED);
                } else {
                    //Can start connection attempt
                    //show connecting message
                    warningLabel.setText(PropertiesReader.getMessage(game.gameMessages, "multiplayer.waiting"));
                    // Without layout() here, getPrefWidth could still reflect the previous message
                    // and the label would be off centre.
                    warningLabel.layout();
                    warningLabel.setX(UIHelpers.calcWidthProportion(game, 40f + 10f, 40f + 10f) - warningLabel.getPrefWidth() / 2f);
                    warningLabel.setVisible(true);
                    warningLabel.setColor(Color.GREEN);
                    //set connection timeout to 5 sec.
                    connectionTimeout = 5f;
                    //create networkport for game.networkport...
                    game.networkPort = new NetworkPort(game);
                    // The handshake runs right after the new port is stored in game.networkPort,
                    // so render() can read its state on the very next frame.
                    int handShakError = game.networkPort.handshake(servername.getText(), pass.getText());
                    // A negative result shows the error text in red, centred; the timeout keeps
                    // running, so render() may later overwrite this message.
                    if (handShakError < 0) {
                        //handshake failed
                        warningLabel.setText(PropertiesReader.getMessage(game.gameMessages, "multiplayer.error.connect"));
                        warningLabel.layout();
                        warningLabel.setX(UIHelpers.calcWidthProportion(game, 40f + 10f, 40f + 10f) - warningLabel.getPrefWidth() / 2f);
                        warningLabel.setColor(Color.RED);
                    }
                }
            }
        });
        // Button text uses viewHeight / (heightBASE * 3/4), which is 4/3 of the label scale. For
        // example, 1.5 becomes 2.
        connectButton.getLabel().setFontScale(game.viewHeight / ((float) game.heightBASE * 3f / 4f));
        // Each side gets viewHeight / (heightBASE / 10) of padding, which is ten times the base
        // scale. For example, a 1.5 scale gives 15 units per side.
        connectButton.getLabelCell().padLeft(game.viewHeight / ((float) game.heightBASE / 10f)).
                padRight(game.viewHeight / ((float) game.heightBASE / 10f));
        //make width adjust to fontScale
        connectButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game, 8f, 8f), connectButton.getPrefWidth(), game.viewHeight));
        connectButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
        // The Connect button's right edge is at 49.65% and the Exit button's left edge is at
        // 50.35%. This centres the pair with the same 0.7% gap used between labels and fields.
        connectButton.setX(UIHelpers.calcWidthProportion(game, 40f + 9.65f, 40f + 9.65f) - connectButton.getWidth());
        // Centring uses the preferred height rather than the 8% height just set, so the two can
        // differ when the text is tall.
        connectButton.setY(UIHelpers.calcHeightProportion(game, (100f - (tsp + sp * numRows)), (100f - (tsp + sp * numRows))) - (connectButton.getPrefHeight() / 2f));
        stage.addActor(connectButton);
        //EXIT BUTTON
        TextButton exitButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "common.exit"), game.uiSkin, "base");
        exitButton.addListener(new InputListener() {
            //returns to the previous menu (main menu)
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                //Terminate connection
                if (game.networkPort != null) {
                    // Leaving this screen always ends any connection, whether the Exit button or a
                    // key is used.
                    game.networkPort.terminate();
                    game.networkPort = null;
                }
                // A new main menu is built each time instead of reusing an older instance.
                game.mainMenuScreen = new MainMenuScreen(game);
                game.setScreen(game.mainMenuScreen);
                // dispose() runs after the screen switch, once this screen is no longer the active
                // one.
                dispose();
            }
        });
        exitButton.getLabel().setFontScale(game.viewHeight / ((float) game.heightBASE * 3f / 4f));
        exitButton.getLabelCell().padLeft(game.viewHeight / ((float) game.heightBASE / 10f)).
                padRight(game.viewHeight / ((float) game.heightBASE / 10f));
        //make width adjust to fontScale
        exitButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game, 8f, 8f), exitButton.getPrefWidth(), game.viewHeight));
        exitButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
        exitButton.setX(UIHelpers.calcWidthProportion(game, 50f + 0.35f, 50f + 0.35f));
        exitButton.setY(UIHelpers.calcHeightProportion(game, (100f - (tsp + sp * numRows)), (100f - (tsp + sp * numRows))) - (exitButton.getPrefHeight() / 2f));
        stage.addActor(exitButton);
    }

    /**
     * Render the multiplayer screen.
     *
     * @param delta time elapsed from the last rendering frame
     */
    @Override
    public void render(float delta) {
        //if connectionTimeout is set handle it
        if (connectionTimeout > 0f) {
            // Checks run only while the countdown is in the window above 0 and up to 0.5. For
            // example, starting from 5 seconds at 60 frames per second, this window opens after
            // about 270 frames and lasts about 30.
            if (connectionTimeout <= 0.5f && game.networkPort != null) {
                //Didn't get response, timeout occured
                if (game.networkPort.state.equalsIgnoreCase("none")) {
                    //wrong ip address, port or gameserver not running in host address
                    warningLabel.setText(PropertiesReader.getMessage(game.gameMessages, "multiplayer.error.connect.gameserver"));
                    warningLabel.setColor(Color.RED);
                    warningLabel.setX(UIHelpers.calcWidthProportion(game, 40f + 10f, 40f + 10f) - (warningLabel.getPrefWidth() / 2f));
                } else if (game.networkPort.state.equalsIgnoreCase("connected")) {
                    // A client that connected but never reached "setup" has got through to the
                    // host and failed the handshake. It keeps this error until the countdown runs
                    // out.
                    if (game.gameMode.equalsIgnoreCase("client")) {
                        //correct ip address, port, correctly reached server address but handshake error
                        warningLabel.setText(PropertiesReader.getMessage(game.gameMessages, "multiplayer.error.connect.host"));
                        warningLabel.setColor(Color.RED);
                        warningLabel.setX(UIHelpers.calcWidthProportion(game, 40f + 10f, 40f + 10f) - (warningLabel.getPrefWidth() / 2f));
                    } else {
                        //keep connection alive
                        game.networkPort.keepAlive();
                        //Reset connection timeout
                        connectionTimeout = 1.5f;
                    }
                }
            }
            // The decrement runs after the checks. Once the value drops to 0 or below, the block
            // stops and the last message stays on screen.
            connectionTimeout -= delta;
        }
        //Check if to pass to duelsetup screen
        if (game.networkPort != null && game.networkPort.state.equalsIgnoreCase("setup")) {
            // A maximum reputation of 0 is always passed on this path.
            int maxReputation = 0;
            game.duelSetupScreen = new DuelSetupScreen(game, maxReputation);
            game.setScreen(game.duelSetupScreen);
            dispose();
            // Returning right away keeps the disposed stage from being updated or drawn.
            return;
        }
        game.manager.update(); //check for AssetManager status, it might take time to complete loading and can't touch contents until complete
        stage.act(delta);
        // The frame is cleared to opaque black before the stage draws, so nothing from the
        // previous frame remains.
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    /**
     * Handle the back, escape and menu keys.
     *
     * @param keycode the key code
     *
     * @return always false
     */
    @Override
    public boolean keyDown(int keycode) {
        // These three keys do the same as the Exit button, which covers desktop escape and the
        // Android back and menu keys.
        if (keycode == Keys.ESCAPE || keycode == Keys.BACK || keycode == Keys.MENU) {
            //Handle back button
            //Terminate connection
            if (game.networkPort != null) {
                game.networkPort.terminate();
                game.networkPort = null;
            }
            //return to previous screen
            game.mainMenuScreen = new MainMenuScreen(game);
            game.setScreen(game.mainMenuScreen);
            dispose();
        }
        // False is returned even after a key is handled, so the event is never marked as used.
        return false;
    }
}
