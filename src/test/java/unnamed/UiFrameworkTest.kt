/*
 * Checks UI framework pieces. It tests how a modifier chain prints, folds, matches and compares,
 * and that writing state read during composition recomposes the activity's screen. It also checks
 * the ops CheckmarkPainter records for checked and unchecked boxes at full and partial progress.
 */
package unnamed

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiFrameworkTest {
    @Test
    fun composedTransformFoldsOuterToInner() {
        // then skips the companion, so the chain holds three elements.
        val chain = Element("a").then(Element("b", 1)).then(ModifierCompanion.INSTANCE).then(Element("c"))
        assertEquals("[a, b[1], c]", chain.toString())
        // The fold starts from "" and visits elements from outer to inner, giving "abc".
        assertEquals("abc", chain.run({ acc, e -> acc as String + (e as Element).name }, ""))
        assertTrue(chain.accepts { it is Element })
        // accepts needs every element to match, so element b makes it false.
        assertFalse(chain.accepts { (it as Element).name != "b" })
        val same = Element("a").then(Element("b", 1)).then(Element("c"))
        assertEquals(same, chain)
        assertEquals(same.hashCode(), chain.hashCode())
        // The same elements in another order make a different chain.
        assertNotEquals(Element("c").then(Element("b", 1)).then(Element("a")), chain)
    }

    @Test
    fun writingAReadStateRecomposesTheScreen() {
        val activity = launchActivity()
        assertTrue(activity.screen().contains("[输入消息: ]"))
        // The input is changed directly on the view model, not through a tap, and shows on screen
        // after 50 ms of idling.
        activity.viewModel.onInputChange("hi")
        idleFor(50)
        assertTrue(activity.screen().contains("[输入消息: hi]"))
    }

    private fun draw(checked: Boolean, progress: Float): List<DrawScope.Op> {
        val ops = ArrayList<DrawScope.Op>()
        // Records the painter's draw ops for one box, with progress as the animated value.
        CheckmarkPainter(false, checked, 1L, AnimatedFloat(progress), 2L, false).invoke(DrawScope(2f, 104f, 64f, ops))
        return ops
    }

    @Test
    fun checkmarkDrawsTheDotAndGrowsItsMark() {
        val full = draw(true, 1f)
        assertArrayEquals(floatArrayOf(18f, 42f, 32f), full[0].values, 1e-4f)
        assertEquals(listOf(0f, 1f, 0f, 1f), full[1].points.map { it[0] })
        assertArrayEquals(floatArrayOf(4f, 20f), full[1].values, 0f)
        // At a quarter of the progress, the first op's first two values shrink while the third
        // stays 32, and the second op has two points instead of four.
        val quarter = draw(true, 0.25f)
        assertArrayEquals(floatArrayOf(13.5f, 29.25f, 32f), quarter[0].values, 1e-4f)
        assertEquals(2, quarter[1].points.size)
        // Unchecked, the second op's points differ from the checked ones, and at full progress
        // there are again four of them.
        val unchecked = draw(false, 0.25f)[1].points
        assertArrayEquals(floatArrayOf(0f, 41.35f, 16.6f), unchecked[0], 1e-3f)
        assertArrayEquals(floatArrayOf(1f, 35.35f, 22.6f), unchecked[1], 1e-3f)
        assertEquals(4, draw(false, 1f)[1].points.size)
    }
}
