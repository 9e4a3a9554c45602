package invite

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.zalrebex.lordedex.R

/**
 * Asks how to invite a contact who is not a user; the chosen action is an InviteType's ordinal.
 */
class InviteDialog(
    private val context: Context,
    private val listener: OnActionSelectedListener,
) {

    interface OnActionSelectedListener {
        fun onActionSelected(action: Int)
    }

    fun show() {
        val items = arrayOf(context.getString(R.string.invite_by_SMS), context.getString(R.string.invite_by_share))
        AlertDialog.Builder(context)
            .setTitle(R.string.invite_to_app)
            .setItems(items) { _, which -> listener.onActionSelected(InviteType.values()[which].ordinal) }
            .show()
    }
}
