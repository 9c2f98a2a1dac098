// Stand-in for androidx.camera.view.LifecycleCameraController (CameraX camera-view, not served by
// the registry): a CameraController bound to a lifecycle. Binding opens no camera here.
package androidx.camera.view;

import android.content.Context;
import androidx.lifecycle.LifecycleOwner;

public final class LifecycleCameraController extends CameraController {
    public LifecycleCameraController(Context context) {}

    public void bindToLifecycle(LifecycleOwner lifecycleOwner) {}
}
