/*
 * Holds the public, mutable state of one online match: its type, status, a PlayerColor, a text
 * string and a lastMatch flag. A new instance starts as PRIVATE and WAITING, with empty text and
 * lastMatch false.
 */
package com.nortavo.multiplayer.game.core.models;

import model.PlayerColor;

public class OnlineGame {
    public  enum Action {
        CREATE_ROOM, JOIN_ROOM
    }
    public enum GameType
    {
        RANDOM , PRIVATE
    }
    public  enum Status
    {
        INIT,SEARCHING,WAITING,ROOM_JOINED,PLAYING ,ROOM_CREATED,GAME_OVER,NO_PLAYER_FOUND
    }

    public GameType type=GameType.PRIVATE;
    public PlayerColor currentPlayerColor;
    public Status status=Status.WAITING;
    public String gameText="";
    public boolean lastMatch = false;
}
