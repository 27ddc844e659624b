/*
 * Sends one user message to the chat model and streams the reply into the view model's state. run
 * first reads the config and stops with an error if the base URL, API key or model is blank. It
 * then builds the request history, with an optional system message from resident memory, and shows
 * a blank assistant placeholder. Next it calls ChatApi.sendMessage on the IO dispatcher. Each
 * reply or reasoning chunk goes through publishReply, and once the placeholder is shown, the
 * finally block clears the streaming flags on every exit path.
 */
package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

class ChatSendJob(
    private val viewModel: ChatViewModel,
    private val uiState: ChatUiState,
    private val userInput: String,
) {

    suspend fun run(scope: CoroutineScope) {
        val settingsRepository = viewModel.settingsRepository
        val config = settingsRepository.configFlow.first()

        if (config.baseUrl.isBlank() || config.apiKey.isBlank() || config.model.isBlank()) {
            viewModel._state.value = uiState.copy(error = "请先左滑到配置页，填好 URL / API Key / 模型")
            return
        }

        // A failed read of any of these flows falls back to false or an empty string, so a memory
        // or settings error does not block sending.
        val isContinueMode = runCatching { settingsRepository.continueModeFlow.first() }.getOrDefault(false)
        val userResidentInfo = runCatching { viewModel.residentMemoryRepository.assistantNameFlow.first() }.getOrDefault("")
        val aiResidentInfo = runCatching { viewModel.residentMemoryRepository.preservedInfoFlow.first() }.getOrDefault("")

        // 常驻记忆作为系统消息放在上下文最前面
        val memoryParts = mutableListOf<String>()
        if (userResidentInfo.isNotBlank()) memoryParts.add("你的名字是" + userResidentInfo.trim())
        if (aiResidentInfo.isNotBlank()) memoryParts.add(aiResidentInfo.trim())
        val memoryPrefix = memoryParts.joinToString("；")

        val baseHistory = uiState.history.toMutableList().apply { add(ChatMessage("user", userInput)) }
        // The system message goes only into the request; baseHistory, which the UI shows, never
        // contains it.
        val historyWithMemory: List<ChatMessage> = if (memoryPrefix.isBlank()) {
            baseHistory
        } else {
            listOf(ChatMessage("system", memoryPrefix)) + baseHistory
        }

        viewModel._state.value = uiState.copy(
            history = baseHistory + ChatMessage("assistant", ""), // 流式占位显示给用户
            input = "",
            isStreaming = true,
            error = null,
            streamingReasoning = "",
        )

        // Set by the first reply delta; from then on publishReply hides the reasoning text.
        var reasoningDone = false
        val replyBuffer = StringBuilder()
        val reasoningBuffer = StringBuilder()

        try {
            // Continue mode caps the response at 300 tokens; otherwise null is passed as the
            // limit.
            val maxTokens = if (isContinueMode) 300 else null

            withContext(Dispatchers.IO) {
                // The callbacks capture replyBuffer, reasoningBuffer and reasoningDone, and mutate
                // them as chunks arrive.
                ChatApi.sendMessage(
                    config,
                    history = historyWithMemory,
                    onDelta = { text ->
                        reasoningDone = true
                        replyBuffer.append(text)
                        publishReply(baseHistory, replyBuffer, reasoningDone, reasoningBuffer)
                    },
                    onReasoning = { text ->
                        reasoningBuffer.append(text)
                        publishReply(baseHistory, replyBuffer, reasoningDone, reasoningBuffer)
                    },
                    onJson = { json -> viewModel.onJsonArea(scope, config, json) },
                    maxTokens = maxTokens,
                )
            }

            // 内容为空 → 抛异常，由下方 catch 处理
            if (replyBuffer.isBlank()) {
                throw IllegalStateException("模型未返回正式回答，请重试")
            }

            // One last publish after streaming ends, so the state holds the full buffers.
            publishReply(baseHistory, replyBuffer, reasoningDone, reasoningBuffer)
        } catch (e: CancellationException) {
            // Rethrown so cancellation propagates; the finally block still resets the streaming
            // flags.
            throw e
        } catch (e: Exception) {
            // A blank buffer means the last history entry is still a blank assistant entry, so
            // dropLast(1) removes just that entry and the user message stays.
            if (replyBuffer.isBlank()) {
                viewModel.updateState {
                    copy(
                        history = history.dropLast(1),
                        error = e.message ?: "请求失败",
                        streamingReasoning = "",
                    )
                }
                return
            } else {
                // A partial reply is kept on screen, and the error is shown next to it.
                publishReply(baseHistory, replyBuffer, reasoningDone, reasoningBuffer)
                viewModel.updateState { copy(error = "连接中断：" + e.message) }
            }
        } finally {
            viewModel.updateState { copy(isStreaming = false, isDormant = false, streamingReasoning = "") }
        }
    }

    /**
     * Rebuilds history from baseHistory plus the whole buffer each time. The last entry is
     * therefore replaced, not appended, so three deltas still leave exactly one assistant message.
     */
    private fun publishReply(
        baseHistory: List<ChatMessage>,
        reply: StringBuilder,
        reasoningDone: Boolean,
        reasoning: StringBuilder,
    ) {
        viewModel.updateState {
            copy(
                history = baseHistory + ChatMessage("assistant", reply.toString()),
                streamingReasoning = if (reasoningDone) "" else reasoning.toString(),
            )
        }
    }

    /**
     * Applies transform to the current state value and stores the result.
     */
    private fun ChatViewModel.updateState(transform: ChatUiState.() -> ChatUiState) {
        _state.value = _state.value.transform()
    }
}
