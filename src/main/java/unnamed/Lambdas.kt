package unnamed

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import com.oriftts.astur.AsturApp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// The main screen's callbacks, one class per merged lambda with only the selectors in use.

/** Selector 13: back, which closes the open page. */
class BackAction(private val viewModel: ChatViewModel, private val navState: ev0, private val selector: Byte) : ValueProvider {
    override fun invoke(): Any {
        if (navState.getValue() != null) navState.setValue(null)
        return Unit
    }
}

/** Selectors 6 to 11 open the persona, about, stats, chat log, model config and settings pages. */
class OpenPage(private val navState: ev0, private val selector: Byte) : ValueProvider {
    override fun invoke(): Any {
        navState.setValue(PAGES[selector - 6])
        return Unit
    }

    companion object {
        val PAGES = listOf("persona", "about", "stats", "chatlog", "modelconfig", "appsettings")
    }
}

/** Selector 4: a swipe that starts at the left edge and goes right by a third of the screen calls [onBack]. */
data class EdgeSwipeBack(private val onBack: ValueProvider, private val selector: Byte) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        val density = this as ScreenDensity
        var startX = 0f
        var travelled = 0f
        val request = DragCallbacks(
            { start -> startX = Float.fromBits((start shr 32).toInt()); travelled = 0f },
            { if (startX < density.dpToPx(24f) && travelled > density.dpToPx(60f)) onBack.invoke() },
            {},
            { _, amount -> travelled += Float.fromBits((amount shr 32).toInt()) },
        )
        MultiLaunchContinuation(this, request, 2).launch()
    }
}

/** Selectors 3, 4, 0, 1, 2 write save quota, show time, keep screen on, haptics and OPPO mode. */
class SettingWriter(private val scope: CoroutineScope, private val application: AsturApp, private val selector: Byte) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        val key = when (selector.toInt()) {
            3 -> SettingsRepository.saveQuotaKey
            4 -> SettingsRepository.showTimeKey
            0 -> SettingsRepository.keepScreenOnKey
            1 -> SettingsRepository.hapticsKey
            else -> SettingsRepository.oppoModeKey
        }
        scope.launch { application.settingsRepository.write(key, value as Boolean) }
        return Unit
    }
}

/** The main screen's pager: a swipe to the left shows the function centre, to the right the chat. */
data class PageSwipe(private val page: ev0) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        val threshold = (this as ScreenDensity).dpToPx(40f)
        var travelled = 0f
        val request = DragCallbacks(
            { travelled = 0f },
            { if (travelled < -threshold) page.setValue(1) else if (travelled > threshold) page.setValue(0) },
            {},
            { _, amount -> travelled += Float.fromBits((amount shr 32).toInt()) },
        )
        MultiLaunchContinuation(this, request, 2).launch()
    }
}
