package addtogroup

import android.app.Activity
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.data.models.db.profile.ShortProfile

/** The sheet offering people to add to the conversation's group, shown while isVisible. */
data class AddToGroupState(val isVisible: Boolean = false, val profiles: List<ShortProfile> = emptyList())

interface AddToGroupListener {
    fun onProfilesSelected(selectedProfiles: List<String>)
    fun onDismiss()
}

/** A bottom sheet of the offered people, each to tick, and a button adding the ticked ones. */
class AddToGroupSheet(
    activity: Activity,
    state: AddToGroupState,
    private val listener: AddToGroupListener,
) : BottomSheetDialog(activity) {

    init {
        val list = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
        val boxes = state.profiles.map { profile ->
            CheckBox(activity).apply {
                text = profile.displayName()
                tag = profile.idProfile
                list.addView(this)
            }
        }
        list.addView(Button(activity).apply {
            setText(R.string.chat_add_to_group)
            setOnClickListener { listener.onProfilesSelected(boxes.filter { it.isChecked }.map { it.tag as String }) }
        })
        setContentView(list)
        setOnCancelListener { listener.onDismiss() }
    }
}
