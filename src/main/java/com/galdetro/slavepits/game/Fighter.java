/*
 * Holds one combatant's appearance strings, five equipment slots, talent maps, a services string
 * and combat counters, and provides static helpers that move a fighter between forms.
 * fighterToString and stringToFighter round-trip the persistent subset through a ';'/',' text
 * format. createOpponent, changeAppearance and updateSpecials fill fields from the shared
 * game.stats JSON tables and the save-game phase. clone copies either the persistent subset or the
 * combat state as well. loadFighterAssets and unloadFighterAssets rebuild texture paths from the
 * same fields, so a fighter must stay unchanged between the two calls for the paths to match.
 */
package com.galdetro.slavepits.game;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.MathUtils;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.util.Logger;
import com.galdetro.slavepits.util.StringList;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Plain mutable data holder with all fields public. None of the static methods modifies the
 * fighter passed in: they read it, or build and return a new fighter or clone. Callers of
 * updateSpecials and changeAppearance must therefore keep the returned object.
 */
public class Fighter {

	/**
	 * Key into the stats table parts.portraits, which supplies colors, size, hurt and a special
	 * flag. It also forms part of the client head texture name, and getNameByPortrait matches it
	 * against opponent entries.
	 */
	public String portrait;
	/**
	 * Key into parts.bodyTypes, which supplies skinType, special, skinExtra and bodyExtra.
	 * Opponent data may hold two choices as 'first#second'; createOpponent and changeAppearance
	 * keep only one of them, so the value they store has no '#'.
	 */
	public String bodyType;
	/**
	 * createOpponent and changeAppearance take this from the resolved bodyType's entry. The client
	 * skin texture is named 'body' + skinType + bodySubType + 'skin'.
	 */
	public String skinType;
	/**
	 * Appended after bodyType or skinType in the client body, accessory and base torso-armor
	 * texture names. With bodyType '1' and bodySubType '2', the base body texture is body12.png.
	 */
	public String bodySubType;
	/**
	 * Last component of arm, weapon and off-hand texture names. The 'pc' texture set also appends
	 * it to the shard, powder and net 1h images.
	 */
	public String armsType;
	/**
	 * Placed before the portrait key in the client head texture name. headType '1' with portrait
	 * p5 gives body1p5, plus the head tier's imageSuffix when a helmet is shown.
	 */
	public String headType;
	/**
	 * A ':'-separated list of accessory ids; loadFighterAssets loads one bodycomp texture per
	 * entry. Raw opponent data may wrap it in '#' phase choices and ';' alternatives, which
	 * createOpponent and changeAppearance reduce to a single list.
	 */
	public String accessoryTypes;
	/**
	 * Skin, body and accessory colors are copied from the portrait entry. This class only stores,
	 * serializes and clones them.
	 */
	public String skinColor;
	public String bodyColor;
	public String accessoryColor;
	/**
	 * Kept as text, default '1.0', and read from the portrait entry. It is never parsed in this
	 * class.
	 */
	public String size;
	/**
	 * createOpponent sets this to the opponent key. updateSpecials uses it to find the opponent's
	 * own special, and the asset methods test it for the substrings boss1, boss2 and boss3.
	 */
	public String name;
	/**
	 * Copied from opponent data and by clone, but fighterToString does not write it, so a fighter
	 * rebuilt from text has an empty behavior.
	 */
	public String behavior;
	/**
	 * Text from the portrait entry, default '1:0.5'. This class only stores, serializes and copies
	 * it.
	 */
	public String hurt;
	/**
	 * A '-'-joined list of flags built by updateSpecials. The asset code tests it with contains,
	 * so a flag matches anywhere in the string. For example, 'nohel' makes the head use its
	 * untiered texture even when a helmet is worn, and 'nocut' and 'nocul' skip the two
	 * torso-armor layers.
	 */
	public String special;

	/**
	 * Equipment slots; null means the slot is empty, and fighterToString writes it as 'e'. The
	 * asset methods read weapon.id and weapon.tier directly, so they need a weapon, while the
	 * other four slots are optional there.
	 */
	public Equipment weapon;
	public Equipment offHand;
	public Equipment body;
	public Equipment head;
	public Equipment arms;

	/**
	 * Maps a talent name to its level. A build step without an explicit level stores -1, and
	 * calculateCurrentReputation costs any level of 0 or below once, under the bare name.
	 */
	public HashMap<String, Integer> talents;
	/**
	 * Maps a talent key to a level, taken from tournament 'talentsBlocked' data. createOpponent
	 * keeps the smallest level seen for each key. It is serialized the same way as talents.
	 */
	public HashMap<String, Integer> talentsBlocked;

	/**
	 * ':'-separated service entries built by createOpponent, such as 'upgradeweapon-2',
	 * 'upgradearmor-1', 'shard', 'powder', 'net' or 'potion'. The empty string means none and is
	 * serialized as 'e'.
	 */
	public String services;
	/**
	 * createOpponent sums this over the build steps: talent costs from the stats table, plus 100
	 * per service step, minus 50 extra for an armor upgrade. calculateCurrentReputation recomputes
	 * only the talent part from the talents map.
	 */
	public int reputation;
	/**
	 * Copied only by a full clone and never serialized.
	 */
	public int itemUses;
	/**
	 * clone copies isPlayer. isHost is never copied, so every clone starts with isHost false.
	 */
	public boolean isPlayer;
	public boolean isHost;

	/**
	 * Combat state copied only by a full clone. buffs and debuffs get new builders holding the
	 * same text; effects and knownCombos get new lists that still hold the same elements.
	 */
	public StringBuilder buffs;
	public StringBuilder debuffs;
	public ArrayList<Effect> effects;
	public ArrayList<String> knownCombos;
	public String comboStage;

	/**
	 * Resource pairs start at 10000/10000 and surge at 0. Only life and the three maxima are
	 * serialized, so stringToFighter leaves balance and stamina at 10000 whatever the maxima say.
	 * A non-full clone also resets life, balance, stamina and surge to these defaults.
	 */
	public int life;
	public int maxLife;
	public int balance;
	public int maxBalance;
	public int stamina;
	public int maxStamina;
	public int surge;

	/**
	 * This class only sets these cached numbers to 0 and copies them in a full clone; it never
	 * computes them.
	 */
	public int preCalculatedCriticalChance;
	public int preCalculatedDamageReduction;

	/**
	 * Every string starts non-null and every collection empty, so the string comparisons and map
	 * loops in the static methods run on a fresh fighter without null checks. Part types default
	 * to '1'.
	 */
	public Fighter() {

		portrait = "";
		bodyType = "1";
		skinType = "1";
		bodySubType = "1";
		armsType = "1";
		headType = "1";
		accessoryTypes = "";
		skinColor = "";
		bodyColor = "";
		accessoryColor = "";
		size = "1.0";
		name = "";
		behavior = "";
		hurt = "1:0.5";
		special = "";

		weapon = null;
		offHand = null;
		body = null;
		head = null;
		arms = null;

		talents = new HashMap<String, Integer>();
		talentsBlocked = new HashMap<String, Integer>();

		services = "";
		reputation = 0;
		itemUses = 0;
		isPlayer = false;
		isHost = false;

		buffs = new StringBuilder();
		debuffs = new StringBuilder();
		effects = new ArrayList<Effect>();

		knownCombos = new ArrayList<String>();
		this.comboStage = "";

		life = 10000;
		maxLife = 10000;
		balance = 10000;
		maxBalance = 10000;
		stamina = 10000;
		maxStamina = 10000;
		surge = 0;

		preCalculatedCriticalChance = 0;
		preCalculatedDamageReduction = 0;

	}

