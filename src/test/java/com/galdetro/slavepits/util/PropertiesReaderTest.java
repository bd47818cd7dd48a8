/*
 * Tests PropertiesReader's file round trips: settings with their defaults, game slots,
 * achievements moved to another mail and key pair, message lookup and formatting, and key and
 * checksum handling. GameFiles.prepare runs before every test, so each one starts from the same
 * files.
 */
package com.galdetro.slavepits.util;

import com.galdetro.slavepits.GameFiles;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Properties;

import static org.junit.jupiter.api.Assertions.*;

class PropertiesReaderTest {

    @BeforeEach
    void setUp() throws Exception {
        GameFiles.prepare();
    }

    @Test
    void savedSettingsKeepTheChangeAndTheDefaults() {
        Properties settings = PropertiesReader.loadSettings();
        settings.setProperty("resolution", "1920x1080");
        PropertiesReader.saveSettings(settings);
        Properties loaded = PropertiesReader.loadSettings();
        assertEquals("1920x1080", loaded.getProperty("resolution"));
        // Keys the test never set still load with their default values.
        assertEquals("Space", loaded.getProperty("key.next"));
        assertEquals("false", loaded.getProperty("portraitmode"));
    }

    @Test
    void slotKeepsAnyTextAndLoadsAsNewOnceDeleted() {
        HashMap<String, String> save = new HashMap<>();
        save.put("name", "Ann, the; first: #1 - ok");
        save.put("talents", "");
        // Slot 3 is saved with the last flag set to true, and it still loads with false below.
        PropertiesReader.saveGame(save, 2, "a@b.c", "k", false);
        PropertiesReader.saveGame(save, 3, "a@b.c", "k", true);
        // Commas, semicolons, colons, '#' and empty values survive the round trip unchanged.
        assertEquals(save, PropertiesReader.loadGame(2, "a@b.c", "k", false));
        PropertiesReader.deleteGame(2, "a@b.c", "k");
        // A deleted slot loads as a new game, whose name is "0".
        assertEquals("0", PropertiesReader.loadGame(2, "a@b.c", "k", false).get("name"));
        // Deleting slot 2 leaves slot 3 untouched.
        assertEquals(save, PropertiesReader.loadGame(3, "a@b.c", "k", false));
    }

    @Test
    void dataCarriedToAnotherPairLoadsOnlyUnderIt() {
        HashMap<String, String> achievements = new HashMap<>();
        achievements.put("zola", "1");
        PropertiesReader.saveAchievements(achievements, "", "", false);
        String data = PropertiesReader.readSaveDataRaw("", "", false);
        // The raw data is written back under another mail and key pair.
        PropertiesReader.writeSaveDataRaw("new@mail.com", "newkey", data, false);
        assertEquals(achievements, PropertiesReader.loadAchievements("new@mail.com", "newkey", false));
        // After the move, the original empty pair loads no achievements.
        assertTrue(PropertiesReader.loadAchievements("", "", false).isEmpty());
    }

    @Test
    void messagesFallBackToEmptySoftenAndColour() {
        Properties messages = new Properties();
        messages.setProperty("talk.a", "He ##bleeds## out");
        messages.setProperty("talk.a.nonviolent", "He falls");
        // A missing key gives an empty string.
        assertEquals("", PropertiesReader.getMessage(messages, "missing"));
        // With the second argument true, the ".nonviolent" variant is returned.
        assertEquals("He falls", PropertiesReader.getMessage(messages, "talk.a", true));
        // Each "##" is replaced by the colour tag given after the colon.
        assertEquals("He [#D8D8D8E5]bleeds[#D8D8D8E5] out", PropertiesReader.getMessage(messages, "talk.a", false, "##:D8D8D8E5"));
    }

    @Test
    void typedKeysAreFreeAndTheChecksumHoldsItsTime() {
        // Both a typed key and an empty key verify as "free".
        assertEquals("free", PropertiesReader.verifyKey("a@b.c", "ABCDEF-12345", 0L));
        assertEquals("free", PropertiesReader.verifyKey("a@b.c", "", -1L));
        long before = System.currentTimeMillis() / 1000;
        long checksum = PropertiesReader.calculateChecksum("a@b.c", "k");
        // The checksum decodes to the time it was made, within one second.
        assertTrue(Math.abs(PropertiesReader.getChecksum("a@b.c", "k", checksum) - before) <= 1);
        // The checksum is not the raw time itself.
        assertNotEquals(before, checksum);
    }

}
