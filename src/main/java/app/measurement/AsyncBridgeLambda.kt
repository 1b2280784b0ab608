/*
 * Runs one of five coroutine bodies chosen by kind, written as a hand-built state machine. label
 * records where a resumed call continues, subject and argument carry the inputs, and create copies
 * them into a fresh instance that invoke starts with Unit. Kind 0 passes a Uri to the client's
 * service, and kind 1 hands the messaging token to a named JavaScript callback. Kind 2 calls
 * p1.d_2.a with a list, kind 3 drains a channel-like x_2 into a consumer until a counter reaches
 * zero, and any other kind delegates to a stored Function2.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.measurement

import android.net.Uri
import androidx.emoji2.text.x_2
import com.google.firebase.messaging.FirebaseMessaging
import d4.w_2
import h1.c1_2
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ClosedReceiveChannelException
import app.continuation.SuspendLambda
import q0.m
import q0.s_2
import ru.sytetec.android.MainActivity
import ru.sytetec.android.WebAppInterface

/**
 * Корутина с несколькими телами, выбираемыми по [kind].
 *
 * @kind 0: subject = MeasurementClient, argument = Uri — регистрация триггера через MeasurementService.registerTrigger()
 * @kind 1: subject = WebAppInterface, argument = String (JS-коллбэк) — передача FCM-токена в коллбэк
 * @kind 2: subject = s_2, argument = List — вызов p1.d_2.a()
 * @kind 3: argument = x_2 — чтение элементов канала и передача их потребителю, пока счётчик не обнулится
 * @kind 4: subject = Function2 — вызов subject с argument
 */
