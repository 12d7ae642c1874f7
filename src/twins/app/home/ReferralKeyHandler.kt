package app.home

class ReferralKeyHandler(
    val scope: c5.A_2,
    val btnState: O.a0_2<Any?>,
    val refState: O.a0_2<Any?>
) : R4.c_2<Any?, Any?> {
    override fun invoke(key: Any?): Any? {
        val key2 = key as String
        // The button flag is set before the job launches, and the job receives both states.
        this.btnState.value = true
        c5.C_2.w(
            this.scope,
            null,
            null,
            ReferralKeyHandlerJob(key2, this.refState, this.btnState, null),
            3
        )
        return E4.B_2.a
    }
}
