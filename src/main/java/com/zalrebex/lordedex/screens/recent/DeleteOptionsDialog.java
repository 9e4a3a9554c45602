/*
 * Full-screen dialog that shows a number with options to delete call history and to block a
 * contact. Callers chain setNumber and the listener setters after the package-private newInstance,
 * then show it. onCreateView fills the number and attaches the deleteCallHistory and
 * blockThisContact listeners, each of which runs the caller's code and then dismisses. A tap on
 * the background dismisses without running any of them.
 */
package com.zalrebex.lordedex.screens.recent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zalrebex.lordedex.R;

public class DeleteOptionsDialog extends DialogFragment {
    public static final String TAG = DeleteOptionsDialog.class.getCanonicalName();

    /**
     * Default listeners do nothing but still close the dialog when their button is clicked.
     */
    private DissmissableListener deleteThisCall = new DissmissableListener(view -> {

    });
    private DissmissableListener deleteCallHistory = new DissmissableListener(view -> {

    });
    private DissmissableListener blockThisContact = new DissmissableListener(view -> {

    });

    private String number;

    static DeleteOptionsDialog newInstance() {
        return new DeleteOptionsDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_delete_options, container, false);
        root.findViewById(R.id.background).setOnClickListener((view) -> dismiss());
        ((TextView)root.findViewById(R.id.number)).setText(String.format("%s", number));

        // Attaches the current field objects, so setters must run before the view is created to
        // take effect.
        root.findViewById(R.id.deleteCallHistory).setOnClickListener(deleteCallHistory);
        root.findViewById(R.id.blockThisContact).setOnClickListener(blockThisContact);

        return root;
    }

    public DeleteOptionsDialog setDeleteThisCallListener(View.OnClickListener listener) {
        this.deleteThisCall = new DissmissableListener(listener);
        return this;
    }

    public DeleteOptionsDialog setDeleteCallHistoryListener(View.OnClickListener listener) {
        this.deleteCallHistory = new DissmissableListener(listener);
        return this;
    }

    public DeleteOptionsDialog setBlockThisContactListener(View.OnClickListener listener) {
        this.blockThisContact = new DissmissableListener(listener);
        return this;
    }

    public DeleteOptionsDialog setNumber(String number) {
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
            // The caller's listener runs before dismiss; a null listener from a setter throws here
            // instead of closing the dialog.
            realListener.onClick(view);
            dismiss();
        }
    }
}
