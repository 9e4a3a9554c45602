package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.otaliastudios.cameraview.CameraView;
import com.zalrebex.lordedex.R;

/** View binding of layout/fragment_capture.xml. */
public final class FragmentCaptureBinding {

    private final View rootView;
    public final CameraView cameraView;
    public final ImageView ivBack;
    public final ImageView ivSwitchCameraMode;
    public final ImageView ivCapture;
    public final ImageView ivSwitchCameraFacing;

    private FragmentCaptureBinding(View root) {
        rootView = root;
        cameraView = root.findViewById(R.id.cameraView);
        ivBack = root.findViewById(R.id.ivBack);
        ivSwitchCameraMode = root.findViewById(R.id.ivSwitchCameraMode);
        ivCapture = root.findViewById(R.id.ivCapture);
        ivSwitchCameraFacing = root.findViewById(R.id.ivSwitchCameraFacing);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentCaptureBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_capture, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentCaptureBinding(root);
    }
}
