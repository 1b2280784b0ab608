package app.webclient

import androidx.activity.OnBackPressedCallback

/**
 * Обработчик "назад" для заставки: пока она показана, "назад" ничего не делает.
 */
class BackPressCallback(enabled: Boolean) : OnBackPressedCallback(enabled) {
    override fun handleOnBackPressed() {
    }
}
