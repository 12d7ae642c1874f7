/*
 * Holds one immutable snapshot of quota usage, limit and configuration.
 */
package com.galriria.vpn.core

import com.galriria.vpn.data.QuotaCfg

data class QuotaUi(val used: Long, val limit: Long, val cfg: QuotaCfg)
