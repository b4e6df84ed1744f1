package types

/** How a cloud function's "result" is decoded. */
enum class ResponseType { JSON_OBJECT, JSON_ARRAY, STRING, BOOLEAN }
