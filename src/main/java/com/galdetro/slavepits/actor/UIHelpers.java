/*
 * Static helpers for libGDX scene2d screens: they build select boxes and text fields whose font
 * scale follows their height, shrink fonts until a widget fits a box, load or unload background
 * textures (preferring a portrait variant when one exists), turn percentages into view units and
 * run timed blinking highlights. Highlight state lives in a caller-owned map from actor to a
 * "color:remaining" string. hightlightUIElement starts a repeating color action and records it
 * there, and elapseHighlights must be called every frame to count it down and restore the color.
 * portraitModeFixBackgroundDispose repeats the same file check as portraitModeFixBackground so it
 * unloads the same asset key.
 */
package com.galdetro.slavepits.actor;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.galdetro.slavepits.SlavePitsGame;

import java.util.HashMap;

public class UIHelpers {
    public static SelectBoxFontScaling<String> createSelectBox(SlavePitsGame game, float width, float height, String style, float scaleChange) {
        SelectBoxFontScaling<String> sb = new SelectBoxFontScaling<String>(game.uiSkin.get(style, SelectBox.SelectBoxStyle.class));
        sb.setWidth(width);
        sb.setHeight(height);
        // Scale is height/50 times scaleChange, e.g. height 100 with scaleChange 1 gives 2.0. The
        // dropdown list gets the same scale and is laid out again so its rows match.
        sb.fontScale = height/50 * scaleChange;
        sb.selectBoxList.list.fontScale = sb.fontScale;
        sb.selectBoxList.list.layout();
        return sb;
    }

    public static TextFieldFontScaling createTextField(SlavePitsGame game, float width, float height, String style, float scaleChange){
        TextFieldFontScaling t = new TextFieldFontScaling("", game.uiSkin.get(style, TextField.TextFieldStyle.class));
        t.setWidth(width);
        t.setHeight(height);
        t.fontScale = height/50 * scaleChange;
        // BitmapFont descent is negative, so subtracting it twice adds room below the scaled cap
        // height.
        t.textHeight = t.getStyle().font.getCapHeight() * t.fontScale - t.getStyle().font.getDescent()*2;
        return t;
    }

    public static void fixLabelFontSize(Label label, float fontScale, float width, float height) {
        label.setFontScale(fontScale);
        label.invalidate();
        float sizeControl = 1f;
        // A zero width or height turns that check off. The multiplier drops by 0.05 of the
        // original scale per pass, so 2.0 becomes 1.9, then 1.8, until the preferred size is below
        // the limit.
        while ((width != 0f && label.getPrefWidth() >= width) || (height != 0f && label.getPrefHeight() >= height)) {
            sizeControl -= 0.05f;
            label.setFontScale(fontScale * sizeControl);
            label.invalidate();
        }
    }

    public static void fixSelectBoxFontSize(SelectBoxFontScaling sb, float width, float height){
        float sizeControl = 1f;
        // Unlike fixLabelFontSize, fontScale is multiplied again on every pass, so the shrink
        // compounds: 2.0 becomes 1.9, then 1.71, and the preferred size is also scaled by
        // sizeControl.
        while ((width != 0f && sb.getPrefWidth() * sizeControl >= width) || (height != 0f && sb.getPrefHeight() * sizeControl >= height)) {
            sizeControl -= 0.05f;
            sb.fontScale *= sizeControl;
            sb.selectBoxList.list.fontScale = sb.fontScale;
            sb.selectBoxList.list.layout();
        }
    }

    public static void portraitModeFixBackground(SlavePitsGame game, BaseActor background, String image, float width, float height, float x, float y) {
        if (game.portraitmode) {
            // The portrait name inserts "P" before the extension, so "bg.jpg" becomes "bgP.jpg".
            FileHandle file = Gdx.files.internal(image.replace(".jpg", "P.jpg").replace(".png", "P.png"));
            if (file != null && file.exists()) {
                game.manager.load(image.replace(".jpg", "P.jpg").replace(".png", "P.png"), Texture.class);
                // finishLoading blocks until the queued texture is loaded, so the get on the next
                // line finds it.
                game.manager.finishLoading();
                background.setTexture(game.manager.get(image.replace(".jpg", "P.jpg").replace(".png", "P.png"), Texture.class), width, height);
                background.setPosition(x, y);
            } else {
                game.manager.load(image, Texture.class);
                game.manager.finishLoading();
                // With no portrait image, the landscape one is widened by 16/9 and shifted left by
                // half of how far the actor's width exceeds viewWidth, which centers it
                // horizontally.
                background.setTexture(game.manager.get(image, Texture.class), width * 16f / 9f, height);
                background.setPosition(x-(background.getWidth() - game.viewWidth)/2, y);
            }
        } else {
            game.manager.load(image, Texture.class);
            game.manager.finishLoading();
            background.setTexture(game.manager.get(image, Texture.class), width, height);
            background.setPosition(x, y);
        }
    }

