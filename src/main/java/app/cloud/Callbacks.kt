package app.cloud

/** A listener handed one value: a log line or an error. */
typealias AnswerCallback = (Any?) -> Unit

typealias Callback = (Any?) -> Unit
