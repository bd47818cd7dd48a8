/*
 * Builds a journal screen that summarises the saved rewards list for the current game mode and
 * returns to the screen that opened it. The constructor runs create once. create lays out a board
 * and parses the semicolon-separated rewards from the save. In story mode it also turns two summed
 * faction scores into bars either side of a centre line while collecting text lines; tournament
 * mode only collects text lines. The lines go into a wrapped label inside a vertical scroll pane,
 * and the exit button restores the previous screen and disposes this one.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;

public class JournalScreen extends BaseScreen{
	
	/**
	 * Screen handed back to game.setScreen when the exit button is released; the same instance is
	 * reused rather than rebuilt.
	 */
	private BaseScreen previousScreen;
	private NinePatchActor background;
	private Label description;
	private ScrollPane descriptionPane;

	/**
	 * All actors are built here through create, so game.uiSkin, game.saveGame and the UI atlas
	 * must already be loaded when this screen is constructed.
	 */
	public JournalScreen(SlavePitsGame game,BaseScreen previousScreen) {
		super(game);
		this.previousScreen = previousScreen;
		
		create();
		
	}

	@Override
	public void create() {

		// Every later position and size is taken from the board's X, Y, width and height, so the
		// board must be sized and placed first.
		background = new NinePatchActor(game.uiSkin.get("bigboard",NinePatch.class));
		background.setWidth(UIHelpers.calcWidthProportion(game, 80f, 98f));
		background.setHeight(UIHelpers.calcHeightProportion(game, 80f, 89f));
		background.setX(UIHelpers.calcWidthProportion(game, 10f, 1f));
		background.setY(UIHelpers.calcHeightProportion(game, 15f, 10f));
		stage.addActor(background);
		
		// Only the "white" region is used below, stretched and tinted into bars and separators.
		TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
		
		// Collects "- " prefixed lines for both modes; for any other gameMode it stays empty and
		// the pane shows an empty label.
		StringBuilder descriptionText = new StringBuilder();
		
		
		if (game.gameMode.equalsIgnoreCase("story")) {
		
			Label lWorshippers = new Label(PropertiesReader.getMessage(game.gameMessages, "journal.stat.worshippers"), game.uiSkin, "default");
		// Worked example with viewHeight 1080 and heightBASE 720: in landscape the divisor is 720,
		// giving scale 1.5; in portrait it is 720*3/2 = 1080, giving 1.0.
		lWorshippers.setFontScale(game.viewHeight / (((game.heightBASE * (game.portraitmode?3:2) )/2)));
		lWorshippers.setColor(game.uiSkin.get("lightiron",Color.class));
		lWorshippers.setAlignment(Align.right);
		lWorshippers.setVisible(true);
		// The right-aligned label ends at 35% of the board width minus a gap, and the row is
		// centred on 95% of the board height using the preferred height.
		lWorshippers.setX(background.getX()+(background.getWidth()*35/100)-lWorshippers.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f));
		lWorshippers.setY(background.getY()+(background.getHeight()*95/100)-lWorshippers.getPrefHeight()/2);
		stage.addActor(lWorshippers);
		
		Label lCrafters = new Label(PropertiesReader.getMessage(game.gameMessages, "journal.stat.crafters"), game.uiSkin, "default");
		lCrafters.setFontScale(game.viewHeight / (((game.heightBASE * (game.portraitmode?3:2) )/2)));
		lCrafters.setColor(game.uiSkin.get("lightiron",Color.class));
		lCrafters.setAlignment(Align.left);
		lCrafters.setVisible(true);
		// The right-hand label starts past 65% of the board width, leaving the middle 30% for the
		// bars drawn from the centre.
		lCrafters.setX(background.getX()+(background.getWidth()*65/100)+UIHelpers.calcHeightProportion(game, 2f, 2f));
		lCrafters.setY(background.getY()+(background.getHeight()*95/100)-lCrafters.getPrefHeight()/2);
		stage.addActor(lCrafters);
		
		// The loop starts at index 2, so the first two entries of the list are never read as
		// rewards.
		StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
		
		int facwor = 0;
		int facjus = 0;
		// Summed scores are clamped to plus or minus this value, which is also the full-scale
		// value for bar length.
		int facthreshold = 45;
		
		float reppen = 0f;
		
		// facwor and facjus entries must be "prefix:integer" and reppen entries "prefix:number",
		// otherwise the parse throws and create stops.
		for (int i = 2 ; i < StringList.size(currRewards,";") ; i++) {
			String currReward =  StringList.get(currRewards,i,";");
			if (currReward.startsWith("facwor")) { facwor = facwor + Integer.parseInt(currReward.split(":")[1]); }
			else if (currReward.startsWith("facjus")) { facjus = facjus + Integer.parseInt(currReward.split(":")[1]); }
			else if (currReward.startsWith("reppen")) { reppen = reppen + Float.parseFloat(currReward.split(":")[1]); }
			else if (currReward.startsWith("upgrad")) {  descriptionText.append("- ").append(PropertiesReader.getMessage(game.gameMessages, "journal.reward.upgrad")).append("\n"); }
			else {
			// Unmatched entries use the whole entry, including any colon part, as the message key,
			// and are listed only when that key yields non-empty text.
			if (!PropertiesReader.getMessage(game.gameMessages, "journal.reward." + currReward).equalsIgnoreCase("") ) {
			descriptionText.append("- ").append(PropertiesReader.getMessage(game.gameMessages, "journal.reward." + currReward)).append("\n");
			}
			}
			}
		
		// For example, sums of 60 and -50 become 45 and -45.
		if (facwor > facthreshold){ facwor = facthreshold; }
		if (facwor < (facthreshold*-1) ){ facwor = (facthreshold*-1); }
		
		if (facjus > facthreshold){ facjus = facthreshold; }
		if (facjus < (facthreshold*-1) ){ facjus = (facthreshold*-1); }
		
		// Only one line is added however large the positive total is; zero or negative totals add
		// nothing.
		if (reppen > 0) { 
		descriptionText.append("- ").append(PropertiesReader.getMessage(game.gameMessages, "journal.reward.reppen")).append("\n");
			}
		
		BaseActor worbar1 = new BaseActor();
		// Length is 15% of board width times abs(facwor) / 45. With board width 1000 and facwor
		// 30: 150 * 30 / 45 = 100; the clamp caps it at 150.
		worbar1.setTexture(uiAtlas.findRegion("white"), MathUtils.clamp((((background.getWidth()*15/100)*Math.abs(facwor))/facthreshold),0f,((background.getWidth()*15/100))) , 10f);
		worbar1.setColor(new Color(1f, 0.5f, 0f, 1f));
		// A positive score ends at the centre and grows left toward the left label (X = centre -
		// width); a negative one starts at the centre and grows right. A score of 0 gives a
		// zero-width bar.
		worbar1.setX((background.getX() + (background.getWidth()/2)) + (facwor<0?0:worbar1.getWidth()*-1));
		worbar1.setY(background.getY()+(background.getHeight()*95/100)-5);
		stage.addActor(worbar1);
	
		BaseActor worbar2 = new BaseActor();
		// Same formula, but capped at a third of the full length. In the example above it is 50
		// while the orange bar is 100. It is added later, so it draws on top as the inner part.
		worbar2.setTexture(uiAtlas.findRegion("white"), MathUtils.clamp((((background.getWidth()*15/100)*Math.abs(facwor))/facthreshold),0f,(background.getWidth()*15/100)/3) , 10f);
		worbar2.setColor(new Color(1f, 1f, 0f, 1f));
		worbar2.setX((background.getX() + (background.getWidth()/2)) + (facwor<0?0:worbar2.getWidth()*-1));
		worbar2.setY(background.getY()+(background.getHeight()*95/100)-5);
		stage.addActor(worbar2);
		
		BaseActor sepbar1 = new BaseActor();
		// 3 px black mark at the board centre showing the zero point; its height matches the label
		// row.
		sepbar1.setTexture(uiAtlas.findRegion("white"), 3f , lWorshippers.getPrefHeight());
		sepbar1.setColor(new Color(0f, 0f, 0f, 1f));
		sepbar1.setX(background.getX() + (background.getWidth()/2));
		sepbar1.setY(background.getY()+(background.getHeight()*95/100)-lWorshippers.getPrefHeight()/2);
		stage.addActor(sepbar1);
		
		// Second row at 90% of board height, laid out exactly like the first row but driven by
		// facjus.
		Label lJustice = new Label(PropertiesReader.getMessage(game.gameMessages, "journal.stat.justice"), game.uiSkin, "default");
		lJustice.setFontScale(game.viewHeight / (((game.heightBASE * (game.portraitmode?3:2) )/2)));
		lJustice.setColor(game.uiSkin.get("lightiron",Color.class));
		lJustice.setAlignment(Align.right);
		lJustice.setVisible(true);
		lJustice.setX(background.getX()+(background.getWidth()*35/100)-lJustice.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f));
		lJustice.setY(background.getY()+(background.getHeight()*90/100)-lJustice.getPrefHeight()/2);
		stage.addActor(lJustice);
		
		Label lVengeance = new Label(PropertiesReader.getMessage(game.gameMessages, "journal.stat.vengeance"), game.uiSkin, "default");
		lVengeance.setFontScale(game.viewHeight / (((game.heightBASE * (game.portraitmode?3:2) )/2)));
		lVengeance.setColor(game.uiSkin.get("lightiron",Color.class));
		lVengeance.setAlignment(Align.left);
		lVengeance.setVisible(true);
		lVengeance.setX(background.getX()+(background.getWidth()*65/100)+UIHelpers.calcHeightProportion(game, 2f, 2f));
		lVengeance.setY(background.getY()+(background.getHeight()*90/100)-lVengeance.getPrefHeight()/2);
		stage.addActor(lVengeance);
		
		BaseActor worbar3 = new BaseActor();
		worbar3.setTexture(uiAtlas.findRegion("white"), MathUtils.clamp((((background.getWidth()*15/100)*Math.abs(facjus))/facthreshold),0f,(background.getWidth()*15/100)) , 10f);
		worbar3.setColor(new Color(1f, 0.5f, 0f, 1f));
		worbar3.setX((background.getX() + (background.getWidth()/2)) + (facjus<0?0:worbar3.getWidth()*-1));
		worbar3.setY(background.getY()+(background.getHeight()*90/100)-5);
		stage.addActor(worbar3);
	
		BaseActor worbar4 = new BaseActor();
		worbar4.setTexture(uiAtlas.findRegion("white"), MathUtils.clamp((((background.getWidth()*15/100)*Math.abs(facjus))/facthreshold),0f,((background.getWidth()*15/100)/3)) , 10f);
		worbar4.setColor(new Color(1f, 1f, 0f, 1f));
		worbar4.setX((background.getX() + (background.getWidth()/2)) + (facjus<0?0:worbar4.getWidth()*-1));
		worbar4.setY(background.getY()+(background.getHeight()*90/100)-5);
		stage.addActor(worbar4);
		
		BaseActor sepbar2 = new BaseActor();
		sepbar2.setTexture(uiAtlas.findRegion("white"), 3f , lJustice.getPrefHeight());
		sepbar2.setColor(new Color(0f, 0f, 0f, 1f));
		sepbar2.setX(background.getX() + (background.getWidth()/2));
		sepbar2.setY(background.getY()+(background.getHeight()*90/100)-lJustice.getPrefHeight()/2);
		stage.addActor(sepbar2);
		
		}
		
		else if (game.gameMode.equalsIgnoreCase("tournament")) {
			
			// Reparsed here because the story-mode list is local to that branch; index 2 is again
			// the first entry read.
			StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
			
			for (int i = 2 ; i < StringList.size(currRewards,";") ; i++) {
				String currReward = StringList.get(currRewards,i,";");
				// A positive amount is listed with the maintenance text; a negative one with the
				// pay text and the sign dropped, so "maintenance:-20" shows the pay text with 20;
				// zero adds nothing.
				if (currReward.startsWith("maintenance")) {
					int maintenanceAmount = Integer.parseInt(currReward.split(":")[1]);
					if (maintenanceAmount>0) {
						descriptionText.append("- ").append(PropertiesReader.getMessage(game.gameMessages, "journal.reward.maintenance") + ": " + maintenanceAmount).append("\n");
					}
					else if (maintenanceAmount<0) {
						descriptionText.append("- ").append(PropertiesReader.getMessage(game.gameMessages, "journal.reward.pay") + ": " + maintenanceAmount*-1).append("\n");
					}
				}
				else {
					// Other entries use only the part before the colon as the key. They need an
					// integer after the colon, and are listed only when it is positive and the
					// message is non-empty.
					if (Integer.parseInt(currReward.split(":")[1]) > 0) {
					if (!PropertiesReader.getMessage(game.gameMessages, "journal.reward." + currReward.split(":")[0]).equalsIgnoreCase("") ) {
					descriptionText.append("- ").append(PropertiesReader.getMessage(game.gameMessages, "journal.reward." + currReward.split(":")[0])).append("\n");
					}
					}
				}
			}
			
		}	
		
		description = new Label(descriptionText , game.uiSkin, "default");
		description.setAlignment(Align.top | Align.left);
		description.setColor(game.uiSkin.get("silver",Color.class));
		description.setWrap(true);
		description.setFontScale(game.viewHeight / game.heightBASE);
		// Subtracting 68 leaves a 34 px margin on each side, matched by the pane's X offset of 34
		// below.
		description.setWidth(background.getWidth()-68);	
		// Called before the pane reads the label's preferred height, so that height reflects what
		// this call sets.
		UIHelpers.fixLabelFontSize(description, game.viewHeight / game.heightBASE, 0f, background.getHeight() * 85 / 100);
		stage.addActor(description);
		
		descriptionPane = new ScrollPane(description);
		// Scroll focus is taken on enter and dropped on exit, so wheel scrolling applies only
		// while the pointer is over the pane.
		descriptionPane.addListener(new InputListener() {
            @Override
            public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
                stage.setScrollFocus(null);
            }
            @Override
            public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
                stage.setScrollFocus(event.getListenerActor());
            }
        });
		descriptionPane.setForceScroll(false, true);
		descriptionPane.setFlickScroll(false);
		descriptionPane.setOverscroll(false, true);
		descriptionPane.setWidth(description.getWidth());
		descriptionPane.setX(background.getX()+34);
		// The pane is exactly as tall as the text, and layout runs before Y is computed so
		// getHeight is current.
		descriptionPane.setHeight(description.getPrefHeight());
		descriptionPane.layout();
		// The top edge sits at 87% of board height (97% in tournament mode, which has no stat
		// rows) less the 34 px margin; subtracting the height makes longer text extend downward.
		descriptionPane.setY(background.getY()+(background.getHeight()*(87+(game.gameMode.equalsIgnoreCase("tournament")?10:0))/100)-34-descriptionPane.getHeight());
		descriptionPane.setScrollY(0);
		stage.addActor(descriptionPane);
		
		TextButton exitButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "common.exit"), game.uiSkin, "base");
		exitButton.addListener(new InputListener() {	 
		@Override
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
			// Returning true claims the touch; without it touchUp would never be delivered.
			return true;
		}
		 
		@Override
		public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
			// The switch happens before dispose, so the previous screen is already active when
			// this one is torn down.
			game.setScreen(previousScreen);
			dispose();
		}
		});
		
		// With viewHeight 1080 and heightBASE 720, the scale is 1080 / 540 = 2, and each side gets
		// 1080 / 72 = 15 of padding.
		exitButton.getLabel().setFontScale(game.viewHeight / ((game.heightBASE*3/4)));
		exitButton.getLabelCell().padLeft(game.viewHeight / (game.heightBASE/10)).padRight(game.viewHeight / (game.heightBASE/10));
		// Width is at least the preferred width, so the padded label fits, and at most viewHeight.
		exitButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game, 8f, 8f).floatValue(),exitButton.getPrefWidth(),game.viewHeight.floatValue()));
		exitButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		exitButton.setX((UIHelpers.calcWidthProportion(game, 50f, 50f))-(exitButton.getWidth()/2));
		exitButton.setY(UIHelpers.calcHeightProportion(game, 5f, 1f));
		stage.addActor(exitButton);
	}

	@Override
	public void render(float delta) {
		// Actions run before the clear and draw, so the frame shows the stage state after this
		// tick.
		stage.act(delta);
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.draw();
	}

}
