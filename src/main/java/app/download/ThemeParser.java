package app.download;

import app.common.Pair;

public class ThemeParser {
    /** (source "assets" or "local", atlas path) of a theme; ("", "") when the theme is not here. */
    public static Pair<String, String> parse(String themeKey) {
        if (ThemeStore.isBuiltIn(themeKey)) return new Pair<>("assets", ThemeStore.assetPath(themeKey));
        if (ThemeStore.isDownloaded(themeKey)) return new Pair<>("local", ThemeStore.localPath(themeKey));
        return new Pair<>("", "");
    }
}
