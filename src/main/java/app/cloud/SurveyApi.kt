/*
 * Wraps two cloud function calls. Each builds a parameter map, calls ParseCloud.callCloudFunction
 * expecting a JSON object, decodes the result with ParseCloud.json into a model, stores it in a
 * data manager and passes it to a callback. Participant fetches go through filterNonNull and
 * ThinkerDataManager. Question fetches replace SurveyDataManager's data objects with a single
 * entry and clear its current section before the callback runs. logError formats and prints any
 * throwable.
 */
package app.cloud

import app.support.Logger
import app.support.ErrorUtils
import types.ResponseType
import kotlinx.serialization.json.JsonObject
import model.KmmCampaignParticipant
import model.KmmQuestion
import model.KmmSurveyQuestion

/**
 * Survey cloud function calls.
 */
object SurveyApi {
    /**
     * A null error logs nothing. Otherwise the message goes to Logger between separator lines,
     * and the stack trace is printed as well.
     */
    fun logError(error: Throwable?) {
        if (error != null) {
            val msg = buildString {
                append("=============================================================\n")
                append("!!Error :\n")
                append(with(ErrorUtils) { error.getErrorMessage() })
                append("\n===========================================================")
            }
            Logger.log(msg)
            error.printStackTrace()
        }
    }

    /**
     * Copies only entries with non-null values into a linked map, keeping their iteration order;
     * for example {a=1, b=null} gives {a=1}.
     */
    fun Map<String, Any?>.withoutNulls(): Map<String, Any?> {
        val result = linkedMapOf<String, Any?>()

        for ((key, value) in this) {
            if (value != null) {
                result[key] = value
            }
        }

        return result
    }

    fun filterNonNull(input: Map<String, Any?>?): Map<String, Any?>? {
        return input?.let { it.withoutNulls() }
    }

    suspend fun fetchCampaignParticipant(participantId: String, callback: (KmmCampaignParticipant?) -> Unit) {
        val params = mapOf("objectId" to participantId)
        val requestParams = filterNonNull(params)
        // The cast throws if the result is not a JsonObject, and nothing in this method catches
        // exceptions, so in that case the callback is not called.
        val jsonResult = ParseCloud.callCloudFunction("getCampaignParticipantObject", requestParams, ResponseType.JSON_OBJECT) as JsonObject

        val json = ParseCloud.json
        val participant = json.decodeFromJsonElement(KmmCampaignParticipant.serializer(), jsonResult)
        ThinkerDataManager.putParticipant(participant)
        callback(participant)
    }

    suspend fun fetchSurveyQuestion(
        params: Map<String, Any?>,
        callback: (question: KmmQuestion?, error: Throwable?) -> Unit) {
        // Records that the callback has run, so an exception thrown from inside the callback is
        // rethrown instead of being passed to the callback a second time.
        var delivered = false
        try {
            val resultJsonValue = ParseCloud.callCloudFunction("getSurveyQuestionObject", params, ResponseType.JSON_OBJECT)
            if (resultJsonValue is JsonObject) {
                val json = ParseCloud.json
                val question = json.decodeFromJsonElement(KmmQuestion.serializer(), resultJsonValue)

                //record surveyQuestion
                val surveyQuestion = KmmSurveyQuestion(question, null)
                surveyQuestion.sortOrder = 1
                SurveyDataManager.setDataObjects(listOf<KmmSurveyQuestion>(surveyQuestion))
                SurveyDataManager.setCurrentSection(null)

                delivered = true
                callback(question, null)
            } else {
                delivered = true
                callback(null, Throwable("getSurveyQuestionObject - no result"))
            }
        } catch (error: Throwable) {
            if (delivered) throw error
            callback(null, error)
        }
    }
}
