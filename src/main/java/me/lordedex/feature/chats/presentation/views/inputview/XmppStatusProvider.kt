package me.lordedex.feature.chats.presentation.views.inputview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import java.lang.reflect.ParameterizedType

/**
 * A custom view with a view model of its own: the view model (the type argument of the subclass)
 * is made with the view, before the subclass's own initializers run, and lives as long as it.
 */
abstract class XmppStatusProvider<VM : ViewModel>(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    abstract var viewModel: VM

    init {
        @Suppress("UNCHECKED_CAST")
        val type = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<VM>
        viewModel = type.getDeclaredConstructor().newInstance()
    }

    abstract fun bindLifecycle(lifecycleOwner: LifecycleOwner)

    abstract fun observeViewModel()
}
