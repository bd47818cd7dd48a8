package com.galdetro.slavepits.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Properties;

/**
 * Reads and writes the game's files: the shipped texts and default settings (internal files), and
 * the player's settings, licence pair, saves and achievements (local files, beside log.txt).
 * Saves and achievements share one store, bound to the licence pair unless written in debug form.
 */
public class PropertiesReader {

    //##########################################################################
    // FILES & CONSTANTS

    private static final String VERSION = "1.0.0";
    private static final String DEFAULT_SETTINGS = "data/settings.properties";
    private static final String LANGUAGE_FOLDER = "lang/";
    private static final String SETTINGS = "settings.properties";
    private static final String MAIL_KEY = "mailkey.txt";
    private static final String SAVE_DATA = "savedata.dat";
    /** Prefix of a store written bound to a licence pair; a store without it is the readable form. */
    private static final String BOUND_PREFIX = "SP1:";
    /** First line of every store text, checked after decoding to tell a wrong pair. */
    private static final String STORE_HEADER = "#slavepits";
    /** The maker's public key. Licence keys are its signatures, issued by the maker alone. */
    private static final String LICENCE_PUBLIC_KEY = "MCowBQYDK2VwAyEAg+qrUUgiA7uvwQaq6zQFRL+qQ6iyiZNCzbar+dlGkYI=";


    //##########################################################################
    // TEXTS

    /**
    * Get a text of the language messages.
    * @param messages The loaded language messages
    * @param key Key of the text
    * @return {@code String} of the text, or "" for a missing key
    */
    public static String getMessage(Properties messages, String key) {
        return messages.getProperty(key, "");
    }

    /**
    * Get a text of the language messages, softened when the violence filter is on. A softened
    * variant is stored under the key followed by ".nonviolent"; without one the normal text is used.
    * @param messages The loaded language messages
    * @param key Key of the text
    * @param violenceFilter Whether the violence filter is on
    * @return {@code String} of the text, or "" for a missing key
    */
    public static String getMessage(Properties messages, String key, boolean violenceFilter) {
        if (violenceFilter && messages.getProperty(key + ".nonviolent") != null) return messages.getProperty(key + ".nonviolent");
        return getMessage(messages, key);
    }

    /**
    * Get a text of the language messages, with its colour marks turned into colour markup.
    * @param messages The loaded language messages
    * @param key Key of the text
    * @param violenceFilter Whether the violence filter is on
    * @param colorMark The mark and its colour, as "##:RRGGBBAA"
    * @return {@code String} of the text, each mark replaced by "[#RRGGBBAA]"
    */
    public static String getMessage(Properties messages, String key, boolean violenceFilter, String colorMark) {
        String mark = colorMark.substring(0, colorMark.indexOf(":"));
        String color = colorMark.substring(colorMark.indexOf(":") + 1);
        return getMessage(messages, key, violenceFilter).replace(mark, "[#" + color + "]");
    }

    /**
    * Load a language's messages on top of the messages already held.
    * @param messages The messages to add to
    * @param language Code of the language (en, es, cat)
    * @return {@code Properties} of the messages; unchanged when the language has no file
    */
    public static Properties loadLanguage(Properties messages, String language) {
        FileHandle file = Gdx.files.internal(LANGUAGE_FOLDER + language + ".properties");
        if (file.exists()) {
            try {
                messages.load(new StringReader(file.readString("UTF-8")));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return messages;
    }

    /**
    * Get the game's version.
    * @return {@code String} of the version
    */
    public static String getVersion() {
        return VERSION;
    }


    //##########################################################################
    // SETTINGS

    /**
    * Load the shipped default settings, overlaid with the player's saved settings.
    * @return {@code Properties} of the settings
    */
    public static Properties loadSettings() {
        Properties settings = new Properties();
        loadInto(settings, Gdx.files.internal(DEFAULT_SETTINGS));
        loadInto(settings, Gdx.files.local(SETTINGS));
        return settings;
    }

    /**
    * Save the player's settings.
    * @param settings The settings to save
    */
    public static void saveSettings(Properties settings) {
        Gdx.files.local(SETTINGS).writeString(storeToString(settings), false, "UTF-8");
    }


    //##########################################################################
    // LICENCE

    /**
    * Get the stored licence pair.
    * @return {@code String} of "mail@key", or "@" when no licence is stored
    */
    public static String getMailKeyPair() {
        FileHandle file = Gdx.files.local(MAIL_KEY);
        String pair = file.exists() ? file.readString("UTF-8").trim() : "";
        return pair.contains("@") ? pair : "@";
    }

    /**
    * Store the licence pair.
    * @param mail Mail address of the licence
    * @param key Licence key
    */
    public static void setMailKeyPair(String mail, String key) {
        Gdx.files.local(MAIL_KEY).writeString(mail + "@" + key, false, "UTF-8");
    }

    /**
    * Check a licence key against its mail address. A key is the maker's signature of the mail and
    * the licence level, in URL-safe Base64.
    * @param mail Mail address of the licence
    * @param key Licence key
    * @param checksum The stored licence checksum; -1 when the licence server revoked the key
    * @return {@code String} of the licence level: "free", "normal" or "extra"
    */
    public static String verifyKey(String mail, String key, long checksum) {
        if (checksum == -1) return "free";
        try {
            PublicKey publicKey = KeyFactory.getInstance("Ed25519").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(LICENCE_PUBLIC_KEY)));
            byte[] signature = Base64.getUrlDecoder().decode(key);
            for (String level : new String[]{"extra", "normal"}) {
                Signature verifier = Signature.getInstance("Ed25519");
                verifier.initVerify(publicKey);
                verifier.update((mail.toLowerCase() + "#" + level).getBytes(StandardCharsets.UTF_8));
                if (verifier.verify(signature)) return level;
            }
        } catch (Exception e) {
            // a key that is not even a signature is no licence
        }
        return "free";
    }

