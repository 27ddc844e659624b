package unnamed

import kotlinx.coroutines.CoroutineScope

class CollectContinuation(
    private val action: suspend (ProduceStateScope) -> Unit,
    private val source: ev0,
    private val mode: Byte,
) {
    suspend fun collect(receiver: CoroutineScope) {
        // Each call builds a new ProduceStateScope from source and receiver.coroutineContext.
        action(ProduceStateScope(source, receiver.coroutineContext))
    }
}
