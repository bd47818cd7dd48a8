/*
 * Shows a timed story scene: it plays looping music, lays a background, and slides a faded overlay
 * and a scrolling, word-wrapped story label up from below the screen. The scene then adds extra
 * actors, buttons and render passes chosen by the story id. The constructor stores the music path,
 * first background, story id and a scroll duration in milliseconds, then calls create, which
 * builds the shared widgets and finishes with addActorsByLoreId. Each frame, render hands off to
 * renderByLoreId, which branches on the same story string, so a new id needs matching cases in
 * both methods. The next button, option labels, menu button and keys hand control to Story or
 * another screen and then call dispose, which releases the recorded backgrounds and frame buffers.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.AnimatedActor;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.ParticleEffectActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Story;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;

import java.util.ArrayList;
import java.util.HashMap;

public class LoreScreen extends BaseScreen {
	/**
	 * Internal file path that create passes to Gdx.audio.newMusic; it must name an existing
	 * internal file or music creation fails.
	 */
	public String musicTrack = "";
	/**
	 * Index 0 holds the constructor's background. Branches that layer a second background append
	 * its path here, so dispose can release every background this screen loaded.
	 */
	public ArrayList<String> backgroundImages = new ArrayList<>();
	public String story = "";
	/**
	 * Scroll duration in milliseconds, divided by 1000 to give the seconds for every moveTo. It is
	 * unboxed when create builds the actions, so it must not be null.
	 */
	public Long time = null;
	/**
	 * Seconds since the screen started, summed from render deltas. Only the lore.4 render branch
	 * reads it, to fade in the torch particles.
	 */
	public float timeElapsed = 0;
	/**
	 * Frame buffers created by the lighting branches. renderByLoreId always reads index 0, and
	 * dispose releases each one.
	 */
	private ArrayList<FrameBuffer> listFrameBuffer = new ArrayList<>();
	/**
	 * Light actors that are never added to the stage. Only renderByLoreId acts and draws them,
	 * inside the frame buffer, so their order here matches the indexes that method reads.
	 */
	private ArrayList<BaseActor> listAnimatedActor = new ArrayList<>();
	/**
	 * Particle actors that are also on the stage. They are kept here so render can reach the
	 * emitter and change its transparency each frame.
	 */
	private ArrayList<ParticleEffectActor> listParticleEffectActor = new ArrayList<>();
	/**
	 * Maps an option number to its label. Only the event branch fills it, and only for options
	 * whose condition passes, so numbers can have gaps; keyDown fires the label for a pressed
	 * digit.
	 */
	public HashMap<Integer, Label> availableOptions = new HashMap<>();
	public Label storyLabel;
	public Table storyTable;
	public ScrollPane storyPane;
	/**
	 * Nine-patch backdrop drawn behind storyPane. It is sized from the text height and slides up
	 * along with the pane.
	 */
	public NinePatchActor textOverlay;
	public Button skipButton;
	/**
	 * Stays null until a branch creates it, which is why keyDown checks it before firing.
	 */
	public Button nextButton;
	/**
	 * Stays null when game.input is "keyboard"; every place that adds it to the stage repeats that
	 * same check.
	 */
	public Button menuButton;

	// constructor
	public LoreScreen(SlavePitsGame selGame, String selMusic, String selBackground, String selStory, Long selTime) {
		super(selGame);
		this.musicTrack = selMusic;
		this.backgroundImages.add(selBackground);
		this.story = selStory;
		this.time = selTime;
		this.timeElapsed = 0;
		// create must run last, because it reads musicTrack, backgroundImages.get(0), story and
		// time, and addActorsByLoreId inside it branches on story.
		create();
	}

	// --------------------------------------
	// Scene2D.ui Widgets and Properties
	// --------------------------------------

	@Override
	public void create() {
		// stop and release the current track
		if (game.track != null) {
			// The previous screen's track is stopped and disposed before game.track is replaced,
			// so only one stream plays and the old native audio resource is freed.
			game.track.stop();
			game.track.dispose();
		}

		// play music
		game.track = Gdx.audio.newMusic(Gdx.files.internal(musicTrack));
		// Looping keeps the music going however long the reader stays on the scene.
		game.track.setLooping(true);
		game.track.setVolume(game.musicVolume);
		game.track.play();

		// create background image checks portrait mode
		BaseActor background = new BaseActor();
		UIHelpers.portraitModeFixBackground(game, background, backgroundImages.get(0), game.viewWidth, game.viewHeight, 0, 0);
		stage.addActor(background);

		// create text overlay
		textOverlay = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
		// Alpha 0.75 lets the background show through behind the text.
		textOverlay.getColor().a = 0.75f;
		// The overlay spans 72/76 of the width from x 14/12, while the label and pane span 70/74
		// from x 15/13. The overlay therefore overhangs the text by one unit on each side: 14 to
		// 86 against 15 to 85, or 12 to 88 against 13 to 87.
		textOverlay.setWidth(UIHelpers.calcWidthProportion(game, 72.0f, 76.0f));
		textOverlay.setX(UIHelpers.calcWidthProportion(game, 14.0f, 12.0f));

		// create label
		storyLabel = new Label("", game.uiSkin, "default");
		// Text scales with the view height; for example, a viewHeight of 1080 against a heightBASE
		// of 720 gives a font scale of 1.5. Option labels later copy this scale.
		storyLabel.setFontScale((game.viewHeight / game.heightBASE));
		storyLabel.setColor(game.uiSkin.get("lightiron", Color.class));
		storyLabel.setAlignment(Align.topLeft);
		storyLabel.setWrap(true);
		storyLabel.setWidth(UIHelpers.calcWidthProportion(game, 70.0f, 74.0f));
		// The message comes from key "zone." plus the story id, with a colour tag built from
		// lightiron dimmed to 90%. Color.mul changes the colour in place, so it works on a new
		// Color copy to leave the shared skin colour untouched.
		storyLabel.setText(PropertiesReader.getMessage(game.gameMessages, "zone." + story, game.violenceFilter, "##:" + new Color(game.uiSkin.get("lightiron", Color.class)).mul(0.9f).toString()));
		// Invalidating makes the next layout measure the new text. The overlay height computed
		// below relies on the cell's preferred height reflecting this text.
		storyLabel.invalidate();

		// create table
		storyTable = new Table();
		storyTable.left().top();
		storyTable.setWidth(UIHelpers.calcWidthProportion(game, 70.0f, 74.0f));
		// Fixing the cell width to the table width lets the wrapped label work out its height for
		// that width; the overlay sizing depends on that height.
		storyTable.add(storyLabel).width(storyTable.getWidth());

		// create pane
		storyPane = new ScrollPane(storyTable);
		// On entering, the pane takes the stage's scroll focus so the mouse wheel scrolls it; on
		// leaving, the focus is cleared so the wheel stops acting on it.
		storyPane.addListener(new InputListener() {
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				stage.setScrollFocus(null);
			}

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				stage.setScrollFocus(event.getListenerActor());
			}
		});
		// The vertical scroll bar is forced on even when the text fits. Flick scrolling is off,
		// and overscroll is allowed only vertically.
		storyPane.setForceScroll(false, true);
		storyPane.setFlickScroll(false);
		storyPane.setOverscroll(false, true);
		storyPane.setWidth(storyTable.getWidth());
		storyPane.setX(UIHelpers.calcWidthProportion(game, 15.0f, 13.0f));
		storyPane.setHeight(UIHelpers.calcHeightProportion(game, 90.0f, 90.0f));
		// Layout runs before setScrollY so the pane knows its content size when it is placed and
		// scrolled.
		storyPane.layout();
		// The pane starts with its whole height below the bottom edge: y equals minus the pane
		// height.
		storyPane.setY(-0.0f - UIHelpers.calcHeightProportion(game, 90.0f, 90.0f));
		storyPane.setScrollY(0);

		// check if portrait mode and give adjusted scroller
		if (game.portraitmode) {
			// In portrait mode, dragging adds the drag's vertical delta to the scroll position.
			// The int cast drops the fractional part of each delta.
			storyPane.addListener(new DragListener() {
				@Override
				public void drag(InputEvent event, float x, float y, int pointer) {
					super.drag(event, x, y, pointer);
					storyPane.setScrollY(storyPane.getScrollY() + (int)getDeltaY());
				}
			});
		} else {
			storyPane.addListener(new InputListener() {
				@Override
				public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
					stage.setScrollFocus(null);
				}

				@Override
				public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
					stage.setScrollFocus(event.getListenerActor());
				}
			});
		}

		// create scroll move action
		Action scroll = Actions.sequence(Actions.delay(5.0f), Actions.moveTo(UIHelpers.calcWidthProportion(game, 15.0f, 13.0f), UIHelpers.calcHeightProportion(game, 5.0f, 5.0f), (time / 1000.0f)));
		storyPane.addAction(scroll);

		// create text overlay scroll action
		float textOverlaySize = storyTable.getCell(storyLabel).getPrefHeight();
		textOverlay.setHeight(Math.min(textOverlaySize * 104.0f / 100.0f, storyPane.getHeight() * 104.0f / 100.0f));
		// The overlay starts with 98% of its height below the bottom edge. For an overlay 500
		// high, y is −490, so 10 pixels show at first.
		textOverlay.setY(-0.0f - textOverlay.getHeight() * 98.0f / 100.0f);
		// The target y is viewHeight minus 98% of the height minus the 5% margin. With viewHeight
		// 1080, height 500 and a margin of 54, y is 1080 − 490 − 54 = 536. It uses the same delay
		// and duration as the pane, so the two move together.
		Action scrolloverlay = Actions.sequence(Actions.delay(5.0f), Actions.moveTo(UIHelpers.calcWidthProportion(game, 14.0f, 12.0f), game.viewHeight - (textOverlay.getHeight() * 98.0f / 100.0f) - UIHelpers.calcHeightProportion(game, 5.0f, 5.0f), (time / 1000.0f)));
		textOverlay.addAction(scrolloverlay);

		// create skip button
		skipButton = new Button(game.uiSkin, "skip");
		// Width comes from a height proportion and height copies width, so the button is a square
		// of the same size as the menu and next buttons.
		skipButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
		skipButton.setHeight(skipButton.getWidth());
		// Transform must be on for the rotation to apply to a button. The centre origin makes the
		// 270-degree turn happen in place, so the button stays at 10,10.
		skipButton.setTransform(true);
		skipButton.rotateBy(270f);
		skipButton.setOrigin(skipButton.getWidth() / 2.0f, skipButton.getHeight() / 2.0f);
		skipButton.setX(10);
		skipButton.setY(10);
		// touchDown returns true because an InputListener only receives touchUp when it handled
		// the matching touchDown; every button and label listener in this class follows that rule.
		skipButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// Only the stage root's direct children are visited. For each action, the loop
				// forces the delays, moves and delayed shows to finish at once.
				for (Actor currActor : stage.getActors()) {
					if (currActor.getActions() != null && currActor.getActions().size > 0) {
						for (Action currAction : currActor.getActions()) {
							// acting each action with 10000 s, once per sequence step, finishes
							// every delay, move and fade shorter than that at once, including the
							// delayed show of the next button.
							int steps = currAction instanceof SequenceAction ? ((SequenceAction) currAction).getActions().size : 1;
							for (int step = 0; step < steps; step++) {
								currAction.act(10000.0f);
							}
						}
					}
				}
				// Scrolling to a zero-size rectangle at the content origin shows the bottom of the
				// table in y-up coordinates. That is where the last lines and any option labels
				// sit.
				storyPane.scrollTo(0, 0, 0f, 0f);
			}
		});

		// create menu button
		if (!game.input.equalsIgnoreCase("keyboard")) {
			// The menu button sits in the top-left corner, 10 pixels from both edges, and is
			// created only when the input mode is not keyboard.
			menuButton = new Button(game.uiSkin, "menu");
			menuButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
			menuButton.setHeight(menuButton.getWidth());
			menuButton.setX(10);
			menuButton.setY(game.viewHeight - (menuButton.getWidth()) - 10);
			menuButton.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// A new MainMenuScreen is built on each press. This screen is disposed only
					// after setScreen has switched away from it.
					game.mainMenuScreen = new MainMenuScreen(game);
					game.setScreen(game.mainMenuScreen);
					dispose();
				}
			});
			menuButton.setVisible(true);
		}

		// add fade
		addFadeOverlay(1.0f);

		// add actors by id
		addActorsByLoreId();
	}

	/**
	 * timeElapsed is advanced before rendering, so the lore.4 particle fade uses the time that
	 * includes the current frame.
	 */
	@Override
	public void render(float delta) {
		// increment elapsed time
		timeElapsed += delta;

		// render by id
		renderByLoreId(delta);
	}

	/**
	 * Only the background paths and frame buffers are released here; addActorsByLoreId's actors go
	 * when the stage goes.
	 */
	@Override
	public void dispose() {
		// dispose assets
		for (String currBackground : backgroundImages) {
			// Each recorded path is mapped through getOverridenAsset before the helper releases
			// it, which covers the first background and any layered second one.
			UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset(currBackground));
		}
		// Each frame buffer holds GPU memory and is freed here.
		for (FrameBuffer currFrameBuffer : listFrameBuffer) {
			currFrameBuffer.dispose();
		}
		// Clearing the list means a repeated dispose call finds no frame buffers to free again.
		listFrameBuffer.clear();
	}

	/**
	 * Escape, back and menu keys always return to a new main menu. The configured next key and the
	 * digit keys act only through the widgets they would click.
	 */
	@Override
	public boolean keyDown(int keycode) {
		// handle key down keyboard input
		if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK || keycode == Input.Keys.MENU) {
			// check for escape key or back key or key menu to home main menu
			game.mainMenuScreen = new MainMenuScreen(game);
			// As with the menu button, the old screen is disposed after the new one becomes
			// current.
			game.setScreen(game.mainMenuScreen);
			dispose();

		} else if (keycode == Input.Keys.valueOf(game.nextkey)) {
			// check for configured next key
			if (nextButton != null && nextButton.isVisible()) {
				// This branch runs when the key equals Input.Keys.valueOf of the configured key
				// name. A synthetic touchUp reaches the next button's listener as if it had been
				// clicked, but only while the button is visible, so the key cannot beat the
				// 5-second reveal.
				InputEvent event = new InputEvent();
				event.setType(InputEvent.Type.touchUp);
				nextButton.fire(event);
				return true;
			}

		} else if (keycode >= Input.Keys.NUM_0 && keycode <= Input.Keys.NUM_9) {
			// check for number key options
			if (availableOptions.get(keycode-Input.Keys.NUM_0) != null) {
				// Keys.NUM_0 to NUM_9 are consecutive, so keycode-NUM_0 is the digit pressed.
				// availableOptions starts at option 1, so key 1 picks option 1, and a digit with
				// no entry falls through to return false.
				InputEvent event = new InputEvent();
				event.setType(InputEvent.Type.touchUp);
				// The label's own touchUp listener stores the choice and moves to the next screen,
				// exactly as a click would.
				availableOptions.get(keycode-Input.Keys.NUM_0).fire(event);
				return true;
			}
		}
		// Keys that match no branch, or match but have nothing to act on, are reported as
		// unhandled.
		return false;
	}

	// --------------------------------------
	// Addons
	// --------------------------------------

	private void addActorsByLoreId() {
		// Branches match an id exactly, ignoring case, except "duelplot" and "endplot", which
		// match anywhere in the id, and "event.", which matches a prefix. An id that matches none
		// adds no overlay, pane or buttons, leaving only the background.
		if (story.equalsIgnoreCase("start.1")) {
			// first event
			storyPane.clearActions();
			// start.1 drops the pane's slide and pins it 200 pixels below the top, while the
			// overlay keeps the slide it got in create. This branch adds no skip button.
			storyPane.setY(game.viewHeight - (storyPane.getHeight()) - 200);
			stage.addActor(textOverlay);
			stage.addActor(storyPane);
			if (!game.input.equalsIgnoreCase("keyboard")) {
				stage.addActor(menuButton);
			}

			// create next button
			nextButton = new Button(game.uiSkin, "next");
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth() - 10);
			nextButton.setY(10);
			nextButton.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// Story decides what shows next for "start.2"; this screen is disposed once
					// that call returns.
					Story.getFixedEvent(game, "start.2");
					dispose();
				}
			});
			// The button starts hidden and appears after 5 seconds, which also keeps the next key
			// inactive until then.
			nextButton.setVisible(false);
			Action showDelayed = Actions.sequence(Actions.delay(5.0f), Actions.show());
			nextButton.addAction(showDelayed);
			stage.addActor(nextButton);
			// With the root's alpha at 0, the whole stage, background included, fades in over 5
			// seconds.
			stage.getRoot().getColor().a = 0f;
			stage.getRoot().addAction(Actions.fadeIn(5.0f));

		} else if (story.equalsIgnoreCase("lore.1")) {
			// lore 1 - start animated lighting intro
			// add background actor
			BaseActor nextbackground = new BaseActor();
			// The second background loads through getOverridenFilename. Its plain path is recorded
			// so dispose can release it.
			UIHelpers.portraitModeFixBackground(game, nextbackground, game.getOverridenFilename("data/backgrounds/backgroundLore1.jpg"), game.viewWidth, game.viewHeight, 0, 0);
			backgroundImages.add("data/backgrounds/backgroundLore1.jpg");
			// The layer starts fully transparent. Being added after the first background, it draws
			// above it once it fades in.
			nextbackground.getColor().a = 0.0f;
			stage.addActor(nextbackground);

			// add action
			Action nextFadeIn = Actions.sequence(Actions.delay(10.0f), Actions.fadeIn(10.0f));
			// The layer waits 10 seconds, then fades in over 10 seconds, cross-fading over the
			// first background.
			nextbackground.addAction(nextFadeIn);

			// animated actor frame buffer
			FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, game.viewWidth.intValue(), game.viewHeight.intValue(), true);
			// The buffer is sized to the view and is always read at index 0 by renderByLoreId's
			// lore.1 branch.
			listFrameBuffer.add(frameBuffer);
			AnimatedActor l1 = new AnimatedActor(game, game.getOverridenAsset("data/elements/misceffects.atlas"), "light", 3, game.viewWidth / 2, game.viewWidth / 2, false);
			// Subtracting half the actor's size centres the light at 15% across and 77% up; for
			// example, with viewWidth 1920 the centre x is 288.
			l1.setPosition((game.viewWidth * 15 / 100) - l1.getWidth() / 2, (game.viewHeight * 77 / 100) - l1.getHeight() / 2);
			l1.playAnimation(86400 * 1.0f, 0.10f, 5f * 1.0f);
			// The lore.1 render reads indexes 0 and 1, so both lights must be added in this order.
			listAnimatedActor.add(l1);
			// The second light is two thirds of the view wide and is centred at 60% across, at the
			// same height as the first.
			AnimatedActor l2 = new AnimatedActor(game, game.getOverridenAsset("data/elements/misceffects.atlas"), "light", 3, game.viewWidth * 2 / 3, game.viewWidth * 2 / 3, false);
			l2.setPosition((game.viewWidth * 60 / 100) - l2.getWidth() / 2, (game.viewHeight * 77 / 100) - l2.getHeight() / 2);
			l2.playAnimation(86400 * 1.0f, 0.10f, 5f * 1.0f);
			listAnimatedActor.add(l2);

			// create next button
			nextButton = new Button(game.uiSkin, "next");
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth() - 10);
			nextButton.setY(10);
			nextButton.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// This hands off to Story with "lore.2".
					Story.getFixedEvent(game, "lore.2");
					dispose();
				}
			});
			nextButton.setVisible(false);
			Action showDelayed = Actions.sequence(Actions.delay(5.0f), Actions.show());
			nextButton.addAction(showDelayed);
			stage.addActor(nextButton);

			// add overlay
			stage.addActor(textOverlay);
			stage.addActor(storyPane);
			stage.addActor(skipButton);
			if (!game.input.equalsIgnoreCase("keyboard")) {
				stage.addActor(menuButton);
			}

			// create skip tutorial link
			Label optionLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "game.settings.skiptutorial"), game.uiSkin, "default");
			optionLabel.setFontScale(storyLabel.getFontScaleX());
			optionLabel.setColor(game.uiSkin.getColor("white"));
			optionLabel.setAlignment(Align.center);
			optionLabel.setWrap(true);
			optionLabel.setWidth(UIHelpers.calcWidthProportion(game, 70.0f, 74.0f));
			optionLabel.addListener(new InputListener() {
				@Override
				public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
					// Hovering turns the link red, and leaving turns it back to white.
					event.getListenerActor().setColor(game.uiSkin.getColor("red"));
				}

				@Override
				public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
					event.getListenerActor().setColor(game.uiSkin.getColor("white"));
				}

				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					Story.getFixedEvent(game, "chapter.1");
					dispose();
				}
			});
			optionLabel.layout();
			storyTable.row();
			// The link fills the table width so it wraps like the story text; a 5% top pad
			// separates it from the story.
			storyTable.add(optionLabel).width(storyTable.getWidth());
			storyTable.getCell(optionLabel).padTop(UIHelpers.calcHeightProportion(game, 5.0f, 5.0f));

			// extend overlay and change scroll action
			textOverlay.clearActions();
			// The overlay's slide from create is replaced. Its height now adds the link's height
			// and padding; for example, text 800, link 60 and pad 54 give 914 × 1.04 ≈ 950.6,
			// still capped at 104% of the pane height.
			float textOverlaySize = storyTable.getCell(storyLabel).getPrefHeight() + storyTable.getCell(optionLabel).getPrefHeight() + UIHelpers.calcHeightProportion(game, 5.0f, 5.0f);
			textOverlay.setHeight(Math.min(textOverlaySize * 104.0f / 100.0f, storyPane.getHeight() * 104.0f / 100.0f));
			// The overlay restarts 98% below the edge with the same 5-second delay, so it stays in
			// step with the pane's unchanged slide.
			textOverlay.setY(-0.0f - textOverlay.getHeight() * 98.0f / 100.0f);
			Action scrolloverlay = Actions.sequence(Actions.delay(5.0f), Actions.moveTo(UIHelpers.calcWidthProportion(game, 14.0f, 12.0f), game.viewHeight - (textOverlay.getHeight() * 98.0f / 100.0f) - UIHelpers.calcHeightProportion(game, 5.0f, 5.0f), (time / 1000.0f)));
			textOverlay.addAction(scrolloverlay);

		} else if (story.equalsIgnoreCase("lore.2")) {
			// lore 2 tutorial fight intro
			// animated actor frame buffer
			FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, game.viewWidth.intValue(), game.viewHeight.intValue(), true);
			listFrameBuffer.add(frameBuffer);
			AnimatedActor l1 = new AnimatedActor(game, game.getOverridenAsset("data/elements/misceffects.atlas"), "light", 3, game.viewWidth / 2, game.viewWidth / 2, false);
			// lore.2 uses a single light centred at 45% across and 60% up; its render branch reads
			// only index 0.
			l1.setPosition((game.viewWidth * 45 / 100) - l1.getWidth() / 2, (game.viewHeight * 60 / 100) - l1.getHeight() / 2);
			l1.playAnimation(86400 * 1.0f, 0.10f, 5f * 1.0f);
			listAnimatedActor.add(l1);

			// add overlay
			stage.addActor(textOverlay);
			stage.addActor(storyPane);
			stage.addActor(skipButton);
			if (!game.input.equalsIgnoreCase("keyboard")) {
				stage.addActor(menuButton);
			}

			// create next button
			nextButton = new Button(game.uiSkin, "next");
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth() - 10);
			nextButton.setY(10);
			nextButton.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// This branch starts the tutorial fight instead of a fixed event.
					Story.getTutorialFight(game);
					dispose();
				}
			});
			nextButton.setVisible(false);
			Action showDelayed = Actions.sequence(Actions.delay(5.0f), Actions.show());
			nextButton.addAction(showDelayed);
			stage.addActor(nextButton);
			// The stage fades in over 10 seconds instead of the 5 seconds used by start.1.
			stage.getRoot().getColor().a = 0f;
			stage.getRoot().addAction(Actions.fadeIn(10.0f));

		} else if (story.equalsIgnoreCase("lore.3")) {
			// lore 3 alternative combat intro
			// animated actor frame buffer
			FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, game.viewWidth.intValue(), game.viewHeight.intValue(), true);
			listFrameBuffer.add(frameBuffer);
			// lore.3 places its light exactly as lore.2 does and shares lore.2's render branch.
			AnimatedActor l1 = new AnimatedActor(game, game.getOverridenAsset("data/elements/misceffects.atlas"), "light", 3, game.viewWidth / 2, game.viewWidth / 2, false);
			l1.setPosition((game.viewWidth * 45 / 100) - l1.getWidth() / 2, (game.viewHeight * 60 / 100) - l1.getHeight() / 2);
			l1.playAnimation(86400 * 1.0f, 0.10f, 5f * 1.0f);
			listAnimatedActor.add(l1);
			// add overlay
			stage.addActor(textOverlay);
			stage.addActor(storyPane);
			stage.addActor(skipButton);
			if (!game.input.equalsIgnoreCase("keyboard")) {
				stage.addActor(menuButton);
			}
			// create next button
			nextButton = new Button(game.uiSkin, "next");
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth() - 10);
			nextButton.setY(10);
			nextButton.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// After this scene, play continues at chapter.1, the same event the lore.1
					// skip link opens.
					Story.getFixedEvent(game, "chapter.1");
					dispose();
				}
			});
			nextButton.setVisible(false);
			Action showDelayed = Actions.sequence(Actions.delay(5.0f), Actions.show());
			nextButton.addAction(showDelayed);
			stage.addActor(nextButton);
			stage.getRoot().getColor().a = 0f;
			stage.getRoot().addAction(Actions.fadeIn(10.0f));

		} else if (story.equalsIgnoreCase("lore.4")) {
			// lore 4 particle effects
			// animated actor frame buffer
			FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, game.viewWidth.intValue(), game.viewHeight.intValue(), true);
			listFrameBuffer.add(frameBuffer);
			AnimatedActor l1 = new AnimatedActor(game, game.getOverridenAsset("data/elements/misceffects.atlas"), "light", 3, game.viewWidth / 2, game.viewWidth / 2, false);
			// The light is centred at 84% across and 90% up, on the same point as the torch below.
			l1.setPosition((game.viewWidth * 84 / 100) - l1.getWidth() / 2, (game.viewHeight * 90 / 100) - l1.getHeight() / 2);
			l1.playAnimation(86400 * 1.0f, 0.10f, 5f * 1.0f);
			listAnimatedActor.add(l1);

			// particle effect
			TextureAtlas misceffectsAtlas = game.manager.get(game.getOverridenAsset("data/elements/misceffects.atlas"), TextureAtlas.class);
			// The particle file is read with Gdx.files.internal. The atlas must already be loaded
			// in game.manager, because get throws for an asset that is not loaded.
			ParticleEffectActor t1 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenFilename("data/elements/torch.p")), misceffectsAtlas, game.viewWidth * 84 / 100, game.viewHeight * 90 / 100, true);
			// The actor is kept in the list so the lore.4 render can raise its emitter
			// transparency from 0 to 1 over the first 10 seconds.
			listParticleEffectActor.add(t1);
			stage.addActor(t1);

			// add overlay
			stage.addActor(textOverlay);
			stage.addActor(storyPane);
			stage.addActor(skipButton);
			if (!game.input.equalsIgnoreCase("keyboard")) {
				stage.addActor(menuButton);
			}

			// create next button
			nextButton = new Button(game.uiSkin, "next");
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth() - 10);
			nextButton.setY(10);
			nextButton.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// The fight counter is reset to "0" and a new player fighter is stored before
					// Story.getNextFight runs, so that call sees both new values.
					game.saveGame.put("fight", "0");
					game.campaignFighter = Story.getNewPlayerFighter(game);
					Story.getNextFight(game);
					dispose();
				}
			});
			nextButton.setVisible(false);
			Action showDelayed = Actions.sequence(Actions.delay(5.0f), Actions.show());
			nextButton.addAction(showDelayed);
			stage.addActor(nextButton);
			stage.getRoot().getColor().a = 0f;
			stage.getRoot().addAction(Actions.fadeIn(10.0f));

		} else if (story.equalsIgnoreCase("lore.5")) {
			// lore 5 boss fight intro
			// add background actor
			BaseActor nextbackground = new BaseActor();
			UIHelpers.portraitModeFixBackground(game, nextbackground, game.getOverridenFilename("data/backgrounds/backgroundLore4.png"), game.viewWidth, game.viewHeight, 0, 0);
			backgroundImages.add("data/backgrounds/backgroundLore4.png");
			// The actor's own colour is copied before setColor overwrites it, so the color action
			// can later restore it.
			Color origColor = new Color(nextbackground.getColor());
			// The background starts black and fully transparent.
			nextbackground.setColor(0f, 0f, 0f, 0.0f);
			stage.addActor(nextbackground);

			// add action
			Action nextFadeIn = Actions.sequence(Actions.delay(10.0f), Actions.fadeIn(2.0f), Actions.color(origColor, 4.0f));
			// After 10 seconds, alpha rises to 1 over 2 seconds while the layer is still black,
			// then the tint moves to the original colour over 4 seconds, so the picture seems to
			// light up out of darkness.
			nextbackground.addAction(nextFadeIn);

			// add background actor
			BaseActor overlay = new BaseActor();
			// A full-view texture tinted black at 30% alpha darkens everything added before it,
			// while the text overlay and buttons drawn after it stay undimmed.
			overlay.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class), game.viewWidth, game.viewHeight);
			overlay.setColor(0.0f, 0.0f, 0.0f, 0.3f);
			overlay.setPosition(0, 0);
			stage.addActor(overlay);

			// add overlay
			stage.addActor(textOverlay);
			stage.addActor(storyPane);
			stage.addActor(skipButton);
			if (!game.input.equalsIgnoreCase("keyboard")) {
				stage.addActor(menuButton);
			}

			// add action and button to start boss fight, check if full game
			nextButton = new Button(game.uiSkin, "next");
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth() - 10);
			nextButton.setY(10);
			nextButton.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// The result of PropertiesReader.verifyKey is compared with "free", ignoring
					// case; any other result starts boss fight 1.
					if (!PropertiesReader.verifyKey(game.mail, game.key, game.checksum).equalsIgnoreCase("free")) {
						Story.getBossFight(game, 1);
						dispose();
					} else {
						// The message font size is viewHeight / (heightBASE / 2), twice the story
						// label's scale; for example, 1080 / 360 gives 3.
						game.messageScreen = new MessageScreen(game, PropertiesReader.getMessage(game.gameMessages, "game.settings.endfree"), "00B3B3FF", game.viewHeight / (game.heightBASE / 2.0f), "mainmenu;fadein:1.0;", "chapter");
						game.setScreen(game.messageScreen);
						dispose();
					}
				}
			});
			nextButton.setVisible(false);
			Action showDelayed = Actions.sequence(Actions.delay(5.0f), Actions.show());
			nextButton.addAction(showDelayed);
			stage.addActor(nextButton);
			stage.getRoot().getColor().a = 0f;
			stage.getRoot().addAction(Actions.fadeIn(10.0f));

		} else if (story.equalsIgnoreCase("lore.6")) {
			// lore 6
			// add overlay
			stage.addActor(textOverlay);
			// lore.6 adds no art beyond the shared widgets and leads to chapter.2.
			stage.addActor(storyPane);
			stage.addActor(skipButton);
			if (!game.input.equalsIgnoreCase("keyboard")) {
				stage.addActor(menuButton);
			}

			// create next button
			nextButton = new Button(game.uiSkin, "next");
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth() - 10);
			nextButton.setY(10);
			nextButton.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					Story.getFixedEvent(game, "chapter.2");
					dispose();
				}
			});
			nextButton.setVisible(false);
			Action showDelayed = Actions.sequence(Actions.delay(5.0f), Actions.show());
			nextButton.addAction(showDelayed);
			stage.addActor(nextButton);
			stage.getRoot().getColor().a = 0f;
			stage.getRoot().addAction(Actions.fadeIn(10.0f));

		} else if (story.equalsIgnoreCase("lore.7")) {
			// lore 7
			// add background actor
			BaseActor nextbackground = new BaseActor();
			UIHelpers.portraitModeFixBackground(game, nextbackground, game.getOverridenFilename("data/backgrounds/backgroundLore6.jpg"), game.viewWidth, game.viewHeight, 0, 0);
			backgroundImages.add("data/backgrounds/backgroundLore6.jpg");
			nextbackground.getColor().a = 0.0f;
			stage.addActor(nextbackground);

			// add action
			Action nextFadeIn = Actions.sequence(Actions.delay(10.0f), Actions.fadeIn(10.0f));
			nextbackground.addAction(nextFadeIn);

			// add overlay
			stage.addActor(textOverlay);
			stage.addActor(storyPane);
			stage.addActor(skipButton);
			if (!game.input.equalsIgnoreCase("keyboard")) {
				stage.addActor(menuButton);
			}

			// add action and button
			nextButton = new Button(game.uiSkin, "next");
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth() - 10);
			nextButton.setY(10);
			nextButton.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// The day shown is fight + 1 + lostDays; for example, fight "4" and lostDays
					// "2" give day 7. Both keys must hold decimal strings, since Integer.parseInt
					// throws NumberFormatException on null or non-numeric text.
					int fight = Integer.parseInt(game.saveGame.get("fight"));
					game.messageScreen = new MessageScreen(game, PropertiesReader.getMessage(game.gameMessages, "game.settings.day") + " " + (fight + 1 + Integer.parseInt(game.saveGame.get("lostDays"))), "E6E6E6FF", game.viewHeight / (game.heightBASE / 2.0f), "fighttimer:5.0;fadein:1.0;3.0;1.0", "day:1.0");
					game.setScreen(game.messageScreen);
					dispose();
				}
			});
			nextButton.setVisible(false);
			Action showDelayed = Actions.sequence(Actions.delay(5.0f), Actions.show());
			nextButton.addAction(showDelayed);
			stage.addActor(nextButton);
			stage.getRoot().getColor().a = 0f;
			stage.getRoot().addAction(Actions.fadeIn(10.0f));

		} else if (story.equalsIgnoreCase("lore.10")) {
			// lore 10 city
			// add background actor
			BaseActor nextbackground = new BaseActor();
			UIHelpers.portraitModeFixBackground(game, nextbackground, game.getOverridenFilename("data/backgrounds/backgroundCity.jpg"), game.viewWidth, game.viewHeight, 0, 0);
			backgroundImages.add("data/backgrounds/backgroundCity.jpg");
			nextbackground.getColor().a = 0.0f;
			stage.addActor(nextbackground);

			// add action
			Action nextFadeIn = Actions.sequence(Actions.delay(10.0f), Actions.fadeIn(10.0f));
			nextbackground.addAction(nextFadeIn);

			// add overlay
			stage.addActor(textOverlay);
			stage.addActor(storyPane);
			stage.addActor(skipButton);
			if (!game.input.equalsIgnoreCase("keyboard")) {
				stage.addActor(menuButton);
			}

			// create next button
			nextButton = new Button(game.uiSkin, "next");
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth() - 10);
			nextButton.setY(10);
			nextButton.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// This leaves for a new PrepSetupScreen built with the two numbers shown.
					game.prepSetupScreen = new PrepSetupScreen(game, 10000, 500);
					game.setScreen(game.prepSetupScreen);
					dispose();
				}
			});
			nextButton.setVisible(false);
			Action showDelayed = Actions.sequence(Actions.delay(5.0f), Actions.show());
			nextButton.addAction(showDelayed);
			stage.addActor(nextButton);
			stage.getRoot().getColor().a = 0f;
			stage.getRoot().addAction(Actions.fadeIn(10.0f));

		} else if (story.contains("duelplot")) {
			// lore duel plot
			// add background actor
			BaseActor nextbackground = new BaseActor();
			// The duel plot reuses the lore.5 sequence: a black layer, a 10-second wait, then a
			// fade and a colour shift, under a 30% black overlay.
			UIHelpers.portraitModeFixBackground(game, nextbackground, game.getOverridenFilename("data/backgrounds/backgroundLore7.png"), game.viewWidth, game.viewHeight, 0, 0);
			backgroundImages.add("data/backgrounds/backgroundLore7.png");
			Color origColor = new Color(nextbackground.getColor());
			nextbackground.setColor(0f, 0f, 0f, 0.0f);
			stage.addActor(nextbackground);

			// add action
			Action nextFadeIn = Actions.sequence(Actions.delay(10.0f), Actions.fadeIn(2.0f), Actions.color(origColor, 4.0f));
			nextbackground.addAction(nextFadeIn);

			// add background actor
			BaseActor overlay = new BaseActor();
			overlay.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class), game.viewWidth, game.viewHeight);
			overlay.setColor(0.0f, 0.0f, 0.0f, 0.3f);
			overlay.setPosition(0, 0);
			stage.addActor(overlay);

			// add overlay
			stage.addActor(textOverlay);
			stage.addActor(storyPane);
			stage.addActor(skipButton);
			if (!game.input.equalsIgnoreCase("keyboard")) {
				stage.addActor(menuButton);
			}

			// add action and next button to start boss fight
			nextButton = new Button(game.uiSkin, "next");
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth() - 10);
			nextButton.setY(10);
			nextButton.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// This starts boss fight 2 directly, with no verifyKey check as in lore.5.
					Story.getBossFight(game, 2);
					dispose();
				}
			});
			nextButton.setVisible(false);
			Action showDelayed = Actions.sequence(Actions.delay(5.0f), Actions.show());
			nextButton.addAction(showDelayed);
			stage.addActor(nextButton);
			stage.getRoot().getColor().a = 0f;
			stage.getRoot().addAction(Actions.fadeIn(10.0f));

		} else if (story.contains("endplot")) {
			// lore end plot
			// add overlay
			stage.addActor(textOverlay);
			// The end plot adds only the shared widgets and leads to chapter.3.
			stage.addActor(storyPane);
			stage.addActor(skipButton);
			if (!game.input.equalsIgnoreCase("keyboard")) {
				stage.addActor(menuButton);
			}

			// add action and button
			nextButton = new Button(game.uiSkin, "next");
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth() - 10);
			nextButton.setY(10);
			nextButton.addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					Story.getFixedEvent(game, "chapter.3");
					dispose();
				}
			});
			nextButton.setVisible(false);
			Action showDelayed = Actions.sequence(Actions.delay(5.0f), Actions.show());
			nextButton.addAction(showDelayed);
			stage.addActor(nextButton);
			stage.getRoot().getColor().a = 0f;
			stage.getRoot().addAction(Actions.fadeIn(10.0f));

		} else if (story.startsWith("event.")) {
			// event plot
			// add portrait
			Stack fullPortrait = new Stack();
			// The portrait and its frame are stacked at the same 200 by 200 size, so the frame
			// sits exactly over the picture.
			fullPortrait.setSize(200, 200);
			// This atlas is fetched by its plain path, without getOverridenAsset, and must already
			// be loaded in game.manager.
			TextureAtlas portraitsAtlas = game.manager.get("data/portraits/portraits.atlas", TextureAtlas.class);
			BaseActor portrait = new BaseActor();
			// The portrait region is looked up in the JSON under "story" → "portraits" using the
			// full story id. This happens before any combo suffix is trimmed below.
			portrait.setTexture(portraitsAtlas.findRegion(((JSONObject) game.stats.get("story").get("portraits")).getString(story)), 200, 200);
			fullPortrait.add(portrait);
			BaseActor portraitFrame = new BaseActor();
			portraitFrame.setTexture(portraitsAtlas.findRegion("portraitframe"), 200, 200);
			fullPortrait.add(portraitFrame);
			// x = viewWidth / 2 − 100 centres the 200-pixel portrait horizontally. It then rises
			// from the bottom to 220 pixels below the top, leaving a 20-pixel gap, over time/1000
			// seconds with no delay.
			fullPortrait.setX(game.viewWidth / 2 - 100);
			fullPortrait.setY(0);
			Action scroll = Actions.sequence(Actions.moveTo(game.viewWidth / 2 - 100, game.viewHeight - 220, (time / 1000.0f)));
			fullPortrait.addAction(scroll);
			stage.addActor(fullPortrait);

			// shorten story pane below portrait
			storyLabel.setColor(game.uiSkin.get("lightiron", Color.class));
			// The pane gives up 220 pixels of height to the portrait and starts a further 20
			// pixels below the bottom edge.
			storyPane.setHeight(UIHelpers.calcHeightProportion(game, 90.0f, 90.0f) - 220);
			storyPane.layout();
			storyPane.setY(-0.0f - storyPane.getHeight() - 20);
			// The pane's delayed slide from create is removed, and this version starts at once so
			// it moves with the portrait.
			storyPane.clearActions();
			Action scrollStory = Actions.sequence(Actions.moveTo(UIHelpers.calcWidthProportion(game, 15.0f, 13.0f), UIHelpers.calcHeightProportion(game, 5.0f, 5.0f), (time / 1000.0f)));
			storyPane.addAction(scrollStory);
			// The overlay height starts from the story text and grows by each visible option's
			// height plus its 5% padding.
			float textOverlaySize = storyTable.getCell(storyLabel).getPrefHeight();

			// add overlay
			stage.addActor(textOverlay);
			stage.addActor(storyPane);
			stage.addActor(skipButton);
			if (!game.input.equalsIgnoreCase("keyboard")) {
				stage.addActor(menuButton);
			}

			// check if combo from combo event
			if (story.contains("combo")) {
				// The id loses its last two characters, so option keys, conditions and
				// getNextScreen all use the shortened id. The field itself changes, which is also
				// what renderByLoreId sees.
				story = story.substring(0, story.length() - 2);
			}

			// create events option buttons
			if (!PropertiesReader.getMessage(game.gameMessages, "zone." + story + ".option1", game.violenceFilter).equalsIgnoreCase("")) {
				// Options are read only when option1 has text. Each option i is read until the
				// first empty message, so option messages must be numbered without gaps.
				int i = 1;
				// run through options and create buttons
				for (String text = PropertiesReader.getMessage(game.gameMessages, "zone." + story + ".option" + i, game.violenceFilter); !text.equalsIgnoreCase(""); text = PropertiesReader.getMessage(game.gameMessages, "zone." + story + ".option" + i, game.violenceFilter)) {
					// check option condition
					if (Story.isValidCondition(game, story, i)) {
						// Options that fail their condition are skipped, but i still counts them.
						// If option 2 fails, the labels read "1." and "3." and digit keys 1 and 3
						// select them.
						Label optionLabel = new Label((i) + ". " + text, game.uiSkin, "default");
						optionLabel.setFontScale(storyLabel.getFontScaleX());
						optionLabel.setColor(game.uiSkin.getColor("white"));
						optionLabel.setAlignment(Align.topLeft);
						optionLabel.setWrap(true);
						optionLabel.setWidth(UIHelpers.calcWidthProportion(game, 70.0f, 74.0f));
						optionLabel.addListener(new InputListener() {
							@Override
							public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
								event.getListenerActor().setColor(game.uiSkin.getColor("red"));
							}

							@Override
							public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
								event.getListenerActor().setColor(game.uiSkin.getColor("white"));
							}

							@Override
							public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
								return true;
							}

							@Override
							public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
								// store choice made as rewards
								StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
								// The choice is the label's first character, which is the whole
								// option number for options 1 to 9. It is written into the
								// semicolon-separated rewards list at index 1.
								currRewards = StringList.set(currRewards, 1, ((Label)event.getListenerActor()).getText().toString().substring(0, 1), ";");
								// The updated rewards list is written back before
								// Story.getNextScreen runs, so that call can read the choice from
								// saveGame.
								game.saveGame.put("rewards", currRewards.toString());
								// get combo and next event
								Story.getNextScreen(game, "event", ((Label)event.getListenerActor()).getText().toString().substring(0, 1));
								// Like every other handoff, this screen is disposed after Story
								// has chosen the next screen.
								dispose();
							}
						});
						stage.addActor(optionLabel);
						// The label is keyed by its original option number so keyDown can fire it
						// from the matching digit.
						availableOptions.put(i, optionLabel);
						optionLabel.layout();
						storyTable.row();
						storyTable.add(optionLabel).width(storyTable.getWidth());
						// Each option becomes a new table row as wide as the text, with the same
						// 5% top gap the size sum counts.
						storyTable.getCell(optionLabel).padTop(UIHelpers.calcHeightProportion(game, 5.0f, 5.0f));
						// For example, text 600 plus two options of 60 with a pad of 54 gives 600
						// + 114 + 114 = 828 before the 104% factor.
						textOverlaySize += storyTable.getCell(optionLabel).getPrefHeight() + UIHelpers.calcHeightProportion(game, 5.0f, 5.0f);
					}
					// i advances on every pass, whether or not the option was shown, so the next
					// message key is always read.
					i++;
				}
				// extend overlay and change scroll action
				textOverlay.clearActions();
				// The overlay is sized to the text plus options, capped at 104% of the shortened
				// pane height.
				textOverlay.setHeight(Math.min(textOverlaySize * 104.0f / 100.0f, storyPane.getHeight() * 104.0f / 100.0f));
				// The overlay starts 20 pixels lower than usual to match the pane's start.
				textOverlay.setY(-0.0f - textOverlay.getHeight() * 98.0f / 100.0f - 20);
				// The target is 220 pixels lower than in create so the overlay stays under the
				// portrait. There is no delay, matching the pane and portrait.
				Action scrolloverlay = Actions.sequence(Actions.moveTo(UIHelpers.calcWidthProportion(game, 14.0f, 12.0f), game.viewHeight - (textOverlay.getHeight() * 98.0f / 100.0f) - UIHelpers.calcHeightProportion(game, 5.0f, 5.0f) - 220, (time / 1000.0f)));
				textOverlay.addAction(scrolloverlay);

			} else {
				// create next button
				textOverlay.setHeight(Math.min(textOverlaySize * 104.0f / 100.0f, storyPane.getHeight() * 104.0f / 100.0f));
				textOverlay.setY(-0.0f - textOverlay.getHeight() * 98.0f / 100.0f - 20);
				textOverlay.clearActions();
				Action scrolloverlay = Actions.sequence(Actions.moveTo(UIHelpers.calcWidthProportion(game, 14.0f, 12.0f), game.viewHeight - (textOverlay.getHeight() * 98.0f / 100.0f) - UIHelpers.calcHeightProportion(game, 5.0f, 5.0f) - 220, (time / 1000.0f)));
				textOverlay.addAction(scrolloverlay);
				// This next button is the only way forward for an event without options.
				nextButton = new Button(game.uiSkin, "next");
				nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
				nextButton.setHeight(nextButton.getWidth());
				nextButton.setX(game.viewWidth - nextButton.getWidth() - 10);
				nextButton.setY(10);
				nextButton.addListener(new InputListener() {
					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						return true;
					}

					@Override
					public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
						// get combo and next event with empty option result
						Story.getNextScreen(game, "event", "");
						// An empty choice tells Story.getNextScreen that no option was picked.
						dispose();
					}
				});
				nextButton.setVisible(false);
				Action showDelayed = Actions.sequence(Actions.delay(5.0f), Actions.show());
				nextButton.addAction(showDelayed);
				stage.addActor(nextButton);

			}
			// add fade
			doFade("in", 10.0f);

		}
	}

	/**
	 * Each lighting branch draws the stage normally, renders its lights into the frame buffer,
	 * then multiplies the whole view by that buffer. The final branch only draws the stage.
	 */
	private void renderByLoreId(float delta) {
		// lore.1 reads lights 0 and 1 and frame buffer 0, all created by its branch in
		// addActorsByLoreId.
		if (story.equalsIgnoreCase("lore.1")) {
			// act stage
			stage.act(delta);

			// clear the background
			Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			// The screen is cleared to opaque black before the stage draws.
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			// standard blending
			stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			// The batch keeps the multiply blend from the previous frame's mask pass, so normal
			// alpha blending is restored just above before the stage draws.
			stage.draw();

			// fb animated lighting
			stage.getViewport().apply();
			// The stage's viewport is applied first; from begin onward, all drawing goes into the
			// buffer instead of the screen.
			listFrameBuffer.get(0).begin();

			// plain background
			Gdx.gl.glClearColor(0.8f, 0.8f, 0.8f, 1.0f);
			// The light grey base means unlit areas of the scene end up at 80% brightness after
			// the multiply pass; for example, a scene value of 0.5 becomes 0.4.
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			// additive blending
			stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

			// With additive blending, overlapping lights add up and are capped at 1. Where a light
			// adds 0.2 to the 0.8 base, the scene keeps its full value.
			stage.getBatch().begin();
			// animate and draw actors
			listAnimatedActor.get(0).act(delta);
			// The lights are acted here because they are not on the stage; without this call their
			// animation would never advance.
			listAnimatedActor.get(1).act(delta);
			// They draw with parent alpha 1, so the stage root's fade does not dim the light mask.
			listAnimatedActor.get(0).draw(stage.getBatch(), 1.0f);
			listAnimatedActor.get(1).draw(stage.getBatch(), 1.0f);
			stage.getBatch().end();

			// end frame buffer
			listFrameBuffer.get(0).end(stage.getViewport().getScreenX(), stage.getViewport().getScreenY(), stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());

			// create mask and blending
			stage.getBatch().setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);
			// DST_COLOR with ZERO multiplies each screen pixel by the buffer's colour, so the mask
			// can only darken the scene, never brighten it past its drawn colour.
			stage.getBatch().begin();
			// Passing v 0 to 1 from the bottom edge up undoes the vertical flip of the frame
			// buffer texture, so the lights line up with the scene.
			stage.getBatch().draw(listFrameBuffer.get(0).getColorBufferTexture(), 0, 0, game.viewWidth.floatValue(), game.viewHeight.floatValue(), 0, 0, 1, 1);
			stage.getBatch().end();

			// apply viewport
			stage.getViewport().apply();

		} else if (story.equalsIgnoreCase("lore.2") || story.equalsIgnoreCase("lore.3")) {
			// act stage
			stage.act(delta);

			// clear the background
			Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			// standard blending
			stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			// lore.2 and lore.3 run the same passes as lore.1 with only light 0.
			stage.draw();

			// fb animated lighting
			stage.getViewport().apply();
			// This is the same mask pass as lore.1, using frame buffer 0 from the lore.2 or lore.3
			// branch.
			listFrameBuffer.get(0).begin();

			// plain background
			Gdx.gl.glClearColor(0.8f, 0.8f, 0.8f, 1.0f);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			// additive blending
			stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

			stage.getBatch().begin();
			// animate and draw actors
			listAnimatedActor.get(0).act(delta);
			// Only index 0 exists for these ids, so only one light is acted and drawn.
			listAnimatedActor.get(0).draw(stage.getBatch(), 1.0f);
			stage.getBatch().end();

			// end frame buffer
			listFrameBuffer.get(0).end(stage.getViewport().getScreenX(), stage.getViewport().getScreenY(), stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());

			// create mask and blending
			stage.getBatch().setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);
			stage.getBatch().begin();
			stage.getBatch().draw(listFrameBuffer.get(0).getColorBufferTexture(), 0, 0, game.viewWidth.floatValue(), game.viewHeight.floatValue(), 0, 0, 1, 1);
			stage.getBatch().end();

			// apply viewport
			stage.getViewport().apply();

		} else if (story.equalsIgnoreCase("lore.4")) {
			// act stage
			stage.act(delta);

			// clear the background
			Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			// The torch's highest transparency is set just before the stage draws, as timeElapsed
			// / 10 clamped to 0..1; for example, 4 seconds gives 0.4, and from 10 seconds on the
			// torch is fully visible.
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			// standard blending
			stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

			// fade in particle effect over 10 seconds
			listParticleEffectActor.get(0).pe.getEmitters().get(0).getTransparency().setHigh(MathUtils.clamp((timeElapsed / 10.0f), 0, 1));

			// draw
			stage.draw();

			// fb animated lighting
			stage.getViewport().apply();
			// The torch is drawn by the stage, before this pass, so the light mask multiplies over
			// it as well.
			listFrameBuffer.get(0).begin();

			// plain background
			Gdx.gl.glClearColor(0.8f, 0.8f, 0.8f, 1.0f);
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			// additive blending
			stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

			stage.getBatch().begin();
			// animate and draw actors
			listAnimatedActor.get(0).act(delta);
			listAnimatedActor.get(0).draw(stage.getBatch(), 1.0f);
			stage.getBatch().end();

			// end frame buffer
			listFrameBuffer.get(0).end(stage.getViewport().getScreenX(), stage.getViewport().getScreenY(), stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());

			// create mask and blending
			stage.getBatch().setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);
			stage.getBatch().begin();
			// The same flipped full-view draw as lore.1 darkens everything outside the light near
			// the torch.
			stage.getBatch().draw(listFrameBuffer.get(0).getColorBufferTexture(), 0, 0, game.viewWidth.floatValue(), game.viewHeight.floatValue(), 0, 0, 1, 1);
			stage.getBatch().end();

			// apply viewport
			stage.getViewport().apply();

		} else {
			// act stage
			stage.act(delta);

			// clear the background
			Gdx.gl.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
			// Every other id, including start.1 and the event ids, just acts and draws the stage
			// over a black clear.
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

			// draw stage
			stage.draw();
		}
	}
}
