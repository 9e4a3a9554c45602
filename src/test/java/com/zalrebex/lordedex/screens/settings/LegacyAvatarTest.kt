package com.zalrebex.lordedex.screens.settings

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import androidx.appcompat.app.AlertDialog
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screens.BaseFragmentActivity
import com.zalrebex.lordedex.screens.LegacyHomeTest.Companion.NUMBER
import com.zalrebex.lordedex.screens.followTo
import com.zalrebex.lordedex.screens.openLegacyHome
import com.zalrebex.lordedex.screens.tap
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendServer
import stubs.backend.ProfileEndpoints
import stubs.backend.S3Server
import java.io.File

/**
 * My account's photo: a picked and cropped picture is uploaded, full size and as the avatar, to
 * the S3 storage, and the profile on the backend names it.
 */
@RunWith(RobolectricTestRunner::class)
class LegacyAvatarTest : S3StorageTest() {

    @Test
    fun pickedPhotoUploadedToStorageAndNamedInProfile() {
        ProfileEndpoints.install(BackendServer.start())
        val home = openLegacyHome()
        shadowOf(home.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        openMoreTab(home).requireView().tapLabel(R.string.title_account)
        val account = followTo(home, BaseFragmentActivity::class.java)
        account.window.decorView.tap(account.getString(R.string.edit))
        account.window.decorView.tap(account.getString(R.string.string_add))
        pickItem((ShadowDialog.getLatestDialog() as AlertDialog).listView, R.string.choose_photo)

        val picked = picture(File(account.filesDir, "picked.png"))
        answer(account, Intent().putExtra("com.zalrebex.lordedex.PHOTO_URI", picked.path))
        val crop = shadowOf(account).peekNextStartedActivityForResult().intent
        val cropped = picture(File(crop.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.path!!))
        answer(account, Intent().putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropped)))
        assertTrue("avatar made", runUntil { File(LordedexMeStorageService.PROFILE_IMAGE_DIR + "temp/avatar.png").exists() })
        account.window.decorView.tap(account.getString(R.string.done_btn))

        val s3 = S3Server.start()
        val folder = "whitel/lordedex/pinngleprofile/$NUMBER/"
        assertTrue("avatar uploaded", runUntil(20_000) { s3.`object`(folder + "avatar") != null })
        listOf("image", "avatar").forEach { assertArrayEquals(File(LordedexMeStorageService.PROFILE_IMAGE_DIR + "temp/$it.png").readBytes(), s3.`object`(folder + it)) }
        assertTrue("profile names it", runUntil { ProfileEndpoints.profile(NUMBER)?.get("img")?.takeUnless { it.isJsonNull } != null })
    }

    /** A 400 px square picture, as the gallery and the crop screen save them. */
    private fun picture(file: File): File {
        file.parentFile?.mkdirs()
        val bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).apply { eraseColor(0xFF3366CC.toInt()) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** The screen the account screen started last answers it with [data]. */
    private fun answer(account: Activity, data: Intent) {
        assertTrue("a screen started for a result", runUntil { shadowOf(account).peekNextStartedActivityForResult() != null })
        val request = shadowOf(account).nextStartedActivityForResult
        shadowOf(account).receiveResult(request.intent, Activity.RESULT_OK, data)
    }
}
