// Stand-in for androidx.camera.view.PreviewView (CameraX camera-view, not served by the registry):
// the camera preview view that activity_kyc_record holds. It shows nothing; the camera is a device.
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {
    private CameraController controller;

    public PreviewView(Context context) {
        super(context);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(CameraController controller) {
        // Only kept here; CameraX's PreviewView shows this controller's camera preview.
        this.controller = controller;
    }
}
