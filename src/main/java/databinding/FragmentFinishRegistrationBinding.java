package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

/** View binding of layout/fragment_finish_registration.xml. */
public final class FragmentFinishRegistrationBinding {

    private final View rootView;
    public final EditText etFirstName;
    public final EditText etLastName;
    public final TextView tvUsername;
    public final TextView tvDate;
    public final Button btnSecurity;
    public final Button btnNext;

    private FragmentFinishRegistrationBinding(View root) {
        rootView = root;
        etFirstName = root.findViewById(R.id.etFirstName);
        etLastName = root.findViewById(R.id.etLastName);
        tvUsername = root.findViewById(R.id.tvUsername);
        tvDate = root.findViewById(R.id.tvDate);
        btnSecurity = root.findViewById(R.id.btnSecurity);
        btnNext = root.findViewById(R.id.btnNext);
    }

    public View getRoot() {
        return rootView;
    }

    public static FragmentFinishRegistrationBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_finish_registration, parent, false);
        if (attachToParent) parent.addView(root);
        return new FragmentFinishRegistrationBinding(root);
    }
}
