package model

object KmmCommandUtils {
    /** A survey is answered once, so its command fires once; captures and recordings repeat. */
    fun oneTimeTriggerFor(type: CommandActionType): Boolean = type == CommandActionType.SURVEY
}
