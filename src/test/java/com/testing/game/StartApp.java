package com.testing.game;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start (README, "Start"): Robolectric is the phone and libGDX's headless backend
 * the GL device. The launcher ConsentActivity starts under MyApp, its splash ends, MainActivity
 * hosts GameFragment and LudoGame; once the game's own splash is over, this prints what the user
 * sees: the activity, the game's screen and the buttons on it.
 */
public class StartApp extends AndroidStart {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        launch();
        until(() -> !screen().equals("SplashScreen") && stage() != null);
        idle(1500);   // the screen's first panel, if any, comes in
        List<String> buttons = new ArrayList<>();
        buttonsIn(stage().getRoot(), buttons);
        System.out.println("Activity: " + main.get().getClass().getName());
        System.out.println("Screen:   " + screen());
        System.out.println("Buttons:  " + String.join(", ", buttons));
    }

    // The visible actors that take taps.
    private static void buttonsIn(Group group, List<String> buttons) {
        for (Actor actor : group.getChildren()) {
            if (!actor.isVisible()) continue;
            if (clickable(actor)) buttons.add(label(actor));
            if (actor instanceof Group) buttonsIn((Group) actor, buttons);
        }
    }
}
