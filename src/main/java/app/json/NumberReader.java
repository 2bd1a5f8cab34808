package app.json;

import java.io.IOException;

import com.google.gson.stream.JsonReader;

/**
 * Strategy for reading a number from a JSON reader.
 */
public interface NumberReader {
    /**
     * Returns the next {@link Number} from the {@code reader}.
     */
    Number read(JsonReader reader) throws IOException;
}
