/*
 * Decides whether live emoji can be shown by checking two places: the directory given by
 * MyApp.getLiveEmojiDir and the "emoji" asset folder. Each source counts as available only if it
 * holds an .atlas file and more than 11 entries. isDynamicModuleAvailable stores the atlas it
 * finds in static fields, which getAtlasPath returns on later calls. Checking the directory also
 * deletes its .gif files.
 */
package emoji.live;

import android.content.Context;
import android.util.Log;

import com.testing.game.MyApp;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

public class LiveEmojiManager {
    private static final String TAG = "LiveEmojiManager";
    /**
     * Set only by isDynamicModuleAvailable when it finds an atlas, and never cleared afterwards.
     */
    private static boolean atlasCached = false;
    private static String cachedAtlasPath = "";

    public static void deleteGifFiles() {
        String liveEmojiDir = MyApp.getLiveEmojiDir();
        // listFiles gives null when the directory is missing or cannot be listed, so nothing is
        // deleted.
        File[] files = new File(liveEmojiDir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file != null && file.isFile() && file.getName().endsWith(".gif")) {
                file.delete();
            }
        }
    }

    public static String findLiveEmojiAtlas() {
        String liveEmojiDir = MyApp.getLiveEmojiDir();
        File[] listFiles = new File(liveEmojiDir).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isFile() && file.getName().endsWith(".atlas");
            }
        });
        // With several .atlas files the first in listing order wins, and that order is not
        // defined; an empty string means none was found.
        return listFiles != null && listFiles.length > 0 ? "live_emoji/" + listFiles[0].getName() : "";
    }

    public static String getAtlasPath() {
        // Without the cache, the asset folder is scanned on every call, because this method does
        // not store its own result.
        if (atlasCached) {
            return cachedAtlasPath;
        }
        try {
            for (String name : MyApp.getInstance().getAssets().list("emoji")) {
                // The File object only supplies the entry name; the returned path is rebuilt with
                // the "emoji/" prefix.
                File file = new File("emoji/" + name);
                if (file.getName().endsWith(".atlas")) {
                    return "emoji/" + file.getName();
                }
            }
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static boolean isDynamicModuleAvailable(Context context) {
        boolean atlasFound;
        try {
            String[] list = context.getAssets().list("emoji");
            int length = list.length;
            boolean enoughEntries = false;
            int i = 0;
            // The scan stops at the first .atlas entry and caches its path; the entry count below
            // is checked separately.
            while (true) {
                if (i >= length) {
                    atlasFound = false;
                    break;
                }
                File file = new File("emoji/" + list[i]);
                if (file.getName().endsWith(".atlas")) {
                    atlasFound = true;
                    atlasCached = true;
                    cachedAtlasPath = "emoji/" + file.getName();
                    break;
                }
                Log.d(TAG, "isLiveEmojiAvailableByDynamicModule: name:" + file.getName() + " isAtlas:false");
                i++;
            }
            // Every entry counts, the atlas included; for example, 12 entries with one atlas
            // returns true, and 11 returns false.
            if (list.length > 11) {
                enoughEntries = true;
            }
            return enoughEntries && atlasFound;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isLiveEmojiAvailable() {
        String liveEmojiDir = MyApp.getLiveEmojiDir();
        File[] listFiles = new File(liveEmojiDir).listFiles();
        if (listFiles == null) {
            return false;
        }
        int length = listFiles.length;
        boolean available = false;
        boolean atlasFound = false;
        int i = 0;
        while (true) {
            if (i >= length) {
                break;
            }
            File file = listFiles[i];
            // Directories never count as the atlas, but they still count toward the entry total
            // below.
            if (file.isFile() && file.getName().endsWith(".atlas")) {
                atlasFound = true;
                break;
            }
            i++;
        }
        // The .gif files are deleted on every call, whatever the result. The array was listed
        // earlier, so files deleted here still count toward the length below.
        deleteGifFiles();
        boolean enoughEntries = listFiles.length > 11;
        Log.d(TAG, "isLiveEmojiAvailable: isAvailable:" + enoughEntries);
        if (atlasFound && enoughEntries) {
            available = true;
        }
        return available;
    }
}
