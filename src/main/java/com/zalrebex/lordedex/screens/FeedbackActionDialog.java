/*
 * Base for the rate, share and invite prompts. Each subclass supplies a layout and wires its
 * buttons in onCreateView(View), and every choice goes through saveState to whatever
 * OnSaveStateListener the owner installed. The back key on the dialog counts as a "later" for the
 * step being shown. The close listener runs when the fragment is destroyed.
 */
package com.zalrebex.lordedex.screens;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public abstract class FeedbackActionDialog extends DialogFragment implements IFeedbackActionDialog {


    public static final String TAG = FeedbackActionDialog.class.getCanonicalName();

    /**
     * Starts as a no-op so onDestroy can run it without a check; setting it to null would make
     * onDestroy throw.
     */
    private Runnable onCloseDialogListener = () -> {
    };

    OnSaveStateListener onSaveStateListener = (state, time, increment) -> {
    };

    protected abstract int getContentView();

    protected abstract void onCreateView(View view);

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // A plain Dialog is subclassed only to catch the back key. It saves STATE_CURRENT with
        // increment, which the handler resolves to the step on screen and counts toward its later
        // limit, then it dismisses.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                FeedbackActionDialog.this.saveState(IFeedbackActionDialog.STATE_CURRENT, System.currentTimeMillis(), true);
                LordedexMeLog.i(FeedbackActionDialog.TAG, "onBackPressed(), last_show_time = " + System.currentTimeMillis());
                FeedbackActionDialog.this.dismiss();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getContentView(), container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // Clears the window background so only the inflated layout is drawn.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        onCreateView(view);
        return view;
    }

    public void setOnCloseDialogListener(Runnable onCloseDialogListener) {
        this.onCloseDialogListener = onCloseDialogListener;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super on every destroy of this fragment, so the owner's follow-up happens
        // whether the dialog closed by a button, the back key or otherwise.
        onCloseDialogListener.run();
    }

    public void setOnSaveStateListener(OnSaveStateListener onSaveStateListener) {
        this.onSaveStateListener = onSaveStateListener;
    }

    public void onBackPressed(){
    }

    @Override
    public void saveState(int state, long time, boolean increment) {
        onSaveStateListener.saveState(state, time, increment);
    }


    interface OnSaveStateListener {
        void saveState(int state, long time, boolean increment);
    }
}
