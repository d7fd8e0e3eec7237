package tokens

/**
 * Reads the session id that a backend token carries. Tokens read "v1.<session id>".
 */
object TokenParser {
    private val format = Regex("v1\\.([A-Za-z0-9-]+)")

    fun parse(token: String): String? = format.matchEntire(token)?.groupValues?.get(1)
}
