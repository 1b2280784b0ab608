/*
 * Calls MeasurementService.registerSource for the stored uri and optional input event as a
 * two-state coroutine. create copies the fields into a fresh instance, which invoke starts with
 * Unit.
 */
package app.measurement

import android.net.Uri
import android.view.InputEvent
import h1.c1_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import app.continuation.SuspendLambda

/**
 * Регистрация источника атрибуции через MeasurementService.registerSource().
 */
class SourceRegistrationLambda(
    val client: MeasurementClient,
    val uri: Uri,
    val event: InputEvent?,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var label = 0

    public override fun invokeSuspend(result: Any?): Any? {
        when (label) {
            0 -> {
                c1_2.a0(result)
                val service = client.service
                label       = 1
                // label is set first, so if registerSource suspends, the resume enters state 1 and
                // finishes with Unit.
                if (service.registerSource(uri, event, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            1 -> {
                // продолжение
                c1_2.a0(result)
            }
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }

    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> =
        SourceRegistrationLambda(client, uri, event, completion)

    /**
     * p1 is ignored; only p2 is used, as the completion.
     */
    override operator fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<Any?>) as SourceRegistrationLambda).invokeSuspend(Unit)
}
