package app.measurement

import android.net.Uri
import android.view.InputEvent
import d4.d0
import d4.w_2
import e1.MeasurementService
import e1.a_2
import e1.e_2
import e1.f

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

    override fun registerTrigger(uri: Uri): f3.c_2<Unit> =
        a.a_2.a(w_2.b(w_2.a(d0.a), AsyncBridgeLambda(this, uri, null, 0)))

    override fun registerAppSource(): f3.c_2<Unit> =
        a.a_2.a(w_2.b(w_2.a(d0.a), FcmTokenLambda(this, null, 0)))

    // Не поддерживается: всегда бросает NullPointerException
    fun registerWebRequest(request: f): f3.c_2<Unit> {
        throw NullPointerException()
    }

    // Не поддерживается: всегда бросает NullPointerException
    fun registerSourceRequest(request: e_2): f3.c_2<Unit> {
        throw NullPointerException()
    }

    // Не поддерживается: всегда бросает NullPointerException
    fun deleteRegistrations(request: a_2): f3.c_2<Unit> {
        throw NullPointerException()
    }

    /**
     * Регистрирует источник атрибуции через [MeasurementService.c].
     *
     * @param uri   URI источника
     * @param event событие ввода, вызвавшее регистрацию; может быть null
     */
    fun registerSource(uri: Uri, event: InputEvent?): f3.c_2<Unit> =
        a.a_2.a(w_2.b(w_2.a(d0.a), SourceRegistrationLambda(this, uri, event, null)))
}
