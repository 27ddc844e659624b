package unnamed

import android.view.ViewTreeObserver

/**
 * Scroll handling along one orientation: runs drags at default priority, flings through an
 * optional overscroll effect, and dispatches nested pre- and post-scroll around each delta.
 */
class ScrollDragController(
    var parentNode: ScrollableState,
    var scrollAnimator: OverscrollEffect?,
    var anchorPolicy: FlingBehavior?,
    var orientation: b01,
    var reversed: Boolean,
    var scrollSource: NestedScrollDispatcher,
    val hostView: ScrollableNode,
    val flingBehavior: () -> Boolean,
) {
    var dragging = false
    var stage: Byte = 1
    var decayState: ScrollScope = NoOpScrollScope
    val nestedDragHandler = NestedScrollScope(this)
    val scrollAction = MergedLambda(this, 25.toByte())

    // Runs the drag at default priority and returns the value left over afterwards
    suspend fun dispatchDrag(d: Long): i42 {
        val g = va1()
        g.d = d
        dragging = true
        // dragging is cleared in finally, so it resets even when the drag throws or is cancelled.
        try {
            runInContext(MutatePriority.Default, FlingScroll(this, g, d, null))
        } finally {
            dragging = false
        }
        return i42(g.d)
    }

    // Flings with the velocity along the orientation, through the overscroll effect when one applies
    suspend fun animateScroll(l: Long, z: Boolean) {
        if (z && anchorPolicy is DefaultFlingBehavior) return
        val a1 = i42.a(0.0f, 0.0f, if (orientation == b01.Horizontal) 1 else 2, l)
        val bi = PerformFling(this, null)
        val b = scrollAnimator
        if (b != null && (parentNode.c() || parentNode.a())) {
            b.d(a1, bi)
        } else {
            bi(a1)
        }
    }

    // Nested pre-scroll, own scroll along the axis with signs applied, then nested post-scroll.
    fun scrollBy(fh: ScrollScope, l: Long, i: Int): Long {
        val a = scrollSource.a
        // With no attached source, or when a.q is false, nothing is pre-consumed and o0 is 0.
        val dw1: NestedScrollNode? = if (a != null && a.q) NestedScrollNodes.attachedParent(a) as NestedScrollNode? else null
        val o0: Long = dw1?.o0(i, l) ?: 0L
        val delta = kx0.d(l, o0)
        // Sign is applied before fh sees the value and again on its result, so reversal cancels: x
        // 10 reaches fh as -10, and -10 consumed gives e = 10.
        val e = applySignToVector(
            fromComponent(fh.scrollBy(toComponent(applySignToVector(
                if (orientation == b01.Horizontal) kx0.a(delta, 0.0f, 1) else kx0.a(delta, 0.0f, 2)
            ))))
        )
        // Notify the view tree's scroll listeners via reflection
        if (hostView.q) {
            val viewTreeObserver: ViewTreeObserver = (DelegatableNodes.requireView(hostView) as AndroidComposeView).viewTreeObserver
            try {
                // The reflective method is looked up once and cached in AndroidComposeView.scrollChangedMethod; any failure is
                // swallowed so scrolling continues.
                var method = AndroidComposeView.scrollChangedMethod
                if (method == null) {
                    method = viewTreeObserver.javaClass.getDeclaredMethod("dispatchOnScrollChanged")
                    method.isAccessible = true
                    AndroidComposeView.scrollChangedMethod = method
                }
                method.invoke(viewTreeObserver)
            } catch (e: Exception) {
            }
        }
        val d1 = kx0.d(delta, e)
        val a1 = scrollSource.a
        val dw2: NestedScrollNode? = if (a1 != null && a1.q) NestedScrollNodes.attachedParent(a1) as NestedScrollNode? else null
        val l2: Long = dw2?.M(i, e, d1) ?: 0L
        return kx0.e(kx0.e(o0, e), l2)
    }

    // Negate scalar if direction is reversed
    fun applySign(f: Float): Float {
        return if (reversed) f * -1.0f else f
    }

    // Negate both x and y if direction is reversed
    fun applySignToVector(l: Long): Long {
        if (reversed) {
            return kx0.f(-1.0f, l)
        }
        return l
    }

    suspend fun runInContext(hv: MutatePriority, o: suspend NestedScrollScope.() -> Unit) {
        parentNode.d(hv, ScrollBlock(this, o, null, 14.toByte()))
    }

    // Extract the scroll-axis component from an offset packed as Long
    fun toComponent(l: Long): Float {
        // High 32 bits hold x, low 32 hold y, each as raw float bits.
        return Float.fromBits((if (orientation == b01.Horizontal) l shr 32 else l and 0xFFFFFFFFL).toInt())
    }

    // Pack a Float into the scroll-axis slot of an Offset
    fun fromComponent(f: Float): Long {
        // -0.0f also compares equal here, so it packs as 0L and loses its sign.
        if (f == 0.0f) {
            return 0L
        }
        if (orientation == b01.Horizontal) {
            return (f.toRawBits().toLong() shl 32) or (0.0f.toRawBits().toLong() and 0xFFFFFFFFL)
        }
        val l = 0.0f.toRawBits().toLong()
        return (f.toRawBits().toLong() and 0xFFFFFFFFL) or (l shl 32)
    }

    // Returns the axis component when the vector leans toward the scroll axis
    // (atan2(|y|, |x|) against π/4), else 0.
    fun pickDominantComponent(l: Long): Float {
        val i = (0xFFFFFFFFL and l).toInt()
        val abs = Math.abs(Float.fromBits(i))
        val i1 = (l shr 32).toInt()
        val angle = Math.atan2(abs.toDouble(), Math.abs(Float.fromBits(i1)).toDouble()).toFloat().toDouble()
        val d1 = orientation
        // π/4 radians; |y| ≥ |x| counts as vertical, so a tie goes vertical. E.g. (3, 4): atan2(4,
        // 3) ≈ 0.93, vertical returns 4.
        if (angle >= 0.7853981633974483) {
            if (d1 == b01.Vertical) {
                return Float.fromBits(i)
            }
            return 0.0f
        }
        if (d1 == b01.Horizontal) {
            return Float.fromBits(i1)
        }
        return 0.0f
    }
}
