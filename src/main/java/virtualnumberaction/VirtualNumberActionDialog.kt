package virtualnumberaction

import android.content.Context
import android.os.Bundle
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zalrebex.lordedex.R

/**
 * Told which action was chosen for a virtual number.
 */
interface VirtualNumberActionCallback {
    fun onDeleted()
    fun onUseRenewalDisabled()
    fun onUseRenewalEnabled()
}

/**
 * A virtual number's menu as a bottom sheet: renew it automatically, stop renewing it, or delete
 * it; a choice closes the sheet.
 */
class VirtualNumberActionDialog(context: Context, private val callback: VirtualNumberActionCallback) :
    BottomSheetDialog(context) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_virtual_number_action)
        onChoice(R.id.btnRenewalOn) { callback.onUseRenewalEnabled() }
        onChoice(R.id.btnRenewalOff) { callback.onUseRenewalDisabled() }
        onChoice(R.id.btnDeleteNumber) { callback.onDeleted() }
    }

    private fun onChoice(id: Int, action: () -> Unit) {
        findViewById<View>(id)?.setOnClickListener {
            dismiss()
            action()
        }
    }
}
