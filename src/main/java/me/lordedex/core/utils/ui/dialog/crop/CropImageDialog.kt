package me.lordedex.core.utils.ui.dialog.crop

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import views.setOnClickAction
import utils.setVisible
import com.avito.android.krop.KropView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import coreui.AvatarUrlBuilder
import com.zalrebex.lordedex.R
import coreui.SheetPeekHeight

/**
 * Bottom sheet dialog that shows the image at [sourcePath] in a KropView. [onCropped] is invoked
 * with the cropped Bitmap on confirm; [onError] is invoked with null if decoding or cropping fails;
 * [onBackPressed] is invoked after the back button closes the dialog. The defaults give the
 * no-argument constructor the fragment manager restores the dialog with; having no image to
 * decode then, the restored dialog closes itself.
 */
class CropImageDialog(
    private val sourcePath: String = "",
    private val onCropped: (Bitmap) -> Unit = {},
    private val onError: (String?) -> Unit = {},
    private val onBackPressed: (() -> Unit)? = null,
) : BottomSheetDialogFragment() {

    private lateinit var ivBack: ImageView
    private lateinit var ivDone: ImageView
    private lateinit var vCropView: KropView
    private lateinit var lProgress: FrameLayout

    private var sourceBitmap: Bitmap? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = layoutInflater.inflate(R.layout.dialog_crop_image, container)
        (root.parent as? View)?.setBackgroundColor(Color.TRANSPARENT)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        installShowListener()
        bindViews(view)
        // The job runs in lifecycleScope, so it is cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            // Decoding runs on the IO dispatcher. The buttons are wired only after it succeeds, so
            // back and done do nothing before then.
            val bitmap = withContext(Dispatchers.IO) { decodeSource(sourcePath) }
            // A failed decode reports onError(null) and closes without ever wiring the buttons.
            if (bitmap == null) {
                onError(null)
                dismiss()
                return@launch
            }
            sourceBitmap = bitmap
            setupButtons()
        }
    }

    // Expands the sheet once the dialog is shown
    private fun installShowListener() {
        // The show listener is attached here, before the dialog is shown. The cast and the
        // non-null assertion throw if either lookup fails.
        val bottomSheetDialog = dialog as BottomSheetDialog
        val bottomSheet = bottomSheetDialog.findViewById<View>(R.id.design_bottom_sheet) as View
        bottomSheetDialog.setOnShowListener { expandSheet(bottomSheet, it) }
    }

    private fun expandSheet(bottomSheet: View, di: DialogInterface) {
        val behavior = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.peekHeight = SheetPeekHeight.peekHeight(bottomSheet.context)
    }

    private fun bindViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        ivDone = view.findViewById(R.id.ivDone)
        vCropView = view.findViewById(R.id.vCropView)
        lProgress = view.findViewById(R.id.lProgress)
    }

    private fun setupButtons() {
        // sourceBitmap is assigned just before this call, so it is non-null here.
        vCropView.setBitmap(sourceBitmap!!)
        ivBack.setOnClickAction {
            // Only the back path recycles the source bitmap.
            recycleBitmap()
            dismiss()
            onBackPressed?.invoke()
        }
        ivDone.setOnClickAction {
            setupCroppedImage()
        }
    }

    private fun setupCroppedImage() {
        // Nothing here hides the overlay again. It stays up until dismiss() runs.
        lProgress.setVisible(true)
        lifecycleScope.launch {
            // A null crop is routed to onError(null). Either way dismiss() follows.
            val cropped = withContext(Dispatchers.IO) { vCropView.croppedBitmap }
            if (cropped == null) {
                onError(null)
            } else {
                onCropped(cropped)
            }
            dismiss()
        }
    }

    /**
     * Only called inside withContext(Dispatchers.IO), off the main thread.
     */
    private fun decodeSource(path: String): Bitmap? = AvatarUrlBuilder.load(path).get()

    private fun recycleBitmap() {
        sourceBitmap?.recycle()
        sourceBitmap = null
    }
}
