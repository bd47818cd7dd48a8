/*
 * Runs the pre-fight setup screen, where two fighters are configured and a duel is launched. P1 is
 * the host fighter and P2 the client fighter; the duel is either offline against a chosen opponent
 * or over a network link between a server and a client instance. create() lays out every widget
 * and installs listeners that open the portrait, equipment, talents, services, AI and lexicon
 * screens, each given game.duelSetupScreen to come back to. In multiplayer, local edits go out
 * through sendMessage and remote ones arrive in receivedPacket as underscore-separated text
 * packets, while the client also sends a periodic full-state sync that the server checks against
 * its own values. Once startTime turns positive, render builds a CombatScreen from the current
 * fighters, arena, track and difficulty and switches to it.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.StringBuilder;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.SelectBoxFontScaling;
import com.galdetro.slavepits.actor.TextFieldFontScaling;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Equipment;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.util.Logger;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;

/**
 * The fields are shared by create(), the listeners it installs, render() and receivedPacket().
 * Several are public, so code outside this class can read or replace the fighters, portraits and
 * labels before this screen is shown again.
 */
public class DuelSetupScreen extends BaseScreen {

	/**
	 * Ready checkboxes for P1 and P2. Each instance can only tick its own side's box, and in
	 * multiplayer a ticked box blocks that side's portrait, equipment, talents and services menus
	 * until it is unticked.
	 */
	private Button readyP1,readyP2;
	public BaseActor portraitImageP1,portraitImageP2,supporterIconP1,supporterIconP2;
	public Label reputationP1,reputationP2;
	/**
	 * Reputation cap shown after the slash in both reputation labels and passed to the equipment,
	 * talents and services menus and to CombatScreen. A value of 0 is displayed as "-" and is what
	 * the coliseum phase sets.
	 */
	private int maxReputation = 0;
	public Fighter hostFighter,clientFighter;
	public String hostServices = "";
	public String clientServices = "";
	public Button hostAI;
	/**
	 * Default AI behavior string. It is copied onto the local fighter when the AI box is ticked,
	 * onto a default offline client fighter, and into AIMenuScreen for editing. Offline, the
	 * second constructor replaces it with the preset host fighter's behavior when that is
	 * non-empty.
	 */
	public String hostAIbehavior = "parry:50#attack:stamin:own:more:39;attack:stamin:other:less:20;attack:pressu:any:less:40;attack:debuff:any:any:100#use:life:own:less:50;use:pressu:any:less:40";
	private SelectBoxFontScaling<String> opponent,arena,music,phase,difficulty;
	private ScrollPane chatPane;
	private Table chatText;
	private TextFieldFontScaling message;
	/**
	 * License strings for each side, starting as "free". The local one is read with
	 * PropertiesReader.verifyKey in create(), and the remote one comes from the third field of an
	 * "i" packet. A local "extra" colors this player's own chat lines gold, and a remote "extra"
	 * shows that side's icon.
	 */
	private String serverLicense = "free",clientLicense = "free";
	/**
	 * Frame counter for the client's sync cycle. The value -1 marks the first rendered frame,
	 * after which it counts up and a sync packet goes out whenever it reaches 60.
	 */
	private int syncTime = -1;
	/**
	 * Duel start value, where 0 means not started; the portrait, equipment, talents and services
	 * handlers and the Start button all check for 0. A positive value (1 or 2, set by the server's
	 * Start button or read from an "s" packet) makes render switch to combat and is passed on to
	 * CombatScreen.
	 */
	private long startTime = 0;
	/**
	 * Set to true by a "d" packet. Any non-null value makes the next render drop the network port
	 * and return to the main menu.
	 */
	public Boolean receivedDisconnect = null;

	/**
	 * Used when no fighters are preset. hostFighter and clientFighter stay null, so create()
	 * builds the default ones.
	 */
	public DuelSetupScreen(SlavePitsGame g,int initReputation) {
		super(g);
		maxReputation = initReputation;
		create();
	}

	//Builds the screen with preset fighters and difficulty
	public DuelSetupScreen(SlavePitsGame g,int initReputation,String selDifficulty,Fighter selHostFighter,Fighter selClientFighter) {
		// The fighters must be assigned before create() runs, because create() only builds
		// defaults for null fighters and reads hostFighter.behavior to decide whether the AI box
		// starts ticked. The client fighter is marked as a player only in multiplayer.
		super(g);
		maxReputation = initReputation;
		hostFighter = selHostFighter;
		hostFighter.isPlayer = true;
		clientFighter = selClientFighter;
		clientFighter.isPlayer = game.isMultiplayerGame();
		// Offline, a non-empty behavior on the preset host replaces the default AI string, so the
		// AI box and AIMenuScreen start from it. An empty behavior keeps the default string.
		if ( game.isMultiplayerGame() == false && !selHostFighter.behavior.equalsIgnoreCase("") ) {
			hostAIbehavior = selHostFighter.behavior;
		}
		create();
		// This has to follow create(), because create() is where the difficulty box is built.
		// selDifficulty is a key suffix: for example "hard" looks up the message for
		// "game.settings.difficulty.hard", which is the same label text that render later maps
		// back to "hard".
		difficulty.setSelected(PropertiesReader.getMessage(game.gameMessages,"game.settings.difficulty." + selDifficulty));
	}


