package me.lordedex.feature.chats.presentation.register

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import com.zalrebex.pinngleme.core.HTTPServices
import kotlinx.coroutines.runBlocking
import me.lordedex.core.utils.data.models.db.DatabaseModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.ProfileEndpoints
import stubs.backend.RegistrationEndpoints
import java.time.Duration

/**
 * The registration of a new user from the launcher: onboarding, the first step, the number, the
 * PIN the server sent and the profile, up to the chats tab.
 */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    private val controller by lazy { Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup() }

    private val activity get() = controller.get()

    @Before
    fun startServer() {
        RegistrationEndpoints.install(BackendServer.start())
    }

    private fun destination() = activity.navController.currentDestination?.id

    private fun goTo(destinationId: Int) = assertTrue("reached ${name(destinationId)}", runUntil { destination() == destinationId })

    private fun name(id: Int) = activity.resources.getResourceEntryName(id)

    private fun <T : View> view(id: Int): T = activity.findViewById(id)

    private fun shows(text: Int) = screenLines(activity).any { line -> line.contains(activity.getString(text)) }

    /** From the first start up to the number screen. */
    private fun openNumberScreen() {
        goTo(R.id.onboardingFragment)
        view<Button>(R.id.onboarding_skip_btn).performClick()
        goTo(R.id.registrationFirstFragment)
        view<Button>(R.id.btnPhone).performClick()
        goTo(R.id.registrationViaPhoneFragment)
    }

    /** Enters the number and sends it; the PIN screen opens once the server sent a PIN. */
    private fun sendNumber(): String {
        view<EditText>(R.id.et_phone_number).setText(NATIONAL_NUMBER)
        assertTrue(runUntil { view<Button>(R.id.btn_next).isEnabled })
        view<Button>(R.id.btn_next).performClick()
        goTo(R.id.validatePinFragment)
        return RegistrationEndpoints.issuedPin(FULL_NUMBER)!!
    }

    @Test
    fun newUserRegistersWithPhoneAndPinAndLandsOnChats() {
        ProfileEndpoints.install(BackendServer.current())
        openNumberScreen()
        val pin = sendNumber()

        view<EditText>(R.id.etPin).setText(pin)
        goTo(R.id.finishRegistrationFragment)
        assertTrue("engine signed in", runUntil { Engine.getInstance().signallingService.isRegistered && HTTPServices.loadCookies() != null })
        view<EditText>(R.id.etFirstName).setText("Ann")
        view<View>(R.id.tvUsername).performClick()
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.etUsername) != null })
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.etUsername).setText("annlee7")
        assertTrue(runUntil { dialog.findViewById<View>(R.id.btnUsernameDone).isEnabled })
        dialog.findViewById<View>(R.id.btnUsernameDone).performClick()
        view<Button>(R.id.btnNext).performClick()

        goTo(R.id.tabChatsFragment)
        // the username the user picked is kept in the stored profile
        val database = DatabaseModule.database(activity) { error("not used") }
        assertEquals("annlee7", runBlocking { database.profileDAO().getProfileEntityByUid(FULL_NUMBER) }?.nickname)
        database.close()
    }

    @Test
    fun wrongPinShowsTheCodeError() {
        openNumberScreen()
        val pin = sendNumber()

        view<EditText>(R.id.etPin).setText(pin.map { digit -> '0' + (digit - '0' + 1) % 10 }.joinToString(""))

        assertTrue(runUntil { shows(R.string.error_code) })
        assertEquals(R.id.validatePinFragment, destination())
    }

    @Test
    fun pinCountdownGoesOnAfterTheAppWasLeft() {
        openNumberScreen()
        sendNumber()

        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue("countdown shown", view<View>(R.id.tvSmsCountdown).isShown)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue("SMS not received offered", runUntil { view<View>(R.id.lSmsNotReceived).isShown })
    }

    @Test
    fun emptyNumberIsRefused() {
        openNumberScreen()

        assertFalse(view<Button>(R.id.btn_next).isEnabled)
        view<Button>(R.id.btn_next).performClick()

        assertTrue(runUntil { shows(R.string.error_inalid_number) })
        assertEquals(R.id.registrationViaPhoneFragment, destination())
        assertEquals(null, RegistrationEndpoints.issuedPin(COUNTRY_CODE))
    }

    private companion object {
        const val COUNTRY_CODE = "1"
        const val NATIONAL_NUMBER = "2015550123"
        const val FULL_NUMBER = COUNTRY_CODE + NATIONAL_NUMBER
    }
}
