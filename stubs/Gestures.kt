package unnamed

import android.os.SystemClock
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope
import kotlin.math.hypot

// Stand-in for Compose's gesture detection: awaitEachGesture, drag detection with and without a
// touch slop, the merged adapter lambdas MultiLaunchContinuation builds, and a driver that sends a
// swipe as pointer events through the pointer-input nodes of a layout tree (what a finger would do).
// Positions and drag amounts are packed Offsets in px (x high, y low).

/** The callbacks a drag detector reports to. */
class DragCallbacks(
    @JvmField val onDragStart: (Long) -> Unit,
    @JvmField val onDragEnd: () -> Unit,
    @JvmField val onDragCancel: () -> Unit,
    @JvmField val onDrag: (PointerInputChange, Long) -> Unit,
)

/** awaitEachGesture: runs [block] once per gesture, one after the other, until the handler is cancelled. */
suspend fun awaitEachGesture(scope: PointerInputScope, block: suspend DelegatingDensity.() -> Unit) {
    scope.awaitPointerEventScope {
        while (true) block()
    }
}

private suspend fun awaitDown(scope: DelegatingDensity): PointerInputChange {
    while (true) {
        scope.awaitPointerEvent().changes.firstOrNull { it.pressed && !it.previousPressed }?.let { return it }
    }
}

private suspend fun awaitChange(scope: DelegatingDensity, id: Long): PointerInputChange {
    while (true) {
        scope.awaitPointerEvent().changes.firstOrNull { it.id == id }?.let { return it }
    }
}

private fun step(change: PointerInputChange): Long = kx0.d(change.position, change.previousPosition)

/** Selector 1: mode 0's block, drags without touch slop gesture after gesture, in its own child scope. */
class DragsWithoutSlop(private val pointerScope: PointerInputScope, private val request: DragCallbacks, completion: Any?, selector: Byte) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = awaitEachGesture(pointerScope, DragWithoutSlop(request, null))
}

/** One drag without touch slop: it starts at the down, follows each move and ends at the up. */
class DragWithoutSlop(private val request: DragCallbacks, completion: Any?) : suspend (DelegatingDensity) -> Unit {
    override suspend fun invoke(scope: DelegatingDensity) {
        val down = awaitDown(scope)
        request.onDragStart(down.position)
        while (true) {
            val change = awaitChange(scope, down.id)
            if (!change.pressed) return request.onDragEnd()
            request.onDrag(change, step(change))
        }
    }
}

/**
 * One drag with touch slop: after a down the pointer must travel the touch slop before the drag
 * starts (when [shouldAwaitTouchSlop] says so); an up before that cancels. The travel past the
 * slop goes into [overSlop] and is the first drag amount; each later move is a drag, and the up
 * ends it. Changes taken into the drag are consumed; a consumed change is still followed, so every
 * detector on the path sees the swipe. [orientationLock] is always null: no axis is preferred.
 */
class DragWithSlop(
    private val shouldAwaitTouchSlop: AwaitTouchSlop,
    private val overSlop: va1,
    orientationLock: b01?,
    private val onDragStart: OnSlopDragStart,
    private val onDrag: OnDrag,
    private val onDragCancel: OnDragStop,
    private val onDragEnd: MergedLambda,
    completion: Any?,
) : suspend (DelegatingDensity) -> Unit {
    override suspend fun invoke(scope: DelegatingDensity) {
        val down = awaitDown(scope)
        var change = down
        overSlop.d = 0L
        if (shouldAwaitTouchSlop()) {
            val slop = scope.dpToPx(scope.getViewConfiguration().touchSlopDp)
            var travel = 0L
            while (true) {
                change = awaitChange(scope, down.id)
                if (!change.pressed) return onDragCancel()
                travel = kx0.e(travel, step(change))
                val distance = hypot(Float.fromBits((travel ushr 32).toInt()), Float.fromBits(travel.toInt()))
                if (distance >= slop) {
                    overSlop.d = kx0.f((distance - slop) / distance, travel)
                    break
                }
            }
        }
        onDragStart(down, change, overSlop.d)
        onDrag(change, overSlop.d)
        change.consume()
        while (true) {
            change = awaitChange(scope, down.id)
            if (!change.pressed) {
                onDragEnd(change)
                return
            }
            onDrag(change, step(change))
            change.consume()
        }
    }
}

/** Selector 6: shouldAwaitTouchSlop, always true. */
class AwaitTouchSlop(selector: Byte) : () -> Boolean {
    override fun invoke(): Boolean = true
}

/** Selector 0: the request's onDragStart, given a position. */
class OnDragStart(private val request: DragCallbacks, selector: Byte) : (Long) -> Unit {
    override fun invoke(position: Long) = request.onDragStart(position)
}

/** Selector 5: adapts [onDragStart] to the detector's (down, slop change, over slop): the down's position. */
class OnSlopDragStart(private val onDragStart: OnDragStart, selector: Byte) : (PointerInputChange, PointerInputChange, Long) -> Unit {
    override fun invoke(down: PointerInputChange, slopChange: PointerInputChange, overSlop: Long) = onDragStart(down.position)
}

/** Selector 0: the request's onDragEnd; selector 1: its onDragCancel. */
class OnDragStop(private val request: DragCallbacks, private val selector: Byte) : () -> Unit {
    override fun invoke() = if (selector.toInt() == 0) request.onDragEnd() else request.onDragCancel()
}

/** Selector 8: the request's onDrag. */
class OnDrag(private val request: DragCallbacks, selector: Byte) : (PointerInputChange, Long) -> Unit {
    override fun invoke(change: PointerInputChange, amount: Long) = request.onDrag(change, amount)
}

/** Sends gestures as pointer events, the way a finger on the watch would. */
object Gestures {
    private var nextPointer = 0L

    /**
     * A straight swipe in px: a down, [steps] moves 16 ms apart and an up, each event sent, deepest
     * first, to the pointer-input nodes on the hit path: a node's own, then, among its children
     * (which fill it), the topmost (last drawn) one whose subtree holds pointer input, by the same
     * rule. [idle] runs before the down (so handlers that were just started are waiting) and after
     * each event.
     */
    @JvmStatic
    fun swipe(root: LayoutNode, fromX: Float, fromY: Float, toX: Float, toY: Float, steps: Int, idle: Runnable) {
        idle.run()
        val path = ArrayList<LayoutNode>()
        var hit: LayoutNode? = root
        while (hit != null) {
            path.add(hit)
            hit = hit.children.lastOrNull { child -> child.allNodes().any { pointerInputs(it).isNotEmpty() } }
        }
        val targets = path.asReversed().flatMap { pointerInputs(it) }
        val id = nextPointer++
        val start = SystemClock.uptimeMillis()
        var last: PointerInputChange? = null
        for (i in 0..steps + 1) {
            val fraction = Math.min(i, steps).toFloat() / steps
            val x = fromX + (toX - fromX) * fraction
            val y = fromY + (toY - fromY) * fraction
            val position = packFloats(x, y)
            val change = PointerInputChange(id, start + 16L * i, position, i <= steps, last?.uptimeMillis ?: start, last?.position ?: position, last?.pressed ?: false)
            val event = PointerEvent(listOf(change))
            for (target in targets) target.dispatch(event)
            idle.run()
            last = change
        }
    }

    private fun pointerInputs(node: LayoutNode): List<PointerInputNode> {
        val nodes = ArrayList<PointerInputNode>()
        node.modifier.run({ acc, element -> if (element is PointerInputNode) nodes.add(element); acc }, null)
        return nodes
    }
}
