package com.callalin.datasdk

/** A game stage reached; stageCode is a number in text. */
class NXDStageLog {
    var stageCode: String = ""
    var comment: String? = null
}
