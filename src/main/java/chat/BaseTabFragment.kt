package chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import com.bumptech.glide.Glide
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.presentation.views.inputview.InputListener
import me.lordedex.feature.chats.presentation.views.inputview.InputView
import me.lordedex.feature.chats.presentation.views.inputview.InputViewMode
import utils.DateUtils
import utils.setVisible
import javax.inject.Inject

/**
 * A conversation screen: once its view exists its views are set up and its view model observed;
 * the back key goes to onBackKeyReceived; its input view writes to its inputListener.
 */
abstract class BaseTabFragment : Fragment() {

    @Inject
    lateinit var dateUtils: DateUtils

    abstract var titleView: TextView?
    abstract var anchorView: View?
    abstract val viewModel: ViewModel
    abstract val inputListener: InputListener

    abstract fun initViews()

    abstract fun observeViewModel()

    abstract fun onBackKeyReceived()

    abstract fun onErrorContent(errorContent: String)

    abstract fun findErrorContainer(view: View): View?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeViewModel()
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = onBackKeyReceived()
        })
    }

    fun showLoading(loading: Boolean) {
        view?.findViewById<View>(R.id.vChatProgress)?.setVisible(loading)
    }

    fun setupInputView(inputView: InputView, mode: InputViewMode, mentionEnabled: Boolean, mentionResolveMap: Map<String, String>) {
        inputView.dateUtils = dateUtils
        inputView.initialize(mode, inputListener, mentionEnabled, mentionResolveMap)
        inputView.bindLifecycle(viewLifecycleOwner)
    }

    /** The toolbar's round picture of whom the conversation is with. */
    fun loadAvatar(avatar: Any) {
        val image = view?.findViewById<ImageView>(R.id.ivChatAvatar) ?: return
        Glide.with(image).load(avatar).circleCrop().into(image)
    }

    fun launchActivity(activityClass: Class<*>, action: String, extras: Bundle) {
        startActivity(Intent(requireContext(), activityClass).setAction(action).putExtras(extras))
    }
}
