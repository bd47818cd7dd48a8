/*
 * Builds and runs the options menu. create lays out rows of labelled controls from game.settings
 * and game fields; the Apply button calls saveSettings, which copies each changed value into
 * game.settings and the matching game field, persists the settings and switches the display mode
 * when a video option changed. Rows are stacked downward from a top offset tsp in steps of sp,
 * with captions right-aligned just left of centre and controls left-aligned just right of it.
 * Rebinding a key spans two handlers: clicking a key label makes it the listenKeyLabel target, and
 * keyDown writes the pressed key's name into it. render counts down soundBlocked, which
 * rate-limits the sound-volume preview.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.SelectBoxFontScaling;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.util.Logger;
import com.galdetro.slavepits.util.PropertiesReader;

/**
 * Uses game, stage and dispose from BaseScreen. The constructor's gameRunning flag decides which
 * rows are shown and which screen leaving returns to.
 */
public class OptionsMenuScreen extends BaseScreen {

	/**
	 * Offset of the first row from the 100f it is subtracted from. Row n sits at 100 - tsp - n *
	 * sp, so the language row (n = 0) uses 95.
	 */
	public float tsp = 5;
	/**
	 * Step between rows. With tsp = 5, the first key row (n = 11) gives 100 - 5 - 46.75 = 48.25
	 * and the Apply/Exit row (n = 20) gives 10. Rows 10 and 19 are left empty as gaps. Both fields
	 * are read only while create runs, so changing them later moves nothing already placed.
	 */
	public float sp = 4.25f;
	/**
	 * Set once from the constructor. When true, the debug and retro rows are hidden, the track
	 * picker is not built, and Apply, Exit and the back keys return to game.gameMenuScreen instead
	 * of a new MainMenuScreen.
	 */
	private boolean inGame = false;
	/**
	 * Set only by saveSettings, and only when retro mode changes. When set, Apply reloads assets
	 * through a new LoadingScreen instead of returning to a menu.
	 */
	private boolean restart = false;

	private SelectBoxFontScaling<String> languageSelect;
	private SelectBoxFontScaling<String> resolutionSelect;
	private Button portraitMode;
	private Button fullscreenCheck;
	private SelectBoxFontScaling<String> inputSelect;
	private Slider musicSlider;
	/**
	 * Assigned only when the track picker row is built; otherwise it stays null.
	 */
	private SelectBoxFontScaling<String> tracks;
	private Slider soundSlider;
	private Button violenceCheck;
	private Button debugMode;
	private Button retroMode;

	/**
	 * One value label per rebindable action. Each shows the stored key name and is clicked to
	 * start rebinding; saveSettings reads its text back as the new binding.
	 */
	private Label nextkey;
	private Label upmiddlekey;
	private Label upleftkey;
	private Label uprightkey;
	private Label leftkey;
	private Label rightkey;
	private Label usekey;
	private Label surgekey;
	/**
	 * Frame-based cooldown for the sound preview. render subtracts 2 per frame down to 0; the
	 * sound slider plays only at exactly 0 and then resets it to 100. That allows at most one
	 * preview per 50 rendered frames, and starting at 100 keeps the first 50 frames silent.
	 */
	private float soundBlocked = 100;
	/**
	 * The key label waiting for a key press, or null when none is. It is set by a key label's
	 * touchUp and cleared by keyDown after the key name is written.
	 */
	private Label listenKeyLabel;

	public OptionsMenuScreen(SlavePitsGame g, boolean gameRunning) {
		super(g);
		inGame = gameRunning;
		// create runs inside the constructor after inGame is assigned, because the track picker,
		// the hidden rows and the leave targets all depend on it.
		create();
	}

