package unnamed

class CollectContinuation(
    private val action: suspend (q81) -> Unit,
    private val source: ev0,
    private val mode: Byte,
) {
    suspend fun collect(receiver: wr) {
        // Each call builds a new q81 from source and receiver.h().
        action(q81(source, receiver.h()))
    }
}
