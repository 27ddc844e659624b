/*
 * Serves as the receiver for one pointer-handling coroutine on a PointerInputNode. As a
 * ScreenDensity it forwards unit conversions to that node, and as a Resumable it wraps the
 * caller's continuation. awaitMode parks a new cancellable wait in pendingContinuation and records
 * the requested pass. withTimeout can fail that parked wait with a PointerTimeoutException and
 * runs a watcher job beside the block. Completing the coroutine through resumeWith first drops
 * this object from the parent's handlers and then hands the result to the wrapped continuation.
 */
package unnamed

class DelegatingDensity(
    parent: PointerInputNode,
    continuation: CancellableResumable
) : ScreenDensity, Resumable {

    @JvmField
    var pendingContinuation: CancellableResumable? = null

    @JvmField
    val parent: PointerInputNode = parent

    /**
     * Holds the same node as parent: density conversions go through delegate, while layout, scope
     * and lock access go through parent.
     */
    @JvmField
    val delegate: PointerInputNode = parent

    @JvmField
    val continuation: CancellableResumable = continuation

    @JvmField
    var pointerMode: PointerPass = PointerPass.Main

    override fun convertSpToDp(value: Long): Float {
        return delegate.convertSpToDp(value)
    }

    override fun roundToPx(value: Float): Int {
        return delegate.roundToPx(value)
    }

    fun awaitMode(mode: PointerPass, frame: ContinuationFrame?): Any? {
        // The wait is built on the intercepted caller frame and made cancellable before it is
        // published, so whoever reads pendingContinuation always finds a ready wait.
        val pending = CancellableResumable(1, Interception.intercepted(frame))
        pending.initCancellability()
        // The mode is stored before the wait is published, so a reader that finds the wait also
        // sees the pass it belongs to.
        this.pointerMode = mode
        pendingContinuation = pending
        // getResult hands back the suspension marker until the pending wait is resumed, so the
        // caller suspends here.
        return pending.getResult()
    }

    override fun toSize(value: Long): Long {
        return delegate.toSize(value)
    }

    override fun getDensity(): Float {
        return delegate.getDensity()
    }

    // Half of the room by which the minimum touch target exceeds the node's bounds, per axis.
    fun getCenteringOffset(): Long {
        val parent = this.parent
        val touchTarget = parent.toSize(NodeLookup.requireLayoutNode(parent).viewConfiguration.minimumTouchTargetSize())
        val bounds = parent.boundsSize
        // The touch target is unpacked as two float bit patterns and the bounds as two ints, width
        // in the high 32 bits and height in the low. For example, a 48x48 target over 30x60 bounds
        // gives (48-30)/2 = 9 horizontally and max(0, 48-60)/2 = 0 vertically.
        val horizontal = Math.max(0.0f, Float.fromBits((touchTarget shr 32).toInt()) - (bounds shr 32).toInt()) / 2.0f
        val vertical = Math.max(0.0f, Float.fromBits((touchTarget and 0xffffffffL).toInt()) - (bounds and 0xffffffffL).toInt()) / 2.0f
        // Packs the result as floats the same way, horizontal high and vertical low; masking the
        // low word stops sign extension from reaching the high word.
        return (horizontal.toRawBits().toLong() shl 32) or (vertical.toRawBits().toLong() and 0xffffffffL)
    }

    override fun context(): CallContext {
        return EmptyCallContext.instance
    }

    override fun resumeWith(result: Result<Any?>) {
        val parent = this.parent
        // The removal runs under parent.lock and before the caller is resumed, so the resumed code
        // no longer finds this handler in the parent's list.
        synchronized(parent.lock) {
            parent.handlers.remove(this)
        }
        continuation.resumeWith(result)
    }

    override fun toDp(value: Long): Float {
        return delegate.toDp(value)
    }

    fun getViewConfiguration(): ViewConfig {
        // Looks up the layout node on every call instead of keeping a copy.
        return NodeLookup.requireLayoutNode(parent).viewConfiguration
    }

    /**
     * Runs block with this object as receiver while a TimeoutWatcher launched in the node's scope
     * runs beside it; the watcher job is cancelled once block yields a value or throws.
     */
    fun withTimeout(timeMillis: Long, block: BinaryFunction, frame: BaseContinuationFrame?): Any? {
        val timeoutFrame: WithTimeoutFrame
        // A frame whose label carries the Int.MIN_VALUE bit is this call being resumed, so the bit
        // is cleared and the frame reused; any other frame is wrapped in a new WithTimeoutFrame.
        if (frame is WithTimeoutFrame && (frame.label and Int.MIN_VALUE) != 0) {
            frame.label = frame.label - Int.MIN_VALUE
            timeoutFrame = frame
        } else {
            timeoutFrame = WithTimeoutFrame(this, frame)
        }
        var outcome = timeoutFrame.result
        val label = timeoutFrame.label
        val job: CancellableJob
        // Label 1 means block suspended earlier and its outcome has now arrived; the saved watcher
        // job is cancelled whether that outcome failed or not.
        if (label != 0) {
            if (label != 1) {
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            job = timeoutFrame.job
            try {
                ResultChecks.throwOnFailure(outcome)
            } catch (e: Throwable) {
                job.cancel(CancelReasons.normal)
                throw e
            }
        } else {
            ResultChecks.throwOnFailure(outcome)
            // A non-positive timeout fails the pending pointer wait right away.
            if (timeMillis <= 0L) {
                val pending = this.pendingContinuation
                if (pending != null) {
                    val timeout = PointerTimeoutException(timeMillis)
                    pending.resumeWith(FailureResult(timeout))
                }
            }
            // The watcher is started before block runs. Its job is saved in the frame and label is
            // set to 1 before invoking block, because block may suspend and re-enter this method
            // through the label 1 branch.
            val launched = CoroutineBuilders.launch(this.parent.nodeScope(), null, TimeoutWatcher(timeMillis, this, null), 3)
            try {
                timeoutFrame.job = launched
                timeoutFrame.label = 1
                outcome = block.invoke(this, timeoutFrame)
            } catch (e: Throwable) {
                // If block throws before suspending, the watcher is cancelled so it does not
                // outlive this call.
                launched.cancel(CancelReasons.normal)
                throw e
            }
            if (outcome === SuspendMarker.COROUTINE_SUSPENDED) {
                return SuspendMarker.COROUTINE_SUSPENDED
            }
            job = launched
        }
        // Reached on both the direct and the resumed path, so a block that has finished can no
        // longer be timed out by its watcher.
        job.cancel(CancelReasons.normal)
        return outcome
    }

    /**
     * Behaves like withTimeout but turns a PointerTimeoutException into null; every other failure
     * still propagates.
     */
    fun withTimeoutOrNull(timeMillis: Long, block: BinaryFunction, frame: ContinuationFrame?): Any? {
        val orNullFrame: WithTimeoutOrNullFrame
        if (frame is WithTimeoutOrNullFrame && (frame.label and Int.MIN_VALUE) != 0) {
            frame.label = frame.label - Int.MIN_VALUE
            orNullFrame = frame
        } else {
            orNullFrame = WithTimeoutOrNullFrame(this, frame)
        }
        val outcome = orNullFrame.result
        val label = orNullFrame.label
        if (label == 0) {
            ResultChecks.throwOnFailure(outcome)
            val value = try {
                // Label 1 is set before the call, so a later resumption goes to the failure check
                // below instead of starting withTimeout again.
                orNullFrame.label = 1
                withTimeout(timeMillis, block, orNullFrame)
            } catch (e: PointerTimeoutException) {
                return null
            }
            if (value === SuspendMarker.COROUTINE_SUSPENDED) {
                return SuspendMarker.COROUTINE_SUSPENDED
            }
            return value
        }
        if (label != 1) {
            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
            return null
        }
        // On resumption a failed outcome is rethrown: a PointerTimeoutException becomes null, and
        // any other exception leaves this method.
        try {
            ResultChecks.throwOnFailure(outcome)
            return outcome
        } catch (e: PointerTimeoutException) {
        }
        return null
    }

    override fun getFontScale(): Float {
        return delegate.getFontScale()
    }

    override fun toPackedSp(value: Float): Long {
        return delegate.toPackedSp(value)
    }

    override fun toDpFromPxInt(pxInt: Int): Float {
        return delegate.toDpFromPxInt(pxInt)
    }

    override fun pxToDp(pxValue: Float): Float {
        // Divides by the delegate's density instead of forwarding; for example, 84 px at density
        // 2.625 gives 32.
        return pxValue / delegate.getDensity()
    }

    override fun toPackedSizeFromSp(value: Float): Long {
        return delegate.toPackedSizeFromSp(value)
    }

    override fun toDpSize(value: Long): Long {
        return delegate.toDpSize(value)
    }

    override fun dpToPx(dpValue: Float): Float {
        // Multiplies by the delegate's density; for example, 32 dp at density 2.625 gives 84 px.
        return delegate.getDensity() * dpValue
    }
}
