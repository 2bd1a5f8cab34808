package app.ui;

import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

/** A named menu button (found by name with findActor). */
public class MenuButton extends TextButton {
    public MenuButton(String text, String name, TextButtonStyle style) {
        super(text, style);
        setName(name);
    }
}
