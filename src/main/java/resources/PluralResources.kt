package resources

import com.zalrebex.lordedex.R

/**
 * Plural string ids shared by the screens.
 */
object PluralResources {
    val subscribers = R.plurals.subscribers
}
