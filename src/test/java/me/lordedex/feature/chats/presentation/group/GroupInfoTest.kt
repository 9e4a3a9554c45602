package me.lordedex.feature.chats.presentation.group

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.WorkManagerImpl
import com.zalrebex.lordedex.Engine
import com.zalrebex.lordedex.R
import com.zalrebex.lordedex.presentation.MainLordedexMeActivity
import com.zalrebex.lordedex.registeredUser
import com.zalrebex.lordedex.runUntil
import com.zalrebex.lordedex.screenLines
import com.zalrebex.lordedex.signedInToTheEngine
import kotlinx.coroutines.job
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.group.Group
import me.lordedex.core.utils.data.models.db.group.GroupEntity
import me.lordedex.core.utils.data.models.db.group.GroupMemberEntity
import me.lordedex.core.utils.data.models.db.profile.ProfileEntity
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.feature.chats.presentation.afterDebounce
import me.lordedex.feature.chats.presentation.call.ANN
import me.lordedex.feature.chats.presentation.call.ME
import me.lordedex.feature.chats.presentation.conversations.TabChatsFragment
import me.lordedex.feature.chats.presentation.openChatInfo
import me.lordedex.feature.chats.presentation.shownIn
import me.lordedex.feature.chats.presentation.users.MultipleSelectUsersFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.pinnglecore.ShadowLordedexMeWrapper
import utils.JidUtils
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GroupInfoTest {

    private val context = ApplicationProvider.getApplicationContext<Context>()
    private lateinit var activity: MainLordedexMeActivity

    /** A registered user whose group "Lees" (Ann and Bob) is on the chats tab; Carl is a user too. */
    @Before
    fun signedInWithAGroup() {
        signedInToTheEngine(ME, ANN, BOB, CARL)
        registeredUser(context) { database ->
            for ((id, first) in listOf(ANN to "Ann", BOB to "Bob", CARL to "Carl")) {
                database.conversationDAO().insertIgnore(ProfileEntity(idProfile = id, uid = id, firstName = first, lastName = "Lee", isLordedex = true))
            }
            val group = Group(GroupEntity(groupId = GID, title = "Lees"), listOf(ANN, BOB).map { GroupMemberEntity(it, GID) }, emptyList())
            database.groupDAO().upsert(group)
            database.conversationDAO().insertIgnore(Conversation.fromGroup(group).conversationEntity.apply { lastUpdateDate = 1000 })
        }
        shadowOf(context as Application).grantPermissions(Manifest.permission.RECORD_AUDIO) // the picker adds people as it calls them
        activity = openChatInfo("Lees")
        assertTrue(runUntil { shownIn(activity) is GroupInfoFragment })
        assertTrue(runUntil { members() == listOf("Ann Lee", "Bob Lee") })
        settled()
    }

    /** The screen's loading (members, mute) posts copies of its state from other threads: clicks wait until it is done. */
    private fun settled() {
        val model = ViewModelProvider(shownIn(activity)!!)[GroupInfoViewModel::class.java]
        assertTrue(runUntil { model.viewModelScope.coroutineContext.job.children.count { it.isActive } <= 1 }) // the group's collector
        shadowOf(Looper.getMainLooper()).idle()
    }

    @After
    fun stopEngine() {
        Engine.getInstance().stop()
    }

    private fun view(id: Int): View = shownIn(activity)!!.requireView().findViewById(id)

    private fun members(): List<String> = (view(R.id.lMembersContainer) as android.view.ViewGroup).let { rows ->
        (0 until rows.childCount).mapNotNull { rows.getChildAt(it).findViewById<TextView>(R.id.tvName)?.text?.toString() }
    }

    private fun editMode() {
        view(R.id.ivActionButton).performClick()
        assertTrue(runUntil { view(R.id.ivEditName).isShown })
    }

    /** In edit mode the name is edited and saved. */
    private fun rename(name: String) {
        editMode()
        view(R.id.ivEditName).performClick()
        assertTrue(runUntil { view(R.id.tvGroupName).isEnabled })
        (view(R.id.tvGroupName) as EditText).setText(name)
        afterDebounce()
        view(R.id.ivActionButton).performClick()
    }

    private fun confirmDialog() {
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnDialogPositive) != null })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).performClick()
    }

    @Test
    fun theGroupIsRenamedOnTheServerAndHere() {
        assertEquals("Lees", (view(R.id.tvGroupName) as TextView).text.toString())
        rename("Lee family")

        assertTrue(runUntil { ShadowLordedexMeWrapper.getGroupChanges().contains("$GID name Lee family") })
        assertTrue(runUntil { !view(R.id.ivEditName).isShown && (view(R.id.tvGroupName) as TextView).text.toString() == "Lee family" })
    }

    @Test
    fun anEmptyNameIsRefused() {
        rename("")

        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == context.getString(R.string.error_empty_group_name) })
        assertTrue(view(R.id.ivEditName).isShown)
        assertTrue(ShadowLordedexMeWrapper.getGroupChanges().none { it.startsWith("$GID name") })
    }

    @Test
    fun aMemberIsRemovedInEditModeAndAnotherAdded() {
        editMode()
        (view(R.id.lMembersContainer) as android.view.ViewGroup).getChildAt(2).performClick() // Bob's row
        confirmDialog()
        assertTrue(runUntil { ShadowLordedexMeWrapper.getGroupChanges().contains("$GID kick ${JidUtils.toJid(BOB)}") })
        assertTrue(runUntil { members() == listOf("Ann Lee") })
        settled()

        afterDebounce()
        view(R.id.ivActionButton).performClick() // done editing
        assertTrue(runUntil { !view(R.id.ivEditName).isShown })
        view(R.id.tvAddMembers).performClick()
        assertTrue(runUntil { shownIn(activity) is MultipleSelectUsersFragment })
        val picker = shownIn(activity)!!.requireView()
        assertTrue(runUntil { screenLines(activity).any { it.contains("\"Carl Lee\"") } })
        val list = picker.findViewById<RecyclerView>(R.id.rvContacts)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvContactName).text == "Carl Lee" }
            .findViewById<View>(R.id.cbContactSelected).performClick()
        assertTrue(runUntil { picker.findViewById<View>(R.id.fabDone).isShown })
        picker.findViewById<View>(R.id.fabDone).performClick()

        assertTrue(runUntil { shownIn(activity) is GroupInfoFragment })
        assertTrue(ShadowLordedexMeWrapper.getGroupChanges().contains("$GID add ${JidUtils.toJid(CARL)}"))
        assertTrue(runUntil { members() == listOf("Ann Lee", "Carl Lee") })
    }

    @Test
    fun leavingDeletesTheGroupAndItsChat() {
        view(R.id.tvBlockUser).performClick()
        confirmDialog()

        assertTrue(runUntil { shownIn(activity) is TabChatsFragment })
        assertTrue(ShadowLordedexMeWrapper.getGroupChanges().toString(), ShadowLordedexMeWrapper.getGroupChanges().any { it.startsWith("$GID leave ") })
        assertTrue(runUntil { screenLines(activity).none { it.contains("\"Lees\"") } })
    }

    /** The avatar dialog's other button takes a photo: the camera writes it where it was asked to, and the cropper shows it. */
    @Test
    fun aPhotoTakenForTheGroupOpensInTheCropper() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        view(R.id.fab).performClick()
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.btnDialogNegative) != null })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogNegative).performClick()
        assertTrue(runUntil { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val camera = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        File(context.cacheDir, camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!).outputStream().use {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)) // the user takes the photo
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)

        val info = shownIn(activity)!!
        fun cropped() = info.childFragmentManager.findFragmentByTag("CropImageDialog")?.view?.findViewById<ImageView>(R.id.vCropView)?.drawable
        assertTrue(runUntil { cropped() != null })
        assertEquals(40, (cropped() as BitmapDrawable).bitmap.width)
    }

    private fun muteDialog(): ListView {
        ShadowDialog.getLatestDialog()?.dismiss()
        afterDebounce()
        view(R.id.lMuteItem).performClick()
        assertTrue(runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        return (ShadowDialog.getLatestDialog() as AlertDialog).listView
    }

    /** WorkManager's clock is the looper's when its package is instrumented, so the hour can pass. */
    @Test
    @Config(instrumentedPackages = ["androidx.work"])
    fun aGroupMutedForAnHourIsUnmutedAfterTheHourThoughItChangedMeanwhile() {
        WorkManagerImpl.setDelegate(null) // WorkManager is built once per process, for the application of the test that used it first
        muteDialog().let { it.performItemClick(it.getChildAt(MuteOption.ONE_HOUR.ordinal), MuteOption.ONE_HOUR.ordinal, 0) }
        assertTrue(runUntil { muteDialog().checkedItemPosition == MuteOption.ONE_HOUR.ordinal })
        settled()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        rename("Lee family")
        assertTrue(runUntil { ShadowLordedexMeWrapper.getGroupChanges().contains("$GID name Lee family") && !view(R.id.ivEditName).isShown })
        settled()

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        assertTrue(runUntil { muteDialog().checkedItemPosition == MuteOption.NOT_MUTED.ordinal })
    }

    private companion object {
        const val BOB = "37411122244"
        const val CARL = "37411122255"
        const val GID = "gid1700000000000-37411111111"
    }
}
