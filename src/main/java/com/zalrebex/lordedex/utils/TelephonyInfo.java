package com.zalrebex.lordedex.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * The device's two SIM slots as SimUtils logs them: each slot's IMEI, whether its SIM is ready, and
 * whether the device has a second slot.
 */
public final class TelephonyInfo {

    private static TelephonyInfo telephonyInfo;
    private String imeiSIM1;
    private String imeiSIM2;
    private boolean isSIM1Ready;
    private boolean isSIM2Ready;

    public String getImeiSIM1() {
        return imeiSIM1;
    }

    public String getImeiSIM2() {
        return imeiSIM2;
    }

    public boolean isSIM1Ready() {
        return isSIM1Ready;
    }

    public boolean isSIM2Ready() {
        return isSIM2Ready;
    }

    public boolean isDualSIM() {
        return imeiSIM2 != null;
    }

    private TelephonyInfo() {
    }

    public static TelephonyInfo getInstance(Context context) {
        if (telephonyInfo == null) {
            telephonyInfo = new TelephonyInfo();
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int slots = telephonyManager.getPhoneCount();
            telephonyInfo.imeiSIM1 = getDeviceIdBySlot(telephonyManager, 0);
            telephonyInfo.imeiSIM2 = slots > 1 ? getDeviceIdBySlot(telephonyManager, 1) : null;
            telephonyInfo.isSIM1Ready = getSimStateBySlot(telephonyManager, 0) == TelephonyManager.SIM_STATE_READY;
            telephonyInfo.isSIM2Ready = slots > 1 && getSimStateBySlot(telephonyManager, 1) == TelephonyManager.SIM_STATE_READY;
        }
        return telephonyInfo;
    }

    private static String getDeviceIdBySlot(TelephonyManager telephonyManager, int slot) {
        try {
            return telephonyManager.getDeviceId(slot);
        } catch (SecurityException e) {
            return null;
        }
    }

    private static int getSimStateBySlot(TelephonyManager telephonyManager, int slot) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return telephonyManager.getSimState(slot);
        }
        return slot == 0 ? telephonyManager.getSimState() : TelephonyManager.SIM_STATE_UNKNOWN;
    }
}
