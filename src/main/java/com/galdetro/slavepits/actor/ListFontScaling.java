package com.galdetro.slavepits.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.List;

/*
 * Extend List<T> class, so that layout() and draw() use the style's font scaled by fontScale
 */
public class ListFontScaling<T> extends List<T> {

    //##########################################################################
    // MEMBER VARIABLES

    public float fontScale = 1f;


    //##########################################################################
    // CONSTRUCTORS

    /**
    * Creates a new ListFontScaling with the specified style.
    * @param style List style for the list view
    */
    public ListFontScaling(ListStyle style) {
        super(style);
    }


    //##########################################################################
    // METHODS

    /**
    *  Set the scaled font size and layout the List view.
    */
    @Override
    public void layout() {
        // The style's font is shared, so its scale and cap height are saved here and restored
        // after layout. Other widgets using the same font then stay unaffected.
        float scaleOrigX = getStyle().font.getData().scaleX;
        float scaleOrigY = getStyle().font.getData().scaleY;
        float capHeightOrig = getStyle().font.getData().capHeight;
        getStyle().font.getData().scaleX = fontScale;
        getStyle().font.getData().scaleY = fontScale;
        // Cap height scales with the font: 20 at fontScale 0.5 becomes 10.
        getStyle().font.getData().capHeight = capHeightOrig * fontScale;
        super.layout();
        getStyle().font.getData().scaleX = scaleOrigX;
        getStyle().font.getData().scaleY = scaleOrigY;
        getStyle().font.getData().capHeight = capHeightOrig;
    }

    /**
    * Draw the List on the screen.
    * @param batch The batch to draw to
    * @param parentAlpha The transparency value to apply to the rendering
    */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // Uses the same scaling as layout so the drawn text matches the measured row sizes.
        float scaleOrigX = getStyle().font.getData().scaleX;
        float scaleOrigY = getStyle().font.getData().scaleY;
        float capHeightOrig = getStyle().font.getData().capHeight;
        getStyle().font.getData().scaleX = fontScale;
        getStyle().font.getData().scaleY = fontScale;
        getStyle().font.getData().capHeight = capHeightOrig * fontScale;
        super.draw(batch, parentAlpha);
        getStyle().font.getData().scaleX = scaleOrigX;
        getStyle().font.getData().scaleY = scaleOrigY;
        getStyle().font.getData().capHeight = capHeightOrig;
    }

}
