/*
 * Defines shared player colours as libGDX Color constants, each built from 8-bit hex channels.
 */
package app.common;

import com.badlogic.gdx.graphics.Color;

public class PlayerColors {
    /**
     * Each channel is a byte divided by 255f, so 0x00 gives 0 and 0xFF gives 1. The fields are
     * final, but Color is mutable, so set on one changes it for every user.
     */
    public static final Color amber = new Color(0xF7 / 255f, 0xAF / 255f, 0x03 / 255f, 1);
    public static final Color red = new Color(0xE7 / 255f, 0x0E / 255f, 0x23 / 255f, 1);
    public static final Color gold = new Color(0xF7 / 255f, 0xAF / 255f, 0x03 / 255f, 1);
    public static final Color orange = new Color(0xF4 / 255f, 0x77 / 255f, 0x04 / 255f, 1);
    public static final Color purple = new Color(0x9C / 255f, 0x35 / 255f, 0xB8 / 255f, 1);
    public static final Color green = new Color(0x7D / 255f, 0xA6 / 255f, 0x08 / 255f, 1);
    public static final Color white = Color.WHITE;
}
