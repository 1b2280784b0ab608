package app.measurement

import android.net.Uri
import android.view.InputEvent
import com.google.common.util.concurrent.ListenableFuture
import e1.MeasurementService
import e1.a_2
import e1.e_2
import e1.f
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.guava.asListenableFuture

/**
 * Клиент атрибуции.
 *
 * Вызывает внешний [MeasurementService] в фоновой корутине и возвращает результат как future.
 *
 * @property service внешний сервис регистрации
 */
class MeasurementClient(
    val service: MeasurementService,
) : MeasurementClientBase() {

    override fun registerTrigger(uri: Uri): ListenableFuture<Unit> =
        CoroutineScope(Dispatchers.Default)
            .async(block = AsyncBridgeLambda(this, uri, null, 0) as suspend CoroutineScope.() -> Unit)
            .asListenableFuture()

    override fun registerAppSource(): ListenableFuture<Unit> =
        CoroutineScope(Dispatchers.Default)
            .async(block = FcmTokenLambda(this, null, 0) as suspend CoroutineScope.() -> Unit)
            .asListenableFuture()

    // Не поддерживается: всегда бросает NullPointerException
    fun registerWebRequest(request: f): ListenableFuture<Unit> {
        throw NullPointerException()
    }

    // Не поддерживается: всегда бросает NullPointerException
    fun registerSourceRequest(request: e_2): ListenableFuture<Unit> {
        throw NullPointerException()
    }

    // Не поддерживается: всегда бросает NullPointerException
    fun deleteRegistrations(request: a_2): ListenableFuture<Unit> {
        throw NullPointerException()
    }

    /**
     * Регистрирует источник атрибуции через [MeasurementService.registerSource].
     *
     * @param uri   URI источника
     * @param event событие ввода, вызвавшее регистрацию; может быть null
     */
    fun registerSource(uri: Uri, event: InputEvent?): ListenableFuture<Unit> =
        CoroutineScope(Dispatchers.Default)
            .async(block = SourceRegistrationLambda(this, uri, event, null) as suspend CoroutineScope.() -> Unit)
            .asListenableFuture()
}
