/*
 * Starts the game once for the class through GameHarness and checks the state right after launch:
 * the main menu is shown, the asset queue is empty, the sounds and portrait atlas are loaded, and
 * the stats, skin and menu text are ready.
 */
package com.galdetro.slavepits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.galdetro.slavepits.screen.MainMenuScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class GameStartTest {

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
    void loadsEveryQueuedAssetAndShowsTheMainMenu() throws Exception {
        SlavePitsGame game = harness.game;
        assertInstanceOf(MainMenuScreen.class, harness.screen());
        // A true update() with nothing left queued means loading has finished before the per-file
        // checks below.
        assertTrue(harness.call(() -> game.manager.update() && game.manager.getQueuedAssets() == 0));
        for (FileHandle sound : Gdx.files.internal("sound").list()) {
            assertTrue(game.manager.isLoaded("sound/" + sound.name()), sound.name());
        }
        assertTrue(game.manager.isLoaded("data/portraits/portraits.atlas", TextureAtlas.class));
        assertEquals(11, game.stats.size());
        assertNotNull(game.uiSkin);
        assertEquals("Play", harness.text("mainmenu.play"));
        // The menu's stage is read by reflection from the shown screen.
        assertNotNull(harness.call(() -> GameHarness.field(harness.screen(), "stage")));
    }

}
