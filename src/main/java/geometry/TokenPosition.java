package geometry;

import com.badlogic.gdx.math.Vector2;

/** A point on the board; toLocal reuses it for a touch point. */
public class TokenPosition extends Vector2 {
    public TokenPosition() {
    }

    public TokenPosition(float x, float y) {
        super(x, y);
    }

    public Vector2 toLocal(float x, float y) {
        return set(x, y);
    }
}
