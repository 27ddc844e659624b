/*
 * Tests scrolling and pointer-input pieces. They cover ScrollDragController.scrollBy with and
 * without a nested-scroll parent, a fling that reports its leftover velocity, and a pointer node's
 * centering offset for a small size. They also check withTimeoutOrNull around a pointer-event
 * wait. Offsets and sizes are packed as two 32-bit halves of one Long, x high and y low, as pack
 * builds them.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class PointerScrollTest {
    /**
     * Masking y's bits to the low half keeps its sign from spreading into x, e.g. pack(0f, -10f)
     * has an all-zero high half.
     */
    private fun pack(x: Float, y: Float) = (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xFFFFFFFFL)

    /**
     * A vertical controller over a ScrollState at 0 that dispatches nested scroll through source.
     */
    private fun controller(source: NestedScrollDispatcher) =
        ScrollDragController(ScrollState(0f), null, null, b01.Vertical, true, source, ScrollableNode(null)) { true }

    @Test
    fun scrollByReversesTheAxisWithOrWithoutANestedParent() {
        val seen = ArrayList<Float>()
        // A lone scrollable: its nested-scroll node has no parent.
        val lone = controller(NestedScrollDispatcher(NestedScrollNode(null)))
        // The x part is dropped, the -10 reaches the scroll lambda as 10, and the consumed amount
        // comes back in the caller's direction as -10.
        assertEquals(pack(0f, -10f), lone.scrollBy({ seen += it; it }, pack(3f, -10f), 1))
        assertEquals(listOf(10f), seen)

        val parent = object : NestedScrollNode(null) {
            override fun o0(source: Int, available: Long) = pack(0f, -2f)
            override fun M(source: Int, consumed: Long, available: Long) = available
        }
        val nested = controller(NestedScrollDispatcher(NestedScrollNode(parent)))
        // The parent takes 2 first, the scroll takes 5 of the 8 left, the parent takes the rest.
        assertEquals(pack(3f, -10f), nested.scrollBy({ minOf(it, 5f) }, pack(3f, -10f), 1))
    }

    @Test
    fun flingReturnsTheVelocityLeft() = runBlocking {
        val behaviour = DefaultFlingBehavior(DecaySpec.standard)
        // At a velocity of 0.5 the fling returns at once without scrolling; the scope lambda would
        // throw if it were used.
        assertEquals(0.5f, FlingAnimationContinuation(0.5f, behaviour, { error("no frames") }).run())
        val state = ScrollState(30f)
        var left = 0f
        // The fling runs inside a mutation of the state, whose receiver is the scroll scope it
        // drives.
        state.d(MutatePriority.Default) { left = FlingAnimationContinuation(1000f, behaviour, this).run() }
        // The value still reads 30 after the fling, and the velocity left over shows the fling
        // stopped before spending the 1000 it started with.
        assertEquals(30f, state.value)
        // A velocity (px/s), not the distance covered.
        assertTrue(left > 100f && left < 1000f)
    }

    @Test
    fun centeringOffsetIsHalfTheMissingTouchTarget() {
        // Size 40 by 30, width in the high half and height in the low half, at density 1.
        val node = PointerInputNode(1f, (40L shl 32) or 30L, CoroutineScope(Job()), PointerInputEventHandler {})
        val scope = DelegatingDensity(node, CancellableResumable(1, Continuation(EmptyCoroutineContext) {}))
        // 4 and 9 are half of 48 - 40 and 48 - 30, so at this density the size is measured against
        // a 48 by 48 target.
        assertEquals(pack(4f, 9f), scope.getCenteringOffset())
    }

    @Test
    fun withTimeoutOrNullNullsOnlyATimedOutPointerWait() = runBlocking {
        val node = PointerInputNode(1f, 0L, this, PointerInputEventHandler {})
        // Waits for one pointer event inside withTimeoutOrNull, then returns outcome's result or
        // lets its exception through.
        suspend fun waitThen(timeMillis: Long, outcome: () -> Any?) = node.awaitPointerEventScope {
            suspendCoroutineUninterceptedOrReturn<Any?> {
                withTimeoutOrNull(timeMillis, { scope, frame ->
                    runSuspend(frame) { (scope as DelegatingDensity).awaitPointerEvent(); outcome() }
                }, it)
            }
        }
        try {
            // No event is dispatched, so the 20 ms wait times out and gives null.
            assertNull(waitThen(20) { "event" })
            // UNDISPATCHED runs the coroutine up to its first suspension at once, so the waiter is
            // registered before dispatch sends the event.
            val passed = async(start = CoroutineStart.UNDISPATCHED) { waitThen(10_000) { "event" } }
            node.dispatch(PointerEvent(emptyList()))
            assertEquals("event", passed.await())
            val failed = async(start = CoroutineStart.UNDISPATCHED) { runCatching { waitThen(10_000) { error("boom") } } }
            node.dispatch(PointerEvent(emptyList()))
            // An exception thrown by the block is passed on, not turned into null.
            assertEquals("boom", failed.await().exceptionOrNull()?.message)
        } finally {
            node.forget()
        }
    }
}
