package com.galdetro.slavepits.screen;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.AnimatedActor;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.game.AI;
import com.galdetro.slavepits.game.CombatEngine;
import com.galdetro.slavepits.game.CombatServer;
import com.galdetro.slavepits.game.Fighter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class CombatScreen extends BaseScreen
{
	private static long INIT_TIME = 5000;
	private static long RESOLUTION_TIME = 1000L;
	/**
	 * Public, static and not final, so a change here affects every CombatScreen.
	 */
	public static float PHASE_TIME = 100.0F;
	private float ATTACK_TIME = 1000.0F;

	public Boolean paused = false;
	public Boolean end = false;
	/**
	 * Left null rather than false, so an unset value can be told apart from an explicit false.
	 */
	public Boolean receivedDisconnect = null;
	public Boolean receivedReplay = null;
	
	public Fighter hostFighter;
	public Fighter clientFighter;

	public int reputation;
	public String arena;
	public String music;
	public String difficulty;

	public long startingPlayer;
	public long crowdSound;

	public int profits = 0;

	public int initialLife = 10000;

	public AI clientAI;
	public AI hostAI;

	public HashMap<Integer, ArrayList<String>> tutorialSteps;
	public int currTutorialStep;
	public int currTutorialSubstep;
	public Boolean tutorialFail;
	public Label tutorialPC;
	public Label tutorialMasterFail;
	public Label tutorialFlavor;
	public Label tutorialInfo;
	public Button nextButton;
   
   	public Boolean tutorialPause;

	public BaseActor overlayTutorial;

	public long elapsedTime = 0;
	public long tutorialElapsedTime;
	public long combatTime;
	public long timeLimitTime;
	public BaseActor timeLimitIndex;
	public long actionTime;
	public long lastStatusTime;

	public boolean slomo = false;

	public BaseActor overlay;
	public BaseActor combatHitClient;
	public BaseActor combatHitHost;
	public BaseActor combatSurge;
	public AnimatedActor combatParry;
	public AnimatedActor combatDodgeLeft;
   	public AnimatedActor combatDodgeRight;
	public BaseActor combatShardEffect;
   	public BaseActor combatPowderEffect;
   	public BaseActor combatNetEffect;
   	public BaseActor pressureBar;
   	public ArrayList<BaseActor> assaultClientBar;
   	public ArrayList<BaseActor> assaultHostBar;
	public AnimatedActor comboHitParry;
	public AnimatedActor comboHitDodge;
	public Label timeLimitLabel;
	public Label combatLabel;
	public long logTime = 0;
	public long labelTime;
	public long shakeTime;
	public long clearCamera;
	public BaseActor stunScreen;
	public ArrayList<BaseActor> stunParts = new ArrayList<BaseActor>();
	public BaseActor bleedScreen;
	public BaseActor fireScreen;
	public BaseActor lightningScreen;
	public BaseActor endSplash;
	public Label endLabel;
	public TextButton replayButton;
	public TextButton endCombatButton;
	public boolean buffDebuffChange = false;
	public NinePatchActor rewardBackground;
	public Label rewardLabel;
	public Button rewardButton;
	public String scenario;
	public BaseActor scenarioFront;
	public BaseActor scenarioBack;
	public long talkTime;
	public BaseActor talkBackground;
	public BaseActor talkDirection;
	public Label talkSentence;

	public AnimatedActor upMiddleAttack;
	public AnimatedActor centerLeftAttack;
	public AnimatedActor centerRightAttack;
	public AnimatedActor upMiddleParry;
	public AnimatedActor centerLeftParry;
	public AnimatedActor centerRightParry;
	public AnimatedActor downLeft;
	public AnimatedActor downRight;
	public BaseActor upMiddleAttackb;
	public BaseActor centerLeftAttackb;
	public BaseActor centerRightAttackb;
	public BaseActor upMiddleParryb;
	public BaseActor centerLeftParryb;
	public BaseActor centerRightParryb;
	public BaseActor downLeftb;
	public BaseActor downRightb;
	public BaseActor surge;
	public int surgeRegionYinit = 0;

	public BaseActor useItem;

	public BaseActor bossActor1;
	public BaseActor bossActor2;
	public Label bossActor3;

	public BaseActor claim1;
   	public Container<Label> claim1label;
   	public BaseActor claim2;
   	public Container<Label> claim2label;
   	public BaseActor claim3;
   	public Container<Label> claim3label;
   	public BaseActor claim4;
   	public Container<Label> claim4label;

	public BaseActor hostPortrait;
	public BaseActor hostLifeBar;
	public BaseActor hostLifeBarShadow;
	public BaseActor hostStaminaBar;
	public BaseActor hostStaminaBarShadow;
	public BaseActor hostBalanceBar;
	public BaseActor hostBalanceBarShadow;
	public ArrayList<BaseActor> hostIconBar;
	public Stack hostCharacter;
	public BaseActor hostBody;
	public BaseActor hostBodyArmor;
	public BaseActor hostHeadArmor;
	public BaseActor hostArmsArmorBR;
	public BaseActor hostBodyBuff;
	public BaseActor hostWeapon;
	public BaseActor hostOffHand;
   	public BaseActor baseEventBar;
   	public BaseActor surgeEventBar;

	public BaseActor clientPortrait;
	public BaseActor clientLifeBar;
	public BaseActor clientLifeBarShadow;
	public BaseActor clientStaminaBar;
	public BaseActor clientStaminaBarShadow;
	public BaseActor clientBalanceBar;
	public BaseActor clientBalanceBarShadow;
	public ArrayList<BaseActor> clientIconBar;
	public Stack clientCharacter;
	public BaseActor clientSkin;
	public BaseActor clientSkinExtra;
	public BaseActor clientBody;
	public BaseActor clientBodyBuff;
	public BaseActor clientBodyExtra;
	public BaseActor clientHead;
	public ArrayList<BaseActor> clientAccessories;
	public ArrayList<BaseActor> clientWounds;
	
	public BaseActor clientArms;
	public BaseActor clientArmsArmorSL;
	public BaseActor clientArmsArmorBRL;
	public BaseActor clientArmsArmorBRR;
	public BaseActor clientArmsArmorSPL;
	public BaseActor clientArmsArmorSPR;
	public BaseActor clientBodyArmorT;
	public BaseActor clientBodyArmorL;
	public BaseActor clientBodyArmorTExtra;
	public BaseActor clientWeapon;
	public BaseActor clientOffHand;
	public BaseActor clientKneel;
	public BaseActor clientCorpse;
	public boolean clientHasHit = false;
	public float clientSizeinit = 0;
	public float clientXinit = 0;
	public float clientYinit = 0;
	public float clientMoveinit = 0;
	public float hostSizeinit = 0;
	public float hostXinit = 0;
	public float hostYinit = 0;
	public float hostMoveinit = 0;

	public boolean hostWait = false;
	public boolean clientWait = false;

	//Combat Log
	public int messageIndex = 0;
	public LinkedList<String> messageHistory = new LinkedList<String>();
	public LinkedList<StringBuilder> messagesToExecute = new LinkedList<StringBuilder>();

	public ShaderProgram greyscaleShader;
	public ShaderProgram borderShader;

   	public Label fpsCounter;

	/**
	 * Sets up one combat between f1 (always the player) and f2. timeLimit is in seconds, and
	 * startingPlayer 1 means f1 moves first, when the game mode is not "client".
	 */
	public CombatScreen(SlavePitsGame g, Fighter f1, Fighter f2, int selectedReputation, String selectedArena, String selectedMusic, String selectedDifficulty, boolean selHostAI, long startingPlayer, int timeLimit, String scenario)
	{
		super(g);

		this.hostFighter = f1;
		this.hostFighter.isPlayer = true;
		this.clientFighter = f2;
		this.reputation = selectedReputation;
		this.arena = selectedArena;
		this.music = selectedMusic;
		this.difficulty = selectedDifficulty;
		this.clientAI = null;
		this.hostAI = null;
		this.startingPlayer = startingPlayer;
		// Seconds to milliseconds, so 90 becomes 90000. The long literal keeps the product from
		// overflowing int.
		this.timeLimitTime = timeLimit*1000L;
		this.scenario = scenario;
		this.profits = 0;
		// Read before initialize and the talent effects run, so it holds the life the host fighter
		// brought into the combat.
		this.initialLife = hostFighter.life;
		this.elapsedTime = 0;
		this.buffDebuffChange = false;
		this.hostWait = false;
		this.clientWait = false;
		// Resets the counters and lists even though the field initializers already set them, so
		// every new combat starts with an empty log.
		messageIndex = 0;
		messageHistory = new LinkedList<String>();
		messagesToExecute = new LinkedList<StringBuilder>();

		CombatServer.init(g);	

		//Initialize Combat engine
		if(startingPlayer == 1)
		{
			if(!game.gameMode.equalsIgnoreCase("client"))
			{
				// isHost is only set here and at line 276, never in "client" mode.
				this.hostFighter.isHost = true;
				CombatEngine.initialize(game, this.hostFighter, this.clientFighter, selectedDifficulty, true, this.scenario, game.isMultiplayerGame() ? game.multiplayerInput : game.input);
				this.hostWait = false;
				this.clientWait = true;
			}
			else
			{
				CombatEngine.initialize(game, this.clientFighter, this.hostFighter, selectedDifficulty, false, this.scenario, game.isMultiplayerGame() ? game.multiplayerInput : game.input);
				this.hostWait = true;
				this.clientWait = false;
			}
		}
		else
		{
			if(!game.gameMode.equalsIgnoreCase("client"))
			{
				this.hostFighter.isHost = true;
				CombatEngine.initialize(game, this.clientFighter, this.hostFighter, selectedDifficulty, false, this.scenario, game.isMultiplayerGame() ? game.multiplayerInput : game.input);
				this.hostWait = true;
				this.clientWait = false;
			}
			else
			{
				CombatEngine.initialize(game, this.hostFighter, this.clientFighter, selectedDifficulty, true, this.scenario, game.isMultiplayerGame() ? game.multiplayerInput : game.input);
				this.hostWait = false;
				this.clientWait = true;
			}
		}
		
		// Runs for both fighters after the engine is initialized, whichever branch ran.
		CombatEngine.initTalentEffects(this.clientFighter);

		CombatEngine.initTalentEffects(this.hostFighter);

		// Always replaces the 1000 default, so ATTACK_TIME is the idle time plus the offset for
		// CombatEngine.selectedInput; for example, idle 800 plus offset 200 gives 1000. It is read
		// after CombatEngine.initialize, which receives the input.
		ATTACK_TIME = ((JSONObject) game.stats.get("timings").get("idle")).getFloat("time") + ((JSONObject) game.stats.get("timings").get("platform")).getFloat(CombatEngine.selectedInput);

		//Outside multiplayer the client fighter is driven by an AI
		if (!game.isMultiplayerGame())
		{
			AI ai;
			ai = new AI(game, this.clientFighter, this.hostFighter, this.reputation, this.difficulty);
			this.clientAI = ai;
		}
		// Independent of the check above, so outside multiplayer both fighters can be AI driven.
		// The host AI always uses "hardcore", whatever difficulty was selected.
		if(selHostAI)
		{
			AI ai2;
			ai2 = new AI(game, this.hostFighter, this.clientFighter, this.reputation, "hardcore");
			this.hostAI = ai2;
		}
	}

	/**
	 * Only delegates to BaseScreen and adds no handling of its own.
	 */
	@Override
	public boolean keyTyped(char character)
	{
		return super.keyTyped(character);
	}

	@Override
	public boolean keyUp(int keycode)
	{
		return super.keyUp(keycode);
	}

}
