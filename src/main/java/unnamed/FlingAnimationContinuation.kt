package unnamed

import java.util.concurrent.CancellationException

class FlingAnimationContinuation(
    private val targetOffset: Float,
    private val scrollConfig: du,
    private val velocityRef: fh1,
) {
    suspend fun run(): Float {
        // Offsets of magnitude 1 or less return as-is without animating.
        if (Math.abs(targetOffset) <= 1.0f) {
            return targetOffset
        }
        val ta = ta1()
        ta.d = targetOffset
        val ta2 = ta1()
        val s = vk.a(0.0f, targetOffset, 28)
        try {
            val a = scrollConfig.a
            val x1 = x8(ta2, velocityRef, ta, scrollConfig)
            ph0.i(s, a, false, x1)
        } catch (e: CancellationException) {
            // On cancellation the result is the value reached so far, not the target.
            ta.d = (s.a() as Number).toFloat()
        }
        return ta.d
    }
}
