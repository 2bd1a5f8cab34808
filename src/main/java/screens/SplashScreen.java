/*
 * Shows a splash stage while the clear colour fades linearly from blue to orange over three
 * seconds, then hands over to MenuScreen. The switch needs three flags: shown, set by show();
 * finished, set by the fade; and ready, set from outside through setReady. started makes the
 * switch happen at most once. tryStartGame is called only from setReady, so the flags are checked
 * at the moment setReady is called.
 */
package screens;

import app.common.FontHolder;
import app.game.LudoGame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class SplashScreen extends ScreenAdapter  {

    private final LudoGame game;
    private final Stage stage;
    private Table contentTable;
    private Label statusLabel;

    // Transition Variables
    private float duration;    // Transition duration in seconds
    private float elapsed;     // Time elapsed since transition started
    private Color fromColor;   // Starting color
    private Color toColor;     // Target color
    private Color currentColor;      // Current interpolated color
    private boolean finished;         // Transition complete flag


    public SplashScreen(LudoGame game, String text) {
        this.game = game;
        // The stage shares the game's viewport and batch rather than creating its own.
        this.stage = new Stage(game.getViewport(), game.getBatch());
    }

    /**
     * ready comes from setReady; started stops tryStartGame from setting a second MenuScreen.
     */
    boolean ready;
    private boolean started = false;
    boolean shown = false;

    private void tryStartGame() {
        if (ready && finished && shown && !started) {
            game.setScreen(new MenuScreen(game, ""));
            started = true;
        }
    }

    @Override
    public void render(float delta) {
        // The screen is cleared inside updateColorTransition before the stage draws, so the label
        // appears over the faded colour.
        updateColorTransition(delta);

        super.render(delta);
        if (stage != null) {
            stage.act();
            stage.draw();
        }
    }

    /**
     * Relies on show() having created the colours. elapsed is clamped to duration so ratio never
     * passes 1; at 1.5 s the ratio is 0.5 and the colour is (0.5, 0.3, 0.6, 1).
     */
    protected void updateColorTransition(float deltaTime) {
        // Update elapsed time
        elapsed += deltaTime;

        // Check if transition is complete
        if (elapsed >= duration) {
            elapsed = duration;
            finished = true;
        }

        // Calculate interpolation ratio (0.0 to 1.0)
        float ratio = elapsed / duration;

        // Interpolate between colors using linear interpolation
        // Formula: color = from + (to - from) * ratio
        currentColor.set(
                fromColor.r + (toColor.r - fromColor.r) * ratio,
                fromColor.g + (toColor.g - fromColor.g) * ratio,
                fromColor.b + (toColor.b - fromColor.b) * ratio,
                fromColor.a + (toColor.a - fromColor.a) * ratio
        );
        Gdx.gl.glClearColor(
                currentColor.r, currentColor.g,
                currentColor.b, currentColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Log completion
        if (finished) {
            // Once the fade is finished, this logs on every frame.
            Gdx.app.log("ColorTransition", "Transition is complete!");
        }
    }


    public void setReady(boolean value) {
        this.ready = value;
        tryStartGame();
    }


    @Override
    public void show() {
        super.show();
        if (game.analytics != null) {
            game.analytics.logScreen("SplasScreen");
        }
        // Reset transition parameters
        duration = 3.0f; // Transition lasts 3 seconds
        // The values are reset on every show(), so showing the screen again replays the fade from
        // blue.
        elapsed = 0f;
        fromColor = new Color(0f, 0f, 1f, 1f);    // Start at blue
        toColor = new Color(1f, 0.6f, 0.2f, 1f);  // End at orange
        currentColor = new Color(fromColor);      // Initialize with start color
        finished = false;

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = FontHolder.getInstance().titleFont;
        // The label uses the end colour of the fade.
        labelStyle.fontColor = toColor;

        this.statusLabel = new Label("", labelStyle);

        contentTable = new Table();
        contentTable.setFillParent(true);
        contentTable.add(this.statusLabel);
        stage.addActor(contentTable);
        shown = true;
    }
}
