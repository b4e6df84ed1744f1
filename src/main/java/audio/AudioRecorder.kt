package audio

import android.media.MediaRecorder

/** Records the microphone into [path]; the duration is the time between start and stop. */
class AudioRecorder(private val path: String) {
    private var recorder: MediaRecorder? = null
    private var startedAt = 0L
    private var duration = 0.0

    fun start() {
        recorder = MediaRecorder().apply {
            try {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
                setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                setOutputFile(path)
                prepare()
                start()
            } catch (e: Exception) {
                release()
                throw e
            }
        }
        startedAt = System.currentTimeMillis()
    }

    fun stop() {
        val r = recorder ?: return
        recorder = null
        duration = (System.currentTimeMillis() - startedAt) / 1000.0
        try { r.stop() } catch (e: RuntimeException) { /* stopped before any data was written */ }
        r.release()
    }

    /** Seconds recorded by the last start/stop. */
    fun getDuration(): Double = duration
}
