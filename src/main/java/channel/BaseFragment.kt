package channel

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import analytics.Analytics
import com.bumptech.glide.Glide
import com.zalrebex.lordedex.R
import extensions.showToast
import utils.setVisible

/**
 * The frame of a channel's screens: inflates getLayoutRes, binds the views, sets the listeners and
 * observes the state once the view exists; the back key goes to onBackClicked; each showing is
 * told to the analytics. The header (its colour, avatar and title) and the progress are the
 * layout's ivAvatar, lHeader and pbLoading.
 */
abstract class BaseFragment : Fragment() {

    private var placeholder: ColorDrawable? = null

    @LayoutRes
    abstract fun getLayoutRes(): Int

    abstract fun getScreenType(): Analytics.Screen

    abstract fun findTitleView(view: View): TextView

    open fun findAnchorView(view: View): View? = null

    abstract fun bindViews(view: View)

    abstract fun observeState()

    abstract fun setupListeners()

    abstract fun onBackClicked()

    /** Called with each message the screen has shown. */
    abstract fun showError(errorContent: String)

    abstract fun setRefreshing(isRefreshing: Boolean)

    val toolbarTitle: TextView get() = findTitleView(requireView())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getLayoutRes(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        setupListeners()
        observeState()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { onBackClicked() }
    }

    override fun onResume() {
        super.onResume()
        Analytics.trackScreen(getScreenType())
    }

    /** The header's colour, and a message of the state shown once. */
    fun bindHeader(state: ChannelInfoUiState) {
        view?.findViewById<View>(R.id.lHeader)?.setBackgroundColor(ContextCompat.getColor(requireContext(), state.color))
        state.message?.let {
            showToast(it)
            showError(it)
        }
    }

    /** The avatar's colour until its picture loads; null for none. */
    fun setPlaceholder(color: Int?) {
        placeholder = color?.let(::ColorDrawable)
    }

    fun loadImage(source: Any?) {
        val avatar = view?.findViewById<ImageView>(R.id.ivAvatar) ?: return
        Glide.with(this).load(source).placeholder(placeholder).circleCrop().into(avatar)
    }

    fun setLoading(isLoading: Boolean) {
        view?.findViewById<View>(R.id.pbLoading)?.setVisible(isLoading)
    }
}
