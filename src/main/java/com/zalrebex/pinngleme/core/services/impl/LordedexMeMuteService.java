/*
 * Keeps per-conversation mute records in storage and announces mute state as an in-package
 * broadcast intent, also posted to NotificationCenter. muteConversation and unMuteConversation
 * write or delete the record and notify registered listeners on the main thread. Reads through
 * getMute and getMutedType check expiry on the spot. One shared Timer, created by either
 * startMuteCheckTimer overload, loads all mutes once in the background and rechecks them every
 * minute. Expired mutes are deleted off the main thread, with a sync request, after which the
 * timer is restarted so the list is reloaded.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.dataaccess.dao.GetDBHelper;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.mute.Mute.MuteType;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.ILordedexMeMuteService;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LordedexMeMuteService extends LordedexMeBaseService implements ILordedexMeMuteService {

	private final String TAG = LordedexMeMuteService.class.getCanonicalName();
	/**
	 * Listeners receive onMute or onUnMute from onMuteEvent, iterated on the main thread.
	 */
	private List<MuteListener> muteListeners = new ArrayList<>();
	/**
	 * Null means no check timer exists. It is set before the mute list has loaded, so a second
	 * start call in that window does nothing.
	 */
	private Timer checkTimer = null;

	/**
	 * The first tick comes 65 s after scheduling, then one every 60 s; both values are
	 * milliseconds passed to Timer.schedule.
	 */
	private int timerTimePostDelay = 65000;
	private int timerTimePeriod = 60000;
	
	public void addMuteListener(MuteListener muteListener) {
		this.muteListeners.add(muteListener);
	}
	
	public synchronized void removeMuteListener(MuteListener muteListener) {
		LordedexMeLog.d(TAG, "muteListener size before = " + this.muteListeners.size());
		this.muteListeners.remove(muteListener);
		LordedexMeLog.d(TAG, "muteListener size after = " + this.muteListeners.size());
	}

	/**
	 * Lazy holder: the instance is built on the first getInstance call, and JVM class
	 * initialization makes that thread safe.
	 */
	private static class InstanceHolder {
		private final static LordedexMeMuteService instance = new LordedexMeMuteService();
	}

	public static LordedexMeMuteService getInstance() {
		return InstanceHolder.instance;
	}
	
	@Override
	public boolean start() {
		return true;
	}

	@Override
	public boolean stop() {
		return true;
	}

	private long getCurrentTime() {
		return System.currentTimeMillis();
	}

	@Override
	public boolean muteConversation(LordedexMeConversation conversation, MuteType type) {
		// Personal conversations never get a mute record; the call returns false for them.
		if (conversation.isPersonal()) {
			return false;
		}
		long time = getCurrentTime();
		// The mute stores its start time so expiry can later be computed as start plus interval.
		Mute mute = Mute.createMuteByConversation(conversation, type, time);
		if (mute == null) {
			return false;
		}
		boolean b = getStorageService().insertOrUpdateMute(mute);
		// Only the broadcast depends on the storage write succeeding; the timer start and listener
		// call below run even when it failed.
		if (b) {
			broadcastMute(mute, conversation.getConversationFildId(), mute.getItemStrId(), type);
		}
		// Does nothing if a timer already runs, so its ticks see this mute only after the next
		// restart reloads the list.
		startMuteCheckTimer(conversation);

		onMuteEvent(conversation, mute);
		return b;
	}

	@Override
	public boolean unMuteConversation(LordedexMeConversation conversation) {
		if (conversation.isPersonal()) {
			return false;
		}
		long time = getCurrentTime();
		// A NOT_MUTED mute is built to identify the stored record to delete and to make listeners
		// get onUnMute.
		Mute mute = Mute.createMuteByConversation(conversation, MuteType.NOT_MUTED, time);
		if (mute == null) {
			return false;
		}
		
		boolean b = getStorageService().deleteMute(mute);
		if (b) {
			broadcastMute(mute, conversation.getConversationFildId(), mute.getItemStrId(), MuteType.NOT_MUTED);
			// Restarting reloads the mute list from storage so the deleted mute leaves the ticks;
			// no timer is started if none was running.
			if (checkTimer != null) {
				restartTimer();
			}
		}

		onMuteEvent(conversation, mute);
		return b;
	}

	private void onMuteEvent(LordedexMeConversation conversation, Mute mute) {
		if (muteListeners != null) {
			// Listeners run later on the main looper, not before this method returns; onUnMute or
			// onMute is chosen by the mute's type.
			new Handler(Looper.getMainLooper()).post(() -> {
				for (MuteListener m : muteListeners) {
					if (mute.getMuteType().equals(Mute.MuteType.NOT_MUTED)) {
						m.onUnMute(conversation, mute);
					} else {
						m.onMute(conversation, mute);
					}
				}
			});
		}
	}

	//user is interested in receive changes about single conversation and all it's mutes
	@Override
	public void startMuteCheckTimer(LordedexMeConversation _conv) {
		// Only the call that creates the timer counts; the conversation passed then fixes which
		// mutes every tick checks until the timer is stopped.
		if (checkTimer == null) {
			checkTimer = new Timer();
			LordedexMeLog.i(TAG, "mute timer create");
			
			AsyncTask<Void, Void, List<Mute>> asyncTask = new AsyncTask<Void, Void, List<Mute>>() {
				@Override
				protected List<Mute> doInBackground(Void... params) {
					// Runs on the sticker executor off the main thread; the result is a single
					// snapshot reused by every tick.
					List<Mute> mutes = getStorageService().getAllMutes();
					return mutes;
				}

				@Override
				protected void onPostExecute(List<Mute> mutes) {
					super.onPostExecute(mutes);
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							LordedexMeLog.i(TAG, "mute timer tick");
							if (mutes == null) {
								stopMuteCheckTimer();
								return;
							}
							for (Mute mute : mutes) {
								// Only mutes whose conversation id matches this conversation are
								// checked; the others are skipped but still count toward the size
								// that keeps the timer alive.
								if (_conv != null && _conv.getConversationJid() != null && mute != null) {
									if (mute.getConvId() == _conv.getConversationFildId()) {
										checkMuteState(mute, _conv, true);
									}
								}
							}
							// An empty snapshot stops the timer at its first tick; a non-empty one
							// keeps it running until a stop or restart.
							if (mutes.size() <= 0) {
								stopMuteCheckTimer();
							}
						}
					};
					// The timer may have been stopped while the list was loading; scheduling is
					// skipped in that case.
					if (checkTimer != null) {
						checkTimer.schedule(timerTask, timerTimePostDelay, timerTimePeriod);
					}
				}
			};
			asyncTask.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
		}
	}

	//user is interested in receive changes about all mutes(not about single conversation)
	@Override
	public void startMuteCheckTimer() {
		if (checkTimer == null) {
			checkTimer = new Timer();
			LordedexMeLog.i(TAG, "mute timer create");
			AsyncTask<Void, Void, List<Mute>> asyncTask = new AsyncTask<Void, Void, List<Mute>>() {
				@Override
				protected List<Mute> doInBackground(Void... params) {
					List<Mute> mutes = getStorageService().getAllMutes();
					return mutes;
				}

				@Override
				protected void onPostExecute(List<Mute> mutes) {
					super.onPostExecute(mutes);
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							LordedexMeLog.i(TAG, "mute timer tick");
							if (mutes == null) {
								stopMuteCheckTimer();
								return;
							}
							for (Mute mute : mutes) {
								if (mute != null) {
									// No conversation and syncData true, so every expired mute is
									// deleted and a sync request is sent for it.
									checkMuteState(mute, null, true);
								}
							}
							if (mutes.size() <= 0) {
								stopMuteCheckTimer();
							}
						}
					};
					if (checkTimer != null) {
						checkTimer.schedule(timerTask, timerTimePostDelay, timerTimePeriod);
					}
				}
			};
			asyncTask.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
		}
	}

	@Override
	public synchronized void stopMuteCheckTimer() {
		if (checkTimer != null) {
			LordedexMeLog.i(TAG, "mute timer destroy");
			// A cancelled Timer cannot be scheduled again, so the field is cleared and the next
			// start makes a new one.
			checkTimer.cancel();
			checkTimer = null;
		}
	}

	/**
	 * Order matters: start does nothing while checkTimer is non-null, so stop must clear it first.
	 */
	private void restartTimer() {
		stopMuteCheckTimer();
		startMuteCheckTimer();
	}

	/**
	 * Clears one expired mute. In the background it loads the mute's conversation, attaches the
	 * mute, deletes the record and updates the conversation row. On the main thread it then
	 * broadcasts NOT_MUTED, sends a sync request if asked and restarts the timer. Nothing is
	 * broadcast or restarted when the mute, database or conversation is missing.
	 */
	private void deleteMuteForDbAndUpdateConversationDb(Mute mute, boolean syncdata) {
		AsyncTask<Mute, Void, LordedexMeConversation> asyncTask = new AsyncTask<Mute, Void, LordedexMeConversation>() {

			@Override
			protected LordedexMeConversation doInBackground(Mute... params) {
				Mute muteTemp = params[0];
				if (muteTemp == null) {
					return null;
				}
				long convId = muteTemp.getConvId();
				SQLiteDatabase db = GetDBHelper.getReadableDb(context);
				if (db == null) {
					return null;
				}
				LordedexMeConversation LordedexMeConversation = LordedexMeEngine.getInstance().getStorageService().getConversationItemById(convId);
				if (LordedexMeConversation != null) {
					LordedexMeConversation.setCurrentMute(muteTemp);
					getStorageService().deleteMute(muteTemp);
					LordedexMeEngine.getInstance().getStorageService().updateConversation(LordedexMeConversation, db);
					return LordedexMeConversation;
				}
				return null;
			}

			@Override
			protected void onPostExecute(LordedexMeConversation result) {
				super.onPostExecute(result);
				if (result == null || result.getCurrentMute() == null) {
					return;
				}
				Mute muteTemp = result.getCurrentMute();
				if (muteTemp != null) {
					broadcastMute(muteTemp, muteTemp.getConvId(), muteTemp.getItemStrId(), MuteType.NOT_MUTED);
					
					if (syncdata) {
						SynchronizationManager.INSTANCE.sendSyncMuteRequest(result, MuteType.NOT_MUTED);
						LordedexMeLog.d("Sync_Request", "send request for unmute " + muteTemp.getItemStrId());
					}
				}
				// restartTimer uses the no-argument start, so after this the timer checks all
				// mutes, not only one conversation's.
				restartTimer();
			}
		};
		asyncTask.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker(), mute);
	}

	//public methods:
	@Override
	public Mute getMute(LordedexMeConversation _conv) {
		if (_conv == null) {
			return null;
		}
		String _convJid = _conv.getConversationJid();

		return getMute(_convJid);
	}

	@Override
	public Mute getMute(String _id) {
		if (LordedexMeStringUtils.isNullOrEmpty(_id)) {
			return null;
		}
		// The id is converted with LordedexMeEngineUtils.getNumberFromJidWithoutPlus before the
		// lookup by str id; getMutedType does the same.
		String strId = LordedexMeEngineUtils.getNumberFromJidWithoutPlus(_id);

		Mute mute = getStorageService().getMuteByStrId(strId);
		// syncData false: a mute found expired here is still deleted, but no sync request is sent.
		mute = checkMuteState(mute, null, false);
		return mute;
	}

	/**
	 * Returns the mute while it is active, or null after starting its deletion. A timed mute is
	 * active while mutedTime + mutedInterval > now: muted at 1,000 ms with a 60,000 ms interval,
	 * it is active at 60,999 and deleted at 61,000. Each active timed mute is broadcast again, so
	 * every timer tick re-announces it.
	 */
	private Mute checkMuteState(Mute mute, LordedexMeConversation _conv, boolean syncData) {
		if (mute == null) {
			return null;
		}

		long mutedTime = mute.getMutedTime();
		long mutedInterval = mute.getMutedInterval();
		long currentTime = getCurrentTime();

		MuteType type = mute.getMuteType();
		switch (type) {
			case MUTED_1_MIN:{
				if (mutedTime + mutedInterval > currentTime) {
					broadcastMute(mute, mute.getConvId(), mute.getItemStrId(), type);
				} else {
					deleteMuteForDbAndUpdateConversationDb(mute, syncData);
					return null;
				}
				return mute;
			}
			case MUTED_15_MIN:{
				if (mutedTime + mutedInterval > currentTime) {
					broadcastMute(mute, mute.getConvId(), mute.getItemStrId(), type);
				} else {
					deleteMuteForDbAndUpdateConversationDb(mute, syncData);
					return null;
				}
				return mute;
			}
			case MUTED_60_MIN:{
				if (mutedTime + mutedInterval > currentTime) {
					broadcastMute(mute, mute.getConvId(), mute.getItemStrId(), type);
				} else {
					deleteMuteForDbAndUpdateConversationDb(mute, syncData);
					return null;
				}
				return mute;
			}
			case MUTED_24_HRS:{
				if (mutedTime + mutedInterval > currentTime) {
					broadcastMute(mute, mute.getConvId(), mute.getItemStrId(), type);
				} else {
					deleteMuteForDbAndUpdateConversationDb(mute, syncData);
					return null;
				}
				return mute;
			}
			case MUTED_8_HRS:{
				if (mutedTime + mutedInterval > currentTime) {
					broadcastMute(mute, mute.getConvId(), mute.getItemStrId(), type);
				} else {
					deleteMuteForDbAndUpdateConversationDb(mute, syncData);
					return null;
				}
				return mute;
			}
			// Forever mutes never expire and are returned without a broadcast.
			case MUTED_FOREVER:{
				return mute;
			}
			// Any other type, NOT_MUTED included, is treated as expired and deleted.
			default:{
				deleteMuteForDbAndUpdateConversationDb(mute, syncData);
				return null;
			}
		}
	}

	@Override
	public MuteType getMutedType(LordedexMeConversation _conv) {
		if (_conv == null) {
			return null;
		}
		return getMutedType(_conv.getConversationJid());
	}

	@Override
	public MuteType getMutedType(String _id) {
		if (LordedexMeStringUtils.isNullOrEmpty(_id)) {
			return null;
		}
		String strId = LordedexMeEngineUtils.getNumberFromJidWithoutPlus(_id);

		Mute mute = getStorageService().getMuteByStrId(strId);
		mute = checkMuteState(mute, null, false);
		// Null both when no record exists and when the record had expired.
		if (mute == null) {
			return null;
		}
		MuteType mutedType = mute.getMuteType();
		return mutedType;
	}

	//notifiers:
	public static interface MuteListener {
		public void onMute(LordedexMeConversation _conversation, Mute _mute);
		public void onUnMute(LordedexMeConversation _conversation, Mute _mute);
	}

	private void broadcastMute(Mute mute, Long convId, String convJid, MuteType type) {
		Intent intent = new Intent("com.zalrebex.lordedex.MUTE_CHANGED");
		// setPackage limits delivery to receivers in this app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtra("com.zalrebex.lordedex.MUTE_CHANGED_TYPE", type);
		intent.putExtra("com.zalrebex.lordedex.MUTE_CHANGED_CONVID", convId);
		intent.putExtra("MUTE_CHANGED_CONVJID", convJid);
		// 0 stands for no end time when no mute is given.
		long whenMuteEnding = 0;
		if (mute != null) {
			whenMuteEnding = mute.getWhenMuteEnding();
		}
		intent.putExtra("com.zalrebex.lordedex.MUTE_CHANGED_TILL_WHEN", whenMuteEnding);
		context.sendBroadcast(intent);
		// The same intent is also posted to NotificationCenter under MUTE_CHANGED.
		NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.MUTE_CHANGED, intent);
	}
	
	private void testDao() {
		Mute createAndGetMute = getStorageService().createAndGetMute("gId123456_asdasdasd");
		
		getStorageService().insertMute(createAndGetMute);
		
		List<Mute> allMutes = getStorageService().getAllMutes();

		Mute createMuteByConversation = Mute.createMuteByConversation(getStorageService().getConversationItemByChat("15550000000@chat.example"), MuteType.MUTED_FOREVER, getCurrentTime());
		getStorageService().insertMute(createMuteByConversation);
		allMutes = getStorageService().getAllMutes();
		createMuteByConversation.setConvId(16L);
		createMuteByConversation.setzNumId(18L);
		createMuteByConversation.setMutedInterval(123456L);
		createMuteByConversation.setMutedTime(654321L);
		createMuteByConversation.setMuteType(MuteType.MUTED_8_HRS);
		getStorageService().updateMute(createMuteByConversation);
		Mute mute = getStorageService().getMuteByStrId("gId123456_asdasdasd");
		Mute mute2 = getStorageService().getMuteByConvId(16L);
		getStorageService().deleteMute(mute2);
		allMutes = getStorageService().getAllMutes();
		getStorageService().insertMute(createMuteByConversation);
	}
}
