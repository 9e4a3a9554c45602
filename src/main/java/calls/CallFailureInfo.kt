package calls

import android.graphics.drawable.Drawable
import com.google.android.gms.ads.nativead.NativeAd
import presentation.UiData

/**
 * What the screen of a call that did not go through shows: whom it called, why it failed, and an
 * ad when one has loaded.
 */
data class CallFailureInfo(
    val name: String,
    val statusText: String,
    val avatarUrl: Drawable? = null,
    val nativeAd: NativeAd? = null,
    override val isLoading: Boolean = false,
    override val error: String? = null,
) : UiData
