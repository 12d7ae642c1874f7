package com.galriria.vpn.data

import java.util.regex.Pattern

/**
 * The leading comma means this is appended inside an existing JSON object; null appends nothing.
 */
fun netDetailJson(nd: NetDetail?): String =
    if (nd == null) ""
    else ",\"fe\":\"${sanitizeField(nd.fe)}\",\"ft\":\"${sanitizeField(nd.ft)}\",\"tc\":${nd.tc},\"tp\":${nd.tp},\"pa\":${nd.pa},\"ph\":${nd.ph}"

/** Keeps only characters that are safe inside the hand-built JSON string and caps the length at 64. */
private fun sanitizeField(s: String): String =
    Pattern.compile("[^A-Za-z0-9._:-]").matcher(s).replaceAll("").take(64)
