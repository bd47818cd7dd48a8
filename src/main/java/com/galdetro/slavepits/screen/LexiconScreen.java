/*
 * Builds a two-panel glossary screen: a category select box above a scrolling term list on the
 * left, and a scrolling description on the right, with an image above it for constellation
 * entries. Choosing a category rebuilds the term list from localized messages. Clicking a term
 * finds its description by matching the label text back against every message key. The category
 * listener uses the list, panes and skip buttons that create() builds after it, so the first fill
 * waits for render(), which fires a change event while the list is empty. The exit button, Escape
 * and the configured key all return to the stored screen and unload the three constellation
 * backgrounds.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.SelectBoxFontScaling;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;
import java.util.Collections;

/**
 * All widgets sit on the inherited stage at absolute positions derived from the game's view size
 * and the two background panels, and are built by create(), which the constructor calls.
 */
public class LexiconScreen extends BaseScreen{

	/**
	 * Screen restored on exit; dispose() is then called on this lexicon screen, not on the one
	 * stored here.
	 */
	private BaseScreen previousScreen;
	
	/**
	 * Nine-patch panels behind the left column and the right board; most other widgets take their
	 * position or size from these two.
	 */
	private NinePatchActor termListBackground, descriptionBackground;
	/**
	 * Holds one Label per term of the selected category; while it has no children, render() fires
	 * a category change event to fill it.
	 */
	private VerticalGroup termList;
	private ScrollPane termPane;
	/**
	 * Shown only when the term list is taller than the room left for it in the panel.
	 */
	private Button skipTermPane;
	/**
	 * Items are localized category names; the change listener compares the selection against them
	 * ignoring case.
	 */
	private SelectBoxFontScaling<String> categories;
	/**
	 * Visible only for "lexicon.constellation.*" entries; when shown, its height pushes the
	 * description pane down.
	 */
	private BaseActor termDescriptionImage;
	private Label termDescription;
	private ScrollPane descriptionPane;
	/**
	 * Shown only when the description text is taller than the space left on the board.
	 */
	private Button skipDescriptionPane;
	/**
	 * Label currently highlighted as chosen; null until the first click, and recolored back to
	 * silver when another label replaces it.
	 */
	private Label selectedEntry;
	
	public LexiconScreen (SlavePitsGame game, BaseScreen screen) {
		
		super(game);
		
		this.previousScreen = screen;
		
		// create() runs inside the constructor, so every widget field is set before the screen can
		// be shown or rendered.
		create();
		
	}
	
