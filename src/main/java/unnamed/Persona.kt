package unnamed

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/** The persona the chat always carries (常驻记忆): the assistant's name and its personality. */
class ResidentMemoryRepository(context: Context) {
    private val store = DataStores.create(context.applicationContext, "memory").store
    private val nameKey = PreferenceKey("assistant_name")
    private val infoKey = PreferenceKey("preserved_info")
    val dispatcher = Dispatchers.IO
    val assistantNameFlow: Flow<String> = store.data().map { it[nameKey.text] ?: "" }
    val preservedInfoFlow: Flow<String> = store.data().map { it[infoKey.text] ?: "" }

    suspend fun save(name: String, info: String) {
        store.write(nameKey, name)
        store.write(infoKey, info)
    }
}

/** The persona form: name, personality and the saved flag. */
data class FormState(val firstInput: String, val secondInput: String, val saved: Boolean) {
    companion object {
        /** Bit i of [mask] keeps field i of [s]. */
        fun copyWith(s: FormState, first: String?, second: String?, saved: Boolean, mask: Int) = FormState(
            if (mask and 1 != 0) s.firstInput else first!!,
            if (mask and 2 != 0) s.secondInput else second!!,
            if (mask and 4 != 0) s.saved else saved,
        )
    }
}

class FormModel(val repository: ResidentMemoryRepository) {
    val state = ValueFlow(runBlocking { FormState(repository.assistantNameFlow.first(), repository.preservedInfoFlow.first(), false) })

    fun edit(transform: FormState.() -> FormState) {
        state.value = state.value.transform()
    }

    /** Saves the form (LoadingStateCoroutine type 1). */
    fun save(scope: TaskScope) = CoroutineBuilders.launch(scope, null, LoadingStateCoroutine(this, null, 1), 3)
}
