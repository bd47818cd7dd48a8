/*
 * Presents one fighter's talent tree, lets the player buy and sell talents against either a
 * reputation cap or tournament profits, and writes the result back to whichever screen opened it.
 * The constructor snapshots the fighter's talents and works out the spendable profits, then
 * create() builds one four-actor stack per talent from the "talents" stats. checkKnownTalents
 * decides which stacks show and how they are tinted. checkTalent applies each buy or sell and then
 * calls checkKnownTalents again. render composes the screen in layers and redraws a light mask
 * into an off-screen buffer only while changeFrameBuffer is set. The OK button copies the fighter
 * back to the opener; Cancel returns without writing anything back.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.game.Tournament;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Talent keys are either plain names, stored in fighter.talents with the value -1, or "base:level"
 * keys whose base maps to the highest owned level.
 */
public class TalentsMenuScreen extends BaseScreen 
{
	/**
	 * Screen restored by the OK and Cancel buttons; its type decides where results are written and
	 * whether packets are forwarded.
	 */
	private BaseScreen previousScreen;
	// FBO light mask
    private FrameBuffer frameBufferLights;
    /**
     * Set whenever the set of lit talents may have changed; render rebuilds the light mask once
     * and then clears it.
     */
    public boolean changeFrameBuffer;
    public Label reputationLabel;
	public Fighter fighter;
	/**
	 * Talents owned on entry; unless the save data is empty, these cannot be sold back, and only
	 * levels above the entry level can be removed.
	 */
	public HashMap<String, Integer> talentsOrig;
	public String fighterType;
	/**
	 * Reputation cap for non-tournament modes; 0 means no cap and is shown as "-".
	 */
	public int maxReputation = 0;
	/**
	 * Currency that talents cost in tournament mode; canPayTalent takes from it and removeTalent
	 * refunds into it.
	 */
	public int profits = 0;
	/**
	 * When set, profits come from the stored amount alone and are saved back whole as "store".
	 */
	public boolean extProfit = false;
	
	/**
	 * Each talent key maps to four actors in a fixed order: 0 frame, 1 icon, 2 background, 3
	 * light. render and checkKnownTalents rely on these indexes.
	 */
	private HashMap<String, ArrayList<BaseActor>> talentMap = new HashMap<String, ArrayList<BaseActor>>();
	private Label showLabel;
	private Button showButton;
	private Button applyButton;
	private Button exitButton;
	private Label tooltipText;
	private NinePatchActor tooltip;
	private Button tooltipButton;
	/**
	 * Talent of the open tooltip in touch mode, read by the tooltip button together with
	 * selectedHasRequisites.
	 */
	private String selectedTalent;
	private Boolean selectedHasRequisites;
	
    /**
     * Everything after the talents copy edits the cloned fighter, so the caller's fighter changes
     * only when OK writes back.
     */
    public TalentsMenuScreen(final SlavePitsGame game, BaseScreen screen, Fighter selectedFighter, String type, int reputationLimit, int leftProfits, boolean onlyFree)
    {
        super(game);
        previousScreen = screen;
        fighter = Fighter.clone(selectedFighter, true);
        talentsOrig = new HashMap<String, Integer>();
        for (String currKey : fighter.talents.keySet()) 
        	talentsOrig.put(currKey, fighter.talents.get(currKey)); 
        extProfit = onlyFree;
        // Profits stay 0 when opened from tournament setup, which also means no OK button and the
        // "reputation / cap" label format.
        if (!(previousScreen instanceof TournamentSetupScreen))
        {
	        if (extProfit)
	        	profits = Integer.parseInt(game.saveGame.get("store")) * 100;
	        else
	        {
	        	// Each unit of "store" is worth 100 profits: 150 left over plus a store of 2 gives
	        	// 350.
	        	profits = leftProfits;
	        	if (game.saveGame.get("store") != null)
	        		profits += Integer.parseInt(game.saveGame.get("store")) * 100;
	        }
        }
        fighterType = type;
        maxReputation = reputationLimit;

        // create
        create();
    }

    /**
     * Builds the backgrounds, header, talent stacks, tooltip and buttons. The talent stacks must
     * exist before checkKnownTalents runs, which happens before the tooltip is built.
     */
    public void create()
    {
        BaseActor background = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, background, game.getOverridenFilename("data/backgrounds/talentsbackground.png"), game.viewWidth, game.viewHeight, 0f, 0f);
        stage.addActor(background);
        
