package app.sqltypes;

import com.google.gson.internal.bind.DefaultDateTypeAdapter.DateType;
import app.json.AdapterFactory;

import java.sql.Date;
import java.sql.Timestamp;

/**
 * Type adapter factories for java.sql.* types, set only when those types can be resolved.
 */
public final class SqlTypeAdapters {

	/**
	 * Whether the java.sql types are available.
	 */
	public static final boolean sqlAvailable;

	/**
	 * The date mapper which converts java.util.Date values to java.sql.Date.
	 */
	public static DateType<? extends java.util.Date> sqlDateMapper;

	/**
	 * The date mapper which converts java.util.Date values to java.sql.Timestamp.
	 */
	public static DateType<? extends java.util.Date> sqlTimestampMapper;

	/**
	 * The java.sql.Date type adapter factory.
	 */
	public static AdapterFactory dateAdapterFactory;

	/**
	 * The java.sql.Time type adapter factory.
	 */
	public static AdapterFactory timeAdapterFactory;

	/**
	 * The java.sql.Timestamp type adapter factory.
	 */
	public static AdapterFactory timestampAdapterFactory;

	static {
		// Probes for java.sql by loading one class. If it is absent, every mapper and factory
		// below stays null, so callers must check sqlAvailable or null first.
		boolean available = false;
		try {
			Class.forName("java.sql.Date");
			available = true;
		}
		catch (ClassNotFoundException e) {
			/* ignore: java.sql types are not available */
		}

		sqlAvailable = available;

		if (available) {
			// Each mapper copies only the epoch milliseconds of its input.
			sqlDateMapper = new DateType<Date>(Date.class) {
				@Override
				protected Date deserialize(java.util.Date date) {
					return new Date(date.getTime());
				}
			};
			sqlTimestampMapper = new DateType<Timestamp>(Timestamp.class) {
				@Override
				protected Timestamp deserialize(java.util.Date date) {
					return new Timestamp(date.getTime());
				}
			};

			// The factories are assigned only after the probe succeeds.
			dateAdapterFactory = SqlDateAdapter.dateFactory;
			timeAdapterFactory = SqlTimeAdapter.timeFactory;
			timestampAdapterFactory = SqlTimestampAdapter.timestampFactory;
		} else {
			sqlDateMapper = null;
			sqlTimestampMapper = null;

			dateAdapterFactory = null;
			timeAdapterFactory = null;
			timestampAdapterFactory = null;
		}
	}
}
