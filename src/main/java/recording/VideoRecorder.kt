package recording

import android.app.Activity
import android.hardware.Camera
import android.media.MediaRecorder
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.ViewGroup

/** Camera preview in [container] and video recording with the front or rear camera. */
@Suppress("DEPRECATION")
internal class VideoRecorder(private val activity: Activity, private val front: Boolean, private val container: ViewGroup) {
    private val preview = SurfaceView(activity)
    private var camera: Camera? = null
    private var recorder: MediaRecorder? = null
    private var outputPath: String? = null

    fun prepare() {
        container.removeAllViews()
        container.addView(preview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        camera = openCamera()
        preview.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                holder.removeCallback(this)
                camera?.apply {
                    setPreviewDisplay(holder)
                    startPreview()
                }
            }

            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

            override fun surfaceDestroyed(holder: SurfaceHolder) {}
        })
    }

    private fun openCamera(): Camera? {
        val wanted = if (front) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        val info = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, info)
            if (info.facing == wanted) return Camera.open(id)
        }
        return null
    }

    fun setOutputPath(path: String) {
        outputPath = path
    }

    fun start() {
        val cam = camera
        cam?.unlock()
        val r = MediaRecorder()
        recorder = r
        try {
            r.apply {
            cam?.let { setCamera(it) }
            setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
            setVideoSource(MediaRecorder.VideoSource.CAMERA)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            setVideoEncoder(MediaRecorder.VideoEncoder.H264)
            setOutputFile(outputPath)
            setOrientationHint(if (front) 270 else 90)
            setPreviewDisplay(preview.holder.surface)
            prepare()
            start()
            }
        } catch (e: Exception) {
            stop()
            throw e
        }
    }

    fun stop() {
        val r = recorder ?: return
        recorder = null
        try { r.stop() } catch (e: RuntimeException) { /* stopped before any frame was written */ }
        r.release()
        camera?.lock()
    }

    fun release() {
        stop()
        camera?.run { stopPreview(); release() }
        camera = null
    }

    fun pause() {
        camera?.stopPreview()
    }

    /** [showPreview]: the live preview comes back (not after a finished recording). */
    fun resume(showPreview: Boolean) {
        if (showPreview) camera?.startPreview()
    }
}
