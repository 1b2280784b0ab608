/*
 * Calls the JavaScript bridge that the main screen registers as Android. It checks the values the
 * bridge returns, the JavaScript it sends back, the activities it starts and the analytics events
 * it logs.
 */
package ru.sytetec.android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebAppInterfaceTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly launched screen and
     * bridge.
     */
    private val activity = launchMain().get()
    private val web = shadowOf(activity.webView)
    private val bridge = web.getJavascriptInterface("Android") as WebAppInterface

    @Test
    fun tellsThePageItIsInTheAppAndItsVersion() {
        assertTrue(bridge.isInApp())
        assertEquals("1.0.0 (1)", bridge.getAppVersion())
    }

    @Test
    fun givesThePageThisInstallsPushToken() {
        val token = FirebaseMessaging.getInstance().token.result
        // The callback text is wrapped in parentheses and called with the quoted token, so both a
        // function literal and a name work; the script runs only once the main looper is idled.
        bridge.getFcmToken("function(t) {}")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("(function(t) {})('$token')", web.lastEvaluatedJavascript)
        bridge.getFcmToken("cb")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("(cb)('$token')", web.lastEvaluatedJavascript)
    }

    @Test
    fun opensUrlsAndSharesText() {
        bridge.openUrl("https://other.test/a")
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://other.test/a"), opened.data)

        val text = "x".repeat(150)
        // All 150 characters go into the share intent, while the logged share event keeps the
        // first 100.
        bridge.share(text)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Поделиться", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT))
        // drop(1) skips the one event that launching the screen logs.
        assertEquals(
            listOf("external_link_opened Bundle[{url=https://other.test/a}]", "share Bundle[{text=${"x".repeat(100)}}]"),
            events().drop(1)
        )
    }

    @Test
    fun logsThePagesEvents() {
        bridge.logEvent("cart", "{\"id\":\"p1\"}")
        bridge.logEvent("open", "")
        bridge.logEvent("bad", "{not json")
        bridge.logSearch("tea")
        bridge.logAdView("ad1")
        bridge.logAdClick("ad2")
        // Invalid JSON logs nothing and an empty string gives empty parameters, so six calls make
        // five events.
        assertEquals(
            listOf("cart Bundle[{id=p1}]", "open Bundle[{}]", "search Bundle[{search_query=tea}]",
                "ad_view Bundle[{ad_id=ad1}]", "ad_click Bundle[{ad_id=ad2}]"),
            events().drop(1)
        )
    }

    @Test
    fun logEventKeepsEachJsonValueType() {
        bridge.logEvent("e", "{\"s\":\"a\",\"i\":7,\"l\":10000000000,\"d\":1.5,\"b\":true,\"n\":null}")
        val logged = events().last()
        // Checked with contains because bundle key order is not fixed; the long exceeds the int
        // range and still keeps its value.
        for (value in listOf("s=a", "i=7", "l=10000000000", "d=1.5", "b=true")) assertTrue(logged, logged.contains(value))
    }

    @Test
    fun reloadsThePageOnTheUiThread() {
        // No idling comes before the check, so the reload has already run when reloadPage returns
        // on the test's thread.
        bridge.reloadPage()
        assertEquals(1, web.reloadInvocations)
    }
}
