/*
 * Runs an in-game pause menu drawn over a dimmed backdrop, with four stacked buttons (resume,
 * options, main menu, exit) and a lexicon link. A button press does not act at once: its touchUp
 * records a selection, plays a whip sound, puts a randomly chosen blood-text splash beside the
 * pressed button and sets menuBlocked to 100. render then lowers menuBlocked by 2 each frame,
 * shows the splash while it is between 2 and 50, and acts on the selection once it reaches 2 or
 * less. keyDown gives keyboard users the lexicon on F1 and sends a resume press through the same
 * delayed path.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.util.PropertiesReader;

public class GameMenuScreen extends BaseScreen {

    /**
     * Screen that was active when the menu opened; resume returns to it, while main menu and exit
     * dispose it.
     */
    private BaseScreen previousScreen;
    /**
     * Countdown in frames, not seconds: 100 falling by 2 per render call lasts 50 frames whatever
     * dt is, and any value of 0 or less means presses are accepted.
     */
    private float menuBlocked = 0f;
    /**
     * One of "option1" to "option4", written together with menuBlocked so that render finds it set
     * whenever the countdown is running.
     */
    private String selection;
    /**
     * One splash actor shared by all four buttons; each press retextures and moves it, and it
     * starts hidden.
     */
    private BaseActor bloodtext;
    /**
     * Public so that keyDown can fire a synthetic touchUp at it.
     */
    public TextButton resumeButton;
    
    /**
     * 
     * @param g Game class instance
     * @param s previous game screen
     */
    public GameMenuScreen(SlavePitsGame g, BaseScreen s)
    {
        // create runs at the end of the constructor, after super has set game, because it reads
        // game for assets, sizes and messages.
        super(g);
        
        previousScreen = s;
        
        create();
    }

    @Override
    public void create() 
    {
        BaseActor mapOverlay = new BaseActor();
        // Covers the whole view; the black colour at 0.7 alpha tints the texture to darken
        // whatever screen shows beneath.
        mapOverlay.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"),Texture.class), game.viewWidth, game.viewHeight);
        mapOverlay.setColor(new Color(0, 0, 0, 0.7f));
        mapOverlay.setPosition(0, 0);
        stage.addActor(mapOverlay);
        
        TextureAtlas atlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
        
        BaseActor menu4 = new BaseActor();
        menu4.setTexture(atlas.findRegion("menuinitial4"),UIHelpers.calcWidthProportion(game, 35f, 70f), UIHelpers.calcHeightProportion(game, 40f, 40f));
        // Centres the panel; the four buttons below take their width and height from it.
        menu4.setPosition((game.viewWidth - menu4.getWidth())/2, (game.viewHeight - menu4.getHeight())/2);
        stage.addActor(menu4);
        
        // Added to the stage before the buttons, so the buttons are drawn on top of the splash.
        bloodtext = new BaseActor();
        bloodtext.setPosition(0,0);
        bloodtext.setVisible(false);        
        stage.addActor(bloodtext);                
                        
        // Each button is as wide as the panel and a quarter of its height, with font scale
        // width/300 (a 600-wide panel gives 2). Resume, options, main menu and exit start at
        // centre + h/4, centre, centre - h/4 and centre - h/2, so the four rows span exactly the
        // panel's height.
        resumeButton = new TextButton(PropertiesReader.getMessage(game.gameMessages,"gamemenu.resume"), game.uiSkin, "menu");
        resumeButton.setWidth(menu4.getWidth());
        resumeButton.setHeight(menu4.getHeight()/4);
        resumeButton.getLabel().setFontScale(menu4.getWidth()/300);
        resumeButton.setPosition(game.viewWidth/2 - menu4.getWidth()/2, game.viewHeight/2 + menu4.getHeight()/4);

        resumeButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //when touched return true (event got handled)
                return true;
            }

            // Ignored while a countdown runs, so a second press on this or any other button cannot
            // change the selection until the first one has been carried out.
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (menuBlocked<=0){
                    menuBlocked = 100;
                    selection = "option1";
                    game.manager.get(game.getOverridenAsset("sound/whipcrack.ogg"), Sound.class).play(game.soundVolume);
                    TextureAtlas atlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
                    
                    // MathUtils.random(2) yields 0, 1 or 2, so the region is bloodtext1 to
                    // bloodtext3; for example, 1 gives "bloodtext2", or "bloodtext2nonviolent"
                    // when the violence filter is on.
                    bloodtext.setTexture(atlas.findRegion(game.violenceFilter ? "bloodtext"+(MathUtils.random(2)+1)+"nonviolent" :  "bloodtext"+(MathUtils.random(2)+1)),UIHelpers.calcWidthProportion(game, 31.5f, 63f), UIHelpers.calcHeightProportion(game, 4.5f, 4.5f));        
                    // Offsets from the pressed button: a 400x100 button at (100, 300) puts the
                    // splash at x = 100 + 20 = 120 and y = 300 + 25 + 4 = 329.
                    bloodtext.setPosition(event.getListenerActor().getX()+event.getListenerActor().getWidth()/20, event.getListenerActor().getY()+event.getListenerActor().getHeight()/4+event.getListenerActor().getHeight()/25); 
                }
            }
        });
        stage.addActor(resumeButton);

        TextButton optionsButton = new TextButton(PropertiesReader.getMessage(game.gameMessages,"mainmenu.options"), game.uiSkin, "menu");
        // Same handling as resume, recording "option2".
        optionsButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //when touched return true (event got handled)
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (menuBlocked<=0){
                    menuBlocked = 100;
                    selection = "option2";
                    game.manager.get(game.getOverridenAsset("sound/whipcrack.ogg"), Sound.class).play(game.soundVolume);
                    TextureAtlas atlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
                    
                    bloodtext.setTexture(atlas.findRegion(game.violenceFilter ? "bloodtext"+(MathUtils.random(2)+1)+"nonviolent" :  "bloodtext"+(MathUtils.random(2)+1)),UIHelpers.calcWidthProportion(game, 31.5f, 63f), UIHelpers.calcHeightProportion(game, 4.5f, 4.5f));        
                    bloodtext.setPosition(event.getListenerActor().getX()+event.getListenerActor().getWidth()/20, event.getListenerActor().getY()+event.getListenerActor().getHeight()/4+event.getListenerActor().getHeight()/25); 
                }                
            }
        });
        optionsButton.setWidth(menu4.getWidth());
        optionsButton.setHeight(menu4.getHeight()/4);
        optionsButton.getLabel().setFontScale(menu4.getWidth()/300);
        optionsButton.setPosition(game.viewWidth/2 - menu4.getWidth()/2, game.viewHeight/2);

        stage.addActor(optionsButton);
        
        TextButton menuButton = new TextButton(PropertiesReader.getMessage(game.gameMessages,"mainmenu.mainmenu"), game.uiSkin, "menu");
        // Same handling as resume, recording "option3".
        menuButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //when touched return true (event got handled)
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (menuBlocked<=0){
                    menuBlocked = 100;
                    selection = "option3";
                    game.manager.get(game.getOverridenAsset("sound/whipcrack.ogg"), Sound.class).play(game.soundVolume);
                    TextureAtlas atlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
                    
                    bloodtext.setTexture(atlas.findRegion(game.violenceFilter ? "bloodtext"+(MathUtils.random(2)+1)+"nonviolent" :  "bloodtext"+(MathUtils.random(2)+1)),UIHelpers.calcWidthProportion(game, 31.5f, 63f), UIHelpers.calcHeightProportion(game, 4.5f, 4.5f));        
                    bloodtext.setPosition(event.getListenerActor().getX()+event.getListenerActor().getWidth()/20, event.getListenerActor().getY()+event.getListenerActor().getHeight()/4+event.getListenerActor().getHeight()/25); 
                }
            }
        });
        menuButton.setWidth(menu4.getWidth());
        menuButton.setHeight(menu4.getHeight()/4);
        menuButton.getLabel().setFontScale(menu4.getWidth()/300);
        menuButton.setPosition(game.viewWidth/2 - menu4.getWidth()/2, game.viewHeight/2 - menu4.getHeight()/4);                

        stage.addActor(menuButton);                
        
        TextButton exitButton = new TextButton(PropertiesReader.getMessage(game.gameMessages,"mainmenu.exit"), game.uiSkin, "menu");
        // Same handling as resume, recording "option4".
        exitButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //when touched return true (event got handled)
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (menuBlocked<=0){
                    menuBlocked = 100;
                    selection = "option4";
                    game.manager.get(game.getOverridenAsset("sound/whipcrack.ogg"), Sound.class).play(game.soundVolume);
                    TextureAtlas atlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
                    
                    bloodtext.setTexture(atlas.findRegion(game.violenceFilter ? "bloodtext"+(MathUtils.random(2)+1)+"nonviolent" :  "bloodtext"+(MathUtils.random(2)+1)),UIHelpers.calcWidthProportion(game, 31.5f, 63f), UIHelpers.calcHeightProportion(game, 4.5f, 4.5f));        
                    bloodtext.setPosition(event.getListenerActor().getX()+event.getListenerActor().getWidth()/20, event.getListenerActor().getY()+event.getListenerActor().getHeight()/4+event.getListenerActor().getHeight()/25); 
                }
            }
        });
        exitButton.setWidth(menu4.getWidth());
        exitButton.setHeight(menu4.getHeight()/4);
        exitButton.getLabel().setFontScale(menu4.getWidth()/300);
        exitButton.setPosition(game.viewWidth/2 - menu4.getWidth()/2, game.viewHeight/2 - menu4.getHeight()/2);

        stage.addActor(exitButton);
        
        // Text depends on whether game.input equals "keyboard", ignoring case; any other value
        // gets the touch wording.
        Label lexiconLabel = new Label(game.input.equalsIgnoreCase("keyboard") ? PropertiesReader.getMessage(game.gameMessages,"lexicon.key") : PropertiesReader.getMessage(game.gameMessages,"lexicon.touch"), game.uiSkin, "default");
        lexiconLabel.setColor(game.uiSkin.get("silver", Color.class));        
        lexiconLabel.setFontScale(game.viewHeight/game.heightBASE);
        // Right edge sits at 99% of the view width and top edge at the top of the view, both
        // measured from the label's preferred size after font scaling.
        lexiconLabel.setPosition(UIHelpers.calcWidthProportion(game, 99f, 99f) - lexiconLabel.getPrefWidth(), game.viewHeight - lexiconLabel.getPrefHeight());
        lexiconLabel.layout();
        lexiconLabel.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                //when touched return true (event got handled)
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Unlike the buttons, this switches at once with no countdown, and it gives
                    // the screen held in game.gameMenuScreen as the one to return to.
                    game.lexiconScreen = new LexiconScreen(game, game.gameMenuScreen);
                    game.setScreen(game.lexiconScreen);
            }
        });
        stage.addActor(lexiconLabel);        
    }

    @Override
    public void render(float dt) {
        // Checked before the decrement, so a press at 100 leaves the splash hidden for frames that
        // see 100 to 50, shows it for those seeing 48 down to 4, and acts on the frame that sees
        // 2, the fiftieth.
        if (menuBlocked>0){
            if (menuBlocked>2 && menuBlocked<50){
                bloodtext.setVisible(true);
                
            }else if (menuBlocked<=2){
                bloodtext.setVisible(false);
                if (selection.equalsIgnoreCase("option1")){
                    if (previousScreen instanceof CombatScreen){
                        // The crowd sound name comes from game.stats: phases, then arenas, then
                        // the combat screen's arena, then its "crowd" string. It is resumed and
                        // paused is cleared before the combat screen is shown again.
                        game.manager.get(game.getOverridenAsset("sound/"+((JSONObject)((JSONObject)game.stats.get("phases").get("arenas")).get(((CombatScreen)previousScreen).arena)).getString("crowd")+".ogg"), Sound.class).resume();
                        ((CombatScreen)previousScreen).paused = false;
                    }
                    game.setScreen(previousScreen);
                } else if (selection.equalsIgnoreCase("option2")){
                    // This menu is left in place rather than disposed when moving to the options
                    // screen.
                    game.optionsMenuScreen = new OptionsMenuScreen(game, true);
                    game.setScreen(game.optionsMenuScreen);
                } else if (selection.equalsIgnoreCase("option3")){
                    if (previousScreen instanceof CombatScreen){
                        // In a multiplayer game from combat, the peer is sent this message before
                        // the connection is dropped.
                        if (game.isMultiplayerGame()) game.networkPort.sendData("0_d_h");
                    }
                    // Any open port is closed and cleared whether or not the previous screen was a
                    // combat screen.
                    if (game.networkPort != null){
                        game.networkPort.terminate();
                        game.networkPort = null;
                    }
                    // Disposed because the main menu replaces it and nothing keeps a link back to
                    // it.
                    previousScreen.dispose();
                    game.mainMenuScreen = new MainMenuScreen(game);
                    game.setScreen(game.mainMenuScreen);
                } else if (selection.equalsIgnoreCase("option4")){                    
                    if (previousScreen instanceof CombatScreen){
                        if (game.isMultiplayerGame()) game.networkPort.sendData("0_d_h");
                    }
                    previousScreen.dispose();
                    // Disposes the game itself after the abandoned screen.
                    game.dispose();
                }
            }
            // Runs after any action as well, leaving menuBlocked at 0, so the menu accepts presses
            // again if it is shown later.
            menuBlocked -= 2;
        }
        // Actors keep updating during the countdown so the button press styles and the splash stay
        // current.
        stage.act(dt);
        
        // clear the screen
        Gdx.gl.glClearColor(0, 0, 0, 1); 
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // draw the actors
        stage.draw();        
    }
    
    /**
     * Returns true only for the resume key; F1 opens the lexicon but still returns false.
     */
    @Override
    public boolean keyDown(int i) 
    {
        // F1 opens the lexicon
        if (i==Input.Keys.F1){
            game.lexiconScreen = new LexiconScreen(game, game.gameMenuScreen);
            game.setScreen(game.lexiconScreen);
        }else if (i==Input.Keys.valueOf(game.nextkey) && resumeButton != null && resumeButton.isVisible()){
            InputEvent event = new InputEvent();
            event.setType(InputEvent.Type.touchUp);
            // Only a touchUp is fired, which goes through the resume listener's menuBlocked check,
            // splash and countdown just like a real press. The listener actor that the splash
            // position uses is the button itself.
            resumeButton.fire(event);
            return true;
        }
        return false;
    }        
}
