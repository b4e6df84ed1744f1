package types

/** How a cloud function's "result" is decoded. */
enum class Decoder { JSON_OBJECT, JSON_ARRAY, STRING, BOOLEAN }
