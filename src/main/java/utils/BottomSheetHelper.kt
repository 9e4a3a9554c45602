package utils

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.bottomsheet.BottomSheetDialog

object BottomSheetHelper {

    /**
     * Shows the view in a bottom sheet; onDismiss, if given, runs when the sheet closes.
     */
    fun show(activity: FragmentActivity, dialogBinding: View, onDismiss: (() -> Unit)?): BottomSheetDialog =
        BottomSheetDialog(activity).apply {
            setContentView(dialogBinding)
            onDismiss?.let { callback -> setOnDismissListener { callback() } }
            show()
        }
}
