package ads

import com.google.android.gms.ads.nativead.NativeAd
import javax.inject.Inject
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import javax.inject.Singleton

/**
 * The native ads the screens show. Google Mobile Ads (play-services-ads) is not served here and
 * its stand-in reaches no ad server, so no ad loads and the screens show none.
 */
@Singleton
class NativeAdPool @Inject constructor() {

    suspend fun loadNativeAd(): NativeAd? = null

    /** The ad row of a feed's ad slot: none, as no ad loads. */
    fun getAdItem(index: Int): DisplayableChannelItem? = null

    /** The next loaded ad: none. */
    fun nextAd(): NativeAd? = null
}
