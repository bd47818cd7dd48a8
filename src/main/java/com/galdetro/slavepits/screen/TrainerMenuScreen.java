/*
 * Shows a fighter's life, stamina and balance caps as bars and lets the player raise each one in
 * steps of 500 for money, or undo those raises, before applying or leaving. The constructor clones
 * the given fighter, records the starting caps and works out the starting profits from its
 * arguments and the saved "store" value; create() then builds every actor and wires the listeners.
 * Each buy or cancel listener changes one cap on the clone and the profits, redraws that stat's
 * cap bar and percentage, and recomputes all six buttons' visibility. Only the apply button writes
 * back, and only when the previous screen is a TournamentEventScreen: it copies the caps to the
 * campaign fighter and the remaining money to the save data. Both apply and exit switch to the
 * previous screen and then dispose this one.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.NinePatchActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.Fighter;
import com.galdetro.slavepits.game.Tournament;
import com.galdetro.slavepits.util.PropertiesReader;

/**
 * Caps are handled on a 0 to 10000 scale: 10000 fills the whole bar and shows as "100%", and a buy
 * button hides once its cap reaches that value.
 */
public class TrainerMenuScreen extends BaseScreen {

	/**
	 * Apply and exit both return to this screen. Its type also decides how the constructor sets
	 * profits and whether apply saves anything.
	 */
	private BaseScreen previousScreen;

	/**
	 * Buy and cancel change this clone. Only the apply listener copies its caps to
	 * game.campaignFighter.
	 */
	public Fighter fighter;
	/**
	 * Money left to spend on this screen. Each buy subtracts its cost and each cancel adds the
	 * same amount back.
	 */
	public int profits;
	/**
	 * When true, profits start from the saved store alone, and apply writes all remaining money
	 * back into store.
	 */
	public boolean extProfit = false;
	/**
	 * Caps at entry, taken before any edit. A cancel button shows only while its cap is above this
	 * value, so cancels can undo purchases made on this screen but never take a cap below where it
	 * started.
	 */
	public int maxLifeOrig;
	public int maxStaminaOrig;
	public int maxBalanceOrig;
	
	/**
	 * Board behind the stat rows. Every label, bar and button of the rows is placed by percentages
	 * of its bounds, so moving or resizing it moves them all.
	 */
	private NinePatchActor iconsBackground;
	
	/**
	 * The public labels and bars are the ones the listeners update after each change.
	 */
	public Label profitsLabel;
	public BaseActor lifeBarMax;
	public Label lifePercentage;
	public BaseActor staminaBarMax;
	public Label staminaPercentage;
	public BaseActor balanceBarMax;
	public Label balancePercentage;
	
	/**
	 * Buy and cancel buttons. Any listener may toggle the visibility of all six of them.
	 */
	public Button buyLife;
	public Button buyStamina;
	public Button buyBalance;
	public Button cancelLife;
	public Button cancelStamina;
	public Button cancelBalance;
	
	private Button applyButton;
	private Button exitButton;

	public TrainerMenuScreen (SlavePitsGame game, BaseScreen prevScreen, Fighter _fighter, int _profits, boolean _extprof) {
		super (game);
		previousScreen = prevScreen;
		// Caps are recorded right after cloning, before create() can let any listener change them.
		fighter = Fighter.clone(_fighter, true);
		maxLifeOrig  = fighter.maxLife;
		maxStaminaOrig  = fighter.maxStamina;
		maxBalanceOrig  = fighter.maxBalance;
		extProfit = _extprof;
		// When the previous screen is a TournamentSetupScreen, profits keep the int default of 0.
		// Every buy button then starts hidden, because each one needs at least 50.
		if (!(previousScreen instanceof TournamentSetupScreen)) {
			// Each store unit is worth 50, so store "3" gives 150. With extProfit the _profits
			// argument is ignored.
			if (extProfit) profits = Integer.parseInt(game.saveGame.get("store")) * 50;
			else {
				profits = _profits;
				// Otherwise the argument is topped up by the saved store when one exists: _profits
				// 120 with store "2" gives 220.
				if (game.saveGame.get("store") != null) profits += Integer.parseInt(game.saveGame.get("store")) * 50;
			}
		}
		// create() reads fighter, profits and the recorded caps, so they must all be set before
		// this call.
		create();
	}
	
