package unnamed

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation

// Stand-ins for what LoadingStateCoroutine type 0 runs on: a Compose node that waits for a signal
// and then invalidates itself on the next frame, its invalidation, the signal channel, the frame
// lambdas it passes (withFrameMillis) and the monotonic frame clock of a coroutine context.

/** A node whose loop waits for a signal, then for a frame, then invalidates. */
class FrameDrivenNode(
    @JvmField var invalidation: InvalidationImpl? = InvalidationImpl(),
    @JvmField var signals: SignalChannel? = SignalChannel(),
)

/** Counts the times the node was invalidated. */
class InvalidationImpl {
    @JvmField
    var count = 0

    fun invalidate() {
        count++
    }
}

/** Conflated signals: several sent before a wait count as one. */
class SignalChannel {
    private val channel = Channel<Unit>(Channel.CONFLATED)

    fun signal() {
        channel.trySend(Unit)
    }

    /** Returns at once if a signal is pending, or suspends until the next one. */
    fun await(continuation: Continuation<Any?>): Any? = runSuspend(continuation) { channel.receive() }
}

/** The frame callbacks; mode 3 ignores the frame time. */
class FrameLambdas(@JvmField val mode: Int) : (Any?) -> Any? {
    override fun invoke(frameTimeMillis: Any?): Any? = Unit
}

/** Mode 1 is withFrameMillis: hands the callback the frame time in milliseconds. */
class LambdaAdapter(@JvmField val callback: (Any?) -> Any?, @JvmField val mode: Int) : (Long) -> Any? {
    override fun invoke(frameTimeNanos: Long): Any? = callback(frameTimeNanos / 1_000_000)
}

/** Ticks every 16 ms; [awaitFrame] resumes with what the frame callback returns. */
class FrameClock {
    fun awaitFrame(onFrame: (Long) -> Any?, continuation: Continuation<Any?>): Any? = runSuspend(continuation) {
        delay(16)
        onFrame(System.nanoTime())
    }
}

object FrameClocks {
    private val clock = FrameClock()

    /** The frame clock of [context]; every context here shares one clock. */
    fun clockOf(context: CallContext): FrameClock = clock
}
