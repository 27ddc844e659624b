/*
 * Runs a decay animation for a fling of targetOffset with scrollConfig's setting a, returning
 * targetOffset unchanged when its magnitude is at most 1.
 */
package unnamed

import java.util.concurrent.CancellationException

class FlingAnimationContinuation(
    private val targetOffset: Float,
    private val scrollConfig: DefaultFlingBehavior,
    private val velocityRef: ScrollScope,
) {
    suspend fun run(): Float {
        if (Math.abs(targetOffset) <= 1.0f) {
            return targetOffset
        }
        val ta = ta1()
        ta.d = targetOffset
        val ta2 = ta1()
        val s = AnimationState(0.0f, targetOffset)
        try {
            val a = scrollConfig.a
            val x1 = FlingFrame(ta2, velocityRef, ta, scrollConfig)
            animateDecay(s, a, false, x1)
        } catch (e: CancellationException) {
            // If the decay is cancelled, ta.d takes the state's current value, so the caller gets
            // the point reached instead of the target.
            ta.d = (s.a() as Number).toFloat()
        }
        return ta.d
    }
}
