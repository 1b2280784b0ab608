/*
 * Launches the main screen and checks its WebView setup. It checks the deep links the manifest
 * routes to it, loaded at launch or on a new intent, the home page fallback for other links, and
 * back handling through the WebView history.
 */
package ru.sytetec.android

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebSettings
import app.webclient.MainChromeClient
import app.webclient.MainWebViewClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Builds a VIEW intent, the form in which a tapped link arrives.
     */
    private fun link(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    @Test
    fun mainScreenSetsTheWebViewUpAndLoadsTheHomePage() {
        val activity = launchMain().get()
        val web = activity.webView
        assertTrue(web.settings.javaScriptEnabled)
        assertTrue(web.settings.domStorageEnabled)
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        // The app's suffix is appended to the default user agent, hence endsWith.
        assertTrue(web.settings.userAgentString.endsWith(" Storefront-Android/1.0.0"))
        assertTrue(shadowOf(web).getJavascriptInterface("Android") is WebAppInterface)
        assertTrue(shadowOf(web).webViewClient is MainWebViewClient)
        assertTrue(shadowOf(web).webChromeClient is MainChromeClient)
        // The bar and the WebView share one parent, and the bar stays hidden until a page starts
        // loading.
        assertSame(web.parent, activity.progressBar.parent)
        assertEquals(View.GONE, activity.progressBar.visibility)
        assertEquals("https://storefront.example", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun deepLinksAtLaunchAndToTheRunningScreenLoadTheirUrl() {
        val packageManager = RuntimeEnvironment.getApplication().packageManager
        // Resolving through the package manager tests the manifest's intent filter: the storefront
        // host and its subdomain match, another host does not.
        val routed = packageManager.resolveActivity(link("https://m.storefront.example/p/1"), 0)
        assertEquals(MainActivity::class.java.name, routed!!.activityInfo.name)
        assertNull(packageManager.resolveActivity(link("https://other.test/p/1"), 0))

        val controller = launchMain(link("https://storefront.example/p/1"))
        assertEquals("https://storefront.example/p/1", shadowOf(controller.get().webView).lastLoadedUrl)
        // newIntent reaches the running screen, which loads the new link; each link logs one
        // deep_link event, in order.
        controller.newIntent(link("https://m.storefront.example/p/2"))
        assertEquals("https://m.storefront.example/p/2", shadowOf(controller.get().webView).lastLoadedUrl)
        assertEquals(
            listOf("deep_link Bundle[{url=https://storefront.example/p/1}]", "deep_link Bundle[{url=https://m.storefront.example/p/2}]"),
            events().filter { it.startsWith("deep_link") }
        )
    }

    @Test
    fun deepLinksOutsideTheStorefrontLoadTheHomePage() {
        val controller = launchMain()
        // A host that only begins with the storefront name, plain http and another host all fall
        // back to the home page.
        for (url in listOf("https://storefront.example.other.test/p", "http://storefront.example/p", "https://other.test/p")) {
            controller.newIntent(link(url))
            // The URL is the assertion message, so a failure names its case.
            assertEquals(url, "https://storefront.example", shadowOf(controller.get().webView).lastLoadedUrl)
        }
        // Host matching ignores case, and the accepted URL loads exactly as given.
        controller.newIntent(link("https://A.Storefront.Example/p"))
        assertEquals("https://A.Storefront.Example/p", shadowOf(controller.get().webView).lastLoadedUrl)
    }

    @Test
    fun backGoesBackInTheWebViewElseClosesTheScreen() {
        val activity = launchMain().get()
        shadowOf(activity.webView).pushEntryToHistory("https://storefront.example")
        shadowOf(activity.webView).pushEntryToHistory("https://storefront.example/catalog")
        activity.onBackPressedDispatcher.onBackPressed()
        // With two entries the first press steps back once and keeps the screen; one entry then
        // remains, so the second press finishes it.
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
