/*
 * Suspends the caller until the given flush job has completed.
 */
package com.galriria.vpn.core

import kotlinx.coroutines.Job

internal suspend fun awaitFlush(job: Job) { job.join() }
