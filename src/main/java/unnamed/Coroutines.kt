package unnamed

import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

// The readable names that the hand-written state machines use for Kotlin's and kotlinx's
// coroutine facilities; each one hands on to the real facility.

typealias ContinuationFrame = Continuation<Any?>
typealias BaseContinuationFrame = Continuation<Any?>
typealias BinaryFunction = (Any?, Any?) -> Any?
typealias TaskScope = CoroutineScope
typealias CallContext = CoroutineContext
typealias CancellableJob = Job
typealias ContextSwitch = CoroutineBuilders

/** A continuation that names its context as a function. */
interface Resumable : Continuation<Any?> {
    fun context(): CallContext

    override val context: CoroutineContext
        get() = context()
}

/** Kotlin's suspend lambda base is internal; this one runs [invokeSuspend] on every resume. */
abstract class CoroutineLambda(arity: Int, private val completion: Resumable?) : Resumable {
    abstract fun create(completion: Resumable?, value: Any?): Resumable

    abstract fun invokeSuspend(result: Any?): Any?

    val boundContext: CallContext
        get() = completion?.context ?: EmptyCoroutineContext

    override fun context(): CallContext = boundContext

    override fun resumeWith(result: Result<Any?>) {
        val done = completion ?: return
        val outcome = try {
            val value = invokeSuspend(if (result.isFailure) result else result.getOrNull())
            if (value === SuspendMarker.COROUTINE_SUSPENDED) return
            Result.success(value)
        } catch (e: Throwable) {
            Result.failure(e)
        }
        done.resumeWith(outcome)
    }
}

/** Lets a real continuation stand where a [Resumable] is expected. */
class ResumableAdapter(private val delegate: Continuation<Any?>) : Resumable {
    override fun context(): CallContext = delegate.context

    override fun resumeWith(result: Result<Any?>) = delegate.resumeWith(result)
}

/** Runs [block] with [continuation] as its completion; returns its value or the suspend marker. */
fun runSuspend(continuation: Any?, block: suspend () -> Any?): Any? {
    @Suppress("UNCHECKED_CAST")
    return block.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
}

/** Calls a block written as (receiver, continuation) from suspend code. */
suspend fun callBlock(block: BinaryFunction, receiver: Any?): Any? =
    suspendCoroutineUninterceptedOrReturn { continuation -> block(receiver, ResumableAdapter(continuation)) }

fun FailureResult(exception: Throwable?): Result<Any?> = Result.failure(exception ?: NullPointerException())

object UnitValue {
    @JvmField
    val instance = Unit
}

object SuspendMarker {
    @JvmField
    val COROUTINE_SUSPENDED: Any = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
}

object EmptyCallContext {
    @JvmField
    val instance: CallContext = EmptyCoroutineContext
}

object ResultChecks {
    fun throwOnFailure(result: Any?) {
        if (result is Result<*>) result.getOrThrow()
    }
}

object Results {
    fun exceptionOrNull(result: Any?): Throwable? = (result as? Result<*>)?.exceptionOrNull()
}

/** Reports a state machine fault; the caller then returns null. */
object Errors {
    fun illegalState(message: String) {
        Log.e("Astur", message)
    }

    fun fail() {
        Log.e("Astur", "unreachable state")
    }
}

object CancelReasons {
    @JvmField
    val normal = CancellationException("finished")
}

object Interception {
    fun intercepted(frame: ContinuationFrame?): ContinuationFrame = frame!!.intercepted()
}

object CoroutineBuilders {
    fun withContext(context: CallContext, block: BinaryFunction, continuation: Continuation<Any?>): Any? =
        runSuspend(continuation) { kotlinx.coroutines.withContext(context) { callBlock(block, this) } }

    /** Bit 0 of [mask] leaves the context at its default. */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CallContext?, block: BinaryFunction, mask: Int): CancellableJob =
        scope.launch(if (mask and 1 != 0 || context == null) EmptyCoroutineContext else context) { callBlock(block, this) }
}

object Delays {
    fun delay(timeMillis: Long, continuation: Continuation<Any?>): Any? = runSuspend(continuation) { delay(timeMillis) }
}

object FlowOps {
    fun first(flow: Flow<*>, continuation: Continuation<Any?>): Any? = runSuspend(continuation) { flow.first() }
}

object DispatcherSet {
    @JvmField
    val background: CallContext = Dispatchers.IO
}

object Schedulers {
    @JvmField
    val shared: CallContext = Dispatchers.IO
}

object Serializers {
    @JvmField
    val shared: CallContext = Dispatchers.Default
}
