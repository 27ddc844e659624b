/*
 * Drives MainActivity under Robolectric with simulated swipes and taps on the composed node tree,
 * and reads the screen back as dumped text. The tests open each page from the feature menu and
 * close it with back, and check that the switches persist across a restart. They also check each
 * switch's effect on the screen, the window flags, edge-swipe back and vibration. The last test
 * checks that the back callback keeps the page state it was built with until the view model
 * changes.
 */
package unnamed

import android.os.Vibrator
import android.view.WindowManager
import com.oriftts.astur.presentation.MainActivity
import kotlinx.coroutines.MainScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    /**
     * Swipes horizontally at mid height between fractions of the screen width, idling 20 ms at
     * each step and 50 ms at the end; e.g. 0.8 to 0.2 is a leftward swipe across most of the
     * width.
     */
    private fun swipe(root: LayoutNode, fromX: Float, toX: Float) {
        val metrics = app.resources.displayMetrics
        val y = metrics.heightPixels / 2f
        Gestures.swipe(root, fromX * metrics.widthPixels, y, toX * metrics.widthPixels, y, 10) { idleFor(20) }
        idleFor(50)
    }

    /**
     * A leftward swipe reaches the feature menu, where the entry is tapped.
     */
    private fun MainActivity.open(entry: String) {
        swipe(composer.root, 0.8f, 0.2f)
        tap(entry)
    }

    /**
     * Starts almost at the left edge and drags right; the tests use it as a back gesture.
     */
    private fun MainActivity.edgeSwipe() = swipe(composer.root, 0.005f, 0.7f)

    @Test
    fun theMainScreenOpensEachPageAndBackClosesIt() {
        val activity = launchActivity()
        // The chat screen comes first, with an empty input and a send button.
        assertTrue(activity.screen().startsWith("Astur AI\n[输入消息: ]\n<发送>"))
        swipe(activity.composer.root, 0.8f, 0.2f)
        assertTrue(activity.screen().startsWith("功能中心"))
        val pages = mapOf(
            "人物设定" to "  [名字: ]\n  性格\n  [性格: ]\n  <保存>",
            "关于" to "  (image ic_launcher_background)\n  (image ic_launcher_foreground \"应用图标\")\n  Astur\n",
            "Token 统计" to "  请求次数：0\n  输入 Token：0",
            "聊天记录" to "  聊天记录\n  暂无聊天记录，去聊一条就有了",
            "模型配置" to "  [URL: ]\n  [API Key: ]\n  [模型: ]\n  <保存>\n  <检查接口>",
            "设置" to "  节省额度  限制回复长度，节省 Token  (off)",
        )
        for ((entry, lines) in pages) {
            activity.tap(entry)
            // The screen text is passed as the failure message, to show what was there instead.
            assertTrue(activity.screen(), activity.screen().contains(lines))
            activity.onBackPressed()
            idleFor(50)
            // After back, the page's lines are gone again.
            assertFalse(activity.screen().contains(lines))
        }
    }

    @Test
    fun eachSwitchFlipsAndStaysSetAfterARestart() {
        val rows = listOf("节省额度", "显示时间", "保持屏幕常亮", "振动反馈", "OPPO Watch 模式")
        val activity = launchActivity()
        activity.open("设置")
        for (row in rows) {
            activity.tap(row)
            // Each tap is waited on until its row shows (on), because the switch goes through the
            // store before the screen updates.
            waitUntil { activity.screen().lines().any { it.contains(row) && it.endsWith("(on)") } }
        }
        activity.finish()
        val again = launchActivity()
        again.open("设置")
        // A new activity reads the stored switches, so all five rows are on.
        assertEquals(5, again.screen().lines().count { it.endsWith("(on)") })
    }

    @Test
    fun theSwitchesTakeEffect() {
        configure(chatServer().url)
        val activity = launchActivity()
        activity.open("设置")
        activity.tap("显示时间")
        // With the time shown, one line reads two digits, a colon and two digits.
        waitUntil { activity.screen().lines().any { it.matches(Regex("\\d\\d:\\d\\d")) } }
        activity.tap("保持屏幕常亮")
        waitUntil { activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0 }
        activity.edgeSwipe()
        // While OPPO Watch mode is off, an edge swipe does not leave the settings page.
        assertTrue(activity.screen().contains("(on)"))
        activity.tap("OPPO Watch 模式")
        waitUntil { activity.screen().lines().any { it.startsWith("  OPPO") && it.endsWith("(on)") } }
        activity.edgeSwipe()
        // With OPPO Watch mode on, the same swipe goes back to the feature menu.
        assertFalse(activity.screen().contains("(on)"))
        assertTrue(activity.screen().startsWith("功能中心"))
        activity.open("设置")
        activity.tap("振动反馈")
        activity.onBackPressed()
        idleFor(50)
        swipe(activity.composer.root, 0.2f, 0.8f)
        activity.tap("输入消息")
        activity.type("输入消息", "hi")
        activity.tap("发送")
        waitUntil { activity.viewModel.state.value.history.size == 2 && !activity.viewModel.state.value.isStreaming }
        // With haptics on, sending a message and getting its reply leaves the vibrator having run
        // for 40 ms.
        assertEquals(40L, shadowOf(activity.getSystemService(Vibrator::class.java)).milliseconds)
    }

    @Test
    fun theBackCallbackKeepsItsPageStateUntilTheViewModelChanges() {
        // Both nav cells start on the about page; the screen is composed with first, then
        // recomposed with second.
        val first = StateCell("about")
        val second = StateCell("about")
        var nav = first
        var viewModel = ChatViewModel(app.settingsRepository, app.residentMemoryRepository, app.stats)
        val off = StateCell(false)
        val composer = Composer(app, emptyMap(), RunContext { c, _ ->
            MainScreenContent(true, viewModel, nav, app.settingsModel, app.stats, StateCell(1f), StateCell(true), app.formModel, MainScope(), app, nav, off, off, off, off, off)
                .invoke(BoxScope.INSTANCE, c, 0)
        })
        composer.compose()
        nav = second
        composer.compose()
        // The back callback still holds first, so only first is cleared.
        swipe(composer.root, 0.005f, 0.7f)
        assertEquals(null, first.getValue())
        assertEquals("about", second.getValue())
        // A new view model makes the callback be built again with the current nav cell, so the
        // next swipe clears second.
        viewModel = ChatViewModel(app.settingsRepository, app.residentMemoryRepository, app.stats)
        composer.compose()
        swipe(composer.root, 0.005f, 0.7f)
        assertEquals(null, second.getValue())
    }
}