	/**
	 * Encodes the persistent subset as 13 ';'-terminated sections: 14 comma-separated style
	 * fields; life, maxLife, maxStamina and maxBalance; five equipment slots as 'id,tier'; talents
	 * and blocked talents as 'key:level,...'; and services. Empty slots, maps and services are
	 * written as 'e'. Field values must not contain ',' or ';', or stringToFighter will read them
	 * into the wrong fields.
	 */
	public static String fighterToString(Fighter fighterToConvert) {

		StringBuilder result = new StringBuilder();

		// A null fighter skips everything, so only the debug line is written and '' is returned.
		// stringToFighter turns '' back into a default fighter.
		if (fighterToConvert != null) {

			// This order must match the indices stringToFighter reads: portrait is 0, size 10,
			// hurt 11, special 12 and name 13. Example: a default fighter named n gives
			// ',1,1,1,1,1,,,,,1.0,1:0.5,,n'.
			result.append(fighterToConvert.portrait);
			result.append(",");
			result.append(fighterToConvert.bodyType);
			result.append(",");
			result.append(fighterToConvert.skinType);
			result.append(",");
			result.append(fighterToConvert.bodySubType);
			result.append(",");
			result.append(fighterToConvert.armsType);
			result.append(",");
			result.append(fighterToConvert.headType);
			result.append(",");
			result.append(fighterToConvert.accessoryTypes);
			result.append(",");
			result.append(fighterToConvert.skinColor);
			result.append(",");
			result.append(fighterToConvert.bodyColor);
			result.append(",");
			result.append(fighterToConvert.accessoryColor);
			result.append(",");
			result.append(fighterToConvert.size);
			result.append(",");
			result.append(fighterToConvert.hurt);
			result.append(",");
			result.append(fighterToConvert.special);
			result.append(",");
			result.append(fighterToConvert.name);

			// Only life and the maxima are stored. Stamina, balance, surge, behavior and
			// reputation are left out.
			result.append(";");
			result.append(fighterToConvert.life);
			result.append(";");
			result.append(fighterToConvert.maxLife);
			result.append(";");
			result.append(fighterToConvert.maxStamina);
			result.append(";");
			result.append(fighterToConvert.maxBalance);
			result.append(";");

			// A weapon with id w and tier wood adds 'w,wood', and an empty slot adds 'e'. Every
			// section, even an empty one, ends with ';', so the section count stays at 13.
			if (fighterToConvert.weapon != null) {
				result.append(fighterToConvert.weapon.id);
				result.append(",");
				result.append(fighterToConvert.weapon.tier);
			} else {
				result.append("e");
			}
			result.append(";");

			if (fighterToConvert.offHand != null) {
				result.append(fighterToConvert.offHand.id);
				result.append(",");
				result.append(fighterToConvert.offHand.tier);
			} else {
				result.append("e");
			}
			result.append(";");

			if (fighterToConvert.body != null) {
				result.append(fighterToConvert.body.id);
				result.append(",");
				result.append(fighterToConvert.body.tier);
			} else {
				result.append("e");
			}
			result.append(";");

			if (fighterToConvert.head != null) {
				result.append(fighterToConvert.head.id);
				result.append(",");
				result.append(fighterToConvert.head.tier);
			} else {
				result.append("e");
			}
			result.append(";");

			if (fighterToConvert.arms != null) {
				result.append(fighterToConvert.arms.id);
				result.append(",");
				result.append(fighterToConvert.arms.tier);
			} else {
				result.append("e");
			}
			result.append(";");

			// Each entry is written with a trailing ','. Entry order follows HashMap iteration, so
			// it can differ between fighters, but parsing does not depend on it.
			if ( !fighterToConvert.talents.isEmpty()) {

				for (String currTalent : fighterToConvert.talents.keySet()) {

					result.append(currTalent);
					result.append(":");
					result.append(fighterToConvert.talents.get(currTalent));
					result.append(",");

				}

				// The map is non-empty here, so at least one ',' was appended, and this removes
				// exactly that last one. Example: {a=1, b=-1} becomes 'a:1,b:-1' or 'b:-1,a:1'.
				result.setLength(result.length() - 1);

			} else {
				result.append("e");
			}
			result.append(";");

			if ( !fighterToConvert.talentsBlocked.isEmpty()) {

				for (String currTalent : fighterToConvert.talentsBlocked.keySet()) {

					result.append(currTalent);
					result.append(":");
					result.append(fighterToConvert.talentsBlocked.get(currTalent));
					result.append(",");

				}

				result.setLength(result.length() - 1);

			} else {
				result.append("e");
			}
			result.append(";");

			// The 'e' placeholder matters most here. split(';') in stringToFighter drops trailing
			// empty strings, so an empty last section would vanish and index 12 would be out of
			// bounds.
			if ( !fighterToConvert.services.equalsIgnoreCase("")) {
				result.append(fighterToConvert.services);
			} else {
				result.append("e");
			}
			result.append(";");

		}

		// Logged at DEBUG level in every case, including for null input.
		Logger.write(Logger.DEBUG, "Fighter.fighterToString " + result);

		return result.toString();

	}

	/**
	 * Parses text written by fighterToString into a new fighter. Anything the format does not
	 * carry (behavior, stamina, balance, surge, effects, reputation, isPlayer) keeps its
	 * constructor default. Empty input returns a default fighter. A null string throws on the
	 * first comparison, and a malformed section throws from array indexing or Integer.parseInt.
	 */
	public static Fighter stringToFighter(String convertedFighter) {

		Fighter result = new Fighter();

		Logger.write(Logger.DEBUG, "Fighter.stringToFighter " + convertedFighter);

		if ( !convertedFighter.equalsIgnoreCase("")) {

			// Without a limit, split drops only trailing empty strings. fighterToString never
			// leaves the last section empty, so indices 0 to 12 exist.
			String[] fighterData = convertedFighter.split(";");

			// fighterToString always writes 13 commas in this section, so the test fails only for
			// text that starts directly with ';'.
			if ( !fighterData[0].equalsIgnoreCase("")) {

				// The -1 limit keeps trailing empty fields, such as an empty name after the final
				// comma, so style[13] exists even when the name is ''.
				String[] style = fighterData[0].split(",", -1);

				result.portrait = style[0];
				result.bodyType = style[1];
				result.skinType = style[2];
				result.bodySubType = style[3];
				result.armsType = style[4];
				result.headType = style[5];
				result.accessoryTypes = style[6];
				result.skinColor = style[7];
				result.bodyColor = style[8];
				result.accessoryColor = style[9];
				result.size = style[10];
				result.hurt = style[11];
				result.special = style[12];
				result.name = style[13];

			}

			// Stamina and balance are not restored from their maxima; they stay at the
			// constructor's 10000.
			result.life = Integer.parseInt(fighterData[1]);
			result.maxLife = Integer.parseInt(fighterData[2]);
			result.maxStamina = Integer.parseInt(fighterData[3]);
			result.maxBalance = Integer.parseInt(fighterData[4]);

			// Each slot section is either 'e' or 'id,tier'. A new Equipment is built with only id
			// and tier set.
			if ( !fighterData[5].equalsIgnoreCase("e")) {

				result.weapon = new Equipment();
				result.weapon.id = fighterData[5].split(",")[0];
				result.weapon.tier = fighterData[5].split(",")[1];

			}

			if ( !fighterData[6].equalsIgnoreCase("e")) {

				result.offHand = new Equipment();
				result.offHand.id = fighterData[6].split(",")[0];
				result.offHand.tier = fighterData[6].split(",")[1];

			}

			if ( !fighterData[7].equalsIgnoreCase("e")) {

				result.body = new Equipment();
				result.body.id = fighterData[7].split(",")[0];
				result.body.tier = fighterData[7].split(",")[1];

			}

			if ( !fighterData[8].equalsIgnoreCase("e")) {

				result.head = new Equipment();
				result.head.id = fighterData[8].split(",")[0];
				result.head.tier = fighterData[8].split(",")[1];

			}

			if ( !fighterData[9].equalsIgnoreCase("e")) {

				result.arms = new Equipment();
				result.arms.id = fighterData[9].split(",")[0];
				result.arms.tier = fighterData[9].split(",")[1];

			}

			// Each ',' entry is 'name:level', and the level is parsed as an int, so the -1 stored
			// for a levelless build step round-trips.
			if ( !fighterData[10].equalsIgnoreCase("e")) {

				for (String currTalent : fighterData[10].split(",")) {
					result.talents.put(currTalent.split(":")[0], Integer.parseInt(currTalent.split(":")[1]));
				}

			}

			if ( !fighterData[11].equalsIgnoreCase("e")) {

				for (String currTalent : fighterData[11].split(",")) {
					result.talentsBlocked.put(currTalent.split(":")[0], Integer.parseInt(currTalent.split(":")[1]));
				}

			}

			// Services stay as the raw ':'-separated string; only the 'e' placeholder is turned
			// back into ''.
			if ( !fighterData[12].equalsIgnoreCase("e")) {
				result.services = fighterData[12];
			}

		}

		return result;

	}

