package com.callalin.platform.ui.obd

import android.content.Context
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.R
import com.callalin.platform.ui.model.NUIError
import com.callalin.platform.ui.util.NUILocaleManager

/**
 * Internal state machine for OBD lifecycle management.
 *
 * Tracks the current state and enforces allowed transitions
 * to prevent illegal or out-of-order operations.
 */
@ExcludeFromDocs
internal object NUIObdStateMachine {
    /**
     * Ensures every thread reads the latest state.
     */
    @Volatile
    private var state: State = State.New

    /**
     * Must be set before begin reaches an error path, because those paths read it for localized
     * messages.
     */
    private lateinit var applicationContext: Context

    /**
     * Attempts to begin a new OBD [step].
     *
     * If the current state is not [State.InFlight] and satisfies [state], the step can start
     * and [state] is set to a new in-flight step. Otherwise returns an error.
     *
     * @param step The [Step] to start.
     * @param state The minimum [State] required to run this step
     * @return The [NUIError] holding the [NUIObdErrorCode] result
     */
    @Synchronized
    fun begin(step: Step, state: State? = null): NUIError {
        val currentState = this.state
        // A running step blocks any other step, and the state is left unchanged.
        if (currentState is State.InFlight) {
            val error = NUIObdErrorCode.ApiAlreadyRunning.run { NUIError(code, NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_common_api_integration_error), "Now running ${currentState.step}. Can't start " +
                "$step. current=$currentState") }
            return error
        }
        // Only step indexes are compared. For example, a required CheckResource (3) with a current
        // CheckBuildVersion (1) gives CheckResourceNotCalled.
        if ( state != null && currentState.step.index < state.step.index ) {
            val errorCode = if ( currentState is State.New ) {
                NUIObdErrorCode.Uninitialized
            } else if ( currentState is State.Initialize ) {
                NUIObdErrorCode.CheckBuildVersionNotCalled
            } else if ( currentState is State.CheckBuildVersion ) {
                NUIObdErrorCode.CheckResourceNotCalled
            } else NUIObdErrorCode.DownloadManifestFailed

            // A failed requirement drops all progress back to New.
            this.reset()

            return errorCode.run { NUIError(code, NUILocaleManager.localizedContext(applicationContext).getString(R.string.npres_common_api_integration_error), "Step $step requires $state but current=$currentState") }
        }
        // Keeps the prior state so that rollback or success can return to it.
        this.state = State.InFlight(step, currentState)
        return NUIError(NUIObdErrorCode.Success.code, "")
    }

    /**
     * Resets state to [to], [State.New] by default.
     */
    fun reset(to: State = State.New) {
        ToyLog.dd("Reset state : $to")
        state = to
    }

    /**
     * Rollbacks the state to the previous state.
     * If there is no previous state, use [reset] instead.
     *
     * @return true when succeeded to rollback step.
     */
    fun rollback(): Boolean {
        val state = state
        // Outside InFlight, the state is left as it is and false is returned.
        if (state is State.InFlight) {
            ToyLog.dd("Rollback state : ${state.prev}")
            this.state = state.prev

            return true
        }

        ToyLog.e(OBD.OBD, "Not in InFlight state. Current status is ${state}.")

        return false
    }

    fun setApplicationContext(context: Context) {
        applicationContext = context
    }

    /**
     * Marks the successful completion of a step.
     *
     * Only valid if the machine is in InFlight that matches [step].
     * If [state] is older than the state before the step, roll back to the previous state.
     *
     * Otherwise, it logs an error and resets the state machine to prevent incorrect behavior.
     *
     * @param step The step to mark as completed.
     * @param state The state after successful completion.
     */
    fun success(step: Step, state: State) {
        val currentState = this.state
        if (currentState is State.InFlight && currentState.step == step) {
            // The state never moves below what it was before the step. For example, if prev is
            // CheckResource (3) and next is CheckBuildVersion (1), the state returns to
            // CheckResource.
            if ( currentState.prev.step.index > state.step.index ) {
                rollback()
            } else {
                ToyLog.dd("Next state : $state")
                this.state = state
            }
        } else {
            // A completion that does not match the running step resets the machine to New.
            ToyLog.e(OBD.OBD, "State mismatch: Expected to be in flight for '$step', but was in state '$currentState'.")
            reset()
        }
    }

    /**
     * Internal step enum.
     *
     * Each step represents the OBD stage.
     */
    enum class Step(val index: Int) {
        /**
         * The order of these indexes drives every requirement check. NEW at -1 ranks below every
         * other step.
         */
        NEW(-1),
        INITIALIZE(0),
        CHECK_BUILD_VERSION(1),
        CHECK_RESOURCE_VERSION(2),
        CHECK_RESOURCE(3),
        DOWNLOAD_RESOURCE(4),
        VALIDATE_RESOURCE(5),
        GET_RESOURCE_PATH(6),
        WIFI_CONNECTED_NOTIFICATION(7),
        OPEN_STORE(8),
        REMOVE_ALL_RESOURCE(9),
        GET_EXECUTION_INFO(10)
    }

    /**
     * Internal state for OBD lifecycle.
     */
    sealed class State {
        abstract val step: Step

        /**
         * Initial state. Initialization is required.
         */
        data object New : State() { override val step: Step = Step.NEW }

        data object Initialize : State() { override val step: Step = Step.INITIALIZE }

        data object CheckBuildVersion : State() { override val step: Step = Step.CHECK_BUILD_VERSION }

        data object CheckResource : State() { override val step: Step = Step.CHECK_RESOURCE }

        /**
         * A step has started and is in progress.
         */
        data class InFlight(override val step: Step, val prev: State) : State()
    }
}
