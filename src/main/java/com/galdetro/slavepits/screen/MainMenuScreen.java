/*
 * Builds and runs the title menu: create() starts the menu music, stacks the background, torches,
 * menu panel, four menu buttons, activation button and labels on the stage, then sends a version
 * request to the update server. A tap on a menu button stores an option name in selection and
 * starts a frame countdown in menuBlocked. render() counts it down, shows the blood overlay part
 * way, and at the end acts on selection according to selectionLevel: 1 is the top menu, 11 the
 * play submenu, 112 tournament and 113 duel. render() also draws a light pass through a frame
 * buffer that darkens the scene except where the two light sprites shine. receivedHttpResponse()
 * handles server replies by saving the key checksum or showing the update notice.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.AnimatedActor;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.ParticleEffectActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Tournament;
import com.galdetro.slavepits.util.NetworkPort;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen that shows the main menu.
 */
public class MainMenuScreen extends BaseScreen {
	/**
	 * Zero means taps are accepted. A tap sets it to 100 and render() subtracts 2 per frame, so
	 * the chosen option runs on the 50th frame after the tap, whatever the frame rate.
	 */
	private float menuBlocked = 0; // the steps count that remains for ignoring input 
	private BaseActor bloodtext;
	private String selection; // the selected main menu option
	/**
	 * Only 1, 11, 112 and 113 are handled in render(); any other value makes the countdown end
	 * with no action.
	 */
	private int selectionLevel = 1; // the main menu level
	/**
	 * Index 0 to 3 always answers to option1 to option4, because each listener has its option name
	 * fixed; render() only changes the texts.
	 */
	private ArrayList<TextButton> listButtons; // the list of main menu buttons
	private FrameBuffer frameBuffer;
	/**
	 * These light sprites are never added to the stage; render() acts and draws them by hand
	 * inside the frame buffer pass.
	 */
	private AnimatedActor l1, l2;
	private ParticleEffectActor t1, t2;
	/**
	 * Hidden until receivedHttpResponse gets a version string that differs from the local one.
	 */
	public Label gameUpdate;

	/**
	 * Create the new MainMenuScreen.
	 * @param g the main game.
	 */
	public MainMenuScreen(SlavePitsGame g) {
		super(g);
		create();
	}

	//Sets up the display of the MainMenuScreen
	public void create() {
		// Reset so that taps are accepted again each time the menu is rebuilt.
		menuBlocked = 0;

		//set the main menu music
		if (game.track != null) {
			// The previous track is stopped and released before a new one is assigned, so two
			// tracks never play over each other.
			game.track.stop();
			game.track.dispose();
		}
		game.track = Gdx.audio.newMusic(Gdx.files.internal(game.getOverridenFilename("music/sl01.ogg")));
		game.track.setLooping(true);
		game.track.setVolume(game.musicVolume);
		game.track.play();

		//clear existing game setup
		game.saveGame.clear();
		if (game.campaignFighter != null)
			game.campaignFighter = null;
		//set the interface

		BaseActor background = new BaseActor();
		UIHelpers.portraitModeFixBackground(game, background, game.getOverridenFilename("data/backgrounds/backgroundtitle.jpg"), game.viewWidth, game.viewHeight, 0, 0);
		stage.addActor(background);

		// The buffer matches the view size in pixels and has a depth attachment; it only holds the
		// light map that render() multiplies over the scene.
		frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, game.viewWidth.intValue(), game.viewHeight.intValue(), true);
		l1 = new AnimatedActor(game, game.getOverridenAsset("data/elements/misceffects.atlas"), "light", 3, UIHelpers.calcWidthProportion(game, 35, 70), UIHelpers.calcWidthProportion(game, 35, 70), false);
		// Each light is centred on its anchor point by subtracting half its size; l2 mirrors l1 on
		// the right side at the same height.
		l1.setPosition(UIHelpers.calcWidthProportion(game, 15, 2) - l1.getWidth() / 2, UIHelpers.calcHeightProportion(game, 77, 71) - l1.getHeight() / 2);
		l1.playAnimation(86400, 0.1f, 0);
		l2 = new AnimatedActor(game, game.getOverridenAsset("data/elements/misceffects.atlas"), "light", 3, UIHelpers.calcWidthProportion(game, 35, 70), UIHelpers.calcWidthProportion(game, 35, 70), false);
		l2.setPosition(UIHelpers.calcWidthProportion(game, 85, 98) - l2.getWidth() / 2, UIHelpers.calcHeightProportion(game, 77, 71) - l2.getHeight() / 2);
		l2.playAnimation(86400, 0.1f, 0);

