package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

import me.lordedex.core.utils.ui.views.LetterSpacingEditText;

/** View binding of layout/validate_pin.xml. */
public final class ValidatePinBinding {

    private final View rootView;
    public final ImageButton btnBack;
    public final TextView tvTitle;
    public final LetterSpacingEditText etPin;
    public final TextView tvPhoneAuthMessageWithCountdown;
    public final LinearLayout lSms;
    public final ImageView ivSmsIcon;
    public final TextView tvSmsCountdown;
    public final LinearLayout lSmsNotReceived;
    public final TextView tvSmsRequestCall;
    public final LinearLayout lPhoneAuth;
    public final ImageView ivPhoneAuthIcon;
    public final TextView tvPhoneAuthNumber;
    public final LinearLayout lChangeNumberContainer;
    public final TextView tvPhoneAuthChangeNumber;
    public final LinearLayout lMail;
    public final ImageView ivIconMail;
    public final TextView tvMailAddress;
    public final TextView tvMailCountdown;
    public final LinearLayout lMailNotReceived;
    public final TextView tvMailResend;
    public final TextView tvMailChange;
    public final LinearLayout lSkip;
    public final ImageView ivFailed;

    private ValidatePinBinding(View root) {
        rootView = root;
        btnBack = root.findViewById(R.id.btnBack);
        tvTitle = root.findViewById(R.id.tvTitle);
        etPin = root.findViewById(R.id.etPin);
        tvPhoneAuthMessageWithCountdown = root.findViewById(R.id.tvPhoneAuthMessageWithCountdown);
        lSms = root.findViewById(R.id.lSms);
        ivSmsIcon = root.findViewById(R.id.ivSmsIcon);
        tvSmsCountdown = root.findViewById(R.id.tvSmsCountdown);
        lSmsNotReceived = root.findViewById(R.id.lSmsNotReceived);
        tvSmsRequestCall = root.findViewById(R.id.tvSmsRequestCall);
        lPhoneAuth = root.findViewById(R.id.lPhoneAuth);
        ivPhoneAuthIcon = root.findViewById(R.id.ivPhoneAuthIcon);
        tvPhoneAuthNumber = root.findViewById(R.id.tvPhoneAuthNumber);
        lChangeNumberContainer = root.findViewById(R.id.lChangeNumberContainer);
        tvPhoneAuthChangeNumber = root.findViewById(R.id.tvPhoneAuthChangeNumber);
        lMail = root.findViewById(R.id.lMail);
        ivIconMail = root.findViewById(R.id.ivIconMail);
        tvMailAddress = root.findViewById(R.id.tvMailAddress);
        tvMailCountdown = root.findViewById(R.id.tvMailCountdown);
        lMailNotReceived = root.findViewById(R.id.lMailNotReceived);
        tvMailResend = root.findViewById(R.id.tvMailResend);
        tvMailChange = root.findViewById(R.id.tvMailChange);
        lSkip = root.findViewById(R.id.lSkip);
        ivFailed = root.findViewById(R.id.ivFailed);
    }

    public View getRoot() {
        return rootView;
    }

    public static ValidatePinBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.validate_pin, parent, false);
        if (attachToParent) parent.addView(root);
        return new ValidatePinBinding(root);
    }
}
