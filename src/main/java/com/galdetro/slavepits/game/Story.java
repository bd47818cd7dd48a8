/*
 * Drives the campaign through three phases, pits, caravan and coliseum, keeping all progress as
 * strings in game.saveGame. generateChapter appends comma-separated "events" and "opponents" lists
 * that the "fight" counter indexes, plus a ";"-separated rewards list whose first two slots hold
 * the current event key and option. getNextScreen routes from the screen that just closed to
 * getNextEvent, getNextFight, getBossFight or getFixedEvent, and each of these ends in
 * game.setScreen. After every combat, advancePlayer updates life, reputation, rewards and the
 * counter, then writes "aftermatch", which getNextScreen reads on the next call. Most methods
 * parse save values directly and expect the keys to exist.
 */
package com.galdetro.slavepits.game;

import com.badlogic.gdx.math.MathUtils;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.screen.ColiseumScreen;
import com.galdetro.slavepits.screen.CombatScreen;
import com.galdetro.slavepits.screen.LoreScreen;
import com.galdetro.slavepits.screen.MessageScreen;
import com.galdetro.slavepits.screen.PrepSetupScreen;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;

import java.util.ArrayList;

/**
 * SlavePits story generation and flow manager
 */
public class Story {

	/**
	 * Starts a new game
	 * 
	 * @param game
	 *            the game instance
	 */
	public static void newGame(SlavePitsGame game) {
		// generateChapter reads "phase" to decide which lists to build, so the phase has to be set
		// before that call.
		game.saveGame.put("phase", "pits");
		game.saveGame.put("maxreputation", "0");
		game.saveGame.put("talents", "");
		// Life starts at 10000. The healing code later in this class also caps life at 10000, so a
		// new fighter begins at that ceiling.
		game.saveGame.put("life", "10000");
		game.saveGame.put("profits", "0");
		game.saveGame.put("lost", "0");
		game.saveGame.put("lostDays", "0");
		game.saveGame.put("behavior", "");
		// "special" serves several purposes. It can mark a chained bout ("combat"), restrict
		// weapons ("weapons") or hold the cached weapon list. Removing it means the first chapter
		// starts with no leftover flag.
		game.saveGame.remove("special");
		// For the pits phase this fills "events", "opponents" and "rewards", which includes the
		// facwor:0 and facjus:0 counters.
		generateChapter(game);
		// This is set after generateChapter, so it overrides whatever the chapter wrote. A value
		// of -1 marks the opening bout. advancePlayer handles -1 on its own: a win moves to fight
		// 0 and the "lore.3" event.
		game.saveGame.put("fight", "-1");
	}

	/**
	 * Generates a new story chapter: events and opponents that will appear
	 * during the current phase
	 * 
	 * @param game
	 *            the game instance
	 */
	public static void generateChapter(SlavePitsGame game) {
		// Each phase appends to the lists left by the previous one, so indices keep counting
		// across phases. Pits fights use 0 to 8, the caravan 10 to 18 and the coliseum 20 to 31.
		// "events" is always one entry shorter than "opponents", because the event stored at index
		// n - 1 is shown just before fight n.
		if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
			// Each entry has the form "a,n-b,m;c,n-d,m": two pairs split by ";", and each pair has
			// two "name,variant" slots split by "-". A combo event about one member is always
			// scheduled before a fight against the other member of the same pair.
			ArrayList<String> listPairs = new ArrayList<String>();
			listPairs.add("min,2-scala,1;diego,1-boris,1");
			listPairs.add("min,1-scala,2;onur,2-zola,1");
			listPairs.add("min,1-scala,1;ayla,2-trent,2");
			listPairs.add("diego,1-boris,1;onur,2-zola,1");
			listPairs.add("diego,2-boris,2;ayla,1-trent,2");
			listPairs.add("onur,1-zola,2;ayla,2-trent,1");

			// The plot character receives the two plot events. The other of emma and adam is only
			// used as an opponent and is added last to the pool of extra opponents.
			String plotCharacter = "emma";
			if (MathUtils.random(1) == 0)
				plotCharacter = "adam";
			String choosenPair = listPairs.get(MathUtils.random(listPairs
					.size() - 1));
			// MathUtils.random(1) returns 0 or 1 because the libGDX bound is inclusive. pairSide
			// picks which pair runs first, the two slots pick which member of each pair gets the
			// first combo event, and variant decides whether the first pair's second round comes
			// before or after the optional "alone2" event.
			int pairSide = MathUtils.random(1);
			int firstSlot = MathUtils.random(1);
			int secondSlot = MathUtils.random(1);
			int variant = MathUtils.random(1);

			ArrayList<String> listEvents = new ArrayList<String>();
			ArrayList<String> listOpponents = new ArrayList<String>();

			// Events and opponents are built side by side but offset by one. After this opening
			// "x" opponent for fight 0, event index i goes with opponent index i + 1, the fight
			// that follows that event.
			listOpponents.add("x");
			listEvents.add("alone1");
			listOpponents.add("x");
			// Worked example: with "min,2-scala,1;diego,1-boris,1", pairSide 0 and firstSlot 1,
			// the chosen slot is "scala,1". The event becomes "scala.combo.1", and the next
			// statement makes the partner "min" the opponent of the fight that follows.
			listEvents.add(choosenPair.split(";")[pairSide].split("-")[firstSlot]
					.split(",")[0]
					+ ".combo."
					+ choosenPair.split(";")[pairSide].split("-")[firstSlot]
							.split(",")[1]);
			listOpponents.add(choosenPair.split(";")[pairSide].split("-")[(firstSlot + 1) % 2]
					.split(",")[0]);
			listEvents.add(choosenPair.split(";")[(pairSide + 1) % 2].split("-")[secondSlot]
					.split(",")[0]
					+ ".combo."
					+ choosenPair.split(";")[(pairSide + 1) % 2].split("-")[secondSlot]
							.split(",")[1]);
			listOpponents.add(choosenPair.split(";")[(pairSide + 1) % 2].split("-")[(secondSlot + 1) % 2]
					.split(",")[0]);
			listEvents.add(plotCharacter + ".plot1");
			listOpponents.add("x");
			// In both variants, the first pair's second combo event, about the member fought
			// earlier, lands at event 4 or 5. Its opponent is the member whose combo came first,
			// so each pair member is fought exactly once.
			if (variant == 0) {
				// About half the time this slot stays "x". getNextEvent later replaces such slots
				// with a single event for a past opponent, or with "alone2" when no candidate
				// fits.
				if (MathUtils.random(1) == 1)
					listEvents.add("alone2");
				else
					listEvents.add("x");
				listOpponents.add("x");
				listEvents
						.add(choosenPair.split(";")[pairSide].split("-")[(firstSlot + 1) % 2]
								.split(",")[0]
								+ ".combo."
								+ choosenPair.split(";")[pairSide].split("-")[(firstSlot + 1) % 2]
										.split(",")[1]);
				listOpponents.add(choosenPair.split(";")[pairSide].split("-")[firstSlot]
						.split(",")[0]);
			} else {
				listEvents
						.add(choosenPair.split(";")[pairSide].split("-")[(firstSlot + 1) % 2]
								.split(",")[0]
								+ ".combo."
								+ choosenPair.split(";")[pairSide].split("-")[(firstSlot + 1) % 2]
										.split(",")[1]);
				listOpponents.add(choosenPair.split(";")[pairSide].split("-")[firstSlot]
						.split(",")[0]);
				if (MathUtils.random(1) == 1)
					listEvents.add("alone2");
				else
					listEvents.add("x");
				listOpponents.add("x");
			}
			listEvents.add(choosenPair.split(";")[(pairSide + 1) % 2].split("-")[(secondSlot + 1) % 2]
					.split(",")[0]
					+ ".combo."
					+ choosenPair.split(";")[(pairSide + 1) % 2].split("-")[(secondSlot + 1) % 2]
							.split(",")[1]);
			listOpponents.add(choosenPair.split(";")[(pairSide + 1) % 2].split("-")[secondSlot]
					.split(",")[0]);
			listEvents.add(plotCharacter + ".plot2");
			listOpponents.add("x");

			// Collects the named characters that are not yet scheduled. The chosen pairs use four
			// of the eight names, and the lists hold five "x" opponents (indices 0, 1, 4 and 8,
			// plus one of 5 or 6). The four leftover names and the other plot character fill them
			// exactly.
			ArrayList<String> listExtraOpponents = new ArrayList<String>();
			if (listOpponents.indexOf("zola") < 0)
				listExtraOpponents.add("zola");
			if (listOpponents.indexOf("min") < 0)
				listExtraOpponents.add("min");
			if (listOpponents.indexOf("scala") < 0)
				listExtraOpponents.add("scala");
			if (listOpponents.indexOf("ayla") < 0)
				listExtraOpponents.add("ayla");
			if (listOpponents.indexOf("diego") < 0)
				listExtraOpponents.add("diego");
			if (listOpponents.indexOf("trent") < 0)
				listExtraOpponents.add("trent");
			if (listOpponents.indexOf("boris") < 0)
				listExtraOpponents.add("boris");
			if (listOpponents.indexOf("onur") < 0)
				listExtraOpponents.add("onur");
			// The non-plot character must be the last pool entry, because the reduced random bound
			// for index 0 relies on that position.
			if (plotCharacter.equalsIgnoreCase("emma"))
				listExtraOpponents.add("adam");
			else
				listExtraOpponents.add("emma");
			for (int i = 0; i < listOpponents.size(); i++) {
				if (listOpponents.get(i).equalsIgnoreCase("x")) {
					// At index 0 the upper bound is size - 2, which leaves out the last entry, so
					// the first fight is never against the other plot character. Later slots can
					// pick any remaining entry. Removing each pick prevents repeats, and at the
					// final "x" only one entry is left, so random(0) returns 0.
					int opponentIndex = MathUtils.random(listExtraOpponents
							.size()
							- (i == 0 ? 2 : 1));
					listOpponents.set(i, listExtraOpponents.get(opponentIndex));
					listExtraOpponents.remove(opponentIndex);
				}
			}

			// finalize events for this chapter

			StringBuilder finalEvents = new StringBuilder();
			// Joins the entries with a trailing comma and trims the last one, giving for example
			// "alone1,scala.combo.1,...".
			for (int i = 0; i < listEvents.size(); i++) {
				finalEvents.append(listEvents.get(i)).append(",");
			}
			game.saveGame.put("events",
					finalEvents.substring(0, finalEvents.length() - 1));
			// Slot 0 holds the current event key and slot 1 its chosen option; rewards earned
			// later follow from slot 2 on. Both faction counters start at zero, and
			// getFactionValue only searches from slot 2.
			game.saveGame.put("rewards", "none;0;facwor:0;facjus:0");

			// finalize opponents for this chapter

			StringBuilder finalOpponents = new StringBuilder();
			for (int i = 0; i < listOpponents.size(); i++) {
				finalOpponents.append(listOpponents.get(i)).append(",");
			}
			game.saveGame.put("opponents", finalOpponents.substring(0,
					finalOpponents.length() - 1));
		} else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
			// Life and profits are reset at the start of each phase. fight jumps to 10 so that it
			// points at the first caravan opponent appended below.
			game.saveGame.put("life", "10000");
			game.saveGame.put("profits", "100");
			game.saveGame.put("fight", "10");
			// Adds three to the offset that the "day" message adds to fight + 1.
			game.saveGame.put("lostDays",
					""
							+ (Integer.parseInt(game.saveGame.get("lostDays")) + 3));
			// Randomly decides which of tara and lea is fought after the slave-merchant talk and
			// which after "sit".
			boolean taraLea = MathUtils.randomBoolean();

			ArrayList<String> listEvents = new ArrayList<String>();
			ArrayList<String> listOpponents = new ArrayList<String>();

			// last boss1 event
			listEvents.add("none");
			// The "none" event is paired with boss1 at opponent index 9. This puts the first
			// caravan entries at index 10, the value fight was set to above.
			listOpponents.add("boss1");

			listEvents.add("merchanttalkslaves");
			listOpponents.add(taraLea ? "tara" : "lea");
			listEvents.add("sit");
			listOpponents.add(taraLea ? "lea" : "tara");
			// The "x" events at indices 11, 13, 14, 16 and 17 are chosen later by getNextEvent for
			// fights 12, 14, 15, 17 and 18. The "x" opponents are filled by getNextEvent or by
			// getNextScreen, based on the option picked at the event.
			listEvents.add("x");
			listOpponents.add("x");
			listEvents.add("ambush");
			// The text after ":" is a portrait id. getNextFight splits it off and passes it to
			// Fighter.changeAppearance, while the part before ":" selects the stats entry.
			listOpponents.add("randombandit:p290");
			listEvents.add("x");
			listOpponents.add("x");
			listEvents.add("x");
			listOpponents.add("x");

			listEvents.add("merchanttalkcoliseum");
			listOpponents.add("ponte");
			listEvents.add("x");
			listOpponents.add("x");
			listEvents.add("x");
			listOpponents.add("x");

			// finalize events for this chapter
			StringBuilder finalEvents = new StringBuilder(game.saveGame
					.get("events") + ",");
			// The builder starts from the stored pits lists, so caravan entries are appended after
			// them and keep the shared indexing.
			for (int i = 0; i < listEvents.size(); i++) {
				finalEvents.append(listEvents.get(i)).append(",");
			}
			game.saveGame.put("events",
					finalEvents.substring(0, finalEvents.length() - 1));

			// finalize opponents for this chapter
			StringBuilder finalOpponents = new StringBuilder(game.saveGame
					.get("opponents") + ",");
			for (int i = 0; i < listOpponents.size(); i++) {
				finalOpponents.append(listOpponents.get(i)).append(",");
			}
			game.saveGame.put("opponents", finalOpponents.substring(0,
					finalOpponents.length() - 1));

			// keep only faction and dagger-fighting rewards

