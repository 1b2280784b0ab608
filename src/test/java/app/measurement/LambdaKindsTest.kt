/*
 * Runs four AsyncBridgeLambda setups and one FcmTokenLambda, each to its own result: JavaScript
 * sent to the web view, a suspension resumed through a handed-over continuation, an actor draining
 * a channel, and a plain value returned at once.
 */
package app.measurement

import androidx.emoji2.text.x_2
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.sytetec.android.WebAppInterface
import ru.sytetec.android.launchMain
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.CoroutineScope

@RunWith(RobolectricTestRunner::class)
class LambdaKindsTest {
    private var outcome: Result<Any?>? = null
    /**
     * Stores each Result the lambdas complete with in outcome.
     */
    private val completion = Continuation<Any?>(EmptyCoroutineContext) { outcome = it }
    private val scope = CoroutineScope(EmptyCoroutineContext)

    @Test
    fun eachKindRunsToItsResult() {
        val activity = launchMain().get()
        val web = shadowOf(activity.webView)
        // getInstance returns one shared instance whose token is made once, so this equals what
        // the lambdas send.
        val token = FirebaseMessaging.getInstance().token.result
        AsyncBridgeLambda(web.getJavascriptInterface("Android") as WebAppInterface, "cb", null, 1).invoke(scope, completion)
        assertEquals("cb('$token')", web.lastEvaluatedJavascript)
        FcmTokenLambda(activity, null, 1).invoke(scope, completion)
        assertEquals("if (window.SyteTecApp) {\n    window.SyteTecApp.setFcmToken('$token');\n}", web.lastEvaluatedJavascript)

        var handed: Pair<List<*>, Continuation<Any?>>? = null
        val target: q0.s_2 = { list, cont -> handed = list to cont; COROUTINE_SUSPENDED }
        // The target keeps the list and the continuation and suspends, so the lambda suspends too;
        // resuming that continuation with Unit then reaches the completion.
        assertSame(COROUTINE_SUSPENDED, AsyncBridgeLambda(listOf(1, 2), null, 2).invoke(target, completion))
        assertEquals(listOf(1, 2), handed!!.first)
        handed!!.second.resumeWith(Result.success(Unit))
        assertEquals(Result.success(Unit), outcome)

        val consumed = mutableListOf<Any?>()
        val channel = f4.a_2()
        listOf("a", "b").forEach(channel::send)
        // Two messages wait in the channel and the count is 3, so the actor takes a and b and then
        // parks for a third.
        val actor = x_2(scope, { message, _ -> consumed += message }, channel, AtomicInteger(3))
        assertSame(COROUTINE_SUSPENDED, AsyncBridgeLambda(actor, null, 3).invoke(scope, completion))
        // Cleared so that the next check proves the completion came from sending c.
        outcome = null
        channel.send("c")
        assertEquals(listOf("a", "b", "c"), consumed)
        assertEquals(Result.success(Unit), outcome)

        val block: (Any?, Any?) -> Any? = { argument, _ -> (argument as Int) * 2 }
        // No suspension here: the block doubles 21 and invoke returns 42 directly.
        assertEquals(42, AsyncBridgeLambda(block, 21, null, 4).invoke(null, completion))
    }
}