	@Override
	public void create () {
		
		// Board sized and placed through UIHelpers proportions of the screen. Every stat row below
		// is laid out from its X, Y, width and height.
		iconsBackground = new NinePatchActor(game.uiSkin.get("bigboard", NinePatch.class));
		iconsBackground.setWidth(UIHelpers.calcWidthProportion(game, 50f, 80f));
		iconsBackground.setHeight(UIHelpers.calcHeightProportion(game, 30f, 30f));
		iconsBackground.setX(UIHelpers.calcWidthProportion(game, 25f, 10f));
		iconsBackground.setY(UIHelpers.calcHeightProportion(game, 32.5f, 32.5f));
		stage.addActor(iconsBackground);
		
		LabelStyle scoreLabelStyle = game.uiSkin.get("default",LabelStyle.class);
		// Shows the spendable money. Every buy and cancel listener refreshes it.
		profitsLabel = new Label(profits+"", scoreLabelStyle);
		profitsLabel.setColor(game.uiSkin.get("iron",Color.class));
		profitsLabel.setAlignment(Align.center);
		profitsLabel.setWidth(UIHelpers.calcWidthProportion(game, 25f, 25f));
		// Font scale is the current view height over the base height. Every label here uses the
		// same scale, so text grows with the screen.
		profitsLabel.setFontScale(game.viewHeight/game.heightBASE);
		profitsLabel.setX(UIHelpers.calcWidthProportion(game, 50f, 50f)-profitsLabel.getWidth()/2);
		// Subtracting the preferred height puts the label's top at 90% of the board height. The
		// three stat labels do the same at 70%, 50% and 30%.
		profitsLabel.setY(iconsBackground.getY()+iconsBackground.getHeight()*90/100-profitsLabel.getPrefHeight());
		stage.addActor(profitsLabel);
		
		// Atlas that supplies the empty "statbar" frame and the "statbarfill" fills for all three
		// stats.
		TextureAtlas uiAtlas = game.manager.get(game.getOverridenAsset("ui/uisl.atlas"), TextureAtlas.class);
		
		LabelStyle lifeStaminaBalanceLabelStyle = game.uiSkin.get("default",LabelStyle.class);
		// Row names come from the game messages, with violenceFilter passed through. They are
		// right-aligned within the first 30% of the board width, so they end just before the bars
		// that start at 35%.
		Label lifeLabel = new Label (PropertiesReader.getMessage(game.gameMessages, "common.life",game.violenceFilter), lifeStaminaBalanceLabelStyle);		
		lifeLabel.setColor(game.uiSkin.get("lightiron",Color.class));
		lifeLabel.setAlignment(Align.right);
		lifeLabel.setWidth(iconsBackground.getWidth()*30/100);
		lifeLabel.setFontScale(game.viewHeight/game.heightBASE);
		lifeLabel.setX(iconsBackground.getX());
		lifeLabel.setY(iconsBackground.getY()+iconsBackground.getHeight()*70/100-lifeLabel.getPrefHeight());
		stage.addActor(lifeLabel);
		Label staminaLabel = new Label (PropertiesReader.getMessage(game.gameMessages, "common.stamin",game.violenceFilter), lifeStaminaBalanceLabelStyle);		
		staminaLabel.setColor(game.uiSkin.get("lightiron",Color.class));
		staminaLabel.setAlignment(Align.right);
		staminaLabel.setWidth(iconsBackground.getWidth()*30/100);
		staminaLabel.setFontScale(game.viewHeight/game.heightBASE);
		staminaLabel.setX(iconsBackground.getX());
		staminaLabel.setY(iconsBackground.getY()+iconsBackground.getHeight()*50/100-staminaLabel.getPrefHeight());
		stage.addActor(staminaLabel);
		Label balanceLabel = new Label (PropertiesReader.getMessage(game.gameMessages, "common.balanc",game.violenceFilter), lifeStaminaBalanceLabelStyle);
		balanceLabel.setColor(game.uiSkin.get("lightiron",Color.class));
		balanceLabel.setAlignment(Align.right);
		balanceLabel.setWidth(iconsBackground.getWidth()*30/100);
		balanceLabel.setFontScale(game.viewHeight/game.heightBASE);
		balanceLabel.setX(iconsBackground.getX());
		balanceLabel.setY(iconsBackground.getY()+iconsBackground.getHeight()*30/100-balanceLabel.getPrefHeight());
		stage.addActor(balanceLabel);

		// Each stat draws three actors at the same spot, added in this order: the empty frame, a
		// 40%-alpha fill for the cap, then an opaque coloured fill for the current value. Later
		// actors draw on top.
		BaseActor lifeBar = new BaseActor();
		lifeBar.setTexture(uiAtlas.findRegion("statbar"), 
				UIHelpers.calcHeightProportion(game, 20f, 18f),
				UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
		lifeBar.setX(iconsBackground.getX()+iconsBackground.getWidth()*35/100);
		lifeBar.setY(iconsBackground.getY()+iconsBackground.getHeight()*59/100);
		stage.addActor(lifeBar);
		// Width scales with the cap out of 10000: a maxLife of 5000 gives half the full bar width.
		float barWidth = UIHelpers.calcHeightProportion(game, 20f, 18f)*fighter.maxLife/10000f;
		lifeBarMax = new BaseActor();
		lifeBarMax.setTexture(uiAtlas.findRegion("statbarfill"), 
				UIHelpers.calcHeightProportion(game, 20f, 18f),
				UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
		lifeBarMax.getColor().a = 0.4f;
		lifeBarMax.setWidth(barWidth);
		// regionWidth is the cap's share of 200, so a cap of 5000 gives 100. The buy and cancel
		// listeners recompute it with the same formula.
		lifeBarMax.regionWidth = Float.valueOf(200*fighter.maxLife/(float)10000).intValue();
		lifeBarMax.setX(iconsBackground.getX()+iconsBackground.getWidth()*35/100);
		lifeBarMax.setY(iconsBackground.getY()+iconsBackground.getHeight()*59/100);
		stage.addActor(lifeBarMax);
		BaseActor currentLifeBar = new BaseActor();
		currentLifeBar.setTexture(uiAtlas.findRegion("statbarfill"), 
				UIHelpers.calcHeightProportion(game, 20f, 18f),
				UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
		// The current-value fill reuses the cap's width, and only its regionWidth follows the
		// current value. For example, life 2500 with maxLife 5000 gives half the bar's width and a
		// regionWidth of 50.
		currentLifeBar.setWidth(barWidth);
		currentLifeBar.regionWidth = Float.valueOf(200*fighter.life/(float)10000).intValue();
		// Life is red, stamina yellow and balance green. The percentage labels reuse the same
		// colours.
		currentLifeBar.setColor(1f, 0f, 0f, 1f);
		currentLifeBar.setX(iconsBackground.getX()+iconsBackground.getWidth()*35/100);
		currentLifeBar.setY(iconsBackground.getY()+iconsBackground.getHeight()*59/100);
		stage.addActor(currentLifeBar);
		
		BaseActor staminaBar = new BaseActor();
		staminaBar.setTexture(uiAtlas.findRegion("statbar"), 
				UIHelpers.calcHeightProportion(game, 20f, 18f),
				UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
		staminaBar.setX(iconsBackground.getX()+iconsBackground.getWidth()*35/100);
		staminaBar.setY(iconsBackground.getY()+iconsBackground.getHeight()*39/100);
		stage.addActor(staminaBar);
		// barWidth is reused here and recomputed from the stamina cap with the same formula as for
		// life.
		barWidth = UIHelpers.calcHeightProportion(game, 20f, 18f)*fighter.maxStamina/10000f;
		staminaBarMax = new BaseActor();
		staminaBarMax.setTexture(uiAtlas.findRegion("statbarfill"), 
				UIHelpers.calcHeightProportion(game, 20f, 18f),
				UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
		staminaBarMax.getColor().a = 0.4f;
		staminaBarMax.setWidth(barWidth);
		staminaBarMax.regionWidth = Float.valueOf(200*fighter.maxStamina/(float)10000).intValue();
		staminaBarMax.setX(iconsBackground.getX()+iconsBackground.getWidth()*35/100);
		staminaBarMax.setY(iconsBackground.getY()+iconsBackground.getHeight()*39/100);
		stage.addActor(staminaBarMax);
		BaseActor currentStaminaBar = new BaseActor();
		currentStaminaBar.setTexture(uiAtlas.findRegion("statbarfill"), 
				UIHelpers.calcHeightProportion(game, 20f, 18f),
				UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
		currentStaminaBar.setWidth(barWidth);
		currentStaminaBar.regionWidth = Float.valueOf(200*fighter.stamina/(float)10000).intValue();
		currentStaminaBar.setColor(1f, 1f, 0f, 1f);
		currentStaminaBar.setX(iconsBackground.getX()+iconsBackground.getWidth()*35/100);
		currentStaminaBar.setY(iconsBackground.getY()+iconsBackground.getHeight()*39/100);
		stage.addActor(currentStaminaBar);

		BaseActor balanceBar = new BaseActor();
		balanceBar.setTexture(uiAtlas.findRegion("statbar"), 
				UIHelpers.calcHeightProportion(game, 20f, 18f),
				UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
		balanceBar.setX(iconsBackground.getX()+iconsBackground.getWidth()*35/100);
		balanceBar.setY(iconsBackground.getY()+iconsBackground.getHeight()*19/100);
		stage.addActor(balanceBar);
		// Same recomputation, this time from the balance cap.
		barWidth = UIHelpers.calcHeightProportion(game, 20f, 18f)*fighter.maxBalance/10000f;
		balanceBarMax = new BaseActor();
		balanceBarMax.setTexture(uiAtlas.findRegion("statbarfill"), 
				UIHelpers.calcHeightProportion(game, 20f, 18f),
				UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
		balanceBarMax.getColor().a = 0.4f;
		balanceBarMax.setWidth(barWidth);
		balanceBarMax.regionWidth = Float.valueOf(200*fighter.maxBalance/(float)10000).intValue();
		balanceBarMax.setX(iconsBackground.getX()+iconsBackground.getWidth()*35/100);
		balanceBarMax.setY(iconsBackground.getY()+iconsBackground.getHeight()*19/100);
		stage.addActor(balanceBarMax);
		BaseActor currentBalanceBar = new BaseActor();
		currentBalanceBar.setTexture(uiAtlas.findRegion("statbarfill"), 
				UIHelpers.calcHeightProportion(game, 20f, 18f),
				UIHelpers.calcHeightProportion(game, 3.35f, 3.35f));
		currentBalanceBar.setWidth(barWidth);
		currentBalanceBar.regionWidth = Float.valueOf(200*fighter.balance/(float)10000).intValue();
		currentBalanceBar.setColor(0f, 1f, 0f, 1f);
		currentBalanceBar.setX(iconsBackground.getX()+iconsBackground.getWidth()*35/100);
		currentBalanceBar.setY(iconsBackground.getY()+iconsBackground.getHeight()*19/100);
		stage.addActor(currentBalanceBar);
		
		LabelStyle statLabelStyle = game.uiSkin.get("default", LabelStyle.class);
		// Integer division shows whole percents of the cap, not of the current value: maxLife 5050
		// shows "50%".
		lifePercentage = new Label(fighter.maxLife/100+"%", statLabelStyle);
		lifePercentage.setColor(new Color(1f, 0f, 0f, 1f));
		lifePercentage.setAlignment(Align.left);
		lifePercentage.setWidth(UIHelpers.calcWidthProportion(game, 8f, 12f));
		lifePercentage.setFontScale(game.viewHeight/game.heightBASE);
		// Percentages sit at 68% of the board width, to the right of the bars, at the same heights
		// as the row names.
		lifePercentage.setX (iconsBackground.getX()+iconsBackground.getWidth()*68/100);
		lifePercentage.setY (iconsBackground.getY()+iconsBackground.getHeight()*70/100-lifePercentage.getPrefHeight());
		stage.addActor(lifePercentage);
		staminaPercentage = new Label(fighter.maxStamina/100+"%", statLabelStyle);
		staminaPercentage.setColor(new Color(1f, 1f, 0f, 1f));
		staminaPercentage.setAlignment(Align.left);
		staminaPercentage.setWidth(UIHelpers.calcWidthProportion(game, 8f, 12f));
		staminaPercentage.setFontScale(game.viewHeight/game.heightBASE);
		staminaPercentage.setX (iconsBackground.getX()+iconsBackground.getWidth()*68/100);
		staminaPercentage.setY (iconsBackground.getY()+iconsBackground.getHeight()*50/100-staminaPercentage.getPrefHeight());
		stage.addActor(staminaPercentage);
		balancePercentage = new Label(fighter.maxBalance/100+"%", statLabelStyle);
		balancePercentage.setColor(new Color(0f, 1f, 0f, 1f));
		balancePercentage.setAlignment(Align.left);
		balancePercentage.setWidth(UIHelpers.calcWidthProportion(game, 8f, 12f));
		balancePercentage.setFontScale(game.viewHeight/game.heightBASE);
		balancePercentage.setX (iconsBackground.getX()+iconsBackground.getWidth()*68/100);
		balancePercentage.setY (iconsBackground.getY()+iconsBackground.getHeight()*30/100-balancePercentage.getPrefHeight());
		stage.addActor(balancePercentage);
			
		// Every buy and cancel button below follows one pattern: change the cap by 500, move money
		// by the discounted price, refresh that stat's display and recompute every button's
		// visibility.
		buyLife = new Button(game.uiSkin, "add");
		buyLife.addListener(new InputListener () {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// Returning true claims the touch, so scene2d delivers the matching touchUp to
				// this listener. Every button here acts on touchUp.
				return true;
			}
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// One purchase adds 500 to the cap, which is 5 percentage points.
				fighter.maxLife += 500;
				// Base price 100, discounted when the saved rewards contain "legkil": price =
				// 100*(100-stock)/100 in integer math. A stock of 25 gives 75, and with no such
				// reward the price stays 100.
				profits -= 100 *(game.saveGame.get("rewards").contains("legkil") ? 100-Tournament.getRewardStock(game, "legkil") : 100)/100;
				// Update text info
				float barWidth = UIHelpers.calcHeightProportion(game, 20f, 18f)*fighter.maxLife/10000f;
				// Only the cap bar and its label are refreshed. The current-value fill keeps what
				// create() gave it.
				lifeBarMax.setWidth(barWidth);
				lifeBarMax.regionWidth = Float.valueOf(200*fighter.maxLife/(float)10000).intValue();
				lifePercentage.setText(fighter.maxLife/100+"%");
				profitsLabel.setText(profits+"");
				game.manager.get(game.getOverridenAsset("sound/talent.ogg"), Sound.class).play(game.soundVolume);
				// Buy buttons show only while the cap is below 10000 and profits reach the base
				// price (100 for life, 50 for the others). All three are rechecked because
				// spending on one stat can leave too little for another.
				buyLife.setVisible(fighter.maxLife < 10000 && profits >= 100);
				buyStamina.setVisible(fighter.maxStamina < 10000 && profits >= 50);
				buyBalance.setVisible(fighter.maxBalance < 10000 && profits >= 50);
				// Cancel buttons show only while the cap is above its entry value.
				cancelLife.setVisible(fighter.maxLife > maxLifeOrig);
				cancelStamina.setVisible(fighter.maxStamina > maxStaminaOrig);
				cancelBalance.setVisible(fighter.maxBalance > maxBalanceOrig);
			};
		});
		buyLife.setVisible(fighter.maxLife < 10000 && profits >= 100);
		buyLife.setWidth(UIHelpers.calcHeightProportion(game, 4f, 4f));
		buyLife.setHeight(buyLife.getWidth());
		buyLife.setX(iconsBackground.getX()+iconsBackground.getWidth()*78/100);
		buyLife.setY(iconsBackground.getY()+iconsBackground.getHeight()*58/100);
		stage.addActor(buyLife);
		cancelLife = new Button(game.uiSkin, "remove");
		cancelLife.addListener(new InputListener () {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Cancel takes back one 500 step. The refund uses the same discount formula as the
				// buy, so if the reward stock has not changed, the exact price paid comes back.
				fighter.maxLife -= 500;
				profits += 100 *(game.saveGame.get("rewards").contains("legkil") ? 100-Tournament.getRewardStock(game, "legkil") : 100)/100;
				// Update text info
				float barWidth = UIHelpers.calcHeightProportion(game, 20f, 18f)*fighter.maxLife/10000f;
				lifeBarMax.setWidth(barWidth);
				lifeBarMax.regionWidth = Float.valueOf(200*fighter.maxLife/(float)10000).intValue();
				lifePercentage.setText(fighter.maxLife/100+"%");
				profitsLabel.setText(profits+"");
				game.manager.get(game.getOverridenAsset("sound/talent.ogg"), Sound.class).play(game.soundVolume);
				buyLife.setVisible(fighter.maxLife < 10000 && profits >= 100);
				buyStamina.setVisible(fighter.maxStamina < 10000 && profits >= 50);
				buyBalance.setVisible(fighter.maxBalance < 10000 && profits >= 50);
				cancelLife.setVisible(fighter.maxLife > maxLifeOrig);
				cancelStamina.setVisible(fighter.maxStamina > maxStaminaOrig);
				cancelBalance.setVisible(fighter.maxBalance > maxBalanceOrig);
			};
		});
		cancelLife.setVisible(fighter.maxLife < 10000 && profits >= 100);
		cancelLife.setWidth(UIHelpers.calcHeightProportion(game, 4f, 4f));
		cancelLife.setHeight(buyLife.getWidth());
		cancelLife.setX(iconsBackground.getX()+iconsBackground.getWidth()*86/100);
		cancelLife.setY(iconsBackground.getY()+iconsBackground.getHeight()*58/100);
		// Cancel buttons start hidden because no cap is above its entry value yet. This last
		// setVisible call is the one that decides.
		cancelLife.setVisible(false);
		stage.addActor(cancelLife);
		
		buyStamina = new Button(game.uiSkin, "add");
		buyStamina.addListener(new InputListener () {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Stamina purchases follow the life pattern with a base price of 50, so a stock of
				// 25 gives 50*75/100 = 37.
				fighter.maxStamina += 500;
				profits -= 50 *(game.saveGame.get("rewards").contains("legkil") ? 100-Tournament.getRewardStock(game, "legkil") : 100)/100;
				// Update text info
				float barWidth = UIHelpers.calcHeightProportion(game, 20f, 18f)*fighter.maxStamina/10000f;
				staminaBarMax.setWidth(barWidth);
				staminaBarMax.regionWidth = Float.valueOf(200*fighter.maxStamina/(float)10000).intValue();
				staminaPercentage.setText(fighter.maxStamina/100+"%");
				profitsLabel.setText(profits+"");
				game.manager.get(game.getOverridenAsset("sound/talent.ogg"), Sound.class).play(game.soundVolume);
				buyLife.setVisible(fighter.maxLife < 10000 && profits >= 100);
				buyStamina.setVisible(fighter.maxStamina < 10000 && profits >= 50);
				buyBalance.setVisible(fighter.maxBalance < 10000 && profits >= 50);
				cancelLife.setVisible(fighter.maxLife > maxLifeOrig);
				cancelStamina.setVisible(fighter.maxStamina > maxStaminaOrig);
				cancelBalance.setVisible(fighter.maxBalance > maxBalanceOrig);
			};
		});
		buyStamina.setVisible(fighter.maxStamina < 10000 && profits >= 50);
		buyStamina.setWidth(UIHelpers.calcHeightProportion(game, 4f, 4f));
		buyStamina.setHeight(buyStamina.getWidth());
		buyStamina.setX(iconsBackground.getX()+iconsBackground.getWidth()*78/100);
		buyStamina.setY(iconsBackground.getY()+iconsBackground.getHeight()*38/100);
		stage.addActor(buyStamina);
		cancelStamina = new Button(game.uiSkin, "remove");
		cancelStamina.addListener(new InputListener () {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Refund of one stamina step at the same discounted price of 50.
				fighter.maxStamina -= 500;
				profits += 50 *(game.saveGame.get("rewards").contains("legkil") ? 100-Tournament.getRewardStock(game, "legkil") : 100)/100;
				// Update text info
				float barWidth = UIHelpers.calcHeightProportion(game, 20f, 18f)*fighter.maxStamina/10000f;
				staminaBarMax.setWidth(barWidth);
				staminaBarMax.regionWidth = Float.valueOf(200*fighter.maxStamina/(float)10000).intValue();
				staminaPercentage.setText(fighter.maxStamina/100+"%");
				profitsLabel.setText(profits+"");
				game.manager.get(game.getOverridenAsset("sound/talent.ogg"), Sound.class).play(game.soundVolume);
				buyLife.setVisible(fighter.maxLife < 10000 && profits >= 100);
				buyStamina.setVisible(fighter.maxStamina < 10000 && profits >= 50);
				buyBalance.setVisible(fighter.maxBalance < 10000 && profits >= 50);
				cancelLife.setVisible(fighter.maxLife > maxLifeOrig);
				cancelStamina.setVisible(fighter.maxStamina > maxStaminaOrig);
				cancelBalance.setVisible(fighter.maxBalance > maxBalanceOrig);
			};
		});
		cancelStamina.setVisible(fighter.maxLife < 10000 && profits >= 100);
		cancelStamina.setWidth(UIHelpers.calcHeightProportion(game, 4f, 4f));
		cancelStamina.setHeight(buyLife.getWidth());
		cancelStamina.setX(iconsBackground.getX()+iconsBackground.getWidth()*86/100);
		cancelStamina.setY(iconsBackground.getY()+iconsBackground.getHeight()*38/100);
		// Hidden at start, like cancelLife.
		cancelStamina.setVisible(false);
		stage.addActor(cancelStamina);
		
		buyBalance = new Button(game.uiSkin, "add");
		buyBalance.addListener(new InputListener () {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Balance purchases also use a base price of 50.
				fighter.maxBalance += 500;
				profits -= 50 *(game.saveGame.get("rewards").contains("legkil") ? 100-Tournament.getRewardStock(game, "legkil") : 100)/100;
				// Update text info
				float barWidth = UIHelpers.calcHeightProportion(game, 20f, 18f)*fighter.maxBalance/10000f;
				balanceBarMax.setWidth(barWidth);
				balanceBarMax.regionWidth = Float.valueOf(200*fighter.maxBalance/(float)10000).intValue();
				balancePercentage.setText(fighter.maxBalance/100+"%");
				profitsLabel.setText(profits+"");
				game.manager.get(game.getOverridenAsset("sound/talent.ogg"), Sound.class).play(game.soundVolume);
				buyLife.setVisible(fighter.maxLife < 10000 && profits >= 100);
				buyStamina.setVisible(fighter.maxStamina < 10000 && profits >= 50);
				buyBalance.setVisible(fighter.maxBalance < 10000 && profits >= 50);
				cancelLife.setVisible(fighter.maxLife > maxLifeOrig);
				cancelStamina.setVisible(fighter.maxStamina > maxStaminaOrig);
				cancelBalance.setVisible(fighter.maxBalance > maxBalanceOrig);
			};
		});
		buyBalance.setVisible(fighter.maxBalance < 10000 && profits >= 50);
		buyBalance.setWidth(UIHelpers.calcHeightProportion(game, 4f, 4f));
		buyBalance.setHeight(buyBalance.getWidth());
		buyBalance.setX(iconsBackground.getX()+iconsBackground.getWidth()*78/100);
		buyBalance.setY(iconsBackground.getY()+iconsBackground.getHeight()*18/100);
		stage.addActor(buyBalance);
		cancelBalance = new Button(game.uiSkin, "remove");
		cancelBalance.addListener(new InputListener () {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Refund of one balance step at the discounted price of 50.
				fighter.maxBalance -= 500;
				profits += 50 *(game.saveGame.get("rewards").contains("legkil") ? 100-Tournament.getRewardStock(game, "legkil") : 100)/100;
				// Update text info
				float barWidth = UIHelpers.calcHeightProportion(game, 20f, 18f)*fighter.maxBalance/10000f;
				balanceBarMax.setWidth(barWidth);
				balanceBarMax.regionWidth = Float.valueOf(200*fighter.maxBalance/(float)10000).intValue();
				balancePercentage.setText(fighter.maxBalance/100+"%");
				profitsLabel.setText(profits+"");
				game.manager.get(game.getOverridenAsset("sound/talent.ogg"), Sound.class).play(game.soundVolume);
				buyLife.setVisible(fighter.maxLife < 10000 && profits >= 100);
				buyStamina.setVisible(fighter.maxStamina < 10000 && profits >= 50);
				buyBalance.setVisible(fighter.maxBalance < 10000 && profits >= 50);
				cancelLife.setVisible(fighter.maxLife > maxLifeOrig);
				cancelStamina.setVisible(fighter.maxStamina > maxStaminaOrig);
				cancelBalance.setVisible(fighter.maxBalance > maxBalanceOrig);
			};
		});
		cancelBalance.setVisible(fighter.maxLife < 10000 && profits >= 100);
		cancelBalance.setWidth(UIHelpers.calcHeightProportion(game, 4f, 4f));
		cancelBalance.setHeight(buyLife.getWidth());
		cancelBalance.setX(iconsBackground.getX()+iconsBackground.getWidth()*86/100);
		cancelBalance.setY(iconsBackground.getY()+iconsBackground.getHeight()*18/100);
		// Hidden at start, like the other cancel buttons.
		cancelBalance.setVisible(false);
		stage.addActor(cancelBalance);
	
		// Apply is the only way the edits leave this screen.
		applyButton = new Button(game.uiSkin, "ok");
		applyButton.addListener(new InputListener () {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Caps and money are written only when returning to a TournamentEventScreen. From
				// any other previous screen, apply does the same as exit.
				if (previousScreen instanceof TournamentEventScreen) {
					game.campaignFighter.maxLife = fighter.maxLife;
					game.campaignFighter.maxStamina = fighter.maxStamina;
					game.campaignFighter.maxBalance = fighter.maxBalance;
					if (!extProfit) {
						// With no store entry, the remaining money goes to "profits". Otherwise,
						// when profits exceed the saved "profits", only the surplus is stored, in
						// whole units of 50: saved 300 and profits 420 give store "2", and the 20
						// left over is not kept.
						if (game.saveGame.get("store") == null) game.saveGame.put("profits", profits+"");
						else if (profits > Integer.parseInt(game.saveGame.get("profits"))) game.saveGame.put("store", (profits-Integer.parseInt(game.saveGame.get("profits")))/50+"");
						else {
							// When profits did not exceed the saved value, store is reset and the
							// remaining money is saved as "profits".
							game.saveGame.put("store", "0");
							game.saveGame.put("profits", profits+"");
						}
					}
					else {
						// In extProfit mode all remaining money goes back into store, in whole
						// units of 50: profits 230 give store "4".
						game.saveGame.put("store", profits/50+"");
					}
				}
				// Control goes back to the previous screen first, and dispose is then called on
				// this screen.
				game.setScreen(previousScreen);
				dispose();
			};
		});
		applyButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		applyButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		// Apply and exit sit on either side of the centre line: apply's right edge is at 49.65% of
		// the width and exit's left edge at 50.35%.
		applyButton.setX(UIHelpers.calcWidthProportion(game, 49.65f, 49.65f)-applyButton.getWidth());
		applyButton.setY(UIHelpers.calcHeightProportion(game, 20f, 20f));
		stage.addActor(applyButton);
		exitButton = new Button(game.uiSkin, "cancel");
		exitButton.addListener(new InputListener () {
			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				return true;
			}
			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				// Exit writes neither caps nor money. Purchases and cancels made here stay on the
				// clone, and saveGame is left as it was.
				game.setScreen(previousScreen);
				dispose();
			};
		});
		exitButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
		exitButton.setHeight(UIHelpers.calcHeightProportion(game, 8f, 8f));
		exitButton.setX(UIHelpers.calcWidthProportion(game, 50.35f, 50.35f));
		exitButton.setY(UIHelpers.calcHeightProportion(game, 20f, 20f));
		stage.addActor(exitButton);
	}

	@Override
	public void render(float delta) {
		// Each frame advances the actors, clears the screen to opaque black and draws the stage.
		stage.act(delta);
		Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		stage.draw();
	}
	
}
