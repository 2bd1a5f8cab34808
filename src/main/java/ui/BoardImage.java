/*
 * Draws a square board turned by an angle taken from the given PlayerColor, with overlays in its
 * four corners. In "space" mode these include token-base images; every mode has percentage and
 * name labels and a pulsing mask over one chosen corner. setPercent and setPlayerName create or
 * update the corner labels, which draw paints each frame, and showMask and hideMask choose the
 * highlighted corner. draw builds the mask lazily on its first call, so a showMask that comes
 * earlier is held in maskPending and replayed once the mask exists. Corner placement depends on
 * cellSize, tokenWidth, tokenHeight and tokenOffset, which draw recomputes every frame.
 */
package ui;

import app.common.Constants;
import app.common.GameAssets;
import app.common.GameConfig;
import app.common.PreferenceHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import java.text.DecimalFormat;
import java.util.Objects;

import app.game.LudoGame;

import actions.ActionFactory;
import model.PlayerColor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class BoardImage extends Image {
    private static final String LOG_TAG = BoardImage.class.getSimpleName() + (LudoGame.debugEnabled ? "test" : "");
    private final TextureRegion boardRegion;
    private final String boardMode;
    /**
     * Corner index, 0 to 3, last passed to showMask; draw reuses it when it replays a deferred
     * show.
     */
    int highlightSide = 0;
    /**
     * Angle from Constants.getRotation; draw passes it negated to batch.draw.
     */
    private float rotation;
    /**
     * Board width divided by 15, refreshed by draw, setPercent and setPlayerName; a 600 px board
     * gives 40.
     */
    float cellSize;
    /**
     * One style object passed to every label; setPercent and setPlayerName set its font just
     * before they use it.
     */
    Label.LabelStyle labelStyle = new Label.LabelStyle();
    Label bottomLeftPercent;
    Label topRightPercent;
    Label topLeftPercent;
    Label bottomRightPercent;
    Label bottomLeftName;
    Label topRightName;
    Label topLeftName;
    Label bottomRightName;
    DecimalFormat percentFormat = new DecimalFormat("00.00%");
    /**
     * Null until the first draw builds it; after that it is never rebuilt.
     */
    private Image mask;
    /**
     * Looked up in themeAtlas by drawTokenBases; while the lookup finds nothing it stays null and
     * the lookup is repeated on each space-mode frame.
     */
    private TextureRegion tokenBase;
    /**
     * Token size and inset used by the corner helpers. draw resets them each frame to 6 cells with
     * no inset, and drawTokenBases narrows them to 5 cells with half a cell of inset when a token
     * base exists.
     */
    float tokenWidth;
    float tokenHeight;
    float tokenOffset;

    /**
     * The board mode is read once here, so later preference changes do not affect this instance.
     */
    private BoardImage(TextureRegion boardRegion) {
        super(boardRegion);
        this.boardRegion = boardRegion;
        this.boardMode = PreferenceHelper.getInstance().getSelectedKey();
    }

    public BoardImage(PlayerColor player) {
        this(getBoardImage(PreferenceHelper.getInstance().getSelectedKey()));
        setName("boardImage");
        this.rotation = Constants.getRotation(player);
    }
    /**
     * True only after showMask has placed the mask; draw and act skip the mask while it is false.
     */
    boolean maskVisible;
    /**
     * Set by showMask while the mask does not exist yet; draw clears it after building the mask.
     */
    private boolean maskPending;

    /**
     * The "default" mode reads the region from defaultBoardAtlas; any other mode, null included,
     * uses themeAtlas. An exception in either lookup falls back to ludoUiAtlas, and a null result
     * is only logged and still returned.
     */
    public static com.badlogic.gdx.graphics.g2d.Sprite getBoardImage(String boardMode) {
        com.badlogic.gdx.graphics.g2d.Sprite sprite;
        try {
            if (Objects.equals(boardMode, "default")) {
                sprite = new com.badlogic.gdx.graphics.g2d.Sprite(GameAssets.instance.defaultBoardAtlas.findRegion("ludo_board"));
            } else {
                sprite = GameAssets.instance.themeAtlas.createSprite("ludo_board");
            }
        } catch (Exception e) {
            Gdx.app.log(LOG_TAG, "getBoardImage: " + e.getMessage());
            sprite = GameAssets.instance.ludoUiAtlas.createSprite("ludo_board");
        }
        if (sprite == null) {
            Gdx.app.log(LOG_TAG, "getBoardImage board sprite is null");
        }
        return sprite;
    }

    /**
     * Builds a texture the size of the region: each pixel whose source alpha is non-zero is
     * painted near-opaque black and every other pixel is clear. The texture data must be prepared
     * before consumePixmap, and both pixmaps are disposed once the texture is made.
     */
    private static Texture buildMask(TextureRegion tokenBase) {
        Texture largeTexture = tokenBase.getTexture();

        largeTexture.getTextureData().prepare();

        // Get the pixel data from the large texture
        Pixmap textureData = largeTexture.getTextureData().consumePixmap();

        // The region's own size is used. Its offset, getRegionX() and getRegionY(), maps region pixels into the
        // shared texture.
        Pixmap pixmap = new Pixmap(tokenBase.getRegionWidth(), tokenBase.getRegionHeight(), Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.CLEAR);
        pixmap.fill();

        pixmap.setColor(new Color(0, 0, 0, 0.99f));

        // Copy the non-transparent pixels of the region into the new pixmap
        for (int y = 0; y < tokenBase.getRegionHeight(); y++) {
            for (int x = 0; x < tokenBase.getRegionWidth(); x++) {
                // The low byte of an RGBA8888 pixel is its alpha
                int alpha = (textureData.getPixel(tokenBase.getRegionX() + x, tokenBase.getRegionY() + y) & 0xff);

                if (alpha != 0) {
                    // If not transparent, draw a dot on the new pixmap
                    pixmap.drawPixel(x, y);
                }
            }
        }

        // Create a new texture from the mask pixmap
        Texture resultTexture = new Texture(pixmap);

        // Dispose of pixmaps to free up resources
        textureData.dispose();
        pixmap.dispose();

        return resultTexture;
    }

    /**
     * Solid opaque black rectangle, used when there is no token base; draw passes the token size
     * truncated to int.
     */
    private static Texture createBlankMask(int tokenWidth, int tokenHeight) {
        Pixmap pixmap = new Pixmap(tokenWidth, tokenHeight, Pixmap.Format.RGBA8888);
        pixmap.setColor(0, 0, 0, 1);
        pixmap.fill();
        Texture blankTexture = new Texture(pixmap);
        pixmap.dispose();
        return blankTexture;
    }

    /**
     * Inset from the left and bottom edges. The right and top variants subtract the token size so
     * the token stays inside the board.
     */
    private float[] topLeftCorner(float tokenOffset) {
        return new float[]{getX(Align.left) + tokenOffset, getY(Align.bottom) + tokenOffset};
    }

    /**
     * Example: board at x 10, width 600, cellSize 40, in space mode, so the token is 200 with an
     * inset of 20; x is 610 - 220 = 390 and y is the bottom edge plus 20.
     */
    private float[] topRightCorner(float tokenWidth, float tokenHeight, float tokenOffset) {
        return new float[]{getX(Align.right) - (tokenWidth + tokenOffset), getY(Align.bottom) + tokenOffset};
    }

    private float[] bottomLeftCorner(float tokenWidth, float tokenHeight, float tokenOffset) {
        return new float[]{getX(Align.left) + tokenOffset, getY(Align.top) - (tokenHeight + tokenOffset)};
    }

    /**
     * Inset from the right and top edges, so the token's far corner stays tokenOffset inside the
     * board.
     */
    private float[] bottomRightCorner(float tokenWidth, float tokenHeight, float tokenOffset) {
        return new float[]{getX(Align.right) - (tokenWidth + tokenOffset), getY(Align.top) - (tokenHeight + tokenOffset)};
    }

    /**
     * Makes the board a square 20 px smaller than Constants.getMinScreenSize and centres it in the
     * scaleX by scaleY area. A minimum of 720 in a 720 by 1280 area gives a 700 px board at (10,
     * 290).
     */
    @Override
    public void layout() {
        float size = Constants.getMinScreenSize();
        size -= 20;
        setSize(size, size);
        setPosition((GameConfig.scaleX - size) / 2, (GameConfig.scaleY - size) / 2);
        setOrigin(Align.center);
    }

    /**
     * Order matters. The token sizes are reset before drawTokenBases can narrow them, and the mask
     * is built after that call so a space-mode mask can copy the token base it just found. Labels
     * and the mask are drawn unrotated in stage coordinates.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        float originX = getWidth() / 2;
        float originY = getHeight() / 2;
        // The origin arguments are offsets from the draw position, so the region turns about its
        // own centre.
        batch.draw(boardRegion, getX(), getY(), originX, originY, getWidth(), getHeight(),  getScaleX(), getScaleY(), -rotation);
        this.cellSize = getWidth() / 15;
        tokenWidth = cellSize * 6;
        tokenHeight = cellSize * 6;
        tokenOffset = 0;
        if (Objects.equals(boardMode, "space")) {
            drawTokenBases(batch);
        }
        drawPercentLabels(batch, parentAlpha);
        drawNameLabels(batch, parentAlpha);
        // Built once. In space mode with a token base it copies the token's shape; otherwise it is
        // a solid rectangle of the current token size, and that rectangle stays even if a token
        // base is found later.
        if (mask == null) {
            Texture texture;
            if (Objects.equals(boardMode, "space") && tokenBase != null) {
                texture = buildMask(tokenBase);
            } else {
                texture = createBlankMask((int) tokenWidth, (int) tokenHeight);
            }
            mask = new Image(texture);
            // Replays a show that arrived before the mask existed, using the corner recorded in
            // highlightSide.
            if (maskPending) {
                maskPending = false;
                showMask(highlightSide, true);
            }
        }
        if (maskVisible && mask != null) mask.draw(batch, parentAlpha);
    }

    /**
     * Draws one region in all four corners, each 5 cells square and inset by half a cell; with
     * cellSize 40 that is 200 px tokens set 20 px from each edge. The sizes stay in the fields so
     * that showMask places the mask over the same spot.
     */
    private void drawTokenBases(Batch batch) {
        if (tokenBase == null) {
            tokenBase = GameAssets.instance.themeAtlas.findRegion("token_base");
        }
        if (tokenBase != null) {
            tokenWidth = cellSize * 5;
            tokenHeight = cellSize * 5;
            tokenOffset = cellSize / 2;
            float[] topLeft = topLeftCorner(tokenOffset);
            batch.draw(tokenBase, topLeft[0], topLeft[1], tokenWidth, tokenHeight);
            float[] bottomLeft = bottomLeftCorner(tokenWidth, tokenHeight, tokenOffset);
            batch.draw(tokenBase, bottomLeft[0], bottomLeft[1], tokenWidth, tokenHeight);
            float[] bottomRight = bottomRightCorner(tokenWidth, tokenHeight, tokenOffset);
            batch.draw(tokenBase, bottomRight[0], bottomRight[1], tokenWidth, tokenHeight);
            float[] topRight = topRightCorner(tokenWidth, tokenHeight, tokenOffset);
            batch.draw(tokenBase, topRight[0], topRight[1], tokenWidth, tokenHeight);
        }
    }

    /**
     * Each label is drawn only after setPercent has created it; drawNameLabels does the same for
     * the labels from setPlayerName.
     */
    private void drawPercentLabels(Batch batch, float parentAlpha) {
        if (topLeftPercent != null) topLeftPercent.draw(batch, parentAlpha);
        if (bottomLeftPercent != null) bottomLeftPercent.draw(batch, parentAlpha);
        if (bottomRightPercent != null) bottomRightPercent.draw(batch, parentAlpha);
        if (topRightPercent != null) topRightPercent.draw(batch, parentAlpha);
    }

    private void drawNameLabels(Batch batch, float parentAlpha) {
        if (topLeftName != null) topLeftName.draw(batch, parentAlpha);
        if (bottomLeftName != null) bottomLeftName.draw(batch, parentAlpha);;
        if (bottomRightName != null) bottomRightName.draw(batch, parentAlpha);;
        if (topRightName != null) topRightName.draw(batch, parentAlpha);;
    }

    /**
     * position 0 to 3 picks a corner; other values only set the font and cellSize. A new label
     * always takes the text, but an existing one changes only when percent is above zero, so a
     * later 0 keeps the old figure. percent is a fraction: 0.456 becomes Math.round(45.6) = 46 and
     * shows "46%".
     */
    public void setPercent(int position, float percent) {
        labelStyle.font = GameAssets.instance.defaultFont;
        String percentText = (Math.round(percent * 100) + "%");
        cellSize = getWidth() / 15;
        // Each label is centred over a span six cells wide, measured from the board edge.
        float width = cellSize * 6;
        float height = cellSize * 6;
        float pointX;
        float pointY;
        switch (position) {
            case 0:
                pointX = getX(Align.left);
                pointY = getY(Align.bottom);
                if (topLeftPercent == null) {
                    topLeftPercent = new Label(percentText, labelStyle);
                } else {
                    if(percent > 0) {
                        topLeftPercent.setText(percentText);
                    }
                }
                // Height is forced to one cell; the width stays as the label measured its text.
                topLeftPercent.setSize(topLeftPercent.getWidth(), cellSize);
                topLeftPercent.setAlignment(Align.center);
                // Adding height and then subtracting the label height puts the label's top six
                // cells above the bottom edge.
                topLeftPercent.setPosition(pointX + (width / (float) 2) - (topLeftPercent.getWidth()/ (float) 2), pointY + height - topLeftPercent.getHeight());
                break;
            case 1:
                pointX = getX(Align.left);
                pointY = getY(Align.top);
                if (bottomLeftPercent == null) {
                    bottomLeftPercent = new Label(percentText, labelStyle);
                    bottomLeftPercent.setAlignment(Align.center);
                } else {
                    if (percent > 0) {
                        bottomLeftPercent.setText(percentText);
                    }
                }
                bottomLeftPercent.setSize(bottomLeftPercent.getWidth(), cellSize);
                bottomLeftPercent.setAlignment(Align.center);
                // pointY - height puts the label's bottom six cells below the top edge.
                bottomLeftPercent.setPosition(pointX + (width / (float) 2) - (bottomLeftPercent.getWidth() / (float) 2), pointY - height);
                break;
            case 2:
                pointX = getX(Align.right);
                pointY = getY(Align.top);
                if (bottomRightPercent == null) {
                    bottomRightPercent = new Label(percentText, labelStyle);
                    bottomRightPercent.setAlignment(Align.center);

                } else {
                    if (percent > 0) {
                        bottomRightPercent.setText(percentText);
                    }
                }
                bottomRightPercent.setSize(bottomRightPercent.getWidth(), cellSize);
                bottomRightPercent.setAlignment(Align.center);
                // The span runs leftward from the right edge, so the label centre sits three cells
                // in from it.
                bottomRightPercent.setPosition(pointX - (width / (float) 2) - (bottomRightPercent.getWidth() / (float) 2), pointY - height);
                break;
            case 3:
                pointX = getX(Align.right);
                pointY = getY(Align.bottom);
                if (topRightPercent == null) {
                    topRightPercent = new Label(percentText, labelStyle);
                    topRightPercent.setAlignment(Align.center);
                } else {
                    if (percent > 0) {
                        topRightPercent.setText(percentText);
                    }
                }
                topRightPercent.setSize(topRightPercent.getWidth(), cellSize);
                topRightPercent.setAlignment(Align.center);
                topRightPercent.setPosition(pointX - (width / (float) 2) - (topRightPercent.getWidth() / (float) 2), pointY + height - topRightPercent.getHeight());

                break;

        }
    }

    /**
     * name must not be null; names over 15 chars are cut to 15. Each label is set to one cell tall
     * and six cells wide, with wrapping on. A position outside 0 to 3 still sets the font and
     * cellSize but places nothing.
     */
    public void setPlayerName(int position, String name) {
        labelStyle.font = GameAssets.instance.captionFont;
        cellSize = getWidth() / 15;
        float width = cellSize * 6;
        if (name.length() > 15) {
            name = name.substring(0, 15);
        }

        switch (position) {
            case 0 -> {
                float topLeftStartingPoint = getX(Align.left);
                float topLeftStartingHeight = getY(Align.bottom);

                if (topLeftName == null) {
                    topLeftName = new Label(name, labelStyle);
                } else {
                    topLeftName.setText(name);
                }
                topLeftName.setSize(width, cellSize);
                topLeftName.setAlignment(Align.center);
                topLeftName.setWrap(true);
                // The width was just set to six cells, so the added and subtracted half spans
                // cancel. The label lands at the left edge, and y reduces to the bottom edge.
                topLeftName.setPosition(topLeftStartingPoint + (width / 2) - (topLeftName.getWidth() / 2), topLeftStartingHeight + (cellSize / 2) - (topLeftName.getHeight() / 2));
            }
            case 1 -> {
                float bottomLeftStartingPoint = getX(Align.left);
                float bottomLeftStartingHeight = getY(Align.top);

                if (bottomLeftName == null) {
                    bottomLeftName = new Label(name, labelStyle);
                } else {
                    bottomLeftName.setText(name);
                }
                bottomLeftName.setSize(width, cellSize);
                bottomLeftName.setAlignment(Align.center);
                bottomLeftName.setWrap(true);
                // Likewise y reduces to the top edge minus one cell, so the label fills the top
                // cell row of its span.
                bottomLeftName.setPosition(bottomLeftStartingPoint + (width / 2) - (bottomLeftName.getWidth() / 2), bottomLeftStartingHeight - (cellSize / 2) - (bottomLeftName.getHeight() / 2));
            }
            case 2 -> {
                float bottomRightStartingPoint = getX(Align.right);
                float bottomRightStartingHeight = getY(Align.top);

                if (bottomRightName == null) {
                    bottomRightName = new Label(name, labelStyle);
                } else {
                    bottomRightName.setText(name);
                }

                bottomRightName.setSize(width, cellSize);
                bottomRightName.setAlignment(Align.center);
                bottomRightName.setWrap(true);
                // x reduces to the right edge minus six cells, so the span ends at the board's
                // right edge.
                bottomRightName.setPosition(bottomRightStartingPoint - (width / 2) - (bottomRightName.getWidth() / 2), bottomRightStartingHeight - (cellSize / 2) - (bottomRightName.getHeight() / 2));
            }
            case 3 -> {
                float bottomRightStartingPoint = getX(Align.right);
                float bottomRightStartingHeight = getY(Align.bottom);

                if (topRightName == null) {
                    topRightName = new Label(name, labelStyle);
                } else {
                    topRightName.setText(name);
                }
                topRightName.setSize(width, cellSize);
                topRightName.setAlignment(Align.center);
                topRightName.setWrap(true);
                topRightName.setPosition(bottomRightStartingPoint - (width / 2) - (topRightName.getWidth() / 2), bottomRightStartingHeight + (cellSize / 2) - (topRightName.getHeight() / 2));
            }

        }
    }

    /**
     * When show is false the mask is hidden and its actions stopped. When true it is shown,
     * pulsing, over the given corner. highlightSide is recorded even when there is no mask yet,
     * which is the case before the first draw.
     */
    public void showMask(int position, boolean show) {
        this.highlightSide = position;
        if (mask == null) {
            Gdx.app.log(LOG_TAG, "mask image is null");
            // Only the flag is kept, so a hide that comes before the mask exists cancels an
            // earlier pending show.
            maskPending = show;
            return;
        }
        if (!show) {
            maskVisible = false;
            mask.clearActions();
            return;
        }
        // An index outside 0 to 3 leaves coordinates at (0, 0).
        float[] coordinates = new float[2];
        switch (position) {
            case 0 ->
                    coordinates = topLeftCorner(tokenOffset);
            case 1 ->
                    coordinates = bottomLeftCorner(tokenWidth, tokenHeight, tokenOffset);
            case 2 ->
                    coordinates = bottomRightCorner(tokenWidth, tokenHeight, tokenOffset);
            case 3 ->
                    coordinates = topRightCorner(tokenWidth, tokenHeight, tokenOffset);
            default -> {
            }
        }

        // Uses the token size and inset from the latest draw, so in space mode the mask covers the
        // 5-cell token base.
        mask.setSize(tokenWidth, tokenHeight);
        mask.setPosition(coordinates[0], coordinates[1]);
        // Clearing first keeps a previous pulse from running alongside the new one.
        mask.clearActions();
        mask.addAction(ActionFactory.highlightAction());
        maskVisible = true;
    }

    /**
     * Also drops a pending show, so a hide before the first draw wins over an earlier show.
     */
    public void hideMask() {
        maskVisible = false;
        maskPending = false;
        if (mask != null) {
            mask.clearActions();
        }
    }

    /**
     * The private mask is never added to a group, so its pulse advances only through this
     * forwarding and pauses while hidden.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        if (maskVisible)
            if (mask != null) {
                mask.act(delta);
            }
    }

}
