package unnamed

/**
 * Pipes streamed model output through, diverting `<think>...</think>` spans to a secondary
 * callback. Leading whitespace of the visible output is dropped.
 */
class ThinkTagFilter(
    val onEmit: TextSink,
    val onEmitThink: TextSink,
) {
    val tags = listOf("<think>", "</think>")
    var inside = false
    val buffer = StringBuilder()
    var hasContent = false

    // Drains the buffer; unless flushing, a trailing partial tag is kept for the next call.
    suspend fun process(flush: Boolean) {
        while (buffer.isNotEmpty()) {
            val tagStart = buffer.indexOf("<")
            if (tagStart < 0) {
                emit(buffer.toString())
                buffer.setLength(0)
                break
            } else if (tagStart > 0) {
                // Whole chunk before the `<` can be flushed immediately.
                emit(buffer.substring(0, tagStart))
                buffer.delete(0, tagStart)
                continue
            }

            // buffer starts with `<`
            val tail = buffer.toString()

            // Leaves by consuming a tag, emitting a lone `<`, or returning with the buffer kept.
            // E.g. "<thi" waits, "<b" emits "<".
            phase2@ while (true) {
                // Check if buffer starts with any known tag
                val matchedTag = tags.firstOrNull { tail.startsWith(it) }
                if (matchedTag != null) {
                    // Either tag sets the mode outright, so nesting is not counted and the first
                    // `</think>` ends the span.
                    inside = matchedTag == "<think>"
                    buffer.delete(0, matchedTag.length)
                    break@phase2
                }
                // Flushing (or no tags to wait for): emit the `<` as text.
                if (flush || tags.isEmpty()) {
                    emit("<")
                    buffer.deleteCharAt(0)
                    break@phase2
                }
                // Otherwise wait for more data — the next chunk could complete the tag.
                val couldStillMatch = tags.any { it.startsWith(tail) }
                if (!couldStillMatch) {
                    emit("<")
                    buffer.deleteCharAt(0)
                    break@phase2
                }
                return
            }
        }
    }

    suspend fun emit(text: String) {
        if (text.isEmpty()) {
            return
        }

        if (inside) {
            onEmitThink.emit(text)
            return
        }

        // Whitespace-only text before the first visible character is dropped; think text never
        // sets hasContent.
        if (!hasContent) {
            val trimmed = text.trimStart()
            if (trimmed.isNotEmpty()) {
                hasContent = true
                onEmit.emit(trimmed)
            }
            return
        }

        if (text.isNotEmpty()) {
            hasContent = true
            onEmit.emit(text)
        }
    }
}
