/*
 * Runs a buy-and-sell screen for equipment. A scrolling row shows armor and weapon icons, each
 * with its stock count (top right) and store count (bottom right); tapping one fills a detail
 * panel with stats and cost, and for weapons with a base damage it adds six bars scaled against
 * the range of all such weapons across three tiers. The add and remove buttons move one unit of
 * the selected item between the stock map and the store map and charge or refund profits, pricing
 * a trade that undoes one from this visit at the rate it was made. create builds every widget and
 * ends with generateItemList, which needs the detail widgets, bars and buttons to exist already.
 * The ok button writes the maps and profits to the save only when the previous screen is a
 * TournamentEventScreen.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;
import com.badlogic.gdx.scenes.scene2d.utils.DragListener;
import com.badlogic.gdx.utils.Align;
import org.json.JSONObject;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.game.Tournament;
import com.galdetro.slavepits.util.PropertiesReader;

import java.util.ArrayList;
import java.util.HashMap;

public class SmithMenuScreen extends BaseScreen {
	private BaseScreen previousScreen;
	public Fighter fighter;
	public int profits;
	public boolean surplus;
	/**
	 * Percentage added to a tier's weapon damage and armor bonus. For example, a tier armor value
	 * of 10 with a bonus of 20 becomes 10*120/100 = 12. It stays 0 unless the mode is tournament
	 * and the save's rewards contain "crafts".
	 */
	public int tierBonus = 0;
	/**
	 * Stock counts keyed by item id. The add and remove handlers change its entries in place, and
	 * the ok button passes this same map to Tournament.setWeaponsAvailable.
	 */
	public HashMap<String,Integer> stocksOrig;
	/**
	 * Store counts read at construction and never written here. The add and remove handlers
	 * compare storeAfter against it to tell whether a trade reverses one made during this visit.
	 */
	public HashMap<String,Integer> storeOrig;
	/**
	 * Working store counts, always moved by one in the opposite direction to the matching
	 * stocksOrig entry.
	 */
	public HashMap<String,Integer> storeAfter;
	private NinePatchActor iconListBackground;
	private NinePatchActor itemBackground;
	public NinePatchActor statsBackground;
	public Label profitsLabel;
	public WidgetGroup itemList;
	public ScrollPane itemPane;
	public ArrayList<BaseActor> availableItems = new ArrayList<BaseActor>();
	/**
	 * Maps each weapon metric name to a two-element list: index 0 holds the minimum and index 1
	 * the maximum. generateItemList fills it and the stat bars in itemListener use it to
	 * normalise.
	 */
	public HashMap<String,ArrayList<Float>> weaponStats = new HashMap<String,ArrayList<Float>>();
	/**
	 * Six bars, created once in create. Index 0 to 5 stand for base damage, critical chance,
	 * stamina cost, attack time, parry time and dodge time, in that order.
	 */
	public ArrayList<BaseActor> statsBars = new ArrayList<BaseActor>();
	/**
	 * Large icon in the detail panel. Its params hold id, type, tier and cost copied from the
	 * tapped icon, and the add and remove handlers read them. Those buttons therefore must only
	 * become visible after a tap, which is why generateItemList hides them.
	 */
	public BaseActor selectedItem;
	/**
	 * Points to the stock label inside the tapped icon stack; selectedStore points to its store
	 * label. The add and remove handlers rewrite these so the icon row shows new counts without
	 * being rebuilt.
	 */
	public Label selectedStock;
	public Label selectedStore;
	public Label selectedItemName;
	public Label selectedItemTier;
	public Label itemInfo;
	public Label extraItemInfo;
	public Button addItem;
	public Button removeItem;
	private Button applyButton;
	private Button exitButton;
	
	/**
	 * Every field that create reads (profits, surplus, the three maps, tierBonus) is set before
	 * the final create call, so this order must be kept.
	 */
	public SmithMenuScreen(SlavePitsGame g, BaseScreen s, Fighter selectedFighter, int leftProfits, boolean isSurplus) {
		super(g);
		previousScreen = s;
		fighter = Fighter.clone(selectedFighter,true);
		profits = leftProfits;
		surplus = isSurplus;
		stocksOrig = Tournament.getWeaponsAvailable(game);
		// storeOrig and storeAfter come from two separate calls. storeOrig is used only as the
		// baseline and storeAfter is the copy the buttons change.
		storeOrig = Tournament.getWeaponsStore(g,"");
		storeAfter = Tournament.getWeaponsStore(g,"");
		// The ternary yields the "crafts" reward stock only in tournament mode; story mode and
		// every other mode get 0.
		tierBonus = (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("crafts")) ? Tournament.getRewardStock(game, "crafts") : 0;
		this.create();
	}
	
	@Override
	public void create() {
		// Shared icon edge length. generateItemList and itemListener recompute it with the same
		// arguments so all icons match.
		float iconSize = UIHelpers.calcHeightProportion(game, 10f, 8f);
		itemBackground = new NinePatchActor(game.uiSkin.get("scrollpanel",NinePatch.class));
		iconListBackground = new NinePatchActor(game.uiSkin.get("scrollpanel",NinePatch.class));
		// The icon strip is 1.6 icon sizes tall, leaving room for the 1.2-icon-tall list and its
		// margin.
		iconListBackground.setHeight(iconSize*160f/100f);
		iconListBackground.setWidth(UIHelpers.calcWidthProportion(game, 80f, 98f));
		iconListBackground.setX(UIHelpers.calcWidthProportion(game, 10f, 1f));
		iconListBackground.setY(UIHelpers.calcHeightProportion(game, 60f, 60f));
		itemBackground.setWidth(UIHelpers.calcWidthProportion(game, 80f, 98f));
		itemBackground.setHeight(UIHelpers.calcHeightProportion(game, 25f, 25f));
		itemBackground.setX(UIHelpers.calcWidthProportion(game, 10f, 1f));
		// The detail panel sits directly below the icon strip: its top edge is placed at the
		// strip's bottom edge.
		itemBackground.setY(iconListBackground.getY()-itemBackground.getHeight());
		
		itemList = new HorizontalGroup();
		((HorizontalGroup)itemList).space(iconSize*10f/100f);
		itemList.setHeight(iconSize*120f/100f);
		itemPane = new ScrollPane(itemList);
		itemPane.setHeight(itemList.getHeight());
		// Centres the pane vertically inside the strip: strip middle minus half the pane height.
		itemPane.setY(iconListBackground.getY()+iconListBackground.getHeight()/2-itemPane.getHeight()/2);
		// In portrait mode dragging scrolls the list by hand. Otherwise the pane takes scroll
		// focus on hover, so the mouse wheel scrolls it.
		if(game.portraitmode) {
			itemPane.addListener(new DragListener(){
			    @Override public void drag(InputEvent event, float x, float y,int pointer) {
			       super.drag(event, x, y, pointer);
			       // Subtracting the drag delta makes the content follow the finger. The int cast
			       // drops the fractional part of each step.
			       itemPane.setScrollX(itemPane.getScrollX()-(int)getDeltaX());
			    }
			});
		}
		else {
			itemPane.addListener(new InputListener() {
				@Override
				public void exit(InputEvent event, float x, float y, int pointer,
						Actor toActor) {
					// Clearing focus when the pointer leaves stops the wheel from scrolling the
					// list while the pointer is elsewhere.
					stage.setScrollFocus(null);
				}

				@Override
				public void enter(InputEvent event, float x, float y, int pointer,
						Actor fromActor) {
					stage.setScrollFocus(event.getListenerActor());
				}
			});
		}
		// Scrolling is horizontal only. Flick scrolling is off, so in portrait the DragListener
		// above is the only way to move the list.
		itemPane.setForceScroll(true, false);
		itemPane.setFlickScroll(false);
		itemPane.setOverscroll(true, false);
		
		stage.addActor(iconListBackground);
		stage.addActor(itemBackground);
		stage.addActor(itemPane);
		
		profitsLabel = new Label(profits+"",game.uiSkin,"default");
		profitsLabel.setColor(game.uiSkin.get("iron",Color.class));
		profitsLabel.setAlignment(Align.center);
		profitsLabel.setWidth(UIHelpers.calcWidthProportion(game, 25f, 25f));
		profitsLabel.setFontScale(game.viewHeight/game.heightBASE);
		profitsLabel.setX(UIHelpers.calcWidthProportion(game, 50f, 50f)-profitsLabel.getWidth()/2);
		// Places the label's top near the strip's top edge plus 3 percent, by subtracting its
		// preferred height from that line.
		profitsLabel.setY(iconListBackground.getY()+iconListBackground.getHeight()+UIHelpers.calcHeightProportion(game, 3f, 3f)-profitsLabel.getPrefHeight());
		stage.addActor(profitsLabel);
		
		TextureAtlas equipmentAtlas = game.manager.get(game.getOverridenAsset("data/equipment/equipment.atlas"),TextureAtlas.class);
		
		selectedItem = new BaseActor();
		// Starts with the "empty" region and hidden. itemListener swaps in the tapped item's
		// region and shows it.
		selectedItem.setTexture(equipmentAtlas.findRegion("empty"), Float.valueOf(iconSize).intValue(), Float.valueOf(iconSize).intValue());
		selectedItem.setX(itemBackground.getX()+UIHelpers.calcHeightProportion(game, 6f, 6f));
		selectedItem.setY(itemBackground.getY()+itemBackground.getHeight()-selectedItem.getHeight()-UIHelpers.calcHeightProportion(game, 4f, 4f));
		selectedItem.setVisible(false);
		stage.addActor(selectedItem);

		selectedItemName = new Label("Weapon",game.uiSkin,"default");
		selectedItemName.setAlignment(Align.center);
		selectedItemName.setWrap(true);
		selectedItemName.setColor(game.uiSkin.get("lightiron",Color.class));
		selectedItemName.setVisible(false);
		selectedItemName.setWidth(selectedItem.getWidth()+UIHelpers.calcHeightProportion(game, 4f, 4f));
		selectedItemName.setFontScale(game.viewHeight/game.heightBASE);
		selectedItemName.setX(selectedItem.getX()-UIHelpers.calcHeightProportion(game, 2f, 2f));
		// The name label sits just below the icon; the tier label below is placed relative to it
		// in the same way.
		selectedItemName.setY(selectedItem.getY()-UIHelpers.calcHeightProportion(game, 1.5f, 1.5f)-selectedItemName.getPrefHeight());
		stage.addActor(selectedItemName);
		
		selectedItemTier = new Label("Tier: wood",game.uiSkin,"default");
		selectedItemTier.setAlignment(Align.center);
		selectedItemTier.setWrap(true);
		selectedItemTier.setColor(game.uiSkin.get("lightiron",Color.class));
		selectedItemTier.setVisible(false);
		selectedItemTier.setWidth(selectedItem.getWidth()+UIHelpers.calcHeightProportion(game, 4f, 4f));
		// The divisor is heightBASE times 5/4, so this text is drawn at 80 percent of the name
		// label's scale.
		selectedItemTier.setFontScale(game.viewHeight/(game.heightBASE*5f/4f));
		selectedItemTier.setX(selectedItem.getX()-UIHelpers.calcHeightProportion(game, 2f, 2f));
		selectedItemTier.setY(selectedItemName.getY()-UIHelpers.calcHeightProportion(game, 1f, 1f)-selectedItemTier.getPrefHeight());
		stage.addActor(selectedItemTier);
		
		itemInfo = new Label("",game.uiSkin,"default");
		itemInfo.setFontScale(game.viewHeight/(game.heightBASE*5f/4f));
		itemInfo.setAlignment(Align.topLeft);
		itemInfo.setColor(game.uiSkin.get("lightiron",Color.class));
		itemInfo.setWrap(true);
		itemInfo.setWidth(itemBackground.getWidth()-UIHelpers.calcHeightProportion(game, 22f, 22f));
		// MathUtils.clamp(value, min, max) puts the text at the name label's right edge, but never
		// left of the icon's right edge plus 4 percent or right of the panel's right edge. For
		// example, a name ending at x=150 with the icon ending at x=170 gives 170 plus the margin.
		itemInfo.setX((MathUtils.clamp(selectedItemName.getX()+selectedItemName.getPrefWidth(), selectedItem.getX()+selectedItem.getWidth()+UIHelpers.calcHeightProportion(game, 4f, 4f), itemBackground.getX()+itemBackground.getWidth())));
		itemInfo.setVisible(false);
		stage.addActor(itemInfo);
		extraItemInfo = new Label("",game.uiSkin,"default");
		extraItemInfo.setFontScale(game.viewHeight/(game.heightBASE*5f/4f));
		extraItemInfo.setAlignment(Align.topRight);
		extraItemInfo.setColor(game.uiSkin.get("lightiron",Color.class));
		extraItemInfo.setWrap(true);
		extraItemInfo.setWidth(itemBackground.getWidth()-UIHelpers.calcHeightProportion(game, 22f, 22f));
		extraItemInfo.setX((MathUtils.clamp(selectedItemName.getX()+selectedItemName.getPrefWidth(), selectedItem.getX()+selectedItem.getWidth()+UIHelpers.calcHeightProportion(game, 4f, 4f), itemBackground.getX()+itemBackground.getWidth())));
		extraItemInfo.setVisible(false);
		stage.addActor(extraItemInfo);
		
		// Stays hidden until a weapon with a base damage is tapped; itemListener then sizes and
		// places it.
		statsBackground = new NinePatchActor(game.uiSkin.get("statspane",NinePatch.class));
		statsBackground.setVisible(false);
		stage.addActor(statsBackground);
		
		TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"),TextureAtlas.class);
		// Creates all six bars here, in the index order that itemListener assumes.
		for(int i=0;i<6;i++) {
			BaseActor newBar = new BaseActor();
			// The 10 by 10 size is only a starting value; itemListener sets each bar's real width,
			// height and position on selection.
			newBar.setTexture(uiAtlas.findRegion("stat"), 10f, 10f);
			newBar.setVisible(false);
			stage.addActor(newBar);
			statsBars.add(newBar);
		}
		
		removeItem = new Button(game.uiSkin,"remove");
		removeItem.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				// Returning true claims the touch so touchUp is delivered to this listener.
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// Moves one unit of the selected id from stock to the store. The button is shown
				// only while that stock count is above zero.
				stocksOrig.put((String)selectedItem.params.get("id"), stocksOrig.get((String)selectedItem.params.get("id"))-1);
				storeAfter.put((String)selectedItem.params.get("id"), storeAfter.get((String)selectedItem.params.get("id"))+1);
				// If the store now holds no more than at entry, the unit was bought this visit and
				// is refunded at its buy price. That price is cost*2/3 with surplus or cost*3/3
				// without, reduced by the "legkil" reward percentage. For example, cost 90 without
				// surplus and a legkil stock of 10 gives 90*90/100 = 81. Otherwise the item is
				// sold at cost*2/3, which is 60 for the same cost.
				if(storeAfter.get((String)selectedItem.params.get("id")) <= storeOrig.get((String)selectedItem.params.get("id"))) profits += (Integer.parseInt((String)selectedItem.params.get("cost"))*(surplus?2:3)/3)*(game.saveGame.get("rewards").contains("legkil") ? (100-Tournament.getRewardStock(game, "legkil")):100)/100;
				else profits += Integer.parseInt((String)selectedItem.params.get("cost"))*2/3;
				profitsLabel.setText(profits+"");
				selectedStock.setText("x"+stocksOrig.get((String)selectedItem.params.get("id"))+" ");
				// The stock count turns red at zero and green otherwise, the same rule
				// generateItemList uses.
				selectedStock.setColor(game.uiSkin.get((stocksOrig.get((String)selectedItem.params.get("id")) == 0) ? "red":"green",Color.class));
				selectedStore.setText("x"+storeAfter.get((String)selectedItem.params.get("id"))+" ");
				selectedItemName.setVisible(true);
				selectedItemTier.setVisible(true);
				addItem.setVisible(false);
				// Add reappears only while the store still has a unit and profits strictly exceed
				// the buy price before any legkil reduction.
				if(storeAfter.get((String)selectedItem.params.get("id")) > 0 && (profits > Integer.parseInt((String)selectedItem.params.get("cost"))*(surplus?2:3)/3)) {
					addItem.setVisible(true);
					// When add is the only button shown, it takes remove's slot.
					if(addItem.getX() != removeItem.getX()) addItem.setX(removeItem.getX());
				}
				removeItem.setVisible(false);
				if(stocksOrig.get((String)selectedItem.params.get("id"))>0) {
					removeItem.setVisible(true);
					// When both buttons are shown, add moves one button width plus 5 pixels to the
					// left of remove. The equality check keeps it from shifting again if it has
					// already moved.
					if(addItem.getX() == removeItem.getX()) addItem.setX(addItem.getX()-addItem.getWidth()-5);
				}
				game.manager.get("sound/buyOption.ogg",Sound.class).play(game.soundVolume);
			}
		});
		removeItem.setVisible(false);
		removeItem.setWidth(UIHelpers.calcHeightProportion(game, 6f, 6f));
		removeItem.setHeight(removeItem.getWidth());
		removeItem.setX(itemBackground.getX()+itemBackground.getWidth()-removeItem.getWidth()-UIHelpers.calcHeightProportion(game, 5f, 5f));
		removeItem.setY(itemBackground.getY()+UIHelpers.calcHeightProportion(game, 3f, 3f));
		stage.addActor(removeItem);
		
		addItem = new Button(game.uiSkin,"add");
		addItem.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// The reverse of remove: one unit goes from the store into stock.
				stocksOrig.put((String)selectedItem.params.get("id"), stocksOrig.get((String)selectedItem.params.get("id"))+1);
				storeAfter.put((String)selectedItem.params.get("id"), storeAfter.get((String)selectedItem.params.get("id"))-1);
				// After the decrement, a store count still at or above its entry value means this
				// unit was sold this visit, so it is bought back at the sale price of cost*2/3.
				// Otherwise the buy price applies, with surplus and legkil handled as in remove.
				// For example, cost 90 with surplus and no legkil charges 60.
				if(storeAfter.get((String)selectedItem.params.get("id")) >= storeOrig.get((String)selectedItem.params.get("id"))) profits -= Integer.parseInt((String)selectedItem.params.get("cost"))*2/3;
				else profits -= (Integer.parseInt((String)selectedItem.params.get("cost"))*(surplus?2:3)/3)*(game.saveGame.get("rewards").contains("legkil") ? (100-Tournament.getRewardStock(game, "legkil")):100)/100;
				profitsLabel.setText(profits+"");
				selectedStock.setText("x"+stocksOrig.get((String)selectedItem.params.get("id"))+" ");
				selectedStock.setColor(game.uiSkin.get((stocksOrig.get((String)selectedItem.params.get("id")) == 0) ? "red":"green",Color.class));
				selectedStore.setText("x"+storeAfter.get((String)selectedItem.params.get("id"))+" ");
				addItem.setVisible(false);
				// Uses the same visibility and placement rules as the remove handler, so the two
				// buttons stay in sync whichever one was tapped.
				if(storeAfter.get(selectedItem.params.get("id")) > 0 && (profits > Integer.parseInt((String)selectedItem.params.get("cost"))*(surplus?2:3)/3)) {
					addItem.setVisible(true);
					if(addItem.getX() != removeItem.getX()) addItem.setX(removeItem.getX());
				}
				removeItem.setVisible(false);
				if(stocksOrig.get(selectedItem.params.get("id"))>0) {
					removeItem.setVisible(true);
					if(addItem.getX() == removeItem.getX()) addItem.setX(addItem.getX()-addItem.getWidth()-5);
				}
				game.manager.get("sound/buyOption.ogg",Sound.class).play(game.soundVolume);
			}
		});
		addItem.setVisible(false);
		addItem.setWidth(UIHelpers.calcHeightProportion(game, 6f, 6f));
		addItem.setHeight(addItem.getWidth());
		addItem.setX(itemBackground.getX()+itemBackground.getWidth()-removeItem.getWidth()-UIHelpers.calcHeightProportion(game, 5f, 5f));
		addItem.setY(removeItem.getY());
		stage.addActor(addItem);
		
		applyButton = new Button(game.uiSkin,"ok");
		applyButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// Only a TournamentEventScreen gets the changed maps and profits written back; for
				// any other previous screen the trades are not saved through these setters.
				if(previousScreen instanceof TournamentEventScreen) {
					Tournament.setWeaponsAvailable(game, stocksOrig);
					Tournament.setWeaponsStore(game, storeAfter);
					// Profits are stored in the save map as a string.
					game.saveGame.put("profits", profits+"");
				}
				game.setScreen(previousScreen);
				dispose();
			}
		});
		applyButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		applyButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		// The ok and cancel buttons sit on either side of the horizontal centre, with a small gap
		// between them.
		applyButton.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f)-applyButton.getWidth());
		applyButton.setY(itemBackground.getY()-applyButton.getHeight()-UIHelpers.calcHeightProportion(game, 2f, 2f));
		stage.addActor(applyButton);
		
		exitButton = new Button(game.uiSkin,"cancel");
		exitButton.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				// Cancel returns to the previous screen without calling the Tournament setters or
				// storing profits.
				game.setScreen(previousScreen);
				dispose();
			}
		});
		exitButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		exitButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		exitButton.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		exitButton.setY(applyButton.getY());
		stage.addActor(exitButton);
		
		generateItemList();
	}
	
	@Override
	public void render(float delta) {
		// Updates the actors, clears to opaque black, then draws the stage.
		stage.act(delta);
		Gdx.gl.glClearColor(0,0,0,1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.draw();
	}
	
	private void generateItemList() {
		float iconSize = UIHelpers.calcHeightProportion(game, 10f, 8f);
		TextureAtlas equipmentAtlas = game.manager.get(game.getOverridenAsset("data/equipment/equipment.atlas"),TextureAtlas.class);
		// Clears the previous list before rebuilding it, and hides the detail widgets and both
		// buttons so nothing refers to an item from the earlier list.
		for(BaseActor currItem: availableItems) currItem.remove();
		itemList.clearChildren();
		selectedItem.setVisible(false);
		selectedItemName.setVisible(false);
		selectedItemTier.setVisible(false);
		itemInfo.setVisible(false);
		statsBackground.setVisible(false);
		for(BaseActor currBar: statsBars) currBar.setVisible(false);
		addItem.setVisible(false);
		removeItem.setVisible(false);
		int numItems = 0;
		// The three armor icons always come first, each at wood tier, with their cost taken from
		// the "armors" stats entry of the same id.
		BaseActor helmetw = new BaseActor();
		helmetw.setTexture(equipmentAtlas.findRegion("ahelmetw"), iconSize, iconSize);
		helmetw.params.put("id", "helmet");
		helmetw.params.put("type", "helmet");
		helmetw.params.put("tier", "wood");
		helmetw.params.put("cost", game.stats.get("armors").getJSONObject("helmet").getString("cost"));
		// Children are added as icon, stock label, store label. itemListener relies on this order,
		// taking the first Label as stock and the second as store.
		Stack sHelmetw = new Stack();
		sHelmetw.add(helmetw);
		int numStock = stocksOrig.get("helmet");
		Label stock = new Label("x"+numStock+" ",game.uiSkin,"default");
		stock.setAlignment(Align.topRight);
		stock.setColor(game.uiSkin.get((numStock==0)?"red":"green",Color.class));
		stock.setFontScale(game.viewHeight/game.heightBASE);
		stock.setWidth(iconSize);
		// Laying out each label before it goes into the Stack gives it its size up front.
		stock.layout();
		sHelmetw.add(stock);
		Label store = new Label("x"+storeAfter.get("helmet")+" ",game.uiSkin,"default");
		store.setAlignment(Align.bottomRight);
		store.setColor(game.uiSkin.get("lightiron",Color.class));
		store.setFontScale(game.viewHeight/game.heightBASE);
		store.setWidth(iconSize);
		store.layout();
		sHelmetw.add(store);
		sHelmetw.addListener(itemListener());
		itemList.addActor(sHelmetw);
		numItems++;
		BaseActor bracersw = new BaseActor();
		bracersw.setTexture(equipmentAtlas.findRegion("abracersw"), iconSize, iconSize);
		bracersw.params.put("id", "bracers");
		bracersw.params.put("type", "bracers");
		bracersw.params.put("tier", "wood");
		bracersw.params.put("cost", game.stats.get("armors").getJSONObject("bracers").getString("cost"));
		Stack sBracersw = new Stack();
		sBracersw.add(bracersw);
		numStock = stocksOrig.get("bracers");
		stock = new Label("x"+numStock+" ",game.uiSkin,"default");
		stock.setAlignment(Align.topRight);
		stock.setColor(game.uiSkin.get((numStock==0)?"red":"green",Color.class));
		stock.setFontScale(game.viewHeight/game.heightBASE);
		stock.setWidth(iconSize);
		stock.layout();
		sBracersw.add(stock);
		store = new Label("x"+storeAfter.get("bracers")+" ",game.uiSkin,"default");
		store.setAlignment(Align.bottomRight);
		store.setColor(game.uiSkin.get("lightiron",Color.class));
		store.setFontScale(game.viewHeight/game.heightBASE);
		store.setWidth(iconSize);
		store.layout();
		sBracersw.add(store);
		sBracersw.addListener(itemListener());
		itemList.addActor(sBracersw);
		numItems++;
		BaseActor armorw = new BaseActor();
		armorw.setTexture(equipmentAtlas.findRegion("acuirassw"), iconSize, iconSize);
		armorw.params.put("id", "cuirass");
		armorw.params.put("type", "cuirass");
		armorw.params.put("tier", "wood");
		armorw.params.put("cost", game.stats.get("armors").getJSONObject("cuirass").getString("cost"));
		Stack sArmorw = new Stack();
		sArmorw.add(armorw);
		numStock = stocksOrig.get("cuirass");
		stock = new Label("x"+numStock+" ",game.uiSkin,"default");
		stock.setAlignment(Align.topRight);
		stock.setColor(game.uiSkin.get((numStock==0)?"red":"green",Color.class));
		stock.setFontScale(game.viewHeight/game.heightBASE);
		stock.setWidth(iconSize);
		stock.layout();
		sArmorw.add(stock);
		store = new Label("x"+storeAfter.get("cuirass")+" ",game.uiSkin,"default");
		store.setAlignment(Align.bottomRight);
		store.setColor(game.uiSkin.get("lightiron",Color.class));
		store.setFontScale(game.viewHeight/game.heightBASE);
		store.setWidth(iconSize);
		store.layout();
		sArmorw.add(store);
		sArmorw.addListener(itemListener());
		itemList.addActor(sArmorw);
		numItems++;
		// Gathers sample values for each metric so the minimum and maximum below cover every
		// weapon.
		HashMap<String,ArrayList<Float>> weaponNumbers = new HashMap<String,ArrayList<Float>>();
		weaponNumbers.put("baseDamage", new ArrayList<Float>());
		weaponNumbers.put("criticalChance", new ArrayList<Float>());
		weaponNumbers.put("attackTime", new ArrayList<Float>());
		weaponNumbers.put("staminaCost", new ArrayList<Float>());
		weaponNumbers.put("parryTime", new ArrayList<Float>());
		weaponNumbers.put("dodgeTime", new ArrayList<Float>());
		// Icons follow the order of the weapons object's key set. Each weapon except "dagger" gets
		// one icon whether or not it adds samples.
		for(String currWeapon: game.stats.get("weapons").keySet()) {
			JSONObject currWeaponObject = game.stats.get("weapons").getJSONObject(currWeapon);
			// Skipped weapons get neither an icon nor any samples in the ranges.
			if(currWeapon.equalsIgnoreCase("dagger")) continue;
			// Only weapons with a non-empty baseDamage add samples; the others still get an icon
			// further down.
			if(currWeaponObject.getString("baseDamage") != null && !currWeaponObject.getString("baseDamage").equalsIgnoreCase("")) {
				weaponNumbers.get("baseDamage").add(currWeaponObject.getFloat("baseDamage"));
				weaponNumbers.get("criticalChance").add(currWeaponObject.getFloat("criticalChance"));
				weaponNumbers.get("attackTime").add(currWeaponObject.getFloat("attackTime"));
				if(currWeapon.equalsIgnoreCase("dagger") && (game.saveGame.isEmpty() || (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("dagger-fighting")) || (game.gameMode.equalsIgnoreCase("story") && game.saveGame.get("rewards").contains("dagger-fighting")))) {
					weaponNumbers.get("parryTime").add(0.75f);
					weaponNumbers.get("dodgeTime").add(0.75f);
				}
				else {
					weaponNumbers.get("parryTime").add(currWeaponObject.getFloat("parryTime"));
					weaponNumbers.get("dodgeTime").add(currWeaponObject.getFloat("dodgeTime"));					
				}
				weaponNumbers.get("staminaCost").add(currWeaponObject.getFloat("staminaCost"));
				// Damage, critical chance, attack time and stamina cost each get three samples per
				// weapon: the base value, the "caparace" tier and the "iron" tier. Parry and dodge
				// get only the one value added above.
				JSONObject baseTier = (JSONObject)game.stats.get("tiers").get("caparace");
				// The tier's damage percentage is first scaled by tierBonus in integer arithmetic.
				// For example, base 50 with a tier value of 20 and a bonus of 25 gives 20*125/100
				// = 25, then 50*125/100 = 62.5.
				weaponNumbers.get("baseDamage").add(currWeaponObject.getFloat("baseDamage")*(100+(baseTier.getInt("weaponBaseDamage")*(100+tierBonus)/100))/100f);
				weaponNumbers.get("criticalChance").add(currWeaponObject.getFloat("criticalChance")*(100+baseTier.getInt("weaponCriticalChance"))/100f);
				weaponNumbers.get("attackTime").add(currWeaponObject.getFloat("attackTime")*(100+baseTier.getInt("weaponAttackTime"))/100f);
				weaponNumbers.get("staminaCost").add(currWeaponObject.getFloat("staminaCost")*(100+baseTier.getInt("weaponStaminaCost"))/100f);
				baseTier = (JSONObject)game.stats.get("tiers").get("iron");
				weaponNumbers.get("baseDamage").add(currWeaponObject.getFloat("baseDamage")*(100+(baseTier.getInt("weaponBaseDamage")*(100+tierBonus)/100))/100f);
				weaponNumbers.get("criticalChance").add(currWeaponObject.getFloat("criticalChance")*(100+baseTier.getInt("weaponCriticalChance"))/100f);
				weaponNumbers.get("attackTime").add(currWeaponObject.getFloat("attackTime")*(100+baseTier.getInt("weaponAttackTime"))/100f);
				weaponNumbers.get("staminaCost").add(currWeaponObject.getFloat("staminaCost")*(100+baseTier.getInt("weaponStaminaCost"))/100f);
			}
			BaseActor weaponw = new BaseActor();
			// The icon region name is the weapon's imagePrefix with "w" appended.
			weaponw.setTexture(equipmentAtlas.findRegion(currWeaponObject.getString("imagePrefix")+"w"), iconSize, iconSize);
			weaponw.params.put("id", currWeapon);
			weaponw.params.put("type", "weapons");
			// Every listed item is offered at wood tier, so itemListener always looks up the
			// "wood" tier entry.
			weaponw.params.put("tier", "wood");
			weaponw.params.put("cost", game.stats.get("weapons").getJSONObject(currWeapon).getString("cost"));
			Stack sWeaponw = new Stack();
			sWeaponw.add(weaponw);
			numStock = stocksOrig.get(currWeapon);
			stock = new Label("x"+numStock+" ",game.uiSkin,"default");
			stock.setAlignment(Align.topRight);
			stock.setColor(game.uiSkin.get((numStock==0)?"red":"green",Color.class));
			stock.setFontScale(game.viewHeight/game.heightBASE);
			stock.setWidth(iconSize);
			stock.layout();
			sWeaponw.add(stock);
			store = new Label("x"+storeAfter.get(currWeapon)+" ",game.uiSkin,"default");
			store.setAlignment(Align.bottomRight);
			store.setColor(game.uiSkin.get("lightiron",Color.class));
			store.setFontScale(game.viewHeight/game.heightBASE);
			store.setWidth(iconSize);
			store.layout();
			sWeaponw.add(store);
			sWeaponw.addListener(itemListener());
			itemList.addActor(sWeaponw);
			numItems++;
		}
		for(String metric: weaponNumbers.keySet()) {
			ArrayList<Float> metricValues = new ArrayList<Float>();
			// The minimum starts at 10000 and the maximum at 0. A metric with no samples keeps
			// these seeds, and values are assumed to fall inside that range.
			metricValues.add(10000f);//min
			metricValues.add(0f);//max
			for(float currNumber: weaponNumbers.get(metric)) {
				if(metricValues.get(0) > currNumber) metricValues.set(0, currNumber);
				if(metricValues.get(1) < currNumber) metricValues.set(1, currNumber);
			}
			weaponStats.put(metric, metricValues);
		}
		// List width is numItems icons plus numItems+1 gaps. For example, 10 items with an icon
		// size of 80 and a gap of 8 give 800+88 = 888.
		itemList.setWidth((numItems*UIHelpers.calcHeightProportion(game, 10f, 8f))+((numItems+1)*UIHelpers.calcHeightProportion(game, 1f, 0.8f)));
		// The pane never gets wider than the strip minus 80 pixels. A longer list scrolls inside
		// it.
		itemPane.setWidth(MathUtils.clamp(itemList.getWidth(),0,iconListBackground.getWidth()-80));
		itemPane.layout();
		// Right-aligns the pane 40 pixels inside the strip's right edge. For example, a strip at
		// x=100 and 1000 wide with a 920-wide pane puts the pane at x=140.
		itemPane.setX(iconListBackground.getX()+iconListBackground.getWidth()-itemPane.getWidth()-40);
		// Each rebuild starts the list scrolled fully to the left.
		itemPane.setScrollX(0);
	}
	
	/**
	 * Returns a new listener for each icon stack. The stack it is attached to, and the children in
	 * that stack, identify the tapped item.
	 */
	private InputListener itemListener() {
		return new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {
				return true;
			}
			
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer,
					int button) {
				float iconSize = UIHelpers.calcHeightProportion(game, 10f, 8f);
				// The listener actor is the Stack built in generateItemList, not the icon image
				// inside it.
				Stack evStack = (Stack)event.getListenerActor();
				BaseActor evActor = null;
				selectedStock = null;
				selectedStore = null;
				// Resets the two label fields, then assigns them in child order: the first Label
				// found is stock and the second is store.
				for(Actor currActor: evStack.getChildren()){
					if(currActor instanceof BaseActor) evActor = (BaseActor)currActor;
					else if(currActor instanceof Label) {
						if(selectedStock == null) selectedStock = (Label)currActor;
						else if(selectedStore == null) selectedStore = (Label)currActor;
					}
				}
				selectedItem.setVisible(true);
				selectedItem.setTexture(evActor.region, iconSize, iconSize);
				String itemId = (String)evActor.params.get("id");
				String itemType = (String)evActor.params.get("type");
				String realItemType = "armors";
				// Only the ids helmet, bracers and cuirass map to "armors"; any other type is
				// looked up under "weapons".
				if(!itemType.equalsIgnoreCase("helmet") && !itemType.equalsIgnoreCase("bracers") && !itemType.equalsIgnoreCase("cuirass")) realItemType = "weapons";
				String itemTier = (String)evActor.params.get("tier");
				String itemCost = (String)evActor.params.get("cost");
				selectedItem.params.put("id", itemId);
				selectedItem.params.put("type", itemType);
				selectedItem.params.put("tier", itemTier);
				selectedItem.params.put("cost", itemCost);
				selectedItemName.setVisible(true);
				selectedItemTier.setVisible(true);
				addItem.setVisible(false);
				// Here add is shown when profits are at least the buy price; the add and remove
				// handlers use a strict comparison instead.
				if(storeAfter.get(itemId) > 0 && (profits >= Integer.parseInt((String)selectedItem.params.get("cost"))*(surplus?2:3)/3)) {
					addItem.setVisible(true);
					if(addItem.getX() != removeItem.getX()) addItem.setX(removeItem.getX());
				}
				removeItem.setVisible(false);
				if(stocksOrig.get(itemId)>0) {
					removeItem.setVisible(true);
					if(addItem.getX() == removeItem.getX()) addItem.setX(addItem.getX()-addItem.getWidth()-5);
				}
				selectedItemName.setText(PropertiesReader.getMessage(game.gameMessages,"game.stats.items."+realItemType+".name."+itemId));
				StringBuilder tierInfo = new StringBuilder();
				// The bracketed hex codes are libGDX font colour markup, giving each line a
				// lighter name and a darker value.
				tierInfo.append("[#D4D4D4]");
				tierInfo.append(PropertiesReader.getMessage(game.gameMessages,"common.tier"));
				tierInfo.append(": ");
				tierInfo.append("[#A8A8A8]");
				tierInfo.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.items.tiers.name."+itemTier));
				selectedItemTier.setText(tierInfo.toString());
				itemInfo.setVisible(true);
				StringBuilder info = new StringBuilder();
				StringBuilder extraInfo = new StringBuilder();
				// baseTier comes from the item's tier param, which generateItemList always sets to
				// "wood".
				JSONObject baseItem = (JSONObject)game.stats.get(realItemType).get(itemId);
				JSONObject baseTier = (JSONObject)game.stats.get("tiers").get(itemTier);
				if(realItemType.equalsIgnoreCase("armors")) {
					info.append("[#D4D4D4]");
					info.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.combat.damage.reduction"));
					info.append(": ");
					info.append("[#A8A8A8]");
					// Damage reduction is the base value plus the tier's armor value scaled by
					// tierBonus. For example, base 5, tier armor 10 and bonus 20 give 5+12 = 17%.
					info.append(baseItem.getInt("damageReduction")+(baseTier.getInt("armor")*(100+tierBonus)/100));
					info.append("%");
					info.append("\n");
					info.append("[#D4D4D4]");
					info.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.combat.stamina.cost"));
					info.append(": ");
					info.append("[#A8A8A8]");
					// Integer division drops the stamina cost's last digit before the tier armor
					// value is added. For example, 35 becomes 3, plus 2 gives 5.
					info.append((Integer.parseInt(baseItem.getString("staminaCost"))/10)+baseTier.getInt("armor"));
					info.append("\n");
					if(baseItem.has("attackTime")) {
						info.append("[#D4D4D4]");
						info.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.combat.time.attack"));
						info.append(": ");
						info.append("[#A8A8A8]");
						info.append("x");
						// The tier's armor value divided by 100 is added to the attack time
						// multiplier and subtracted from the dodge time multiplier below.
						info.append(String.format("%.2f", baseItem.getFloat("attackTime")+(baseTier.getFloat("armor")/100)));
						info.append("\n");
					}
					if(baseItem.has("dodgeTime")) {
						info.append("[#D4D4D4]");
						info.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.combat.time.dodge"));
						info.append(": ");
						info.append("[#A8A8A8]");
						info.append("x");
						info.append(String.format("%.2f", baseItem.getFloat("dodgeTime")-(baseTier.getFloat("armor")/100)));
						info.append("\n");
					}
					info.append("\n[#D4D4D4]");
					info.append(PropertiesReader.getMessage(game.gameMessages,"common.cost"));
					info.append(": ");
					info.append("[#A8A8A8]");
					// Shows the buy price first, then the sale price cost*2/3 in parentheses. For
					// example, cost 90 without surplus or legkil shows 90(60).
					info.append((Integer.parseInt((String)selectedItem.params.get("cost"))*(surplus?2:3)/3) * (game.saveGame.get("rewards").contains("legkil") ? (100-Tournament.getRewardStock(game, "legkil")):100)/100);
					info.append("(");
					info.append((Integer.parseInt((String)selectedItem.params.get("cost"))*2/3));
					info.append(")");
				}
				else if(baseItem.has("baseDamage")){
					if(!baseItem.getString("baseDamage").equalsIgnoreCase("")) {
						info.append("[#D4D4D4]");
						info.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.combat.damage.base"));
						info.append(": ");
						info.append("[#A8A8A8]");
						// Integer math divides by 1000 after the tier percentage. For example,
						// base 500 with a tier value of 20 and no bonus shows 500*120/1000 = 60.
						info.append(Integer.parseInt(baseItem.getString("baseDamage"))*(100+(baseTier.getInt("weaponBaseDamage")*(100+tierBonus)/100))/1000);
						info.append("\n");
						info.append("[#D4D4D4]");
						info.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.combat.critical.chance"));
						info.append(": ");
						info.append("[#A8A8A8]");
						// Critical chance is scaled by the tier percentage and shown as a whole
						// percent.
						info.append(Integer.parseInt(baseItem.getString("criticalChance"))*(100+baseTier.getInt("weaponCriticalChance"))/100);
						info.append("%");
						info.append("\n");
						info.append("[#D4D4D4]");
						info.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.combat.stamina.cost"));
						info.append(": ");
						info.append("[#A8A8A8]");
						info.append(Integer.parseInt(baseItem.getString("staminaCost"))*(100+baseTier.getInt("weaponStaminaCost"))/1000);
						info.append("\n");
						info.append("[#D4D4D4]");
						info.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.combat.time.attack"));
						info.append(": ");
						info.append("[#A8A8A8]");
						// Attack time is scaled by the tier percentage, then divided by 1000 and
						// shown with three decimals in seconds. For example, 1500 with -10 gives
						// 1.350s.
						info.append(String.format("%.3f", Float.parseFloat(baseItem.getString("attackTime"))*(100f+baseTier.getInt("weaponAttackTime"))/100f/1000f));
						info.append("s");
						info.append("\n");
						info.append("[#D4D4D4]");
						info.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.combat.time.parry"));
						info.append(": ");
						info.append("[#A8A8A8]");
						info.append("x");
						info.append((itemId.equalsIgnoreCase("dagger") && (game.saveGame.isEmpty() || (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("dagger-fighting")) || (game.gameMode.equalsIgnoreCase("story") && game.saveGame.get("rewards").contains("dagger-fighting")))) ? "0.65" : (baseItem.getString("parryTime")));
						info.append("\n");
						info.append("[#D4D4D4]");
						info.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.combat.time.dodge"));
						info.append(": ");
						info.append("[#A8A8A8]");
						info.append("x");
						info.append((itemId.equalsIgnoreCase("dagger") && (game.saveGame.isEmpty() || (game.gameMode.equalsIgnoreCase("tournament") && game.saveGame.get("rewards").contains("dagger-fighting")) || (game.gameMode.equalsIgnoreCase("story") && game.saveGame.get("rewards").contains("dagger-fighting")))) ? "0.65" : (baseItem.getString("dodgeTime")));
						// For these weapons the cost goes in the separate right-aligned label,
						// because the stat panel takes up the space beside the main text.
						extraInfo.append("[#D4D4D4]");
						extraInfo.append(PropertiesReader.getMessage(game.gameMessages,"common.cost"));
						extraInfo.append(": ");
						extraInfo.append("[#A8A8A8]");
						extraInfo.append((Integer.parseInt((String)selectedItem.params.get("cost"))*(surplus?2:3)/3) * (game.saveGame.get("rewards").contains("legkil") ? (100-Tournament.getRewardStock(game, "legkil")):100)/100);
						extraInfo.append("(");
						extraInfo.append((Integer.parseInt((String)selectedItem.params.get("cost"))*2/3));
						extraInfo.append(")");
					}
					else {
						// A weapon with an empty baseDamage shows only a message keyed by its id,
						// followed by its cost.
						info.append("[#D4D4D4]");
						info.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.combat.offhand.bonus"));
						info.append(": ");
						info.append("[#A8A8A8]");
						info.append(PropertiesReader.getMessage(game.gameMessages,"game.stats.items.weapons.offhand.bonus."+itemId));
						info.append("\n\n[#D4D4D4]");
						info.append(PropertiesReader.getMessage(game.gameMessages,"common.cost"));
						info.append(": ");
						info.append("[#A8A8A8]");
						info.append((Integer.parseInt((String)selectedItem.params.get("cost"))*(surplus?2:3)/3) * (game.saveGame.get("rewards").contains("legkil") ? (100-Tournament.getRewardStock(game, "legkil")):100)/100);
						info.append("(");
						info.append((Integer.parseInt((String)selectedItem.params.get("cost"))*2/3));
						info.append(")");
					}
				}
				itemInfo.setText(info.toString());
				itemInfo.layout();
				extraItemInfo.setText(extraInfo.toString());
				extraItemInfo.layout();
				// The stat panel appears only for weapons with a non-empty baseDamage, the same
				// set that added samples to weaponStats.
				if(realItemType.equalsIgnoreCase("weapons") && baseItem.has("baseDamage") && !baseItem.getString("baseDamage").equalsIgnoreCase("")) {
					// The text was laid out above, so its preferred height is current and sets the
					// panel size.
					float prefHeightSafeguard = itemInfo.getPrefHeight();
					float ySafeguard = itemBackground.getY()+itemBackground.getHeight()-UIHelpers.calcHeightProportion(game, 3f, 3f);
					statsBackground.setHeight(prefHeightSafeguard+UIHelpers.calcHeightProportion(game, 2f, 2f));
					// The panel is square: its width copies its height.
					statsBackground.setWidth(statsBackground.getHeight());
					statsBackground.setX(MathUtils.clamp(selectedItemName.getX()+selectedItemName.getPrefWidth(), selectedItem.getX()+selectedItem.getWidth()+UIHelpers.calcHeightProportion(game, 3f, 3f), itemBackground.getX()+itemBackground.getWidth()));
					statsBackground.setY(ySafeguard-prefHeightSafeguard-UIHelpers.calcHeightProportion(game, 3f, 3f));
					statsBackground.setVisible(true);
					float baseDamage = baseItem.getFloat("baseDamage")*(100f+((baseTier.getFloat("weaponBaseDamage")*(100f+tierBonus)/100f)))/100f;
					// Bar width is the value's position between the metric's minimum and maximum
					// times the inner width. For example, damage 60 with a range of 40 to 80 and
					// an inner width of 200 gives 100.
					statsBars.get(0).setWidth(((baseDamage-weaponStats.get("baseDamage").get(0))/(weaponStats.get("baseDamage").get(1)-weaponStats.get("baseDamage").get(0)))*(statsBackground.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f)));
					// A value equal to the minimum would leave a zero-width bar, so it is widened
					// to 1 percent of the inner width to stay visible.
					if(statsBars.get(0).getWidth() == 0) statsBars.get(0).setWidth((statsBackground.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f))/100f);
					// Each bar is 7.7 percent of the inner height. The rows sit at about 15
					// percent steps from 83.5 percent down to 9.5 percent.
					statsBars.get(0).setHeight(((statsBackground.getHeight()-UIHelpers.calcHeightProportion(game, 2f, 2f))*7.7f)/100f);
					statsBars.get(0).setX(statsBackground.getX()+UIHelpers.calcHeightProportion(game, 1f, 1f));
					statsBars.get(0).setY(statsBackground.getY()+((statsBackground.getHeight()*83.5f)/100f));
					statsBars.get(0).setVisible(true);
					float criticalChance = baseItem.getFloat("criticalChance")*(100+baseTier.getInt("weaponCriticalChance"))/100f;
					statsBars.get(1).setWidth(((criticalChance-weaponStats.get("criticalChance").get(0))/(weaponStats.get("criticalChance").get(1)-weaponStats.get("criticalChance").get(0)))*(statsBackground.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f)));
					if(statsBars.get(1).getWidth() == 0) statsBars.get(1).setWidth((statsBackground.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f))/100f);
					statsBars.get(1).setHeight(((statsBackground.getHeight()-UIHelpers.calcHeightProportion(game, 2f, 2f))*7.7f)/100f);
					statsBars.get(1).setX(statsBackground.getX()+UIHelpers.calcHeightProportion(game, 1f, 1f));
					statsBars.get(1).setY(statsBackground.getY()+((statsBackground.getHeight()*68.5f)/100f));
					statsBars.get(1).setVisible(true);
					float staminaCost = baseItem.getFloat("staminaCost")*(100+baseTier.getInt("weaponStaminaCost"))/100f;
					// For stamina cost, attack time, parry and dodge the ratio is inverted, so the
					// lowest value draws the full width and the highest draws a minimal bar.
					statsBars.get(2).setWidth((1-((staminaCost-weaponStats.get("staminaCost").get(0))/(weaponStats.get("staminaCost").get(1)-weaponStats.get("staminaCost").get(0))))*(statsBackground.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f)));
					if(statsBars.get(2).getWidth() == 0) statsBars.get(2).setWidth((statsBackground.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f))/100f);
					statsBars.get(2).setHeight(((statsBackground.getHeight()-UIHelpers.calcHeightProportion(game, 2f, 2f))*7.7f)/100f);
					statsBars.get(2).setX(statsBackground.getX()+UIHelpers.calcHeightProportion(game, 1f, 1f));
					statsBars.get(2).setY(statsBackground.getY()+((statsBackground.getHeight()*53.5f)/100f));
					statsBars.get(2).setVisible(true);
					float attackTime = baseItem.getFloat("attackTime")*(100+baseTier.getInt("weaponAttackTime"))/100f;
					statsBars.get(3).setWidth((1-((attackTime-weaponStats.get("attackTime").get(0))/(weaponStats.get("attackTime").get(1)-weaponStats.get("attackTime").get(0))))*(statsBackground.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f)));
					if(statsBars.get(3).getWidth() == 0) statsBars.get(3).setWidth((statsBackground.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f))/100f);
					statsBars.get(3).setHeight(((statsBackground.getHeight()-UIHelpers.calcHeightProportion(game, 2f, 2f))*7.7f)/100f);
					statsBars.get(3).setX(statsBackground.getX()+UIHelpers.calcHeightProportion(game, 1f, 1f));
					statsBars.get(3).setY(statsBackground.getY()+((statsBackground.getHeight()*38.5f)/100f));
					statsBars.get(3).setVisible(true);
					float parryTime = baseItem.getFloat("parryTime");
					if(itemId.equalsIgnoreCase("dagger") && (game.saveGame.isEmpty() || game.saveGame.get("rewards").contains("dagger-fighting"))) parryTime = 0.75f;
					statsBars.get(4).setWidth((1-((parryTime-weaponStats.get("parryTime").get(0))/(weaponStats.get("parryTime").get(1)-weaponStats.get("parryTime").get(0))))*(statsBackground.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f)));
					if(statsBars.get(4).getWidth() == 0) statsBars.get(4).setWidth((statsBackground.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f))/100f);
					statsBars.get(4).setHeight(((statsBackground.getHeight()-UIHelpers.calcHeightProportion(game, 2f, 2f))*7.7f)/100f);
					statsBars.get(4).setX(statsBackground.getX()+UIHelpers.calcHeightProportion(game, 1f, 1f));
					statsBars.get(4).setY(statsBackground.getY()+((statsBackground.getHeight()*24f)/100f));
					statsBars.get(4).setVisible(true);
					float dodgeTime = baseItem.getFloat("dodgeTime");
					if(itemId.equalsIgnoreCase("dagger") && (game.saveGame.isEmpty() || game.saveGame.get("rewards").contains("dagger-fighting"))) dodgeTime = 0.75f;
					statsBars.get(5).setWidth((1-((dodgeTime-weaponStats.get("dodgeTime").get(0))/(weaponStats.get("dodgeTime").get(1)-weaponStats.get("dodgeTime").get(0))))*(statsBackground.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f)));
					if(statsBars.get(5).getWidth() == 0) statsBars.get(5).setWidth((statsBackground.getWidth()-UIHelpers.calcHeightProportion(game, 2f, 2f))/100f);
					statsBars.get(5).setHeight(((statsBackground.getHeight()-UIHelpers.calcHeightProportion(game, 2f, 2f))*7.7f)/100f);
					statsBars.get(5).setX(statsBackground.getX()+UIHelpers.calcHeightProportion(game, 1f, 1f));
					statsBars.get(5).setY(statsBackground.getY()+((statsBackground.getHeight()*9.5f)/100f));
					statsBars.get(5).setVisible(true);
					// With the panel shown, the stat text moves to the right of it instead of the
					// clamped position set in create.
					itemInfo.setX(statsBackground.getX()+statsBackground.getWidth()+UIHelpers.calcHeightProportion(game, 2f, 2f));
					itemInfo.setY(itemBackground.getY()+itemBackground.getHeight()-UIHelpers.calcHeightProportion(game, 5f, 5f));
					extraItemInfo.setVisible(true);
					// The cost label takes the right fifth of the detail panel, less a 5 percent
					// margin on each side, and shares the stat text's top line.
					extraItemInfo.setX(itemBackground.getX()+itemBackground.getWidth()-(itemBackground.getWidth()/5f)-UIHelpers.calcHeightProportion(game, 5f, 5f));
					extraItemInfo.setWidth((itemBackground.getX()+itemBackground.getWidth())-extraItemInfo.getX()-UIHelpers.calcHeightProportion(game, 5f, 5f));
					extraItemInfo.setY(itemInfo.getY());
					extraItemInfo.layout();
				}
				else {
					// For armor and for weapons without a base damage, the panel, bars and cost
					// label are hidden and the text goes back to the clamped spot beside the name.
					extraItemInfo.setVisible(false);
					statsBackground.setVisible(false);
					for(BaseActor currBar: statsBars) currBar.setVisible(false);
					itemInfo.setX(MathUtils.clamp(selectedItemName.getX()+selectedItemName.getPrefWidth(), selectedItem.getX()+selectedItem.getWidth()+UIHelpers.calcHeightProportion(game, 2f, 2f), itemBackground.getX()+itemBackground.getWidth()));
					itemInfo.setY(itemBackground.getY()+itemBackground.getHeight()-UIHelpers.calcHeightProportion(game, 4f, 4f));
				}
				// Gives the icon list scroll focus again after the tap, so the mouse wheel keeps
				// scrolling it.
				stage.setScrollFocus(itemPane);
				itemPane.setScrollX(itemPane.getScrollX());
			}
		};
	}
}
