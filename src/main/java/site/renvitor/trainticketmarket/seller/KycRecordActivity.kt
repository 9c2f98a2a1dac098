/*
 * Drives a small record-review-confirm loop for one video answer. A lifecycle-bound front-camera
 * controller feeds the live preview, and a toggle starts or stops a Recording into a timestamped
 * cache file. The Finalize event either switches the screen to playback of that file or, for an
 * error or tiny file, resets through discard. discard also runs at startup, so the screen always
 * begins in the ready-to-record state. Only the "use" button, after confirmation, returns the file
 * path.
 */
package site.renvitor.trainticketmarket.seller

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Recording
import androidx.camera.video.VideoRecordEvent
import androidx.camera.view.CameraController
import androidx.camera.view.LifecycleCameraController
import androidx.camera.view.video.AudioConfig
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.io.File
import site.renvitor.trainticketmarket.R
import site.renvitor.trainticketmarket.databinding.ActivityKycRecordBinding
import site.renvitor.trainticketmarket.util.SystemBars

/**
 * Records the seller reading the KYC challenge aloud (front camera, with audio) into cacheDir as
 * .mp4, plays it back, and returns RESULT_OK with the file's "path" (request code 74 of
 * SellerKycActivity). Back returns no result.
 */
class KycRecordActivity : AppCompatActivity() {

    private lateinit var b: ActivityKycRecordBinding
    /**
     * Bound to this activity's lifecycle, so the camera opens and closes with the screen.
     */
    private lateinit var camera: LifecycleCameraController
    /**
     * Non-null while recording; the toggle button uses this to choose between start and stop.
     */
    private var recording: Recording? = null
    /**
     * Set only for a finished, accepted file; discard deletes it.
     */
    private var videoFile: File? = null
    /**
     * Both camera and microphone are required, since the recording includes audio.
     */
    private val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityKycRecordBinding.inflate(layoutInflater)
        setContentView(b.root)
        SystemBars.apply(this)
        setTitle(R.string.kyc_record_title)
        b.txtRecordChallenge.text = intent.getStringExtra("challenge").orEmpty()
        camera = LifecycleCameraController(this).apply {
            setEnabledUseCases(CameraController.VIDEO_CAPTURE)
            setCameraSelector(CameraSelector.DEFAULT_FRONT_CAMERA)
            bindToLifecycle(this@KycRecordActivity)
        }
        b.previewView.setController(camera)
        b.btnToggleRecord.setOnClickListener { if (recording == null) startRecording() else stopRecording() }
        b.btnRerecord.setOnClickListener { discard() }
        b.btnUseRecording.setOnClickListener {
            // Does nothing until a recording has been accepted.
            val file = videoFile ?: return@setOnClickListener
            AlertDialog.Builder(this)
                .setMessage(R.string.kyc_confirm_use)
                .setPositiveButton(R.string.kyc_use_recording) { _, _ ->
                    setResult(RESULT_OK, Intent().putExtra("path", file.absolutePath))
                    finish()
                }
                .setNegativeButton(R.string.cancel_btn, null)
                .show()
        }
        // Puts the UI in the start state before any recording exists.
        discard()
        // Request code 75 is also used by startRecording.
        if (!hasPerms()) ActivityCompat.requestPermissions(this, perms, 75)
    }

    private fun hasPerms() = perms.all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    private fun startRecording() {
        // Without permissions, tapping record only asks again and records nothing.
        if (!hasPerms()) return ActivityCompat.requestPermissions(this, perms, 75)
        // A timestamp in the name keeps each take in its own file.
        val file = File(cacheDir, "kyc_${System.currentTimeMillis()}.mp4")
        recording = camera.startRecording(
            FileOutputOptions.Builder(file).build(),
            AudioConfig.create(true),
            ContextCompat.getMainExecutor(this),
        ) { event -> if (event is VideoRecordEvent.Finalize) onFinalized(file, event) }
        b.txtRecordStatus.setText(R.string.kyc_recording)
        b.btnToggleRecord.setText(R.string.kyc_stop_record)
    }

    private fun stopRecording() {
        // Disabled until Finalize arrives, so stop cannot be tapped twice. discard or onFinalized
        // decides what shows next.
        b.btnToggleRecord.isEnabled = false
        recording?.stop()
        recording = null
    }

    /** Shows the finished file in videoPreview; a failed or empty one is dropped. */
    private fun onFinalized(file: File, event: VideoRecordEvent.Finalize) {
        // Finalize can arrive after onDestroy has stopped the recording; views are then left
        // alone.
        if (isDestroyed) return
        // Files under 5000 bytes count as empty takes, such as a stop pressed immediately.
        if (event.hasError() || file.length() < 5_000L) {
            file.delete()
            return discard()
        }
        videoFile = file
        b.previewView.visibility = View.GONE
        b.videoPreview.visibility = View.VISIBLE
        b.videoPreview.setVideoPath(file.absolutePath)
        b.videoPreview.start()
        b.txtRecordStatus.setText(R.string.kyc_preview_hint)
        b.btnToggleRecord.visibility = View.GONE
        b.btnRerecord.visibility = View.VISIBLE
        b.btnUseRecording.visibility = View.VISIBLE
    }

    /** Drops any recording and returns to the live preview, ready to record. */
    private fun discard() {
        // Also run at startup, when there is nothing to stop or delete yet.
        b.videoPreview.stopPlayback()
        videoFile?.delete()
        videoFile = null
        b.videoPreview.visibility = View.GONE
        b.previewView.visibility = View.VISIBLE
        b.txtRecordStatus.setText(R.string.kyc_record_hint)
        b.btnToggleRecord.setText(R.string.kyc_start_record)
        b.btnToggleRecord.isEnabled = true
        b.btnToggleRecord.visibility = View.VISIBLE
        b.btnRerecord.visibility = View.GONE
        b.btnUseRecording.visibility = View.GONE
    }

    override fun onDestroy() {
        // Stops an unfinished recording; its Finalize then meets the isDestroyed check.
        recording?.stop()
        super.onDestroy()
    }
}
