/*
 * Drives the WebView client and chrome client directly through the WebView's shadow. It covers
 * link routing between the WebView and other apps, and the progress bar and injected scripts
 * around a page load. It also covers which load errors show an error page, log a webview_error
 * event or are ignored.
 */
package ru.sytetec.android

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebViewClient
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebClientsTest {
    private val activity = launchMain().get()
    private val web = shadowOf(activity.webView)

    /**
     * A minimal GET request with a gesture and no redirect; only the URL and the main-frame flag
     * vary.
     */
    private fun request(url: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Feeds onReceivedError with the given code and the description failed, which shows up as
     * error in the logged event.
     */
    private fun error(code: Int, url: String, mainFrame: Boolean = true) {
        web.webViewClient.onReceivedError(activity.webView, request(url, mainFrame), object : WebResourceError() {
            override fun getErrorCode() = code
            override fun getDescription() = "failed"
        })
    }

    @Test
    fun linksStayOnTheStorefrontAndLeaveForAppsAndOtherSites() {
        val client = web.webViewClient
        // Storefront links return true and the client loads them into the WebView itself, without
        // starting any activity.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://storefront.example/catalog")))
        assertEquals("https://storefront.example/catalog", web.lastLoadedUrl)
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://m.storefront.example/p")))
        assertEquals("https://m.storefront.example/p", web.lastLoadedUrl)
        assertNull(shadowOf(activity).nextStartedActivity)

        // A tel: link goes to another app, with the URL as the intent data.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("tel:123")))
        assertEquals(Uri.parse("tel:123"), shadowOf(activity).nextStartedActivity.data)
        // Another host opens in an external VIEW activity, while the WebView keeps its last URL.
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, request("https://other.test/x")))
        val browser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(Uri.parse("https://other.test/x"), browser.data)
        assertEquals("https://m.storefront.example/p", web.lastLoadedUrl)
        // Each overridden URL logs page_view, and the external host also logs external_link after
        // its page_view.
        assertEquals(
            listOf("https://storefront.example/catalog", "https://m.storefront.example/p", "tel:123", "https://other.test/x")
                .map { "page_view Bundle[{url=$it}]" } + "external_link Bundle[{url=https://other.test/x}]",
            events().drop(1)
        )

        // From here startActivity throws when nothing resolves; with no app for mailto the client
        // returns false and leaves the URL to the WebView.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, request("mailto:a@b.test")))
    }

    @Test
    fun pageLoadShowsProgressThenInjectsTheScriptAndThePushToken() {
        // Starting a page shows the bar; progress below 100 updates it, and 100 hides it.
        web.webViewClient.onPageStarted(activity.webView, "https://storefront.example", null)
        assertEquals(View.VISIBLE, activity.progressBar.visibility)
        web.webChromeClient.onProgressChanged(activity.webView, 40)
        assertEquals(40, activity.progressBar.progress)
        assertEquals(View.VISIBLE, activity.progressBar.visibility)
        web.webChromeClient.onProgressChanged(activity.webView, 100)
        assertEquals(View.GONE, activity.progressBar.visibility)

        // A second load tests the finish path: finishing hides the bar and evaluates the script
        // that defines the page's app object.
        web.webViewClient.onPageStarted(activity.webView, "https://storefront.example", null)
        web.webViewClient.onPageFinished(activity.webView, "https://storefront.example")
        assertEquals(View.GONE, activity.progressBar.visibility)
        assertTrue(web.lastEvaluatedJavascript.contains("window.SyteTecApp = {"))
        // The token call is posted, so it runs only after idling and is the last script evaluated.
        shadowOf(Looper.getMainLooper()).idle()
        val token = FirebaseMessaging.getInstance().token.result
        assertEquals("window.SyteTecApp?.setFcmToken('$token')", web.lastEvaluatedJavascript)
    }

    @Test
    fun connectionErrorsOfThePageShowTheErrorPageThatRetriesThroughTheBridge() {
        // A failed host lookup in the main frame shows the internet connection page, whose retry
        // calls reloadPage through the bridge. It also logs the URL, the description and code -2.
        error(WebViewClient.ERROR_HOST_LOOKUP, "https://storefront.example/x")
        val page = web.lastLoadDataWithBaseURL
        assertTrue(page.data.contains("Проблема с подключением к интернету"))
        assertTrue(page.data.contains("window.Android.reloadPage()"))
        assertEquals("webview_error Bundle[{url=https://storefront.example/x, error=failed, error_code=-2}]", events().last())

        // Text put into the error page is HTML-escaped, so <b>& appears as &lt;b&gt;&amp;.
        activity.showErrorPage("<b>&")
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("&lt;b&gt;&amp;"))
    }

    @Test
    fun loadErrorsAreShownLoggedOrIgnoredByTheirCodeAndFrame() {
        // The favicon and app icon 404s, an unknown error and a subframe connect error neither
        // show a page nor log, so the only event is the launch's.
        error(WebViewClient.ERROR_FILE_NOT_FOUND, "https://storefront.example/favicon.ico")
        error(WebViewClient.ERROR_FILE_NOT_FOUND, "https://storefront.example/app-icon.png")
        error(WebViewClient.ERROR_UNKNOWN, "https://storefront.example/x")
        error(WebViewClient.ERROR_CONNECT, "https://storefront.example/x", mainFrame = false)
        assertNull(web.lastLoadDataWithBaseURL)
        assertEquals(1, events().size)

        // A bad URL is logged without its description and shows no page.
        error(WebViewClient.ERROR_BAD_URL, "https://storefront.example/y")
        assertNull(web.lastLoadDataWithBaseURL)
        assertEquals("webview_error Bundle[{url=https://storefront.example/y, error_code=-12}]", events().last())

        // A 404 of any other main-frame URL shows the not-found page without logging, so the count
        // stays at 2.
        error(WebViewClient.ERROR_FILE_NOT_FOUND, "https://storefront.example/gone")
        assertTrue(web.lastLoadDataWithBaseURL.data.contains("Страница не найдена"))
        assertEquals(2, events().size)
    }
}