    public static void portraitModeFixBackgroundDispose(SlavePitsGame game, String image) {
        if (game.portraitmode) {
            FileHandle file = Gdx.files.internal(image.replace(".jpg", "P.jpg").replace(".png", "P.png"));
            if (file != null && file.exists()) {
                game.manager.unload(image.replace(".jpg", "P.jpg").replace(".png", "P.png"));
            } else {
                game.manager.unload(image);
            }
        } else {
            game.manager.unload(image);
        }
    }

    /**
     * Receives floats representing values from 0 to 100 and converts them into real used sizes
     * (in area units), depending on the portrait mode
     * @param game the instance of the game
     * @param widthBase the width on landscape mode
     * @param widthPortrait the width on portrait mode
     * @return the same width relative to the resolution
     */
    public static Float calcWidthProportion(SlavePitsGame game, float widthBase, float widthPortrait) {
        // Example: viewWidth 1280 and widthBase 50 give 640.
        if (game.portraitmode){
            return game.viewWidth * widthPortrait/100;
        }
        return game.viewWidth * widthBase/100;
    }

    public static Float calcHeightProportion(SlavePitsGame game, float heightBase, float heightPortrait) {
        if (game.portraitmode){
            return game.viewHeight * heightPortrait/100;
        }
        return game.viewHeight * heightBase/100;
    }

    public static void hightlightUIElement(HashMap<BaseActor, String> highlights, BaseActor element, float duration, Color dest) {
        // A highlight starts only when the element has no entry or its remaining time is 0. An
        // active highlight is neither restarted nor extended.
        if (highlights.get(element) == null || Float.parseFloat(highlights.get(element).split(":")[1]) == 0f) {
            Color origColor = element.getColor();
            // The color's hex string is parsed back later by elapseHighlights with Color.valueOf.
            highlights.put(element, origColor.toString() + ":" + duration);
            // A count of -1 repeats forever, and each cycle takes 0.5 seconds.
            Action action = Actions.repeat(-1,
                    Actions.sequence(
                            Actions.color(dest, 0.25f),
                            Actions.color(origColor, 0.25f)
                    )
            );
            element.addAction(action);
            // Kept on the actor so elapseHighlights can remove this exact action.
            element.highlightAction = action;
        }
    }

    public static void elapseHighlights(HashMap<BaseActor, String> highlights, float delta) {
        for (BaseActor currActor : highlights.keySet()) {
            String colorOrig = highlights.get(currActor).split(":")[0];
            float duration = Float.parseFloat(highlights.get(currActor).split(":")[1]);
            if (duration != 0) {
                // Once the remaining time is at or below delta, the entry drops to 0 rather than
                // being removed, so it can be restarted. Otherwise it counts down, e.g. 2.0 with
                // delta 0.016 leaves 1.984. Putting values under existing keys does not change the
                // key set being iterated.
                if (duration <= delta) {
                    highlights.put(currActor, colorOrig + ":" + 0f);
                    currActor.removeAction(currActor.highlightAction);
                    currActor.highlightAction = null;
                    currActor.setColor(Color.valueOf(colorOrig));
                } else {
                    highlights.put(currActor, colorOrig + ":" + (duration - delta));
                }
            }
        }
    }

    /**
     * 1 adds 1 to every channel, and Color clamps that to white. -1 subtracts from RGB only,
     * giving black with the same alpha. Any other value returns the actor's own Color object
     * rather than a copy.
     */
    public static Color hightlightColor(Actor element, int colorConst) {
        if (colorConst == 1) {
            return new Color(element.getColor()).add(1, 1, 1, 1);
        }
        else if (colorConst == -1) {
            return new Color(element.getColor()).sub(1, 1, 1, 0);
        }
        return element.getColor();
    }
}
