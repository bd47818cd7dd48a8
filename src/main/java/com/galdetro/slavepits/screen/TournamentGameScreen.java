/*
 * Builds the tournament character-select screen. It draws one layered, idle-animated figure for
 * each name from Tournament.getCharacterList, along with a scrolling description, stats,
 * reputation and profits labels, a portrait, menu buttons and a difficulty selector. create builds
 * every actor once and ends with loadCharacter, which fills the labels for the character at
 * indexCharacter and shows or hides the menu and continue buttons depending on whether that
 * character is unlocked. The previous and next arrows move indexCharacter, slide every figure
 * sideways, darken all but the current one and call loadCharacter again. The lists characters,
 * charactersFighters and charactersNames run in parallel and share one index. The field fighter
 * holds the Fighter of the current selection, which the equipment, talents, services and continue
 * handlers read when tapped.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Align;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.SelectBoxFontScaling;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.game.Tournament;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;

import java.util.ArrayList;
import java.util.Arrays;

public class TournamentGameScreen extends BaseScreen {

	/**
	 * Big board behind the figures. Every figure, the title and both arrow buttons are placed from
	 * its X, Y, width and height, so it must be sized before any of them.
	 */
	NinePatchActor charBackground;
	/**
	 * Entry i is the layered figure for charactersNames entry i and charactersFighters entry i.
	 * create adds them in list order, and the arrow handlers reposition and recolor every entry on
	 * each switch.
	 */
	public ArrayList<Stack> characters = new ArrayList<Stack>();
	/**
	 * Fighters built in create, whose assets were loaded there. dispose walks this list to unload
	 * those assets, so a fighter that is not added here is not unloaded by this screen.
	 */
	public ArrayList<Fighter> charactersFighters = new ArrayList<Fighter>();
	/**
	 * Names of the selectable characters. create replaces this initial list, and the next handler
	 * uses its size as the upper bound for indexCharacter.
	 */
	public ArrayList<String> charactersNames = new ArrayList<String>();
	
	/**
	 * Current position in all three parallel lists. It starts at 0 and only the arrow handlers
	 * change it, each guarded so it stays between 0 and the last index.
	 */
	private int indexCharacter = 0;
	
	private Button equipment;
	private Button talents;
	private Button services;
	private Button nextCharacter;
	private Button previousCharacter;
	/**
	 * loadCharacter hides this for locked characters, and keyDown fires it only while it is
	 * visible, so a locked character can never start a run.
	 */
	private Button continueButton;
	
	public ScrollPane charTextBackground;
	public Label selectedChar;
	public Label charText;
	public Label itemInfo;
	
	public Label statsLabel;
	public Label reputationLabel;
	public Label profitsLabel;
	/**
	 * Its params entry "name" carries the portrait id that the continue handler passes to
	 * Tournament.newGame.
	 */
	public BaseActor portraitImage;
	
	/**
	 * Shows localized labels only. The continue handler maps the selected label back to "normal",
	 * "hard" or "hardcore" by comparing texts.
	 */
	public SelectBoxFontScaling<String> difficulty;
	public Button infoButton;
	
	/**
	 * Fighter of the current selection. create first sets it to a clone of the first character,
	 * then loadCharacter replaces it with a fresh opponent on every switch.
	 */
	public Fighter fighter;
	/**
	 * overlay, tooltipBackground, tooltipLabel and cancelInfoButton act as one popup. The info
	 * button shows all four and the cancel button hides all four.
	 */
	public BaseActor overlay;
	public NinePatchActor tooltipBackground;
	public Label tooltipLabel;
	public Button cancelInfoButton;

	/**
	 * Builds all actors right away, so the screen is complete before it is first shown.
	 */
	public TournamentGameScreen (SlavePitsGame g) {
	    super(g);
	    // Create all screen components.
	    create();
	}
	
	@Override
	public void create () {
		// Load data.
		charactersNames = new ArrayList<String>(Arrays.asList(Tournament.getCharacterList (game).split (";")));
		
		charBackground = new NinePatchActor (game.uiSkin.get("bigboard", NinePatch.class));
		charBackground.setWidth(UIHelpers.calcWidthProportion(game, 98f, 98f));
		charBackground.setHeight(UIHelpers.calcHeightProportion(game, 48f, 48f));
		// Centers the board horizontally by taking the half-width point of the view and
		// subtracting half the board's width.
		charBackground.setX((UIHelpers.calcWidthProportion(game, 50f, 50f) - charBackground.getWidth() / 2f));
		// Puts the board's top edge at 97% of the view height by subtracting the board height from
		// that line.
		charBackground.setY((UIHelpers.calcHeightProportion(game, 97f, 97f) - charBackground.getHeight()));
		stage.addActor(charBackground);
		
		// Prepare text label (but don't set it's text).
		charText = new Label ("", game.uiSkin, "default");
		charText.setAlignment(Align.topLeft);
		charText.setColor(game.uiSkin.get("lightiron", Color.class));
		charText.setWrap(true);
		// Every label here scales its font by view height over base height. For example, a view
		// 1.5 times the base height gives scale 1.5.
		charText.setFontScale(game.viewHeight / game.heightBASE);
		charText.setWidth (UIHelpers.calcWidthProportion(game, 90f, 90f));
		stage.addActor(charText);
		
		// Stack a ScrollPane underneath.
		charTextBackground = new ScrollPane (charText, game.uiSkin, "chat");
		charTextBackground.setForceScroll(true, true);
		charTextBackground.setFlickScroll(false);
		charTextBackground.setOverscroll(false, true);
		charTextBackground.setWidth(UIHelpers.calcWidthProportion(game, 98f, 98f));
		charTextBackground.setHeight(UIHelpers.calcHeightProportion(game, 23f, 23f));
		charTextBackground.setX(UIHelpers.calcWidthProportion(game, 1f, 1f));
		// Sits directly under the board: its Y is the board's bottom edge minus the pane's own
		// height.
		charTextBackground.setY(charBackground.getY() - charTextBackground.getHeight());
		// Sets the minimum width of the vertical bar and its knob from the view height, so they
		// scale with the screen like the rest of the layout.
		charTextBackground.getStyle().vScroll.setMinWidth(UIHelpers.calcHeightProportion(game, 2.55f, 2.55f));
		charTextBackground.getStyle().vScrollKnob.setMinWidth(UIHelpers.calcHeightProportion(game, 2.55f, 2.55f));
		stage.addActor(charTextBackground);
		charTextBackground.layout();
		charTextBackground.setVisible(true);
		// Gives the pane scroll focus while the pointer is over it, so mouse-wheel scrolling
		// reaches it. Focus is cleared on exit, so the wheel no longer targets the pane after the
		// pointer leaves.
		charTextBackground.addListener(new InputListener(){
			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor){
				stage.setScrollFocus(null);
			}
			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor){
				stage.setScrollFocus(event.getListenerActor());
			}
		});
		charTextBackground.setForceScroll (false, true);
		charTextBackground.setFlickScroll (false);
		charTextBackground.setOverscroll (false, true);
		stage.addActor(charTextBackground);
		
		// Create a NinePatchActor used as background for character info and tips.
		NinePatchActor statsBackground = new NinePatchActor(game.uiSkin.get("scrollpanel", NinePatch.class));
		statsBackground.setWidth(UIHelpers.calcWidthProportion(game, 48f, 98f));
		statsBackground.setHeight(UIHelpers.calcHeightProportion(game, 25f, 25f));
		statsBackground.setX((UIHelpers.calcWidthProportion(game, 50f, 50f) - statsBackground.getWidth() / 2f));
		// Stacks the stats panel directly under the description pane, the same way the pane sits
		// under the board.
		statsBackground.setY((charTextBackground.getY() - statsBackground.getHeight()));
		stage.addActor(statsBackground);

		// Prepare title label.
		selectedChar = new Label("Char Name", game.uiSkin, "default");
		selectedChar.setColor(game.uiSkin.get("lightiron", Color.class));
		selectedChar.setAlignment(Align.center);
		selectedChar.setVisible(true);
		selectedChar.setFontScale(game.viewHeight / game.heightBASE);
		selectedChar.setWidth (charBackground.getWidth());
		selectedChar.setX(charBackground.getX());
		// Centers the title vertically on the line at 90% of the board height by subtracting half
		// of its preferred height.
		selectedChar.setY((charBackground.getY() + 90f * charBackground.getHeight() / 100f) - selectedChar.getPrefHeight() / 2f);
		stage.addActor(selectedChar);

		// Repeat for all characters.
		int iChar = 1;
		for (String currCharacter : charactersNames) {
			// Create the fighter for this character and load its assets.
			Fighter currFighter = Fighter.createOpponent(game, currCharacter, 1000, true);
			Fighter.loadFighterAssets(game, currFighter, true, true);

			// Stack all images together.
			Stack fighterCharacter = new Stack();
			// Square stack sized to 75% of the board height. For example, a 400-pixel board gives
			// a 300 by 300 figure, and every layer texture below is set to this size truncated to
			// int.
			fighterCharacter.sizeBy((charBackground.getHeight() * 75f / 100f), (charBackground.getHeight() * 75f / 100f));
	
			// Create a base actor for skin texture.
			BaseActor fighterSkin = new BaseActor ();
			fighterSkin.params.put("type", "skin");
			fighterCharacter.add (fighterSkin);
			
			// Create a base actor for body texture.
			BaseActor fighterBody = new BaseActor ();
			fighterBody.params.put("type", "body");
			fighterCharacter.add (fighterBody);
			
			// Create a base actor for left body armor texture.
			BaseActor fighterBodyArmorL = new BaseActor ();
			fighterBodyArmorL.params.put("type", "bodyArmorL");
			fighterCharacter.add (fighterBodyArmorL);
			
			// Create a base actor for top body armor texture.
			BaseActor fighterBodyArmorT = new BaseActor ();
			fighterBodyArmorT.params.put("type", "bodyArmorT");
			fighterCharacter.add (fighterBodyArmorT);
			
			// Create a base actor for head texture.
			BaseActor fighterHead = new BaseActor ();
			fighterHead.params.put("type", "head");
			fighterCharacter.add (fighterHead);
			
			// Create a list of base actors for all accessories and add them to the fighter's stack.
			ArrayList<BaseActor> fighterAccessories = new ArrayList<BaseActor>();		
			// Five accessory slots are created and start as the empty image. Slots beyond the
			// fighter's accessory count keep that image.
			for(int i = 0; i < 5; i++) {
				BaseActor accessory = new BaseActor ();
				accessory.params.put("type", "accessory");
				accessory.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
				fighterAccessories.add(accessory);
				fighterCharacter.add (accessory);
			}
			
			// Create a base actor for arms texture.
			BaseActor fighterArms = new BaseActor ();
			fighterArms.params.put("type", "arms");
			fighterCharacter.add (fighterArms);
			
			// Create a base actor for arms armor SL texture.
			BaseActor fighterArmsArmorSL = new BaseActor ();
			fighterArmsArmorSL.params.put("type", "armsArmorSL");
			fighterCharacter.add (fighterArmsArmorSL);
			
			// Create a base actor for arms armor SPL texture.
			BaseActor fighterArmsArmorSPL = new BaseActor ();
			fighterArmsArmorSPL.params.put("type", "armsArmorSPL");
			fighterCharacter.add (fighterArmsArmorSPL);
						
			// Create a base actor for arms armor SPR texture.
			BaseActor fighterArmsArmorSPR = new BaseActor ();
			fighterArmsArmorSPR.params.put("type", "armsArmorSPR");
			fighterCharacter.add (fighterArmsArmorSPR);
			
			// Create a base actor for arms armor BRL texture.
			BaseActor fighterArmsArmorBRL = new BaseActor ();
			fighterArmsArmorBRL.params.put("type", "armsArmorBRL");
			fighterCharacter.add (fighterArmsArmorBRL);
			
			// Create a base actor for arms armor BRR texture.
			BaseActor fighterArmsArmorBRR = new BaseActor ();
			fighterArmsArmorBRR.params.put("type", "armsArmorBRR");
			fighterCharacter.add (fighterArmsArmorBRR);

			// Create a base actor for skin extra if needed.
			BaseActor fighterSkinExtra = new BaseActor ();
			fighterSkinExtra.params.put("type", "skinExtra");
			fighterCharacter.add (fighterSkinExtra);
			
			// Create a base actor for body extra if needed.
			BaseActor fighterBodyExtra = new BaseActor ();
			fighterBodyExtra.params.put("type", "bodyExtra");
			fighterCharacter.add (fighterBodyExtra);
			
			// Create a base actor for top body armor extra texture.
			BaseActor fighterBodyArmorTExtra = new BaseActor ();
			fighterBodyArmorTExtra.params.put("type", "bodyArmorTExtra");
			fighterCharacter.add (fighterBodyArmorTExtra);
			
			// Create a base actor for weapon texture.
			BaseActor fighterWeapon = new BaseActor ();
			fighterWeapon.params.put("type", "weapon");
			fighterCharacter.add (fighterWeapon);
			
			// Create a base actor for off hand item texture.
			BaseActor fighterOffHand = new BaseActor ();
			fighterOffHand.params.put("type", "offHand");
			fighterCharacter.add (fighterOffHand);
			
	        // Transform must be on for the group's scale, which the idle motion animates, to apply
	        // to its children when drawn.
	        fighterCharacter.setTransform(true);

	        // Set the fighter's position on the fighter select position.
	        if (!game.portraitmode) {
	        	// Landscape spaces figures a quarter board width apart, starting at the board
	        	// center. For example, a board at X 10 with width 1000 puts the centers at 510,
	        	// 760 and 1010 for iChar 1, 2 and 3.
	        	fighterCharacter.setX ((charBackground.getX() + charBackground.getWidth() / 2f + charBackground.getWidth() / 4f * (iChar - 1)) - fighterCharacter.getWidth() / 2f);
			} else {
				// Portrait spaces figures half a board width apart. The same board puts the
				// centers at 510, 1010 and 1510, so only the first one is centered on the board.
				fighterCharacter.setX (charBackground.getX() + charBackground.getWidth() * iChar / 2f - fighterCharacter.getWidth() / 2f);
			}
	        fighterCharacter.setY ((charBackground.getY() + 4f * charBackground.getHeight() / 100f));
	        
	        // Add the stack to the stage.
			stage.addActor(fighterCharacter);
			
			// Prepare identification keys.
			String suffix = "idle";
			String direction = "right";
			
			// Determine what weapon set to use.
			String weaponType = game.stats.get("weapons").getJSONObject(currFighter.weapon.id).getString("type");
			
			// Treat 2h3 weapons as 2h1.
			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h1";
			}
			
	        // Update the skin texture of the player actor.
	        fighterSkin.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + currFighter.skinType + currFighter.bodySubType + "skin.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
	        fighterSkin.setColor(Color.valueOf(currFighter.skinColor));
	        
	        // Update the body texture of the player actor.
	        fighterBody.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + currFighter.bodyType + currFighter.bodySubType + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
	        fighterBody.setColor(Color.valueOf(currFighter.bodyColor));

	        // Update the head texture of the player actor.
	        if (currFighter.head != null && !currFighter.special.contains("nohel")) {
		        fighterHead.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + currFighter.headType + currFighter.portrait + game.stats.get("tiers").getJSONObject(currFighter.head.tier).getString("imageSuffix") + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
			} else {
		        fighterHead.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + currFighter.headType + currFighter.portrait + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
			}
	        
	        // Update the fighter's accessories.
	        for(int i = 0; i < fighterAccessories.size(); i++) {
		        // All five slots are reset to empty before the fighter's own list is applied, so
		        // no slot keeps an earlier image.
		        fighterAccessories.get(i).setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());	        	
	        }

	        // Retrieve accessories.
	        StringBuilder chosenAccessories = StringList.create (currFighter.accessoryTypes, ":");
	        for(int i = 0; i < (StringList.size(chosenAccessories, ":")); i++) {
			        fighterAccessories.get(i).setTexture(game.manager.get(game.getOverridenAsset("data/figures/bodycomp" + currFighter.bodyType + "" + currFighter.bodySubType + StringList.get(chosenAccessories, i, ":") + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
			        fighterAccessories.get(i).setColor(Color.valueOf(currFighter.accessoryColor));
	        }
	        
	        // Update the arms texture of the player actor.
	        fighterArms.setTexture(game.manager.get(game.getOverridenAsset("data/figures/arms" + weaponType + suffix + currFighter.armsType + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());    
	        fighterArms.setColor(Color.valueOf(currFighter.skinColor));
	        
	        // Update the arms armor layer texture of the player actor.
	        if (currFighter.arms != null && !currFighter.special.contains("noarmsarmor")) {

		        if (!currFighter.special.contains("noaasl")) {
			        // Each armor piece path joins the piece name, the weapon pose, armsType and
			        // the arms item's tier imageSuffix.
			        fighterArmsArmorSL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmssl" + weaponType + suffix + currFighter.armsType + game.stats.get("tiers").getJSONObject(currFighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        
		        } else {
			        fighterArmsArmorSL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        
		        }
		        
		        if (!currFighter.special.contains("noaabra") && !currFighter.special.contains("noaabrl")) {
			        fighterArmsArmorBRL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsbrl" + weaponType + suffix + currFighter.armsType + game.stats.get("tiers").getJSONObject(currFighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
		        } else {
			        fighterArmsArmorBRL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
		        }
		        
		        if (!currFighter.special.contains("noaabra") && !currFighter.special.contains("noaabrr")) {
			        fighterArmsArmorBRR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsbrr" + weaponType + suffix + currFighter.armsType + game.stats.get("tiers").getJSONObject(currFighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
		        } else {
			        fighterArmsArmorBRR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        
		        }
		        
		        if (!currFighter.special.contains("noaaspa") && !currFighter.special.contains("noaaspl")) {
			        fighterArmsArmorSPL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsspl" + weaponType + suffix + currFighter.armsType + game.stats.get("tiers").getJSONObject(currFighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
		        } else {
			        fighterArmsArmorSPL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        
		        }
		        
		        if (!currFighter.special.contains("noaaspa") && !currFighter.special.contains("noaaspr")) {
			        fighterArmsArmorSPR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsspr" + weaponType + suffix + currFighter.armsType + game.stats.get("tiers").getJSONObject(currFighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
		        } else {
			        fighterArmsArmorSPR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
		        }
	        } else {
		        // Without arm armor, all five pieces are reset to the empty image.
		        fighterArmsArmorSL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        		        
		        fighterArmsArmorBRL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        		        
		        fighterArmsArmorBRR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        
		        fighterArmsArmorSPL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        		        
		        fighterArmsArmorSPR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        		        
	        }
	        
	        // Update the body armor textures.
	        if (currFighter.body != null) {
		        if (!currFighter.special.contains("nocut")) {
			        fighterBodyArmorT.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + currFighter.bodyType + currFighter.bodySubType + game.stats.get("tiers").getJSONObject(currFighter.body.tier).getString("imageSuffix") + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        
		        } else {
			        fighterBodyArmorT.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        
		        }
		        
		        if (!currFighter.special.contains("nocul")) {
			        fighterBodyArmorL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyl" + currFighter.bodyType + currFighter.bodySubType + game.stats.get("tiers").getJSONObject(currFighter.body.tier).getString("imageSuffix") + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
		        } else {
			        fighterBodyArmorL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        
		        }
	        } else {
		        fighterBodyArmorT.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());		        		        
		        fighterBodyArmorL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());		        		        
	        }
	        
	        // Skin extra check.
	        boolean hasSkinExtra = StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(currFighter.bodyType).getString ("skinExtra"), ":"), "body" + currFighter.bodyType + currFighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0;
	        if (hasSkinExtra) {
		        fighterSkinExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + currFighter.bodyType + currFighter.bodySubType + "skin" + weaponType + suffix + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
		        fighterSkinExtra.setColor(Color.valueOf(currFighter.skinColor));
		        // When the skin extra applies, the top armor extra shows the pose-specific top
		        // armor, unless there is no body item or "nocut" is set.
		        if (currFighter.body != null && !currFighter.special.contains("nocut")) {
			        fighterBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + currFighter.bodyType + weaponType + suffix + game.stats.get("tiers").getJSONObject(currFighter.body.tier).getString("imageSuffix") + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        
		        } else {
			        fighterBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        
		        }
	        } else {
		        fighterSkinExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
		        fighterBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
	        }

	        // Body extra check.
	        if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(currFighter.bodyType).getString ("bodyExtra"), ":"), "body" + currFighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
		        fighterBodyExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + currFighter.bodyType + weaponType + suffix + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
		        fighterBodyExtra.setColor(Color.valueOf(currFighter.bodyColor));
		        if (currFighter.body != null && !currFighter.special.contains("nocut")) {
			        // Sets the same top armor extra image as the skin extra branch, so either
			        // match alone turns that layer on.
			        fighterBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + currFighter.bodyType + weaponType + suffix + game.stats.get("tiers").getJSONObject(currFighter.body.tier).getString("imageSuffix") + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        
		        } else {
			        fighterBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());			        
		        }
	        } else {
		        fighterBodyExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
		        // This block runs after the skin extra check, so it clears fighterBodyArmorTExtra
		        // only when no skin extra matched and set that layer.
		        if (!hasSkinExtra) {
			        fighterBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
		        }
	        }
	        
	        // Update the off hand item texture.
	        if (currFighter.offHand != null) {
	        	// The off hand path joins the item id, its tier imageSuffix, "oh", the idle suffix
	        	// and armsType. No off hand means the empty image.
	        	fighterOffHand.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + currFighter.offHand.id + game.stats.get("tiers").getJSONObject(currFighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + currFighter.armsType + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
	        } else {
	        	fighterOffHand.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
	        }
	        
	        // Update the weapon texture.
	        fighterWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + currFighter.weapon.id + game.stats.get("tiers").getJSONObject(currFighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + currFighter.armsType + ".png"), Texture.class), ((Float)fighterCharacter.getWidth()).intValue(), ((Float)fighterCharacter.getHeight()).intValue());
	        
			// Clear current actions.
			fighterCharacter.clearActions();
			
			// Scale the player to the default size.
			fighterCharacter.setScale(Float.parseFloat(currFighter.size), Float.parseFloat(currFighter.size));

			// Start idle motion.
			RepeatAction idleMotion = new RepeatAction();
			// Each cycle stretches Y by 0.005 over 1.5 seconds and returns over another 1.5
			// seconds. For example, size 1.0 goes to 1.005 and back every 3 seconds while X stays
			// at 1.0.
			idleMotion.setAction(Actions.sequence(Actions.scaleTo(Float.parseFloat(currFighter.size), Float.parseFloat(currFighter.size) + 0.005f, 1.5f), Actions.scaleTo(Float.parseFloat(currFighter.size), Float.parseFloat(currFighter.size), 1.5f)));
			// A count of -1 is RepeatAction.FOREVER, so the loop never ends while the stack keeps
			// its actions.
			idleMotion.setCount(-1);
			fighterCharacter.addAction(idleMotion);			
			
			// Darken all fighters except the first one.
			if (iChar > 1) {
				// Tinting every layer black turns later figures into silhouettes. loadCharacter
				// later restores colors only for the selected figure, and only if it is unlocked.
				for (Actor currActorPart : fighterCharacter.getChildren()) {
					currActorPart.setColor(0f, 0f, 0f, 1f);
				}
				// Only the next fighter stays visible in landscape mode.
				if (game.portraitmode || iChar > 2) {
					fighterCharacter.setVisible(false);
				}
			} else {			
				// Keep current character.
				fighter = Fighter.clone(currFighter, false);
			}
			
			// Save fighters.
			charactersFighters.add(currFighter);
			// Stored at the same index as its name, so characters.get(indexCharacter) is this
			// figure.
			characters.add(fighterCharacter);
			
			iChar++;
		}
		
		// Uses the "next" button style turned 180 degrees. It starts hidden because index 0 has no
		// predecessor.
		previousCharacter = new Button(game.uiSkin, "next");
		previousCharacter.addListener(new InputListener(){
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// The free version can't switch characters.
				if (PropertiesReader.verifyKey(game.mail, game.key, game.checksum).equalsIgnoreCase("free")) {
					return;
				}
				// Steps back one slot and refreshes the labels through loadCharacter. Every figure
				// is then shifted right by the same spacing used to place it, which keeps the
				// selected one where the first figure started; for example, a 1000-wide landscape
				// board moves each figure 250 to the right.
				if (indexCharacter > 0) {
					indexCharacter--;
					
					// Process character data.
					loadCharacter();
					
					// Going back always leaves a following character, so next is shown. Previous
					// hides once index 0 is reached.
					nextCharacter.setVisible(true);
					if (indexCharacter == 0) {
						previousCharacter.setVisible(false);
					}
					if (game.portraitmode) {
						// loadCharacter runs before this loop and the loop skips the current
						// index, so the colors loadCharacter set on the selected figure are kept
						// while all others turn black.
						for (int i = 0; i < characters.size(); i++)
						{
							characters.get(i).setX (characters.get(i).getX() + charBackground.getWidth() / 2f);

							// Hide previous character and show current character.
							if (i != indexCharacter) {
								for (Actor currActorPart : characters.get(i).getChildren()) {
									currActorPart.setColor(0f, 0f, 0f, 1f);
								}
								characters.get(i).setVisible(false);
							} else {
								characters.get(i).setVisible(true);
							}
						}
					} else {
						for (int i = 0; i < characters.size(); i++)
						{
							characters.get(i).setX (characters.get(i).getX() + charBackground.getWidth() * 25f / 100f);

							// Darken other characters, keeping only the neighbours of the current one visible.
							if (i != indexCharacter) {
								for (Actor currActorPart : characters.get(i).getChildren()) {
									currActorPart.setColor(0f, 0f, 0f, 1f);
								}
								// Neighbors stay visible as black silhouettes. For example, at
								// index 2 only figures 1, 2 and 3 are shown.
								characters.get(i).setVisible(((i == indexCharacter - 1) || i == indexCharacter + 1));
							} else {
								characters.get(i).setVisible(true);
							}
						}
					}
				}
			}
		});
		// Transform lets the 180-degree rotation turn the "next" style around when drawn.
		previousCharacter.setTransform(true);
		previousCharacter.rotateBy(180);
		previousCharacter.setOrigin(previousCharacter.getWidth() / 2f, previousCharacter.getHeight() / 2f);
		previousCharacter.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		previousCharacter.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		// Anchors the button 2% of the board width in from the left edge and 3% of the board
		// height up from the bottom.
		previousCharacter.setX((charBackground.getX() + 2f * charBackground.getWidth() / 100f));
		previousCharacter.setY((charBackground.getY() + 3f * charBackground.getHeight() / 100f));
		previousCharacter.setVisible(false);
		stage.addActor(previousCharacter);
		
		// Starts visible. With a single character, the bound check in the handler makes a tap do
		// nothing.
		nextCharacter = new Button(game.uiSkin, "next");
		nextCharacter.addListener(new InputListener(){
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// The free version can't switch characters.
				if (PropertiesReader.verifyKey(game.mail, game.key, game.checksum).equalsIgnoreCase("free")) {
					return;
				}
				// Steps forward while the index is below the last slot, mirroring previous.
				// Figures shift left by half a board width in portrait or a quarter in landscape.
				if (indexCharacter < charactersNames.size() - 1) {
					indexCharacter++;
					
					// Process character data.
					loadCharacter();
					
					previousCharacter.setVisible(true);
					// Reaching the last name hides next, while previous is always shown after a
					// forward step.
					if (indexCharacter == charactersNames.size() - 1) {
						nextCharacter.setVisible(false);
					}
					if (game.portraitmode) {
						for (int i = 0; i < characters.size(); i++)
						{
							characters.get(i).setX (characters.get(i).getX() - charBackground.getWidth() / 2f);

							// Hide previous character and show current character.
							if (i != indexCharacter) {
								for (Actor currActorPart : characters.get(i).getChildren()) {
									currActorPart.setColor(0f, 0f, 0f, 1f);
								}
								characters.get(i).setVisible(false);
							} else {
								characters.get(i).setVisible(true);
							}
						}
					} else {
						for (int i = 0; i < characters.size(); i++)
						{
							characters.get(i).setX (characters.get(i).getX() - charBackground.getWidth() * 25f / 100f);

							// Darken other characters, keeping only the neighbours of the current one visible.
							if (i != indexCharacter) {
								for (Actor currActorPart : characters.get(i).getChildren()) {
									currActorPart.setColor(0f, 0f, 0f, 1f);
								}
								characters.get(i).setVisible(((i == indexCharacter - 1) || i == indexCharacter + 1));
							} else {
								characters.get(i).setVisible(true);
							}
						}
					}
				}
			}
		});
		nextCharacter.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		nextCharacter.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		// Places the right edge of the button at 98% of the board width, mirroring previous at 2%.
		nextCharacter.setX((charBackground.getX() + 98f * charBackground.getWidth() / 100f - nextCharacter.getWidth()));
		nextCharacter.setY((charBackground.getY() + 3f * charBackground.getHeight() / 100f));
		stage.addActor(nextCharacter);
		
		// The initial stats come from the tournament characters entry named by fighter.name, which
		// is still the first character's clone here. loadCharacter rewrites them at the end of
		// create.
		JSONObject currObjCharacter = game.stats.get("tournament").getJSONObject("characters").getJSONObject(fighter.name);
		
		StringBuilder statsText = new StringBuilder("");
		// [#RRGGBB] tags are libGDX color markup and take effect only when markup is enabled on
		// the skin's font. The stored values are divided by 100 with integer division, so maxLife
		// 12050 shows as 120%.
		statsText.append("[#BFBFBF]");
		statsText.append(PropertiesReader.getMessage (game.gameMessages, "common.stats", game.violenceFilter));
		statsText.append(": ");
		statsText.append("[#FF0000]");
		statsText.append(currObjCharacter.getInt("maxLife") / 100);
		statsText.append("%");
		statsText.append("[#BFBFBF]/");
		statsText.append("[#FFFF00]");
		statsText.append(currObjCharacter.getInt("maxStamina") / 100);
		statsText.append("%");
		statsText.append("[#BFBFBF]/");
		statsText.append("[#00FF00]");
		statsText.append(currObjCharacter.getInt("maxBalance") / 100);
		statsText.append("%");

		// Prepare the stats label.
		statsLabel = new Label (statsText, game.uiSkin, "default");
		statsLabel.setColor(game.uiSkin.get("silver", Color.class));
		statsLabel.setAlignment(Align.center);
		statsLabel.setFontScale(game.viewHeight / game.heightBASE);
		// X is 25% of the panel width. Y centers the label on the line at 82% of the panel height.
		statsLabel.setX(statsBackground.getX() + statsBackground.getWidth() * 25f / 100f);
		statsLabel.setY((statsBackground.getY() + 82f * statsBackground.getHeight() / 100f) - statsLabel.getPrefHeight() / 2f);
		stage.addActor(statsLabel);
		
		// Prepare the reputation label.
		reputationLabel = new Label (currObjCharacter.getString("reputation"), game.uiSkin, "default");
		reputationLabel.setAlignment(Align.center);
		reputationLabel.setColor(Color.RED);
		reputationLabel.setFontScale(game.viewHeight / game.heightBASE);
		reputationLabel.setWidth(UIHelpers.calcHeightProportion(game, 10f, 10f));
		reputationLabel.setX(statsBackground.getX() + statsBackground.getWidth() * 25f / 100f);
		reputationLabel.setY((statsBackground.getY() + 68f * statsBackground.getHeight() / 100f) - reputationLabel.getPrefHeight() / 2f);
		stage.addActor(reputationLabel);

		// Prepare the profits label.
		profitsLabel = new Label (currObjCharacter.getString("profits"), game.uiSkin, "default");
		profitsLabel.setAlignment(Align.center);
		profitsLabel.setColor(game.uiSkin.get("iron", Color.class));
		profitsLabel.setFontScale(game.viewHeight / game.heightBASE);
		profitsLabel.setWidth(UIHelpers.calcHeightProportion(game, 10f, 10f));
		profitsLabel.setX(statsBackground.getX() + statsBackground.getWidth() * 42f / 100f);
		profitsLabel.setY((statsBackground.getY() + 68f * statsBackground.getHeight() / 100f) - profitsLabel.getPrefHeight() / 2f);
		stage.addActor(profitsLabel);
		
		TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"), TextureAtlas.class);
		
		// Stack two texture layers to get our portrait image ready, base portrait and frame.
		Stack portrait = new Stack ();
		
		// Create a base actor for portrait image.
		portraitImage = new BaseActor ();
		portraitImage.setTexture(portraitsAtlas.findRegion(fighter.portrait), UIHelpers.calcHeightProportion(game, 6f, 6f), UIHelpers.calcHeightProportion(game, 6f, 6f));
		portraitImage.setWidth(UIHelpers.calcHeightProportion(game, 6f, 6f));
		portraitImage.setHeight(UIHelpers.calcHeightProportion(game, 6f, 6f));
		// Stores the portrait id on the image. The continue handler reads it back from params, and
		// loadCharacter updates it for unlocked characters.
		portraitImage.params.put("name", fighter.portrait);
		portrait.add(portraitImage);
		
		// Create a base actor for portrait frame.
		BaseActor portraitFrame = new BaseActor ();
		portraitFrame.setTexture(portraitsAtlas.findRegion("portraitframe"), UIHelpers.calcHeightProportion(game, 6f, 6f), UIHelpers.calcHeightProportion(game, 6f, 6f));
		portraitFrame.setWidth(UIHelpers.calcHeightProportion(game, 6f, 6f));
		portraitFrame.setHeight(UIHelpers.calcHeightProportion(game, 6f, 6f));
		portrait.add(portraitFrame);
		
		portrait.setWidth(UIHelpers.calcHeightProportion(game, 6f, 6f));
		portrait.setHeight(UIHelpers.calcHeightProportion(game, 6f, 6f));
		portrait.setX(statsBackground.getX() + statsBackground.getWidth() * 11f / 100f);
		portrait.setY(statsBackground.getY() + statsBackground.getHeight() * 63f / 100f);
		stage.addActor(portrait);
	
		portrait.addListener(new InputListener(){
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
					
			// Each tap creates a new PortraitsMenuScreen and switches to it.
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Load portraits menu.
				game.portraitsMenuScreen = new PortraitsMenuScreen(game, game.tournamentGameScreen, "");
				game.setScreen(game.portraitsMenuScreen);
			}
		});
		// Catch portrait menu if not unlocked.
		if (!PropertiesReader.verifyKey(game.mail, game.key, game.checksum).equalsIgnoreCase("extra")) {
			portraitImage.setVisible(false);
			portraitFrame.setVisible(false);
			portrait.setVisible(false);
		}
		
		// Create equipment menu button.
		equipment = new Button(game.uiSkin, "equipmentmenu");
		equipment.addListener(new InputListener(){
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
							
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {				
				// Call the equipment screen.
				game.equipmentMenuScreen = new EquipmentMenuScreen(game, game.tournamentGameScreen, fighter, "host", game.stats.get("tournament").getJSONObject("characters").getJSONObject(fighter.name).getInt("reputation"));
				game.setScreen(game.equipmentMenuScreen);
			}
		});
		// Square button, 10% of the view height. Talents and services copy its size and Y, so the
		// three sit in one row at 8%, 25% and 42% of the panel width.
		equipment.setWidth(UIHelpers.calcHeightProportion(game, 10f, 10f));
		equipment.setHeight(equipment.getWidth());
		equipment.setX(statsBackground.getX() + statsBackground.getWidth() * 8f / 100f);
		equipment.setY(statsBackground.getY() + statsBackground.getHeight() * 20f / 100f);
		stage.addActor(equipment);
		
		// Create talent menu button.
		talents = new Button(game.uiSkin, "talentmenu");
		talents.addListener(new InputListener(){
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
							
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				// Call the talents screen.
				game.talentsMenuScreen = new TalentsMenuScreen (game, game.tournamentGameScreen, fighter, "host", game.stats.get("tournament").getJSONObject("characters").getJSONObject(fighter.name).getInt("reputation"), 0, false);
				game.setScreen(game.talentsMenuScreen);
			}
		});
		talents.setWidth(equipment.getWidth());
		talents.setHeight(equipment.getWidth());
		talents.setX(statsBackground.getX() + statsBackground.getWidth() * 25f / 100f);
		talents.setY(equipment.getY());
		stage.addActor(talents);
		
		// Create services menu button.
		services = new Button(game.uiSkin, "servicesmenu");
		services.addListener(new InputListener(){
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
					
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				// Call the services screen.
				game.servicesMenuScreen = new ServicesMenuScreen (game, game.tournamentGameScreen, fighter, "host", game.stats.get("tournament").getJSONObject("characters").getJSONObject(fighter.name).getInt("reputation"), "", game.stats.get("tournament").getJSONObject("characters").getJSONObject(fighter.name).getInt("profits"), "");
				game.setScreen(game.servicesMenuScreen);
			}
		});
		services.setWidth(equipment.getWidth());
		services.setHeight(equipment.getWidth());
		services.setX(statsBackground.getX() + statsBackground.getWidth() * 42f / 100f);
		services.setY(equipment.getY());
		stage.addActor(services);

		// Create difficulty label for this settings menu.
		Label difficultyLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "game.settings.difficulty"), game.uiSkin, "default");
		difficultyLabel.setColor(game.uiSkin.get("silver", Color.class));
		difficultyLabel.setFontScale(game.viewHeight / game.heightBASE);
		difficultyLabel.setAlignment(Align.center);
		// Centers the label on the line at 77% of the panel width. Its height line is 75% of the
		// panel in portrait and 65% in landscape.
		difficultyLabel.setX((statsBackground.getX() + statsBackground.getWidth() * 77f / 100f) - difficultyLabel.getPrefWidth() / 2f);
		difficultyLabel.setY((statsBackground.getY() + statsBackground.getHeight() * (game.portraitmode ? 75 : 65) / 100f) - difficultyLabel.getPrefHeight() / 2f);
		stage.addActor(difficultyLabel);
		
		// Create difficulty selector for this settings menu.
		difficulty = UIHelpers.createSelectBox(game, UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		final String [] availableDifficulties = new String [] {
			PropertiesReader.getMessage(game.gameMessages, "game.settings.difficulty.normal"),
			PropertiesReader.getMessage(game.gameMessages, "game.settings.difficulty.hard"),
			PropertiesReader.getMessage(game.gameMessages, "game.settings.difficulty.hardcore")
		};
		difficulty.setItems(availableDifficulties);
		// Normal is preselected. The continue handler matches by text, not by position in this
		// array.
		difficulty.setSelected(availableDifficulties[0]);
		difficulty.setWidth(difficulty.getPrefWidth());
		// Centered on the same 77% line as its label, placed at 50% of the panel height in
		// portrait or 35% in landscape.
		difficulty.setX((statsBackground.getX() + statsBackground.getWidth() * 77f / 100f) - difficulty.getPrefWidth() / 2f);
		difficulty.setY((statsBackground.getY() + statsBackground.getHeight() * (game.portraitmode ? 50 : 35) / 100f));
		stage.addActor(difficulty);
		
		// Create info button for this settings menu.
		infoButton = new Button(game.uiSkin, "info");
		infoButton.addListener(new InputListener(){
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
					
			// Shows all four popup actors together. The cancel button is the only control here
			// that hides them again.
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				// Display the overlay.
				overlay.setVisible (true);
				
				// Display the background.
				tooltipBackground.setVisible (true);
				
				// Display the text window.
				tooltipLabel.setVisible (true);

				// Display cancel button.
				cancelInfoButton.setVisible (true);
			}
		});
		infoButton.setWidth (UIHelpers.calcHeightProportion(game, 5f, 5f));
		infoButton.setHeight (UIHelpers.calcHeightProportion(game, 5f, 5f));
		// Top-right corner inside the panel: the right edge is at 95% of the panel width and the
		// top at 92% of its height.
		infoButton.setX(statsBackground.getX() + statsBackground.getWidth() * 95f / 100f - infoButton.getWidth());
		infoButton.setY(statsBackground.getY() + statsBackground.getHeight() * 92f / 100f - infoButton.getHeight());
		stage.addActor(infoButton);
		
		// Create continue button.
		continueButton = new Button(game.uiSkin, "next");
		continueButton.addListener(new InputListener(){
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
						
			// Starts a run with the selected fighter's name, the portrait id kept in portraitImage
			// params and the mapped difficulty. keyDown also reaches this handler through a
			// synthetic touchUp.
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
								
				// Prepare difficulty as normal if we don't find anything better.
				String finalDifficulty = "normal";
				
				// Map the selected label to a difficulty.
				if (difficulty.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "game.settings.difficulty.hard"))) {
					finalDifficulty = "hard";
				} else if (difficulty.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "game.settings.difficulty.hardcore"))) {
					finalDifficulty = "hardcore";
				}
				
				// Start a tournament run.
				Tournament.newGame(game, fighter.name, ((String) portraitImage.params.get("name")), finalDifficulty);
			}
		});
		continueButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		continueButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		// Bottom-right corner of the view, with its right edge on the proportional line and its
		// bottom near the view's lower edge.
		continueButton.setX(UIHelpers.calcWidthProportion(game, 99f, 94f) - continueButton.getWidth());
		continueButton.setY(UIHelpers.calcHeightProportion(game, 1f, 3f));
		stage.addActor(continueButton);
		
		// Overlay behind the tooltip.
		overlay = new BaseActor ();
		// Stretched to the full view size and tinted black.
		overlay.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class), game.viewWidth, game.viewHeight);
		overlay.setColor(0, 0, 0, 1f);
		overlay.setPosition(0, 0);
		overlay.setVisible(false);
		stage.addActor(overlay);

		// Background for tooltips.
		tooltipBackground = new NinePatchActor (game.uiSkin.get("bigboard", NinePatch.class));
		tooltipBackground.setWidth (UIHelpers.calcHeightProportion(game, 75f, 75f));
		tooltipBackground.setHeight (UIHelpers.calcHeightProportion(game, 50f, 50f));
		// The popup is 75% by 50% of the view height, centered horizontally, with its bottom at
		// 25% of the view height.
		tooltipBackground.setPosition ((UIHelpers.calcWidthProportion(game, 50f, 50f) - tooltipBackground.getWidth() / 2f), UIHelpers.calcHeightProportion(game, 25f, 25f));
		tooltipBackground.setVisible(false);
		stage.addActor(tooltipBackground);
		
		// Prepare a label for tooltips.
		tooltipLabel = new Label("", game.uiSkin, "default");
		tooltipLabel.setColor(game.uiSkin.get("silver", Color.class));
		tooltipLabel.setWrap(true);
		tooltipLabel.setFontScale(game.viewHeight / game.heightBASE);
		tooltipLabel.setAlignment(Align.top);
		tooltipLabel.setWidth(tooltipBackground.getWidth() * 94f / 100f);
		tooltipLabel.setText(PropertiesReader.getMessage(game.gameMessages, "game.settings.tooltip"));
		// UIHelpers.fixLabelFontSize gets the base font scale and 75% of the popup height for the
		// wrapped tooltip text.
		UIHelpers.fixLabelFontSize(tooltipLabel, game.viewHeight / game.heightBASE, 0, tooltipBackground.getHeight() * 75f / 100f);		
		tooltipLabel.setX(tooltipBackground.getX() + tooltipBackground.getWidth() * 3f / 100f);
		tooltipLabel.setY(tooltipBackground.getY() + tooltipBackground.getHeight() * 95f / 100f);
		tooltipLabel.setVisible(false);
		stage.addActor(tooltipLabel);
				
		// Generic back button (overlay efect).
		cancelInfoButton = new Button(game.uiSkin, "cancel");
		cancelInfoButton.addListener(new InputListener(){
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
							
			// Hides all four popup actors together, undoing exactly what the info handler showed.
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Hide the overlay.
				overlay.setVisible (false);
					
				// Hide the background.
				tooltipBackground.setVisible (false);
					
				// Hide the text window.
				tooltipLabel.setVisible (false);
					
				// Hide cancel button.
				cancelInfoButton.setVisible (false);				
			}
		});
		cancelInfoButton.setVisible(false);
		cancelInfoButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		cancelInfoButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		// Centers the cancel button horizontally on the popup, with its bottom at 10% of the popup
		// height.
		cancelInfoButton.setX(tooltipBackground.getX() + tooltipBackground.getWidth() * 50f / 100f - cancelInfoButton.getWidth() / 2f);
		cancelInfoButton.setY(tooltipBackground.getY() +  tooltipBackground.getHeight() * 10f / 100f);
		stage.addActor(cancelInfoButton);

		// Create a lexicon access method.
		final Label lexiconLabel = new Label (game.input.equalsIgnoreCase("keyboard") ? PropertiesReader.getMessage (game.gameMessages, "lexicon.key") : PropertiesReader.getMessage (game.gameMessages, "lexicon.touch"), game.uiSkin, "default");
		lexiconLabel.setColor(game.uiSkin.get("silver", Color.class));
		lexiconLabel.setFontScale(game.viewHeight / game.heightBASE);
		// Right-aligned to 99% of the view width and flush with the top of the view, using the
		// label's preferred size.
		lexiconLabel.setPosition(UIHelpers.calcWidthProportion(game, 99f, 99f) - lexiconLabel.getPrefWidth(), game.viewHeight - lexiconLabel.getPrefHeight());
		lexiconLabel.layout();
		lexiconLabel.addListener(new InputListener(){
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
							
			// Each tap creates a new LexiconScreen and switches to it, as F1 does in keyDown.
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				// Call the lexicon screen.
				game.lexiconScreen = new LexiconScreen (game, game.tournamentGameScreen);
				game.setScreen(game.lexiconScreen);
			}
		});
		stage.addActor(lexiconLabel);
		
		// Create menu button.
		if (!game.input.equalsIgnoreCase ("keyboard")) {
			Button menuButton = new Button(game.uiSkin, "menu");
			menuButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
			menuButton.setHeight(menuButton.getWidth());
			menuButton.setX(10f);
			menuButton.setY(game.viewHeight - menuButton.getWidth() - 10f);
			menuButton.addListener(new InputListener(){
				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					return true;
				}
			
				@Override
				public void touchUp (InputEvent event, float x, float y, int pointer, int button) {

					game.gameMenuScreen = new GameMenuScreen (game, game.tournamentGameScreen);
					game.setScreen(game.gameMenuScreen);
				}
			});
			menuButton.setVisible(true);
			stage.addActor(menuButton);
		}
		
		// Process character data for the first loaded character.
		loadCharacter();
	}
  
	/**
	 * Calls game.manager.update every frame so queued asset loading keeps progressing. Actions,
	 * including the idle loops, advance before the screen is cleared to black and the stage is
	 * drawn.
	 */
	@Override
	public void render (float delta) {
	    // Process assets.
	    game.manager.update();

	    // Process stage actions.
	    stage.act(delta);
	    
	    // Clear the screen.
	    Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
	    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	    
	    // Draw the stage
	    stage.draw();
	}

	/**
	 * Unloads assets only for the fighters created in create. Fighters made later by loadCharacter
	 * are not loaded there and are not in charactersFighters.
	 */
	@Override
	public void dispose () {
		
		// Unload fighters assets.
	    for (Fighter currFighter : charactersFighters) {
	    	Fighter.unloadFighterAssets(game, currFighter, true, true);
	    }
	}
	  
	/**
	 * Returns true only when the next key fires continue. The menu and lexicon keys switch screens
	 * but still return false.
	 */
	@Override
	public boolean keyDown (int keycode) {
			  
		// Escape, Back and Menu open the game menu. F1 opens the lexicon instead.
		if(keycode==Input.Keys.ESCAPE||keycode==Input.Keys.BACK||keycode==Input.Keys.MENU){
			// Call the game menu screen.
			game.gameMenuScreen = new GameMenuScreen (game, this);
			game.setScreen(game.gameMenuScreen);
		}
		else if (keycode == Input.Keys.F1) {
			// Call the lexicon screen.
			game.lexiconScreen = new LexiconScreen (game, game.tournamentGameScreen);
			game.setScreen(game.lexiconScreen);
		} else if (keycode == Input.Keys.valueOf(game.nextkey)) {
			// Continue is hidden for locked characters, so the next key does nothing while one is
			// selected.
			if (continueButton != null && continueButton.isVisible()) {
				// A bare touchUp event is enough: InputListener dispatches by event type, and the
				// continue handler ignores the coordinates.
				InputEvent event = new InputEvent();
				event.setType(InputEvent.Type.touchUp);
				continueButton.fire(event);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Refreshes the labels, portrait, stats and buttons for the name at indexCharacter. create
	 * calls it last because it writes to labels and buttons built earlier in create, and the arrow
	 * handlers call it after changing the index.
	 */
	public void loadCharacter() {
		
		// indexCharacter must already be within charactersNames. The arrow handlers check that
		// before calling.
		String currCharacter = charactersNames.get(indexCharacter);
		
		// Set the fighter info.
		fighter = Fighter.createOpponent(game, currCharacter, 1000, true);
		
		JSONObject currObjCharacter = game.stats.get("tournament").getJSONObject("characters").getJSONObject(fighter.name);
		
		// Load rewards if any.
		game.saveGame.put("rewards", currObjCharacter.getString("rewards"));
			
		// The "soldier" character is always unlocked. Any other name needs an achievement keyed
		// "tournament." plus the name before its figure gets its colors back.
		if (currCharacter.equalsIgnoreCase("soldier") || game.achievements.get("tournament." + currCharacter) != null) {
			// Restores tints by layer type. Body and bodyExtra take bodyColor; skin, arms and
			// skinExtra take skinColor; accessory takes accessoryColor. Every other layer goes
			// back to white, which undoes the black silhouette.
			for (Actor currActorPart : characters.get(indexCharacter).getChildren()) {					
				if (currActorPart instanceof BaseActor){
					if (((String) ((BaseActor) currActorPart).params.get("type")).equalsIgnoreCase("body")) {
						currActorPart.setColor (Color.valueOf(fighter.bodyColor));
					} else if (((String) ((BaseActor) currActorPart).params.get("type")).equalsIgnoreCase("skin")) {
						currActorPart.setColor (Color.valueOf(fighter.skinColor));
					} else if (((String) ((BaseActor) currActorPart).params.get("type")).equalsIgnoreCase("arms")) {
						currActorPart.setColor (Color.valueOf(fighter.skinColor));
					} else if (((String) ((BaseActor) currActorPart).params.get("type")).equalsIgnoreCase("bodyExtra")) {
						currActorPart.setColor (Color.valueOf(fighter.bodyColor));
					} else if (((String) ((BaseActor) currActorPart).params.get("type")).equalsIgnoreCase("skinExtra")) {
						currActorPart.setColor (Color.valueOf(fighter.skinColor));
					} else if (((String) ((BaseActor) currActorPart).params.get("type")).equalsIgnoreCase("accessory")) {
						currActorPart.setColor (Color.valueOf(fighter.accessoryColor));
					} else {
						currActorPart.setColor (1f, 1f, 1f, 1f);
					}
				}
			}
		}
		
		// Update the character name.
		selectedChar.setText(PropertiesReader.getMessage (game.gameMessages, "zone." + "tournament" + ".character." + currCharacter + ".name", game.violenceFilter));
				
		// Locked characters still show their name, but get the locked text, question marks for
		// reputation, profits and stats, the p00 portrait, and no menu or continue buttons. The
		// early return skips all updates for unlocked characters.
		if (!currCharacter.equalsIgnoreCase("soldier") && game.achievements.get("tournament." + currCharacter) == null) {

			// Update character info.			
			charText.setText(PropertiesReader.getMessage (game.gameMessages, "common.locked", game.violenceFilter));
			reputationLabel.setText("?");
			profitsLabel.setText("?");
			
			// Set portrait.
			TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"), TextureAtlas.class);
			// Only the texture changes here. The image's "name" param keeps the last portrait id
			// stored.
			portraitImage.setTexture(portraitsAtlas.findRegion("p00"), portraitImage.getWidth(), portraitImage.getHeight());
	
			// Set stats.
			StringBuilder statsText = new StringBuilder("");
			statsText.append("[#BFBFBF]");
			statsText.append(PropertiesReader.getMessage (game.gameMessages, "common.stats", game.violenceFilter));
			statsText.append(": ");
			statsText.append("[#FF0000]");
			statsText.append("?");
			statsText.append("%");
			statsText.append("[#BFBFBF]/");
			statsText.append("[#FFFF00]");
			statsText.append("?");
			statsText.append("%");
			statsText.append("[#BFBFBF]/");
			statsText.append("[#00FF00]");
			statsText.append("?");
			statsText.append("%");
			statsLabel.setText(statsText);
					
			// Hide global menu.
			equipment.setVisible(false);
			talents.setVisible(false);
			services.setVisible(false);
			continueButton.setVisible(false);

			return;
		}
		
		// Unlocked characters get their description text and the raw reputation and profits
		// strings from their tournament entry.
		charText.setText(PropertiesReader.getMessage (game.gameMessages, "zone." + "tournament" + ".character." + currCharacter + ".info", game.violenceFilter));
		reputationLabel.setText(currObjCharacter.getString("reputation"));
		profitsLabel.setText(currObjCharacter.getString("profits"));
		
		// Set portrait.
		TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"), TextureAtlas.class);
		portraitImage.setTexture(portraitsAtlas.findRegion(fighter.portrait), portraitImage.getWidth(), portraitImage.getHeight());
		// Storing the id keeps the portrait passed by the continue handler in step with the one
		// shown.
		portraitImage.params.put("name", fighter.portrait);
		
		// Set stats.
		StringBuilder statsText = new StringBuilder("");
		statsText.append("[#BFBFBF]");
		statsText.append(PropertiesReader.getMessage (game.gameMessages, "common.stats", game.violenceFilter));
		statsText.append(": ");
		statsText.append("[#FF0000]");
		// Uses the same integer division as create, so maxStamina 9000 shows as 90%.
		statsText.append(currObjCharacter.getInt("maxLife") / 100);
		statsText.append("%");
		statsText.append("[#BFBFBF]/");
		statsText.append("[#FFFF00]");
		statsText.append(currObjCharacter.getInt("maxStamina") / 100);
		statsText.append("%");
		statsText.append("[#BFBFBF]/");
		statsText.append("[#00FF00]");
		statsText.append(currObjCharacter.getInt("maxBalance") / 100);
		statsText.append("%");
		statsLabel.setText(statsText);
		
		// Display global menu.
		equipment.setVisible(true);
		talents.setVisible(true);
		services.setVisible(true);
		continueButton.setVisible(true);
	}
}
