package model;

// Seats go clockwise: GREEN top left, YELLOW top right, BLUE bottom right, RED bottom left.
public enum PlayerColor {
    RED, GREEN, YELLOW, BLUE
}
