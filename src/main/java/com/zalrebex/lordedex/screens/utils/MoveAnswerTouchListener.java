/*
 * Drags a call button and fires answer or hang-up when it is released near the edge of its allowed
 * range. A one-shot layout listener measures the view and its parent once, then sets btnRadius,
 * maxDistance and newRadius. Every touch event is passed to a GestureDetector: onDown records
 * where the drag started and onScroll moves the view by translation, keeping it inside a circle of
 * radius maxDistance. onScroll writes distance, and onTouch reads it on ACTION_UP to decide
 * whether to vibrate and call ScreenIncomingCall. setViewToPrevPosition then resets both the
 * translation and distance. maxDistance stays null until that first layout pass has run.
 */
package com.zalrebex.lordedex.screens.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.core.view.MotionEventCompat;

import com.zalrebex.lordedex.screens.phone.ScreenIncomingCall;
import com.zalrebex.lordedex.utils.LordedexMeUtils;

import java.util.Arrays;

public class MoveAnswerTouchListener implements View.OnTouchListener {

    private GestureDetector mGestureDetector;

    private View mView;

    /**
     * Straight-line drag length in pixels from the start point, set by onScroll and reset to 0 by
     * setViewToPrevPosition.
     */
    private float distance;
    private float circleRadius;
    private float btnRadius;
    /**
     * Pixels from the parent's top to the view's top, minus 10dp; boxed so it can stay null until
     * the layout listener assigns it.
     */
    private Float maxDistance;
    private int[] locationParent = new int[2];
    private int[] locationView = new int[2];

    private ScreenIncomingCall screenIncomingCall;
    /**
     * When true, a completed gesture hangs up the call; when false, it accepts the call.
     */
    private boolean isdeclineCallLayout;
    private Activity mActivity;
    private Context mContex;

    private View CircleView1;
    private View CircleView2;
    private View CircleView3;
    /**
     * Scale factor for the circle views, derived from maxDistance and circleRadius in the layout
     * listener.
     */
    float newRadius;
    private Animation mEnlargeAnimation1;
    private Animation mEnlargeAnimation2;
    private Animation mEnlargeAnimation3;



