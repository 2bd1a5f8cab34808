/*
 * Carries one token's planned move: where it starts and ends, which token and color move, how many
 * steps and what kind of move it is.
 */
package game.board;

import model.MoveType;
import model.PlayerColor;

public class Move {

    public int sourceIndex;
    public int destIndex;
    public int tokenId;
    public PlayerColor color;
    public MoveType moveType;
    /**
     * Set on a capture move that sends the captured token back; applyMove then resets that token's
     * steps to 0.
     */
    public boolean sendBack;
    public int steps;
    public int lastSource = -1;
    public int lastDest = -1;
    public boolean highlighted;

    @Override
    public String toString() {
        String result = "sourceIndex:" + sourceIndex + "\n";
        result += "destIndex:" + destIndex + "\n";
        result += "tokenId:" + tokenId + "\n";
        result += "Color:" + color;
        result += "Type:" + moveType;
        return result;
    }

}
