package signing

/** Signs a value for the server's `sg` field; "" (sent without `sg`) while the app holds no signing key. */
object Signatures {
    fun sign(s: String): String = ""
}
