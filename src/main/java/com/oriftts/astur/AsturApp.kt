/*
 * Builds the process-wide repositories and page models in onCreate and publishes the application
 * through a static instance, so code without a context can reach them. The two repositories are
 * made first because the settings and form models take them as constructor arguments.
 */
package com.oriftts.astur

import android.app.Application
import unnamed.FormModel
import unnamed.ResidentMemoryRepository
import unnamed.SettingsModel
import unnamed.SettingsRepository
import unnamed.TokenStatsRepository

/** Creates the repositories and the page models, once a process. */
class AsturApp : Application() {
    lateinit var settingsRepository: SettingsRepository
    lateinit var residentMemoryRepository: ResidentMemoryRepository
    lateinit var settingsModel: SettingsModel
    lateinit var formModel: FormModel
    val stats = TokenStatsRepository()

    override fun onCreate() {
        super.onCreate()
        // Set before anything else; reading instance before onCreate runs throws, as it is an
        // uninitialized lateinit.
        instance = this
        settingsRepository = SettingsRepository(this)
        residentMemoryRepository = ResidentMemoryRepository(this)
        settingsModel = SettingsModel(settingsRepository)
        formModel = FormModel(residentMemoryRepository)
    }

    companion object {
        @JvmStatic
        lateinit var instance: AsturApp
    }
}
