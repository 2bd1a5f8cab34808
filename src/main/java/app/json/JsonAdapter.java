package app.json;

import androidx.annotation.Nullable;

import java.io.IOException;
import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Converts values of type T to and from JSON. Subclasses supply write and read; this class adds
 * conversion to a tree and wrapping for null values.
 */
public abstract class JsonAdapter<T> {
    /**
     * Writes the JSON for {@code value} to {@code writer}.
     */

    public abstract void write(JsonWriter writer, @Nullable T value) throws IOException;

    /**
     * Reads a value from the given reader and returns it.
     */
    @Nullable
    public abstract T read(JsonReader reader) throws IOException;

    /**
     * Converts {@code value} to a JSON tree and returns it.
     */
    public final JsonElement toJson(T value) {
        // An IOException from write is rethrown as the unchecked JsonIOException, so callers of toJson need no
        // throws clause.
        try {
            JsonTreeWriter writer = new JsonTreeWriter();
            write(writer, value);
            return writer.get();
        } catch (IOException e) {
            throw new JsonIOException(e);
        }
    }

    /**
     * Returns a new adapter that wraps this adapter to safely handle null values.
     * The returned adapter will never call {@link #write} with null.
     */
    public final JsonAdapter<T> nullSafe() {
        return new JsonAdapter<T>() {
            @Override
            public void write(JsonWriter writer, @Nullable T value) throws IOException {
                // Null never reaches the wrapped write; the writer's nullValue() is called for it instead.
                if (value == null) {
                    writer.nullValue();
                } else {
                    JsonAdapter.this.write(writer, value);
                }
            }

            @Override
            @Nullable
            public T read(JsonReader reader) throws IOException {
                // On a NULL token this returns null without calling the wrapped read. Every other
                // token goes to the wrapped adapter.
                if (reader.peek() == JsonToken.NULL) {
                    reader.nextNull();
                    return null;
                }
                return JsonAdapter.this.read(reader);
            }
        };
    }
}
