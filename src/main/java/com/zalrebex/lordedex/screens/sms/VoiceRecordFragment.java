/*
 * Runs a hold-to-record voice button. Pressing the ProgressRecorder locks the orientation and
 * starts the record service. Releasing or cancelling stops the service, measures the duration,
 * keeps or deletes the file, unlocks the orientation and reports to the optional
 * VoiceRecordListener. Recordings shorter than 700 are deleted, and the button is then dimmed and
 * unresponsive for one second. onPause feeds the button a synthetic ACTION_UP before detaching the
 * touch listener and stopping media.
 */
package com.zalrebex.lordedex.screens.sms;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.extended.ProgressRecorder;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;

import java.util.TimerTask;

public class VoiceRecordFragment extends BaseScreen {

    /**
     * Callbacks for the hosting screen; stopRecording receives a null file name whenever the
     * recording was discarded.
     */
    interface VoiceRecordListener {
        void startRecording();
        void stopRecording(String fileName, long duration);
        void cancelRecording();
    }

    private ProgressRecorder recordButton;
    /**
     * True only between an ACTION_DOWN that started a recording and the matching ACTION_UP or
     * ACTION_CANCEL, so each stop pairs with exactly one start.
     */
    private boolean isdown = false;
    private VoiceRecordListener mVoiceRecordListener;

    private VoiceRecordListener getVoiceRecordListener() {
        return mVoiceRecordListener;
    }

    public void setVoiceRecordListener(VoiceRecordListener listener) {
        mVoiceRecordListener = listener;
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.voice_record_fragment, null);
		recordButton = (ProgressRecorder) view.findViewById(R.id.record_btn);
		recordButton.setTouchListener(recordeOntouchListener);
		return view;
	}

    /**
     * Re-attaches the listener, because onPause detaches it.
     */
    @Override
	public void onResume() {
		super.onResume();
		recordButton.setTouchListener(recordeOntouchListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		// A synthetic ACTION_UP with eventTime 5000 ms after downTime, at coordinates 0,0 with no
		// meta state, dispatched while the listener is still attached.
		MotionEvent upEvent = MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis() + 5000, MotionEvent.ACTION_UP, 0f, 0f, 0);
		recordButton.dispatchTouchEvent(upEvent);
		recordButton.setTouchListener(null);
        getRecordService().stopMedia();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	/*
	 * record button ontouch listener which is called when user register touching
	 */
	private OnTouchListener recordeOntouchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View view, MotionEvent evt) {
			final int action = evt.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				// Locks the orientation to the current one while recording, so a rotation cannot
				// recreate the screen mid-recording. It is unlocked on ACTION_UP or ACTION_CANCEL.
				if (recordButton.isRecord()) {
					isdown = true;
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					} else {
						getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
					}
					getRecordService().startRecord();
					recordButton.startRecord();
                    if (getVoiceRecordListener() != null) {
                        getVoiceRecordListener().startRecording();
                    }
					view.setKeepScreenOn(true);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				recordButton.moveStateDrawing();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isdown) {
					recordButton.stopRecord();
					getRecordService().stopRecording();
					isdown = false;
					// getRecordDuration is read after stopRecording so that it measures the
					// finished file.
					int duration = getRecordService().getRecordDuration(getRecordService().getOutPutFileName());
					int roundedDuration = 0;
                    String file = null;
					// Short-press branch: the file is deleted, the button drops to alpha 127 and
					// ignores touches, and 1000 ms later the timer restores alpha 255 and the
					// listener. The timer runs off the UI thread, so it posts through
					// runOnUiThread, and it skips the restore if the fragment has no activity by
					// then.
					if (duration < 700) {
						if (getRecordService().getOutPutFileName() != null) {
							getRecordService().deleteRecord(getRecordService().getOutPutFileName());
						}
						LordedexMeTimer recodTimer = new LordedexMeTimer("record timer");
						recodTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										public void run() {
											recordButton.setButtonAlpha(255);
											recordButton.setTouchListener(recordeOntouchListener);
										}
									});
								}
							}
						}, 1000);
						recordButton.setButtonAlpha(127);
						recordButton.setTouchListener(null);
					} else {
						// The file is kept only if the button still reports isRecord, the rounded
						// duration is at least 1 and the file exists; otherwise it is deleted and
						// file stays null.
						ProgressRecorder button = (ProgressRecorder)view;
						if (button.isRecord()) {
							roundedDuration = LordedexMeUtils.roundDuration(duration);
							if (roundedDuration >= 1 && LordedexMeFileUtils.isFileExist(getRecordService().getOutPutFileName())) {
                                file = getRecordService().getOutPutFileName();
							} else {
								getRecordService().deleteRecord(getRecordService().getOutPutFileName());
							}
						} else {
							if (getRecordService().getOutPutFileName() != null) {
								getRecordService().deleteRecord(getRecordService().getOutPutFileName());
							}
						}
					}
					// Releases the orientation lock taken on ACTION_DOWN.
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
					if (getVoiceRecordListener() != null) {
                        getVoiceRecordListener().stopRecording(file, roundedDuration);
					}
					view.setKeepScreenOn(false);
				}
				break;
			}
			// Returning true consumes every event, which keeps ACTION_MOVE, ACTION_UP and
			// ACTION_CANCEL for the same gesture coming to this listener.
			return true;
		}
	};
}
