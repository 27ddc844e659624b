package unnamed

class SuspendTaskContinuation(
    private val source: mt,
) {
    /**
     * Returns whatever source.j() yields, null included, unchanged.
     */
    suspend fun run(): Any? =
        source.j()
}
