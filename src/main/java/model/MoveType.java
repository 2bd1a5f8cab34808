package model;

// The declaration order is the computer player's priority: it plays the lowest ordinal.
public enum MoveType {
    KILL, HOME, SPAWN, SAFE, NORMAL, RISKY, UNMOVABLE, LADDER
}
