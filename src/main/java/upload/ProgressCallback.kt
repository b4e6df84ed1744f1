package upload

/** Upload progress: bytes sent so far and the total. */
typealias ProgressCallback = (Long, Long) -> Unit
