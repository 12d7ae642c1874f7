package com.galriria.vpn.data

import java.util.regex.Pattern

object InviteLink {
    const val CODE = "{code}"
    private const val MAX = 200

    /**
     * Pull the invite code out of an inbound link by matching it against the template:
     * the template text around {code} is quoted to a literal and {code} becomes the capture
     * group. A scheme in the link is optional. Returns null when the template is blank, has no
     * {code}, has no '.' after {code}, or the link does not match.
     */
    fun codeFrom(raw: String, template: String): String? {
        val t = template.trim().ifEmpty { return null }
        if (!t.contains(CODE)) return null
        // Strip the scheme so the optional scheme group below matches links written with or
        // without one.
        val tail = t.removePrefix("https://").removePrefix("http://")
        if (!tail.substringAfter(CODE).contains('.')) return null
        val pattern = "(?:https?://)?" +
                tail.split(CODE).joinToString("([A-Za-z0-9]{4,12})") { Pattern.quote(it) }
        // find is unanchored, so the match may sit anywhere in raw; runCatching turns a regex
        // compile failure into null.
        return runCatching { Regex(pattern).find(raw)?.groupValues?.get(1) }.getOrNull()
    }

    /** Place an encoded code into a template. */
    fun fill(template: String, encodedCode: String): String = template.replace(CODE, encodedCode)

    /** Build the Play install referrer that carries the invite code. */
    fun playReferrer(code: String): String =
        "utm_source=invite&utm_medium=app&utm_content=inv_${code}"

    /**
     * Is this a valid Play template? https, <=200 chars, contains {code}, and no whitespace.
     */
    fun validPlayTemplate(s: String): Boolean =
        s.startsWith("https://") && s.length <= MAX && s.contains(CODE) &&
                s.none { it.isWhitespace() }
}
