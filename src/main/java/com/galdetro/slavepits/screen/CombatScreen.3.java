package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;
import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.AI;
import com.galdetro.slavepits.game.CombatEngine;
import com.galdetro.slavepits.game.CombatServer;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.util.Logger;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;

import java.util.ArrayList;
import java.util.LinkedList;

public class CombatScreen extends BaseScreen {
	/**
	 * Length in ms of the opening countdown before either side may act.
	 */
	private static long INIT_TIME = 5000;
	public Boolean paused = false;
	public Boolean end = false;

	public Boolean receivedDisconnect = null;
	public Boolean receivedReplay = null;

	public Fighter hostFighter;
	public Fighter clientFighter;
	public int reputation;
	public String arena;
	public String difficulty;
	public int profits = 0;

	public AI clientAI;
	public AI hostAI;

	public Boolean tutorialFail;
	public Boolean tutorialPause;
	public BaseActor overlayTutorial;
	public long tutorialElapsedTime;

	public long combatTime;
	public long timeLimitTime; // time (decreases in real-time) when the limit for combat is reached and you lose
	public BaseActor timeLimitIndex;
	public long actionTime;
	public long lastStatusTime;
	public long elapsedTime = 0;

	public BaseActor overlay;
	public BaseActor combatSurge;

	public BaseActor pressureBar;
	public ArrayList<BaseActor> assaultClientBar;
	public ArrayList<BaseActor> assaultHostBar;

	public Label timeLimitLabel;
	public Label combatLabel;

	public long logTime = 0;
	public long labelTime;

	public long shakeTime;
	public long clearCamera;

	public BaseActor stunScreen;
	public BaseActor bleedScreen;
	public BaseActor fireScreen;

	public TextButton replayButton;

	public boolean buffDebuffChange = false; // buffs or debuffs changed

	public String scenario;
	public BaseActor scenarioFront;
	public BaseActor scenarioBack;

	public BaseActor surge;
	public int surgeRegionYinit = 0;
	public BaseActor bossActor1;
	public BaseActor bossActor2;
	public Label bossActor3;

	public BaseActor hostLifeBar;
	public BaseActor hostLifeBarShadow;
	public BaseActor hostStaminaBar;
	public BaseActor hostStaminaBarShadow;
	public BaseActor hostBalanceBar;
	public BaseActor hostBalanceBarShadow;
	public ArrayList<BaseActor> hostIconBar;
	public BaseActor hostBodyBuff;
	public BaseActor hostWeapon;
	public BaseActor hostOffHand;

	public BaseActor surgeEventBar;

	public BaseActor clientLifeBar;
	public BaseActor clientLifeBarShadow;
	public BaseActor clientStaminaBar;
	public BaseActor clientStaminaBarShadow;
	public BaseActor clientBalanceBar;
	public BaseActor clientBalanceBarShadow;
	public ArrayList<BaseActor> clientIconBar;
	public Stack clientCharacter;
	public BaseActor clientBodyBuff;
	public BaseActor clientArms;
	public BaseActor clientWeapon;
	public BaseActor clientOffHand;

	public boolean hostWait = false;
	public boolean clientWait = false;
	public LinkedList<StringBuilder> messagesToExecute = new LinkedList<>();

	public ShaderProgram greyscaleShader;
	public ShaderProgram borderShader;
	public Label fpsCounter;

