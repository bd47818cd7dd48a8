package com.galdetro.slavepits.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Draws one NinePatch stretched over the actor's bounds, tinted with the actor's colour and alpha.
 */
public class NinePatchActor extends Actor {

    //##########################################################################
    // MEMBER VARIABLES

    public NinePatch patch;


    //##########################################################################
    // CONSTRUCTORS

    /**
    * Create a new actor that draws the specified NinePatch.
    * @param patch The NinePatch to draw
    */
    public NinePatchActor(NinePatch patch) {
        this.patch = patch;
    }


    //##########################################################################
    // METHODS

    /**
    * Draw the actor to the screen.
    * @param batch The batch to draw to
    * @param parentAlpha The transparency value to apply to the rendering
    */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The actor's alpha is multiplied by the parent's, so fade actions on the actor show.
        Color c = getColor();
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        if (isVisible()) {
            patch.draw(batch, getX(), getY(), getWidth(), getHeight());
        }
    }

}
