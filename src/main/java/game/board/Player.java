/*
 * Holds one seat's identity, status flags and tokens. The constructors chain down to the
 * eight-argument one, filling in autoPlay false, token offset 0 and four tokens. Tokens are
 * created only when a color is given. Token ids come from a static counter shared by every Player,
 * so ids stay distinct across all players created in the process. countAtBase and countFinished
 * scan the tokens for BoardGame's dice rules.
 */
package game.board;

import model.PlayerColor;

public class Player {
    /**
     * Static, so it keeps climbing across all players and is never reset here.
     */
    private static int nextTokenId;
    private boolean extraTurn;
    private int steps;
    private boolean ready;
    /**
     * Kept apart from the token array: setting it does not add or remove tokens.
     */
    private int tokenLimit = 4;
    private boolean finished = false;
    /**
     * Read by BoardGame.rollDice, which forces a six once this exceeds 2.
     */
    private int noMoveCount = 0;
    private String scoreText = "0/0";
    private String name;
    private String symbol;
    private PlayerType type;
    private PlayerColor color;
    private int seat;
    private PlayerState state;
    private Token[] tokens;
    private boolean autoPlay;

    public Player(String name, String symbol, PlayerType type, PlayerColor color, int seat) {
        this(name, symbol, type, color, seat, false);
    }

    /**
     * Counts tokens with base set. Throws NullPointerException when the player was built with a
     * null color, since tokens is then null.
     */
    public int countAtBase() {
        int count = 0;
        Token[] tokens = getTokens();
        for (Token t : tokens) {
            if (t.base) count++;
        }
        return count;
    }

    public int countFinished() {
        int count = 0;
        Token[] tokens = getTokens();
        for (Token t : tokens) {
            if (t.finished) count++;
        }
        return count;
    }

    /**
     * Private link in the chain, so callers can choose autoPlay only through the seven- or
     * eight-argument forms.
     */
    private Player(String name, String symbol, PlayerType type, PlayerColor color, int seat, boolean autoPlay) {
        this(name, symbol, type, color, seat, autoPlay, 0);
    }

    public Player(String name, String symbol, PlayerType type, PlayerColor color, int seat, boolean autoPlay, int tokenOffset) {
        this(name, symbol, type, color, seat, autoPlay, tokenOffset, 4);
    }

    public Player(String name, String symbol, PlayerType type, PlayerColor color, int seat, boolean autoPlay, int tokenOffset, int numTokens) {
        this.name = name;
        this.symbol = symbol;
        this.type = type;
        this.color = color;
        this.seat = seat;
        this.state = PlayerState.PLAYING;
        if (this.color != null) {
            this.tokens = new Token[numTokens];
            for (int i = 0; i < numTokens; i++) {
                // Post-increment hands out the current counter value, so the first token ever made
                // gets 0 and each later one gets the next integer.
                this.tokens[i] = new Token(nextTokenId++, this.color, tokenOffset);
            }
        }
        this.autoPlay = autoPlay;
    }

    public int getSteps() {
        return steps;
    }

    public PlayerColor getColor() {
        return color;
    }

    public int getSeat() {
        return seat;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    public boolean getFinished() {
        return finished;
    }

    public String getName() {
        return name;
    }

    public int getNoMoveCount() {
        return noMoveCount;
    }

    public int getTokenLimit() {
        return tokenLimit;
    }

    public PlayerState getState() {
        return state;
    }

    public String getScoreText() {
        return scoreText;
    }

    public Token[] getTokens() {
        return tokens;
    }

    public PlayerType getType() {
        return type;
    }

    public String getSymbol() {
        return symbol;
    }

    public boolean getExtraTurn() {
        return extraTurn;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setExtraTurn(boolean extraTurn) {
        this.extraTurn = extraTurn;
    }

    public void setNoMoveCount(int noMoveCount) {
        this.noMoveCount = noMoveCount;
    }

    public void setTokenLimit(int tokenLimit) {
        this.tokenLimit = tokenLimit;
    }

    public void setSeat(int seat) {
        this.seat = seat;
    }

    public void setState(PlayerState state) {
        this.state = state;
    }

    public void setScoreText(String scoreText) {
        this.scoreText = scoreText;
    }

    public enum PlayerType {BOTS, HUMAN}

    public enum PlayerState {
        COMPLETED, LEFT, PLAYING, NONE, LOST
    }

}
