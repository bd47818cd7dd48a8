package com.galdetro.slavepits.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.galdetro.slavepits.SlavePitsGame;

/**
 * Starts the game in a desktop window. Run it with the assets folder as the working directory.
 */
public class DesktopLauncher {

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Slave Pits");
        // The game resizes the window to the resolution of its settings in create.
        config.setWindowedMode(1440, 1080);
        new Lwjgl3Application(new SlavePitsGame(), config);
    }

}
