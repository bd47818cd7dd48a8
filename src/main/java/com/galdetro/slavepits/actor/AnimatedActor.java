package com.galdetro.slavepits.actor;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.galdetro.slavepits.SlavePitsGame;

/**
 * Plays atlas frames after a delay for a set time, then hides itself.
 */
public class AnimatedActor extends BaseActor {

    //##########################################################################
    // MEMBER VARIABLES

    public Animation<TextureRegion> anim;
    public float elapsedTime, delayTime, visibleTime;


    //##########################################################################
    // CONSTRUCTORS

    public AnimatedActor(SlavePitsGame game, String atlasName, String regionName, Integer numFrames, float width, float height, boolean reversed) {
        setWidth(width);
        setHeight(height);
        TextureAtlas atlas = game.manager.get(atlasName, TextureAtlas.class);
        TextureRegion[] frames = new TextureRegion[numFrames];
        // Frames are named regionName plus an index. With 3 frames, reversed gives name2, name1,
        // name0.
        if (reversed)
            for (int n = 0; n < numFrames; n++) {
                // If a region is missing, findRegion returns null and the next line throws.
                frames[n] = atlas.findRegion(regionName + (numFrames - n - 1));
                frames[n].getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        else
            for (int n = 0; n < numFrames; n++) {
                frames[n] = atlas.findRegion(regionName + n);
                frames[n].getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            }
        Array<TextureRegion> framesArray = new Array<>(frames);
        // Loops at 0.1 s per frame until playAnimation sets another frame duration.
        anim = new Animation<>(0.1f, framesArray, Animation.PlayMode.LOOP);
        elapsedTime = 0;
        visibleTime = 0;
    }


    //##########################################################################
    // METHODS

    /**
    * Set the texture region used by the animation based on the first region found in the animation,
    * keeping the actor's size.
    * @param a The Animation to be set
    */
    public void setAnimation(Animation<TextureRegion> a) {
        TextureRegion t = a.getKeyFrame(0);
        setTexture(t.getTexture(), getWidth(), getHeight());
        anim = a;
    }

    /**
    * Play an animation for a particular duration with a particular frame speed after a particular delay.
    * @param time The time in seconds the animation should be visible
    * @param frameDuration The time in seconds for each frame of the animation
    * @param delay The time in seconds to wait before starting the animation
    */
    public void playAnimation(float time, float frameDuration, float delay) {
        anim.setFrameDuration(frameDuration);
        visibleTime = time;
        delayTime = delay;
        // Restarts the clock, so a second call replays the animation from the start.
        elapsedTime = 0;
    }

    /**
    * Process the timing and act of keeping the animation running as long as it's required to.
    * @param dt The time in seconds since this method was last called.
    */
    @Override
    public void act(float dt) {
        super.act(dt);
        elapsedTime += dt;
        // With delay 0.5 and time 1, the actor shows while elapsed is in (0.5, 1.5], then hides
        // and all timers reset to 0. After that it stays hidden until playAnimation is called
        // again.
        if (elapsedTime > delayTime)
            if (elapsedTime > delayTime + visibleTime) {
                setVisible(false);
                elapsedTime = 0;
                visibleTime = 0;
                delayTime = 0;
            } else setVisible(true);
    }

    /**
    * Draw the current animation frame to the screen.
    * @param batch The batch to draw to
    * @param parentAlpha The transparency value to apply to the rendering
    */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (elapsedTime > delayTime) {
            // Frame time is counted from the end of the delay, so the first frame shows first.
            region.setRegion(anim.getKeyFrame(elapsedTime - delayTime));
            regionX = region.getRegionX();
            regionY = region.getRegionY();
            regionWidth = region.getRegionWidth();
            regionHeight = region.getRegionHeight();
            super.draw(batch, parentAlpha);
        }
    }

}
