package userinfo

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.zalrebex.lordedex.R
import analytics.Analytics
import state.UserInfoUiState
import utils.setVisible

/**
 * A profile screen with a collapsing header (avatar, name): its views are set up and its view
 * model observed once the view exists, the screen is told to the analytics, the title shows in
 * the toolbar once the header is scrolled away, back goes through goBack and an error the state
 * carries goes to showError.
 */
abstract class BaseProfileFragment : Fragment() {

    abstract fun getRootContainer(view: View): View?

    abstract fun analyticsScreen(): Analytics.Screen

    abstract fun getAppBarLayout(view: View): AppBarLayout

    abstract fun toolbarTitleView(view: View): TextView

    abstract fun initViews()

    abstract fun initModel()

    abstract fun showError(errorContent: String)

    abstract fun goBack()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initModel()
        Analytics.trackScreen(analyticsScreen())
        getAppBarLayout(view).addOnOffsetChangedListener { bar, offset ->
            toolbarTitleView(view).visibility = if (-offset >= bar.totalScrollRange) View.VISIBLE else View.INVISIBLE
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { goBack() }
    }

    fun bindUiState(uiUserState: UserInfoUiState) {
        val root = getRootContainer(requireView()) ?: return
        root.findViewById<View>(R.id.pbProfile).setVisible(uiUserState.isLoading)
        toolbarTitleView(requireView()).text = uiUserState.fullName
        uiUserState.error?.let { showError(it) }
    }

    fun profileNameView(): TextView = requireView().findViewById(R.id.tvProfileName)

    fun avatarView(): ImageView = requireView().findViewById(R.id.ivProfileAvatar)

    fun setAvatar(uiPhotoData: Any?) {
        Glide.with(this).load(uiPhotoData).placeholder(R.drawable.ic_avatar_placeholder).circleCrop().into(avatarView())
    }
}
