/*
 * Runs a two-state suspend lambda that passes a fresh MainDispatcherCollector to E0 on its t0.A_2
 * scope and finishes with Unit once E0 returns. invoke builds a new instance through create, which
 * stores the scope, and starts it. Label 0 makes the call, label 1 resumes after E0 suspended, and
 * any other label throws.
 */
package app.home

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

class ScopedCollectCoroutine(arity: Int, completion: I4.d_2<Any?>?) :
    K4.i_2(arity, completion),
    Function2<Any?, Any?, Any?> {

    var label: Int = 0
    var scope: Any? = null

    override fun invoke(scopeArg: Any?, completionArg: Any?): Any? =
        (create(scopeArg as t0.A_2, completionArg as I4.d_2<*>) as ScopedCollectCoroutine)
            .invokeSuspend(Unit)

    override fun create(value: Any?, completion: I4.d_2<*>): I4.d_2<Unit> =
        ScopedCollectCoroutine(2, completion as I4.d_2<Any?>)
            .also { it.scope = value }

    override fun invokeSuspend(result: Any?): Any? {
        when (this.label) {
            0 -> {
                C5.d_2.h0(result)
                val pointerScope = this.scope as t0.A_2
                // The collector is built with a null completion, unlike the instances that create
                // makes.
                val collector = MainDispatcherCollector(2, null)
                this.label = 1
                if (pointerScope.E0(collector, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }

            1 -> C5.d_2.h0(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
