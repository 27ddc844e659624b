package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.util.Collections
import java.util.WeakHashMap
import kotlin.coroutines.CoroutineContext

// Stand-ins for Compose's State and MutableState, an animated float, collectAsState and the
// producer scope behind it, and two geometry helpers.

interface ip1 {
    fun getValue(): Any?
}

interface ev0 : ip1 {
    fun setValue(value: Any?)
}

/** A state whose writes recompose the compositions that read it. */
open class StateCell(@Volatile private var current: Any?) : ev0 {
    private val readers: MutableSet<Composer> = Collections.synchronizedSet(Collections.newSetFromMap(WeakHashMap()))

    override fun getValue(): Any? {
        Composer.current?.let { readers.add(it) }
        return current
    }

    override fun setValue(value: Any?) {
        if (value == current) return
        current = value
        synchronized(readers) { readers.toList() }.forEach { it.invalidate() }
    }
}

/** A float state that slides to its target in ten 16 ms frames. */
class AnimatedFloat(initial: Float) : StateCell(initial) {
    private var target = initial

    fun animateTo(goal: Float, scope: CoroutineScope) {
        if (goal == target) return
        target = goal
        scope.launch {
            val start = getValue() as Float
            for (step in 1..10) {
                delay(16)
                if (target != goal) return@launch
                setValue(start + (goal - start) * step / 10f)
            }
        }
    }
}

/** The scope a produceState body runs in: the state to write and the coroutine's context. */
class ProduceStateScope(private val state: ev0, override val coroutineContext: CoroutineContext) : ev0 by state, CoroutineScope

private class Produced(val state: StateCell, val job: Job) : Forgettable {
    override fun forget() = job.cancel()
}

object ComposeFunctions {
    @JvmStatic
    fun lerp(start: Float, stop: Float, fraction: Float): Float = start + (stop - start) * fraction

    /** Rotates a packed point by [angle] radians about [pivot]. */
    @JvmStatic
    fun rotate(angle: Float, point: Long, pivot: Long): Long {
        val px = Float.fromBits((pivot shr 32).toInt())
        val py = Float.fromBits(pivot.toInt())
        val dx = Float.fromBits((point shr 32).toInt()) - px
        val dy = Float.fromBits(point.toInt()) - py
        val cos = Math.cos(angle.toDouble()).toFloat()
        val sin = Math.sin(angle.toDouble()).toFloat()
        val x = px + dx * cos - dy * sin
        val y = py + dx * sin + dy * cos
        return packFloats(x, y)
    }

    /** collectAsState: a state that follows [flow] while this place stays in the composition. */
    @JvmStatic
    fun collectAsState(flow: StateFlow<*>, composer: Composer): ip1 {
        composer.startReplaceableGroup(-3)
        val flowChanged = composer.changed(flow)
        var held = composer.rememberedValue()
        if (flowChanged || held === ComposerEmpty.EMPTY) {
            val state = StateCell(flow.value)
            val job = composer.scope.launch {
                CollectContinuation({ scope -> flow.collect { scope.setValue(it) } }, state, 0).collect(this)
            }
            held = Produced(state, job)
            composer.updateRememberedValue(held)
        }
        composer.end(false)
        return (held as Produced).state
    }
}
