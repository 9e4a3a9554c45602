package ads

import android.view.View
import com.google.android.gms.ads.nativead.NativeAd

object NativeAdBinder {

    /**
     * The ad's place shows only while there is an ad to show in it.
     */
    fun bind(ad: NativeAd?, view: View) {
        view.visibility = if (ad != null) View.VISIBLE else View.GONE
    }
}
