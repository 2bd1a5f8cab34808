/*
 * Mutable state of one game piece: its id and color, where it sits, its base, finished and display
 * flags, and the scene2d Actor that draws it. A new token starts at base with currentIndex 0,
 * which buildMove reads as the source square when it spawns.
 */
package game.board;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.ArrayList;
import java.util.List;

import model.PlayerColor;

public class Token {
    public final int id;
    public final PlayerColor color;
    public int offset;
    public boolean base;
    public boolean finished;
    public boolean locked;
    private Actor actor;
    public int stepCount = 0;
    public List<Integer> path = new ArrayList<>();
    public boolean highlighted;
    public boolean selectable;
    public boolean captured;
    public boolean visible = true;
    /**
     * Left at 0 until set, so a base token spawns to square 1 or 6.
     */
    private int currentIndex;

    public Token(int id, PlayerColor color, int offset) {
        this.id = id;
        this.color = color;
        this.offset = offset;
        this.base = true;
        this.finished = false;
        this.locked = false;
        this.stepCount = 0;
    }

    @Override
    public String toString() {
        String text = "";
        text += "id:" + this.id + "\n";
        text += "CurrentIndex:" + this.currentIndex + "\n";
        text += "isBase:" + this.base + "\n";
        text += "Color:" + this.color;
        text += "path:" + this.path.size();
        return text;
    }

    public int getCurrentIndex() {
        return this.currentIndex;
    }

    /**
     * Returns this so the position can be set inside a chained call.
     */
    public Token setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        return this;
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }
}
