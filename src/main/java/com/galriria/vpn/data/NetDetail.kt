/*
 * Immutable holder of two strings, two longs and two ints, all set once at construction.
 */
package com.galriria.vpn.data

class NetDetail(
    val fe: String,
    val ft: String,
    val tc: Long,
    val tp: Long,
    val pa: Int,
    val ph: Int,
)
