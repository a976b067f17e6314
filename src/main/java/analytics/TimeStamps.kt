/*
 * Formats the current local date and time with one shared formatter, built once from a looked-up
 * pattern.
 */
package analytics

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import StringKeys.StringLookup.lookup

object TimeStamps {
val timestampFormatter = DateTimeFormatter.ofPattern(lookup("",""))

@JvmStatic
fun now(): String {
return LocalDateTime.now().format(timestampFormatter)
}
}
