/*
 * Builds the scene2d animations the screens use. The void methods add a looping action to the
 * actor they are given; the others return a new Action for the caller to add. Many names lead to a
 * few builders, so a change to a builder reaches every name that calls it.
 */
package actions;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.forever;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.repeat;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;

/** The scene2d animations the screens share, under the names their callers use. */
public class ActionFactory {
    // logo wobble
    public static void animate(Actor logo) {
        // Rocks between -3 and 3 degrees, 0.6 s each way, so one full wobble takes 1.2 s. The
        // first step starts from whatever rotation the actor already has.
        logo.addAction(forever(sequence(rotateTo(-3f, 0.6f), rotateTo(3f, 0.6f))));
    }

    public static void applyLogoAnimation(Actor logo) {
        animate(logo);
    }

    public static void animateLogo(Actor logo) {
        animate(logo);
    }

    // spin icon
    public static void applySpinAnimation(Actor icon) {
        // Turns the icon a full circle relative to its current rotation every 2 s. Negative
        // degrees turn clockwise in scene2d.
        icon.addAction(forever(rotateBy(-360f, 2f)));
    }

    public static void animateSpinIcon(Actor icon) {
        applySpinAnimation(icon);
    }

    // attention: `count` quick pulses, then a pause of `pause` seconds, forever
    public static Action createAttentionAction(int count, float pause) {
        // Each pulse lasts 0.2 s: it grows to 1.1 and returns to 1. With count 3 and pause 1, one
        // cycle lasts 0.6 + 1 = 1.6 s.
        return forever(sequence(repeat(count, sequence(scaleTo(1.1f, 1.1f, 0.1f), scaleTo(1f, 1f, 0.1f))), delay(pause)));
    }

    public static Action attentionAction(int count, float pause) {
        return createAttentionAction(count, pause);
    }

    public static Action createHighlightAction(int count, float pause) {
        return createAttentionAction(count, pause);
    }

    public static Action pulse(int count, float pause) {
        return createAttentionAction(count, pause);
    }

    public static Action highlightAction() {
        // One pulse with no pause, so the actor pulses without rest every 0.2 s.
        return createAttentionAction(1, 0f);
    }

    // loading spinner
    public static Action createLoadingAction() {
        return forever(rotateBy(-360f, 1f));
    }

    public static Action loadingAction() {
        return createLoadingAction();
    }

    public static Action rotateForever() {
        return createLoadingAction();
    }

    // scale pulse, repeated `repeat` times (-1: forever)
    public static Action pulse(int repeat) {
        // One cycle lasts 0.8 s. With repeat 2 the actor grows and shrinks twice, then stays at
        // scale 1.
        return repeat(repeat, sequence(scaleTo(1.1f, 1.1f, 0.4f), scaleTo(1f, 1f, 0.4f)));
    }

    // pointing hand: back and forth by `dist`
    public static Action pulse(float dist) {
        // moveBy is relative, so each 0.8 s cycle ends where it began and the actor does not
        // drift.
        return forever(sequence(moveBy(dist, 0f, 0.4f), moveBy(-dist, 0f, 0.4f)));
    }

    public static Action swing(float dist) {
        return pulse(dist);
    }

    public static Action createBounceAction(float dist) {
        return forever(sequence(moveBy(0f, dist, 0.4f), moveBy(0f, -dist, 0.4f)));
    }
}
