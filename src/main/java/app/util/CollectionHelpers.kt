package app.util

/** Builds answer lists for the survey holders. */
object CollectionHelpers {
    /**
     * The answer of a recording question: what was said (the transcription, or the kind of
     * recording when there is none), the recording language and its length in seconds.
     */
    fun buildAnswers(language: String, type: String, duration: Double): List<Any> =
        listOf(type, language, duration)
}