	@Override
	public void render(float delta) {
		if (receivedDisconnect != null) {
			if (game.networkPort != null) {
				game.networkPort.terminate();
				game.networkPort=null;
			}
			// The crowd loop is looked up through the arena's "crowd" entry and must be stopped
			// before leaving the screen.
			game.manager.get(game.getOverridenFilename("sound/"+((JSONObject)((JSONObject)game.stats.get("phases").get("arenas")).get(arena)).getString("crowd")+".ogg"), Sound.class).stop();
			game.mainMenuScreen=new MainMenuScreen(game);
			game.setScreen(game.mainMenuScreen);
		}
		if (receivedReplay != null) {
			game.manager.get(game.getOverridenFilename("sound/"+((JSONObject)((JSONObject)game.stats.get("phases").get("arenas")).get(arena)).getString("crowd")+".ogg"), Sound.class).stop();
			// The fighters are passed as clones to the setup screen rather than the instances used
			// in this fight.
			game.duelSetupScreen=new DuelSetupScreen(game,reputation,difficulty,Fighter.clone(hostFighter,false),Fighter.clone(clientFighter,false));
			game.setScreen(game.duelSetupScreen);
			dispose();
		}
		// While paused the whole frame is skipped, including stage.act and draw.
		if (paused) return;
		
		fpsCounter.setText("[#BFBFBF]FPS: "+Gdx.graphics.getFramesPerSecond());

		// elapse highlights if >0
		UIHelpers.elapseHighlights(highlights,delta);

		if (game.gameMode.equalsIgnoreCase("server")) {
			CombatServer.sendUpdates(delta);
		}


		// Client mode replays messages as they arrive; host and server turn them into combat
		// events themselves.
		if (!messagesToExecute.isEmpty()) {
			if (game.gameMode.equalsIgnoreCase("client")) {
				// The queue is drained under its own lock, so any code that appends to it must
				// synchronize on the same list.
				synchronized (messagesToExecute) {
					while (!messagesToExecute.isEmpty()) {
						executeMessage(messagesToExecute.pop());
					}
				}
			}
			else {
				// host or server turn received messages into events
				synchronized (messagesToExecute) {
					// Fields 1 to 4 are type, direction, deviation and acting side; field 0 is not
					// read here. Deviation must parse as an integer, and any side other than "c"
					// is treated as the host.
					while (!messagesToExecute.isEmpty()) {
						StringBuilder nextEvent=messagesToExecute.pop();
						String type=StringList.get(nextEvent, 1, "_");
						String direction=StringList.get(nextEvent, 2, "_");
						int deviation=Integer.parseInt(StringList.get(nextEvent, 3, "_"));
						Fighter actingFighter=StringList.get(nextEvent, 4, "_").equalsIgnoreCase("c")?clientFighter:hostFighter;
						generateEvent(type, direction, deviation, actingFighter);
					}
				}
			}
		}


		// combat time start
		if (combatTime==0) {
			// Zero means "not started". The first frame only arms the clock and its delta is
			// dropped.
			combatTime=1;
		}
		else {
			combatTime+=Float.valueOf(delta*1000).longValue();
			if (timeLimitTime>0) {
				if (!replayButton.isVisible()) {
					// While the host holds the assault, the time limit drains slower, divided by
					// assaultPressure+1 in long division. For example, a 16 ms frame at pressure 2
					// removes 16/3 = 5 ms.
					int favourableAssault=CombatEngine.combatState.getAssaultFighter()==hostFighter?(CombatEngine.combatState.assaultPressure+1):1;
					timeLimitTime-=Float.valueOf(delta*1000).longValue()/favourableAssault;
					// Only whole seconds are shown, and the label goes blank at one second or
					// less.
					timeLimitLabel.setText(""+((timeLimitTime>1000)?(timeLimitTime/1000):""));
					timeLimitIndex.setVisible(favourableAssault>1);
				}
			}
			else timeLimitLabel.setVisible(false);
		}

		if (combatTime>=labelTime+lastStatusTime) {
			if (combatTime<INIT_TIME) {
				// The countdown rounds up to whole seconds. At combatTime 1200,
				// (5000+999-1200)/1000 = 4, matching the 3.8 s left.
				combatLabel.setText(PropertiesReader.getMessage(game.gameMessages,"game.combat.start")+"\n"+((INIT_TIME+999-combatTime)/1000));
				// During the opening countdown the frame's delta is added back, so the limit
				// effectively starts when the countdown ends.
				if (timeLimitTime>0) timeLimitTime+=Float.valueOf(delta*1000).longValue();
			}
			else {
				combatLabel.setVisible(false);
			}
		}

		// check buff effects if over time
		CombatEngine.removeEffectsByTime(hostFighter,combatTime);
		CombatEngine.removeEffectsByTime(clientFighter,combatTime);

		// recovery is checked by the host or server only
		if (!game.gameMode.equalsIgnoreCase("client")) {
			CombatEngine.checkFightersRecover(hostFighter, clientFighter,delta);
		}


		// calc real size for client (percentage from 200px)
		float barWidth=UIHelpers.calcHeightProportion(game,20,20)*Math.min(clientFighter.life,10000)/10000;
		// The shadow bar trails the real bar. Each frame it closes 1% of the gap, and at least 1
		// unit, so large hits fade slowly and small ones still finish. When the value rises, the
		// shadow snaps to it.
		if (clientLifeBarShadow.getWidth()>barWidth) {
			float widthReduction=(clientLifeBarShadow.getWidth()-barWidth)/100f;
			if (widthReduction<1.0f) widthReduction=1f;
			clientLifeBarShadow.setWidth(clientLifeBarShadow.getWidth()-widthReduction);
			widthReduction=clientLifeBarShadow.getWidth()/UIHelpers.calcHeightProportion(game,20,20);
			// The texture slice is recomputed from the shadow's width as a fraction of the full
			// bar, so the 200-px region is cropped rather than stretched.
			clientLifeBarShadow.regionWidth=Float.valueOf(200f*widthReduction/1.0f).intValue();
		}
		else {
			clientLifeBarShadow.setWidth(barWidth);
			clientLifeBarShadow.regionWidth=Float.valueOf(200*Math.min(clientFighter.life,10000)/10000f).intValue();
		}
		clientLifeBar.setWidth(barWidth);
		clientLifeBar.regionWidth=Float.valueOf(200*Math.min(clientFighter.life,10000)/10000f).intValue();
		if (game.gameMode.equalsIgnoreCase("tournament")) {
			if (clientFighter.name.equalsIgnoreCase("boss3")) {
				// Above 11000 life shows "++", above 10000 shows "+", otherwise nothing.
				if (this.clientFighter.life>11000) bossActor3.setText("++");
				else if (this.clientFighter.life>10000) bossActor3.setText("+");
				else bossActor3.setText("");
			} 
		}

		barWidth=UIHelpers.calcHeightProportion(game,20,20)*clientFighter.stamina/10000;
		if (clientStaminaBarShadow.getWidth()>barWidth) {
			float widthReduction=(clientStaminaBarShadow.getWidth()-barWidth)/100f;
			if (widthReduction<1.0f) widthReduction=1f;
			clientStaminaBarShadow.setWidth(clientStaminaBarShadow.getWidth()-widthReduction);
			widthReduction=clientStaminaBarShadow.getWidth()/UIHelpers.calcHeightProportion(game,20,20);
			clientStaminaBarShadow.regionWidth=Float.valueOf(200f*widthReduction/1.0f).intValue();
		}
		else {
			clientStaminaBarShadow.setWidth(barWidth);
			clientStaminaBarShadow.regionWidth=Float.valueOf(200*clientFighter.stamina/10000f).intValue();
		}
		clientStaminaBar.setWidth(Float.valueOf(UIHelpers.calcHeightProportion(game,20,20)*clientFighter.stamina/10000).intValue());
		clientStaminaBar.regionWidth=Float.valueOf(200*clientFighter.stamina/10000f).intValue();
		
		barWidth=UIHelpers.calcHeightProportion(game,20,20)*clientFighter.balance/10000;
		if (clientBalanceBarShadow.getWidth()>barWidth) {
			float widthReduction=(clientBalanceBarShadow.getWidth()-barWidth)/100f;
			if (widthReduction<1.0f) widthReduction=1f;
			clientBalanceBarShadow.setWidth(clientBalanceBarShadow.getWidth()-widthReduction);
			widthReduction=clientBalanceBarShadow.getWidth()/UIHelpers.calcHeightProportion(game,20,20);
			clientBalanceBarShadow.regionWidth=Float.valueOf(200f*widthReduction/1.0f).intValue();
		}
		else {
			clientBalanceBarShadow.setWidth(barWidth);
			clientBalanceBarShadow.regionWidth=Float.valueOf(200*clientFighter.balance/10000f).intValue();
		}
		clientBalanceBar.setWidth(Float.valueOf(UIHelpers.calcHeightProportion(game,20,20)*clientFighter.balance/10000).intValue());
		clientBalanceBar.regionWidth=Float.valueOf(200*clientFighter.balance/10000f).intValue();


		barWidth=UIHelpers.calcHeightProportion(game,20,20)*hostFighter.life/10000;
		if (hostLifeBarShadow.getWidth()>barWidth) {
			float widthReduction=(hostLifeBarShadow.getWidth()-barWidth)/100f;
			if (widthReduction<1.0f) widthReduction=1f;
			hostLifeBarShadow.setWidth(hostLifeBarShadow.getWidth()-widthReduction);
			widthReduction=hostLifeBarShadow.getWidth()/UIHelpers.calcHeightProportion(game,20,20);
			hostLifeBarShadow.regionWidth=Float.valueOf(200f*widthReduction/1.0f).intValue();
		}
		else {
			hostLifeBarShadow.setWidth(barWidth);
			hostLifeBarShadow.regionWidth=Float.valueOf(200*hostFighter.life/10000f).intValue();
		}
		hostLifeBar.setWidth(Float.valueOf(UIHelpers.calcHeightProportion(game,20,20)*hostFighter.life/10000).intValue());
		hostLifeBar.regionWidth=Float.valueOf(200*hostFighter.life/10000f).intValue();

		barWidth=UIHelpers.calcHeightProportion(game,20,20)*hostFighter.stamina/10000;
		if (hostStaminaBarShadow.getWidth()>barWidth) {
			float widthReduction=(hostStaminaBarShadow.getWidth()-barWidth)/100f;
			if (widthReduction<1.0f) widthReduction=1f;
			hostStaminaBarShadow.setWidth(hostStaminaBarShadow.getWidth()-widthReduction);
			widthReduction=hostStaminaBarShadow.getWidth()/UIHelpers.calcHeightProportion(game,20,20);
			hostStaminaBarShadow.regionWidth=Float.valueOf(200f*widthReduction/1.0f).intValue();
		}
		else {
			hostStaminaBarShadow.setWidth(barWidth);
			hostStaminaBarShadow.regionWidth=Float.valueOf(200*hostFighter.stamina/10000f).intValue();
		}
		hostStaminaBar.setWidth(Float.valueOf(UIHelpers.calcHeightProportion(game,20,20)*hostFighter.stamina/10000).intValue());
		hostStaminaBar.regionWidth=Float.valueOf(200*hostFighter.stamina/10000f).intValue();

		barWidth=UIHelpers.calcHeightProportion(game,20,20)*hostFighter.balance/10000;
		if (hostBalanceBarShadow.getWidth()>barWidth) {
			float widthReduction=(hostBalanceBarShadow.getWidth()-barWidth)/100f;
			if (widthReduction<1.0f) widthReduction=1f;
			hostBalanceBarShadow.setWidth(hostBalanceBarShadow.getWidth()-widthReduction);
			widthReduction=hostBalanceBarShadow.getWidth()/UIHelpers.calcHeightProportion(game,20,20);
			hostBalanceBarShadow.regionWidth=Float.valueOf(200f*widthReduction/1.0f).intValue();
		}
		else {
			hostBalanceBarShadow.setWidth(barWidth);
			hostBalanceBarShadow.regionWidth=Float.valueOf(200*hostFighter.balance/10000f).intValue();
		}
		hostBalanceBar.setWidth(Float.valueOf(UIHelpers.calcHeightProportion(game,20,20)*hostFighter.balance/10000).intValue());
		hostBalanceBar.regionWidth=Float.valueOf(200*hostFighter.balance/10000f).intValue();

		// surge bar (height grows with surge energy)
		surgeEventBar.setHeight(Float.valueOf(UIHelpers.calcHeightProportion(game,20,20)*hostFighter.surge/10000).intValue());
		surgeEventBar.regionHeight=Float.valueOf(200*hostFighter.surge/10000f).intValue();
		// The surge bar fills upward: regionY is shifted down the texture by the unfilled part.
		// For example, surge 2500 gives regionHeight 50 and regionY = surgeRegionYinit+150.
		surgeEventBar.regionY=surgeRegionYinit+(200-surgeEventBar.regionHeight);

		// hide the surge indicator when the client surge is not active
		if (CombatEngine.combatState.clientFighter.surge==0||CombatEngine.combatState.clientSurgeType.equalsIgnoreCase("")||CombatEngine.combatState.clientSurgeType.equalsIgnoreCase("default")) {
			combatSurge.setVisible(false);
		}

		// timePressure shrinks and fades the marker: at 0 it is full red at twice the base size,
		// and at 2 it has zero size and alpha. X and Y keep it flush with the right margin and
		// vertically centred; 5 is half of 10.
		pressureBar.setColor(new Color(1-CombatEngine.combatState.timePressure/2,0,0,1-CombatEngine.combatState.timePressure/2));
		pressureBar.setWidth(UIHelpers.calcHeightProportion(game,10,10)*(2-CombatEngine.combatState.timePressure));
		pressureBar.setHeight(UIHelpers.calcHeightProportion(game,10,10)*(2-CombatEngine.combatState.timePressure));
		pressureBar.setX(game.viewWidth-UIHelpers.calcHeightProportion(game,1,1)-UIHelpers.calcHeightProportion(game,10,10)*(2-CombatEngine.combatState.timePressure));
		pressureBar.setY((game.viewHeight/2f)-UIHelpers.calcHeightProportion(game,5,5)*(2-CombatEngine.combatState.timePressure));

		for (int i=0;i<assaultClientBar.size();i++) {
			if (CombatEngine.combatState.getAssaultFighter()==clientFighter) {
				if (i<CombatEngine.combatState.assaultPressure) {
					assaultClientBar.get(i).setVisible(true);
				}
				else assaultClientBar.get(i).setVisible(false);
			}
			else {
				assaultClientBar.get(i).setVisible(false);
			} 
		}
		for (int i=0;i<assaultHostBar.size();i++) {
			if (CombatEngine.combatState.getAssaultFighter()==hostFighter) {
				if (i<CombatEngine.combatState.assaultPressure) {
					assaultHostBar.get(i).setVisible(true);
				}
				else assaultHostBar.get(i).setVisible(false);
			}
			else {
				assaultHostBar.get(i).setVisible(false);
			}
		}
		TextureAtlas combatButtonsAtlas=game.manager.get(game.getOverridenAsset("data/elements/combatbuttons.atlas"), TextureAtlas.class);


		if (buffDebuffChange) game.manager.get(game.getOverridenFilename("sound/endEffect.ogg"), Sound.class).play(game.soundVolume);

		// draw icon buffs/debuffs
		// - client character
		int numIcon=0;
		// Icons are rebuilt every frame: all slots are hidden, then buffs and debuffs are filled
		// in order. The bar must hold at least as many slots as buffs plus debuffs combined.
		for (BaseActor currIcon:this.clientIconBar) {
			currIcon.setVisible(false);
		}
		for (int i=0;i<StringList.size(clientFighter.buffs,",");i++) {
			String currBuff=StringList.get(clientFighter.buffs,i,",");
			// The generic "surge" buff is drawn with the icon of the fighter's current surge type.
			if (currBuff.equalsIgnoreCase("surge")) {
				currBuff=CombatEngine.combatState.clientSurgeType;
			}
			this.clientIconBar.get(numIcon).setTexture(combatButtonsAtlas.findRegion(currBuff),50f,50f);
			this.clientIconBar.get(numIcon).setColor(new Color(0f,0.3f,0.7f,1f));
			this.clientIconBar.get(numIcon).setVisible(true);
			numIcon++;
		}
		for (int i=0;i<StringList.size(clientFighter.debuffs,",");i++) {
			String currDebuff=StringList.get(clientFighter.debuffs,i,",");
			this.clientIconBar.get(numIcon).setTexture(combatButtonsAtlas.findRegion(currDebuff),50f,50f);
			this.clientIconBar.get(numIcon).setColor(new Color(0.7f,0f,0f,1f));
			this.clientIconBar.get(numIcon).setVisible(true);
			numIcon++;
		}


		// -- host character
		for (BaseActor currIcon:this.hostIconBar) {
			currIcon.setVisible(false);
		}
		numIcon=0;
		for (int i=0;i<StringList.size(hostFighter.buffs,",");i++) {
			String currBuff=StringList.get(hostFighter.buffs,i,",");
			if (currBuff.equalsIgnoreCase("surge")) {
				currBuff=CombatEngine.combatState.hostSurgeType;
			}
			this.hostIconBar.get(numIcon).setTexture(combatButtonsAtlas.findRegion(currBuff),50f,50f);
			this.hostIconBar.get(numIcon).setColor(new Color(0f,0.3f,0.7f,1f));
			this.hostIconBar.get(numIcon).setVisible(true);
			numIcon++;
		}

		// Overlays and the batch shader are reset before the debuff loop, so each stays on only
		// while its debuff is still listed.
		stunScreen.setVisible(false);
		bleedScreen.setVisible(false);

		this.stage.getBatch().setShader(null);

		for (int i=0;i<StringList.size(hostFighter.debuffs,",");i++) {
			String currDebuff=StringList.get(hostFighter.debuffs,i,",");
			this.hostIconBar.get(numIcon).setTexture(combatButtonsAtlas.findRegion(currDebuff),50f,50f);
			this.hostIconBar.get(numIcon).setColor(new Color(0.7f,0f,0f,1f));
			this.hostIconBar.get(numIcon).setVisible(true);
			if (currDebuff.equalsIgnoreCase("stun")) {
				stunScreen.setVisible(true);
				// Re-armed every frame while stunned, so the shake lasts until 100 ms after the
				// stun ends.
				shakeTime=combatTime+100; // shake the screen in the camera
			}
			else if (currDebuff.equalsIgnoreCase("bleed")) {
				bleedScreen.setVisible(true);
			}
			else if (currDebuff.equalsIgnoreCase("exhaus")) {
				// Greyscale replaces the batch shader for the whole stage, which also disables the
				// boss border shader below.
				this.stage.getBatch().setShader(greyscaleShader);
			}
			else if (currDebuff.equalsIgnoreCase("weaken")) {
				this.hostOffHand.setColor(0, 0, 0, 1);
				this.hostWeapon.setColor(0, 0, 0, 1);
			}
			numIcon++;
		}


		// Logs are throttled to one host line and one client line per 500 ms of combat time.
		// Entries are separated by "#" and start with a two-character colour code, "r;", "g;",
		// "b;" or "l;", which substring(2) strips. "l;" lines are fully transparent outside debug
		// mode.
		if (logTime<combatTime) {
			// display log message
			if (StringList.size(CombatEngine.combatState.hostLog,"#")>0) {
				String currLog=StringList.get(CombatEngine.combatState.hostLog, 0, "#");
				CombatEngine.combatState.hostLog=StringList.remove(CombatEngine.combatState.hostLog, 0, "#");

				// floating log label
				Label logLabel=new Label(currLog.substring(2), game.uiSkin,"default");
				logLabel.setFontScale(game.viewHeight.floatValue()/game.heightBASE.floatValue());
				if (currLog.startsWith("r;")) logLabel.setColor(new Color(0.7f,0f,0f,1));
				else if (currLog.startsWith("g;")) logLabel.setColor(new Color(0f,0.7f,0f,1));
				else if (currLog.startsWith("b;")) logLabel.setColor(new Color(0f,0.3f,0.7f,1));
				else if (currLog.startsWith("l;")) logLabel.setColor(new Color(0.78f,0.87f,0.88f,game.debugMode?1:0));
				logLabel.setAlignment(Align.center);
				logLabel.setWidth(UIHelpers.calcHeightProportion(game,35,35));
				logLabel.setX(UIHelpers.calcHeightProportion(game,1,1));
				logLabel.setY(UIHelpers.calcHeightProportion(game,12,12));
				logLabel.setTouchable(Touchable.disabled);
				Action textFloat=Actions.sequence(
								Actions.moveTo(UIHelpers.calcHeightProportion(game,1,1), UIHelpers.calcHeightProportion(game,37,37)-logLabel.getHeight(), 5f),
								Actions.removeActor()
								);
				// The label floats for 5 s and then removes itself from the stage.
				logLabel.addAction(textFloat);
				stage.addActor(logLabel);

				logTime=combatTime+500;
			}

			if (StringList.size(CombatEngine.combatState.clientLog,"#")>0) {
				String currLog=StringList.get(CombatEngine.combatState.clientLog, 0, "#");
				CombatEngine.combatState.clientLog=StringList.remove(CombatEngine.combatState.clientLog, 0, "#");

				// floating log label
				Label logLabel=new Label(currLog.substring(2), game.uiSkin,"default");
				logLabel.setFontScale(game.viewHeight.floatValue()/game.heightBASE.floatValue());
				if (currLog.startsWith("r;")) logLabel.setColor(new Color(0.8f,0f,0f,1));
				else if (currLog.startsWith("g;")) logLabel.setColor(new Color(0f,0.8f,0f,1));
				else if (currLog.startsWith("b;")) logLabel.setColor(new Color(0f,0.4f,0.8f,1));
				else if (currLog.startsWith("l;")) logLabel.setColor(new Color(0.78f,0.87f,0.88f,game.debugMode?1:0));
				logLabel.setAlignment(Align.center);
				logLabel.setWidth(UIHelpers.calcHeightProportion(game,35,35));
				logLabel.setX(UIHelpers.calcHeightProportion(game,1,1));
				logLabel.setY(game.viewHeight-UIHelpers.calcHeightProportion(game,37,37));
				logLabel.setTouchable(Touchable.disabled);
				Action textFloat=Actions.sequence(
								Actions.moveTo(UIHelpers.calcHeightProportion(game,1,1), UIHelpers.calcHeightProportion(game,88,88)-logLabel.getHeight(), 5f),
								Actions.removeActor()
								);
				logLabel.addAction(textFloat);
				stage.addActor(logLabel);

				logTime=combatTime+500;
			}
		}

		// play queued sounds
		if (StringList.size(CombatEngine.combatState.soundsToPlay, ",")>0) {
			// In story mode a defeated boss3 leaves the sound queue untouched, so nothing plays
			// over the jump to the ending screen.
			if (clientFighter.life>0||!game.gameMode.equalsIgnoreCase("story")||!clientFighter.name.equalsIgnoreCase("boss3")) {
				for (int i=0;i<StringList.size(CombatEngine.combatState.soundsToPlay, ",");i++) {
					String currSound=StringList.get(CombatEngine.combatState.soundsToPlay, i, ",");
					game.manager.get(game.getOverridenFilename("sound/"+currSound+".ogg"), Sound.class).play(game.soundVolume);
				}
				CombatEngine.combatState.soundsToPlay=new StringBuilder();
			}
		}

		// show effect client on host screen / viceversa
		if (StringList.size(CombatEngine.combatState.effectsToPlay, ",")>0) {
			for (int i=0;i<StringList.size(CombatEngine.combatState.effectsToPlay, ",");i++) {
				String currEffect=StringList.get(CombatEngine.combatState.effectsToPlay, i, ",");
				// Entries are "side:name". Effects tagged with the other device's side animate the
				// on-screen opponent figure, so in client mode "h" entries land on
				// clientCharacter.
				if (currEffect.split(":")[0].equalsIgnoreCase(game.gameMode.equalsIgnoreCase("client")?"h":"c"))
				{
					// debuff effects on the client character
					if (currEffect.split(":")[1].equalsIgnoreCase("bleed")) {
						// Each opponent debuff effect or own buff effect shown adds 5 to profits.
						// Scenario effects do not.
						profits+=5;
						for (Actor currActorPart:clientCharacter.getChildren()) {
							Color colorOrig=currActorPart.getColor();
							Action bleedEffect=Actions.sequence(
									Actions.color(new Color(1f,0f,0f,0.7f),0.5f),
									Actions.color(colorOrig,0.5f)
									);
							currActorPart.addAction(bleedEffect);
						}
					}
					else if (currEffect.split(":")[1].equalsIgnoreCase("stun")) {
						profits+=5;
						for (Actor currActorPart:clientCharacter.getChildren()) {
							Color colorOrig=currActorPart.getColor();
							Action stunEffect=Actions.sequence(
									Actions.color(new Color(0f,0f,0f,0.7f),0.5f),
									Actions.color(colorOrig,0.5f)
									);
							currActorPart.addAction(stunEffect);
						}
					}
					else if (currEffect.split(":")[1].equalsIgnoreCase("exhaus")) {
						profits+=5;
						for (Actor currActorPart:clientCharacter.getChildren()) {
							Color colorOrig=currActorPart.getColor();
							Action exhausEffect=Actions.sequence(
									Actions.color(new Color(0.37f,0.38f,0.04f,0.7f),0.5f),
									Actions.color(colorOrig,0.5f)
									);
							currActorPart.addAction(exhausEffect);
						}
					}
					else if (currEffect.split(":")[1].equalsIgnoreCase("weaken")) {
						profits+=5;
						for (Actor currActorPart:clientCharacter.getChildren()) {
							if (currActorPart==this.clientWeapon||currActorPart==this.clientOffHand||currActorPart==this.clientArms) {
								Color colorOrig=currActorPart.getColor();
								Action weakenEffect=Actions.sequence(
										Actions.color(new Color(0f,0f,0f,1f),0.5f),
										Actions.delay(1f),
										Actions.color(colorOrig,0.5f)
										);
								currActorPart.addAction(weakenEffect);
							}
						}
					}
					// -- add buffs
					else if (currEffect.split(":")[1].equalsIgnoreCase("rage")) {
						// Clearing first restarts the pulse if the same body buff fires again
						// before the previous one finishes. The sequence ends hidden and
						// white-transparent.
						clientBodyBuff.clearActions();
						Action buffEffect=Actions.sequence(
								Actions.show(),
								Actions.color(new Color(1f,0f,0f,0f)),
								Actions.color(new Color(1f,0f,0f,1f),1f),
								Actions.color(new Color(1f,0f,0f,0f),1f),
								Actions.color(new Color(1f,1f,1f,0f)),
								Actions.hide()
								);
						clientBodyBuff.addAction(buffEffect);
					}
					else if (currEffect.split(":")[1].equalsIgnoreCase("frenzy")) {
						clientBodyBuff.clearActions();
						Action buffEffect=Actions.sequence(
								Actions.show(),
								Actions.color(new Color(1f,0.5f,0f,0f)),
								Actions.color(new Color(1f,0.5f,0f,1f),1f),
								Actions.color(new Color(1f,0.5f,0f,0f),1f),
								Actions.color(new Color(1f,1f,1f,0f)),
								Actions.hide()
								);
						clientBodyBuff.addAction(buffEffect);
					}
					else if (currEffect.split(":")[1].equalsIgnoreCase("adrena")) {
						clientBodyBuff.clearActions();
						Action buffEffect=Actions.sequence(
								Actions.show(),
								Actions.color(new Color(1f,1f,0f,0f)),
								Actions.color(new Color(1f,1f,0f,1f),1f),
								Actions.color(new Color(1f,1f,0f,0f),1f),
								Actions.color(new Color(1f,1f,1f,0f)),
								Actions.hide()
								);
						clientBodyBuff.addAction(buffEffect);
					}
					else if (currEffect.split(":")[1].equalsIgnoreCase("ready")) {
						clientBodyBuff.clearActions();
						Action buffEffect=Actions.sequence(
								Actions.show(),
								Actions.color(new Color(0f,1f,1f,0f)),
								Actions.color(new Color(0f,1f,1f,1f),1f),
								Actions.color(new Color(0f,1f,1f,0f),1f),
								Actions.color(new Color(1f,1f,1f,0f)),
								Actions.hide()
								);
						clientBodyBuff.addAction(buffEffect);
					}
					else if (currEffect.split(":")[1].equalsIgnoreCase("charge")) {
						clientBodyBuff.clearActions();
						Action buffEffect=Actions.sequence(
								Actions.show(),
								Actions.color(new Color(0f,1f,0f,0f)),
								Actions.color(new Color(0f,1f,0f,1f),1f),
								Actions.color(new Color(0f,1f,0f,0f),1f),
								Actions.color(new Color(1f,1f,1f,0f)),
								Actions.hide()
								);
						clientBodyBuff.addAction(buffEffect);
					}
					// - scenarios
					else if (currEffect.split(":")[1].equalsIgnoreCase("scenario")) {
						
						// scene 0
						if (this.scenario.equalsIgnoreCase("barricades")) {
							game.manager.get(game.getOverridenFilename("sound/woodbreak.ogg"), Sound.class).play(game.soundVolume);
							this.scenarioBack.clearActions();
							Action destroy1=Actions.sequence(
									Actions.color(Color.valueOf("000000FF"),0.5f),
									Actions.delay(0.5f),
									Actions.color(Color.valueOf("00000000"),0.5f),
									Actions.hide()
									);
							this.scenarioBack.addAction(destroy1);
							this.scenarioFront.clearActions();
							Action destroy2=Actions.sequence(
									Actions.color(Color.valueOf("000000FF"),0.5f),
									Actions.delay(0.5f),
									Actions.color(Color.valueOf("00000000"),0.5f),
									Actions.hide()
									);
							this.scenarioFront.addAction(destroy2);
						}
						// scene 1
						else if (this.scenario.equalsIgnoreCase("coal")) {
							game.manager.get(game.getOverridenFilename("sound/fire.ogg"), Sound.class).play(game.soundVolume);
							this.fireScreen.clearActions();
							Action appear=Actions.sequence(
									Actions.show(),
									Actions.color(Color.valueOf("FFFFFFFF"),0.5f),
									Actions.color(Color.valueOf("FFFFFF00"),0.5f),
									Actions.hide()
									);
							this.fireScreen.addAction(appear);
						}
					}
				}
				else {
					if (currEffect.split(":")[1].equalsIgnoreCase("rage")) {
						profits+=5;
						hostBodyBuff.clearActions();
						Action buffEffect=Actions.sequence(
								Actions.show(),
								Actions.color(new Color(1f,0f,0f,0f)),
								Actions.color(new Color(1f,0f,0f,1f),1f),
								Actions.color(new Color(1f,0f,0f,0f),1f),
								Actions.color(new Color(1f,1f,1f,0f)),
								Actions.hide()
								);
						hostBodyBuff.addAction(buffEffect);
					}
					else if (currEffect.split(":")[1].equalsIgnoreCase("frenzy")) {
						profits+=5;
						hostBodyBuff.clearActions();
						Action buffEffect=Actions.sequence(
								Actions.show(),
								Actions.color(new Color(1f,0.5f,0f,0f)),
								Actions.color(new Color(1f,0.5f,0f,1f),1f),
								Actions.color(new Color(1f,0.5f,0f,0f),1f),
								Actions.color(new Color(1f,1f,1f,0f)),
								Actions.hide()
								);
						hostBodyBuff.addAction(buffEffect);
					}
					else if (currEffect.split(":")[1].equalsIgnoreCase("adrena")) {
						profits+=5;
						hostBodyBuff.clearActions();
						Action buffEffect=Actions.sequence(
								Actions.show(),
								Actions.color(new Color(1f,1f,0f,0f)),
								Actions.color(new Color(1f,1f,0f,1f),1f),
								Actions.color(new Color(1f,1f,0f,0f),1f),
								Actions.color(new Color(1f,1f,1f,0f)),
								Actions.hide()
								);
						hostBodyBuff.addAction(buffEffect);
					}
					else if (currEffect.split(":")[1].equalsIgnoreCase("ready")) {
						profits+=5;
						hostBodyBuff.clearActions();
						Action buffEffect=Actions.sequence(
								Actions.show(),
								Actions.color(new Color(0f,1f,1f,0f)),
								Actions.color(new Color(0f,1f,1f,1f),1f),
								Actions.color(new Color(0f,1f,1f,0f),1f),
								Actions.color(new Color(1f,1f,1f,0f)),
								Actions.hide()
								);
						hostBodyBuff.addAction(buffEffect);
					}
					else if (currEffect.split(":")[1].equalsIgnoreCase("charge")) {
						profits+=5;
						hostBodyBuff.clearActions();
						Action buffEffect=Actions.sequence(
								Actions.show(),
								Actions.color(new Color(0f,1f,0f,0f)),
								Actions.color(new Color(0f,1f,0f,1f),1f),
								Actions.color(new Color(0f,1f,0f,0f),1f),
								Actions.color(new Color(1f,1f,1f,0f)),
								Actions.hide()
								);
						hostBodyBuff.addAction(buffEffect);
					}
				}
			}
			// The queue is emptied only after all entries are processed, so each effect plays
			// once.
			CombatEngine.combatState.effectsToPlay=new StringBuilder();
		}


		// highlight elements
		if (StringList.size(CombatEngine.combatState.highlights, ",")>0) {
			for (int i=0;i<StringList.size(CombatEngine.combatState.highlights, ",");i++) {
				String currHighlight=StringList.get(CombatEngine.combatState.highlights, i, ",");
				String[] highlightInfo=currHighlight.split(":");
				// Entries are "side:stat:value", with the value parsed as an int. Here the mapping
				// is reversed: in client mode "c" entries go to the host bars, which stand for the
				// local player on that device. Surge only has a local bar.
				if (highlightInfo[0].equalsIgnoreCase(game.gameMode.equalsIgnoreCase("client")?"c":"h")) {
					if (highlightInfo[1].equalsIgnoreCase("life")) {
						UIHelpers.hightlightUIElement(highlights, hostLifeBar, 0.5f, UIHelpers.hightlightColor(hostLifeBar,Integer.parseInt(highlightInfo[2])));
					}
					else if (highlightInfo[1].equalsIgnoreCase("stamin")) {
						UIHelpers.hightlightUIElement(highlights, hostStaminaBar, 0.5f, UIHelpers.hightlightColor(hostStaminaBar,Integer.parseInt(highlightInfo[2])));
					}
					else if (highlightInfo[1].equalsIgnoreCase("balanc")) {
						UIHelpers.hightlightUIElement(highlights, hostBalanceBar, 0.5f, UIHelpers.hightlightColor(hostBalanceBar,Integer.parseInt(highlightInfo[2])));
					}
					else if (highlightInfo[1].equalsIgnoreCase("surge")) {
						UIHelpers.hightlightUIElement(highlights, surgeEventBar, 0.5f, UIHelpers.hightlightColor(surgeEventBar,Integer.parseInt(highlightInfo[2])));
					}
				}
				else {
					if (highlightInfo[1].equalsIgnoreCase("life")) {
						UIHelpers.hightlightUIElement(highlights, clientLifeBar, 0.5f, UIHelpers.hightlightColor(clientLifeBar,Integer.parseInt(highlightInfo[2])));
					}
					else if (highlightInfo[1].equalsIgnoreCase("stamin")) {
						UIHelpers.hightlightUIElement(highlights, clientStaminaBar, 0.5f, UIHelpers.hightlightColor(clientStaminaBar,Integer.parseInt(highlightInfo[2])));
					}
					else if (highlightInfo[1].equalsIgnoreCase("balanc")) {
						UIHelpers.hightlightUIElement(highlights, clientBalanceBar, 0.5f, UIHelpers.hightlightColor(clientBalanceBar,Integer.parseInt(highlightInfo[2])));
					}
				}
			}
			CombatEngine.combatState.highlights=new StringBuilder();
		}

		if (!end) {
			// The client is checked first, so if both fighters reach zero life in the same frame
			// it counts as a victory.
			if (clientFighter.life<=0) {
				if (game.gameMode.equalsIgnoreCase("story")&&clientFighter.name.equalsIgnoreCase("boss3")) {
					// go to the ending screen immediately
					this.end=true;
					// The screen is disposed and the frame returns at once, skipping the rest of
					// the update and draw.
					game.endScreen=new EndScreen(game,hostFighter.weapon.id);
					game.setScreen(game.endScreen);
					dispose();
					return;
				}
				// draw victory message
				drawCombatStatus("victory");
				this.end=true;
				// Only the authoritative side decides the outcome; the client just shows the
				// result.
				if (!game.gameMode.equalsIgnoreCase("client")) {
					checkEnding();
				}
			}
			else if (hostFighter.life<=0) {
				// draw defeat message
				drawCombatStatus("defeat");
				this.end=true;
				if (!game.gameMode.equalsIgnoreCase("client")) {
					checkEnding();
				}
			}
			else {
				if (this.combatTime>INIT_TIME) {
					// actionTime 0 means no action has happened since the countdown, so the status
					// prompt or the first tutorial page is shown.
					if (actionTime==0) {
						if (this.tutorialPause) {
							// add tutorial message instead of drawing combat status
							if (!this.overlayTutorial.isVisible()) {
								showTutorialInfo(1);
							}
						}
						else drawCombatStatus("");
					}
					else if (combatTime>actionTime+lastStatusTime) {
						if (hostWait&&!clientWait&&!game.isMultiplayerGame()) {
							if (this.tutorialPause) {
								if (!this.clientFighter.name.contains("tutorial")) {
									// Against non-tutorial opponents the pause lifts by itself
									// when tutorialElapsedTime passes. Tutorial opponents keep the
									// info page up, showing page 2 after a failure.
									if (tutorialElapsedTime>0&&combatTime>tutorialElapsedTime) {
										tutorialElapsedTime=0;
										this.overlayTutorial.setVisible(false);
										this.overlay.setVisible(false);
										tutorialPause=false;
									}
								}
								else {
									if (!this.overlayTutorial.isVisible()) {
										showTutorialInfo(this.tutorialFail?2:0);
									}
								}
							}
							else {
								Logger.write(Logger.DEBUG, "CombatScreen.render sending CLIENT idle because of timeout actionTime");
								sendMessage("idle_xxx_0_c",true);
							}
						}
						else if (!hostWait&&clientWait) {
							if (this.tutorialPause) {
								if (!this.clientFighter.name.contains("tutorial")) {
									if (tutorialElapsedTime>0&&combatTime>tutorialElapsedTime) {
										tutorialElapsedTime=0;
										this.overlayTutorial.setVisible(false);
										this.overlay.setVisible(false);
										tutorialPause=false;
									}
								}
								else {
									if (!this.overlayTutorial.isVisible()) {
										showTutorialInfo(this.tutorialFail?2:0);
									}
								}
							}
							else {
								Logger.write(Logger.DEBUG, "CombatScreen.render sending HOST idle because of timeout actionTime");
								sendMessage("idle_xxx_0_h",true);
							}
						}
					}
					else {
						// In story mode against boss3, with the "warbos" reward, laceration is
						// applied once in the last 3.5 s of the tutorial pause. The debuff check
						// keeps it from stacking.
						if (this.tutorialPause&&this.clientFighter.name.equalsIgnoreCase("boss3")&&game.gameMode.equalsIgnoreCase("story")&&game.saveGame.get("rewards").contains("warbos")&&tutorialElapsedTime>0&&(combatTime>tutorialElapsedTime-3500)&&!this.hostFighter.debuffs.toString().contains("laceration")) {
							// apply laceration to the host during the boss tutorial pause
							CombatEngine.addDebuff(this.hostFighter, "laceration", "laceration1", 20000L, combatTime, CombatEngine.combatState.hostLog,false);
						}
					}
				}
			}

			// process client AI action
			if (!game.isMultiplayerGame()) {
				// The AI acts only when the host waits and the client is free, except that a surge
				// may be sent at any time. Surges pass false as the second argument.
				if (clientAI.act(delta)&&(hostWait&&!clientWait||clientAI.action.equalsIgnoreCase("surge"))) {
					if (this.tutorialPause) {
						if (!this.clientFighter.name.contains("tutorial")) {
							if (tutorialElapsedTime>0&&combatTime>tutorialElapsedTime) {
								tutorialElapsedTime=0;
								this.overlayTutorial.setVisible(false);
								this.overlay.setVisible(false);
								tutorialPause=false; // timeout
							}
						}
						else {
							if (!this.overlayTutorial.isVisible()) {
								showTutorialInfo(this.tutorialFail?2:0);
							}
						}
					}
					else {
						Logger.write(Logger.DEBUG, "CombatScreen.render sending CLIENT AI action");
						// A fresh roll in 0..999 is stored before the action is sent.
						CombatEngine.combatState.randomNumber=MathUtils.random(999);
						sendMessage(clientAI.action+"_"+clientAI.option+"_"+(int)clientAI.deviation+"_c",!clientAI.action.equalsIgnoreCase("surge"));
					}
				}
			}

			// process host AI (if any)
			if (hostAI!=null) {
				if (hostAI.act(delta)&&(!hostWait&&clientWait||hostAI.action.equalsIgnoreCase("surge"))) {
					Logger.write(Logger.DEBUG, "CombatScreen.render sending HOST AI action");
					CombatEngine.combatState.randomNumber=MathUtils.random(999);
					sendMessage(hostAI.action+"_"+hostAI.option+"_"+(int)hostAI.deviation+"_h",!hostAI.action.equalsIgnoreCase("surge"));
				}
			}
		}
		else if (elapsedTime>0) {
			// After the end, elapsedTime is the deadline for doEnding. Music fades linearly over
			// the last 2000 ms; for example, 1000 ms left gives half volume.
			if (combatTime>elapsedTime) {
				doEnding();
			}
			else {
				game.track.setVolume(game.musicVolume*((elapsedTime-combatTime)/2000f));
			}
		}


		// shake the screen
		if (shakeTime!=0) {
			OrthographicCamera camera = (OrthographicCamera)stage.getCamera();
			if (shakeTime>combatTime) {
				// Offsets of up to ±viewHeight/200 accumulate through translate, so the camera is
				// recentred explicitly when the shake ends.
				camera.translate(MathUtils.random(game.viewHeight/100f)-game.viewHeight/200f, MathUtils.random(game.viewHeight/100f)-game.viewHeight/200f);
			}
			else {
				shakeTime=0;
				camera.position.x=game.viewWidth/2f;
				camera.position.y=game.viewHeight/2f;
			}

			stage.getBatch().setProjectionMatrix(camera.combined);
			camera.update();
		}

		// clear camera zoom
		OrthographicCamera camera = (OrthographicCamera)stage.getCamera();
		// clearCamera counts down only while zoomed. When it drops below zero, zoom is reset and
		// the labels are moved back to their unzoomed positions.
		if (clearCamera<0) {
			camera.zoom=1;
			camera.update();
			this.timeLimitLabel.setY(UIHelpers.calcHeightProportion(game,92,87));
			this.timeLimitIndex.setY(this.timeLimitLabel.getY()+this.timeLimitLabel.getPrefHeight()/2f-this.timeLimitIndex.getHeight()/2f);
			this.combatLabel.setY(UIHelpers.calcHeightProportion(game,80,75));
			this.surge.setX(UIHelpers.calcWidthProportion(game,1,1));
			stage.getBatch().setProjectionMatrix(camera.combined);
			clearCamera=0;
		}
		else if (camera.zoom!=1) {
			clearCamera-=Float.valueOf(delta*1000).longValue();
		}

		stage.act(delta);

		Gdx.gl.glClearColor( 0,0,0, 1 );
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// set shader for borders
		if (stage.getBatch().getShader()!=greyscaleShader) {
			if (bossActor1.isVisible()&&bossActor1.params.get("type")!=null&&((String)bossActor1.params.get("type")).contains("dog")&&((String)bossActor1.params.get("border")).equalsIgnoreCase("true")) {
				bossActor1.shader=this.borderShader;
				bossActor1.shaderName="border";
			}
			else if (bossActor2.isVisible()&&bossActor2.params.get("type")!=null&&((String)bossActor2.params.get("type")).contains("dog")&&((String)bossActor2.params.get("border")).equalsIgnoreCase("true")) {
				bossActor2.shader=this.borderShader;
				bossActor2.shaderName="border";
			}
		}
		stage.draw();
		// reset boss shaders
		bossActor1.shader=null;
		bossActor2.shader=null;
		
	}

}
