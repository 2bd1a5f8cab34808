/*
 * Fetches one URL into a folder on a new thread. When the name ends in .zip, it unpacks the file
 * there as well. It then tells the listener whether this succeeded or failed.
 */
package app.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads one file into a directory on its own thread; a zip is unpacked there.
 */
public class FileDownloader {
    public interface DownloadListener {
        void onDownloadFailed(String fileName, String message);

        void onDownloadComplete(String fullPath);
    }

    private final String url;
    private final String dirPath;
    private final DownloadListener listener;

    public FileDownloader(String url, String dirPath, DownloadListener listener) {
        this.url = url;
        this.dirPath = dirPath;
        this.listener = listener;
    }

    public void start() {
        new Thread(this::download).start();
    }

    private void download() {
        // The name is the text after the last slash, so ".../pack.zip" is saved as pack.zip in
        // dirPath.
        String fileName = url.substring(url.lastIndexOf('/') + 1);
        File file = new File(dirPath, fileName);
        try (InputStream in = new URL(url).openStream()) {
            copy(in, file);
            // The entries are unpacked beside the zip, and the zip itself stays in place.
            if (fileName.endsWith(".zip")) unzip(file);
        } catch (Exception e) {
            // Any failure, in the download or the unpacking, is reported here on the download
            // thread, and onDownloadComplete is then not called.
            listener.onDownloadFailed(fileName, e.getMessage());
            return;
        }
        listener.onDownloadComplete(file.getAbsolutePath());
    }

    private void unzip(File zip) throws IOException {
        File dir = zip.getParentFile();
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File out = new File(dir, entry.getName());
                // An entry whose resolved path leaves the folder, such as "../x", stops the
                // unpacking with an IOException and so ends in onDownloadFailed.
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) throw new IOException("bad entry " + entry.getName());
                if (entry.isDirectory()) out.mkdirs();
                else copy(in, out);
            }
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        // Creates the folders that a nested entry such as "a/b.png" needs.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // From a ZipInputStream this reads only the current entry. Only the output stream is
            // closed, so the zip stream stays open for the next entry.
            in.transferTo(out);
        }
    }
}
