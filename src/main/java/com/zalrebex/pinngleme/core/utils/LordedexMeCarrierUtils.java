/*
 * Reads per-SIM operator strings from the platform TelephonyManager through reflection. getOutput
 * scans the manager's public methods for one whose name contains a given fragment and takes a
 * single int. getOpByReflection then calls that method with a slot number and returns the result
 * as text, or null on any error. getSim1String and getSim2String join the operator name and
 * operator code for slots 1 and 2 with a hyphen on API 22 and above, and return an empty string on
 * older versions.
 */
package com.zalrebex.pinngleme.core.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import com.zalrebex.pinngleme.LordedexMeApplication;

import java.lang.reflect.Method;
import java.util.List;

public class LordedexMeCarrierUtils {

    private static String getOutput(Context c, String aMethodNamePart, int slot) {
        String result = null;
        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method[] methods = Class.forName(tm.getClass().getName()).getMethods();
            String methodName = null;
            for (Method method : methods) {
                String currMethodName = method.getName();
                // The match uses contains, not equals, so the fragment "getSimOperator" also
                // matches "getSimOperatorName" and any other name that contains it. The loop keeps
                // the last match, and Java does not fix the order getMethods returns.
                if (currMethodName.contains(aMethodNamePart)) {
                    Class<?>[] paramTypes = method.getParameterTypes();
                    if (paramTypes.length == 1 && paramTypes[0].getName().equals("int"))
                        methodName = currMethodName;
                }
            }
            // With no matching method the result stays null, and string concatenation turns it
            // into the text "null": two misses give "null-null".
            if (null != methodName) {
                result = getOpByReflection(tm, methodName, slot, false);
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A slot of -1 selects a no-argument method, and any other slot an int-argument one. isPrivate
     * switches the lookup from public methods (including inherited ones) to methods declared on
     * the class itself. Any lookup or invocation exception is printed and yields null.
     */
    private static String getOpByReflection(TelephonyManager tm, String aMethodName,
                                            int aSlotID, boolean isPrivate) {
        String result = null;
        try {
            Class<?> telephonyClass = Class.forName(tm.getClass().getName());
            Class<?>[] parameter = new Class[1];
            parameter[0] = int.class;
            Method getSimID = null;
            if (aSlotID != -1) {
                if (isPrivate) {
                    getSimID = telephonyClass.getDeclaredMethod(aMethodName, parameter);
                } else {
                    getSimID = telephonyClass.getMethod(aMethodName, parameter);
                }
            } else {
                if (isPrivate) {
                    getSimID = telephonyClass.getDeclaredMethod(aMethodName);
                } else {
                    getSimID = telephonyClass.getMethod(aMethodName);
                }
            }
            Object[] obParameter = new Object[1];
            // The argument array is filled even for slot -1 but is passed only on the int-argument
            // path.
            obParameter[0] = aSlotID;
            if (getSimID != null) {
                Object ob_phone = null;
                if (aSlotID != -1) {
                    ob_phone = getSimID.invoke(tm, obParameter);
                } else {
                    ob_phone = getSimID.invoke(tm);
                }

                if (ob_phone != null) {
                    result = ob_phone.toString();

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        LordedexMeLog.i("LordedexMeCarrierUtils", "Result: " + result);
        return result;
    }


    public static String getSim1String(Context context) {
        String imei0 = "";
        if (LordedexMeApplication.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // The literal slot values 1 and 2 are passed unchanged to the platform method that was
            // found.
            imei0 = getOutput(context, "getSimOperatorName", 1) + "-" + getOutput(context, "getSimOperator", 1);
        } else if (LordedexMeApplication.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            imei0 = "";
        }
        return imei0;
    }

    public static String getSim2String(Context context) {
        String imei1 = "";
        if (LordedexMeApplication.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            imei1 = getOutput(context, "getSimOperatorName", 2) + "-" + getOutput(context, "getSimOperator", 2);
        } else if (LordedexMeApplication.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            imei1 = "";
        }
        return imei1;
    }

    private static void cellInfoNameForApi18(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();

        for (CellInfo info : cellInfos) {
            if (info instanceof CellInfoGsm) {
                ((CellInfoGsm) info).getCellIdentity();
            } else if (info instanceof CellInfoWcdma) {
                ((CellInfoWcdma) info).getCellIdentity();
            } else if (info instanceof CellInfoLte) {
                ((CellInfoLte) info).getCellIdentity();
            } else if (info instanceof CellInfoCdma) {
                ((CellInfoCdma) info).getCellIdentity();
            }
        }
    }
}
