package com.galdetro.slavepits.actor;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;

/**
 * Wraps a ParticleEffect so that the stage's act and draw calls drive it.
 */
public class ParticleEffectActor extends Actor {

    //##########################################################################
    // MEMBER VARIABLES

    public ParticleEffect pe;
    public HashMap<String, Object> params = new HashMap<>();


    //##########################################################################
    // CONSTRUCTORS

    /** Create a new particle effect actor */
    public ParticleEffectActor() {
        // Leaves pe null. act and draw use pe directly, so it must be assigned before the actor is
        // on a stage.
        super();
    }

    /**
    * Create a new particle effect actor with the specified particle effect source.
    * @param file The particle effect source file to load and use
    * @param textureAtlas The texture atlas to use with the effect
    */
    public ParticleEffectActor(FileHandle file, TextureAtlas textureAtlas) {
        super();
        pe = new ParticleEffect();
        pe.load(file, textureAtlas);
    }

    /**
    * Create a new particle effect actor with the specified particle effect source and coordinates.
    * @param file The particle effect source file to load and use
    * @param textureAtlas The texture atlas to use with the effect
    * @param x The x coordinate
    * @param y The y coordinate
    * @param start Whether the effect should start when the actor is created
    */
    public ParticleEffectActor(FileHandle file, TextureAtlas textureAtlas, float x, float y, boolean start) {
        super();
        pe = new ParticleEffect();
        pe.load(file, textureAtlas);
        // This positions the effect itself. The actor's own x and y are not used when drawing.
        pe.setPosition(x, y);
        // Without start, the effect emits nothing until pe.start is called.
        if (start) pe.start();
    }


    //##########################################################################
    // METHODS

    /**
    * Update the particle system as it runs.
    * @param dt The time in seconds since this method was last called.
    */
    @Override
    public void act(float dt) {
        super.act(dt);
        pe.update(dt);
    }

    /**
    * Draw the particle system to the screen.
    * @param batch The batch to draw to
    * @param parentAlpha The transparency value to apply to the rendering
    */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Draws without applying parentAlpha or the actor's colour.
        pe.draw(batch);
    }

}
