package app.download;

import app.common.Constants;

import com.badlogic.gdx.Gdx;

/**
 * Where a theme's atlas is: packed in the assets (built-in themes, "theme/<atlas>") or downloaded
 * into local storage ("ludotheme/<key>/<atlas>").
 */
public class ThemeStore {
    public static String assetPath(String key) {
        return "theme/" + Constants.themeAtlases.get(key);
    }

    public static String localPath(String key) {
        return "ludotheme/" + key + "/" + Constants.themeAtlases.get(key);
    }

    public static boolean isBuiltIn(String key) {
        return Constants.themeAtlases.containsKey(key) && Gdx.files.internal(assetPath(key)).exists();
    }

    public static boolean isDownloaded(String key) {
        return Constants.themeAtlases.containsKey(key) && Gdx.files.local(localPath(key)).exists();
    }

    public static boolean hasTheme(String key) {
        return isBuiltIn(key) || isDownloaded(key);
    }
}
