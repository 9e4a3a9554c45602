package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;

/** View binding of layout/item_onboarding.xml. */
public final class ItemOnboardingBinding {

    private final View rootView;
    public final ImageView onboardingImage;
    public final TextView onboardingTitle;
    public final TextView onboardingText;

    private ItemOnboardingBinding(View rootView, ImageView onboardingImage, TextView onboardingTitle, TextView onboardingText) {
        this.rootView = rootView;
        this.onboardingImage = onboardingImage;
        this.onboardingTitle = onboardingTitle;
        this.onboardingText = onboardingText;
    }

    public View getRoot() {
        return rootView;
    }

    public static ItemOnboardingBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_onboarding, parent, false);
        if (attachToParent) parent.addView(root);
        return bind(root);
    }

    public static ItemOnboardingBinding bind(View rootView) {
        return new ItemOnboardingBinding(rootView, rootView.findViewById(R.id.onboarding_image),
                rootView.findViewById(R.id.onboarding_title), rootView.findViewById(R.id.onboarding_text));
    }
}
