package app.json;

import androidx.annotation.Nullable;

import java.io.IOException;
import app.json.k_2;
import app.json.l_2;
import ib.g_2;
import nb.a_2;
import nb.b_2;
import nb.c_2;

/**
 * Converts values of type T to and from JSON. Subclasses supply write and read; this class adds
 * conversion to a tree and wrapping for null values.
 */
public abstract class JsonAdapter<T> {
    /**
     * Writes the JSON for {@code value} to {@code writer}.
     */

    public abstract void write(c_2 writer, @Nullable T value) throws IOException;

    /**
     * Reads a value from the given reader and returns it.
     */
    @Nullable
    public abstract T read(a_2 reader) throws IOException;

    /**
     * Converts {@code value} to a JSON tree and returns it.
     */
    public final k_2 toJson(T value) {
        // An IOException from write is rethrown as the unchecked l_2, so callers of toJson need no
        // throws clause.
        try {
            g_2 writer = new g_2();
            write(writer, value);
            return writer.Y();
        } catch (IOException e) {
            throw new l_2(e);
        }
    }

    /**
     * Returns a new adapter that wraps this adapter to safely handle null values.
     * The returned adapter will never call {@link #write} with null.
     */
    public final JsonAdapter<T> nullSafe() {
        return new JsonAdapter<T>() {
            @Override
            public void write(c_2 writer, @Nullable T value) throws IOException {
                // Null never reaches the wrapped write; the writer's y() is called for it instead.
                if (value == null) {
                    writer.y();
                } else {
                    JsonAdapter.this.write(writer, value);
                }
            }

            @Override
            @Nullable
            public T read(a_2 reader) throws IOException {
                // On a NULL token this returns null without calling the wrapped read. Every other
                // token goes to the wrapped adapter.
                if (reader.P() == b_2.NULL) {
                    reader.I();
                    return null;
                }
                return JsonAdapter.this.read(reader);
            }
        };
    }
}
