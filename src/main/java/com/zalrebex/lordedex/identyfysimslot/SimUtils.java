/*
 * Probes the device's SIM slots and writes what it finds to the debug log, returning nothing to
 * the caller. getSimInfo calls per-slot TelephonyManager methods by name through reflection for
 * slots 0 and 1. It tries the Gemini-suffixed names first and repeats with the plain names if any
 * of those calls throws GeminiMethodNotFoundException. Both reflective helpers look up a public
 * method taking one int, invoke it on the TelephonyManager, and turn any exception into
 * GeminiMethodNotFoundException carrying the tried name. After both attempts, isSimAvailable logs
 * the active subscriptions or, on older platforms, the single SIM's details.
 */
package com.zalrebex.lordedex.identyfysimslot;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.zalrebex.lordedex.utils.TelephonyInfo;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.lang.reflect.Method;

public class SimUtils {
	
	/**
	 * Method names passed to Class.getMethod; each one is also used as the log label for the value
	 * it returns.
	 */
	private static final String getDeviceId = "getDeviceId";
	private static final String getDeviceIdGemini = "getDeviceIdGemini";
	private static final String getSimState = "getSimState";
	private static final String getSimStateGemini = "getSimStateGemini";
	private Context context;
	private final static String TAG = "SimUtils";

	public  static void getSimInfo(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// The first failing call jumps to the fallback, so any lines already logged under Gemini
		// names stay in the log and the whole set is then logged again under the plain names.
		try {
			LordedexMeLog.d(TAG,getDeviceIdGemini + " slot 0: "
					+ getDeviceIdBySlot(context,getDeviceIdGemini,0));
			LordedexMeLog.d(TAG,getDeviceIdGemini + " slot 1: "
					+ getDeviceIdBySlot(context,getDeviceIdGemini,1));

			LordedexMeLog.d(TAG,getSimStateGemini + " slot 0: "
					+ getSIMStateBySlot(context,getSimStateGemini,0));
			LordedexMeLog.d(TAG,getSimStateGemini + " slot 1: "
					+ getSIMStateBySlot(context,getSimStateGemini,1));

		} catch (GeminiMethodNotFoundException e) {

			e.printStackTrace();

			// If the plain names also fail, the second exception is only printed and the method
			// carries on.
			try {
				LordedexMeLog.d(TAG,getDeviceId + " slot 0: "
						+ getDeviceIdBySlot(context,getDeviceId,0));
				LordedexMeLog.d(TAG,getDeviceId + " slot 1: "
						+ getDeviceIdBySlot(context,getDeviceId,1));

				LordedexMeLog.d(TAG,getSimState + " slot 0: "
						+ getSIMStateBySlot(context,getSimState,0));
				LordedexMeLog.d(TAG,getSimState + " slot 1: "
						+ getSIMStateBySlot(context,getSimState,1));

			} catch (GeminiMethodNotFoundException e1) {

				e1.printStackTrace();
			}
		}
		// Runs whether or not either reflective attempt succeeded.
		isSimAvailable(context);

	}

	/**
	 * Builds one multi-line log entry from TelephonyInfo's per-slot IMEI and readiness values and
	 * its dual-SIM flag.
	 */
	private static void isDualSimOrNot(Context context, TelephonyManager manager) {
		TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);

		String imeSIM1 = telephonyInfo.getImeiSIM1();
		String imeSIM2 = telephonyInfo.getImeiSIM2();
		
		boolean isSIM1Ready  = telephonyInfo.isSIM1Ready();
		boolean isSIM2Ready  = telephonyInfo.isSIM2Ready();

		boolean isDualSIM = telephonyInfo.isDualSIM();
		String number = manager.getSimSerialNumber();
		String stringBuilder = "Dual ||  IME1 : " + imeSIM1 +
				"\n" +
				" IME2 : " + imeSIM2 +
				"\n" +
				" IS DUAL SIM : " + isDualSIM +
				"\n" +
				" IS SIM1 READY : " + isSIM1Ready +
				"\n" +
				" IS SIM2 READY : " + isSIM2Ready + "\n";

