package com.callalin.datasdk

/** An error the game reports. */
class NXDErrorLog {
    var errorCode: String = ""
    var comment: String = ""
}
