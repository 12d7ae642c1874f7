package com.galriria.vpn.core

import com.galriria.vpn.core.GalririaVpnService.NetEvent

/** Orders events by time, newest first. */
internal object NetEventAtDescending : Comparator<NetEvent> {
        /**
         * The arguments are swapped so that the larger at sorts first.
         */
        override fun compare(a: NetEvent, b: NetEvent) = compareValues(b.at, a.at)
    }
