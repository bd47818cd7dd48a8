/*
 * Runs the tournament campaign. Player inventory, quests and per-day progress live as delimited
 * strings in the game's save map, and the code moves the player between event, shop, preparation
 * and combat screens. Inventory reads and writes go through getRewardStock and setRewardStock on
 * the ';'-separated rewards entry, whose first two slots hold the current event name and the
 * chosen option. getNextScreen is the central dispatcher: it applies event conditions and prizes,
 * opens dealer, smith, trainer or talent menus, and hands off to getNextEvent, getNextFight or
 * getFixedEvent. advancePlayer and addCombatReward take a finished fight's life values and record
 * the outcome, the prize and any phase change. Nearly every transition rewrites the fighter
 * string, sets or clears the delete flag and saves before it switches screens.
 */
package com.galdetro.slavepits.game;

import com.badlogic.gdx.math.MathUtils;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.screen.CombatScreen;
import com.galdetro.slavepits.screen.MessageScreen;
import com.galdetro.slavepits.screen.ServicesMenuScreen;
import com.galdetro.slavepits.screen.SmithMenuScreen;
import com.galdetro.slavepits.screen.TalentsMenuScreen;
import com.galdetro.slavepits.screen.TournamentEventScreen;
import com.galdetro.slavepits.screen.TournamentSetupScreen;
import com.galdetro.slavepits.screen.TrainerMenuScreen;
import com.galdetro.slavepits.util.PropertiesReader;
import com.galdetro.slavepits.util.StringList;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/**
 * Every method is static and works on game.saveGame, a map of strings. It relies on these keys:
 * rewards (event;choice;item:qty;...), store (an item:qty map or a plain count of free talents or
 * training), special (a pending combat, bet, sickness or quest battle, ':'-separated), events and
 * opponents (','-separated histories indexed by fight), plus fight, phase, step, eventStep,
 * search, profits and the serialized fighter.
 */
public class Tournament {

    /**
     * Returns how many of an item the player holds. It scans the rewards list and parses the
     * digits after ':' in the first entry whose text starts with item. It returns 0 when nothing
     * matches, and callers treat 0 as none owned. Example: with rewards "ev;1;mace:2;net:1",
     * asking for net returns 1.
     */
    public static int getRewardStock(SlavePitsGame game, String item) {
        StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
        // Index 0 is the current event name and index 1 the chosen option, so item stock starts at
        // index 2.
        for (int i = 2; i < StringList.size(currRewards,";"); i++) {
            String currReward = StringList.get(currRewards, i, ";");
            if (currReward.startsWith(item)) {
                return Integer.parseInt(currReward.substring(currReward.indexOf(":")+1));
            }
        }
        return 0;
    }

    /**
     * Writes item:quantity into the rewards list. An existing entry is replaced, or removed when
     * quantity is 0. A missing entry is appended unless quantity is 0, so zero counts are not
     * stored. The result is written straight back to saveGame, so a caller holding its own copy of
     * the rewards StringBuilder must recreate it before writing it again.
     */
    public static void setRewardStock(SlavePitsGame game, String item, int quantity) {
        StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
        // This presence test looks for item followed by ':' anywhere in the string, while the loop
        // below matches by prefix starting at index 2.
        if (currRewards.toString().contains(item+":")) {
            for (int i = 2; i < StringList.size(currRewards,";"); i++) {
                String currReward = StringList.get(currRewards, i, ";");
                if (currReward.startsWith(item)) {
                    if (quantity == 0) {
                        currRewards = StringList.remove(currRewards, i, ";");
                    } else {
                        currRewards = StringList.set(currRewards, i, item + ":" + quantity, ";");
                    }
                    // Only the first matching entry is changed; the scan stops there.
                    break;
                }
            }
        } else {
            // An appended zero would read back the same as a missing entry, so nothing is added.
            if (quantity != 0) {
                currRewards = StringList.append(currRewards, item + ":" + quantity, ";");
            }
        }
        game.saveGame.put("rewards", currRewards.toString());
    }

    /**
     * Totals quantities across a whole category. "weapon" counts the nine stored weapon kinds,
     * shield included but not dagger or armor. "service" counts the eight consumable services. Any
     * other type yields 0. Example: "ev;1;axe:1;shield:2;net:3" gives 3 for weapon and 3 for
     * service.
     */
    public static int getRewardStockBundle(SlavePitsGame game, String type, String filter) {
        int result = 0;
        if (type.equalsIgnoreCase("weapon")) {
            StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
            for (int i = 2; i < StringList.size(currRewards, ";"); i++) {
                String currReward = StringList.get(currRewards, i, ";");
                if (currReward.startsWith("hatchet")
                        || currReward.startsWith("mace")
                        || currReward.startsWith("sword")
                        || currReward.startsWith("axe")
                        || currReward.startsWith("hammer")
                        || currReward.startsWith("spear")
                        || currReward.startsWith("longsword")
                        || currReward.startsWith("whip")
                        || currReward.startsWith("shield")) {
                    result += Integer.parseInt(currReward.substring(currReward.indexOf(":") + 1));
                }
            }
        } else if (type.equalsIgnoreCase("service")) {
            StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
            for (int i = 2; i < StringList.size(currRewards, ";"); i++) {
                String currReward = StringList.get(currRewards, i, ";");
                if (currReward.startsWith("shard")
                        || currReward.startsWith("powder")
                        || currReward.startsWith("net")
                        || currReward.startsWith("upgradearmor")
                        || currReward.startsWith("upgradeweapon")
                        || currReward.startsWith("care")
                        || currReward.startsWith("info")
                        || currReward.startsWith("potion")) {
                    result += Integer.parseInt(currReward.substring(currReward.indexOf(":") + 1));
                }
            }
        }
        return result;
    }

    /**
     * Returns a map of every equipment id with its stock, defaulting to 0 for anything not in
     * rewards. Dagger is fixed at 2 and never read from the save, and setWeaponsAvailable never
     * writes it, so the dagger count cannot drift. Armor pieces are included here even though
     * getRewardStockBundle leaves them out of the weapon total.
     */
    public static HashMap<String, Integer> getWeaponsAvailable(SlavePitsGame game) {
        StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
        HashMap<String, Integer> result = new HashMap<>();
        result.put("dagger",2);
        result.put("hatchet",0);
        result.put("mace",0);
        result.put("sword",0);
        result.put("axe",0);
        result.put("hammer",0);
        result.put("spear",0);
        result.put("longsword",0);
        result.put("whip",0);
        result.put("shield",0);
        result.put("cuirass",0);
        result.put("helmet",0);
        result.put("bracers",0);
        // Starts at index 2 to skip the event and choice slots.
        for (int i = 2; i < StringList.size(currRewards,";"); i++) {
            String currReward = StringList.get(currRewards, i, ";");
            if (currReward.startsWith("hatchet")
                    || currReward.startsWith("mace")
                    || currReward.startsWith("sword")
                    || currReward.startsWith("axe")
                    || currReward.startsWith("hammer")
                    || currReward.startsWith("spear")
                    || currReward.startsWith("longsword")
                    || currReward.startsWith("whip")
                    || currReward.startsWith("shield")
                    || currReward.startsWith("cuirass")
                    || currReward.startsWith("helmet")
                    || currReward.startsWith("bracers")) {
                // The key is the text before ':', so a stored entry overwrites the default 0 for
                // the same id.
                result.put(currReward.substring(0, currReward.indexOf(":")), Integer.parseInt(currReward.substring(currReward.indexOf(":")+1)));
            }
        }
        return result;
    }

    /**
     * Writes an equipment map back into rewards one id at a time. Each id is searched from index
     * 0. A found entry is set, or removed when its count is not positive. An id that is not found
     * is appended with its count.
     */
    public static void setWeaponsAvailable(SlavePitsGame game, HashMap<String, Integer> equipment) {
        StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
        for (String currEquipment: equipment.keySet()) {
            // Dagger is skipped, keeping it out of the save as getWeaponsAvailable expects.
            if (!currEquipment.equalsIgnoreCase("dagger")) {
                int i = 0;
                // The loop stops at the end of the list or when a match sets i to -2. The
                // increment below turns -2 into -1, which ends the loop and marks the id as
                // handled.
                while (i >= 0 && i < StringList.size(currRewards, ";")) {
                    if (StringList.get(currRewards, i, ";").startsWith(currEquipment)) {
                        if (equipment.get(currEquipment) > 0) {
                            currRewards = StringList.set(currRewards, i, currEquipment + ":" + equipment.get(currEquipment), ";");
                        } else {
                            currRewards = StringList.remove(currRewards, i, ";");
                        }
                        i = -2;
                    }
                    i++;
                }
                // A positive i means the whole list was scanned without a match, with i equal to
                // the list size, so the id is added as a new entry.
                if (i > 0) {
                    currRewards = StringList.append(currRewards, currEquipment + ":" + equipment.get(currEquipment), ";");
                }
            }
        }
        game.saveGame.put("rewards", currRewards.toString());
    }

    public static HashMap<String, Integer> getServicesAvailable(SlavePitsGame game) {
        StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
        HashMap<String, Integer> result = new HashMap<>();
        result.put("shard",0);
        result.put("powder",0);
        result.put("net",0);
        result.put("upgradearmor",0);
        result.put("upgradeweapon",0);
        result.put("care",0);
        result.put("info",0);
        result.put("potion",0);
        for (int i = 2; i < StringList.size(currRewards,";"); i++) {
            String currReward = StringList.get(currRewards, i, ";");
            if (currReward.startsWith("shard")
                    || currReward.startsWith("powder")
                    || currReward.startsWith("net")
                    || currReward.startsWith("upgradearmor")
                    || currReward.startsWith("upgradeweapon")
                    || currReward.startsWith("care")
                    || currReward.startsWith("info")
                    || currReward.startsWith("potion")) {
                result.put(currReward.substring(0, currReward.indexOf(":")), Integer.parseInt(currReward.substring(currReward.indexOf(":")+1)));
            }
        }
        return result;
    }

    /**
     * Uses the same write-back scheme as setWeaponsAvailable, applied to every key of the services
     * map with no exclusions.
     */
    public static void setServicesAvailable(SlavePitsGame game, HashMap<String, Integer> services) {
        StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
        for (String currService: services.keySet()) {
            int i = 0;
            while (i >= 0 && i < StringList.size(currRewards,";")) {
                if (StringList.get(currRewards, i, ";").startsWith(currService)) {
                    if (services.get(currService) > 0) {
                        currRewards = StringList.set(currRewards, i, currService + ":" + services.get(currService), ";");
                    } else {
                        currRewards = StringList.remove(currRewards, i, ";");
                    }
                    // -2 plus the increment below leaves -1, which ends the scan and suppresses
                    // the append.
                    i = -2;
                }
                i++;
            }
            if (i > 0) {
                currRewards = StringList.append(currRewards, currService + ":" + services.get(currService), ";");
            }
        }
        game.saveGame.put("rewards", currRewards.toString());
    }

    /**
     * Returns the smith's stock, creating it once. When no store is saved and create is non-empty,
     * create is parsed as kind:min:max, each item gets min plus a random 0..(max-min), and the map
     * is saved. When a store already exists it is parsed back and create is ignored, so reopening
     * a smith shows the same stock until the store key is removed. With an empty create and no
     * store, the map comes back empty and nothing is saved.
     */
    public static HashMap<String, Integer> getWeaponsStore(SlavePitsGame game, String create) {
        // The store key is shared by smith stock, dealer stock and the free talent or training
        // counters, and getNextScreen removes it on most transitions.
        String store = game.saveGame.get("store");
        HashMap<String, Integer> result = new HashMap<>();
        if (store == null) {
            if (!create.equalsIgnoreCase("")) {
                // Armor smith: only cuirass, helmet and bracers get stock. Weapons are listed at 0
                // so the map still holds every key the menu may read.
                if (create.startsWith("armor")) {
                    int minRange = Integer.parseInt(create.split(":")[1]);
                    int bonusRange = Integer.parseInt(create.split(":")[2]) - minRange;
                    result.put("cuirass",minRange+MathUtils.random(bonusRange));
                    result.put("helmet",minRange+MathUtils.random(bonusRange));
                    result.put("bracers",minRange+MathUtils.random(bonusRange));
                    result.put("hatchet", 0);
                    result.put("mace", 0);
                    result.put("sword", 0);
                    result.put("axe", 0);
                    result.put("hammer", 0);
                    result.put("spear", 0);
                    result.put("longsword", 0);
                    result.put("whip", 0);
                    result.put("shield", 0);
                } else {
                    // General smith: every weapon gets min..max, and each armor piece gets a roll
                    // in the same range times 5. For "all:1:3", a cuirass count is 5, 10 or 15.
                    int minRange = Integer.parseInt(create.split(":")[1]);
                    int bonusRange = Integer.parseInt(create.split(":")[2]) - minRange;
                    result.put("hatchet", minRange+MathUtils.random(bonusRange));
                    result.put("mace", minRange+MathUtils.random(bonusRange));
                    result.put("sword", minRange+MathUtils.random(bonusRange));
                    result.put("axe",minRange+MathUtils.random(bonusRange));
                    result.put("hammer",minRange+MathUtils.random(bonusRange));
                    result.put("spear", minRange+MathUtils.random(bonusRange));
                    result.put("longsword", minRange+MathUtils.random(bonusRange));
                    result.put("whip",minRange+MathUtils.random(bonusRange));
                    result.put("shield",minRange+MathUtils.random(bonusRange));
                    result.put("cuirass",(minRange+MathUtils.random(bonusRange))*5);
                    result.put("helmet",(minRange+MathUtils.random(bonusRange))*5);
                    result.put("bracers",(minRange+MathUtils.random(bonusRange))*5);
                }
                // Saved at once, so later calls parse this stock instead of rolling a new one.
                setWeaponsStore(game, result);
            }
        } else {
            StringBuilder currStore = new StringBuilder(store);
            // The saved form is item:qty pairs separated by ';', as setWeaponsStore writes them.
            for (int i = 0; i < StringList.size(currStore,";"); i++) {
                String currItem = StringList.get(currStore, i, ";");
                result.put(currItem.substring(0, currItem.indexOf(":")), Integer.parseInt(currItem.substring(currItem.indexOf(":")+1)));
            }
        }
        return result;
    }

    /**
     * Serializes the map as "item:qty;item:qty" into the shared store key and cuts the trailing
     * ';'. Key order follows the HashMap, so the saved order is not fixed.
     */
    public static void setWeaponsStore(SlavePitsGame game, HashMap<String, Integer> store) {
        StringBuilder finalStore = new StringBuilder();
        for (String currItem: store.keySet()) {
            finalStore.append(currItem);
            finalStore.append(":");
            finalStore.append(store.get(currItem));
            finalStore.append(";");
        }
        game.saveGame.put("store", finalStore.substring(0, finalStore.length()-1));
    }

    /**
     * Dealer counterpart of getWeaponsStore. The first time, it creates a services stock from
     * create (kind:min:max) and saves it. After that it reads the saved store back and ignores
     * create.
     */
    public static HashMap<String, Integer> getServicesStore(SlavePitsGame game, String create) {
        String store = game.saveGame.get("store");
        HashMap<String, Integer> result = new HashMap<>();
        if (store == null) {
            if (!create.equalsIgnoreCase("")) {
                // Seer: only care, info and potion are stocked, each min..max.
                if (create.startsWith("seer")) {
                    int minRange = Integer.parseInt(create.split(":")[1]);
                    int bonusRange = Integer.parseInt(create.split(":")[2]) - minRange;
                    result.put("shard",0);
                    result.put("powder",0);
                    result.put("net",0);
                    result.put("upgradearmor",0);
                    result.put("upgradeweapon",0);
                    result.put("care",minRange+MathUtils.random(bonusRange));
                    result.put("info",minRange+MathUtils.random(bonusRange));
                    result.put("potion",minRange+MathUtils.random(bonusRange));
                    setServicesStore(game, result);
                } else if (create.startsWith("veteran")) {
                    int minRange = Integer.parseInt(create.split(":")[1]);
                    int bonusRange = Integer.parseInt(create.split(":")[2]) - minRange;
                    result.put("shard",0);
                    result.put("powder",0);
                    result.put("net",minRange+MathUtils.random(bonusRange));
                    result.put("upgradearmor",(minRange*3)+MathUtils.random(bonusRange*3));
                    result.put("upgradeweapon",minRange+MathUtils.random(bonusRange));
                    result.put("care",0);
                    result.put("info",minRange+MathUtils.random(bonusRange));
                    result.put("potion", 0);
                    setServicesStore(game, result);
                } else if (create.startsWith("seller")) {
                    result.put("shard",0);
                    result.put("powder",0);
                    result.put("net",0);
                    result.put("upgradearmor",0);
                    result.put("upgradeweapon",0);
                    result.put("care",0);
                    result.put("info",0);
                    result.put("potion",0);
                } else {
                    // Any other kind stocks every service. upgradearmor again uses the tripled
                    // range, so "all:2:4" gives it 6 to 12.
                    int minRange = Integer.parseInt(create.split(":")[1]);
                    int bonusRange = Integer.parseInt(create.split(":")[2]) - minRange;
                    result.put("shard",minRange+MathUtils.random(bonusRange));
                    result.put("powder",minRange+MathUtils.random(bonusRange));
                    result.put("net",minRange+MathUtils.random(bonusRange));
                    result.put("upgradearmor",(minRange*3)+MathUtils.random(bonusRange*3));
                    result.put("upgradeweapon",minRange+MathUtils.random(bonusRange));
                    result.put("care",minRange+MathUtils.random(bonusRange));
                    result.put("info",minRange+MathUtils.random(bonusRange));
                    result.put("potion",minRange+MathUtils.random(bonusRange));
                    setServicesStore(game, result);
                }
            }
        } else {
            // Reads the saved pairs back; the create argument has no effect on this path.
            StringBuilder currStore = new StringBuilder(store);
            for (int i = 0; i < StringList.size(currStore,";"); i++) {
                String currItem = StringList.get(currStore, i, ";");
                result.put(currItem.substring(0, currItem.indexOf(":")), Integer.parseInt(currItem.substring(currItem.indexOf(":")+1)));
            }
        }
        return result;
    }

    /**
     * Serializes exactly as setWeaponsStore does and writes the same store key, so only one store
     * of either kind exists at a time.
     */
    public static void setServicesStore(SlavePitsGame game, HashMap<String, Integer> store) {
        StringBuilder finalStore = new StringBuilder();
        for (String currItem: store.keySet()) {
            finalStore.append(currItem);
            finalStore.append(":");
            finalStore.append(store.get(currItem));
            finalStore.append(";");
        }
        game.saveGame.put("store", finalStore.substring(0, finalStore.length()-1));
    }

