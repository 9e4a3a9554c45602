/*
 * Bottom sheet that shows a number and offers three actions, each bound to a button in
 * dialog_call_selection. Callers chain setNumber and the three listener setters after newInstance,
 * then show it, and onCreateView reads those fields once to fill the number and attach the
 * buttons. A click on any of the three buttons runs the caller's listener and then closes the
 * sheet. A tap on the background closes it without running one.
 */
package com.zalrebex.lordedex.screens.recent;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalrebex.lordedex.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class CallSelectionDialog extends BottomSheetDialogFragment {
    public static final String TAG = CallSelectionDialog.class.getCanonicalName();

    /**
     * Defaults do nothing, so a button whose setter was never called still closes the sheet on
     * click.
     */
    private DissmissableListener callLordedex = new DissmissableListener(view -> {

    });
    private DissmissableListener lordedexOut = new DissmissableListener(view -> {

    });
    private DissmissableListener callBack = new DissmissableListener(view -> {

    });

    private String number;

    public static CallSelectionDialog newInstance() {
        return new CallSelectionDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before onCreateDialog builds the dialog, so the full-screen style applies to
        // it.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // Runs once the sheet is shown, when its design_bottom_sheet container exists. Expanding
        // it with collapsing skipped makes it open at full height, and a drag down then hides it
        // rather than stopping at a peek height.
        bottomSheetDialog.setOnShowListener((DialogInterface dialog) -> {
            FrameLayout bottomSheet = (FrameLayout) bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
            behavior.setSkipCollapsed(true);
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        });
        return bottomSheetDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_call_selection, container, false);
        root.findViewById(R.id.background).setOnClickListener((view) -> dismiss());
        ((TextView)root.findViewById(R.id.number)).setText(String.format("%s", number));

        // Attaches the listener objects held at this moment, so setters called after the view
        // exists do not change the shown buttons.
        root.findViewById(R.id.callLordedex).setOnClickListener(callLordedex);
        root.findViewById(R.id.lordedexOut).setOnClickListener(lordedexOut);
        root.findViewById(R.id.callBack).setOnClickListener(callBack);

        return root;
    }

    public CallSelectionDialog setCallLordedexListener(View.OnClickListener listener) {
        this.callLordedex = new DissmissableListener(listener);
        return this;
    }

    public CallSelectionDialog setLordedexOutListener(View.OnClickListener listener) {
        this.lordedexOut = new DissmissableListener(listener);
        return this;
    }

    public CallSelectionDialog setCallBackListener(View.OnClickListener listener) {
        this.callBack = new DissmissableListener(listener);
        return this;
    }

    public CallSelectionDialog setNumber(String number) {
        this.number = number;
        return this;
    }

    private class DissmissableListener implements View.OnClickListener {
        View.OnClickListener realListener;

        public DissmissableListener(View.OnClickListener realListener) {
            this.realListener = realListener;
        }

        @Override
        public void onClick(View view) {
            realListener.onClick(view);
            dismiss();
        }
    }
}
