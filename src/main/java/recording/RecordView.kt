package recording

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import utils.setVisible

/**
 * The recording's line beside the record button: shown while a recording runs; tells its
 * listener when the recording starts, ends (with its length), is cancelled or is shorter than a
 * second where that is not allowed.
 */
class RecordView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    private var listener: OnRecordListener? = null
    private var lessThanSecondAllowed = true
    private var startedAt = 0L

    fun setOnRecordListener(listener: OnRecordListener) {
        this.listener = listener
    }

    fun setLessThanSecondAllowed(allowed: Boolean) {
        lessThanSecondAllowed = allowed
    }

    internal fun start() {
        startedAt = SystemClock.elapsedRealtime()
        setVisible(true)
        listener?.onRecordStart()
    }

    internal fun finish() {
        if (startedAt == 0L) return
        val time = SystemClock.elapsedRealtime() - startedAt
        startedAt = 0L
        setVisible(false)
        if (time < 1000 && !lessThanSecondAllowed) listener?.onLessThanSecond() else listener?.onRecordFinish(time)
    }

    fun cancel(button: RecordButton) {
        button.listenForRecord = false
        if (startedAt == 0L) return
        startedAt = 0L
        setVisible(false)
        listener?.onRecordCancel()
    }
}
