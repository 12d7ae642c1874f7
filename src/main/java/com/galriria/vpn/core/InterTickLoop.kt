package com.galriria.vpn.core

// Runs the interstitial tick every 5s, forever.
internal suspend fun interTickLoop() {
    // The first tick runs only after 5s; cancelling the coroutine ends the loop.
    while (true) { kotlinx.coroutines.delay(5_000); AdsManager.interTick() }
}
