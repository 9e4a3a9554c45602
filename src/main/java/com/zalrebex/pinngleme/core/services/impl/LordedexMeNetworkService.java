/*
 * Turns connectivity broadcasts into network change events. Each broadcast goes to a new thread,
 * which restarts a 1.5 s timer so a burst of broadcasts yields one check. The check compares the
 * active network's type and IPv4 address with the last recorded ones, then sends a connected or
 * failed event as a broadcast and through NotificationCenter. The recorded type and address are
 * static and are read by getActiveNetworkType and getLastIpAddress. Events are handled only
 * between start and stop; stop cancels any pending check and unregisters the receiver.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeInviteEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeNetworkChangeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeNetworkChangeTypes;
import com.zalrebex.pinngleme.core.services.ILordedexMeNetworkService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public class LordedexMeNetworkService extends LordedexMeBaseService implements ILordedexMeNetworkService {
	private static final String TAG = LordedexMeNetworkService.class.getCanonicalName();

	/**
	 * -1 means no connected network is recorded; it is reset to -1 on disconnect.
	 */
	private static int lastNetworkType = -1;
	private static String lasiIpAddress = null;
	private LordedexMeTimer networkChangeTimer = null;
	private TimerTask networkChangeTimerTask = null;
	/**
	 * Guards the debounce timer fields and mStarted so stop cannot interleave with handleTimer.
	 */
	private final static Object monitor = new Object();
	private static final long NETWORK_CHANGE_WAIT_TIMEOUT = 1500L;
	
	private static class InstanceHolder {
        private final static LordedexMeNetworkService instance = new LordedexMeNetworkService();
    }
	
	public static LordedexMeNetworkService getInstance() {
	    return InstanceHolder.instance;
	}
	
	private BroadcastReceiver mNetworkWatcher;
	/**
	 * volatile because receiver threads read it while start and stop write it.
	 */
	private volatile boolean mStarted;

	@Override
	public boolean start() {
		LordedexMeLog.d(TAG, "Starting...");

		// The receiver is registered once; a later start only sets mStarted again.
		if (mNetworkWatcher == null) {
			Context context = LordedexMeApplication.getContext();
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
			// Records the current type and IP first, so a first broadcast for the same network is
			// not reported as a change.
			if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected()) {
				lastNetworkType = activeNetworkInfo.getType();
				lasiIpAddress = getLocalIP(false);
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

			mNetworkWatcher = new BroadcastReceiver() {
				@Override
				public void onReceive(final Context context, final Intent intent) {
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							handleTimer(context, intent);
						}
					};
					// Each broadcast gets its own thread, which may block on monitor, so onReceive
					// returns at once.
					Thread mThread = new Thread(runnable);
					mThread.start();
				}
			};
			LordedexMeApplication.getContext().registerReceiver(mNetworkWatcher, intentFilter);
		}
		mStarted = true;
		return true;
	}

	private void handleTimer(Context context, Intent intent) {
		synchronized (monitor) {
			if (!mStarted) {
				return;
			}
			// Cancels the pending check so only the newest intent is handled: three broadcasts 500
			// ms apart give one check 1,500 ms after the third.
			if (networkChangeTimer != null) {
				networkChangeTimer.cancel();
				networkChangeTimer.purge();
				networkChangeTimer = null;
				networkChangeTimerTask.cancel();
				networkChangeTimerTask = null;
			}
			networkChangeTimer = new LordedexMeTimer("Network change timer");
			networkChangeTimerTask = getNetworkChangeTimerTask(context, intent);
			networkChangeTimer.schedule(networkChangeTimerTask, NETWORK_CHANGE_WAIT_TIMEOUT);
		}
	}

	private TimerTask getNetworkChangeTimerTask(final Context _context, final Intent _intent) {
		TimerTask mCallerTask = new TimerTask() {
			@Override
			public void run() {
				{
					LordedexMeLog.i(TAG, "getNetworkChangeTimerTask() run()");
					handleNetworkEvent(_context, _intent);
				}
			}
		};
		return mCallerTask;
	}

	@Override
	public boolean stop() {
		LordedexMeLog.d(TAG, "Stopping...");

		// Returns false, changing nothing, when start has not run or stop already ran.
		if (!mStarted) {
			LordedexMeLog.w(TAG, "Not started...");
			return false;
		}

		synchronized (monitor) {
			// Cleared under monitor, so a concurrent handleTimer either sees mStarted false or has
			// its timer cancelled here.
			mStarted = false;
			if (networkChangeTimer != null) {
				networkChangeTimer.cancel();
				networkChangeTimer.purge();
				networkChangeTimer = null;
			}
			if (networkChangeTimerTask != null) {
				networkChangeTimerTask.cancel();
				networkChangeTimerTask = null;
			}
		}

		if (mNetworkWatcher != null) {
			LordedexMeApplication.getContext().unregisterReceiver(mNetworkWatcher);
			mNetworkWatcher = null;
		}

		mStarted = false;

		return true;
	}

	@Override
	public String getLocalIP(boolean useIPv6) {
		// Keyed by interface name, so one matching address of each interface is kept; an IPv6
		// link-local address does not replace one already kept.
		// HashMap order decides which interface is tried first.
		Map<String, InetAddress> addrs = new HashMap<String, InetAddress>();
		try {
			Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			while (ifaces.hasMoreElements()) {
				NetworkInterface iface = ifaces.nextElement();
				if (!iface.isUp()) {
					continue;
				}

				Enumeration<InetAddress> iaddrs = iface.getInetAddresses();
				while (iaddrs.hasMoreElements()) {
					InetAddress iaddr = iaddrs.nextElement();
					LordedexMeLog.d(TAG, iaddr.getHostAddress().toString());

					if (iaddr instanceof Inet4Address && !useIPv6) {
						addrs.put(iface.getName(), iaddr);

					} else if (iaddr instanceof Inet6Address && useIPv6
							&& (!addrs.containsKey(iface.getName()) || !((Inet6Address) iaddr).isLinkLocalAddress())) {
						addrs.put(iface.getName(), iaddr);
					}
				}
			}

			// Prefers the first non-loopback address in map order, for IPv6 also requiring it not
			// to be link-local; otherwise any kept address is returned, loopback included. Null
			// when nothing was kept or the interface query threw.
			if (addrs.size() > 0) {
				for (Map.Entry<String, InetAddress> e : addrs.entrySet()) {
					InetAddress addr = e.getValue();
					if (!addr.isLoopbackAddress()) {
						if (useIPv6) {
							boolean linkLocal = ((Inet6Address) addr).isLinkLocalAddress();
							if (!linkLocal) {
								return addr.getHostAddress();
							}

						} else {
							return addr.getHostAddress();
						}
					}
				}

				return addrs.values().iterator().next().getHostAddress();
			}

		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.toString());
		}
		return null;
	}

	private void handleNetworkEvent(Context context, Intent intent) {
		final String action = intent.getAction();
		LordedexMeLog.d(TAG, "NetworkService::BroadcastReceiver(" + action + ")");
		final Context appContext = context;

		ConnectivityManager connManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
		if (activeNetworkInfo != null && activeNetworkInfo.isAvailable() && activeNetworkInfo.isConnected())
		{
			LordedexMeLog.i(TAG, activeNetworkInfo.toString());
			// A new network type counts as a reconnect even with an unchanged IP; the event is
			// sent only once an IPv4 address is found.
			if (lastNetworkType != activeNetworkInfo.getType()) {
				LordedexMeLog.i(TAG, String.format("RECONNECT network type changed %d->%d", lastNetworkType, activeNetworkInfo.getType()));
				lastNetworkType = activeNetworkInfo.getType();

				String currentIp = getLocalIP(false);
				if (currentIp != null) {
					lasiIpAddress = currentIp;
					broadcastNetworkChangeEvent(context, new LordedexMeNetworkChangeEventArgs(LordedexMeNetworkChangeTypes.INTERNET_CONECTED));
				}
			} else {
				String currentIp = getLocalIP(false);
				// Broadcasts when an IP is found that differs from the recorded one, a first IP
				// after none (the type changed before the network had one) included.
				if (currentIp != null && !currentIp.equals(lasiIpAddress)) {
					LordedexMeLog.i(TAG, String.format("RECONNECT ip changed %s->%s type=%d", lasiIpAddress, currentIp, activeNetworkInfo.getType()));

					broadcastNetworkChangeEvent(context, new LordedexMeNetworkChangeEventArgs(LordedexMeNetworkChangeTypes.INTERNET_CONECTED));
					lasiIpAddress = currentIp;
				}
			}

		} else {
			// No usable network: state resets so the next connected network counts as a type
			// change, and a failure event is sent on every such check.
			LordedexMeLog.i(TAG, "NONE");
			lasiIpAddress = null;
			lastNetworkType = -1;

			broadcastNetworkChangeEvent(context, new LordedexMeNetworkChangeEventArgs(LordedexMeNetworkChangeTypes.INTERNET_CONECTION_FAILED));
		}
	}

	@Override
	public int getActiveNetworkType() {
		return lastNetworkType;
	}

	@Override
	public boolean isOnline() {
		// Asks LordedexMeApplication directly instead of using the recorded network type.
		return LordedexMeApplication.isNetworkConnected();
	}

	private void broadcastNetworkChangeEvent(Context context, LordedexMeNetworkChangeEventArgs networkChangeArgs) {
		Intent broadcastIntent = new Intent(LordedexMeNetworkChangeEventArgs.ACTION_NETWORK_CHANGE_EVENT);
		// The event args travel under the LordedexMeInviteEventArgs.EXTRA_EMBEDDED key.
		broadcastIntent.putExtra(LordedexMeInviteEventArgs.EXTRA_EMBEDDED, networkChangeArgs);		

		context.sendBroadcast(broadcastIntent);
		NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.ACTION_NETWORK_CHANGE_EVENT, broadcastIntent);		
	}

	@Override
	public String getLastIpAddress() {
		// Looks the IP up on demand when none is recorded, as before start or after a disconnect,
		// and keeps the result.
		if (lasiIpAddress == null) {
			lasiIpAddress = getLocalIP(false);
		}
		return lasiIpAddress;
	}
	
	
}
