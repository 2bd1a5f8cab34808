package app.json;

import com.google.gson.Gson;
import app.reflect.TypeToken;

/**
 * Produces a JsonAdapter for the requested type, given the Gson instance.
 */
public interface AdapterFactory {

    <T> JsonAdapter<T> create(Gson gson, TypeToken<T> type);
}
