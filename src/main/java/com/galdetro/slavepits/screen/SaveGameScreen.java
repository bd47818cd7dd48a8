package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.SelectBoxFontScaling;
import com.galdetro.slavepits.actor.TextFieldFontScaling;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Story;
import com.galdetro.slavepits.util.PropertiesReader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The save game screen.
 * This screen shows the available saved game positions and lets the player
 * start a new game, load a saved game or delete one.
 */
public class SaveGameScreen extends BaseScreen {

	/* Vertical spacing of the menu buttons. */
	public float tsp = 30f;
	/**
	 * tsp is the distance from the top to the first row and sp the step between rows, both as
	 * proportions passed to calcHeightProportion.
	 */
	public float sp = 15f;

	/* Save game buttons. */
	private TextButton save1Button;
	private TextButton save2Button;
	private TextButton save3Button;
	private Button delete1Button;
	private Button delete2Button;
	private Button delete3Button;
	
	/* Back to main menu button. */
	private TextButton exitButton;

	/* Background image for the confirm box. */
	private NinePatchActor confirmationBackground;
	private NinePatchActor tooltipBackground;

	/* Confirm box components. */
	private Label nameLabel;
	private TextFieldFontScaling name;
	private Label difficultyLabel;
	private SelectBoxFontScaling<String> difficulty;
	private Label legendaryLabel;
	private Button legendary;
	private Label deleteLabel;
	private Label tooltipLabel;
	private Button infoButton;
	private Button newButton;
	private Button deleteButton;
	private Button cancelInfoButton;
	private Button cancelButton;

	/* Position to save to. */
	int selectedPosition = 0;
		
	/**
	 * The class constructor.
	 * 
	 * @param g
	 */
	public SaveGameScreen(SlavePitsGame g) {
		super(g);
		create();
	}

	
	/**
	 * This operation creates the Savegame screen.
	 */
	@Override
	public void create() {
	
		// Show the first save game option.
		String button1Header = getSaveHeader(1);
		
		save1Button = new TextButton(button1Header, game.uiSkin, "big");

		// Event handler for stage input.
		save1Button.addListener(new InputListener() {
			// Returning true from touchDown claims the touch, so this actor also receives touchUp,
			// where the action runs. Every listener on this screen follows the same pattern.
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The label text is the only record of whether the slot is empty. deleteSaveGame()
				// resets it to the "common.new" text, so the same button then opens the new-game
				// dialog instead of loading.
				if (save1Button.getLabel().getText().toString().equalsIgnoreCase(PropertiesReader
						.getMessage(game.gameMessages, "common.new"))) {
					// Start the New game screen.
					showNewGame(1);
				} else {
					launchSaveGame(1);
				}
			}
		});

		// Scale and pad the button label.
		save1Button.getLabel().setFontScale(game.viewHeight / game.heightBASE);
		// Side padding is ten times the font scale. With viewHeight 1440 and heightBASE 720 the
		// scale is 2 and each side gets 20.
		save1Button.getLabelCell()
				.padLeft(game.viewHeight / (game.heightBASE / 10))
				.padRight(game.viewHeight / (game.heightBASE / 10));

		// Scale the button.
		save1Button.setWidth(UIHelpers.calcHeightProportion(game, 60f, 60f));
		// Width and height both come from height proportions, like every size on this screen, so a
		// slot is 60 by 14 in those units. The label is then fitted into 80% of the width and 90%
		// of the height.
		save1Button.setHeight(UIHelpers.calcHeightProportion(game, 14f, 14f));

		// Check button label font size. Size shrinks if needed.
		UIHelpers.fixLabelFontSize(save1Button.getLabel(), game.viewHeight / game.heightBASE,
				(save1Button.getWidth() * 80) / 100, (save1Button.getHeight() * 90) / 100);

		// Place saved game position button in the middle of the screen.
		save1Button.setX(UIHelpers.calcWidthProportion(game, 48f, 48f) - (save1Button.getWidth() / 2));
		// Slots are centred at 100 - tsp, less sp for each later slot: 70, 55 and 40 with the
		// defaults, and the exit button at 25. The delete buttons repeat the same expressions and
		// must be kept in step.
		save1Button.setY(UIHelpers.calcHeightProportion(game, 100f - tsp, 100f - tsp) - (save1Button.getHeight() / 2));

		stage.addActor(save1Button);

		// Show the delete button for the first save game option.
		delete1Button = new Button(game.uiSkin, "cancel");
		
