/*
 * Classifies the active connection as a NetworkType, letting stored low-bandwidth settings force
 * the 2G class. When an older single low-bandwidth flag is set, it is moved once into separate
 * Wi-Fi and cellular flags and then cleared, so later calls read the two flags instead. Wi-Fi and
 * Ethernet both follow the Wi-Fi flag. Mobile follows the cellular flag and otherwise the radio
 * type, where only EDGE and GPRS count as 2G. Any other connection type is reported as not
 * reachable.
 */
package com.zalrebex.pinngleme.core.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;

public class NetUtils {
    public static NetworkType getNetworkType() {
        boolean isLow2GCellular;
        boolean isLow2GWi;
        boolean isLowBandWidth = LordedexMeEngine.getInstance().getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE, false);
        if (isLowBandWidth) {
            // Settings are stored as strings, so the flags are written as "true" and "false".
            LordedexMeEngine.getInstance().getStorageService().setSettings(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_WI_WI, String.valueOf(true));
            LordedexMeEngine.getInstance().getStorageService().setSettings(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_CELLULAR, String.valueOf(true));
            LordedexMeEngine.getInstance().getStorageService().setSettings(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE, String.valueOf(false));
            isLow2GWi = true;
            isLow2GCellular = true;
        } else {
            isLow2GWi = LordedexMeEngine.getInstance().getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_WI_WI, false);
            isLow2GCellular = LordedexMeEngine.getInstance().getStorageService().getBooleanSetting(LordedexMeConstants.TURN_ON_LOW_BANDWIDTH_MODE_CELLULAR, false);
        }
        // The value is compared against ConnectivityManager's TYPE_WIFI, TYPE_MOBILE and
        // TYPE_ETHERNET constants.
        int type = LordedexMeEngine.getInstance().getNetworkService().getActiveNetworkType();
        switch (type) {
            case ConnectivityManager.TYPE_WIFI:
                if (isLow2GWi) {
                    return NetworkType.TBIReachableVia2G;
                }
                return NetworkType.TBIReachableViaWiFi;
            case ConnectivityManager.TYPE_MOBILE:
                if (isLow2GCellular) {
                    return NetworkType.TBIReachableVia2G;
                }
                TelephonyManager telephonyManager = (TelephonyManager) LordedexMeApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
                int networkType = telephonyManager.getNetworkType();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        return NetworkType.TBIReachableVia2G;
                    // Every other radio type, including an unknown one, is reported as 3G.
                    default:
                        return NetworkType.TBIReachableVia3G;
                }
            // Ethernet is treated like Wi-Fi and follows the Wi-Fi low-bandwidth flag.
            case ConnectivityManager.TYPE_ETHERNET:
                if (isLow2GWi) {
                    return NetworkType.TBIReachableVia2G;
                }
                return NetworkType.TBIReachableViaWiFi;
            default:
                return NetworkType.TBINotReachable;
        }
    }

    /**
     * Each constant carries a fixed int code from 0 to 4 in declaration order, read through
     * getValue.
     */
    public enum NetworkType {
        TBINotReachable(0),
        TBIReachableViaWWAN(1),
        TBIReachableViaWiFi(2),
        TBIReachableVia2G(3),
        TBIReachableVia3G(4);

        private int value;

        private NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
