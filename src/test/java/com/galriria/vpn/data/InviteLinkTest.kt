/*
 * fill puts a code into the template, and codeFrom reads it back from the full link or from text
 * holding the link without a scheme. A two-character code gives null, as does a link whose
 * template has nothing after {code}.
 */
package com.galriria.vpn.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class InviteLinkTest {
    @Test
    fun codeIsReadBackFromALinkBuiltOnTheTemplate() {
        val template = "https://vpn.example/i/{code}.html"
        assertEquals("AB12CD", InviteLink.codeFrom(InviteLink.fill(template, "AB12CD"), template))
        assertEquals("AB12CD", InviteLink.codeFrom("see vpn.example/i/AB12CD.html", template))
        assertNull(InviteLink.codeFrom("https://vpn.example/i/AB.html", template))
        assertNull(InviteLink.codeFrom("https://vpn.example/i/AB12CD", "https://vpn.example/i/{code}"))
    }
}
