package app.webclient

import androidx.activity.OnBackPressedCallback
import ru.sytetec.android.MainActivity

/**
 * Обработчик "назад" главного экрана: шаг назад по истории WebView, если он возможен,
 * иначе экран закрывается.
 */
class MainBackPressCallback(private val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack()
        } else {
            activity.finish()
        }
    }
}
