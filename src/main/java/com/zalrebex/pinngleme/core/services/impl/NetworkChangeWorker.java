/*
 * A WorkManager Worker whose doWork logs, calls handleNetworkEvent and reports success. One
 * private helper sends a network-change Intent both as an Android broadcast and through
 * NotificationCenter. Another helper picks a local IPv4 or IPv6 address from the interfaces that
 * are up, preferring non-loopback ones.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.Intent;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeNetworkChangeEventArgs;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class NetworkChangeWorker extends Worker {

    private Context context;
    private static final String TAG = NetworkChangeWorker.class.getCanonicalName();

    public NetworkChangeWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @Override
    public ListenableWorker.Result doWork() {
        LordedexMeLog.i(TAG, "doWork");
        handleNetworkEvent();
        // Success is returned whatever happens inside, so WorkManager marks the run finished and
        // does not retry it.
        return ListenableWorker.Result.success();
    }

    @Override
    public void onStopped() {
        // WorkManager calls this when the work is cancelled or its constraints stop holding;
        // doWork may still be running on its own thread.
        super.onStopped();
        LordedexMeLog.i(TAG, "onStopped");
    }

    private void handleNetworkEvent() {
    }

    /**
     * The same Intent goes out as a system broadcast and through NotificationCenter. The extra key
     * comes from LordedexMeInviteEventArgs.
     */
    private void broadcastNetworkChangeEvent(Context context, LordedexMeNetworkChangeEventArgs eventArgs) {
        Intent values = new Intent(LordedexMeNetworkChangeEventArgs.ACTION_NETWORK_CHANGE_EVENT);
        values.putExtra(LordedexMeInviteEventArgs.EXTRA_EMBEDDED, eventArgs);
        context.sendBroadcast(values);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.ACTION_NETWORK_CHANGE_EVENT, values);
    }

    private String getLocalIP(boolean useIPv6) {
        // Keyed by interface name, so each interface keeps only the last matching address it
        // lists; for example, wlan0 with two IPv4 addresses keeps the second.
        HashMap<String, InetAddress> mapAddr = new HashMap<>();
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                if (!intf.isUp()) {
                    continue;
                }

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    LordedexMeLog.d(TAG, inetAddress.getHostAddress().toString());
                    // && binds tighter than ||, so this reads as (IPv4 and not useIPv6) or (IPv6
                    // and useIPv6).
                    if (inetAddress instanceof Inet4Address && !useIPv6 || (inetAddress instanceof Inet6Address && useIPv6)) {
                        mapAddr.put(intf.getName(), inetAddress);
                    }
                }
            }

            if (mapAddr.size() > 0) {
                // Prefer a non-loopback address; for IPv6 also skip link-local ones
                for(Map.Entry<String,InetAddress> entry : mapAddr.entrySet()) {
                    InetAddress inetAddress = entry.getValue();
                    if (!inetAddress.isLoopbackAddress()) {
                        if (!useIPv6) {
                            return inetAddress.getHostAddress();
                        } else {
                            Inet6Address inet6Address = (Inet6Address)inetAddress;
                            if (!inet6Address.isLinkLocalAddress()) {
                                return inet6Address.getHostAddress();
                            }
                        }
                    }
                }

                // Reached when every kept address is loopback, or for IPv6 also link-local; for
                // example, with only lo up the result is 127.0.0.1.
                return mapAddr.values().iterator().next().getHostAddress();
            }
        } catch (Exception ex) {
            // Any failure while listing interfaces is logged, and the method then returns null, as
            // it also does when no address matched.
            LordedexMeLog.e(TAG, ex.toString());
        }
        return null;
    }
}
