/*
 * Listener interface: only onClose is required; other callbacks default to no-ops, priority 0.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public interface EventCallback {
    default void onEvent(String event, Function1 data) {}

    default int getPriority() {
        return 0;
    }

    default void onProgress(int percent, long elapsed) {}

    void onClose();
}
