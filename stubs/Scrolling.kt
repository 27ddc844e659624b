package unnamed

import android.content.Context
import android.view.View
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.lang.reflect.Method
import kotlin.math.abs
import kotlin.math.exp

// Stand-in for Compose's scrolling: the scrollable state and its scroll scope, nested scroll nodes,
// the fling behaviour with its decay animation, packed Offset and Velocity arithmetic, the pieces
// ScrollDragController and FlingAnimationContinuation are built from, and the verticalScroll
// modifier. Offsets and velocities are packed: x in the high 32 bits, y in the low, raw float bits.

private fun x(packed: Long): Float = Float.fromBits((packed ushr 32).toInt())

private fun y(packed: Long): Float = Float.fromBits(packed.toInt())

/** Offset arithmetic. */
object kx0 {
    /** [packed] with x kept when bit 0 of [mask] is set and y when bit 1 is; the other becomes [value]. */
    @JvmStatic
    fun a(packed: Long, value: Float, mask: Int): Long =
        packFloats(if (mask and 1 != 0) x(packed) else value, if (mask and 2 != 0) y(packed) else value)

    @JvmStatic
    fun d(a: Long, b: Long): Long = packFloats(x(a) - x(b), y(a) - y(b))

    @JvmStatic
    fun e(a: Long, b: Long): Long = packFloats(x(a) + x(b), y(a) + y(b))

    @JvmStatic
    fun f(scale: Float, packed: Long): Long = packFloats(scale * x(packed), scale * y(packed))
}

/** A velocity in px/s. */
class i42(@JvmField val packed: Long) {
    companion object {
        /** [packed] with x kept when bit 0 of [mask] is set and y when bit 1 is; else [x] and [y]. */
        @JvmStatic
        fun a(x: Float, y: Float, mask: Int, packed: Long): Long =
            packFloats(if (mask and 1 != 0) x(packed) else x, if (mask and 2 != 0) y(packed) else y)
    }
}

/** A Long variable shared with a lambda. */
class va1 {
    @JvmField
    var d = 0L
}

/** A Float variable shared with a lambda. */
class ta1 {
    @JvmField
    var d = 0f
}

enum class b01 { Horizontal, Vertical }

/** Scroll priority. */
enum class MutatePriority { Default }

/** A scroll scope: [scrollBy] scrolls by px and returns the px consumed. */
fun interface ScrollScope {
    fun scrollBy(pixels: Float): Float
}

/** The scope in place before any scroll ran: it reports everything consumed. */
object NoOpScrollScope : ScrollScope {
    override fun scrollBy(pixels: Float): Float = pixels
}

/** A scrollable state. */
interface ScrollableState {
    /** Can scroll backward. */
    fun a(): Boolean

    /** Can scroll forward. */
    fun c(): Boolean

    /** Runs [block] as the one scroll in progress; a second scroll waits ([priority] is not weighed). */
    suspend fun d(priority: MutatePriority, block: suspend ScrollScope.() -> Unit)
}

/** A scroll offset in px, kept within 0..[maxValue]. */
class ScrollState(maxValue: Float) : ScrollableState {
    private val offset = StateCell(0f)
    private val mutex = Mutex()
    private val scope = ScrollScope { pixels ->
        val old = value
        val new = (old + pixels).coerceIn(0f, this.maxValue)
        offset.setValue(new)
        new - old
    }

    var maxValue = maxValue
        set(max) {
            field = max
            if (value > max) offset.setValue(max)
        }

    val value: Float
        get() = offset.getValue() as Float

    override fun a(): Boolean = value > 0f

    override fun c(): Boolean = value < maxValue

    override suspend fun d(priority: MutatePriority, block: suspend ScrollScope.() -> Unit) = mutex.withLock { scope.block() }

    override fun toString(): String = "scroll ${Math.round(value)}px"
}

/** An overscroll effect: it sees scrolls and flings before the state does. */
interface OverscrollEffect {
    fun applyToScroll(delta: Long, source: Int, performScroll: MergedLambda): Long

    suspend fun d(velocity: Long, performFling: PerformFling)
}

/** A fling behaviour: flings [scope] from [initialVelocity] px/s and returns the velocity left. */
interface FlingBehavior {
    suspend fun performFling(scope: ScrollScope, initialVelocity: Float): Float
}

/** Exponential friction: the velocity falls as v0·e^(−friction·t); a fling ends below [threshold] px/s. */
class DecaySpec(private val friction: Float, @JvmField val threshold: Float) {
    fun velocityAt(initialVelocity: Float, millis: Long): Float = initialVelocity * exp(-friction * millis / 1000f)

    /** The distance covered after [millis]: the velocity's integral. */
    fun valueAt(initialVelocity: Float, millis: Long): Float = initialVelocity / friction * (1f - exp(-friction * millis / 1000f))

    companion object {
        @JvmField
        val standard = DecaySpec(4f, 1f)
    }
}

