package unnamed

import kotlinx.coroutines.Deferred

class SuspendTaskContinuation(
    private val source: Deferred<*>,
) {
    /**
     * Returns whatever source.await() yields, null included, unchanged.
     */
    suspend fun run(): Any? =
        source.await()
}
