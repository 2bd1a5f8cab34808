package app.common;

public class ArrayHelper {
    /** The index of v in a, or -1. */
    public static int indexOf(String[] a, String v) {
        for (int i = 0; i < a.length; i++) {
            if (java.util.Objects.equals(a[i], v)) return i;
        }
        return -1;
    }
}
