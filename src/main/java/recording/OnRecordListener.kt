package recording

/**
 * Hears a voice recording start, end, be cancelled or end too short.
 */
interface OnRecordListener {
    fun onRecordStart()
    fun onRecordCancel()
    fun onRecordFinish(recordTime: Long)
    fun onLessThanSecond()
}
