package com.galdetro.slavepits.screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RepeatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.actor.AnimatedActor;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.AI;
import com.galdetro.slavepits.game.CombatEngine;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.game.Story;
import com.galdetro.slavepits.game.Tournament;
import com.galdetro.slavepits.util.Logger;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;
import java.util.Arrays;

/**
 * In the combat game mode, handles the UI for the Host player and local versions
 * of client actions for the Host player and both host and client AI if relevant.
 */
public class CombatScreen extends BaseScreen {

	public Boolean paused = false;

	public Boolean end = false;

	public Fighter hostFighter;
	public Fighter clientFighter;

	public int reputation;
	public String arena;
	public String difficulty;

	public int profits = 0;
	/**
	 * Denominator of the life ratio passed to the reward and advance calls.
	 */
	public int initialLife = 10000;

	public AI hostAI;

	public Boolean tutorialPause;

	public long combatTime;
	public long timeLimitTime;

	public BaseActor combatSurge;

	public BaseActor stunScreen;

	public BaseActor endSplash;
	public Label endLabel;
	public TextButton replayButton;

	public NinePatchActor rewardBackground;
	public Label rewardLabel;
	public Button rewardButton;

	public long talkTime;
	public BaseActor talkBackground;
	public BaseActor talkDirection;

	public Label talkSentence;

	public BaseActor surge;
	public BaseActor useItem;

	public BaseActor claim1;
	public Container<Label> claim1label;

	public BaseActor claim2;
	public Container<Label> claim2label;

	public BaseActor claim3;
	public Container<Label> claim3label;

	public BaseActor claim4;
	public Container<Label> claim4label;

	/**
	 * When true, blocks all host input except surge.
	 */
	public boolean hostWait = false;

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

}
