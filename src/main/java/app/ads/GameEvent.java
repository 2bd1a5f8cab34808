package app.ads;

// What a rewarded video pays for.
public enum GameEvent {
    GET_FREE_COIN, ONE_TOKEN_OUT
}