	/**
	 * Builds a new opponent from game.stats, using the 'opponents' entry for the key, or the
	 * tournament 'characters' entry when isTournament is set. It resolves appearance by save-game
	 * phase, copies portrait data, computes specials, reads the optional maxima and the equipment
	 * list, then replays the '#'-separated build until reputation reaches maxReputation (0 means
	 * no limit). Tournament entries also add blocked talents. Unknown keys or missing fields throw
	 * from the org.json lookups.
	 */
	public static Fighter createOpponent(SlavePitsGame game, String opponent, int maxReputation, boolean isTournament) {

		Fighter result = new Fighter();

		JSONObject opponentData;

		if (isTournament) {

			opponentData = (JSONObject) game.stats.get("tournament").getJSONObject("characters").get(opponent);

		} else {

			opponentData = (JSONObject) game.stats.get("opponents").get(opponent);

		}

		// The opponent key doubles as the name, which updateSpecials later uses to find the same
		// entry again.
		result.name = opponent;
		result.portrait = opponentData.getString("portrait");

		result.bodyType = opponentData.getString("bodyType");
		// For 'first#second' body types, the first is used when there is no save game or the phase
		// is 'pits', and the second in any other phase. isEmpty is checked first, so get('phase')
		// is never called on an empty save.
		if (result.bodyType.contains("#")) {
			if (game.saveGame.isEmpty() || game.saveGame.get("phase").equalsIgnoreCase("pits")) {
				result.bodyType = result.bodyType.split("#")[0];
			} else {
				result.bodyType = result.bodyType.split("#")[1];
			}
		}

		// Must come after the '#' choice, because the resolved bodyType is the key into
		// parts.bodyTypes.
		result.skinType = game.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(result.bodyType).getString("skinType");
		result.bodySubType = opponentData.getString("bodySubType");
		result.armsType = opponentData.getString("armsType");
		result.headType = opponentData.getString("headType");

		result.accessoryTypes = opponentData.getString("accessoryTypes");
		// Follows the same 'pits' rule as bodyType. The '#' choice is made before the ';'
		// alternatives below, so each half of 'a#b' can hold its own alternatives.
		if (result.accessoryTypes.contains("#")) {
			if (game.saveGame.isEmpty() || game.saveGame.get("phase").equalsIgnoreCase("pits")) {
				result.accessoryTypes = result.accessoryTypes.split("#")[0];
			} else {
				result.accessoryTypes = result.accessoryTypes.split("#")[1];
			}
		}

		// ';' alternatives are chosen by phase. With no save or an empty phase, one is picked at
		// random; MathUtils.random(n) includes n, so 'x;y;z' gives index 0 to 2. 'coliseum' takes
		// the last alternative and 'caravan' the first.
		if (result.accessoryTypes.contains(";")) {
			if (game.saveGame.isEmpty() || game.saveGame.get("phase").equalsIgnoreCase("")) {
				result.accessoryTypes = result.accessoryTypes.split(";")[MathUtils.random(result.accessoryTypes.split(";").length - 1)];
			} else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
				result.accessoryTypes = result.accessoryTypes.split(";")[result.accessoryTypes.split(";").length - 1];
			} else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
				result.accessoryTypes = result.accessoryTypes.split(";")[0];
			} else {
				// Any other phase takes index 0 when the whole string has no ':', and index 1 when
				// it has one or more, because the count of ':'-parts minus one is clamped to 0..1.
				// Example: 'a:b;c' has two ':'-parts, so 'c' is taken.
				result.accessoryTypes = result.accessoryTypes.split(";")[MathUtils.clamp(result.accessoryTypes.split(":").length - 1, 0, 1)];
			}
		}

		// All five values come from the portrait's entry in parts.portraits; changeAppearance uses
		// the same lookup.
		result.skinColor = game.stats.get("parts").getJSONObject("portraits").getJSONObject(result.portrait).getString("skinColor");
		result.bodyColor = game.stats.get("parts").getJSONObject("portraits").getJSONObject(result.portrait).getString("bodyColor");
		result.accessoryColor = game.stats.get("parts").getJSONObject("portraits").getJSONObject(result.portrait).getString("accessoryColor");
		result.size = game.stats.get("parts").getJSONObject("portraits").getJSONObject(result.portrait).getString("size");
		result.hurt = game.stats.get("parts").getJSONObject("portraits").getJSONObject(result.portrait).getString("hurt");

		// updateSpecials returns a full clone, so the result is reassigned. It needs name,
		// bodyType and portrait, all of which are set by this point.
		result = updateSpecials(game, result, isTournament);

		// The maxima are stored as optional strings; a missing or empty value keeps the 10000
		// default. life is not adjusted to match, so it stays 10000.
		if (opponentData.has("maxLife") && !opponentData.getString("maxLife").equalsIgnoreCase("")) {
			result.maxLife = Integer.parseInt(opponentData.getString("maxLife"));
		}
		if (opponentData.has("maxStamina") && !opponentData.getString("maxStamina").equalsIgnoreCase("")) {
			result.maxStamina = Integer.parseInt(opponentData.getString("maxStamina"));
		}
		if (opponentData.has("maxBalance") && !opponentData.getString("maxBalance").equalsIgnoreCase("")) {
			result.maxBalance = Integer.parseInt(opponentData.getString("maxBalance"));
		}
		result.behavior = opponentData.getString("behavior");

		// 'equipment' holds five ':'-separated ids in the order weapon, off-hand, body, head,
		// arms, with 'empty' for none. Every piece starts at tier 'wood', and build steps may
		// upgrade it. Example: 'w:empty:b:empty:a' fills weapon, body and arms.
		if ( !opponentData.getString("equipment").split(":")[0].equalsIgnoreCase("empty")) {
			result.weapon = new Equipment();
			result.weapon.id = opponentData.getString("equipment").split(":")[0];
			result.weapon.tier = "wood";
		}

		if ( !opponentData.getString("equipment").split(":")[1].equalsIgnoreCase("empty")) {
			result.offHand = new Equipment();
			result.offHand.id = opponentData.getString("equipment").split(":")[1];
			result.offHand.tier = "wood";
		}

		if ( !opponentData.getString("equipment").split(":")[2].equalsIgnoreCase("empty")) {
			result.body = new Equipment();
			result.body.id = opponentData.getString("equipment").split(":")[2];
			result.body.tier = "wood";
		}

		if ( !opponentData.getString("equipment").split(":")[3].equalsIgnoreCase("empty")) {
			result.head = new Equipment();
			result.head.id = opponentData.getString("equipment").split(":")[3];
			result.head.tier = "wood";
		}

		if ( !opponentData.getString("equipment").split(":")[4].equalsIgnoreCase("empty")) {
			result.arms = new Equipment();
			result.arms.id = opponentData.getString("equipment").split(":")[4];
			result.arms.tier = "wood";
		}

		// Each '#'-separated build step starts with 'tal' or 'ser'. Any other step is skipped but
		// still uses up one index.
		String build = opponentData.getString("build");
		int currReputation = 0;

		String currTalent;

		// The limit is checked before each step, so the last step can overshoot. With
		// maxReputation 250 and three service steps worth 100 each, the loop stops after the third
		// step at 300. A maxReputation of 0 replays every step.
		while ((result.reputation < maxReputation || maxReputation == 0) && currReputation < build.split("#").length) {

			// currReputation is the step index, not a reputation value; the build string is split
			// again on every pass.
			String currBuildStep = build.split("#")[currReputation];

			if (currBuildStep.startsWith("tal")) {

				// 'tal;x:2' stores talent x at level 2, and 'tal;x' stores level -1. A later step
				// for the same talent overwrites its level.
				currTalent = currBuildStep.split(";")[1];
				int currLevel = -1;

				if (currTalent.contains(":")) {
					currLevel = Integer.parseInt(currTalent.split(":")[1]);
					currTalent = currTalent.split(":")[0];
				}
				result.talents.put(currTalent, currLevel);

				// The cost is looked up with the full step text after ';' (for example 'x:2'),
				// while the map key is only 'x'. Listing levels in order, 'tal;x:1#tal;x:2' adds
				// the costs of x:1 and x:2, which is the total calculateCurrentReputation gives
				// for level 2.
				int reputationCost = Integer.parseInt(((JSONObject) game.stats.get("talents").get(currBuildStep.split(";")[1])).getString("reputationCost"));
				result.reputation += reputationCost;

			} else if (currBuildStep.startsWith("ser")) {

				// A service code is three characters after ';': two for the kind and one for the
				// target. For example, 'ser;eqw' upgrades the weapon and 'ser;its' adds a shard. A
				// shorter code throws from substring.
				String currService = currBuildStep.split(";")[1].substring(0, 2);
				String currValue = currBuildStep.split(";")[1].substring(2, 3);

				// The separator is appended before the kind is known. The upgrade branches drop it
				// again when they bump an existing counter instead of adding an entry.
				if ( !result.services.equalsIgnoreCase("")) {
					result.services += ":";
				}

				if (currService.equalsIgnoreCase("eq")) {

					if (currValue.equalsIgnoreCase("w")) {

						// Needs a non-null weapon from the equipment list.
						result.weapon.upgradeTier();

						// The off-hand is not upgraded itself; it always takes the weapon's new
						// tier.
						if (result.offHand != null) {
							result.offHand.tier = result.weapon.tier;
						}

						if (result.services.contains("upgradeweapon")) {

							// Points at the digit after 'upgradeweapon-': indexOf, plus the
							// 13-letter name, plus 1 for the '-'.
							int serviceMultiplierPosition = result.services.indexOf("upgradeweapon") + "upgradeweapon".length() + 1;
							int currMultiplier = Integer.parseInt(result.services.substring(serviceMultiplierPosition, serviceMultiplierPosition + 1));

							currMultiplier++;

							// The multiplier is read and written as a single digit. The +1 skips
							// that digit, and the ':' appended above for this step is dropped from
							// the end. When the entry is last, "upgradeweapon-1" plus the pending
							// ':' becomes "upgradeweapon-2", so no new entry is added.
							result.services = result.services.substring(0, serviceMultiplierPosition) + currMultiplier + result.services.substring(serviceMultiplierPosition + 1, result.services.length() - 1);

						} else {

							// On the first weapon upgrade, the counter entry starts at 1, after
							// the separator if one was added.
							result.services += "upgradeweapon-1";

						}

					} else {

						// 'b', 'a' and 'h' upgrade body, arms and head, and each needs that slot
						// to be filled. Every armor step, whatever its letter, bumps the same
						// single 'upgradearmor' counter.
						if (currValue.equalsIgnoreCase("b")) {

							result.body.upgradeTier();

						} else if (currValue.equalsIgnoreCase("a")) {

							result.arms.upgradeTier();

						} else if (currValue.equalsIgnoreCase("h")) {

							result.head.upgradeTier();

						}

						if (result.services.contains("upgradearmor")) {

							// Uses the same digit bump as the weapon, with the 12-letter name.
							// Example: 'upgradearmor-1:shard' plus the pending ':' becomes
							// 'upgradearmor-2:shard'.
							int serviceMultiplierPosition = result.services.indexOf("upgradearmor") + "upgradearmor".length() + 1;
							int currMultiplier = Integer.parseInt(result.services.substring(serviceMultiplierPosition, serviceMultiplierPosition + 1));

							currMultiplier++;

							result.services = result.services.substring(0, serviceMultiplierPosition) + currMultiplier + result.services.substring(serviceMultiplierPosition + 1, result.services.length() - 1);

						} else {

							result.services += "upgradearmor-1";

						}

						// Together with the +100 below, an armor upgrade adds a net 50 reputation,
						// while a weapon upgrade adds 100.
						result.reputation -= 50;

					}

				} else if (currService.equalsIgnoreCase("it")) {

					// 's', 'p' and 'n' add 'shard', 'powder' and 'net' as separate entries, so two
					// 'ser;its' steps give 'shard:shard'.
					if (currValue.equalsIgnoreCase("s")) {
						result.services += "shard";
					} else if (currValue.equalsIgnoreCase("p")) {
						result.services += "powder";
					} else if (currValue.equalsIgnoreCase("n")) {
						result.services += "net";
					}

				} else if (currService.equalsIgnoreCase("ot")) {

					// Only 'p' is recognized in this group, and it adds 'potion'.
					if (currValue.equalsIgnoreCase("p")) {
						result.services += "potion";
					}

				}

				// Every service step of any kind adds 100.
				result.reputation += 100;

			}

			currReputation++;
		}

		// Blocked talents come only from tournament entries; other opponents keep an empty map.
		if (isTournament) {

			// The entries are ';'-separated. 'k:n' gives key k level n, and a bare entry gives
			// level 1. Keys are one character and levels one digit, read with fixed substrings.
			// For a repeated 'k:n' key the smallest level wins: 'a:3;a:2;b' gives a=2, b=1. An
			// empty string still yields one empty entry, stored as key '' with level 1.
			String talentsBlocked = opponentData.getString("talentsBlocked");

			for (String currTalent2 : talentsBlocked.split(";")) {

				if (currTalent2.contains(":")) {

					if (result.talentsBlocked.get(currTalent2.substring(0, 1)) == null || result.talentsBlocked.get(currTalent2.substring(0, 1)) > Integer.parseInt(currTalent2.substring(2, 3))) {

						result.talentsBlocked.put(currTalent2.substring(0, 1), Integer.parseInt(currTalent2.substring(2, 3)));

					}

				} else {

					// A bare entry always writes 1, replacing any level from an earlier 'k:n'
					// entry with the same key.
					result.talentsBlocked.put(currTalent2, 1);

				}

			}

		}

		return result;

	}

	/**
	 * Returns a full clone whose special is rebuilt from scratch. It takes the special of the
	 * opponent or tournament entry named fighter.name, if there is one, then the bodyType's
	 * special, then the portrait's, joined with '-'. Example: opponent 'x', body '' and portrait
	 * 'y' give 'x-y'. bodyType and portrait must exist in parts, or the lookup throws.
	 */
	public static Fighter updateSpecials(SlavePitsGame g, Fighter fighter, boolean isTournament) {

		Fighter result = Fighter.clone(fighter, true);

		// Cleared first, so repeated calls do not stack flags.
		result.special = "";

		if (isTournament) {

			// When the name is not in the table, only the body and portrait flags are used.
			if (g.stats.get("tournament").getJSONObject("characters").has(result.name)) {

				JSONObject opponentData = (JSONObject) g.stats.get("tournament").getJSONObject("characters").get(result.name);
				result.special = opponentData.getString("special");

			}

		} else {

			if (g.stats.get("opponents").has(result.name)) {

				JSONObject opponentData = (JSONObject) g.stats.get("opponents").get(result.name);
				result.special = opponentData.getString("special");

			}

		}

		if ( !g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(result.bodyType).getString("special").equalsIgnoreCase("")) {

			// The '-' is added only after an existing flag, so no leading separator appears.
			if ( !result.special.equalsIgnoreCase("")) {
				result.special += "-";
			}

			result.special += g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(result.bodyType).getString("special");

		}

		if ( !g.stats.get("parts").getJSONObject("portraits").getJSONObject(result.portrait).getString("special").equalsIgnoreCase("")) {

			if ( !result.special.equalsIgnoreCase("")) {
				result.special += "-";
			}

			result.special += g.stats.get("parts").getJSONObject("portraits").getJSONObject(result.portrait).getString("special");

		}

		return result;

	}

	/**
	 * Returns a full clone wearing portraitName: colors, size and hurt always come from that
	 * portrait. When full is set outside tournaments, body parts and accessories also come from
	 * the opponent that owns the portrait, using the same phase rules as createOpponent.
	 * Equipment, talents and name are never changed. Specials are then recomputed under the
	 * fighter's own name.
	 */
	public static Fighter changeAppearance(SlavePitsGame g, String portraitName, Fighter fighter, boolean isTournament, boolean full) {

		Fighter result = Fighter.clone(fighter, true);

		result.portrait = portraitName;

		result.skinColor = g.stats.get("parts").getJSONObject("portraits").getJSONObject(portraitName).getString("skinColor");
		result.bodyColor = g.stats.get("parts").getJSONObject("portraits").getJSONObject(portraitName).getString("bodyColor");
		result.accessoryColor = g.stats.get("parts").getJSONObject("portraits").getJSONObject(portraitName).getString("accessoryColor");
		result.size = g.stats.get("parts").getJSONObject("portraits").getJSONObject(portraitName).getString("size");
		result.hurt = g.stats.get("parts").getJSONObject("portraits").getJSONObject(portraitName).getString("hurt");

		if ( !isTournament && full) {

			// Requires getNameByPortrait to find an opponent. For an unmatched portrait it returns
			// '', and looking up key '' throws a JSONException.
			JSONObject opponentData = (JSONObject) g.stats.get("opponents").get(getNameByPortrait(g, portraitName));

			result.bodyType = opponentData.getString("bodyType");
			if (result.bodyType.contains("#")) {
				if (g.saveGame.isEmpty() || g.saveGame.get("phase").equalsIgnoreCase("pits")) {
					result.bodyType = result.bodyType.split("#")[0];
				} else {
					result.bodyType = result.bodyType.split("#")[1];
				}
			}

			// Recomputed after the '#' choice, because skinType depends on the resolved bodyType.
			result.skinType = g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(result.bodyType).getString("skinType");
			result.bodySubType = opponentData.getString("bodySubType");
			result.armsType = opponentData.getString("armsType");
			result.headType = opponentData.getString("headType");

			result.accessoryTypes = opponentData.getString("accessoryTypes");
			if (result.accessoryTypes.contains("#")) {
				if (g.saveGame.isEmpty() || g.saveGame.get("phase").equalsIgnoreCase("pits")) {
					result.accessoryTypes = result.accessoryTypes.split("#")[0];
				} else {
					result.accessoryTypes = result.accessoryTypes.split("#")[1];
				}
			}

			// Uses the same ';' phase selection as createOpponent, so with no save a random pick
			// can differ between calls.
			if (result.accessoryTypes.contains(";")) {
				if (g.saveGame.isEmpty() || g.saveGame.get("phase").equalsIgnoreCase("")) {
					result.accessoryTypes = result.accessoryTypes.split(";")[MathUtils.random(result.accessoryTypes.split(";").length - 1)];
				} else if (g.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
					result.accessoryTypes = result.accessoryTypes.split(";")[result.accessoryTypes.split(";").length - 1];
				} else if (g.saveGame.get("phase").equalsIgnoreCase("caravan")) {
					result.accessoryTypes = result.accessoryTypes.split(";")[0];
				} else {
					result.accessoryTypes = result.accessoryTypes.split(";")[MathUtils.clamp(result.accessoryTypes.split(":").length - 1, 0, 1)];
				}
			}

		}

		// Runs in every case, so the new portrait's special replaces the old one.
		result = updateSpecials(g, result, isTournament);

		return result;

	}

	/**
	 * Returns the first opponent key whose portrait equals the given one, ignoring case, or ''
	 * when none does. Some portraits are first mapped to another: p231 to p230, p281 and p282 to
	 * p280, and p291 to p290. If several opponents share a portrait, the result depends on the key
	 * iteration order.
	 */
	public static String getNameByPortrait(SlavePitsGame g, String portrait) {

		String result = "";

		if (portrait.equalsIgnoreCase("p231")) {
			portrait = "p230";
		}

		if (portrait.equalsIgnoreCase("p281") || portrait.equalsIgnoreCase("p282")) {
			portrait = "p280";
		}

		if (portrait.equalsIgnoreCase("p291")) {
			portrait = "p290";
		}

		for (String currOpponent : g.stats.get("opponents").keySet()) {

			if ( ((JSONObject) g.stats.get("opponents").get(currOpponent)).getString("portrait").equalsIgnoreCase(portrait)) {

				result = currOpponent;

				break;

			}

		}

		return result;

	}

	/**
	 * Produces the same 'key:level,...' text as the talents section of fighterToString, but an
	 * empty map gives '' instead of 'e'. Entry order follows HashMap iteration.
	 */
	public static String getTalentsString(HashMap<String, Integer> talents) {

		StringBuilder result = new StringBuilder();

		if ( !talents.isEmpty()) {

			for (String currTalent : talents.keySet()) {

				result.append(currTalent);
				result.append(":");
				result.append(talents.get(currTalent));
				result.append(",");

			}

			result.setLength(result.length() - 1);
		}

		return result.toString();
	}

	/**
	 * Inverse of getTalentsString: '' gives an empty map. Otherwise each ',' entry must be
	 * 'key:int', or parsing throws. A repeated key keeps its last value.
	 */
	public static HashMap<String, Integer> getTalentsHashMap(String talents) {

		HashMap<String, Integer> result = new HashMap<String, Integer>();

		if ( !talents.equalsIgnoreCase("")) {

			for (String currTalent : talents.split(",")) {
				result.put(currTalent.split(":")[0], Integer.parseInt(currTalent.split(":")[1]));
			}

		}

		return result;

	}

	/**
	 * Sums talent costs from the stats 'talents' table. A level n above 0 adds the costs under
	 * 'name:n' down to 'name:1', so level 3 of x adds x:3, x:2 and x:1. A level of 0 or below,
	 * such as the -1 from a levelless build step, adds the cost under the bare name. Services are
	 * not counted, so this can be lower than the reputation createOpponent accumulates.
	 */
	public static int calculateCurrentReputation(SlavePitsGame g, Fighter fighter) {

		int result = 0;

		for (String currTalent : fighter.talents.keySet()) {

			int currTalentLevel = fighter.talents.get(currTalent);

			if (currTalentLevel > 0) {

				for (int i = 0; i < currTalentLevel; i++) {

					// currTalentLevel - i runs from the level down to 1 as i goes up from 0.
					int reputationCost = Integer.parseInt(((JSONObject) g.stats.get("talents").get(currTalent + ":" + (currTalentLevel - i))).getString("reputationCost"));

					result += reputationCost;

				}

			} else {

				int reputationCost = Integer.parseInt(((JSONObject) g.stats.get("talents").get(currTalent)).getString("reputationCost"));

				result += reputationCost;

			}

		}

		return result;

	}

	/**
	 * Scores the tiers of worn pieces: each piece at tier 'iron' adds 102 and each at 'caparace'
	 * adds 11, while other tiers and empty slots add 0. type 'weapon' scores only the weapon,
	 * 'armor' only head, arms and body, and any other text all four; the off-hand is never scored.
	 * Example: an iron body, a caparace head and an iron weapon with type 'all' give 102 + 11 +
	 * 102 = 215.
	 */
	public static int getMaxTierNumber(Fighter fighter, String type) {

		int result = 0;

		if (fighter.head != null && !type.equalsIgnoreCase("weapon")) {

			if (fighter.head.tier.equalsIgnoreCase("iron")) {
				result += 102;
			} else if (fighter.head.tier.equalsIgnoreCase("caparace")) {
				result += 11;
			}

		}

		if (fighter.arms != null && !type.equalsIgnoreCase("weapon")) {

			if (fighter.arms.tier.equalsIgnoreCase("iron")) {
				result += 102;
			} else if (fighter.arms.tier.equalsIgnoreCase("caparace")) {
				result += 11;
			}

		}

		if (fighter.body != null && !type.equalsIgnoreCase("weapon")) {

			if (fighter.body.tier.equalsIgnoreCase("iron")) {
				result += 102;
			} else if (fighter.body.tier.equalsIgnoreCase("caparace")) {
				result += 11;
			}

		}

		if (fighter.weapon != null && !type.equalsIgnoreCase("armor")) {

			if (fighter.weapon.tier.equalsIgnoreCase("iron")) {
				result += 102;
			} else if (fighter.weapon.tier.equalsIgnoreCase("caparace")) {
				result += 11;
			}

		}

		return result;

	}

	/**
	 * Returns the target tier's level minus the slot's current level, with the current level from
	 * Equipment.tierLevel clamped to minLevel..5. Example: with a target level of 4, a slot level
	 * of 1 and minLevel 2, the clamp lifts 1 to 2 and the result is 2. Type names ignore case, and
	 * an unknown type returns 0.
	 */
	public static int getDiffTierNumber(Fighter fighter, String type, String targetTier, int minLevel) {

		int result = 0;

		int targetLevel = Equipment.tierLevel(targetTier);

		if (type.equalsIgnoreCase("head")) {

			result = targetLevel - MathUtils.clamp(Equipment.tierLevel(fighter.head), minLevel, 5);

		} else if (type.equalsIgnoreCase("arms")) {

			result = targetLevel - MathUtils.clamp(Equipment.tierLevel(fighter.arms), minLevel, 5);

		} else if (type.equalsIgnoreCase("body")) {

			result = targetLevel - MathUtils.clamp(Equipment.tierLevel(fighter.body), minLevel, 5);

		} else if (type.equalsIgnoreCase("weapon")) {

			result = targetLevel - MathUtils.clamp(Equipment.tierLevel(fighter.weapon), minLevel, 5);

		} else if (type.equalsIgnoreCase("offHand")) {

			result = targetLevel - MathUtils.clamp(Equipment.tierLevel(fighter.offHand), minLevel, 5);

		}

		return result;

	}

	/**
	 * Copies a fighter; null gives null. Identity, appearance, maxima, behavior, equipment (via
	 * Equipment.clone), talent maps, services, reputation and isPlayer are always copied. With
	 * full false, combat state keeps the constructor defaults: life, balance and stamina 10000,
	 * surge 0, empty buffs and effects. With full true, it is copied as well. isHost is never
	 * copied.
	 */
	public static Fighter clone(Fighter fighter, boolean full) {

		Fighter result = null;

		if (fighter != null) {

			result = new Fighter();

			result.portrait = fighter.portrait;
			result.bodyType = fighter.bodyType;
			result.bodySubType = fighter.bodySubType;
			result.skinType = fighter.skinType;
			result.armsType = fighter.armsType;
			result.headType = fighter.headType;
			result.accessoryTypes = fighter.accessoryTypes;
			result.skinColor = fighter.skinColor;
			result.bodyColor = fighter.bodyColor;
			result.accessoryColor = fighter.accessoryColor;
			result.size = fighter.size;
			result.hurt = fighter.hurt;
			result.special = fighter.special;
			result.name = fighter.name;
			result.maxLife = fighter.maxLife;
			result.maxStamina = fighter.maxStamina;
			result.maxBalance = fighter.maxBalance;
			result.behavior = fighter.behavior;
			result.weapon = Equipment.clone(fighter.weapon);
			result.offHand = Equipment.clone(fighter.offHand);
			result.body = Equipment.clone(fighter.body);
			result.head = Equipment.clone(fighter.head);
			result.arms = Equipment.clone(fighter.arms);
			// HashMap.clone makes a new map over the same String keys and Integer values. Both are
			// immutable, so changing either map leaves the other as it was.
			result.talents = (HashMap<String, Integer>) fighter.talents.clone();
			result.talentsBlocked = (HashMap<String, Integer>) fighter.talentsBlocked.clone();
			result.services = fighter.services;
			result.reputation = fighter.reputation;
			result.isPlayer = fighter.isPlayer;

			if (full) {

				result.buffs = new StringBuilder(fighter.buffs);
				result.debuffs = new StringBuilder(fighter.debuffs);
				// ArrayList.clone copies the list but not its elements, so both fighters share the
				// same Effect instances.
				result.effects = (ArrayList<Effect>) fighter.effects.clone();
				result.knownCombos = (ArrayList<String>) fighter.knownCombos.clone();
				result.comboStage = fighter.comboStage;
				result.life = fighter.life;
				result.balance = fighter.balance;
				result.surge = fighter.surge;
				result.stamina = fighter.stamina;
				result.itemUses = fighter.itemUses;
				result.preCalculatedCriticalChance = fighter.preCalculatedCriticalChance;
				result.preCalculatedDamageReduction = fighter.preCalculatedDamageReduction;

			}

		}

		return result;

	}

	/**
	 * Queues every texture a fighter needs with g.manager, resolving each path through
	 * g.getOverridenFilename, then blocks until loading finishes. With client set, it loads a
	 * layered figure built from body, skin, accessories, head, arm armor, torso armor, off-hand
	 * and weapon; otherwise it loads a smaller 'pc' set of arm, armor and weapon images. The poses
	 * are idle, parry, hit, right, left and middle. onlyIdle limits only the client branch to
	 * idle. weapon must be set.
	 */
	public static void loadFighterAssets(SlavePitsGame g, Fighter fighter, boolean client, boolean onlyIdle) {

		if (client) {

			// Base skin and body textures. For example, skinType '1', bodySubType '2' and bodyType
			// '3' give body12skin.png and body32.png.
			g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.skinType + fighter.bodySubType + "skin" + ".png"), Texture.class);
			g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + fighter.bodySubType + ".png"), Texture.class);

			// accessoryTypes is read as a ':' list: 'a:b' loads bodycomp + bodyType + bodySubType
			// + 'a', and the same name ending in 'b'.
			StringBuilder chosenAccessories = StringList.create(fighter.accessoryTypes, ":");
			for (int i = 0; i < StringList.size(chosenAccessories, ":"); i++) {
				g.manager.load(g.getOverridenFilename("data/figures/bodycomp" + fighter.bodyType + "" + fighter.bodySubType + StringList.get(chosenAccessories, i, ":") + ".png"), Texture.class);
			}

			// The tiered head texture appends the head tier's imageSuffix from stats.tiers.
			// Without a helmet, or with the 'nohel' flag, the plain headType + portrait name is
			// used.
			if (fighter.head != null && !fighter.special.contains("nohel")) {
				g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.headType + fighter.portrait + g.stats.get("tiers").getJSONObject(fighter.head.tier).getString("imageSuffix") + ".png"), Texture.class);
			} else {
				g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.headType + fighter.portrait + ".png"), Texture.class);
			}

			// suffix names the current pose and is reassigned for each pose block below; each
			// block also rebuilds weaponType from the weapon's stats entry.
			String suffix = "idle";

			String weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			// '2h3' weapons use the '2h1' images in the idle, parry, right and left poses and the
			// '2h2' images in the hit and middle poses.
			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h1";
			}

			// Any weapon type other than '1h' also loads the two one-handed arm frames
			// arms1hright1 and arms1hhit1.
			if ( !weaponType.equalsIgnoreCase("1h")) {
				g.manager.load(g.getOverridenFilename("data/figures/arms1hright1.png"), Texture.class);
				g.manager.load(g.getOverridenFilename("data/figures/arms1hhit1.png"), Texture.class);
			}

			// The bare arm image for the pose is always loaded. Arm-armor layers follow only when
			// arms are worn and 'noarmsarmor' is absent.
			g.manager.load(g.getOverridenFilename("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"), Texture.class);
			if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

				// 'noaasl' drops only the sl layer.
				if ( !fighter.special.contains("noaasl")) {
					g.manager.load(g.getOverridenFilename("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
				}

				// 'noaabra' or 'noaabrl' drops brl, and because the remaining layers are nested
				// inside this check, it also drops brr, spl and spr. 'noaabrr' drops only brr.
				// 'noaaspa' drops both sp layers, while 'noaaspl' and 'noaaspr' drop one each.
				if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrl")) {
					g.manager.load(g.getOverridenFilename("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);

					if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrr")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
					}

					if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspl")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
					}

					if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspr")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
					}
				}

			}
			// Torso armor has two layers, t and l, turned off by 'nocut' and 'nocul'. Both names
			// end with the body tier's imageSuffix.
			if (fighter.body != null) {

				if ( !fighter.special.contains("nocut")) {
					g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + fighter.bodySubType + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
				}

				if ( !fighter.special.contains("nocul")) {
					g.manager.load(g.getOverridenFilename("data/figures/armorbodyl" + fighter.bodyType + fighter.bodySubType + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
				}

			}

			// skinExtra in the bodyType entry is a ':' list of pose-specific skin images, and one
			// is loaded only when the list contains the exact built name. Example: bodyType '1',
			// bodySubType '2', weaponType '1h' and the idle pose look for 'body12skin1hidle'.
			if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0) {

				g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"), Texture.class);
				// This torso-armor overlay name has no bodySubType, unlike the base armorbodyt
				// texture above.
				if (fighter.body != null && !fighter.special.contains("nocut")) {
					g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
				}

			}

			// bodyExtra works the same way for images named body + bodyType + weaponType + pose,
			// such as 'body11hidle'.
			if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
				g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"), Texture.class);
				// If both lists match, this same path is queued a second time; unloadFighterAssets
				// makes the same two calls.
				if (fighter.body != null && !fighter.special.contains("nocut")) {
					g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
				}
			}

			// Off-hand image name: id, tier imageSuffix, 'oh', pose, armsType.
			if (fighter.offHand != null) {
				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.offHand.id + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class);
			}

			// Weapon image name: id, tier imageSuffix, weapon type, pose, armsType.
			g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"), Texture.class);

			// All remaining client poses are skipped when only idle is wanted.
			if ( !onlyIdle) {

				// Parry repeats the pose-dependent idle layers. Base body, skin, accessories,
				// head, base torso armor and the 1h extra frames are not loaded again, since their
				// names carry no pose.
				suffix = "parry";

				weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

				if (weaponType.equalsIgnoreCase("2h3")) {
					weaponType = "2h1";
				}

				g.manager.load(g.getOverridenFilename("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"), Texture.class);
				if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

					if ( !fighter.special.contains("noaasl")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
					}

					if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrl")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);

						if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrr")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspl")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspr")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0) {

					g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"), Texture.class);
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
					g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"), Texture.class);
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
					}
				}

				if (fighter.offHand != null) {
					g.manager.load(g.getOverridenFilename("data/figures/" + fighter.offHand.id + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class);
				}

				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"), Texture.class);

				suffix = "hit";

				weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

				// Hit maps '2h3' to '2h2' rather than '2h1'.
				if (weaponType.equalsIgnoreCase("2h3")) {
					weaponType = "2h2";
				}

				g.manager.load(g.getOverridenFilename("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"), Texture.class);
				if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

					if ( !fighter.special.contains("noaasl")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
					}

					if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrl")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);

						if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrr")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspl")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspr")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0) {

					g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"), Texture.class);
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
					g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"), Texture.class);
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
					}
				}

				if (fighter.offHand != null) {
					g.manager.load(g.getOverridenFilename("data/figures/" + fighter.offHand.id + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class);
				}

				// Hit has three weapon images, with 'r', 'l' or 'm' placed between the pose and
				// armsType.
				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + "r" + fighter.armsType + ".png"), Texture.class);

				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + "l" + fighter.armsType + ".png"), Texture.class);

				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + "m" + fighter.armsType + ".png"), Texture.class);

				// right and left follow the parry pattern, with '2h3' mapped to '2h1'.
				suffix = "right";

				weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

				if (weaponType.equalsIgnoreCase("2h3")) {
					weaponType = "2h1";
				}

				g.manager.load(g.getOverridenFilename("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"), Texture.class);
				if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

					if ( !fighter.special.contains("noaasl")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
					}

					if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrl")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);

						if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrr")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspl")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspr")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0) {

					g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"), Texture.class);
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
					g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"), Texture.class);
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
					}
				}

				if (fighter.offHand != null) {
					g.manager.load(g.getOverridenFilename("data/figures/" + fighter.offHand.id + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class);
				}

				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"), Texture.class);

				suffix = "left";

				weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

				if (weaponType.equalsIgnoreCase("2h3")) {
					weaponType = "2h1";
				}

				g.manager.load(g.getOverridenFilename("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"), Texture.class);
				if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

					if ( !fighter.special.contains("noaasl")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
					}

					if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrl")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);

						if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrr")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspl")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspr")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0) {

					g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"), Texture.class);
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
					g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"), Texture.class);
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
					}
				}

				if (fighter.offHand != null) {
					g.manager.load(g.getOverridenFilename("data/figures/" + fighter.offHand.id + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class);
				}

				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"), Texture.class);

				// middle maps '2h3' to '2h2' like hit, but has a single weapon image.
				suffix = "middle";

				weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

				if (weaponType.equalsIgnoreCase("2h3")) {
					weaponType = "2h2";
				}

				g.manager.load(g.getOverridenFilename("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"), Texture.class);
				if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

					if ( !fighter.special.contains("noaasl")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
					}

					if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrl")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);

						if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrr")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspl")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspr")) {
							g.manager.load(g.getOverridenFilename("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"), Texture.class);
						}
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0) {

					g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"), Texture.class);
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
					g.manager.load(g.getOverridenFilename("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"), Texture.class);
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.load(g.getOverridenFilename("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
					}
				}

				if (fighter.offHand != null) {
					g.manager.load(g.getOverridenFilename("data/figures/" + fighter.offHand.id + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class);
				}

				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"), Texture.class);

				// Extra effect images are chosen by name substrings. contains matches anywhere, so
				// a name such as 'boss12' also gets the 'boss1' set. The else-if chain loads at
				// most one set.
				if (fighter.name.contains("boss1")) {
					g.manager.load(g.getOverridenFilename("data/figures/espdoghit.png"), Texture.class);
					g.manager.load(g.getOverridenFilename("data/figures/espdogidle.png"), Texture.class);
					g.manager.load(g.getOverridenFilename("data/figures/espdogright.png"), Texture.class);
				} else if (fighter.name.contains("boss2")) {
					g.manager.load(g.getOverridenFilename("data/figures/esplightbolt.png"), Texture.class);
					g.manager.load(g.getOverridenFilename("data/figures/esplightcloud.png"), Texture.class);
					g.manager.load(g.getOverridenFilename("data/figures/esplightcharge.png"), Texture.class);
				} else if (fighter.name.contains("boss3")) {
					g.manager.load(g.getOverridenFilename("data/figures/espspearback.png"), Texture.class);
					g.manager.load(g.getOverridenFilename("data/figures/espsmoke.png"), Texture.class);
				}
			}

		} else {

			// In the non-client branch, image names carry 'pc'. There is no body, head or
			// accessory layer, head and body armor are one image each, and arm armor is a single
			// 'br' layer per pose. special is never read here.
			String suffix = "idle";

			String weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h1";
			}

			// Non-'1h' weapons also load the 1h right and hit arm frames, plus the shard, powder
			// and net images named for the 1h right pose.
			if ( !weaponType.equalsIgnoreCase("1h")) {
				g.manager.load(g.getOverridenFilename("data/figures/pcarms1hright.png"), Texture.class);
				g.manager.load(g.getOverridenFilename("data/figures/pcarms1hhit.png"), Texture.class);
				g.manager.load(g.getOverridenFilename("data/figures/shardpc1hright" + fighter.armsType + ".png"), Texture.class);
				g.manager.load(g.getOverridenFilename("data/figures/powderpc1hright" + fighter.armsType + ".png"), Texture.class);
				g.manager.load(g.getOverridenFilename("data/figures/netpc1hright" + fighter.armsType + ".png"), Texture.class);
			}

			g.manager.load(g.getOverridenFilename("data/figures/pcarms" + weaponType + suffix + ".png"), Texture.class);
			// When arms are worn, the 1h right and hit arm-armor frames are loaded whatever the
			// weapon type, along with the frame for the current pose.
			if (fighter.arms != null) {
				g.manager.load(g.getOverridenFilename("data/figures/pcarmorarmsbr1hright.png"), Texture.class);
				g.manager.load(g.getOverridenFilename("data/figures/pcarmorarmsbr1hhit.png"), Texture.class);
				g.manager.load(g.getOverridenFilename("data/figures/pcarmorarmsbr" + weaponType + suffix + ".png"), Texture.class);
			}
			// Head and body armor images depend only on tier, so they are loaded once rather than
			// per pose.
			if (fighter.head != null) {
				g.manager.load(g.getOverridenFilename("data/figures/pcarmorhead" + g.stats.get("tiers").getJSONObject(fighter.head.tier).getString("imageSuffix") + ".png"), Texture.class);
			}
			if (fighter.body != null) {
				g.manager.load(g.getOverridenFilename("data/figures/pcarmorbody" + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"), Texture.class);
			}
			if (fighter.offHand != null) {
				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.offHand.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class);
			}

			// pc weapon image name: id, 'pc', tier imageSuffix, weapon type, pose, armsType.
			g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"), Texture.class);

			// This branch has no onlyIdle check, so the other five poses always load.
			suffix = "parry";

			weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h1";
			}

			g.manager.load(g.getOverridenFilename("data/figures/pcarms" + weaponType + suffix + ".png"), Texture.class);

			if (fighter.arms != null) {
				g.manager.load(g.getOverridenFilename("data/figures/pcarmorarmsbr" + weaponType + suffix + ".png"), Texture.class);
			}

			if (fighter.offHand != null) {
				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.offHand.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class);
			}

			g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"), Texture.class);

			suffix = "hit";

			weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h2";
			}

			g.manager.load(g.getOverridenFilename("data/figures/pcarms" + weaponType + suffix + ".png"), Texture.class);

			if (fighter.arms != null) {
				g.manager.load(g.getOverridenFilename("data/figures/pcarmorarmsbr" + weaponType + suffix + ".png"), Texture.class);
			}

			if (fighter.offHand != null) {
				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.offHand.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class);
			}

			// As in the client set, hit has three weapon images, r, l and m.
			g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + "r" + fighter.armsType + ".png"), Texture.class);

			g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + "l" + fighter.armsType + ".png"), Texture.class);

			g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + "m" + fighter.armsType + ".png"), Texture.class);

			suffix = "right";

			weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h1";
			}

			g.manager.load(g.getOverridenFilename("data/figures/pcarms" + weaponType + suffix + ".png"), Texture.class);

			if (fighter.arms != null) {
				g.manager.load(g.getOverridenFilename("data/figures/pcarmorarmsbr" + weaponType + suffix + ".png"), Texture.class);
			}

			if (fighter.offHand != null) {
				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.offHand.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class);
			}

			g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"), Texture.class);

			suffix = "left";

			weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h1";
			}

			g.manager.load(g.getOverridenFilename("data/figures/pcarms" + weaponType + suffix + ".png"), Texture.class);

			if (fighter.arms != null) {
				g.manager.load(g.getOverridenFilename("data/figures/pcarmorarmsbr" + weaponType + suffix + ".png"), Texture.class);
			}

			if (fighter.offHand != null) {
				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.offHand.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class);
			}

			g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"), Texture.class);

			suffix = "middle";

			weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			// middle maps '2h3' to '2h2', like hit.
			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h2";
			}

			g.manager.load(g.getOverridenFilename("data/figures/pcarms" + weaponType + suffix + ".png"), Texture.class);

			if (fighter.arms != null) {
				g.manager.load(g.getOverridenFilename("data/figures/pcarmorarmsbr" + weaponType + suffix + ".png"), Texture.class);
			}

			if (fighter.offHand != null) {
				g.manager.load(g.getOverridenFilename("data/figures/" + fighter.offHand.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"), Texture.class);
			}

			g.manager.load(g.getOverridenFilename("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"), Texture.class);

		}

		// block until every queued texture has finished loading
		while ( !g.manager.update()) {
		}

	}

	/**
	 * Releases the textures loadFighterAssets queued, rebuilding the same paths call for call but
	 * resolving them through g.getOverridenAsset. Paths come from the fighter's current fields. It
	 * must therefore be called with the same client and onlyIdle values, and with appearance,
	 * equipment tiers and special unchanged since loading; otherwise different names are released.
	 * It does not wait on the manager.
	 */
	public static void unloadFighterAssets(SlavePitsGame g, Fighter fighter, boolean client, boolean onlyIdle) {

		if (client) {

			// Releases the same base skin and body names as the first two loads.
			g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.skinType + fighter.bodySubType + "skin" + ".png"));
			g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + fighter.bodySubType + ".png"));

			StringBuilder chosenAccessories = StringList.create(fighter.accessoryTypes, ":");
			for (int i = 0; i < StringList.size(chosenAccessories, ":"); i++) {
				g.manager.unload(g.getOverridenAsset("data/figures/bodycomp" + fighter.bodyType + "" + fighter.bodySubType + StringList.get(chosenAccessories, i, ":") + ".png"));
			}

			// Uses the same 'nohel' test as loading, so the head name released is the one that was
			// loaded.
			if (fighter.head != null && !fighter.special.contains("nohel")) {
				g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.headType + fighter.portrait + g.stats.get("tiers").getJSONObject(fighter.head.tier).getString("imageSuffix") + ".png"));
			} else {
				g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.headType + fighter.portrait + ".png"));
			}

			String suffix = "idle";

			String weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			// The per-pose '2h3' mapping matches loading: 2h1 for idle, parry, right and left, and
			// 2h2 for hit and middle.
			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h1";
			}

			if ( !weaponType.equalsIgnoreCase("1h")) {
				g.manager.unload(g.getOverridenAsset("data/figures/arms1hright1.png"));
				g.manager.unload(g.getOverridenAsset("data/figures/arms1hhit1.png"));
			}

			g.manager.unload(g.getOverridenAsset("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"));
			// Arm-armor layers go through the same nested flag checks as loading, so the released
			// layers match the loaded ones.
			if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

				if ( !fighter.special.contains("noaasl")) {
					g.manager.unload(g.getOverridenAsset("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
				}

				if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrl")) {
					g.manager.unload(g.getOverridenAsset("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));

					if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrr")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
					}

					if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspl")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
					}

					if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspr")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
					}
				}

			}
			if (fighter.body != null) {

				if ( !fighter.special.contains("nocut")) {
					g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + fighter.bodySubType + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
				}

				if ( !fighter.special.contains("nocul")) {
					g.manager.unload(g.getOverridenAsset("data/figures/armorbodyl" + fighter.bodyType + fighter.bodySubType + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
				}

			}

			// Pose-specific skin and body images are released only when the same skinExtra and
			// bodyExtra tests pass as at load time.
			if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0) {

				g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"));
				if (fighter.body != null && !fighter.special.contains("nocut")) {
					g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
				}

			}

			if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
				g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"));
				if (fighter.body != null && !fighter.special.contains("nocut")) {
					g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
				}
			}

			if (fighter.offHand != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.offHand.id + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"));
			}

			g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"));

			// Non-idle poses are released only when onlyIdle is false, matching the load call.
			if ( !onlyIdle) {

				suffix = "parry";

				weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

				if (weaponType.equalsIgnoreCase("2h3")) {
					weaponType = "2h1";
				}

				g.manager.unload(g.getOverridenAsset("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"));
				if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

					if ( !fighter.special.contains("noaasl")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
					}

					if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrl")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));

						if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrr")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspl")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspr")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0) {

					g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"));
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
					g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"));
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
					}
				}

				if (fighter.offHand != null) {
					g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.offHand.id + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"));
				}

				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"));

				suffix = "hit";

				weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

				if (weaponType.equalsIgnoreCase("2h3")) {
					weaponType = "2h2";
				}

				g.manager.unload(g.getOverridenAsset("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"));
				if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

					if ( !fighter.special.contains("noaasl")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
					}

					if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrl")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));

						if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrr")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspl")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspr")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0) {

					g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"));
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
					g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"));
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
					}
				}

				if (fighter.offHand != null) {
					g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.offHand.id + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"));
				}

				// Releases the three hit weapon images, r, l and m.
				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + "r" + fighter.armsType + ".png"));

				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + "l" + fighter.armsType + ".png"));

				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + "m" + fighter.armsType + ".png"));

				suffix = "right";

				weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

				if (weaponType.equalsIgnoreCase("2h3")) {
					weaponType = "2h1";
				}

				g.manager.unload(g.getOverridenAsset("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"));
				if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

					if ( !fighter.special.contains("noaasl")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
					}

					if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrl")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));

						if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrr")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspl")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspr")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0) {

					g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"));
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
					g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"));
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
					}
				}

				if (fighter.offHand != null) {
					g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.offHand.id + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"));
				}

				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"));

				suffix = "left";

				weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

				if (weaponType.equalsIgnoreCase("2h3")) {
					weaponType = "2h1";
				}

				g.manager.unload(g.getOverridenAsset("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"));
				if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

					if ( !fighter.special.contains("noaasl")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
					}

					if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrl")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));

						if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrr")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspl")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspr")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0) {

					g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"));
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
					g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"));
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
					}
				}

				if (fighter.offHand != null) {
					g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.offHand.id + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"));
				}

				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"));

				suffix = "middle";

				weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

				if (weaponType.equalsIgnoreCase("2h3")) {
					weaponType = "2h2";
				}

				g.manager.unload(g.getOverridenAsset("data/figures/arms" + weaponType + suffix + fighter.armsType + ".png"));
				if (fighter.arms != null && !fighter.special.contains("noarmsarmor")) {

					if ( !fighter.special.contains("noaasl")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmssl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
					}

					if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrl")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorarmsbrl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));

						if ( !fighter.special.contains("noaabra") && !fighter.special.contains("noaabrr")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsbrr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspl")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsspl" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}

						if ( !fighter.special.contains("noaaspa") && !fighter.special.contains("noaaspr")) {
							g.manager.unload(g.getOverridenAsset("data/figures/armorarmsspr" + weaponType + suffix + fighter.armsType + g.stats.get("tiers").getJSONObject(fighter.arms.tier).getString("imageSuffix") + ".png"));
						}
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("skinExtra"), ":"), "body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix, 0, ":") >= 0) {

					g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + fighter.bodySubType + "skin" + weaponType + suffix + ".png"));
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
					}

				}

				if (StringList.indexOf(StringList.create(g.stats.get("parts").getJSONObject("bodyTypes").getJSONObject(fighter.bodyType).getString("bodyExtra"), ":"), "body" + fighter.bodyType + weaponType + suffix, 0, ":") >= 0) {
					g.manager.unload(g.getOverridenAsset("data/figures/body" + fighter.bodyType + weaponType + suffix + ".png"));
					if (fighter.body != null && !fighter.special.contains("nocut")) {
						g.manager.unload(g.getOverridenAsset("data/figures/armorbodyt" + fighter.bodyType + weaponType + suffix + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
					}
				}

				if (fighter.offHand != null) {
					g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.offHand.id + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"));
				}

				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"));

				// Boss effect images are released using the same name tests as loading.
				if (fighter.name.contains("boss1")) {
					g.manager.unload(g.getOverridenAsset("data/figures/espdoghit.png"));
					g.manager.unload(g.getOverridenAsset("data/figures/espdogidle.png"));
					g.manager.unload(g.getOverridenAsset("data/figures/espdogright.png"));
				} else if (fighter.name.contains("boss2")) {
					g.manager.unload(g.getOverridenAsset("data/figures/esplightbolt.png"));
					g.manager.unload(g.getOverridenAsset("data/figures/esplightcloud.png"));
					g.manager.unload(g.getOverridenAsset("data/figures/esplightcharge.png"));
				} else if (fighter.name.contains("boss3")) {
					g.manager.unload(g.getOverridenAsset("data/figures/espspearback.png"));
					g.manager.unload(g.getOverridenAsset("data/figures/espsmoke.png"));
				}
			}

		} else {

			// The non-client branch mirrors the 'pc' loads and always releases all six poses.
			String suffix = "idle";

			String weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h1";
			}

			// Matches the extra 1h frames loaded for non-'1h' weapons.
			if ( !weaponType.equalsIgnoreCase("1h")) {
				g.manager.unload(g.getOverridenAsset("data/figures/pcarms1hright.png"));
				g.manager.unload(g.getOverridenAsset("data/figures/pcarms1hhit.png"));
				g.manager.unload(g.getOverridenAsset("data/figures/shardpc1hright" + fighter.armsType + ".png"));
				g.manager.unload(g.getOverridenAsset("data/figures/powderpc1hright" + fighter.armsType + ".png"));
				g.manager.unload(g.getOverridenAsset("data/figures/netpc1hright" + fighter.armsType + ".png"));
			}

			g.manager.unload(g.getOverridenAsset("data/figures/pcarms" + weaponType + suffix + ".png"));
			// Releases both fixed 1h arm-armor frames as well as the current pose's frame.
			if (fighter.arms != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/pcarmorarmsbr1hright.png"));
				g.manager.unload(g.getOverridenAsset("data/figures/pcarmorarmsbr1hhit.png"));
				g.manager.unload(g.getOverridenAsset("data/figures/pcarmorarmsbr" + weaponType + suffix + ".png"));
			}
			// Head and body armor images are released once, as they were loaded once.
			if (fighter.head != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/pcarmorhead" + g.stats.get("tiers").getJSONObject(fighter.head.tier).getString("imageSuffix") + ".png"));
			}
			if (fighter.body != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/pcarmorbody" + g.stats.get("tiers").getJSONObject(fighter.body.tier).getString("imageSuffix") + ".png"));
			}
			if (fighter.offHand != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.offHand.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"));
			}

			g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"));

			suffix = "parry";

			weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h1";
			}

			g.manager.unload(g.getOverridenAsset("data/figures/pcarms" + weaponType + suffix + ".png"));

			if (fighter.arms != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/pcarmorarmsbr" + weaponType + suffix + ".png"));
			}

			if (fighter.offHand != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.offHand.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"));
			}

			g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"));

			suffix = "hit";

			weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h2";
			}

			g.manager.unload(g.getOverridenAsset("data/figures/pcarms" + weaponType + suffix + ".png"));

			if (fighter.arms != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/pcarmorarmsbr" + weaponType + suffix + ".png"));
			}

			if (fighter.offHand != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.offHand.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"));
			}

			// The pc hit pose also has three weapon images.
			g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + "r" + fighter.armsType + ".png"));

			g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + "l" + fighter.armsType + ".png"));

			g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + "m" + fighter.armsType + ".png"));

			suffix = "right";

			weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h1";
			}

			g.manager.unload(g.getOverridenAsset("data/figures/pcarms" + weaponType + suffix + ".png"));

			if (fighter.arms != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/pcarmorarmsbr" + weaponType + suffix + ".png"));
			}

			if (fighter.offHand != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.offHand.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"));
			}

			g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"));

			suffix = "left";

			weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h1";
			}

			g.manager.unload(g.getOverridenAsset("data/figures/pcarms" + weaponType + suffix + ".png"));

			if (fighter.arms != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/pcarmorarmsbr" + weaponType + suffix + ".png"));
			}

			if (fighter.offHand != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.offHand.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"));
			}

			g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"));

			suffix = "middle";

			weaponType = g.stats.get("weapons").getJSONObject(fighter.weapon.id).getString("type");

			// The last pose maps '2h3' to '2h2', as at load time.
			if (weaponType.equalsIgnoreCase("2h3")) {
				weaponType = "2h2";
			}

			g.manager.unload(g.getOverridenAsset("data/figures/pcarms" + weaponType + suffix + ".png"));

			if (fighter.arms != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/pcarmorarmsbr" + weaponType + suffix + ".png"));
			}

			if (fighter.offHand != null) {
				g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.offHand.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.offHand.tier).getString("imageSuffix") + "oh" + suffix + fighter.armsType + ".png"));
			}

			g.manager.unload(g.getOverridenAsset("data/figures/" + fighter.weapon.id + "pc" + g.stats.get("tiers").getJSONObject(fighter.weapon.tier).getString("imageSuffix") + weaponType + suffix + fighter.armsType + ".png"));

		}

	}

}
