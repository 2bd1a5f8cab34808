/*
 * Loads images into libGDX Textures for UI actors, reading bundled guest assets directly and
 * downloading remote URLs into one of three local folders on a two-thread AsyncExecutor. Each load
 * method checks the URL and creates its target folder on the calling thread. It then queues a task
 * that downloads with downloadFile and posts a Texture, or the exception, back to the render
 * thread through Gdx.app.postRunnable. The generic and promo loaders reuse a file already on disk,
 * while the other-image loader downloads again on each call. getInstance lazily creates one shared
 * instance, which dispose clears after shutting its executor down on a separate thread.
 */
package app.download;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import app.game.LudoGame;
import com.badlogic.gdx.graphics.Texture;

public class ImageDownloader
{

    /**
     * Created lazily by getInstance and reset to null by release, so a getInstance call after
     * disposal builds a fresh executor.
     */
    private static ImageDownloader instance;
    /**
     * Gets the suffix "test" when LudoGame.debugEnabled is true at class initialisation.
     */
    private static final String TAG = "ImageDownloader" + (LudoGame.debugEnabled ? "test" : "");
    /**
     * Fixed at two threads, so at most two download tasks run at once and the others wait in the
     * queue.
     */
    private final AsyncExecutor executor;
    /**
     * Each is reassigned on every matching load call, and the queued tasks read the field when
     * they run rather than a captured copy.
     */
    private String imageCacheDir, otherImageDir, promoImageDir;

    private ImageDownloader(int threadCount) {
        executor = new AsyncExecutor(threadCount);
    }

