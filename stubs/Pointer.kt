package unnamed

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.startCoroutine

// Stand-in for Compose's suspending pointer input: pointer events, the modifier node that runs a
// pointerInput handler and hands events to its waiting scopes (DelegatingDensity), and the pieces
// DelegatingDensity's waits and timeouts are built from. Positions are packed Offsets (x in the
// high 32 bits, y in the low, raw float bits); sizes in px are packed IntSizes.

/** One pointer's state in an event, and where it was in the event before. */
class PointerInputChange(
    @JvmField val id: Long,
    @JvmField val uptimeMillis: Long,
    @JvmField val position: Long,
    @JvmField val pressed: Boolean,
    @JvmField val previousUptimeMillis: Long,
    @JvmField val previousPosition: Long,
    @JvmField val previousPressed: Boolean,
) {
    /** Set by a detector that used this change. */
    var consumed = false
        private set

    fun consume() {
        consumed = true
    }
}

class PointerEvent(@JvmField val changes: List<PointerInputChange>)

/** The three passes every event goes through, in this order. */
enum class PointerPass { Initial, Main, Final }

/** Touch sizes in dp. */
class ViewConfig(private val touchTargetDp: Float, @JvmField val touchSlopDp: Float) {
    /** A packed DpSize. */
    fun minimumTouchTargetSize(): Long = packFloats(touchTargetDp, touchTargetDp)

    companion object {
        @JvmField
        val standard = ViewConfig(48f, 8f)
    }
}

/** What a pointer-input node asks of the layout node it sits on. */
class NodeLayout(@JvmField val viewConfiguration: ViewConfig)

object NodeLookup {
    fun requireLayoutNode(node: PointerInputNode): NodeLayout = node.layout
}

/**
 * The materialized pointerInput element: it runs [pointerHandler] in its own scope, with itself as
 * the PointerInputScope, and resumes the handler's waiting scopes when an event is dispatched.
 */
class PointerInputNode(
    private val density: Float,
    /** The node's size in px, a packed IntSize. */
    @JvmField val boundsSize: Long,
    parentScope: CoroutineScope,
    @JvmField var pointerHandler: PointerInputEventHandler,
) : ScreenDensity, PointerInputScope, Transform {
    @JvmField
    val lock = Any()

    @JvmField
    val handlers: MutableCollection<DelegatingDensity> = ArrayList()

    @JvmField
    val layout = NodeLayout(ViewConfig.standard)

    private val scope = CoroutineScope(parentScope.coroutineContext + Job(parentScope.coroutineContext[Job]))
    private var running: Job? = null

    override fun getDensity(): Float = density

    override fun getFontScale(): Float = 1f

    /** A child of the composition's scope, cancelled when the node leaves the composition. */
    fun nodeScope(): CoroutineScope = scope

    /** Runs [pointerHandler] in the node's scope, in place of the one running before. */
    fun start() {
        running?.cancel()
        synchronized(lock) { handlers.clear() }
        running = CoroutineBuilders.launch(scope, null, LoadingStateCoroutine(this, null, 3), 3)
    }

    /** Stops the handler; the node has left the composition. */
    fun forget() {
        scope.cancel()
        synchronized(lock) { handlers.clear() }
    }

    override fun run(context: RunContext, input: Any?): Any? = context.render(input, this)

    override fun accepts(predicate: Function1<Any?, Any?>): Boolean = predicate.invoke(this) as Boolean

    /** Runs [block] with a fresh DelegatingDensity as receiver and completion; returns its result. */
    suspend fun <R> awaitPointerEventScope(block: suspend DelegatingDensity.() -> R): R =
        suspendCoroutineUninterceptedOrReturn { caller ->
            @Suppress("UNCHECKED_CAST")
            val done = CancellableResumable(1, (caller as Continuation<Any?>).intercepted())
            val handler = DelegatingDensity(this, done)
            synchronized(lock) { handlers.add(handler) }
            @Suppress("UNCHECKED_CAST")
            block.startCoroutine(handler, handler as Continuation<R>)
            done.initCancellability()
            done.getResult()
        }

    /** Resumes, pass by pass, each scope waiting for that pass with [event]. */
    fun dispatch(event: PointerEvent) {
        for (pass in PointerPass.values()) {
            val waiting = synchronized(lock) { handlers.filter { it.pointerMode == pass && it.pendingContinuation != null } }
            for (handler in waiting) {
                val pending = handler.pendingContinuation ?: continue
                handler.pendingContinuation = null
                pending.resumeWith(Result.success(event))
            }
        }
    }

    companion object {
        /**
         * One node per place in the composition, made again when [key] changes. A node starts its
         * handler at once, and again when it is given another one (by equals: a handler that
         * captures other values is another handler).
         */
        @JvmStatic
        fun remember(composer: Composer, key: Any?, handler: PointerInputEventHandler): Transform {
            val keyChanged = composer.changed(key)
            val held = composer.rememberedValue()
            if (!keyChanged && held !== ComposerEmpty.EMPTY) {
                val node = (held as RememberedNode).node
                if (node.pointerHandler != handler) {
                    node.pointerHandler = handler
                    node.start()
                }
                return node
            }
            val metrics = composer.context.resources.displayMetrics
            val window = (metrics.widthPixels.toLong() shl 32) or (metrics.heightPixels.toLong() and 0xFFFFFFFFL)
            val node = PointerInputNode(composer.density, window, composer.scope, handler)
            composer.updateRememberedValue(RememberedNode(node))
            node.start()
            return node
        }
    }
}

