package com.galdetro.slavepits.actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.HashMap;

/**
 * Draws one texture region, with optional horizontal mirroring and an optional shader.
 */
public class BaseActor extends Actor {

    //##########################################################################
    // MEMBER VARIABLES

    public TextureRegion region;
    public HashMap<String, Object> params;
    public int regionX = 0, regionY = 0;
    public int regionWidth = 0, regionHeight = 0;
    public boolean flip = false;
    public ShaderProgram shader = null;
    public Action highlightAction;
    public String shaderName = "";


    //##########################################################################
    // CONSTRUCTORS

    /** Create a new actor */
    public BaseActor() {
        params = new HashMap<>(); //initialize as empty HashMap
        region = new TextureRegion();
    }


    //##########################################################################
    // METHODS

    /**
    * Set the texture region used by the actor to the size of the provided texture.
    * @param t The texture to set
    */
    public void setTexture(Texture t) {
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        int w = t.getWidth();
        int h = t.getHeight();
        // The actor takes the texture's pixel size.
        setWidth(w);
        setHeight(h);
        region.setRegion(t);
        // The bounds are cached because draw resets the region from these fields every frame.
        regionX = region.getRegionX();
        regionY = region.getRegionY();
        regionWidth = region.getRegionWidth();
        regionHeight = region.getRegionHeight();
    }

    /**
    * Set the texture region used by the actor to the specified size from the provided texture.
    * @param t The texture to set
    * @param width The width to set
    * @param height The height to set
    */
    public void setTexture(Texture t, float width, float height) {
        t.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        setWidth(width);
        setHeight(height);
        region.setRegion(t);
        regionX = region.getRegionX();
        regionY = region.getRegionY();
        regionWidth = region.getRegionWidth();
        regionHeight = region.getRegionHeight();
    }

    /**
    * Set the texture region used by the actor to the specified size from the provided texture region directly.
    * @param tr The texture region to set
    * @param width The width to set
    * @param height The height to set
    */
    public void setTexture(TextureRegion tr, float width, float height) {
        setWidth(width);
        setHeight(height);
        // The region passed in is shared, not copied. setRegion calls made in draw change the
        // caller's object too.
        region = tr;
        regionX = region.getRegionX();
        regionY = region.getRegionY();
        regionWidth = region.getRegionWidth();
        regionHeight = region.getRegionHeight();
    }

    /**
    * Draw the actor to the screen.
    * @param batch The batch to draw to
    * @param parentAlpha The transparency value to apply to the rendering
    */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        Color c = getColor();
        // The batch colour is set even when the actor is hidden, and it multiplies the actor's
        // alpha by the parent's.
        batch.setColor(c.r, c.g, c.b, c.a * parentAlpha);
        if (isVisible()) {
            region.setRegion(regionX, regionY, regionWidth, regionHeight);
            if (this.shader != null) {
                batch.setShader(this.shader);
                // The border uniforms are set only for a shader named "border" (any case).
                if (this.shaderName.equalsIgnoreCase("border")) {
                    shader.setUniformf("u_imageSize", new Vector2(getWidth(), getHeight()));
                    shader.setUniformf("u_borderColor", Color.RED);
                    shader.setUniformf("u_borderSize", 2.0f);
                }
            }
            // Mirroring draws from the right edge with a negative width: x=100 and width=50 draws
            // from 150 with width -50.
            batch.draw(region,
                    flip ? getX() + getWidth() : getX(),
                    getY(),
                    getOriginX(),
                    getOriginY(),
                    flip ? -getWidth() : getWidth(),
                    getHeight(),
                    getScaleX(),
                    getScaleY(),
                    getRotation()
            );
            // Puts the default shader back so later actors in the batch do not inherit this one.
            if (this.shader != null) batch.setShader(null);
        }
    }

}
