/*
 * Drives the splash screen on a paused main looper: it logs two start events in order, ignores
 * back, and starts the main screen only after more than 1100 ms and by 1200 ms.
 */
package ru.sytetec.android

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun splashLogsTheStartIgnoresBackAndOpensTheMainScreenAfterItsDelay() {
        assertTrue(RuntimeEnvironment.getApplication() is SyteTecApplication)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(listOf("app_install", "app_start"), events())

        splash.onBackPressedDispatcher.onBackPressed()
        // The splash's back callback swallows the press, so the screen stays.
        assertFalse(splash.isFinishing)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertFalse(splash.isFinishing)
        // 100 ms more, 1200 in all, runs the delayed start, and the splash finishes itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
    }
}
