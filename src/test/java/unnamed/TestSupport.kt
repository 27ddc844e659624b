/*
 * Shared helpers for the Robolectric tests. They give the app instance, wait by advancing the main
 * looper, and start a local chat server with its URL. They also save a model config and wait until
 * it shows, and launch and drive MainActivity through its composed node tree.
 */
package unnamed

import android.os.Looper
import com.oriftts.astur.AsturApp
import com.oriftts.astur.presentation.MainActivity
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

val app: AsturApp get() = RuntimeEnvironment.getApplication() as AsturApp

/** Runs the main looper and its clock on, in real time too, until [done] holds. */
fun waitUntil(millis: Long = 5000, done: () -> Boolean) {
    // Loops on real time as well as on the looper clock, because work on other threads only moves
    // on with real time; fails with "timed out" after millis, 5 s by default.
    val end = System.currentTimeMillis() + millis
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }
}

fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * Port 0 lets the system pick a free port; the server offers one model, echo-1, and rejects keys
 * other than the given one.
 */
fun chatServer(key: String = "sk-test", delay: Long = 0): HttpServer = ChatServer.start(0, key, listOf("echo-1"), delay)

val HttpServer.url get() = "http://127.0.0.1:${address.port}"

fun configure(url: String, key: String = "sk-test", model: String = "echo-1") {
    val config = SettingsConfig("custom", url, key, model)
    runBlocking { app.settingsRepository.saveConfig(config) }
    // Saving does not update configFlow at once, so this waits until the flow shows the new
    // config.
    waitUntil { app.settingsRepository.configFlow.value == config }
}

fun launchActivity(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { waitUntil { true } }

fun MainActivity.screen(): String = composer.root.dump().joinToString("\n")

/**
 * Each tap and type idles 50 ms so recomposition lands before the next screen read.
 */
fun MainActivity.tap(text: String) {
    Device.tap(composer.root, text)
    idleFor(50)
}

fun MainActivity.type(label: String, text: String) {
    Device.type(composer.root, label, text)
    idleFor(50)
}
