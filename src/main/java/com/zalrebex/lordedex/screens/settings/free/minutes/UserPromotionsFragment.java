/*
 * Hub screen for earning free minutes, with three collapsible sections: rate, share and send a
 * gift. Tapping a section header closes the open dropdown and opens that section's dropdown,
 * switching its header arrow to the flipped image. Whether a dropdown is open is kept only in its
 * view's visibility. The rate and gift buttons ask the screen service to show RateGetFragment or
 * SendGiftMinutesFragment, and the share button starts ShareFacebookActivity. The share section is
 * shown and wired up only when the IS_FB constant is true.
 */
package com.zalrebex.lordedex.screens.settings.free.minutes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeSequreServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class UserPromotionsFragment extends BaseScreen{
	
	private static final String TAG = UserPromotionsFragment.class.getCanonicalName();
	private Button rateGetButton;
	private Button sendGiftButton;
	private TextView rateGateTextView;
	private TextView shareGateTextView;
	private TextView sendGiftTextView;
	private TextView sendGiftText;
	private ImageView sendGiftDividerLine;
	private TextView timerValueHour,timerValueMin,timerValueSec,timerValueMls;
	private long startTime = 0L;
	private Handler customHandler = new Handler();
	long timeInMilliseconds = 0L;
	long timeSwapBuff = 0L;
	long updatedTime = 0L;	
	private AsyncTask newAsyncTask;
	private ImageView rateGetItemImage, shareGetItemImage, sendGiftItemImage;
	private RelativeLayout getRateDropDownMenu, getShareDropDownMenu, sendGiftDropDownMenu;
	private RelativeLayout getRateLayout, sendGiftLayout;
	private RelativeLayout progressLayout;
	private long currentMiningMinutes = 0;
	@SuppressWarnings("unused")
	private boolean firstLimit;
	
	public UserPromotionsFragment() {
        this.setScreenId(TAG);
        // This screen shares the USER_PROMOTIONS type with SendGiftMinutesFragment but gets its
        // own id from its class name.
        this.setScreenType(SCREEN_TYPE.USER_PROMOTIONS);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.get_free_minutes_fragment, container, false);
        // A new secure service instance is created each time the view is built.
        pinnglemeSequreService = new LordedexMeSequreServiceImpl();
        progressLayout = (RelativeLayout) v.findViewById(R.id.free_minutes_progress_layout);
        Calendar calendar  = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("dd:MMMM:yyyy");
		sdf.format(calendar.getTime());
		rateGateTextView = (TextView) v.findViewById(R.id.rate_gate_text_view);
		shareGateTextView = (TextView) v.findViewById(R.id.share_get_text_view_id);
		sendGiftTextView = (TextView) v.findViewById(R.id.send_gift_text_view_id);
		sendGiftText = (TextView) v.findViewById(R.id.send_gift_text);
		sendGiftDividerLine = (ImageView) v.findViewById(R.id.send_gift_divider_line);
		timerValueMls = (TextView) v.findViewById(R.id.timer_value_mils);
		timerValueSec = (TextView) v.findViewById(R.id.timer_value_sec);
		timerValueMin = (TextView) v.findViewById(R.id.timer_value_min);
		timerValueHour = (TextView) v.findViewById(R.id.timer_value_hour);		
		rateGetItemImage = (ImageView) v.findViewById(R.id.rate_get_item_image);
		shareGetItemImage = (ImageView) v.findViewById(R.id.share_get_item_image);
		sendGiftItemImage = (ImageView) v.findViewById(R.id.send_gift_item_image);
		rateGetButton = (Button) v.findViewById(R.id.rate_get_button);
		// The share button and share header are locals because they are needed only here, to set
		// their visibility and listeners.
		Button shareGetButton = (Button) v.findViewById(R.id.share_get_btn);
		sendGiftButton = (Button) v.findViewById(R.id.send_gift_btn);
		rateGetButton.setOnClickListener(rateGetButtonClickListener);
		sendGiftButton.setOnClickListener(sendGiftButtonClickListener);
		getRateLayout = (RelativeLayout) v.findViewById(R.id.rate_get);
		getRateDropDownMenu = (RelativeLayout) v.findViewById(R.id.rate_get_drop_down_menu);
		// Only the header layouts get toggle listeners. The dropdown menus are shown and hidden
		// through closeOtherMenu, openDropdown and closeDropdown.
		getRateLayout.setOnClickListener(getRateClickListener);
		
		RelativeLayout getShareLayout = (RelativeLayout) v.findViewById(R.id.share_get);
		getShareDropDownMenu = (RelativeLayout) v.findViewById(R.id.share_get_drop_down_menu);
		
		sendGiftLayout = (RelativeLayout) v.findViewById(R.id.send_gift);
		sendGiftDropDownMenu = (RelativeLayout) v.findViewById(R.id.send_gift_drop_down_menu);
		sendGiftLayout.setOnClickListener(sendgiftClickListener);
		
		// When IS_FB is false, the share button and header are set to GONE and get no listeners,
		// so the share dropdown cannot be opened.
		if(LordedexMeConstants.IS_FB){
			shareGetButton.setVisibility(View.VISIBLE);
	        getShareLayout.setVisibility(View.VISIBLE);
	        shareGetButton.setOnClickListener(shareGetButtonClickListener);
	        getShareLayout.setOnClickListener(getShareClickListener);
		} else {
			shareGetButton.setVisibility(View.GONE);
	        getShareLayout.setVisibility(View.GONE);
		}
		
		
        return v;
    }

    private View.OnClickListener rateGetButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        	
            // The rate screen is requested by class from the screen service, which decides how to
            // show it.
            getScreenService().showFragment(RateGetFragment.class);
        }
    };
    private View.OnClickListener shareGetButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        	// Sharing is a separate activity rather than a fragment, so it is started with an
        	// explicit intent.
        	Intent sendInviteShare = new Intent(getActivity(), ShareFacebookActivity.class);
            startActivity(sendInviteShare);
        }
    };

    private View.OnClickListener sendGiftButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
        	
            getScreenService().showFragment(SendGiftMinutesFragment.class);
        }
    };

	LordedexMeSequreServiceImpl pinnglemeSequreService;
	private View.OnClickListener getRateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The arrow is flipped before closeOtherMenu runs. If this menu was already open,
			// closeOtherMenu resets this arrow to grey and closes the menu, and openDropdown then
			// opens it again.
			rateGetItemImage.setBackgroundResource(R.drawable.dropdown_arrow_grey_flip);
			closeOtherMenu();
			openDropdown(getRateDropDownMenu);					
		}
	};
	
	private View.OnClickListener getShareClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			shareGetItemImage.setBackgroundResource(R.drawable.dropdown_arrow_grey_flip);
			closeOtherMenu();
			openDropdown(getShareDropDownMenu);					
		}
	};
	private View.OnClickListener sendgiftClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendGiftItemImage.setBackgroundResource(R.drawable.dropdown_arrow_grey_flip);
			closeOtherMenu();
			openDropdown(sendGiftDropDownMenu);					
		}
	};
	/**
	 * Checks the menus in the order rate, share, gift and closes only the first visible one,
	 * resetting its arrow. This covers every case while at most one menu is open, and the header
	 * listeners keep it that way by calling this method before each openDropdown.
	 */
	private void closeOtherMenu() {
		if(getRateDropDownMenu.getVisibility() == View.VISIBLE) {
			rateGetItemImage.setBackgroundResource(R.drawable.dropdown_arrow_grey);
			closeDropdown(getRateDropDownMenu);
		}else if(getShareDropDownMenu.getVisibility() == View.VISIBLE) {
			shareGetItemImage.setBackgroundResource(R.drawable.dropdown_arrow_grey);
			closeDropdown(getShareDropDownMenu);
		} else if(sendGiftDropDownMenu.getVisibility() == View.VISIBLE) {
			sendGiftItemImage.setBackgroundResource(R.drawable.dropdown_arrow_grey);
			closeDropdown(sendGiftDropDownMenu);
		}
	}
    
	@Override
	public void onDetach() {
		// Cancels any stored task so that its onPostExecute does not run after the fragment leaves
		// its activity.
		if(newAsyncTask != null){
			newAsyncTask.cancel(true);
		}
		super.onDetach();
	}
	@Override
    public void onPause() {
    	super.onPause();
    	// The flag is cleared on each pause, so it is false when the screen returns.
    	firstLimit = false;
    }
}