/** The default fling behaviour: a decay by [a]. */
class DefaultFlingBehavior(@JvmField val a: DecaySpec) : FlingBehavior {
    override suspend fun performFling(scope: ScrollScope, initialVelocity: Float): Float =
        FlingAnimationContinuation(initialVelocity, this, scope).run()
}

/** A decay animation's value (px) and velocity (px/s). */
class AnimationState(@JvmField var value: Float, @JvmField var velocity: Float) {
    /** The velocity, boxed: what a fling has left when it stops early. */
    fun a(): Any = velocity
}

/** What a frame block sees: the frame's value and velocity, and a way to stop the animation. */
class AnimationScope(private val state: AnimationState) {
    val value: Float
        get() = state.value

    val velocity: Float
        get() = state.velocity

    var cancelled = false
        private set

    fun cancelAnimation() {
        cancelled = true
    }
}

/**
 * Decays [state] by [spec] in 16 ms frames, calling [block] after each, until the velocity is
 * below the spec's threshold or the block cancels. [sequential] is not used.
 */
suspend fun animateDecay(state: AnimationState, spec: DecaySpec, sequential: Boolean, block: FlingFrame) {
    val frame = AnimationScope(state)
    val start = state.value
    val initialVelocity = state.velocity
    var millis = 0L
    while (!frame.cancelled && abs(state.velocity) >= spec.threshold) {
        delay(16)
        millis += 16
        state.value = start + spec.valueAt(initialVelocity, millis)
        state.velocity = spec.velocityAt(initialVelocity, millis)
        block(frame)
    }
}

/**
 * FlingAnimationContinuation's frame block: scrolls [scope] by the frame's step and keeps the
 * velocity left; stops the animation when the scroll takes less than it was given.
 */
class FlingFrame(private val lastValue: ta1, private val scope: ScrollScope, private val velocityLeft: ta1, behaviour: DefaultFlingBehavior) : (AnimationScope) -> Unit {
    override fun invoke(frame: AnimationScope) {
        val delta = frame.value - lastValue.d
        val consumed = scope.scrollBy(delta)
        lastValue.d = frame.value
        velocityLeft.d = frame.velocity
        if (abs(delta - consumed) > 0.5f) frame.cancelAnimation()
    }
}

/** A nested-scroll dispatcher; [a] is the scrollable's own nested-scroll node. */
class NestedScrollDispatcher(@JvmField var a: NestedScrollNode?)

/**
 * A nested-scroll node, attached while [q]. This one takes nothing itself: pre- and post-scroll
 * go on to its nearest attached parent.
 */
open class NestedScrollNode(@JvmField val parent: NestedScrollNode?) {
    @JvmField
    var q = true

    /** The part of [available] this node and its parents take before the child scrolls. */
    open fun o0(source: Int, available: Long): Long = NestedScrollNodes.attachedParent(this)?.o0(source, available) ?: 0L

    /** The part of [available] this node and its parents take after the child consumed [consumed]. */
    open fun M(source: Int, consumed: Long, available: Long): Long = NestedScrollNodes.attachedParent(this)?.M(source, consumed, available) ?: 0L
}

object NestedScrollNodes {
    /** The nearest attached parent of [node], or null. */
    @JvmStatic
    fun attachedParent(node: NestedScrollNode): NestedScrollNode? {
        var parent = node.parent
        while (parent != null && !parent.q) parent = parent.parent
        return parent
    }
}

/** The view a composition is shown in; [scrollChangedMethod] caches ViewTreeObserver's hidden dispatchOnScrollChanged. */
class AndroidComposeView(context: Context) : View(context) {
    companion object {
        @JvmField
        var scrollChangedMethod: Method? = null
    }
}

/** The scrollable's modifier node, attached ([q]) while its place is in the composition and it has an [owner] view. */
class ScrollableNode(@JvmField val owner: AndroidComposeView?) {
    @JvmField
    var q = owner != null
}

object DelegatableNodes {
    /** The view [node] is shown in. */
    @JvmStatic
    fun requireView(node: ScrollableNode): AndroidComposeView = node.owner!!
}

/** The scope a controller's scroll block runs in: it scrolls through the overscroll effect when one applies. */
class NestedScrollScope(private val owner: ScrollDragController) {
    fun scrollBy(offset: Long, source: Int): Long {
        owner.stage = source.toByte()
        val effect = owner.scrollAnimator
        val state = owner.parentNode
        return if (effect != null && (state.c() || state.a())) {
            effect.applyToScroll(offset, source, owner.scrollAction)
        } else {
            owner.scrollBy(owner.decayState, offset, source)
        }
    }
}

/** Selector 14, the one in use: the state's scope becomes the controller's, then [block] runs. */
class ScrollBlock(private val owner: ScrollDragController, private val block: suspend NestedScrollScope.() -> Unit, completion: Any?, selector: Byte) : suspend (ScrollScope) -> Unit {
    override suspend fun invoke(scope: ScrollScope) {
        owner.decayState = scope
        owner.nestedDragHandler.block()
    }
}

