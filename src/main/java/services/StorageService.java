package services;

/** The service type of StorageConfig's shared storageService field. */
public interface StorageService {
}
