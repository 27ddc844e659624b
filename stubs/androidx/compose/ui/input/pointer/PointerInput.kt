package androidx.compose.ui.input.pointer

// Stand-in for Compose's pointer-input contracts: the scope a pointer handler runs in, and the
// handler itself.

interface PointerInputScope

fun interface PointerInputEventHandler {
    suspend operator fun PointerInputScope.invoke()
}
