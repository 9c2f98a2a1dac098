// Stand-in for androidx.camera.video.Recording (CameraX camera-video, not served by the registry):
// an active recording. stop() writes the placeholder file (an MP4 'ftyp' box padded to 8 KB with a
// 'free' box; not playable video) and then sends VideoRecordEvent.Finalize through the executor.
package androidx.camera.video;

import androidx.core.util.Consumer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;

public final class Recording {
    private static final int SIZE = 8192;
    private final File file;
    private final Executor executor;
    private final Consumer<VideoRecordEvent> listener;
    private boolean stopped;

    public Recording(File file, Executor executor, Consumer<VideoRecordEvent> listener) {
        this.file = file;
        this.executor = executor;
        this.listener = listener;
    }

    public void stop() {
        if (stopped) return;
        stopped = true;
        int error = VideoRecordEvent.Finalize.ERROR_NONE;
        ByteBuffer buf = ByteBuffer.allocate(SIZE);
        buf.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        buf.putInt(SIZE - 24).put("free".getBytes(StandardCharsets.US_ASCII));
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(buf.array());
        } catch (IOException e) {
            error = VideoRecordEvent.Finalize.ERROR_UNKNOWN;
        }
        VideoRecordEvent.Finalize event = new VideoRecordEvent.Finalize(error);
        // Only Finalize is ever sent; CameraX also sends Start and Status events during a
        // recording.
        executor.execute(() -> listener.accept(event));
    }
}
