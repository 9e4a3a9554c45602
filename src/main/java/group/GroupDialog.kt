package group

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import androidx.core.widget.doAfterTextChanged
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.db.profile.Profile
import selection.GroupDetails
import java.io.File

/**
 * Told what the user did in the new group's dialog: a button (done, avatar, close) by its view,
 * the group's title as typed, or a chat to open.
 */
interface GroupDialogListener {
    fun onViewClick(view: View)
    fun onGoToChat(string: String)
    fun onGroupTitleChanged(string: String)
}

/**
 * The new group's details before it is made: its title, avatar and members; done makes it.
 */
class GroupDialog(
    activity: Activity,
    data: GroupDetails,
    private val listener: GroupDialogListener,
) : AppCompatDialog(activity) {

    private val title: EditText
    private val avatar: ImageView
    private val participants: TextView

    init {
        setContentView(R.layout.dialog_group_details)
        title = findViewById(R.id.etGroupTitle)!!
        avatar = findViewById(R.id.edit_cam_photo)!!
        participants = findViewById(R.id.tvGroupParticipants)!!
        title.setText(data.title)
        title.doAfterTextChanged { listener.onGroupTitleChanged(it?.toString().orEmpty()) }
        updateParticipants(data.profiles)
        updateAvatar(data.avatarPath)
        for (id in intArrayOf(R.id.action_menu_done, R.id.edit_cam_photo, R.id.clear_history)) {
            findViewById<View>(id)!!.setOnClickListener { listener.onViewClick(it) }
        }
    }

    fun updateAvatar(path: String?) {
        if (path != null) avatar.setImageURI(Uri.fromFile(File(path)))
    }

    fun updateTitle(text: String) {
        if (title.text.toString() != text) title.setText(text)
    }

    fun updateParticipants(profiles: List<Profile>) {
        participants.text = profiles.joinToString { it.profileEntity.fullName() }
    }
}
