/*
 * Shows the calling rates for one phone number and offers call-out and call-back actions for it.
 * The number comes from the hosting activity's intent. onCreateView binds the views and wires the
 * close button. It shows or hides each action button according to a constant flag. It then
 * converts the number and starts a background price lookup. On the UI thread, the lookup fills in
 * the flag, the country label and both per-minute prices, or shows a server error. callBack checks
 * the block list before starting a call back, and it hides its progress overlay when no call back
 * is made.
 */
package com.zalrebex.lordedex.screens.settings;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.country.CountryCodes;
import com.zalrebex.pinngleme.core.model.http.CallBackCallOutPriceName;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;

import java.io.IOException;
import java.util.Locale;

public class RatesInfoFragment extends BaseScreen {

    private final String TAG = RatesInfoFragment.class.getCanonicalName();
    private TextView closeRateWindow, contactPhoneNumber, countryNameAndCode;
    private ImageView countryFlag;
    private TextView callOutPrice, callBackPrice;
    private FrameLayout progressBarLayout;
    private RelativeLayout progressLalout;
    private ProgressBar progressBar;
    private View view;
    /**
     * Both flags are copied from constants when the fragment is created. Each one decides whether
     * its button is shown and wired, or set to GONE.
     */
    private boolean isCallBackEnabled = LordedexMeConstants.IS_CALL_BACK_ENABLED;
    private boolean isCallOutEnabled = LordedexMeConstants.IS_CALL_OUT_ENABLED;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.rate_layout_info_call, container, false);

        closeRateWindow = view.findViewById(R.id.close_rate_screen);
        contactPhoneNumber = view.findViewById(R.id.contact_phone_number);
        countryFlag = view.findViewById(R.id.flage_image_view);
        countryNameAndCode = view.findViewById(R.id.country_name_code);
        callOutPrice = view.findViewById(R.id.call_out_price);
        callBackPrice = view.findViewById(R.id.call_back_price);

        LinearLayout callOutButton= view.findViewById(R.id.call_out_button);
        LinearLayout callBackButton= view.findViewById(R.id.callback_button);

        progressBarLayout = view.findViewById(R.id.pogress_loader);
        progressLalout = view.findViewById(R.id.progress_layout);
        progressBar = view.findViewById(R.id.progressBar1);

        progressBar.setProgress(0);

        // The host activity's intent must carry extras. The number stored under
        // GET_RATES_INFO_NUMBER is shared by both button listeners and by the price lookup.
        Bundle bundle = getActivity().getIntent().getExtras();
        String number = bundle.getString(LordedexMeConstants.GET_RATES_INFO_NUMBER);
        contactPhoneNumber.setText(number);
        closeRateWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        if (isCallBackEnabled){
            callBackButton.setVisibility(View.VISIBLE);
            callBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callBack(number);
                }
            });
        } else {
            callBackButton.setVisibility(View.GONE);
        }

        if (isCallOutEnabled){
            callOutButton.setVisibility(View.VISIBLE);
            callOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CallHelper.pinnglemeOut(getActivity(), number);
                }
            });
        } else {
            callOutButton.setVisibility(View.GONE);
        }

        // The lookup uses the number normalized to E.164 without the leading plus, built with the
        // zip code from LordedexMeEngineUtils, not the raw text shown on screen.
        String e164WithoutPlus = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), false);
        getPriceForCallBackAndCallOut(e164WithoutPlus);

        return view;
    }

    /**
     * A number for which the block service returns a record gets the blocked-contact alert instead
     * of a call back. Otherwise the overlay is shown before makeCallBack runs, so it covers the
     * request. A false return means no call back was started, so the overlay is hidden right away.
     */
    public void callBack(String number){
        if (Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(number) == null) {
            showCallBackProgress(progressLalout, view, progressBar);
            boolean makeCall = makeCallBack(number, progressLalout, view);
            if(makeCall == false) {
                hideCallBackProgress();
            }
        } else {
            CallHelper.blockedContactCallOrSendMessageAlert(getActivity(),number, null);
        }
    }

    /**
     * Hides only the call-back overlay (progressLalout). The price loader progressBarLayout is
     * shown and hidden separately by the price lookup.
     */
    protected void hideCallBackProgress() {
        progressLalout.setVisibility(View.GONE);
    }

    /**
     * The loader is made visible before the task starts, and onPostExecute hides it whatever the
     * outcome.
     */
    private void getPriceForCallBackAndCallOut(final String number){
        progressBarLayout.setVisibility(View.VISIBLE);
        AsyncTask<Void, Void, ServiceResult<CallBackCallOutPriceName>> asyncTask = new AsyncTask<Void, Void, ServiceResult<CallBackCallOutPriceName>>() {

            @Override
            protected ServiceResult<CallBackCallOutPriceName> doInBackground(Void... params) {
                // An IOException is printed and leaves body null, which onPostExecute reports the
                // same way as a missing response.
                ServiceResult<CallBackCallOutPriceName> body = null;
                try {
                    body = LordedexMeHTTPServices.getInstance().getNumberPriceForCallOutCallBack(number, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return body;
            }

            @Override
            protected void onPostExecute(ServiceResult<CallBackCallOutPriceName> result) {
                super.onPostExecute(result);
                progressBarLayout.setVisibility(View.GONE);
                // A null result and a result with a null body both show not_connected_server_error
                // and leave the flag, label and prices as laid out.
                if (result != null) {
                    if (result.getBody() != null) {
                        // The flag bitmap is found through the country code that CountryCodes maps
                        // from the country name in the response.
                        String code = CountryCodes.getInstance().getCode(result.getBody().getCountryName());
                        countryFlag.setImageBitmap(LordedexMeUtils.getFlagFromAssets(code));
                        String countryAndCode = "";

                        // An empty phone code leaves the country label untouched. Right-to-left
                        // resources reverse the order, so country "Spain" with code "34" gives
                        // "Spain   +34" normally and "34+   Spain" when is_rtl is set, with the
                        // code passed through localeFormatNumber.
                        if (result.getBody().getPhoneCode().length() > 0) {
                            if (countryNameAndCode.getContext().getResources().getBoolean(R.bool.is_rtl)) {
                                countryAndCode = LordedexMeUtils.localeFormatNumber((result.getBody().getPhoneCode())) + "+   " + result.getBody().getCountryName();
                            } else {
                                countryAndCode = result.getBody().getCountryName() + "   +" + LordedexMeUtils.localeFormatNumber(result.getBody().getPhoneCode());
                            }
                            countryNameAndCode.setText(countryAndCode);
                        }

                        if (callOutPrice != null && (callBackPrice != null)) {
                            // Prices are rounded to two decimals in the default locale. For
                            // example, 1.5 becomes "1.50", or "1,50" where the comma is the
                            // decimal separator, and is followed by a space, the currency code and
                            // the value_minute text.
                            String callOutPrices = String.format(Locale.getDefault(), "%.2f", result.getBody().getOutCall().getPrice());
                            String callBackPrices = String.format(Locale.getDefault(), "%.2f", result.getBody().getCallBack().getPrice());
                            callOutPrice.setText(callOutPrices + " " +  result.getBody().getCurrencyCode() + callOutPrice.getResources().getString(R.string.value_minute));
                            callBackPrice.setText( callBackPrices + " "  + result.getBody().getCurrencyCode() + callBackPrice.getResources().getString(R.string.value_minute));
                        }
                    } else {
                        showInfoMessage(R.string.not_connected_server_error);
                    }
                }else{
                    showInfoMessage(R.string.not_connected_server_error);
                }
            }
        };

        // The task runs on the executor returned by the application's getExecutorSticker rather
        // than on AsyncTask's default executor.
        asyncTask.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }
}
