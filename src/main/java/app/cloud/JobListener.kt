package app.cloud

import model.KmmJob

/**
 * The host's handler of matched command jobs. CommandManager calls the first four on the main
 * thread; a recording job reports its file name through onRecordingFinished when it ends.
 */
interface JobListener {
    fun onScreenCapture(job: KmmJob)
    fun onSurvey(job: KmmJob)
    fun onRecording(job: KmmJob, onRecordingFinished: (String) -> Unit)
    fun onAlwaysOnRecording(job: KmmJob)

    // Job lifecycle callbacks (NoOpJobListener's shape); CommandManager calls none of them.
    fun onStart(job: KmmJob, onRecordingFinished: (Any?) -> Unit) {}
    fun onPause(job: KmmJob) {}
    fun onResume(job: KmmJob) {}
    fun onStop(job: KmmJob) {}
}