		LordedexMeLog.d(TAG, stringBuilder);

	}

	/**
	 * Calls the named method with the slot index as its only int argument and returns the result's
	 * toString, or null when the method returns null. Every exception from lookup or invocation is
	 * rethrown as GeminiMethodNotFoundException, so the caller can't tell a missing method from
	 * one that failed.
	 */
	private static String getDeviceIdBySlot(Context context,
			String predictedMethodName, int slotID)
			throws GeminiMethodNotFoundException {

		String imei = null;

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {

			// Resolves the manager's runtime class, so public methods declared by a subclass are
			// found as well as those of TelephonyManager.
			Class<?> telephonyClass = Class.forName(telephonyManager
					.getClass().getName());

			// getMethod matches only a method with exactly one int parameter, so an overload with
			// another signature is not found.
			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			Method getSimID = telephonyClass.getMethod(predictedMethodName,
					parameter);

			Object[] obParameter = new Object[1];
			// The slot index is boxed to Integer here, and invoke unboxes it for the int
			// parameter.
			obParameter[0] = slotID;
			Object ob_phone = getSimID.invoke(telephonyManager, obParameter);

			if (ob_phone != null) {
				imei = ob_phone.toString();

			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeminiMethodNotFoundException(predictedMethodName);
		}

		return imei;
	}

	/**
	 * Returns true only when the named method's result, parsed as a decimal int from its string
	 * form, equals SIM_STATE_READY. A null result gives false. A result whose text is not a number
	 * makes parseInt throw NumberFormatException, which the catch rethrows as
	 * GeminiMethodNotFoundException.
	 */
	private static boolean getSIMStateBySlot(Context context,
			String predictedMethodName, int slotID)
			throws GeminiMethodNotFoundException {

		boolean isReady = false;

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		try {

			Class<?> telephonyClass = Class.forName(telephonyManager
					.getClass().getName());

			Class<?>[] parameter = new Class[1];
			parameter[0] = int.class;
			Method getSimStateGemini = telephonyClass.getMethod(
					predictedMethodName, parameter);

			Object[] obParameter = new Object[1];
			obParameter[0] = slotID;
			Object ob_phone = getSimStateGemini.invoke(telephonyManager,
					obParameter);

			if (ob_phone != null) {
				int simState = Integer.parseInt(ob_phone.toString());
				if (simState == TelephonyManager.SIM_STATE_READY) {
					isReady = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new GeminiMethodNotFoundException(predictedMethodName);
		}

		return isReady;
	}

	/**
	 * Checked exception signalling that a reflective per-slot call failed; its message is the
	 * method name that was tried.
	 */
	private static class GeminiMethodNotFoundException extends Exception {

		private static final long serialVersionUID = -996812356902545308L;

		public GeminiMethodNotFoundException(String info) {
			super(info);
		}
	}
	
	/**
	 * From API 22, where SubscriptionManager's per-slot lookup exists, logs each active
	 * subscription found at slot indexes 0 through 7. Below API 22 it logs the one SIM's details
	 * through TelephonyManager, and only when a SIM serial number is present.
	 */
	private static void isSimAvailable(Context context){
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1){
	        	SubscriptionManager subscriptionManager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
	        	subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(0);
	        	subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(1);
	        	// Probes eight slot indexes however many slots the device has; an index with no
	        	// active subscription yields null and is skipped.
	        	for(int i=0; i<8; i++){
	        		LordedexMeLog.d(TAG, "try to read : sim"+i);
	        		SubscriptionInfo sim = subscriptionManager.getActiveSubscriptionInfoForSimSlotIndex(i);
	        		if(sim != null){
	            		LordedexMeLog.d(TAG, "isSimAvailable : sim"+i+" : "+sim.getNumber()+" | "+sim.getSimSlotIndex()+" | "+sim.getCountryIso()+" | "+sim.getCarrierName()+" | "+sim.getDisplayName()+" | "+sim.getMcc()+" | "+sim.getMnc()+" | "+sim.getIccId()+" | "+sim.describeContents());
	        		}
	        	}
	        } else {
	        	TelephonyManager mTelephonyMgr;
	        	 mTelephonyMgr = (TelephonyManager)context. getSystemService(Context.TELEPHONY_SERVICE);
	        	 if(mTelephonyMgr.getSimSerialNumber() != null){
	        		 // Inside this branch the SDK is already below 22, so the check limits this
	        		 // log line to API 17 through 21.
	        		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
	        			 LordedexMeLog.d(TAG, "Cellinfo : "+mTelephonyMgr.getSimSerialNumber()+" | "+mTelephonyMgr.getSimCountryIso()+" | "+mTelephonyMgr.getSimOperatorName()+" | "+mTelephonyMgr.getLine1Number()+" | "+mTelephonyMgr.toString()+" | "+mTelephonyMgr.getSimOperator());
	        		 }
	        	 }
	        }
	    }
}
