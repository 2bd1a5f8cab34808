/*
 * Lazily builds and holds five BitmapFonts of different sizes, generated from one bundled TrueType
 * file and scaled by GameConfig.sizeClass. getInstance creates the fonts on its first call.
 * dispose frees them and clears the instance, so the next getInstance builds a fresh set.
 */
package app.common;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;

import java.util.Objects;

import app.game.LudoGame;

public class FontHolder {
    private static FontHolder instance;
    private static final String TAG = "FontUtil" + (LudoGame.debugEnabled ? "test" : "");

    public BitmapFont mediumFont;
    public BitmapFont titleFont;
    public BitmapFont smallFont;
    public BitmapFont captionFont;
    public BitmapFont bodyFont;

    /**
     * Skips null fonts and logs instead of throwing, so one failing font does not stop dispose
     * from freeing the rest.
     */
    private void disposeFont(BitmapFont f) {
        if (f != null) {
            try {
                f.dispose();
            } catch (Exception e) {
                Gdx.app.log(TAG, "disposeFont:" + e.getMessage());
            }
        }
    }

    /**
     * Reuses one parameter object, changing only its size before each generate call. The generator
     * is disposed after the last font, because the generated fonts hold their own textures.
     */
    private FontHolder() {
        FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("font/Arial.ttf"));

        FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();

        param.size = scaledFontSize(32);
        mediumFont = generator.generateFont(param);

        param.size = scaledFontSize(60);
        titleFont = generator.generateFont(param);

        param.size = scaledFontSize(22);
        smallFont = generator.generateFont(param);

        param.size = scaledFontSize(27);
        captionFont = generator.generateFont(param);

        param.size = scaledFontSize(45);
        bodyFont = generator.generateFont(param);

        param = new FreeTypeFontGenerator.FreeTypeFontParameter();

        generator.dispose();
    }

    public static FontHolder getInstance() {
        if (instance == null) instance = new FontHolder();
        return instance;
    }

    /**
     * "high" keeps the base size, "medium" scales by 0.8, "low" by 0.5, and anything else,
     * including null, by 0.6. The int cast truncates, so 32 at medium gives 25.
     */
    private int scaledFontSize(int baseSize) {
        if (Objects.equals(GameConfig.sizeClass, "high")) return baseSize;
        if (Objects.equals(GameConfig.sizeClass, "medium")) return (int) (baseSize * 0.8f);
        if (Objects.equals(GameConfig.sizeClass, "low")) return (int) (baseSize * 0.5f);
        return (int) (baseSize * 0.6f);
    }

    /**
     * After this, fonts still held by callers are disposed; callers must fetch new ones through
     * getInstance.
     */
    public void dispose() {
        disposeFont(smallFont);
        disposeFont(captionFont);
        disposeFont(mediumFont);
        disposeFont(bodyFont);
        disposeFont(titleFont);
        instance=null;
    }
}