	@Override
	public void create() {
		
		// finishLoading() blocks until these three textures are ready, so the click handler can
		// fetch them with manager.get() at once.
		game.manager.load(game.getOverridenFilename("data/backgrounds/constcombo.jpg"), Texture.class);
		game.manager.load(game.getOverridenFilename("data/backgrounds/constparry.jpg"), Texture.class);
		game.manager.load(game.getOverridenFilename("data/backgrounds/constrage.jpg"), Texture.class);
		game.manager.finishLoading();
		
		// Left panel: width, height, x and y each come from a UIHelpers proportion helper given
		// two percentages, and the left column's widgets are placed relative to this panel.
		this.termListBackground = new NinePatchActor(game.uiSkin.get("scrollpanel-vertical", NinePatch.class));
		this.termListBackground.setWidth(UIHelpers.calcWidthProportion(this.game, 20.0f, 35.0f));
		this.termListBackground.setHeight(UIHelpers.calcHeightProportion(this.game, 80.0f, 89.0f));
		this.termListBackground.setX(UIHelpers.calcWidthProportion(this.game, 10.0f, 1.0f));
		this.termListBackground.setY(UIHelpers.calcHeightProportion(this.game, 15.0f, 10.0f));
		stage.addActor(this.termListBackground);
		
		// Right board shares the left panel's y and height, so both panels line up top and bottom.
		this.descriptionBackground = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
		this.descriptionBackground.setWidth(UIHelpers.calcWidthProportion(this.game, 60.0f, 63.0f));
		this.descriptionBackground.setHeight(UIHelpers.calcHeightProportion(this.game, 80.0f, 89.0f));
		this.descriptionBackground.setX(UIHelpers.calcWidthProportion(this.game, 30.0f, 36.0f));
		this.descriptionBackground.setY(UIHelpers.calcHeightProportion(this.game, 15.0f, 10.0f));
		stage.addActor(this.descriptionBackground);
		
		this.categories = UIHelpers.createSelectBox(this.game, UIHelpers.calcHeightProportion(this.game, 20.0f, 20.0f), UIHelpers.calcHeightProportion(this.game, 4.55f, 4.55f), "default", 1.0f);
				
		// The same six messages are the select box items and the values the listener tests
		// against, so item text and branch tests must come from the same keys.
		String [] availableCategories = {PropertiesReader.getMessage(this.game.gameMessages, "common.combat"),
				PropertiesReader.getMessage(this.game.gameMessages, "common.constellations"),
				PropertiesReader.getMessage(this.game.gameMessages, "common.effects"),
				PropertiesReader.getMessage(this.game.gameMessages, "common.general"),
				PropertiesReader.getMessage(this.game.gameMessages, "common.lore"),
				PropertiesReader.getMessage(this.game.gameMessages, "common.opponents")
				};
		this.categories.setItems(availableCategories);
		// Selected before the listener is attached, so no change event fires here; termList and
		// the panes it would touch do not exist yet.
		this.categories.setSelected(PropertiesReader.getMessage(this.game.gameMessages, "common.combat"));
		this.categories.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				
				// Filled by the matching branch and then turned into labels. If the selection
				// matches no branch, the list stays empty and the term list is only cleared.
				ArrayList <String> topicList = new ArrayList <String> ();
				
				// Branches are tested in order with equalsIgnoreCase, so if two categories
				// localize to text equal ignoring case, the earlier branch wins.
				if (categories.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.combat"))) {
					
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.attack"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.parry"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.dodge"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.chain"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.rispos"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.pressu"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.assault"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.life"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.stamin"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.balanc"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.vulnerablespot"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.hit"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.scenario"));
					// Sorted by the natural String order of the localized text, so the order
					// follows the current language rather than the keys.
					Collections.sort(topicList);
					
				} else if (categories.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.constellations"))) {
					
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.constellation"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.constellation.combo"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.constellation.parry"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.constellation.rage"));
					Collections.sort(topicList);
					
				} else if (categories.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.general"))) {
					
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.combo"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.factions"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.reputation"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.phase"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.profits"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.services"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.surge"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.talent"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.weapons"));
					Collections.sort(topicList);
					
				} else if (categories.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.effects"))) {
					
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.buff.frenzy"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.buff.rage"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.buff.ready"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.buff.charge"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.buff.adrena"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.debuff.stun"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.debuff.bleed"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.debuff.exhaus"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.debuff.weaken"));
					Collections.sort(topicList);
					
				} else if (categories.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.lore"))) {
					
					// This branch is not sorted, so lore entries appear in the order they are
					// added here.
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.lore.cabal"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.lore.calima"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.lore.crafters"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.lore.trueworshippers"));
					topicList.add(PropertiesReader.getMessage(game.gameMessages, "common.lore.worshippers"));
					
				} else if (categories.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.opponents"))) {
										
					// An opponent is listed only when the achievements map holds a non-null value
					// for its key; if none qualify, the list stays empty.
					if (game.achievements.get("adam") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.adam.name"));
					}
	
					if (game.achievements.get("ayla") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.ayla.name"));
					}
					
					if (game.achievements.get("boris") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.boris.name"));
					}
					
					if (game.achievements.get("diego") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.diego.name"));
					}
					
					if (game.achievements.get("emma") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.emma.name"));
					}
					
					if (game.achievements.get("fenris") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.fenris.name"));
					}
					
					if (game.achievements.get("lea") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.lea.name"));
					}
					
					if (game.achievements.get("min") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.min.name"));
					}
					
					if (game.achievements.get("onur") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.onur.name"));
					}
					
					if (game.achievements.get("ponte") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.ponte.name"));
					}
					
					if (game.achievements.get("roe") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.roe.name"));
					}
					
					if (game.achievements.get("randombandit") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.randombandit.name"));
					}
					
					if (game.achievements.get("randomcrafter") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.randomcrafter.name"));
					}
					
					if (game.achievements.get("randommercenary") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.randommercenary.name"));
					}
					
					if (game.achievements.get("randomnoble") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.randomnoble.name"));
					}
					
					if (game.achievements.get("randomslave") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.randomslave.name"));
					}
					
					if (game.achievements.get("randomworshipper") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.randomworshipper.name"));
					}
					
					if (game.achievements.get("scala") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.scala.name"));
					}
					
					if (game.achievements.get("tara") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.tara.name"));
					}
					
					if (game.achievements.get("trent") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.trent.name"));
					}
					
					if (game.achievements.get("luntian") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.zola.luntian"));
					}
	    			
					if (game.achievements.get("blaire") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.zola.blaire"));
					}
					
					if (game.achievements.get("nattfrid") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.zola.nattfrid"));
					}
	    			
					if (game.achievements.get("sarah") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.zola.sarah"));
					}
					
					if (game.achievements.get("rishi") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.zola.rishi"));
					}
					
					if (game.achievements.get("bastien") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.zola.bastien"));
					}
					
					if (game.achievements.get("san") != null) {
						topicList.add(PropertiesReader.getMessage(game.gameMessages, "talk.zola.san"));
					}
					
					Collections.sort(topicList);
					
				}
				
				
				// selectedEntry is not reset here, so it may still refer to a removed label until
				// the next click replaces it.
				termList.clearChildren();
				
				// One shrink factor shared by every label of the list, so all terms end up at the
				// same font scale.
				float sizeControl = 1.0f;
				
				for (String currTopic : topicList) {
					
					Label newTerm = new Label (currTopic, game.uiSkin, "default");
					newTerm.setAlignment(Align.topLeft);
					newTerm.setColor(game.uiSkin.get("silver", Color.class));
					// Each label gets its own listener that handles selection on release and hover
					// coloring on enter and exit.
					newTerm.addListener(new InputListener() {

						@Override
						public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
							// Returning true claims the touch so scene2d delivers the matching
							// touchUp to this listener.
							return true;
						}

						@Override
						public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
							
							Label actor = (Label)event.getListenerActor();
							if (selectedEntry != null) selectedEntry.setColor(game.uiSkin.get("silver", Color.class));
							selectedEntry = actor;
							selectedEntry.setColor(game.uiSkin.get("lightiron", Color.class));
							// Stays empty when no key matches. The description text is then left
							// as it was, and the image is hidden because "" has no constellation
							// prefix.
							String realKey = "";
							// Every message key is scanned, and the first "common." or "talk.*.name"
							// key whose text matches the label, ignoring case, decides the
							// description. If two keys share the same text, which one wins depends
							// on the set's iteration order; the "talk.zola.*" labels share theirs
							// with the champions' ".name" keys, so only those are matched.
							for (String currKey : game.gameMessages.stringPropertyNames()) {
								if (currKey.startsWith("common.")) {
									if (PropertiesReader.getMessage(game.gameMessages, currKey).equalsIgnoreCase(selectedEntry.getText().toString())) {
										// For example, "common.parry" becomes "lexicon.parry";
										// replace() swaps every occurrence of "common" in the key,
										// not only the prefix.
										realKey = currKey.replace("common", "lexicon");
										termDescription.setText(PropertiesReader.getMessage(game.gameMessages, realKey, game.violenceFilter));
										break;
									}
								} else if (currKey.startsWith("talk.") && currKey.endsWith(".name")) {
									if (PropertiesReader.getMessage(game.gameMessages, currKey).equalsIgnoreCase(selectedEntry.getText().toString())) {
										// A key such as "talk.ayla.name" maps to "talk.ayla.info".
										realKey = currKey.replace(".name", ".info");
										termDescription.setText(PropertiesReader.getMessage(game.gameMessages, realKey, game.violenceFilter));
										break;
									}
								}
							}
							
							
							// Vertical room for the text: board height minus a 34 top margin and a
							// 26 bottom margin.
							float maxHeight = descriptionBackground.getHeight() - 34.0f - 26.0f;
							if (realKey.startsWith("lexicon.constellation.")) {
								
								// substring(22) drops the 22-character "lexicon.constellation."
								// prefix, so "lexicon.constellation.rage" loads
								// "data/backgrounds/constrage.jpg", one of the textures loaded in
								// create(). The image is square, with a side of 75% of board width
								// (100% in portrait mode) minus 68; a landscape board 800 wide
								// gives 600 - 68 = 532.
								termDescriptionImage.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/const" + realKey.substring(22) + ".jpg"), Texture.class), 
								descriptionBackground.getWidth() * (game.portraitmode ? 100 : 75) / 100 - 68.0f,
								descriptionBackground.getWidth() * (game.portraitmode ? 100 : 75) / 100 - 68.0f);
								termDescriptionImage.setVisible(true);
								// The image and a 10 gap below it come out of the room left for
								// text.
								maxHeight = maxHeight - termDescriptionImage.getHeight() - 10.0f;
								
							} else {
								termDescriptionImage.setVisible(false);
							}
							
							// Text taller than the room is clipped to a scrolling pane with the
							// skip button shown; otherwise the pane fits the text exactly.
							if(termDescription.getPrefHeight() > (maxHeight)) {
								descriptionPane.setHeight(maxHeight);
								skipDescriptionPane.setVisible(true);
							} else {
								descriptionPane.setHeight(termDescription.getPrefHeight());
								skipDescriptionPane.setVisible(false);
							}
							
							// layout() settles the pane's size before it is positioned. Its top is
							// pinned 34 below the board top, and lowered by the image height plus
							// 10 when the image is visible.
							descriptionPane.layout();
							descriptionPane.setY(descriptionBackground.getY() + descriptionBackground.getHeight() - 34.0f - descriptionPane.getHeight() - (termDescriptionImage.isVisible() ? termDescriptionImage.getHeight() + 10.0f : 0.0f));
							// A scrollY of 0 is the top of the content, so each newly chosen entry
							// starts at its first line.
							descriptionPane.setScrollY(0);
							
						}

						@Override
						public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
							Label actor = (Label)event.getListenerActor();
							// Hover highlight applies only to unselected labels, so leaving the
							// selected one keeps its highlight.
							if (actor != selectedEntry) actor.setColor(game.uiSkin.get("lightiron", Color.class));
						}

						@Override
						public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
							Label actor = (Label)event.getListenerActor();
							if (actor != selectedEntry) actor.setColor(game.uiSkin.get("silver", Color.class));
						}
						
					});		
					
					// Base scale is set before measuring, so the widths checked below are at full
					// size for this view height.
					newTerm.setFontScale((game.viewHeight) / game.heightBASE);
					
					// Shrinks in 0.05 steps until this label fits the list width; since the factor
					// is never reset, it ends at the smallest value any label needed. A label 300
					// wide in a list 250 wide goes 1.0, 0.95, 0.90, 0.85, then stops at 0.80,
					// since 240 < 250.
					while (newTerm.getPrefWidth() * sizeControl >= termList.getWidth()) {
						sizeControl -= 0.05f;
					}
					
					termList.addActor(newTerm);
				
				}

				// The shared factor is applied only after all labels are measured, so earlier
				// labels also get any later shrink.
				for (Actor currLabel : termList.getChildren()) {
					((Label)currLabel).setFontScale((game.viewHeight / game.heightBASE) * sizeControl);
				}
				
				// invalidate() makes the group recompute its preferred height from the rescaled
				// labels before that height is read.
				termList.invalidate();
				termList.setHeight(termList.getPrefHeight());
				// Room for the list: panel height minus the 50 top margin, the select box height,
				// a 2% gap under the box and a 38 bottom margin.
				float maxHeight = termListBackground.getHeight() - 50.0f - categories.getPrefHeight() - UIHelpers.calcHeightProportion(game, 2.0f, 2.0f) - 38.0f;
				if(termList.getHeight() > (maxHeight)) {
					termPane.setHeight(maxHeight);
					skipTermPane.setVisible(true);
				} else {
					termPane.setHeight(termList.getHeight());
					skipTermPane.setVisible(false);
				}
				
				termPane.layout();
				// The pane hangs below the select box, separated by the same 2% gap used in the
				// height calculation, and starts scrolled to the top.
				termPane.setY(categories.getY() - UIHelpers.calcHeightProportion(game, 2.0f, 2.0f) - termPane.getHeight());
				termPane.setScrollY(0);
				
			}
			
		});
		// The select box is centered in the left panel, with its top 50 below the panel's top
		// edge.
		categories.setX(termListBackground.getX() + (termListBackground.getWidth() / 2.0f) - (categories.getWidth() / 2.0f));
		categories.setY(termListBackground.getY() + termListBackground.getHeight() - 50.0f - categories.getPrefHeight());
		stage.addActor(categories);
				
		this.termList = new VerticalGroup();
		this.termList.setWidth(UIHelpers.calcWidthProportion(game, 15.0f, 30.0f));
		
		this.termPane = new ScrollPane(this.termList);
		// Hovering gives the pane scroll focus so the mouse wheel scrolls it; leaving clears the
		// focus.
		this.termPane.addListener(new InputListener() {

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				stage.setScrollFocus(event.getListenerActor());
			}

			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				stage.setScrollFocus(null);
			}
			
		});
		// The vertical scroll bar is always present, and touch flicking is off, so scrolling comes
		// from the wheel, the bar or the skip button.
		this.termPane.setForceScroll(false, true);
		this.termPane.setFlickScroll(false);
		this.termPane.setOverscroll(false, true);
		this.termPane.setWidth(this.termList.getWidth());
		this.termPane.setX(termListBackground.getX() + (termListBackground.getWidth() / 2.0f) - (termPane.getWidth() / 2.0f));
		stage.addActor(this.termPane);
		
		// The "skip" button is turned 270 degrees about its center, which setTransform(true)
		// allows.
		this.skipTermPane = new Button(game.uiSkin, "skip");
		this.skipTermPane.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
			return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// scene2d measures y upward, so the rectangle at (0,0) is the content's bottom
				// edge, and this jumps to the end of the list.
				termPane.scrollTo(0, 0, 0, 0);
			}
			
		});
		this.skipTermPane.setVisible(false);
		this.skipTermPane.setWidth(UIHelpers.calcHeightProportion(game, 4.0f, 4.0f));
		this.skipTermPane.setHeight(UIHelpers.calcHeightProportion(game, 4.0f, 4.0f));
		this.skipTermPane.setTransform(true);
		this.skipTermPane.rotateBy(270);
		this.skipTermPane.setOrigin(this.skipTermPane.getWidth() / 2.0f, this.skipTermPane.getHeight() / 2.0f);
		// Placed near the panel's bottom-right corner: inset by 110% of its width from the right
		// edge and raised 10% of its height from the bottom.
		this.skipTermPane.setX(termListBackground.getX() + termListBackground.getWidth() - this.skipTermPane.getWidth() * 110.0f / 100.0f);
		this.skipTermPane.setY(termListBackground.getY() + this.skipTermPane.getHeight() * 10.0f / 100.0f);
		stage.addActor(this.skipTermPane);
		
		// Starts with the "empty.png" figure at full square size, so its height is known for the
		// initial layout; it stays hidden until a constellation entry is chosen.
		this.termDescriptionImage = new BaseActor();
		this.termDescriptionImage.setTexture(game.manager.get(game.getOverridenAsset("data/figures/empty.png"), Texture.class), 
				descriptionBackground.getWidth() * (game.portraitmode ? 100 : 75) / 100 - 68.0f,
				descriptionBackground.getWidth() * (game.portraitmode ? 100 : 75) / 100 - 68.0f);
		this.termDescriptionImage.setX(descriptionBackground.getX() + (descriptionBackground.getWidth() / 2.0f) - (this.termDescriptionImage.getWidth() / 2.0f));
		this.termDescriptionImage.setY(descriptionBackground.getY() + descriptionBackground.getHeight() - 34.0f - this.termDescriptionImage.getHeight());
		this.termDescriptionImage.setVisible(false);
		stage.addActor(this.termDescriptionImage);
		
		// Before any term is chosen, the pane shows the "lexicon.intro" message.
		this.termDescription = new Label(PropertiesReader.getMessage(this.game.gameMessages, "lexicon.intro"), game.uiSkin, "default");
		this.termDescription.setAlignment(Align.topLeft);
		this.termDescription.setColor(game.uiSkin.get("silver", Color.class));
		this.termDescription.setWrap(true);
		this.termDescription.setFontScale((game.viewHeight) / game.heightBASE);
		// 68 leaves 34 on each side, matching the pane's x offset of 34 from the board.
		this.termDescription.setWidth(descriptionBackground.getWidth() - 68.0f);
		stage.addActor(this.termDescription);
		
		this.descriptionPane = new ScrollPane(this.termDescription);
		this.descriptionPane.addListener(new InputListener() {

			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				stage.setScrollFocus(event.getListenerActor());
			}

			@Override
			public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
				stage.setScrollFocus(null);
			}
			
		});
		this.descriptionPane.setForceScroll(false, true);
		this.descriptionPane.setFlickScroll(false);
		this.descriptionPane.setOverscroll(false, true);
		this.descriptionPane.setWidth(this.termDescription.getWidth());
		this.descriptionPane.setX(descriptionBackground.getX() + 34.0f);
		// The first layout uses the same sizing and top-pinning as the click handler, without an
		// image offset.
		this.descriptionPane.setHeight(this.termDescription.getPrefHeight());
		this.descriptionPane.layout();
		this.descriptionPane.setY(descriptionBackground.getY() + descriptionBackground.getHeight() - 34.0f - descriptionPane.getHeight());
		this.descriptionPane.setScrollY(0);
		
		// In portrait mode, dragging scrolls the description, since flick scrolling is off;
		// otherwise hovering gives it wheel focus.
		if (game.portraitmode) {
			this.descriptionPane.addListener(new DragListener() {

				@Override
				public void drag(InputEvent event, float x, float y, int pointer) {
					super.drag(event, x, y, pointer);
					// The drag's vertical delta is cast to int, dropping any fraction, and is
					// added to the current scroll amount.
					descriptionPane.setScrollY(descriptionPane.getScrollY() + (int)getDeltaY());
				}
				
			});
		} else {
			this.descriptionPane.addListener(new InputListener() {

				@Override
				public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
					stage.setScrollFocus(event.getListenerActor());
				}

				@Override
				public void exit(InputEvent event, float x, float y, int pointer, Actor toActor) {
					stage.setScrollFocus(null);
				}
				
			});
		}
		stage.addActor(this.descriptionPane);
		
		this.skipDescriptionPane = new Button(game.uiSkin, "skip");
		this.skipDescriptionPane.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				descriptionPane.scrollTo(0, 0, 0, 0);
			}
			
		});
		this.skipDescriptionPane.setVisible(false);
		// Same square size, rotation and style as the term list's skip button, but inset by 150%
		// of its width from the board's right edge and 50% of its height from the bottom.
		this.skipDescriptionPane.setWidth(UIHelpers.calcHeightProportion(game, 4.0f, 4.0f));
		this.skipDescriptionPane.setHeight(UIHelpers.calcHeightProportion(game, 4.0f, 4.0f));
		this.skipDescriptionPane.setTransform(true);
		this.skipDescriptionPane.rotateBy(270);
		this.skipDescriptionPane.setOrigin(this.skipDescriptionPane.getWidth() / 2.0f, this.skipDescriptionPane.getHeight() / 2.0f);
		this.skipDescriptionPane.setX(descriptionBackground.getX() + descriptionBackground.getWidth() - this.skipDescriptionPane.getWidth() * 150.0f / 100.0f);
		this.skipDescriptionPane.setY(descriptionBackground.getY() + this.skipDescriptionPane.getHeight() * 50.0f / 100.0f);
		stage.addActor(this.skipDescriptionPane);

		// Leaving through this button has the same effect as Escape or the configured key in
		// keyDown().
		final TextButton exitButton = new TextButton(PropertiesReader.getMessage(this.game.gameMessages, "common.exit"), game.uiSkin, "base");
		exitButton.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				
				// The screen switch happens before dispose(), which unloads this screen's
				// constellation textures.
				game.setScreen(previousScreen);
				dispose();
				
			}
			
				
		});
		// Font scale is the view ratio divided by 3/4, about 1.33 times the term labels' scale,
		// and the side padding is 10 times the view ratio.
		exitButton.getLabel().setFontScale((game.viewHeight) / (game.heightBASE * 3.0f / 4.0f));
		exitButton.getLabelCell().padLeft(game.viewHeight / (game.heightBASE / 10.0f)).padRight(game.viewHeight / (game.heightBASE / 10.0f));
		// MathUtils.clamp keeps the width at 8% of view height, raised to the button's preferred
		// width and capped at the view height; a long translated label therefore widens the
		// button.
		exitButton.setWidth(MathUtils.clamp(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f), exitButton.getPrefWidth(), game.viewHeight));
		exitButton.setHeight(UIHelpers.calcHeightProportion(game, 8.0f, 8.0f));
		// Centered horizontally below the two panels.
		exitButton.setX(UIHelpers.calcWidthProportion(this.game, 50.0f, 50.0f) - (exitButton.getWidth() / 2.0f));
		exitButton.setY(UIHelpers.calcHeightProportion(this.game, 5.0f, 1.0f));
		stage.addActor(exitButton);
		
	}
	
	@Override
	public void render(float delta) {
		
		// Advances any asynchronous loads queued on the shared asset manager.
		this.game.manager.update();
		
		this.stage.act(delta);
		
		// Populate the term list for the initially selected category
		if (!this.termList.hasChildren()) {
			// The first frame fills the list for the preselected category. A category with no
			// entries, such as opponents with no achievements, leaves the list empty, so this
			// fires again each frame.
			this.categories.fire(new ChangeListener.ChangeEvent());
		}
			
	    Gdx.gl.glClearColor(0, 0, 0, 1);
	    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
	    
	    this.stage.draw();
		
	}
	
	@Override
	public boolean keyDown(int keycode) {
		
		// Input.Keys.valueOf converts the configured key name to a key code, so either key leaves
		// the screen.
		if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.valueOf(this.game.nextkey)) {
			
			this.game.setScreen(this.previousScreen);
			dispose();
			// Both paths return false, so the key event is not reported as handled.
			return false;
		}
		
		return false;
	}
	
	@Override
	public void dispose() {
		
		// Releases the three constellation backgrounds loaded at the start of create().
		this.game.manager.unload(game.getOverridenAsset("data/backgrounds/constcombo.jpg"));
		this.game.manager.unload(game.getOverridenAsset("data/backgrounds/constparry.jpg"));
		this.game.manager.unload(game.getOverridenAsset("data/backgrounds/constrage.jpg"));

	}

}
