package com.galdetro.slavepits;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import org.json.JSONObject;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.screen.AIMenuScreen;
import com.galdetro.slavepits.screen.ActivationScreen;
import com.galdetro.slavepits.screen.ColiseumScreen;
import com.galdetro.slavepits.screen.CombatScreen;
import com.galdetro.slavepits.screen.CreditsScreen;
import com.galdetro.slavepits.screen.DuelSetupScreen;
import com.galdetro.slavepits.screen.EndScreen;
import com.galdetro.slavepits.screen.EquipmentMenuScreen;
import com.galdetro.slavepits.screen.GameMenuScreen;
import com.galdetro.slavepits.screen.JournalScreen;
import com.galdetro.slavepits.screen.LexiconScreen;
import com.galdetro.slavepits.screen.LoadingScreen;
import com.galdetro.slavepits.screen.LoreScreen;
import com.galdetro.slavepits.screen.MainMenuScreen;
import com.galdetro.slavepits.screen.MessageScreen;
import com.galdetro.slavepits.screen.MultiplayerScreen;
import com.galdetro.slavepits.screen.OptionsMenuScreen;
import com.galdetro.slavepits.screen.PortraitsMenuScreen;
import com.galdetro.slavepits.screen.PrepSetupScreen;
import com.galdetro.slavepits.screen.SaveGameScreen;
import com.galdetro.slavepits.screen.ServicesMenuScreen;
import com.galdetro.slavepits.screen.SmithMenuScreen;
import com.galdetro.slavepits.screen.TalentsMenuScreen;
import com.galdetro.slavepits.screen.TournamentEventScreen;
import com.galdetro.slavepits.screen.TournamentGameScreen;
import com.galdetro.slavepits.screen.TournamentSetupScreen;
import com.galdetro.slavepits.screen.TrainerMenuScreen;
import com.galdetro.slavepits.util.Logger;
import com.galdetro.slavepits.util.NetworkPort;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.HashMap;
import java.util.Properties;

/**
 * Needed because loadGenericAsset passes a raw Class to the asset manager.
 */
@SuppressWarnings("unchecked")
public class SlavePitsGame extends Game {

    //##########################################################################
    // SETTINGS

    public String version = "", mail = "", key = "";
    /**
     * Both are reset to the MAX values in create, so these defaults apply only before it runs.
     */
    public Float viewWidth = 1440f, viewHeight = 1080f; //current view SIZE
    public Float viewWidthMAX = 1440f, viewHeightMAX = 1080f; //sets MAXIMUM viewport width value for various things
    public Float widthBASE = 1440f, heightBASE = 1080f; //base BIG size for most objects
    public String language = "en";
    public boolean portraitmode = false, fullscreen = false, retroMode = false;
    public String input = "keyboard";
    public float musicVolume = 0.35f, soundVolume = 1f;
    public boolean violenceFilter = false, debugMode = false;
    public String nextkey = "", upmiddlekey = "", upleftkey = "", uprightkey = "", leftkey = "", rightkey = "", usekey = "", surgekey = ""; //key bindings
    public long checksum = 0;

    //##########################################################################
    // CONTENT

    public Properties settings, gameMessages;
    public HashMap<String, JSONObject> stats;
    public HashMap<String, String> achievements = new HashMap<>(); //achievement title, achieved
    public HashMap<String, String> saveGame = new HashMap<>();
    public AssetManager manager;
    public Skin uiSkin;
    public LoadingScreen loadingScreen;
    public MainMenuScreen mainMenuScreen;
    public OptionsMenuScreen optionsMenuScreen;
    public ActivationScreen activationScreen;
    public LexiconScreen lexiconScreen;
    public SaveGameScreen saveGameScreen;
    public TournamentGameScreen tournamentGameScreen;
    public MessageScreen messageScreen;
    public MultiplayerScreen multiplayerScreen;
    public PrepSetupScreen prepSetupScreen;
    public TournamentSetupScreen tournamentSetupScreen;
    public DuelSetupScreen duelSetupScreen;
    public PortraitsMenuScreen portraitsMenuScreen;
    public EquipmentMenuScreen equipmentMenuScreen;
    public TalentsMenuScreen talentsMenuScreen;
    public ServicesMenuScreen servicesMenuScreen;
    public SmithMenuScreen smithMenuScreen;
    public TrainerMenuScreen trainerMenuScreen;
    public AIMenuScreen AIMenuScreen;
    public CombatScreen combatScreen;
    public GameMenuScreen gameMenuScreen;
    public LoreScreen loreScreen;
    public TournamentEventScreen tournamentEventScreen;
    public JournalScreen journalScreen;
    public ColiseumScreen coliseumScreen;
    public EndScreen endScreen;
    public CreditsScreen creditsScreen;
    public Music track;
    public NetworkPort networkPort;
    public Fighter campaignFighter;
    public String gameMode, multiplayerPlayerNameServer, multiplayerPlayerNameClient, multiplayerInput;


