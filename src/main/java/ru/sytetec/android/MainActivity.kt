/*
 * Shows the storefront site in a full-screen WebView with a thin progress bar over its top edge,
 * and links the page to native code. onCreate configures the WebView, attaches the clients and the
 * Android bridge object, builds the layout, then passes the launch intent to handleIntent, which
 * loads only storefront URLs and otherwise the home page; onNewIntent repeats that routing. Other
 * public methods let holders of this activity open external links, show an error screen and push
 * the helper script and push token into the page.
 */
package ru.sytetec.android

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.messaging.FirebaseMessaging

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import ui.BaseActivity

import app.webclient.MainBackPressCallback
import app.webclient.MainChromeClient
import app.webclient.MainWebViewClient

class MainActivity : BaseActivity() {
    /**
     * Assigned in onCreate; WebAppInterface reaches it for callbacks and reloads.
     */
    internal lateinit var webView: WebView
    /**
     * Starts hidden with a 0 to 100 range; nothing in this class shows it or sets its progress.
     */
    lateinit var progressBar: ProgressBar
        internal set
    /**
     * Truncates: 4 dp at density 2.75 is 11.0, giving 11 px; at density 0.75 it is 3.0, giving 3.
     */
    private fun dpToPx(dp: Int): Int {
        val density = resources.displayMetrics.density
        return (dp * density).toInt()
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Инициализируем Firebase Analytics
        try {
            analytics = FirebaseAnalytics.getInstance(this)
        } catch (e: Exception) {
            // Игнорируем ошибки
        }

        webView = WebView(this)

        // Настройка WebView
        val settings: WebSettings = webView.settings
        // JavaScript must be on for the bridge, injectAppJavaScript and the error page's retry
        // button; DOM storage lets the site keep localStorage.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        // With wide viewport on and overview mode off, the page's viewport meta tag sets the
        // layout width and the page is not zoomed out to fit.
        settings.loadWithOverviewMode = false
        settings.useWideViewPort = true
        settings.builtInZoomControls = false
        settings.displayZoomControls = false
        settings.setSupportZoom(false)
        settings.allowFileAccess = true
        settings.allowContentAccess = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.mediaPlaybackRequiresUserGesture = false
        
        // An HTTPS page's HTTP subresources are blocked rather than loaded.
        settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        
        settings.cacheMode = WebSettings.LOAD_DEFAULT
        
        // User agent
        settings.userAgentString = WebSettings.getDefaultUserAgent(this) + " Storefront-Android/1.0.0"
        
        // Аппаратное ускорение
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        
        // JavaScript интерфейс
        webView.addJavascriptInterface(WebAppInterface(this), "Android")
        
        // WebViewClient
        webView.webViewClient = MainWebViewClient(this)
        
        // WebChromeClient
        webView.webChromeClient = MainChromeClient(this)
        
        // Контейнер с прогресс-баром
        val container = FrameLayout(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        
        // Прогресс-бар под статус-баром
        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply {
            // Full width; the WRAP_CONTENT height is overridden just below with a fixed 4 dp.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                height = dpToPx(4)
                topMargin = 0
            }
            max = 100
            visibility = View.GONE
        }
        
        // WebView
        webView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )

        // A FrameLayout draws children in the order added, so the bar, added second, overlays the
        // top of the WebView instead of pushing the page down.
        container.addView(webView)
        container.addView(progressBar)
        setContentView(container)
        
        // Обработчик "назад"
        setupBackPressHandler()
        
