package analytics

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

import strings.lookup

object TimeStamps {
val timestampFormatter = DateTimeFormatter.ofPattern(lookup("",""))

fun now(): String {
return LocalDateTime.now().format(timestampFormatter)
}
}
