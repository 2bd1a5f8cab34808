/*
 * Holds an x and y position and an index, with package-private fields.
 */
package game.board;

public class Point {
    float posX;
    float posY;
    Integer index;

    public Point(float posX, float posY, int index) {
        this.posX = posX;
        this.posY = posY;
        this.index = index;
    }
}
