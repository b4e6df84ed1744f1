package audio

import android.media.MediaPlayer

/** Plays the recording at [path]; [onCompletionCallback] runs when it reaches the end. */
class AudioPlayer(private val path: String, private val onCompletionCallback: () -> Unit) {
    private var player: MediaPlayer? = null

    fun play() {
        stop()
        player = MediaPlayer().apply {
            try {
                setDataSource(path)
                setOnCompletionListener { onCompletionCallback() }
                prepare()
                start()
            } catch (e: Exception) {
                release()
                throw e
            }
        }
    }

    fun stop() {
        player?.run { if (isPlaying) stop(); release() }
        player = null
    }
}
