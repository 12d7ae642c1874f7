/*
 * Reads the list entry at the given index and returns null; both variant values run the same
 * steps, so a non-Number argument fails the cast and an index outside the list throws.
 */
package app.home

class LanguageIndexAction(
    list: List<*>,
    variant: Int,
) : kotlin.jvm.internal.Lambda<Any?>(1), Function1<Any?, Any?> {
    @JvmField
    val variant: Int = variant

    @JvmField
    val languages: List<*> = list

    override fun invoke(indexArg: Any?): Any? {
        when (variant) {
            0 -> {
                val index = (indexArg as Number).toInt()
                languages[index]
                return null
            }
            else -> {
                val index = (indexArg as Number).toInt()
                languages[index]
                return null
            }
        }
    }
}
