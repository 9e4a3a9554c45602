/*
 * Holds a styled message as a mutable SpannableString; the no-argument constructor lets callers
 * create it empty and fill it through the setter.
 */
package com.zalrebex.lordedex.utils.Regular.SuperRegular.Items;

import android.text.SpannableString;

public class ResultMessage {
    private SpannableString message;

    public ResultMessage(SpannableString message) {
        this.message = message;
    }

    public ResultMessage() {
    }

    public SpannableString getMessage() {
        return message;
    }

    public void setMessage(SpannableString message) {
        this.message = message;
    }
}
