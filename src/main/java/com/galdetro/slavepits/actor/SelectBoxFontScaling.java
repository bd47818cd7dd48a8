package com.galdetro.slavepits.actor;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

/*
 * Extend SelectBox<T> class, so that layout() and draw() use the style's font scaled by fontScale,
 * and the dropdown shows a ListFontScaling scaled the same way
 */
public class SelectBoxFontScaling<T> extends SelectBox<T> {

    //##########################################################################
    // MEMBER VARIABLES

    public float fontScale = 1f;
    public SelectBoxList<T> selectBoxList;


    //##########################################################################
    // CONSTRUCTORS

    /**
    * Creates a new SelectBoxFontScaling with the specified style.
    * @param style Select box style for the box and its dropdown list
    */
    public SelectBoxFontScaling(SelectBoxStyle style) {
        super(style);
        selectBoxList = new SelectBoxList<T>(this);
    }


    //##########################################################################
    // METHODS

    /**
    * Set the items of the box and of its dropdown list.
    * @param newItems Items to choose from
    */
    @Override
    public void setItems(T... newItems) {
        super.setItems(newItems);
        if (selectBoxList != null) selectBoxList.list.setItems(getItems());
    }

    /**
    * Set the items of the box and of its dropdown list.
    * @param newItems Items to choose from
    */
    @Override
    public void setItems(Array<T> newItems) {
        super.setItems(newItems);
        if (selectBoxList != null) selectBoxList.list.setItems(getItems());
    }

    /**
    * Show the scaled dropdown list, or hide it when it is already shown.
    */
    @Override
    public void showList() {
        if (getItems().size == 0 || getStage() == null) return;
        // Each touch on the box lands here, since the base dropdown is never shown.
        if (selectBoxList.hasParent()) selectBoxList.hide();
        else selectBoxList.show(getStage());
    }

    /**
    * Hide the scaled dropdown list.
    */
    @Override
    public void hideList() {
        super.hideList();
        if (selectBoxList != null) selectBoxList.hide();
    }

    /**
    *  Set the scaled font size and layout the SelectBox.
    */
    @Override
    public void layout() {
        // The style's font is shared, so its scale and cap height are saved here and restored
        // after layout.
        float scaleOrigX = getStyle().font.getData().scaleX;
        float scaleOrigY = getStyle().font.getData().scaleY;
        float capHeightOrig = getStyle().font.getData().capHeight;
        getStyle().font.getData().scaleX = fontScale;
        getStyle().font.getData().scaleY = fontScale;
        getStyle().font.getData().capHeight = capHeightOrig * fontScale;
        super.layout();
        getStyle().font.getData().scaleX = scaleOrigX;
        getStyle().font.getData().scaleY = scaleOrigY;
        getStyle().font.getData().capHeight = capHeightOrig;
    }

    /**
    * Draw the SelectBox on the screen.
    * @param batch The batch to draw to
    * @param parentAlpha The transparency value to apply to the rendering
    */
    @Override
    public void draw(Batch batch, float parentAlpha) {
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

    /**
    * The dropdown of a SelectBoxFontScaling: a scroll pane holding a ListFontScaling.
    */
    public static class SelectBoxList<T> extends ScrollPane {

        public ListFontScaling<T> list;
        private final SelectBoxFontScaling<T> selectBox;
        private final InputListener hideListener;

        /**
        * Creates the dropdown of the specified select box.
        * @param selectBox The select box the dropdown belongs to
        */
        public SelectBoxList(final SelectBoxFontScaling<T> selectBox) {
            super(null, selectBox.getStyle().scrollStyle);
            this.selectBox = selectBox;
            setOverscroll(false, false);
            setFadeScrollBars(false);
            setScrollingDisabled(true, false);
            list = new ListFontScaling<T>(selectBox.getStyle().listStyle);
            setActor(list);
            list.addListener(new ClickListener() {
                public void clicked(InputEvent event, float x, float y) {
                    // Clearing first makes a click on the selected item fire a change event too.
                    selectBox.getSelection().items().clear();
                    selectBox.getSelection().choose(list.getSelected());
                    hide();
                }
            });
            // A touch anywhere outside the dropdown closes it.
            hideListener = new InputListener() {
                public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                    if (isAscendantOf(event.getTarget()) || selectBox.isAscendantOf(event.getTarget())) return false;
                    hide();
                    return false;
                }
            };
        }

        /**
        * Show the dropdown below the select box, or above it when there is more room there.
        * @param stage The stage to show it on
        */
        public void show(Stage stage) {
            Vector2 position = selectBox.localToStageCoordinates(new Vector2(0, 0));
            list.setSelected(selectBox.getSelected());
            list.layout();
            float height = list.getItemHeight() * selectBox.getItems().size;
            if (getStyle().background != null) height += getStyle().background.getTopHeight() + getStyle().background.getBottomHeight();
            float heightAbove = stage.getHeight() - position.y - selectBox.getHeight();
            boolean below = height <= position.y || position.y >= heightAbove;
            height = Math.min(height, below ? position.y : heightAbove);
            setBounds(position.x, below ? position.y - height : position.y + selectBox.getHeight(), Math.max(list.getPrefWidth(), selectBox.getWidth()), height);
            stage.addActor(this);
            stage.addCaptureListener(hideListener);
            toFront();
        }

        /**
        * Hide the dropdown.
        */
        public void hide() {
            if (getStage() != null) getStage().removeCaptureListener(hideListener);
            remove();
        }

        /**
        * Keep the dropdown in front of the actors added after it.
        * @param delta Time since the last frame
        */
        @Override
        public void act(float delta) {
            super.act(delta);
            toFront();
        }

    }

}