    /**
    * Check the form of a mail address.
    * @param mail Mail address to check
    * @return {@code boolean} of whether it looks like a mail address
    */
    public static boolean verifyMail(String mail) {
        return mail.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /**
    * Stamp the current time, bound to the licence pair.
    * @param mail Mail address of the licence
    * @param key Licence key
    * @return {@code long} of the checksum holding the time of the licence check
    */
    public static long calculateChecksum(String mail, String key) {
        return System.currentTimeMillis() / 1000 ^ pairMask(mail, key);
    }

    /**
    * Get back the time stamped by calculateChecksum.
    * @param mail Mail address of the licence
    * @param key Licence key
    * @param checksum The checksum to read
    * @return {@code long} of the time of the licence check, in epoch seconds
    */
    public static long getChecksum(String mail, String key, long checksum) {
        return checksum ^ pairMask(mail, key);
    }

    /**
    * One-way hash of a value, safe in a URL.
    * @param value The value to hash
    * @return {@code String} of the SHA-256 hash in hexadecimal
    */
    public static String getHashedValue(String value) {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(value)) hex.append(String.format("%02x", b));
        return hex.toString();
    }


    //##########################################################################
    // SAVES & ACHIEVEMENTS

    /**
    * Load a save slot.
    * @param position Slot number (1-3 story, 4 tournament)
    * @param mail Mail address of the licence
    * @param key Licence key
    * @param debug Whether debug mode is on
    * @return {@code HashMap} of the saved game; holds only name "0" for an empty slot
    */
    public static HashMap<String, String> loadGame(int position, String mail, String key, boolean debug) {
        HashMap<String, String> save = readSection(readStore(mail, key), "slot" + position + ".");
        if (save.get("name") == null) {
            save.clear();
            save.put("name", "0");
        }
        return save;
    }

    /**
    * Save a game into a slot.
    * @param save The game to save
    * @param position Slot number (1-3 story, 4 tournament)
    * @param mail Mail address of the licence
    * @param key Licence key
    * @param debug Whether to write the readable form
    */
    public static void saveGame(HashMap<String, String> save, int position, String mail, String key, boolean debug) {
        Properties store = readStore(mail, key);
        writeSection(store, "slot" + position + ".", save);
        writeStore(store, mail, key, debug);
    }

    /**
    * Empty a save slot, keeping the store's form.
    * @param position Slot number (1-3 story, 4 tournament)
    * @param mail Mail address of the licence
    * @param key Licence key
    */
    public static void deleteGame(int position, String mail, String key) {
        Properties store = readStore(mail, key);
        writeSection(store, "slot" + position + ".", new HashMap<>());
        FileHandle file = Gdx.files.local(SAVE_DATA);
        writeStore(store, mail, key, file.exists() && !file.readString("UTF-8").startsWith(BOUND_PREFIX));
    }

