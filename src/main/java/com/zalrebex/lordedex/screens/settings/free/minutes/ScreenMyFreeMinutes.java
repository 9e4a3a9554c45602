/*
 * Shows the user's accumulated mining time, fetched from the server each time the view is built.
 * onCreateView shows the progress bar and starts a background request. onPostExecute hides the
 * bar, converts the returned value to minutes and writes it into the count label. The running task
 * is kept in a field so that onDetach can cancel it.
 */
package com.zalrebex.lordedex.screens.settings.free.minutes;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.LordedexMeApplication;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class ScreenMyFreeMinutes extends BaseScreen {
    
	private static final String TAG = ScreenMyFreeMinutes.class.getCanonicalName();
	private TextView freeMinutesCount;	
	private AsyncTask newTask;
	private ProgressBar dialog;
	/**
	 * Holds the last whole value parsed from the server reply, before it is divided by 60.
	 */
	private long currentMiningMinutes = 0;
    public ScreenMyFreeMinutes() {
        this.setScreenId(TAG);
        this.setScreenType(BaseScreen.SCREEN_TYPE.FREE_MINUTES_LIST);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_free_minutes, container, false);
        dialog = (ProgressBar) v.findViewById(R.id.progressBar);
        freeMinutesCount = (TextView) v.findViewById(R.id.free_minutes_count);
        getUserMining();
        return v;
    }
        
    /* Get user mining */
    private void getUserMining() {
		dialog.setVisibility(View.VISIBLE);
		newTask = new AsyncTask<String,String,ServiceResult<String>>() {

			@Override
			protected ServiceResult<String> doInBackground(String...params) {
				boolean isPreviewMode = false;
				ServiceResult<String> result = LordedexMeHTTPServices.getInstance().getUserMining(isPreviewMode);
				return result;
			}

			@Override
			protected void onPostExecute(ServiceResult<String> result) {
				super.onPostExecute(result);
				// The spinner is hidden before the activity check, so it is removed even when the
				// result is then ignored.
				dialog.setVisibility(View.GONE);
				if (getActivity() == null) {
					return;
				}
				// A null result shows the server error. A result with a null body leaves the label
				// as it was.
				if(result != null){
					if(result.getBody() != null){
						// Worked example: the body "125.7" parses to 125.7, the cast truncates it
						// to 125, and dividing by 60 gives 2.0833. A non-numeric body makes
						// parseFloat throw.
						currentMiningMinutes = (long) Float.parseFloat(result.getBody());	
						double minutes = currentMiningMinutes;
						minutes /= 60;
						// Two decimals are kept, so 2.0833 prints as "2.08" followed by the
						// minutes text. The decimal separator follows the default locale.
						String minutesStr = String.format("%.2f %s", minutes, getString(R.string.min_text_mining));
						freeMinutesCount.setText(minutesStr);
					}				
				} else {
					showInfoMessage(R.string.not_connected_server_error);
				}
			}
		}.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
	}

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDetach() {
    	if(newTask != null){
    		// Cancelling the task stops its onPostExecute from running when it finishes later, so
    		// it cannot touch views of a detached fragment.
    		newTask.cancel(true);
    	}    	
    	super.onDetach();
    }  
    @Override
    public void onPause() {
    	super.onPause();
	LordedexMeLog.d(TAG, "free minutes list clear");
    }
  
}
