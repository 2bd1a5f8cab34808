/*
 * Holds one board space: a fixed id and type, plus the ids of the tokens standing on it, kept in
 * insertion order with duplicates allowed.
 */
package game.board;

import java.util.ArrayList;
import java.util.List;

public class BoardSpace {
    private final int id;
    private final SpaceType type;
    private final List<Integer> tokens = new ArrayList<>();

    public BoardSpace(int id, SpaceType type) {
        this.tokens.clear();
        this.type = type;
        this.id = id;
    }

    public void addToken(int id) {
        tokens.add(id);
    }
    public boolean hasToken(int tokenId) {
        if(tokens.contains(tokenId)){
            return  true;
        }
        return false;
    }

    public enum SpaceType {
        BASE,
        HOME,
        SAFE,
        NORMAL
    }

    public int getId(){
        return id;
    }
    /**
     * Takes a position in the token list, not a token id, and returns -1 only when the space is
     * empty.
     */
    public int getTokenAt(int id){
        return tokens.size()>0?tokens.get(id):-1;
    }
    public SpaceType getType() {
        return type;
    }

    public boolean isEmpty() {
        return tokens.isEmpty();
    }

    public void removeToken(int tokenId) {
        // Boxing the id makes remove delete by value; a plain int would remove by position.
        tokens.remove(Integer.valueOf(tokenId));
    }

    public int getTokenCount() {
        return tokens.size();
    }


}
