package registration

import android.content.Context
import com.zalrebex.pinngleme.LordedexMeApplication
import me.lordedex.core.utils.data.DataClientApiImpl

/**
 * The registered user, as registration stored them: their profile id.
 */
class RegModel private constructor(val userId: String) {

    companion object {
        @JvmStatic
        fun getInstance(): RegModel = RegModel(
            LordedexMeApplication.getContext()
                .getSharedPreferences(DataClientApiImpl.PREFERENCES, Context.MODE_PRIVATE)
                .getString(DataClientApiImpl.KEY_PROFILE_ID, null).orEmpty()
        )
    }
}
