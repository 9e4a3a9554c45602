package me.lordedex.feature.chats.presentation.profile

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import me.lordedex.feature.chats.presentation.more.TabMoreTest
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.NUMBER
import me.lordedex.feature.chats.presentation.more.TabMoreTest.Companion.shown
import me.lordedex.feature.chats.presentation.register.step_first.RegistrationFirstFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.FileServer
import stubs.backend.LegacyMoreEndpoints
import stubs.backend.ProfileEndpoints
import java.io.File
import java.time.Duration

/**
 * The profile, opened from the More tab: its names are edited and saved on the backend, a username
 * the backend says is taken is refused with the code's message, a new avatar from the gallery is
 * cropped and uploaded to the file server with the profile, and logging out or deleting the account
 * leads back to the registration screens.
 */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Test
    fun profileSavesTheEditedNamesAndLogsOut() {
        val activity = openProfile()
        activity.findViewById<View>(R.id.fabEdit).performClick()
        assertTrue(runUntil { activity.findViewById<View>(R.id.etFirstName).isShown })
        activity.findViewById<EditText>(R.id.etFirstName).setText("Bob")
        activity.findViewById<EditText>(R.id.etLastName).setText("Ray")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.fabEdit).performClick()
        assertTrue(runUntil { ProfileEndpoints.profile(NUMBER)?.get("firstName")?.asString == "Bob" })
        assertTrue(ProfileEndpoints.profile(NUMBER).get("lastName").asString == "Ray")

        assertTrue(runUntil { activity.findViewById<View>(R.id.tvLogOut).isShown })
        activity.findViewById<View>(R.id.tvLogOut).performClick()
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
        assertTrue(runUntil { shown(activity) is RegistrationFirstFragment })
    }

    @Test
    fun theKeyboardsNextActionOnTheFirstNameMovesToTheLastName() {
        val activity = openProfile()
        activity.findViewById<View>(R.id.fabEdit).performClick()
        assertTrue(runUntil { activity.findViewById<View>(R.id.etFirstName).isShown })
        activity.findViewById<EditText>(R.id.etFirstName).onEditorAction(EditorInfo.IME_ACTION_NEXT)
        assertTrue(activity.findViewById<View>(R.id.etLastName).isFocused)
    }

    @Test
    fun aTakenUsernameIsRefusedAFreeOneTaken() {
        val activity = openProfile()
        ProfileEndpoints.setNickname("12015550123", "annlee")
        activity.findViewById<View>(R.id.fabEdit).performClick()
        assertTrue(runUntil { activity.findViewById<View>(R.id.vEditShortName).isShown })
        activity.findViewById<View>(R.id.vEditShortName).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(runUntil { dialog.findViewById<EditText>(R.id.etUsername) != null })
        dialog.findViewById<EditText>(R.id.etUsername).setText("annlee")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        val taken = activity.getString(R.string.username_already_exist)
        assertTrue(runUntil { dialog.findViewById<TextView>(R.id.tvUsernameStatus).text.toString() == taken })
        assertFalse(dialog.findViewById<View>(R.id.btnUsernameDone).isEnabled)

        dialog.findViewById<EditText>(R.id.etUsername).setText("annlee7")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(runUntil { dialog.findViewById<View>(R.id.btnUsernameDone).isEnabled })
    }

    @Test
    fun anAvatarPickedFromTheGalleryIsCroppedAndUploadedWithTheProfile() {
        val files = FileServer.start()
        val activity = openProfile()
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val picture = File(activity.cacheDir, "picture.png").apply {
            outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        activity.findViewById<View>(R.id.fabEdit).performClick()
        assertTrue(runUntil { activity.findViewById<View>(R.id.fabChangeImage).isShown })
        activity.findViewById<View>(R.id.fabChangeImage).performClick()
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogNegative).performClick()
        assertTrue(runUntil { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val gallery = shadowOf(activity).nextStartedActivityForResult.intent
        assertTrue(gallery.action == Intent.ACTION_GET_CONTENT)
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        val profile = shown(activity) as ProfileFragment
        assertTrue(runUntil { profile.childFragmentManager.findFragmentByTag("CropImageDialog")?.view?.findViewById<View>(R.id.ivDone)?.hasOnClickListeners() == true })
        profile.childFragmentManager.findFragmentByTag("CropImageDialog")!!.requireView().findViewById<View>(R.id.ivDone).performClick()
        assertTrue(runUntil { File(activity.cacheDir, "avatars").list().orEmpty().isNotEmpty() })
        activity.findViewById<View>(R.id.fabEdit).performClick()

        assertTrue(runUntil { ProfileEndpoints.profile(NUMBER).get("img").isJsonPrimitive })
        val uploaded = files.file(ProfileEndpoints.profile(NUMBER).get("img").asString)
        assertArrayEquals(File(activity.cacheDir, "avatars").listFiles()!!.first().readBytes(), uploaded)
        // the profile shows its names while edited, so the save keeps them
        assertEquals("Ann", ProfileEndpoints.profile(NUMBER).get("firstName").asString)
        assertEquals("Lee", ProfileEndpoints.profile(NUMBER).get("lastName").asString)
    }

    @Test
    fun deletingTheAccountDeletesItOnTheBackendAndLeadsToRegistration() {
        val activity = openProfile()
        LegacyMoreEndpoints.install(BackendServer.current())
        activity.findViewById<View>(R.id.fabEdit).performClick()
        assertTrue(runUntil { activity.findViewById<View>(R.id.tvDeleteAccount).isShown })
        activity.findViewById<View>(R.id.tvDeleteAccount).performClick()
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
        assertTrue(runUntil { shown(activity) is RegistrationFirstFragment })
        assertTrue(LegacyMoreEndpoints.isDeleted(NUMBER))
    }

    private fun openProfile() = TabMoreTest.startOnMoreTab().also { activity ->
        activity.findViewById<View>(R.id.clProfileContainer).performClick()
        assertTrue(runUntil { shown(activity) is ProfileFragment })
    }
}
