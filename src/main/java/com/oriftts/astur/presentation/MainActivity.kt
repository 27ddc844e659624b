/*
 * Builds the main screen's composition and hooks two side effects onto the composer's scope.
 * onCreate makes a ChatViewModel from the application's repositories, composes MainScreenContent
 * with the five setting flows collected as state, then starts collectors for the keep-screen-on
 * flag and for a haptic pulse when a streamed reply ends. navState is shared by the composition
 * and onBackPressed: a non-null value means a page is open. The composer is disposed in onDestroy.
 */
package com.oriftts.astur.presentation

import android.app.Activity
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.WindowManager
import com.oriftts.astur.AsturApp
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import unnamed.BoxScope
import unnamed.ChatViewModel
import unnamed.ComposeFunctions
import unnamed.Composer
import unnamed.MainScreenContent
import unnamed.RunContext
import unnamed.StateCell
import unnamed.ev0
import unnamed.ip1

/** Shows the main screen: a composition of MainScreenContent over the app's models and settings. */
class MainActivity : Activity() {
    lateinit var composer: Composer
    lateinit var viewModel: ChatViewModel
    /**
     * Starts null, so the activity opens with no page shown.
     */
    private val navState = StateCell(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val app = application as AsturApp
        val settings = app.settingsRepository
        viewModel = ChatViewModel(settings, app.residentMemoryRepository, app.stats)
        val pageOpen = object : ip1 {
            // True exactly while navState holds a page.
            override fun getValue(): Any = navState.getValue() != null
        }
        val overlayAlpha = StateCell(1f)
        composer = Composer(this, emptyMap(), RunContext { c, _ ->
            val composer = c as Composer
            // The indices below follow this list's order: index 4 is settingFlow5, whose current
            // value also goes in as the first argument, and index 2 is settingFlow3.
            val switches = listOf(settings.settingFlow1, settings.settingFlow2, settings.settingFlow3, settings.settingFlow4, settings.settingFlow5).map { ComposeFunctions.collectAsState(it, composer) }
            MainScreenContent(
                switches[4].getValue() as Boolean, viewModel, navState, app.settingsModel, app.stats, overlayAlpha, pageOpen, app.formModel,
                composer.scope, app, navState, switches[0], switches[1], switches[2] as ev0, switches[3], switches[4],
            ).invoke(BoxScope.INSTANCE, composer, 0)
        })
        composer.compose()
        composer.scope.launch {
            settings.settingFlow3.collect { on ->
                if (on == true) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            }
        }
        composer.scope.launch {
            var streaming = false
            viewModel.state.collect { state ->
                if (streaming && !state.isStreaming && state.error == null && settings.settingFlow4.value == true) {
                    getSystemService(Vibrator::class.java)?.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE))
                }
                // Stored after the check, so each state is compared with the one before it.
                streaming = state.isStreaming
            }
        }
    }

    /** The watch's back closes the open page first. */
    @Deprecated("Activity back handling")
    override fun onBackPressed() {
        // While a page is open, back only clears it and the activity stays.
        if (navState.getValue() != null) navState.setValue(null) else super.onBackPressed()
    }

    override fun onDestroy() {
        // Released before super.onDestroy.
        composer.dispose()
        super.onDestroy()
    }

    companion object {
        @JvmField
        var u = 0
    }
}
