/*
 * Shows a background and progress bar while the game's shared assets load, then hands over to the
 * main menu. create loads the UI atlas and skin first, blocking, because the bar is drawn from
 * them. It then builds the bar and cursor, queues the remaining assets through loadAssets, and
 * reads the JSON settings into game.stats. Each render frame advances the asset manager and widens
 * the fill by its progress. When everything is loaded it stores the skin, switches to a new main
 * menu and disposes the loading background.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Cursor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import org.json.JSONException;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.util.Logger;

import java.util.HashMap;

public class LoadingScreen extends BaseScreen {

	/**
	 * Fixed-width frame; the fill's width is derived from its width each frame.
	 */
	public BaseActor baseLoadingBar;
	public BaseActor loadingBar;

	public LoadingScreen(SlavePitsGame game) {
		super(game);
		
		create();

	}

	/**
	 * Assets are only queued here and load later through manager.update in render; the JSON
	 * settings, by contrast, are read immediately.
	 */
	public void loadAssets (boolean retro) {
		
		game.loadGenericAsset("data/backgrounds/overlay.png", Texture.class);
		game.loadGenericAsset("data/backgrounds/overlay.png", Texture.class);
		game.loadGenericAsset("data/backgrounds/white.png", Texture.class);
		
		game.loadGenericAsset("data/figures/empty.png", Texture.class);
		game.loadGenericAsset("data/figures/bodybuff.png", Texture.class);
		game.loadGenericAsset("data/figures/bodyfloor.png", Texture.class);
		game.loadGenericAsset("data/figures/bodykneel.png", Texture.class);
		
		game.loadGenericAsset("data/figures/net1hright1.png", Texture.class);
		game.loadGenericAsset("data/figures/netpc1hright1.png", Texture.class);
		game.loadGenericAsset("data/figures/powder1hright1.png", Texture.class);
		game.loadGenericAsset("data/figures/powderpc1hright1.png", Texture.class);
		game.loadGenericAsset("data/figures/shard1hright1.png", Texture.class);
		game.loadGenericAsset("data/figures/shardpc1hright1.png", Texture.class);

		game.loadGenericAsset("data/figures/pcarmsbuff.png", Texture.class);

		game.loadGenericAsset("data/figures/woundb1.png", Texture.class);
		game.loadGenericAsset("data/figures/woundb2.png", Texture.class);
		game.loadGenericAsset("data/figures/woundb3.png", Texture.class);
		game.loadGenericAsset("data/figures/woundb4.png", Texture.class);
		game.loadGenericAsset("data/figures/woundb5.png", Texture.class);
		game.loadGenericAsset("data/figures/woundb6.png", Texture.class);

		game.loadGenericAsset("data/figures/woundc1.png", Texture.class);
		game.loadGenericAsset("data/figures/woundc2.png", Texture.class);
		game.loadGenericAsset("data/figures/woundc3.png", Texture.class);
		game.loadGenericAsset("data/figures/woundc4.png", Texture.class);
		game.loadGenericAsset("data/figures/woundc5.png", Texture.class);
		game.loadGenericAsset("data/figures/woundc6.png", Texture.class);
		
		// Every file found in the internal "sound" directory is queued as a Sound, with its path
		// passed through getOverridenAsset.
		FileHandle directoryListing = Gdx.files.internal("sound");
		for (FileHandle currFileName : directoryListing.list()) {
			game.loadGenericAsset(game.getOverridenAsset("sound/" + currFileName.name()), Sound.class);		
		}
		
		game.loadGenericAsset("data/elements/combatbuttons.atlas", TextureAtlas.class);
		game.loadGenericAsset("data/elements/combateffects.atlas", TextureAtlas.class);
		game.loadGenericAsset("data/equipment/equipment.atlas", TextureAtlas.class);
		game.loadGenericAsset("data/equipment/services.atlas", TextureAtlas.class);
		game.loadGenericAsset("data/elements/misceffects.atlas", TextureAtlas.class);
		game.loadGenericAsset("data/portraits/portraits.atlas", TextureAtlas.class);
		game.loadGenericAsset("data/talents/talents.atlas", TextureAtlas.class);
		
		// game.stats is replaced by an empty map before the settings are read. Any exception is
		// printed and swallowed, so files after the failing one are not read and loading still
		// carries on.
		try {
			game.stats = new HashMap<>();
			game.loadGenericSettings("weapons","data/weapons.json");
			game.loadGenericSettings("armors","data/armors.json");
			game.loadGenericSettings("talents","data/talents.json");
			game.loadGenericSettings("effects","data/effects.json");
			game.loadGenericSettings("tiers","data/tiers.json");
			game.loadGenericSettings("timings","data/timings.json");
			game.loadGenericSettings("opponents","data/opponents.json");
			game.loadGenericSettings("phases","data/phases.json");
			game.loadGenericSettings("parts","data/parts.json");
			game.loadGenericSettings("story","data/story.json");
			game.loadGenericSettings("tournament","data/tournament.json");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void create() {
		
		game.manager.load(game.getOverridenFilename("ui/uisl.atlas"),TextureAtlas.class);
		game.manager.load(game.getOverridenFilename("ui/uisl.json"),Skin.class, new SkinLoader.SkinParameter(game.getOverridenAsset("ui/uisl.atlas")));
		// Blocks until the atlas and skin are loaded, so the atlas regions are available for the
		// bar built just below.
		game.manager.finishLoading();
		
		BaseActor background = new BaseActor();
		UIHelpers.portraitModeFixBackground(game, background,game.getOverridenFilename("data/backgrounds/loadscreen.jpg"),game.viewWidth,game.viewHeight,0f,0f);
		stage.addActor(background);			
		
		TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
		
		baseLoadingBar = new BaseActor();
		baseLoadingBar.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcWidthProportion(game, 25f, 35f), UIHelpers.calcHeightProportion(game,2f,2f));
		baseLoadingBar.setX((UIHelpers.calcWidthProportion(game, 50f, 50f))-(baseLoadingBar.getWidth()/2));
		baseLoadingBar.setY((UIHelpers.calcHeightProportion(game, 40f, 40f)));
		stage.addActor(baseLoadingBar);
		
		loadingBar = new BaseActor();
		// The fill starts as a square 65% of the frame height, inset 7 px from the left and 18%
		// from the bottom, which centres it vertically (18 + 65 + 17).
		loadingBar.setTexture(uiAtlas.findRegion("load"),baseLoadingBar.getHeight()*0.65f,baseLoadingBar.getHeight()*0.65f);
		loadingBar.setX(baseLoadingBar.getX()+7f);
		loadingBar.setY(baseLoadingBar.getY()+(baseLoadingBar.getHeight()*0.18f));
		stage.addActor(loadingBar);
		
		// The pixmap is disposed once the cursor is created from it; the hotspot is its top-left
		// pixel.
		Pixmap cursorImage = new Pixmap(Gdx.files.internal(game.getOverridenFilename("ui/cursor.png")));
		Cursor cursor = Gdx.graphics.newCursor(cursorImage, 0, 0);
		cursorImage.dispose();
		Gdx.graphics.setCursor(cursor);
		
		// Queued after the blocking load, so those assets make up the progress shown by the bar.
		loadAssets(false);
		
	}


	@Override
	public void render(float delta) {
		
		stage.act(delta);
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.draw();
		
		// update returns true only when the queue is empty; until then only the fill width
		// changes.
		if (game.manager.update()) {
			Logger.write(Logger.INFO, "Loaded base resources, memory used: " + Gdx.app.getJavaHeap());
			// The skin is stored here, before the main menu is created, so that screen and later
			// ones can use game.uiSkin.
			game.uiSkin = game.manager.get(game.getOverridenAsset("ui/uisl.json"), Skin.class);
			
			game.mainMenuScreen = new MainMenuScreen(game);
			game.setScreen( game.mainMenuScreen);
			
			dispose();

		} else {
			// Fill width is (frame width - 14) times progress, truncated; 14 is the 7 px inset on
			// both sides. For example, a 400 px frame at progress 0.5 gives 193.
			loadingBar.setWidth(Float.valueOf((baseLoadingBar.getWidth()-14f)*game.manager.getProgress()).intValue());
			
		}
		
	}
	
	@Override
	public void dispose() {
		
		// Releases the background set up by portraitModeFixBackground in create.
		UIHelpers.portraitModeFixBackgroundDispose(game,game.getOverridenAsset("data/backgrounds/loadscreen.jpg"));
		
	}

}
