// Stand-in for androidx.camera.view.CameraController (CameraX camera-view, not served by the
// registry). There is no camera: startRecording "records" by writing a placeholder .mp4 file
// (an MP4 'ftyp' box padded to 8 KB, not real video) when the recording stops.
package androidx.camera.view;

import androidx.camera.core.CameraSelector;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoRecordEvent;
import androidx.camera.view.video.AudioConfig;
import androidx.core.util.Consumer;
import java.util.concurrent.Executor;

public abstract class CameraController {
    public static final int VIDEO_CAPTURE = 1 << 2;

    CameraController() {}

    /**
     * This and setCameraSelector ignore their argument, while CameraX applies the use cases and
     * the lens to the bound camera.
     */
    public void setEnabledUseCases(int useCaseFlags) {}

    public void setCameraSelector(CameraSelector cameraSelector) {}

    public Recording startRecording(FileOutputOptions outputOptions, AudioConfig audioConfig,
            Executor executor, Consumer<VideoRecordEvent> listener) {
        return new Recording(outputOptions.getFile(), executor, listener);
    }
}
