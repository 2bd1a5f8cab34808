package app.reflect;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Captures a generic type {@code T} together with its raw class.
 * <p>
 * Equality and hash code are based on the resolved {@link Type}.
 */
public class TypeToken<T> {

	// Stored resolved type and raw class for fast access
	private final Type type;
	private final Class<? super T> rawType;
	private final int hash;

	/**
	 * Protected constructor for the anonymous-subclass pattern.
	 * <p>
	 * Usage: {@code new TypeToken<Foo<Bar>>() {}}.
	 */
	protected TypeToken() {
		// Extract generic argument from anonymous subclass
		this.type = resolveSuperclassType();
		// The cast is unchecked because getRawType returns a general Class; T is erased at runtime.
		@SuppressWarnings("unchecked")
		Class<? super T> resolvedRaw = (Class<? super T>) $Gson$Types.getRawType(type);
		this.rawType = resolvedRaw;
		// Cached once because type is final and never changes after construction.
		this.hash = type.hashCode();
	}

	/**
	 * Resolves the first type argument of {@code this.getClass()} superclass.
	 *
	 * @return resolved {@link Type} for T
	 */
	private Type resolveSuperclassType() {
		// Only the anonymous subclass keeps T at runtime, e.g. new TypeToken<List<String>>() {}
		// has the generic superclass TypeToken<List<String>>.
		Type superClass = this.getClass().getGenericSuperclass();
		if (superClass instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) superClass;
			// Assume first type parameter corresponds to T
			Type arg = pt.getRawType() == TypeToken.class ? pt.getActualTypeArguments()[0] : null;
			if (arg != null) return $Gson$Types.canonicalize(arg);
		} else if (superClass == TypeToken.class) {
			// Someone tried to instantiate the base class without type info
			throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
		}
		// Reached when the parameterized superclass is not TypeToken itself, such as a subclass of
		// a subclass, or when the superclass is a plain class other than TypeToken.
		throw new IllegalStateException("Must only create direct subclasses of TypeToken");
	}

	/**
	 * Equality based purely on underlying {@link Type}.
	 */
	@Override
	public final boolean equals(Object o) {
		// Only the type is compared; rawType and hash are both derived from it.
		return o instanceof TypeToken && $Gson$Types.equals(this.type, ((TypeToken<?>) o).type);
	}

	/**
	 * Private constructor used by {@link #ofClass(Class)} and {@link #ofType(Type)}.
	 *
	 * @param type type to wrap
	 */
	private TypeToken(Type type) {
		// A null type is rejected here, before canonicalize or getRawType sees it.
		Objects.requireNonNull(type);
		this.type = $Gson$Types.canonicalize(type);
		@SuppressWarnings("unchecked")
		Class<? super T> resolvedRaw = (Class<? super T>) $Gson$Types.getRawType(this.type);
		this.rawType = resolvedRaw;
		this.hash = this.type.hashCode();
	}

	public static <T> TypeToken<T> ofClass(Class<T> clazz) {
		return new TypeToken<T>(clazz);
	}

	/**
	 * Factory method to wrap an existing {@link Type}.
	 *
	 * @param type type to wrap
	 * @return new TypeToken wrapping the Type
	 */
	public static TypeToken<?> ofType(Type type) {
		// The static type is unknown, so T is Object, but getRawType still reports the wrapped
		// type's real raw class.
		return new TypeToken<Object>(type);
	}

	/**
	 * Raw class representation for this token.
	 *
	 * @return raw class
	 */
	public final Class<? super T> getRawType() {
		return rawType;
	}

	/**
	 * Underlying {@link Type} representation for this token.
	 *
	 * @return resolved {@link Type}
	 */
	public final Type getType() {
		return type;
	}

	@Override
	public final int hashCode() {
		return hash;
	}

	@Override
	public final String toString() {
		return $Gson$Types.typeToString(type);
	}
}