/** The remembered slot of a node: forgetting it stops the node. */
private class RememberedNode(val node: PointerInputNode) : Forgettable {
    override fun forget() = node.forget()
}

/** Waits for the next pointer event in [pass]. */
suspend fun DelegatingDensity.awaitPointerEvent(pass: PointerPass = PointerPass.Main): PointerEvent =
    suspendCoroutineUninterceptedOrReturn<Any?> { awaitMode(pass, it) } as PointerEvent

/** The handler's way into its node's event stream. */
suspend fun <R> PointerInputScope.awaitPointerEventScope(block: suspend DelegatingDensity.() -> R): R =
    (this as PointerInputNode).awaitPointerEventScope(block)

/**
 * A one-shot continuation: the first resume wins. [getResult] gives the outcome if it is already
 * there, else the suspend marker, and a later resume goes on to [delegate]. Mode 1 (cancellable)
 * is the one used.
 */
class CancellableResumable(@JvmField val mode: Int, private val delegate: ContinuationFrame) : Resumable {
    private var outcome: Result<Any?>? = null
    private var suspended = false
    private var cancelHandle: DisposableHandle? = null

    override fun context(): CallContext = delegate.context

    /** A cancelled Job in the delegate's context resumes this with its CancellationException. */
    @OptIn(InternalCoroutinesApi::class)
    fun initCancellability() {
        val job = delegate.context[Job] ?: return
        cancelHandle = job.invokeOnCompletion(onCancelling = true, invokeImmediately = true) { cause ->
            if (cause != null) resumeWith(Result.failure(cause as? CancellationException ?: CancellationException("cancelled", cause)))
        }
    }

    fun getResult(): Any? {
        val done = synchronized(this) {
            outcome ?: run {
                suspended = true
                return SuspendMarker.COROUTINE_SUSPENDED
            }
        }
        cancelHandle?.dispose()
        return done.getOrThrow()
    }

    override fun resumeWith(result: Result<Any?>) {
        val resumeNow = synchronized(this) {
            if (outcome != null) return
            outcome = result
            suspended
        }
        cancelHandle?.dispose()
        if (resumeNow) delegate.resumeWith(result)
    }
}

/** The failure of a pointer wait that outlived its timeout. */
class PointerTimeoutException(timeMillis: Long) : java.util.concurrent.CancellationException("Timed out waiting for $timeMillis ms")

/** Waits [timeMillis], then fails [owner]'s pending pointer wait with a PointerTimeoutException. */
class TimeoutWatcher(private val timeMillis: Long, private val owner: DelegatingDensity, completion: Any?) : BinaryFunction {
    override fun invoke(scope: Any?, continuation: Any?): Any? = runSuspend(continuation) {
        delay(timeMillis)
        owner.pendingContinuation?.resumeWith(FailureResult(PointerTimeoutException(timeMillis)))
    }
}

/** withTimeout's resume path runs from the label alone; it never calls the block. */
private val resumeOnly: BinaryFunction = { _, _ -> Unit }

/**
 * The frame of a suspended timeout call: a resume stores the raw result (a value or the failed
 * Result), marks the label, re-enters the call through [reenter], then hands the outcome on.
 */
abstract class TimeoutFrame(private val completion: ContinuationFrame?) : ContinuationFrame {
    @JvmField
    var label = 0

    @JvmField
    var result: Any? = null

    override val context: CallContext
        get() = completion?.context ?: EmptyCoroutineContext

    abstract fun reenter(): Any?

    override fun resumeWith(result: Result<Any?>) {
        this.result = if (result.isFailure) result else result.getOrNull()
        label = label or Int.MIN_VALUE
        val outcome = try {
            val value = reenter()
            if (value === SuspendMarker.COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        completion?.resumeWith(outcome)
    }
}

/** The frame of a suspended DelegatingDensity.withTimeout; it also keeps the watcher's job. */
class WithTimeoutFrame(private val owner: DelegatingDensity, completion: BaseContinuationFrame?) : TimeoutFrame(completion) {
    lateinit var job: CancellableJob

    override fun reenter(): Any? = owner.withTimeout(0L, resumeOnly, this)
}

/** The frame of a suspended DelegatingDensity.withTimeoutOrNull. */
class WithTimeoutOrNullFrame(private val owner: DelegatingDensity, completion: ContinuationFrame?) : TimeoutFrame(completion) {
    override fun reenter(): Any? = owner.withTimeoutOrNull(0L, resumeOnly, this)
}
