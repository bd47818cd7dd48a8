package com.galdetro.slavepits.screen;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.galdetro.json.JSONObject;
import com.galdetro.slavepits.actor.AnimatedActor;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.CombatEngine;
import com.galdetro.slavepits.game.Fighter;

/**
 * Combat screen for one bout between clientFighter and hostFighter. The arena and scenario keys
 * select entries under "phases" in game.stats.
 */
public class CombatScreen extends BaseScreen {
    public String arena;
    public String scenario;
    public Fighter clientFighter;
    public Fighter hostFighter;
    public long elapsedTime = 0;
    public boolean slomo = false;
    public Button rewardButton;
    public Button nextButton;
    public TextButton replayButton;
    public Boolean paused = false;
    public AnimatedActor downLeft;
    public AnimatedActor downRight;
    public AnimatedActor centerLeftAttack;
    public AnimatedActor centerLeftParry;
    public AnimatedActor centerRightAttack;
    public AnimatedActor centerRightParry;
    public AnimatedActor upMiddleAttack;
    public AnimatedActor upMiddleParry;
    public BaseActor surge;
    public BaseActor useItem;
    @Override
    public void dispose() {
        // Stops the arena crowd loop before its background is released. keyDown stops the same
        // sound before switching screens.
        game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class).stop();
        UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset("data/backgrounds/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("background")));
        // The soldiers backdrop is unloaded only for the story-mode "boss3" fight, so it must not
        // be unloaded for other fights.
        if (game.gameMode.equalsIgnoreCase("story") && clientFighter.name.equalsIgnoreCase("boss3")) {
            game.manager.unload(game.getOverridenAsset("data/backgrounds/backgroundsoldiers.png"));
        }
        // Scenario
        if (!scenario.equalsIgnoreCase("")) {
            // An empty scenario key means there is no scenario. Its back and front images are each
            // optional, and an empty name skips that image.
            String scenarioBackImage = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getString("back");
            if (!scenarioBackImage.equalsIgnoreCase("")) {
                UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset("data/backgrounds/" + scenarioBackImage));
            }
        }
        if (!scenario.equalsIgnoreCase("")) {
            String scenarioFrontImage = ((JSONObject) ((JSONObject) game.stats.get("phases").get("scenarios")).get(scenario)).getString("front");
            if (!scenarioFrontImage.equalsIgnoreCase("")) {
                UIHelpers.portraitModeFixBackgroundDispose(game, game.getOverridenAsset("data/backgrounds/" + scenarioFrontImage));
            }
        }
        // Both fighters' assets are unloaded. The first flag is true only for the client fighter.
        Fighter.unloadFighterAssets(game, clientFighter, true, false);
        Fighter.unloadFighterAssets(game, hostFighter, false, false);

    }
    @Override
    public boolean keyDown (int keycode) {
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE || keycode == Input.Keys.MENU) {
            // In single player the screen is paused and passed to the game menu rather than
            // disposed, so play can resume in this same instance.
            if (!game.isMultiplayerGame()) {
                paused = true;
                game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class).stop();
                game.gameMenuScreen = new GameMenuScreen(game, this);
                game.setScreen(game.gameMenuScreen);
            } else {
                if (game.networkPort != null) {
                    // In multiplayer the peer is notified before the port is terminated. The port
                    // is then nulled so a repeated key press sends nothing twice.
                    game.networkPort.sendData("0_d_h");
                    game.networkPort.terminate();
                    game.networkPort = null;
                }
                game.manager.get(game.getOverridenFilename("sound/" + ((JSONObject) ((JSONObject) game.stats.get("phases").get("arenas")).get(arena)).getString("crowd") + ".ogg"), Sound.class).stop();
                game.mainMenuScreen = new MainMenuScreen(game);
                game.setScreen(game.mainMenuScreen);
                // This screen is disposed only after the main menu has been set as the current
                // screen.
                this.dispose();
            }
            // Back, Escape and Menu are always consumed here, so they never fall through to the
            // combat keys below.
            return (true);
        }
        // Debug shortcuts, only for the developer account
        if (keycode == 250 && game.mail.equalsIgnoreCase("dev@studio.example")) {
            clientFighter.life = 0;
        } else if (keycode == 246 && game.mail.equalsIgnoreCase("dev@studio.example")) {
            slomo = !slomo;
        } else if (keycode == Input.Keys.valueOf(game.nextkey)) {
            if (nextButton != null && nextButton.isVisible()) {
                // A synthetic touchUp event triggers the button's listener as if it had been
                // tapped.
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                nextButton.fire(event);
                return true;
            } else if (rewardButton != null && rewardButton.isVisible()) {
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                rewardButton.fire(event);
                return true;
            } else if (replayButton != null && replayButton.isVisible() && elapsedTime == 0) {
                InputEvent event = new InputEvent();
                event.setType(InputEvent.Type.touchUp);
                replayButton.fire(event);
                return true;
            }
        }

        // Combat keys apply only when keyboard input is selected. The up keys are shared by attack
        // and parry, and attack is checked first when both are visible.
        if (CombatEngine.selectedInput.equalsIgnoreCase("keyboard")) {
            if (keycode == Input.Keys.valueOf(game.upmiddlekey) && upMiddleAttack.isVisible()) {
                checkCombatIntput(upMiddleAttack, "attack", "middle");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.upmiddlekey) && upMiddleParry.isVisible()) {
                checkCombatIntput(upMiddleParry, "parry", "middle");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.upleftkey) && centerLeftAttack.isVisible()) {
                checkCombatIntput(centerLeftAttack, "attack", "left");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.upleftkey) && centerLeftParry.isVisible()) {
                checkCombatIntput(centerLeftParry, "parry", "left");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.uprightkey) && centerRightAttack.isVisible()) {
                checkCombatIntput(centerRightAttack, "attack", "right");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.uprightkey) && centerRightParry.isVisible()) {
                checkCombatIntput(centerRightParry, "parry", "right");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.leftkey) && downLeft.isVisible()) {
                checkCombatIntput(downLeft, "dodge", "left");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.rightkey) && downRight.isVisible()) {
                checkCombatIntput(downRight, "dodge", "right");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.usekey) && useItem != null && useItem.isVisible()) {
                checkCombatIntput(useItem, "useItem", "right");
                return true;
            } else if (keycode == Input.Keys.valueOf(game.surgekey) && surge.isVisible()) {
                checkCombatIntput(surge, "surge", "right");
                return true;
            }
        }
        // Unhandled keys return false so other input processors can receive them.
        return (false);
    }
}
