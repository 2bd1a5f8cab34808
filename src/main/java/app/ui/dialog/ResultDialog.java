/*
 * Shows the end-of-game ranking once the pop-in ends, using data the caller set beforehand, and
 * turns button taps into listener calls. Restart and home go through choose, which closes the
 * dialog without onClosed. Continue and any other close go through dismiss, which does report
 * onClosed.
 */
package app.ui.dialog;

import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.game.LudoGame;
import game.board.Player;
import listeners.ActionClickListener;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The result of a game: one row per player by rank (trophy, name, score text, and for online games
 * the coins won), then restart, home and continue buttons. Offline games keep the rank in the
 * player's tokenLimit; online games pass the players in rank order with the coins in tokenLimit.
 */
public class ResultDialog extends BaseDialog {
    private final List<Player> players = new ArrayList<>();
    /**
     * Set through the setters before the dialog finishes showing; afterShown reads them when it
     * builds the content.
     */
    private boolean online, winner, gameOver, continueVisible;
    private Listener listener;

    public interface Listener {
        default void onRestart() {}

        default void onHome() {}

        default void onShown() {}

        // the dialog was closed without restart or home
        default void onClosed() {}
    }

    public ResultDialog(LudoGame game) {
        super(game);
    }

    public void setPlayers(List<Player> players, boolean online) {
        this.players.clear();
        this.players.addAll(players);
        this.online = online;
        // Offline, tokenLimit holds the rank, so an ascending sort puts rank 1 first. Online, the
        // given order is kept because tokenLimit holds coins.
        if (!online) this.players.sort(Comparator.comparingInt(Player::getTokenLimit));
    }

    public void setWinner(boolean winner) {
        this.winner = winner;
    }

    public void setGameOver(boolean gameOver) {
        this.gameOver = gameOver;
    }

    public void setContinueVisible(boolean visible) {
        this.continueVisible = visible;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Every close through this method, including the continue button, ends in onClosed.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (listener != null) listener.onClosed();
    }

    private void choose(boolean restart) {
        // super.dismiss skips this class's dismiss, so a restart or home choice never also reports
        // onClosed.
        super.dismiss();
        if (listener == null) return;
        if (restart) listener.onRestart();
        else listener.onHome();
    }

    /** Rows and buttons are built once the pop-in ends, when the caller has set the players. */
    @Override
    protected void afterShown() {
        super.afterShown();
        float rowHeight = Constants.scaleByHeight(150);
        Image bg = new Image(GameAssets.instance.ludoUiAtlas.createPatch("win_lose_dialog_content_bg"));
        // The panel has one row per player plus three more. With four players it is seven rows
        // high.
        bg.setSize(GameConfig.scaleX - Constants.scaleByHeight(150), rowHeight * (players.size() + 3));
        bg.setPosition(GameConfig.scaleX / 2, GameConfig.scaleY / 2, Align.center);
        content.addActor(bg);

        Label.LabelStyle style = new Label.LabelStyle();
        style.font = GameAssets.instance.boldFont;
        // gameOver takes precedence over winner. With neither set, the title is "Result".
        Label title = new Label(gameOver ? "Game Over" : winner ? "Winner" : "Result", style);
        title.setPosition(bg.getX(Align.center) - title.getWidth() / 2, bg.getY(Align.top) - rowHeight);
        content.addActor(title);

        for (int i = 0; i < players.size(); i++) {
            Player player = players.get(i);
            // Each player row sits one row height lower than the one before it, starting below the
            // title.
            float y = title.getY() - rowHeight * (i + 1);
            // The trophy rank is the list position + 1 online, because the list already comes in
            // rank order; offline it is the tokenLimit.
            Image trophy = new Image(GameAssets.instance.ludoUiAtlas.findRegion(Constants.trophyName(online ? i + 1 : player.getTokenLimit())));
            trophy.setSize(rowHeight * 0.8f, rowHeight * 0.8f);
            trophy.setPosition(bg.getX() + Constants.scaleByHeight(40), y);
            content.addActor(trophy);
            // A null score text adds nothing. Otherwise the score text follows the name after two
            // spaces.
            String score = player.getScoreText() != null ? "  " + player.getScoreText() : "";
            // Online rows end with the coins. For example, name "P1" with tokenLimit 120 and no
            // score text gives "P1  120".
            Label row = new Label(player.getName() + score + (online ? "  " + player.getTokenLimit() : ""), style);
            row.setName("result" + i);
            row.setPosition(trophy.getX(Align.right) + Constants.scaleByHeight(40), y);
            content.addActor(row);
        }

        TextButton.TextButtonStyle buttonStyle = new TextButton.TextButtonStyle();
        buttonStyle.font = GameAssets.instance.boldFont;
        buttonStyle.up = new Image(GameAssets.instance.ludoUiAtlas.createPatch("restart_bt_bg")).getDrawable();
        String[] names = {"restartButton", "homeButton", "continueButton"};
        String[] texts = {"Restart", "Home", "Continue"};
        for (int i = 0; i < names.length; i++) {
            // Online games have no restart button, and continue appears only when
            // setContinueVisible(true) was called. Home is always shown.
            if (i == 0 && online || i == 2 && !continueVisible) continue;
            TextButton button = new TextButton(texts[i], buttonStyle);
            button.setName(names[i]);
            button.setTransform(true);
            // Each button's slot is fixed by its index at 1/4, 2/4 or 3/4 of the panel width, so a
            // skipped button leaves a gap instead of moving the others.
            button.setPosition(bg.getX() + bg.getWidth() * (i + 1) / 4f, bg.getY() + rowHeight / 2, Align.center);
            content.addActor(button);
            final int choice = i;
            button.addListener(new ActionClickListener(button, () -> {
                // Continue closes through dismiss and so reports onClosed; restart and home go to
                // choose.
                if (choice == 2) dismiss();
                else choose(choice == 0);
            }));
        }
        // Called only after every row and button exists, so the listener can find them by name.
        if (listener != null) listener.onShown();
    }
}
