package overlay;

/** Drawn over a screen that was given a text; updated every frame. */
public interface Overlay {
    void update();

    void resize(int width, int height);
}
