/*
 * Holds one payload that is either a string or a byte array, tagged with a type code. Reading the
 * string checks that tag first, so asking a byte payload for its string throws.
 */
package data.buffer;

import java.util.Objects;

public class DataPayload {
    private final DataAccessor[] accessors;

    private final String stringValue;
    private final byte[] bufferValue;
    /**
     * Code 0 marks a string payload and code 1 a byte-array payload; checkType compares requested
     * codes against this.
     */
    private final int dataType;

    public DataPayload(String value, DataAccessor[] accessors) {
        this.stringValue = value;
        this.bufferValue = null;
        dataType = 0;
        this.accessors = accessors;
    }

    private void checkType(int requestedType) {
        if (requestedType != this.dataType) {
            throw new IllegalStateException("Wrong data accessor type detected. " + typeName(this.dataType) + " expected, but got " + typeName(requestedType));
        }
    }

    public String getString() {
        checkType(0);
        return stringValue;
    }

    private String typeName(int type) {
        if (type == 0) {
            return "String";
        }
        // Any code other than 0 or 1 is reported as "Unknown" in the error message.
        return type != 1 ? "Unknown" : "ArrayBuffer";
    }

    public DataPayload(byte[] value, DataAccessor[] accessors) {
        // Only the byte-array constructor rejects null; the string constructor accepts a null
        // value.
        Objects.requireNonNull(value);
        this.bufferValue = value;
        this.stringValue = null;
        this.dataType = 1;
        this.accessors = accessors;
    }
}
