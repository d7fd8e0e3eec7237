/*
 * True for null or zero-length text; a string of only spaces is not empty.
 */
package util

object StringUtils {
    fun isEmpty(value: String?): Boolean = value.isNullOrEmpty()
}
