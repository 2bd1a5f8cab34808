/*
 * Runs theme downloads on a single background thread and hands the boolean result to a
 * ResultCallback on the libGDX render thread. Any exception thrown while starting the download
 * becomes a false result.
 */
package app.download;

import com.badlogic.gdx.Gdx;

import app.callback.ResultCallback;
import com.badlogic.gdx.utils.async.AsyncExecutor;

public class ThemeDownloadManager {
    /**
     * With one thread, fetchTheme requests run one after another in the order they were submitted.
     */
    AsyncExecutor executor = new AsyncExecutor(1);


    public void dispose() {
        new Thread(this::disposeExecutor).start();
    }

    private void disposeExecutor() {
        try {
            if (executor!= null) {
                executor.dispose();
            }
        } catch (Exception ignored) {
        }

    }
    public void fetchTheme(ResultCallback<Boolean> callback, String themeName) {
        executor.submit(() -> downloadThemeSafely(callback,themeName));
    }
    /**
     * The result may arrive on another thread once the download ends, so postResult reposts it to
     * the render thread.
     */
    private static Void downloadThemeSafely(ResultCallback callback,String themeName) {
        try {
            ThemeDownloader.getInstance().downloadTheme(result -> postResult(callback,result),themeName);
        } catch (Exception e) {
            Gdx.app.postRunnable(() -> notifyFailure(callback));
        }
        return null;
    }
    private static void postResult(ResultCallback callback,Boolean result) {
        Gdx.app.postRunnable(() -> notifyResult(callback,result));
    }
    private static void notifyResult(ResultCallback callback,Boolean result) {
        if (callback != null) callback.onResult(result);
    }
    private static void notifyFailure(ResultCallback callback) {
        if (callback != null) callback.onResult(false);
    }
}
