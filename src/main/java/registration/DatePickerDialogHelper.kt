package registration

import android.app.DatePickerDialog
import android.content.Context
import java.util.Calendar

object DatePickerDialogHelper {

    /**
     * Opens a date picker at the given time; the chosen day comes back as epoch milliseconds.
     */
    fun show(context: Context, initialTime: Long, onDateSelected: (Long) -> Unit) {
        val calendar = Calendar.getInstance().apply { timeInMillis = initialTime }
        DatePickerDialog(
            context,
            { _, year, month, day ->
                onDateSelected(Calendar.getInstance().apply { set(year, month, day, 0, 0, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis)
            },
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        ).show()
    }
}
