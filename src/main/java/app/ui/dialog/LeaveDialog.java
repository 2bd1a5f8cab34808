/*
 * Lets the user pick one of the player names the caller sets. The caller must set the names and
 * the selection handler before the pop-in ends, because the panel and buttons are built only then.
 * A tap closes the dialog and passes the chosen position on.
 */
package app.ui.dialog;

import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.game.LudoGame;
import listeners.ActionClickListener;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

/**
 * Asks which player leaves the game: one button per active player; a tap closes the dialog and
 * reports that player's index in the given list.
 */
public class LeaveDialog extends BaseDialog {
    private final List<String> names = new ArrayList<>();
    /**
     * If this stays null, a tap only closes the dialog.
     */
    private IntConsumer onPlayerSelected;

    public LeaveDialog(LudoGame game) {
        super(game);
    }

    public void setPlayerNames(List<String> names) {
        // The names are copied, so later changes to the caller's list do not reach the dialog.
        this.names.clear();
        this.names.addAll(names);
    }

    public void setOnPlayerSelected(IntConsumer onPlayerSelected) {
        this.onPlayerSelected = onPlayerSelected;
    }

    /** The buttons are built once the pop-in ends, when the caller has set the names. */
    @Override
    protected void afterShown() {
        super.afterShown();
        float rowHeight = Constants.scaleByHeight(150);
        Image bg = new Image(GameAssets.instance.ludoUiAtlas.createPatch("lobbyselectionbg"));
        // One row per name plus one more. With three names the panel is four rows high.
        bg.setSize(GameConfig.scaleX - Constants.scaleByHeight(150), rowHeight * (names.size() + 1));
        bg.setPosition(GameConfig.scaleX / 2, GameConfig.scaleY / 2, Align.center);
        content.addActor(bg);

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = GameAssets.instance.boldFont;
        buttonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.createPatch("create_join_btn_bg")).getDrawable();
        for (int i = 0; i < names.size(); i++) {
            TextButton button = new TextButton(names.get(i), buttonStyle);
            button.setName("leave" + i);
            button.setTransform(true);
            // Button i is centred i + 1 rows below the panel top. The first button is one row
            // down, and the last is one row above the panel bottom.
            button.setPosition(bg.getX(Align.center), bg.getY(Align.top) - rowHeight * (i + 1), Align.center);
            content.addActor(button);
            // Captured on each loop turn, so each listener reports its own button's position.
            final int index = i;
            button.addListener(new ActionClickListener(button, () -> {
                // Closes the dialog before the handler runs. The index is the position in the list
                // passed to setPlayerNames.
                dismiss();
                if (onPlayerSelected != null) onPlayerSelected.accept(index);
            }));
        }
    }
}
