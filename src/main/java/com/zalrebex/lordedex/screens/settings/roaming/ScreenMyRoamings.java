/*
 * Lists the user's roaming numbers and lets them activate or deactivate, edit, or delete each one.
 * roamingListItem is the shared in-memory list: downloadList appends server results to it, onPause
 * clears it, onResume downloads again only when it is empty, and each action clears or trims it
 * before updateRoamingList hands it to the adapter. Activation and deletion run as AsyncTasks on
 * the application's main executor. A successful activation stores the active number under
 * "ACTIV_ROAMING_NUMBER" and downloads the list again. Edit writes the item's ISO, local number,
 * dial code and active flag to configuration, then opens ScreenEditRoaming, which reads them back.
 */
package com.zalrebex.lordedex.screens.settings.roaming;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.RoamingListAdapter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.country.Country;
import com.zalrebex.pinngleme.core.model.http.LordedexMeRoamingNumber;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

public class ScreenMyRoamings extends BaseScreen {

    private static final String TAG = ScreenMyRoamings.class.getCanonicalName();

    private RoamingListAdapter roamingListAdapter;

    /**
     * Holds the latest download task so onPause can cancel it.
     */
    private AsyncTask newTask;

    /**
     * Progress bar shown while a download runs.
     */
    ProgressBar dialog;

