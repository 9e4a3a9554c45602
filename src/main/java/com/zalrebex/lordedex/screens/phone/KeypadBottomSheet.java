/*
 * In-call keypad bottom sheet. Each digit, star or hash press inserts its character into a
 * non-focusable number field at the cursor and, when an active AV session exists, sends the same
 * character as DTMF. The hang button gets whatever listener was given to setOnClickListener before
 * the view was created, since onCreateView reads it only once. The close button only dismisses the
 * sheet.
 */
package com.zalrebex.lordedex.screens.phone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.DialerUtils;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class KeypadBottomSheet extends BottomSheetDialogFragment {
    private RelativeLayout closeButton;
    private EditText mEtNumber;
    /**
     * Read only in onCreateView, so it must be set before the sheet is shown.
     */
    private View.OnClickListener onClickListener;

    public void setOnClickListener(View.OnClickListener listener) {
        this.onClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.keypad_bottom_sheet_layout, container, false);
        mEtNumber = (EditText) contentView.findViewById(R.id.screen_tab_dialer_editText_number);
        // With focus disabled in both modes, the field cannot be typed into directly and changes
        // only through appendText.
        mEtNumber.setFocusable(false);
        mEtNumber.setFocusableInTouchMode(false);
        closeButton = (RelativeLayout) contentView.findViewById(R.id.close_button_layout);
        DialerUtils.setDialerTextButton(contentView, R.id.button0, "0", "+", 0, mOnDialerClick);
        DialerUtils.setDialerTextButton(contentView, R.id.button1, "1", "", 1, mOnDialerClick);
        DialerUtils.setDialerTextButton(contentView, R.id.button2, "2", "ABC", 2, mOnDialerClick);
        DialerUtils.setDialerTextButton(contentView, R.id.button3, "3", "DEF", 3, mOnDialerClick);
        DialerUtils.setDialerTextButton(contentView, R.id.button4, "4", "GHI", 4, mOnDialerClick);
        DialerUtils.setDialerTextButton(contentView, R.id.button5, "5", "JKL", 5, mOnDialerClick);
        DialerUtils.setDialerTextButton(contentView, R.id.button6, "6", "MNO", 6, mOnDialerClick);
        DialerUtils.setDialerTextButton(contentView, R.id.button7, "7", "PQRS", 7, mOnDialerClick);
        DialerUtils.setDialerTextButton(contentView, R.id.button8, "8", "TUV", 8, mOnDialerClick);
        DialerUtils.setDialerTextButton(contentView, R.id.button9, "9", "WXYZ", 9, mOnDialerClick);
        // Hash is given 11 and star 10, the two codes mOnDialerClick turns into "#" and "*"; the
        // digit buttons use their own value.
        DialerUtils.setDialerTextButton(contentView, R.id.button_shape, "#", "", 11, mOnDialerClick);
        DialerUtils.setDialerTextButton(contentView, R.id.button_star, "*", "", 10, mOnDialerClick);
        ImageView hangImageButton = (ImageView) contentView.findViewById(R.id.view_call_trying_imageButton_hang);
        // If no listener was set beforehand, this passes null and the hang button has no handler.
        hangImageButton.setOnClickListener(onClickListener);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return contentView;
    }

    private void appendText(String text) {
        // Insertion happens at the current selection start, not necessarily at the end of the
        // text.
        int _index = mEtNumber.getSelectionStart();
        StringBuilder buf = new StringBuilder(mEtNumber.getText().toString());
        // Caps the field at 15 characters; at that length a press leaves the text unchanged,
        // though mOnDialerClick still sends the DTMF tone.
        if (mEtNumber.length() < 15) {
            buf.insert(_index, text);
            mEtNumber.setText(buf.toString());
            // Moves the cursor past the one inserted character; for text "123" with the cursor at
            // 2, pressing 5 gives "1253" with the cursor at 3.
            mEtNumber.setSelection(_index + 1);
        }
    }

    private final android.view.View.OnClickListener mOnDialerClick = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The view tag must hold an integer string, otherwise parseInt throws
            // NumberFormatException.
            int index = Integer.parseInt(v.getTag().toString());
            String textToAppend;

            if (index == 10) {
                textToAppend = "*";
            } else if (index == 11) {
                textToAppend = "#";
            } else {
                textToAppend = Integer.toString(index);
            }

            appendText(textToAppend);
            // Without an active session, the character is only shown in the field and no tone is
            // sent.
            if (LordedexMeAVSession.getActiveSession() != null) {
                LordedexMeAVSession.getActiveSession().sendDTMF(textToAppend);
            }
        }
    };

}
