/*
 * Runs a suspend lambda as a state machine kept in label and scope. invoke makes a fresh instance
 * through create, which stores the t0.y_2 receiver in scope, and then starts invokeSuspend on it.
 * invokeSuspend never returns a result: it either suspends inside d() or throws.
 */
package app.home

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class MainDispatcherCollector(arity: Int, completion: I4.d_2<Any?>?) :
    K4.h_2(arity, completion),
    Function2<Any?, Any?, Any?> {

    var label: Int = 0
    var scope: Any? = null

    override fun create(value: Any?, completion: I4.d_2<*>): I4.d_2<Unit> {
        val coroutine = MainDispatcherCollector(2, completion as I4.d_2<Any?>)
        coroutine.scope = value
        return coroutine
    }

    override fun invoke(scopeArg: Any?, completionArg: Any?): Any? {
        (create(scopeArg as t0.y_2, completionArg as I4.d_2<*>) as MainDispatcherCollector)
            .invokeSuspend(Unit)
        return COROUTINE_SUSPENDED
    }

    // Waits for pointer events at the Main pass forever and calls a() on each of their changes.
    override fun invokeSuspend(result: Any?): Any? {
        var outcome = result
        val state = this.label
        val innerScope: t0.y_2
        // Label 0 is the first run, and label 1 is a resumption after d() suspended, when outcome
        // already holds the awaited value; any other label throws.
        if (state != 0) {
            if (state != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            innerScope = this.scope as t0.y_2
            C5.d_2.h0(outcome)
        } else {
            C5.d_2.h0(outcome)
            innerScope = this.scope as t0.y_2
            this.scope = innerScope
            this.label = 1
            outcome = innerScope.d(t0.i_2.Main, this)
            if (outcome === COROUTINE_SUSPENDED) {
                return COROUTINE_SUSPENDED
            }
        }
        // The loop also handles values that d() returns at once without suspending, and a
        // suspension later re-enters at label 1 with the next value in result.
        do {
            val iterator = ((outcome as t0.h_2).a as Iterable<*>).iterator()
            while (iterator.hasNext()) {
                (iterator.next() as t0.q_2).a()
            }
            this.scope = innerScope
            this.label = 1
            outcome = innerScope.d(t0.i_2.Main, this)
        } while (outcome !== COROUTINE_SUSPENDED)
        return COROUTINE_SUSPENDED
    }
}
