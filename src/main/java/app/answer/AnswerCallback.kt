package app.answer

/** Receives whether the requested permissions were granted. */
typealias AnswerCallback = (Boolean) -> Unit

/** Receives a recording's (type, filePath, language, duration in seconds). */
typealias MediaCallback = (String?, String?, String?, Double?) -> Unit
