package com.galriria.vpn.core;

/**
 * Runnable that starts BoxTraffic's status stream.
 */
public final class TrafficTickTask implements Runnable {

    /**
     * Invokes the stream start function.
     */
    @Override
        public final void run() {
        // The class holds no fields, so one instance can be reused for every run.
        BoxTraffic.startStatusStream();
    }
}
