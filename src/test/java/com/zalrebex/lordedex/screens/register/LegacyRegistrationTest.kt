package com.zalrebex.lordedex.screens.register

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.MainLordedexMeActivity
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivity
import com.zalrebex.lordedex.screens.HomeActivity
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.pinngleme.LordedexMeEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendServer
import stubs.backend.RegistrationEndpoints

/**
 * A new user on the legacy launcher: the user-id screen (the country picked from its list), the
 * PIN the server issued, the launcher's home screen.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyRegistrationTest {

    private lateinit var launcher: MainLordedexMeActivity
    private lateinit var registration: RegistrationActivity

    @Before
    fun openRegistration() {
        RegistrationEndpoints.install(BackendServer.start())
        launcher = Robolectric.buildActivity(MainLordedexMeActivity::class.java).setup().get()
        val request = shadowOf(launcher).nextStartedActivityForResult
        assertEquals(RegistrationActivity::class.java.name, request.intent.component?.className)
        registration = Robolectric.buildActivity(RegistrationActivity::class.java, request.intent).setup().get()
        assertTrue(screen() is EnterUserIDFragment)
    }

    private fun screen(): Fragment? = registration.supportFragmentManager.findFragmentById(R.id.registration_container)

    /** Picks the country from the list, types the number and presses Done; the PIN screen opens once the server issued a PIN. */
    private fun sendNumber(): String {
        typeNumber(NATIONAL_NUMBER)
        assertTrue("PIN screen", runUntil { screen() is EnterPinFragment })
        return RegistrationEndpoints.issuedPin(COUNTRY_CODE + NATIONAL_NUMBER)!!
    }

    /** Picks the country from the list, types the number and presses Done. */
    private fun typeNumber(number: String) {
        registration.window.decorView.tap(registration.getString(R.string.choose_country))
        val request = shadowOf(registration).nextStartedActivityForResult
        val countries = Robolectric.buildActivity(BaseFragmentActivity::class.java, request.intent).setup().get()
        // the list is long: the user searches it
        val search = countries.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.search)
        search.expandActionView()
        (search.actionView as SearchView).setQuery("United", false)
        countries.window.decorView.tap("United States")
        assertTrue(countries.isFinishing)
        shadowOf(registration).receiveResult(request.intent, shadowOf(countries).resultCode, shadowOf(countries).resultIntent)
        assertEquals(COUNTRY_CODE, registration.findViewById<EditText>(R.id.country_code).text.toString())
        registration.findViewById<EditText>(R.id.user_id).apply { setText(number) }.onEditorAction(EditorInfo.IME_ACTION_DONE)
    }

    /** The PIN screen takes four digits, the PIN's last four, as the app sends them. */
    private fun enterPin(pin: String) = registration.findViewById<EditText>(R.id.pin_code).setText(pin.takeLast(4))

    @Test
    fun newUserRegistersWithTheIssuedPinAndReachesHome() {
        enterPin(sendNumber())
        assertTrue("registered", runUntil { screen() is AutoPinSuccessScreen })
        registration.window.decorView.tap(registration.getString(R.string.continue_txt))

        assertTrue(registration.isFinishing)
        assertTrue(BackendServer.current().knowsUser(COUNTRY_CODE + NATIONAL_NUMBER))
        val result = shadowOf(registration)
        shadowOf(launcher).receiveResult(registration.intent, result.resultCode, result.resultIntent)
        val application = shadowOf(launcher.application)
        assertTrue("home", runUntil { generateSequence { application.nextStartedActivity }.any { it.component?.className == HomeActivity::class.java.name } })
        assertTrue("signed in, second stage started", runUntil { Engine.getInstance().signallingService.isRegistered && startedSecondStage() })
    }

    private fun startedSecondStage() = LordedexMeEngine::class.java.getDeclaredField("mStarted2").apply { isAccessible = true }.getBoolean(Engine.getInstance())

    @Test
    fun aWrongPinKeepsThePinScreen() {
        val pin = sendNumber()
        enterPin(pin.takeLast(4).map { '0' + ('9' - it) }.joinToString(""))

        val failed = registration.getString(R.string.verification_failed_message)
        assertTrue("told", runUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == failed })
        assertTrue(screen() is EnterPinFragment)
        assertEquals(false, BackendServer.current().knowsUser(COUNTRY_CODE + NATIONAL_NUMBER))
    }

    /** A number too long to be one, its country picked, is told to be no valid number (not to choose the country). */
    @Test
    fun aNumberTooLongIsToldInvalid() {
        typeNumber(NATIONAL_NUMBER + "0000000000")

        val invalid = registration.getString(R.string.invalid_number_new)
        assertTrue("told", runUntil { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_layout_text)?.text?.toString() == invalid })
        assertTrue(screen() is EnterUserIDFragment)
    }

    companion object {
        const val COUNTRY_CODE = "1"
        const val NATIONAL_NUMBER = "2015550177"
    }
}
