// Stand-in for androidx.camera.view.video.AudioConfig (CameraX camera-view, not served by the
// registry): whether a recording takes audio. The stand-in records none either way.
package androidx.camera.view.video;

public final class AudioConfig {
    private AudioConfig() {}

    public static AudioConfig create(boolean enableAudio) {
        return new AudioConfig();
    }
}
