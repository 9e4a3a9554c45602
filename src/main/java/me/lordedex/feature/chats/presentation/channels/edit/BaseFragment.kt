package me.lordedex.feature.chats.presentation.channels.edit

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import analytics.Analytics
import com.bumptech.glide.Glide
import com.zalrebex.lordedex.R
import extensions.showToast

/**
 * A channel's editing screen on the chats screens' frame: its content and progress (pbLoading),
 * its toolbar's avatar (ivToolbarAvatar) and title; each showing is told to the analytics and to
 * onDisplayedChanged; an error is shown once and handed to onError.
 */
abstract class BaseFragment : presentation.BaseFragment() {

    abstract fun findContainerView(view: View): View?

    abstract fun getScreenType(): Analytics.Screen

    abstract fun findTitleView(view: View): TextView

    abstract fun onDisplayedChanged(displayed: Boolean)

    /** Loads the screen again. */
    abstract fun onRetry()

    override fun findContentView(view: View): View? = findContainerView(view)

    override fun getProgressView(view: View): View? = view.findViewById(R.id.pbLoading)

    override fun trackScreen() {
        Analytics.trackScreen(getScreenType())
        onDisplayedChanged(true)
    }

    override fun onPause() {
        super.onPause()
        onDisplayedChanged(false)
    }

    fun getToolbarAvatarView(): ImageView = requireView().findViewById(R.id.ivToolbarAvatar)

    fun getToolbarTitleView(): TextView = findTitleView(requireView())

    fun setToolbarAvatar(source: Any?) {
        Glide.with(this).load(source).placeholder(R.drawable.ic_group_avatar).circleCrop().into(getToolbarAvatarView())
    }

    fun renderContent(uiData: ConversationsState) = setProgressVisible(uiData.isLoading)

    /** Shows the error once, then hands it to onError. */
    fun errorAction(errorContent: String) {
        showToast(errorContent)
        onError(errorContent)
    }
}
