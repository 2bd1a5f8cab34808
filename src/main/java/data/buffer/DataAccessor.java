package data.buffer;

/** One accessor handed to DataPayload with its data; DataPayload only keeps them. */
public interface DataAccessor {
}