    /**
     * Picks a weapon id by hand category. The filter selects "oh" (off-hand), "1h" or "2h". With
     * none of those, the category is one-handed or two-handed at even odds. The tokens "nodagger"
     * and "noshield" shrink the random range so those ids cannot come up.
     */
    public static String getRandomWeapon(String filterType) {
        String currWeapon = "";
        // MathUtils.random(1) yields 0 or 1, so the default category is 1 (one-handed) or 2
        // (two-handed).
        int randomWeapon = MathUtils.random(1) + 1;
        // The checks are substring tests, so the category tokens can be combined with the
        // exclusion tokens in one string such as "oh,nodagger".
        if (filterType.contains("oh")) {
            randomWeapon = 0;
        } else if (filterType.contains("1h")) {
            randomWeapon = 1;
        } else if (filterType.contains("2h")) {
            randomWeapon = 2;
        }
        // find a random weapon
        if (randomWeapon == 2) {
            // 2 hands weapon
            randomWeapon = MathUtils.random(3);
            // random(3) is inclusive, giving four equally likely two-handers: axe, hammer,
            // longsword, spear.
            if (randomWeapon == 0) {
                currWeapon = "axe";
            } else if (randomWeapon == 1) {
                currWeapon = "hammer";
            } else if (randomWeapon == 2) {
                currWeapon = "longsword";
            } else if (randomWeapon == 3) {
                currWeapon = "spear";
            }
        } else {
            if (randomWeapon == 0) {
                // The off-hand range is 0..2 for hatchet, mace and sword, plus one extra value for
                // each of dagger and shield that is still allowed. With "oh" alone the range is
                // 0..4: each blade is 1 in 5, and values 3 and 4 go to the shield-or-dagger coin
                // flip below.
                randomWeapon = MathUtils.random(2
                        + (filterType.contains("nodagger")?0:1)
                        + (filterType.contains("noshield")?0:1));
                if (randomWeapon == 0) {
                    currWeapon = "hatchet";
                } else if (randomWeapon == 1) {
                    currWeapon = "mace";
                } else if (randomWeapon == 2) {
                    currWeapon = "sword";
                } else if (randomWeapon >= 3) {
                    // If daggers are excluded the flip always yields shield; if shields are
                    // excluded the result is dagger. The range grew by one only for each allowed
                    // id.
                    if (!filterType.contains("noshield")) {
                        currWeapon = (MathUtils.random(1) == 0 || filterType.contains("nodagger")?"shield":"dagger");
                    } else {
                        currWeapon = "dagger";
                    }
                }
            } else {
                // The one-handed range adds whip at 3, then extra values for dagger and shield.
                // With "noshield,nodagger", as rearmPlayer passes, this is random(3): hatchet,
                // mace, sword or whip at 1 in 4 each.
                randomWeapon = MathUtils.random(3
                        +(filterType.contains("nodagger")?0:1)
                        +(filterType.contains("noshield")?0:1));
                if (randomWeapon == 0) {
                    currWeapon = "hatchet";
                } else if (randomWeapon == 1) {
                    currWeapon = "mace";
                } else if (randomWeapon == 2) {
                    currWeapon = "sword";
                } else if (randomWeapon == 3) {
                    currWeapon = "whip";
                } else if (randomWeapon >= 4) {
                    if (!filterType.contains("noshield")) {
                        currWeapon = (MathUtils.random(1) == 0 || filterType.contains("nodagger")?"shield":"dagger");
                    } else {
                        currWeapon = "dagger";
                    }
                }
            }
        }
        return currWeapon;
    }

    /**
     * Maps a random index to a service name, and the filter moves the window. "cheap" draws 0..3
     * (shard, powder, net, upgradearmor). "expensive" draws 3..6 (upgradearmor, upgradeweapon,
     * info, potion). "expensive-care" draws 3..7, adding care at 7. No filter draws 0..6, so care
     * only appears through a "care" filter.
     */
    public static String getRandomService(String filterType) {
        String currService = "";
        // Trace for "expensive-care": base 3, plus 0 because "expensive" is present, plus 1 for
        // "care", so random(4) gives 0..4; the trailing +3 shifts that to 3..7.
        int randomService = MathUtils.random(3
                +(filterType.contains("cheap")?0:(
                filterType.contains("expensive")?0:3))
                +(filterType.contains("care")?1:0))
                + (filterType.contains("expensive")?3:0);
        if (randomService == 0) {
            currService = "shard";
        } else if (randomService == 1) {
            currService = "powder";
        } else if (randomService == 2) {
            currService = "net";
        } else if (randomService == 3) {
            currService = "upgradearmor";
        } else if (randomService == 4) {
            currService = "upgradeweapon";
        } else if (randomService == 5) {
            currService = "info";
        } else if (randomService == 6) {
            currService = "potion";
        } else if (randomService >= 7) {
            currService = "care";
        }
        return currService;
    }

    /**
     * Without a filter, cuirass comes up half the time and helmet or bracers a quarter each.
     * "nocuirass" forces the helmet-or-bracers coin flip. addCombatReward passes it when only one
     * armor unit remains, since a cuirass costs two.
     */
    public static String getRandomArmor(String filterType) {
        String currArmor = "";
        int randomArmor = MathUtils.random(1);
        if (filterType.contains("nocuirass")) {
            randomArmor = 1;
        }
        if (randomArmor == 0) {
            currArmor = "cuirass";
        } else {
            randomArmor = MathUtils.random(1);
            if (randomArmor == 0) {
                currArmor = "helmet";
            } else {
                currArmor = "bracers";
            }
        }
        return currArmor;
    }

    /**
     * Reconciles the player's equipment with the reward stock, which acts as the pool of spare
     * items. A kept main weapon, a kept shield and each kept armor piece take one unit out of
     * stock. A slot whose kind has no stock left is refilled at random or emptied. The main weapon
     * and armor are reset to wood tier, as are newly picked off-hands. Returns true when any
     * slot's item changed or was cleared; stock decrements alone do not count. "noweapon" leaves
     * both hand slots untouched.
     */
    public static boolean rearmPlayer(SlavePitsGame game, Fighter player, String option) {
        boolean equipmentModified = false;
        // main weapon
        if (!option.contains("noweapon")) {
            // A replacement is needed when there is no weapon, or none of its kind is left in
            // stock.
            if (player.weapon == null || getRewardStock(game, player.weapon.id) == 0) {
                // replace the current weapon with another one, if any
                if (getRewardStockBundle(game, "weapon", "") > 0) {
                    // Up to ten random draws from hatchet, mace, sword, whip or a two-hander; a
                    // draw only counts if that kind is in stock.
                    int tries = 10;
                    while (tries > 0) {
                        String currWeapon = getRandomWeapon("noshield,nodagger");
                        // An accepted draw takes one unit out of stock for the player.
                        if (getRewardStock(game, currWeapon) > 0) {
                            setRewardStock(game, currWeapon, getRewardStock(game, currWeapon)-1);
                            player.weapon.id = currWeapon;
                            equipmentModified = true;
                            // A two-handed replacement cannot be paired with a shield, so the
                            // shield goes back into stock and the off-hand is cleared. The test
                            // reads the weapon's type string in the weapons stats and checks for a
                            // leading "2".
                            if (player.offHand != null && player.offHand.id.equalsIgnoreCase("shield") &&
                                    game.stats.get("weapons").getJSONObject(player.weapon.id).getString("type").startsWith("2")) {
                                setRewardStock(game, "shield", getRewardStock(game, "shield")+1);
                                player.offHand = null;
                            }
                            // Setting tries to 0 and then decrementing leaves -1. That ends the
                            // loop and keeps the dagger fallback below from firing; tries ends at
                            // exactly 0 only when all ten draws missed.
                            tries = 0;
                        }
                        tries--;
                    }
                    if (tries == 0) {
                        player.weapon.id = "dagger";
                        equipmentModified = true;
                    }
                } else {
                    // With no stored weapons at all, the player falls back to the dagger, which is
                    // never counted in stock.
                    player.weapon.id = "dagger";
                    equipmentModified = true;
                }
            } else {
                // just remove a weapon from the pool
                setRewardStock(game, player.weapon.id, getRewardStock(game, player.weapon.id)-1);
            }
            // weapon always tier 1
            player.weapon.tier = "wood";
            // offhand
            if (player.offHand != null && player.offHand.id.equalsIgnoreCase("shield") && getRewardStock(game, player.offHand.id) > 0) {
                // A kept shield is taken out of stock like the main weapon. The branch below finds
                // a new off-hand when a one-handed main weapon has none, or when the current
                // off-hand's kind has run out. A dagger off-hand normally reads 0 stock, so it is
                // redrawn each time.
                setRewardStock(game, player.offHand.id, getRewardStock(game, player.offHand.id)-1);
            } else if (player.offHand == null && game.stats.get("weapons").getJSONObject(player.weapon.id).getString("type").startsWith("1")
                    || player.offHand != null && getRewardStock(game, player.offHand.id) == 0) {
                // replace the current offhand with another one, if any
                if (getRewardStockBundle(game, "weapon", "1h") > 0) {
                    int tries = 10;
                    while (tries > 0) {
                        // Draws come from the off-hand pool. Dagger normally has no stock entry,
                        // so an accepted draw is a hatchet, mace, sword or shield. Only a shield
                        // is taken out of stock.
                        String currWeapon = getRandomWeapon("oh");
                        if (getRewardStock(game, currWeapon) > 0) {
                            if (currWeapon.equalsIgnoreCase("shield")) {
                                setRewardStock(game, currWeapon, getRewardStock(game, currWeapon)-1);
                            }
                            player.offHand = new Equipment();
                            player.offHand.id = currWeapon;
                            player.offHand.tier = "wood";
                            equipmentModified = true;
                            tries = 0;
                        }
                        tries--;
                    }
                    // Same sentinel as the main-weapon loop: 0 here means ten misses, so a dagger
                    // is used.
                    if (tries == 0) {
                        player.offHand = new Equipment();
                        player.offHand.id = "dagger";
                        player.offHand.tier = "wood";
                        equipmentModified = true;
                    }
                } else {
                    player.offHand = new Equipment();
                    player.offHand.id = "dagger";
                    player.offHand.tier = "wood";
                    equipmentModified = true;
                }
            }
        }
        // armor
        if (player.head != null) {
            // Every armor slot follows one rule: keep the piece and take one from stock if any is
            // stored, otherwise empty the slot and report a change.
            if (getRewardStock(game, player.head.id) > 0) {
                setRewardStock(game, player.head.id, getRewardStock(game, player.head.id)-1);
                player.head.tier = "wood";
            } else {
                player.head = null;
                equipmentModified = true;
            }
        }
        if (player.arms != null) {
            if (getRewardStock(game, player.arms.id) > 0) {
                setRewardStock(game, player.arms.id, getRewardStock(game, player.arms.id)-1);
                player.arms.tier = "wood";
            } else {
                player.arms = null;
                equipmentModified = true;
            }
        }
        if (player.body != null) {
            if (getRewardStock(game, player.body.id) > 0) {
                setRewardStock(game, player.body.id, getRewardStock(game, player.body.id)-1);
                player.body.tier = "wood";
            } else {
                player.body = null;
                equipmentModified = true;
            }
        }
        return equipmentModified;
    }

    /**
     * Returns a talent id from 6 to 50 that the fighter neither has nor has blocked, or -1 when
     * all 45 are taken. It starts at a random id and walks upward, wrapping from 50 to 6. Example:
     * with 48 to 50 taken and a start at 48, it returns 6.
     */
    public static int getRandomTalent(SlavePitsGame game, Fighter fighter) {
        int result = MathUtils.random(44) + 6;
        boolean found = false;
        boolean cycle = false;
        int startingTalent = result;
        // The loop ends on a free id, or when a walk that has wrapped arrives back at its starting
        // id.
        while (!found && (startingTalent != result || !cycle)) {
            // Talent ids are keyed as strings in both maps.
            if (fighter.talents.get(""+result)==null && fighter.talentsBlocked.get(""+result)==null) {
                found = true;
            } else {
                result++;
                if (result > 50) {
                    result = 6;
                    cycle = true;
                }
            }
        }
        // Arriving back at the start after wrapping means every id was checked and none was free.
        if (startingTalent == result && cycle) {
            result = -1;
        }
        return result;
    }