    //##########################################################################
    // SETTINGS & GAME SETUP

    /**
    *  Set up the game on startup
    */
    @Override
    public void create() {
        // Set up before anything else in create, since Logger.debug is called further down.
        Logger.init();
        Gdx.input.setCatchBackKey(true); //prevent system back actions from doing anything on their own
        Gdx.input.setCatchMenuKey(true);

        //**********************************************************************
        // LOAD SETTINGS

        version = PropertiesReader.getVersion();
        // The stored value must contain '@'. Without it, the substring on the next line but one
        // throws StringIndexOutOfBoundsException.
        mail = PropertiesReader.getMailKeyPair();
        // Splits at the last '@': "a@b@k" gives key "k" and mail "a@b".
        key = mail.substring(mail.lastIndexOf("@") + 1);
        mail = mail.substring(0, mail.lastIndexOf("@"));
        settings = PropertiesReader.loadSettings();
        portraitmode = Boolean.parseBoolean(settings.getProperty("portraitmode", "false"));
        retroMode = Boolean.parseBoolean(settings.getProperty("retromode", "false"));
        // Expected as WIDTHxHEIGHT. A value that is not two integers around 'x' makes the window
        // setup throw.
        String resolution = settings.getProperty("resolution", "1440x1080");
        viewHeightMAX = 1080f;
        // Keeps a 4:3 shape at a height of 1080: landscape gives 1440 wide, portrait gives 810
        // wide.
        viewWidthMAX = portraitmode ? viewHeightMAX * 3f / 4f : viewHeightMAX * 4f / 3f;
        viewWidth = viewWidthMAX;
        viewHeight = viewHeightMAX;
        language = settings.getProperty("language", "en");
        input = settings.getProperty("input", "keyboard");
        fullscreen = Boolean.parseBoolean(settings.getProperty("fullscreen", "false"));
        // The stored value is halved, so the default 0.7 becomes 0.35, the same as the field's
        // initial value.
        musicVolume = Float.parseFloat(settings.getProperty("music", "0.7")) / 2f;
        soundVolume = Float.parseFloat(settings.getProperty("sound", "0.7"));
        violenceFilter = Boolean.parseBoolean(settings.getProperty("violencefilter", "false"));
        debugMode = Boolean.parseBoolean(settings.getProperty("debugmode", "false"));
        Logger.debug(debugMode);
        // A non-numeric checksum, or a malformed music or sound value above, throws
        // NumberFormatException.
        checksum = Long.parseLong(settings.getProperty("checksum", "0"));
        // The default for the next key is a single space character.
        nextkey = settings.getProperty("key.next", " ");
        upmiddlekey = settings.getProperty("key.upmiddle", "W");
        upleftkey = settings.getProperty("key.upleft", "A");
        uprightkey = settings.getProperty("key.upright", "D");
        leftkey = settings.getProperty("key.left", "Z");
        rightkey = settings.getProperty("key.right", "C");
        usekey = settings.getProperty("key.use", "F");
        surgekey = settings.getProperty("key.surge", "R");

        //load language messages, English first as fallback
        gameMessages = new Properties();
        gameMessages = PropertiesReader.loadLanguage(gameMessages, "en");
        gameMessages = PropertiesReader.loadLanguage(gameMessages, language);

        //load achievements
        achievements = PropertiesReader.loadAchievements(mail, key, debugMode);

        //**********************************************************************
        // OPEN WINDOW

        Graphics.Monitor currMonitor = Gdx.graphics.getMonitor();
        Graphics.DisplayMode displayMode = Gdx.graphics.getDisplayMode(currMonitor);
        // Portrait mode swaps the two numbers: "1440x1080" opens a window 1080 wide and 1440 high.
        if (!fullscreen) Gdx.graphics.setWindowedMode(Integer.parseInt(resolution.split("x")[portraitmode ? 1 : 0]), Integer.parseInt(resolution.split("x")[portraitmode ? 0 : 1]));
        else if (!Gdx.graphics.setFullscreenMode(displayMode)) Gdx.graphics.setWindowedMode(Integer.parseInt(resolution.split("x")[portraitmode ? 1 : 0]), Integer.parseInt(resolution.split("x")[portraitmode ? 0 : 1]));

        //**********************************************************************
        // CONTINUE LOADING IN LOADING SCREEN
        manager = new AssetManager();
        LoadingScreen ls = new LoadingScreen(this);
        setScreen(ls);
    }

