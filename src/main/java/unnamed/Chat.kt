/*
 * Keeps the chat state and streams replies from a chat completions endpoint. ChatViewModel holds a
 * ChatUiState flow; send snapshots it and hands the work to ChatSendJob on a main-thread scope.
 * ChatApi.sendMessage posts the history with streaming and usage reporting on, and reads data
 * lines until [DONE]. Each parsed chunk goes to onJson, and each delta is split into reasoning and
 * content, with the content passing through a think-tag filter. TokenStatsRepository sums the
 * usage objects that onJsonArea hands it.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.EOFException

data class ChatMessage(val role: String, val content: String)

data class ChatUiState(
    @JvmField val history: List<ChatMessage> = emptyList(),
    val input: String = "",
    val isStreaming: Boolean = false,
    val error: String? = null,
    val streamingReasoning: String = "",
    val isDormant: Boolean = false,
)

/** A text sink of the think-tag filter. */
fun interface TextSink {
    suspend fun emit(text: String)
}

class ChatViewModel(val settingsRepository: SettingsRepository, val residentMemoryRepository: ResidentMemoryRepository, val stats: TokenStatsRepository) {
    val _state = MutableStateFlow(ChatUiState())

    @JvmField
    val state: StateFlow<ChatUiState> = _state.asStateFlow()
    /**
     * SupervisorJob keeps one failed child from cancelling the scope and its other children.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun onInputChange(text: String) {
        _state.value = _state.value.copy(input = text)
    }

    /** Sends the typed text; blank input and a send while a reply streams are ignored. */
    fun send() {
        val snapshot = _state.value
        // Both checks use one snapshot, so a tap while isStreaming is true starts no second job.
        if (snapshot.input.isBlank() || snapshot.isStreaming) return
        scope.launch { ChatSendJob(this@ChatViewModel, snapshot, snapshot.input).run(this) }
    }

    /** Adds a chunk's token usage, if it carries one, to the statistics. */
    fun onJsonArea(scope: CoroutineScope, config: SettingsConfig, json: JSONObject) {
        // Chunks with no usage object stop here and change no statistics.
        val usage = json.optJSONObject("usage") ?: return
        scope.launch { stats.add(usage) }
    }
}

/** Token statistics: requests and the summed usage of the replies. */
data class TokenStats(val requests: Int = 0, val prompt: Long = 0, val completion: Long = 0, val total: Long = 0)

class TokenStatsRepository {
    val state = ValueFlow(TokenStats())

    /**
     * Synchronized so two concurrent adds cannot read the same old state and lose one request.
     */
    @Synchronized
    fun add(usage: JSONObject) {
        val s = state.value
        // Each call counts one request. A missing token field adds 0, since optLong defaults to 0.
        state.value = TokenStats(
            s.requests + 1, s.prompt + usage.optLong("prompt_tokens"), s.completion + usage.optLong("completion_tokens"), s.total + usage.optLong("total_tokens"),
        )
    }
}

/**
 * A JSON null becomes an empty string; optString alone would give the text "null" for it.
 */
private fun JSONObject.text(key: String) = if (isNull(key)) "" else optString(key)

object ChatApi {
    /** Streams a reply: reasoning and think spans go to [onReasoning], the answer to [onDelta]. */
    suspend fun sendMessage(
        config: SettingsConfig,
        history: List<ChatMessage>,
        onDelta: (String) -> Unit,
        onReasoning: (String) -> Unit,
        onJson: (JSONObject) -> Unit,
        maxTokens: Int?,
    ) {
        val messages = JSONArray()
        history.forEach { messages.put(JSONObject().put("role", it.role).put("content", it.content)) }
        val body = JSONObject().put("model", config.model).put("messages", messages).put("stream", true)
            .put("stream_options", JSONObject().put("include_usage", true))
        // With a null maxTokens, the body carries no limit.
        if (maxTokens != null) body.put("max_tokens", maxTokens)
        val filter = ThinkTagFilter(TextSink { onDelta(it) }, TextSink { onReasoning(it) })
        Http.open(config.baseUrl, "/chat/completions", config.apiKey, body.toString()).inputStream.bufferedReader().use { reader ->
            while (true) {
                // A stream that closes before its [DONE] line fails with an EOFException instead
                // of ending as a finished reply.
                val line = reader.readLine() ?: throw EOFException("stream ended before [DONE]")
                // Lines without the data prefix, such as the blank lines between events, are
                // skipped.
                if (!line.startsWith("data:")) continue
                // Drops the five characters of "data:" and any surrounding spaces.
                val data = line.substring(5).trim()
                if (data == "[DONE]") break
                val json = JSONObject(data)
                onJson(json)
                // Chunks without a first choice's delta, such as a chunk carrying only usage, have
                // already reached onJson and are skipped here.
                val delta = json.optJSONArray("choices")?.optJSONObject(0)?.optJSONObject("delta") ?: continue
                delta.text("reasoning_content").let { if (it.isNotEmpty()) onReasoning(it) }
                val content = delta.text("content")
                if (content.isNotEmpty()) {
                    // Content goes through the filter rather than straight to onDelta, so think
                    // spans inside it can be routed to onReasoning.
                    filter.buffer.append(content)
                    filter.process(false)
                }
            }
        }
        // Runs once more with true after [DONE], when no further content will arrive.
        filter.process(true)
    }
}
