package app.measurement

import android.net.Uri
import com.google.common.util.concurrent.ListenableFuture

/**
 * Базовый клиент атрибуции: регистрация триггера и источника приложения.
 */
abstract class MeasurementClientBase {
    abstract fun registerTrigger(uri: Uri): ListenableFuture<Unit>

    abstract fun registerAppSource(): ListenableFuture<Unit>
}