        // Обработка deep link
        handleIntent(intent)
    }

    /**
     * Tied to this activity's lifecycle: the callback is active only while the activity is started
     * and is removed when it is destroyed.
     */
    private fun setupBackPressHandler() {
        onBackPressedDispatcher.addCallback(this,
            MainBackPressCallback(this)
        )
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW. The event is logged only after
     * startActivity returns, so when no app can handle it the ActivityNotFoundException skips
     * logging and is dropped.
     */
    fun openExternalBrowser(url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
            
            // Логируем открытие внешней ссылки
            val bundle = Bundle().apply {
                putString("url", url)
            }
            analytics.logEvent("external_link", bundle)
        } catch (e: Exception) {
            // Игнорируем ошибки
        }
    }

    /**
     * Replaces the page with a local error screen. The description is HTML-escaped, so text like
     * <b> shows literally. Loading with the home URL as base gives the screen the site's origin;
     * its retry button calls the bridge's reloadPage when window.Android has it, otherwise it
     * navigates to the home URL.
     */
    fun showErrorPage(errorDescription: String) {
        val htmlError = """
            <!DOCTYPE html>
            <html>
            <head>
                <meta charset="UTF-8">
                <meta name="viewport" content="width=device-width, initial-scale=1.0">
                <title>Ошибка загрузки</title>
                <style>
                    body {
                        font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Arial, sans-serif;
                        display: flex;
                        justify-content: center;
                        align-items: center;
                        height: 100vh;
                        margin: 0;
                        background: #f5f5f5;
                    }
                    .error-container {
                        text-align: center;
                        padding: 20px;
                        max-width: 400px;
                    }
                    .error-title {
                        font-size: 24px;
                        color: #333;
                        margin-bottom: 10px;
                        font-weight: 600;
                    }
                    .error-message {
                        font-size: 16px;
                        color: #666;
                        margin-bottom: 30px;
                        line-height: 1.5;
                    }
                    .retry-button {
                        background: #f48400;
                        color: white;
                        border: none;
                        padding: 14px 28px;
                        font-size: 16px;
                        border-radius: 8px;
                        cursor: pointer;
                        font-weight: 500;
                        box-shadow: 0 2px 4px rgba(0,0,0,0.1);
                    }
                    .retry-button:active {
                        opacity: 0.8;
                    }
                </style>
            </head>
            <body>
                <div class="error-container">
                    <div class="error-title">Ошибка загрузки</div>
                    <div class="error-message">${TextUtils.htmlEncode(errorDescription)}</div>
                    <button class="retry-button" onclick="retryLoad()">Повторить</button>
                </div>
                <script>
                    function retryLoad() {
                        if (window.Android && window.Android.reloadPage) {
                            window.Android.reloadPage();
                        } else {
                            window.location.href = 'https://storefront.example';
                        }
                    }
                </script>
            </body>
            </html>
        """.trimIndent()
        
        webView.loadDataWithBaseURL("https://storefront.example", htmlError, "text/html", "UTF-8", null)
    }

    /**
     * The WebView is torn down before the activity's own destroy.
     */
    override fun onDestroy() {
        webView.destroy()
        super.onDestroy()
    }

    /**
     * Defines window.SyteTecApp in the currently loaded page. The early return makes repeat calls
     * on one page harmless, but each navigation starts a fresh script context, so it must run
     * again after every load. Inside the app it asks for the push token at once; setFcmToken
     * stores it and POSTs it with cookies to /api/user/fcm_token only when the page's
     * VezdeAnalyticsConfig reports isLoggedIn. logEvent serializes params to JSON, using {} when
     * none are given.
     */
    fun injectAppJavaScript() {
        // Внедряем JavaScript для работы с приложением
        val js = """
            (function() {
                if (window.SyteTecApp) return;
                
                window.SyteTecApp = {
                    isInApp: function() {
                        return typeof Android !== 'undefined';
                    },
                    
                    getFcmToken: function(callback) {
                        if (this.isInApp() && Android) {
                            Android.getFcmToken(function(token) {
                                callback(token);
                            });
                        } else {
                            callback(null);
                        }
                    },
                    
                    setFcmToken: function(token) {
                        this.fcmToken = token;
                        if (token && window.VezdeAnalyticsConfig?.isLoggedIn) {
                            fetch('/api/user/fcm_token', {
                                method: 'POST',
                                headers: {
                                    'Content-Type': 'application/json',
                                },
                                credentials: 'include',
                                body: JSON.stringify({ token: token })
                            }).catch(function(err) {
                                console.error('Failed to send FCM token:', err);
                            });
                        }
                    },
                    
                    logEvent: function(eventName, params) {
                        if (this.isInApp() && Android) {
                            Android.logEvent(eventName, JSON.stringify(params || {}));
                        }
                    }
                };
                
                // Автоматически получить токен при загрузке
                if (window.SyteTecApp.isInApp()) {
                    window.SyteTecApp.getFcmToken(function(token) {
                        if (token) {
                            window.SyteTecApp.setFcmToken(token);
                        }
                    });
                }
            })();
        """.trimIndent()
        
        webView.evaluateJavascript(js, null)
    }

    /**
     * Fetches the push token and hands it to the page helper; the optional chaining makes it a
     * no-op if injectAppJavaScript has not run on this page. Failures are ignored. The Task
     * listener runs on the main thread, where evaluateJavascript must be called.
     */
    fun injectFcmToken() {
        CoroutineScope(Dispatchers.Main).launch {
            FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val token = task.result
                    webView.evaluateJavascript("window.SyteTecApp?.setFcmToken('$token')", null)
                }
            }
        }
    }

    /**
     * Saves the intent so later reads of intent see it, then routes it as at launch, replacing the
     * current page.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntent(intent)
    }

    lateinit var analytics: FirebaseAnalytics

    /**
     * Loads the intent's data URI when isStorefrontUrl accepts it, otherwise the home URL.
     * deep_link is logged whenever data was present, with the URL actually loaded, so a rejected
     * link is recorded as the home URL; an intent with no data, such as the splash screen's, loads
     * home and logs nothing.
     */
    private fun handleIntent(intent: Intent?) {
        val data = intent?.data
        val url = data?.takeIf { isStorefrontUrl(it) }?.toString() ?: "https://storefront.example"
        
        webView.loadUrl(url)
        
        // Логируем deep link
        data?.let {
            val bundle = Bundle().apply {
                putString("url", url)
            }
            analytics.logEvent("deep_link", bundle)
        }
    }

    /**
     * Requires the home scheme (ignoring case) and a host equal to the home host or ending in a
     * dot plus it. The dot matters: shop. followed by the home host passes, but the home host with
     * letters glued in front, like my plus it, fails. A URI with no host is rejected.
     */
    private fun isStorefrontUrl(uri: Uri): Boolean {
        val home = Uri.parse("https://storefront.example")
        val homeHost = home.host ?: return false
        val host = uri.host ?: return false
        return uri.scheme.equals(home.scheme, ignoreCase = true) &&
            (host.equals(homeHost, ignoreCase = true) || host.endsWith(".$homeHost", ignoreCase = true))
    }
}
