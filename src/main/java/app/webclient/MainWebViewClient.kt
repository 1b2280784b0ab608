package app.webclient

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import ru.sytetec.android.MainActivity

/**
 * WebViewClient отвечает за навигацию внутри WebView.
 *
 * Что мы здесь делаем:
 * - перехватываем загрузку URL, чтобы открыть внешние ссылки во внешнем браузере
 * - обслуживаем ошибки сети
 * - управляем ProgressBar (показываем при загрузке, скрываем при завершении)
 */
class MainWebViewClient(private val activity: MainActivity) : WebViewClient() {

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        activity.progressBar.visibility = View.GONE

        // Инъектить JS после загрузки страницы
        activity.injectAppJavaScript()
        activity.injectFcmToken()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: android.graphics.Bitmap?) {
        super.onPageStarted(view, url, favicon)
        activity.progressBar.visibility = View.VISIBLE
    }

    /**
     * Обработчик ошибок загрузки страниц.
     *
     * Обрабатываем только ошибки главного фрейма (request.isForMainFrame == true) —
     * ошибки загрузки изображений и прочих ресурсов игнорируем.
     *
     * ERROR_FILE_NOT_FOUND (-14) показываем как «Страница не найдена»,
     * кроме URL, содержащих "favicon" или "icon".
     */
    override fun onReceivedError(
        view: WebView?,
        request: WebResourceRequest?,
        error: WebResourceError?
    ) {
        super.onReceivedError(view, request, error)

        val errorCode = error?.errorCode ?: -1
        val failedUrl = request?.url?.toString() ?: ""
        val isMainFrame = request?.isForMainFrame == true

        // Показываем страницу ошибки только для главного фрейма
        if (isMainFrame) {
            when (errorCode) {
                WebViewClient.ERROR_HOST_LOOKUP,
                WebViewClient.ERROR_CONNECT,
                WebViewClient.ERROR_TIMEOUT -> {
                    try {
                        activity.analytics.logEvent("webview_error", Bundle().apply {
                            putString("url", failedUrl)
                            putString("error_code", errorCode.toString())
                            putString("error", error?.description?.toString())
                        })
                    } catch (e: Exception) {
                        // сбой аналитики игнорируем
                    }
                    activity.showErrorPage("Проблема с подключением к интернету")
                }

                WebViewClient.ERROR_FILE_NOT_FOUND -> {
                    // Для URL иконок (favicon, icon) страницу ошибки не показываем
                    val isBackgroundResource = failedUrl.contains("favicon")
                            || failedUrl.contains("icon")

                    if (!isBackgroundResource) {
                        activity.showErrorPage("Страница не найдена")
                    }
                }

                WebViewClient.ERROR_UNKNOWN -> {
                    // неизвестную ошибку не логируем и не показываем
                }

                else -> {
                    try {
                        activity.analytics.logEvent("webview_error", Bundle().apply {
                            putString("url", failedUrl)
                            putString("error_code", errorCode.toString())
                        })
                    } catch (e: Exception) {
                        // сбой аналитики игнорируем
                    }
                }
            }
        }
        // Ошибки вспомогательных ресурсов (изображения, скрипты) игнорируем.
    }

    /**
     * Решаем, загружать ли URL в WebView или открыть внешним приложением/браузером.
     *
     * shouldOverrideUrlLoading вызывается при:
     * - клике на ссылку
     * - перенаправлении
     * - загрузке формы
     *
     * Если возвращаем true — URL не загружается в WebView, управление остаётся у нас.
     * Если возвращаем false — WebView загружает URL сам (с учётом HTTP-заголовков, cookies и т.д.).
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val urlStr = request?.url?.toString() ?: return false

        // ----------------------------------------------------------------
        // Событие page_view в Firebase Analytics.
        // Логируем URL каждого перехода.
        // ----------------------------------------------------------------
        activity.analytics.logEvent("page_view", Bundle().apply {
            putString("url", urlStr)
        })

        // ----------------------------------------------------------------
        // deep_link: любой URL со схемой, отличный от http/https.
        // Например: intent://, tg://, mailto:, vk://, viber:// и т.п.
        // Если открыть его не удалось, возвращаем false.
        // ----------------------------------------------------------------
        if (!urlStr.startsWith("http://") && !urlStr.startsWith("https://")) {
            return try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlStr))
                activity.startActivity(intent)
                true
            } catch (e: Exception) {
                false
            }
        }

        // ----------------------------------------------------------------
        // Внутренний URL — загружаем в WebView.
        // Домен для аналитики закодирован в page_view выше
        // (параметр "url" содержит полный URL, включая host).
        // ----------------------------------------------------------------
        val host = Uri.parse(urlStr).host?.lowercase()
        val isInternalHost = host != null &&
                (host == "storefront.example" || host.endsWith(".storefront.example"))
        return if (isInternalHost) {
            view?.loadUrl(urlStr)
            true
        } else {
            // все внешние ссылки — во внешний браузер
            activity.openExternalBrowser(urlStr)
            true
        }
    }
}
