package com.testing.game;

import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.lang.reflect.Field;

import device.DeviceGraphics;
import device.NoOpGL20;

/**
 * The GL device's stand-in: Robolectric has no GL/EGL, so the game view cannot be made. The game
 * runs on libGDX's headless backend instead, its frames driven from the main looper every 16 ms
 * (create, resize, then render), so the looper's clock is the game's clock. The view handed back
 * is a plain View. Pause, resume and exit reach the game as the Android backend passes them on,
 * and the game's input processor is kept, as the device's input keeps it.
 */
@Implements(AndroidFragmentApplication.class)
public class ShadowAndroidFragmentApplication {
    static final long FRAME_MS = 16;

    @RealObject
    private AndroidFragmentApplication fragment;
    private final Handler looper = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::frame;
    private ApplicationListener listener;
    private HeadlessApplication app;
    private DeviceGraphics device;
    private boolean created;

    @Implementation
    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        this.listener = listener;
        fragment.handler = new Handler(Looper.getMainLooper());
        DisplayMetrics screen = fragment.getResources().getDisplayMetrics();
        HeadlessApplicationConfiguration headless = new HeadlessApplicationConfiguration();
        headless.preferencesDirectory = fragment.requireContext().getFilesDir().getAbsolutePath() + "/gdx-prefs/";
        device = new DeviceGraphics(screen.widthPixels, screen.heightPixels, FRAME_MS / 1000f);
        app = new HeadlessApplication(listener, headless) {
            {
                Gdx.graphics = device;
                Gdx.gl = Gdx.gl20 = new NoOpGL20();
                Gdx.input = new KeyInput();
            }

            @Override
            protected void mainLoop() {
                // frames come from the main looper instead of this thread
            }

            @Override
            public void exit() {
                fragment.exit();
            }
        };
        looper.post(() -> {
            listener.create();
            listener.resize(screen.widthPixels, screen.heightPixels);
            created = true;
        });
        return new View(fragment.requireContext());
    }

    @Implementation
    public void onResume() {
        if (created) listener.resume();
        looper.removeCallbacks(frame);
        looper.postDelayed(frame, FRAME_MS);
        superCalled();
    }

    @Implementation
    public void onPause() {
        looper.removeCallbacks(frame);
        if (created) {
            listener.pause();
            if (fragment.requireActivity().isFinishing()) {
                listener.dispose();
                created = false;
            }
        }
        superCalled();
    }

    private void frame() {
        if (created) {
            app.executeRunnables();
            device.incrementFrameId();
            listener.render();
        }
        looper.postDelayed(frame, FRAME_MS);
    }

    // Fragment.onResume and onPause only record that they were called.
    private void superCalled() {
        try {
            Field called = Fragment.class.getDeclaredField("mCalled");
            called.setAccessible(true);
            called.setBoolean(fragment, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    // The device's keys: the game's input processor is kept, so a key (back) reaches the game.
    // A finger down on the touchscreen is reported while a test's touch lasts.
    static class KeyInput extends MockInput {
        static boolean touched;
        private InputProcessor processor;

        @Override
        public boolean isTouched() {
            return touched;
        }

        @Override
        public void setInputProcessor(InputProcessor processor) {
            this.processor = processor;
        }

        @Override
        public InputProcessor getInputProcessor() {
            return processor;
        }
    }
}
