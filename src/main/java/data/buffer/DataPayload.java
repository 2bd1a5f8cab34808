package data.buffer;

import java.util.Objects;

public class DataPayload {
    private final DataAccessor[] accessors;

    private final String stringValue;
    private final byte[] bufferValue;
    /**
     * 0 means stringValue holds the data and 1 means bufferValue does. Set once by the
     * constructor.
     */
    private final int dataType;

    public DataPayload(String value, DataAccessor[] accessors) {
        this.stringValue = value;
        this.bufferValue = null;
        dataType = 0;
        this.accessors = accessors;
    }

    private void checkType(int i) {
        int dataType2 = this.dataType;
        if (i != dataType2) {
            // The message names the stored type as expected and the requested one as got.
            throw new IllegalStateException("Wrong data accessor type detected. " + typeName(dataType2) + " expected, but got " + typeName(i));
        }
    }

    public String getString() {
        checkType(0);
        return stringValue;
    }

    private String typeName(int i) {
        if (i == 0) {
            return "String";
        }
        return i != 1 ? "Unknown" : "ArrayBuffer";
    }

    public DataPayload(byte[] bArr, DataAccessor[] dataAccessorArr) {
        // Only this constructor rejects null. The String constructor stores its value as given.
        Objects.requireNonNull(bArr);
        this.bufferValue = bArr;
        this.stringValue = null;
        this.dataType = 1;
        this.accessors = dataAccessorArr;
    }
}
