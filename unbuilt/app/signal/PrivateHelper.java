/*
 * Holds no state or behaviour; the int constructor ignores its argument.
 */
package app.signal;

public final class PrivateHelper {
    private PrivateHelper() {
    }

    public PrivateHelper(int marker) {
        this();
    }
}
