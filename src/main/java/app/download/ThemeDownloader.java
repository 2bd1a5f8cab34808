/*
 * Makes sure a named theme exists under local ludotheme/<theme>, downloading its zip from the
 * configured link URL when ThemeStore does not report it, and reports true or false through a
 * ResultCallback. The theme folder is created before the check. Leftover .zip files directly in
 * ludotheme are deleted after an already-present theme or after a completed download. Download
 * failures and synchronous exceptions show a long toast and report false.
 */
package app.download;

import app.common.GameConfig;
import app.common.PreferenceHelper;
import app.common.ToastHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.File;

import app.game.LudoGame;

import app.callback.ResultCallback;

public class ThemeDownloader
{
    private static ThemeDownloader instance;
    private static final String TAG = "ThemeDownloader" + (LudoGame.debugEnabled?"test":"");
    private ThemeDownloader() {}

    private String ensureThemeDir(String themeName) {
        // The absolute path goes to FileDownloader, while the FileHandle is used to check and
        // create the same local folder.
        String themeDirPath = Gdx.files.local("").file().getAbsolutePath()+File.separator+"ludotheme"+File.separator+themeName;
        FileHandle themeDirHandle = Gdx.files.local("ludotheme" + File.separator + themeName);
        if (!themeDirHandle.exists()) {
            themeDirHandle.mkdirs();
            Gdx.app.log(TAG, "Directory created: " + themeDirHandle.path());
        } else {
            Gdx.app.log(TAG, "Directory already exists: " + themeDirHandle.path());
        }

        return themeDirPath;
    }

    private boolean isThemeDownloaded(String theme) {
        // Only ThemeStore decides whether a theme is present, not the folder that ensureThemeDir
        // has just created.
        return ThemeStore.hasTheme(theme);
    }

    private void deleteZipFiles() {
        FileHandle folder = Gdx.files.local("ludotheme");
        if (!folder.exists()) return;

        // Lists only the top level of ludotheme, so zips inside theme subfolders are left in
        // place.
        FileHandle[] zipFiles = folder.list(file -> isZipFile(file));
        for (FileHandle zipFile : zipFiles) {
            zipFile.delete();
        }
    }

    private static boolean isZipFile(File file) {
        return file.getName().endsWith(".zip");
    }

    protected static ThemeDownloader getInstance() {
        if (instance == null) {
            instance = new ThemeDownloader();
        }
        return instance;
    }
    protected void downloadTheme(ResultCallback<Boolean> callback, String currentTheme) {
        try {
            String themePath = ensureThemeDir(currentTheme);
            if (isThemeDownloaded(currentTheme)) {
                // Success is reported synchronously on the calling thread, before the log line and
                // zip cleanup run.
                if (callback != null) callback.onResult(true);
                Gdx.app.log(TAG, "Theme Already existed:" + currentTheme);
                deleteZipFiles();
                return;
            }
            Gdx.app.log(TAG, "Theme does not existed:" + currentTheme);
            // For example, theme "forest" with sizeClass "hd" becomes the link URL followed by
            // "forest/hd/forest.zip".
            String downloadUrl = PreferenceHelper.getInstance().getLinkUrl() + currentTheme + "/" + GameConfig.sizeClass + "/" + currentTheme + ".zip";
            new FileDownloader(downloadUrl, themePath, new FileDownloader.DownloadListener() {
                @Override
                public void onDownloadFailed(String fileName, String message) {
                    String logMessage = "downloadThemeFromServer.onDownloadFailed: file:" + fileName + " reason:" + message;
                    ToastHelper.getInstance().showLongToast(TAG, logMessage);
                    if (callback != null) callback.onResult(false);
                }

                @Override
                public void onDownloadComplete(String fullPath) {
                    // The refresh flag is cleared before success is reported, so callbacks already
                    // see the updated preference.
                    PreferenceHelper.getInstance().setThemeRefreshStatus(false);
                    if (callback != null) callback.onResult(true);
                    deleteZipFiles();
                }
            }).start();
        } catch (Exception e) {
            String message1 = "downloadThemeFromServer: else Exception:" + e.getMessage();
            ToastHelper.getInstance().showLongToast(TAG, message1);
            // Catches exceptions thrown synchronously in this method, including those from
            // constructing or starting FileDownloader.
            if(callback!=null) callback.onResult(false);

        }
    }
}
