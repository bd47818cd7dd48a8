/*
 * Gives each game screen a scene2d stage drawn through a FitViewport sized to the game's view
 * width and height, and routes input through a multiplexer that asks the screen itself before the
 * stage. The constructor installs that multiplexer and show reinstalls it, so the screen being
 * shown gets input again after another screen has replaced the processor. The input and lifecycle
 * hooks are empty or return false, leaving subclasses to override what they use. An optional black
 * overlay actor supports timed fades; addFadeOverlay must run before doFade.
 */
package com.galdetro.slavepits.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.galdetro.slavepits.SlavePitsGame;
import com.galdetro.slavepits.actor.BaseActor;
import com.galdetro.slavepits.util.Logger;

import java.util.HashMap;

/**
 * This class represents the base screen for a scene game.
 */
public class BaseScreen implements Screen, InputProcessor
{
    /**
     * A Stage object manages all the actors in a scene.
     */
    protected Stage stage;
    protected SlavePitsGame game;
    protected InputMultiplexer im;

    public HashMap<BaseActor, String> highlights;
    protected BaseActor fadeOverlay;

    /**
     * Instantiates the BaseScreen class.
     *
     * @param g The game.
     */
    public BaseScreen(SlavePitsGame g)
    {
        game = g;
        OrthographicCamera cam = new OrthographicCamera(game.viewWidth, game.viewHeight);
        Viewport vp = new FitViewport(game.viewWidth, game.viewHeight, cam);
        stage = new Stage(vp);
        // The screen comes first, so its keyDown and other overrides see events before the stage;
        // any that return false fall through to the stage's actors.
        im = new InputMultiplexer(this, stage);
        Gdx.input.setInputProcessor(im);

        highlights = new HashMap<BaseActor, String>();

        Logger.write(Logger.DEBUG, "Memory used: " + Gdx.app.getJavaHeap());

    }

    /**
     * creates objects.
     */
    public void create()
    {

    }

    public void update(float dt)
    {

    }

    @Override
    public void render(float delta)
    {

    }

    @Override
    public void resize(int width, int height)
    {
        // Passing true recentres the camera on the new viewport so the fixed view stays aligned
        // after a window resize.
        stage.getViewport().update(width, height, true);
    }

    public void receivedPacket(String content)
    {

    }

    public void receivedHttpResponse(Net.HttpResponse httpResponse)
    {

    }

    @Override
    public void show()
    {
        Gdx.input.setInputProcessor(im);
    }

    @Override
    public void hide()
    {

    }

    @Override
    public void pause()
    {

    }

    @Override
    public void resume()
    {

    }

    @Override
    public void dispose()
    {
        // Only the stage is released; assets taken from game.manager, such as the overlay texture,
        // are not disposed here.
        stage.dispose();
    }

    @Override
    public boolean keyDown(int keycode){
        // These default handlers report events as unhandled so the multiplexer passes them on to
        // the stage.
        return false;
    }
    @Override
    public boolean keyUp(int keycode){
        return false;
    }
    @Override
    public boolean keyTyped(char key){
        return false;
    }
    @Override
    public boolean touchDown(int x, int y, int pointer, int button){
        return false;
    }
    @Override
    public boolean touchUp(int x, int y, int pointer, int button){
        return false;
    }
    @Override
    public boolean touchDragged(int x, int y, int pointer){
        return false;
    }
    @Override
    public boolean mouseMoved(int x, int y){
        return false;
    }
    @Override
    public boolean scrolled(float amountX, float amountY){
        return false;
    }

    /**
     * Make the fade overlay
     */
    public void addFadeOverlay(Float alpha){
        fadeOverlay = new BaseActor();
        // The texture is stretched to the full view width and height so the overlay covers the
        // whole stage.
        fadeOverlay.setTexture(game.manager.get(game.getOverridenAsset("data/backgrounds/overlay.png"), Texture.class), game.viewWidth.intValue(), game.viewHeight.intValue());
        // The alpha sets only the starting tint; doFade overwrites the color before each fade.
        fadeOverlay.setColor(0,0,0,alpha);
        fadeOverlay.setPosition(0,0);
        fadeOverlay.setVisible(false);
        // Disabled touch keeps the overlay from catching taps meant for the actors beneath it,
        // even while it is shown.
        fadeOverlay.setTouchable(Touchable.disabled);
        stage.addActor(fadeOverlay);
    }

    /**
     * Fade the screen
     */
    public void doFade(String fadeMode, Float duration) {
        // Moves the overlay to the top of the stage at call time so it covers actors added since
        // addFadeOverlay.
        fadeOverlay.toFront();
        if (fadeMode.equalsIgnoreCase("in")) {
            // "in" starts fully black and fades to clear. "out" starts clear and fades to black,
            // where it stays.
            fadeOverlay.setColor(0,0,0,1);
            // After fading to clear it waits 0.1 seconds and hides, so the overlay stops being
            // drawn; a mode string other than in or out does nothing.
            Action fading = Actions.sequence(Actions.show(), Actions.fadeOut(duration), Actions.delay(0.1f), Actions.hide());
            fadeOverlay.addAction(fading);
        } else if  (fadeMode.equalsIgnoreCase("out")) {
            fadeOverlay.setColor(0,0,0,0);
            Action fading = Actions.sequence(Actions.show(), Actions.fadeIn(duration));
            fadeOverlay.addAction(fading);
        }
    }

}
