package com.galdetro.slavepits.screen;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import org.json.JSONObject;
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
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.actor.ParticleEffectActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Story;
import com.galdetro.slavepits.game.Tournament;
import com.galdetro.slavepits.util.Logger;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;
import java.util.Arrays;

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


    /**
     * Builds the whole combat stage. arena, music, scenario, hostFighter, clientFighter and
     * timeLimitTime must be set before it is called. scenario must not be null; an empty string
     * means no scenario. The stage draws actors in the order they are added, so every addActor
     * call below also fixes what covers what.
     */
    public void create() {


        // Music and sound
        if (game.track != null) {
            // The previous screen's track is stopped and released before game.track is replaced,
            // so two music streams never play at once.
            game.track.stop();
            game.track.dispose();
        }

        // One music stream per combat, looping at the current music volume.
        game.track = Gdx.audio.newMusic(Gdx.files.internal(game.getOverridenFilename("music/" + music + ".ogg")));
        game.track.setLooping(true);
        game.track.setVolume(game.musicVolume);
        game.track.play();

        // Sound.loop returns the id of the playing instance. It is kept in crowdSound so that one
        // instance can be addressed later. The crowd sound file name comes from the arena's
        // "crowd" entry.
        crowdSound = ((Sound) game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class)).loop(game.soundVolume);

        // Background
        BaseActor background = new BaseActor();
        UIHelpers.portraitModeFixBackground(game, background, game.getOverridenFilename("data/backgrounds/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("background")), game.viewWidth, game.viewHeight, 0, 0);
        stage.addActor(background);
    
        // Only the story-mode boss3 gets the extra soldiers layer, drawn over the arena
        // background.
        if((game.gameMode.equalsIgnoreCase("story") && clientFighter.name.equalsIgnoreCase("boss3"))){
            BaseActor backgroundSoldiers = new BaseActor();
            UIHelpers.portraitModeFixBackground(game, backgroundSoldiers, game.getOverridenFilename("data/backgrounds/backgroundsoldiers.png"), game.viewWidth, game.viewHeight, 0,0);
            stage.addActor(backgroundSoldiers);
        }

        // Torch positions are given in thousandths of the view. Example: on a 1000×600 view,
        // 310/1000 and 555/1000 place a torch at (310, 333). Landscape has five torches, two of
        // them on the left and right edges. Portrait has three, pulled inward toward the centre.
        if (arena.equalsIgnoreCase("boss3")) {
            if (!game.portraitmode)
            {
                TextureAtlas misceffectsAtlas = game.manager.get(game.getOverridenAsset("data/elements/misceffects.atlas"), TextureAtlas.class);

                ParticleEffectActor t1 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 310 / 1000), (game.viewHeight * 555 / 1000), true);
                stage.addActor(t1);
                ParticleEffectActor t2 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 715 / 1000), (game.viewHeight * 555 / 1000), true);
                stage.addActor(t2);
                ParticleEffectActor t3 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 509 / 1000), (game.viewHeight * 610 / 1000), true);
                stage.addActor(t3);
                ParticleEffectActor t4 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 0 / 1000), (game.viewHeight * 400 / 1000), true);
                stage.addActor(t4);
                ParticleEffectActor t5 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 1000 / 1000), (game.viewHeight * 400 / 1000), true);
                stage.addActor(t5);
            }
            else{
                TextureAtlas misceffectsAtlas = game.manager.get(game.getOverridenAsset("data/elements/misceffects.atlas"), TextureAtlas.class);

                ParticleEffectActor t1 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 160 / 1000), (game.viewHeight * 555 / 1000), true);
                stage.addActor(t1);
                ParticleEffectActor t2 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 875 / 1000), (game.viewHeight * 555 / 1000), true);
                stage.addActor(t2);
                ParticleEffectActor t3 = new ParticleEffectActor(Gdx.files.internal(game.getOverridenAsset("data/elements/torch.p")), misceffectsAtlas, (game.viewWidth * 509 / 1000), (game.viewHeight * 610 / 1000), true);
                stage.addActor(t3);
            }
        }
        // The scenario's "back" image goes in before the overlay and the figures, so it is drawn
        // behind everything but the arena background. An empty image name skips it.
        if (!scenario.equalsIgnoreCase("")) {
            String scenarioBackImage = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getString("back");
            if (!scenarioBackImage.equalsIgnoreCase("")) {
                scenarioBack = new BaseActor();
                UIHelpers.portraitModeFixBackground(game, scenarioBack, game.getOverridenFilename("data/backgrounds/" + scenarioBackImage), game.viewWidth, game.viewHeight, 0, 0);
                stage.addActor(scenarioBack);
            }
        }

        // Overlay (input and background effects)
        overlay = new BaseActor();
        overlay.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class), game.viewWidth, game.viewHeight);
        // Fully transparent. It is only there to catch touches.
        overlay.setColor(0f, 0f, 0f, 0f);
        overlay.setPosition(0, 0);
        // Catch-all touch zones for touches that land on the overlay instead of on a button. The
        // overlay sits at (0,0) and spans the whole view, so the x and y it receives are view
        // coordinates and can be compared directly with the buttons' positions. The up, center and
        // down checks are separate ifs, not an else-if chain. One touch can therefore reach more
        // than one button.
        overlay.addListener(new InputListener() {
            // Attack is checked first; parry is used when the attack button is hidden
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                // Up Middle Zone
                if ((y >= upMiddleAttack.getY()) && ((x >= upMiddleAttack.getX() && x <= upMiddleAttack.getX() + upMiddleAttack.getWidth()) || (x < upMiddleAttack.getX() && Math.pow(x, 2) + Math.pow(y, 2) >= Math.pow(upMiddleAttack.getX(), 2) + Math.pow(upMiddleAttack.getY(), 2)) || (x > upMiddleAttack.getX() + upMiddleAttack.getWidth() && Math.pow(game.widthBASE - x, 2) + Math.pow(y, 2) >= Math.pow(upMiddleAttack.getX() + upMiddleAttack.getWidth(), 2) + Math.pow(upMiddleAttack.getY(), 2)))) {
                    // Up zone: the touch must be at or above the middle button's bottom edge. It
                    // must also be inside the button's horizontal span, or, off to either side, at
                    // least as far from the bottom corner on that side as the button's own bottom
                    // corner is. This widens the zone outward as the touch goes higher.
                    if (upMiddleAttack.isVisible()) {
                        checkCombatIntput(upMiddleAttack, "attack", "middle");
                    } else if (upMiddleParry.isVisible()) {
                        checkCombatIntput(upMiddleParry, "parry", "middle");
                    }
                }
                // Vertical Center Zone
                if (y >= centerLeftAttack.getY()) {
                    // Left zone: at or left of the left button's right edge, and no farther from
                    // the origin than that button's top-right corner. Example: a corner at (300,
                    // 500) gives a radius of about 583, so a touch at (100, 400), about 412 away,
                    // counts.
                    if (x <= centerLeftAttack.getX() + centerLeftAttack.getWidth() && Math.pow(x, 2) + Math.pow(y, 2) <= Math.pow(centerLeftAttack.getX() + centerLeftAttack.getWidth(), 2) + Math.pow(centerLeftAttack.getY() + centerLeftAttack.getHeight(), 2)) {
                        if (centerLeftAttack.isVisible()) {
                            checkCombatIntput(centerLeftAttack, "attack", "left");
                        } else if (centerLeftParry.isVisible()) {
                            checkCombatIntput(centerLeftParry, "parry", "left");
                        }
                    }
                    // Right zone: at or right of the right button's left edge, and at least as far
                    // from the origin as that button's top-left corner.
                    if (x >= centerRightAttack.getX() && Math.pow(x, 2) + Math.pow(y, 2) >= Math.pow(centerRightAttack.getX(), 2) + Math.pow(centerRightAttack.getY() + centerRightAttack.getHeight(), 2)) {
                        if (centerRightAttack.isVisible()) {
                            checkCombatIntput(centerRightAttack, "attack", "right");
                        } else if (centerRightParry.isVisible()) {
                            checkCombatIntput(centerRightParry, "parry", "right");
                        }
                    }
                }
                // Vertical Down Zone
                if (y <= downLeft.getY() + downLeft.getHeight()) {
                    // Dodge only. Unlike the upper zones there is no parry fallback. The left test
                    // wins over the right one because of the else-if.
                    if (x <= downLeft.getX() + downLeft.getWidth() && downLeft.isVisible()) {
                        checkCombatIntput(downLeft, "dodge", "left");
                    } else if (x >= downRight.getX() && downRight.isVisible()) {
                        checkCombatIntput(downRight, "dodge", "right");
                    }
                }
                return true;
            }
        });
        stage.addActor(overlay);


        // Hit and Surge animations
        TextureAtlas combatElementsAtlas = game.manager.get(game.getOverridenAsset("data/elements/combateffects.atlas"), TextureAtlas.class);

        combatSurge = new BaseActor();
        combatSurge.setTexture(combatElementsAtlas.findRegion("surge"), UIHelpers.calcHeightProportion(game, 65, 50), UIHelpers.calcHeightProportion(game, 65, 50));
        combatSurge.setX(UIHelpers.calcWidthProportion(game, 55, 55) - combatSurge.getWidth() / 2);
        combatSurge.setY(UIHelpers.calcHeightProportion(game, 16.5f, 25));
        combatSurge.setOrigin(Align.center);
        combatSurge.setVisible(false);
        stage.addActor(combatSurge);


        comboHitParry = new AnimatedActor(game, game.getOverridenAsset("data/elements/combateffects.atlas"), "comboHit", 15, game.viewWidth, game.viewHeight, false);
        comboHitParry.setPosition(0, 0);
        comboHitParry.setVisible(false);
        comboHitParry.setTouchable(Touchable.disabled);
        stage.addActor(comboHitParry);

        comboHitDodge = new AnimatedActor(game, game.getOverridenAsset("data/elements/combateffects.atlas"), "comboHit", 15, game.viewWidth, game.viewHeight, true);
        comboHitDodge.setPosition(0, 0);
        comboHitDodge.setVisible(false);
        comboHitDodge.setTouchable(Touchable.disabled);
        stage.addActor(comboHitDodge);

        // Client == Right side on screen
        // Host == Left side on screen
        combatHitClient = new BaseActor();
        combatHitClient.setTexture(combatElementsAtlas.findRegion(game.violenceFilter ? "damagenonviolent" : "damage"), UIHelpers.calcHeightProportion(game, 50, 40), UIHelpers.calcHeightProportion(game, 37.5f, 30));
        combatHitClient.setVisible(false);
        combatHitClient.setX(UIHelpers.calcWidthProportion(game, 50, 50));
        combatHitClient.setY(UIHelpers.calcHeightProportion(game, 50, 60));
        stage.addActor(combatHitClient);

        // Base client figure size and position; the host figure is derived from it
        clientSizeinit = UIHelpers.calcHeightProportion(game, 85, 85);
        clientXinit = UIHelpers.calcWidthProportion(game, 18, -6.65f);
        clientYinit = UIHelpers.calcHeightProportion(game, 12.25f, 12.25f);

        clientMoveinit = UIHelpers.calcWidthProportion(game, 18, 18);
        // Host figure geometry is derived from the client's, so changing the client values moves
        // both. Example: clientSizeinit 500 gives a host size of 770. The host is shifted 135 left
        // (500 × 0.27) and 270 down (500 × 0.54) from the client's position. A clientMoveinit of
        // 200 gives hostMoveinit 254.
        hostSizeinit = clientSizeinit * 1.54f;
        hostXinit = clientXinit - clientSizeinit * 0.27f;
        hostYinit = clientYinit - clientSizeinit * 0.54f;
        hostMoveinit = clientMoveinit * 1.27f;

        // Both boss actors are always created, so they are never null after create(). They are
        // added to the stage only for boss1, boss2 or the story-mode boss3, and each case gives
        // them its own textures and params. Their stage position differs by boss. For boss1 they
        // go in before the client figure, so they are drawn behind it. For boss2 they go in after
        // the client figure and scenario front. For boss3 they go in after the host figure, so
        // they are drawn above both fighters.
        bossActor1 = new BaseActor();
        bossActor2 = new BaseActor();

        // Boss1 companions: empty-texture placeholders the size of the client figure, tagged
        // "dogempty" and with no border.
        if (clientFighter.name.equalsIgnoreCase("boss1"))
        {
            bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), clientSizeinit, clientSizeinit);
            bossActor1.params.put("type", "dogempty");
            bossActor1.params.put("border", "false");
            bossActor1.setVisible(false);

            stage.addActor(bossActor1);

            bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), clientSizeinit, clientSizeinit);
            bossActor2.params.put("type", "dogempty");
            bossActor2.params.put("border", "false");
            bossActor2.setVisible(false);

            stage.addActor(bossActor2);
        }

        TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);

        // Shout bubbles
        claim1 = new BaseActor();
        // All four shout bubbles share one background and the "zone.claim" text and differ only in
        // position. Their sizes are computed from the width even though one value is a height.
        claim1.setTexture(uiAtlas.findRegion("shoutbackground"), UIHelpers.calcWidthProportion(game, 20f, 30), UIHelpers.calcWidthProportion(game, 15f, 20));
        claim1.setX(UIHelpers.calcWidthProportion(game, 10f, 2));
        claim1.setY(UIHelpers.calcHeightProportion(game, 82f, 85));
        claim1.setVisible(false);
        stage.addActor(claim1);

        Label claimLabel1 = new Label(PropertiesReader.getMessage(game.gameMessages, "zone.claim"), game.uiSkin, "default");
        claimLabel1.setAlignment(Align.center);
        claimLabel1.setColor(game.uiSkin.get("lightiron", Color.class));
        claimLabel1.setWrap(true);
        // Font scale = viewHeight / (heightBASE × k / 4), with k = 4 in portrait and 3 otherwise.
        // Example: heightBASE 800 and viewHeight 1200 give 1.5 in portrait and 2 otherwise.
        claimLabel1.setFontScale(game.viewHeight / (game.heightBASE * (game.portraitmode?4:3) / 4));
        claimLabel1.setWidth(claim1.getWidth());
        claimLabel1.setX(claim1.getX());
        // Centres the text vertically in the bubble using its preferred height.
        claimLabel1.setY(claim1.getY() + (claim1.getHeight() / 2) - (claimLabel1.getPrefHeight() / 2));

        claim1label = new Container<Label>(claimLabel1);
        claim1label.setWidth(claim1.getWidth());
        claim1label.setX(claim1.getX());
        claim1label.setY(claim1.getY() + (claim1.getHeight() / 2) - (claim1label.getHeight() / 2));
        claim1label.setVisible(false);
        // Transform is enabled so scale or rotation actions on the container are drawn.
        claim1label.setTransform(true);
        stage.addActor(claim1label);

        claim2 = new BaseActor();
        claim2.setTexture(uiAtlas.findRegion("shoutbackground"), UIHelpers.calcWidthProportion(game, 20f, 30), UIHelpers.calcWidthProportion(game, 15f, 20));
        claim2.setX(UIHelpers.calcWidthProportion(game, 55f, 28));
        claim2.setY(UIHelpers.calcHeightProportion(game, 82f, 85));
        claim2.setVisible(false);
        stage.addActor(claim2);

        Label claimLabel2 = new Label(PropertiesReader.getMessage(game.gameMessages, "zone.claim"), game.uiSkin, "default");
        claimLabel2.setAlignment(Align.center);
        claimLabel2.setColor(game.uiSkin.get("lightiron", Color.class));
        claimLabel2.setWrap(true);
        claimLabel2.setFontScale(game.viewHeight / (game.heightBASE * (game.portraitmode?4:3) / 4));
        claimLabel2.setWidth(claim2.getWidth());
        claimLabel2.setX(claim2.getX());
        claimLabel2.setY(claim2.getY() + (claim2.getHeight() / 2) - (claimLabel2.getPrefHeight() / 2));

        claim2label = new Container<Label>(claimLabel2);
        claim2label.setWidth(claim2.getWidth());
        claim2label.setX(claim2.getX());
        claim2label.setY(claim2.getY() + (claim2.getHeight() / 2) - (claim2label.getHeight() / 2));
        claim2label.setVisible(false);
        claim2label.setTransform(true);
        stage.addActor(claim2label);

        claim3 = new BaseActor();
        claim3.setTexture(uiAtlas.findRegion("shoutbackground"), UIHelpers.calcWidthProportion(game, 20f, 30), UIHelpers.calcWidthProportion(game, 15f, 20));
        claim3.setX(UIHelpers.calcWidthProportion(game, 0f, -3));
        claim3.setY(UIHelpers.calcHeightProportion(game, 67f, 70));
        claim3.setVisible(false);
        stage.addActor(claim3);

        Label claimLabel3 = new Label(PropertiesReader.getMessage(game.gameMessages, "zone.claim"), game.uiSkin, "default");
        claimLabel3.setAlignment(Align.center);
        claimLabel3.setColor(game.uiSkin.get("lightiron", Color.class));
        claimLabel3.setWrap(true);
        claimLabel3.setFontScale(game.viewHeight / (game.heightBASE * (game.portraitmode?4:3) / 4));
        claimLabel3.setWidth(claim3.getWidth());
        claimLabel3.setX(claim3.getX());

        claim3label = new Container<Label>(claimLabel3);
        claim3label.setWidth(claim3.getWidth());
        claim3label.setX(claim3.getX());
        claim3label.setY(claim3.getY() + (claim3.getHeight() / 2) - (claim3label.getHeight() / 2));
        claim3label.setVisible(false);
        claim3label.setTransform(true);
        stage.addActor(claim3label);

        claim4 = new BaseActor();
        claim4.setTexture(uiAtlas.findRegion("shoutbackground"), UIHelpers.calcWidthProportion(game, 20f, 30), UIHelpers.calcWidthProportion(game, 15f, 20));
        claim4.setX(UIHelpers.calcWidthProportion(game, 80f, 70));
        claim4.setY(UIHelpers.calcHeightProportion(game, 67f, 70));
        claim4.setVisible(false);
        stage.addActor(claim4);

        Label claimLabel4 = new Label(PropertiesReader.getMessage(game.gameMessages, "zone.claim"), game.uiSkin, "default");
        claimLabel4.setAlignment(Align.center);
        claimLabel4.setColor(game.uiSkin.get("lightiron", Color.class));
        claimLabel4.setWrap(true);
        claimLabel4.setFontScale(game.viewHeight / (game.heightBASE * (game.portraitmode?4:3) / 4));
        claimLabel4.setWidth(claim4.getWidth());
        claimLabel4.setX(claim4.getX());
        claimLabel4.setY(claim4.getY() + (claim4.getHeight() / 2) - (claimLabel4.getPrefHeight() / 2));

        claim4label = new Container<Label>(claimLabel4);
        claim4label.setWidth(claim4.getWidth());
        claim4label.setX(claim4.getX());
        claim4label.setY(claim4.getY() + (claim4.getHeight() / 2) - (claim4label.getHeight() / 2));
        claim4label.setVisible(false);
        claim4label.setTransform(true);
        stage.addActor(claim4label);

        // A Stack layers its children in the order they are added, first at the bottom. The order
        // below fixes which body part covers which.
        clientCharacter = new Stack();

        clientSkin = new BaseActor();
        clientCharacter.add(clientSkin);
        clientBody = new BaseActor();
        clientCharacter.add(clientBody);
        clientBodyArmorL = new BaseActor();
        clientCharacter.add(clientBodyArmorL);
        clientBodyArmorT = new BaseActor();
        clientCharacter.add(clientBodyArmorT);

        clientAccessories = new ArrayList<BaseActor>();
        for (int i = 0; i < 5; i++) {
            BaseActor accessory = new BaseActor();
            accessory.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientAccessories.add(accessory);
            clientCharacter.add(accessory);
        }

        clientHead = new BaseActor();
        clientCharacter.add(clientHead);
        clientWounds = new ArrayList<BaseActor>();
        ArrayList<Integer> takenWounds = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++) {
            BaseActor wound = new BaseActor();
            wound.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            // Pick a wound type not used yet
            int woundType;
            // Draws wound types from 1 to 6 (MathUtils.random(5) returns 0 to 5 inclusive) and
            // retries until it finds one not in takenWounds. The three wounds therefore always
            // have distinct types. The loop only ends because three is below six. If the outer
            // loop ever asked for more than six wounds, this retry would never end.
            for (woundType = MathUtils.random(5) + 1; takenWounds.contains(woundType); woundType = MathUtils.random(5) + 1) {
                ;
            }
            wound.params.put("type", woundType);
            takenWounds.add(woundType);
            clientWounds.add(wound);
            clientCharacter.add(wound);
        }

        clientArms = new BaseActor();
        clientCharacter.add(clientArms);

        clientSkinExtra = new BaseActor();
        clientCharacter.add(clientSkinExtra);
        clientBodyExtra = new BaseActor();
        clientCharacter.add(clientBodyExtra);
        clientBodyArmorTExtra = new BaseActor();
        clientCharacter.add(clientBodyArmorTExtra);

        clientArmsArmorSL = new BaseActor();
        clientCharacter.add(clientArmsArmorSL);
        clientArmsArmorSPL = new BaseActor();
        clientCharacter.add(clientArmsArmorSPL);
        clientArmsArmorSPR = new BaseActor();
        clientCharacter.add(clientArmsArmorSPR);
        clientArmsArmorBRL = new BaseActor();
        clientCharacter.add(clientArmsArmorBRL);
        clientArmsArmorBRR = new BaseActor();
        clientCharacter.add(clientArmsArmorBRR);

        clientBodyBuff = new BaseActor();
        clientBodyBuff.setVisible(false);
        clientCharacter.add(clientBodyBuff);

        clientWeapon = new BaseActor();
        clientCharacter.add(clientWeapon);
        clientOffHand = new BaseActor();
        clientCharacter.add(clientOffHand);

        // Transform must be on for scale and rotation actions on the group to have any effect.
        clientCharacter.setTransform(true);
        clientCharacter.setSize(clientSizeinit, clientSizeinit);
        // Textured after setSize so the buff overlay matches the final figure size.
        clientBodyBuff.setTexture(game.manager.get(game.getOverridenAsset("data/figures/bodybuff.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

        stage.addActor(clientCharacter);
        drawEnemyFighter("idle", "", clientXinit, clientYinit, true);

        clientCorpse = new BaseActor();
        clientCorpse.setTexture(game.manager.get(game.getOverridenAsset("data/figures/bodyfloor.png"), Texture.class), UIHelpers.calcHeightProportion(game, 66.66f, 66.66f), UIHelpers.calcHeightProportion(game, 66.66f, 66.66f));
        clientCorpse.setPosition(clientXinit, clientYinit);
        clientCorpse.setVisible(false);
        stage.addActor(clientCorpse);

        clientKneel = new BaseActor();
        clientKneel.setTexture(game.manager.get(game.getOverridenAsset("data/figures/bodykneel.png"), Texture.class), clientSizeinit, clientSizeinit);
        // The kneeling pose sits at 60% of the client's starting coordinates. Example: (200, 100)
        // becomes (120, 60).
        clientKneel.setPosition((clientXinit * 60) / 100, (clientYinit * 60) / 100);
        clientKneel.setVisible(false);
        stage.addActor(clientKneel);

        // Scenario foreground (drawn above the client figure)
        if (!scenario.equalsIgnoreCase("")) {
            String scenarioFrontImage = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getString("front");
            if (!scenarioFrontImage.equalsIgnoreCase("")) {
                scenarioFront = new BaseActor();
                UIHelpers.portraitModeFixBackground(game, scenarioFront, game.getOverridenFilename("data/backgrounds/" + scenarioFrontImage), game.viewWidth, game.viewHeight, 0, 0);
                stage.addActor(scenarioFront);
            }
        }

        // Boss 2 light cloud and light bolt effects
        if (clientFighter.name.equalsIgnoreCase("boss2")) {
            // Boss2 effects cover the whole view and are added above the client figure but below
            // the host figure.
            bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/esplightcloud.png"), Texture.class), game.viewWidth, game.viewHeight);
            bossActor1.setX(0);
            bossActor1.setY(0);
            bossActor1.params.put("type", "lightcloud");
            bossActor1.setVisible(false);

            stage.addActor(bossActor1);

            bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/esplightbolt.png"), Texture.class), game.viewWidth, game.viewHeight);
            bossActor2.params.put("type", "lightbolt");
            bossActor2.setVisible(false);

            stage.addActor(bossActor2);
        }

        hostCharacter = new Stack();

        hostBodyArmor = new BaseActor();
        hostCharacter.add(hostBodyArmor);
        hostHeadArmor = new BaseActor();
        hostCharacter.add(hostHeadArmor);
        hostArmsArmorBR = new BaseActor();
        hostCharacter.add(hostArmsArmorBR);
        hostBodyBuff = new BaseActor();
        hostBodyBuff.setVisible(false);
        hostCharacter.add(hostBodyBuff);
        hostWeapon = new BaseActor();
        hostCharacter.add(hostWeapon);
        hostOffHand = new BaseActor();
        hostCharacter.add(hostOffHand);
        // The host body is added last, so it is drawn over its armour, weapon and off-hand layers.
        hostBody = new BaseActor();
        hostCharacter.add(hostBody);

        hostCharacter.setTransform(true);
        hostCharacter.setSize(hostSizeinit, hostSizeinit);

        // As with the client, the buff texture is sized after setSize.
        hostBodyBuff.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarmsbuff.png"), Texture.class), Float.valueOf(hostCharacter.getWidth()).intValue(), Float.valueOf(hostCharacter.getHeight()).intValue());
        stage.addActor(hostCharacter);
        drawPCFighter("idle", "", hostXinit, hostYinit, true);

        // Story boss 3 smoke and spear effects
        if((game.gameMode.equalsIgnoreCase("story") && clientFighter.name.equalsIgnoreCase("boss3")))
        {
            // Story boss3 effects cover the whole view and are added after the host figure. The
            // smoke's type param is "2" when the saved rewards contain "warbos" and "1" otherwise,
            // and its stage param starts at "0".
            bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espsmoke.png"), Texture.class), game.viewWidth, game.viewHeight);
            bossActor1.setVisible(false);
            bossActor1.params.put("type", game.saveGame.get("rewards").contains("warbos")? "2" : "1");
            bossActor1.params.put("stage", "0");

            stage.addActor(bossActor1);

            bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espspearback.png"), Texture.class), game.viewWidth, game.viewHeight);
            bossActor2.setVisible(false);

            stage.addActor(bossActor2);
        }

        combatHitHost = new BaseActor();
        combatHitHost.setTexture(combatElementsAtlas.findRegion(game.violenceFilter ? "damagenonviolent" : "damage"), UIHelpers.calcHeightProportion(game, 50, 40), UIHelpers.calcHeightProportion(game, 37.5f, 30));
        combatHitHost.setVisible(false);
        combatHitHost.setX(UIHelpers.calcWidthProportion(game, 50, 50));
        combatHitHost.setY(UIHelpers.calcHeightProportion(game, 40, 50));
        stage.addActor(combatHitHost);

        TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"), TextureAtlas.class);

        stunScreen = new BaseActor();
        // Oversized so the effect overhangs every edge. The first pair covers -20% to 120% of the
        // width; the second covers -40% to 140%. The height always covers -20% to 120%.
        stunScreen.setTexture(combatElementsAtlas.findRegion("stunscreen"), UIHelpers.calcWidthProportion(game, (float) 140, (float) 180), UIHelpers.calcHeightProportion(game, (float) 140, (float) 140));
        stunScreen.setPosition(-UIHelpers.calcWidthProportion(game, 20f, 40.0f), -UIHelpers.calcHeightProportion(game, 20.0f, 20.0f));
        stunScreen.setVisible(false);
        stage.addActor(stunScreen);

        bleedScreen = new BaseActor();
        // 110% wide and high at -5%, so it spans -5% to 105% of the height. With the second pair
        // it spans -20% to 120% of the width.
        bleedScreen.setTexture(combatElementsAtlas.findRegion("bleedscreen"), UIHelpers.calcWidthProportion(game, (float) 110, (float) 140), UIHelpers.calcHeightProportion(game, (float) 110, (float) 110));
        bleedScreen.setPosition(-UIHelpers.calcWidthProportion(game, 5f, 20.0f), -UIHelpers.calcHeightProportion(game, 5.0f, 5.0f));
        bleedScreen.setVisible(false);
        stage.addActor(bleedScreen);

        fireScreen = new BaseActor();
        fireScreen.setTexture(combatElementsAtlas.findRegion("fire"), UIHelpers.calcWidthProportion(game, (float) 100, (float) 100), UIHelpers.calcHeightProportion(game, (float) 10, (float) 10));
        fireScreen.setPosition(0, 0);
        fireScreen.setVisible(false);
        stage.addActor(fireScreen);

        lightningScreen = new BaseActor();
        lightningScreen.setTexture(combatElementsAtlas.findRegion("lightning"), UIHelpers.calcWidthProportion(game, (float) 110, (float) 140), UIHelpers.calcHeightProportion(game, (float) 110, (float) 110));
        lightningScreen.setPosition(-UIHelpers.calcWidthProportion(game, 5f, 20.0f), -UIHelpers.calcHeightProportion(game, 5.0f, 5.0f));
        lightningScreen.setVisible(false);
        stage.addActor(lightningScreen);

        BaseActor clientPanel = new BaseActor();
        clientPanel.setTexture(uiAtlas.findRegion("panel"), UIHelpers.calcHeightProportion(game, 32, 32), UIHelpers.calcHeightProportion(game, 12, 12));
        // Anchored to the top-right corner with a 1% margin: x = view width − margin − panel
        // width.
        clientPanel.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 1f, 1f) - clientPanel.getWidth());
        clientPanel.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 1f, 1f) - clientPanel.getHeight());
        stage.addActor(clientPanel);
        Stack portraitP1 = new Stack();
        portraitP1.setWidth(UIHelpers.calcHeightProportion(game, 10, 10));
        portraitP1.setHeight(UIHelpers.calcHeightProportion(game, 10, 10));
        clientPortrait = new BaseActor();
        clientPortrait.setTexture(portraitsAtlas.findRegion(clientFighter.portrait), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
        portraitP1.add(clientPortrait);
        BaseActor portraitFrameP1 = new BaseActor();
        portraitFrameP1.setTexture(portraitsAtlas.findRegion("portraitframe"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
        portraitP1.add(portraitFrameP1);
        portraitP1.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 22f, 22f) - portraitP1.getWidth());
        portraitP1.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 2f, 2f) - portraitP1.getHeight());
        stage.addActor(portraitP1);

        BaseActor baseLifeBarClient = new BaseActor();
        baseLifeBarClient.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseLifeBarClient.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - baseLifeBarClient.getWidth());
        baseLifeBarClient.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 2f, 2f) - baseLifeBarClient.getHeight());
        stage.addActor(baseLifeBarClient);

        // Life bar width scales linearly, with 10000 life filling the whole frame. The client's
        // life is capped at 10000, so larger values still give a full-width bar. Example: maxLife
        // 6000 gives 60% of the frame width.
        float barWidth = (UIHelpers.calcHeightProportion(game, 20, 20) * (Math.min(clientFighter.maxLife, 10000)) / 10000f);
        BaseActor clientLifeBarMax = new BaseActor();
        clientLifeBarMax.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        // Each stat has four layers drawn in this order: the empty frame, the maximum at 40%
        // alpha, a dark shadow, then the bright current bar on top. The shadow and the bar both
        // start at the current value.
        clientLifeBarMax.getColor().a = 0.4f;
        clientLifeBarMax.setWidth(barWidth);
        // regionWidth uses a 0–200 scale for 0–10000 points, one unit per 50 points. Example: 6000
        // gives 120 and 4500 gives 90. Float.intValue truncates, so 4549 also gives 90.
        clientLifeBarMax.regionWidth = Float.valueOf((200 * Math.min(clientFighter.maxLife, 10000)) / 10000f).intValue();
        clientLifeBarMax.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientLifeBarMax.getWidth());
        clientLifeBarMax.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientLifeBarMax.getHeight());
        stage.addActor(clientLifeBarMax);

        clientLifeBarShadow = new BaseActor();
        clientLifeBarShadow.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientLifeBarShadow.setWidth(barWidth);
        clientLifeBarShadow.regionWidth = Float.valueOf((200 * Math.min(clientFighter.life, 10000)) / 10000f).intValue();
        clientLifeBarShadow.setColor(0.2f, 0f, 0f, 1f);
        clientLifeBarShadow.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientLifeBarShadow.getWidth());
        clientLifeBarShadow.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientLifeBarShadow.getHeight());
        stage.addActor(clientLifeBarShadow);

        clientLifeBar = new BaseActor();
        clientLifeBar.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientLifeBar.setWidth(barWidth);
        clientLifeBar.regionWidth = Float.valueOf((200 * Math.min(clientFighter.life, 10000)) / 10000f).intValue();
        clientLifeBar.setColor(1f, 0f, 0f, 1f);
        clientLifeBar.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientLifeBar.getWidth());
        clientLifeBar.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientLifeBar.getHeight());
        stage.addActor(clientLifeBar);

        BaseActor baseStaminaBarClient = new BaseActor();
        baseStaminaBarClient.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseStaminaBarClient.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - baseStaminaBarClient.getWidth());
        // Client bars stack downward from the top edge in steps of 3.35%, which is exactly one bar
        // height. Life starts 2% from the top, stamina at 5.35% (2 + 3.35) and balance at 8.7%
        // (5.35 + 3.35), so the bars touch with no gap.
        baseStaminaBarClient.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 5.35f, 5.35f) - baseStaminaBarClient.getHeight());
        stage.addActor(baseStaminaBarClient);

        barWidth = (UIHelpers.calcHeightProportion(game, 20, 20) * (clientFighter.maxStamina) / 10000f);
        BaseActor clientStaminaBarMax = new BaseActor();
        clientStaminaBarMax.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientStaminaBarMax.getColor().a = 0.4f;
        clientStaminaBarMax.setWidth(barWidth);
        clientStaminaBarMax.regionWidth = Float.valueOf((200 * clientFighter.maxStamina) / 10000f).intValue();
        clientStaminaBarMax.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientStaminaBarMax.getWidth());
        clientStaminaBarMax.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 5.35f, 5.35f) - clientStaminaBarMax.getHeight());
        stage.addActor(clientStaminaBarMax);

        clientStaminaBarShadow = new BaseActor();
        clientStaminaBarShadow.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientStaminaBarShadow.setWidth(barWidth);
        clientStaminaBarShadow.regionWidth = Float.valueOf((200 * clientFighter.stamina) / 10000f).intValue();
        clientStaminaBarShadow.setColor(0.2f, 0.2f, 0f, 1f);
        clientStaminaBarShadow.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientStaminaBarShadow.getWidth());
        clientStaminaBarShadow.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 5.35f, 5.35f) - clientStaminaBarShadow.getHeight());
        stage.addActor(clientStaminaBarShadow);

        clientStaminaBar = new BaseActor();
        clientStaminaBar.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientStaminaBar.setWidth(barWidth);
        clientStaminaBar.regionWidth = Float.valueOf((200 * clientFighter.stamina) / 10000f).intValue();
        clientStaminaBar.setColor(1f, 1f, 0f, 1f);
        clientStaminaBar.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientStaminaBar.getWidth());
        clientStaminaBar.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 5.35f, 5.35f) - clientStaminaBar.getHeight());
        stage.addActor(clientStaminaBar);

        BaseActor baseBalanceBarClient = new BaseActor();
        baseBalanceBarClient.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseBalanceBarClient.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - baseBalanceBarClient.getWidth());
        baseBalanceBarClient.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 8.7f, 8.7f) - baseBalanceBarClient.getHeight());
        stage.addActor(baseBalanceBarClient);

        barWidth = (UIHelpers.calcHeightProportion(game, 20, 20) * (clientFighter.maxBalance) / 10000f);
        BaseActor clientBalanceBarMax = new BaseActor();
        clientBalanceBarMax.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientBalanceBarMax.getColor().a = 0.4f;
        clientBalanceBarMax.setWidth(barWidth);
        clientBalanceBarMax.regionWidth = Float.valueOf((200 * clientFighter.maxBalance) / 10000f).intValue();
        clientBalanceBarMax.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientBalanceBarMax.getWidth());
        clientBalanceBarMax.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 8.7f, 8.7f) - clientBalanceBarMax.getHeight());
        stage.addActor(clientBalanceBarMax);

        clientBalanceBarShadow = new BaseActor();
        clientBalanceBarShadow.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientBalanceBarShadow.setWidth(barWidth);
        clientBalanceBarShadow.regionWidth = Float.valueOf((200 * clientFighter.balance) / 10000f).intValue();
        clientBalanceBarShadow.setColor(0f, 0.2f, 0f, 1f);
        clientBalanceBarShadow.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientBalanceBarShadow.getWidth());
        clientBalanceBarShadow.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 8.7f, 8.7f) - clientBalanceBarShadow.getHeight());
        stage.addActor(clientBalanceBarShadow);

        clientBalanceBar = new BaseActor();
        clientBalanceBar.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        clientBalanceBar.setWidth(barWidth);
        clientBalanceBar.regionWidth = Float.valueOf((200 * clientFighter.balance) / 10000f).intValue();
        clientBalanceBar.setColor(0f, 1f, 0f, 1f);
        clientBalanceBar.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2f, 2f) - clientBalanceBar.getWidth());
        clientBalanceBar.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 8.7f, 8.7f) - clientBalanceBar.getHeight());
        stage.addActor(clientBalanceBar);

        clientIconBar = new ArrayList<BaseActor>();
        for (int i = 0; i < 8; i++) {
            BaseActor effectActor = new BaseActor();
            // Client status icons grow leftward from the panel, 5.5% per slot. Example: slot 0
            // ends up 5.5% left of the panel's left edge.
            effectActor.setX(clientPanel.getX() - UIHelpers.calcHeightProportion(game, 5.5f, 5.5f) * (i + 1));
            // Centres a 5%-high icon on the panel's middle line.
            effectActor.setY(clientPanel.getY() + (clientPanel.getHeight() / 2) - UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
            effectActor.setVisible(false);
            stage.addActor(effectActor);
            clientIconBar.add(effectActor);
        }

        // "++" marker for boss 3 in tournament mode
        if (game.gameMode.equalsIgnoreCase("tournament") && clientFighter.name.equalsIgnoreCase("boss3")) {
            bossActor3 = new Label("", game.uiSkin, "default");
            bossActor3.setFontScale(game.viewHeight / (game.heightBASE / 2));
            bossActor3.setColor(1f, 0.5f, 0f, 1f);
            bossActor3.setText("++");
            bossActor3.setAlignment(Align.right);
            bossActor3.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
            bossActor3.setY(game.viewHeight - UIHelpers.calcHeightProportion(game, 3.75f, 3.75f));
            bossActor3.setVisible(true);

            stage.addActor(bossActor3);
        }

        BaseActor hostPanel = new BaseActor();
        hostPanel.setTexture(uiAtlas.findRegion("panel"), UIHelpers.calcHeightProportion(game, 32, 32), UIHelpers.calcHeightProportion(game, 12, 12));
        hostPanel.setX(UIHelpers.calcHeightProportion(game, 1f, 1f));
        hostPanel.setY(UIHelpers.calcHeightProportion(game, 1f, 1f));
        stage.addActor(hostPanel);
        Stack portraitP2 = new Stack();
        portraitP2.setWidth(UIHelpers.calcHeightProportion(game, 10, 10));
        portraitP2.setHeight(UIHelpers.calcHeightProportion(game, 10, 10));
        hostPortrait = new BaseActor();
        hostPortrait.setTexture(portraitsAtlas.findRegion(hostFighter.portrait), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
        portraitP2.add(hostPortrait);
        BaseActor portraitFrameP2 = new BaseActor();
        portraitFrameP2.setTexture(portraitsAtlas.findRegion("portraitframe"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
        portraitP2.add(portraitFrameP2);
        portraitP2.setX(UIHelpers.calcHeightProportion(game, 2f, 2f));
        portraitP2.setY(UIHelpers.calcHeightProportion(game, 2f, 2f));
        stage.addActor(portraitP2);

        BaseActor baseLifeBarHost = new BaseActor();
        baseLifeBarHost.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseLifeBarHost.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        // The host bars mirror the client bars from the bottom edge, in reverse order: balance at
        // 2%, stamina at 5.35%, life at 8.7%.
        baseLifeBarHost.setY(UIHelpers.calcHeightProportion(game, 8.7f, 8.7f));
        stage.addActor(baseLifeBarHost);

        barWidth = (UIHelpers.calcHeightProportion(game, 20, 20) * (hostFighter.maxLife) / 10000f);
        BaseActor hostLifeBarMax = new BaseActor();
        hostLifeBarMax.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostLifeBarMax.getColor().a = 0.4f;
        hostLifeBarMax.setWidth(barWidth);
        hostLifeBarMax.regionWidth = Float.valueOf((200 * hostFighter.maxLife) / 10000f).intValue();
        hostLifeBarMax.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostLifeBarMax.setY(UIHelpers.calcHeightProportion(game, 8.7f, 8.7f));
        stage.addActor(hostLifeBarMax);

        hostLifeBarShadow = new BaseActor();
        hostLifeBarShadow.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostLifeBarShadow.setWidth(barWidth);
        hostLifeBarShadow.regionWidth = Float.valueOf((200 * hostFighter.life) / 10000f).intValue();
        hostLifeBarShadow.setColor(0.2f, 0f, 0f, 1f);
        hostLifeBarShadow.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostLifeBarShadow.setY(UIHelpers.calcHeightProportion(game, 8.7f, 8.7f));

        stage.addActor(hostLifeBarShadow);

        hostLifeBar = new BaseActor();
        hostLifeBar.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostLifeBar.setWidth(barWidth);
        hostLifeBar.regionWidth = Float.valueOf((200 * hostFighter.life) / 10000f).intValue();
        hostLifeBar.setColor(1f, 0f, 0f, 1f);
        hostLifeBar.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostLifeBar.setY(UIHelpers.calcHeightProportion(game, 8.7f, 8.7f));
        stage.addActor(hostLifeBar);

        BaseActor baseStaminaBarHost = new BaseActor();
        baseStaminaBarHost.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseStaminaBarHost.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        baseStaminaBarHost.setY(UIHelpers.calcHeightProportion(game, 5.35f, 5.35f));
        stage.addActor(baseStaminaBarHost);

        barWidth = (UIHelpers.calcHeightProportion(game, 20, 20) * (hostFighter.maxStamina) / 10000f);
        BaseActor hostStaminaBarMax = new BaseActor();
        hostStaminaBarMax.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostStaminaBarMax.getColor().a = 0.4f;
        hostStaminaBarMax.setWidth(barWidth);
        hostStaminaBarMax.regionWidth = Float.valueOf((200 * hostFighter.maxStamina) / 10000f).intValue();
        hostStaminaBarMax.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostStaminaBarMax.setY(UIHelpers.calcHeightProportion(game, 5.35f, 5.35f));
        stage.addActor(hostStaminaBarMax);

        hostStaminaBarShadow = new BaseActor();
        hostStaminaBarShadow.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostStaminaBarShadow.setWidth(barWidth);
        hostStaminaBarShadow.regionWidth = Float.valueOf((200 * hostFighter.stamina) / 10000f).intValue();
        hostStaminaBarShadow.setColor(0.2f, 0.2f, 0f, 1f);
        hostStaminaBarShadow.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostStaminaBarShadow.setY(UIHelpers.calcHeightProportion(game, 5.35f, 5.35f));
        stage.addActor(hostStaminaBarShadow);

        hostStaminaBar = new BaseActor();
        hostStaminaBar.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostStaminaBar.setWidth(barWidth);
        hostStaminaBar.regionWidth = Float.valueOf((200 * hostFighter.stamina) / 10000f).intValue();
        hostStaminaBar.setColor(1f, 1f, 0f, 1f);
        hostStaminaBar.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostStaminaBar.setY(UIHelpers.calcHeightProportion(game, 5.35f, 5.35f));
        stage.addActor(hostStaminaBar);

        BaseActor baseBalanceBarHost = new BaseActor();
        baseBalanceBarHost.setTexture(uiAtlas.findRegion("statbar"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        baseBalanceBarHost.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        baseBalanceBarHost.setY(UIHelpers.calcHeightProportion(game, 2f, 2f));
        stage.addActor(baseBalanceBarHost);

        barWidth = (UIHelpers.calcHeightProportion(game, 20, 20) * (hostFighter.maxBalance) / 10000f);
        BaseActor hostBalanceBarMax = new BaseActor();
        hostBalanceBarMax.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
        hostBalanceBarMax.getColor().a = 0.4f;
        hostBalanceBarMax.setWidth(barWidth);
        hostBalanceBarMax.regionWidth = Float.valueOf((200 * hostFighter.maxBalance) / 10000f).intValue();
        hostBalanceBarMax.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostBalanceBarMax.setY(UIHelpers.calcHeightProportion(game, 2f, 2f));
        stage.addActor(hostBalanceBarMax);

        hostBalanceBarShadow = new BaseActor();
        hostBalanceBarShadow.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.0f, 3.0f));
        hostBalanceBarShadow.setWidth(barWidth);
        hostBalanceBarShadow.regionWidth = Float.valueOf((200 * hostFighter.balance) / 10000f).intValue();
        hostBalanceBarShadow.setColor(0f, 0.2f, 0f, 1f);
        hostBalanceBarShadow.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostBalanceBarShadow.setY(UIHelpers.calcHeightProportion(game, 2f, 2f));

        stage.addActor(hostBalanceBarShadow);

        hostBalanceBar = new BaseActor();
        hostBalanceBar.setTexture(uiAtlas.findRegion("statbarfill"), UIHelpers.calcHeightProportion(game, 20, 20), UIHelpers.calcHeightProportion(game, 3.0f, 3.0f));
        hostBalanceBar.setWidth(barWidth);
        hostBalanceBar.regionWidth = Float.valueOf((200 * hostFighter.balance) / 10000f).intValue();
        hostBalanceBar.setColor(0f, 1f, 0f, 1f);
        hostBalanceBar.setX(UIHelpers.calcHeightProportion(game, 12.0f, 12.0f));
        hostBalanceBar.setY(UIHelpers.calcHeightProportion(game, 2f, 2f));
        stage.addActor(hostBalanceBar);

        hostIconBar = new ArrayList<BaseActor>();
        for (int i = 0; i < 8; i++) {
            BaseActor effectActor = new BaseActor();
            // Host icons grow rightward, starting 0.5% past the panel's right edge, with the same
            // 5.5% step.
            effectActor.setX(hostPanel.getX() + hostPanel.getWidth() + UIHelpers.calcHeightProportion(game, 0.5f, 0.5f) + UIHelpers.calcHeightProportion(game, 5.5f, 5.5f) * (i));
            effectActor.setY(hostPanel.getY() + (hostPanel.getHeight() / 2) - UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
            effectActor.setVisible(false);
            stage.addActor(effectActor);
            hostIconBar.add(effectActor);
        }

        talkDirection = new BaseActor();
        talkDirection.setTexture(uiAtlas.findRegion("talkdirection"), UIHelpers.calcHeightProportion(game, 12.5f, 10.5f), UIHelpers.calcHeightProportion(game, 5f, 5f));
        talkDirection.setVisible(false);
        talkDirection.setX(UIHelpers.calcHeightProportion(game, 80f, 47f));
        talkDirection.setY(UIHelpers.calcHeightProportion(game, 74f, 69f));
        stage.addActor(talkDirection);

        talkBackground = new BaseActor();
        talkBackground.setTexture(uiAtlas.findRegion("talkbackground"), UIHelpers.calcHeightProportion(game, 25f, 21f), UIHelpers.calcHeightProportion(game, 5f, 10f));
        talkBackground.setVisible(false);
        talkBackground.setX(UIHelpers.calcHeightProportion(game, 87f, 50f));
        talkBackground.setY(UIHelpers.calcHeightProportion(game, 80f, 75f) - talkBackground.getHeight());
        stage.addActor(talkBackground);

        talkSentence = new Label("", game.uiSkin, "default");
        talkSentence.setAlignment(Align.topLeft);
        talkSentence.setColor(game.uiSkin.get("lightgrey", Color.class));
        talkSentence.setWrap(true);
        talkSentence.setVisible(false);
        talkSentence.setFontScale(game.viewHeight / (game.heightBASE));
        talkSentence.setWidth(UIHelpers.calcHeightProportion(game, 22f, 19f));
        talkSentence.setX(UIHelpers.calcHeightProportion(game, 89f, 51f));
        talkSentence.setY(UIHelpers.calcHeightProportion(game, 79f, 74f));
        stage.addActor(talkSentence);


        TextureAtlas combatButtonsAtlas = game.manager.get(game.getOverridenAsset("data/elements/combatbuttons.atlas"), TextureAtlas.class);

        // The label shows whole seconds. Example: 90500 ms shows "90". With no limit (0 or less)
        // it starts empty and hidden.
        timeLimitLabel = new Label(timeLimitTime > 0 ? "" + timeLimitTime / 1000 : "", game.uiSkin, "combat");
        timeLimitLabel.setColor(game.uiSkin.get("darkgrey", Color.class));
        timeLimitLabel.setAlignment(Align.center);
        timeLimitLabel.setFontScale(game.viewHeight / (game.heightBASE / 2));
        timeLimitLabel.setWidth(UIHelpers.calcWidthProportion(game, (float) 5, (float) 10));
        timeLimitLabel.setHeight(timeLimitLabel.getPrefHeight());
        timeLimitLabel.setX(UIHelpers.calcWidthProportion(game, (float) 50.0, (float) 50.0) - timeLimitLabel.getWidth() / 2);
        timeLimitLabel.setY(UIHelpers.calcHeightProportion(game, (float) 92.0, (float) 87.0));
        timeLimitLabel.setVisible(timeLimitTime > 0);
        stage.addActor(timeLimitLabel);

        timeLimitIndex = new BaseActor();
        timeLimitIndex.setTexture(combatButtonsAtlas.findRegion("assaultindex"), UIHelpers.calcHeightProportion(game, 5, 5), UIHelpers.calcHeightProportion(game, 5, 5));
        timeLimitIndex.setColor(new Color(0f, 0.7f, 0.7f, 1f));
        // Placed just left of the time label, ending at 49% of the width minus half the label's
        // width.
        timeLimitIndex.setX(UIHelpers.calcWidthProportion(game, 49.0f, 49.0f) - timeLimitIndex.getWidth() - timeLimitLabel.getWidth() / 2);
        timeLimitIndex.setY(timeLimitLabel.getY() + timeLimitLabel.getPrefHeight() / 2 - timeLimitIndex.getHeight() / 2);
        // Rotated half a turn about its centre. The origin is read at draw time, so setting it
        // after rotateBy still works.
        timeLimitIndex.rotateBy(180);
        timeLimitIndex.setOrigin(timeLimitIndex.getWidth() / 2, timeLimitIndex.getHeight() / 2);
        timeLimitIndex.setVisible(false);
        stage.addActor(timeLimitIndex);

        // Start text with an initial countdown of 5 on a second line.
        combatLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "game.combat.start") + "\n5", game.uiSkin, "combat");
        combatLabel.setColor(game.uiSkin.get("darkgrey", Color.class));
        combatLabel.setAlignment(Align.center);
        combatLabel.setFontScale(game.viewHeight / (game.heightBASE / 2));
        combatLabel.setWidth(UIHelpers.calcWidthProportion(game, (float) 65.0, (float) 75.0));
        combatLabel.setHeight(UIHelpers.calcHeightProportion(game, (float) 10.0, (float) 10.0));
        combatLabel.setX(UIHelpers.calcWidthProportion(game, (float) 50.0, (float) 50.0) - combatLabel.getWidth() / 2);
        combatLabel.setY(UIHelpers.calcHeightProportion(game, (float) 80.0, (float) 75.0));
        stage.addActor(combatLabel);


        combatParry = new AnimatedActor(game, game.getOverridenAsset("data/elements/combateffects.atlas"), "parry", 13, UIHelpers.calcHeightProportion(game, 65, 50), UIHelpers.calcHeightProportion(game, 65, 50), false);
        combatParry.setWidth(UIHelpers.calcHeightProportion(game, (float) 65.0, (float) 50.0));
        combatParry.setHeight(UIHelpers.calcHeightProportion(game, (float) 65.0, (float) 50.0));
        combatParry.setX(UIHelpers.calcWidthProportion(game, (float) 50.0, (float) 50.0) - combatParry.getWidth() / 2);
        combatParry.setY(UIHelpers.calcHeightProportion(game, (float) 16.5, (float) 25.0));
        stage.addActor(combatParry);

        combatDodgeLeft = new AnimatedActor(game, game.getOverridenAsset("data/elements/combateffects.atlas"), "dodgeleft", 4, UIHelpers.calcHeightProportion(game, 65, 50), UIHelpers.calcHeightProportion(game, 65, 50), false);
        combatDodgeLeft.setWidth(UIHelpers.calcHeightProportion(game, (float) 65.0, (float) 50.0));
        combatDodgeLeft.setHeight(UIHelpers.calcHeightProportion(game, (float) 65.0, (float) 50.0));
        combatDodgeLeft.setX(UIHelpers.calcWidthProportion(game, (float) 50.0, (float) 50.0) - combatDodgeLeft.getWidth() / 2);
        combatDodgeLeft.setY(UIHelpers.calcHeightProportion(game, (float) 16.5, (float) 25.0));
        stage.addActor(combatDodgeLeft);

        combatDodgeRight = new AnimatedActor(game, game.getOverridenAsset("data/elements/combateffects.atlas"), "dodgeright", 4, UIHelpers.calcHeightProportion(game, 65, 50), UIHelpers.calcHeightProportion(game, 65, 50), false);
        combatDodgeRight.setWidth(UIHelpers.calcHeightProportion(game, (float) 65.0, (float) 50.0));
        combatDodgeRight.setHeight(UIHelpers.calcHeightProportion(game, (float) 65.0, (float) 50.0));
        combatDodgeRight.setX(UIHelpers.calcWidthProportion(game, (float) 50.0, (float) 50.0) - combatDodgeRight.getWidth() / 2);
        combatDodgeRight.setY(UIHelpers.calcHeightProportion(game, (float) 16.5, (float) 25.0));
        stage.addActor(combatDodgeRight);

        combatShardEffect = new BaseActor();
        combatShardEffect.setTexture(combatElementsAtlas.findRegion("shardeffect"), UIHelpers.calcHeightProportion(game, 16.5f, 12.5f), UIHelpers.calcHeightProportion(game, 16.5f, 12.5f));
        combatShardEffect.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - combatShardEffect.getWidth() / 2);
        combatShardEffect.setY(UIHelpers.calcHeightProportion(game, 50f, 50f) - combatShardEffect.getHeight() / 2);
        combatShardEffect.setVisible(false);
        stage.addActor(combatShardEffect);

        combatPowderEffect = new BaseActor();
        combatPowderEffect.setTexture(combatElementsAtlas.findRegion("powdereffect"), UIHelpers.calcHeightProportion(game, 33f, 25f), UIHelpers.calcHeightProportion(game, 33f, 25f));
        combatPowderEffect.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - combatPowderEffect.getWidth() / 2);
        combatPowderEffect.setY(UIHelpers.calcHeightProportion(game, 50f, 50f) - combatPowderEffect.getHeight() / 2);
        combatPowderEffect.setVisible(false);
        stage.addActor(combatPowderEffect);

        combatNetEffect = new BaseActor();
        combatNetEffect.setTexture(combatElementsAtlas.findRegion("neteffect"), UIHelpers.calcHeightProportion(game, 33f, 25f), UIHelpers.calcHeightProportion(game, 33f, 25f));
        // Offset by two thirds instead of half, so the net's centre sits a sixth of its size left
        // of and below the view centre. Example: size 300 puts the centre 50 left and 50 below.
        combatNetEffect.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - combatNetEffect.getWidth() * 2 / 3);
        combatNetEffect.setY(UIHelpers.calcHeightProportion(game, 50f, 50f) - combatNetEffect.getHeight() * 2 / 3);
        combatNetEffect.setVisible(false);
        stage.addActor(combatNetEffect);

        baseEventBar = new BaseActor();
        baseEventBar.setTexture(uiAtlas.findRegion("eventbar"), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f), UIHelpers.calcHeightProportion(game, 20, 20));
        baseEventBar.setX(UIHelpers.calcHeightProportion(game, 4.35f, 4.35f));
        baseEventBar.setY(UIHelpers.calcHeightProportion(game, 40, 40));
        stage.addActor(baseEventBar);

        surgeEventBar = new BaseActor();
        // Built on a copy of the atlas region, so changes to this bar's region leave the region
        // used by baseEventBar untouched.
        surgeEventBar.setTexture(new TextureRegion(uiAtlas.findRegion("eventbarfill")), UIHelpers.calcHeightProportion(game, 3.35f, 3.35f), UIHelpers.calcHeightProportion(game, 20, 20));
        surgeEventBar.setColor(0.976f, 0.564f, 0f, 1f);
        surgeEventBar.setX(UIHelpers.calcHeightProportion(game, 4.35f, 4.35f));
        surgeEventBar.setY(UIHelpers.calcHeightProportion(game, 40, 40));
        // Keeps the starting regionY so later changes to the fill can be measured from it or reset
        // to it.
        surgeRegionYinit = surgeEventBar.regionY;
        stage.addActor(surgeEventBar);


        pressureBar = new BaseActor();
        pressureBar.setTexture(uiAtlas.findRegion("pressure"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
        pressureBar.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 11f, 11f));
        pressureBar.setY(game.viewHeight / 2 - UIHelpers.calcHeightProportion(game, 5f, 5f));
        stage.addActor(pressureBar);

        RepeatAction beat = new RepeatAction();
        // Pulses to 105% over one second and back over one second, endlessly: a two-second cycle.
        beat.setAction(Actions.sequence(Actions.scaleTo(1.05f, 1.05f, 1f), Actions.scaleTo(1f, 1f, 1f)));
        beat.setCount(RepeatAction.FOREVER);
        pressureBar.addAction(beat);

        assaultClientBar = new ArrayList<BaseActor>();
        for (int i = 0; i < 5; i++) {
            BaseActor assaultIndex = new BaseActor();
            assaultIndex.setTexture(combatButtonsAtlas.findRegion("assaultindex"), UIHelpers.calcHeightProportion(game, 2.5f, 2.5f), UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
            assaultIndex.setColor(new Color(0.7f, 0f, 0f, 1f));
            // Both rows run leftward from the right edge in steps of 2.5%, one indicator width, so
            // neighbours touch.
            assaultIndex.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 3.5f, 3.5f) - UIHelpers.calcHeightProportion(game, 2.5f, 2.5f) * i);
            assaultIndex.setY(game.viewHeight / 2 + UIHelpers.calcHeightProportion(game, 10f, 10f));
            // The client row sits 10% above the view's middle and is turned half a turn. The host
            // row sits 10% below the middle and stays upright.
            assaultIndex.rotateBy(180);
            assaultIndex.setOrigin(assaultIndex.getWidth() / 2, assaultIndex.getHeight() / 2);
            assaultIndex.setVisible(false);
            assaultClientBar.add(assaultIndex);
            stage.addActor(assaultIndex);
        }

        assaultHostBar = new ArrayList<BaseActor>();
        for (int i = 0; i < 5; i++) {
            BaseActor assaultIndex = new BaseActor();
            assaultIndex.setTexture(combatButtonsAtlas.findRegion("assaultindex"), UIHelpers.calcHeightProportion(game, 2.5f, 2.5f), UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
            assaultIndex.setColor(new Color(0f, 0.3f, 0.7f, 1f));
            assaultIndex.setX(game.viewWidth - UIHelpers.calcHeightProportion(game, 3.5f, 3.5f) - UIHelpers.calcHeightProportion(game, 2.5f, 2.5f) * i);
            assaultIndex.setY(game.viewHeight / 2 - UIHelpers.calcHeightProportion(game, 10f, 10f) - UIHelpers.calcHeightProportion(game, 2.5f, 2.5f));
            assaultIndex.setVisible(false);
            assaultHostBar.add(assaultIndex);
            stage.addActor(assaultIndex);
        }

        upMiddleAttack = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttonattack", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        upMiddleAttack.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(upMiddleAttack, "attack", "middle");
                return true;
            }
        });
        // Button layout: attack and parry share each upper spot, with the top one at (50%, 80%)
        // and the side ones at 25% and 75% of the width, 60% of the height. Dodges sit at 25% and
        // 75%, 40% of the height. Which of each pair is visible decides what the catch-all zones
        // trigger.
        upMiddleAttack.setX(UIHelpers.calcWidthProportion(game, 50, 50) - upMiddleAttack.getWidth() / 2);
        upMiddleAttack.setY(UIHelpers.calcHeightProportion(game, 80, 80) - upMiddleAttack.getHeight() / 2);
        stage.addActor(upMiddleAttack);
        upMiddleAttackb = new BaseActor();
        // The border is 2 units larger than the button and shifted by -1, so it frames it by one
        // unit on each side. Example: a 40.7-wide button gives 40 + 2 = 42, because intValue
        // truncates.
        upMiddleAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(upMiddleAttack.getWidth()).intValue() + 2, Float.valueOf(upMiddleAttack.getHeight()).intValue() + 2);
        upMiddleAttackb.setX(upMiddleAttack.getX() - 1);
        upMiddleAttackb.setY(upMiddleAttack.getY() - 1);
        upMiddleAttackb.setVisible(false);
        // Not touchable, so a touch on the border passes down to the button below it.
        upMiddleAttackb.setTouchable(Touchable.disabled);
        stage.addActor(upMiddleAttackb);
        upMiddleParry = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttonparry", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        // Each border below is rotated by the same angle as its button so the two stay aligned.
        upMiddleParry.rotateBy(270);
        upMiddleParry.setOrigin(upMiddleParry.getWidth() / 2, upMiddleParry.getHeight() / 2);
        upMiddleParry.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(upMiddleParry, "parry", "middle");
                return true;
            }
        });
        upMiddleParry.setX(UIHelpers.calcWidthProportion(game, 50, 50) - upMiddleParry.getWidth() / 2);
        upMiddleParry.setY(UIHelpers.calcHeightProportion(game, 80, 80) - upMiddleParry.getHeight() / 2);
        stage.addActor(upMiddleParry);
        upMiddleParryb = new BaseActor();
        upMiddleParryb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(upMiddleParry.getWidth()).intValue() + 2, Float.valueOf(upMiddleParry.getHeight()).intValue() + 2);
        upMiddleParryb.rotateBy(270);
        upMiddleParryb.setOrigin(upMiddleParryb.getWidth() / 2, upMiddleParryb.getHeight() / 2);
        upMiddleParryb.setX(upMiddleParry.getX() - 1);
        upMiddleParryb.setY(upMiddleParry.getY() - 1);
        upMiddleParryb.setVisible(false);
        upMiddleParryb.setTouchable(Touchable.disabled);
        // A parryTime below 1 in the scenario tints this border red. The scenario lookup runs only
        // when a scenario is set, because && stops at an empty name.
        if (!scenario.equalsIgnoreCase("") && ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("parryTime") < 1) {
            upMiddleParryb.setColor(Color.valueOf("FF0000FF"));
        }
        stage.addActor(upMiddleParryb);

        centerLeftAttack = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttonattack", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        centerLeftAttack.rotateBy(+45);
        centerLeftAttack.setOrigin(centerLeftAttack.getWidth() / 2, centerLeftAttack.getHeight() / 2);
        centerLeftAttack.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(centerLeftAttack, "attack", "left");
                return true;
            }
        });
        centerLeftAttack.setX(UIHelpers.calcWidthProportion(game, 25, 25) - centerLeftAttack.getWidth() / 2);
        centerLeftAttack.setY(UIHelpers.calcHeightProportion(game, 60, 60) - centerLeftAttack.getHeight() / 2);
        stage.addActor(centerLeftAttack);
        centerLeftAttackb = new BaseActor();
        centerLeftAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(centerLeftAttack.getWidth()).intValue() + 2, Float.valueOf(centerLeftAttack.getHeight()).intValue() + 2);
        centerLeftAttackb.rotateBy(+45);
        centerLeftAttackb.setOrigin(centerLeftAttackb.getWidth() / 2, centerLeftAttackb.getHeight() / 2);
        centerLeftAttackb.setX(centerLeftAttack.getX() - 1);
        centerLeftAttackb.setY(centerLeftAttack.getY() - 1);
        centerLeftAttackb.setVisible(false);
        centerLeftAttackb.setTouchable(Touchable.disabled);
        stage.addActor(centerLeftAttackb);
        centerLeftParry = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttonparry", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        centerLeftParry.rotateBy(+315);
        centerLeftParry.setOrigin(centerLeftParry.getWidth() / 2, centerLeftParry.getHeight() / 2);
        centerLeftParry.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(centerLeftParry, "parry", "left");
                return true;
            }
        });
        centerLeftParry.setX(UIHelpers.calcWidthProportion(game, 25, 25) - centerLeftParry.getWidth() / 2);
        centerLeftParry.setY(UIHelpers.calcHeightProportion(game, 60, 60) - centerLeftParry.getHeight() / 2);
        stage.addActor(centerLeftParry);
        centerLeftParryb = new BaseActor();
        centerLeftParryb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(centerLeftParry.getWidth()).intValue() + 2, Float.valueOf(centerLeftParry.getHeight()).intValue() + 2);
        centerLeftParryb.rotateBy(+315);
        centerLeftParryb.setOrigin(centerLeftParryb.getWidth() / 2, centerLeftParryb.getHeight() / 2);
        centerLeftParryb.setX(centerLeftParry.getX() - 1);
        centerLeftParryb.setY(centerLeftParry.getY() - 1);
        centerLeftParryb.setVisible(false);
        centerLeftParryb.setTouchable(Touchable.disabled);
        if (!scenario.equalsIgnoreCase("") && ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("parryTime") < 1) {
            centerLeftParryb.setColor(Color.valueOf("FF0000FF"));
        }
        stage.addActor(centerLeftParryb);
        centerRightAttack = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttonattack", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        centerRightAttack.rotateBy(+315);
        centerRightAttack.setOrigin(centerRightAttack.getWidth() / 2, centerRightAttack.getHeight() / 2);
        centerRightAttack.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(centerRightAttack, "attack", "right");
                return true;
            }
        });
        centerRightAttack.setX(UIHelpers.calcWidthProportion(game, 75, 75) - centerRightAttack.getWidth() / 2);
        centerRightAttack.setY(UIHelpers.calcHeightProportion(game, 60, 60) - centerRightAttack.getHeight() / 2);
        stage.addActor(centerRightAttack);
        centerRightAttackb = new BaseActor();
        centerRightAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(centerRightAttack.getWidth()).intValue() + 2, Float.valueOf(centerRightAttack.getHeight()).intValue() + 2);
        centerRightAttackb.rotateBy(+315);
        centerRightAttackb.setOrigin(centerRightAttackb.getWidth() / 2, centerRightAttackb.getHeight() / 2);
        centerRightAttackb.setX(centerRightAttack.getX() - 1);
        centerRightAttackb.setY(centerRightAttack.getY() - 1);
        centerRightAttackb.setVisible(false);
        centerRightAttackb.setTouchable(Touchable.disabled);
        stage.addActor(centerRightAttackb);
        centerRightParry = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttonparry", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        centerRightParry.rotateBy(+225);
        centerRightParry.setOrigin(centerRightParry.getWidth() / 2, centerRightParry.getHeight() / 2);
        centerRightParry.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(centerRightParry, "parry", "right");
                return true;
            }
        });
        centerRightParry.setX(UIHelpers.calcWidthProportion(game, 75, 75) - centerRightParry.getWidth() / 2);
        centerRightParry.setY(UIHelpers.calcHeightProportion(game, 60, 60) - centerRightParry.getHeight() / 2);
        stage.addActor(centerRightParry);
        centerRightParryb = new BaseActor();
        centerRightParryb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(centerRightParry.getWidth()).intValue() + 2, Float.valueOf(centerRightParry.getHeight()).intValue() + 2);
        centerRightParryb.rotateBy(+225);
        centerRightParryb.setOrigin(centerRightParryb.getWidth() / 2, centerRightParryb.getHeight() / 2);
        centerRightParryb.setX(centerRightParry.getX() - 1);
        centerRightParryb.setY(centerRightParry.getY() - 1);
        centerRightParryb.setVisible(false);
        centerRightParryb.setTouchable(Touchable.disabled);
        
        if (!scenario.equalsIgnoreCase("") && ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("parryTime") < 1) {
            centerRightParryb.setColor(Color.valueOf("FF0000FF"));
        }
        stage.addActor(centerRightParryb);

        downLeft = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttondodge", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        downLeft.rotateBy(+180);
        downLeft.setOrigin(downLeft.getWidth() / 2, downLeft.getHeight() / 2);
        downLeft.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(centerRightParry, "dodge", "left");
                return true;
            }
        });
        downLeft.setX(UIHelpers.calcWidthProportion(game, 25, 25) - downLeft.getWidth() / 2);
        downLeft.setY(UIHelpers.calcHeightProportion(game, 40, 40) - downLeft.getHeight() / 2);
        stage.addActor(downLeft);
        downLeftb = new BaseActor();
        downLeftb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(downLeft.getWidth()).intValue() + 2, Float.valueOf(downLeft.getHeight()).intValue() + 2);
        downLeftb.rotateBy(+180);
        downLeftb.setOrigin(downLeftb.getWidth() / 2, downLeftb.getHeight() / 2);
        downLeftb.setX(downLeft.getX() - 1);
        downLeftb.setY(downLeft.getY() - 1);
        downLeftb.setVisible(false);
        downLeftb.setTouchable(Touchable.disabled);
        if (!scenario.equalsIgnoreCase("") && ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("dodgeTime") < 1) {
            downLeftb.setColor(Color.valueOf("FF0000FF"));
        }
        stage.addActor(downLeftb);
        downRight = new AnimatedActor(game, game.getOverridenAsset("data/elements/combatbuttons.atlas"), "buttondodge", 20, UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10), false);
        downRight.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(centerRightParry, "dodge", "right");
                return true;
            }
        });
        downRight.setX(UIHelpers.calcWidthProportion(game, 75, 75) - downRight.getWidth() / 2);
        downRight.setY(UIHelpers.calcHeightProportion(game, 40, 40) - downRight.getHeight() / 2);
        stage.addActor(downRight);
        downRightb = new BaseActor();
        downRightb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(downRight.getWidth()).intValue() + 2, Float.valueOf(downRight.getHeight()).intValue() + 2);
        downRightb.setX(downRight.getX() - 1);
        downRightb.setY(downRight.getY() - 1);
        downRightb.setVisible(false);
        downRightb.setTouchable(Touchable.disabled);
        if (!scenario.equalsIgnoreCase("") && ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getFloat("dodgeTime") < 1) {
            downRightb.setColor(Color.valueOf("FF0000FF"));
        }
        stage.addActor(downRightb);
        // Full-view touch layer with a zero-alpha texture: invisible, yet still a sized, touchable
        // actor. It is added after the combat buttons, so it lies above them in the stage order.
        // Only the actors added after it stay above it: surge, useItem, the end and reward
        // widgets, the menu button and the FPS label.
        BaseActor touchScreen = new BaseActor();
        touchScreen.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), game.viewWidth , game.viewHeight);
        touchScreen.setColor(0f, 0f, 0f, 0f);
        touchScreen.setPosition(0, 0);
        // Enlarged rectangular hit areas, three times each button's size and centred on it.
        // Example: a 40-wide button at x=100 accepts x from 60 to 180. The zones are tried in a
        // fixed order: up, left, right, down-left, down-right. Only the first matching zone fires,
        // so where zones overlap the earlier one wins. The bounds come from getX, getY, getWidth
        // and getHeight, which ignore the buttons' rotation.
        touchScreen.addListener(new InputListener() {
            // Enlarged hit areas around each button
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Up Middle Zone
                if (x >= upMiddleAttack.getX() - upMiddleAttack.getWidth() && x <= upMiddleAttack.getX() + upMiddleAttack.getWidth() * 2 && y >= upMiddleAttack.getY() - upMiddleAttack.getHeight() && y <= upMiddleAttack.getY() + upMiddleAttack.getHeight() * 2) {
                    // Attack takes priority. The parry that shares the same spot is used only when
                    // the attack button is hidden.
                    if (upMiddleAttack.isVisible()) {
                        checkCombatIntput(upMiddleAttack, "attack", "middle");
                    } else if (upMiddleParry.isVisible()) {
                        checkCombatIntput(upMiddleParry, "parry", "middle");
                    }
                }
                // Vertical Center Zone
                else if (x >= centerLeftAttack.getX() - centerLeftAttack.getWidth() && x <= centerLeftAttack.getX() + centerLeftAttack.getWidth() * 2 && y >= centerLeftAttack.getY() - centerLeftAttack.getHeight() && y <= centerLeftAttack.getY() + centerLeftAttack.getHeight() * 2) {
                    if (centerLeftAttack.isVisible()) {
                        checkCombatIntput(centerLeftAttack, "attack", "left");
                    } else if (centerLeftParry.isVisible()) {
                        checkCombatIntput(centerLeftParry, "parry", "left");
                    }
                } else if (x >= centerRightAttack.getX() - centerRightAttack.getWidth() && x <= centerRightAttack.getX() + centerRightAttack.getWidth() * 2 && y >= centerRightAttack.getY() - centerRightAttack.getHeight() && y <= centerRightAttack.getY() + centerRightAttack.getHeight() * 2) {
                    if (centerRightAttack.isVisible()) {
                        checkCombatIntput(centerRightAttack, "attack", "right");
                    } else if (centerRightParry.isVisible()) {
                        checkCombatIntput(centerRightParry, "parry", "right");
                    }
                }
                // Vertical Down Zone
                else if (x >= downLeft.getX() - downLeft.getWidth() && x <= downLeft.getX() + downLeft.getWidth() * 2 && y >= downLeft.getY() - downLeft.getHeight() && y <= downLeft.getY() + downLeft.getHeight() * 2) {
                    if (downLeft.isVisible()) {
                        checkCombatIntput(downLeft, "dodge", "left");
                    }
                } else if (x >= downRight.getX() - downRight.getWidth() && x <= downRight.getX() + downRight.getWidth() * 2 && y >= downRight.getY() - downRight.getHeight() && y <= downRight.getY() + downRight.getHeight() * 2) {
                    if (downRight.isVisible()) {
                        checkCombatIntput(downRight, "dodge", "right");
                    }
                }
                return true;
            }
        });
        stage.addActor(touchScreen);

        // Hidden until shown elsewhere; the capture listener fires only on a direct touch.
        surge = new BaseActor();
        surge.setTexture(combatButtonsAtlas.findRegion("buttonsurge"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
        surge.setX(UIHelpers.calcWidthProportion(game, 1, 1));
        surge.setY(UIHelpers.calcHeightProportion(game, 29, 29));
        surge.addCaptureListener(new InputListener() {
            public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                checkCombatIntput(surge, "surge", "right");
                return true;
            }
        });
        surge.setVisible(false);
        stage.addActor(surge);

        TextureAtlas servicesAtlas = game.manager.get(game.getOverridenAsset("data/equipment/services.atlas"), TextureAtlas.class);

        // The item button exists only if the host has shard, powder or net; otherwise useItem
        // stays null. The icon starts as shard and is overwritten, so powder beats net and net
        // beats shard when several are present.
        if (hostFighter.services.contains("shard") || hostFighter.services.contains("powder") || hostFighter.services.contains("net")) {
            useItem = new BaseActor();
            useItem.setTexture(servicesAtlas.findRegion("sershard"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
            if (hostFighter.services.contains("powder")) {
                useItem.setTexture(servicesAtlas.findRegion("serpowder"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
            } else if (hostFighter.services.contains("net")) {
                useItem.setTexture(servicesAtlas.findRegion("sernet"), UIHelpers.calcHeightProportion(game, 10, 10), UIHelpers.calcHeightProportion(game, 10, 10));
            }
            useItem.setX(UIHelpers.calcWidthProportion(game, 50, 50) - useItem.getWidth() / 2);
            useItem.setY(UIHelpers.calcHeightProportion(game, 20, 20) - useItem.getHeight() / 2);
            useItem.addCaptureListener(new InputListener() {
                public boolean touchDown(InputEvent ev, float x, float y, int pointer, int button) {
                    checkCombatIntput(useItem, "useItem", "right");
                    return true;
                }
            });
            useItem.setVisible(false);
            stage.addActor(useItem);
        }

        endSplash = new BaseActor();
        endSplash.setTexture(uiAtlas.findRegion("splash"), UIHelpers.calcHeightProportion(game, 53, 53), UIHelpers.calcHeightProportion(game, 32, 32));
        endSplash.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - endSplash.getWidth() / 2);
        endSplash.setY(UIHelpers.calcHeightProportion(game, 50f, 50f) - endSplash.getHeight() / 2);
        endSplash.setVisible(false);
        stage.addActor(endSplash);

        // Victory text by default; the color is a fixed yellow.
        endLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "game.combat.victory") + "!", game.uiSkin, "combat");
        endLabel.setAlignment(Align.center);
        endLabel.setFontScale(game.viewHeight / (game.heightBASE / 2));
        endLabel.setColor(new Color(0.9f, 0.9f, 0f, 1f));
        endLabel.setWidth(UIHelpers.calcWidthProportion(game, (float) 65.0, (float) 75.0));
        endLabel.setHeight(UIHelpers.calcHeightProportion(game, (float) 10.0, (float) 10.0));
        // Uses combatLabel's width, which is the same 65/75 proportion, so endLabel is centred as
        // well.
        endLabel.setX(UIHelpers.calcWidthProportion(game, (float) 50.0, (float) 50.0) - combatLabel.getWidth() / 2);
        endLabel.setY(UIHelpers.calcHeightProportion(game, (float) 48.75, (float) 48.75));
        endLabel.setVisible(false);
        stage.addActor(endLabel);

        replayButton = new TextButton(PropertiesReader.getMessage(game.gameMessages, "game.combat.anotherround") + "?", game.uiSkin, "base");
        // A client-mode player gets no working replay button. It is disabled, hidden and given no
        // listener.
        if (game.gameMode.equalsIgnoreCase("client")) {
            replayButton.setDisabled(true);
            replayButton.setVisible(false);
        } else {
            // touchDown must return true, or scene2d never delivers the matching touchUp where the
            // action runs. The same holds for the reward and menu buttons.
            replayButton.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // Acts only while elapsedTime is 0, so a second tap during the fade does
                    // nothing. The time stamp is the moment the 2-second fade ends, in
                    // milliseconds. Example: combatTime 45000 gives 47000.
                    if (elapsedTime == 0) {
                        doFade("out", 2f);
                        elapsedTime = combatTime + (2 * 1000);
                    }
                }
            });
        }
        // Hidden in every mode at first, including the listener branch.
        replayButton.setVisible(false);
        replayButton.getLabel().setFontScale(game.viewHeight / (game.heightBASE * 3 / 4));
        replayButton.getLabelCell().padLeft(game.viewHeight / (game.heightBASE / 10)).padRight(game.viewHeight / (game.heightBASE / 10));
        // MathUtils.clamp(value, min, max) keeps the width between the label's preferred width and
        // the view height. Example: an 8% value of 64 with a prefWidth of 300 gives 300, so the
        // text is never cut.
        replayButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f), replayButton.getPrefWidth(), game.viewHeight));
        replayButton.setHeight(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
        replayButton.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - replayButton.getWidth() / 2);
        replayButton.setY(UIHelpers.calcHeightProportion(game, 46.25f, 46.25f) - replayButton.getHeight() / 2);

        stage.addActor(replayButton);

        rewardBackground = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
        rewardBackground.setVisible(false);
        rewardBackground.setWidth(UIHelpers.calcHeightProportion(game, 60f, 50f));
        rewardBackground.setHeight(UIHelpers.calcHeightProportion(game, 50f, 40f));
        rewardBackground.setPosition(UIHelpers.calcWidthProportion(game, 50f, 50f) - rewardBackground.getWidth() / 2, UIHelpers.calcHeightProportion(game, 50f, 50f) - rewardBackground.getHeight() / 2);

        stage.addActor(rewardBackground);

        rewardLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "common.reward") + ":\n\n", game.uiSkin, "default");
        rewardLabel.setColor(game.uiSkin.get("silver", Color.class));
        rewardLabel.setWrap(true);
        rewardLabel.setAlignment(Align.center);
        rewardLabel.setVisible(false);
        rewardLabel.setFontScale(game.viewHeight / (game.heightBASE * 3 / 4));
        rewardLabel.setWidth(rewardBackground.getWidth() * 80 / 100);
        rewardLabel.layout();
        rewardLabel.setX(rewardBackground.getX() + rewardBackground.getWidth() / 2 - rewardLabel.getWidth() / 2);
        // Puts the label's top at 90% of the board's height.
        rewardLabel.setY(rewardBackground.getY() + (rewardBackground.getHeight() * 90 / 100) - rewardLabel.getHeight());
        stage.addActor(rewardLabel);

        rewardButton = new Button(game.uiSkin, "ok");
        rewardButton.addListener(new InputListener() {

            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            // Closing hides only the board, label and button; nothing else is reset.
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                rewardBackground.setVisible(false);
                rewardLabel.setVisible(false);
                rewardButton.setVisible(false);
            }
        });
        rewardButton.setVisible(false);
        rewardButton.setWidth(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
        rewardButton.setHeight(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
        rewardButton.setX(rewardBackground.getX() + rewardBackground.getWidth() / 2 - rewardButton.getWidth() / 2);
        // The OK button sits 4% of the board's height above its bottom edge.
        rewardButton.setY(rewardBackground.getY() + rewardBackground.getHeight() * 4 / 100);
        stage.addActor(rewardButton);
        // Each create() builds new shader programs. They are GL resources and need dispose() when
        // the screen is released.
        greyscaleShader = new ShaderProgram(Gdx.files.internal(game.getOverridenAsset("data/shaders/v_greyscale.glsl")), Gdx.files.internal(game.getOverridenAsset("data/shaders/f_greyscale.glsl")));
        borderShader = new ShaderProgram(Gdx.files.internal(game.getOverridenAsset("data/shaders/v_border.glsl")), Gdx.files.internal(game.getOverridenAsset("data/shaders/f_border.glsl")));

        /*
         * Starter fade
         */
        addFadeOverlay(0f);
        doFade("in", 0.1f);

        // The on-screen menu button exists only when the input is not the keyboard.
        if (!CombatEngine.selectedInput.equalsIgnoreCase("keyboard")) {
            Button menuButton = new Button(game.uiSkin, "menu");
            menuButton.setWidth(UIHelpers.calcHeightProportion(game, 8, 8));
            menuButton.setHeight(menuButton.getWidth());
            menuButton.setX(10);
            menuButton.setY(game.viewHeight - menuButton.getWidth() - 10);
            menuButton.addListener(new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    return true;
                }

                public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                    // In single player the combat is paused and the crowd loop is stopped before
                    // the game menu is opened. The menu is given game.combatScreen to return to.
                    if (!game.isMultiplayerGame()) {
                        paused = true;
                        // Sound.stop() without an id stops every playing instance of this crowd
                        // sound, not only the one in crowdSound.
                        game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class).stop();

                        game.gameMenuScreen = new GameMenuScreen(game, game.combatScreen);
                        game.setScreen(game.gameMenuScreen);
                    } else {
                        // In a multiplayer game a message is sent and the connection is closed,
                        // then networkPort is set to null so nothing later sends through a closed
                        // port. The guard skips all of this when no port is open.
                        if (game.networkPort != null) {
                            game.networkPort.sendData("0_d_h");
                            game.networkPort.terminate();
                            game.networkPort = null;
                        }
                        game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class).stop();

                        game.mainMenuScreen = new MainMenuScreen(game);
                        game.setScreen(game.mainMenuScreen);
                        // The screen is switched first and disposed afterwards, so the game no
                        // longer points at this screen once its resources are freed.
                        dispose();
                    }
                }
            });
            menuButton.setVisible(true);
            stage.addActor(menuButton);
        }
        
        fpsCounter = new Label("", game.uiSkin, "default");
        fpsCounter.setFontScale(game.viewHeight / (game.heightBASE));
        fpsCounter.setPosition(UIHelpers.calcWidthProportion(game, .5f, .5f), UIHelpers.calcHeightProportion(game, 99f, 99f));
        stage.addActor(fpsCounter);
        // Filled once here, with the color markup prefix.
        fpsCounter.setText("[#BFBFBF]FPS: " + Gdx.graphics.getFramesPerSecond());
        if (!CombatEngine.selectedInput.equalsIgnoreCase("keyboard")) {
            // Moved to the right of the menu button, which is 8% wide plus a 10-unit margin.
            fpsCounter.setX(10 + UIHelpers.calcHeightProportion(game, 8.5f, 8.5f));
            fpsCounter.setY(game.viewHeight - (game.viewWidth / 40) - 10 - fpsCounter.getHeight() / 2);
        }
        // Visible only in debug mode.
        if (Logger.debugLevel == false) {
            fpsCounter.setVisible(false);
        }

        tutorialPause = false;
        // Any story fighter whose name contains "tutorial" starts the tutorial.
        if (game.gameMode.equalsIgnoreCase("story") && clientFighter.name.contains("tutorial")) {
            initTutorial();
        } else {
            // Outside tutorials an invisible overlay is still created, so overlayTutorial is set
            // either way.
            overlayTutorial = new BaseActor();
            overlayTutorial.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class), game.viewWidth, game.viewHeight);
            overlayTutorial.setColor(0f, 0f, 0f, 0f);
            overlayTutorial.setPosition(0, 0);
            overlayTutorial.setVisible(false);
            stage.addActor(overlayTutorial);

            tutorialElapsedTime = 0;
        }

        // Starts at -1000 instead of 0, unlike the other timers.
        talkTime = -1000;

        // Label, combat and status timers restart from zero on every create().
        labelTime = 0;
        combatTime = 0;
        lastStatusTime = 0;
    }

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
    @Override
    public void dispose() {
        // Stops the arena crowd loop before its background is released. keyDown stops the same
        // sound before switching screens.
        game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class).stop();
        UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset("data/backgrounds/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("background")));
        // The soldiers backdrop is unloaded only for the story-mode "boss3" fight, so it must not
        // be unloaded for other fights.
        if (game.gameMode.equalsIgnoreCase("story") && clientFighter.name.equalsIgnoreCase("boss3")) {
            game.manager.unload(game.getOverridenAsset("data/backgrounds/backgroundsoldiers.png"));
        }
        // Scenario
        if (!scenario.equalsIgnoreCase("")) {
            // An empty scenario key means there is no scenario. Its back and front images are each
            // optional, and an empty name skips that image.
            String scenarioBackImage = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getString("back");
            if (!scenarioBackImage.equalsIgnoreCase("")) {
                UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset("data/backgrounds/" + scenarioBackImage));
            }
        }
        if (!scenario.equalsIgnoreCase("")) {
            String scenarioFrontImage = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getString("front");
            if (!scenarioFrontImage.equalsIgnoreCase("")) {
                UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset("data/backgrounds/" + scenarioFrontImage));
            }
        }
        // Both fighters' assets are unloaded. The first flag is true only for the client fighter.
        Fighter.unloadFighterAssets(game, clientFighter, true, false);
        Fighter.unloadFighterAssets(game, hostFighter, false, false);

    }
    @Override
    public boolean keyDown (int keycode) {
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE || keycode == Input.Keys.MENU) {
            // In single player the screen is paused and passed to the game menu rather than
            // disposed, so play can resume in this same instance.
            if (!game.isMultiplayerGame()) {
                paused = true;
                game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class).stop();
                game.gameMenuScreen = new GameMenuScreen(game, this);
                game.setScreen(game.gameMenuScreen);
            } else {
                if (game.networkPort != null) {
                    // In multiplayer the peer is notified before the port is terminated. The port
                    // is then nulled so a repeated key press sends nothing twice.
                    game.networkPort.sendData("0_d_h");
                    game.networkPort.terminate();
                    game.networkPort = null;
                }
                game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class).stop();
                game.mainMenuScreen = new MainMenuScreen(game);
                game.setScreen(game.mainMenuScreen);
                // This screen is disposed only after the main menu has been set as the current
                // screen.
                this.dispose();
            }
            // Back, Escape and Menu are always consumed here, so they never fall through to the
            // combat keys below.
            return (true);
        }
        // Debug shortcuts, only for the developer account
        if (keycode == Input.Keys.F7 && game.mail.equalsIgnoreCase("dev@studio.example")) {
            clientFighter.life = 0;
        } else if (keycode == Input.Keys.F3 && game.mail.equalsIgnoreCase("dev@studio.example")) {
            slomo = !slomo;
        } else if (keycode == Input.Keys.valueOf(game.nextkey)) {
            if (nextButton != null && nextButton.isVisible()) {
                // A synthetic touchUp event triggers the button's listener as if it had been
                // tapped.
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                nextButton.fire(event);
                return true;
            } else if (rewardButton != null && rewardButton.isVisible()) {
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                rewardButton.fire(event);
                return true;
            } else if (replayButton != null && replayButton.isVisible() && elapsedTime == 0) {
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                replayButton.fire(event);
                return true;
            }
        }

        // Combat keys apply only when keyboard input is selected. The up keys are shared by attack
        // and parry, and attack is checked first when both are visible.
        if (CombatEngine.selectedInput.equalsIgnoreCase("keyboard")) {
            if (keycode == Input.Keys.valueOf(game.upmiddlekey) && upMiddleAttack.isVisible()) {
                checkCombatIntput(upMiddleAttack, "attack", "middle");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.upmiddlekey) && upMiddleParry.isVisible()) {
                checkCombatIntput(upMiddleParry, "parry", "middle");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.upleftkey) && centerLeftAttack.isVisible()) {
                checkCombatIntput(centerLeftAttack, "attack", "left");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.upleftkey) && centerLeftParry.isVisible()) {
                checkCombatIntput(centerLeftParry, "parry", "left");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.uprightkey) && centerRightAttack.isVisible()) {
                checkCombatIntput(centerRightAttack, "attack", "right");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.uprightkey) && centerRightParry.isVisible()) {
                checkCombatIntput(centerRightParry, "parry", "right");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.leftkey) && downLeft.isVisible()) {
                checkCombatIntput(downLeft, "dodge", "left");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.rightkey) && downRight.isVisible()) {
                checkCombatIntput(downRight, "dodge", "right");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.usekey) && useItem != null && useItem.isVisible()) {
                checkCombatIntput(useItem, "useItem", "right");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.surgekey) && surge.isVisible()) {
                checkCombatIntput(surge, "surge", "right");
                return true;
            }
        }
        // Unhandled keys return false so other input processors can receive them.
        return (false);
    }

    //Redraw the enemy fighter's figure for the given pose and hit direction
    //If occasional is set, restart the idle breathing motion
    private void drawEnemyFighter(String status, String direction, float clientX, float clientY, boolean occasional)
    {
        // Status is "left", "right", "middle" or starts with "hit". For hit poses, direction must
        // be non-empty. A clientX and clientY of 0 both keep the figure at its rest position.
        Fighter client = clientFighter;
        String suffix = status;

        //Pick the arm pose set from the weapon type
        String weaponType = game.stats.get("weapons").getJSONObject(client.weapon.id).getString("type");
        // Every later path built from weaponType sees the remapped value. This covers arms, arm
        // armor, skin and body extras, and the weapon.
        if (weaponType.equalsIgnoreCase("2h3")) //2h3 weapons use the 2h2 images in middle and hit poses, 2h1 otherwise
        {
            if (suffix.equalsIgnoreCase("middle") || suffix.startsWith("hit"))
                weaponType = "2h2";
            else
                weaponType = "2h1";
        }
        // Compose the available parts in that order
        clientSkin.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.skinType + client.bodySubType + "skin.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        clientSkin.setColor(Color.valueOf(client.skinColor));
        clientBody.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.bodyType + client.bodySubType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        clientBody.setColor(Color.valueOf(client.bodyColor));

        // accessoryTypes is colon-separated. clientAccessories needs an actor for each entry or
        // get(i) throws.
        StringBuilder accessoryList = StringList.create(client.accessoryTypes, ":");
        for (int i = 0; i < StringList.size(accessoryList, ":"); i++)
        {
            clientAccessories.get(i).setTexture(game.manager.get(game.getOverridenAsset("data/figures/bodycomp" + client.bodyType + "" + client.bodySubType + StringList.get(accessoryList, i, ":") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientAccessories.get(i).setColor(Color.valueOf(client.accessoryColor));
        }
        // The bare head image is used when there is no head armor or with "nohel". Otherwise the
        // head armor tier's imageSuffix is appended.
        if (client.head==null || client.special.contains("nohel"))
            clientHead.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.headType + client.portrait + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        else
          clientHead.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.headType + client.portrait + game.stats.get("tiers").getJSONObject(client.head.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

        if (!game.violenceFilter)
        {
            // Wound count is (11000 - life) / 3000 with integer division. Life of 11000 or more
            // gives 0, 8000 gives 1, 5000 gives 2, and both 2000 and 0 give 3. A life of -1000
            // reaches 4. clientWounds must hold that many actors or get(i) throws. The wound set
            // follows hostFighter's weapon, not the client's. The same formula is repeated in the
            // three flip loops below and must stay identical.
            for (int i = 0; i < (11000 - client.life) / 3000; i++)
        {
            //Mace and hammer use the "b" wound set, other weapons the "c" set
            clientWounds.get(i).setTexture(game.manager.get(game.getOverridenAsset("data/figures/wound" + (!hostFighter.weapon.id.equalsIgnoreCase("mace") && !hostFighter.weapon.id.equalsIgnoreCase("hammer") ? "c" : "b") + clientWounds.get(i).params.get("type") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        }
        }
        if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == client) //If client uses an item
        {
            // Item use always shows the 1h arms for the current pose, whatever weapon type is
            // held.
            clientArms.setTexture(game.manager.get(game.getOverridenAsset("data/figures/arms1h" + suffix + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientArms.setColor(Color.valueOf(client.skinColor));
        } else
        {
            clientArms.setTexture(game.manager.get(game.getOverridenAsset("data/figures/arms" + weaponType + suffix + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientArms.setColor(Color.valueOf(client.skinColor));
        }

        // Every layer gets a texture on each call, empty.png when the part is absent or
        // suppressed, so nothing from the previous pose stays visible. "nocut" hides the T layer
        // and "nocul" the L layer.
        if (client.body != null)
        {
            if (!client.special.contains("nocut"))
                clientBodyArmorT.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + client.bodyType + client.bodySubType + game.stats.get("tiers").getJSONObject(client.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientBodyArmorT.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            if (!client.special.contains("nocul"))
                clientBodyArmorL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyl" + client.bodyType + client.bodySubType + game.stats.get("tiers").getJSONObject(client.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientBodyArmorL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        } else
        {
            clientBodyArmorT.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientBodyArmorL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        }

        if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == client) //If client uses an item
        {
            // skinExtra is a colon-separated list of image names for this body type. The extra
            // skin layer is loaded only when the composed name is in that list, otherwise
            // empty.png. Item use looks up the 1h variant for the current pose.
            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("skinExtra"), ":"), "body" + client.bodyType + client.bodySubType + "skin1h" + suffix, 0, ":") >= 0)
            {
                clientSkinExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.bodyType + client.bodySubType + "skin1h" + suffix + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                clientSkinExtra.setColor(Color.valueOf(client.skinColor));
            } else
            {
                clientSkinExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            }
            // The body extra name has no bodySubType, unlike the skin extra name.
            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("bodyExtra"), ":"), "body" + client.bodyType + "1h" + suffix, 0, ":") >= 0)
            {
                clientBodyExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.bodyType + "1h" + suffix + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                clientBodyExtra.setColor(Color.valueOf(client.bodyColor));
            } else
                clientBodyExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        } else
        {
            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("skinExtra"), ":"), "body" + client.bodyType + client.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0)
            {
                clientSkinExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.bodyType + client.bodySubType + "skin" + weaponType + suffix + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                clientSkinExtra.setColor(Color.valueOf(client.skinColor));
            } else
                clientSkinExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("bodyExtra"), ":"), "body" + client.bodyType + weaponType + suffix, 0, ":") >= 0)
            {
                clientBodyExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/body" + client.bodyType + weaponType + suffix + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                clientBodyExtra.setColor(Color.valueOf(client.bodyColor));
            } else
                clientBodyExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        }

        // "noarmsarmor" clears all five arm armor layers, the same as having no arm armor.
        if (client.arms != null && !client.special.contains("noarmsarmor"))
        {
            if (!client.special.contains("noaasl"))
                clientArmsArmorSL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmssl" + weaponType + suffix + client.armsType + game.stats.get("tiers").getJSONObject(client.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientArmsArmorSL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

            // "noaabra" hides both BRL and BRR; "noaabrl" hides only this one.
            if (!client.special.contains("noaabra") && !client.special.contains("noaabrl"))
                clientArmsArmorBRL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsbrl" + weaponType + suffix + client.armsType + game.stats.get("tiers").getJSONObject(client.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientArmsArmorBRL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

            // "noaabra" hides both BRL and BRR; "noaabrr" hides only this one.
            if (!client.special.contains("noaabra") && !client.special.contains("noaabrr"))
                clientArmsArmorBRR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsbrr" + weaponType + suffix + client.armsType + game.stats.get("tiers").getJSONObject(client.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientArmsArmorBRR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

            // "noaaspa" hides both SPL and SPR; "noaaspl" hides only this one.
            if (!client.special.contains("noaaspa") && !client.special.contains("noaaspl"))
                clientArmsArmorSPL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsspl" + weaponType + suffix + client.armsType + game.stats.get("tiers").getJSONObject(client.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientArmsArmorSPL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

            // "noaaspa" hides both SPL and SPR; "noaaspr" hides only this one.
            if (!client.special.contains("noaaspa") && !client.special.contains("noaaspr"))
                clientArmsArmorSPR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorarmsspr" + weaponType + suffix + client.armsType + game.stats.get("tiers").getJSONObject(client.arms.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            else
                clientArmsArmorSPR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

        } else
        {
            clientArmsArmorSL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientArmsArmorBRL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientArmsArmorBRR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientArmsArmorSPL.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            clientArmsArmorSPR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        }
        if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == client) //If client uses an item
        {
            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("bodyExtra"), ":"), "body" + client.bodyType + "1h" + suffix, 0, ":") >= 0)
            {
                if (client.body != null && !client.special.contains("nocut"))
                    clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + client.bodyType + weaponType + suffix + game.stats.get("tiers").getJSONObject(client.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                else
                    clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            } else
                clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        } else
        {
            boolean hasSkinExtra = StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("skinExtra"), ":"), "body" + client.bodyType + client.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0;
            if (hasSkinExtra)
            {
                if (client.body != null && !client.special.contains("nocut"))
                    clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + client.bodyType + weaponType + suffix + game.stats.get("tiers").getJSONObject(client.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                else
                    clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            } else
                clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

            if (StringList.indexOf(StringList.create(game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(client.bodyType).getString("bodyExtra"), ":"), "body" + client.bodyType + weaponType + suffix, 0, ":") >= 0)
            {
                if (client.body != null && !client.special.contains("nocut"))
                    clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/armorbodyt" + client.bodyType + weaponType + suffix + game.stats.get("tiers").getJSONObject(client.body.tier).getString("imageSuffix") + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                else
                    clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            } else if (!hasSkinExtra)
                clientBodyArmorTExtra.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        }
        // The off-hand image is built from its id, tier imageSuffix, "oh", the pose and armsType.
        if (client.offHand != null)
            clientOffHand.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.offHand.id + game.stats.get("tiers").getJSONObject(client.offHand.tier).getString("imageSuffix") + "oh" + suffix + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        else
            clientOffHand.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());

        //Flip them all back to normal
        clientBody.flip = false;
        clientSkin.flip = false;
        clientHead.flip = false;
        clientSkinExtra.flip = false;
        clientBodyExtra.flip = false;
        clientBodyBuff.flip = false;
        clientBodyArmorT.flip = false;
        clientBodyArmorL.flip = false;
        clientBodyArmorTExtra.flip = false;
        for (int i = 0; i < StringList.size(accessoryList, ":"); i++)
            clientAccessories.get(i).flip = false;
        if (!game.violenceFilter)
        {
            for (int i = 0; i < (11000 - client.life) / 3000; i++)
            clientWounds.get(i).flip = false;
        }
        // Take back the previous hit push: clientX loses the distance the figure currently sits
        // from clientXinit. For example, X 250 with clientXinit 200 turns a clientX of 300 into
        // 250. A clientX of 0 is left alone, because 0 means keep the rest position.
        if (clientHasHit)
        {
            if (clientX != 0)
                clientX -= clientCharacter.getX() - clientXinit;
            clientHasHit = false;
        }
        // The figure returns to clientXinit here; any hit push and caller position are applied
        // further down.
        clientCharacter.setX(clientXinit);

        clientHasHit = false;
        //Flip images for client if needed
        if (suffix.equalsIgnoreCase("left"))
        {
            clientBody.flip = true;
            clientSkin.flip = true;
            clientHead.flip = true;
            clientSkinExtra.flip = true;
            clientBodyExtra.flip = true;
            clientBodyBuff.flip = true;
            clientBodyArmorT.flip = true;
            clientBodyArmorL.flip = true;
            clientBodyArmorTExtra.flip = true;
            for (int i = 0; i < StringList.size(accessoryList, ":"); i++)
                clientAccessories.get(i).flip = true;
            if (!game.violenceFilter)
            {
                for (int i = 0; i < (11000 - client.life) / 3000; i++)
            clientWounds.get(i).flip = true;
            }
        } else if (suffix.startsWith("hit"))
        {
            // Hit image names carry only the first letter of direction, so "hit" with "right"
            // becomes "hitr". Direction must be non-empty here or substring throws. The arms,
            // armor, extras and off-hand above were already loaded with plain "hit". Only the
            // weapon texture below uses the lettered suffix. The idle-pose check further down no
            // longer matches.
            suffix += direction.substring(0, 1);
            if (weaponType.equalsIgnoreCase("1h") || direction.substring(0, 1).equalsIgnoreCase("left") || (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == client))
            {
                //flip client
                clientBody.flip = true;
                clientSkin.flip = true;
                clientHead.flip = true;
                clientSkinExtra.flip = true;
                clientBodyExtra.flip = true;
                clientBodyBuff.flip = true;
                clientBodyArmorT.flip = true;
                clientBodyArmorL.flip = true;
                clientBodyArmorTExtra.flip = true;
                for (int i = 0; i < StringList.size(accessoryList, ":"); i++)
                    clientAccessories.get(i).flip = true;
                if (!game.violenceFilter)
                {
                    for (int i = 0; i < (11000 - client.life) / 3000; i++)
                clientWounds.get(i).flip = true;
                }
                // For example, clientXinit 200 moves the figure to 250 and raises clientX by 50,
                // so a position given by the caller gets the same push. clientHasHit lets the next
                // call undo it.
                clientCharacter.setX(clientXinit + clientXinit / 4);
                clientX += clientXinit / 4;
                clientHasHit = true;
            }
        }
        //Weapon management
        clientWeapon.setVisible(true); //Restore visibility for next weapon
        if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == client) //If client uses an item
        {
            // Only the attack stage shows the used item, always with its 1h right image.
            if (CombatEngine.combatState.stage.equalsIgnoreCase("attack"))
            {
                // "shard" is the default; "powder" wins over "net" when both services are present.
                String specAbility = "shard";
                if (client.services.contains("powder"))
                    specAbility = "powder";
                else if (client.services.contains("net"))
                    specAbility = "net";
                clientWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + specAbility + "1hright" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
            } else //No weapon images at this stage
                clientWeapon.setVisible(false);
        } else //Regular weapon
            clientWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.weapon.id + game.stats.get("tiers").getJSONObject(client.weapon.tier).getString("imageSuffix") + weaponType + suffix + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
        // Zero in both means stay at clientXinit and the current Y. If only one is nonzero, both
        // are applied, so the other zero is taken as a real coordinate.
        if (clientX != 0 || clientY != 0)
        {
            clientCharacter.setX(clientX);
            clientCharacter.setY(clientY);
        }
        if (suffix.equalsIgnoreCase("left")
                || suffix.equalsIgnoreCase("right")
                || suffix.equalsIgnoreCase("middle"))
        {
            // Ghost images depend on stun in hostFighter's comma-separated debuffs. For the
            // current pose, the other two poses are added as half-transparent arms, off-hand and
            // weapon at clientArms' position.
            if (StringList.getPosition(hostFighter.debuffs, "stun", ",") >= 0) //Add ghost images if stunned (do it only if needed)
            {
                // Ghosts are added on every stunned call in these poses. They leave the figure
                // only when a pose outside left, right and middle comes in, so repeated calls
                // stack more of them.
                if (!suffix.equalsIgnoreCase("left"))
                {
                    BaseActor moreArms = new BaseActor();
                    moreArms.setTexture(game.manager.get(game.getOverridenAsset("data/figures/arms" + weaponType + "left" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                    moreArms.setPosition(clientArms.getX(), clientArms.getY());
                    moreArms.getColor().a = 0.5f;
                    moreArms.setVisible(true);
                    stunParts.add(moreArms);
                    clientCharacter.add(moreArms);
                    if (client.offHand != null)
                    {
                        BaseActor moreOffHands = new BaseActor();
                        moreOffHands.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.offHand.id + game.stats.get("tiers").getJSONObject(client.offHand.tier).getString("imageSuffix") + "ohleft" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                        moreOffHands.setPosition(clientArms.getX(), clientArms.getY());
                        moreOffHands.getColor().a = 0.5f;
                        moreOffHands.setVisible(true);
                        stunParts.add(moreOffHands);
                        clientCharacter.add(moreOffHands);
                    }
                    BaseActor moreWeapon = new BaseActor();
                    String moreWeaponType = game.stats.get("weapons").getJSONObject(client.weapon.id).getString("type");
                    if (moreWeaponType.equalsIgnoreCase("2h3")) //2h3 weapons use the 2h1 images for side poses
                        moreWeaponType = "2h1";
                    moreWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.weapon.id + game.stats.get("tiers").getJSONObject(client.weapon.tier).getString("imageSuffix") + moreWeaponType + "left" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                    moreWeapon.setPosition(clientArms.getX(), clientArms.getY());
                    moreWeapon.getColor().a = 0.5f;
                    moreWeapon.setVisible(true);
                    stunParts.add(moreWeapon);
                    clientCharacter.add(moreWeapon);
                }
                if (!suffix.equalsIgnoreCase("right"))
                {
                    BaseActor moreArms = new BaseActor();
                    moreArms.setTexture(game.manager.get(game.getOverridenAsset("data/figures/arms" + weaponType + "right" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                    moreArms.setPosition(clientArms.getX(), clientArms.getY());
                    moreArms.getColor().a = 0.5f;
                    moreArms.setVisible(true);
                    stunParts.add(moreArms);
                    clientCharacter.add(moreArms);
                    if (client.offHand != null)
                    {
                        BaseActor moreOffHands = new BaseActor();
                        moreOffHands.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.offHand.id + game.stats.get("tiers").getJSONObject(client.offHand.tier).getString("imageSuffix") + "ohright" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                        moreOffHands.setPosition(clientArms.getX(), clientArms.getY());
                        moreOffHands.getColor().a = 0.5f;
                        moreOffHands.setVisible(true);
                        stunParts.add(moreOffHands);
                        clientCharacter.add(moreOffHands);
                    }
                    BaseActor moreWeapon = new BaseActor();
                    String moreWeaponType = game.stats.get("weapons").getJSONObject(client.weapon.id).getString("type");
                    if (moreWeaponType.equalsIgnoreCase("2h3")) //2h3 weapons use the 2h1 images for side poses
                        moreWeaponType = "2h1";
                    moreWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.weapon.id + game.stats.get("tiers").getJSONObject(client.weapon.tier).getString("imageSuffix") + moreWeaponType + "right" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                    moreWeapon.setPosition(clientArms.getX(), clientArms.getY());
                    moreWeapon.getColor().a = 0.5f;
                    moreWeapon.setVisible(true);
                    stunParts.add(moreWeapon);
                    clientCharacter.add(moreWeapon);
                }
                if (!suffix.equalsIgnoreCase("middle"))
                {
                    BaseActor moreArms = new BaseActor();
                    String moreWeaponType = game.stats.get("weapons").getJSONObject(client.weapon.id).getString("type");
                    if (moreWeaponType.equalsIgnoreCase("2h3")) //2h3 weapons use the 2h2 images for the middle pose
                        moreWeaponType = "2h2";
                    moreArms.setTexture(game.manager.get(game.getOverridenAsset("data/figures/arms" + moreWeaponType + "middle" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                    moreArms.setPosition(clientArms.getX(), clientArms.getY());
                    moreArms.getColor().a = 0.5f;
                    moreArms.setVisible(true);
                    stunParts.add(moreArms);
                    clientCharacter.add(moreArms);
                    if (client.offHand != null)
                    {
                        BaseActor moreOffHands = new BaseActor();
                        moreOffHands.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.offHand.id + game.stats.get("tiers").getJSONObject(client.offHand.tier).getString("imageSuffix") + "ohmiddle" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                        moreOffHands.setPosition(clientArms.getX(), clientArms.getY());
                        moreOffHands.getColor().a = 0.5f;
                        moreOffHands.setVisible(true);
                        stunParts.add(moreOffHands);
                        clientCharacter.add(moreOffHands);
                    }
                    BaseActor moreWeapon = new BaseActor();
                    moreWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + client.weapon.id + game.stats.get("tiers").getJSONObject(client.weapon.tier).getString("imageSuffix") + moreWeaponType + "middle" + client.armsType + ".png"), Texture.class), Float.valueOf(clientCharacter.getWidth()).intValue(), Float.valueOf(clientCharacter.getHeight()).intValue());
                    moreWeapon.setPosition(clientArms.getX(), clientArms.getY());
                    moreWeapon.getColor().a = 0.5f;
                    moreWeapon.setVisible(true);
                    stunParts.add(moreWeapon);
                    clientCharacter.add(moreWeapon);
                }
            }
        } else
        {
            // Any other pose, including the lettered hit poses, takes every ghost actor off the
            // figure.
            for (BaseActor currStunPart : stunParts)
            {
                clientCharacter.removeActor(currStunPart);
                currStunPart.remove();
            }
        }
        if (occasional)
        {
            // Clearing first keeps a single breathing loop; otherwise every call would add another
            // endless RepeatAction. The scale is set back so an interrupted loop leaves no
            // stretch.
            clientCharacter.clearActions();
            clientCharacter.setScale(Float.parseFloat(client.size), Float.parseFloat(client.size));
            RepeatAction repeatAction = new RepeatAction();
            // Each half of the breath lasts 0.5 + timePressure / 2 seconds: timePressure 0 gives
            // 0.5 s and 1 gives 1 s. Y grows by 0.005 over size. Size is a numeric string, and
            // parseFloat throws on anything else.
            repeatAction.setAction(Actions.sequence(Actions.scaleTo(Float.parseFloat(client.size), Float.parseFloat(client.size) + 0.005f, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2)), Actions.scaleTo(Float.parseFloat(client.size), Float.parseFloat(client.size), 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2))));
            repeatAction.setCount(RepeatAction.FOREVER);
            clientCharacter.addAction(repeatAction);
        }
        if ((client).name.equalsIgnoreCase("boss1")) //Dog actors
        {
            // Dog poses refresh only while the dog is visible and tutorialElapsedTime is 0.
            // clearActions and setScale(1, 1) drop any running breath before a new one starts.
            if (bossActor1.isVisible() && tutorialElapsedTime == 0) //Refresh the dog's pose
            {
                bossActor1.clearActions();
                bossActor1.setScale(1, 1);
                // Uses status and the full direction rather than suffix, because suffix may
                // already carry the hit letter. bossActor1 shows espdogright when the pose or
                // clientBossSpecial is "left".
                if (status.equalsIgnoreCase("left") || CombatEngine.combatState.clientBossSpecial.equalsIgnoreCase("left"))
                {
                    // Dog textures are square, sized clientSizeinit on both sides.
                    bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdogright.png"), Texture.class), clientSizeinit, clientSizeinit);
                    // Each branch sets both type and border, so no value from the previous pose
                    // remains.
                    bossActor1.params.put("type", "dogright");
                    bossActor1.params.put("border", "true");
                } else if (status.equalsIgnoreCase("hit") && direction.equalsIgnoreCase("left"))
                {
                    bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdoghit.png"), Texture.class), clientSizeinit, clientSizeinit);
                    bossActor1.params.put("type", "doghit");
                    bossActor1.params.put("border", "true");
                } else
                {
                    bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdogidle.png"), Texture.class), clientSizeinit, clientSizeinit);
                    bossActor1.params.put("type", "dogidle");
                    bossActor1.params.put("border", "false");
                }

                if (occasional)
                {
                    RepeatAction repeatActionb1 = new RepeatAction();
                    // Dogs breathe from scale 1 to 1.005 in Y with the same timing as the figure,
                    // and only when occasional is set.
                    repeatActionb1.setAction(Actions.sequence(Actions.scaleTo(1, 1.005f, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2)), Actions.scaleTo(1, 1, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2))));
                    repeatActionb1.setCount(RepeatAction.FOREVER);
                    bossActor1.addAction(repeatActionb1);
                }
            }
            if (bossActor2.isVisible() && tutorialElapsedTime == 0) //Refresh the dog's pose
            {
                bossActor2.clearActions();
                bossActor2.setScale(1, 1);
                // This mirrors the first dog: bossActor2 reacts to "right" in the same way.
                if (status.equalsIgnoreCase("right") || CombatEngine.combatState.clientBossSpecial.equalsIgnoreCase("right"))
                {
                    bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdogright.png"), Texture.class), clientSizeinit, clientSizeinit);
                    bossActor2.params.put("type", "dogright");
                    bossActor2.params.put("border", "true");
                } else if (status.equalsIgnoreCase("hit") && direction.equalsIgnoreCase("right"))
                {
                    bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdoghit.png"), Texture.class), clientSizeinit, clientSizeinit);
                    bossActor2.params.put("type", "doghit");
                    bossActor2.params.put("border", "true");
                } else
                {
                    bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdogidle.png"), Texture.class), clientSizeinit, clientSizeinit);
                    bossActor2.params.put("type", "dogidle");
                    bossActor2.params.put("border", "false");
                }
                if (occasional)
                {
                    RepeatAction repeatActionb2 = new RepeatAction();
                    repeatActionb2.setAction(Actions.sequence(Actions.scaleTo(1, 1.005f, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2)), Actions.scaleTo(1, 1, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2))));
                    repeatActionb2.setCount(RepeatAction.FOREVER);
                    bossActor2.addAction(repeatActionb2);
                }
            }
        }
    }

    /**
     * Rebuilds every layer of the player figure for one pose. Stage names such as "left", "middle"
     * and "hit" select the art files.
     */
    private void drawPCFighter(String animationStage, String direction, float x, float y, boolean animate) {
        String stage = animationStage;
        String weaponType = game.stats.get("weapons").getJSONObject(hostFighter.weapon.id).getString("type");
        // "2h3" weapons use the "2h2" art for middle and hit poses and the "2h1" art otherwise
        if (weaponType.equalsIgnoreCase("2h3")) {
            weaponType = (stage.equalsIgnoreCase("middle") || stage.startsWith("hit") ? "2h2" : "2h1");
        }

        // Reset the flips on every call so a flipped pose from the previous frame does not carry
        // over.
        hostBodyBuff.flip = hostBodyArmor.flip = hostHeadArmor.flip = false;

        // While the host is using an item, the arms use the one-handed art whatever weapon is
        // held.
        if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == hostFighter) {
            hostBody.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarms1h" + stage + ".png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
            hostBodyBuff.flip = hostBodyArmor.flip = hostHeadArmor.flip = stage.equalsIgnoreCase("hit");
        } else {
            hostBody.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarms" + weaponType + stage + ".png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
            if (stage.equalsIgnoreCase("left") || (stage.equalsIgnoreCase("hit") && weaponType.equalsIgnoreCase("1h"))) {
                hostBodyBuff.flip = hostBodyArmor.flip = hostHeadArmor.flip = true;
            }
        }
        // Green scales with remaining life, so the figure moves from yellow to red as it is
        // damaged. For example, life 30 of maxLife 60 gives green 0.5. The body is drawn at half
        // alpha, while the gear layers use full alpha. If maxLife is 0, the float division gives
        // NaN or Infinity.
        hostBody.setColor(1, 1 * ((float) hostFighter.life / hostFighter.maxLife), 0, 0.5f);

        if (hostFighter.arms != null) {
            if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == hostFighter) {
                hostArmsArmorBR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarmorarmsbr1h" + stage + ".png"), Texture.class),
                        Float.valueOf(hostCharacter.getWidth()).intValue(),
                        Float.valueOf(hostCharacter.getHeight()).intValue());
            } else {
                hostArmsArmorBR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarmorarmsbr" + weaponType + stage + ".png"), Texture.class),
                        Float.valueOf(hostCharacter.getWidth()).intValue(),
                        Float.valueOf(hostCharacter.getHeight()).intValue());
            }
            hostArmsArmorBR.setColor(1, 1 * ((float) hostFighter.life / hostFighter.maxLife), 0, 1);
        } else {
            // The empty texture replaces any gear image left from an earlier call.
            hostArmsArmorBR.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
        }

        if (hostFighter.head != null) {
            hostHeadArmor.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarmorhead" + game.stats.get("tiers").getJSONObject(hostFighter.head.tier).getString("imageSuffix") + ".png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
            hostHeadArmor.setColor(1, 1 * ((float) hostFighter.life / hostFighter.maxLife), 0, 1);
        } else {
            hostHeadArmor.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
        }
        if (hostFighter.body != null) {
            hostBodyArmor.setTexture(game.manager.get(game.getOverridenAsset("data/figures/pcarmorbody" + game.stats.get("tiers").getJSONObject(hostFighter.body.tier).getString("imageSuffix") + ".png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
            hostBodyArmor.setColor(1, 1 * ((float) hostFighter.life / hostFighter.maxLife), 0, 1);
        } else {
            hostBodyArmor.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
        }
        if (hostFighter.offHand != null) {
            hostOffHand.setTexture(game.manager.get(game.getOverridenAsset("data/figures/"
                            + hostFighter.offHand.id + "pc" + game.stats.get("tiers").getJSONObject(hostFighter.offHand.tier).getString("imageSuffix") + "oh" + stage
                            + hostFighter.armsType + ".png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
            hostOffHand.setColor(1, 1 * ((float) hostFighter.life / hostFighter.maxLife), 0, 1);
        } else {
            hostOffHand.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
        }

        // Only the weapon texture gets the direction letter on hit poses. The body, armor and
        // off-hand art above must use the bare "hit" name, so this step has to stay after them.
        // When stage is "hit", direction must be non-empty or substring throws.
        if (stage.equalsIgnoreCase("hit")) {
            stage += direction.substring(0, 1);
        }
        hostWeapon.setVisible(true);
        if (CombatEngine.combatState.isUse && CombatEngine.combatState.getAttacker() == hostFighter) {
            // In the attack stage of a use, the weapon layer shows the thrown item. Powder wins
            // over net, and shard is the default. In other stages the weapon layer is hidden.
            if (CombatEngine.combatState.stage.equalsIgnoreCase("attack")) {
                String asset = "shard";
                if (hostFighter.services.contains("powder")) {
                    asset = "powder";
                } else if (hostFighter.services.contains("net")) {
                    asset = "net";
                }
                hostWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + asset + "pc1hright" + hostFighter.armsType + ".png"), Texture.class),
                        Float.valueOf(hostCharacter.getWidth()).intValue(),
                        Float.valueOf(hostCharacter.getHeight()).intValue());
                useItem.setVisible(false);
            } else {
                hostWeapon.setVisible(false);
            }
        } else {
            hostWeapon.setTexture(game.manager.get(game.getOverridenAsset("data/figures/" + hostFighter.weapon.id + "pc" + game.stats.get("tiers").getJSONObject(hostFighter.weapon.tier).getString("imageSuffix") + weaponType + stage + hostFighter.armsType + ".png"), Texture.class),
                    Float.valueOf(hostCharacter.getWidth()).intValue(),
                    Float.valueOf(hostCharacter.getHeight()).intValue());
        }
        hostWeapon.setColor(1, 1 * ((float) hostFighter.life / hostFighter.maxLife), 0, 1);

        // (0, 0) means "keep the current position", so the figure can never be moved to the origin
        // through this method.
        if (x != 0 || y != 0) {
            hostCharacter.setX(x);
            hostCharacter.setY(y);
        }
        // Clearing first keeps repeated calls from stacking endless pulse loops, and resetting the
        // scale starts each loop from rest. Each half of the pulse lasts 0.5 + timePressure/2
        // seconds, so timePressure 1 gives 1 s and timePressure 0 gives 0.5 s.
        if (animate) {
            hostCharacter.clearActions();
            hostCharacter.setScale(1, 1);
            RepeatAction weaponAnimation = new RepeatAction();
            weaponAnimation.setAction(Actions.sequence(Actions.scaleTo(1, 1.005f, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2)),
                    Actions.scaleTo(1, 1, 1 * (0.5f + CombatEngine.combatState.timePressure.floatValue() / 2))));
            weaponAnimation.setCount(RepeatAction.FOREVER);
            hostCharacter.addAction(weaponAnimation);
        }
    }

	// Draws the visual status of the current phase of combat
	private void drawCombatStatus(String status)
	{
		// Status strings handled here: "surge..." (with "attacker" choosing the side), "" or
		// "start..." for an attack phase, "parry:<ms>;dodge:<ms>", "miss-parry:<n>",
		// "miss-dodge:<side>", "hit:<n>[;critical...]", "chain:<ms>", "risposte:<ms>", "victory"
		// and "defeat". A status matching none of these only gets the reset, the sentence check
		// and the tutorial handling.
		Logger.write(Logger.DEBUG, "CombatScreen.drawCombatStatus status " + status + ", attacker "
				+ CombatEngine.combatState.attacker);

		// Surge statuses return before the reset below, so the buttons and labels of the running
		// phase stay as they are.
		if (status.startsWith("surge"))
		{
			if (status.contains("attacker"))
			{
				renderSurge(CombatEngine.combatState.getAttacker());
			}
			else
			{
				renderSurge(CombatEngine.combatState.getDefender());
			}
			return;
		}

		// Clear previously activated buttons and labels
		upMiddleAttack.visibleTime = 0f;
		centerLeftAttack.visibleTime = 0f;
		centerRightAttack.visibleTime = 0f;
		upMiddleParry.visibleTime = 0f;
		centerLeftParry.visibleTime = 0f;
		centerRightParry.visibleTime = 0f;
		downLeft.visibleTime = 0f;
		downRight.visibleTime = 0f;

		downLeft.visibleTime = 0f;
		downRight.visibleTime = 0f;

		upMiddleAttackb.clearActions();
		upMiddleAttackb.setVisible(false);
		centerLeftAttackb.clearActions();
		centerLeftAttackb.setVisible(false);
		centerRightAttackb.clearActions();
		centerRightAttackb.setVisible(false);
		upMiddleParryb.clearActions();
		upMiddleParryb.setVisible(false);
		centerLeftParryb.clearActions();
		centerLeftParryb.setVisible(false);
		centerRightParryb.clearActions();
		centerRightParryb.setVisible(false);
		downLeftb.clearActions();
		downLeftb.setVisible(false);
		downRightb.clearActions();
		downRightb.setVisible(false);

		// The surge button shows only when the host's surge is exactly 10000.
		surge.setVisible(hostFighter.surge == 10000);

		if (useItem != null)
		{
			useItem.setVisible(false);
		}

		// Clear previously activated hits, parry and dodge
		combatHitClient.setVisible(false);
		combatHitClient.setScale(1f);
		combatHitClient.setOrigin(Align.bottomLeft);
		combatHitClient.setRotation(-combatHitClient.getRotation());
		combatHitClient.setOrigin(combatHitClient.getWidth() / 2.0f, combatHitClient.getHeight() / 2.0f);
		combatHitClient.setOrigin(Align.right);

		combatHitClient.setX(UIHelpers.calcWidthProportion(game, 50, 50));
		combatHitClient.setY(UIHelpers.calcHeightProportion(game, 50, 60));

		combatHitHost.setVisible(false);
		combatHitHost.setScale(1f);
		combatHitHost.setOrigin(Align.bottomLeft);
		combatHitHost.setRotation(-combatHitHost.getRotation());
		combatHitHost.setOrigin(combatHitHost.getWidth() / 2.0f, combatHitClient.getHeight() / 2.0f);
		combatHitHost.setOrigin(Align.right);

		combatHitHost.setX(UIHelpers.calcWidthProportion(game, 50, 50));
		combatHitHost.setY(UIHelpers.calcHeightProportion(game, 40, 50));

		combatParry.visibleTime = 0f;

		combatDodgeLeft.visibleTime = 0f;
		combatDodgeRight.visibleTime = 0f;

		// Clear previously activated combo hit
		comboHitParry.visibleTime = 0f;
		comboHitDodge.setVisible(false);

		// Clear time limit display
		timeLimitLabel.setY(UIHelpers.calcHeightProportion(game, 92, 87));
		// The index is centred on the label vertically: label y plus half the label's preferred
		// height, minus half the index height.
		timeLimitIndex.setY(timeLimitLabel.getY() + timeLimitLabel.getPrefHeight() / 2.0f - timeLimitIndex.getHeight()
				/ 2.0f);

		// Clear previously displayed combat labels
		combatLabel.setColor(game.uiSkin.getColor("darkgrey"));
		combatLabel.setY(UIHelpers.calcHeightProportion(game, 80, 75));

		// Restore proper fighter sizes
		clientCharacter.setScale(Float.parseFloat(clientFighter.size));
		hostCharacter.setScale(1f);

		// Initialize dynamic UI elements
		pressureBar.setVisible(true);
		surgeEventBar.setVisible(true);
		baseEventBar.setVisible(true);

		if (scenarioFront != null)
		{
			scenarioFront.setVisible(true);
		}

		// By default no displayed text
		labelTime = 0;

		// Talk widgets and claim buttons are hidden only once the talk time has passed. A talk
		// still running keeps them on screen.
		if (talkTime < combatTime)
		{
			talkDirection.setVisible(false);
			talkBackground.setVisible(false);
			talkSentence.setVisible(false);
			claim1.clearActions();
			claim1.setVisible(false);
			claim1label.clearActions();
			claim1label.setVisible(false);
			claim2.clearActions();
			claim2.setVisible(false);
			claim2label.clearActions();
			claim2label.setVisible(false);
			claim3.clearActions();
			claim3.setVisible(false);
			claim3label.clearActions();
			claim3label.setVisible(false);
			claim4.clearActions();
			claim4.setVisible(false);
			claim4label.clearActions();
			claim4label.setVisible(false);
		}

		// Check for a sentence tied to this status
		checkSentence(status);

		ArrayList<Long> availableTimes = new ArrayList<Long>();

		if (status.equalsIgnoreCase("") || status.startsWith("start"))
		{
			// Status preparing an attack or defence

			float currentAttackTime = ((!game.isMultiplayerGame()) && (CombatEngine.combatState.getAttacker() == hostFighter) ? ATTACK_TIME
					* CombatEngine.playerTimeMultiplier
					: ATTACK_TIME)
					* (slomo && (hostFighter == CombatEngine.combatState.getAttacker()) ? 5 : 1);

			// Worked example: currentAttackTime 1000 and timePressure 0.4 give clamp(0.8) = 0.8,
			// so actionTime = 800 + 100 = 900 ms. Any timePressure of 0.5 or more gives the full
			// window. Any value of 0.25 or less gives half.
			actionTime = (long) (currentAttackTime * MathUtils.clamp(CombatEngine.combatState.timePressure * 2.0f,
					0.5f, 1.0f))
					+ (long) PHASE_TIME;
			availableTimes.add(actionTime);

			// The story boss3 step takes over the phase. The host waits, the client AI decides,
			// and both sides get 2000 ms more. The return skips the final lastStatusTime
			// assignment, so it is set here instead.
			if (!game.isMultiplayerGame() && game.gameMode.equalsIgnoreCase("story")
					&& clientFighter.name.startsWith("boss3"))
			{
				if (checkBossStep())
				{
					hostWait = true;
					clientWait = false;
					clientAI.takeDecision(availableTimes);
					clientAI.actionTime += 2000;
					actionTime += 2000;
					lastStatusTime = combatTime;
					return;
				}
			}

			if (!game.isMultiplayerGame())
			{
				checkExceptionalEvent();

			}

			if (CombatEngine.combatState.getAttacker() == hostFighter)
			{
				TextureAtlas combatButtonsAtlas = game.manager.get(
						game.getOverridenAsset("data/elements/combatbuttons.atlas"), TextureAtlas.class);

				// The arguments are the visible window in seconds, one twentieth of it, and
				// PHASE_TIME in seconds. An 800 ms window gives 0.8, 0.04 and 0.1.
				upMiddleAttack.playAnimation(
						(currentAttackTime / 1000)
								* MathUtils.clamp(CombatEngine.combatState.timePressure * 2.0f, 0.5f, 1.0f),
						(currentAttackTime / 20000)
								* MathUtils.clamp(CombatEngine.combatState.timePressure * 2.0f, 0.5f, 1.0f),
						PHASE_TIME / 1000);
				centerLeftAttack.playAnimation(
						(currentAttackTime / 1000)
								* MathUtils.clamp(CombatEngine.combatState.timePressure * 2.0f, 0.5f, 1.0f),
						(currentAttackTime / 20000)
								* MathUtils.clamp(CombatEngine.combatState.timePressure * 2.0f, 0.5f, 1.0f),
						PHASE_TIME / 1000);
				centerRightAttack.playAnimation(
						(currentAttackTime / 1000)
								* MathUtils.clamp(CombatEngine.combatState.timePressure * 2.0f, 0.5f, 1.0f),
						((currentAttackTime / 20000)
								* MathUtils.clamp(CombatEngine.combatState.timePressure * 2.0f, 0.5f, 1.0f)),
						(PHASE_TIME / 1000));

				// The animated fill sits 1 pixel inside its border actor, so it must be placed
				// after the border's position is known.
				upMiddleAttack.setX(upMiddleAttackb.getX() + 1);
				upMiddleAttack.setY(upMiddleAttackb.getY() + 1);
				centerLeftAttack.setX(centerLeftAttackb.getX() + 1);
				centerLeftAttack.setY(centerLeftAttackb.getY() + 1);
				centerRightAttack.setX(centerRightAttackb.getX() + 1);
				centerRightAttack.setY(centerRightAttackb.getY() + 1);

				// The border stays hidden for PHASE_TIME, shows for the attack window, then hides.
				// Its total time matches actionTime. A libGDX Action belongs to one actor at a
				// time, so each button gets a freshly built sequence rather than sharing this one.
				Action showBorder = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f), Actions.show(),
						Actions.delay((currentAttackTime / 1000)
								* MathUtils.clamp(CombatEngine.combatState.timePressure * 2.0f, 0.5f, 1.0f)),
						Actions.hide());

				upMiddleAttackb.clearActions();

				// Only the vulnerable direction gets the weak border texture. While the scenario
				// has a damage reduction above zero and scenarioLife is still above zero, the
				// buttons use the alternate colour pair.
				if (CombatEngine.combatState.vulnerableDirection.equalsIgnoreCase("middle"))
				{
					upMiddleAttackb.setTexture(combatButtonsAtlas.findRegion("buttonweakborder"), Float.valueOf(
							upMiddleAttackb.getWidth()).intValue(), Float.valueOf(upMiddleAttackb.getHeight())
							.intValue());
					// scenario must not be null here, because equalsIgnoreCase is called on it. An
					// empty scenario skips the JSON lookup entirely.
					if (!scenario.equalsIgnoreCase("")
							&& ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario))
									.getFloat("damageReduction") > 0
							&& (CombatEngine.combatState.scenarioLife > 0))
					{
						upMiddleAttackb.setColor(Color.valueOf("CC0000FF"));
					}
					else
					{
						upMiddleAttackb.setColor(Color.valueOf("D99BD7FF"));
					}
				}
				else
				{
					upMiddleAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(
							upMiddleAttackb.getWidth()).intValue(), Float.valueOf(upMiddleAttackb.getHeight())
							.intValue());
					if (!scenario.equalsIgnoreCase("")
							&& ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario))
									.getFloat("damageReduction") > 0
							&& (CombatEngine.combatState.scenarioLife > 0))
					{
						upMiddleAttackb.setColor(Color.valueOf("FF0000FF"));
					}
					else
					{
						upMiddleAttackb.setColor(Color.valueOf("C7DEE0FF"));
					}
				}

				upMiddleAttackb.setVisible(true);
				upMiddleAttackb.addAction(showBorder);

				showBorder = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f), Actions.show(),
						Actions.delay((currentAttackTime / 1000)
								* MathUtils.clamp(CombatEngine.combatState.timePressure * 2.0f, 0.5f, 1.0f)),
						Actions.hide());

				centerLeftAttackb.clearActions();

				if (CombatEngine.combatState.vulnerableDirection.equalsIgnoreCase("left"))
				{
					centerLeftAttackb.setTexture(combatButtonsAtlas.findRegion("buttonweakborder"), Float.valueOf(
							centerLeftAttackb.getWidth()).intValue(),
							Float.valueOf(centerLeftAttackb.getHeight()).intValue());
					if (!scenario.equalsIgnoreCase("")
							&& ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario))
									.getFloat("damageReduction") > 0
							&& (CombatEngine.combatState.scenarioLife > 0))
					{
						centerLeftAttackb.setColor(Color.valueOf("CC0000FF"));
					}
					else
					{
						centerLeftAttackb.setColor(Color.valueOf("D99BD7FF"));
					}
				}
				else
				{
					centerLeftAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(
							centerLeftAttackb.getWidth()).intValue(),
							Float.valueOf(centerLeftAttackb.getHeight()).intValue());
					if (!scenario.equalsIgnoreCase("")
							&& ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario))
									.getFloat("damageReduction") > 0
							&& (CombatEngine.combatState.scenarioLife > 0))
					{
						centerLeftAttackb.setColor(Color.valueOf("FF0000FF"));
					}
					else
					{
						centerLeftAttackb.setColor(Color.valueOf("C7DEE0FF"));
					}
				}

				centerLeftAttackb.setVisible(true);
				centerLeftAttackb.addAction(showBorder);

				showBorder = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f), Actions.show(),
						Actions.delay((currentAttackTime / 1000)
								* MathUtils.clamp(CombatEngine.combatState.timePressure * 2.0f, 0.5f, 1.0f)),
						Actions.hide());

				centerRightAttackb.clearActions();

				if (CombatEngine.combatState.vulnerableDirection.equalsIgnoreCase("right"))
				{
					centerRightAttackb.setTexture(combatButtonsAtlas.findRegion("buttonweakborder"), Float.valueOf(
							centerRightAttackb.getWidth()).intValue(),
							Float.valueOf(centerRightAttackb.getHeight()).intValue());
					if (!scenario.equalsIgnoreCase("")
							&& ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario))
									.getFloat("damageReduction") > 0
							&& (CombatEngine.combatState.scenarioLife > 0))
					{
						centerRightAttackb.setColor(Color.valueOf("CC0000FF"));
					}
					else
					{
						centerRightAttackb.setColor(Color.valueOf("D99BD7FF"));
					}
				}
				else
				{
					centerRightAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(
							centerRightAttackb.getWidth()).intValue(),
							Float.valueOf(centerRightAttackb.getHeight()).intValue());
					if (!scenario.equalsIgnoreCase("")
							&& ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario))
									.getFloat("damageReduction") > 0
							&& (CombatEngine.combatState.scenarioLife > 0))
					{
						centerRightAttackb.setColor(Color.valueOf("FF0000FF"));
					}
					else
					{
						centerRightAttackb.setColor(Color.valueOf("C7DEE0FF"));
					}
				}

				centerRightAttackb.setVisible(true);
				centerRightAttackb.addAction(showBorder);

				// The item button is shown after PHASE_TIME only while the host has uses left.
				// Nothing here hides it again except the reset at the start of the next status.
				if (useItem != null && hostFighter.itemUses > 0)
				{
					useItem.clearActions();
					Action showDelay = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f),
							Actions.show());
					useItem.addAction(showDelay);
				}

				// The host attacks, so the host acts and the client waits.
				hostWait = false;
				clientWait = true;

				CombatEngine.addLogTrace(CombatEngine.combatState.hostLog, "l;Action time: " + availableTimes.get(0));
			}
			else
			{
				// The client attacks, so the host waits for the client's action.
				hostWait = true;
				clientWait = false;
				CombatEngine.addLogTrace(CombatEngine.combatState.clientLog, "l;Action time: " + availableTimes.get(0));
			}

			clientCharacter.clearActions();
			hostCharacter.clearActions();
			// Both characters slide back to their start spots in 0.1 s. Earlier moves are cleared
			// first, so they cannot carry on into the new phase.
			clientCharacter.addAction(Actions.moveTo(clientXinit, clientYinit, 0.1f));
			hostCharacter.addAction(Actions.moveTo(hostXinit, 0f, 0.1f));

			drawEnemyFighter("idle", "", clientXinit, clientYinit, true);
			drawPCFighter("idle", "", hostXinit, hostYinit, true);

			// The AIs decide after the timing is fixed, so they get the same availableTimes the
			// buttons use.
			if (!game.isMultiplayerGame())
			{
				clientAI.takeDecision(availableTimes);
			}

			if (hostAI != null)
			{
				hostAI.takeDecision(availableTimes);
			}

			Logger.write(Logger.DEBUG, "CombatScreen.drawCombatStatus actionTime " + actionTime + ", hostWait "
					+ hostWait + ", clientWait " + clientWait);
		}
		else if (status.startsWith("parry") || status.startsWith("dodge"))
		{
			// Segments are split on ';' and then on ':'. Empty segments, such as from a trailing
			// ';', are skipped. Each parry entry adds its time plus PHASE_TIME to availableTimes,
			// and actionTime ends as the largest value compared. For "parry:600;dodge:800" with no
			// slomo, availableTimes is [700, 900] and actionTime is 800, because the dodge
			// comparison does not add PHASE_TIME.
			String[] statusPhases = status.split(";");

			actionTime = 0;

			for (String currPhase : statusPhases)
			{
				if (!(currPhase).equalsIgnoreCase(""))
				{
					String[] phaseElements = currPhase.split(":");

					if (phaseElements[0].equalsIgnoreCase("parry"))
					{
						// In slomo the defence windows are five times longer only when the host is
						// the defender.
						float phaseTime = Float.parseFloat(phaseElements[1])
								* (slomo && (hostFighter == CombatEngine.combatState.getDefender()) ? 5 : 1);

						availableTimes.add((long) phaseTime + (long) PHASE_TIME);

						if (actionTime < (long) phaseTime + (long) PHASE_TIME)
						{
							actionTime = (long) phaseTime + (long) PHASE_TIME;
						}

						// Defence buttons are drawn only for the host. The AI side only receives
						// availableTimes.
						if (hostFighter == CombatEngine.combatState.getDefender())
						{
							upMiddleParry.playAnimation(phaseTime / 1000, phaseTime / 20000, PHASE_TIME / 1000);
							centerLeftParry.playAnimation(phaseTime / 1000, phaseTime / 20000, PHASE_TIME / 1000);
							centerRightParry.playAnimation(phaseTime / 1000, phaseTime / 20000, PHASE_TIME / 1000);

							upMiddleParry.setX(upMiddleParryb.getX() + 1);
							upMiddleParry.setY(upMiddleParryb.getY() + 1);
							centerLeftParry.setX(centerLeftParryb.getX() + 1);
							centerLeftParry.setY(centerLeftParryb.getY() + 1);
							centerRightParry.setX(centerRightParryb.getX() + 1);
							centerRightParry.setY(centerRightParryb.getY() + 1);

							upMiddleParryb.clearActions();
							upMiddleParryb.setVisible(true);
							Action showParry = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f),
									Actions.show(), Actions.delay(phaseTime / 1000.0f), Actions.hide());
							upMiddleParryb.addAction(showParry);

							centerLeftParryb.clearActions();
							centerLeftParryb.setVisible(true);
							showParry = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f),
									Actions.show(), Actions.delay(phaseTime / 1000.0f), Actions.hide());
							centerLeftParryb.addAction(showParry);

							centerRightParryb.clearActions();
							centerRightParryb.setVisible(true);
							showParry = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f),
									Actions.show(), Actions.delay(phaseTime / 1000.0f), Actions.hide());
							centerRightParryb.addAction(showParry);
						}
					}

					// Dodge segments go through the same steps as parry segments but drive the two
					// lower buttons.
					if (phaseElements[0].equalsIgnoreCase("dodge"))
					{
						float phaseTime = Float.parseFloat(phaseElements[1])
								* (slomo && (hostFighter == CombatEngine.combatState.getDefender()) ? 5 : 1);

						availableTimes.add((long) phaseTime + (long) PHASE_TIME);

						if (actionTime < (long) phaseTime)
						{
							actionTime = (long) phaseTime;
						}

						if (hostFighter == CombatEngine.combatState.getDefender())
						{
							downLeft.playAnimation(phaseTime / 1000, phaseTime / 20000, PHASE_TIME / 1000);
							downRight.playAnimation(phaseTime / 1000, phaseTime / 20000, PHASE_TIME / 1000);

							downLeft.setX(downLeftb.getX() + 1);
							downLeft.setY(downLeftb.getY() + 1);
							downRight.setX(downRightb.getX() + 1);
							downRight.setY(downRightb.getY() + 1);

							downLeftb.clearActions();
							downLeftb.setVisible(true);
							Action showDodge = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f),
									Actions.show(), Actions.delay(phaseTime / 1000.0f), Actions.hide());
							downLeftb.addAction(showDodge);

							downRightb.clearActions();
							downRightb.setVisible(true);
							showDodge = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f),
									Actions.show(), Actions.delay(phaseTime / 1000.0f), Actions.hide());
							downRightb.addAction(showDodge);
						}
					}
				}
			}

			clientCharacter.clearActions();
			hostCharacter.clearActions();

			if (hostFighter == CombatEngine.combatState.getDefender())
			{
				if (scenarioFront != null)
				{
					scenarioFront.setVisible(false);
				}

				// The cloud covers the whole view and fades in over actionTime. A "left" special
				// flips both boss actors, and the flip is never reset in this method.
				if (CombatEngine.combatState.clientBossSpecial.contains("lightattack"))
				{
					bossActor1.setTexture(game.manager.get(
							game.getOverridenAsset("data/figures/esplightcloud.png"),
							Texture.class), game.viewWidth, game.viewHeight);

					bossActor1.setX(0f);
					bossActor1.setY(0f);

					if (CombatEngine.combatState.clientBossSpecial.contains("left"))
					{
						bossActor1.flip = true;
						bossActor2.flip = true;
					}

					bossActor1.clearActions();
					Action appear = Actions.sequence(Actions.alpha(0f), Actions.show(),
							Actions.alpha(1f, actionTime / 1000f));
					bossActor1.addAction(appear);
				}

				// The single character right after ":commi" picks the marker: 'd' uses the parry
				// marker, anything else uses the dodge marker. For "x:commid" the character is
				// 'd'. If nothing follows ":commi", substring throws
				// StringIndexOutOfBoundsException.
				String currCombo = CombatEngine.combatState.clientComboHappenning;

				if (currCombo.contains(":commi"))
				{
					String missType = currCombo.substring(currCombo.indexOf(":commi") + 6,
							currCombo.indexOf(":commi") + 7);

					if (missType.equalsIgnoreCase("d"))
					{
						comboHitParry.setColor(new Color(0f, 1f, 1f, 0.15f));

						// The marker stays visible for actionTime plus PHASE_TIME, then hides.
						comboHitParry.playAnimation(actionTime / 1000f, actionTime / 40000f, PHASE_TIME / 1000f);

						comboHitParry.clearActions();
						comboHitParry.setVisible(true);
						Action showComboHit = Actions.sequence(Actions.delay(actionTime / 1000f + PHASE_TIME / 1000f),
								Actions.hide());
						comboHitParry.addAction(showComboHit);
					}
					else
					{
						comboHitDodge.setColor(new Color(0f, 1f, 0f, 0.15f));

						comboHitDodge.playAnimation(actionTime / 1000f, actionTime / 40000f, PHASE_TIME / 1000f);

						comboHitDodge.clearActions();
						comboHitDodge.setVisible(true);
						Action showComboHit = Actions.sequence(Actions.delay(actionTime / 1000f + PHASE_TIME / 1000f),
								Actions.hide());
						comboHitDodge.addAction(showComboHit);
					}
				}

				// Client wind-up: it grows by 0.05 over its size and drops by a quarter of
				// clientMoveinit over actionTime. Left moves right by an eighth, right moves left
				// by a half, and middle moves left by an eighth.
				Action prepare = null;

				if (CombatEngine.combatState.direction.equalsIgnoreCase("left"))
				{
					prepare = Actions.sequence(Actions.parallel(
							Actions.scaleTo(Float.parseFloat(clientFighter.size) + 0.05f,
									Float.parseFloat(clientFighter.size) + 0.05f, actionTime / 1000.0f),
							Actions.moveTo(clientCharacter.getX() + clientMoveinit / 8f, clientCharacter.getY()
									- clientMoveinit / 4f, actionTime / 1000.0f)));
				}
				else if (CombatEngine.combatState.direction.equalsIgnoreCase("right"))
				{
					prepare = Actions.sequence(Actions.parallel(
							Actions.scaleTo(Float.parseFloat(clientFighter.size) + 0.05f,
									Float.parseFloat(clientFighter.size) + 0.05f, actionTime / 1000.0f),
							Actions.moveTo(clientCharacter.getX() - clientMoveinit / 2f, clientCharacter.getY()
									- clientMoveinit / 4f, actionTime / 1000.0f)));
				}
				else
				{
					prepare = Actions.sequence(Actions.parallel(
							Actions.scaleTo(Float.parseFloat(clientFighter.size) + 0.05f,
									Float.parseFloat(clientFighter.size) + 0.05f, actionTime / 1000.0f),
							Actions.moveTo(clientCharacter.getX() - clientMoveinit / 8f, clientCharacter.getY()
									- clientMoveinit / 4f, actionTime / 1000.0f)));
				}

				drawEnemyFighter(CombatEngine.combatState.direction, "", clientXinit, clientYinit, false);
				clientCharacter.addAction(prepare);
				hostWait = false;
				clientWait = true;

				// Index 0 is the first timed segment and index 1 the second, in status order. A
				// status with only one parry or dodge segment makes get(1) throw
				// IndexOutOfBoundsException.
				CombatEngine.addLogTrace(CombatEngine.combatState.hostLog,
						"l;Parry time: " + availableTimes.get(0) + ", Dodge time " + availableTimes.get(1));
			}
			else
			{
				// Host wind-up mirrors the client's: it rises by a quarter of hostMoveinit and
				// keeps scale 1. Left moves left by a half, right moves right by an eighth, and
				// middle moves left by an eighth.
				Action prepare = null;
				if (CombatEngine.combatState.direction.equalsIgnoreCase("left"))
				{
					prepare = Actions.sequence(Actions.parallel(
							Actions.scaleTo(1.0f, 1.0f, actionTime / 1000.0f),
							Actions.moveTo(hostCharacter.getX() - hostMoveinit / 2f, hostCharacter.getY()
									+ hostMoveinit / 4f, actionTime / 1000.0f)));
				}
				else if (CombatEngine.combatState.direction.equalsIgnoreCase("right"))
				{
					prepare = Actions.sequence(Actions.parallel(
							Actions.scaleTo(1.0f, 1.0f, actionTime / 1000.0f),
							Actions.moveTo(hostCharacter.getX() + hostMoveinit / 8f, hostCharacter.getY()
									+ hostMoveinit / 4f, actionTime / 1000.0f)));
				}
				else
				{
					prepare = Actions.sequence(Actions.parallel(
							Actions.scaleTo(1.0f, 1.0f, actionTime / 1000.0f),
							Actions.moveTo(hostCharacter.getX() - hostMoveinit / 8f, hostCharacter.getY()
									+ hostMoveinit / 4f, actionTime / 1000.0f)));
				}

				drawPCFighter(CombatEngine.combatState.direction, "", hostXinit, hostYinit, false);
				hostCharacter.addAction(prepare);
				hostWait = true;
				clientWait = false;

				CombatEngine.addLogTrace(CombatEngine.combatState.clientLog,
						"l;Parry time: " + availableTimes.get(0) + ", Dodge time " + availableTimes.get(1));
			}

			if (!game.isMultiplayerGame())
			{
				clientAI.takeDecision(availableTimes);
			}

			if (hostAI != null)
			{
				hostAI.takeDecision(availableTimes);
			}
		}
		else if (status.startsWith("miss-parry"))
		{
			// Attack parried
			actionTime = RESOLUTION_TIME + CombatEngine.combatState.randomNumber / 2;
			labelTime = actionTime;

			// Only the first "miss-parry" segment is shown. Its value is integer-divided by 10, so
			// 257 is shown as 25.
			String[] statusPhases = status.split(";");

			for (String currPhase : statusPhases)
			{
				if (currPhase.startsWith("miss-parry"))
				{
					combatLabel.setText(PropertiesReader.getMessage(game.gameMessages, "game.combat.parry") + "\n"
							+ Integer.parseInt(currPhase.split(":")[1]) / 10);
					break;
				}
			}

			combatLabel.setColor(new Color(0.4f, 0.84f, 0.85f, 1f));
			combatLabel.setVisible(true);

			combatParry.playAnimation(0.5f, 0.03846154f, 0f);

			UIHelpers.hightlightUIElement(highlights, pressureBar, 0.5f, UIHelpers.hightlightColor(pressureBar, 1));

			// The overlay darkens to 60% black over 0.3 s and holds for actionTime. Alpha then
			// drops to 0 instantly, because alpha() without a duration takes effect at once.
			Action fadeInOverlay = Actions.sequence(Actions.alpha(0f), Actions.show(),
					Actions.color(new Color(0f, 0f, 0f, 0.6f), 0.3f), Actions.delay(actionTime / 1000f),
					Actions.alpha(0f));
			overlay.addAction(fadeInOverlay);

			clientCharacter.clearActions();
			hostCharacter.clearActions();

			if (hostFighter == CombatEngine.combatState.getDefender())
			{
				if (scenarioFront != null)
				{
					scenarioFront.setVisible(false);
				}

				// The light attack resolves only once, because clientBossSpecial is cleared. The
				// cloud stays 1 s, the second boss actor and the lightning flash last 1 s, and the
				// screen shakes for 500 ms.
				if (CombatEngine.combatState.clientBossSpecial.contains("lightattack"))
				{
					bossActor1.clearActions();
					Action disappear = Actions.sequence(Actions.alpha(1f), Actions.show(), Actions.delay(1f),
							Actions.alpha(0f), Actions.hide());
					bossActor1.addAction(disappear);

					bossActor2.clearActions();
					bossActor2.setVisible(true);
					Action appear = Actions.sequence(Actions.alpha(1f), Actions.delay(1f), Actions.alpha(0f));
					bossActor2.addAction(appear);

					lightningScreen.clearActions();
					Action hideDelay = Actions.sequence(Actions.show(), Actions.delay(1f), Actions.hide());
					lightningScreen.addAction(hideDelay);

					shakeTime = combatTime + 500;
					CombatEngine.combatState.clientBossSpecial = "";
					// Set on every resolution of the light attack, whether it is parried, dodged
					// or lands.
					clientAI.itemInterval = 6;
				}

				// The pose is drawn offset by a fraction of the initial movement, and the stack
				// glides to twice that offset over actionTime. With clientMoveinit 128, a left hit
				// draws at +16, -10 and glides to +32, -20.
				float clientMoveX = 0f;
				float clientMoveY = 0f;
				float hostMoveX = 0f;
				float hostMoveY = 0f;

				if (CombatEngine.combatState.direction.equalsIgnoreCase("left"))
				{
					clientMoveX = clientMoveinit / 8f;
					clientMoveY = -clientMoveinit / 12.8f;
					hostMoveX = hostMoveinit / 8f;
					hostMoveY = 0f;
				}
				else if (CombatEngine.combatState.direction.equalsIgnoreCase("right"))
				{
					clientMoveX = -clientMoveinit / 8f;
					clientMoveY = -clientMoveinit / 12.8f;
					hostMoveX = -hostMoveinit / 8f;
					hostMoveY = 0f;
				}
				else
				{
					clientMoveX = 0f;
					clientMoveY = -clientMoveinit / 12.8f;
					hostMoveX = 0f;
					hostMoveY = 0f;
				}

				drawEnemyFighter("hit", CombatEngine.combatState.direction, clientCharacter.getX() + clientMoveX,
						clientCharacter.getY() + clientMoveY, false);
				clientCharacter.addAction(Actions.moveTo(clientCharacter.getX() + clientMoveX * 2f,
						clientCharacter.getY() + clientMoveY * 2f, actionTime / 1000f));

				drawPCFighter("parry", CombatEngine.combatState.direction, hostCharacter.getX() + hostMoveX,
						hostCharacter.getY() + hostMoveY, false);
				hostCharacter.addAction(Actions.moveTo(hostCharacter.getX() + hostMoveX * 2f,
						hostCharacter.getY() + hostMoveY * 2f, actionTime / 1000f));
			}
			else
			{
				float clientMoveX = 0f;
				float clientMoveY = 0f;
				float hostMoveX = 0f;
				float hostMoveY = 0f;

				if (CombatEngine.combatState.direction.equalsIgnoreCase("left"))
				{
					clientMoveX = -clientMoveinit / 8f;
					clientMoveY = 0f;
					hostMoveX = -hostMoveinit / 8f;
					hostMoveY = hostMoveinit / 12.8f;
				}
				else if (CombatEngine.combatState.direction.equalsIgnoreCase("right"))
				{
					clientMoveX = clientMoveinit / 8f;
					clientMoveY = 0f;
					hostMoveX = hostMoveinit / 8f;
					hostMoveY = hostMoveinit / 12.8f;
				}
				else
				{
					clientMoveX = 0f;
					clientMoveY = 0f;
					hostMoveX = 0f;
					hostMoveY = hostMoveinit / 12.8f;
				}

				drawEnemyFighter("parry", CombatEngine.combatState.direction, clientCharacter.getX() + clientMoveX,
						clientCharacter.getY() + clientMoveY, false);
				clientCharacter.addAction(Actions.moveTo(clientCharacter.getX() + clientMoveX * 2f,
						clientCharacter.getY() + clientMoveY * 2f, actionTime / 1000f));

				drawPCFighter("hit", CombatEngine.combatState.direction, hostCharacter.getX() + hostMoveX,
						hostCharacter.getY() + hostMoveY, false);
				hostCharacter.addAction(Actions.moveTo(hostCharacter.getX() + hostMoveX * 2f,
						hostCharacter.getY() + hostMoveY * 2f, actionTime / 1000f));
			}

			if (!game.isMultiplayerGame())
			{
				clientAI.reset();
			}

			if (hostAI != null)
			{
				hostAI.reset();
			}

			// After a parry, the host waits only in "client" game mode. The client always waits.
			hostWait = game.gameMode.equalsIgnoreCase("client");
			clientWait = true;
		}
		else if (status.startsWith("miss-dodge"))
		{
			// Attack dodged
			actionTime = RESOLUTION_TIME + CombatEngine.combatState.randomNumber / 2;
			labelTime = actionTime;

			combatLabel.setText(PropertiesReader.getMessage(game.gameMessages, "game.combat.dodge"));
			combatLabel.setColor(new Color(0.4f, 0.85f, 0.5f, 1f));
			combatLabel.setVisible(true);

			if (CombatEngine.combatState.direction.equalsIgnoreCase("right"))
			{
				combatDodgeRight.playAnimation(0.5f, 0.125f, 0.1f);
			}
			else
			{
				combatDodgeLeft.playAnimation(0.5f, 0.125f, 0.1f);
			}

			UIHelpers.hightlightUIElement(highlights, pressureBar, 0.5f, UIHelpers.hightlightColor(pressureBar, 1));

			Action fadeInOverlay = Actions.sequence(Actions.alpha(0f), Actions.show(),
					Actions.color(new Color(0f, 0f, 0f, 0.6f), 0.3f), Actions.delay(actionTime / 1000f),
					Actions.alpha(0f));
			overlay.addAction(fadeInOverlay);

			clientCharacter.clearActions();
			hostCharacter.clearActions();

			if (hostFighter == CombatEngine.combatState.getDefender())
			{
				if (scenarioFront != null)
				{
					scenarioFront.setVisible(false);
				}

				if (CombatEngine.combatState.clientBossSpecial.contains("lightattack"))
				{
					bossActor1.clearActions();
					Action disappear = Actions.sequence(Actions.alpha(1f), Actions.show(), Actions.delay(1f),
							Actions.alpha(0f), Actions.hide());
					bossActor1.addAction(disappear);

					bossActor2.clearActions();
					bossActor2.setVisible(true);
					Action appear = Actions.sequence(Actions.alpha(1f), Actions.delay(1f), Actions.alpha(0f));
					bossActor2.addAction(appear);

					CombatEngine.combatState.clientBossSpecial = "";
					clientAI.itemInterval = 6;
				}

				float clientMoveX = 0f;
				float clientMoveY = -clientMoveinit / 12.8f;
				float hostMoveX = 0f;
				float hostMoveY = 0f;

				drawEnemyFighter("hit", CombatEngine.combatState.direction, clientCharacter.getX() + clientMoveX,
						clientCharacter.getY() + clientMoveY, false);
				clientCharacter.addAction(Actions.moveTo(clientCharacter.getX() + clientMoveX * 2f,
						clientCharacter.getY() + clientMoveY * 2f, actionTime / 1000f));

				// The part after the first ':' is the side the host dodged to. A "miss-dodge"
				// status without ':' throws ArrayIndexOutOfBoundsException. The host shifts by a
				// quarter of hostMoveinit and glides to half of it.
				if (status.split(":")[1].equalsIgnoreCase("left"))
				{
					hostMoveX = -hostMoveinit / 4f;
					hostMoveY = 0f;
				}
				else
				{
					hostMoveX = hostMoveinit / 4f;
					hostMoveY = 0f;
				}

				drawPCFighter("idle", CombatEngine.combatState.direction, hostCharacter.getX() + hostMoveX,
						hostCharacter.getY() + hostMoveY, false);
				hostCharacter.addAction(Actions.moveTo(hostCharacter.getX() + hostMoveX * 2f,
						hostCharacter.getY() + hostMoveY * 2f, actionTime / 1000f));
			}
			else
			{
				float clientMoveX = 0f;
				float clientMoveY = -clientMoveinit / 12.8f;
				float hostMoveX = 0f;
				float hostMoveY = hostMoveinit / 12.8f;

				if (status.split(":")[1].equalsIgnoreCase("left"))
				{
					clientMoveX = clientMoveinit / 4f;
					clientMoveY = 0f;
				}
				else
				{
					clientMoveX = -clientMoveinit / 4f;
					clientMoveY = 0f;
				}

				drawEnemyFighter("idle", CombatEngine.combatState.direction, clientCharacter.getX() + clientMoveX,
						clientCharacter.getY() + clientMoveY, false);
				clientCharacter.addAction(Actions.moveTo(clientCharacter.getX() + clientMoveX * 2f,
						clientCharacter.getY() + clientMoveY * 2f, actionTime / 1000f));

				drawPCFighter("hit", CombatEngine.combatState.direction, hostCharacter.getX() + hostMoveX,
						hostCharacter.getY() + hostMoveY, false);
				hostCharacter.addAction(Actions.moveTo(hostCharacter.getX() + hostMoveX * 2f,
						hostCharacter.getY() + hostMoveY * 2f, actionTime / 1000f));
			}

			if (!game.isMultiplayerGame())
			{
				clientAI.reset();
			}

			if (hostAI != null)
			{
				hostAI.reset();
			}

			hostWait = game.gameMode.equalsIgnoreCase("client");
			clientWait = true;
		}
		else if (status.startsWith("hit"))
		{
			// Attack landed
			if (game.gameMode.equalsIgnoreCase("story") && clientFighter.name.equalsIgnoreCase("boss3")
					&& clientFighter.life <= 0)
			{
				this.end = true;
				game.endScreen = new EndScreen(game, hostFighter.weapon.id);
				game.setScreen(game.endScreen);
				dispose();
				return;
			}

			if (!game.isMultiplayerGame())
			{
				checkExceptionalEvent();
			}

			actionTime = RESOLUTION_TIME + CombatEngine.combatState.randomNumber / 2;
			labelTime = actionTime;

			String[] statusPhases = status.split(";");

			for (String currPhase : statusPhases)
			{
				// Only the first "hit" segment is used, because the loop breaks after handling it.
				// A segment without a parsable integer after ':' throws NumberFormatException.
				if (!currPhase.startsWith("hit"))
				{
					continue;
				}

				if (hostFighter == CombatEngine.combatState.getDefender())
				{
					// The host is the defender here, so the client has landed the hit on the host.
					if (status.contains("critical"))
					{
						// The cheer pitch is 0.75 + randomNumber / 2000. The crowd loop volume
						// becomes soundVolume * (0.5 + randomNumber / 2000). With randomNumber 500
						// the pitch is 1.0 and the volume is 0.75 * soundVolume.
						long soundId = game.manager.get(game.getOverridenFilename("sound/"
								+ ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena))
										.getString("yay") + ".ogg"), Sound.class).play(game.soundVolume);
						game.manager.get(game.getOverridenFilename("sound/"
								+ ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena))
										.getString("yay") + ".ogg"), Sound.class).setPitch(soundId,
								0.75f + CombatEngine.combatState.randomNumber / 2000f);
						game.manager.get(game.getOverridenFilename("sound/"
								+ ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena))
										.getString("crowd") + ".ogg"), Sound.class).setVolume(crowdSound,
								game.soundVolume / 2f + game.soundVolume * CombatEngine.combatState.randomNumber
										/ 20f / 100f);

						// Each critical adds 15, whichever side lands it.
						profits += 15;

						combatLabel.setText(PropertiesReader.getMessage(game.gameMessages,
								"game.combat.damage.critical") + "\n" + Integer.parseInt(currPhase.split(":")[1]) / 10);

						shakeTime = combatTime + 500;

						timeLimitLabel.setY(UIHelpers.calcHeightProportion(game, 72, 67));
						timeLimitIndex.setY(timeLimitLabel.getY() + timeLimitLabel.getPrefHeight() / 2.0f
								- timeLimitIndex.getHeight() / 2.0f);
						combatLabel.setY(UIHelpers.calcHeightProportion(game, 60, 55));
						surge.setX(UIHelpers.calcWidthProportion(game, 18, 18));

						// The zoom only reaches rendering after camera.update() and after the new
						// combined matrix is pushed to the stage batch.
						OrthographicCamera camera = (OrthographicCamera) stage.getCamera();
						camera.zoom = 0.7f;
						camera.update();

						stage.getBatch().setProjectionMatrix(camera.combined);
						clearCamera = actionTime;

						// The bars are hidden during the critical zoom and are shown again by the
						// reset at the start of the next status.
						pressureBar.setVisible(false);
						surgeEventBar.setVisible(false);
						baseEventBar.setVisible(false);
					}
					else
					{
						// On non-critical hits the crowd reacts only when randomNumber / 10 is
						// below 50.
						if (CombatEngine.combatState.randomNumber / 10 < 50)
						{
							long soundId = game.manager.get(game.getOverridenFilename("sound/"
									+ ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena))
											.getString("yay") + ".ogg"), Sound.class).play(game.soundVolume);
							game.manager.get(game.getOverridenFilename("sound/"
									+ ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena))
											.getString("yay") + ".ogg"), Sound.class).setPitch(soundId,
									0.75f + CombatEngine.combatState.randomNumber / 2000f);
							game.manager.get(game.getOverridenFilename("sound/"
									+ ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena))
											.getString("crowd") + ".ogg"), Sound.class).setVolume(crowdSound,
									game.soundVolume / 2f + game.soundVolume * CombatEngine.combatState.randomNumber
											/ 20f / 100f);
						}

						combatLabel.setText(PropertiesReader.getMessage(game.gameMessages, "game.combat.damage")
								+ "\n" + Integer.parseInt(currPhase.split(":")[1]) / 10);
					}
				}
				else
				{
					// When the tutorial has reached its end step, the hit becomes a killing
					// critical: status is rewritten to a critical with damage life / 10, and life
					// is set to 0. The label number below still comes from the original segment in
					// currPhase, because only status is replaced.
					if (game.gameMode.equalsIgnoreCase("story") && clientFighter.name.contains("tutorial")
							&& getTutorialStep(false, 0).equalsIgnoreCase("end"))
					{
						status = "hit:" + clientFighter.life / 10 + ";critical:0";
						clientFighter.life = 0;
					}

					if (status.contains("critical"))
					{
						long soundId = game.manager.get(game.getOverridenFilename("sound/"
								+ ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena))
										.getString("yay") + ".ogg"), Sound.class).play(game.soundVolume);
						game.manager.get(game.getOverridenFilename("sound/"
								+ ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena))
										.getString("yay") + ".ogg"), Sound.class).setPitch(soundId,
								0.75f + CombatEngine.combatState.randomNumber / 2000f);
						game.manager.get(game.getOverridenFilename("sound/"
								+ ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena))
										.getString("crowd") + ".ogg"), Sound.class).setVolume(crowdSound,
								game.soundVolume / 2f + game.soundVolume * CombatEngine.combatState.randomNumber
										/ 20f / 100f);

						profits += 15;

						combatLabel.setText(PropertiesReader.getMessage(game.gameMessages,
								"game.combat.hit.critical") + "\n" + Integer.parseInt(currPhase.split(":")[1]) / 10);

						shakeTime = combatTime + 500;

						timeLimitLabel.setY(UIHelpers.calcHeightProportion(game, 72, 67));
						timeLimitIndex.setY(timeLimitLabel.getY() + timeLimitLabel.getPrefHeight() / 2.0f
								- timeLimitIndex.getHeight() / 2.0f);
						combatLabel.setY(UIHelpers.calcHeightProportion(game, 60, 55));
						surge.setX(UIHelpers.calcWidthProportion(game, 18, 18));

						OrthographicCamera camera = (OrthographicCamera) stage.getCamera();
						camera.zoom = 0.7f;
						camera.update();

						stage.getBatch().setProjectionMatrix(camera.combined);
						clearCamera = actionTime;

						pressureBar.setVisible(false);
						surgeEventBar.setVisible(false);
						baseEventBar.setVisible(false);
					}
					else
					{
						if (CombatEngine.combatState.randomNumber / 10 < 50)
						{
							long soundId = game.manager.get(game.getOverridenFilename("sound/"
									+ ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena))
											.getString("yay") + ".ogg"), Sound.class).play(game.soundVolume);
							game.manager.get(game.getOverridenFilename("sound/"
									+ ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena))
											.getString("yay") + ".ogg"), Sound.class).setPitch(soundId,
									0.75f + CombatEngine.combatState.randomNumber / 2000f);
							game.manager.get(game.getOverridenFilename("sound/"
									+ ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena))
											.getString("crowd") + ".ogg"), Sound.class).setVolume(crowdSound,
									game.soundVolume / 2f + game.soundVolume * CombatEngine.combatState.randomNumber
											/ 20f / 100f);
						}

						combatLabel.setText(PropertiesReader.getMessage(game.gameMessages, "game.combat.hit")
								+ "\n" + Integer.parseInt(currPhase.split(":")[1]) / 10);
					}
				}

				break;
			}

			combatLabel.setColor(game.uiSkin.getColor("red"));
			combatLabel.setVisible(true);

			// An item use replaces the hit splash. Only the first matching service is shown,
			// checked in the order shard, powder, net. The effect grows to scale 2 over 1 s,
			// hides, then resets at once to 0.5 for its next use.
			if (CombatEngine.combatState.isUse)
			{
				Action scaleHideDelay = Actions.sequence(Actions.scaleTo(2f, 2f, 1f), Actions.hide(),
						Actions.scaleTo(0.5f, 0.5f));

				if (CombatEngine.combatState.getAttacker().services.contains("shard"))
				{
					combatShardEffect.setVisible(true);
					combatShardEffect.addAction(scaleHideDelay);
				}
				else if (CombatEngine.combatState.getAttacker().services.contains("powder"))
				{
					combatPowderEffect.setVisible(true);
					combatPowderEffect.addAction(scaleHideDelay);
				}
				else if (CombatEngine.combatState.getAttacker().services.contains("net"))
				{
					combatNetEffect.setVisible(true);
					combatNetEffect.addAction(scaleHideDelay);
				}
			}
			else if (hostFighter == CombatEngine.combatState.getDefender())
			{
				combatHitHost.setScale(1f);

				if (CombatEngine.combatState.direction.equalsIgnoreCase("right"))
				{
					combatHitHost.setX(UIHelpers.calcWidthProportion(game, 2, -15));
					combatHitHost.setY(UIHelpers.calcHeightProportion(game, 15, 20));
					combatHitHost.setOrigin(Align.bottomLeft);
					// The rotation is a base angle plus a random 0 to 30 degrees. The last
					// setOrigin call leaves the pivot on the right edge. Criticals multiply the
					// target scale by 1.5.
					combatHitHost.setRotation(180f + MathUtils.random(30f));
					combatHitHost.setOrigin(combatHitHost.getWidth() / 2.0f, combatHitHost.getHeight() / 2.0f);
					combatHitHost.setOrigin(Align.right);
					combatHitHost.addAction(Actions.scaleTo(1.5f * (status.contains("critical") ? 1.5f : 1f),
							1.5f * (status.contains("critical") ? 1.5f : 1f), 0.3f));
				}
				else if (CombatEngine.combatState.direction.equalsIgnoreCase("left"))
				{
					combatHitHost.setX(UIHelpers.calcWidthProportion(game, 55, 55) - combatHitHost.getWidth());
					combatHitHost.setY(UIHelpers.calcHeightProportion(game, 15, 20));
					combatHitHost.setOrigin(Align.bottomLeft);
					combatHitHost.setRotation(329f + MathUtils.random(30f));
					combatHitHost.setOrigin(combatHitHost.getWidth() / 2.0f, combatHitHost.getHeight() / 2.0f);
					combatHitHost.setOrigin(Align.right);
					combatHitHost.addAction(Actions.scaleTo(1.5f * (status.contains("critical") ? 1.5f : 1f),
							1.5f * (status.contains("critical") ? 1.5f : 1f), 0.3f));
				}
				else
				{
					combatHitHost.setX(UIHelpers.calcWidthProportion(game, 45, 45) - combatHitHost.getWidth());
					combatHitHost.setY(UIHelpers.calcHeightProportion(game, 20, 25));
					combatHitHost.setOrigin(Align.bottomLeft);
					combatHitHost.setRotation(75f + MathUtils.random(30f));
					combatHitHost.setOrigin(combatHitHost.getWidth() / 2.0f, combatHitHost.getHeight() / 2.0f);
					combatHitHost.setOrigin(Align.right);
					combatHitHost.addAction(Actions.scaleTo(1.25f * (status.contains("critical") ? 1.5f : 1f),
							2f * (status.contains("critical") ? 1.5f : 1f), 0.3f));
				}

				combatHitHost.setVisible(true);
			}
			else
			{
				// The hurt sound plays only when randomNumber / 10 is even. The hurt field is
				// "<sound id>:<pitch offset>": "2:0.3" plays hurt2.ogg at pitch 0.8.
				if (CombatEngine.combatState.randomNumber / 10 % 2 == 0)
				{
					long hurtId = game.manager.get(
							game.getOverridenFilename("sound/hurt" + clientFighter.hurt.split(":")[0] + ".ogg"),
							Sound.class).play(game.soundVolume);
					game.manager.get(game.getOverridenFilename("sound/hurt" + clientFighter.hurt.split(":")[0] + ".ogg"),
							Sound.class)
							.setPitch(hurtId, 0.5f + Float.parseFloat(clientFighter.hurt.split(":")[1]));
					combatHitClient.setScale(1f);
				}

				if (CombatEngine.combatState.direction.equalsIgnoreCase("left"))
				{
					combatHitClient.setX(UIHelpers.calcWidthProportion(game, 12, 0));
					combatHitClient.setY(UIHelpers.calcHeightProportion(game, 35, 40));
					combatHitClient.setOrigin(Align.bottomLeft);
					combatHitClient.setRotation(180f + MathUtils.random(30f));
					combatHitClient.setOrigin(combatHitClient.getWidth() / 2.0f, combatHitClient.getHeight() / 2.0f);
					combatHitClient.setOrigin(Align.right);
					combatHitClient.addAction(Actions.scaleTo(1.25f * (status.contains("critical") ? 1.5f : 1f),
							1.25f * (status.contains("critical") ? 1.5f : 1f), 0.3f));
				}
				else if (CombatEngine.combatState.direction.equalsIgnoreCase("right"))
				{
					combatHitClient.setX(UIHelpers.calcWidthProportion(game, 60, 65) - combatHitClient.getWidth());
					combatHitClient.setY(UIHelpers.calcHeightProportion(game, 35, 40));
					combatHitClient.setOrigin(Align.bottomLeft);
					combatHitClient.setRotation(329f + MathUtils.random(30f));
					combatHitClient.setOrigin(combatHitClient.getWidth() / 2.0f, combatHitClient.getHeight() / 2.0f);
					combatHitClient.setOrigin(Align.right);
					combatHitClient.addAction(Actions.scaleTo(1.25f * (status.contains("critical") ? 1.5f : 1f),
							1.25f * (status.contains("critical") ? 1.5f : 1f), 0.3f));
				}
				else
				{
					combatHitClient.setX(UIHelpers.calcWidthProportion(game, 55, 55) - combatHitClient.getWidth());
					combatHitClient.setY(UIHelpers.calcHeightProportion(game, 40, 45));
					combatHitClient.setOrigin(Align.bottomLeft);
					combatHitClient.setRotation(75f + MathUtils.random(30f));
					combatHitClient.setOrigin(combatHitClient.getWidth() / 2.0f, combatHitClient.getHeight() / 2.0f);
					combatHitClient.setOrigin(Align.right);
					combatHitClient.addAction(Actions.scaleTo(1f * (status.contains("critical") ? 1.5f : 1f),
							1.65f * (status.contains("critical") ? 1.5f : 1f), 0.3f));
				}

				combatHitClient.setVisible(true);
			}

			Action fadeInOverlay = Actions.sequence(Actions.alpha(0f), Actions.show(),
					Actions.color(new Color(0f, 0f, 0f, 0.6f), 0.3f), Actions.delay(actionTime / 1000f),
					Actions.alpha(0f));
			overlay.addAction(fadeInOverlay);

			clientCharacter.clearActions();
			hostCharacter.clearActions();

			if (hostFighter == CombatEngine.combatState.getDefender())
			{
				if (scenarioFront != null)
				{
					scenarioFront.setVisible(false);
				}

				if (CombatEngine.combatState.clientBossSpecial.contains("lightattack"))
				{
					bossActor1.clearActions();
					Action disappear = Actions.sequence(Actions.alpha(1f), Actions.show(), Actions.delay(1f),
							Actions.alpha(0f), Actions.hide());
					bossActor1.addAction(disappear);

					bossActor2.clearActions();
					bossActor2.setVisible(true);
					Action appear = Actions.sequence(Actions.alpha(1f), Actions.delay(1f), Actions.alpha(0f));
					bossActor2.addAction(appear);

					lightningScreen.clearActions();
					Action hideDelay = Actions.sequence(Actions.show(), Actions.delay(1f), Actions.hide());
					lightningScreen.addAction(hideDelay);

					shakeTime = combatTime + 500;
					CombatEngine.combatState.clientBossSpecial = "";
					clientAI.itemInterval = 6;
				}

				float clientMoveX = 0f;
				float clientMoveY = 0f;
				float hostMoveX = 0f;
				float hostMoveY = 0f;

				if (CombatEngine.combatState.direction.equalsIgnoreCase("left"))
				{
					clientMoveX = clientMoveinit / 8f;
					clientMoveY = -clientMoveinit / 12.8f;
					hostMoveX = hostMoveinit / 8f;
					hostMoveY = 0f;
				}
				else if (CombatEngine.combatState.direction.equalsIgnoreCase("right"))
				{
					clientMoveX = -clientMoveinit / 8f;
					clientMoveY = -clientMoveinit / 12.8f;
					hostMoveX = -hostMoveinit / 8f;
					hostMoveY = 0f;
				}
				else
				{
					clientMoveX = 0f;
					clientMoveY = -clientMoveinit / 12.8f;
					hostMoveX = 0f;
					hostMoveY = 0f;
				}

				drawEnemyFighter("hit", CombatEngine.combatState.direction, clientCharacter.getX() + clientMoveX,
						clientCharacter.getY() + clientMoveY, false);
				clientCharacter.addAction(Actions.moveTo(clientCharacter.getX() + clientMoveX * 2f,
						clientCharacter.getY() + clientMoveY * 2f, actionTime / 1000f));

				drawPCFighter("parry", CombatEngine.combatState.direction, hostCharacter.getX() + hostMoveX,
						hostCharacter.getY() + hostMoveY, false);
				hostCharacter.addAction(Actions.moveTo(hostCharacter.getX() + hostMoveX * 2f,
						hostCharacter.getY() + hostMoveY * 2f, actionTime / 1000f));
			}
			else
			{
				float clientMoveX = 0f;
				float clientMoveY = 0f;
				float hostMoveX = 0f;
				float hostMoveY = 0f;

				if (CombatEngine.combatState.direction.equalsIgnoreCase("left"))
				{
					clientMoveX = -clientMoveinit / 8f;
					clientMoveY = 0f;
					hostMoveX = -hostMoveinit / 8f;
					hostMoveY = hostMoveinit / 12.8f;
				}
				else if (CombatEngine.combatState.direction.equalsIgnoreCase("right"))
				{
					clientMoveX = clientMoveinit / 8f;
					clientMoveY = 0f;
					hostMoveX = hostMoveinit / 8f;
					hostMoveY = hostMoveinit / 12.8f;
				}
				else
				{
					clientMoveX = 0f;
					clientMoveY = 0f;
					hostMoveX = 0f;
					hostMoveY = hostMoveinit / 12.8f;
				}

				drawEnemyFighter("parry", CombatEngine.combatState.direction, clientCharacter.getX() + clientMoveX,
						clientCharacter.getY() + clientMoveY, false);
				clientCharacter.addAction(Actions.moveTo(clientCharacter.getX() + clientMoveX * 2f,
						clientCharacter.getY() + clientMoveY * 2f, actionTime / 1000f));

				drawPCFighter("hit", CombatEngine.combatState.direction, hostCharacter.getX() + hostMoveX,
						hostCharacter.getY() + hostMoveY, false);
				hostCharacter.addAction(Actions.moveTo(hostCharacter.getX() + hostMoveX * 2f,
						hostCharacter.getY() + hostMoveY * 2f, actionTime / 1000f));
			}

			if (!game.isMultiplayerGame())
			{
				clientAI.reset();
			}

			if (hostAI != null)
			{
				hostAI.reset();
			}

			hostWait = false;
			clientWait = true;
		}
		else if (status.startsWith("chain"))
		{
			// The part after ':' is the window in milliseconds. actionTime adds PHASE_TIME, so
			// "chain:600" gives 700 ms, or 3100 ms in slomo when the host attacks.
			String[] phaseElements = status.split(":");

			float phaseTime = Float.parseFloat(phaseElements[1])
					* (slomo && (hostFighter == CombatEngine.combatState.getAttacker()) ? 5 : 1);

			actionTime = (long) phaseTime + (long) PHASE_TIME;
			availableTimes.add(actionTime);

			if (!game.isMultiplayerGame())
			{
				// Unlike the start phase, any fighter whose name starts with "boss" is checked
				// here, in every single player mode.
				if (clientFighter.name.startsWith("boss"))
				{
					if (checkBossStep())
					{
						hostWait = true;
						clientWait = false;
						clientAI.takeDecision(availableTimes);
						clientAI.actionTime += 2000;
						actionTime += 2000;
						lastStatusTime = combatTime;
						return;
					}
				}

				checkExceptionalEvent();

			}

			if (hostFighter == CombatEngine.combatState.getAttacker())
			{
				TextureAtlas combatButtonsAtlas = game.manager.get(
						game.getOverridenAsset("data/elements/combatbuttons.atlas"), TextureAtlas.class);

				upMiddleAttack.playAnimation(phaseTime / 1000, phaseTime / 20000, PHASE_TIME / 1000);
				centerLeftAttack.playAnimation(phaseTime / 1000, phaseTime / 20000, PHASE_TIME / 1000);
				centerRightAttack.playAnimation(phaseTime / 1000, phaseTime / 20000, PHASE_TIME / 1000);

				upMiddleAttack.setX(upMiddleAttackb.getX() + 1);
				upMiddleAttack.setY(upMiddleAttackb.getY() + 1);
				centerLeftAttack.setX(centerLeftAttackb.getX() + 1);
				centerLeftAttack.setY(centerLeftAttackb.getY() + 1);
				centerRightAttack.setX(centerRightAttackb.getX() + 1);
				centerRightAttack.setY(centerRightAttackb.getY() + 1);

				Action showBorder = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f), Actions.show(),
						Actions.delay(phaseTime / 1000.0f), Actions.hide());

				upMiddleAttackb.clearActions();

				if (CombatEngine.combatState.vulnerableDirection.equalsIgnoreCase("middle"))
				{
					upMiddleAttackb.setTexture(combatButtonsAtlas.findRegion("buttonweakborder"), Float.valueOf(
							upMiddleAttackb.getWidth()).intValue(), Float.valueOf(upMiddleAttackb.getHeight())
							.intValue());
					if (!scenario.equalsIgnoreCase("")
							&& ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario))
									.getFloat("damageReduction") > 0
							&& (CombatEngine.combatState.scenarioLife > 0))
					{
						upMiddleAttackb.setColor(Color.valueOf("CC0000FF"));
					}
					else
					{
						upMiddleAttackb.setColor(Color.valueOf("D99BD7FF"));
					}
				}
				else
				{
					upMiddleAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(
							upMiddleAttackb.getWidth()).intValue(), Float.valueOf(upMiddleAttackb.getHeight())
							.intValue());
					if (!scenario.equalsIgnoreCase("")
							&& ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario))
									.getFloat("damageReduction") > 0
							&& (CombatEngine.combatState.scenarioLife > 0))
					{
						upMiddleAttackb.setColor(Color.valueOf("FF0000FF"));
					}
					else
					{
						upMiddleAttackb.setColor(Color.valueOf("C7DEE0FF"));
					}
				}

				upMiddleAttackb.setVisible(true);
				upMiddleAttackb.addAction(showBorder);

				showBorder = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f), Actions.show(),
						Actions.delay(phaseTime / 1000.0f), Actions.hide());

				centerLeftAttackb.clearActions();

				if (CombatEngine.combatState.vulnerableDirection.equalsIgnoreCase("left"))
				{
					centerLeftAttackb.setTexture(combatButtonsAtlas.findRegion("buttonweakborder"), Float.valueOf(
							centerLeftAttackb.getWidth()).intValue(),
							Float.valueOf(centerLeftAttackb.getHeight()).intValue());
					if (!scenario.equalsIgnoreCase("")
							&& ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario))
									.getFloat("damageReduction") > 0
							&& (CombatEngine.combatState.scenarioLife > 0))
					{
						centerLeftAttackb.setColor(Color.valueOf("CC0000FF"));
					}
					else
					{
						centerLeftAttackb.setColor(Color.valueOf("D99BD7FF"));
					}
				}
				else
				{
					centerLeftAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(
							centerLeftAttackb.getWidth()).intValue(),
							Float.valueOf(centerLeftAttackb.getHeight()).intValue());
					if (!scenario.equalsIgnoreCase("")
							&& ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario))
									.getFloat("damageReduction") > 0
							&& (CombatEngine.combatState.scenarioLife > 0))
					{
						centerLeftAttackb.setColor(Color.valueOf("FF0000FF"));
					}
					else
					{
						centerLeftAttackb.setColor(Color.valueOf("C7DEE0FF"));
					}
				}

				centerLeftAttackb.setVisible(true);
				centerLeftAttackb.addAction(showBorder);

				showBorder = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f), Actions.show(),
						Actions.delay(phaseTime / 1000.0f), Actions.hide());

				centerRightAttackb.clearActions();

				if (CombatEngine.combatState.vulnerableDirection.equalsIgnoreCase("right"))
				{
					centerRightAttackb.setTexture(combatButtonsAtlas.findRegion("buttonweakborder"), Float.valueOf(
							centerRightAttackb.getWidth()).intValue(),
							Float.valueOf(centerRightAttackb.getHeight()).intValue());
					if (!scenario.equalsIgnoreCase("")
							&& ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario))
									.getFloat("damageReduction") > 0
							&& (CombatEngine.combatState.scenarioLife > 0))
					{
						centerRightAttackb.setColor(Color.valueOf("CC0000FF"));
					}
					else
					{
						centerRightAttackb.setColor(Color.valueOf("D99BD7FF"));
					}
				}
				else
				{
					centerRightAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(
							centerRightAttackb.getWidth()).intValue(),
							Float.valueOf(centerRightAttackb.getHeight()).intValue());
					if (!scenario.equalsIgnoreCase("")
							&& ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario))
									.getFloat("damageReduction") > 0
							&& (CombatEngine.combatState.scenarioLife > 0))
					{
						centerRightAttackb.setColor(Color.valueOf("FF0000FF"));
					}
					else
					{
						centerRightAttackb.setColor(Color.valueOf("C7DEE0FF"));
					}
				}

				centerRightAttackb.setVisible(true);
				centerRightAttackb.addAction(showBorder);

				if (useItem != null && hostFighter.itemUses > 0)
				{
					useItem.clearActions();
					Action showDelay = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f),
							Actions.show());
					useItem.addAction(showDelay);
				}

				hostWait = false;
				clientWait = true;

				CombatEngine.addLogTrace(CombatEngine.combatState.hostLog, "l;Action time: " + availableTimes.get(0));
			}
			else
			{
				hostWait = true;
				clientWait = false;
				CombatEngine.addLogTrace(CombatEngine.combatState.clientLog, "l;Action time: " + availableTimes.get(0));
			}

			clientCharacter.clearActions();
			hostCharacter.clearActions();
			clientCharacter.addAction(Actions.moveTo(clientXinit, clientYinit, 0.1f));
			hostCharacter.addAction(Actions.moveTo(hostXinit, hostYinit, 0.1f));

			drawEnemyFighter("idle", "", 0, 0, false);
			drawPCFighter("idle", "", 0, 0, false);

			if (!game.isMultiplayerGame())
			{
				clientAI.takeDecision(availableTimes);
			}

			if (hostAI != null)
			{
				hostAI.takeDecision(availableTimes);
			}
		}
		else if (status.startsWith("risposte"))
		{
			// Same flow as "chain", but these attack borders ignore the scenario damage-reduction
			// colours.
			String[] phaseElements = status.split(":");

			float phaseTime = Float.parseFloat(phaseElements[1])
					* (slomo && (hostFighter == CombatEngine.combatState.getAttacker()) ? 5 : 1);

			actionTime = (long) phaseTime + (long) PHASE_TIME;
			availableTimes.add(actionTime);

			if (!game.isMultiplayerGame())
			{
				if (clientFighter.name.startsWith("boss"))
				{
					if (checkBossStep())
					{
						hostWait = true;
						clientWait = false;
						clientAI.takeDecision(availableTimes);
						clientAI.actionTime += 2000;
						actionTime += 2000;
						lastStatusTime = combatTime;
						return;
					}
				}

				checkExceptionalEvent();

			}

			if (hostFighter == CombatEngine.combatState.getAttacker())
			{
				TextureAtlas combatButtonsAtlas = game.manager.get(
						game.getOverridenAsset("data/elements/combatbuttons.atlas"), TextureAtlas.class);

				upMiddleAttack.playAnimation(phaseTime / 1000, phaseTime / 20000, PHASE_TIME / 1000);
				centerLeftAttack.playAnimation(phaseTime / 1000, phaseTime / 20000, PHASE_TIME / 1000);
				centerRightAttack.playAnimation(phaseTime / 1000, phaseTime / 20000, PHASE_TIME / 1000);

				upMiddleAttack.setX(upMiddleAttackb.getX() + 1);
				upMiddleAttack.setY(upMiddleAttackb.getY() + 1);
				centerLeftAttack.setX(centerLeftAttackb.getX() + 1);
				centerLeftAttack.setY(centerLeftAttackb.getY() + 1);
				centerRightAttack.setX(centerRightAttackb.getX() + 1);
				centerRightAttack.setY(centerRightAttackb.getY() + 1);

				Action showBorder = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f), Actions.show(),
						Actions.delay(phaseTime / 1000.0f), Actions.hide());

				upMiddleAttackb.clearActions();

				if (CombatEngine.combatState.vulnerableDirection.equalsIgnoreCase("middle"))
				{
					upMiddleAttackb.setTexture(combatButtonsAtlas.findRegion("buttonweakborder"), Float.valueOf(
							upMiddleAttackb.getWidth()).intValue(), Float.valueOf(upMiddleAttackb.getHeight())
							.intValue());
					upMiddleAttackb.setColor(Color.valueOf("D99BD7FF"));
				}
				else
				{
					upMiddleAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(
							upMiddleAttackb.getWidth()).intValue(), Float.valueOf(upMiddleAttackb.getHeight())
							.intValue());
					upMiddleAttackb.setColor(Color.valueOf("C7DEE0FF"));
				}

				upMiddleAttackb.setVisible(true);
				upMiddleAttackb.addAction(showBorder);

				showBorder = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f), Actions.show(),
						Actions.delay(phaseTime / 1000.0f), Actions.hide());

				centerLeftAttackb.clearActions();

				if (CombatEngine.combatState.vulnerableDirection.equalsIgnoreCase("left"))
				{
					centerLeftAttackb.setTexture(combatButtonsAtlas.findRegion("buttonweakborder"), Float.valueOf(
							centerLeftAttackb.getWidth()).intValue(),
							Float.valueOf(centerLeftAttackb.getHeight()).intValue());
					centerLeftAttackb.setColor(Color.valueOf("D99BD7FF"));
				}
				else
				{
					centerLeftAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(
							centerLeftAttackb.getWidth()).intValue(),
							Float.valueOf(centerLeftAttackb.getHeight()).intValue());
					centerLeftAttackb.setColor(Color.valueOf("C7DEE0FF"));
				}

				centerLeftAttackb.setVisible(true);
				centerLeftAttackb.addAction(showBorder);

				showBorder = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f), Actions.show(),
						Actions.delay(phaseTime / 1000.0f), Actions.hide());

				centerRightAttackb.clearActions();

				if (CombatEngine.combatState.vulnerableDirection.equalsIgnoreCase("right"))
				{
					centerRightAttackb.setTexture(combatButtonsAtlas.findRegion("buttonweakborder"), Float.valueOf(
							centerRightAttackb.getWidth()).intValue(),
							Float.valueOf(centerRightAttackb.getHeight()).intValue());
					centerRightAttackb.setColor(Color.valueOf("D99BD7FF"));
				}
				else
				{
					centerRightAttackb.setTexture(combatButtonsAtlas.findRegion("buttonborder"), Float.valueOf(
							centerRightAttackb.getWidth()).intValue(),
							Float.valueOf(centerRightAttackb.getHeight()).intValue());
					centerRightAttackb.setColor(Color.valueOf("C7DEE0FF"));
				}

				centerRightAttackb.setVisible(true);
				centerRightAttackb.addAction(showBorder);

				if (useItem != null && hostFighter.itemUses > 0)
				{
					useItem.clearActions();
					Action showDelay = Actions.sequence(Actions.hide(), Actions.delay(PHASE_TIME / 1000.0f),
							Actions.show());
					useItem.addAction(showDelay);
				}

				hostWait = false;
				clientWait = true;

				CombatEngine.addLogTrace(CombatEngine.combatState.hostLog, "l;Action time: " + availableTimes.get(0));
			}
			else
			{
				hostWait = true;
				clientWait = false;
				CombatEngine.addLogTrace(CombatEngine.combatState.clientLog, "l;Action time: " + availableTimes.get(0));
			}

			clientCharacter.clearActions();
			hostCharacter.clearActions();
			clientCharacter.addAction(Actions.moveTo(clientXinit, clientYinit, 0.1f));
			hostCharacter.addAction(Actions.moveTo(hostXinit, hostYinit, 0.1f));

			drawEnemyFighter("idle", "", 0, 0, false);
			drawPCFighter("idle", "", 0, 0, false);

			if (!game.isMultiplayerGame())
			{
				clientAI.takeDecision(availableTimes);
			}

			if (hostAI != null)
			{
				hostAI.takeDecision(availableTimes);
			}
		}
		else if (status.startsWith("victory"))
		{
			// Client fighter is defeated
			long hurtId = game.manager.get(
					game.getOverridenFilename("sound/hurt" + clientFighter.hurt.split(":")[0] + ".ogg"), Sound.class)
					.play(game.soundVolume);
			game.manager.get(game.getOverridenFilename("sound/hurt" + clientFighter.hurt.split(":")[0] + ".ogg"),
					Sound.class)
					.setPitch(hurtId, 0.5f + Float.parseFloat(clientFighter.hurt.split(":")[1]));
			combatHitClient.setScale(1f);
			game.manager.get(game.getOverridenFilename("sound/bodydrop.ogg"), Sound.class).play(game.soundVolume);

			talkDirection.setVisible(false);
			talkBackground.setVisible(false);
			talkSentence.setVisible(false);
			// Pushing talkTime 60 s ahead keeps the talk and claim reset at the top of this method
			// from running on later statuses. The claim buttons launched next can then stay up.
			talkTime = combatTime + 60000;

			launchClaim();

			timeLimitLabel.setY(UIHelpers.calcHeightProportion(game, 72, 67));
			timeLimitIndex.setY(timeLimitLabel.getY() + timeLimitLabel.getPrefHeight() / 2.0f
					- timeLimitIndex.getHeight() / 2.0f);

			lastStatusTime = combatTime;
			labelTime = 60000;
			combatLabel.setVisible(false);
			clientCharacter.clearActions();

			OrthographicCamera camera = (OrthographicCamera) stage.getCamera();
			camera.zoom = 0.7f;
			camera.update();

			stage.getBatch().setProjectionMatrix(camera.combined);
			clearCamera = 1000;

			// Each part of the stack is tinted black over 1 s, while the stack's own tint below
			// takes only 0.3 s.
			for (Actor currPart : clientCharacter.getChildren())
			{
				currPart.addAction(Actions.color(Color.valueOf("000000FF"), 1f));
			}

			// The tint takes 0.3 s and the squash-and-move takes 0.5 s, so the stack hides at 0.8
			// s. That is exactly when the kneel pose appears. The target is the midpoint between
			// the kneel pose and the current position.
			Action die = Actions.sequence(
					Actions.color(Color.valueOf("000000FF"), 0.3f),
					Actions.parallel(Actions.scaleTo(1.0f, 0.9f, 0.5f),
							Actions.moveTo((clientKneel.getX() + clientCharacter.getX()) / 2.0f,
									(clientKneel.getY() + clientCharacter.getY()) / 2.0f, 0.5f)),
					Actions.hide());

			clientCharacter.addAction(die);

			// The kneel pose shows from 0.8 s to 2.0 s. The corpse then appears at 2.0 s, so the
			// three poses follow each other with no gap.
			Action kneelCorpse = Actions.sequence(Actions.delay(0.8f), Actions.show(), Actions.delay(1.2f),
					Actions.hide());

			// These positions are read before any queued action runs, so both the dying stack and
			// the kneel pose use the same midpoint.
			clientKneel.setX((clientKneel.getX() + clientCharacter.getX()) / 2.0f);
			clientKneel.setY((clientKneel.getY() + clientCharacter.getY()) / 2.0f);
			clientKneel.addAction(kneelCorpse);

			Action dieCorpse = Actions.sequence(Actions.delay(2f), Actions.show());
			clientCorpse.addAction(dieCorpse);

			// Boss specific death effects and ending music
			if (!game.isMultiplayerGame())
			{
				if (clientFighter.name.equalsIgnoreCase("boss1"))
				{
					if (bossActor1.isVisible())
					{
						bossActor1.clearActions();
						Action die1 = Actions.sequence(Actions.delay(0.5f), Actions.color(Color.valueOf("000000FF"),
								1f), Actions.delay(0.5f), Actions.color(Color.valueOf("00000000"), 1f), Actions.hide());
						bossActor1.addAction(die1);
					}

					if (bossActor2.isVisible())
					{
						bossActor2.clearActions();
						Action die2 = Actions.sequence(Actions.delay(0.5f), Actions.color(Color.valueOf("000000FF"),
								1f), Actions.delay(0.5f), Actions.color(Color.valueOf("00000000"), 1f), Actions.hide());
						bossActor2.addAction(die2);
					}
				}

				// The current track is stopped and disposed before being replaced, so its native
				// audio resources are released. The ending music does not loop.
				if (game.gameMode.equalsIgnoreCase("story") || game.gameMode.equalsIgnoreCase("tournament"))
				{
					if (clientFighter.name.contains("boss3"))
					{
						game.track.stop();
						game.track.dispose();
						game.track = Gdx.audio.newMusic(Gdx.files.internal(game
								.getOverridenFilename("music/sl14e.ogg")));
						game.track.setLooping(false);
						game.track.setVolume(game.musicVolume);
						game.track.play();

						if (game.gameMode.equalsIgnoreCase("story"))
						{
							game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats
									.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"),
									Sound.class).stop();
						}
					}
				}

			}

			if (!game.isMultiplayerGame())
			{
				clientAI.reset();
			}

			if (hostAI != null)
			{
				hostAI.reset();
			}
			// Both sides wait, so no further input is taken after the round ends.
			hostWait = true;
			clientWait = true;
		}
		else if (status.startsWith("defeat"))
		{
			// Host fighter is defeated
			if (scenarioFront != null)
			{
				scenarioFront.setVisible(false);
			}

			talkDirection.setVisible(false);
			talkBackground.setVisible(false);
			talkSentence.setVisible(false);

			claim1.clearActions();
			claim1.setVisible(false);
			claim1label.setVisible(false);
			claim2.clearActions();
			claim2.setVisible(false);
			claim2label.setVisible(false);
			claim3.clearActions();
			claim3.setVisible(false);
			claim3label.setVisible(false);
			claim4.clearActions();
			claim4.setVisible(false);
			claim4label.setVisible(false);

			timeLimitLabel.setY(UIHelpers.calcHeightProportion(game, 72, 67));
			timeLimitIndex.setY(timeLimitLabel.getY() + timeLimitLabel.getPrefHeight() / 2.0f
					- timeLimitIndex.getHeight() / 2.0f);

			lastStatusTime = combatTime;
			labelTime = 60000;
			combatLabel.setVisible(false);
			endLabel.setText(PropertiesReader.getMessage(game.gameMessages, "game.combat.defeat") + "!");
			endLabel.setColor(new Color(0.6f, 0.1f, 0f, 1f));
			hostCharacter.clearActions();

			OrthographicCamera camera = (OrthographicCamera) stage.getCamera();
			camera.zoom = 0.7f;
			camera.update();

			stage.getBatch().setProjectionMatrix(camera.combined);
			// The zoom is set the same way as on a victory, with the camera update and batch
			// matrix push.
			clearCamera = 1000;

			for (Actor currPart : hostCharacter.getChildren())
			{
				currPart.addAction(Actions.color(Color.valueOf("000000FF"), 1f));
			}

			Action die = Actions.sequence(Actions.delay(0.5f), Actions.color(Color.valueOf("000000FF"), 1f),
					Actions.color(Color.valueOf("00000000"), 0.5f), Actions.hide());
			hostCharacter.addAction(die);

			if (!game.isMultiplayerGame())
			{
				clientAI.reset();
			}

			if (hostAI != null)
			{
				hostAI.reset();
			}

			// Both sides wait once the host is defeated.
			hostWait = true;
			clientWait = true;
		}

		if (game.gameMode.equalsIgnoreCase("story"))
		{
			if (clientFighter.name.contains("tutorial"))
			{
				String currStep = getTutorialStep(false, 0);

				// Outside end and check steps of the tutorial the buttons stay hidden
				if (!currStep.equalsIgnoreCase("end") && !currStep.contains("check"))
				{
					// Clear previously activated buttons and labels
					upMiddleAttack.visibleTime = 0f;
					centerLeftAttack.visibleTime = 0f;
					centerRightAttack.visibleTime = 0f;
					upMiddleParry.visibleTime = 0f;
					centerLeftParry.visibleTime = 0f;
					centerRightParry.visibleTime = 0f;
					downLeft.visibleTime = 0f;
					downRight.visibleTime = 0f;
					downLeft.visibleTime = 0f;
					downRight.visibleTime = 0f;

					upMiddleAttackb.clearActions();
					upMiddleAttackb.setVisible(false);
					centerLeftAttackb.clearActions();
					centerLeftAttackb.setVisible(false);
					centerRightAttackb.clearActions();
					centerRightAttackb.setVisible(false);
					upMiddleParryb.clearActions();
					upMiddleParryb.setVisible(false);
					centerLeftParryb.clearActions();
					centerLeftParryb.setVisible(false);
					centerRightParryb.clearActions();
					centerRightParryb.setVisible(false);
					downLeftb.clearActions();
					downLeftb.setVisible(false);
					downRightb.clearActions();
					downRightb.setVisible(false);
				}
			}
		}

		// Every path that reaches the end records when this status was drawn. The early returns
		// either set it themselves or leave the screen.
		lastStatusTime = combatTime;
	}

	/**
	 * Renders the correct "surge" actor graphics and animations on the combat surge indicator
	 * 
	 * @param actingFighter the acting fighter that just gained a surge event
	 */
	private void renderSurge(Fighter actingFighter) {
		// Only the client fighter's surge is shown, and the "default" type shows nothing. An
		// unlisted type keeps its previous color.
		if (!actingFighter.isHost && !CombatEngine.combatState.clientSurgeType.equalsIgnoreCase("default")) {
			// update the surge actor
			combatSurge.setVisible(true);
			// Clears earlier actions so that a second surge does not stack another rotation on top
			// of the first.
			combatSurge.clearActions();
			if (CombatEngine.combatState.clientSurgeType.equalsIgnoreCase("strain")) {
				combatSurge.setColor(Color.valueOf("DD0011FF"));
			} else if (CombatEngine.combatState.clientSurgeType.equalsIgnoreCase("pierce")) {
				combatSurge.setColor(Color.valueOf("DDAA00FF"));
			} else if (CombatEngine.combatState.clientSurgeType.equalsIgnoreCase("press")) {
				combatSurge.setColor(Color.valueOf("55DD00FF"));
			} else if (CombatEngine.combatState.clientSurgeType.equalsIgnoreCase("brink")) {
				combatSurge.setColor(Color.valueOf("0011AAFF"));
			} else if (CombatEngine.combatState.clientSurgeType.equalsIgnoreCase("barrie")) {
				combatSurge.setColor(Color.valueOf("AA00DDFF"));
			}
			// 300000 turns of 6 s each is about 500 hours, which keeps the spin running for the
			// whole combat.
			Action rotate = Actions.repeat(300000, Actions.rotateBy(360, 6f));
			combatSurge.addAction(rotate);
		}
	}

	/**
	 * @param x base x coordinate for the shaking action
	 * @param y base y coordinate for the shaking action
	 * @param iterations shaking iterations
	 * @param shakiness shaking strength
	 * @param delay delay between 2 timesteps of the shaking action
	 * @return a repeated shaking action
	 */
	private Action actionShake(float x, float y, int iterations, float shakiness, float delay) {
		// Each iteration moves +s, then to -2s from base, then +s, and then snaps back to (x, y)
		// with no duration, so the actor always ends where it started. With 10 iterations, 3f and
		// 0.02f this is 10 × 0.06 s = 0.6 s at 3 units.
		return Actions.repeat(iterations, Actions.sequence(Actions.moveTo(x + shakiness, y + shakiness, delay), Actions.moveTo(x - shakiness * 2, y - shakiness * 2, delay), Actions.moveTo(x + shakiness, y + shakiness, delay), Actions.moveTo(x, y)));
	}

	/**
	 * Checks whether the combat input from the player was valid and correct, if yes sends it as a message.
	 * Otherwise it shakes the relevant UI button to feedback an invalidated input.
	 * 
	 * @param actor button corresponding to the type of input (attack, defense, movement etc.)
	 * @param type type of action (attack, chain, risposte etc.)
	 * @param direction action direction
	 */
	private void checkCombatIntput(BaseActor actor, String type, String direction) {
		if (actor == surge) {
			// check surge possibility
			if (hostFighter.surge == 10000) {
				surge.setVisible(false);
				String surgeType = CombatEngine.useSurge(hostFighter);
				sendMessage("surge_" + surgeType + "_0_h", false);
			} else {
				actor.addAction(actionShake(actor.getX(), actor.getY(), 10, 3f, 0.02f));
			}
		} else {
			// While the host waits, every input except surge is ignored without feedback.
			if (!hostWait) {
				if (actor == useItem) {
					if (hostFighter.itemUses > 0) {
						sendMessage("use_right_0_h", true);
					} else {
						actor.addAction(actionShake(actor.getX(), actor.getY(), 10, 3f, 0.02f));
					}
				} else {
					AnimatedActor animActor = (AnimatedActor) actor;
					// compute the deviation
					int finalDeviation = Float.valueOf(Math.abs(0.5f - (animActor.elapsedTime - animActor.delayTime) / animActor.visibleTime) * 10).intValue() * 10;
					// Clamps the deviation to the range 0..50 in steps of 10, because presses
					// outside the window would otherwise exceed 50.
					if (finalDeviation > 50) {
						finalDeviation = 50;
					} else if (finalDeviation < 0) {
						finalDeviation = 0;
					}
					// The roll is drawn before the cost check so that the same value is stored and
					// later used by the sent event.
					int newRandomNumber = MathUtils.random(999);
					// check action costs
					if (hostAI == null && animActor.visibleTime + animActor.delayTime - animActor.elapsedTime >= animActor.visibleTime / 20f && CombatEngine.canPayActionCost(type, direction, finalDeviation, hostFighter, clientFighter, newRandomNumber) && !CombatEngine.combatState.clientBossSpecial.equalsIgnoreCase(direction)) {
						CombatEngine.combatState.randomNumber = newRandomNumber;
						sendMessage(type + "_" + direction + "_" + finalDeviation + "_h", true);
					} else {
						actor.addAction(actionShake(actor.getX(), actor.getY(), 10, 3f, 0.02f));
					}
				}
			}
		}
	}

	/**
	 * With enough talkativeness, presents a speech balloon with a text of the opponent depending on the state of the combat.
	 * 
	 * @param status combat status from the just executed action
	 */
	private void checkSentence(String status) {
		// check if the opponent tries to talk
		if (!game.isMultiplayerGame() && clientFighter.life > 0 && talkTime < combatTime - 2000l && (status.equalsIgnoreCase("") || status.startsWith("start")) && MathUtils.random(99) < 25 + ((game.gameMode.equalsIgnoreCase("story") && clientFighter.name.contains("tutorial")) ? 25 : 0) + ((game.gameMode.equalsIgnoreCase("story") && clientFighter.name.startsWith("boss")) ? 10 : 0)) {
			// This point is reached only in single player, when the client is alive and talkTime
			// is more than 2 s behind combatTime. The chance is 25 in 100, plus 25 for story
			// tutorials and 10 for story bosses, so a tutorial opponent talks at 50%.
			String textKey = "base.";
			// The losing line is used when the client is under 35000 life and under half the
			// host's life. Otherwise one of base.1 to base.3 is picked.
			if (clientFighter.life < 35000 && clientFighter.life * 2 < hostFighter.life) {
				textKey = "losing.1";
			} else {
				textKey = textKey + (MathUtils.random(2) + 1);
			}
			String textSentence = "";
			// Empty, "custom", "Host" and "Client" names have no own lines and use the talk.emma
			// keys.
			if (!clientFighter.name.equalsIgnoreCase("") && !clientFighter.name.equalsIgnoreCase("custom") && !clientFighter.name.equalsIgnoreCase("Host") && !clientFighter.name.equalsIgnoreCase("Client")) {
				textSentence = PropertiesReader.getMessage(game.gameMessages, "talk." + clientFighter.name + "." + textKey, game.violenceFilter, "##:" + new Color(game.uiSkin.get("lightgrey", Color.class)).mul(0.9f).toString());
			} else {
				textSentence = PropertiesReader.getMessage(game.gameMessages, "talk.emma." + textKey, game.violenceFilter, "##:" + new Color(game.uiSkin.get("lightgrey", Color.class)).mul(0.9f).toString());
			}
			// An empty message hides the whole balloon instead of showing an empty one.
			if (!textSentence.trim().equalsIgnoreCase("")) {
				showSentence(textSentence);
				// pause AI talk timer for at least 3 seconds
				talkTime = combatTime + 3000l;
			} else {
				talkDirection.setVisible(false);
				talkBackground.setVisible(false);
				talkSentence.setVisible(false);
			}
			// Bosses reset the talk timer and check claims even when no sentence was shown.
			if (game.gameMode.equalsIgnoreCase("story") && clientFighter.name.startsWith("boss")) {
				// pause AI talk timer for at least 3 seconds
				talkTime = combatTime + 3000l;
				launchClaim();
			}
		}
	}

	/**
	 * Triggers the on-screen claim animations when the boss rewards or the boss life allow it.
	 */
	private void launchClaim() {
		StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
		// Claims 1 and 2 appear when the boss's own reward is in the ';' separated rewards list or
		// its life drops below 6000. Claims 3 and 4 need life below 3000, so with the reward all
		// four show together.
		if (game.gameMode.equalsIgnoreCase("story") && clientFighter.name.contains("boss") && (((StringList.indexOf(currRewards, "fambo1", 0, ";")) > 0 && clientFighter.name.equalsIgnoreCase("boss1")) || ((StringList.indexOf(currRewards, "fambo2", 0, ";")) > 0 && clientFighter.name.equalsIgnoreCase("boss2")) || ((StringList.indexOf(currRewards, "fambo3", 0, ";")) > 0 && clientFighter.name.equalsIgnoreCase("boss3")) || clientFighter.life < 6000)) {
			// Clearing first keeps repeated calls from stacking pulses. Each pulse shrinks to 0.95
			// and back over 2 s, forever.
			claim1.clearActions();
			RepeatAction shout1 = new RepeatAction();
			shout1.setAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 1f), Actions.scaleTo(1f, 1f, 1f)));
			shout1.setCount(RepeatAction.FOREVER);
			claim1.addAction(shout1);
			claim1.setVisible(true);

			claim1label.clearActions();
			RepeatAction shout1l = new RepeatAction();
			shout1l.setAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 1f), Actions.scaleTo(1f, 1f, 1f)));
			shout1l.setCount(RepeatAction.FOREVER);
			claim1label.addAction(shout1l);
			claim1label.setVisible(true);

			claim2.clearActions();
			RepeatAction shout2 = new RepeatAction();
			shout2.setAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 1f), Actions.scaleTo(1f, 1f, 1f)));
			shout2.setCount(RepeatAction.FOREVER);
			claim2.addAction(shout2);
			claim2.setVisible(true);

			claim2label.clearActions();
			RepeatAction shout2l = new RepeatAction();
			shout2l.setAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 1f), Actions.scaleTo(1f, 1f, 1f)));
			shout2l.setCount(RepeatAction.FOREVER);
			claim2label.addAction(shout2l);
			claim2label.setVisible(true);

		}
		if (game.gameMode.equalsIgnoreCase("story") && clientFighter.name.contains("boss") && (((StringList.indexOf(currRewards, "fambo1", 0, ";")) > 0 && clientFighter.name.equalsIgnoreCase("boss1")) || ((StringList.indexOf(currRewards, "fambo2", 0, ";")) > 0 && clientFighter.name.equalsIgnoreCase("boss2")) || ((StringList.indexOf(currRewards, "fambo3", 0, ";")) > 0 && clientFighter.name.equalsIgnoreCase("boss3")) || clientFighter.life < 3000)) {
			claim3.clearActions();
			RepeatAction shout3 = new RepeatAction();
			shout3.setAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 1f), Actions.scaleTo(1f, 1f, 1f)));
			shout3.setCount(RepeatAction.FOREVER);
			claim3.addAction(shout3);
			claim3.setVisible(true);

			claim3label.clearActions();
			RepeatAction shout3l = new RepeatAction();
			shout3l.setAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 1f), Actions.scaleTo(1f, 1f, 1f)));
			shout3l.setCount(RepeatAction.FOREVER);
			claim3label.addAction(shout3l);
			claim3label.setVisible(true);

			claim4.clearActions();
			RepeatAction shout4 = new RepeatAction();
			shout4.setAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 1f), Actions.scaleTo(1f, 1f, 1f)));
			shout4.setCount(RepeatAction.FOREVER);
			claim4.addAction(shout4);
			claim4.setVisible(true);

			claim4label.clearActions();
			RepeatAction shout4l = new RepeatAction();
			shout4l.setAction(Actions.sequence(Actions.scaleTo(0.95f, 0.95f, 1f), Actions.scaleTo(1f, 1f, 1f)));
			shout4l.setCount(RepeatAction.FOREVER);
			claim4label.addAction(shout4l);
			claim4label.setVisible(true);
		}
	}

	/**
	 * Brings up the speech balloon associated with the currently acting AI, and writes the message on it.
	 * 
	 * @param textSentence text of the message the acting AI wants to send
	 */
	private void showSentence(String textSentence) {
		// While stunned, each word has an even chance of being replaced by "*", 2 to 6 dots and
		// "*".
		if (stunScreen.isVisible()) {
			// apply daze distorsion to text samples during daze time
			String[] sentenceParts = textSentence.split(" ");
			StringBuilder dazeSentence = new StringBuilder();
			for (String currPart : sentenceParts) {
				if (MathUtils.randomBoolean()) {
					char[] noiseArray = new char[2 + MathUtils.random(4)];
					Arrays.fill(noiseArray, '.');
					dazeSentence.append("*");
					dazeSentence.append(noiseArray);
					dazeSentence.append("*");
				} else {
					dazeSentence.append(currPart);
				}
				dazeSentence.append(" ");
			}
			textSentence = dazeSentence.toString().trim();
		}
		talkSentence.setText(textSentence);
		talkSentence.setVisible(true);
		// Layout must run before the preferred height is read below.
		talkSentence.layout();

		talkBackground.setHeight(talkSentence.getPrefHeight() + UIHelpers.calcHeightProportion(game, 2.0f, 2.0f));
		// The balloon top stays at the 80/75 height proportion and the balloon grows downward with
		// the text.
		talkBackground.setY(UIHelpers.calcHeightProportion(game, 80.0f, 75.0f) - talkBackground.getHeight());
		talkDirection.setVisible(true);
		talkBackground.setVisible(true);

	}

	/**
	 * Generates and handles the active outcome of some action.
	 * 
	 * @param type type of action like attacks, chain command, risposte command etc.
	 * @param option direction or target of the action
	 * @param deviation deviation of the synchro bar timing, in steps of 10
	 * @param actingFighter the acting fighter
	 */
	private void generateEvent(String type, String option, int deviation, Fighter actingFighter) {
		Logger.write(Logger.DEBUG, "CombatScreen.generateEvent type " + type + ", option " + option + ", deviation " + deviation + ", actingIsHost " + (actingFighter == hostFighter));
		// Events are dropped while paused or after the end.
		if (!paused && !end) {
			// handles tutorial combat events
			if (game.gameMode.equalsIgnoreCase("story") && clientFighter.name.contains("tutorial") && !tutorialPause && (CombatEngine.combatState.stage.equalsIgnoreCase("") || CombatEngine.combatState.stage.equalsIgnoreCase("start") || CombatEngine.combatState.stage.equalsIgnoreCase("attack") || CombatEngine.combatState.stage.equalsIgnoreCase("chain") || CombatEngine.combatState.stage.equalsIgnoreCase("risposte"))) {
				// Tutorial opponents in these stages route events to the tutorial script instead
				// of the engine.
				checkTutorialStep(type, option, deviation, actingFighter);
			} else {
				String status = CombatEngine.applyCombatEvent(type, option, deviation, actingFighter, actingFighter == hostFighter ? clientFighter : hostFighter, combatTime);
				drawCombatStatus(status);
			}
		}
	}

	/**
	 * After the final combat event, finalizes some combat systems, shows previously hidden actors like the replay button etc.
	 */
	private void checkEnding() {
		if (game.gameMode.equalsIgnoreCase("story") || game.gameMode.equalsIgnoreCase("tournament")) {
			// Story gets the remaining life ratio as a float, for example 4000 / 10000 = 0.4,
			// while tournament gets the raw values.
			String rewardText = game.gameMode.equalsIgnoreCase("story") ? Story.checkRewardText(game, Float.valueOf(hostFighter.life) / Float.valueOf(initialLife), timeLimitTime) : Tournament.addCombatReward(game, hostFighter.life, initialLife, timeLimitTime);
			// The reward panel shows only if the host survived and a reward text exists.
			if (hostFighter.life > 0 && !rewardText.equalsIgnoreCase("")) {
				Action showReplay1 = Actions.sequence(Actions.delay(2.5f), Actions.show());
				rewardBackground.addAction(showReplay1);
				// Appends to the label's current text rather than replacing it.
				rewardLabel.setText(rewardLabel.getText().append(rewardText));
				UIHelpers.fixLabelFontSize(rewardLabel, game.viewHeight / (game.heightBASE * 3.0f / 4.0f), 0, rewardBackground.getHeight() * 3.0f / 4.0f);
				rewardLabel.setHeight(rewardLabel.getPrefHeight());
				rewardLabel.layout();
				// Places the label's top at 95% of the panel height.
				rewardLabel.setY(rewardBackground.getY() + rewardBackground.getHeight() * 95.0f / 100.0f - rewardLabel.getPrefHeight());
				Action showReplay2 = Actions.sequence(Actions.delay(2.5f), Actions.show());
				rewardLabel.addAction(showReplay2);
				Action showReplay3 = Actions.sequence(Actions.delay(2.5f), Actions.show());
				rewardButton.addAction(showReplay3);
			}
			replayButton.setText(PropertiesReader.getMessage(game.gameMessages, "game.combat.endcombat"));
			replayButton.setWidth(replayButton.getPrefWidth());
			replayButton.setX(UIHelpers.calcWidthProportion(game, 50.0f, 50.0f) - replayButton.getWidth() / 2.0f);
			replayButton.setY(UIHelpers.calcHeightProportion(game, 46.25f, 46.25f) - replayButton.getHeight() / 2.0f);

			if (game.gameMode.equalsIgnoreCase("story")) {
				// add to current fighter profits
				if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
					// Integer division. For example, a host that lost 6600 and a client that lost
					// 13200 add 100 + 100 = 200. The coliseum phase instead pays on the host's
					// remaining life.
					profits += ((hostFighter.maxLife - hostFighter.life) / 66) + ((clientFighter.maxLife - clientFighter.life) / 132);
				} else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
					profits += ((hostFighter.maxLife - hostFighter.life) / 66) + ((clientFighter.maxLife - clientFighter.life) / 132);
				} else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
					profits += (hostFighter.life / 100) + ((clientFighter.maxLife - clientFighter.life) / 132);
				}
				// Must run after profits are updated, because it receives the total.
				Story.advancePlayer(game, hostFighter.life, initialLife, timeLimitTime, profits, clientFighter.name);
			} else {
				Tournament.advancePlayer(game, hostFighter.life, initialLife, clientFighter.name);
			}
		}
		// Uses the same 2.5 s delay as the reward panel so everything appears together.
		Action showReplay1 = Actions.sequence(Actions.delay(2.5f), Actions.show());
		replayButton.addAction(showReplay1);
		Action showReplay2 = Actions.sequence(Actions.delay(2.5f), Actions.show());
		endSplash.addAction(showReplay2);
		Action showReplay3 = Actions.sequence(Actions.delay(2.5f), Actions.show());
		endLabel.addAction(showReplay3);
		game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("end") + ".ogg"), Sound.class).play(game.soundVolume);
	}

	/**
	 * After the combat end, goes on to the next screen (the story or tournament one, or the duel setup screen otherwise).
	 */
	private void doEnding() {
		// The arena crowd sound must be stopped here, or it keeps playing after the screen
		// changes.
		game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class).stop();
		if (game.gameMode.equalsIgnoreCase("story")) {
			Story.getNextScreen(game, "fight", "");
			dispose();
		} else if (game.gameMode.equalsIgnoreCase("tournament")) {
			Tournament.getNextScreen(game, "fight", "");
			dispose();
		} else {
			// The setup screen gets clones rather than the live fighters, which are dropped by
			// dispose().
			game.duelSetupScreen = new DuelSetupScreen(game, reputation, difficulty, Fighter.clone(hostFighter, false), Fighter.clone(clientFighter, false));
			game.setScreen(game.duelSetupScreen);
			// Tells the network peer about the return before this screen is disposed.
			game.networkPort.sendData("0_r_h");
			dispose();
		}
	}

    public void initTutorial() {
        tutorialSteps = new HashMap<Integer, ArrayList<String>>();
        ArrayList<String> steps;

        // Each step is "type_option_deviation"; a "check_type_option_n" step expects that
        // action from the host fighter and falls back to tutorial step n on failure.
        steps = new ArrayList<String>();
        steps.add("attack_right_50_c");
        steps.add("check_dodge_right_1");
        tutorialSteps.put(1, steps);

        steps = new ArrayList<String>();
        steps.add("idle_xxx_0");
        steps.add("attack_left_50_c");
        steps.add("check_parry_right_2");
        tutorialSteps.put(2, steps);

        steps = new ArrayList<String>();
        steps.add("check_attack_xxx_2");
        steps.add("idle_xxx_0");
        tutorialSteps.put(3, steps);

        steps = new ArrayList<String>();
        steps.add("idle_xxx_0");
        steps.add("attack_right_50_c");
        steps.add("check_defense_right_4");
        steps.add("idle_xxx_0");
        steps.add("attack_left_50_c");
        steps.add("check_defense_left_4");
        steps.add("idle_xxx_0");
        steps.add("attack_middle_50_c");
        steps.add("check_defense_middle_4");
        tutorialSteps.put(4, steps);

        steps = new ArrayList<String>();
        steps.add("check_attackgood_xxx_4");
        steps.add("idle_xxx_0");
        tutorialSteps.put(5, steps);

        currTutorialStep = 1;
        currTutorialSubstep = 0;
        tutorialFail = false;

        overlayTutorial = new BaseActor();
        overlayTutorial.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class), game.viewWidth.floatValue(), game.viewHeight.floatValue());
        // The overlay is 70% opaque black and stays hidden until tutorial info is shown.
        overlayTutorial.setColor(0.0f, 0.0f, 0.0f, 0.7f);
        overlayTutorial.setPosition(0, 0);
        overlayTutorial.setVisible(false);
        stage.addActor(overlayTutorial);

        tutorialPC = new Label("", game.uiSkin, "default");
        tutorialPC.setColor(game.uiSkin.get("silver", Color.class));
        // Text scales with the ratio of the current view height to the largest view height.
        tutorialPC.setFontScale(game.viewHeight.floatValue() / game.viewHeightMAX.floatValue());
        tutorialPC.setAlignment(Align.center);
        tutorialPC.setWrap(true);
        tutorialPC.setWidth(UIHelpers.calcWidthProportion(game, 80f, 80f));
        // Subtracting half the width centres the label horizontally.
        tutorialPC.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - tutorialPC.getWidth()/2);
        tutorialPC.setY(UIHelpers.calcHeightProportion(game, 80f, 80f));
        tutorialPC.setVisible(false);
        stage.addActor(tutorialPC);

        tutorialMasterFail = new Label("", game.uiSkin, "combat");
        tutorialMasterFail.setFontScale(game.viewHeight.floatValue() / game.viewHeightMAX.floatValue());
        tutorialMasterFail.setColor(game.uiSkin.getColor("white"));
        tutorialMasterFail.setAlignment(Align.center);
        tutorialMasterFail.setWrap(true);
        tutorialMasterFail.setWidth(UIHelpers.calcWidthProportion(game, 80f, 80f));
        tutorialMasterFail.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - tutorialMasterFail.getWidth()/2);
        tutorialMasterFail.setY(UIHelpers.calcHeightProportion(game, 70f, 70f));
        tutorialMasterFail.setVisible(false);
        stage.addActor(tutorialMasterFail);

        tutorialFlavor = new Label("", game.uiSkin, "combat");
        tutorialFlavor.setFontScale(game.viewHeight.floatValue() / game.viewHeightMAX.floatValue());
        tutorialFlavor.setColor(game.uiSkin.getColor("white"));
        tutorialFlavor.setAlignment(Align.center);
        tutorialFlavor.setWrap(true);
        tutorialFlavor.setWidth(UIHelpers.calcWidthProportion(game, 80f, 80f));
        tutorialFlavor.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - tutorialFlavor.getWidth()/2);
        tutorialFlavor.setY(UIHelpers.calcHeightProportion(game, 70f, 70f));
        tutorialFlavor.setVisible(false);
        stage.addActor(tutorialFlavor);

        tutorialInfo = new Label("", game.uiSkin, "default");
        tutorialInfo.setFontScale(game.viewHeight.floatValue() / game.viewHeightMAX.floatValue());
        tutorialInfo.setColor(game.uiSkin.getColor("white"));
        tutorialInfo.setAlignment(Align.center);
        tutorialInfo.setWrap(true);
        tutorialInfo.setWidth(UIHelpers.calcWidthProportion(game, 50f, 80f));
        tutorialInfo.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - tutorialInfo.getWidth()/2);
        tutorialInfo.setY(UIHelpers.calcHeightProportion(game, 30f, 30f));
        tutorialInfo.setVisible(false);
        stage.addActor(tutorialInfo);

        nextButton = new Button(game.uiSkin, "next");
        // The button is square and sized from the view height, so it keeps its size when the width
        // changes. It sits 10 units in from the bottom-right corner.
        nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
        nextButton.setHeight(nextButton.getWidth());
        nextButton.setX(game.viewWidth.floatValue() - nextButton.getWidth() - 10);
        nextButton.setY(10);
        nextButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                overlay.setColor(0.0f, 0.0f, 0.0f, 0.0f);
                overlayTutorial.setVisible(false);
                overlay.setVisible(false);
                tutorialFlavor.setVisible(false);
                tutorialInfo.setVisible(false);
                nextButton.setVisible(false);
                tutorialPause = false;
            }
        });
        nextButton.setVisible(false);
        stage.addActor(nextButton);

        // The tutorial starts paused, so the first step waits for the player.
        tutorialPause = true;
        tutorialElapsedTime = 0;
    }

    public void showTutorialInfo(int option) {
        // Stops pending actions on the combat overlay so they cannot make it visible again over
        // the tutorial overlay.
        overlay.clearActions();
        overlay.setVisible(false);
        overlayTutorial.setVisible(true);

        if (option == 1) {
            tutorialPC.setText(game.gameMessages.getProperty("tutorial.0"));
            Action fadeSequence = Actions.sequence(Actions.show(), Actions.delay(3), Actions.hide());
            tutorialPC.addAction(fadeSequence);
        } else if (option == 2) {
            tutorialPC.setText(game.gameMessages.getProperty("tutorial.fail.1"));
            Action fadeSequence1 = Actions.sequence(Actions.show(), Actions.delay(3), Actions.hide());
            tutorialPC.addAction(fadeSequence1);
            tutorialMasterFail.setText(game.gameMessages.getProperty("tutorial.fail.2"));
            Action fadeSequence2 = Actions.sequence(Actions.show(), Actions.delay(3), Actions.hide());
            tutorialMasterFail.addAction(fadeSequence2);
            // The failure has now been shown, so the flag is cleared.
            tutorialFail = false;
        }

        // The texts are looked up by step number, so every step in tutorialSteps needs matching
        // "tutorial.flavor.N" and "tutorial.info.N" messages.
        tutorialFlavor.setText(game.gameMessages.getProperty("tutorial.flavor." + currTutorialStep));
        tutorialInfo.setText(game.gameMessages.getProperty("tutorial.info." + currTutorialStep));

        // The flavor text, the info text and the next button wait 3 seconds after the 3-second
        // messages of options 1 and 2, and 1 second otherwise.
        Action showSequence = Actions.sequence(Actions.delay(option == 0 ? 1 : 3), Actions.show());
        tutorialFlavor.addAction(showSequence);
        Action showSequence2 = Actions.sequence(Actions.delay(option == 0 ? 1 : 3), Actions.show());
        tutorialInfo.addAction(showSequence2);
        Action showSequence3 = Actions.sequence(Actions.delay(option == 0 ? 1 : 3), Actions.show());
        nextButton.addAction(showSequence3);

    }

    public void checkTutorialStep(String type, String option, int deviation, Fighter actingFighter) {
        String[] currStep = getTutorialStep(false, 0).split("_");

        if (currStep[0].equalsIgnoreCase("check") && actingFighter == this.hostFighter) {
            // Any attack passes an "attack" check whatever its option; "attackgood" also needs
            // deviation at most 10. For a "defense" check, a dodge passes on the step's side or
            // when the combat direction is middle, and a parry passes where the engine lets it
            // meet the attack: middle against middle, a side against the other side.
            if ((currStep[1].equalsIgnoreCase(type) && currStep[2].equalsIgnoreCase(option)) ||
                    (currStep[1].equalsIgnoreCase("defense") && ((
                            (type.equalsIgnoreCase("dodge") && (currStep[2].equalsIgnoreCase(option) || CombatEngine.combatState.direction.equalsIgnoreCase("middle")))
                                    || (type.equalsIgnoreCase("parry") && (option.equalsIgnoreCase("middle") ? currStep[2].equalsIgnoreCase("middle") : !currStep[2].equalsIgnoreCase(option) && !currStep[2].equalsIgnoreCase("middle")))))
                            || (currStep[1].equalsIgnoreCase("attack") && type.equalsIgnoreCase("attack"))
                            || (currStep[1].equalsIgnoreCase("attackgood") && type.equalsIgnoreCase("attack") && deviation <= 10))) {
                //passed step
                getTutorialStep(true, 0);
                if (tutorialSteps.get(currTutorialStep) != null && currTutorialSubstep == 0) {
                    //pause when a new tutorial step begins
                    tutorialPause = true;
                }
                // The step has already advanced, so the pause check above looks at the step that
                // follows this action.
                String status = CombatEngine.applyCombatEvent(type, option, deviation, hostFighter, clientFighter, combatTime);
                drawCombatStatus(status);
                return;
            } else {
                //failed step!
                tutorialPause = true;
                tutorialFail = true;
                // Step 1 plays an idle event instead and stays at substep 0, so its opening attack
                // is played by the next scripted call.
                if (currTutorialStep == 1) {
                    // A check entry needs a fourth field holding the step to fall back to.
                    getTutorialStep(false, Integer.parseInt(currStep[3]));
                    String status = CombatEngine.applyCombatEvent("idle", "xxx", 0, hostFighter, clientFighter, combatTime);
                    drawCombatStatus(status);
                    return;
                } else {
                    // The fallback step's first entry is played at once with the host as actor,
                    // then skipped by the advance below. Every step used as a fallback target
                    // other than 1 must therefore begin with an entry whose third field is an
                    // integer, not with a check.
                    String newStep = getTutorialStep(false, Integer.parseInt(currStep[3]));
                    String[] currStep2 = newStep.split("_");
                    String status = CombatEngine.applyCombatEvent(currStep2[0], currStep2[1], Integer.parseInt(currStep2[2]), hostFighter, clientFighter, combatTime);
                    drawCombatStatus(status);
                    getTutorialStep(true, 0);
                    return;
                }
            }
        } else {
            //scripted action: play the current step and advance
            getTutorialStep(true, 0);

            // The acting fighter attacks the other one. Any fighter that is not the host is
            // treated as the client. A trailing "c" field is not read.
            String status = CombatEngine.applyCombatEvent(currStep[0], currStep[1], Integer.parseInt(currStep[2]),
                    (actingFighter == this.hostFighter) ? hostFighter : clientFighter,
                    (actingFighter == this.hostFighter) ? clientFighter : hostFighter, combatTime);
            drawCombatStatus(status);
            if (tutorialSteps.get(currTutorialStep) != null && currTutorialSubstep == 0) {
                //pause when a new tutorial step begins
                tutorialPause = true;
            }
            return;
        }
    }

    /**
     * Moves through the script and returns the entry now current, or "end" once currTutorialStep
     * has no list. With advance false and reset 0 it only reads. Example: at step 1, substep 1
     * (its last entry), advancing gives step 2, substep 0 and returns "idle_xxx_0".
     */
    public String getTutorialStep(boolean advance, int reset) {
        if (tutorialSteps.get(currTutorialStep) == null) {
            return "end";
        }
        if (advance) {
            if (currTutorialSubstep == tutorialSteps.get(currTutorialStep).size()-1) {
                currTutorialStep++;
                currTutorialSubstep = 0;
            } else {
                currTutorialSubstep++;
            }
        } else if (reset > 0) {
            currTutorialSubstep = 0;
            currTutorialStep = reset;
            CombatEngine.combatState.assaultPressure = 0;
            CombatEngine.combatState.timePressure = 1.0f;
        }

        if (tutorialSteps.get(currTutorialStep) == null) {
            return "end";
        }
        return tutorialSteps.get(currTutorialStep).get(currTutorialSubstep);
    }

	public void showBossStep(int option) {
		// Every step stops the overlay's actions, shows it and sets tutorialPause. The pause end
		// is combatTime plus the same amount added to talkTime.
		this.overlay.clearActions();
		this.overlay.setVisible(true);
		tutorialPause = true;

		if (option == 11) {

			game.manager.get(game.getOverridenFilename("sound/whipcrack.ogg"), Sound.class)
					.play(game.soundVolume);
			talkTime = combatTime + 5000;
			showSentence(PropertiesReader.getMessage(game.gameMessages, "talk.boss1.1", game.violenceFilter,
					"##:" + new Color(game.uiSkin.get("lightgrey", Color.class)).mul(0.9f).toString()));
			bossActor1.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdogidle.png"), Texture.class),
					clientSizeinit, clientSizeinit);
			bossActor1.params.put("type", "dogidle");
			bossActor1.setX(clientXinit);
			bossActor1.setY(clientYinit);
			this.bossActor1.clearActions();
			// The colour is copied before the actor is set to transparent so the fade can return
			// to it. The fade waits 2 s, goes to opaque black in 1 s, then to the original colour
			// in 2 s: 5 s in all, matching the 5000 added to talkTime.
			Color origColor = new Color(bossActor1.getColor());
			bossActor1.setColor(0, 0, 0, 0);
			bossActor1.setVisible(true);
			Action appear1 = Actions.sequence(Actions.delay(2f), Actions.color(new Color(0, 0, 0, 1f), 1f),
					Actions.color(origColor, 2f));
			this.bossActor1.addAction(appear1);

			tutorialElapsedTime = combatTime + 5000;
			this.clientCharacter.clearActions();
			this.hostCharacter.clearActions();
			// A 0.1 s move snaps both characters back to their start positions. These start at 0
			// and must be set before a boss step runs.
			this.clientCharacter.addAction(Actions.moveTo(clientXinit, clientYinit, 0.1f));
			this.hostCharacter.addAction(Actions.moveTo(hostXinit, hostYinit, 0.1f));
			drawEnemyFighter("idle", "", 0, 0, false);
			drawPCFighter("idle", "", 0, 0, false);

		} else if (option == 12) {

			game.manager.get(game.getOverridenFilename("sound/whipcrack.ogg"), Sound.class)
					.play(game.soundVolume);
			talkTime = combatTime + 5000;
			showSentence(PropertiesReader.getMessage(game.gameMessages, "talk.boss1.1", game.violenceFilter,
					"##:" + new Color(game.uiSkin.get("lightgrey", Color.class)).mul(0.9f).toString()));
			// If bossActor1 is already showing, leave it alone so its fade is not restarted.
			if (!this.bossActor1.isVisible()) {
				bossActor1.setTexture(
						game.manager.get(game.getOverridenAsset("data/figures/espdogidle.png"), Texture.class),
						clientSizeinit, clientSizeinit);
				bossActor1.params.put("type", "dogidle");
				bossActor1.setX(clientXinit);
				bossActor1.setY(clientYinit);
				Color origColor = new Color(bossActor1.getColor());
				bossActor1.setColor(0, 0, 0, 0);
				bossActor1.setVisible(true);
				Action appear1 = Actions.sequence(Actions.delay(2f), Actions.color(new Color(0, 0, 0, 1f), 1f),
						Actions.color(origColor, 2f));
				this.bossActor1.addAction(appear1);
			}
			bossActor2.setTexture(game.manager.get(game.getOverridenAsset("data/figures/espdogidle.png"), Texture.class),
					clientSizeinit, clientSizeinit);
			bossActor2.setX(clientXinit);
			bossActor2.setY(clientYinit);
			bossActor2.flip = true;
			Color origColor = new Color(bossActor2.getColor());
			bossActor2.setColor(0, 0, 0, 0);
			bossActor2.setVisible(true);
			Action appear2 = Actions.sequence(Actions.delay(2f), Actions.color(new Color(0, 0, 0, 1f), 1f),
					Actions.color(origColor, 2f));
			this.bossActor2.addAction(appear2);

			tutorialElapsedTime = combatTime + 5000;
			this.clientCharacter.clearActions();
			this.hostCharacter.clearActions();
			this.clientCharacter.addAction(Actions.moveTo(clientXinit, clientYinit, 0.1f));
			this.hostCharacter.addAction(Actions.moveTo(hostXinit, hostYinit, 0.1f));
			drawEnemyFighter("idle", "", 0, 0, false);
			drawPCFighter("idle", "", 0, 0, false);

		} else if (option == 21) {

			game.manager.get(game.getOverridenFilename("sound/lightcrackle.ogg"), Sound.class)
					.play(game.soundVolume);
			talkTime = combatTime + 2000;
			showSentence(PropertiesReader.getMessage(game.gameMessages, "talk.boss2.1", game.violenceFilter,
					"##:" + new Color(game.uiSkin.get("lightgrey", Color.class)).mul(0.9f).toString()));
			drawEnemyFighter("middle", "", clientXinit, clientYinit, false);
			this.clientCharacter.clearActions();
			bossActor1.setTexture(
					game.manager.get(game.getOverridenAsset("data/figures/esplightcharge.png"), Texture.class),
					clientSizeinit * Float.parseFloat(clientFighter.size),
					clientSizeinit * Float.parseFloat(clientFighter.size));
			bossActor1.setX(clientCharacter.getX());
			bossActor1.setY(clientCharacter.getY());
			bossActor1.flip = false;
			bossActor2.flip = false;
			bossActor1.params.put("type", "lightcharge");
			this.bossActor1.clearActions();
			// Shown at full alpha for 2 s and then hidden, the same 2000 as the pause.
			Action appear = Actions.sequence(Actions.alpha(1), Actions.show(), Actions.delay(2f), Actions.hide());
			this.bossActor1.addAction(appear);

			tutorialElapsedTime = combatTime + 2000;
			this.hostCharacter.clearActions();
			this.hostCharacter.addAction(Actions.moveTo(hostXinit, hostYinit, 0.1f));
			drawPCFighter("idle", "", 0, 0, false);

		} else if (option >= 30 && option <= 32) {

			CombatEngine.addDebuff(hostFighter, "poison", "poison1", 600000L, combatTime,
					CombatEngine.combatState.hostLog, false);
			talkTime = combatTime + 2000;
			showSentence(PropertiesReader.getMessage(game.gameMessages, "talk.boss3." + option, game.violenceFilter,
					"##:" + new Color(game.uiSkin.get("lightgrey", Color.class)).mul(0.9f).toString()));
			drawEnemyFighter("idle", "", clientXinit, clientYinit, false);
			this.clientCharacter.clearActions();

			tutorialElapsedTime = combatTime + 2000;
			this.hostCharacter.clearActions();
			this.hostCharacter.addAction(Actions.moveTo(hostXinit, hostYinit, 0.1f));
			drawPCFighter("idle", "", 0, 0, false);

		} else if (option >= 40 && option <= 42) {

			game.manager.get(game.getOverridenFilename("sound/smoke.ogg"), Sound.class)
					.play(game.soundVolume);
			talkTime = combatTime + 5000;
			showSentence(PropertiesReader.getMessage(game.gameMessages, "talk.boss3." + option, game.violenceFilter,
					"##:" + new Color(game.uiSkin.get("lightgrey", Color.class)).mul(0.9f).toString()));
			drawEnemyFighter("idle", "", clientXinit, clientYinit, false);
			this.clientCharacter.clearActions();

			bossActor2.flip = MathUtils.randomBoolean();
			bossActor1.clearActions();
			// bossActor1 fades in 1 s and out 2 s after a 1 s delay; bossActor2 starts 0.5 s later
			// and finishes sooner.
			Action appear = Actions.sequence(Actions.alpha(0), Actions.show(), Actions.delay(1f),
					Actions.alpha(1, 1f), Actions.alpha(0, 2f), Actions.hide());
			this.bossActor1.addAction(appear);
			bossActor2.clearActions();
			Action hit = Actions.sequence(Actions.alpha(0), Actions.show(), Actions.delay(1.5f),
					Actions.alpha(1, 0.5f), Actions.alpha(0, 1f), Actions.hide());
			this.bossActor2.addAction(hit);
			// The shard grows to double size over 1 s, hides, then goes back to half scale at once
			// so the next use starts small.
			Action scaleHideDelay = Actions.sequence(Actions.delay(1.5f), Actions.show(), Actions.scaleTo(2, 2, 1),
					Actions.hide(), Actions.scaleTo(0.5f, 0.5f));
			this.combatShardEffect.addAction(scaleHideDelay);

			tutorialElapsedTime = combatTime + 5000;
			this.hostCharacter.clearActions();
			this.hostCharacter.addAction(Actions.moveTo(hostXinit, hostYinit, 0.1f));
			drawPCFighter("idle", "", 0, 0, false);

		}
	}

	public boolean checkBossStep() {
		if (clientFighter.name.equalsIgnoreCase("boss1")) {
			// Actor visibility is the one-shot flag here: step 11 shows bossActor1 and step 12
			// shows bossActor2, so each step fires only once.
			if (!bossActor1.isVisible() && clientFighter.life < 6000) {
				showBossStep(11);
				return true;
			} else if (!bossActor2.isVisible() && clientFighter.life < 3000) {
				showBossStep(12);
				return true;
			}
		} else if (clientFighter.name.equalsIgnoreCase("boss2")) {
			// Setting clientBossSpecial blocks another light charge until it is cleared.
			if (clientAI.itemInterval <= 0 && CombatEngine.combatState.clientBossSpecial.equalsIgnoreCase("")) {
				CombatEngine.combatState.clientBossSpecial = "lightcharge";
				showBossStep(21);
				return true;
			}
		} else if (clientFighter.name.equalsIgnoreCase("boss3") && game.gameMode.equalsIgnoreCase("story")) {
			// The "stage" param has to be set to a String before this runs. The order is 0 to 1,
			// then 1 to 2 below 6000 life, then anything to 3 below 3000. The stage-3 check comes
			// first, so one hit from above 6000 to below 3000 skips step 31/41.
			if (((String) bossActor1.params.get("stage")).equalsIgnoreCase("0")) {
				bossActor1.params.put("stage", "1");
				// The "warbos" reward picks the 40 series over the 30 series; +1 and +2 pick the
				// later lines.
				showBossStep(game.saveGame.get("rewards").contains("warbos") ? 40 : 30);
				return true;
			} else if (!((String) bossActor1.params.get("stage")).equalsIgnoreCase("3") && clientFighter.life < 3000) {
				bossActor1.params.put("stage", "3");
				showBossStep((game.saveGame.get("rewards").contains("warbos") ? 40 : 30) + 2);
				return true;
			} else if (((String) bossActor1.params.get("stage")).equalsIgnoreCase("1") && clientFighter.life < 6000) {
				bossActor1.params.put("stage", "2");
				showBossStep((game.saveGame.get("rewards").contains("warbos") ? 40 : 30) + 1);
				return true;
			}
		}
		return false;
	}

	public void checkExceptionalEvent() {
		if (!CombatEngine.combatState.clientExceptionalEvent.equalsIgnoreCase("")) {

			talkTime = combatTime + 2000;
			showSentence(PropertiesReader.getMessage(game.gameMessages,
					"talk.effect." + CombatEngine.combatState.clientExceptionalEvent, game.violenceFilter,
					"##:" + new Color(game.uiSkin.get("lightgrey", Color.class)).mul(0.9f).toString()));
			// Clearing the event makes each event show once.
			CombatEngine.combatState.clientExceptionalEvent = "";

		}
	}

	/**
	 * Field 0 is the message index. If field 1 is "s", the first two fields are stripped and the
	 * rest is kept whole as the last combat event; otherwise every remaining field is a term with
	 * a three-character prefix and a value.
	 */
	public void executeMessage(StringBuilder message) {
		if (StringList.get(message, 1, "&").equalsIgnoreCase("s")) {
			CombatEngine.combatState.lastCombatEvent = StringList
					.remove(StringList.remove(message, 0, "&"), 0, "&").toString();
			drawCombatStatus(CombatEngine.combatState.lastCombatEvent);
		} else {
			for (int i = 1; i < StringList.size(message, "&"); ++i) {
				String currTerm = StringList.get(message, i, "&");
				try {
					// Terms are mirrored: "h" terms go to clientFighter and "c" terms to
					// hostFighter, and attacker, defender and surge types are swapped the same
					// way. New terms have to follow the same mirroring. Unknown prefixes are
					// ignored.
					if (currTerm.startsWith("hli")) {
						CombatEngine.combatState.clientFighter.life = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("hst")) {
						CombatEngine.combatState.clientFighter.stamina = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("hba")) {
						CombatEngine.combatState.clientFighter.balance = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("hsu")) {
						CombatEngine.combatState.clientFighter.surge = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("cli")) {
						CombatEngine.combatState.hostFighter.life = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("cst")) {
						CombatEngine.combatState.hostFighter.stamina = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("cba")) {
						CombatEngine.combatState.hostFighter.balance = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("csu")) {
						CombatEngine.combatState.hostFighter.surge = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("sta")) {
						CombatEngine.combatState.stage = currTerm.substring(3);
					} else if (currTerm.startsWith("ata")) {
						CombatEngine.combatState.attacker = (currTerm.substring(3).equalsIgnoreCase("host")
								? "client"
								: "host");
					} else if (currTerm.startsWith("def")) {
						CombatEngine.combatState.defender = (currTerm.substring(3).equalsIgnoreCase("host")
								? "client"
								: "host");
					} else if (currTerm.startsWith("ran")) {
						CombatEngine.combatState.randomNumber = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("dir")) {
						CombatEngine.combatState.direction = currTerm.substring(3);
					} else if (currTerm.startsWith("vdi")) {
						CombatEngine.combatState.vulnerableDirection = currTerm.substring(3);
					} else if (currTerm.startsWith("tpr")) {
						CombatEngine.combatState.timePressure = Float.parseFloat(currTerm.substring(3));
					} else if (currTerm.startsWith("asf")) {
						CombatEngine.combatState.assaultFighter = currTerm.substring(3);
					} else if (currTerm.startsWith("asp")) {
						CombatEngine.combatState.assaultPressure = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("hch")) {
						CombatEngine.combatState.hostComboHappenning = currTerm.substring(3);
					} else if (currTerm.startsWith("cch")) {
						CombatEngine.combatState.clientComboHappenning = currTerm.substring(3);
					} else if (currTerm.startsWith("hse")) {
						CombatEngine.combatState.clientSurgeType = currTerm.substring(3);
					} else if (currTerm.startsWith("cse")) {
						CombatEngine.combatState.hostSurgeType = currTerm.substring(3);
					} else if (currTerm.startsWith("ius")) {
						CombatEngine.combatState.isUse = (Integer.parseInt(currTerm.substring(3)) == 1);
					} else if (currTerm.startsWith("aso")) {
						// Sounds, effects and highlights are appended with "," and logs with "#",
						// so they add up until the state is cleared.
						CombatEngine.combatState.soundsToPlay = StringList.append(
								CombatEngine.combatState.soundsToPlay, currTerm.substring(3), ",");
					} else if (currTerm.startsWith("aef")) {
						CombatEngine.combatState.effectsToPlay = StringList.append(
								CombatEngine.combatState.effectsToPlay, currTerm.substring(3), ",");
					} else if (currTerm.startsWith("ahi")) {
						CombatEngine.combatState.highlights = StringList.append(CombatEngine.combatState.highlights,
								currTerm.substring(3), ",");
					} else if (currTerm.startsWith("ahl")) {
						CombatEngine.combatState.hostLog = StringList.append(CombatEngine.combatState.hostLog,
								currTerm.substring(3), "#");
					} else if (currTerm.startsWith("acl")) {
						CombatEngine.combatState.clientLog = StringList.append(CombatEngine.combatState.clientLog,
								currTerm.substring(3), "#");
					} else if (currTerm.startsWith("scl")) {
						CombatEngine.combatState.scenarioLife = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("hdb")) {
						CombatEngine.combatState.clientFighter.debuffs = StringList.create(currTerm.substring(3), ",");
					} else if (currTerm.startsWith("hbu")) {
						CombatEngine.combatState.clientFighter.buffs = StringList.create(currTerm.substring(3), ",");
					} else if (currTerm.startsWith("hiu")) {
						CombatEngine.combatState.clientFighter.itemUses = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("hcs")) {
						CombatEngine.combatState.clientFighter.comboStage = currTerm.substring(3);
					} else if (currTerm.startsWith("cdb")) {
						CombatEngine.combatState.hostFighter.debuffs = StringList.create(currTerm.substring(3), ",");
					} else if (currTerm.startsWith("cbu")) {
						CombatEngine.combatState.hostFighter.buffs = StringList.create(currTerm.substring(3), ",");
					} else if (currTerm.startsWith("ciu")) {
						CombatEngine.combatState.hostFighter.itemUses = Integer.parseInt(currTerm.substring(3));
					} else if (currTerm.startsWith("ccs")) {
						CombatEngine.combatState.hostFighter.comboStage = currTerm.substring(3);
					}
				} catch (NumberFormatException e) {
					Logger.write(Logger.DEBUG, "CombatScreen.executeMessage ignoring malformed term " + currTerm);
				}
			}
		}
	}

	public void sendMessage(String data, boolean forceWait) {

		if (forceWait) {
			hostWait = true;
			clientWait = true;
		}

		if (game.gameMode.equalsIgnoreCase("client")) {
			// Client messages carry a running index, drop the last two characters of data and end
			// in "_c". Each one is sent three times and the receiver's short history discards the
			// copies, so the index must rise on every send or distinct messages will look like
			// duplicates.
			String indexedContent = messageIndex + "_" + data.substring(0, data.length() - 2) + "_c";
			Logger.write(Logger.DEBUG, "CombatScreen.sendMessage sending CLIENT message " + indexedContent);
			++messageIndex;
			game.networkPort.sendData(indexedContent);
			game.networkPort.sendData(indexedContent);
			game.networkPort.sendData(indexedContent);
		} else {
			synchronized (messagesToExecute) {
				// Outside client mode nothing goes on the wire; the message is queued locally with
				// a fixed "0_" index so it still has the index field that executeMessage skips.
				messagesToExecute.addLast(new StringBuilder("0_" + data));
			}
		}
	}

	public void receiveMessage(String indexedContent) {
		StringBuilder parsedMessage = StringList.create(indexedContent, "$");

		// One lock covers both the history and the queue, so the duplicate check and the enqueue
		// happen together.
		synchronized (messagesToExecute) {
			// A packet may bundle several messages separated by "$"; each is checked and queued on
			// its own.
			for (int i = 0; i < StringList.size(parsedMessage, "$"); ++i) {
				StringBuilder currMessage = StringList.create(StringList.get(parsedMessage, i, "$"), "&");
				if (!messageHistory.contains(currMessage.toString())) {
					messageHistory.addLast(currMessage.toString());
					// Only the last five accepted messages are remembered. A copy arriving after
					// five newer distinct messages would run again.
					if (messageHistory.size() > 5) {
						messageHistory.poll();
					}
					messagesToExecute.addLast(currMessage);
				}
			}
		}
	}

	@Override
	public void receivedPacket(String indexedContent) {
		// Field 1 of the "_"-separated packet is the type: "d" is a disconnect, "r" a replay,
		// anything else is combat data.
		StringBuilder parsedMessage = StringList.create(indexedContent, "_");
		String messageType = StringList.get(parsedMessage, 1, "_");
		if (messageType.equalsIgnoreCase("d")) {
			receivedDisconnect = true;
		} else if (messageType.equalsIgnoreCase("r")) {
			receivedReplay = true;
		} else {
			if (game.gameMode.equalsIgnoreCase("client")) {
				receiveMessage(indexedContent);
			} else {
				CombatServer.receiveMessage(indexedContent);
			}
		}
	}

}
