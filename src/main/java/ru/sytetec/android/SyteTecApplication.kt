/*
 * Turns on Analytics and Crashlytics collection at process start and records a one-time
 * app_install event. Any exception in that setup is swallowed, and one thrown before logAppInstall
 * skips the install event for that launch.
 */
package ru.sytetec.android

import android.app.Application

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics

class SyteTecApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        
        // Настраиваем Firebase Analytics
        try {
            val analytics = FirebaseAnalytics.getInstance(this)
            analytics.setAnalyticsCollectionEnabled(true)
            
            // Настраиваем Crashlytics
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.setCrashlyticsCollectionEnabled(true)
            
            // Логируем установку приложения
            logAppInstall()
        } catch (e: Exception) {
            // Игнорируем ошибки
        }
    }

    private fun logAppInstall() {
        val prefs = getSharedPreferences("app", MODE_PRIVATE)
        // The flag persists in private preferences, so the event is sent once per installation
        // until app data is cleared; it is set only after logging, so a failed log is retried on
        // the next start.
        if (prefs.getBoolean("install_logged", false)) return
        val analytics = FirebaseAnalytics.getInstance(this)
        analytics.logEvent("app_install", null)
        prefs.edit().putBoolean("install_logged", true).apply()
    }
}
