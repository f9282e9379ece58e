/*
 * Static helper for closing resources without a try/catch at each call site.
 */
package app.pay.flow.chain;

import java.io.Closeable;

public final class CursorUtils {

    /**
     * Private, so the class is used only through its static method.
     */
    private CursorUtils() {
    }

    /**
     * Closes a cursor or database, ignoring null and any error raised while closing.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Catches Exception, so an Error thrown while closing still propagates.
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

}
