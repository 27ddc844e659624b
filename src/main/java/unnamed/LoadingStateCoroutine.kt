/*
 * Provides one coroutine class for four bodies, chosen by type, with target cast to the matching
 * owner. Type 0 drives a FrameDrivenNode's invalidation from signals and frames. Types 1 and 2
 * save form or settings input, then show a saved flag for a while. Type 3 runs a
 * PointerInputNode's pointer handler. invoke builds a fresh instance through create and starts
 * invokeSuspend with Unit. state holds the resume point and is set before each call that may
 * suspend, so re-entry continues after that call with its result.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

// Lets the pointer handler be started with an explicit continuation from the state machine below.
private val runPointerHandler: suspend (PointerInputEventHandler, PointerInputScope) -> Unit =
    { handler, scope -> with(handler) { scope.invoke() } }

/**
 * Coroutine body shared by four owners; [type] tells which kind of object [target] is.
 */
class LoadingStateCoroutine(
    target: Any?,
    completion: Resumable?,
    type: Byte
) : CoroutineLambda(2, completion), BinaryFunction {

    /**
     * Resume point, 0 on the first run; its other values mean something different for each type.
     */
    @JvmField
    var state: Byte = 0

    @JvmField
    val type: Byte = type

    @JvmField
    val target: Any? = target

    override fun invoke(p1: Any?, p2: Any?): Any? {
        val type = this.type
        val unit = UnitValue.instance
        val scope = p1 as TaskScope?
        val completion = p2 as Resumable?
        return if (type.toInt() == 0) {
            (create(completion, scope) as LoadingStateCoroutine).invokeSuspend(unit)
            // For type 0 the body's return value is dropped and the caller always gets the
            // suspension marker, since that body leaves its loop only by suspending.
            SuspendMarker.COROUTINE_SUSPENDED
        } else if (type.toInt() == 1) {
            (create(completion, scope) as LoadingStateCoroutine).invokeSuspend(unit)
        } else if (type.toInt() == 2) {
            (create(completion, scope) as LoadingStateCoroutine).invokeSuspend(unit)
        } else {
            (create(completion, scope) as LoadingStateCoroutine).invokeSuspend(unit)
        }
    }

    override fun create(completion: Resumable?, value: Any?): Resumable {
        val type = this.type
        val target = this.target
        // The scope argument is not stored; the new instance only keeps the same target and type.
        return if (type.toInt() == 0) {
            LoadingStateCoroutine(target as FrameDrivenNode?, completion, 0)
        } else if (type.toInt() == 1) {
            LoadingStateCoroutine(target as FormModel?, completion, 1)
        } else if (type.toInt() == 2) {
            LoadingStateCoroutine(target as SettingsModel?, completion, 2)
        } else {
            LoadingStateCoroutine(target as PointerInputNode?, completion, 3)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val type = this.type
        var unit: Any? = UnitValue.instance
        val suspended = SuspendMarker.COROUTINE_SUSPENDED
        val target = this.target
        when (type.toInt()) {
            0 -> {
                val node = target as FrameDrivenNode
                val label = this.state
                // label 1: resumed after awaiting a signal, label 2: resumed after a frame
                run l1@{
                    if (label.toInt() != 0) {
                        if (label.toInt() == 1) {
                            ResultChecks.throwOnFailure(result)
                            return@l1
                        }
                        if (label.toInt() != 2) {
                            Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        ResultChecks.throwOnFailure(result)
                        // A resumption after a frame invalidates once, then goes on to wait for
                        // the next signal.
                        val invalidation = node.invalidation
                        if (invalidation != null) {
                            (invalidation as InvalidationImpl).invalidate()
                        }
                    } else {
                        ResultChecks.throwOnFailure(result)
                    }
                    // With no signals object there is nothing to wait for, and control goes
                    // straight to the loop.
                    val signals = node.signals
                    if (signals != null) {
                        this.state = 1
                        if (signals.await(this) === suspended) {
                            return suspended
                        }
                    }
                }
                // Each turn waits for a frame from the context's frame clock when invalidation is
                // set, invalidates after that frame, then waits for the next signal; the order
                // runs signal, frame, invalidate, signal, and so on.
                while (true) {
                    if (node.invalidation != null) {
                        val callback = FrameLambdas(3)
                        this.state = 2
                        val context = this.boundContext
                        if (FrameClocks.clockOf(context).awaitFrame(LambdaAdapter(callback, 1), this) === suspended) {
                            // The loop breaks only on suspension, and the resumption re-enters
                            // through label 2.
                            break
                        }
                        val invalidation = node.invalidation
                        if (invalidation != null) {
                            (invalidation as InvalidationImpl).invalidate()
                        }
                    }
                    val signals = node.signals
                    if (signals != null) {
                        this.state = 1
                        if (signals.await(this) === suspended) {
                            break
                        }
                    }
                }
                return suspended
            }
            1 -> {
                val model = target as FormModel
                val label = this.state
                // Label 2 means the delay has ended, so the flag is cleared; label 1 means the
                // save returned, so the flag is set next.
                if (label.toInt() != 0) {
                    if (label.toInt() != 1) {
                        if (label.toInt() == 2) {
                            ResultChecks.throwOnFailure(result)
                            val holder = model.state
                            holder.updateState(null, FormState.copyWith(holder.value as FormState, null, null, false, 3))
                            return unit
                        }
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    // Both inputs are read from the state before the save starts, so edits made
                    // while saving do not change what is saved.
                    val repository = model.repository
                    val holder = model.state
                    val first = (holder.value as FormState).firstInput
                    val second = (holder.value as FormState).secondInput
                    this.state = 1
                    // IoBlock runs on the repository's dispatcher; if it fails, the label 1 branch
                    // rethrows the failure and the flag is never set.
                    val saved = ContextSwitch.withContext(repository.dispatcher, IoBlock(first, second, null, 2), this)
                    // The nested check comes down to whether saved is the suspension marker.
                    if ((if (saved !== suspended) unit else saved) === suspended) {
                        return suspended
                    }
                }
                // Show the saved flag for a moment, then clear it again.
                val holder = model.state
                // The true argument sets the flag, and it stays set for 1500 ms until the false
                // update below.
                holder.updateState(null, FormState.copyWith(holder.value as FormState, null, null, true, 3))
                // Label 2 is set before the delay, so the resumption clears the flag and returns.
                this.state = 2
                if (Delays.delay(1500L, this) === suspended) {
                    return suspended
                }
                val holderAfter = model.state
                holderAfter.updateState(null, FormState.copyWith(holderAfter.value as FormState, null, null, false, 3))
                return unit
            }
            2 -> {
                val model = target as SettingsModel
                val label = this.state
                if (label.toInt() != 0) {
                    if (label.toInt() != 1) {
                        if (label.toInt() == 2) {
                            ResultChecks.throwOnFailure(result)
                            val holder = model.state
                            holder.updateState(
                                null,
                                SettingsState.copyWith(holder.value as SettingsState, null, null, null, null, null, false, null, false,
                                    null, 895)
                            )
                            return unit
                        }
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ResultChecks.throwOnFailure(result)
                } else {
                    ResultChecks.throwOnFailure(result)
                    val store = model.store
                    val current = model.state.value as SettingsState
                    // The config is built from the selected option's value and the three inputs as
                    // they stand when the save starts.
                    val config = SettingsConfig(current.selectedOption.value, current.primaryInput, current.secondaryInput, current.tertiaryInput)
                    this.state = 1
                    // StoreBlock runs on the store's dispatcher; if it fails, the label 1 branch
                    // rethrows the failure and no flag is shown.
                    val saved = ContextSwitch.withContext(store.dispatcher, StoreBlock(config, null, 4), this)
                    if ((if (saved !== suspended) unit else saved) === suspended) {
                        return suspended
                    }
                }
                // Show the saved flag for a moment, then clear it again.
                val holder = model.state
                // Follows the same true-then-false flag pattern as type 1, but with a 2000 ms wait
                // and the flag in a different copyWith position.
                holder.updateState(null, SettingsState.copyWith(holder.value as SettingsState, null, null, null, null, null, false, null, true, null, 895))
                this.state = 2
                if (Delays.delay(2000L, this) === suspended) {
                    return suspended
                }
                val holderAfter = model.state
                holderAfter.updateState(null, SettingsState.copyWith(holderAfter.value as SettingsState, null, null, null, null, null, false, null, false, null, 895))
                return unit
            }
            else -> {
                val node = target as PointerInputNode
                val label = this.state
                if (label.toInt() != 0) {
                    // Labels 1 and 2 both mean the handler has finished, so only a failure is
                    // rethrown and Unit returned; an unknown label returns null.
                    if (label.toInt() != 1 && label.toInt() != 2) {
                        Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    } else {
                        ResultChecks.throwOnFailure(result)
                    }
                } else {
                    ResultChecks.throwOnFailure(result)
                    // The handler runs with the node itself as its PointerInputScope receiver.
                    val handler: PointerInputEventHandler = node.pointerHandler
                    // Label 2 is set before the handler starts, so re-entry after it completes
                    // takes the resume branch above.
                    this.state = 2
                    @Suppress("UNCHECKED_CAST")
                    val call = runPointerHandler as (Any?, Any?, Any?) -> Any?
                    if (call(handler, node, this) === suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
        }
    }
}
