/*
 * Converts java.sql.Date to and from JSON strings in the month-abbreviation, day, four-digit-year
 * pattern of the default locale; JSON null stays null. The factory hands out a new adapter only
 * for the exact raw type java.sql.Date. For any other type it returns null, so Gson moves on to
 * other factories.
 */
package app.sqltypes;

import app.json.AdapterFactory;
import app.json.JsonAdapter;
import app.reflect.TypeToken;

import java.io.IOException;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

final class SqlDateAdapter extends JsonAdapter<Date> {

	static final AdapterFactory dateFactory = new AdapterFactory() {
		@Override public <T> JsonAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
			return typeToken.getRawType() == Date.class ? (JsonAdapter<T>)new SqlDateAdapter() : null;
		}
	};

	private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

	private SqlDateAdapter() { }

	@Override public Date read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return null;
		}
		final String s = in.nextString();
		try {
			final java.util.Date date;
			// SimpleDateFormat keeps mutable state, so parsing and formatting both lock on the
			// adapter.
			synchronized (this) {
				date = format.parse(s);
			}
			// Only the millisecond value is carried over into the java.sql.Date.
			return new Date(date.getTime());
		} catch (ParseException e) {
			// A parse failure is rethrown as JsonSyntaxException, naming the bad string and the
			// reader path.
			throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Date; at path " + in.getPath(), e);
		}
	}

	@Override public void write(JsonWriter out, Date value) throws IOException {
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
