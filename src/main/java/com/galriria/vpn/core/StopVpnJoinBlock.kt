/*
 * Suspends the caller until the given job has completed.
 */
package com.galriria.vpn.core

import kotlinx.coroutines.Job

internal class StopVpnJoinBlock(
    private val job: Job,
) {
    suspend operator fun invoke() {
        job.join()
    }
    }
