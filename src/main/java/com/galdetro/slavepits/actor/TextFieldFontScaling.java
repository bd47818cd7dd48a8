package com.galdetro.slavepits.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;

/*
 * Extend TextField class, so that draw() uses the style's font scaled by fontScale
 */
public class TextFieldFontScaling extends TextField {

    //##########################################################################
    // MEMBER VARIABLES

    public float fontScale = 1f;
    /** Height of the text line at fontScale, set by the creator and used instead of the unscaled one. */
    public float textHeight;


    //##########################################################################
    // CONSTRUCTORS

    /**
    * Creates a new TextFieldFontScaling with the specified text and style.
    * @param text Initial text of the field
    * @param style Text field style for the field
    */
    public TextFieldFontScaling(String text, TextFieldStyle style) {
        super(text, style);
        textHeight = super.textHeight;
    }


    //##########################################################################
    // INTERFACES

    /**
    * Listener for the characters typed into a TextFieldFontScaling.
    */
    public interface TextFieldListener {
        void keyTyped(TextFieldFontScaling textField, char c);
    }


    //##########################################################################
    // METHODS

    /**
    * Set the listener notified of every typed character.
    * @param listener Listener to notify, or null for none
    */
    public void setTextFieldListener(TextFieldFontScaling.TextFieldListener listener) {
        super.setTextFieldListener(listener == null ? null : (textField, c) -> listener.keyTyped(this, c));
    }

    /**
    * Get the preferred height from the scaled text height.
    * @return {@code float} of the preferred height
    */
    @Override
    public float getPrefHeight() {
        super.textHeight = textHeight;
        return super.getPrefHeight();
    }

    /**
    * Draw the TextField on the screen.
    * @param batch The batch to draw to
    * @param parentAlpha The transparency value to apply to the rendering
    */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        // The style's font is shared, so its scale is saved here and restored after drawing.
        float scaleOrigX = getStyle().font.getData().scaleX;
        float scaleOrigY = getStyle().font.getData().scaleY;
        getStyle().font.getData().scaleX = fontScale;
        getStyle().font.getData().scaleY = fontScale;
        super.textHeight = textHeight;
        // Re-measures the glyph positions at this scale, so the cursor and clicks match the text.
        setPasswordMode(isPasswordMode());
        super.draw(batch, parentAlpha);
        getStyle().font.getData().scaleX = scaleOrigX;
        getStyle().font.getData().scaleY = scaleOrigY;
    }

}