			StringBuilder newRewards = StringList.create("",
					";");
			StringBuilder rewards = StringList.create(
					game.saveGame.get("rewards"), ";");
			// Starts at slot 2 to skip the event key and option. Only faction counters and
			// dagger-fighting entries carry into the new phase; every other pits reward is
			// dropped. The list is then rebuilt with a fresh "none;0" head.
			for (int j = 2; j < StringList.size(rewards,
					";"); j++) {
				String currReward = StringList.get(rewards, j,
						";");
				if (currReward.startsWith("fac")
						|| currReward.startsWith("dagger-fighting"))
					newRewards = StringList.append(newRewards, currReward,
							";");
			}
			game.saveGame.put("rewards", "none;0;" + newRewards.toString());
		} else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
			// The coliseum starts with full life, 300 profits and fight 20, which is the index of
			// the first culling opponent appended below.
			game.saveGame.put("life", "10000");
			game.saveGame.put("profits", "300");
			game.saveGame.put("fight", "20");
			// Five days are added to the day offset for this phase change.
			game.saveGame.put("lostDays",
					""
							+ (Integer.parseInt(game.saveGame.get("lostDays")) + 5));

			// Twelve "#"-separated house slots. Slots 2, 3, 6, 7, 10 and 11 are fixed, and the six
			// "x" slots are filled from three trios below.
			StringBuilder houses = StringList.create("x#x#luntian#sarah#x#x#blaire#rishi#x#x#nattfrid#bastien",
					"#");
			// Three culling opponents, one taken from each trio.
			StringBuilder culling = StringList.create("x#x#x", "#");

			// houses 0-1 and first culling slot
			int randomHouse = MathUtils.random(5);
			// Each of the six branches is one ordering of the trio scala, boris and tara. Two of
			// them go to house slots 0 and 1, and the third becomes the first culling opponent, so
			// each character appears exactly once.
			if (randomHouse == 0) {
				houses = StringList.set(houses, 0, "scala", "#");
				houses = StringList.set(houses, 1, "boris", "#");
				culling = StringList.set(culling, 0, "tara", "#");
			} else if (randomHouse == 1) {
				houses = StringList.set(houses, 0, "scala", "#");
				houses = StringList.set(houses, 1, "tara", "#");
				culling = StringList.set(culling, 0, "boris", "#");
			} else if (randomHouse == 2) {
				houses = StringList.set(houses, 0, "boris", "#");
				houses = StringList.set(houses, 1, "scala", "#");
				culling = StringList.set(culling, 0, "tara", "#");
			} else if (randomHouse == 3) {
				houses = StringList.set(houses, 0, "boris", "#");
				houses = StringList.set(houses, 1, "tara", "#");
				culling = StringList.set(culling, 0, "scala", "#");
			} else if (randomHouse == 4) {
				houses = StringList.set(houses, 0, "tara", "#");
				houses = StringList.set(houses, 1, "scala", "#");
				culling = StringList.set(culling, 0, "boris", "#");
			} else {
				houses = StringList.set(houses, 0, "tara", "#");
				houses = StringList.set(houses, 1, "boris", "#");
				culling = StringList.set(culling, 0, "scala", "#");
			}

			// houses 4-5 and second culling slot
			randomHouse = MathUtils.random(5);
			// Same scheme for zola, roe and ponte: they fill house slots 4 and 5 and culling slot
			// 1.
			if (randomHouse == 0) {
				houses = StringList.set(houses, 4, "zola", "#");
				houses = StringList.set(houses, 5, "roe", "#");
				culling = StringList.set(culling, 1, "ponte", "#");
			} else if (randomHouse == 1) {
				houses = StringList.set(houses, 4, "zola", "#");
				houses = StringList.set(houses, 5, "ponte", "#");
				culling = StringList.set(culling, 1, "roe", "#");
			} else if (randomHouse == 2) {
				houses = StringList.set(houses, 4, "roe", "#");
				houses = StringList.set(houses, 5, "zola", "#");
				culling = StringList.set(culling, 1, "ponte", "#");
			} else if (randomHouse == 3) {
				houses = StringList.set(houses, 4, "roe", "#");
				houses = StringList.set(houses, 5, "ponte", "#");
				culling = StringList.set(culling, 1, "zola", "#");
			} else if (randomHouse == 4) {
				houses = StringList.set(houses, 4, "ponte", "#");
				houses = StringList.set(houses, 5, "zola", "#");
				culling = StringList.set(culling, 1, "roe", "#");
			} else {
				houses = StringList.set(houses, 4, "ponte", "#");
				houses = StringList.set(houses, 5, "roe", "#");
				culling = StringList.set(culling, 1, "zola", "#");
			}

			// houses 8-9 and third culling slot
			randomHouse = MathUtils.random(5);
			// Same scheme for ayla, lea and min: they fill house slots 8 and 9 and culling slot 2.
			if (randomHouse == 0) {
				houses = StringList.set(houses, 8, "ayla", "#");
				houses = StringList.set(houses, 9, "lea", "#");
				culling = StringList.set(culling, 2, "min", "#");
			} else if (randomHouse == 1) {
				houses = StringList.set(houses, 8, "ayla", "#");
				houses = StringList.set(houses, 9, "min", "#");
				culling = StringList.set(culling, 2, "lea", "#");
			} else if (randomHouse == 2) {
				houses = StringList.set(houses, 8, "lea", "#");
				houses = StringList.set(houses, 9, "ayla", "#");
				culling = StringList.set(culling, 2, "min", "#");
			} else if (randomHouse == 3) {
				houses = StringList.set(houses, 8, "lea", "#");
				houses = StringList.set(houses, 9, "min", "#");
				culling = StringList.set(culling, 2, "ayla", "#");
			} else if (randomHouse == 4) {
				houses = StringList.set(houses, 8, "min", "#");
				houses = StringList.set(houses, 9, "ayla", "#");
				culling = StringList.set(culling, 2, "lea", "#");
			} else {
				houses = StringList.set(houses, 8, "min", "#");
				houses = StringList.set(houses, 9, "lea", "#");
				culling = StringList.set(culling, 2, "ayla", "#");
			}
			game.saveGame.put("houses", houses.toString());

			// change culling order
			int numChanges = MathUtils.random(2);
			// Runs zero to two times. Each pass removes the entry at position 1 or 2 and appends
			// it again. Position 0 is never picked, so the first culling opponent stays first
			// while the other two may change order.
			for (int i = 0; i < numChanges; i++) {
				int randomPosition = MathUtils.random(1) + 1;
				String currOpponent = StringList.get(culling, randomPosition,
						"#");
				culling = StringList.remove(culling, randomPosition, "#");
				StringList.append(culling, currOpponent, "#");
			}
			game.saveGame.put("culling", culling.toString());

			ArrayList<String> listEvents = new ArrayList<String>();
			ArrayList<String> listOpponents = new ArrayList<String>();
			// without a dominant faction, fall back to facjus -20
			if (getFactionValue(game, "facwor") < 20
					&& getFactionValue(game, "facwor") > -20
					&& getFactionValue(game, "facjus") < 20) {
				// Trace: facwor 10 and facjus 5 match none of the route tests below, so the facjus
				// entry is rewritten to -20 and the last route (facjus <= -20) is taken. If facjus
				// is 20 or more, or facwor is outside (-20, 20), this block changes nothing.
				StringBuilder rewards = StringList.create(
						game.saveGame.get("rewards"), ";");
				for (int j = 2; j < StringList.size(rewards,
						";"); j++) {
					String currReward = StringList.get(rewards, j,
							";");
					if (currReward.startsWith("facjus")) {
						int finalfac = -20;
						rewards = StringList.set(rewards, j, "facjus"
								+ ":" + finalfac,
								";");
						game.saveGame.put("rewards", "none;0;"
								+ rewards.toString());
						break;
					}
				}
			}
			// Routes are tested in this order, so facwor decides before facjus. For example,
			// facwor 25 with facjus -30 still takes the worshipper route.
			if (getFactionValue(game, "facwor") >= 20) { // worshipper route
				// Each route appends 13 events and 13 opponents. With the 18 events and 19
				// opponents already stored, boss2 lands at opponent 19, the first culling opponent
				// at 20 and boss3 at 31, which are the indices advancePlayer and getNextFight
				// test.
				listEvents.add("none");
				listOpponents.add("boss2");
				listEvents.add("coliseumentry");
				listOpponents.add(StringList.get(culling, 0, "#"));
				listEvents.add("culling");
				// Opponent 21 is only reached after losing a culling bout. advancePlayer moves to
				// 21 on such a loss and straight to 22 after winning all three.
				listOpponents.add(StringList.get(houses, 8, "#"));
				// "x" opponents in the route lists are filled by getNextScreen from house slots,
				// based on the option chosen at the preceding event.
				listEvents.add("worshipper.resources1");
				listOpponents.add("x");
				listEvents.add("worshipper.slave");
				listOpponents.add(StringList.get(houses, 1, "#"));
				listEvents.add("worshipper.historic1");
				listOpponents.add(StringList.get(houses, 5, "#"));
				listEvents.add("worshipper.historic2");
				// Appends 0 or 1 to "p23", giving one of two portrait ids for the random
				// worshipper.
				listOpponents.add("randomworshipper:p23"
						+ MathUtils.random(1));
				listEvents.add("worshipper.rise");
				listOpponents.add(StringList.get(houses, 2, "#"));
				listEvents.add("worshipper.resources2");
				listOpponents.add("x");
				listEvents.add("worshipper.assassination");
				listOpponents.add("randomworshipper:p230");
				listEvents.add("worshipper.rishi");
				listOpponents.add(StringList.get(houses, 7, "#"));
				listEvents.add("worshipper.sarah");
				listOpponents.add(StringList.get(houses, 3, "#"));
				listEvents.add("worshipper.prince");
				listOpponents.add("boss3");
			} else if (getFactionValue(game, "facwor") <= -20) { // crafter
																	// route
				listEvents.add("none");
				listOpponents.add("boss2");
				listEvents.add("coliseumentry");
				listOpponents.add(StringList.get(culling, 0, "#"));
				listEvents.add("culling");
				listOpponents.add(StringList.get(houses, 8, "#"));
				listEvents.add("crafter.resources1");
				listOpponents.add("x");
				listEvents.add("crafter.pride");
				listOpponents.add(StringList.get(houses, 5, "#"));
				listEvents.add("crafter.historic1");
				listOpponents.add(StringList.get(houses, 1, "#"));
				listEvents.add("crafter.historic2");
				listOpponents.add(StringList.get(houses, 9, "#"));
				listEvents.add("crafter.rise");
				listOpponents.add(StringList.get(houses, 10, "#"));
				listEvents.add("crafter.resources2");
				listOpponents.add("x");
				listEvents.add("crafter.challenge");
				listOpponents.add(StringList.get(houses, 2, "#"));
				listEvents.add("crafter.head1");
				listOpponents.add("x");
				listEvents.add("crafter.head2");
				listOpponents.add("x");
				listEvents.add("crafter.prince");
				listOpponents.add("boss3");
			} else if (getFactionValue(game, "facjus") >= 20) { // merc route
																// (facjus >= 20)
				listEvents.add("none");
				listOpponents.add("boss2");
				listEvents.add("coliseumentry");
				listOpponents.add(StringList.get(culling, 0, "#"));
				listEvents.add("culling");
				// Picks house slot 0 or house slot 4 with equal odds.
				listOpponents.add(MathUtils.random(1) == 0 ? StringList.get(
						houses, 0, "#") : StringList.get(houses, 4, "#"));
				listEvents.add("merc.resources1");
				listOpponents.add("x");
				listEvents.add("merc.slave");
				listOpponents.add(StringList.get(houses, 9, "#"));
				listEvents.add("merc.special");
				listOpponents.add("fenris");
				listEvents.add("none");
				listOpponents.add("x");
				listEvents.add("merc.assassinationwor");
				listOpponents.add("randomworshipper:p230");
				listEvents.add("merc.resources2");
				listOpponents.add("x");
				listEvents.add("merc.assault1");
				listOpponents.add("x");
				listEvents.add("merc.assault2");
				listOpponents.add("x");
				listEvents.add("merc.headjus");
				listOpponents.add("x");
				listEvents.add("merc.princejus");
				listOpponents.add("boss3");
			} else if (getFactionValue(game, "facjus") <= -20) { // merc route
																	// (facjus <= -20)
				listEvents.add("none");
				listOpponents.add("boss2");
				listEvents.add("coliseumentry");
				listOpponents.add(StringList.get(culling, 0, "#"));
				listEvents.add("culling");
				listOpponents.add(MathUtils.random(1) == 0 ? StringList.get(
						houses, 0, "#") : StringList.get(houses, 4, "#"));
				listEvents.add("merc.resources1");
				listOpponents.add("x");
				listEvents.add("merc.bully");
				listOpponents.add(StringList.get(houses, 9, "#"));
				listEvents.add("merc.special");
				listOpponents.add("fenris");
				listEvents.add("none");
				listOpponents.add("x");
				listEvents.add("merc.assassinationmer");
				listOpponents.add(StringList.get(houses, 10, "#"));
				listEvents.add("merc.resources2");
				listOpponents.add("x");
				listEvents.add("merc.glory1");
				listOpponents.add("x");
				listEvents.add("merc.glory2");
				listOpponents.add("x");
				listEvents.add("merc.headven");
				listOpponents.add("x");
				listEvents.add("merc.princeven");
				listOpponents.add("boss3");
			}

			// finalize events for this chapter
			StringBuilder finalEvents = new StringBuilder(game.saveGame
					.get("events") + ",");
			// Same append-and-trim as in the caravan, now extending the combined pits and caravan
			// lists.
			for (int i = 0; i < listEvents.size(); i++) {
				finalEvents.append(listEvents.get(i)).append(",");
			}
			game.saveGame.put("events",
					finalEvents.substring(0, finalEvents.length() - 1));

			// finalize opponents for this chapter
			StringBuilder finalOpponents = new StringBuilder(game.saveGame
					.get("opponents") + ",");
			for (int i = 0; i < listOpponents.size(); i++) {
				finalOpponents.append(listOpponents.get(i)).append(",");
			}
			game.saveGame.put("opponents", finalOpponents.substring(0,
					finalOpponents.length() - 1));

			// keep only faction and dagger-fighting rewards

			StringBuilder newRewards = StringList.create("",
					";");
			// Same filtering as in the caravan. The faction counters, including any -20 fallback
			// written above, carry into the coliseum while other rewards are dropped.
			StringBuilder rewards = StringList.create(
					game.saveGame.get("rewards"), ";");
			for (int j = 2; j < StringList.size(rewards,
					";"); j++) {
				String currReward = StringList.get(rewards, j,
						";");
				if (currReward.startsWith("fac")
						|| currReward.startsWith("dagger-fighting"))
					newRewards = StringList.append(newRewards, currReward,
							";");
			}
			game.saveGame.put("rewards", "none;0;" + newRewards.toString());
		}
	}

	/**
	 * Gets the player character using current loadout from the save game
	 * 
	 * @param game
	 *            the game instance
	 * @return The player fighter
	 */
	public static Fighter getDefaultPlayerFighter(SlavePitsGame game) {
		// Builds a baseline fighter from the save game alone: portrait "p00", a wooden dagger, and
		// the saved life, talents and behavior. Only the weapon is assigned as equipment.
		Fighter result = new Fighter();
		result.portrait = "p00";
		result.weapon = new Equipment();
		result.weapon.id = "dagger";
		result.weapon.tier = "wood";
		// Colors are read from the stats entry for the portrait under parts/portraits. The
		// org.json getters throw if the entry or key is missing.
		result.skinColor = game.stats.get("parts")
				.getJSONObject("portraits").getJSONObject(result.portrait)
				.getString("skinColor");
		result.bodyColor = game.stats.get("parts")
				.getJSONObject("portraits").getJSONObject(result.portrait)
				.getString("bodyColor");
		// Integer.parseInt throws if "life" is missing or is not an integer.
		result.life = Integer.parseInt(game.saveGame.get("life"));
		result.talents = Fighter
				.getTalentsHashMap(game.saveGame.get("talents"));
		result.behavior = game.saveGame.get("behavior");
		if (game.saveGame.get("behavior") != null)
			result.behavior = game.saveGame.get("behavior");
		result.isPlayer = true;
		// Body type follows the phase: "1" in the pits, "2" in the caravan and "3" in the
		// coliseum. Any other phase gets the pits value.
		if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
			result.bodyType = "2";
			result.bodySubType = "2";
		} else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
			result.bodyType = "3";
			result.bodySubType = "2";
		} else {
			result.bodyType = "1";
			result.bodySubType = "2";
		}
		return result;
	}

	/**
	 * Gets the player starting gladiator using default loadout in the first
	 * chapter
	 * 
	 * @param game
	 *            the game instance
	 * @return The new player fighter
	 */
	public static Fighter getNewPlayerFighter(SlavePitsGame game) {
		// Starts from the default fighter, then replaces the dagger with a hatchet or a mace at
		// equal odds.
		Fighter result = getDefaultPlayerFighter(game);
		int randomWeapon = MathUtils.random(1);
		result.weapon.id = randomWeapon == 1 ? "hatchet" : "mace";
		// in hard and hardcore modes, randomize starting life
		if (game.saveGame.get("difficulty").equalsIgnoreCase("hard"))
			result.life = 6000 + MathUtils.random(2500);
		else if (game.saveGame.get("difficulty").equalsIgnoreCase(
				"hardcore")) {
			// Hardcore life ranges from 5000 to 7000 inclusive, against 6000 to 8500 for hard.
			// Other difficulties keep the saved life set by getDefaultPlayerFighter.
			result.life = 5000 + MathUtils.random(2000);
			// 1/3 chance to get a dagger
			if (MathUtils.random(2) == 0)
				result.weapon.id = "dagger";
		}
		result.isPlayer = true;
		return result;
	}

	/**
	 * Gets a value of a certain faction
	 * 
	 * @param game
	 *            the game instance
	 * @param faction
	 *            the faction to read
	 * @return The faction value, 0 if not found
	 */
	public static int getFactionValue(SlavePitsGame game, String faction) {
		// Scans from slot 2 and matches by prefix, then parses the text after ":". For example,
		// "facwor:-20" yields -20. The first match wins, and a missing entry returns 0, which
		// every route check treats as neutral.
		StringBuilder currRewards = StringList.create(
				game.saveGame.get("rewards"), ";");
		// get current faction value
		for (int i = 2; i < StringList.size(currRewards,
				";"); i++) {
			String currReward = StringList.get(currRewards, i,
					";");
			if (currReward.startsWith(faction)) {
				return Integer
						.parseInt(currReward.split(":")[1]);
			}
		}
		return 0;
	}

	/**
	 * Gets a string with available weapons for a specific game phase
	 * 
	 * @param game
	 *            the game instance
	 * @return A string with the weapons available for the phase
	 */
	public static String getWeaponsAvailable(SlavePitsGame game) {
		// The dagger is always listed as available. Each entry is "name:flag" with a flag of 0 or
		// 1, and entries are joined by ";".
		String result = "dagger:1";
		// A "special" value of "weapons" limits the offer to the dagger, and "special" is left
		// unchanged in that case.
		if (game.saveGame.get("special") != null
				&& game.saveGame.get("special").equalsIgnoreCase("weapons")) {
			// only the dagger is available
		} else {
			int[] weapons = new int[10];
			// each weapon is randomly available
			int sum = 0;
			for (int i = 0; i < 10; i++) {
				// random(1) + 1 is 1 or 2, so taking it modulo 2 gives 1 or 0 with even odds for
				// each of the ten flags.
				weapons[i] = (MathUtils.random(1) + 1) % 2;
				sum += weapons[i];
			}
			// add extra random weapons if less than two are available
			if (sum < 2) {
				// When fewer than two weapons came up, switches on more flags. Both picks range
				// over all ten indices.
				weapons[MathUtils.random(9)] = 1;
				weapons[MathUtils.random(9)] = 1;
			}
			// Each phase reads only the first seven, eight or nine flags, in a fixed name order.
			// The coliseum takes longsword from flag 7, while the caravan offers it only through
			// the "lonswo" reward.
			if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
				result = result + ";hatchet:" + weapons[0] + ";mace:"
						+ weapons[1] + ";sword:" + weapons[2] + ";axe:"
						+ weapons[3] + ";hammer:" + weapons[4] + ";spear:"
						+ weapons[5] + ";shield:" + weapons[6];
			} else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
				result = result + ";hatchet:" + weapons[0] + ";mace:"
						+ weapons[1] + ";sword:" + weapons[2] + ";axe:"
						+ weapons[3] + ";hammer:" + weapons[4] + ";spear:"
						+ weapons[5] + ";shield:" + weapons[6] + ";whip:"
						+ weapons[7];
				if (game.saveGame.get("rewards").contains("lonswo"))
					result = result + ";longsword:1";
			} else if (game.saveGame.get("phase")
					.equalsIgnoreCase("coliseum")) {
				result = result + ";hatchet:" + weapons[0] + ";mace:"
						+ weapons[1] + ";sword:" + weapons[2] + ";axe:"
						+ weapons[3] + ";hammer:" + weapons[4] + ";spear:"
						+ weapons[5] + ";shield:" + weapons[6] + ";longsword:"
						+ weapons[7] + ";whip:" + weapons[8];
			}
			// The computed list is also stored in "special". advancePlayer copies it to
			// "availableWeapons" and then removes "special".
			game.saveGame.put("special", result);
		}
		return result;
	}

	/**
	 * Checks whether a certain service is free for this player
	 * 
	 * @param game
	 *            the game instance
	 * @param service
	 *            the service to check
	 * @return Whether the service is free
	 */
	public static boolean isServiceFree(SlavePitsGame game, String service) {
		// Each check is a substring search over the whole rewards string, so the token counts
		// wherever it appears in the list. Only the pits and caravan phases have free services;
		// everything else returns false.
		if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
			// "shard" and "powder" share the "item" token, and both upgrade services share
			// "upgrad".
			if (service.equalsIgnoreCase("shard")
					|| service.equalsIgnoreCase("powder")) {
				return game.saveGame.get("rewards").contains("item");
			} else if (service.equalsIgnoreCase("upgradeweapon")
					|| service.equalsIgnoreCase("upgradearmor")) {
				return game.saveGame.get("rewards").contains("upgrad");
			} else if (service.equalsIgnoreCase("choice")) {
				return game.saveGame.get("rewards").contains("choice");
			} else if (service.equalsIgnoreCase("info")) {
				return game.saveGame.get("rewards").contains("gossip");
			}
		} else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
			if (service.equalsIgnoreCase("info")) {
				return game.saveGame.get("rewards").contains("gossip");
			}
		}
		return false;
	}

	/**
	 * Checks whether a certain service is discounted for this player
	 * 
	 * @param game
	 *            the game instance
	 * @param service
	 *            the service to check
	 * @return Whether the service is discounted
	 */
	public static boolean isServiceDiscounted(SlavePitsGame game, String service) {
		// Discounts exist only in the caravan and the coliseum. The three coliseum tokens are the
		// support rewards that getNextEvent grants at fight 22 and that addCombatReward resolves
		// from "suphot".
		if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
			if (service.equalsIgnoreCase("upgradearmor")
					|| service.equalsIgnoreCase("upgradeweapon")) {
				return game.saveGame.get("rewards").contains("arsena");
			} else if (service.equalsIgnoreCase("potion")) {
				return game.saveGame.get("rewards").contains("medici");
			} else if (service.equalsIgnoreCase("care")
					|| service.equalsIgnoreCase("powder")) {
				return game.saveGame.get("rewards").contains("slawor");
			} else if (service.equalsIgnoreCase("choice")
					|| service.equalsIgnoreCase("shard")) {
				return game.saveGame.get("rewards").contains("slacra");
			}
		} else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
			if (service.equalsIgnoreCase("upgradearmor")
					|| service.equalsIgnoreCase("upgradeweapon")
					|| service.equalsIgnoreCase("choice")) {
				return game.saveGame.get("rewards").contains("suphir");
			} else if (service.equalsIgnoreCase("potion")
					|| service.equalsIgnoreCase("care")
					|| service.equalsIgnoreCase("info")) {
				return game.saveGame.get("rewards").contains("suphfi");
			} else if (service.equalsIgnoreCase("powder")
					|| service.equalsIgnoreCase("shard")
					|| service.equalsIgnoreCase("net")) {
				return game.saveGame.get("rewards").contains("suphfo");
			}
		}
		return false;
	}

	/**
	 * Gets a random opponent for a certain game phase, only accepts phases
	 * where opponents are pseudo-random, not following a set order
	 * 
	 * @param game
	 *            the game instance
	 * @param phase
	 *            name of the accepted game phase
	 * @return A string with the opponent id
	 */
	public static String getRandomOpponent(SlavePitsGame game, String phase) {
		// Phases other than caravan return an empty string.
		String result = "";
		if (phase.equalsIgnoreCase("caravan")) {
			String currOpponents = game.saveGame.get("opponents");
			ArrayList<String> listPossibleOpponents = new ArrayList<String>();
			// A name is eligible if it appears at most once in the opponents string: the second
			// search starts just after the first hit. When the name is absent, the first search
			// returns -1, so the second starts at 0 and also fails. A name scheduled once in the
			// pits stays eligible, but once written into the caravan list as well it is excluded.
			if (currOpponents.indexOf("diego",
					currOpponents.indexOf("diego") + 1) < 0)
				listPossibleOpponents.add("diego");
			if (currOpponents.indexOf("trent",
					currOpponents.indexOf("trent") + 1) < 0)
				listPossibleOpponents.add("trent");
			if (currOpponents
					.indexOf("onur", currOpponents.indexOf("onur") + 1) < 0)
				listPossibleOpponents.add("onur");
			if (currOpponents
					.indexOf("adam", currOpponents.indexOf("adam") + 1) < 0)
				listPossibleOpponents.add("adam");
			if (currOpponents
					.indexOf("emma", currOpponents.indexOf("emma") + 1) < 0)
				listPossibleOpponents.add("emma");
			// Needs at least one eligible name, and each eligible name has equal odds.
			result = listPossibleOpponents.get(MathUtils
					.random(listPossibleOpponents.size() - 1));
		}
		return result;
	}

	/**
	 * Gets the next opponent the player will face
	 * 
	 * @param game
	 *            the game instance
	 * @return The id of the opponent for the next match
	 */
	public static String getNextOpponent(SlavePitsGame game) {
		// "fight" indexes straight into the comma-split opponents list, so entries such as
		// "randombandit:p290" are returned whole, colon included.
		return game.saveGame.get("opponents").split(",")[Integer
				.parseInt(game.saveGame.get("fight"))];
	}

	/**
	 * Gets the current opponent's reputation
	 * 
	 * @param game
	 *            the game instance
	 * @return Reputation value of next match
	 */
	public static int getNextOpponentReputation(SlavePitsGame game) {
		if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
			// Worked values: fight 0 gives 1, and fight 3 gives 100 + 300 = 400. The result is
			// clamped between 0 and the pits maxReputation from stats.
			int fight = Integer.parseInt(game.saveGame.get("fight"));
			return MathUtils.clamp((fight == 0 ? 1 : 100) + fight * 100, 0,
					Integer.parseInt(((JSONObject) ((JSONObject) game.stats
							.get("phases").get("limits")).get("pits"))
							.getString("maxReputation")));
		} else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
			// Caravan values are (fight - 1) * 100, clamped between the pits and caravan limits.
			// Fight 10 gives 900 before clamping.
			int fight = Integer.parseInt(game.saveGame.get("fight"));
			return MathUtils.clamp((fight - 1) * 100,
					Integer.parseInt(((JSONObject) ((JSONObject) game.stats
							.get("phases").get("limits")).get("pits"))
							.getString("maxReputation")),
					Integer.parseInt(((JSONObject) ((JSONObject) game.stats
							.get("phases").get("limits")).get("caravan"))
							.getString("maxReputation")));
		} else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
			// Coliseum values are (fight - 2) * 100, clamped between the caravan and coliseum
			// limits. Fight 22 gives 2000 before clamping.
			int fight = Integer.parseInt(game.saveGame.get("fight"));
			return MathUtils.clamp((fight - 2) * 100,
					Integer.parseInt(((JSONObject) ((JSONObject) game.stats
							.get("phases").get("limits")).get("caravan"))
							.getString("maxReputation")),
					Integer.parseInt(((JSONObject) ((JSONObject) game.stats
							.get("phases").get("limits")).get("coliseum"))
							.getString("maxReputation")));
		}
		// An unknown phase gets reputation 0.
		return 0;
	}

	/**
	 * Gets additional info for the next match
	 * 
	 * @param game
	 *            the game instance
	 * @param life
	 *            current player's life
	 * @param profits
	 *            profits value of the current phase
	 * @param markColor
	 *            color for emphasized text
	 * @return Additional info for the next match
	 */
	public static String getNextPrepInfo(SlavePitsGame game, int life,
			int profits, String markColor) {
		// The result has six "$"-separated fields: master portrait, master text, opponent
		// portrait, opponent name, background file and opponent info. Every phase fills them in
		// that order.
		StringBuilder info = new StringBuilder();
		// Passed to getMessage as the marker for emphasized text inside the chosen message.
		String colorMark = "##:" + markColor;
		if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
			info.append("ppitsmaster");
			info.append("$");
			// In the pits, profits of 200 or more select the ".high" text, 100 to 199 ".medium",
			// and anything below 100 ".low".
			if (profits >= 200)
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"zone.master.pits.profits.high", game.violenceFilter,
						colorMark));
			else if (profits >= 100)
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"zone.master.pits.profits.medium", game.violenceFilter,
						colorMark));
			else
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"zone.master.pits.profits.low", game.violenceFilter,
						colorMark));
			info.append("\n");
			// Life of 8000 or more is "high", 3000 to 7999 "medium", 1 to 2999 "low", and 0 or
			// below "lost". The same bands are used in every phase.
			if (life >= 8000)
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"zone.master.pits.life.high", game.violenceFilter,
						colorMark));
			else if (life >= 3000)
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"zone.master.pits.life.medium", game.violenceFilter,
						colorMark));
			else if (life > 0)
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"zone.master.pits.life.low", game.violenceFilter,
						colorMark));
			else
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"zone.master.pits.life.lost", game.violenceFilter,
						colorMark));
			info.append("$");
			// opponent name and portrait
			String opponent = getNextOpponent(game);

			// Looked up by the part before ":", so "randombandit:p290" finds the "randombandit"
			// stats entry.
			JSONObject opponentData = ((JSONObject) game.stats
					.get("opponents").get(opponent.split(":")[0]));
			// Random opponents carry their portrait after ":". The id is then cut to its base, so
			// the name and info keys become, for example, "talk.randombandit.name".
			if (opponent.startsWith("random")) {
				info.append(opponent.split(":")[1]);
				opponent = opponent.split(":")[0];
			} else
				info.append(opponentData.getString("portrait"));
			info.append("$");
			// Falls back to the raw id when no name message exists for it.
			if (!PropertiesReader.getMessage(game.gameMessages,
					"talk." + opponent + ".name", Boolean.valueOf(game.violenceFilter))
					.equalsIgnoreCase(""))
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"talk." + opponent + ".name", Boolean.valueOf(game.violenceFilter)));
			else
				info.append(opponent);
			info.append("$");
			// background
			info.append("backgroundPrepPits.jpg");
			info.append("$");
			// opponent info
			info.append(PropertiesReader.getMessage(game.gameMessages,
					"talk." + opponent + ".info"));
		} else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
			int fight = Integer.parseInt(game.saveGame.get("fight"));
			// Fight 10 (caravan start) and fight 13 (ambush) have fixed master texts. From fight
			// 18 on, the master portrait depends on whether facjus is positive.
			if (fight == 10) {
				info.append("pcaravanmaster");
				info.append("$");
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"zone.master.caravan.start", game.violenceFilter,
						colorMark));
			} else if (fight == 13) {
				info.append("peiko");
				info.append("$");
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"zone.master.caravan.ambush", game.violenceFilter,
						colorMark));
			} else if (fight >= 18) {
				if (getFactionValue(game, "facjus") > 0) {
					info.append("pcaravanmaster");
				} else {
					info.append("peiko");
				}
				info.append("$");
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"zone.master.caravan.ambush", game.violenceFilter,
						colorMark));
			} else {
				info.append("pcaravanmaster");
				info.append("$");
				// Unlike the pits, caravan profits of 200 or more select the ".low" message and
				// profits below 100 select ".high".
				if (profits >= 200)
					info.append(PropertiesReader.getMessage(game.gameMessages,
							"zone.master.caravan.profits.low",
							game.violenceFilter, colorMark));
				else if (profits >= 100)
					info.append(PropertiesReader.getMessage(game.gameMessages,
							"zone.master.caravan.profits.medium",
							game.violenceFilter, colorMark));
				else
					info.append(PropertiesReader.getMessage(game.gameMessages,
							"zone.master.caravan.profits.high",
							game.violenceFilter, colorMark));
				info.append("\n");
				if (life >= 8000)
					info.append(PropertiesReader.getMessage(game.gameMessages,
							"zone.master.caravan.life.high", game.violenceFilter,
							colorMark));
				else if (life >= 3000)
					info.append(PropertiesReader.getMessage(game.gameMessages,
							"zone.master.caravan.life.medium",
							game.violenceFilter, colorMark));
				else if (life > 0)
					info.append(PropertiesReader.getMessage(game.gameMessages,
							"zone.master.caravan.life.low", game.violenceFilter,
							colorMark));
				else
					info.append(PropertiesReader.getMessage(game.gameMessages,
							"zone.master.caravan.life.lost", game.violenceFilter,
							colorMark));
			}
			info.append("$");
			// opponent name and portrait
			String opponent = getNextOpponent(game);

			JSONObject opponentData = ((JSONObject) game.stats
					.get("opponents").get(opponent.split(":")[0]));
			if (opponent.startsWith("random")) {
				info.append(opponent.split(":")[1]);
				opponent = opponent.split(":")[0];
			} else
				info.append(opponentData.getString("portrait"));
			info.append("$");
			if (!PropertiesReader.getMessage(game.gameMessages,
					"talk." + opponent + ".name", Boolean.valueOf(game.violenceFilter))
					.equalsIgnoreCase(""))
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"talk." + opponent + ".name", Boolean.valueOf(game.violenceFilter)));
			else
				info.append(opponent);
			info.append("$");
			// background
			info.append("backgroundPrepCaravan.jpg");
			info.append("$");
			// opponent info
			if (opponent.equalsIgnoreCase("diego")
					|| opponent.equalsIgnoreCase("adam")
					|| opponent.equalsIgnoreCase("onur")
					|| opponent.equalsIgnoreCase("trent")
					|| opponent.equalsIgnoreCase("emma")) {
				// These five opponents get an "infoextra" message before the regular info,
				// separated by a blank line.
				info.append(PropertiesReader.getMessage(game.gameMessages, "talk."
						+ opponent + ".infoextra"));
				info.append("\n\n");
			}
			info.append(PropertiesReader.getMessage(game.gameMessages,
					"talk." + opponent + ".info"));
		} else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
			int fight = Integer.parseInt(game.saveGame.get("fight"));
			// Fights 20 and 21 have fixed texts for the coliseum start and the culling. Fight 31
			// has no master text, leaving only the "p00" portrait and an empty field.
			if (fight == 20) {
				// coliseum start
				if (getFactionValue(game, "facjus") > 0) {
					info.append("pcaravanmaster");
				} else {
					info.append("peiko");
				}
				info.append("$");
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"zone.master.coliseum.start", game.violenceFilter,
						colorMark));
			} else if (fight == 21) {
				// culling
				if (getFactionValue(game, "facjus") > 0) {
					info.append("pcaravanmaster");
				} else {
					info.append("peiko");
				}
				info.append("$");
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"zone.master.coliseum.culling", game.violenceFilter,
						colorMark));
			} else if (fight == 31) {
				// final fight, no master
				info.append("p00");
				info.append("$");
			} else {
				// coliseum master
				if (getFactionValue(game, "facwor") >= 20) {
					if (fight == 30) {
						info.append("plaura");
					} else {
						info.append("p31");
					}
				} else if (getFactionValue(game, "facwor") <= -20) {
					info.append("p32");
				} else if (getFactionValue(game, "facjus") >= 20) {
					info.append("p33");
				} else if (getFactionValue(game, "facjus") <= -20) {
					info.append("p33");
				} else {
					info.append("p40");
				}
				info.append("$");
				// rest of coliseum fights
				if (getFactionValue(game, "facwor") >= 20
						&& fight == 30) {
					info.append(PropertiesReader.getMessage(game.gameMessages,
							"zone.master.coliseum.laura", game.violenceFilter,
							colorMark));
				} else {
					if (profits >= 200)
						info.append(PropertiesReader.getMessage(
								game.gameMessages,
								"zone.master.coliseum.profits.low",
								game.violenceFilter, colorMark));
					else if (profits >= 100)
						info.append(PropertiesReader.getMessage(
								game.gameMessages,
								"zone.master.coliseum.profits.medium",
								game.violenceFilter, colorMark));
					else
						info.append(PropertiesReader.getMessage(
								game.gameMessages,
								"zone.master.coliseum.profits.high",
								game.violenceFilter, colorMark));
					info.append("\n");
					if (life >= 8000)
						info.append(PropertiesReader.getMessage(
								game.gameMessages,
								"zone.master.coliseum.life.high",
								game.violenceFilter, colorMark));
					else if (life >= 3000)
						info.append(PropertiesReader.getMessage(
								game.gameMessages,
								"zone.master.coliseum.life.medium",
								game.violenceFilter, colorMark));
					else if (life > 0)
						info.append(PropertiesReader.getMessage(
								game.gameMessages,
								"zone.master.coliseum.life.low",
								game.violenceFilter, colorMark));
					else
						info.append(PropertiesReader.getMessage(
								game.gameMessages,
								"zone.master.coliseum.life.lost",
								game.violenceFilter, colorMark));
				}
			}
			info.append("$");
			// opponent name and portrait
			String opponent = getNextOpponent(game);

			JSONObject opponentData = ((JSONObject) game.stats
					.get("opponents").get(opponent.split(":")[0]));
			if (opponent.startsWith("random")) {
				info.append(opponent.split(":")[1]);
				opponent = opponent.split(":")[0];
			} else
				info.append(opponentData.getString("portrait"));
			info.append("$");
			if (!PropertiesReader.getMessage(game.gameMessages,
					"talk." + opponent + ".name", Boolean.valueOf(game.violenceFilter))
					.equalsIgnoreCase(""))
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"talk." + opponent + ".name", Boolean.valueOf(game.violenceFilter)));
			else
				info.append(opponent);
			info.append("$");
			// background
			info.append("backgroundPrepColiseum.jpg");
			info.append("$");
			// opponent info
			if (opponent.equalsIgnoreCase("min")
					|| opponent.equalsIgnoreCase("scala")
					|| opponent.equalsIgnoreCase("ayla")
					|| opponent.equalsIgnoreCase("zola")
					|| opponent.equalsIgnoreCase("boris")
					|| opponent.equalsIgnoreCase("tara")
					|| opponent.equalsIgnoreCase("lea")
					|| opponent.equalsIgnoreCase("fenris")
					|| opponent.equalsIgnoreCase("ponte")
					|| opponent.equalsIgnoreCase("roe")) {
				// The ten coliseum regulars listed here get their "infoextra" text first, as in
				// the caravan.
				info.append(PropertiesReader.getMessage(game.gameMessages, "talk."
						+ opponent + ".infoextra"));
				info.append("\n\n");
			}
			// Boss opponents show "-" in the info field instead of a message.
			if (opponent.contains("boss")) {
				info.append("-");
			} else
				info.append(PropertiesReader.getMessage(game.gameMessages,
						"talk." + opponent + ".info"));
		}
		return info.toString();
	}

	/**
	 * Gets the tournament ranking info, only present in the coliseum phase
	 * 
	 * @param game
	 *            the game instance
	 * @return String with ranking info for coliseum
	 */
	public static String getNextColiseumRanking(SlavePitsGame game) {
		// Returns "position;n[;n]": the house position of the next opponent from
		// StringList.getPosition, followed by one or two fixed numbers chosen by route and fight.
		// Fights with no branch return an empty string, for example fight 28 on the worshipper
		// route or fight 26 on the mercenary routes.
		StringBuilder result = new StringBuilder();
		int fight = Integer.parseInt(game.saveGame.get("fight"));
		// The route tests mirror generateChapter's order, so facwor outranks facjus.
		if (getFactionValue(game, "facwor") >= 20) {
			if (fight == 22) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("0");
			} else if (fight == 23) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("0");
			} else if (fight == 24) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("0");
				result.append(";").append("1");
			} else if (fight == 25) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("1");
			} else if (fight == 26) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("1");
			} else if (fight == 27) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("1");
				result.append(";").append("2");
			} else if (fight == 29) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("2");
			} else if (fight == 30) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("2");
			}
		} else if (getFactionValue(game, "facwor") <= -20) {
			if (fight == 22) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("4");
			} else if (fight == 23) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("4");
			} else if (fight == 24) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("4");
				result.append(";").append("5");
			} else if (fight == 25) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("5");
			} else if (fight == 26) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("5");
				result.append(";").append("6");
			} else if (fight == 27) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("6");
			} else if (fight == 28) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("6");
			} else if (fight == 29) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("6");
			} else if (fight == 30) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("6");
				result.append(";").append("7");
			}
		} else if (getFactionValue(game, "facjus") >= 20) {
			if (fight == 22) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("8");
			} else if (fight == 23) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("8");
			} else if (fight == 24) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("8");
				result.append(";").append("9");
			} else if (fight == 25) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("9");
			} else if (fight == 27) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("9");
				result.append(";").append("10");
			} else if (fight == 28) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("10");
			} else if (fight == 29) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("10");
			} else if (fight == 30) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("10");
				result.append(";").append("11");
			}
		} else if (getFactionValue(game, "facjus") <= -20) {
			if (fight == 22) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("8");
			} else if (fight == 23) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("8");
			} else if (fight == 24) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("8");
				result.append(";").append("9");
			} else if (fight == 25) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("9");
			} else if (fight == 27) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("9");
				result.append(";").append("10");
			} else if (fight == 28) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("10");
			} else if (fight == 29) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("10");
			} else if (fight == 30) {
				result.append(StringList.getPosition(
						new StringBuilder(game.saveGame.get("houses")),
						getNextOpponent(game), "#"));
				result.append(";").append("10");
				result.append(";").append("11");
			}
		}
		return result.toString();
	}

	/**
	 * Gets the next screen type, according to progress in the game
	 * 
	 * @param game
	 *            the game instance
	 * @param previousType
	 *            previous screen type
	 * @param option
	 *            option for events chosen from previous screen
	 */
	public static void getNextScreen(SlavePitsGame game, String previousType, String option) {
		// Each phase routes from previousType ("prep", "event", "fight", "day", and in the
		// coliseum also "ranking") to the next screen. getFixedEvent is then called with
		// previousType as well; it only acts when previousType names a fixed event such as
		// "lore.2" or "chapter.1".
		if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
			// In the pits, the prep screen leads to an event and the event leads to its fight.
			if (previousType.equalsIgnoreCase("prep")) {
				getNextEvent(game);
			} else if (previousType.equalsIgnoreCase("event")) {
				getNextFight(game);
			} else if (previousType.equalsIgnoreCase("fight")) {
				// advancePlayer writes "aftermatch" as one of: "gameover", "fight" for a follow-up
				// bout, "day", or the name of a fixed event that is passed on to getFixedEvent.
				if (game.saveGame.get("aftermatch").equalsIgnoreCase("gameover")) {
					int fight = Integer.parseInt(game.saveGame.get("fight"));
					// The final action string drops "restart" for legendary saves and for losses
					// at fight 0 or at the opening -1 bout.
					game.messageScreen = new MessageScreen(game, PropertiesReader
							.getMessage(game.gameMessages,
									"game.settings.gameover"), "FF0000FF",
							game.viewHeight
									/ (game.heightBASE / (float) 2), (game.saveGame
									.get("legendary").equalsIgnoreCase("true") || fight <= 0) ? "mainmenu;fadein:1.0;"
									: "restart;mainmenu;fadein:1.0;",
							"gameover:0.5");
					game.setScreen(game.messageScreen);
				} else if (game.saveGame.get("aftermatch").equalsIgnoreCase(
						"fight")) {
					getNextFight(game);
				} else if (game.saveGame.get("aftermatch").equalsIgnoreCase(
						"day")) {
					// Appends fight + 1 + lostDays to the day text. With fight already advanced to
					// 3 and lostDays at 0, this shows 4.
					game.messageScreen = new MessageScreen(game, PropertiesReader
							.getMessage(game.gameMessages,
									"game.settings.day")
							+ " "
							+ (Integer.parseInt(game.saveGame.get("fight")) + 1 + Integer
									.parseInt(game.saveGame.get("lostDays"))),
							"E6E6E6FF", game.viewHeight / (game.heightBASE / (float) 2),
							"fighttimer:3.5;fadein:0.5;2.0;1.0", "day:0.5");
					game.setScreen(game.messageScreen);
				} else {
					getFixedEvent(game, game.saveGame.get("aftermatch"));
				}
			} else if (previousType.equalsIgnoreCase("day")) {
				// The prep screen is opened with the saved life and profits.
				game.prepSetupScreen = new PrepSetupScreen(game, Integer
						.parseInt(game.saveGame.get("life")), Integer
						.parseInt(game.saveGame.get("profits")));
				game.setScreen(game.prepSetupScreen);
			}
			getFixedEvent(game, previousType);
		} else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
			// In the caravan the order is reversed: prep leads to the fight, and "day" leads to
			// the event.
			if (previousType.equalsIgnoreCase("prep")) {
				getNextFight(game);
			} else if (previousType.equalsIgnoreCase("event")) {
				int fight = Integer.parseInt(game.saveGame.get("fight"));
				// The event shown before fight n is stored at index n - 1.
				String nextEvent = game.saveGame.get("events").split(",")[fight - 1];

				// special case: option 2 at fight 13 fights with a hammer and
				// some recovered life
				if (fight == 13 && option.equalsIgnoreCase("2")) {
					// Builds a fresh default fighter instead of changing campaignFighter, so gear
					// is reset. The added 2500 life is capped at the fighter's maxLife.
					game.campaignFighter = getDefaultPlayerFighter(game);
					game.campaignFighter.weapon.id = "hammer";
					// getNextFight also applies this option at fight 13, but to campaignFighter,
					// with an improvised hammer and a 10000 cap.
					game.campaignFighter.life = Math.min(
							game.campaignFighter.life + 2500,
							game.campaignFighter.maxLife);

					getNextFight(game);
					return;
				}

				// Only "x" opponents are replaced here; opponents fixed by generateChapter or
				// getNextEvent stay as they are.
				if (getNextOpponent(game).equalsIgnoreCase("x")) {
					String finalOpponent = "x";

					// special events after the previous fight
					if (fight == 15) {
						if (nextEvent.equalsIgnoreCase("assassin1")) {
							if (option.equalsIgnoreCase("1"))
								finalOpponent = "fenris";
							else {
								// second option skips the fight
								StringBuilder currRewards = StringList.create(
										game.saveGame.get("rewards"),
										";");
								String currPrize = game.stats
										.get("story")
										.getJSONObject("choices")
										.getString(
												"event.caravan."
														+ nextEvent + ".option"
														+ option);
								String currCondition = game.stats
										.get("story")
										.getJSONObject("choices")
										.getString(
												"event.caravan."
														+ nextEvent
														+ ".condition" + option);
								// The skipped assassin bout is recorded like a won one: the loss
								// streak is cleared, fight advances, and 3500 is added to the
								// stored life. The prize is applied with lifeRatio (life + 3500) /
								// life, so 5000 life gives 1.7.
								game.saveGame.put("lost", "0");
								game.saveGame.put("fight", "" + (fight + 1));
								game.saveGame.put("life", ""
										+ (game.campaignFighter.life + 3500));

								currRewards = addCombatReward(game, currRewards,
										currPrize, currCondition,
										(game.campaignFighter.life + 3500f)
												/ game.campaignFighter.life, 0);
								game.saveGame.put("rewards", "none;0;"
										+ currRewards.toString());

								// The save is written without the "delete" flag that getNextFight
								// sets for legendary saves.
								game.saveGame.remove("delete");
								PropertiesReader.saveGame(game.saveGame, Integer
										.parseInt(game.saveGame.get("position")),
										game.mail, game.key, game.debugMode);

								game.messageScreen = new MessageScreen(game,
										PropertiesReader.getMessage(
												game.gameMessages,
												"game.settings.day")
												+ " "
												+ (fight + 1 + Integer
														.parseInt(game.saveGame
																.get("lostDays"))),
										"E6E6E6FF",
										game.viewHeight / (game.heightBASE / (float) 2),
										"fighttimer:5.0;fadein:1.0;3.0;1.0",
										"day:1.0");
								game.setScreen(game.messageScreen);
								return;
							}
						} else
							finalOpponent = getRandomOpponent(game, game.saveGame
									.get("phase"));
					} else if (fight == 17) {
						if (option.equalsIgnoreCase("1")) {
							// Option 1 after the "bet" event gives a random crafter with one of
							// two portraits. Every other case gets roe.
							if (nextEvent.equalsIgnoreCase("bet"))
								finalOpponent = "randomcrafter:p28"
										+ MathUtils.random(1);
							else
								finalOpponent = "roe";
						} else
							finalOpponent = "roe";
					} else if (fight == 18
							&& game.saveGame.get("special") != null
							&& game.saveGame.get("special").equalsIgnoreCase(
									"combat")) { // boss2
						getBossFight(game, 2);
					}

					// add changed opponent
					StringBuilder currOpponents = StringList.create(game.saveGame
							.get("opponents"), ",");
					// The chosen opponent is written at index fight, the bout that follows this
					// event.
					currOpponents = StringList.set(currOpponents, fight,
							finalOpponent, ",");
					game.saveGame.put("opponents", currOpponents.toString());
				}

				// bring up the prep screen
				game.prepSetupScreen = new PrepSetupScreen(game, Integer
						.parseInt(game.saveGame.get("life")), Integer
						.parseInt(game.saveGame.get("profits")));
				game.setScreen(game.prepSetupScreen);
			} else if (previousType.equalsIgnoreCase("fight")) {
				if (game.saveGame.get("aftermatch").equalsIgnoreCase("gameover")) {
					game.messageScreen = new MessageScreen(game, PropertiesReader
							.getMessage(game.gameMessages,
									"game.settings.gameover"), "FF0000FF",
							game.viewHeight
									/ (game.heightBASE / (float) 2), (game.saveGame
									.get("legendary").equalsIgnoreCase("true")) ? "mainmenu;fadein:1.0;"
									: "restart;mainmenu;fadein:1.0;",
							"gameover:0.5");
					game.setScreen(game.messageScreen);
				} else if (game.saveGame.get("aftermatch").equalsIgnoreCase(
						"fight")) {
					getNextFight(game);
				} else if (game.saveGame.get("aftermatch").equalsIgnoreCase(
						"day")) {
					game.messageScreen = new MessageScreen(game, PropertiesReader
							.getMessage(game.gameMessages,
									"game.settings.day")
							+ " "
							+ (Integer.parseInt(game.saveGame.get("fight")) + 1 + Integer
									.parseInt(game.saveGame.get("lostDays"))),
							"E6E6E6FF", game.viewHeight / (game.heightBASE / (float) 2),
							"fighttimer:3.5;fadein:0.5;2.0;1.0", "day:0.5");
					game.setScreen(game.messageScreen);
				} else {
					getFixedEvent(game, game.saveGame.get("aftermatch"));
				}
			} else if (previousType.equalsIgnoreCase("day")) {
				getNextEvent(game);
			}
			getFixedEvent(game, previousType);
		} else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
			if (previousType.equalsIgnoreCase("prep")) {
				// A non-empty "aftermatch" is split on ";" into up to three arguments for the
				// ColiseumScreen; missing arguments become empty strings.
				if (!game.saveGame.get("aftermatch").equalsIgnoreCase("")) {
					String[] params = game.saveGame.get("aftermatch").split(";");
					game.coliseumScreen = new ColiseumScreen(game,
							(params.length > 0 ? params[0] : ""),
							(params.length > 1 ? params[1] : ""),
							(params.length > 2 ? params[2] : ""));
					game.setScreen(game.coliseumScreen);
				} else {
					getNextFight(game);
				}
			} else if (previousType.equalsIgnoreCase("ranking")) {
				// Clearing "aftermatch" means the next "prep" goes straight to the fight instead
				// of reopening the ColiseumScreen.
				game.saveGame.put("aftermatch", "");
				getNextFight(game);
			} else if (previousType.equalsIgnoreCase("event")) {
				int fight = Integer.parseInt(game.saveGame.get("fight"));
				// The coliseum uses the same n - 1 event indexing as the caravan.
				String nextEvent = game.saveGame.get("events").split(",")[fight - 1];

				// update opponent accordingly to decisions taken
				if (getFactionValue(game, "facwor") >= 20) {
					if (getNextOpponent(game).equalsIgnoreCase("x")) {
						String finalOpponent = "x";
						StringBuilder currOpponents = StringList.create(game.saveGame
								.get("opponents"), ",");
						// Worked example: option 1 at fight 22 writes house slot 5. At fight 27
						// the check below finds that slot 9 was not chosen, so slot 10 is fought.
						// Option 2 writes slot 9, and slot 6 follows at fight 27.
						if (fight == 22) {
							if (option.equalsIgnoreCase("1"))
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 5, "#");
							else
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 9, "#");
						} else if (fight == 27) {
							// depends on the opponent chosen at fight 22
							if (StringList.get(currOpponents, 22, ",")
									.equalsIgnoreCase(
											StringList.get(new StringBuilder(game.saveGame
													.get("houses")), 9, "#"))) {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 6, "#");
							} else {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 10, "#");
							}
						}
						currOpponents = StringList.set(currOpponents, fight,
								finalOpponent, ",");
						game.saveGame.put("opponents", currOpponents.toString());
					}
					// On every route, option 1 at fight 23 sets profits to 0.
					if (fight == 23 && option.equalsIgnoreCase("1"))
						game.saveGame.put("profits", "0");
					// these events lead straight into a fight
					if (fight == 25 || fight == 28) {
						getNextFight(game);
						return;
					}
				} else if (getFactionValue(game, "facwor") <= -20) {
					if (getNextOpponent(game).equalsIgnoreCase("x")) {
						String finalOpponent = "x";
						StringBuilder currOpponents = StringList.create(game.saveGame
								.get("opponents"), ",");
						// The crafter route offers slot 1 or slot 9 at fight 22 and fights the
						// other at fight 27. Likewise it offers slot 3 or 11 at fight 29 and
						// fights the other at fight 30, so each member of a pair is fought once.
						if (fight == 22) {
							if (option.equalsIgnoreCase("1"))
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 1, "#");
							else
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 9, "#");
						} else if (fight == 27) {
							// depends on the opponent chosen at fight 22
							if (StringList.get(currOpponents, 22, ",")
									.equalsIgnoreCase(
											StringList.get(new StringBuilder(game.saveGame
													.get("houses")), 9, "#"))) {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 1, "#");
							} else {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 9, "#");
							}
						} else if (fight == 29) {
							if (option.equalsIgnoreCase("1"))
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 3, "#");
							else
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 11, "#");
						} else if (fight == 30) {
							// depends on the opponent chosen at fight 29
							if (StringList.get(currOpponents, 29, ",")
									.equalsIgnoreCase(
											StringList.get(new StringBuilder(game.saveGame
													.get("houses")), 11, "#"))) {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 3, "#");
							} else {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 11, "#");
							}
						}
						currOpponents = StringList.set(currOpponents, fight,
								finalOpponent, ",");
						game.saveGame.put("opponents", currOpponents.toString());
					}
					if (fight == 23 && option.equalsIgnoreCase("1"))
						game.saveGame.put("profits", "0");
					// this event leads straight into a fight
					if (fight == 25) {
						getNextFight(game);
						return;
					}
				} else if (getFactionValue(game, "facjus") >= 20) {
					if (getNextOpponent(game).equalsIgnoreCase("x")) {
						String finalOpponent = "x";
						StringBuilder currOpponents = StringList.create(game.saveGame
								.get("opponents"), ",");
						// Both mercenary routes pair slots 1 and 5 across fights 22 and 27, and
						// slots 2 and 6 across fights 28 and 29. At fight 30 they pick slot 3 or
						// slot 7.
						if (fight == 22) {
							if (option.equalsIgnoreCase("1"))
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 1, "#");
							else
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 5, "#");
						} else if (fight == 27) {
							// depends on the opponent chosen at fight 22
							if (StringList.get(currOpponents, 22, ",")
									.equalsIgnoreCase(
											StringList.get(new StringBuilder(game.saveGame
													.get("houses")), 5, "#"))) {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 1, "#");
							} else {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 5, "#");
							}
						} else if (fight == 28) {
							if (option.equalsIgnoreCase("1"))
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 2, "#");
							else
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 6, "#");
						} else if (fight == 29) {
							// depends on the opponent chosen at fight 28
							if (StringList.get(currOpponents, 28, ",")
									.equalsIgnoreCase(
											StringList.get(new StringBuilder(game.saveGame
													.get("houses")), 6, "#"))) {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 2, "#");
							} else {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 6, "#");
							}
						} else if (fight == 30) {
							if (option.equalsIgnoreCase("1"))
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 3, "#");
							else
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 7, "#");
						}
						currOpponents = StringList.set(currOpponents, fight,
								finalOpponent, ",");
						game.saveGame.put("opponents", currOpponents.toString());
					}
					if (fight == 23 && option.equalsIgnoreCase("1"))
						game.saveGame.put("profits", "0");
					// these events lead straight into a fight
					if (fight == 26 || fight == 29) {
						getNextFight(game);
						return;
					}
				} else if (getFactionValue(game, "facjus") <= -20) {
					if (getNextOpponent(game).equalsIgnoreCase("x")) {
						String finalOpponent = "x";
						StringBuilder currOpponents = StringList.create(game.saveGame
								.get("opponents"), ",");
						if (fight == 22) {
							if (option.equalsIgnoreCase("1"))
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 1, "#");
							else
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 5, "#");
						} else if (fight == 27) {
							// depends on the opponent chosen at fight 22
							if (StringList.get(currOpponents, 22, ",")
									.equalsIgnoreCase(
											StringList.get(new StringBuilder(game.saveGame
													.get("houses")), 5, "#"))) {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 1, "#");
							} else {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 5, "#");
							}
						} else if (fight == 28) {
							if (option.equalsIgnoreCase("1"))
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 2, "#");
							else
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 6, "#");
						} else if (fight == 29) {
							// depends on the opponent chosen at fight 28
							if (StringList.get(currOpponents, 28, ",")
									.equalsIgnoreCase(
											StringList.get(new StringBuilder(game.saveGame
													.get("houses")), 6, "#"))) {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 2, "#");
							} else {
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 6, "#");
							}
						} else if (fight == 30) {
							if (option.equalsIgnoreCase("1"))
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 3, "#");
							else
								finalOpponent = StringList.get(new StringBuilder(
										game.saveGame.get("houses")), 7, "#");
						}
						currOpponents = StringList.set(currOpponents, fight,
								finalOpponent, ",");
						game.saveGame.put("opponents", currOpponents.toString());
					}
					if (fight == 23 && option.equalsIgnoreCase("1"))
						game.saveGame.put("profits", "0");
					// this event leads straight into a fight
					if (fight == 26) {
						getNextFight(game);
						return;
					}
				}

				// Fight 31 skips the prep screen. Profits are set to 500 and the "chapter.4"
				// message is shown, whose action string starts with "prep".
				if (fight == 31) {
					// boss3 event that is treated as fixed instead of dynamic

					// the lifbo3 reward restores life
					StringBuilder currRewards = StringList.create(
							game.saveGame.get("rewards"), ";");
					// lifbo3 must be found beyond the first position. It adds 5000 life capped at
					// 10000, so 7000 becomes 10000.
					if (StringList.indexOf(currRewards, "lifbo3", 0,
							";") > 0) {
						int finalLife = Integer.parseInt(game.saveGame
								.get("life"))
								+ 5000;
						if (finalLife > 10000)
							finalLife = 10000;
						game.saveGame.put("life", "" + finalLife);
					}
					game.saveGame.put("profits", "500");

					getFixedEvent(game, "chapter.4");
					return;
				}

				// bring up the prep screen
				game.prepSetupScreen = new PrepSetupScreen(game, Integer
						.parseInt(game.saveGame.get("life")), Integer
						.parseInt(game.saveGame.get("profits")));
				game.setScreen(game.prepSetupScreen);
			} else if (previousType.equalsIgnoreCase("fight")) {
				// The coliseum also accepts "event" here; advancePlayer writes it after bouts that
				// lead straight into an event.
				if (game.saveGame.get("aftermatch").equalsIgnoreCase("gameover")) {
					game.messageScreen = new MessageScreen(game, PropertiesReader
							.getMessage(game.gameMessages,
									"game.settings.gameover"), "FF0000FF",
							game.viewHeight
									/ (game.heightBASE / (float) 2), (game.saveGame
									.get("legendary").equalsIgnoreCase("true")) ? "mainmenu;fadein:1.0;"
									: "restart;mainmenu;fadein:1.0;",
							"gameover:0.5");
					game.setScreen(game.messageScreen);
				} else if (game.saveGame.get("aftermatch").equalsIgnoreCase(
						"event")) {
					// Goes to the event without a day message in between.
					getNextEvent(game);
				} else if (game.saveGame.get("aftermatch").equalsIgnoreCase(
						"fight")) {
					getNextFight(game);
				} else if (game.saveGame.get("aftermatch").equalsIgnoreCase(
						"day")) {
					game.messageScreen = new MessageScreen(game, PropertiesReader
							.getMessage(game.gameMessages,
									"game.settings.day")
							+ " "
							+ (Integer.parseInt(game.saveGame.get("fight")) + 1 + Integer
									.parseInt(game.saveGame.get("lostDays"))),
							"E6E6E6FF", game.viewHeight / (game.heightBASE / (float) 2),
							"fighttimer:3.5;fadein:0.5;2.0;1.0", "day:0.5");
					game.setScreen(game.messageScreen);
				} else {
					getFixedEvent(game, game.saveGame.get("aftermatch"));
				}
			} else if (previousType.equalsIgnoreCase("day")) {
				getNextEvent(game);
			}
			getFixedEvent(game, previousType);
		}
	}

	/**
	 * Sets up the combat screen for the next match and starts it (setScreen
	 * sequence)
	 * 
	 * @param game
	 *            the game instance
	 */
	public static void getNextFight(SlavePitsGame game) {
		// The rewards list is read once. Slots 0 and 1 give the event and option whose condition
		// may set a time limit.
		StringBuilder currRewards = StringList.create(game.saveGame
				.get("rewards"), ";");
		int fight = Integer.parseInt(game.saveGame.get("fight"));
		// save data state
		if (game.saveGame.get("legendary").equalsIgnoreCase("true")) {
			// For legendary saves, the state is written with "delete" set to "true" before the
			// combat starts. advancePlayer removes the flag before its own save after a win.
			game.saveGame.put("delete", "true");
			PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame
					.get("position")), game.mail, game.key, game.debugMode);
		}

		int timeLimit = 0;
		if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
			// event effects after the first fight
			if (fight > 0) {
				// Fight 0 has no preceding event, so event effects only apply from fight 1 on.
				String currReward = StringList.get(currRewards, 0,
						";");
				String currChoice = StringList.get(currRewards, 1,
						";");
				// Builds the choices key from the event key: "event.pits.min.combo.2" becomes
				// "event.pits.min.2", and "event.pits.scala.single" becomes "event.pits.scala.3".
				// ".option" or ".condition" plus the choice number is then appended. An event of
				// "none" or a choice of "0" gives empty strings.
				String currPrize = (!currReward.equalsIgnoreCase("none") && !currChoice
						.equalsIgnoreCase("0")) ? game.stats
						.get("story").getJSONObject("choices").getString(
						currReward.replace(".combo", "").replace("single", "3")
								+ ".option" + currChoice) : "";
				String condition = (!currReward.equalsIgnoreCase("none") && !currChoice
						.equalsIgnoreCase("0")) ? game.stats
						.get("story").getJSONObject("choices").getString(
						currReward.replace(".combo", "").replace("single", "3")
								+ ".condition" + currChoice) : "";
				// A "dourep" prize means two bouts. Choice "3", written by advancePlayer after the
				// first bout, lets the second bout go through the normal path.
				if (currPrize.equalsIgnoreCase("dourep")
						&& !currChoice.equalsIgnoreCase("3")) {
					// special event fight: weapon depends on the choice
					String currEvent = game.saveGame.get("events")
							.split(",")[fight - 1];
					String currOpponent = currEvent.replace("event.pits.",
							"");
					// The events entry looks like "min.combo.2", so cutting at the first "."
					// yields "min", the character fought in this extra bout.
					currOpponent = currOpponent.substring(0, currOpponent
							.indexOf("."));

					// The clone leaves campaignFighter unchanged. This bout uses an improvised
					// whip for choice 1 and a hammer otherwise, with armour, off-hand and services
					// removed.
					Fighter realFighter = Fighter.clone(game.campaignFighter,
							false);
					realFighter.weapon = new Equipment();
					realFighter.weapon.id = (currChoice.equalsIgnoreCase("1")) ? "whip"
							: "hammer";
					realFighter.weapon.tier = "improvised";
					realFighter.offHand = null;
					realFighter.head = null;
					realFighter.arms = null;
					realFighter.body = null;
					realFighter.services = "";
					Fighter opponent = Fighter.createOpponent(game, currOpponent,
							getNextOpponentReputation(game), false);

					game.combatScreen = new CombatScreen(game, realFighter,
							opponent,
							Integer.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("pits"))
									.getString("maxReputation")), "pitsnight",
							"sl09", game.saveGame.get("difficulty"),
							(!realFighter.behavior.equalsIgnoreCase("")),
							MathUtils.random(1) + 1, 0, "");
					Fighter.loadFighterAssets(game, opponent, true, false);
					Fighter.loadFighterAssets(game, realFighter, false, false);

					// finish this screen creation process
					game.combatScreen.create();
					game.setScreen(game.combatScreen);
					return;
				} else if (condition.startsWith("time")) {
					// Conditions have the form "time:kind:value"; the third field is the time
					// limit passed to the combat screen.
					timeLimit = Integer.parseInt(condition.split(":")[2]);
				}
			}
			String music = "sl09";
			// random(100) returns 0 to 100, so 60 of the 101 outcomes replace the default track
			// with one of sl05 to sl08.
			if (fight > 0 && MathUtils.random(100) > 40) {
				music = "sl0" + (5 + MathUtils.random(3));
			}
			// Both pits arenas have equal odds.
			String arena = MathUtils.random(1) == 0 ? "pits1" : "pits2";
			Fighter opponent = Fighter.createOpponent(game, getNextOpponent(game),
					getNextOpponentReputation(game), false);

			// The behavior flag is true only when the fighter has a non-empty behavior string. A
			// null campaignFighter gives false.
			game.combatScreen = new CombatScreen(game, game.campaignFighter,
					opponent,
					Integer.parseInt(((JSONObject) ((JSONObject) game.stats
							.get("phases").get("limits")).get("pits"))
							.getString("maxReputation")), arena, music,
					game.saveGame.get("difficulty"),
					(game.campaignFighter != null ? (!game.campaignFighter.behavior
							.equalsIgnoreCase("")) : false),
					MathUtils.random(1) + 1, timeLimit, "");
			Fighter.loadFighterAssets(game, opponent, true, false);
			Fighter.loadFighterAssets(game, game.campaignFighter, false, false);

			// finish this screen creation process
			game.combatScreen.create();
			game.setScreen(game.combatScreen);
		} else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
			String currReward = StringList.get(currRewards, 0,
					";");
			String currChoice = StringList.get(currRewards, 1,
					";");
			String condition = (!currReward.equalsIgnoreCase("none") && !currChoice
					.equalsIgnoreCase("0")) ? game.stats
					.get("story").getJSONObject("choices").getString(
					currReward + ".condition" + currChoice) : "";
			// Changes campaignFighter in place: improvised hammer, gear and services cleared, and
			// 2500 life added with a cap of 10000.
			if (fight == 13 && currChoice.equalsIgnoreCase("2")) {
				// option 2: improvised hammer and some recovered life
				game.campaignFighter.weapon = new Equipment();
				game.campaignFighter.weapon.id = "hammer";
				game.campaignFighter.weapon.tier = "improvised";
				game.campaignFighter.offHand = null;
				game.campaignFighter.head = null;
				game.campaignFighter.arms = null;
				game.campaignFighter.body = null;
				game.campaignFighter.services = "";
				game.campaignFighter.life = game.campaignFighter.life + 2500;
				if (game.campaignFighter.life > 10000)
					game.campaignFighter.life = 10000;
			}
			String nextOpponent = getNextOpponent(game);
			Fighter opponent;
			// "random" ids are split in two: the stats entry comes from the part before ":", and
			// the appearance from the portrait id after it.
			if (nextOpponent.startsWith("random")) {
				opponent = Fighter.createOpponent(game, nextOpponent.split(":")[0],
						getNextOpponentReputation(game), false);
				opponent = Fighter.changeAppearance(game, nextOpponent.split(":")[1],
						opponent, false, false);
			} else
				opponent = Fighter.createOpponent(game, nextOpponent,
						getNextOpponentReputation(game), false);

			String music = "sl10";
			if (fight == 13 || fight == 18) {
				// ambush and boss2 have special music
				music = "sl08";
			} else if (fight > 10) {
				// Fights 11, 12 and 14 to 17 can switch to a random track with the same 60-in-101
				// chance as in the pits.
				if (MathUtils.random(100) > 40) {
					music = "sl0" + (5 + MathUtils.random(3));
				}
			}
			// Fights 10 and 11 use caravan1, fights 13 and 18 use caravan3, and every other
			// caravan fight, including 12, uses caravan2.
			String arena = "caravan2";
			if (fight < 12) {
				arena = "caravan1";
			} else if (fight == 13 || fight == 18) { // ambush and boss2
				arena = "caravan3";
			}

			if (condition.startsWith("time")) {
				timeLimit = Integer.parseInt(condition.split(":")[2]);
			}
			game.combatScreen = new CombatScreen(game, game.campaignFighter,
					opponent,
					Integer.parseInt(((JSONObject) ((JSONObject) game.stats
							.get("phases").get("limits")).get("caravan"))
							.getString("maxReputation")), arena, music,
					game.saveGame.get("difficulty"),
					(game.campaignFighter != null ? (!game.campaignFighter.behavior
							.equalsIgnoreCase("")) : false),
					MathUtils.random(1) + 1, timeLimit, "");
			Fighter.loadFighterAssets(game, opponent, true, false);
			Fighter.loadFighterAssets(game, game.campaignFighter, false, false);

			// finish this screen creation process
			game.combatScreen.create();
			game.setScreen(game.combatScreen);
		} else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
			// Fight 31 is always the boss3 bout and skips the rest of the setup.
			if (fight == 31) {
				getBossFight(game, 3);
				return;
			}
			String currReward = StringList.get(currRewards, 0,
					";");
			String currChoice = StringList.get(currRewards, 1,
					";");
			String condition = (!currReward.equalsIgnoreCase("none") && !currChoice
					.equalsIgnoreCase("0")) ? game.stats
					.get("story").getJSONObject("choices").getString(
					currReward + ".condition" + currChoice) : "";

			// apply event effects

			if (getFactionValue(game, "facwor") >= 20) {
				// At worshipper fight 28, the choice decides an improvised dagger (1), whip (2) or
				// hammer (otherwise). Gear is cleared and 2500 life is added, capped at 10000.
				if (fight == 28) {
					game.campaignFighter.weapon = new Equipment();
					game.campaignFighter.weapon.id = (currChoice
							.equalsIgnoreCase("1")) ? "dagger"
							: (currChoice.equalsIgnoreCase("2")) ? "whip"
									: "hammer";
					game.campaignFighter.weapon.tier = "improvised";
					game.campaignFighter.offHand = null;
					game.campaignFighter.head = null;
					game.campaignFighter.arms = null;
					game.campaignFighter.body = null;
					game.campaignFighter.services = "";
					game.campaignFighter.life = game.campaignFighter.life + 2500;
					if (game.campaignFighter.life > 10000)
						game.campaignFighter.life = 10000;
				}
			} else if (getFactionValue(game, "facwor") > -20) {
				// The outer test excludes the crafter route, so only the two mercenary routes get
				// the improvised bout, at fight 26.
				if (getFactionValue(game, "facjus") >= 20
						|| getFactionValue(game, "facjus") <= -20) {
					if (fight == 26) {
						game.campaignFighter.weapon = new Equipment();
						game.campaignFighter.weapon.id = (currChoice
								.equalsIgnoreCase("1")) ? "whip" : "hammer";
						game.campaignFighter.weapon.tier = "improvised";
						game.campaignFighter.offHand = null;
						game.campaignFighter.head = null;
						game.campaignFighter.arms = null;
						game.campaignFighter.body = null;
						game.campaignFighter.services = "";
						game.campaignFighter.life = game.campaignFighter.life + 2500;
						if (game.campaignFighter.life > 10000)
							game.campaignFighter.life = 10000;
					}
				}
			}

			String nextOpponent = getNextOpponent(game);
			Fighter opponent;
			if (nextOpponent.startsWith("random")) {
				opponent = Fighter.createOpponent(game, nextOpponent.split(":")[0],
						getNextOpponentReputation(game), false);
				opponent = Fighter.changeAppearance(game, nextOpponent.split(":")[1],
						opponent, false, false);
			} else {
				opponent = Fighter.createOpponent(game, nextOpponent,
						getNextOpponentReputation(game), false);
			}

			String music = "sl11";
			// Only fights 22 to 29 may switch to a random track; the culling, fight 30 and other
			// fights keep sl11.
			if (fight > 21 && fight < 30) { // as normal fight, not culling
				if (MathUtils.random(100) > 40) {
					music = "sl0" + (5 + MathUtils.random(3));
				}
			}
			String arena = "coliseum1";
			String scenario = "";
			if (getFactionValue(game, "facwor") >= 20) {
				if (fight > 21) {
					if (fight == 22 || fight == 27 || fight == 29
							|| fight == 30)
						arena = "coliseum2";
					else if (fight == 28)
						arena = "coliseumnight";
				}
				// Scenario odds: barricades 1/4; otherwise cage with chance 1/3, which is 1/4
				// overall; caltrops and coal then take 1/4 each.
				if (fight == 22 || fight == 27)
					scenario = (MathUtils.random(3) == 0) ? "barricades"
							: (MathUtils.random(2) == 0) ? "cage"
									: (MathUtils.random(1) == 0) ? "caltrops"
											: "coal";
			} else if (getFactionValue(game, "facwor") <= -20) {
				if (fight > 21) {
					if (fight == 22 || fight >= 27)
						arena = "coliseum2";
				}
				if (fight == 22 || fight == 26)
					scenario = (MathUtils.random(3) == 0) ? "barricades"
							: (MathUtils.random(2) == 0) ? "cage"
									: (MathUtils.random(1) == 0) ? "caltrops"
											: "coal";
				else if (fight == 28)
					scenario = "coal";
			} else if (getFactionValue(game, "facjus") >= 20) {
				if (fight > 21) {
					// Parsed as fight == 22 || (fight >= 27 && fight != 29). Fights 22, 27, 28 and
					// 30 use coliseum2, fight 26 uses the night arena, and the rest use coliseum1.
					if (fight == 22 || fight >= 27 && fight != 29)
						arena = "coliseum2";
					else if (fight == 29)
						arena = "coliseum1";
					else if (fight == 26)
						arena = "coliseumnight";
				}
				if (fight == 22 || fight == 24 || fight == 27)
					scenario = (MathUtils.random(3) == 0) ? "barricades"
							: (MathUtils.random(2) == 0) ? "cage"
									: (MathUtils.random(1) == 0) ? "caltrops"
											: "coal";
			} else if (getFactionValue(game, "facjus") <= -20) {
				if (fight > 21) {
					if (fight == 22 || fight >= 27)
						arena = "coliseum2";
					else if (fight == 26)
						arena = "coliseumnight";
				}
				if (fight == 22 || fight == 24 || fight == 27)
					scenario = (MathUtils.random(3) == 0) ? "barricades"
							: (MathUtils.random(2) == 0) ? "cage"
									: (MathUtils.random(1) == 0) ? "caltrops"
											: "coal";
			}

			if (condition.startsWith("time")) {
				timeLimit = Integer.parseInt(condition.split(":")[2]);
			}
			game.combatScreen = new CombatScreen(game, game.campaignFighter,
					opponent,
					Integer.parseInt(((JSONObject) ((JSONObject) game.stats
							.get("phases").get("limits")).get("coliseum"))
							.getString("maxReputation")), arena, music,
					game.saveGame.get("difficulty"),
					(game.campaignFighter != null ? (!game.campaignFighter.behavior
							.equalsIgnoreCase("")) : false),
					MathUtils.random(1) + 1, timeLimit, scenario);
			Fighter.loadFighterAssets(game, opponent, true, false);
			Fighter.loadFighterAssets(game, game.campaignFighter, false, false);

			// finish this screen creation process
			game.combatScreen.create();
			game.setScreen(game.combatScreen);
		}
	}

	/**
	 * Starts the tutorial fight seamlessly (setScreen sequence)
	 * 
	 * @param game
	 *            the game instance
	 */
	public static void getTutorialFight(SlavePitsGame game) {
		// The tutorial marks the save with "delete" and ignores the saved difficulty. It uses
		// reputation 0, "normal" and a time limit of 0.
		game.saveGame.put("delete", "true");
		Fighter pc = getDefaultPlayerFighter(game);
		// The default fighter's wooden dagger is downgraded to the improvised tier.
		pc.weapon.tier = "improvised";
		String music = "sl14t";
		Fighter opponent = Fighter.createOpponent(game, "tutorial", 0, false);
		game.combatScreen = new CombatScreen(game, pc, opponent, 0, "tutorial",
				music, "normal", false, 0, 0, "");
		Fighter.loadFighterAssets(game, opponent, true, false);
		Fighter.loadFighterAssets(game, pc, false, false);

		// finish this screen creation process
		game.combatScreen.create();
		game.setScreen(game.combatScreen);
	}

	/**
	 * Sets up the combat screen for a boss fight and starts it (setScreen
	 * sequence)
	 * 
	 * @param game
	 *            the game instance
	 * @param bossNum
	 *            boss number, as bosses are special events in the story
	 */
	public static void getBossFight(SlavePitsGame game, int bossNum) {
		// save data state
		if (game.saveGame.get("legendary").equalsIgnoreCase("true")) {
			game.saveGame.put("delete", "true");
			PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame
					.get("position")), game.mail, game.key, game.debugMode);
		}
		// Bosses 1 and 2 get 5000 extra life, capped at 10000, when lifbo1 or lifbo2 is found
		// beyond the first rewards position. Boss 3 gets no bonus.
		if (bossNum == 1) {
			StringBuilder currRewards = StringList.create(game.saveGame
					.get("rewards"), ";");
			if (StringList.indexOf(currRewards, "lifbo1", 0,
					";") > 0) {
				game.campaignFighter.life = game.campaignFighter.life + 5000;
				if (game.campaignFighter.life > 10000)
					game.campaignFighter.life = 10000;
			}
			Fighter boss1 = Fighter.createOpponent(game, "boss1", 1000, false);
			// Boss bouts use a fixed reputation, arena and music, and no time limit.
			game.combatScreen = new CombatScreen(game, game.campaignFighter,
					boss1, 1000, "boss1", "sl12",
					game.saveGame.get("difficulty"),
					(game.campaignFighter != null ? (!game.campaignFighter.behavior
							.equalsIgnoreCase("")) : false), 1, 0, "");
			Fighter.loadFighterAssets(game, boss1, true, false);
			Fighter.loadFighterAssets(game, game.campaignFighter, false, false);

			// finish this screen creation process
			game.combatScreen.create();
			game.setScreen(game.combatScreen);
		} else if (bossNum == 2) {
			StringBuilder currRewards = StringList.create(game.saveGame
					.get("rewards"), ";");
			if (StringList.indexOf(currRewards, "lifbo2", 0,
					";") > 0) {
				game.campaignFighter.life = game.campaignFighter.life + 5000;
				if (game.campaignFighter.life > 10000)
					game.campaignFighter.life = 10000;
			}
			Fighter boss2 = Fighter.createOpponent(game, "boss2", 2000, false);
			game.combatScreen = new CombatScreen(game, game.campaignFighter,
					boss2, 2000, "boss2", "sl13",
					game.saveGame.get("difficulty"),
					(game.campaignFighter != null ? (!game.campaignFighter.behavior
							.equalsIgnoreCase("")) : false), 1, 0, "");
			Fighter.loadFighterAssets(game, boss2, true, false);
			Fighter.loadFighterAssets(game, game.campaignFighter, false, false);

			// finish this screen creation process
			game.combatScreen.create();
			game.setScreen(game.combatScreen);
		} else if (bossNum == 3) {
			Fighter boss3 = Fighter.createOpponent(game, "boss3", 2000, false);
			game.combatScreen = new CombatScreen(game, game.campaignFighter,
					boss3, 3000, "boss3", "sl14t",
					game.saveGame.get("difficulty"),
					(game.campaignFighter != null ? (!game.campaignFighter.behavior
							.equalsIgnoreCase("")) : false), 1, 0, "");
			Fighter.loadFighterAssets(game, boss3, true, false);
			Fighter.loadFighterAssets(game, game.campaignFighter, false, false);

			// finish this screen creation process
			game.combatScreen.create();
			game.setScreen(game.combatScreen);
		}
	}

	/**
	 * Gets the next event for the current game phase and starts its mode
	 * 
	 * @param game
	 *            the game instance
	 */
	public static void getNextEvent(SlavePitsGame game) {
		// Reads "fight" after advancePlayer has moved it on, so the event shown is the one that
		// precedes that next fight.
		int fight = Integer.parseInt(game.saveGame.get("fight"));
		StringBuilder currRewards = StringList.create(game.saveGame
				.get("rewards"), ";");
		if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
			String nextEvent = game.saveGame.get("events")
					.split(",")[fight - 1];
			// Plot events clear the event slot and the option, so no prize is attached to them.
			if (nextEvent.contains("plot")) {
				currRewards = StringList.set(currRewards, 0, "none",
						";");
				currRewards = StringList.set(currRewards, 1, "0",
						";");
				game.saveGame.put("rewards", currRewards.toString());
				game.loreScreen = new LoreScreen(game, game
						.getOverridenFilename("music/sl03.ogg"), game
						.getOverridenFilename("data/backgrounds/backgroundNightPits.jpg"),
						"event.pits." + nextEvent, 60000L);
				// Plot and preselected pits events share the same music and night background; only
				// the message key differs.
				game.setScreen(game.loreScreen);
			} else if (nextEvent.equalsIgnoreCase("x")) {
				// event not selected yet, find one according to past fights
				String currEvents = game.saveGame.get("events");
				String[] currOpponents = game.saveGame.get("opponents").split(
						",");
				String possibleEvents = "";

				// candidates are past opponents without an event whose
				// partner has no combo event yet
				for (int i = 0; i < fight; i++) {
					// Example: if fight 4 was against ayla, neither "ayla" nor "trent.combo"
					// appears in the events string, ayla becomes a candidate and may receive
					// "ayla.single".
					String currCandidate = currOpponents[i];
					if (!currEvents.contains(currCandidate)) {
						// careful with scala/zola, min/scala, etc.
						if (currCandidate.equalsIgnoreCase("scala")
								&& !currEvents.contains("zola.single")
								&& !currEvents.contains("min.combo")
								|| currCandidate.equalsIgnoreCase("min")
								&& !currEvents.contains("scala.combo")
								|| currCandidate.equalsIgnoreCase("diego")
								&& !currEvents.contains("boris.combo")
								|| currCandidate.equalsIgnoreCase("boris")
								&& !currEvents.contains("diego.combo")
								|| currCandidate.equalsIgnoreCase("onur")
								&& !currEvents.contains("zola.combo")
								|| currCandidate.equalsIgnoreCase("zola")
								&& !currEvents.contains("scala.single")
								&& !currEvents.contains("onur.combo")
								|| currCandidate.equalsIgnoreCase("ayla")
								&& !currEvents.contains("trent.combo")
								|| currCandidate.equalsIgnoreCase("trent")
								&& !currEvents.contains("ayla.combo")
								&& !currCandidate.equalsIgnoreCase("adam") && !currCandidate
								.equalsIgnoreCase("emma"))
							possibleEvents += currCandidate + ",";
					}
				}
				// if nothing matches, use the alone event
				if (possibleEvents.equalsIgnoreCase("")) {
					possibleEvents = "alone2";
					// replaceFirst takes a regular expression, but ",x," has no special
					// characters, so it replaces the first "x" entry that has commas on both
					// sides.
					currEvents = currEvents.replaceFirst(",x,", ","
							+ possibleEvents + ",");
					currRewards = StringList.set(currRewards, 0,
							"none", ";");
					currRewards = StringList.set(currRewards, 1, "0",
							";");
					game.saveGame.put("rewards", currRewards.toString());
				}
				// pick a random candidate for a single event
				else {
					possibleEvents = possibleEvents.substring(0,
							possibleEvents.length() - 1);
					// Candidates have equal odds, and the chosen one is stored as "name.single".
					String selectedEvent = possibleEvents.split(",")[MathUtils
							.random(possibleEvents.split(",").length - 1)];
					currEvents = currEvents.replaceFirst(",x,", ","
							+ selectedEvent + ".single,");
					currRewards = StringList.set(currRewards, 0,
							"event.pits." + selectedEvent + ".single",
							";");
					currRewards = StringList.set(currRewards, 1, "0",
							";");
					game.saveGame.put("rewards", currRewards.toString());
				}
				game.saveGame.put("events", currEvents);

				// save progress
				PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame
						.get("position")), game.mail, game.key, game.debugMode);

				// After saving, the method calls itself with the event now filled in. That call
				// takes the last branch and opens the lore screen with option "1".
				getNextEvent(game);
			} else {
				// event was already selected previously
				currRewards = StringList.set(currRewards, 0,
						"event.pits." + nextEvent,
						";");
				// Preselected and single events open with option "1".
				currRewards = StringList.set(currRewards, 1, "1",
						";");
				game.saveGame.put("rewards", currRewards.toString());
				game.loreScreen = new LoreScreen(game, game
						.getOverridenFilename("music/sl03.ogg"), game
						.getOverridenFilename("data/backgrounds/backgroundNightPits.jpg"),
						"event.pits." + nextEvent, 60000L);
				game.setScreen(game.loreScreen);
			}
		} else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
			String nextEvent = game.saveGame.get("events")
					.split(",")[fight - 1];
			if (nextEvent.contains("plot")) {
				currRewards = StringList.set(currRewards, 0, "none",
						";");
				currRewards = StringList.set(currRewards, 1, "0",
						";");
				game.saveGame.put("rewards", currRewards.toString());
				if (nextEvent.contains("escapeplot")) {
					// The fighter is serialised into "fighter" before the escape plot, and
					// loadState restores it from there.
					game.saveGame.put("fighter", Fighter
							.fighterToString(game.campaignFighter));
					game.loreScreen = new LoreScreen(game, game
							.getOverridenFilename("music/sl08.ogg"), game
							.getOverridenFilename("data/backgrounds/arenacaravan3.jpg"),
							"event.caravan." + nextEvent, 60000L);
				} else if (nextEvent.contains("duelplot")) {
					game.loreScreen = new LoreScreen(game, game
							.getOverridenFilename("music/sl10.ogg"), game
							.getOverridenFilename("data/backgrounds/arenaboss2.jpg"),
							"event.caravan." + nextEvent, 60000L);
				} else if (nextEvent.contains("endplot")) {
					game.loreScreen = new LoreScreen(game, game
							.getOverridenFilename("music/sl02.ogg"), game
							.getOverridenFilename("data/backgrounds/backgroundLore6.jpg"),
							"event.caravan." + nextEvent, 60000L);
				}
				// Plot names other than escapeplot, duelplot and endplot do not create a new lore
				// screen here.
				game.setScreen(game.loreScreen);
			} else if (nextEvent.equalsIgnoreCase("x")) {
				// dynamic event, find next event according to rewards, etc.
				String selectedEvent = "";
				String selectedOpponent = "";
				StringBuilder currEvents = StringList.create(game.saveGame
						.get("events"), ",");
				StringBuilder currOpponents = StringList.create(game.saveGame
						.get("opponents"), ",");

				// Dynamic caravan events depend on state. The slawor reward selects sickness,
				// river or bet instead of arsenal, hunt or stand. Life below 5000 at fight 15
				// selects assassin1. At fight 18, a positive facjus selects escapeplot1 with a
				// bandit; otherwise escapeplot2 with a worshipper.
				if (fight == 12) {
					if (StringList.indexOf(currRewards, "slawor", 0,
							";") > 0)
						selectedEvent = "sickness";
					else
						selectedEvent = "arsenal";
					selectedOpponent = getRandomOpponent(game, game.saveGame
							.get("phase"));
				} else if (fight == 14) {
					if (StringList.indexOf(currRewards, "slawor", 0,
							";") > 0) {
						selectedEvent = "river";
						selectedOpponent = getRandomOpponent(game,
								game.saveGame.get("phase"));
					} else {
						selectedEvent = "hunt";
						selectedOpponent = getRandomOpponent(game,
								game.saveGame.get("phase"));
					}
				} else if (fight == 15) {
					if (game.campaignFighter.life < 5000)
						selectedEvent = "assassin1";
					else
						selectedEvent = "assassin2";
					// This "x" opponent is resolved later by getNextScreen from the option chosen
					// at the event.
					selectedOpponent = "x";
				} else if (fight == 17) {
					if (StringList.indexOf(currRewards, "slawor", 0,
							";") > 0)
						selectedEvent = "bet";
					else
						selectedEvent = "stand";
					selectedOpponent = "x";
				} else if (fight == 18) {
					// boss 2 special
					if (getFactionValue(game, "facjus") > 0) {
						selectedEvent = "escapeplot1";
						selectedOpponent = "randombandit:p29"
								+ MathUtils.random(1);
					} else {
						selectedEvent = "escapeplot2";
						selectedOpponent = "randomworshipper:p23"
								+ MathUtils.random(1);
					}
				}

				// update game state
				currEvents = StringList.set(currEvents, fight - 1, selectedEvent,
						",");
				// The event goes in at index fight - 1 and its opponent at index fight, keeping
				// the offset between the two lists.
				currOpponents = StringList.set(currOpponents, fight,
						selectedOpponent, ",");
				currRewards = StringList.set(currRewards, 0, "event.caravan."
						+ selectedEvent, ";");
				currRewards = StringList.set(currRewards, 1, "0",
						";");

				game.saveGame.put("events", currEvents.toString());
				game.saveGame.put("opponents", currOpponents.toString());
				game.saveGame.put("rewards", currRewards.toString());

				// save progress
				PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame
						.get("position")), game.mail, game.key, game.debugMode);

				getNextEvent(game);
			} else {
				// escapeplot events use sl08 and all others sl03, always over the same background.
				String music = game.getOverridenFilename("music/sl03.ogg");
				if (nextEvent.contains("escapeplot")) {
					music = game.getOverridenFilename("music/sl08.ogg");
				}
				currRewards = StringList.set(currRewards, 0,
						"event.caravan." + nextEvent,
						";");
				currRewards = StringList.set(currRewards, 1, "0",
						";");
				game.saveGame.put("rewards", currRewards.toString());
				game.loreScreen = new LoreScreen(game, music, game
						.getOverridenFilename("data/backgrounds/backgroundLore6.jpg"),
						"event.caravan." + nextEvent, 60000L);
				game.setScreen(game.loreScreen);
			}
		} else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
			String nextEvent = game.saveGame.get("events")
					.split(",")[fight - 1];
			// Fight 22 grants one support reward by route: suphfi for worshippers, suphir for
			// crafters and suphfo otherwise. isServiceDiscounted reads these tokens.
			if (fight == 22) { // grant a support reward depending on faction
				if (getFactionValue(game, "facwor") >= 20)
					currRewards = StringList.append(currRewards, "suphfi", ";");
				else if (getFactionValue(game, "facwor") <= -20)
					currRewards = StringList.append(currRewards, "suphir", ";");
				else
					currRewards = StringList.append(currRewards, "suphfo", ";");
				game.saveGame.put("rewards", currRewards.toString());
			}
			if (fight == 25 && (getFactionValue(game, "facwor") >= 20
					|| getFactionValue(game, "facwor") <= -20)) {
				// event without a reward choice
				String music = game.getOverridenFilename("music/sl11.ogg");
				// Uses sl11 and the coliseum background, then returns before the general option
				// setup below.
				currRewards = StringList.set(currRewards, 0,
						"event.coliseum." + nextEvent,
						";");
				currRewards = StringList.set(currRewards, 1, "0",
						";");
				game.saveGame.put("rewards", currRewards.toString());
				game.loreScreen = new LoreScreen(game, music, game
						.getOverridenFilename("data/backgrounds/backgroundColiseum.jpg"),
						"event.coliseum." + nextEvent, 60000L);
				game.setScreen(game.loreScreen);
				return;
			} else if (fight == 31 && !game.saveGame.get("rewards").contains("warbos")) {
				// without the warbos reward the prince event is shown
				nextEvent = "prince";
			}

			String rewardOption = "0";
			// Parsed as fight 30, or fight 29 with facwor inside (-20, 20), or fight 28 with
			// facwor below 20. Those events open with option "1"; all others open with "0".
			if (fight == 30
					|| fight == 29 && getFactionValue(game, "facwor") < 20
							&& getFactionValue(game, "facwor") > -20
					|| fight == 28 && getFactionValue(game, "facwor") < 20) {
				rewardOption = "1";
			}

			// Remaining coliseum events share sl03 and one lore background.
			String music = game.getOverridenFilename("music/sl03.ogg");
			currRewards = StringList.set(currRewards, 0,
					"event.coliseum." + nextEvent,
					";");
			currRewards = StringList.set(currRewards, 1, rewardOption,
					";");
			game.saveGame.put("rewards", currRewards.toString());
			game.loreScreen = new LoreScreen(game, music, game
					.getOverridenFilename("data/backgrounds/backgroundLore8.jpg"),
					"event.coliseum." + nextEvent, 60000L);
			game.setScreen(game.loreScreen);
		}
	}

	/**
	 * Gets a special fixed story event based on a pre-made flag
	 * 
	 * @param game
	 *            the game instance
	 * @param type
	 *            the name of the event to start
	 */
	public static void getFixedEvent(SlavePitsGame game, String type) {
		// Each name maps to exactly one screen, and unknown names do nothing. That is why
		// getNextScreen can pass any previousType here.
		if (type.equalsIgnoreCase("start.1")) {
			game.loreScreen = new LoreScreen(game, game
					.getOverridenFilename("music/sl17.ogg"), game
					.getOverridenFilename("data/figures/empty.png"), "start.1", 10L);
			game.setScreen(game.loreScreen);
		} else if (type.equalsIgnoreCase("start.2")) {
			// The action string names "lore.1" and a background for the message screen to continue
			// with.
			game.messageScreen = new MessageScreen(game, PropertiesReader
					.getMessage(game.gameMessages, "zone.start.2"), "FFFFFFFF",
					game.viewHeight / (game.heightBASE * (float) 3 / (float) 4),
					"event:lore.1;background:data/backgrounds/fieryEyes.jpg;loretimer:0.8;fadein:2.0;",
					"continue");
			game.setScreen(game.messageScreen);
		} else if (type.equalsIgnoreCase("lore.1")) {
			game.loreScreen = new LoreScreen(game, game
					.getOverridenFilename("music/sl02.ogg"), game
					.getOverridenFilename("data/backgrounds/fieryEyes.jpg"), "lore.1", 60000L);
			game.setScreen(game.loreScreen);
		} else if (type.equalsIgnoreCase("lore.2")) {
			game.loreScreen = new LoreScreen(game, game
					.getOverridenFilename("music/sl02.ogg"), game
					.getOverridenFilename("data/backgrounds/backgroundLore2.jpg"),
					"lore.2", 60000L);
			game.setScreen(game.loreScreen);
		} else if (type.equalsIgnoreCase("lore.3")) {
			game.loreScreen = new LoreScreen(game, game
					.getOverridenFilename("music/sl02.ogg"), game
					.getOverridenFilename("data/backgrounds/backgroundLore2.jpg"),
					"lore.3", 60000L);
			game.setScreen(game.loreScreen);
		} else if (type.equalsIgnoreCase("lore.4")) {
			game.loreScreen = new LoreScreen(game, game
					.getOverridenFilename("music/sl02.ogg"), game
					.getOverridenFilename("data/backgrounds/backgroundLore3.jpg"),
					"lore.4", 60000L);
			game.setScreen(game.loreScreen);
		} else if (type.equalsIgnoreCase("lore.5")) {
			game.loreScreen = new LoreScreen(game, game
					.getOverridenFilename("music/sl12b.ogg"), game
					.getOverridenFilename("data/backgrounds/arenaboss1.jpg"), "lore.5",
					60000L);
			game.setScreen(game.loreScreen);
		} else if (type.equalsIgnoreCase("lore.6")) {
			game.loreScreen = new LoreScreen(game, game
					.getOverridenFilename("music/sl02.ogg"), game
					.getOverridenFilename("data/backgrounds/arenaboss1.jpg"), "lore.6",
					60000L);
			game.setScreen(game.loreScreen);
		} else if (type.equalsIgnoreCase("lore.7")) {
			game.loreScreen = new LoreScreen(game, game
					.getOverridenFilename("music/sl02.ogg"), game
					.getOverridenFilename("data/backgrounds/fieryEyes.jpg"), "lore.7",
					60000L);
			game.setScreen(game.loreScreen);
		} else if (type.equalsIgnoreCase("lore.8")) {
			// Four variants: the slawor reward chooses duelplot1 or 2 over 3 or 4, and a positive
			// facjus chooses the lower number of each pair.
			if (game.saveGame.get("rewards").contains("slawor")) {
				if (getFactionValue(game, "facjus") > 0) {
					game.loreScreen = new LoreScreen(game, game
							.getOverridenFilename("music/sl10.ogg"), game
							.getOverridenFilename("data/backgrounds/arenaboss2.jpg"),
							"event.caravan.duelplot1", 60000L);
				} else {
					game.loreScreen = new LoreScreen(game, game
							.getOverridenFilename("music/sl10.ogg"), game
							.getOverridenFilename("data/backgrounds/arenaboss2.jpg"),
							"event.caravan.duelplot2", 60000L);
				}
			} else {
				if (getFactionValue(game, "facjus") > 0) {
					game.loreScreen = new LoreScreen(game, game
							.getOverridenFilename("music/sl10.ogg"), game
							.getOverridenFilename("data/backgrounds/arenaboss2.jpg"),
							"event.caravan.duelplot3", 60000L);
				} else {
					game.loreScreen = new LoreScreen(game, game
							.getOverridenFilename("music/sl10.ogg"), game
							.getOverridenFilename("data/backgrounds/arenaboss2.jpg"),
							"event.caravan.duelplot4", 60000L);
				}
			}
			game.setScreen(game.loreScreen);
		} else if (type.equalsIgnoreCase("lore.9")) {
			// Same four-way choice as lore.8, applied to the endplot events.
			if (game.saveGame.get("rewards").contains("slawor")) {
				if (getFactionValue(game, "facjus") > 0) {
					game.loreScreen = new LoreScreen(game, game
							.getOverridenFilename("music/sl02.ogg"), game
							.getOverridenFilename("data/backgrounds/backgroundLore6.jpg"),
							"event.caravan.endplot1", 60000L);
				} else {
					game.loreScreen = new LoreScreen(game, game
							.getOverridenFilename("music/sl02.ogg"), game
							.getOverridenFilename("data/backgrounds/backgroundLore6.jpg"),
							"event.caravan.endplot2", 60000L);
				}
			} else {
				if (getFactionValue(game, "facjus") > 0) {
					game.loreScreen = new LoreScreen(game, game
							.getOverridenFilename("music/sl02.ogg"), game
							.getOverridenFilename("data/backgrounds/backgroundLore6.jpg"),
							"event.caravan.endplot3", 60000L);
				} else {
					game.loreScreen = new LoreScreen(game, game
							.getOverridenFilename("music/sl02.ogg"), game
							.getOverridenFilename("data/backgrounds/backgroundLore6.jpg"),
							"event.caravan.endplot4", 60000L);
				}
			}
			game.setScreen(game.loreScreen);
		} else if (type.equalsIgnoreCase("lore.10")) {
			game.loreScreen = new LoreScreen(game, game
					.getOverridenFilename("music/sl02.ogg"), game
					.getOverridenFilename("data/backgrounds/fieryEyes.jpg"), "lore.10",
					60000L);
			game.setScreen(game.loreScreen);
		} else if (type.equalsIgnoreCase("chapter.1")) {
			game.messageScreen = new MessageScreen(game, PropertiesReader
					.getMessage(game.gameMessages, "zone.oldwarrior.chapter.1"),
					"FFFFFFFF", game.viewHeight / (game.heightBASE / (float) 2),
					"event:lore.4;loretimer:2.0;fadein:1.0;", "sl17");
			game.setScreen(game.messageScreen);
		} else if (type.equalsIgnoreCase("chapter.2")) {
			game.messageScreen = new MessageScreen(game, PropertiesReader
					.getMessage(game.gameMessages, "zone.oldwarrior.chapter.2"),
					"FFFFFFFF", game.viewHeight / (game.heightBASE / (float) 2),
					"event:lore.7;loretimer:2.0;fadein:1.0;", "sl17");
			game.setScreen(game.messageScreen);
		} else if (type.equalsIgnoreCase("chapter.3")) {
			game.messageScreen = new MessageScreen(game, PropertiesReader
					.getMessage(game.gameMessages, "zone.oldwarrior.chapter.3"),
					"FFFFFFFF", game.viewHeight / (game.heightBASE / (float) 2),
					"event:lore.10;loretimer:2.0;fadein:1.0;", "sl17");
			game.setScreen(game.messageScreen);
		} else if (type.equalsIgnoreCase("chapter.4")) {
			// Unlike the other chapter messages, this action string starts with "prep" instead of
			// a lore event; it is shown after the fight-31 event.
			game.messageScreen = new MessageScreen(game, PropertiesReader
					.getMessage(game.gameMessages, "zone.oldwarrior.chapter.4"),
					"FFFFFFFF", game.viewHeight / (game.heightBASE / (float) 2),
					"prep;loretimer:2.0;fadein:1.0;", "sl17");
			game.setScreen(game.messageScreen);
		}
	}

	/**
	 * Checks if conditions were met for this event option
	 * 
	 * @param game
	 *            the game instance
	 * @param event
	 *            the event name
	 * @param choice
	 *            the choice number from previous screen
	 */
	public static boolean isValidCondition(SlavePitsGame game, String event,
			int choice) {
		// Only the caravan "sit" event has gated options: choice 1 needs facwor above -10 and
		// choice 2 below 10, so with facwor from -9 to 9 both are open. Every other event and
		// choice is valid.
		if (event.equalsIgnoreCase("event.caravan.sit")) {
			if (choice == 1) {
				return getFactionValue(game, "facwor") > -10;
			} else if (choice == 2) {
				return getFactionValue(game, "facwor") < 10;
			}
		}
		return true;
	}

	/**
	 * Checks if conditions were met for this prize
	 * 
	 * @param condition
	 *            the condition defined in the story choices
	 * @param lifeRatio
	 *            life ratio for percentage-based conditions
	 * @param timeLeft
	 *            time for time-based conditions
	 */
	public static boolean checkRewardCondition(String condition, float lifeRatio,
			long timeLeft) {
		// Conditions have the form "kind:direction:value". Example: "life:more:50" with lifeRatio
		// 0.62 gives 62 > 50, which is true. Any direction other than "more" is treated as "less".
		if (!condition.equalsIgnoreCase("")) {
			if (condition.startsWith("life")) {
				if (condition.contains("more")) {
					return lifeRatio * 100 > Integer.parseInt(condition
							.split(":")[2]);
				} else // less
				{
					return lifeRatio * 100 < Integer.parseInt(condition
							.split(":")[2]);
				}
			} else if (condition.startsWith("time")) {
				// For time conditions, "more" holds only when the timer ran out (timeLeft <= 0),
				// and "less" holds while time remained. Unknown kinds and an empty condition pass.
				if (condition.contains("more")) {
					return timeLeft <= 0;
				} else // less
				{
					return timeLeft > 0;
				}
			}
		}
		return true;
	}

	/**
	 * Gets current text for possible prizes that will be met at the end of this
	 * combat (based on special conditions)
	 * 
	 * @param game
	 *            the game instance
	 * @param lifeRatio
	 *            life ratio for percentage-based conditions
	 * @param timeLeft
	 *            time for time-based conditions
	 * @return Full displayable text for this combat choices prizes
	 */
	public static String checkRewardText(SlavePitsGame game, float lifeRatio,
			long timeLeft) {
		StringBuilder result = new StringBuilder();
		int fight = Integer.parseInt(game.saveGame.get("fight"));
		// These caravan fights can start a chain of bouts. advancePlayer sets "special" to
		// "combat" only for the follow-up bout, so prizes are listed only there.
		if (fight == 13 || fight == 15 || fight == 17 || fight == 18) {
			if (game.saveGame.get("special") == null
					|| !game.saveGame.get("special").equalsIgnoreCase(
							"combat")) {
				// on these fights prizes are only shown with 'special' set
				// to 'combat'
				return result.toString();
			}
		}
		StringBuilder rewards = StringList.create(game.saveGame.get("rewards"),
				";");
		// Same key transformation as in getNextFight: ".combo" is removed and ".single" becomes
		// ".3".
		String currReward = StringList.get(rewards, 0, ";")
				.replace(".combo", "").replace(".single", ".3");
		String choice = StringList.get(rewards, 1, ";");
		String prize = (!currReward.equalsIgnoreCase("none") && !choice
				.equalsIgnoreCase("0")) ? game.stats
				.get("story").getJSONObject("choices").getString(
				currReward + ".option" + choice) : "";
		String condition = (!currReward.equalsIgnoreCase("none") && !choice
				.equalsIgnoreCase("0")) ? game.stats
				.get("story").getJSONObject("choices").getString(
				currReward + ".condition" + choice) : "";
		StringBuilder currPrizes = StringList.create(prize,
				";");
		for (int i = 0; i < StringList.size(currPrizes,
				";"); i++) {
			String currPrize = StringList.get(currPrizes, i,
					";");
			// Worked example: on the worshipper route, a save that already holds suphfo is shown
			// suphir, otherwise suphfo. The other routes swap which two tokens compete.
			if (currPrize.equalsIgnoreCase("suphot")) { // resolve which support reward is granted
				if (getFactionValue(game, "facwor") >= 20) {
					currPrize = game.saveGame.get("rewards").contains(
							"suphfo") ? "suphir"
							: "suphfo";
				} else if (getFactionValue(game, "facwor") <= -20) {
					currPrize = game.saveGame.get("rewards").contains(
							"suphfo") ? "suphfi"
							: "suphfo";
				} else {
					currPrize = game.saveGame.get("rewards").contains(
							"suphfi") ? "suphir"
							: "suphfi";
				}
			}
			if (currPrize.startsWith("probo1") && game.saveGame.get("rewards").contains("probo1")) {
				// already got probo1, get life instead
				currPrize = "lifbo1";
			}
			// Hidden from the list: reputation penalties, faction changes, any prize containing
			// ":", and "dourep" unless the choice is "3". Everything else is shown only while its
			// condition currently holds.
			if (!currPrize.startsWith("reppen")
					&& !currPrize.startsWith("fac") && !currPrize.contains(":")
					&& (!currPrize.startsWith("dourep") || choice
							.equalsIgnoreCase("3"))
					&& checkRewardCondition(condition, lifeRatio, timeLeft)) {
				result.append("- ");
				result.append(PropertiesReader.getMessage(
						game.gameMessages, "journal.reward." + currPrize));
				result.append("\n");
			}
		}
		return result.toString();
	}

	/**
	 * Gets the penalty to the next reputation gain
	 * 
	 * @param game
	 *            the game instance
	 * @return Multiplier for the reputation gained at the end of the next
	 *         combat (1.0 is no penalty)
	 */
	public static float getRewardReputationPenalty(SlavePitsGame game) {
		// Uses the first reppen entry only. "reppen:0.25" gives a multiplier of 0.75.
		float result = 1f;
		StringBuilder currRewards = StringList.create(
				game.saveGame.get("rewards"), ";");
		for (int i = 2; i < StringList.size(currRewards,
				";"); i++) {
			String currReward = StringList.get(currRewards, i,
					";");
			if (currReward.startsWith("reppen")) {
				return result
						- Float.parseFloat(currReward
								.split(":")[1]);
			}
		}
		return result;
	}

	/**
	 * Adds the prizes of a combat to the rewards list, updating reputation
	 * penalty and faction values, according to the condition
	 * 
	 * @param game
	 *            the game instance
	 * @param rewards
	 *            current list of player rewards
	 * @param prize
	 *            the combat prizes
	 * @param condition
	 *            the condition that will be checked
	 * @param lifeRatio
	 *            life ratio for percentage-based conditions
	 * @param timeLeft
	 *            time for time-based conditions
	 * @return Updated list of rewards
	 */
	public static StringBuilder addCombatReward(SlavePitsGame game,
			StringBuilder rewards, String prize, String condition,
			float lifeRatio, long timeLeft) {
		StringBuilder currPrizes = StringList.create(prize,
				";");
		for (int i = 0; i < StringList.size(currPrizes,
				";"); i++) {
			String currPrize = StringList.get(currPrizes, i,
					";");
			// A penalty is merged into the existing entry only when one already exists and the
			// condition holds. "reppen:0.1" plus the prize "reppen:0.15" becomes "reppen:0.25". A
			// first penalty fails this test and is appended by the last branch if its condition
			// holds.
			if (currPrize.startsWith("reppen")
					&& checkRewardCondition(condition, lifeRatio, timeLeft)
					&& rewards.indexOf("reppen") >= 0) {
				// increase current reputation penalty
				for (int j = 2; j < StringList.size(rewards,
						";"); j++) {
					String currReward = StringList.get(rewards, j,
							";");
					if (currReward.startsWith("reppen")) {
						float finalreppen = Float
								.parseFloat(currReward.split(":")[1])
								+ Float.parseFloat(currPrize
										.split(":")[1]);
						rewards = StringList.set(rewards, j,
								"reppen" + ":"
										+ finalreppen,
								";");
						break;
					}
				}
			} else if (currPrize.startsWith("fac")
					&& currPrize.contains(":")) {
				// increase/decrease current value for current faction
				for (int j = 2; j < StringList.size(rewards,
						";"); j++) {
					String currReward = StringList.get(rewards, j,
							";");
					if (currReward.startsWith(currPrize
							.split(":")[0])) {
						// Faction changes apply whatever the condition: "facwor:0" with the prize
						// "facwor:-10" becomes "facwor:-10". A faction prize with no matching
						// entry is ignored.
						int finalfac = Integer.parseInt(currReward
								.split(":")[1])
								+ Integer.parseInt(currPrize
										.split(":")[1]);
						rewards = StringList.set(rewards, j,
								currReward.split(":")[0]
										+ ":" + finalfac,
								";");
						break;
					}
				}
			} else {
				if (checkRewardCondition(condition, lifeRatio, timeLeft)) {
					// Reads the saved rewards string, not the builder being updated, so prizes
					// appended earlier in this loop are not seen.
					if (currPrize.equalsIgnoreCase("suphot")) { // resolve which support reward is granted
						if (getFactionValue(game, "facwor") >= 20) {
							currPrize = game.saveGame.get("rewards").contains(
									"suphfo") ? "suphir"
									: "suphfo";
						} else if (getFactionValue(game, "facwor") <= -20) {
							currPrize = game.saveGame.get("rewards").contains(
									"suphfo") ? "suphfi"
									: "suphfo";
						} else {
							currPrize = game.saveGame.get("rewards").contains(
									"suphfi") ? "suphir"
									: "suphfi";
						}
					}
					if (currPrize.startsWith("probo1") && game.saveGame.get("rewards").contains("probo1")) {
						// already got probo1, get life instead
						currPrize = "lifbo1";
					}
					// Prizes without ":" are appended as plain tokens. Later substring checks,
					// such as isServiceFree and isServiceDiscounted, look for these tokens.
					rewards = StringList.append(rewards, currPrize,
							";");
				}
			}
		}
		return rewards;
	}

	/**
	 * Adds the free services earned as rewards to the fighter's services
	 * 
	 * @param game
	 *            The game instance
	 * @param fighter
	 *            The fighter getting the rewards applied
	 * @see Fighter#services
	 */
	public static void applyEarnedRewards(SlavePitsGame game, Fighter fighter) {
		// add free services
		if (isServiceFree(game, "shard")) {
			// services is ':'-separated, and a ':' is only added between entries.
			if (!fighter.services.equalsIgnoreCase("")) {
				// The five checks run in a fixed order, so the services string lists its entries
				// in that order.
				fighter.services += ":";
			}
			fighter.services += "shard";
		}
		if (isServiceFree(game, "upgradearmor")) {
			if (!fighter.services.equalsIgnoreCase("")) {
				fighter.services += ":";
			}
			fighter.services += "upgradearmor-1";
		}
		if (isServiceFree(game, "upgradeweapon")) {
			if (!fighter.services.equalsIgnoreCase("")) {
				fighter.services += ":";
			}
			fighter.services += "upgradeweapon-1";
		}
		if (isServiceFree(game, "choice")) {
			if (!fighter.services.equalsIgnoreCase("")) {
				fighter.services += ":";
			}
			fighter.services += "choice";
		}
		if (isServiceFree(game, "info")) {
			if (!fighter.services.equalsIgnoreCase("")) {
				fighter.services += ":";
			}
			fighter.services += "info";
		}
	}

	/**
	 * Updates the player character's current state, after finishing combat with
	 * opponent
	 * 
	 * Updates the current story/phase, fighter's life, maxReputation, profits
	 * and sets which state the game is at after finishing this combat
	 * (gameover, next fight, etc.)
	 * 
	 * @param game
	 *            The game instance
	 * @param life
	 *            The player's current life
	 * @param initialLife
	 *            The player's initial life
	 * @param timeLeft
	 *            The combat time left
	 * @param profits
	 *            The current profits value
	 * @param opponentName
	 *            The opponent the player just faced
	 */
	public static void advancePlayer(SlavePitsGame game, int life,
			int initialLife, long timeLeft, int profits, String opponentName) {
		// Slots 0 and 1 give the event and option of the bout just played, using the same key
		// transformation as checkRewardText.
		StringBuilder currRewards = StringList.create(game.saveGame
				.get("rewards"), ";");
		String currReward = StringList.get(currRewards, 0,
				";").replace(".combo", "").replace(
				".single", ".3");
		String currChoice = StringList.get(currRewards, 1,
				";");
		String currPrize = (!currReward.equalsIgnoreCase("none") && !currChoice
				.equalsIgnoreCase("0")) ? game.stats
				.get("story").getJSONObject("choices").getString(
				currReward + ".option" + currChoice) : "";
		String currCondition = (!currReward.equalsIgnoreCase("none") && !currChoice
				.equalsIgnoreCase("0")) ? game.stats
				.get("story").getJSONObject("choices").getString(
				currReward + ".condition" + currChoice) : "";
		// fight is the index of the bout that just finished, before any advance.
		int fight = Integer.parseInt(game.saveGame.get("fight"));

		// update achievements
		game.achievements.put(opponentName, "1");
		// The opponent is recorded for every bout, won or lost, and the achievements are saved at
		// once.
		PropertiesReader.saveAchievements(game.achievements, game.mail, game.key,
				game.debugMode);

		// first fight
		if (fight == -1) {
			// Losing the opening bout ends the game. Winning sets fight 0 and queues "lore.3"
			// without a save.
			if (life <= 0) {
				game.saveGame.put("aftermatch", "gameover");
			} else {
				game.saveGame.put("fight", "0");
				game.saveGame.put("aftermatch", "lore.3");
			}
			return;
		}
		
		// main handling
		if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
			// Legendary saves end on any pits loss.
			if (life <= 0 && game.saveGame.get("legendary").equalsIgnoreCase(
					"true")) {
				game.saveGame.put("aftermatch", "gameover");
				return;
			}
			// Fight 8 is played twice: first against the scheduled opponent, then against boss1.
			if (fight == 8) {
				// end of the "pits" phase
				if (life <= 0) {
					game.saveGame.put("aftermatch", "gameover");
					return;
				}
				if (opponentName.equalsIgnoreCase("boss1")) {
					// beat boss1
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					// Reputation gain is 50 + life / (initialLife / 100) / 2 in integer
					// arithmetic, then scaled by the penalty and truncated. With initialLife 10000
					// and life 6000: 50 + 60 / 2 = 80, and a 0.75 penalty makes 60.
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					// Adds to the reputation stored on the fighter by the first fight-8 bout, not
					// to the saved value.
					maxreputation += game.campaignFighter.reputation;
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("pits"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					game.saveGame.put("maxreputation", "" + maxreputation);
					// advance to next phase and chapter
					game.saveGame.put("phase", "caravan");
					// Appends the caravan lists and sets fight to 10 before the save below.
					generateChapter(game);
					// "delete" and "special" are removed so the saved chapter carries no pending
					// bout flags.
					game.saveGame.remove("delete");
					game.saveGame.remove("special");
					// save the new chapter
					PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame
							.get("position")), game.mail, game.key, game.debugMode);
					game.saveGame.put("aftermatch", "lore.6");
					return;
				} else {
					// boss1 comes next, keep the current wounds
					Fighter newFighter = Fighter.clone(game.campaignFighter, false);
					newFighter.life = life;
					game.campaignFighter = newFighter;
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"));
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("pits"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					// The total is stored on the fighter only; the boss1 win then adds to this
					// value.
					game.campaignFighter.reputation = maxreputation;

					// "lore.5" opens the lore screen with the boss1 arena background through
					// getFixedEvent.
					game.saveGame.put("aftermatch", "lore.5");
					return;
				}
			} else {
				if (currPrize.equalsIgnoreCase("dourep")
						&& currReward.contains(opponentName)) {
					// first part of a dourep event won, the second fight
					// follows
					if (life <= 0) {
						game.saveGame.put("aftermatch", "gameover");
						return;
					}
					game.campaignFighter.life = life;
					// Choice "3" fails the dourep test in getNextFight, so the next bout is
					// against the scheduled opponent.
					currRewards = StringList.set(currRewards, 1, "3",
							";");
					game.saveGame.put("rewards", currRewards.toString());
					game.saveGame.put("aftermatch", "fight");
					return;
				}

				// normal combat
				int maxreputation = 0;
				if (life <= 0) {
					// lost, fully restart
					int lost = Integer.parseInt(game.saveGame.get("lost"));
					// Counts consecutive losses; any win resets the count to 0.
					game.saveGame.put("lost", "" + (lost + 1));

					game.saveGame.put("aftermatch", "gameover");
					game.saveGame.remove("delete");
					game.saveGame.remove("special");
					return;
				} else {
					game.saveGame.put("lost", "0");
					maxreputation += 50 + life / (initialLife / 100) / 2;
					game.saveGame.put("fight", "" + (fight + 1));
					// Worked example: 6000 of 10000 life plus a met dourep condition gives 80 + 75
					// = 155 before the penalty.
					if (currPrize.equalsIgnoreCase("dourep")
							&& checkRewardCondition(currCondition, (float) life
									/ initialLife, timeLeft))
						maxreputation += 75;

					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"));
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("pits"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;

					// apply special prizes for this fight
					currRewards = addCombatReward(game, currRewards, currPrize,
							currCondition, (float) life / initialLife, timeLeft);

					// update player, story and save game
					game.saveGame.put("life", "" + life);
					// The capped total replaces the saved maxreputation. That saved value is the
					// base for the next gain.
					game.saveGame.put("maxreputation", "" + maxreputation);
					// add substitute rewards
					if (StringList.indexOf(currRewards, "probo1", 0,
							";") > 0
							&& fight == 7)
						profits += 200;
					// The probo1 reward adds 200 to profits after fight 7.
					game.saveGame.put("profits", "" + profits);
					// Pair cleanup trace: after fight 2 with "scala.combo.1" at index 1,
					// eventRemoved becomes "min", and any later event containing "min" becomes "x"
					// for getNextEvent to fill. Only fights 1 to 3 trigger this, and only entries
					// after the current one change.
					if (!currReward.equalsIgnoreCase("none")) {
						String[] currEvents = game.saveGame.get("events").split(
								",");
						String finalEvents = "";
						String eventRemoved = "none";
						for (int i = 0; i < currEvents.length; i++) {
							if (i == fight - 1) {
								if (fight < 4) {
									// early events remove the partner's event
									if (currEvents[i].contains("min"))
										eventRemoved = "scala";
									else if (currEvents[i].contains("scala"))
										eventRemoved = "min";
									else if (currEvents[i].contains("diego"))
										eventRemoved = "boris";
									else if (currEvents[i].contains("boris"))
										eventRemoved = "diego";
									else if (currEvents[i].contains("ayla"))
										eventRemoved = "trent";
									else if (currEvents[i].contains("trent"))
										eventRemoved = "ayla";
									else if (currEvents[i].contains("onur"))
										eventRemoved = "zola";
									else if (currEvents[i].contains("zola"))
										eventRemoved = "onur";
								}
							} else if (currEvents[i].contains(eventRemoved)) {
								// same partner following, change for nothing
								currEvents[i] = "x";
							}
							finalEvents += currEvents[i] + ",";
						}
						finalEvents = finalEvents.substring(0, finalEvents
								.length() - 1);
						// The rebuilt list has the same length, so fight indices still line up
						// with "opponents".
						game.saveGame.put("events", finalEvents);

						currRewards = StringList.set(currRewards, 0,
								"none", ";");
						currRewards = StringList.set(currRewards, 1, "0",
								";");
						game.saveGame.put("rewards", currRewards.toString());
					}
					// The weapons offered for the next prep are recomputed and saved after every
					// win.
					game.saveGame.put("availableWeapons", ""
							+ getWeaponsAvailable(game));
					game.saveGame.remove("delete");
					game.saveGame.remove("special");
					// game system save
					PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame
							.get("position")), game.mail, game.key, game.debugMode);
					game.saveGame.put("aftermatch", "day");
				}
			}
		} else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
			if (life <= 0 && game.saveGame.get("legendary").equalsIgnoreCase(
					"true")) {
				game.saveGame.put("aftermatch", "gameover");
				return;
			}
			// In these chained caravan bouts, any loss ends the game, legendary or not.
			if (fight == 13 || fight == 15 || fight == 17 || fight == 18) {
				if (life <= 0) {
					game.saveGame.put("aftermatch", "gameover");
					return;
				}
			}
			if (fight == 13) {
				// Worked chain: winning the first bandit bout with choice 1 keeps the wounds and
				// saves the reputation gain. The opponent at the same index is swapped to the
				// second bandit and "special" is set to "combat", so the next win takes the normal
				// path below.
				if (opponentName.startsWith("randombandit")
						&& currChoice.equalsIgnoreCase("1")
						&& (game.saveGame.get("special") == null || !game.saveGame
								.get("special").equalsIgnoreCase("combat"))) {
					// another bandit follows, keep the current wounds
					Fighter newFighter = Fighter.clone(game.campaignFighter, false);
					newFighter.life = life;
					game.campaignFighter = newFighter;
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"));
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("caravan"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					game.saveGame.put("maxreputation", "" + maxreputation);
					StringBuilder currOpponents = StringList.create(game.saveGame
							.get("opponents"), ",");
					currOpponents = StringList.set(currOpponents, fight,
							"randombandit:p291", ",");
					game.saveGame.put("opponents", currOpponents.toString());
					game.saveGame.put("special", "combat");
					game.saveGame.put("aftermatch", "fight");
					return;
				}
			} else if (fight == 15) {
				// Same chaining for fenris after the first assassin bout.
				if (!opponentName.equalsIgnoreCase("fenris")
						&& !opponentName.equalsIgnoreCase("none")
						&& currChoice.equalsIgnoreCase("1")
						&& (game.saveGame.get("special") == null || !game.saveGame
								.get("special").equalsIgnoreCase("combat"))) {
					// fenris follows, keep the current wounds
					Fighter newFighter = Fighter.clone(game.campaignFighter, false);
					newFighter.life = life;
					game.campaignFighter = newFighter;
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"));
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("caravan"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					game.saveGame.put("maxreputation", "" + maxreputation);
					StringBuilder currOpponents = StringList.create(game.saveGame
							.get("opponents"), ",");
					currOpponents = StringList.set(currOpponents, fight, "fenris",
							",");
					game.saveGame.put("opponents", currOpponents.toString());
					game.saveGame.put("special", "combat");
					game.saveGame.put("aftermatch", "fight");
					return;
				}
			} else if (fight == 17) {
				// Same chaining for roe after the bet bout.
				if (opponentName.startsWith("randomcrafter")
						&& currReward.equalsIgnoreCase("event.caravan.bet")
						&& currChoice.equalsIgnoreCase("1")
						&& (game.saveGame.get("special") == null || !game.saveGame
								.get("special").equalsIgnoreCase("combat"))) {
					// roe follows, keep the current wounds
					Fighter newFighter = Fighter.clone(game.campaignFighter, false);
					newFighter.life = life;
					game.campaignFighter = newFighter;
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"));
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("caravan"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					game.saveGame.put("maxreputation", "" + maxreputation);
					StringBuilder currOpponents = StringList.create(game.saveGame
							.get("opponents"), ",");
					currOpponents = StringList
							.set(currOpponents, fight, "roe", ",");
					game.saveGame.put("opponents", currOpponents.toString());
					game.saveGame.put("special", "combat");
					game.saveGame.put("aftermatch", "fight");
					return;
				}
			} else if (fight == 18) {
				if (opponentName.equalsIgnoreCase("boss2")) {
					// beat boss2
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += game.campaignFighter.reputation;
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("caravan"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					game.saveGame.put("maxreputation", "" + maxreputation);
					// advance to next phase and chapter
					game.saveGame.put("phase", "coliseum");
					generateChapter(game);
					// generateChapter has already set fight to 20, and 18 + 2 gives the same
					// value.
					game.saveGame.put("fight", "" + (fight + 2)); 
					game.saveGame.remove("delete");
					game.saveGame.remove("special");
					// save the new chapter
					PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame
							.get("position")), game.mail, game.key, game.debugMode);
					game.saveGame.put("aftermatch", "lore.9");
					return;
				} else {
					// boss2 comes next, keep the current wounds
					Fighter newFighter = Fighter.clone(game.campaignFighter, false);
					newFighter.life = life;
					game.campaignFighter = newFighter;
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"));
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("caravan"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					game.campaignFighter.reputation = maxreputation;

					// With "special" set to "combat", getNextScreen starts the boss2 bout from the
					// "event" step that follows the "lore.8" duel.
					game.saveGame.put("special", "combat");
					game.saveGame.put("aftermatch", "lore.8");
					return;
				}
			}

			// normal combat
			int maxreputation = 0;
			if (life <= 0) {
				// lost, fully restart
				int lost = Integer.parseInt(game.saveGame.get("lost"));
				game.saveGame.put("lost", "" + (lost + 1));

				game.saveGame.put("aftermatch", "gameover");
				game.saveGame.remove("delete");
				game.saveGame.remove("special");
				return;
			} else {
				game.saveGame.put("lost", "0");
				// Uses the same gain formula as the pits, against the caravan limit.
				maxreputation += 50 + life / (initialLife / 100) / 2;
				game.saveGame.put("fight", "" + (fight + 1));
				if (currPrize.equalsIgnoreCase("dourep")
						&& checkRewardCondition(currCondition, (float) life
								/ initialLife, timeLeft))
					maxreputation += 75;
				// Fights before 17 add two to lostDays. With fight + 1, each such win moves the
				// displayed day forward by three.
				game.saveGame.put("lostDays", ""
						+ (Integer.parseInt(game.saveGame.get("lostDays")) + (fight < 17 ? 2
								: 0)));

				maxreputation = Float.valueOf(
						(maxreputation * getRewardReputationPenalty(game)))
						.intValue();
				// Worked example: gain 60, saved 1200 and fighter reputation 1100 give 60 + (1200
				// - 1100) + 1200 = 1360 before the cap.
				if (fight == 13 || fight == 17) { // reset reputation to common
													// value
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"))
							- game.campaignFighter.reputation;
				}
				maxreputation += Integer.parseInt(game.saveGame.get("maxreputation"));
				int reputationCap = Integer
						.parseInt(((JSONObject) ((JSONObject) game.stats
								.get("phases").get("limits")).get("caravan"))
								.getString("maxReputation"));
				if (maxreputation > reputationCap)
					maxreputation = reputationCap;

				// apply special prizes for this fight
				currRewards = addCombatReward(game, currRewards, currPrize,
						currCondition, ((float) life) / initialLife, timeLeft);

				// update player, story and save game
				game.saveGame.put("life", "" + life);
				game.saveGame.put("maxreputation", "" + maxreputation);
				// Parsed as fight == 13 || (fight == 14 && choice != "1"). Those wins leave the
				// saved profits unchanged.
				if (!(fight == 13 || fight == 14
						&& !currChoice.equalsIgnoreCase("1"))) {
					// add substitute rewards
					if (StringList.indexOf(currRewards, "probo2", 0,
							";") > 0
							&& fight == 17)
						profits += 200;
					game.saveGame.put("profits", "" + profits);
				}
				if (!currReward.equalsIgnoreCase("none")) {
					currRewards = StringList.set(currRewards, 0,
							"none", ";");
					currRewards = StringList.set(currRewards, 1, "0",
							";");
					game.saveGame.put("rewards", currRewards.toString());
				}
				game.saveGame.put("availableWeapons", ""
						+ getWeaponsAvailable(game));
				game.saveGame.remove("delete");
				game.saveGame.remove("special");
				// game system save
				PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame
						.get("position")), game.mail, game.key, game.debugMode);
				game.saveGame.put("aftermatch", "day");
			}
		} else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
			// A loss ends the game here for legendary saves outside the culling, for a loss to the
			// first culling opponent, and for the route-specific bouts at 25, 26, 28 and 29.
			if (life <= 0
					&& ((fight != 20 
							&& game.saveGame.get("legendary").equalsIgnoreCase("true")) 
							|| (fight == 20 && opponentName
								.equalsIgnoreCase(StringList.get(new StringBuilder(
												game.saveGame.get("culling")),
												0, "#")))
							|| fight == 25
							|| fight == 26
								&& getFactionValue(game, "facwor") < 20
								&& getFactionValue(game, "facwor") > -20
							|| fight == 28
								&& getFactionValue(game, "facwor") >= 20
							|| fight == 29
								&& getFactionValue(game, "facwor") < 20
								&& getFactionValue(game, "facwor") > -20
								&& getFactionValue(game, "facjus") >= 20)) {
				// losing these fights ends the game
				game.saveGame.put("aftermatch", "gameover");
				return;
			}
			if (fight == 20) { // culling fights
				// Losing to the second or third culling opponent continues at fight 21 with 5000
				// life and 100 profits.
				if (life <= 0) {
					// losing the culling still advances with reduced life
					game.saveGame.put("life", "5000");
					// Culling results reset profits instead of keeping the value passed in.
					game.saveGame.put("profits", "100");
					game.saveGame.put("availableWeapons", ""
							+ getWeaponsAvailable(game));
					game.saveGame.put("fight", "" + (fight + 1));
					// fight + 1 together with lostDays - 1 leaves the displayed day unchanged: 20
					// + 1 + L before, 21 + 1 + L - 1 after.
					game.saveGame.put("lostDays", ""
							+ (Integer.parseInt(game.saveGame.get("lostDays")) - 1));
					game.saveGame.remove("delete");
					game.saveGame.remove("special");
					// game system save
					PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame
							.get("position")), game.mail, game.key, game.debugMode);
					game.saveGame.put("aftermatch", "day");
					return;
				} else if (opponentName
						.equalsIgnoreCase(StringList.get(new StringBuilder(
								game.saveGame.get("culling")), 0, "#"))) {
					// beat the first culling opponent
					Fighter newFighter = Fighter.clone(game.campaignFighter, false);
					newFighter.life = life;
					game.campaignFighter = newFighter;
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"));
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("coliseum"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					game.saveGame.put("maxreputation", "" + maxreputation);
					StringBuilder currOpponents = StringList.create(game.saveGame
							.get("opponents"), ",");
					// The next culling opponent replaces the entry at the same index, so "fight"
					// stays at 20 through all three bouts.
					currOpponents = StringList.set(currOpponents, fight,
							StringList.get(new StringBuilder(game.saveGame
									.get("culling")), 1, "#"), ",");
					game.saveGame.put("opponents", currOpponents.toString());
					game.saveGame.put("special", "combat");
					game.saveGame.put("aftermatch", "fight");
					return;
				} else if (opponentName
						.equalsIgnoreCase(StringList.get(new StringBuilder(
								game.saveGame.get("culling")), 1, "#"))) {
					// beat the second culling opponent
					Fighter newFighter = Fighter.clone(game.campaignFighter, false);
					newFighter.life = life;
					game.campaignFighter = newFighter;
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"));
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("coliseum"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					game.saveGame.put("maxreputation", "" + maxreputation);
					StringBuilder currOpponents = StringList.create(game.saveGame
							.get("opponents"), ",");
					currOpponents = StringList.set(currOpponents, fight,
							StringList.get(new StringBuilder(game.saveGame
									.get("culling")), 2, "#"), ",");
					game.saveGame.put("opponents", currOpponents.toString());
					game.saveGame.put("special", "combat");
					game.saveGame.put("aftermatch", "fight");
					return;
				} else if (opponentName
						.equalsIgnoreCase(StringList.get(new StringBuilder(
								game.saveGame.get("culling")), 2, "#"))) {
					// beat the last culling opponent
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"));
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("coliseum"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					game.saveGame.put("maxreputation", "" + maxreputation);
					// Keeps at least 1000 life. fight jumps to 22, skipping 21, and lostDays - 1
					// makes the day advance by one: 21 + L before, 22 + L after.
					game.saveGame.put("life", ""
							+ (Math.max(life, 1000)));
					game.saveGame.put("profits", "200");
					game.saveGame.put("availableWeapons", ""
							+ getWeaponsAvailable(game));
					game.saveGame.put("fight", "" + (fight + 2));
					game.saveGame.put("lostDays", ""
							+ (Integer.parseInt(game.saveGame.get("lostDays")) - 1));
					game.saveGame.remove("delete");
					game.saveGame.remove("special");
					// game system save
					PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame
							.get("position")), game.mail, game.key, game.debugMode);
					game.saveGame.put("aftermatch", "day");
					return;
				}
			} else { // special battles and events based on previously taken
						// decisions
				if (fight == 24
						&& (getFactionValue(game, "facwor") >= 20 || getFactionValue(game, "facwor") <= -20)) {
					// an event follows this fight
					Fighter newFighter = Fighter.clone(game.campaignFighter, false);
					// On the worshipper and crafter routes, this bout leads straight into the
					// fight-25 event. fight + 1 with lostDays - 1 leaves the day unchanged, and no
					// save is written.
					newFighter.life = life;
					game.campaignFighter = newFighter;
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"));
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("coliseum"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					game.saveGame.put("maxreputation", "" + maxreputation);
					game.saveGame.put("fight", "" + (fight + 1));
					game.saveGame.put("lostDays", ""
							+ (Integer.parseInt(game.saveGame.get("lostDays")) - 1));
					// The "event" aftermatch makes getNextScreen call getNextEvent directly.
					game.saveGame.put("aftermatch", "event");
					return;
				} else if (fight == 26
						&& getFactionValue(game, "facwor") < 20 && getFactionValue(game, "facwor") > -20) {
					// an event follows this fight
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"));
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("coliseum"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					game.saveGame.put("maxreputation", "" + maxreputation);
					// On the mercenary routes, winning fight 26 moves on to the fight-27 event on
					// the same day.
					game.saveGame.put("fight", "" + (fight + 1));
					game.saveGame.put("lostDays", ""
							+ (Integer.parseInt(game.saveGame.get("lostDays")) - 1));
					game.saveGame.put("aftermatch", "event");
					return;
				} else if (fight == 28 && getFactionValue(game, "facwor") < 20 && getFactionValue(game, "facwor") > -20
					&& getFactionValue(game, "facjus") >= 20) {
					// an event follows this fight, with a healed and
					// re-equipped fighter
					Fighter newFighter = Fighter.clone(game.campaignFighter, false);
					newFighter.life = life;
					// Both branches give 10000 for any life of 0 or more, because the cap is
					// applied after the addition. The only difference is that the potion service
					// is added when it is missing.
					if (newFighter.services.contains("potion")) {
						// add a lot of life
						newFighter.life += 20000;
						if (newFighter.life > 10000)
							newFighter.life = 10000;
					} else {
						// add a bit of life and a service
						if (!newFighter.services.equalsIgnoreCase(""))
							newFighter.services += ":";
						newFighter.services += "potion";
						newFighter.life += 10000;
						if (newFighter.life > 10000)
							newFighter.life = 10000;
					}
					// also change weapon
					newFighter.weapon.id = Tournament.getRandomWeapon("");
					// Tier odds: iron 1/3, caparace 2/9 and wood 4/9.
					newFighter.weapon.tier = (MathUtils.random(2) == 0) ? "iron"
							: (MathUtils.random(2) == 0) ? "caparace"
									: "wood";
					// Weapon types starting with "2" get no off-hand. All others get a random
					// off-hand of the same tier.
					if (!game.stats
							.get("weapons")
							.getJSONObject(newFighter.weapon.id)
							.getString("type").startsWith("2")) {
						newFighter.offHand = new Equipment();
						newFighter.offHand.id = Tournament.getRandomWeapon("oh");
						newFighter.offHand.tier = newFighter.weapon.tier;
					} else
						newFighter.offHand = null;
					// The re-equipped fighter replaces campaignFighter before the event, so the
					// next bout uses this gear.
					game.campaignFighter = newFighter;
					int maxreputation = 50 + life / (initialLife / 100) / 2;
					maxreputation = Float
							.valueOf(
									(maxreputation * getRewardReputationPenalty(game)))
							.intValue();
					maxreputation += Integer.parseInt(game.saveGame
							.get("maxreputation"));
					int reputationCap = Integer
							.parseInt(((JSONObject) ((JSONObject) game.stats
									.get("phases").get("limits")).get("coliseum"))
									.getString("maxReputation"));
					if (maxreputation > reputationCap)
						maxreputation = reputationCap;
					game.saveGame.put("maxreputation", "" + maxreputation);
					game.saveGame.put("fight", "" + (fight + 1));
					game.saveGame.put("lostDays", ""
							+ (Integer.parseInt(game.saveGame.get("lostDays")) - 1));
					game.saveGame.put("aftermatch", "event");
					return;
				}
			}

			// normal combat
			int maxreputation = 0;
			if (life <= 0) {
				// lost, fully restart
				int lost = Integer.parseInt(game.saveGame.get("lost"));
				game.saveGame.put("lost", "" + (lost + 1));

				game.saveGame.put("aftermatch", "gameover");
				game.saveGame.remove("delete");
				game.saveGame.remove("special");
				return;
			} else {
				game.saveGame.put("lost", "0");
				maxreputation += 50 + life / (initialLife / 100) / 2;
				game.saveGame.put("fight", "" + (fight + 1));

				// The mercenary routes skip fight 25 after winning fight 24. fight becomes 26, and
				// the extra lostDays - 1 means the skipped fight adds no day.
				if (fight == 24 && getFactionValue(game, "facwor") < 20 && getFactionValue(game, "facwor") > -20) {
					// skip the following fight
					game.saveGame.put("fight", "" + (fight + 2));
					game.saveGame.put("lostDays", ""
							+ (Integer.parseInt(game.saveGame.get("lostDays")) - 1));
				}
				// Each normal coliseum win adds one to lostDays, so together with fight + 1 the
				// displayed day moves by two, for example from 24 + L to 26 + L.
				game.saveGame.put("lostDays", ""
						+ (Integer.parseInt(game.saveGame.get("lostDays")) + 1));
																				
				maxreputation = Float.valueOf(
						(maxreputation * getRewardReputationPenalty(game)))
						.intValue();
				// Uses the same gain formula as the other phases, capped by the coliseum limit.
				maxreputation += Integer.parseInt(game.saveGame.get("maxreputation"));
				int reputationCap = Integer
						.parseInt(((JSONObject) ((JSONObject) game.stats
								.get("phases").get("limits")).get("coliseum"))
								.getString("maxReputation"));
				if (maxreputation > reputationCap)
					maxreputation = reputationCap;

				// apply special prizes for this fight
				currRewards = addCombatReward(game, currRewards, currPrize,
						currCondition, ((float) life) / initialLife, timeLeft);

				// update player, story and save game
				game.saveGame.put("life", "" + life);
				game.saveGame.put("maxreputation", "" + maxreputation);
				// Unlike the caravan, profits are always saved here.
				game.saveGame.put("profits", "" + profits);
				if (!currReward.equalsIgnoreCase("none")) {
					currRewards = StringList.set(currRewards, 0,
							"none", ";");
					currRewards = StringList.set(currRewards, 1, "0",
							";");
					game.saveGame.put("rewards", currRewards.toString());
				}
				game.saveGame.put("availableWeapons", ""
						+ getWeaponsAvailable(game));
				game.saveGame.remove("delete");
				game.saveGame.remove("special");
				// game system save
				PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame
						.get("position")), game.mail, game.key, game.debugMode);
				game.saveGame.put("aftermatch", "day");
			}
		}
	}

	/**
	 * Change screen based on the state (current day/current event) of the
	 * player and game
	 * 
	 * @param game
	 *            the game instance
	 */
	public static void loadState(SlavePitsGame game) {
		// The pits resume at the prep screen. The caravan and the coliseum rebuild campaignFighter
		// from the serialised "fighter" entry, or from the default fighter when none was saved,
		// then reopen the current event.
		if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
			game.prepSetupScreen = new PrepSetupScreen(game, Integer
					.parseInt(game.saveGame.get("life")), Integer
					.parseInt(game.saveGame.get("profits")));
			game.setScreen(game.prepSetupScreen);
		} else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
			// restore the fighter saved upon events
			if (game.saveGame.get("fighter") != null) {
				// The fighter saved before an escape plot is restored here, so its life and gear
				// survive a reload.
				game.campaignFighter = Fighter
						.stringToFighter(game.saveGame.get("fighter"));
			} else
				game.campaignFighter = getDefaultPlayerFighter(game);
			getNextEvent(game);
		} else {
			if (game.saveGame.get("fighter") != null) {
				game.campaignFighter = Fighter
						.stringToFighter(game.saveGame.get("fighter"));
			} else
				game.campaignFighter = getDefaultPlayerFighter(game);
			// At fight 20 the coliseum opens with "lore.10" instead of the event list.
			if (game.saveGame.get("fight").equalsIgnoreCase("20")) {
				// start of coliseum: lore 10
				getFixedEvent(game, "lore.10");
			} else
				getNextEvent(game);
		}
	}
}
