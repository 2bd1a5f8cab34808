/*
 * Holds global mutable settings: a 1080x1920 design size, a 720x1280 world size, a 30 fps target
 * and the sizeClass folder name.
 */
package app.common;

public class GameConfig {
    public static int designWidth=1080;
    public static  int designHeight=1920;
    public static float scaleX=0f;
    public static float scaleY=0f;
    public static int targetFps=30;
    public static boolean debugEnabled=false;
    public static int worldWidth=720;
    public static int worldHeight=1280;
    public static String sizeClass="medium";
}
