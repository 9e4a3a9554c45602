package databinding;

import android.view.LayoutInflater;
import android.view.View;

import com.zalrebex.lordedex.R;

/** View binding of layout/call_activity.xml. */
public final class CallActivityBinding {

    private final View rootView;

    private CallActivityBinding(View root) {
        rootView = root;
    }

    public View getRoot() {
        return rootView;
    }

    public static CallActivityBinding inflate(LayoutInflater inflater) {
        return new CallActivityBinding(inflater.inflate(R.layout.call_activity, null, false));
    }
}
