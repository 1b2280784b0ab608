package androidx.fragment.app

import androidx.activity.OnBackPressedCallback
import ru.sytetec.android.MainActivity

/**
 * Обработчик "назад" главного экрана: шаг назад по истории WebView, если он возможен,
 * иначе экран закрывается.
 */
class k0_2(private val activity: MainActivity) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (activity.webView.canGoBack()) {
            activity.webView.goBack()
        } else {
            activity.finish()
        }
    }
}
