package app.home

class ScopedCollectCoroutine(arity: Int, completion: I4.d_2<Any?>?) :
    K4.i_2(arity, completion),
    R4.e_2<Any?, Any?, Any?> {

    var label: Int = 0
    var scope: Any? = null

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1 as t0.A_2, p2 as I4.d_2<*>) as ScopedCollectCoroutine).invokeSuspend(E4.B_2.a)

    override fun create(p1: Any?, completion: I4.d_2<*>): I4.d_2<E4.B_2> =
        ScopedCollectCoroutine(2, completion as I4.d_2<Any?>)
            .also { it.scope = p1 }

    /**
     * Label 0 passes a new MainDispatcherCollector to E0, and label 1 is the resume after E0
     * suspended. Label is set to 1 before the call, so a resume never restarts the work.
     */
    override fun invokeSuspend(p1: Any?): Any? {
        val COROUTINE_SUSPENDED = J4.a_2.COROUTINE_SUSPENDED
        when (this.label) {
            0 -> {
                C5.d_2.h0(p1)
                val pointerScope = this.scope as t0.A_2
                val collector = MainDispatcherCollector(2, null)
                this.label = 1
                if (pointerScope.E0(collector, this) === COROUTINE_SUSPENDED) {
                    return COROUTINE_SUSPENDED
                }
            }

            1 -> C5.d_2.h0(p1)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return E4.B_2.a
    }
}
