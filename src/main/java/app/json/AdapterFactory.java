package app.json;

import app.json.e_2;
import app.reflect.a_2;

/**
 * Produces a JsonAdapter for the requested type, given the e_2 instance.
 */
public interface AdapterFactory {

    <T> JsonAdapter<T> create(e_2 gson, a_2<T> type);
}
