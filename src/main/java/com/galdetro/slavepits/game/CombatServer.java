/*
 * Relays combat between host and client over the game's network port. Incoming client messages are
 * split on underscores, checked against the expected sequence number, and appended in order to the
 * combat screen's execution queue. Outgoing, sendUpdates turns every non-null field of
 * CombatEngine.combatStateChanges into tagged segments, numbers each update, keeps the five newest
 * in a history, sends the whole history joined by "$", and then replaces the pending change set.
 * init must run first, because both paths use the static game reference, counters and history.
 */
package com.galdetro.slavepits.game;

import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.Logger;
import com.galdetro.slavepits.util.StringList;

import java.util.LinkedList;

public class CombatServer
{
	/**
	 * Gives access to the combat screen's queue and the network port; it stays null until init is
	 * called.
	 */
	public static SlavePitsGame game;
	/**
	 * Sequence number expected next from the client; a message with any other number is dropped,
	 * so duplicates and skipped numbers are never queued.
	 */
	public static Integer clientMessageNumber = 0;
	/**
	 * Number stamped on the next outgoing history entry; one sendUpdates call can use two numbers,
	 * one for field data and one for the combat event.
	 */
	public static Integer updateMessageNumber = 0;
	/**
	 * Holds up to five recent outgoing entries, oldest first; every send transmits all of them, so
	 * each packet repeats up to four earlier updates.
	 */
	public static LinkedList<String> messageHistory = new LinkedList<String>();

	/**
	 * Resets both counters and the history so that numbering for a new fight starts at 0.
	 */
	public static void init(SlavePitsGame g)
	{
		game = g;
		clientMessageNumber = 0;
		updateMessageNumber = 0;
		messageHistory = new LinkedList<String>();
	}

	/**
	 * The first underscore-separated field must equal clientMessageNumber; for example, with the
	 * counter at 3, "3_..." is queued and the counter becomes 4, while a repeated "2_..." or an
	 * early "5_..." is logged and discarded.
	 */
	public static void receiveMessage(String message)
	{
		StringBuilder parsedMessage = StringList.create(message, "_");

		try
		{
			// A non-numeric first field throws NumberFormatException, which is caught below, so
			// the message is dropped and the counter stays unchanged.
			int receivedClientMessageNumber = Integer.parseInt(StringList.get(parsedMessage, 0, "_"));
			Logger.write(Logger.DEBUG, "CombatServer.receiveMessage receivedClientMessageNumber " + receivedClientMessageNumber);
			if (receivedClientMessageNumber == clientMessageNumber)
			{
				Logger.write(Logger.DEBUG, "CombatServer.receiveMessage handling message " + message);
				clientMessageNumber = receivedClientMessageNumber + 1;
				// Appends while holding the queue's own monitor, so other code that synchronizes
				// on the same list sees a consistent list.
				synchronized (game.combatScreen.messagesToExecute)
				{
					game.combatScreen.messagesToExecute.addLast(parsedMessage);
				}
			}
			else
			{
				Logger.write(Logger.DEBUG, "CombatServer.receiveMessage ignoring out of order message " + message);
			}
		}
		catch (NumberFormatException nfe)
		{
			Logger.write(Logger.DEBUG, "CombatServer.receiveMessage ignoring rogue message " + message);
		}
	}

