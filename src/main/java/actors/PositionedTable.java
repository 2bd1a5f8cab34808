/*
 * A Table whose position and size overrides only delegate to the libGDX Table, so its layout
 * behaviour is unchanged.
 */
package actors;

import com.badlogic.gdx.scenes.scene2d.ui.Table;

public class PositionedTable extends Table {

    @Override
    public void setPosition(float x, float y, int alignment) {
        super.setPosition(x, y, alignment);
    }

    @Override
    public void setPosition(float x, float y) {
        super.setPosition(x, y);
    }

    @Override
    public void setSize(float width, float height) {
        super.setSize(width, height);
    }
}
