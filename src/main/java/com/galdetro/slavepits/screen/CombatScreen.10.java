package com.galdetro.slavepits.screen;

import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.game.AI;
import com.galdetro.slavepits.game.CombatEngine;
import com.galdetro.slavepits.game.CombatServer;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.util.Logger;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;
import java.util.LinkedList;

/**
 * Combat screen: boss-phase sequencing, exceptional combat events, and the
 * sending, receiving and dispatching of combat network messages.
 */
public class CombatScreen extends BaseScreen {

	/**
	 * null means no such packet has arrived yet.
	 */
	public Boolean receivedDisconnect = null;
	public Boolean receivedReplay = null;

	public Fighter hostFighter, clientFighter;
	public AI clientAI;

	public Boolean tutorialPause;
	public long tutorialElapsedTime;

	public long combatTime;
	public BaseActor overlay;

	public BaseActor combatShardEffect;
	public long talkTime;
	public BaseActor bossActor1;
	public BaseActor bossActor2;
	public Stack hostCharacter, clientCharacter;
	public float clientSizeinit = 0, clientXinit = 0, clientYinit = 0, hostXinit = 0, hostYinit = 0;

	public boolean hostWait = false, clientWait = false;
	public int messageIndex = 0;
	public LinkedList<String> messageHistory = new LinkedList<>();
	public LinkedList<StringBuilder> messagesToExecute = new LinkedList<>();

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
