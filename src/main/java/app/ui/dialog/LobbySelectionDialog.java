/*
 * Shows a grid of 24 emoji choices over a background image and reports the tapped one to a
 * listener. Once the dialog has been shown, afterShown lays the emojis out row by row in a 6 by 4
 * grid sized from the background's width. Tapping a cell dismisses the dialog first, then passes
 * the tapped actor's name to the SelectionListener if one was set with setSelectionListener.
 */
package app.ui.dialog;

import app.common.GameAssets;
import app.common.GameConfig;
import app.common.Constants;
import app.game.LudoGame;
import actors.EmojiMessage;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class LobbySelectionDialog extends BaseDialog {
    public interface SelectionListener {
        void onSelected(String ecode);
    }

    private SelectionListener selectionListener;

    @Override
    protected void afterShown() {
        super.afterShown();


        int rows = 6, cols = 4;
        // Fills the grid in row-major order, so cell (r, c) takes name index r*4+c; emojiNames
        // must hold at least 24 entries or this loop throws.
        String[][] grid = new String[rows][cols];
        for (int r = 0; r < rows; r++)
            for (int c = 0; c < cols; c++)
                grid[r][c] = Constants.emojiNames[r * cols + c];

        Image bg = new Image(GameAssets.instance.ludoUiAtlas.findRegion("lobbyselectionbg"));
        // Height is 1.5 times the width, which matches six square rows that are each a quarter of
        // the width tall.
        bg.setSize(GameConfig.scaleX - 100, (GameConfig.scaleX - 100) * 1.5f);
        bg.setPosition(GameConfig.scaleX / 2 - bg.getWidth() / 2, GameConfig.scaleY / 2 - bg.getHeight() / 2);
        content.addActor(bg);
        // Compute cell size with spacing

        float startX = bg.getX(Align.left) + 20, startY = bg.getY(Align.top) - 20, gapX = 0, gapY = 0;
        float cellWidth = (bg.getWidth() - (cols - 1) * gapX) / cols;
        float cellHeight = cellWidth; // keep cells square

        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                EmojiMessage em = new EmojiMessage(grid[r][c]);
                float size = cellWidth * 0.6f;
                em.setSize(size, size);
                // Each emoji is 60% of its cell and centred in it: with a 400-wide background,
                // cells are 100 and icons 60, so column 1 sits at startX + 100 + 50 - 30 = startX
                // + 120.
                float x = startX + c * (cellWidth + gapX) + cellWidth * 0.5f - em.getWidth() / 2f;
                // Rows grow downward from the top edge, so row r starts r cell heights below
                // startY.
                float y = startY - r * (cellHeight + gapY) - cellHeight * 0.5f - em.getHeight() / 2f;
                em.setPosition(x, y);
                content.addActor(em);

                em.addListener(new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float xx, float yy) {
                        super.clicked(event, xx, yy);
                        dismiss();
                        if (selectionListener != null) {
                            selectionListener.onSelected(event.getListenerActor().getName());
                        }

                    }
                });


            }
        }
    }


    public LobbySelectionDialog(LudoGame game) {
        super(game);
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }
}
