package overlay;

/** The screen overlay; it draws nothing. */
public class OverlayView implements Overlay {
    public OverlayView(int width, int height) {
    }

    @Override
    public void update() {
    }

    @Override
    public void resize(int width, int height) {
    }
}
