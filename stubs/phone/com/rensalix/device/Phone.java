/*
 * Stand-in for the phone that the game runs on, with Robolectric as Android: it starts
 * HumminBirdLauncher, gives it a 1920x1080 surface and a render loop of about 60 frames a second,
 * a microphone (a recording, a sung tone or silence, paced like a real one) and a touch screen,
 * and idles the main looper. Run as a test, it is the README's start.
 */
package com.rensalix.device;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.rensalix.humminbird.HumminBirdLauncher;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    public static final int WIDTH = 1920;
    public static final int HEIGHT = 1080;
    public static final int SAMPLE_RATE = 44100;
    /** The preferences file that the game keeps its scores and counts in. */
    public static final String PREFERENCES = "humminbird";

    public final Microphone microphone = new Microphone();
    public ActivityController<HumminBirdLauncher> controller;
    public HumminBirdLauncher launcher;
    private Thread renderLoop;
    private volatile boolean on;
    private volatile Throwable failure;
    /** Each screen that the game has shown, in order, as seen after every frame. */
    public final List<Screen> screens = new CopyOnWriteArrayList<>();
    private int screensPrinted;
    private boolean printScreens;
    private long started;

    /** Starts the game as Android does and lets it run a moment. */
    public static Phone boot() {
        Phone phone = new Phone();
        phone.powerOn();
        return phone;
    }

    private void powerOn() {
        started = System.currentTimeMillis();
        ShadowAudioRecord.setSource(microphone);
        controller = Robolectric.buildActivity(HumminBirdLauncher.class).setup();
        launcher = controller.get();
        final AndroidGraphics graphics = (AndroidGraphics) launcher.getGraphics();
        final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
                new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                    if (method.getReturnType() == String.class) {
                        return DeviceGLES20.glGetString((Integer) args[0]);
                    }
                    return method.getReturnType() == int.class ? 0
                            : method.getReturnType() == boolean.class ? false : null;
                });
        on = true;
        renderLoop = new Thread(() -> {
            try {
                graphics.onSurfaceCreated(gl, null);
                graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
                while (on) {
                    graphics.onDrawFrame(gl);
                    Screen screen = screen();
                    if (screen != null && (screens.isEmpty()
                            || screens.get(screens.size() - 1) != screen)) {
                        screens.add(screen);
                    }
                    Thread.sleep(16);
                }
            } catch (Throwable t) {
                failure = t;
            }
        }, "render loop");
        renderLoop.start();
        run(0.1f);
    }

    /** The game: the application that the launcher runs. */
    public Game game() {
        return (Game) launcher.getApplicationListener();
    }

    public Screen screen() {
        return game().getScreen();
    }

    /**
     * Lets the phone run for the given seconds while the main looper is idled, as Android's main
     * thread would; a failure on the render loop is thrown here.
     */
    public void run(float seconds) {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (failure != null) {
                throw new AssertionError("the render loop failed", failure);
            }
            while (printScreens && screensPrinted < screens.size()) {
                System.out.printf("SCREEN %s at %.1f s%n",
                        screens.get(screensPrinted++).getClass().getSimpleName(),
                        uptime());
            }
            sleep(10);
        } while (System.currentTimeMillis() < end);
    }

    /** Seconds since the phone was switched on. */
    private float uptime() {
        return (System.currentTimeMillis() - started) / 1000f;
    }

    /** A finger down and up at a point of the screen, y down from the top, as the surface has it. */
    public void tap(float x, float y) {
        View view = ((AndroidGraphics) launcher.getGraphics()).getView();
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        run(0.1f);
    }

    /** The back key, pressed and released. */
    public void back() {
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(0.1f);
    }

    /** Stops the render loop; the game is left where it was. */
    public void powerOff() {
        on = false;
        try {
            renderLoop.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The phone's microphone: it plays a recording once, then a sung tone or silence, and reads
     * take as long as they would on a real microphone.
     */
    public static class Microphone implements ShadowAudioRecord.AudioRecordSource {

        private volatile short[] recording = new short[0];
        private int position;
        private volatile float hz;
        private double phase;

        public synchronized void play(short[] samples) {
            recording = samples;
            position = 0;
        }

        /** A sine of the given pitch from now on; 0 is silence. */
        public void sing(float hz) {
            this.hz = hz;
        }

        @Override
        public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
            synchronized (this) {
                for (int i = offset; i < offset + size; i++) {
                    if (position < recording.length) {
                        data[i] = recording[position++];
                    } else {
                        phase += 2 * Math.PI * hz / SAMPLE_RATE;
                        data[i] = (short) (hz > 0 ? 12000 * Math.sin(phase) : 0);
                    }
                }
            }
            sleep(size * 1000L / SAMPLE_RATE);
            return size;
        }
    }

    /** Reads a 16-bit mono PCM WAV file of 44100 Hz. */
    static short[] readWav(File file) throws Exception {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(file)) {
            AudioFormat format = in.getFormat();
            if (format.getSampleSizeInBits() != 16 || format.getChannels() != 1
                    || format.getSampleRate() != SAMPLE_RATE) {
                throw new IllegalArgumentException("not 16-bit mono 44100 Hz: " + format);
            }
            ByteBuffer bytes = ByteBuffer.wrap(in.readAllBytes()).order(
                    format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            short[] samples = new short[bytes.remaining() / 2];
            bytes.asShortBuffer().get(samples);
            return samples;
        }
    }

    /**
     * The README's start: -Dseconds (default 10), -Dwav (a file the microphone hears) and
     * -Dtouches ("x,y@seconds;..." on the 1920x1080 surface). It prints the app's log, each
     * screen as it shows and, at the end, what the game saved in its preferences.
     */
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        printScreens = true;
        String wav = System.getProperty("wav", "");
        if (!wav.isEmpty()) {
            microphone.play(readWav(new File(wav)));
        }
        List<float[]> touches = new ArrayList<>();
        for (String touch : System.getProperty("touches", "").split(";")) {
            if (!touch.isBlank()) {
                String[] at = touch.trim().split("[,@]");
                touches.add(new float[] {Float.parseFloat(at[0]), Float.parseFloat(at[1]),
                        Float.parseFloat(at[2])});
            }
        }
        float seconds = Float.parseFloat(System.getProperty("seconds", "10"));
        powerOn();
        for (float[] touch : touches) {
            float wait = touch[2] - uptime();
            if (wait > 0) {
                run(wait);
            }
            System.out.printf("TOUCH %.0f,%.0f at %.1f s%n", touch[0], touch[1],
                    uptime());
            tap(touch[0], touch[1]);
        }
        float left = seconds - uptime();
        if (left > 0) {
            run(left);
        }
        System.out.println("PREFERENCES " + new TreeMap<>(
                launcher.getSharedPreferences(PREFERENCES, 0).getAll()));
        powerOff();
    }
}