        background = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, background, game.getOverridenFilename("data/backgrounds/talentslevelsbackground.png"), game.viewWidth, game.viewHeight, 0f, 0f);
        stage.addActor(background);

        // reputation label
        StringBuilder reputationText = new StringBuilder();
        // With profits the label shows reputation followed by the remaining profits; otherwise it
        // shows reputation against the cap, for example "30 / 100" or "30 / -".
        if (profits > 0)
        {
        	reputationText.append("[#FF0000]");
			reputationText.append(fighter.reputation);
			reputationText.append(" [#999487]");
			reputationText.append(profits);
        }
        else
        {
        	reputationText.append("[#FF0000]");
			reputationText.append(fighter.reputation);
			reputationText.append(" / ");
			reputationText.append((maxReputation == 0) ? "-" : maxReputation);
        }
        
        reputationLabel = new Label(reputationText, game.uiSkin, "default");
        reputationLabel.setColor(game.uiSkin.get("silver", Color.class));
        reputationLabel.setFontScale(game.viewHeight / game.heightBASE);
        reputationLabel.setAlignment(Align.center);
        reputationLabel.setWidth(UIHelpers.calcWidthProportion(game, 25f, 25f));
        reputationLabel.setX((UIHelpers.calcWidthProportion(game, 50f, 50f) - reputationLabel.getWidth() / 2));	
        reputationLabel.setY((UIHelpers.calcHeightProportion(game, 99f, 99f) - reputationLabel.getPrefHeight()));
        
        showButton = new Button(game.uiSkin, "check");
        showButton.setWidth((UIHelpers.calcHeightProportion(game, 4.55f, 4.55f)));
        showButton.setHeight((UIHelpers.calcHeightProportion(game, 4.55f, 4.55f)));
        showButton.setX(game.viewWidth - UIHelpers.calcWidthProportion(game, 1f, 1f) - showButton.getWidth());
        showButton.setY(UIHelpers.calcHeightProportion(game, 99.5f, 99.5f) - showButton.getHeight());
        // "Show all" starts off in story mode, so talents whose requisites are unmet stay hidden
        // there.
        if (game.gameMode.equalsIgnoreCase("story"))
            showButton.setChecked(false);
        else
            showButton.setChecked(true);
        
        showButton.addListener(new InputListener()
        {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                return true;
            }
            
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) 
			{
            	// Toggling only re-runs the visibility pass; changeFrameBuffer is not set here.
            	checkKnownTalents(false);
			}
        });
        stage.addActor(showButton);
        
        showLabel = new Label(PropertiesReader.getMessage(game.gameMessages,"common.show.all"), game.uiSkin, "default");
        showLabel.setColor(game.uiSkin.get("silver", Color.class));
        showLabel.setFontScale(game.viewHeight / game.heightBASE);
        showLabel.setAlignment(Align.right);
        showLabel.setWidth(UIHelpers.calcWidthProportion(game, 25f, 25f));
        // Ends half a percent of view width left of the check button, using the header's width,
        // which matches this label's width.
        showLabel.setX((showButton.getX() - UIHelpers.calcWidthProportion(game, 0.5f, 0.5f) - reputationLabel.getWidth()));	
        showLabel.setY(UIHelpers.calcHeightProportion(game, 99f, 99f) - showLabel.getPrefHeight());
        
        // frame buffer
		frameBufferLights = new FrameBuffer(Pixmap.Format.RGBA8888, game.viewWidth.intValue(), game.viewHeight.intValue(), true);
		// Forces the first render to fill the light mask.
		changeFrameBuffer = true;
        
        // talents
        TextureAtlas talentAtlas = game.manager.get(game.getOverridenAsset("data/talents/talents.atlas"), TextureAtlas.class);
        TextureAtlas misceffectsAtlas = game.manager.get(game.getOverridenAsset("data/elements/misceffects.atlas"), TextureAtlas.class);
        
        // Converts the xPos/yPos units of the talent stats into screen pixels; talentSize is the
        // frame's edge in those pixels.
        float ratio = UIHelpers.calcHeightProportion(game, 37.5f, 35f) / 370f;
        float talentSize =  47f * ratio;
        for (String currTalent : game.stats.get("talents").keySet()) 
        {
        	// Leveled keys are read as a one-character base at index 0 and a one-digit level at
        	// index 2. "a:2" is skipped when talentsBlocked holds a=2 but built when it holds a=3;
        	// a plain talent is skipped whenever talentsBlocked holds it.
        	if (!currTalent.contains(":") && fighter.talentsBlocked.get(currTalent) == null || currTalent.contains(":") && 
				   (fighter.talentsBlocked.get(currTalent.subSequence(0, 1)) == null || fighter.talentsBlocked.get(currTalent.subSequence(0, 1)) > Integer.parseInt(currTalent.substring(2,3))))
        	{
	        	JSONObject currObjTalent = (JSONObject)game.stats.get("talents").get(currTalent);
	        	float currTalentX = Float.parseFloat(currObjTalent.getString("xPos"));
	        	float currTalentY = Float.parseFloat(currObjTalent.getString("yPos"));
	        	
	        	BaseActor currTalentFrame = new BaseActor();
	        	ArrayList<BaseActor> talentStack = new ArrayList<BaseActor>();
	        	currTalentFrame.setTexture(talentAtlas.findRegion("talenticonframe"), talentSize, talentSize);
	        	// Coordinates are offsets from the view's centre, raised by one talentSize; each
	        	// actor in the stack is centred on the same point by subtracting half its own
	        	// width.
	        	currTalentFrame.setPosition(currTalentX * ratio + game.viewWidth / 2f - currTalentFrame.getWidth() / 2f, currTalentY * ratio + game.viewHeight / 2f + talentSize - currTalentFrame.getWidth() / 2);
	        	currTalentFrame.params.put("talent", currTalent);
	        			
	        	currTalentFrame.addListener(new InputListener() 
	    		{
	    			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) 
	    			{
	    				return true;
	    			}
	    			
	    			public void touchUp(InputEvent ev, float x, float y, int pointer, int button) 
	    			{
	    			    BaseActor eventActor = (BaseActor)ev.getListenerActor();
	    			    // In touch mode a tap toggles the tooltip, and buying goes through the
	    			    // tooltip button. In keyboard mode hovering shows the tooltip and a click
	    			    // buys or sells at once.
	    			    if (!game.input.equalsIgnoreCase("keyboard"))
	    			    {
	    			    	if (tooltip.isVisible())
							{
								tooltipText.setText("");
								tooltip.setVisible(false);
								tooltipButton.setVisible(false);
							}
	    					else
	    						showTalentInfo(eventActor);
	    			    }
	    			    else
	    			    	checkTalent((String)eventActor.params.get("talent"), (Boolean)eventActor.params.get("hasRequisites"));
	    			}
	    			
	    			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) 
					{
	    				if (game.input.equalsIgnoreCase("keyboard"))
	    					showTalentInfo((BaseActor)event.getListenerActor());
					}
					
					public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) 
					{
						if (game.input.equalsIgnoreCase("keyboard"))
						{
							tooltipText.setText("");
							tooltip.setVisible(false);
							tooltipButton.setVisible(false);
						}
					}
        		});
	        	// Only the frame is added to the stage and receives input; checkKnownTalents below
	        	// refines this visibility.
	        	currTalentFrame.setVisible(currTalent.contains(":") || showButton.isChecked() || hasRequisites(currTalent));
	        	stage.addActor(currTalentFrame);
	        	
        		talentStack.add(currTalentFrame);
	        	        		
	        	BaseActor currTalentIcon = new BaseActor();
	        	currTalentIcon.setTexture(talentAtlas.findRegion(currObjTalent.getString("imagePrefix")), talentSize * 3f / 5f, talentSize * 3f / 5f);
	        	currTalentIcon.setColor(Color.valueOf(currObjTalent.getString("color")));
	        	currTalentIcon.setPosition(currTalentX * ratio + game.viewWidth / 2f - currTalentIcon.getWidth() / 2f, currTalentY * ratio + game.viewHeight / 2f + talentSize - currTalentIcon.getWidth() / 2);
	        	
        		talentStack.add(currTalentIcon);
	        	
	        	// Higher levels get a larger glow: "a:3" gives 1 + 0.2 × 3 = 1.6, so the
	        	// background is 3.2 and the light 4.8 talentSizes wide.
	        	float lightRatio = 1f;
	        	if (currTalent.contains(":"))
		        	lightRatio += 0.2f * Float.parseFloat(currTalent.split(":")[1]);
	        		        	
	        	BaseActor currTalentIconBackground = new BaseActor();
	        	currTalentIconBackground.setTexture(talentAtlas.findRegion("talenticonbackground"), talentSize * 2f * lightRatio, talentSize * 2f * lightRatio);
	        	currTalentIconBackground.setPosition(currTalentX * ratio + game.viewWidth / 2f - currTalentIconBackground.getWidth() / 2f, currTalentY * ratio + game.viewHeight / 2f + talentSize - currTalentIconBackground.getWidth() / 2);
	        	// Background and light are never added to the stage; render draws them itself with
	        	// additive blending.
	        	currTalentIconBackground.setVisible(false);
	        	
	        	talentStack.add(currTalentIconBackground);
	        	
	        	BaseActor currTalentIconLight = new BaseActor();
	        	currTalentIconLight.setTexture(misceffectsAtlas.findRegion("light2"), talentSize * 3f * lightRatio, talentSize * 3f * lightRatio);
	        	currTalentIconLight.setPosition(currTalentX * ratio + game.viewWidth / 2f - currTalentIconLight.getWidth() / 2f, currTalentY * ratio + game.viewHeight / 2f + talentSize - currTalentIconLight.getWidth() / 2);
	   	    	currTalentIconLight.setVisible(false);
	        	
	        	talentStack.add(currTalentIconLight);
	        	
	        	// Keys filtered out above get no stack, which is why lookups of a next level can
	        	// return null.
	        	talentMap.put(currTalent, talentStack);
        	}
        }        
        
        // Sets each stack's visibility, tint and "hasRequisites" flag, which the frame listeners
        // and tooltip read.
        checkKnownTalents(false);
        
        tooltipText = new Label("", game.uiSkin, "default");
        tooltipText.setFontScale(game.viewHeight / game.heightBASE);
        tooltipText.setAlignment(Align.topLeft);
        tooltipText.setColor(new Color(0.75f, 0.75f, 0.75f, 1f));
        tooltipText.setWrap(true);
        tooltipText.setWidth(UIHelpers.calcWidthProportion(game, 25f, 25f));
        tooltipText.setVisible(false);

        tooltip = new NinePatchActor(game.uiSkin.get("scrollpanel", NinePatch.class));
        tooltip.setWidth(UIHelpers.calcWidthProportion(game, 25f, 25f));
        tooltip.setHeight(UIHelpers.calcWidthProportion(game, 25f, 25f));
        tooltip.setVisible(false);
        // Tapping the panel itself closes the tooltip and hides its button.
        tooltip.addListener(new InputListener()
	    {
	        @Override
	        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
	        {
	            return true;
	        }
	        
	        @Override
	        public void touchUp(InputEvent event, float x, float y, int pointer, int button)
	        {
	        	tooltipText.setText("");
	        	tooltip.setVisible(false);
	        	tooltipButton.setVisible(false);
	        }
	    });
        stage.addActor(tooltip);
        
        // tooltip button
        tooltipButton = new Button(game.uiSkin, "talentmenu");
		tooltipButton.addListener(new InputListener()
		{
			@Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                return true;
            }
            
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) 
			{
            	// Acts on the talent remembered by showTalentInfo rather than on the tapped actor.
            	checkTalent(selectedTalent, selectedHasRequisites);
				tooltipText.setText("");
	        	tooltip.setVisible(false);
	        	tooltipButton.setVisible(false);
			}
		});
		tooltipButton.setWidth(UIHelpers.calcHeightProportion(game, 4f, 4f));
		tooltipButton.setHeight(UIHelpers.calcHeightProportion(game, 4f, 4f));
		tooltipButton.setVisible(false);
		stage.addActor(tooltipButton);
		
        // From tournament setup only Cancel exists; render checks the same condition before
        // drawing applyButton, which stays null otherwise.
        if (!(previousScreen instanceof TournamentSetupScreen))
        {
	        applyButton = new Button(game.uiSkin, "ok");
			applyButton.addListener(new InputListener()
			{
				@Override
	            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
	            {
	                return true;
	            }
	            
	            @Override
	            public void touchUp(InputEvent event, float x, float y, int pointer, int button) 
				{
					// Writes the edited fighter back according to the opener. Duel setup receives
					// the whole fighter and is told to send a "change" message; the other screens
					// copy reputation and talents and store them in the save data.
					if (previousScreen instanceof DuelSetupScreen)
					{
						if (fighterType.equalsIgnoreCase("host"))
						{
							((DuelSetupScreen)previousScreen).hostFighter = fighter;
							((DuelSetupScreen)previousScreen).reputationP1.setText(fighter.reputation + " / " + ((maxReputation == 0) ? "-" : maxReputation));
						}
						else
						{
							((DuelSetupScreen)previousScreen).clientFighter = fighter;
							((DuelSetupScreen)previousScreen).reputationP2.setText(fighter.reputation + " / " + ((maxReputation == 0) ? "-" : maxReputation));
						}
						((DuelSetupScreen)previousScreen).sendMessage("change", "");
					}
					else if (previousScreen instanceof PrepSetupScreen)
					{
						((PrepSetupScreen)previousScreen).hostFighter.reputation = fighter.reputation;
						((PrepSetupScreen)previousScreen).hostFighter.talents = fighter.talents;
						((PrepSetupScreen)previousScreen).reputationLabel.setText(fighter.reputation + " / " + maxReputation);
						// Prep setup keeps its fighter's talents in the save data as a string
						// built by Fighter.getTalentsString.
						game.saveGame.put("talents", Fighter.getTalentsString(fighter.talents));
					}
					else if (previousScreen instanceof TournamentEventScreen)
					{
						game.campaignFighter.reputation = fighter.reputation;
						game.campaignFighter.talents = fighter.talents;
						game.saveGame.put("reputation", ""+fighter.reputation);
						game.saveGame.put("talents", Fighter.getTalentsString(fighter.talents));
						// Any profits above the saved "profits" value go back into "store" in
						// whole hundreds: saved 500 and current 750 give a store of 2, the
						// remainder below 100 being dropped by integer division. If current
						// profits are not above the saved value, store is zeroed and profits are
						// saved.
						if (!extProfit)
						{
							if (game.saveGame.get("store") == null)
								game.saveGame.put("profits", ""+profits);
							else if (profits > Integer.parseInt(game.saveGame.get("profits")))
								game.saveGame.put("store", "" + (profits - Integer.parseInt(game.saveGame.get("profits"))) / 100);
							else
							{
								game.saveGame.put("store", "0");
								game.saveGame.put("profits", ""+profits);
							}
						}
						else
							game.saveGame.put("store", ""+profits / 100);
					}
					game.setScreen(previousScreen);
					// Switched before it is disposed, so the released frame buffer is never drawn.
					dispose();
				}
			});
			applyButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
			applyButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
			applyButton.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f) - applyButton.getWidth());
			applyButton.setY(UIHelpers.calcHeightProportion(game, 1f, 1f));
			stage.addActor(applyButton);
        }
        
        exitButton = new Button(game.uiSkin, "cancel");
		exitButton.addListener(new InputListener()
		{
			@Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
            {
                return true;
            }
            
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) 
			{
				// Edits live only on the fighter held by this screen, so leaving here writes
				// nothing back.
				game.setScreen(previousScreen);
				dispose();
			}
		});
		exitButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		exitButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		exitButton.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		exitButton.setY(UIHelpers.calcHeightProportion(game, 1f, 1f));
		stage.addActor(exitButton);
    }

    /**
     * Draws the stage once, then redraws the talent layers over it in passes with different blend
     * functions so that lights and backgrounds glow additively. The frame buffer is rebuilt only
     * on frames where changeFrameBuffer is set.
     */
    public void render(float deltaTime) 
    {
        game.manager.update();
        stage.act(deltaTime);

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // This pass draws every stage actor, including the tooltip and buttons; the passes below
        // draw over it.
        stage.draw();
        stage.getViewport().apply(); 
        
        // draw to frame buffer
        if (changeFrameBuffer)
        {
        	// The light mask holds only the glow sprites of talents that pass the same visibility
        	// test used for the other layers.
        	frameBufferLights.begin();

        	// clear the frame buffer
        	Gdx.gl.glClearColor(0.2f, 0.2f, 0.2f, 1);
        	// The dark grey base becomes the dimming factor for everything outside the lights when
        	// the mask is multiplied onto the screen.
        	Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        	
			// Additive blending lets overlapping glows brighten each other.
			stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
			stage.getBatch().begin();
			for (String currTalent : talentMap.keySet()) 
			{
				ArrayList<BaseActor> currStack = talentMap.get(currTalent);
				if (currTalent.contains(":") || showButton.isChecked() || hasRequisites(currTalent) || hasTalentLevel(currTalent))
					currStack.get(3).draw(stage.getBatch(), 1f);
			}
			stage.getBatch().end();
	
			// finish rendering to the frame buffer
			frameBufferLights.end(
					stage.getViewport().getScreenX(),
					stage.getViewport().getScreenY(),
					stage.getViewport().getScreenWidth(),
					stage.getViewport().getScreenHeight());
        	// The mask is reused on later frames until a buy, sell or create sets the flag again.
        	changeFrameBuffer = false;
        }
        stage.getViewport().apply();
        
        // render frame buffer
        stage.getBatch().setBlendFunction(GL20.GL_DST_COLOR, GL20.GL_ZERO);
		stage.getBatch().begin();
		// Drawn with a DST_COLOR, ZERO blend, so each screen pixel is multiplied by the mask:
		// unlit areas fall to 0.2 of their brightness. The UVs run from 0,0 to 1,1, spanning the
		// whole buffer.
		stage.getBatch().draw(frameBufferLights.getColorBufferTexture(), 0, 0, game.viewWidth, game.viewHeight, 0, 0, 1, 1);
		stage.getBatch().end();
		
		stage.getViewport().apply();
		
        // draw talent icon backgrounds
		stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE);
		// Icon backgrounds are added on top of the darkened scene, so they stay bright.
		stage.getBatch().begin();
		for (String currTalent : talentMap.keySet()) 
		{
			ArrayList<BaseActor> currStack = talentMap.get(currTalent);
			if (currTalent.contains(":") || showButton.isChecked() || hasRequisites(currTalent) || hasTalentLevel(currTalent))
				currStack.get(2).draw(stage.getBatch(), 1f);
		}
		stage.getBatch().end();
        
        // draw talent icons and frames
		stage.getViewport().apply();
		// Normal alpha blending is restored so icons, then frames above them, cover the glow.
		stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        stage.getBatch().begin();
        for (String currTalent : talentMap.keySet())
		{
        	ArrayList<BaseActor> currStack = talentMap.get(currTalent);
        	if (currTalent.contains(":") || showButton.isChecked() || hasRequisites(currTalent) || hasTalentLevel(currTalent))
        	{
	        	currStack.get(1).draw(stage.getBatch(), 1f);
	        	currStack.get(0).draw(stage.getBatch(), 1f);
        	}
		}
        // The tooltip panel, header and buttons are drawn again so the darkening pass does not
        // leave them dimmed.
        tooltip.draw(stage.getBatch(), 1f);
        reputationLabel.draw(stage.getBatch(), 1f);
        showButton.draw(stage.getBatch(), 1f);
        showLabel.draw(stage.getBatch(), 1f);
        if (!(previousScreen instanceof TournamentSetupScreen))
        	applyButton.draw(stage.getBatch(), 1f);
		exitButton.draw(stage.getBatch(), 1f);
        stage.getBatch().end();
        stage.getViewport().apply();
        
        // draw tooltip text and button
        stage.getBatch().setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        stage.getBatch().begin();
        // Tooltip text and button come last so no talent layer can cover them.
        tooltipText.draw(stage.getBatch(), 1f);
        if (tooltipButton.isVisible())
				tooltipButton.draw(stage.getBatch(), 1f);
        stage.getBatch().end();
        stage.getViewport().apply();
    }
    
    /**
     * Called by the OK and Cancel handlers right after the screen switch. It releases the two
     * background assets and the light mask buffer.
     */
    public void dispose() 
    {
    	UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset("data/backgrounds/talentsbackground.png"));
    	UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset("data/backgrounds/talentslevelsbackground.png"));
    	frameBufferLights.dispose();
    }

    /**
     * While this screen is shown, network messages still reach the duel setup screen that opened
     * it.
     */
    public void receivedPacket(String content)
    {
		if (previousScreen instanceof DuelSetupScreen)
			previousScreen.receivedPacket(content);
    }
    
    /**
     * Builds the tooltip text for a talent, sizes and places the panel beside the icon, and in
     * touch mode decides whether the buy/sell button is offered.
     */
    private void showTalentInfo(BaseActor talentActor)
    {
    	String talent = (String)talentActor.params.get("talent");
    	
    	StringBuilder info = new StringBuilder();
		// Plain talents show their name, their requisites in red and a description. Leveled
		// talents show a shared "1/2/3" title, the owned level and the level 1 description.
		if (!talent.contains(":"))
		{
			info.append("[#C7DEE0]");
			info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.talents.name." + talent));
			String requisites = ((JSONObject)game.stats.get("talents").get(talent)).getString("requisites");
			if (!requisites.equalsIgnoreCase(""))
			{
				info.append("\n[#FF3333](");
				String[] arrRequisites = requisites.split(",");
				for (int i = 0; i < arrRequisites.length; i++)
				{
					info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.talents.name." + arrRequisites[i]));
					if (i < arrRequisites.length - 1)
						info.append(", ");
				}
				info.append(")");
			}
			info.append("\n[#DDDDDD]");
			info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.talents.description." + talent, game.violenceFilter));
		}
		else
		{
			// Level shown is the number stored under the base key, or 0 when the base is absent.
			Integer currTalentLevel = (fighter.talents.get(talent.split(":")[0]) != null) ? fighter.talents.get(talent.split(":")[0]) : 0;
			info.append("[#C7DEE0]");
			// Only the first word of the name is kept, followed by the level list.
			info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.talents.name." + talent).split(" ")[0] + " 1/2/3");
			info.append("\n[#FFFFFF]");
			info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.talents.level.current"));
			info.append(": ");
			info.append("[#C7DEE0]");
			info.append(currTalentLevel);
			info.append("\n[#DDDDDD]");
			info.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.talents.description." + talent.split(":")[0] + ":1", game.violenceFilter));
		}
		
	 	tooltipText.setText(info.toString());
	 	tooltipText.setFontScale(game.viewHeight / game.heightBASE);
		// Adjusts the font scale so the text fits within 80% of the view height.
		UIHelpers.fixLabelFontSize(tooltipText, (game.viewHeight / game.heightBASE), 0f, (game.viewHeight * 80f) / 100f);
		
		// The panel adds 80 pixels of width and 45 of height around the text.
		tooltip.setWidth(tooltipText.getWidth() + 80f);
		tooltip.setHeight(tooltipText.getPrefHeight() + 45f);
			
		// Icons whose right edge passes two thirds of the view width, less 80 pixels, get the
		// tooltip on their left; all others get it on their right.
		if (talentActor.getX() + talentActor.getWidth() > game.viewWidth * 2f / 3f - 80f)
			tooltipText.setX(talentActor.getX() - tooltipText.getWidth() - 38f);	
		else
			tooltipText.setX(talentActor.getX() + talentActor.getWidth() + 42f);
			
		// The Y value acts as the text's top. It is centred on the icon, then clamped so the text
		// stays above 10% of the view height and below 95% of it.
		tooltipText.setY(MathUtils.clamp(talentActor.getY() + talentActor.getHeight() / 2f + tooltipText.getPrefHeight() / 2f, tooltipText.getPrefHeight() + UIHelpers.calcHeightProportion(game, 10f, 10f), 
			game.viewHeight - UIHelpers.calcHeightProportion(game, 5f, 5f)));
		
		tooltip.setX(tooltipText.getX() - 42f);
		// The panel runs from 20 pixels below the text to prefHeight + 45 - 20 = 25 pixels above
		// its top.
		tooltip.setY(tooltipText.getY() - tooltipText.getPrefHeight() - 20f);	
			
		tooltip.setVisible(true);
		
		// Keyboard mode buys on click, so only touch mode needs the button and the remembered
		// selection.
		if (!game.input.equalsIgnoreCase("keyboard"))
		{
			selectedTalent = (String)talentActor.params.get("talent");
			selectedHasRequisites = (Boolean)talentActor.params.get("hasRequisites");
			// Puts the button 10 pixels in from the panel's right edge and 20 up from its bottom.
			tooltipButton.setX(tooltip.getX() + tooltip.getWidth() - tooltipButton.getWidth() - 10f);
			tooltipButton.setY(tooltip.getY() + 20f);
			
			// Plain talents count as level 1.
			Integer talentLevel = 1;
			if (selectedTalent.contains(":"))
				talentLevel = Integer.parseInt(talent.substring(talent.indexOf(":") + 1));
			
			// The button offers a purchase when the talent is unowned, affordable and unlocked. It
			// offers a sale when the talent is owned, was not owned at this level on entry (or the
			// save data is empty), and no owned plain talent lists it as a requisite.
			if ((!hasTalentLevel(selectedTalent) && canPayTalent(selectedTalent, false) && hasRequisites(selectedTalent)) || 
				(hasTalentLevel(selectedTalent) && (talentsOrig.get(selectedTalent.substring(0, 1)) == null || talentsOrig.get(selectedTalent.substring(0, 1)) < talentLevel || game.saveGame.isEmpty())	&& !talentIsRequired(selectedTalent)))
				tooltipButton.setVisible(true);
			else
			{
				// For a higher level that cannot be bought, the button is shown whenever the
				// previous level is owned, because tapping it lets checkTalent step back one
				// level.
				if (talentLevel > 1)
				{
					String previousTalent = selectedTalent.substring(0, 1) + ":" + (talentLevel - 1);
					if ((hasTalentLevel(previousTalent)) || (hasTalentLevel(previousTalent) && (talentsOrig.get(previousTalent.substring(0, 1)) == null || talentsOrig.get(previousTalent.substring(0, 1)) < talentLevel || game.saveGame.isEmpty()) 
						&& !talentIsRequired(previousTalent)))
						tooltipButton.setVisible(true);
				}
				else
					tooltipButton.setVisible(false);
			}
		}
    }
    
    /**
     * Applies one click or button press. An owned talent is sold if the entry snapshot and
     * requisite rules allow it. An unowned talent is bought if affordable. An unaffordable next
     * level instead sells back the level below it. Nothing happens when hasRequisites is false.
     */
    private void checkTalent(String talent, Boolean hasRequisites)
    {
    	if (hasRequisites)
    	{
	    	if (hasTalentLevel(talent))
	    	{
	    		if (talent.contains(":"))
	    		{
	    			// A level may be sold if it was not owned on entry (or the save is empty) and
	    			// nothing requires it, or if the entry level is below it. With an entry level
	    			// of 1, "a:2" can be sold but "a:1" cannot.
	    			if ((talentsOrig.get(talent.split(":")[0]) == null || game.saveGame.isEmpty()) && !talentIsRequired(talent) || (!game.saveGame.isEmpty() && talentsOrig.get(talent.split(":")[0]) != null && 
	    				talentsOrig.get(talent.split(":")[0]) < Integer.parseInt(talent.split(":")[1])))
	    			{
	    				removeTalentMaxDepth(talent);	    			
	    				game.manager.get("sound/toggle.ogg", Sound.class).play(game.soundVolume);
	    				changeFrameBuffer = true;
	    			}
	    		}
	    		else if ((talentsOrig.get(talent) == null || game.saveGame.isEmpty()) && !talentIsRequired(talent))
				{
					// Plain talents have no entry-level exception: they must be new since entry,
					// or the save data empty, and not required.
					removeTalentMaxDepth(talent);	    			
					game.manager.get("sound/toggle.ogg", Sound.class).play(game.soundVolume);
    				changeFrameBuffer = true;
				}
	    	}
			else if (canPayTalent(talent, true))
			{
				// canPayTalent above has already charged the cost, so only the map entry is added
				// here.
				addTalent(talent);
				game.manager.get("sound/talent.ogg", Sound.class).play(game.soundVolume);
				changeFrameBuffer = true;
				
				// Writes the talent and its name to standard output.
				System.out.println(talent + "-" + PropertiesReader.getMessage(game.gameMessages, "game.stats.talents.name." + talent));
				
				// Lists plain talents not owned and levels above the owned level of a started
				// talent, then only prints that list to standard output.
				StringBuilder blockTalents = new StringBuilder();
				for (String currTalent : game.stats.get("talents").keySet()) 
				{
					if (!currTalent.contains(":"))
					{
						if (fighter.talents.get(currTalent) == null)
						{
							blockTalents.append(currTalent);
							blockTalents.append(";");
						}	
					}
					else if (fighter.talents.get(currTalent.substring(0, 1)) != null && fighter.talents.get(currTalent.substring(0, 1)) < Integer.parseInt(currTalent.substring(2,3)))
					{
						blockTalents.append(currTalent);
						blockTalents.append(";");
					}
				}
				System.out.println(blockTalents.toString());
			}
			else if (talent.contains(":"))
			{
				// Reaches here when level n is not owned and cannot be afforded; level 1 has
				// nothing below it and is left as is.
				int talentLevel = Integer.parseInt(talent.split(":")[1]);
				if (talentLevel > 1)
				{
					// Steps to level n - 1, so tapping "a:3" when it cannot be bought tries to
					// sell "a:2".
					talent = talent.split(":")[0] + ":" + (talentLevel - 1);
					
					if (talent.contains(":"))
		    		{
		    			if ((talentsOrig.get(talent.split(":")[0]) == null || game.saveGame.isEmpty()) && !talentIsRequired(talent) || (!game.saveGame.isEmpty() && talentsOrig.get(talent.split(":")[0]) != null && 
		    				talentsOrig.get(talent.split(":")[0]) < Integer.parseInt(talent.split(":")[1])))
		    			{
		    				removeTalentMaxDepth(talent);	    			
		    				game.manager.get("sound/toggle.ogg", Sound.class).play(game.soundVolume);
		    				changeFrameBuffer = true;
		    			}
		    		}
		    		else if ((talentsOrig.get(talent) == null || game.saveGame.isEmpty()) && !talentIsRequired(talent))
					{
						removeTalentMaxDepth(talent);	    			
						game.manager.get("sound/toggle.ogg", Sound.class).play(game.soundVolume);
						changeFrameBuffer = true;
					}
				}
			}
			// Any sale or purchase has set the flag, so the stacks and header are refreshed only
			// after a change.
			if (changeFrameBuffer)
				checkKnownTalents(false);
    	}
    }
    
    /**
     * Recomputes every stack's visibility, tint and "hasRequisites" flag from the fighter's
     * current talents, then rewrites the header. When updateReputation is set, it also adds the
     * cost of each owned talent to reputation.
     */
    private void checkKnownTalents(boolean updateReputation)
    {
    	ArrayList<String> talentSet = new ArrayList<String>(talentMap.keySet());
    	// Keys are handled in sorted order, so "a:1" comes before "a:2"; a later level can then
    	// override what was set for the level below it.
    	Collections.sort(talentSet);
    	for (String currMapTalent : talentSet)
    	{
    		String realMapTalent = currMapTalent;
    		int currMapLevel = 1;
    		if (currMapTalent.contains(":"))
    		{
    			realMapTalent = currMapTalent.split(":")[0];
    			currMapLevel = Integer.parseInt(currMapTalent.split(":")[1]);
    		}
    		
    		ArrayList<BaseActor> currMapStack = talentMap.get(currMapTalent);
    		if (hasTalentLevel(currMapTalent))
    		{
    			if (updateReputation)
    			{
    				int reputationCost = Integer.parseInt(((JSONObject)game.stats.get("talents").get(currMapTalent)).getString("reputationCost"));
    				fighter.reputation += reputationCost;
    			}
    			
    			// When a higher level of the same base is owned, this lower level's stack is
    			// hidden entirely, so only the top owned level shows.
    			if (currMapTalent.contains(":") && getKnownTalentLevel(currMapTalent) > currMapLevel)
    			{
    				currMapStack.get(3).setVisible(false);
    				currMapStack.get(2).setVisible(false);
    				currMapStack.get(1).setVisible(false);
    				currMapStack.get(0).setVisible(false);
    			}
    			else
    			{
    				currMapStack.get(3).setVisible(true);
    				currMapStack.get(2).setVisible(true);
    				currMapStack.get(1).setVisible(true);
    				currMapStack.get(0).params.put("hasRequisites", true);
    				currMapStack.get(0).setColor(new Color(1f, 1f, 1f, 1f));
    				// An owned level with no next-level stack, either the last level or one
    				// filtered out in create, gets a dark red background.
    				if (currMapTalent.contains(":") && talentMap.get(realMapTalent + ":" + (currMapLevel + 1)) == null)
    					currMapStack.get(2).setColor(new Color(0.5f, 0f, 0f, 1f));
    			}
    		}
    		else
    		{
    			// Unowned talents show no light or background; their frame is white when unlocked
    			// and tinted black when requisites are missing.
    			currMapStack.get(3).setVisible(false);
    			currMapStack.get(2).setVisible(false);
    			currMapStack.get(1).setVisible(true);
    			currMapStack.get(0).setVisible(true);
    			if (hasRequisites(currMapTalent))
    			{
    				currMapStack.get(0).params.put("hasRequisites", true);
    				currMapStack.get(0).setColor(new Color(1f, 1f, 1f, 1f));	
    			}
    			else
    			{
    				// Locked talents stay visible only while "show all" is checked.
    				if (!showButton.isChecked())
    				{
	    				currMapStack.get(1).setVisible(false);
	    				currMapStack.get(0).setVisible(false);
    				}
    				currMapStack.get(0).params.put("hasRequisites", false);
    				currMapStack.get(0).setColor(new Color(0f, 0f, 0f, 1f));
    			}
    			
    			if (currMapTalent.contains(":"))
    			{
    				int knownLevel = getKnownTalentLevel(currMapTalent);
    				// Of the unowned levels, only the one right after the owned level stays
    				// visible, and only when unlocked. Every other unowned level is hidden.
    				if (knownLevel + 1 == currMapLevel && hasRequisites(currMapTalent))
    				{
    					if (knownLevel > 0)
    					{
	 	   					// With a owned at 1, this shows the "a:1" icon under the "a:2" frame
	 	   					// and hides the "a:1" frame, so clicks land on the next level.
	 	   					ArrayList<BaseActor> currMapSubStack = talentMap.get(realMapTalent + ":" + knownLevel);
	 	   					currMapSubStack.get(1).setVisible(true);
    	 		   			currMapStack.get(1).setVisible(false);
	    					currMapSubStack.get(0).setVisible(false);
    					}
    				}
    				else
    				{
    					currMapStack.get(3).setVisible(false);
		    			currMapStack.get(2).setVisible(false);
		    			currMapStack.get(1).setVisible(false);
		    			currMapStack.get(0).setVisible(false);
    				}
    			}
    		}
    	}
    	
    	// Same two formats as the header built in create, using the current reputation and
    	// profits.
    	StringBuilder reputationText = new StringBuilder();
    	if (profits > 0)
        {
        	reputationText.append("[#FF0000]");
			reputationText.append(fighter.reputation);
			reputationText.append(" [#999487]");
			reputationText.append(profits);
        }
        else
        {
        	reputationText.append("[#FF0000]");
			reputationText.append(fighter.reputation);
			reputationText.append(" / ");
			reputationText.append((maxReputation == 0) ? "-" : maxReputation);
        }
    	reputationLabel.setText(reputationText);
    }
    
    /**
     * Strips a ":level" suffix and returns the value stored for the base, or 0 when absent. Owned
     * plain talents return -1.
     */
    private int getKnownTalentLevel(String talent)
    {
    	String realTalent = talent;
    	if (realTalent.contains(":"))
    		realTalent = realTalent.substring(0, realTalent.indexOf(":"));
    	return (fighter.talents.get(realTalent) != null) ? fighter.talents.get(realTalent) : 0;
    }
    
    /**
     * Leveled keys count as owned when the stored level reaches theirs: a=2 owns "a:1" and "a:2"
     * but not "a:3". Plain keys count as owned for any non-zero value, including the -1 marker.
     */
    private boolean hasTalentLevel(String talent)
    {
    	if (talent.contains(":"))
    	{
    		int talentLevel = 1;
    		talentLevel = Integer.parseInt(talent.substring(talent.indexOf(":") + 1));
    		return getKnownTalentLevel(talent) >= talentLevel;
    	}
    	else
    		return getKnownTalentLevel(talent) != 0;
    }
    
    /**
     * Requisites are a comma-separated list of talent keys, all of which must be owned; an empty
     * list always passes.
     */
    private boolean hasRequisites(String talent)
    {
    	String requisites = ((JSONObject)game.stats.get("talents").get(talent)).getString("requisites");
		if (!requisites.equalsIgnoreCase(""))
		{
			String[] arrRequisites = requisites.split(",");
			for (String arrRequisite : arrRequisites)
			{
				if (!hasTalentLevel(arrRequisite))
					return false;
			}
		}
		return true;
    }
    
    /**
     * Only owned plain talents (value -1) are checked, and the match is a substring test on their
     * requisites text.
     */
    private boolean talentIsRequired(String talent)
    {
    	for (String currTalent : fighter.talents.keySet())
		{
			if (fighter.talents.get(currTalent) == -1)
			{
				String requisites = ((JSONObject) game.stats.get("talents").get(currTalent)).getString("requisites");
				if (requisites.contains(talent))
					return true;
			}
		}
    	return false;
    }
    
    /**
     * Removes the base key entirely; removeTalentMaxDepth puts back the lower level when it sells
     * a level.
     */
    private void removeTalent(String talent)
    {
    	String reputationCost = ((JSONObject)game.stats.get("talents").get(talent)).getString("reputationCost");
    	String realTalent = talent;
    	if (realTalent.contains(":"))
    		realTalent = realTalent.substring(0, realTalent.indexOf(":"));
    	// Example: a cost of 40 with a "legkil" reward stock of 25 refunds 40 × 75 / 100 = 30.
    	// Outside tournament mode only reputation goes down.
    	fighter.talents.remove(realTalent);
    	// Takes back from reputation, and refunds into profits, what canPayTalent charged, with
    	// the same discount, so buying and then selling a talent leaves both unchanged.
    	int refund = Integer.parseInt(reputationCost);
    	if (game.gameMode.equalsIgnoreCase("tournament"))
    	{
    		refund = refund * ((game.saveGame.get("rewards").contains("legkil")) ? 100 - Tournament.getRewardStock(game, "legkil") : 100) / 100;
			profits += refund;
    	}
    	fighter.reputation -= refund;
    }
    
    /**
     * Sells a leveled talent from the given level downward for as long as each level may be sold,
     * keeping the highest level that may not.
     */
    private void removeTalentMaxDepth(String talent)
    {
    	if (talent.contains(":"))
    	{
    		String realTalent = talent.split(":")[0];
			int realTalentLevel = Integer.parseInt(talent.split(":")[1]);
				
			// With an entry level of 1, a non-empty save and a current level of 3, "a:3" and "a:2"
			// are sold; the loop stops at 1 because 1 < 1 fails, leaving a=1.
			while (realTalentLevel > 0 && (talentsOrig.get(realTalent) == null || game.saveGame.isEmpty()) && !talentIsRequired(realTalent + ":" + realTalentLevel) || (!game.saveGame.isEmpty() 
				&& talentsOrig.get(realTalent) != null && talentsOrig.get(realTalent) < realTalentLevel))
			{
				removeTalent(realTalent + ":" + realTalentLevel);
				fighter.talents.put(realTalent, --realTalentLevel);
			}
			// When every level was sold, the base key is removed rather than left at 0.
			if (realTalentLevel == 0)
				fighter.talents.remove(realTalent);
    	}
    	else
    		removeTalent(talent);
    }
    
    private void addTalent(String talent)
    {
    	// Leveled talents store their level number, while plain talents store -1 as an owned
    	// marker.
    	if (talent.contains(":"))
    	{
    		String[] talentParts = talent.split(":");
    		fighter.talents.put(talentParts[0], Integer.parseInt(talentParts[1]));
    	}
    	else
    		fighter.talents.put(talent, -1);
    }
    
    /**
     * Checks the cost of a talent and, when doPayment is set, charges it. Reputation rises by the
     * cost, so reputation counts what has been spent.
     */
    private boolean canPayTalent(String talent, boolean doPayment)
    {
    	int reputationCost = Integer.parseInt(((JSONObject)game.stats.get("talents").get(talent)).getString("reputationCost"));
    	// In tournament mode the cost is discounted by the "legkil" reward stock and paid from
    	// profits; the reputation cap is not checked.
    	if (game.gameMode.equalsIgnoreCase("tournament"))
    	{
    		reputationCost = reputationCost * ((game.saveGame.get("rewards").contains("legkil")) ? 100 - Tournament.getRewardStock(game, "legkil") : 100) / 100;   		
    		if (profits >= reputationCost)
    		{
    			if (doPayment)
    			{
	    			fighter.reputation += reputationCost;
					profits -= reputationCost;
    			}
				return true;
    		}
    	}
    	else if (maxReputation == 0 || fighter.reputation + reputationCost <= maxReputation)
    	{
    		// Outside tournament mode the cost must keep reputation within the cap: at 90 with a
    		// cap of 100, a cost of 15 gives 105 and is refused. A cap of 0 allows any cost.
    		if (doPayment)
    			fighter.reputation += reputationCost;
    		return true;
    	}
    	// Also reached in tournament mode when profits fall short of the discounted cost.
    	return false;
    }
}
