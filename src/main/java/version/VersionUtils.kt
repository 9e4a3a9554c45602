package version

import android.os.Build
import javax.inject.Inject

/**
 * The platform features the screens pick their calls by.
 */
class VersionUtils @Inject constructor() {

    fun isOreoOrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    /** Picture-in-picture came with Android 7. */
    fun isPipSupported(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /** Entering picture-in-picture with parameters needs Android 8. */
    fun canEnterPip(): Boolean = isOreoOrAbove()
}
