package ads

import com.google.android.gms.ads.nativead.NativeAd
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The native ads the screens show. Google Mobile Ads (play-services-ads) is not served here and
 * its stand-in reaches no ad server, so no ad loads and the screens show none.
 */
@Singleton
class NativeAdPool @Inject constructor() {

    suspend fun loadNativeAd(): NativeAd? = null
}
