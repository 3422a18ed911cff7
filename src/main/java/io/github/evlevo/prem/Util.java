/*
 * Returns the given reference, or throws NullPointerException carrying the message when it is
 * null.
 */
package io.github.evlevo.prem;

final class Util {

    private Util() {
    }

    static <T> T checkNotNull(T reference, String message) {
        if (reference == null) {
            throw new NullPointerException(message);
        }
        return reference;
    }
}
