/*
 * Shows a tournament story screen: it plays a looping music track, draws a background, and
 * presents message text in a scrolling pane over a translucent panel, then adds whatever the story
 * key calls for. Keys containing "chapter" or "boss" get a delayed next button. Keys containing
 * ".end" also build the campaign fighter from layered images and slide the text in. Keys
 * containing "event" list numbered choices read from the message file, plus a hidden reward panel.
 * The background file name picks the per-frame drawing path in renderByLoreId. Buttons, option
 * labels and keyDown hand control to Tournament.getNextScreen or the main menu and then call
 * dispose, which frees buffers, shaders, the background and, for end scenes, the fighter assets.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.AnimatedActor;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.ParticleEffectActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.game.Tournament;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;

import java.util.ArrayList;
import java.util.HashMap;

public class TournamentEventScreen extends BaseScreen {
	
	// screen properties	
	public String musicTrack = "";
	/**
	 * Asset path of the background; its file-name suffix is matched both in create and in
	 * renderByLoreId to choose the lighting setup and the drawing path, so the two places must
	 * list the same names.
	 */
	public String backgroundImage = "";
	/**
	 * Message key part: the story text is read from "zone."+story and option texts from
	 * "zone."+story+".optionN". Substrings of it also pick the branch in addActorsByLoreId and
	 * decide the fighter unload in dispose.
	 */
	public String story = "";
	/**
	 * Duration in milliseconds of the end scene's text slide-in; it is divided by 1000 to give
	 * seconds for Actions.moveTo.
	 */
	public long time = 0;
	/**
	 * Seconds since the screen was built, summed in render; the Lore3 and Hall drawing paths ramp
	 * the torch transparency from it.
	 */
	public float timeElapsed = 0;
	
	// actors
	public BaseActor background;
	/**
	 * The story label sits inside storyTable, which storyPane scrolls; textOverlay is sized
	 * afterwards from the label's preferred height.
	 */
	public Label storyLabel;
	public Table storyTable;
	public ScrollPane storyPane;
	public NinePatchActor textOverlay;
	public Button nextButton;
	/**
	 * Frame buffers made in create for the four special backgrounds, one per branch;
	 * renderByLoreId always reads index 0, and dispose frees them.
	 */
	private ArrayList<FrameBuffer> listFrameBuffer = new ArrayList<>();
	/**
	 * Light actors are kept off the stage so that renderByLoreId can act on them and draw them by
	 * hand into the frame buffer with additive blending.
	 */
	private ArrayList<BaseActor> listAnimatedActor = new ArrayList<>();
	/**
	 * Torch effects; these are also added to the stage, and renderByLoreId adjusts the first
	 * emitter of index 0 each frame.
	 */
	private ArrayList<ParticleEffectActor> listParticleEffectActor = new ArrayList<>();
	/**
	 * Maps an option number to its label in the event branch; options whose condition fails are
	 * never put in, so the keys can have gaps.
	 */
	public HashMap<Integer,Label> availableOptions = new HashMap<>();
	
	// event specific actor
	public NinePatchActor rewardBackground;
	/**
	 * Reward overlay, panel, label and button are built hidden in the event branch; keyDown
	 * prefers the reward button whenever it is visible.
	 */
	public Label rewardLabel;
	public Button rewardButton;
	public BaseActor rewardOverlay;
	
	// effect
	public ShaderProgram borderShader;
	/**
	 * Shaders for the end scene's fighter, created only in the ".end" branch; dispose frees them
	 * and sets them to null, so a repeated dispose skips them.
	 */
	public ShaderProgram petrifyShader;
	/**
	 * Set once the fighter has been drawn into the frame buffer, so the shaded figure is produced
	 * a single time and reused on every later frame.
	 */
	public boolean shaderDone = false;
	
	// boss
	public Fighter fighter;
	/**
	 * Stack whose children are the fighter's image layers; a Stack paints its children in the
	 * order they were added, so the add order in addActorsByLoreId is the back-to-front order.
	 */
	public Stack fighterCharacter;
	public BaseActor fighterBody;
	public BaseActor fighterBodyExtra;
	public BaseActor fighterBodyArmorL;
	public BaseActor fighterBodyArmorT;
	public BaseActor fighterBodyArmorTExtra;
	public BaseActor fighterSkin;
	public BaseActor fighterSkinExtra;
	public BaseActor fighterHead;
	/**
	 * Fixed pool of accessory layer actors, filled with the empty image; drawFighter writes the
	 * fighter's accessories into the first slots.
	 */
	public ArrayList<BaseActor> fighterAccessories;
	public BaseActor fighterArms;
	public BaseActor fighterArmsArmorSL;
	public BaseActor fighterArmsArmorBRL;
	public BaseActor fighterArmsArmorBRR;
	public BaseActor fighterArmsArmorSPL;
	public BaseActor fighterArmsArmorSPR;
	public BaseActor fighterWeapon;
	public BaseActor fighterOffHand;
    
	/**
	 * Constructor.
	 * 
	 * @param g
	 * @param selMusic
	 * @param selBackground
	 * @param selStory
	 * @param selTime
	 */
	public TournamentEventScreen (final SlavePitsGame g, String selMusic, String selBackground, String selStory, long selTime) {
		
		// super constructor
		super(g); 
		
		// set properties
		musicTrack = selMusic;
		// Properties are stored before create runs, because create reads musicTrack,
		// backgroundImage and story straight away.
		backgroundImage= selBackground;
		story = selStory;
		time = selTime;
		timeElapsed = 0f;
		
		// create
		create();
		
	}

	/**
	 * Initialize and build the base stage and actors.
	 */
	public void create() { 
		
		// stop the previous track and play the new one
		if (game.track != null) {		
			// The shared game.track holds one Music at a time, so the previous screen's track is
			// stopped and disposed before the field is overwritten.
			game.track.stop();
			game.track.dispose();
		}
		// The new track loops at the game's stored volume until the next screen replaces it in the
		// same way.
		game.track = Gdx.audio.newMusic(Gdx.files.internal(musicTrack));
		game.track.setLooping(true);
		game.track.setVolume(game.musicVolume);
		game.track.play();
		
		// background image 	
		background = new BaseActor();
		// UIHelpers places the background for the view size; dispose releases it through the
		// matching portraitModeFixBackgroundDispose call.
		UIHelpers.portraitModeFixBackground(game, background, backgroundImage, game.viewWidth, game.viewHeight, 0f, 0f);
		stage.addActor(background);
		
		// special lore backgrounds
		if (backgroundImage.endsWith("backgroundLore3.jpg")) {
			
			// light effect
			FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, game.viewWidth.intValue(), game.viewHeight.intValue(), true);
			// One view-sized RGBA buffer with depth; renderByLoreId clears it to grey and adds the
			// light into it on each frame.
			listFrameBuffer.add(frameBuffer);			
			// The light animation goes into listAnimatedActor rather than onto the stage, so only
			// renderByLoreId acts on it and draws it.
			AnimatedActor lightActor = new AnimatedActor(game, game.getOverridenAsset("data/elements/misceffects.atlas"), "light", 3, game.viewWidth/2, game.viewWidth/2, false);
			// The light is centred at 84% of the view width and 90% of its height; for a 1000x600
			// view its centre lands at 840,540.
			lightActor.setPosition((float) (game.viewWidth*84)/100-lightActor.getWidth()/2, (float) (game.viewHeight*90)/100-lightActor.getHeight()/2);			
			lightActor.playAnimation( 24*60*60, 0.1f, 5 );
			listAnimatedActor.add(lightActor);
			
			// torch
			TextureAtlas miscEffectAtlas = game.manager.get(game.getOverridenAsset("data/elements/misceffects.atlas"), TextureAtlas.class);			
			// The torch emitter sits on the same point as the light's centre so the glow and the
			// flame line up; it is added to the stage and drawn by stage.draw.
			ParticleEffectActor pea = new ParticleEffectActor(Gdx.files.internal(game.getOverridenFilename("data/elements/torch.p")), miscEffectAtlas, (float) (game.viewWidth*84)/100, (float) (game.viewHeight*90)/100, true);
			listParticleEffectActor.add(pea);
            stage.addActor(pea);
						
		} else if (backgroundImage.endsWith("backgroundLore5.jpg")) {

			// light effect
			FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, game.viewWidth.intValue(), game.viewHeight.intValue(), true);
			listFrameBuffer.add(frameBuffer);
			AnimatedActor lightActor = new AnimatedActor(game, game.getOverridenAsset("data/elements/misceffects.atlas"), "light", 3, game.viewWidth/2, game.viewWidth/2, false);
			// Same light setup as Lore3, but centred at half the width and 65% of the height, and
			// with no torch.
			lightActor.setPosition((float) (game.viewWidth*50)/100-lightActor.getWidth()/2, (float) (game.viewHeight*65)/100-lightActor.getHeight()/2);			
			lightActor.playAnimation( 24*60*60, 0.1f, 5 );
			listAnimatedActor.add(lightActor);
						
		} else if (backgroundImage.endsWith("backgroundLore11.jpg")) {

			// frame buffer
			FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, game.viewWidth.intValue(), game.viewHeight.intValue(), true);
			// Lore11 gets only the buffer; renderByLoreId fills it once with the shaded fighter
			// instead of a light.
			listFrameBuffer.add(frameBuffer);			
			
		} else if (backgroundImage.endsWith("backgroundHall.jpg")) {
			
			// light effect
			FrameBuffer frameBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, game.viewWidth.intValue(), game.viewHeight.intValue(), true);
			listFrameBuffer.add(frameBuffer);			
			AnimatedActor lightActor = new AnimatedActor(game, game.getOverridenAsset("data/elements/misceffects.atlas"), "light", 3, game.viewWidth/2, game.viewWidth/2, false);
			// The Hall background centres both its light and its torch at 70% of the width and 90%
			// of the height.
			lightActor.setPosition((float) (game.viewWidth*70)/100-lightActor.getWidth()/2, (float) (game.viewHeight*90)/100-lightActor.getHeight()/2);			
			lightActor.playAnimation(24*60*60, 0.1f, 5);
			listAnimatedActor.add(lightActor);
			
			// torch
			TextureAtlas miscEffectAtlas = game.manager.get(game.getOverridenAsset("data/elements/misceffects.atlas"), TextureAtlas.class);			
			ParticleEffectActor pea = new ParticleEffectActor(Gdx.files.internal(game.getOverridenFilename("data/elements/torch.p")), miscEffectAtlas, (float) (game.viewWidth*70)/100, (float) (game.viewHeight*90)/100, true);
			listParticleEffectActor.add(pea);
            stage.addActor(pea);
			
		}
		
		// text overlay
		textOverlay = new NinePatchActor(game.uiSkin.get("overlayfaded", NinePatch.class));
		// The panel behind the text is 75% opaque; its height and Y are set only after the text
		// has been laid out, further down.
		textOverlay.getColor().a = 0.75f;
		textOverlay.setWidth(UIHelpers.calcWidthProportion(game, 72f, 76f));
		textOverlay.setX(UIHelpers.calcWidthProportion(game, 14f, 12f));
		stage.addActor(textOverlay);
		
		// story label
		storyLabel = new Label("", game.uiSkin, "default");
		// Font scale follows the view height against the base design height, e.g. a 1080-high view
		// over a 720 base gives 1.5.
		storyLabel.setFontScale(game.viewHeight/game.heightBASE);
		storyLabel.setColor(game.uiSkin.get("lightiron", Color.class));
        storyLabel.setAlignment(Align.topLeft); // top left
        storyLabel.setWrap(true);
        storyLabel.setWidth( UIHelpers.calcWidthProportion(game, 70f, 74f) );
		// The text comes from the message file under "zone."+story, passing the violence filter
		// and a "##:"-prefixed colour string; the light-iron colour is copied before being scaled
		// by 0.9, so the skin's own colour is left unchanged.
		storyLabel.setText(PropertiesReader.getMessage(game.gameMessages, "zone."+story, game.violenceFilter,"##:"+(new Color(game.uiSkin.get("lightiron", Color.class))).mul((float)0.9f).toString()));
		storyLabel.invalidate(); // important to invalidate it as we are not adding it to stage yet
		
		// story table
		storyTable = new Table();
		// The table is anchored top-left so the text starts at the top of the pane, and the label
		// cell takes the table's width so wrapping uses it.
		storyTable.left().top();
		storyTable.setWidth( UIHelpers.calcWidthProportion(game, 70f, 74f) );
		storyTable.add(storyLabel).width(storyTable.getWidth());
		
		// scroll pane from table
		storyPane = new ScrollPane(storyTable);
		// Scroll focus follows the pointer: entering the pane lets scroll-wheel events reach it,
		// and leaving clears the focus.
		storyPane.addListener(new InputListener() {
	         public void exit (InputEvent event, float x, float y, int pointer, Actor toActor) {
	        	 stage.setScrollFocus(null);
        }
        
        	 public void enter (InputEvent event, float x, float y, int pointer, Actor fromActor) {
        		 stage.setScrollFocus(event.getListenerActor());
        	 	 }
        });
        
		// The vertical scroll bar is forced on, flick scrolling is off and overscroll is vertical
		// only; layout computes the scroll limits from the table before setScrollY(0) resets to
		// the top.
		storyPane.setForceScroll(false, true);
		storyPane.setFlickScroll(false);
		storyPane.setOverscroll(false, true);
        storyPane.setWidth( storyTable.getWidth() );
        storyPane.setX(UIHelpers.calcWidthProportion(game, 15f, 13f));
		storyPane.setHeight(UIHelpers.calcHeightProportion(game, 80f, 80f));
		storyPane.layout();
		storyPane.setY(UIHelpers.calcHeightProportion(game, 10f, 10f));
		storyPane.setScrollY(0);
        // In portrait mode a drag listener scrolls the pane by the drag's vertical delta,
        // truncated to whole pixels; other modes add another enter/exit scroll-focus listener
        // instead.
        if (game.portraitmode) {
	        storyPane.addListener(new DragListener() {   
		    	public void drag (InputEvent event, float x, float y, int pointer) {
		    		super.drag(event, x, y, pointer);               
		    		storyPane.setScrollY(storyPane.getScrollY()+(int)getDeltaY());
		    	}
		    });
        } else {
			storyPane.addListener(new InputListener() {
		         public void exit (InputEvent event, float x, float y, int pointer, Actor toActor) {
		        	 stage.setScrollFocus(null);
	        }
	        
	        	 public void enter (InputEvent event, float x, float y, int pointer, Actor fromActor) {
	        		 stage.setScrollFocus(event.getListenerActor());
	        	 	 }
	        });        	
        }
        stage.addActor(storyPane);      
                        
        // change text overlay size and position
        float textOverlaySize = storyTable.getCell(storyLabel).getPrefHeight();		
		// Overlay height is 104% of the text's preferred height, capped at 104% of the pane's
		// height: text 500 high in an 800 pane gives 520, text 1000 high gives 832.
		textOverlay.setHeight( Math.min(textOverlaySize*(float)104/(float)100, storyPane.getHeight()*(float)104/(float)100) );
		// Y = mark - 0.98 x height, where the mark is what calcHeightProportion returns for 90, so
		// the overlay's top sits 2% of its own height above that mark.
		textOverlay.setY( UIHelpers.calcHeightProportion(game, 90f, 90f) - textOverlay.getHeight()*(float)98/(float)100 );
		
		// add elements depending on lore id
		addActorsByLoreId();
				
	} // end create method
	
	/**
	 * Render the stage.
	 * 
	 * @param dt
	 */
	public void render(float dt) {
		
		// increment time elapsed
		timeElapsed += dt;
		
		// render by lore id
		renderByLoreId(dt);
		
	}

	/**
	 * Dispose resources before switching screen.
	 */	
	public void dispose() {

		// dispose
		UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset(backgroundImage));

		// dispose frame buffers and shaders
		for (FrameBuffer frameBuffer : listFrameBuffer) {
			// Each buffer is disposed and the list is then cleared, so a second dispose call finds
			// nothing left to free.
			frameBuffer.dispose();
		}
		listFrameBuffer.clear();
		if (petrifyShader != null) {
			petrifyShader.dispose();
			petrifyShader = null;
		}
		if (borderShader != null) {
			borderShader.dispose();
			borderShader = null;
		}

		// dispose boss for end scene
		if (story.contains(".end")) {						
			// The fighter assets are unloaded under the same ".end" substring test that led
			// addActorsByLoreId to load them.
			Fighter.unloadFighterAssets(game, fighter, true, true);						
		}
		
	}
	
	
    /**
     * Handle input for the screen.
     */
    public boolean keyDown(int keycode) {  
    	
    	// back button
        if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK || keycode == Input.Keys.MENU) {
        	
        	// Back, escape and menu leave for a fresh main menu; the new screen is set before this
        	// one is disposed, and false is returned for these keys.
        	game.mainMenuScreen = new MainMenuScreen(game);
        	game.setScreen(game.mainMenuScreen);
        	this.dispose();
        	
        	return false;
        	
        } else if (keycode == Input.Keys.valueOf(game.nextkey)) {
        	
        	// The next key is configured by name in game.nextkey and turned into a keycode by
        	// Input.Keys.valueOf. A visible reward button wins over the next button, and a bare
        	// touchUp event is fired so the button's listener runs as if it had been tapped.
        	if (rewardButton != null && rewardButton.isVisible()) {
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                rewardButton.fire(event);
                return true;
            } else if (nextButton != null && nextButton.isVisible()) {
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                nextButton.fire(event);
                return true;            	
            }

        } else if (keycode >= Input.Keys.NUM_0 && keycode <= Input.Keys.NUM_9) {

        	// NUM_0 to NUM_9 are consecutive, so keycode-NUM_0 turns a digit key into its option
        	// number, e.g. NUM_3 selects option 3. Only keys present in availableOptions act.
        	if (availableOptions.get(keycode-Input.Keys.NUM_0) != null) {
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                availableOptions.get(keycode-Input.Keys.NUM_0).fire(event);
                return true; 
        	}
        	
        }
        
        // Keys not handled above fall through to false, including digit keys with no listed option
        // and the next key when neither button is visible.
        return false;
        
    }	
	
	/**
	 * Add actors depending on the lore id.
	 */
	private void addActorsByLoreId() {
					
		// Branches are tried in this order, so a key containing both "chapter" and ".end" takes
		// the first one. The chapter/boss branch shows the text with a full fade overlay and a
		// next button leading to Tournament's "event"/"chapter" transition.
		if (story.contains("chapter") || story.contains("boss")) {
									
			// fade overlay
			addFadeOverlay(1f);
			
			// next button
			nextButton = new Button(game.uiSkin, "next");
			// The button is square, its side taken from calcHeightProportion(8), and it is placed
			// 10 pixels in from the bottom-right corner.
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth()-10f);	
			nextButton.setY(10f);		
			nextButton.addListener(new InputListener() {
				
	            // touchDown has to return true for scene2d to deliver the matching touchUp of a
	            // real tap to this listener.
	            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {                
	                return true;
	            }
	
	            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
	
	            	// The next screen is requested before dispose; this listener ignores the
	            	// boolean that getNextScreen returns, unlike the option labels.
	            	Tournament.getNextScreen(game, "event", "chapter");
	            	dispose();
	
	            }
	        });
	        // The button starts hidden and is shown 0.3 s later by the delay-then-show sequence,
	        // matching the 0.3 s stage fade.
	        nextButton.setVisible(false);
	        
	        // show the button after a short delay
	        Action showDelayed = Actions.sequence(
	        	Actions.delay(0.3f),
	        	Actions.show()
	        );	                
	        nextButton.addAction(showDelayed);
			stage.addActor(nextButton);
			
			// fade stage in
			stage.getRoot().getColor().a = 0;
		    // The root's alpha starts at 0 and fades to 1 over 0.3 s, so everything on the stage
		    // fades in together.
		    stage.getRoot().addAction(Actions.fadeIn(0.3f));

		} else if (story.contains(".end")) {
						
			// fade overlay
			addFadeOverlay(1f);
			
			// petrify shader
	    	petrifyShader = new ShaderProgram(
	    			Gdx.files.internal(game.getOverridenFilename("data/shaders/v_petrify.glsl")), 
	    			Gdx.files.internal(game.getOverridenFilename("data/shaders/f_petrify.glsl"))
	    		);
	    	
			// border shader
	    	borderShader = new ShaderProgram(
	    			Gdx.files.internal(game.getOverridenFilename("data/shaders/v_border.glsl")), 
	    			Gdx.files.internal(game.getOverridenFilename("data/shaders/f_border.glsl"))
	    		);
			
			// get boss
			fighter = game.campaignFighter;
			// The end scene shows the campaign fighter. Its textures are loaded here because
			// drawFighter fetches every layer from game.manager, which throws for assets that are
			// not yet loaded.
			Fighter.loadFighterAssets(game, fighter, true, true);
			
	    	// character stack						
			fighterCharacter = new Stack();
	        // The stack is a square 45% of the view height, centred horizontally on the
	        // calcWidthProportion(63,72) mark, with its bottom at 38% of the height; a 1000-high
	        // view gives a 450 square at Y 380.
	        fighterCharacter.setWidth(game.viewHeight*(float)45/100);
	        fighterCharacter.setHeight(game.viewHeight*(float)45/100);
	        fighterCharacter.setX(UIHelpers.calcWidthProportion(game, 63f, 72f) - (fighterCharacter.getWidth()/2));
	        fighterCharacter.setY(game.viewHeight*(float)38/100);
									
			// skin
			fighterSkin = new BaseActor();
			// Layers are added back to front: skin lowest, then body, body armour, accessories,
			// head, arms and arm armour, the extra layers, the weapon, and the off-hand on top.
			fighterCharacter.add(fighterSkin);

			// figure image
			fighterBody = new BaseActor();
	        fighterCharacter.add(fighterBody);

			// armor body left
			fighterBodyArmorL = new BaseActor();
			fighterCharacter.add(fighterBodyArmorL);

			// armor body top			
	        fighterBodyArmorT = new BaseActor();
	        fighterCharacter.add(fighterBodyArmorT);

			// accessories
			fighterAccessories = new ArrayList<>();	
			// Fifteen accessory slots start with the empty image so that unused slots draw
			// nothing; drawFighter relies on this pool size.
			for (int i=0; i < 15; i++) {
				BaseActor acc = new BaseActor();
				acc.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue());
				fighterAccessories.add(acc);
		        fighterCharacter.add(acc);					
	        }
				
			// head	
			fighterHead = new BaseActor();
	        fighterCharacter.add(fighterHead);

			// arms
			fighterArms = new BaseActor();
	        fighterCharacter.add(fighterArms);

			// side arms armor
			fighterArmsArmorSL = new BaseActor();
	        fighterCharacter.add(fighterArmsArmorSL);

			// shoulders armor			
	        fighterArmsArmorSPL = new BaseActor();
	        fighterCharacter.add(fighterArmsArmorSPL);
	        fighterArmsArmorSPR = new BaseActor();
	        fighterCharacter.add(fighterArmsArmorSPR);

			
			// bracer armor
	        fighterArmsArmorBRL = new BaseActor();
			fighterCharacter.add(fighterArmsArmorBRL);
	        fighterArmsArmorBRR = new BaseActor();
			fighterCharacter.add(fighterArmsArmorBRR);

			// skin extra
			fighterSkinExtra = new BaseActor();
	        fighterCharacter.add(fighterSkinExtra);	        
			
			// extra body 
			fighterBodyExtra = new BaseActor();
	        fighterCharacter.add(fighterBodyExtra);	        

			// extra body armor
			fighterBodyArmorTExtra = new BaseActor();
	        fighterCharacter.add(fighterBodyArmorTExtra);
		        
			// weapon
			fighterWeapon = new BaseActor();
	        fighterCharacter.add(fighterWeapon);
				
			// offhand
			fighterOffHand = new BaseActor();
	        fighterCharacter.add(fighterOffHand);
				
			// enable transform so that we can scale
			fighterCharacter.setTransform(true);
			// Transform is enabled because drawFighter scales the stack by fighter.size; a Group
			// with transform off ignores its scale when drawing.
			fighterCharacter.setVisible(true);
			
			// draw fighter
			drawFighter("idle", "");
			
			// set the story in the location
			storyPane.setY(0-storyPane.getHeight()); // hide below
			// After a 5 s delay the pane glides from below the screen to its normal spot over
			// time/1000 seconds, e.g. time 20000 gives a 20 s slide.
			storyPane.clearActions(); // clear all actions
			Action scroll = Actions.sequence(	        				
    				Actions.delay(5f),
	        		Actions.moveTo(UIHelpers.calcWidthProportion(game, 15f, 13f), UIHelpers.calcHeightProportion(game, 10f, 10f), (float)time/(float)1000)
	    	);
			storyPane.addAction(scroll);

			// set the story in the location
			textOverlay.setY(0-textOverlay.getHeight()*(float)98/(float)100); // hide below
			// The overlay uses the same delay and duration and ends at the Y computed in create,
			// so the panel and the text arrive together.
			textOverlay.clearActions(); // clear all actions
			Action scrolloverlay = Actions.sequence(	        				
				Actions.delay(5f),
	        		Actions.moveTo(UIHelpers.calcWidthProportion(game, 14f, 12f), UIHelpers.calcHeightProportion(game, 90f, 90f) - textOverlay.getHeight()*(float)98/(float)100, (float)time/(float)1000)
	    	);				
			textOverlay.addAction(scrolloverlay);

			// next button
			nextButton = new Button(game.uiSkin, "next");
			nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
			nextButton.setHeight(nextButton.getWidth());
			nextButton.setX(game.viewWidth - nextButton.getWidth()-10f);	
			nextButton.setY(10f);		
			nextButton.addListener(new InputListener() {
				
	            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {                
	                return true;
	            }
	
	            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
	
	            	// In the end scene the next button asks Tournament for the "end" transition
	            	// instead.
	            	Tournament.getNextScreen(game, "end", "");
	            	dispose();
	
	            }
	        });
	        nextButton.setVisible(false);
	        
	        // show the button after a short delay
	        Action showDelayed = Actions.sequence(
	        	Actions.delay(0.3f),
	        	Actions.show()
	        );	                
	        nextButton.addAction(showDelayed);
			stage.addActor(nextButton);
			
			// fade stage in
			stage.getRoot().getColor().a = 0;
		    stage.getRoot().addAction(Actions.fadeIn(0.3f));

		} else if (story.contains("event")) {
						
			// fade overlay
			addFadeOverlay((float)0.3);
			
			// change text overlay size and position, add extra height for prompt
	        float textOverlaySize = storyTable.getCell(storyLabel).getPrefHeight();		
			
			// add options
			if (!PropertiesReader.getMessage(game.gameMessages, "zone."+story+".option1",game.violenceFilter).equalsIgnoreCase("")) {
				// Options are read as option1, option2, and so on until a key returns an empty
				// message. i keeps counting past options whose condition fails, so shown labels
				// keep their numbers; with only options 1 and 3 valid, the labels read "1." and
				// "3.".
				String currEvent = "";
				int i = 1;
				currEvent = PropertiesReader.getMessage(game.gameMessages, "zone."+story+".option"+i,game.violenceFilter);
				while (!currEvent.equalsIgnoreCase("")) { 
					
					// check condition
					if (Tournament.isValidEventCondition(game, story.replace("tournament.event.", ""), i)) {
						// create action label and add it
						Label currLabel = new Label((i)+". "+currEvent, game.uiSkin, "default");
						// Options share the story label's font scale so that both texts match in
						// size.
						currLabel.setFontScale(storyLabel.getFontScaleX());
						currLabel.setColor(game.uiSkin.getColor("white"));
				        currLabel.setAlignment(Align.topLeft); // top left
				        currLabel.setWrap(true);
				        currLabel.setWidth( UIHelpers.calcWidthProportion(game, 70f, 74f) );
						currLabel.addListener(new InputListener() {
							
					         // Hovering turns the option red, and leaving turns it white again.
					         public void enter (InputEvent event, float x, float y, int pointer, Actor fromActor) {
					        	 ((Actor)event.getListenerActor()).setColor(game.uiSkin.getColor("red"));
					        	 
					     	}	 
					         public void exit (InputEvent event, float x, float y, int pointer, Actor toActor) {
					        	 ((Actor)event.getListenerActor()).setColor(game.uiSkin.getColor("white"));
					     	}
	        
							public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {                
				                return true;
				            }
				
				            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

				    			// set all actions to final value
				    			for (Actor currActor: stage.getActors()){
				    				// Before leaving, every pending action on the stage's
				    				// top-level actors is advanced by 10000 s, so the current step
				    				// of each, such as a fade or a delay, jumps to its end.
				    				if (currActor.getActions() != null && currActor.getActions().size > 0) {
					    				for (Action currAction: currActor.getActions()) {
					    					currAction.act(10000f);
					    				}
				    				}
				    			}

				        		// update save game
				        		StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"),";");
				        		// Entry 1 of the ";"-separated "rewards" save value is set to the
				        		// chosen option, taken as the first character of the label text,
				        		// which is the digit before ". ".
				        		currRewards = StringList.set(currRewards, 1, ((Label)event.getListenerActor()).getText().toString().substring(0,1), ";");
				        		game.saveGame.put("rewards",currRewards.toString());
				        							            		
				        		// get next screen
				            	if (Tournament.getNextScreen(game, "event", (((Label)event.getListenerActor()).getText().toString().substring(0,1)))) {
					        		// This screen is disposed only when getNextScreen returns
					        		// true; otherwise it stays active.
					        		dispose();	                	            		
				            	}
				
				            }
				        });
						// Adding the label to the stage and then to the table moves it, because a
						// scene2d actor has a single parent; the table, and so the scroll pane,
						// ends up holding it.
						stage.addActor(currLabel);						
						// The label is registered under its option number so that keyDown can fire
						// it from a digit key.
						availableOptions.put(Integer.valueOf(i), currLabel);
						currLabel.layout();
						storyTable.row();
						storyTable.add(currLabel).width(storyTable.getWidth());
						// Each option is padded above by calcHeightProportion(5), and that padding
						// plus the label's preferred height is added to textOverlaySize, so the
						// panel grows with the list.
						storyTable.getCell(currLabel).padTop( UIHelpers.calcHeightProportion(game, 5f, 5f) );
						textOverlaySize = textOverlaySize +  storyTable.getCell(currLabel).getPrefHeight() + UIHelpers.calcHeightProportion(game, 5f, 5f);
					}
					
					// next event
					i++;
					currEvent = PropertiesReader.getMessage(game.gameMessages, "zone."+story+".option"+i,game.violenceFilter);
					
				} // end while loop
								
				// Overlay height and Y are recomputed with the same 104% and 98% rules as in
				// create, now covering the options and still capped by the pane's height.
				textOverlay.setHeight( Math.min(textOverlaySize*(float)104/(float)100, storyPane.getHeight()*(float)104/(float)100) );
				textOverlay.setY( UIHelpers.calcHeightProportion(game, 90f, 90f) - textOverlay.getHeight()*(float)98/(float)100 );
								
			}
			
			// reward overlay
			rewardOverlay = new BaseActor();
			// A full-view dimming layer, black at 60% alpha, hidden until the reward is shown.
			rewardOverlay.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class), game.viewWidth, game.viewHeight);
			rewardOverlay.setColor(0f, 0f, 0f, (float)0.6f);
			rewardOverlay.setPosition(0, 0);
			rewardOverlay.setVisible(false);
			stage.addActor(rewardOverlay);
			
			// reward background
			rewardBackground = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
			rewardBackground.setVisible(false);
			// The panel takes its width and height from calcHeightProportion and is centred on the
			// point given by the 50 marks of both helpers.
			rewardBackground.setWidth( UIHelpers.calcHeightProportion(game, 60f, 50f) );
			rewardBackground.setHeight( UIHelpers.calcHeightProportion(game, 50f, 40f) );
			rewardBackground.setPosition( UIHelpers.calcWidthProportion(game, 50f, 50f)-rewardBackground.getWidth()/2, UIHelpers.calcHeightProportion(game, 50f, 50f)-rewardBackground.getHeight()/2);			
			stage.addActor(rewardBackground);

			// reward label
			rewardLabel = new Label("", game.uiSkin, "default");
	        rewardLabel.setWrap(true);
	        rewardLabel.setAlignment(Align.center);
	        rewardLabel.setVisible(false);
	        // Font scale divides by three quarters of the base height, so reward text is 4/3 the
	        // story size: with a 1080 view over a 720 base, that is 2.0 against 1.5.
	        rewardLabel.setFontScale(game.viewHeight/(game.heightBASE*3f/4));
	        rewardLabel.setWidth( rewardBackground.getWidth()*(float)80/(float)100);
	        // layout runs before positioning so that getHeight reflects the wrapped text; the
	        // label is centred horizontally and its centre is placed at 65% of the panel's height.
	        rewardLabel.layout();
	        rewardLabel.setX( (rewardBackground.getX()+rewardBackground.getWidth()/2)-(rewardLabel.getWidth()/2));
		    rewardLabel.setY( (rewardBackground.getY()+rewardBackground.getHeight()*(float)65/(float)100)-(rewardLabel.getHeight()/2));			    
	        stage.addActor(rewardLabel);
		
	        // reward button
	        rewardButton = new Button(game.uiSkin, "ok");
	        rewardButton.addListener(new InputListener() {
	        	
	            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {                
	                return true;
	            }
	
	            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
	            	
	            	// The OK button leads to Tournament's "reward" transition and then disposes
	            	// this screen; keyDown fires it for the next key while it is visible.
	            	Tournament.getNextScreen(game, "reward", "");
	            	         		
	            	dispose();	                	            
	            
	            }	           
	        });	        
	        rewardButton.setVisible(false);
	        rewardButton.setWidth( UIHelpers.calcHeightProportion(game, 8f, 8f) );
	        rewardButton.setHeight( UIHelpers.calcHeightProportion(game, 8f, 8f) );
	        rewardButton.setX( (rewardBackground.getX()+rewardBackground.getWidth()/2) - (rewardButton.getWidth()/2) );
	        // The OK button is square, centred horizontally on the panel, with its bottom 4% of
	        // the panel's height above the panel's bottom edge.
	        rewardButton.setY(rewardBackground.getY()+rewardBackground.getHeight()*(float)4/(float)100);
	        stage.addActor(rewardButton);
			
			// fade stage in
			doFade("in", (float)0.3);
						
		}
			
	}
	
	
	/**
	 * Render correct screen.
	 * 
	 * @param dt
	 */
	private void renderByLoreId(float dt) {
		
		// Update
		game.manager.update();
		// The stage is acted once, on every path, before drawing; the Lore11 path later draws
		// chosen actors by hand, and their slide and show actions still advance through this call.
		stage.act(dt);	
		
		// render
		if (backgroundImage.endsWith("backgroundLore3.jpg")) {
						        				
			// first render the stage
			Gdx.gl.glClearColor(0, 0, 0, 1);
	        // The lit paths draw in three passes: the stage with normal alpha blending, then the
	        // light into the frame buffer, then that buffer multiplied over the screen.
	        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	        // Normal blending is set on each frame because the last pass leaves multiply mode on
	        // the batch. The torch's first emitter then gets its high transparency from
	        // timeElapsed/10, clamped to 0..1, so it fades in: 0.5 at 5 s, 1 from 10 s on.
	        stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);  
			((ParticleEmitter) listParticleEffectActor.get(0).pe.getEmitters().get(0)).getTransparency().setHigh(MathUtils.clamp(timeElapsed / (float)10, 0, 1));
	        stage.draw();
	        stage.getViewport().apply();
	        	        
   	        // then draw the light to the frame buffer
	        listFrameBuffer.get(0).begin();
   	        // The buffer is cleared to 0.8 grey so that, after multiplying, unlit parts of the
   	        // scene keep 80% of their brightness.
   	        Gdx.gl.glClearColor(0.8f, 0.8f, 0.8f, 1);
	        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);	        
			// Additive blending (source alpha, one) adds the light's colour onto the grey; the
			// light actor is acted on and drawn only here, since it is not on the stage.
			stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			stage.getBatch().begin();
			listAnimatedActor.get(0).act(dt);	
			listAnimatedActor.get(0).draw(stage.getBatch(), 1);
   	        stage.getBatch().end();
	        // Ending with the viewport's screen rectangle restores the GL viewport the stage uses,
	        // rather than the full window.
	        listFrameBuffer.get(0).end(stage.getViewport().getScreenX(), stage.getViewport().getScreenY(), stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());
			
	        // then render to real frame buffer			
			stage.getBatch().setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);  
        	// With DST_COLOR, ZERO each screen pixel becomes screen times buffer colour: a pixel
        	// at 0.5 under the 0.8 grey turns 0.4, while under light that reaches 1.0 it stays
        	// 0.5.
        	stage.getBatch().begin();
	        // Texture coordinates 0,0 to 1,1 flip the image vertically, matching the frame
	        // buffer's bottom-up rows so the light appears upright.
	        stage.getBatch().draw(listFrameBuffer.get(0).getColorBufferTexture(), 0, 0, game.viewWidth, game.viewHeight, 0, 0, 1, 1);
	        stage.getBatch().end();
			
		} else if (backgroundImage.endsWith("backgroundLore5.jpg")) {
						        				
			// first render the stage
			Gdx.gl.glClearColor(0, 0, 0, 1);
	        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	        // Lore5 repeats the Lore3 passes without the torch and applies the viewport once more
	        // at the end.
	        stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);  
	        stage.draw();
	        stage.getViewport().apply();
	        	        
   	        // then draw the light to the frame buffer
	        listFrameBuffer.get(0).begin();
   	        Gdx.gl.glClearColor(0.8f, 0.8f, 0.8f, 1);
	        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);	        
			stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			stage.getBatch().begin();
			listAnimatedActor.get(0).act(dt);	
			listAnimatedActor.get(0).draw(stage.getBatch(), 1);
   	        stage.getBatch().end();
	        listFrameBuffer.get(0).end(stage.getViewport().getScreenX(), stage.getViewport().getScreenY(), stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());
			
	        // then render to real frame buffer			
			stage.getBatch().setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);  
        	stage.getBatch().begin();
	        stage.getBatch().draw(listFrameBuffer.get(0).getColorBufferTexture(), 0, 0, game.viewWidth, game.viewHeight, 0, 0, 1, 1);
	        stage.getBatch().end();
	        stage.getViewport().apply();
	        
		} else if (backgroundImage.endsWith("backgroundHall.jpg")) {
						        				
			// the stage has already been acted at the start of the render
			
			// first render the stage
			Gdx.gl.glClearColor(0, 0, 0, 1);
	        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	        // The Hall background uses the Lore3 passes, including the torch fade-in.
	        stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);  
			((ParticleEmitter) listParticleEffectActor.get(0).pe.getEmitters().get(0)).getTransparency().setHigh(MathUtils.clamp(timeElapsed / (float)10, 0, 1));
	        stage.draw();
	        stage.getViewport().apply();
	        	        
   	        // then draw the light to the frame buffer
			listFrameBuffer.get(0).begin();
   	        Gdx.gl.glClearColor(0.8f, 0.8f, 0.8f, 1);
	        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);	        
			stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			stage.getBatch().begin();
			listAnimatedActor.get(0).act(dt);	
			listAnimatedActor.get(0).draw(stage.getBatch(), 1);
   	        stage.getBatch().end();
	        listFrameBuffer.get(0).end(stage.getViewport().getScreenX(), stage.getViewport().getScreenY(), stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());
			
	        // then render to real frame buffer			
			stage.getBatch().setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);  
        	stage.getBatch().begin();
	        stage.getBatch().draw(listFrameBuffer.get(0).getColorBufferTexture(), 0, 0, game.viewWidth, game.viewHeight, 0, 0, 1, 1);
	        stage.getBatch().end();
			stage.getViewport().apply();

		} else if (backgroundImage.endsWith("backgroundLore11.jpg")) {
						        				
	        // position rendering on the screen
	        Camera batchCamera = stage.getViewport().getCamera();
	        // This path needs the end-scene state, since fighterCharacter, both shaders and
	        // nextButton are created only in the ".end" branch. The batch takes the stage camera's
	        // matrix so that hand-drawn actors line up with stage coordinates.
	        batchCamera.update();
	        stage.getBatch().setProjectionMatrix( batchCamera.combined );
	        if (!shaderDone) {
	        	// draw one copy to a buffer
		        stage.getViewport().apply();        
		        // The figure is rendered into the buffer on the first frame only, onto a fully
		        // transparent clear, so only the fighter carries alpha when the buffer is later
		        // drawn over the background.
		        listFrameBuffer.get(0).begin();	     
		        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
		        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
				stage.getBatch().begin();		        	            			
	        	// setShader inside begin binds the border shader, so its uniforms can be set now:
	        	// image size from the stack, a black border colour and a border size of 3.
	        	stage.getBatch().setShader(borderShader);
        		borderShader.setUniformf("u_imageSize", new Vector2(fighterCharacter.getWidth(), fighterCharacter.getHeight()));
        		borderShader.setUniformf("u_borderColor", Color.BLACK);
        		borderShader.setUniformf("u_borderSize", 3f);
	        	fighterCharacter.draw(stage.getBatch(), 1);
	        	// draw another copy with effect
	        	stage.getBatch().setShader(petrifyShader);
		        fighterCharacter.draw(stage.getBatch(), 1);
				stage.getBatch().end();
		        listFrameBuffer.get(0).end(stage.getViewport().getScreenX(), stage.getViewport().getScreenY(), stage.getViewport().getScreenWidth(), stage.getViewport().getScreenHeight());			
				// The buffer is not redrawn after this, so later changes to the fighter's layers
				// or scale do not show on this path.
				shaderDone = true;		        
	        }

	        // now draw all
	        fighterCharacter.act(dt);
	        Gdx.gl.glClearColor(0f, 0f, 0f, 1);
	        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			// The default shader is restored, and stage.draw is not called here, so only these
			// five are drawn, in order: background, shaded fighter buffer, text panel, story pane
			// and next button.
			stage.getBatch().setShader(null);
			stage.getBatch().begin();
			background.draw(stage.getBatch(), 1);
	        stage.getBatch().draw(listFrameBuffer.get(0).getColorBufferTexture(), 0, 0, game.viewWidth, game.viewHeight, 0, 0, 1, 1);			
			textOverlay.draw(stage.getBatch(), 1);
			storyPane.draw(stage.getBatch(), 1);
			nextButton.draw(stage.getBatch(), 1);
			stage.getBatch().end();				 
			        
		} else {
			
			// default rendering
	        Gdx.gl.glClearColor(0, 0, 0, 1);
	        // Backgrounds without a lighting setup just clear to black and draw the stage.
	        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	        stage.draw();
			
		}		 
		
	} // end render

     /**
     * Method for character animation.
     * 
     * @param status Status (example: hit)
     * @param direction Direction
     */
    private void drawFighter(String status, String direction) {

    	// Sets every layer of the fighter's figure from file paths built from fighter fields, the
    	// weapon type and the status; each texture is fetched from game.manager and sized to the
    	// stack. realStatus stays equal to status until it is adjusted for the weapon layer at the
    	// end.
    	String realStatus = status;
    	String currWeapon = game.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");
    	// Weapon type "2h3" is drawn with "2h2" images for "middle" and for any status beginning
    	// with "hit", and with "2h1" images otherwise; "idle" yields "2h1".
    	if (currWeapon.equalsIgnoreCase("2h3")) {
    		if (realStatus.equalsIgnoreCase("middle") || realStatus.startsWith("hit")) {
    			currWeapon = "2h2";
    		} else {
    			currWeapon = "2h1";
    		}
    	} 
    	
    	// skin
    	fighterSkin.setTexture(
		    	game.manager.get(game.getOverridenAsset(
    							"data/figures/body"+
    							fighter.skinType+
    							fighter.bodySubType+
    							"skin.png"
    						), Texture.class),
        		Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
        // The base skin path uses skinType rather than bodyType, and the layer is tinted with
        // skinColor, parsed as a hex string by Color.valueOf.
        fighterSkin.setColor(Color.valueOf(fighter.skinColor));

    	// figure
    	fighterBody.setTexture(
		    	game.manager.get(game.getOverridenAsset(
    							"data/figures/body"+
    							fighter.bodyType+
    							fighter.bodySubType+
    							".png"
    						), Texture.class),
        		Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
    	// The body image is tinted with bodyColor.
    	fighterBody.setColor(Color.valueOf(fighter.bodyColor));
		
    	// accessories empty
		for (int i=0; i < fighterAccessories.size(); i++) {
		   	// Every slot is reset to the empty image first, so accessories from an earlier call do
		   	// not remain.
		   	fighterAccessories.get(i).setTexture(
		    	game.manager.get(game.getOverridenAsset(
		   				"data/figures/empty.png"
				), Texture.class),
				Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
		} // end i
			
		// accessories		
    	StringBuilder listAccessories = StringList.create(fighter.accessoryTypes,":");
		// The colon-separated accessoryTypes fill slots from 0, so the list can hold at most the
		// 15 pooled slots. With entries "a:b", body type "m" and subtype "1", the paths are
		// bodycompm1a.png and bodycompm1b.png, each tinted with accessoryColor.
		for (int i=0; i < StringList.size(listAccessories, ":"); i++) {
		   	fighterAccessories.get(i).setTexture(
		    	game.manager.get(game.getOverridenAsset(
    							"data/figures/bodycomp"+
							    fighter.bodyType+
							    ""+fighter.bodySubType+
							    StringList.get(listAccessories, i, ":")+
							    ".png"
				), Texture.class),
				Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
	        	fighterAccessories.get(i).setColor(Color.valueOf(fighter.accessoryColor));
		} // end i
			
		// head		
		if (fighter.head != null && !fighter.special.contains("nohel")) {
			// With a head item, and unless special contains "nohel", the head path adds that
			// item's tier imageSuffix from stats to the portrait; otherwise the plain portrait
			// image is used.
			fighterHead.setTexture(
		    	game.manager.get(game.getOverridenAsset(
								  "data/figures/body"+
								  fighter.headType+
								  fighter.portrait+
								 game.stats.get("tiers").getJSONObject(fighter.head.tier).getString("imageSuffix")+".png"), Texture.class), 
				    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );			
		} else {
			// no head: standard head
			fighterHead.setTexture(
			    	game.manager.get(game.getOverridenAsset(
			    				  "data/figures/body"+
								  fighter.headType+
								  fighter.portrait+".png"), Texture.class), 
				    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
		}
    
		// arms
		fighterArms.setTexture(
			    game.manager.get(game.getOverridenAsset(
						   "data/figures/arms"+
						   currWeapon+
						   realStatus+
						   fighter.armsType+".png"), Texture.class), 
			    Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
		// The arm file name includes the weapon type and the status, so each weapon pose has its
		// own arm image, tinted like the skin.
		fighterArms.setColor(Color.valueOf(fighter.skinColor));
		
		// arms armor
		if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

			// armors: sides    
			if (!fighter.special.contains("noaasl")) {
				// Arm armour is used only with an arms item and no "noarmsarmor". Substring flags
				// in special hide pieces: "noaasl" the side, "noaabra" both bracers,
				// "noaabrl"/"noaabrr" one bracer, "noaaspa" both shoulders, "noaaspl"/"noaaspr"
				// one shoulder. Hidden pieces get the empty image.
				fighterArmsArmorSL.setTexture(
					    	game.manager.get(game.getOverridenAsset(
					    					 "data/figures/armorarmssl"+
					    					  currWeapon+
										      realStatus+
										      fighter.armsType+
										      game.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix")+".png"), Texture.class), 
							    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
			} else {
				// do not draw the side armor
				fighterArmsArmorSL.setTexture(
				    	game.manager.get(game.getOverridenAsset(
				    					 "data/figures/empty.png"), Texture.class), 
						    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
			}
		
			// armors: bracer left
			if (fighter.special.contains("noaabra") || fighter.special.contains("noaabrl")) {	
				fighterArmsArmorBRL.setTexture(
					    	game.manager.get(game.getOverridenAsset(
					    					"data/figures/empty.png"), Texture.class), 
						    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );			
			} else {
				fighterArmsArmorBRL.setTexture(
					    	game.manager.get(game.getOverridenAsset(
					    					"data/figures/armorarmsbrl"+
					    					currWeapon+
					    					realStatus+
					    					fighter.armsType+
					    					game.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix")+".png"), Texture.class), 
							    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
			}
			
			// armors: bracer right
			if (fighter.special.contains("noaabra") || fighter.special.contains("noaabrr")) {		
				fighterArmsArmorBRR.setTexture(
					    	game.manager.get(game.getOverridenAsset(
					    			"data/figures/empty.png"), Texture.class), 
						    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );			
			} else {
				fighterArmsArmorBRR.setTexture(
				    	game.manager.get(game.getOverridenAsset(
				    					"data/figures/armorarmsbrr"+
				    					currWeapon+
				    					realStatus+
				    					fighter.armsType+
				    					game.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix")+".png"), Texture.class), 
						    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
			}
			
			// armors: shoulder left
			if (fighter.special.contains("noaaspa") || fighter.special.contains("noaaspl")) {	
				fighterArmsArmorSPL.setTexture(
					    	game.manager.get(game.getOverridenAsset(
					    					 "data/figures/empty.png"), Texture.class), 
						    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
			} else {
				fighterArmsArmorSPL.setTexture(
					    	game.manager.get(game.getOverridenAsset(
					    					 "data/figures/armorarmsspl"+
					    					 currWeapon+
					    					 realStatus+
					    					 fighter.armsType+
					    					 game.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix")+".png"), Texture.class), 
							    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
			}
			
			// armors: shoulder right
			if (fighter.special.contains("noaaspa") || fighter.special.contains("noaaspr")) {			
				fighterArmsArmorSPR.setTexture(
					    	game.manager.get(game.getOverridenAsset(
					    					"data/figures/empty.png"), Texture.class), 
						    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
			} else {
				fighterArmsArmorSPR.setTexture(
					    	game.manager.get(game.getOverridenAsset(
					    					 "data/figures/armorarmsspr"+
					    					 currWeapon+
					    					 realStatus+
					    					 fighter.armsType+
					    					 game.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix")+".png"), Texture.class), 
							    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
				}				
			
		} else {
			
			// Without arm armour, every arm-armour layer is blanked so that pieces from an earlier
			// call do not stay visible.
			fighterArmsArmorSL.setTexture(
			    	game.manager.get(game.getOverridenAsset(
			    					 "data/figures/empty.png"), Texture.class), 
					    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );				

			fighterArmsArmorBRL.setTexture(
			    	game.manager.get(game.getOverridenAsset(
			    			 		 "data/figures/empty.png"), Texture.class), 
					    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );				

			fighterArmsArmorBRR.setTexture(
			    	game.manager.get(game.getOverridenAsset(
			    					 "data/figures/empty.png"), Texture.class), 
					    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );				

			fighterArmsArmorSPL.setTexture(
			    	game.manager.get(game.getOverridenAsset(
			    					 "data/figures/empty.png"), Texture.class), 
					    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );				

			fighterArmsArmorSPR.setTexture(
			    	game.manager.get(game.getOverridenAsset(
			    					 "data/figures/empty.png"), Texture.class), 
					    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );				

		}
	
		// body armors
		if (fighter.body != null) {

			// armor
			if (!fighter.special.contains("nocut")) {	
				// The top body armour is skipped for "nocut" and the left one for "nocul"; both
				// use the body item's tier suffix.
				fighterBodyArmorT.setTexture(
					    	game.manager.get(game.getOverridenAsset(
					    					 "data/figures/armorbodyt"+
					    					  fighter.bodyType+
					    					  fighter.bodySubType+
					    					  game.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix")+".png"), Texture.class), 
							    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );									
			} else {
				// do not draw the armor image
				fighterBodyArmorT.setTexture(
				    	game.manager.get(game.getOverridenAsset(
				    					 "data/figures/empty.png"), Texture.class), 
						    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );													
			}
			if (!fighter.special.contains("nocul")) {	
				fighterBodyArmorL.setTexture(
					    	game.manager.get(game.getOverridenAsset(
					    					"data/figures/armorbodyl"+
					    					fighter.bodyType+
					    					fighter.bodySubType+
					    					game.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix")+".png"), Texture.class), 
							    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );		
			} else {
				// do not draw the armor image
				fighterBodyArmorL.setTexture(
				    	game.manager.get(game.getOverridenAsset(
				    					"data/figures/empty.png"), Texture.class), 
						    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );						
			}
			
		} else {
			
			// set empty
			fighterBodyArmorT.setTexture(
			    	game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), 
					Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );														
			// With no body item, both body-armour layers are blanked.
			fighterBodyArmorL.setTexture(
			    	game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), 
					Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );													
			
		}

		// check if we have an extra skin layer
		boolean hasSkinExtra = StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body"+fighter.bodyType+fighter.bodySubType+"skin"+currWeapon+realStatus, 0, ":") >= 0;
		// An extra skin layer exists when the body type's colon-separated skinExtra list in stats
		// holds body+bodyType+bodySubType+"skin"+weapon+status; body type "m", subtype "1", weapon
		// "2h1" and status "idle" look for "bodym1skin2h1idle".
		if (hasSkinExtra) {
			
			// there is an extra layer, add it			
	    	fighterSkinExtra.setTexture(
			    	game.manager.get(game.getOverridenAsset(
								"data/figures/body"+
								fighter.bodyType+
			 					fighter.bodySubType+
								"skin"+
								currWeapon+
								realStatus+".png"
							), Texture.class),
	        		Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
	        // With the extra skin, the top-armour extra layer is set from the body item's tier,
	        // unless there is no body item or "nocut" is present.
	        fighterSkinExtra.setColor(Color.valueOf(fighter.skinColor));
	        
			// body armors
			if (fighter.body != null && !fighter.special.contains("nocut")) {
					
				// armor
				fighterBodyArmorTExtra.setTexture(
					    	game.manager.get(game.getOverridenAsset(
									    	"data/figures/armorbodyt"+
									    	fighter.bodyType+
									    	currWeapon+
									    	realStatus+
									    	game.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix")+".png"), Texture.class), 
							    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );		
			} else {
					
				// set an empty image
				fighterBodyArmorTExtra.setTexture(
			    	game.manager.get(game.getOverridenAsset(
			    					"data/figures/empty.png"), Texture.class),
					Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
			}			
			
		} else {
			
	    	// With no extra skin, both its layer and the top-armour extra are blanked; the
	    	// body-extra check below may set the armour extra again.
	    	fighterSkinExtra.setTexture(
		    	game.manager.get(game.getOverridenAsset(
		    			"data/figures/empty.png"), Texture.class),
				Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
	    	
			fighterBodyArmorTExtra.setTexture(
		    	game.manager.get(game.getOverridenAsset(
		    			"data/figures/empty.png"), Texture.class),
				Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );			
		}
	
		// check if we have an extra layer
		if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body"+fighter.bodyType+currWeapon+realStatus, 0, ":") >= 0) {
			
			// there is an extra layer, add it			

	    	fighterBodyExtra.setTexture(
			    	game.manager.get(game.getOverridenAsset(
								"data/figures/body"+
								fighter.bodyType+
								currWeapon+
								realStatus+".png"
							), Texture.class),
	        		Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
	        // The body-extra list entry leaves out the subtype: body+bodyType+weapon+status. When
	        // it matches, the top-armour extra is written with the same path the skin branch uses.
	        fighterBodyExtra.setColor(Color.valueOf(fighter.bodyColor));
	        
			// body armors
			if (fighter.body != null && !fighter.special.contains("nocut")) {
					
				// armor
				fighterBodyArmorTExtra.setTexture(
					    	game.manager.get(game.getOverridenAsset(
									    	"data/figures/armorbodyt"+
									    	fighter.bodyType+
									    	currWeapon+
									    	realStatus+
									    	game.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix")+".png"), Texture.class), 
							    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );		
			} else {
					
				// set an empty image
				fighterBodyArmorTExtra.setTexture(
					game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class),
					Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
			}			
			
		} else {
			
	    	// The extra body layer is blanked when the list has no match.
	    	fighterBodyExtra.setTexture(
		    	game.manager.get(game.getOverridenAsset(
		    			"data/figures/empty.png"), Texture.class),
				Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
	    	
			// the skin extra layer above may have set the armor layer already
			if (!hasSkinExtra) {
				fighterBodyArmorTExtra.setTexture(
			    	game.manager.get(game.getOverridenAsset(
			    			"data/figures/empty.png"), Texture.class),
					Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
			}
		}
	
		// off hand		
		if (fighter.offHand != null) {
			// The off-hand path is item id, tier suffix, "oh", status and arms type; with no
			// off-hand, the layer gets the empty image.
			fighterOffHand.setTexture(
			    	game.manager.get(game.getOverridenAsset(
	    				 	 "data/figures/"+
						 	  fighter.offHand.id+
						 	  game.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix")+
						 	  "oh"+
						 	  realStatus+
						 	  fighter.armsType+".png"), Texture.class), 
				 	 Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );					
		} else {
			fighterOffHand.setTexture(
		    	game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), 
		    	Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );																
		}
		
		// fix status before using it as part of weapon/magic drawing file name
		if (realStatus.equalsIgnoreCase("hit")) {
			// For "hit", the first letter of direction is appended, e.g. "left" gives "hitl". Only
			// the weapon layer below sees this, and direction must be non-empty here or substring
			// throws. Afterwards the stack's actions are cleared, and it is scaled uniformly by
			// fighter.size parsed as a float.
			realStatus += direction.substring(0,1);
		}			

		// weapon
		fighterWeapon.setTexture(
			 	game.manager.get(game.getOverridenAsset(
			 	 "data/figures/"+
			 	  fighter.weapon.id+
			 	  game.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix")+
			 	  currWeapon+
			 	  realStatus+
			 	  fighter.armsType+".png"), Texture.class), 
			 	 Float.valueOf(fighterCharacter.getWidth()).intValue(), Float.valueOf(fighterCharacter.getHeight()).intValue() );
 		
        // reset actions
        fighterCharacter.clearActions();
        
 		// scale
   	 	fighterCharacter.setScale(Float.parseFloat(fighter.size),Float.parseFloat(fighter.size));        
    }    
	
}
