package com.galdetro.slavepits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Files;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Test working directory: links the shipped assets into it, so that internal files resolve as in
 * the game, while the files the game writes stay out of assets/.
 */
public class GameFiles {

    /** The files the game writes beside log.txt. */
    public static final String[] WRITTEN = {"settings.properties", "savedata.dat", "mailkey.txt"};

    /**
    * Link the assets into the working directory, remove what earlier runs wrote, and give Gdx its
    * desktop file module. Settings hold only a local update server.
    */
    public static void prepare() throws IOException {
        File assets = new File(System.getProperty("assets.dir", "assets"));
        for (File entry : assets.listFiles()) {
            File link = new File(entry.getName());
            if (!Files.exists(link.toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS)) Files.createSymbolicLink(link.toPath(), entry.getAbsoluteFile().toPath());
        }
        for (String name : WRITTEN) new File(name).delete();
        if (Gdx.files == null) Gdx.files = new Lwjgl3Files();
        // the update server of the shipped settings is the maker's: point it at this machine
        Gdx.files.local("settings.properties").writeString("updateserver=http://127.0.0.1:9\n", false);
    }

}
