/*
 * The sign-in choices passed to GameCallbacks.login.
 */
package app.auth;

public enum LoginProvider {
    GOOGLE, PLAY_GAMES, GUEST
}
