package com.zalrebex.pinngleme;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.test.core.app.ApplicationProvider;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.WakeUpActivity;
import com.zalrebex.lordedex.alarm.AlarmReceiver;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.sms.QuickChatActivity;
import com.zalrebex.pinngleme.core.HTTPServices;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventTypes;
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.SoundVibrateHelperUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import stubs.backend.BackendServer;
import stubs.pinnglecore.ShadowLordedexMeWrapper;

import static com.zalrebex.lordedex.screens.LegacyStartKt.ringFrom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The engine as the application starts it (LordedexApplication -> LibraryInitializer,
 * PinngleStarter), against the native library and backend stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

    private static final String USER = "37411111111";
    private static final String PASSWORD = "secret";
    private static final String FRIEND = "37422222222";

    private BackendServer backend;
    private final List<LordedexMeRegistrationEventTypes> registrationEvents = new CopyOnWriteArrayList<>();

    @Before
    public void registeredUser() {
        backend = BackendServer.start();
        backend.reset();
        backend.addUser(USER, PASSWORD);
        backend.addUser(FRIEND, "other");
        Context context = ApplicationProvider.getApplicationContext();
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                LordedexMeRegistrationEventArgs args = intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
                registrationEvents.add(args.getEventType());
            }
        }, new IntentFilter("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED"), Context.RECEIVER_NOT_EXPORTED);
        RegistrationInfo info = new RegistrationInfo();
        info.setUserId(USER);
        info.setPassword(PASSWORD);
        Engine.getInstance().getRegistrationService().saveUserRegistrationValues(info, "+" + USER, "374", "Armenia", true);
        // The application started before the account was saved; the engine starts with it now.
        Engine.getInstance().start();
    }

    @After
    public void stopEngine() {
        Engine.getInstance().stop();
    }

    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void theStartedEngineRegistersWithTheServer() throws Exception {
        assertTrue(waitFor(() -> registrationEvents.contains(LordedexMeRegistrationEventTypes.REGISTRATION_OK)));
        assertTrue(Engine.getInstance().getSignallingService().isRegistered());
    }

    @Test
    public void aSentTextMessageReachesTheServerAndIsStoredAsDelivered() throws Exception {
        assertTrue(waitFor(() -> Engine.getInstance().getSignallingService().isRegistered()));

        LordedexMeMessage sent = LordedexMeMessagingService.getInstance().sendMessagePacket(FRIEND + "@msg.chatservice.example", "hello", false);

        assertTrue(waitFor(() -> {
            LordedexMeMessage stored = Engine.getInstance().getStorageService().getMessageById(sent.getMsgId());
            return stored != null && stored.isDelivered();
        }));
        assertEquals(1, backend.messages().size());
        assertEquals("hello", backend.messages().get(0).get("msg").getAsString());
        assertEquals(1, ShadowLordedexMeWrapper.getSentMessages().size());
    }

    @Test
    public void aFailedConversationRequestMarksTheSyncAsFailed() throws Exception {
        assertTrue(waitFor(() -> Engine.getInstance().getSignallingService().isRegistered()));
        LordedexMeMessagingService.getInstance().new LoadOfflineSingleConversationListWithLastMessage(0L).execute();
        Thread.sleep(3_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SynchronizationManager.INSTANCE.isSyncStatusOk());

        backend.setFailing(true);
        LordedexMeMessagingService.getInstance().new LoadOfflineSingleConversationListWithLastMessage(0L).execute();

        assertTrue(waitFor(() -> !SynchronizationManager.INSTANCE.isSyncStatusOk()));
    }

    @Test
    public void textsFromTwoFriendsWhileAwayBothGetTheirConversationBySync() throws Exception {
        assertTrue(waitFor(() -> Engine.getInstance().getSignallingService().isRegistered()));
        for (String from : new String[]{FRIEND, "37433333333"}) {
            backend.storeMessage(JsonParser.parseString("{\"msgId\":\"away-" + from + "\",\"from\":\"" + from + "\",\"to\":\"" + USER + "\",\"msg\":\"hi\",\"msgType\":\"TXT\"}").getAsJsonObject());
        }

        LordedexMeMessagingService.getInstance().new LoadOfflineSingleConversationListWithLastMessage(0L).execute();

        assertTrue(waitFor(() -> Engine.getInstance().getStorageService().getConversationItemByChat(FRIEND) != null
                && Engine.getInstance().getStorageService().getConversationItemByChat("37433333333") != null));
    }

    @Test
    public void theWebLoginSendsThePasswordInTheRequestBody() throws Exception {
        String[] body = new String[1];
        backend.route("/lordedexServices/v2/loginweb", request -> {
            body[0] = request.body;
            return backend.checkPassword(request.param("username"), request.param("password"))
                    ? BackendServer.ok(new JsonObject()) : BackendServer.failed("Wrong username or password");
        });
        boolean[] answered = new boolean[1];

        HTTPServices.INSTANCE.regUser(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                answered[0] = response.isSuccessful();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });

        assertTrue(waitFor(() -> answered[0]));
        assertEquals("password=" + PASSWORD, body[0]);
    }

    @Test
    public void theAppInTheBackgroundPutsTheEngineInBackgroundModeWithItsAlarm() throws Exception {
        assertTrue(waitFor(() -> Engine.getInstance().getSignallingService().isRegistered()));
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        ShadowAlarmManager alarms = shadowOf(ApplicationProvider.getApplicationContext().getSystemService(AlarmManager.class));

        process.setCurrentState(Lifecycle.State.STARTED);
        assertFalse(Engine.getInstance().isBackGroundMode());
        assertEquals(AlarmReceiver.FOREGROUND_TIMEOUT, alarms.peekNextScheduledAlarm().interval);

        // the last screen stopped: the process goes to the background
        process.setCurrentState(Lifecycle.State.CREATED);
        assertTrue(Engine.getInstance().isBackGroundMode());
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmReceiver.BACKGROUND_TIMEOUT, alarm.interval);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        process.setCurrentState(Lifecycle.State.STARTED);
        assertFalse(Engine.getInstance().isBackGroundMode());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmReceiver.FOREGROUND_TIMEOUT, alarms.peekNextScheduledAlarm().interval);
    }

    @Test
    public void withQuickChatOnATextWhileAnotherAppIsInFrontOpensTheQuickChat() throws Exception {
        assertTrue(waitFor(() -> Engine.getInstance().getSignallingService().isRegistered()));
        // the notification settings' quick chat switch, as it stores it
        SoundVibrateHelperUtils.setSettings(LordedexMeConstants.QUICK_CHAT_ENABLE, "true");
        // the user goes from the app to another one
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.setCurrentState(Lifecycle.State.STARTED);
        process.setCurrentState(Lifecycle.State.CREATED);
        ShadowApplication application = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext());

        ShadowLordedexMeWrapper.incomingMessage(FRIEND, USER, "hi");

        assertTrue(waitFor(() -> {
            for (Intent started; (started = application.getNextStartedActivity()) != null; ) {
                if (QuickChatActivity.class.getName().equals(started.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void aCallWhileNoInviteReceiverIsRegisteredWakesUpToTheCallScreen() throws Exception {
        assertTrue(waitFor(() -> Engine.getInstance().getSignallingService().isRegistered()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // as GlobalBroadcastReceiver.unregisterReceivers leaves it
        LordedexMeApplication.setInviteReceiverRegistered(false);
        ShadowApplication application = shadowOf((android.app.Application) ApplicationProvider.getApplicationContext());

        ringFrom(FRIEND, "wake-call-1", false);

        Intent[] started = new Intent[1];
        assertTrue(waitFor(() -> (started[0] = application.getNextStartedActivity()) != null));
        assertEquals(WakeUpActivity.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildActivity(WakeUpActivity.class, started[0]).setup();
        assertTrue(waitFor(() -> (started[0] = application.getNextStartedActivity()) != null));
        assertEquals(CallingFragmentActivity.class.getName(), started[0].getComponent().getClassName());
    }
}