	/**
	 * Builds the whole widget tree in one pass. Order matters because later widgets are positioned
	 * from earlier ones (charPanel, portraits, reputation labels, arena, arenaLabel, phase).
	 * Several listeners use chatText and chatPane, which are only assigned near the end; this
	 * works because listeners run only after create() has returned.
	 */
	@Override
	public void create() {
		// The previous screen's track is stopped and disposed before this screen's looping track
		// takes its place in game.track. As a result, only one track plays and the old one's
		// resources are released.
		if ( game.track != null ) {
			game.track.stop();
			game.track.dispose();
		}
		game.track = Gdx.audio.newMusic(Gdx.files.internal(game.getOverridenFilename("music/sl04.ogg")));  //Fixed music track for the Duel Setup screen
		game.track.setLooping(true);
		game.track.setVolume(game.musicVolume);
		game.track.play();

		// The background is loaded through the portrait-mode helper, and dispose() releases it by
		// the same path.
		BaseActor background = new BaseActor();
		UIHelpers.portraitModeFixBackground(game,background,game.getOverridenFilename("data/backgrounds/backgroundPrepPits.jpg"),game.viewWidth,game.viewHeight,0,0);
		stage.addActor(background);

		// Default host fighter used when none was preset. It gets portrait "p00" with skin, body
		// and accessory colors read from stats parts.portraits.p00, and a wooden-tier dagger.
		if ( hostFighter == null ) {
			hostFighter = new Fighter();
			hostFighter.portrait = "p00";
			hostFighter.skinColor = game.stats.get("parts").getJSONObject("portraits").getJSONObject(hostFighter.portrait).getString("skinColor");
			hostFighter.bodyColor = game.stats.get("parts").getJSONObject("portraits").getJSONObject(hostFighter.portrait).getString("bodyColor");
			hostFighter.accessoryColor = game.stats.get("parts").getJSONObject("portraits").getJSONObject(hostFighter.portrait).getString("accessoryColor");
			hostFighter.name = "Host";
			hostFighter.weapon = new Equipment();
			hostFighter.weapon.id = "dagger";
			hostFighter.weapon.tier = "wood";
		}
		// Default client fighter, built the same way. Offline it also gets hostAIbehavior as its
		// behavior, while in multiplayer its behavior is left as Fighter starts it.
		if ( clientFighter == null ) {
			clientFighter = new Fighter();
			clientFighter.portrait = "p00";
			clientFighter.skinColor = game.stats.get("parts").getJSONObject("portraits").getJSONObject(clientFighter.portrait).getString("skinColor");
			clientFighter.bodyColor = game.stats.get("parts").getJSONObject("portraits").getJSONObject(clientFighter.portrait).getString("bodyColor");
			clientFighter.accessoryColor = game.stats.get("parts").getJSONObject("portraits").getJSONObject(clientFighter.portrait).getString("accessoryColor");
			clientFighter.name = "Client";
			if ( game.isMultiplayerGame() == false ) {
				clientFighter.behavior = hostAIbehavior;
			}
			clientFighter.weapon = new Equipment();
			clientFighter.weapon.id = "dagger";
			clientFighter.weapon.tier = "wood";
		}
		// Board behind both fighter rows. Both its height (45) and width (70) come from
		// calcHeightProportion. Its x centers it, at half the view width minus half its own width,
		// and its bottom sits at half the view height. Most widgets below are placed as
		// percentages of this panel's size and position.
		NinePatchActor charPanel = new NinePatchActor(game.uiSkin.get("bigboard",NinePatch.class));
		charPanel.setHeight(UIHelpers.calcHeightProportion(game,45f,45f));
		charPanel.setWidth(UIHelpers.calcHeightProportion(game,70f,70f));
		charPanel.setX(UIHelpers.calcWidthProportion(game,50f,50f) - (charPanel.getWidth()/2));
		charPanel.setY(UIHelpers.calcHeightProportion(game,50f,50f));
		stage.addActor(charPanel);

		//Checkbox P1
		readyP1 = new Button(game.uiSkin,"check");
		// Offline, both ready boxes start ticked, so Start works at once. This happens before any
		// listener is attached, so no change packet results.
		if ( game.isMultiplayerGame() == false ) {
			readyP1.setChecked(true);
		}
		// On the client, P1 belongs to the server: its box is locked, only receivedPacket changes
		// it, and the local license goes to clientLicense. On the server or offline, ticking P1
		// sends a "g" packet and the license goes to serverLicense. Offline, that send does
		// nothing, because sendMessage only acts in multiplayer.
		if ( game.gameMode.equalsIgnoreCase("client") ) {
			readyP1.setDisabled(true);
			clientLicense = PropertiesReader.verifyKey(game.mail,game.key,game.checksum);
		} else {
			readyP1.addListener(new ChangeListener(){
				@Override
				public void changed(ChangeListener.ChangeEvent event,Actor actor) {
					sendMessage("change","");
				}
			});
			serverLicense = PropertiesReader.verifyKey(game.mail,game.key,game.checksum);
		}
		// Square box one twentieth of the panel width, 4% in from the panel's left edge and
		// centered on 73.3% of its height. P2 uses 27.5%, placing the two rows in the upper and
		// lower halves of the panel.
		readyP1.setWidth(charPanel.getWidth()/20);
		readyP1.setHeight(charPanel.getWidth()/20);
		readyP1.setX(charPanel.getX() + (((charPanel.getWidth()*4)/100)));
		readyP1.setY(charPanel.getY() + (((charPanel.getHeight()*73.3f)/100)) - (readyP1.getHeight()/2));
		stage.addActor(readyP1);

		//Portrait P1
		TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"),TextureAtlas.class);
		// The portrait stacks the face image under the frame image, both square at 40% of the
		// panel height. P1's stack starts at 53.3% of the panel height and P2's at 6.65%.
		Stack portraitP1 = new Stack();
		portraitImageP1 = new BaseActor();
		portraitImageP1.setTexture(portraitsAtlas.findRegion(hostFighter.portrait),UIHelpers.calcHeightProportion(game,10,10),UIHelpers.calcHeightProportion(game,10,10));
		portraitImageP1.setWidth(((charPanel.getHeight()*40)/100));
		portraitImageP1.setHeight(((charPanel.getHeight()*40)/100));
		// The portrait id is also stored in params "name". sendMessage and the server's sync check
		// read it from here rather than from the fighter.
		portraitImageP1.params.put("name",hostFighter.portrait);
		portraitP1.add(portraitImageP1);
		BaseActor portraitFrameP1 = new BaseActor();
		portraitFrameP1.setTexture(portraitsAtlas.findRegion("portraitframe"),UIHelpers.calcHeightProportion(game,10,10),UIHelpers.calcHeightProportion(game,10,10));
		portraitFrameP1.setWidth(((charPanel.getHeight()*40)/100));
		portraitFrameP1.setHeight(((charPanel.getHeight()*40)/100));
		portraitP1.add(portraitFrameP1);
		portraitP1.setWidth(((charPanel.getHeight()*40)/100));
		portraitP1.setHeight(((charPanel.getHeight()*40)/100));
		portraitP1.setX(charPanel.getX() + (((charPanel.getWidth()*11)/100)));
		portraitP1.setY(charPanel.getY() + (((charPanel.getHeight()*53.3f)/100)));
		stage.addActor(portraitP1);

		//SupporterIcon P1
		TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"),TextureAtlas.class);
		supporterIconP1 = new BaseActor();
		supporterIconP1.setTexture(uiAtlas.findRegion("supporter"),(UIHelpers.calcHeightProportion(game,2,2)),(UIHelpers.calcHeightProportion(game,2,2)));
		// The icon sits inside the portrait's top-right corner, inset from both edges by 1.5% of
		// the view width. It stays hidden until a license check shows it.
		supporterIconP1.setPosition((portraitP1.getX()+portraitP1.getWidth()-((UIHelpers.calcWidthProportion(game,1.5f,1.5f)))-supporterIconP1.getWidth()),
				((portraitP1.getY()+portraitP1.getHeight()-((UIHelpers.calcWidthProportion(game,1.5f,1.5f)))-supporterIconP1.getHeight())));
		supporterIconP1.setVisible(false);
		stage.addActor(supporterIconP1);

		// Only the instance that owns P1 (server or offline) gets P1's outline and click handler.
		// Its icon is shown here if its own license is "extra". The click opens
		// PortraitsMenuScreen for "host" only before the duel starts, and in multiplayer only
		// while P1's ready box is unticked.
		if ( game.gameMode.equalsIgnoreCase("client") == false ) {
			if ( PropertiesReader.verifyKey(game.mail,game.key,game.checksum).equalsIgnoreCase("extra") ) {
				supporterIconP1.setVisible(true);
			}
			BaseActor portraitFrameP1Outline = new BaseActor();
			portraitFrameP1Outline.setTexture(portraitsAtlas.findRegion("portraitframeoutline"),UIHelpers.calcHeightProportion(game,10,10),UIHelpers.calcHeightProportion(game,10,10));
			// The outline is enlarged by one twenty-fifth of the width setTexture gave it, so it
			// extends past the frame.
			portraitFrameP1Outline.setWidth(((charPanel.getHeight()*40)/100)+(portraitFrameP1Outline.getWidth()/25));
			portraitFrameP1Outline.setHeight(((charPanel.getHeight()*40)/100)+(portraitFrameP1Outline.getWidth()/25));
			portraitP1.add(portraitFrameP1Outline);
			portraitP1.addListener(new InputListener() {
				// touchDown returns true so that this actor also receives the matching touchUp,
				// where the action runs. Every InputListener in this class follows this pattern.
				public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
					return true;
				}
				public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
					if ( startTime == 0 && ( game.isMultiplayerGame() == false || readyP1.isChecked() == false ) ) {
						game.portraitsMenuScreen = new PortraitsMenuScreen(game,game.duelSetupScreen,"host");
						game.setScreen(game.portraitsMenuScreen);
					}
				}
			});
		}

		//Checkbox P2
		readyP2 = new Button(game.uiSkin,"check");
		// P2 mirrors P1. On the server, P2 belongs to the client and its box is locked; on the
		// client or offline, ticking it sends a "g" packet.
		if ( game.isMultiplayerGame() == false ) {
			readyP2.setChecked(true);
		}
		if ( game.gameMode.equalsIgnoreCase("server") ) {
			readyP2.setDisabled(true);
		} else {
			readyP2.addListener(new ChangeListener(){
				@Override
				public void changed(ChangeListener.ChangeEvent event,Actor actor) {
					sendMessage("change","");
				}
			});
		}
		readyP2.setWidth(charPanel.getWidth()/20);
		readyP2.setHeight(charPanel.getWidth()/20);
		readyP2.setX(charPanel.getX() + (((charPanel.getWidth()*4)/100)));
		readyP2.setY(charPanel.getY() + (((charPanel.getHeight()*27.5f)/100)) - (readyP2.getHeight()/2));
		stage.addActor(readyP2);

		//Portrait P2
		Stack portraitP2 = new Stack();
		portraitImageP2 = new BaseActor();
		portraitImageP2.setTexture(portraitsAtlas.findRegion(clientFighter.portrait),UIHelpers.calcHeightProportion(game,10,10),UIHelpers.calcHeightProportion(game,10,10));
		portraitImageP2.setWidth(((charPanel.getHeight()*40)/100));
		portraitImageP2.setHeight(((charPanel.getHeight()*40)/100));
		portraitImageP2.params.put("name",clientFighter.portrait);
		portraitP2.add(portraitImageP2);
		BaseActor portraitFrameP2 = new BaseActor();
		portraitFrameP2.setTexture(portraitsAtlas.findRegion("portraitframe"),UIHelpers.calcHeightProportion(game,10,10),UIHelpers.calcHeightProportion(game,10,10));
		portraitFrameP2.setWidth(((charPanel.getHeight()*40)/100));
		portraitFrameP2.setHeight(((charPanel.getHeight()*40)/100));
		portraitP2.add(portraitFrameP2);
		portraitP2.setWidth(((charPanel.getHeight()*40)/100));
		portraitP2.setHeight(((charPanel.getHeight()*40)/100));
		portraitP2.setX(charPanel.getX() + (((charPanel.getWidth()*11)/100)));
		portraitP2.setY(charPanel.getY() + (((charPanel.getHeight()*6.65f)/100)));
		stage.addActor(portraitP2);

		//SupporterIcon P2
		supporterIconP2 = new BaseActor();
		supporterIconP2.setTexture(uiAtlas.findRegion("supporter"),(UIHelpers.calcHeightProportion(game,2,2)),(UIHelpers.calcHeightProportion(game,2,2)));
		supporterIconP2.setPosition((portraitP2.getX()+portraitP2.getWidth()-((UIHelpers.calcWidthProportion(game,1.5f,1.5f)))-supporterIconP2.getWidth()),
				((portraitP2.getY()+portraitP2.getHeight()-((UIHelpers.calcWidthProportion(game,1.5f,1.5f)))-supporterIconP2.getHeight())));
		supporterIconP2.setVisible(false);
		stage.addActor(supporterIconP2);

		// P2's click handler exists offline and on the client, opening the portrait menu for
		// "client" under the same rules as P1. The outline is added only on the client, and the
		// icon check also requires multiplayer, so offline P2 shows neither.
		if ( game.gameMode.equalsIgnoreCase("server") == false ) {
			if ( game.isMultiplayerGame() && PropertiesReader.verifyKey(game.mail,game.key,game.checksum).equalsIgnoreCase("extra") ) {
				supporterIconP2.setVisible(true);
			}
			if ( game.gameMode.equalsIgnoreCase("client") ) {
				BaseActor portraitFrameP2Outline = new BaseActor();
				portraitFrameP2Outline.setTexture(portraitsAtlas.findRegion("portraitframeoutline"),UIHelpers.calcHeightProportion(game,10,10),UIHelpers.calcHeightProportion(game,10,10));
				portraitFrameP2Outline.setWidth(((charPanel.getHeight()*40)/100)+(portraitFrameP2Outline.getWidth()/25));
				portraitFrameP2Outline.setHeight(((charPanel.getHeight()*40)/100)+(portraitFrameP2Outline.getWidth()/25));
				portraitP2.add(portraitFrameP2Outline);
			}
			portraitP2.addListener(new InputListener() {
				public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
					return true;
				}
				public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
					if ( startTime == 0 && ( game.isMultiplayerGame() == false || readyP2.isChecked() == false ) ) {
						game.portraitsMenuScreen = new PortraitsMenuScreen(game,game.duelSetupScreen,"client");
						game.setScreen(game.portraitsMenuScreen);
					}
				}
			});
		}

		//Reputation Label P1
		reputationP1 = new Label(hostFighter.reputation+" / " + (maxReputation == 0 ? "-" : maxReputation),game.uiSkin,"default");
		// Text is "reputation / cap", for example "12 / 40", or "12 / -" when maxReputation is 0.
		// The same format is rebuilt wherever a fighter or the cap changes.
		reputationP1.setAlignment(Align.center);
		reputationP1.setColor(Color.RED);
		reputationP1.setFontScale(game.viewHeight.floatValue()/game.heightBASE.floatValue());
		reputationP1.setWidth(charPanel.getWidth()/4);
		// On the client, P1's label moves from 44% to 54% of the panel width, since P1's menu
		// buttons are hidden there.
		reputationP1.setX(charPanel.getX() + ((charPanel.getWidth()*(game.gameMode.equalsIgnoreCase("client") ? 54 : 44))/100));
		reputationP1.setY(charPanel.getY() + (((charPanel.getHeight()*83.3f)/100)) - (reputationP1.getHeight()/2));
		stage.addActor(reputationP1);

		//Equipment Button P1
		Button equipmentP1 = new Button(game.uiSkin,"equipmentmenu");
		// P1's equipment, talents and services buttons are hidden and disabled on the client,
		// which cannot edit the server's fighter. Elsewhere, each one opens its menu with
		// hostFighter, role "host" and maxReputation, under the same not-started, not-ready rule
		// as the portrait.
		if ( game.gameMode.equalsIgnoreCase("client") ) {
			equipmentP1.setDisabled(true);
			equipmentP1.setVisible(false);
		} else {
			equipmentP1.addListener(new InputListener() {
				public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
					return true;
				}
				public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
					if ( startTime == 0 && ( game.isMultiplayerGame() == false || readyP1.isChecked() == false ) ) {
						game.equipmentMenuScreen = new EquipmentMenuScreen(game,game.duelSetupScreen,hostFighter,"host",maxReputation);
						game.setScreen(game.equipmentMenuScreen);
					}
				}
			});
		}
		// The menu buttons are squares one eighth of the panel width. They sit at 46%, 60% and 74%
		// of its width, on a row at 55.3% of its height for P1 and 8.65% for P2.
		equipmentP1.setWidth(charPanel.getWidth()/8);
		equipmentP1.setHeight(charPanel.getWidth()/8);
		equipmentP1.setX(charPanel.getX() + (((charPanel.getWidth()*46)/100)));
		equipmentP1.setY(charPanel.getY() + (((charPanel.getHeight()*55.3f)/100)));
		stage.addActor(equipmentP1);

		//Talents Button P1
		Button talentP1 = new Button(game.uiSkin,"talentmenu");
		if ( game.gameMode.equalsIgnoreCase("client") ) {
			talentP1.setDisabled(true);
			talentP1.setVisible(false);
		} else {
			talentP1.addListener(new InputListener() {
				public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
					return true;
				}
				public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
					if ( startTime == 0 && ( game.isMultiplayerGame() == false || readyP1.isChecked() == false ) ) {
						game.talentsMenuScreen = new TalentsMenuScreen(game,game.duelSetupScreen,hostFighter,"host",maxReputation,0,false);
						game.setScreen(game.talentsMenuScreen);
					}
				}
			});
		}
		talentP1.setWidth(charPanel.getWidth()/8);
		talentP1.setHeight(charPanel.getWidth()/8);
		talentP1.setX(charPanel.getX() + (((charPanel.getWidth()*60)/100)));
		talentP1.setY(equipmentP1.getY());
		stage.addActor(talentP1);

		//Services Button P1
		Button servicesP1 = new Button(game.uiSkin,"servicesmenu");
		if ( game.gameMode.equalsIgnoreCase("client") ) {
			servicesP1.setDisabled(true);
			servicesP1.setVisible(false);
		} else {
			servicesP1.addListener(new InputListener() {
				public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
					return true;
				}
				public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
					if ( startTime == 0 && ( game.isMultiplayerGame() == false || readyP1.isChecked() == false ) ) {
						game.servicesMenuScreen = new ServicesMenuScreen(game,game.duelSetupScreen,hostFighter,"host",maxReputation,"",0,"");
						game.setScreen(game.servicesMenuScreen);
					}
				}
			});
		}
		servicesP1.setWidth(charPanel.getWidth()/8);
		servicesP1.setHeight(charPanel.getWidth()/8);
		servicesP1.setX(charPanel.getX() + (((charPanel.getWidth()*74)/100)));
		servicesP1.setY(equipmentP1.getY());
		stage.addActor(servicesP1);

		//Reputation Label P2
		reputationP2 = new Label(clientFighter.reputation+" / " + (maxReputation == 0 ? "-" : maxReputation),game.uiSkin,"default");
		reputationP2.setAlignment(Align.center);
		reputationP2.setColor(Color.RED);
		reputationP2.setFontScale(game.viewHeight.floatValue()/game.heightBASE.floatValue());
		reputationP2.setWidth(charPanel.getWidth()/4);
		reputationP2.setX(charPanel.getX() + (((charPanel.getWidth()*44)/100)));
		// P2's label is centered with its preferred height, and the opponent box below aligns to
		// the same value.
		reputationP2.setY(charPanel.getY() + (((charPanel.getHeight()*36.65f)/100)) - (reputationP2.getPrefHeight()/2));
		stage.addActor(reputationP2);

		//Opponent SelectBox if offline
		if ( game.isMultiplayerGame() == false ) {
			reputationP2.setX(charPanel.getX() + (((charPanel.getWidth()*44)/100)));
			ArrayList<String> availableOpponents = new ArrayList<String>();
			availableOpponents.add("custom");
			if ( game.achievements.get("adam") != null ) {
				availableOpponents.add("adam");
			}
			if ( game.achievements.get("ayla") != null ) {
				availableOpponents.add("ayla");
			}
			if ( game.achievements.get("boris") != null ) {
				availableOpponents.add("boris");
			}
			if ( game.achievements.get("diego") != null ) {
				availableOpponents.add("diego");
			}
			if ( game.achievements.get("emma") != null ) {
				availableOpponents.add("emma");
			}
			if ( game.achievements.get("min") != null ) {
				availableOpponents.add("min");
			}
			if ( game.achievements.get("onur") != null ) {
				availableOpponents.add("onur");
			}
			if ( game.achievements.get("scala") != null ) {
				availableOpponents.add("scala");
			}
			if ( game.achievements.get("trent") != null ) {
				availableOpponents.add("trent");
			}
			if ( game.achievements.get("zola") != null ) {
				availableOpponents.add("zola");
			}
			if ( game.achievements.get("tara") != null ) {
				availableOpponents.add("tara");
			}
			if ( game.achievements.get("lea") != null ) {
				availableOpponents.add("lea");
			}
			if ( game.achievements.get("fenris") != null ) {
				availableOpponents.add("fenris");
			}
			if ( game.achievements.get("ponte") != null ) {
				availableOpponents.add("ponte");
			}
			if ( game.achievements.get("roe") != null ) {
				availableOpponents.add("roe");
			}
			if ( game.achievements.get("luntian") != null ) {
				availableOpponents.add("luntian");
			}
			if ( game.achievements.get("blaire") != null ) {
				availableOpponents.add("blaire");
			}
			if ( game.achievements.get("nattfrid") != null ) {
				availableOpponents.add("nattfrid");
			}
			if ( game.achievements.get("sarah") != null ) {
				availableOpponents.add("sarah");
			}
			if ( game.achievements.get("rishi") != null ) {
				availableOpponents.add("rishi");
			}
			if ( game.achievements.get("bastien") != null ) {
				availableOpponents.add("bastien");
			}
			if ( game.achievements.get("san") != null ) {
				availableOpponents.add("san");
			}
			opponent = UIHelpers.createSelectBox(game,UIHelpers.calcHeightProportion(game,22.75f,22.75f),UIHelpers.calcHeightProportion(game,4.55f,4.55f),"default",1);
			opponent.setItems(availableOpponents.toArray(new String[0]));
			opponent.setSelected("custom");
			// Any pick, including "custom", replaces clientFighter with Fighter.createOpponent
			// under the current cap, then refreshes P2's portrait and reputation label.
			opponent.addListener(new ChangeListener() {
				public void changed(ChangeListener.ChangeEvent event,Actor actor) {
					clientFighter = Fighter.createOpponent(game,opponent.getSelected(),maxReputation,false);
					TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"),TextureAtlas.class);
					// The texture size passed is the image's current size truncated to int, so the
					// portrait keeps the size create() gave it.
					portraitImageP2.setTexture(portraitsAtlas.findRegion(clientFighter.portrait),Float.valueOf(portraitImageP2.getWidth()).intValue(),Float.valueOf(portraitImageP2.getHeight()).intValue());
					reputationP2.setText(clientFighter.reputation+" / "+(maxReputation == 0 ? "-" :maxReputation));
				}
			});
			opponent.setWidth(opponent.getPrefWidth());
			opponent.setX(charPanel.getX() + (((charPanel.getWidth()*66)/100)));
			// Centered vertically on P2's reputation label, at 66% of the panel width.
			opponent.setY(reputationP2.getY() + (reputationP2.getPrefHeight()/2) - (opponent.getHeight()/2));
			stage.addActor(opponent);
		}

		//Equipment Button P2
		Button equipmentP2 = new Button(game.uiSkin,"equipmentmenu");
		if ( game.gameMode.equalsIgnoreCase("server") ) {
			equipmentP2.setDisabled(true);
			equipmentP2.setVisible(false);
		} else {
			equipmentP2.addListener(new InputListener() {
				public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
					return true;
				}
				public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
					if ( startTime == 0 && ( game.isMultiplayerGame() == false || readyP2.isChecked() == false ) ) {
						game.equipmentMenuScreen = new EquipmentMenuScreen(game,game.duelSetupScreen,clientFighter,"client",maxReputation);
						game.setScreen(game.equipmentMenuScreen);
					}
				}
			});
		}
		equipmentP2.setWidth(charPanel.getWidth()/8);
		equipmentP2.setHeight(charPanel.getWidth()/8);
		equipmentP2.setX(charPanel.getX() + (((charPanel.getWidth()*46)/100)));
		equipmentP2.setY(charPanel.getY() + (((charPanel.getHeight()*8.65f)/100)));
		stage.addActor(equipmentP2);

		//Talents Button P2
		Button talentP2 = new Button(game.uiSkin,"talentmenu");
		if ( game.gameMode.equalsIgnoreCase("server") ) {
			talentP2.setDisabled(true);
			talentP2.setVisible(false);
		} else {
			talentP2.addListener(new InputListener() {
				public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
					return true;
				}
				public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
					if ( startTime == 0 && ( game.isMultiplayerGame() == false || readyP2.isChecked() == false ) ) {
						game.talentsMenuScreen = new TalentsMenuScreen(game,game.duelSetupScreen,clientFighter,"client",maxReputation,0,false);
						game.setScreen(game.talentsMenuScreen);
					}
				}
			});
		}
		talentP2.setWidth(charPanel.getWidth()/8);
		talentP2.setHeight(charPanel.getWidth()/8);
		talentP2.setX(charPanel.getX() + (((charPanel.getWidth()*60)/100)));
		talentP2.setY(equipmentP2.getY());
		stage.addActor(talentP2);

		//Services Button P2
		Button servicesP2 = new Button(game.uiSkin,"servicesmenu");
		if ( game.gameMode.equalsIgnoreCase("server") ) {
			servicesP2.setDisabled(true);
			servicesP2.setVisible(false);
		} else {
			servicesP2.addListener(new InputListener() {
				public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
					return true;
				}
				public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
					if ( startTime == 0 && ( game.isMultiplayerGame() == false || readyP2.isChecked() == false ) ) {
						game.servicesMenuScreen = new ServicesMenuScreen(game,game.duelSetupScreen,clientFighter,"client",maxReputation,"",0,"");
						game.setScreen(game.servicesMenuScreen);
					}
				}
			});
		}
		servicesP2.setWidth(charPanel.getWidth()/8);
		servicesP2.setHeight(charPanel.getWidth()/8);
		servicesP2.setX(charPanel.getX() + (((charPanel.getWidth()*74)/100)));
		servicesP2.setY(equipmentP2.getY());
		stage.addActor(servicesP2);

		//AI label next to P2 on the client, next to P1 otherwise
		Label labelAI = new Label(PropertiesReader.getMessage(game.gameMessages,"game.settings.ai")+":",game.uiSkin,"default");
		labelAI.setColor(game.uiSkin.get("silver",Color.class));
		labelAI.setAlignment(Align.center);
		labelAI.setFontScale(game.viewHeight.floatValue()/game.heightBASE.floatValue());
		labelAI.setWidth(charPanel.getWidth()/8);
		labelAI.setX(charPanel.getX() + (((charPanel.getWidth()*62)/100)));
		// The AI label sits on the local player's row: P2's on the client, P1's otherwise. This
		// matches which fighter the AI box edits.
		labelAI.setY(((game.gameMode.equalsIgnoreCase("client") ? reputationP2.getY() + (reputationP2.getHeight()/2) : reputationP1.getY() + (reputationP1.getHeight()/2))) - (labelAI.getHeight()/2));
		stage.addActor(labelAI);

		//AI button
		hostAI = new Button(game.uiSkin,"check");
		// Ticking the box copies hostAIbehavior onto the local fighter (clientFighter on the
		// client, hostFighter otherwise), and unticking sets that fighter's behavior to "". The
		// box's state is also passed to CombatScreen, and render applies the string again at
		// launch.
		hostAI.addListener(new ChangeListener(){
			@Override
			public void changed(ChangeListener.ChangeEvent event,Actor actor) {
				if ( hostAI.isChecked() ) {
					if ( game.gameMode.equalsIgnoreCase("client") ) {
						clientFighter.behavior = hostAIbehavior;
					} else {
						hostFighter.behavior = hostAIbehavior;
					}
				} else {
					if ( game.gameMode.equalsIgnoreCase("client") ) {
						clientFighter.behavior = "";
					} else {
						hostFighter.behavior = "";
					}
				}
			}
		});
		// The box starts ticked when hostFighter already has a behavior. In libGDX a programmatic
		// setChecked fires a change event by default, so the listener above runs and writes
		// hostAIbehavior onto the local fighter.
		if ( !hostFighter.behavior.equalsIgnoreCase("") ) {
			hostAI.setChecked(true);
		}
		hostAI.setWidth(charPanel.getWidth()/16);
		hostAI.setHeight(charPanel.getWidth()/16);
		hostAI.setX(charPanel.getX() + (((charPanel.getWidth()*71)/100)));
		hostAI.setY(labelAI.getY() + (labelAI.getPrefHeight()/2) - (hostAI.getHeight()/2));
		stage.addActor(hostAI);

		//AIMenu button
		Button customAI = new Button(game.uiSkin,"aimenu");
		customAI.addListener(new InputListener() {
			public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
				return true;
			}
			public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
				// The AI menu receives the current hostAIbehavior string and this screen as its
				// return target. Unlike the fighter menus, it is not blocked by startTime or a
				// ready box.
				game.AIMenuScreen = new AIMenuScreen(game,game.duelSetupScreen,hostAIbehavior);
				game.setScreen(game.AIMenuScreen);
			}
		});
		customAI.setWidth(charPanel.getWidth()/16);
		customAI.setHeight(charPanel.getWidth()/16);
		customAI.setX(charPanel.getX() + (((charPanel.getWidth()*80)/100)));
		customAI.setY(hostAI.getY());
		stage.addActor(customAI);

		//Arena SelectBox
		String[] availableArenas = {PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.tutorial"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.pits1"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.pits2"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.pitsnight"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.boss1"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.caravan1"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.caravan2"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.caravan3"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.boss2"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.coliseum1"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.coliseum2"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.coliseumnight"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.boss3")};
		// Arena entries are localized message texts. The chosen text is turned back into a code by
		// searching message keys under "game.settings.arena." and stopping at the first match, so
		// each entry needs a distinct text. The tutorial arena is the default.
		arena =  UIHelpers.createSelectBox(game,UIHelpers.calcHeightProportion(game,22.75f,22.75f),UIHelpers.calcHeightProportion(game,4.55f,4.55f),"default",1);
		arena.setItems(availableArenas);
		arena.setSelected(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.tutorial"));
		// Only the server or offline player can pick the arena. On the client the box stays
		// disabled, except briefly while receivedPacket applies the server's choice.
		if ( game.gameMode.equalsIgnoreCase("client") ) {
			arena.setDisabled(true);
		} else {
			arena.addListener(new ChangeListener() {
				public void changed(ChangeListener.ChangeEvent event,Actor actor) {
					// Two license gates run before the change is sent. Without "extra", the three
					// boss arenas are refused; with "free", anything outside tutorial, pits1,
					// pits2 and pitsnight is refused. A refusal posts the matching message in red
					// to the chat pane and reverts to tutorial, and the "g" packet is sent either
					// way.
					if ( PropertiesReader.verifyKey(game.mail,game.key,game.checksum).equalsIgnoreCase("extra") == false &&
							(arena.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.boss1")) ||
									arena.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.boss2")) || 
									arena.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.boss3")) ) ) {
						Label textLabel = new Label(PropertiesReader.getMessage(game.gameMessages,"game.settings.extra"),game.uiSkin,"chat");
						textLabel.setFontScale(game.viewHeight.floatValue()/game.viewHeightMAX.floatValue());
						textLabel.setColor(Color.RED);
						textLabel.setWrap(true);
						// Warning width is half the view width clamped to 540..720: a 1920 wide
						// view gives 720, and an 800 wide view gives 540. The cell height is the
						// label's preferred height at that wrap width, so the row fits the wrapped
						// text.
						textLabel.setWidth(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720));
						float labelRealHeight = textLabel.getPrefHeight();
						chatText.add(textLabel).pad(0).left().bottom().size(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720),labelRealHeight);
						chatText.row();
						chatPane.layout();
						// layout() runs first so that chatText's height includes the new row;
						// scrolling to that height then shows the newest line. Every chat
						// insertion in this class ends with these steps.
						chatPane.setScrollY(chatText.getHeight());
						arena.setSelected(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.tutorial"));
					} else if ( PropertiesReader.verifyKey(game.mail,game.key,game.checksum).equalsIgnoreCase("free") &&
							( !arena.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.tutorial")) &&
									!arena.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.pits1")) &&
									!arena.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.pits2")) && 
									!arena.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.pitsnight")) ) ) {
						Label textLabel = new Label(PropertiesReader.getMessage(game.gameMessages,"game.settings.free"),game.uiSkin,"chat");
						textLabel.setFontScale(game.viewHeight.floatValue()/game.viewHeightMAX.floatValue());
						textLabel.setColor(Color.RED);
						textLabel.setWrap(true);
						textLabel.setWidth(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720));
						float labelRealHeight = textLabel.getPrefHeight();
						chatText.add(textLabel).pad(0).left().bottom().size(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720),labelRealHeight);
						chatText.row();
						chatPane.layout();
						chatPane.setScrollY(chatText.getHeight());
						arena.setSelected(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena.tutorial"));
					}
					sendMessage("change","");
				}
			});
		}
		arena.setWidth(arena.getPrefWidth());
		// Placed at 12% of the panel width plus a 1-unit gap, and below the panel with a 1.97 gap.
		// Phase goes one row lower, while music and difficulty share these rows at 76% of the
		// panel width.
		arena.setX(charPanel.getX() + (((charPanel.getWidth()*12)/100))+UIHelpers.calcHeightProportion(game,1,1));
		arena.setY(charPanel.getY() - UIHelpers.calcHeightProportion(game,1.97f,1.97f) - arena.getHeight());
		stage.addActor(arena);

		//Arena Label
		Label arenaLabel = new Label(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena")+":",game.uiSkin,"default");
		arenaLabel.setColor(game.uiSkin.get("silver",Color.class));
		arenaLabel.setAlignment(Align.right);
		arenaLabel.setFontScale(game.viewHeight.floatValue()/game.heightBASE.floatValue());
		// Setting labels are right-aligned in a column 14% of the panel width minus the same
		// 1-unit gap, so they end just before their boxes.
		arenaLabel.setWidth((charPanel.getWidth()*14/100) - UIHelpers.calcHeightProportion(game,1,1));
		arenaLabel.setX(charPanel.getX());
		arenaLabel.setY(arena.getY() + (arena.getHeight()/2) - (arenaLabel.getPrefHeight()/2));
		stage.addActor(arenaLabel);

		//Music SelectBox
		String[] availableTracks = {"5","6","7","8","9","10","11","12","13","14"};
		music =  UIHelpers.createSelectBox(game,UIHelpers.calcHeightProportion(game,22.75f,22.75f),UIHelpers.calcHeightProportion(game,4.55f,4.55f),"default",1);
		// The entries are track numbers. render turns the chosen one into a two-digit code, so "9"
		// becomes "sl09". "9" is both the default and the fallback after a refused choice.
		music.setItems(availableTracks);
		music.setSelected("9");
		if ( game.gameMode.equalsIgnoreCase("client") ) {
			music.setDisabled(true);
		} else {
			music.addListener(new ChangeListener() {
				public void changed(ChangeListener.ChangeEvent event,Actor actor) {
					// Same gating as the arena: "12" to "14" need "extra", and "free" allows only
					// "5" to "9". A refused pick posts the warning and returns to "9" before the
					// "g" packet is sent.
					if ( PropertiesReader.verifyKey(game.mail,game.key,game.checksum).equalsIgnoreCase("extra") == false &&
							(music.getSelected().equalsIgnoreCase("12") || music.getSelected().equalsIgnoreCase("13") || music.getSelected().equalsIgnoreCase("14") ) ) {
						Label textLabel = new Label(PropertiesReader.getMessage(game.gameMessages,"game.settings.extra"),game.uiSkin,"chat");
						textLabel.setFontScale(game.viewHeight.floatValue()/game.viewHeightMAX.floatValue());
						textLabel.setColor(Color.RED);
						textLabel.setWrap(true);
						textLabel.setWidth(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720));
						float labelRealHeight = textLabel.getPrefHeight();
						chatText.add(textLabel).pad(0).left().bottom().size(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720),labelRealHeight);
						chatText.row();
						chatPane.layout();
						chatPane.setScrollY(chatText.getHeight());
						music.setSelected("9");
					} else if ( PropertiesReader.verifyKey(game.mail,game.key,game.checksum).equalsIgnoreCase("free") == true &&
							( music.getSelected().equalsIgnoreCase("5") == false &&
									music.getSelected().equalsIgnoreCase("6") == false &&
									music.getSelected().equalsIgnoreCase("7") == false &&
									music.getSelected().equalsIgnoreCase("8") == false &&
									music.getSelected().equalsIgnoreCase("9") == false ) ) {
						Label textLabel = new Label(PropertiesReader.getMessage(game.gameMessages,"game.settings.free"),game.uiSkin,"chat");
						textLabel.setFontScale(game.viewHeight.floatValue()/game.viewHeightMAX.floatValue());
						textLabel.setColor(Color.RED);
						textLabel.setWrap(true);
						textLabel.setWidth(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720));
						float labelRealHeight = textLabel.getPrefHeight();
						chatText.add(textLabel).pad(0).left().bottom().size(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720),labelRealHeight);
						chatText.row();
						chatPane.layout();
						chatPane.setScrollY(chatText.getHeight());
						music.setSelected("9");
					}
					sendMessage("change","");
				}
			});
		}
		music.setWidth(music.getPrefWidth());
		music.setX(charPanel.getX() + (((charPanel.getWidth()*76)/100))+UIHelpers.calcHeightProportion(game,1,1));
		music.setY(arena.getY());
		stage.addActor(music);

		//Music Label
		Label musicLabel = new Label(PropertiesReader.getMessage(game.gameMessages,"game.settings.music")+":",game.uiSkin,"default");
		musicLabel.setColor(game.uiSkin.get("silver",Color.class));
		musicLabel.setAlignment(Align.right);
		musicLabel.setFontScale(game.viewHeight.floatValue()/game.heightBASE.floatValue());
		musicLabel.setWidth((charPanel.getWidth()*14/100) - UIHelpers.calcHeightProportion(game,1,1));
		musicLabel.setX(charPanel.getX() + (((charPanel.getWidth()*64)/100)));
		musicLabel.setY(music.getY() + (music.getHeight()/2) - (musicLabel.getPrefHeight()/2));
		stage.addActor(musicLabel);

		//Phase SelectBox
		String[] availablePhases = {PropertiesReader.getMessage(game.gameMessages,"game.settings.phase.pits"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.phase.caravan"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.phase.coliseum")};
		phase =  UIHelpers.createSelectBox(game,UIHelpers.calcHeightProportion(game,22.75f,22.75f),UIHelpers.calcHeightProportion(game,4.55f,4.55f),"default",1);
		phase.setItems(availablePhases);
		// The default phase follows the starting cap, compared against the maxReputation limits
		// under stats phases.limits. A cap not above the pits limit selects pits, one not above
		// the caravan limit selects caravan, and anything higher selects coliseum. With
		// hypothetical limits of 20 and 40, a cap of 30 picks caravan and a cap of 0 picks pits.
		if ( maxReputation <= Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get("pits")).getString("maxReputation")) ) {
			phase.setSelected(PropertiesReader.getMessage(game.gameMessages,"game.settings.phase.pits"));
		} else if ( maxReputation <= Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get("caravan")).getString("maxReputation")) ) {
			phase.setSelected(PropertiesReader.getMessage(game.gameMessages,"game.settings.phase.caravan"));
		} else {
			phase.setSelected(PropertiesReader.getMessage(game.gameMessages,"game.settings.phase.coliseum"));
		}
		phase.setWidth(phase.getPrefWidth());
		phase.setX(charPanel.getX() + (((charPanel.getWidth()*12)/100))+UIHelpers.calcHeightProportion(game,1,1));
		phase.setY(arenaLabel.getY() - phase.getHeight() - UIHelpers.calcHeightProportion(game,1.97f,1.97f));
		stage.addActor(phase);

		//Phase Label
		Label phaseLabel = new Label(PropertiesReader.getMessage(game.gameMessages,"common.phase")+":",game.uiSkin,"default");
		phaseLabel.setColor(game.uiSkin.get("silver",Color.class));
		phaseLabel.setAlignment(Align.right);
		phaseLabel.setFontScale(game.viewHeight.floatValue()/game.heightBASE.floatValue());
		phaseLabel.setWidth((charPanel.getWidth()*14/100) - UIHelpers.calcHeightProportion(game,1,1));
		phaseLabel.setX(charPanel.getX());
		phaseLabel.setY(phase.getY() + (phase.getHeight()/2) - (phaseLabel.getPrefHeight()/2));
		stage.addActor(phaseLabel);

		// In multiplayer the phase box is hidden and gets no listener. maxReputation there comes
		// from the constructor, or on the client from the server's sync packets.
		if ( game.isMultiplayerGame() == true ) {
			phaseLabel.setVisible(false);
			phase.setVisible(false);
		} else {
			//Update the reputation limit and replace fighters that exceed the selected phase's limit
			phase.addListener(new ChangeListener() {
				public void changed(ChangeListener.ChangeEvent event,Actor actor) {
					// A "free" license can only use pits. Any other choice posts the warning and
					// snaps back to pits before the cap is recalculated below.
					if ( PropertiesReader.verifyKey(game.mail,game.key,game.checksum).equalsIgnoreCase("free") &&
							!phase.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.phase.pits")) ) {
						Label textLabel = new Label(PropertiesReader.getMessage(game.gameMessages,"game.settings.free"),game.uiSkin,"chat");
						textLabel.setFontScale(game.viewHeight.floatValue()/game.viewHeightMAX.floatValue());
						textLabel.setColor(Color.RED);
						textLabel.setWrap(true);
						textLabel.setWidth(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720));
						float labelRealHeight = textLabel.getPrefHeight();
						chatText.add(textLabel).pad(0).left().bottom().size(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720),labelRealHeight);
						chatText.row();
						chatPane.layout();
						chatPane.setScrollY(chatText.getHeight());
						phase.setSelected(PropertiesReader.getMessage(game.gameMessages,"game.settings.phase.pits"));
					}
					// Pits and caravan set maxReputation from their limit and replace any fighter
					// above it. The host is replaced with resetFighter, keeping the AI string if
					// the box is ticked; the client is replaced with a new opponent of the
					// selected kind. Coliseum sets 0, shown as "-", and replaces no one. opponent
					// is non-null here because this listener and the opponent box both exist only
					// offline.
					if ( phase.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.phase.pits")) ) {
						maxReputation = Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get("pits")).getString("maxReputation"));
						if ( hostFighter.reputation > maxReputation ) {
							hostFighter = resetFighter();
							if ( hostAI.isChecked() && !hostAIbehavior.equalsIgnoreCase("") ) {
								hostFighter.behavior = hostAIbehavior;
							}
						}
						if ( clientFighter.reputation > maxReputation ) {
							clientFighter = Fighter.createOpponent(game,opponent.getSelected(),maxReputation,false);
						}
					} else if ( phase.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.phase.caravan")) ) {
						maxReputation = Integer.parseInt(((JSONObject) ((JSONObject) game.stats.get("phases").get("limits")).get("caravan")).getString("maxReputation"));
						if ( hostFighter.reputation > maxReputation ) {
							hostFighter = resetFighter();
							if ( hostAI.isChecked() && !hostAIbehavior.equalsIgnoreCase("") ) {
								hostFighter.behavior = hostAIbehavior;
							}
						}
						if ( clientFighter.reputation > maxReputation ) {
							clientFighter = Fighter.createOpponent(game,opponent.getSelected(),maxReputation,false);
						}
					} else if ( phase.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.phase.coliseum")) ) {
						maxReputation = 0;
					}
					// Both portraits, their params ids and both labels are refreshed every time,
					// since either fighter may have been replaced or the cap changed.
					TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"),TextureAtlas.class);
					portraitImageP1.setTexture(portraitsAtlas.findRegion(hostFighter.portrait),Float.valueOf(portraitImageP1.getWidth()).intValue(),Float.valueOf(portraitImageP1.getHeight()).intValue());
					portraitImageP1.params.put("name",hostFighter.portrait);
					portraitImageP2.setTexture(portraitsAtlas.findRegion(clientFighter.portrait),Float.valueOf(portraitImageP2.getWidth()).intValue(),Float.valueOf(portraitImageP2.getHeight()).intValue());
					portraitImageP2.params.put("name",clientFighter.portrait);
					reputationP1.setText(hostFighter.reputation+" / "+(maxReputation == 0 ? "-" :maxReputation));
					reputationP2.setText(clientFighter.reputation+" / "+(maxReputation == 0 ? "-" :maxReputation));
				}
			});
		}

		//Difficulty SelectBox
		String[] availableDifficulties = {PropertiesReader.getMessage(game.gameMessages,"game.settings.difficulty.normal"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.difficulty.hard"),
				PropertiesReader.getMessage(game.gameMessages,"game.settings.difficulty.hardcore")};
		difficulty =  UIHelpers.createSelectBox(game,UIHelpers.calcHeightProportion(game,22.75f,22.75f),UIHelpers.calcHeightProportion(game,4.55f,4.55f),"default",1);
		difficulty.setItems(availableDifficulties);
		difficulty.setSelected(availableDifficulties[0]); //Normal selected by default
		difficulty.setWidth(difficulty.getPrefWidth());
		difficulty.setX(charPanel.getX() + (((charPanel.getWidth()*76)/100))+UIHelpers.calcHeightProportion(game,1,1));
		difficulty.setY(phase.getY());
		stage.addActor(difficulty);

		//Difficulty Label
		Label difficultyLabel = new Label(PropertiesReader.getMessage(game.gameMessages,"game.settings.difficulty")+":",game.uiSkin,"default");
		difficultyLabel.setColor(game.uiSkin.get("silver",Color.class));
		difficultyLabel.setAlignment(Align.right);
		difficultyLabel.setFontScale(game.viewHeight.floatValue()/game.heightBASE.floatValue());
		difficultyLabel.setWidth((charPanel.getWidth()*14/100) - UIHelpers.calcHeightProportion(game,1,1));
		difficultyLabel.setX(charPanel.getX() + (((charPanel.getWidth()*64)/100)));
		difficultyLabel.setY(difficulty.getY() + (difficulty.getHeight()/2) - (difficultyLabel.getPrefHeight()/2));
		stage.addActor(difficultyLabel);

		// Difficulty is hidden in multiplayer. render still reads its selection, which stays at
		// normal unless the second constructor chose another.
		if ( game.isMultiplayerGame() == true ) {
			difficultyLabel.setVisible(false);
			difficulty.setVisible(false);
		}

		//Chat Pane
		chatText = new Table();
		// chatText is the scrolled content, 90% of the panel width. It and the pane are taller in
		// multiplayer, where chat is in use.
		chatText.setWidth(charPanel.getWidth() * 90/100);
		chatText.setHeight(UIHelpers.calcHeightProportion(game,9f,9f));
		if ( game.isMultiplayerGame() == true ) {
			chatText.setHeight(UIHelpers.calcHeightProportion(game,19f,19f));
		}
		Label textLabel = new Label("",game.uiSkin,"chat");
		textLabel.setColor(game.uiSkin.get("iron",Color.class));
		textLabel.setWrap(true);
		textLabel.setFontScale(game.viewHeight.floatValue()/game.heightBASE.floatValue());
		textLabel.setWidth(chatText.getWidth());
		// The first row is an empty label as tall as 80% of the panel, so later messages are added
		// below blank space. After scrolling to the bottom, they appear at the pane's lower edge.
		chatText.add(textLabel).left().bottom().pad(0).size(chatText.getWidth(),(charPanel.getHeight() * 80/100));
		chatText.row();
		chatPane = new ScrollPane(chatText,game.uiSkin,"chat");
		// The vertical bar is always shown, flick scrolling is off, and overscroll is vertical
		// only. Bar and knob get a minimum width of 2.55 through calcHeightProportion.
		chatPane.setForceScroll(false,true);
		chatPane.setFlickScroll(false);
		chatPane.setOverscroll(false,true);
		chatPane.setWidth(charPanel.getWidth());
		chatPane.setHeight(UIHelpers.calcHeightProportion(game,16f,16f));
		if ( game.isMultiplayerGame() == true ) {
			chatPane.setHeight(UIHelpers.calcHeightProportion(game,26f,26f));
		}
		chatPane.setX(charPanel.getX());
		chatPane.setY(UIHelpers.calcHeightProportion(game,19f,19f));
		chatPane.getStyle().vScroll.setMinWidth(UIHelpers.calcHeightProportion(game,2.55f,2.55f));
		chatPane.getStyle().vScrollKnob.setMinWidth(UIHelpers.calcHeightProportion(game,2.55f,2.55f));
		stage.addActor(chatPane);

		//Chat input field
		message = UIHelpers.createTextField(game,charPanel.getWidth(),charPanel.getHeight()/10,"default",1);
		// Input is capped at 500 characters. Enter or return appends the line locally, sends it as
		// a "c" packet, clears the field and scrolls to the new line.
		message.setMaxLength(500);
		message.setTextFieldListener(new TextFieldFontScaling.TextFieldListener() {
			public void keyTyped(TextFieldFontScaling textField,char key) {
				if ( key == '\n' || key == '\r' ) {
					// The client's name is used only when this instance is a multiplayer client;
					// offline and on the server, the server name is used.
					String playerName = (!game.gameMode.equalsIgnoreCase("server") && game.isMultiplayerGame() ? game.multiplayerPlayerNameClient : game.multiplayerPlayerNameServer);
					Label textLabel = new Label(playerName+": "+message.getText(),game.uiSkin,"chat");
					textLabel.setColor(game.uiSkin.get("iron",Color.class));
					// The player's own lines are iron by default and gold when the local license
					// is "extra". Lines received from the other side are always iron.
					if ( ( game.gameMode.equalsIgnoreCase("client") && clientLicense.equalsIgnoreCase("extra") ) ||
							( !game.gameMode.equalsIgnoreCase("client") && serverLicense.equalsIgnoreCase("extra") ) ) {
						textLabel.setColor(game.uiSkin.get("gold",Color.class));
					}
					textLabel.setFontScale(game.viewHeight.floatValue()/game.heightBASE.floatValue());
					textLabel.setWrap(true);
					textLabel.setWidth(chatText.getWidth());
					float labelRealHeight = textLabel.getPrefHeight();
					chatText.add(textLabel).pad(0).left().bottom().size(chatText.getWidth(),labelRealHeight);
					chatText.row();
					sendMessage("chat",message.getText());
					message.setText("");
					chatPane.layout();
					chatPane.setScrollY(chatText.getHeight());
				}
			}
		});
		message.setX(charPanel.getX());
		message.setY(UIHelpers.calcHeightProportion(game,15f,15f));
		stage.addActor(message);

		// The label text depends on whether input is "keyboard". It is placed 1% in from the right
		// edge at the top, and touching it opens LexiconScreen, the same as F1 in keyDown.
		Label lexiconLabel = new Label(game.input.equalsIgnoreCase("keyboard") ? PropertiesReader.getMessage(game.gameMessages,"lexicon.key") : PropertiesReader.getMessage(game.gameMessages,"lexicon.touch"),game.uiSkin,"default");
		lexiconLabel.setColor(game.uiSkin.get("silver",Color.class));
		lexiconLabel.setFontScale(game.viewHeight.floatValue()/game.heightBASE.floatValue());
		lexiconLabel.setPosition(UIHelpers.calcWidthProportion(game,99f,99f)-lexiconLabel.getPrefWidth(),game.viewHeight.floatValue()-lexiconLabel.getPrefHeight());
		lexiconLabel.layout();
		lexiconLabel.addListener(new InputListener() {
			public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
				return true;
			}
			public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
				game.lexiconScreen = new LexiconScreen(game,game.duelSetupScreen);
				game.setScreen(game.lexiconScreen);
			}			
		});
		stage.addActor(lexiconLabel);

		//Menu button
		if ( !game.input.equalsIgnoreCase("keyboard") ) {
			// Shown only when input is not "keyboard": a square 8 units per calcHeightProportion,
			// 10 units in from the top-left corner. It leaves the screen the same way as Exit and
			// the Back key.
			Button menuButton = new Button(game.uiSkin,"menu");
			menuButton.setWidth(UIHelpers.calcHeightProportion(game,8,8));
			menuButton.setHeight(menuButton.getWidth());
			menuButton.setX(10f);
			menuButton.setY(game.viewHeight.floatValue()-menuButton.getWidth()-10f);
			menuButton.addListener(new InputListener() {
				public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
					return true;
				}
				public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
					// The "d" packet must go out before terminate(), and the port is cleared
					// afterwards. On the other side, that packet sets receivedDisconnect, and its
					// next render returns to the main menu.
					if ( game.networkPort != null ) {
						sendMessage("disconnect","");
						game.networkPort.terminate();
						game.networkPort = null;
					}
					game.mainMenuScreen = new MainMenuScreen(game);
					game.setScreen(game.mainMenuScreen);
				}
			});
			menuButton.setVisible(true);
			stage.addActor(menuButton);
		}

		//Start Button
		TextButton startButton = new TextButton(PropertiesReader.getMessage(game.gameMessages,"game.settings.start"), game.uiSkin,"base");
		startButton.getLabel().setFontScale(game.viewHeight.floatValue()/810f);
		startButton.getLabelCell().padLeft(game.viewHeight.floatValue()/108f).padRight(game.viewHeight.floatValue()/108f);
		startButton.setWidth(MathUtils.clamp((game.viewHeight * 8f/100f),startButton.getPrefWidth(),game.viewHeight));
		startButton.setHeight(game.viewHeight * 8f/100f);
		if ( game.gameMode.equalsIgnoreCase("client")  ) {
			startButton.setDisabled(true);
			startButton.setVisible(false);
		} else {
			startButton.addListener(new InputListener() {
				public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
					return true;
				}
				public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
					// startTime == 0 makes a second press after launch do nothing.
					if ( startTime == 0 ) {
						// Both ready boxes must be ticked; otherwise a red warning is posted to
						// chat and nothing else happens.
						if ( readyP1.isChecked() == false || readyP2.isChecked() == false ) {
							Label textLabel = new Label(PropertiesReader.getMessage(game.gameMessages,"game.settings.warning.ready"),game.uiSkin,"chat");
							textLabel.setFontScale(game.viewHeight.floatValue()/game.viewHeightMAX.floatValue());
							textLabel.setColor(Color.RED);
							textLabel.setWrap(true);
							textLabel.setWidth(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720));
							float labelRealHeight = textLabel.getPrefHeight();
							chatText.add(textLabel).pad(0).left().bottom().size(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720),labelRealHeight);
							chatText.row();
							chatPane.layout();
							chatPane.setScrollY(chatText.getHeight());
						} else {
							// MathUtils.random(1) returns 0 or 1, so startTime becomes 1 or 2. It
							// is sent as an "s" packet, and both instances launch combat with the
							// same value on their next render. Offline, the send does nothing and
							// only the local render reacts.
							startTime = MathUtils.random(1)+1;
							sendMessage("start",""+startTime);
						}
					}
				}
			});
		}
		// These settings replace the sizing applied above. For example, when viewHeight equals
		// heightBASE, the font scale is 1/(3/4) ≈ 1.33 and the label padding is 10 on each side.
		// The width is clamped so it is never below the preferred width.
		startButton.getLabel().setFontScale(game.viewHeight.floatValue()/(game.heightBASE.floatValue()*3/4));
		startButton.getLabelCell().padLeft(game.viewHeight.floatValue()/(game.heightBASE.floatValue()/10)).padRight(game.viewHeight.floatValue()/(game.heightBASE.floatValue()/10));
		startButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game,8f,8f),startButton.getPrefWidth(),game.viewHeight.floatValue()));
		startButton.setHeight(UIHelpers.calcHeightProportion(game,8f,8f));
		// Start ends at 49.65% of the width and Exit begins at 50.35%, leaving a small gap at the
		// center. Both sit at the same height above the bottom.
		startButton.setX(UIHelpers.calcWidthProportion(game,49.65f,49.65f)-startButton.getWidth());
		startButton.setY(UIHelpers.calcHeightProportion(game,5f,1f));
		stage.addActor(startButton);

		//Exit Button
		TextButton exitButton = new TextButton(PropertiesReader.getMessage(game.gameMessages,"common.exit"), game.uiSkin,"base");
		exitButton.addListener(new InputListener() {
			public boolean touchDown(InputEvent event,float x,float y,int pointer,int button) {
				return true;
			}
			public void touchUp(InputEvent event,float x,float y,int pointer,int button) {
				// Same exit path as the menu button and the Back, Menu and Escape keys: notify the
				// peer, close the port, then show the main menu.
				if ( game.networkPort != null ) {
					sendMessage("disconnect","");
					game.networkPort.terminate();
					game.networkPort = null;
				}
				game.mainMenuScreen = new MainMenuScreen(game);
				game.setScreen(game.mainMenuScreen);
			}
		});
		exitButton.getLabel().setFontScale(game.viewHeight.floatValue()/(game.heightBASE.floatValue()*3/4));
		exitButton.getLabelCell().padLeft(game.viewHeight.floatValue()/(game.heightBASE.floatValue()/10)).padRight(game.viewHeight.floatValue()/(game.heightBASE.floatValue()/10));
		exitButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game,8f,8f),exitButton.getPrefWidth(),game.viewHeight.floatValue()));
		exitButton.setHeight(UIHelpers.calcHeightProportion(game,8f,8f));
		exitButton.setX(UIHelpers.calcWidthProportion(game,50.35f,50.35f));
		exitButton.setY(UIHelpers.calcHeightProportion(game,5f,1f));
		stage.addActor(exitButton);
	}


	/**
	 * Runs every frame, in this order. It handles a pending disconnect, drives the client's input
	 * handshake and sync timer, and launches combat once startTime is set. Finally it advances
	 * asset loading, acts and draws the stage.
	 */
	@Override
	public void render(float delta) {
		// A received "d" packet ends the session: the port is terminated if still open and a fresh
		// main menu is shown.
		if ( receivedDisconnect != null ) {
			if ( game.networkPort != null ) {
				game.networkPort.terminate();
				game.networkPort = null;
			}
			game.mainMenuScreen = new MainMenuScreen(game);
			game.setScreen(game.mainMenuScreen);
		}
		if ( game.gameMode.equalsIgnoreCase("client") ) {
			// && binds tighter than ||, so three "input" packets go out on the first frame
			// (syncTime -1). They go out again each time the counter is 59 while no input mode has
			// been agreed. The server only acts on them while its own game.multiplayerInput is
			// empty, so copies after agreement are ignored.
			if ( syncTime == -1 || syncTime == 59 && game.multiplayerInput.equalsIgnoreCase("") ) {
				sendMessage("input","");
				sendMessage("input","");
				sendMessage("input","");
			}
			// With syncTime starting at -1, the first sync goes out on the 61st frame and one
			// follows every 60 frames after that.
			syncTime++;
			if ( syncTime == 60 ) { 
				sendMessage("sync","");
				syncTime = 0;
			}
		}
		// Both instances reach this once startTime is set: the server from its Start button, the
		// client from an "s" packet. On the client the two fighters are swapped, so its own
		// fighter is passed in the host position and the server's fighter as the opponent.
		if ( startTime > 0 ) {
			Fighter finalHostFighter = hostFighter;
			Fighter finalClientFighter = clientFighter;
			if ( game.gameMode.equalsIgnoreCase("client") ) {
				finalHostFighter = clientFighter;
				finalClientFighter = hostFighter;
			}
			// With the AI box ticked and a non-empty string, the fighter in host position gets
			// hostAIbehavior again. This also covers fighters replaced since the box was ticked,
			// for example by resetFighter or by a packet.
			if ( hostAI.isChecked() ) {
				if ( !hostAIbehavior.equalsIgnoreCase("") ) {
					finalHostFighter.behavior = hostAIbehavior;
				}
			}
			Logger.write("EVENT","DuelSetupScreen.render finalHostFighter " + Fighter.fighterToString(finalHostFighter));
			Logger.write("EVENT","DuelSetupScreen.render finalClientFighter " + Fighter.fighterToString(finalClientFighter));
			// The difficulty label is mapped back to a code; any selection that matches neither
			// the hard nor the hardcore text becomes "normal".
			String finalDifficulty = "normal";
			if ( difficulty.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.difficulty.hard")) ) {
				finalDifficulty = "hard";
			} else if ( difficulty.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.difficulty.hardcore")) ) {
				finalDifficulty = "hardcore";
			}
			// Reverse lookup of the arena code, as in sendMessage. It scans message keys starting
			// with "game.settings.arena." and strips that prefix from the first key whose text
			// matches the selection, so "game.settings.arena.pits1" gives "pits1". The result
			// stays "" if nothing matches.
			String arenaCode = "";
			for ( String currKey : game.gameMessages.stringPropertyNames() ) {
				if ( currKey.startsWith("game.settings.arena.") ) {
					if ( PropertiesReader.getMessage(game.gameMessages,currKey).equalsIgnoreCase(arena.getSelected() )) {
						arenaCode = currKey.replace("game.settings.arena.","");
						break;
					}
				}
			}
			// CombatScreen receives the two fighters, the cap, the arena code, the track code
			// ("sl" plus two digits, so "9" gives "sl09"), the difficulty code, the AI flag and
			// startTime.
			game.combatScreen = new CombatScreen(game,finalHostFighter,finalClientFighter,maxReputation,arenaCode,
					"sl" + String.format("%02d",Integer.parseInt(music.getSelected())),finalDifficulty,hostAI.isChecked(),startTime,0,"");
			// Fighter assets are loaded for the opponent and then the host, with different flags,
			// before combat's create() runs and the screen is switched.
			Fighter.loadFighterAssets(game,finalClientFighter,true,false);
			Fighter.loadFighterAssets(game,finalHostFighter,false,false);
			game.combatScreen.create();
			game.setScreen(game.combatScreen);
		}
		// The asset manager is updated every frame, so loading continues while this screen is
		// shown.
		game.manager.update();
		stage.act(delta);
		Gdx.gl.glClearColor(0,0,0,1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.draw();
	}

	@Override
	public void dispose() {
		// Releases the background that create() loaded through the portrait-mode helper, using the
		// same path.
		UIHelpers.portraitModeFixBackgroundDispose(game,game.getOverridenAsset("data/backgrounds/backgroundPrepPits.jpg"));
	}

	/**
	 * Builds a replacement fighter with the default look (portrait "p00" with its colors from
	 * stats), a wooden-tier dagger and an empty special. Unlike create()'s defaults, it sets no
	 * name, and the caller adds the AI string back if needed.
	 */
	private Fighter resetFighter() {
		Fighter fighter = new Fighter();
		fighter.weapon = new Equipment();
		fighter.weapon.id = "dagger";
		fighter.weapon.tier = "wood";
		fighter.portrait = "p00";
		fighter.skinColor = game.stats.get("parts").getJSONObject("portraits").getJSONObject(fighter.portrait).getString("skinColor");
		fighter.bodyColor = game.stats.get("parts").getJSONObject("portraits").getJSONObject(fighter.portrait).getString("bodyColor");
		fighter.accessoryColor = game.stats.get("parts").getJSONObject("portraits").getJSONObject(fighter.portrait).getString("accessoryColor");
		fighter.special = "";
		return fighter;
	}

	/**
	 * Builds an outgoing packet as a one-letter type, an underscore, then fields joined by
	 * underscores, and sends it through game.networkPort. Offline it sends nothing, so listeners
	 * can call it without checking the mode; in multiplayer the port must still be open.
	 */
	public void sendMessage(String type,String data) {
		if ( game.isMultiplayerGame() ) {
			// Underscores in chat text become "###" so the message stays a single field. For
			// example, "a_b" goes out as "c_a###b", and the receiver turns "###" back into "_".
			if ( type.equalsIgnoreCase("chat") ) {
				StringBuilder content = new StringBuilder();
				content.append("c_");
				content.append(data.replace("_","###"));
				game.networkPort.sendData(content.toString());
			} else if ( type.equalsIgnoreCase("change") ) {
				StringBuilder content = new StringBuilder();
				content.append("g_");
				// From the server, a "g" packet carries name, P1 ready flag (1 or 0), portrait id,
				// serialized host fighter, reputation, arena code and track. From the client it
				// carries only the first five, since arena and track are chosen by the server.
				// These positions must match the indexes receivedPacket reads.
				if ( game.gameMode.equalsIgnoreCase("server") ) {
					content.append(game.multiplayerPlayerNameServer);
					content.append("_");
					content.append((readyP1.isChecked() ? "1" : "0"));
					content.append("_");
					content.append((String) portraitImageP1.params.get("name"));
					content.append("_");
					content.append(Fighter.fighterToString(hostFighter));
					content.append("_");
					content.append(hostFighter.reputation);
					content.append("_");
					String arenaCode = "";
					for ( String currKey : game.gameMessages.stringPropertyNames() ) {
						if ( currKey.startsWith("game.settings.arena.") ) {
							if ( PropertiesReader.getMessage(game.gameMessages,currKey).equalsIgnoreCase(arena.getSelected() )) {
								arenaCode = currKey.replace("game.settings.arena.","");
								break;
							}
						}
					}
					content.append(arenaCode);
					content.append("_");
					content.append(music.getSelected());
				} else {
					content.append(game.multiplayerPlayerNameClient);
					content.append("_");
					content.append((readyP2.isChecked() ? "1" : "0"));
					content.append("_");
					content.append((String) portraitImageP2.params.get("name"));
					content.append("_");
					content.append(Fighter.fighterToString(clientFighter));
					content.append("_");
					content.append(clientFighter.reputation);
				}
				game.networkPort.sendData(content.toString());
			} else if ( type.equalsIgnoreCase("input") ) {
				StringBuilder content = new StringBuilder();
				content.append("i_");
				// The server sends its agreed input mode and the client sends its own input
				// setting; each is followed by the local license from verifyKey.
				if ( game.gameMode.equalsIgnoreCase("server") ) {
					content.append(game.multiplayerInput);
					content.append("_");
					content.append(PropertiesReader.verifyKey(game.mail,game.key,game.checksum));
				} else {
					content.append(game.input);
					content.append("_");
					content.append(PropertiesReader.verifyKey(game.mail,game.key,game.checksum));
				}
				game.networkPort.sendData(content.toString());
			} else if ( type.equalsIgnoreCase("sync") ) {
				// The "y" packet carries 13 fields in the order the server compares them: both
				// names, then P1's ready flag, portrait id, fighter and reputation, then the same
				// four for P2, then the arena code, track and cap.
				StringBuilder content = new StringBuilder();
				content.append("y_");
				content.append(game.multiplayerPlayerNameServer);
				content.append("_");
				content.append(game.multiplayerPlayerNameClient);
				content.append("_");
				content.append((readyP1.isChecked() ? "1" : "0"));
				content.append("_");
				content.append((String) portraitImageP1.params.get("name"));
				content.append("_");
				content.append(Fighter.fighterToString(hostFighter));
				content.append("_");
				content.append(hostFighter.reputation);
				content.append("_");
				content.append((readyP2.isChecked() ? "1" : "0"));
				content.append("_");
				content.append((String) portraitImageP2.params.get("name"));
				content.append("_");
				content.append(Fighter.fighterToString(clientFighter));
				content.append("_");
				content.append(clientFighter.reputation);
				content.append("_");
				String arenaCode = "";
				for ( String currKey : game.gameMessages.stringPropertyNames() ) {
					if ( currKey.startsWith("game.settings.arena.") ) {
						if ( PropertiesReader.getMessage(game.gameMessages,currKey).equalsIgnoreCase(arena.getSelected() )) {
							arenaCode = currKey.replace("game.settings.arena.","");
							break;
						}
					}
				}
				content.append(arenaCode);
				content.append("_");
				content.append(music.getSelected());
				content.append("_");
				content.append(maxReputation);
				game.networkPort.sendData(content.toString());
				return;
			} else if ( type.equalsIgnoreCase("start") ) {
				StringBuilder content = new StringBuilder();
				// Carries startTime, for example "s_2"; the client parses field 1 as a long.
				content.append("s_");
				content.append(data.replace("_","###"));
				game.networkPort.sendData(content.toString());
			} else if ( type.equalsIgnoreCase("disconnect") ) {
				StringBuilder content = new StringBuilder();
				// Called with empty data, so the packet is just "d_".
				content.append("d_");
				content.append(data);
				game.networkPort.sendData(content.toString());
			}
		}
	}

	/**
	 * Dispatches on the packet's first character and on this instance's mode: the server handles
	 * g, i, y, d and c, and the client handles g, i, y, s, d and c. Each field is read by
	 * splitting the whole packet on "_" at its index, so a fighter string containing "_" would
	 * shift every later field.
	 */
	@Override
	public void receivedPacket(String content) {
		/*
		Fields of every packet are separated by underscores.
		SYNC (sent by the client periodically; the server compares it with its own values and sends its sync back if any differ)
		y_playerName1_playerName2_readyP1_portraitP1id_hostFighter_reputationP1_readyP2_portraitP2id_clientFighter_reputationP2_currArena_currMusic_maxReputation
		CHAT
		c_message
		GENERAL (selected stuff, arena and music only sent by the server)
		g_playerName_readyStatus_portraitId_currFighter_reputation_arena_music
		INPUT
		i_input_license, input type followed by the license for supporter status
		START
		s_startTime
		DISCONNECT
		d_
		 */
		if ( game.gameMode.equalsIgnoreCase("server") ) {
			// The server applies the client's "g" packet to P2: name, ready flag, portrait,
			// fighter and reputation. readyP2 is unlocked only while this happens. It has no
			// change listener on the server, so applying the value sends nothing back.
			if ( content.startsWith("g") ) {
				TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"),TextureAtlas.class);
				game.multiplayerPlayerNameClient = content.split("_")[1];
				readyP2.setDisabled(false);
				// Any non-zero number ticks the box and "0" unticks it; the same rule applies to
				// every ready flag read below.
				readyP2.setChecked(Integer.parseInt(content.split("_")[2]) != 0 ? true : false);
				portraitImageP2.setTexture(portraitsAtlas.findRegion(content.split("_")[3]),Float.valueOf(portraitImageP2.getWidth()).intValue(),Float.valueOf(portraitImageP2.getHeight()).intValue());
				portraitImageP2.params.put("name",content.split("_")[3]);
				clientFighter = Fighter.stringToFighter(content.split("_")[4]);
				clientFighter.reputation = Integer.parseInt(content.split("_")[5]);
				reputationP2.setText(clientFighter.reputation+" / "+(maxReputation == 0 ? "-" :maxReputation));
				readyP2.setDisabled(true);
			} else if ( content.startsWith("i") ) {
				// Only the first "i" packet is handled, while multiplayerInput is still empty.
				// Keyboard is chosen only when both sides use keyboard; any other combination
				// gives touch. The choice is posted in red to chat, the client's license is
				// recorded (showing P2's icon if it is "extra"), and three "i" replies carry the
				// agreed mode back.
				if ( game.multiplayerInput.equalsIgnoreCase("") ) {
					String clientInput = content.split("_")[1];
					Label textLabel = new Label("",game.uiSkin,"chat");
					if ( clientInput.equalsIgnoreCase("keyboard") && game.input.equalsIgnoreCase("keyboard") ) {
						game.multiplayerInput = "keyboard";
						textLabel.setText(PropertiesReader.getMessage(game.gameMessages,"game.settings.input")+": "+PropertiesReader.getMessage(game.gameMessages,"options.input.keyboard"));
					} else {
						game.multiplayerInput = "touch";
						textLabel.setText(PropertiesReader.getMessage(game.gameMessages,"game.settings.input")+": "+PropertiesReader.getMessage(game.gameMessages,"options.input.touch")+"/"+PropertiesReader.getMessage(game.gameMessages,"options.input.mouse"));
					}
					textLabel.setColor(game.uiSkin.get("red",Color.class));
					textLabel.setFontScale(game.viewHeight.floatValue()/game.viewHeightMAX.floatValue());
					textLabel.setWrap(true);
					textLabel.setWidth(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720));
					float labelRealHeight = textLabel.getPrefHeight();
					chatText.add(textLabel).pad(0).left().bottom().size(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720),labelRealHeight);
					chatText.row();
					chatPane.layout();
					chatPane.setScrollY(chatText.getHeight());
					clientLicense = content.split("_")[2];
					if ( clientLicense.equalsIgnoreCase("extra") ) {
						supporterIconP2.setVisible(true);
					}
					sendMessage("input","");
					sendMessage("input","");
					sendMessage("input","");
				}
			} else if ( content.startsWith("y") ) {
				//player names, ready status, portrait id, current fighter, reputation, arena, music, max reputation allowed
				boolean checkSync = game.multiplayerPlayerNameServer.equalsIgnoreCase(content.split("_")[1]);
				// Each of the client's 13 fields is compared with the server's own state,
				// case-insensitively, with the arena code turned back into its label through the
				// message key. A single mismatch makes the server send its full sync, which the
				// client then applies wholesale.
				checkSync = checkSync && game.multiplayerPlayerNameClient.equalsIgnoreCase(content.split("_")[2]);
				checkSync = checkSync && readyP1.isChecked() == (Integer.parseInt(content.split("_")[3]) != 0 ? true : false);
				checkSync = checkSync && ((String)portraitImageP1.params.get("name")).equalsIgnoreCase(content.split("_")[4]);
				checkSync = checkSync && Fighter.fighterToString(hostFighter).equalsIgnoreCase(content.split("_")[5]);
				checkSync = checkSync && hostFighter.reputation == Integer.parseInt(content.split("_")[6]);
				checkSync = checkSync && readyP2.isChecked() == (Integer.parseInt(content.split("_")[7]) != 0 ? true : false);
				checkSync = checkSync && ((String)portraitImageP2.params.get("name")).equalsIgnoreCase(content.split("_")[8]);
				checkSync = checkSync && Fighter.fighterToString(clientFighter).equalsIgnoreCase(content.split("_")[9]);
				checkSync = checkSync && clientFighter.reputation == Integer.parseInt(content.split("_")[10]);
				checkSync = checkSync && arena.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena."+content.split("_")[11]));
				checkSync = checkSync && music.getSelected().equalsIgnoreCase(content.split("_")[12]);
				checkSync = checkSync && maxReputation == Integer.parseInt(content.split("_")[13]);
				if ( checkSync == false ) {
					sendMessage("sync","");
				}
			} else if ( content.startsWith("d") ) {
				// Only the flag is set here; the port is closed and the menu shown by render on
				// the next frame.
				receivedDisconnect = true;
			} else if ( content.startsWith("c") ) {
				// Splitting with limit -1 keeps trailing empty strings. Because of this, an empty
				// message "c_" gives ["c", ""] instead of a one-element array, and index 1 exists.
				Label textLabel = new Label(game.multiplayerPlayerNameClient+": "+content.split("_",-1)[1].replace("###","_"),game.uiSkin,"chat");
				textLabel.setColor(game.uiSkin.get("iron",Color.class));
				textLabel.setFontScale(game.viewHeight.floatValue()/game.viewHeightMAX.floatValue());
				textLabel.setWrap(true);
				textLabel.setWidth(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720));
				float labelRealHeight = textLabel.getPrefHeight();
				chatText.add(textLabel).pad(0).left().bottom().size(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720),labelRealHeight);
				chatText.row();
				chatPane.layout();
				chatPane.setScrollY(chatText.getHeight());
			}
		} else if ( game.gameMode.equalsIgnoreCase("client") ) {
			// The client applies the server's "g" packet: name, P1 ready flag, portrait, fighter,
			// reputation, arena (code turned into its label) and track. These three controls are
			// unlocked only while being set, then locked again. None of them has a change listener
			// on the client, so nothing is echoed back.
			if ( content.startsWith("g") ) {
				TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"),TextureAtlas.class);
				readyP1.setDisabled(false);
				arena.setDisabled(false);
				music.setDisabled(false);
				game.multiplayerPlayerNameServer = content.split("_")[1];
				readyP1.setChecked(Integer.parseInt(content.split("_")[2]) != 0 ? true : false);
				portraitImageP1.setTexture(portraitsAtlas.findRegion(content.split("_")[3]),Float.valueOf(portraitImageP1.getWidth()).intValue(),Float.valueOf(portraitImageP1.getHeight()).intValue());
				portraitImageP1.params.put("name",content.split("_")[3]);
				hostFighter = Fighter.stringToFighter(content.split("_")[4]);
				hostFighter.reputation = Integer.parseInt(content.split("_")[5]);
				reputationP1.setText(hostFighter.reputation+" / "+(maxReputation == 0 ? "-" :maxReputation));
				arena.setSelected(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena."+content.split("_")[6]));
				music.setSelected(content.split("_")[7]);
				readyP1.setDisabled(true);
				arena.setDisabled(true);
				music.setDisabled(true);
			} else if ( content.startsWith("i") ) {
				// The client adopts the server's agreed mode from the first "i" packet; any value
				// other than "keyboard" is stored as "touch". The server's license is recorded,
				// and P1's icon is shown if it is "extra".
				if ( game.multiplayerInput.equalsIgnoreCase("") ) {
					game.multiplayerInput = content.split("_")[1];
					Label textLabel = new Label("",game.uiSkin,"chat");
					if ( game.multiplayerInput.equalsIgnoreCase("keyboard") ) {
						game.multiplayerInput = "keyboard";
						textLabel.setText(PropertiesReader.getMessage(game.gameMessages,"game.settings.input")+": "+PropertiesReader.getMessage(game.gameMessages,"options.input.keyboard"));
					} else {
						game.multiplayerInput = "touch";
						textLabel.setText(PropertiesReader.getMessage(game.gameMessages,"game.settings.input")+": "+PropertiesReader.getMessage(game.gameMessages,"options.input.touch")+"/"+PropertiesReader.getMessage(game.gameMessages,"options.input.mouse"));
					}
					textLabel.setColor(game.uiSkin.get("red",Color.class));
					textLabel.setFontScale(game.viewHeight.floatValue()/game.viewHeightMAX.floatValue());
					textLabel.setWrap(true);
					textLabel.setWidth(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720));
					float labelRealHeight = textLabel.getPrefHeight();
					chatText.add(textLabel).pad(0).left().bottom().size(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720),labelRealHeight);
					chatText.row();
					chatPane.layout();
					chatPane.setScrollY(chatText.getHeight());
					serverLicense = content.split("_")[2];
					if ( serverLicense.equalsIgnoreCase("extra") ) {
						supporterIconP1.setVisible(true);
					}
				}
			} else if ( content.startsWith("y") ) {
				// The client overwrites both sides, the arena, track and cap with the server's
				// view, reading the same indexes as sendMessage's sync. Fields 1 and 2, the player
				// names, are not applied. Both labels are rebuilt after the new cap is read.
				TextureAtlas portraitsAtlas = game.manager.get(game.getOverridenAsset("data/portraits/portraits.atlas"),TextureAtlas.class);
				readyP1.setDisabled(false);
				arena.setDisabled(false);
				music.setDisabled(false);
				readyP1.setChecked(Integer.parseInt(content.split("_")[3]) != 0 ? true : false);
				portraitImageP1.setTexture(portraitsAtlas.findRegion(content.split("_")[4]),Float.valueOf(portraitImageP1.getWidth()).intValue(),Float.valueOf(portraitImageP1.getHeight()).intValue());
				portraitImageP1.params.put("name",content.split("_")[4]);
				hostFighter = Fighter.stringToFighter(content.split("_")[5]);
				hostFighter.reputation = Integer.parseInt(content.split("_")[6]);
				readyP2.setChecked(Integer.parseInt(content.split("_")[7]) != 0 ? true : false);
				portraitImageP2.setTexture(portraitsAtlas.findRegion(content.split("_")[8]),Float.valueOf(portraitImageP2.getWidth()).intValue(),Float.valueOf(portraitImageP2.getHeight()).intValue());
				portraitImageP2.params.put("name",content.split("_")[8]);
				clientFighter = Fighter.stringToFighter(content.split("_")[9]);
				clientFighter.reputation = Integer.parseInt(content.split("_")[10]);
				arena.setSelected(PropertiesReader.getMessage(game.gameMessages,"game.settings.arena."+content.split("_")[11]));
				music.setSelected(content.split("_")[12]);
				maxReputation = Integer.parseInt(content.split("_")[13]);
				reputationP1.setText(hostFighter.reputation+" / "+(maxReputation == 0 ? "-" :maxReputation));
				reputationP2.setText(clientFighter.reputation+" / "+(maxReputation == 0 ? "-" :maxReputation));
				readyP1.setDisabled(true);
				arena.setDisabled(true);
				music.setDisabled(true);
			} else if ( content.startsWith("s") ) {
				// The server's start value is stored, and render launches combat on the next
				// frame.
				startTime = Long.parseLong(content.split("_")[1]);
			} else if ( content.startsWith("d") ) {
				receivedDisconnect = true;
			} else if ( content.startsWith("c") ) {
				Label textLabel = new Label(game.multiplayerPlayerNameServer+": "+content.split("_",-1)[1].replace("###","_"),game.uiSkin,"chat");
				textLabel.setColor(game.uiSkin.get("iron",Color.class));
				textLabel.setFontScale(game.viewHeight.floatValue()/game.viewHeightMAX.floatValue());
				textLabel.setWrap(true);
				textLabel.setWidth(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720));
				float labelRealHeight = textLabel.getPrefHeight();
				chatText.add(textLabel).pad(0).left().bottom().size(MathUtils.clamp(game.viewWidth.floatValue()/2,540,720),labelRealHeight);
				chatText.row();
				chatPane.layout();
				chatPane.setScrollY(chatText.getHeight());
			} 
		}
	}

	/**
	 * Menu, Back or Escape leaves exactly like the Exit button, and F1 opens the lexicon. The
	 * method returns false in every case, reporting the key as not handled.
	 */
	@Override
	public boolean keyDown(int keycode) {
		if ( keycode == Keys.MENU || keycode == Keys.BACK || keycode == Keys.ESCAPE ) { 
			if ( game.networkPort != null ) {
				sendMessage("disconnect","");
				game.networkPort.terminate();
				game.networkPort = null;
			}
			game.mainMenuScreen = new MainMenuScreen(game);
			game.setScreen(game.mainMenuScreen);

		} else if ( keycode == Keys.F1 ) { //Open help documentation
			game.lexiconScreen = new LexiconScreen(game,game.duelSetupScreen);
			game.setScreen(game.lexiconScreen);
		}
		return false;
	}

}
