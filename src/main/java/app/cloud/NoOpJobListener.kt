/*
 * Implements the JobListener callbacks with empty bodies, so job events are ignored; the
 * completion lambdas passed to onRecording and onStart are never invoked, so nothing waiting on
 * them gets a result.
 */
package app.cloud

import model.KmmJob

internal class NoOpJobListener : JobListener {
    override fun onScreenCapture(job: KmmJob) {}
    override fun onSurvey(job: KmmJob) {}
    override fun onRecording(job: KmmJob, onRecordingFinished: (String) -> Unit) {}
    override fun onAlwaysOnRecording(job: KmmJob) {}
    override fun onStart(job: KmmJob, onRecordingFinished: (Any?) -> Unit) {}
    override fun onPause(job: KmmJob) {}
    override fun onResume(job: KmmJob) {}
    override fun onStop(job: KmmJob) {}
}
