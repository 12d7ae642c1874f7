/*
 * Suspends until the given probe result is ready, then returns it.
 */
package com.galriria.vpn.core

import kotlinx.coroutines.Deferred

internal suspend fun awaitProbeRun(deferred: Deferred<Any>): Any { return deferred.await() }
