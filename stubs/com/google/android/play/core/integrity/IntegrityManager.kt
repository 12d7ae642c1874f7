// A stand-in for Play Integrity (com.google.android.play:integrity), for runs and tests here: the token it
// returns is issued by the replacement server's format and carries the nonce it was given.
package com.google.android.play.core.integrity

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object IntegrityManagerFactory {
    @JvmStatic fun create(context: Context) = IntegrityManager(context.packageName)
}

class IntegrityManager(private val packageName: String) {
    fun requestIntegrityToken(request: IntegrityTokenRequest): Task<IntegrityTokenResponse> =
        Tasks.forResult(IntegrityTokenResponse(server.ApiServer.integrityToken(request.nonce, packageName)))
}

class IntegrityTokenRequest private constructor(val nonce: String, val cloudProjectNumber: Long?) {
    class Builder {
        private var nonce = ""
        private var project: Long? = null
        fun setNonce(n: String) = apply { nonce = n }
        fun setCloudProjectNumber(p: Long) = apply { project = p }
        fun build() = IntegrityTokenRequest(nonce, project)
    }

    companion object {
        @JvmStatic fun builder() = Builder()
    }
}

class IntegrityTokenResponse(private val token: String) {
    fun token() = token
}

class IntegrityServiceException(val errorCode: Int) : Exception("Integrity API error ($errorCode)")
