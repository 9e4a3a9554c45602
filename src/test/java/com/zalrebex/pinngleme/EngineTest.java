package com.zalrebex.pinngleme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventTypes;
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;
import stubs.pinnglecore.ShadowLordedexMeWrapper;

import static org.junit.Assert.assertEquals;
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
}
