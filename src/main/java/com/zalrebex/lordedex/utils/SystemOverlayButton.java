/*
 * A started service that shows a draggable floating call widget over other apps. onStartCommand
 * reads a "dialnumber" extra; when it is present, initFloating inflates the widget, adds it as a
 * system window, fills the avatar and name through BaseScreenUtils, and wires click and drag
 * handlers. Tapping the collapse view starts CallingFragmentActivity and stops the service, after
 * which onDestroy removes the widget. Starting the service again replaces the previous widget
 * rather than adding another.
 */
package com.zalrebex.lordedex.utils;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class SystemOverlayButton extends Service {

   
    private View mFloatingWidget;
    private ImageView avatar;

    private TextView name;
    private BaseScreenUtils baseScreenUtils;
    private Intent mIntent;
    private WindowManager mWindowManager;
    private String contactName;

    public SystemOverlayButton() {
    }




    /**
     * The return value is Service's default, which asks the system to restart the service after it
     * is killed. A restart delivers a null intent, which the check below treats like a missing
     * extra, so no widget appears.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        baseScreenUtils = new BaseScreenUtils();
        mIntent = intent;
        if (mIntent != null && mIntent.getStringExtra("dialnumber") != null) {
            contactName = mIntent.getStringExtra("dialnumber");
            initFloating();

            Log.d("SystemOverlayButton", "dialnumber " + contactName);
        }
      return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFloatingWidget != null) mWindowManager.removeView(mFloatingWidget);


    }

    private void initFloating() {

        // Removes the widget from any earlier start so repeated starts do not stack overlays. On
        // the first call mFloatingWidget is null, so the still-unassigned mWindowManager is never
        // touched.
        if (mFloatingWidget != null) mWindowManager.removeView(mFloatingWidget);
        mFloatingWidget = LayoutInflater.from(this).inflate(R.layout.layout_floating_widget, null);


        // A wrap-sized, translucent system window above other apps. FLAG_NOT_FOCUSABLE sends key
        // input to whatever lies underneath, while touches on the widget still reach it.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // END gravity anchors the window at the top-right, so x is a distance from the right edge
        // and y = 100 puts it 100 pixels below the top.
        params.gravity = Gravity.TOP | Gravity.END;
        params.x = 0;
        params.y = 100;
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mFloatingWidget, params);

        Log.d("SystemOverlayButton", "onCreate:  dialnumber " + contactName);


        avatar = (ImageView) mFloatingWidget.findViewById(R.id.view_call_trying_imageView_avatar);
        name = (TextView) mFloatingWidget.findViewById(R.id.incall_display_name);
        Log.d("SystemOverlayButton", "img Id: " + avatar.getId());
        baseScreenUtils.setDataToOverlay(contactName, avatar, name);


        mFloatingWidget.findViewById(R.id.collapse_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActiveCallActivityBack();
               Log.d("SystemOverlayButton", "onClick: ");

            }
        });


        // Lets the user drag the floating widget around the screen
        mFloatingWidget.findViewById(R.id.root_container).setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Saves the window position and the raw touch point at the start of a drag.
                    // Returning true claims the gesture, so MOVE and UP events keep arriving.
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        int Xdiff = (int) (event.getRawX() - initialTouchX);
                        int Ydiff = (int) (event.getRawY() - initialTouchY);


                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Position is the start plus the total drag since DOWN, with x mirrored
                        // because END gravity measures it from the right. Window at (0,100)
                        // and a touch going from raw (500,300) to (480,350) gives x = 20, y =
                        // 150.
                        params.x = initialX - (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        // The offset uses raw screen coordinates, so moving the window under the
                        // finger does not skew the next MOVE.
                        mWindowManager.updateViewLayout(mFloatingWidget, params);
                        return true;
                }
                return false;
            }
        });

    }



    /**
     * Returning null means the service can only be started, never bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * The intent is launched from the application context, which is not an Activity, so
     * FLAG_ACTIVITY_NEW_TASK is required. CLEAR_TOP removes activities above an existing
     * CallingFragmentActivity instead of stacking a new instance.
     */
    private void getActiveCallActivityBack() {
        Log.d("SystemOverlayButton", "showCallScreen(Bundle extras): ");
        Intent intent = new Intent(LordedexMeApplication.getContext(), CallingFragmentActivity.class);
        try {
            intent.putExtra("action", 2);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.d("SystemOverlayButton", "!!!!!showCallScreen: ");
            LordedexMeLog.i("SystemOverlayButton", "!!!!!showCallScreen ");
            LordedexMeApplication.getContext().startActivity(intent);

            // Runs only if startActivity did not throw, so a failed launch leaves the widget
            // showing. A successful one leads to onDestroy removing it.
            this.stopSelf();

        } catch (Exception e) {
            LordedexMeLog.e("SystemOverlayButton", e.getMessage(), e);
        }
    }
}
