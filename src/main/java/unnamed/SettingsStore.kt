/*
 * Backs the app's settings with Jetpack DataStore preference files. DataStores hands out one
 * StoreHandle per file path, PreferenceStore writes strings or booleans under a PreferenceKey, and
 * SettingFlow maps the store's Preferences stream to either the model config or one switch.
 * FlowUtils.stateIn turns such a flow into a ValueFlow that already holds the stored value when it
 * returns, then follows later emissions on the given scope. The SettingsRepository extensions
 * write switches and the four config fields through that same store, so readers of the flows see
 * the writes once DataStore commits them.
 */
package unnamed

import android.content.Context
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalForInheritanceCoroutinesApi
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import java.io.File

/** One preference file a process, in the app's files dir. */
object DataStores {
    /**
     * Keyed by absolute file path and guarded by synchronizing on the map itself, since DataStore
     * must not have two instances active on one file.
     */
    private val handles = HashMap<String, StoreHandle>()

    @JvmStatic
    fun create(context: Context): StoreHandle = create(context, "settings")

    /**
     * Asking twice for the same name returns the same handle, so callers share one DataStore per
     * file; the file is filesDir/<name>.preferences_pb, e.g. "memory" gives memory.preferences_pb.
     */
    fun create(context: Context, name: String): StoreHandle {
        val file = File(context.filesDir, "$name.preferences_pb")
        return synchronized(handles) {
            handles.getOrPut(file.absolutePath) {
                // DataStore calls the file lambda itself and runs its reads and writes in this IO
                // scope.
                StoreHandle(PreferenceStore(PreferenceDataStoreFactory.create(scope = CoroutineScope(Dispatchers.IO + SupervisorJob())) { file }))
            }
        }
    }
}

class StoreHandle(@JvmField val store: PreferenceStore)

class PreferenceStore(private val dataStore: androidx.datastore.core.DataStore<Preferences>) {
    fun data(): Flow<Preferences> = dataStore.data

    suspend fun write(key: PreferenceKey, value: Any) {
        // Booleans go under the key's boolean form and anything else is cast to String, so a value
        // of another type fails with ClassCastException inside the edit.
        dataStore.edit { if (value is Boolean) it[key.flag] = value else it[key.text] = value as String }
    }
}

/** A setting's name; the store keeps strings and flags under it. */
data class PreferenceKey(val name: String) {
    /**
     * Both getters build a new DataStore key on each access from the same name.
     */
    val text get() = stringPreferencesKey(name)
    val flag get() = booleanPreferencesKey(name)
}

/** Selector 0 reads the model config, 1 to 5 the switches (false when unset). */
class SettingFlow(private val upstream: Flow<Preferences>, private val selector: Byte) : Flow<Any?> {
    /**
     * Each upstream Preferences emission is mapped through read and passed on, so this flow emits
     * on every store change, including changes to keys it does not read.
     */
    override suspend fun collect(collector: FlowCollector<Any?>) = upstream.collect { collector.emit(read(it)) }

    /**
     * The selector must be 0 to 5: n from 1 to 5 reads switchKeys[n - 1], e.g. 2 reads
     * showTimeKey.
     */
    private fun read(p: Preferences): Any = when (selector.toInt()) {
        // Missing fields fall back to the custom preset's value for the provider and empty strings
        // for the rest, so an empty store gives a config with blank URL, key and model.
        0 -> SettingsConfig(
            p[SettingsRepository.providerKey.text] ?: ProviderPreset.CUSTOM.value,
            p[SettingsRepository.baseUrlKey.text] ?: "",
            p[SettingsRepository.apiKeyKey.text] ?: "",
            p[SettingsRepository.modelKey.text] ?: "",
        )
        else -> p[switchKeys[selector - 1].flag] ?: false
    }

    companion object {
        /**
         * The order fixes which selector reads which switch.
         */
        val switchKeys = listOf(
            SettingsRepository.saveQuotaKey, SettingsRepository.showTimeKey, SettingsRepository.keepScreenOnKey,
            SettingsRepository.hapticsKey, SettingsRepository.oppoModeKey,
        )
    }
}

/** A state flow whose holder may also replace its value. */
@OptIn(ExperimentalForInheritanceCoroutinesApi::class)
class ValueFlow<T>(initial: T) : MutableStateFlow<T> by MutableStateFlow(initial) {
    fun updateState(expected: Any?, newValue: T) {
        value = newValue
    }
}

object FlowUtils {
    /** Starts from the stored value, so a read right after start sees it, then follows the flow. */
    @JvmStatic
    fun <T> stateIn(flow: Flow<T>, scope: CoroutineScope): ValueFlow<T> {
        // runBlocking blocks the calling thread until the flow's first emission, so the caller
        // waits for DataStore to read the file before getting a state.
        val state = ValueFlow(runBlocking { flow.first() })
        // Collection lasts as long as scope does; the first emission is written again, which
        // leaves the value as it was.
        scope.launch { flow.collect { state.value = it } }
        return state
    }
}

object Scopes {
    /**
     * SupervisorJob keeps one failed child from cancelling the other work on this shared
     * Default-dispatcher scope.
     */
    @JvmField
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
}

/** Writes a switch. */
suspend fun SettingsRepository.write(key: PreferenceKey, value: Boolean) = (dataStore.store).write(key, value)

/** Writes the model config. */
suspend fun SettingsRepository.saveConfig(config: SettingsConfig) {
    val store = dataStore.store
    // These are four separate edits, so a reader of the config flow may see some fields new and
    // some still old in between.
    store.write(SettingsRepository.providerKey, config.provider)
    store.write(SettingsRepository.baseUrlKey, config.baseUrl)
    store.write(SettingsRepository.apiKeyKey, config.apiKey)
    store.write(SettingsRepository.modelKey, config.model)
}
