/*
 * Keeps one pending survey pack in shared object state: route stores a pack whose trigger rule
 * type is "event", currentEvent reads it back, and clearMatching drops it when passed a pack with
 * the same objectId.
 */
package app.cloud

import app.types.TriggerOrigin
import java.util.ArrayList
import model.KmmPendingState
import model.KmmSessionConfig
import model.KmmSurveyPack

/**
 * Routes survey packs by their trigger type.
 */
object EventRouter {
    private var pendingEvent: KmmSurveyPack? = null
    private var sessionConfig: KmmSessionConfig? = null
    private var origin: TriggerOrigin = TriggerOrigin.USER_CODE

    fun route(event: KmmSurveyPack?) {
        if (event == null) return

        // A null trigger rule or a type outside these three strings leaves the stored pack
        // unchanged, and a later "event" pack replaces the earlier one.
        when (event.triggerRule?.type) {
            "session" -> {
                ArrayList<KmmSurveyPack>().add(0, event)
            }
            "event" -> {
                pendingEvent = event
            }
            "time" -> {
                ArrayList<KmmSurveyPack>().add(0, event)
            }
        }
    }

    fun currentEvent(): KmmSurveyPack? {
        return pendingEvent
    }

    fun getPendingState(): KmmPendingState? {
        return null
    }

    fun isEnabled(): Boolean = false

    fun clearMatching(event: KmmSurveyPack?) {
        if (event == null) return

        if (event.objectId == pendingEvent?.objectId) {
            pendingEvent = null
        }
    }

    fun updateSessionConfig(config: KmmSessionConfig?) {
        sessionConfig = config
    }
}
