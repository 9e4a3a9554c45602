package privatesettings

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.CheckBox
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalrebex.lordedex.R

/**
 * Who may see the profile's parts; each flag is on when everybody may.
 */
data class PrivateSettingsData(
    var isCheckedFirstName: Boolean = true,
    var isCheckedLastName: Boolean = true,
    var isCheckedAvatar: Boolean = true,
    var isCheckedPhoneNumber: Boolean = false,
    var isCheckedPrivateMessage: Boolean = true,
)

interface PrivateSettingsCallback {
    fun onConfirm()
}

/**
 * A bottom sheet with a switch per setting; confirming writes them into the data.
 */
class PrivateSettingsDialog(
    context: Context,
    private val dialogData: PrivateSettingsData,
    private val callback: PrivateSettingsCallback,
) : BottomSheetDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_private_settings)
        val firstName = findViewById<CheckBox>(R.id.cbFirstName)!!.apply { isChecked = dialogData.isCheckedFirstName }
        val lastName = findViewById<CheckBox>(R.id.cbLastName)!!.apply { isChecked = dialogData.isCheckedLastName }
        val avatar = findViewById<CheckBox>(R.id.cbAvatar)!!.apply { isChecked = dialogData.isCheckedAvatar }
        val phoneNumber = findViewById<CheckBox>(R.id.cbPhoneNumber)!!.apply { isChecked = dialogData.isCheckedPhoneNumber }
        val privateMessage = findViewById<CheckBox>(R.id.cbPrivateMessage)!!.apply { isChecked = dialogData.isCheckedPrivateMessage }
        findViewById<Button>(R.id.btnPrivateSettingsDone)!!.setOnClickListener {
            dialogData.isCheckedFirstName = firstName.isChecked
            dialogData.isCheckedLastName = lastName.isChecked
            dialogData.isCheckedAvatar = avatar.isChecked
            dialogData.isCheckedPhoneNumber = phoneNumber.isChecked
            dialogData.isCheckedPrivateMessage = privateMessage.isChecked
            callback.onConfirm()
            dismiss()
        }
    }
}
