/*
 * Checks that CombatServer queues numbered client messages only when each one arrives in sequence.
 * The test first reaches a real CombatScreen through the menus. It then feeds messages straight to
 * CombatServer.receiveMessage and reads what lands in the screen's messagesToExecute. Out-of-turn,
 * repeated and unnumbered messages are all fed in; only the two in-sequence ones may appear, in
 * order.
 */
package com.galdetro.slavepits.game;

import com.galdetro.slavepits.GameHarness;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.screen.CombatScreen;
import com.galdetro.slavepits.screen.DuelSetupScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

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
        harness.menu("mainmenu.play", "mainmenu.duel", "mainmenu.practice");
        harness.waitFor(() -> harness.screen() instanceof DuelSetupScreen, 30);
        harness.clickText("game.settings.start");
        harness.waitFor(() -> harness.screen() instanceof CombatScreen, 30);

        List<String> queued = harness.call(() -> {
            CombatScreen combat = game.combatScreen;
            // init comes before the messages so the count starts where init leaves it; the check
            // below expects it at 2 after two accepted messages.
            CombatServer.init(game);
            combat.messagesToExecute.clear();
            // The numbered 1 copy is not in the result even though the same text is later
            // accepted, so a message ahead of its turn is dropped rather than held.
            CombatServer.receiveMessage("1_parry_left_0_c");   // ahead of its turn
            CombatServer.receiveMessage("0_attack_left_10_c");
            CombatServer.receiveMessage("0_attack_left_10_c"); // a repeated copy
            CombatServer.receiveMessage("x_attack_left_10_c"); // not numbered
            CombatServer.receiveMessage("1_parry_left_0_c");
            // The queue is copied to strings and then cleared, so the screen does not go on to run
            // these test messages.
            List<String> result = combat.messagesToExecute.stream().map(StringBuilder::toString).collect(Collectors.toList());
            combat.messagesToExecute.clear();
            return result;
        });
        assertEquals(List.of("0_attack_left_10_c", "1_parry_left_0_c"), queued);
        assertEquals(2, CombatServer.clientMessageNumber);
    }

}
