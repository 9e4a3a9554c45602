package com.zalrebex.lordedex;

import android.os.CountDownTimer;
import android.widget.TextView;

import java.util.Locale;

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
        long secondsLeft = millisUntilFinished / 1000;
        timerText.setText(String.format(infoTimeText, String.format(Locale.US, "%02d:%02d", secondsLeft / 60, secondsLeft % 60)));
    }

    @Override
    public void onFinish() {
        finalDialog(data);
    }
}
