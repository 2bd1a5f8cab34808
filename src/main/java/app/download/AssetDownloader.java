/*
 * Makes sure the live emoji pack is in local storage, then reports true or false once. It either
 * finds the pack already there or starts a FileDownloader and relays that downloader's outcome.
 */
package app.download;

import app.callback.ResultCallback;
import app.common.PreferenceHelper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Fetches the live emoji pack (PreferenceHelper's emoji pack link) into local "live_emoji/".
 * The result comes on the render thread, unless disposed before.
 */
public class AssetDownloader {
    private volatile boolean disposed;

    public void start(ResultCallback<Boolean> callback) {
        FileHandle dir = Gdx.files.local("live_emoji");
        // Any .atlas file already in the folder counts as success, so the pack is not fetched
        // again.
        if (dir.exists() && dir.list(".atlas").length > 0) {
            callback.onResult(true);
            return;
        }
        String url = PreferenceHelper.getInstance().getEmojiPack();
        // An empty link leaves nothing to fetch. This answer, like the one above, comes at once on
        // the calling thread.
        if (url.isEmpty()) {
            callback.onResult(false);
            return;
        }
        dir.mkdirs();
        new FileDownloader(url, dir.file().getAbsolutePath(), new FileDownloader.DownloadListener() {
            @Override
            public void onDownloadFailed(String fileName, String message) {
                post(callback, false);
            }

            @Override
            public void onDownloadComplete(String fullPath) {
                post(callback, true);
            }
        }).start();
    }

    private void post(ResultCallback<Boolean> callback, boolean result) {
        // The downloader's listener runs on its own thread. Posting moves the answer to the render
        // thread, and the disposed flag is checked there, just before the callback.
        Gdx.app.postRunnable(() -> {
            if (!disposed) callback.onResult(result);
        });
    }

    public void dispose() {
        disposed = true;
    }
}
