/*
 * Robolectric tests of the settings and persona models over the app's DataStore-backed
 * repositories. They cover when the saved flag clears after a config or persona save, and the
 * endpoint check's status for each endpoint. They also cover cancelling the flag wait, the masked
 * copy helper, and reading a stored switch at start.
 */
package unnamed

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun configSaveShowsTheFlagForTwoSecondsAndIsReadAnew() {
        val model = app.settingsModel
        // Picking the kimi preset fills the provider and base URL, so only the key and model are
        // edited.
        model.select(ProviderPreset.of("kimi"))
        model.edit { copy(secondaryInput = "sk-1", tertiaryInput = "moonshot-v1-8k") }
        model.save(MainScope())
        waitUntil { model.state.value.saved }
        // The flag still holds at 1.9 s and is gone by 2.1 s, bracketing its two-second lifetime.
        idleFor(1900)
        assertTrue(model.state.value.saved)
        idleFor(200)
        assertFalse(model.state.value.saved)
        val config = SettingsConfig("kimi", "https://api.moonshot.cn/v1", "sk-1", "moonshot-v1-8k")
        // A fresh model over a fresh repository reads the saved config back from the store.
        assertEquals(config, SettingsModel(SettingsRepository(app)).store.configFlow.value)
    }

    @Test
    fun endpointCheckRecordsEveryEndpoint() {
        val server = chatServer()
        val model = app.settingsModel
        // Runs one check to completion and returns the status map as text.
        fun check(): String {
            model.check(MainScope())
            waitUntil { !model.state.value.checking }
            return model.state.value.statuses.toString()
        }
        configure(server.url, model = "nope")
        // A bad model name passes the model list but the chat call gets 404; a bad key fails both
        // with 401; with the server down both record -1.
        assertEquals("{models=SUCCESS, chat=FAILED(404)}", check())
        configure(server.url, key = "wrong")
        assertEquals("{models=FAILED(401), chat=FAILED(401)}", check())
        server.stop(0)
        assertEquals("{models=FAILED(-1), chat=FAILED(-1)}", check())
    }

    @Test
    fun personaSaveFeedsTheMemory() {
        val model = app.formModel
        model.edit { FormState("Mia", "cheerful", false) }
        model.save(MainScope())
        waitUntil { model.state.value.saved }
        assertEquals("Mia", runBlocking { model.repository.assistantNameFlow.first() })
        assertEquals("cheerful", runBlocking { model.repository.preservedInfoFlow.first() })
        // The persona flag clears within 1.5 s, sooner than the config page's two seconds.
        idleFor(1500)
        assertFalse(model.state.value.saved)
    }

    @Test
    fun aCancelledSaveStopsItsFlagWait() {
        val model = app.formModel
        val scope = MainScope()
        model.save(scope)
        waitUntil { model.state.value.saved }
        // Cancelling the scope after the flag is set stops the coroutine that would clear it, so
        // the flag stays set.
        scope.cancel()
        idleFor(1500)
        assertTrue(model.state.value.saved)
    }

    @Test
    fun copyMasksReplaceOnlyTheirField() {
        val saved = app.settingsModel.state.value.copy(saved = true, statuses = mapOf("models" to EndpointStatus(StatusKind.SUCCESS, 2)))
        val running = mapOf<String?, EndpointStatus>("chat" to EndpointStatus(StatusKind.RUNNING, 2))
        // Both results are checked against the data-class copy, so each mask is shown to replace
        // only the field its call changes.
        assertEquals(saved.copy(statuses = running), SettingsState.copyWith(saved, null, null, null, null, null, false, null, false, running, 511))
        assertEquals(saved.copy(saved = false), SettingsState.copyWith(saved, null, null, null, null, null, false, null, false, null, 895))
    }

    @Test
    fun aStoredSwitchIsReadAtStart() {
        runBlocking { app.settingsRepository.write(SettingsRepository.showTimeKey, true) }
        // showTimeKey is the second switch key, the one selector 2 reads, and a repository built
        // after the write already holds it.
        assertEquals(true, SettingsRepository(app).settingFlow2.value)
    }
}
