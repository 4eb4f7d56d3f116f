/*
 * Null checks that return their argument for inline use; the two differ only in which unchecked
 * exception they throw.
 */
package common.util;

public final class Assertions {

    private Assertions() {}

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static <T> T checkStateNotNull(T reference) {
        if (reference == null) {
            throw new IllegalStateException();
        }
        return reference;
    }
}