	/**
	 * Each non-null change is written as a three-letter tag, its value and "&"; for example, stage
	 * "start" and attacker "host" give "stastart&atahost&".
	 */
	public static void sendUpdates(float delta)
	{
		StringBuilder data = new StringBuilder();

		if (CombatEngine.combatStateChanges.stage != null)
		{
			data.append("sta");
			data.append(CombatEngine.combatStateChanges.stage);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.attacker != null)
		{
			data.append("ata");
			data.append(CombatEngine.combatStateChanges.attacker);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.defender != null)
		{
			data.append("def");
			data.append(CombatEngine.combatStateChanges.defender);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.direction != null)
		{
			data.append("dir");
			data.append(CombatEngine.combatStateChanges.direction);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.vulnerableDirection != null)
		{
			data.append("vdi");
			data.append(CombatEngine.combatStateChanges.vulnerableDirection);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.randomNumber != null)
		{
			data.append("ran");
			data.append(CombatEngine.combatStateChanges.randomNumber);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.timePressure != null)
		{
			data.append("tpr");
			data.append(CombatEngine.combatStateChanges.timePressure);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.assaultFighter != null)
		{
			data.append("asf");
			data.append(CombatEngine.combatStateChanges.assaultFighter);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.assaultPressure != null)
		{
			data.append("asp");
			data.append(CombatEngine.combatStateChanges.assaultPressure);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.hostComboHappenning != null)
		{
			data.append("hch");
			data.append(CombatEngine.combatStateChanges.hostComboHappenning);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.clientComboHappenning != null)
		{
			data.append("cch");
			data.append(CombatEngine.combatStateChanges.clientComboHappenning);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.hostSurgeType != null)
		{
			data.append("hse");
			data.append(CombatEngine.combatStateChanges.hostSurgeType);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.clientSurgeType != null)
		{
			data.append("cse");
			data.append(CombatEngine.combatStateChanges.clientSurgeType);
			data.append("&");
		}

		// Booleans go on the wire as 1 or 0, not as true/false.
		if (CombatEngine.combatStateChanges.isUse != null)
		{
			data.append("ius");
			data.append(CombatEngine.combatStateChanges.isUse ? 1: 0);
			data.append("&");
		}

		// Builder fields are sent as their accumulated text, so any "&" inside that text would
		// also appear in the output.
		if (CombatEngine.combatStateChanges.soundsToPlay != null)
		{
			data.append("aso");
			data.append(CombatEngine.combatStateChanges.soundsToPlay.toString());
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.effectsToPlay != null)
		{
			data.append("aef");
			data.append(CombatEngine.combatStateChanges.effectsToPlay.toString());
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.highlights != null)
		{
			data.append("ahi");
			data.append(CombatEngine.combatStateChanges.highlights.toString());
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.hostLog != null)
		{
			data.append("ahl");
			data.append(CombatEngine.combatStateChanges.hostLog.toString());
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.clientLog != null)
		{
			data.append("acl");
			data.append(CombatEngine.combatStateChanges.clientLog.toString());
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.scenarioLife != null)
		{
			data.append("scl");
			data.append(CombatEngine.combatStateChanges.scenarioLife);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendhli != null)
		{
			data.append("hli");
			data.append(CombatEngine.combatStateChanges.sendhli);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendhst != null)
		{
			data.append("hst");
			data.append(CombatEngine.combatStateChanges.sendhst);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendhba != null)
		{
			data.append("hba");
			data.append(CombatEngine.combatStateChanges.sendhba);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendhsu != null)
		{
			data.append("hsu");
			data.append(CombatEngine.combatStateChanges.sendhsu);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendhiu != null)
		{
			data.append("hiu");
			data.append(CombatEngine.combatStateChanges.sendhiu);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendhcs != null)
		{
			data.append("hcs");
			data.append(CombatEngine.combatStateChanges.sendhcs);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendhdb != null)
		{
			data.append("hdb");
			data.append(CombatEngine.combatStateChanges.sendhdb);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendhbu != null)
		{
			data.append("hbu");
			data.append(CombatEngine.combatStateChanges.sendhbu);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendcli != null)
		{
			data.append("cli");
			data.append(CombatEngine.combatStateChanges.sendcli);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendcst != null)
		{
			data.append("cst");
			data.append(CombatEngine.combatStateChanges.sendcst);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendcba != null)
		{
			data.append("cba");
			data.append(CombatEngine.combatStateChanges.sendcba);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendcsu != null)
		{
			data.append("csu");
			data.append(CombatEngine.combatStateChanges.sendcsu);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendciu != null)
		{
			data.append("ciu");
			data.append(CombatEngine.combatStateChanges.sendciu);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendccs != null)
		{
			data.append("ccs");
			data.append(CombatEngine.combatStateChanges.sendccs);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendcdb != null)
		{
			data.append("cdb");
			data.append(CombatEngine.combatStateChanges.sendcdb);
			data.append("&");
		}

		if (CombatEngine.combatStateChanges.sendcbu != null)
		{
			data.append("cbu");
			data.append(CombatEngine.combatStateChanges.sendcbu);
			data.append("&");
		}

		boolean send = false;
		if (data.length() > 0)
		{
			// Drops the trailing "&" and prefixes the entry number; with updateMessageNumber 7 the
			// entry is "7&stastart&atahost".
			messageHistory.addLast(updateMessageNumber + "&" + data.substring(0, data.length() - 1));
			updateMessageNumber++;
			// Caps the history at five entries by removing the oldest from the head.
			if (messageHistory.size() > 5)
			{
				messageHistory.poll();
			}

			send = true;
			// A fresh builder keeps the field data out of the combat-event entry built next.
			data = new StringBuilder();
		}

		// The last combat event always gets its own entry, "s&" plus the event, numbered after any
		// field entry; e.g. "8&s&hit".
		if (CombatEngine.combatStateChanges.lastCombatEvent != null)
		{
			data.append("s");
			data.append("&");
			data.append(CombatEngine.combatStateChanges.lastCombatEvent);

			// No trailing "&" is added here, so there is nothing to strip.
			messageHistory.addLast(updateMessageNumber + "&" + data);
			updateMessageNumber++;
			if (messageHistory.size() > 5)
			{
				messageHistory.poll();
			}

			send = true;
		}

		if (send)
		{
			StringBuilder finalMessage = new StringBuilder();
			// Joins the entries with "$"; the substring below removes the final separator, giving
			// for example "7&stastart$8&s&hit".
			for (int i = 0; i < messageHistory.size(); i++)
			{
				finalMessage.append(messageHistory.get(i));
				finalMessage.append("$");
			}

			game.networkPort.sendData(finalMessage.substring(0, finalMessage.length() - 1));
			// The new CombatState is not init()-ed, so all its fields start null, and the next
			// call serializes only fields assigned after this point.
			CombatEngine.combatStateChanges = new CombatState();
		}
	}
}
