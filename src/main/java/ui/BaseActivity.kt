package ui

import androidx.activity.ComponentActivity

/**
 * Базовый класс экранов приложения: даёт им onBackPressedDispatcher.
 */
open class BaseActivity : ComponentActivity()