class AsyncBridgeLambda(
    var subject: Any?,
    val argument: Any?,
    completion: Continuation<Any?>?,
    val kind: Int,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Resume point: 0 on first entry, 1 after the first suspending call, and 2 in kind 3 after the
     * consumer was called. Any value a state table does not list throws.
     */
    var label = 0

    /**
     * Leaves subject null; create uses it for kinds 2 and 3, and kind 2 then fills subject with
     * the value given to create.
     */
    constructor(argument: Any?, completion: Continuation<Any?>?, kind: Int) :
        this(null, argument, completion, kind)

    /**
     * Every branch first passes result through c1_2.a0. It returns COROUTINE_SUSPENDED whenever
     * the called step does, with label already set so the next call resumes at the following
     * state.
     */
    public override fun invokeSuspend(result: Any?): Any? {
        when (kind) {
            0 -> {
                when (label) {
                    0 -> {
                        c1_2.a0(result)
                        val service = (subject as MeasurementClient).service
                        val uri     = argument as Uri
                        // label is set before the call so that, if registerTrigger suspends, the
                        // later resume lands in state 1 and simply finishes with Unit.
                        label       = 1
                        if (service.registerTrigger(uri, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> {
                        // продолжение
                        c1_2.a0(result)
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            1 -> {
                val callbackName = argument as String
                val iface        = subject as WebAppInterface
                // token and failed are locals, so on resume in state 1 they are rebuilt from
                // result. Any exception from fetching or awaiting the token sets failed.
                var token: Any?  = null
                var failed       = false
                when (label) {
                    0 -> {
                        c1_2.a0(result)
                        try {
                            val tokenTask = FirebaseMessaging.getInstance().token
                            label         = 1
                            token         = c1_2.e(tokenTask, this)
                            if (token == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } catch (_: Exception) {
                            failed = true
                        }
                    }
                    1 -> {
                        // продолжение
                        try {
                            c1_2.a0(result)
                            token = result
                        } catch (_: Exception) {
                            failed = true
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                // A token that arrives as null still takes this path and produces
                // callbackName('null') with the word in quotes; only an exception leads to the
                // bare null call below.
                if (!failed) {
                    try {
                        val value   = token as String?
                        val webView = (iface.context as? MainActivity)?.webView
                        // If the context is not a MainActivity, the safe calls make webView null
                        // and nothing is evaluated, yet Unit is still returned.
                        webView?.evaluateJavascript("$callbackName('$value')", null)
                        return Unit
                    } catch (_: Exception) {
                    }
                }
                // Токен не получен — коллбэк вызывается с null
                val webView = (iface.context as? MainActivity)?.webView
                // Reached when fetching failed or the success path threw; the callback then
                // receives a JavaScript null.
                webView?.evaluateJavascript("$callbackName(null)", null)
                return Unit
            }

            2 -> {
                when (label) {
                    0 -> {
                        c1_2.a0(result)
                        // subject here is the value passed to create, that is, the first argument
                        // of invoke.
                        val target = subject as s_2
                        val list   = argument as List<*>
                        label      = 1
                        if (p1.d_2.a(list, target, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                    }
                    1 -> c1_2.a0(result)
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                return Unit
            }

            3 -> {
                val channel  = argument as x_2
                // channel.d is shared across resumes: it must be positive on entry and is
                // decremented once per delivered element. Reaching zero ends the coroutine, so a
                // count of 2 delivers exactly two elements.
                val consumed = channel.d

                when (label) {
                    0 -> {
                        c1_2.a0(result)
                        if (consumed.get() <= 0) error("Check failed.")
                    }
                    1, 2 -> {
                        // State 1 means the coroutine waited for an element, so result is that
                        // element and the consumer saved in subject receives it. State 2 means the
                        // consumer itself had suspended, and only the count remains to update.
                        if (label == 1) {
                            // элемент получен после приостановки — передаём его потребителю
                            val pending = subject as m
                            c1_2.a0(result)
                            // subject is cleared before the consumer runs, so a suspension there
                            // resumes in state 2 without holding the consumer.
                            subject = null
                            label   = 2
                            if (pending.invoke(result, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        } else {
                            c1_2.a0(result)
                        }
                        if (consumed.decrementAndGet() == 0) return Unit
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }

                // Each round first checks the Job of channel.a_3 and throws its cancellation
                // exception if that job is no longer active.
                outer@ while (true) {
                    val job = channel.a_3.coroutineContext[Job]
                    if (job != null && !job.isActive)
                        throw job.getCancellationException()

                    val consumer  = channel.b
                    val retriever = channel.c
                    // The consumer is kept in subject and label is set to 1 before any wait,
                    // because a resume after suspension needs it to deliver the element.
                    subject       = consumer
                    label         = 1
                    val indexCounter = f4.a_2.c
                    val segmentField = f4.a_2.g
                    var current   = segmentField.get(retriever) as f4.g

                    // The loop ends only when retriever.i reports true for the current value of
                    // f4.a_2.b. The channel's stored cause, or else a new
                    // ClosedReceiveChannelException, is then thrown below.
                    while (!retriever.i(f4.a_2.b.get(retriever), true)) {
                        val idx      = indexCounter.getAndIncrement(retriever)
                        // An index maps to a segment and a slot by division by f4.c_2.b; with a
                        // divisor of 32, index 70 gives segment 2, slot 6.
                        val segId    = idx / f4.c_2.b
                        val slotIdx  = (idx % f4.c_2.b).toInt()
                        if (current.c != segId) {
                            // A null from retriever.e discards this index and the loop takes the
                            // next one.
                            current = retriever.e(segId, current) ?: continue
                        }
                        var slotContent = retriever.o(current, slotIdx, idx, null)
                        // No continuation was passed, so the f4.c_2.m outcome is not accepted
                        // here; it is handled only in the waiting path, where cont.a is called.
                        if (slotContent === f4.c_2.m) throw IllegalStateException("unexpected")
                        if (slotContent === f4.c_2.o) {
                            // This index is skipped; current.a() is called only when idx is below
                            // retriever.g().
                            if (idx < retriever.g()) current.a()
                            continue
                        }

                        if (slotContent === f4.c_2.n) {
                            // элемента нет — ждём его с приостановкой корутины
                            val cont = w_2.f(c1_2.z(this))
                            try {
                                val installed = retriever.o(current, slotIdx, idx, cont)
                                if (installed === f4.c_2.m) {
                                    cont.a(current, slotIdx)
                                } else if (installed === f4.c_2.o) {
                                    if (idx < retriever.g()) current.a()
                                    var retrySegment = segmentField.get(retriever) as f4.g
                                    // Mirrors the outer loop but passes cont each time. It stops
                                    // by failing cont when retriever.i reports true, registering
                                    // cont on f4.c_2.m, or handing a found value to cont.y.
                                    while (true) {
                                        if (retriever.i(f4.a_2.b.get(retriever), true)) {
                                            cont.resumeWith(Result.failure(
                                                (f4.a_2.i.get(retriever) as Throwable?) ?: ClosedReceiveChannelException("Channel was closed")
                                            ))
                                            break
                                        }
                                        val i2  = indexCounter.getAndIncrement(retriever)
                                        val s2  = i2 / f4.c_2.b
                                        val sl2 = (i2 % f4.c_2.b).toInt()
                                        val seg2 = if (retrySegment.c == s2) retrySegment else {
                                            retriever.e(s2, retrySegment) ?: continue
                                        }
                                        val r2 = retriever.o(seg2, sl2, i2, cont)
                                        if (r2 === f4.c_2.m) { cont.a(seg2, sl2); break }
                                        if (r2 !== f4.c_2.o) {
                                            if (r2 === f4.c_2.n) error("unexpected")
                                            seg2.a()
                                            cont.y(r2, null)
                                            break
                                        }
                                        if (i2 < retriever.g()) seg2.a()
                                        retrySegment = seg2
                                    }
                                } else {
                                    current.a()
                                    cont.y(installed, null)
                                }
                            } catch (t: Throwable) {
                                // On any throwable, cont.x() runs before the error is rethrown.
                                cont.x()
                                throw t
                            }
                            // cont.q() gives either the element or COROUTINE_SUSPENDED. In the
                            // latter case the return below leaves label at 1, so the resume
                            // delivers result in state 1.
                            slotContent = cont.q()
                        } else {
                            current.a()
                        }
                        if (slotContent == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        // Same order as in state 1: clear subject, move to state 2, then call the
                        // consumer.
                        subject = null
                        label   = 2
                        if (consumer.invoke(slotContent, this) == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
                        // Each delivered element lowers the count. At zero the coroutine returns;
                        // otherwise a new round starts, including the cancellation check.
                        if (consumed.decrementAndGet() == 0) return Unit
                        continue@outer
                    }

                    val closeCause = f4.a_2.i.get(retriever) as Throwable?
                    val closeError = closeCause ?: ClosedReceiveChannelException("Channel was closed")
                    throw closeError
                }
            }

            else -> {
                when (label) {
                    0 -> {
                        c1_2.a0(result)
                        // The stored block gets argument and this coroutine. Its return, including
                        // COROUTINE_SUSPENDED, goes straight to the caller, and a later resume
                        // returns result unchanged.
                        val block = subject as Function2<Any?, Any?, Any?>
                        label     = 1
                        return block.invoke(argument, this)
                    }
                    1 -> {
                        c1_2.a0(result)
                        return result
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
            }
        }
    }

    /**
     * Copies subject and argument into a new instance for the given kind. Kind 3 leaves subject
     * empty, kind 2 takes value as its subject, and any kind above 3 becomes 4.
     */
    override fun create(value: Any?, completion: Continuation<Any?>): Continuation<Any?> {
        return when (kind) {
            0    -> AsyncBridgeLambda(subject as MeasurementClient, argument as Uri, completion, 0)
            1    -> AsyncBridgeLambda(subject as WebAppInterface, argument as String, completion, 1)
            2    -> AsyncBridgeLambda(argument as List<*>, completion, 2).also { it.subject = value }
            3    -> AsyncBridgeLambda(argument as x_2, completion, 3)
            else -> AsyncBridgeLambda(subject as Function2<Any?, Any?, Any?>, argument, completion, 4)
        }
    }

    /**
     * Each call works on a fresh copy started with Unit; p1 matters only for kind 2.
     */
    override operator fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<Any?>) as AsyncBridgeLambda).invokeSuspend(Unit)
}
