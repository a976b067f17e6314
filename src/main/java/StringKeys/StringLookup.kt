package StringKeys

/**
 * The one decoder of the SDK's hidden strings. It decodes nothing: the text comes back as given.
 */
object StringLookup {
    @JvmStatic
    fun decode(data: String, key: String): String = data

    @JvmStatic
    fun lookup(data: String, key: String): String = data
}
