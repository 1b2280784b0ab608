package ru.sytetec.android

import android.content.Intent
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog

/** The analytics events that the Firebase Analytics stand-in wrote to the log. */
fun events(): List<String> = ShadowLog.getLogsForTag("FirebaseAnalytics").map { it.msg }

fun launchMain(intent: Intent? = null): ActivityController<MainActivity> =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup()
