/*
 * Shows an editor for an AI behavior string shaped as defense#attackEntries#useEntries, where
 * entries inside a section are joined by ';' and each entry is colon-separated, such as
 * attack:stamin:own:less:100. The constructor stores the string and calls create(), which parses
 * it into a defense selector plus one label-and-remove-button row per attack or use entry, keeping
 * the raw entries in defenseValues, attackValues and useValues. Add buttons build a new entry from
 * three select boxes and a number field, and remove buttons drop one. Both keep actorOrder, a
 * top-to-bottom list of the laid-out actors, in step with the value lists so everything below a
 * change moves by one row. The ok button joins the lists back into a string, hands it to the
 * previous setup screen and returns to it; cancel returns without writing anything.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.SelectBoxFontScaling;
import com.galdetro.slavepits.actor.TextFieldFontScaling;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;

public class AIMenuScreen extends BaseScreen {
	/**
	 * Screen shown again by both the ok and cancel buttons; ok also stores the rebuilt string in
	 * its hostAIbehavior when it is a duel, prep or tournament setup screen.
	 */
	private BaseScreen previousScreen;
	/**
	 * The string under edit, split once in create() and replaced by the joined result only when ok
	 * passes its checks.
	 */
	private String behavior;
	/**
	 * Actors in the order they appear from top to bottom. Attack rows sit as label/button pairs
	 * between the attack add button and useLabel, and use rows sit between the use add button and
	 * infoLabel. Add and remove handlers find rows and shift the actors after them by index in
	 * this list.
	 */
	private ArrayList<Actor> actorOrder;
	/**
	 * Holds a single entry at index 0, for example "parry:40", which both defense listeners
	 * overwrite on every change.
	 */
	private ArrayList<String> defenseValues;
	/**
	 * Raw attack entries in the same order as their rows in actorOrder; the remove handler picks
	 * the entry to drop from that positional match.
	 */
	private ArrayList<String> attackValues;
	private ArrayList<String> useValues;
	private SelectBoxFontScaling<String> defenseParam1Select;
	private TextFieldFontScaling defenseValueSelect;
	private SelectBoxFontScaling<String> attackParam1Select;
	private SelectBoxFontScaling<String> attackParam2Select;
	private SelectBoxFontScaling<String> attackParam3Select;
	private TextFieldFontScaling attackValueSelect;
	private SelectBoxFontScaling<String> useParam1Select;
	private SelectBoxFontScaling<String> useParam2Select;
	private SelectBoxFontScaling<String> useParam3Select;
	private TextFieldFontScaling useValueSelect;
	/**
	 * Kept as a field because its index in actorOrder marks where the attack rows end.
	 */
	private Label attackLabel;
	private Label useLabel;	
	/**
	 * Red message line for input warnings; its index in actorOrder marks where the use rows end.
	 */
	private Label infoLabel;
	
	/**
	 * The lists are created before create() runs, because create() and createNewRow fill them
	 * while building the initial rows.
	 */
	public AIMenuScreen(final SlavePitsGame theGame, final BaseScreen previousScreen, final String currentBehavior) {
		super(theGame);
		actorOrder = new ArrayList<Actor>();
		defenseValues = new ArrayList<String>();
		attackValues = new ArrayList<String>();
		useValues = new ArrayList<String>();
		
		this.previousScreen = previousScreen;
		behavior = currentBehavior;
		
		create();
	}
	
	@Override
	public void create() {
		// create "defense:" label
		Label defenseLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "common.defense")+":", game.uiSkin, "default");
		// Scales the text with the screen height; for example, a viewHeight twice heightBASE
		// doubles the font size.
		defenseLabel.setFontScale(game.viewHeight/game.heightBASE);
		defenseLabel.setX(UIHelpers.calcWidthProportion(game, 25f, 10f));
		defenseLabel.setY(UIHelpers.calcHeightProportion(game, 97f, 97f)-defenseLabel.getHeight()/2f);
		stage.addActor(defenseLabel);
		actorOrder.add(defenseLabel);
		
		// create defense param 1 select box
		String defensePart = behavior.split("#")[0];		
		
		defenseParam1Select = UIHelpers.createSelectBox(game, UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		String[] availableDefenses = {PropertiesReader.getMessage(game.gameMessages, "common.parry"), PropertiesReader.getMessage(game.gameMessages, "common.dodge")};
		defenseParam1Select.setItems(availableDefenses);
		// The text before the first ':' of the defense part picks the message key, so "dodge:30"
		// selects the text for common.dodge. A defense part without ':' makes substring receive -1
		// and throw. The listener is attached only afterwards, so it does not run for this initial
		// choice.
		defenseParam1Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common."+defensePart.substring(0, defensePart.indexOf(":"))));
		// Rebuilds the single defense entry from the chosen option and the current number text. It
		// writes the same string as the text field's listener, so editing either control keeps
		// defenseValues[0] current.
		defenseParam1Select.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(defenseParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.parry"))) {
					defenseValues.set(0, "parry:"+defenseValueSelect.getText());
				}
				else {
					defenseValues.set(0, "dodge:"+defenseValueSelect.getText());
				}				
			}
		});
		// Each control gets its preferred width because the next control's X is chained from this
		// one's right edge.
		defenseParam1Select.setWidth(defenseParam1Select.getPrefWidth());
		defenseParam1Select.setX(defenseLabel.getX()+UIHelpers.calcWidthProportion(game, 2f, 2f));
		defenseParam1Select.setY(defenseLabel.getY()-defenseParam1Select.getHeight());
		stage.addActor(defenseParam1Select);
		actorOrder.add(defenseParam1Select);
		
		// create defense value select
		defenseValueSelect = UIHelpers.createTextField(game, UIHelpers.calcHeightProportion(game, 9.1f, 9.1f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		// Shows the text after the first ':', for example "30" from "dodge:30". It is set before
		// the listener below is attached, so no entry is written for it.
		defenseValueSelect.setText(defensePart.substring(defensePart.indexOf(":")+1));
		defenseValueSelect.setAlignment(Align.right);
		defenseValueSelect.addListener(new ChangeListener() {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				if(defenseParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.parry"))) {
					defenseValues.set(0, "parry:"+defenseValueSelect.getText());
				}
				else {
					defenseValues.set(0, "dodge:"+defenseValueSelect.getText());
				}				
			}
		});
		defenseValueSelect.setWidth(defenseValueSelect.getPrefWidth());
		defenseValueSelect.setX(defenseParam1Select.getX()+defenseParam1Select.getWidth()+UIHelpers.calcWidthProportion(game, 0.5f, 0.5f));
		defenseValueSelect.setY(defenseParam1Select.getY());
		stage.addActor(defenseValueSelect);
		actorOrder.add(defenseValueSelect);
		
		// The two listeners above call set(0, ...), which needs an existing element; this add
		// supplies it before any user edit can fire them.
		defenseValues.add(defensePart);
		
		// create attack label
		attackLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "common.attack")+":", game.uiSkin, "default");
		attackLabel.setFontScale(game.viewHeight/game.heightBASE);
		attackLabel.setX(defenseLabel.getX());
		// Places the attack header under the defense row with a gap of 2 percent of the height.
		attackLabel.setY(defenseValueSelect.getY()-attackLabel.getPrefHeight()-UIHelpers.calcHeightProportion(game, 2f, 2f));
		stage.addActor(attackLabel);
		actorOrder.add(attackLabel);
		
		// create attack param 1 select box
		attackParam1Select = UIHelpers.createSelectBox(game, UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		String[] availableAttackParams1 = {PropertiesReader.getMessage(game.gameMessages, "common.stamin"),
				PropertiesReader.getMessage(game.gameMessages, "common.balanc"),
				PropertiesReader.getMessage(game.gameMessages, "common.life"),
				PropertiesReader.getMessage(game.gameMessages, "common.pressu"),
				PropertiesReader.getMessage(game.gameMessages, "common.buff"),
				PropertiesReader.getMessage(game.gameMessages, "common.debuff")};
		attackParam1Select.setItems(availableAttackParams1);
		// Stamina is the default first choice, which is why param 2 and param 3 below start with
		// the own/other and comparison lists.
		attackParam1Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common.stamin"));
		// Narrows the second and third boxes to the choices that fit the chosen category and
		// resets the number to 100. Stamina, balance and life offer own/other with > or <.
		// Pressure offers only any with > or <. Buff and debuff offer any plus their named types,
		// with any as the only comparison.
		attackParam1Select.addListener(new ChangeListener () {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				String[] availableAttackParams2;
				String[] availableAttackParams3;				
				
				if(attackParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.stamin")) ||
						attackParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.balanc")) ||
						attackParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.life"))) {
					availableAttackParams2 = new String[] {PropertiesReader.getMessage(game.gameMessages, "common.own"),
							PropertiesReader.getMessage(game.gameMessages, "common.other")};
					attackParam2Select.setItems(availableAttackParams2);
					attackParam2Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common.own"));
					
					availableAttackParams3 = new String[] {">", "<"};
					attackParam3Select.setItems(availableAttackParams3);
					attackParam3Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "<"));
					
					attackValueSelect.setText("100");
				}
				else if(attackParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.pressu"))) {
					availableAttackParams2 = new String[] {PropertiesReader.getMessage(game.gameMessages, "common.any")};
					attackParam2Select.setItems(availableAttackParams2);
					attackParam2Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common.any"));
					
					availableAttackParams3 = new String[] {">", "<"};
					attackParam3Select.setItems(availableAttackParams3);
					attackParam3Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "<"));
					
					attackValueSelect.setText("100");
				}
				else if(attackParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff"))) {
					availableAttackParams2 = new String[] {PropertiesReader.getMessage(game.gameMessages, "common.any"), PropertiesReader.getMessage(game.gameMessages, "common.buff.adrena"),
							PropertiesReader.getMessage(game.gameMessages, "common.buff.charge"),
							PropertiesReader.getMessage(game.gameMessages, "common.buff.frenzy"),
							PropertiesReader.getMessage(game.gameMessages, "common.buff.rage"),
							PropertiesReader.getMessage(game.gameMessages, "common.buff.ready")};
					attackParam2Select.setItems(availableAttackParams2);
					attackParam2Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common.any"));
					
					availableAttackParams3 = new String[] {PropertiesReader.getMessage(game.gameMessages, "common.any")};
					attackParam3Select.setItems(availableAttackParams3);
					attackParam3Select.setSelected(PropertiesReader.getMessage(game.gameMessages, PropertiesReader.getMessage(game.gameMessages, "common.any")));
					
					attackValueSelect.setText("100");
				}
				else if(attackParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.debuff"))) {
					availableAttackParams2 = new String[] {PropertiesReader.getMessage(game.gameMessages, "common.any"),
							PropertiesReader.getMessage(game.gameMessages, "common.debuff.bleed"),
							PropertiesReader.getMessage(game.gameMessages, "common.debuff.exhaus"),
							PropertiesReader.getMessage(game.gameMessages, "common.debuff.stun")};
					attackParam2Select.setItems(availableAttackParams2);
					attackParam2Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common.any"));
					
					availableAttackParams3 = new String[] {PropertiesReader.getMessage(game.gameMessages, "common.any")};
					attackParam3Select.setItems(availableAttackParams3);
					attackParam3Select.setSelected(PropertiesReader.getMessage(game.gameMessages, PropertiesReader.getMessage(game.gameMessages, "common.any")));					
					
					attackValueSelect.setText("100");
				}
								
			}			
		});
		
		attackParam1Select.setWidth(attackParam1Select.getPrefWidth());
		attackParam1Select.setX(attackLabel.getX()+UIHelpers.calcWidthProportion(game, 2f, 2f));
		// Sits directly under the attack header, indented by 2 percent of the width.
		attackParam1Select.setY(attackLabel.getY()-attackParam1Select.getHeight());
		stage.addActor(attackParam1Select);
		actorOrder.add(attackParam1Select);
		
		// create attack param 2 select box
		attackParam2Select = UIHelpers.createSelectBox(game, UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		// Matches the stamina branch of the param 1 listener, since stamina is preselected.
		String[] availableAttackParams2 = {PropertiesReader.getMessage(game.gameMessages, "common.own"),
				PropertiesReader.getMessage(game.gameMessages, "common.other")};
		attackParam2Select.setItems(availableAttackParams2);
		attackParam2Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common.own"));
		attackParam2Select.setWidth(attackParam2Select.getPrefWidth());
		attackParam2Select.setX(attackParam1Select.getX()+attackParam1Select.getWidth()+UIHelpers.calcWidthProportion(game, 0.5f, 0.5f));
		attackParam2Select.setY(attackParam1Select.getY());
		stage.addActor(attackParam2Select);
		actorOrder.add(attackParam2Select);
		
		// create attack param 3 select box
		attackParam3Select = UIHelpers.createSelectBox(game, UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);		
		// Comparison symbols are used directly as items and are mapped to the tokens more and less
		// when an entry is built.
		String[] availableAttackParams3 = {">", "<"};
		attackParam3Select.setItems(availableAttackParams3);
		attackParam3Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "<"));
		attackParam3Select.setWidth(attackParam3Select.getPrefWidth());
		attackParam3Select.setX(attackParam2Select.getX()+attackParam2Select.getWidth()+UIHelpers.calcWidthProportion(game, 0.5f, 0.5f));
		attackParam3Select.setY(attackParam2Select.getY());
		stage.addActor(attackParam3Select);
		actorOrder.add(attackParam3Select);
		
		// create attack value select
		attackValueSelect = UIHelpers.createTextField(game, UIHelpers.calcHeightProportion(game, 9.1f, 9.1f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		// 100 is the largest value the add button accepts.
		attackValueSelect.setText("100");
		attackValueSelect.setAlignment(Align.right);
		attackValueSelect.setWidth(attackValueSelect.getPrefWidth());
		attackValueSelect.setX(attackParam3Select.getX()+attackParam3Select.getWidth()+UIHelpers.calcWidthProportion(game, 0.5f, 0.5f));
		attackValueSelect.setY(attackParam3Select.getY());
		stage.addActor(attackValueSelect);
		actorOrder.add(attackValueSelect);
		
		// create add button
		Button attackAdd = new Button(game.uiSkin, "add");		
		// A square button as tall as the value field, so it lines up with the row.
		attackAdd.setWidth(attackValueSelect.getHeight());
		attackAdd.setHeight(attackValueSelect.getHeight());
		attackAdd.addListener(new InputListener(){

			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button){
				// Returning true makes scene2d deliver the matching touchUp to this listener,
				// where the real work happens; the other buttons use the same pattern.
				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				try {
					// Accepts whole numbers from 0 to 100 inclusive. Negative values, values of
					// 101 or more, and text that does not parse all show the number warning and
					// reset the field to 100 without adding a row.
					int selectedValue = Integer.parseInt(attackValueSelect.getText());
					if(selectedValue < 0 || selectedValue >= 101) {
						infoLabel.setText(PropertiesReader.getMessage(game.gameMessages, "game.ai.warning.number"));
						attackValueSelect.setText("100");
						return;
					}
					
					// build the new attack logic string from the selections
					String newAttackLogic = "attack:";
					// Maps the shown category text back to its token; for example, stamina, own, <
					// and 50 end up as "attack:stamin:own:less:50".
					if(attackParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.stamin"))) {
						newAttackLogic = newAttackLogic+"stamin:";
					}
					else if(attackParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.balanc"))) {
						newAttackLogic = newAttackLogic+"balanc:";
					}
					else if(attackParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.life"))) {
						newAttackLogic = newAttackLogic+"life:";
					}
					else if(attackParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.pressu"))) {
						newAttackLogic = newAttackLogic+"pressu:";
					}
					else if(attackParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff"))) {
						newAttackLogic = newAttackLogic+"buff:";
					}
					else if(attackParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.debuff"))) {
						newAttackLogic = newAttackLogic+"debuff:";
					}
					
					// Second token: own/other for stats, any for pressure, or a named buff or
					// debuff type, matched by the localized text shown in the box.
					if(attackParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.any"))) {
						newAttackLogic = newAttackLogic+"any:";
					}
					else if(attackParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.own"))) {
						newAttackLogic = newAttackLogic+"own:";
					}
					else if(attackParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.other"))) {
						newAttackLogic = newAttackLogic+"other:";
					}
					else if(attackParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff.adrena"))) {
						newAttackLogic = newAttackLogic+"adrena:";
					}
					else if(attackParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff.charge"))) {
						newAttackLogic = newAttackLogic+"charge:";
					}
					else if(attackParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff.frenzy"))) {
						newAttackLogic = newAttackLogic+"frenzy:";
					}
					else if(attackParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff.rage"))) {
						newAttackLogic = newAttackLogic+"rage:";
					}
					else if(attackParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff.ready"))) {
						newAttackLogic = newAttackLogic+"ready:";
					}
					else if(attackParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.debuff.bleed"))) {
						newAttackLogic = newAttackLogic+"bleed:";
					}
					else if(attackParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.debuff.exhaus"))) {
						newAttackLogic = newAttackLogic+"exhaus:";
					}
					else if(attackParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.debuff.stun"))) {
						newAttackLogic = newAttackLogic+"stun:";
					}
					
					// Third token: any for buff and debuff, otherwise more for ">" and less for
					// "<".
					if(attackParam3Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.any"))) {
						newAttackLogic = newAttackLogic+"any:";
					}
					else if(attackParam3Select.getSelected().equalsIgnoreCase(">")) {
						newAttackLogic = newAttackLogic+"more:";
					}
					else if(attackParam3Select.getSelected().equalsIgnoreCase("<")) {
						newAttackLogic = newAttackLogic+"less:";
					}
					
					// The label and button of the new row are inserted at useLabel's index, so
					// they land after every existing attack row and push useLabel down the list.
					// createNewRow returns the button, so the shift below starts at useLabel's new
					// index.
					newAttackLogic = newAttackLogic+selectedValue;		
					
					// Actors are being added to the list order
					Actor lastActorCreated = createNewRow("attack", newAttackLogic, actorOrder.lastIndexOf(useLabel));					
					
					// actors after the newly created row start at the next index
					int indexModify = actorOrder.lastIndexOf(lastActorCreated)+1;

					// all actors below the new entry must be moved down
					for(int i=indexModify;i<actorOrder.size();i++) {
						// Moves the use header, the use controls and rows, the info label and the
						// ok and cancel buttons down by one row pitch (0.5 percent of the height
						// plus a field height), matching the spacing createNewRow uses.
						actorOrder.get(i).setY(actorOrder.get(i).getY()-UIHelpers.calcHeightProportion(game, 0.5f, 0.5f)-useValueSelect.getHeight());
					}
					
					// reset info label if there is no error
					infoLabel.setText(" ");
				}
				catch (NumberFormatException nfe) {
					// Non-numeric or empty text lands here with the same warning and reset as an
					// out-of-range value.
					infoLabel.setText(PropertiesReader.getMessage(game.gameMessages, "game.ai.warning.number"));
					attackValueSelect.setText("100");
				}				
			}

		});
		// Leaves a gap of 1/216 of the view height between the value field and the add button.
		attackAdd.setX(attackValueSelect.getX()+attackValueSelect.getWidth()+game.viewHeight/216f);
		attackAdd.setY(attackValueSelect.getY());
		stage.addActor(attackAdd);
		actorOrder.add(attackAdd);
		
		// create an exisiting attack label and remove button for existing logic
		String attackPart = behavior.split("#")[1];
		
		// Each stored attack entry becomes a row, and orderIndex 0 means append. At this point
		// actorOrder ends with the attack add button, so these rows end up between it and
		// useLabel, which is added next. An empty attack section yields one empty entry whose
		// missing tokens make createNewRow throw.
		for(String currAttack:attackPart.split(";")) {
			createNewRow("attack", currAttack, 0);
		}
		
		// create "use:" label
		useLabel = new Label(PropertiesReader.getMessage(game.gameMessages, "common.use")+":", game.uiSkin, "default");
		useLabel.setFontScale(game.viewHeight/game.heightBASE);
		useLabel.setX(attackLabel.getX());
		// Places the use header below the attack rows built so far. With two attack rows, for
		// example, it sits two row pitches plus its own height plus 1 percent below the attack
		// selectors.
		useLabel.setY(attackParam1Select.getY()-(UIHelpers.calcHeightProportion(game, 0.5f, 0.5f)+attackValueSelect.getHeight())*attackValues.size()-
				useLabel.getPrefHeight()-UIHelpers.calcHeightProportion(game, 1f, 1f));
		stage.addActor(useLabel);
		actorOrder.add(useLabel);
		
		// create use param 1 select box
		useParam1Select = UIHelpers.createSelectBox(game, UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		// Reuses the attack category list, so use entries draw on the same six categories.
		useParam1Select.setItems(availableAttackParams1);
		useParam1Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common.stamin"));
		// Applies the same narrowing of choices as the attack category listener, but to the use
		// controls.
		useParam1Select.addListener(new ChangeListener () {

			@Override
			public void changed(ChangeEvent event, Actor actor) {
				String[] availableAttackParams2;
				String[] availableAttackParams3;				
				
				if(useParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.stamin")) ||
						useParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.balanc")) ||
						useParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.life"))) {
					availableAttackParams2 = new String[] {PropertiesReader.getMessage(game.gameMessages, "common.own"),
							PropertiesReader.getMessage(game.gameMessages, "common.other")};
					useParam2Select.setItems(availableAttackParams2);
					useParam2Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common.own"));
					
					availableAttackParams3 = new String[] {">", "<"};
					useParam3Select.setItems(availableAttackParams3);
					useParam3Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "<"));
					
					useValueSelect.setText("100");
				}
				else if(useParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.pressu"))) {
					availableAttackParams2 = new String[] {PropertiesReader.getMessage(game.gameMessages, "common.any")};
					useParam2Select.setItems(availableAttackParams2);
					useParam2Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common.any"));
					
					availableAttackParams3 = new String[] {">", "<"};
					useParam3Select.setItems(availableAttackParams3);
					useParam3Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "<"));
					
					useValueSelect.setText("100");
				}
				else if(useParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff"))) {
					availableAttackParams2 = new String[] {PropertiesReader.getMessage(game.gameMessages, "common.any"), PropertiesReader.getMessage(game.gameMessages, "common.buff.adrena"),
							PropertiesReader.getMessage(game.gameMessages, "common.buff.charge"),
							PropertiesReader.getMessage(game.gameMessages, "common.buff.frenzy"),
							PropertiesReader.getMessage(game.gameMessages, "common.buff.rage"),
							PropertiesReader.getMessage(game.gameMessages, "common.buff.ready")};
					useParam2Select.setItems(availableAttackParams2);
					useParam2Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common.any"));
					
					availableAttackParams3 = new String[] {PropertiesReader.getMessage(game.gameMessages, "common.any")};
					useParam3Select.setItems(availableAttackParams3);
					useParam3Select.setSelected(PropertiesReader.getMessage(game.gameMessages, PropertiesReader.getMessage(game.gameMessages, "common.any")));
					
					useValueSelect.setText("100");
				}
				else if(useParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.debuff"))) {
					availableAttackParams2 = new String[] {PropertiesReader.getMessage(game.gameMessages, "common.any"),
							PropertiesReader.getMessage(game.gameMessages, "common.debuff.bleed"),
							PropertiesReader.getMessage(game.gameMessages, "common.debuff.exhaus"),
							PropertiesReader.getMessage(game.gameMessages, "common.debuff.stun")};
					useParam2Select.setItems(availableAttackParams2);
					useParam2Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common.any"));
					
					availableAttackParams3 = new String[] {PropertiesReader.getMessage(game.gameMessages, "common.any")};
					useParam3Select.setItems(availableAttackParams3);
					useParam3Select.setSelected(PropertiesReader.getMessage(game.gameMessages, PropertiesReader.getMessage(game.gameMessages, "common.any")));					
					
					useValueSelect.setText("100");
				}
								
			}			
		});
		useParam1Select.setWidth(useParam1Select.getPrefWidth());
		useParam1Select.setX(useLabel.getX()+UIHelpers.calcWidthProportion(game, 2f, 2f));
		useParam1Select.setY(useLabel.getY()-useParam1Select.getHeight());
		stage.addActor(useParam1Select);
		actorOrder.add(useParam1Select);

		// create use param 2 select box
		useParam2Select = UIHelpers.createSelectBox(game, UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		// Uses the own/other list built for attacks, matching the preselected stamina category.
		useParam2Select.setItems(availableAttackParams2);
		useParam2Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "common.own"));
		useParam2Select.setWidth(useParam2Select.getPrefWidth());
		useParam2Select.setX(useParam1Select.getX()+useParam1Select.getWidth()+UIHelpers.calcWidthProportion(game, 0.5f, 0.5f));
		useParam2Select.setY(useParam1Select.getY());
		stage.addActor(useParam2Select);
		actorOrder.add(useParam2Select);
		
		// create use param 3 select box
		useParam3Select = UIHelpers.createSelectBox(game, UIHelpers.calcHeightProportion(game, 22.75f, 22.75f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		useParam3Select.setItems(availableAttackParams3);
		useParam3Select.setSelected(PropertiesReader.getMessage(game.gameMessages, "<"));
		useParam3Select.setWidth(useParam3Select.getPrefWidth());
		useParam3Select.setX(useParam2Select.getX()+useParam2Select.getWidth()+UIHelpers.calcWidthProportion(game, 0.5f, 0.5f));
		useParam3Select.setY(useParam2Select.getY());
		stage.addActor(useParam3Select);
		actorOrder.add(useParam3Select);
		
		// create use value select
		useValueSelect = UIHelpers.createTextField(game, UIHelpers.calcHeightProportion(game, 9.1f, 9.1f), UIHelpers.calcHeightProportion(game, 4.55f, 4.55f), "default", 1f);
		useValueSelect.setText("100");
		useValueSelect.setAlignment(Align.right);
		useValueSelect.setWidth(attackValueSelect.getPrefWidth());
		useValueSelect.setX(useParam3Select.getX()+useParam3Select.getWidth()+UIHelpers.calcWidthProportion(game, 0.5f, 0.5f));
		useValueSelect.setY(useParam3Select.getY());
		stage.addActor(useValueSelect);
		actorOrder.add(useValueSelect);
		
		// create add button
		Button useAdd = new Button(game.uiSkin, "add");		
		useAdd.setWidth(useValueSelect.getHeight());
		useAdd.setHeight(useValueSelect.getHeight());
		useAdd.addListener(new InputListener(){

			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button){
				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				try {
					// Same 0 to 100 rule and reset to 100 as the attack add button.
					int selectedValue = Integer.parseInt(useValueSelect.getText());
					if(selectedValue < 0 || selectedValue >= 101) {
						infoLabel.setText(PropertiesReader.getMessage(game.gameMessages, "game.ai.warning.number"));
						useValueSelect.setText("100");
						return;
					}
					
					// build the new use logic string from the selections
					String newUseLogic = "use:";
					if(useParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.stamin"))) {
						newUseLogic = newUseLogic+"stamin:";
					}
					else if(useParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.balanc"))) {
						newUseLogic = newUseLogic+"balanc:";
					}
					else if(useParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.life"))) {
						newUseLogic = newUseLogic+"life:";
					}
					else if(useParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.pressu"))) {
						newUseLogic = newUseLogic+"pressu:";
					}
					else if(useParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff"))) {
						newUseLogic = newUseLogic+"buff:";
					}
					else if(useParam1Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.debuff"))) {
						newUseLogic = newUseLogic+"debuff:";
					}
					
					if(useParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.any"))) {
						newUseLogic = newUseLogic+"any:";
					}
					else if(useParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.own"))) {
						newUseLogic = newUseLogic+"own:";
					}
					else if(useParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.other"))) {
						newUseLogic = newUseLogic+"other:";
					}
					else if(useParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff.adrena"))) {
						newUseLogic = newUseLogic+"adrena:";
					}
					else if(useParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff.charge"))) {
						newUseLogic = newUseLogic+"charge:";
					}
					else if(useParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff.frenzy"))) {
						newUseLogic = newUseLogic+"frenzy:";
					}
					else if(useParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff.rage"))) {
						newUseLogic = newUseLogic+"rage:";
					}
					else if(useParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.buff.ready"))) {
						newUseLogic = newUseLogic+"ready:";
					}
					else if(useParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.debuff.bleed"))) {
						newUseLogic = newUseLogic+"bleed:";
					}
					else if(useParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.debuff.exhaus"))) {
						newUseLogic = newUseLogic+"exhaus:";
					}
					else if(useParam2Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.debuff.stun"))) {
						newUseLogic = newUseLogic+"stun:";
					}
					
					if(useParam3Select.getSelected().equalsIgnoreCase(PropertiesReader.getMessage(game.gameMessages, "common.any"))) {
						newUseLogic = newUseLogic+"any:";
					}
					else if(useParam3Select.getSelected().equalsIgnoreCase(">")) {
						newUseLogic = newUseLogic+"more:";
					}
					else if(useParam3Select.getSelected().equalsIgnoreCase("<")) {
						newUseLogic = newUseLogic+"less:";
					}
					
					// Ends the entry with the number; for example, life, other, > and 20 produce
					// "use:life:other:more:20".
					newUseLogic = newUseLogic+selectedValue;		
					
					// Actors are being added to the list order
					Actor lastActorCreated = createNewRow("use", newUseLogic, actorOrder.lastIndexOf(infoLabel));					
					
					// actors after the newly created row start at the next index
					int indexModify = actorOrder.lastIndexOf(lastActorCreated)+1;

					// all actors below the new entry must be moved down
					for(int i=indexModify;i<actorOrder.size();i++) {
						// Moves only the actors after the new use row down by one row pitch: the
						// info label and the ok and cancel buttons.
						actorOrder.get(i).setY(actorOrder.get(i).getY()-UIHelpers.calcHeightProportion(game, 0.5f, 0.5f)-attackValueSelect.getHeight());
					}
					
					// reset info label if there is no error
					infoLabel.setText(" ");
				}
				catch (NumberFormatException nfe) {
					infoLabel.setText(PropertiesReader.getMessage(game.gameMessages, "game.ai.warning.number"));
					useValueSelect.setText("100");
				}				
			}
		});
		
		useAdd.setX(useValueSelect.getX()+useValueSelect.getWidth()+game.viewHeight/216f);
		useAdd.setY(useValueSelect.getY());
		stage.addActor(useAdd);
		actorOrder.add(useAdd);
		
		// create an exisiting use label and remove button for existing logic
		String usePart = behavior.split("#")[2];
		
		// Stored use entries are appended after the use add button and before infoLabel, which is
		// added next. Like the attack section, the use section needs at least one entry.
		for(String currUse:usePart.split(";")) {
			createNewRow("use", currUse, 0);
		}
		
		// add an error label
		infoLabel = new Label("", game.uiSkin, "default");
		infoLabel.setFontScale(game.viewHeight/game.heightBASE);
		infoLabel.setColor(Color.RED);
		infoLabel.setAlignment(Align.center);
		infoLabel.setWrap(true);		
		// Spans the full width with wrapping and centering, so long warnings break into lines
		// instead of running off screen.
		infoLabel.setWidth(game.viewWidth);
		infoLabel.setX(0f);
		// Places the message under the use rows, using the same row pitch times the number of use
		// entries as useLabel does for attacks.
		infoLabel.setY(useParam1Select.getY()-infoLabel.getPrefHeight()-(UIHelpers.calcHeightProportion(game, 0.5f, 0.5f)+attackValueSelect.getHeight())*useValues.size()-
				UIHelpers.calcHeightProportion(game, 1f, 1f));
		stage.addActor(infoLabel);
		actorOrder.add(infoLabel);
		
		// making ok button available for getting out
		Button applyButton = new Button(game.uiSkin, "ok");
		applyButton.addListener(new InputListener(){
			
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button){
				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Refuses to leave unless there is at least one attack and one use entry, since
				// each section is later parsed as a non-empty list.
				if(attackValues.size() == 0 || useValues.size() == 0) {
					infoLabel.setText(PropertiesReader.getMessage(game.gameMessages, "game.ai.warning.numberrules"));
					return;
				}
				
				// Joins the parts into the parsed format. For example, defense "parry:40", one
				// attack "attack:life:own:less:30" and uses "use:buff:rage:any:100" and
				// "use:pressu:any:more:50" produce
				// "parry:40#attack:life:own:less:30#use:buff:rage:any:100;use:pressu:any:more:50".
				StringBuilder newBehavior = new StringBuilder(defenseValues.get(0)+"#");
				
				for(int i=0;i<attackValues.size();i++) {
					if(i>0) {
						newBehavior.append(";");
					}
					newBehavior.append(attackValues.get(i));
				}
				
				newBehavior.append("#");
				
				for(int i=0;i<useValues.size();i++) {
					if(i>0) {
						newBehavior.append(";");
					}
					newBehavior.append(useValues.get(i));
				}
				
				behavior = newBehavior.toString();
				
				// Only these three screen types receive the new string; any other previous screen
				// is returned to without a write.
				if(previousScreen instanceof DuelSetupScreen) {
					((DuelSetupScreen)previousScreen).hostAIbehavior = behavior;
				}
				else if(previousScreen instanceof PrepSetupScreen) {
					((PrepSetupScreen)previousScreen).hostAIbehavior = behavior;
				}
				else if(previousScreen instanceof TournamentSetupScreen) {
					((TournamentSetupScreen)previousScreen).hostAIbehavior = behavior;
				}
				
				// Switches back first and then disposes, which here only empties actorOrder.
				game.setScreen(previousScreen);
				dispose();
			}
		});
		
		applyButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		applyButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		// The ok button ends at 49.65 percent of the width and cancel starts at 50.35 percent, so
		// the pair sits centered around the middle with a small gap.
		applyButton.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f)-applyButton.getWidth());
		applyButton.setY(infoLabel.getY()-applyButton.getHeight()-UIHelpers.calcHeightProportion(game, 2f, 2f));		
		stage.addActor(applyButton);
		actorOrder.add(applyButton);
		
		// making cancel button available for getting out
		Button exitButton = new Button(game.uiSkin, "cancel");
		exitButton.addListener(new InputListener(){
			
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button){
				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Returns without touching the previous screen, so any rows added or removed here
				// are dropped.
				game.setScreen(previousScreen);
				dispose();
			}
		});
		
		exitButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		exitButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		exitButton.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		exitButton.setY(infoLabel.getY()-exitButton.getHeight()-UIHelpers.calcHeightProportion(game, 2f, 2f));		
		stage.addActor(exitButton);
		actorOrder.add(exitButton);
	}
	
	@Override
	public void render(float delta) {
		// Advances actor actions before the frame is cleared to black and the stage is drawn.
		stage.act(delta);		
		
		Gdx.gl.glClearColor( 0, 0, 0, 1 );
		Gdx.gl.glClear( GL20.GL_COLOR_BUFFER_BIT );
		stage.draw();
    }

	@Override
	public void dispose() {
		// Empties the layout list; the stage and its actors are not touched here.
		actorOrder.clear();
	}
	
	/**
	 * Parses one entry, records it in attackValues or useValues by type, and adds a description
	 * label with a remove button to the stage. The label goes to actorOrder at orderIndex and the
	 * button at orderIndex+1, or both are appended when orderIndex is 0. Returns the button so
	 * callers know where the actors after the row start.
	 */
	private Actor createNewRow(final String type, String currLogic, int orderIndex) {
		float x = 0f;
		float y = 0f;
		if(type.equalsIgnoreCase("attack")) {
			x = attackParam1Select.getX()+UIHelpers.calcWidthProportion(game, 2f, 2f);
			// Y is computed before the entry is added to its list, so the first row sits one pitch
			// below the selectors and, with two rows already present, the new one sits three
			// pitches below.
			y = attackParam1Select.getY()-(UIHelpers.calcHeightProportion(game, 0.5f, 0.5f)+attackValueSelect.getHeight())*(attackValues.size()+1);
		}
		else if(type.equalsIgnoreCase("use")) {
			x = useParam1Select.getX()+UIHelpers.calcWidthProportion(game, 2f, 2f);
			y = useParam1Select.getY()-(UIHelpers.calcHeightProportion(game, 0.5f, 0.5f)+useValueSelect.getHeight())*(useValues.size()+1);
		}
		
		// Splits the entry into tokens. In "attack:stamin:own:less:100", token 1 is the category,
		// token 2 is the target shown in brackets, token 3 is the comparison and token 4 is the
		// number shown with a percent sign.
		String logicDescription  = PropertiesReader.getMessage(game.gameMessages, "common."+currLogic.split(":")[1]);
		logicDescription += " ["+PropertiesReader.getMessage(game.gameMessages, "common."+currLogic.split(":")[2])+"]";
		// contains("buff") also matches "debuff", so both show " [%]" instead of a comparison
		// word.
		if(currLogic.split(":")[1].contains("buff")) {
			logicDescription += " [%]";
		}
		else {
			logicDescription += " "+PropertiesReader.getMessage(game.gameMessages, "common."+currLogic.split(":")[3]);
		}		
		logicDescription += " "+currLogic.split(":")[4]+"%";

		if(type.equalsIgnoreCase("attack")) {
			// The entry is recorded only after Y was taken from the old list size.
			attackValues.add(currLogic);
		}
		else if(type.equalsIgnoreCase("use")) {
			useValues.add(currLogic);
		}
		
		Label labelLogic = new Label(logicDescription, game.uiSkin, "default");
		// Row text uses 4/5 of the header font scale, since heightBASE is multiplied by 5/4.
		labelLogic.setFontScale(game.viewHeight/(game.heightBASE*5f/4f));
		labelLogic.setColor(game.uiSkin.get("iron", Color.class));		
		labelLogic.setWidth(labelLogic.getPrefWidth());
		// Matches the value field's height so the row fills one pitch.
		labelLogic.setHeight(attackValueSelect.getHeight());
		labelLogic.setX(x+UIHelpers.calcWidthProportion(game, 2.5f, 2.5f));
		labelLogic.setY(y);
		stage.addActor(labelLogic);

		// Zero means append. create() passes 0 while building the initial rows, and the add
		// buttons pass the index of useLabel or infoLabel, which is never 0.
		if(orderIndex == 0) {
			actorOrder.add(labelLogic);
		}
		else {
			actorOrder.add(orderIndex, labelLogic);
		}
		
		// create remove button
		Button attackRemove = new Button(game.uiSkin, "remove");		
		attackRemove.setWidth(attackValueSelect.getHeight());
		attackRemove.setHeight(attackValueSelect.getHeight());
		attackRemove.addListener(new InputListener(){

			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button){
				return true;
			}
			
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {								
				// Position of this remove button in actorOrder; its label sits just before it.
				int indexModify = actorOrder.lastIndexOf(event.getListenerActor());				
				
				int indexUseLabel = actorOrder.lastIndexOf(useLabel);
				// rows above the use label belong to the attack values, the rest to the use values
				if(indexUseLabel > indexModify) {
					// Counts the pairs between this button and useLabel to locate the entry from
					// the end of the list. For the last attack row the button is at useLabel-1,
					// giving 1/2+1 = 1 and removing the last entry; a button at useLabel-3 gives
					// 3/2+1 = 2, the one before it.
					attackValues.remove(attackValues.size()-((indexUseLabel-indexModify)/2+1));
				}
				else {
					// Same count measured against infoLabel for the use rows.
					useValues.remove(useValues.size()-((actorOrder.lastIndexOf(infoLabel)-indexModify)/2+1));
				}					
				
				// Removes the button, then the label at the index before it, from both actorOrder
				// and the stage.
				Actor actorToRemove = actorOrder.get(indexModify);				
				actorOrder.remove(indexModify);
				actorToRemove.remove();
				indexModify--;
				actorToRemove = actorOrder.get(indexModify);				
				actorOrder.remove(indexModify);
				actorToRemove.remove();
								
				// After both removals, indexModify points at the first actor that followed the
				// removed row. That actor and everything after it move up one row pitch, undoing
				// the shift an add made.
				for(int i=indexModify;i<actorOrder.size();i++) {
					actorOrder.get(i).setY(actorOrder.get(i).getY()+UIHelpers.calcHeightProportion(game, 0.5f, 0.5f)+useValueSelect.getHeight());
				}
				
				// erase the error text label
				infoLabel.setText(" ");
			}			
		});
		
		// Placed just to the right of the label text with a gap of 0.5 percent of the width.
		attackRemove.setX(labelLogic.getX()+labelLogic.getPrefWidth()+UIHelpers.calcWidthProportion(game, 0.5f, 0.5f));
		attackRemove.setY(y);
		stage.addActor(attackRemove);
		
		if(orderIndex == 0) {
			actorOrder.add(attackRemove);
		}
		else {
			// Keeps the label-then-button order that the remove handler depends on.
			actorOrder.add(orderIndex+1, attackRemove);
		}
		
		return attackRemove;
	}
}
