/*
 * Bridge object whose annotated methods page scripts call through window.Android: it reports app
 * info, fetches the push token, opens URLs, shares text, reloads the page and forwards analytics
 * events to Firebase. Bridge calls arrive on a WebView background thread, so methods that touch
 * the WebView move to the main thread first. Methods that reach the WebView do so only when
 * context is MainActivity, and otherwise do nothing.
 */
package ru.sytetec.android

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.JavascriptInterface

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONObject

class WebAppInterface(val context: Context) {
    private val analytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(context)

    @JavascriptInterface
    fun isInApp(): Boolean {
        return true
    }

    @JavascriptInterface
    fun getAppVersion(): String {
        return try {
            // Formats as name then code in parentheses, e.g. 1.2 (12); any lookup failure returns
            // unknown.
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            "${packageInfo.versionName} (${packageInfo.versionCode})"
        } catch (e: Exception) {
            "unknown"
        }
    }

    @JavascriptInterface
    fun getFcmToken(callback: String) {
        // The callback string is evaluated as a function expression and called with the token, so
        // a callback of function(t){...} runs (function(t){...})('TOKEN'). Nothing is called back
        // on failure.
        CoroutineScope(Dispatchers.Main).launch {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val fcmToken = task.result
                    // Вызываем JS callback
                    (context as? MainActivity)?.webView?.evaluateJavascript("($callback)('$fcmToken')", null)
                }
            }
        }
    }

    @JavascriptInterface
    fun openUrl(url: String) {
        // The external_link_opened event is logged only once startActivity succeeds; any failure
        // is dropped.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            context.startActivity(intent)
            
            // Логируем открытие внешней ссылки
            val bundle = Bundle().apply {
                putString("url", url)
            }
            analytics.logEvent("external_link_opened", bundle)
        } catch (e: Exception) {
            // Игнорируем ошибки
        }
    }

    @JavascriptInterface
    fun logEvent(eventName: String, paramsJson: String) {
        try {
            val bundle = Bundle()
            // An empty string logs the event with no params; invalid JSON throws, so the event is
            // not logged at all.
            if (paramsJson.isNotEmpty()) {
                val json = JSONObject(paramsJson)
                val keys = json.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    val value = json.get(key)
                    // Values are copied by JSON type: {"qty":3,"price":9.5,"ok":true} becomes
                    // putInt, putDouble and putBoolean; nested objects, arrays and nulls are
                    // silently left out.
                    when (value) {
                        is String -> bundle.putString(key, value)
                        is Int -> bundle.putInt(key, value)
                        is Long -> bundle.putLong(key, value)
                        is Double -> bundle.putDouble(key, value)
                        is Boolean -> bundle.putBoolean(key, value)
                    }
                }
            }
            analytics.logEvent(eventName, bundle)
        } catch (e: Exception) {
            // Игнорируем ошибки
        }
    }

    @JavascriptInterface
    fun share(text: String) {
        try {
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(Intent.EXTRA_TEXT, text)
            }
            // The chooser lets the user pick the target app each time.
            context.startActivity(Intent.createChooser(intent, "Поделиться"))
            
            // Логируем шеринг
            val bundle = Bundle().apply {
                putString("text", text.take(100)) // Ограничиваем длину
            }
            analytics.logEvent("share", bundle)
        } catch (e: Exception) {
            // Игнорируем ошибки
        }
    }

    @JavascriptInterface
    fun reloadPage() {
        // Reload must run on the UI thread; outside MainActivity this does nothing.
        val activity = context as? MainActivity
        activity?.runOnUiThread {
            activity.webView.reload()
        }
    }

    @JavascriptInterface
    fun logSearch(query: String) {
        val bundle = Bundle().apply {
            putString("search_query", query)
        }
        analytics.logEvent("search", bundle)
    }

    @JavascriptInterface
    fun logAdView(adId: String) {
        val bundle = Bundle().apply {
            putString("ad_id", adId)
        }
        analytics.logEvent("ad_view", bundle)
    }

    @JavascriptInterface
    fun logAdClick(adId: String) {
        val bundle = Bundle().apply {
            putString("ad_id", adId)
        }
        analytics.logEvent("ad_click", bundle)
    }
}