    public static ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader(2);
        }
        return instance;
    }


    /**
     * Returns at once, because AsyncExecutor.dispose waits for running tasks to finish and would
     * otherwise block the caller.
     */
    public void dispose() {
        new Thread(this::release).start();
    }

    private void release() {
        try {
            if (executor != null) {
                executor.dispose();
                // The singleton is cleared only after the executor is disposed; if dispose throws,
                // the exception is swallowed and instance stays set.
                instance = null;
            }
        } catch (Exception ignored) {
        }
    }

    public void loadImage(String url, ImageCallback callback) {
        // Null or empty URLs are only logged, and the callback receives neither onLoaded nor
        // onError.
        if (url==null||url.isEmpty()) {
            Gdx.app.log(TAG,"not a valid image url");
            return;
        }
        // A URL without "http" but containing "dp", such as "dp3.png", is treated as a bundled
        // asset and loaded from internal path "guest/dp3.png" without touching the executor.
        if (!url.contains("http")&&url.contains("dp")){
            Gdx.app.log(TAG,"local photo");
            postInternalResult("guest/" + url, callback, null);
            return;
        }
        FileHandle e = Gdx.files.local("imageCache");
        imageCacheDir =e.file().getAbsolutePath();
        ensureDirectory(imageCacheDir);
        executor.submit(() -> {
            try {
                // Two URLs that share the same last path segment map to the same cache file, so
                // the second one reuses the first one's image.
                String imageName = fileNameFromUrl(url);
                File imageCacheFile = new File(imageCacheDir, imageName);
                if (imageCacheFile.exists()) {
                    // The path is relative to local storage and matches the "imageCache" folder
                    // resolved above.
                    postLocalResult("imageCache/"+ imageName , callback, null);
                } else {
                    downloadFile(url, imageCacheDir, imageName);
                    postLocalResult("imageCache/"+ imageName , callback, null);
                }
            } catch (Exception e1) {
                // HTTP-status, network and I/O failures all end here and reach onError on the
                // render thread.
                notifyError(e1, callback);
            }
            // AsyncTask requires a return value, so the task returns null.
            return null;
        });
    }
    /**
     * No cache check is made, so the file in otherpDir is downloaded again and overwritten on
     * every call.
     */
    public void loadOtherImageWithView(String url, Image image, ImageCallback callback) {
        if (url==null||url.isEmpty()) {
            Gdx.app.log(TAG,"not a valid image url");
            return;
        }
        if (!url.contains("http")&&url.contains("dp")){
            Gdx.app.log(TAG,"local photo");
            postInternalResult("guest/" + url, callback,image);
            return;
        }
        // The actor passed in is delivered with the result of this call.
        FileHandle e = Gdx.files.local("otherpDir");
        otherImageDir =e.file().getAbsolutePath();
        ensureDirectory(otherImageDir);
        executor.submit(() -> {
            try {
                String imageName = fileNameFromUrl(url);
                downloadFile(url, otherImageDir, imageName);
                postLocalResult("otherpDir/"+ imageName , callback, image);
            } catch (Exception e1) {
                notifyError(e1, callback);
            }
            return null;
        });
    }
    /** Public method to download and cache image with Actor reference */
    public void loadPromoImageWithView(String url, Image image, String imageName,  ImageCallback callback) {
        // Only URLs containing "http" pass, so the local "dp" shortcut does not apply here, and
        // empty strings fail the same check.
        if (url==null||!url.contains("http")) {
            Gdx.app.log(TAG,"not a valid image url");
            return;
        }

        FileHandle e = Gdx.files.local("promoImg");
        promoImageDir =e.file().getAbsolutePath();
        ensureDirectory(promoImageDir);
        executor.submit(() -> {
            try {
                String imageFileName = fileNameFromUrl(url);
                // The cache check works as in loadImage but uses the promoImg folder, so promo and
                // generic images never share a file.
                File imageCacheFile = new File(promoImageDir, imageFileName);
                if (imageCacheFile.exists()) {
                    postLocalResult("promoImg/"+ imageFileName , callback, image);
                } else {
                    downloadFile(url, promoImageDir, imageFileName);
                    postLocalResult("promoImg/"+ imageFileName , callback, image);
                }
            } catch (Exception e1) {
                notifyError(e1, callback);
            }
            return null;
        });
    }

    /** Ensure directory exists */
    private void ensureDirectory(String dirPath) {
        File dir = new File(dirPath);
        // mkdirs also creates any missing parent directories.
        if (!dir.exists()) dir.mkdirs();
    }

    /** Build filename from the last path segment of the URL */
    public String fileNameFromUrl(String url) {
        // Keeps everything after the last slash and strips colons, so ".../img/p:1.png" becomes
        // "p1.png"; a query string stays part of the name, and a URL with no slash is used whole.
        return url.substring(url.lastIndexOf('/') + 1).replace(":", "");
    }

    /** Download file from URL */
    private void downloadFile(String urlString, String dirPath, String fileName) throws IOException {
        HttpURLConnection conn = null;
        InputStream in = null;
        FileOutputStream out = null;
        File target = null;
        // Set only after the last byte is written, so the cleanup below deletes any partial file
        // and it is never later taken for a cached image.
        boolean complete = false;
        try {
            conn = (HttpURLConnection) new URL(urlString).openConnection();
            // Both timeouts are 10 seconds, given in milliseconds.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.connect();

            // Any status other than 200 throws before the target file is created, so nothing is
            // left on disk.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new GdxRuntimeException("Failed to download image: " + urlString);
            }

            in = conn.getInputStream();
            target = new File(dirPath, fileName);
            out = new FileOutputStream(target);

            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read returns -1 at the end of the stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            complete = true;

        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } finally {
                // The nested finally still removes a partial file and disconnects, even if closing
                // a stream throws.
                if (!complete && target != null) target.delete();
                if (conn != null) conn.disconnect();
            }
        }
    }

    /** Deliver error back on libGDX main thread */
    private void notifyError(Exception e, ImageCallback callback) {
        // Callbacks run on the render thread, so they may safely touch scene2d and GL state.
        Gdx.app.postRunnable(() -> reportError(callback, e));
    }
    private static void reportError(ImageCallback callback, Exception error) {
        if (callback != null) {
            callback.onError(error);
        }
    }
    private void postInternalResult(String imagePath, ImageCallback callback, Actor actor) {
        Gdx.app.postRunnable(() -> deliverInternal(imagePath, callback , actor));
    }
    private static void deliverInternal(String imagePath, ImageCallback callback, Actor drawableImage) {
        // A Texture needs the GL context, which is why this runs inside postRunnable; the callback
        // receives the new Texture and must dispose it when done.
        Texture texture = new Texture(Gdx.files.internal(imagePath));
        if (callback != null) {
            callback.onLoaded(texture, drawableImage);
        }
    }
    private void postLocalResult(String imagePath, ImageCallback callback, Actor actor) {
        Gdx.app.postRunnable(() -> deliverLocal(imagePath, callback , actor));
    }

    private static void deliverLocal(String imagePath, ImageCallback callback, Actor actor ) {
        // Resolved against local storage, the same root the download methods write into.
        Texture texture = new Texture(Gdx.files.local(imagePath));
        if (callback != null) {
            callback.onLoaded(texture, actor );
        }
    }

    /** Callback interface with Actor reference */
    public interface ImageCallback {
        /**
         * Receives the actor passed to the load call, or null when the image comes from loadImage.
         */
        void onLoaded(Texture texture, Actor drawableImage);
        /**
         * Called on the render thread with the task's exception, but not for URLs rejected before
         * queuing.
         */
        void onError(Exception e);
    }


}