    /**
     * Picks an opponent id from a fixed pool chosen by phase and, in the coliseum, by a filter
     * token taken from a special combat. The pick is redrawn while it equals the opponent stored
     * at the current fight index in the opponents list.
     */
    public static String getRandomOpponent(SlavePitsGame game, String forceFilter) {
        ArrayList<String> listOpponents = new ArrayList<>();
        // The pits and caravan pools ignore the filter.
        if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
            listOpponents.add("min");
            listOpponents.add("scala");
            listOpponents.add("tara");
            listOpponents.add("lea");
        } else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
            listOpponents.add("trent");
            listOpponents.add("onur");
            listOpponents.add("ponte");
            listOpponents.add("fenris");
        } else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
            // Coliseum filter tokens choose themed pools; any other token, the empty one included,
            // uses the full seventeen-name list.
            if (forceFilter.equalsIgnoreCase("fillowfir")) {
                listOpponents.add("boris");
                listOpponents.add("scala");
                listOpponents.add("tara");
            } else if (forceFilter.equalsIgnoreCase("fillowiro")) {
                listOpponents.add("zola");
                listOpponents.add("roe");
                listOpponents.add("ponte");
            } else if (forceFilter.equalsIgnoreCase("fillowfor")) {
                listOpponents.add("ayla");
                listOpponents.add("lea");
                listOpponents.add("min");
                listOpponents.add("fenris");
            } else if (forceFilter.equalsIgnoreCase("fillowfiriro")) {
                listOpponents.add("boris");
                listOpponents.add("scala");
                listOpponents.add("tara");
                listOpponents.add("zola");
                listOpponents.add("roe");
                listOpponents.add("ponte");
            } else if (forceFilter.equalsIgnoreCase("filleader")) {
                listOpponents.add("sarah");
                listOpponents.add("rishi");
                listOpponents.add("bastien");
                listOpponents.add("san");
            } else if (forceFilter.equalsIgnoreCase("filoldcha")) {
                // The old-champion pool offers each tournament boss only while its bosty flag is
                // 0. A boss already reserved by a bostyp reward is left for the boss phase, where
                // getNextOpponent forces it.
                if (getRewardStock(game, "bosty1") == 0) {
                    listOpponents.add("tournamentboss1");
                }
                if (getRewardStock(game, "bosty2") == 0) {
                    listOpponents.add("tournamentboss2");
                }
                if (getRewardStock(game, "bosty3") == 0) {
                    listOpponents.add("tournamentboss3");
                }
            } else if (forceFilter.equalsIgnoreCase("filcabal")) {
                listOpponents.add("min");
                listOpponents.add("fenris");
                listOpponents.add("nattfrid");
                listOpponents.add("san");
            } else {
                listOpponents.add("boris");
                listOpponents.add("scala");
                listOpponents.add("zola");
                listOpponents.add("roe");
                listOpponents.add("ponte");
                listOpponents.add("tara");
                listOpponents.add("ayla");
                listOpponents.add("lea");
                listOpponents.add("min");
                listOpponents.add("fenris");
                listOpponents.add("luntian");
                listOpponents.add("blaire");
                listOpponents.add("nattfrid");
                listOpponents.add("sarah");
                listOpponents.add("rishi");
                listOpponents.add("bastien");
                listOpponents.add("san");
            }
        }
        // MathUtils.random(n) is inclusive, so size()-1 gives each index an equal chance.
        String selectedOpponent = listOpponents.get(MathUtils.random(listOpponents.size() - 1));
        StringBuilder currOpponents = StringList.create(game.saveGame.get("opponents"), ",");
        int fight = Integer.parseInt(game.saveGame.get("fight"));
        // Index fight of the opponents list holds this fight's scheduled opponent once
        // getNextOpponent has stored one.
        String lastOpponent = StringList.get(currOpponents, fight, ",");
        while (selectedOpponent.equalsIgnoreCase(lastOpponent)) {
            selectedOpponent = listOpponents.get(MathUtils.random(listOpponents.size() - 1));
        }
        return selectedOpponent;
    }

    /**
     * Resolves who the player faces next. A special combat names its opponent in segment 1 of the
     * special string, and a "fil..." token there is first replaced by a concrete pick. A plain
     * "bet-double" special gets a fresh random opponent. Otherwise the opponents list serves as a
     * per-fight schedule: if no entry exists yet for the current fight index, one is chosen for
     * the phase, appended and saved, and the entry at that index is returned.
     */
    public static String getNextOpponent(SlavePitsGame game) {
        if (game.saveGame.get("special") != null) {
            if (game.saveGame.get("special").contains("combat:")) {
                // Filter tokens are resolved once and written back into special, so later reads in
                // the prep info and fight setup see the chosen name and portrait.
                if (game.saveGame.get("special").split(":")[1].startsWith("fil")) {
                    String[] specialFinal = game.saveGame.get("special").split(":");
                    String filteredOpponent = getRandomOpponent(game, specialFinal[1].split("-")[0]);
                    // Any "-suffix" after the filter is kept. Example:
                    // "combat:filleader-time:x:coliseum1:x" might become
                    // "combat:rishi-time:<rishi's portrait>:coliseum1:x", with the portrait taken
                    // from the opponent stats.
                    specialFinal[1] = filteredOpponent + (specialFinal[1].contains("-") ? specialFinal[1].substring(specialFinal[1].indexOf("-")) : "");
                    specialFinal[2] = ((JSONObject) game.stats.get("opponents").get(filteredOpponent)).getString("portrait");
                    game.saveGame.put("special", StringUtils.join(specialFinal, ':'));
                    // check whether we need to store a random opponent
                    if (specialFinal[1].contains("leader") || specialFinal[1].contains("oldcha")) {
                        StringBuilder currOpponents = StringList.create(game.saveGame.get("opponents"), ",");
                        currOpponents = StringList.append(currOpponents, filteredOpponent, ",");
                        game.saveGame.put("opponents", currOpponents.toString());
                    }
                }
                // Everything after '-' is a modifier such as a time rule, not part of the opponent
                // id.
                return game.saveGame.get("special").split(":")[1].split("-")[0];
            } else if (game.saveGame.get("special").equalsIgnoreCase("bet-double")) {
                return(getRandomOpponent(game, ""));
            }
        }
        // Regular fights reach the schedule, as do special strings that are neither a combat nor a
        // plain bet-double.
        int fight = Integer.parseInt(game.saveGame.get("fight"));
        StringBuilder currOpponents = StringList.create(game.saveGame.get("opponents"), ",");
        String selectedOpponent = "";
        // check if we already have the next fight set
        if (StringList.size(currOpponents,",") <= fight) {
            // find an opportune opponent to the current situation
            if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
                // The pits pool has ten fixed names minus everyone already in the opponents list,
                // so no pits opponent repeats.
                ArrayList<String> listOpponents = new ArrayList<>();
                listOpponents.add("zola");
                listOpponents.add("min");
                listOpponents.add("scala");
                listOpponents.add("ayla");
                listOpponents.add("emma");
                listOpponents.add("diego");
                listOpponents.add("trent");
                listOpponents.add("boris");
                listOpponents.add("onur");
                listOpponents.add("adam");
                for (int i = 0; i < StringList.size(currOpponents, ","); i++) {
                    String currCandidate = StringList.get(currOpponents, i, ",");
                    listOpponents.remove(currCandidate);
                }
                selectedOpponent = listOpponents.get(MathUtils.random(listOpponents.size()-1));
            } else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
                // The first seven entries belong to pits fights 0 to 6. Dropping them from this
                // copy leaves only caravan-era opponents to exclude. Removal runs from index 6
                // down to 0 so each removal leaves the indexes still to remove in place.
                StringBuilder filteredOpponents = new StringBuilder(currOpponents);
                for (int i = 6; i >= 0; i--) {
                    filteredOpponents = StringList.remove(filteredOpponents, i, ",");
                }
                ArrayList<String> listOpponents = new ArrayList<>();
                listOpponents.add("tara");
                listOpponents.add("lea");
                listOpponents.add("diego");
                listOpponents.add("adam");
                listOpponents.add("onur");
                listOpponents.add("trent");
                listOpponents.add("emma");
                // Three more names join the caravan pool once more than ten opponents are
                // recorded.
                if (StringList.size(currOpponents,",") > 10) {
                    listOpponents.add("ponte");
                    listOpponents.add("roe");
                    listOpponents.add("fenris");
                }
                for (int i = 0; i < StringList.size(filteredOpponents, ","); i++) {
                    String currCandidate = StringList.get(filteredOpponents, i, ",");
                    listOpponents.remove(currCandidate);
                }
                selectedOpponent = listOpponents.get(MathUtils.random(listOpponents.size()-1));
            } else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
                // Same idea for the coliseum: the first fourteen entries, from the pits and
                // caravan, are dropped from the exclusion copy.
                StringBuilder filteredOpponents = new StringBuilder(currOpponents);
                for (int i = 13; i >= 0; i--) {
                    filteredOpponents = StringList.remove(filteredOpponents, i, ",");
                }
                ArrayList<String> listOpponents = new ArrayList<>();
                // create the opportune pool of opponents
                if (StringList.size(currOpponents,",") < 17) {
                    // The pool changes as the list grows: under 17 entries the first seven names,
                    // under 19 the next six, under 21 the final four.
                    listOpponents.add("boris");
                    listOpponents.add("tara");
                    listOpponents.add("zola");
                    listOpponents.add("ponte");
                    listOpponents.add("ayla");
                    listOpponents.add("lea");
                    listOpponents.add("min");
                } else if (StringList.size(currOpponents,",") < 19) {
                    listOpponents.add("luntian");
                    listOpponents.add("blaire");
                    listOpponents.add("nattfrid");
                    listOpponents.add("fenris");
                    listOpponents.add("roe");
                    listOpponents.add("scala");
                } else if (StringList.size(currOpponents,",") < 21) {
                    listOpponents.add("sarah");
                    listOpponents.add("rishi");
                    listOpponents.add("bastien");
                    listOpponents.add("san");
                }
                for (int i = 0; i < StringList.size(filteredOpponents, ","); i++) {
                    String currCandidate = StringList.get(filteredOpponents, i, ",");
                    listOpponents.remove(currCandidate);
                }
                selectedOpponent = listOpponents.get(MathUtils.random(listOpponents.size()-1));
            } else if (game.saveGame.get("phase").equalsIgnoreCase("boss")) {
                // list the next boss possible!
                ArrayList<String> listOpponents = new ArrayList<>();
                // A bosty stock of 1 reserves that boss for the final. Without one, any boss not
                // already in the list may be drawn.
                if (getRewardStock(game, "bosty1") == 1) {
                    listOpponents.add("tournamentboss1");
                } else if (getRewardStock(game, "bosty2") == 1) {
                    listOpponents.add("tournamentboss2");
                } else if (getRewardStock(game, "bosty3") == 1) {
                    listOpponents.add("tournamentboss3");
                } else {
                    if (!currOpponents.toString().contains("tournamentboss1")) {
                        listOpponents.add("tournamentboss1");
                    }
                    if (!currOpponents.toString().contains("tournamentboss2")) {
                        listOpponents.add("tournamentboss2");
                    }
                    if (!currOpponents.toString().contains("tournamentboss3")) {
                        listOpponents.add("tournamentboss3");
                    }
                }
                selectedOpponent = listOpponents.get(MathUtils.random(listOpponents.size()-1));
                currOpponents = StringList.append(currOpponents, selectedOpponent, ",");
                game.saveGame.put("opponents", currOpponents.toString());
                PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
            }
            // add the opponent name to the save game list
            currOpponents = StringList.append(currOpponents, selectedOpponent, ",");
            game.saveGame.put("opponents", currOpponents.toString());
            PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
        }
        // When the schedule already holds this fight's entry, for example after a reload, that
        // entry is returned unchanged.
        return game.saveGame.get("opponents").split(",")[fight];
    }

    /**
     * Computes the opponent's reputation from the fight index and the phase limits in stats, plus
     * a bonus for special combats. Each phase ramps by 100 per fight from its own base and is
     * clamped between the previous phase's maximum and its own. Example: caravan fight 9 gives
     * 1000 + 2*100 = 1200 before clamping.
     */
    public static int getNextOpponentReputation(SlavePitsGame game) {
        int result = 0;
        // Special combats start from combatReputationModifier, and the phase ramp is added to it.
        if (game.saveGame.get("special") != null && game.saveGame.get("special").contains("combat:")) {
            result = Integer.parseInt(game.stats.get("tournament").getString("combatReputationModifier"));
        }
        int fight = Integer.parseInt(game.saveGame.get("fight"));
        if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
            // Pits: fight 3 gives 301, held between 1 and the pits maximum.
            result += MathUtils.clamp(1 + fight * 100, 1,
                    Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get("pits")).getString("maxReputation")));
        } else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
            result += MathUtils.clamp(1000 + (fight - 7) * 100,
                    Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get("pits")).getString("maxReputation")),
                    Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get("caravan")).getString("maxReputation")));
        } else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
            result += MathUtils.clamp(2000 + (fight - 14) * 100,
                    Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get("caravan")).getString("maxReputation")),
                    Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get("coliseum")).getString("maxReputation")));
        } else if (game.saveGame.get("phase").equalsIgnoreCase("boss")) {
            // The boss phase assigns rather than adds, so the special-combat bonus is dropped and
            // the value is always 3000.
            result = 3000;
        }
        return result;
    }

    /**
     * Builds the preparation screen data as six '$'-separated fields: player portrait, master's
     * message, opponent portrait, opponent name, background file and opponent description. It
     * calls getNextOpponent, so it may choose and save the next opponent as a side effect.
     * lifeRatio and profits only shape the message after the first fight.
     */
    public static String getNextPrepInfo(SlavePitsGame game, float lifeRatio, int profits, String markColor) {
        StringBuilder info = new StringBuilder();
        String colorMark = "##:" + markColor;
        // add the player portrait
        if (game.campaignFighter.name.equalsIgnoreCase("bandit")) {
            if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
                info.append("p01");
            } else {
                info.append("ppitsmaster");
            }
        } else if (game.campaignFighter.name.equalsIgnoreCase("slave")) {
            info.append("p02");
        } else if (game.campaignFighter.name.equalsIgnoreCase("veteran")) {
            if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
                info.append("peiko");
            } else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
                info.append("pcaravanmaster");
            } else {
                info.append("ppitsmaster");
            }
        } else {
            info.append("peiko");
        }
        info.append("$");
        // add the text message
        int fight = Integer.parseInt(game.saveGame.get("fight"));
        // Fight 0 gets an introduction. Later fights combine a profit line (300 and up, 100 and
        // up, or below) with a life line (ratio 0.8 and up, 0.3 and up, or below). With profits
        // 150 and lifeRatio 0.5, both lines are the medium ones.
        if (fight == 0) {
            // first fight: introduction text
            info.append(PropertiesReader.getMessage(game.gameMessages, "zone.master.tournament.start", game.violenceFilter, colorMark));
        } else {
            // the text depends on profits earned and the performance in the previous fight
            if (profits >= 300) {
                info.append(PropertiesReader.getMessage(game.gameMessages, "zone.master.tournament.profits.high", game.violenceFilter, colorMark));
            } else if (profits >= 100) {
                info.append(PropertiesReader.getMessage(game.gameMessages, "zone.master.tournament.profits.medium", game.violenceFilter, colorMark));
            } else {
                info.append(PropertiesReader.getMessage(game.gameMessages, "zone.master.tournament.profits.low", game.violenceFilter, colorMark));
            }
            info.append(System.getProperty("line.separator"));
            if (lifeRatio >= 0.8) {
                info.append(PropertiesReader.getMessage(game.gameMessages, "zone.master.tournament.life.high", game.violenceFilter, colorMark));
            } else if (lifeRatio >= 0.3) {
                info.append(PropertiesReader.getMessage(game.gameMessages, "zone.master.tournament.life.medium", game.violenceFilter, colorMark));
            } else {
                info.append(PropertiesReader.getMessage(game.gameMessages, "zone.master.tournament.life.low", game.violenceFilter, colorMark));
            }
        }
        info.append("$");
        // add the opponent portrait, name, background and text
        String opponent = getNextOpponent(game);
        JSONObject opponentData = (JSONObject) game.stats.get("opponents").get(opponent);
        // For special combats the shown id comes from segment 1 of special, the same id
        // getNextOpponent returned, so opponentData matches it.
        if (game.saveGame.get("special") != null && game.saveGame.get("special").contains("combat:")) {
            opponent = game.saveGame.get("special").split(":")[1].split("-")[0];
        }
        // if the portrait has been overriden, we show a different face
        if (game.saveGame.get("special") != null && game.saveGame.get("special").contains("combat:") &&
                !game.saveGame.get("special").split(":")[2].equalsIgnoreCase("x")) {
            // the opponent's portrait has been overridden
            info.append(game.saveGame.get("special").split(":")[2]);
        } else {
            // the opponent's portrait is correct
            info.append(opponentData.getString("portrait"));
        }
        info.append("$");
        // finally we query the opponent's name
        if (!PropertiesReader.getMessage(game.gameMessages, "talk."+opponent+".name",
                game.violenceFilter).equalsIgnoreCase("")) {
            // overridden name
            info.append(PropertiesReader.getMessage(game.gameMessages, "talk."+opponent+".name",
                    game.violenceFilter));
        } else {
            // real name
            info.append(opponent);
        }
        info.append("$");
        // add the background to show
        if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
            // Boss fights reuse the coliseum background.
            info.append("backgroundPrepPits.jpg");
        } else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
            info.append("backgroundPrepCaravan.jpg");
        } else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum") ||
                game.saveGame.get("phase").equalsIgnoreCase("boss")) {
            info.append("backgroundPrepColiseum.jpg");
        }
        info.append("$");
        // add the info for the opponent
        if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
            // Listed caravan opponents get an extra paragraph ahead of the general description.
            if (opponent.equalsIgnoreCase("diego") ||
                    opponent.equalsIgnoreCase("adam") ||
                    opponent.equalsIgnoreCase("onur") ||
                    opponent.equalsIgnoreCase("trent") ||
                    opponent.equalsIgnoreCase("emma")) {
                info.append(PropertiesReader.getMessage(game.gameMessages, "talk."+opponent+".infoextra"));
                info.append("\n\n");
            }
        } else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
            if (opponent.equalsIgnoreCase("min") ||
                    opponent.equalsIgnoreCase("scala") ||
                    opponent.equalsIgnoreCase("ayla") ||
                    opponent.equalsIgnoreCase("zola") ||

                    opponent.equalsIgnoreCase("boris") ||
                    opponent.equalsIgnoreCase("tara") ||
                    opponent.equalsIgnoreCase("lea") ||
                    opponent.equalsIgnoreCase("fenris") ||

                    opponent.equalsIgnoreCase("ponte") ||
                    opponent.equalsIgnoreCase("roe")) {
                info.append(PropertiesReader.getMessage(game.gameMessages, "talk."+opponent+".infoextra"));
                info.append("\n\n");
            }
        }
        // Boss descriptions show as "-" unless the infbos stock is positive; addCombatReward
        // grants that stock for a quest10 win.
        if (opponent.contains("boss")) {
            if (getRewardStock(game, "infbos") > 0) {
                info.append(PropertiesReader.getMessage(game.gameMessages, "journal.reward.infbos"));
            } else {
                info.append("-");
            }
        } else {
            // Every other opponent shows its talk.<name>.info text.
            info.append(PropertiesReader.getMessage(game.gameMessages, "talk."+opponent+".info"));
        }
        return info.toString();
    }

    /**
     * Central state machine for the campaign, dispatching on type. "prep" starts the fight.
     * "event" applies the current event's condition and prize. "fight" routes by the aftermatch
     * value set after combat. "day" and "reward" move to the next event or to preparation. "end"
     * unlocks the next character. Any other type opens a fixed story event. It returns false when
     * it has opened a shop or talent menu or shown the reward overlay on the event screen, and
     * true otherwise.
     */
    public static boolean getNextScreen(SlavePitsGame game, String type, String option) {
        if (type.equalsIgnoreCase("prep")) {
            // the user went to the prep screen
            // remove the store, one way or another
            game.saveGame.remove("store");
            // remember the search option unless in a special combat
            if (game.saveGame.get("special") == null || !game.saveGame.get("special").contains("combat:")) {
                // Remembers which kind of search event the player asked for. Picking the same kind
                // as last time appends ":2", which getNextEvent reads as a doubled search chance.
                // Example: a saved search of "smith" with option "smith" becomes "smith:2". A
                // pending special combat leaves the search as it was.
                game.saveGame.put("search", option+(game.saveGame.get("search").contains(option)?":2":""));
            }
            // The delete flag is set before the fight, and the saves that follow events and fights
            // remove it again.
            game.saveGame.put("delete", "true");
            PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
            getNextFight(game);
        } else if (type.equalsIgnoreCase("event")) {
            // Each event pass restores stamina and balance to their maximums and resets surge to 0
            // before anything else.
            game.campaignFighter.stamina = game.campaignFighter.maxStamina;
            game.campaignFighter.balance = game.campaignFighter.maxBalance;
            game.campaignFighter.surge = 0;
            // The "chapter" option closes a fixed story event, which has no prize of its own; the
            // last branch of this block handles it.
            if (!option.equalsIgnoreCase("chapter")) {
                // apply rewards (and conditions) from completing the event and show values to the player
                StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
                StringBuilder currQuests = StringList.create(game.saveGame.get("quests"), ";");
                // Slot 0 of rewards holds the current event name and slot 1 the chosen option, so
                // option N reads prize key optionN and condition key conditionN from that event's
                // entry for the current phase.
                String currReward = StringList.get(currRewards, 0, ";");
                String currChoice = StringList.get(currRewards, 1, ";");
                // Event "none" or choice "0" leaves both prize and condition empty. Example:
                // rewards starting "market;2" in the caravan read option2 and condition2 of
                // events.caravan.market.
                String currPrize = ((!currReward.equalsIgnoreCase("none") && !currChoice.equalsIgnoreCase("0"))?
                        game.stats.get("tournament").getJSONObject("events").
                                getJSONObject(game.saveGame.get("phase")).
                                getJSONObject(currReward).
                                getString("option" + currChoice) : "");
                String currCondition = ((!currReward.equalsIgnoreCase("none") && !currChoice.equalsIgnoreCase("0"))?
                        game.stats.get("tournament").getJSONObject("events").
                                getJSONObject(game.saveGame.get("phase")).
                                getJSONObject(currReward).
                                getString("condition" + currChoice) : "");
                // conditions are skipped when requested or when there is none
                if (option.contains("skipcondition") || currCondition.equalsIgnoreCase("")) {
                    // no condition
                } else {
                    // we have a condition, find out the real one
                    if (currCondition.startsWith("combat:") || currCondition.startsWith("bet-")) {
                        // combat condition, so we start the combat immediately
                        // for random special combats, roll a dice
                        if (currCondition.startsWith("combat:")) {
                            // Random special combats swap a fixed portrait id into segment 2 half
                            // the time; otherwise the condition is stored as written.
                            if (currCondition.contains("randombandit") && MathUtils.randomBoolean()) {
                                game.saveGame.put("special", StringList.set(new StringBuilder(currCondition), 2, "p291", ":").toString());
                            } else if (currCondition.contains("randomworshipper") && MathUtils.randomBoolean()) {
                                game.saveGame.put("special", StringList.set(new StringBuilder(currCondition), 2, "p231", ":").toString());
                            } else if (currCondition.contains("randomcrafter") && MathUtils.randomBoolean()) {
                                game.saveGame.put("special", StringList.set(new StringBuilder(currCondition), 2, "p281", ":").toString());
                            } else {
                                game.saveGame.put("special", currCondition);
                            }
                        } else if (currCondition.equalsIgnoreCase("bet-double")) {
                            // Records the opponent getNextOpponent returns now. advancePlayer
                            // later turns "bet-double:<name>" into plain "bet-double", so a second
                            // bout with a random opponent follows.
                            game.saveGame.put("special", currCondition + ":" + getNextOpponent(game));
                        } else if (currCondition.equalsIgnoreCase("bet-scenario")) {
                            ArrayList<String> availableScenarios = new ArrayList<>(game.stats.get("phases").getJSONObject("scenarios").keySet());
                            // A random scenario key from stats is stored after the colon;
                            // getNextFight passes it to the combat screen.
                            game.saveGame.put("special", currCondition + ":" + availableScenarios.get(MathUtils.random(availableScenarios.size()-1)));
                        } else if (!currCondition.equalsIgnoreCase("debt")) {
                            game.saveGame.put("special", currCondition);
                        }
                        // The fighter is saved and the delete flag cleared before leaving for
                        // setup. loadState sends a pending special combat back to setup, so a
                        // reload resumes at this combat.
                        game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                        game.saveGame.remove("delete");
                        PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                        game.tournamentSetupScreen = new TournamentSetupScreen(game);
                        game.setScreen(game.tournamentSetupScreen);
                        return true;
                    } else {
                        // condition that affects the player
                        String realCondition = game.stats.get("tournament").getJSONObject("conditions").getString(currCondition);
                        // check if there are multiple conditions
                        if (realCondition.contains("#")) {
                            // find the right condition
                            for (String orCondition: realCondition.split("#")) {
                                // Alternatives separated by '#' are tried in order, each with a
                                // percent chance in its first field; the first one that rolls
                                // under its chance becomes the condition. For "30:...#100:..." the
                                // first applies 30% of the time and the second otherwise.
                                if (MathUtils.random(99) < Integer.parseInt(orCondition.split(":")[0])) {
                                    realCondition = orCondition;
                                    break;
                                }
                            }
                        }
                        // Sub-conditions are ';'-separated, and each one found applies.
                        for (String subCondition: realCondition.split(";")) {
                            // Each sub-condition reads type:min:max from fields 1 to 3; the amount
                            // is min plus a random 0..(max-min).
                            String[] subConditionArr = subCondition.split(":");
                            // unique and debt entries only matter to isValidCondition; nothing is
                            // taken here.
                            if (subConditionArr[1].equalsIgnoreCase("unique")) {
                                // unique prizes can't be lost
                            } else if (subConditionArr[1].equalsIgnoreCase("debt")) {
                                // debts are not applied here
                            } else if (subConditionArr[1].equalsIgnoreCase("weapon")) {
                                // Weapons are removed one unit at a time by picking random rewards
                                // entries until enough weapon units are gone. isValidCondition
                                // compares the stored weapon total against this entry's max.
                                int removedItems = Integer.parseInt(subConditionArr[2]) + MathUtils.random(Integer.parseInt(subConditionArr[3]) - Integer.parseInt(subConditionArr[2]));
                                while (removedItems > 0) {
                                    // select a random weapon from the player's inventory
                                    String currWeapon = StringList.get(currRewards, MathUtils.random(StringList.size(currRewards, ";")-1), ";");
                                    if (currWeapon.startsWith("hatchet") || currWeapon.startsWith("mace")
                                            || currWeapon.startsWith("sword") || currWeapon.startsWith("axe")
                                            || currWeapon.startsWith("hammer") || currWeapon.startsWith("spear")
                                            || currWeapon.startsWith("longsword") || currWeapon.startsWith("whip")
                                            || currWeapon.startsWith("shield")) {
                                        // this is a weapon, remove ONE of this type
                                        currWeapon = currWeapon.substring(0, currWeapon.indexOf(":"));
                                        // currRewards is a snapshot taken before the loop, so a
                                        // picked entry may already be at 0 in the save; the stock
                                        // check skips it.
                                        if (getRewardStock(game, currWeapon) > 0) {
                                            setRewardStock(game, currWeapon, getRewardStock(game, currWeapon) - 1);
                                            removedItems--;
                                        }
                                    }
                                }
                            } else if (subConditionArr[1].equalsIgnoreCase("damage")) {
                                // apply damage to the player
                                int removedLife = Integer.parseInt(subConditionArr[2]) + MathUtils.random(Integer.parseInt(subConditionArr[3]) - Integer.parseInt(subConditionArr[2]));
                                // Damage is a percent of maxLife. A loss that would leave life
                                // below zero is cut to leave 1. Example: maxLife 10000 and a roll
                                // of 30 give 3000; with life 2000 the loss becomes 1999 and life
                                // ends at 1.
                                removedLife = (game.campaignFighter.maxLife * removedLife / 100);
                                if (game.campaignFighter.life - removedLife < 0) {
                                    removedLife = game.campaignFighter.life - 1;
                                }
                                game.campaignFighter.life = game.campaignFighter.life - removedLife;
                                // The fighter string is updated here; the save itself happens
                                // later on whichever path this method takes.
                                game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                            } else if (subConditionArr[1].equalsIgnoreCase("sick")) {
                                // store a penalty for the player
                                int sick = Integer.parseInt(subConditionArr[2]) + MathUtils.random(Integer.parseInt(subConditionArr[3]) - Integer.parseInt(subConditionArr[2]));
                                // Overwrites special with the sickness percent; advancePlayer
                                // applies and clears it after the next fight.
                                game.saveGame.put("special", "sick:"+sick);
                            } else if (subConditionArr[1].equalsIgnoreCase("coin")) {
                                int removedProfits = Integer.parseInt(subConditionArr[2]) + MathUtils.random(Integer.parseInt(subConditionArr[3]) - Integer.parseInt(subConditionArr[2]));
                                // The coin loss comes straight off profits.
                                game.saveGame.put("profits", ""+(Integer.parseInt(game.saveGame.get("profits"))-removedProfits));
                            } else {
                                // Any other type names a rewards item whose stock drops by the
                                // rolled amount; setRewardStock removes the entry when the result
                                // is exactly 0.
                                int removedItems = Integer.parseInt(subConditionArr[2]) + MathUtils.random(Integer.parseInt(subConditionArr[3]) - Integer.parseInt(subConditionArr[2]));
                                setRewardStock(game, subConditionArr[1], getRewardStock(game, subConditionArr[1])-removedItems);
                            }
                        }
                    }
                }
                // showReward collects type:amount pairs for the overlay; checkRewardText later
                // turns them into lines.
                StringBuilder showReward = new StringBuilder();
                if (!currPrize.equalsIgnoreCase("")) {
                    // The prize key maps to a reward string of ';'-separated chance:type:min:max
                    // entries, optionally several alternatives joined by '#'.
                    String realReward = game.stats.get("tournament").getJSONObject("rewards").getString(currPrize);
                    // check if there are multiple rewards
                    if (realReward.contains("#")) {
                        // find the right reward
                        for (String orReward : realReward.split("#")) {
                            // An alternative is taken when its chance roll succeeds and any
                            // "follow" target is allowed. A non-quest target needs its no-<target>
                            // condition to be absent or valid. A quest target must be missing from
                            // the quests list, have no positive no-<quest> stock, and no quest may
                            // be ongoing; the fight index must also not exceed the quest's
                            // fightLimit. Alternatives that are not follows only need the roll.
                            if (MathUtils.random(99) < Integer.parseInt(orReward.split(":")[0]) && (
                                    (!orReward.split(":")[1].equalsIgnoreCase("follow") || (!orReward.split(":")[2].startsWith("quest") && (!game.stats.get("tournament").getJSONObject("conditions").has("no-" + orReward.split(":")[2]) || isValidCondition(game, game.stats.get("tournament").getJSONObject("conditions").getString("no-" + orReward.split(":")[2]))))) ||
                                            (orReward.split(":")[2].startsWith("quest") && currQuests.indexOf(orReward.split(":")[2]) < 0 &&
                                                    getRewardStock(game, "no-" + orReward.split(":")[2]) <= 0 && getRewardStock(game, "questOngoing") == 0 &&
                                                    Integer.parseInt(game.saveGame.get("fight")) <= game.stats.get("tournament").getJSONObject("quests").getJSONObject("fightLimit").getInt(orReward.split(":")[2]))
                            )) {
                                realReward = orReward;
                                break;
                            }
                        }
                    }
                    // finalReward can grow while this loop runs: a "default" entry inserts the
                    // difficulty rewards right after itself, and the size check on each pass picks
                    // them up.
                    StringBuilder finalReward = new StringBuilder(realReward);
                    for (int i = 0; i < StringList.size(finalReward,";"); i++) {
                        StringBuilder currSubreward = new StringBuilder(StringList.get(finalReward, i, ";"));
                        // An entry fires only if random(99) falls below its first field, so 100
                        // always fires and 0 never does.
                        if (MathUtils.random(99) <
                                Integer.parseInt(StringList.get(currSubreward,0,":"))) {
                            // interact with player
                            String rewardType = StringList.get(currSubreward, 1, ":");
                            // Shop-type rewards open a menu over the event screen and return false
                            // at once, so entries after them in this list are not processed.
                            if (rewardType.startsWith("dealer")) {
                                // The dealer kind comes from markers in the entry text (seer,
                                // veteran, otherwise all), and the counts come from fields 2 and
                                // 3. An already saved store is reused, so its stock is not rolled
                                // again.
                                getServicesStore(game, (currSubreward.toString().contains("seer")?"seer:":(currSubreward.toString().contains("veteran")?"veteran:":"all:"))+StringList.get(currSubreward, 2, ":") + ":" + StringList.get(currSubreward, 3, ":"));
                                // The services menu gets the current profits and a mode string,
                                // surplus, smuggler, sell or empty, chosen from markers in the
                                // entry text in that order.
                                game.servicesMenuScreen = new ServicesMenuScreen(game, game.tournamentEventScreen, game.campaignFighter, "", 0, "", Integer.parseInt(game.saveGame.get("profits")), currSubreward.toString().contains("surplus")?"surplus":(currSubreward.toString().contains("smuggler")?"smuggler":(currSubreward.toString().contains("sell")?"sell":"")));
                                game.setScreen(game.servicesMenuScreen);
                                return false;
                            } else if (rewardType.startsWith("master")) {
                                int freeTalents = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                // The store key doubles as a count of free talents here. An
                                // existing value is kept rather than rerolled, and a roll of 0
                                // stores nothing.
                                if (game.saveGame.get("store") == null && freeTalents > 0) {
                                    game.saveGame.put("store", "" + freeTalents);
                                }
                                // The onlyfree marker in the entry text is passed to the talents
                                // menu as a flag.
                                game.talentsMenuScreen = new TalentsMenuScreen(game, game.tournamentEventScreen, game.campaignFighter, "", 0, Integer.parseInt(game.saveGame.get("profits")), currSubreward.toString().contains("onlyfree"));
                                game.setScreen(game.talentsMenuScreen);
                                return false;
                            } else if (rewardType.startsWith("smith")) {
                                // Smith stock is armor-only when the entry text mentions armor,
                                // otherwise the general mix; an existing store is reused
                                // unchanged.
                                getWeaponsStore(game, (currSubreward.toString().contains("armor")?"armor:":"all:")+StringList.get(currSubreward, 2, ":") + ":" + StringList.get(currSubreward, 3, ":"));
                                game.smithMenuScreen = new SmithMenuScreen(game, game.tournamentEventScreen, game.campaignFighter, Integer.parseInt(game.saveGame.get("profits")), currSubreward.toString().contains("surplus"));
                                game.setScreen(game.smithMenuScreen);
                                return false;
                            } else if (rewardType.startsWith("trainer")) {
                                int freeTraining = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                // The free training count uses the same store key as the talent
                                // count, and is again set only when no store exists.
                                if (game.saveGame.get("store") == null && freeTraining > 0) {
                                    game.saveGame.put("store", ""+freeTraining);
                                }
                                game.trainerMenuScreen = new TrainerMenuScreen(game, game.tournamentEventScreen, game.campaignFighter, Integer.parseInt(game.saveGame.get("profits")), currSubreward.toString().contains("onlyfree"));
                                game.setScreen(game.trainerMenuScreen);
                                return false;
                            } else if (rewardType.startsWith("follow")) {
                                // A follow chains straight into another event. The last events
                                // entry and rewards slot 0 are overwritten with the target, and
                                // the choice is reset to 1. The events list keeps its length, so
                                // getNextEvent finds the slot already filled and shows the last
                                // entry, which is now the target.
                                int fight = Integer.parseInt(game.saveGame.get("fight"));
                                StringBuilder currEvents = StringList.create(game.saveGame.get("events"), ",");
                                currEvents = StringList.set(currEvents, StringList.size(currEvents, ",")-1, StringList.get(currSubreward, 2, ":"), ",");
                                game.saveGame.put("events", currEvents.toString());
                                // Recreated because setRewardStock calls earlier in this loop may
                                // have rewritten the saved rewards since currRewards was read.
                                currRewards = StringList.create(game.saveGame.get("rewards"), ";");
                                currRewards = StringList.set(currRewards, 0, StringList.get(currSubreward, 2, ":"), ";");
                                currRewards = StringList.set(currRewards, 1, "1", ";");
                                game.saveGame.put("rewards", currRewards.toString());
                                // With step set to event, the store removed, the fighter saved and
                                // the delete flag cleared, a reload returns to the target event.
                                game.saveGame.put("step", "event");
                                game.saveGame.remove("store");
                                getNextEvent(game);
                                game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                                game.saveGame.remove("delete");
                                PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                                return true;
                            } else if (!rewardType.equalsIgnoreCase("") && !rewardType.equalsIgnoreCase("continue")) {
                                // add the reward to the inventory
                                if (rewardType.equalsIgnoreCase("quest1")) {
                                    // Quest deadlines are stored as the quest's stock: the fight
                                    // index at which getNextEvent fires the payoff. Here it is 1
                                    // to 3 fights ahead, capped at 6 so it stays in the pits.
                                    // Example: at fight 4 a roll of 3 gives 7, cut to 6.
                                    int fight = Integer.parseInt(game.saveGame.get("fight"));
                                    fight = fight + MathUtils.clamp(MathUtils.random(2)+1, 1, 3);
                                    if (fight >= 6) {
                                        fight = 6;
                                    }
                                    currQuests = StringList.append(currQuests, "quest1", ",");
                                    game.saveGame.put("quests", currQuests.toString());
                                    setRewardStock(game, "questOngoing", 1);
                                    setRewardStock(game, rewardType, fight);
                                } else if (rewardType.startsWith("quest11") || rewardType.startsWith("quest12")) {
                                    // treated as a special battle
                                    game.saveGame.put("special", rewardType);
                                } else if (rewardType.startsWith("quest2")) {
                                    // quest2 variants store the deadline under their full name.
                                    // getNextEvent looks for quest21 at the day's first event and
                                    // quest22 at the second.
                                    int fight = Integer.parseInt(game.saveGame.get("fight"));
                                    fight = fight + MathUtils.clamp(MathUtils.random(2)+1, 1, 3);
                                    if (fight >= 6) {
                                        fight = 6;
                                    }
                                    currQuests = StringList.append(currQuests, "quest2", ",");
                                    game.saveGame.put("quests", currQuests.toString());
                                    setRewardStock(game, "questOngoing", 1);
                                    setRewardStock(game, rewardType, fight);
                                } else if (rewardType.equalsIgnoreCase("quest3")) {
                                    currQuests = StringList.append(currQuests, "quest3", ",");
                                    game.saveGame.put("quests", currQuests.toString());
                                } else if (rewardType.equalsIgnoreCase("quest4")) {
                                    // quest4 and quest5 pay off on the next fight: quest4 at that
                                    // day's second event and quest5 at its first.
                                    int fight = Integer.parseInt(game.saveGame.get("fight"));
                                    fight = fight+1;
                                    setRewardStock(game, "quest4", fight);
                                    currQuests = StringList.append(currQuests, "quest4", ",");
                                    game.saveGame.put("quests", currQuests.toString());
                                    setRewardStock(game, "questOngoing", 1);
                                } else if (rewardType.equalsIgnoreCase("quest5")) {
                                    int fight = Integer.parseInt(game.saveGame.get("fight"));
                                    fight = fight+1;
                                    setRewardStock(game, "quest5", fight);
                                    currQuests = StringList.append(currQuests, "quest5", ",");
                                    game.saveGame.put("quests", currQuests.toString());
                                    setRewardStock(game, "questOngoing", 1);
                                } else if (rewardType.equalsIgnoreCase("quest6")) {
                                    // The quest6 deadline is capped at 13, the last caravan fight.
                                    // The quest also adds a fixed 25 to maintenance, shown to the
                                    // player as a payment.
                                    int fight = Integer.parseInt(game.saveGame.get("fight"));
                                    fight = fight + MathUtils.clamp(MathUtils.random(2)+1, 1, 3);
                                    if (fight >= 13) {
                                        fight = 13;
                                    }
                                    setRewardStock(game, "quest6", fight);
                                    currQuests = StringList.append(currQuests, "quest6", ",");
                                    game.saveGame.put("quests", currQuests.toString());
                                    setRewardStock(game, "questOngoing", 1);
                                    // fixed cost of confinment
                                    setRewardStock(game, "maintenance", getRewardStock(game, "maintenance")+25);
                                    showReward.append("pay:");
                                    showReward.append(25);
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("quest7")) {
                                    // quest7 jumps straight to its follow-up event "quest70" the
                                    // way follow rewards do. Its starting stock of 3 is what the
                                    // guild reward later converts to coins.
                                    currQuests = StringList.append(currQuests, "quest7", ",");
                                    game.saveGame.put("quests", currQuests.toString());
                                    int fight = Integer.parseInt(game.saveGame.get("fight"));
                                    StringBuilder currEvents = StringList.create(game.saveGame.get("events"), ",");
                                    currEvents = StringList.set(currEvents, StringList.size(currEvents, ",")-1, "quest70", ",");
                                    game.saveGame.put("events", currEvents.toString());
                                    setRewardStock(game, "quest7", 3);
                                    setRewardStock(game, "questOngoing", 1);
                                    currRewards = StringList.create(game.saveGame.get("rewards"), ";");
                                    currRewards = StringList.set(currRewards, 0, "quest70", ";");
                                    currRewards = StringList.set(currRewards, 1, "1", ";");
                                    game.saveGame.put("rewards", currRewards.toString());
                                    game.saveGame.put("step", "event");
                                    game.saveGame.remove("store");
                                    getNextEvent(game);
                                    game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                                    game.saveGame.remove("delete");
                                    PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                                    return true;
                                } else if (rewardType.equalsIgnoreCase("quest8")) {
                                    // Exact quest8 starts a timed quest; longer names beginning
                                    // with quest8 are queued as special battles instead. The exact
                                    // test must come first, or the prefix test would catch it.
                                    int fight = Integer.parseInt(game.saveGame.get("fight"));
                                    fight = fight+1;
                                    currQuests = StringList.append(currQuests, "quest8", ",");
                                    game.saveGame.put("quests", currQuests.toString());
                                    setRewardStock(game, "questOngoing", 1);
                                    setRewardStock(game, rewardType, fight);
                                } else if (rewardType.startsWith("quest8")) {
                                    // this is treated as a special battle
                                    game.saveGame.put("special", rewardType);
                                } else if (rewardType.equalsIgnoreCase("quest9")) {
                                    // quest9 starts at 1. addCombatReward raises it to 2 after a
                                    // fight won with at least half the starting life, and
                                    // getNextEvent then picks quest90 instead of quest91.
                                    currQuests = StringList.append(currQuests, "quest9", ",");
                                    game.saveGame.put("quests", currQuests.toString());
                                    setRewardStock(game, "questOngoing", 1);
                                    setRewardStock(game, rewardType, 1);
                                } else if (rewardType.equalsIgnoreCase("quest10")) {
                                    // quest10 chains to event "quest100" like quest7. A later
                                    // special combat won with at least half life grants infbos.
                                    currQuests = StringList.append(currQuests, "quest10", ",");
                                    game.saveGame.put("quests", currQuests.toString());
                                    int fight = Integer.parseInt(game.saveGame.get("fight"));
                                    StringBuilder currEvents = StringList.create(game.saveGame.get("events"), ",");
                                    currEvents = StringList.set(currEvents, StringList.size(currEvents, ",")-1, "quest100", ",");
                                    game.saveGame.put("events", currEvents.toString());
                                    setRewardStock(game, "quest10", 1);
                                    setRewardStock(game, "questOngoing", 1);
                                    currRewards = StringList.create(game.saveGame.get("rewards"), ";");
                                    currRewards = StringList.set(currRewards, 0, "quest100", ";");
                                    currRewards = StringList.set(currRewards, 1, "1", ";");
                                    game.saveGame.put("rewards", currRewards.toString());
                                    game.saveGame.put("step", "event");
                                    game.saveGame.remove("store");
                                    getNextEvent(game);
                                    game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                                    game.saveGame.remove("delete");
                                    PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                                    return true;
                                } else if (rewardType.equalsIgnoreCase("bostyp")) {
                                    // Reserves one of the three tournament bosses at random for
                                    // the boss phase.
                                    setRewardStock(game, "bosty"+(MathUtils.random(2)+1), 1);
                                } else if (rewardType.equalsIgnoreCase("instructor")) {
                                    // The instructor stock grows by one roll. A second,
                                    // independent roll plus half the quest6 stock sets how many
                                    // random talents are granted, and quest6 is then cleared.
                                    // Example: range 1..2 with quest6 at 8 gives 5 or 6 talents.
                                    // Each is stored with value -1, and the loop stops early if
                                    // getRandomTalent finds none left.
                                    int addedItems = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    setRewardStock(game, rewardType, getRewardStock(game, rewardType) + addedItems);
                                    int randomTalents = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":"))) + getRewardStock(game, "quest6")/2;
                                    setRewardStock(game, "quest6", 0);
                                    for (int i2 = 0; i2 < randomTalents; i2++) {
                                        int chosenTalent = getRandomTalent(game, game.campaignFighter);
                                        if (chosenTalent == -1) {
                                            break;
                                        }
                                        game.campaignFighter.talents.put("" + chosenTalent, -1);
                                    }
                                    game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                                } else if (rewardType.equalsIgnoreCase("guild")) {
                                    // Pays 750, 375 or 125 coins for a quest7 stock of 3, 2 or 1,
                                    // and nothing for 0. When the player dies during the quest,
                                    // advancePlayer replaces that stock with the number read from
                                    // the quest event name.
                                    int addedProfits = (getRewardStock(game, "quest7") == 3?750:(getRewardStock(game, "quest7") == 2?375:(getRewardStock(game, "quest7") == 1?125:0)));
                                    game.saveGame.put("profits", ""+(Integer.parseInt(game.saveGame.get("profits"))+addedProfits));
                                    showReward.append("coin:");
                                    showReward.append(addedProfits);
                                    showReward.append(";");
                                    // The guild stock keeps the final quest7 value after the quest
                                    // is closed.
                                    setRewardStock(game, rewardType, getRewardStock(game, "quest7"));
                                    setRewardStock(game, "quest7", 0);
                                    setRewardStock(game, "questOngoing", 0);
                                } else if (rewardType.equalsIgnoreCase("rest")) {
                                    int addedLife = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":"))-Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    // Rest heals a percent of maxLife minus 5000, capped at
                                    // maxLife, and the overlay shows tenths. Example: maxLife
                                    // 9000, roll 50, life 3000: (9000-5000)*50/100 = 2000, life
                                    // becomes 5000 and "healing:200" is shown.
                                    addedLife = (game.campaignFighter.maxLife - 5000) * addedLife / 100;
                                    if (game.campaignFighter.life + addedLife > game.campaignFighter.maxLife) {
                                        // Math.min keeps the heal at 0 when life is already above
                                        // maxLife.
                                        addedLife = game.campaignFighter.maxLife - Math.min(game.campaignFighter.life, game.campaignFighter.maxLife);
                                    }
                                    game.campaignFighter.life = game.campaignFighter.life + addedLife;
                                    game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                                    showReward.append("healing");
                                    showReward.append(":");
                                    showReward.append(addedLife / 10);
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("gamble")) {
                                    int addedProfits = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":"))-Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    // The dice run 1..100: 1 to 16 doubles the stake (16%), 67 to
                                    // 100 loses it (34%), and the middle half pays it unchanged.
                                    int rolledDice = MathUtils.random(99) + 1;
                                    if (rolledDice < 17) {
                                        addedProfits = addedProfits*2;
                                    } else if (rolledDice > 66) {
                                        addedProfits = 0;
                                    }
                                    game.saveGame.put("profits", ""+(Integer.parseInt(game.saveGame.get("profits"))+addedProfits));
                                    showReward.append("coin:");
                                    showReward.append(addedProfits);
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("games")) {
                                    int addedProfits = 0;
                                    int numGames = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":"))-Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    // Each game rolls 1..100: 1 to 16 wins 100, 17 to 66 wins 30,
                                    // and the rest win nothing, about 31 coins per game on
                                    // average.
                                    for (int i2 = 0; i2 < numGames; i2++) {
                                        int rolledDice = MathUtils.random(99) + 1;
                                        if (rolledDice < 17) {
                                            addedProfits += 100;
                                        } else if (rolledDice < 67) {
                                            addedProfits += 30;
                                        }
                                    }
                                    game.saveGame.put("profits", ""+(Integer.parseInt(game.saveGame.get("profits"))+addedProfits));
                                    showReward.append("coin:");
                                    showReward.append(addedProfits);
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("loan")) {
                                    int fight = Integer.parseInt(game.saveGame.get("fight"));
                                    // Loan size and interest shrink as the tournament goes on,
                                    // scaled by (21 - fight)/21. Example: at fight 7 a loan field
                                    // of 300 gives 200 coins, and an interest field of 60 adds 40
                                    // to maintenance. The loan stock tracks the total borrowed.
                                    int addedProfits = Float.valueOf((float) ((21.00 - (float) fight)/21.00 * Float.parseFloat(StringList.get(currSubreward, 2, ":")))).intValue();
                                    int interest = Float.valueOf((float) ((21.00 - (float) fight)/21.00 * Float.parseFloat(StringList.get(currSubreward, 3, ":")))).intValue();
                                    game.saveGame.put("profits", ""+(Integer.parseInt(game.saveGame.get("profits"))+addedProfits));
                                    setRewardStock(game, "loan", getRewardStock(game, "loan")+addedProfits);
                                    setRewardStock(game, "maintenance", getRewardStock(game, "maintenance")+interest);
                                    showReward.append("coin:");
                                    showReward.append(addedProfits);
                                    showReward.append(";");
                                    showReward.append("pay:");
                                    showReward.append(interest);
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("patronage")) {
                                    int fight = Integer.parseInt(game.saveGame.get("fight"));
                                    int extraPay = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":"))-Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    // The rolled amount is spread over the fights left: 140 at
                                    // fight 7 lowers maintenance by 140/14 = 10.
                                    extraPay = extraPay / (21 - fight);
                                    setRewardStock(game, "maintenance", getRewardStock(game, "maintenance")-extraPay);
                                    showReward.append("gain:");
                                    showReward.append(extraPay);
                                    showReward.append(";");
                                    setRewardStock(game, rewardType, 1);
                                } else if (rewardType.equalsIgnoreCase("apprentice")) {
                                    // Fixed values, no roll. Field 2 adds to the apprentice stock,
                                    // which applyEarnedRewards turns into a weapon upgrade
                                    // service, and field 3 adds to maintenance.
                                    int upgradeweapon = Integer.parseInt(StringList.get(currSubreward, 2, ":"));
                                    int maintenance = Integer.parseInt(StringList.get(currSubreward, 3, ":"));
                                    setRewardStock(game, "apprentice", getRewardStock(game, "apprentice")+upgradeweapon);
                                    setRewardStock(game, "maintenance", getRewardStock(game, "maintenance")+maintenance);
                                    showReward.append("pay:");
                                    showReward.append(maintenance);
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("attendant")) {
                                    // Field 2 is a healing percent kept in the attendant stock;
                                    // field 3 raises maintenance.
                                    int healing = Integer.parseInt(StringList.get(currSubreward, 2, ":"));
                                    int maintenance = Integer.parseInt(StringList.get(currSubreward, 3, ":"));
                                    setRewardStock(game, "attendant", getRewardStock(game, "attendant")+healing);
                                    setRewardStock(game, "maintenance", getRewardStock(game, "maintenance")+maintenance);
                                    showReward.append("healing:");
                                    showReward.append(healing);
                                    showReward.append("%;");
                                    showReward.append("pay:");
                                    showReward.append(maintenance);
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("bard")) {
                                    // The bard stock grows by the roll, while maintenance drops by
                                    // the roll plus the current fight index. addCombatReward
                                    // lowers maintenance by one more on each coin payout while a
                                    // bard is present.
                                    int fight = Integer.parseInt(game.saveGame.get("fight"));
                                    int extraPay = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":"))-Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    setRewardStock(game, "bard", getRewardStock(game, "bard")+extraPay);
                                    extraPay = extraPay + fight;
                                    setRewardStock(game, "maintenance", getRewardStock(game, "maintenance")-extraPay);
                                } else if (rewardType.equalsIgnoreCase("kid")) {
                                    // The kid stock is a percent chance, used by addCombatReward,
                                    // of an extra shard, powder or net with each service reward.
                                    int itemChance = Integer.parseInt(StringList.get(currSubreward, 2, ":"));
                                    int maintenance = Integer.parseInt(StringList.get(currSubreward, 3, ":"));
                                    setRewardStock(game, "kid", getRewardStock(game, "kid")+itemChance);
                                    setRewardStock(game, "maintenance", getRewardStock(game, "maintenance")+maintenance);
                                    showReward.append("pay:");
                                    showReward.append(maintenance);
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("tinkerer")) {
                                    // The tinkerer stock is a percent chance, used by
                                    // addCombatReward, of one or two extra armor units.
                                    int armorChance = Integer.parseInt(StringList.get(currSubreward, 2, ":"));
                                    int maintenance = Integer.parseInt(StringList.get(currSubreward, 3, ":"));
                                    setRewardStock(game, "tinkerer", getRewardStock(game, "tinkerer")+armorChance);
                                    setRewardStock(game, "maintenance", getRewardStock(game, "maintenance")+maintenance);
                                    showReward.append("pay:");
                                    showReward.append(maintenance);
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("bet")) {
                                    // The bet stock is a percent multiplier for the next coin
                                    // payout in addCombatReward and is shown divided by 100, so a
                                    // roll of 150 shows as 1.5.
                                    int addedItems = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    setRewardStock(game, rewardType, getRewardStock(game, rewardType) + addedItems);
                                    showReward.append(rewardType);
                                    showReward.append(":");
                                    showReward.append(String.format("%.1f", ((new Float(addedItems)/100f))));
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("life")) {
                                    int healing = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":"))-Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    // Heals a percent of maxLife, capped at maxLife; like rest,
                                    // the overlay shows tenths.
                                    healing = (game.campaignFighter.maxLife*healing/100);
                                    if (game.campaignFighter.life + healing > game.campaignFighter.maxLife) {
                                        healing = game.campaignFighter.maxLife - game.campaignFighter.life;
                                    }
                                    game.campaignFighter.life = game.campaignFighter.life+healing;
                                    showReward.append("healing:");
                                    showReward.append(healing/10);
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("poison")) {
                                    int poison = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    // The poison stock is the percent of life the next coliseum
                                    // opponent starts without; getNextFight applies and clears it.
                                    setRewardStock(game, rewardType, getRewardStock(game, rewardType) + poison);
                                } else if (rewardType.equalsIgnoreCase("coin")) {
                                    int addedProfits = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":"))-Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    game.saveGame.put("profits", ""+(Integer.parseInt(game.saveGame.get("profits"))+addedProfits));
                                    showReward.append(rewardType);
                                    showReward.append(":");
                                    showReward.append(addedProfits);
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("coinlost")) {
                                    int addedProfits = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":"))-Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    // The loss is capped at current profits, so this reward cannot
                                    // take profits below zero.
                                    if (addedProfits > Integer.parseInt(game.saveGame.get("profits"))) {
                                        addedProfits = Integer.parseInt(game.saveGame.get("profits"));
                                    }
                                    game.saveGame.put("profits", ""+(Integer.parseInt(game.saveGame.get("profits"))-addedProfits));
                                    showReward.append("coin");
                                    showReward.append(":-");
                                    showReward.append(addedProfits);
                                    showReward.append(";");
                                } else if (rewardType.equalsIgnoreCase("weapon")) {
                                    int addedItems = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":"))-Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    // Each unit adds one random weapon, never a dagger, and its
                                    // own overlay line.
                                    while (addedItems > 0) {
                                        // find a new weapon to add
                                        String currWeapon = getRandomWeapon("nodagger");
                                        setRewardStock(game, currWeapon, getRewardStock(game, currWeapon)+1);
                                        addedItems--;

                                        showReward.append(currWeapon);
                                        showReward.append(":");
                                        showReward.append("1");
                                        showReward.append(";");
                                    }
                                } else if (rewardType.startsWith("default")) {
                                    // A default entry expands into the difficulty's base prize
                                    // list. The multiplier starts at 100, or at a rolled value for
                                    // default-multiplier, and is then scaled by the percent range
                                    // in rewards.default. Example: multiplier 150 and a base roll
                                    // of 80 give 120, so "50:coin:100:200" becomes
                                    // "50:coin:120:240".
                                    int rewardMultiplier = 100;
                                    if (rewardType.equalsIgnoreCase("default-multiplier")) {
                                        rewardMultiplier = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    }
                                    // query the default rewards by difficulty
                                    String[] defaultRewardArr = game.stats.get("tournament").getJSONObject("rewards").getString("default").split(":");
                                    // add the default rewards at the right place of the other rewards
                                    rewardMultiplier = rewardMultiplier * (Integer.parseInt(defaultRewardArr[2]) + MathUtils.random(Integer.parseInt(defaultRewardArr[3]) - Integer.parseInt(defaultRewardArr[2])))/100;
                                    String defaultRealReward = game.stats.get("tournament").getJSONObject("rewards").getString("default-"+game.saveGame.get("difficulty"));
                                    for (String currDefaultReward: defaultRealReward.split(";")) {
                                        // Each scaled entry is inserted at i + 1, so the
                                        // difficulty entries are processed next, in reverse of
                                        // their listed order.
                                        StringBuilder finalCurrDefaultReward = StringList.set(new StringBuilder(currDefaultReward), 2, ""+Integer.parseInt(currDefaultReward.split(":")[2])*rewardMultiplier/100, ":");
                                        finalCurrDefaultReward = StringList.set(finalCurrDefaultReward, 3, ""+Integer.parseInt(currDefaultReward.split(":")[3])*rewardMultiplier/100, ":");
                                        // insert the current reward after the one the iteration is working on, just like the bonuses and such
                                        finalReward = StringList.insert(finalReward, i + 1, finalCurrDefaultReward.toString(), ";");
                                    }
                                } else if (!rewardType.equalsIgnoreCase("concoction") &&
                                        !rewardType.equalsIgnoreCase("trade-help") &&
                                        !rewardType.equalsIgnoreCase("trade-route") &&
                                        !rewardType.equalsIgnoreCase("dagger-fighting") &&
                                        !rewardType.equalsIgnoreCase("stimulant") &&
                                        !rewardType.equalsIgnoreCase("crafts") &&
                                        !rewardType.equalsIgnoreCase("cabal-informant") &&
                                        !rewardType.equalsIgnoreCase("legkil") &&
                                        !rewardType.equalsIgnoreCase("carrier") &&
                                        !rewardType.equalsIgnoreCase("maintenance") &&
                                        !rewardType.startsWith("no-")) {
                                    // just add the amount of items with this name
                                    int addedItems = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    // A zero roll skips this entry without storing or showing it.
                                    if (addedItems == 0) {
                                        continue;
                                    }
                                    setRewardStock(game, rewardType, getRewardStock(game, rewardType) + addedItems);
                                    showReward.append(rewardType);
                                    showReward.append(":");
                                    showReward.append(addedItems);
                                    showReward.append(";");
                                } else {
                                    // just add the amount of items with this name
                                    int addedItems = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                                    // Types in the list above, and any no- marker, are stored
                                    // silently with no overlay line, even when the roll is 0.
                                    setRewardStock(game, rewardType, getRewardStock(game, rewardType) + addedItems);
                                }
                            } else {
                                // no reward, move on to the next step
                                game.saveGame.remove("store");
                                // A "continue" or empty entry ends the event: after the day's
                                // second event it goes to fight setup.
                                if (game.saveGame.get("eventStep").equalsIgnoreCase("2")) {
                                    game.saveGame.put("step", "fight");
                                    game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                                    game.saveGame.remove("delete");
                                    PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                                    game.tournamentSetupScreen = new TournamentSetupScreen(game);
                                    game.setScreen(game.tournamentSetupScreen);
                                    return true;
                                }
                                // After the day's first event, the second event is drawn now.
                                game.saveGame.put("eventStep", "2");
                                game.saveGame.put("step", "event");
                                getNextEvent(game);
                                game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                                game.saveGame.remove("delete");
                                PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                                return true;
                            }
                        }
                    }
                }
                // Rewards are shown in an overlay on the event screen. The step only moves to
                // fight after the day's second event, and the "reward" type of this method makes
                // the matching move to setup or to the next event.
                if (showReward.length()>0) {
                    // show the rewards to the player but store them all the same
                    if (game.saveGame.get("eventStep").equalsIgnoreCase("2")) {
                        game.saveGame.put("step", "fight");
                    }
                    game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                    game.saveGame.remove("delete");
                    PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                    game.tournamentEventScreen.rewardLabel.setText(PropertiesReader.getMessage(game.gameMessages, "common.reward") + ":\n\n" +
                            checkRewardText(game, showReward.substring(0, showReward.length()-1)));
                    // The label font is fitted to the view scale and to three quarters of the
                    // background's height, then the label is pinned so its top sits at 95% of the
                    // background.
                    UIHelpers.fixLabelFontSize(game.tournamentEventScreen.rewardLabel, (float) (game.viewHeight / (game.heightBASE*3F/4F)), 0F, game.tournamentEventScreen.rewardBackground.getHeight()*3F/4F);
                    game.tournamentEventScreen.rewardLabel.setHeight(game.tournamentEventScreen.rewardLabel.getPrefHeight());
                    game.tournamentEventScreen.rewardLabel.setY(game.tournamentEventScreen.rewardBackground.getY()+game.tournamentEventScreen.rewardBackground.getHeight()*95F/100F-game.tournamentEventScreen.rewardLabel.getPrefHeight());
                    game.tournamentEventScreen.rewardLabel.layout();
                    // Overlay, background, label and button are made visible together.
                    game.tournamentEventScreen.rewardOverlay.setVisible(true);
                    game.tournamentEventScreen.rewardBackground.setVisible(true);
                    game.tournamentEventScreen.rewardLabel.setVisible(true);
                    game.tournamentEventScreen.rewardButton.setVisible(true);
                    return false;
                } else {
                    // no rewards to show
                    if (game.saveGame.get("eventStep").equalsIgnoreCase("2")) {
                        // With nothing to show, the transition happens at once, the same way the
                        // "reward" branch does it.
                        game.saveGame.put("step", "fight");
                        game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                        game.saveGame.remove("delete");
                        PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                        game.tournamentSetupScreen = new TournamentSetupScreen(game);
                        game.setScreen(game.tournamentSetupScreen);
                        return true;
                    } else {
                        game.saveGame.put("eventStep", "2");
                        game.saveGame.put("step", "event");
                        game.saveGame.remove("store");
                        getNextEvent(game);
                        game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                        game.saveGame.remove("delete");
                        PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                        return true;
                    }
                }
            } else {
                // For chapter events, fight 0 (the opening chapter) and fight 21 (the boss
                // chapter) lead straight to the fight.
                int fight = Integer.parseInt(game.saveGame.get("fight"));
                if (fight == 0 || fight == 21) {
                    // no event, go directly to prep!
                    game.saveGame.put("step", "fight");
                    game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                    game.saveGame.remove("delete");
                    PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                    game.tournamentSetupScreen = new TournamentSetupScreen(game);
                    game.setScreen(game.tournamentSetupScreen);
                } else {
                    // get the chapter event corresponding to the last fight
                    StringBuilder currEvents = StringList.create(game.saveGame.get("events"), ",");
                    // Later chapters fill the day's first event slot with "chapter", so
                    // getNextEvent, now at eventStep 2, counts the slot as used and draws the
                    // day's second event. For fight f, slots 2f-2 and 2f-1 hold that day's first
                    // and second events.
                    currEvents = StringList.append(currEvents, "chapter", ",");
                    game.saveGame.put("events", currEvents.toString());
                    game.saveGame.put("step", "event");
                    game.saveGame.put("eventStep", "2");
                    game.saveGame.remove("store");
                    getNextEvent(game);
                    game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                    game.saveGame.remove("delete");
                    PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                }
            }
        } else if (type.equalsIgnoreCase("fight")) {
            game.saveGame.remove("store");
            // the user came from a fight, so apply the outcome
            if (game.saveGame.get("aftermatch").equalsIgnoreCase("gameover")) {
                // aftermatch is set by advancePlayer: gameover, skipcondition after a special
                // combat, day after a normal win, fight for the second bout of a double bet, or
                // the name of a fixed event such as endfree, boss or end.
                game.messageScreen = new MessageScreen(game, PropertiesReader.getMessage(game.gameMessages, "game.settings.gameover"), "FF0000FF", game.viewHeight/(game.heightBASE/2F), "mainmenu;fadein:1.0;", "gameover:0.5");
                game.setScreen(game.messageScreen);
            } else if (game.saveGame.get("aftermatch").equalsIgnoreCase("skipcondition")) {
                // apply special battles that skip the standard conditions
                getNextScreen(game, "event", "skipcondition");
            } else if (game.saveGame.get("aftermatch").equalsIgnoreCase("day")) {
                // The day number shown is the next fight's index plus one plus any lost days.
                game.messageScreen = new MessageScreen(game, PropertiesReader.getMessage(game.gameMessages, "game.settings.day")+" "+
                        (Integer.parseInt(game.saveGame.get("fight"))+1+Integer.parseInt(game.saveGame.get("lostDays"))), "E6E6E6FF", game.viewHeight/(game.heightBASE/2F), "fighttimer:3.5;fadein:0.5;2.0;1.0", "day:0.5");
                game.setScreen(game.messageScreen);
            } else if (game.saveGame.get("aftermatch").equalsIgnoreCase("fight")) {
                // The second bout of a double bet starts straight away, with no new day or event.
                game.saveGame.put("delete", "true");
                PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                getNextFight(game);
            } else {
                // Any other aftermatch value names a fixed story event.
                getFixedEvent(game, game.saveGame.get("aftermatch"));
            }
        } else if (type.equalsIgnoreCase("day")) {
            game.saveGame.remove("store");
            // we skip to the next day
            game.saveGame.put("step", "event");
            // A new day starts at its first event.
            game.saveGame.put("eventStep", "1");
            getNextEvent(game);
            game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
            game.saveGame.remove("delete");
            PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
        } else if (type.equalsIgnoreCase("reward")) {
            game.saveGame.remove("store");
            // Finishes a reward overlay: after the day's second event it goes to setup, otherwise
            // it draws the second event.
            if (game.saveGame.get("eventStep").equalsIgnoreCase("2")) {
                // put the next step to be fight prep
                game.saveGame.put("step", "fight");
                game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                game.saveGame.remove("delete");
                PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                game.tournamentSetupScreen = new TournamentSetupScreen(game);
                game.setScreen(game.tournamentSetupScreen);
            } else {
                // the next step is the second event part
                game.saveGame.put("eventStep", "2");
                game.saveGame.put("step", "event");
                getNextEvent(game);
                game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                game.saveGame.remove("delete");
                PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
            }
        } else if (type.equalsIgnoreCase("end")) {
            // Finishing with one character unlocks the next in a fixed chain; other names unlock
            // nothing.
            if (game.campaignFighter.name.equalsIgnoreCase("soldier")) {
                game.achievements.put("tournament.warrior", "unlocked");
            } else if (game.campaignFighter.name.equalsIgnoreCase("warrior")) {
                game.achievements.put("tournament.bandit", "unlocked");
            } else if (game.campaignFighter.name.equalsIgnoreCase("bandit")) {
                game.achievements.put("tournament.slave", "unlocked");
            } else if (game.campaignFighter.name.equalsIgnoreCase("slave")) {
                game.achievements.put("tournament.veteran", "unlocked");
            }
            // Achievements are saved before the campaign save is flagged and written.
            PropertiesReader.saveAchievements(game.achievements, game.mail, game.key, game.debugMode);
            // clear the saved game and show the end message
            game.saveGame.put("delete", "true");
            PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
            game.messageScreen = new MessageScreen(game, PropertiesReader.getMessage(game.gameMessages, "game.settings.endfree"), "00B3B3FF", game.viewHeight/(game.heightBASE/2F), "mainmenu;fadein:1.0;", "chapter");
            game.setScreen(game.messageScreen);
        } else {
            // this is an event type we have to manage, ie: chapterX
            game.saveGame.remove("store");
            // Types such as chapter1, which newGame passes, reach getFixedEvent here.
            getFixedEvent(game, type);
        }
        return true;
    }

    /**
     * Builds and shows the combat screen for the pending fight. A special combat takes opponent,
     * portrait, arena and music from segments 1 to 4 of the special string, where "x" for music
     * means a random track. Otherwise each phase picks its own arena pair, music and opponent
     * through getNextOpponent and getNextOpponentReputation. The delete flag is set and the save
     * written before the combat starts.
     */
    public static void getNextFight(SlavePitsGame game) {
        int fight = Integer.parseInt(game.saveGame.get("fight"));
        // The save is written before the combat screen exists, so it holds the pre-fight state.
        game.saveGame.put("delete", "true");
        PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
        if (game.saveGame.get("special") != null && game.saveGame.get("special").contains("combat:")) {
            // custom battle
            String music = game.saveGame.get("special").split(":")[4];
            if (music.equalsIgnoreCase("x")){
                // random(3) gives 0..3, so the track number runs from 5 to 8.
                music = "sl0"+(5+MathUtils.random(3));
            }
            String arena = game.saveGame.get("special").split(":")[3];
            // Reputation for a special combat includes combatReputationModifier from
            // getNextOpponentReputation.
            Fighter opponent = Fighter.createOpponent(game, game.saveGame.get("special").split(":")[1].split("-")[0], getNextOpponentReputation(game), false);
            // Segment 2 is either a portrait id or "x", and changeAppearance receives it as
            // written.
            opponent = Fighter.changeAppearance(game, game.saveGame.get("special").split(":")[2], opponent, false, false);
            // The time limit applies to bet-performance specials and to any special containing
            // "-time", which also covers the -timein and -timeout variants that addCombatReward
            // reads. A bet-scenario special passes its scenario key.
            game.combatScreen = new CombatScreen(game, game.campaignFighter, opponent, Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get(game.saveGame.get("phase"))).getString("maxReputation")), arena, music, game.saveGame.get("difficulty"),
                    (game.campaignFighter != null && !game.campaignFighter.behavior.equalsIgnoreCase("")), MathUtils.random(1) + 1,
                    (game.saveGame.get("special") != null && (game.saveGame.get("special").contains("bet-performance") || game.saveGame.get("special").contains("-time")) ? Integer.parseInt(game.stats.get("tournament").getString("timeLimit")) : 0),
                    (game.saveGame.get("special") != null && game.saveGame.get("special").contains("bet-scenario") ? game.saveGame.get("special").split(":")[1] : ""));
            // Assets for both fighters are loaded before create() builds the screen.
            Fighter.loadFighterAssets(game, opponent, true, false);
            Fighter.loadFighterAssets(game, game.campaignFighter, false, false);
            game.combatScreen.create();
            game.setScreen(game.combatScreen);
        } else {
            if (game.saveGame.get("phase").equalsIgnoreCase("pits")) {
                String music = "sl09";
                // After the first fight, the default track is replaced when random(100) lands on
                // 41..100, 60 of its 101 values.
                if (fight > 0 && MathUtils.random(100) > 40) {
                    music = "sl0"+(5+MathUtils.random(3));
                }
                // The arena is one of two at even odds.
                String arena = (MathUtils.random(1) == 0?"pits1":"pits2");
                Fighter opponent = Fighter.createOpponent(game, getNextOpponent(game), getNextOpponentReputation(game), false);
                game.combatScreen = new CombatScreen(game, game.campaignFighter, opponent, Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get("pits")).getString("maxReputation")), arena, music, game.saveGame.get("difficulty"),
                        (game.campaignFighter != null && !game.campaignFighter.behavior.equalsIgnoreCase("")), MathUtils.random(1) + 1,
                        (game.saveGame.get("special") != null && (game.saveGame.get("special").contains("bet-performance") || game.saveGame.get("special").contains("-time")) ? Integer.parseInt(game.stats.get("tournament").getString("timeLimit")) : 0),
                        (game.saveGame.get("special") != null && game.saveGame.get("special").contains("bet-scenario") ? game.saveGame.get("special").split(":")[1] : ""));
                Fighter.loadFighterAssets(game, opponent, true, false);
                Fighter.loadFighterAssets(game, game.campaignFighter, false, false);
                game.combatScreen.create();
                game.setScreen(game.combatScreen);
            } else if (game.saveGame.get("phase").equalsIgnoreCase("caravan")) {
                String music = "sl10";
                // The caravan track can change from its second fight on, after fight 7.
                if (fight > 7 && MathUtils.random(100) > 40) {
                    music = "sl0"+(5+MathUtils.random(3));
                }
                String arena = (MathUtils.random(1) == 0?"caravan1":"caravan2");
                Fighter opponent = Fighter.createOpponent(game, getNextOpponent(game), getNextOpponentReputation(game), false);
                game.combatScreen = new CombatScreen(game, game.campaignFighter, opponent, Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get("caravan")).getString("maxReputation")), arena, music, game.saveGame.get("difficulty"),
                        (game.campaignFighter != null && !game.campaignFighter.behavior.equalsIgnoreCase("")), MathUtils.random(1) + 1,
                        (game.saveGame.get("special") != null && (game.saveGame.get("special").contains("bet-performance") || game.saveGame.get("special").contains("-time")) ? Integer.parseInt(game.stats.get("tournament").getString("timeLimit")) : 0),
                        (game.saveGame.get("special") != null && game.saveGame.get("special").contains("bet-scenario") ? game.saveGame.get("special").split(":")[1] : ""));
                Fighter.loadFighterAssets(game, opponent, true, false);
                Fighter.loadFighterAssets(game, game.campaignFighter, false, false);
                game.combatScreen.create();
                game.setScreen(game.combatScreen);
            } else if (game.saveGame.get("phase").equalsIgnoreCase("coliseum")) {
                String music = "sl11";
                // The coliseum track can change from its second fight on, after fight 14.
                if (fight > 14 && MathUtils.random(100) > 40) {
                    music = "sl0"+(5+MathUtils.random(3));
                }
                String arena = (MathUtils.random(1) == 0?"coliseum1":"coliseum2");
                Fighter opponent = Fighter.createOpponent(game, getNextOpponent(game), getNextOpponentReputation(game), false);
                // check if we have to apply poison at the beginning of the fight
                if (getRewardStock(game, "poison") > 0) {
                    // Poison shortens the opponent's starting life: 20 poison leaves 80% of
                    // maxLife. The stock is cleared so it affects one fight only.
                    opponent.life = (opponent.maxLife * (100 - getRewardStock(game, "poison"))/100);
                    setRewardStock(game, "poison", 0);
                }
                game.combatScreen = new CombatScreen(game, game.campaignFighter, opponent, Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get("coliseum")).getString("maxReputation")), arena, music, game.saveGame.get("difficulty"),
                        (game.campaignFighter != null && !game.campaignFighter.behavior.equalsIgnoreCase("")), MathUtils.random(1) + 1,
                        (game.saveGame.get("special") != null && (game.saveGame.get("special").contains("bet-performance") || game.saveGame.get("special").contains("-time")) ? Integer.parseInt(game.stats.get("tournament").getString("timeLimit")) : 0),
                        (game.saveGame.get("special") != null && game.saveGame.get("special").contains("bet-scenario") ? game.saveGame.get("special").split(":")[1] : ""));
                Fighter.loadFighterAssets(game, opponent, true, false);
                Fighter.loadFighterAssets(game, game.campaignFighter, false, false);
                game.combatScreen.create();
                game.setScreen(game.combatScreen);
            } else if (game.saveGame.get("phase").equalsIgnoreCase("boss")) {
                String music = "sl14t";
                String arena = "boss3";
                Fighter finalBoss = Fighter.createOpponent(game, getNextOpponent(game), getNextOpponentReputation(game), false);
                // query the music real name
                finalBoss.name = finalBoss.name.replace("tournament", "");
                // With "tournament" stripped, the name is boss1, boss2 or boss3, which selects the
                // music or the life override below.
                if (finalBoss.name.equalsIgnoreCase("boss1")) {
                    music = "sl12";
                } else if (finalBoss.name.equalsIgnoreCase("boss2")) {
                    music = "sl13";
                } else if (finalBoss.name.equalsIgnoreCase("boss3")) {
                    // boss3 starts at a fixed life of 12000.
                    finalBoss.life = 12000;
                }
                // Boss fights use a fixed maximum reputation of 3000 and no time limit, with the
                // "coal" scenario only against boss3.
                game.combatScreen = new CombatScreen(game, game.campaignFighter, finalBoss, 3000, arena, music, game.saveGame.get("difficulty"),
                        (game.campaignFighter == null || game.campaignFighter.behavior.equalsIgnoreCase(""))?false:true, MathUtils.random(1) + 1, 0, finalBoss.name.equalsIgnoreCase("boss3")?"coal":"");

                Fighter.loadFighterAssets(game, finalBoss, true, false);
                Fighter.loadFighterAssets(game, game.campaignFighter, false, false);
                game.combatScreen.create();
                game.setScreen(game.combatScreen);
            }
        }
    }

    /**
     * Shows the current event, drawing a new one only when the events list is short for this slot.
     * For fight f the first event sits at index 2f-2 and the second at 2f-1, so the list needs
     * 2f-1 entries, plus one at step 2, before the last one is reused. Draw priority: chapter
     * events at fights 7 and 14, due quest payoffs, a carrier delivery, then a search event or a
     * random event whose chance range contains the roll. The chosen name goes into the events list
     * and rewards slot 0 with choice 1, and the save is written before the screen opens.
     */
    public static void getNextEvent(SlavePitsGame game) {
        int fight = Integer.parseInt(game.saveGame.get("fight"));
        StringBuilder currEvents = StringList.create(game.saveGame.get("events"), ",");
        String selectedEventName = "";
        JSONObject selectedEvent = null;
        // check the list of events to see if we have to add something new
        if (StringList.size(currEvents,",") < (2*fight)-1 +
                (game.saveGame.get("eventStep").equalsIgnoreCase("2")?1:0)) {
            // we need to check for the default chapter events
            if (fight == 7 && game.saveGame.get("eventStep").equalsIgnoreCase("1")) {
                // we get the chapter2 event
                getFixedEvent(game, "chapter2");
                // Chapter events are shown without touching the events list; getNextScreen appends
                // the "chapter" placeholder when they end.
                return;
            } else if (fight == 14 && game.saveGame.get("eventStep").equalsIgnoreCase("1")) {
                // we get the chapter3 event
                getFixedEvent(game, "chapter3");
                return;
            } else if (game.saveGame.get("eventStep").equalsIgnoreCase("2") && getRewardStock(game, "quest1") == fight) {
                // Quest deadlines stored as stocks fire when they equal the current fight, each at
                // a fixed step of the day, and clear both the quest stock and questOngoing.
                selectedEventName = "quest11";
                setRewardStock(game, "quest1", 0);
                setRewardStock(game, "questOngoing", 0);
            } else if (game.saveGame.get("eventStep").equalsIgnoreCase("1") && getRewardStock(game, "quest21") == fight) {
                selectedEventName = "quest21";
                setRewardStock(game, "quest2", 0);
                setRewardStock(game, "questOngoing", 0);
            } else if (game.saveGame.get("eventStep").equalsIgnoreCase("2") && getRewardStock(game, "quest22") == fight) {
                selectedEventName = "quest22";
                setRewardStock(game, "quest2", 0);
                setRewardStock(game, "questOngoing", 0);
            } else if (game.saveGame.get("eventStep").equalsIgnoreCase("2") && getRewardStock(game, "quest4") == fight) {
                selectedEventName = "quest41";
                setRewardStock(game, "quest4", 0);
                setRewardStock(game, "questOngoing", 0);
            }  else if (game.saveGame.get("eventStep").equalsIgnoreCase("1") && getRewardStock(game, "quest5") == fight) {
                selectedEventName = "quest51";
                setRewardStock(game, "quest5", 0);
                setRewardStock(game, "questOngoing", 0);
            }  else if (game.saveGame.get("eventStep").equalsIgnoreCase("2") && getRewardStock(game, "quest6") == fight) {
                selectedEventName = "quest61";
                setRewardStock(game, "quest6", 0);
                setRewardStock(game, "questOngoing", 0);
            } else if (game.saveGame.get("eventStep").equalsIgnoreCase("2") && getRewardStock(game, "quest8") == fight) {
                selectedEventName = "quest80";
                setRewardStock(game, "quest8", 0);
                setRewardStock(game, "questOngoing", 0);
            } else if (game.saveGame.get("eventStep").equalsIgnoreCase("2") && getRewardStock(game, "quest9") > 0) {
                // quest9 pays off at the next second event of a day, with quest90 when
                // addCombatReward has raised it to 2.
                if (getRewardStock(game, "quest9") == 2) {
                    selectedEventName = "quest90";
                } else {
                    selectedEventName = "quest91";
                }
                setRewardStock(game, "quest9", 0);
                setRewardStock(game, "questOngoing", 0);
            } else if (game.saveGame.get("eventStep").equalsIgnoreCase("2") && getRewardStock(game, "carrier") > 0) {
                // A positive carrier stock yields the delivery event at step 2 and is then
                // cleared.
                selectedEventName = "carrier-deliver";
                setRewardStock(game, "carrier", 0);
            } else {
                // Search events roll against searchEventChance, doubled when the search carries
                // ":2", with the trade-route stock added as extra percent. Only the first event of
                // a day can be a search event.
                int randomNumber = MathUtils.random(99);
                if (game.saveGame.get("eventStep").equalsIgnoreCase("1") &&
                        !game.saveGame.get("search").startsWith("none") &&
                        randomNumber < game.stats.get("tournament").getInt("searchEventChance") * (game.saveGame.get("search").contains(":")?2:1) +
                                getRewardStock(game, "trade-route")) {
                    // find if we should load a search event (dealer, smith or trainer)
                    randomNumber = MathUtils.random(99);
                    // With "any", a second roll spreads the four kinds: 76..99 dealer, 51..75
                    // smith, 26..50 master, 0..25 trainer. The roll is replaced by the lower bound
                    // of that event's chance range, which falls inside the range the loop below
                    // tests.
                    if (game.saveGame.get("search").startsWith("dealer") || (game.saveGame.get("search").startsWith("any") && randomNumber > 75)) {
                        // player wants a dealer
                        randomNumber = Integer.parseInt(game.stats.get("tournament").getJSONObject("events").getJSONObject(game.saveGame.get("phase")).getJSONObject("dealer").getString("chance").split(":")[0]);
                    } else if (game.saveGame.get("search").startsWith("smith") || (game.saveGame.get("search").startsWith("any") && randomNumber > 50)) {
                        // player wants a smith
                        randomNumber = Integer.parseInt(game.stats.get("tournament").getJSONObject("events").getJSONObject(game.saveGame.get("phase")).getJSONObject("smith").getString("chance").split(":")[0]);
                    } else if (game.saveGame.get("search").startsWith("master") || (game.saveGame.get("search").startsWith("any") && randomNumber > 25)) {
                        // player wants a training master
                        randomNumber = Integer.parseInt(game.stats.get("tournament").getJSONObject("events").getJSONObject(game.saveGame.get("phase")).getJSONObject("master").getString("chance").split(":")[0]);
                    } else {
                        // player wants a trainer
                        randomNumber = Integer.parseInt(game.stats.get("tournament").getJSONObject("events").getJSONObject(game.saveGame.get("phase")).getJSONObject("trainer").getString("chance").split(":")[0]);
                    }
                } else {
                    // normal event
                    randomNumber = MathUtils.random(99) + (game.saveGame.get("eventStep").equalsIgnoreCase("2")?100:0);
                }
                // Normal rolls are 0..99 for the first event and 100..199 for the second, so each
                // event's "low:high" chance string decides which half of the day it can appear in.
                // The first event whose range contains the roll is chosen.
                for (String currEvent : game.stats.get("tournament").getJSONObject("events").getJSONObject(game.saveGame.get("phase")).keySet()) {
                    selectedEvent = game.stats.get("tournament").getJSONObject("events").getJSONObject(game.saveGame.get("phase")).getJSONObject(currEvent);
                    if (Integer.parseInt(selectedEvent.getString("chance").split(":")[0]) <= randomNumber &&
                            Integer.parseInt(selectedEvent.getString("chance").split(":")[1]) >= randomNumber) {
                        selectedEventName = currEvent;
                        break;
                    }
                }
            }
            // Filling the slot means re-entering this method, or reloading, reuses the event
            // instead of drawing again.
            currEvents = StringList.append(currEvents, selectedEventName, ",");
            game.saveGame.put("events", currEvents.toString());

            // store the current event and reset the choice
            StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
            // Slot 0 names the event and slot 1 resets the chosen option to 1 for getNextScreen.
            currRewards = StringList.set(currRewards, 0, selectedEventName, ";");
            currRewards = StringList.set(currRewards, 1, "1", ";");
            game.saveGame.put("rewards", currRewards.toString());
            // Saved before the screen opens, so the drawn event stays fixed.
            PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
            selectedEvent = game.stats.get("tournament").getJSONObject("events").getJSONObject(game.saveGame.get("phase")).getJSONObject(selectedEventName);
        } else {
            // the event was already selected, show the last one again
            selectedEventName = StringList.get(currEvents, StringList.size(currEvents, ",") - 1, ",");
            // An already drawn slot, or one overwritten by a follow, is shown again from the last
            // list entry; this is how a reload returns to the same event.
            selectedEvent = game.stats.get("tournament").getJSONObject("events").getJSONObject(game.saveGame.get("phase")).getJSONObject(selectedEventName);
        }
        // now we have the event details, show them to the player screen
        game.tournamentEventScreen = new TournamentEventScreen(game, game.getOverridenFilename("music/"+selectedEvent.getString("music")+".ogg"), game.getOverridenFilename("data/backgrounds/"+selectedEvent.getString("background")), "tournament.event."+selectedEventName, 5000L);
        game.setScreen(game.tournamentEventScreen);
    }

    /**
     * Opens a story screen for chapter1, chapter2, chapter3, boss and end, with text keyed by the
     * character's name. For endfree it sets the delete flag, saves and shows the free-mode ending
     * message. Unknown types do nothing.
     */
    public static void getFixedEvent(SlavePitsGame game, String type) {
        if (type.equalsIgnoreCase("chapter1")) {
            // Story text keys follow tournament.character.<name>.<type>.
            game.tournamentEventScreen = new TournamentEventScreen(game, game.getOverridenFilename("music/sl02.ogg"), game.getOverridenFilename("data/backgrounds/arenaboss1.jpg"), "tournament.character."+game.campaignFighter.name+".chapter1", 5000L);
            game.setScreen(game.tournamentEventScreen);
        } else if (type.equalsIgnoreCase("chapter2")) {
            game.tournamentEventScreen = new TournamentEventScreen(game, game.getOverridenFilename("music/sl02.ogg"), game.getOverridenFilename("data/backgrounds/backgroundLore6.jpg"), "tournament.character."+game.campaignFighter.name+".chapter2", 5000L);
            game.setScreen(game.tournamentEventScreen);
        } else if (type.equalsIgnoreCase("chapter3")) {
            game.tournamentEventScreen = new TournamentEventScreen(game, game.getOverridenFilename("music/sl02.ogg"), game.getOverridenFilename("data/backgrounds/backgroundColiseum.jpg"), "tournament.character."+game.campaignFighter.name+".chapter3", 5000L);
            game.setScreen(game.tournamentEventScreen);
        } else if (type.equalsIgnoreCase("boss")) {
            game.tournamentEventScreen = new TournamentEventScreen(game, game.getOverridenFilename("music/sl02.ogg"), game.getOverridenFilename("data/backgrounds/backgroundColiseum.jpg"), "tournament.character."+game.campaignFighter.name+".boss", 5000L);
            game.setScreen(game.tournamentEventScreen);
        } else if (type.equalsIgnoreCase("end")) {
            // The ending screen gets 20000 instead of 5000 as its last argument.
            game.tournamentEventScreen = new TournamentEventScreen(game, game.getOverridenFilename("music/sl02.ogg"), game.getOverridenFilename("data/backgrounds/backgroundLore11.jpg"), "tournament.character."+game.campaignFighter.name+".end", 20000L);
            game.setScreen(game.tournamentEventScreen);
        } else if (type.equalsIgnoreCase("endfree")) {
            // Same closing sequence as the "end" type in getNextScreen, without the achievement
            // unlock.
            game.saveGame.put("delete", "true");
            PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
            game.messageScreen = new MessageScreen(game, PropertiesReader.getMessage(game.gameMessages, "game.settings.endfree"), "00B3B3FF", game.viewHeight/(game.heightBASE/2F), "mainmenu;fadein:1.0;", "chapter");
            game.setScreen(game.messageScreen);
        }
    }

    /**
     * Tells whether an event option's condition can currently be met. Only condition keys present
     * in the conditions table are checked. An empty key, event "none", a choice of 0, or a key
     * that is not in the table, such as a combat or bet string, all count as valid.
     */
    public static boolean isValidEventCondition(SlavePitsGame game, String event, int choice) {
        String conditionKey = (!event.equalsIgnoreCase("none") && choice > 0?
                game.stats.get("tournament").getJSONObject("events").
                        getJSONObject(game.saveGame.get("phase")).
                        getJSONObject(event).
                        getString("condition" + choice) : "");
        // we have a condition, find out the real one
        if (!conditionKey.equalsIgnoreCase("") && game.stats.get("tournament").getJSONObject("conditions").has(conditionKey)) {
            String fullCondition = game.stats.get("tournament").getJSONObject("conditions").getString(conditionKey);
            return isValidCondition(game, fullCondition);
        }
        return true;
    }

    /**
     * Checks every sub-condition of every '#' alternative, so an option is valid only if all its
     * alternatives could apply; getNextScreen, by contrast, picks one. Each entry is type:min:max
     * in fields 1 to 3, and most types require the stock to reach max, the largest amount that
     * could be taken.
     */
    public static boolean isValidCondition(SlavePitsGame game, String fullCondition) {
        for (String realCondition: fullCondition.split("#")) {
            for (String subCondition: realCondition.split(";")) {
                String[] subConditionArr = subCondition.split(":");
                if (subConditionArr[1].equalsIgnoreCase("damage") || subConditionArr[1].equalsIgnoreCase("sick")) {
                    // we don't treat specially lost life or added penalties
                } else if (subConditionArr[1].equalsIgnoreCase("weapon")) {
                    // A weapon loss needs at least max weapons stored, shields included and
                    // daggers not.
                    if (getRewardStockBundle(game, "weapon", "") < Integer.parseInt(subConditionArr[3])) {
                        return false;
                    }
                } else if (subConditionArr[1].equalsIgnoreCase("coin")) {
                    // A coin loss needs profits of at least field 3.
                    if (Integer.parseInt(game.saveGame.get("profits")) < Integer.parseInt(subConditionArr[3])) {
                        return false;
                    }
                } else if (subConditionArr[1].equalsIgnoreCase("debt")) {
                    // Debt is an upper bound: maintenance must not exceed field 3.
                    if (getRewardStock(game, "maintenance") > Integer.parseInt(subConditionArr[3])) {
                        return false;
                    }
                } else if (subConditionArr[1].equalsIgnoreCase("unique")) {
                    // unique tests ownership of the item named in field 2: field 3 "0" requires
                    // owning it and "1" requires not owning it.
                    if (subConditionArr[3].equalsIgnoreCase("0")) {
                        if (getRewardStock(game, subConditionArr[2]) == 0) {
                            return false;
                        }
                    } else if (subConditionArr[3].equalsIgnoreCase("1")) {
                        if (getRewardStock(game, subConditionArr[2]) > 0) {
                            return false;
                        }
                    }
                } else if (subConditionArr[1].equalsIgnoreCase("life")) {
                    // life compares current life with field 2: "0" requires life below it and "1"
                    // above it.
                    if (subConditionArr[3].equalsIgnoreCase("0")) {
                        if (game.campaignFighter.life >= Integer.parseInt(subConditionArr[2])) {
                            return false;
                        }
                    } else if (subConditionArr[3].equalsIgnoreCase("1")) {
                        if (game.campaignFighter.life <= Integer.parseInt(subConditionArr[2])) {
                            return false;
                        }
                    }
                } else if (getRewardStock(game, subConditionArr[1]) < Integer.parseInt(subConditionArr[3])) {
                    // criteria are not met
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Checks a life-based reward condition against the life ratio as a percent. An entry
     * containing "more" needs the ratio above field 2, and any other life entry needs it below.
     * Example: "life:more:50" passes at a ratio of 0.6. Empty and non-life conditions always pass.
     */
    public static boolean checkRewardCondition(String condition, float lifeRatio) {
        if (!condition.equalsIgnoreCase("")) {
            // check the condition type
            if (condition.startsWith("life")) {
                if (condition.contains("more")) {
                    return (lifeRatio*100 > Integer.parseInt(condition.split(":")[2]));
                } else {
                    return (lifeRatio*100 < Integer.parseInt(condition.split(":")[2]));
                }
            }
        }
        return (true);
    }

    /**
     * Turns a ';'-separated list of type:amount pairs into one "- " line per pair, using message
     * keys by category. Weapons are listed by name only, since each weapon reward is added as its
     * own ":1" pair. Other items add " xN", and an entry without ':' shows just its name.
     */
    public static String checkRewardText(SlavePitsGame game, String rewardItems) {
        StringBuilder result = new StringBuilder();
        StringBuilder currPrizes = StringList.create(rewardItems, ";");
        for (int i = 0; i < StringList.size(currPrizes, ";"); i++) {
            String currPrize = StringList.get(currPrizes, i, ";");
            result.append("- ");
            if (currPrize.startsWith("hatchet")
                    || currPrize.startsWith("mace")
                    || currPrize.startsWith("sword")
                    || currPrize.startsWith("axe")
                    || currPrize.startsWith("hammer")
                    || currPrize.startsWith("spear")
                    || currPrize.startsWith("longsword")
                    || currPrize.startsWith("whip")
                    || currPrize.startsWith("shield")) {
                // Weapon lines carry no count.
                result.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.items.weapons.name." + currPrize.split(":")[0]));
            } else if (currPrize.startsWith("cuirass")
                    || currPrize.startsWith("helmet")
                    || currPrize.startsWith("bracers")) {
                result.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.items.armors.name." + currPrize.split(":")[0]));
                result.append(" x");
                result.append(currPrize.split(":")[1]);
            } else if (currPrize.startsWith("shard")
                    || currPrize.startsWith("powder")
                    || currPrize.startsWith("net")
                    || currPrize.startsWith("upgradearmor")
                    || currPrize.startsWith("upgradeweapon")
                    || currPrize.startsWith("care")
                    || currPrize.startsWith("info")
                    || currPrize.startsWith("potion")) {
                result.append(PropertiesReader.getMessage(game.gameMessages, "game.stats.services." + currPrize.split(":")[0] + ".name"));
                result.append(" x");
                result.append(currPrize.split(":")[1]);
            } else {
                if (currPrize.contains(":")) {
                    // Other prizes use the journal reward key for their type.
                    result.append(PropertiesReader.getMessage(game.gameMessages, "journal.tournament.reward." + currPrize.split(":")[0]));
                    result.append(" x");
                    result.append(currPrize.split(":")[1]);
                } else {
                    result.append(PropertiesReader.getMessage(game.gameMessages, "journal.tournament.reward." + currPrize));
                }
            }
            result.append("\n");
        }
        return (result.toString());
    }

    /**
     * Grants and formats the prize for a finished fight, returning overlay text, or "" when
     * nothing is shown. Special combats only adjust quest and time-rule state, and the first bout
     * of a double bet gives nothing. A quest battle pays its own reward list before the default.
     * The default prize comes from the difficulty's list, with each entry rolled by chance and
     * scaled by any bet multiplier.
     */
    public static String addCombatReward(SlavePitsGame game, int life, int initialLife, long timeLimit) {
        int fight = Integer.parseInt(game.saveGame.get("fight"));
        // Fights from 21 on are boss fights and earn no prize here.
        if (fight >= 21) {
            return "";
        }
        StringBuilder showReward = new StringBuilder();
        // for special battles, we roll their own prize!
        if (game.saveGame.get("special") != null) {
            if (game.saveGame.get("special").startsWith("combat:")) {
                // we only give extra rewards when they are part of a quest
                if (getRewardStock(game, "quest10") > 0 && life >= initialLife/2) {
                    // Winning a special combat during quest10 with at least half the starting life
                    // grants 5 infbos, which reveals boss descriptions in getNextPrepInfo.
                    setRewardStock(game, "infbos", 5);
                }
                // Time rules switch the chosen option to 2, so getNextScreen pays option 2's prize
                // when it reapplies the event after this combat. -timein does so when timeLimit is
                // 0 or less, and -timeout when it is above 0.
                if (game.saveGame.get("special").contains("-timein")) {
                    if (timeLimit <= 0L) {
                        StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
                        currRewards = StringList.set(currRewards, 1, "2", ";");
                        game.saveGame.put("rewards", currRewards.toString());
                    }
                } else if (game.saveGame.get("special").contains("-timeout")) {
                    if (timeLimit > 0L) {
                        StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
                        currRewards = StringList.set(currRewards, 1, "2", ";");
                        game.saveGame.put("rewards", currRewards.toString());
                    }
                }
                // Special combats give no default prize; the event's option prize is applied when
                // getNextScreen reruns the event.
                return "";
            } else if (game.saveGame.get("special").startsWith("bet-double")) {
                // Only the first bout, which still carries ":<opponent>", returns here.
                // advancePlayer strips that part, so the second bout falls through to the
                // multiplied default prize.
                if (game.saveGame.get("special").contains(":")) {
                    // we return because the correct prize has been set in the fight setup
                    return "";
                }
            } else if (game.saveGame.get("special").startsWith("quest")) {
                // Quest battles read "<special>-reward" from the rewards table and choose one '#'
                // alternative by chance like other rewards. Every entry of the chosen list then
                // applies with no per-entry chance roll.
                String questRealReward = game.stats.get("tournament").getJSONObject("rewards").getString(game.saveGame.get("special")+"-reward");
                // check if there are multiple rewards
                if (questRealReward.contains("#")) {
                    // find the right reward
                    for (String orReward : questRealReward.split("#")) {
                        if (MathUtils.random(99) < Integer.parseInt(orReward.split(":")[0])) {
                            questRealReward = orReward;
                            break;
                        }
                    }
                }
                for (String currDefaultReward: questRealReward.split(";")) {
                    StringBuilder currSubreward = new StringBuilder(currDefaultReward);
                    // we apply the rewards as usual
                    String rewardType = StringList.get(currSubreward, 1, ":");
                    if (rewardType.equalsIgnoreCase("coin")) {
                        int addedProfits = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                        game.saveGame.put("profits", ""+(Integer.parseInt(game.saveGame.get("profits"))+addedProfits));
                        showReward.append(rewardType);
                        showReward.append(":");
                        showReward.append(addedProfits);
                        showReward.append(";");
                    } else if (rewardType.equalsIgnoreCase("cabal-informant")) {
                        // informants are added without being shown
                        int addedItems = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                        setRewardStock(game, rewardType, getRewardStock(game, rewardType) + addedItems);
                    } else if (rewardType.equalsIgnoreCase("bostyp")) {
                        // bostyp reserves a random tournament boss here, as it does for event
                        // rewards.
                        setRewardStock(game, "bosty"+(MathUtils.random(2)+1), 1);
                    } else {
                        // just add the amount of items with this name
                        int addedItems = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                        setRewardStock(game, rewardType, getRewardStock(game, rewardType) + addedItems);
                        showReward.append(rewardType);
                        showReward.append(":");
                        showReward.append(addedItems);
                        showReward.append(";");
                    }
                }
                // remove the special reward, since it's now spent
                game.saveGame.remove("special");
            }
        }
        // we compute the perfect performance
        if (getRewardStock(game, "quest9") == 1 && life >= initialLife/2) {
            // A fight won with at least half the starting life moves quest9 to 2, which makes
            // getNextEvent choose quest90.
            setRewardStock(game, "quest9", 2);
        }
        // we compute the multiplier for bets
        int rewardMultiplier = 100;
        if (game.saveGame.get("special") != null && game.saveGame.get("special").contains("bet-")) {
            // Bet specials look up their rewards entry by the part before ':', so
            // "bet-scenario:<key>" reads "bet-scenario". The special is removed here, so the bet
            // applies to one fight only.
            String[] defaultRewardArr = game.stats.get("tournament").getJSONObject("rewards").getString(game.saveGame.get("special").split(":")[0]).split(":");
            game.saveGame.remove("special");
            // default-multiplier rolls a percent between fields 2 and 3. default-time uses field 3
            // when timeLimit is above 0 and field 2 otherwise.
            if (defaultRewardArr[1].equalsIgnoreCase("default-multiplier")) {
                // apply a random multiplier within the range
                rewardMultiplier = Integer.parseInt(defaultRewardArr[2]) + MathUtils.random(Integer.parseInt(defaultRewardArr[3]) - Integer.parseInt(defaultRewardArr[2]));
            } else if (defaultRewardArr[1].equalsIgnoreCase("default-time")) {
                // apply a multiplier depending on the time left
                if (timeLimit > 0) {
                    rewardMultiplier = Integer.parseInt(defaultRewardArr[3]);
                } else {
                    rewardMultiplier = Integer.parseInt(defaultRewardArr[2]);
                }
            }
        }
        // query the default rewards by difficulty
        String defaultRealReward = game.stats.get("tournament").getJSONObject("rewards").getString("default-"+game.saveGame.get("difficulty"));
        // check if there are multiple rewards
        if (defaultRealReward.contains("#")) {
            // find the right reward
            for (String orReward: defaultRealReward.split("#")) {
                // As elsewhere, the first '#' alternative that passes its percent roll replaces
                // the list.
                if (MathUtils.random(99) < Integer.parseInt(orReward.split(":")[0])) {
                    defaultRealReward = orReward;
                    break;
                }
            }
        }
        for (String currDefaultReward: defaultRealReward.split(";")) {
            StringBuilder currSubreward = new StringBuilder(currDefaultReward);
            String rewardType = StringList.get(currSubreward, 1, ":");
            // a chance each reward item exists
            if (MathUtils.random(99) < Integer.parseInt(StringList.get(currSubreward, 0, ":"))) {
                if (rewardType.equalsIgnoreCase("coin")) {
                    int addedProfits = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                    // The coin payout is rolled, scaled by the multiplier, then by the bet stock
                    // as a percent (cleared after use), and then maintenance is subtracted, so the
                    // result can be negative. Example: a roll of 200 with multiplier 150 gives
                    // 300, bet 120 makes it 360, and maintenance 40 leaves 320.
                    addedProfits = addedProfits * rewardMultiplier/100;
                    if (getRewardStock(game, "bet") > 0) {
                        addedProfits = addedProfits * getRewardStock(game, "bet")/100;
                        setRewardStock(game, "bet", 0);
                    }
                    // a bard lowers the maintenance, which is then paid from the earnings
                    if (getRewardStock(game, "bard") > 0) {
                        // Each coin payout while a bard is present lowers maintenance by one more,
                        // and that reduction stays.
                        setRewardStock(game, "maintenance", getRewardStock(game, "maintenance")-1);
                    }
                    addedProfits = addedProfits - getRewardStock(game, "maintenance");
                    game.saveGame.put("profits", ""+(Integer.parseInt(game.saveGame.get("profits"))+addedProfits));
                    showReward.append(rewardType);
                    showReward.append(":");
                    showReward.append(addedProfits);
                    showReward.append(";");
                } else if (rewardType.equalsIgnoreCase("weapon")) {
                    int addedItems = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                    // With a bonus multiplier, a zero roll still yields one item before scaling.
                    // Integer division rounds down, so 1 at 150 stays 1 and 2 at 150 becomes 3.
                    addedItems = ((rewardMultiplier > 100 && addedItems == 0)?1:addedItems) * rewardMultiplier/100;
                    while (addedItems > 0) {
                        // find a new weapon to add
                        String currWeapon = getRandomWeapon("nodagger");
                        setRewardStock(game, currWeapon, getRewardStock(game, currWeapon)+1);
                        addedItems--;
                        showReward.append(currWeapon);
                        showReward.append(":");
                        showReward.append("1");
                        showReward.append(";");
                    }
                } else if (rewardType.equalsIgnoreCase("armor")) {
                    int addedItems = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                    addedItems = ((rewardMultiplier > 100 && addedItems == 0)?1:addedItems) * rewardMultiplier/100;
                    // The tinkerer stock is a percent chance of one or two extra armor units.
                    if (MathUtils.random(99) < getRewardStock(game, "tinkerer")) {
                        addedItems = addedItems + MathUtils.random(1) + 1;
                    }
                    while (addedItems > 0) {
                        // find a new armor to add
                        String currArmor = getRandomArmor((addedItems <= 1?"nocuirass":""));
                        // A cuirass costs two units and the other pieces one, and with one unit
                        // left the cuirass is excluded, so the count stops at zero. Example: 3
                        // units can become a cuirass and then a helmet.
                        setRewardStock(game, currArmor, getRewardStock(game, currArmor)+1);
                        addedItems = addedItems-(currArmor.equalsIgnoreCase("cuirass")?2:1);
                        showReward.append(currArmor);
                        showReward.append(":");
                        showReward.append("1");
                        showReward.append(";");
                    }
                } else if (rewardType.equalsIgnoreCase("service")) {
                    int addedItems = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                    addedItems = ((rewardMultiplier > 100 && addedItems == 0)?1:addedItems) * rewardMultiplier/100;
                    while (addedItems > 0) {
                        // find a new random service to add
                        String currService = getRandomService((addedItems <= 1?"cheap":(MathUtils.randomBoolean()?"expensive-care":"expensive")));
                        // One unit left draws a cheap service; otherwise an expensive one, with
                        // care possible half the time. Care, info, upgradeweapon and potion cost
                        // two units, so 3 units could yield a potion and then a net.
                        setRewardStock(game, currService, getRewardStock(game, currService)+1);
                        if (currService.equalsIgnoreCase("care") || currService.equalsIgnoreCase("info") || currService.equalsIgnoreCase("upgradeweapon") || currService.equalsIgnoreCase("potion")) {
                            addedItems = addedItems - 2;
                        } else {
                            addedItems--;
                        }
                        showReward.append(currService);
                        showReward.append(":");
                        showReward.append("1");
                        showReward.append(";");
                    }
                    // kid service
                    if (MathUtils.random(99) < getRewardStock(game, "kid")) {
                        // add a random usable item
                        String useItem = (MathUtils.random(2) == 0?"shard":(MathUtils.random(1)==0?"powder":"net"));
                        // The kid bonus item is a shard a third of the time, otherwise powder or
                        // net at even odds.
                        setRewardStock(game, useItem, getRewardStock(game, useItem)+1);
                        showReward.append(useItem);
                        showReward.append(":");
                        showReward.append("1");
                        showReward.append(";");
                    }
                } else {
                    // just add the amount of items with this name
                    int addedItems = Integer.parseInt(StringList.get(currSubreward, 2, ":")) + MathUtils.random(Integer.parseInt(StringList.get(currSubreward, 3, ":")) - Integer.parseInt(StringList.get(currSubreward, 2, ":")));
                    // Other types are added by name, with the same zero-to-one bump and scaling.
                    addedItems = ((rewardMultiplier > 100 && addedItems == 0)?1:addedItems) * rewardMultiplier/100;
                    setRewardStock(game, rewardType, getRewardStock(game, rewardType) + addedItems);
                    showReward.append(rewardType);
                    showReward.append(":");
                    showReward.append(addedItems);
                    showReward.append(";");
                }
            }
        }
        // The trailing ';' is cut before formatting.
        if (showReward.length()>0) {
            // show the rewards to the player
            return(checkRewardText(game, showReward.substring(0, showReward.length()-1)));
        }
        return("");
    }

    /**
     * Adds event perks to the fighter's services, ':'-separated. The informant roll reuses the
     * number advancePlayer stored, so the stock acts as a percent chance that reloading does not
     * roll again.
     */
    public static void applyEarnedRewards(SlavePitsGame game, Fighter fighter) {
        // apply cabal informant, gained during events or fight for free
        if (Integer.parseInt(game.saveGame.get("randomNumber")) < getRewardStock(game, "cabal-informant")) {
            // A ':' goes before each added service only when the list already has entries.
            if (!fighter.services.equalsIgnoreCase("")) {
                fighter.services = fighter.services + ":";
            }
            fighter.services = fighter.services + "info";
        }
        // apply upgrades from apprentices, gained during events and used in the prep phase
        if (getRewardStock(game, "apprentice") > 0) {
            if (!fighter.services.equalsIgnoreCase("")) {
                fighter.services = fighter.services + ":";
            }
            // The apprentice count rides along as a "-N" suffix, such as "upgradeweapon-2".
            fighter.services = fighter.services + "upgradeweapon"+"-" + getRewardStock(game, "apprentice");
        }
    }

    /**
     * Records the outcome of a fight and sets aftermatch, which getNextScreen's "fight" branch
     * reads to decide what comes next. A loss ends the game unless the quest7 guild status revives
     * the player. Special combats and the first bout of a double bet return early without
     * advancing the fight index. Otherwise the fight index moves on, the phase changes at fights
     * 7, 14 and 21, the services earned for the fight are cleared and the game is saved.
     */
    public static void advancePlayer(SlavePitsGame game, int life, int initialLife, String opponentName) {
        int fight = Integer.parseInt(game.saveGame.get("fight"));
        // day is the default outcome; the branches below override it.
        game.saveGame.put("aftermatch", "day");
        // pregenerate a random number, used for random informants
        game.saveGame.put("randomNumber", ""+MathUtils.random(99));
        // Life at 0 or below is a loss.
        if (life <= 0) {
            // the player died
            // with the guild status, the player is revived and taken to a reward
            if (getRewardStock(game, "quest7") == 0) {
                // apply the game over sequence
                game.saveGame.put("aftermatch", "gameover");
                // Game over returns before anything else is saved.
                return;
            } else {
                // reset the character to 1 HP
                game.campaignFighter.life = 1;
                // The last events entry is "quest7" followed by a number: "quest71" gives 1. That
                // number becomes the quest7 stock, which sets the guild payout, and the event
                // switches to quest72.
                StringBuilder currEvents = StringList.create(game.saveGame.get("events"), ",");
                // the number of defeated enemies is encoded in the last event name
                int enemiesDefeated = Integer.parseInt(StringList.get(currEvents, StringList.size(currEvents, ",") - 1, ",").replace("quest7", ""));
                setRewardStock(game, "quest7", enemiesDefeated);
                currEvents = StringList.set(currEvents, StringList.size(currEvents, ",")-1, "quest72", ",");
                game.saveGame.put("events", currEvents.toString());
                // change the real reward
                StringBuilder currRewards = StringList.create(game.saveGame.get("rewards"), ";");
                currRewards = StringList.set(currRewards, 0, "quest72", ";");
                currRewards = StringList.set(currRewards, 1, "1", ";");
                game.saveGame.put("rewards", currRewards.toString());
                // After this save the method goes on through the special checks and the fight
                // advance, the same as a win.
                PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
            }
        } else {
            // A win keeps the remaining life and records the opponent name in achievements.
            game.campaignFighter.life = life;
            // mark the opponent as defeated
            game.achievements.put(opponentName, "1");
            PropertiesReader.saveAchievements(game.achievements, game.mail, game.key, game.debugMode);
        }
        // apply the unlimited special battles
        if (game.saveGame.get("special") != null) {
            // Special combats leave the fight index unchanged and send getNextScreen back to the
            // event with its condition skipped, so the event's prize is paid next.
            if (game.saveGame.get("special").contains("combat:")) {
                // special combats don't advance the fight; remove the special condition
                game.saveGame.remove("special");
                // remove services earned during this fight
                game.campaignFighter.services = "";
                game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
                game.saveGame.remove("delete");
                PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
                game.saveGame.put("aftermatch", "skipcondition");
                return;
            } else if (game.saveGame.get("special").startsWith("bet-double:")) {
                // set to go to the next fight, and disable the double fight
                game.saveGame.put("special", "bet-double");
                // With ":<opponent>" dropped, getNextOpponent draws a random opponent for the
                // immediate second bout. This path returns before any save.
                game.saveGame.put("aftermatch", "fight");
                return;
            } else if (game.saveGame.get("special").startsWith("sick:")) {
                // sick:n scales max stamina and balance by 100/(100-n), the inverse of an n
                // percent cut: with n=20, 80 becomes 100.
                game.campaignFighter.maxStamina = game.campaignFighter.maxStamina*100/(100-Integer.parseInt(game.saveGame.get("special").split(":")[1]));
                game.campaignFighter.maxBalance = game.campaignFighter.maxBalance*100/(100-Integer.parseInt(game.saveGame.get("special").split(":")[1]));
                game.saveGame.remove("special");
            }
        }
        // advance to the next fight
        game.saveGame.put("fight", ""+(fight+1));
        // Phase changes: fight 7 enters the caravan, 14 the coliseum, 21 the boss phase with its
        // chapter event, and 22 the ending.
        if (fight+1 == 7) {
            // check if we're in free or paid mode
            if (!PropertiesReader.verifyKey(game.mail, game.key, game.checksum).equalsIgnoreCase("free")) {
                game.saveGame.put("phase", "caravan");
            } else {
                game.saveGame.put("aftermatch", "endfree");
            }
        } else if (fight+1 == 14) {
            game.saveGame.put("phase", "coliseum");
        } else if (fight+1 == 21) {
            game.saveGame.put("phase", "boss");
            // The boss aftermatch opens the boss story event through getFixedEvent.
            game.saveGame.put("aftermatch", "boss");
        } else if (fight+1 == 22) {
            game.saveGame.put("aftermatch", "end");
        }
        // remove services earned during this fight
        game.campaignFighter.services = "";
        game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
        game.saveGame.remove("delete");
        PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
    }

    /**
     * Restores a saved campaign. The fighter is rebuilt from its string. An event step shows its
     * event again through getNextEvent, while a fight step, or an event step with a special combat
     * pending, goes to setup.
     */
    public static void loadState(SlavePitsGame game) {
        // reload the current fighter from the saved game
        game.campaignFighter = Fighter.stringToFighter(game.saveGame.get("fighter"));
        // A pending special combat must be fought before its event can finish, so it goes to setup
        // even when the step is event.
        if (game.saveGame.get("step").equalsIgnoreCase("event") &&
                (game.saveGame.get("special") == null ||
                        !game.saveGame.get("special").contains("combat:"))) {
            getNextEvent(game);
        } else {
            game.tournamentSetupScreen = new TournamentSetupScreen(game);
            game.setScreen(game.tournamentSetupScreen);
        }
    }

    /**
     * Starts a campaign for the chosen character. The fighter is built at reputation 1000 with the
     * chosen portrait, full life, a wooden dagger and no behavior. The save map is reset to fight
     * 0 in the pits with the character's starting rewards and profits. It saves once and opens the
     * first chapter through getNextScreen.
     */
    public static void newGame(SlavePitsGame game, String fighterName, String fighterPortrait, String difficulty) {
        // we update the character reference from the beginning of adventure
        game.campaignFighter = Fighter.createOpponent(game, fighterName, 1000, true);
        // The character's starting rewards need the layout the rest of this class reads, with
        // slots 0 and 1 for event and choice ahead of any items.
        JSONObject currObjCharacter = game.stats.get("tournament").getJSONObject("characters").getJSONObject(fighterName);
        // The portrait is applied after creation, and life is set to maxLife only afterwards.
        game.campaignFighter = Fighter.changeAppearance(game, fighterPortrait, game.campaignFighter, true, false);
        game.campaignFighter.life = game.campaignFighter.maxLife;
        // we reset equipment to wooden dagger
        game.campaignFighter.weapon = new Equipment();
        game.campaignFighter.weapon.id = "dagger";
        game.campaignFighter.weapon.tier = "wood";
        // we reset the behavior
        game.campaignFighter.behavior = "";
        // we change the save game values to their initial ones
        game.saveGame.put("name", "1");
        // This slot number is passed to every later saveGame call.
        game.saveGame.put("position", "4");
        game.saveGame.put("difficulty", difficulty);
        game.saveGame.put("phase", "pits");
        game.saveGame.put("step", "fight");
        game.saveGame.put("fighter", Fighter.fighterToString(game.campaignFighter));
        // we add the initial rewards for the selected character
        game.saveGame.put("rewards", currObjCharacter.getString("rewards"));
        // we add the initial profits for the selected character
        game.saveGame.put("profits", currObjCharacter.getString("profits"));
        game.saveGame.put("behavior", "");
        game.saveGame.put("search", "none");
        game.saveGame.remove("special");
        game.saveGame.remove("store");
        game.saveGame.put("events", "");
        game.saveGame.put("eventStep", "1");
        game.saveGame.put("opponents", "");
        game.saveGame.put("quests", "");
        // Seeds the informant roll before any fight; advancePlayer replaces it after each one.
        game.saveGame.put("randomNumber", ""+MathUtils.random(99));
        game.saveGame.put("fight", "0");
        game.saveGame.put("lostDays", "0");
        game.saveGame.remove("delete");
        // Written once before the first chapter screen opens.
        PropertiesReader.saveGame(game.saveGame, Integer.parseInt(game.saveGame.get("position")), game.mail, game.key, game.debugMode);
        // start with the first chapter event
        getNextScreen(game, "chapter1", "");
    }

    /**
     * Returns the characterOrder string from the tournament stats without parsing it.
     */
    public static String getCharacterList(SlavePitsGame game) {
        // return the character order
        return(game.stats.get("tournament").getString("characterOrder"));
    }
}
