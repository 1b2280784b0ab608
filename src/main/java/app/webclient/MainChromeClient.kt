package app.webclient

import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import ru.sytetec.android.MainActivity

/**
 * WebChromeClient — обработчик "chrome" событий WebView.
 *
 * Зачем нужен:
 * WebChromeClient не про "сам рендер", а про UI-события: прогресс загрузки,
 * ошибки JS, диалоги, доступ к файлам и так далее.
 *
 * Что делаем:
 * - обновляем ProgressBar (отображение процесса загрузки страницы)
 */
class MainChromeClient(private val activity: MainActivity) : WebChromeClient() {

    /**
     * WebView вызывает этот метод при изменении прогресса загрузки (0..100),
     * и эта цифра — именно то что показывает основной ProgressBar.
     */
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        activity.progressBar.progress = newProgress
        if (newProgress == 100) {
            activity.progressBar.visibility = View.GONE
        }
    }
}