		TextureAtlas misceffectsAtlas = game.manager.get(game.getOverridenAsset("data/elements/misceffects.atlas"), TextureAtlas.class);
		// The two torches share the effect file and the already loaded effects atlas, and they sit
		// just below the two lights.
		t1 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenFilename("data/elements/torch.p")), misceffectsAtlas, UIHelpers.calcWidthProportion(game, 15, 2), UIHelpers.calcHeightProportion(game, 70, 64), true);
		stage.addActor(t1);
		t2 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenFilename("data/elements/torch.p")), misceffectsAtlas, UIHelpers.calcWidthProportion(game, 86, 98), UIHelpers.calcHeightProportion(game, 70, 64), true);
		stage.addActor(t2);

		//main menu background
		TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
		BaseActor menu4 = new BaseActor();
		menu4.setTexture(uiAtlas.findRegion("menuinitial4"), UIHelpers.calcWidthProportion(game, 35, 70), UIHelpers.calcHeightProportion(game, 40, 40));
		// The panel is centred in the view; all four menu buttons take their size and place from
		// it.
		menu4.setPosition((game.viewWidth - menu4.getWidth()) / 2, (game.viewHeight - menu4.getHeight()) / 2);
		stage.addActor(menu4);

		//bloodeffect image
		bloodtext = new BaseActor();
		bloodtext.setPosition(0, 0);
		bloodtext.setVisible(false);
		stage.addActor(bloodtext);
		//main menu buttons
		listButtons = new ArrayList<>();
		// Each button is as wide as the panel and a quarter of its height. Bottoms at centre+h/4,
		// centre, centre-h/4 and centre-h/2 tile the panel from top to bottom; for a 400-high
		// panel centred at 360 they sit at 460, 360, 260 and 160.
		final TextButton playButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "mainmenu.play"), game.uiSkin, "menu");
		playButton.setWidth(menu4.getWidth());
		playButton.setHeight(menu4.getHeight() / 4);
		// The label scale follows panel width, so a 600-wide panel gives scale 2.
		playButton.getLabel().setFontScale(menu4.getWidth() / 300);
		playButton.setPosition(game.viewWidth / 2 - menu4.getWidth() / 2, game.viewHeight / 2 + menu4.getHeight() / 4);
		playButton.addListener(new InputListener() {
			// Returning true claims the touch, which scene2d needs before it will send touchUp to
			// this listener.
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Taps during a countdown are ignored, so a second tap cannot overwrite the option
				// already chosen.
				if (menuBlocked <= 0) {
					selection = "option1";
					menuBlocked = 100;
					game.manager.get(game.getOverridenAsset("sound/whipcrack.ogg"), Sound.class).play(game.soundVolume);
					//animate menu
					TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
					// MathUtils.random(2) gives 0 to 2, so one of the regions bloodtext1 to
					// bloodtext3 is picked, with the nonviolent suffix when the violence filter is
					// on.
					bloodtext.setTexture(uiAtlas.findRegion(game.violenceFilter ? "bloodtext" + (MathUtils.random(2) + 1) + "nonviolent" : "bloodtext" + (MathUtils.random(2) + 1)),
							UIHelpers.calcWidthProportion(game, 31.5f, 63), UIHelpers.calcHeightProportion(game, 4.5f, 4.5f));
					// The overlay sits just inside the tapped button. A 600 by 100 button at (100,
					// 300) puts it at x 100+30=130 and y 300+25+4=329.
					bloodtext.setPosition(event.getListenerActor().getX() + event.getListenerActor().getWidth() / 20, event.getListenerActor().getY() + event.getListenerActor().getHeight() / 4 + event.getListenerActor().getHeight() / 25);
				}
			}
		});
		stage.addActor(playButton);
		listButtons.add(playButton);
		final TextButton optionsButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "mainmenu.options"), game.uiSkin, "menu");
		optionsButton.setWidth(menu4.getWidth());
		optionsButton.setHeight(menu4.getHeight() / 4);
		optionsButton.getLabel().setFontScale(menu4.getWidth() / 300);
		optionsButton.setPosition(game.viewWidth / 2 - menu4.getWidth() / 2, game.viewHeight / 2);
		optionsButton.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (menuBlocked <= 0) {
					selection = "option2";
					menuBlocked = 100;
					game.manager.get(game.getOverridenAsset("sound/whipcrack.ogg"), Sound.class).play(game.soundVolume);
					//animate menu
					TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
					// Same overlay choice and placement as the play button, applied to this
					// button.
					bloodtext.setTexture(uiAtlas.findRegion(game.violenceFilter ? "bloodtext" + (MathUtils.random(2) + 1) + "nonviolent" : "bloodtext" + (MathUtils.random(2) + 1)),
							UIHelpers.calcWidthProportion(game, 31.5f, 63), UIHelpers.calcHeightProportion(game, 4.5f, 4.5f));
					bloodtext.setPosition(event.getListenerActor().getX() + event.getListenerActor().getWidth() / 20, event.getListenerActor().getY() + event.getListenerActor().getHeight() / 4 + event.getListenerActor().getHeight() / 25);
				}
			}
		});
		stage.addActor(optionsButton);
		listButtons.add(optionsButton);
		final TextButton creditsButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "mainmenu.credits"), game.uiSkin, "menu");
		creditsButton.setWidth(menu4.getWidth());
		creditsButton.setHeight(menu4.getHeight() / 4);
		creditsButton.getLabel().setFontScale(menu4.getWidth() / 300);
		creditsButton.setPosition(game.viewWidth / 2 - menu4.getWidth() / 2, game.viewHeight / 2 - menu4.getHeight() / 4);
		creditsButton.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (menuBlocked <= 0) {
					selection = "option3";
					menuBlocked = 100;
					game.manager.get(game.getOverridenAsset("sound/whipcrack.ogg"), Sound.class).play(game.soundVolume);
					//animate menu
					TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
					// Same overlay choice and placement as the play button, applied to this
					// button.
					bloodtext.setTexture(uiAtlas.findRegion(game.violenceFilter ? "bloodtext" + (MathUtils.random(2) + 1) + "nonviolent" : "bloodtext" + (MathUtils.random(2) + 1)),
							UIHelpers.calcWidthProportion(game, 31.5f, 63), UIHelpers.calcHeightProportion(game, 4.5f, 4.5f));
					bloodtext.setPosition(event.getListenerActor().getX() + event.getListenerActor().getWidth() / 20, event.getListenerActor().getY() + event.getListenerActor().getHeight() / 4 + event.getListenerActor().getHeight() / 25);
				}
			}
		});
		stage.addActor(creditsButton);
		listButtons.add(creditsButton);
		final TextButton exitButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "mainmenu.exit"), game.uiSkin, "menu");
		exitButton.setWidth(menu4.getWidth());
		exitButton.setHeight(menu4.getHeight() / 4);
		exitButton.getLabel().setFontScale(menu4.getWidth() / 300);
		exitButton.setPosition(game.viewWidth / 2 - menu4.getWidth() / 2, game.viewHeight / 2 - menu4.getHeight() / 2);
		exitButton.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (menuBlocked <= 0) {
					selection = "option4";
					menuBlocked = 100;
					game.manager.get(game.getOverridenAsset("sound/whipcrack.ogg"), Sound.class).play(game.soundVolume);
					//animate menu
					TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
					// Same overlay choice and placement as the play button; the exit action itself
					// waits for render() to finish the countdown.
					bloodtext.setTexture(uiAtlas.findRegion(game.violenceFilter ? "bloodtext" + (MathUtils.random(2) + 1) + "nonviolent" : "bloodtext" + (MathUtils.random(2) + 1)),
							UIHelpers.calcWidthProportion(game, 31.5f, 63), UIHelpers.calcHeightProportion(game, 4.5f, 4.5f));
					bloodtext.setPosition(event.getListenerActor().getX() + event.getListenerActor().getWidth() / 20, event.getListenerActor().getY() + event.getListenerActor().getHeight() / 4 + event.getListenerActor().getHeight() / 25);
				}
			}
		});
		stage.addActor(exitButton);
		listButtons.add(exitButton);

		//upgrade button
		final TextButton activateButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "system.validate"), game.uiSkin, "base");
		activateButton.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			// Unlike the menu buttons, this one ignores menuBlocked and switches screens at once,
			// disposing this screen.
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				game.activationScreen = new ActivationScreen(game);
				game.setScreen(game.activationScreen);
				dispose();
			}
		});

		// A "normal" key result relabels the button as an upgrade and an "extra" result hides it.
		// Any other result keeps the validate text.
		if (PropertiesReader.verifyKey(game.mail, game.key, game.checksum).equalsIgnoreCase("normal"))
			activateButton.setText(PropertiesReader.getMessage(game.gameMessages, "system.upgrade"));
		else if (PropertiesReader.verifyKey(game.mail, game.key, game.checksum).equalsIgnoreCase("extra"))
			activateButton.setVisible(false);
		// The scale is viewHeight over three quarters of heightBASE, so a view exactly heightBASE
		// tall gives 4/3. The padding at 227 comes to 10 on each side in that case.
		activateButton.getLabel().setFontScale(game.viewHeight / (game.heightBASE * 3 / 4));
		activateButton.getLabelCell().padLeft(game.viewHeight / (game.heightBASE / 10)).padRight(game.viewHeight / (game.heightBASE / 10));
		// Width is 8% of view height, raised to the label's preferred width if that is larger and
		// capped at the view height.
		activateButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game, 8, 8), activateButton.getPrefWidth(), game.viewHeight));
		activateButton.setHeight(UIHelpers.calcHeightProportion(game, 8, 8));
		activateButton.setX(UIHelpers.calcWidthProportion(game, 50, 50) - activateButton.getWidth() / 2);
		// Places the button below the panel with a gap of 5% of view height, using its preferred
		// height rather than its set height.
		activateButton.setY(menu4.getY() - activateButton.getPrefHeight() - UIHelpers.calcHeightProportion(game, 5, 5));
		stage.addActor(activateButton);

		//game update message
		gameUpdate = new Label(PropertiesReader.getMessage(game.gameMessages, "system.update"), game.uiSkin, "default");
		gameUpdate.setFontScale(game.viewHeight / game.heightBASE);
		gameUpdate.setAlignment(Align.center);
		gameUpdate.setColor(game.uiSkin.get("iron", Color.class));
		// Centred from the preferred width at creation time; the text is not changed later, so the
		// centring holds.
		gameUpdate.setPosition(UIHelpers.calcWidthProportion(game, 50, 50) - gameUpdate.getPrefWidth() / 2, UIHelpers.calcHeightProportion(game, 5, 5));
		gameUpdate.setVisible(false);
		stage.addActor(gameUpdate);

		// game version
		final Label versionLabel = new Label("[#BFBFBF]"+ game.version, game.uiSkin, "default");
		versionLabel.setFontScale(game.viewHeight / game.heightBASE);
		// Right-aligned at 99% of view width on the bottom edge; the supporter icon is placed from
		// this x.
		versionLabel.setPosition(UIHelpers.calcWidthProportion(game, 99, 99) - versionLabel.getPrefWidth(), 0);
		stage.addActor(versionLabel);

		// supporter icon
		final BaseActor supporterIcon = new BaseActor();
		supporterIcon.setTexture(uiAtlas.findRegion("supporter"),  UIHelpers.calcHeightProportion(game, 2, 2), UIHelpers.calcHeightProportion(game, 2, 2) );
		supporterIcon.setPosition(versionLabel.getX() - UIHelpers.calcWidthProportion(game, 1, 1) - supporterIcon.getWidth(), UIHelpers.calcHeightProportion(game, 0.5f, 0.5f));
		// The icon shows only for an "extra" key result.
		if (!PropertiesReader.verifyKey(game.mail, game.key, game.checksum).equalsIgnoreCase("extra"))
			supporterIcon.setVisible(false);
		stage.addActor(supporterIcon);

		// lexicon button
		final Label lexiconLabel = new Label(game.input.equalsIgnoreCase("keyboard") ? PropertiesReader.getMessage(game.gameMessages, "lexicon.key") : PropertiesReader.getMessage(game.gameMessages, "lexicon.touch"), game.uiSkin, "default");
		lexiconLabel.setFontScale(game.viewHeight / game.heightBASE);
		// Pinned to the top-right corner at the same right margin as the version label.
		lexiconLabel.setPosition(UIHelpers.calcWidthProportion(game, 99, 99) - lexiconLabel.getPrefWidth(), game.viewHeight - lexiconLabel.getPrefHeight());
		lexiconLabel.layout();
		lexiconLabel.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Passes game.mainMenuScreen as the screen to return to, and does not dispose this
				// screen, unlike most other exits.
				game.lexiconScreen = new LexiconScreen(game, game.mainMenuScreen);
				game.setScreen(game.lexiconScreen);

			}
		});
		stage.addActor(lexiconLabel);

		//send http request
		game.networkPort = new NetworkPort(game);
		// A new NetworkPort replaces any earlier one. receivedHttpResponse below treats a 200
		// reply body either as a key check verdict or as a version string.
		game.networkPort.sendHttpRequest("GET",game.settings.getProperty("updateserver") + "/sp/version","",null);

		//fade effect
		addFadeOverlay(0.0f);
		doFade("in", 0.1f);

	}


	//Update the MainMenuScreen
	public void render(float delta) {
		//on screen touch or mouse click
		if (menuBlocked > 0) {
			//show the blood effect while the selection animates
			if (menuBlocked > 2 && menuBlocked < 50)
				bloodtext.setVisible(true);
			else if (menuBlocked <= 2) {
				//animate menu
				bloodtext.setVisible(false);

				//depending on the selection, go to the next screen
				if (selectionLevel == 1) {
					// selection is always set before menuBlocked becomes positive, so it cannot be
					// null here.
					if (selection.equalsIgnoreCase("option1")) {
						// Play stays on this screen and only relabels the same four buttons for
						// the play submenu.
						selectionLevel = 11;
						listButtons.get(0).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.story"));
						listButtons.get(1).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.custom"));
						listButtons.get(2).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.duel"));
						listButtons.get(3).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.mainmenu"));

					} else if (selection.equalsIgnoreCase("option2")) {
						game.optionsMenuScreen = new OptionsMenuScreen(game, false);
						game.setScreen(game.optionsMenuScreen);
						dispose();
					} else if (selection.equalsIgnoreCase("option3")) {
						game.creditsScreen = new CreditsScreen(game, false);
						game.setScreen(game.creditsScreen);
					} else if (selection.equalsIgnoreCase("option4")) {
						// Exit disposes the whole game straight from this branch.
						game.dispose();
					}
				} else if (selectionLevel == 11) {
					if (selection.equalsIgnoreCase("option1")) {
						game.gameMode = "story";
						game.saveGameScreen = new SaveGameScreen(game);
						game.setScreen(game.saveGameScreen);
						dispose();
					} else if (selection.equalsIgnoreCase("option2")) {
						game.gameMode = "tournament";
						selectionLevel = 112;
						listButtons.get(0).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.new"));
						//load the tournament save slot
						game.saveGame.clear();
						// Slot 4 holds the tournament save.
						game.saveGame = PropertiesReader.loadGame(4, game.mail, game.key, game.debugMode);
						// A slot whose name is "0", or which has a "delete" entry, counts as
						// empty. It is deleted and the continue button gets no text, though it can
						// still be tapped.
						if (game.saveGame.get("name").equalsIgnoreCase("0") || game.saveGame.get("delete") != null) {
							PropertiesReader.deleteGame(4, game.mail, game.key);
							listButtons.get(1).setText("");
						} else {
							listButtons.get(1).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.continue"));
						}

						// Only new and continue are offered in the tournament submenu; button 2 is
						// blanked and button 3 goes back.
						listButtons.get(2).setText("");
						listButtons.get(3).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.mainmenu"));
					} else if (selection.equalsIgnoreCase("option3")) {
						//multiplayer mode
						game.saveGame = new HashMap<>();
						selectionLevel = 113;
						listButtons.get(0).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.host"));
						listButtons.get(1).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.join"));
						listButtons.get(2).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.practice"));
						listButtons.get(3).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.mainmenu"));
					} else if (selection.equalsIgnoreCase("option4")) {
						selectionLevel = 1;
						listButtons.get(0).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.play"));
						listButtons.get(1).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.options"));
						listButtons.get(2).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.credits"));
						listButtons.get(3).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.exit"));
					}

				} else if (selectionLevel == 113) {
					if (selection.equalsIgnoreCase("option1")) {
						//host
						game.gameMode = "server";
						game.multiplayerScreen = new MultiplayerScreen(game);
						game.setScreen(game.multiplayerScreen);
						dispose();
					} else if (selection.equalsIgnoreCase("option2")) {
						//join
						game.gameMode = "client";
						game.multiplayerScreen = new MultiplayerScreen(game);
						game.setScreen(game.multiplayerScreen);
						dispose();
					} else if (selection.equalsIgnoreCase("option3")) {
						//practice
						game.gameMode = "practice";
						game.multiplayerPlayerNameServer = "Player";
						game.multiplayerPlayerNameClient = "Computer";
						// The reputation cap is read from stats, phases, limits, pits,
						// maxReputation. A value that is not an integer makes Integer.parseInt
						// throw NumberFormatException.
						game.duelSetupScreen = new DuelSetupScreen(game, Integer.parseInt(((JSONObject)((JSONObject)game.stats.get("phases").get("limits")).get("pits")).getString("maxReputation")));
						game.setScreen(game.duelSetupScreen);
						dispose();
					} else if (selection.equalsIgnoreCase("option4")) {
						selectionLevel = 1;
						listButtons.get(0).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.play"));
						listButtons.get(1).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.options"));
						listButtons.get(2).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.credits"));
						listButtons.get(3).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.exit"));
					}
				} else if (selectionLevel == 112) {
					if (selection.equalsIgnoreCase("option1")) {
						game.gameMode = "tournament";
						//create a new tournament
						game.saveGame.clear();
						// Slot 4 is reloaded here because it may have been deleted when the
						// submenu opened.
						game.saveGame = PropertiesReader.loadGame(4, game.mail, game.key, game.debugMode);
						game.tournamentGameScreen = new TournamentGameScreen(game);
						game.setScreen(game.tournamentGameScreen);
						dispose();
					} else if (selection.equalsIgnoreCase("option2")) {
						game.gameMode = "tournament";
						//continue the tournament
						game.saveGame.clear();
						game.saveGame = PropertiesReader.loadGame(4, game.mail, game.key, game.debugMode);
						// The same empty-slot test as when the submenu opened. Only a valid slot
						// is handed to Tournament.loadState; this branch neither switches screens
						// nor disposes.
						if (!game.saveGame.get("name").equalsIgnoreCase("0") && game.saveGame.get("delete") == null) {
							Tournament.loadState(game);
						}
					} else if (!selection.equalsIgnoreCase("option3") && selection.equalsIgnoreCase("option4")) {
						selectionLevel = 1;
						listButtons.get(0).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.play"));
						listButtons.get(1).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.options"));
						listButtons.get(2).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.credits"));
						listButtons.get(3).setText(PropertiesReader.getMessage(game.gameMessages, "mainmenu.exit"));
					}
				}
			}
			// On the frame that runs the action the value goes from 2 to 0, which ends the
			// countdown and accepts taps again.
			menuBlocked -= 2;
		}

		//Update assets
		game.manager.update();

		//Update the stage
		stage.act(delta);

		//Draw the stage
		Gdx.gl.glClearColor(0, 0, 0, 1);
		// The scene is drawn over black because the background may not fill the whole view.
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Resets normal alpha blending, which the multiply pass at the end of the previous frame
		// left set on the shared batch.
		stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		stage.draw();
		stage.getViewport().apply();

		//prepare the light effects
		frameBuffer.begin();
		// The buffer starts at 0.8 grey, so multiplying the scene by it leaves unlit areas at 80%
		// brightness.
		Gdx.gl.glClearColor(0.8f, 0.8f, 0.8f, 1.0f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Apply blending function
		stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

		// The stage batch is reused for the light pass, so the stage camera's projection also
		// applies inside the buffer.
		stage.getBatch().begin();

		// The lights have to be stepped here because they are not on the stage and stage.act()
		// never reaches them.
		l1.act(delta);
		l2.act(delta);

		l1.draw(stage.getBatch(), 1);
		l2.draw(stage.getBatch(), 1);


		stage.getBatch().end();
		// Ending with the viewport's screen rectangle restores the GL viewport to the stage area
		// instead of the full window.
		frameBuffer.end(stage.getViewport().getScreenX(), stage.getViewport().getScreenY(), stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());

		// DST_COLOR with ZERO multiplies each scene pixel by the light map: grey 0.8 dims, and the
		// added light raises it toward full brightness.
		stage.getBatch().setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);
		stage.getBatch().begin();
		// v runs from 0 at the bottom to 1 at the top, the reverse of SpriteBatch's default for a
		// plain texture, which matches the bottom-up rows of a frame buffer texture.
		stage.getBatch().draw(frameBuffer.getColorBufferTexture(), 0, 0, game.viewWidth, game.viewHeight, 0, 0 ,1, 1);
		stage.getBatch().end();

		stage.getViewport().apply();

	}

	//Disposes of the MainMenuScreen resources
	public void dispose() {
		// Releases the background through the helper that loaded it, then the frame buffer created
		// in create().
		UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset("data/backgrounds/backgroundtitle.jpg"));
		frameBuffer.dispose();
	}

	public boolean keyDown(int keycode) {
		// F1 opens the lexicon without a countdown and keeps this screen alive as the return
		// target.
		if (keycode == Input.Keys.F1) {
			//open the lexicon
			game.lexiconScreen = new LexiconScreen(game, game.mainMenuScreen);
			game.setScreen(game.lexiconScreen);
		} else if (keycode == Input.Keys.F10) {
			//reload and save again the achievements and all save slots
			game.achievements = PropertiesReader.loadAchievements(game.mail, game.key, true);
			PropertiesReader.saveAchievements(game.achievements, game.mail, game.key, true);
			game.saveGame.clear();
			game.saveGame = PropertiesReader.loadGame(1, game.mail, game.key, true);
			PropertiesReader.saveGame(game.saveGame, 1, game.mail, game.key, true);
			game.saveGame.clear();
			game.saveGame = PropertiesReader.loadGame(2, game.mail, game.key, true);
			PropertiesReader.saveGame(game.saveGame, 2, game.mail, game.key, true);
			game.saveGame.clear();
			game.saveGame = PropertiesReader.loadGame(3, game.mail, game.key, true);
			PropertiesReader.saveGame(game.saveGame, 3, game.mail, game.key, true);
			game.saveGame.clear();
			game.saveGame = PropertiesReader.loadGame(4, game.mail, game.key, true);
			PropertiesReader.saveGame(game.saveGame, 4, game.mail, game.key, true);
		}
		// Returning false leaves every key unconsumed, including F1 and F10.
		return false;
	}

	public void receivedHttpResponse(Net.HttpResponse httpResponse) {
		// A null response or any status other than 200 is ignored, so network failures leave the
		// checksum and the notice unchanged.
		if (httpResponse != null && httpResponse.getStatus().getStatusCode() == 200) {
			String result = httpResponse.getResultAsString();
			if (!result.equalsIgnoreCase("") && result.equalsIgnoreCase("kok")) {
				// A "kok" body stores a newly computed checksum in the settings; a "knok" body
				// stores -1 instead. Both are written to disk at once.
				game.checksum = PropertiesReader.calculateChecksum(game.mail, game.key);
				game.settings.setProperty("checksum", "" + game.checksum);
				PropertiesReader.saveSettings(game.settings);
			} else if (!result.equalsIgnoreCase("") && result.equalsIgnoreCase("knok")) {
				game.checksum = -1;
				game.settings.setProperty("checksum", "" + game.checksum);
				PropertiesReader.saveSettings(game.settings);
			}
			// An empty body changes nothing. Any other body unlike the local version shows the
			// update notice.
			if (!result.equalsIgnoreCase("") && !result.equalsIgnoreCase(PropertiesReader.getVersion())) {
				gameUpdate.setVisible(true);
				//if there is a new version, and the checksum is enabled, check if it's been a lot time since last key check
				if (game.checksum != -1 && Math.abs(PropertiesReader.getChecksum(game.mail, game.key, game.checksum) - System.currentTimeMillis() / 1000) > 84600) {
					game.networkPort = new NetworkPort(game);
					game.networkPort.sendHttpRequest("GET", game.settings.getProperty("updateserver") + "/sp/checksum?p1=" + PropertiesReader.getHashedValue(game.mail) + "&p2=" + PropertiesReader.getHashedValue(game.key), "", null);
				}
			}
		}
	}
}