    public ScreenMyRoamings() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.ROAMING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.screen_my_roamings, container, false);
        ListView roamingList = (ListView) result.findViewById(R.id.roaming_list);
        RelativeLayout newNumberLayout = (RelativeLayout) result.findViewById(R.id.new_number_layout);

        // Created here so it already exists when onResume checks its size.
        roamingListItem = new ArrayList<>();
        roamingListAdapter = new RoamingListAdapter(getActivity());
        roamingList.setAdapter(roamingListAdapter);
        roamingList.setOnItemClickListener(onRoamingItemClickListener);
        dialog = result.findViewById(R.id.progressBar);

        newNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After opening the add screen, the list and adapter are emptied so the next
                // onResume finds the list empty and downloads it fresh.
                getScreenService().showFragment(ScreenAddRoaming.class);
                roamingListItem.clear();
                updateRoamingList();
            }
        });

        return result;
    }

    /**
     * Only country is sent to the server, and "" means deactivate; number is used only for local
     * storage after a successful call.
     */
    private void setRoaming(final String country, final String number) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean result = null;
                try {
                    ServiceResult<String> serviceResult = LordedexMeHTTPServices.getInstance().setActiveRoamingNumberByIso(country, false);
                    if (serviceResult != null) {
                        // result stays null if the service returns null or throws; onPostExecute
                        // treats null and false alike, showing a message and reshowing this
                        // screen.
                        result = serviceResult.isOk();
                    }
                } catch (IOException ex) {
                    LordedexMeLog.e(TAG, ex.getMessage(), ex);
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result != null) {
                    if (result) {
                        String roamingNumber = "";
                        // Deactivation passes "", which clears the stored active number.
                        if (country.length() > 0){
                            roamingNumber = number;
                        }
                        getStorageService().setSettings("ACTIV_ROAMING_NUMBER", roamingNumber);
                        // downloadList appends, so it relies on the click handler having cleared
                        // the list before calling setRoaming.
                        downloadList();
                    } else {
                        showInfoMessage(R.string.unable_to_make_changes_roaming);
                        getScreenService().showFragment(ScreenMyRoamings.class);
                    }
                } else {
                    showInfoMessage(R.string.unable_to_make_changes_roaming);
                    getScreenService().showFragment(ScreenMyRoamings.class);
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
    }

    private void downloadList() {
        // onPreExecute runs on the UI thread before the background call, so the progress bar
        // appears at once.
        newTask = new AsyncTask<Void, Void, ServiceResult<Set<LordedexMeRoamingNumber>>>() {
            @Override
            protected void onPreExecute() {
                dialog.setVisibility(View.VISIBLE);
            }

            @Override
            protected ServiceResult<Set<LordedexMeRoamingNumber>> doInBackground(Void... params) {
                ServiceResult<Set<LordedexMeRoamingNumber>> result = null;
                try {
                    result = LordedexMeHTTPServices.getInstance().getRoamingNumberListByIso(false);
                } catch (IOException ex) {
                    LordedexMeLog.e(TAG, ex.getMessage(), ex);
                }

                return result;
            }

            @Override
            protected void onPostExecute(ServiceResult<Set<LordedexMeRoamingNumber>> result) {
                super.onPostExecute(result);
                // A null result (IOException) sends the user to HomeActivity with an error; a
                // non-null result with a null body just hides the progress bar and leaves the list
                // as it is.
                if (result != null) {
                    Set<LordedexMeRoamingNumber> body = result.getBody();
                    if (body != null) {
                        // addAll appends to whatever the list holds, so callers clear it first to
                        // avoid duplicate rows.
                        roamingListItem.addAll(body);
                        updateRoamingList();
                    }
                    dialog.setVisibility(View.GONE);
                } else {
                    getScreenService().showFragment(HomeActivity.class);
                    showInfoMessage(R.string.error_roaming);
                    dialog.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
    }

    /**
     * Builds a three-entry menu whose first entry reads deactivate or activate depending on the
     * tapped item's active flag.
     */
    private AdapterView.OnItemClickListener onRoamingItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(getActivity());
            alertDialog.setTitle(R.string.title_roaming);

            // The item comes from the adapter at the tapped position, not from roamingListItem.
            final LordedexMeRoamingNumber item = (LordedexMeRoamingNumber) roamingListAdapter.getItem(position);

            final CharSequence[] items = item.getActive() ? new CharSequence[]{getText(R.string.deactivate_roaming), getText(R.string.edit), getText(R.string.delete)} : new CharSequence[]{getText(R.string.activate_roaming), getText(R.string.edit), getText(R.string.delete)};

            alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int itemPosition) {

                    // The list is emptied at once and refilled only by downloadList after a
                    // successful setRoaming; on failure setRoaming reshows this screen instead.
                    if (itemPosition == 0) {
                        roamingListItem.clear();
                        if (item.getActive()) {
                            setRoaming("", item.getRoamingNumber());
                            updateRoamingList();
                        } else {
                            setRoaming(item.getCountryName(), item.getRoamingNumber());
                            updateRoamingList();
                        }
                    }

                    // For example, with country code 374 and stored number "37491234567", dialCode
                    // is "374" and "91234567" is saved as putNumber. The stored number must be at
                    // least as long as the dial code, or substring throws.
                    if (itemPosition == 1) {
                        final String countryCodeE164 = item.getCountryName();
                        Country countryByISO = LordedexMeApplication.getInstance().getLordedexMeCommonStorageService().getCountryByISO(countryCodeE164);
                        final String number = item.getRoamingNumber();
                        final Boolean active = item.getActive();
                        StringBuilder sb = new StringBuilder();
                        sb.append(countryByISO.getCode());
                        String dialCode = sb.toString();
                        // strip the country code prefix from the stored number
                        String substring = number.substring(dialCode.length(), number.length());

                        getConfigurationService().putString("putCountry", countryCodeE164, true);
                        getConfigurationService().putString("putNumber", substring, true);
                        getConfigurationService().putString("putZipCode", "" + countryByISO.getCode(), true);
                        getConfigurationService().putBoolean("isActive", active);

                        getScreenService().showFragment(ScreenEditRoaming.class);

                        // Emptying the list makes onResume download it again when the user returns
                        // from the edit screen.
                        roamingListItem.clear();
                        updateRoamingList();
                    }

                    if (itemPosition == 2) {

                        // Deletion sends the item's country name as the key. The result starts
                        // false, so a null or non-OK service result counts as failure. On success,
                        // an active item also clears the stored active number, which is done from
                        // the background thread.
                        new AsyncTask<Void, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(Void... params) {
                                Boolean result = false;
                                String number = item.getCountryName();
                                ServiceResult<String> serviceResult = LordedexMeHTTPServices.getInstance().deleteRoamingNumberByIso(number, false);
                                if (serviceResult != null && serviceResult.isOk()) {
                                    result = true;
                                    if (item.getActive()) {
                                        getStorageService().setSettings("ACTIV_ROAMING_NUMBER", "");
                                    }
                                }

                                return result;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                super.onPostExecute(result);
                                if (result) {
                                    // Only the matching entry is removed locally, found by equals;
                                    // no new download happens.
                                    roamingListItem.remove(item);
                                    updateRoamingList();
                                } else {
                                    showInfoMessage(R.string.unable_to_make_changes_roaming);
                                }
                            }

                        }.executeOnExecutor(LordedexMeApplication.getInstance().getMainExecutor());
                    }
                }
            });
            AlertDialog dialog = alertDialog.create();
            // Tapping outside the dialog dismisses it without running any action.
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    };



    @Override
    public void onPause() {
        // Clearing makes onResume reload the list. cancel(true) interrupts a running download and
        // makes AsyncTask skip its onPostExecute.
        roamingListItem.clear();
        newTask.cancel(true);
        super.onPause();
    }

    private ArrayList<LordedexMeRoamingNumber> roamingListItem;

    @Override
    public void onResume() {
        super.onResume();
        // Downloads only into an empty list, because downloadList appends rather than replaces.
        if (roamingListItem.size() == 0) {
            downloadList();
        }
    }

    /**
     * Passes the list itself to the adapter, which is how every change to roamingListItem reaches
     * the screen.
     */
    private void updateRoamingList() {
        roamingListAdapter.update(roamingListItem);
    }
}
