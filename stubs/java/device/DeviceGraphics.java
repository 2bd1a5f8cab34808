// Stand-in for the phone's screen (what libGDX's Android graphics reports): the headless backend's
// MockGraphics reports no size and no buffer format, so this one reports a portrait screen with an
// RGBA8888 buffer, and a fixed time per frame so that frames are deterministic. Set it as
// Gdx.graphics, beside NoOpGL20 as Gdx.gl and Gdx.gl20.
package device;

import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;

public class DeviceGraphics extends MockGraphics {
    private final int width, height;
    private final float frameTime;
    private final BufferFormat format = new BufferFormat(8, 8, 8, 8, 16, 0, 0, false);

    public DeviceGraphics(int width, int height, float frameTime) {
        this.width = width;
        this.height = height;
        this.frameTime = frameTime;
    }

    @Override
    public int getWidth() { return width; }

    @Override
    public int getHeight() { return height; }

    @Override
    public int getBackBufferWidth() { return width; }

    @Override
    public int getBackBufferHeight() { return height; }

    @Override
    public float getDeltaTime() { return frameTime; }

    @Override
    public BufferFormat getBufferFormat() { return format; }
}
