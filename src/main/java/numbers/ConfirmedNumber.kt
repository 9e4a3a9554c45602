package numbers

import java.io.Serializable

/**
 * The answer of the number confirmation dialog: the number picked, or none when the pick failed.
 */
class ConfirmedNumber(private val number: String?) : Serializable {

    fun isFailure(): Boolean = number == null

    fun body(): String? = number
}
