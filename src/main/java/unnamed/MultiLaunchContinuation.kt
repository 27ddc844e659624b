/*
 * Feeds pointer input from repository into the callbacks in request in one of three ways, chosen
 * only by the mode byte; launch suspends for as long as the chosen call runs.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.coroutineScope

class MultiLaunchContinuation(
    private val repository: PointerInputScope,
    private val request: DragCallbacks,
    private val mode: Byte,
) {
    suspend fun launch() {
        // mode 0 goes through coroutineScope, mode 1 through awaitEachGesture with a DragWithoutSlop,
        // any other value builds a DragWithSlop.
        when (mode) {
            0.toByte() -> {
                // DragsWithoutSlop always gets mode byte 1 here, whatever this object's own mode
                // is.
                coroutineScope(
                    DragsWithoutSlop(
                        repository,
                        request,
                        null,
                        1.toByte()
                    )
                )
            }

            1.toByte() -> {
                awaitEachGesture(
                    repository,
                    DragWithoutSlop(
                        request,
                        null
                    )
                )
            }

            else -> {
                // The request feeds OnDragStart, two OnDragStop variants and OnDrag; their wrappers go to
                // DragWithSlop with fresh AwaitTouchSlop and va1.
                val xp = OnDragStart(request, 0.toByte())
                val yp = OnDragStop(request, 0.toByte())
                // yp and yp1 wrap the same request with mode bytes 0 and 1; yp reaches
                // DragWithSlop only through the MergedLambda p1, while yp1 is passed directly.
                val yp1 = OnDragStop(request, 1.toByte())
                val j1 = OnDrag(request, 8.toByte())
                val wi1 = OnSlopDragStart(xp, 5.toByte())
                val p1 = MergedLambda(yp, 8.toByte())
                // hc1 and va are created anew on each launch call, not kept on this object.
                val hc1 = AwaitTouchSlop(6.toByte())
                val va = va1()
                awaitEachGesture(
                    repository, DragWithSlop(
                        hc1,
                        va,
                        null,
                        wi1,
                        j1,
                        yp1,
                        p1,
                        null
                    )
                )
            }
        }
    }
}