    /**
    * Load the achievements.
    * @param mail Mail address of the licence
    * @param key Licence key
    * @param debug Whether debug mode is on
    * @return {@code HashMap} of the achievements, empty when none are stored
    */
    public static HashMap<String, String> loadAchievements(String mail, String key, boolean debug) {
        return readSection(readStore(mail, key), "achievement.");
    }

    /**
    * Save the achievements.
    * @param achievements The achievements to save
    * @param mail Mail address of the licence
    * @param key Licence key
    * @param debug Whether to write the readable form
    */
    public static void saveAchievements(HashMap<String, String> achievements, String mail, String key, boolean debug) {
        Properties store = readStore(mail, key);
        writeSection(store, "achievement.", achievements);
        writeStore(store, mail, key, debug);
    }

    /**
    * Read all the stored data of a licence pair as one text.
    * @param key Licence key
    * @param mail Mail address of the licence
    * @param debug Whether debug mode is on
    * @return {@code String} of the stored data in readable form
    */
    public static String readSaveDataRaw(String key, String mail, boolean debug) {
        return storeToString(readStore(mail, key));
    }

    /**
    * Store a text read by readSaveDataRaw as the data of a licence pair.
    * @param mail Mail address of the licence
    * @param key Licence key
    * @param data The stored data in readable form
    * @param debug Whether to write the readable form
    */
    public static void writeSaveDataRaw(String mail, String key, String data, boolean debug) {
        Properties store = new Properties();
        try {
            store.load(new StringReader(data));
        } catch (IOException e) {
            e.printStackTrace();
        }
        writeStore(store, mail, key, debug);
    }


    //##########################################################################
    // UTILITY PROCEDURES

    private static void loadInto(Properties properties, FileHandle file) {
        if (!file.exists()) return;
        try {
            properties.load(new StringReader(file.readString("UTF-8")));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String storeToString(Properties properties) {
        StringWriter text = new StringWriter();
        try {
            properties.store(text, STORE_HEADER.substring(1));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    private static HashMap<String, String> readSection(Properties store, String prefix) {
        HashMap<String, String> values = new HashMap<>();
        for (String name : store.stringPropertyNames()) {
            if (name.startsWith(prefix)) values.put(name.substring(prefix.length()), store.getProperty(name));
        }
        return values;
    }

    private static void writeSection(Properties store, String prefix, HashMap<String, String> values) {
        for (String name : store.stringPropertyNames()) {
            if (name.startsWith(prefix)) store.remove(name);
        }
        for (String name : values.keySet()) {
            if (values.get(name) != null) store.setProperty(prefix + name, values.get(name));
        }
    }

    /**
    * Read the store of saves and achievements. A bound store that does not decode with this pair
    * reads as empty.
    */
    private static Properties readStore(String mail, String key) {
        Properties store = new Properties();
        FileHandle file = Gdx.files.local(SAVE_DATA);
        if (!file.exists()) return store;
        String text = file.readString("UTF-8");
        if (text.startsWith(BOUND_PREFIX)) {
            try {
                text = new String(applyPairStream(Base64.getDecoder().decode(text.substring(BOUND_PREFIX.length()).trim()), mail, key), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                text = "";
            }
            if (!text.startsWith(STORE_HEADER)) return store;
        }
        try {
            store.load(new StringReader(text));
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return store;
    }

    private static void writeStore(Properties store, String mail, String key, boolean debug) {
        String text = storeToString(store);
        if (!debug) text = BOUND_PREFIX + Base64.getEncoder().encodeToString(applyPairStream(text.getBytes(StandardCharsets.UTF_8), mail, key));
        Gdx.files.local(SAVE_DATA).writeString(text, false, "UTF-8");
    }

    /** XOR with a stream derived from the licence pair; applying it twice gives the data back. */
    private static byte[] applyPairStream(byte[] data, String mail, String key) {
        byte[] result = new byte[data.length];
        byte[] block = new byte[0];
        for (int i = 0; i < data.length; i++) {
            if (i % 32 == 0) block = sha256(mail + "@" + key + "#" + i / 32);
            result[i] = (byte) (data[i] ^ block[i % 32]);
        }
        return result;
    }

    /** A positive mask bound to the licence pair, so that no checksum equals -1. */
    private static long pairMask(String mail, String key) {
        byte[] hash = sha256(mail + "@" + key);
        long mask = 0;
        for (int i = 0; i < 8; i++) mask = (mask << 8) | (hash[i] & 0xFF);
        return mask & 0x3FFFFFFFFFFFFFFFL;
    }

    private static byte[] sha256(String value) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

}
