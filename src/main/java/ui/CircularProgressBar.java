/*
 * Draws a ring that fills in as a countdown runs out. remaining starts at maxValue, and update
 * subtracts each delta through reduce, clamped at zero. draw fills the used share of the ring,
 * starting at the top, with a ShapeRenderer set to the viewport camera's projection. Blending is
 * switched on only around that fill, and dispose releases the renderer.
 */
package ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;

import app.game.LudoGame;

import com.badlogic.gdx.utils.viewport.Viewport;

public class CircularProgressBar {
    private static final String LOG_TAG = "CircularProgressBarShap" + (LudoGame.debugEnabled ? "test" : "");
    private ShapeRenderer renderer;

    private Color trackColor;
    private Color progressColor;

    float originX, originY;
    private float maxValue;
    private float remaining;
    private float outerRadius;
    private float strokeWidth;

    public CircularProgressBar(float maxValue, float outerRadius, float strokeWidth, Color trackColor, Color progressColor) {
        this.maxValue = maxValue;
        this.remaining = maxValue;
        this.outerRadius = outerRadius;
        this.strokeWidth = strokeWidth;
        this.trackColor = trackColor;
        this.progressColor = progressColor;
        this.renderer = new ShapeRenderer();
    }

    /**
     * The clamp keeps the drawn share from passing a full ring.
     */
    private void reduce(float value) {
        remaining -= value;
        if(remaining < 0) remaining = 0;
    }

    public void draw(Viewport viewport, float parentAlpha) {
        // getWidth and getHeight return 0, so the centre is exactly the point given to setOrigin.
        float centerX = getOriginX() + getWidth() / 2;
        float centerY = getOriginY() + getHeight() / 2;

        renderer.setProjectionMatrix(viewport.getCamera().combined);

        // Enable blending for transparency
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        // Draw progressColor arc
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(progressColor);
        // maxValue must be non-zero. With 15 of 60 remaining, angle is 90, so 270 is passed. The
        // ring spans from outerRadius - strokeWidth to outerRadius.
        float angle = (remaining / maxValue) * 360;
        float innerRadius = outerRadius - strokeWidth;
        // sweep is the used share: a full bar gives 0 and draws nothing, and zero remaining gives
        // 360, a whole ring.
        float sweep = 360f - angle;
        // Thirty segments, each split into two triangles, trace the arc from 90 degrees (straight
        // up) counterclockwise through sweep.
        for (int i = 0; i < 30; i++) {
            float a1 = 90f + sweep * i / 30f;
            float a2 = 90f + sweep * (i + 1) / 30f;
            float ix1 = centerX + innerRadius * MathUtils.cosDeg(a1), iy1 = centerY + innerRadius * MathUtils.sinDeg(a1);
            float ix2 = centerX + innerRadius * MathUtils.cosDeg(a2), iy2 = centerY + innerRadius * MathUtils.sinDeg(a2);
            float ox1 = centerX + outerRadius * MathUtils.cosDeg(a1), oy1 = centerY + outerRadius * MathUtils.sinDeg(a1);
            float ox2 = centerX + outerRadius * MathUtils.cosDeg(a2), oy2 = centerY + outerRadius * MathUtils.sinDeg(a2);
            renderer.triangle(ix1, iy1, ox1, oy1, ox2, oy2);
            renderer.triangle(ix1, iy1, ox2, oy2, ix2, iy2);
        }
        renderer.end();

        // Disable blending
        Gdx.gl.glDisable(GL20.GL_BLEND);
    }

    public void setOrigin(float x, float y) {
        this.originX = x;
        this.originY = y;
    }


    /**
     * deltaTime must be in the same unit as maxValue; with 60 and frame times in seconds, the ring
     * closes after 60 seconds.
     */
    public void update(float deltaTime) {
        reduce(deltaTime);
    }


    public float getHeight() {
        return 0;
    }

    public float getWidth() {
        return 0;
    }

    public float getOriginX() {
        return originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void dispose() {
        renderer.dispose();
    }
}
