package app.measurement

import android.net.Uri

/**
 * Базовый клиент атрибуции: регистрация триггера и источника приложения.
 */
abstract class MeasurementClientBase {
    abstract fun registerTrigger(uri: Uri): f3.c_2<Unit>

    abstract fun registerAppSource(): f3.c_2<Unit>
}
