package com.galdetro.slavepits.game;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.galdetro.slavepits.GameHarness;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.screen.CombatScreen;
import com.galdetro.slavepits.screen.DuelSetupScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static com.galdetro.slavepits.GameHarness.field;
import static org.junit.jupiter.api.Assertions.*;

class CombatServerTest {

    static GameHarness harness;

    @BeforeAll
    static void start() throws Exception {
        harness = GameHarness.start();
    }

    @AfterAll
    static void stop() throws Exception {
        harness.stop();
    }

    @Test
    void queuesClientActionsOnlyOnceAndInTheirOrder() throws Exception {
        SlavePitsGame game = harness.game;
        // a running duel: Play › Duel › Practice, Start
        harness.clickText("mainmenu.play");
        harness.waitFor(() -> shows(0, "mainmenu.story"), 30);
        harness.clickText("mainmenu.duel");
        harness.waitFor(() -> shows(2, "mainmenu.practice"), 30);
        harness.clickText("mainmenu.practice");
        harness.waitFor(() -> harness.screen() instanceof DuelSetupScreen, 30);
        harness.clickText("game.settings.start");
        harness.waitFor(() -> harness.screen() instanceof CombatScreen, 30);

        List<String> queued = harness.call(() -> {
            CombatScreen combat = game.combatScreen;
            CombatServer.init(game);
            combat.messagesToExecute.clear();
            CombatServer.receiveMessage("1_parry_left_0_c");   // ahead of its turn
            CombatServer.receiveMessage("0_attack_left_10_c");
            CombatServer.receiveMessage("0_attack_left_10_c"); // a repeated copy
            CombatServer.receiveMessage("x_attack_left_10_c"); // not numbered
            CombatServer.receiveMessage("1_parry_left_0_c");
            List<String> result = combat.messagesToExecute.stream().map(StringBuilder::toString).collect(Collectors.toList());
            combat.messagesToExecute.clear();
            return result;
        });
        assertEquals(List.of("0_attack_left_10_c", "1_parry_left_0_c"), queued);
        assertEquals(2, CombatServer.clientMessageNumber);
    }

    @SuppressWarnings("unchecked")
    private static boolean shows(int button, String key) {
        return ((List<TextButton>) field(harness.screen(), "listButtons")).get(button).getText().toString().equals(harness.text(key));
    }

}
