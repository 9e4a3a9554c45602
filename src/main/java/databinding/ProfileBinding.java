package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.views.custom_view.edit_view.CircleEditModeView;

/** View binding of layout/profile.xml, with its toolbar, avatar, name and numbers parts. */
public final class ProfileBinding {

    private final View rootView;
    public final Toolbar toolbarMain;
    public final Avatar containerProfileAvatar;
    public final Username containerProfileUsername;
    public final Numbers containerProfileNumbers;
    public final FloatingActionButton fabEdit;
    public final TextView tvBalance;
    public final View lBalance;
    public final TextView tvEmail;
    public final View lMySticker;
    public final TextView tvLogOut;
    public final TextView tvDeleteAccount;

    private ProfileBinding(View root) {
        rootView = root;
        toolbarMain = new Toolbar(root);
        containerProfileAvatar = new Avatar(root);
        containerProfileUsername = new Username(root);
        containerProfileNumbers = new Numbers(root);
        fabEdit = root.findViewById(R.id.fabEdit);
        tvBalance = root.findViewById(R.id.tvBalance);
        lBalance = root.findViewById(R.id.lBalance);
        tvEmail = root.findViewById(R.id.tvEmail);
        lMySticker = root.findViewById(R.id.lMySticker);
        tvLogOut = root.findViewById(R.id.tvLogOut);
        tvDeleteAccount = root.findViewById(R.id.tvDeleteAccount);
    }

    public View getRoot() {
        return rootView;
    }

    public static ProfileBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.profile, parent, false);
        if (attachToParent) parent.addView(root);
        return new ProfileBinding(root);
    }

    public static final class Toolbar {
        public final ImageView ivBackButton;

        Toolbar(View root) {
            ivBackButton = root.findViewById(R.id.ivBackButton);
        }
    }

    public static final class Avatar {
        public final RecyclerView rvAvatars;
        public final FloatingActionButton fabChangeImage;

        Avatar(View root) {
            rvAvatars = root.findViewById(R.id.rvAvatars);
            fabChangeImage = root.findViewById(R.id.fabChangeImage);
        }
    }

    public static final class Username {
        public final TextView tvUsername;
        public final TextView tvShortName;
        public final View lFirstNameContainer;
        public final View lLastNameContainer;
        public final EditText etFirstName;
        public final EditText etLastName;
        public final CircleEditModeView vEditFirstName;
        public final CircleEditModeView vEditLastName;
        public final CircleEditModeView vEditShortName;

        Username(View root) {
            tvUsername = root.findViewById(R.id.tvUsername);
            tvShortName = root.findViewById(R.id.tvShortName);
            lFirstNameContainer = root.findViewById(R.id.lFirstNameContainer);
            lLastNameContainer = root.findViewById(R.id.lLastNameContainer);
            etFirstName = root.findViewById(R.id.etFirstName);
            etLastName = root.findViewById(R.id.etLastName);
            vEditFirstName = root.findViewById(R.id.vEditFirstName);
            vEditLastName = root.findViewById(R.id.vEditLastName);
            vEditShortName = root.findViewById(R.id.vEditShortName);
        }
    }

    public static final class Numbers {
        public final RecyclerView rvNumbers;
        public final TextView tvTitleEmptyNumbers;
        public final FloatingActionButton fabAddNumber;

        Numbers(View root) {
            rvNumbers = root.findViewById(R.id.rvNumbers);
            tvTitleEmptyNumbers = root.findViewById(R.id.tvTitleEmptyNumbers);
            fabAddNumber = root.findViewById(R.id.fabAddNumber);
        }
    }
}
