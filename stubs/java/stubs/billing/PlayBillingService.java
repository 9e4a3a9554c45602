package stubs.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the Play Store's billing service (com.android.vending's IInAppBillingService, which
 * the Play Billing library binds; this host has no Play Store), answering on the service's binder
 * protocol: billing is supported, the details asked for are given for each SKU named by a number
 * word, priced at that many US dollars ("five" = $5.00), and every purchase ends unpaid
 * (USER_CANCELED). Nothing here makes a purchase paid.
 */
public class PlayBillingService extends Binder {

    private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
    private static final ComponentName SERVICE = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");
    private static final int IS_BILLING_SUPPORTED = 1;
    private static final int GET_BUY_INTENT_EXTRA_PARAMS = 8;
    private static final int GET_SKU_DETAILS_EXTRA_PARAMS = 901;
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final List<String> UNITS = Arrays.asList("one", "two", "three", "four", "five", "six", "seven", "eight", "nine");
    private static final List<String> TENS = Arrays.asList("ten", "twenty", "thirty", "forty", "fifty", "sixty", "seventy", "eighty", "ninety");

    /** Puts the service on the phone: found for the library's bind intent, binding it hands this binder. */
    public static void install() {
        Application application = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(SERVICE.getPackageName());
        shadowOf(application.getPackageManager()).addServiceIfNotPresent(SERVICE);
        shadowOf(application.getPackageManager()).addIntentFilterForService(SERVICE, new IntentFilter(bind.getAction()));
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind.setComponent(SERVICE), SERVICE, new PlayBillingService());
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != IS_BILLING_SUPPORTED && code != GET_SKU_DETAILS_EXTRA_PARAMS && code != GET_BUY_INTENT_EXTRA_PARAMS) {
            return super.onTransact(code, data, reply, flags);
        }
        data.enforceInterface(DESCRIPTOR);
        data.readInt(); // the API version
        data.readString(); // the package name
        reply.writeNoException();
        if (code == IS_BILLING_SUPPORTED) {
            reply.writeInt(OK);
            return true;
        }
        Bundle answer = new Bundle();
        if (code == GET_SKU_DETAILS_EXTRA_PARAMS) {
            String type = data.readString();
            data.readInt();
            answer.putStringArrayList("DETAILS_LIST", details(Bundle.CREATOR.createFromParcel(data).getStringArrayList("ITEM_ID_LIST"), type));
        }
        answer.putInt("RESPONSE_CODE", code == GET_SKU_DETAILS_EXTRA_PARAMS ? OK : USER_CANCELED);
        reply.writeInt(1);
        answer.writeToParcel(reply, 0);
        return true;
    }

    /** The details of the SKUs named by a number word, as the Play Store's JSON. */
    private static ArrayList<String> details(List<String> skus, String type) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            int dollars = UNITS.indexOf(sku) + 1 + (TENS.indexOf(sku) + 1) * 10;
            if (dollars == 0) {
                continue;
            }
            try {
                details.add(new JSONObject().put("productId", sku).put("type", type).put("title", sku)
                        .put("price", String.format(Locale.US, "$%d.00", dollars)).put("price_amount_micros", dollars * 1_000_000L)
                        .put("price_currency_code", "USD").toString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return details;
    }
}