/**
 * A fling run as one scroll: the fling behaviour moves the state through a scope that undoes the
 * controller's sign, and the velocity left goes back into [velocity]. A scroll after the node has
 * left the composition cancels the fling.
 */
class FlingScroll(private val owner: ScrollDragController, private val velocity: va1, private val initial: Long, completion: Any?) : suspend (NestedScrollScope) -> Unit {
    override suspend fun invoke(scroll: NestedScrollScope) {
        val behaviour = owner.anchorPolicy ?: return
        val scope = ScrollScope { pixels ->
            if (pixels != 0f && !owner.flingBehavior()) throw CancellationException("the scrollable left the composition")
            owner.applySign(owner.toComponent(scroll.scrollBy(owner.applySignToVector(owner.fromComponent(pixels)), 2)))
        }
        val left = owner.applySign(behaviour.performFling(scope, owner.applySign(owner.toComponent(initial))))
        velocity.d = if (owner.orientation == b01.Horizontal) i42.a(left, 0f, 2, velocity.d) else i42.a(0f, left, 1, velocity.d)
    }
}

/** The fling that ends a drag; returns the velocity used. No nested pre- or post-fling. */
class PerformFling(private val owner: ScrollDragController, completion: Any?) : suspend (Long) -> Long {
    override suspend fun invoke(velocity: Long): Long = kx0.d(velocity, owner.dispatchDrag(velocity).packed)
}

/**
 * Merged one-argument lambdas: 25 is ScrollDragController's scroll action (its argument a packed
 * Offset), 8 MultiLaunchContinuation's drag-end adapter, 14 the overlay's layer block, which sets
 * the layer's alpha from the Float state [target].
 */
class MergedLambda(@JvmField val target: Any?, @JvmField val selector: Byte) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (selector.toInt()) {
        25 -> {
            val owner = target as ScrollDragController
            owner.scrollBy(owner.decayState, value as Long, owner.stage.toInt())
        }
        8 -> (target as OnDragStop).invoke()
        else -> {
            (value as LayerScope).alpha = ((target as ip1).getValue() as Number).toFloat()
            Unit
        }
    }
}

/** Compose's verticalScroll modifier. */
object Scrolling {
    /**
     * Scrolls [modifier]'s node: its drags and flings go through a ScrollDragController over a
     * remembered ScrollState, shown as a "verticalScroll" element.
     */
    @JvmStatic
    fun verticalScroll(modifier: Transform, composer: Composer): Transform {
        composer.startReplaceableGroup(-7)
        var place = composer.rememberedValue()
        if (place === ComposerEmpty.EMPTY) {
            place = ScrollPlace(composer)
            composer.updateRememberedValue(place)
        }
        composer.end(false)
        place as ScrollPlace
        return PointerInputs.pointerInput(modifier, place.state, place.handler).then(Element("verticalScroll", place.state))
    }
}

/** What one scrolling place keeps: the state, the controller that moves it, the fling in progress. */
private class ScrollPlace(private val composer: Composer) : Forgettable {
    val state = ScrollState(0f)
    private val host = ScrollableNode(AndroidComposeView(composer.context))

    // Reversed: a finger moving up (negative y) moves the offset on.
    private val controller = ScrollDragController(state, null, DefaultFlingBehavior(DecaySpec.standard), b01.Vertical, true, NestedScrollDispatcher(NestedScrollNode(null)), host) { host.q }
    private var fling: Job? = null

    val handler = PointerInputEventHandler {
        val node = this as PointerInputNode
        var velocity = 0f
        val request = DragCallbacks(
            { _ ->
                fling?.cancel()
                state.maxValue = contentMax()
                velocity = 0f
            },
            { fling = node.nodeScope().launch { controller.animateScroll(packFloats(0f, velocity), false) } },
            {},
            { change, amount ->
                val millis = change.uptimeMillis - change.previousUptimeMillis
                if (millis > 0) velocity = y(amount) * 1000f / millis
                node.nodeScope().launch(start = CoroutineStart.UNDISPATCHED) { controller.runInContext(MutatePriority.Default) { scrollBy(amount, 1) } }
            },
        )
        MultiLaunchContinuation(this, request, 2).launch()
    }

    /**
     * Nothing is measured here, so each child of the scrolled node counts as a 48 dp row: the
     * largest offset is rows × 48 dp less the window height, at least 0.
     */
    private fun contentMax(): Float {
        val scrolled = composer.root.allNodes().firstOrNull { it.element("verticalScroll")?.values?.get(0) === state } ?: return 0f
        val window = composer.context.resources.displayMetrics.heightPixels
        return Math.max(0f, scrolled.children.size * 48f * composer.density - window)
    }

    override fun forget() {
        host.q = false
        fling?.cancel()
    }
}