    /**
    *  Render a frame
    */
    @Override
    public void render() {
        // An exception in one frame is printed and the game carries on with the next frame instead
        // of ending.
        try {
            super.render();
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
    *  Clean up on disposal
    */
    @Override
    public void dispose() {
        if (track != null && track.isPlaying()) {
            track.stop();
            track.dispose();
        }
        // Null if dispose runs before create has made the manager.
        if (manager != null) manager.dispose();
        Logger.dispose();
        // Exits only after the track, the assets and the logger have been released.
        Gdx.app.exit();
    }


    //##########################################################################
    // UTILITY PROCEDURES

    /**
    *  Is the current game mode a multiplayer mode (server or client)?
    *  @return {@code boolean} of whether the game is a multiplayer game
    */
    public boolean isMultiplayerGame() {
        // gameMode must be set before this is called; a null value throws. The match ignores case.
        return gameMode.equalsIgnoreCase("server") || gameMode.equalsIgnoreCase("client");
    }

    /**
    *  Lookup the override version of the specified filename in retro mode if it exists, or
    *  returns standard filename provided
    *  @param filename The filename to check for an override to replace
    *  @return {@code String} of the overriden filename or the standard filename provided
    */
    public String getOverridenFilename(String filename) {
        // Checks the internal file system, so it works before anything is queued in the manager.
        return (retroMode && Gdx.files.internal("retro/" + filename).exists() ? "retro/" + filename : filename);
    }

    /**
    *  Lookup the override version of the specified asset in retro mode if it exists, or
    *  return the standard asset provided
    *  @param asset The asset to check for an override to replace
    *  @return {@code String} of the overriden asset or the standard asset provided
    */
    public String getOverridenAsset(String asset) {
        // Looks only at names the manager already knows, so the retro asset must have been loaded
        // through loadGenericAsset first.
        return (retroMode && manager.contains("retro/" + asset) ? "retro/" + asset : asset);
    }

    /**
    *  loadGenericAsset - handling for loading assets generically
    *  @param filename Name of the file to load from the internal file system
    *  @param type Type class of the asset to be loaded
    */
    public void loadGenericAsset(String filename, Class type) {
        // Queues the overridden name, so later lookups must resolve through getOverridenAsset to
        // find it.
        manager.load(SlavePitsGame.this.getOverridenFilename(filename), type);
    }

    /**
    *  loadGenericSettings - handling for loading settings json generically
    *  @param setting Keyname for specific setting to store the parsed json in the stats hashmap
    *  @param filename Name of the json file to load from the internal file system
    */
    public void loadGenericSettings(String setting, String filename) {
        // stats must be assigned before this is called. The file is read as UTF-8 and stored under
        // the setting key, replacing any earlier entry.
        stats.put(setting, new JSONObject(Gdx.files.internal(SlavePitsGame.this.getOverridenFilename(filename)).readString("UTF-8")));
    }

}
