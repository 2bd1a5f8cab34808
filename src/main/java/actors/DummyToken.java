/*
 * Wraps a board Token in a scene2d Image whose texture comes from TokenAssets for the token's
 * color and theme, and exposes the token's id, color, captured flag and current index. Base width
 * and height are plain stored values that callers set and read back.
 */
package actors;

import game.board.Token;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

import model.PlayerColor;

public class DummyToken extends Image {
    private final Token token;
    float lastY;
    float lastX;
    float baseWidth;
    float baseHeight;


    public DummyToken(Token token, String theme) {
        super(TokenAssets.loadTokenRegion(token.color, theme));
        this.token = token;
        // The name is "dummyToken" followed by the id, e.g. token id 3 gives dummyToken3.
        setName("dummyToken" + token.id);
    }



    @Override
    public void setPosition(float x, float y, int alignment) {
        super.setPosition(x, y, alignment);
    }

    public float getBaseWidth() {
        return baseWidth;
    }

    public int getTokenId() {
        return token.id;
    }

    public boolean isLocked() {
        return token.captured;
    }

    /**
     * Only this overload updates lastX and lastY, so they hold the coordinates from its latest
     * call.
     */
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
        this.lastX = x;
        this.lastY = y;

    }

    public void setBaseHeight(float height) {
        this.baseHeight=height;
    }

    public void setBaseWidth(float baseWidth) {
        this.baseWidth = baseWidth;
    }

    public PlayerColor getTokenColor() {
        return token.color;
    }

    public int getTokenValue() {
        return token.getCurrentIndex();
    }

    public void setScale(float scale) {
        super.setScale(scale);
    }

    public float getBaseHeight() {
       return baseHeight;
    }
}
