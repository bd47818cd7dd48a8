package com.galdetro.slavepits;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.galdetro.slavepits.actor.SelectBoxFontScaling;
import com.galdetro.slavepits.screen.MainMenuScreen;
import com.galdetro.slavepits.util.PropertiesReader;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * Starts the real game in an LWJGL3 window, as DesktopLauncher does, and drives it as a player
 * would: clicks and keys go through the screen's input processor on the render thread.
 */
public class GameHarness {

    public final SlavePitsGame game = new SlavePitsGame();
    private Thread thread;

    /**
    * Start the game with the files of a fresh player and wait for the main menu.
    */
    public static GameHarness start() throws Exception {
        GameFiles.prepare();
        return startAgain();
    }

    /**
    * Start the game with the files earlier runs wrote and wait for the main menu.
    */
    public static GameHarness startAgain() throws Exception {
        GameHarness harness = new GameHarness();
        // An X server resets when its last client leaves, and a game started during the reset
        // can't open the display: this JVM stays connected while games end and start.
        java.awt.Toolkit.getDefaultToolkit();
        // As a fresh launch, the game draws from a clock-seeded random source: a seed that a test
        // fixed in an earlier class of this JVM doesn't carry over.
        MathUtils.random.setSeed(System.nanoTime());
        harness.thread = new Thread(() -> {
            Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
            config.setTitle("Slave Pits");
            config.setWindowedMode(1440, 1080);
            new Lwjgl3Application(harness.game, config);
        }, "game");
        harness.thread.setDaemon(true);
        harness.thread.start();
        harness.waitFor(() -> harness.game.getScreen() instanceof MainMenuScreen, 120);
        return harness;
    }

    /**
    * Run code on the render thread and return its result.
    */
    public <T> T call(Callable<T> code) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(code.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(60, TimeUnit.SECONDS);
    }

    /**
    * Run code on the render thread.
    */
    public void run(Runnable code) throws Exception {
        call(() -> {
            code.run();
            return null;
        });
    }

    /**
    * Wait, frame by frame, until the condition holds on the render thread.
    */
    public void waitFor(BooleanSupplier condition, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (Gdx.app != null && call(condition::getAsBoolean)) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out after " + seconds + " s on " + screen());
    }

    /** The current screen. */
    public Screen screen() {
        return game.getScreen();
    }

    /** A message of the loaded language. */
    public String text(String key) {
        return PropertiesReader.getMessage(game.gameMessages, key);
    }

    /**
    * Click an actor at its centre: a touch down and up through the input processor.
    */
    public void click(Actor actor) throws Exception {
        clickAt(actor, actor.getWidth() / 2, actor.getHeight() / 2);
    }

    /**
    * Click an actor at a point of its own coordinates: a touch down and up through the input processor.
    */
    public void clickAt(Actor actor, float x, float y) throws Exception {
        run(() -> {
            Vector2 point = actor.localToStageCoordinates(new Vector2(x, y));
            actor.getStage().stageToScreenCoordinates(point);
            Gdx.input.getInputProcessor().touchDown((int) point.x, (int) point.y, 0, 0);
            Gdx.input.getInputProcessor().touchUp((int) point.x, (int) point.y, 0, 0);
        });
    }

    /**
    * Click the label or text button of the current screen that shows this message.
    */
    public void clickText(String key) throws Exception {
        Actor actor = call(() -> find(a -> showsText(a, text(key))));
        if (actor == null) throw new AssertionError("no actor shows " + key + " on " + screen());
        click(actor);
    }

    /**
    * Whether a visible label or text button of the current screen shows this message (on the
    * render thread, e.g. in waitFor).
    */
    public boolean shows(String key) {
        return find(a -> showsText(a, text(key))) != null;
    }

    /**
    * Open a select box and click one of its items.
    */
    public void choose(SelectBoxFontScaling<String> box, String item) throws Exception {
        click(box);
        List<String> list = box.selectBoxList.list;
        waitFor(() -> list.getStage() != null, 5);
        float y = call(() -> {
            int index = box.getItems().indexOf(item, false);
            float itemY = list.getHeight() - (index + 0.5f) * list.getItemHeight();
            ScrollPane pane = box.selectBoxList;
            pane.scrollTo(0, itemY, 1, 1, false, true);
            pane.updateVisualScroll();
            return itemY;
        });
        clickAt(list, list.getWidth() / 2, y);
    }

    /**
    * Click main-menu entries in turn, each once the menu shows it and takes clicks again.
    */
    public void menu(String... keys) throws Exception {
        for (String key : keys) {
            waitFor(() -> screen() instanceof MainMenuScreen && (float) field(screen(), "menuBlocked") <= 0 && shows(key), 30);
            clickText(key);
        }
    }

    /**
    * Click the visible button of the current screen drawn in this skin style.
    */
    public void clickStyle(String style) throws Exception {
        Actor actor = call(() -> find(a -> a instanceof Button && ((Button) a).getStyle() == game.uiSkin.get(style, Button.ButtonStyle.class)));
        if (actor == null) throw new AssertionError("no button in style " + style + " on " + screen());
        click(actor);
    }

    /**
    * Type text into the focused field through the input processor.
    */
    public void type(String text) throws Exception {
        run(() -> {
            for (char c : text.toCharArray()) Gdx.input.getInputProcessor().keyTyped(c);
        });
    }

    /**
    * Replace the text of a field (up to five characters) by typing, as the keyboard does.
    */
    public void type(Actor field, String text) throws Exception {
        click(field);
        key(Input.Keys.END);
        type("\b\b\b\b\b" + text);
    }

    /**
    * Press and release a key through the input processor.
    */
    public void key(int keycode) throws Exception {
        run(() -> {
            Gdx.input.getInputProcessor().keyDown(keycode);
            Gdx.input.getInputProcessor().keyUp(keycode);
        });
    }

    /**
    * The first visible actor of the current screen that passes the test; call it on the render thread.
    */
    public Actor find(Predicate<Actor> test) {
        return find(stage().getRoot(), test);
    }

    private static Actor find(Actor actor, Predicate<Actor> test) {
        if (!actor.isVisible()) return null;
        if (test.test(actor)) return actor;
        if (actor instanceof Group) {
            for (Actor child : ((Group) actor).getChildren()) {
                Actor found = find(child, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The stage of the current screen. */
    public Stage stage() {
        return (Stage) field(screen(), "stage");
    }

    /**
    * Read a field of an object, whatever its access.
    */
    public static Object field(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + owner.getClass());
    }

    private static boolean showsText(Actor actor, String text) {
        return actor instanceof Label && ((Label) actor).getText().toString().equals(text)
                || actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text);
    }

    /**
    * Wait until the game's application loop has ended and its window is closed.
    */
    public void waitForEnd(int seconds) throws Exception {
        thread.join(seconds * 1000L);
        if (thread.isAlive()) throw new AssertionError("still running after " + seconds + " s on " + screen());
        Gdx.app = null;
    }

    /**
    * End the game.
    */
    public void stop() throws Exception {
        if (Gdx.app != null) Gdx.app.postRunnable(() -> Gdx.app.exit());
    }

}
