package com.zalrebex.lordedex;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * The countdown of the PIN page: each tick shows the seconds left in timerText through the
 * infoTimeText format ("00:SS"), and the end hands the state it was started for to finalDialog.
 */
public abstract class LordedexMeCountDownTimerVerifyPage extends CountDownTimer {

    private final Object data;
    private final TextView timerText;
    private final String infoTimeText;

    public LordedexMeCountDownTimerVerifyPage(Object data, long millisInFuture, long countDownInterval, TextView timerText, String infoTimeText) {
        super(millisInFuture, countDownInterval);
        this.data = data;
        this.timerText = timerText;
        this.infoTimeText = infoTimeText;
    }

    public abstract void finalDialog(Object data);

    @Override
    public void onTick(long millisUntilFinished) {
        timerText.setText(String.format(infoTimeText, "00" + ":" + (millisUntilFinished / 1000)));
    }

    @Override
    public void onFinish() {
        finalDialog(data);
    }
}
