// Stand-in for Firebase Analytics (not served): each event, with its parameters, goes to the log
// under the tag FirebaseAnalytics, so that a run can read it.
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log

class FirebaseAnalytics private constructor() {
    private var enabled = true

    fun setAnalyticsCollectionEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun logEvent(name: String, params: Bundle?) {
        if (enabled) Log.i("FirebaseAnalytics", "$name ${params ?: ""}".trim())
    }

    companion object {
        private val instance = FirebaseAnalytics()

        @JvmStatic
        fun getInstance(context: Context): FirebaseAnalytics = instance
    }
}
