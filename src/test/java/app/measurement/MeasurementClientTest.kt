/*
 * Checks that MeasurementClient turns the service's suspending calls, which are answered later
 * from another thread, into futures that complete with the answer or fail with the service's own
 * exception.
 */
package app.measurement

import android.net.Uri
import e1.MeasurementService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

@RunWith(RobolectricTestRunner::class)
class MeasurementClientTest {
    /**
     * Waits at most five seconds, so a future that never completes fails with TimeoutException
     * instead of hanging the run.
     */
    private fun Future<*>.result() = get(5, TimeUnit.SECONDS)

    @Test
    fun registrationsCompleteOnceTheServiceHasTheirArguments() {
        val client = MeasurementClient(MeasurementService())
        assertEquals(Unit, client.registerTrigger(Uri.parse("https://ads.example/t")).result())
        assertEquals(Unit, client.registerSource(Uri.parse("https://ads.example/s"), null).result())
        // The app source registration leads to one status query, and its future yields the 0 that
        // query answers.
        assertEquals(0, (client.registerAppSource() as Future<*>).result())
        // The service logs before it suspends, and each future is awaited before the next call, so
        // the log order is the call order.
        assertEquals(
            listOf("trigger https://ads.example/t", "source https://ads.example/s null", "status"),
            ShadowLog.getLogsForTag("MeasurementService").map { it.msg }
        )
    }

    @Test
    fun aFailureOfTheServiceFailsTheFuture() {
        val failure = IllegalStateException("attribution is off")
        val client = MeasurementClient(object : MeasurementService() {
            override fun registerTrigger(uri: Uri, cont: Continuation<Any?>): Any? {
                thread { cont.resumeWith(Result.failure(failure)) }
                return COROUTINE_SUSPENDED
            }
        })
        val error = runCatching { client.registerTrigger(Uri.parse("https://ads.example/t")).result() }.exceptionOrNull()
        // assertSame: the cause is the very exception passed to resumeWith, not a wrapper or a
        // copy.
        assertSame(failure, (error as ExecutionException).cause)
    }
}
