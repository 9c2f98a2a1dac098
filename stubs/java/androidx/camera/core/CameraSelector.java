// Stand-in for androidx.camera.core.CameraSelector (CameraX camera-core, not served by the
// registry): which lens to use. Only the front-camera constant.
package androidx.camera.core;

public final class CameraSelector {
    /**
     * Carries no lens facing here, while CameraX's DEFAULT_FRONT_CAMERA requires the front lens.
     */
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector();

    private CameraSelector() {}
}
