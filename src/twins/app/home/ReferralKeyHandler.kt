/*
 * Sets btnState to true and then launches ReferralKeyHandlerJob on scope with the key and both
 * states, so the flag changes before c5.C_2.w is called.
 */
package app.home

import androidx.compose.runtime.MutableState

class ReferralKeyHandler(
    val scope: c5.A_2,
    val btnState: MutableState<Any?>,
    val refState: MutableState<Any?>
) : Function1<Any?, Any?> {
    override fun invoke(keyArg: Any?): Any? {
        val key = keyArg as String
        this.btnState.value = true
        c5.C_2.w(
            this.scope,
            null,
            null,
            ReferralKeyHandlerJob(key, this.refState, this.btnState, null),
            3
        )
        return Unit
    }
}
