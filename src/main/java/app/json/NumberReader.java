package app.json;

import java.io.IOException;

import nb.a_2;

/**
 * Strategy for reading a number from a JSON reader.
 */
public interface NumberReader {
    /**
     * Returns the next {@link Number} from the {@code reader}.
     */
    Number read(a_2 reader) throws IOException;
}
