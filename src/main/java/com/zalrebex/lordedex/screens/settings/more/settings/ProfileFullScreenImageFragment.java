/*
 * Shows a contact's profile picture full screen, with an animated move from a thumbnail's
 * on-screen rectangle. The thumbnail bounds and the image key come from the hosting activity's
 * Intent. The key is a phone number, a contact found by external id, or a field uid, and the
 * picture is loaded through setUserFullPhoto. A NotificationCenter observer reloads the picture
 * from disk when an update arrives for the same key, and it is removed in onDestroy.
 * enterAnimation and exitAnimation both rely on computeThumbnailDeltas, which reads the laid-out
 * size and screen position of the image view.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.io.IOException;

import kotlin.Unit;

public class ProfileFullScreenImageFragment extends BaseScreen {
    /**
     * The duration in milliseconds. The exit background fade uses half of it, 300 ms.
     */
    private static final int ANIM_DURATION = 600;
    private ImageView fullScreenImageView;
    /**
     * The scale and delta fields are recalculated by computeThumbnailDeltas before each animation.
     */
    private float mWidthScale;
    private float mHeightScale;
    private int thumbnailTop;
    private int thumbnailLeft;
    private int thumbnailWidth;
    private int thumbnailHeight;
    private ColorDrawable colorDrawable;
    private int mLeftDelta;
    private int mTopDelta;
    private BroadcastReceiver profileBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_full_screen_image_fragment, container, false);

        fullScreenImageView = (ImageView) rootView.findViewById(R.id.full_screen_image);

        // The thumbnail bounds must be passed as int extras. A missing key reads as 0.
        Bundle inState = getActivity().getIntent().getExtras();

        thumbnailTop = inState.getInt("top");
        thumbnailLeft = inState.getInt("left");
        thumbnailWidth = inState.getInt("width");
        thumbnailHeight = inState.getInt("height");

        colorDrawable = new ColorDrawable(Color.BLACK);
        rootView.setBackgroundDrawable(colorDrawable);

        String number = getActivity().getIntent().getStringExtra("com.zalrebex.lordedex.PROFILE_IMAGE_KEY");
        String fieldUid = getActivity().getIntent().getStringExtra("FiledUid");
        Long extId = getActivity().getIntent().getLongExtra("com.zalrebex.lordedex.PROFILE_CONTACT_EXT_ID", 0L);

        // Without a field uid, the contact is found by number or, failing that, by external id.
        // Its getPpUriSuffix then becomes the key used for updates.
        if (fieldUid == null) {
            boolean logFrom = false;
            LordedexMeContact contact = null;

            if (number != null) {
                contact = getContactService().getContactByNumber(number);
            } else {
                contact = getContactService().getContactByExtId(extId);
                if (contact != null) {
                    number = contact.getPpUriSuffix();
                } else {
                    // finish() does not stop this method, so setUserFullPhoto still runs with a
                    // null contact and a null number.
                    getActivity().finish();
                }
            }

            setUserFullPhoto(contact, fullScreenImageView, number, logFrom);
        } else {
            boolean logFrom = true;

            setUserFullPhoto(null, fullScreenImageView, fieldUid, logFrom);
        }

        // Update events are matched against the number extra, or the contact's suffix, even in the
        // field-uid case. The copy is final so the receiver and the lambda can capture it.
        final String finalNumber = number;

            // Uses the same reload-from-disk logic as the NotificationCenter observer below.
            profileBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String key = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_FULL_IMAGE_KEY");

                    if (key.equals(finalNumber)) {
                        String filePath = LordedexMeStorageService.PROFILE_IMAGE_DIR + key + "/image.png";
                        Uri uri = Uri.fromFile(new File(filePath));
                        try {
                            Bitmap bitmap = LordedexMeFileUtils.scaleImageMinimum(uri.getPath(),fullScreenImageView.getMeasuredWidth());
                            fullScreenImageView.setImageBitmap(bitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            // Values that are not an Intent are ignored. A matching key reloads PROFILE_IMAGE_DIR
            // + key + "/image.png", scaled against the view's measured width. The lambda returns
            // Unit.INSTANCE because the observer is a Kotlin function type.
            NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.UPDATE_PROFILE_FULL_IMAGE, value -> {
                Intent intent = null;
                if (value instanceof Intent) {
                    intent = (Intent) value;
                }

                if (intent == null) {
                    return Unit.INSTANCE;
                }
                String key = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_FULL_IMAGE_KEY");
                if (key.equals(finalNumber)) {
                    String filePath = LordedexMeStorageService.PROFILE_IMAGE_DIR + key + "/image.png";
                    Uri uri = Uri.fromFile(new File(filePath));
                    try {
                        Bitmap bitmap = LordedexMeFileUtils.scaleImageMinimum(uri.getPath(), fullScreenImageView.getMeasuredWidth());
                        fullScreenImageView.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return Unit.INSTANCE;
            });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer was registered under this fragment, so the same pair removes it.
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.UPDATE_PROFILE_FULL_IMAGE);
    }

    /**
     * Below JELLY_BEAN the end action runs at once without animation. Otherwise the image shrinks
     * back to the thumbnail rectangle and the black background fades to transparent in half the
     * time. endRunnable runs when the image animation ends.
     */
    public void exitAnimation(final Runnable endRunnable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            endRunnable.run();
            return;
        }

        computeThumbnailDeltas();

        AccelerateInterpolator interpolator = new AccelerateInterpolator();
        fullScreenImageView.animate()
                .setDuration(ANIM_DURATION)
                .scaleX(mWidthScale)
                .scaleY(mHeightScale)
                .translationX(mLeftDelta)
                .translationY(mTopDelta)
                .setInterpolator(interpolator)
                .withEndAction(endRunnable);

        ObjectAnimator bgAnim = ObjectAnimator.ofInt(colorDrawable, "alpha", 0);
        bgAnim.setDuration(ANIM_DURATION / 2);
        bgAnim.start();
    }

    public void enterAnimation() {
        computeThumbnailDeltas();

        // With the pivot at the top-left corner, scale and translation map the view's corner
        // straight onto the thumbnail's corner.
        fullScreenImageView.setPivotX(0);
        fullScreenImageView.setPivotY(0);

        // If the view rejects a scale value with IllegalArgumentException, it is logged and the
        // translation and animation still run.
        try {
            fullScreenImageView.setScaleX(mWidthScale);
            fullScreenImageView.setScaleY(mHeightScale);
        } catch (IllegalArgumentException e) {
            LordedexMeLog.e("ProfileFullScreenImageFragment", e.getMessage());
        }

        fullScreenImageView.setTranslationX(mLeftDelta);
        fullScreenImageView.setTranslationY(mTopDelta);

        AccelerateInterpolator interpolator = new AccelerateInterpolator();

        fullScreenImageView.animate().setDuration(ANIM_DURATION)
                .scaleX(1).scaleY(1)
                .translationX(0).translationY(0)
                .setInterpolator(interpolator);

        // Fade in background
        ObjectAnimator bgAnim = ObjectAnimator.ofInt(colorDrawable, "alpha", 0, 255);
        bgAnim.setDuration(ANIM_DURATION);
        bgAnim.start();
    }

    /**
     * The current translation is subtracted to get the view's untranslated screen position, so the
     * deltas stay the same mid-animation. Example: thumbnail left 40, untranslated view left 0
     * gives mLeftDelta 40. Thumbnail width 216 over view width 1080 gives mWidthScale 0.2. A view
     * that is not laid out has width 0, and the float division gives infinity.
     */
    private void computeThumbnailDeltas() {
        int[] screenLocation = new int[2];
        fullScreenImageView.getLocationOnScreen(screenLocation);
        mLeftDelta = thumbnailLeft - (screenLocation[0] - (int) fullScreenImageView.getTranslationX());
        mTopDelta = thumbnailTop - (screenLocation[1] - (int) fullScreenImageView.getTranslationY());
        mWidthScale = (float) thumbnailWidth / fullScreenImageView.getWidth();
        mHeightScale = (float) thumbnailHeight / fullScreenImageView.getHeight();
    }
}
