package unnamed

import com.oriftts.astur.AsturApp
import kotlinx.coroutines.CoroutineExceptionHandler
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/** The saved connection: provider id, base URL, API key and model. */
data class SettingsConfig(val provider: String, val baseUrl: String, val apiKey: String, val model: String)

/** An OpenAI-compatible provider; picking it fills the base URL. */
data class ProviderPreset(val value: String, val label: String, val baseUrl: String) {
    companion object {
        val CUSTOM = ProviderPreset("custom", "自定义", "")
        val ALL = listOf(
            ProviderPreset("deepseek", "DeepSeek", "https://api.deepseek.com/v1"),
            ProviderPreset("gemini", "Google Gemini", "https://generativelanguage.googleapis.com/v1beta/openai"),
            ProviderPreset("grok", "xAI Grok", "https://api.x.ai/v1"),
            ProviderPreset("kimi", "Kimi", "https://api.moonshot.cn/v1"),
            ProviderPreset("zhipu", "智谱", "https://open.bigmodel.cn/api/paas/v4"),
            ProviderPreset("qwen", "通义千问", "https://dashscope.aliyuncs.com/compatible-mode/v1"),
            ProviderPreset("doubao", "字节豆包", "https://ark.cn-beijing.volces.com/api/v3"),
            CUSTOM,
        )

        fun of(value: String) = ALL.firstOrNull { it.value == value } ?: CUSTOM
    }
}

/** The model-config form: preset, URL, key, model, the save and check flags, and the check results. */
data class SettingsState(
    val selectedOption: ProviderPreset,
    val primaryInput: String,
    val secondaryInput: String,
    val tertiaryInput: String,
    val options: List<ProviderPreset>,
    val checking: Boolean,
    val error: String?,
    val saved: Boolean,
    val endpoints: List<String>,
    val statuses: Map<String?, EndpointStatus>,
) {
    companion object {
        /** Bit i of [mask] keeps field i of [s]; a clear bit takes the argument. */
        @Suppress("UNCHECKED_CAST")
        fun copyWith(s: SettingsState, f0: Any?, f1: String?, f2: String?, f3: String?, f4: Any?, f5: Boolean, f6: Any?, f7: Boolean, f9: Map<*, *>?, mask: Int) = SettingsState(
            if (mask and 1 != 0) s.selectedOption else f0 as ProviderPreset,
            if (mask and 2 != 0) s.primaryInput else f1!!,
            if (mask and 4 != 0) s.secondaryInput else f2!!,
            if (mask and 8 != 0) s.tertiaryInput else f3!!,
            if (mask and 16 != 0) s.options else f4 as List<ProviderPreset>,
            if (mask and 32 != 0) s.checking else f5,
            if (mask and 64 != 0) s.error else f6 as String?,
            if (mask and 128 != 0) s.saved else f7,
            s.endpoints,
            if (mask and 512 != 0) s.statuses else f9 as Map<String?, EndpointStatus>,
        )
    }
}

class SettingsModel(val store: SettingsRepository) {
    val state: ValueFlow<SettingsState>

    init {
        val config = store.configFlow.value
        state = ValueFlow(
            SettingsState(ProviderPreset.of(config.provider), config.baseUrl, config.apiKey, config.model, ProviderPreset.ALL, false, null, false,
                EndpointCatalog.entries.map { it.first }, emptyMap())
        )
    }

    fun select(preset: ProviderPreset) {
        state.value = state.value.copy(selectedOption = preset, primaryInput = preset.baseUrl.ifEmpty { state.value.primaryInput })
    }

    fun edit(transform: SettingsState.() -> SettingsState) {
        state.value = state.value.transform()
    }

    /** Saves the form (LoadingStateCoroutine type 2); a failed save shows its message. */
    fun save(scope: TaskScope) {
        edit { copy(error = null) }
        val onError = CoroutineExceptionHandler { _, e -> edit { copy(error = e.message ?: e.toString()) } }
        CoroutineBuilders.launch(scope, onError, LoadingStateCoroutine(this, null, 2), 2)
    }

    /** Checks every catalog endpoint against the saved config (FetchStatusCoroutine type 1). */
    fun check(scope: TaskScope) {
        edit { copy(checking = true, statuses = emptyMap()) }
        CoroutineBuilders.launch(scope, null, FetchStatusCoroutine(this, null), 3).invokeOnCompletion { edit { copy(checking = false) } }
    }
}

typealias NamedPair = Pair<String, String>

/** The API endpoints the check probes against the saved base URL. */
object EndpointCatalog {
    val entries: List<NamedPair> = listOf("models" to "GET /models", "chat" to "POST /chat/completions")
}

enum class EndpointKind { MODELS, CHAT }

enum class StatusKind { RUNNING, SUCCESS, FAILED }

/** An endpoint's check result; only FAILED carries a code (the HTTP code, or -1). */
data class EndpointStatus(val kind: StatusKind, val code: Int?) {
    /** [defaultsMask] is Kotlin's defaults mask: the code is left out. */
    constructor(kind: StatusKind, defaultsMask: Int) : this(kind, null)

    override fun toString() = if (code == null) kind.name else "${kind.name}($code)"
}

/** A failed HTTP call: its code and the message from the answer's body. */
class CodedException(val code: Int, message: String) : IOException(message)

object Http {
    /** Opens a call to [path] under [baseUrl], with the key as a bearer token and [body] as JSON. */
    fun open(baseUrl: String, path: String, apiKey: String, body: String?): HttpURLConnection {
        val connection = URL(baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        connection.connectTimeout = 15000
        connection.readTimeout = 60000
        connection.setRequestProperty("Authorization", "Bearer $apiKey")
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val code = connection.responseCode
        if (code !in 200..299) {
            val text = connection.errorStream?.bufferedReader()?.use { it.readText() } ?: ""
            val message = runCatching { JSONObject(text).getJSONObject("error").getString("message") }.getOrNull()
            throw CodedException(code, message ?: "HTTP $code")
        }
        return connection
    }

    fun probe(kind: EndpointKind, config: SettingsConfig): String {
        val body = if (kind == EndpointKind.MODELS) null
        else JSONObject().put("model", config.model).put("max_tokens", 1)
            .put("messages", org.json.JSONArray().put(JSONObject().put("role", "user").put("content", "ping"))).toString()
        return open(config.baseUrl, if (kind == EndpointKind.MODELS) "/models" else "/chat/completions", config.apiKey, body)
            .inputStream.bufferedReader().use { it.readText() }
    }
}

/** The blocks the state machines run on the IO dispatcher: 0 probes an endpoint, 2 saves the persona. */
class IoBlock(private val first: Any?, private val second: Any?, completion: Resumable?, private val selector: Int) : BinaryFunction {
    override fun invoke(scope: Any?, continuation: Any?): Any? = when (selector) {
        0 -> Http.probe(first as EndpointKind, second as SettingsConfig)
        else -> runSuspend(continuation) { AsturApp.instance.residentMemoryRepository.save(first as String, second as String) }
    }
}

/** Selector 4 writes the model config into the settings store. */
class StoreBlock(private val config: Any?, completion: Resumable?, private val selector: Int) : BinaryFunction {
    override fun invoke(scope: Any?, continuation: Any?): Any? =
        runSuspend(continuation) { AsturApp.instance.settingsRepository.saveConfig(config as SettingsConfig) }
}
