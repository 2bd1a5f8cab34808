/*
 * Shapes textures into circles or rounded rectangles in two stages. A single-thread AsyncExecutor
 * reads and rewrites pixels off the render thread, then a posted runnable uploads the result as a
 * new Texture on the render thread and passes it to the callback. That runnable also disposes the
 * source texture, so callers give it up when they call roundCorners or maskCorners. The backdrop
 * helpers build a dimming Image by tinting a white nine-patch from the UI atlas.
 */
package app.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

public class ImageHelper {
    /**
     * Receives the finished texture on the render thread, and the receiver then owns that texture.
     */
    public interface Callback {
        void onResult(Texture t);
    }

    /**
     * Uses one worker thread, so submitted jobs run one at a time in submission order.
     */
    private static final AsyncExecutor executor =
            new AsyncExecutor(1);

    /**
     * Consumes the source's pixels; the source is disposed later on the render thread. Only pixels strictly inside the circle
     * centred at (radius, radius) are kept; the rest become transparent. With size 100 the radius
     * is 50, so the corner (0,0) at distance about 70.7 is cleared.
     */
    private static Pixmap createRoundedPixmap(Texture source) {
        source.getTextureData().prepare();
        Pixmap original =
                source.getTextureData().consumePixmap();

        int width = original.getWidth();
        int height = original.getHeight();

        int size = Math.min(width, height);
        Pixmap rounded =
                new Pixmap(size, size, Pixmap.Format.RGBA8888);

        // A non-square source is only logged, and processing continues.
        if (width != height) {
            Gdx.app.log("error",
                    "Cannot create round image if width != height");
        }

        double radius = size / 2.0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {

                // Both distances are measured from (radius, radius), the centre of the
                // size-by-size square.
                double dx = radius - x;
                double dy = radius - y;
                double distance = Math.sqrt(dx * dx + dy * dy);

                if (distance < radius) {
                    rounded.drawPixel(x, y, original.getPixel(x, y));
                } else {
                    rounded.drawPixel(x, y, 0);
                }
            }
        }

        Gdx.app.log("info", "pixmal rounded!");

        original.dispose();

        return rounded;
    }

    /**
     * Keeps the source pixels inside a rounded rectangle whose corners have the given radius and
     * leaves the rest transparent. It disposes the mask and the consumed source pixmap before
     * returning.
     */
    private static Pixmap createMaskedPixmap(
            Texture source,
            int radius
    ) {
        source.getTextureData().prepare();
        Pixmap original =
                source.getTextureData().consumePixmap();

        int width = original.getWidth();
        int height = original.getHeight();

        Pixmap mask =
                new Pixmap(width, height, Pixmap.Format.RGBA8888);

        // The mask starts fully transparent and is then painted white wherever pixels are to be
        // kept.
        mask.setColor(0, 0, 0, 0);
        mask.fill();
        mask.setColor(Color.WHITE);

        // Four corner circles plus two crossing rectangles form a rounded rectangle. For a 100 by
        // 60 source with radius 10, the rectangles cover rows 10 to 49 at full width and columns
        // 10 to 89 at full height. Only the corner areas outside the circles stay clear, and (0,0)
        // lies in one of them.
        mask.fillCircle(radius, radius, radius);
        mask.fillCircle(width - radius, radius, radius);
        mask.fillCircle(radius, height - radius, radius);
        mask.fillCircle(width - radius, height - radius, radius);

        mask.fillRectangle(
                0, radius,
                width, height - 2 * radius
        );

        mask.fillRectangle(
                radius, 0,
                width - 2 * radius, height
        );

        Pixmap result =
                new Pixmap(width, height, Pixmap.Format.RGBA8888);

        result.setColor(0, 0, 0, 0);
        result.fill();

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // RGBA8888 packs alpha into the low byte, so a nonzero value means the mask
                // painted this pixel.
                int alpha = mask.getPixel(x, y) & 0xFF;
                if (alpha != 0) {
                    result.drawPixel(x, y, original.getPixel(x, y));
                }
            }
        }

        mask.dispose();
        original.dispose();

        return result;
    }

    /**
     * Tints a white nine-patch black with the given alpha to dim whatever lies behind it, sized w
     * by h at the origin. If the UI atlas is not loaded, an empty Image is returned instead.
     */
    public static Image createBackdropImage(
            float alpha,
            float w,
            float h
    ) {
        TextureAtlas atlas =
                GameAssets.instance.ludoUiAtlas;

        if (atlas != null) {

            TextureAtlas.AtlasRegion whiteRegion =
                    atlas.findRegion("white");

            // The 2-pixel borders on each side keep the region's edges unstretched while the
            // centre scales to any size.
            NinePatch patch =
                    new NinePatch(
                            whiteRegion,
                            2, 2, 2, 2
                    );

            NinePatchDrawable bg =
                    new NinePatchDrawable(patch);

            Image dimmer =
                    new Image(bg);

            dimmer.setSize(w, h);
            dimmer.setPosition(0, 0);
            dimmer.setColor(0, 0, 0, alpha);

            return dimmer;

        } else {

            return new Image();
        }
    }

    /**
     * Builds the same 2-pixel-border nine-patch from the UI atlas "white" region that
     * createBackdropImage uses.
     */
    public static NinePatch createBackdropPatch(float alpha) {
        TextureAtlas.AtlasRegion white =
                GameAssets.instance.ludoUiAtlas.findRegion("white");

        return new NinePatch(
                white,
                2, 2, 2, 2
        );
    }

    public static Image createDefaultBackdrop() {
        return createBackdrop(0.75f);
    }

    /**
     * Covers the area given by GameConfig.scaleX and scaleY.
     */
    public static Image createBackdrop(float alpha) {
        return createBackdropImage(
                alpha,
                GameConfig.scaleX,
                GameConfig.scaleY
        );
    }

    /**
     * Returns Void and null so that the lambda in roundCorners fits AsyncTask, whose call method
     * must return a value.
     */
    private static Void roundCornersDeferred(
            Texture source,
            Callback callback
    ) {
        Pixmap rounded =
                createRoundedPixmap(source);

        // the texture must be created on the render thread
        Gdx.app.postRunnable(() -> {

            Texture result =
                    new Texture(rounded);
            rounded.dispose();
            source.dispose();

            // The callback is optional; with null, nothing is notified.
            if (callback != null)
                callback.onResult(result);
        });

        return null;
    }

    private static Void maskCornersDeferred(
            Texture source,
            int radius,
            Callback callback
    ) {
        Pixmap masked =
                createMaskedPixmap(source, radius);

        Gdx.app.postRunnable(() -> {

            Texture result =
                    new Texture(masked);

            masked.dispose();
            source.dispose();

            if (callback != null)
                callback.onResult(result);
        });

        return null;
    }

    /**
     * Returns at once; the result arrives later through the callback on the render thread.
     */
    public static void roundCorners(
            Texture source,
            Callback callback
    ) {
        executor.submit(
                () -> roundCornersDeferred(
                        source,
                        callback
                )
        );
    }

    /**
     * radius is the corner radius in pixels, passed on to createMaskedPixmap.
     */
    public static void maskCorners(
            Texture source,
            int radius,
            Callback callback
    ) {
        executor.submit(
                () -> maskCornersDeferred(
                        source,
                        radius,
                        callback
                )
        );
    }
}
