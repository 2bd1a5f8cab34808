/*
 * Runs a prize wheel. Pressing Spin hides the button and turns the wheel by a random angle with
 * easing, while the pointer wobbles and a sound plays. When the turn ends, the total angle is
 * mapped to one of eight prizes, the dialog is dismissed and the prize goes to the SpinListener.
 * buildLayout creates the wheel and pointer that spin animates, so spin relies on buildLayout
 * having run first.
 */
package app.ui.dialog;

import app.common.GameAssets;
import app.common.GameConfig;
import app.game.LudoGame;
import listeners.ActionClickListener;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import java.util.Random;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Align;

public class WheelSpinDialog extends BaseDialog {
    private static final String dialogName = "WheelDialog" + (LudoGame.debugEnabled? "test" : "");
    public WheelSpinDialog(LudoGame game) {
        super(game);
    }


    public interface SpinListener {
        void onSpun(int prize);
    }

    private SpinListener spinListener;

    Image wheelImage, pointerImage;


    /**
     * Expects an angle in 0..359 and splits it into eight 45-degree slices, each with a fixed
     * prize; any angle from 315 up falls through to 100.
     */
    private static int prizeForSlice(int angle) {
        if (angle < 45)  return 400;
        if (angle < 90)  return 150;
        if (angle < 135) return 300;
        if (angle < 180) return 350;
        if (angle < 225) return 500;
        if (angle < 270) return 200;
        if (angle < 315) return 250;
        return 100;
    }
    public static int prizeForAngle(int angle) {
        // Removes whole turns, so 800 becomes 80, which maps to 150; a negative angle stays
        // negative and hits the first branch, giving 400.
        angle %= 360;              // normalize

        return prizeForSlice(angle);
    }
    public static int randomSpinAngle() {
        // Two full turns plus 0..359 degrees, so the result is always between 720 and 1079 and the
        // wheel visibly spins before it stops.
        return 360 * 2 + (new Random()).nextInt(360);
    }

    private void spin() {
        int spinBy = randomSpinAngle();
        // The wheel eases out over 4 seconds, and the run step fires only after that rotation
        // ends, so the prize comes from the same spinBy that drove the animation.
        wheelImage.addAction(Actions.sequence(
                Actions.rotateBy(spinBy, 4f, Interpolation.pow3Out),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Defers landOn to a later pass of the application loop, so the dialog is
                        // not dismissed from inside the action that is still being processed.
                        Gdx.app.postRunnable(
                                ()->landOn(spinBy));
                    }

                    private void landOn(int angle) {
                        int prize = prizeForAngle(angle);
                        dismiss();
                        if (spinListener != null) spinListener.onSpun(prize);
                    }
                })

        ));
        // Fifteen back-and-forth swings of 0.4 seconds each keep the pointer moving for 6 seconds,
        // and each pair returns it to its starting angle.
        pointerImage.addAction(
                Actions.repeat(15,
                        Actions.sequence(
                                Actions.rotateBy(-30f, .2f, Interpolation.swing),
                                Actions.rotateBy(30f, .2f, Interpolation.swing)
                        )
                )
        );
        GameAssets.SoundPlayer.playSound("wheel_spin");
    }


    @Override
    protected void buildLayout() {
        super.buildLayout();

        wheelImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("wheel_spin"));
        wheelImage.setSize(wheelImage.getWidth() * 1.5f, wheelImage.getHeight() * 1.5f);
        wheelImage.setPosition(GameConfig.scaleX / 2 - wheelImage.getWidth() / 2, GameConfig.scaleY / 2 - wheelImage.getHeight() / 2);
        wheelImage.setOrigin(Align.center);
        content.addActor(wheelImage);


        Image wheelCenter = new Image(GameAssets.instance.ludoUiAtlas.findRegion("wheel_center"));
        wheelCenter.setPosition(wheelImage.getX(Align.center) - wheelCenter.getWidth() / 2, wheelImage.getY(Align.center) - wheelCenter.getHeight() / 2);
        content.addActor(wheelCenter);

        pointerImage = new Image(GameAssets.instance.ludoUiAtlas.findRegion("wheel_pointer"));
        pointerImage.setPosition(wheelImage.getX(Align.center) - pointerImage.getWidth() / 2, wheelImage.getY(Align.top) - pointerImage.getHeight());
        pointerImage.setOrigin(pointerImage.getWidth()/2 , pointerImage.getHeight()); // rotate around top-center
        content.addActor(pointerImage);


        TextButton.TextButtonStyle spinButtonStyle = new TextButton.TextButtonStyle();
        spinButtonStyle.font = GameAssets.instance.boldFont;
        spinButtonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.findRegion("create_join_btn_bg")).getDrawable();

        TextButton spinButton = new TextButton("Spin", spinButtonStyle);
        spinButton.setPosition(wheelImage.getX(Align.center) - spinButton.getWidth() / 2, wheelImage.getY(Align.bottom) - (spinButton.getHeight() + 30));
        spinButton.setTransform(true);
        content.addActor(spinButton);
        spinButton.addListener(new ActionClickListener(spinButton, new ActionClickListener.Callback() {
            @Override
            public void onClick() {
                // Hiding the button prevents a second spin from starting while one is still
                // running.
                spinButton.setVisible(false);
                spin();
            }
        }));
    }

    public void setSpinListener(SpinListener spinListener) {
        this.spinListener = spinListener;
    }
}