	/**
	 * Builds every control in one pass, and each row follows the same pattern. A silver caption is
	 * scaled by viewHeight / heightBASE (1.0 when the two are equal) and its right edge is put at
	 * the 49.65 width proportion. The control's left edge is put at 50.35, and both are centred on
	 * the row's height. Initial states come from game.settings or game fields, so reopening the
	 * screen discards edits that were never applied.
	 */
	@Override
	public void create() {
		// Options menu screen

		// Language selector
		String languageSelected = game.settings.getProperty("language", "en");
		Label languageLabel = new Label(
				PropertiesReader.getMessage(game.gameMessages, "options.language") + ":", game.uiSkin, "default");
		languageLabel.setColor(game.uiSkin.get("silver", Color.class));
		languageLabel.setFontScale(game.viewHeight / game.heightBASE);
		// Subtracting the preferred width right-aligns the caption, so every caption ends at the
		// same column whatever the length of its translated text.
		languageLabel.setX(
				UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - languageLabel.getPrefWidth());
		languageLabel.setY(
				UIHelpers.calcHeightProportion(game, 100f - tsp, 100f - tsp) - languageLabel.getHeight() / 2);
		stage.addActor(languageLabel);
		languageSelect = UIHelpers.createSelectBox(game,
				UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		// Each item is the localized language name, a hyphen and the code. saveSettings recovers
		// the code as the second piece of split("-"), so a localized name must contain no hyphen.
		String[] availableLanguages = new String[] {
				PropertiesReader.getMessage(game.gameMessages, "options.language.cat") + "-cat",
				PropertiesReader.getMessage(game.gameMessages, "options.language.en") + "-en",
				PropertiesReader.getMessage(game.gameMessages, "options.language.es") + "-es", };
		languageSelect.setItems(availableLanguages);
		// The selection is rebuilt in the same name-hyphen-code form from the stored code (default
		// "en"). It names a listed item only when the stored code is cat, en or es.
		languageSelect.setSelected(
				PropertiesReader.getMessage(game.gameMessages, "options.language." + languageSelected) + "-"
						+ languageSelected);
		// Width is taken after setItems, because the select box's preferred width depends on its
		// longest item.
		languageSelect.setWidth(languageSelect.getPrefWidth());
		languageSelect
				.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		languageSelect
				.setY(UIHelpers.calcHeightProportion(game, 100f - tsp, 100f - tsp) - languageSelect.getHeight() / 2);
		stage.addActor(languageSelect);

		// Resolution selector
		String resolutionSelected = game.settings.getProperty("resolution", "1440x1080");
		Label resolutionLabel = new Label(
				PropertiesReader.getMessage(game.gameMessages, "options.resolution") + ":", game.uiSkin, "default");
		resolutionLabel.setColor(game.uiSkin.get("silver", Color.class));
		resolutionLabel.setFontScale(game.viewHeight / game.heightBASE);
		resolutionLabel.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - resolutionLabel.getPrefWidth());
		resolutionLabel
				.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - sp, 100f - tsp - sp) - resolutionLabel.getHeight() / 2);
		stage.addActor(resolutionLabel);
		resolutionSelect = UIHelpers.createSelectBox(game,
				UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		// Fixed width-x-height strings. saveSettings splits the chosen one on "x" to size the
		// window, so every entry must keep that digits-x-digits form.
		String[] availableResolutions = new String[] { "1366x768", "1440x1080", "1680x1050", "1600x1200", "1920x1080", };
		resolutionSelect.setItems(availableResolutions);
		// Resolution items are not localized, so the stored value (default "1440x1080") is
		// selected directly.
		resolutionSelect.setSelected(resolutionSelected);
		resolutionSelect.setWidth(resolutionSelect.getPrefWidth());
		resolutionSelect
				.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		resolutionSelect
				.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - sp, 100f - tsp - sp) - resolutionSelect.getHeight() / 2);
		stage.addActor(resolutionSelect);

		// Portrait/Landscape mode checkbox
		Label portraitModeLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "options.portraitmode") + ":", game.uiSkin, "default");
		portraitModeLabel.setColor(game.uiSkin.get("silver", Color.class));
		portraitModeLabel.setFontScale(game.viewHeight / game.heightBASE);
		portraitModeLabel.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - portraitModeLabel.getPrefWidth());
		portraitModeLabel
				.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 2 * sp, 100f - tsp - 2 * sp) - portraitModeLabel.getHeight() / 2);
		stage.addActor(portraitModeLabel);
		portraitMode = new Button(game.uiSkin, "check");
		// A new Button starts unchecked, so only the stored "portraitmode" text decides. Unlike
		// debugmode and retromode, this lookup has no default, so the setting must exist.
		if (!portraitMode.isChecked() && game.settings.getProperty("portraitmode").equalsIgnoreCase("true")) {
			portraitMode.setChecked(true);
		}
		portraitMode.setWidth(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		portraitMode.setHeight(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		portraitMode
				.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		portraitMode.setY(
				UIHelpers.calcHeightProportion(game, 100f - tsp - 2 * sp, 100f - tsp - 2 * sp) - portraitMode.getHeight() / 2);
		stage.addActor(portraitMode);

		// Fullscreen checkbox
		Label fullscreenLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "options.fullscreen") + ":", game.uiSkin, "default");
		fullscreenLabel.setColor(game.uiSkin.get("silver", Color.class));
		fullscreenLabel.setFontScale(game.viewHeight / game.heightBASE);
		fullscreenLabel.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - fullscreenLabel.getPrefWidth());
		fullscreenLabel
				.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 3 * sp, 100f - tsp - 3 * sp) - fullscreenLabel.getHeight() / 2);
		stage.addActor(fullscreenLabel);
		fullscreenCheck = new Button(game.uiSkin, "check");
		// Same pattern as portrait mode. Reads the "fullscreen" setting, which also has no default
		// here.
		if (!fullscreenCheck.isChecked() && game.settings.getProperty("fullscreen").equalsIgnoreCase("true")) {
			fullscreenCheck.setChecked(true);
		}
		fullscreenCheck.setWidth(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		fullscreenCheck.setHeight(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		fullscreenCheck
				.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		fullscreenCheck
				.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 3 * sp, 100f - tsp - 3 * sp) - fullscreenCheck.getHeight() / 2);
		stage.addActor(fullscreenCheck);

		// Input selector
		String inputSelected = game.settings.getProperty("input", "keyboard");
		Label inputLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "options.input") + ":", game.uiSkin,
				"default");
		inputLabel.setColor(game.uiSkin.get("silver", Color.class));
		inputLabel.setFontScale(game.viewHeight / game.heightBASE);
		inputLabel.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - inputLabel.getPrefWidth());
		inputLabel
				.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 4 * sp, 100f - tsp - 4 * sp) - inputLabel.getHeight() / 2);
		stage.addActor(inputLabel);
		inputSelect = UIHelpers.createSelectBox(game,
				UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		// Items are localized display strings only. saveSettings maps the chosen one back to
		// keyboard, mouse or touch by comparing it with these same messages.
		String[] availableInputs = new String[] {
				PropertiesReader.getMessage(game.gameMessages, "options.input.keyboard"),
				PropertiesReader.getMessage(game.gameMessages, "options.input.mouse"),
				PropertiesReader.getMessage(game.gameMessages, "options.input.touch"), };
		inputSelect.setItems(availableInputs);
		// Selects the message for the stored id (default "keyboard"), so the stored id must be one
		// of the three for this to match an item.
		inputSelect.setSelected(PropertiesReader.getMessage(game.gameMessages, "options.input." + inputSelected));
		
		inputSelect.setWidth(inputSelect.getPrefWidth());
		inputSelect
				.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		inputSelect
				.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 4 * sp, 100f - tsp - 4 * sp) - inputSelect.getHeight() / 2);
		stage.addActor(inputSelect);

		// Music volume slider
		Label musicLabel = new Label(
				PropertiesReader.getMessage(game.gameMessages, "options.music.volume") + ":", game.uiSkin, "default");
		musicLabel.setColor(game.uiSkin.get("silver", Color.class));
		musicLabel.setFontScale(game.viewHeight / game.heightBASE);
		musicLabel.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - musicLabel.getPrefWidth());
		musicLabel.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 5 * sp, 100f - tsp - 5 * sp) - musicLabel.getHeight() / 2);
		stage.addActor(musicLabel);
		musicSlider = new Slider(0f, 1f, 0.05f, false, game.uiSkin, "default-horizontal");
		// The slider shows twice game.musicVolume over its 0 to 1 range: a musicVolume of 0.25
		// appears as 0.5, and a full slider means 0.5.
		musicSlider.setValue(game.musicVolume * 2);
		musicSlider.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				// Live preview on the playing track, using the same halving as saveSettings.
				// game.musicVolume is left untouched until Apply.
				game.track.setVolume(musicSlider.getValue() / 2);
			}
		});
		musicSlider.setWidth(UIHelpers.calcHeightProportion(game, 22.75f, 22.75f));
		musicSlider.setHeight(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		// Raises the background's minimum height to the row height so the bar fills the row.
		musicSlider.getStyle().background.setMinHeight(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		musicSlider.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		musicSlider.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 5 * sp, 100f - tsp - 5 * sp) - musicSlider.getHeight() / 2);
		stage.addActor(musicSlider);

		// Choose background music track
		if (PropertiesReader.verifyKey(game.mail, game.key, game.checksum).equalsIgnoreCase("extra") && !inGame) {
			// Track numbers 1 to 17 as strings. The change listener turns each one into a
			// two-digit file name.
			String[] availableTracks = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13",
					"14", "15", "16", "17"};
			tracks = UIHelpers.createSelectBox(game,
					UIHelpers.calcHeightProportion(game, 12.75f, 12.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
			tracks.setItems(availableTracks);
			tracks.setSelected(PropertiesReader.getMessage(game.gameMessages, "1"));
			tracks.addListener(new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					// The current track is stopped and disposed. After that the field is pointed
					// at the new music.
					if (game.track != null) {
						game.track.stop();
						game.track.dispose();
					}
					// The item is parsed and zero-padded, so "7" loads music/sl07.ogg and "12"
					// loads music/sl12.ogg. The path is passed through game.getOverridenFilename
					// before the internal file lookup.
					game.track = Gdx.audio.newMusic(Gdx.files.internal(game.getOverridenFilename(
							"music/sl" + String.format("%02d", Integer.parseInt(tracks.getSelected())) + ".ogg")));
					// The new track loops and starts at once, replacing the stopped one in
					// game.track.
					game.track.setLooping(true);
					game.track.play();
				}
			});
			tracks.setWidth(tracks.getPrefWidth());
			// Placed right of the music slider with a gap of 2 in width proportion, on the same
			// row.
			tracks.setX(musicSlider.getX() + musicSlider.getWidth() + UIHelpers.calcWidthProportion(game, 2f, 2f));
			tracks.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 5 * sp, 100f - tsp - 5 * sp) - tracks.getHeight() / 2);
			stage.addActor(tracks);
		}

		// Sound volume slider
		Label soundLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "options.sound.volume") + ":", game.uiSkin, "default");
		soundLabel.setColor(game.uiSkin.get("silver", Color.class));
		soundLabel.setFontScale(game.viewHeight / game.heightBASE);
		soundLabel.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - soundLabel.getPrefWidth());
		soundLabel.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 6 * sp, 100f - tsp - 6 * sp) - soundLabel.getHeight() / 2);
		stage.addActor(soundLabel);
		soundSlider = new Slider(0f, 1f, 0.05f, false, game.uiSkin, "default-horizontal");
		// Unlike music, sound volume is shown and stored unscaled on the slider's 0 to 1 range.
		soundSlider.setValue(game.soundVolume);
		soundSlider.addListener(new ChangeListener() {
			public void changed(ChangeEvent event, Actor actor) {
				// Plays the whip crack at the new volume only once the cooldown has reached 0,
				// then restarts the cooldown. Dragging therefore gives one preview per 50 frames
				// instead of one per change event.
				if (soundBlocked == 0) {
					soundBlocked = 100;
					// Fetches the sound from game.manager, so it must already be loaded before
					// this screen opens.
					game.manager.get("sound/whipcrack.ogg", Sound.class).play(soundSlider.getValue());
				}
			}
		});
		soundSlider.setWidth(UIHelpers.calcHeightProportion(game, 22.75f, 22.75f));
		soundSlider.setHeight(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		soundSlider.getStyle().background.setMinHeight(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		// Unlike the music slider, the knob's minimum height is also raised to the row height.
		soundSlider.getStyle().knob.setMinHeight(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		soundSlider.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		soundSlider.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 6 * sp, 100f - tsp - 6 * sp) - soundSlider.getHeight() / 2);
		stage.addActor(soundSlider);

		// Violence filter checkbox
		Label violenceLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "options.violence.filter") + ":", game.uiSkin, "default");
		violenceLabel.setColor(game.uiSkin.get("silver", Color.class));
		violenceLabel.setFontScale(game.viewHeight / game.heightBASE);
		violenceLabel.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - violenceLabel.getPrefWidth());
		violenceLabel
				.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 7 * sp, 100f - tsp - 7 * sp) - violenceLabel.getHeight() / 2);
		stage.addActor(violenceLabel);
		violenceCheck = new Button(game.uiSkin, "check");
		// Reads the "violencefilter" setting, which has no default here. saveSettings compares the
		// checkbox with game.violenceFilter instead of this text.
		if (!violenceCheck.isChecked() && game.settings.getProperty("violencefilter").equalsIgnoreCase("true")) {
			violenceCheck.setChecked(true);
		}
		violenceCheck.setWidth(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		violenceCheck.setHeight(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		violenceCheck
				.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		violenceCheck.setY(
				UIHelpers.calcHeightProportion(game, 100f - tsp - 7 * sp, 100f - tsp - 7 * sp) - violenceCheck.getHeight() / 2);
		stage.addActor(violenceCheck);

		// Debug mode checkbox
		Label debugLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "options.debug.mode") + ":", game.uiSkin, "default");
		debugLabel.setColor(game.uiSkin.get("silver", Color.class));
		debugLabel.setFontScale(game.viewHeight / game.heightBASE);
		debugLabel.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - debugLabel.getPrefWidth());
		debugLabel.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 8 * sp, 100f - tsp - 8 * sp) - debugLabel.getHeight() / 2);
		stage.addActor(debugLabel);
		debugMode = new Button(game.uiSkin, "check");
		// debugmode, and retromode below, fall back to "false" when the setting is absent.
		if (!debugMode.isChecked() && game.settings.getProperty("debugmode", "false").equalsIgnoreCase("true")) {
			debugMode.setChecked(true);
		}
		debugMode.setWidth(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		debugMode.setHeight(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		debugMode.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		debugMode.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 8 * sp, 100f - tsp - 8 * sp) - debugMode.getHeight() / 2);
		stage.addActor(debugMode);
		// The debug and retro rows are still built when in game, only hidden, so saveSettings can
		// read their checked state. That state mirrors the stored setting.
		if (inGame) {
			debugLabel.setVisible(false);
			debugMode.setVisible(false);
		}
		// Retro mode checkbox
		Label retroLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "options.retro.mode") + ":", game.uiSkin, "default");
		retroLabel.setColor(game.uiSkin.get("silver", Color.class));
		retroLabel.setFontScale(game.viewHeight / game.heightBASE);
		retroLabel.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - retroLabel.getPrefWidth());
		retroLabel.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 9 * sp, 100f - tsp - 9 * sp) - retroLabel.getHeight() / 2);
		stage.addActor(retroLabel);
		retroMode = new Button(game.uiSkin, "check");
		if (!retroMode.isChecked() && game.settings.getProperty("retromode", "false").equalsIgnoreCase("true")) {
			retroMode.setChecked(true);
		}
		retroMode.setWidth(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		retroMode.setHeight(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		retroMode.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		retroMode.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 9 * sp, 100f - tsp - 9 * sp) - retroMode.getHeight() / 2);
		stage.addActor(retroMode);
		if (inGame) {
			retroLabel.setVisible(false);
			retroMode.setVisible(false);
		}
		
		// Key rows start at row 11, leaving row 10 empty between the toggles and the bindings.
		Label upmiddle = new Label(PropertiesReader.getMessage(game.gameMessages, "options.key.upmiddle") + ":", game.uiSkin, "default");
		upmiddle.setColor(game.uiSkin.get("silver", Color.class));
		upmiddle.setFontScale(game.viewHeight / game.heightBASE);
		upmiddle.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - upmiddle.getPrefWidth());
		upmiddle.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 11 * sp, 100f - tsp - 11 * sp) - upmiddle.getHeight() / 2);
		stage.addActor(upmiddle);
		// Shows the stored key name as it is. If the label is never rebound, saveSettings finds
		// the same text and writes nothing.
		upmiddlekey = new Label(game.settings.getProperty("key.upmiddle"), game.uiSkin, "default");
		upmiddlekey.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The listener actor is this label, cast back to Label. It becomes the single
				// rebinding target, replacing any label clicked before, and shows the press-a-key
				// prompt in iron until keyDown fills it.
				listenKeyLabel = (Label) event.getListenerActor();
				listenKeyLabel.setText(PropertiesReader.getMessage(game.gameMessages, "options.keys.press"));
				listenKeyLabel.setColor(game.uiSkin.get("iron", Color.class));
			}
		});
		upmiddlekey.setFontScale(game.viewHeight / game.heightBASE);
		// Bound keys are drawn red, and keyDown sets the colour back to red after a rebind.
		upmiddlekey.setColor(Color.RED);
		upmiddlekey.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		upmiddlekey.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 11 * sp, 100f - tsp - 11 * sp) - upmiddlekey.getHeight() / 2);
		stage.addActor(upmiddlekey);
		
		// Same pattern as the upmiddle row, one step lower (row 12), bound to key.upleft.
		Label upleft = new Label(PropertiesReader.getMessage(game.gameMessages, "options.key.upleft") + ":", game.uiSkin, "default");
		upleft.setColor(game.uiSkin.get("silver", Color.class));
		upleft.setFontScale(game.viewHeight / game.heightBASE);
		upleft.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - upleft.getPrefWidth());
		upleft.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 12 * sp, 100f - tsp - 12 * sp) - upleft.getHeight() / 2);
		stage.addActor(upleft);
		upleftkey = new Label(game.settings.getProperty("key.upleft"), game.uiSkin, "default");
		upleftkey.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				listenKeyLabel = (Label) event.getListenerActor();
				listenKeyLabel.setText(PropertiesReader.getMessage(game.gameMessages, "options.keys.press"));
				listenKeyLabel.setColor(game.uiSkin.get("iron", Color.class));
			}
		});
		upleftkey.setFontScale(game.viewHeight / game.heightBASE);
		upleftkey.setColor(Color.RED);
		upleftkey.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		upleftkey.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 12 * sp, 100f - tsp - 12 * sp) - upleftkey.getHeight() / 2);
		stage.addActor(upleftkey);
		
		// Row 13, bound to key.upright, with the same click-to-rebind listener.
		Label upright = new Label(PropertiesReader.getMessage(game.gameMessages, "options.key.upright") + ":", game.uiSkin, "default");
		upright.setColor(game.uiSkin.get("silver", Color.class));
		upright.setFontScale(game.viewHeight / game.heightBASE);
		upright.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - upright.getPrefWidth());
		upright.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 13 * sp, 100f - tsp - 13 * sp) - upright.getHeight() / 2);
		stage.addActor(upright);
		uprightkey = new Label(game.settings.getProperty("key.upright"), game.uiSkin, "default");
		uprightkey.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				listenKeyLabel = (Label) event.getListenerActor();
				listenKeyLabel.setText(PropertiesReader.getMessage(game.gameMessages, "options.keys.press"));
				listenKeyLabel.setColor(game.uiSkin.get("iron", Color.class));
			}
		});
		uprightkey.setFontScale(game.viewHeight / game.heightBASE);
		uprightkey.setColor(Color.RED);
		uprightkey.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		uprightkey.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 13 * sp, 100f - tsp - 13 * sp) - uprightkey.getHeight() / 2);
		stage.addActor(uprightkey);
		
		// Row 14, bound to key.left, with the same click-to-rebind listener.
		Label left = new Label(PropertiesReader.getMessage(game.gameMessages, "options.key.left") + ":", game.uiSkin, "default");
		left.setColor(game.uiSkin.get("silver", Color.class));
		left.setFontScale(game.viewHeight / game.heightBASE);
		left.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - left.getPrefWidth());
		left.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 14 * sp, 100f - tsp - 14 * sp) - left.getHeight() / 2);
		stage.addActor(left);
		leftkey = new Label(game.settings.getProperty("key.left"), game.uiSkin, "default");
		leftkey.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				listenKeyLabel = (Label) event.getListenerActor();
				listenKeyLabel.setText(PropertiesReader.getMessage(game.gameMessages, "options.keys.press"));
				listenKeyLabel.setColor(game.uiSkin.get("iron", Color.class));
			}
		});
		leftkey.setFontScale(game.viewHeight / game.heightBASE);
		leftkey.setColor(Color.RED);
		leftkey.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		leftkey.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 14 * sp, 100f - tsp - 14 * sp) - leftkey.getHeight() / 2);
		stage.addActor(leftkey);
		
		// Row 15, bound to key.right, with the same click-to-rebind listener.
		Label right = new Label(PropertiesReader.getMessage(game.gameMessages, "options.key.right") + ":", game.uiSkin, "default");
		right.setColor(game.uiSkin.get("silver", Color.class));
		right.setFontScale(game.viewHeight / game.heightBASE);
		right.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - right.getPrefWidth());
		right.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 15 * sp, 100f - tsp - 15 * sp) - right.getHeight() / 2);
		stage.addActor(right);
		rightkey = new Label(game.settings.getProperty("key.right"), game.uiSkin, "default");
		rightkey.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				listenKeyLabel = (Label) event.getListenerActor();
				listenKeyLabel.setText(PropertiesReader.getMessage(game.gameMessages, "options.keys.press"));
				listenKeyLabel.setColor(game.uiSkin.get("iron", Color.class));
			}
		});
		rightkey.setFontScale(game.viewHeight / game.heightBASE);
		rightkey.setColor(Color.RED);
		rightkey.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		rightkey.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 15 * sp, 100f - tsp - 15 * sp) - rightkey.getHeight() / 2);
		stage.addActor(rightkey);

		// Row 16, bound to key.use, with the same click-to-rebind listener.
		Label use = new Label(PropertiesReader.getMessage(game.gameMessages, "options.key.use") + ":", game.uiSkin, "default");
		use.setColor(game.uiSkin.get("silver", Color.class));
		use.setFontScale(game.viewHeight / game.heightBASE);
		use.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - use.getPrefWidth());
		use.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 16 * sp, 100f - tsp - 16 * sp) - use.getHeight() / 2);
		stage.addActor(use);
		usekey = new Label(game.settings.getProperty("key.use"), game.uiSkin, "default");
		usekey.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				listenKeyLabel = (Label) event.getListenerActor();
				listenKeyLabel.setText(PropertiesReader.getMessage(game.gameMessages, "options.keys.press"));
				listenKeyLabel.setColor(game.uiSkin.get("iron", Color.class));
			}
		});
		usekey.setFontScale(game.viewHeight / game.heightBASE);
		usekey.setColor(Color.RED);
		usekey.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		usekey.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 16 * sp, 100f - tsp - 16 * sp) - usekey.getHeight() / 2);
		stage.addActor(usekey);

		// Row 17, bound to key.surge, with the same click-to-rebind listener.
		Label surge = new Label(PropertiesReader.getMessage(game.gameMessages, "options.key.surge") + ":", game.uiSkin, "default");
		surge.setColor(game.uiSkin.get("silver", Color.class));
		surge.setFontScale(game.viewHeight / game.heightBASE);
		surge.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - surge.getPrefWidth());
		surge.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 17 * sp, 100f - tsp - 17 * sp) - surge.getHeight() / 2);
		stage.addActor(surge);
		surgekey = new Label(game.settings.getProperty("key.surge"), game.uiSkin, "default");
		surgekey.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				listenKeyLabel = (Label) event.getListenerActor();
				listenKeyLabel.setText(PropertiesReader.getMessage(game.gameMessages, "options.keys.press"));
				listenKeyLabel.setColor(game.uiSkin.get("iron", Color.class));
			}
		});
		surgekey.setFontScale(game.viewHeight / game.heightBASE);
		surgekey.setColor(Color.RED);
		surgekey.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		surgekey.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 17 * sp, 100f - tsp - 17 * sp) - surgekey.getHeight() / 2);
		stage.addActor(surgekey);

		// Row 18, the last binding, for key.next. Row 19 is left empty above the buttons.
		Label next = new Label(PropertiesReader.getMessage(game.gameMessages, "options.key.next") + ":", game.uiSkin, "default");
		next.setColor(game.uiSkin.get("silver", Color.class));
		next.setFontScale(game.viewHeight / game.heightBASE);
		next.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - next.getPrefWidth());
		next.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 18 * sp, 100f - tsp - 18 * sp) - next.getHeight() / 2);
		stage.addActor(next);
		nextkey = new Label(game.settings.getProperty("key.next"), game.uiSkin, "default");
		nextkey.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				listenKeyLabel = (Label) event.getListenerActor();
				listenKeyLabel.setText(PropertiesReader.getMessage(game.gameMessages, "options.keys.press"));
				listenKeyLabel.setColor(game.uiSkin.get("iron", Color.class));
			}
		});
		nextkey.setFontScale(game.viewHeight / game.heightBASE);
		nextkey.setColor(Color.RED);
		nextkey.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		nextkey.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 18 * sp, 100f - tsp - 18 * sp) - nextkey.getHeight() / 2);
		stage.addActor(nextkey);

		// Apply button
		TextButton applyButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "common.apply"),
				game.uiSkin, "base");
		// Apply saves first, then chooses the next screen. restart is checked before inGame, so a
		// retro mode change reloads assets even when opened from a running game.
		applyButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				saveSettings();
				if (restart) {
					// The old AssetManager is disposed before a new one is assigned, so everything
					// it held is released and LoadingScreen starts from an empty manager.
					game.manager.dispose();
					game.manager = new AssetManager();
					game.loadingScreen = new LoadingScreen(game);
					game.setScreen(game.loadingScreen);
					// In each branch, dispose follows setScreen, so this screen's resources are
					// released only after the switch.
					dispose();
				} else if (inGame) {
					game.setScreen(game.gameMenuScreen);
					dispose();
				} else {
					// A new MainMenuScreen is built and stored in game.mainMenuScreen, so it uses
					// the messages and settings just saved.
					game.mainMenuScreen = new MainMenuScreen(game);
					game.setScreen(game.mainMenuScreen);
					dispose();
				}
			}
		});
		applyButton.getLabel()
				.setFontScale(game.viewHeight / ((game.heightBASE * 3f) / 4f));
		// Side padding is viewHeight / (heightBASE / 10), which is 10 when the two heights are
		// equal, and it grows with the view.
		applyButton.getLabelCell()
				.padLeft(game.viewHeight / (game.heightBASE / 10f))
				.padRight(game.viewHeight / (game.heightBASE / 10f));
		applyButton
				.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game, 8f, 8f), applyButton.getPrefWidth(), game.viewHeight));
		applyButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		applyButton
				.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - applyButton.getWidth());
		applyButton.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 20 * sp, 100f - tsp - 20 * sp) - applyButton.getPrefHeight() / 2);
		stage.addActor(applyButton);

		// Close button
		TextButton exitButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "common.exit"), game.uiSkin,
				"base");
		exitButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			// Exit saves nothing. In game it also hands input back to the game menu's processor im
			// before disposing.
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (inGame) {
					game.setScreen(game.gameMenuScreen);
					Gdx.input.setInputProcessor(game.gameMenuScreen.im);
					dispose();
				} else {
					game.mainMenuScreen = new MainMenuScreen(game);
					game.setScreen(game.mainMenuScreen);
					dispose();
				}
			}
		});
		exitButton.getLabel()
				.setFontScale(game.viewHeight / ((game.heightBASE * 3f) / 4f));
		exitButton.getLabelCell()
				.padLeft(game.viewHeight / (game.heightBASE / 10f))
				.padRight(game.viewHeight / (game.heightBASE / 10f));
		exitButton
				.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game, 8f, 8f), exitButton.getPrefWidth(), game.viewHeight));
		exitButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		exitButton.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		exitButton.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - 20 * sp, 100f - tsp - 20 * sp) - exitButton.getPrefHeight() / 2);
		stage.addActor(exitButton);
	}

	@Override
	public void render(float delta) {
		// Cooldown tick for the sound preview, 2 per frame. Clamping at 0 lets the slider listener
		// test for exact equality.
		if (soundBlocked > 0) {
			soundBlocked = soundBlocked - 2f;
		} else {
			soundBlocked = 0;
		}
		// Keeps the shared asset manager's queued loading moving while this screen is shown.
		game.manager.update();
		stage.act(delta);
		// Clears to opaque black before the stage draws.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.draw();
	}

	/**
	 * Handles both leaving through the back keys and finishing a rebind. It returns false in every
	 * case, so the key is reported as unhandled.
	 */
	@Override
	public boolean keyDown(int keycode) {
		// ESCAPE, BACK and MENU leave the screen the same way Exit does, without saving.
		if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK || keycode == Input.Keys.MENU) {
			// Back to game menu or main menu
			if (inGame) {
				game.setScreen(game.gameMenuScreen);
				dispose();
			} else {
				game.mainMenuScreen = new MainMenuScreen(game);
				game.setScreen(game.mainMenuScreen);
				dispose();
			}
		}

		// Listening for key actions
		if (keycode != Input.Keys.F10 && !(keycode >= Input.Keys.NUM_0 && keycode <= Input.Keys.NUM_9) && listenKeyLabel != null) {
			// This check runs even after a back key has switched screens. F10 and the
			// digit keys 0-9 are never accepted as bindings, so the label keeps waiting. The label
			// shows the key name, and that name is what saveSettings stores.
			listenKeyLabel.setText(Input.Keys.toString(keycode));
			// Restores the bound colour and clears the target, so later key presses are ignored
			// until another key label is clicked.
			listenKeyLabel.setColor(Color.RED);
			listenKeyLabel = null;
		}
		return false;
	}

	/**
	 * Compares each control with its stored setting or game field and, only on a difference,
	 * updates both game.settings and the runtime field. Portrait, resolution and fullscreen
	 * changes set changeVideoMode, which is acted on once at the end, after the settings are
	 * persisted.
	 */
	private void saveSettings() {
		boolean changeVideoMode = false;

		// Save portrait mode
		if (!("" + portraitMode.isChecked()).equalsIgnoreCase(game.settings.getProperty("portraitmode"))) {
			game.settings.setProperty("portraitmode", "" + portraitMode.isChecked());
			game.portraitmode = portraitMode.isChecked();
			changeVideoMode = true;
		}

		// Save resolution changes
		if (!resolutionSelect.getSelected().equalsIgnoreCase(game.settings.getProperty("resolution"))
				|| changeVideoMode) {
			game.settings.setProperty("resolution", resolutionSelect.getSelected());
			game.viewHeightMAX = 1080f;
			// The view is reset to a 1080-high base: width 1080 * 4 / 3 = 1440 in landscape, or
			// 1080 * 3 / 4 = 810 in portrait.
			game.viewWidthMAX = portraitMode.isChecked() ? game.viewHeightMAX * 3f / 4f : game.viewHeightMAX * 4f / 3f;
			game.viewWidth = game.viewWidthMAX;
			game.viewHeight = game.viewHeightMAX;
			changeVideoMode = true;
		}

		// Save fullscreen changes
		if (!("" + fullscreenCheck.isChecked()).equalsIgnoreCase(game.settings.getProperty("fullscreen"))) {
			game.settings.setProperty("fullscreen", "" + fullscreenCheck.isChecked());
			game.fullscreen = fullscreenCheck.isChecked();
			changeVideoMode = true;
		}

		// Save input changes
		String baseInput = inputSelect.getSelected();
		if (baseInput.equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "options.input.keyboard"))) {
			baseInput = "keyboard";
		} else if (baseInput.equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "options.input.mouse"))) {
			baseInput = "mouse";
		} else if (baseInput.equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "options.input.touch"))) {
			baseInput = "touch";
		}
		// Compared with the stored id, which defaults to keyboard when absent.
		if (!baseInput.equalsIgnoreCase(game.settings.getProperty("input", "keyboard"))) {
			game.settings.setProperty("input", baseInput);
			game.input = baseInput;
		}

		// Save language changes
		if (!languageSelect.getSelected().split("-")[1]
				.equalsIgnoreCase(game.settings.getProperty("language", "en"))) {
			game.settings.setProperty("language", languageSelect.getSelected().split("-")[1]);
			game.language = languageSelect.getSelected().split("-")[1];
			// Reloads game.gameMessages for the new code, passing the current messages to
			// loadLanguage. Screens built after this use the new language.
			game.gameMessages = PropertiesReader.loadLanguage(game.gameMessages, game.language);
		}

		// Save music volume changes
		if (musicSlider.getValue() != game.musicVolume * 2) {
			game.settings.setProperty("music", "" + musicSlider.getValue());
			game.musicVolume = musicSlider.getValue() / 2;
			// Sets the volume on game.track directly, so a track must be loaded when Apply is
			// pressed.
			game.track.setVolume(game.musicVolume);
		}

		// Save sound volume changes
		if (soundSlider.getValue() != game.soundVolume) {
			game.settings.setProperty("sound", "" + soundSlider.getValue());
			game.soundVolume = soundSlider.getValue();
		}

		// Save violence filter changes
		if (violenceCheck.isChecked() != game.violenceFilter) {
			game.settings.setProperty("violencefilter", "" + violenceCheck.isChecked());
			game.violenceFilter = violenceCheck.isChecked();
		}

		// Save debug mode changes
		if (debugMode.isChecked() != game.debugMode) {
			game.settings.setProperty("debugmode", "" + debugMode.isChecked());
			game.debugMode = debugMode.isChecked();
			Logger.debug(game.debugMode);
			// Only turning debug mode on runs this pass. Achievements and save slots 1 to 4 are
			// each loaded with the flag false and saved back with it true, using the same mail and
			// key.
			if (game.debugMode) {
				// Re-save achievements and every save slot
				game.achievements = PropertiesReader.loadAchievements(game.mail, game.key, false);
				PropertiesReader.saveAchievements(game.achievements, game.mail, game.key, true);
				// saveGame is cleared before each reload and then replaced by the freshly loaded
				// slot. After the pass it holds slot 4's data.
				game.saveGame.clear();
				game.saveGame = PropertiesReader.loadGame(1, game.mail, game.key, false);
				PropertiesReader.saveGame(game.saveGame, 1, game.mail, game.key, true);
				game.saveGame.clear();
				game.saveGame = PropertiesReader.loadGame(2, game.mail, game.key, false);
				PropertiesReader.saveGame(game.saveGame, 2, game.mail, game.key, true);
				game.saveGame.clear();
				game.saveGame = PropertiesReader.loadGame(3, game.mail, game.key, false);
				PropertiesReader.saveGame(game.saveGame, 3, game.mail, game.key, true);
				game.saveGame.clear();
				game.saveGame = PropertiesReader.loadGame(4, game.mail, game.key, false);
				PropertiesReader.saveGame(game.saveGame, 4, game.mail, game.key, true);
			}
		}

		// Save Retro mode changes
		if (retroMode.isChecked() != game.retroMode) {
			game.settings.setProperty("retromode", "" + retroMode.isChecked());
			game.retroMode = retroMode.isChecked();
			// The Apply handler reads restart right after this method returns, to choose the
			// loading screen.
			restart = true;
		}

		// Save keys changes
		if (!upmiddlekey.getText().toString().equalsIgnoreCase(game.settings.getProperty("key.upmiddle"))) {
			game.settings.setProperty("key.upmiddle", upmiddlekey.getText().toString());
			game.upmiddlekey = upmiddlekey.getText().toString();
		}
		if (!upleftkey.getText().toString().equalsIgnoreCase(game.settings.getProperty("key.upleft"))) {
			game.settings.setProperty("key.upleft", upleftkey.getText().toString());
			game.upleftkey = upleftkey.getText().toString();
		}
		if (!uprightkey.getText().toString().equalsIgnoreCase(game.settings.getProperty("key.upright"))) {
			game.settings.setProperty("key.upright", uprightkey.getText().toString());
			game.uprightkey = uprightkey.getText().toString();
		}
		if (!leftkey.getText().toString().equalsIgnoreCase(game.settings.getProperty("key.left"))) {
			game.settings.setProperty("key.left", leftkey.getText().toString());
			game.leftkey = leftkey.getText().toString();
		}
		if (!rightkey.getText().toString().equalsIgnoreCase(game.settings.getProperty("key.right"))) {
			game.settings.setProperty("key.right", rightkey.getText().toString());
			game.rightkey = rightkey.getText().toString();
		}
		if (!usekey.getText().toString().equalsIgnoreCase(game.settings.getProperty("key.use"))) {
			game.settings.setProperty("key.use", usekey.getText().toString());
			game.usekey = usekey.getText().toString();
		}
		if (!surgekey.getText().toString().equalsIgnoreCase(game.settings.getProperty("key.surge"))) {
			game.settings.setProperty("key.surge", surgekey.getText().toString());
			game.surgekey = surgekey.getText().toString();
		}
		if (!nextkey.getText().toString().equalsIgnoreCase(game.settings.getProperty("key.next"))) {
			game.settings.setProperty("key.next", nextkey.getText().toString());
			game.nextkey = nextkey.getText().toString();
		}
		
		// Save modifications and apply changes
		PropertiesReader.saveSettings(game.settings);
		if (changeVideoMode) {
			Graphics.Monitor currMonitor = Gdx.graphics.getMonitor();
			// Fullscreen uses the current display mode of the monitor the window is on, not the
			// selected resolution.
			Graphics.DisplayMode displayMode = Gdx.graphics.getDisplayMode(currMonitor);
			if (!game.fullscreen) {
				// The windowed size comes from the resolution text: "1440x1080" gives 1440 by 1080
				// in landscape, and portrait swaps the indices to give 1080 by 1440.
				Gdx.graphics.setWindowedMode(
						Integer.parseInt(resolutionSelect.getSelected().split("x")[game.portraitmode ? 1 : 0]), 
						Integer.parseInt(resolutionSelect.getSelected().split("x")[game.portraitmode ? 0 : 1]));
			} else {
				// set fullscreen mode
				if (!Gdx.graphics.setFullscreenMode(displayMode)) {
					Gdx.graphics.setWindowedMode(
							Integer.parseInt(resolutionSelect.getSelected().split("x")[game.portraitmode ? 1 : 0]), 
							Integer.parseInt(resolutionSelect.getSelected().split("x")[game.portraitmode ? 0 : 1]));
				}
			}
		}
	}
}
