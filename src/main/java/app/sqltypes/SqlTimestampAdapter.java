/*
 * Handles java.sql.Timestamp by delegating to whatever adapter Gson has for java.util.Date, so
 * timestamps use that same date format. The factory looks up the delegate when it is asked for
 * Timestamp and returns null for any other type.
 */
package app.sqltypes;

import app.json.AdapterFactory;
import app.json.JsonAdapter;
import app.reflect.TypeToken;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

class SqlTimestampAdapter extends JsonAdapter<Timestamp> {

	static final AdapterFactory timestampFactory = new AdapterFactory() {
		@Override public <T> JsonAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
			if (typeToken.getRawType() == Timestamp.class) {

				final TypeAdapter<Date> dateAdapter = gson.getAdapter(Date.class);
				return (JsonAdapter<T>)new SqlTimestampAdapter(dateAdapter);
			} else {
				return null;
			}
		}
	};

	private final TypeAdapter<Date> dateAdapter;

	@Override public Timestamp read(JsonReader in) throws IOException {
		final Date date = dateAdapter.read(in);
		// A null from the date adapter stays null; otherwise the epoch milliseconds are wrapped in
		// a new Timestamp.
		return date != null ? new Timestamp(date.getTime()) : null;
	}

	private SqlTimestampAdapter(TypeAdapter<Date> dateAdapter) {
		this.dateAdapter = dateAdapter;
	}

	@Override public void write(JsonWriter out, Timestamp value) throws IOException {
		// Timestamp extends java.util.Date, so the date adapter can write it directly.
		dateAdapter.write(out, value);
	}
}
