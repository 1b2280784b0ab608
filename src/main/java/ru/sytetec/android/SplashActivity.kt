/*
 * Shows a brief launch screen, logs an app_start event, then after splashDelayMs opens
 * MainActivity and finishes itself so it is not left in the back stack. The delayed start runs on
 * the main looper, and onDestroy clears it so leaving early does not still launch the main screen.
 */
package ru.sytetec.android

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.google.firebase.analytics.FirebaseAnalytics

import ui.BaseActivity

import app.webclient.BackPressCallback

class SplashActivity : BaseActivity() {
    val splashDelayMs = 1200L
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.statusBarColor = resources.getColor(android.R.color.transparent, theme)
        window.navigationBarColor = resources.getColor(android.R.color.transparent, theme)

        // Логируем запуск приложения
        try {
            val analytics = FirebaseAnalytics.getInstance(this)
            analytics.logEvent("app_start", null)
        } catch (e: Exception) {
            // Игнорируем ошибки
        }

        // Back presses go to BackPressCallback while this screen is up.
        onBackPressedDispatcher.addCallback(this, BackPressCallback(true))

        handler.postDelayed({
            val intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }, splashDelayMs)
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