		// Event handler for stage input.
		delete1Button.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Show confirmation to delete saved game.
				showConfirmation(1);
			}
		});

		// Position the delete button.
		delete1Button.setVisible(!save1Button.getLabel().getText().toString().equalsIgnoreCase(PropertiesReader
				.getMessage(game.gameMessages, "common.new")));
		delete1Button.setWidth(UIHelpers.calcHeightProportion(game, 6.25f, 6.25f));
		delete1Button.setHeight(delete1Button.getWidth());
		
		// The delete button is square (6.25 height units) and sits 0.25 width units right of its
		// slot, centred on the same row.
		delete1Button.setX(save1Button.getX() + save1Button.getWidth() + UIHelpers.calcWidthProportion(game, 0.25f, 0.25f));
		delete1Button.setY(UIHelpers.calcHeightProportion(game, 100f - tsp, 100f - tsp) - (delete1Button.getHeight() / 2));
		
		stage.addActor(delete1Button);

		// If it's a new game, show this instead of player name.
		// Essentially this will act as a new game button.
		if (save1Button.getText().toString().equalsIgnoreCase(PropertiesReader
				.getMessage(game.gameMessages, "common.new"))) {
			// This scale is set after fixLabelFontSize, so the "new" label keeps double the base
			// scale instead of the fitted size. With viewHeight 1440 and heightBASE 720 the normal
			// scale is 2 and this one is 4.
			save1Button.getLabel().setFontScale(game.viewHeight / (game.heightBASE / 2));
			save1Button.getLabel().setColor(game.uiSkin.get("lightiron", Color.class));
			
			delete1Button.setVisible(false);
		}


		// Show the second save game option.
		String button2Header = getSaveHeader(2);

		save2Button = new TextButton(button2Header, game.uiSkin, "big");

		// Event handler for stage input.
		save2Button.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (save2Button.getLabel().getText().toString().equalsIgnoreCase(PropertiesReader
						.getMessage(game.gameMessages, "common.new"))) {
					// Start the New game screen.
					showNewGame(2);
				} else {
					launchSaveGame(2);
				}
			}
		});

		// Scale and pad the button label.
		save2Button.getLabel().setFontScale(game.viewHeight / game.heightBASE);
		save2Button.getLabelCell()
				.padLeft(game.viewHeight / (game.heightBASE / 10))
				.padRight(game.viewHeight / (game.heightBASE / 10));

		// Scale the button.
		save2Button.setWidth(UIHelpers.calcHeightProportion(game, 60f, 60f));
		save2Button.setHeight(UIHelpers.calcHeightProportion(game, 14f, 14f));

		// Check button label font size. Size shrinks if needed.
		UIHelpers.fixLabelFontSize(save2Button.getLabel(), game.viewHeight / game.heightBASE,
				(save2Button.getWidth() * 80) / 100, (save2Button.getHeight() * 90) / 100);

		// Place saved game position button in the middle of the screen.
		save2Button.setX(UIHelpers.calcWidthProportion(game, 48f, 48f) - (save2Button.getWidth() / 2));
		save2Button.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - sp, 100f - tsp - sp)
				- (save2Button.getHeight() / 2));

		stage.addActor(save2Button);

		// Show the delete button for the second save game option.
		delete2Button = new Button(game.uiSkin, "cancel");
		
		// Event handler for stage input.
		delete2Button.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Show confirmation to delete saved game.
				showConfirmation(2);
			}
		});

		// Position the delete button.
		delete2Button.setVisible(!save2Button.getLabel().getText().toString().equalsIgnoreCase(PropertiesReader
				.getMessage(game.gameMessages, "common.new")));
		delete2Button.setWidth(UIHelpers.calcHeightProportion(game, 6.25f, 6.25f));
		delete2Button.setHeight(delete2Button.getWidth());
		
		delete2Button.setX(save2Button.getX() + save2Button.getWidth() + UIHelpers.calcWidthProportion(game, 0.25f, 0.25f));
		delete2Button.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - sp, 100f - tsp - sp) - (delete2Button.getHeight() / 2));
		
		stage.addActor(delete2Button);

		// If it's a new game, show this instead of player name.
		// Essentially this will act as a new game button.
		if (save2Button.getText().toString().equalsIgnoreCase(PropertiesReader
				.getMessage(game.gameMessages, "common.new"))) {
			save2Button.getLabel().setFontScale(game.viewHeight / (game.heightBASE / 2));
			save2Button.getLabel().setColor(game.uiSkin.get("lightiron", Color.class));
			
			delete2Button.setVisible(false);
		}


		
		// Show the third save game option.
		String button3Header = getSaveHeader(3);

		save3Button = new TextButton(button3Header, game.uiSkin, "big");

		// Event handler for stage input.
		save3Button.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				if (save3Button.getLabel().getText().toString().equalsIgnoreCase(PropertiesReader
						.getMessage(game.gameMessages, "common.new"))) {
					// Start the New game screen.
					showNewGame(3);
				} else {
					launchSaveGame(3);
				}
			}
		});

		// Scale and pad the button label.
		save3Button.getLabel().setFontScale(game.viewHeight / game.heightBASE);
		save3Button.getLabelCell()
				.padLeft(game.viewHeight / (game.heightBASE / 10))
				.padRight(game.viewHeight / (game.heightBASE / 10));

		// Scale the button.
		save3Button.setWidth(UIHelpers.calcHeightProportion(game, 60f, 60f));
		save3Button.setHeight(UIHelpers.calcHeightProportion(game, 14f, 14f));

		// Check button label font size. Size shrinks if needed.
		UIHelpers.fixLabelFontSize(save3Button.getLabel(), game.viewHeight / game.heightBASE,
				(save3Button.getWidth() * 80) / 100, (save3Button.getHeight() * 90) / 100);

		// Place saved game position button in the middle of the screen.
		save3Button.setX(UIHelpers.calcWidthProportion(game, 48f, 48f) - (save3Button.getWidth() / 2));
		save3Button.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - (sp * 2), 100f - tsp - (sp * 2))
				- (save3Button.getHeight() / 2));

		stage.addActor(save3Button);

		// Show the delete button for the third save game option.
		delete3Button = new Button(game.uiSkin, "cancel");
		
		// Event handler for stage input.
		delete3Button.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Show confirmation to delete saved game.
				showConfirmation(3);
			}
		});

		// Position the delete button.
		delete3Button.setVisible(!save3Button.getLabel().getText().toString().equalsIgnoreCase(PropertiesReader
				.getMessage(game.gameMessages, "common.new")));
		delete3Button.setWidth(UIHelpers.calcHeightProportion(game, 6.25f, 6.25f));
		delete3Button.setHeight(delete3Button.getWidth());
		
		delete3Button.setX(save3Button.getX() + save3Button.getWidth() + UIHelpers.calcWidthProportion(game, 0.25f, 0.25f));
		delete3Button.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - (sp * 2), 100f - tsp - (sp * 2)) - (delete3Button.getHeight() / 2));
		
		stage.addActor(delete3Button);

		// If it's a new game, show this instead of player name.
		// Essentially this will act as a new game button.
		if (save3Button.getText().toString().equalsIgnoreCase(PropertiesReader
				.getMessage(game.gameMessages, "common.new"))) {
			save3Button.getLabel().setFontScale(game.viewHeight / (game.heightBASE / 2));
			save3Button.getLabel().setColor(game.uiSkin.get("lightiron", Color.class));
			
			delete3Button.setVisible(false);
		}


		// Add exit button.
		exitButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "common.exit"), game.uiSkin, "base");

		// Event handler for stage input.
		exitButton.addListener(new InputListener() {
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Start main menu screen.
				game.mainMenuScreen = new MainMenuScreen(game);
				game.setScreen(game.mainMenuScreen);
				// Same order as keyDown(): switch screens first, then dispose.
				dispose();
			}
		});

		// Scale and pad the button label.
		exitButton.getLabel().setFontScale(game.viewHeight / ((game.heightBASE * 3) / 4));
		exitButton.getLabelCell()
				.padLeft(game.viewHeight / (game.heightBASE / 10))
				.padRight(game.viewHeight / (game.heightBASE / 10));

		// Scale the button.
		exitButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game, 8f, 8f), exitButton.getPrefWidth(), game.viewHeight));
		// The width set just above is clamped between the label's preferred width and the view
		// height, so a long localized exit text widens the button instead of overflowing it.
		exitButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));

		// Place the button in the middle of the screen.
		exitButton.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - (exitButton.getWidth() / 2));
		exitButton.setY(UIHelpers.calcHeightProportion(game, 100f - tsp - (sp * 3), 100f - tsp - (sp * 3))
				- (exitButton.getPrefHeight() / 2));

		stage.addActor(exitButton);


		// Confirmation box background.
		confirmationBackground = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
		// The box is 75 by 50 height units, centred horizontally with its bottom at 25. All dialog
		// controls below are placed by percentages of this box, so resizing it moves them too.
		confirmationBackground.setWidth(UIHelpers.calcHeightProportion(game, 75f, 75f));
		confirmationBackground.setHeight(UIHelpers.calcHeightProportion(game, 50f, 50f));
		confirmationBackground.setPosition(UIHelpers.calcWidthProportion(game, 50f, 50f)
				- (confirmationBackground.getWidth() / 2), UIHelpers.calcHeightProportion(game, 25f, 25f));
		confirmationBackground.setVisible(false);

		stage.addActor(confirmationBackground);

		// Add New game confirmation controls to confirmation box.
		// Player name label.
		nameLabel = new Label(PropertiesReader
				.getMessage(game.gameMessages, "common.name"), game.uiSkin, "default");
		nameLabel.setColor(game.uiSkin.get("silver", Color.class));
		nameLabel.setFontScale(game.viewHeight / ((game.heightBASE * 3) / 4));
		nameLabel.setAlignment(Align.center);
		nameLabel.setX(confirmationBackground.getX() + (confirmationBackground.getWidth() / 2) - (nameLabel.getPrefWidth() / 2));
		// Rows by percentage of box height: name label 85, name field 75, difficulty label 62,
		// select box 52, legendary row 40, buttons 10.
		nameLabel.setY(confirmationBackground.getY() + (confirmationBackground.getHeight() * 85) / 100);
		nameLabel.setVisible(false);

		stage.addActor(nameLabel);

		// Player name.
		name = UIHelpers.createTextField(game, UIHelpers.calcHeightProportion(game, 32f, 32f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f),
				"default", 1f);

		// Names are capped at 20 characters. The OK handler rejects an empty name.
		name.setMaxLength(20);
		name.setVisible(false);
		name.setWidth(name.getPrefWidth());
		name.setX(confirmationBackground.getX() + (confirmationBackground.getWidth() / 2) - (name.getPrefWidth() / 2));
		name.setY(confirmationBackground.getY() + (confirmationBackground.getHeight() * 75) / 100);

		stage.addActor(name);

		// Player difficulty label.
		difficultyLabel = new Label(PropertiesReader
				.getMessage(game.gameMessages, "game.settings.difficulty"), game.uiSkin, "default");
		difficultyLabel.setColor(game.uiSkin.get("silver", Color.class));
		difficultyLabel.setFontScale(game.viewHeight / ((game.heightBASE * 3) / 4));
		difficultyLabel.setAlignment(Align.center);
		difficultyLabel.setX(confirmationBackground.getX() + (confirmationBackground.getWidth() / 2) - (difficultyLabel.getPrefWidth() / 2));
		difficultyLabel.setY(confirmationBackground.getY() + (confirmationBackground.getHeight() * 62) / 100);
		difficultyLabel.setVisible(false);

		stage.addActor(difficultyLabel);

		// Select box for the game difficulty.
		difficulty = UIHelpers.createSelectBox(game, UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f),
				"default", 1f);

		// Available game difficulties.
		String[] availableDifficulties = {
				PropertiesReader.getMessage(game.gameMessages, "game.settings.difficulty.normal"),
				PropertiesReader.getMessage(game.gameMessages, "game.settings.difficulty.hard"),
				PropertiesReader.getMessage(game.gameMessages, "game.settings.difficulty.hardcore")
		};

		difficulty.setItems(availableDifficulties);
		// The first item is normal difficulty. The OK handler maps any selection that is neither
		// hard nor hardcore back to "normal".
		difficulty.setSelected(availableDifficulties[0]);
		difficulty.setVisible(false);
		difficulty.setWidth(difficulty.getPrefWidth());
		difficulty.setX(confirmationBackground.getX() + (confirmationBackground.getWidth() / 2) - (difficulty.getPrefWidth() / 2));
		difficulty.setY(confirmationBackground.getY() + (confirmationBackground.getHeight() * 52) / 100);

		stage.addActor(difficulty);

		// Player legendary status label.
		legendaryLabel = new Label(PropertiesReader
				.getMessage(game.gameMessages, "game.settings.legendary") + ": ", game.uiSkin, "default");
		legendaryLabel.setColor(game.uiSkin.get("silver", Color.class));
		legendaryLabel.setFontScale(game.viewHeight / ((game.heightBASE * 3) / 4));
		legendaryLabel.setAlignment(Align.right);
		// The label ends at 52% of the box width and the checkbox starts at 53%, so the pair sits
		// just around the centre.
		legendaryLabel.setX(confirmationBackground.getX() + (confirmationBackground.getWidth() * 52) / 100 - legendaryLabel.getWidth());
		legendaryLabel.setY(confirmationBackground.getY() + ((confirmationBackground.getHeight() * 40) / 100) - (legendaryLabel.getHeight()/2));
		legendaryLabel.setVisible(false);

		stage.addActor(legendaryLabel);

		// Player legendary status.
		legendary = new Button(game.uiSkin, "check");
		
		legendary.setChecked(false);
		legendary.setVisible(false);
		legendary.setWidth(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		legendary.setHeight(UIHelpers.calcHeightProportion(game, 4.55f, 4.55f));
		legendary.setX(confirmationBackground.getX() + (confirmationBackground.getWidth() * 53) / 100);
		legendary.setY(confirmationBackground.getY() + ((confirmationBackground.getHeight() * 40) / 100) - (legendary.getHeight()/2));

		stage.addActor(legendary);
		
		// Delete savegame confirmation label.
		deleteLabel = new Label("", game.uiSkin, "default");
		deleteLabel.setColor(game.uiSkin.get("silver", Color.class));
		deleteLabel.setFontScale(game.viewHeight / game.heightBASE);
		deleteLabel.setAlignment(Align.center);
		deleteLabel.setX(confirmationBackground.getX() + (confirmationBackground.getWidth() / 2) - (deleteLabel.getPrefWidth() / 2));
		deleteLabel.setY(confirmationBackground.getY() + (confirmationBackground.getHeight() * 60) / 100);
		deleteLabel.setVisible(false);

		stage.addActor(deleteLabel);
		
		// New game "OK" button.
		newButton = new Button(game.uiSkin, "ok");
		
		newButton.addListener(new InputListener() {

			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {

				// An empty name leaves the dialog open and nothing is saved.
				if (!name.getText().equalsIgnoreCase("")) {
					// A fresh map is created before Story.newGame, and the entries below are put
					// after that call, so they replace any values it stored under the same keys.
					game.saveGame = new HashMap<>();
					
					// Start a new game.
					Story.newGame(game);
					
					// Save name of the player character.
					game.saveGame.put("name", name.getText());
					
					// Save game difficulty level.
					String finalDifficulty = "normal";

					// The select box shows localized text, but the save keeps "normal", "hard" or
					// "hardcore". getSaveHeader() builds message keys from these, so only these
					// three values may be written.
					if (difficulty.getSelected().equalsIgnoreCase(PropertiesReader
							.getMessage(game.gameMessages, "game.settings.difficulty.hard"))) {
						finalDifficulty = "hard";
					} else if (difficulty.getSelected().equalsIgnoreCase(PropertiesReader
							.getMessage(game.gameMessages, "game.settings.difficulty.hardcore"))) {
						finalDifficulty = "hardcore";
					}

					// Legendary is stored as the text "true" or "false". getSaveHeader() compares
					// it with "true".
					game.saveGame.put("difficulty", finalDifficulty);

					// Save player legendary status.
					game.saveGame.put("legendary", "" + legendary.isChecked());
					
					// Save game date and time.
					SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					
					game.saveGame.put("time", sf.format(new Date()));
					
					// Store position to save the game.
					game.saveGame.put("position", "" + selectedPosition);
					
					// Start introductory story.
					Story.getFixedEvent(game, "start.1");
					
					// The screen is disposed after the story call, so none of its actors may be
					// used after this point.
					dispose();
				}
			}
		});

		newButton.setVisible(false);
		newButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		newButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		// OK ends at 47% of the box width and cancel starts at 53%, leaving a gap at the centre.
		// The new-game and delete OK buttons share this spot, and only one of them is visible at a
		// time.
		newButton.setX(confirmationBackground.getX() + ((confirmationBackground.getWidth() * 47) / 100) - newButton.getWidth());
		newButton.setY(confirmationBackground.getY() + ((confirmationBackground.getHeight() * 10) / 100));

		stage.addActor(newButton);
		
		// Game settings info button.
		infoButton = new Button(game.uiSkin, "info");
		
		infoButton.addListener(new InputListener() {

			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				showInfo();
			}
		});

		infoButton.setVisible(false);
		infoButton.setWidth(UIHelpers.calcHeightProportion(game, 5f, 5f));
		infoButton.setHeight(UIHelpers.calcHeightProportion(game, 5f, 5f));
		infoButton.setX(confirmationBackground.getX() + ((confirmationBackground.getWidth() * 96) / 100) - infoButton.getWidth());
		infoButton.setY(confirmationBackground.getY() + ((confirmationBackground.getHeight() * 96) / 100) - infoButton.getHeight());

		stage.addActor(infoButton);
		
		// Delete confirmation "OK" button.
		deleteButton = new Button(game.uiSkin, "ok");
		deleteButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		deleteButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		deleteButton.setX(confirmationBackground.getX() + ((confirmationBackground.getWidth() * 47) / 100) - deleteButton.getWidth());
		deleteButton.setY(confirmationBackground.getY() + ((confirmationBackground.getHeight() * 10) / 100));
		
		deleteButton.addListener(new InputListener() {

			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// showConfirmation() set selectedPosition before this button became visible.
				deleteSaveGame(selectedPosition);
				confirmationBackground.setVisible(false);
				deleteLabel.setText("");
				deleteLabel.setVisible(false);
				deleteButton.setVisible(false);
				cancelButton.setVisible(false);
				
				// Show all save game options.
				save1Button.setVisible(true);
				// Delete buttons return only for slots whose label is not the "new" text, and this
				// reads the label deleteSaveGame() just reset.
				if (!save1Button.getText().toString().equalsIgnoreCase(PropertiesReader
						.getMessage(game.gameMessages, "common.new"))) {
					delete1Button.setVisible(true);
				}
				
				save2Button.setVisible(true);
				if (!save2Button.getText().toString().equalsIgnoreCase(PropertiesReader
						.getMessage(game.gameMessages, "common.new"))) {
					delete2Button.setVisible(true);
				}
				
				save3Button.setVisible(true);
				if (!save3Button.getText().toString().equalsIgnoreCase(PropertiesReader
						.getMessage(game.gameMessages, "common.new"))) {
					delete3Button.setVisible(true);
				}				
				exitButton.setVisible(true);
			}
		});
		
		deleteButton.setVisible(false);
		
		stage.addActor(deleteButton);
		
		// Confirmation cancel button.
		cancelButton = new Button(game.uiSkin, "cancel");
		
		cancelButton.addListener(new InputListener() {

			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Cancel serves both the new-game and the delete dialog, so it hides the controls
				// of both.
				confirmationBackground.setVisible(false);
				nameLabel.setVisible(false);
				name.setVisible(false);
				
				difficultyLabel.setVisible(false);
				difficulty.setVisible(false);
				legendaryLabel.setVisible(false);
				legendary.setVisible(false);
				
				deleteLabel.setText("");
				deleteLabel.setVisible(false);
				
				newButton.setVisible(false);
				deleteButton.setVisible(false);
				cancelButton.setVisible(false);
				infoButton.setVisible(false);
				
				// Show all save game options; delete buttons only for used positions.
				String newText = PropertiesReader.getMessage(game.gameMessages, "common.new");
				// Only slots whose label is not the "new" text get their delete button back.
				save1Button.setVisible(true);
				delete1Button.setVisible(!save1Button.getText().toString().equalsIgnoreCase(newText));
				save2Button.setVisible(true);
				delete2Button.setVisible(!save2Button.getText().toString().equalsIgnoreCase(newText));
				save3Button.setVisible(true);
				delete3Button.setVisible(!save3Button.getText().toString().equalsIgnoreCase(newText));
				exitButton.setVisible(true);
			}
		});

		cancelButton.setVisible(false);
		cancelButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		cancelButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		cancelButton.setX(confirmationBackground.getX() + ((confirmationBackground.getWidth() * 53) / 100));
		cancelButton.setY(confirmationBackground.getY() + ((confirmationBackground.getHeight() * 10) / 100));

		stage.addActor(cancelButton);
		
		// Tooltip box background.
		tooltipBackground = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
		// The tooltip box has the same size and place as the confirmation box, which showInfo()
		// hides while the tooltip is shown.
		tooltipBackground.setWidth(UIHelpers.calcHeightProportion(game, 75f, 75f));
		tooltipBackground.setHeight(UIHelpers.calcHeightProportion(game, 50f, 50f));
		tooltipBackground.setPosition(UIHelpers.calcWidthProportion(game, 50f, 50f)
				- (tooltipBackground.getWidth() / 2), UIHelpers.calcHeightProportion(game, 25f, 25f));
		tooltipBackground.setVisible(false);

		stage.addActor(tooltipBackground);
		
		// Tooltip box content.
		tooltipLabel = new Label("", game.uiSkin, "default");
		tooltipLabel.setColor(game.uiSkin.get("silver", Color.class));
		tooltipLabel.setWrap(true);
		tooltipLabel.setFontScale(game.viewHeight / game.heightBASE);
		tooltipLabel.setAlignment(Align.top);
		// Wrapped text uses 94% of the box width and starts 3% in from its left edge.
		tooltipLabel.setWidth(((tooltipBackground.getWidth() * 94) / 100));
		
		tooltipLabel.setText(PropertiesReader
				.getMessage(game.gameMessages, "game.settings.tooltip"));

		// The height limit for fitting the text is 75% of the tooltip box.
		UIHelpers.fixLabelFontSize(tooltipLabel, game.viewHeight / game.heightBASE,
				0, (tooltipBackground.getHeight() * 75) / 100);
		
		tooltipLabel.setX(tooltipBackground.getX() + ((tooltipBackground.getWidth() * 3) / 100));
		tooltipLabel.setY(tooltipBackground.getY() + ((tooltipBackground.getHeight() * 95) / 100));
		tooltipLabel.setVisible(false);

		stage.addActor(tooltipLabel);
		
		// Tooltip cancel button.
		cancelInfoButton = new Button(game.uiSkin, "cancel");
		
		cancelInfoButton.addListener(new InputListener() {

			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Closing the tooltip restores the new-game dialog with its earlier input, since
				// showInfo() only hides those controls.
				confirmationBackground.setVisible(true);
				nameLabel.setVisible(true);
				name.setVisible(true);
				
				difficultyLabel.setVisible(true);
				legendaryLabel.setVisible(true);
				legendary.setVisible(true);
				difficulty.setVisible(true);
				
				newButton.setVisible(true);
				cancelButton.setVisible(true);
				infoButton.setVisible(true);
				
				tooltipBackground.setVisible(false);
				tooltipLabel.setVisible(false);
				cancelInfoButton.setVisible(false);
			}
		});

		cancelInfoButton.setVisible(false);
		cancelInfoButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		cancelInfoButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		cancelInfoButton.setX(tooltipBackground.getX() + ((tooltipBackground.getWidth() * 50) / 100) - (cancelInfoButton.getWidth() / 2));
		cancelInfoButton.setY(tooltipBackground.getY() + ((tooltipBackground.getHeight() * 10) / 100));

		stage.addActor(cancelInfoButton);

		
		// If game is not controlled by keyboard, add menu button and event handler
		// to return back to main menu screen.
		if (!game.input.equalsIgnoreCase("keyboard")) {
			// Added only when game.input is not "keyboard". It does what the exit button and the
			// escape key do, and sits 10 units from the top-left corner.
			Button menuButton = new Button(game.uiSkin, "menu");
			menuButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
			menuButton.setHeight(menuButton.getWidth());
			menuButton.setX(10.0f);
			menuButton.setY(game.viewHeight - menuButton.getWidth() - 10.0f);
			menuButton.addListener(new InputListener() {
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					game.mainMenuScreen = new MainMenuScreen(game);
					game.setScreen(game.mainMenuScreen);
					dispose();
				}
			});
			menuButton.setVisible(true);
			stage.addActor(menuButton);
		}
	}

	/**
	 * Renders the current screen.
	 * Handles all the animations etc that need
	 * to be handled when the screen is rendered.
	 * 
	 * @param delta
	 */
	@Override
	public void render(float delta) {
		// Update libgdx asset manager.
		game.manager.update();

		// The asset manager advances every frame before the actors act.
		stage.act(delta);

		// Clear screen with black colour.
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// Draws actors into the screen.
		stage.draw();
	}

	/**
	 * Handles key presses when the screen is displayed.
	 * Defines what game control keys do on this screen.
	 * 
	 * @param keycode
	 * @return
	 */
	@Override
	public boolean keyDown(int keycode) {
		
		// Return to base/main menu screen.
		if (keycode == Keys.ESCAPE || keycode == Keys.BACK || keycode == Keys.MENU) {
			// A new main menu screen is built every time, and this screen is disposed only after
			// the switch.
			game.mainMenuScreen = new MainMenuScreen(game);
			game.setScreen(game.mainMenuScreen);
			dispose();
		}
		
		// This always returns false, so the key is never marked handled, even after leaving the
		// screen.
		return false;
	}
	
	/**
	 * Builds the header text shown on a save game button.
	 */
	private String getSaveHeader(int position) {
		// An occupied slot gives two lines: name and save time, then reputation, phase and
		// difficulty. Phase and difficulty are appended to message keys, so the save must hold
		// keys such as "normal", not display text.
		String header = "";

		// Load the current saved game.
		HashMap<String, String> currSave = PropertiesReader.loadGame(position, game.mail, game.key,
				game.debugMode);

		// If there is no player name saved in the position, replace button text with "New game".
		if (currSave.get("name").equalsIgnoreCase("0")) {
			// A stored name of "0" marks an empty slot. Its header becomes the localized
			// "common.new" text, and the rest of the screen treats a button whose label equals
			// that text, ignoring case, as an empty slot.
			header = PropertiesReader
					.getMessage(game.gameMessages, "common.new");
		} else if (currSave.get("delete") != null && !currSave.get("delete").equalsIgnoreCase("") &&
				currSave.get("legendary").equalsIgnoreCase("true")) {
			// If character is indicated as deleted, and the player is marked as legendary,
			// delete the corresponding saved game position.
			PropertiesReader.deleteGame(position, game.mail, game.key);
			
			// Building a header can erase a save: a slot whose character has a non-empty "delete"
			// flag and is legendary is deleted from storage here and shown as empty. This runs for
			// every slot in create() and again in showConfirmation().
			header = PropertiesReader
					.getMessage(game.gameMessages, "common.new");
		} else {
			// Show name of the player, time of the last save, reputation, phase and difficulty.
			header = "[#D4D4D4]" + currSave.get("name") + " - [#A8A8A8]"
					+ currSave.get("time") + "\n" + 
					PropertiesReader.getMessage(game.gameMessages, "common.reputation") + ": [#FF0000]"
					+ currSave.get("maxreputation") + "[#A8A8A8], " + 
					PropertiesReader.getMessage(game.gameMessages, "common.phase") + ": [#FF0000]"
					+ PropertiesReader.getMessage(game.gameMessages, "game.settings.phase." + 
					currSave.get("phase")) + "[#A8A8A8], " + 
					PropertiesReader.getMessage(game.gameMessages, "game.settings.difficulty") + 
					": [#FF0000]" + PropertiesReader.getMessage(game.gameMessages, "game.settings.difficulty." + 
							currSave.get("difficulty"));
		}
		
		return header;
	}
	
	/**
	 * Shows options to create a new game.
	 */
	private void showNewGame(int position) {
		// The OK handlers read selectedPosition later. It stays 0 until a slot has been chosen.
		selectedPosition = position;

		save1Button.setVisible(false);
		delete1Button.setVisible(false);
		
		save2Button.setVisible(false);
		delete2Button.setVisible(false);
		
		save3Button.setVisible(false);
		delete3Button.setVisible(false);
		
		exitButton.setVisible(false);
		
		confirmationBackground.setVisible(true);
		nameLabel.setVisible(true);
		
		name.setVisible(true);
		// The field is emptied and focused each time the dialog opens, so typing goes straight
		// into it.
		name.setText("");
		stage.setKeyboardFocus(name);
		
		difficultyLabel.setVisible(true);
		
		difficulty.setSelected("normal");
		
		legendaryLabel.setVisible(true);
		
		legendary.setVisible(true);
		// The legendary choice is reset each time the dialog opens.
		legendary.setChecked(false);
		
		difficulty.setVisible(true);
		
		newButton.setVisible(true);
		cancelButton.setVisible(true);
		infoButton.setVisible(true);
	}

	/**
	 * Shows the confirmation to delete a saved game position.
	 */
	private void showConfirmation(int position) {
		selectedPosition = position;

		save1Button.setVisible(false);
		delete1Button.setVisible(false);
		
		save2Button.setVisible(false);
		delete2Button.setVisible(false);
		
		save3Button.setVisible(false);
		delete3Button.setVisible(false);
		
		exitButton.setVisible(false);
		
		confirmationBackground.setVisible(true);
		
		// The header is read from storage again here, so the text shows the saved data rather than
		// the button label.
		deleteLabel.setText(PropertiesReader.getMessage(game.gameMessages, "system.save.confirmation") + "?\n\n" + 
				getSaveHeader(position));
		
		deleteLabel.setVisible(true);
		deleteButton.setVisible(true);
		cancelButton.setVisible(true);
	}

	/**
	 * Shows information about the new game settings.
	 */
	private void showInfo() {

		confirmationBackground.setVisible(false);
		nameLabel.setVisible(false);
		
		name.setVisible(false);
		
		difficultyLabel.setVisible(false);
		
		legendaryLabel.setVisible(false);
		
		legendary.setVisible(false);
		
		difficulty.setVisible(false);
		
		newButton.setVisible(false);
		cancelButton.setVisible(false);
		infoButton.setVisible(false);
		
		tooltipBackground.setVisible(true);
		tooltipLabel.setVisible(true);
		cancelInfoButton.setVisible(true);
	}

	/**
	 * Deletes the selected saved game position.
	 */
	private void deleteSaveGame(int position) {
		PropertiesReader.deleteGame(position, game.mail, game.key);
		
		// Any position other than 1 or 2 updates the third slot.
		if (position == 1) {
			// Setting the label to the "new" text makes the slot behave as empty from now on. The
			// scale and colour match those set in create().
			save1Button.getLabel().setText(PropertiesReader.getMessage(game.gameMessages, "common.new"));
			save1Button.getLabel().setFontScale(game.viewHeight / (game.heightBASE / 2));
			save1Button.getLabel().setColor(game.uiSkin.get("lightiron", Color.class));
			delete1Button.setVisible(false);
			
		} else if (position == 2) {
			save2Button.getLabel().setText(PropertiesReader.getMessage(game.gameMessages, "common.new"));
			save2Button.getLabel().setFontScale(game.viewHeight / (game.heightBASE / 2));
			save2Button.getLabel().setColor(game.uiSkin.get("lightiron", Color.class));
			delete2Button.setVisible(false);
			
		} else {
			save3Button.getLabel().setText(PropertiesReader.getMessage(game.gameMessages, "common.new"));
			save3Button.getLabel().setFontScale(game.viewHeight / (game.heightBASE / 2));
			save3Button.getLabel().setColor(game.uiSkin.get("lightiron", Color.class));
			delete3Button.setVisible(false);
		}
	}
	
	/**
	 * Start the game using the selected saved game position.
	 */
	private void launchSaveGame(int position) {
		// Start the saved game.
		game.saveGame.clear();
		// The loaded map replaces game.saveGame entirely before Story.loadState reads it.
		game.saveGame = PropertiesReader.loadGame(position, game.mail, game.key, game.debugMode);
		Story.loadState(game);
		
		dispose();
	}
}
