// Stand-in for androidx.camera.video.VideoRecordEvent (CameraX camera-video, not served by the
// registry): recording events; only Finalize, sent once the file is written.
package androidx.camera.video;

public abstract class VideoRecordEvent {
    VideoRecordEvent() {}

    public static final class Finalize extends VideoRecordEvent {
        public static final int ERROR_NONE = 0;
        public static final int ERROR_UNKNOWN = 1;
        private final int error;

        Finalize(int error) {
            this.error = error;
        }

        public boolean hasError() {
            return error != ERROR_NONE;
        }
    }
}
