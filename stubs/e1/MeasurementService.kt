// Stand-in for the device's attribution service (an ad service, not rebuilt): it records each call
// to the log under the tag MeasurementService and answers as the device does, later and from
// another thread, by resuming its caller. The attribution API is not available here: status 0.
package e1

import android.net.Uri
import android.util.Log
import android.view.InputEvent
import h1.c1_2
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

open class MeasurementService {
    /** The status of the attribution API. */
    open fun b(cont: Continuation<Any?>): Any? = answer("status", 0, cont)

    open fun registerSource(uri: Uri, event: InputEvent?, cont: Continuation<Any?>): Any? =
        answer("source $uri $event", Unit, cont)

    open fun registerTrigger(uri: Uri, cont: Continuation<Any?>): Any? = answer("trigger $uri", Unit, cont)

    private fun answer(call: String, value: Any?, cont: Continuation<Any?>): Any? {
        Log.i("MeasurementService", call)
        thread { c1_2.z(cont).resumeWith(Result.success(value)) }
        return COROUTINE_SUSPENDED
    }
}

/** Request types of the attribution service. */
class f

class e_2

class a_2
