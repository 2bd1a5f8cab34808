/*
 * Gives a view a short visual effect and a click sound before its action runs, and drops clicks
 * that come too soon after the previous one. The fade effect and the reveal effect share one
 * static timestamp, so each also throttles the other. The callback runs when the animation ends,
 * not at the moment of the tap. setClickAction attaches the fade effect to a view's click
 * listener.
 */
package app.gameutil;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import app.common.GameAssets;

public class ClickFeedback {
    /**
     * Shared by animateClick and revealClick. If a click is accepted at 1000 ms, one at 1300 ms is
     * dropped (300 < 500) and one at 1600 ms is accepted.
     */
    private static long lastClickTime = 0;

    // Callback interface
    public interface ClickCallback {
        void onClick(View v);
    }

    public static void animateClick(View v, ClickCallback callback) {
        if (System.currentTimeMillis() - lastClickTime < 500) return; // prevent double clicks
        lastClickTime = System.currentTimeMillis();

        Animation alphaAnim = new AlphaAnimation(1f, 0.4f);
        // The fade to 40% alpha lasts 50 ms, so the action runs about 50 ms after the tap.
        alphaAnim.setDuration(50);

        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (callback != null) callback.onClick(v);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        v.startAnimation(alphaAnim);

        try {
            // Errors from the sound player are swallowed, so a sound failure does not stop the
            // click being handled.
            GameAssets.SoundPlayer.playSound("click");
        } catch (Exception e) {
        }
    }

    public static void revealClick(View v, ClickCallback callback) {
        if (System.currentTimeMillis() - lastClickTime < 500) return; // prevent double clicks
        lastClickTime = System.currentTimeMillis();

        int cx = v.getWidth() / 2;
        int cy = v.getHeight() / 2;
        // The reveal grows from the centre out to the corner distance. For a 200×100 view, cx is
        // 100, cy is 50 and the radius is about 111.8, which covers the whole view.
        float radius = (float) Math.hypot(cx, cy);

        Animator anim = ViewAnimationUtils.createCircularReveal(v, cx, cy, 0, radius);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (callback != null) callback.onClick(v);
            }
        });
        anim.start();

        try {
            GameAssets.SoundPlayer.playSound("click");
        } catch (Exception e) {
        }
    }

    private static void dispatchClick(ClickCallback callback, View v) {
        animateClick(v, callback);
    }

    // For single view
    public static void setClickAction(View view, ClickCallback callback) {
        // A null view is ignored. The callback may be null, in which case the click only animates
        // and plays the sound.
        if (view == null) return;
        view.setOnClickListener(v -> dispatchClick(callback, v));
    }
}