    public MoveAnswerTouchListener(Activity activity, final View view, Context context, boolean rejectAnswer, ScreenIncomingCall screenIncomingCall, ImageView view1, ImageView view2, ImageView view3) {
        super();
        this.screenIncomingCall =screenIncomingCall;
        this.isdeclineCallLayout = rejectAnswer;
        this.mContex =context;
        CircleView1 = view1;
        CircleView2 = view2;
        CircleView3 = view3;

        this.mActivity=activity;
        // Fed every event by onTouch, so this detector's onDown and onScroll drive all the
        // movement.
        mGestureDetector = new GestureDetector(view.getContext(), mGestureListener);
        ViewTreeObserver vto = view.getViewTreeObserver();

        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver view_vto = view.getViewTreeObserver();
                    // Removing the listener at once makes the measurements run on the first layout
                    // only, not on every later relayout.
                    view_vto.removeGlobalOnLayoutListener(this);
                    View parent = (View) view.getParent();
                    parent.getLocationOnScreen(locationParent);
                    view.getLocationOnScreen(locationView);
                    float height = view.getHeight();
                    float width = view.getWidth();
                    btnRadius = height/2;
                    circleRadius =(LordedexMeUtils.dpToPx(76))/2;
                    Log.d("MoveAnswerTouchListener","locationParent: "+ Arrays.toString(locationParent));
                    Log.d("MoveAnswerTouchListener","locationView: "+Arrays.toString(locationView));
                    Log.d("MoveAnswerTouchListener","height: "+height+" ; width: "+width);
                    // Example: view top at 900, parent top at 400 and dpToPx(10) giving 30 yields
                    // maxDistance 470.
                    maxDistance = (float) (locationView[1]-locationParent[1]-LordedexMeUtils.dpToPx(10));
                    Log.d("MoveAnswerTouchListener","maxDistance: "+maxDistance);
                    // Example: maxDistance 470, dpToPx(5) giving 15 and circleRadius 114 yields
                    // 485/114 + 1, about 5.25.
                    newRadius = (maxDistance+LordedexMeUtils.dpToPx(5))/circleRadius  +1 ;
                }
            });
        }
        mView = view;
    }

    private GestureDetector.OnGestureListener mGestureListener
            = new GestureDetector.SimpleOnGestureListener() {

        private float mMotionDownX, mMotionDownY;

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("MoveAnswerTouchListener","getTranslationX: "+mView.getTranslationX()+" ; getTranslationY: "+mView.getTranslationY());
            // Subtracting the current translation makes rawX minus mMotionDownX equal the full
            // offset, so a view that is already moved does not jump when a new drag starts.
            mMotionDownX = e.getRawX() - mView.getTranslationX();
            mMotionDownY = e.getRawY() - mView.getTranslationY();
            Log.d("MoveAnswerTouchListener","onDown");
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float xdistance = e2.getRawX() - mMotionDownX;
            float xdistance1 = e2.getRawX() - mMotionDownX;
            float ydistance = e2.getRawY() - mMotionDownY;
            float ydistance1 = e2.getRawY() - mMotionDownY;

            float x2 = xdistance * xdistance;
            xdistance = (float) Math.sqrt(x2+ x2);

            float y2 = ydistance * ydistance;
            ydistance = (float) Math.sqrt(y2+ y2);
            // Euclidean length of the raw offset; example: offset (300, 400) gives distance 500.
            // The doubled-square values above feed only the log line.
            distance = (float) Math.sqrt((xdistance1 * xdistance1) + (ydistance1 * ydistance1));

            Log.d("MoveAnswerTouchListener","xdistance: "+xdistance+" ; ydistance: "+ydistance);
            // Follows the finger first; the block below then overrides this when the finger is
            // past the limit.
            mView.setTranslationX(e2.getRawX() - mMotionDownX);
            mView.setTranslationY(e2.getRawY() - mMotionDownY);

            if (distance > maxDistance) {
                // Keep the button within maxDistance of its start point
                float knob = distance/maxDistance;
                // Dividing both axes by distance/maxDistance keeps the direction and shortens the
                // offset to maxDistance. Example: (300, 400) with maxDistance 470 gives knob about
                // 1.064 and translation (282, 376).
                float translationX = (e2.getRawX() - mMotionDownX)/knob;
                float translationY = (e2.getRawY() - mMotionDownY)/knob;
                mView.setTranslationX(translationX);
                mView.setTranslationY(translationY);
            }
            return true;
        }
    };

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The masked action drops pointer-index bits, so ACTION_UP matches for multi-touch events
        // too.
        final int action = MotionEventCompat.getActionMasked(event);
        switch (action) {
            case MotionEvent.ACTION_UP:
                Log.d("MoveAnswerTouchListener","Action was UP");
                // The action fires when the release lands within a quarter of the button radius of
                // the edge. Example: btnRadius 60 and maxDistance 470 need distance above 455. A
                // plain tap (no drag, distance 0) fires it too; any other release only snaps the
                // button back.
                if (distance>(maxDistance-(btnRadius/4)) || distance <=0) {
                    setViewToPrevPosition();
                    vibrate();
                    if(isdeclineCallLayout){
                        screenIncomingCall.hangUpCallUI();
                    } else {
                        screenIncomingCall.acceptCallUI(false);
                    }
                }else{
                    setViewToPrevPosition();
                }
                // The detector still gets the UP event on both branches, so its gesture state ends
                // normally.
                return mGestureDetector.onTouchEvent(event);
        }
        return mGestureDetector.onTouchEvent(event);
    }

    /**
     * Zeroing distance keeps a finished drag's length from being read by the next release.
     */
    private void setViewToPrevPosition() {
        mView.setTranslationX(0);
        mView.setTranslationY(0);
        distance=0;
    }

    /**
     * 25 ms buzz; API 26 and later use VibrationEffect, and older versions use the plain duration
     * overload.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) mContex.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(25, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(25);
        }
    }

    private void changeCircle() {
        // Show the circles and pulse them, the third one a little later.
        CircleView1.setVisibility(View.VISIBLE);
        CircleView2.setVisibility(View.VISIBLE);
        CircleView3.setVisibility(View.VISIBLE);
        CircleView1.setScaleX(newRadius);
        CircleView1.setScaleY(newRadius);

        CircleView1.requestLayout();

        // Scales each circle from 1 to newRadius around its own centre over 500 ms, restarting
        // without end.
        final Animation enlargeAnimation1  = new ScaleAnimation(1,newRadius,1,newRadius, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        enlargeAnimation1.setDuration(500);
        enlargeAnimation1.setRepeatCount(Animation.INFINITE);
        enlargeAnimation1.setRepeatMode(Animation.RESTART);

        final Animation enlargeAnimation2  = new ScaleAnimation(1,newRadius,1,newRadius, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        enlargeAnimation2.setDuration(500);
        enlargeAnimation2.setRepeatCount(Animation.INFINITE);
        enlargeAnimation2.setRepeatMode(Animation.RESTART);

        CircleView2.setAnimation(enlargeAnimation1);
        CircleView2.startAnimation(enlargeAnimation1);
        // The instance initializer posts the start of CircleView3's pulse 250 ms after
        // CircleView2's, on the current thread's looper.
        Handler handlerTimer = new Handler() {
            {
                postDelayed(new Runnable() {
                    public void run() {
                        CircleView3.setAnimation(enlargeAnimation2);
                        CircleView3.startAnimation(enlargeAnimation2);
                    }
                }, 250);
            }
        };
    }

}
