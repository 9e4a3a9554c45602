package usernamedialog

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalrebex.lordedex.R

/**
 * Whether the typed username can be taken, and why not.
 */
data class UsernameUiData(val username: String, val isValid: Boolean, val message: String?)

/**
 * A bottom sheet to type a username; each edit is reported, and the name is chosen with Done
 * once it was found valid.
 */
class UsernameDialog(
    context: Context,
    private val currentUsername: String?,
    private val usernameCallback: UsernameCallback,
) : BottomSheetDialog(context) {

    interface UsernameCallback {
        fun onDismiss()
        fun onUsernameEntered(input: String)
        fun onUsernameChanged(userName: String)
    }

    private var status: TextView? = null
    private var done: Button? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_username)
        status = findViewById(R.id.tvUsernameStatus)
        done = findViewById<Button>(R.id.btnUsernameDone)?.apply { isEnabled = false }
        val input = findViewById<EditText>(R.id.etUsername)!!
        input.setText(currentUsername)
        input.doAfterTextChanged { usernameCallback.onUsernameEntered(it.toString()) }
        done?.setOnClickListener {
            usernameCallback.onUsernameChanged(input.text.toString())
            usernameCallback.onDismiss()
        }
    }

    fun update(data: UsernameUiData) {
        status?.text = data.message
        done?.isEnabled = data.isValid
    }
}
