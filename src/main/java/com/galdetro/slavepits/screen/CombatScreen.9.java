package com.galdetro.slavepits.screen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.actor.UIHelpers;
import com.galdetro.slavepits.game.CombatEngine;
import com.galdetro.slavepits.game.Fighter;

import java.util.ArrayList;
import java.util.HashMap;

public class CombatScreen extends BaseScreen {

    public Fighter hostFighter;
    public Fighter clientFighter;

    public HashMap<Integer, ArrayList<String>> tutorialSteps;
    public int currTutorialStep;
    public int currTutorialSubstep;
    public Boolean tutorialFail;

    public Label tutorialPC;
    public Label tutorialMasterFail;
    public Label tutorialFlavor;
    public Label tutorialInfo;
    public Button nextButton;
    public Boolean tutorialPause;
    public BaseActor overlayTutorial;
    public long tutorialElapsedTime;
    public long combatTime;
    public BaseActor overlay;

    public void initTutorial() {
        tutorialSteps = new HashMap<Integer, ArrayList<String>>();
        ArrayList<String> steps;

        // Each step is "type_option_deviation"; a "check_type_option_n" step expects that
        // action from the host fighter and falls back to tutorial step n on failure.
        steps = new ArrayList<String>();
        steps.add("attack_right_50_c");
        steps.add("check_dodge_right_1");
        tutorialSteps.put(1, steps);

        steps = new ArrayList<String>();
        steps.add("idle_xxx_0");
        steps.add("attack_left_50_c");
        steps.add("check_parry_right_2");
        tutorialSteps.put(2, steps);

        steps = new ArrayList<String>();
        steps.add("check_attack_xxx_2");
        steps.add("idle_xxx_0");
        tutorialSteps.put(3, steps);

        steps = new ArrayList<String>();
        steps.add("idle_xxx_0");
        steps.add("attack_right_50_c");
        steps.add("check_defense_right_4");
        steps.add("idle_xxx_0");
        steps.add("attack_left_50_c");
        steps.add("check_defense_left_4");
        steps.add("idle_xxx_0");
        steps.add("attack_middle_50_c");
        steps.add("check_defense_middle_4");
        tutorialSteps.put(4, steps);

        steps = new ArrayList<String>();
        steps.add("check_attackgood_xxx_4");
        steps.add("idle_xxx_0");
        tutorialSteps.put(5, steps);

        currTutorialStep = 1;
        currTutorialSubstep = 0;
        tutorialFail = false;

        overlayTutorial = new BaseActor();
        overlayTutorial.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class), game.viewWidth.floatValue(), game.viewHeight.floatValue());
        // The overlay is 70% opaque black and stays hidden until tutorial info is shown.
        overlayTutorial.setColor(0.0f, 0.0f, 0.0f, 0.7f);
        overlayTutorial.setPosition(0, 0);
        overlayTutorial.setVisible(false);
        stage.addActor(overlayTutorial);

        tutorialPC = new Label("", game.uiSkin, "default");
        tutorialPC.setColor(game.uiSkin.get("silver", Color.class));
        // Text scales with the ratio of the current view height to the largest view height.
        tutorialPC.setFontScale(game.viewHeight.floatValue() / game.viewHeightMAX.floatValue());
        tutorialPC.setAlignment(Align.center);
        tutorialPC.setWrap(true);
        tutorialPC.setWidth(UIHelpers.calcWidthProportion(game, 80f, 80f));
        // Subtracting half the width centres the label horizontally.
        tutorialPC.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - tutorialPC.getWidth()/2);
        tutorialPC.setY(UIHelpers.calcHeightProportion(game, 80f, 80f));
        tutorialPC.setVisible(false);
        stage.addActor(tutorialPC);

        tutorialMasterFail = new Label("", game.uiSkin, "combat");
        tutorialMasterFail.setFontScale(game.viewHeight.floatValue() / game.viewHeightMAX.floatValue());
        tutorialMasterFail.setColor(game.uiSkin.getColor("white"));
        tutorialMasterFail.setAlignment(Align.center);
        tutorialMasterFail.setWrap(true);
        tutorialMasterFail.setWidth(UIHelpers.calcWidthProportion(game, 80f, 80f));
        tutorialMasterFail.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - tutorialMasterFail.getWidth()/2);
        tutorialMasterFail.setY(UIHelpers.calcHeightProportion(game, 70f, 70f));
        tutorialMasterFail.setVisible(false);
        stage.addActor(tutorialMasterFail);

        tutorialFlavor = new Label("", game.uiSkin, "combat");
        tutorialFlavor.setFontScale(game.viewHeight.floatValue() / game.viewHeightMAX.floatValue());
        tutorialFlavor.setColor(game.uiSkin.getColor("white"));
        tutorialFlavor.setAlignment(Align.center);
        tutorialFlavor.setWrap(true);
        tutorialFlavor.setWidth(UIHelpers.calcWidthProportion(game, 80f, 80f));
        tutorialFlavor.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - tutorialFlavor.getWidth()/2);
        tutorialFlavor.setY(UIHelpers.calcHeightProportion(game, 70f, 70f));
        tutorialFlavor.setVisible(false);
        stage.addActor(tutorialFlavor);

        tutorialInfo = new Label("", game.uiSkin, "default");
        tutorialInfo.setFontScale(game.viewHeight.floatValue() / game.viewHeightMAX.floatValue());
        tutorialInfo.setColor(game.uiSkin.getColor("white"));
        tutorialInfo.setAlignment(Align.center);
        tutorialInfo.setWrap(true);
        tutorialInfo.setWidth(UIHelpers.calcWidthProportion(game, 50f, 80f));
        tutorialInfo.setX(UIHelpers.calcWidthProportion(game, 50f, 50f) - tutorialInfo.getWidth()/2);
        tutorialInfo.setY(UIHelpers.calcHeightProportion(game, 30f, 30f));
        tutorialInfo.setVisible(false);
        stage.addActor(tutorialInfo);

        nextButton = new Button(game.uiSkin, "next");
        // The button is square and sized from the view height, so it keeps its size when the width
        // changes. It sits 10 units in from the bottom-right corner.
        nextButton.setWidth(UIHelpers.calcHeightProportion(game, 8f, 8f));
        nextButton.setHeight(nextButton.getWidth());
        nextButton.setX(game.viewWidth.floatValue() - nextButton.getWidth() - 10);
        nextButton.setY(10);
        nextButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                overlay.setColor(0.0f, 0.0f, 0.0f, 0.0f);
                overlayTutorial.setVisible(false);
                overlay.setVisible(false);
                tutorialFlavor.setVisible(false);
                tutorialInfo.setVisible(false);
                nextButton.setVisible(false);
                tutorialPause = false;
            }
        });
        nextButton.setVisible(false);
        stage.addActor(nextButton);

        // The tutorial starts paused, so the first step waits for the player.
        tutorialPause = true;
        tutorialElapsedTime = 0;
    }

    public void showTutorialInfo(int option) {
        // Stops pending actions on the combat overlay so they cannot make it visible again over
        // the tutorial overlay.
        overlay.clearActions();
        overlay.setVisible(false);
        overlayTutorial.setVisible(true);

        if (option == 1) {
            tutorialPC.setText(game.gameMessages.getProperty("tutorial.0"));
            Action fadeSequence = Actions.sequence(Actions.show(), Actions.delay(3), Actions.hide());
            tutorialPC.addAction(fadeSequence);
        } else if (option == 2) {
            tutorialPC.setText(game.gameMessages.getProperty("tutorial.fail.1"));
            Action fadeSequence1 = Actions.sequence(Actions.show(), Actions.delay(3), Actions.hide());
            tutorialPC.addAction(fadeSequence1);
            tutorialMasterFail.setText(game.gameMessages.getProperty("tutorial.fail.2"));
            Action fadeSequence2 = Actions.sequence(Actions.show(), Actions.delay(3), Actions.hide());
            tutorialMasterFail.addAction(fadeSequence2);
            // The failure has now been shown, so the flag is cleared.
            tutorialFail = false;
        }

        // The texts are looked up by step number, so every step in tutorialSteps needs matching
        // "tutorial.flavor.N" and "tutorial.info.N" messages.
        tutorialFlavor.setText(game.gameMessages.getProperty("tutorial.flavor." + currTutorialStep));
        tutorialInfo.setText(game.gameMessages.getProperty("tutorial.info." + currTutorialStep));

        // The flavor text, the info text and the next button wait 3 seconds after the 3-second
        // messages of options 1 and 2, and 1 second otherwise.
        Action showSequence = Actions.sequence(Actions.delay(option == 0 ? 1 : 3), Actions.show());
        tutorialFlavor.addAction(showSequence);
        Action showSequence2 = Actions.sequence(Actions.delay(option == 0 ? 1 : 3), Actions.show());
        tutorialInfo.addAction(showSequence2);
        Action showSequence3 = Actions.sequence(Actions.delay(option == 0 ? 1 : 3), Actions.show());
        nextButton.addAction(showSequence3);

    }

    public void checkTutorialStep(String type, String option, int deviation, Fighter actingFighter) {
        String[] currStep = getTutorialStep(false, 0).split("_");

        if (currStep[0].equalsIgnoreCase("check") && actingFighter == this.hostFighter) {
            // Any attack passes an "attack" check whatever its option; "attackgood" also needs
            // deviation at most 10. For a "defense" check, a dodge passes on the step's side or
            // when the combat direction is middle, and a parry passes on any other side or on
            // middle.
            if ((currStep[1].equalsIgnoreCase(type) && currStep[2].equalsIgnoreCase(option)) ||
                    (currStep[1].equalsIgnoreCase("defense") && ((
                            (type.equalsIgnoreCase("dodge") && (currStep[2].equalsIgnoreCase(option) || CombatEngine.combatState.direction.equalsIgnoreCase("middle")))
                                    || (type.equalsIgnoreCase("parry") && (!currStep[2].equalsIgnoreCase(option) || option.equalsIgnoreCase("middle")))))
                            || (currStep[1].equalsIgnoreCase("attack") && type.equalsIgnoreCase("attack"))
                            || (currStep[1].equalsIgnoreCase("attackgood") && type.equalsIgnoreCase("attack") && deviation <= 10))) {
                //passed step
                getTutorialStep(true, 0);
                if (tutorialSteps.get(currTutorialStep) != null && currTutorialSubstep == 0) {
                    //pause when a new tutorial step begins
                    tutorialPause = true;
                }
                // The step has already advanced, so the pause check above looks at the step that
                // follows this action.
                String status = CombatEngine.applyCombatEvent(type, option, deviation, hostFighter, clientFighter, combatTime);
                drawCombatStatus(status);
                return;
            } else {
                //failed step!
                tutorialPause = true;
                tutorialFail = true;
                // Step 1 plays an idle event instead and stays at substep 0, so its opening attack
                // is played by the next scripted call.
                if (currTutorialStep == 1) {
                    // A check entry needs a fourth field holding the step to fall back to.
                    getTutorialStep(false, Integer.parseInt(currStep[3]));
                    String status = CombatEngine.applyCombatEvent("idle", "xxx", 0, hostFighter, clientFighter, combatTime);
                    drawCombatStatus(status);
                    return;
                } else {
                    // The fallback step's first entry is played at once with the host as actor,
                    // then skipped by the advance below. Every step used as a fallback target
                    // other than 1 must therefore begin with an entry whose third field is an
                    // integer, not with a check.
                    String newStep = getTutorialStep(false, Integer.parseInt(currStep[3]));
                    String[] currStep2 = newStep.split("_");
                    String status = CombatEngine.applyCombatEvent(currStep2[0], currStep2[1], Integer.parseInt(currStep2[2]), hostFighter, clientFighter, combatTime);
                    drawCombatStatus(status);
                    getTutorialStep(true, 0);
                    return;
                }
            }
        } else {
            //scripted action: play the current step and advance
            getTutorialStep(true, 0);

            // The acting fighter attacks the other one. Any fighter that is not the host is
            // treated as the client. A trailing "c" field is not read.
            String status = CombatEngine.applyCombatEvent(currStep[0], currStep[1], Integer.parseInt(currStep[2]),
                    (actingFighter == this.hostFighter) ? hostFighter : clientFighter,
                    (actingFighter == this.hostFighter) ? clientFighter : hostFighter, combatTime);
            drawCombatStatus(status);
            if (tutorialSteps.get(currTutorialStep) != null && currTutorialSubstep == 0) {
                //pause when a new tutorial step begins
                tutorialPause = true;
            }
            return;
        }
    }

    /**
     * Moves through the script and returns the entry now current, or "end" once currTutorialStep
     * has no list. With advance false and reset 0 it only reads. Example: at step 1, substep 1
     * (its last entry), advancing gives step 2, substep 0 and returns "idle_xxx_0".
     */
    public String getTutorialStep(boolean advance, int reset) {
        if (tutorialSteps.get(currTutorialStep) == null) {
            return "end";
        }
        if (advance) {
            if (currTutorialSubstep == tutorialSteps.get(currTutorialStep).size()-1) {
                currTutorialStep++;
                currTutorialSubstep = 0;
            } else {
                currTutorialSubstep++;
            }
        } else if (reset > 0) {
            currTutorialSubstep = 0;
            currTutorialStep = reset;
            CombatEngine.combatState.assaultPressure = 0;
            CombatEngine.combatState.timePressure = 1.0f;
        }

        if (tutorialSteps.get(currTutorialStep) == null) {
            return "end";
        }
        return tutorialSteps.get(currTutorialStep).get(currTutorialSubstep);
    }
}
