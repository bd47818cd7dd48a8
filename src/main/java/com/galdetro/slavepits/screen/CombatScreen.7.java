package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.utils.Align;
import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.actor.AnimatedActor;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.AI;
import com.galdetro.slavepits.game.CombatEngine;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.util.Logger;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;

/**
 * Combat screen between the local host fighter and the opposing client fighter. drawCombatStatus
 * turns each combat engine status into buttons, poses, sounds and timings.
 */
public class CombatScreen extends BaseScreen
{
	/**
	 * Base length in milliseconds of the parry, dodge and hit resolution phases. Those phases set
	 * actionTime to this plus half of the combat state's randomNumber. With randomNumber 400 that
	 * is 1000 + 200 = 1200 ms, and labelTime is set to the same value.
	 */
	private static long	RESOLUTION_TIME		= 1000;

	// Delay in milliseconds before the buttons of a phase show up
	public static float	PHASE_TIME			= 100f;

	/**
	 * Base attack window in milliseconds. It is scaled by playerTimeMultiplier in single player
	 * when the host attacks, and by 5 in slomo when the host attacks. It is then scaled again by
	 * clamp(timePressure * 2, 0.5, 1), so the window never drops below half.
	 */
	private float			ATTACK_TIME			= 1000f;

	/**
	 * Compared by identity with the combat state's attacker and defender to decide which side owns
	 * each phase.
	 */
	public Fighter			hostFighter;
	public Fighter			clientFighter;

	public String			arena;

	/**
	 * Sound id of the crowd loop, used to change its volume on hits.
	 */
	public long				crowdSound;

	public int				profits				= 0;

	/**
	 * Called on every single player phase without a null check. hostAI is optional and always
	 * null-checked.
	 */
	public AI				clientAI;
	public AI				hostAI;

	/**
	 * Milliseconds clock compared against talkTime, and used as the base for shakeTime and
	 * lastStatusTime.
	 */
	public long				combatTime;

	public BaseActor		timeLimitIndex;

	// Action time for client characters adjustments
	public long				actionTime;

	// Last status time for client characters adjustments
	public long				lastStatusTime;

	/**
	 * Makes the host's own attack and defence windows five times longer.
	 */
	public boolean			slomo				= false;

	// Overlay to soften the background hitting status
	public BaseActor		overlay;

	// Optional hits targetted on client and host fighters
	public BaseActor		combatHitClient;
	public BaseActor		combatHitHost;

	// Optional parry aura
	public AnimatedActor	combatParry;

	// Optional dodge aura
	public AnimatedActor	combatDodgeLeft;
	public AnimatedActor	combatDodgeRight;

	// Optional combat items effects
	public BaseActor		combatShardEffect;
	public BaseActor		combatPowderEffect;
	public BaseActor		combatNetEffect;

	// Bar indicating the current balance of power
	public BaseActor		pressureBar;

	// Optional identification of type and timing of combo hits
	public AnimatedActor	comboHitParry;
	public AnimatedActor	comboHitDodge;

	// Displays remaining time to perform an action
	public Label			timeLimitLabel;
	// Combat notifications
	public Label			combatLabel;
	// How long should the combat label remain visible?
	public long				labelTime;
	// Until when should the screen remain shaken during critical hits
	public long				shakeTime;
	// When should the initial screen zoom be removed?
	public long				clearCamera;
	// Lightning flash over the screen
	public BaseActor		lightningScreen;
	// Displays end round result
	public Label			endLabel;

	// Current scenario enabled, if any
	public String			scenario;
	// The scenario stand in the fore
	public BaseActor		scenarioFront;

	// Time until which talks of messages are visible
	public long				talkTime;
	public BaseActor		talkBackground;
	public BaseActor		talkDirection;
	public Label			talkSentence;

	// Visual main direction
	public AnimatedActor	upMiddleAttack;
	public AnimatedActor	centerLeftAttack;
	public AnimatedActor	centerRightAttack;
	public AnimatedActor	upMiddleParry;
	public AnimatedActor	centerLeftParry;
	public AnimatedActor	centerRightParry;
	public AnimatedActor	downLeft;
	public AnimatedActor	downRight;

	public BaseActor		upMiddleAttackb;
	public BaseActor		centerLeftAttackb;
	public BaseActor		centerRightAttackb;
	public BaseActor		upMiddleParryb;
	public BaseActor		centerLeftParryb;
	public BaseActor		centerRightParryb;
	public BaseActor		downLeftb;
	public BaseActor		downRightb;

	// Surge bar
	public BaseActor		surge;

	// Use item button
	public BaseActor		useItem;

	// Optional attack prefiguration for bosses
	public BaseActor		bossActor1;
	public BaseActor		bossActor2;

	// Claim buttons
	public BaseActor		claim1;
	public Container<Label>	claim1label;
	public BaseActor		claim2;
	public Container<Label>	claim2label;
	public BaseActor		claim3;
	public Container<Label>	claim3label;
	public BaseActor		claim4;
	public Container<Label>	claim4label;

	/**
	 * Actions are always cleared before new moves are queued, so moves from two phases never run
	 * together.
	 */
	public Stack			hostCharacter;
	public BaseActor		baseEventBar;
	public BaseActor		surgeEventBar;
	public Stack			clientCharacter;
	public BaseActor		clientKneel;
	public BaseActor		clientCorpse;

	// Initial coordinates of the client player character
	public float			clientXinit			= 0f;
	public float			clientYinit			= 0f;
	public float			clientMoveinit		= 0f;

	// Initial coordinates of the host player character
	public float			hostXinit			= 0f;
	public float			hostYinit			= 0f;
	public float			hostMoveinit		= 0f;

	// Is the host waiting for the result of a specific phase of combat?
	public boolean			hostWait			= false;

	// Is the client waiting for the result of a specific phase of combat?
	public boolean			clientWait			= false;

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

}
