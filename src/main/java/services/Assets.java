package services;

/** The StorageService that StorageConfig creates when it loads. */
public class Assets implements StorageService {
}
