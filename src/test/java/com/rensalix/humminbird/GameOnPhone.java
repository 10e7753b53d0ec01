package com.rensalix.humminbird;

import static org.junit.Assert.fail;

import android.content.SharedPreferences;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.rensalix.device.Phone;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Runs the game on the phone stand-in, as Android starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameOnPhone {

    protected Phone phone;

    @After
    public void powerOff() {
        if (phone != null) {
            phone.powerOff();
        }
    }

    protected HumminBirdGame game() {
        return (HumminBirdGame) phone.game();
    }

    protected SharedPreferences preferences() {
        return phone.launcher.getSharedPreferences(Phone.PREFERENCES, 0);
    }

    /** The screen shown last, or the one that many before it. */
    protected Screen shown(int back) {
        return phone.screens.get(phone.screens.size() - 1 - back);
    }

    protected void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("never came: " + what);
            }
            phone.run(0.02f);
        }
    }

    protected TitleScreen title() {
        phone = Phone.boot();
        await("the title screen", () -> phone.screen() instanceof TitleScreen);
        return (TitleScreen) phone.screen();
    }

    /** From the title's play button to the end of the fade into the game. */
    protected MainGameScreen play() {
        title();
        phone.tap(960, 540);
        await("the game", () -> phone.screen() instanceof MainGameScreen);
        return (MainGameScreen) phone.screen();
    }

    /** Runs a change on the render thread, between two frames, then lets a frame pass. */
    protected void between(Runnable change) {
        Gdx.app.postRunnable(change);
        phone.run(0.1f);
    }

    /** Places a thing centred on the bird, moved by dx and dy, on the render thread. */
    protected void meet(MainGameScreen screen, Actor thing, float dx, float dy) {
        final BirdSpriteActor bird = get(screen, "birdSpriteActor");
        between(() -> thing.setPosition(
                bird.getX() + bird.getWidth() / 2 - thing.getWidth() / 2 + dx,
                bird.getY() + bird.getHeight() / 2 - thing.getHeight() / 2 + dy));
    }

    @SuppressWarnings("unchecked")
    protected static <T> T get(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // Declared higher up.
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
