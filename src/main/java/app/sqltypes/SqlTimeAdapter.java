/*
 * Converts java.sql.Time to and from JSON strings on a 12-hour clock with seconds and an AM/PM
 * marker; JSON null stays null. The factory serves only the exact raw type java.sql.Time. For any
 * other type it returns null, so other factories are tried.
 */
package app.sqltypes;

import app.json.AdapterFactory;
import app.json.JsonAdapter;
import app.reflect.TypeToken;

import java.io.IOException;
import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

final class SqlTimeAdapter extends JsonAdapter<Time> {

	static final AdapterFactory timeFactory = new AdapterFactory() {
		@Override public <T> JsonAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
			return typeToken.getRawType() == Time.class ? (JsonAdapter<T>)new SqlTimeAdapter() : null;
		}
	};

	/**
	 * hh is the hour from 1 to 12, so the marker a is needed to tell morning from afternoon:
	 * "03:15:20 PM" parses to 15:15:20 local time.
	 */
	private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

	private SqlTimeAdapter() { }

	@Override public Time read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		final String s = in.nextString();
		try {
			// The format object is shared and not thread-safe, so parsing and the conversion to
			// Time run under the adapter's lock.
			synchronized (this) {
				final Date date = format.parse(s);
				return new Time(date.getTime());
			}
		} catch (ParseException e) {
			throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Time; at path " + in.getPath(), e);
		}
	}

	@Override public void write(JsonWriter out, Time value) throws IOException {
		if (value == null) {
			out.nullValue();
			return;
		}
		final String formatted;
		synchronized (this) {
			formatted = format.format(value);
		}
		out.value(formatted);
	}
}
