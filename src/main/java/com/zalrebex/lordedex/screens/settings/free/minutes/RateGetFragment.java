/*
 * Asks the server whether the user may claim the rating reward and, on a true answer, sends the
 * user to the app's store listing. A tap on the button starts a background request through the
 * HTTP services singleton. The answer is handled in onPostExecute, which either opens the store
 * page or shows the not-connected message. The constructor sets the screen id and type that the
 * base screen uses to identify this screen.
 */
package com.zalrebex.lordedex.screens.settings.free.minutes;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.LordedexMeApplication;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class RateGetFragment extends BaseScreen{
	private Button rateButton;
    private static final String TAG = RateGetFragment.class.getCanonicalName();
    private TextView freeMinutesTextId;
	public RateGetFragment() {
        // The canonical class name serves as the screen id, so each screen class gets its own id.
        this.setScreenId(TAG);
        this.setScreenType(SCREEN_TYPE.RATE_GET_FRAGMENT);
        
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.rate_get_fragment, container, false);
        rateButton = (Button) v.findViewById(R.id.rate_get_button);
        freeMinutesTextId = (TextView) v.findViewById(R.id.free_minutes_text_id);
        // Each tap starts a new server request, and the store page opens only after the server
        // answers.
        rateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				rateUserPromotions();
			}
		});
        return v;
    }
    private void rateApplication(){
    	// The listing URL ends in the running package name; for example, package a.b gives
    	// ...details?id=a.b.
    	Uri uri = Uri.parse("http://play.google.com/store/apps/details?id="+getActivity().getPackageName());
		Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
	    try {
	        getActivity().startActivity(likeIng);
	    } catch (ActivityNotFoundException e) {
	    	LordedexMeLog.i("TAB MORE", e.getMessage());
	    }
    }
    private void rateUserPromotions() {
    	new AsyncTask<Void,Void,ServiceResult<Boolean>>(){

			ServiceResult<Boolean> serviceResult;

			@Override
			protected ServiceResult<Boolean> doInBackground(Void... params) {
				boolean isPreviewMode = false;
				serviceResult = LordedexMeHTTPServices.getInstance().rateUserPromotions(isPreviewMode);
				return serviceResult;
			}
			
			@Override
			protected void onPostExecute(ServiceResult<Boolean> result) {
				super.onPostExecute(result);
				// The task can finish after the fragment has left its activity. Returning here
				// keeps rateApplication and showInfoMessage from running without one.
				if (getActivity() == null) {
					return;
				}
				if (result != null && result.getBody() != null) {
					// The body is compared through its string form, so Boolean.TRUE gives "true"
					// and opens the store. False shows the not-connected message, as does a
					// missing result or body.
					if(result.getBody().toString().equals("true")){
						rateApplication();
					} else {
						showInfoMessage(R.string.not_connected_server_error);
					}
				} else {
					showInfoMessage(R.string.not_connected_server_error);
				}
			}
    		
    	}.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
    }
   
}
