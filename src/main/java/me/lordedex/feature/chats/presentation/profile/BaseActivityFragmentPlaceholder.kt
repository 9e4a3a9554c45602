package me.lordedex.feature.chats.presentation.profile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.zalrebex.lordedex.R
import logging.Logger
import me.lordedex.feature.chats.presentation.profile.ScreenTracker.PAGES

/**
 * The loading flag and the error a screen's state carries.
 */
interface BaseUiData {
    val isLoading: Boolean
    val error: String?
}

/**
 * A screen of the main activity with a toolbar title, an avatar and a content area: it sets up its
 * views and observers once the view exists, hands the back press to onBack, tells when it is shown,
 * and shows the state's error once.
 */
abstract class BaseActivityFragmentPlaceholder : Fragment() {

    abstract fun findContentView(view: View): View?

    abstract fun getPages(): PAGES

    abstract fun onDisplayed(displayed: Boolean)

    abstract fun onRetry()

    abstract fun getAppBarLayout(view: View): AppBarLayout

    abstract fun getTitleView(view: View): TextView

    abstract fun setupViews()

    abstract fun setupObservers()

    abstract fun onBack()

    /**
     * Called after the error has been shown.
     */
    abstract fun showError(errorContent: String)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.d("-> page: ${getPages()}")
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { onBack() }
        setupViews()
        setupObservers()
    }

    override fun onResume() {
        super.onResume()
        onDisplayed(true)
    }

    override fun onPause() {
        super.onPause()
        onDisplayed(false)
    }

    fun getToolbarTitleView(): TextView = getTitleView(requireView())

    /**
     * Dims the content while loading and shows the error, if any.
     */
    fun renderBaseState(state: BaseUiData) {
        findContentView(requireView())?.alpha = if (state.isLoading) 0.5f else 1f
        state.error?.let { error ->
            Toast.makeText(requireContext(), error, Toast.LENGTH_LONG).show()
            showError(error)
        }
    }

    fun setAvatarUri(avatarRes: Int) {
        avatarView()?.setImageResource(avatarRes)
    }

    fun setAvatarUriString(avatarUri: String?) {
        val view = avatarView() ?: return
        if (avatarUri != null) Glide.with(view).load(avatarUri).into(view)
    }

    private fun avatarView(): ImageView? = view?.findViewById(R.id.ivAvatar)
}
