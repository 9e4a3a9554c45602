package resources

import com.zalrebex.lordedex.R

/**
 * String ids of the More tab and its screens.
 */
object FeatureStrings {
    val permissionDeniedMessage = R.string.more_permission_denied_message
}
