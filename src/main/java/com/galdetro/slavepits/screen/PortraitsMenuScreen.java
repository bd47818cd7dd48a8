/*
 * Builds a grid of clickable portrait icons from the portraits atlas, skipping reserved regions
 * and, depending on what PropertiesReader.verifyKey returns, restricted ones. Touching an icon
 * writes the chosen portrait into the screen that opened this menu and then switches back to that
 * same screen instance. That screen is either a DuelSetupScreen, where owner picks the host or
 * client side, or a TournamentGameScreen. render only advances and draws the stage that create
 * fills.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Array;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.util.PropertiesReader;

public class PortraitsMenuScreen extends BaseScreen {

    // which portrait did the player click (host or client)
    public String owner;

    // the screen to return to after a portrait has been chosen
    private BaseScreen previousScreen;


    /**
     * selectedPortrait is compared case-insensitively with "host" when a portrait is picked; any
     * other value updates the client side of a DuelSetupScreen.
     */
    public PortraitsMenuScreen(SlavePitsGame game, BaseScreen previousScreen, String selectedPortrait)
    {
        super(game);

        // save the previous screen
        this.previousScreen = previousScreen;

        // who requested this screen
        this.owner = selectedPortrait;

        // set up the stage
        create();
    }


    @Override
    public void create()
    {
        // The path goes through getOverridenAsset before the lookup, so the asset manager must
        // already have loaded the atlas under the resolved path, or get fails.
        TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"), TextureAtlas.class);
        Array<TextureAtlas.AtlasRegion> allPortraits = portraitsAtlas.getRegions();

        // setup portrait menu layout
        int rowCount, columnCount;
        if(game.portraitmode) {
            rowCount = 8;
            columnCount = 6;
        } else {
            rowCount = 5;
            columnCount = 8;
        }
        // The icon size leaves room for one extra icon as margin: columnCount+1 icons across the
        // width in portrait mode, or rowCount+1 icons down the height otherwise; e.g. portrait
        // mode with a view width of 700 gives 700/7 = 100.
        float iconSize = (game.portraitmode? game.viewWidth : game.viewHeight) / (game.portraitmode? columnCount + 1 : rowCount + 1);

        // numPortrait counts only the icons actually placed, so skipped regions leave no gaps in
        // the grid.
        int numPortrait = 0;
        // Regions are placed in the order getRegions returns them, and every filter below uses
        // continue before numPortrait is incremented.
        for(TextureAtlas.AtlasRegion currPortrait : allPortraits) {

            // reserved (hardcoded) names
            if(currPortrait.name.equalsIgnoreCase("portraitframe")) continue;
            if(currPortrait.name.equalsIgnoreCase("portraitframeoutline")) continue;

            // reserved (predefined) text portraits
            if(currPortrait.name.equalsIgnoreCase("peiko")) continue;
            if(currPortrait.name.equalsIgnoreCase("plaura")) continue;
            if(currPortrait.name.equalsIgnoreCase("ptam")) continue;
            if(currPortrait.name.equalsIgnoreCase("punknown")) continue;
            if(currPortrait.name.equalsIgnoreCase("pcaravanmaster")) continue;
            if(currPortrait.name.equalsIgnoreCase("ppitsmaster")) continue;
            
            // these are only available with the "extra" key
            if(!PropertiesReader.verifyKey(game.mail, game.key, game.checksum).equalsIgnoreCase("extra"))
            {
                if(currPortrait.name.equalsIgnoreCase("p01")) continue;
                if(currPortrait.name.equalsIgnoreCase("p02")) continue;
                if(currPortrait.name.equalsIgnoreCase("p03")) continue;            
                if(currPortrait.name.equalsIgnoreCase("p41")) continue;
                if(currPortrait.name.equalsIgnoreCase("p42")) continue;
                if(currPortrait.name.equalsIgnoreCase("p43")) continue;            
            }

            // if free version, show only a small number of portraits
            if(PropertiesReader.verifyKey(game.mail, game.key, game.checksum).equalsIgnoreCase("free")) {
                // When the key check returns "free", only the twelve names listed pass; a "free"
                // result also fails the "extra" test above, so both filters apply together.
                if(!(currPortrait.name.equalsIgnoreCase("p00") ||
                   currPortrait.name.equalsIgnoreCase("p04") ||
                   currPortrait.name.equalsIgnoreCase("p11") ||
                   currPortrait.name.equalsIgnoreCase("p12") ||
                   currPortrait.name.equalsIgnoreCase("p13") ||
                   currPortrait.name.equalsIgnoreCase("p14") ||
                   currPortrait.name.equalsIgnoreCase("p15") ||
                   currPortrait.name.equalsIgnoreCase("p16") ||
                   currPortrait.name.equalsIgnoreCase("p17") ||
                   currPortrait.name.equalsIgnoreCase("p18") ||
                   currPortrait.name.equalsIgnoreCase("p19") ||
                   currPortrait.name.equalsIgnoreCase("p20"))) continue;
            }


            BaseActor newPortrait = new BaseActor();
            newPortrait.setTexture(currPortrait, iconSize, iconSize);
            // x centres a columnCount-wide grid and y stacks rows downward from the top with half
            // an icon of margin, plus two thirds of an icon more in portrait mode; e.g. width 700,
            // height 1000, iconSize 100, 6 columns: icon 7 is column 1, row 1, so x = (700-600)/2
            // + 100 = 150 and y = 1000 - 200 - 50 - 66.7 ≈ 683.3.
            newPortrait.setPosition((game.viewWidth - iconSize * columnCount)/2 + iconSize * (numPortrait%columnCount),
                                    game.viewHeight - iconSize * ((numPortrait/columnCount) + 1) - iconSize/2 -
                                    (game.portraitmode ? iconSize * 2/3 : 0));
            // The region name is stored on the actor so the listener can tell which portrait was
            // touched from the event's listener actor.
            newPortrait.params.put("name", currPortrait.name);
            newPortrait.addListener(new InputListener() {

                // accept the touch so that touchUp gets called
                @Override
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                {
                    return true;
                }


                // actor on the menu has been touched
                @Override
                public void touchUp(InputEvent event, float x, float y, int pointer, int button)
                {
                    // getListenerActor returns the actor this listener was added to, the portrait
                    // icon itself, even if the touch hit a child.
                    BaseActor eventActor = (BaseActor) event.getListenerActor();
                    String portraitName = (String) eventActor.params.get("name");

                    // If previousScreen is neither type, nothing is changed, but the screen is
                    // still switched back below.
                    if(previousScreen instanceof DuelSetupScreen) {
                        // Each side rebuilds its fighter through Fighter.changeAppearance and
                        // gives its preview image this icon's region at the image's current size,
                        // truncated to int, plus the same name in params.
                        if(owner.equalsIgnoreCase("host")) {
                            ((DuelSetupScreen) previousScreen).hostFighter = Fighter.changeAppearance(game,
                                    portraitName, ((DuelSetupScreen) previousScreen).hostFighter, false, true);
                            ((DuelSetupScreen) previousScreen).portraitImageP1.setTexture(eventActor.region,
                                    ((Float) ((DuelSetupScreen) previousScreen).portraitImageP1.getWidth()).intValue(),
                                    ((Float) ((DuelSetupScreen) previousScreen).portraitImageP1.getHeight()).intValue());
                            ((DuelSetupScreen) previousScreen).portraitImageP1.params.put("name", portraitName);
                        } else {
                            ((DuelSetupScreen) previousScreen).clientFighter = Fighter.changeAppearance(game,
                                    portraitName, ((DuelSetupScreen) previousScreen).clientFighter, false, true);
                            ((DuelSetupScreen) previousScreen).portraitImageP2.setTexture(eventActor.region,
                                    ((Float) ((DuelSetupScreen) previousScreen).portraitImageP2.getWidth()).intValue(),
                                    ((Float) ((DuelSetupScreen) previousScreen).portraitImageP2.getHeight()).intValue());
                            ((DuelSetupScreen) previousScreen).portraitImageP2.params.put("name", portraitName);
                        }

                        // send a message to peer to notify the change
                        ((DuelSetupScreen) previousScreen).sendMessage("change","");
                    } else if(previousScreen instanceof TournamentGameScreen) {
                        ((TournamentGameScreen) previousScreen).fighter = Fighter.changeAppearance(game,
                                portraitName, ((TournamentGameScreen) previousScreen).fighter, true, false);

                        // change the portrait image
                        ((TournamentGameScreen) previousScreen).portraitImage.setTexture(eventActor.region,
                                ((Float) ((TournamentGameScreen) previousScreen).portraitImage.getWidth()).intValue(),
                                ((Float) ((TournamentGameScreen) previousScreen).portraitImage.getHeight()).intValue());
                        ((TournamentGameScreen) previousScreen).portraitImage.params.put("name", portraitName);
                    }

                    // go back to the previous screen
                    game.setScreen(previousScreen);
                }
            });
            stage.addActor(newPortrait);
            // Incremented only after the actor is added, so the next accepted region takes the
            // next grid cell.
            numPortrait++;
        }
    }


    /**
     * Actors are updated first, then the screen is cleared to dark grey and the stage drawn, so
     * each frame shows the state after this frame's act.
     */
    @Override
    public void render(float deltaTime)
    {
        // update all actors
        stage.act(deltaTime);

        Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        stage.draw();

    }
}
