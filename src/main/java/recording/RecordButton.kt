package recording

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView
import me.lordedex.feature.chats.presentation.views.inputview.RecordButtonCallback

/**
 * The hold-to-record button: pressed, it asks for the microphone and starts its [RecordView];
 * released, the recording ends.
 */
class RecordButton(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    var listenForRecord = false
    private var recordView: RecordView? = null
    private var callback: RecordButtonCallback? = null

    fun setRecordView(view: RecordView, callback: RecordButtonCallback) {
        recordView = view
        this.callback = callback
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                listenForRecord = true
                callback?.onPermissionResult { granted ->
                    if (granted && listenForRecord) recordView?.start()
                }
            }
            MotionEvent.ACTION_UP -> {
                listenForRecord = false
                recordView?.finish()
            }
            MotionEvent.ACTION_CANCEL -> recordView?.cancel(this)
        }
        return true
    }
}
