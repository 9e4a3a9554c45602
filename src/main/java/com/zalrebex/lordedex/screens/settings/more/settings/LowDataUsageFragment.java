/*
 * Shows two switches that turn low bandwidth mode on or off separately for Wi-Fi and cellular,
 * each stored as a string setting and mirrored in a field. On construction it migrates the single
 * TURN_ON_LOW_BANDWIDTH_MODE flag into the two per-network flags. Switch changes go through the
 * turnOnOff methods to the public setters, and a cellular change also reports the current network
 * type to LordedexMeWrapper.onNetChange. onResume reloads both flags from storage and resets the
 * switches.
 */
package com.zalrebex.lordedex.screens.settings.more.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.EngineServices;
import com.zalrebex.pinngleme.core.utils.NetUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;

public class LowDataUsageFragment extends Fragment implements EngineServices {
    private static final String TAG = LowDataUsageFragment.class.getCanonicalName();

    private SwitchCompat switchCompatWiFi;
    private SwitchCompat switchCompatCellular;

    private boolean mLowBandwidthSettingsWiFi;
    private boolean mLowBandwidthSettingsCellular;
    /**
     * Field initializers run before the constructor body, so the single flag is read as the object
     * is built and the constructor can branch on it; being final, the field keeps that first value
     * even after the constructor clears the stored flag.
     */
    private final boolean mLowBandwidthSettingsGeneral = getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE, false);
    private CompoundButton.OnCheckedChangeListener mVoipBlockingCheckedListener;

    public LowDataUsageFragment() {
        // Example: with the single flag stored as true, the Wi-Fi and cellular flags become "true"
        // and the single flag becomes "false", so the next construction takes the else branch and
        // reads the two flags.
        if (mLowBandwidthSettingsGeneral) {
            getStorageService().setSettings(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_WI_WI, String.valueOf(true));
            getStorageService().setSettings(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_CELLULAR, String.valueOf(true));
            getStorageService().setSettings(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE, String.valueOf(false));
            setmLowBandwidthSettingsWiFi(true);
            mLowBandwidthSettingsWiFi = true;
            mLowBandwidthSettingsCellular = true;
        } else {
            mLowBandwidthSettingsWiFi = getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_WI_WI, false);
            mLowBandwidthSettingsCellular = getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_CELLULAR, false);
        }
        LordedexMeLog.w(TAG, "mLowBandwidthSettingsGeneral:  " + mLowBandwidthSettingsGeneral);
        LordedexMeLog.w(TAG, "mLowBandwidthSettingsWiFi:     " + mLowBandwidthSettingsWiFi);
        LordedexMeLog.w(TAG, "mLowBandwidthSettingsCellular: " + mLowBandwidthSettingsCellular);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_low_data_usage, container, false);
        switchCompatCellular = view.findViewById(R.id.switch_cellular);
        switchCompatWiFi = view.findViewById(R.id.switch_wi_fi);

        // The switches are set before the listeners are attached, so showing the loaded state
        // neither writes it back nor notifies the wrapper.
        switchCompatWiFi.setChecked(mLowBandwidthSettingsWiFi);
        switchCompatCellular.setChecked(mLowBandwidthSettingsCellular);

        CompoundButton.OnCheckedChangeListener wifiListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                turnOnOffLowBandWiFi(isChecked);
            }
        };
        CompoundButton.OnCheckedChangeListener cellularListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                turnOnOffLowBandCellular(isChecked);
            }
        };
        switchCompatCellular.setOnCheckedChangeListener(cellularListener);
        switchCompatWiFi.setOnCheckedChangeListener(wifiListener);
        return view;
    }

    private void turnOnOffLowBandCellular(boolean isChecked) {
        LordedexMeLog.w(TAG, " !!!! Cellular mode " + isChecked);
        setmLowBandwidthSettingsCellular(isChecked);
        // After the cellular flag is stored, the wrapper is passed the current network type value;
        // the Wi-Fi path makes no such call.
        LordedexMeWrapper.onNetChange(NetUtils.getNetworkType().getValue());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Storage is read again on each resume, overriding the fields. The listeners are attached
        // by now, so when a stored value differs from its switch, setChecked fires the listener,
        // which stores the same value again and, for cellular, calls onNetChange.
        mLowBandwidthSettingsWiFi = getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_WI_WI, false);
        mLowBandwidthSettingsCellular = getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_CELLULAR, false);

        switchCompatCellular.setChecked(mLowBandwidthSettingsCellular);
        switchCompatWiFi.setChecked(mLowBandwidthSettingsWiFi);
    }

    private void turnOnOffLowBandWiFi(boolean isChecked) {
        LordedexMeLog.w(TAG, " !!!! WiFi mode " + isChecked);
        setmLowBandwidthSettingsWiFi(isChecked);
    }

    /**
     * Writes the flag to storage first and then updates the field, so the two agree after each
     * call; the constructor's migration branch also calls it.
     */
    public void setmLowBandwidthSettingsWiFi(boolean b) {
        LordedexMeLog.w(TAG, " !!!! set WiFi mode " + b);
        getStorageService().setSettings(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_WI_WI, String.valueOf(b));
        mLowBandwidthSettingsWiFi = b;
    }

    public void setmLowBandwidthSettingsCellular(boolean b) {
        LordedexMeLog.w(TAG, " !!!! set Cellular mode " + b);
        getStorageService().setSettings(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_CELLULAR, String.valueOf(b));
        mLowBandwidthSettingsCellular = b;
    }


}
