/*
 * Suspends until ensureSdk's callback fires, skipping resume if the caller was cancelled
 * meanwhile.
 */
package com.galriria.vpn.core

import android.app.Activity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

internal suspend fun Activity.awaitSdk() = suspendCancellableCoroutine<Unit> { c ->
    AdsManager.ensureSdk(this) { if (c.isActive) c.resume(Unit) }
}
