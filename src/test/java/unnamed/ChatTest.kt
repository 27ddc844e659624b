/*
 * Robolectric tests of the chat view model against a local echo chat server. They cover a streamed
 * reply with its reasoning, the persona and quota reaching the request, and each kind of failure.
 * A last test feeds chunks straight to the think-tag filter that splits reasoning from shown text.
 */
package unnamed

import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {
    private val viewModel = ChatViewModel(app.settingsRepository, app.residentMemoryRepository, app.stats)
    private val state get() = viewModel.state.value

    /**
     * Snapshots the state before sending and waits for any change, so the test goes on only after
     * send has reacted, even when that reaction is just an error.
     */
    private fun send(text: String) {
        viewModel.onInputChange(text)
        val before = state
        viewModel.send()
        waitUntil { state != before }
    }

    @Test
    fun aReplyStreamsWithItsReasoningAndWithoutTheThinkSpan() {
        // The 20 ms delay slows the stream enough for the partial reasoning to be seen before the
        // reply ends.
        configure(chatServer(delay = 20).url)
        send("hello there")
        waitUntil { state.streamingReasoning.startsWith("The user sent 1 messages") }
        waitUntil { !state.isStreaming }
        assertEquals(listOf(ChatMessage("user", "hello there"), ChatMessage("assistant", "You said: hello there")), state.history)
        // Reasoning is held only while streaming and is cleared once the reply completes; the
        // think span never reaches the history.
        assertEquals("", state.streamingReasoning)
        assertNull(state.error)
        // The stats record this one request and its token usage.
        assertEquals(TokenStats(1, 2, 4, 6), app.stats.state.value)
    }

    @Test
    fun thePersonaAndTheQuotaGoIntoTheRequest() {
        configure(chatServer().url)
        runBlocking {
            app.residentMemoryRepository.save("Mia", "cheerful")
            app.settingsRepository.write(SettingsRepository.saveQuotaKey, true)
        }
        // Sends 400 words: the echoed reply starts with the persona prefix, and with the quota on
        // it comes to 300 space-separated pieces, fewer than a full echo.
        send(List(400) { "w$it" }.joinToString(" "))
        waitUntil { !state.isStreaming }
        val answer = state.history.last().content.split(" ")
        assertEquals(listOf("[你的名字是Mia；cheerful]", "You", "said:", "w0"), answer.take(4))
        assertEquals(300, answer.size)
    }

    @Test
    fun failuresShowTheirError() {
        // With no config saved, send fails at once and the typed text stays in the input.
        send("no config yet")
        assertEquals("请先左滑到配置页，填好 URL / API Key / 模型", state.error)
        assertEquals("no config yet", state.input)

        configure(chatServer().url, key = "wrong")
        send("hi")
        waitUntil { !state.isStreaming }
        // A rejected request shows the server's error text and leaves only the user's message in
        // the history.
        assertEquals("Incorrect API key provided", state.error)
        assertEquals(listOf(ChatMessage("user", "hi")), state.history)

        val server = chatServer(delay = 200)
        configure(server.url)
        send("one two three four")
        waitUntil { state.history.last().content.startsWith("You") }
        // Stopping the server mid-stream keeps the partial reply and reports a connection error.
        server.stop(0)
        waitUntil { !state.isStreaming }
        assertTrue(state.error!!.startsWith("连接中断："))
        assertTrue(state.history.last().content.startsWith("You"))

        configure(chatServer(delay = 200).url)
        send("five six seven")
        waitUntil { state.history.last().content.startsWith("You") }
        // Cancelling the view model's scope ends streaming without setting an error.
        viewModel.scope.cancel()
        waitUntil { !state.isStreaming }
        assertNull(state.error)
    }

    @Test
    fun thinkTagFilterSplitsTagsAcrossChunks() {
        val shown = StringBuilder()
        val thought = StringBuilder()
        val filter = ThinkTagFilter(TextSink { shown.append(it) }, TextSink { thought.append(it) })
        runBlocking {
            // The tag is split across chunks and the whitespace around the span is dropped. "<b"
            // is shown because it cannot start the tag, while the final "<" is held back.
            for (chunk in listOf("  \n<thi", "nk>plan</think>  Hi", " a<b", " <")) {
                filter.buffer.append(chunk)
                filter.process(false)
            }
            assertEquals("Hi a<b ", shown.toString())
            // process(true) flushes what was held back, here the trailing "<".
            filter.process(true)
        }
        assertEquals("plan", thought.toString())
        assertEquals("Hi a<b <", shown.toString())
    }
}
