/*
 * Runs one of two coroutine bodies chosen by kind. Kind 0 calls b on the client's service and
 * returns whatever it yields, while any other kind fetches the messaging token and pushes it into
 * the activity's WebView. Progress is kept in label, and invoke runs a fresh copy made by create.
 */
package app.measurement

import com.google.firebase.messaging.FirebaseMessaging
import h1.c1_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import app.continuation.SuspendLambda
import ru.sytetec.android.MainActivity

/**
 * Корутина с двумя телами, выбираемыми по [kind]:
 * 0 — вызов [MeasurementService.b] у [MeasurementClient] и возврат его результата;
 * иначе — получение FCM-токена и передача его в WebView [MainActivity] через JavaScript-мост.
 *
 * @arity 2 (CoroutineScope, Continuation)
 */
class FcmTokenLambda(
    val target: Any?,
    completion: Continuation<Any?>?,
    val kind: Int,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    var label = 0

    public override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                when (label) {
                    0 -> {
                        c1_2.a0(result)
                        val service = (target as MeasurementClient).service
                        label       = 1
                        // The service's return value, including COROUTINE_SUSPENDED, passes
                        // straight out; after a resume, state 1 returns result as the final value.
                        return service.b(this)
                    }
                    1 -> {
                        c1_2.a0(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
            else -> {
                var value: Any? = result
                when (label) {
                    0 -> {
                        c1_2.a0(result)
                        try {
                            val instance   = FirebaseMessaging.getInstance()
                            val tokenTask  = instance.token
                            label          = 1
                            // An exception from getting the token task or from c1_2.e ends the
                            // coroutine with Unit, and no script is run.
                            value = c1_2.e(tokenTask, this)
                        } catch (_: Exception) {
                            return Unit
                        }
                        if (value == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        // продолжение после await
                        try {
                            // On resume, result holds the awaited token; an exception from c1_2.a0
                            // again ends quietly with Unit.
                            c1_2.a0(result)
                        } catch (_: Exception) {
                            return Unit
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                try {
                    // The script calls setFcmToken only if the page defines the bridge object.
                    // trimIndent strips the common indentation, and a null token becomes 'null' in
                    // quotes. A failed cast or evaluation is ignored.
                    val token = value as String?
                    (target as MainActivity).webView.evaluateJavascript(
                        ("\n                    if (window.SyteTecApp) {\n                        window.SyteTecApp.setFcmToken('" +
                                token + "');\n                    }\n                ").trimIndent(),
                        null,
                    )
                } catch (_: Exception) { /* Молча игнорируем */ }
                return Unit
            }
        }
    }

    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> =
        when (kind) {
            // Any kind other than 0 becomes 1 and requires target to be a MainActivity.
            0 -> FcmTokenLambda(target as MeasurementClient, completion, 0)
            else -> FcmTokenLambda(target as MainActivity, completion, 1)
        }

    override operator fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<Any?>) as FcmTokenLambda).invokeSuspend(Unit)
}
