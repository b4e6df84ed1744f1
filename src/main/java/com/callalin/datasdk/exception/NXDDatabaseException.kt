package com.callalin.datasdk.exception

/** A failure of the data SDK's log store. */
class NXDDatabaseException(message: String?) : Exception(message)
