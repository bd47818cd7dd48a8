/*
 * Holds combat state, or a set of pending changes, in nullable wrapper and builder fields;
 * CombatServer treats null as "not changed" and skips it. init fills the core fields with empty,
 * zero or false defaults but leaves both fighters and every send* field null. The get* methods map
 * the role strings "host" and "client" to the two Fighter references.
 */
package com.galdetro.slavepits.game;

public class CombatState
{
	public String stage;

	// entry
	public Fighter hostFighter;
	public Fighter clientFighter;

	// start
	public String attacker;
	public String defender;
	public String lastCombatEvent;

	// attack start
	public Boolean isUse;
	public String direction;
	public String vulnerableDirection;
	public Float timePressure;

	public String assaultFighter;
	public Integer assaultPressure;
	public Boolean isChain;

	// result
	public StringBuilder effectsToPlay;
	public StringBuilder soundsToPlay;
	public StringBuilder highlights;
	public StringBuilder hostLog;
	public StringBuilder clientLog;

	// secondary
	public String clientSurgeType;
	public String hostSurgeType;
	public String hostComboHappenning;
	public String clientComboHappenning;
	public String clientExceptionalEvent;
	public String clientBossSpecial;

	// tick
	public Integer randomNumber;
	public Integer scenarioLife;

	public Integer sendhli;
	public Integer sendhst;
	public Integer sendhba;
	public Integer sendhsu;
	public Integer sendhiu;

	public String sendhcs;
	public StringBuilder sendhdb;
	public StringBuilder sendhbu;

	public Integer sendcli;
	public Integer sendcst;
	public Integer sendcba;
	public Integer sendcsu;
	public Integer sendciu;

	public String sendccs;
	public StringBuilder sendcdb;
	public StringBuilder sendcbu;

	/**
	 * Does not touch hostFighter, clientFighter or the send* fields, so they must be set
	 * separately.
	 */
	public void init()
	{
		stage = "start";

		attacker = "";
		defender = "";
		lastCombatEvent = "";

		isUse = false;
		direction = "";
		vulnerableDirection = "";
		timePressure = 1f;

		assaultFighter = "";
		assaultPressure = 0;
		isChain = false;

		effectsToPlay = new StringBuilder();
		soundsToPlay = new StringBuilder();
		highlights = new StringBuilder();
		hostLog = new StringBuilder();
		clientLog = new StringBuilder();

		clientSurgeType = "";
		hostSurgeType = "";
		hostComboHappenning = "";
		clientComboHappenning = "";
		clientExceptionalEvent = "";
		clientBossSpecial = "";

		randomNumber = 0;
		scenarioLife = 0;
	}

	/**
	 * Any value other than "host" (case-insensitive), including "", returns clientFighter; a null
	 * attacker throws NullPointerException.
	 */
	public Fighter getAttacker() 
	{
		if (attacker.equalsIgnoreCase("host"))
		{
			return hostFighter;
		}

		return clientFighter;
	}

	/**
	 * Uses the same mapping as getAttacker, applied to the defender field.
	 */
	public Fighter getDefender() 
	{
		if (defender.equalsIgnoreCase("host"))
		{
			return hostFighter;
		}

		return clientFighter;
	}

	/**
	 * Unlike getAttacker, a value that is neither "host" nor "client" returns null, which includes
	 * the "" set by init.
	 */
	public Fighter getAssaultFighter() 
	{
		if (assaultFighter.equalsIgnoreCase("host"))
		{
			return hostFighter;
		}
		else if (assaultFighter.equalsIgnoreCase("client"))
		{
			return clientFighter;
		}

		return null;
	}
}
