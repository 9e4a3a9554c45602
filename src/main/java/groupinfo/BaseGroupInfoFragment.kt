package groupinfo

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.zalrebex.lordedex.R
import extensions.showToast
import toolbar.AppBarLayoutProvider
import toolbar.TitleViewProvider

/**
 * An info screen with a collapsing header (avatar, name): its views are set up and its view model
 * observed once the view exists; the title shows in the toolbar once the header is scrolled away;
 * back goes through onBackClick; an error the state carries is shown once and handed to onError.
 */
abstract class BaseGroupInfoFragment : Fragment() {

    abstract fun observeViewModel()

    abstract fun setupViews()

    abstract fun onError(errorContent: String)

    abstract fun onBackClick()

    abstract fun onTitleDisplayed(displayed: Boolean)

    abstract fun onToolbarAvatarClick()

    abstract fun findContentView(view: View): View?

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
        observeViewModel()
        headerAvatar().setOnClickListener { onToolbarAvatarClick() }
        (this as? AppBarLayoutProvider)?.findAppBarLayout(view)?.addOnOffsetChangedListener { bar, offset ->
            val collapsed = -offset >= bar.totalScrollRange
            getToolbarTitle().visibility = if (collapsed) View.VISIBLE else View.INVISIBLE
            onTitleDisplayed(collapsed)
        }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { onBackClick() }
    }

    fun getToolbarTitle(): TextView = (this as TitleViewProvider).findTitleView(requireView())

    fun bindHeader(viewData: GroupInfoUiData) {
        viewData.errorText?.let {
            showToast(it)
            onError(it)
        }
    }

    fun setHeaderColor(color: Int) = findContentView(requireView())?.findViewById<View>(R.id.lHeader)?.setBackgroundColor(color)

    fun setHeaderAvatar(path: String?) {
        Glide.with(this).load(path).placeholder(R.drawable.ic_group_avatar).circleCrop().into(headerAvatar())
    }

    fun getEditModeView(): View = requireView().findViewById(R.id.vEditMode)

    private fun headerAvatar(): ImageView = requireView().findViewById(R.id.ivHeaderAvatar)
}
