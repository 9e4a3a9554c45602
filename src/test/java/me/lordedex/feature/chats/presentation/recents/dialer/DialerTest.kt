package me.lordedex.feature.chats.presentation.recents.dialer

import androidx.appcompat.app.AlertDialog
import android.content.Context
import android.widget.TextView
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.runUntil
import com.zalrebex.pinngleme.core.model.registr.RegistrationInfo
import dialer.DialerDialog
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.DataClientApiImpl
import me.lordedex.core.utils.data.models.adapter.call.CallStatus
import me.lordedex.core.utils.data.models.db.DatabaseModule
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.feature.chats.presentation.call.CallActivity
import me.lordedex.feature.chats.presentation.call.not_enough_money.NotEnoughMoneyFragment
import me.lordedex.feature.chats.presentation.call.readyForTheCallScreen
import me.lordedex.feature.chats.presentation.call.shownScreen
import me.lordedex.feature.chats.presentation.call.startedCallScreens
import me.lordedex.feature.chats.presentation.recents.TabCallsFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.CallEndpoints
import stubs.backend.ProfileEndpoints

@RunWith(RobolectricTestRunner::class)
class DialerTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun stopEngine() {
        Engine.getInstance().stop()
    }

    @Test
    fun aDialedNumberIsCalledOutOfLordedexAndWithNoBalanceTheCallEndsOnTheNotEnoughMoneyScreen() {
        readyForTheCallScreen(context)
        val backend = BackendServer.start()
        CallEndpoints.install(backend)
        ProfileEndpoints.install(backend)
        backend.addUser(ME, "secret")
        Engine.getInstance().registrationService.saveUserRegistrationValues(
            RegistrationInfo().apply { userId = ME; password = "secret" }, ME, "374", "Armenia", true
        )
        Engine.getInstance().start()
        assertTrue(runUntil(20_000) { Engine.getInstance().signallingService.isRegistered })
        DataClientApiImpl(context) { error("not used") }.apply { setFirstLaunch(false); setToken("token-1") }

        val activity = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment != null })
        activity.findViewById<BottomNavigationView>(R.id.bottom_tab).selectedItemId = R.id.tabCallsFragment
        assertTrue(runUntil { host.childFragmentManager.primaryNavigationFragment is TabCallsFragment })

        activity.findViewById<android.view.View>(R.id.toolbar_dialer).performClick()
        lateinit var dialer: DialogFragment
        assertTrue(runUntil {
            (activity.supportFragmentManager.fragments.firstOrNull { it is DialerDialog } as? DialogFragment)?.also { dialer = it }?.view != null
        })
        dialer.requireView().findViewById<EditText>(R.id.etNumber).setText(NUMBER)
        dialer.requireView().findViewById<android.view.View>(R.id.btnCall).performClick()

        // the backend's price of the call is shown; confirming it calls the number
        assertTrue(runUntil { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()

        lateinit var database: LordedexDB
        database = DatabaseModule.database(context) { DataClientApiImpl(context) { database } }
        assertTrue(runUntil(20_000) {
            runBlocking { database.callsDao().getAllRecentCalls().first() }.any {
                it.callEntity.e164number.endsWith(NUMBER.removePrefix("+")) && !it.callEntity.isVoip &&
                    it.callEntity.status == CallStatus.NOT_ENOUGH_CREDIT.ordinal
            }
        })

        // the call screen opened for the call goes on to the lack of credit, with the backend's balance
        val screens = startedCallScreens(context, 2)
        val call = Robolectric.buildActivity(CallActivity::class.java, screens[0]).setup()
        call.newIntent(screens[1])
        assertTrue(runUntil { shownScreen(call.get()) is NotEnoughMoneyFragment })
        assertTrue(runUntil { call.get().findViewById<TextView>(R.id.tvBalance).text.contains(NUMBER.removePrefix("+")) })
        assertTrue(call.get().findViewById<TextView>(R.id.tvBalanceNumber).text.contains("0.00"))
        call.get().findViewById<android.view.View>(R.id.lExit).performClick()
        assertTrue(runUntil { call.get().isFinishing })
    }

    private companion object {
        const val ME = "37411111111"
        const val NUMBER = "+15551234567"
    }
}
