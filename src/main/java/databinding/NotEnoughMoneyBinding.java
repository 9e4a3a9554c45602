package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

/** View binding of layout/not_enough_money.xml. */
public final class NotEnoughMoneyBinding {

    private final View rootView;
    public final TextView tvBalance;
    public final TextView tvBalanceNumber;
    public final View lExit;
    public final View btnRefillBalance;

    private NotEnoughMoneyBinding(View root) {
        rootView = root;
        tvBalance = root.findViewById(R.id.tvBalance);
        tvBalanceNumber = root.findViewById(R.id.tvBalanceNumber);
        lExit = root.findViewById(R.id.lExit);
        btnRefillBalance = root.findViewById(R.id.btnRefillBalance);
    }

    public View getRoot() {
        return rootView;
    }

    public static NotEnoughMoneyBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.not_enough_money, parent, false);
        if (attachToParent) parent.addView(root);
        return new NotEnoughMoneyBinding(root);
    }
}
