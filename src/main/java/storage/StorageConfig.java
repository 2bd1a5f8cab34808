/*
 * Holds a parsed Firebase Storage base URI and a package-visible StorageService set to Assets.
 */
package storage;

import android.net.Uri;

import services.Assets;
import services.StorageService;

public abstract class StorageConfig {

    public static final Uri baseUrl = Uri.parse("https://firebasestorage.googleapis.com/v0");

    static StorageService storageService = new Assets();
}
